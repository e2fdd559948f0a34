/*
 * Walks the screens reached from the loyalty card: voucher redemption and offers, the scan
 * screen's QR code, a forgot-to-scan claim, and a points transfer between two accounts. Each test
 * starts with openCard. It loads the home screen so locations are cached, logs the first account
 * in, opens the card and waits for its rewards and balance, then drains pending started intents.
 * After that, next() only sees intents the test itself triggers. Balances are read from the screen
 * through points(), and dialogs through alertTitle(), which ignores progress dialogs. Login state
 * is static, so @After clears it.
 */
package gng.gonogomo.gonogo.mobileordering.com.yaschicken;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;

/**
 * The loyalty screens against the stand-in server, each reached from the loyalty card of a logged-in
 * user. Alex's balance is left as seeded: the redeem (-100), the claim (+110) and the transfer (-10)
 * cancel out.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class LoyaltyScreensTest {

    /**
     * Clears the static login and global state so each test starts logged out whatever the
     * previous one did.
     */
    @After
    public void signOut() {
        Helpers.setLoggedOut();
        Helpers.resetGlobalVariables();
    }

    @Test
    public void voucherRedeemsRewardAndShowsOffers() throws Exception {
        ActivityController<LoyaltyActivity> card = openCard();
        LoyaltyActivity loyalty = card.get();
        int before = points(loyalty);
        ListView rewards = loyalty.findViewById(R.id.lv_market_rewards);

        shadowOf(rewards).performItemClick(1);                    // Free Side, 100 points
        // next() pops the intent the reward click started, and the voucher screen built from it
        // then fetches its code from the server, which is waited for below.
        VoucherActivity voucher = Robolectric.buildActivity(VoucherActivity.class, next(loyalty, VoucherActivity.class)).setup().get();
        TextView code = voucher.findViewById(R.id.textView_voucher_code);
        TestServer.waitFor(() -> code.getText().length() > 0);
        assertEquals("Free Side", text(voucher, R.id.textView_voucher_title));
        assertTrue(code.getText().toString().startsWith("V-"));

        // Cycling the card from pause back to resume makes it show the balance again; the wait
        // polls until it is 100 below the total read before the redeem.
        card.pause().stop().restart().start().resume();
        TestServer.waitFor(() -> points(loyalty) == before - 100);
        assertEquals(before - 100, points(loyalty));

        // The rewards button opens the offers screen, whose list is only filled after the server
        // answers.
        loyalty.findViewById(R.id.button_rewards).performClick();
        RewardsActivity offers = Robolectric.buildActivity(RewardsActivity.class, next(loyalty, RewardsActivity.class)).setup().get();
        ListView offerList = offers.findViewById(R.id.lv_rewards);
        TestServer.waitFor(() -> offerList.getAdapter() != null);
        shadowOf(offerList).performItemClick(0);
        ActivityController<VoucherActivity> shown = Robolectric.buildActivity(VoucherActivity.class, next(offers, VoucherActivity.class)).setup();
        // The voucher opened from an offer takes its title from the first entry of
        // Checkout_Activity.userOffers, the offer clicked at position 0.
        assertEquals(Checkout_Activity.userOffers.get(0).getDescription(), text(shown.get(), R.id.textView_voucher_title));
        // Once the voucher opened from the offers list is destroyed, the static fromRewards flag
        // is expected to be false again.
        shown.pause().stop().destroy();
        assertFalse(VoucherActivity.fromRewards);
    }

    @Test
    public void scanViewShowsTheUsersCodeAsQrCode() throws Exception {
        LoyaltyActivity loyalty = openCard().get();
        loyalty.findViewById(R.id.button_earn).performClick();
        ScanViewActivity scan = Robolectric.buildActivity(ScanViewActivity.class, next(loyalty, ScanViewActivity.class)).setup().get();
        TextView code = scan.findViewById(R.id.textView_card_qr);
        // The code text is set only after the server answers; it then starts with "LC" and the
        // image view holds a generated bitmap.
        TestServer.waitFor(() -> code.getText().length() > 0);
        assertTrue(code.getText().toString().startsWith("LC"));
        assertTrue(((ImageView) scan.findViewById(R.id.imageView_qr_code)).getDrawable() instanceof BitmapDrawable);
    }

    @Test
    public void forgotToScanClaimRaisesTheBalance() throws Exception {
        LoyaltyActivity loyalty = openCard().get();
        int before = points(loyalty);
        // The claim screen is opened from the options menu rather than from a button.
        shadowOf(loyalty).clickMenuItem(R.id.forgot_to_scan);
        ForgotToScanActivity claim = Robolectric.buildActivity(ForgotToScanActivity.class, next(loyalty, ForgotToScanActivity.class)).setup().get();
        ListView locations = claim.findViewById(R.id.lv_forgot_scan_locations);
        // Three locations are listed because openCard waited for the home screen to fill
        // LoyaltyActivity.locationsArray.
        assertEquals(3, locations.getAdapter().getCount());

        ShadowAlertDialog.reset();
        claim.findViewById(R.id.button_send_claim).performClick();
        assertEquals("Uh Oh!", alertTitle());                   // no location picked yet

        // After a location is picked and the date, receipt number and amount are filled, the claim
        // is sent; an amount of 110.50 ends up as 110 more points in the cached wallet.
        shadowOf(locations).performItemClick(0);
        ((EditText) claim.findViewById(R.id.editText_visit_date)).setText("06/01/2024");
        ((EditText) claim.findViewById(R.id.editText_receipt_num)).setText("R-778");
        ((EditText) claim.findViewById(R.id.editText_receipt_amount)).setText("110.50");
        ShadowAlertDialog.reset();
        claim.findViewById(R.id.button_send_claim).performClick();
        // The wallet is compared only after the success alert, which appears once the server has
        // answered the claim.
        TestServer.waitFor(() -> "Success".equals(alertTitle()));
        assertEquals(before + 110, LoginActivity.userDetailDict.get("wallet"));
    }

    @Test
    public void transferMovesPointsAndRefusesTooManyOrUnknownUser() throws Exception {
        // The second account logs in first only so its balance can be recorded; openCard then logs
        // the first account in, which becomes the active user.
        int samBefore = logIn("sam@example.com", "Secret123");
        LoyaltyActivity loyalty = openCard().get();               // Alex
        int alexBefore = points(loyalty);
        loyalty.findViewById(R.id.btn_balance_transfer).performClick();   // hidden while Constants.showBalTferBtn is false
        BalanceTransferActivity transfer = Robolectric.buildActivity(BalanceTransferActivity.class, next(loyalty, BalanceTransferActivity.class)).setup().get();

        // One point more than the balance is refused, as is an unknown e-mail; the check below
        // shows that neither attempt changed the cached wallet.
        assertEquals("You do not have that many POINTS.", send(transfer, "sam@example.com", String.valueOf(alexBefore + 1)));
        assertEquals("No user has that e-mail.", send(transfer, "nobody@example.com", "10"));
        assertEquals(alexBefore, LoginActivity.userDetailDict.get("wallet"));

        // A valid transfer of 10 reports the new balance in its message, and the cached wallet
        // drops by the same 10.
        assertEquals("Transfer complete. Your balance is " + (alexBefore - 10) + " POINTS.", send(transfer, "sam@example.com", "10"));
        assertEquals(alexBefore - 10, LoginActivity.userDetailDict.get("wallet"));
        // Logging the second account in again reads its wallet fresh from the server, which must
        // have grown by the 10 sent.
        assertEquals(samBefore + 10, logIn("sam@example.com", "Secret123"));
    }

    // ----- helpers -----

    /** Logs in and answers the wallet the server sent. */
    private static int logIn(String email, String password) throws Exception {
        TestServer.start();
        TestServer.logIn(email, password);
        // The cast expects the wallet in the user details to be an Integer; any other type fails
        // here with a ClassCastException.
        return (Integer) LoginActivity.userDetailDict.get("wallet");
    }

    /** The start (locations loaded), Alex logged in, and the loyalty card with its balance and rewards. */
    private static ActivityController<LoyaltyActivity> openCard() throws Exception {
        TestServer.start();
        LoyaltyActivity.locationsArray.clear();                   // left filled by an earlier test
        MapsActivity home = Robolectric.buildActivity(MapsActivity.class).setup().get();
        // Waiting for the list proves the home screen's location request finished before the login
        // starts.
        TestServer.waitFor(() -> LoyaltyActivity.locationsArray.size() > 0);
        int wallet = logIn("alex@example.com", "Passw0rd!");
        // setup runs create, start and resume, so the card asks for its balance; the wait needs
        // both the rewards adapter and a shown total equal to the login wallet.
        ActivityController<LoyaltyActivity> card = Robolectric.buildActivity(LoyaltyActivity.class).setup();
        ListView rewards = card.get().findViewById(R.id.lv_market_rewards);
        TestServer.waitFor(() -> rewards.getAdapter() != null && points(card.get()) == wallet);
        assertEquals(wallet, points(card.get()));
        // getNextStartedActivity removes each intent it returns, so this empty loop empties the
        // queue until it yields null.
        while (shadowOf(card.get()).getNextStartedActivity() != null) {
            // drops the screens the log-in and the start opened
        }
        return card;
    }

    /**
     * Fills the e-mail and points fields, clicks transfer, and waits for the first non-progress
     * dialog. It returns that dialog's message, whether a refusal or the confirmation.
     */
    private static String send(BalanceTransferActivity transfer, String email, String points) throws Exception {
        ((EditText) transfer.findViewById(R.id.editText_transfer_email)).setText(email);
        ((EditText) transfer.findViewById(R.id.editText_transfer_points)).setText(points);
        // Without this reset, the wait would end at once on the dialog left by the previous
        // transfer.
        ShadowAlertDialog.reset();
        transfer.findViewById(R.id.button_transfer).performClick();
        TestServer.waitFor(() -> alertTitle() != null);
        return String.valueOf(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
    }

    /**
     * Pops the next started intent and asserts that it targets the expected class; because the
     * intent is consumed, each call moves one screen forward.
     */
    private static Intent next(Activity from, Class<?> expected) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertNotNull(intent);
        assertEquals(expected.getName(), intent.getComponent().getClassName());
        return intent;
    }

    private static int points(LoyaltyActivity loyalty) {
        String shown = text(loyalty, R.id.textView_points_total);
        // Returns -1 for empty or non-numeric text, such as before the balance loads, so waits
        // comparing with a number keep polling instead of failing on a parse error.
        return shown.matches("\\d+") ? Integer.parseInt(shown) : -1;
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private static String alertTitle() {
        AlertDialog alert = ShadowAlertDialog.getLatestAlertDialog();
        // Progress dialogs are skipped because a spinner shown during a request would otherwise
        // count as the latest alert and end a title wait too early.
        return alert == null || alert instanceof ProgressDialog ? null : String.valueOf(shadowOf(alert).getTitle());
    }
}
