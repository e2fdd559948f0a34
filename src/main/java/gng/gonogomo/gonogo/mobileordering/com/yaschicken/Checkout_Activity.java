/*
 * Runs the checkout screen: one scrolling list whose sections (location, order type and time, cart
 * lines, payment, rewards, totals, customer) are rebuilt from static state shared with the other
 * ordering screens, plus the payloads sent to the server for totals, promo codes, order creation
 * and payment. onCreate picks a default tip and builds placeholder sections; onResume refreshes
 * payment methods, offers and contact data and then asks the server for totals, whose reply
 * enables the pay button. Tapping pay runs the time, contact, payment and total checks in that
 * order, creates the order, pays for it, and then shows a completion dialog. Each step reports
 * through a callback where true means continue, false means a plain failure and null means an
 * alert was already shown. Once order creation starts, ticketLocked blocks edits to the cart, and
 * the stored database and POS order ids let a retry skip steps that already succeeded.
 */
package gng.gonogomo.gonogo.mobileordering.com.yaschicken;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.location.Location;
import android.net.Uri;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.text.method.DigitsKeyListener;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.shasin.notificationbanner.Banner;

import java.text.NumberFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

import org.json.JSONException;

import sqip.CardEntry;

public class Checkout_Activity extends AppCompatActivity implements OnMapReadyCallback {

    /**
     * Points at the live checkout screen so that code outside this instance, such as
     * showAuthFailureAlert, can build dialogs on it; set in onCreate and cleared in onDestroy only
     * if no newer instance has replaced it.
     */
    @SuppressLint("StaticFieldLeak")
    public static Context checkoutContext;

    RecyclerView recyclerView;
    /**
     * Created at field initialization with the activity as its context and attached to the list in
     * onCreate.
     */
    RecyclerView.LayoutManager layoutManager = new LinearLayoutManager(this);

    /**
     * Close area of whichever banner was shown last; showDiscountAppliedBanner and
     * showInvalidRewardBanner set it right before bannerClickListener wires it, so that listener
     * must run after one of them.
     */
    RelativeLayout relativeLayout_banner_cancel;

    /**
     * Log tag used by the map camera code in onMapReady.
     */
    private static final String TAG = "MapFragment";
    /**
     * Markers added in onMapReady; the camera bounds are built from every marker in this list.
     */
    private final ArrayList<Marker> mMarkerArray = new ArrayList<>();
    /**
     * Same list object as the shared cart in MapsActivity, not a copy, so removing a line here
     * changes the cart every screen sees. Each inner list is one cart line; its first element is
     * the item used for display and payloads.
     */
    private final ArrayList<ArrayList<CustomObjects.MenuItem>> finalOrderArray = MapsActivity.finalOrderArray;

    public static Location globalLocation;
    /**
     * Offers returned for the logged-in user by checkForOffers; the rewards section shows at most
     * the first five and showInvalidRewardBanner reads them by position.
     */
    public static ArrayList<CustomObjects.UserOffer> userOffers = new ArrayList<>();
    /**
     * Tender chosen for payment; setPaymentRecyclerData fills it with the first known tender, or a
     * card tender with id "1", when it has no id yet. Its id and type decide cash handling, gift
     * cards and the paymentMethodId field.
     */
    public static CustomObjects.CustomTender selectedTender = new CustomObjects.CustomTender();
    /**
     * Tip choice that survives between visits; onCreate only applies defaults while the user has
     * not picked one, and formatTipForPayload turns it into the payload's flat or percent tip.
     */
    public static CustomObjects.Tip selectedTip = new CustomObjects.Tip();
    /**
     * Customer contact map with the keys name, phone, email and textUpdates; it is sent as
     * contactInfo when the order is created and checked by isContactCompleted first.
     */
    public static HashMap<String, Object> savedCustomerInfo = new HashMap<>();
    /**
     * Reward or promo applied to the cart; a non-empty id adds it to the cart payload as either
     * promo or loyalty discount ids depending on isPromoCode.
     */
    public static CustomObjects.Reward activeReward = new CustomObjects.Reward();
    /**
     * Set just before the card entry screen is launched; onResume checks it to tell a return from
     * card entry apart from an ordinary resume and clears it once the saved card is handled.
     */
    public static Boolean waitingOnSquare = false;
    /**
     * Card that will pay for the order; for gift tenders setSelectedCard points it at giftCard
     * instead of a saved method.
     */
    public static CustomObjects.CreditCard selectedCard = new CustomObjects.CreditCard();
    /**
     * Gift card typed into showGiftCardEntryPrompt; its raw code is sent as giftCardNumber on both
     * the order and the payment.
     */
    public static CustomObjects.CreditCard giftCard = new CustomObjects.CreditCard();
    /**
     * Delivery tracking link taken from a successful doordash payment response.
     */
    public static String trackingURL = "";
    /**
     * Becomes true right before the create-order request and nothing in this class clears it;
     * while true, the launch and edit methods refuse changes and back press offers to cancel the
     * order instead.
     */
    public static boolean ticketLocked = false;
    /**
     * Tells setPaymentRecyclerData to select the first saved card once, after a method has been
     * added elsewhere.
     */
    public static boolean paymentMethodAdded = false;
    /**
     * Set when the user accepts the future-time prompt in isOrderTimeValid, so the repeated pay
     * tap does not ask again.
     */
    public static boolean futureTimeConfirmed = false;
    /**
     * Remaining gift card balance reported by a successful payment response.
     */
    public static String giftCardBalance = "";
    public static String promoCodeInput = "";

    /**
     * Server-calculated totals in cents (display code divides by 100); a total of -1 is treated as
     * a failed calculation that keeps the pay button disabled.
     */
    CustomObjects.Totals totals = new CustomObjects.Totals();

    /**
     * Single loader dialog reused for every step; its message is changed before each show and
     * hideDialog hides it without destroying it, so onDestroy dismisses it.
     */
    private ProgressDialog mDialog;
    /**
     * Database order id from a successful create-order response; while non-empty, openOrder
     * reports success at once so a payment retry does not create a second order.
     */
    private String newDBOrderId = "";
    /**
     * POS order id from a successful payment; while non-empty, payForOrder skips charging again.
     */
    private String newPOSOrderId = "";
    private Button pay_total_btn;

    /**
     * Map handed over in onMapReady and used by its load callbacks.
     */
    private GoogleMap gMap;

    // Declare Assign Array
    ArrayList<CheckoutHeader_RecyclerItem> arrayListHeader = new ArrayList<>();
    ArrayList<CheckoutLocation_RecyclerItem> arrayListLocation = new ArrayList<>();
    ArrayList<CheckoutTypeTime_RecyclerItem> arrayListOrderInfo = new ArrayList<>();
    ArrayList<CheckoutOrder_RecyclerItem> arrayListMenuItems = new ArrayList<>();
    ArrayList<CheckoutPayment_RecyclerItem> arrayListPayment = new ArrayList<>();
    ArrayList<CheckoutRewards_RecyclerItem> arrayListRewards = new ArrayList<>();
    ArrayList<CheckoutTotals_RecyclerItem> arrayListTotals = new ArrayList<>();
    ArrayList<CheckoutCustomer_RecyclerItem> arrayListCustomer = new ArrayList<>();


    /**
     * Creates the loader before anything else because setupView and onResume call showDialog, and
     * sets tip defaults before the first totals request so the payload includes them.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.checkout_activity);
        checkoutContext = this;
        pay_total_btn = findViewById(R.id.pay_total_btn);

        recyclerView = findViewById(R.id.rvCheckoutActivity);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setItemAnimator(new DefaultItemAnimator());

        //Open Loader Dialog
        mDialog = new ProgressDialog(this);
        mDialog.setMessage("Configuring checkout...");
        mDialog.setCancelable(false);
        mDialog.setIndeterminate(true);
        showDialog();

        // Defaults apply only until the user touches the tip. A delivery default overrides the
        // general default: with a general default of 1, a delivery default of 2 and a delivery
        // order, the button index ends at 2 and the amount becomes the second configured amount.
        // Other indexes leave the amount as it was.
        if (!selectedTip.isUserSelected()) {
            selectedTip.setFlat(Helpers.tipOptions.isFlat());

            if (Helpers.tipOptions.getDefaultPos() != -1) {
                selectedTip.setBtnIdx(Helpers.tipOptions.getDefaultPos());
            }

            if (Helpers.tipOptions.getDeliveryDefaultPos() != -1 &&
                    OrderTypeActivity.selectedOrderType.getType().equals("delivery")) {
                selectedTip.setBtnIdx(Helpers.tipOptions.getDeliveryDefaultPos());
            }

            if (selectedTip.getBtnIdx() == 1) {
                selectedTip.setAmount(Helpers.tipOptions.getAmount1());
            } else if (selectedTip.getBtnIdx() == 2) {
                selectedTip.setAmount(Helpers.tipOptions.getAmount2());
            }
        }

        // Builds the placeholder list; the real section contents come from onResume, which runs
        // after onCreate.
        setupView();
    }

    /**
     * Runs on every return to the screen, so the payment, offer and contact sections pick up
     * changes made on other screens; the location, order info, summary and totals refreshes at the
     * end run on both paths below.
     */
    @Override
    protected void onResume() {
        super.onResume();
        mDialog.setMessage("Configuring checkout...");
        showDialog();
        SelectOptionsActivity.presetPosition = 999;

        // Vault added card if necessary.
        if (waitingOnSquare && CardEntryBackgroundHandler.savedCard != null &&
                CardEntryBackgroundHandler.savedCard.isNull("id") == false) {

            // Cleared first so a later resume does not vault the same card twice.
            waitingOnSquare = false;

            // Logged-in users have the card vaulted on the server and the payment section is
            // redrawn in the callback; guests have the card added straight to the local payment
            // list using the location network id and short name.
            if (LoginActivity.globalLoggedIn) {
                try {
                    Square.vaultSquareCard(CardEntryBackgroundHandler.savedCard.get("id").toString(),
                            new Helpers.BoolCallback() {
                                @Override
                                public void onReturn(Boolean success) {
                                    if (!success) {
                                        showAlert("Vault Error!", "Square was unable to tokenize your card information. If this problem persists, please contact support for assistance.");
                                    }

                                    setPaymentRecyclerData();
                                }
                            });
                } catch (JSONException error) {
                    Log.e("onResume-vaultSquareCard", error.toString());
                }
            } else {
                Square.addSquareCardToPayments(CardEntryBackgroundHandler.savedCard,
                        (String) OrderTypeActivity.currLocation.get("ntwkid"),
                        (String) OrderTypeActivity.currLocation.get("loc_shortName"));
            }
        } else {
            if (LoginActivity.globalLoggedIn) {
                // Payment methods are refetched, then the earlier selection is restored by
                // matching method id, or the first method is selected when nothing was chosen yet.
                // Offers and contact info are fetched only after this callback so they run in that
                // order.
                HznCalls.fetchPaymentMethods(new Helpers.BoolCallback() {
                    @Override
                    public void onReturn(Boolean success) {
                        if (success && Helpers.paymentArray.size() > 0) {
                            if (selectedCard.getMethodID() != null && !selectedCard.getMethodID().equals("")) {
                                for (int i = 0; i < Helpers.paymentArray.size(); i++) {
                                    if (Helpers.paymentArray.get(i).getMethodID().equals(selectedCard.getMethodID())) {
                                        Helpers.paymentArray.get(i).setSelected(true);
                                        break;
                                    }
                                }
                            } else {
                                setSelectedCard(0);
                            }
                        }

                        setPaymentRecyclerData();
                        checkForOffers();
                        prefillContactInfo();
                    }
                });
            } else {
                // Guests have no server data to fetch, so the payment, reward and customer
                // sections are drawn from what is already held locally.
                if (Helpers.paymentArray.size() > 0) {
                    setSelectedCard(0);
                }

                setPaymentRecyclerData();
                setRewardRecyclerData();
                setCustomerRecyclerData();
            }
        }

        setLocationRecyclerData();
        setOrderInfoRecyclerData();
        setOrderSummaryRecyclerData();
        // Asks the server for totals; the pay button stays disabled until that reply comes back
        // with a usable total.
        setTotals();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Dismissed here because hideDialog only hides it and the dialog would otherwise outlive
        // the activity window.
        mDialog.dismiss();
        // Compared with this so that a newer checkout instance that already set the context is not
        // wiped out.
        if (checkoutContext == this) checkoutContext = null;
    }

    //Populate UI elements
    private void setupView() {
        // Styling and click handlers come first, then the list data, because setRecyclerData needs
        // the list's layout manager from onCreate.
        formatUI();
        setRecyclerData();
    }

    //SETUP: BACK PRESS
    private void handleBackPress() {
        // After order creation begins the user cannot simply step back to the menu; they are
        // offered a full cancel instead.
        if (ticketLocked) {
            cancelOrderIconTapped();
        } else {
            launchSelectFoodActivity();
        }
    }

    //SETUP: INITIALIZE UI
    private void formatUI() {
        // Logo view for the custom action bar; it is only filled when a business navigation image
        // is configured.
        ImageView nav_bar_image_logo = findViewById(R.id.action_bar_logo_iV);

        //Use the business nav bar image if one is configured
        if (Helpers.localNavBarImage != null &&
                !Helpers.localNavBarImage.equals("null") &&
                !Helpers.localNavBarImage.equals("") &&
                getSupportActionBar() != null) {

            // This custom bar setup is repeated below for every action bar; the branch exists to
            // compute navBarImageUrl, which stays empty when no image name is set.
            getSupportActionBar().setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
            getSupportActionBar().setCustomView(R.layout.actionbar_cancel_order);
            getSupportActionBar().setDisplayHomeAsUpEnabled(false);
            getSupportActionBar().setDisplayShowHomeEnabled(false);

            navBarImageUrl = "https://images.example/uploads/businessimages/" + Helpers.localNavBarImage;
        }

        // The pay button takes the business colours here and again in enablePayTotalButton;
        // disablePayTotalButton swaps in grey.
        pay_total_btn.setBackgroundTintList(ColorStateList.valueOf(Helpers.localButtonBackgroundColor));
        pay_total_btn.setTextColor(ColorStateList.valueOf(Helpers.localButtonTextColor));

        // Clearing the translucent flag and drawing the system bar background is needed for
        // setStatusBarColor to take effect.
        Window window = getWindow();
        window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        window.setStatusBarColor(Helpers.localNavigationBackgroundColor);

        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setBackgroundDrawable(new ColorDrawable(Helpers.localNavigationBackgroundColor));
        }

        // Inflates the cancel-order bar layout; the back and cancel icons are looked up only after
        // setCustomView, since they live in that layout.
        ActionBar mActionBar = getSupportActionBar();
        if (mActionBar != null) {

            try {
                mActionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
                mActionBar.setCustomView(R.layout.actionbar_cancel_order);
                mActionBar.setDisplayHomeAsUpEnabled(false);
                mActionBar.setDisplayShowHomeEnabled(false);
                mActionBar.setBackgroundDrawable(new ColorDrawable(Helpers.localNavigationBackgroundColor));

                ImageView back = findViewById(R.id.action_bar_back_iV);
                ImageView cancel = findViewById(R.id.action_bar_cancel_order_image);

                // The logo is loaded only when formatUI found a configured image name; an empty
                // URL leaves the view as it is.
                if (!navBarImageUrl.equals("")) {
                    Glide.with(this).load(navBarImageUrl).into(nav_bar_image_logo);
                }
                //Loads the back and cancel icons
                Glide.with(this).load(R.drawable.ic_arrow_back).into(back);
                Glide.with(this).load(R.drawable.icon_cancel_red).into(cancel);

                // Back follows handleBackPress, so once the ticket is locked it asks to cancel
                // rather than leaving.
                back.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        handleBackPress();
                    }
                });

                cancel.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        cancelOrderIconTapped();
                    }
                });
            } catch (Exception error) {
                Log.e("ActionBar", error.toString());
            }
        }

        // Each tap re-runs every check, so a user who fixes a problem just taps again.
        pay_total_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Helpers.giveHapticFeedback(pay_total_btn);

                // The checks short-circuit in this order, so only the first failing one shows its
                // alert; each one shows its own alert when it fails.
                if (isOrderTimeValid() &&
                        isContactCompleted() &&
                        isPaymentSelected() &&
                        isTotalAllowed()) {
                    mDialog.setMessage("Creating order...");
                    showDialog();
                    // The cart is rebuilt at tap time so the order matches the latest cart, tip
                    // and reward.
                    openOrder(buildOrderCart(), new Helpers.BoolCallback() {
                        @Override
                        public void onReturn(final Boolean success) {
                            // Null means openOrder already showed a specific alert, so only the
                            // button is restored.
                            if (success == null) {
                                enablePayTotalButton();
                                return;
                            }

                            // The order exists, so payment follows using the stored newDBOrderId.
                            if (success) {
                                mDialog.setMessage("Making payment...");
                                payForOrder(new Helpers.BoolCallback() {
                                    @Override
                                    public void onReturn(final Boolean finished) {
                                        // The button and loader are reset whatever the payment
                                        // outcome, so a failed payment can be retried with the
                                        // same order.
                                        enablePayTotalButton();
                                        hideDialog();

                                        // Null means the payment code already showed its own
                                        // alert.
                                        if (finished == null) {
                                            return;
                                        }

                                        if (finished) {
                                            finishOrder();
                                        } else {
                                            showAlert("Error! (99-P)", "Unable to pay for order. If this problem persists, please contact support for assistance.");
                                        }
                                    }
                                });
                            } else {
                                enablePayTotalButton();
                                showAlert("Error! (99-O)", "Unable to create order. If this problem persists, please contact support for assistance.");
                            }
                        }
                    });
                }
            }
        });
    }

    //[RV -LOCATION-] SETUP: SET LOCATION DETAILS
    private void setLocationRecyclerData() {
        // Cleared first so repeated calls replace the single location row instead of adding more.
        arrayListLocation.clear();

        String locationName = (String) OrderTypeActivity.currLocation.get("loc_shortName");
        String locationAddress = (String) OrderTypeActivity.currLocation.get("businesslocation");

        // Example: an address line and a city-state-zip line become two lines split by a newline.
        if (OrderTypeActivity.currLocation.get("cityStateZip") != null) {
            locationAddress += "\n" + (String) OrderTypeActivity.currLocation.get("cityStateZip");
        }

        // A store address override chosen on the time screen replaces the name and address, but
        // only for fields that are present and non-empty.
        if (!OrderTimeActivity.storeAddressOverrideDict.isEmpty()) {
            String nameOverride = (String) OrderTimeActivity.storeAddressOverrideDict.get("loc_shortName");
            String addressOverride = (String) OrderTimeActivity.storeAddressOverrideDict.get("businesslocation");

            if (nameOverride != null && !nameOverride.equals("")) {
                locationName = nameOverride;
            }

            if (addressOverride != null && !addressOverride.equals("")) {
                locationAddress = addressOverride;
            }
        }

        arrayListLocation.add(new CheckoutLocation_RecyclerItem("2", locationName, locationAddress));
        // Refreshes only rows of section 2, matching the "2" tag given to the item.
        notifyAdapterItemChanged(2);
    }

    //[RV -ORDER INFO-] SET ORDER INFO DETAILS
    private void setOrderInfoRecyclerData() {
        // Rebuilds the single order type and time row from the type and time screens' shared
        // state.
        arrayListOrderInfo.clear();

        String time = OrderTimeActivity.orderTimeText;

        // A missing or empty time text is shown as ASAP.
        if (time == null || time.equals("")) {
            time = "ASAP";
        }

        String type = "";

        // The display name wins; otherwise the raw type is title-cased, so "curbside" is shown as
        // "Curbside".
        if (!OrderTypeActivity.selectedOrderType.getDispName().equals("")) {
            type = OrderTypeActivity.selectedOrderType.getDispName();
        } else if (!OrderTypeActivity.selectedOrderType.getOrderType().equals("")) {
            type = OrderTypeActivity.selectedOrderType.getOrderType().substring(0, 1).toUpperCase() +
                    OrderTypeActivity.selectedOrderType.getOrderType().substring(1).toLowerCase();
        }

        StringBuilder details = new StringBuilder();

        // The details line depends on the type: delivery and doordash show the address plus its
        // note on a second line, curbside shows the vehicle, and custom types show one "field:
        // input" line per mapping. Any other type leaves it empty.
        if ((OrderTypeActivity.selectedOrderType.getOrderType().equals("delivery") ||
                OrderTypeActivity.selectedOrderType.getOrderType().equals("doordash")) &&
                        !DeliveryInfoActivity.currAddress.isEmpty()) {

            String address = (String) DeliveryInfoActivity.currAddress.get("AddressStr");
            if (address != null && !address.equals("")) {
                details = new StringBuilder(address);
                String addrNotes = (String) DeliveryInfoActivity.currAddress.get("note");
                if (addrNotes != null && !addrNotes.equals("")) {
                    details.append("\n").append(addrNotes);
                }
            }

        } else if (OrderTypeActivity.selectedOrderType.getOrderType().equals("curbside") &&
                !DeliveryInfoActivity.currVehicle.isEmpty()) {

            String vehicle = (String) DeliveryInfoActivity.currVehicle.get("VehicleStr");

            if (vehicle != null && !vehicle.equals("")) {
                details = new StringBuilder(vehicle);
            }

        } else if (OrderTypeActivity.selectedOrderType.getOrderType().equals("custom") &&
                OrderTypeActivity.selectedOrderType.getMappings().size() > 0) {

            for (int i = 0; i < OrderTypeActivity.selectedOrderType.getMappings().size(); i++) {
                CustomObjects.CotMapping mapping = OrderTypeActivity.selectedOrderType.getMappings().get(i);

                if (i > 0) {
                    details.append("\n");
                }

                details.append(mapping.getValue()).append(": ").append(mapping.getUserInput());
            }
        }

        // Refreshes only rows of section 3, matching the "3" tag given to the item.
        arrayListOrderInfo.add(new CheckoutTypeTime_RecyclerItem("3", time, type, details.toString()));
        notifyAdapterItemChanged(3);
    }

    //[RV -ORDER SUMMARY-] SET ORDER SUMMARY DETAILS
    private void setOrderSummaryRecyclerData() {
        // One summary row per cart line, built from the line's first item.
        arrayListMenuItems.clear();

        for (int i = 0; i < finalOrderArray.size(); i++) {
            CustomObjects.MenuItem menuItem = finalOrderArray.get(i).get(0);
            // Element 0 holds the modifier names and element 1 the matching price column, aligned
            // line by line.
            List<String> modStrings = generateModStrings(menuItem);

            // The unit price is in cents, so 1299 is shown as $12.99.
            arrayListMenuItems.add(new CheckoutOrder_RecyclerItem("4",
                    menuItem.getCleanName(),
                    String.format(Locale.US, "$%.2f", (menuItem.getPrice_per_unit() / 100.00)),
                    modStrings.get(0),
                    modStrings.get(1),
                    menuItem.getComment()));
        }

        // The number of line rows may have changed, so the whole list is reloaded.
        updateAdapterData();
    }

    //[RV -PAYMENT-] SET PAYMENT DETAILS
    private void setPaymentRecyclerData() {
        // The single payment row carries up to six saved cards in numbered slots.
        arrayListPayment.clear();

        // If no tender selected, select first in array
        if (selectedTender.getTenderID() == null) {
            // With no tender chosen yet, the first configured tender is used; if none exist, a
            // card tender with id "1" is created and put at the front of the shared tender list so
            // later screens see it too.
            if (MapsActivity.tenders.size() > 0) {
                selectedTender = MapsActivity.tenders.get(0);
                selectedTender.setSelected(true);
            } else {
                CustomObjects.CustomTender cardTender = new CustomObjects.CustomTender();
                cardTender.setType("card");
                cardTender.setTenderID("1");
                cardTender.setCleanName("Card");
                cardTender.setSelected(true);
                MapsActivity.tenders.add(0, cardTender);
                selectedTender = cardTender;
            }
        }

        CheckoutPayment_RecyclerItem newItem = new CheckoutPayment_RecyclerItem();

        // Cards beyond the sixth get no slot and are not shown; openPaymentActivity refuses to add
        // a card once six exist.
        for (int i = 0; i < Helpers.paymentArray.size(); i++) {
            CustomObjects.CreditCard card = Helpers.paymentArray.get(i);
            // Only the last four digits are shown, after a fixed masked prefix.
            String num = String.format("**** **** **** %s", card.getCleanLast4());

            switch (i) {
                case 0:
                    newItem.setNum1(num);
                    newItem.setType1(card.getCleanCardType().toLowerCase());
                    newItem.setExpiration1(card.getCleanExDate());
                    break;
                case 1:
                    newItem.setNum2(num);
                    newItem.setType2(card.getCleanCardType().toLowerCase());
                    newItem.setExpiration2(card.getCleanExDate());
                    break;
                case 2:
                    newItem.setNum3(num);
                    newItem.setType3(card.getCleanCardType().toLowerCase());
                    newItem.setExpiration3(card.getCleanExDate());
                    break;
                case 3:
                    newItem.setNum4(num);
                    newItem.setType4(card.getCleanCardType().toLowerCase());
                    newItem.setExpiration4(card.getCleanExDate());
                    break;
                case 4:
                    newItem.setNum5(num);
                    newItem.setType5(card.getCleanCardType().toLowerCase());
                    newItem.setExpiration5(card.getCleanExDate());
                    break;
                case 5:
                    newItem.setNum6(num);
                    newItem.setType6(card.getCleanCardType().toLowerCase());
                    newItem.setExpiration6(card.getCleanExDate());
                    break;
            }
        }

        arrayListPayment.add(newItem);

        // After a method was added elsewhere, the first card is selected once and the flag is
        // cleared so later refreshes keep the user's choice.
        if (paymentMethodAdded) {
            if (Helpers.paymentArray.size() > 0) {
                paymentMethodAdded = false;
                setSelectedCard(0);
            }
        }

        // Refreshes only rows of section 5, matching the payment item type.
        notifyAdapterItemChanged(5);
    }

    /**
     * Marks one saved card as selected and clears the flag on every other card, so at most one
     * saved card is flagged. A gift tender skips the saved list and uses giftCard instead. A
     * position past the end of the list changes nothing.
     */
    void setSelectedCard(int position) {

        if (selectedTender.getType().equals("gift")) {
            selectedCard = giftCard;
            return;
        }

        if (position < Helpers.paymentArray.size()) {
            for (int i = 0; i < Helpers.paymentArray.size(); i++) {
                if (i != position) {
                    Helpers.paymentArray.get(i).setSelected(false);
                }
            }

            selectedCard = Helpers.paymentArray.get(position);
            Helpers.paymentArray.get(position).setSelected(true);
        }
    }

    //[RV -REWARDS-] SET REWARD DETAILS
    private void setRewardRecyclerData() {
        // The single rewards row has five name slots; offers past the fifth are not shown, and an
        // empty offer list leaves all slots blank.
        arrayListRewards.clear();

        CheckoutRewards_RecyclerItem newItem = new CheckoutRewards_RecyclerItem();

        if (!userOffers.isEmpty()) {
            for (int i = 0; i < 5; i++) {
                if (i < userOffers.size()) {
                    CustomObjects.UserOffer offer = userOffers.get(i);

                    switch (i) {
                        case 0:
                            newItem.setRewardsName1(offer.description);
                            break;
                        case 1:
                            newItem.setRewardsName2(offer.description);
                            break;
                        case 2:
                            newItem.setRewardsName3(offer.description);
                            break;
                        case 3:
                            newItem.setRewardsName4(offer.description);
                            break;
                        case 4:
                            newItem.setRewardsName5(offer.description);
                            break;
                    }
                }
            }
        }

        arrayListRewards.add(newItem);
        notifyAdapterItemChanged(6);
    }

    //[RV -TOTALS-] SET TOTALS DETAILS
    private void setTotalsRecyclerData() {
        // Builds the totals row from the server totals, turning cents into dollar strings.
        arrayListTotals.clear();

        String sub = String.format(Locale.US, "$%.2f", totals.getSubTotal() / 100.00);
        String tax = String.format(Locale.US, "$%.2f", totals.getTax() / 100.00);
        String fee = "";
        String feeCost = "";
        String discount = "";
        String discountCost = "";
        String tip = "";

        // The fee map may carry a name and an amount in cents; an amount of "250" becomes $2.50,
        // while a zero amount leaves the cost blank so the fee line shows no price.
        if (!totals.getFee().isEmpty()) {
            if (totals.getFee().get("name") != null) {
                fee = totals.getFee().get("name").toString();
            }

            if (totals.getFee().get("amount") != null) {
                int amount = Integer.parseInt(totals.getFee().get("amount").toString());
                if (amount > 0) {
                    feeCost = String.format(Locale.US, "$%.2f", amount / 100.00);
                }
            }
        }

        // A discount line appears only for a positive amount, with "Discount" used when the server
        // gave no name.
        if (totals.getDiscount().getAmount() > 0) {
            discount = totals.getDiscount().getName().equals("") ? "Discount" : totals.getDiscount().getName();
            discountCost = String.format(Locale.US, "$%.2f", totals.getDiscount().getAmount() / 100.00);
        }

        // A zero tip leaves the tip value blank while the Tip label is still passed.
        if (totals.getTip() > 0) {
            tip = String.format(Locale.US, "$%.2f", totals.getTip() / 100.00);
        }

        arrayListTotals.add(new CheckoutTotals_RecyclerItem("7", "Subtotal", "Tax", fee, discount, "Tip", sub, tax, feeCost, discountCost, tip));
        notifyAdapterItemChanged(7);
    }

    //[RV -CUSTOMER-] SET CUSTOMER DETAILS
    private void setCustomerRecyclerData() {
        // Rebuilds the customer row from savedCustomerInfo, with empty strings for any missing
        // value.
        arrayListCustomer.clear();

        String name = "";
        String phone = "";
        String email = "";
        boolean updates = true;

        if (savedCustomerInfo.get("name") != null) {
            name = (String) savedCustomerInfo.get("name");
        }

        if (savedCustomerInfo.get("phone") != null) {
            phone = (String) savedCustomerInfo.get("phone");
        }

        if (savedCustomerInfo.get("email") != null) {
            email = (String) savedCustomerInfo.get("email");
        }

        // When no choice is stored, text updates default to on and the default is written back
        // into the map, so openOrder later sees true; only a stored false turns the box off.
        if (savedCustomerInfo.get("textUpdates") == null) {
            savedCustomerInfo.put("textUpdates", true);
        } else {
            if (savedCustomerInfo.get("textUpdates").equals(false)) {
                updates = false;
            }
        }

        // Refreshes only rows of section 8, matching the customer item type.
        arrayListCustomer.add(new CheckoutCustomer_RecyclerItem("8", name, phone, email, updates, "I would like to receive text updates for this order."));
        notifyAdapterItemChanged(8);
    }

    // UPDATE SPECIFIC ITEM CHANGES
    private void notifyAdapterItemChanged(int changedIndex) {
        // Does nothing before setRecyclerData has attached the adapter.
        if (recyclerView.getAdapter() != null) {
            boolean systemNotified = false;

            // Every row whose view type equals the given section number is refreshed, so sections
            // with several rows are all redrawn.
            for (int itemIndex = 0; itemIndex < recyclerView.getAdapter().getItemCount(); itemIndex++) {
                if (recyclerView.getAdapter().getItemViewType(itemIndex) == changedIndex) {
                    recyclerView.getAdapter().notifyItemChanged(itemIndex);
                    systemNotified = true;
                }
            }

            // If no row of that type exists yet, the whole list is reloaded instead.
            if (!systemNotified) {
                updateAdapterData();
            }
        }
    }

    /**
     * Full reload, used when the number of rows can change, as in the order summary.
     */
    void updateAdapterData() {
        if (recyclerView.getAdapter() != null) {
            recyclerView.getAdapter().notifyDataSetChanged();
        }
    }

    //[RV -SETUP-] SETUP: FIRST SCREEN LOAD
    private void setRecyclerData() {
        // Lists are cleared and refilled in place rather than replaced, so the same list objects
        // given to the adapter stay in use.
        arrayListHeader.clear();
        arrayListLocation.clear();
        arrayListOrderInfo.clear();
        arrayListMenuItems.clear();
        arrayListPayment.clear();
        arrayListRewards.clear();
        arrayListTotals.clear();
        arrayListCustomer.clear();

        // Headers - RV -1-
        arrayListHeader.add(new CheckoutHeader_RecyclerItem("1", "Location", false));
        // Seven headers, one per section; only the Payment header is created with the flag set to
        // true.
        arrayListHeader.add(new CheckoutHeader_RecyclerItem("1", "Selections", false));
        arrayListHeader.add(new CheckoutHeader_RecyclerItem("1", "Order", false));
        arrayListHeader.add(new CheckoutHeader_RecyclerItem("1", "Payment", true));
        arrayListHeader.add(new CheckoutHeader_RecyclerItem("1", "Rewards", false));
        arrayListHeader.add(new CheckoutHeader_RecyclerItem("1", "Totals", false));
        arrayListHeader.add(new CheckoutHeader_RecyclerItem("1", "Customer", false));

        // Location - RV -2-
        arrayListLocation.add(new CheckoutLocation_RecyclerItem());

        // Time - RV -3-
        arrayListOrderInfo.add(new CheckoutTypeTime_RecyclerItem());

        //Order - RV -4-
        arrayListMenuItems.add(new CheckoutOrder_RecyclerItem());

        //Payment - RV -5-
        arrayListPayment.add(new CheckoutPayment_RecyclerItem());

        //Rewards - RV -6-
        arrayListRewards.add(new CheckoutRewards_RecyclerItem());

        //Totals - RV -7-
        arrayListTotals.add(new CheckoutTotals_RecyclerItem());

        //Customer - RV -8-
        arrayListCustomer.add(new CheckoutCustomer_RecyclerItem());

        // The adapter is created once; later calls only refresh the lists it already holds.
        if (recyclerView.getAdapter() == null) {
            //Map assign array to adapter
            Checkout_RecyclerAdapter adapter = new Checkout_RecyclerAdapter(Checkout_Activity.this,
                    arrayListHeader,
                    arrayListLocation,
                    arrayListOrderInfo,
                    arrayListMenuItems,
                    arrayListPayment,
                    arrayListRewards,
                    arrayListTotals,
                    arrayListCustomer);

            recyclerView.setAdapter(adapter);
        }

        // Set location and order summary views
        setLocationRecyclerData();
        // Only location and summary are filled here; payment, rewards, totals and customer are
        // filled by onResume and the network callbacks.
        setOrderSummaryRecyclerData();
    }

    /**
     * Posted to the UI thread because network callbacks also call it and the dialog must only be
     * touched there.
     */
    private void showDialog() {
        runOnUiThread(new Runnable() {
            public void run() {
                mDialog.show();
            }
        });
    }

    /**
     * Hides rather than dismisses so the same dialog can be shown again with a new message.
     */
    private void hideDialog() {
        runOnUiThread(new Runnable() {
            public void run() {
                mDialog.hide();
            }
        });
    }

    //DISPLAY: PROMPT USER TO ENTER GIFT CARD DATA
    void showGiftCardEntryPrompt() {

        // Prompt for a gift card number; an accepted entry replaces giftCard and redraws the
        // payment section.
        AlertDialog.Builder builder = new AlertDialog.Builder(Checkout_Activity.this);
        final EditText edittext = new EditText(this);

        // An earlier code is put back into the field so the user can edit it.
        if (giftCard.getRawCode() != null && !giftCard.getRawCode().equals("")) {
            edittext.setText(giftCard.getRawCode());
        }

        edittext.addTextChangedListener(new TextWatcher() {
            public void afterTextChanged(Editable s) {
                // The watcher removes itself while it rewrites the text, otherwise setText would
                // call it again without end; it strips every non-digit, so "1234-56" becomes
                // "123456".
                edittext.removeTextChangedListener(this);
                String str = s.toString().replaceAll("[^0-9]", "");
                edittext.setText(str);
                edittext.setSelection(str.length());
                edittext.addTextChangedListener(this);
            }

            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }
        });

        // Numeric keyboard plus a digits-only key listener, backed up by the watcher for pasted
        // text.
        edittext.setRawInputType(InputType.TYPE_CLASS_NUMBER);
        edittext.setKeyListener(DigitsKeyListener.getInstance(false, true));

        builder.setTitle("Add Gift Card");
        builder.setMessage("Enter Gift Card Number");
        builder.setView(edittext);

        builder.setPositiveButton("OK",
                new DialogInterface.OnClickListener() {
                    @SuppressLint("SetTextI18n")
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        Editable mValue = edittext.getText();

                        // giftCard is replaced before the input is checked, so an empty entry also
                        // leaves a blank card.
                        giftCard = new CustomObjects.CreditCard();
                        String inputNumber = mValue.toString();

                        // The raw code doubles as the card token, and the card type and name are
                        // fixed values for gift cards.
                        if (!inputNumber.equals("")) {
                            giftCard.setRawCode(inputNumber);
                            giftCard.setCardType("eCard");
                            giftCard.setFullName("Gift Card");
                            giftCard.setToken(giftCard.getRawCode());

                            // Codes shorter than five digits are rejected: the card is reset and
                            // an error banner shows for five seconds. For example "1234" is
                            // refused while "12345" is kept.
                            if (giftCard.getRawCode().length() < 5) {
                                giftCard = new CustomObjects.CreditCard();

                                Banner.make(findViewById(android.R.id.content),
                                        getBaseContext(), Banner.TOP, R.layout.banner_error);

                                TextView error_title = Banner.getInstance().getBannerView().findViewById(R.id.tv_error_title);
                                TextView error_message = Banner.getInstance().getBannerView().findViewById(R.id.tv_error_message);

                                error_title.setText("Invalid Card Number");
                                error_message.setText("Please check the card number and try again.");
                                Banner.getInstance().setDuration(5000);
                                Banner.getInstance().setGravity(50);
                                Banner.getInstance().show();
                            }

                            // Redrawn in both cases so the payment section shows either the new
                            // card or the cleared one.
                            setPaymentRecyclerData();
                        }
                    }
                });

        builder.setNegativeButton("Cancel",
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });

        AlertDialog dialog = builder.create();
        dialog.show();

        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).setTextColor(Color.DKGRAY);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).setTextColor(Color.DKGRAY);
    }

    //API PREP: BUILD ARRAY OF LINE ITEMS FOR POST TO SERVER
    @SuppressLint("UseSparseArrays")
    private ArrayList<HashMap<String, Object>> buildLineItems() {

        // Builds the lineItems payload: cart lines sharing a quantity group id are merged into one
        // entry whose quantity is the number of such lines.
        ArrayList<HashMap<String, Object>> returnArray = new ArrayList<>();
        ArrayList<CustomObjects.MenuItem> orderArray = new ArrayList<>();
        // Only the first item of each cart line is sent; the rest of each inner list is not read
        // here.
        for (int i = 0; i < finalOrderArray.size(); i++) {
            ArrayList<CustomObjects.MenuItem> groupArray = finalOrderArray.get(i);
            orderArray.add(groupArray.get(0));                                                          //Adds first item from UUID group
        }

        ArrayList<String> uuids = new ArrayList<>();
        ArrayList<CustomObjects.MenuItem> uniqueItemArray = new ArrayList<>();

        // Lines without a group id get a random six-character id; the item objects are the cart's
        // own, so the id stays on the cart and later calls reuse it instead of making a new one.
        for (int i = 0; i < orderArray.size(); i++) {                                                   //Builds array of UUIDs
            CustomObjects.MenuItem menuItem = orderArray.get(i);

            if (!menuItem.getUniqueQtyGroupID().equals("")) {                                           //If there's a UUID then call it into array
                if (!uuids.contains(menuItem.getUniqueQtyGroupID())) {
                    uuids.add(menuItem.getUniqueQtyGroupID());
                    uniqueItemArray.add(menuItem);
                }
            } else {                                                                                    //No UUID found, so create a temp one
                // The same object is reached through orderArray and menuItem, so both setter calls
                // set one id.
                String tmp_uuid = CreateObjects.createRandomStr(6);                              //Generates the UUID
                orderArray.get(i).setUniqueQtyGroupID(tmp_uuid);
                menuItem.setUniqueQtyGroupID(tmp_uuid);
                uuids.add(tmp_uuid);
                uniqueItemArray.add(menuItem);
            }
        }

        // Example: two burger lines sharing a group id and one soda line give two entries, the
        // burger with quantity 2 and the soda with quantity 1.
        for (CustomObjects.MenuItem selectedMenuItem : uniqueItemArray) {                               // New (parent) quantity loop
            HashMap<String, Object> tmpDict = new HashMap<>();
            int quant = 0;

            // Quantity counts every line in the cart with the same group id, including the
            // representative itself.
            for (CustomObjects.MenuItem orderItem : orderArray) {
                if (!selectedMenuItem.getUniqueQtyGroupID().equals("")) {
                    if (orderItem.getUniqueQtyGroupID().equals(selectedMenuItem.getUniqueQtyGroupID())) {
                        quant++;
                    }
                }
            }

            // Adds parent to returned array
            tmpDict.put("menuItemId", selectedMenuItem.getDbMenuItemID());
            // The price sent is the per-unit price in cents; the server gets quantity separately.
            tmpDict.put("quantity", quant);
            tmpDict.put("price", selectedMenuItem.getPrice_per_unit());
            tmpDict.put("modifiers", buildModArray(selectedMenuItem.getOption_sets()));

            // A comment is sent with a NOTE: prefix, and the key is left out when the comment is
            // empty.
            if (!selectedMenuItem.getComment().equals("")) {
                //If a note is present add it
                tmpDict.put("comment", "NOTE: " + selectedMenuItem.getComment());
            }

            returnArray.add(tmpDict);

            // Handling for menu mods related to the selected menu item
            for (CustomObjects.OptionSet set : selectedMenuItem.getOption_sets()) {

                // Modifiers from groups that hold menu items are sent as their own line items with
                // quantity 1 right after their parent, each carrying its own modifiers; ordinary
                // modifiers go into the parent's modifiers list instead.
                if (set.getModifier_group().getHasMenuItems()) {

                    for (CustomObjects.Modifier option : set.getModifier_group().getModifiers()) {
                        if (option.getSelected()) {

                            HashMap<String, Object> tmpSubMap = new HashMap<>();

                            tmpSubMap.put("menuItemId", option.getDbModID());
                            tmpSubMap.put("quantity", 1);
                            tmpSubMap.put("price", option.getPrice_per_unit());
                            tmpSubMap.put("modifiers", buildModArray(option.getOption_sets()));
                            returnArray.add(tmpSubMap);
                        }
                    }
                }
            }
        }

        return returnArray;
    }

    //API PREP: BUILD ARRAY OF MOD ITEMS FOR EACH LINE ITEM
    private ArrayList<HashMap<String, Object>> buildModArray(ArrayList<CustomObjects.OptionSet> setArray) {
        // Top-level entry: numbering starts at position 0 outside any sub layer.
        return buildModArray(setArray, 0, false);
    }

    /**
     * Flattens selected modifiers, including nested option sets, into one list. Groups that hold
     * menu items are skipped because buildLineItems sends those as line items. position becomes
     * subOrderId2 and is advanced once per selected top-level modifier; nested calls get the
     * current position, so children share their parent's subOrderId2.
     */
    private ArrayList<HashMap<String, Object>> buildModArray(ArrayList<CustomObjects.OptionSet> setArray,
                                                             int position, boolean isSubLayer) {
        ArrayList<HashMap<String, Object>> returnArray = new ArrayList<>();
        // Computed once per call: true when called as a sub layer or with a non-zero position. For
        // example the second selected top-level modifier has position 1, so its children are built
        // with subOrderId3 set to their option set index.
        boolean inSubLayer = isSubLayer 
                || position > 0;

        for (int k = 0; k < setArray.size(); k++) {
            CustomObjects.OptionSet set = setArray.get(k);

            // Groups that hold menu items are left to buildLineItems.
            if (!set.getModifier_group().getHasMenuItems()) {
                for (CustomObjects.Modifier mod : set.getModifier_group().getModifiers()) {
                    if (mod.getSelected()) {
                        HashMap<String, Object> tmpSubMap = new HashMap<>();

                        tmpSubMap.put("isDefault", mod.getDefault());

                        // Quantity is sent only for quantity-based sets; other sets always send 1.
                        if (set.getIsQuant()) {
                            tmpSubMap.put("quantity", mod.getQuantity());
                        } else {
                            tmpSubMap.put("quantity", 1);
                        }

                        // With price levels, the modifier's quantity is used as an index into its
                        // levels: quantity 1 picks the second level, whose id becomes modifierId
                        // and whose parent modifier is sent as parentId and parentName. An index
                        // past the end sends no modifierId at all.
                        if (mod.getHasPriceLevels()) {
                            int qtRef = mod.getQuantity();

                            if (qtRef < mod.getPrice_levels().size()) {
                                CustomObjects.PriceLevel priceLevel = mod.getPrice_levels().get(qtRef);

                                if (priceLevel != null) {
                                    tmpSubMap.put("modifierId", priceLevel.getDbID());
                                    tmpSubMap.put("priceLevelDesc", priceLevel.getPlName());
                                    tmpSubMap.put("parentId", mod.getDbModID());
                                    tmpSubMap.put("parentName", mod.getCleanName());
                                }
                            }
                        } else {
                            tmpSubMap.put("modifierId", mod.getDbModID());
                        }

                        // Position is sent on every modifier, while subOrderId3 is sent only
                        // inside a sub layer.
                        tmpSubMap.put("subOrderId2", position);

                        if (inSubLayer) {
                            tmpSubMap.put("subOrderId3", Integer.toString(k));
                        }

                        returnArray.add(tmpSubMap);

                        // Nested selections are added right after their parent so the server sees
                        // them in order.
                        if (mod.getHasSubOptionSets()) {
                            returnArray.addAll(buildModArray(mod.getOption_sets(),
                                    position, inSubLayer));
                        }
                        
                        // Inside a sub layer the position stays fixed, so every nested modifier
                        // keeps the parent's number.
                        if (!inSubLayer) {
                            position++;
                        }
                    }
                } // end: for mod:: mods
            }
        } // end: for set :: setArray

        return returnArray;
    }

    //Formatter used to format selected modifiers and quantities
    private static List<String> generateModStrings(CustomObjects.MenuItem menuItem) {
        // Builds two parallel texts, names in one and prices in the other, that get a newline at
        // the same places so the summary can show them side by side.
        String textOutput = "";
        String priceOutput = "";

        List<String> returnArray = new ArrayList<>();

        // Every selected modifier of every option set is listed, including groups that hold menu
        // items.
        for (CustomObjects.OptionSet set : menuItem.getOption_sets()) {
            for (CustomObjects.Modifier mod : set.getModifier_group().getModifiers()) {
                if (mod.getSelected()) {

                    // Price-level modifiers show the level picked by their quantity and its price,
                    // and are skipped when the index is past the end of the levels.
                    if (mod.getHasPriceLevels()) {
                        int qtRef = mod.getQuantity();
                        if (mod.getPrice_levels().size() > qtRef) {
                            CustomObjects.PriceLevel priceLevel = mod.getPrice_levels().get(qtRef);

                            textOutput += priceLevel.getName();

                            if (priceLevel.getPrice_per_unit() > 0) {
                                priceOutput += String.format(Locale.US, "$%.2f", priceLevel.getPrice_per_unit() / 100.00);
                            }
                        }
                    } else {

                        // Example: "Extra Cheese" at 150 cents with quantity 2 gives "Extra Cheese
                        // (x2)" and "$3.00"; a quantity of 0 is priced as 1.
                        textOutput += mod.getCleanName();

                        if (mod.getPrice_per_unit() > 0) {
                            // Free modifiers add no price text, but the trailing newline below
                            // still keeps both columns aligned.
                            priceOutput += String.format(Locale.US, "$%.2f", (mod.getPrice_per_unit() / 100.00) * ( Math.max(mod.getQuantity(),1) ));
                        }

                        // Selected nested modifiers are indented on their own lines as "   -name",
                        // and a newline is added to the price text for each so the columns stay in
                        // step.
                        if (mod.getHasSubOptionSets()) {

                            for (CustomObjects.OptionSet subSet : mod.getOption_sets()) {
                                for (CustomObjects.Modifier subMod : subSet.getModifier_group().getModifiers()) {
                                    if (subMod.getSelected()) {

                                        if (subMod.getHasPriceLevels()) {
                                            int qtRef = subMod.getQuantity();
                                            if (subMod.getPrice_levels().size() > qtRef) {
                                                CustomObjects.PriceLevel priceLevel = subMod.getPrice_levels().get(qtRef);

                                                // Nested price-level modifiers show only the level
                                                // name and price, with no quantity suffix.
                                                textOutput += String.format(Locale.US, "\n   -%s", priceLevel.getName());
                                                priceOutput += "\n";

                                                if (priceLevel.getPrice_per_unit() > 0) {
                                                    priceOutput += String.format(Locale.US, "$%.2f", priceLevel.getPrice_per_unit() / 100.00);
                                                }
                                            }
                                        } else {
                                            textOutput += "\n   -";
                                            textOutput += subMod.getCleanName();
                                            priceOutput += "\n";

                                            if (subMod.getPrice_per_unit() > 0) {
                                                priceOutput += String.format(Locale.US, "$%.2f", (subMod.getPrice_per_unit() / 100.00) * ( Math.max(subMod.getQuantity(),1) ));
                                            }

                                            // Nested modifiers get an (xN) suffix for quantities
                                            // above one, as top-level ones do below.
                                            int sub_amt = subMod.getQuantity();

                                            if (sub_amt > 1) {
                                                textOutput += String.format(Locale.US, "   (x%d)", sub_amt);
                                            }
                                        }
                                    }
                                }
                            }

                        } else if (mod.getQuantity() > 1) {
                            // The quantity suffix is added only when there are no nested sets,
                            // since nested lines would otherwise follow it.
                            textOutput += String.format(Locale.US, "   (x%d)", mod.getQuantity());
                        }
                    }

                    // Ends both columns with a newline for every selected modifier, keeping their
                    // line counts equal.
                    textOutput += "\n";
                    priceOutput += "\n";
                }
            }
        }

        // Element 0 is the name text and element 1 the price text; setOrderSummaryRecyclerData
        // depends on this order.
        returnArray.add(textOutput);
        returnArray.add(priceOutput);
        return returnArray;
    }

    //API PREP: BUILD ORDER CART FOR POST TO SERVER
    private HashMap<String, Object> buildOrderCart() {
        // Shared cart payload used for totals, offers-related calls, promo checks and order
        // creation; openOrder and validatePromoCode add their own keys to the returned map.
        HashMap<String, Object> returnDict = new HashMap<>();

        returnDict.put("locationId", OrderTypeActivity.currLocation.get("ntwkid"));
        returnDict.put("orderTypeId", OrderTypeActivity.selectedOrderType.getDbID());

        // A reward goes in as a single-element id array, under the promo key when it came from a
        // promo code and the loyalty key otherwise.
        if (!activeReward.getId().equals("")) {
            if (activeReward.isPromoCode()) {
                returnDict.put("promoDiscountIds", new String[]{activeReward.getId()});
            } else {
                returnDict.put("loyaltyDiscountIds", new String[]{activeReward.getId()});
            }
        }

        // Falls back to tender id "1" when no tender has been chosen.
        if (selectedTender.getTenderID() != null) {
            returnDict.put("tenderId", selectedTender.getTenderID());
        } else {
            returnDict.put("tenderId", "1");
        }

        returnDict.put("lineItems", buildLineItems());

        // The zone id is sent only for the delivery type, not doordash, and only when a zone with
        // an id is known.
        if (OrderTypeActivity.selectedOrderType.getOrderType().equals("delivery") &&
                !MapsActivity.deliveryZone.isEmpty()) {
            if (MapsActivity.deliveryZone.get("dZoneID") != null) {
                returnDict.put("zoneId", MapsActivity.deliveryZone.get("dZoneID"));
            }
        }

        // Tip is always included so totals and the created order use the same tip.
        returnDict.put("tip", formatTipForPayload());

        return returnDict;
    }

    //API: GET ALL TOTALS ASSOCIATED WITH CURRENT ORDER CART
    void setTotals() {
        // Every totals request clears the previous totals and keeps the loader up until the reply.
        mDialog.setMessage("Calculating totals...");
        showDialog();
        // Runs first so a tender is chosen before buildOrderCart reads its id.
        setPaymentRecyclerData();
        totals = new CustomObjects.Totals();

        // The reply's _data is turned into totals; the pay button is re-enabled only when the
        // resulting total is not -1.
        HznCalls.fetchOrderTotals(buildOrderCart(), new Helpers.HashMapCallback() {

            @Override
            public void onReturn(HashMap<String, Object> res) {
                // An empty reply means the request itself failed.
                if (res.isEmpty()) {
                    showAlert("Error (01-T)!", "Unable to calculate totals. If this problem persists, please contact support for assistance.");
                    disablePayTotalButton();
                    return;
                }

                //Get formatted totals info from the response
                if (res.get("_data") != null) {
                    HashMap data = (HashMap) res.get("_data");

                    if (data != null) {
                        totals = CreateObjects.createTotals(data);
                    }
                }

                // A total of -1 (for example when _data was missing) blocks payment and shows
                // dashes on the button.
                if (totals.getTotal() == -1) {
                    showAlert("Error (02-T)!", "Unable to calculate totals." +
                            "If this problem persists, please contact support for assistance.");
                    setTotalButtonText("----------");
                    disablePayTotalButton();
                } else {
                    enablePayTotalButton();

                    // Discounts trigger a banner, which itself skips a discount name it has
                    // already shown.
                    if (totals.getDiscount().getAmount() > 0) {
                        showDiscountAppliedBanner(totals.getDiscount());
                    }

                    setTotalButtonText();
                    setRewardRecyclerData();
                    setTotalsRecyclerData();
                    // The loader is hidden only on success; the failure paths hide it through
                    // showAlert.
                    hideDialog();
                }
            }
        });
    }

    //LRP: (Logged in users only) Fetches available offers and shows them in the rewards section
    private void checkForOffers() {
        // Guests have no offers, so nothing happens for them.
        if (LoginActivity.globalLoggedIn) {
            mDialog.setMessage("Checking offers...");
            showDialog();

            HznCalls.fetchUserOffers(OrderTypeActivity.selectedOrderType.getDbID(),
                    (String) OrderTypeActivity.currLocation.get("ntwkid"),
                    buildLineItems(),
                    new Helpers.OffersCallback() {

                        @Override
                        public void onReturn(ArrayList<CustomObjects.UserOffer> allOffers) {
                            // The server's list replaces the previous offers as a whole.
                            userOffers = allOffers;

                            setRewardRecyclerData();

                            // The loader is left up while totals are still -1 so the totals
                            // callback can finish it.
                            if (totals.getTotal() > -1) {
                                hideDialog();
                            }
                        }
                    });
        }
    }

    //API PREP: BUILD ARRAY OF TIP ITEMS FOR POST TO SERVER
    private HashMap<String, Object> formatTipForPayload() {
        // Tip payload: cash orders always send a flat 0; otherwise a flat tip in dollars is sent
        // in cents and a percent tip as is.
        HashMap<String, Object> returnDict = new HashMap<>();

        if (isCashOrder()) {
            returnDict.put("flat", 0);
        } else {

            // Example: a flat tip of 2.50 is sent as 250.0, while a 15 percent tip is sent as
            // percent 15.
            if (selectedTip.isFlat()) {
                returnDict.put("flat", (selectedTip.getAmount() * 100));
            } else {
                returnDict.put("percent", selectedTip.getAmount());
            }
        }

        return returnDict;
    }

    /**
     * Chooses how a new payment method is entered; waitingOnSquare is reset first so only the card
     * entry path leaves it set.
     */
    void openPaymentActivity() {
        waitingOnSquare = false;

        // Gift tenders take a typed card number instead of a saved method.
        if (selectedTender.getType().equals("gift")) {
            showGiftCardEntryPrompt();
            return;
        }

        // With the square source, the card entry screen opens and onResume picks up the saved
        // card. Otherwise a guest who already has one card, or anyone with six or more, gets the
        // limit alert, and everyone else goes to the payment info screen.
        if (Helpers.api_src.equals("square")) {
            waitingOnSquare = true;
            CardEntry.startCardEntryActivity(this, true, 0);
        } else if ((!LoginActivity.globalLoggedIn &&
                Helpers.paymentArray.size() == 1) ||
                (Helpers.paymentArray.size() >= 6)) {
            showPaymentLimitAlert();
        } else {
            startActivity(new Intent(this, PaymentInfoActivity.class));
        }
    }

    //API: VALIDATE INPUT CODE WITH SERVER
    void validatePromoCode(String code) {
        // An empty code is refused without contacting the server.
        if (!code.equals("")) {
            // Totals and the active reward are reset before the check, so a failed code leaves no
            // earlier discount behind.
            totals = new CustomObjects.Totals();
            activeReward = new CustomObjects.Reward();

            HashMap<String, Object> orderDict = buildOrderCart();
            // The code and partner id are added on top of the normal cart payload.
            orderDict.put("promoCode", code);
            orderDict.put("partnerId", Constants.partnerID);

            mDialog.setMessage("Checking promo code...");
            showDialog();

            //Check the promo code with the server
            HznCalls.checkPromoCode(orderDict, new Helpers.HashMapCallback() {

                @Override
                public void onReturn(HashMap<String, Object> res) {
                    // Replies without a _success key skip parsing and fall through to the -1 check
                    // below.
                    if (res.get("_success") != null) {
                        //If there's an error display an alert
                        if ((Boolean) res.get("_success") == false) {
                            // A refusal clears the stored code, shows the server's reason when it
                            // sent an error string, and recomputes totals without the code.
                            String alertMsg = "The promo code could not be applied to your order.";
                            promoCodeInput = "";

                            if (res.get("_error") != null && res.get("_error") instanceof String) {
                                String errorCode = (String) res.get("_error");
                                alertMsg = Helpers.getInvalidPromoMessage(errorCode);
                            }

                            showAlert("Promo code not valid!", alertMsg);
                            setTotals();
                            return;
                        }

                        // On success, _data holds a nested totals block with its own _success flag
                        // and, possibly, the business offer that the code unlocked.
                        if (res.get("_data") != null) {
                            HashMap data = (HashMap) res.get("_data");
                            HashMap totDict = (HashMap) data.get("totals");

                            //Get formatted totals info from the response
                            if (totDict != null && totDict.get("_success") != null
                                    && (Boolean) totDict.get("_success") == true) {

                                // Totals are taken only when the nested block reports success;
                                // otherwise they stay -1.
                                if (totDict.get("_data") != null) {
                                    HashMap totData = (HashMap) totDict.get("_data");

                                    if (totData != null) {
                                        totals = CreateObjects.createTotals(totData);
                                    }
                                }
                            }

                            // The offer id becomes the active reward flagged as a promo code,
                            // which buildOrderCart then sends as promoDiscountIds.
                            if (data.get("businessOffer") != null) {
                                HashMap offerData = (HashMap) data.get("businessOffer");

                                if (offerData != null) {
                                    if (offerData.get("id") != null) {
                                        activeReward.setId((String) offerData.get("id"));
                                        activeReward.setPromoCode(true);
                                    }

                                    if (offerData.get("description") != null) {
                                        CustomObjects.Discount discount = new CustomObjects.Discount();
                                        discount.setName((String) offerData.get("description"));

                                        showDiscountAppliedBanner(discount);
                                    }
                                }
                            }
                        }

                    }

                    // Hidden before the checks below so any alert they show is not covered by the
                    // loader.
                    hideDialog();

                    // No usable total means the code could not be applied, so the reward and input
                    // are cleared and totals are recomputed without them.
                    if (totals.getTotal() == -1) {
                        showAlert("Error (03-T)!", "Unable to apply promo code. If this problem persists, please contact support for assistance.");
                        activeReward = new CustomObjects.Reward();
                        promoCodeInput = "";
                        setTotals();
                        return;
                    }

                    setTotalButtonText();
                    setRewardRecyclerData();
                    setTotalsRecyclerData();
                }
            });
        } else {
            showAlert("Invalid input!", "You must enter a valid promo code.");
        }
    }

    //DISPLAY: SHOWS A GREEN BANNER THAT INDICATES A DISCOUNT HAS BEEN APPLIED
    public static String lastDiscountName = "";

    /**
     * Green banner announcing a discount; lastDiscountName keeps the same discount from being
     * announced on every totals refresh.
     */
    private void showDiscountAppliedBanner(CustomObjects.Discount discount) {
        String formattedName = "";

        // Returns early when this name matches the last banner shown.
        if (discount.getName().equals(lastDiscountName)) {
            return;
        }

        lastDiscountName = discount.getName();

        // Example: a discount named "Lunch" gives The "Lunch" discount has been applied. Enjoy!;
        // an auto discount adds the word automatically.
        if (!discount.getName().equals("")) {
            formattedName = String.format(Locale.US, "The \"%s\"", discount.getName());
        } else {
            formattedName = "A";
        }

        String detailText = discount.isAuto() ? " automatically" : "";

        String bannerMsg = String.format(Locale.US, "%s discount has been%s applied. Enjoy!", formattedName, detailText);
        // The banner view must exist before its title, message and close area can be looked up.
        Banner.make(findViewById(android.R.id.content), getBaseContext(), Banner.TOP, R.layout.banner_success);

        // Get the success components from the banner
        TextView success_title = Banner.getInstance().getBannerView().findViewById(R.id.tv_success_title);
        TextView success_message = Banner.getInstance().getBannerView().findViewById(R.id.tv_success_message);
        relativeLayout_banner_cancel = Banner.getInstance().getBannerView().findViewById(R.id.rlCancel);

        // Set the text in the banner components
        success_title.setText("Discount Applied!");
        success_message.setText(bannerMsg);
        Banner.getInstance().setDuration(3000);
        Banner.getInstance().show();
        // Wires the close area found just above, so it must come after the assignment to
        // relativeLayout_banner_cancel.
        bannerClickListener();
    }

    //DISPLAY: SHOWS A RED BANNER THAT INDICATES A REWARD COULD NOT BE APPLIED
    void showInvalidRewardBanner(int position) {

        // A position past the end of the offer list shows nothing.
        if (position < userOffers.size()) {
            CustomObjects.UserOffer offer = userOffers.get(position);
            String errorMsg = Helpers.getInvalidRewardMessage(offer);

            // The message text comes from the offer itself through the helper.
            Banner.make(findViewById(android.R.id.content), Checkout_Activity.this, Banner.TOP, R.layout.banner_error);

            TextView error_title = Banner.getInstance().getBannerView().findViewById(R.id.tv_error_title);
            TextView error_message = Banner.getInstance().getBannerView().findViewById(R.id.tv_error_message);
            relativeLayout_banner_cancel = Banner.getInstance().getBannerView().findViewById(R.id.rlCancel);

            error_title.setText(R.string.invalid_reward_title);
            error_message.setText(errorMsg);
            Banner.getInstance().setDuration(3000);
            Banner.getInstance().show();
            bannerClickListener();
        }
    }

    //DISPLAY: [BANNER CLICKS] ALLOWS CLICK FUNCTIONALITY ON BANNERS. KEY ACTIONS = DISMISS
    private void bannerClickListener() {

        // set click listeners here
        relativeLayout_banner_cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Tapping the banner's close area dismisses the current banner instance.
                Banner.getInstance().dismissBanner();
            }
        });
    }

    //DISPLAY: SET PAY TOTAL BUTTON TEXT
    private void setTotalButtonText(String overrideTitle) {
        // Totals are in cents, so 1234 gives "Pay Total: $12.34", or "Submit Order For: $12.34"
        // for cash orders.
        String baseTitle = String.format(Locale.US, "Pay Total: $%.2f", totals.getTotal() / 100.00);

        if (isCashOrder()) {
            baseTitle = String.format(Locale.US, "Submit Order For: $%.2f", totals.getTotal() / 100.00);
        }

        // A non-empty override replaces the title, as with the dashes shown when totals fail.
        String buttonTitle = overrideTitle != null && !overrideTitle.equals("") ? overrideTitle : baseTitle;
        pay_total_btn.setText(buttonTitle);
    }

    /**
     * Restores clicks and the business colours after a disable.
     */
    private void enablePayTotalButton() {
        pay_total_btn.setClickable(true);
        pay_total_btn.setBackgroundTintList(ColorStateList.valueOf(Helpers.localButtonBackgroundColor));
        pay_total_btn.setTextColor(ColorStateList.valueOf(Helpers.localButtonTextColor));
    }

    /**
     * Stops taps and greys the button while an order is open or totals are unusable.
     */
    private void disablePayTotalButton() {
        pay_total_btn.setClickable(false);
        pay_total_btn.setBackgroundTintList(ColorStateList.valueOf(Color.GRAY));
        pay_total_btn.setTextColor(ColorStateList.valueOf(Color.WHITE));
    }

    /**
     * Shows the computed total with no override.
     */
    private void setTotalButtonText() {
        setTotalButtonText(null);
    }

    //DATA CHECK: USED TO DETERMINE WHICH PAYMENT TYPE IS SELECTED AND ACT ACCORDINGLY
    public static boolean isCashOrder() {
        // Tender id "2" or type "cash" counts as cash; cash orders skip card checks, send a zero
        // tip and skip payment.
        if ((selectedTender.getTenderID() != null && selectedTender.getTenderID().equals("2")) ||
                (selectedTender.getType() != null && selectedTender.getType().equals("cash"))) {
            return true;
        }

        return false;
    }

    //API FETCH: ONLY LOGGED IN USERS = PRE-FILLS CONTACT INFO
    private void prefillContactInfo() {

        // Once savedCustomerInfo holds a name, it is reused instead of fetched again.
        if (savedCustomerInfo.get("name") != null && !savedCustomerInfo.get("name").equals("")) {
            // Contact data already in memory is reused, and only the customer row is redrawn.
            if (totals.getTotal() > -1) {
                hideDialog();
            }

            setCustomerRecyclerData();
            return;
        }

        // For logged-in users the saved order name and callback number come from the server, while
        // the email comes from the logged-in user details.
        if (LoginActivity.globalLoggedIn) {
            // The loader is already showing from onResume, so only its message changes.
            mDialog.setMessage("Retrieving saved data...");

            HznCalls.fetchUserContactData(new Helpers.HashMapCallback() {
                @Override
                public void onReturn(HashMap<String, Object> res) {
                    if (res.get("orderName") != null) {
                        savedCustomerInfo.put("name", res.get("orderName"));
                    }

                    if (res.get("callBackNum") != null) {
                        savedCustomerInfo.put("phone", res.get("callBackNum"));
                    }

                    if (LoginActivity.userDetailDict.get("email") != null) {
                        savedCustomerInfo.put("email", LoginActivity.userDetailDict.get("email"));
                    }

                    setCustomerRecyclerData();

                    // The loader is left up while totals are still -1.
                    if (totals.getTotal() > -1) {
                        hideDialog();
                    }
                }
            });
        }
    }

    //DISPLAY: USED TO SHOW ALERTS TO THE USER
    private void showAlert(String title, String message) {
        // Hides the loader first so it never covers the alert.
        hideDialog();
        // A null message is replaced with a generic support text.
        String usableMsg = message == null ? "Sorry, we've ran into some trouble. If this problem persists, please contact support for assistance." : message;

        final android.app.AlertDialog dialog = new android.app.AlertDialog.Builder(this).create();
        dialog.setTitle(title);
        dialog.setMessage(usableMsg);
        dialog.setButton(DialogInterface.BUTTON_NEUTRAL, "OK",
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {dialog.dismiss();}
                });

        dialog.show();

        dialog.getButton(DialogInterface.BUTTON_NEUTRAL).setTextColor(Color.DKGRAY);
    }

    //API SEND: ATTEMPTS TO CREATE THE ORDER IN THE SYSTEM. REPORTS THE RESULT THROUGH THE CALLBACK
    private void openOrder(HashMap<String, Object> orderData, Helpers.BoolCallback orderCallback) {

        // An order already created by an earlier tap is reused, so a payment retry does not create
        // it again.
        if (!newDBOrderId.equals("")) {
            orderCallback.onReturn(true);
            return;
        }

        // Zero-dollar orders are refused here when the business does not allow them.
        if ((!Helpers.allowsZeroDolTicket && (totals.getTotal() == 0))) {
            orderCallback.onReturn(false);
            return;
        }

        orderData.put("orderTitle", Helpers.makeTicketTitle());
        orderData.put("sendCustomerInfoAsNote", Constants.custInfoAsNote);
        // The chosen time is sent with a numeric zone offset, such as -0500, at the end.
        orderData.put("orderDate", new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssZ", Locale.US).format((DeliveryInfoActivity.selectedDate)));
        orderData.put("isFuture", Helpers.isFutureOrder());
        orderData.put("contactInfo", savedCustomerInfo);                                                // Attaches the customer info
        orderData.put("orderSource", "Android");                                                        // Tags the order as coming from Android

        // The doordash type is sent to the server as delivery, with a separate doordash_info block
        // added below.
        if (!OrderTypeActivity.selectedOrderType.getOrderType().equals("doordash")) {
            orderData.put("orderType", OrderTypeActivity.selectedOrderType.getOrderType());
        } else {
            orderData.put("orderType", "delivery");
        }

        // The delivery details map is the shared address map itself, not a copy, so the fee and
        // zone time are written into it as well.
        if ((OrderTypeActivity.selectedOrderType.getOrderType().equals("delivery") ||
                OrderTypeActivity.selectedOrderType.getOrderType().equals("doordash")) &&
                !DeliveryInfoActivity.currAddress.isEmpty()) {

            HashMap incAddr = DeliveryInfoActivity.currAddress;

            // Add the delivery fee to the address
            if (DeliveryInfoActivity.deliveryFee > 0) {
                // The fee goes out as a dollar string, so 350 cents becomes "3.50"; no fee gives
                // "0.00".
                incAddr.put("deliveryFee", String.format(Locale.US, "%.2f", (DeliveryInfoActivity.deliveryFee / 100.00)));
            } else {
                incAddr.put("deliveryFee", "0.00");
            }

            // A known delivery time wins; otherwise delivery orders fall back to the zone's
            // average delivery time, and doordash orders get no zone time.
            if (DeliveryInfoActivity.deliveryTime > 0) {
                incAddr.put("zoneTime", DeliveryInfoActivity.deliveryTime);
            } else {
                if (OrderTypeActivity.selectedOrderType.getOrderType().equals("delivery") &&
                        MapsActivity.deliveryZone.get("AvgDeliveryTime") != null) {
                    incAddr.put("zoneTime", MapsActivity.deliveryZone.get("AvgDeliveryTime"));
                }
            }

            orderData.put("deliveryDetails", incAddr);

            // Doordash orders include a validate request built from the total and tip in cents.
            if (OrderTypeActivity.selectedOrderType.getOrderType().equals("doordash")) {
                orderData.put("doordash_info", Helpers.createDoorDashRequestObj("validate",
                        totals.getTotal(), totals.getTip()));
            }
        }

        // Curbside orders send the vehicle map when one was entered.
        if (OrderTypeActivity.selectedOrderType.getOrderType().equals("curbside") && !DeliveryInfoActivity.currVehicle.isEmpty()) {
            orderData.put("curbsideDetails", DeliveryInfoActivity.currVehicle);
        }

        // Custom types send only mappings that have both a field value and user input, and omit
        // the key when none qualify.
        if (OrderTypeActivity.selectedOrderType.getOrderType().equals("custom")) {
            if (OrderTypeActivity.selectedOrderType.getMappings().size() > 0) {
                HashMap<String, String> customFields = new HashMap<>();

                for (CustomObjects.CotMapping mapping : OrderTypeActivity.selectedOrderType.getMappings()) {
                    if (!mapping.getValue().equals("") && !mapping.getUserInput().equals("")) {
                        customFields.put(mapping.getValue(), mapping.getUserInput());
                    }
                }

                if (!customFields.isEmpty()) {
                    orderData.put("customFields", customFields);
                }
            }
        }

        // Text updates default to off and are turned on only if the business allows them and the
        // customer kept the box ticked.
        orderData.put("allowTextUpdates", false);

        if (Helpers.allowsTextUpdates && savedCustomerInfo.get("textUpdates") != null) {
            if (savedCustomerInfo.get("textUpdates").equals(true)) {
                orderData.put("allowTextUpdates", true);
            }
        }

        // Only the first upsell that was presented is reported, with whether it was accepted.
        if (MapsActivity.upsellArray.size() > 0) {
            for (CustomObjects.Upsell upsell : MapsActivity.upsellArray) {

                if (upsell.getPresented()) {
                    orderData.put("upsellId", upsell.getUpsellID());
                    if (upsell.getAccepted()) {
                        orderData.put("upsellAccepted", true);
                    } else {
                        orderData.put("upsellAccepted", false);
                    }
                    break;
                }
            }
        }

        orderData.put("appVersion", "1.1");

        // Gift tenders send the card number on the order as well as on the payment.
        if (selectedTender.getType().equals("gift")) {
            orderData.put("giftCardNumber", giftCard.getRawCode());
        }

        // If store address overridden, add it to order info
        if (!OrderTimeActivity.storeAddressOverrideDict.isEmpty()) {
            // Override keys are renamed to the server's field names; unknown keys and empty values
            // are left out.
            for (String entryKey : OrderTimeActivity.storeAddressOverrideDict.keySet()) {
                String transKey = "";

                switch (entryKey) {
                    case "loc_shortName":
                        transKey = "hsLocName";
                        break;
                    case "City":
                        transKey = "hsLocCity";
                        break;
                    case "StateAbb":
                        transKey = "hsLocStateAbb";
                        break;
                    case "businesslocation":
                        transKey = "hsLocAddr";
                        break;
                    case "businessZip":
                        transKey = "hsLocZip";
                        break;
                    case "Latitude":
                        transKey = "hsLat";
                        break;
                    case "Longitude":
                        transKey = "hsLong";
                        break;
                }

                if (!transKey.equals("") && OrderTimeActivity.storeAddressOverrideDict.get(entryKey) != null &&
                        !OrderTimeActivity.storeAddressOverrideDict.get(entryKey).toString().equals("")) {
                    orderData.put(transKey, OrderTimeActivity.storeAddressOverrideDict.get(entryKey));
                }
            }
        }

        // A saved method id is attached only for a logged-in user paying with card tender "1".
        if (LoginActivity.globalLoggedIn && selectedTender.getTenderID() != null &&
                selectedTender.getTenderID().equals("1") && selectedCard.getMethodID() != null &&
                !selectedCard.getMethodID().equals("")) {
            orderData.put("paymentMethodId", selectedCard.getMethodID());
        }

        // Locked before the request goes out so a second tap and cart edits are blocked while it
        // runs; the lock stays on afterwards.
        disablePayTotalButton();
        ticketLocked = true;

        HznCalls.createOrder(orderData, new Helpers.HashMapCallback() {
            @SuppressWarnings("unchecked")
            @Override
            public void onReturn(HashMap<String, Object> resData) {
                // Empty replies mean the request failed; the null result tells the pay handler an
                // alert was already shown.
                if (resData.isEmpty()) {
                    showAlert("Error! (01-O)", "Unable to create order. If this problem persists, please contact support for assistance.");
                    orderCallback.onReturn(null);
                    return;
                }

                try {
                    boolean success = false;

                    // A missing _success counts as failure.
                    if (resData.get("_success") != null) {
                        success = (boolean) resData.get("_success");
                    }

                    if (success) {
                        HashMap data = (HashMap) resData.get("_data");

                        // The order id must be present and not the text "null"; it is stored so
                        // later taps skip creation.
                        if (data != null && data.get("orderId") != null) {
                            String orderId = data.get("orderId").toString();

                            if (!orderId.equals("") && !orderId.equals("null")) {
                                newDBOrderId = orderId;
                                orderCallback.onReturn(true);

                            } else {
                                showAlert("Error! (02-O)", "Unable to create order. If this problem persists, please contact support for assistance.");
                                orderCallback.onReturn(null);
                            }
                        } else {
                            showAlert("Error! (03-O)", "Unable to create order. If this problem persists, please contact support for assistance.");
                            orderCallback.onReturn(null);
                        }

                    } else {
                        // Error replies come in three forms, a map, a list or a string, each
                        // turned into its own alert.
                        if (resData.get("_error") != null && resData.get("_error") instanceof HashMap) {
                            HashMap error = (HashMap) resData.get("_error");

                            if (error != null) {
                                String doorDashError = "";

                                // For doordash orders with field errors, the last non-empty error
                                // text in the list is shown.
                                if (OrderTypeActivity.selectedOrderType.getOrderType().equals("doordash") &&
                                        error.get("field_errors") != null) {

                                    ArrayList fieldErrorsArray = (ArrayList) error.get("field_errors");

                                    if (fieldErrorsArray != null && fieldErrorsArray.size() > 0) {
                                        for (int i = 0; i < fieldErrorsArray.size(); i++) {
                                            HashMap fieldError = (HashMap) fieldErrorsArray.get(i);

                                            if (fieldError.get("error") != null) {
                                                String errorText = (String) fieldError.get("error");

                                                if (errorText != null && !errorText.equals("")) {
                                                    doorDashError = errorText;
                                                }
                                            }
                                        }
                                    }

                                    // handleDoorDashError shows the message and re-enables the pay
                                    // button itself.
                                    handleDoorDashError(doorDashError);
                                } else {
                                    // A balance error puts the balance in the title, so an Integer
                                    // 5 gives "Balance: $5" and a Double 5.5 gives "Balance:
                                    // $5.5".
                                    if (error.get("balance") != null) {
                                        String balance = "Balance: $";

                                        if (error.get("balance") instanceof Integer) {
                                            balance += Integer.toString((int) error.get("balance"));
                                        } else if (error.get("balance") instanceof Double) {
                                            balance += Double.toString((double) error.get("balance"));
                                        } else {
                                            balance += (String) error.get("balance");
                                        }

                                        String message = (String) error.get("message");
                                        showAlert(balance, message);
                                    } else if (error.get("ResponseMessage") != null &&
                                            error.get("ResponseMessage") instanceof String) {
                                        String message = (String) error.get("ResponseMessage");
                                        showAlert("Error! (04-O)", message);
                                    } else {
                                        showAlert("Error! (05-O)", "We apologize, but we are having trouble creating your order. If this problem persists, please contact support for assistance.");
                                    }

                                    // All map-form errors other than the doordash one end here
                                    // with a null result.
                                    orderCallback.onReturn(null);
                                }
                            } else {
                                showAlert("Error! (06-O)", "Unable to create order. If this problem persists, please contact support for assistance.");
                                orderCallback.onReturn(null);
                            }
                        } else if (resData.get("_error") != null &&
                                resData.get("_error") instanceof ArrayList) {

                            // For list errors only the first entry is shown, or the generic text
                            // when it is missing or empty.
                            ArrayList<String> errorArray = (ArrayList<String>) resData.get("_error");
                            String errorMsg = "We are having difficulty creating your order. If this problem persists, please contact support for assistance.";

                            if (errorArray != null && errorArray.size() > 0) {
                                if (errorArray.get(0) != null) {
                                    String tmp = errorArray.get(0);
                                    if (!tmp.equals("")) {
                                        errorMsg = errorArray.get(0);
                                    }
                                }
                            }

                            showAlert("Error! (07-O)", errorMsg);
                            orderCallback.onReturn(null);
                        } else if (resData.get("_error") != null &&
                                resData.get("_error") instanceof String) {

                            String errorMsg = (String) resData.get("_error");

                            if (errorMsg != null) {
                                // The exact server text for a duplicate gets its own explanation;
                                // any other string is shown as is.
                                if (errorMsg.equals("Duplicated order")) {
                                    showAlert("Duplicate Order!", "This order appears to be a duplicate of one that was just placed. If you intended to place another order please change the name for the order and try again.");
                                } else {
                                    showAlert("Error! (08-O)", errorMsg);
                                }
                            } else {
                                showAlert("Error! (09-O)", "We are having difficulty creating your order. If this problem persists, please contact support for assistance.");
                            }

                            orderCallback.onReturn(null);
                        } else {
                            showAlert("Error! (10-O)", "We are having difficulty creating your order. If this problem persists, please contact support for assistance.");
                            orderCallback.onReturn(null);
                        }
                    }

                } catch (Exception error) {
                    // Any cast or parse failure reports false, which leads the pay handler to show
                    // its generic create error.
                    Log.e("openOrder", error.toString());
                    orderCallback.onReturn(false);
                }
            }
        });
    }

    //API SEND: ATTEMPTS TO PAY THE COSTS ASSOCIATED WITH THE ORDER
    private void payForOrder(Helpers.BoolCallback payCallback) {
        // Payment is skipped and reported as done when this order is already paid, is cash, or has
        // a zero total that isTotalAllowed accepts; that check may show its own alert.
        if (newPOSOrderId.equals("") &&
                !isCashOrder() &&
                !(totals.getTotal() == 0 && isTotalAllowed())) {

            // Final because the clover token callback adds the source token to it later.
            final HashMap<String, Object> payDict = new HashMap<>();
            payDict.put("locationId", OrderTypeActivity.currLocation.get("ntwkid"));
            payDict.put("tip", formatTipForPayload());

            // Doordash orders ask for delivery creation at payment time, using the total and tip
            // in cents.
            if (OrderTypeActivity.selectedOrderType.getOrderType().equals("doordash")) {
                payDict.put("doordash_info", Helpers.createDoorDashRequestObj("create",
                        totals.getTotal(), totals.getTip()));
            }

            // Gift cards pay with the card number alone and need no token.
            if (selectedTender.getType().equals("gift")) {
                payDict.put("giftCardNumber", giftCard.getRawCode());
                HznCalls.sendPayment(payDict, newDBOrderId, createPaymentCallback(payCallback));
            } else {
                // The clover source fetches a fresh token before each payment, while the square
                // source reuses the token already on the selected card.
                if (Helpers.api_src.equals("clover")) {
                    Clover.getECommSrcToken(new Helpers.StrCallback() {
                        @Override
                        public void onReturn(String token) {
                            // An empty token means the fetch failed.
                            if (token.equals("")) {
                                showAlert("Error! (07-P)", "We apologize, but we are having trouble processing your payment. If this problem persists, please contact support for assistance.");
                                payCallback.onReturn(null);
                                return;
                            }

                            // Tokens carrying an error code are not sent; showCardError turns them
                            // into a card alert.
                            if (token.contains("errorCode:")) {
                                showCardError(token);
                                payCallback.onReturn(null);
                                return;
                            }

                            // The token is kept on the card as well as sent in the payload.
                            selectedCard.setSourceToken(token);
                            payDict.put("paymentSourceToken", token);
                            HznCalls.sendPayment(payDict, newDBOrderId, createPaymentCallback(payCallback));
                        }
                    });
                } else if (Helpers.api_src.equals("square")) {
                    payDict.put("paymentSourceToken", selectedCard.getSourceToken());
                    HznCalls.sendPayment(payDict, newDBOrderId, createPaymentCallback(payCallback));
                } else {
                    // Any other payment source cannot pay, so the attempt stops with an alert.
                    showAlert("Error! (08-P)", "We apologize, but we are having trouble processing your payment. If this problem persists, please contact support for assistance.");
                    payCallback.onReturn(null);
                }
            }
        } else {
            // True lets finishOrder run without a charge.
            payCallback.onReturn(true);
        }
    }

    /**
     * Maps a token error such as "errorCode:expired_card" to a short code, here 02-C; unknown or
     * missing reasons keep 01-C.
     */
    private void showCardError(String rawError) {
        String errorCode = "01-C";
        String[] arrayMsg = rawError.split(":");

        // Only the text after the first colon is read.
        if (arrayMsg.length > 1) {
            String tmpError = arrayMsg[1];

            switch (tmpError) {
                case "missing":
                    errorCode = "07-C";
                    break;
                case "processing_error":
                    errorCode = "08-C";
                    break;
                case "rate_limit":
                    errorCode = "09-C";
                    break;
                case "incorrect_number":
                    errorCode = "04-C";
                    break;
                case "invalid_card_type":
                    errorCode = "05-C";
                    break;
                case "expired_card":
                    errorCode = "02-C";
                    break;
                case "incorrect_cvc":
                    errorCode = "03-C";
                    break;
                case "invalid_request":
                    errorCode = "06-C";
                    break;
            }
        }

        // The pay button is re-enabled so the user can retry after fixing the card.
        hideDialog();
        enablePayTotalButton();

        String errorMsg = "We're having trouble validating your payment information. " +
                "Please remove the payment method and re-add it, confirming all of the " +
                "information is correct. If this problem persists, please contact support for assistance.";

        showAlert("Card Error! (" + errorCode + ")", errorMsg);
    }

    /**
     * Builds the reply handler shared by all payment paths; it reports true on success or an
     * already-paid order, null after an alert, and false on a parse failure.
     */
    private Helpers.HashMapCallback createPaymentCallback(final Helpers.BoolCallback payCallback) {

        return new Helpers.HashMapCallback() {
            @SuppressWarnings("unchecked")
            @Override
            public void onReturn(HashMap<String, Object> resData) {
                // An empty reply means the request failed.
                if (resData.isEmpty()) {
                    showAlert("Error! (01-P)", "We apologize, but we are having trouble processing your payment. If this problem persists, please contact support for assistance.");
                    payCallback.onReturn(null);
                    return;
                }

                try {
                    boolean success = false;

                    if (resData.get("_success") != null) {
                        success = (boolean) resData.get("_success");
                    }

                    if (success) {
                        if (resData.get("_data") != null) {
                            HashMap data = (HashMap) resData.get("_data");

                            if (data != null) {
                                // The POS id is stored only when it is real, so a later retry
                                // skips the charge.
                                String posOrderId = (String) data.get("posOrderId");

                                if (posOrderId != null &&
                                        !posOrderId.equals("") && !posOrderId.equals("null")) {
                                    newPOSOrderId = posOrderId;
                                }

                                // Doordash replies may carry a tracking link, which is kept for
                                // later display.
                                if (OrderTypeActivity.selectedOrderType.getOrderType().equals("doordash")) {
                                    if (data.get("doordash_data") != null &&
                                            data.get("doordash_data") instanceof HashMap) {

                                        HashMap doorDashData = (HashMap) data.get("doordash_data");

                                        if (doorDashData != null &&
                                                doorDashData.get("delivery_tracking_url") instanceof String) {
                                            String tmp = (String) doorDashData.get("delivery_tracking_url");

                                            if (tmp != null && !tmp.equals("")) {
                                                trackingURL = tmp;
                                            }

                                        }
                                    }
                                }

                                // A reported gift card balance replaces the stored one.
                                String returnedBalance = (String) data.get("giftCardBalance");

                                if (returnedBalance != null && !returnedBalance.equals("")) {
                                    giftCardBalance = returnedBalance;
                                }

                                payCallback.onReturn(true);
                            } else {
                                showAlert("Error! (02-P)", "We apologize, but we are having trouble processing your payment. If this problem persists, please contact support for assistance.");
                                payCallback.onReturn(null);
                            }
                        }

                    } else {
                        // Map-form errors are read differently for doordash orders and for all
                        // other orders.
                        if (resData.get("_error") != null &&
                                resData.get("_error") instanceof HashMap) {

                            HashMap error = (HashMap) resData.get("_error");

                            // Doordash errors may be a list of field errors, in which case the
                            // last non-empty text is shown, or a nested error object with a code.
                            if (OrderTypeActivity.selectedOrderType.getOrderType().equals("doordash") && error != null) {

                                String doorDashError = "";

                                if (error.get("field_errors") != null &&
                                        error.get("field_errors") instanceof ArrayList) {

                                    ArrayList fieldErrorsArray = (ArrayList) error.get("field_errors");

                                    if (fieldErrorsArray != null && fieldErrorsArray.size() > 0) {
                                        for (int i = 0; i < fieldErrorsArray.size(); i++) {
                                            HashMap fieldError = (HashMap) fieldErrorsArray.get(i);

                                            if (fieldError.get("error") != null) {
                                                String errorText = (String) fieldError.get("error");

                                                if (errorText != null && !errorText.equals("")) {
                                                    doorDashError = errorText;
                                                }
                                            }
                                        }
                                    }
                                } else if (error.get("error") != null) {
                                    error = (HashMap) error.get("error");
                                    if (error != null && error.get("code") != null) {
                                        String tmp = (String) error.get("code");

                                        if (tmp != null && !tmp.equals("")) {
                                            // A decline shows the processor message, or falls back
                                            // to the field error text, which is still empty at
                                            // this point.
                                            if (tmp.equals("card_declined")) {// DECLINE RESPONSE

                                                String msg_tmp = (String) error.get("message");
                                                showPaymentDeclinedResponse(msg_tmp != null ? msg_tmp : doorDashError);
                                                payCallback.onReturn(null);
                                                return;
                                            }

                                            // An already captured charge or already paid order
                                            // counts as success; every other code goes to
                                            // checkPaymentErrorCode.
                                            if (!tmp.equals("charge_already_captured") &&
                                                    !tmp.equals("order_already_paid")) {
                                                checkPaymentErrorCode(tmp);
                                                payCallback.onReturn(null);
                                                return;
                                            }

                                            payCallback.onReturn(true);
                                            return;
                                        }
                                    }
                                }

                                // Reached when the nested error had no usable code, or after field
                                // errors were collected.
                                handleDoorDashError(doorDashError);
                                payCallback.onReturn(null);
                            } else if (error != null && error.get("error") != null) {

                                // Other orders read the same nested error object: decline, already
                                // paid and other codes are handled as in the doordash branch.
                                error = (HashMap) error.get("error");

                                if (error != null && error.get("code") != null) {
                                    String tmp = (String) error.get("code");

                                    if (tmp != null && !tmp.equals("")) {
                                        if (tmp.equals("card_declined")) {// DECLINE RESPONSE

                                            String msg_tmp = (String) error.get("message");

                                            showPaymentDeclinedResponse(msg_tmp != null ? msg_tmp : "");
                                            payCallback.onReturn(null);
                                        } else if (tmp.equals("charge_already_captured") ||
                                                tmp.equals("order_already_paid")) {
                                            payCallback.onReturn(true);
                                        } else {
                                            checkPaymentErrorCode(tmp);
                                            payCallback.onReturn(null);
                                        }
                                    }
                                }
                            } else {
                                showAlert("Error! (03-P)", "We apologize, but we are having trouble processing your payment. If this problem persists, please contact support for assistance.");
                                payCallback.onReturn(null);
                            }

                        } else if (resData.get("_error") != null &&
                                resData.get("_error") instanceof String) {

                            String errorMsg = (String) resData.get("_error");

                            // Server text is shown unless it is empty or looks like an HTML error
                            // page, which gets the generic text instead.
                            if (errorMsg != null && !errorMsg.equals("") &&
                                    !errorMsg.contains("<html>")) {
                                showAlert("Error! (04-P)", errorMsg);
                            } else {
                                showAlert("Error! (05-P)", "We apologize, but we are having trouble processing your payment. If this problem persists, please contact support for assistance.");
                            }

                            payCallback.onReturn(null);
                        } else {
                            showAlert("Error! (06-P)", "We apologize, but we are having trouble processing your payment. If this problem persists, please contact support for assistance.");
                            payCallback.onReturn(null);
                        }
                    }

                } catch (Exception error) {
                    // A cast or parse failure reports false, so the pay handler shows its generic
                    // payment alert.
                    Log.e("payForOrder", error.toString());
                    payCallback.onReturn(false);
                }
            }
        };

    }

    //DISPLAY: CALLED WHEN A PAYMENT ATTEMPT HAS FAILED
    void checkPaymentErrorCode(String rawError) {
        // Turns a processor error code into an alert code and message; unknown codes keep 01-F and
        // the generic retry text.
        String errorCode = "01-F";
        String errorMsg = "We're having trouble processing your payment. Please try again.";

        switch (rawError) {
            case "amount_too_large":
                errorCode = "02-F";
                errorMsg = "This amount cannot be charged. Please reduce your purchase total and try again.";
                break;
            case "card_on_file_missing":
                errorCode = "03-F";
                break;
            case "expired_card"://Card expired
                errorCode = "04-F";
                errorMsg = "Payment method is expired. Please enter valid card information and try again.";
                break;
            case "incorrect_number":
            case "incorrect_cvc":
            case "email_invalid":
                errorCode = "05-F";
                errorMsg = "Please remove the payment method and re-add it, confirming all of the information is correct.";
                break;
            case "invalid_request":
                errorCode = "06-F";
                errorMsg = "Cannot validate card. Please enter valid card information and try again.";
                break;
            case "invalid_tip_amount":
                errorCode = "07-F";
                errorMsg = "Tip amount invalid. Please check the amount and try again. " +
                        "If this problem persists, please remove the tip from your " +
                        "transaction and let us know!";
                break;
            case "invalid_tax_amount":
                // The tax error code depends on the tax sign: 08-F for zero or more, 09-F for a
                // negative tax.
                errorCode = totals.getTax() >= 0 ? "08-F" : "09-F";
                break;
            case "processing_error":
                errorCode = "99-F";
                break;
            case "missing":
                errorCode = "10-F";
                break;
            case "rate_limit":
                errorCode = "11-F";
                errorMsg = "We're sorry, the payment server is busy. Please wait a moment and try again.";
                break;
            case "resource_missing":
                errorCode = "12-F";
                errorMsg = "We're having trouble processing your payment. Please check your card details and try again.";
                break;
            case "token_already_used":
                errorCode = "13-F";
                break;
        }

        // Hidden and re-enabled here so the user can try again after reading the alert.
        hideDialog();
        enablePayTotalButton();

        // Every message ends with the same support sentence.
        showAlert("Payment Error! (" + errorCode + ")",
                errorMsg.concat(" If this problem persists, please contact support for assistance."));
    }

    //DISPLAY: USED TO SHOW USERS A RESPONSE MESSAGE WHEN A PAYMENT ATTEMPT IS REJECTED
    void showPaymentDeclinedResponse(String message) {
        // Looks up an exact processor decline message to get a short code; only the code is shown,
        // with a fixed message body.
        String errorCode;

        switch (message) {
            case "Above maximum transaction count per card":
                errorCode = "02-D";
                break;

            case "Postal code does not match":
                errorCode = "03-D";
                break;

            case "Street address does not match":
                errorCode = "17-D";
                break;

            case "CVV does not match":
                errorCode = "05-D";
                break;

            case "CVV could not be verified":
                errorCode = "06-D";
                break;

            case "CVV is not provided":
                errorCode = "07-D";
                break;

            case "INV ACCT NUM: The card has probably been cancelled by the issuer. Ask for another form of payment. Contact support if you believe this to be incorrect.":
                errorCode = "04-D";
                break;

            case "INV MERC ID: Card type possibly not active on your merchant processing account. Ask for another form of payment. Contact support if you believe this to be incorrect.":
                errorCode = "15-D";
                break;

            case "SERV NOT ALLOWED: Card type cannot be processed on your merchant processing account. Ask for another form of payment. Contact support if you believe this to be incorrect.":
                errorCode = "14-D";
                break;

            case "DECLINED: Over limit / Insufficient funds.":
                errorCode = "12-D";
                break;

            case "DECLINED: No reason provided.":
                errorCode = "11-D";
                break;

            case "EXCEEDS LIMIT":
                errorCode = "21-D";
                break;

            case "EXPIRED CARD":
                errorCode = "20-D";
                break;

            case "System Error, please retry":
                errorCode = "16-D";
                break;

            case "AVS system error":
                errorCode = "19-D";
                break;

            case "RESTRICTED CARD: Customer bank does not allow this card to be used at this type of merchant.":
                errorCode = "22-D";
                break;

            case "DECLINED-XXX":
                errorCode = "08-D";
                break;

            case "Postal code is not provided":
                errorCode = "27-D";
                break;

            case "Postal code could not be verified":
                errorCode = "23-D";
                break;

            case "SERVICE NOT ALLOWED":
                errorCode = "18-D";
                break;

            case "BLOCKED,NEW CRD NOT UNBLOCKD":
                errorCode = "26-D";
                break;

            case "REQ NOT PERMITTED THIS MERCH":
                errorCode = "09-D";
                break;

            case "TRAN NOT ALLOWED: This type of card cannot be used on this terminal.":
                errorCode = "13-D";
                break;

            case "ACCOUNT CLOSED":
                errorCode = "10-D";
                break;

            case "PICK UP CARD":
                errorCode = "25-D";
                break;

            case "Over Limit - Please Insert, Swipe or Try Another Card":
                errorCode = "24-D";
                break;

            // Any text not matched exactly, including a different case or extra spaces, gets 01-D.
            default:
                errorCode = "01-D";
                break;
        }

        // The loader is hidden and the button re-enabled so another card can be tried.
        hideDialog();
        enablePayTotalButton();
        String errMessage = "The provided payment method was declined. Please remove the payment " +
                "method and re-add it, confirming all of the information is correct. If this " +
                "problem persists, please contact support for assistance.";

        showAlert("Payment Declined (" + errorCode + ")", errMessage);
    }

    //DISPLAY: SHOW AN ALERT IF AN ACTION IS DISABLED BY TICKET LOCK
    void showTicketLockedAlert() {
        // Shared by every edit action that the order lock blocks.
        showAlert("Ticket Locked!", "Unable to make changes to the order after creation has begun. If you need to make changes now, please use the 'Cancel' button to cancel this order and begin a new one.");
    }

    //DISPLAY: SHOW AN ALERT IF PAYMENT LIMIT REACHED
    void showPaymentLimitAlert() {
        // Guests get a different text because their limit is one method.
        String bodyMsg = "You have reached the limit for saved payment methods. Please remove at least 1 payment method by tapping the red X icon before adding another.";
        if (!LoginActivity.globalLoggedIn) {
            bodyMsg = "Guests users are limited to a single payment method. Please remove your existing payment method by tapping the red X icon before adding another.";
        }

        showAlert("Limit Reached!", bodyMsg);
    }

    //DISPLAY: DETERMINE IF AN $0 ORDER EXISTS, RETURN APPROPRIATE SCREEN RESPONSE
    boolean showAlertIfZeroTotal() {
        // Returns true after alerting when the total is exactly zero, telling the caller not to
        // open the tip entry.
        if (totals.getTotal() == 0) {
            showAlert("Cannot Add Tip!", "Tips are not supported on orders with a $0 total.");
            return true;
        }

        return false;
    }

    //DISPLAY & ACTION: REMOVES PAYMENT METHOD FROM USER AND SYSTEM
    void removePaymentMethod(final int idx) {
        // Asks before deleting; the removal and redraw happen only in the Yes handler.
        final android.app.AlertDialog.Builder builder = new android.app.AlertDialog.Builder(this);
        builder.setTitle("Remove Payment Method?");
        builder.setMessage("Are you sure you want to delete this payment method?")
                .setCancelable(true)
                .setPositiveButton("Yes", new DialogInterface.OnClickListener() {
                    public void onClick(final DialogInterface dialog, final int id) {
                        dialog.cancel();

                        // An index past the end still redraws the payment section, unless a gift
                        // card is being removed.
                        if (idx < Helpers.paymentArray.size() || selectedTender.getType().equals("gift")) {
                            // Guest cards and gift cards are removed locally; logged-in saved
                            // methods are removed through the server.
                            if (!LoginActivity.globalLoggedIn || selectedTender.getType().equals("gift")) {
                                if (selectedTender.getType().equals("gift")) {
                                    giftCard = new CustomObjects.CreditCard();
                                } else {
                                    Helpers.paymentArray.remove(idx);
                                }
                                setPaymentRecyclerData();
                            } else {
                                // Cards vaulted with Square are removed through that service using
                                // the stored network id and token, and the rest through the
                                // general server call; both redraw the section afterwards.
                                if (Helpers.paymentArray.get(idx).getSquareVaulted()) {
                                    Square.removeSquarePaymentMethod(Helpers.paymentArray.get(idx).getNtwkid(),
                                            Helpers.paymentArray.get(idx).getToken(), idx, new Helpers.BoolCallback() {
                                                @Override
                                                public void onReturn(Boolean success) {
                                                    setPaymentRecyclerData();
                                                }
                                            });
                                } else {
                                    HznCalls.removePaymentMethodFromList(idx, new Helpers.BoolCallback() {
                                                @Override
                                                public void onReturn(Boolean success) {
                                                    setPaymentRecyclerData();
                                                }
                                            });
                                }
                            }
                        } else {
                            setPaymentRecyclerData();
                        }
                    }
                }).setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
            public void onClick(final DialogInterface dialog, final int id) {
                dialog.cancel();
            }
        });

        final android.app.AlertDialog alert = builder.create();
        alert.show();

        alert.getButton(DialogInterface.BUTTON_POSITIVE).setTextColor(Color.BLACK);
        alert.getButton(DialogInterface.BUTTON_NEGATIVE).setTextColor(Color.BLACK);
    }

    //DATA CHECK: CHECKS TO SEE IF THE ORDER TOTAL AMOUNT IS VALID
    private boolean isTotalAllowed() {
        // A zero total is refused where the business does not allow it.
        if (!Helpers.allowsZeroDolTicket && totals.getTotal() == 0) {
            showAlert("Error!", "This location does not allow orders with a $0 total to be placed.");
            return false;
        }

        // Any positive minimum-order amount returned in totals blocks checkout and is shown in
        // dollars.
        if (totals.getMinOrderAmt() > 0) {
            showAlert("Error!", String.format(Locale.US, "You must meet the required minimum order amount of $%.2f to proceed.", (totals.getMinOrderAmt() / 100.00)));
            return false;
        }

        return true;
    }

    //DATA CHECK: USED TO DETERMINE IF THE SELECTED ORDER TIME IS VALID
    private boolean isOrderTimeValid() {
        // Earliest allowed time is now plus prep time, the dollar lockout buffer and, for
        // delivery, the delivery time, minus five minutes.
        Calendar now = Calendar.getInstance();
        now.setTimeZone(TimeZone.getTimeZone("UTC"));

        String prepTimeStr = (String) OrderTypeActivity.currLocation.get("prepTime");
        // Locations without a prep time use 15 minutes.
        if (prepTimeStr == null) {
            prepTimeStr = "15";
        }

        // Example: prep 15, buffer 10 and delivery 20 give 45 minutes, so any chosen time earlier
        // than now plus 40 minutes is refused.
        int prepTime = Integer.parseInt(prepTimeStr);
        //Add the dollar lockout buffer time
        prepTime += OrderTimeActivity.dlrLO_currBuffer;

        // add this to delivery time if present
        if (OrderTypeActivity.selectedOrderType.getOrderType().equals("delivery") &&
                DeliveryInfoActivity.deliveryTime > 0) {
            prepTime += DeliveryInfoActivity.deliveryTime;
        }

        now.setTime(new Date());
        now.add(Calendar.MINUTE, (prepTime - 5));
        Date earliestTime = now.getTime();

        //If the user is trying to make an order sooner than is possible, throw a popup that sends them back to the time screen
        if (DeliveryInfoActivity.selectedDate.before(earliestTime)) {
            // The dialog cannot be dismissed; its OK sends the user back to the time screen.
            final android.app.AlertDialog.Builder builder = new android.app.AlertDialog.Builder(this);
            builder.setTitle("Great Scott!");
            builder.setMessage("It looks like you're placing an order for a time that is no longer available. You'll now be sent to the times screen to confirm a new time.")
                    .setCancelable(false)
                    .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                        public void onClick(final DialogInterface dialog, final int id) {
                            dialog.cancel();
                            // Flags the menu screen to go back to time selection as well.
                            SelectFoodActivity.sendBackToTime = true;
                            launchOrderTimeActivity();
                        }
                    });

            final android.app.AlertDialog alert = builder.create();
            alert.show();

            alert.getButton(DialogInterface.BUTTON_POSITIVE).setTextColor(Color.BLACK);

            return false;
        }

        // The index guard keeps the day index inside the future calendar before the first-slot
        // check below runs.
        if (OrderTypeActivity.futureCalendar.size() > OrderTimeActivity.dayColIdx) {
            // The first day and first slot selected for what is still a future order gets a
            // confirmation, unless it was already confirmed.
            if (OrderTimeActivity.dayColIdx == 0 && OrderTimeActivity.timeColIdx == 0 &&
                    Helpers.isFutureOrder() && !futureTimeConfirmed) {
                final android.app.AlertDialog.Builder builder = new android.app.AlertDialog.Builder(this);

                // Order types without future ordering cannot be placed at all; OK resets the
                // session and returns to the map screen.
                if (!OrderTypeActivity.selectedOrderType.getAllowsFuture()) {
                    builder.setTitle("Uh oh!");
                    builder.setMessage("This order cannot be placed because the " +
                            OrderTypeActivity.selectedOrderType.getDispName() + " order type " +
                            "does not allow future ordering and there is not an available time " +
                            "remaining within the store's hours.")
                            .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                                public void onClick(final DialogInterface dialog, final int id) {
                                    dialog.dismiss();
                                    Helpers.resetGlobalVariables();

                                    Intent intent = new Intent(Checkout_Activity.this, MapsActivity.class);
                                    finish();
                                    startActivity(intent);
                                }
                            });

                    final android.app.AlertDialog alert = builder.create();
                    alert.show();
                    alert.getButton(DialogInterface.BUTTON_POSITIVE).setTextColor(Color.BLACK);

                    return false;
                } else {
                    builder.setTitle("Wait a min!");
                    builder.setMessage("You are placing an order for a future time. Did you want to continue?")
                            .setCancelable(true)
                            .setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                                public void onClick(final DialogInterface dialog, final int id) {
                                    dialog.cancel();
                                }
                            }).setPositiveButton("Continue", new DialogInterface.OnClickListener() {
                        public void onClick(final DialogInterface dialog, final int id) {
                            dialog.dismiss();
                            // Continue records the confirmation and taps pay again, which re-runs
                            // every check without this prompt.
                            futureTimeConfirmed = true;
                            pay_total_btn.callOnClick();
                        }
                    });

                    final android.app.AlertDialog alert = builder.create();
                    alert.show();

                    final Button positiveButton = alert.getButton(DialogInterface.BUTTON_POSITIVE);
                    final Button negativeButton = alert.getButton(DialogInterface.BUTTON_NEGATIVE);
                    positiveButton.setTextColor(Color.BLACK);
                    negativeButton.setTextColor(Color.BLACK);

                    return false;
                }
            }
        }

        return true;
    }

    //DATA CHECK: USED TO DETERMINE IF ALL OF THE REQUIRED CUSTOMER CONTACT DATA EXISTS
    private boolean isContactCompleted() {
        // Name, phone and email are all required, checked in that order, with the first one
        // missing alerted.
        String name = (String) savedCustomerInfo.get("name");
        String phone = (String) savedCustomerInfo.get("phone");
        String email = (String) savedCustomerInfo.get("email");

        if (name == null || name.equals("")) {
            showAlert("Name Required!", "Please enter a name for the order.");
            recyclerView.smoothScrollToPosition(recyclerView.getBottom());
            return false;
        }

        if (phone == null || phone.equals("")) {
            showAlert("Phone Required!", "Please enter a phone number for the order.");
            recyclerView.smoothScrollToPosition(recyclerView.getBottom());
            return false;
        }

        if (email == null || email.equals("")) {
            showAlert("Email Required!", "Please enter an email for the order.");
            recyclerView.smoothScrollToPosition(recyclerView.getBottom());
            return false;
        }

        return true;
    }

    //DATA CHECK: USED TO DETERMINE IF A PAYMENT METHOD IS CURRENTLY SELECTED
    private boolean isPaymentSelected() {
        // Cash needs no payment method.
        if (isCashOrder()) {
            return true;
        }

        // A gift tender needs a typed gift code; every other tender needs a saved card and a
        // selected card with a raw code.
        if (Helpers.paymentArray.size() == 0 && !selectedTender.getType().equals("gift")) {
            showAlert("Add Payment!", "Please add a payment method in order to checkout.");
            return false;
        } else if (selectedTender.getType().equals("gift")) {
            // Reached only for gift tenders, whose check ends here.
            if (giftCard.getRawCode().equals("")) {
                showAlert("Add Payment!", "Please add a valid gift card in order to checkout.");
                return false;
            }

            return true;
        } else {
            if (selectedCard.getRawCode().equals("")) {
                showAlert("Select Payment!", "Please select a payment method to continue.");
                return false;
            }
        }

        return true;
    }

    //DISPLAY: REVEAL A DOORDASH ERROR, IF PRESENT
    private void handleDoorDashError(String message) {

        // A non-empty message is shown quoted after a fixed prefix; otherwise a generic doordash
        // text is used.
        String errorMessage = "We weren't able to create your order with DoorDash using the provided information. Please check your information and try again. If this problem continues, please contact us.";

        if (message != null && !message.equals("")) {
            errorMessage = String.format(Locale.US, "Error from DoorDash: \"%s\"", message);
        }

        showAlert("DoorDash Error!", errorMessage);
        // Re-enables the pay button because callers do not always do it themselves.
        enablePayTotalButton();
    }

    //ACTION: CONFIRM USERS ORDER WAS COMPLETED AND RETURN TO THE HOME SCREEN
    private void finishOrder() {
        // The dialog cannot be dismissed, so the session reset only runs through OK.
        final android.app.AlertDialog.Builder builder = new android.app.AlertDialog.Builder(Checkout_Activity.this);
        builder.setTitle("All Set!");
        builder.setMessage(Helpers.setUserCompletionMessage())
                .setCancelable(false)
                .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.cancel();

                        // Clears the order state and counts a completed run before returning to
                        // the map screen.
                        Helpers.resetGlobalVariables();
                        Helpers.incrementAppRuns();

                        finish();
                        Intent intent = new Intent(Checkout_Activity.this, MapsActivity.class);
                        startActivity(intent);
                    }
                });

        final android.app.AlertDialog alert = builder.create();
        alert.show();
        alert.getButton(DialogInterface.BUTTON_POSITIVE).setTextColor(Color.BLACK);
    }

    //[GOOGLE MAPS]DISPLAY: FINALIZES MAP AFTER ASSET LOAD
    @Override
    public void onMapReady(final GoogleMap map) {
        // Kept in a field so the load callbacks below can move its camera.
        gMap = map;

        // Nothing is drawn unless the location has both coordinates; they are stored as strings
        // and parsed to numbers here.
        if (OrderTypeActivity.currLocation.get("Latitude") != null && OrderTypeActivity.currLocation.get("Longitude") != null) {
            double businessLatDecode = Double.parseDouble((String) OrderTypeActivity.currLocation.get("Latitude")),
                    businessLongDecode = Double.parseDouble((String) OrderTypeActivity.currLocation.get("Longitude"));
            LatLng businessAddress = new LatLng(businessLatDecode, businessLongDecode);

            String locName = "Sample Kitchen";

            if (OrderTypeActivity.currLocation.get("loc_shortName") != null) {
                // The short name is joined straight onto the fixed title text, with no separator.
                locName += (String) OrderTypeActivity.currLocation.get("loc_shortName");
            }

            Marker storeMarker = gMap.addMarker(new MarkerOptions().position(businessAddress).title(locName));
            // Kept so the camera can fit every marker once the map has loaded.
            mMarkerArray.add(storeMarker);

            if (MapsActivity.globalLocation != null) {
                LatLng currentLocation = new LatLng(MapsActivity.globalLocation.getLatitude(), MapsActivity.globalLocation.getLongitude());
                Marker curMarker = gMap.addMarker(new MarkerOptions().position(currentLocation).title("Current Position").icon(BitmapDescriptorFactory.defaultMarker(BitmapDescriptorFactory.HUE_MAGENTA)));
                mMarkerArray.add(curMarker);

                gMap.setOnMapLoadedCallback(new GoogleMap.OnMapLoadedCallback() {
                    @Override
                    public void onMapLoaded() {
                        // Fit the camera to all markers
                        LatLngBounds.Builder builder = new LatLngBounds.Builder();
                        for (Marker marker : mMarkerArray) {
                            builder.include(marker.getPosition());
                        }
                        try {
                            // Bounds are applied only after the map has loaded, because
                            // newLatLngBounds needs the map's size; 100 pixels of padding keep
                            // both markers off the edge.
                            CameraUpdate cu = CameraUpdateFactory.newLatLngBounds(builder.build(), 100);
                            gMap.moveCamera(cu);
                            gMap.animateCamera(cu);

                        } catch (Exception error) {
                            Log.d(TAG, "Exception: " + error);
                        }
                    }
                });
            } else {
                // With only the store marker, the bounds collapse to one point, so the camera
                // moves there and then zooms out to level 10.
                gMap.setOnMapLoadedCallback(new GoogleMap.OnMapLoadedCallback() {
                    @Override
                    public void onMapLoaded() {
                        // Fit the camera to the marker, then zoom out
                        LatLngBounds.Builder builder = new LatLngBounds.Builder();
                        for (Marker marker : mMarkerArray) {
                            builder.include(marker.getPosition());
                        }

                        try {
                            CameraUpdate cu = CameraUpdateFactory.newLatLngBounds(builder.build(), 0);
                            gMap.moveCamera(cu);
                            CameraUpdate zoom = CameraUpdateFactory.zoomTo(10f);
                            gMap.animateCamera(zoom);
                        } catch (Exception error) {
                            Log.d(TAG, "Exception: " + error);
                        }
                    }
                });
            }
        }
    }

    /**
     * Opens the store address in the maps app, or in a browser search when no app accepts the
     * intent.
     */
    void openMapForPlace() {
        String address;
        String cityStateZip;

        try {
            address = (String) OrderTypeActivity.currLocation.get("businesslocation");
            cityStateZip = (String) OrderTypeActivity.currLocation.get("cityStateZip");

            // Override parts are joined as "City, ST 12345"; with no state, only the city is used,
            // and the zip is added only when a state is present.
            if (!OrderTimeActivity.storeAddressOverrideDict.isEmpty()) {

                String addressOverride = (String) OrderTimeActivity.storeAddressOverrideDict.get("businesslocation");
                if (addressOverride != null && !addressOverride.equals("")) {
                    address = addressOverride;
                }

                String cityOverride = (String) OrderTimeActivity.storeAddressOverrideDict.get("City");
                if (cityOverride != null && !cityOverride.equals("")) {
                    String statePart = (String) OrderTimeActivity.storeAddressOverrideDict.get("StateAbb");

                    if (statePart != null && !statePart.equals("")) {
                        cityStateZip = cityOverride + ", " + statePart;
                        String zipPart = (String)
                                OrderTimeActivity.storeAddressOverrideDict.get("businessZip");

                        if (zipPart != null && !zipPart.equals("")) {
                            cityStateZip = cityStateZip + " " + zipPart;
                        }

                    } else {
                        cityStateZip = cityOverride;
                    }
                }
            }

            // Both the street address and the city line are required; otherwise an alert is shown.
            if (address != null && cityStateZip != null) {
                // Throws NameNotFoundException when the maps app is not installed, which leads to
                // the install prompt in the catch block.
                getPackageManager().getApplicationInfo("com.google.android.apps.maps", 0);
                Uri gmmIntentUri = Uri.parse("geo:0,0?q=" + address + " " + cityStateZip);
                Intent mapIntent = new Intent(Intent.ACTION_VIEW, gmmIntentUri);

                mapIntent.setPackage("com.google.android.apps.maps");

                // Falls back to a web search URL when no activity accepts the maps intent.
                if (mapIntent.resolveActivity(getPackageManager()) != null) {
                    startActivity(mapIntent);
                } else {
                    Intent browserIntent = new Intent(Intent.ACTION_VIEW);
                    String tmpURL = "https://www.google.com/maps/search/?api=1&query="
                            + address + " " + cityStateZip;
                    browserIntent.setData(Uri.parse(tmpURL));
                    startActivity(browserIntent);
                }
            } else {
                showAlert("Error!", "Unable to load map for location. If this problem persists, please contact support for assistance.");
            }
        } catch (PackageManager.NameNotFoundException error) {

            final android.app.AlertDialog.Builder builder = new android.app.AlertDialog.Builder(Checkout_Activity.this);
            builder.setTitle("Uh Oh!");
            builder.setMessage("You don't have Google Maps installed. Please install and try again.")
                    .setCancelable(false)
                    .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                        public void onClick(final DialogInterface dialog, final int id) {
                            dialog.cancel();
                        }
                    });
            final android.app.AlertDialog alert = builder.create();
            alert.show();

            alert.getButton(DialogInterface.BUTTON_POSITIVE).setTextColor(Color.BLACK);
        }
    }

    /**
     * Warns when an item's count in the cart is below its minimum or above its maximum; a limit of
     * 0 means none.
     */
    private void checkForMinMaxViolation() {
        ArrayList<String> mItems = new ArrayList<>();
        ArrayList<CustomObjects.MenuItem> minItems = new ArrayList<>();
        ArrayList<CustomObjects.MenuItem> maxItems = new ArrayList<>();
        ArrayList<CustomObjects.MenuItem> tmpArray = new ArrayList<>();

        // Every item in every cart line is counted, not only the first one of each line.
        for (ArrayList<CustomObjects.MenuItem> items : finalOrderArray) {
            tmpArray.addAll(items);
        }

        for (CustomObjects.MenuItem item : tmpArray) {
            mItems.add(item.getDbMenuItemID());

            Integer minQty = item.getMinQty();
            Integer maxQty = item.getMaxQty();

            if (minQty != 0) {
                minItems.add(item);
            }

            if (maxQty != 0) {
                maxItems.add(item);
            }
        }

        boolean minBreak = false;

        if (minItems.size() > 0) {
            for (CustomObjects.MenuItem menuItem : minItems) {

                // Counts cart items with the same menu item id, so an item with a minimum of 3 and
                // two copies in the cart triggers the warning.
                int qty = Collections.frequency(mItems, menuItem.getDbMenuItemID());
                if (qty < menuItem.getMinQty()) {

                    showAlert("Heads up!", "The " + menuItem.getCleanName() + " requires a mimimum purchase amount of "
                            + menuItem.getMinQty() + ". Without meeting the minimum you won't be able to place your order.");

                    minBreak = true;
                    break;
                }
            }
        }

        // Maximums are checked only when no minimum failed, so at most one warning shows.
        if (!minBreak && maxItems.size() > 0) {
            for (CustomObjects.MenuItem menuItem : maxItems) {

                int qty = Collections.frequency(mItems, menuItem.getDbMenuItemID());
                if (qty > menuItem.getMaxQty()) {

                    showAlert("Heads up!", "The " + menuItem.getCleanName() + " is limited to a quantity of "
                            + menuItem.getMaxQty() + ". You have too many in your cart to place your order.");

                    break;
                }
            }
        }
    }

    /**
     * Adds time buffer to large orders and sends the user back to time selection when the buffer
     * changes.
     */
    private void checkDollarLockout() {
        // Both the threshold and the per-step buffer must be positive for this to apply.
        if (OrderTimeActivity.dlrLO > 0 && OrderTimeActivity.dlrLO_timeBuff > 0) {
            double orderTotal = OrderTimeActivity.calculateRoughTotal(finalOrderArray);

            if (orderTotal > OrderTimeActivity.dlrLO) {
                // Only whole multiples of the lockout amount add buffer time
                long factor = (long) (orderTotal / OrderTimeActivity.dlrLO);

                // Example: threshold 100, buffer 15 and a rough total of 250 give 2 steps and a
                // 30-minute buffer.
                int newBuff = (int) (factor * OrderTimeActivity.dlrLO_timeBuff.doubleValue());

                // An unchanged buffer needs no new time check.
                if (newBuff == OrderTimeActivity.dlrLO_currBuffer) {
                    return;
                }

                OrderTimeActivity.dlrLO_currBuffer = newBuff;

                // If no flag exists to reset time, create banner to warn user about added time
                if (!SelectFoodActivity.sendBackToTime) {

                    // Warns only once; if the send-back flag is already set, a warning was shown
                    // before.
                    Banner.make(findViewById(android.R.id.content),
                            getBaseContext(), Banner.WARNING,
                            "Order Time Updated!\n We will need to re-evaluate your order time before you can checkout. You will be taken to the time selection screen before payment.\nclick X to dismiss.",
                            Banner.TOP).show();

                    SelectFoodActivity.sendBackToTime = true;
                }
            }
        }
    }

    /**
     * Removes one cart line, recomputes the lockout timing from what remains, then refreshes
     * totals or leaves the screen when the cart is empty.
     */
    void removeItem(int selPosition) {
        // Lines cannot change after order creation has begun.
        if (ticketLocked) {
            showTicketLockedAlert();
            return;
        }

        mDialog.setMessage("Loading...");
        showDialog();

        // The lockout is rebuilt from scratch below, so the old value is kept to detect a change.
        CustomObjects.LockOutPeriod oldLP = MapsActivity.maxLockoutPeriod;                              // Grabs the old maxLP value
        MapsActivity.maxLockoutPeriod = new CustomObjects.LockOutPeriod();                              // Reset the main LP
        finalOrderArray.remove(selPosition);
        // Runs after removal so the warning reflects the cart that is left.
        checkForMinMaxViolation();

        setOrderSummaryRecyclerData();

        if (finalOrderArray.size() == 0) {
            // An emptied cart whose old lockout was not the empty one resets the chosen day and
            // slot and warns on the time screen.
            if (!oldLP.getTotalMinutes().equals(MapsActivity.maxLockoutPeriod.getTotalMinutes())) {
                OrderTimeActivity.dayColIdx = 0;
                OrderTimeActivity.timeColIdx = 0;

                SelectFoodActivity.sendBackToTime = true;
                Banner.make(OrderTimeActivity.timeRootview,
                        getBaseContext(), Banner.WARNING,
                        "Order Time Updated! \n Your cart previously had special timing rules that have changed, please " +
                                "re-select an order time.", Banner.BOTTOM, 4000).show();

                Banner.getInstance().setDelay(7500);
            }

            // Leaves the screen, as there is nothing left to check out.
            cartEmptied();

        } else {
            // Items with limited days or a positive prep time feed the lockout; a prep time that
            // is not a number counts as 0.
            for (ArrayList<CustomObjects.MenuItem> order : finalOrderArray) {
                for (CustomObjects.MenuItem menuItem : order) {

                    int prepTime = 0;

                    try {
                        prepTime = Integer.parseInt(menuItem.getPrepTime());
                    } catch (NumberFormatException error) {
                        Log.e("prepTime is NaN", error.toString());
                    }

                    if (!menuItem.getAvailableDays().equals("daily") || prepTime > 0) {
                        CustomObjects.LockOutPeriod prelimLP = SelectOptionsActivity.calcLockOutPeriod(menuItem);
                        SelectOptionsActivity.setMaxLockout(prelimLP);
                    }
                }
            }

            // A lockout that changed means the chosen time must be reviewed before paying.
            if (!oldLP.getTotalMinutes().equals(MapsActivity.maxLockoutPeriod.getTotalMinutes())) {
                if (!SelectFoodActivity.sendBackToTime) {
                    Banner.make(findViewById(android.R.id.content), getBaseContext(), Banner.WARNING,
                            "Order Time Updated! \n We will need to re-evaluate your order time before you can checkout. " +
                                    "You will be taken to the time selection screen before payment.\nclick X to dismiss.",
                            Banner.TOP).show();

                    SelectFoodActivity.sendBackToTime = true;
                }
            }

            // The dollar buffer and totals are recomputed for the smaller cart.
            checkDollarLockout();
            setTotals();
        }
    }

    //Cart is empty: sends back to the time screen if needed, otherwise to the menu screen
    private void cartEmptied() {
        // The flag is consumed here, so the time screen is opened once and the menu screen is used
        // otherwise.
        hideDialog();

        if (SelectFoodActivity.sendBackToTime) {
            SelectFoodActivity.sendBackToTime = false;
            launchOrderTimeActivity();
        } else {
            finish();
            startActivity(new Intent(this, SelectFoodActivity.class));
        }
    }

    void cancelOrderIconTapped() {
        final android.app.AlertDialog.Builder builder = new android.app.AlertDialog.Builder(this);
        builder.setTitle("Cancel Order?");
        builder.setMessage("Are you sure you would like to cancel the order you started? If " +
                "so, your basket will be cleared and current selections will be lost")
                .setCancelable(true)
                .setPositiveButton("Yes, Cancel", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        // Confirming resets the session and returns to the map screen; declining
                        // only closes the dialog.
                        Helpers.resetGlobalVariables();

                        Intent intent = new Intent(Checkout_Activity.this, MapsActivity.class);
                        finish();
                        startActivity(intent);
                    }
                })
                .setNegativeButton("No ", new DialogInterface.OnClickListener() {
                    public void onClick(final DialogInterface dialog, final int id) {
                        dialog.cancel();
                    }
                });

        final android.app.AlertDialog alert = builder.create();
        alert.show();
        alert.getButton(DialogInterface.BUTTON_POSITIVE).setTextColor(Color.BLACK);
    }

    //DISPLAY: ALLOWS USER TO ENTER A CUSTOM TIP AMOUNT
    void customTipClicked() {
        // Custom flat tip entry in dollars; saving sets button index 3 and recomputes totals.
        String alertTitle = "Add Tip";
        String alertMessage = "Please enter the tip amount.";
        AlertDialog.Builder customTipDlg = new AlertDialog.Builder(Checkout_Activity.this);
        final EditText edittext = new EditText(this);

        // A saved flat tip passes through the watcher below. For example, $2.50 becomes 250 and is
        // redisplayed as $2.50. A percentage tip leaves the field empty.
        if (selectedTip.isFlat() && selectedTip.getAmount() > 0.0) {
            edittext.setText(String.format(Locale.US, "$%.2f", selectedTip.getAmount()));
        }

        edittext.addTextChangedListener(new TextWatcher() {
            // Last text this watcher wrote, so its own setText is recognised and not reformatted
            // again.
            private String current = "";

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

                // Digits fill in from the right like a till: typing 1, 2 and 5 shows $0.01, then
                // $0.12, then $1.25.
                if (!charSequence.toString().equals(current)) {
                    edittext.removeTextChangedListener(this);
                    // Dollar signs, commas and dots are removed and the remaining digits are read
                    // as cents.
                    String cleanString = charSequence.toString().replaceAll("[$,.]", "");
                    double parsed;

                    try {
                        parsed = Double.parseDouble(cleanString);
                    } catch (NumberFormatException error) {
                        parsed = 0.00;
                        Log.e("parsed is NaN!", error.toString());
                    }

                    // The listener is removed while the text is replaced so the change does not
                    // trigger it again.
                    String formatted = NumberFormat.getCurrencyInstance(Locale.US).format((parsed / 100.00));
                    current = formatted;
                    edittext.setText(formatted);
                    edittext.setSelection(formatted.length());
                    edittext.addTextChangedListener(this);
                }
            }

            @Override
            public void afterTextChanged(Editable editable) {
            }

            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            }
        });

        // Numeric keyboard with decimals, and the key listener limits input to digits and a
        // decimal point.
        edittext.setRawInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL);
        edittext.setKeyListener(DigitsKeyListener.getInstance(Locale.US, false, true));

        customTipDlg.setTitle(alertTitle);
        customTipDlg.setMessage(alertMessage);
        customTipDlg.setView(edittext);

        customTipDlg.setPositiveButton("Save",
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        String customTipAmount = edittext.getText().toString();

                        // An empty field saves nothing; otherwise "$1,234.56" is read as 1234.56
                        // dollars and stored as a flat tip.
                        if (!customTipAmount.equals("")) {
                            customTipAmount = customTipAmount.replace(",", "").replace("$", "");
                            double setAmount = Double.parseDouble(customTipAmount);

                            selectedTip.setAmount(setAmount);
                            selectedTip.setFlat(true);
                            selectedTip.setBtnIdx(3);

                            setTotals();
                        }
                    }
                });

        customTipDlg.setNegativeButton("Cancel",
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });

        AlertDialog dlg = customTipDlg.create();
        // The keyboard is set to open with the dialog, and focus is requested on the field after
        // showing.
        dlg.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
        dlg.show();
        dlg.getButton(DialogInterface.BUTTON_NEGATIVE).setTextColor(Color.DKGRAY);
        dlg.getButton(DialogInterface.BUTTON_POSITIVE).setTextColor(Color.DKGRAY);

        edittext.requestFocus();
    }

    //DISPLAY & ACTION: LAUNCHES USER TO THE MENU SCREEN
    void launchSelectFoodActivity() {
        // Once the ticket is locked, leaving for the menu becomes the cancel prompt.
        if (ticketLocked) {
            cancelOrderIconTapped();
            return;
        }

        Intent intent = new Intent(this, SelectFoodActivity.class);
        finish();
        startActivity(intent);
    }

    //DISPLAY & ACTION: LAUNCHES USER TO THE NOTES ENTRY SCREEN FOR SELECTED LINE ITEM
    void launchNotesActivity(int selPosition) {
        // The loader is shown before the lock check, which then alerts through showAlert, and that
        // hides the loader.
        mDialog.setMessage("Loading...");
        showDialog();

        if (ticketLocked) {
            showTicketLockedAlert();
            return;
        }

        Intent intent = new Intent(this, NotesActivity.class);
        // The notes screen receives the cart line index as selPosition.
        intent.putExtra("selPosition", selPosition);
        hideDialog();
        startActivity(intent);
    }

    //DISPLAY & ACTION: LAUNCHES USER TO THE MODIFERS SCREEN FOR THE SELECTED LINE ITEM
    void launchSelectOptionsActivity(int index) {
        // Editing options is blocked after order creation has begun.
        if (ticketLocked) {
            showTicketLockedAlert();
            return;
        }

        // Tells the options screen which cart line it is editing.
        SelectOptionsActivity.presetPosition = index;

        // For lines with several items, the first item that is not a menu modifier is the one
        // edited; single-item lines use that item.
        if (finalOrderArray.get(index).size() > 1) {
            for (CustomObjects.MenuItem item : finalOrderArray.get(index)) {
                if (!item.getisMenuMod()) {
                    SelectFoodActivity.selectedItem = item;
                    break;
                }
            }
        } else {
            SelectFoodActivity.selectedItem = finalOrderArray.get(index).get(0);
        }

        Intent intent = new Intent(this, SelectOptionsActivity.class);
        startActivity(intent);
    }

    //DISPLAY & ACTION: LAUNCHES USER TO THE ORDER TYPE SCREEN
    void launchOrderTypeActivity() {
        // Changing the order type is blocked after order creation has begun.
        if (ticketLocked) {
            showTicketLockedAlert();
            return;
        }

        OrderTypeActivity.fromPayScreen = true;
        startActivity(new Intent(this, OrderTypeActivity.class));
    }

    //DISPLAY & ACTION: LAUNCHES USER TO THE ORDER TIME SCREEN
    void launchOrderTimeActivity() {
        // Changing the time is blocked after order creation has begun.
        if (ticketLocked) {
            showTicketLockedAlert();
            return;
        }

        // The time screen is told it came from checkout only while the cart still has items, as
        // cartEmptied also opens it.
        OrderTypeActivity.fromPayScreen = (finalOrderArray.size() != 0);
        Intent intent = new Intent(this, OrderTimeActivity.class);
        intent.putExtra("order_type_str", OrderTypeActivity.selectedOrderType.getDispName());

        // The extras describe the order: delivery and doordash pass the address and any estimate,
        // curbside the vehicle, and custom types their field values.
        switch (OrderTypeActivity.selectedOrderType.getOrderType()) {
            case "delivery":
            case "doordash":
                intent.putExtra("address_str", (String)
                        DeliveryInfoActivity.currAddress.get("AddressStr"));

                if (!OrderTimeActivity.estimateStr.equals("")) {
                    intent.putExtra("deliveryEstimate", OrderTimeActivity.estimateStr);
                }
                break;

            case "curbside":
                intent.putExtra("address_str", (String) DeliveryInfoActivity.currVehicle.get("VehicleStr"));
                break;

            case "custom":
                if (OrderTypeActivity.selectedOrderType.getMappings().size() > 0) {
                    StringBuilder values = new StringBuilder();

                    for (int i = 0; i < OrderTypeActivity.selectedOrderType.getMappings().size(); i++) {
                        CustomObjects.CotMapping mapping = OrderTypeActivity.selectedOrderType.getMappings().get(i);
                        // Each mapping adds "value: input", one after another.
                        values.append(mapping.getValue()).append(": ").append(mapping.getUserInput());
                    }

                    intent.putExtra("address_str", values.toString());
                }
                break;
        }

        startActivity(intent);
    }

    //DISPLAY & ACTION: LAUNCHES USER TO THE LOGIN/SIGNUP SCREEN
    void launchLoginActivity() {
        // Login is blocked after order creation; otherwise the flag lets the login screen know it
        // was opened from checkout.
        if (ticketLocked) {
            showTicketLockedAlert();
            return;
        }

        LoginActivity.loginFromCheckout = true;
        startActivity(new Intent(this, LoginActivity.class));
    }

    //DISPLAY & ACTION: LAUNCHES USER TO THE REWARDS SCREEN
    void launchRewardsActivity() {
        // Rewards are blocked after order creation; otherwise the flag marks the visit as coming
        // from checkout.
        if (ticketLocked) {
            showTicketLockedAlert();
            return;
        }

        RewardsActivity.fromPayScreentoReward = true;
        startActivity(new Intent(this, RewardsActivity.class));

    }

    //DISPLAY: USED TO SHOW AN ALERT WHEN THE SERVER CANNOT AUTHENTICATE THE REQUEST
    void showAuthFailureAlert() {

        // Does nothing when no checkout screen is alive to show the dialog on.
        if (Checkout_Activity.checkoutContext == null) {
            return;
        }

        // Built on the stored context so callers outside this instance can trigger it.
        final android.app.AlertDialog.Builder builder = new android.app.AlertDialog.Builder(Checkout_Activity.checkoutContext);
        builder.setTitle("Authentication Failure!");

        // A logged-in user with no order created yet is sent to log in again; guests and created
        // orders restart the whole session.
        if (LoginActivity.globalLoggedIn && !ticketLocked) { // LOGGED IN AND ORDER NOT YET CREATED
            builder.setMessage("We are unable to authenticate your request with the server. Please login and try again. If this problem persists, please contact support for assistance.")
                    .setCancelable(false)
                    .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            dialog.dismiss();

                            launchLoginActivity();
                        }
                    });
        } else { // GUEST USER OR ORDER ALREADY CREATED
            builder.setMessage("We are unable to authenticate your request with the server. Your session will now be restarted. If this problem persists, please contact support for assistance.")
                    .setCancelable(false)
                    .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            // Resets the order state and logs out before returning to the map
                            // screen.
                            Helpers.resetGlobalVariables();
                            Helpers.setLoggedOut();

                            Intent intent = new Intent(checkoutContext, MapsActivity.class);
                            finish();
                            startActivity(intent);
                        }
                    });
        }

        final android.app.AlertDialog alert = builder.create();
        alert.show();
        alert.getButton(DialogInterface.BUTTON_POSITIVE).setTextColor(Color.BLACK);
    }

    /**
     * Filled by formatUI when a business nav bar image is configured; it is empty until then, and
     * an empty value means no logo is loaded.
     */
    String navBarImageUrl = "";
}
