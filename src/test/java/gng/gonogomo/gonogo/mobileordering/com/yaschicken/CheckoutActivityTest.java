/*
 * Drives the ordering flow under Robolectric against TestServer. Each test starts the server, logs
 * out and resets global state, then checkout(n) walks the home, order type, order time, menu and
 * options screens to put n default Chicken Sandwiches in the cart and open Checkout_Activity.
 * Server answers arrive asynchronously, so checks poll TestServer.waitFor until a label, list or
 * dialog reaches the expected state; awaitPay does this for the pay button, whose text carries the
 * total. The helpers find views by id, type or leading text by walking the view tree, and the map
 * test hands Checkout a proxy delegate that records added markers.
 */
package gng.gonogomo.gonogo.mobileordering.com.yaschicken;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.location.Location;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.internal.IGoogleMapDelegate;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.MarkerOptions;

import java.lang.reflect.Proxy;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

/** Checkout at Downtown, pickup, ASAP, with Chicken Sandwiches ($7.99, tax 7.5%, default tip 15%). */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h2400dp")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class CheckoutActivityTest {

    @Before
    public void fresh() throws Exception {
        TestServer.start();
        Helpers.setLoggedOut();
        Helpers.resetGlobalVariables();
        // Clears dialogs recorded by earlier tests, so alert lookups see only this test's dialogs.
        ShadowAlertDialog.reset();
    }

    @Test
    public void serverTotalsShownAndLinesEditedAndRemoved() throws Exception {
        ActivityController<Checkout_Activity> controller = checkout(2);
        Checkout_Activity checkout = controller.get();
        // Two sandwiches: 2 × 7.99 = 15.98; tax 7.5% gives 1.1985, shown as 1.20; the 15% tip
        // gives 2.397, shown as 2.40. 15.98 + 1.20 + 2.40 = 19.58.
        assertEquals("$15.98", text(checkout, R.id.co_totals_subtotal_value_lbl));
        assertEquals("$1.20", text(checkout, R.id.co_totals_tax_value_lbl));
        assertEquals("$2.40", text(checkout, R.id.co_totals_tip_value_lbl));
        assertEquals("Pay Total: $19.58", payText(checkout));

        // Two sandwiches make two cart lines; the second line's edit icon opens options preset to
        // position 1.
        views(checkout, R.id.co_item_edit_icon_btn).get(1).performClick();
        SelectOptionsActivity options = open(SelectOptionsActivity.class);
        assertEquals(1, SelectOptionsActivity.presetPosition);
        first((View) first(options.findViewById(R.id.ll_option_sets), TextView.class, "Ranch").getParent(), android.widget.Button.class, "+").performClick();
        options.findViewById(R.id.button_add_to_order).performClick();
        // Pausing and resuming Checkout mimics coming back from the options screen, so the edited
        // line is shown.
        controller.pause().resume();
        // Ranch adds 0.50: subtotal 16.48, tax 1.236 rounds to 1.24, tip 2.472 rounds to 2.47,
        // total 20.19.
        awaitPay(checkout, "Pay Total: $20.19");
        assertEquals("$16.48", text(checkout, R.id.co_totals_subtotal_value_lbl));
        assertTrue(((TextView) views(checkout, R.id.co_mod_name_lbl).get(1)).getText().toString().contains("Ranch"));

        views(checkout, R.id.co_item_delete_icon_btn).get(0).performClick();
        // Removing the plain first line leaves 8.49: tax 0.637 rounds to 0.64, tip 1.274 rounds to
        // 1.27, total 10.40.
        awaitPay(checkout, "Pay Total: $10.40");
        assertEquals(1, MapsActivity.finalOrderArray.size());
        assertEquals(1, views(checkout, R.id.co_item_name_lbl).size());
        assertEquals("$8.49", text(checkout, R.id.co_totals_subtotal_value_lbl));
    }

    @Test
    public void tenderAndTipChangeWhatIsCharged() throws Exception {
        Checkout_Activity checkout = checkout(2).get();
        checkout.findViewById(R.id.payment_type_2_btn).performClick();
        // Tender 2 is cash, which hides the tip: 15.98 + 1.20 = 17.18.
        awaitPay(checkout, "Submit Order For: $17.18");
        assertEquals(View.GONE, checkout.findViewById(R.id.tip_view).getVisibility());

        checkout.findViewById(R.id.payment_type_1_btn).performClick();
        awaitPay(checkout, "Pay Total: $19.58");
        checkout.findViewById(R.id.tip_option_2_btn).performClick();
        // Tip option 2 is 20%: 15.98 × 0.20 = 3.196, shown as 3.20, for a total of 20.38.
        awaitPay(checkout, "Pay Total: $20.38");
        assertEquals("$3.20", text(checkout, R.id.co_totals_tip_value_lbl));

        // Run under a German default locale to check that a comma-decimal locale does not change
        // the dollar amounts shown.
        Locale.setDefault(Locale.GERMANY);   // a phone set to German
        checkout.findViewById(R.id.tip_option_3_btn).performClick();
        Dialog tip = ShadowDialog.getLatestDialog();
        assertEquals("", first(tip.getWindow().getDecorView(), EditText.class, null).getText().toString());   // 20% is no $20.00
        // Digits are read as cents, so "500" is a $5.00 tip: 15.98 + 1.20 + 5.00 = 22.18.
        first(tip.getWindow().getDecorView(), EditText.class, null).setText("500");
        ((androidx.appcompat.app.AlertDialog) tip).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        awaitPay(checkout, "Pay Total: $22.18");
        assertEquals("$5.00", text(checkout, R.id.co_totals_tip_value_lbl));
    }

    @Test
    public void promoCodeDiscountsOrSaysWhyNot() throws Exception {
        Checkout_Activity checkout = checkout(2).get();
        applyPromo(checkout, "SAVE5");
        // Tax and tip are taken on the discounted subtotal: 15.98 − 5 = 10.98, tax 0.8235 rounds
        // to 0.82, tip 1.647 rounds to 1.65, total 13.45.
        awaitPay(checkout, "Pay Total: $13.45");
        assertEquals("$5 Off Promo", text(checkout, R.id.co_totals_discount_title_lbl));
        assertEquals("$5.00", text(checkout, R.id.co_totals_discount_value_lbl));
        assertEquals("Discount Applied!", ((TextView) com.shasin.notificationbanner.Banner.getInstance().getBannerView().findViewById(R.id.tv_success_title)).getText().toString());

        checkout.findViewById(R.id.co_rewards_promo_btn).performClick();          // now "Remove"
        awaitPay(checkout, "Pay Total: $19.58");
        applyPromo(checkout, "NOPE");
        // A rejected code leaves the total alone and explains why in an alert.
        assertEquals("The promo code could not be applied to your order.", shadowOf(alert("Promo code not valid!")).getMessage());
    }

    @Test
    public void loggedInUserGetsContactDetailsAndOffers() throws Exception {
        // With a logged-in user, Checkout fills the contact fields and lists that user's offers
        // from the server.
        TestServer.logIn("alex@example.com", "Passw0rd!");
        Checkout_Activity checkout = checkout(2).get();
        TestServer.waitFor(() -> text(checkout, R.id.co_rewards1_name_lbl).equals("10% Off Your Order")
                && text(checkout, R.id.co_customer_email_tF).length() > 0 && text(checkout, R.id.co_customer_name_tF).length() > 0);
        assertEquals("alex@example.com", text(checkout, R.id.co_customer_email_tF));
        assertEquals("Alex Rivera", text(checkout, R.id.co_customer_name_tF));
        assertEquals("555-123-4567", text(checkout, R.id.co_customer_phone_tF));

        checkout.findViewById(R.id.ll_co_rewards_btn_1).performClick();
        // 10% of 15.98 is 1.598, so the discount is 1.60. That leaves 14.38, tax 1.0785 rounds to
        // 1.08 and tip 2.157 rounds to 2.16, for a total of 17.62.
        awaitPay(checkout, "Pay Total: $17.62");
        assertEquals("$1.60", text(checkout, R.id.co_totals_discount_value_lbl));

        assertEquals("$5 Off Delivery", text(checkout, R.id.co_rewards3_name_lbl));
        // The order is for pickup, so the delivery reward is refused with a banner and the total
        // stays unchanged.
        checkout.findViewById(R.id.ll_co_rewards_btn_3).performClick();             // pickup: not valid
        View banner = com.shasin.notificationbanner.Banner.getInstance().getBannerView();
        assertEquals("Reward Not Valid", ((TextView) banner.findViewById(R.id.tv_error_title)).getText().toString());
        assertTrue(((TextView) banner.findViewById(R.id.tv_error_message)).getText().toString().startsWith("The $5 Off Delivery reward cannot be applied because"));
        assertEquals("Pay Total: $17.62", payText(checkout));
        checkout.findViewById(R.id.ll_co_rewards_btn_1).performClick();             // tapped again, taken off
        awaitPay(checkout, "Pay Total: $19.58");
    }

    @Test
    public void cashOrderIsStoredThenHomeWithAFreshCart() throws Exception {
        TestServer.logIn("sam@example.com", "Secret123");
        Checkout_Activity checkout = checkout(1).get();
        checkout.findViewById(R.id.payment_type_2_btn).performClick();
        // One sandwich paid in cash: 7.99 + 0.60 tax = 8.59, with no tip.
        awaitPay(checkout, "Submit Order For: $8.59");
        TextView name = (TextView) checkout.findViewById(R.id.co_customer_name_tF);
        TextView phone = (TextView) checkout.findViewById(R.id.co_customer_phone_tF);
        // Submitting with an empty name must be stopped by an alert.
        name.setText("");
        checkout.findViewById(R.id.pay_total_btn).performClick();
        alert("Name Required!");

        // nanoTime makes the name unique, so the order history check can match this order only.
        name.setText("Cash Test " + System.nanoTime());
        ((TextView) checkout.findViewById(R.id.co_customer_email_tF)).setText("sam@example.com");
        phone.setText("");
        // Digits are appended one at a time, as typing would enter them. The field formats them as
        // 614-555-0100 and copies that into savedCustomerInfo.
        for (char digit : "6145550100".toCharArray()) {
            ((EditText) phone).append(String.valueOf(digit));
        }
        assertEquals("614-555-0100", Checkout_Activity.savedCustomerInfo.get("phone"));
        checkout.findViewById(R.id.pay_total_btn).performClick();
        AlertDialog done = alert("All Set!");
        // The confirmation ends with the pickup time in the store's zone, so the expected text is
        // formatted in that zone and not the test machine's.
        SimpleDateFormat storeTime = new SimpleDateFormat("E, MMM d 'at' h:mm a");    // the store's zone
        storeTime.setTimeZone(TimeZone.getTimeZone(Helpers.getStoreTimeZone("EST")));
        assertTrue(shadowOf(done).getMessage().toString().endsWith(storeTime.format(DeliveryInfoActivity.selectedDate)));
        // Reads user 1002's order history straight from the server, to show that the order was
        // stored there.
        assertTrue(orderHistoryOf("1002").contains(name.getText().toString()));
        tap(done, DialogInterface.BUTTON_POSITIVE);
        assertTrue(checkout.isFinishing());
        Intent homeIntent = shadowOf(checkout).getNextStartedActivity();
        assertEquals(MapsActivity.class.getName(), homeIntent.getComponent().getClassName());
        assertEquals(0, MapsActivity.finalOrderArray.size());
        // After the order, the cart and the selected tender are both reset.
        assertEquals(null, Checkout_Activity.selectedTender.getTenderID());
        // Building the home screen from the started intent shows that the user is still logged in
        // after ordering.
        MapsActivity home = Robolectric.buildActivity(MapsActivity.class, homeIntent).setup().get();   // still the user's
        TestServer.waitFor(() -> "Welcome, Sam".contentEquals(home.getTitle()));
        assertEquals("Welcome, Sam", home.getTitle().toString());
    }

    @Test
    public void cancelClearsTheOrderAndGoesHome() throws Exception {
        Checkout_Activity checkout = checkout(1).get();
        checkout.findViewById(R.id.action_bar_cancel_order_image).performClick();
        tap(alert("Cancel Order?"), DialogInterface.BUTTON_POSITIVE);
        assertTrue(checkout.isFinishing());
        assertEquals(MapsActivity.class.getName(), shadowOf(checkout).getNextStartedActivity().getComponent().getClassName());
        assertEquals(0, MapsActivity.finalOrderArray.size());
    }

    @Test
    public void mapShowsCurrentPositionAndGiftRemovalClearsTheGiftCard() throws Exception {
        Checkout_Activity checkout = checkout(1).get();
        // The location is set before onMapReady, so the map code can read it when it places the
        // current-position marker.
        MapsActivity.globalLocation = new Location("gps");
        MapsActivity.globalLocation.setLatitude(40.0);
        MapsActivity.globalLocation.setLongitude(-83.0);
        List<MarkerOptions> markers = new ArrayList<>();
        checkout.onMapReady(new GoogleMap(stub(IGoogleMapDelegate.class, markers)));
        // Index 1 is the second marker the proxy recorded.
        assertEquals("Current Position", markers.get(1).getTitle());
        assertEquals(40.0, markers.get(1).getPosition().latitude, 1e-9);

        // Tender 3 adds a 15% tip on a single sandwich: 7.99 + 0.60 + 1.20 = 9.79.
        checkout.findViewById(R.id.payment_type_3_btn).performClick();
        awaitPay(checkout, "Pay Total: $9.79");
        removeGiftCard(checkout);                                                 // a guest with no saved card
        HashMap<String, Object> card = new HashMap<>();                           // then with one, as PaymentInfoActivity keeps it
        card.put("cleanCardType", "Visa");
        card.put("cleanLast4", "1111");
        card.put("cleanExDate", "12/30");
        card.put("rawCode", "4111111111111111");
        // Built from the same keys PaymentInfoActivity stores, so the card looks like one saved on
        // this device.
        Helpers.paymentArray.addAll(CreateObjects.createCreditCards(new ArrayList<>(Arrays.asList(card))));
        removeGiftCard(checkout);
        // Removing the gift card clears only the gift card; the saved card stays in paymentArray.
        assertEquals(1, Helpers.paymentArray.size());

        // A second card makes a second payment row appear, so the remove button on that row can be
        // tested.
        Helpers.paymentArray.addAll(CreateObjects.createCreditCards(new ArrayList<>(Arrays.asList(card))));   // two cards, one removed
        checkout.findViewById(R.id.payment_type_1_btn).performClick();
        TestServer.waitFor(() -> checkout.findViewById(R.id.ll_co_payment_btn_2).getVisibility() == View.VISIBLE);
        assertEquals(View.VISIBLE, checkout.findViewById(R.id.co_payment1_remove_btn).getVisibility());
        checkout.findViewById(R.id.co_payment2_remove_btn).performClick();
        tap(ShadowAlertDialog.getLatestAlertDialog(), DialogInterface.BUTTON_POSITIVE);
        TestServer.waitFor(() -> checkout.findViewById(R.id.ll_co_payment_btn_2).getVisibility() == View.GONE);
        assertEquals(1, Helpers.paymentArray.size());
        assertEquals(View.GONE, checkout.findViewById(R.id.ll_co_payment_btn_2).getVisibility());
    }

    // Enters a gift card through the Payment header's button, then removes it with its X.
    private static void removeGiftCard(Checkout_Activity checkout) throws Exception {
        // Several headers share this id, so every visible one is clicked; the gift-card entry
        // dialog is then the latest dialog.
        for (View action : views(checkout, R.id.co_header_action_btn)) {
            if (action.getVisibility() == View.VISIBLE) action.performClick();
        }
        Dialog entry = ShadowDialog.getLatestDialog();
        first(entry.getWindow().getDecorView(), EditText.class, null).setText("6000123456");
        ((androidx.appcompat.app.AlertDialog) entry).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        TestServer.waitFor(() -> text(checkout, R.id.co_payment1_number_lbl).equals("6000123456"));
        checkout.findViewById(R.id.co_payment1_remove_btn).performClick();
        tap(ShadowAlertDialog.getLatestAlertDialog(), DialogInterface.BUTTON_POSITIVE);
        TestServer.waitFor(() -> text(checkout, R.id.co_payment1_number_lbl).equals("Add Card"));
        // Removal empties the gift card's raw code rather than discarding the object.
        assertEquals("", Checkout_Activity.giftCard.getRawCode());
        assertEquals("Add Card", text(checkout, R.id.co_payment1_number_lbl));
    }

    // Downtown, pickup, ASAP, then Chicken Sandwiches (defaults) added through the options screen.
    private static ActivityController<Checkout_Activity> checkout(int sandwiches) throws Exception {
        MapsActivity home = Robolectric.buildActivity(MapsActivity.class).setup().get();
        ListView locations = home.findViewById(R.id.lV_locations);
        // Waits for the server's location list before picking the first location.
        TestServer.waitFor(() -> locations.getCount() > 0);
        locations.performItemClick(null, 0, 0);
        ((ListView) open(OrderTypeActivity.class).findViewById(R.id.lV_order_type)).performItemClick(null, 0, 0);
        open(OrderTimeActivity.class).findViewById(R.id.btn_time_continue).performClick();
        ListView menu = open(SelectFoodActivity.class).findViewById(R.id.lV_select_food);
        // Waits for the menu and the tenders, so Checkout has tender buttons to offer.
        TestServer.waitFor(() -> menu.getCount() > 1 && MapsActivity.tenders.size() > 0);
        menu.performItemClick(null, 0, 0);
        SelectOptionsActivity options = open(SelectOptionsActivity.class);
        // Quantity starts at 1, so n − 1 taps give n sandwiches.
        for (int i = 1; i < sandwiches; i++) {
            options.findViewById(R.id.button_qty_add).performClick();
        }
        options.findViewById(R.id.button_add_to_order).performClick();
        ActivityController<Checkout_Activity> controller = Robolectric.buildActivity(Checkout_Activity.class).setup();
        // Either label means Checkout has received its totals from the server.
        TestServer.waitFor(() -> payText(controller.get()).matches("(Pay Total|Submit Order For): .*"));
        return controller;
    }

    // Builds the screen the app started last (skipping other intents, e.g. the permission request).
    private static <T extends Activity> T open(Class<T> screen) throws Exception {
        // A one-slot array lets the lambda store its result.
        Intent[] found = {null};
        TestServer.waitFor(() -> {
            // Drains the started intents until one targets the screen; intents for other screens
            // are consumed and dropped.
            for (Intent i; found[0] == null && (i = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null; ) {
                if (i.getComponent() != null && i.getComponent().getClassName().equals(screen.getName())) found[0] = i;
            }
            return found[0] != null;
        });
        // setup() runs create, start and resume, so the screen's views and listeners are ready.
        return Robolectric.buildActivity(screen, found[0]).setup().get();
    }

    // The alert with this title, once it has been shown (the loaders are AlertDialogs too).
    private static AlertDialog alert(String title) throws Exception {
        AlertDialog[] found = {null};
        TestServer.waitFor(() -> {
            // Scans every shown dialog and keeps the last AlertDialog whose title matches, so a
            // repeated alert returns its newest copy.
            for (Dialog d : ShadowDialog.getShownDialogs()) {
                if (d instanceof AlertDialog && title.equals(String.valueOf(shadowOf((AlertDialog) d).getTitle()))) found[0] = (AlertDialog) d;
            }
            return found[0] != null;
        });
        assertTrue("no alert " + title, found[0] != null);
        return found[0];
    }

    private static void tap(AlertDialog alert, int button) {
        alert.getButton(button).performClick();
        // Runs work the click posted to the main looper, such as dismissing the dialog, finishing
        // or starting screens, before the test checks the result.
        shadowOf(android.os.Looper.getMainLooper()).idle();
    }

    private static void applyPromo(Checkout_Activity checkout, String code) {
        ((EditText) checkout.findViewById(R.id.co_rewards_promo_tF)).setText(code);
        checkout.findViewById(R.id.co_rewards_promo_btn).performClick();
    }

    // The rows of the user's orders as pullOrderHistory answers them.
    private static String orderHistoryOf(String userid) throws Exception {
        String[] body = {null};
        HashMap<String, String> params = new HashMap<>();
        params.put("userid", userid);
        // Goes through WebServiceCalls, so any api.base redirect applies here too.
        WebServiceCalls.callToAPI("https://www.ordering-api.example/index.php/api/pullOrderHistory", params, result -> body[0] = result);
        TestServer.waitFor(() -> body[0] != null);
        return body[0];
    }

    private static void awaitPay(Checkout_Activity checkout, String expected) throws Exception {
        TestServer.waitFor(() -> payText(checkout).equals(expected));
        assertEquals(expected, payText(checkout));
    }

    private static String payText(Checkout_Activity checkout) {
        return text(checkout, R.id.pay_total_btn);
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private static List<View> views(Activity activity, int id) {
        List<View> found = new ArrayList<>();
        collect(activity.getWindow().getDecorView(), id, found);
        return found;
    }

    private static void collect(View view, int id, List<View> found) {
        if (view.getId() == id) found.add(view);
        // Depth-first walk in tree order, so index 0 is the first matching view in the layout.
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) collect(((ViewGroup) view).getChildAt(i), id, found);
    }

    // The first view of the type under view whose text starts with text, ignoring case (null: any text).
    private static <T extends View> T first(View view, Class<T> type, String text) {
        // When text is given, type must be a TextView or a subclass, because the view is cast to
        // read its text.
        if (type.isInstance(view) && (text == null || ((TextView) view).getText().toString().toLowerCase().startsWith(text.toLowerCase()))) return type.cast(view);
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            T found = first(((ViewGroup) view).getChildAt(i), type, text);
            if (found != null) return found;
        }
        return null;
    }

    // The Maps SDK does not run under Robolectric: a stand-in delegate that records the markers added.
    @SuppressWarnings("unchecked")
    private static <T> T stub(Class<T> type, List<MarkerOptions> markers) {
        if (type == IGoogleMapDelegate.class) {
            // For the delegate type, a second proxy sharing the same marker list is first passed
            // to BitmapDescriptorFactory.
            BitmapDescriptorFactory.zza(stub(com.google.android.gms.internal.maps.zze.class, markers));
        }
        // Answers every call: it records addMarker's MarkerOptions and returns a nested proxy for
        // interface return types. Otherwise it returns false for boolean, 0 for other primitives
        // and null for everything else.
        return (T) Proxy.newProxyInstance(type.getClassLoader(), new Class<?>[]{type}, (proxy, method, args) -> {
            if (method.getName().equals("addMarker")) markers.add((MarkerOptions) args[0]);
            Class<?> r = method.getReturnType();
            // Nested proxies let a call on an object that a method returned also succeed, and they
            // share the same marker list.
            return r.isInterface() ? stub(r, markers) : r == boolean.class ? false : r.isPrimitive() && r != void.class ? 0 : null;
        });
    }
}
