/*
 * Works on a clone of the selected menu item, so every tap edits only that copy. Each tap changes
 * a modifier's selected flag or quantity through choose or the quantity buttons. buildOptions then
 * redraws every option set from scratch and recomputes the price, so the views hold no state of
 * their own. On Add, missingRequired walks the same tree that optionsPrice sums. If nothing is
 * missing, the copy is cloned once per unit into the cart, and its prep time may raise the cart's
 * lockout.
 */
package gng.gonogomo.gonogo.mobileordering.com.yaschicken;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.bumptech.glide.Glide;

import java.util.ArrayList;
import java.util.Locale;

/**
 * Options of SelectFoodActivity.selectedItem: its option sets and modifiers, quantity and note, and
 * the price as they change. Add puts the item into MapsActivity.finalOrderArray, one line per unit
 * sharing a uniqueQtyGroupID, or replaces line presetPosition when checkout opened it to edit.
 */
public class SelectOptionsActivity extends AppCompatActivity {

    /** The item being edited; NotesActivity without extras writes its note here. */
    public static CustomObjects.MenuItem currMenuItem = new CustomObjects.MenuItem();
    /** The cart line being edited; 999 means a new line. */
    public static int presetPosition = 999;

    /**
     * Rebuilt by buildOptions on every change; it holds the headers and rows of all visible option
     * sets.
     */
    private LinearLayout optionSetsLayout;
    private TextView priceTextView;
    private TextView qtyTextView;
    private Button noteButton;
    /**
     * Units of the whole item, never below 1; each unit becomes its own cart line on Add.
     */
    private int quantity = 1;
    private Typeface itemFont;
    private Typeface priceFont;
    /**
     * Screen density, read once in onCreate and used by dp.
     */
    private float density;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_select_options);
        density = getResources().getDisplayMetrics().density;
        itemFont = Typeface.createFromAsset(getAssets(), Constants.optionItemFont);
        priceFont = Typeface.createFromAsset(getAssets(), Constants.optionItemPriceFont);

        // A copy is edited, so the menu's item or the cart line changes only on Add.
        currMenuItem = SelectFoodActivity.selectedItem.clone();
        // A modifier-price-level item is priced at the level tapped on the menu.
        for (CustomObjects.PriceLevel level : currMenuItem.getPrice_levels()) {
            // Only for an item priced by modifier levels: the level marked selected replaces the
            // base price, and if several are marked, the last one wins.
            if (currMenuItem.getModPriceLevels() && level.selected) {
                currMenuItem.setPrice_per_unit(level.getPrice_per_unit());
            }
        }
        // Defaults apply only to a new line; a line opened from checkout keeps the choices already
        // stored in its clone.
        if (presetPosition == 999) {
            selectDefaults(currMenuItem.getOption_sets());
        }

        TextView nameTextView = (TextView) findViewById(R.id.tV_option_item_name);
        nameTextView.setTypeface(itemFont, Typeface.BOLD);
        nameTextView.setTextSize(Constants.optionItemFontSize);
        // Each <br> in the menu text becomes a line break; upper-casing follows a Constants flag.
        nameTextView.setText(upper(currMenuItem.getCleanName().replace("<br>", "\n"), Constants.optionItemUpper));
        ((LinearLayout.LayoutParams) nameTextView.getLayoutParams()).topMargin = dp(Constants.optionTvTopConstraint);

        TextView descTextView = (TextView) findViewById(R.id.tV_option_item_desc);
        String desc = currMenuItem.getCleanDesc();
        // The literal text "null" is treated like an empty description, and the view is removed
        // from the layout.
        if (desc.equals("") || desc.equalsIgnoreCase("null")) {
            descTextView.setVisibility(View.GONE);
        } else {
            descTextView.setTypeface(Typeface.createFromAsset(getAssets(), Constants.optionItemDescFont));
            descTextView.setTextSize(Constants.optionItemDescFontSize);
            descTextView.setText(upper(desc.replace("<br>", "\n"), Constants.optionItemDescUpper));
            ((LinearLayout.LayoutParams) descTextView.getLayoutParams()).topMargin = dp(Constants.optionTvTopConstraint);
        }

        String picture = currMenuItem.getImg();
        if (picture != null && !picture.equals("null") && !picture.equals("")) {
            ImageView imageView = (ImageView) findViewById(R.id.imageView_option_item);
            imageView.setVisibility(View.VISIBLE);
            imageView.getLayoutParams().height = dp(Constants.optionImgHeightConstraint);
            ((LinearLayout.LayoutParams) imageView.getLayoutParams()).topMargin = dp(Constants.optionImgTopConstraint);
            String imageurl = "https://api.orders.example/v1/uploads/foodimages/" + picture;
            // Square items carry a full image URL; other sources store a file name that is
            // appended to the uploads path.
            if (Helpers.api_src.equals("square")) {
                imageurl = picture;
            }
            Glide.with(this).load(imageurl).into(imageView);
        }

        priceTextView = (TextView) findViewById(R.id.tV_option_item_price);
        priceTextView.setTypeface(priceFont);
        priceTextView.setTextSize(Constants.optionItemPriceFontSize);

        qtyTextView = (TextView) findViewById(R.id.tV_option_qty);
        qtyTextView.setTypeface(Typeface.createFromAsset(getAssets(), Constants.optionQuantityFont));
        qtyTextView.setTextSize(Constants.optionQuantityFontSize);
        Button subtractButton = (Button) findViewById(R.id.button_qty_subtract);
        subtractButton.getLayoutParams().width = dp(Constants.optionQtySubtractWidth);
        subtractButton.getLayoutParams().height = dp(Constants.optionQtySubtractHeight);
        subtractButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Minus never takes the item below 1 unit.
                quantity = Math.max(1, quantity - 1);
                updatePrice();
            }
        });
        Button addButton = (Button) findViewById(R.id.button_qty_add);
        addButton.getLayoutParams().width = dp(Constants.optionQtyAddWidth);
        addButton.getLayoutParams().height = dp(Constants.optionQtyAddHeight);
        addButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                quantity++;
                updatePrice();
            }
        });

        noteButton = (Button) findViewById(R.id.button_option_note);
        // The note button is hidden when notes are off, but its listener is still attached.
        if (!Helpers.localNotesEnabled) {
            noteButton.setVisibility(View.GONE);
        }
        noteButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(SelectOptionsActivity.this, NotesActivity.class));
            }
        });

        findViewById(R.id.button_add_to_order).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                addToOrder();
            }
        });

        optionSetsLayout = (LinearLayout) findViewById(R.id.ll_option_sets);
        buildOptions();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Refreshed in onResume so a note written in NotesActivity shows on return; getComment
        // must not return null here.
        String note = currMenuItem.getComment();
        noteButton.setText(note.equals("") ? Constants.noteString : "Note: " + note);
    }

    /**
     * Recursively marks default modifiers selected, together with the defaults of their own
     * sub-option sets; non-default modifiers and their subtrees are left untouched. Nothing is
     * ever deselected, so on a set that already has choices the defaults are added to them.
     */
    private void selectDefaults(ArrayList<CustomObjects.OptionSet> sets) {
        for (CustomObjects.OptionSet set : sets) {
            for (CustomObjects.Modifier mod : set.getModifier_group().getModifiers()) {
                if (mod.getDefault()) {
                    mod.setSelected(true);
                    selectDefaults(mod.getOption_sets());
                }
            }
        }
    }

    // Redraws every option set from the item's state; sub-option sets of selected modifiers follow them.
    private void buildOptions() {
        // Views are cleared first because addOptionSets only appends.
        optionSetsLayout.removeAllViews();
        addOptionSets(currMenuItem.getOption_sets(), 0);
        updatePrice();
    }

    /**
     * Appends one header per set and one row per modifier, indented 16 dp per depth. A selected
     * modifier with sub-option sets has them appended right after its own row at depth + 1, so the
     * first nested level sits 16 dp in.
     */
    private void addOptionSets(ArrayList<CustomObjects.OptionSet> sets, int depth) {
        for (final CustomObjects.OptionSet set : sets) {
            TextView header = new TextView(this);
            String title = set.getName();
            // The suffix appears when requiredCount is positive, meaning a min quantity above 0 or
            // a required flag.
            if (Constants.markRequiredOptionSets && requiredCount(set) > 0) {
                title += " (Required)";
            }
            header.setText(upper(title, Constants.optionItemUpper));
            header.setTypeface(itemFont, Typeface.BOLD);
            header.setTextSize(Constants.optionItemDescFontSize);
            header.setPadding(dp(16 * depth), dp(16), 0, dp(4));
            optionSetsLayout.addView(header);

            for (final CustomObjects.Modifier mod : set.getModifier_group().getModifiers()) {
                View row = getLayoutInflater().inflate(R.layout.layout_option_modifier, optionSetsLayout, false);
                row.setPadding(dp(16 * depth + 8), 0, dp(8), 0);
                TextView name = (TextView) row.findViewById(R.id.tV_mod_name);
                name.setText(upper(mod.getCleanName(), Constants.optionItemUpper));
                name.setTypeface(itemFont);
                name.setTextSize(Constants.optionItemDescFontSize);
                TextView price = (TextView) row.findViewById(R.id.tV_mod_price);
                price.setTypeface(priceFont);
                price.setTextSize(Constants.optionItemPriceFontSize);
                // Prices are in cents, so 150 shows as "+$1.50"; a free modifier shows no price.
                if (mod.getPrice_per_unit() > 0) {
                    price.setText(String.format(Locale.US, "+$%.2f", mod.getPrice_per_unit() / 100));
                }
                if (mod.getSelected()) {
                    row.setBackgroundColor(getResources().getColor(R.color.listSelector));
                }
                LinearLayout controls = (LinearLayout) row.findViewById(R.id.ll_mod_controls);

                // Each row gets one kind of control: level buttons for a price-level modifier,
                // minus and plus for a quantity set, and otherwise a whole-row tap.
                if (mod.getHasPriceLevels()) {
                    // The modifier's quantity is the index of its chosen level.
                    for (int i = 0; i < mod.getPrice_levels().size(); i++) {
                        final int levelIdx = i;
                        CustomObjects.PriceLevel level = mod.getPrice_levels().get(i);
                        Button levelButton = new Button(this);
                        levelButton.setText(level.getPrice_per_unit() > 0 ?
                                String.format(Locale.US, "%s $%.2f", level.getName(), level.getPrice_per_unit() / 100) : level.getName());
                        if (mod.getSelected() && mod.getQuantity() == i) {
                            levelButton.setBackgroundColor(getResources().getColor(R.color.colorAccent));
                        }
                        levelButton.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                // Tapping the highlighted level deselects the modifier and leaves
                                // its quantity as it was. Any other level goes through choose,
                                // which may refuse when the set is full, and the quantity changes
                                // only if choose accepts.
                                if (mod.getSelected() && mod.getQuantity() == levelIdx) {
                                    mod.setSelected(false);
                                } else if (choose(set, mod)) {
                                    mod.setQuantity(levelIdx);
                                }
                                buildOptions();
                            }
                        });
                        controls.addView(levelButton);
                    }
                } else if (set.getIsQuant()) {
                    addQtyButton(controls, "-", set, mod, -1);
                    TextView count = new TextView(this);
                    count.setText(String.valueOf(mod.getQuantity()));
                    count.setPadding(dp(8), 0, dp(8), 0);
                    controls.addView(count);
                    addQtyButton(controls, "+", set, mod, 1);
                } else {
                    // Plain sets toggle on a row tap; selecting goes through choose for limits and
                    // defaults. Deselecting keeps the sub-option choices stored, but they are
                    // hidden, unpriced and unchecked while the parent is off.
                    row.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if (mod.getSelected()) {
                                mod.setSelected(false);
                            } else {
                                choose(set, mod);
                            }
                            buildOptions();
                        }
                    });
                }
                optionSetsLayout.addView(row);

                if (mod.getSelected() && mod.getHasSubOptionSets()) {
                    addOptionSets(mod.getOption_sets(), depth + 1);
                }
            }
        }
    }

    private void addQtyButton(LinearLayout controls, String label, final CustomObjects.OptionSet set,
                              final CustomObjects.Modifier mod, final int change) {
        Button button = new Button(this);
        button.setText(label);
        controls.addView(button, new LinearLayout.LayoutParams(dp(Constants.optionQtyAddWidth), dp(Constants.optionQtyAddHeight)));
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only increases check the set's limit. Decreases stop at 0, and quantity 0
                // deselects, so 1 minus 1 gives 0 and unselected.
                if (change > 0 && limitReached(set)) {
                    return;
                }
                mod.setQuantity(Math.max(0, mod.getQuantity() + change));
                mod.setSelected(mod.getQuantity() > 0);
                buildOptions();
            }
        });
    }

    /**
     * Selects mod within its set: a single-choice set (maxQty 1) drops the other choice, a full
     * multiple-choice set refuses. The defaults of its sub-option sets come with it.
     */
    private boolean choose(CustomObjects.OptionSet set, CustomObjects.Modifier mod) {
        // In a single-choice set every modifier, mod included, is cleared first, so the tapped one
        // ends up as the only selection, with no limit check.
        if (set.getMaxQty() == 1) {
            for (CustomObjects.Modifier other : set.getModifier_group().getModifiers()) {
                other.setSelected(false);
            }
        } else if (limitReached(set)) {
            return false;
        }
        mod.setSelected(true);
        selectDefaults(mod.getOption_sets());
        return true;
    }

    // A set with a maximum that is already full refuses another choice, with an alert.
    private boolean limitReached(CustomObjects.OptionSet set) {
        // A maxQty of 0 or below means unlimited. With maxQty 3 and three choices already counted,
        // the next choice is refused.
        if (set.getMaxQty() > 0 && selectionCount(set) >= set.getMaxQty()) {
            showAlert("Limit Reached", "You may choose up to " + set.getMaxQty() + " for " + set.getName() + ".");
            return true;
        }
        return false;
    }

    private static int selectionCount(CustomObjects.OptionSet set) {
        int count = 0;
        for (CustomObjects.Modifier mod : set.getModifier_group().getModifiers()) {
            if (mod.getSelected()) {
                // In a quantity set a plain modifier counts its quantity, so 2 of one and 1 of
                // another give 3. A price-level modifier, or any modifier in a normal set, counts
                // as 1.
                count += (set.getIsQuant() && !mod.getHasPriceLevels()) ? mod.getQuantity() : 1;
            }
        }
        return count;
    }

    private static int requiredCount(CustomObjects.OptionSet set) {
        // A positive minQty wins, so 2 means two choices are needed; otherwise a required set
        // needs 1 and any other set 0.
        return set.getMinQty() > 0 ? set.getMinQty() : (set.getRequired() ? 1 : 0);
    }

    // The first required set, here or under a selected modifier, without enough choices.
    private static CustomObjects.OptionSet missingRequired(ArrayList<CustomObjects.OptionSet> sets) {
        // Depth first, in display order: a set's own shortfall is reported before any under its
        // modifiers, and the sub-sets of unselected modifiers are skipped.
        for (CustomObjects.OptionSet set : sets) {
            if (selectionCount(set) < requiredCount(set)) {
                return set;
            }
            for (CustomObjects.Modifier mod : set.getModifier_group().getModifiers()) {
                if (mod.getSelected() && mod.getHasSubOptionSets()) {
                    CustomObjects.OptionSet missing = missingRequired(mod.getOption_sets());
                    if (missing != null) {
                        return missing;
                    }
                }
            }
        }
        return null;
    }

    /**
     * Price in cents of the selected modifiers, as checkout shows them: a price-level modifier its
     * level's price, others price times quantity (at least 1), plus their sub-options.
     */
    static double optionsPrice(ArrayList<CustomObjects.OptionSet> sets) {
        double total = 0;
        for (CustomObjects.OptionSet set : sets) {
            for (CustomObjects.Modifier mod : set.getModifier_group().getModifiers()) {
                if (mod.getSelected()) {
                    // For a price-level modifier the quantity holds the level index, not a
                    // multiplier; an index past the end of the list adds nothing.
                    if (mod.getHasPriceLevels()) {
                        if (mod.getQuantity() < mod.getPrice_levels().size()) {
                            total += mod.getPrice_levels().get(mod.getQuantity()).getPrice_per_unit();
                        }
                    } else {
                        // Quantity 0 still prices as one unit: a 75-cent modifier adds 225 at
                        // quantity 3 and 75 at quantity 0 or 1.
                        total += mod.getPrice_per_unit() * Math.max(mod.getQuantity(), 1);
                    }
                    total += optionsPrice(mod.getOption_sets());
                }
            }
        }
        return total;
    }

    private void updatePrice() {
        qtyTextView.setText(String.valueOf(quantity));
        // For example, a base of 899 cents plus options of 300, at quantity 3, gives 3597 cents,
        // shown as "$35.97".
        double cents = (currMenuItem.getPrice_per_unit() + optionsPrice(currMenuItem.getOption_sets())) * quantity;
        priceTextView.setText(String.format(Locale.US, "$%.2f", cents / 100));
    }

    private void addToOrder() {
        CustomObjects.OptionSet missing = missingRequired(currMenuItem.getOption_sets());
        if (missing != null) {
            showAlert("Selection Required", "Please make a selection for " + missing.getName() + ".");
            return;
        }

        // Checkout counts the lines sharing a uniqueQtyGroupID as one line item of that quantity.
        String groupID = CreateObjects.createRandomStr(6);
        // Each unit is a separate clone in its own one-element list, so editing one line later
        // leaves the others alone; quantity 3 adds three lines.
        for (int i = 0; i < quantity; i++) {
            CustomObjects.MenuItem line = currMenuItem.clone();
            line.setUniqueQtyGroupID(groupID);
            ArrayList<CustomObjects.MenuItem> group = new ArrayList<>();
            group.add(line);
            if (presetPosition == 999) {
                MapsActivity.finalOrderArray.add(group);
            } else if (i == 0) {
                MapsActivity.finalOrderArray.set(presetPosition, group);
            } else {
                MapsActivity.finalOrderArray.add(presetPosition + i, group);
            }
        }

        // An item with a prep time or set days may lengthen the cart's lockout; the time is then
        // checked again before checkout.
        CustomObjects.LockOutPeriod oldLP = MapsActivity.maxLockoutPeriod;
        // setMaxLockout replaces the object only when the new period wins, so a changed reference
        // means the lockout grew.
        setMaxLockout(calcLockOutPeriod(currMenuItem));
        if (MapsActivity.maxLockoutPeriod != oldLP) {
            SelectFoodActivity.sendBackToTime = true;
        }
        finish();
    }

    /** The item's prep time (minutes) and available days, unless "daily", as a lockout period. */
    public static CustomObjects.LockOutPeriod calcLockOutPeriod(CustomObjects.MenuItem item) {
        CustomObjects.LockOutPeriod lp = new CustomObjects.LockOutPeriod();
        try {
            // A blank or non-numeric prep time counts as 0 minutes.
            lp.setTotalMinutes(Double.parseDouble(item.getPrepTime()));
        } catch (NumberFormatException e) {
            lp.setTotalMinutes(0.0);
        }
        lp.setItemName(item.getCleanName());
        // Any value other than exactly "daily" is stored as the lockout day text.
        if (!item.getAvailableDays().equals("daily")) {
            lp.setLockOutDay(item.getAvailableDays());
        }
        return lp;
    }

    /** Keeps the longer lockout in MapsActivity.maxLockoutPeriod; at equal length, one with days. */
    public static void setMaxLockout(CustomObjects.LockOutPeriod lp) {
        CustomObjects.LockOutPeriod max = MapsActivity.maxLockoutPeriod;
        // For example, 30 minutes replaces a 20-minute maximum. At 30 against 30, it replaces the
        // maximum only if the current one has no days and the new one does.
        if (lp.getTotalMinutes() > max.getTotalMinutes() || (lp.getTotalMinutes().equals(max.getTotalMinutes()) &&
                max.getLockOutDay().equals("") && !lp.getLockOutDay().equals(""))) {
            MapsActivity.maxLockoutPeriod = lp;
        }
    }

    private static String upper(String text, boolean upper) {
        return upper ? text.toUpperCase() : text;
    }

    private int dp(float value) {
        // Rounds to the nearest pixel: 5 dp at density 2.75 is 13.75, and adding 0.5 then
        // truncating gives 14.
        return (int) (value * density + 0.5f);
    }

    private void showAlert(String alertTitle, String alertMessage) {
        final AlertDialog alertDialog = new AlertDialog.Builder(this).create();
        alertDialog.setTitle(alertTitle);
        alertDialog.setMessage(alertMessage);
        alertDialog.setButton(AlertDialog.BUTTON_NEUTRAL, "OK",
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });
        alertDialog.show();
        // getButton returns the button only after show, which is why the color is set last.
        alertDialog.getButton(AlertDialog.BUTTON_NEUTRAL).setTextColor(Color.DKGRAY);
    }
}
