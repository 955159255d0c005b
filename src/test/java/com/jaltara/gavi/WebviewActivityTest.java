/*
 * Drives WebviewActivity with two launch intents and checks what it loads and what it hands back.
 * In the first, a JSON "data" extra carries its own link and tag data. The loaded URL shows that
 * this link wins over the plain "link" extra. Finishing a thank-you URL with a result query ends
 * the activity with that result as the score. In the second, only a plain link is given, and
 * pressing back returns the score "null" with empty tag data.
 */
package com.jaltara.gavi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class WebviewActivityTest {

    /**
     * Local asset URL that both tests expect to be loaded, passed once inside the data JSON and
     * once as the plain link.
     */
    private static final String PAGE = "file:///android_asset/survey.html";

    @Test
    public void thankYouPageReturnsItsResultAsTheScoreWithTheTagData() throws Exception {
        WebviewActivity activity = open(new Intent().putExtra("title", "Survey")
                .putExtra("data", new JSONObject().put("link", PAGE).put("tag_data", "site-7").toString())
                .putExtra("link", "file:///android_asset/other.html"));
        WebView webView = activity.findViewById(R.id.webView);
        // The data JSON's link is loaded rather than the other.html of the plain link extra, so
        // the data takes precedence when both are given.
        assertEquals(PAGE, shadowOf(webView).getLastLoadedUrl());
        assertEquals("Survey", activity.getSupportActionBar().getTitle());

        WebViewClient client = shadowOf(webView).getWebViewClient();
        // Finishing the survey page itself must leave the activity running; only the thank-you URL
        // ends it.
        client.onPageFinished(webView, PAGE);
        assertFalse(activity.isFinishing());
        // The query value 7 comes back as the string "7" under score, next to the tag_data taken
        // from the launch JSON.
        client.onPageFinished(webView, "file:///android_asset/thankYou?result=7");
        assertTrue(activity.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        JSONObject json = new JSONObject(shadowOf(activity).getResultIntent().getStringExtra("json"));
        assertEquals("7", json.getString("score"));
        assertEquals("site-7", json.getString("tag_data"));
    }

    @Test
    public void backFromAPlainLinkReturnsTheScoreNull() throws Exception {
        WebviewActivity activity = open(new Intent().putExtra("link", PAGE));
        assertEquals(PAGE, shadowOf((WebView) activity.findViewById(R.id.webView)).getLastLoadedUrl());

        activity.onBackPressed();
        assertTrue(activity.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        JSONObject json = new JSONObject(shadowOf(activity).getResultIntent().getStringExtra("json"));
        assertEquals("null", json.getString("score"));
        assertEquals("", json.getString("tag_data"));
    }

    /**
     * Points the intent at WebviewActivity and runs it through setup, so the views and the web
     * view exist before the test reads them.
     */
    private static WebviewActivity open(Intent intent) {
        intent.setClass(RuntimeEnvironment.getApplication(), WebviewActivity.class);
        return Robolectric.buildActivity(WebviewActivity.class, intent).setup().get();
    }
}
