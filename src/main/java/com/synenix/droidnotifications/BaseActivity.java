/*
 * Fetches notifications for a device and posts them. A FetchNotificationTask retrieves a JSON
 * array, and on success a DownloadImageTask runs. When that task finishes, showNotification walks
 * the array. Each entry that is unexpired and has drawer type "1" or "2" is posted as a plain or
 * big-picture notification.
 */
package com.synenix.droidnotifications;

import android.content.Context;

import com.synenix.droidnotifications.enums.Settings;
import com.synenix.droidnotifications.queries.SelectQueries;

import org.json.JSONArray;
import org.json.JSONObject;

public class BaseActivity {

	public void FetchNotification(final Context context, final String deviceid) {
		FetchNotificationTask fetchNotificationTask = new FetchNotificationTask(context, deviceid) {

			@Override
			protected void afterExecution(boolean status, String msg, final JSONArray jsonArray) {
				// When the fetch fails, msg is ignored and no download or display happens.
				if (status) {

					DownloadImageTask downloadImageTask = new DownloadImageTask(context) {
						@Override
						protected void notUploaded(String error) {

						}

						@Override
						protected void afterExecution() {
							showNotification(context, jsonArray, deviceid);
						}
					};
					downloadImageTask.execute();
				}
			}
		};
		fetchNotificationTask.execute();
	}

	/**
	 * Each entry is parsed on its own. The storage base path is read again from settings for every
	 * entry.
	 */
	private void showNotification(Context context, JSONArray jsonArray, String deviceId) {
		for (int i = 0; i < jsonArray.length(); i++) {
			try {

				NotificationEntity notificationEntity = new NotificationEntity();
				JSONObject jsonObject = jsonArray.getJSONObject(i);
				notificationEntity.serverId = jsonObject.getInt("id");
				notificationEntity.type = jsonObject.getString("type");
				notificationEntity.read_flag = jsonObject.getString("read_flag");
				notificationEntity.read_timestamp = jsonObject.getString("read_timestamp");
				// Stores the receive time as epoch seconds in string form, e.g. "1700000000".
				notificationEntity.received_timestamp = System.currentTimeMillis() / 1000 + "";
				notificationEntity.show_flag = jsonObject.getString("show_flag");
				notificationEntity.noti_json = jsonObject.getString("notification_text");
				notificationEntity.drawerType = jsonObject.getString("drawer_type");

				String noti_text = jsonObject.getString("notification_text");
				// notification_text is itself a JSON string, and its summary object holds encoded
				// fields that go through Commons.decodeString.
				JSONObject data = new JSONObject(noti_text);
				JSONObject summary = data.getJSONObject("summary");
				String description = Commons.decodeString(summary.getString("description"));
				String header = Commons.decodeString(summary.getString("header"));
				String icon = Commons.decodeString(summary.getString("icon"));
				String image = Commons.decodeString(summary.getString("image"));

				String Storagebasepath = SelectQueries.getSetting(context, Settings.STORAGE_BASE_PATH);
				// Keeps only the text after the last '/', so "a/b/c.png" becomes
				// "<base>/.droidnotifications/images/c.png". A value with no '/' gives index -1 +
				// 1 = 0 and is used whole.
				String icon_path = Storagebasepath + "/.droidnotifications/images/" + icon.substring(icon.lastIndexOf("/") + 1);
				String image_path = Storagebasepath + "/.droidnotifications/images/" + image.substring(image.lastIndexOf("/") + 1);

				// Expiry date from the notification summary
				JSONObject notiJson = new JSONObject(notificationEntity.noti_json);
				// getString on a nested object returns its JSON text, which is then parsed again
				// into jobj.
				String summaryText = notiJson.getString("summary");
				JSONObject jobj = new JSONObject(summaryText);

				// A missing expiry defaults to "0", which is not Base64, so decoding throws and
				// such notifications are never shown.
				long expiry_date = Long.parseLong(Commons.decodeString(jobj.optString("expiry_date", "0")));
				long Current_date = System.currentTimeMillis() / 1000;
				// Expiry is in epoch seconds, and equality counts as unexpired: an expiry of 1000
				// at time 1000 gives 0 and is shown. Drawer types other than "1" or "2" are
				// silently skipped.
				if ("1".equals(notificationEntity.drawerType) && (expiry_date - Current_date) >= 0)
					Commons.showNotification(context, header, description, icon_path, notificationEntity.noti_json, deviceId);
				else if ("2".equals(notificationEntity.drawerType) && (expiry_date - Current_date) >= 0)
					Commons.showNotificationBig(context, header, description, image_path, icon_path, notificationEntity.noti_json, deviceId);
			} catch (Exception e) {
				// A malformed entry is skipped; the rest of the list is still shown.
				e.printStackTrace();
			}
		}
	}
}
