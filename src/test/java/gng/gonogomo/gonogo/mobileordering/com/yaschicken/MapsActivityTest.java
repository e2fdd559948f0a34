/*
 * Checks the home screen. Its location list fills from TestServer, and picking a location stores
 * that location's network id and opens the order type screen, titled with its street. A second
 * test checks that the order-now entry opens its screen. Each test starts TestServer and grants
 * fine location permission before any activity is built.
 */
package gng.gonogomo.gonogo.mobileordering.com.yaschicken;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class MapsActivityTest {

    @Before
    public void setUp() throws Exception {
        TestServer.start();
        // Granted before the activity is built, so the screen starts with the permission already
        // held.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
    }

    @Test
    public void homeLoadsLocationsAndPickedOneOpensItsOrderTypes() throws Exception {
        MapsActivity home = Robolectric.buildActivity(MapsActivity.class).setup().get();
        ListView list = home.findViewById(R.id.lV_locations);
        // The adapter exists at once but stays empty until the server answers, hence waiting on
        // its count rather than on the adapter.
        TestServer.waitFor(() -> list.getAdapter().getCount() > 0);

        assertEquals(3, list.getAdapter().getCount());
        TextView row = list.getAdapter().getView(1, null, list).findViewById(android.R.id.text1);
        assertTrue(row.getText().toString().startsWith("Sample Eatery - Northside"));

        shadowOf(list).performItemClick(1);
        // The order type screen is started asynchronously; peek waits without consuming the
        // intent, so the getNextStartedActivity call below still returns it.
        TestServer.waitFor(() -> shadowOf(home).peekNextStartedActivity() != null);
        Intent next = shadowOf(home).getNextStartedActivity();
        assertEquals(OrderTypeActivity.class.getName(), next.getComponent().getClassName());
        // The picked row's network id is copied into the static MapsActivity.ntwkConstants before
        // the next screen is opened.
        assertEquals("102", MapsActivity.ntwkConstants.get("ntwkid"));
        assertEquals("4400 Indianola Ave", Robolectric.buildActivity(OrderTypeActivity.class, next).setup().get().getTitle());
    }

    @Test
    public void entryOpensItsScreen() throws Exception {
        MapsActivity home = Robolectric.buildActivity(MapsActivity.class).setup().get();
        home.findViewById(R.id.button_order_now).performClick();
        assertEquals(OrderNowActivity.class.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());
    }
}
