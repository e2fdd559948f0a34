/*
 * Robolectric tests of the order type screen, reached by tapping a location on the home screen
 * with the test server running. They check which screen each type opens and how the type list
 * orders and labels closed types. They also check that a closed ASAP-only type is refused, and
 * that choosing an ASAP-only type asks to clear a cart that carries a lockout. The static helpers
 * at the end are shared with other tests: home and orderTypes open the screens, type and choose
 * find and tap a type, next waits for the started intent, and text reads a row.
 */
package gng.gonogomo.gonogo.mobileordering.com.yaschicken;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Arrays;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;

/** Choosing the order type of a location picked on the home screen (row 0: Downtown, 1: Northside). */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class OrderTypeActivityTest {

    @Before
    public void fresh() throws Exception {
        // Every test starts logged out, with globals reset and fine location granted, before the
        // home screen loads its locations from the server.
        TestServer.start();
        Helpers.resetGlobalVariables();
        Helpers.setLoggedOut();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
    }

    @Test
    public void pickupGoesToTheTimeScreenAndDeliveryWaitsForItsZones() throws Exception {
        OrderTypeActivity types = orderTypes(0);
        // Downtown offers four order types.
        assertEquals(4, ((ListView) types.findViewById(R.id.lV_order_type)).getCount());
        choose(types, "pickup");
        assertEquals(OrderTimeActivity.class.getName(), next(types).getComponent().getClassName());

        choose(types, "delivery");   // decided once the zones have arrived
        assertEquals(DeliveryInfoActivity.class.getName(), next(types).getComponent().getClassName());
        // The delivery zone reply holds two zones in its "data" list.
        assertEquals(2, ((ArrayList<?>) MapsActivity.deliveryZones.get("data")).size());
        assertEquals("delivery", OrderTypeActivity.selectedOrderType.getOrderType());
    }

    @Test
    public void closedAsapOnlyTypeIsRefused() throws Exception {
        Intent intent = home(0);
        // The type is changed in the static array after the home tap has loaded it and before the
        // type screen is built.
        type("curbside").hourSetID = "curbside-hours";   // an hour set of its own, not open now
        OrderTypeActivity types = Robolectric.buildActivity(OrderTypeActivity.class, intent).setup().get();
        ListView list = types.findViewById(R.id.lV_order_type);
        assertEquals("Curbside", text(list, 3, R.id.tV_order_type));   // closed types go last
        assertEquals("ASAP Orders Only", text(list, 3, R.id.tV_order_type_avail));

        choose(types, "curbside");
        assertTrue(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString().contains("currently unavailable"));
        // The refused tap starts no screen.
        assertNull(shadowOf(types).getNextStartedActivity());
    }

    @Test
    public void asapOnlyTypeAsksToClearACartWithALockout() throws Exception {
        OrderTypeActivity types = orderTypes(0);
        choose(types, "pickup");
        // Choosing pickup first sets an order type, and the intent it starts is consumed here.
        next(types);
        CustomObjects.MenuItem meal = new CustomObjects.MenuItem();   // the cart as the options screen leaves it
        meal.setPrepTime("20");
        MapsActivity.finalOrderArray.add(new ArrayList<>(Arrays.asList(meal)));
        // Gives the cart a 20-minute lockout, as adding the meal on the options screen would.
        SelectOptionsActivity.setMaxLockout(SelectOptionsActivity.calcLockOutPeriod(meal));

        choose(types, "custom");
        AlertDialog prompt = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(shadowOf(prompt).getMessage().toString().contains("we will need to clear your cart"));
        // Confirming clears both the cart and the lockout once the posted work has run.
        prompt.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(0, MapsActivity.finalOrderArray.size());
        assertEquals(0.0, MapsActivity.maxLockoutPeriod.getTotalMinutes(), 0);
        // The confirmation only clears the cart; no screen is started until the type is chosen
        // again.
        assertNull(shadowOf(types).getNextStartedActivity());

        choose(types, "custom");
        // With the cart empty, the ASAP-only type goes straight on to the delivery info screen.
        assertEquals(DeliveryInfoActivity.class.getName(), next(types).getComponent().getClassName());
    }

    /** Taps a row of the home screen's location list; returns the order type screen's intent. */
    static Intent home(int row) throws Exception {
        MapsActivity home = Robolectric.buildActivity(MapsActivity.class).setup().get();
        ListView list = home.findViewById(R.id.lV_locations);
        // Waits until the list has more rows than the row index, so the tap lands on a loaded row.
        TestServer.waitFor(() -> list.getCount() > row);
        list.performItemClick(null, row, row);
        return next(home);
    }

    static OrderTypeActivity orderTypes(int row) throws Exception {
        return Robolectric.buildActivity(OrderTypeActivity.class, home(row)).setup().get();
    }

    static CustomObjects.CustomOrderType type(String orderType) {
        // Linear search of the loaded types by their order type string. Returns null when none
        // matches.
        for (CustomObjects.CustomOrderType ot : OrderTypeActivity.orderTypeArray) {
            if (ot.getOrderType().equals(orderType)) {
                return ot;
            }
        }
        return null;
    }

    static void choose(OrderTypeActivity types, String orderType) {
        // The row tapped is the type's index in orderTypeArray.
        int i = OrderTypeActivity.orderTypeArray.indexOf(type(orderType));
        ((ListView) types.findViewById(R.id.lV_order_type)).performItemClick(null, i, i);
    }

    /** The next screen the activity starts, once the server has answered. */
    static Intent next(Activity activity) throws Exception {
        // Peeks first so the wait does not consume the intent, then takes it so the next call sees
        // only later starts.
        TestServer.waitFor(() -> shadowOf(activity).peekNextStartedActivity() != null);
        return shadowOf(activity).getNextStartedActivity();
    }

    static String text(ListView list, int row, int id) {
        // Asks the adapter for a fresh row view, so rows that are not laid out on screen can be
        // read as well.
        return ((TextView) list.getAdapter().getView(row, null, list).findViewById(id)).getText().toString();
    }
}
