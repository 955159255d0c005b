/*
 * Sets up and guards a notification library through static calls. setupB1SNotifications compares
 * five stored settings with its arguments and writes them again only when any of them differs. It
 * also saves the storage path and the app icon to shared preferences, and keeps the context in a
 * static field. The fetch, list and zip operations each check only that those settings are
 * non-empty and throw SetupIncompleteException if any is blank. So setup must have run at least
 * once before any of them.
 */
package com.synenix.droidnotifications;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.util.Base64;
import android.util.Log;

import com.synenix.droidnotifications.db.DBAdapter_Notification_Package;
import com.synenix.droidnotifications.enums.Settings;
import com.synenix.droidnotifications.queries.InsertQueries;
import com.synenix.droidnotifications.queries.SelectQueries;

import java.io.ByteArrayOutputStream;
import java.io.File;

public class B1SNotifications {

	public static final String NOTIFICATION_MESSAGE = "B1SNOTIFICATION_";
	public static final String NOTIFICATION_FCM_MESSAGE = "NOTIFICATION";
	public static Context context;

	private B1SNotifications() {
	}


	/**
	 * The check comes first, so a repeat call with the same arguments returns without writing
	 * anything and without assigning the static context.
	 */
	public static void setupB1SNotifications(Context context, String appName, String BaseUrl, String storageBasePath, Bitmap drawable, String appTheme) {
		try {
			int setupComplete = isSetupComplete(context, appName, BaseUrl, storageBasePath, appTheme);
			if (setupComplete != 1) {

				File file = new File(Constants.fldr);
				if (!file.exists()) {
					file.mkdir();
				}
				// The adapter is built with the same name that is stored under DB_NAME on the next
				// line.
				DBAdapter_Notification_Package dbAdapter_notification_package = new DBAdapter_Notification_Package(context, NOTIFICATION_MESSAGE + appName);
				InsertQueries.setSetting(context, Settings.DB_NAME, NOTIFICATION_MESSAGE + appName);
				InsertQueries.setSetting(context, Settings.APP_NAME, appName);
				InsertQueries.setSetting(context, Settings.BASE_URL, BaseUrl);
				InsertQueries.setSetting(context, Settings.STORAGE_BASE_PATH, storageBasePath);
				InsertQueries.setSetting(context, Settings.APPTHEME, appTheme);

				// These preferences live in a private file named "B1SNOTIFICATION", and each key
				// carries the NOTIFICATION_MESSAGE prefix.
				SharedPreferences sharedPreferences = context.getSharedPreferences("B1SNOTIFICATION", Context.MODE_PRIVATE);
				SharedPreferences.Editor editor = sharedPreferences.edit();
				editor.putString(NOTIFICATION_MESSAGE + "BASEFOLDER", storageBasePath);

				ByteArrayOutputStream baos = new ByteArrayOutputStream();
				// PNG is lossless, so the quality value of 100 has no effect on the encoded bytes.
				drawable.compress(Bitmap.CompressFormat.PNG, 100, baos);
				// The icon is kept as a Base64 string because SharedPreferences cannot hold raw
				// bytes.
				String imageEncoded = Base64.encodeToString(baos.toByteArray(), Base64.DEFAULT);
				editor.putString(NOTIFICATION_MESSAGE + "APPICON", imageEncoded);
				// apply writes asynchronously. If the bitmap step throws first, the settings above
				// are already stored but neither preference is saved.
				editor.apply();

				B1SNotifications.context = context;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Returns 1 only when all five stored settings equal the arguments, and 0 otherwise. Any
	 * exception from the first four lookups also yields 0, which makes setup run again.
	 */
	private static int isSetupComplete(Context context, String appName, String BaseUrl, String storageBasePath, String appTheme) {
		int setupComplete = 0;
		try {
			int isDbNameSet, isAppNameSet, isBaseUrl, isStorageBasePath, isAppTheme;
			String DBName, app_name, baseUrl, storageBpath, storedTheme;
			DBName = SelectQueries.getSetting(context, Settings.DB_NAME);
			isDbNameSet = DBName.equals(NOTIFICATION_MESSAGE + appName) ? 1 : 0;

			app_name = SelectQueries.getSetting(context, Settings.APP_NAME);
			isAppNameSet = app_name.equals(appName) ? 1 : 0;

			baseUrl = SelectQueries.getSetting(context, Settings.BASE_URL);
			isBaseUrl = baseUrl.equals(BaseUrl) ? 1 : 0;

			storageBpath = SelectQueries.getSetting(context, Settings.STORAGE_BASE_PATH);
			isStorageBasePath = storageBpath.equals(storageBasePath) ? 1 : 0;

			try {
				storedTheme = SelectQueries.getSetting(context, Settings.APPTHEME);
				// The theme is compared without regard to case, so a stored "Dark" matches "dark".
				isAppTheme = storedTheme.equalsIgnoreCase(appTheme) ? 1 : 0;
			} catch (Exception e) {
				e.printStackTrace();
				// A failed theme lookup does not affect the result
				isAppTheme = 1;
			}

			// Each flag is 0 or 1, so the bitwise AND is 1 only if every flag is 1. For example,
			// 1&1&0&1&1 gives 0.
			setupComplete = isAppTheme & isStorageBasePath & isBaseUrl & isAppNameSet & isDbNameSet;

			Log.d("isSetupComplete", String.valueOf(setupComplete));
		} catch (Exception e) {
			e.printStackTrace();
		}
		return setupComplete;
	}

	/**
	 * This variant checks that each setting is non-empty rather than equal to a given value. It
	 * guards the three public operations below.
	 */
	private static int isSetupComplete(Context context) {
		int setupComplete = 0;
		try {
			int isDbNameSet, isAppNameSet, isBaseUrl, isStorageBasePath, isAppTheme;
			String DBName, app_name, baseUrl, storageBpath, storedTheme;
			DBName = SelectQueries.getSetting(context, Settings.DB_NAME);
			isDbNameSet = !DBName.equals("") ? 1 : 0;

			app_name = SelectQueries.getSetting(context, Settings.APP_NAME);
			isAppNameSet = !app_name.equals("") ? 1 : 0;

			baseUrl = SelectQueries.getSetting(context, Settings.BASE_URL);
			isBaseUrl = !baseUrl.equals("") ? 1 : 0;

			storageBpath = SelectQueries.getSetting(context, Settings.STORAGE_BASE_PATH);
			isStorageBasePath = !storageBpath.equals("") ? 1 : 0;

			try {
				storedTheme = SelectQueries.getSetting(context, Settings.APPTHEME);
				isAppTheme = !storedTheme.equals("") ? 1 : 0;
			} catch (Exception e) {
				e.printStackTrace();
				// A failed theme lookup does not affect the result
				isAppTheme = 1;
			}

			setupComplete = isAppTheme & isStorageBasePath & isBaseUrl & isAppNameSet & isDbNameSet;

			Log.d("isSetupComplete", String.valueOf(setupComplete));
		} catch (Exception e) {
			e.printStackTrace();
		}
		return setupComplete;
	}

	public static void fetchB1SNotifications(Context context, String deviceId) throws SetupIncompleteException {
		// The fetch runs asynchronously, so this call returns before any notification appears.
		int setupComplete = isSetupComplete(context);
		if (setupComplete == 1) {
			BaseActivity baseActivity = new BaseActivity();
			baseActivity.FetchNotification(context, deviceId);
		} else
			throw new SetupIncompleteException("SetupIncomplete");
	}

	public static void fetchB1SNotifications_List(Context context, String deviceId) throws SetupIncompleteException {
		int setupComplete = isSetupComplete(context);
		if (setupComplete == 1) {
			Intent i = new Intent(context, NotificationListActivity.class);
			i.putExtra("deviceid", deviceId);
			// NEW_TASK is required because the context passed in may not be an Activity.
			i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			context.startActivity(i);
		} else
			throw new SetupIncompleteException("SetupIncomplete");
	}

	/**
	 * Returns whatever path or name SendLogs.generateZipFile produces for the log archive.
	 */
	public static String zipLogFileB1SNotifications(Context context) throws SetupIncompleteException {
		int setupComplete = isSetupComplete(context);
		if (setupComplete == 1) {
			SendLogs SendLog = new SendLogs();
			return SendLog.generateZipFile(context);
		} else
			throw new SetupIncompleteException("SetupIncomplete");
	}
}
