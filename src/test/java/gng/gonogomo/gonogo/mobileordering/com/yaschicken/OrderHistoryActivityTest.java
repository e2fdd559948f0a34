/*
 * Checks the order history list. Each order is a section header with date and location, followed
 * by one row per item. In an item's modifier text, sub-modifiers are indented four spaces under
 * their parent, and siblings stay at the same depth. Orders placed by other tests may sit ahead of
 * the seeded order, so rows are read from the end of the list. row() creates and binds a view
 * holder directly through the adapter, so any position can be read without scrolling.
 */
package gng.gonogomo.gonogo.mobileordering.com.yaschicken;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class OrderHistoryActivityTest {

    @Test
    public void eachOrderIsASectionOfItsItemsWithSiblingSubModifiersAtOneDepth() throws Exception {
        TestServer.start();
        Helpers.resetGlobalVariables();
        TestServer.logIn("alex@example.com", "Passw0rd!");
        MapsActivity home = Robolectric.buildActivity(MapsActivity.class).setup().get();
        home.findViewById(R.id.button_order_history).performClick();
        Intent next = shadowOf(home).getNextStartedActivity();
        assertEquals(OrderHistoryActivity.class.getName(), next.getComponent().getClassName());

        OrderHistoryActivity history = Robolectric.buildActivity(OrderHistoryActivity.class, next).setup().get();
        RecyclerView list = history.findViewById(R.id.recycler_view);
        // Waits for an adapter holding at least one row, since the list is filled only after the
        // server answers.
        TestServer.waitFor(() -> list.getAdapter() != null && list.getAdapter().getItemCount() > 0);
        // Orders placed by other tests come first (newest first); the seeded order 5001 is the last section.
        int n = list.getAdapter().getItemCount();
        // With n rows, the last three belong to the seeded order: its header at n-3, the sandwich
        // at n-2 and the fries at n-1.
        RecyclerView.ViewHolder header = row(list, n - 3);
        assertEquals("Ordered: 06/01/2024", text(header, R.id.section_date));
        assertEquals("Downtown", text(header, R.id.section_location));

        RecyclerView.ViewHolder sandwich = row(list, n - 2);
        assertEquals("Chicken Sandwich", text(sandwich, R.id.child));
        // Nashville Hot sits four spaces under Make it Spicy, and Ketchup under Large Fries, while
        // the top-level modifiers keep no indent.
        assertEquals("Brioche Bun\n2 Ranch\nMake it Spicy\n    Nashville Hot\nLarge Fries\n    Ketchup", text(sandwich, R.id.textView_modifiers));
        assertEquals("NOTE: extra pickles", text(sandwich, R.id.textView_note));
        assertEquals("Fries", text(row(list, n - 1), R.id.child));
        assertTrue(OrderHistoryActivity.orderHistoryArray.size() >= 1);
    }

    private static RecyclerView.ViewHolder row(RecyclerView list, int position) {
        RecyclerView.Adapter adapter = list.getAdapter();
        // The view type is asked for first, so headers and item rows each get the holder the
        // adapter uses for that position.
        RecyclerView.ViewHolder holder = adapter.createViewHolder(list, adapter.getItemViewType(position));
        adapter.bindViewHolder(holder, position);
        return holder;
    }

    private static String text(RecyclerView.ViewHolder holder, int id) {
        return ((TextView) holder.itemView.findViewById(id)).getText().toString();
    }
}
