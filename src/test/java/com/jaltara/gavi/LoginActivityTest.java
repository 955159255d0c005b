/*
 * Tests the login screen against a fresh StandInServer. submit fills the user name and password
 * and presses the login button, and tests wait for the network result where a request is sent.
 * They cover a good login that stores session settings and opens the dashboard with isSync, and a
 * wrong password that keeps the screen with the server's message. They also cover an empty field
 * refused before any request, and a saved password that skips the form.
 */
package com.jaltara.gavi;

import static com.jaltara.gavi.AppTestSupport.freshServer;
import static com.jaltara.gavi.AppTestSupport.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.EditText;

import com.jaltara.gavi.queries.SelectQueries;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import standin.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class LoginActivityTest {
    private StandInServer server;
    private LoginActivity activity;

    @Before
    public void setUp() throws Exception {
        server = freshServer();
        // setup takes the activity through create, start and resume, so the form is shown before
        // any test types into it.
        activity = Robolectric.buildActivity(LoginActivity.class).setup().get();
    }

    private void submit(String user, String password) {
        ((EditText) activity.findViewById(R.id.et_username)).setText(user);
        ((EditText) activity.findViewById(R.id.et_password)).setText(password);
        activity.findViewById(R.id.btn_login).performClick();
    }

    @Test
    public void rightPasswordStoresTheSessionAndOpensTheDashboard() throws Exception {
        submit(AppTestSupport.USER, AppTestSupport.PASSWORD);
        // The login request completes off the test thread; the activity finishing marks the point
        // where the dashboard has been started.
        waitUntil(() -> activity.isFinishing());
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(OOHDashboardActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(next.getBooleanExtra("isSync", false));
        String token = SelectQueries.getSetting(activity, Settings.TOKEN);
        // The session id saved locally must be the one the server holds for the saved token.
        assertEquals(server.sessions.get(token), SelectQueries.getSetting(activity, Settings.SESS_NAME_ID));
        // The device id the tests expect throughout is "DEV-FIELD1".
        assertEquals("DEV-FIELD1", SelectQueries.getSetting(activity, Settings.DEVICE_ID));
        assertEquals(AppTestSupport.USER, SelectQueries.getSetting(activity, Settings.USER_ID));
    }

    @Test
    public void wrongPasswordStaysWithTheServersMessage() throws Exception {
        submit(AppTestSupport.USER, "wrong");
        // Waits for the failure toast, because the reply arrives asynchronously.
        waitUntil(() -> ShadowToast.getLatestToast() != null);
        assertEquals("Invalid user name or password", ShadowToast.getTextOfLatestToast());
        assertTrue(!activity.isFinishing());
        // A failed login must leave no password saved, so the setting reads back as "".
        assertEquals("", SelectQueries.getSetting(activity, Settings.PASSWORD));
    }

    @Test
    public void emptyFieldSendsNothing() {
        // An empty password is refused locally: a toast appears, the server opens no session and
        // no activity starts.
        submit(AppTestSupport.USER, "");
        assertEquals("Please enter user name and password", ShadowToast.getTextOfLatestToast());
        assertTrue(server.sessions.isEmpty());
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void aSavedPasswordGoesStraightToTheDashboard() {
        // The saved password is the only setting written here, yet a new LoginActivity goes
        // straight to the dashboard and finishes.
        com.jaltara.gavi.queries.InsertQueries.setSetting(activity, Settings.PASSWORD, "pass123");
        LoginActivity again = Robolectric.buildActivity(LoginActivity.class).setup().get();
        assertEquals(OOHDashboardActivity.class.getName(),
                shadowOf(again).getNextStartedActivity().getComponent().getClassName());
        assertTrue(again.isFinishing());
    }
}
