/*
 * Robolectric tests drive the ordering screens in the order a customer meets them: business,
 * location, order time, menu and item options. The screens hand each other data through static
 * fields, so each test resets them first and then reads results from those fields or from the next
 * started intent. Some tests reach a local TestServer and wait on its replies. Others build the
 * order type and cart in code. The helpers at the end find option rows and buttons by their
 * visible text.
 */
package gng.gonogomo.gonogo.mobileordering.com.yaschicken;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.ListView;
import android.widget.TextView;

import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;

/** The ordering screens: location, order time (and the cart's lockout), item options. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class OrderScreensTest {

    /**
     * Milliseconds in an hour; pickupOpenNow builds its daily time periods from it.
     */
    private static final long HOUR = 60 * 60 * 1000L;

    /**
     * Runs before each test so no cart, lockout or selection is left over from another test.
     * presetPosition is set to 999, a position past any cart line these tests build; the editing
     * test sets it to an existing line instead.
     */
    @Before
    public void freshOrder() {
        Helpers.resetGlobalVariables();
        SelectOptionsActivity.presetPosition = 999;
    }

    @Test
    public void pickedLocationOpensItsMenu() throws Exception {
        // The business and location lists fill from the server's replies, so the server must be
        // running before the first screen opens.
        TestServer.start();
        OrderNowActivity orderNow = Robolectric.buildActivity(OrderNowActivity.class).setup().get();
        ListView businesses = orderNow.findViewById(R.id.lV_order_now);
        // Waits until more than one business row has arrived before any row is tapped.
        TestServer.waitFor(() -> businesses.getCount() > 1);
        Intent next = null;
        // Rows are tapped in turn until one starts SelectLocationActivity, because another row may
        // start a different screen or nothing at all. Each intent read here is consumed, so one
        // that is not wanted is simply passed over.
        for (int i = 0; next == null || !next.getComponent().getClassName().endsWith("SelectLocationActivity"); i++) {
            businesses.performItemClick(null, i, i);
            next = shadowOf(orderNow).getNextStartedActivity();
        }

        SelectLocationActivity select = Robolectric.buildActivity(SelectLocationActivity.class, next).setup().get();
        ListView locations = select.findViewById(R.id.lV_select_location);
        // The chosen business is expected to have exactly two locations.
        assertEquals(2, locations.getCount());
        locations.performItemClick(null, 1, 1);
        // The tapped position is stored as a static index straight away, before the menu screen is
        // started.
        assertEquals(1, (int) SelectFoodActivity.locationIdx);
        Intent[] menu = {null};                                    // once the location's hours and order types are in
        // The one-element array lets the lambda keep the intent it polled. The wait also needs a
        // component, since an intent without one would fail the class-name check below.
        TestServer.waitFor(() -> (menu[0] = shadowOf(select).getNextStartedActivity()) != null && menu[0].getComponent() != null);
        assertEquals(SelectFoodActivity.class.getName(), menu[0].getComponent().getClassName());
        // Opening the menu also loads the location's custom order types into a static list, here
        // two of them.
        assertEquals(2, MapsActivity.customOrderTypes.size());
    }

    @Test
    public void orderTimeOffersAsapAndTheDayPicked() {
        // A pickup type open right now, with ten minutes of preparation time at the location.
        OrderTypeActivity.selectedOrderType = pickupOpenNow();
        OrderTypeActivity.currLocation.put("prepTime", "10");
        Intent intent = new Intent(Intent.ACTION_MAIN).putExtra("order_type_str", "Pickup").putExtra("address_str", "20 High St");
        OrderTimeActivity time = Robolectric.buildActivity(OrderTimeActivity.class, intent).setup().get();
        // Because the location is open now and nothing in the cart is locked out, ASAP is the
        // default time.
        assertEquals("ASAP", OrderTimeActivity.orderTimeText);
        // Three days of periods should give at least three day columns.
        assertTrue(OrderTypeActivity.futureCalendar.size() >= 3);

        time.findViewById(R.id.btn_select_day).performClick();
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
        Calendar tomorrow = Calendar.getInstance();
        tomorrow.add(Calendar.DAY_OF_MONTH, 1);
        ((DatePicker) dialog.findViewById(R.id.date_picker)).updateDate(tomorrow.get(Calendar.YEAR), tomorrow.get(Calendar.MONTH), tomorrow.get(Calendar.DAY_OF_MONTH));
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Runs the work the dialog's OK button posted, so the time list shows tomorrow's slots
        // before a row is tapped.
        shadowOf(Looper.getMainLooper()).idle();
        ((ListView) time.findViewById(R.id.lV_order_time)).performItemClick(null, 2, 2);

        // Day column 1 is tomorrow, because column 0 is today, and time row 2 is the row just
        // tapped.
        assertEquals(1, OrderTimeActivity.dayColIdx);
        assertEquals(2, OrderTimeActivity.timeColIdx);
        // The chosen slot's Date is stored in DeliveryInfoActivity's static field, where later
        // screens read it.
        assertEquals(OrderTypeActivity.futureCalendar.get(1).getAvailableTimes().get(2).getDateObj(), DeliveryInfoActivity.selectedDate);
        // A picked slot reads as a day and a time joined by " at " rather than ASAP.
        assertTrue(OrderTimeActivity.orderTimeText.contains(" at "));
        time.findViewById(R.id.btn_time_continue).performClick();
        assertEquals(SelectFoodActivity.class.getName(), shadowOf(time).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void cartLockoutKeepsTheLongerAndMovesTheFirstSlot() {
        CustomObjects.MenuItem meal = new CustomObjects.MenuItem();
        meal.setPrepTime("1440");
        CustomObjects.MenuItem fries = new CustomObjects.MenuItem();
        fries.setPrepTime("5");
        // Each item's lockout is offered in turn. The meal gives 1440 minutes and the fries 5, and
        // the maximum keeps 1440 because a shorter lockout does not replace a longer one.
        SelectOptionsActivity.setMaxLockout(SelectOptionsActivity.calcLockOutPeriod(meal));
        SelectOptionsActivity.setMaxLockout(SelectOptionsActivity.calcLockOutPeriod(fries));
        assertEquals(1440.0, MapsActivity.maxLockoutPeriod.getTotalMinutes(), 0);

        OrderTypeActivity.selectedOrderType = pickupOpenNow();
        OrderTypeActivity.currLocation.put("prepTime", "10");
        // The time screen is opened with no intent extras; only the lockout and the order type
        // matter here.
        Robolectric.buildActivity(OrderTimeActivity.class).setup();
        // A 1440-minute lockout removes ASAP, so a later slot is preselected.
        assertNotEquals("ASAP", OrderTimeActivity.orderTimeText);
        Date first = OrderTypeActivity.futureCalendar.get(0).getAvailableTimes().get(0).getDateObj();
        // The first slot offered must come no sooner than the lockout plus the location's prep
        // time: (1440 + 10) minutes is 87,000,000 ms after now. One minute is taken off so the
        // check still passes when the time moves on while the screen is built.
        assertFalse(first.getTime() < System.currentTimeMillis() + (1440 + 10) * 60 * 1000L - 60 * 1000L);
    }

    @Test
    public void optionsGoIntoTheCartAndAreEditedInPlace() throws Exception {
        TestServer.start();
        // Gives the menu screen a single location with network id 101, which is the location its
        // menu request uses.
        MapsActivity.orderDetailDict = new HashMap<>();
        HashMap<String, Object> location = new HashMap<>();
        location.put("ntwkid", "101");
        MapsActivity.orderDetailDict.put("locations", new java.util.ArrayList<>(Arrays.asList(location)));
        SelectFoodActivity menu = Robolectric.buildActivity(SelectFoodActivity.class).setup().get();
        ListView items = menu.findViewById(R.id.lV_select_food);
        // Waits until the menu rows have arrived from the server.
        TestServer.waitFor(() -> items.getCount() > 0);
        items.performItemClick(null, 0, 0);
        // The tap starts the options screen and stores the tapped item in SelectFoodActivity's
        // static field.
        Intent next = shadowOf(menu).getNextStartedActivity();
        assertEquals("Chicken Sandwich", SelectFoodActivity.selectedItem.getCleanName());

        SelectOptionsActivity options = Robolectric.buildActivity(SelectOptionsActivity.class, next).setup().get();
        row(options, "Brioche Bun").performClick();               // the required bread left empty
        options.findViewById(R.id.button_add_to_order).performClick();
        assertEquals("Selection Required", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle());
        // A refused add leaves the cart empty.
        assertEquals(0, MapsActivity.finalOrderArray.size());

        row(options, "Wheat Bun").performClick();
        // Ranch is tapped twice to raise its quantity to 2.
        button(row(options, "Ranch"), "+").performClick();
        button(row(options, "Ranch"), "+").performClick();
        button(row(options, "Fries"), "Large").performClick();
        // Raising the item quantity to 2 doubles the shown price; $23.96 is two items at $11.98.
        options.findViewById(R.id.button_qty_add).performClick();
        assertEquals("$23.96", ((TextView) options.findViewById(R.id.tV_option_item_price)).getText().toString());
        options.findViewById(R.id.button_add_to_order).performClick();

        // A quantity of two becomes two cart lines that share one group id.
        assertEquals(2, MapsActivity.finalOrderArray.size());
        CustomObjects.MenuItem line = MapsActivity.finalOrderArray.get(0).get(0);
        assertEquals(line.getUniqueQtyGroupID(), MapsActivity.finalOrderArray.get(1).get(0).getUniqueQtyGroupID());
        List<CustomObjects.Modifier> bread = line.getOption_sets().get(0).getModifier_group().getModifiers();
        // In the bread set the second modifier is selected and the first is not.
        assertTrue(bread.get(1).getSelected() && !bread.get(0).getSelected());
        // Option set 1 is the sauce set; its first modifier, Ranch, holds the two taps.
        assertEquals(2, (int) line.getOption_sets().get(1).getModifier_group().getModifiers().get(0).getQuantity());
        // Option set 2 holds Fries, where the Large tap sets a quantity of 1.
        assertEquals(1, (int) line.getOption_sets().get(2).getModifier_group().getModifiers().get(0).getQuantity());

        SelectOptionsActivity.presetPosition = 1;                  // checkout opens line 1 to edit it
        // The line to edit is given to the options screen through the same static field the menu
        // uses.
        SelectFoodActivity.selectedItem = MapsActivity.finalOrderArray.get(1).get(0);
        SelectOptionsActivity edit = Robolectric.buildActivity(SelectOptionsActivity.class).setup().get();
        button(row(edit, "BBQ Sauce"), "+").performClick();
        edit.findViewById(R.id.button_add_to_order).performClick();
        // Saving an edit replaces the line at presetPosition instead of adding one, so the cart
        // still has two lines.
        assertEquals(2, MapsActivity.finalOrderArray.size());
        CustomObjects.MenuItem edited = MapsActivity.finalOrderArray.get(1).get(0);
        // BBQ Sauce, the second modifier of the sauce set, is now 1 on the edited line only.
        assertEquals(1, (int) edited.getOption_sets().get(1).getModifier_group().getModifiers().get(1).getQuantity());
        assertEquals(0, (int) line.getOption_sets().get(1).getModifier_group().getModifiers().get(1).getQuantity());
    }

    // A pickup type open from an hour ago for three hours, today and the next two days.
    private static CustomObjects.CustomOrderType pickupOpenNow() {
        CustomObjects.CustomOrderType pickup = new CustomObjects.CustomOrderType();
        pickup.allowsFuture = true;
        pickup.orderType = "pickup";
        long now = System.currentTimeMillis();
        for (int day = 0; day < 3; day++) {
            // Each period runs from one hour before now to two hours after, moved on by whole
            // days. Day 2, for example, runs from now + 47 h to now + 50 h.
            pickup.getHourSet().getTimePeriods().add(Arrays.asList(new Date(now - HOUR + day * 24 * HOUR), new Date(now + 2 * HOUR + day * 24 * HOUR)));
        }
        return pickup;
    }

    // The option row whose name reads text (names may be shown upper-case).
    private static View row(Activity activity, String text) {
        // The row is the parent of the first TextView whose text matches, searched from the option
        // sets container.
        return (View) find(activity.findViewById(R.id.ll_option_sets), TextView.class, text).getParent();
    }

    private static View button(View row, String text) {
        return find(row, Button.class, text);
    }

    /**
     * Searches depth-first in child order and returns the first view of the given type whose text
     * starts with the given text, ignoring case. "Ranch" therefore matches a label such as "RANCH
     * $0.50". Returns null when no view matches, and row and button would then fail.
     */
    private static View find(View view, Class<? extends TextView> type, String text) {
        if (type.isInstance(view) && ((TextView) view).getText().toString().toLowerCase().startsWith(text.toLowerCase())) {
            return view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = find(((ViewGroup) view).getChildAt(i), type, text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
