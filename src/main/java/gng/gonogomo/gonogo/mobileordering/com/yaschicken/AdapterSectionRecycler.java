/*
 * Flattens order history into one row list for a RecyclerView, rendering header rows with a date
 * and location and item rows with a name, modifiers and notes. The constructor builds the list
 * once, and getItemViewType, onCreateViewHolder and onBindViewHolder all read that same list. This
 * keeps the type chosen for a position in step with the object bound there. A static helper,
 * independent of any adapter instance, decides from a location map's hours and time zone whether
 * that location is closed at this moment.
 */
package gng.gonogomo.gonogo.mobileordering.com.yaschicken;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.TimeZone;

/**
 * Order history list: a header row per order (date and location), then a row per item.
 */
public class AdapterSectionRecycler extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    public static ArrayList<HashMap<String, Object>> locationDataArray = new ArrayList<>();

    /**
     * Used only to get a LayoutInflater when view holders are created.
     */
    Context context;
    // SectionHeader and Child objects in display order
    ArrayList<Object> rows = new ArrayList<>();

    /**
     * Each header is placed directly before its own children. For example, header A with two items
     * and header B with one give rows A, a1, a2, B, b1. The children are copied into rows here, so
     * items added to a header's list later do not show.
     */
    public AdapterSectionRecycler(Context context, List<SectionHeader> sectionHeaders) {
        this.context = context;
        for (SectionHeader header : sectionHeaders) {
            rows.add(header);
            rows.addAll(header.getChildItems());
        }
    }

    static class SectionViewHolder extends RecyclerView.ViewHolder {
        TextView date;
        TextView location;

        /**
         * The views are looked up once, when the holder is created, so rebinding a recycled holder
         * does not search the layout again.
         */
        SectionViewHolder(View view) {
            super(view);
            date = view.findViewById(R.id.section_date);
            location = view.findViewById(R.id.section_location);
        }
    }

    @Override
    public int getItemViewType(int position) {
        // 0 marks a header and 1 a child, and onCreateViewHolder switches on the same two numbers.
        return rows.get(position) instanceof SectionHeader ? 0 : 1;
    }

    @Override
    public int getItemCount() {
        return rows.size();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(context);
        if (viewType == 0) {
            // Passing false uses the parent's layout params without attaching the view, because
            // RecyclerView attaches it itself.
            return new SectionViewHolder(inflater.inflate(R.layout.section_header, parent, false));
        }
        return new ChildViewHolder(inflater.inflate(R.layout.layout_child, parent, false));
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // The holder's class identifies the row kind, so the casts below match the object stored
        // at this position.
        if (holder instanceof SectionViewHolder) {
            SectionHeader header = (SectionHeader) rows.get(position);
            ((SectionViewHolder) holder).date.setText(header.getSectionText());
            ((SectionViewHolder) holder).location.setText(header.getLocationName());
        } else {
            Child child = (Child) rows.get(position);
            ChildViewHolder childHolder = (ChildViewHolder) holder;
            childHolder.name.setText(child.getName());
            childHolder.modifiers.setText(child.getModifiers());
            childHolder.notes.setText(child.getNotes());
        }
    }

    /**
     * "isClosed" is true when the location's local time (its timeZone) is outside its hours:
     * openTime-closeTime for pickup, deliveryStart-deliveryCutoff otherwise, as "HH:mm" or
     * "HH:mm:ss"; a close before the open runs past midnight. Unreadable hours count as open.
     */
    public static HashMap<String, Object> checkHours(HashMap<String, Object> location, boolean pickup) {
        HashMap<String, Object> hours = new HashMap<>();
        // The calendar starts in the device's time zone and is switched only when the location
        // gives one.
        Calendar now = Calendar.getInstance();
        if (location.get("timeZone") != null) {
            now.setTimeZone(TimeZone.getTimeZone(Helpers.getStoreTimeZone(location.get("timeZone").toString())));
        }
        // Minute of the day, e.g. 14:30 gives 14*60+30 = 870.
        int minute = now.get(Calendar.HOUR_OF_DAY) * 60 + now.get(Calendar.MINUTE);
        try {
            int open = minutes(location.get(pickup ? "openTime" : "deliveryStart"));
            int close = minutes(location.get(pickup ? "closeTime" : "deliveryCutoff"));
            // For open 22:00 (1320) and close 02:00 (120), closed means minute < 1320 and minute
            // >= 120. So 01:00 (60) is open and 12:00 (720) is closed. When open equals close, the
            // first branch makes every minute closed.
            hours.put("isClosed", open <= close ? (minute < open || minute >= close) : (minute < open && minute >= close));
        } catch (Exception ex) {
            hours.put("isClosed", false);
        }
        return hours;
    }

    /**
     * Only the hour and minute are used, so "09:05:30" gives 9*60+5 = 545 and the seconds are
     * dropped.
     */
    private static int minutes(Object time) {
        String[] parts = time.toString().split(":");
        return Integer.parseInt(parts[0].trim()) * 60 + Integer.parseInt(parts[1].trim());
    }
}
