/*
 * Opens the notifications screen for two accounts. For the first it lists the server's two
 * messages, each with its text and date. For the second it hides the list and shows the no-data
 * text. open() starts TestServer, logs in, clicks the home screen's notifications button and
 * builds the activity from the intent that click started.
 */
package gng.gonogomo.gonogo.mobileordering.com.yaschicken;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class NotificationsActivityTest {

    @Test
    public void notificationsListedOrNoDataShown() throws Exception {
        NotificationsActivity screen = open("alex@example.com", "Passw0rd!");
        ListView list = screen.findViewById(R.id.lv_notifications);
        // The adapter is only set after the server answers, so it is waited for before counting
        // rows.
        TestServer.waitFor(() -> list.getAdapter() != null);
        assertEquals(2, list.getAdapter().getCount());
        // Row 1 is built through the adapter's getView, as the list would build it, to read its
        // text views.
        View row = list.getAdapter().getView(1, null, list);
        assertEquals("Double points this weekend.", ((TextView) row.findViewById(R.id.textView_notification)).getText().toString());
        assertEquals("2024-06-14 12:30", ((TextView) row.findViewById(R.id.textView_date)).getText().toString());

        NotificationsActivity empty = open("sam@example.com", "Secret123");
        View noData = empty.findViewById(R.id.textView_no_data);
        // For an account with no messages the no-data view becomes visible only after the answer
        // arrives, hence the wait.
        TestServer.waitFor(() -> noData.getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, empty.findViewById(R.id.lv_notifications).getVisibility());
    }

    private static NotificationsActivity open(String email, String password) throws Exception {
        TestServer.start();
        TestServer.logIn(email, password);
        MapsActivity home = Robolectric.buildActivity(MapsActivity.class).setup().get();
        home.findViewById(R.id.button_notifications).performClick();
        Intent next = shadowOf(home).getNextStartedActivity();
        assertEquals(NotificationsActivity.class.getName(), next.getComponent().getClassName());
        return Robolectric.buildActivity(NotificationsActivity.class, next).setup().get();
    }
}
