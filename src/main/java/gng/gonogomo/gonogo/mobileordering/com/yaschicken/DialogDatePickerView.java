/*
 * Wraps a DatePicker found in the inflated layout, starts it at a given time, and keeps a second
 * Calendar updated with the year, month and day the picker shows. onFinishInflate creates the
 * calendars, so setTime must only be called after inflation. Only the date fields are copied, so
 * the time of day in getDateSelected stays the one taken at inflation.
 */
package gng.gonogomo.gonogo.mobileordering.com.yaschicken;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.DatePicker;
import android.widget.LinearLayout;

import java.util.Calendar;

public class DialogDatePickerView extends LinearLayout implements DatePicker.OnDateChangedListener {
    private DatePicker mDatePicker;
    private Calendar mCurrentCalendar;
    private Calendar mInputCalendar;

    public DialogDatePickerView(Context context) {
        super(context);
    }

    public DialogDatePickerView(Context context, AttributeSet attr) {
        super(context, attr);
    }

    public DialogDatePickerView(Context context, AttributeSet attr, int defStyle) {
        super(context, attr, defStyle);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        mDatePicker = (DatePicker) this.findViewById(R.id.date_picker);
        mInputCalendar = Calendar.getInstance();
        mCurrentCalendar = Calendar.getInstance();
    }

    public void setTime(long dateInMillis) {
        mInputCalendar.setTimeInMillis(dateInMillis);
        updateUI();
        // This copy is needed because the selection has to match the input even if the user never
        // touches the picker.
        copyPickerDate();
    }

    private void updateUI() {
        int y = mInputCalendar.get(Calendar.YEAR);
        int m = mInputCalendar.get(Calendar.MONTH);
        int d = mInputCalendar.get(Calendar.DAY_OF_MONTH);
        // Calendar and DatePicker both count months from 0, so the month passes through unchanged
        // (March is 2).
        mDatePicker.init(y, m, d, this);
    }

    @Override
    public void onDateChanged(DatePicker view, int year, int monthOfYear,
                              int dayOfMonth) {
        copyPickerDate();
    }
    private void copyPickerDate() {
        // The hour and minute are left unchanged, so they keep the time taken in onFinishInflate.
        mCurrentCalendar.set(Calendar.YEAR,mDatePicker.getYear());
        mCurrentCalendar.set(Calendar.MONTH,mDatePicker.getMonth());
        mCurrentCalendar.set(Calendar.DAY_OF_MONTH,mDatePicker.getDayOfMonth());
    }
    /**
     * mCurrentCalendar follows setTime and then each date the user picks.
     */
    public long getDateSelected() {
        return mCurrentCalendar.getTimeInMillis();
    }
}
