/*
 * Holds app-wide state in static fields and the helpers that fill, read and clear it during the
 * ordering flow. The network and location settings that other screens load into static maps are
 * turned into colors, feature flags and tip rules here. Other helpers use the current location,
 * order type and selected time to build the ticket title, the delivery request map, the completion
 * message and the reward or promo error text. resetGlobalVariables clears the shared state across
 * many screens so that the next location starts from defaults. Smaller helpers flatten JSON into
 * maps, save login state, count app runs, encrypt with RSA and give haptic feedback.
 */
package gng.gonogomo.gonogo.mobileordering.com.yaschicken;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Build;
import android.os.Vibrator;
import android.util.Base64;
import android.util.Log;
import android.view.HapticFeedbackConstants;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.google.gson.internal.bind.util.ISO8601Utils;

import java.security.InvalidKeyException;
import java.security.KeyFactory;
import java.security.NoSuchAlgorithmException;
import java.security.PublicKey;
import java.security.spec.X509EncodedKeySpec;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Helpers {
    /**
     * Every static field below is initialized when Helpers is first used, and several of them call
     * AppApplication.getContext(), so that context must already be set by then. This is the
     * private "UserInfo" preferences file that the login and run-count helpers write to.
     */
    public static SharedPreferences settings = AppApplication.getContext().getSharedPreferences("UserInfo", Context.MODE_PRIVATE);
    /**
     * The saved payment cards; resetGlobalVariables empties this same list in place rather than
     * replacing it.
     */
    public static ArrayList<CustomObjects.CreditCard> paymentArray = new ArrayList<CustomObjects.CreditCard>();
    /**
     * The color fields start from the app's resource colors and keep those values unless setColors
     * finds a usable network override for them.
     */
    public static Integer localBaseColor = ContextCompat.getColor(AppApplication.getContext(), R.color.colorPrimary);
    public static Integer localAccentColor = ContextCompat.getColor(AppApplication.getContext(), R.color.colorAccent);
    public static Integer localAccentColorSecondary = ContextCompat.getColor(AppApplication.getContext(), R.color.colorAccentSecondary);
    public static Integer localNavigationBackgroundColor = ContextCompat.getColor(AppApplication.getContext(), R.color.navigationBarBackground);
    public static Integer localButtonBackgroundColor = ContextCompat.getColor(AppApplication.getContext(), R.color.buttonBackgroundColor);
    public static Integer localNavigationTitleColor = ContextCompat.getColor(AppApplication.getContext(), R.color.buttonBackgroundColor);
    public static Integer localButtonTextColor = ContextCompat.getColor(AppApplication.getContext(), R.color.buttonTextColor);
    public static Integer localTextFieldColor = ContextCompat.getColor(AppApplication.getContext(), R.color.textFieldColor);
    public static Integer localTextFieldActive = ContextCompat.getColor(AppApplication.getContext(), R.color.colorPrimary);
    public static Integer localToolbarTintColor = ContextCompat.getColor(AppApplication.getContext(), R.color.colorPrimary);
    public static Integer localActivityIndicatorColor = ContextCompat.getColor(AppApplication.getContext(), R.color.colorAccent);
    /**
     * These defaults are the state before a location is applied; setLocationConstants moves them
     * off their defaults, and resetGlobalVariables restores several of them.
     */
    public static String localNavBarImage = "";
    public static boolean sendAllMods = false;
    public static boolean allowsTextUpdates = false;
    public static boolean allowUnattended = true;
    /**
     * The location's "api_src" value. Branches compare it with "clover" (RSA cipher choice and
     * e-commerce key fetch) and with "omnivore" (ticket title). An empty value takes the default
     * path in each of those branches.
     */
    public static String api_src = "";
    public static boolean allowsZeroDolTicket = false;
    /**
     * Filled only by setGlobalConstants, from the "avs_zip" and "avs_address" global keys.
     */
    public static boolean reqZip = false;
    public static boolean reqAddress = false;
    public static CustomObjects.TipOptions tipOptions = new CustomObjects.TipOptions();
    public static CustomObjects.CloverEcommOptions cloverEcomm = new CustomObjects.CloverEcommOptions();
    /**
     * Used for the fixed 100 ms vibration on devices below Android R; newer devices use view
     * haptics instead.
     */
    public static Vibrator vibrator = ContextCompat.getSystemService(AppApplication.getContext(), Vibrator.class);
    public static CustomObjects.JWT jwt = new CustomObjects.JWT();
    /**
     * Starts from the build-time setting. setLocationConstants can only switch it off, never back
     * on.
     */
    public static boolean localNotesEnabled = Constants.notesEnabled;

    /**
     * Single-method callbacks for asynchronous results. In this file only BoolCallback is used,
     * and only with a callback that ignores its result.
     */
    public interface BoolCallback {
        void onReturn(Boolean value);
    }

    public interface StrCallback {
        void onReturn(String value);
    }

    public interface HashMapCallback {
        void onReturn(HashMap<String, Object> value);
    }

    public interface OffersCallback {
        void onReturn(ArrayList<CustomObjects.UserOffer> value);
    }

    /**
     * Selects the current location and applies its settings together with the network settings.
     * The location at SelectFoodActivity.locationIdx in the "locations" list becomes
     * OrderTypeActivity.currLocation. Network keys then set the colors, the nav-bar image and the
     * feature flags. Location keys set api_src and sendAllMods. For "clover" sources the
     * e-commerce key is also set and fetched. A flag that has been moved off its default is not
     * moved back here, so call resetGlobalVariables before applying a different location.
     */
    public static void setLocationConstants() {
        ArrayList<HashMap<String, Object>> allLocations = (ArrayList<HashMap<String, Object>>)MapsActivity.orderDetailDict.get("locations");
        // When the list is missing or the index is past its end, currLocation keeps whatever it
        // held before, and the later steps read that older map.
        if(allLocations != null && SelectFoodActivity.locationIdx < allLocations.size()) {
            OrderTypeActivity.currLocation = allLocations.get(SelectFoodActivity.locationIdx);

            String city = (String) OrderTypeActivity.currLocation.get("City");
            String stateAbb = (String) OrderTypeActivity.currLocation.get("StateAbb");
            String zip = (String) OrderTypeActivity.currLocation.get("businessZip");
            // Builds the display line only when all three parts exist. For example, "Town", "ST"
            // and "12345" give "Town, ST 12345". If any part is null the value is an empty string,
            // so readers never find the key missing.
            if(city != null && stateAbb != null && zip != null) {
                OrderTypeActivity.currLocation.put("cityStateZip", city + ", " + stateAbb + " " + zip);
            } else {
                OrderTypeActivity.currLocation.put("cityStateZip", "");
            }
        }

        // setColors runs only when network settings are present, because it reads ntwkConstants
        // without a null check.
        if(MapsActivity.ntwkConstants != null && MapsActivity.ntwkConstants.size() > 0) {
            setColors();

            if(MapsActivity.ntwkConstants.get("navBarImage") != null) {
                localNavBarImage = MapsActivity.ntwkConstants.get("navBarImage");
            }
            // Boolean.parseBoolean is true only for "true" in any letter case. So "1" or "yes"
            // leaves text updates off, while "TRUE" turns them on.
            if(MapsActivity.ntwkConstants.get("orderTextUpdates") != null && Boolean.TRUE.equals(Boolean.parseBoolean(MapsActivity.ntwkConstants.get("orderTextUpdates")))) {
                allowsTextUpdates = true;
            }

            // Any value that is present and is not "true" (for example "0" or "no") parses as
            // false and disables unattended delivery.
            if(MapsActivity.ntwkConstants.get("allowUnattendedDelivery") != null && Boolean.FALSE.equals(Boolean.parseBoolean(MapsActivity.ntwkConstants.get("allowUnattendedDelivery")))) {
                allowUnattended = false;
            }

            if(MapsActivity.ntwkConstants.get("allowsZeroDolTkt") != null && Boolean.TRUE.equals(Boolean.parseBoolean(MapsActivity.ntwkConstants.get("allowsZeroDolTkt")))) {
                allowsZeroDolTicket = true;
            }

            if(MapsActivity.ntwkConstants.get("notesEnabled") != null && Boolean.FALSE.equals(Boolean.parseBoolean(MapsActivity.ntwkConstants.get("notesEnabled")))) {
                localNotesEnabled = false;
            }
        }

        // These values come from the location map, so a location without "api_src" leaves api_src
        // at its earlier value.
        if(OrderTypeActivity.currLocation != null && OrderTypeActivity.currLocation.size() > 0) {
            if(OrderTypeActivity.currLocation.get("api_src") != null) {
                api_src = (String) OrderTypeActivity.currLocation.get("api_src");
            }

            // Only the exact string "1" enables this. toString() lets numeric and string values
            // compare the same way.
            if(OrderTypeActivity.currLocation.get("sendAllMods") != null && OrderTypeActivity.currLocation.get("sendAllMods").toString().equals("1")) {
                sendAllMods = true;
            }
        }

        // This branch reads ntwkConstants without checking for null, so it relies on network
        // settings being loaded whenever the source is "clover".
        if(api_src.equals("clover")) {
            if(MapsActivity.ntwkConstants.get("pakmsKey") != null) {
                cloverEcomm.setPakms(MapsActivity.ntwkConstants.get("pakmsKey"));
            }

            // The key fetch runs only for its side effects; the callback drops the returned
            // Boolean, so nothing here waits for the fetch or checks whether it worked.
            Clover.getECommercePubKey(new BoolCallback() {
                @Override
                public void onReturn(Boolean value) {

                }
            });
        }

        return;
    }

    /**
     * Copies brand-wide feature switches from the global settings map into Constants and into the
     * AVS flags. Each switch changes only when its key is present, so a missing key keeps the
     * earlier value. A value counts as enabled only when it equals "true" in any case: "True"
     * enables, while "1" or "yes" disables.
     */
    public static void setGlobalConstants() {
        if(MapsActivity.glblConstants != null && MapsActivity.glblConstants.size() > 0) {
            if(MapsActivity.glblConstants.get("hasSubBrands") != null) {
                Constants.hasSubBrands = MapsActivity.glblConstants.get("hasSubBrands").equalsIgnoreCase("true");
            }

            if(MapsActivity.glblConstants.get("hasLoyalty") != null) {
                Constants.hasLoyalty = MapsActivity.glblConstants.get("hasLoyalty").equalsIgnoreCase("true");
            }

            if(MapsActivity.glblConstants.get("hasMobilePay_app") != null) {
                Constants.hasMobilePay = MapsActivity.glblConstants.get("hasMobilePay_app").equalsIgnoreCase("true");
            }

            if(MapsActivity.glblConstants.get("showEarn") != null) {
                Constants.showEarn = MapsActivity.glblConstants.get("showEarn").equalsIgnoreCase("true");
            }

            if(MapsActivity.glblConstants.get("forgotToScan_app") != null) {
                Constants.forgotToScan = MapsActivity.glblConstants.get("forgotToScan_app").equalsIgnoreCase("true");
            }

            if(MapsActivity.glblConstants.get("avs_zip") != null) {
                reqZip = MapsActivity.glblConstants.get("avs_zip").equalsIgnoreCase("true");
            }

            if(MapsActivity.glblConstants.get("avs_address") != null) {
                reqAddress = MapsActivity.glblConstants.get("avs_address").equalsIgnoreCase("true");
            }
        }

        return;
    }

    /**
     * Applies network color overrides. Each value must be a decimal "r,g,b" string. Null, empty or
     * the literal "null" skips that color and keeps its current value. Each part is formatted as
     * two lowercase hex digits, so parts must be 0–255 to give a valid "#rrggbb". Fewer than three
     * parts, or a non-numeric part, throws.
     */
    public static void setColors() {
        String baseColor = MapsActivity.ntwkConstants.get("baseColor_app");
        if(baseColor != null && !baseColor.equals("null") && !baseColor.equals("")) {
            String[] colorArray = baseColor.split(",");
            // Worked case: "255,128,0" splits into 255, 128 and 0 and formats as "#ff8000". Spaces
            // after the commas would make Integer.valueOf throw.
            String hexColor = String.format("#%02x%02x%02x", Integer.valueOf(colorArray[0]), Integer.valueOf(colorArray[1]), Integer.valueOf(colorArray[2]));
            // One base color drives four fields: the primary color, the text-field color, the
            // active text-field color and the toolbar tint.
            localBaseColor = Color.parseColor(hexColor);
            localTextFieldColor = Color.parseColor(hexColor);
            localTextFieldActive = Color.parseColor(hexColor);
            localToolbarTintColor = Color.parseColor(hexColor);
        }

        String accentColor = MapsActivity.ntwkConstants.get("accentColor_app");
        if(accentColor != null && !accentColor.equals("null") && !accentColor.equals("")) {
            String[] colorArray = accentColor.split(",");
            String hexColor = String.format("#%02x%02x%02x", Integer.valueOf(colorArray[0]), Integer.valueOf(colorArray[1]), Integer.valueOf(colorArray[2]));
            localAccentColor = Color.parseColor(hexColor);
        }

        String accentColorSecondary = MapsActivity.ntwkConstants.get("accentColorSecondary_app");
        if(accentColorSecondary != null && !accentColorSecondary.equals("null") && !accentColorSecondary.equals("")) {
            String[] colorArray = accentColorSecondary.split(",");
            String hexColor = String.format("#%02x%02x%02x", Integer.valueOf(colorArray[0]), Integer.valueOf(colorArray[1]), Integer.valueOf(colorArray[2]));
            localAccentColorSecondary = Color.parseColor(hexColor);
        }

        String navBgColor = MapsActivity.ntwkConstants.get("navColor_app");
        if(navBgColor != null && !navBgColor.equals("null") && !navBgColor.equals("")) {
            String[] colorArray = navBgColor.split(",");
            String hexColor = String.format("#%02x%02x%02x", Integer.valueOf(colorArray[0]), Integer.valueOf(colorArray[1]), Integer.valueOf(colorArray[2]));
            localNavigationBackgroundColor = Color.parseColor(hexColor);
        }

        String navigationTitleColor = MapsActivity.ntwkConstants.get("navigationTitleColor");
        if(navigationTitleColor != null && !navigationTitleColor.equals("null") && !navigationTitleColor.equals("")) {
            String[] colorArray = navigationTitleColor.split(",");
            String hexColor = String.format("#%02x%02x%02x", Integer.valueOf(colorArray[0]), Integer.valueOf(colorArray[1]), Integer.valueOf(colorArray[2]));
            localNavigationTitleColor = Color.parseColor(hexColor);
        }

        String buttonBgColor = MapsActivity.ntwkConstants.get("buttonBackgroundColor");
        if(buttonBgColor != null && !buttonBgColor.equals("null") && !buttonBgColor.equals("")) {
            String[] colorArray = buttonBgColor.split(",");
            String hexColor = String.format("#%02x%02x%02x", Integer.valueOf(colorArray[0]), Integer.valueOf(colorArray[1]), Integer.valueOf(colorArray[2]));
            localButtonBackgroundColor = Color.parseColor(hexColor);
        }

        String buttonTextColor = MapsActivity.ntwkConstants.get("buttonTextColor");
        if(buttonTextColor != null && !buttonTextColor.equals("null") && !buttonTextColor.equals("")) {
            String[] colorArray = buttonTextColor.split(",");
            String hexColor = String.format("#%02x%02x%02x", Integer.valueOf(colorArray[0]), Integer.valueOf(colorArray[1]), Integer.valueOf(colorArray[2]));
            localButtonTextColor = Color.parseColor(hexColor);
        }

        String activityIndicatorColor = MapsActivity.ntwkConstants.get("activityIndicatorColor");
        if(activityIndicatorColor != null && !activityIndicatorColor.equals("null") && !activityIndicatorColor.equals("")) {
            String[] colorArray = activityIndicatorColor.split(",");
            String hexColor = String.format("#%02x%02x%02x", Integer.valueOf(colorArray[0]), Integer.valueOf(colorArray[1]), Integer.valueOf(colorArray[2]));
            localActivityIndicatorColor = Color.parseColor(hexColor);
        } else {
            // The fallback copies localAccentColor, so it must run after the accent override
            // above. Without an indicator override, the indicator follows the network accent color
            // if there is one, or the resource accent otherwise.
            localActivityIndicatorColor = localAccentColor;
        }

        return;
    }

    /**
     * Fills the shared tipOptions for the selected order type and current location. It needs
     * selectedOrderType, currLocation and (for tip amounts) ntwkConstants to be non-null. It only
     * sets fields and never resets them, so values left from an earlier call stay unless
     * resetGlobalVariables has replaced tipOptions.
     */
    public static void setTipOptions() {
        // The "doordash" order type always gets percentage tips of 10 and 20 with default position
        // 2. It returns early, so no location or network tip settings are read.
        if(OrderTypeActivity.selectedOrderType.getOrderType().equals("doordash")) {
            tipOptions.setEnabled(true);
            tipOptions.setFlat(false);
            tipOptions.setAmount1(10.00);
            tipOptions.setAmount2(20.00);
            tipOptions.setDefaultPos(2);
            return;
        }
        // When the location has no "tipsEnabled" key, tipOptions is not touched at all. The value
        // "0" disables tips, and any other value goes on to the network settings.
        if(OrderTypeActivity.currLocation.get("tipsEnabled") != null) {
            if(OrderTypeActivity.currLocation.get("tipsEnabled").toString().equals("0")) {
                tipOptions.setEnabled(false);
            }
            else {
                // Tip amounts and default positions are read only when "tipDollarPercent" is
                // present. Only "dollar" switches to flat tips; any other value keeps the current
                // flat setting.
                if(MapsActivity.ntwkConstants.get("tipDollarPercent") != null) {
                    if(MapsActivity.ntwkConstants.get("tipDollarPercent").toString().equals("dollar")) {
                        //This indicates that we are using flat rate tips vs percentage.
                        tipOptions.setFlat(true);
                    }

                    //Retrieve our tip values.
                    if(MapsActivity.ntwkConstants.get("tipAmount1") != null) {
                        // A non-numeric amount throws NumberFormatException. A missing amount for
                        // percentage tips keeps the existing amount, while a missing amount for
                        // flat tips gets the default of 3.00 (and 5.00 for the second amount).
                        tipOptions.setAmount1(Double.parseDouble(MapsActivity.ntwkConstants.get("tipAmount1")));
                    } else if(tipOptions.isFlat()) {
                        //Defaults for flat rate tips.
                        tipOptions.setAmount1(3.00);
                    }

                    if(MapsActivity.ntwkConstants.get("tipAmount2") != null) {
                        tipOptions.setAmount2(Double.parseDouble(MapsActivity.ntwkConstants.get("tipAmount2")));
                    } else if(tipOptions.isFlat()) {
                        //Defaults for flat rate tips.
                        tipOptions.setAmount2(5.00);
                    }

                    if(MapsActivity.ntwkConstants.get("tipDefaultPos") != null) {
                        // Positions are parsed as integers, so a value such as "2.0" throws
                        // NumberFormatException.
                        tipOptions.setDefaultPos(Integer.parseInt(MapsActivity.ntwkConstants.get("tipDefaultPos")));
                    }

                    if(MapsActivity.ntwkConstants.get("tipDefaultDeliveryPos") != null) {
                        tipOptions.setDeliveryDefaultPos(Integer.parseInt(MapsActivity.ntwkConstants.get("tipDefaultDeliveryPos")));
                    }
                }
            }
        }

        return;
    }

    /**
     * Converts a JSON array of objects into a list of maps, with each element flattened by
     * breakJsonObject. Elements that are not objects (numbers, strings, nested arrays) make
     * getJSONObject throw. They are logged and dropped, so [1, {"a":2}] becomes a one-element
     * list.
     */
    public static ArrayList<HashMap<String, Object>> breakJsonArray(JSONArray array) {
        ArrayList<HashMap<String, Object>> outArray = new ArrayList<HashMap<String, Object>>();

        for(int i = 0; i < array.length(); i++) {
            try {
                HashMap<String, Object> hmap = breakJsonObject(array.getJSONObject(i));
                outArray.add(hmap);
            } catch(JSONException ex) {
                Log.e("BreakJsonArray", ex.toString());
            }
        }

        return outArray;
    }

    /**
     * Recursively converts a JSONObject into a HashMap. Nested objects become maps and nested
     * arrays become lists of maps through breakJsonArray. Other values are stored as returned by
     * JSONObject.get. A key whose read fails is logged and left out, and the remaining keys are
     * still copied.
     */
    public static HashMap<String, Object> breakJsonObject(JSONObject obj) {
        HashMap<String, Object> breakDict;
        Iterator<?> objKeys = obj.keys();

        breakDict = new HashMap<>();
        while(objKeys.hasNext()) {
            try {
                String objKey = (String) objKeys.next();
                Object objVal = obj.get(objKey);

                // JSON null and the string "null" both turn into the string "null". This is why
                // callers across the app compare values against "null" rather than against Java
                // null.
                if(objVal.toString().equals("null")) {
                    breakDict.put(objKey, "null");
                } else if(objVal instanceof JSONObject) {
                    // The recursion has no depth limit, so deeply nested input can grow the call
                    // stack without bound.
                    HashMap<String, Object> objDict = breakJsonObject(obj.getJSONObject(objKey));
                    breakDict.put(objKey, objDict);
                } else if(objVal instanceof JSONArray) {
                    ArrayList<HashMap<String, Object>> objArray = breakJsonArray(obj.getJSONArray(objKey));
                    breakDict.put(objKey, objArray);
                } else {
                    breakDict.put(objKey, objVal);
                }
            } catch(JSONException ex) {
                Log.e("BreakJsonObject", ex.toString());
            }
        }

        return breakDict;
    }

    // The zone of the chosen order type's hours, or the device's when they name none.
    public static TimeZone orderTimeZone() {
        String timeZoneAbb = OrderTypeActivity.selectedOrderType.getHourSet().getTimeZoneAbb();
        if(timeZoneAbb != null && !timeZoneAbb.equals("null") && !timeZoneAbb.equals("")) {
            return TimeZone.getTimeZone(getStoreTimeZone(timeZoneAbb));
        }
        return TimeZone.getDefault();
    }

    /**
     * Builds the ticket title. The base is "ASAP - <date> - <name>", or "FUTURE - ..." when future
     * ordering is allowed and the order is future or the store is closed. Cash orders get " -
     * UNPAID ORDER". After that, each later rule replaces the whole title and the last matching
     * rule wins: the delivery address, then the estimate for the "doordash" type, then "<name> -
     * Online Order" for "omnivore" sources. For example, an omnivore cash order loses the unpaid
     * suffix.
     */
    public static String makeTicketTitle() {
        // The pattern gives the short weekday, short month, two-digit day, four-digit year and
        // 12-hour time with AM/PM. It uses the US locale and the order's time zone.
        SimpleDateFormat dateFormat = new SimpleDateFormat("E MMM dd, yyyy h:mm a", Locale.US);
        dateFormat.setTimeZone(orderTimeZone());

        if(!OrderTypeActivity.selectedOrderType.getOrderType().equals("doordash")) {
            //Populate the selectedDate with the first available time if we are not using Doordash delivery.
            if(OrderTimeActivity.dayColIdx == 0 && OrderTimeActivity.timeColIdx == 0) {
                // With the first day and first slot selected, selectedDate is overwritten with the
                // first available time. This happens before isFutureOrder runs below, which reads
                // the same selectedDate. Both size checks guard the get(0) calls on empty
                // calendars.
                if(OrderTypeActivity.futureCalendar.size() > 0 && OrderTypeActivity.futureCalendar.get(OrderTimeActivity.dayColIdx).getAvailableTimes().size() > 0) {
                    if(OrderTypeActivity.futureCalendar.get(OrderTimeActivity.dayColIdx).getAvailableTimes().get(OrderTimeActivity.timeColIdx).getDateObj() != null) {
                        DeliveryInfoActivity.selectedDate = OrderTypeActivity.futureCalendar.get(OrderTimeActivity.dayColIdx).getAvailableTimes().get(OrderTimeActivity.timeColIdx).getDateObj();
                    }
                }
            }
        }

        // A null customer name becomes the text "null" in the concatenation.
        String reformedDate = dateFormat.format(DeliveryInfoActivity.selectedDate);
        String customerName = (String)Checkout_Activity.savedCustomerInfo.get("name");
        String titleString = "ASAP - " + reformedDate + " - " + customerName;
        // checkHours can return no "isClosed" value, so it defaults to open. A closed store forces
        // FUTURE even when isFutureOrder returns false.
        if(OrderTypeActivity.selectedOrderType.getAllowsFuture()) {
            HashMap<String, Object> hoursDict = AdapterSectionRecycler.checkHours(OrderTypeActivity.currLocation, true);
            Boolean isStoreClosed = (Boolean)hoursDict.get("isClosed");
            Boolean isItFutureTime = isFutureOrder();
            if(isStoreClosed == null) {
                //Handle null response.
                isStoreClosed = false;
            }

            if(isItFutureTime || isStoreClosed) {
                titleString = "FUTURE - " + dateFormat.format(DeliveryInfoActivity.selectedDate) + " - " + customerName;
            }
        }

        if(Checkout_Activity.isCashOrder()) {
            titleString = titleString + " - UNPAID ORDER";
        }

        //Handle Use Address As Order Name on delivery orders only.
        if(OrderTypeActivity.selectedOrderType.getOrderType().equals("delivery") && Constants.useAddressAsOrderName && DeliveryInfoActivity.currAddress.get("AddressStr") != null) {
            // The address replaces the whole title, including the ASAP or FUTURE prefix and the
            // unpaid suffix. It applies only to "delivery" with the build flag on and a non-null
            // "AddressStr".
            titleString = (String) DeliveryInfoActivity.currAddress.get("AddressStr");
        }

        //If DoorDash delivery, assign the estimate string to the title.
        if(OrderTypeActivity.selectedOrderType.getOrderType().equals("doordash")) {
            // For this type the title is exactly the estimate text. After resetGlobalVariables
            // that text is an empty string.
            titleString = OrderTimeActivity.estimateStr;
        }

        //Omnivore orders are titled with the customer name only.
        if(api_src.equals("omnivore")) {
            // Checked last, so it overrides every earlier title choice.
            titleString = customerName + " - Online Order";
        }

        return titleString;
    }

    /**
     * Maps the store's short zone names to IDs that TimeZone.getTimeZone understands. For example,
     * "CST" becomes "CST6CDT", which follows daylight time, and "Phoenix" becomes
     * "America/Phoenix". A name not listed is returned unchanged, and Java's TimeZone.getTimeZone
     * treats an ID it does not recognize as GMT.
     */
    public static String getStoreTimeZone(String timeZoneAbb) {
        String tzName = timeZoneAbb;

        // Switching on a String throws NullPointerException for null, so callers such as
        // orderTimeZone check for null first.
        switch(tzName) {
            case "HST":
                tzName = "HST";
                break;
            case "Phoenix":
                tzName = "America/Phoenix";
                break;
            case "AKST":
                tzName = "America/Anchorage";
                break;
            case "AST":
                tzName = "America/Barbados";
                break;
            case "PST":
                tzName = "PST8PDT";
                break;
            case "MST":
                tzName = "MST7MDT";
                break;
            case "CST":
                tzName = "CST6CDT";
                break;
            case "EST":
                tzName = "EST5EDT";
                break;
        }

        return tzName;
    }

    /**
     * Decides whether the selected time counts as a future order. The prep buffer comes from the
     * network "minutesPastClose" or, failing that, the location "prepTime". Any slot other than
     * the first day's first slot is always future. Otherwise the method finds the first hour
     * period that contains now or starts after now. Before that period opens, the order is future.
     * Inside it, the order is future only if selectedDate is later than close + 1 second + prep
     * minutes. When no period is left today, the result is false.
     */
    public static Boolean isFutureOrder() {
        Integer prepTime = 0; //No prep time.
        Integer overridePrepTime;
        Calendar dateComps = Calendar.getInstance();
        dateComps.setTimeZone(TimeZone.getTimeZone("UTC"));

        // A numeric "minutesPastClose" takes priority over the location's prep time, even when it
        // is "0". A non-numeric value throws NumberFormatException, and a null value under the key
        // throws NullPointerException.
        if(MapsActivity.ntwkConstants != null && MapsActivity.ntwkConstants.size() > 0 && MapsActivity.ntwkConstants.containsKey("minutesPastClose")) {
            String prepTimeStr = MapsActivity.ntwkConstants.get("minutesPastClose");
            if(!prepTimeStr.equals("null") && !prepTimeStr.equals("")) {
                overridePrepTime = Integer.valueOf(prepTimeStr);
            } else {
                overridePrepTime = null;
            }
        } else {
            overridePrepTime = null;
        }

        //If no prep time set, we check for default.
        if(overridePrepTime == null) {
            // The fallback reads the location's "prepTime" string. A missing key, a null value, an
            // empty value or "null" leaves the prep time at 0 minutes.
            if(OrderTypeActivity.currLocation.containsKey("prepTime")) {
                String prepTimeStr = (String) OrderTypeActivity.currLocation.get("prepTime");

                if(prepTimeStr != null && !prepTimeStr.equals("null") && !prepTimeStr.equals("")) {
                    prepTime = Integer.parseInt(prepTimeStr);
                }
            }
        } else {
            prepTime = overridePrepTime;
        }

        // Index pair (0,0) is the default ASAP slot. Any other pair means the user picked a later
        // time, and the else branch returns true without looking at hours.
        if(OrderTimeActivity.dayColIdx == 0 && OrderTimeActivity.timeColIdx == 0) {
            List<Date> currTime = new ArrayList<>();
            Date now = new Date();

            // Each period is an [open, close] pair of Dates at indexes 0 and 1. The scan stops at
            // the first period that contains now or opens later, so the periods must be in time
            // order for the earliest one to be chosen.
            for(List<Date> nextTime : OrderTypeActivity.selectedOrderType.getHourSet().getTimePeriods()) {
                //Current time is at or after the open time and before the close time.
                if((now.after(nextTime.get(0)) || now.equals(nextTime.get(0))) && (now.before(nextTime.get(1)))) {
                    currTime = nextTime;
                    break;
                } else if(now.before(nextTime.get(0))) {
                    //Current time is before this period's open time.
                    currTime = nextTime;
                    break;
                }

            }

            // An empty currTime means every period has already closed, so control falls through to
            // the final return false.
            if(currTime.size() > 0) {
                if(now.before(currTime.get(0))) {
                    //Before the open time, so it is a future order.
                    return true;
                } else {
                    //Otherwise compare against the close time.
                    dateComps.setTime(currTime.get(1));
                }

                // Worked case: close at 21:00 with a 15-minute prep time gives a cutoff of
                // 21:15:01. A selected time of 21:20 is future, while 21:15 exactly is ASAP.
                dateComps.add(Calendar.SECOND, 1);

                //Add the prep time to the close time.
                dateComps.add(Calendar.MINUTE, prepTime);

                Date updatedCompsTime = dateComps.getTime();
                if(DeliveryInfoActivity.selectedDate.after(updatedCompsTime)) {
                    //Future order
                    return true;
                } else {
                    //ASAP order
                    return false;
                }
            }
        } else {
            //A later time was selected.
            return true;
        }

        return false;
    }

    /**
     * Convenience overload that passes an empty dispatcher id, so the request never gets external
     * delivery ids.
     */
    public static HashMap<String, Object> createDoorDashRequestObj(String requestType, int totalCost, int tipCost) {
        return createDoorDashRequestObj(requestType, totalCost, tipCost, "");
    }

    /**
     * Builds the delivery request as a map from shared checkout state. The contents are the pickup
     * and dropoff JSON, customer details, order value, delivery time, tip, notes, store ids,
     * unattended and contactless flags, and item names. It needs currLocation, currAddress,
     * savedCustomerInfo and selectedDate to be filled. Amounts are passed through as the ints
     * given; the method does not convert units.
     */
    public static HashMap<String, Object> createDoorDashRequestObj(String requestType, int totalCost, int tipCost, String dispatcherId) {
        HashMap<String, Object> reqObj = new HashMap<>();
        JSONObject pickupObj = new JSONObject();
        JSONObject dropoffObj = new JSONObject();
        JSONObject custObj = new JSONObject();

        //Create pickup object.
        try {
            // JSONObject.put drops a key when its value is null, so missing location or address
            // fields are left out of the JSON instead of being sent as null.
            pickupObj.put("street", OrderTypeActivity.currLocation.get("businesslocation"));
            pickupObj.put("city", OrderTypeActivity.currLocation.get("City"));
            pickupObj.put("state", OrderTypeActivity.currLocation.get("StateAbb"));
            pickupObj.put("zip_code", OrderTypeActivity.currLocation.get("businessZip"));

            //Create dropoff object.
            dropoffObj.put("street", DeliveryInfoActivity.currAddress.get("address"));
            dropoffObj.put("city", DeliveryInfoActivity.currAddress.get("city"));
            dropoffObj.put("state", DeliveryInfoActivity.currAddress.get("state"));
            dropoffObj.put("zip_code", DeliveryInfoActivity.currAddress.get("zip"));

            //Customer object.
            String phoneNum = (String)Checkout_Activity.savedCustomerInfo.get("phone");
            // Dashes are removed before "+1" is added. For example, "555-010-0000" becomes
            // "+15550100000". Other separators such as spaces or parentheses are kept.
            if(phoneNum != null && !phoneNum.equals("null") && !phoneNum.equals("")) {
                phoneNum = phoneNum.replace("-", "");
            }

            custObj.put("phone_number", "+1" + phoneNum);

            String emailAddr = (String)Checkout_Activity.savedCustomerInfo.get("email");
            if(emailAddr != null && !emailAddr.equals("null") && !emailAddr.equals("")) {
                custObj.put("email", emailAddr);
            } else {
                custObj.put("email", "N/A");
            }

            String nameStr = (String)Checkout_Activity.savedCustomerInfo.get("name");
            if(nameStr != null && !nameStr.equals("null") && !nameStr.equals("")) {
                // The name is split on single spaces, and only the first two words are used. "Ann
                // Lee" gives first name "Ann" and last name "Lee". A name with no space goes into
                // first_name, with "N/A" as the last name.
                String[] nameArr = nameStr.split(" ");
                if(nameArr.length > 1) {
                    //first name.
                    custObj.put("first_name", nameArr[0]);
                    //last name.
                    custObj.put("last_name", nameArr[1]);
                } else {
                    //A name without a space is used as the first name.
                    custObj.put("first_name", nameStr);
                    custObj.put("last_name", "N/A");
                }
            } else {
                custObj.put("first_name", "N/A");
                custObj.put("last_name", "N/A");
            }
        } catch(JSONException ex) {
            // A JSONException here stops the filling part-way, but the partly filled objects are
            // still added to the request below.
            ex.printStackTrace();
        }

        //Pickup object.
        reqObj.put("pickup_address", pickupObj);
        //Dropoff object.
        reqObj.put("dropoff_address", dropoffObj);
        //Customer object.
        reqObj.put("customer", custObj);
        String locPhoneNumber = (String)OrderTypeActivity.currLocation.get("phone");
        reqObj.put("pickup_phone_number", "+1" + locPhoneNumber);
        reqObj.put("pickup_business_name", "Example Kitchen");
        // The order value leaves out the tip. For example, a total of 2500 with a tip of 300 gives
        // an order_value of 2200.
        reqObj.put("order_value", totalCost-tipCost);
        if(Constants.hasSubBrands) {
            // With sub-brands enabled, this replaces the pickup name set just above with the
            // location's short name.
            reqObj.put("pickup_business_name", OrderTypeActivity.currLocation.get("loc_shortName"));
        }

        //The delivery date object.
        String deliveryTime = ISO8601Utils.format(DeliveryInfoActivity.selectedDate);
        // Uses Gson's ISO 8601 formatter, so the selected instant is sent as an ISO 8601 string.
        reqObj.put("delivery_time", deliveryTime);

        //Tip cost.
        if (tipCost > 0) {
            // The tip is sent as a string, and only when it is positive. A zero tip leaves the key
            // out.
            reqObj.put("tip", String.valueOf(tipCost));
        }

        // Dropoff instructions are added only for a non-empty note that is not "null". A note
        // stored as something other than a String would throw on the cast.
        if(DeliveryInfoActivity.currAddress.containsKey("note")) {
            Object notes = DeliveryInfoActivity.currAddress.get("note");
            if(notes != null) {
                String noteStr = (String)notes;
                if(noteStr != null && !noteStr.equals("") && !noteStr.equals("null")) {
                    reqObj.put("dropoff_instructions", noteStr);
                }
            }
        }

        //Use the Sub Brand name for external_business_name when sub brands are enabled.
        if(Constants.hasSubBrands) {
            reqObj.put("external_business_name", OrderTypeActivity.currLocation.get("loc_shortName"));
        } else {
            reqObj.put("external_business_name", "Example Kitchen");
        }
        // The location's "ntwkid" is sent as the external store id.
        reqObj.put("external_store_id", OrderTypeActivity.currLocation.get("ntwkid"));

        // Delivery ids are added only when the request type is "create" and a non-empty dispatcher
        // id was given. Other request types never carry them.
        if(requestType.equals("create") && dispatcherId != null && !dispatcherId.equals("")) {
            reqObj.put("external_delivery_id", dispatcherId);
            reqObj.put("driver_reference_tag", dispatcherId);
        }

        reqObj.put("contains_alcohol", false);

        //Check network constants for global setting for contactless.
        boolean allowUnattendedDelivery = true;
        // Here only "false" or "0" disables unattended delivery. A missing value, an empty value,
        // "null" or any other text leaves it allowed.
        if(MapsActivity.ntwkConstants != null && MapsActivity.ntwkConstants.size() > 0) {
            String isAllowed = MapsActivity.ntwkConstants.get("allowUnattendedDelivery");
            if(isAllowed != null && !isAllowed.equals("null") && !isAllowed.equals("")) {
                if(isAllowed.equals("false") || isAllowed.equals("0")) {
                    allowUnattendedDelivery = false;
                } else {
                    allowUnattendedDelivery = true;
                }
            }
        }
        reqObj.put("allow_unattended_delivery", allowUnattendedDelivery);

        boolean isContactless = false;
        // Contactless needs both unattended delivery to be allowed and the address's "contactless"
        // value to be Boolean true. A non-Boolean value there throws ClassCastException.
        if(allowUnattendedDelivery && DeliveryInfoActivity.currAddress.containsKey("contactless")) {
            Object currContactless = DeliveryInfoActivity.currAddress.get("contactless");
            if(currContactless != null) {
                Boolean currOption = (Boolean)currContactless;
                if(currOption) {
                    isContactless = true;
                }
            }
        }
        reqObj.put("is_contactless_delivery", isContactless);

        // Adds one {"name": ...} entry for each item across every group in finalOrderArray.
        // num_items below is set from the number of groups.
        ArrayList<JSONObject> itemNames = new ArrayList<>();
        for(ArrayList<CustomObjects.MenuItem> findItems: MapsActivity.finalOrderArray) {
            for(CustomObjects.MenuItem currItem: findItems) {
                JSONObject item = new JSONObject();
                String currName = currItem.getName();
                try {
                    item.put("name", currName);
                    itemNames.add(item);
                } catch(JSONException ex) {
                    ex.printStackTrace();
                }
            }
        }
        reqObj.put("items", itemNames);
        reqObj.put("num_items", MapsActivity.finalOrderArray.size());

        return reqObj;
    }

    /**
     * Returns the order type's own completion message whenever it is set (not null, empty or
     * "null"). Otherwise it builds "received" for future orders or "being prepared" for ASAP
     * orders, adds the estimated pickup or delivery time in the order's zone, and adds the
     * gift-card balance when paying by gift card.
     */
    public static String setUserCompletionMessage() {
        String successMessage;
        if(OrderTypeActivity.selectedOrderType.getCompletionMsg() != null && !OrderTypeActivity.selectedOrderType.getCompletionMsg().equals("null") && !OrderTypeActivity.selectedOrderType.getCompletionMsg().equals("")) {
            return OrderTypeActivity.selectedOrderType.getCompletionMsg();
        }

        // No Locale is passed, so the weekday and month names follow the device's default locale,
        // unlike the US-locale title format.
        SimpleDateFormat format = new SimpleDateFormat("E, MMM d 'at' h:mm a");
        format.setTimeZone(orderTimeZone());
        String orderRecommendation = " with an estimated pickup time set for ";
        // The order type "delivery", the type's delivery flag or the "doordash" type each switch
        // the wording from pickup to delivery.
        if(OrderTypeActivity.selectedOrderType.getOrderType().equals("delivery") || OrderTypeActivity.selectedOrderType.getDelivery() || OrderTypeActivity.selectedOrderType.getOrderType().equals("doordash")) {
            orderRecommendation = " with an estimated delivery time set for ";
        }

        String setDate = format.format(DeliveryInfoActivity.selectedDate.getTime());

        // isFutureOrder is called again here, so the wording follows the current selectedDate and
        // the current time, not the values used when the title was built.
        if(isFutureOrder()) {
            successMessage = "Your order has been received" + orderRecommendation + setDate;
        } else {
            successMessage = "Your order is being prepared" + orderRecommendation + setDate;
        }

        // The balance is added only for a "gift" tender and a non-empty balance string, which is
        // used as stored after "$".
        if(Checkout_Activity.selectedTender.getType().equals("gift")) {
            if(!Checkout_Activity.giftCardBalance.equals("")) {
                successMessage = successMessage + "\n\nYour remaining gift card balance is: $" + Checkout_Activity.giftCardBalance;
            }
        }

        return successMessage;
    }

    /**
     * Explains why an offer was rejected. The first validity marker that is false gives the
     * reason, which is mapped to a sentence. With no markers, the message ends without a period.
     * With markers but none false, the reason is empty and the message gets only a period.
     */
    public static String getInvalidRewardMessage(CustomObjects.UserOffer inOffer) {
        String outMsg = String.format(Locale.US, "The %s reward cannot be applied", inOffer.getDescription());

        if(inOffer.getValidityMarkers().size() > 0) {
            String reasonForCode = "";
            HashMap<String, Boolean> markers = inOffer.getValidityMarkers();
            // HashMap iteration order is unspecified, so when several markers are false, which of
            // those reasons is reported is not fixed.
            for(String key: markers.keySet()) {
                if(markers.get(key) != null) {
                    if(Boolean.FALSE.equals(markers.get(key))) {
                        reasonForCode = key;
                        break;
                    }
                }
            }

            switch(reasonForCode) {
                case "location":
                    outMsg += " because it is not valid at this location.";
                    break;

                case "item":
                    outMsg += " because you do not have the required items in your cart.";
                    break;

                case "orderType":
                    outMsg += String.format(Locale.US, " because it requires a %s order type.", inOffer.getOrderType());
                    break;

                case "orderMin":
                    // The minimum is stored in cents. For example, 1250 becomes 12.50 and is shown
                    // as "$12.50".
                    Double minOrderTotal = (double)inOffer.getMinOrderAmount() / 100;
                    outMsg += String.format(Locale.US, " because your order does not meet the minimum required total of $%.2f.", minOrderTotal);
                    break;

                default:
                    outMsg += ".";
                    break;
            }
        }

        return outMsg;
    }

    /**
     * Explains why a promo code was rejected, from a server message shaped like "<text>:
     * <reason>;".
     */
    public static String getInvalidPromoMessage(String inMsg) {
        String outMsg = "The promo code could not be applied to your order";

        // For example, "Invalid: orderMin;" splits into "Invalid" and "orderMin;". Removing
        // semicolons and trimming gives "orderMin". Only the second part is read. A message
        // without ": " gets the base sentence with no period.
        String[] messages = inMsg.split(": ");
        if(messages.length > 1) {
            String promoReason = messages[1].replaceAll(";", "").trim();

            switch(promoReason) {
                case "location":
                    outMsg += " because it is not valid at this location.";
                    break;

                case "item":
                    outMsg += " because you do not have the required items in your cart.";
                    break;

                case "orderType":
                    outMsg += " because it requires a different order type.";
                    break;

                case "orderMin":
                    outMsg += " because your order does not meet the minimum required total.";
                    break;

                default:
                    outMsg += ".";
                    break;
            }
        }

        return outMsg;
    }

    /**
     * Clears the saved login and marks the user as logged out, both in preferences and in the
     * in-memory flag. "hasAccount" is not touched, so it stays true after a logout.
     */
    public static void setLoggedOut() {
        //Clear out any previous user login info we had saved.
        SharedPreferences.Editor editor = settings.edit();   //This saves the settings.
        editor.putBoolean("logged_in", false);  //Set whether we are logged in.
        editor.putString("Username", "");
        editor.putString("Password", "");
        // apply() updates the in-memory preferences at once and writes to disk in the background.
        editor.apply();  //Close and save settings.

        //Set the global logged in boolean.
        LoginActivity.globalLoggedIn = false;

        return;
    }

    /**
     * Stores the username and password as given, marks the user as logged in, and records that an
     * account has been used. The in-memory flag is set at the same time so screens see the change
     * without reading preferences.
     */
    public static void setLoggedIn(String userName, String pw) {
        //Save the settings we want to keep.
        SharedPreferences.Editor editor = settings.edit();   //This saves the settings.
        editor.putBoolean("logged_in", true);  //Set whether we are logged in.
        editor.putString("Username", userName);  //Username
        editor.putString("Password", pw);  //Password
        editor.putBoolean("hasAccount", true);  //They have logged in once.
        editor.apply();  //Close and save settings.

        //Set the global logged in boolean.
        LoginActivity.globalLoggedIn = true;

        return;
    }

    /**
     * Returns the shared ordering state across screens to its starting values, for example before
     * another location is applied. Lists and maps that are cleared keep the same object, so any
     * code holding a reference sees them empty. Fields given a new object leave old references
     * holding the old data.
     */
    public static void resetGlobalVariables() {
        //Reset all values.
        SelectFoodActivity.locationIdx = 0; //Reset idx to 0.
        MapsActivity.refreshLoyalty = false;
        // deliveryZones is emptied in place, but deliveryZone is replaced with a new map. The two
        // follow different reference rules even though their names are alike.
        MapsActivity.deliveryZones.clear();
        MapsActivity.deliveryZone = new HashMap<>();
        OrderHistoryActivity.orderHistoryArray.clear();
        SelectFoodActivity.confirmLocationShown = false;
        MapsActivity.finalOrderArray.clear();
        MapsActivity.discountArray.clear();
        MapsActivity.cloverTicket = new CustomObjects.CloverTicket();
        MapsActivity.currentTicket = new CustomObjects.Ticket();
        MapsActivity.maxLockoutPeriod = new CustomObjects.LockOutPeriod();
        MapsActivity.locationHours.clear();
        MapsActivity.passCodeArray.clear();
        Checkout_Activity.savedCustomerInfo = new HashMap<>();
        OrderTypeActivity.orderTypeArray.clear();
        DeliveryInfoActivity.currAddress = new HashMap<>();
        DeliveryInfoActivity.currVehicle = new HashMap<>();
        OrderTypeActivity.selectedOrderType = new CustomObjects.CustomOrderType();
        MapsActivity.upsellArray.clear();
        SelectFoodActivity.sendBackToTime = false;
        OrderTypeActivity.futureCalendar.clear();
        DeliveryInfoActivity.streetAddressArray.clear();
        DeliveryInfoActivity.vehicleArray.clear();
        OrderTypeActivity.currLocation = new HashMap<>();
        DeliveryInfoActivity.selectedDate = new Date();
        OrderTimeActivity.estimateStr = "";
        MapsActivity.dismissedTrackingBanner = false;
        OrderTypeActivity.urgentMsgBannerShown = false;
        OrderTypeActivity.fromPayScreen = false;
        DeliveryInfoActivity.deliveryFee = 0.00;
        OrderTimeActivity.storeAddressOverrideDict.clear();
        Checkout_Activity.selectedTender = new CustomObjects.CustomTender();
        Checkout_Activity.giftCard = new CustomObjects.CreditCard();

        sendAllMods = false;
        allowsTextUpdates = false;
        allowsZeroDolTicket = false;
        tipOptions = new CustomObjects.TipOptions();
        allowUnattended = true;
        cloverEcomm = new CustomObjects.CloverEcommOptions();
        api_src = "";

        Checkout_Activity.userOffers.clear();
        Checkout_Activity.lastDiscountName = "";
        Checkout_Activity.activeReward = new CustomObjects.Reward();

        OrderTimeActivity.dayColIdx = 0;
        OrderTimeActivity.timeColIdx = 0;
        // After this, ntwkConstants is empty until it is filled again. Code such as setColors and
        // the tip and future-order checks, which read it, only see network settings after that
        // refill.
        MapsActivity.ntwkConstants.clear();

        Checkout_Activity.ticketLocked = false;
        MapsActivity.tenders.clear();
        paymentArray.clear();

        OrderTimeActivity.dlrLO = 0;
        OrderTimeActivity.dlrLO_timeBuff = 0;
        OrderTimeActivity.dlrLO_currBuffer = 0;
        Checkout_Activity.futureTimeConfirmed = false;
        MapsActivity.customOrderTypes = new ArrayList<>();
        MapsActivity.glblAvoidTimes.clear();
        MapsActivity.glblDeliveryAvoidTimes.clear();

        LoginActivity.loginFromCheckout = false;
        Checkout_Activity.selectedTip = new CustomObjects.Tip();
        Checkout_Activity.giftCardBalance = "";
        Checkout_Activity.promoCodeInput = "";
        LoginActivity.userDetailDict.clear();
        SelectFoodActivity.catIdx = 0;
        Checkout_Activity.waitingOnSquare = false;
        Checkout_Activity.selectedCard = new CustomObjects.CreditCard();

        return;
    }

    /**
     * Adds one to the stored run count, which starts at 0 so the first call stores 1. The write
     * uses apply(), so it happens in the background.
     */
    public static void incrementAppRuns() {
        //Increment the stored app run count.
        Integer appRunIncrementer = settings.getInt("runIncrementerSetting", 0)+1;
        if(appRunIncrementer.equals(0)) {
            appRunIncrementer = 0;
        }

        SharedPreferences.Editor editor = settings.edit();  //This saves the settings.
        editor.putInt("runIncrementerSetting", appRunIncrementer);
        editor.apply();  //Close and save settings.

        return;
    }

    /**
     * Encrypts a string with an RSA public key given as Base64 of an X.509-encoded key. Every
     * exception inside the body is caught and logged, so on any failure (bad key, missing
     * provider, input too long for the key) the method returns null. Callers must check for null.
     */
    public static byte[] RSAEncrypt(String input, String pair) throws NoSuchAlgorithmException, NoSuchPaddingException, InvalidKeyException, IllegalBlockSizeException, BadPaddingException {
        byte[] cipherText = null;

        try {
            //Get an RSA cipher object.
            Cipher encryptCipher;
            // For "clover" sources the "BC" provider is used with OAEP SHA-1/MGF1 padding. Every
            // other source uses plain "RSA", so its padding is whatever the default provider
            // picks.
            if(api_src.equals("clover")) {
                //Clover uses BC.
                encryptCipher = Cipher.getInstance("RSA/None/OAEPWithSHA1AndMGF1Padding", "BC");
            } else {
                encryptCipher = Cipher.getInstance("RSA");
            }

            //Get the public key and then encrypt with it.
            KeyFactory kf = KeyFactory.getInstance("RSA");
            // Base64.DEFAULT accepts line breaks in the key text. A string that is not valid
            // Base64 throws, and that exception is caught below.
            PublicKey publicKey = kf.generatePublic(new X509EncodedKeySpec(Base64.decode(pair, Base64.DEFAULT)));

            encryptCipher.init(Cipher.ENCRYPT_MODE, publicKey);

            // encrypt the plaintext using the public key.
            byte[] tobeEncrypted = input.getBytes();
            // getBytes() uses the platform default charset to turn the text into bytes.
            cipherText = encryptCipher.doFinal(tobeEncrypted);
        } catch(Exception ex) {
            // cipherText is still null at this point, and that null is what the method returns.
            Log.e("RSAEncrypt", ex.toString());
        }

        return cipherText;
    }

    /**
     * Gives a confirm haptic when vibration is enabled in Constants. Android R and later use the
     * view's CONFIRM feedback, and older versions vibrate the shared vibrator for 100 ms. The
     * typed overloads below repeat this same logic.
     */
    public static void giveHapticFeedback(Button view) {
        if(Constants.vibrationEnabled) {
            // HapticFeedbackConstants.CONFIRM exists only from Android R (API 30), so the version
            // check guards it.
            if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                view.performHapticFeedback(HapticFeedbackConstants.CONFIRM);
            } else {
                vibrator.vibrate(100);
            }
        }

        return;
    }

    public static void giveHapticFeedback(TextView view) {
        if(Constants.vibrationEnabled) {
            if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                view.performHapticFeedback(HapticFeedbackConstants.CONFIRM);
            } else {
                vibrator.vibrate(100);
            }
        }

        return;
    }

    public static void giveHapticFeedback(LinearLayout view) {
        if(Constants.vibrationEnabled) {
            if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                view.performHapticFeedback(HapticFeedbackConstants.CONFIRM);
            } else {
                vibrator.vibrate(100);
            }
        }

        return;
    }

    public static void giveHapticFeedback(ImageButton view) {
        if(Constants.vibrationEnabled) {
            if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                view.performHapticFeedback(HapticFeedbackConstants.CONFIRM);
            } else {
                vibrator.vibrate(100);
            }
        }

        return;
    }

    /**
     * The general View overload uses the same confirm-or-vibrate rule and is the one picked for
     * any view type without its own overload.
     */
    public static void giveHapticFeedback(View view) {
        if(Constants.vibrationEnabled) {
            if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                view.performHapticFeedback(HapticFeedbackConstants.CONFIRM);
            } else {
                vibrator.vibrate(100);
            }
        }

        return;
    }
}
