/*
 * Shows one notification full screen from the JSON in the "notification" intent extra. Its
 * "details" object supplies a header and description rendered as HTML, an image loaded from local
 * storage when the file exists, and a single button. The button either opens the details url with
 * a view intent or, when a deeplink is present, runs NewStartTask. NewStartTask posts a validate
 * request to the login endpoint and, on success, opens NotificationListActivity with extras chosen
 * by the deeplink name. mAuthTask is shared between the click handler and the task, so only one
 * request runs at a time.
 */
package com.synenix.droidnotifications;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Html;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.synenix.droidnotifications.enums.Deeplinks;
import com.synenix.droidnotifications.enums.Settings;
import com.synenix.droidnotifications.queries.SelectQueries;
import com.google.android.material.appbar.CollapsingToolbarLayout;

import java.io.BufferedReader;
import java.io.DataOutputStream;
import java.io.File;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;

import org.json.JSONException;
import org.json.JSONObject;

public class NotificationFullScreenActivity extends AppCompatActivity {

    private ImageView fullImage;
    private TextView descriptionTxt;
    private TextView headerTxt;
    private Button urlTxtBtn;
    private String url;
    /**
     * Holds the screen name from details.deeplink; NewStartTask compares it with the Deeplinks
     * names to pick where to go.
     */
    private String deeplinkUrl;
    private String notiJson;
    private static final String TAG = NotificationFullScreenActivity.class.getSimpleName();
    /**
     * These and subtxt1 to subtxt3 are set from the login response in NewStartTask and forwarded
     * as extras for the SUBSCRIBE screen.
     */
    String btn1, btn2, btn3;
    private Context context;
    /**
     * Non-null while a NewStartTask is running; onPostExecute and onCancelled reset it, so taps in
     * between start no second request.
     */
    private NewStartTask mAuthTask = null;
    String device_id = "";
    String possibleEmail;
    String btnText;
    String subtxt1, subtxt2, subtxt3;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The APPTHEME setting holds a theme resource id as a number; a missing or non-numeric
        // value throws, is caught, and the default theme stays. It runs before setContentView so
        // the views are created with that theme.
        try {
            String theme = SelectQueries.getSetting(this, Settings.APPTHEME);
            int theme_id = Integer.parseInt(theme);
            setTheme(theme_id);
        } catch (Exception e) {
            e.printStackTrace();
        }
        setContentView(R.layout.activity_notification_full_screen);
        // Used for the settings lookups below and inside NewStartTask.
        this.context = getBaseContext();

        fullImage = (ImageView) findViewById(R.id.image_view);
        descriptionTxt = (TextView) findViewById(R.id.descriptionNoti);
        headerTxt = (TextView) findViewById(R.id.headerNoti);
        urlTxtBtn = (Button) findViewById(R.id.urlBtn);

        notiJson = getIntent().getStringExtra("notification");

        Log.d(TAG, " notiJson = " + notiJson);

        CollapsingToolbarLayout collapsingToolbarLayout =
                (CollapsingToolbarLayout) findViewById(R.id.collapsing_toolbar);

        collapsingToolbarLayout.setTitle("miFon");

        Typeface plain = Typeface.createFromAsset(getAssets(), "handgotn.ttf");
        collapsingToolbarLayout.setCollapsedTitleTypeface(plain);
        collapsingToolbarLayout.setExpandedTitleTypeface(plain);
        collapsingToolbarLayout.setCollapsedTitleTextColor(Color.parseColor("#69BD45"));
        collapsingToolbarLayout.setExpandedTitleColor(Color.parseColor("#69BD45"));

        try {
            // device_id is read here, inside the try, and is later sent by NewStartTask.
            device_id = getIntent().getStringExtra("deviceid");

            // getString throws on any missing key, which skips the rest of this block: the texts
            // stay empty and the button gets no listener.
            JSONObject details = new JSONObject(notiJson).getJSONObject("details");
            String description = Commons.decodeString(details.getString("description"));
            String header = Commons.decodeString(details.getString("header"));
            String imageUrl = Commons.decodeString(details.getString("image"));
            // Takes the part after the last slash, e.g. ".../img/a.png" gives "a.png"; with no
            // slash, lastIndexOf returns -1 and the whole string is kept.
            String imageName = imageUrl.substring(imageUrl.lastIndexOf("/")+1);

            // The image must already be saved under this path; if the file is absent the view
            // keeps its layout default.
            String imagepath = SelectQueries.getSetting(context, Settings.STORAGE_BASE_PATH) + ".droidnotifications/images/" + imageName;

            url = Commons.decodeString(details.getString("url"));
            String url_text = Commons.decodeString(details.getString("url_text"));

            deeplinkUrl = Commons.decodeString(details.getString("deeplink"));
            String deeplink_text = Commons.decodeString(details.getString("deeplink_text"));


            File imgFile = new File(imagepath);

            if (imgFile.exists()) {
                Bitmap myBitmap = BitmapFactory.decodeFile(imgFile.getAbsolutePath());
                fullImage.setImageBitmap(myBitmap);
            }
            // There is only one button, so the deeplink check below overrides this url result
            // whenever a deeplink is set.
            if("".equals(url)){
                urlTxtBtn.setVisibility(View.INVISIBLE);
            } else {
                urlTxtBtn.setVisibility(View.VISIBLE);
                urlTxtBtn.setText(url_text);
            }

            if(!"".equals(deeplinkUrl)){
                urlTxtBtn.setVisibility(View.VISIBLE);
                urlTxtBtn.setText(deeplink_text);
                url=""; //url should be set to blank as we are giving preference to deeplink
            }

            // The handler reads url and deeplinkUrl at click time. A non-empty url opens an
            // ACTION_VIEW intent; otherwise the deeplink task starts, unless one is already
            // running.
            urlTxtBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (!"".equals(url)) {
                        startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
                    } else if (mAuthTask == null) {
                        mAuthTask = new NewStartTask(possibleEmail, deeplinkUrl);
                        mAuthTask.execute();
                    }
                }
            });


            // Both strings were decoded above and are rendered here as HTML, so markup in them
            // shows as formatting.
            headerTxt.setText(Html.fromHtml(header));
            descriptionTxt.setText(Html.fromHtml(description));

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        finish();
    }


    /**
     * The toolbar home item closes this screen; the call still passes through to the superclass.
     */
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                finish();
                break;
            default:
                break;
        }
        return ( super.onOptionsItemSelected(item));
    }

    /**
     * Validates the user with the server before opening a deeplinked screen. onPreExecute shows a
     * blocking dialog, and doInBackground sends the request and sets errorMsg or the button texts.
     * onPostExecute clears mAuthTask, navigates or shows the error, then dismisses the dialog.
     */
    public class NewStartTask extends AsyncTask<Void, Void, Boolean> {
        public ProgressDialog progressDialog;
        private final String mEmail;
        private String errorMsg = "";
        String statusCode = "";
        private final String screen;

        NewStartTask(String email, String screen) {
            this.screen = screen;
            this.mEmail = email;
        }

        @Override
        protected Boolean doInBackground(Void... params) {

            boolean isSuccess = false;
            // Both values default to "N.A" and come from TelephonyInfo's IMSI getters; a failure
            // there keeps whatever was read before it.
            String imeiSIM2 = "N.A";
            try {
                if (ContextCommons.isOnline(NotificationFullScreenActivity.this) == false) {
                    errorMsg = "Internet connection unavailable. Please enable WiFi or mobile data.";

                } else {

                    String imeiNumber = "N.A";
                    try {
                        TelephonyInfo telephonyInfo = TelephonyInfo.getInstance(NotificationFullScreenActivity.this);
                        imeiNumber = telephonyInfo.getImsiSIM1();

                        imeiSIM2 = telephonyInfo.getImsiSIM2();

                    } catch (Exception ex) {
                        ex.printStackTrace();

                    }


                    // Same base URL setting as the fetch task, with the login path appended.
                    String url = SelectQueries.getSetting(context, Settings.BASE_URL) + "device/app/login";

                    HttpURLConnection urlConnection;
                    URL object = new URL(url);

                    urlConnection = (HttpURLConnection) object.openConnection();

                    urlConnection.setDoInput(true);
                    urlConnection.setDoOutput(true);
                    urlConnection.setUseCaches(false);
                    urlConnection.setRequestMethod("POST");
                    urlConnection.setRequestProperty("Content-Type", "application/json");

                    StringBuffer response = new StringBuffer();
                    JSONObject jsonObject = new JSONObject();
                    // action is fixed to "validate"; username is the email passed to the
                    // constructor, and device_id is the intent extra read in onCreate.
                    jsonObject.put("username", mEmail).put("device_id", device_id).put("imei", imeiNumber).put("imei2", imeiSIM2).put("action", "validate");

                    DataOutputStream wr = new DataOutputStream(urlConnection.getOutputStream());
                    wr.writeBytes(jsonObject.toString());

                    wr.flush();
                    wr.close();

                    int HttpResult = urlConnection.getResponseCode();

                    // HTTP_OK is a static constant reached through the instance; it is still 200.
                    if (HttpResult == urlConnection.HTTP_OK) {
                        BufferedReader br = new BufferedReader(new InputStreamReader(urlConnection.getInputStream(), "utf-8"));
                        String responseLine = null;

                        while ((responseLine = br.readLine()) != null) {
                            response.append(responseLine);
                        }
                        br.close();

                        JSONObject responseJson = new JSONObject(response.toString());
                        String status = responseJson.optString("status");
                        String message = responseJson.optString("message");
                        statusCode = status;
                        // optString returns "" for a missing key, so absent texts become empty
                        // strings instead of throwing.
                        btn1 = responseJson.optString("buttontxt1");
                        btn2 = responseJson.optString("buttontxt2");
                        btn3 = responseJson.optString("buttontxt3");

                        subtxt1 = responseJson.optString("buttontxt1_sub");
                        subtxt2 = responseJson.optString("buttontxt2_sub");
                        subtxt3 = responseJson.optString("buttontxt3_sub");

                        // Success when status is exactly "success", or when message equals "Not a
                        // valid user" ignoring case, whatever the status; e.g.
                        // {"status":"fail","message":"not a valid user"} still returns true.
                        // Otherwise the server's message becomes the error text.
                        if(("Not a valid user".equalsIgnoreCase(message)) || ("success".equals(status))) {

                            isSuccess = true;

                        } else {
                            errorMsg = message;
                        }

                    } else {
                        // Any non-200 status is turned into an error text by Commons.getWSErrors.
                        errorMsg = Commons.getWSErrors(HttpResult);
                    }
                    urlConnection.disconnect();
                }
            } catch (Exception e) {
                // Any exception, whether from the network, JSON parsing or settings, replaces
                // errorMsg with this generic text and leaves isSuccess false.
                errorMsg = "Error while signing in. Please try after sometime.";

            }
            return isSuccess;
        }


        @Override
        protected void onPostExecute(final Boolean success) {
            // Cleared first so that a later tap can start a new task, whichever branch runs below.
            mAuthTask = null;

            // Navigation is chosen by screen name once online and validated; a failed validation
            // shows its error instead.
            if (!ContextCommons.isOnline(NotificationFullScreenActivity.this)) {
                Toast.makeText(NotificationFullScreenActivity.this, "Internet unavailable!", Toast.LENGTH_LONG).show();
            } else if (!success) {
                Toast.makeText(NotificationFullScreenActivity.this, errorMsg, Toast.LENGTH_LONG).show();
            } else {
                // screen is matched against the Deeplinks names ignoring case; a value matching
                // none still counts as success but opens nothing.
                if (Deeplinks.SUBSCRIBE.toString().equalsIgnoreCase(screen)) {

                    Intent intent = new Intent(NotificationFullScreenActivity.this, NotificationListActivity.class);
                    intent.putExtra("justRenew",true);
                    intent.putExtra("user", mEmail);
                    intent.putExtra("btn1",btn1);
                    intent.putExtra("btn2",btn2);
                    intent.putExtra("btn3",btn3);

                    intent.putExtra("subtxt1",subtxt1);
                    intent.putExtra("subtxt2",subtxt2);
                    intent.putExtra("subtxt3",subtxt3);
                    intent.putExtra("user", mEmail);
                    intent.putExtra("NavigtSubscriptionKey","nevSub");

                    startActivity(intent);

                } else if (Deeplinks.PLANS.toString().equalsIgnoreCase(screen)) {

                    Intent intent = new Intent(NotificationFullScreenActivity.this, NotificationListActivity.class);
                    intent.putExtra("justRenew", true);
                    // PLANS sends the first name from settings and empty placeholders for the
                    // contact fields.
                    intent.putExtra("fullName", SelectQueries.getSetting(NotificationFullScreenActivity.this, Settings.FIRST_NAME));
                    intent.putExtra("mobile", "");
                    intent.putExtra("truMobile", "");
                    intent.putExtra("city", "");
                    intent.putExtra("user", mEmail);
                    intent.putExtra("isFamily", false);
                    intent.putExtra("communicationEmail", "");

                    startActivity(intent);

                } else if (Deeplinks.DASHBOARD.toString().equalsIgnoreCase(screen)) {

                    Intent intent = new Intent(NotificationFullScreenActivity.this, NotificationListActivity.class);


                    startActivity(intent);

                }

            }


            // Runs on every branch; the dialog was created in onPreExecute, which always precedes
            // this call.
            progressDialog.dismiss();
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Indeterminate and shown before doInBackground starts, so it stays up for the whole
            // request.
            progressDialog = ProgressDialog.show(NotificationFullScreenActivity.this, "", "Please Wait...", true);

        }
        @Override
        protected void onCancelled() {
            mAuthTask = null;
        }


    }

}
