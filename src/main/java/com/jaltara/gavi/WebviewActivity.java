/*
 * Shows a web page in a WebView and returns a result to the calling activity. The URL comes either
 * from the "link" field of a JSON "data" extra, which also supplies tag_data, or from a plain
 * "link" extra. When a finished page's URL contains "thankYou", its result query parameter and the
 * tag_data go into a JSON "json" extra returned with RESULT_OK. Pressing back returns the same
 * shape with score set to the text "null".
 */
package com.jaltara.gavi;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;

import androidx.appcompat.app.AppCompatActivity;

import com.jaltara.gavi.logreports.Logger;

import org.json.JSONObject;

public class WebviewActivity extends AppCompatActivity {

    private WebView webView;
    private ProgressBar progressBar;
    private String link;
    private Intent data_intent;
    /**
     * Starts as empty so the returned JSON always carries a tag_data string, even when no "data"
     * extra was given.
     */
    private String tagData = "";
    private final String TAG = WebviewActivity.class.getSimpleName();
    private JSONObject dataJson = new JSONObject();
    private String score;
    private int check = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_webview);

        try{
            Logger.d(TAG,"in oncreate");

            webView = (WebView) findViewById(R.id.webView);

            data_intent = getIntent();

            if (getSupportActionBar() != null)
            {
                getSupportActionBar().setDisplayHomeAsUpEnabled(true);
                if (getIntent().getStringExtra("title")!=null)
                {
                    getSupportActionBar().setTitle(getIntent().getStringExtra("title"));
                }
                getSupportActionBar().setBackgroundDrawable(new ColorDrawable(getResources().getColor(R.color.colorPrimary)));
            }

            // A "data" extra takes precedence. If it is present but empty or unparsable, the
            // "link" extra is not consulted and link stays null.
            if (data_intent!=null && data_intent.hasExtra("data"))
            {
                String data = data_intent.getStringExtra("data");

                if (data!=null && data.length()>0)
                {
                    try {
                        dataJson = new JSONObject(data);

                        // optString falls back to "" when a key is missing, so JSON without "link"
                        // loads an empty URL rather than throwing.
                        link = dataJson.optString("link","");
                        tagData = dataJson.optString("tag_data","");
                    }catch (Exception ee){
                        ee.printStackTrace();
                    }
                }
            }
            else if (data_intent!=null && data_intent.hasExtra("link"))
            {
                // This branch is used only when there is no "data" extra at all.
                link = data_intent.getStringExtra("link");
            }

            progressBar = (ProgressBar) findViewById(R.id.progressBar);
            progressBar.setIndeterminate(false);
            progressBar.setVisibility(View.VISIBLE);

            webView.setWebViewClient(new MyWebViewClient());

            webView.setWebChromeClient(new WebChromeClient()
            {
                @Override
                public void onProgressChanged(WebView view, int newProgress)
                {
                    // The bar is hidden only at exactly 100; a load that never completes leaves it
                    // visible.
                    if(newProgress == 100)
                    {
                        progressBar.setVisibility(View.GONE);
                    }
                }
            });

            // Both settings are applied before loadUrl, so the first page already runs with
            // JavaScript and DOM storage enabled.
            webView.getSettings().setDomStorageEnabled(true);
            webView.getSettings().setJavaScriptEnabled(true);
            webView.loadUrl(link);

        }catch (Exception ex){
            // Any setup failure is only logged, and the activity stays open in whatever state it
            // reached.
            Logger.e(TAG,ex);
        }

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Up finishes without calling setResult, so the caller gets RESULT_CANCELED with no data,
        // unlike the back button.
        if (item.getItemId() == android.R.id.home)
        {
            finish();
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * WebView calls these methods on the UI thread for each page load, which lets onPageFinished
     * call setResult and finish directly.
     */
    public class MyWebViewClient extends WebViewClient
    {
        @Override
        public void onPageFinished(WebView view, String url){

            Logger.d(TAG, "url : " + url);

            // the survey page redirects to a "thankYou" url carrying the result
            if (url.contains("thankYou")) {

                try {
                    Uri uri = Uri.parse(url);
                    // String.valueOf turns a missing parameter into the text "null". For example,
                    // ".../thankYou?result=8" gives "8", while ".../thankYou" gives "null", the
                    // same value a back press reports.
                    score = String.valueOf(uri.getQueryParameter("result"));

                    Intent intent=new Intent();

                    JSONObject obj=new JSONObject();
                    obj.put("score", score);
                    obj.put("tag_data", tagData);

                    intent.putExtra("json",String.valueOf(obj));

                    // The result must be set before finish so that it is delivered to the caller.
                    setResult(RESULT_OK,intent);

                    finish();

                } catch (Exception e) {
                    // If building the JSON fails, no result is set and the activity stays on the
                    // page.
                    e.printStackTrace();
                }

            }
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request)
        {
            Log.d("LOG_WEB", "previous_url: " + view.getUrl());
            // Returning false lets the WebView load every navigation itself instead of handing it
            // to another app.
            return false;
        }

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            super.onPageStarted(view, url, favicon);

            Log.v("", "Webview Function URL: "+view.getUrl());
        }

    }

    @Override
    public void onBackPressed() {
        try{
            Intent intent=new Intent();
            JSONObject jsonData = new JSONObject();
            // The score is the four-letter string "null", not JSON null, matching what a missing
            // result parameter produces.
            jsonData.put("score", "null");
            jsonData.put("tag_data", tagData);

            intent.putExtra("json",String.valueOf(jsonData));

            setResult(RESULT_OK,intent);
        }catch (Exception e){
            e.printStackTrace();
        }

        // super runs after setResult, so the result is in place when the activity finishes.
        super.onBackPressed();
    }
}
