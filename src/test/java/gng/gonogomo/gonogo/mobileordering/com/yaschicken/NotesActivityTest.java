/*
 * Covers a menu item's note on two paths. From the options screen, NotesActivity saves a note that
 * then labels the options button and goes into the order. From checkout, it opens with a
 * "selPosition" extra to edit that cart entry's note. The save helper types the text, saves by
 * button or menu, checks the confirmation alert, presses OK and idles the main looper so posted
 * work runs. Every notes screen is recreated before use, so its content must survive a
 * configuration change.
 */
package gng.gonogomo.gonogo.mobileordering.com.yaschicken;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.widget.Button;
import android.widget.EditText;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class NotesActivityTest {

    @Before
    public void fresh() {
        // Order and selection are static, so they are reset before each test.
        Helpers.resetGlobalVariables();
        SelectOptionsActivity.presetPosition = 999;
    }

    @Test
    public void noteIsAddedOnTheOptionsScreenAndChangedFromCheckout() {
        // The item is passed through the static SelectFoodActivity.selectedItem, the way the menu
        // hands it on, so no menu has to be loaded.
        CustomObjects.MenuItem fries = new CustomObjects.MenuItem();   // as the menu leaves it
        fries.setCleanName("Fries");
        fries.setPrice_per_unit(299.0);
        SelectFoodActivity.selectedItem = fries;
        ActivityController<SelectOptionsActivity> options = Robolectric.buildActivity(SelectOptionsActivity.class).setup();
        options.get().findViewById(R.id.button_option_note).performClick();
        // Each notes screen is also recreated, as after a rotation.
        NotesActivity notes = Robolectric.buildActivity(NotesActivity.class, shadowOf(options.get()).getNextStartedActivity()).setup().recreate().get();
        // The quotes typed in the note are dropped on save, so the note appears as No salt on the
        // button and in the order.
        save(notes, "No \"salt\"", false);
        assertTrue(notes.isFinishing());
        // Pausing and resuming the options screen makes it read the saved note again for its
        // button label.
        options.pause().resume();
        assertEquals("Note: No salt", ((Button) options.get().findViewById(R.id.button_option_note)).getText().toString());
        options.get().findViewById(R.id.button_add_to_order).performClick();
        // Adding to the order puts the note on the first item of the first cart group, the entry
        // checkout edits next.
        assertEquals("No salt", MapsActivity.finalOrderArray.get(0).get(0).getComment());

        // selPosition 0 points the notes screen at that first cart entry, so it opens with the
        // entry's existing note.
        Intent fromCheckout = new Intent(RuntimeEnvironment.getApplication(), NotesActivity.class).putExtra("selPosition", 0);
        notes = Robolectric.buildActivity(NotesActivity.class, fromCheckout).setup().recreate().get();
        assertEquals("No salt", ((EditText) notes.findViewById(R.id.editText_notes)).getText().toString());
        save(notes, "Extra crispy", true);
        assertEquals("Extra crispy", MapsActivity.finalOrderArray.get(0).get(0).getComment());
    }

    private static void save(NotesActivity notes, String note, boolean fromMenu) {
        ((EditText) notes.findViewById(R.id.editText_notes)).setText(note);
        if (fromMenu) {
            shadowOf(notes).clickMenuItem(R.id.save);
        } else {
            notes.findViewById(R.id.button_addNote).performClick();
        }
        AlertDialog done = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Note updated!", shadowOf(done).getMessage().toString());
        // Pressing OK and then idling the main looper lets the dialog's click handler run before
        // the next assertion.
        done.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }
}
