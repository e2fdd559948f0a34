/*
 * Robolectric tests of Downtown's menu screen, reached through the shared helpers: tap the
 * location, choose pickup, then continue from the time screen with ASAP. The menu loads
 * categories, items, upsells and an urgent message from the test server, and each test starts once
 * items and upsells are in. The tests cover category switching, sold-out items, size buttons, a
 * refused menu request, the basket's one-time upsell and the dollar lockout. The cart builds up
 * through the options screen, and the menu is paused and resumed so it reads the changes.
 */
package gng.gonogomo.gonogo.mobileordering.com.yaschicken;

import static gng.gonogomo.gonogo.mobileordering.com.yaschicken.OrderTypeActivityTest.choose;
import static gng.gonogomo.gonogo.mobileordering.com.yaschicken.OrderTypeActivityTest.next;
import static gng.gonogomo.gonogo.mobileordering.com.yaschicken.OrderTypeActivityTest.orderTypes;
import static gng.gonogomo.gonogo.mobileordering.com.yaschicken.OrderTypeActivityTest.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.HorizontalScrollView;
import android.widget.ListView;
import android.widget.TextView;

import com.shasin.notificationbanner.Banner;

import java.time.Duration;
import java.util.ArrayList;
import java.util.HashMap;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

/** The menu of Downtown, reached by pickup and ASAP on the order time screen. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class SelectFoodActivityTest {

    /**
     * Kept so tests can pause, resume or recreate the menu screen they opened.
     */
    private ActivityController<SelectFoodActivity> controller;
    private SelectFoodActivity menu;
    private ListView items;

    @Before
    public void openMenu() throws Exception {
        TestServer.start();
        Helpers.resetGlobalVariables();
        Helpers.setLoggedOut();
        // The selected category index is static, so it is set back to the first category.
        SelectFoodActivity.catIdx = 0;
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        OrderTypeActivity types = orderTypes(0);
        choose(types, "pickup");
        OrderTimeActivity time = Robolectric.buildActivity(OrderTimeActivity.class, next(types)).setup().get();
        time.findViewById(R.id.btn_time_continue).performClick();
        controller = Robolectric.buildActivity(SelectFoodActivity.class, next(time)).setup();
        menu = controller.get();
        items = menu.findViewById(R.id.lV_select_food);
        // Waits until both the menu items and the upsell list have arrived.
        TestServer.waitFor(() -> items.getCount() > 0 && MapsActivity.upsellArray.size() > 0);
    }

    @Test
    public void categoriesItemsSoldOutAndTheUrgentMessage() throws Exception {
        assertTrue(((TextView) Banner.getInstance().getBannerView().findViewById(R.id.tv_warning_message)).getText().toString().startsWith("Patio seating is open!"));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));   // stays until dismissed
        assertNotNull(Banner.getInstance().getBannerView().getParent());
        // The category bar holds three buttons.
        assertEquals(3, ((ViewGroup) category(0).getParent()).getChildCount());
        assertTrue(((Button) category(1)).getText().toString().startsWith("Sides"));
        // The first item of the first category costs $7.99.
        assertEquals("$7.99", text(items, 0, R.id.textView_food_price));

        category(1).performClick();
        // Item names in the rows are shown in upper case.
        assertEquals("FRIES", text(items, 0, R.id.textView_food_name));
        // Row 1 of Sides is sold out.
        assertEquals(View.VISIBLE, items.getAdapter().getView(1, null, items).findViewById(R.id.soldOut_button).getVisibility());
        items.performItemClick(null, 1, 1);
        assertEquals("Out of Stock!", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString());
        // The sold-out tap starts no screen.
        assertNull(shadowOf(menu).getNextStartedActivity());
        items.performItemClick(null, 0, 0);
        assertEquals(SelectOptionsActivity.class.getName(), next(menu).getComponent().getClassName());
        assertEquals("Fries", SelectFoodActivity.selectedItem.getCleanName());
    }

    // The third modifier price level orders the third.
    @Test
    public void sizeButtonsOrderTheTappedSize() throws Exception {
        // Row 1 of the first category is Chicken Tenders, and its third price level button is 8
        // Piece.
        Button eightPiece = items.getAdapter().getView(1, null, items).findViewById(R.id.button_price_level3);
        assertEquals("8 Piece\n$12.99", eightPiece.getText().toString());
        eightPiece.performClick();
        assertEquals(SelectOptionsActivity.class.getName(), next(menu).getComponent().getClassName());
        assertEquals("Chicken Tenders - 8 Piece", SelectFoodActivity.selectedItem.getCleanName());
        // The price per unit is held in cents: $12.99 is 1299.
        assertEquals(1299.0, SelectFoodActivity.selectedItem.getPrice_per_unit(), 0);

        category(2).performClick();
        Button jumbo = items.getAdapter().getView(0, null, items).findViewById(R.id.button_price_level3);
        assertEquals("Jumbo\n$4.49", jumbo.getText().toString());
        jumbo.performClick();
        next(menu);
        // Only the tapped level, index 2, is marked selected on the chosen item.
        assertTrue(SelectFoodActivity.selectedItem.getPrice_levels().get(2).selected);
        assertFalse(SelectFoodActivity.selectedItem.getPrice_levels().get(1).selected);
    }

    // A colour setting the server sends blank, then a menu it refuses.
    @Test
    public void blankColourSettingAndRefusedMenu() throws Exception {
        MapsActivity.ntwkConstants.put("accentColorSecondary_app", new String(""));   // a parsed reply's string, not the literal
        ((HashMap<String, Object>) ((ArrayList<?>) MapsActivity.orderDetailDict.get("locations")).get(SelectFoodActivity.locationIdx)).put("ntwkid", "999");
        // Recreating the activity reruns its setup, so the menu is requested again with the new
        // id.
        SelectFoodActivity refused = controller.recreate().get();
        TestServer.waitFor(() -> refused.findViewById(R.id.textView_no_data).getVisibility() == View.VISIBLE);
        assertEquals(View.VISIBLE, refused.findViewById(R.id.textView_no_data).getVisibility());
        assertEquals(View.GONE, ShadowDialog.getLatestDialog().getWindow().getDecorView().getVisibility());   // the loader is gone
    }

    @Test
    public void basketOffersTheUpsellOnce() throws Exception {
        shadowOf(menu).clickMenuItem(R.id.foodbasket);   // empty cart
        assertEquals("Your bag is empty!", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        assertNull(shadowOf(menu).getNextStartedActivity());

        // Adds one sandwich so the basket opens with something in it.
        addSandwiches(1);
        shadowOf(menu).clickMenuItem(R.id.foodbasket);
        // The first basket tap with items shows the upsell view instead of going to checkout.
        assertEquals(View.VISIBLE, menu.findViewById(R.id.upsell_view).getVisibility());
        assertEquals("Add a side of fries?", ((TextView) menu.findViewById(R.id.upsell_label)).getText().toString());
        menu.findViewById(R.id.upsell_pos_btn).performClick();
        // Accepting marks the upsell as both presented and accepted, then opens the offered item.
        assertTrue(MapsActivity.upsellArray.stream().anyMatch(u -> u.getPresented() && u.getAccepted()));
        assertEquals(SelectOptionsActivity.class.getName(), next(menu).getComponent().getClassName());
        assertEquals("Fries", SelectFoodActivity.selectedItem.getCleanName());

        shadowOf(menu).clickMenuItem(R.id.foodbasket);
        // A presented upsell is not offered again, so the next basket tap goes straight to
        // checkout.
        assertEquals(Checkout_Activity.class.getName(), next(menu).getComponent().getClassName());
    }

    @Test
    public void cartOverTheDollarLockoutGoesBackToTheTimeScreen() throws Exception {
        Banner.getInstance().getBannerView().findViewById(R.id.rlCancel).performClick();   // the urgent message closed
        addSandwiches(13);   // $103.87, over Downtown's $100
        // Going over the dollar lockout shows a banner about the order time.
        assertTrue(((TextView) Banner.getInstance().getBannerView()).getText().toString().startsWith("Order Time Conflict!"));
        // The lockout sets the time screen's buffer to 15.
        assertEquals(15, (int) OrderTimeActivity.dlrLO_currBuffer);
        shadowOf(menu).clickMenuItem(R.id.foodbasket);
        // Declining the upsell here sends the customer back to the time screen to choose a later
        // time.
        menu.findViewById(R.id.upsell_neg_btn).performClick();
        assertEquals(OrderTimeActivity.class.getName(), next(menu).getComponent().getClassName());
    }

    // The sandwich row, its options screen with the quantity raised, Add to Order, back to the menu.
    private void addSandwiches(int quantity) throws Exception {
        // Row 0 of the first category is the sandwich.
        items.performItemClick(null, 0, 0);
        SelectOptionsActivity options = Robolectric.buildActivity(SelectOptionsActivity.class, next(menu)).setup().get();
        // The quantity starts at one, so quantity - 1 taps reach the requested count.
        for (int i = 1; i < quantity; i++) {
            options.findViewById(R.id.button_qty_add).performClick();
        }
        options.findViewById(R.id.button_add_to_order).performClick();
        // Each unit of quantity becomes its own cart line.
        assertEquals(quantity, MapsActivity.finalOrderArray.size());
        // Pausing and resuming makes the menu reread the cart and reload, and the wait covers that
        // reload.
        controller.pause().resume();
        TestServer.waitFor(() -> items.getCount() > 0);
    }

    private View category(int index) {
        // The category buttons are children of the single layout inside the horizontal scroll
        // view, in display order.
        return ((ViewGroup) ((HorizontalScrollView) menu.findViewById(R.id.scrollView_food_type)).getChildAt(0)).getChildAt(index);
    }
}
