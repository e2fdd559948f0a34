/*
 * Shows a location's menu as a horizontal bar of category buttons over a list of that category's
 * items, and sends each pick, with its price level, either to the options screen or from the
 * basket on to checkout. onCreate themes the window from server color strings, wires the upsell
 * and map-confirmation overlays, and starts background fetches of upsells, a payment key and
 * tenders. onStart then requests the menu; queryResponseHandler parses the reply, and
 * splitMenuData, setupMenuCatList and setupList build the category lists, the button bar and the
 * list adapter, in that order. The chosen category index and chosen item live in static fields,
 * and cart, ticket and location data are read from and reset in static fields of other classes.
 * Before the first item reaches the options screen, a map overlay can ask the user to confirm the
 * store location, and the basket button may offer one eligible upsell before moving on to order
 * time or checkout.
 */
package gng.gonogomo.gonogo.mobileordering.com.yaschicken;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.text.SpannableString;
import android.text.style.RelativeSizeSpan;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.TranslateAnimation;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.HorizontalScrollView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.drawable.GlideDrawable;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapView;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.shasin.notificationbanner.Banner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Keeps the parsed menu in instance lists, and keeps the chosen category, chosen item, location
 * index and flow flags in public static fields, so those values outlive this instance and other
 * classes can reach them without intent extras. It implements OnMapReadyCallback because the
 * location-confirmation overlay calls getMapAsync with this activity, and onMapReady then fills
 * that overlay's map.
 */
public class SelectFoodActivity extends AppCompatActivity implements OnMapReadyCallback {

    //TAG used for logging
    private static final String TAG = "SelectFoodActivity";

    // the amount of data to load each "page"
    private static final int PAGE_SIZE = 20;
    private LinearLayoutManager layoutManager;
    private LinearLayout linearLayout;
    private ListView listview;
    private ImageView mIvnoData;
    private TextView mTvnoData;
    private Toolbar mToolBar;
    private Button mBtnCancel;
    private EditText mEtSearch;
    private ImageButton mIbfoodBasket;
    private RecyclerView mRvMyBusinesses;
    /**
     * One map per element of the menu reply's "desc" array, in reply order. Apart from being
     * cleared and filled, only its size is read, to choose between the list and the no-data views.
     */
    private ArrayList<HashMap<String, Object>> dbMenuArray = new ArrayList<>();
    /**
     * MenuItem objects built from the same reply elements in the same order; splitMenuData reads
     * this list to find the categories and group items under them.
     */
    private ArrayList<CustomObjects.MenuItem> rawMenuItemArray = new ArrayList<>();
    private ArrayList<String> dbRawMenuCats = new ArrayList<>();
    /**
     * Index of the shown category into menuItemArray and menuCats. Category buttons carry their
     * index as view id, so a tap on one copies that id here. Because the field is static, the
     * value survives a rebuild of this screen; clearDataGoBack resets it to 0.
     */
    public static Integer catIdx = 0;
    /**
     * Item handed to the options screen. Each tap path stores an item here before starting
     * SelectOptionsActivity, which receives only the category index as an extra.
     */
    public static CustomObjects.MenuItem selectedItem = new CustomObjects.MenuItem();
    /**
     * Filled from the "desc" object of the getPakpKey reply. It keeps its earlier contents when
     * that reply fails to parse.
     */
    public static HashMap<String, Object> eCommerceObj = new HashMap<>();
    /**
     * Shared by the menu, upsell, tender and key reply handlers. Each handler overwrites it with
     * its own parsed reply, and none reads a value left by another.
     */
    private static JSONObject jObject = new JSONObject();
    private static JSONArray jArray = new JSONArray();
    /**
     * One inner list per category, in the same order as menuCatArray and menuCats, so the outer
     * index is the category index. The adapter and every click handler read
     * menuItemArray.get(catIdx).get(position).
     */
    private ArrayList<ArrayList<CustomObjects.MenuItem>> menuItemArray = new ArrayList<>();
    private ArrayList<String> menuCatDescs = new ArrayList<>();
    /**
     * One map per distinct category name, with keys "cleanCat" and "catDesc", in the order the
     * names first appear in the reply.
     */
    private ArrayList<HashMap<String, Object>> menuCatArray = new ArrayList<>();
    /**
     * Source for the category button bar. After splitMenuData it is the same list object as
     * menuItemCats, so clearing either one clears both.
     */
    private ArrayList<HashMap<String, Object>> menuCats = new ArrayList<>();
    /**
     * Filled by splitMenuData with the same maps as menuCatArray and then aliased by menuCats.
     * Because of that alias, the clear of menuCats in queryResponseHandler empties it before the
     * next split.
     */
    private ArrayList<HashMap<String, Object>> menuItemCats = new ArrayList<>();
    /**
     * Created with the activity and attached by setupList; every rebuild of the menu reuses this
     * one adapter instance.
     */
    private CustomAdapter customAdapter = new CustomAdapter();
    private Boolean isLoaded = false;
    /**
     * Index into the "locations" list, used for the network id, the payment location id and the
     * map pin. onCreate forces it to 0 when only one location exists; otherwise it keeps whatever
     * static value it already holds.
     */
    public static Integer locationIdx = 0;
    private HorizontalScrollView scrollView;
    /**
     * Created in onCreate. showDialog and hideDialog post to the UI thread before they touch it.
     */
    private ProgressDialog mDialog;
    public static View rootview;

    // identifies which query the response handler is processing
    private Integer queryNum;
    /**
     * Preferences file "UserInfo", used here only for the swipe tutorial flag.
     */
    private SharedPreferences settings;
    /**
     * Swipe tutorial views. They are shown only on the first visit and hidden again after 5 s or
     * on a category tap.
     */
    private RelativeLayout tutorial_swipe_animation_view, tutorial_prompt_view;

    private boolean mIsLoading = false;
    private boolean mIsLastPage = false;
    private int offset = 0;
    private String url = "";
    /**
     * Display density captured in onCreate. setupMenuCatList multiplies dp sizes by it to size the
     * category buttons in pixels.
     */
    private float scale;

    /**
     * Locations from the order details, read in onCreate. onMapReady indexes it with locationIdx
     * for the pin, the labels and the coordinates.
     */
    private ArrayList<HashMap<String, Object>> locationArray = new ArrayList<>();
    /**
     * Set from MapsActivity in onStart, which runs before onResume, so the emptiness check in
     * onResume sees the current copy rather than the empty initial map.
     */
    private HashMap<String, Object> orderDetailDict = new HashMap<>();
    private LinearLayout map_view;
    private TextView map_short_name_lbl, map_address_lbl;
    private Button map_cancel_btn, map_confirm_btn;
    /**
     * Static gate for the location-confirmation overlay. The first qualifying tap shows the map
     * and sets this to true, and later taps go straight to the options screen. clearDataGoBack
     * resets it to false.
     */
    public static Boolean confirmLocationShown = false;
    private GoogleMap googleMap;
    MapView mMapView;

    //location variables
    LocationRequest mLocationRequest;
    GoogleApiClient mGoogleApiClient;
    Location mLastLocation;
    Marker mCurrLocationMarker;
    LocationManager mLocationManager;
    LocationListener mLocationListener;
    /**
     * Markers added by onMapReady. The map-loaded callbacks fit the camera to the bounds of every
     * marker in this list.
     */
    private ArrayList<Marker> mMarkerArray = new ArrayList<>();

    //upsell
    Integer itemCt = 0;
    private Integer locationCheckCt = 0;
    private RelativeLayout dark_screen_view;
    private LinearLayout upsell_view;
    private ImageView upsell_imageView;
    private TextView upsell_label;
    private Button upsell_neg_button, upsell_pos_button;
    /**
     * Rebuilt by checkUpsells on every call; only its first entry is ever shown or accepted.
     */
    private ArrayList<CustomObjects.Upsell> eligibleUpsells = new ArrayList<>();

    private Typeface menuCatFont, menuCatDescFont, menuItemFont, menuItemDescFont, menuItemPriceFont;
    /**
     * Theme colors start from app resources in onCreate and are then replaced by any usable server
     * values in ntwkConstants. localNavigationBackgroundColor paints both the status bar and the
     * action bar.
     */
    private Integer localBaseColor = 0, localAccentColor = 0, localAccentColorSecondary = 0, localNavigationBackgroundColor = 0, localButtonBackgroundColor = 0, localNavigationTitleColor = 0, localButtonTextColor = 0, localTextFieldColor = 0, localTextFieldActive = 0, localToolbarTintColor = 0, localActivityIndicatorColor = 0;
    private String localNavBarImage = "";
    private TextView tv_warning_title;
    private TextView tv_warning_message;
    private RelativeLayout relativeLayout_banner_cancel;
    /**
     * Whether picking an item first shows the location map. It starts from the app constant and is
     * replaced by the server "confirmLocation" value when one is present.
     */
    private Boolean localConfirmLocationPrompt = Constants.showConfirmLocationPrompt;
    private Boolean useEcommercePay = true;
    /**
     * Static flag set by checkDollarLockout when the cart's value changes the time buffer. While
     * it is true, the basket and upsell-decline routes go to OrderTimeActivity instead of
     * checkout; clearDataGoBack resets it.
     */
    public static Boolean sendBackToTime = false;
    private Menu menu;

    /**
     * Runs each time the screen comes back to the front. It refreshes the basket icon, sends the
     * user back when order details are missing, rechecks the dollar-based time lockout, and shows
     * the urgent-message banner for as long as the user has not dismissed it.
     */
    @Override
    public void onResume() {
        super.onResume();
        // Invalidating the options menu makes the framework call onPrepareOptionsMenu again, which
        // swaps the basket icon to match the current cart count after the user returns from the
        // options screen.
        supportInvalidateOptionsMenu();
        if (orderDetailDict == null || orderDetailDict.isEmpty()) {
            bootEmBack();
        }

        if (MapsActivity.finalOrderArray != null) {
            //this is so that a lockout period does not happen on a brand new ticket.
            if (MapsActivity.finalOrderArray.size() == 0) {
                MapsActivity.maxLockoutPeriod = new CustomObjects.LockOutPeriod();
            } else {
                // A non-empty cart goes through checkDollarLockout instead, which may enlarge the
                // time buffer and turn on sendBackToTime.
                checkDollarLockout();
            }
            // urgentMsgBannerShown becomes true only when the user taps the banner's X, so the
            // message reappears on each create and resume until it is dismissed.
            if (!OrderTypeActivity.urgentMsgBannerShown) {
                HashMap<String, Object> currLocation = OrderTypeActivity.currLocation;
                String urgentMsg = (String) currLocation.get("urgentMsg");
                // The literal text "null", as well as an empty or missing value, counts as no
                // message. The same three-way test is used for every server string in this class.
                if (urgentMsg != null && !urgentMsg.equals("") && !urgentMsg.equals("null")) {
                    String bannerText = urgentMsg + "\nclick X to dismiss.";

                    // The banner is attached to rootview, which onCreate sets to the content view
                    // before any resume. The three views looked up next belong to the banner's
                    // inflated layout, so they can only be found after make.
                    Banner.make(rootview, getBaseContext(), Banner.TOP, R.layout.banner_warning);
                    tv_warning_title = (TextView) Banner.getInstance().getBannerView().findViewById(R.id.tv_warning_title);
                    tv_warning_message = (TextView) Banner.getInstance().getBannerView().findViewById(R.id.tv_warning_message);
                    relativeLayout_banner_cancel = (RelativeLayout) Banner.getInstance().getBannerView().findViewById(R.id.rlCancel);
                    tv_warning_title.setText("Urgent Message:");
                    tv_warning_message.setText(bannerText);
                    Banner.getInstance().show();
                    bannerClickListener();
                }
            }
        }
    }

    /**
     * Copies the order details from MapsActivity and requests the menu each time the screen
     * becomes visible. Returning from another screen therefore reloads the menu and rebuilds the
     * category bar with catIdx kept.
     */
    @Override
    public void onStart() {
        super.onStart();
        orderDetailDict = MapsActivity.orderDetailDict;
        pullMenuItems();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Dismissing the progress dialog here keeps its window from outliving the activity.
        // hideDialog only hides it, so it can be shown again.
        mDialog.dismiss();
    }

    /**
     * Builds the screen: theme colors, overlay views and their listeners, the loading dialog, the
     * background fetches for upsells, tenders and the payment key, and the one-time swipe
     * tutorial. The menu itself is requested later, by onStart.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_select_food);


        // Resource defaults, each of which may be replaced below when ntwkConstants holds a usable
        // server value. localNavigationTitleColor has no resource default and stays 0 unless the
        // server sets it.
        localBaseColor = AppApplication.getContext().getResources().getColor(R.color.colorPrimary);
        localAccentColor = AppApplication.getContext().getResources().getColor(R.color.colorAccent);
        localAccentColorSecondary = AppApplication.getContext().getResources().getColor(R.color.colorAccentSecondary);
        localNavigationBackgroundColor = AppApplication.getContext().getResources().getColor(R.color.navigationBarBackground);
        localButtonBackgroundColor = AppApplication.getContext().getResources().getColor(R.color.buttonBackgroundColor);
        localButtonTextColor = AppApplication.getContext().getResources().getColor(R.color.buttonTextColor);
        localTextFieldColor = AppApplication.getContext().getResources().getColor(R.color.textFieldColor);
        localTextFieldActive = AppApplication.getContext().getResources().getColor(R.color.colorPrimary);
        localToolbarTintColor = AppApplication.getContext().getResources().getColor(R.color.colorPrimary);
        localActivityIndicatorColor = AppApplication.getContext().getResources().getColor(R.color.colorAccent);


        tutorial_swipe_animation_view = findViewById(R.id.tutorial_swipe_animation_view);
        tutorial_prompt_view = findViewById(R.id.tutorial_prompt_view);

        map_view = (LinearLayout) findViewById(R.id.map_view);
        map_short_name_lbl = (TextView) findViewById(R.id.map_short_name_lbl);
        map_address_lbl = (TextView) findViewById(R.id.map_address_lbl);
        map_confirm_btn = (Button) findViewById(R.id.map_confirm_btn);
        map_cancel_btn = (Button) findViewById(R.id.map_cancel_btn);
        map_view.setVisibility(View.GONE);

        // Read straight from MapsActivity, because orderDetailDict is only copied in onStart,
        // which runs after onCreate.
        locationArray = (ArrayList<HashMap<String, Object>>) MapsActivity.orderDetailDict.get("locations");

        if (locationArray != null) {
            // With exactly one location, index 0 is the only valid choice; with several,
            // locationIdx keeps its static value.
            if (locationArray.size() == 1) {
                locationIdx = 0;
            }
        } else {
            // Without locations no menu can be requested, so OK cancels the dialog and finishes
            // the activity.
            AlertDialog.Builder builder = new AlertDialog.Builder(SelectFoodActivity.this);
            builder.setTitle("Error");
            builder.setMessage("Failed to load menu. Please try again. (Error 03B)")
                    .setCancelable(false)
                    .setPositiveButton("OK",
                            new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int id) {
                                    dialog.cancel();
                                    finish();
                                }
                            });
            AlertDialog alert = builder.create();
            alert.show();
            // getButton returns the button only after show() has built the dialog, so the coloring
            // must follow show(). Every dialog in this class uses this order.
            alert.getButton(AlertDialog.BUTTON_POSITIVE).setTextColor(Color.BLACK);



        }
        scale = getBaseContext().getResources().getDisplayMetrics().density;
        // Server colors arrive as comma-separated decimal channels and are formatted to a hex
        // string for Color.parseColor. Example: "255,128,0" becomes "#ff8000". A value with fewer
        // than three parts, or with a non-numeric part, throws, and nothing here catches it.
        if (MapsActivity.ntwkConstants != null && MapsActivity.ntwkConstants.size() > 0) {
            String baseColor = (String) MapsActivity.ntwkConstants.get("baseColor_app");
            if (baseColor != null && !baseColor.equals("null") && !baseColor.equals("")) {
                String[] colorArray = baseColor.split(",");
                // A server base color replaces four values at once: base, text field, active text
                // field and toolbar tint.
                baseColor = String.format("#%02x%02x%02x", Integer.parseInt(colorArray[0]), Integer.parseInt(colorArray[1]), Integer.parseInt(colorArray[2]));
                localBaseColor = Color.parseColor(baseColor);
                localTextFieldColor = Color.parseColor(baseColor);
                localTextFieldActive = Color.parseColor(baseColor);
                localToolbarTintColor = Color.parseColor(baseColor);
            }

            String accentColor = (String) MapsActivity.ntwkConstants.get("accentColor_app");
            if (accentColor != null && !accentColor.equals("null") && !accentColor.equals("")) {
                String[] colorArray = accentColor.split(",");
                accentColor = String.format("#%02x%02x%02x", Integer.parseInt(colorArray[0]), Integer.parseInt(colorArray[1]), Integer.parseInt(colorArray[2]));
                localAccentColor = Color.parseColor(accentColor);
            }

            String accentColorSecondary = (String) MapsActivity.ntwkConstants.get("accentColorSecondary_app");
            if (accentColorSecondary != null && !accentColorSecondary.equals("null") && !accentColorSecondary.equals("")) {
                String[] colorArray = accentColorSecondary.split(",");
                accentColorSecondary = String.format("#%02x%02x%02x", Integer.parseInt(colorArray[0]), Integer.parseInt(colorArray[1]), Integer.parseInt(colorArray[2]));
                localAccentColorSecondary = Color.parseColor(accentColorSecondary);
            }

            String navColor = (String) MapsActivity.ntwkConstants.get("navColor_app");
            if (navColor != null && !navColor.equals("null") && !navColor.equals("")) {
                String[] colorArray = navColor.split(",");
                navColor = String.format("#%02x%02x%02x", Integer.parseInt(colorArray[0]), Integer.parseInt(colorArray[1]), Integer.parseInt(colorArray[2]));
                localNavigationBackgroundColor = Color.parseColor(navColor);
            }

            String borderColor = (String) MapsActivity.ntwkConstants.get("buttonColor_app");
            if (borderColor != null && !borderColor.equals("null") && !borderColor.equals("")) {
                String[] colorArray = borderColor.split(",");
                borderColor = String.format("#%02x%02x%02x", Integer.parseInt(colorArray[0]), Integer.parseInt(colorArray[1]), Integer.parseInt(colorArray[2]));

            }

            String navigationTitleColor = (String) MapsActivity.ntwkConstants.get("navigationTitleColor");
            if (navigationTitleColor != null && !navigationTitleColor.equals("null") && !navigationTitleColor.equals("")) {
                String[] colorArray = navigationTitleColor.split(",");
                navigationTitleColor = String.format("#%02x%02x%02x", Integer.parseInt(colorArray[0]), Integer.parseInt(colorArray[1]), Integer.parseInt(colorArray[2]));
                localNavigationTitleColor = Color.parseColor(navigationTitleColor);
            }

            String buttonBackgroundColor = (String) MapsActivity.ntwkConstants.get("buttonBackgroundColor");
            if (buttonBackgroundColor != null && !buttonBackgroundColor.equals("null") && !buttonBackgroundColor.equals("")) {
                String[] colorArray = buttonBackgroundColor.split(",");
                buttonBackgroundColor = String.format("#%02x%02x%02x", Integer.parseInt(colorArray[0]), Integer.parseInt(colorArray[1]), Integer.parseInt(colorArray[2]));
                localButtonBackgroundColor = Color.parseColor(buttonBackgroundColor);
            }

            String buttonTextColor = (String) MapsActivity.ntwkConstants.get("buttonTextColor");
            if (buttonTextColor != null && !buttonTextColor.equals("null") && !buttonTextColor.equals("")) {
                String[] colorArray = buttonTextColor.split(",");
                buttonTextColor = String.format("#%02x%02x%02x", Integer.parseInt(colorArray[0]), Integer.parseInt(colorArray[1]), Integer.parseInt(colorArray[2]));
                localButtonTextColor = Color.parseColor(buttonTextColor);
            }

            String activityIndicatorColor = (String) MapsActivity.ntwkConstants.get("activityIndicatorColor");
            if (activityIndicatorColor != null && !activityIndicatorColor.equals("null") && !activityIndicatorColor.equals("")) {
                String[] colorArray = activityIndicatorColor.split(",");
                activityIndicatorColor = String.format("#%02x%02x%02x", Integer.parseInt(colorArray[0]), Integer.parseInt(colorArray[1]), Integer.parseInt(colorArray[2]));
                localActivityIndicatorColor = Color.parseColor(activityIndicatorColor);
            } else {
                localActivityIndicatorColor = localAccentColor;
            }

            // setStatusBarColor takes effect only when the window draws system bar backgrounds and
            // the translucent-status flag is off, so both flags change before the color is set.
            Window window = getWindow();
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(localNavigationBackgroundColor);
            getSupportActionBar().setBackgroundDrawable(new ColorDrawable(localNavigationBackgroundColor));

            // A server nav bar image switches the action bar to a custom layout with up
            // navigation, and Glide loads the image by file name into that layout's ImageView. The
            // custom view must be set before findViewById can find action_bar_image.
            localNavBarImage = (String) MapsActivity.ntwkConstants.get("navBarImage");
            if (localNavBarImage != null && !localNavBarImage.equals("null") && !localNavBarImage.equals("")) {
                getSupportActionBar().setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
                getSupportActionBar().setCustomView(R.layout.actionbar);
                getSupportActionBar().setDisplayHomeAsUpEnabled(true);
                getSupportActionBar().setDisplayShowHomeEnabled(true);
                String navBarImageUrl = "https://api.orders.example/v1/uploads/businessimages/" + localNavBarImage;
                ImageView action_bar_img = (ImageView) findViewById(R.id.action_bar_image);
                Glide.with(this).load(navBarImageUrl).into(action_bar_img);
            }

            // Only "true" or "TRUE" turn the prompt on. Any other non-empty value, such as "True"
            // or "yes", turns it off, and a missing value keeps the constant's default.
            String confirmLocation = (String) MapsActivity.ntwkConstants.get("confirmLocation");
            if (confirmLocation != null && !confirmLocation.equals("null") && !confirmLocation.equals("")) {
                if (confirmLocation.equals("true") || confirmLocation.equals("TRUE")) {
                    localConfirmLocationPrompt = true;
                } else {
                    localConfirmLocationPrompt = false;
                }
            }
        }

        // The non-cancelable, indeterminate dialog stays up until the menu reply is handled or the
        // last list row is bound; queryResponseHandler and the adapter hide it.
        mDialog = new ProgressDialog(this);
        mDialog.setMessage("Loading...");
        mDialog.setCancelable(false);
        mDialog.setIndeterminate(true);
        showDialog();

        mTvnoData = (TextView) findViewById(R.id.textView_no_data);
        mIvnoData = (ImageView) findViewById(R.id.imageView_no_data);
        listview = (ListView) findViewById(R.id.lV_select_food);
        scrollView = (HorizontalScrollView) findViewById(R.id.scrollView_food_type);
        dark_screen_view = (RelativeLayout) findViewById(R.id.RelativeLayout_DarkScreen);

        upsell_view = (LinearLayout) findViewById(R.id.upsell_view);
        upsell_imageView = (ImageView) findViewById(R.id.upsell_imageView);
        upsell_label = (TextView) findViewById(R.id.upsell_label);
        upsell_neg_button = (Button) findViewById(R.id.upsell_neg_btn);
        upsell_pos_button = (Button) findViewById(R.id.upsell_pos_btn);

        // Stored statically so the banner calls in onResume and checkDollarLockout can attach to
        // this screen's content view.
        rootview = (View) findViewById(android.R.id.content);

        // Same urgent-message banner as in onResume. Both places check urgentMsgBannerShown, which
        // only the banner's X sets.
        if (!OrderTypeActivity.urgentMsgBannerShown) {
            HashMap<String, Object> currLocation = OrderTypeActivity.currLocation;
            String urgentMsg = (String) currLocation.get("urgentMsg");
            if (urgentMsg != null && !urgentMsg.equals("") && !urgentMsg.equals("null")) {
                String bannerText = urgentMsg + "\nclick X to dismiss.";

                Banner.make(rootview, getBaseContext(), Banner.TOP, R.layout.banner_warning);
                tv_warning_title = (TextView) Banner.getInstance().getBannerView().findViewById(R.id.tv_warning_title);
                tv_warning_message = (TextView) Banner.getInstance().getBannerView().findViewById(R.id.tv_warning_message);
                relativeLayout_banner_cancel = (RelativeLayout) Banner.getInstance().getBannerView().findViewById(R.id.rlCancel);
                tv_warning_title.setText("Urgent Message:");
                tv_warning_message.setText(bannerText);
                Banner.getInstance().show();
                bannerClickListener();
            }
        }

        // Both overlays start hidden. The dark screen sits behind either the upsell card or the
        // map card whenever one of them is shown.
        dark_screen_view.setVisibility(View.GONE);
        upsell_view.setVisibility(View.GONE);
        // Declining the upsell continues the same way as when no upsell applies: to
        // OrderTimeActivity if sendBackToTime is set, otherwise to Checkout_Activity.
        upsell_neg_button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dark_screen_view.setVisibility(View.GONE);
                upsell_view.setVisibility(View.GONE);
                if (sendBackToTime) {
                    launchOrderTimeActivity();
                } else {
                    launchSummaryPayActivity();
                }
            }
        });

        // Accepting takes the first eligible upsell, marks it accepted, and leads the user to it
        // instead of to checkout. A category upsell scrolls the bar to that category. An item
        // upsell finds the item's category, then the item, and opens it as a row tap would. With
        // no eligible upsell it goes to checkout.
        upsell_pos_button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dark_screen_view.setVisibility(View.GONE);
                upsell_view.setVisibility(View.GONE);
                upsell_pos_button.setSelected(true);
                if (eligibleUpsells.size() > 0) {
                    ArrayList<String> items = new ArrayList<String>();
                    CustomObjects.Upsell upsellObj = new CustomObjects.Upsell();
                    upsellObj = eligibleUpsells.get(0);
                    upsellObj.setAccepted(true);
                    String upsell_id = upsellObj.getDbID();
                    Boolean cat = upsellObj.getCat();
                    String upsell_cat_id = upsellObj.getMenuCatID();
                    // For a category upsell, getDbID is a menu category id and is compared with
                    // each category's first item. For an item upsell, getDbID is an item id and
                    // getMenuCatID names its category.
                    if (cat == true) {
                        CustomObjects.MenuItem item;
                        Integer targetCatIdx = -1;
                        // Each inner list holds at least one item, because splitMenuData creates a
                        // category only from an item in it, so get(0) gives the category's id. The
                        // loop does not stop at a match, so with duplicate ids the last category
                        // wins.
                        for (int i = 0; i < menuItemArray.size(); i++) {
                            item = menuItemArray.get(i).get(0);
                            String catID = item.getDbMenuCatID();
                            if (catID.equals(upsell_id)) {
                                targetCatIdx = i;
                            }
                        }
                        if (targetCatIdx != -1 && menuCatArray.size() > 0) {
                            Integer oldCatIdx = catIdx;
                            catIdx = targetCatIdx;
                            Integer catSize = menuCatArray.size();
                            // The scroll target assumes equal-width buttons: the measured width
                            // divided by the category count gives one step, and the target is the
                            // middle of the chosen step. Example: width 1000 px with 4 categories
                            // gives 250, so category 2 scrolls to 2*250 + 125 = 625. Integer
                            // division drops remainders.
                            Integer catScrollAmount = (scrollView.getMeasuredWidth() / catSize);
                            Integer targetCatPos = (catIdx * catScrollAmount) + (catScrollAmount / 2);
                            scrollView.smoothScrollTo(targetCatPos, 0);

                            // Notifying the adapter redraws the list from the new catIdx. The
                            // buttons are then recolored by child index, which matches the
                            // category index because setupMenuCatList adds them in order.
                            customAdapter.notifyDataSetChanged();
                            ((Button) linearLayout.getChildAt(catIdx)).setBackgroundColor(Color.WHITE);
                            ((Button) linearLayout.getChildAt(catIdx)).setTextColor(Color.BLACK);
                            ((Button) linearLayout.getChildAt(oldCatIdx)).setBackgroundColor(Color.LTGRAY);
                            ((Button) linearLayout.getChildAt(oldCatIdx)).setTextColor(Color.WHITE);
                        }
                    } else {
                        CustomObjects.MenuItem item;
                        Integer targetCatIdx = -1;
                        for (int i = 0; i < menuItemArray.size(); i++) {
                            item = menuItemArray.get(i).get(0);
                            String catID = item.getDbMenuCatID();
                            if (catID.equals(upsell_cat_id)) {
                                targetCatIdx = i;
                            }
                        }
                        // The item is searched for only inside its own category's list, and again
                        // the last matching index wins.
                        if (targetCatIdx != -1) {
                            Integer targetItemIdx = -1;
                            for (int i = 0; i < menuItemArray.get(targetCatIdx).size(); i++) {
                                item = menuItemArray.get(targetCatIdx).get(i);
                                String itemID = item.getDbMenuItemID();
                                if (itemID.equals(upsell_id)) {
                                    targetItemIdx = i;
                                }
                            }
                            if (targetItemIdx != -1) {
                                // The upsell item is the menu's own instance, not a result of
                                // clone() as on the price-level buttons.
                                selectedItem = menuItemArray.get(targetCatIdx).get(targetItemIdx);
                                // Same location gate as a row tap. The first pick shows the map
                                // overlay, whose confirm button later opens the options screen;
                                // after that the item opens directly with its category index.
                                if (localConfirmLocationPrompt) {
                                    if (confirmLocationShown != true) {
                                        SupportMapFragment mapFragment = (SupportMapFragment) getSupportFragmentManager()
                                                .findFragmentById(R.id.map_mV);
                                        mapFragment.getMapAsync(SelectFoodActivity.this);
                                        dark_screen_view.setVisibility(View.VISIBLE);
                                        map_view.setVisibility(View.VISIBLE);
                                        confirmLocationShown = true;
                                    } else {
                                        Intent intent = new Intent(SelectFoodActivity.this, SelectOptionsActivity.class);
                                        Banner.getInstance().dismissBanner();
                                        intent.putExtra("CATIDX", targetCatIdx);
                                        startActivity(intent);
                                    }
                                } else {
                                    Intent intent = new Intent(SelectFoodActivity.this, SelectOptionsActivity.class);
                                    Banner.getInstance().dismissBanner();
                                    intent.putExtra("CATIDX", targetCatIdx);
                                    startActivity(intent);
                                }

                            } else {
                                // When the item is not in that category, the bar scrolls to the
                                // category using the same step arithmetic as the category branch.
                                Integer catSize = menuCatArray.size();
                                Integer catScrollAmount = (scrollView.getMeasuredWidth() / catSize);
                                Integer targetCatPos = (targetCatIdx * catScrollAmount) + (catScrollAmount / 2);
                                scrollView.smoothScrollTo(targetCatPos, 0);
                                customAdapter.notifyDataSetChanged();
                                ((Button) linearLayout.getChildAt(catIdx)).setBackgroundColor(Color.WHITE);
                                ((Button) linearLayout.getChildAt(catIdx)).setTextColor(Color.BLACK);
                                ((Button) linearLayout.getChildAt(targetCatIdx)).setBackgroundColor(Color.LTGRAY);
                                ((Button) linearLayout.getChildAt(targetCatIdx)).setTextColor(Color.WHITE);
                            }
                        }
                    }
                } else {
                    // No eligible upsell remains, so this goes straight to checkout;
                    // sendBackToTime is not consulted on this path.
                    showDialog();
                    Intent intent = new Intent(SelectFoodActivity.this, Checkout_Activity.class);
                    startActivity(intent);
                    finish();
                }
            }
        });

        // All five typefaces come from one bundled font file; the separate fields let each text
        // role take its own font.
        menuCatFont = Typeface.createFromAsset(getAssets(), "font/HelveticaNeue.otf");
        menuCatDescFont = Typeface.createFromAsset(getAssets(), "font/HelveticaNeue.otf");
        menuItemFont = Typeface.createFromAsset(getAssets(), "font/HelveticaNeue.otf");
        menuItemDescFont = Typeface.createFromAsset(getAssets(), "font/HelveticaNeue.otf");
        menuItemPriceFont = Typeface.createFromAsset(getAssets(), "font/HelveticaNeue.otf");

        // pulls upsells, the Clover key and tenders in the background.
        AsyncTask.execute(new Runnable() {
            @Override
            public void run() {
                // The field holds a non-null map from its declaration until onStart copies
                // MapsActivity's value, so the locations are read from MapsActivity itself.
                if (orderDetailDict != null) {
                    ArrayList<HashMap<String, Object>> locations = (ArrayList<HashMap<String, Object>>) MapsActivity.orderDetailDict.get("locations");
                    if (locations == null) {
                        bootEmBack();
                    } else {
                        // Upsells are fetched only while the shared upsellArray is empty, so one
                        // fetch serves later visits. Tenders are fetched on every create that
                        // finds locations.
                        if (MapsActivity.upsellArray.size() == 0) {
                            pullUpsellData();
                        }
                        // The payment key is requested only when api_src is "clover".
                        if (Helpers.api_src.equals("clover") && useEcommercePay == true) {
                            getPakpKey();
                        }
                        pullTenders();
                    }
                } else {
                    bootEmBack();
                }
            }
        });

        // A second check, made after the background task is queued. bootEmBack posts its dialog to
        // the UI thread, so both this call and the ones inside the runnable are safe from either
        // thread.
        if (locationArray == null) {
            bootEmBack();
        }

        // The tutorial runs once per install. The first visit stores showSwipeTutorial = true and
        // plays it; every later visit finds true and hides its views.
        settings = getSharedPreferences("UserInfo", MODE_PRIVATE);
        Boolean showSwipeTutorial = settings.getBoolean("showSwipeTutorial", false);
        if (showSwipeTutorial == true) {
            tutorial_swipe_animation_view.clearAnimation();
            tutorial_swipe_animation_view.setVisibility(View.GONE);
            tutorial_prompt_view.setVisibility(View.GONE);
        } else {
            // commit() writes synchronously, so the flag is stored before the animation starts.
            SharedPreferences.Editor editor = settings.edit();
            editor.putBoolean("showSwipeTutorial", true);
            editor.commit();

            tutorial_swipe_animation_view.setVisibility(View.VISIBLE);
            tutorial_prompt_view.setVisibility(View.VISIBLE);
            DisplayMetrics metrics = new DisplayMetrics();
            getWindowManager().getDefaultDisplay().getMetrics(metrics);
            int height = metrics.heightPixels;
            int width = metrics.widthPixels;
            // Slides the hint from half the screen width to one full width left of its start.
            // Example: a width of 1080 px moves it from x+540 to x-1080 over 2 s. Five repeats
            // would take 12 s in all, but the handler below clears it after 5 s.
            TranslateAnimation animation = new TranslateAnimation((width / 2), -(width), 0.0f, 0.0f);
            animation.setDuration(2000);
            animation.setRepeatCount(5);
            animation.setFillAfter(false);
            tutorial_swipe_animation_view.startAnimation(animation);
            // The Handler is created on the main thread, so its runnable runs there and may touch
            // views.
            new Handler().postDelayed(new Runnable() {

                @Override
                public void run() {
                    tutorial_swipe_animation_view.clearAnimation();
                    tutorial_swipe_animation_view.setVisibility(View.GONE);
                    tutorial_prompt_view.setVisibility(View.GONE);
                }
            }, 5000);
        }

        // Cancelling the location check discards the whole order through clearDataGoBack and opens
        // the map screen.
        map_cancel_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dark_screen_view.setVisibility(View.GONE);
                map_view.setVisibility(View.GONE);
                clearDataGoBack();
            }
        });

        // Confirming the location opens the options screen for catIdx; selectedItem was already
        // set by the tap that showed the overlay.
        map_confirm_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dark_screen_view.setVisibility(View.GONE);
                map_view.setVisibility(View.GONE);
                Intent intent = new Intent(SelectFoodActivity.this, SelectOptionsActivity.class);
                Banner.getInstance().dismissBanner();
                intent.putExtra("CATIDX", catIdx);
                startActivity(intent);
            }
        });

    }

    /**
     * Hooks the X of the urgent banner. After a tap, urgentMsgBannerShown stays true, so the
     * checks in onCreate and onResume skip the banner while it does.
     */
    private void bannerClickListener() {
        relativeLayout_banner_cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                OrderTypeActivity.urgentMsgBannerShown = true;
                Banner.getInstance().dismissBanner();
            }
        });
    }

    /**
     * Called by getMapAsync once the confirmation map exists. It fills the labels and a pin from
     * the location at locationIdx, adds a magenta pin for MapsActivity.globalLocation when that is
     * known, and fits the camera to the pins after the map has loaded.
     */
    @Override
    public void onMapReady(GoogleMap googleMap) {

        map_short_name_lbl.setText((String) locationArray.get(locationIdx).get("loc_shortName"));
        map_address_lbl.setText((String) locationArray.get(locationIdx).get("businesslocation"));
        // Latitude and Longitude are stored as strings; Double.valueOf throws on a null or
        // non-numeric value.
        Double lat = Double.valueOf((String) locationArray.get(locationIdx).get("Latitude"));
        Double lon = Double.valueOf((String) locationArray.get(locationIdx).get("Longitude"));
        LatLng latLng = new LatLng(lat, lon);

        Marker marker = googleMap.addMarker(new MarkerOptions().position(latLng)
                .title((String) locationArray.get(locationIdx).get("businesslocation")));

        mMarkerArray.add(marker);

        // With a user position, both pins are fitted with 100 px padding. Without one, the single
        // pin is fitted with no padding and then zoomed to level 15.
        if (MapsActivity.globalLocation != null) {
            LocationManager service = (LocationManager) getSystemService(LOCATION_SERVICE);
            Location mlLastLocation = service.getLastKnownLocation("network");
            LatLng userLatLng = new LatLng(MapsActivity.globalLocation.getLatitude(), MapsActivity.globalLocation.getLongitude());

            Marker marker1 = googleMap.addMarker(new MarkerOptions().position(userLatLng)
                    .title("Current Position").icon(BitmapDescriptorFactory.defaultMarker(BitmapDescriptorFactory.HUE_MAGENTA)));
            mMarkerArray.add(marker1);

            // newLatLngBounds without a size needs the map to be laid out, so the camera moves
            // only in the map-loaded callback. Any exception from building the bounds or moving
            // the camera is logged and the camera is left where it was.
            googleMap.setOnMapLoadedCallback(new GoogleMap.OnMapLoadedCallback() {
                @Override
                public void onMapLoaded() {
                    LatLngBounds.Builder builder = new LatLngBounds.Builder();
                    for (Marker marker : mMarkerArray) {
                        builder.include(marker.getPosition());
                    }
                    try {
                        LatLngBounds bounds = builder.build();
                        CameraUpdate cu = CameraUpdateFactory.newLatLngBounds(bounds, 100);
                        googleMap.moveCamera(cu);
                        googleMap.animateCamera(cu);
                    } catch (Exception e) {
                        Log.d("SelectFoodActivity", "Exception: " + e);
                    }
                }
            });

        } else {
            googleMap.setOnMapLoadedCallback(new GoogleMap.OnMapLoadedCallback() {
                @Override
                public void onMapLoaded() {
                    LatLngBounds.Builder builder = new LatLngBounds.Builder();
                    for (Marker marker : mMarkerArray) {
                        builder.include(marker.getPosition());
                    }
                    try {
                        LatLngBounds bounds = builder.build();
                        CameraUpdate cu = CameraUpdateFactory.newLatLngBounds(bounds, 0);
                        googleMap.moveCamera(cu);
                        cu = CameraUpdateFactory.zoomTo(15f);
                        googleMap.animateCamera(cu);
                    } catch (Exception e) {
                        Log.d("SelectFoodActivity", "Exception: " + e);
                    }
                }
            });
        }
    }

    /**
     * Shows a recoverable error dialog from any thread by posting to the UI thread. OK clears the
     * cart, both tickets and the discounts, finishes this screen and opens MapsActivity; Cancel
     * only closes the dialog and leaves this screen as it is.
     */
    public void bootEmBack() {
        runOnUiThread(new Runnable() {
            public void run() {
                AlertDialog.Builder builder = new AlertDialog.Builder(SelectFoodActivity.this);
                builder.setTitle("Error");
                builder.setMessage("An error has occured (03A). You will be redirected to the locations screen.")
                        .setCancelable(true)
                        .setPositiveButton("OK",
                                new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int id) {
                                        MapsActivity.finalOrderArray.clear();
                                        MapsActivity.cloverTicket = new CustomObjects.CloverTicket();
                                        MapsActivity.currentTicket = new CustomObjects.Ticket();
                                        MapsActivity.discountArray.clear();
                                        Intent intent = new Intent(SelectFoodActivity.this, MapsActivity.class);
                                        finish();
                                        startActivity(intent);
                                    }
                                })

                        .setNegativeButton("Cancel ", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int id) {
                            }
                        });

                AlertDialog alert = builder.create();
                alert.show();
                alert.getButton(AlertDialog.BUTTON_POSITIVE).setTextColor(Color.BLACK);
            }
        });
    }

    /**
     * Keeps the menu reference and inflates the basket item; its icon is set in
     * onPrepareOptionsMenu.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        this.menu = menu;
        getMenuInflater().inflate(R.menu.menu_food_basket, menu);
        return true;
    }

    /**
     * Picks the basket icon from the number of cart entries: counts 0 to 5 each have their own
     * drawable, and anything above 5 uses the 5plus one. Example: 7 entries gives
     * lunch_bag_icon_5plus. It also refreshes itemCt, which the basket tap reads.
     */
    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        itemCt = MapsActivity.finalOrderArray.size();
        MenuItem mi_food_basket;
        if (menu != null) {
            mi_food_basket = menu.findItem(R.id.foodbasket);
            if (mi_food_basket != null) {
                if (itemCt == 0) {
                    mi_food_basket.setIcon(R.drawable.lunch_bag_icon_0);
                } else if (itemCt == 1) {
                    mi_food_basket.setIcon(R.drawable.lunch_bag_icon_1);
                } else if (itemCt == 2) {
                    mi_food_basket.setIcon(R.drawable.lunch_bag_icon_2);
                } else if (itemCt == 3) {
                    mi_food_basket.setIcon(R.drawable.lunch_bag_icon_3);
                } else if (itemCt == 4) {
                    mi_food_basket.setIcon(R.drawable.lunch_bag_icon_4);
                } else if (itemCt == 5) {
                    mi_food_basket.setIcon(R.drawable.lunch_bag_icon_5);
                } else {
                    mi_food_basket.setIcon(R.drawable.lunch_bag_icon_5plus);
                }
            }
        }
        return super.onPrepareOptionsMenu(menu);
    }

    /**
     * Static fetch of upsell definitions for the current location's network id. The reply's "desc"
     * string is itself JSON array text, parsed into maps and then into Upsell objects that replace
     * MapsActivity.upsellArray. A parse failure is swallowed and the old array stays.
     */
    public static void pullUpsellData() {
        HashMap<String, String> param = new HashMap<>();
        // The network id comes from OrderTypeActivity.currLocation, not from the locations list
        // and locationIdx that pullMenuItems uses.
        String ntwkID = (String) OrderTypeActivity.currLocation.get("ntwkid");
        param.put("ntwkID", ntwkID);
        String url = "https://api.orders.example/v1/index.php/api/pullUpsellData";

        WebServiceCalls.VolleyCallback callback = new WebServiceCalls.VolleyCallback() {
            @Override
            public void onReturn(String result) {
                try {
                    jObject = new JSONObject(result);
                    String dbRequest = jObject.getString("desc");
                    JSONArray upsellJsonArray = new JSONArray(dbRequest);
                    ArrayList<HashMap<String, Object>> objArray = Helpers.breakJsonArray(upsellJsonArray);
                    MapsActivity.upsellArray = CreateObjects.createUpsells(objArray);
                } catch (JSONException e) {

                }
            }
        };

        WebServiceCalls.callToAPI(url, param, callback);
    }

    /**
     * The basket item heads to checkout, and the home arrow goes to the order time screen.
     * retValue keeps the superclass result except for home, which reports the event as handled.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean retValue = super.onOptionsItemSelected(item);
        switch (item.getItemId()) {
            case (R.id.foodbasket):
                // An empty cart shows a message instead, using the server's "emptyCartMessage"
                // when it has one. itemCt was refreshed by the last onPrepareOptionsMenu.
                if (itemCt == 0) {
                    String msg = "Add some food to your order so you can checkout and eat!";
                    if (MapsActivity.ntwkConstants != null && MapsActivity.ntwkConstants.size() > 0) {
                        String foodBasketMsg = (String) MapsActivity.ntwkConstants.get("emptyCartMessage");
                        if (foodBasketMsg != null && !foodBasketMsg.equals("null") && !foodBasketMsg.equals("")) {
                            msg = foodBasketMsg;
                        }
                    }

                    AlertDialog.Builder builder1 = new AlertDialog.Builder(SelectFoodActivity.this);
                    builder1.setTitle("What's the deal?");
                    builder1.setMessage(msg).setCancelable(false).setPositiveButton("OK",
                            new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int id) {
                                    dialog.cancel();
                                }
                            });
                    AlertDialog alertBuilder1 = builder1.create();
                    alertBuilder1.show();
                    alertBuilder1.getButton(AlertDialog.BUTTON_POSITIVE).setTextColor(Color.BLACK);

                } else {
                    // Without a connection the user stays on this screen and the loading dialog is
                    // hidden.
                    if (!AccessUtility.checkInternetConnection(SelectFoodActivity.this)) {
                        AlertDialog.Builder builder = new AlertDialog.Builder(SelectFoodActivity.this);
                        builder.setTitle("No Internet Connection");
                        builder.setMessage("Please verify you have an active internet connection and try again.")
                                .setCancelable(false)
                                .setPositiveButton("OK",
                                        new DialogInterface.OnClickListener() {
                                            public void onClick(DialogInterface dialog, int id) {
                                                dialog.cancel();
                                            }
                                        });
                        AlertDialog alert = builder.create();
                        alert.show();
                        alert.getButton(AlertDialog.BUTTON_POSITIVE).setTextColor(Color.BLACK);
                        hideDialog();
                    } else {
                        // An upsell is offered at most once. verifyNoMore collects the upsells
                        // already presented, and an upsell is shown only when none has been
                        // presented and checkUpsells found at least one eligible. Otherwise
                        // checkout proceeds to order time or to checkout, as sendBackToTime
                        // decides.
                        if (MapsActivity.upsellArray.size() > 0) {
                            ArrayList<CustomObjects.Upsell> verifyNoMore = new ArrayList<>();
                            for (CustomObjects.Upsell upsell : MapsActivity.upsellArray) {
                                if (upsell.getPresented() == true) {
                                    verifyNoMore.add(upsell);
                                }
                            }
                            checkUpsells();
                            if (eligibleUpsells.size() > 0 && verifyNoMore.size() == 0) {
                                CustomObjects.Upsell upsellObj = new CustomObjects.Upsell();
                                upsellObj = eligibleUpsells.get(0);
                                String url = upsellObj.getImg();
                                String text = upsellObj.getDesc();
                                // Image names are joined to the uploads folder path, except when
                                // api_src is "square", where getImg is used whole as the image
                                // address. With no image, the view is made invisible but keeps its
                                // space.
                                if (url != null && !url.equals("null") && !url.equals("")) {
                                    url = "https://api.orders.example/v1/uploads/foodimages/" + url;
                                    if (Helpers.api_src.equals("square")) {
                                        url = upsellObj.getImg();
                                    }
                                    Glide.with(SelectFoodActivity.this).load(url).into(upsell_imageView);
                                } else {
                                    upsell_imageView.setVisibility(View.INVISIBLE);
                                }
                                upsell_label.setText(text);

                                dark_screen_view.setVisibility(View.VISIBLE);
                                upsell_view.setVisibility(View.VISIBLE);

                                // The offered upsell is marked presented in the shared upsellArray
                                // by matching upsellID, so the next basket tap skips the offer.
                                // With duplicate ids the last match is the one marked.
                                String upsellCheck = upsellObj.getUpsellID();
                                Integer targetUpsellIdx = -1;
                                for (int i = 0; i < MapsActivity.upsellArray.size(); i++) {
                                    if (MapsActivity.upsellArray.get(i).getUpsellID().equals(upsellCheck)) {
                                        targetUpsellIdx = i;
                                    }
                                }
                                if (targetUpsellIdx != -1) {
                                    MapsActivity.upsellArray.get(targetUpsellIdx).setPresented(true);
                                }
                            } else {
                                if (sendBackToTime) {
                                    launchOrderTimeActivity();
                                } else {
                                    launchSummaryPayActivity();
                                }
                            }
                        } else {
                            if (sendBackToTime) {
                                launchOrderTimeActivity();
                            } else {
                                launchSummaryPayActivity();
                            }
                        }
                    }
                }
                break;
            // Home needs no break, because it is the last case and the switch ends here.
            case android.R.id.home:
                launchOrderTimeActivity();
                retValue = true;
        }
        return retValue;
    }

    /**
     * Abandons the order. It resets the cart, tickets, lockout, hours, discounts, passcodes,
     * tender, customer info, order type, delivery data and time buffers held in static fields of
     * several classes, returns catIdx and the location and time flags to their defaults, then
     * opens MapsActivity.
     */
    private void clearDataGoBack() {
        confirmLocationShown = false;
        MapsActivity.finalOrderArray.clear();
        MapsActivity.cloverTicket = new CustomObjects.CloverTicket();
        MapsActivity.currentTicket = new CustomObjects.Ticket();
        MapsActivity.maxLockoutPeriod = new CustomObjects.LockOutPeriod();
        MapsActivity.locationHours.clear();
        MapsActivity.discountArray.clear();
        MapsActivity.passCodeArray.clear();
        catIdx = 0;
        Checkout_Activity.selectedTender = new CustomObjects.CustomTender();
        Checkout_Activity.savedCustomerInfo = new HashMap<>();
        OrderTypeActivity.orderTypeArray.clear();
        DeliveryInfoActivity.currAddress.clear();
        DeliveryInfoActivity.currVehicle.clear();
        DeliveryInfoActivity.streetAddressArray.clear();
        DeliveryInfoActivity.vehicleArray.clear();
        OrderTypeActivity.selectedOrderType = new CustomObjects.CustomOrderType();
        OrderTypeActivity.fromPayScreen = false;
        OrderTimeActivity.dlrLO_currBuffer = 0;
        sendBackToTime = false;
        OrderTypeActivity.futureCalendar.clear();
        DeliveryInfoActivity.deliveryFee = 0.0;
        OrderTimeActivity.storeAddressOverrideDict.clear();

        // Refreshes itemCt from the now-empty cart; the icon itself is reloaded only when
        // mIbfoodBasket has been assigned.
        setFoodBasketImage();

        Intent intent = new Intent(SelectFoodActivity.this, MapsActivity.class);
        startActivity(intent);
    }

    /**
     * Recomputes eligibleUpsells from the cart and MapsActivity.upsellArray, and sets the eligible
     * flag of each upsell it checks. An upsell whose own item or category is already in the cart
     * is skipped without touching its flag.
     */
    public void checkUpsells() {
        // marks each upsell eligible when the cart holds one of its targets and none of its avoided items, categories or modifiers

        eligibleUpsells.clear();

        ArrayList<String> cartItemIDs = new ArrayList<String>();
        ArrayList<String> cartCatIDs = new ArrayList<String>();
        ArrayList<CustomObjects.MenuItem> targetItems = new ArrayList<CustomObjects.MenuItem>();
        ArrayList<CustomObjects.MenuItem> ineligibleItems = new ArrayList<CustomObjects.MenuItem>();
        ArrayList<CustomObjects.MenuItem> cartItems = new ArrayList<CustomObjects.MenuItem>();
        Boolean upsellIsEligible;

        // It stays false for the whole run, so every checked upsell that fails the test is flagged
        // not eligible.
        upsellIsEligible = false;
        // cartItemIDs collects menu item IDs and cartCatIDs collects menu category IDs. Each
        // cart entry is a list, so the nested loop flattens it into cartItems.
        for (int l = 0; l < MapsActivity.finalOrderArray.size(); l++) {
            CustomObjects.MenuItem item;
            ArrayList<CustomObjects.MenuItem> subArray;
            subArray = MapsActivity.finalOrderArray.get(l);
            for (int m = 0; m < subArray.size(); m++) {
                item = subArray.get(m);
                cartItems.add(item);
                String currentItemID = item.getDbMenuItemID();
                String currentMenuCatID = item.getDbMenuCatID();
                cartItemIDs.add(currentItemID);
                cartCatIDs.add(currentMenuCatID);
            }
        }

        for (CustomObjects.Upsell upsellObj : MapsActivity.upsellArray) {
            Boolean cat = upsellObj.getCat();
            String upsell_id = upsellObj.getDbID();
            //Condition:: 1. if the main upsell item is present in the current order
            Boolean isItemPresent = false;
            // A category upsell compares its id with the cart's category ids, and an item upsell
            // with the cart's item ids. A match means the offered thing is already ordered, so the
            // continue below skips the upsell.
            if (cat == true) {
                for (String temp : cartCatIDs) {
                    if (temp.equals(upsell_id)) {
                        upsellIsEligible = false;
                        isItemPresent = true;
                        break;
                    }
                }
            } else {
                for (String temp : cartItemIDs) {
                    if (temp.equals(upsell_id)) {
                        upsellIsEligible = false;
                        isItemPresent = true;
                        break;
                    }
                }
            }
            if (isItemPresent == true) {
                continue;
            }

            // Item targets and item avoids need both the category and modifier flags off, and the
            // category lists ignore the modifier flag. avoidMods takes any avoid mapping with the
            // modifier flag, so a mapping flagged category, modifier and avoid lands in both avoid
            // lists. A non-avoid mapping with only the modifier flag is ignored.
            ArrayList<CustomObjects.UpsellMappings> tempMapping = new ArrayList<>();
            tempMapping = upsellObj.getMappings();
            ArrayList<String> targetItemIDs = new ArrayList<>();
            ArrayList<String> targetCats = new ArrayList<>();
            ArrayList<String> avoidItems = new ArrayList<>();
            ArrayList<String> avoidCats = new ArrayList<>();
            ArrayList<String> avoidMods = new ArrayList<>();

            for (CustomObjects.UpsellMappings mapping : tempMapping) {
                if (mapping.getCat() == false && mapping.getMod() == false && mapping.getAvoid() == false) {
                    targetItemIDs.add(mapping.getDbID());
                }
                if (mapping.getCat() == true && mapping.getAvoid() == false) {
                    targetCats.add(mapping.getDbID());
                }
                if (mapping.getCat() == false && mapping.getMod() == false && mapping.getAvoid() == true) {
                    avoidItems.add(mapping.getDbID());
                }
                if (mapping.getCat() == true && mapping.getAvoid() == true) {
                    avoidCats.add(mapping.getDbID());
                }
                if (mapping.getMod() == true && mapping.getAvoid() == true) {
                    avoidMods.add(mapping.getDbID());
                }
            }

            //Condition:: 2. if current order data contains the targetItems defined. (may contain more than one). Added to targetItems array
            //Condition:: 3. if the current order contains avoid Items
            for (String temp : cartItemIDs) {
                // For each cart id that is a target, every cart item with that id is added, so
                // duplicates can pile up. Only whether targetItems and ineligibleItems are empty
                // matters in the end.
                for (String temp2 : targetItemIDs) {
                    if (temp2.equals(temp)) {
                        for (CustomObjects.MenuItem cartItem : cartItems) {
                            String checkID = cartItem.getDbMenuItemID();
                            if (checkID.equals(temp)) {
                                targetItems.add(cartItem);
                            }
                        }
                    }
                }
                for (String temp3 : avoidItems) {
                    if (temp3.equals(temp)) {
                        for (CustomObjects.MenuItem cartItem : cartItems) {
                            String checkID = cartItem.getDbMenuItemID();
                            if (checkID.equals(temp)) {
                                ineligibleItems.add(cartItem);
                            }
                        }

                    }
                }
            }
            //Condition:: 4. if one of the targetCats defined. The target Cat could have some items only some are present in cart. Those items will be added to targetItems
            //Condition:: 5. if one of the avoid cats is currently present.
            for (String temp : cartCatIDs) {
                // Categories work the same way, matched on each cart item's menu category id.
                for (String temp2 : targetCats) {
                    if (temp2.equals(temp)) {
                        for (CustomObjects.MenuItem cartItem : cartItems) {
                            String checkID = cartItem.getDbMenuCatID();
                            if (checkID.equals(temp)) {
                                targetItems.add(cartItem);
                            }
                        }
                    }
                }
                for (String temp3 : avoidCats) {
                    if (temp3.equals(temp)) {
                        for (CustomObjects.MenuItem cartItem : cartItems) {
                            String checkID = cartItem.getDbMenuCatID();
                            if (checkID.equals(temp)) {
                                ineligibleItems.add(cartItem);
                            }
                        }

                    }
                }
            }
            //Condition:: 6. If any Mods are avoided.
            for (CustomObjects.MenuItem cartItem : cartItems) {
                // Collects the ids of every selected modifier on this cart item. A modifier with
                // price levels contributes the id of the level at its quantity index, if that
                // index is in range. Any other modifier contributes its own id, plus the selected
                // ids one level down in its sub option sets. Example: quantity 1 with three levels
                // adds level 1's id.
                ArrayList<String> orderMods = new ArrayList<>();
                for (CustomObjects.OptionSet optionset : cartItem.getOption_sets()) {
                    CustomObjects.ModifierGroup modGroup = optionset.getModifier_group();
                    for (CustomObjects.Modifier mod : modGroup.getModifiers()) {
                        if (mod.getSelected() == true) {
                            if (mod.getHasPriceLevels() == true) {
                                Integer quan = mod.getQuantity();
                                if (quan < mod.getPrice_levels().size()) {
                                    CustomObjects.PriceLevel pl = mod.getPrice_levels().get(quan);
                                    if (pl != null) {
                                        orderMods.add(pl.getDbID());
                                    }
                                }
                            } else {
                                orderMods.add(mod.getDbModID());
                                if (mod.getHasSubOptionSets()) {
                                    for (CustomObjects.OptionSet subOpt : mod.getOption_sets()) {
                                        CustomObjects.ModifierGroup subModGroup = subOpt.getModifier_group();
                                        for (CustomObjects.Modifier subMod : subModGroup.getModifiers()) {
                                            if (subMod.getSelected() == true) {
                                                if (subMod.getHasPriceLevels() == true) {
                                                    Integer quan = subMod.getQuantity();
                                                    if (quan < subMod.getPrice_levels().size()) {
                                                        CustomObjects.PriceLevel pl = subMod.getPrice_levels().get(quan);
                                                        if (pl != null) {
                                                            orderMods.add(pl.getDbID());
                                                        }
                                                    }
                                                } else {
                                                    orderMods.add(subMod.getDbModID());
                                                }
                                            }
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
                // One avoided modifier is enough to mark the item; the break keeps it from being
                // added once per match.
                for (String s : orderMods) {
                    if (avoidMods.contains(s)) {
                        ineligibleItems.add(cartItem);
                        break;
                    }
                }
            }

            // Eligible upsells keep the order of upsellArray, which decides which one is offered
            // first.
            if (targetItems.size() > 0 && ineligibleItems.size() == 0) {
                //Target present and nothing avoided is present
                eligibleUpsells.add(upsellObj);
                upsellObj.setEligible(true);
            } else {
                upsellObj.setEligible(upsellIsEligible);
            }
            // The target and avoid lists are declared outside the loop, so they must be emptied
            // before the next upsell is checked.
            targetItems.clear();
            ineligibleItems.clear();
        }
    }

    /**
     * Builds the tap handler for one category button. It hides the swipe tutorial, paints every
     * button gray with white text, paints the tapped one white with the category color, makes its
     * id the new catIdx and redraws the list.
     */
    View.OnClickListener handleOnClick(final Button button) {
        return new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                tutorial_swipe_animation_view.clearAnimation();
                tutorial_swipe_animation_view.setVisibility(View.GONE);
                tutorial_prompt_view.setVisibility(View.GONE);
                // Every child is a Button, because setupMenuCatList adds nothing else to
                // linearLayout.
                for (int i = 0; i < linearLayout.getChildCount(); i++) {
                    if (linearLayout.getChildAt(i) instanceof Button) {
                        ((Button) linearLayout.getChildAt(i)).setTypeface(menuCatFont);
                    }
                    ((Button) linearLayout.getChildAt(i)).setTextSize(Constants.menuCatFontSize);
                    ((Button) linearLayout.getChildAt(i)).setBackgroundColor(Color.LTGRAY);
                    ((Button) linearLayout.getChildAt(i)).setTextColor(Color.WHITE);
                }
                button.setTextSize(Constants.menuCatFontSize);
                button.setTypeface(menuCatFont);
                button.setBackgroundColor(Color.WHITE);
                button.setTextColor(getResources().getColor(R.color.menuCatColor));

                if (!Constants.menuCatUpper) {
                    button.setTransformationMethod(null);
                }

                // The id equals the button's index in menuCats, as set in setupMenuCatList, so it
                // indexes menuItemArray directly.
                catIdx = button.getId();

                // notifyDataSetChanged makes getCount and getView read menuItemArray again at the
                // new catIdx.
                customAdapter.notifyDataSetChanged();
            }
        };
    }

    /**
     * Applies the same count-to-icon rule as onPrepareOptionsMenu to an image button through
     * Glide. When that button is unset, it returns right after refreshing itemCt.
     */
    public void setFoodBasketImage() {
        itemCt = MapsActivity.finalOrderArray.size();
        if (mIbfoodBasket == null) {
            return;
        }
        if (itemCt == 0) {
            Glide.with(this).load(R.drawable.lunch_bag_icon_0).into(mIbfoodBasket);
        } else if (itemCt == 1) {
            Glide.with(this).load(R.drawable.lunch_bag_icon_1).into(mIbfoodBasket);
        } else if (itemCt == 2) {
            Glide.with(this).load(R.drawable.lunch_bag_icon_2).into(mIbfoodBasket);
        } else if (itemCt == 3) {
            Glide.with(this).load(R.drawable.lunch_bag_icon_3).into(mIbfoodBasket);
        } else if (itemCt == 4) {
            Glide.with(this).load(R.drawable.lunch_bag_icon_4).into(mIbfoodBasket);
        } else if (itemCt == 5) {
            Glide.with(this).load(R.drawable.lunch_bag_icon_5).into(mIbfoodBasket);
        } else {
            Glide.with(this).load(R.drawable.lunch_bag_icon_5plus).into(mIbfoodBasket);
        }
    }

    /**
     * Posts to the UI thread so reply callbacks and background code may call it.
     */
    private void showDialog() {
        runOnUiThread(new Runnable() {
            public void run() {
                mDialog.show();
            }
        });
    }

    /**
     * hide() keeps the dialog instance for later showDialog calls; only onDestroy dismisses it.
     */
    private void hideDialog() {
        runOnUiThread(new Runnable() {
            public void run() {
                mDialog.hide();
            }
        });
    }

    /**
     * Replaces the scroll view's content with a new row holding one button per category in
     * menuCats. The button at catIdx is drawn selected and the rest gray, and each gets its index
     * as tag and id for handleOnClick.
     */
    private void setupMenuCatList() {

        linearLayout = new LinearLayout(getApplicationContext());
        linearLayout.setGravity(Gravity.CENTER_VERTICAL);
        linearLayout.setOrientation(LinearLayout.HORIZONTAL);

        // Sizes are 280 by 110 in dp, turned into pixels with the display density. Example:
        // density 2.0 gives 560 by 220 px.
        Integer buttonWidth = Math.round(280 * scale);
        Integer buttonHeight = Math.round(110 * scale);

        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(buttonWidth, buttonHeight, 16f);
        Button[] buttons = new Button[menuCats.size()];
        for (int i = 0; i < menuCats.size(); i++) {
            // Both branches build the button the same way and differ only in colors, so the
            // current category stands out whenever the bar is rebuilt.
            if (i == catIdx) {
                buttons[i] = new Button(this);
                buttons[i].setLayoutParams(params);
                buttons[i].setTag(i);
                buttons[i].setId(i);
                buttons[i].setTypeface(menuCatFont);

                if (!Constants.menuCatUpper) {
                    buttons[i].setTransformationMethod(null);
                }
                // Server text uses "<br>" for line breaks. Each one becomes a newline before the
                // name and the description are joined with the platform line separator.
                String catName = ((menuCats.get(i).get("cleanCat")).toString()).replace("<br>", "\n");
                String catDesc = ((menuCats.get(i).get("catDesc")).toString()).replace("<br>", "\n");
                String both = catName + System.getProperty("line.separator") + catDesc;

                // enlarge the category name above its description
                SpannableString ss = new SpannableString(both);
                // The span covers only the name's characters. Example: the name "Wings" has length
                // 5, so characters 0 to 4 are drawn at 1.5 times the size and the description
                // after the separator stays normal.
                Integer indexCat = catName.length();
                ss.setSpan(new RelativeSizeSpan(1.5f), 0, indexCat, 0);

                buttons[i].setText(ss);

                buttons[i].setBackgroundColor(Color.WHITE);
                buttons[i].setTextColor(getResources().getColor(R.color.menuCatColor));
                buttons[i].setTextSize(Constants.menuCatFontSize);

                buttons[i].setPadding(20, 20, 20, 20);
                // Each listener captures its own button, so the handler can restyle that button
                // without looking it up.
                linearLayout.addView(buttons[i]);
                buttons[i].setOnClickListener(handleOnClick(buttons[i]));
            } else {
                buttons[i] = new Button(this);
                buttons[i].setLayoutParams(params);
                buttons[i].setTag(i);
                buttons[i].setId(i);
                buttons[i].setTypeface(menuCatFont);

                if (!Constants.menuCatUpper) {
                    buttons[i].setTransformationMethod(null);
                }
                String catName = ((menuCats.get(i).get("cleanCat")).toString()).replace("<br>", "\n");
                String catDesc = ((menuCats.get(i).get("catDesc")).toString()).replace("<br>", "\n");
                String both = catName + System.getProperty("line.separator") + catDesc;

                // enlarge the category name above its description
                SpannableString ss = new SpannableString(both);
                Integer indexCat = catName.length();
                ss.setSpan(new RelativeSizeSpan(1.5f), 0, indexCat, 0);

                buttons[i].setText(ss);

                buttons[i].setBackgroundColor(Color.LTGRAY);
                buttons[i].setTextColor(Color.WHITE);
                buttons[i].setTextSize(Constants.menuCatFontSize);

                buttons[i].setPadding(20, 20, 20, 20);
                linearLayout.addView(buttons[i]);
                buttons[i].setOnClickListener(handleOnClick(buttons[i]));
            }
        }

        // A HorizontalScrollView may hold only one direct child, so the old row is removed before
        // the new one is added.
        scrollView.removeAllViews();
        scrollView.addView(linearLayout);

    }

    /**
     * Requests the menu for the location at locationIdx. Missing order details or locations send
     * the user back. Without a connection it shows the no-data views and returns without sending
     * anything. The reply goes to queryResponseHandler.
     */
    private void pullMenuItems() {

        if (orderDetailDict != null) {
            ArrayList<HashMap<String, Object>> locations = (ArrayList<HashMap<String, Object>>) orderDetailDict.get("locations");
            if (locations == null || locations.isEmpty()) {
                bootEmBack();
            } else {
                String ntwkid = "";
                if (locations.size() > 0) {
                    ntwkid = (String) locations.get(locationIdx).get("ntwkid");
                } else {
                    ntwkid = (String) locations.get(0).get("ntwkid");
                }
                Map<String, String> requestDB = new HashMap<>();

                // The connection check comes before the request, so an offline device sees the
                // no-data views with the dialog hidden instead of waiting on a request.
                if (!AccessUtility.checkInternetConnection(SelectFoodActivity.this)) {
                    AlertDialog.Builder builder = new AlertDialog.Builder(SelectFoodActivity.this);
                    builder.setTitle("No Internet Connection");
                    builder.setMessage("Please verify you have an active internet connection and try again.")
                            .setCancelable(false)
                            .setPositiveButton("OK",
                                    new DialogInterface.OnClickListener() {
                                        public void onClick(DialogInterface dialog, int id) {
                                            dialog.cancel();
                                        }
                                    });
                    AlertDialog alert = builder.create();
                    alert.show();
                    alert.getButton(AlertDialog.BUTTON_POSITIVE).setTextColor(Color.BLACK);
                    hideDialog();

                    listview.setVisibility(View.GONE);
                    mTvnoData.setVisibility(View.VISIBLE);
                    mIvnoData.setVisibility(View.VISIBLE);
                    return;
                }

                // queryNum marks the reply as a menu reply; queryResponseHandler ignores any other
                // value.
                queryNum = 1;
                url = "https://api.orders.example/v1/index.php/api/pullMenuItems";

                requestDB.put("ntwkid", ntwkid);
                // isCatering is sent only for catering orders, while pullOutOfStock is always sent
                // as "1". Items whose in-stock flag is false get a sold-out badge in the list and
                // are refused on tap.
                if (MapsActivity.isCatering) {
                    requestDB.put("isCatering", "1");
                }
                requestDB.put("pullOutOfStock", "1");
                WebServiceCalls.VolleyCallback callback = new WebServiceCalls.VolleyCallback() {
                    @Override
                    public void onReturn(String result) {
                        queryResponseHandler(result);
                    }
                };

                WebServiceCalls.callToAPI(url, requestDB, callback);
            }
        } else {
            bootEmBack();
        }
    }

    /**
     * Attaches the adapter and the row tap handler, which reads the row's item from menuItemArray
     * by catIdx and position, then marks the screen as loaded.
     */
    public void setupList() {

        listview.setAdapter(customAdapter);
        listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, final int position, long id) {

                // A row with price levels is handled by its level buttons, and getView disables
                // it, so a tap on such a row does nothing.
                if (menuItemArray.get(catIdx).get(position).getPrice_levels().size() > 0) {
                } else {
                    // selectedItem is set before the checks below, so it holds this item even when
                    // a check stops the tap.
                    selectedItem = menuItemArray.get(catIdx).get(position);

                    if (!AccessUtility.checkInternetConnection(SelectFoodActivity.this)) {
                        AlertDialog.Builder builder = new AlertDialog.Builder(SelectFoodActivity.this);
                        builder.setTitle("No Internet Connection");
                        builder.setMessage("Please verify you have an active internet connection and try again.")
                                .setCancelable(false)
                                .setPositiveButton("OK",
                                        new DialogInterface.OnClickListener() {
                                            public void onClick(DialogInterface dialog, int id) {
                                                dialog.cancel();
                                            }
                                        });
                        AlertDialog alert = builder.create();
                        alert.show();
                        alert.getButton(AlertDialog.BUTTON_POSITIVE).setTextColor(Color.BLACK);
                        hideDialog();
                        return;
                    }

                    // For api_src "clover", a locked ticket blocks any change to the order. For
                    // any other source the lock flag is set to false.
                    if (Helpers.api_src.equals("clover")) {
                        if (MapsActivity.cloverTicket.getLocked() != null) {
                            if (MapsActivity.cloverTicket.getLocked() == true) {
                                AlertDialog.Builder builder = new AlertDialog.Builder(SelectFoodActivity.this);
                                builder.setTitle("Ticket locked");
                                builder.setMessage("Unable to make changes once ticket has been started. Return to check out to finish order process or exit to map screen to clear out your basket.")
                                        .setCancelable(false)
                                        .setPositiveButton("OK",
                                                new DialogInterface.OnClickListener() {
                                                    public void onClick(DialogInterface dialog, int id) {
                                                        dialog.cancel();
                                                    }
                                                });
                                AlertDialog alert = builder.create();
                                alert.show();
                                alert.getButton(AlertDialog.BUTTON_POSITIVE).setTextColor(Color.BLACK);
                                return;
                            }
                        }
                    } else {
                        MapsActivity.cloverTicket.setLocked(false);
                    }

                    if (Helpers.api_src.equals("clover")) {
                        if (MapsActivity.cloverTicket.getLocked() != null) {
                            if (MapsActivity.cloverTicket.getLocked() == true) {
                                AlertDialog.Builder builder = new AlertDialog.Builder(SelectFoodActivity.this);
                                builder.setTitle("Ticket locked");
                                builder.setMessage("Unable to make changes once ticket has been started. Return to check out to finish order process or exit to map screen to clear out your basket.")
                                        .setCancelable(false)
                                        .setPositiveButton("OK",
                                                new DialogInterface.OnClickListener() {
                                                    public void onClick(DialogInterface dialog, int id) {
                                                        dialog.cancel();
                                                    }
                                                });
                                AlertDialog alert = builder.create();
                                alert.show();
                                alert.getButton(AlertDialog.BUTTON_POSITIVE).setTextColor(Color.BLACK);
                                return;
                            }
                        } else {
                            MapsActivity.cloverTicket.setLocked(false);
                        }
                    }

                    if (!menuItemArray.get(catIdx).get(position).getIn_stock()) {
                        AlertDialog.Builder builder = new AlertDialog.Builder(SelectFoodActivity.this);
                        builder.setTitle("Out of Stock!");
                        builder.setMessage("Item currently out of stock. Please check back later.")
                                .setCancelable(false)
                                .setPositiveButton("OK",
                                        new DialogInterface.OnClickListener() {
                                            public void onClick(DialogInterface dialog, int id) {
                                                dialog.cancel();
                                            }
                                        });
                        AlertDialog alert = builder.create();
                        alert.show();
                        alert.getButton(AlertDialog.BUTTON_POSITIVE).setTextColor(Color.BLACK);
                        return;
                    }
                    // Order types that do not allow future orders refuse items with timing rules:
                    // availableDays other than "daily", or a prep time above zero. A prep time
                    // that does not parse counts as 0. Example: prepTime "15" blocks the tap,
                    // while "abc" does not.
                    if (OrderTypeActivity.selectedOrderType.getAllowsFuture() != true) {
                        Integer prepTime = 0;
                        try {
                            prepTime = Integer.parseInt(menuItemArray.get(catIdx).get(position).getPrepTime());
                        } catch (NumberFormatException nfe) {
                            Log.e("prepTime is NaN", nfe.toString());
                            prepTime = 0;
                        }
                        if (!(menuItemArray.get(catIdx).get(position).getAvailableDays().equals("daily")) || prepTime > 0) {
                            AlertDialog.Builder builder = new AlertDialog.Builder(SelectFoodActivity.this);
                            builder.setTitle("Item Unavailable!");
                            builder.setMessage("Item has special timing rules and the " + OrderTypeActivity.selectedOrderType.getDispName() + " order type does not allow special rules.")
                                    .setCancelable(false)
                                    .setPositiveButton("OK",
                                            new DialogInterface.OnClickListener() {
                                                public void onClick(DialogInterface dialog, int id) {
                                                    dialog.cancel();
                                                }
                                            });
                            AlertDialog alert = builder.create();
                            alert.show();
                            alert.getButton(AlertDialog.BUTTON_POSITIVE).setTextColor(Color.BLACK);
                            return;
                        }
                    }

                    // The first pick shows the map overlay instead of opening options;
                    // confirmLocationShown then lets later picks skip it.
                    if (localConfirmLocationPrompt) {
                        if (confirmLocationShown != true) {
                            SupportMapFragment mapFragment = (SupportMapFragment) getSupportFragmentManager()
                                    .findFragmentById(R.id.map_mV);
                            mapFragment.getMapAsync(SelectFoodActivity.this);
                            dark_screen_view.setVisibility(View.VISIBLE);
                            map_view.setVisibility(View.VISIBLE);
                            confirmLocationShown = true;
                        } else {
                            Intent intent = new Intent(SelectFoodActivity.this, SelectOptionsActivity.class);
                            Banner.getInstance().dismissBanner();
                            intent.putExtra("CATIDX", catIdx);
                            startActivity(intent);
                        }
                    } else {
                        Intent intent = new Intent(SelectFoodActivity.this, SelectOptionsActivity.class);
                        Banner.getInstance().dismissBanner();
                        intent.putExtra("CATIDX", catIdx);
                        startActivity(intent);
                    }

                }
            }
        });
        this.isLoaded = true;
    }

    /**
     * Returns true only for a non-null item whose in-stock flag is non-null and true; a null flag
     * counts as out of stock.
     */
    public static boolean checkInStock(CustomObjects.MenuItem item) {
        if (item != null && item.getIn_stock() != null) {
            if (item.getIn_stock() == true) {
                return true;
            } else {
                return false;
            }
        }
        return false;
    }

    /**
     * Tests each element with equals and returns on the first match. A null target gives false,
     * while a null element in the list throws.
     */
    public static boolean doesContain(ArrayList<String> arrayList, String target) {
        boolean retValue = false;
        for (String e : arrayList) {
            if (e.equals(target)) {
                retValue = true;
                break;
            }
        }

        return retValue;
    }

    /**
     * Groups rawMenuItemArray by clean category name. Categories keep the order in which their
     * names first appear, and items keep reply order. Example: items in categories A, B, A give
     * categories [A, B] and item lists [[1st, 3rd], [2nd]]. Items whose category is the text
     * "null" get no category.
     */
    private void splitMenuData() {

        menuItemArray.clear();
        ArrayList<String> catNames = new ArrayList<>();

        menuCatArray.clear();

        for (CustomObjects.MenuItem item : rawMenuItemArray) {
            String catName = item.getCleanCat();
            // catNames mirrors the names in menuCatArray, so a repeated name adds no second
            // category.
            if (!"null".equals(catName) && !doesContain(catNames, catName)) {
                catNames.add(catName);
                String catDesc = item.getCatDesc();
                HashMap<String, Object> map = new HashMap<>();
                map.put("cleanCat", catName);
                map.put("catDesc", catDesc);
                menuCatArray.add(map);
            }

        }
        for (HashMap<String, Object> map : menuCatArray) {
            String catName = (String) map.get("cleanCat");
            ArrayList<CustomObjects.MenuItem> menuItemsInSubArray = new ArrayList<>();
            if (!catName.equals("") || !catName.equals("null")) {
                for (CustomObjects.MenuItem menuItem : rawMenuItemArray) {
                    if (menuItem.getCleanCat().equals(catName)) {
                        menuItemsInSubArray.add(menuItem);
                    }
                }
            }

            // Both lists are appended in the same loop, so menuItemArray, menuItemCats and
            // menuCatArray stay index-aligned.
            menuItemArray.add(menuItemsInSubArray);
            menuItemCats.add(map);
        }

        // From here on, menuCats and menuItemCats are one list object.
        menuCats = menuItemCats;
    }

    /**
     * Asks the app's own API to relay a GET request to the payment provider's key endpoint for the
     * location at locationIdx, and stores the returned "desc" object in eCommerceObj. It runs from
     * the background task started in onCreate.
     */
    private void getPakpKey() {
        String baseUrl = "";
        Map<String, String> param = new HashMap<>();
        ArrayList<HashMap<String, Object>> locations = (ArrayList<HashMap<String, Object>>) MapsActivity.orderDetailDict.get("locations");
        String posLocationID = (String) locations.get(locationIdx).get("posLocationID");
        String cloverReqd = (String) locations.get(locationIdx).get("cloverReqd");
        // The posLocationID "SANDBOX_MERCHANT_ID" selects the sandbox endpoint and adds a sandbox
        // flag; any other id uses the live endpoint.
        if (posLocationID.equals("SANDBOX_MERCHANT_ID")) {
            param.put("sandbox", "1");
            baseUrl = "https://apisandbox.dev.clover.com/pakms/apikey";
        } else {
            baseUrl = "https://api.clover.com/pakms/apikey";
        }
        param.put("baseurl", baseUrl);
        param.put("urlOverride", "1");
        param.put("reqType", "GET");
        param.put("locationID", posLocationID);
        param.put("cloverReqd", cloverReqd);

        String url = "https://api.orders.example/v1/index.php/api/cloverCall";

        WebServiceCalls.VolleyCallback callback = new WebServiceCalls.VolleyCallback() {
            @Override
            public void onReturn(String result) {
                try {
                    jObject = new JSONObject(result);
                    String dbRequest = jObject.getString("desc");
                    eCommerceObj = Helpers.breakJsonObject(new JSONObject(dbRequest));
                    String eComPakpKey = (String) eCommerceObj.get("apiAccessKey");
                } catch (JSONException e) {
                    System.out.println(e);
                }
            }
        };

        WebServiceCalls.callToAPI(url, param, callback);
    }

    /**
     * Static fetch of payment tenders for the current location's network id. The "desc" array
     * replaces MapsActivity.tenders, and a parse failure leaves the old value in place.
     */
    public static void pullTenders() {
        HashMap<String, String> param = new HashMap<>();
        String newtIndy = (String) OrderTypeActivity.currLocation.get("ntwkid");
        param.put("newtIndy", newtIndy);
        String url = "https://api.orders.example/v1/index.php/api/pullTenders";
        WebServiceCalls.VolleyCallback callback = new WebServiceCalls.VolleyCallback() {
            @Override
            public void onReturn(String result) {
                try {
                    jObject = new JSONObject(result);
                    String dbRequest = jObject.getString("desc");
                    JSONArray tenderJsonArray = new JSONArray(dbRequest);
                    ArrayList<HashMap<String, Object>> customTenders = Helpers.breakJsonArray(tenderJsonArray);
                    MapsActivity.tenders = CreateObjects.createCustomTenders(customTenders);

                } catch (JSONException e) {

                }
            }
        };
        WebServiceCalls.callToAPI(url, param, callback);
    }

    // parses the menu response and builds the category and item lists
    private void queryResponseHandler(String response) {
        String msg = "";
        JSONArray jsonArray;
        // Only menu replies, marked by queryNum 1, are handled. An empty reply returns without
        // touching the views, so the loading dialog stays up.
        if (queryNum == 1) {
            if (!response.equals("")) {
                try {
                    jObject = new JSONObject(response);
                    msg = jObject.getString("msg");
                    // "desc" is read as an array before msg is checked. A reply without an array
                    // there lands in the catch, which shows the no-data views.
                    jsonArray = jObject.getJSONArray("desc");
                    if (msg.equals("success")) {
                        // The lists are emptied before refilling, so a reload replaces the menu
                        // rather than adding to it. Clearing menuCats also empties menuItemCats
                        // once splitMenuData has aliased them.
                        dbRawMenuCats.clear();
                        dbMenuArray.clear();
                        menuCats.clear();
                        menuCatArray.clear();
                        menuCatDescs.clear();
                        rawMenuItemArray.clear();
                        for (int i = 0; i < jsonArray.length(); i++) {
                            HashMap<String, Object> innerMap = new HashMap<String, Object>();
                            innerMap = Helpers.breakJsonObject(((JSONObject) jsonArray.get(i)));
                            if (!doesContain(dbRawMenuCats, (String) innerMap.get("posCat"))) {
                                dbRawMenuCats.add((String) innerMap.get("posCat"));
                            }
                            dbMenuArray.add(innerMap);
                            CustomObjects.MenuItem tempItem = new CustomObjects.MenuItem();
                            tempItem = CreateObjects.createMenuItems(innerMap);
                            rawMenuItemArray.add(tempItem);

                        }
                        // Order matters here: splitMenuData builds the lists, setupMenuCatList
                        // reads menuCats and catIdx, and setupList attaches the adapter that reads
                        // menuItemArray.
                        splitMenuData();
                        setupMenuCatList();
                        setupList();
                        hideDialog();

                        // An empty "desc" array gives no categories and shows the no-data views.
                        if (dbMenuArray.size() == 0) {
                            listview.setVisibility(View.GONE);
                            mTvnoData.setVisibility(View.VISIBLE);
                            mIvnoData.setVisibility(View.VISIBLE);
                        } else {
                            listview.setVisibility(View.VISIBLE);
                            mTvnoData.setVisibility(View.GONE);
                            mIvnoData.setVisibility(View.GONE);
                        }
                    } else {
                        // Any msg other than "success" shows the no-data views.
                        hideDialog();
                        listview.setVisibility(View.GONE);
                        mTvnoData.setVisibility(View.VISIBLE);
                        mIvnoData.setVisibility(View.VISIBLE);
                    }
                } catch (JSONException e) {
                    // A reply that is not JSON, or has no "msg", also lands here.
                    hideDialog();
                    listview.setVisibility(View.GONE);
                    mTvnoData.setVisibility(View.VISIBLE);
                    mIvnoData.setVisibility(View.VISIBLE);
                }
            }
        }
    }

    /**
     * Raises the order-time buffer as the cart value grows: each whole multiple of dlrLO in the
     * rough total adds dlrLO_timeBuff. Example: dlrLO 100, dlrLO_timeBuff 15 and a total of 250
     * give 2 whole multiples and a buffer of 30. A total not above dlrLO changes nothing.
     */
    private void checkDollarLockout() {
        // Both the dollar step and the time step must be positive; otherwise the buffer is left as
        // it is.
        if (OrderTimeActivity.dlrLO > 0 && OrderTimeActivity.dlrLO_timeBuff > 0) {
            Double roughTotal = 0.00;
            roughTotal = OrderTimeActivity.calculateRoughTotal(MapsActivity.finalOrderArray);
            if (roughTotal > OrderTimeActivity.dlrLO) {
                Double test = (roughTotal / (Double.valueOf(OrderTimeActivity.dlrLO)));
                long wholeMultiples = (long) test.doubleValue();
                test = (wholeMultiples * OrderTimeActivity.dlrLO_timeBuff.doubleValue());
                Integer newBuffer = test.intValue();
                // Only a changed buffer is stored. The warning banner and sendBackToTime are set
                // once, while sendBackToTime is still false.
                if (newBuffer.intValue() != OrderTimeActivity.dlrLO_currBuffer.intValue()) {
                    OrderTimeActivity.dlrLO_currBuffer = newBuffer;
                    if (!sendBackToTime) {
                        Banner.make(rootview, getBaseContext(), Banner.WARNING, "Order Time Conflict!\n Due to the value of items in your cart, we will need to re-evaluate your order time before you can checkout. You will be taken to the time selection screen before continuing to checkout.", Banner.TOP);
                        Banner.getInstance().show();
                        sendBackToTime = true;
                    }
                }
            }
        }

    }

    /**
     * Shows the loading dialog, opens checkout and finishes this screen, so back does not return
     * to it.
     */
    private void launchSummaryPayActivity() {
        showDialog();
        Intent intent = new Intent(SelectFoodActivity.this, Checkout_Activity.class);
        startActivity(intent);
        finish();
    }

    /**
     * Works like launchSummaryPayActivity but opens the order time screen, which is where
     * sendBackToTime routes.
     */
    private void launchOrderTimeActivity() {
        showDialog();
        Intent intent = new Intent(SelectFoodActivity.this, OrderTimeActivity.class);
        startActivity(intent);
        finish();
    }

    /**
     * List adapter for the items of the category at catIdx. Changing catIdx and calling
     * notifyDataSetChanged switches the list.
     */
    class CustomAdapter extends BaseAdapter {
        @Override
        public int getCount() {
            int retVal = 0;
            // Before any menu is split there are no categories, so the count is 0 and the loading
            // dialog is hidden.
            if (menuItemArray.size() > 0) {
                retVal = menuItemArray.get(catIdx).size();
            } else {
                hideDialog();
            }
            return retVal;
        }

        /**
         * The click handlers read items from menuItemArray by catIdx and position, not through
         * getItem or getItemId.
         */
        @Override
        public Object getItem(int i) {
            return null;
        }

        @Override
        public long getItemId(int i) {
            return 0;
        }

        /**
         * Inflates a fresh row on every call rather than reusing the recycled view. It then hides
         * all price-level rows and buttons, so only the ones the item needs are shown again.
         */
        @Override
        public View getView(int position, View view, ViewGroup viewGroup) {
            view = getLayoutInflater().inflate(R.layout.layout_listview_select_food, viewGroup, false);
            ImageView imageView = (ImageView) view.findViewById(R.id.imageView_food_item);
            TextView food_name_textView = (TextView) view.findViewById(R.id.textView_food_name);
            TextView food_price_textView = (TextView) view.findViewById(R.id.textView_food_price);
            TextView food_description_textView = (TextView) view.findViewById(R.id.textView_food_description);
            LinearLayout price_level_layout1 = (LinearLayout) view.findViewById(R.id.ll_pl_row1);
            LinearLayout price_level_layout2 = (LinearLayout) view.findViewById(R.id.ll_pl_row2);
            price_level_layout1.setVisibility(View.GONE);
            price_level_layout2.setVisibility(View.GONE);
            Button pl_button1 = (Button) view.findViewById(R.id.button_price_level1);
            Button pl_button2 = (Button) view.findViewById(R.id.button_price_level2);
            Button pl_button3 = (Button) view.findViewById(R.id.button_price_level3);
            Button pl_button4 = (Button) view.findViewById(R.id.button_price_level4);
            Button pl_button5 = (Button) view.findViewById(R.id.button_price_level5);
            Button pl_button6 = (Button) view.findViewById(R.id.button_price_level6);
            pl_button1.setVisibility(View.GONE);
            pl_button2.setVisibility(View.GONE);
            pl_button3.setVisibility(View.GONE);
            pl_button4.setVisibility(View.GONE);
            pl_button5.setVisibility(View.GONE);
            pl_button6.setVisibility(View.GONE);
            Button soldOutButton = (Button) view.findViewById(R.id.soldOut_button);

            food_name_textView.setTypeface(menuItemFont);
            food_price_textView.setTypeface(menuItemPriceFont);
            food_description_textView.setTypeface(menuItemDescFont);

            food_name_textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, Constants.menuItemFontSize);
            food_price_textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, Constants.menuItemPriceFontSize);
            food_description_textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, Constants.menuItemDescFontSize);

            // position is in range because getCount returns the size of this same category list.
            CustomObjects.MenuItem menuItem = menuItemArray.get(catIdx).get(position);

            String itemName = menuItem.getCleanName();
            itemName = itemName.replace("<br>", "\n");
            // Constants.menuItemUpper switches item names to upper case; the "<br>" markers have
            // already become newlines.
            if (!Constants.menuItemUpper) {
                food_name_textView.setText(itemName);
            } else {
                food_name_textView.setText(itemName.toUpperCase());
            }

            // The sold-out badge is only visual; the stock checks in the click handlers are what
            // refuse the pick.
            if (!checkInStock(menuItem)){
                soldOutButton.setVisibility(View.VISIBLE);
            }

            String picture = menuItem.getImg();
            // An image name that is present and not "null" sets the image height from a dp
            // constant, rounded to the nearest pixel. Example: 120 dp at density 2.5 gives 300 +
            // 0.5, which truncates to 300 px. Otherwise the image view is removed from the layout.
            if (!(picture == null) && picture.equals("null") == false && picture.equals("") == false) {
                Context context = AppApplication.getContext();
                float densityMultiplier = context.getResources().getDisplayMetrics().density;
                int height = (int) (Constants.menuImgHeightConstraint * densityMultiplier + 0.5f);
                imageView.getLayoutParams().height = height;
                imageView.requestLayout();

                // As for upsells, api_src "square" uses getImg whole as the image address.
                String imageurl = "https://api.orders.example/v1/uploads/foodimages/" + picture;
                if (Helpers.api_src.equals("square")) {
                    imageurl = menuItem.getImg();
                }
                // When the last row's image loads or fails, the loading dialog is hidden.
                // Returning false lets Glide still set the image or error drawable itself.
                Glide.with(SelectFoodActivity.this).load(imageurl).listener(new RequestListener<String, GlideDrawable>() {
                    @Override
                    public boolean onException(Exception e, String model, Target<GlideDrawable> target, boolean isFirstResource) {
                        if (position == (menuItemArray.get(catIdx).size()) - 1) {
                            hideDialog();
                        }
                        return false;
                    }

                    @Override
                    public boolean onResourceReady(GlideDrawable resource, String model, Target<GlideDrawable> target, boolean isFromMemoryCache, boolean isFirstResource) {
                        if (position == (menuItemArray.get(catIdx).size()) - 1) {
                            hideDialog();
                        }
                        return false;
                    }
                }).into(imageView);
            } else {
                imageView.setVisibility(View.GONE);
            }

            // Prices are stored in cents as a Double, so dividing by 100 gives dollars, and
            // Locale.US fixes the decimal point. Example: 1299 gives "12.99".
            Double price = menuItem.getPrice_per_unit() / 100;
            String priceText = String.format(Locale.US, "%.2f", price);

            String description = menuItem.getCleanDesc();
            description = description.replace("<br>", "\n");


            // A description of "NULL" leaves the text view blank. The check reads getCleanDesc,
            // not the text after the newline replacement.
            if (!menuItem.getCleanDesc().equals("NULL")) {
                if (!Constants.menuItemDescUpper) {
                    food_description_textView.setText(description);
                } else {
                    food_description_textView.setText(description.toUpperCase());
                }
            }

            // Items with price levels show level buttons instead of the price label, and the row
            // itself is disabled so only the buttons react. The second button row appears only
            // when there are more than two levels.
            if (menuItem.getPrice_levels().size() > 0) {
                price_level_layout1.setVisibility(View.VISIBLE);
                if (menuItem.getPrice_levels().size() > 2) {
                    price_level_layout2.setVisibility(View.VISIBLE);
                }
                pl_button1.setVisibility(View.VISIBLE);
                food_price_textView.setVisibility(View.INVISIBLE);
                view.setEnabled(false);
                // With modifier price levels, each level gets its own button, up to the six
                // available. A tap keeps the whole item but marks the chosen level selected.
                if (menuItem.getModPriceLevels() == true){
                    ArrayList<Button> buttonArray = new ArrayList<>(Arrays.asList(pl_button1, pl_button2, pl_button3, pl_button4, pl_button5, pl_button6));
                    String plName1 = menuItem.getPrice_levels().get(0).getPlName();
                    Double priceLevelPrice1 = menuItem.getPrice_levels().get(0).getPrice_per_unit();
                    priceLevelPrice1 = priceLevelPrice1 / 100;
                    String priceLevelPrice1String = String.format(Locale.US, "%.2f", priceLevelPrice1);
                    Boolean in_stock = menuItem.getPrice_levels().get(0).getIn_stock();
                    String string_obj_to_display = (plName1) + "\n" + "$" + priceLevelPrice1String;
                    pl_button1.setTag(0);
                    if (in_stock != true) {
                        pl_button1.setText("Sold Out" + "\n");
                        pl_button1.getBackground().setColorFilter(Color.LTGRAY, PorterDuff.Mode.SRC_IN);
                    } else {
                        pl_button1.setText(string_obj_to_display);
                        Integer thisColor = AppApplication.getContext().getResources().getColor(R.color.buttonBackgroundColor);
                        pl_button1.getBackground().setColorFilter(thisColor, PorterDuff.Mode.SRC_IN);
                    }
                    String plName2 = menuItem.getPrice_levels().get(1).getPlName();
                    Double priceLevelPrice2 = menuItem.getPrice_levels().get(1).getPrice_per_unit();
                    priceLevelPrice2 = priceLevelPrice2 / 100;
                    String priceLevelPrice2String = String.format(Locale.US, "%.2f", priceLevelPrice2);
                    in_stock = menuItem.getPrice_levels().get(1).getIn_stock();
                    string_obj_to_display = (plName2) + "\n" + "$" + priceLevelPrice2String;
                    if (in_stock != true) {
                        pl_button2.setText("Sold Out" + "\n");
                        pl_button2.getBackground().setColorFilter(Color.LTGRAY, PorterDuff.Mode.SRC_IN);
                    } else {
                        pl_button2.setText(string_obj_to_display);
                        Integer thisColor = AppApplication.getContext().getResources().getColor(R.color.buttonBackgroundColor);
                        pl_button2.getBackground().setColorFilter(thisColor, PorterDuff.Mode.SRC_IN);
                        pl_button2.setTag(2);
                    }
                    pl_button2.setVisibility(View.VISIBLE);
                    // Button i shows level i and is tagged i + 1; levels past the last button are
                    // not shown. clickIdx captures i for its listener.
                    for (int i = 0; i < menuItem.getPrice_levels().size() && i < buttonArray.size(); i++) {
                        String plName = menuItem.getPrice_levels().get(i).getPlName();
                        Boolean in_stock1 = menuItem.getPrice_levels().get(i).getIn_stock();
                        Double price_perUnit = menuItem.getPrice_levels().get(i).getPrice_per_unit();
                        price_perUnit = price_perUnit / 100;
                        String price_perUnitString = String.format(Locale.US, "%.2f", price_perUnit);
                        String string_to_display = (plName) + "\n" + "$" + price_perUnitString;
                        Button tempButton = buttonArray.get(i);
                        Integer clickIdx = i;
                        if (in_stock1 != true) {
                            tempButton.setText("Sold Out" + "\n");
                            tempButton.getBackground().setColorFilter(Color.LTGRAY, PorterDuff.Mode.SRC_IN);
                        } else {
                            tempButton.setText(string_to_display);
                            Integer thisColor = AppApplication.getContext().getResources().getColor(R.color.buttonBackgroundColor);
                            tempButton.getBackground().setColorFilter(thisColor, PorterDuff.Mode.SRC_IN);
                        }
                        int indexPos = i + 1;
                        tempButton.setTag(indexPos);
                        tempButton.setVisibility(View.VISIBLE);
                        // A level tap repeats the row tap's checks (connection, ticket lock, then
                        // stock and timing of the level itself), and only then stores the item and
                        // opens options or the map prompt.
                        tempButton.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                if (!AccessUtility.checkInternetConnection(SelectFoodActivity.this)) {
                                    AlertDialog.Builder builder = new AlertDialog.Builder(SelectFoodActivity.this);
                                    builder.setTitle("No Internet Connection");
                                    builder.setMessage("Please verify you have an active internet connection and try again.")
                                            .setCancelable(false)
                                            .setPositiveButton("OK",
                                                    new DialogInterface.OnClickListener() {
                                                        public void onClick(DialogInterface dialog, int id) {
                                                            dialog.cancel();
                                                        }
                                                    });
                                    AlertDialog alert = builder.create();
                                    alert.show();
                                    alert.getButton(AlertDialog.BUTTON_POSITIVE).setTextColor(Color.BLACK);
                                    hideDialog();
                                    return;
                                }
                                if (Helpers.api_src.equals("clover")) {
                                    if (MapsActivity.cloverTicket.getLocked() != null) {
                                        if (MapsActivity.cloverTicket.getLocked() == true) {
                                            AlertDialog.Builder builder = new AlertDialog.Builder(SelectFoodActivity.this);
                                            builder.setTitle("Ticket locked");
                                            builder.setMessage("Unable to make changes once ticket has been started.")
                                                    .setCancelable(false)
                                                    .setPositiveButton("OK",
                                                            new DialogInterface.OnClickListener() {
                                                                public void onClick(DialogInterface dialog, int id) {
                                                                    dialog.cancel();
                                                                }
                                                            });
                                            AlertDialog alert = builder.create();
                                            alert.show();
                                            alert.getButton(AlertDialog.BUTTON_POSITIVE).setTextColor(Color.BLACK);
                                            return;
                                        }
                                    } else {
                                        MapsActivity.cloverTicket.setLocked(false);
                                    }
                                }
                                // The level is read from the clone, and its selected flag is set
                                // there before the clone becomes selectedItem.
                                CustomObjects.MenuItem selectedMenuItem = menuItemArray.get(catIdx).get(position);
                                CustomObjects.MenuItem newItem = selectedMenuItem.clone();
                                CustomObjects.PriceLevel tempPlObj = newItem.getPrice_levels().get(clickIdx);
                                if (!tempPlObj.getIn_stock()) {
                                    AlertDialog.Builder builder = new AlertDialog.Builder(SelectFoodActivity.this);
                                    builder.setTitle("Out of Stock!");
                                    builder.setMessage("Item currently out of stock. Please check back later.")
                                            .setCancelable(false)
                                            .setPositiveButton("OK",
                                                    new DialogInterface.OnClickListener() {
                                                        public void onClick(DialogInterface dialog, int id) {
                                                            dialog.cancel();
                                                        }
                                                    });
                                    AlertDialog alert = builder.create();
                                    alert.show();
                                    alert.getButton(AlertDialog.BUTTON_POSITIVE).setTextColor(Color.BLACK);
                                    return;
                                }
                                if (OrderTypeActivity.selectedOrderType.getAllowsFuture() != true) {
                                    Integer prepTime = 0;
                                    try {
                                        prepTime = Integer.parseInt(tempPlObj.getPrepTime());
                                    } catch (NumberFormatException nfe) {
                                        Log.e("prepTime is NaN", nfe.toString());
                                        prepTime = 0;
                                    }
                                    if (!(tempPlObj.getAvailableDays().equals("daily")) || prepTime > 0) {
                                        AlertDialog.Builder builder = new AlertDialog.Builder(SelectFoodActivity.this);
                                        builder.setTitle("Item Unavailable!");
                                        builder.setMessage("Item has special timing rules and the " + OrderTypeActivity.selectedOrderType.getDispName() + " order type does not allow special rules.")
                                                .setCancelable(false)
                                                .setPositiveButton("OK",
                                                        new DialogInterface.OnClickListener() {
                                                            public void onClick(DialogInterface dialog, int id) {
                                                                dialog.cancel();
                                                            }
                                                        });
                                        AlertDialog alert = builder.create();
                                        alert.show();
                                        alert.getButton(AlertDialog.BUTTON_POSITIVE).setTextColor(Color.BLACK);
                                        return;
                                    }
                                }

                                if (newItem.getModPriceLevels() == true){
                                    newItem.getPrice_levels().get(clickIdx).setSelected(true);
                                    selectedItem = newItem;
                                }
                                if (localConfirmLocationPrompt) {
                                    if (confirmLocationShown != true) {
                                        SupportMapFragment mapFragment = (SupportMapFragment) getSupportFragmentManager()
                                                .findFragmentById(R.id.map_mV);
                                        mapFragment.getMapAsync(SelectFoodActivity.this);
                                        dark_screen_view.setVisibility(View.VISIBLE);
                                        map_view.setVisibility(View.VISIBLE);
                                        confirmLocationShown = true;
                                    } else {
                                        Intent intent = new Intent(SelectFoodActivity.this, SelectOptionsActivity.class);
                                        Banner.getInstance().dismissBanner();
                                        intent.putExtra("CATIDX", catIdx);
                                        startActivity(intent);
                                    }
                                } else {
                                    Intent intent = new Intent(SelectFoodActivity.this, SelectOptionsActivity.class);
                                    Banner.getInstance().dismissBanner();
                                    intent.putExtra("CATIDX", catIdx);
                                    startActivity(intent);
                                }
                            }
                        });
                    }
                }
                else{
                    // Without modifier price levels, button 1 stands for the item at its base
                    // price under the first level's parent name, and buttons 2 to 6 show levels 0
                    // to 4. Example: three levels fill buttons 2, 3 and 4, and clickIdx i picks
                    // level i.
                    String temp_pl_parent = menuItem.getPrice_levels().get(0).getParentName();
                    Boolean in_stock = menuItem.getIn_stock();

                    ArrayList<Button> buttonArray = new ArrayList<>(Arrays.asList(pl_button2, pl_button3, pl_button4, pl_button5, pl_button6));
                    String string_obj_to_display = (temp_pl_parent) + "\n" + "$" + priceText;
                    if (in_stock != true) {
                        pl_button1.setText("Sold Out" + "\n");
                        pl_button1.getBackground().setColorFilter(Color.LTGRAY, PorterDuff.Mode.SRC_IN);
                    } else {
                        pl_button1.setText(string_obj_to_display);
                        Integer thisColor = AppApplication.getContext().getResources().getColor(R.color.buttonBackgroundColor);
                        pl_button1.getBackground().setColorFilter(thisColor, PorterDuff.Mode.SRC_IN);
                    }
                    pl_button1.setTag(0);
                    for (int i = 0; (i < menuItem.getPrice_levels().size()) && (i < buttonArray.size()); i++) {
                        String name = menuItem.getPrice_levels().get(i).getName();
                        Boolean in_stock1 = menuItem.getPrice_levels().get(i).getIn_stock();
                        Double price_perUnit = menuItem.getPrice_levels().get(i).getPrice_per_unit();
                        price_perUnit = price_perUnit / 100;
                        String price_perUnitString = String.format(Locale.US, "%.2f", price_perUnit);
                        String string_to_display = (name) + "\n" + "$" + price_perUnitString;
                        Button tempButton = buttonArray.get(i);
                        Integer clickIdx = i;
                        if (in_stock1 != true) {
                            tempButton.setText("Sold Out" + "\n");
                            tempButton.getBackground().setColorFilter(Color.LTGRAY, PorterDuff.Mode.SRC_IN);
                        } else {
                            tempButton.setText(string_to_display);
                            Integer thisColor = AppApplication.getContext().getResources().getColor(R.color.buttonBackgroundColor);
                            tempButton.getBackground().setColorFilter(thisColor, PorterDuff.Mode.SRC_IN);
                        }
                        int indexPos = i + 1;
                        tempButton.setTag(indexPos);
                        tempButton.setVisibility(View.VISIBLE);
                        tempButton.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                if (!AccessUtility.checkInternetConnection(SelectFoodActivity.this)) {
                                    AlertDialog.Builder builder = new AlertDialog.Builder(SelectFoodActivity.this);
                                    builder.setTitle("No Internet Connection");
                                    builder.setMessage("Please verify you have an active internet connection and try again.")
                                            .setCancelable(false)
                                            .setPositiveButton("OK",
                                                    new DialogInterface.OnClickListener() {
                                                        public void onClick(DialogInterface dialog, int id) {
                                                            dialog.cancel();
                                                        }
                                                    });
                                    AlertDialog alert = builder.create();
                                    alert.show();
                                    alert.getButton(AlertDialog.BUTTON_POSITIVE).setTextColor(Color.BLACK);
                                    hideDialog();
                                    return;
                                }
                                if (Helpers.api_src.equals("clover")) {
                                    if (MapsActivity.cloverTicket.getLocked() != null) {
                                        if (MapsActivity.cloverTicket.getLocked() == true) {
                                            AlertDialog.Builder builder = new AlertDialog.Builder(SelectFoodActivity.this);
                                            builder.setTitle("Ticket locked");
                                            builder.setMessage("Unable to make changes once ticket has been started. Return to check out to finish order process or exit to map screen to clear out your basket.")
                                                    .setCancelable(false)
                                                    .setPositiveButton("OK",
                                                            new DialogInterface.OnClickListener() {
                                                                public void onClick(DialogInterface dialog, int id) {
                                                                    dialog.cancel();
                                                                }
                                                            });
                                            AlertDialog alert = builder.create();
                                            alert.show();
                                            alert.getButton(AlertDialog.BUTTON_POSITIVE).setTextColor(Color.BLACK);
                                            return;
                                        }
                                    } else {
                                        MapsActivity.cloverTicket.setLocked(false);
                                    }
                                }
                                CustomObjects.MenuItem selectedMenuItem = menuItemArray.get(catIdx).get(position);
                                CustomObjects.MenuItem newItem = selectedMenuItem.clone();
                                // The clone becomes a standalone item for the chosen level. Its
                                // name gets a size code, and its ids, price, timing, passcode,
                                // discount eligibility, quantity limits, inventory fields and alt
                                // name are copied from the level. Its level list is emptied, so it
                                // carries no levels of its own.
                                if (newItem.getModPriceLevels() != true) {
                                    CustomObjects.PriceLevel tempPlObj = newItem.getPrice_levels().get(clickIdx);
                                    if (!tempPlObj.getIn_stock()) {
                                        AlertDialog.Builder builder = new AlertDialog.Builder(SelectFoodActivity.this);
                                        builder.setTitle("Out of Stock!");
                                        builder.setMessage("Item currently out of stock. Please check back later.")
                                                .setCancelable(false)
                                                .setPositiveButton("OK",
                                                        new DialogInterface.OnClickListener() {
                                                            public void onClick(DialogInterface dialog, int id) {
                                                                dialog.cancel();
                                                            }
                                                        });
                                        AlertDialog alert = builder.create();
                                        alert.show();
                                        alert.getButton(AlertDialog.BUTTON_POSITIVE).setTextColor(Color.BLACK);
                                        return;
                                    }
                                    if (OrderTypeActivity.selectedOrderType.getAllowsFuture() != true) {
                                        Integer prepTime = 0;

                                        try {
                                            prepTime = Integer.parseInt(tempPlObj.getPrepTime());
                                        } catch (NumberFormatException nfe) {
                                            Log.e("prepTime is NaN", nfe.toString());
                                            prepTime = 0;
                                        }
                                        if (!(tempPlObj.getAvailableDays().equals("daily")) || prepTime > 0) {
                                            AlertDialog.Builder builder = new AlertDialog.Builder(SelectFoodActivity.this);
                                            builder.setTitle("Item Unavailable!");
                                            builder.setMessage("Item has special timing rules and the " + OrderTypeActivity.selectedOrderType.getDispName() + " order type does not allow special rules.")
                                                    .setCancelable(false)
                                                    .setPositiveButton("OK",
                                                            new DialogInterface.OnClickListener() {
                                                                public void onClick(DialogInterface dialog, int id) {
                                                                    dialog.cancel();
                                                                }
                                                            });
                                            AlertDialog alert = builder.create();
                                            alert.show();
                                            alert.getButton(AlertDialog.BUTTON_POSITIVE).setTextColor(Color.BLACK);
                                            return;
                                        }
                                    }
                                    // Size names are compared in lower case: small, medium and
                                    // large become SM, MD and LG, and any other name is used as
                                    // written. Example: the item "Fries" with the level "Large"
                                    // becomes "Fries - LG".
                                    String sizeName = tempPlObj.getName();
                                    String sizeNameAbrev = "";
                                    sizeName = sizeName.toLowerCase();
                                    switch (sizeName) {
                                        case "small":
                                            sizeNameAbrev = "SM";
                                            break;
                                        case "medium":
                                            sizeNameAbrev = "MD";
                                            break;
                                        case "large":
                                            sizeNameAbrev = "LG";
                                            break;
                                        default:
                                            sizeNameAbrev = tempPlObj.getName();
                                            break;
                                    }
                                    String name = newItem.getCleanName() + " - " + sizeNameAbrev;
                                    newItem.setName(name);
                                    newItem.setCleanName(name);
                                    // From here on the item's ids are the level's, so any later
                                    // match on getDbMenuItemID, such as in checkUpsells, sees the
                                    // level's id.
                                    newItem.setDbMenuItemID(tempPlObj.getDbID());
                                    newItem.setPrice_per_unit(tempPlObj.getPrice_per_unit());
                                    newItem.setId(tempPlObj.getId());
                                    newItem.setPos_id(tempPlObj.getId());
                                    newItem.setPrice_levels(new ArrayList<CustomObjects.PriceLevel>());
                                    newItem.setBaseMenuItemID(tempPlObj.getBaseMenuItemId());
                                    newItem.setPrepTime(tempPlObj.getPrepTime());
                                    newItem.setAvailableDays(tempPlObj.getAvailableDays());
                                    newItem.setPasscode(tempPlObj.getPassCode());
                                    newItem.setDiscountEligible(tempPlObj.getDiscountEligible());
                                    newItem.setMinQty(tempPlObj.getMinQty());
                                    newItem.setMaxQty(tempPlObj.getMaxQty());
                                    newItem.setTrackInventory(tempPlObj.getTrackInventory());
                                    newItem.setMinStockCtAllowed(tempPlObj.getMinStockCtAllowed());
                                    newItem.setIn_stock(tempPlObj.getIn_stock());
                                    newItem.setAltName(tempPlObj.getAltName());
                                }
                                else{
                                    newItem.getPrice_levels().get(1).setSelected(true);
                                }
                                selectedItem = newItem;


                                if (localConfirmLocationPrompt) {
                                    if (confirmLocationShown != true) {
                                        SupportMapFragment mapFragment = (SupportMapFragment) getSupportFragmentManager()
                                                .findFragmentById(R.id.map_mV);
                                        mapFragment.getMapAsync(SelectFoodActivity.this);
                                        dark_screen_view.setVisibility(View.VISIBLE);
                                        map_view.setVisibility(View.VISIBLE);
                                        confirmLocationShown = true;
                                    } else {
                                        Intent intent = new Intent(SelectFoodActivity.this, SelectOptionsActivity.class);
                                        Banner.getInstance().dismissBanner();
                                        intent.putExtra("CATIDX", catIdx);
                                        startActivity(intent);
                                    }
                                } else {
                                    Intent intent = new Intent(SelectFoodActivity.this, SelectOptionsActivity.class);
                                    Banner.getInstance().dismissBanner();
                                    intent.putExtra("CATIDX", catIdx);
                                    startActivity(intent);
                                }
                            }
                        });
                    }
                }
                // Button 1 picks the item itself. The same checks run against the cloned item, its
                // name gets the size code of the first level's parent name, and with modifier
                // levels the first level is marked selected.
                pl_button1.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // selectedItem first takes the menu's own instance, so it is set even when
                        // a check below stops the tap. It is replaced by the clone later when the
                        // clone has price levels.
                        selectedItem = menuItemArray.get(catIdx).get(position);
                        if (!AccessUtility.checkInternetConnection(SelectFoodActivity.this)) {
                            AlertDialog.Builder builder = new AlertDialog.Builder(SelectFoodActivity.this);
                            builder.setTitle("No Internet Connection");
                            builder.setMessage("Please verify you have an active internet connection and try again.")
                                    .setCancelable(false)
                                    .setPositiveButton("OK",
                                            new DialogInterface.OnClickListener() {
                                                public void onClick(DialogInterface dialog, int id) {
                                                    dialog.cancel();
                                                }
                                            });
                            AlertDialog alert = builder.create();
                            alert.show();
                            alert.getButton(AlertDialog.BUTTON_POSITIVE).setTextColor(Color.BLACK);
                            hideDialog();
                            return;
                        }
                        if (Helpers.api_src.equals("clover")) {
                            if (MapsActivity.cloverTicket.getLocked() != null) {
                                if (MapsActivity.cloverTicket.getLocked() == true) {
                                    AlertDialog.Builder builder = new AlertDialog.Builder(SelectFoodActivity.this);
                                    builder.setTitle("Ticket locked");
                                    builder.setMessage("Unable to make changes once ticket has been started.")
                                            .setCancelable(false)
                                            .setPositiveButton("OK",
                                                    new DialogInterface.OnClickListener() {
                                                        public void onClick(DialogInterface dialog, int id) {
                                                            dialog.cancel();
                                                        }
                                                    });
                                    AlertDialog alert = builder.create();
                                    alert.show();
                                    alert.getButton(AlertDialog.BUTTON_POSITIVE).setTextColor(Color.BLACK);
                                    return;
                                }
                            } else {
                                MapsActivity.cloverTicket.setLocked(false);
                            }
                        }
                        CustomObjects.MenuItem selectedMenuItem = menuItemArray.get(catIdx).get(position);
                        CustomObjects.MenuItem newItem = selectedMenuItem.clone();
                        // Stock is checked on the clone of the base item, not on any of its
                        // levels.
                        if (!newItem.getIn_stock()) {
                            AlertDialog.Builder builder = new AlertDialog.Builder(SelectFoodActivity.this);
                            builder.setTitle("Out of Stock!");
                            builder.setMessage("Item currently out of stock. Please check back later.")
                                    .setCancelable(false)
                                    .setPositiveButton("OK",
                                            new DialogInterface.OnClickListener() {
                                                public void onClick(DialogInterface dialog, int id) {
                                                    dialog.cancel();
                                                }
                                            });
                            AlertDialog alert = builder.create();
                            alert.show();
                            alert.getButton(AlertDialog.BUTTON_POSITIVE).setTextColor(Color.BLACK);
                            return;
                        }
                        if (OrderTypeActivity.selectedOrderType.getAllowsFuture() != true) {
                            Integer prepTime = 0;
                            try {
                                prepTime = Integer.parseInt(newItem.getPrepTime());
                            } catch (NumberFormatException nfe) {
                                Log.e("prepTime is NaN", nfe.toString());
                                prepTime = 0;
                            }
                            if (!(newItem.getAvailableDays().equals("daily")) || prepTime > 0) {
                                AlertDialog.Builder builder = new AlertDialog.Builder(SelectFoodActivity.this);
                                builder.setTitle("Item Unavailable!");
                                builder.setMessage("Item has special timing rules and the " + OrderTypeActivity.selectedOrderType.getDispName() + " order type does not allow special rules.")
                                        .setCancelable(false)
                                        .setPositiveButton("OK",
                                                new DialogInterface.OnClickListener() {
                                                    public void onClick(DialogInterface dialog, int id) {
                                                        dialog.cancel();
                                                    }
                                                });
                                AlertDialog alert = builder.create();
                                alert.show();
                                alert.getButton(AlertDialog.BUTTON_POSITIVE).setTextColor(Color.BLACK);
                                return;
                            }
                        }
                        if (newItem.getPrice_levels().size() > 0) {
                            CustomObjects.PriceLevel tempPlObj = newItem.getPrice_levels().get(0);
                            String sizeName = tempPlObj.getParentName();
                            String sizeNameAbrev = "";
                            sizeName = sizeName.toLowerCase();
                            // Same size codes as on the level buttons. Example: the parent name
                            // "Small" turns "Burger" into "Burger - SM".
                            switch (sizeName) {
                                case "small":
                                    sizeNameAbrev = "SM";
                                    break;
                                case "medium":
                                    sizeNameAbrev = "MD";
                                    break;
                                case "large":
                                    sizeNameAbrev = "LG";
                                    break;
                                default:
                                    sizeNameAbrev = tempPlObj.getParentName();
                                    break;
                            }


                            String cleanName = newItem.getCleanName();
                            newItem.setName(cleanName + " - " + sizeNameAbrev);
                            newItem.setCleanName(cleanName + " - " + sizeNameAbrev);
                            selectedItem = newItem;
                        }
                        if (newItem.getModPriceLevels() == true){
                            newItem.getPrice_levels().get(0).setSelected(true);
                            selectedItem = newItem;
                        }

                        if (localConfirmLocationPrompt) {
                            if (confirmLocationShown != true) {
                                SupportMapFragment mapFragment = (SupportMapFragment) getSupportFragmentManager()
                                        .findFragmentById(R.id.map_mV);
                                mapFragment.getMapAsync(SelectFoodActivity.this);
                                dark_screen_view.setVisibility(View.VISIBLE);
                                map_view.setVisibility(View.VISIBLE);
                                confirmLocationShown = true;
                            } else {
                                Intent intent = new Intent(SelectFoodActivity.this, SelectOptionsActivity.class);
                                Banner.getInstance().dismissBanner();
                                intent.putExtra("CATIDX", catIdx);
                                startActivity(intent);
                            }
                        } else {
                            Intent intent = new Intent(SelectFoodActivity.this, SelectOptionsActivity.class);
                            Banner.getInstance().dismissBanner();
                            intent.putExtra("CATIDX", catIdx);
                            startActivity(intent);
                        }
                    }
                });
            } else {
                // Items without levels show the price label and a tappable row; a zero price shows
                // no price text.
                price_level_layout1.setVisibility(View.GONE);
                price_level_layout2.setVisibility(View.GONE);
                food_price_textView.setVisibility(View.VISIBLE);
                view.setEnabled(true);
                if (menuItem.getPrice_per_unit() > 0) {
                    food_price_textView.setText("$" + priceText);
                } else {
                    food_price_textView.setText("");
                }
            }

            // Binding the last row of the category also hides the loading dialog, whether or not
            // that row has an image.
            if (position == (menuItemArray.get(catIdx).size()) - 1) {
                hideDialog();
            }

            return view;
        }
    }
}
