/*
 * Fetches the signed-in user's past orders, regroups the flat rows the server returns into orders
 * with items and nested modifiers, and shows them newest first as sections in a RecyclerView. The
 * result lives in static lists that outlast any one activity instance, so onCreate and onResume
 * only go to the network when orderHistoryArray is empty. After the history arrives, a background
 * step sends the orders' network ids to fetch per-location business data and delivery zones. Each
 * reply is routed through queryResponseHandler, and the queryNum field tells it which reply it is
 * handling. The static pull methods fetch hours, custom order types and tenders for the location
 * currently selected in other screens, store the results in those screens' static fields, and
 * report back through a boolean callback.
 */
package gng.gonogomo.gonogo.mobileordering.com.yaschicken;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.TimeZone;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class OrderHistoryActivity extends AppCompatActivity {

    private static final String TAG = OrderHistoryActivity.class.getSimpleName();
    /**
     * Static scratch holders for parsed responses. Every response handler below overwrites them,
     * so they only hold meaningful data inside the callback that just assigned them.
     */
    private static JSONObject jObject = new JSONObject();
    private static JSONArray jArray = new JSONArray();

    /**
     * Static cache of the built order list: one map per order, with header fields, a Date under
     * "timeStamp" and item maps under "orderDetails". createOrderArray fills it, and
     * prepareListData and the pull methods read it. Being static, it survives from one activity
     * instance to the next.
     */
    public static ArrayList<HashMap<String, Object>> orderHistoryArray = new ArrayList<>();
    public static ArrayList<HashMap<String, Object>> dbMenuArray = new ArrayList<>();
    public static ArrayList<CustomObjects.MenuItem> rawMenuItemArray = new ArrayList<>();

    /**
     * Grouped by business name: each entry keeps the business descriptor and a "locations" list.
     * Entries are added together with businessNames, so an index in businessNames is also the
     * entry's index here.
     */
    public static ArrayList<HashMap<String, Object>> businessArray = new ArrayList<>();
    /**
     * Business names in the same order as businessArray. queryResponseHandler uses it both to
     * detect a repeat name and to find that business's index with indexOf.
     */
    public static ArrayList<String> businessNames = new ArrayList<>();
    public static ArrayList<HashMap<String, Object>> deliveryZoneArray = new ArrayList<>();
    /**
     * Set by the static pull callbacks when a reply is processed, so other code can check whether
     * that data has arrived.
     */
    public static Boolean deliveryZonesReturned = false;
    public static Boolean locationHoursReturned = false;
    public static Boolean cotsReturned = false;

    /**
     * Per-network-id constants built from the "constants" part of the options reply. The map is
     * replaced only when that array is non-empty; otherwise the previous map stays.
     */
    public static HashMap<String, Object> constantsDict = new HashMap();
    /**
     * One entry per location record, each holding its ntwkid plus its pickup and delivery
     * avoid-time strings. Empty strings stand in for absent keys.
     */
    public static ArrayList<HashMap<String, Object>> avoidTimesArr = new ArrayList();

    private Typeface menuItemFont;
    private Button mBAddNote;
    private ProgressDialog mDialog;
    private TextView mTvnoData, currencyLabel;
    private ImageView mIvnoData;

    // Recycler Stuff
    AdapterSectionRecycler adapterRecycler;
    RecyclerView recyclerView;

    /**
     * Parallel sample arrays read by CustomAdapter by row position. All five have three elements,
     * and getCount relies on foodNamesArray's length, so any edit must keep the lengths equal.
     */
    String foodNamesArray[] = { "Pizza", "Deep Dish Pizza", "Cheeseburger" };
    String foodPricesArray [] = { "$8.99", "$10.99", "$9.99" };
    String foodModifiersArray [] = { "Black Olives, Cheese Sauce, Jalapenos, Lettuce, Salsa, Sour Cream, Tomatoes, Blackened Shrimp", "Cheese", "Mayo, Mustard" };
    String foodModifierPricesArray [] = { "$1.99", "", "" };
    String foodNotesArray [] = { "", "EXTRA Cheese", "NO Tomatoes" };

    List<SectionHeader> sectionHeaders;
    private String url = "";
    /**
     * Selects the branch of queryResponseHandler. It must be set before the matching reply is
     * handled: 1 for order history, 2 for order-now options.
     */
    private Integer queryNum;
    /**
     * Flat rows from the order-history reply, one map per item or modifier line. createOrderArray
     * reads them to build orderHistoryArray.
     */
    private ArrayList<HashMap<String,Object>> rawOrderDataArray = new ArrayList<>();

    /**
     * One formatter shared by prepareListData and createOrderArray. They switch its pattern with
     * applyPattern, so each parse first resets the pattern to the full date-time form.
     */
    private SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_order_history);

        mTvnoData = findViewById(R.id.textView_no_data);
        mIvnoData = findViewById(R.id.imageView_no_data);
        menuItemFont = Typeface.createFromAsset(getAssets(), "font/HelveticaNeue.otf");

        // The dialog cannot be cancelled, so the screen stays blocked until hideDialog runs on
        // every completion path of the history request.
        mDialog = new ProgressDialog(this);
        mDialog.setMessage("Loading Orders...");
        mDialog.setCancelable(false);
        mDialog.setIndeterminate(true);
        showDialog();

        recyclerView = findViewById(R.id.recycler_view);
        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        recyclerView.setLayoutManager(layoutManager);
        // Fixed size lets the RecyclerView skip re-measuring itself when the adapter's contents
        // change.
        recyclerView.setHasFixedSize(true);

        // A non-empty cache is redrawn from memory without a request. Only an empty list triggers
        // a fetch, whose reply handler builds and renders the list.
        if (orderHistoryArray.size() < 1) {
            pullOrderHistory();
        } else {
            prepareListData();
            hideDialog();
        }
    }

    @Override
    public void onResume() {
        super.onResume();

        // Same cache check as onCreate. Returning from another screen redraws the cached orders
        // and hides the loading dialog.
        if (orderHistoryArray.size() < 1) {
            pullOrderHistory();
        } else {
            prepareListData();
            hideDialog();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // dismiss, rather than the hide used elsewhere, releases the dialog's window so it does
        // not outlive the activity.
        mDialog.dismiss();
        // The adapter's static location data is shared across instances, so it is cleared here
        // before a later instance builds it again.
        AdapterSectionRecycler.locationDataArray.clear();
    }

    public void setupList() {

    }

    /**
     * ListView adapter driven by the five sample arrays. A row's position indexes all of them, and
     * each row's note button opens NotesActivity.
     */
    class CustomAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            // The row count comes from the names array alone, so the other four arrays must be at
            // least this long or getView goes past their ends.
            return foodNamesArray.length;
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
        public View getView(final int position, View convertView, ViewGroup parent) {
            // Inflates a new row on every call and attaches it to the parent only through layout
            // parameters. mBAddNote is reassigned for each row, so it holds the button of the row
            // built last.
            View v = getLayoutInflater().inflate(R.layout.layout_listview_summary_and_pay, parent, false);
            mBAddNote = v.findViewById(R.id.button_add_note);
            mBAddNote.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Open the notes screen
                    Intent intent = new Intent(OrderHistoryActivity.this, NotesActivity.class);
                    startActivity(intent);
                }
            });

            TextView mName = v.findViewById(R.id.textView_item_name);
            TextView mPrice = v.findViewById(R.id.textView_item_price);
            TextView mModifiers = v.findViewById(R.id.textView_item_modifiers);
            TextView mModifierPrice = v.findViewById(R.id.textView_item_modifier_price);
            TextView mNotes = v.findViewById(R.id.textView_item_notes);

            // Only the item name gets the custom font loaded in onCreate; the other labels keep
            // the layout's font.
            mName.setText(foodNamesArray[position]);
            mName.setTypeface(menuItemFont);

            mPrice.setText(foodPricesArray[position]);
            mModifiers.setText(foodModifiersArray[position]);
            mModifierPrice.setText(foodModifierPricesArray[position]);
            mNotes.setText(foodNotesArray[position]);

            return v;
        }
    }

    /**
     * Builds two parallel text columns for a modifier tree: names, one per line, and prices, one
     * line per modifier. The first argument is the text built so far. The result is a map holding
     * "modString" and "priceString".
     */
    private HashMap<String, String> retTableLabels(String modTextSoFar, ArrayList<HashMap<String, Object>> modifierArr, String priceLabel, int rec) {
        HashMap<String, String> labelRet = new HashMap<>();
        HashMap<String, Object> itemDict;
        String modString = modTextSoFar, tabString = "", item, hl, quantityStr, priceString = priceLabel;
        int quantity;
        Double price;

        // Adds four spaces of indent per nesting level: rec 0 gives none and rec 2 gives eight, so
        // sub-modifiers show under their parent.
        for (int i = 0; i < rec; i++) {
            tabString = tabString + "    ";
        }

        for (HashMap<String, Object> modifier : modifierArr) {
            itemDict = modifier;
            hl = "";

            // Each modifier map must carry "quantity", "item", "plName" and "price". toString on a
            // missing key throws before the empty-quantity default below can apply.
            quantityStr = itemDict.get("quantity").toString();
            item = itemDict.get("item").toString();
            String plName = itemDict.get("plName").toString();

            // A non-empty price-level name is put in front of the item, so a plName of "Large"
            // with item "Fries" becomes "Large Fries".
            if (!plName.equals("")) {
                item = plName + " " + item;
            }

            // Default to a quantity of 1 when none is given
            if (quantityStr != null && !quantityStr.equals("")) {
                quantity = Integer.parseInt(quantityStr);
            } else {
                quantity = 1;
            }

            // A newline separator is added only when some text already exists, either from the
            // caller or from earlier entries, so the first name has no leading blank line.
            if (!modString.equals("")) {
                hl = "\n";
            }

            // A quantity prefix is shown only above 1, so quantity 3 of "Cheese" prints "3 Cheese"
            // while quantity 1 prints just "Cheese".
            if (quantity > 1) {
                modString = modString + hl + tabString + quantityStr + " " + item;
            } else {
                modString = modString + hl + tabString + item;
            }
            price = Double.parseDouble(itemDict.get("price").toString());

            // Every modifier adds exactly one line to priceString, priced or not, which keeps the
            // price column lined up with the name column. Quantity 2 at 0.5 gives "+$1.00". A
            // single item at 1.5 uses Double's own text and gives "+$1.5", and a zero price gives
            // a blank line.
            if (price > 0) {
                if (quantity > 1) {
                    priceString = priceString + "+$" + String.format(Locale.US,"%.2f", quantity * price) + "\n";
                } else {
                    priceString = priceString + "+$" + price + "\n";
                }
            } else {
                priceString = priceString + "\n";
            }

            // Nested modifiers are handled by recursion one level deeper. The recursive call gets
            // the text built so far and hands back the extended strings, so children follow their
            // parent in both columns.
            if (itemDict.get("modifiers") != null) {
                ArrayList<HashMap<String, Object>> modArr = (ArrayList<HashMap<String, Object>>)itemDict.get("modifiers");

                if (modArr.size() > 0) {
                    labelRet = retTableLabels(modString, modArr, priceString, rec + 1);
                    modString = labelRet.get("modString");
                    priceString = labelRet.get("priceString");
                }
            }
        }

        // Reuses the map returned by the last recursive call, if any. Its keys are overwritten
        // with the final strings, so the caller always reads the complete text.
        labelRet.put("modString", modString);
        labelRet.put("priceString", priceString);

        return labelRet;
    }

    /**
     * Turns each cached order into a SectionHeader. The header carries the order date, a location
     * name and one Child per detail line, and the Child text comes from the modifier tree through
     * retTableLabels. A new adapter is then set, replacing whatever list was shown.
     */
    private void prepareListData() {
        ArrayList<HashMap<String, Object>> orderDetailArr;
        List<Child> children;
        String orderTimeStamp = "", orderedDate = "", locName = "";
        Date date;

        // Rebuilt from scratch on every call, so calling this again after onResume never
        // duplicates sections.
        sectionHeaders = new ArrayList<>();

        for (HashMap<String, Object> order : orderHistoryArray) {
            // Preparing Item data
            children = new ArrayList<>();
            // Each detail map must hold a "modifiers" list and an "item" value, as
            // createOrderArray sets them. Only the modifier name column is used here; the price
            // column is dropped.
            orderDetailArr = (ArrayList<HashMap<String, Object>>)order.get("orderDetails");

            for (HashMap<String, Object> details : orderDetailArr) {
                String modString = retTableLabels("", (ArrayList<HashMap<String, Object>>)details.get("modifiers"), "", 0).get("modString"),
                    notes = "";

                // A comment whose text is the literal "null" is treated as no note, so the Child
                // gets an empty string.
                if (!details.get("comment").toString().equals("null")) {
                    notes = details.get("comment").toString();
                }

                children.add(new Child(details.get("item").toString(), modString, notes));
            }

            // Prepare Order Text
            orderTimeStamp = order.get("dateTime").toString();

            // Converts the stored date-time text to month/day/year. The pattern is switched twice
            // because the shared formatter may still hold the display pattern from an earlier
            // order. Unparseable text leaves the header as "Ordered: " with no date.
            try {
                sdf.applyPattern("yyyy-MM-dd HH:mm:ss");
                date = sdf.parse(orderTimeStamp);
                sdf.applyPattern("MM/dd/yyyy");
                orderedDate = sdf.format(date);
            } catch (ParseException e) {
                orderedDate = "";
            }

            locName = order.get("loc_shortName").toString();
            // A pickup location name other than "null" or empty replaces the short location name.
            // Otherwise loc_shortName is kept.
            if (order.containsKey("hsLocName")) {
                String hsName = order.get("hsLocName").toString();

                if (!hsName.equals("null") && !hsName.equals("")) {
                    locName = hsName;
                }
            }

            orderTimeStamp = "Ordered: " + orderedDate;
            SectionHeader sectionHeader = new SectionHeader(children, orderTimeStamp, locName, 0);
            sectionHeaders.add(sectionHeader);
        }

        // Sections keep orderHistoryArray's order, which createOrderArray has already sorted
        // newest first.
        adapterRecycler = new AdapterSectionRecycler(OrderHistoryActivity.this, sectionHeaders);
        recyclerView.setAdapter(adapterRecycler);
    }

    /**
     * Starts the order-history request for the logged-in user. Without a connection it shows an
     * alert and hides the loading dialog instead. The reply goes to queryResponseHandler, which
     * must see queryNum 1.
     */
    private void pullOrderHistory () {
        Map<String, String> params = new HashMap<>();
        // AccessUtility decides connectivity. Any false result stops the request before parameters
        // are built.
        final Boolean internet = AccessUtility.checkInternetConnection(OrderHistoryActivity.this);

        if (!internet) {
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setTitle("No Internet Connection");
            builder.setMessage("Please verify you have an active internet connection and try again.")
                    .setCancelable(false)
                    .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            dialog.cancel();
                        }
                    });
            AlertDialog okDialog = builder.create();
            okDialog.show();

            // The button can only be looked up after show(), which is why the text color is set
            // here rather than on the builder.
            Button okButton = okDialog.getButton(DialogInterface.BUTTON_POSITIVE);
            okButton.setTextColor(Color.BLACK);
            hideDialog();
        } else {
            // Set before the request starts so the handler takes the history branch when the reply
            // arrives.
            queryNum = 1;
            url = "https://www.ordering-service.example/orderApi1909Secure/index.php/api/pullOrderHistory";

            // Any exception while building parameters, such as LoginActivity.userDetailDict
            // lacking "userid", lands in the catch below, so no request is sent.
            try {
                params.put("partnerID", Constants.partnerID.toString());
                params.put("userid", LoginActivity.userDetailDict.get("userid").toString());

                // The reply comes back through the callback, and queryResponseHandler is in charge
                // of hiding the dialog on that path.
                WebServiceCalls.callToAPI(url, params, new WebServiceCalls.VolleyCallback() {
                    @Override
                    public void onReturn(String ret) {
                        queryResponseHandler(ret);
                    }
                });
            } catch (Exception e) {
                // The dialog is hidden first so the error alert is not covered by the blocking
                // progress dialog.
                hideDialog();

                AlertDialog.Builder builder = new AlertDialog.Builder(this);
                builder.setTitle("Error");
                builder.setMessage("Unable to pull order history. Please verify you are logged in and try again.")
                        .setCancelable(false)
                        .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                dialog.cancel();
                            }
                        });
                AlertDialog okDialog = builder.create();
                okDialog.show();

                Button okButton = okDialog.getButton(DialogInterface.BUTTON_POSITIVE);
                okButton.setTextColor(Color.BLACK);
            }
        }
    }

    /**
     * Posts to the UI thread because callers may be running on a network-callback or background
     * thread, and dialogs must be changed on the main thread.
     */
    private void showDialog () {
        this.runOnUiThread(new Runnable() {
            public void run() {
                mDialog.show();
            }
        });
    }

    /**
     * Uses hide rather than dismiss so the same dialog can be shown again on a later load;
     * onDestroy does the final dismiss.
     */
    private void hideDialog () {
        this.runOnUiThread(new Runnable() {
            public void run() {
                mDialog.hide();
            }
        });
    }

    /**
     * Regroups rawOrderDataArray into orderHistoryArray. Rows are grouped by orderID, then by
     * subOrderID into detail entries. Within each sub-order, rows with isModifier "0" become items
     * and the others become modifiers, with sub-modifiers nested by subOrderID2 and subOrderID3.
     * Finally the orders are sorted newest first and the no-data views are toggled.
     */
    private void createOrderArray() {
        ArrayList<String> orderAllIDs = new ArrayList<>(), detailIds, detailAllIDs;
        Set<String> orderIDs;
        HashMap<String, Object> order = null, modifier;
        ArrayList<HashMap<String, Object>> orderData, orderDetailChildren, modArr;
        String orderID, modifierID, modID, subModId;

        // Every raw row must carry an orderID; a missing one throws here.
        for (HashMap<String, Object> menuData : rawOrderDataArray) {
            orderAllIDs.add(menuData.get("orderID").toString());
        }

        // The HashSet removes duplicate ids, so each order is built once. The set's iteration
        // order is arbitrary, so the sort at the end sets the displayed order.
        orderIDs = new HashSet<>(orderAllIDs);
        orderHistoryArray.clear();
        orderData = new ArrayList<>();

        // orderData is one list reused across orders. It is cleared at the start of each order and
        // refilled with that order's rows only.
        for (String id : orderIDs) {
            orderData.clear();
            order = new HashMap<>();

            // Rows are matched by comparing orderID text, so one id's rows may appear anywhere in
            // the raw array.
            for (HashMap<String, Object> menuData : rawOrderDataArray) {
                orderID = menuData.get("orderID").toString();

                if (orderID.equals(id)) {
                    orderData.add(menuData);
                }
            }

            // The order is rebuilt once per row; the last pass is kept
            for (HashMap<String, Object> data : orderData) {
                detailAllIDs = new ArrayList<>();
                order.put("orderID", id);
                // Header fields come from the first row of the order. They are assumed to be the
                // same on every row of an order, so which row is used makes no difference.
                order.put("dateTime", orderData.get(0).get("orderDateTime"));
                order.put("name", orderData.get(0).get("orderName"));
                order.put("callBackNum", orderData.get(0).get("callBackNum"));
                order.put("businesslocation", orderData.get(0).get("businesslocation"));
                order.put("businessname", orderData.get(0).get("businessname"));
                order.put("ntwkid", orderData.get(0).get("ntwkid"));
                order.put("loc_shortName", orderData.get(0).get("loc_shortName"));
                order.put("delivery", orderData.get(0).get("delivery"));
                order.put("isActive", orderData.get(0).get("isActive"));
                order.put("curbside", orderData.get(0).get("curbside"));
                order.put("closeTime", orderData.get(0).get("closeTime"));
                order.put("closeTimeStr", orderData.get(0).get("closeTimeStr"));
                order.put("dbTime", orderData.get(0).get("dbTime"));
                order.put("deliveryCutoff", orderData.get(0).get("deliveryCutoff"));
                order.put("deliveryCutoffStr", orderData.get(0).get("deliveryCutoffStr"));
                order.put("deliveryStart", orderData.get(0).get("deliveryStart"));
                order.put("deliveryStartStr", orderData.get(0).get("deliveryStartStr"));
                order.put("openTime", orderData.get(0).get("openTime"));
                order.put("openTimeStr", orderData.get(0).get("openTimeStr"));
                order.put("status", orderData.get(0).get("status"));
                order.put("receiptDistMethod", orderData.get(0).get("receiptDistMethod"));
                order.put("timeZone", (String) orderData.get(0).get("timeZone"));
                order.put("futureOrders", orderData.get(0).get("futureOrders"));

                order.put("hsLat", orderData.get(0).get("hsLat"));
                order.put("hsLong", orderData.get(0).get("hsLong"));
                order.put("hsLocAddr", orderData.get(0).get("hsLocAddr"));
                order.put("hsLocCity", orderData.get(0).get("hsLocCity"));
                order.put("hsLocStateAbb", orderData.get(0).get("hsLocStateAbb"));
                order.put("hsLocZip", orderData.get(0).get("hsLocZip"));
                order.put("hsLocName", orderData.get(0).get("hsLocName"));

                orderDetailChildren = new ArrayList<>();
                // The raw date-time string is also kept as text under "dateTime" above.
                // prepareListData re-parses that text for display, while "timeStamp" is used only
                // for sorting.
                String orderDateTime = orderData.get(0).get("orderDateTime").toString();

                // If parsing fails, "timeStamp" is the epoch, so the order sorts last. The
                // comparator below reads that key for every order.
                try {
                    sdf.applyPattern("yyyy-MM-dd HH:mm:ss");
                    Date d = sdf.parse(orderDateTime);
                    order.put("timeStamp", d);
                } catch (ParseException e) {
                    order.put("timeStamp", new Date(0));
                }

                // Break details into sub orders
                for (HashMap<String, Object> detail : orderData) {
                    // Collects every row's sub-order id, item rows and modifier rows alike, so
                    // each sub-order appears once after the dedupe below.
                    detailAllIDs.add(detail.get("subOrderID").toString());
                }

                // Deduped through a HashSet, so the order of detail entries within an order is
                // arbitrary.
                detailIds = new ArrayList<>(new HashSet<>(detailAllIDs));
                for (String detailID : detailIds) {
                    ArrayList<HashMap<String, Object>> items = new ArrayList<>(), modRows = new ArrayList<>();
                    HashMap<String, Object> subItem = new HashMap<>();

                    // Splits one sub-order's rows. Only an isModifier value equal to the string
                    // "0" marks an item row; every other value is treated as a modifier row.
                    for (HashMap<String, Object> detail : orderData) {
                        if (detail.get("subOrderID").toString().equals(detailID)) {
                            if (detail.get("isModifier").equals("0")) {
                                items.add(detail);
                            } else {
                                modRows.add(detail);
                            }
                        }
                    }

                    // subItem is created once per sub-order. If a sub-order has more than one item
                    // row, each pass overwrites the same keys, so the item row handled last wins.
                    for (HashMap<String, Object> itemRow : items) {
                        modArr = new ArrayList<>();

                        subItem.put("item", itemRow.get("item"));
                        subItem.put("comment", itemRow.get("comment"));
                        subItem.put("dbID", itemRow.get("menuItemID"));
                        subItem.put("CatStart", itemRow.get("CatStart"));
                        subItem.put("CatCutoff", itemRow.get("CatCutoff"));

                        // Add Main Modifiers
                        for (HashMap<String, Object> modData : modRows) {
                            // A top-level modifier is a row with no subOrderID3, or an empty one.
                            // Rows with a non-empty subOrderID3 are only used below as children of
                            // a top-level row.
                            modifierID = modData.get("modifierID").toString();

                            // An absent subOrderID3 is treated as empty, so it is handled the same
                            // as "" by the test that follows.
                            if (modData.get("subOrderID3") != null) {
                                modID = modData.get("subOrderID3").toString();
                            } else {
                                modID = "";
                            }

                            if (modID.equals("")) {
                                modifier = new HashMap<>();
                                modifier.put("item", modData.get("item"));
                                modifier.put("dbID", modData.get("modifierID"));
                                modifier.put("quantity", modData.get("quantity"));
                                modifier.put("posID", modData.get("posModID"));
                                modifier.put("price", modData.get("price"));
                                // The price-level description is normalised to "" when it is
                                // missing or the text "null". retTableLabels relies on plName
                                // always being present.
                                String plName = modData.get("priceLevelDesc") != null && !modData.get("priceLevelDesc").equals("null") ? modData.get("priceLevelDesc").toString(): "";
                                modifier.put("plName", plName);
                                modifier.put("isDefault", modData.get("isDefault"));

                                // Add Sub Modifiers
                                ArrayList<HashMap<String, Object>> subMods = new ArrayList<>();
                                // Children are found through the parent's subOrderID2. For
                                // example, a top-level row with modifierID 10 and subOrderID2 "7"
                                // takes a row with modifierID 11, subOrderID2 "7" and subOrderID3
                                // "3" as its child.
                                if (modData.get("subOrderID2") != null && !modData.get("subOrderID2").equals("")) {
                                    subModId = modData.get("subOrderID2").toString();

                                    ArrayList<HashMap<String, Object>> foundSubMods = new ArrayList<>();
                                    for (HashMap<String, Object> fsmData : modRows) {
                                        // A candidate child must share the parent's subOrderID2
                                        // and have a non-empty subOrderID3. Top-level rows have no
                                        // subOrderID3, so they never match one another here.
                                        if (subModId.equals(fsmData.get("subOrderID2")) && fsmData.get("subOrderID3") != null && !fsmData.get("subOrderID3").equals("")) {
                                            foundSubMods.add(fsmData);
                                        }
                                    }

                                    if (foundSubMods.size() > 0) {
                                        for (HashMap<String, Object> fsmData : foundSubMods) {
                                            HashMap<String, Object> subMod = new HashMap<>();
                                            String subModifierID = fsmData.get("modifierID").toString();

                                            // Only Add if not in modData
                                            if (!modifierID.equals(subModifierID)) {
                                                subMod.put("item", fsmData.get("item"));
                                                subMod.put("dbID", fsmData.get("modifierID"));
                                                subMod.put("quantity", fsmData.get("quantity"));
                                                subMod.put("posID", fsmData.get("posModID"));
                                                subMod.put("price", fsmData.get("price"));
                                                String plName2 = fsmData.get("priceLevelDesc") != null && !fsmData.get("priceLevelDesc").toString().equals("null") ? fsmData.get("priceLevelDesc").toString(): "";
                                                subMod.put("plName", plName2);
                                                subMod.put("isDefault", fsmData.get("isDefault"));
                                                subMods.add(subMod);
                                            }
                                        }
                                    }
                                }

                                // Always stores a list, empty when nothing matched, so
                                // retTableLabels can cast "modifiers" without a null check on this
                                // level.
                                modifier.put("modifiers", subMods);
                                modArr.add(modifier);
                            }
                        }

                        // Add Modifiers to Item
                        subItem.put("modifiers", modArr);
                    }

                    // Every distinct sub-order id adds one entry, even one with no item rows. Such
                    // an entry is an empty map, and reading "item" from it in prepareListData
                    // would fail.
                    orderDetailChildren.add(subItem);
                }

                // Set on every pass of the row loop, but each pass builds from the full orderData,
                // so the final value is the same.
                order.put("orderDetails", orderDetailChildren);
            }

            // Each order map is added once, after all of its passes.
            orderHistoryArray.add(order);
        }

        // Sort Array by Date
        Collections.sort(orderHistoryArray, new Comparator<HashMap<String, Object>>() {
            // Sorts newest first by comparing rhs to lhs. Every order has a timeStamp, with the
            // epoch after a failed parse, so the casts never meet a missing value.
            @Override
            public int compare(HashMap<String, Object> lhs, HashMap<String, Object> rhs) {
                Date d1 = (Date)lhs.get("timeStamp");
                Date d2 = (Date)rhs.get("timeStamp");

                // With two orders dated a day apart, the later one compares greater and is placed
                // first.
                return (d2.compareTo(d1));
            }
        });

        // Shows the no-data text and image only when no orders were built, such as when the
        // history reply had an empty row array.
        if (orderHistoryArray.size() > 0) {
            mTvnoData.setVisibility(View.GONE);
            mIvnoData.setVisibility(View.GONE);
        } else {
            mTvnoData.setVisibility(View.VISIBLE);
            mIvnoData.setVisibility(View.VISIBLE);
        }

    }

    /**
     * Requests business and location data for every network id in the cached orders, with lists of
     * order types and hours. queryNum is set to 2 in the callback so queryResponseHandler takes
     * the options branch.
     */
    private void pullOrderNowOptions () {
        Map<String, String> params;
        ArrayList<String> ntwkIDs = new ArrayList<>();

        // One id per order, so two orders from the same location send that id twice.
        for (HashMap<String, Object> order : orderHistoryArray) {
            ntwkIDs.add(order.get("ntwkid").toString());
        }

        url = "https://www.ordering-service.example/orderApi1909Secure/index.php/api/pullOrderNowOptions";

        params = new HashMap<>();
        params.put("businessName", "Example Eatery");
        // ArrayList.toString gives a bracketed, comma-and-space list, so ids "12" and "15" are
        // sent as "[12, 15]".
        params.put("ntwkIDs", ntwkIDs.toString());
        params.put("getOTs", "true");
        params.put("getHours", "true");
        params.put("orderSource", "Android");

        // queryNum is changed when the reply arrives, not before the request. The handler branch
        // for this reply is chosen only at that point.
        WebServiceCalls.callToAPI(url, params, new WebServiceCalls.VolleyCallback(){
            @Override
            public void onReturn(String ret) {
                queryNum = 2;
                queryResponseHandler(ret);
            }
        });
    }

    /**
     * Linear scan by String.equals. It returns true when any element equals businessName and false
     * for an empty list.
     */
    private boolean doesContain(ArrayList<String> bNames, String businessName) {
        boolean ret = false;

        for (String temp : bNames) {
            if (temp.equals(businessName)) {
                ret = true;
                break;
            }
        }

        return ret;
    }

    /**
     * Sends every cached order's network id, in the same bracketed list form as
     * pullOrderNowOptions. The parsed "desc" array becomes deliveryZoneArray.
     */
    public static void pullDeliveryZones(final Helpers.BoolCallback callback) {
        Map<String, String> params = new HashMap<>();
        ArrayList<String> ntwkIDs = new ArrayList<>();

        // Reads the static order cache, so it sends an empty list if no history has been built
        // yet.
        for (HashMap<String, Object> order : orderHistoryArray) {
            ntwkIDs.add(order.get("ntwkid").toString());
        }

        params.put("ntwkIDs", ntwkIDs.toString());

        WebServiceCalls.callToAPI("https://www.ordering-service.example/orderApi1909Secure/index.php/api/pullDeliveryZones", params, new WebServiceCalls.VolleyCallback(){
            @Override
            public void onReturn(String ret) {
                // Set as soon as any reply arrives, before parsing, so the callback receives true
                // even when the JSON fails to parse. In that case deliveryZoneArray keeps its
                // previous contents.
                deliveryZonesReturned = true;

                try {
                    jObject = new JSONObject(ret);
                    jArray = new JSONArray(jObject.getString("desc"));
                    // The "desc" field holds the array as a string, so it is parsed a second time
                    // before Helpers.breakJsonArray converts it.
                    deliveryZoneArray = Helpers.breakJsonArray(jArray);
                } catch (JSONException e) {}

                // Always reports true, since the flag was set unconditionally above.
                callback.onReturn(deliveryZonesReturned);
            }
        });
    }

    /**
     * Fetches opening hours for the location chosen on the food screen and rebuilds
     * MapsActivity.locationHours from the reply. The callback gets true only when at least one
     * hours entry was built.
     */
    public static void pullLocationHours(final Helpers.BoolCallback callback) {
        // Cleared before the request, so readers see an empty list until the reply is processed,
        // and it stays empty if parsing fails.
        MapsActivity.locationHours.clear();
        Map<String, String> params = new HashMap<>();
        HashMap<String, Object> locDict;
        ArrayList<String> ntwkIDs;
        String tempID;

        // Find the currently selected location
        locDict = ((ArrayList<HashMap<String, Object>>) MapsActivity.orderDetailDict.get("locations")).get(SelectFoodActivity.locationIdx);
        // The location comes from MapsActivity.orderDetailDict's "locations" list at
        // SelectFoodActivity.locationIdx, so both must already be set and that index must be in
        // range.
        tempID = (String)locDict.get("ntwkid");

        ntwkIDs = new ArrayList<>();
        ntwkIDs.add(tempID);

        // The single id is still sent in list form, such as "[12]", matching the other requests.
        params.put("ntwkids", ntwkIDs.toString());
        WebServiceCalls.callToAPI("https://www.ordering-service.example/orderApi1909Secure/index.php/api/getLocationHours", params, new WebServiceCalls.VolleyCallback(){
            @Override
            public void onReturn(String ret) {
                try {
                    jObject = new JSONObject(ret);
                    jArray = new JSONArray(jObject.getString("desc"));
                    Boolean isActiveDefault = TimeZone.getDefault().inDaylightTime(new Date());

                    // Each element of "desc" becomes one BusinessHours object, appended in reply
                    // order.
                    for (HashMap<String, Object> globalData : Helpers.breakJsonArray(jArray)) {
                        CustomObjects.BusinessHours businessHours = CreateObjects.createBusinessHours(globalData);
                        MapsActivity.locationHours.add(businessHours);
                    }

                    // The flag and the callback agree: true for one or more entries, false for
                    // none. A JSONException also reports false but leaves locationHoursReturned
                    // unchanged.
                    if (MapsActivity.locationHours.size() > 0) {
                        locationHoursReturned = true;
                        callback.onReturn(true);
                    } else {
                        locationHoursReturned = false;
                        callback.onReturn(false);
                    }
                } catch (JSONException e) {
                    callback.onReturn(false);
                }
            }
        });
    }

    /**
     * Fetches custom order types for the selected location. The resulting list is shared by
     * MapsActivity and OrderTypeActivity, and the callback reports that a reply arrived.
     */
    public static void pullCustomOrderTypes(final Helpers.BoolCallback callback) {
        MapsActivity.customOrderTypes.clear();
        // Reset before the request so readers can tell an answer for this request is still
        // pending.
        cotsReturned = false;

        Map<String, String> params = new HashMap<>();
        ArrayList<HashMap<String, Object>> locArr = (ArrayList<HashMap<String, Object>>) MapsActivity.orderDetailDict.get("locations");
        String tempID;

        // With locations present, the entry at SelectFoodActivity.locationIdx supplies the network
        // id.
        if (locArr.size() > 0) {
            tempID = (String) locArr.get(SelectFoodActivity.locationIdx).get("ntwkid");
        } else {
            tempID = (String) locArr.get(0).get("ntwkid");
        }

        params.put("newtIndy", tempID);
        params.put("newFlag", "1");

        WebServiceCalls.callToAPI("https://www.ordering-service.example/orderApi1909Secure/index.php/api/pullCustomOrderTypes", params, new WebServiceCalls.VolleyCallback(){
            @Override
            public void onReturn(String ret) {
                // Any reply counts as returned, so the callback gets true even when parsing fails.
                // customOrderTypes then stays as the empty list cleared above.
                cotsReturned = true;

                try {
                    jObject = new JSONObject(ret);
                    jArray = new JSONArray(jObject.getString("desc"));

                    MapsActivity.customOrderTypes = CreateObjects.createCustomOrderTypes(Helpers.breakJsonArray(jArray));
                    // Both static fields point to the same list object, so a later change through
                    // either field is seen through the other.
                    OrderTypeActivity.orderTypeArray = MapsActivity.customOrderTypes;

                } catch (JSONException e) {
                    System.out.println(e.toString());
                }

                // Called on every reply, after the lists have been assigned or left empty.
                callback.onReturn(cotsReturned);
            }
        });
    }

    /**
     * Fetches the payment tenders for the selected location into MapsActivity.tenders.
     */
    public static void pullTenders(final Helpers.BoolCallback callback) {

        Map<String, String> params = new HashMap<>();
        // Uses the same selected-location lookup as pullLocationHours, with the same need for a
        // valid index.
        HashMap<String, Object>  locDict = ((ArrayList<HashMap<String, Object>>) MapsActivity.orderDetailDict.get("locations")).get(SelectFoodActivity.locationIdx);

        String tempID = (String)locDict.get("ntwkid");
        params.put("newtIndy", tempID);

        WebServiceCalls.callToAPI("https://www.ordering-service.example/orderApi1909Secure/index.php/api/pullTenders", params, new WebServiceCalls.VolleyCallback(){
            @Override
            public void onReturn(String ret) {

                try {
                    jObject = new JSONObject(ret);
                    jArray = new JSONArray(jObject.getString("desc"));
                    MapsActivity.tenders = CreateObjects.createCustomTenders(Helpers.breakJsonArray(jArray));

                } catch (JSONException e) {}

                // Reports true on every reply. If parsing failed, MapsActivity.tenders keeps its
                // previous value.
                callback.onReturn(true);
            }
        });
    }

    /**
     * Handles replies from the order-history and order-now-options requests, chosen by queryNum.
     * Branch 1 builds and shows the order list, then starts the follow-up requests. Branch 2
     * rebuilds businessArray, businessNames and constantsDict, and adds to avoidTimesArr, from the
     * location records.
     */
    private void queryResponseHandler(String response) {
        switch (queryNum) {
            case 1:
                // JSON String from server to JSON Object
                if (!response.equals("")) {
                    // A JSONException anywhere in this block leaves orderHistoryArray and the list
                    // as they were, but the dialog is still hidden after the try.
                    try {
                        jObject = new JSONObject(response);
                        String msg = jObject.getString("msg");
                        JSONArray jsonArray = jObject.getJSONArray("desc");

                        // Only "success" builds the list. Any other message skips building, and
                        // the cache stays empty, so the next onResume sends the request again.
                        if (msg.equals("success")) {
                            // The raw rows must be stored before createOrderArray runs, since it
                            // reads rawOrderDataArray rather than taking a parameter.
                            rawOrderDataArray = Helpers.breakJsonArray(jsonArray);
                            createOrderArray();
                            prepareListData();

                            //Perform other network calls on background thread
                            AsyncTask.execute(new Runnable() {
                                @Override
                                public void run() {
                                    // Runs on a background thread from AsyncTask's pool, so
                                    // neither follow-up request delays drawing the list. Both read
                                    // the orderHistoryArray just built.
                                    pullOrderNowOptions();

                                    // The delivery-zone callback is empty; the zones are read
                                    // later from deliveryZoneArray and deliveryZonesReturned.
                                    pullDeliveryZones(new Helpers.BoolCallback() {
                                        public void onReturn(Boolean ret) {
                                        }
                                    });
                                }
                            });
                        }
                    } catch (JSONException e) {}
                }

                // Runs on every branch-1 path, including empty replies and parse failures, so the
                // blocking dialog always closes.
                hideDialog();
                break;
            case 2:
                // No branch here touches the loading dialog, which branch 1 has already hidden.
                if (!response.equals("")) {
                    try {
                        JSONArray jsonArrayConstants;
                        jObject = new JSONObject(response);
                        String msg = jObject.getString("msg");
                        JSONArray jsonArray = jObject.getJSONArray("desc");
                        // A reply lacking "constants" throws here, before businessArray is
                        // cleared, so the previous business data stays in place.
                        jsonArrayConstants = jObject.getJSONArray("constants");

                        ArrayList<HashMap<String, Object>> constArr = Helpers.breakJsonArray(jsonArrayConstants);

                        // An empty constants array leaves constantsDict unchanged, so logos from
                        // an earlier reply can still be applied below.
                        if (jsonArrayConstants.length() > 0) {
                            //Create Constants Dictionary
                            constantsDict = MapsActivity.createConstantsDict(constArr);
                        }

                        // Both lists are cleared together so their indices stay matched while they
                        // are rebuilt.
                        businessArray.clear();
                        businessNames.clear();

                        if (msg.equals("success")) {
                            ArrayList<HashMap<String, Object>> locData;
                            HashMap<String, Object> avDict = new HashMap<>();
                            String category, subcategory, businessName;
                            JSONObject obj;
                            Integer idx;

                            // Each record describes one location. Records that share a business
                            // name are merged into one business entry with several locations.
                            for (int i = 0; i < jsonArray.length(); i++) {
                                obj = (JSONObject) jsonArray.get(i);
                                businessName = obj.getString("businessname");
                                HashMap<String, Object> businessData = new HashMap<>();

                                // On a business's first record, the descriptor is built and added
                                // with its first location. Later records take the else branch and
                                // only add a location.
                                if (!doesContain(businessNames, businessName)) {
                                    locData = new ArrayList<>();

                                    // Format Descriptor
                                    businessData.put("businessname", businessName);
                                    category = obj.getString("category");
                                    subcategory = obj.getString("subcategory");

                                    // Category text joins the subcategory when present, so "Pizza"
                                    // and "Takeout" become "Pizza, Takeout", while an empty
                                    // subcategory leaves just "Pizza".
                                    if (!subcategory.equals("")) {
                                        businessData.put("businessCategory", category + ", " + subcategory);
                                    } else {
                                        businessData.put("businessCategory", category);
                                    }

                                    businessData.put("logourl", obj.get("logourl"));
                                    businessData.put("mo_img", obj.get("mo_img"));
                                    businessData.put("businessid", obj.get("businessid"));

                                    // Format Location and add to businessData
                                    HashMap<String, Object> locationDict = new HashMap<>();
                                    locationDict.put("MO_EmployeeID", obj.getString("MO_EmployeeID"));
                                    locationDict.put("MO_OrderType", obj.getString("MO_OrderType"));
                                    locationDict.put("deliveryOrderType", obj.getString("deliveryOrderType"));
                                    locationDict.put("dineInOrderType", obj.getString("dineInOrderType"));

                                    // org.json gives JSONObject.NULL for a JSON null, and its text
                                    // is "null". That case is stored as "", so readers get a
                                    // string in either case.
                                    if (!obj.get("curbsideOrderType").toString().equals("null")) {
                                        locationDict.put("curbsideOrderType", obj.getString("curbsideOrderType"));
                                    } else {
                                        locationDict.put("curbsideOrderType", "");
                                    }

                                    locationDict.put("MO_RevCtr", obj.getString("MO_RevCtr"));
                                    locationDict.put("businesslocation", obj.getString("businesslocation"));
                                    locationDict.put("City", obj.getString("City"));
                                    locationDict.put("StateAbb", obj.getString("StateAbb"));
                                    locationDict.put("businessZip", obj.getString("businessZip"));
                                    locationDict.put("ntwkid", obj.getString("ntwkid"));
                                    locationDict.put("posLocationID", obj.getString("posLocationID"));
                                    locationDict.put("Latitude", obj.getString("Latitude"));
                                    locationDict.put("Longitude", obj.getString("Longitude"));
                                    locationDict.put("custName_menuItemID", obj.getString("custName_menuItemID"));
                                    locationDict.put("custPhone_menuItemID", obj.getString("custPhone_menuItemID"));
                                    locationDict.put("distance", obj.getString("distance"));
                                    locationDict.put("loc_shortName", obj.getString("loc_shortName"));
                                    locationDict.put("pos", obj.getString("pos"));
                                    locationDict.put("api_src", obj.getString("api_src"));
                                    locationDict.put("accessLevel", obj.getString("accessLevel"));
                                    locationDict.put("cloverReqd", obj.getString("cloverReqd"));
                                    locationDict.put("sendAllMods", obj.getString("sendAllMods"));
                                    locationDict.put("isActive", obj.getString("isActive"));
                                    locationDict.put("delivery", obj.getString("delivery"));
                                    locationDict.put("curbside", obj.getString("curbside"));
                                    locationDict.put("openTime", obj.getString("openTime"));
                                    locationDict.put("closeTime", obj.getString("closeTime"));
                                    locationDict.put("deliveryCutoff", obj.getString("deliveryCutoff"));
                                    locationDict.put("deliveryStart", obj.getString("deliveryStart"));
                                    locationDict.put("openTimeStr", obj.getString("openTimeStr"));
                                    locationDict.put("closeTimeStr", obj.getString("closeTimeStr"));
                                    locationDict.put("deliveryCutoffStr", obj.getString("deliveryCutoffStr"));
                                    locationDict.put("deliveryStartStr", obj.getString("deliveryStartStr"));
                                    locationDict.put("dbTime", obj.getString("dbTime"));
                                    locationDict.put("timeZone", obj.getString("timeZone"));
                                    locationDict.put("phone", obj.getString("phone"));
                                    locationDict.put("prepTime", obj.getString("prepTime"));
                                    locationDict.put("futureOrders", obj.getString("futureOrders"));
                                    // The open flags repeat the delivery, isActive and curbside
                                    // values under the names other screens read.
                                    locationDict.put("deliveryOpen", obj.getString("delivery"));
                                    locationDict.put("pickupOpen", obj.getString("isActive"));
                                    locationDict.put("curbsideOpen", obj.getString("curbside"));
                                    locationDict.put("storeStatus", obj.getString("status"));
                                    locationDict.put("tipsEnabled", obj.getString("tipsEnabled"));
                                    locationDict.put("useTokenPmt", obj.getString("useTokenPmt"));
                                    locationDict.put("urgentMsg", obj.getString("urgentMsg"));
                                    locationDict.put("receiptDistMethod", obj.getString("receiptDistMethod"));
                                    locationDict.put("dlrLO", obj.getString("dlrLO"));
                                    locationDict.put("dlrLO_timeBuff", obj.getString("dlrLO_timeBuff"));
                                    locationDict.put("futureDelivery", obj.getString("futureDelivery"));
                                    locationDict.put("delRangeWidth", obj.getString("delRangeWidth"));
                                    locationDict.put("addlDelTime", obj.getString("addlDelTime"));
                                    locationDict.put("deliveryCap", obj.getString("deliveryCap"));
                                    locationDict.put("orderTracking", obj.getString("orderTracking"));

                                    // Every location record adds one avoid-times entry, because
                                    // the delivery check below sets add on both of its branches.
                                    // avoidTimesArr is only appended to here, so each branch-2
                                    // reply adds more entries.
                                    avDict = new HashMap<>();
                                    Boolean add = false;
                                    avDict.put("ntwkid", obj.getString("ntwkid"));

                                    //Add Avoid Times Array
                                    if (obj.has("avoidTimes")) {
                                        avDict.put("avoidTimes", obj.getString("avoidTimes"));
                                        add = true;
                                    } else {
                                        avDict.put("avoidTimes","");
                                    }

                                    // Absent keys are stored as "", so readers of avoidTimesArr
                                    // can expect both keys on every entry.
                                    if (obj.has("deliveryAvoidTimes")) {
                                        avDict.put("deliveryAvoidTimes", obj.getString("deliveryAvoidTimes"));
                                        add = true;
                                    } else {
                                        avDict.put("deliveryAvoidTimes", "");
                                        add = true;
                                    }

                                    if (add) {
                                        avoidTimesArr.add(avDict);
                                    }

                                    //Add Split Hours Array
                                    if (obj.has("splitHours")) {
                                        // splitHours arrives as JSON array text and is parsed into
                                        // a list of maps. When the key is absent, the location has
                                        // no "splitHours" entry at all.
                                        ArrayList<HashMap<String, Object>> splitArr = new ArrayList<>();
                                        String splitHours = obj.getString("splitHours");
                                        JSONArray splitArray = new JSONArray(splitHours);
                                        splitArr = Helpers.breakJsonArray(splitArray);
                                        locationDict.put("splitHours", splitArr);
                                    }

                                    //Add Logo
                                    if (constantsDict != null && constantsDict.size() > 0) {
                                        // Pin icons are looked up in constantsDict by this
                                        // record's ntwkid, and mapPinIcon is stored under the key
                                        // "mapPinActive". A location with no entry, or a null
                                        // value, gets no icon key.
                                        HashMap<String, Object> perLocDict = new HashMap<>();
                                        String ntwkIDVal = obj.getString("ntwkid");

                                        // The cast assumes every value in constantsDict is itself
                                        // a map; a null result just skips the icon keys.
                                        perLocDict = (HashMap<String, Object>)constantsDict.get(ntwkIDVal);

                                        if (perLocDict != null) {
                                            String logoURL = (String)perLocDict.get("mapPinIcon");
                                            String grayIcon = (String)perLocDict.get("mapPinGray");

                                            if (logoURL != null) {
                                                locationDict.put("mapPinActive", logoURL);
                                            }

                                            if (grayIcon != null) {
                                                locationDict.put("mapPinGray", grayIcon);
                                            }
                                        }
                                    }

                                    // The location is passed to MapsActivity before it is attached
                                    // to this business.
                                    MapsActivity.updateLocationData(locationDict);
                                    locData.add(locationDict); //Add Location into Business Dictionary
                                    businessData.put("locations", locData);
                                    businessNames.add(businessName);
                                    businessArray.add(businessData); //Append new business dict to array
                                } else {
                                    // indexOf is safe here because doesContain just confirmed the
                                    // name is in businessNames, and businessArray shares its
                                    // order.
                                    idx = businessNames.indexOf(businessName);
                                    locData = (ArrayList<HashMap<String, Object>>)businessArray.get(idx).get("locations");
                                    HashMap<String, Object> locationDict = new HashMap<>();

                                    // Format Location and add to the business's locations
                                    locationDict.put("MO_EmployeeID", obj.getString("MO_EmployeeID"));
                                    locationDict.put("MO_OrderType", obj.getString("MO_OrderType"));
                                    locationDict.put("deliveryOrderType", obj.getString("deliveryOrderType"));
                                    locationDict.put("dineInOrderType", obj.getString("dineInOrderType"));

                                    // Same null-to-empty handling of curbsideOrderType as in the
                                    // first-record branch.
                                    if (!obj.get("curbsideOrderType").toString().equals("null")) {
                                        locationDict.put("curbsideOrderType", obj.getString("curbsideOrderType"));
                                    } else {
                                        locationDict.put("curbsideOrderType", "");
                                    }

                                    locationDict.put("MO_RevCtr", obj.getString("MO_RevCtr"));
                                    locationDict.put("businesslocation", obj.getString("businesslocation"));
                                    locationDict.put("City", obj.getString("City"));
                                    locationDict.put("StateAbb", obj.getString("StateAbb"));
                                    locationDict.put("businessZip", obj.getString("businessZip"));
                                    locationDict.put("ntwkid", obj.getString("ntwkid"));
                                    locationDict.put("posLocationID", obj.getString("posLocationID"));
                                    locationDict.put("Latitude", obj.getString("Latitude"));
                                    locationDict.put("Longitude", obj.getString("Longitude"));
                                    locationDict.put("custName_menuItemID", obj.getString("custName_menuItemID"));
                                    locationDict.put("custPhone_menuItemID", obj.getString("custPhone_menuItemID"));
                                    locationDict.put("distance", obj.getString("distance"));
                                    locationDict.put("loc_shortName", obj.getString("loc_shortName"));
                                    locationDict.put("pos", obj.getString("pos"));
                                    locationDict.put("api_src", obj.getString("api_src"));
                                    locationDict.put("accessLevel", obj.getString("accessLevel"));
                                    locationDict.put("cloverReqd", obj.getString("cloverReqd"));
                                    locationDict.put("sendAllMods", obj.getString("sendAllMods"));
                                    locationDict.put("isActive", obj.getString("isActive"));
                                    locationDict.put("delivery", obj.getString("delivery"));
                                    locationDict.put("curbside", obj.getString("curbside"));
                                    locationDict.put("openTime", obj.getString("openTime"));
                                    locationDict.put("closeTime", obj.getString("closeTime"));
                                    locationDict.put("deliveryCutoff", obj.getString("deliveryCutoff"));
                                    locationDict.put("deliveryStart", obj.getString("deliveryStart"));
                                    locationDict.put("openTimeStr", obj.getString("openTimeStr"));
                                    locationDict.put("closeTimeStr", obj.getString("closeTimeStr"));
                                    locationDict.put("deliveryCutoffStr", obj.getString("deliveryCutoffStr"));
                                    locationDict.put("deliveryStartStr", obj.getString("deliveryStartStr"));
                                    locationDict.put("dbTime", obj.getString("dbTime"));
                                    locationDict.put("timeZone", obj.getString("timeZone"));
                                    locationDict.put("phone", obj.getString("phone"));
                                    locationDict.put("prepTime", obj.getString("prepTime"));
                                    locationDict.put("futureOrders", obj.getString("futureOrders"));
                                    locationDict.put("deliveryOpen", obj.getString("delivery"));
                                    locationDict.put("pickupOpen", obj.getString("isActive"));
                                    locationDict.put("curbsideOpen", obj.getString("curbside"));
                                    locationDict.put("storeStatus", obj.getString("status"));
                                    locationDict.put("tipsEnabled", obj.getString("tipsEnabled"));
                                    locationDict.put("useTokenPmt", obj.getString("useTokenPmt"));
                                    locationDict.put("urgentMsg", obj.getString("urgentMsg"));
                                    locationDict.put("receiptDistMethod", obj.getString("receiptDistMethod"));
                                    locationDict.put("dlrLO", obj.getString("dlrLO"));
                                    locationDict.put("dlrLO_timeBuff", obj.getString("dlrLO_timeBuff"));
                                    locationDict.put("futureDelivery", obj.getString("futureDelivery"));
                                    locationDict.put("delRangeWidth", obj.getString("delRangeWidth"));
                                    locationDict.put("addlDelTime", obj.getString("addlDelTime"));
                                    locationDict.put("deliveryCap", obj.getString("deliveryCap"));
                                    locationDict.put("orderTracking", obj.getString("orderTracking"));

                                    // Add Avoid Times
                                    avDict = new HashMap<>();
                                    // Same avoid-times entry as the first-record branch: one entry
                                    // is added per record, with "" for any absent key.
                                    Boolean add = false;
                                    avDict.put("ntwkid", obj.getString("ntwkid"));
                                    if (obj.has("avoidTimes")) {
                                        avDict.put("avoidTimes", obj.getString("avoidTimes"));
                                        add = true;
                                    } else {
                                        avDict.put("avoidTimes", "");
                                    }

                                    if (obj.has("deliveryAvoidTimes")) {
                                        avDict.put("deliveryAvoidTimes", obj.getString("deliveryAvoidTimes"));
                                        add = true;
                                    } else {
                                        avDict.put("deliveryAvoidTimes", "");
                                        add = true;
                                    }

                                    if (add) {
                                        avoidTimesArr.add(avDict);
                                    }

                                    //Add Split Hours Array
                                    if (obj.has("splitHours")) {
                                        ArrayList<HashMap<String, Object>> splitArr = new ArrayList<>();

                                        String splitHours = obj.getString("splitHours");
                                        JSONArray splitArray = new JSONArray(splitHours);
                                        splitArr = Helpers.breakJsonArray(splitArray);
                                        locationDict.put("splitHours", splitArr);
                                    }

                                    // Unlike the first-record branch, later locations of a
                                    // business also get orderTypes, hourSets and availOTs, each
                                    // parsed from JSON array text when present.
                                    if (obj.has("orderTypes")) {
                                        ArrayList<HashMap<String, Object>> otArr = new ArrayList<>();
                                        String otHours = obj.getString("orderTypes");
                                        JSONArray otArray = new JSONArray(otHours);
                                        otArr = Helpers.breakJsonArray(otArray);
                                        locationDict.put("orderTypes", otArr);
                                    }

                                    if (obj.has("hourSets")) {
                                        ArrayList<HashMap<String, Object>> hsArr = new ArrayList<>();
                                        String hsHours = obj.getString("hourSets");
                                        JSONArray hsArray = new JSONArray(hsHours);
                                        hsArr = Helpers.breakJsonArray(hsArray);
                                        locationDict.put("hourSets", hsArr);
                                    }

                                    if (obj.has("availOTs")) {
                                        ArrayList<HashMap<String, Object>> ooArr = new ArrayList<>();
                                        String ooHours = obj.getString("availOTs");
                                        JSONArray ooArray = new JSONArray(ooHours);
                                        ooArr = Helpers.breakJsonArray(ooArray);
                                        locationDict.put("availOTs", ooArr);
                                    }

                                    //Add Logo
                                    if (constantsDict != null && constantsDict.size() > 0) {
                                        // Same pin-icon lookup by ntwkid as the first-record
                                        // branch.
                                        HashMap<String, Object> perLocDict = new HashMap<>();
                                        String ntwkIDVal = obj.getString("ntwkid");

                                        perLocDict = (HashMap<String, Object>)constantsDict.get(ntwkIDVal);

                                        if (perLocDict != null) {
                                            String logoURL = (String)perLocDict.get("mapPinIcon");
                                            String grayIcon = (String)perLocDict.get("mapPinGray");

                                            if (logoURL != null) {
                                                locationDict.put("mapPinActive", logoURL);
                                            }

                                            if (grayIcon != null) {
                                                locationDict.put("mapPinGray", grayIcon);
                                            }
                                        }
                                    }

                                    MapsActivity.updateLocationData(locationDict);
                                    locData.add(locationDict); //Add Location into Business Dictionary
                                    // locData is the list already stored in this business entry,
                                    // so this put stores the same list object again.
                                    businessArray.get(idx).put("locations", locData);
                                }
                            }
                        } else {
                            // A reply whose message is not "success" hides the no-data views.
                            // businessArray and businessNames have already been cleared above, so
                            // they stay empty.
                            mTvnoData.setVisibility(View.GONE);
                            mIvnoData.setVisibility(View.GONE);
                        }
                    } catch (JSONException e) {}
                }
            break;
        }
    }
}
