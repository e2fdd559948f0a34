/*
 * Collects where an order should go before the customer picks a time. That is a street address for
 * "delivery" and "doordash", a vehicle description for "curbside", or typed answers for each
 * mapping of a "custom" order type. The chosen address or vehicle and the pricing of the matched
 * delivery zone live in public static fields that outlive this screen. For "delivery", choosing or
 * adding an address runs setDeliveryZone on a background thread, which geocodes the address, picks
 * the cheapest zone polygon from MapsActivity.deliveryZones that contains it, and sets
 * validAddress. The submit button checks the input for the current type, then
 * launchOrderTimeActivity builds a summary string and starts OrderTimeActivity. A single
 * CustomAdapter draws the list for every order type by switching on the order type string.
 */
package gng.gonogomo.gonogo.mobileordering.com.yaschicken;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.location.Geocoder;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.Switch;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.google.android.gms.maps.model.LatLng;
import com.google.maps.android.PolyUtil;
import com.shasin.notificationbanner.Banner;

import java.io.IOException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DeliveryInfoActivity extends AppCompatActivity {

    /**
     * Starts at 45. It is overwritten from the matched zone's AvgDeliveryTime and set to 0 for
     * non-delivery types in launchOrderTimeActivity and backButtonTapped.
     */
    public static Integer deliveryTime = 45;
    /**
     * Static, so saved addresses stay across instances of this screen. New entries are inserted at
     * index 0, which puts the newest first. An entry holds either plain keys (address, city,
     * state, zip) or d-prefixed ones.
     */
    public static ArrayList<HashMap<String, Object>> streetAddressArray = new ArrayList<>();
    /**
     * A clone of the selected address entry. getView highlights the list entry that equals this
     * map, so any key added here but missing from the entry stops the highlight. "contactless" is
     * written only on doordash submit.
     */
    public static HashMap<String, Object> currAddress = new HashMap<>();
    /**
     * Vehicles entered for curbside, newest first, with the same static lifetime as the address
     * list.
     */
    public static ArrayList<HashMap<String, Object>> vehicleArray = new ArrayList<>();
    /**
     * A clone of the selected vehicle entry, compared with equals in getView to highlight its row.
     */
    public static HashMap<String, Object> currVehicle = new HashMap<>();
    /**
     * The fee of the cheapest containing zone times 100. For example, a DeliveryFee of "3.50"
     * becomes 350.0. It is reset to 0 for non-delivery order types.
     */
    public static Double deliveryFee = 0.0;
    /**
     * Scaled by 100 like deliveryFee. It keeps its previous value when the matched zone has no
     * MinFreeDeliveryAmt key.
     */
    public static Double minFreeDeliveryAmt = 0.0;
    public static Date selectedDate = new Date();

    private TextView tV_header_title, tV_street_address, eT_cot;
    private EditText editText_delivery_address, editText_delivery_city, editText_delivery_state, editText_delivery_zip, editText_delivery_note,tF_curb_make,tF_curb_model,tF_curb_color;
    private Button btn_address_submit, btn_save, btn_cancel, btn_save_curb_info, btn_cancel_curb_info;
    private Switch contactless_switch;
    private LinearLayout curbside_pickup_sheet;
    private RelativeLayout deliveryView, darkScreen;
    private ListView listview;
    /**
     * One adapter serves every order type. It is created with the field, so it already exists when
     * setupList attaches it.
     */
    private CustomAdapter customAdapter = new CustomAdapter();
    /**
     * Only the "delivery" branch of submit requires this to be true. setDeliveryZone sets it true
     * on a zone match and false when the address is out of zone or cannot be located.
     */
    private Boolean validAddress = false;
    private ProgressDialog mDialog;
    private TextView tv_warning_title, tv_warning_message;
    private RelativeLayout relativeLayout_banner_cancel;
    /**
     * The monitor used by addressToLocation to block the calling thread until the fallback web
     * geocode callback calls notify.
     */
    private static final Object mLock = new Object();
    /**
     * Result of the fallback web geocode. It is reset to null before each fallback so an earlier
     * address's point is not reused.
     */
    private LatLng geocodedLocation = null;
    /**
     * Shared with the fallback runnable, which replaces it in place with its URL-encoded form.
     */
    private String rawStreetAdress = "";
    private TextView mTvnoData;
    private ImageView mIvnoData;
    /**
     * The last tapped row, so a repeat tap on the same row does nothing. It is reset to -1 after
     * an address is added so that tapping the new row 0 is handled.
     */
    private Integer currSelectedRow = -1;
    /**
     * Cleared when the allowUnattendedDelivery network constant is "false" or "0". After that,
     * showContactlessSwitch never makes the switch visible.
     */
    private Boolean allowsUnattended = true;


    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The shared progress dialog is only hidden elsewhere, so it is dismissed here when the
        // activity goes away.
        mDialog.dismiss();
        Banner.getInstance().dismissBanner();
    }

    @Override
    public void onResume() {
        // OrderTimeActivity sets this flag to ask for a return to order types. The flag is cleared
        // before finishing so it is handled once.
        if(OrderTimeActivity.backToTypes){
            OrderTimeActivity.backToTypes = false;
            finish();
        }
        super.onResume();
    }



    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_delivery_info);
        mTvnoData = (TextView) findViewById(R.id.textView_no_data);
        mIvnoData = (ImageView) findViewById(R.id.imageView_no_data);
        // One progress dialog is reused for loading, address checks and time calculation. Its
        // message is changed before each show.
        mDialog = new ProgressDialog(this);
        mDialog.setMessage("Loading Delivery Options...");
        //Non-cancelable
        mDialog.setCancelable(false);
        mDialog.setIndeterminate(true);
        setTitle(OrderTypeActivity.selectedOrderType.getDispName());

        tV_header_title = findViewById(R.id.tV_header_title);
        btn_address_submit = findViewById(R.id.btn_address_submit);
        darkScreen = findViewById(R.id.RelativeLayout_DarkScreen);
        deliveryView = findViewById(R.id.deliveryView);
        btn_cancel = findViewById(R.id.button_delivery_cancel);
        btn_save = findViewById(R.id.button_delivery_save);
        btn_save_curb_info = findViewById(R.id.btn_save_curb_info);
        btn_cancel_curb_info = findViewById(R.id.btn_cancel_curb_info);
        curbside_pickup_sheet = findViewById(R.id.curbside_pickup_sheet);
        tF_curb_make = findViewById(R.id.tF_curb_make);
        tF_curb_model = findViewById(R.id.tF_curb_model);
        tF_curb_color = findViewById(R.id.tF_curb_color);

        editText_delivery_address = findViewById(R.id.editText_delivery_address);
        editText_delivery_city = findViewById(R.id.editText_delivery_city);
        editText_delivery_state = findViewById(R.id.editText_delivery_state);
        editText_delivery_zip = findViewById(R.id.editText_delivery_zip);
        editText_delivery_note = findViewById(R.id.editText_delivery_note);

        contactless_switch = findViewById(R.id.switch_contactless_delivery);
        darkScreen.setVisibility(View.GONE);
        deliveryView.setVisibility(View.GONE);
        curbside_pickup_sheet.setVisibility(View.GONE);

        // The submit button starts grey. It is tinted with Helpers.localButtonBackgroundColor once
        // an address, vehicle or complete custom input exists.
        btn_address_submit.getBackground().setColorFilter(Color.GRAY, PorterDuff.Mode.SRC_IN);
        btn_address_submit.setTextColor(AppApplication.getContext().getResources().getColor(R.color.buttonTextColor));

        listview = findViewById(R.id.lV_delivery_info);

        View v = findViewById(android.R.id.content);
        // The urgent message banner shows each time this screen opens until the user taps its X,
        // which sets urgentMsgBannerShown. A message that is null, empty or the literal "null" is
        // skipped.
        if((!OrderTypeActivity.urgentMsgBannerShown)){
            String urgentMsg = (String) OrderTypeActivity.currLocation.get("urgentMsg");
            if((urgentMsg!=null)&&(!urgentMsg.equals(""))&&(!urgentMsg.equals("null"))){
                // A newline and the dismiss hint are added to the location's message before it is
                // shown.
                urgentMsg+="\nclick X to dismiss.";
                Banner.make(v, this.getBaseContext(), Banner.TOP, R.layout.banner_warning);
                tv_warning_title = (TextView) Banner.getInstance().getBannerView().findViewById(R.id.tv_warning_title);
                tv_warning_message = (TextView) Banner.getInstance().getBannerView().findViewById(R.id.tv_warning_message);
                relativeLayout_banner_cancel = (RelativeLayout) Banner.getInstance().getBannerView().findViewById(R.id.rlCancel);
                tv_warning_title.setText("Urgent Message:");
                tv_warning_message.setText(urgentMsg);
                Banner.getInstance().show();
                // This must run after the banner views are looked up above, because the listener
                // is attached to relativeLayout_banner_cancel.
                bannerClickListener();//listening for click on the cancel button
            }
        }
        // For doordash, the switch is restored from a stored contactless flag. Other types drop
        // the key so a doordash choice does not carry over to them.
        if((OrderTypeActivity.selectedOrderType.getOrderType().equals("doordash"))){
            if ((!currAddress.isEmpty()) && (currAddress.containsKey("contactless")) && (currAddress.get("contactless") != null)) {
                Boolean isChecked = (Boolean) currAddress.get("contactless");
                if (Boolean.TRUE.equals(isChecked)) {
                    contactless_switch.setChecked(true);
                }
            }
            showContactlessSwitch();
        }else{
            currAddress.remove("contactless");
        }
        // This runs after showContactlessSwitch, so a network that disallows unattended delivery
        // hides the switch again and forces any stored flag to false. Any value other than "false"
        // or "0" keeps the default.
        if(MapsActivity.ntwkConstants.size()>0){
            String sAU = MapsActivity.ntwkConstants.get("allowUnattendedDelivery");
            if((sAU!=null)&&!sAU.equals("null")&&(!sAU.equals(""))){
                if((sAU.equals("false"))||(sAU.equals("0"))){
                    allowsUnattended = false;
                    hideContactlessSwitch();
                }
            }
        }
        // For a custom type with no mappings, setupList starts OrderTimeActivity straight from
        // onCreate.
        setupList();

        // Leaving the zip field triggers a lookup that fills city and state. An empty or short zip
        // shows an alert instead.
        editText_delivery_zip.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            public void onFocusChange(View v, boolean hasFocus) {
                if (!hasFocus) {
                    pullZipCodeData();
                }
            }
        });

        // Cancel only hides the sheet and keyboard. Typed text stays in the fields for the next
        // time the sheet opens.
        btn_cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                darkScreen.setVisibility(View.GONE);
                deliveryView.setVisibility(View.GONE);
                InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(btn_cancel.getWindowToken(), 0);
            }
        });
        btn_save.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(btn_save.getWindowToken(), 0);
                // If the zip field still has focus, the first tap only looks up the zip and moves
                // focus to state. A second tap then reaches the save branch.
                if (editText_delivery_zip.hasFocus()){
                    pullZipCodeData();
                    editText_delivery_state.requestFocus();
                }
                else{
                    // dFlag becomes false for any empty required field. The zip is checked only
                    // for a length of exactly 5 characters. A zip of the wrong length shows its
                    // own alert, and the generic alert below then shows as well.
                    Boolean dFlag = true;
                    String address = "";
                    if(!editText_delivery_address.getText().toString().equals("")){
                        address = editText_delivery_address.getText().toString();
                    }else{dFlag = false;}
                    String city = "";
                    if(!editText_delivery_city.getText().toString().equals("")){
                        city = editText_delivery_city.getText().toString();
                    }else{ dFlag = false;}
                    String state = "";
                    if(!editText_delivery_state.getText().toString().equals("")){
                        state = editText_delivery_state.getText().toString();
                    }else{dFlag = false;}
                    String zip = "";
                    if(!editText_delivery_zip.getText().toString().equals("")){
                        if(editText_delivery_zip.getText().toString().length()==5) {
                            zip = editText_delivery_zip.getText().toString();
                        }else{
                            showAlert("Uh oh","Please enter a valid  5 digit zip.");
                            dFlag = false;
                        }
                    }else{ dFlag = false; }
                    // The note is optional and never clears dFlag.
                    String note = "";
                    if(!editText_delivery_note.getText().toString().equals("")){
                        note = editText_delivery_note.getText().toString();
                    }
                    if (dFlag) {

                        // AddressStr is two lines. For example, "12 Main St", "Springfield", "IL",
                        // "62701" gives "12 Main St\nSpringfield, IL 62701".
                        HashMap<String,Object> aMap = new HashMap<String,Object>();
                        String addressStr = address+"\n"+city+", "+state+" "+zip;
                        // The same fields are also stored in Checkout_Activity.savedCustomerInfo
                        // so that checkout can prefill them.
                        Checkout_Activity.savedCustomerInfo.put("address",address);
                        Checkout_Activity.savedCustomerInfo.put("city",city);
                        Checkout_Activity.savedCustomerInfo.put("state",state);
                        Checkout_Activity.savedCustomerInfo.put("zip",zip);

                        aMap.put("AddressStr", addressStr);
                        aMap.put("address", address);
                        aMap.put("city", city);
                        aMap.put("state", state);
                        aMap.put("zip", zip);

                        // A single-line form for the geocoder. The example above becomes "12 Main
                        // St Springfield, IL 62701".
                        String addressStr2 = address + " " + city + ", " + state +" "+zip;
                        if (!note.equals("")) {
                            // The note is appended after aMap received its AddressStr, so the
                            // stored string never includes the note. setDeliveryZone below gets
                            // addressStr2, without it.
                            addressStr += ("\n"+note);
                            Checkout_Activity.savedCustomerInfo.put("note",note);
                            // The note is stored under both "note" and "dNote". getView and
                            // launchOrderTimeActivity read "dNote" when they append the note to
                            // the displayed address.
                            aMap.put("note",note);
                            aMap.put("dNote",note);
                        }
                        // The new entry becomes row 0 and is selected through a clone. currAddress
                        // then equals the entry, so getView highlights it.
                        streetAddressArray.add(0,aMap);
                        // HashMap.clone is shallow. Adding or removing keys on currAddress, such
                        // as "contactless", does not change the list entry.
                        currAddress = (HashMap) aMap.clone();
                        editText_delivery_note.setText("");
                        editText_delivery_address.setText("");
                        editText_delivery_city.setText("");
                        editText_delivery_state.setText("");
                        editText_delivery_zip.setText("");
                        darkScreen.setVisibility(View.GONE);
                        deliveryView.setVisibility(View.GONE);
                        showListView();
                        customAdapter.notifyDataSetChanged();
                        customAdapter.setSelectedIndex(0);
                        // This lets a later tap on row 0 through the item click guard, since
                        // currSelectedRow may still hold 0 from an earlier tap.
                        currSelectedRow = -1;
                        // The button turns active here, but for "delivery" the submit still waits
                        // for validAddress from the zone check below.
                        btn_address_submit.getBackground().setColorFilter(Helpers.localButtonBackgroundColor, PorterDuff.Mode.SRC_IN);
                        // Only "delivery" checks the address against zone polygons. doordash
                        // addresses are accepted without it.
                        if(OrderTypeActivity.selectedOrderType.getOrderType().equals("delivery")) {
                            mDialog.setMessage("Checking address...");
                            final String finalAddressStr = addressStr2;
                            // setDeliveryZone runs geocoding and can block while it waits, so it
                            // is kept off the UI thread.
                            AsyncTask.execute(new Runnable() {
                                @Override
                                public void run() {
                                    setDeliveryZone(finalAddressStr);
                                }
                            });
                        }
                    }else if(dFlag == false){
                       showAlert("Oops","We need to know where we're delivering to! Please complete all fields.");
                    }
                }
            }
        });
        // All three vehicle fields are required. The display string is color, make, model; for
        // example "Red", "Honda", "Civic" gives "Red Honda Civic".
        btn_save_curb_info.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(btn_save_curb_info.getWindowToken(), 0);
                Boolean dFlag = true;
                String make = "";
                if(!tF_curb_make.getText().toString().equals("")){
                    make = tF_curb_make.getText().toString();
                }else{dFlag = false;}
                String model = "";
                if(!tF_curb_model.getText().toString().equals("")){
                    model = tF_curb_model.getText().toString();
                }else{ dFlag = false;}
                String color = "";
                if(!tF_curb_color.getText().toString().equals("")){
                    color = tF_curb_color.getText().toString();
                }else{ dFlag = false; }

                if (dFlag) {
                    HashMap<String,Object> aMap = new HashMap<String,Object>();
                    String vehicleStr = color+" "+make+" "+model;
                    Checkout_Activity.savedCustomerInfo.put("make",make);
                    Checkout_Activity.savedCustomerInfo.put("model",model);
                    Checkout_Activity.savedCustomerInfo.put("color",color);
                    aMap.put("make",make);
                    aMap.put("model",model);
                    aMap.put("color",color);
                    aMap.put("VehicleStr",vehicleStr);
                    // As with addresses, the newest vehicle goes to row 0 and a clone of it
                    // becomes the selection that getView highlights.
                    vehicleArray.add(0,aMap);
                    currVehicle = (HashMap) aMap.clone();
                    curbside_pickup_sheet.setVisibility(View.GONE);
                    darkScreen.setVisibility(View.GONE);
                    tF_curb_make.setText("");
                    tF_curb_color.setText("");
                    tF_curb_model.setText("");
                    showListView();
                    customAdapter.notifyDataSetChanged();
                    customAdapter.setSelectedIndex(0);
                    btn_address_submit.getBackground().setColorFilter(Helpers.localButtonBackgroundColor, PorterDuff.Mode.SRC_IN);
                }else if(dFlag == false){
                   showAlert("Uh oh","We need to know what your car looks like! Please complete all required fields");
                }
            }
        });
        btn_cancel_curb_info.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                darkScreen.setVisibility(View.GONE);
                curbside_pickup_sheet.setVisibility(View.GONE);
            }
        });
        btn_address_submit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Connectivity is checked before any per-type validation, so an offline tap never
                // starts OrderTimeActivity.
                if (!AccessUtility.checkInternetConnection(DeliveryInfoActivity.this)) {
                    AlertDialog.Builder builder = new AlertDialog.Builder(DeliveryInfoActivity.this);
                    builder.setTitle("No Internet Connection");
                    builder.setMessage("Please verify you have an active internet connection and try again.")
                            .setCancelable(false)
                            .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int id) {
                                    dialog.cancel();
                                }
                            });
                    final AlertDialog alert = builder.create();
                    alert.show();
                    alert.getButton(DialogInterface.BUTTON_POSITIVE).setTextColor(Color.BLACK);
                }
                else {
                    // For doordash, the switch state is written onto the selected address here, on
                    // submit. This is why getView can strip the flag while the list redraws.
                    if ((OrderTypeActivity.selectedOrderType.getOrderType().equals("doordash"))) { //Doordash: store consent to contactless delivery
                        if (!currAddress.isEmpty()) {
                            if (contactless_switch.isChecked()) {
                                currAddress.put("contactless", true);
                            } else currAddress.put("contactless", false);
                            launchOrderTimeActivity();

                        } else {
                            showAlert("Select an address", "Please select an address for delivery. If you have not yet added an address, please tap 'Add Address' at the top-right.");
                        }
                    } else if ((OrderTypeActivity.selectedOrderType.getOrderType().equals("curbside"))) {
                        if (!currVehicle.isEmpty()) {
                            launchOrderTimeActivity();
                        } else {
                            showAlert("Select a vehicle", "Please select a vehicle for curbside. If you have not yet added a vehicle, please tap 'Add Vehicle' at the top-right.");
                        }
                    } else if ((OrderTypeActivity.selectedOrderType.getOrderType().equals("custom"))) { //custom Order Type: every field is required
                        // The first mapping with empty input stops the submit. Its label, from
                        // getValue, is named in the alert. A custom type with no mappings goes
                        // straight through.
                        if(OrderTypeActivity.selectedOrderType.getMappings().size()>0){
                            for (int i = 0; i < OrderTypeActivity.selectedOrderType.getMappings().size(); i++) {
                                CustomObjects.CotMapping aMap = OrderTypeActivity.selectedOrderType.getMappings().get(i);
                                String u_input = aMap.getUserInput();
                                if (u_input.equals("")) {
                                    String label = aMap.getValue();
                                    showAlert("Complete all fields", "All fields are required to continue. Please provide input for " + label + " to proceed.");
                                    return;
                                }
                            }
                        }
                        launchOrderTimeActivity();
                    } else if ((OrderTypeActivity.selectedOrderType.getOrderType().equals("delivery"))) {
                        // currAddress being non-empty is not enough for delivery. The background
                        // zone check must also have set validAddress.
                        if (validAddress && (!currAddress.isEmpty())) {
                            launchOrderTimeActivity();
                        } else {
                        showAlert("Invalid Address!", "Please select an address for delivery. If you have not yet added an address, please tap 'Add Address' at the top-right.");
                        }
                    } else {
                        // An unknown order type only prints to the console, and the submit does
                        // nothing.
                        System.out.println("What Now?!");
                    }
                }
            }
        });
    }

    /**
     * After a tap on X the shared flag stays set, so later openings of this screen skip the urgent
     * banner.
     */
    private void bannerClickListener(){
        relativeLayout_banner_cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                OrderTypeActivity.urgentMsgBannerShown = true;
                Banner.getInstance().dismissBanner(); // Dismiss Banner
            }
        });
    }

    private void setupList(){
        // The adapter is attached before any branch, so a list hidden now still draws rows once
        // showListView runs after an add.
        listview.setAdapter(customAdapter);
        // With no saved addresses or vehicles, the "no data" placeholder is shown in place of the
        // list and the contactless switch is hidden.
        if (((OrderTypeActivity.selectedOrderType.getOrderType().equals("delivery"))||(OrderTypeActivity.selectedOrderType.getOrderType().equals("doordash")))&&(streetAddressArray.isEmpty())){
            hideListView();
        }
        else if((OrderTypeActivity.selectedOrderType.getOrderType().equals("curbside"))&&(vehicleArray.isEmpty())){
            hideListView();
        }
        else  if ((OrderTypeActivity.selectedOrderType.getOrderType().equals("custom"))&&(OrderTypeActivity.selectedOrderType.getMappings().size()==0)){
            // A custom type with no mappings has nothing to fill in, so the next screen opens at
            // once.
            launchOrderTimeActivity();
        }
        else {
            showListView();
        }
        // Set on every path: a list that was empty at first gets rows later.
        listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, final int position, long id) {
                    // A repeat tap on the same row is ignored, which avoids starting another zone
                    // check for an address already being checked.
                    if(currSelectedRow == position){
                        return;
                    }
                    currSelectedRow = position;
                    if (((OrderTypeActivity.selectedOrderType.getOrderType().equals("delivery"))||(OrderTypeActivity.selectedOrderType.getOrderType().equals("doordash")))) {
                        // Guards against a tap position beyond the current address list.
                        if (position < streetAddressArray.size()) {
                            currAddress = (HashMap) streetAddressArray.get(position).clone();
                            if ((currAddress.get("address") == null) && (currAddress.get("dAddress") != null)) {  //saved addresses use the d-prefixed keys
                                currAddress.put("address", currAddress.get("dAddress"));
                                currAddress.put("city", currAddress.get("dCity"));
                                currAddress.put("state", currAddress.get("dState"));
                                currAddress.put("zip", currAddress.get("dZip"));
                                currAddress.put("note", currAddress.get("dNote"));
                            }
                            customAdapter.notifyDataSetChanged();
                            customAdapter.setSelectedIndex(position);
                            if ((OrderTypeActivity.selectedOrderType.getOrderType().equals("delivery"))) {
                                // When MapsActivity.deliveryZones is empty, no check runs and
                                // validAddress keeps whatever value it already had.
                                if (MapsActivity.deliveryZones.size() > 0) {
                                    final String addressStr = (String) currAddress.get("AddressStr");
                                    // An entry without AddressStr cannot be geocoded. The alert
                                    // shows and the method returns before the submit button is
                                    // tinted.
                                    if(addressStr == null){
                                        showAlert("Invalid Address!", "Please select a different order type or try another address to continue with "+OrderTypeActivity.selectedOrderType.getDispName()+".");
                                        return;
                                    }
                                    mDialog.setMessage("Checking address...");
                                    AsyncTask.execute(new Runnable() {
                                        @Override
                                        public void run() {
                                            setDeliveryZone(addressStr);
                                        }
                                    });
                                }

                            }

                            btn_address_submit.getBackground().setColorFilter(Helpers.localButtonBackgroundColor, PorterDuff.Mode.SRC_IN);
                        }
                    }
                    else if (OrderTypeActivity.selectedOrderType.getOrderType().equals("curbside")) {


                        // Guards against a tap position beyond the current vehicle list.
                        if (position < vehicleArray.size()) {
                            currVehicle = (HashMap) vehicleArray.get(position).clone();
                            // Saved vehicles carry cp_-prefixed keys, which are copied into the
                            // make, model and color keys read elsewhere; one added here has those.
                            if (currVehicle.containsKey("cp_make")) {
                                currVehicle.put("make",currVehicle.get("cp_make"));
                                currVehicle.put("model",currVehicle.get("cp_model"));
                                currVehicle.put("color",currVehicle.get("cp_color"));
                            }
                            // The adapter redraws so getView can move the highlight to the row
                            // that equals the new currVehicle.
                            customAdapter.notifyDataSetChanged();
                            customAdapter.setSelectedIndex(position);
                            btn_address_submit.getBackground().setColorFilter(Helpers.localButtonBackgroundColor, PorterDuff.Mode.SRC_IN);

                        }
                    }
                    else {
                        System.out.println("What Now?!");
                    }
                }
            });
    }


    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_add_address, menu);
        return true;
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        // Add edit address menu item
        MenuItem addItem = menu.findItem(R.id.add_address);
        // Delivery and doordash keep the menu item's own title. Curbside relabels it to "Add
        // Vehicle".
        if ((OrderTypeActivity.selectedOrderType.getOrderType().equals("delivery"))||(OrderTypeActivity.selectedOrderType.getOrderType().equals("doordash"))) {
            tV_header_title.setText("Delivery Information");
            addItem.setVisible(true);
        }
        else if ((OrderTypeActivity.selectedOrderType.getOrderType().equals("curbside"))) {
            addItem.setTitle("Add Vehicle");
            tV_header_title.setText("Curbside Information");
            addItem.setVisible(true);
        }
        else if ((OrderTypeActivity.selectedOrderType.getOrderType().equals("custom"))) {
            addItem.setTitle("Add Vehicle");
            if(!OrderTypeActivity.selectedOrderType.getPrompt().equals("")){
                tV_header_title.setText(OrderTypeActivity.selectedOrderType.getPrompt());
            }else {
                tV_header_title.setText("Order Type Information");
            }
            addItem.setVisible(false);
        }
        else {
            System.out.println("What Now?!");
        }
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle item selection
        int id = item.getItemId();
        // super is called first. Its result is returned unless the home button is handled below,
        // which always consumes the event.
        boolean result = super.onOptionsItemSelected(item);
        if(id == R.id.add_address) {
            if ((OrderTypeActivity.selectedOrderType.getOrderType().equals("delivery"))||(OrderTypeActivity.selectedOrderType.getOrderType().equals("doordash"))) {
                addAddressTapped();
            }
            else if ((OrderTypeActivity.selectedOrderType.getOrderType().equals("curbside"))) {
                addAddressTapped();
            }
            else {
                System.out.println("What Now?!");
            }        }
        if(id == android.R.id.home){
            backButtonTapped();
            result = true;
        }
        return result;
    }

    /**
     * Opens the dark overlay together with the address sheet or the vehicle sheet, depending on
     * the order type.
     */
    private void addAddressTapped(){
        if ((OrderTypeActivity.selectedOrderType.getOrderType().equals("delivery"))||(OrderTypeActivity.selectedOrderType.getOrderType().equals("doordash"))) {
            darkScreen.setVisibility(View.VISIBLE);
            deliveryView.setVisibility(View.VISIBLE);
        }
        else if ((OrderTypeActivity.selectedOrderType.getOrderType().equals("curbside"))) {
            curbside_pickup_sheet.setVisibility(View.VISIBLE);
            darkScreen.setVisibility(View.VISIBLE);
        }
        else {
            System.out.println("What Now?!");
        }
    };

    /**
     * The chosen destination is passed to OrderTimeActivity as the "address_str" extra. Its format
     * depends on the order type.
     */
    private void launchOrderTimeActivity(){
        Intent intent = new Intent(this, OrderTimeActivity.class);
        intent.putExtra("order_type_str", OrderTypeActivity.selectedOrderType.getDispName());
        mDialog.setMessage("Calculating times...");
        // The spinner is shown and hidden around startActivity. Both calls are posted to the UI
        // thread, so they run after this method returns.
        showDialog();
        // Every non-delivery type, doordash included, gets a fee and time of 0. Values from an
        // earlier delivery zone match therefore do not carry over.
        if (!(OrderTypeActivity.selectedOrderType.getOrderType().equals("delivery"))) { //reset delivery fee and time to 0 for non-delivery order types
            deliveryFee = 0.0;
            deliveryTime = 0;
        }

        if ((OrderTypeActivity.selectedOrderType.getOrderType().equals("delivery"))||(OrderTypeActivity.selectedOrderType.getOrderType().equals("doordash"))) {
            // The note is added on a third line unless it is missing, empty or the literal "null".
            // For example: "12 Main St\nSpringfield, IL 62701\nRing bell".
            String addressStr = (String) currAddress.get("AddressStr");
            if(addressStr!=null) {
                String delNote = (String) currAddress.get("dNote");
                if ((delNote != null) && (!delNote.equals("null")) && (!delNote.equals(""))) {
                    addressStr += ("\n" + delNote);
                }
            }
            intent.putExtra("address_str", addressStr);
        }
        else if ((OrderTypeActivity.selectedOrderType.getOrderType().equals("curbside"))) {
            // Curbside passes the vehicle string, such as "Red Honda Civic".
            intent.putExtra("address_str", (String) currVehicle.get("VehicleStr"));
        }
        else if ((OrderTypeActivity.selectedOrderType.getOrderType().equals("custom"))) {
            // Each mapping adds a "label: input" line. Two mappings give, for example, "Table:
            // 4\nName: Sam\n". A type with no mappings gets no extra.
            String addressStr = "";
            if(OrderTypeActivity.selectedOrderType.getMappings().size()>0) {
                for (int i = 0; i < OrderTypeActivity.selectedOrderType.getMappings().size(); i++) {
                    CustomObjects.CotMapping aMap = OrderTypeActivity.selectedOrderType.getMappings().get(i);
                    String label = aMap.getValue();
                    String u_input = aMap.getUserInput();
                    addressStr += label + ": " + u_input + "\n";
                }
                intent.putExtra("address_str", addressStr);
            }
        }
        startActivity(intent);
        hideDialog();
    }

    /**
     * Called from background threads, so dialog and view changes are posted with runOnUiThread. It
     * reads the "data" list of zone maps from MapsActivity.deliveryZones, each with polygonString,
     * DeliveryFee and optional MinFreeDeliveryAmt and AvgDeliveryTime.
     */
    private void setDeliveryZone(String addressStr){

        showDialog();
        ArrayList zoneArray  = (ArrayList) MapsActivity.deliveryZones.get("data");
        // The shared zone is cleared before the lookup, so an out-of-zone or unlocatable address
        // leaves no zone selected.
        MapsActivity.deliveryZone.clear();
        Integer numZones = zoneArray.size();
        Integer currSelectedZone = 0;
        Boolean zoneFound = false;
        // Starting value for the fee comparison. A containing zone wins only when its fee is
        // strictly below the current lowest, so among zones with equal fees the earlier one is
        // kept.
        Double lowestDeliveryFee = 999.00;
        HashMap<String,Object> selectedZone =new HashMap<String,Object>();
        ArrayList<LatLng> inZoneAddresses =   new ArrayList<LatLng>();
        // This can block while the fallback web geocode runs, which is why the method is never run
        // on the UI thread here.
        LatLng latlong_address = addressToLocation((getApplicationContext()), addressStr);
        if(latlong_address!=null){
            hideDialog();
            // pick the cheapest zone whose polygon contains the address
            for (HashMap aZone : (ArrayList<HashMap>) zoneArray) {
                // polygonString is decoded as an encoded polyline into the polygon's vertices.
                List<LatLng> poly = PolyUtil.decode((String) aZone.get("polygonString"));
                // With geodesic set to false, the polygon edges are treated as rhumb lines, not
                // great-circle arcs.
                Boolean contains = PolyUtil.containsLocation(latlong_address,poly,false);
                if(contains){
                    // For example, an address inside zones with fees "5.00" and "3.50" ends with
                    // lowestDeliveryFee 3.5, which gives a deliveryFee of 350.0.
                    Double currDeliveryFee = Double.parseDouble(aZone.get("DeliveryFee").toString());
                    if(currDeliveryFee < lowestDeliveryFee) {
                        zoneFound = true;
                        selectedZone = (HashMap) aZone.clone();
                        lowestDeliveryFee = currDeliveryFee;
                    }
                }
            }
            if(zoneFound){
                // validAddress is set here on the worker thread, while the out-of-zone and failed
                // geocode paths clear it on the UI thread.
                validAddress = true;
                MapsActivity.deliveryZone = (HashMap) selectedZone.clone();
                // The address string that was checked is stored with the zone under "deliveryStr".
                MapsActivity.deliveryZone.put("deliveryStr",addressStr);
                deliveryFee = lowestDeliveryFee * 100;
                if (MapsActivity.deliveryZone.get("MinFreeDeliveryAmt") != null) {

                    String minFreeDelAmt = MapsActivity.deliveryZone.get("MinFreeDeliveryAmt").toString();
                    // An empty or "null" minimum becomes 0. Any other value is parsed and scaled,
                    // so "25" becomes 2500.0.
                    if ((minFreeDelAmt.equals("")) || (minFreeDelAmt.equals("null"))) {
                        minFreeDeliveryAmt = 0.00;
                    } else {
                        minFreeDeliveryAmt = Double.parseDouble(minFreeDelAmt);
                    }
                    minFreeDeliveryAmt = minFreeDeliveryAmt * 100;
                }
                if (MapsActivity.deliveryZone.get("AvgDeliveryTime") != null) {
                    // AvgDeliveryTime is read as a string and parsed as a whole number. A value of
                    // "null" leaves the previous deliveryTime in place.
                    String AvgDeliveryTime = (String) MapsActivity.deliveryZone.get("AvgDeliveryTime");
                    if(!AvgDeliveryTime.equals("null")){
                        deliveryTime = Integer.parseInt(AvgDeliveryTime);
                    }

                }
                // Views may only be changed on the UI thread, so the button tint is posted there.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        btn_address_submit.getBackground().setColorFilter(Helpers.localButtonBackgroundColor, PorterDuff.Mode.SRC_IN);
                    }
                });
            }else{
                hideDialog();
                runOnUiThread(new Runnable(){
                    @Override
                    public void run() {
                        AlertDialog.Builder builder = new AlertDialog.Builder(DeliveryInfoActivity.this);
                        builder.setTitle("Uh Oh...");
                        builder.setMessage("Unfortunately, that address appears to be outside of our delivery zones. Please select another order type or try a different address.");
                        builder.setCancelable(true);
                        builder.setPositiveButton("Ok",new DialogInterface.OnClickListener(){
                            public void onClick(DialogInterface dialog, int id){
                                dialog.cancel();
                            }
                        });
                        AlertDialog alertDialog = builder.create();
                        alertDialog.show();
                        // Clearing the flag inside the posted runnable means submit is blocked
                        // only after this dialog has been queued.
                        validAddress = false;
                    }
                });
            }
        }else{
            hideDialog();
            runOnUiThread(new Runnable(){
                @Override
                public void run() {
                    AlertDialog.Builder builder = new AlertDialog.Builder(DeliveryInfoActivity.this);
                    builder.setTitle("Uh Oh...");
                    // Reached when addressToLocation returns null, meaning neither geocoder
                    // produced a point.
                    builder.setMessage("We're having trouble determining the delivery fee.");
                    builder.setCancelable(true);
                    builder.setPositiveButton("Ok",new DialogInterface.OnClickListener(){
                        public void onClick(DialogInterface dialog, int id){
                            dialog.cancel();
                        }
                    });
                    AlertDialog alertDialog = builder.create();
                    alertDialog.show();
                    validAddress = false;
                }
            });
        }
    }


    /**
     * Tries the platform Geocoder first, asking for up to 5 matches and using the first one. No
     * match returns null without a fallback. Only an IOException switches to the web geocoding
     * service, and that path blocks the caller until the web callback calls notify.
     */
    public LatLng addressToLocation(Context context, String rawStreetAdress) {
        LatLng p1 = null;
        Geocoder coder = new Geocoder(context);
        List<android.location.Address> address;
        try {
            address = coder.getFromLocationName(rawStreetAdress, 5);
            if (address == null || address.isEmpty()) {
                return null;
            }
            android.location.Address location = address.get(0);
            p1 = new LatLng(location.getLatitude(), location.getLongitude());
        }
        catch (IOException ex ) {
            ex.printStackTrace();
            // fall back to the web geocoding service and block until it answers
            this.rawStreetAdress = rawStreetAdress;
            geocodedLocation = null;
            Runnable myRunnable = new Runnable() {
                @Override
                public void run() {
                    HashMap<String,String> dataMap = new HashMap<String,String>();
                    try {
                        // If encoding fails, the error is printed and the address is sent as is.
                        DeliveryInfoActivity.this.rawStreetAdress = URLEncoder.encode(DeliveryInfoActivity.this.rawStreetAdress,"utf-8");
                    }
                    catch (Exception ex) {
                        System.out.println(ex);
                    }
                    // The reply arrives in onReturn. Whatever it holds, the waiting caller is
                    // woken at the end of that callback.
                    WebServiceCalls.externalCallToAPI("https://maps.googleapis.com/maps/api/geocode/json?address="+DeliveryInfoActivity.this.rawStreetAdress+"&key=YOUR_GOOGLE_MAPS_API_KEY", dataMap, new WebServiceCalls.VolleyCallback() {
                        @Override
                        public void onReturn(String result) {
                            try {
                                JSONObject obj = new JSONObject(result);
                                // The point is read from results[0].geometry.location.lat and lng.
                                // An empty results array leaves geocodedLocation null.
                                ArrayList<HashMap<String, Object>> returnedArray = Helpers.breakJsonArray(new JSONArray(obj.getString("results")));
                                if ((returnedArray.size() > 0)) {
                                    HashMap<String, Object> aMap = (HashMap) returnedArray.get(0).get("geometry");
                                    aMap = (HashMap) aMap.get("location");
                                    Double lat = (Double) aMap.get("lat");
                                    Double lng = (Double) aMap.get("lng");
                                    geocodedLocation = new LatLng(lat, lng);
                                }
                            }
                            catch (JSONException ex) {
                            }
                            // notify is called even after a JSON error, so the waiter resumes with
                            // geocodedLocation still null.
                            synchronized (mLock) {
                                mLock.notify();
                            }
                        }
                    });
                }
            };

            // The request thread is started while mLock is held. The callback's notify needs the
            // same lock, which becomes free only when wait releases it, so the notify cannot
            // happen before the wait.
            synchronized (mLock) {
                try {
                    Thread mythread = new Thread(new Runnable() {
                        @Override
                        public void run()
                        {
                            myRunnable.run();
                        }
                    });
                    mythread.start();
                    mLock.wait();
                } catch (InterruptedException e1) {
                    e1.printStackTrace();
                }
            }
            // Only a geocodedLocation found for this address replaces p1.
            if(geocodedLocation!=null){
                p1 = geocodedLocation;
            }
        }
        return p1;
    }

    private void pullZipCodeData(){
        // Only a zip of exactly 5 characters is looked up. Because this runs on focus loss,
        // leaving the zip field empty also shows the alert below.
        if(editText_delivery_zip.getText().toString().length()==5) {
            showDialog();
            HashMap<String,String> dataMap = new HashMap<String,String>();
            dataMap.put("zip",editText_delivery_zip.getText().toString());
            WebServiceCalls.callToAPI("https://www.ordering-support.example/orderingApi/index.php/api/getZipCodeInfo", dataMap, new WebServiceCalls.VolleyCallback() {
                @Override
                public void onReturn(String result) {
                    // The spinner is hidden before parsing, so a malformed reply still clears it.
                    // The JSON error is then printed, and city and state are left unchanged.
                    hideDialog();
                    try {
                        JSONObject obj = new JSONObject(result);
                        // The "desc" object of the reply supplies City and StateAbb, which fill
                        // the city and state fields.
                        HashMap<String, Object> descMap = Helpers.breakJsonObject(new JSONObject(obj.getString("desc")));
                        if(descMap.size()>0){
                            editText_delivery_city.setText((String) descMap.get("City"));
                            editText_delivery_state.setText((String) descMap.get("StateAbb"));
                        }
                    }
                    catch (JSONException je) {
                        System.out.println(je);
                    }

                }
            });
        }else {
            hideDialog();
            AlertDialog.Builder builder = new AlertDialog.Builder(DeliveryInfoActivity.this);
            builder.setTitle("Uh oh");
            builder.setMessage("Please enter a valid  5 digit zip.");
            builder.setCancelable(true);
            builder.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int id) {
                    dialog.cancel();
                }
            });
            AlertDialog alertDialog = builder.create();
            alertDialog.show();
        }
    }

    /**
     * A single-button alert used for validation messages.
     */
    private void showAlert(String titleStr,String msgStr){
        AlertDialog alertDialog = new AlertDialog.Builder(DeliveryInfoActivity.this).create();
        alertDialog.setTitle(titleStr);
        alertDialog.setMessage(msgStr);
        alertDialog.setButton(AlertDialog.BUTTON_NEUTRAL, "OK",
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });
        alertDialog.show();
        // The button exists only after show, so its text colour is set afterwards.
        alertDialog.getButton(AlertDialog.BUTTON_NEUTRAL).setTextColor(Color.DKGRAY);
    }

    /**
     * Posted to the UI thread so it can be called from setDeliveryZone on a background thread.
     */
    private void showDialog() {
        runOnUiThread(new Runnable() {
            public void run()
            {
                //"loading..."
                mDialog.show();
            }
        });
    }

    /**
     * hide keeps the dialog for reuse. It is only dismissed in onDestroy.
     */
    private void hideDialog() {
        runOnUiThread(new Runnable() {
            public void run()
            {
                //Hide
                mDialog.hide();
            }
        });
    }

    /**
     * Draws rows for whichever order type is selected. Addresses and vehicles get a text row, and
     * custom types get one editable field per mapping.
     */
    class CustomAdapter extends BaseAdapter {
        @Override
        public int getCount() {
            if((OrderTypeActivity.selectedOrderType.getOrderType().equals("delivery"))||(OrderTypeActivity.selectedOrderType.getOrderType().equals("doordash"))) {
                if (streetAddressArray != null) {
                    return streetAddressArray.size();
                } else {
                    return 0;
                }
            }
            else if ((OrderTypeActivity.selectedOrderType.getOrderType().equals("curbside"))) {
                if (streetAddressArray != null) {
                    return vehicleArray.size();
                } else {
                    return 0;
                }
            }
            else if ((OrderTypeActivity.selectedOrderType.getOrderType().equals("custom"))){ //create correct size array for custom Order Type
                // A custom type with no mappings still reports one row. getView then takes its
                // no-mapping path for that row.
                if(OrderTypeActivity.selectedOrderType.getMappings().size()>0) {
                    return OrderTypeActivity.selectedOrderType.getMappings().size();
                }else{
                    return 1;
                }
            }
            else {
                // An unknown order type reports two rows and removes the dividers. getView falls
                // through to plain rows for it.
                System.out.println("What Now?!");
                listview.setDivider(null);
                listview.setDividerHeight(0);
                return 2;
            }
        }
        /**
         * No item objects are exposed. Click handling and getView work only from positions.
         */
        @Override
        public Object getItem(int position) {
            return null;
        }
        @Override
        public long getItemId(int position) {
            return 0;
        }
        /**
         * The highlighted row is decided in getView by comparing each entry with currAddress or
         * currVehicle. This method only asks the list to redraw.
         */
        public void setSelectedIndex(int ind)
        {
            notifyDataSetChanged();
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // A new row is inflated on every call, so convertView is never reused, and
            // tV_street_address ends up pointing at the last row drawn.
            if(((OrderTypeActivity.selectedOrderType.getOrderType().equals("delivery"))||(OrderTypeActivity.selectedOrderType.getOrderType().equals("doordash")))) {
                convertView = getLayoutInflater().inflate(R.layout.layout_listview_delivery_info, parent, false);
                tV_street_address = (TextView) convertView.findViewById(R.id.tV_street_address);
                if (streetAddressArray != null) {
                    // The row text is AddressStr plus a third line from dNote when the note is
                    // present and not "null".
                    if ((streetAddressArray.get(position).containsKey("AddressStr"))) {
                        String streetAddress = (String) streetAddressArray.get(position).get("AddressStr");
                        String note = (String) streetAddressArray.get(position).get("dNote");
                        if((note!=null)&&(!note.equals(""))&&(!note.equals("null"))){
                            streetAddress+=("\n"+note);
                        }
                        tV_street_address.setText(streetAddress);
                    }
                    if (!currAddress.isEmpty()) {
                        // This strips the contactless flag from the selection itself. List
                        // entries never carry that key, so without the removal the equals check
                        // below would never match a doordash selection. The flag is put back on
                        // submit.
                        currAddress.remove("contactless");
                        // For "delivery", every redraw of the highlighted row starts another
                        // background zone check. This includes the redraws that follow
                        // notifyDataSetChanged and setSelectedIndex.
                        if ((streetAddressArray.size() > 0) && (streetAddressArray.get(position).equals(currAddress))) {
                            convertView.setBackgroundColor(getResources().getColor(R.color.listSelector));
                            btn_address_submit.getBackground().setColorFilter(Helpers.localButtonBackgroundColor, PorterDuff.Mode.SRC_IN);
                            if ((OrderTypeActivity.selectedOrderType.getOrderType().equals("delivery"))) {
                                mDialog.setMessage("Checking address...");
                                final String addressStr = (String) currAddress.get("AddressStr");
                                AsyncTask.execute(new Runnable() {
                                    @Override
                                    public void run() {
                                        setDeliveryZone(addressStr);
                                    }
                                });
                            }
                        }
                    }
                }
                return convertView;
            }
            else if ((OrderTypeActivity.selectedOrderType.getOrderType().equals("curbside"))) {
                convertView = getLayoutInflater().inflate(R.layout.layout_listview_delivery_info, parent, false);
                tV_street_address = (TextView) convertView.findViewById(R.id.tV_street_address);
                // Vehicle rows show VehicleStr and are highlighted when equal to currVehicle.
                if ((vehicleArray != null)&&(vehicleArray.get(position).containsKey("VehicleStr"))) {
                    String streetAddress = (String) vehicleArray.get(position).get("VehicleStr");
                    tV_street_address.setText(streetAddress);
                }
                if ((!currVehicle.isEmpty())
                    &&(vehicleArray.size()>0)
                    &&(vehicleArray.get(position).equals(currVehicle))) {
                    convertView.setBackgroundColor(getResources().getColor(R.color.listSelector));
                    btn_address_submit.getBackground().setColorFilter(Helpers.localButtonBackgroundColor, PorterDuff.Mode.SRC_IN);

                }

                return convertView;
            }
            else if ((OrderTypeActivity.selectedOrderType.getOrderType().equals("custom"))) { //custom Order Type: one text field per mapping
                // Each custom row is a text field bound to the mapping at its position.
                convertView = getLayoutInflater().inflate(R.layout.layout_listview_cot_textfield, parent, false);
                eT_cot = (TextView) convertView.findViewById(R.id.eT_cot);


                if(OrderTypeActivity.selectedOrderType.getMappings().size() > position) {
                    String u_input = OrderTypeActivity.selectedOrderType.getMappings().get(position).getUserInput();
                    // Stored input is shown again unless it is null, empty or the literal "null".
                    if ((u_input != null) && !(u_input.equals("null")) && !(u_input.equals(""))) {
                        eT_cot.setText(u_input);
                    }
                    String hint = "";
                    String hint1 = "";
                    String hint2 = "";
                    // The hint is "label:userHint", or only the label when there is no user hint.
                    // For example, a label of "Table" and a hint of "e.g. 12" give "Table:e.g.
                    // 12", while an empty label with the hint "x" gives ":x".
                    if (!OrderTypeActivity.selectedOrderType.getMappings().get(position).getValue().equals("")) {
                        hint1 = OrderTypeActivity.selectedOrderType.getMappings().get(position).getValue();
                        hint = hint1;
                    }
                    if (!OrderTypeActivity.selectedOrderType.getMappings().get(position).getUserHint().equals("")) {
                        hint2 = OrderTypeActivity.selectedOrderType.getMappings().get(position).getUserHint();
                        hint = hint1 + ":" + hint2;
                    }
                    eT_cot.setHint(hint);
                    // The submit button stays grey until every mapping has non-empty input. The
                    // submit click repeats the same check and names the first empty field.
                    Boolean btnFlag = true;
                    for (CustomObjects.CotMapping aMap : OrderTypeActivity.selectedOrderType.getMappings()) {
                        String u_input2 = aMap.getUserInput();
                        if (u_input2.equals("")) {
                            btnFlag = false;
                            break;
                        }
                    }
                    if (btnFlag) {
                        btn_address_submit.getBackground().setColorFilter(Helpers.localButtonBackgroundColor, PorterDuff.Mode.SRC_IN);
                    } else {
                        btn_address_submit.getBackground().setColorFilter(Color.GRAY, PorterDuff.Mode.SRC_IN);
                    }
                }else{
                    System.out.print("What Now?!");
                }

                // Each keystroke writes the text back to the mapping at this row's position and
                // re-tints the submit button. The watcher is added to a freshly inflated field, so
                // each field has a single watcher.
                eT_cot.addTextChangedListener(new TextWatcher() {
                    @Override
                    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                    }
                    @Override
                    public void onTextChanged(CharSequence s, int start, int before, int count) {
                    }
                    @Override
                    public void afterTextChanged(Editable s) {
                        String u_input = s.toString();
                        OrderTypeActivity.selectedOrderType.getMappings().get(position).setUserInput(u_input);
                        Boolean btnFlag = true;
                        for (int i = 0; i < OrderTypeActivity.selectedOrderType.getMappings().size(); i++) {
                            CustomObjects.CotMapping aMap = OrderTypeActivity.selectedOrderType.getMappings().get(i);
                            u_input = aMap.getUserInput();
                            if (u_input.equals("")) {
                                btnFlag = false;
                                break;
                            }
                        }
                        if (btnFlag) {
                            btn_address_submit.getBackground().setColorFilter(Helpers.localButtonBackgroundColor, PorterDuff.Mode.SRC_IN);
                        } else {
                            btn_address_submit.getBackground().setColorFilter(Color.GRAY, PorterDuff.Mode.SRC_IN);
                        }
                    }
                });

                return convertView;
            }
        // Rows for an unknown order type use the address layout with no text.
        return getLayoutInflater().inflate(R.layout.layout_listview_delivery_info, parent, false);
        }
    }

    private void  showContactlessSwitch(){
        // The switch only ever becomes visible here, for doordash when unattended delivery is
        // allowed. Hiding is left to hideContactlessSwitch.
        if(allowsUnattended) {
            if (OrderTypeActivity.selectedOrderType.getOrderType().equals("doordash")) {
                contactless_switch.setVisibility(View.VISIBLE);
            }
        }
    }

    private void  hideContactlessSwitch(){
        // The switch is unchecked and a stored contactless flag is forced to false. An absent flag
        // is not added.
        contactless_switch.setChecked(false);
        contactless_switch.setVisibility(View.GONE);
        if ((currAddress.containsKey("contactless"))&&(currAddress.get("contactless")!=null)) {
            currAddress.put("contactless",false);
        }
    }

    private void showListView(){
        mTvnoData.setVisibility(View.GONE);
        mIvnoData.setVisibility(View.GONE);
        listview.setVisibility(View.VISIBLE);
        // Showing the list may also show the contactless switch, subject to the checks in
        // showContactlessSwitch.
        showContactlessSwitch();
    }
    private void hideListView(){
        mTvnoData.setVisibility(View.VISIBLE);
        mIvnoData.setVisibility(View.VISIBLE);
        listview.setVisibility(View.GONE);
        hideContactlessSwitch();
        // An order type whose getDelivery is true also gets the address wording, even when its
        // type string is neither delivery nor doordash.
        if ((OrderTypeActivity.selectedOrderType.getOrderType().equals("delivery"))||(OrderTypeActivity.selectedOrderType.getOrderType().equals("doordash"))||(OrderTypeActivity.selectedOrderType.getDelivery())) {
            mTvnoData.setText("Add An Address");
        }
        else if ((OrderTypeActivity.selectedOrderType.getOrderType().equals("curbside"))) {
            mTvnoData.setText("Add A Vehicle");
        }
        else {
            mTvnoData.setText("Add Information");
        }
    }
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event)  {
        // The SDK level is parsed from the Build.VERSION.SDK string. Only the first press of the
        // back key is routed to onBackPressed; key repeats fall through to the default handling.
        if ((Integer.parseInt(Build.VERSION.SDK) > Build.VERSION_CODES.ECLAIR) && (keyCode == KeyEvent.KEYCODE_BACK) && (event.getRepeatCount() == 0)) {
            onBackPressed();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }
    @Override
    public void onBackPressed() {
    backButtonTapped();
    }

    /**
     * When the screen was not opened from the pay screen, back starts OrderTypeActivity without
     * finishing this activity. When it was, the fee and time are reset for non-delivery types and
     * the activity finishes, returning to the screen below it.
     */
    private void backButtonTapped(){
        if(OrderTypeActivity.fromPayScreen == false) {
            Intent intent = new Intent(this, OrderTypeActivity.class);
            startActivity(intent);
        }
        else{
            if (!(OrderTypeActivity.selectedOrderType.getOrderType().equals("delivery"))) { //reset delivery fee and time for non-delivery order types
                deliveryFee = 0.0;
                deliveryTime = 0;
            }
            finish();
        }
    }
}
