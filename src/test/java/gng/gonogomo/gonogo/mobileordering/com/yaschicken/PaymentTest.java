/*
 * Robolectric tests of each way to pay, run against the test server. A shared route builds a cart
 * of two fries at one location and opens checkout. From there a test adds a card as a guest, saves
 * a card while logged in, vaults a card through Square's card entry screen, or pays with a gift
 * card. Checkout is paused and resumed so it reads the card just added. pay fills the contact
 * details, taps pay, accepts the confirmation when one appears, and returns the title of the alert
 * that ends the attempt. Dialog lookups leave out progress spinners.
 */
package gng.gonogomo.gonogo.mobileordering.com.yaschicken;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import sqip.CardEntryActivity;

/** Each way to pay through checkout's pay button, with the card added on the way. */
@RunWith(RobolectricTestRunner.class)
public class PaymentTest {

    @Before
    public void fresh() throws Exception {
        TestServer.start();
        Helpers.resetGlobalVariables();
    }

    @After
    public void signOut() {
        // Logging in during a test sets static login state and a JWT, so both are reset after
        // every test.
        Helpers.setLoggedOut();
        Helpers.jwt = new CustomObjects.JWT();
    }

    @Test
    public void guestCardPaysAtCloverLocation() throws Exception {
        ActivityController<Checkout_Activity> checkout = checkoutAt("Downtown");
        // An empty number taps Add Card with the fields blank.
        PaymentInfoActivity info = addCard(checkout.get(), "");
        assertEquals("Incomplete Card!", alertTitle());
        // The refused card is not added to the payment list.
        assertEquals(0, Helpers.paymentArray.size());

        fill(info, "4111 1111 1111 1111");
        // A full card closes the entry screen and is kept with its spaces removed.
        assertTrue(info.isFinishing());
        assertEquals("4111111111111111", Helpers.paymentArray.get(0).getRawCode());
        // Pausing and resuming checkout makes it reread the payment list and select the new card.
        checkout.pause().resume();
        assertEquals("All Set!", pay(checkout.get()));
    }

    @Test
    public void savedCardIsKeptPaysAndIsDeleted() throws Exception {
        TestServer.logIn("alex@example.com", "Passw0rd!");
        ActivityController<Checkout_Activity> checkout = checkoutAt("Downtown");
        PaymentInfoActivity info = addCard(checkout.get(), "4012 8888 8888 1881");
        // While logged in the card is saved through the server, so the screen finishes only after
        // the reply.
        TestServer.waitFor(info::isFinishing);
        checkout.pause().resume();
        TestServer.waitFor(() -> Checkout_Activity.selectedCard.getCleanLast4().equals("1881"));
        String methodID = Checkout_Activity.selectedCard.getMethodID();
        // The saved card leaves an entry in settings under "code" plus the method id.
        assertFalse(Helpers.settings.getString("code" + methodID, "").isEmpty());
        assertEquals("All Set!", pay(checkout.get()));

        PaymentsActivity payments = Robolectric.buildActivity(PaymentsActivity.class).setup().get();  // the app reopened
        ListView list = payments.findViewById(R.id.lV_payments);
        TestServer.waitFor(() -> list.getAdapter() != null);
        // The row is found by its last four digits because the list may also hold other saved
        // cards.
        int row = indexOf("1881");
        assertEquals("************1881", ((TextView) list.getAdapter().getView(row, null, list).findViewById(R.id.textView_card_last4)).getText().toString());
        // Taps the row's remove button and then confirms the dialog it opens.
        list.getAdapter().getView(row, null, list).findViewById(R.id.imageButton_remove_payment).performClick();
        ((androidx.appcompat.app.AlertDialog) latestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Waits until the deleted card has left the payment list.
        TestServer.waitFor(() -> indexOf("1881") < 0);
        // After the delete, no entry remains in settings under "key" plus the method id.
        assertEquals("", Helpers.settings.getString("key" + methodID, ""));
    }

    @Test
    public void squareCardIsVaultedAndPays() throws Exception {
        TestServer.logIn("alex@example.com", "Passw0rd!");
        ActivityController<Checkout_Activity> checkout = checkoutAt("Northside");
        // At Northside, opening payment starts Square's card entry screen instead of the app's own
        // form.
        checkout.get().openPaymentActivity();
        CardEntryActivity entry = Robolectric.buildActivity(CardEntryActivity.class, next(checkout.get())).setup().get();
        // The entry form is the first child of the content view; its first four children are the
        // number, expiry, code and postal code fields.
        ViewGroup form = (ViewGroup) ((ViewGroup) entry.findViewById(android.R.id.content)).getChildAt(0);
        String[] card = {"5105105105105100", "11/31", "123", "43214"};
        for (int i = 0; i < card.length; i++) {
            ((EditText) form.getChildAt(i)).setText(card[i]);
        }
        // Child 5 of the form is tapped to submit the card.
        form.getChildAt(5).performClick();
        TestServer.waitFor(entry::isFinishing);
        checkout.pause().resume();
        // The card must be vaulted through Square before checkout selects it.
        TestServer.waitFor(() -> Checkout_Activity.selectedCard.getSquareVaulted());
        assertEquals("5100", Checkout_Activity.selectedCard.getCleanLast4());
        assertEquals("All Set!", pay(checkout.get()));
    }

    @Test
    public void giftCardNeedsEnoughBalance() throws Exception {
        ActivityController<Checkout_Activity> checkout = checkoutAt("Downtown");
        // Picks the gift tender; when more than one tender is a gift tender, the last one wins.
        for (int i = 0; i < MapsActivity.tenders.size(); i++) {
            if (MapsActivity.tenders.get(i).getType().equals("gift")) {
                Checkout_Activity.selectedTender = MapsActivity.tenders.get(i);
            }
        }
        // Totals are recomputed for the new tender before paying.
        checkout.get().setTotals();
        enterGiftCard(checkout.get(), "6000999999");
        // The first gift card's $2.00 balance does not cover two fries, so the alert reports it.
        assertEquals("Balance: $2.00", pay(checkout.get()));
        enterGiftCard(checkout.get(), "6000123456");
        assertEquals("All Set!", pay(checkout.get()));
    }

    // From the home screen: the location, pickup, the first time, two fries, the basket.
    private ActivityController<Checkout_Activity> checkoutAt(String shortName) throws Exception {
        MapsActivity home = Robolectric.buildActivity(MapsActivity.class).setup().get();
        ListView locations = home.findViewById(R.id.lV_locations);
        // Waits for the location list adapter to fill from the server.
        TestServer.waitFor(() -> locations.getAdapter() != null && locations.getAdapter().getCount() > 0);
        for (int i = 0; i < locations.getAdapter().getCount(); i++) {
            TextView row = locations.getAdapter().getView(i, null, locations).findViewById(android.R.id.text1);
            if (row.getText().toString().contains(shortName)) {
                // Every row whose text contains the short name is tapped; the loop does not stop
                // at the first.
                shadowOf(locations).performItemClick(i);
            }
        }
        OrderTypeActivity types = Robolectric.buildActivity(OrderTypeActivity.class, next(home)).setup().get();
        ListView typeList = types.findViewById(R.id.lV_order_type);
        TestServer.waitFor(() -> typeList.getAdapter() != null && typeList.getCount() > 0);
        // Row 0 of the order type list is used as pickup.
        shadowOf(typeList).performItemClick(0);
        OrderTimeActivity time = Robolectric.buildActivity(OrderTimeActivity.class, next(types)).setup().get();
        // Continues with the time the screen preselects.
        time.findViewById(R.id.btn_time_continue).performClick();
        SelectFoodActivity menu = Robolectric.buildActivity(SelectFoodActivity.class, next(time)).setup().get();
        ListView items = menu.findViewById(R.id.lV_select_food);
        TestServer.waitFor(() -> items.getCount() > 1);
        menu.findViewById(1).performClick();                      // the Sides category
        items.performItemClick(null, 0, 0);
        assertEquals("Fries", SelectFoodActivity.selectedItem.getCleanName());
        SelectOptionsActivity options = Robolectric.buildActivity(SelectOptionsActivity.class, next(menu)).setup().get();
        // One tap raises the quantity from one to two fries.
        options.findViewById(R.id.button_qty_add).performClick();
        options.findViewById(R.id.button_add_to_order).performClick();
        // The basket menu item opens checkout with the cart just built.
        shadowOf(menu).clickMenuItem(R.id.foodbasket);
        ActivityController<Checkout_Activity> checkout = Robolectric.buildActivity(Checkout_Activity.class, next(menu)).setup();
        // Checkout is ready once the selected tender has an id from the server.
        TestServer.waitFor(() -> Checkout_Activity.selectedTender.getTenderID() != null);
        return checkout;
    }

    private static PaymentInfoActivity addCard(Checkout_Activity checkout, String number) throws Exception {
        checkout.openPaymentActivity();
        PaymentInfoActivity info = Robolectric.buildActivity(PaymentInfoActivity.class, next(checkout)).setup().get();
        fill(info, number);
        return info;
    }

    private static void fill(PaymentInfoActivity info, String number) {
        // An empty number leaves every field blank, which makes the add fail.
        if (!number.isEmpty()) {
            ((EditText) info.findViewById(R.id.eT_card_number)).setText(number);
            ((EditText) info.findViewById(R.id.eT_card_expiry)).setText("12/30");
            ((EditText) info.findViewById(R.id.eT_card_cvv)).setText("123");
            ((EditText) info.findViewById(R.id.eT_card_zip)).setText("43215");
            ((EditText) info.findViewById(R.id.eT_card_name)).setText("Pat Payer");
        }
        info.findViewById(R.id.button_add_card).performClick();
    }

    private static void enterGiftCard(Checkout_Activity checkout, String number) {
        // With a gift tender selected, opening payment shows a dialog with a text field rather
        // than starting a screen.
        checkout.openPaymentActivity();
        androidx.appcompat.app.AlertDialog prompt = (androidx.appcompat.app.AlertDialog) latestDialog();
        editText(prompt.getWindow().getDecorView()).setText(number);
        prompt.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Runs the work the dialog's button posted before the caller taps pay.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static EditText editText(View view) {
        // Depth-first search for the first EditText; returns null when there is none.
        if (view instanceof EditText) {
            return (EditText) view;
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            EditText found = editText(((ViewGroup) view).getChildAt(i));
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    // Taps pay with the contact details filled; the title of the alert that ends it.
    private static String pay(Checkout_Activity checkout) throws Exception {
        Checkout_Activity.savedCustomerInfo.put("name", "Pat Payer");
        Checkout_Activity.savedCustomerInfo.put("phone", "614-555-0199");
        Checkout_Activity.savedCustomerInfo.put("email", "pat@example.com");
        // Forgets earlier dialogs so the alert read below is the one this tap shows.
        ShadowDialog.reset();
        checkout.findViewById(R.id.pay_total_btn).performClick();
        // When checkout first asks the payer to confirm with "Wait a min!", the positive button is
        // accepted and the final alert is read instead.
        if (alertTitle().equals("Wait a min!")) {
            ((AlertDialog) latestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        }
        return alertTitle();
    }

    private static String alertTitle() throws Exception {
        // Waits until a dialog other than a progress spinner is showing.
        TestServer.waitFor(() -> latestDialog() != null && latestDialog().isShowing());
        return shadowOf((AlertDialog) latestDialog()).getTitle().toString();
    }

    private static Dialog latestDialog() {
        Dialog d = ShadowDialog.getLatestDialog();
        // A ProgressDialog counts as no dialog, so waits pass over loading spinners.
        return d instanceof ProgressDialog ? null : d;
    }

    private static int indexOf(String last4) {
        // Returns the index of the first card with those last four digits, or -1 when none has
        // them.
        for (int i = 0; i < Helpers.paymentArray.size(); i++) {
            if (Helpers.paymentArray.get(i).getCleanLast4().equals(last4)) {
                return i;
            }
        }
        return -1;
    }

    private static Intent next(Activity activity) throws Exception {
        // Peeks so the wait does not consume the intent, then takes it.
        TestServer.waitFor(() -> shadowOf(activity).peekNextStartedActivity() != null);
        return shadowOf(activity).getNextStartedActivity();
    }
}
