/*
 * Tests the location-code search screen for a user logged in with Pune City and ALL picked, under
 * the noon time-zone rule. open builds the screen for a given type and title, and search types a
 * code and presses the search button. The tests cover how an exact, partial or unknown code fills
 * the village fields. They also cover how Next saves the choice to settings and opens the site
 * list for that village, and how the reupload type skips the search.
 */
package com.jaltara.gavi;

import static com.jaltara.gavi.AppTestSupport.areas;
import static com.jaltara.gavi.AppTestSupport.loginWithPick;
import static com.jaltara.gavi.AppTestSupport.noonTimeZone;
import static com.jaltara.gavi.AppTestSupport.openDashboard;
import static com.jaltara.gavi.AppTestSupport.openSiteList;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.widget.AutoCompleteTextView;
import android.widget.TextView;

import com.jaltara.gavi.queries.SelectQueries;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TestRule;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class LocationCodeOOHActivityTest {
    private Context app;

    @Rule
    public final TestRule noon = noonTimeZone();

    @Before
    public void setUp() throws Exception {
        app = loginWithPick("Pune City", "ALL");
        openDashboard();
    }

    private LocationCodeOOHActivity open(String type) {
        return Robolectric.buildActivity(LocationCodeOOHActivity.class, new Intent(app, LocationCodeOOHActivity.class)
                .putExtra("type", type).putExtra("title", "Evidences To Be Collected")).setup().get();
    }

    /**
     * Reads a TextView's current text as a String, for comparison with expected values.
     */
    private static String text(LocationCodeOOHActivity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    private static void search(LocationCodeOOHActivity a, String code) {
        ((AutoCompleteTextView) a.findViewById(R.id.search_location)).setText(code);
        // Typing alone does not search; the click on the search button runs the lookup.
        a.findViewById(R.id.button_search).performClick();
    }

    @Test
    public void searchFillsTheVillageOrOffersTheMatchesOrRefusesAnUnknownCode() {
        LocationCodeOOHActivity a = open("to_be_collected");
        AutoCompleteTextView box = a.findViewById(R.id.search_location);
        // The autocomplete adapter offers exactly the two location codes of the picked city, in
        // this order.
        assertEquals(Arrays.asList("PUN001", "PUN002"), Arrays.asList(box.getAdapter().getItem(0), box.getAdapter().getItem(1)));
        assertEquals(2, box.getAdapter().getCount());

        // An exact code fills the village, the two region fields, the district and the tehsil, and
        // enables Next.
        search(a, "PUN002");
        assertEquals("Kothrud", text(a, R.id.text_country));
        assertEquals("West", text(a, R.id.text_subcountry));
        assertEquals("Pune", text(a, R.id.text_district));
        assertEquals("Pune City", text(a, R.id.text_tehsil));
        assertTrue(a.findViewById(R.id.next).isEnabled());

        // Reset clears the fields and disables Next again, so Next stays off until a location is
        // found.
        a.findViewById(R.id.button_reset).performClick();
        assertEquals("", text(a, R.id.text_country));
        assertFalse(a.findViewById(R.id.next).isEnabled());

        // A partial code that matches several locations opens a dialog listing "village -
        // district" items; choosing item 0 fills the fields from that item.
        search(a, "PUN");
        ShadowAlertDialog matches = shadowOf(ShadowAlertDialog.getLatestAlertDialog());
        assertEquals("Shivajinagar - Pune", matches.getItems()[0].toString());
        assertEquals("Kothrud - Pune", matches.getItems()[1].toString());
        matches.clickOnItem(0);
        assertEquals("Shivajinagar", text(a, R.id.text_country));

        search(a, "MUM9");
        // A code with no match shows the "Invalid Location!" toast.
        assertEquals("Invalid Location!", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void nextStoresThePickedVillageAndOpensTheListOfItsSites() throws Exception {
        LocationCodeOOHActivity a = open("to_be_collected");
        search(a, "PUN");
        // Item 1 is Kothrud, whose village id is 2.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
        // Next writes the village id, town and village name to settings, and starts the list with
        // the same village name and id as extras.
        a.findViewById(R.id.next).performClick();
        assertEquals("2", SelectQueries.getSetting(app, Settings.VILLAGE_ID));
        assertEquals("Pune", SelectQueries.getSetting(app, Settings.TOWN));
        assertEquals("Kothrud", SelectQueries.getSetting(app, Settings.VILLAGE));
        Intent next = shadowOf(a).getNextStartedActivity();
        assertEquals("Kothrud", next.getStringExtra("village"));
        assertEquals(2, next.getIntExtra("villageId", 0));
        // The site list opened from that intent shows only the Karve Road site.
        assertEquals(Arrays.asList("Karve Road"), areas(openSiteList(next)));
    }

    @Test
    public void theReuploadTypeGoesStraightToTheList() {
        // With type "reupload", the screen starts the site list during setup and finishes, passing
        // an empty village.
        LocationCodeOOHActivity a = open("reupload");
        Intent next = shadowOf(a).getNextStartedActivity();
        assertEquals(CampaignSitesDataListActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("reupload", next.getStringExtra("type"));
        assertEquals("", next.getStringExtra("village"));
        assertTrue(a.isFinishing());
    }
}
