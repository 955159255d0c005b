/*
 * Posts system notifications for incoming messages and also provides small file, date and
 * status-code helpers. The three show methods follow one flow. Each picks the activity to open and
 * wraps it in a PendingIntent whose request code is the static counter. It loads a large icon from
 * a file path or from the Base64 app icon kept in shared preferences. It then hands off to
 * sendNotification or sendNotificationBig on Android 8.0 and later, or builds the notification
 * directly on older versions. A posted notification uses the counter as its id, and the show
 * method increments it afterwards so the next one neither replaces it nor reuses its
 * PendingIntent.
 */
package com.synenix.droidnotifications;

import android.annotation.SuppressLint;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.TaskStackBuilder;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Build;
import android.text.Html;
import android.util.Base64;
import android.view.Gravity;
import android.widget.ImageView;

import androidx.appcompat.app.ActionBar;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.RandomAccessFile;
import java.io.UnsupportedEncodingException;
import java.text.SimpleDateFormat;
import java.util.Calendar;

import org.json.JSONObject;

public class Commons {

    private static final String TAG = ".notification.Commons";
    /**
     * Shared by all three show methods as both the PendingIntent request code and the notification
     * id; it is read before posting and incremented after, and because it lives only in memory it
     * starts again from 0 in a new process.
     */
    private static int count;

    /**
     * bigPic and icon are file paths; a missing file falls back to the stored app icon, or to the
     * ic_notifications drawable when no usable app icon is stored. jsonstring should hold a
     * summary object whose clickable field is Base64; a decoded value of "1" opens the full-screen
     * activity and anything else opens the list activity.
     */
    public static void showNotificationBig(Context context, String title, String msg, String bigPic, String icon, String jsonstring, String deviceID) {

        String clickable = "";

        try {
            JSONObject obj = new JSONObject(jsonstring);
            JSONObject summary = obj.getJSONObject("summary");
            clickable = summary.getString("clickable");
            clickable = decodeString(clickable);
        } catch (Exception e) {
            e.printStackTrace();
        }

        Intent intent;
        if (clickable.equals("1")) {
            intent = new Intent(context, NotificationFullScreenActivity.class);
            intent.putExtra("notification", jsonstring);
            intent.putExtra("deviceid", deviceID);
            // SINGLE_TOP with CLEAR_TOP reuses an existing instance of the activity in the task
            // and delivers these extras through onNewIntent instead of stacking a new copy.
            intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        } else {
            intent = new Intent(context, NotificationListActivity.class);
            intent.putExtra("notification", jsonstring);
            intent.putExtra("deviceid", deviceID);
            intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        }
        TaskStackBuilder stackBuilder = TaskStackBuilder.create(context);
        stackBuilder.addNextIntent(intent);
        // A distinct request code per notification keeps the PendingIntents apart; with one shared
        // code, FLAG_UPDATE_CURRENT would rewrite the extras of every earlier notification to this
        // one's JSON.
        PendingIntent pendingIntent = stackBuilder.getPendingIntent(count, PendingIntent.FLAG_UPDATE_CURRENT);

        SharedPreferences sharedPreferences = context.getSharedPreferences(Constants.SHARED_PREF, Context.MODE_PRIVATE);
        // The stored value is a Base64-encoded image, and the empty default means none was saved.
        String encodedAppIcon = sharedPreferences.getString(Constants.PREF_APPICON, "");

        Bitmap appIcon = null;
        if (!encodedAppIcon.equalsIgnoreCase("")) {
            byte[] decodedString = Base64.decode(encodedAppIcon, Base64.DEFAULT);
            // decodeByteArray returns null for bytes that are not an image, which leads to the
            // drawable-resource branch below just as if no icon were stored.
            appIcon = BitmapFactory.decodeByteArray(decodedString, 0, decodedString.length);
        }

        if (appIcon != null) {
            Bitmap myBitmap, bigBitmap;
            File imgFile = new File(icon);
            BitmapFactory.Options options = new BitmapFactory.Options();
            if (imgFile.exists()) {
                // A file that exists but cannot be decoded gives a null bitmap here, not the app
                // icon.
                myBitmap = BitmapFactory.decodeFile(imgFile.getAbsolutePath(), options);
            } else
                myBitmap = appIcon;

            File bigImgFile = new File(bigPic);
            BitmapFactory.Options bigOptions = new BitmapFactory.Options();
            if (bigImgFile.exists()) {
                bigBitmap = BitmapFactory.decodeFile(bigImgFile.getAbsolutePath(), bigOptions);
            } else
                bigBitmap = appIcon;

            NotificationManager notificationManager = (NotificationManager)
                    context.getSystemService(Context.NOTIFICATION_SERVICE);

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                // The raw msg is passed on, and sendNotificationBig strips the paragraph tags and
                // renders the HTML itself.
                sendNotificationBig(context, notificationManager, myBitmap, title, msg, pendingIntent, bigBitmap);
            } else {
                // Before Android 8.0 there are no channels, so the builder takes no channel id;
                // here the message appears only as the big-picture summary, with no separate
                // content text.
                Notification.Builder builder = new Notification.Builder(context)
                        .setSmallIcon(R.drawable.ic_notifications)
                        .setLargeIcon(myBitmap)
                        .setContentTitle(title);
                Notification.BigPictureStyle bs = new Notification.BigPictureStyle().bigPicture(bigBitmap);
                bs.setSummaryText(Html.fromHtml(removePTag(msg)));
                builder.setStyle(bs);
                builder.setAutoCancel(true);
                builder.setContentIntent(pendingIntent);
                notificationManager.notify(count, builder.build());
            }
        } else {
            Bitmap myBitmap, bigBitmap;

            File imgFile = new File(icon);
            BitmapFactory.Options options = new BitmapFactory.Options();
            // Starts from the notification drawable and is replaced only when the icon file
            // exists.
            myBitmap = BitmapFactory.decodeResource(context.getResources(), R.drawable.ic_notifications);

            if (imgFile.exists()) {
                myBitmap = BitmapFactory.decodeFile(imgFile.getAbsolutePath(), options);
            }

            File bigImgFile = new File(bigPic);
            BitmapFactory.Options bigOptions = new BitmapFactory.Options();
            bigBitmap = BitmapFactory.decodeResource(context.getResources(), R.drawable.ic_notifications);

            if (bigImgFile.exists()) {
                bigBitmap = BitmapFactory.decodeFile(bigImgFile.getAbsolutePath(), bigOptions);
            }


            NotificationManager notificationManager = (NotificationManager)
                    context.getSystemService(Context.NOTIFICATION_SERVICE);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                sendNotificationBig(context, notificationManager, myBitmap, title, msg, pendingIntent, bigBitmap);
            } else {
                Notification.Builder builder = new Notification.Builder(context)
                        .setSmallIcon(R.drawable.ic_notifications)
                        .setLargeIcon(myBitmap)
                        .setContentTitle(title);
                Notification.BigPictureStyle bs = new Notification.BigPictureStyle().bigPicture(bigBitmap);
                bs.setSummaryText(Html.fromHtml(removePTag(msg)));
                builder.setStyle(bs);
                builder.setAutoCancel(true);
                builder.setContentIntent(pendingIntent);
                notificationManager.notify(count, builder.build());
            }
        }
        // Incremented only after posting, so the id and the request code used above are the same
        // value.
        count++;
    }

    /**
     * Text-only variant of showNotificationBig: the same clickable rule picks the activity, but
     * clickable starts as "0", and the large icon is the file at icon or else the stored app icon,
     * which leaves myBitmap null when neither is available.
     */
    public static void showNotification(Context context, String title, String msg, String icon, String jsonstring, String deviceID) {

        String clickable = "0";

        try {
            JSONObject obj = new JSONObject(jsonstring);
            JSONObject summary = obj.getJSONObject("summary");
            clickable = summary.getString("clickable");
            clickable = decodeString(clickable);
        } catch (Exception e) {
            e.printStackTrace();
        }

        Intent intent;
        if (clickable.equals("1")) {
            intent = new Intent(context, NotificationFullScreenActivity.class);
            intent.putExtra("notification", jsonstring);
            intent.putExtra("deviceid", deviceID);
            intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        } else {
            intent = new Intent(context, NotificationListActivity.class);
            intent.putExtra("notification", jsonstring);
            intent.putExtra("deviceid", deviceID);
            intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        }
        TaskStackBuilder stackBuilder = TaskStackBuilder.create(context);
        stackBuilder.addNextIntent(intent);
        PendingIntent pendingIntent = stackBuilder.getPendingIntent(count, PendingIntent.FLAG_UPDATE_CURRENT);

        SharedPreferences sharedPreferences = context.getSharedPreferences(Constants.SHARED_PREF, Context.MODE_PRIVATE);
        String encodedAppIcon = sharedPreferences.getString(Constants.PREF_APPICON, "");

        Bitmap appIcon = null;
        if (!encodedAppIcon.equalsIgnoreCase("")) {
            byte[] decodedString = Base64.decode(encodedAppIcon, Base64.DEFAULT);
            appIcon = BitmapFactory.decodeByteArray(decodedString, 0, decodedString.length);
        }

        Bitmap myBitmap;
        File imgFile = new File(icon);
        BitmapFactory.Options options = new BitmapFactory.Options();
        if (imgFile.exists()) {
            myBitmap = BitmapFactory.decodeFile(imgFile.getAbsolutePath(), options);
        } else
            myBitmap = appIcon;


        String tData = "";
        // Concatenating the Spanned from Html.fromHtml onto a String keeps only its plain text, so
        // "<p>Hi <b>there</b></p>" becomes "Hi there" with the bold styling dropped.
        tData = tData + Html.fromHtml(removePTag(msg));

        NotificationManager notificationManager = (NotificationManager)
                context.getSystemService(Context.NOTIFICATION_SERVICE);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            sendNotification(context, notificationManager, myBitmap, title, tData, pendingIntent);
        } else {
            Notification.Builder builder = new Notification.Builder(context)
                    .setSmallIcon(R.drawable.ic_notifications)
                    .setLargeIcon(myBitmap)
                    .setContentTitle(title)
                    .setContentText(tData);
            // BigTextStyle lets the full text show when the notification is expanded, instead of
            // only the single truncated content line.
            Notification.BigTextStyle bs = new Notification.BigTextStyle();
            bs.bigText(tData);
            builder.setStyle(bs);
            builder.setContentIntent(pendingIntent);
            builder.setAutoCancel(true);
            notificationManager.notify(count, builder.build());
        }
        count++;
    }

    /**
     * Opens an activity class found by name at run time, with only the device id as an extra, and
     * uses the stored app icon alone as the large icon. If the class cannot be loaded, nothing is
     * posted and the counter is left unchanged.
     */
    public static void showPendingItemNotification(Context context, String title, String msg, String icon, String deviceID) {

        try {
            // Loading by name needs no compile-time reference to the class; if it is absent,
            // ClassNotFoundException goes to the catch at the end.
            Class activityClass = Class.forName("com.jaltara.gavi.PendingUploadRecceActivity");
            Intent intent = new Intent(context, activityClass);
            intent.putExtra("deviceid", deviceID);
            intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TOP);

            TaskStackBuilder stackBuilder = TaskStackBuilder.create(context);
            stackBuilder.addNextIntent(intent);
            PendingIntent pendingIntent = stackBuilder.getPendingIntent(count, PendingIntent.FLAG_UPDATE_CURRENT);

            SharedPreferences sharedPreferences = context.getSharedPreferences(Constants.SHARED_PREF, Context.MODE_PRIVATE);
            String encodedAppIcon = sharedPreferences.getString(Constants.PREF_APPICON, "");

            Bitmap appIcon = null;
            if (!encodedAppIcon.equalsIgnoreCase("")) {
                byte[] decodedString = Base64.decode(encodedAppIcon, Base64.DEFAULT);
                appIcon = BitmapFactory.decodeByteArray(decodedString, 0, decodedString.length);
            }

            Bitmap myBitmap = appIcon;


            String tData = "";
            tData = tData + Html.fromHtml(removePTag(msg));

            NotificationManager notificationManager = (NotificationManager)
                    context.getSystemService(Context.NOTIFICATION_SERVICE);

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                sendNotification(context, notificationManager, myBitmap, title, tData, pendingIntent);
            } else {
                // Unlike showNotification, no BigTextStyle is set on this path, so before Android
                // 8.0 the message shows only as one content line, while sendNotification on 8.0
                // and later still adds the big-text style.
                Notification.Builder builder = new Notification.Builder(context)
                        .setSmallIcon(R.drawable.ic_notifications)
                        .setLargeIcon(myBitmap)
                        .setContentTitle(title)
                        .setContentText(tData);
                builder.setContentIntent(pendingIntent);
                builder.setAutoCancel(true);
                notificationManager.notify(count, builder.build());
            }
            count++;
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
        }
    }


    /**
     * Registers the high-importance channel named by the channel_id and channel_name resources,
     * then posts a big-text notification under the caller's current count and returns the channel.
     * tData is expected to be plain text already. Creating a channel whose id already exists keeps
     * the single existing channel, so repeating this for every notification adds no new channels.
     */
    @SuppressLint("NewApi")
    private static NotificationChannel sendNotification(Context mContext, NotificationManager mNotifyManager, Bitmap myBitmap, String title, String tData, PendingIntent pendingIntent) {

        String id = mContext.getResources().getString(R.string.channel_id);
        String name = mContext.getResources().getString(R.string.channel_name);
        mContext.getString(R.string.app_name);

        // Call Notification Channel class constructor
        // If device android version is above Oreo (8.0)
        NotificationChannel mChannel = new NotificationChannel(id, name, NotificationManager.IMPORTANCE_HIGH);

        // Configure Notification Channel
        mChannel.enableLights(true);
        mChannel.setLightColor(Color.RED);
        mChannel.setShowBadge(true);
        // VISIBILITY_PUBLIC lets the full content show on the lock screen.
        mChannel.setLockscreenVisibility(Notification.VISIBILITY_PUBLIC);

        // Create channel
        mNotifyManager.createNotificationChannel(mChannel);

        // The two-argument builder already ties the notification to the channel, and setChannelId
        // below sets the same id again.
        Notification.Builder builder = new Notification.Builder(mContext, id);
        builder.setAutoCancel(true)
                .setWhen(System.currentTimeMillis())
                .setSmallIcon(R.drawable.ic_notifications)
                .setLargeIcon(myBitmap)
                .setContentTitle(title)
                .setContentText(tData)
                .setChannelId(id)
                .setContentIntent(pendingIntent);

        Notification.BigTextStyle bs = new Notification.BigTextStyle();
        bs.bigText(tData);
        builder.setStyle(bs);

        Notification notification = builder.build();


        // Uses the same count value that the caller passed as the PendingIntent request code; the
        // caller increments it only after this returns.
        mNotifyManager.notify(count, notification);

        return mChannel;
    }

    /**
     * Same as sendNotification but with a big-picture style; tData is still raw HTML here and is
     * cleaned for the content text and the summary.
     */
    @SuppressLint("NewApi")
    private static NotificationChannel sendNotificationBig(Context mContext, NotificationManager mNotifyManager, Bitmap myBitmap, String title, String tData, PendingIntent pendingIntent, Bitmap bigBitmap) {

        String id = mContext.getResources().getString(R.string.channel_id);
        String name = mContext.getResources().getString(R.string.channel_name);
        mContext.getString(R.string.app_name);

        // Call Notification Channel class constructor
        // If device android version is above Oreo (8.0)
        NotificationChannel mChannel = new NotificationChannel(id, name, NotificationManager.IMPORTANCE_HIGH);

        // Configure Notification Channel
        mChannel.enableLights(true);
        mChannel.setLightColor(Color.RED);
        mChannel.setShowBadge(true);
        mChannel.setLockscreenVisibility(Notification.VISIBILITY_PUBLIC);

        // Create channel
        mNotifyManager.createNotificationChannel(mChannel);

        Notification.Builder builder = new Notification.Builder(mContext, id);
        builder.setAutoCancel(true)
                .setWhen(System.currentTimeMillis())
                .setSmallIcon(R.drawable.ic_notifications)
                .setLargeIcon(myBitmap)
                .setContentTitle(title)
                .setContentText(Html.fromHtml(removePTag(tData)))
                .setChannelId(id)
                .setContentIntent(pendingIntent);

        // On 8.0 and later the message appears both as collapsed content text and as the expanded
        // summary, whereas the older-version path sets only the summary.
        Notification.BigPictureStyle bs = new Notification.BigPictureStyle().bigPicture(bigBitmap);
        bs.setSummaryText(Html.fromHtml(removePTag(tData)));
        builder.setStyle(bs);

        Notification notification = builder.build();


        mNotifyManager.notify(count, notification);

        return mChannel;
    }

    /**
     * Strips one trailing CRLF, then one leading <p>, then one trailing </p>, in that order, so
     * "<p>Hi</p>\r\n" becomes "<p>Hi</p>", then "Hi</p>", then "Hi". Tags in the middle are kept,
     * and a null msg throws NullPointerException.
     */
    static String removePTag(String msg) {
        if (msg.endsWith("\r\n")) {
            int lastIndex = msg.lastIndexOf("\r\n");
            msg = msg.substring(0, lastIndex);
        }

        if (msg.startsWith("<p>")) {
            // replaceFirst takes a regex, but "<p>" has no special characters, and the startsWith
            // check means the first match is the tag at index 0.
            msg = msg.replaceFirst("<p>", "");
        }
        if (msg.endsWith("</p>")) {
            int lastIndex = msg.lastIndexOf("</p>");
            msg = msg.substring(0, lastIndex);
        }
        return msg;
    }

    /**
     * Decodes Base64 into a UTF-8 string, for example "aGk=" gives "hi". Malformed Base64 makes
     * Base64.decode throw IllegalArgumentException outside the try, so it reaches the caller; the
     * empty return happens only if building the String fails.
     */
    static String decodeString(String strtext) {
        byte[] valueDecoded = Base64.decode(strtext, Base64.NO_WRAP);

        try {
            return new String(valueDecoded, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        } catch (Throwable t) {
        }
        return "";
    }

    /**
     * Counts newline bytes in 1024-byte chunks, so "a\nb\n" gives 2 and "a\nb" gives 1. A
     * non-empty file with no newline counts as 1 and an empty file as 0, and the stream is closed
     * in finally even when reading throws.
     */
    public static int countLines(String filename) throws IOException {
        InputStream is = new BufferedInputStream(new FileInputStream(filename));
        try {
            byte[] c = new byte[1024];
            int count = 0;
            int readChars = 0;
            boolean empty = true;
            while ((readChars = is.read(c)) != -1) {
                empty = false;
                for (int i = 0; i < readChars; ++i) {
                    if (c[i] == '\n') {
                        ++count;
                    }
                }
            }
            return (count == 0 && !empty) ? 1 : count;
        } finally {
            is.close();
        }
    }

    /**
     * Drops the first 25000 lines of the file in place by shifting the remaining bytes forward,
     * then appends the message to the log through Logger.
     */
    public static void removeLines(String srcFilePath, String tag, String message) throws IOException {

        RandomAccessFile rFile = new RandomAccessFile(srcFilePath, "rw");
        try {
            byte[] text = new byte[1024];

            // Always 0 for a newly opened file, so the kept lines are moved to the very start.
            long writePosition = rFile.getFilePointer();
            for (int i = 0; i < 25000; i++) {
                // readLine returns null at end of file without moving the pointer, so a file with
                // 25000 lines or fewer leaves readPosition at its end, copies nothing, and is
                // truncated to empty below.
                rFile.readLine();
            }

            long readPosition = rFile.getFilePointer();

            int n;
            // Reading and writing share one file pointer, so each chunk is read at readPosition,
            // the pointer is moved back to writePosition to write it, then moved forward again.
            // writePosition never passes readPosition, so a write only covers bytes that have
            // already been copied.
            while (-1 != (n = rFile.read(text))) {
                rFile.seek(writePosition);
                rFile.write(text, 0, n);
                readPosition += n;
                writePosition += n;
                rFile.seek(readPosition);
            }
            // Cuts off the stale tail left after everything shifted forward; for example, a 100 KB
            // file whose first 25000 lines take 60 KB ends at 40 KB.
            rFile.setLength(writePosition);
        } finally {
            rFile.close();
        }

        // Runs only after the file is closed and only if trimming did not throw.
        Logger.writeLog(tag, message);
    }

    /**
     * ORing in DISPLAY_SHOW_CUSTOM keeps the existing display options. It adds an ImageView of 120
     * by 70 pixels, vertically centered on the left with a 40-pixel right margin; no image is set
     * on it here.
     */
    public static void setActionBar(ActionBar actionBar) {
        actionBar.setDisplayOptions(actionBar.getDisplayOptions() | ActionBar.DISPLAY_SHOW_CUSTOM);
        ImageView imageView = new ImageView(actionBar.getThemedContext());
        imageView.setScaleType(ImageView.ScaleType.CENTER);
        imageView.setAdjustViewBounds(true);
        ActionBar.LayoutParams layoutParams = new ActionBar.LayoutParams(120, 70, Gravity.CENTER_VERTICAL | Gravity.LEFT);
        layoutParams.rightMargin = 40;
        imageView.setLayoutParams(layoutParams);

        actionBar.setCustomView(imageView);
    }

    /**
     * Takes epoch milliseconds as text and formats them as day and short month in the device's
     * default time zone and locale; non-numeric input throws NumberFormatException.
     */
    public static String getMillisecToDate(String milliSeconds) {
        // Create a DateFormatter object for displaying date in specified format.
        SimpleDateFormat formatter = new SimpleDateFormat("dd MMM");

        // Create a calendar object that will convert the date and time value in milliseconds to date.
        long millisLong = Long.parseLong(milliSeconds);
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(millisLong);
        return formatter.format(calendar.getTime());
    }

    public static String millisecToDate(String milliSeconds) {
        // Appending three zeros turns seconds into milliseconds as text; for example, "86400"
        // becomes "86400000", one day after the epoch, and the format includes the year.
        milliSeconds = milliSeconds + "000";
        // Create a DateFormatter object for displaying date in specified format.
        SimpleDateFormat formatter = new SimpleDateFormat("dd MMM yyyy");

        // Create a calendar object that will convert the date and time value in milliseconds to date.
        long millisLong = Long.parseLong(milliSeconds);
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(millisLong);
        return formatter.format(calendar.getTime());
    }

    /**
     * Copies the file byte for byte in 1024-byte chunks and overwrites outPutFile. Any failure is
     * logged through Logger.e and not rethrown, so the caller cannot tell whether the copy
     * completed.
     */
    public static void copyTextFile(String inputFile, String outPutFile) {
        Logger.d(TAG, "inside copyTextFile");
        InputStream in;
        OutputStream out;

        try {
            in = new FileInputStream(inputFile);
            out = new FileOutputStream(outPutFile);

            byte[] buffer = new byte[1024];
            int read;
            while ((read = in.read(buffer)) != -1) {
                out.write(buffer, 0, read);
            }
            in.close();
            out.flush();
            out.close();
        } catch (FileNotFoundException e) {
            Logger.e(TAG, e);
        } catch (Exception e) {
            Logger.e(TAG, e);
        }
    }


    /**
     * Maps an HTTP status to a message for the user; codes not listed here, such as 400 or 502,
     * return "Error".
     */
    public static final String getWSErrors(final int status) {
        String message = "Error";
        switch (status) {
            case 200:
                message = "Success!";
                break;
            case 401:
                message = "Unauthorised access. Please relogin.";
                break;
            case 403:
                message = "Session expired. Please login again.";
                break;
            case 404:
                message = "Endpoint not available. Kindly contact admin";
                break;
            case 406:
                message = "Your Id is temporarily blocked. Please try again after 10 minutes.";
                break;
            case 408:
                message = "Connection timed out";
                break;
            case 407:
                message = "Proxy authentication failed";
                break;
            case 500:
                message = "Server error. Kindly contact admin";
                break;
            case 501:
                message = "Not available. Kindly contact admin";
                break;
            case 503:
                message = "Service unavailable. Please try after a while";
                break;
            case 414:
                message = "Request too long. Kindly contact admin";
                break;
            case 413:
                message = "Data size too large";
                break;
            case 204:
                message = "No content. Kindly contact admin if error persists.";
        }
        return message;
    }

}
