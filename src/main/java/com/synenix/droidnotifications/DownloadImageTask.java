/*
 * Downloads, off the main thread, the images referenced by the stored notifications and saves them
 * as PNG files under the configured storage path. doInBackground reads each notification's JSON
 * and Base64-decodes its summary image, summary icon and optional details image URLs. It then
 * fetches summary images, detail images and icons, in that order. Its Boolean result reaches
 * onPostExecute on the main thread, which calls the subclass hook afterExecution on success or
 * notUploaded with a fixed message on failure.
 */
package com.synenix.droidnotifications;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.os.Build;
import android.util.Log;

import com.synenix.droidnotifications.enums.Settings;
import com.synenix.droidnotifications.queries.SelectQueries;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;

import org.json.JSONObject;

/**
 * Subclasses supply the two result hooks; the context is kept to read settings, stored
 * notifications and permission state.
 */
public abstract class DownloadImageTask extends AsyncTask<Void, Void, Boolean> {
    private static final String TAG = DownloadImageTask.class.getSimpleName();
    private Context context;

    /**
     * The only message ever passed to notUploaded.
     */
    private String msg = "Error downloading images";

    DownloadImageTask(Context context) {
        this.context = context;
    }

    @Override
    protected Boolean doInBackground(Void[] param) {

        ArrayList<String> imagelist = new ArrayList<>();
        ArrayList<String> iconlist = new ArrayList<>();
        ArrayList<String> detaillist = new ArrayList<>();
        try {


            ArrayList<NotificationEntity> objects = SelectQueries.getAllNotification(context);
            // A parse failure on one notification skips only that notification; the others are
            // still collected.
            for (int i = objects.size() - 1; i >= 0; i--) {
                try {

                    String jsonNotification = objects.get(i).noti_json;

                    JSONObject json = new JSONObject(jsonNotification);
                    JSONObject jSummary = json.getJSONObject("summary");

                    String shortImage = jSummary.getString("image");
                    String shortIco = jSummary.getString("icon");

                    shortImage = Commons.decodeString(shortImage);
                    shortIco = Commons.decodeString(shortIco);

                    // details is optional, but when it is present its image field is required; a
                    // missing field throws before any list is updated, so this notification adds
                    // no URLs at all.
                    if (json.optJSONObject("details") != null) {
                        JSONObject jdetails = json.getJSONObject("details");
                        String detailImg = jdetails.getString("image");
                        detailImg = Commons.decodeString(detailImg);
                        detaillist.add(detailImg);
                    }


                    // Collected in reverse of the stored order, and the download loops also run
                    // backwards, so files are fetched in the order getAllNotification returned the
                    // notifications.
                    iconlist.add(shortIco);
                    imagelist.add(shortImage);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            // Without storage permission on Android 6.0 and later, nothing is downloaded but true
            // is returned, so afterExecution runs as if the downloads had succeeded.
            if (!(context.checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED)) {
                return true;
            }
        }

        // Having no URLs at all also counts as success.
        if (imagelist.size() == 0 && iconlist.size()==0 && detaillist.size()==0) {
            return true;
        }

        // Ends up reflecting only the last download attempted: if every summary image saves but
        // the final icon fails, the result is false, and a summary failure followed by a
        // successful detail image gives true.
        boolean filesFound = false;
        for (int i = imagelist.size() - 1; i >= 0; i--) {
            try {
                URL url = new URL(imagelist.get(i));

                String savedFile = imagelist.get(i);
                // The saved name is the text after the last slash, so ".../pics/a.png?v=2" gives
                // "a.png?v=2", and two URLs that end in the same name write to the same file.
                String fName = savedFile.substring(savedFile.lastIndexOf("/") + 1);

                Log.d(TAG, "filename=" + fName + "; savedFile=" + savedFile + "; url=" + url.toString());
                //create the new connection
                HttpURLConnection urlConnection = (HttpURLConnection) url.openConnection();

                //set up some things on the connection
                urlConnection.setDoInput(true);

                //run the connection
                urlConnection.connect();

                //get the result as an input stream
                InputStream is = urlConnection.getInputStream();
                //decode that into a bitmap
                Bitmap bmImg = BitmapFactory.decodeStream(is);

                File pictureFile = getOutputMediaFile(fName);
                // Written beside the image and renamed over it, so a notification being shown
                // meanwhile never reads a half-written file.
                File partFile = new File(pictureFile.getPath() + ".part");

                FileOutputStream out = new FileOutputStream(partFile);

                // decodeStream returns null for data it cannot decode, so compress then throws and
                // the catch counts it as a failure. Each image is re-encoded as PNG whatever its
                // source format, and PNG ignores the quality value 100.
                bmImg.compress(Bitmap.CompressFormat.PNG, 100, out);
                out.close();
                partFile.renameTo(pictureFile);

                //Disconnection
                urlConnection.disconnect();
                filesFound = true;
            } catch (Exception e) {
                e.printStackTrace();
                filesFound = false;
                // The first failed summary image stops the remaining summary images, but the
                // detail and icon loops below still run.
                break;
            }
        }


        for (int i = detaillist.size() - 1; i >= 0; i--) {
            try {
                URL url = new URL(detaillist.get(i));

                String savedFile = detaillist.get(i);
                String fName = savedFile.substring(savedFile.lastIndexOf("/") + 1);

                Log.d(TAG, "filename=" + fName + "; savedFile=" + savedFile + "; url=" + url.toString());
                //create the new connection
                HttpURLConnection urlConnection = (HttpURLConnection) url.openConnection();

                //set up some things on the connection
                urlConnection.setDoInput(true);

                //run the connection
                urlConnection.connect();

                //get the result as an input stream
                InputStream is = urlConnection.getInputStream();
                //decode that into a bitmap
                Bitmap bmImg = BitmapFactory.decodeStream(is);

                File pictureFile = getOutputMediaFile(fName);
                File partFile = new File(pictureFile.getPath() + ".part");

                FileOutputStream out = new FileOutputStream(partFile);

                bmImg.compress(Bitmap.CompressFormat.PNG, 100, out);
                out.close();
                partFile.renameTo(pictureFile);

                //Disconnection
                urlConnection.disconnect();
                filesFound = true;
            } catch (Exception e) {
                e.printStackTrace();
                // Here a failure does not stop the loop; later detail images are still tried.
                filesFound = false;
            }
        }


        for (int i = iconlist.size() - 1; i >= 0; i--) {
            try {
                URL url = new URL(iconlist.get(i));

                String savedFile = iconlist.get(i);
                String fName = savedFile.substring(savedFile.lastIndexOf("/") + 1);

                Log.d(TAG, "filename=" + fName + "; savedFile=" + savedFile + "; url=" + url.toString());
                //create the new connection
                HttpURLConnection urlConnection = (HttpURLConnection) url.openConnection();

                //set up some things on the connection
                urlConnection.setDoInput(true);

                //run the connection
                urlConnection.connect();

                //get the result as an input stream
                InputStream is = urlConnection.getInputStream();
                //decode that into a bitmap
                Bitmap bmImg = BitmapFactory.decodeStream(is);

                File pictureFile = getOutputMediaFile(fName);
                File partFile = new File(pictureFile.getPath() + ".part");

                FileOutputStream out = new FileOutputStream(partFile);

                bmImg.compress(Bitmap.CompressFormat.PNG, 100, out);
                out.close();
                partFile.renameTo(pictureFile);

                //Disconnection
                urlConnection.disconnect();
                filesFound = true;
            } catch (Exception e) {
                e.printStackTrace();
                filesFound = false;
            }
        }


        return filesFound;
    }

    private File getOutputMediaFile(String filename) {
        // The setting is joined to the folder names without a separator, so it must end in a slash
        // for the folders to sit inside it; for example, "/base/" gives
        // "/base/.droidnotifications/images/".
        String path = SelectQueries.getSetting(context, Settings.STORAGE_BASE_PATH);
        File mediaStorageDir = new File(path + Constants.FLDR_NOTIFICATIONS_IMAGES);
        File notificationsDir = new File(path + Constants.FLDR_NOTIFICATIONS);
        // Create the storage directory if it does not exist
        if (!notificationsDir.exists()) {
            notificationsDir.mkdirs();
        }


        if (!mediaStorageDir.exists()) {
            mediaStorageDir.mkdirs();
        }

        // Create a media file name
        return new File(mediaStorageDir.getPath() + File.separator + filename);
    }

    @Override
    protected void onPostExecute(Boolean result) {

        // Runs on the main thread, so the hooks may update views.
        if (result) {
            afterExecution();
        } else {
            notUploaded(msg);
        }
    }

    protected abstract void afterExecution();

    protected abstract void notUploaded(String msg);


}
