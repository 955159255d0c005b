/*
 * Runs the app from its launcher screen against a fresh server and prints what the login and
 * dashboard screens show, instead of asserting. The credentials, city and campaign come from
 * system properties, falling back to AppTestSupport's user and password and to ALL. After login it
 * builds the dashboard from the intent the login screen started, picks the city and campaign,
 * submits, and waits for the main layout and the collected count before printing.
 */
package com.jaltara.gavi;

import static com.jaltara.gavi.AppTestSupport.select;
import static com.jaltara.gavi.AppTestSupport.waitUntil;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import com.jaltara.gavi.queries.SelectQueries;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * The README's start command (mvn -B test -Dtest=StartApp [-Dlogin.user=.. -Dlogin.password=..
 * -Dcity=.. -Dcampaign=..]): starts the stand-in server, runs the launcher (LoginActivity) under
 * Robolectric, logs in, picks the city and campaign on the dashboard and prints what each screen
 * shows. Surefire's default includes do not pick this class up.
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {

    @Test
    public void start() throws Exception {
        AppTestSupport.freshServer();
        final LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        print(login);
        ((EditText) login.findViewById(R.id.et_username)).setText(System.getProperty("login.user", AppTestSupport.USER));
        ((EditText) login.findViewById(R.id.et_password)).setText(System.getProperty("login.password", AppTestSupport.PASSWORD));
        login.findViewById(R.id.btn_login).performClick();
        // Either outcome ends the wait: a successful login finishes the screen, and a refusal
        // shows a toast.
        waitUntil(() -> login.isFinishing() || org.robolectric.shadows.ShadowToast.getLatestToast() != null);
        // If the screen is still open, the login was refused, so the run prints the toast text and
        // stops there.
        if (!login.isFinishing()) {
            System.out.println("Login refused: " + org.robolectric.shadows.ShadowToast.getTextOfLatestToast());
            return;
        }
        final OOHDashboardActivity dashboard = Robolectric.buildActivity(OOHDashboardActivity.class,
                shadowOf(login).getNextStartedActivity()).setup().get();
        // Selection waits until the campaign spinner has more than one entry, so the list has
        // loaded beyond its first item.
        waitUntil(() -> ((Spinner) dashboard.findViewById(R.id.search_campaign)).getCount() > 1);
        select(dashboard.findViewById(R.id.search_city), System.getProperty("city", "ALL"));
        select(dashboard.findViewById(R.id.search_campaign), System.getProperty("campaign", "ALL"));
        dashboard.findViewById(R.id.btn_submit).performClick();
        // Both conditions must hold, the main layout shown and EVIDENCES_COLLECTED no longer
        // empty, so the printout reflects the loaded figures.
        waitUntil(() -> dashboard.findViewById(R.id.ll_main).isShown()
                && !"".equals(SelectQueries.getSetting(dashboard, Settings.EVIDENCES_COLLECTED)));
        print(dashboard);
    }

    private static void print(android.app.Activity activity) {
        System.out.println("=== " + activity.getClass().getSimpleName());
        print(activity.getWindow().getDecorView());
    }

    private static void print(View view) {
        // The walk is depth-first, and a view that is not shown is skipped together with all of
        // its children.
        if (!view.isShown()) {
            return;
        }
        if (view instanceof TextView) {
            TextView text = (TextView) view;
            // An empty field prints its hint in brackets instead, and EditText takes this branch
            // because it is a TextView.
            String shown = text.getText().length() > 0 ? text.getText().toString() : "[" + text.getHint() + "]";
            System.out.println(view.getClass().getSimpleName() + ": " + shown);
        } else if (view instanceof Spinner) {
            // Spinner is not a TextView, so it has its own branch, which prints the selected item.
            System.out.println("Spinner: " + ((Spinner) view).getSelectedItem());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                print(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}
