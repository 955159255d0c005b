/*
 * Keeps the notifications field as the one list that both the adapter and the click listener read.
 * onResume replaces it with a fresh database read, and notifyDataSetChanged then redraws from it.
 * A tap updates the read flag both in the database and on the in-memory entity, so the row turns
 * non-bold without a reload. It then parses the stored JSON summary to decide whether to open
 * NotificationFullScreenActivity, passing the JSON and the device id it was started with.
 */
package com.synenix.droidnotifications;

import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.Html;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.synenix.droidnotifications.queries.SelectQueries;
import com.synenix.droidnotifications.queries.UpdateQueries;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;

/**
 * Lists the stored notifications, newest first, unread ones in bold. A tap marks the notification
 * read, so the next fetch syncs it, and opens the full-screen view when it is clickable.
 */
public class NotificationListActivity extends AppCompatActivity {

    private static final String TAG = NotificationListActivity.class.getSimpleName();
    /**
     * This list is replaced rather than changed in place, and it stays empty until the first
     * onResume.
     */
    private ArrayList<NotificationEntity> notifications = new ArrayList<>();
    private final NotificationList adapter = new NotificationList();
    /**
     * This holds the "deviceid" extra, or null when the extra is absent. It is forwarded unchanged
     * to the full-screen view.
     */
    private String deviceId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_notification_list);
        deviceId = getIntent().getStringExtra("deviceid");

        ListView list = (ListView) findViewById(R.id.notificationList);
        list.setAdapter(adapter);
        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                NotificationEntity notification = notifications.get(position);
                // The flag is set in storage by serverId and on the entity in the list, so the
                // redraw below already shows the row as read.
                UpdateQueries.updateNotificationReadFlag(NotificationListActivity.this, notification.serverId);
                notification.read_flag = "1";
                adapter.notifyDataSetChanged();
                try {
                    // noti_json must contain a "summary" object. A missing key or malformed JSON
                    // is logged and skips opening the full view, but the row has already been
                    // marked read above.
                    JSONObject summary = new JSONObject(notification.noti_json).getJSONObject("summary");
                    // Summary values are stored encoded. Only a decoded value of exactly "1" opens
                    // the full view.
                    if ("1".equals(Commons.decodeString(summary.getString("clickable")))) {
                        Intent intent = new Intent(NotificationListActivity.this, NotificationFullScreenActivity.class);
                        intent.putExtra("notification", notification.noti_json);
                        intent.putExtra("deviceid", deviceId);
                        startActivity(intent);
                    }
                } catch (JSONException e) {
                    Logger.e(TAG, e);
                }
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Reloaded here so notifications fetched while this screen was away show up too.
        notifications = SelectQueries.getAllNotification(this);
        adapter.notifyDataSetChanged();
    }

    private class NotificationList extends BaseAdapter {

        @Override
        public int getCount() {
            return notifications.size();
        }

        @Override
        public Object getItem(int i) {
            return notifications.get(i);
        }

        @Override
        public long getItemId(int i) {
            // The id is only the row position, not the notification's serverId.
            return i;
        }

        @Override
        public View getView(int position, View view, ViewGroup viewGroup) {
            // Recycled row views are reused, and a new one is inflated only when none is passed
            // in.
            if (view == null) {
                view = getLayoutInflater().inflate(R.layout.notification_list_item, viewGroup, false);
            }
            TextView header = (TextView) view.findViewById(R.id.notiHeader);
            TextView description = (TextView) view.findViewById(R.id.notiDescription);
            NotificationEntity notification = notifications.get(position);
            try {
                JSONObject summary = new JSONObject(notification.noti_json).getJSONObject("summary");
                header.setText(Html.fromHtml(Commons.decodeString(summary.getString("header"))));
                // The description is decoded first, then its p tags are removed, then it is
                // rendered as HTML. The header is only decoded and rendered.
                description.setText(Html.fromHtml(Commons.removePTag(Commons.decodeString(summary.getString("description")))));
            } catch (JSONException e) {
                Logger.e(TAG, e);
            }
            // The typeface is set outside the try, so it follows the current item even when its
            // JSON fails to parse. A read_flag of "1" gives normal text, and any other value,
            // including null, gives bold.
            header.setTypeface(null, "1".equals(notification.read_flag) ? Typeface.NORMAL : Typeface.BOLD);
            return view;
        }
    }
}
