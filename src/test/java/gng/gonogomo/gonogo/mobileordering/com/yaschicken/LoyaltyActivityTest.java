/*
 * Checks the loyalty card screen reached from the home screen's loyalty button. The card lists the
 * rewards sent by the server, lets the user pick one whose point cost fits the wallet, and refuses
 * one that does not. The wallet comes from the user details filled by TestServer.logIn. The screen
 * is driven through an ActivityController so the list can be checked before onResume runs. Picking
 * a reward stores its index in the static LoyaltyActivity.selectedIdx and opens VoucherActivity.
 */
package gng.gonogomo.gonogo.mobileordering.com.yaschicken;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class LoyaltyActivityTest {

    @Test
    public void cardShowsWalletBalanceAndRewardsAndRefusesUnaffordableOne() throws Exception {
        TestServer.start();
        TestServer.logIn("alex@example.com", "Passw0rd!");
        // The wallet sent at login is the reference both for splitting rewards into affordable and
        // not, and for the final balance check.
        int wallet = (Integer) LoginActivity.userDetailDict.get("wallet");
        MapsActivity home = Robolectric.buildActivity(MapsActivity.class).setup().get();
        home.findViewById(R.id.button_loyalty).performClick();
        Intent next = shadowOf(home).getNextStartedActivity();
        assertEquals(LoyaltyActivity.class.getName(), next.getComponent().getClassName());

        // Created and started, not yet resumed: the balance is the cached wallet, no refresh asked yet.
        ActivityController<LoyaltyActivity> card = Robolectric.buildActivity(LoyaltyActivity.class, next).create().start();
        ListView rewards = card.get().findViewById(R.id.lv_market_rewards);
        // The rewards adapter is only set once the server answers, so the list is read only after
        // it exists.
        TestServer.waitFor(() -> rewards.getAdapter() != null);
        assertEquals(4, rewards.getAdapter().getCount());
        View row = rewards.getAdapter().getView(0, null, rewards);
        assertEquals("Free Drink", ((TextView) row.findViewById(R.id.textView_loyalty_name)).getText().toString());
        assertEquals("50", ((TextView) row.findViewById(R.id.textView_loyalty_points)).getText().toString());

        // The loop keeps the last affordable index and the first unaffordable one. For example,
        // with a wallet of 120 and costs of 50 and 100, the later index (cost 100) is kept, and
        // the first cost above 120 becomes the unaffordable pick.
        int affordable = -1, unaffordable = -1;
        for (int i = 0; i < LoyaltyActivity.redeemArray.size(); i++) {
            int cost = Integer.parseInt(LoyaltyActivity.redeemArray.get(i).get("ptCost").toString());
            if (cost <= wallet) affordable = i; else if (unaffordable < 0) unaffordable = i;
        }
        assertTrue("alex needs 50 points", affordable >= 0 && unaffordable >= 0);
        // Resetting here makes the null check below prove that the affordable click raised no
        // dialog at all.
        ShadowAlertDialog.reset();
        rewards.performItemClick(null, affordable, 0);
        assertEquals(null, ShadowAlertDialog.getLatestAlertDialog());
        assertEquals(VoucherActivity.class.getName(), shadowOf(card.get()).getNextStartedActivity().getComponent().getClassName());
        assertEquals(affordable, (int) LoyaltyActivity.selectedIdx);

        rewards.performItemClick(null, unaffordable, 0);
        assertEquals("Uh Oh!", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle());

        // Resuming lets the screen fill its points total; the wait polls until it equals the
        // wallet sent at login.
        card.resume();
        TextView points = card.get().findViewById(R.id.textView_points_total);
        TestServer.waitFor(() -> points.getText().toString().equals(String.valueOf(wallet)));
        assertEquals(String.valueOf(wallet), points.getText().toString());
    }
}
