/*
 * Looks up the four TextViews of one child row once, when the holder is created, so later binding
 * code can fill the name, modifiers, note and add-note texts without repeating findViewById.
 */
package gng.gonogomo.gonogo.mobileordering.com.yaschicken;

import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

public class ChildViewHolder extends RecyclerView.ViewHolder {
    TextView name;
    TextView modifiers;
    TextView notes;
    TextView add_note;

    public ChildViewHolder(View child) {
        super(child);
        name = child.findViewById(R.id.child);
        modifiers = child.findViewById(R.id.textView_modifiers);
        notes = child.findViewById(R.id.textView_note);
        add_note = child.findViewById(R.id.textView3);
    }
}
