/*
 * Builds a list of businesses that can take orders from one API response, and sends a tapped
 * business to location selection or straight to food selection. onCreate shows a progress dialog
 * that cannot be cancelled, asks for fine location permission, wires the settings sheet, then
 * calls pullOrderNowOptions. That request's callback passes the response to queryResponseHandler,
 * which groups rows by business name into resultArray and then calls setupList to attach
 * CustomAdapter. The chosen business and location index reach later screens through static fields
 * on MapsActivity and SelectFoodActivity; the intents started here carry no extras. The parity of
 * tapCount decides whether the home button opens or closes the settings sheet overlay.
 */
package gng.gonogomo.gonogo.mobileordering.com.yaschicken;

import android.Manifest;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.afollestad.materialdialogs.MaterialDialog;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.drawable.GlideDrawable;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class OrderNowActivity extends AppCompatActivity {

    /**
     * Request code sent with the location permission request, so a permission result can be
     * matched to this request.
     */
    public static final int MY_PERMISSIONS_REQUEST_LOCATION = 99;

    private static final String TAG = "OrderNowActivity";
    private static final int PAGE_SIZE = 20;

    private Toolbar mToolBar;
    private ListView listview;
    /**
     * Counts toggles of the settings sheet, and its parity tracks the sheet's state. Starting at
     * 0, a home tap sees an even count, opens the sheet and makes it 1. Tapping the dark overlay
     * closes the sheet and makes it 2, so the next home tap opens it again. Every path that closes
     * the sheet must add one, or the next home tap does the opposite of what the user expects.
     */
    private Integer tapCount = 0;
    private int loopCt = 0;
    /**
     * Size of the tapped business's locations list. A value above 1 sends the user to the location
     * picker instead of straight to food selection.
     */
    private Integer locationCount = 1;
    private EditText mEtSearch;
    private ImageButton mIbMapIcon;
    private Button mBtnCancel;
    private RecyclerView mRvMyBusinesses;
    private TextView mTvnoData;
    private ImageView mIvnoData;
    /**
     * Set to 1 just before the only request is sent; queryResponseHandler parses the response only
     * while it equals 1.
     */
    private Integer queryNum;
    private boolean mIsLoading = false;
    private boolean mIsLastPage = false;
    private int offset = 0;
    private static MaterialDialog mErrorDialog;
    private ArrayList<CustomObjects.MenuItem> menuItemArray = new ArrayList<>();
    private SharedPreferences settings;


    // Settings containers
    private RelativeLayout darkScreen;
    private RelativeLayout settingsSheet;
    private Button buttonPaymentInfo;
    private Button buttonUpdateAccount;
    private Button buttonContactUs;
    private Button buttonSignOut;
    private LinearLayoutManager layoutManager;
    private ProgressDialog mDialog;
    private static JSONObject jObject = new JSONObject();
    private static JSONArray jArray = new JSONArray();
    private String url = "";
    /**
     * One map per distinct business name, with keys businessname, businessCategory, logourl,
     * mo_img, businessid and locations, the last being a list of per-location maps. The adapter
     * and the item click listener both index into it by list position.
     */
    private ArrayList<HashMap<String,Object>> resultArray = new ArrayList<>();
    private CustomAdapter customAdapter = new CustomAdapter();
    /**
     * Kept in the same order as resultArray, so a name's index here is also its business's index
     * there; used both to find repeats and to look them up.
     */
    private ArrayList<String> businessNames = new ArrayList<>();

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Dismisses the progress dialog so it is not left attached to a window whose activity is
        // gone.
        mDialog.dismiss();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_order_now);

        settings = getSharedPreferences("UserInfo", MODE_PRIVATE);

        mTvnoData = findViewById(R.id.textView_no_data);
        mIvnoData = findViewById(R.id.imageView_no_data);

        darkScreen =  findViewById(R.id.RelativeLayout_DarkScreen);
        settingsSheet = findViewById(R.id.RelativeLayout_Settings);
        buttonPaymentInfo = findViewById(R.id.button_payment_info);
        buttonUpdateAccount = findViewById(R.id.button_update_account);
        buttonContactUs = findViewById(R.id.button_contact_us);
        buttonSignOut = findViewById(R.id.button_sign_out);

        // Shown before the request goes out, and stays up until a hide call runs: on the offline
        // path, in setupList when nothing was parsed, or when a row is drawn.
        mDialog = new ProgressDialog(OrderNowActivity.this);
        mDialog.setMessage("Loading...");
        mDialog.setCancelable(false);
        mDialog.setIndeterminate(true);
        mDialog.show();

        // Clears the shared order list each time this screen is created, so a new order starts
        // empty.
        MapsActivity.finalOrderArray.clear();

        listview = findViewById(R.id.lV_order_now);

        // The return value is not used; the request runs asynchronously and the list loads
        // whatever the user answers.
        checkLocationPermission();

        buttonPaymentInfo.setOnClickListener(new View.OnClickListener() {

            public void onClick(View v) {
                // Offline, the alert is shown and the method returns before the sheet is closed or
                // tapCount changes, so the sheet stays open and the parity stays in step.
                boolean online = AccessUtility.checkInternetConnection(OrderNowActivity.this);
                if(!online){
                    AlertDialog.Builder builder = new AlertDialog.Builder(OrderNowActivity.this);
                    builder.setTitle("No Internet Connection");
                    builder.setMessage("Please verify you have an active internet connection and try again.")
                            .setCancelable(false)
                            .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int id) {
                                    dialog.cancel();
                                }
                            });
                    AlertDialog alert = builder.create();
                    alert.show();
                    // An AlertDialog's buttons exist only once it has been shown, so the color is
                    // set after show().
                    Button btn  = alert.getButton(DialogInterface.BUTTON_POSITIVE);
                    btn.setTextColor(Color.BLACK);
                    mDialog.hide();
                    return;
                }
                // Adding one as the sheet closes keeps tapCount's parity matching the hidden
                // sheet.
                tapCount = tapCount + 1;
                darkScreen.setVisibility(View.GONE);
                settingsSheet.setVisibility(View.GONE);
                listview.setEnabled(true);
                Intent paymentInfo = new Intent(OrderNowActivity.this, PaymentsActivity.class);
                startActivity(paymentInfo);
            }
        });

        buttonUpdateAccount.setOnClickListener(new View.OnClickListener() {

            public void onClick(View v) {
                boolean online = AccessUtility.checkInternetConnection(OrderNowActivity.this);
                if(!online){
                    AlertDialog.Builder builder = new AlertDialog.Builder(OrderNowActivity.this);
                    builder.setTitle("No Internet Connection");
                    builder.setMessage("Please verify you have an active internet connection and try again.")
                            .setCancelable(false)
                            .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int id) {
                                    dialog.cancel();
                                }
                            });
                    AlertDialog alert = builder.create();
                    alert.show();
                    Button btn  = alert.getButton(DialogInterface.BUTTON_POSITIVE);
                    btn.setTextColor(Color.BLACK);
                    mDialog.hide();
                    return;
                }
                // Same close-and-count steps as the payment button, so the next home tap reopens
                // the sheet.
                tapCount = tapCount + 1;
                darkScreen.setVisibility(View.GONE);
                settingsSheet.setVisibility(View.GONE);
                listview.setEnabled(true);
                Intent UpdateProfile = new Intent(OrderNowActivity.this, UpdateProfileActivity.class);
                startActivity(UpdateProfile);
            }
        });

        buttonContactUs.setOnClickListener(new View.OnClickListener() {

            public void onClick(View v) {

                tapCount = tapCount + 1;
                darkScreen.setVisibility(View.GONE);
                settingsSheet.setVisibility(View.GONE);
                listview.setEnabled(true);
                // ACTION_SENDTO with a mailto: URI asks for apps that can send email, and the
                // recipient and subject are filled in as extras.
                Intent emailIntent = new Intent(Intent.ACTION_SENDTO);
                emailIntent.setType("message/rfc822");
                emailIntent.setData(Uri.parse("mailto:"));
                emailIntent.putExtra(Intent.EXTRA_EMAIL, new String[]{"support@support.example"});
                emailIntent.putExtra(Intent.EXTRA_SUBJECT, "HELP - Need Support");
                // If starting the chooser throws ActivityNotFoundException, a short toast is shown
                // instead of crashing.
                try {
                    startActivity(Intent.createChooser(emailIntent, "Send mail..."));
                } catch (ActivityNotFoundException ex) {
                    Toast.makeText(OrderNowActivity.this, "There are no email clients installed.", Toast.LENGTH_SHORT).show();
                }
            }
        });

        buttonSignOut.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {

                tapCount = tapCount + 1;
                darkScreen.setVisibility(View.GONE);
                settingsSheet.setVisibility(View.GONE);
                listview.setEnabled(true);
                // Marks the user logged out before opening the login screen.
                Helpers.setLoggedOut();
                Intent login = new Intent(OrderNowActivity.this, LoginActivity.class);
                startActivity(login);
            }
        });

        // Tapping the dim overlay closes the sheet the same way the buttons do, and re-enables the
        // list that was disabled while the sheet was open.
        darkScreen.setOnClickListener(new View.OnClickListener() {

            public void onClick(View v) {

                tapCount = tapCount + 1;
                darkScreen.setVisibility(View.GONE);
                settingsSheet.setVisibility(View.GONE);
                listview.setEnabled(true);
            }
        });



        // Starts the asynchronous fetch. The list fills in later from the callback, after onCreate
        // has returned.
        pullOrderNowOptions();

        final ActionBar ab = getSupportActionBar();
        ab.setDisplayShowHomeEnabled(false);
        // Replaces the up arrow with a menu icon. A tap on it arrives as android.R.id.home in
        // onOptionsItemSelected, which toggles the settings sheet.
        ab.setHomeAsUpIndicator(R.drawable.ic_menu);
        ab.setDisplayHomeAsUpEnabled(true);
        ab.setDisplayShowTitleEnabled(true);

    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_main, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(android.view.MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:

                // An even count means the sheet is closed, so it opens. While it is open the list
                // is disabled so taps do not reach the rows behind it.
                if (tapCount % 2 == 0) {
                    darkScreen.setVisibility(View.VISIBLE);
                    settingsSheet.setVisibility(View.VISIBLE);
                    listview.setEnabled(false);
                }
                else {
                    darkScreen.setVisibility(View.GONE);
                    settingsSheet.setVisibility(View.GONE);
                    listview.setEnabled(true);
                }
                tapCount = tapCount + 1;
                break;
        }
        // Every item, including home, still goes to the superclass after the toggle.
        return super.onOptionsItemSelected(item);
    }

    /**
     * Returns true if fine location is already granted. Otherwise it sends the permission request
     * and returns false at once, before the user answers. Both branches of the rationale check
     * make the same request, so no explanation is shown first.
     */
    public boolean checkLocationPermission()
    {
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION)
                != PackageManager.PERMISSION_GRANTED) {

            // Asking user if explanation is needed
            if (ActivityCompat.shouldShowRequestPermissionRationale(this,
                    Manifest.permission.ACCESS_FINE_LOCATION)) {

                ActivityCompat.requestPermissions(this,
                        new String[]{Manifest.permission.ACCESS_FINE_LOCATION},
                        MY_PERMISSIONS_REQUEST_LOCATION);


            } else {
                // No explanation needed, we can request the permission.
                ActivityCompat.requestPermissions(this,
                        new String[]{Manifest.permission.ACCESS_FINE_LOCATION},
                        MY_PERMISSIONS_REQUEST_LOCATION);
            }

            return false;
        } else {
            return true;
        }
    }



    /**
     * Draws one row per entry in resultArray. The click listener reads resultArray by position
     * directly, not through getItem or getItemId.
     */
    class CustomAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return resultArray.size();
        }

        @Override
        public Object getItem(int i) {
            return null;
        }

        @Override
        public long getItemId(int i) {
            return 0;
        }

        @Override
        public View getView(final int tempPos, View view, ViewGroup viewGroup) {

            // Inflates a new row on every call; the view passed in is not reused.
            View row=getLayoutInflater().inflate(R.layout.layout_listview_order_now,viewGroup,false);
            ImageView imageView_logo =row.findViewById(R.id.imageView_business_logo);
            TextView textView_name=(TextView)row.findViewById(R.id.textView_item_name);
            TextView textView_categories=(TextView)row.findViewById(R.id.textView_item_price);
            ImageView imageView_image=(ImageView)row.findViewById(R.id.imageView_business_food_image);
            HashMap tempDict = resultArray.get(tempPos);
            textView_name.setText((String)tempDict.get("businessname"));
            // Shows the combined string built in queryResponseHandler, such as "Food, Grill", or
            // just "Food" when the subcategory was empty.
            textView_categories.setText((String)tempDict.get("businessCategory"));
            Glide.with(OrderNowActivity.this).load((String)tempDict.get("logourl")).into(imageView_logo);

            // The listener hides the dialog once the image for the last position loads or fails.
            // Returning false in both callbacks leaves Glide's default handling in place, so the
            // image or error is still set on the target.
            Glide.with(OrderNowActivity.this)
                    .load((String)tempDict.get("mo_img"))
                    .listener(new RequestListener<String,GlideDrawable>(){
                        @Override
                        public boolean onException(Exception e, String model, Target<GlideDrawable> target, boolean isFirstResource) {
                            if (tempPos == resultArray.size()-1) {
                                mDialog.hide();
                            }
                            return false;
                        }

                        @Override
                        public boolean onResourceReady(GlideDrawable resource, String model, Target<GlideDrawable> target, boolean isFromMemoryCache, boolean isFirstResource) {
                            if (tempPos == resultArray.size()-1) {
                                mDialog.hide();
                            }
                            return false;
                        }
                    })
                    .into(imageView_image);
            loopCt = loopCt + 1;
            // Hides the dialog as soon as any row is drawn, without waiting for the images to
            // load.
            mDialog.hide();
            return row;

        }
    }

    /**
     * Runs after every handled response, even one cut short by a JSONException, so whatever was
     * parsed is shown.
     */
    public void setupList() {

        listview.setAdapter(customAdapter);

        listview.setOnItemClickListener(new AdapterView.OnItemClickListener () {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Hands the tapped business map to later screens through a static field on
                // MapsActivity.
                MapsActivity.orderDetailDict = resultArray.get(position);
                ArrayList<Object> locations = (ArrayList<Object>) MapsActivity.orderDetailDict.get("locations");
                // queryResponseHandler adds at least one location per business, so the else branch
                // below means exactly one. For example, a business with rows in two towns has a
                // size of 2 and goes to SelectLocationActivity.
                locationCount = locations.size();
                MapsActivity.finalOrderArray.clear();

                if (locationCount > 1 ) {
                    Intent selectLoc = new Intent(OrderNowActivity.this, SelectLocationActivity.class);
                    startActivity(selectLoc);
                }
                else {
                    // Index 0 picks the only entry in the locations list; it is set before the
                    // location constants and details are loaded.
                    SelectFoodActivity.locationIdx = 0;
                    Helpers.setLocationConstants();
                    MapsActivity.upsellArray.clear();
                    final Intent selectFood = new Intent(OrderNowActivity.this, SelectFoodActivity.class);
                    // The food screen starts only when pullLocationDetails calls back; the boolean
                    // it passes is ignored.
                    MapsActivity.pullLocationDetails(new Helpers.BoolCallback() {
                        @Override
                        public void onReturn(Boolean typesFound) {
                            startActivity(selectFood);
                        }
                    });
                }
            }
        });

        // With no businesses no row is drawn and no getView call hides the dialog, so it is hidden
        // here.
        if (resultArray.size() == 0) {
            mDialog.hide();
        }
    }

    private void pullOrderNowOptions() {

        // Offline, no request is sent and setupList never runs, so the no-data views replace the
        // list and the dialog is hidden here.
        boolean online = AccessUtility.checkInternetConnection(OrderNowActivity.this);
        if(!online){
            AlertDialog.Builder builder = new AlertDialog.Builder(OrderNowActivity.this);
            builder.setTitle("No Internet Connection");
            builder.setMessage("Please verify you have an active internet connection and try again.")
                    .setCancelable(false)
                    .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            dialog.cancel();
                        }
                    });
            AlertDialog alert = builder.create();
            alert.show();
            Button btn  = alert.getButton(DialogInterface.BUTTON_POSITIVE);
            btn.setTextColor(Color.BLACK);
            mDialog.hide();
            listview.setVisibility(View.GONE);
            mTvnoData.setVisibility(View.VISIBLE);
            mIvnoData.setVisibility(View.VISIBLE);
            return;
        }

        // Tags the request so queryResponseHandler knows how to parse the reply.
        queryNum = 1;
        url = "https://api.example/orderApi/index.php/api/pullOrderNowOptions";

        // The request is sent with an empty parameter map.
        HashMap<String,String> params = new HashMap<String,String>();
        // Calls the API; the response is handled in the callback
        WebServiceCalls.callToAPI(url, params, new WebServiceCalls.VolleyCallback(){
            @Override
            public void onReturn(String result){
                queryResponseHandler(result);
            }
        });
    }

    /**
     * Linear search with equals, the same result as contains. Because it runs once per response
     * row, grouping n rows takes up to n squared comparisons.
     */
    private boolean doesContain(ArrayList<String> stringArray, String business) {

        for (String element : stringArray) {
            if (element.equals(business)) {
                return true;
            }
        }
        return false;
    }

    private void queryResponseHandler(String jsonOutput) {

        // An empty response, or any queryNum other than 1, does nothing at all, and setupList is
        // not called.
        if (queryNum == 1 && !jsonOutput.equals("")) {
            JSONArray jArray = new JSONArray();
            try {

                // getString("msg") and getJSONArray("desc") throw if either key is missing. The
                // clear calls come after them, so in that case the previous results stay in place.
                jObject = new JSONObject(jsonOutput);
                String message = jObject.getString("msg");
                jArray = jObject.getJSONArray("desc");
                resultArray.clear();
                businessNames.clear();

                // Any message other than "success" shows the no-data views; both lists have
                // already been cleared.
                if (message.equals("success")) {

                    for (int i = 0; i < jArray.length(); i++) {

                        JSONObject businessRow = (JSONObject) jArray.get(i);
                        String businessName = businessRow.getString("businessname");
                        HashMap<String,Object> bizNameDict = new HashMap<>();

                        // The first row for a name creates the business entry with one location,
                        // and later rows with that name only append a location. For example, rows
                        // A(loc1), B(loc2), A(loc3) give resultArray [A with loc1 and loc3, B with
                        // loc2] and businessNames [A, B]. Business-level fields come from the
                        // first row only.
                        if (!doesContain(businessNames, businessName)) {

                            ArrayList<Object> locations = new ArrayList<>();

                            bizNameDict.put("businessname", businessName);
                            String category = businessRow.getString("category");
                            String subcategory = businessRow.getString("subcategory");
                            // Joins category and subcategory with a comma and a space when the
                            // subcategory is not empty.
                            if (!subcategory.equals("")) {
                                bizNameDict.put("businessCategory", category + ", " + subcategory);
                            }
                            else {
                                bizNameDict.put("businessCategory", category);
                            }
                            // These three values are stored with get, so they keep whatever JSON
                            // type the response holds rather than being turned into strings.
                            bizNameDict.put("logourl", businessRow.get("logourl"));
                            bizNameDict.put("mo_img",businessRow.get("mo_img"));
                            bizNameDict.put("businessid",businessRow.get("businessid"));



                            // Copies the same 19 location fields as the repeat-business branch
                            // below, so the two blocks must be kept in step. getString throws if
                            // any key is missing, which ends the loop in the catch and keeps the
                            // businesses built so far.
                            HashMap<String,Object> locDict = new HashMap<>();
                            locDict.put("MO_EmployeeID",businessRow.getString("MO_EmployeeID"));
                            locDict.put("MO_OrderType",businessRow.getString("MO_OrderType"));
                            locDict.put("MO_RevCtr",businessRow.getString("MO_RevCtr"));
                            locDict.put("businesslocation",businessRow.getString("businesslocation"));
                            locDict.put("City",businessRow.getString("City"));
                            locDict.put("StateAbb",businessRow.getString("StateAbb"));
                            locDict.put("businessZip",businessRow.getString("businessZip"));
                            locDict.put("ntwkid",businessRow.getString("ntwkid"));
                            locDict.put("posLocationID",businessRow.getString("posLocationID"));
                            locDict.put("Latitude",businessRow.getString("Latitude"));
                            locDict.put("Longitude",businessRow.getString("Longitude"));
                            locDict.put("custName_menuItemID",businessRow.getString("custName_menuItemID"));
                            locDict.put("custPhone_menuItemID",businessRow.getString("custPhone_menuItemID"));
                            locDict.put("distance",businessRow.getString("distance"));
                            locDict.put("loc_shortName",businessRow.getString("loc_shortName"));
                            locDict.put("pos",businessRow.getString("pos"));
                            locDict.put("api_src",businessRow.getString("api_src"));
                            locDict.put("accessLevel",businessRow.getString("accessLevel"));
                            locDict.put("receiptDistMethod",businessRow.getString("receiptDistMethod"));

                            locations.add(locDict);
                            bizNameDict.put("locations", locations);

                            // The name and its map are added together so both lists keep the same
                            // index, which the indexOf lookup below depends on.
                            businessNames.add(businessName);

                            resultArray.add(bizNameDict);

                        }
                        else {

                            Integer businessIdx = businessNames.indexOf(businessName);  // Get index of businessName in businessNames
                            // This is the same list object held in the business map, so adding to
                            // it updates that entry in place; the put below stores the same
                            // reference again.
                            ArrayList<Object> locations = (ArrayList<Object>) resultArray.get(businessIdx).get("locations");

                            HashMap<String,Object> locDict = new HashMap<>();
                            locDict.put("MO_EmployeeID",businessRow.getString("MO_EmployeeID"));
                            locDict.put("MO_OrderType",businessRow.getString("MO_OrderType"));
                            locDict.put("MO_RevCtr",businessRow.getString("MO_RevCtr"));
                            locDict.put("businesslocation",businessRow.getString("businesslocation"));
                            locDict.put("City",businessRow.getString("City"));
                            locDict.put("StateAbb",businessRow.getString("StateAbb"));
                            locDict.put("businessZip",businessRow.getString("businessZip"));
                            locDict.put("ntwkid",businessRow.getString("ntwkid"));
                            locDict.put("posLocationID",businessRow.getString("posLocationID"));
                            locDict.put("Latitude",businessRow.getString("Latitude"));
                            locDict.put("Longitude",businessRow.getString("Longitude"));
                            locDict.put("custName_menuItemID",businessRow.getString("custName_menuItemID"));
                            locDict.put("custPhone_menuItemID",businessRow.getString("custPhone_menuItemID"));
                            locDict.put("distance",businessRow.getString("distance"));
                            locDict.put("loc_shortName",businessRow.getString("loc_shortName"));
                            locDict.put("pos",businessRow.getString("pos"));
                            locDict.put("api_src",businessRow.getString("api_src"));
                            locDict.put("accessLevel",businessRow.getString("accessLevel"));
                            locDict.put("receiptDistMethod",businessRow.getString("receiptDistMethod"));

                            locations.add(locDict);
                            resultArray.get(businessIdx).put("locations", locations);
                        }
                    }
                    // No names means the desc array was empty, so the empty-state views replace
                    // the list.
                    if (businessNames.size() == 0) {
                        listview.setVisibility(View.GONE);
                        mTvnoData.setVisibility(View.VISIBLE);
                        mIvnoData.setVisibility(View.VISIBLE);
                    } else {
                        listview.setVisibility(View.VISIBLE);
                        mTvnoData.setVisibility(View.GONE);
                        mIvnoData.setVisibility(View.GONE);

                    }
                }
                else {
                    listview.setVisibility(View.GONE);
                    mTvnoData.setVisibility(View.VISIBLE);
                    mIvnoData.setVisibility(View.VISIBLE);

                }

            } catch (JSONException err) {
                // Keep whatever was parsed before the error and show it
            }
            // Runs after a full parse and after a JSONException alike, so the adapter always
            // reflects resultArray as it stands.
            setupList();
        }
    }
}
