package gng.gonogomo.gonogo.mobileordering.com.yaschicken;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.os.Looper;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/** Saved payment methods (job 15), opened from the Order Now settings sheet. */
@RunWith(RobolectricTestRunner.class)
public class PaymentsActivityTest {

    @Test
    public void savedCardsAreListedAndOneIsDeleted() throws Exception {
        TestServer.start();
        Helpers.setLoggedOut();
        Helpers.resetGlobalVariables();
        TestServer.logIn("alex@example.com", "Passw0rd!");
        OrderNowActivity orderNow = Robolectric.buildActivity(OrderNowActivity.class).setup().get();
        orderNow.findViewById(R.id.button_payment_info).performClick();
        PaymentsActivity payments = Robolectric.buildActivity(PaymentsActivity.class, shadowOf(orderNow).getNextStartedActivity()).setup().get();
        ListView list = payments.findViewById(R.id.lV_payments);
        TestServer.waitFor(() -> list.getChildCount() > 0);
        List<String> before = rows(list);
        assertEquals(Helpers.paymentArray.size(), before.size());
        assertTrue(before.get(0).matches("\\*{12}\\d{4}"));

        list.getChildAt(0).findViewById(R.id.imageButton_remove_payment).performClick();
        AlertDialog prompt = (AlertDialog) ShadowDialog.getLatestDialog();
        prompt.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        TestServer.waitFor(() -> list.getCount() == before.size() - 1);
        assertEquals(before.size() - 1, list.getCount());

        boolean[] fetched = {false};                                       // the server's list, fetched again
        HznCalls.fetchPaymentMethods(ok -> fetched[0] = true);
        TestServer.waitFor(() -> fetched[0]);
        List<String> after = new ArrayList<>();
        for (CustomObjects.CreditCard card : Helpers.paymentArray) {
            after.add("************" + card.getCleanLast4());
        }
        after.add(before.get(0));
        Collections.sort(after);
        Collections.sort(before);
        assertEquals(before, after);
    }

    // The masked numbers of the shown rows.
    private static List<String> rows(ListView list) {
        List<String> out = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            out.add(((TextView) list.getChildAt(i).findViewById(R.id.textView_card_last4)).getText().toString());
        }
        return out;
    }
}
