/*
 * Builds a bottom-styled dialog of three NumberPicker wheels for year, month and day, inside the
 * view that ChangeAddressDialog.setUp returns for the date layout. The constructor fixes the year
 * range (MIN_YEAR to the current year), the month range (1 to 12) and the day minimum, then hooks
 * year and month changes to updateDays and starts on today through setDate. updateDays keeps the
 * day wheel's maximum equal to the length of the chosen month, and setDate calls it between
 * setting the month and setting the day. The click listener given to setUp reports the three
 * values as strings to the OnBirthListener, if one is set, and dismisses.
 */
package com.torverex.amihui.widget.wheel;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.widget.NumberPicker;

import com.torverex.amihui.R;

import java.util.Calendar;
import java.util.GregorianCalendar;

/**
 * 选择日期的对话框: year (1900 to this year), month and day wheels. The day range follows the
 * picked year and month. It starts on today.
 */
public class ChangeBirthDialog extends Dialog {

    private static final int MIN_YEAR = 1900;

    protected final NumberPicker mNpYear;
    protected final NumberPicker mNpMonth;
    protected final NumberPicker mNpDay;
    private OnBirthListener mListener;

    public ChangeBirthDialog(Context context) {
        super(context, R.style.MyDialogStyleBottom);
        // The anonymous listener reads mNpYear, mNpMonth and mNpDay through the dialog instance,
        // so it uses the pickers assigned below.
        View v = ChangeAddressDialog.setUp(this, R.layout.dialog_wheel_date,
                new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // The listener is read here because callers set it after show().
                        if (mListener != null) {
                            // Values are the picker numbers on the 1 to 12 month scale, not
                            // Calendar's 0-based month.
                            mListener.onClick(String.valueOf(mNpYear.getValue()),
                                    String.valueOf(mNpMonth.getValue()),
                                    String.valueOf(mNpDay.getValue()));
                        }
                        dismiss();
                    }
                });
        mNpYear = (NumberPicker) v.findViewById(R.id.np_year);
        mNpMonth = (NumberPicker) v.findViewById(R.id.np_month);
        mNpDay = (NumberPicker) v.findViewById(R.id.np_day);
        // One Calendar snapshot supplies both the year maximum and the starting date, so the two
        // agree.
        Calendar now = Calendar.getInstance();
        mNpYear.setMinValue(MIN_YEAR);
        mNpYear.setMaxValue(now.get(Calendar.YEAR));
        mNpMonth.setMinValue(1);
        mNpMonth.setMaxValue(12);
        // Only the day minimum is set here; the maximum comes from updateDays, called by setDate
        // at the end of the constructor.
        mNpDay.setMinValue(1);
        NumberPicker.OnValueChangeListener updateDays = new NumberPicker.OnValueChangeListener() {
            @Override
            public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
                updateDays();
            }
        };
        // Only year and month change the month's length, for example February going from 29 days
        // in 2000 to 28 in 2001.
        mNpYear.setOnValueChangedListener(updateDays);
        mNpMonth.setOnValueChangedListener(updateDays);
        // Calendar.MONTH is 0-based, so adding 1 gives the 1 to 12 value the month wheel uses.
        setDate(now.get(Calendar.YEAR), now.get(Calendar.MONTH) + 1,
                now.get(Calendar.DAY_OF_MONTH));
    }

    /**
     * 设置选中的日期, month 1-12. Each part is clamped into its range.
     */
    public void setDate(int year, int month, int day) {
        // Year and month are set before updateDays so that the day is clamped against the right
        // month; setDate(2023, 2, 31) gives a maximum of 28 and sets day 28.
        mNpYear.setValue(clamp(year, mNpYear));
        mNpMonth.setValue(clamp(month, mNpMonth));
        updateDays();
        mNpDay.setValue(clamp(day, mNpDay));
    }

    public void setBirthdayListener(OnBirthListener listener) {
        mListener = listener;
    }

    private void updateDays() {
        // Day 1 keeps the lenient calendar from rolling over into the next month;
        // GregorianCalendar(2024, 1, 1) reports an actual maximum of 29.
        Calendar c = new GregorianCalendar(mNpYear.getValue(), mNpMonth.getValue() - 1, 1);
        // A day past the new end moves to the last day.
        mNpDay.setMaxValue(c.getActualMaximum(Calendar.DAY_OF_MONTH));
    }

    private static int clamp(int value, NumberPicker picker) {
        // Uses the picker's current bounds, so 1850 on the year wheel becomes 1900, and a day is
        // clamped against whatever maximum updateDays set last.
        return Math.max(picker.getMinValue(), Math.min(value, picker.getMaxValue()));
    }

    /**
     * 选择日期监听: plain numbers, e.g. "1990", "3", "7".
     */
    public interface OnBirthListener {
        /**
         * All three values arrive even when a subclass hides the month and day wheels.
         */
        void onClick(String year, String month, String day);
    }
}
