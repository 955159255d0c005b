/*
 * Smoke tests on a reset database. The login screen must show its fields and button, and the
 * dashboard with nothing saved must show the city and campaign picker instead of its main panel.
 */
package com.jaltara.gavi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.Spinner;

import androidx.drawerlayout.widget.DrawerLayout;

import com.google.android.material.navigation.NavigationView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class LaunchTest {

    @Before
    public void setUp() throws Exception {
        // Wipes the app databases before each test, so no saved login or city carries over from
        // another test.
        AppTestSupport.resetDatabases();
    }

    @Test
    public void launcherShowsTheLoginForm() {
        LoginActivity activity = Robolectric.buildActivity(LoginActivity.class).setup().get();
        assertTrue(activity.findViewById(R.id.et_username).isShown());
        assertTrue(activity.findViewById(R.id.et_password).isShown());
        assertTrue(activity.findViewById(R.id.btn_login).isShown());
    }

    @Test
    public void dashboardOnAnEmptyDatabaseShowsTheCityPicker() {
        // Built without extras, unlike the tests that pass isSync to start a download.
        OOHDashboardActivity activity = Robolectric.buildActivity(OOHDashboardActivity.class).setup().get();
        DrawerLayout drawer = activity.findViewById(R.id.drawer_layout);
        NavigationView nav = activity.findViewById(R.id.nav_view);
        assertNotNull(drawer);
        assertNotNull(nav.getMenu().findItem(R.id.send_log));
        // With nothing saved, the main panel is hidden and the picker is shown.
        assertEquals(View.GONE, activity.findViewById(R.id.ll_main).getVisibility());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.ll_city_campaign).getVisibility());
        Spinner city = activity.findViewById(R.id.search_city);
        // The city spinner offers "ALL" as its first entry.
        assertEquals("ALL", city.getAdapter().getItem(0));
        // The counter view exists in the layout even while its panel is hidden.
        assertNotNull(activity.findViewById(R.id.text_evidences_to_be_collected));
    }
}
