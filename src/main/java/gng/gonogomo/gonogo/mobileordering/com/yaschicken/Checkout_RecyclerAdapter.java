/*
 * Feeds the checkout screen's RecyclerView with a fixed run of sections: the pickup location, the
 * order type and time, the ordered items, payment, rewards with a promo code, totals with tip
 * buttons, and customer details, each with a header row before it. The list of ordered items is
 * the only part whose length varies. getItemViewType turns a position into a section by offsetting
 * from the item count, onCreateViewHolder inflates the matching holder, and onBindViewHolder fills
 * it from the eight data lists and from static state on Checkout_Activity, MapsActivity, Helpers
 * and LoginActivity. Taps in the holders change that shared static state (selected tender, card,
 * tip, reward, promo input, customer info) and then call back into the hosting activity, for
 * example setTotals or updateAdapterData. The context must therefore be a Checkout_Activity, and
 * each list must hold the entries that the position arithmetic indexes.
 */
package gng.gonogomo.gonogo.mobileordering.com.yaschicken;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Looper;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.HorizontalScrollView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.widget.SwitchCompat;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.google.android.gms.maps.SupportMapFragment;

import java.util.ArrayList;
import java.util.Locale;

/**
 * Every holder type below is a non-static inner class, so its listeners can reach this adapter's
 * context, its data lists and its private helpers such as setSelectedTender, setCardBackgrounds
 * and setSelectedTip.
 */
public class Checkout_RecyclerAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * Cast to Checkout_Activity for every callback, for Glide and for the map fragment lookup; a
     * Context of any other class throws ClassCastException the first time one of those casts runs.
     */
    private Context context;
    /**
     * The section lists are the caller's own objects, stored by reference, and getItemCount adds
     * up all their sizes. getItemViewType and onBindViewHolder expect seven header entries
     * (indices 0 to 6, one per section) and at least one entry in each single-row list.
     */
    private ArrayList<CheckoutHeader_RecyclerItem> dataHeader;
    /**
     * The only list whose length varies: its size n shifts every later section, so the payment
     * header sits at position n + 5 and the customer row at n + 12.
     */
    private ArrayList<CheckoutOrder_RecyclerItem> dataItemSummary;
    private ArrayList<CheckoutLocation_RecyclerItem> dataLocation;
    private ArrayList<CheckoutTypeTime_RecyclerItem> dataOrderInfo;
    private ArrayList<CheckoutPayment_RecyclerItem> dataPayment;
    private ArrayList<CheckoutRewards_RecyclerItem> dataRewards;
    private ArrayList<CheckoutTotals_RecyclerItem> dataTotals;
    private ArrayList<CheckoutCustomer_RecyclerItem> dataCustomer;

    /**
     * Set the first time a location row is created; onCreateViewHolder then returns this same
     * instance for every later request of view type 2 instead of inflating the layout again.
     */
    public RecyclerView.ViewHolder locView;

    /**
     * Switches the shared selected tender to the tender behind button idx (0 to 3). A locked
     * ticket only shows the activity's alert, an idx past the end of MapsActivity.tenders is
     * ignored, and choosing the tender that is already selected returns without refreshing
     * anything.
     */
    private void setSelectedTender(int idx) {
        // The ticket lock blocks tender changes entirely; nothing below runs while it is set.
        if (Checkout_Activity.ticketLocked) {
            ((Checkout_Activity) context).showTicketLockedAlert();
        } else {
            // Guards the get() calls: with two tenders, for example, idx 2 or 3 falls through and
            // the selection stays as it was.
            if (idx < MapsActivity.tenders.size()) {
                // Tenders are compared by their ID string, so a different object with the same ID
                // counts as already selected.
                if (MapsActivity.tenders.get(idx).getTenderID().equals(Checkout_Activity.selectedTender.getTenderID()))
                    return;
                // The entry from the shared tenders list becomes the selection itself, so the
                // setters below change that list entry as well.
                Checkout_Activity.selectedTender = MapsActivity.tenders.get(idx);
                // Records which of the four buttons chose this tender; setTenderButtonColors reads
                // it back to decide which button gets the highlight.
                Checkout_Activity.selectedTender.setBtnIdx(idx);
                // After the new selection is stored, the activity rebuilds the adapter data and
                // then the totals, in that order; both calls happen only when the tender actually
                // changed.
                Checkout_Activity.selectedTender.setSelected(true);
                ((Checkout_Activity) context).updateAdapterData();
                ((Checkout_Activity) context).setTotals();
            }
        }
    }

    /**
     * Repaints the four tender buttons: each gets the neutral tint first, then only the button at
     * the selected tender's btnIdx gets the highlight tint. A btnIdx outside 0 to 3 leaves all
     * four neutral.
     */
    private void setTenderButtonColors(Payment holder) {
        holder.payment_type_1_btn.setBackgroundTintList(ColorStateList.valueOf(Color.parseColor("#E5E5EA")));
        holder.payment_type_2_btn.setBackgroundTintList(ColorStateList.valueOf(Color.parseColor("#E5E5EA")));
        holder.payment_type_3_btn.setBackgroundTintList(ColorStateList.valueOf(Color.parseColor("#E5E5EA")));
        holder.payment_type_4_btn.setBackgroundTintList(ColorStateList.valueOf(Color.parseColor("#E5E5EA")));
        // Read after the reset, so the highlight ends up on one button or none and never stays on
        // a previous choice.
        int tenderIdx = Checkout_Activity.selectedTender.getBtnIdx();
        switch (tenderIdx) {
            case 0:
                holder.payment_type_1_btn.setBackgroundTintList(ColorStateList.valueOf(Color.parseColor("#ffffff")));
                break;
            case 1:
                holder.payment_type_2_btn.setBackgroundTintList(ColorStateList.valueOf(Color.parseColor("#ffffff")));
                break;
            case 2:
                holder.payment_type_3_btn.setBackgroundTintList(ColorStateList.valueOf(Color.parseColor("#ffffff")));
                break;
            case 3:
                holder.payment_type_4_btn.setBackgroundTintList(ColorStateList.valueOf(Color.parseColor("#ffffff")));
                break;
        }
    }

    /**
     * Highlights the chosen saved card and scrolls the card strip to it. It runs from the delayed
     * runnable posted in onBindViewHolder and directly after each card-slot tap.
     */
    private void setCardBackgrounds(Payment holder) {

        // A gift tender uses slot 1 alone: it is given the selected background and the method
        // returns without touching the other slots or the scroll.
        if (Checkout_Activity.selectedTender.getType().equals("gift")) {
            holder.ll_co_payment_btn_1.setBackgroundResource(R.drawable.credit_card_bg_selected);
            return;
        }

        // Finds the first card in Helpers.paymentArray flagged as selected; -1 means no card
        // carries the flag.
        int paymentIdx = -1;
        for (int i = 0; i < Helpers.paymentArray.size(); i++) {
            if (Helpers.paymentArray.get(i).isSelected()) {
                paymentIdx = i;
                break;
            }
        }

        // With no card flagged but at least one saved, card 0 is chosen through the activity so
        // the shared state and the highlight agree. With an empty list paymentIdx stays -1.
        if (paymentIdx == -1) {
            if (Helpers.paymentArray.size() > 0) {
                ((Checkout_Activity) context).setSelectedCard(0);
                paymentIdx = 0;
            }
        }

        //set all cards to be unselected
        holder.ll_co_payment_btn_1.setBackgroundResource(R.drawable.credit_card_bg);
        holder.ll_co_payment_btn_2.setBackgroundResource(R.drawable.credit_card_bg);
        holder.ll_co_payment_btn_3.setBackgroundResource(R.drawable.credit_card_bg);
        holder.ll_co_payment_btn_4.setBackgroundResource(R.drawable.credit_card_bg);
        holder.ll_co_payment_btn_5.setBackgroundResource(R.drawable.credit_card_bg);
        holder.ll_co_payment_btn_6.setBackgroundResource(R.drawable.credit_card_bg);

        // Each slot scrolls the strip to 400 pixels times its index, so index 3 scrolls to x =
        // 1200 and highlights slot 4. An index of 6 or more, or -1, matches no case and gets
        // neither scroll nor highlight, since only six slots exist.
        switch (paymentIdx) {
            case 0:
                holder.horizontalScrollView_payments.smoothScrollTo(0, holder.horizontalScrollView_payments.getBottom());
                holder.ll_co_payment_btn_1.setBackgroundResource(R.drawable.credit_card_bg_selected);
                break;
            case 1:
                holder.horizontalScrollView_payments.smoothScrollTo(400, holder.horizontalScrollView_payments.getBottom());
                holder.ll_co_payment_btn_2.setBackgroundResource(R.drawable.credit_card_bg_selected);
                break;
            case 2:
                holder.horizontalScrollView_payments.smoothScrollTo(800, holder.horizontalScrollView_payments.getBottom());
                holder.ll_co_payment_btn_3.setBackgroundResource(R.drawable.credit_card_bg_selected);
                break;
            case 3:
                holder.horizontalScrollView_payments.smoothScrollTo(1200, holder.horizontalScrollView_payments.getBottom());
                holder.ll_co_payment_btn_4.setBackgroundResource(R.drawable.credit_card_bg_selected);
                break;
            case 4:
                holder.horizontalScrollView_payments.smoothScrollTo(1600, holder.horizontalScrollView_payments.getBottom());
                holder.ll_co_payment_btn_5.setBackgroundResource(R.drawable.credit_card_bg_selected);
                break;
            case 5:
                holder.horizontalScrollView_payments.smoothScrollTo(2000, holder.horizontalScrollView_payments.getBottom());
                holder.ll_co_payment_btn_6.setBackgroundResource(R.drawable.credit_card_bg_selected);
                break;
        }
    }

    /**
     * Applies or clears a reward from Checkout_Activity.userOffers, then always asks the activity
     * to recompute totals, even when idx was out of range and nothing changed.
     */
    private void setActiveReward(int idx) {
        // -1 means deselect: a fresh Reward replaces the shared active one.
        if (idx == -1) {
            Checkout_Activity.activeReward = new CustomObjects.Reward();
        } else {
            // For an index inside the list, the existing activeReward object is updated in place
            // with the offer's id and marked as not a promo code, which is the pair
            // setRewardCellDisplay compares to mark a cell selected.
            if (idx < Checkout_Activity.userOffers.size()) {
                CustomObjects.UserOffer offer = Checkout_Activity.userOffers.get(idx);
                Checkout_Activity.activeReward.setId(offer.getId());
                Checkout_Activity.activeReward.setPromoCode(false);
            }
        }

        ((Checkout_Activity) context).setTotals();

    }

    /**
     * True only when idx lies inside userOffers and that offer reports itself valid. An index past
     * the end, such as 3 with three offers, counts as invalid, so the cell's click handler shows
     * the invalid-reward banner.
     */
    private boolean isValidReward(int idx) {
        if (idx < Checkout_Activity.userOffers.size()) {
            CustomObjects.UserOffer offer = Checkout_Activity.userOffers.get(idx);
            return offer.isValid();
        } else {
            return false;
        }
    }

    /**
     * Styles reward cell idx (0 to 4) from the matching entry in userOffers: makes it visible,
     * sets its selected state, dims it when the offer is invalid and loads its icon. The cell's
     * name label is set by the caller beforehand.
     */
    private void setRewardCellDisplay(Rewards holder, int idx) {

        // Returns before get() when there are fewer offers than the cell being filled, leaving
        // that cell untouched.
        if (idx >= Checkout_Activity.userOffers.size()) {
            return;
        }

        CustomObjects.UserOffer offer = Checkout_Activity.userOffers.get(idx);
        LinearLayout background = null;
        ImageView image = null;

        // Maps the offer index to its cell and icon view. Only five such cells exist, so idx 5 or
        // higher leaves background null and the method returns below.
        switch (idx) {
            case 0:
                background = holder.ll_co_rewards_btn_1;
                image = holder.co_rewards1_icon_iV;
                break;
            case 1:
                background = holder.ll_co_rewards_btn_2;
                image = holder.co_rewards2_icon_iV;
                break;
            case 2:
                background = holder.ll_co_rewards_btn_3;
                image = holder.co_rewards3_icon_iV;
                break;
            case 3:
                background = holder.ll_co_rewards_btn_4;
                image = holder.co_rewards4_icon_iV;
                break;
            case 4:
                background = holder.ll_co_rewards_btn_5;
                image = holder.co_rewards5_icon_iV;
                break;
        }

        if (background == null)
            return;

        background.setVisibility(View.VISIBLE);
        if (offer != null) {
            // The chosen offer's cell is selected, so its click handler takes the offer off when
            // it is tapped again.
            background.setSelected(!Checkout_Activity.activeReward.isPromoCode() && offer.getId().equals(Checkout_Activity.activeReward.getId()));

            // Invalid offers stay visible and tappable but are drawn at half opacity on another
            // background; their click handler shows a banner instead of applying them.
            if (!offer.isValid()) {
                background.setAlpha(0.50f);
                background.setBackgroundResource(R.drawable.rounded_background);
            }

            if (!offer.getImage().equals("")) {
                // The image name is appended to the gift images upload path on the server, and
                // Glide loads it into the cell's icon, tied to the activity's lifecycle.
                String iconStr = "https://www.ordering.example/api/uploads/giftsimages/" + offer.getImage();
                Glide.with(((Checkout_Activity) context)).load(iconStr).into(image);
            }
        }

    }

    /**
     * Handles a tap on tip button n. Tapping the preset that is already chosen does nothing beyond
     * marking the tip as user-chosen, while the custom button (3) is handled on every tap.
     */
    private void setSelectedTip(int n) {
        // 0 : no tip
        // 1 : first tip option
        // 2 : second tip option
        // 3 : custom
        Checkout_Activity.selectedTip.setUserSelected(true);
        // userSelected is set before this test, so even an ignored or blocked tap counts as a user
        // choice. Example: with btnIdx 1, tapping button 1 skips everything below, tapping 2
        // changes the tip, and tapping 3 always reaches the checks.
        if (n == 3 || Checkout_Activity.selectedTip.getBtnIdx() != n) {
            // A locked ticket or a zero total stops the change before any amount is written.
            if (Checkout_Activity.ticketLocked) {
                ((Checkout_Activity) context).showTicketLockedAlert();
                return;
            }

            // A true result ends the tap here, and the tip keeps its previous amount and button.
            if (((Checkout_Activity) context).showAlertIfZeroTotal())
                return;

            // Preset amounts come from Helpers.tipOptions as plain numbers; whether they mean
            // dollars or percent is stored separately below through setFlat.
            switch (n) {
                case 0:
                    Checkout_Activity.selectedTip.setAmount(0);
                    break;
                case 1:
                    Checkout_Activity.selectedTip.setAmount(Helpers.tipOptions.getAmount1());
                    break;
                case 2:
                    Checkout_Activity.selectedTip.setAmount(Helpers.tipOptions.getAmount2());
                    break;
                // The custom case hands over to the activity; for it this method leaves btnIdx,
                // the flat mode and the totals as they are.
                case 3:
                    ((Checkout_Activity) context).customTipClicked();
                    break;
            }

            // For the preset buttons the index and the flat or percent mode are stored together
            // before the totals are recomputed, so setTipButtonsColors highlights button n
            // whenever the totals row is bound.
            if (n != 3) {
                Checkout_Activity.selectedTip.setBtnIdx(n);
                Checkout_Activity.selectedTip.setFlat(Helpers.tipOptions.isFlat());
                ((Checkout_Activity) context).setTotals();
            }
        }
    }

    /**
     * Gives all four tip buttons the neutral background and text tint, then gives the button
     * colours kept in Helpers to the one at selectedTip's btnIdx. An index outside 0 to 3 leaves
     * none highlighted.
     */
    private void setTipButtonsColors(Totals holder) {

        int tipIdx = Checkout_Activity.selectedTip.getBtnIdx();

        holder.tip_option_0_btn.setBackgroundTintList(ColorStateList.valueOf(Color.parseColor("#E5E5EA")));
        holder.tip_option_0_btn.setTextColor(ColorStateList.valueOf(Color.parseColor("#b5b5b5")));

        holder.tip_option_1_btn.setBackgroundTintList(ColorStateList.valueOf(Color.parseColor("#E5E5EA")));
        holder.tip_option_1_btn.setTextColor(ColorStateList.valueOf(Color.parseColor("#b5b5b5")));

        holder.tip_option_2_btn.setBackgroundTintList(ColorStateList.valueOf(Color.parseColor("#E5E5EA")));
        holder.tip_option_2_btn.setTextColor(ColorStateList.valueOf(Color.parseColor("#b5b5b5")));

        holder.tip_option_3_btn.setBackgroundTintList(ColorStateList.valueOf(Color.parseColor("#E5E5EA")));
        holder.tip_option_3_btn.setTextColor(ColorStateList.valueOf(Color.parseColor("#b5b5b5")));

        // Because every button was reset just above, at most one button ends up in the highlight
        // colours.
        switch (tipIdx) {
            case 0:
                holder.tip_option_0_btn.setBackgroundTintList(ColorStateList.valueOf(Helpers.localButtonBackgroundColor));
                holder.tip_option_0_btn.setTextColor(ColorStateList.valueOf(Helpers.localButtonTextColor));
                break;
            case 1:
                holder.tip_option_1_btn.setBackgroundTintList(ColorStateList.valueOf(Helpers.localButtonBackgroundColor));
                holder.tip_option_1_btn.setTextColor(ColorStateList.valueOf(Helpers.localButtonTextColor));
                break;
            case 2:
                holder.tip_option_2_btn.setBackgroundTintList(ColorStateList.valueOf(Helpers.localButtonBackgroundColor));
                holder.tip_option_2_btn.setTextColor(ColorStateList.valueOf(Helpers.localButtonTextColor));
                break;
            case 3:
                holder.tip_option_3_btn.setBackgroundTintList(ColorStateList.valueOf(Helpers.localButtonBackgroundColor));
                holder.tip_option_3_btn.setTextColor(ColorStateList.valueOf(Helpers.localButtonTextColor));
                break;
        }
    }

    // Provide a suitable constructor (depends on the kind of dataset)
    public Checkout_RecyclerAdapter(Context context, ArrayList<CheckoutHeader_RecyclerItem> dataHeader,
                                    ArrayList<CheckoutLocation_RecyclerItem> dataLocation,
                                    ArrayList<CheckoutTypeTime_RecyclerItem> dataOrderInfo,
                                    ArrayList<CheckoutOrder_RecyclerItem> dataItemSummary,
                                    ArrayList<CheckoutPayment_RecyclerItem> dataPayment,
                                    ArrayList<CheckoutRewards_RecyclerItem> dataRewards,
                                    ArrayList<CheckoutTotals_RecyclerItem> dataTotals,
                                    ArrayList<CheckoutCustomer_RecyclerItem> dataCustomer) {
        // Each list is stored by reference without copying or checks. The parameters come in
        // screen order (location, type/time, items, payment and so on), which differs from the
        // field order above, so callers must follow the parameter order.
        this.context = context;
        this.dataHeader = dataHeader;
        this.dataLocation = dataLocation;
        this.dataOrderInfo = dataOrderInfo;
        this.dataItemSummary = dataItemSummary;
        this.dataPayment = dataPayment;
        this.dataRewards = dataRewards;
        this.dataTotals = dataTotals;
        this.dataCustomer = dataCustomer;
    }

    // Create new views (invoked by the layout manager)
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // create a new view
        if (viewType == 1) {

            // Each header row (type 1) gets its own holder; its text and action button are filled
            // per position in onBindViewHolder.
            LayoutInflater inflater = LayoutInflater.from(parent.getContext());
            View view = inflater.inflate(R.layout.checkout_header_recycle, parent, false);
            Header holder = new Header(view);
            return holder;

        } else if (viewType == 2) {

            // the location holder is created once and reused
            if (locView == null) {
                // Inflated only on the first request; afterwards locView is returned, so only one
                // Location holder is ever built and its map fragment lookup happens once.
                LayoutInflater inflater = LayoutInflater.from(parent.getContext());
                View view = inflater.inflate(R.layout.checkout_location_recycle, parent, false);
                Location holder = new Location(view);
                locView = holder;
                return holder;
            } else {
                return locView;
            }

        } else if (viewType == 3) {

            LayoutInflater inflater = LayoutInflater.from(parent.getContext());
            View view = inflater.inflate(R.layout.checkout_type_time_recycle, parent, false);
            TypeTime holder = new TypeTime(view);
            return holder;

        } else if (viewType == 4) {

            LayoutInflater inflater = LayoutInflater.from(parent.getContext());
            View view = inflater.inflate(R.layout.checkout_order_recycle, parent, false);
            Order holder = new Order(view);
            return holder;

        } else if (viewType == 5) {

            LayoutInflater inflater = LayoutInflater.from(parent.getContext());
            View view = inflater.inflate(R.layout.checkout_payment_recycle, parent, false);
            Payment holder = new Payment(view);
            return holder;

        } else if (viewType == 6) {

            LayoutInflater inflater = LayoutInflater.from(parent.getContext());
            View view = inflater.inflate(R.layout.checkout_rewards_recycle, parent, false);
            Rewards holder = new Rewards(view);
            return holder;

        } else if (viewType == 7) {

            LayoutInflater inflater = LayoutInflater.from(parent.getContext());
            View view = inflater.inflate(R.layout.checkout_totals_recycle, parent, false);
            Totals holder = new Totals(view);
            return holder;

        } else {

            // Any type other than 1 to 7 inflates the customer layout, both 8 and the -1 that
            // getItemViewType returns past the last row.
            LayoutInflater inflater = LayoutInflater.from(parent.getContext());
            View view = inflater.inflate(R.layout.checkout_customer_recycle, parent, false);
            Customer holder = new Customer(view);
            return holder;
        }
    }

    // Return the size of your dataset (invoked by the layout manager)
    public int getItemCount() {
        // With seven headers, one row each for location, type/time, payment, rewards, totals and
        // customer, and n ordered items, the count is n + 13; for n = 2 that gives 15 rows at
        // positions 0 to 14.
        return dataHeader.size() + dataLocation.size() + dataOrderInfo.size() + dataItemSummary.size() + dataPayment.size() + dataRewards.size() + dataTotals.size() + dataCustomer.size();
    }

    // Replace the contents of a view (invoked by the layout manager)
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // - get element from your dataset at this position
        // - replace the contents of the view with that element
        if (holder.getItemViewType() == 1) {

            // Headers are told apart by position: 0, 2 and 4 are fixed, and the later ones are
            // offset by the number of ordered items, matching getItemViewType. A header at any
            // other position is left as it was.
            if (position == 0) {
                CheckoutHeader_RecyclerItem data = dataHeader.get(0);
                Header holderView = (Header) holder;
                holderView.co_header_title_lbl.setText(data.getText());
                holderView.co_header_action_btn.setVisibility(View.INVISIBLE);
            } else if (position == 2) {
                CheckoutHeader_RecyclerItem data = dataHeader.get(1);
                Header holderView = (Header) holder;
                holderView.co_header_title_lbl.setText(data.getText());
                holderView.co_header_action_btn.setVisibility(View.INVISIBLE);
            } else if (position == 4) {
                CheckoutHeader_RecyclerItem data = dataHeader.get(2);
                Header holderView = (Header) holder;
                holderView.co_header_title_lbl.setText(data.getText());
                holderView.co_header_action_btn.setVisibility(View.INVISIBLE);
            } else if (position == dataItemSummary.size() + 5) {
                // The payment header (entry 3) is the only one with a live action button: it opens
                // the payment screen while the tender is a card or gift, and is removed from the
                // layout for any other tender.
                CheckoutHeader_RecyclerItem data = dataHeader.get(3);
                Header holderView = (Header) holder;
                holderView.co_header_title_lbl.setText(data.getText());

                if (Checkout_Activity.selectedTender.getType().equals("card") ||
                        Checkout_Activity.selectedTender.getType().equals("gift")) {
                    holderView.co_header_action_btn.setVisibility(View.VISIBLE);
                    holderView.co_header_action_btn.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            ((Checkout_Activity) context).openPaymentActivity();
                        }
                    });
                } else {
                    // GONE here, whereas the other headers use INVISIBLE, which keeps the button's
                    // space in the row.
                    holderView.co_header_action_btn.setVisibility(View.GONE);
                }
            } else if (position == dataItemSummary.size() + 7) {
                CheckoutHeader_RecyclerItem data = dataHeader.get(4);
                Header holderView = (Header) holder;
                holderView.co_header_title_lbl.setText(data.getText());
                holderView.co_header_action_btn.setVisibility(View.INVISIBLE);
            } else if (position == dataItemSummary.size() + 9) {
                CheckoutHeader_RecyclerItem data = dataHeader.get(5);
                Header holderView = (Header) holder;
                holderView.co_header_title_lbl.setText(data.getText());
                holderView.co_header_action_btn.setVisibility(View.INVISIBLE);
            } else if (position == dataItemSummary.size() + 11) {
                CheckoutHeader_RecyclerItem data = dataHeader.get(6);
                Header holderView = (Header) holder;
                holderView.co_header_title_lbl.setText(data.getText());
                holderView.co_header_action_btn.setVisibility(View.INVISIBLE);
            }

        } else if (holder.getItemViewType() == 2) {

            CheckoutLocation_RecyclerItem data = dataLocation.get(0);
            Location holderView = (Location) holder;
            holderView.businessName_lbl.setText(data.getName());
            holderView.businessAddress_lbl.setText(data.getAddress());

            // getMapAsync runs on every bind of this row. The activity itself is passed as the
            // callback, so Checkout_Activity must implement OnMapReadyCallback for this to
            // compile.
            holderView.mapFragment.getMapAsync((Checkout_Activity) context);

        } else if (holder.getItemViewType() == 3) {

            // Only the first dataOrderInfo entry is shown; the row's buttons open the time and
            // type screens through listeners set in the TypeTime constructor.
            CheckoutTypeTime_RecyclerItem data = dataOrderInfo.get(0);
            TypeTime holderView = (TypeTime) holder;
            holderView.co_time_btn.setText(data.getOrderTime());
            holderView.co_type_btn.setText(data.getOrderType());
            holderView.co_type_details_lbl.setText(data.getOrderTypeDetails());

        } else if (holder.getItemViewType() == 4) {

            // Ordered items start at position 5, after three headers, the location row and the
            // type/time row, so position 7 maps to item index 2. The index is final because every
            // listener below captures it.
            final int foaIdx = position - 5;
            CheckoutOrder_RecyclerItem data = dataItemSummary.get(foaIdx);
            final Order holderView = (Order) holder;
            // Listeners are set anew on every bind, replacing those from whichever item this
            // recycled holder showed before, so each tap reaches the index bound last.
            holderView.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Helpers.giveHapticFeedback(holderView.itemView);
                    ((Checkout_Activity) context).launchSelectOptionsActivity(foaIdx);
                }
            });
            holderView.co_item_name_lbl.setText(data.getItemName());
            holderView.co_item_price_lbl.setText(data.getItemPrice());
            holderView.co_mod_name_lbl.setText(data.getItemModName());
            holderView.co_mod_price_lbl.setText(data.getItemModPrice());

            // With notes enabled, both the note label and its icon open the notes screen for this
            // item; otherwise both are hidden but keep their space in the row.
            if (Helpers.localNotesEnabled) {
                holderView.co_item_notes_lbl.setVisibility(View.VISIBLE);
                holderView.co_item_notes_icon_btn.setVisibility(View.VISIBLE);

                holderView.co_item_notes_lbl.setText(data.getItemNote());
                holderView.co_item_notes_lbl.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Helpers.giveHapticFeedback(holderView.co_item_notes_lbl);
                        ((Checkout_Activity) context).launchNotesActivity(foaIdx);
                    }
                });

                holderView.co_item_notes_icon_btn.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Helpers.giveHapticFeedback(holderView.co_item_notes_lbl);
                        ((Checkout_Activity) context).launchNotesActivity(foaIdx);
                    }
                });
            } else {
                holderView.co_item_notes_lbl.setVisibility(View.INVISIBLE);
                holderView.co_item_notes_icon_btn.setVisibility(View.INVISIBLE);
            }

            // The whole row (set above) and the edit icon both open the options screen for the
            // same item index.
            holderView.co_item_edit_icon_btn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Helpers.giveHapticFeedback(holderView.co_item_edit_icon_btn);
                    ((Checkout_Activity) context).launchSelectOptionsActivity(foaIdx);
                }
            });

            // Removal goes through the activity by item index; the adapter's own lists are not
            // changed here.
            holderView.co_item_delete_icon_btn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Helpers.giveHapticFeedback(holderView.co_item_notes_lbl);
                    ((Checkout_Activity) context).removeItem(foaIdx);
                }
            });

        } else if (holder.getItemViewType() == 5) {

            // The card text comes from the single dataPayment entry, but how many slots show is
            // decided by the size of Helpers.paymentArray, so both must describe the same cards in
            // the same order.
            CheckoutPayment_RecyclerItem data = dataPayment.get(0);
            final Payment holderView = (Payment) holder;

            // Tender buttons are labelled and shown only when there are at least two tenders, up
            // to four. With exactly one tender this block changes nothing, and with none the
            // selected tender is forced to a card tender.
            if (MapsActivity.tenders.size() > 0) {
                if (MapsActivity.tenders.size() > 1) {
                    holderView.payment_type_1_btn.setText(MapsActivity.tenders.get(0).getCleanName());

                    holderView.payment_type_view.setVisibility(View.VISIBLE);
                    holderView.payment_type_1_btn.setVisibility(View.VISIBLE);
                    holderView.payment_type_2_btn.setVisibility(View.VISIBLE);
                    holderView.payment_type_2_btn.setText(MapsActivity.tenders.get(1).getCleanName());
                    if (MapsActivity.tenders.size() > 2) {
                        holderView.payment_type_3_btn.setVisibility(View.VISIBLE);
                        holderView.payment_type_3_btn.setText(MapsActivity.tenders.get(2).getCleanName());
                        if (MapsActivity.tenders.size() > 3) {
                            holderView.payment_type_4_btn.setVisibility(View.VISIBLE);
                            holderView.payment_type_4_btn.setText(MapsActivity.tenders.get(3).getCleanName());
                        }
                    }
                }
            } else {
                // With no tenders loaded, the shared selection is overwritten with type "card" and
                // tender ID "1", so the card branch below runs.
                Checkout_Activity.selectedTender.setType("card");
                Checkout_Activity.selectedTender.setTenderID("1");
            }

            // Recoloured on every bind from the selected tender's btnIdx.
            setTenderButtonColors(holderView);

            // The tender icon is hidden first and shown again only by the last branch, when the
            // tender is neither card nor gift and has an icon name.
            holderView.payment_icon.setVisibility(View.GONE);
            // Three display modes follow, chosen by the selected tender's type: the saved cards, a
            // single gift card slot, or the tender's own icon.
            if (Checkout_Activity.selectedTender.getType().equals("card")) {
                // Slots 2-6 are hidden first and shown again for each card there is.
                holderView.ll_co_payment_btn_2.setVisibility(View.GONE);
                holderView.ll_co_payment_btn_3.setVisibility(View.GONE);
                holderView.ll_co_payment_btn_4.setVisibility(View.GONE);
                holderView.ll_co_payment_btn_5.setVisibility(View.GONE);
                holderView.ll_co_payment_btn_6.setVisibility(View.GONE);
                // Each further card needs all the earlier ones: with paymentArray size 3, slots 1
                // to 3 are filled and 4 to 6 stay GONE. There are only six slots, so a seventh
                // card is never shown.
                if (Helpers.paymentArray.size() > 0) {
                    holderView.horizontalScrollView_payments.setVisibility(View.VISIBLE);

                    //set first payment method
                    holderView.ll_co_payment_btn_1.setVisibility(View.VISIBLE);

                    holderView.cc_expiration1.setVisibility(View.VISIBLE);
                    holderView.cc_type1.setVisibility(View.VISIBLE);
                    holderView.cc_remove_btn_1.setVisibility(View.VISIBLE);

                    // Slot 1's expiry, type icon and remove button are made visible again first,
                    // because the add-card state below hides them on this same holder.
                    holderView.cc_num1.setText(data.getNum1());
                    holderView.cc_expiration1.setText(data.getExpiration1());
                    holderView.cc_type1.setImageDrawable(this.getCardTypeIcon(data.getType1()));

                    if (Helpers.paymentArray.size() > 1) {

                        holderView.ll_co_payment_btn_2.setVisibility(View.VISIBLE);
                        holderView.cc_num2.setText(data.getNum2());
                        holderView.cc_expiration2.setText(data.getExpiration2());
                        holderView.cc_type2.setImageDrawable(this.getCardTypeIcon(data.getType2()));

                        if (Helpers.paymentArray.size() > 2) {

                            holderView.ll_co_payment_btn_3.setVisibility(View.VISIBLE);
                            holderView.cc_num3.setText(data.getNum3());
                            holderView.cc_expiration3.setText(data.getExpiration3());
                            holderView.cc_type3.setImageDrawable(this.getCardTypeIcon(data.getType3()));

                            if (Helpers.paymentArray.size() > 3) {

                                holderView.ll_co_payment_btn_4.setVisibility(View.VISIBLE);
                                holderView.cc_num4.setText(data.getNum4());
                                holderView.cc_expiration4.setText(data.getExpiration4());
                                holderView.cc_type4.setImageDrawable(this.getCardTypeIcon(data.getType4()));

                                if (Helpers.paymentArray.size() > 4) {

                                    holderView.ll_co_payment_btn_5.setVisibility(View.VISIBLE);
                                    holderView.cc_num5.setText(data.getNum5());
                                    holderView.cc_expiration5.setText(data.getExpiration5());
                                    holderView.cc_type5.setImageDrawable(this.getCardTypeIcon(data.getType5()));

                                    if (Helpers.paymentArray.size() > 5) {

                                        holderView.ll_co_payment_btn_6.setVisibility(View.VISIBLE);
                                        holderView.cc_num6.setText(data.getNum6());
                                        holderView.cc_expiration6.setText(data.getExpiration6());
                                        holderView.cc_type6.setImageDrawable(this.getCardTypeIcon(data.getType6()));

                                    }

                                }


                            }

                        }
                    }
                } else {
                    //show a "add payment" card
                    holderView.ll_co_payment_btn_1.setVisibility(View.VISIBLE);
                    // With no saved cards, slot 1 becomes an add-card prompt with its details
                    // hidden; tapping it still goes through the listener set in the Payment
                    // constructor.
                    holderView.ll_co_payment_btn_1.setBackgroundResource(R.drawable.credit_card_bg_selected);
                    holderView.cc_num1.setText(context.getString(R.string.add_card));
                    holderView.cc_expiration1.setVisibility(View.INVISIBLE);
                    holderView.cc_type1.setVisibility(View.INVISIBLE);
                    holderView.cc_remove_btn_1.setVisibility(View.INVISIBLE);

                }
            } else if (Checkout_Activity.selectedTender.getType().equals("gift")) {
                // Gift mode uses only slot 1, filled from Checkout_Activity.giftCard with the gift
                // icon; slots 2 to 6 are hidden below.
                holderView.ll_co_payment_btn_1.setVisibility(View.VISIBLE);
                // A null or empty raw code shows the add-card label and hides the remove button.
                // Otherwise the stored code is shown as entered, with its remove button.
                if (Checkout_Activity.giftCard.getRawCode() == null || Checkout_Activity.giftCard.getRawCode().equals("")) {
                    holderView.cc_num1.setText(context.getString(R.string.add_card));
                    holderView.cc_remove_btn_1.setVisibility(View.INVISIBLE);
                } else {
                    holderView.cc_num1.setText(Checkout_Activity.giftCard.getRawCode());
                    holderView.cc_remove_btn_1.setVisibility(View.VISIBLE);
                }
                holderView.cc_expiration1.setVisibility(View.INVISIBLE);

                holderView.cc_type1.setVisibility(View.VISIBLE);
                // getCardTypeIcon maps "gift" to the same icon as "ecard".
                holderView.cc_type1.setImageDrawable(this.getCardTypeIcon("gift"));

                holderView.ll_co_payment_btn_2.setVisibility(View.GONE);
                holderView.ll_co_payment_btn_3.setVisibility(View.GONE);
                holderView.ll_co_payment_btn_4.setVisibility(View.GONE);
                holderView.ll_co_payment_btn_5.setVisibility(View.GONE);
                holderView.ll_co_payment_btn_6.setVisibility(View.GONE);
            } else {
                //other tenders show their icon instead of cards
                if (!Checkout_Activity.selectedTender.getIcon().equals("")) {
                    // Only when the tender has a non-empty icon name are the card slots hidden and
                    // the icon loaded from the business images upload path on the server.
                    holderView.ll_co_payment_btn_1.setVisibility(View.GONE);
                    holderView.ll_co_payment_btn_2.setVisibility(View.GONE);
                    holderView.ll_co_payment_btn_3.setVisibility(View.GONE);
                    holderView.ll_co_payment_btn_4.setVisibility(View.GONE);
                    holderView.ll_co_payment_btn_5.setVisibility(View.GONE);
                    holderView.ll_co_payment_btn_6.setVisibility(View.GONE);
                    holderView.payment_icon.setVisibility(View.VISIBLE);
                    String iconStr = "https://www.ordering.example/api/uploads/businessimages/" + Checkout_Activity.selectedTender.getIcon();
                    Glide.with(((Checkout_Activity) context)).load(iconStr).into(holderView.payment_icon);
                }
            }

            // setCardBackgrounds runs 1.5 seconds after this bind, on the main thread, against the
            // holder captured here; the card highlight and the scroll are applied then rather than
            // during the bind.
            Handler mainHandler = new Handler(Looper.getMainLooper());
            mainHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    setCardBackgrounds(holderView);
                }
            }, 1500);

        } else if (holder.getItemViewType() == 6) {

            // Reward cells are filled in order from the single dataRewards entry, stopping at the
            // first null or empty name: if name 3 is empty, only cells 1 and 2 are set. The strip
            // and the swipe hint start visible and are hidden below when there is no first reward.
            CheckoutRewards_RecyclerItem data = dataRewards.get(0);
            final Rewards holderView = (Rewards) holder;
            holderView.horizontalScrollView_rewards.setVisibility(View.VISIBLE);
            holderView.tv_swipe_for_more.setVisibility(View.VISIBLE);
            if (data.getRewardsName1() != null && !data.getRewardsName1().equals("")) {
                holderView.co_rewards1_name_lbl.setText(data.getRewardsName1());
                setRewardCellDisplay(holderView, 0);
                if (data.getRewardsName2() != null && !data.getRewardsName2().equals("")) {
                    holderView.co_rewards2_name_lbl.setText(data.getRewardsName2());
                    setRewardCellDisplay(holderView, 1);
                    if (data.getRewardsName3() != null && !data.getRewardsName3().equals("")) {
                        holderView.co_rewards3_name_lbl.setText(data.getRewardsName3());
                        setRewardCellDisplay(holderView, 2);
                        if (data.getRewardsName4() != null && !data.getRewardsName4().equals("")) {
                            holderView.co_rewards4_name_lbl.setText(data.getRewardsName4());
                            setRewardCellDisplay(holderView, 3);
                            if (data.getRewardsName5() != null && !data.getRewardsName5().equals("")) {
                                holderView.co_rewards5_name_lbl.setText(data.getRewardsName5());
                                setRewardCellDisplay(holderView, 4);
                                // The sixth cell, which opens the rewards screen, appears only
                                // when all five names are filled and there are more than five
                                // offers.
                                if (Checkout_Activity.userOffers.size() > 5) {
                                    holderView.ll_co_rewards_btn_6.setVisibility(View.VISIBLE);
                                }
                            }
                        }
                    }
                }
            } else {
                // No first reward and logged out: cell 1 becomes a sign-in prompt. Its click
                // handler compares against this exact label to decide whether to launch login.
                if (!LoginActivity.globalLoggedIn) {
                    holderView.co_rewards1_name_lbl.setText(R.string.rewards_not_logged_in);
                    holderView.ll_co_rewards_btn_1.setVisibility(View.VISIBLE);
                    holderView.co_rewards1_icon_iV.setImageDrawable(ContextCompat.getDrawable(AppApplication.getContext(), R.drawable.icon_click));
                    holderView.co_rewards1_icon_iV.setVisibility(View.VISIBLE);
                    holderView.tv_swipe_for_more.setVisibility(View.GONE);

                } else {
                    // Logged in with no rewards: the strip and the hint are hidden, while the
                    // promo field below is still shown.
                    holderView.tv_swipe_for_more.setVisibility(View.GONE);
                    holderView.horizontalScrollView_rewards.setVisibility(View.GONE);
                }
            }

            // A fresh rounded drawable is fetched on each bind and set as the promo button's
            // background once the tint has been chosen.
            Drawable roundedButton = ContextCompat.getDrawable(context, R.drawable.rounded_button);
            // The button offers apply unless the active reward is a promo code with an id. In that
            // case it offers remove, takes the error colour and disables the text field, so the
            // applied code cannot be edited.
            if (Checkout_Activity.activeReward.getId().equals("") || !Checkout_Activity.activeReward.isPromoCode()) {
                holderView.co_rewards_promo_btn.setText(R.string.apply_promo);

                holderView.co_rewards_promo_btn.setBackgroundTintList(ColorStateList.valueOf(Helpers.localButtonBackgroundColor));
                holderView.co_rewards_promo_tF.setEnabled(true);
            } else {
                holderView.co_rewards_promo_btn.setText(R.string.remove_promo);
                if (roundedButton != null) {
                    holderView.co_rewards_promo_btn.setBackgroundTintList(ColorStateList.valueOf(ContextCompat.getColor(context, R.color.colorError)));
                    roundedButton.setTint(ContextCompat.getColor(context, R.color.colorError));
                }
                holderView.co_rewards_promo_tF.setEnabled(false);
            }
            holderView.co_rewards_promo_btn.setBackground(roundedButton);
            // The field shows Checkout_Activity.promoCodeInput, which the promo button's handler
            // updates before validating and clears when removing.
            holderView.co_rewards_promo_tF.setText(Checkout_Activity.promoCodeInput);

        } else if (holder.getItemViewType() == 7) {

            // Subtotal and tax always show. The fee, discount and tip lines appear only when their
            // text is non-empty.
            CheckoutTotals_RecyclerItem data = dataTotals.get(0);
            Totals holderView = (Totals) holder;
            holderView.co_totals_subtotal_title_lbl.setText(data.getSubtotalTitle());
            holderView.co_totals_subtotal_value_lbl.setText(data.getSubtotalValue());
            holderView.co_totals_tax_title_lbl.setText(data.getTaxTitle());
            holderView.co_totals_tax_value_lbl.setText(data.getTaxValue());

            if (data.getFeeTitle().equals("")) {
                holderView.co_totals_fee_title_lbl.setVisibility(View.GONE);
                holderView.co_totals_fee_value_lbl.setVisibility(View.GONE);
            } else {
                holderView.co_totals_fee_title_lbl.setVisibility(View.VISIBLE);
                holderView.co_totals_fee_value_lbl.setVisibility(View.VISIBLE);
                holderView.co_totals_fee_title_lbl.setText(data.getFeeTitle());
                holderView.co_totals_fee_value_lbl.setText(data.getFeeValue());
            }

            if (data.getDiscountTitle().equals("")) {
                holderView.co_totals_discount_title_lbl.setVisibility(View.GONE);
                holderView.co_totals_discount_value_lbl.setVisibility(View.GONE);
            } else {
                holderView.co_totals_discount_title_lbl.setVisibility(View.VISIBLE);
                holderView.co_totals_discount_value_lbl.setVisibility(View.VISIBLE);
                holderView.co_totals_discount_title_lbl.setText(data.getDiscountTitle());
                holderView.co_totals_discount_value_lbl.setText(data.getDiscountValue());
            }

            // The tip line tests its value rather than its title, so a tip title with an empty
            // value stays hidden.
            if (data.getTipValue().equals("")) {
                holderView.co_totals_tip_title_lbl.setVisibility(View.GONE);
                holderView.co_totals_tip_value_lbl.setVisibility(View.GONE);
            } else {
                holderView.co_totals_tip_title_lbl.setVisibility(View.VISIBLE);
                holderView.co_totals_tip_value_lbl.setVisibility(View.VISIBLE);
                holderView.co_totals_tip_title_lbl.setText(data.getTipTitle());
                holderView.co_totals_tip_value_lbl.setText(data.getTipValue());
            }

            // Tip buttons appear only when tip options are enabled and the order is not a cash
            // order; otherwise the whole tip bar and its buttons are GONE.
            if (Helpers.tipOptions.isEnabled() && !Checkout_Activity.isCashOrder()) {
                holderView.tip_view.setVisibility(View.VISIBLE);

                holderView.tip_option_0_btn.setVisibility(View.VISIBLE);
                holderView.tip_option_1_btn.setVisibility(View.VISIBLE);
                holderView.tip_option_2_btn.setVisibility(View.VISIBLE);
                holderView.tip_option_3_btn.setVisibility(View.VISIBLE);

                setTipButtonsColors(holderView);

                String text1, text2;
                // Whole amounts drop the decimals: 15.0 becomes "15" and 2.5 becomes "2.50".
                // Locale.US keeps a dot as the decimal separator whatever the device locale.
                if (Helpers.tipOptions.getAmount1() % 1 == 0) {
                    text1 = String.format(Locale.US, "%.0f", Helpers.tipOptions.getAmount1());
                } else {
                    text1 = String.format(Locale.US, "%.2f", Helpers.tipOptions.getAmount1());
                }

                if (Helpers.tipOptions.getAmount2() % 1 == 0) {
                    text2 = String.format(Locale.US, "%.0f", Helpers.tipOptions.getAmount2());
                } else {
                    text2 = String.format(Locale.US, "%.2f", Helpers.tipOptions.getAmount2());
                }

                // Flat tips get a dollar prefix and percent tips a percent suffix: flat 2.5 and 5
                // show "$2.50" and "$5", percent 15 and 20 show "15%" and "20%". The custom
                // button's text is not set here.
                if (Helpers.tipOptions.isFlat()) {
                    holderView.tip_option_0_btn.setText("$0");
                    text1 = "$" + text1;
                    text2 = "$" + text2;
                } else {
                    holderView.tip_option_0_btn.setText("0%");
                    text1 += "%";
                    text2 += "%";
                }

                holderView.tip_option_1_btn.setText(text1);
                holderView.tip_option_2_btn.setText(text2);

            } else {
                holderView.tip_view.setVisibility(View.GONE);

                holderView.tip_option_0_btn.setVisibility(View.GONE);
                holderView.tip_option_1_btn.setVisibility(View.GONE);
                holderView.tip_option_2_btn.setVisibility(View.GONE);
                holderView.tip_option_3_btn.setVisibility(View.GONE);
            }

        } else if (holder.getItemViewType() == 8) {

            // Setting these fields fires the TextWatchers added in the Customer constructor, which
            // write the bound values back into savedCustomerInfo and into this same data entry;
            // setChecked fires the switch listener only when the state actually changes.
            CheckoutCustomer_RecyclerItem data = dataCustomer.get(0);
            Customer holderView = (Customer) holder;
            holderView.co_customer_name_tF.setText(data.getCustomerName());
            holderView.co_customer_phone_tF.setText(data.getCustomerPhone());
            holderView.co_customer_email_tF.setText(data.getCustomerEmail());
            holderView.co_customer_text_updates_switch.setChecked(data.getTextUpdatesSwitch());
            holderView.co_customer_text_updates_lbl.setText(data.getTextUpdatesLabel());
        }
    }

    /**
     * Picks a card brand icon by name without regard to case, so "VISA" and "visa" match; any
     * other name gets the generic card icon. Icons are loaded through the application context, not
     * the activity.
     */
    private Drawable getCardTypeIcon(String ccType) {
        Drawable icon = null;
        switch (ccType.toLowerCase()) {
            case "visa":
                icon = ContextCompat.getDrawable(AppApplication.getContext(), R.drawable.visaicon);
                break;
            case "amex":
                icon = ContextCompat.getDrawable(AppApplication.getContext(), R.drawable.americanexpressicon);
                break;
            case "mastercard":
                icon = ContextCompat.getDrawable(AppApplication.getContext(), R.drawable.mastercardicon);
                break;
            // ecard and gift share one icon.
            case "ecard":
            case "gift":
                icon = ContextCompat.getDrawable(AppApplication.getContext(), R.drawable.ecardicon);
                break;
            case "discover":
                icon = ContextCompat.getDrawable(AppApplication.getContext(), R.drawable.discovericon);
                break;
            default:
                icon = ContextCompat.getDrawable(AppApplication.getContext(), R.drawable.othercardicon);
                break;
        }

        return icon;
    }

    /**
     * Returns the view type stored as a string on the section's item. For n ordered items: 0
     * header, 1 location, 2 header, 3 type/time, 4 header, 5 to n+4 items, then header, payment,
     * header, rewards, header, totals, header, customer at n+5 to n+12. Later positions return -1.
     */
    public int getItemViewType(int position) {
        // fixed sections around the variable-length list of ordered items

        if (position < 1) {
            // Each viewType string must parse as an integer; a non-numeric value throws
            // NumberFormatException here.
            CheckoutHeader_RecyclerItem header = dataHeader.get(0);
            return Integer.parseInt(header.getViewType());
        } else if (position == 1) {
            CheckoutLocation_RecyclerItem location = dataLocation.get(0);
            return Integer.parseInt(location.getViewType());
        } else if (position == 2) {
            CheckoutHeader_RecyclerItem header = dataHeader.get(1);
            return Integer.parseInt(header.getViewType());
        } else if (position == 3) {
            CheckoutTypeTime_RecyclerItem order = dataOrderInfo.get(0);
            return Integer.parseInt(order.getViewType());
        } else if (position == 4) {
            CheckoutHeader_RecyclerItem header = dataHeader.get(2);
            return Integer.parseInt(header.getViewType());
        } else if (position < dataItemSummary.size() + 5) {
            CheckoutOrder_RecyclerItem summary = dataItemSummary.get(0);
            return Integer.parseInt(summary.getViewType());
        } else if (position == dataItemSummary.size() + 5) {
            CheckoutHeader_RecyclerItem header = dataHeader.get(3);
            return Integer.parseInt(header.getViewType());
        } else if (position == dataItemSummary.size() + 6) {
            CheckoutPayment_RecyclerItem payment = dataPayment.get(0);
            return Integer.parseInt(payment.getViewType());
        } else if (position == dataItemSummary.size() + 7) {
            CheckoutHeader_RecyclerItem header = dataHeader.get(4);
            return Integer.parseInt(header.getViewType());
        } else if (position == dataItemSummary.size() + 8) {
            CheckoutRewards_RecyclerItem rewards = dataRewards.get(0);
            return Integer.parseInt(rewards.getViewType());
        } else if (position == dataItemSummary.size() + 9) {
            CheckoutHeader_RecyclerItem header = dataHeader.get(5);
            return Integer.parseInt(header.getViewType());
        } else if (position == dataItemSummary.size() + 10) {
            CheckoutTotals_RecyclerItem totals = dataTotals.get(0);
            return Integer.parseInt(totals.getViewType());
        } else if (position == dataItemSummary.size() + 11) {
            CheckoutHeader_RecyclerItem header = dataHeader.get(6);
            return Integer.parseInt(header.getViewType());
        } else if (position == dataItemSummary.size() + 12) {
            CheckoutCustomer_RecyclerItem customer = dataCustomer.get(0);
            return Integer.parseInt(customer.getViewType());
        } else
            return -1;

    }

    // Provide a reference to the views for each data item
    // Complex data items may need more than one view per item, and
    // you provide access to all the views for a data item in a view holder
    public class Header extends RecyclerView.ViewHolder {
        /**
         * Header holder: a title and an action button whose visibility and click handler are set
         * per position in onBindViewHolder.
         */
        TextView co_header_title_lbl;
        ImageButton co_header_action_btn;

        public Header(View v) {
            super(v);
            co_header_title_lbl = (TextView) v.findViewById(R.id.co_header_title_lbl);
            co_header_action_btn = (ImageButton) v.findViewById(R.id.co_header_action_btn);
        }

    }

    /**
     * Location holder; tapping either the business name or the address opens the map for the place
     * through the activity.
     */
    public class Location extends RecyclerView.ViewHolder {
        /**
         * Not found inside this holder's view: the constructor looks the fragment up by id in the
         * activity's fragment manager.
         */
        SupportMapFragment mapFragment;
        TextView businessName_lbl;
        TextView businessAddress_lbl;

        public Location(View v) {
            super(v);
            businessName_lbl = (TextView) v.findViewById(R.id.businessName_lbl);
            businessAddress_lbl = (TextView) v.findViewById(R.id.businessAddress_lbl);
            mapFragment = (SupportMapFragment) (((Checkout_Activity) context).getSupportFragmentManager()
                    .findFragmentById(R.id.co_map_mV));

            businessName_lbl.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ((Checkout_Activity) context).openMapForPlace();
                }
            });

            businessAddress_lbl.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ((Checkout_Activity) context).openMapForPlace();
                }
            });
        }
    }

    /**
     * Type/time holder: the time button and its edit icon both open the order time screen, and the
     * type button and its edit icon both open the order type screen, each with haptic feedback.
     */
    public class TypeTime extends RecyclerView.ViewHolder {
        Button co_time_btn;
        Button co_type_btn;
        ImageButton co_edit_time_btn;
        ImageButton co_edit_type_btn;
        TextView co_type_details_lbl;

        public TypeTime(View v) {
            super(v);
            co_time_btn = (Button) v.findViewById(R.id.co_time_btn);
            co_type_btn = (Button) v.findViewById(R.id.co_type_btn);
            co_edit_time_btn = (ImageButton) v.findViewById(R.id.co_edit_time_btn);
            co_edit_type_btn = (ImageButton) v.findViewById(R.id.co_edit_type_btn);
            co_type_details_lbl = (TextView) v.findViewById(R.id.co_type_details_lbl);

            co_time_btn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Helpers.giveHapticFeedback(co_time_btn);
                    ((Checkout_Activity) context).launchOrderTimeActivity();
                }
            });

            co_type_btn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Helpers.giveHapticFeedback(co_type_btn);
                    ((Checkout_Activity) context).launchOrderTypeActivity();
                }
            });

            co_edit_time_btn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Helpers.giveHapticFeedback(co_edit_time_btn);
                    ((Checkout_Activity) context).launchOrderTimeActivity();
                }
            });

            co_edit_type_btn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Helpers.giveHapticFeedback(co_edit_type_btn);
                    ((Checkout_Activity) context).launchOrderTypeActivity();
                }
            });
        }
    }

    /**
     * Item row holder. Its listeners are set in onBindViewHolder instead of here, because they
     * need the item index of the current bind.
     */
    public class Order extends RecyclerView.ViewHolder {
        TextView co_item_name_lbl;
        TextView co_item_price_lbl;
        TextView co_mod_name_lbl;
        TextView co_mod_price_lbl;
        TextView co_item_notes_lbl;
        ImageButton co_item_notes_icon_btn;
        ImageButton co_item_edit_icon_btn;
        ImageButton co_item_delete_icon_btn;

        public Order(View v) {
            super(v);
            co_item_name_lbl = (TextView) v.findViewById(R.id.co_item_name_lbl);
            co_item_price_lbl = (TextView) v.findViewById(R.id.co_item_price_lbl);
            co_mod_name_lbl = (TextView) v.findViewById(R.id.co_mod_name_lbl);
            co_mod_price_lbl = (TextView) v.findViewById(R.id.co_mod_price_lbl);
            co_item_notes_lbl = (TextView) v.findViewById(R.id.co_item_notes_lbl);
            co_item_notes_icon_btn = (ImageButton) v.findViewById(R.id.co_item_notes_icon_btn);
            co_item_edit_icon_btn = (ImageButton) v.findViewById(R.id.co_item_edit_icon_btn);
            co_item_delete_icon_btn = (ImageButton) v.findViewById(R.id.co_item_delete_icon_btn);

        }
    }

    /**
     * Payment holder: up to four tender buttons above a strip of six card slots, each slot with a
     * number, expiry, type icon and remove button. Every listener is wired once here and passes a
     * fixed index.
     */
    public class Payment extends RecyclerView.ViewHolder {

        LinearLayout payment_type_view;
        Button payment_type_1_btn, payment_type_2_btn, payment_type_3_btn, payment_type_4_btn;

        HorizontalScrollView horizontalScrollView_payments;
        ImageView payment_icon;

        LinearLayout ll_co_payment_btn_1, ll_co_payment_btn_2, ll_co_payment_btn_3,
                ll_co_payment_btn_4, ll_co_payment_btn_5, ll_co_payment_btn_6;

        ImageButton cc_remove_btn_1, cc_remove_btn_2, cc_remove_btn_3, cc_remove_btn_4, cc_remove_btn_5, cc_remove_btn_6;
        TextView cc_num1, cc_num2, cc_num3, cc_num4, cc_num5, cc_num6;
        TextView cc_expiration1, cc_expiration2, cc_expiration3, cc_expiration4, cc_expiration5, cc_expiration6;
        ImageView cc_type1, cc_type2, cc_type3, cc_type4, cc_type5, cc_type6;

        public Payment(View v) {
            super(v);

            payment_type_view = (LinearLayout) v.findViewById(R.id.payment_type_view);

            payment_type_1_btn = (Button) v.findViewById(R.id.payment_type_1_btn);
            payment_type_2_btn = (Button) v.findViewById(R.id.payment_type_2_btn);
            payment_type_3_btn = (Button) v.findViewById(R.id.payment_type_3_btn);
            payment_type_4_btn = (Button) v.findViewById(R.id.payment_type_4_btn);

            horizontalScrollView_payments = (HorizontalScrollView) v.findViewById(R.id.horizontalScrollView_payments);
            payment_icon = (ImageView) v.findViewById(R.id.payment_icon);

            ll_co_payment_btn_1 = (LinearLayout) v.findViewById(R.id.ll_co_payment_btn_1);
            ll_co_payment_btn_2 = (LinearLayout) v.findViewById(R.id.ll_co_payment_btn_2);
            ll_co_payment_btn_3 = (LinearLayout) v.findViewById(R.id.ll_co_payment_btn_3);
            ll_co_payment_btn_4 = (LinearLayout) v.findViewById(R.id.ll_co_payment_btn_4);
            ll_co_payment_btn_5 = (LinearLayout) v.findViewById(R.id.ll_co_payment_btn_5);
            ll_co_payment_btn_6 = (LinearLayout) v.findViewById(R.id.ll_co_payment_btn_6);

            cc_remove_btn_1 = (ImageButton) v.findViewById(R.id.co_payment1_remove_btn);
            cc_remove_btn_2 = (ImageButton) v.findViewById(R.id.co_payment2_remove_btn);
            cc_remove_btn_3 = (ImageButton) v.findViewById(R.id.co_payment3_remove_btn);
            cc_remove_btn_4 = (ImageButton) v.findViewById(R.id.co_payment4_remove_btn);
            cc_remove_btn_5 = (ImageButton) v.findViewById(R.id.co_payment5_remove_btn);
            cc_remove_btn_6 = (ImageButton) v.findViewById(R.id.co_payment6_remove_btn);

            cc_num1 = (TextView) v.findViewById(R.id.co_payment1_number_lbl);
            cc_num2 = (TextView) v.findViewById(R.id.co_payment2_number_lbl);
            cc_num3 = (TextView) v.findViewById(R.id.co_payment3_number_lbl);
            cc_num4 = (TextView) v.findViewById(R.id.co_payment4_number_lbl);
            cc_num5 = (TextView) v.findViewById(R.id.co_payment5_number_lbl);
            cc_num6 = (TextView) v.findViewById(R.id.co_payment6_number_lbl);

            cc_expiration1 = (TextView) v.findViewById(R.id.co_payment1_expiration_lbl);
            cc_expiration2 = (TextView) v.findViewById(R.id.co_payment2_expiration_lbl);
            cc_expiration3 = (TextView) v.findViewById(R.id.co_payment3_expiration_lbl);
            cc_expiration4 = (TextView) v.findViewById(R.id.co_payment4_expiration_lbl);
            cc_expiration5 = (TextView) v.findViewById(R.id.co_payment5_expiration_lbl);
            cc_expiration6 = (TextView) v.findViewById(R.id.co_payment6_expiration_lbl);

            cc_type1 = (ImageView) v.findViewById(R.id.co_payment1_type_iV);
            cc_type2 = (ImageView) v.findViewById(R.id.co_payment2_type_iV);
            cc_type3 = (ImageView) v.findViewById(R.id.co_payment3_type_iV);
            cc_type4 = (ImageView) v.findViewById(R.id.co_payment4_type_iV);
            cc_type5 = (ImageView) v.findViewById(R.id.co_payment5_type_iV);
            cc_type6 = (ImageView) v.findViewById(R.id.co_payment6_type_iV);

            // Each tender tap goes through setSelectedTender, then repaints the buttons from the
            // resulting btnIdx, even when the tap was blocked or ignored.
            payment_type_1_btn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Helpers.giveHapticFeedback(payment_type_1_btn);
                    setSelectedTender(0);
                    setTenderButtonColors(Payment.this);
                }
            });

            payment_type_2_btn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Helpers.giveHapticFeedback(payment_type_2_btn);
                    setSelectedTender(1);
                    setTenderButtonColors(Payment.this);
                }
            });

            payment_type_3_btn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Helpers.giveHapticFeedback(payment_type_3_btn);
                    setSelectedTender(2);
                    setTenderButtonColors(Payment.this);
                }
            });

            payment_type_4_btn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Helpers.giveHapticFeedback(payment_type_4_btn);
                    setSelectedTender(3);
                    setTenderButtonColors(Payment.this);
                }
            });

            // Each card tap tells the activity which slot index was chosen, then
            // setCardBackgrounds reads Helpers.paymentArray for the flagged card and highlights it
            // at once, without the delay used on bind.
            ll_co_payment_btn_1.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Helpers.giveHapticFeedback(ll_co_payment_btn_1);
                    ((Checkout_Activity) context).setSelectedCard(0);
                    setCardBackgrounds(Payment.this);
                }
            });

            ll_co_payment_btn_2.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Helpers.giveHapticFeedback(ll_co_payment_btn_2);
                    ((Checkout_Activity) context).setSelectedCard(1);
                    setCardBackgrounds(Payment.this);
                }
            });

            ll_co_payment_btn_3.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Helpers.giveHapticFeedback(ll_co_payment_btn_3);
                    ((Checkout_Activity) context).setSelectedCard(2);
                    setCardBackgrounds(Payment.this);
                }
            });

            ll_co_payment_btn_4.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Helpers.giveHapticFeedback(ll_co_payment_btn_4);
                    ((Checkout_Activity) context).setSelectedCard(3);
                    setCardBackgrounds(Payment.this);
                }
            });

            ll_co_payment_btn_5.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Helpers.giveHapticFeedback(ll_co_payment_btn_5);
                    ((Checkout_Activity) context).setSelectedCard(4);
                    setCardBackgrounds(Payment.this);
                }
            });

            ll_co_payment_btn_6.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Helpers.giveHapticFeedback(ll_co_payment_btn_6);
                    ((Checkout_Activity) context).setSelectedCard(5);
                    setCardBackgrounds(Payment.this);
                }
            });

            // Remove buttons pass their slot index to the activity; in gift mode slot 1's button
            // is the only visible one and passes 0.
            cc_remove_btn_1.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ((Checkout_Activity) context).removePaymentMethod(0);
                }
            });

            cc_remove_btn_2.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ((Checkout_Activity) context).removePaymentMethod(1);
                }
            });

            cc_remove_btn_3.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ((Checkout_Activity) context).removePaymentMethod(2);
                }
            });

            cc_remove_btn_4.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ((Checkout_Activity) context).removePaymentMethod(3);
                }
            });

            cc_remove_btn_5.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ((Checkout_Activity) context).removePaymentMethod(4);
                }
            });

            cc_remove_btn_6.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ((Checkout_Activity) context).removePaymentMethod(5);
                }
            });
        }
    }

    /**
     * Rewards holder: five offer cells, a sixth cell that opens the rewards screen, and a promo
     * code field with its apply or remove button.
     */
    public class Rewards extends RecyclerView.ViewHolder {

        HorizontalScrollView horizontalScrollView_rewards;
        LinearLayout ll_co_rewards_btn_1, ll_co_rewards_btn_2, ll_co_rewards_btn_3,
                ll_co_rewards_btn_4, ll_co_rewards_btn_5, ll_co_rewards_btn_6;

        TextView co_rewards_promo_btn;
        EditText co_rewards_promo_tF;

        TextView tv_swipe_for_more;

        ImageView co_rewards1_icon_iV;
        TextView co_rewards1_name_lbl;
        ImageView co_rewards2_icon_iV;
        TextView co_rewards2_name_lbl;
        ImageView co_rewards3_icon_iV;
        TextView co_rewards3_name_lbl;
        ImageView co_rewards4_icon_iV;
        TextView co_rewards4_name_lbl;
        ImageView co_rewards5_icon_iV;
        TextView co_rewards5_name_lbl;
        ImageView co_rewards6_icon_iV;
        TextView co_rewards6_name_lbl;

        public Rewards(View v) {
            super(v);

            horizontalScrollView_rewards = (HorizontalScrollView) v.findViewById(R.id.horizontalScrollView_rewards);
            ll_co_rewards_btn_1 = (LinearLayout) v.findViewById(R.id.ll_co_rewards_btn_1);
            ll_co_rewards_btn_2 = (LinearLayout) v.findViewById(R.id.ll_co_rewards_btn_2);
            ll_co_rewards_btn_3 = (LinearLayout) v.findViewById(R.id.ll_co_rewards_btn_3);
            ll_co_rewards_btn_4 = (LinearLayout) v.findViewById(R.id.ll_co_rewards_btn_4);
            ll_co_rewards_btn_5 = (LinearLayout) v.findViewById(R.id.ll_co_rewards_btn_5);
            ll_co_rewards_btn_6 = (LinearLayout) v.findViewById(R.id.ll_co_rewards_btn_6);

            co_rewards_promo_btn = (TextView) v.findViewById(R.id.co_rewards_promo_btn);
            co_rewards_promo_tF = (EditText) v.findViewById(R.id.co_rewards_promo_tF);

            tv_swipe_for_more = (TextView) v.findViewById(R.id.tv_swipe_for_more);

            co_rewards1_icon_iV = (ImageView) v.findViewById(R.id.co_rewards1_icon_iV);
            co_rewards1_name_lbl = (TextView) v.findViewById(R.id.co_rewards1_name_lbl);

            co_rewards2_icon_iV = (ImageView) v.findViewById(R.id.co_rewards2_icon_iV);
            co_rewards2_name_lbl = (TextView) v.findViewById(R.id.co_rewards2_name_lbl);

            co_rewards3_icon_iV = (ImageView) v.findViewById(R.id.co_rewards3_icon_iV);
            co_rewards3_name_lbl = (TextView) v.findViewById(R.id.co_rewards3_name_lbl);

            co_rewards4_icon_iV = (ImageView) v.findViewById(R.id.co_rewards4_icon_iV);
            co_rewards4_name_lbl = (TextView) v.findViewById(R.id.co_rewards4_name_lbl);

            co_rewards5_icon_iV = (ImageView) v.findViewById(R.id.co_rewards5_icon_iV);
            co_rewards5_name_lbl = (TextView) v.findViewById(R.id.co_rewards5_name_lbl);

            co_rewards6_icon_iV = (ImageView) v.findViewById(R.id.co_rewards6_icon_iV);
            co_rewards6_name_lbl = (TextView) v.findViewById(R.id.co_rewards6_name_lbl);

            // The promo button's text colour is set once here; its text, tint and background
            // change per bind.
            co_rewards_promo_btn.setTextColor(ColorStateList.valueOf(Helpers.localButtonTextColor));
            co_rewards_promo_btn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Helpers.giveHapticFeedback(co_rewards_promo_btn);
                    // A locked ticket blocks both applying and removing a promo code.
                    if (Checkout_Activity.ticketLocked) {
                        ((Checkout_Activity) context).showTicketLockedAlert();
                        return;
                    }

                    // Removal needs an active promo code with an id: the reward and the saved
                    // input are cleared and the totals recomputed. Otherwise the typed text is
                    // stored in promoCodeInput, so the next bind shows it again, and passed to the
                    // activity for validation.
                    if (!Checkout_Activity.activeReward.getId().equals("") && Checkout_Activity.activeReward.isPromoCode()) {
                        Checkout_Activity.activeReward = new CustomObjects.Reward();
                        Checkout_Activity.promoCodeInput = "";
                        ((Checkout_Activity) context).setTotals();
                    } else {
                        Checkout_Activity.promoCodeInput = co_rewards_promo_tF.getText().toString();
                        ((Checkout_Activity) context).validatePromoCode(co_rewards_promo_tF.getText().toString());
                    }
                }
            });

            // Each offer cell scrolls the strip to 400 pixels times its index (cell 1 to x = 0,
            // cell 5 to x = 1600), then applies or clears its own offer.
            ll_co_rewards_btn_1.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Helpers.giveHapticFeedback(ll_co_rewards_btn_1);
                    // Posting defers the scroll to the view's message queue, after the current
                    // click has been handled.
                    horizontalScrollView_rewards.post(new Runnable() {
                        @Override
                        public void run() {
                            horizontalScrollView_rewards.smoothScrollTo(0, horizontalScrollView_rewards.getBottom());
                        }
                    });

                    // Cell 1 doubles as the sign-in prompt: a logged-out user whose cell shows
                    // exactly the not-logged-in text is sent to login instead of applying a
                    // reward.
                    if (!LoginActivity.globalLoggedIn && co_rewards1_name_lbl.getText().equals(context.getString(R.string.rewards_not_logged_in))) {
                        ((Checkout_Activity) context).launchLoginActivity();
                    } else if (!isValidReward(0)) {
                        ((Checkout_Activity) context).showInvalidRewardBanner(0);
                    } else {
                        // isSelected is the state left by setRewardCellDisplay at the last bind,
                        // not set by these handlers. A cell selected then is treated as a tap to
                        // remove the reward; any other tap applies offer 0 and gives the other
                        // cells the plain background.
                        if (ll_co_rewards_btn_1.isSelected()) {
                            ll_co_rewards_btn_1.setBackgroundResource(R.drawable.rounded_square);
                            // Only this cell's background is reset here; the selected flag itself
                            // changes only when setRewardCellDisplay runs again.
                            setActiveReward(-1);
                        } else {
                            ll_co_rewards_btn_1.setBackgroundResource(R.drawable.rounded_square_selected);
                            ll_co_rewards_btn_2.setBackgroundResource(R.drawable.rounded_square);
                            ll_co_rewards_btn_3.setBackgroundResource(R.drawable.rounded_square);
                            ll_co_rewards_btn_4.setBackgroundResource(R.drawable.rounded_square);
                            ll_co_rewards_btn_5.setBackgroundResource(R.drawable.rounded_square);
                            ll_co_rewards_btn_6.setBackgroundResource(R.drawable.rounded_square);
                            setActiveReward(0);
                        }
                    }
                }
            });

            // Cells 2 to 5 follow cell 1's pattern without the login check, each with its own
            // offer index and scroll offset.
            ll_co_rewards_btn_2.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Helpers.giveHapticFeedback(ll_co_rewards_btn_2);
                    horizontalScrollView_rewards.post(new Runnable() {
                        @Override
                        public void run() {
                            horizontalScrollView_rewards.smoothScrollTo(400, horizontalScrollView_rewards.getBottom());
                        }
                    });

                    // There is no login branch here: an invalid or missing offer 1 shows the
                    // banner with index 1.
                    if (!isValidReward(1)) {
                        ((Checkout_Activity) context).showInvalidRewardBanner(1);
                    } else {
                        if (ll_co_rewards_btn_2.isSelected()) {
                            ll_co_rewards_btn_2.setBackgroundResource(R.drawable.rounded_square);
                            setActiveReward(-1);
                        } else {
                            ll_co_rewards_btn_2.setBackgroundResource(R.drawable.rounded_square_selected);
                            ll_co_rewards_btn_1.setBackgroundResource(R.drawable.rounded_square);
                            ll_co_rewards_btn_3.setBackgroundResource(R.drawable.rounded_square);
                            ll_co_rewards_btn_4.setBackgroundResource(R.drawable.rounded_square);
                            ll_co_rewards_btn_5.setBackgroundResource(R.drawable.rounded_square);
                            ll_co_rewards_btn_6.setBackgroundResource(R.drawable.rounded_square);
                            setActiveReward(1);
                        }
                    }
                }
            });

            ll_co_rewards_btn_3.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Helpers.giveHapticFeedback(ll_co_rewards_btn_3);
                    horizontalScrollView_rewards.post(new Runnable() {
                        @Override
                        public void run() {
                            horizontalScrollView_rewards.smoothScrollTo(800, horizontalScrollView_rewards.getBottom());
                        }
                    });

                    if (!isValidReward(2)) {
                        ((Checkout_Activity) context).showInvalidRewardBanner(2);
                    } else {
                        if (ll_co_rewards_btn_3.isSelected()) {
                            ll_co_rewards_btn_3.setBackgroundResource(R.drawable.rounded_square);
                            setActiveReward(-1);
                        } else {
                            ll_co_rewards_btn_3.setBackgroundResource(R.drawable.rounded_square_selected);
                            ll_co_rewards_btn_1.setBackgroundResource(R.drawable.rounded_square);
                            ll_co_rewards_btn_2.setBackgroundResource(R.drawable.rounded_square);
                            ll_co_rewards_btn_4.setBackgroundResource(R.drawable.rounded_square);
                            ll_co_rewards_btn_5.setBackgroundResource(R.drawable.rounded_square);
                            ll_co_rewards_btn_6.setBackgroundResource(R.drawable.rounded_square);
                            setActiveReward(2);
                        }
                    }
                }
            });

            ll_co_rewards_btn_4.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Helpers.giveHapticFeedback(ll_co_rewards_btn_4);
                    horizontalScrollView_rewards.post(new Runnable() {
                        @Override
                        public void run() {
                            horizontalScrollView_rewards.smoothScrollTo(1200, horizontalScrollView_rewards.getBottom());
                        }
                    });

                    if (!isValidReward(3)) {
                        ((Checkout_Activity) context).showInvalidRewardBanner(3);
                    } else {
                        if (ll_co_rewards_btn_4.isSelected()) {
                            ll_co_rewards_btn_4.setBackgroundResource(R.drawable.rounded_square);
                            setActiveReward(-1);
                        } else {
                            ll_co_rewards_btn_4.setBackgroundResource(R.drawable.rounded_square_selected);
                            ll_co_rewards_btn_1.setBackgroundResource(R.drawable.rounded_square);
                            ll_co_rewards_btn_2.setBackgroundResource(R.drawable.rounded_square);
                            ll_co_rewards_btn_3.setBackgroundResource(R.drawable.rounded_square);
                            ll_co_rewards_btn_5.setBackgroundResource(R.drawable.rounded_square);
                            ll_co_rewards_btn_6.setBackgroundResource(R.drawable.rounded_square);
                            setActiveReward(3);
                        }
                    }
                }
            });

            ll_co_rewards_btn_5.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Helpers.giveHapticFeedback(ll_co_rewards_btn_5);
                    horizontalScrollView_rewards.post(new Runnable() {
                        @Override
                        public void run() {
                            horizontalScrollView_rewards.smoothScrollTo(1600, horizontalScrollView_rewards.getBottom());
                        }
                    });

                    if (!isValidReward(4)) {
                        ((Checkout_Activity) context).showInvalidRewardBanner(4);
                    } else {
                        if (ll_co_rewards_btn_5.isSelected()) {
                            ll_co_rewards_btn_5.setBackgroundResource(R.drawable.rounded_square);
                            setActiveReward(-1);
                        } else {
                            ll_co_rewards_btn_5.setBackgroundResource(R.drawable.rounded_square_selected);
                            ll_co_rewards_btn_1.setBackgroundResource(R.drawable.rounded_square);
                            ll_co_rewards_btn_2.setBackgroundResource(R.drawable.rounded_square);
                            ll_co_rewards_btn_3.setBackgroundResource(R.drawable.rounded_square);
                            ll_co_rewards_btn_4.setBackgroundResource(R.drawable.rounded_square);
                            ll_co_rewards_btn_6.setBackgroundResource(R.drawable.rounded_square);
                            setActiveReward(4);
                        }
                    }
                }
            });

            // last cell opens the rewards screen
            ll_co_rewards_btn_6.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Helpers.giveHapticFeedback(ll_co_rewards_btn_6);
                    horizontalScrollView_rewards.post(new Runnable() {
                        @Override
                        public void run() {
                            horizontalScrollView_rewards.smoothScrollTo(2000, horizontalScrollView_rewards.getBottom());
                        }
                    });

                    // The sixth cell gives cells 1 to 5 the plain background but leaves
                    // activeReward unchanged before the rewards screen opens.
                    ll_co_rewards_btn_1.setBackgroundResource(R.drawable.rounded_square);
                    ll_co_rewards_btn_2.setBackgroundResource(R.drawable.rounded_square);
                    ll_co_rewards_btn_3.setBackgroundResource(R.drawable.rounded_square);
                    ll_co_rewards_btn_4.setBackgroundResource(R.drawable.rounded_square);
                    ll_co_rewards_btn_5.setBackgroundResource(R.drawable.rounded_square);

                    ((Checkout_Activity) context).launchRewardsActivity();
                }
            });
        }
    }

    /**
     * Totals holder: title and value labels for each total line and four tip buttons, 0 to 3,
     * whose taps go to setSelectedTip with that index.
     */
    public class Totals extends RecyclerView.ViewHolder {
        TextView co_totals_subtotal_title_lbl;
        TextView co_totals_tax_title_lbl;
        TextView co_totals_fee_title_lbl;
        TextView co_totals_discount_title_lbl;
        TextView co_totals_tip_title_lbl;
        TextView co_totals_subtotal_value_lbl;
        TextView co_totals_tax_value_lbl;
        TextView co_totals_fee_value_lbl;
        TextView co_totals_discount_value_lbl;
        TextView co_totals_tip_value_lbl;

        Button tip_option_0_btn;
        Button tip_option_1_btn;
        Button tip_option_2_btn;
        Button tip_option_3_btn;

        LinearLayout tip_view;

        public Totals(View v) {
            super(v);

            co_totals_subtotal_title_lbl = (TextView) v.findViewById(R.id.co_totals_subtotal_title_lbl);
            co_totals_tax_title_lbl = (TextView) v.findViewById(R.id.co_totals_tax_title_lbl);
            co_totals_fee_title_lbl = (TextView) v.findViewById(R.id.co_totals_fee_title_lbl);
            co_totals_discount_title_lbl = (TextView) v.findViewById(R.id.co_totals_discount_title_lbl);
            co_totals_tip_title_lbl = (TextView) v.findViewById(R.id.co_totals_tip_title_lbl);
            co_totals_subtotal_value_lbl = (TextView) v.findViewById(R.id.co_totals_subtotal_value_lbl);
            co_totals_tax_value_lbl = (TextView) v.findViewById(R.id.co_totals_tax_value_lbl);
            co_totals_fee_value_lbl = (TextView) v.findViewById(R.id.co_totals_fee_value_lbl);
            co_totals_discount_value_lbl = (TextView) v.findViewById(R.id.co_totals_discount_value_lbl);
            co_totals_tip_value_lbl = (TextView) v.findViewById(R.id.co_totals_tip_value_lbl);

            tip_option_0_btn = (Button) v.findViewById(R.id.tip_option_0_btn);
            tip_option_1_btn = (Button) v.findViewById(R.id.tip_option_1_btn);
            tip_option_2_btn = (Button) v.findViewById(R.id.tip_option_2_btn);
            tip_option_3_btn = (Button) v.findViewById(R.id.tip_option_3_btn);

            tip_view = (LinearLayout) v.findViewById(R.id.tip_view);


            tip_option_0_btn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Helpers.giveHapticFeedback(tip_option_0_btn);
                    setSelectedTip(0);
                }
            });

            tip_option_1_btn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Helpers.giveHapticFeedback(tip_option_1_btn);
                    setSelectedTip(1);
                }
            });

            tip_option_2_btn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Helpers.giveHapticFeedback(tip_option_2_btn);
                    setSelectedTip(2);
                }
            });

            tip_option_3_btn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Helpers.giveHapticFeedback(tip_option_3_btn);
                    setSelectedTip(3);
                }
            });
        }
    }

    /**
     * Customer holder: each field's listener keeps Checkout_Activity.savedCustomerInfo and the
     * first dataCustomer entry in step with the screen on every change, including changes made by
     * setText during a bind.
     */
    public class Customer extends RecyclerView.ViewHolder {
        TextView co_customer_name_tF;
        TextView co_customer_phone_tF;
        TextView co_customer_email_tF;
        SwitchCompat co_customer_text_updates_switch;
        TextView co_customer_text_updates_lbl;

        public Customer(View v) {
            super(v);

            co_customer_name_tF = (TextView) v.findViewById(R.id.co_customer_name_tF);
            co_customer_phone_tF = (TextView) v.findViewById(R.id.co_customer_phone_tF);
            co_customer_email_tF = (TextView) v.findViewById(R.id.co_customer_email_tF);
            co_customer_text_updates_switch = (SwitchCompat) v.findViewById(R.id.co_customer_text_updates_switch);
            co_customer_text_updates_lbl = (TextView) v.findViewById(R.id.co_customer_text_updates_lbl);

            // Only afterTextChanged does any work in these watchers; the other two callbacks are
            // required by TextWatcher and left empty.
            co_customer_name_tF.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

                }

                @Override
                public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

                }

                @Override
                public void afterTextChanged(Editable editable) {
                    // Stored under the "name" key and in the data entry, so a rebind shows the
                    // latest text.
                    Checkout_Activity.savedCustomerInfo.put("name", editable.toString());
                    dataCustomer.get(0).setCustomerName(editable.toString());
                }
            });

            co_customer_phone_tF.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

                }

                @Override
                public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

                }

                @Override
                public void afterTextChanged(Editable editable) {
                    // Groups a phone number as it is typed into 3-3-4. Typing "5551" gives
                    // "555-1"; typing on to "555-1234" gives "555-123-4". Deleting back to "555-"
                    // leaves the text alone, since index 3 already holds the dash.
                    if (editable.length() > 0) {
                        // Only lengths 4 and 8 are acted on, which is just after the fourth and
                        // eighth characters are typed.
                        if (editable.length() == 4 || editable.length() == 8 && editable.length() < 9) {
                            if (editable.length() == 4) {
                                //insert '-' after third char
                                if (!Character.toString(editable.charAt(3)).equals("-")) {
                                    // The dash goes in before the last typed character. Editing
                                    // the Editable makes this watcher run again, now at length 5
                                    // or 9, which matches neither case and only saves the text.
                                    editable.insert(editable.length() - 1, "-");
                                }
                            } else {
                                if (!Character.toString(editable.charAt(7)).equals("-")) {
                                    editable.insert(editable.length() - 1, "-");
                                }
                            }
                        }
                    }

                    // Saved after any formatting, so the stored phone includes the inserted
                    // dashes.
                    Checkout_Activity.savedCustomerInfo.put("phone", editable.toString());
                    dataCustomer.get(0).setCustomerPhone(editable.toString());
                }
            });

            // Email is stored as typed, with no formatting, under the "email" key and in the data
            // entry.
            co_customer_email_tF.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

                }

                @Override
                public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

                }

                @Override
                public void afterTextChanged(Editable editable) {

                    Checkout_Activity.savedCustomerInfo.put("email", editable.toString());
                    dataCustomer.get(0).setCustomerEmail(editable.toString());
                }
            });

            // Stores a boolean under "textUpdates" and in the data entry; setChecked in
            // onBindViewHolder reaches this only when the state actually changes.
            co_customer_text_updates_switch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                    dataCustomer.get(0).setTextUpdatesSwitch(b);
                    if (b) {
                        Checkout_Activity.savedCustomerInfo.put("textUpdates", true);
                    } else {
                        Checkout_Activity.savedCustomerInfo.put("textUpdates", false);
                    }
                }
            });

        }
    }

}
