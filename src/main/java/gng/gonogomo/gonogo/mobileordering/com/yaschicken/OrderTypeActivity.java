/*
 * Lists the order types offered at the current location, marks each one open or closed from its
 * hours set, and sends a tap on to the next screen that fits the type: delivery details, vehicle
 * details, time picking or custom details. onCreate fills and marks the list, setupList wires the
 * taps, and the helpers fetch saved addresses, saved vehicles or delivery zones before the next
 * screen opens. Nearly all state is held in static fields of this and other activities, so the
 * choice made here outlives the screen. Back navigation returns to checkout when the screen came
 * from there, and otherwise clears the basket and goes back to location choice.
 */
package gng.gonogomo.gonogo.mobileordering.com.yaschicken;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.bumptech.glide.Glide;
import com.shasin.notificationbanner.Banner;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class OrderTypeActivity extends AppCompatActivity {
    /**
     * Details of the chosen location, static so that other screens read the same map; onCreate
     * reads its "urgentMsg" and "businesslocation" keys, and pullDeliveryZones reads "ntwkid".
     */
    public static HashMap<String, Object> currLocation = new HashMap<>();
    private TextView tV_order_type;
    private TextView tV_order_type_desc;
    private TextView tV_order_type_avail;
    /**
     * The type the user last tapped, kept across screens; taps compare against its dbID to tell
     * whether the choice is changing.
     */
    public static CustomObjects.CustomOrderType selectedOrderType = new CustomObjects.CustomOrderType();

    /**
     * Holds the last parsed response from any of the three web calls; each callback overwrites it.
     */
    private static JSONObject jObject = new JSONObject();

    private CustomAdapter customAdapter = new CustomAdapter();
    private ListView listview;
    /**
     * Static list behind the adapter and the tap handler; both read it by position, so the list
     * must not change order between drawing and tapping.
     */
    public static ArrayList<CustomObjects.CustomOrderType> orderTypeArray = new ArrayList<>();

    /**
     * True when this screen was opened from payment; it decides whether onResume resets the
     * details and whether back goes to checkout or to location choice.
     */
    public static Boolean fromPayScreen = false;
    public static CustomObjects.CustomOrderType checkoutOrderType = new CustomObjects.CustomOrderType();

    private ProgressDialog mDialog;
    private TextView mTvnoData;
    private ImageView mIvnoData;
    /**
     * Static, so once the user closes the urgent banner it stays hidden for later openings of this
     * screen while the process lives.
     */
    public static Boolean urgentMsgBannerShown = false;

    private RelativeLayout relativeLayout_banner_cancel;
    private TextView tv_warning_message;
    private TextView tv_warning_title;

    public static ArrayList<CustomObjects.PickupDay> futureCalendar = new ArrayList<>();
    public static String[] futureCalendarDays = new String[]{};
    public static String[] futureCalendarTimes = new String[]{};

    @Override
    public void onResume() {
        super.onResume();

        // Coming in fresh, the address, vehicle, future calendar and selected time indexes are
        // reset so that the next pass through the ordering screens starts over; coming back from
        // payment keeps them and takes a clone of the current type for checkout.
        if(!fromPayScreen) {
            DeliveryInfoActivity.currAddress.clear();
            DeliveryInfoActivity.currVehicle.clear();

            futureCalendar.clear();
            OrderTimeActivity.dayColIdx = 0;
            OrderTimeActivity.timeColIdx = 0;
            DeliveryInfoActivity.selectedDate = new Date();
        } else {
            checkoutOrderType = selectedOrderType.clone();
        }

    };

    @Override
    protected void onDestroy() {
        super.onDestroy();

        // The dialog is dismissed here because hideDialog only hides it, and a dialog still
        // attached when the activity dies leaks its window.
        mDialog.dismiss();
        Banner.getInstance().dismissBanner();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_order_type);
        Checkout_Activity.trackingURL = "";

        mTvnoData = (TextView) findViewById(R.id.textView_no_data);
        mIvnoData = (ImageView) findViewById(R.id.imageView_no_data);
        // One progress dialog serves the whole screen; its message is changed before each network
        // wait and it is shown again.
        mDialog = new ProgressDialog(this);
        mDialog.setMessage("Loading Order Types...");
        mDialog.setCancelable(false);
        mDialog.setIndeterminate(true);
        showDialog();

        // The content root is the parent view the banner attaches to.
        View v = findViewById(android.R.id.content);

        // Called before currLocation is read, since the next two lines take the message and the
        // screen title from that map.
        Helpers.setLocationConstants();
        String urgentMsg = (String) currLocation.get("urgentMsg");
        this.setTitle((String) currLocation.get("businesslocation"));

        // The banner shows only if the user has not closed it yet and the message is neither null,
        // empty nor the literal text "null".
        if (!urgentMsgBannerShown && (!(urgentMsg == null || urgentMsg.equals("") || urgentMsg.equals("null")))) {
            //Parse HTML tagging
            urgentMsg = urgentMsg.replaceAll("<br>", "\n");
            // The converted text is stored back without the dismiss hint, so only the displayed
            // copy carries it; for example "Closed early<br>Sorry" is stored as "Closed
            // early\nSorry".
            currLocation.put("urgentMsg", urgentMsg);
            urgentMsg += "\nclick X to dismiss.";

            // The banner must be made before its views can be looked up through
            // Banner.getInstance().
            Banner.make(v, getBaseContext(), Banner.TOP, R.layout.banner_warning);
            tv_warning_title = (TextView) Banner.getInstance().getBannerView().findViewById(R.id.tv_warning_title);
            tv_warning_message = (TextView) Banner.getInstance().getBannerView().findViewById(R.id.tv_warning_message);
            relativeLayout_banner_cancel = (RelativeLayout) Banner.getInstance().getBannerView().findViewById(R.id.rlCancel);

            tv_warning_title.setText("Urgent Message:");
            tv_warning_message.setText(urgentMsg);
            Banner.getInstance().show();

            //Banner Cancel Button
            bannerClickListener();
        }

        listview = (ListView) findViewById(R.id.lV_order_type);
        setupList();

        //SET CLOSED
        if (MapsActivity.locationHoursSets.size() > 0) {
            // The first hours set flagged default is used; if none is flagged, defSet stays a
            // fresh HoursSet.
            CustomObjects.HoursSet defSet = new CustomObjects.HoursSet();
            for (CustomObjects.HoursSet tempSet : MapsActivity.locationHoursSets) {
                if (tempSet.getDefault()) {
                    defSet = tempSet;
                    break;
                }
            }
            if (orderTypeArray.size() > 0) {
                for (int i=0; i<orderTypeArray.size(); i++) {
                    String hourSetID = orderTypeArray.get(i).getHourSetID();
                    // A type with no hours set id, whether null, empty or the text "null", falls
                    // back to the default set.
                    if (hourSetID == null || hourSetID.equals("null") || hourSetID.equals("")){
                        if (defSet != null) orderTypeArray.get(i).setHourSet(defSet);
                    } else {
                        CustomObjects.HoursSet iSet = new CustomObjects.HoursSet();
                        // There is no break, so when several sets share the id the last one wins;
                        // if none matches, the type gets a fresh HoursSet.
                        for (CustomObjects.HoursSet tempSet : MapsActivity.locationHoursSets) {
                            if (tempSet.getHourSetID().equals(hourSetID)) {
                                iSet = tempSet;
                            }
                        }
                        if (iSet != null) orderTypeArray.get(i).setHourSet(iSet);
                    }
                }

                // A copy of the full list is taken first so that types missing from the checked
                // result can be put back.
                ArrayList<CustomObjects.CustomOrderType> tempOT_Array = new ArrayList<>(orderTypeArray);
                orderTypeArray = MapsActivity.checkOtHoursForClosed(orderTypeArray);

                // Each type whose dbID is not in the checked list is marked closed and appended,
                // so no type drops off the screen and closed types end up last; for example, with
                // types A, B, C and a checked result of [A, C], the list becomes [A, C, B] with B
                // closed.
                for (CustomObjects.CustomOrderType OT : tempOT_Array) {
                    ArrayList<CustomObjects.CustomOrderType> checkArr = new ArrayList<>();
                    for (CustomObjects.CustomOrderType coT : orderTypeArray) {
                        if (coT.getDbID().equals(OT.getDbID())) {
                            checkArr.add(coT);
                            break;
                        }
                    }
                    if (checkArr.size() == 0 ) {
                        OT.getHourSet().setClosed(true);
                        orderTypeArray.add(OT);
                    }
                }
            }
        }

        hideDialog();
    }

    /**
     * The closed state is recorded before the banner is dismissed, so the banner won't return when
     * the screen is made again.
     */
    private void bannerClickListener() {
        relativeLayout_banner_cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                urgentMsgBannerShown = true;
                Banner.getInstance().dismissBanner();
            }
        });
    }

    /**
     * With an empty list no adapter or listener is set and the no-data text and image show
     * instead.
     */
    private void setupList() {
        if (orderTypeArray.size() > 0) {
            listview.setAdapter(customAdapter);
            listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                public void onItemClick(AdapterView<?> parent, final View v, int position, long id) {
                    final CustomObjects.CustomOrderType selectedItem = orderTypeArray.get(position);
                    // The cart check only runs when the tap changes to a different type by dbID;
                    // tapping the current type again skips it.
                    if (!(selectedItem.getDbID().equals(selectedOrderType.getDbID()))) {
                        // The user is asked to clear the cart only when the new type takes no
                        // future orders, the cart has items, and the lockout period holds minutes,
                        // an item name or a lockout day.
                        if (!selectedItem.getAllowsFuture()) {
                            if ((MapsActivity.finalOrderArray.size() > 0)) {
                                if ((MapsActivity.maxLockoutPeriod.getTotalMinutes() > 0.0) ||
                                        (!MapsActivity.maxLockoutPeriod.getItemName().equals("")) ||
                                        (!MapsActivity.maxLockoutPeriod.getLockOutDay().equals(""))) {
                                    AlertDialog.Builder builder = new AlertDialog.Builder(OrderTypeActivity.this);
                                    builder.setTitle("Oops");
                                    builder.setMessage("The " + selectedItem.getDispName() + " order type does not allow some of the items in your cart. If you'd like to change your selection, we will need to clear your cart. Should we continue?")
                                            .setCancelable(true)
                                            .setPositiveButton("Yes", new DialogInterface.OnClickListener() {
                                                public void onClick(DialogInterface dialog, int id) {
                                                    dialog.cancel();
                                                    // Clear Global Vars
                                                    MapsActivity.finalOrderArray.clear();
                                                    MapsActivity.maxLockoutPeriod = new CustomObjects.LockOutPeriod();
                                                    fromPayScreen = false;
                                                    MapsActivity.discountArray.clear();
                                                    MapsActivity.cloverTicket = new CustomObjects.CloverTicket();
                                                    MapsActivity.currentTicket = new CustomObjects.Ticket();
                                                    DeliveryInfoActivity.currAddress.clear();
                                                    DeliveryInfoActivity.currVehicle.clear();
                                                }
                                            })
                                            .setNegativeButton("No ", new DialogInterface.OnClickListener() {
                                                public void onClick(DialogInterface dialog, int id) {
                                                    dialog.cancel();
                                                }
                                            });
                                    final AlertDialog alertDialog = builder.create();
                                    alertDialog.show();
                                    // getButton gives a button only after show has built the
                                    // dialog, so the color is set afterwards.
                                    alertDialog.getButton(AlertDialog.BUTTON_POSITIVE).setTextColor(Color.BLACK);
                                    // Returning here means no type is selected whatever the
                                    // answer; after a Yes the cart is empty, so the next tap on
                                    // the type passes the check.
                                    return;
                                }
                            }
                        }
                    }

                    selectedOrderType = orderTypeArray.get(position);

                    // Only a closed type that takes no future orders is blocked; a closed type
                    // with future orders goes on to routing for later times.
                    if ((!selectedOrderType.getAllowsFuture()) && (selectedOrderType.getHourSet().getClosed())) {
                        showAlert("Oops", "The " + selectedOrderType.getDispName() + " order type is currently unavailable. Please select an eligible order type from the list.");
                    } else {
                        // Tip options are set before any route is taken, so every next screen sees
                        // them.
                        Helpers.setTipOptions(); //Set Tip Options
                        if (selectedOrderType.getOrderType().equals("delivery")) {
                            Runnable pullDelZones = new Runnable() {
                                @Override
                                public void run() {
                                    pullDeliveryZones();
                                }
                            };

                            // Runs the Runnable on a background thread; its answer decides.
                            AsyncTask.execute(pullDelZones);
                        } else if (selectedOrderType.getOrderType().equals("doordash")) {
                            launchDeliveryActivity();
                        } else if (selectedOrderType.getOrderType().equals("curbside")) {
                            launchCurbsideActivity();
                        } else if (selectedOrderType.getOrderType().equals("pickup")) {
                            launchTimeActivity();
                        } else if (selectedOrderType.getOrderType().equals("custom")) {
                            // A custom type with mappings gets the details screen; without any it
                            // goes to time picking like pickup and any unknown type.
                            if (selectedOrderType.getMappings().size() > 0) {
                                launchCustomActivity();
                            } else {
                                launchTimeActivity();
                            }
                        } else {
                            launchTimeActivity();
                        }
                    }
                }
            });
        } else {
            mTvnoData.setVisibility(View.VISIBLE);
            mIvnoData.setVisibility(View.VISIBLE);
        }
    }

    /**
     * A signed-in user's saved addresses are fetched first and the screen opens only when that
     * succeeds; on failure nothing opens and only a line goes to standard output. A guest gets the
     * screen at once.
     */
    private void launchDeliveryActivity() {
        final Intent intent = new Intent(this, DeliveryInfoActivity.class);
        if (LoginActivity.globalLoggedIn) {
            getAllSavedAddressesForUser(new Helpers.BoolCallback() {
                @Override
                public void onReturn(Boolean result) {
                    if (result) {
                        startActivity(intent);
                    } else {
                        System.out.println("What Now?!");
                    }
                }
            });
        } else {
            startActivity(intent);
        }
    }

    /**
     * Works like launchDeliveryActivity but fetches saved vehicles; curbside orders use the same
     * details screen.
     */
    private void launchCurbsideActivity() {
        final Intent intent = new Intent(this, DeliveryInfoActivity.class);
        if (LoginActivity.globalLoggedIn) {
            getAllSavedVehiclesForUser(new Helpers.BoolCallback() {
                @Override
                public void onReturn(Boolean result) {
                    if (result) {
                        startActivity(intent);
                    } else {
                        System.out.println("What Now?!");
                    }
                }
            });
        } else {
            startActivity(intent);
        }
    }

    private void launchCustomActivity() {
        final Intent intent = new Intent(this, DeliveryInfoActivity.class);
        startActivity(intent);
    }

    private void launchTimeActivity() {
        Intent intent = new Intent(this, OrderTimeActivity.class);
        startActivity(intent);
    }

    private void getAllSavedAddressesForUser(final Helpers.BoolCallback callback) {
        // A list already held is reused and the callback gets true at once, with no request.
        if(!DeliveryInfoActivity.streetAddressArray.isEmpty()){
            callback.onReturn(true);
            return;
        }
        mDialog.setMessage("Checking Addresses...");
        showDialog();
        HashMap<String, String> params = new HashMap<>();
        ArrayList<HashMap<String, Object>> locArray = (ArrayList<HashMap<String, Object>>) MapsActivity.orderDetailDict.get("locations");
        // The network id is taken from the locations entry at SelectFoodActivity.locationIdx, or
        // is an empty string when orderDetailDict has no locations list.
        String ntwkID = (locArray != null) ? (locArray.size() > 0) ? (String) locArray.get(SelectFoodActivity.locationIdx).get("ntwkid") : (String) locArray.get(0).get("ntwkid") : "";
        params.put("newtIndy", ntwkID);

        String url = "https://www.ordering-api.example/api1909Secure/index.php/api/getAllSavedAddressesForUser";
        WebServiceCalls.callToAPI(url, params, new WebServiceCalls.VolleyCallback() {
            @Override
            public void onReturn(final String result) {
                try {
                    // The reply's "desc" field is read as a JSON array of address objects; a parse
                    // error reports false to the callback.
                    jObject = new JSONObject(result);
                    ArrayList<HashMap<String, Object>> newAddressArray = Helpers.breakJsonArray(new JSONArray(jObject.getString("desc")));

                    // An empty reply keeps the held list, and the callback still gets true, so the
                    // delivery screen opens with no saved addresses.
                    if (newAddressArray.size() > 0) {
                        DeliveryInfoActivity.streetAddressArray = newAddressArray;
                    }
                    callback.onReturn(true);
                } catch (JSONException e) {
                    callback.onReturn(false);
                }
                // The dialog is hidden after the callback, that is after startActivity has already
                // been called.
                hideDialog();
            }
        });
    }

    private void getAllSavedVehiclesForUser(final Helpers.BoolCallback callback) {
        // The same cache check as for addresses, on the vehicle list.
        if(!DeliveryInfoActivity.vehicleArray.isEmpty()){
            callback.onReturn(true);
            return;
        }
        mDialog.setMessage("Checking Vehicles...");
        showDialog();
        HashMap<String, String> params = new HashMap<>();
        ArrayList<HashMap<String, Object>> locArray = (ArrayList<HashMap<String, Object>>) MapsActivity.orderDetailDict.get("locations");
        String ntwkID = (locArray != null) ? (locArray.size() > 0) ? (String) locArray.get(SelectFoodActivity.locationIdx).get("ntwkid") : (String) locArray.get(0).get("ntwkid") : "";
        params.put("newtIndy", ntwkID);

        String url = "https://www.ordering-api.example/api1909Secure/index.php/api/getAllSavedVehiclesForUser";
        WebServiceCalls.callToAPI(url, params, new WebServiceCalls.VolleyCallback() {
            @Override
            public void onReturn(final String result) {
                try {
                    jObject = new JSONObject(result);
                    // The reply's "desc" field holds the vehicle array; as with addresses, an
                    // empty array keeps the held list.
                    ArrayList<HashMap<String, Object>> loadedVehicleArray = Helpers.breakJsonArray(new JSONArray(jObject.getString("desc")));
                    if (loadedVehicleArray.size() > 0) {
                        DeliveryInfoActivity.vehicleArray = loadedVehicleArray;
                    }
                    callback.onReturn(true);
                } catch (JSONException e) {
                    callback.onReturn(false);
                }
                hideDialog();
            }
        });
    }

    /**
     * Called on a background thread; the dialog calls inside it go through runOnUiThread.
     */
    private void pullDeliveryZones() {
        HashMap<String, String> params = new HashMap<>();
        String ntwkID = (String) currLocation.get("ntwkid");
        ArrayList<String> ntwkIDs = new ArrayList<>();
        ntwkIDs.add(ntwkID);
        // The id is sent as a list in ArrayList.toString form; for an id of 42 the parameter is
        // "[42]".
        String ntwkIdString = ntwkIDs.toString();
        params.put("ntwkIDs", ntwkIdString);

        String url = "https://www.ordering-api.example/api1909Secure/index.php/api/pullDeliveryZones";
        WebServiceCalls.callToAPI(url, params, new WebServiceCalls.VolleyCallback() {
            @Override
            public void onReturn(final String result) {
                try {
                    jObject = new JSONObject(result);
                    // The zone list and "set" are stored only after a successful parse.
                    ArrayList<HashMap<String, Object>> deliveryZonesArr = Helpers.breakJsonArray(new JSONArray(jObject.getString("desc")));
                    MapsActivity.deliveryZones.put("data", deliveryZonesArr);
                    MapsActivity.deliveryZones.put("set", true);
                } catch (JSONException e) {
                    System.out.println(e.toString());
                }
                // The size check is on the whole map, so entries kept from an earlier successful
                // pull also count and the delivery screen opens even if this reply failed to
                // parse.
                if (MapsActivity.deliveryZones.size() > 0) {
                    hideDialog();
                    launchDeliveryActivity();
                } else {
                    // On this path the dialog stays up behind the alert.
                    showAlert("Oops", "We couldn't find any delivery zones for this location. Please choose another order type.");
                }
            }
        });
    }

    /**
     * Globals are reset before the map screen starts; finish is called first so this screen is not
     * left on the back stack.
     */
    private void clearDataGoBack() {
        Helpers.resetGlobalVariables();

        Intent finishIntent = new Intent(this, MapsActivity.class);
        finish();
        startActivity(finishIntent);
    }

    /**
     * Inner class so it can read the activity's static list and use its inflater and Glide
     * context.
     */
    class CustomAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            // Read fresh each call, so a list set in place of the old one shows once the list view
            // asks again.
            return orderTypeArray.size();
        }

        @Override
        public Object getItem(int position) {
            // Returns no item and id 0 for every row; the tap handler uses the position with
            // orderTypeArray instead.
            return null;
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // A new row is inflated on each call; the activity's row text fields end up pointing
            // at whichever row was drawn last.
            final View rowView = getLayoutInflater().inflate(R.layout.layout_listview_order_type, parent, false);
            rowView.setBackgroundColor(Color.WHITE);
            CustomObjects.CustomOrderType ot = orderTypeArray.get(position);
            tV_order_type = (TextView) rowView.findViewById(R.id.tV_order_type);
            tV_order_type_desc = (TextView) rowView.findViewById(R.id.tV_order_type_desc);
            tV_order_type_avail = (TextView) rowView.findViewById(R.id.tV_order_type_avail);

            tV_order_type.setText(ot.getDispName());

            final ImageView iconImageView = (ImageView) rowView.findViewById(R.id.order_type_imageView);
            String otIconImg = ot.getIconImg();
            // With no icon name (null, empty or "null") the bundled bag icon is shown; otherwise
            // the name is added to the server's icon folder address and Glide loads it.
            if (otIconImg == null || otIconImg.equals("") || otIconImg.equals("null")) {
                Glide.with(OrderTypeActivity.this).load(R.drawable.icon_hzn_bag_solid).into(iconImageView);
            } else {
                String urlIcon = "https://www.ordering-api.example/api1909Secure/uploads/iconImages/" + otIconImg;
                Glide.with(OrderTypeActivity.this).load(urlIcon).into(iconImageView);
            }

            String desc = ot.getDescription();
            // A description that is empty or the text "null" hides its line instead of leaving a
            // blank gap.
            if ((desc.equals("")) || (desc.equals("null"))) {
                tV_order_type_desc.setVisibility(View.GONE);
            } else {
                tV_order_type_desc.setText(ot.getDescription());
                tV_order_type_desc.setVisibility(View.VISIBLE);
            }

            // Labels: a type with future orders reads "FUTURE Orders Only" when closed and "ASAP &
            // FUTURE Orders" when open; one without reads "ASAP Orders Only" and is dimmed to half
            // opacity when closed, matching the types that a tap refuses.
            Boolean isClosed = ot.getHourSet().getClosed();
            if (ot.getAllowsFuture()) {
                tV_order_type_avail.setText(isClosed ? "FUTURE Orders Only" : "ASAP & FUTURE Orders");
            } else {
                tV_order_type_avail.setText("ASAP Orders Only");
                if (isClosed) rowView.setAlpha(0.5f); //Greys out closed items
            }

            return rowView;
        }
    }


    /**
     * A one-button alert; the button color is set after show because the button exists only then.
     */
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
        alertDialog.getButton(AlertDialog.BUTTON_NEUTRAL).setTextColor(Color.DKGRAY);
    }


    /**
     * Goes through runOnUiThread so it can be called from the background zone pull and from
     * network callbacks.
     */
    private void showDialog() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                mDialog.show();
            }
        });
    }

    private void hideDialog() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // hide keeps the dialog for reuse by the next fetch; onDestroy dismisses it for
                // good.
                mDialog.hide();
            }
        });
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        // The parent handler runs for every item; for the home button the result becomes true on
        // every path except the empty-basket one, which returns the parent's result.
        boolean result = super.onOptionsItemSelected(item);
        if (id == android.R.id.home) {
            // Same three cases as backButtonTapped: back to checkout, confirm and clear when the
            // basket has items, or clear and leave at once; unlike that method, this one does not
            // dismiss the banner first.
            if (!fromPayScreen) {
                if ((MapsActivity.finalOrderArray.size() > 0)) {
                    AlertDialog.Builder builder = new AlertDialog.Builder(this);
                    builder.setTitle("Change Location?");
                    builder.setMessage("Are you sure you would like to change your restaurant location? If so, your basket will be cleared and current selections lost.")
                            .setCancelable(false)
                            .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int id) {
                                    dialog.cancel();
                                    clearDataGoBack();
                                }
                            })
                            .setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int id) {
                                    dialog.dismiss();
                                }
                            });
                    final AlertDialog alertDialog = builder.create();
                    alertDialog.show();
                    alertDialog.getButton(AlertDialog.BUTTON_POSITIVE).setTextColor(Color.BLACK);
                } else {
                    finish();
                    clearDataGoBack();
                    return result;
                }
            } else {
                finish();
                Intent checkOutIntent = new Intent(this, Checkout_Activity.class);
                startActivity(checkOutIntent);
            }
            result = true;
        }
        return result;
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Build.VERSION.SDK is the version as a string, hence the parse; the first press of back
        // goes to onBackPressed and is consumed, and repeats from a held key fall through to the
        // parent.
        if (Integer.parseInt(Build.VERSION.SDK) > Build.VERSION_CODES.ECLAIR && keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
            this.onBackPressed();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onBackPressed() {
        backButtonTapped();
    }

    private void backButtonTapped() {
        // The banner is dismissed first so it does not stay up over the next screen.
        Banner.getInstance().dismissBanner();
        if (!fromPayScreen) {
            // A basket with items needs confirmation, since clearDataGoBack empties it along with
            // the other globals; the dialog cannot be cancelled by tapping outside it.
            if ((MapsActivity.finalOrderArray.size() > 0)) {
                AlertDialog.Builder builder = new AlertDialog.Builder(OrderTypeActivity.this);
                builder.setTitle("Change Location?");
                builder.setMessage("Are you sure you would like to change your restaurant location? If so, your basket will be cleared and current selections lost.")
                        .setCancelable(false)
                        .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                dialog.cancel();
                                clearDataGoBack();
                            }
                        })
                        .setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                dialog.dismiss();
                            }
                        });
                final AlertDialog alertDialog = builder.create();
                alertDialog.show();
                alertDialog.getButton(AlertDialog.BUTTON_POSITIVE).setTextColor(Color.BLACK);
            } else {
                finish();
                clearDataGoBack();
            }
        } else {
            // Coming from payment, back returns to checkout without clearing anything.
            finish();
            Intent checkOutIntent = new Intent(this, Checkout_Activity.class);
            startActivity(checkOutIntent);
        }
    }
}
