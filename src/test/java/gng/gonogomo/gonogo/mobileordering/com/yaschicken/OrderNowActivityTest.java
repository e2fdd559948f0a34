/*
 * Tests the Order Now screen. It lists businesses from TestServer, and picking a business with one
 * location clears the cart and upsells and opens its menu. The settings sheet sends a support
 * e-mail. Without a network, the screen shows a no-connection alert and its empty state. Before
 * each test, static order state is reset and location permission is granted. The next() and text()
 * helpers come from OrderTypeActivityTest.
 */
package gng.gonogomo.gonogo.mobileordering.com.yaschicken;

import static gng.gonogomo.gonogo.mobileordering.com.yaschicken.OrderTypeActivityTest.next;
import static gng.gonogomo.gonogo.mobileordering.com.yaschicken.OrderTypeActivityTest.text;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.view.View;
import android.widget.ListView;

import java.util.ArrayList;
import java.util.HashMap;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;

/** Order Now, opened from the home screen's entry. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class OrderNowActivityTest {

    @Before
    public void fresh() throws Exception {
        TestServer.start();
        Helpers.resetGlobalVariables();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
    }

    @Test
    public void businessWithOneLocationOpensItsMenu() throws Exception {
        OrderNowActivity orderNow = Robolectric.buildActivity(OrderNowActivity.class).setup().get();
        ListView list = orderNow.findViewById(R.id.lV_order_now);
        // The list stays empty until the server answers, so its count is waited for.
        TestServer.waitFor(() -> list.getCount() > 0);
        assertEquals(2, list.getCount());
        assertEquals("Sample Eatery", text(list, 0, R.id.textView_item_name));
        // In this list the price text view shows the business's categories rather than a price.
        assertEquals("Chicken, Family", text(list, 0, R.id.textView_item_price));
        assertEquals("Pizza", text(list, 1, R.id.textView_item_price));

        // The cart and upsells are filled first so the assertions below can prove that choosing a
        // business clears both.
        MapsActivity.finalOrderArray.add(new ArrayList<>());   // a cart left from before
        MapsActivity.upsellArray.add(new CustomObjects.Upsell());   // and another location's upsell
        // Row 1 is a business with one location; the click opens SelectFoodActivity directly and
        // stores the business and its first location's network id in MapsActivity.orderDetailDict.
        list.performItemClick(null, 1, 1);
        assertEquals(SelectFoodActivity.class.getName(), next(orderNow).getComponent().getClassName());
        assertEquals("Harbor Pizza", MapsActivity.orderDetailDict.get("businessname"));
        assertEquals("201", ((ArrayList<HashMap<String, Object>>) MapsActivity.orderDetailDict.get("locations")).get(0).get("ntwkid"));
        assertEquals(0, MapsActivity.finalOrderArray.size());
        assertEquals(0, MapsActivity.upsellArray.size());

        // With fromPayScreen set, the order type screen is built without an intent and lists the
        // chosen business's types.
        OrderTypeActivity.fromPayScreen = true;                // checkout's order type screen has its types
        ListView types = Robolectric.buildActivity(OrderTypeActivity.class).setup().get().findViewById(R.id.lV_order_type);
        assertEquals(2, types.getCount());
        assertEquals("Pickup", text(types, 0, R.id.tV_order_type));
    }

    @Test
    public void settingsSheetContactsSupportByEmail() throws Exception {
        OrderNowActivity orderNow = Robolectric.buildActivity(OrderNowActivity.class).setup().get();
        // The home menu item shows the settings sheet and disables the business list behind it.
        shadowOf(orderNow).clickMenuItem(android.R.id.home);
        assertEquals(View.VISIBLE, orderNow.findViewById(R.id.RelativeLayout_Settings).getVisibility());
        assertFalse(orderNow.findViewById(R.id.lV_order_now).isEnabled());

        orderNow.findViewById(R.id.button_contact_us).performClick();
        assertEquals(View.GONE, orderNow.findViewById(R.id.RelativeLayout_Settings).getVisibility());
        // The started intent carries the e-mail as EXTRA_INTENT, as a chooser intent does, so the
        // inner intent is unwrapped to check it.
        Intent email = next(orderNow).getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SENDTO, email.getAction());
        assertEquals("mailto:", email.getDataString());
        assertArrayEquals(new String[]{"support@support.example"}, email.getStringArrayExtra(Intent.EXTRA_EMAIL));
        assertEquals("HELP - Need Support", email.getStringExtra(Intent.EXTRA_SUBJECT));
    }

    @Test
    public void withoutNetworkShowsNoBusinesses() {
        ConnectivityManager manager = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        // A null active network makes the screen treat the device as offline.
        shadowOf(manager).setActiveNetworkInfo(null);
        OrderNowActivity orderNow = Robolectric.buildActivity(OrderNowActivity.class).setup().get();
        assertEquals("No Internet Connection", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString());
        // No wait is needed, because the alert and the empty state are already in place when setup
        // returns.
        assertEquals(View.VISIBLE, orderNow.findViewById(R.id.textView_no_data).getVisibility());
        assertEquals(View.GONE, orderNow.findViewById(R.id.lV_order_now).getVisibility());
    }
}
