/*
 * Robolectric tests of the rewards screen for a logged-in user. The loyalty card's button opens
 * offers only while a network is active, and the offers screen lists the user's offers from the
 * server. When the screen is opened from checkout, it lets a valid offer become the active reward
 * and explains why an invalid one cannot. The static checkout fields userOffers and activeReward
 * carry offers between the screens, so they are reset before every test.
 */
package gng.gonogomo.gonogo.mobileordering.com.yaschicken;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class RewardsActivityTest {

    @Before
    public void logIn() throws Exception {
        TestServer.start();
        // Each test starts with the flag false and an empty active reward, so the screen behaves
        // as if opened from the loyalty card.
        RewardsActivity.fromPayScreentoReward = false;
        Checkout_Activity.activeReward = new CustomObjects.Reward();
        TestServer.logIn("alex@example.com", "Passw0rd!");
    }

    @Test
    public void loyaltyCardOpensOffersOnlyOnline() throws Exception {
        // Only onCreate is run; the button needs nothing from later lifecycle steps.
        LoyaltyActivity card = Robolectric.buildActivity(LoyaltyActivity.class).create().get();
        ConnectivityManager network = (ConnectivityManager) card.getSystemService(Context.CONNECTIVITY_SERVICE);
        // The active network is kept so it can be restored after the offline check.
        NetworkInfo online = network.getActiveNetworkInfo();
        shadowOf(network).setActiveNetworkInfo(null);
        card.findViewById(R.id.button_rewards).performClick();
        assertEquals("No Internet Connection", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle());
        assertEquals(null, shadowOf(card).getNextStartedActivity());

        shadowOf(network).setActiveNetworkInfo(online);
        card.findViewById(R.id.button_rewards).performClick();
        Intent next = shadowOf(card).getNextStartedActivity();
        RewardsActivity offers = Robolectric.buildActivity(RewardsActivity.class, next).setup().get();
        ListView list = offers.findViewById(R.id.lv_rewards);
        TestServer.waitFor(() -> list.getAdapter() != null);
        // The user has three offers, listed in the order the server sends them.
        assertEquals(3, list.getAdapter().getCount());
        assertEquals("10% Off Your Order", text(list, 0, R.id.textView_reward_name));
        assertEquals("Free Fries", text(list, 1, R.id.textView_reward_name));
        assertTrue(text(list, 1, R.id.textView_location).contains("Valid at: Downtown"));
        // Loading the screen also stores the offers in checkout's static list.
        assertEquals(3, Checkout_Activity.userOffers.size());
    }

    @Test
    public void checkoutPicksValidOfferAndInvalidOneSaysWhy() throws Exception {
        // What checkout does: validate the user's offers for a pickup at Northside, then open this screen.
        HznCalls.fetchUserOffers("1", "102", new ArrayList<>(), offers -> Checkout_Activity.userOffers = offers);
        // The fetch replies asynchronously, so the test waits until all three offers are stored.
        TestServer.waitFor(() -> Checkout_Activity.userOffers.size() == 3);
        // With this flag true, a tap on an offer chooses it for checkout.
        RewardsActivity.fromPayScreentoReward = true;
        RewardsActivity screen = Robolectric.buildActivity(RewardsActivity.class).setup().get();
        ListView list = screen.findViewById(R.id.lv_rewards);

        assertEquals("$5 Off Delivery", text(list, 2, R.id.textView_reward_name));
        assertEquals(screen.getString(R.string.not_valid), text(list, 2, R.id.textView_location));
        ShadowAlertDialog.reset();
        // Position 2 is the offer that is not valid for pickup at Northside.
        list.performItemClick(null, 2, 0);
        assertEquals("Unavailable", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle());
        assertFalse(screen.isFinishing());
        // The refused offer leaves the active reward with its empty id, and the screen stays open.
        assertEquals("", Checkout_Activity.activeReward.getId());

        list.performItemClick(null, 1, 0);
        // The valid offer becomes the active reward, with its id, not as a promo code, and the
        // screen closes.
        assertEquals("502", Checkout_Activity.activeReward.getId());
        assertFalse(Checkout_Activity.activeReward.isPromoCode());
        assertTrue(screen.isFinishing());
    }

    private static String text(ListView list, int position, int id) {
        // Builds a fresh row from the adapter, so rows off screen can be read too.
        View row = list.getAdapter().getView(position, null, list);
        return ((TextView) row.findViewById(id)).getText().toString();
    }
}
