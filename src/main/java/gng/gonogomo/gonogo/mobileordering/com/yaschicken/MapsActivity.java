/*
 * Launch screen that shows the partner's locations on a Google map and in a list, and links to
 * ordering, loyalty, history, notifications and login. onCreate wires the buttons, asks for
 * location permission, logs in again from saved settings when needed, and calls pullLocations.
 * pullLocations fills LoyaltyActivity.locationsArray, the parallel rowBusinesses list and the
 * constants, then refreshes the list, the markers and the buttons. Tapping a row makes that
 * location's business the order, loads its hours and order types through pullLocationDetails, and
 * opens OrderTypeActivity. The public statics hold the order in progress that other screens read
 * and write, and the static helpers build hour periods and filter order types.
 */
package gng.gonogomo.gonogo.mobileordering.com.yaschicken;

import android.Manifest;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.location.Location;
import android.location.LocationManager;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MarkerOptions;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TimeZone;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Home screen and launcher: the locations from the server on a map and in a list, and the entries
 * to the other screens. Its statics hold the order in progress that every screen shares.
 */
public class MapsActivity extends AppCompatActivity implements OnMapReadyCallback {

    /**
     * The cart: one inner list per line. The reference is final, so every screen works on the same
     * list, which selectLocation empties.
     */
    public static final ArrayList<ArrayList<CustomObjects.MenuItem>> finalOrderArray = new ArrayList<>();
    /**
     * Set to the business map of the tapped row, whose "locations" list holds that business's
     * locations.
     */
    public static HashMap<String, Object> orderDetailDict = new HashMap<>();
    /**
     * The constants row of the selected location's network, with every value turned into a String.
     * It is empty when no row matches.
     */
    public static HashMap<String, String> ntwkConstants = new HashMap<>();
    /**
     * The constants row whose ntwkid is "global", as Strings. It is set before
     * Helpers.setGlobalConstants runs.
     */
    public static HashMap<String, String> glblConstants = new HashMap<>();
    public static ArrayList<CustomObjects.CustomTender> tenders = new ArrayList<>();
    public static ArrayList<CustomObjects.Upsell> upsellArray = new ArrayList<>();
    public static ArrayList<Object> discountArray = new ArrayList<>();
    public static ArrayList<Object> passCodeArray = new ArrayList<>();
    public static HashMap<String, Object> deliveryZone = new HashMap<>();
    public static HashMap<String, Object> deliveryZones = new HashMap<>();
    public static ArrayList<CustomObjects.BusinessHours> locationHours = new ArrayList<>();
    public static ArrayList<CustomObjects.HoursSet> locationHoursSets = new ArrayList<>();
    public static ArrayList<CustomObjects.CustomOrderType> customOrderTypes = new ArrayList<>();
    public static ArrayList<Object> glblAvoidTimes = new ArrayList<>();
    public static ArrayList<Object> glblDeliveryAvoidTimes = new ArrayList<>();
    public static CustomObjects.CloverTicket cloverTicket = new CustomObjects.CloverTicket();
    public static CustomObjects.Ticket currentTicket = new CustomObjects.Ticket();
    /**
     * OrderTimeActivity adds its total minutes to the prep time and keeps only slots on its
     * lockout days.
     */
    public static CustomObjects.LockOutPeriod maxLockoutPeriod = new CustomObjects.LockOutPeriod();
    /**
     * The last GPS fix, read in onResume while permission is held. It stays null otherwise, and
     * addMarkers then centres on the locations.
     */
    public static Location globalLocation;
    public static boolean isCatering = false;
    public static boolean refreshLoyalty = false;
    public static boolean dismissedTrackingBanner = false;

    /**
     * Each constants row under its ntwkid as a String, built by createConstantsDict.
     */
    private static HashMap<String, Object> constantsDict = new HashMap<>();
    // The business of each row of the list; the rows are LoyaltyActivity.locationsArray.
    private static ArrayList<HashMap<String, Object>> rowBusinesses = new ArrayList<>();
    private ListView listview;
    private Button loyaltyBtn, loginBtn;
    private ProgressDialog mDialog;
    private GoogleMap mMap;
    /**
     * The adapter reads the static lists directly, so notifyDataSetChanged must follow any change
     * to them.
     */
    private CustomAdapter customAdapter = new CustomAdapter();

    @Override
    protected void onDestroy() {
        super.onDestroy();
        mDialog.dismiss();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_maps);

        mDialog = new ProgressDialog(this);
        mDialog.setMessage("Loading Locations...");
        mDialog.setCancelable(false);
        mDialog.setIndeterminate(true);
        // The dialog stays up until the pullLocations answer hides it.
        mDialog.show();

        listview = (ListView) findViewById(R.id.lV_locations);
        listview.setAdapter(customAdapter);
        listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The same position indexes both LoyaltyActivity.locationsArray and rowBusinesses.
                selectLocation(position);
            }
        });

        loyaltyBtn = (Button) findViewById(R.id.button_loyalty);
        loginBtn = (Button) findViewById(R.id.button_login);
        // Order Now is open to guests. The other three send a guest to LoginActivity first,
        // because of the userOnly check in setEntry.
        setEntry(R.id.button_order_now, OrderNowActivity.class);
        setEntry(R.id.button_loyalty, LoyaltyActivity.class);
        setEntry(R.id.button_order_history, OrderHistoryActivity.class);
        setEntry(R.id.button_notifications, NotificationsActivity.class);
        loginBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (LoginActivity.globalLoggedIn) {
                    // Signing out clears the saved login and the shared order state and replaces
                    // the JWT with a new one, dropping the old tokens before the buttons are
                    // relabelled.
                    Helpers.setLoggedOut();
                    Helpers.resetGlobalVariables();
                    Helpers.jwt = new CustomObjects.JWT();
                    updateEntries();
                } else {
                    startActivity(new Intent(MapsActivity.this, LoginActivity.class));
                }
            }
        });

        ((SupportMapFragment) getSupportFragmentManager().findFragmentById(R.id.map)).getMapAsync(this);
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            // The request reuses OrderNowActivity's request code. onResume reads the location
            // whenever the permission is held.
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.ACCESS_FINE_LOCATION}, OrderNowActivity.MY_PERMISSIONS_REQUEST_LOCATION);
        }

        // A login saved by Helpers.setLoggedIn is logged in again, also when
        // Helpers.resetGlobalVariables emptied the user's details after an order.
        if ((!LoginActivity.globalLoggedIn || LoginActivity.userDetailDict.isEmpty()) && Helpers.settings.getBoolean("logged_in", false)) {
            // The saved e-mail and password are sent again. The callback relabels the buttons
            // whether or not the login succeeds.
            LoginActivity.login(Helpers.settings.getString("Username", ""), Helpers.settings.getString("Password", ""), new Helpers.BoolCallback() {
                @Override
                public void onReturn(Boolean success) {
                    updateEntries();
                }
            });
        }

        // The locations load runs alongside the automatic login. Both answers end in
        // updateEntries, so the title and buttons reflect whichever finishes last.
        pullLocations();
    }

    @Override
    public void onResume() {
        super.onResume();
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
            // getLastKnownLocation can return null when the GPS provider has no fix yet.
            globalLocation = ((LocationManager) getSystemService(LOCATION_SERVICE)).getLastKnownLocation(LocationManager.GPS_PROVIDER);
        }
        // Runs on each resume, so returning from LoginActivity already shows Sign Out and the
        // welcome title.
        updateEntries();
    }

    @Override
    public void onMapReady(GoogleMap googleMap) {
        mMap = googleMap;
        // The map can become ready before or after the locations arrive. Both paths call
        // addMarkers, and pullLocations skips it while mMap is still null.
        addMarkers();
    }

    // Loyalty, history and notifications are a user's; a guest logs in first.
    private void setEntry(int buttonId, final Class<?> screen) {
        Button button = (Button) findViewById(buttonId);
        button.setBackgroundColor(Helpers.localButtonBackgroundColor);
        button.setTextColor(Helpers.localButtonTextColor);
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only OrderNowActivity is open to guests; any other screen goes through login
                // when globalLoggedIn is false.
                boolean userOnly = screen != OrderNowActivity.class;
                startActivity(new Intent(MapsActivity.this, userOnly && !LoginActivity.globalLoggedIn ? LoginActivity.class : screen));
            }
        });
    }

    private void updateEntries() {
        // The loyalty entry is hidden entirely, not just disabled, when Constants.hasLoyalty is
        // false.
        loyaltyBtn.setVisibility(Constants.hasLoyalty ? View.VISIBLE : View.GONE);
        loginBtn.setText(LoginActivity.globalLoggedIn ? R.string.sign_out : R.string.log_in);
        loginBtn.setBackgroundColor(Helpers.localButtonBackgroundColor);
        loginBtn.setTextColor(Helpers.localButtonTextColor);
        // A logged-in user with a firstName sees "Welcome, " plus that name. Everyone else sees
        // the business name.
        setTitle(LoginActivity.globalLoggedIn && LoginActivity.userDetailDict.get("firstName") != null ? "Welcome, " + LoginActivity.userDetailDict.get("firstName") : Constants.BusinessName);
    }

    private void addMarkers() {
        // The camera centres on the user's location when it is known. Otherwise each marker
        // overwrites the centre, so the last location in the list wins, and with no locations
        // Constants.defaultLocation is kept.
        LatLng center = globalLocation != null ? new LatLng(globalLocation.getLatitude(), globalLocation.getLongitude()) : Constants.defaultLocation;
        mMap.clear();
        for (HashMap<String, Object> location : LoyaltyActivity.locationsArray) {
            // Coordinates are Strings because pullLocations converts numbers to text. A
            // non-numeric value makes parseDouble throw NumberFormatException.
            LatLng position = new LatLng(Double.parseDouble((String) location.get("Latitude")), Double.parseDouble((String) location.get("Longitude")));
            mMap.addMarker(new MarkerOptions().position(position).title((String) location.get("loc_shortName")).snippet((String) location.get("businesslocation")));
            if (globalLocation == null) {
                center = position;
            }
        }
        // Zoom 10 is a fixed city-level view around the chosen centre.
        mMap.moveCamera(CameraUpdateFactory.newLatLngZoom(center, 10));
    }

    /**
     * Loads businesses, locations and constants in the form OrderHistoryActivity builds them:
     * a business {businessname, businessCategory, logourl, mo_img, businessid, locations} with
     * String-valued location dicts.
     */
    private void pullLocations() {
        Map<String, String> params = new HashMap<>();
        params.put("businessName", Constants.BusinessName);
        params.put("getOTs", "true");
        params.put("getHours", "true");
        params.put("orderSource", "Android");

        WebServiceCalls.callToAPI("https://www.ordering-service.example/orderApi1909Secure/index.php/api/pullOrderNowOptions", params, new WebServiceCalls.VolleyCallback() {
            @Override
            public void onReturn(String result) {
                // Both lists are emptied only when the answer arrives, so the old rows stay on
                // screen while the request is pending.
                rowBusinesses.clear();
                LoyaltyActivity.locationsArray.clear();
                try {
                    JSONObject jObject = new JSONObject(result);
                    // Constants are parsed before msg is checked, so the global constants update
                    // even when the answer is not a success. A missing constants array throws, and
                    // no rows are built.
                    constantsDict = createConstantsDict(Helpers.breakJsonArray(jObject.getJSONArray("constants")));
                    glblConstants = toStrings(constantsDict.get("global"));
                    Helpers.setGlobalConstants();

                    if (jObject.getString("msg").equals("success")) {
                        HashMap<String, HashMap<String, Object>> businesses = new HashMap<>();
                        for (HashMap<String, Object> row : Helpers.breakJsonArray(jObject.getJSONArray("desc"))) {
                            String businessName = (String) row.get("businessname");
                            // Rows are grouped by business name. The first row of a name supplies
                            // that business's category, logo, image and id, and later rows only
                            // add locations.
                            HashMap<String, Object> business = businesses.get(businessName);
                            if (business == null) {
                                business = new HashMap<>();
                                business.put("businessname", businessName);
                                // For example, category "Food" with subcategory "Chicken" gives
                                // "Food, Chicken"; an empty subcategory gives just "Food".
                                business.put("businessCategory", row.get("subcategory").equals("") ? row.get("category") : row.get("category") + ", " + row.get("subcategory"));
                                business.put("logourl", row.get("logourl"));
                                business.put("mo_img", row.get("mo_img"));
                                business.put("businessid", row.get("businessid"));
                                business.put("locations", new ArrayList<HashMap<String, Object>>());
                                businesses.put(businessName, business);
                            }

                            HashMap<String, Object> location = new HashMap<>();
                            for (String key : row.keySet()) {
                                // The business-level keys stay on the business map. Every other
                                // key of the row is copied into the location.
                                if (!Arrays.asList("businessname", "category", "subcategory", "logourl", "mo_img", "businessid").contains(key)) {
                                    Object value = row.get(key);
                                    // Numbers and booleans become Strings, so later code can cast
                                    // location values to String and ntwkid lookups match the
                                    // String keys of constantsDict.
                                    location.put(key, value instanceof Number || value instanceof Boolean ? value.toString() : value);
                                }
                            }
                            // storeStatus and cityStateZip are added before the location is
                            // listed, because the adapter reads both.
                            updateLocationData(location);

                            ((ArrayList<HashMap<String, Object>>) business.get("locations")).add(location);
                            // These two adds keep locationsArray and rowBusinesses the same
                            // length, with matching indexes.
                            LoyaltyActivity.locationsArray.add(location);
                            rowBusinesses.add(business);
                        }
                    }
                } catch (JSONException e) {}

                mDialog.hide();
                customAdapter.notifyDataSetChanged();
                updateEntries();
                if (mMap != null) {
                    addMarkers();
                }
                // The error alert also appears when the answer failed or could not be parsed,
                // since both leave the list empty.
                if (LoyaltyActivity.locationsArray.size() == 0) {
                    AlertDialog.Builder builder = new AlertDialog.Builder(MapsActivity.this);
                    builder.setTitle("Error");
                    builder.setMessage("Unable to load locations. " + Constants.CONTACT_SUPPORT_PHRASE).setPositiveButton("OK", null);
                    AlertDialog alert = builder.create();
                    alert.show();
                    alert.getButton(AlertDialog.BUTTON_POSITIVE).setTextColor(Color.BLACK);
                }
            }
        });
    }

    /**
     * The picked location becomes the order's location; its hours and order types are loaded
     * before the order type screen opens.
     */
    private void selectLocation(int position) {
        HashMap<String, Object> location = LoyaltyActivity.locationsArray.get(position);
        // The shared business map itself becomes the order's detail dict; it is not copied.
        orderDetailDict = rowBusinesses.get(position);
        // The index of the tapped location within its business. For example, the second location
        // of a business gives 1.
        SelectFoodActivity.locationIdx = ((ArrayList<HashMap<String, Object>>) orderDetailDict.get("locations")).indexOf(location);
        // ntwkid was turned into a String in pullLocations, so a numeric id of 7 looks up the key
        // "7" that createConstantsDict made.
        ntwkConstants = toStrings(constantsDict.get(location.get("ntwkid")));
        // Picking a location starts a new cart.
        finalOrderArray.clear();

        mDialog.show();
        pullLocationDetails(new Helpers.BoolCallback() {
            @Override
            public void onReturn(Boolean typesFound) {
                mDialog.hide();
                // The order type screen opens whether or not order types were found.
                startActivity(new Intent(MapsActivity.this, OrderTypeActivity.class));
            }
        });
    }

    /**
     * Loads the hours and order types of the order's location (SelectFoodActivity.locationIdx of
     * orderDetailDict), then calls back with whether the order types came back.
     */
    public static void pullLocationDetails(final Helpers.BoolCallback callback) {
        // Hours load first. The hour sets are then rebuilt from locationHours as it stands, even
        // when hoursFound is false, and only after that are the order types requested.
        OrderHistoryActivity.pullLocationHours(new Helpers.BoolCallback() {
            @Override
            public void onReturn(Boolean hoursFound) {
                locationHoursSets = createHoursSets(locationHours);
                OrderHistoryActivity.pullCustomOrderTypes(callback);
            }
        });
    }

    /**
     * The constants rows keyed by their ntwkid; the row with ntwkid "global" holds the global
     * constants.
     */
    public static HashMap<String, Object> createConstantsDict(ArrayList<HashMap<String, Object>> constArr) {
        HashMap<String, Object> dict = new HashMap<>();
        for (HashMap<String, Object> row : constArr) {
            // A later row with the same ntwkid replaces an earlier one. A row without ntwkid
            // throws NullPointerException.
            dict.put(row.get("ntwkid").toString(), row);
        }
        return dict;
    }

    /**
     * Adds the keys that later screens read and the server row lacks: the status from the
     * location's hours now, and the "City, ST zip" line.
     */
    public static void updateLocationData(HashMap<String, Object> location) {
        // The status is taken once, at load time, from the isClosed Boolean that the hours check
        // returns. It is not rechecked when the list is redrawn.
        boolean pickupClosed = (Boolean) AdapterSectionRecycler.checkHours(location, true).get("isClosed");
        location.put("storeStatus", pickupClosed ? "closed" : "open");
        // Yields text such as "City, ST 12345". A missing key prints as "null".
        location.put("cityStateZip", location.get("City") + ", " + location.get("StateAbb") + " " + location.get("businessZip"));
    }

    /**
     * The order types whose hour set has a period that holds the present time.
     */
    public static ArrayList<CustomObjects.CustomOrderType> checkOtHoursForClosed(ArrayList<CustomObjects.CustomOrderType> orderTypes) {
        ArrayList<CustomObjects.CustomOrderType> openTypes = new ArrayList<>();
        Date now = new Date();
        for (CustomObjects.CustomOrderType orderType : orderTypes) {
            for (List<Date> period : orderType.getHourSet().getTimePeriods()) {
                // A period holds the present from its start, inclusive, up to its end, exclusive.
                // With 11:00–21:00, 11:00 counts as open and 21:00 does not.
                if (!now.before(period.get(0)) && now.before(period.get(1))) {
                    openTypes.add(orderType);
                    // break adds each type at most once, even when several of its periods match.
                    break;
                }
            }
        }
        return openTypes;
    }

    /**
     * Reloads LoginActivity.userDetailDict from the server; calls back on the main thread, also on
     * failure.
     */
    public static void refreshUserDetailDict(final Helpers.BoolCallback callback) {
        Map<String, String> params = new HashMap<>();
        // userid and token come from the current user dict, so a user must already be loaded.
        params.put("userid", (String) LoginActivity.userDetailDict.get("userid"));
        params.put("token", (String) LoginActivity.userDetailDict.get("token"));
        WebServiceCalls.callToAPI("https://www.ordering-api.example/mobileApiSecure/index.php/api/pullUserDetails", params, new WebServiceCalls.VolleyCallback() {
            @Override
            public void onReturn(String result) {
                // setUserDetails merges without clearing, so keys missing from the new answer keep
                // their old values.
                callback.onReturn(LoginActivity.setUserDetails(result));
            }
        });
    }

    /**
     * Each hour set as its open periods [open, close] from today through the next six days, in the
     * store's time zone, in time order.
     */
    private static ArrayList<CustomObjects.HoursSet> createHoursSets(ArrayList<CustomObjects.BusinessHours> hoursList) {
        ArrayList<CustomObjects.HoursSet> sets = new ArrayList<>();
        for (CustomObjects.BusinessHours hours : hoursList) {
            CustomObjects.HoursSet set = new CustomObjects.HoursSet();
            set.setHourSetID(hours.getHourSetID());
            set.setTimeZoneAbb(hours.getTimeZoneAbb());
            set.setDefault(hours.getDefault());
            // An empty abbreviation uses the device's zone; any other goes through
            // Helpers.getStoreTimeZone.
            Calendar day = Calendar.getInstance(hours.getTimeZoneAbb().equals("") ? TimeZone.getDefault() : TimeZone.getTimeZone(Helpers.getStoreTimeZone(hours.getTimeZoneAbb())));
            // Seven days, starting with today in the store's zone.
            for (int i = 0; i < 7; i++) {
                for (HashMap<String, Object> dayHours : hours.getHours()) {
                    // Matches only when the "day" values use Calendar's numbering, 1 for Sunday
                    // through 7 for Saturday.
                    if (dayHours.get("day").toString().equals(String.valueOf(day.get(Calendar.DAY_OF_WEEK)))) {
                        Date open = timeOnDay(day, dayHours.get("open").toString());
                        Date close = timeOnDay(day, dayHours.get("close").toString());
                        // A close at or before the open runs into the next day. For example, open
                        // 18:00 and close 02:00 closes at 02:00 the day after, and equal times
                        // give a 24-hour period.
                        if (!close.after(open)) {
                            close = new Date(close.getTime() + 24 * 60 * 60 * 1000);
                        }
                        set.getTimePeriods().add(Arrays.asList(open, close));
                    }
                }
                // Each pass moves the whole day forward, so every pass checks the hours of the
                // next weekday.
                day.add(Calendar.DAY_OF_MONTH, 1);
            }
            sets.add(set);
        }
        return sets;
    }

    private static Date timeOnDay(Calendar day, String time) {
        Calendar cal = (Calendar) day.clone();
        // The first two colon-separated parts are used, so "17:30" and "17:30:00" both give
        // 17:30:00.000 on that day in the calendar's zone.
        String[] parts = time.split(":");
        cal.set(Calendar.HOUR_OF_DAY, Integer.parseInt(parts[0]));
        cal.set(Calendar.MINUTE, Integer.parseInt(parts[1]));
        cal.set(Calendar.SECOND, 0);
        cal.set(Calendar.MILLISECOND, 0);
        return cal.getTime();
    }

    private static HashMap<String, String> toStrings(Object map) {
        HashMap<String, String> strings = new HashMap<>();
        // A null map yields an empty result. A null value inside a map throws
        // NullPointerException.
        if (map != null) {
            for (Map.Entry<String, Object> entry : ((HashMap<String, Object>) map).entrySet()) {
                strings.put(entry.getKey(), entry.getValue().toString());
            }
        }
        return strings;
    }

    /**
     * Rows are read straight from the static lists by position. getItem and getItemId carry
     * nothing, and clicks use the position alone.
     */
    class CustomAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return LoyaltyActivity.locationsArray.size();
        }

        @Override
        public Object getItem(int position) {
            return null;
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public View getView(int position, View view, ViewGroup parent) {
            // A new row view is inflated on every call; the passed view is not reused.
            view = getLayoutInflater().inflate(android.R.layout.simple_list_item_2, parent, false);
            HashMap<String, Object> location = LoyaltyActivity.locationsArray.get(position);
            // Only a "closed" status adds the " (Closed)" suffix; any other status shows the plain
            // name.
            String status = location.get("storeStatus").equals("closed") ? " (Closed)" : "";
            ((TextView) view.findViewById(android.R.id.text1)).setText(rowBusinesses.get(position).get("businessname") + " - " + location.get("loc_shortName") + status);
            ((TextView) view.findViewById(android.R.id.text2)).setText(location.get("businesslocation") + ", " + location.get("cityStateZip"));
            return view;
        }
    }
}
