/*
 * Lets the user choose when the order is wanted. onCreate reads the dollar lockout of the current
 * location, fills the header from intent extras and puts the three date formats into
 * Helpers.orderTimeZone. buildCalendar then fills the shared futureCalendar with 15-minute slots
 * from the earliest ready time. showDay lists one day's slots, and selectTime writes the choice
 * into DeliveryInfoActivity.selectedDate and orderTimeText. The day dialog jumps to a matching
 * day, and Continue opens SelectFoodActivity, or the checkout when the user came from the pay
 * screen.
 */
package gng.gonogomo.gonogo.mobileordering.com.yaschicken;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

/**
 * Order time: ASAP, or a later day and time slot within the selected order type's hours, after the
 * location's prep time, the dollar lockout buffer, the delivery time and the cart's lockout period.
 * The slots are kept in OrderTypeActivity.futureCalendar; the choice in dayColIdx/timeColIdx,
 * DeliveryInfoActivity.selectedDate and orderTimeText.
 */
public class OrderTimeActivity extends AppCompatActivity {

    /**
     * dayColIdx and timeColIdx index futureCalendar and that day's slots. They are static, so a
     * later visit keeps the choice unless it is out of range after the rebuild.
     */
    public static int dayColIdx = 0;
    public static int timeColIdx = 0;
    public static Integer dlrLO = 0;            // dollar threshold of the dollar lockout
    public static Integer dlrLO_timeBuff = 0;   // minutes added per whole threshold
    public static Integer dlrLO_currBuffer = 0; // minutes currently added
    /**
     * Keeps the last delivery estimate passed in. It is unchanged when a visit carries none.
     */
    public static String estimateStr = "";
    public static HashMap<String, Object> storeAddressOverrideDict = new HashMap<>();
    public static String orderTimeText = "";
    public static View timeRootview;
    public static Boolean backToTypes = false;

    /**
     * Slots fall on quarter hours of the order time zone.
     */
    private static final int SLOT_MINUTES = 15;

    private ListView listview;
    private Button dayButton;
    /**
     * True when the first slot is the soonest ready time inside a period already open now. The
     * first label then reads ASAP.
     */
    private boolean asapOpen = false;
    private SimpleDateFormat dayFormat = new SimpleDateFormat("EEEE, MMM d", Locale.US);
    private SimpleDateFormat timeFormat = new SimpleDateFormat("h:mm a", Locale.US);
    /**
     * The day key groups slots by calendar day and matches the picked day to a calendar entry.
     */
    private SimpleDateFormat keyFormat = new SimpleDateFormat("yyyyMMdd", Locale.US);

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_order_time);
        timeRootview = findViewById(android.R.id.content);

        HashMap<String, Object> loc = OrderTypeActivity.currLocation;
        // Both values are read as whole numbers, with 0 passed as the fallback.
        dlrLO = CreateObjects.whole(loc.get("dlrLO"), 0);
        dlrLO_timeBuff = CreateObjects.whole(loc.get("dlrLO_timeBuff"), 0);

        // Extras from the previous screen override the type name and address. Without them, the
        // selected type and the location's own address are used.
        String orderTypeStr = getIntent().getStringExtra("order_type_str");
        if (orderTypeStr == null) {
            orderTypeStr = OrderTypeActivity.selectedOrderType.getDispName();
        }
        String addressStr = getIntent().getStringExtra("address_str");
        if (addressStr == null) {
            addressStr = loc.get("businesslocation") != null ? loc.get("businesslocation") + "\n" + loc.get("cityStateZip") : "";
        }
        if (getIntent().getStringExtra("deliveryEstimate") != null) {
            estimateStr = getIntent().getStringExtra("deliveryEstimate");
            addressStr += "\n" + estimateStr;
        }
        ((TextView) findViewById(R.id.tV_order_type_str)).setText(orderTypeStr);
        ((TextView) findViewById(R.id.tV_address_str)).setText(addressStr);

        // One zone for all three formats keeps day keys, labels and the picker in agreement.
        TimeZone zone = Helpers.orderTimeZone();
        dayFormat.setTimeZone(zone);
        timeFormat.setTimeZone(zone);
        keyFormat.setTimeZone(zone);

        buildCalendar();
        // The old choice is reset when it falls outside the rebuilt calendar. An empty calendar
        // always resets both to 0 and never reaches the second check.
        if (dayColIdx >= OrderTypeActivity.futureCalendar.size() ||
                timeColIdx >= OrderTypeActivity.futureCalendar.get(dayColIdx).getAvailableTimes().size()) {
            dayColIdx = 0;
            timeColIdx = 0;
        }

        dayButton = (Button) findViewById(R.id.btn_select_day);
        dayButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showDayPicker();
            }
        });

        listview = (ListView) findViewById(R.id.lV_order_time);
        listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                selectTime(position);
            }
        });

        findViewById(R.id.btn_time_continue).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                continueTapped();
            }
        });

        showDay();
    }

    /**
     * Fills futureCalendar with the slots of the order type's open periods, every 15 minutes, from
     * the earliest time the order can be ready. Days the cart's lockout does not allow are left out.
     * An order type without future ordering keeps only ASAP; one without known hours only ASAP.
     */
    private void buildCalendar() {
        ArrayList<CustomObjects.PickupDay> calendar = OrderTypeActivity.futureCalendar;
        CustomObjects.CustomOrderType orderType = OrderTypeActivity.selectedOrderType;
        // The calendar is rebuilt on every visit from the current time and cart.
        calendar.clear();
        asapOpen = false;

        // Checkout takes 15 minutes when the location gives no prep time.
        Object locPrepTime = OrderTypeActivity.currLocation.get("prepTime");
        // Example: prepTime "20", buffer 10 and no lockout give 30 minutes. A delivery with
        // deliveryTime 25 then gives 55.
        int prepTime = (locPrepTime == null ? 15 : CreateObjects.whole(locPrepTime, 0)) + dlrLO_currBuffer
                + MapsActivity.maxLockoutPeriod.getTotalMinutes().intValue();
        if (orderType.getOrderType().equals("delivery")) {
            prepTime += DeliveryInfoActivity.deliveryTime;
        }
        Date now = new Date();
        Calendar earliest = Calendar.getInstance();
        // The earliest ready time counts from the device clock at build time.
        earliest.add(Calendar.MINUTE, prepTime);
        // An empty lockout day allows every day. Otherwise a slot is kept when its English weekday
        // name appears anywhere in the lowercased text, so "saturday, sunday" keeps only weekend
        // slots.
        String lockOutDay = MapsActivity.maxLockoutPeriod.getLockOutDay().toLowerCase(Locale.US);
        SimpleDateFormat dayName = new SimpleDateFormat("EEEE", Locale.US);
        dayName.setTimeZone(keyFormat.getTimeZone());

        List<List<Date>> periods = orderType.getHourSet().getTimePeriods();
        // With no known hours, a single ASAP slot at the earliest ready time is offered.
        if (periods.isEmpty()) {
            asapOpen = true;
            addSlot(earliest.getTime());
        }
        for (List<Date> period : periods) {
            Calendar slot = Calendar.getInstance(keyFormat.getTimeZone());
            boolean atEarliest = false;
            // A period the earliest time has already passed into is skipped when it has closed by
            // then. Otherwise it starts at the earliest time, and counts as ASAP only when the
            // period had already opened at the present moment.
            if (earliest.getTime().after(period.get(0))) {
                if (!earliest.getTime().before(period.get(1))) {
                    continue;
                }
                slot.setTime(earliest.getTime());
                atEarliest = !now.before(period.get(0));
            } else {
                // A period that opens after the earliest time starts its slots at the opening
                // time.
                slot.setTime(period.get(0));
            }
            // The closing time itself is still offered as a slot.
            while (!slot.getTime().after(period.get(1))) {
                if (lockOutDay.equals("") || lockOutDay.contains(dayName.format(slot.getTime()).toLowerCase(Locale.US))) {
                    // Only the first slot added overall decides whether ASAP is shown.
                    if (calendar.isEmpty()) {
                        asapOpen = atEarliest;
                    }
                    addSlot(slot.getTime());
                }
                atEarliest = false;
                // Moves to the next quarter hour: 11:07 advances 8 minutes to 11:15, and 11:15
                // advances 15 to 11:30. Seconds are zeroed so labels and keys line up.
                slot.add(Calendar.MINUTE, SLOT_MINUTES - slot.get(Calendar.MINUTE) % SLOT_MINUTES);
                slot.set(Calendar.SECOND, 0);
                slot.set(Calendar.MILLISECOND, 0);
            }
        }

        // A type without future ordering keeps just the first ASAP slot. If there is none, the
        // calendar is left empty, which shows "No times available".
        if (!orderType.getAllowsFuture()) {
            if (asapOpen) {
                CustomObjects.PickupDay today = calendar.get(0);
                calendar.clear();
                calendar.add(today);
                // Clearing the sublist from index 1 leaves only the first slot of today.
                today.getAvailableTimes().subList(1, today.getAvailableTimes().size()).clear();
            } else {
                calendar.clear();
            }
        }
    }

    private void addSlot(Date date) {
        ArrayList<CustomObjects.PickupDay> calendar = OrderTypeActivity.futureCalendar;
        // A new day is started only when the slot's day key differs from the last day's. Slots
        // must therefore arrive in time order for each day to hold all its slots.
        if (calendar.isEmpty() || !keyFormat.format(calendar.get(calendar.size() - 1).getDateObj()).equals(keyFormat.format(date))) {
            CustomObjects.PickupDay day = new CustomObjects.PickupDay();
            day.setDateObj(date);
            calendar.add(day);
        }
        CustomObjects.PickupTime time = new CustomObjects.PickupTime();
        time.setDateObj(date);
        calendar.get(calendar.size() - 1).getAvailableTimes().add(time);
    }

    private String timeLabel(int day, int time) {
        // ASAP can only be the first slot of the first day.
        if (day == 0 && time == 0 && asapOpen) {
            return "ASAP";
        }
        return timeFormat.format(OrderTypeActivity.futureCalendar.get(day).getAvailableTimes().get(time).getDateObj());
    }

    // Shows the slots of the day at dayColIdx, with the one at timeColIdx chosen.
    private void showDay() {
        ArrayList<String> labels = new ArrayList<>();
        if (OrderTypeActivity.futureCalendar.isEmpty()) {
            dayButton.setText("No times available");
        } else {
            dayButton.setText(dayFormat.format(OrderTypeActivity.futureCalendar.get(dayColIdx).getDateObj()));
            for (int i = 0; i < OrderTypeActivity.futureCalendar.get(dayColIdx).getAvailableTimes().size(); i++) {
                labels.add(timeLabel(dayColIdx, i));
            }
        }
        // The adapter is replaced on each call, so a day change redraws the whole list.
        listview.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_list_item_single_choice, labels));
        if (!labels.isEmpty()) {
            // Selecting the stored slot also writes selectedDate and orderTimeText, so the screen
            // starts with a time already chosen.
            selectTime(timeColIdx);
        }
    }

    private void selectTime(int position) {
        timeColIdx = position;
        listview.setItemChecked(position, true);
        DeliveryInfoActivity.selectedDate = OrderTypeActivity.futureCalendar.get(dayColIdx).getAvailableTimes().get(position).getDateObj();
        orderTimeText = timeLabel(dayColIdx, position);
        // A later time reads as the formatted day, then " at " and a time such as 5:30 PM.
        if (!orderTimeText.equals("ASAP")) {
            orderTimeText = dayFormat.format(DeliveryInfoActivity.selectedDate) + " at " + orderTimeText;
        }
    }

    private void showDayPicker() {
        if (OrderTypeActivity.futureCalendar.isEmpty()) {
            return;
        }
        final DialogDatePickerView picker = (DialogDatePickerView) getLayoutInflater().inflate(R.layout.dialog_date_picker, null);
        // The picker opens on the day currently shown.
        picker.setTime(OrderTypeActivity.futureCalendar.get(dayColIdx).getDateObj().getTime());
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("Choose a Day")
                .setView(picker)
                .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        dayPicked(picker.getDateSelected());
                    }
                })
                .setNegativeButton("Cancel", null);
        AlertDialog alert = builder.create();
        alert.show();
        alert.getButton(AlertDialog.BUTTON_POSITIVE).setTextColor(Color.BLACK);
    }

    private void dayPicked(long millis) {
        // Days are compared by their key in the order zone. A day with no slots shows the alert
        // and keeps the current selection.
        String key = keyFormat.format(new Date(millis));
        for (int i = 0; i < OrderTypeActivity.futureCalendar.size(); i++) {
            if (keyFormat.format(OrderTypeActivity.futureCalendar.get(i).getDateObj()).equals(key)) {
                dayColIdx = i;
                timeColIdx = 0;
                showDay();
                return;
            }
        }
        showAlert("Unavailable", "There are no order times available on that day. Please choose another day.");
    }

    private void continueTapped() {
        if (OrderTypeActivity.futureCalendar.isEmpty()) {
            showAlert("No Times Available", "There are no order times available for " +
                    OrderTypeActivity.selectedOrderType.getDispName() + ". Please choose another order type.");
            return;
        }
        // Clears the flag so SelectFoodActivity does not send the user straight back here.
        SelectFoodActivity.sendBackToTime = false;
        Intent intent = new Intent(this, SelectFoodActivity.class);
        if (OrderTypeActivity.fromPayScreen) {
            OrderTypeActivity.fromPayScreen = false;
            intent = new Intent(this, Checkout_Activity.class);
            // The flag is reset so later visits go to SelectFoodActivity. CLEAR_TOP returns to the
            // checkout already in the back stack instead of stacking a new one.
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        }
        startActivity(intent);
        finish();
    }

    @Override
    public void onBackPressed() {
        // Types that went through DeliveryInfoActivity close it too, back to the order types.
        String type = OrderTypeActivity.selectedOrderType.getOrderType();
        // Coming from the pay screen leaves backToTypes as it is.
        if (!OrderTypeActivity.fromPayScreen) {
            backToTypes = type.equals("delivery") || type.equals("doordash") || type.equals("curbside") ||
                    (type.equals("custom") && OrderTypeActivity.selectedOrderType.getMappings().size() > 0);
        }
        finish();
    }

    /**
     * The cart's total in dollars, items and their selected options, as the dollar lockout divides.
     */
    public static Double calculateRoughTotal(ArrayList<ArrayList<CustomObjects.MenuItem>> cart) {
        double total = 0;
        for (ArrayList<CustomObjects.MenuItem> line : cart) {
            for (CustomObjects.MenuItem item : line) {
                // Each item adds its unit price and its options once; the sum is in cents. For
                // example, 899 plus 150 in options gives 10.49 after the division below.
                total += item.getPrice_per_unit() + SelectOptionsActivity.optionsPrice(item.getOption_sets());
            }
        }
        return total / 100;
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
        // The button exists only after show, so its colour is set last.
        alertDialog.getButton(AlertDialog.BUTTON_NEUTRAL).setTextColor(Color.DKGRAY);
    }
}
