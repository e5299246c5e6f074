package com.torverex.amihui.widget.wheel;

import android.app.Dialog;
import android.content.Context;
import android.util.AttributeSet;
import android.view.ContextThemeWrapper;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.NumberPicker;

import com.torverex.amihui.R;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;

/**
 * 选择省份和城市的对话框. The data is read from res/raw/province_city.txt, one province a line in
 * the form "北京:东城区,西城区,...". Changing the province refills the cities with its first one
 * selected.
 */
public class ChangeAddressDialog extends Dialog {

    /**
     * Parallel lists: province p owns mCities.get(p), and the wheel values are these indexes.
     */
    private final List<String> mProvinces = new ArrayList<String>();
    private final List<String[]> mCities = new ArrayList<String[]>();
    private Wheel mNpProvince;
    private Wheel mNpCity;
    private OnAddressCListener mListener;

    public ChangeAddressDialog(Context context) {
        super(context, R.style.MyDialogStyleBottom);
        // The data must be read before the wheels are filled below.
        readData();
        View v = setUp(this, R.layout.dialog_wheel_address, new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The listener is read here because callers set it after show().
                if (mListener != null) {
                    int p = mNpProvince.getValue();
                    mListener.onClick(mProvinces.get(p), mCities.get(p)[mNpCity.getValue()]);
                }
                dismiss();
            }
        });
        mNpProvince = (Wheel) v.findViewById(R.id.np_province);
        mNpCity = (Wheel) v.findViewById(R.id.np_city);
        mNpProvince.setValues(mProvinces.toArray(new String[mProvinces.size()]));
        // The first province's cities are shown at start. With an empty data file, get(0) throws.
        mNpCity.setValues(mCities.get(0));
        mNpProvince.setOnValueChangedListener(new NumberPicker.OnValueChangeListener() {
            @Override
            public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
                // Refilling selects index 0, the province's first city.
                mNpCity.setValues(mCities.get(newVal));
            }
        });
    }

    /**
     * 选中省份和城市. An unknown province selects the first one, an unknown city the first city of
     * the province.
     */
    public void setAddress(String province, String city) {
        // indexOf gives -1 for an unknown or null province, which becomes 0.
        int p = Math.max(0, mProvinces.indexOf(province));
        // Wheel.setValue fires the listener only when the index changes. The setValues below
        // covers an unchanged province.
        mNpProvince.setValue(p);
        String[] cities = mCities.get(p);
        mNpCity.setValues(cities);
        for (int i = 0; i < cities.length; i++) {
            // A null or unknown city keeps the first one, and with duplicate names the last match
            // wins.
            if (cities[i].equals(city)) {
                mNpCity.setValue(i);
            }
        }
    }

    public void setAddressListener(OnAddressCListener listener) {
        mListener = listener;
    }

    private void readData() {
        try {
            BufferedReader reader = new BufferedReader(new InputStreamReader(
                    getContext().getResources().openRawResource(R.raw.province_city), "UTF-8"));
            try {
                String line;
                while ((line = reader.readLine()) != null) {
                    // Limit 2 leaves any later colons in the city part. Lines without a colon,
                    // blank lines included, are skipped.
                    String[] parts = line.trim().split(":", 2);
                    if (parts.length == 2) {
                        mProvinces.add(parts[0]);
                        // split drops trailing empty strings, but "a,,b" still yields an empty
                        // city between them.
                        mCities.add(parts[1].split(","));
                    }
                }
            } finally {
                reader.close();
            }
        } catch (IOException e) {
            // Without this data the dialog cannot work, so the constructor fails.
            throw new IllegalStateException("cannot read province_city", e);
        }
    }

    /**
     * Shared by the wheel dialogs: inflates the layout in a light theme, puts the dialog full
     * width at the bottom, wires 确定 to ok and makes 取消 only dismiss. Returns the content view.
     */
    static View setUp(final Dialog dialog, int layoutId, View.OnClickListener ok) {
        // Inflated views use the light theme whatever the dialog style sets.
        Context light = new ContextThemeWrapper(dialog.getContext(),
                android.R.style.Theme_DeviceDefault_Light);
        View v = LayoutInflater.from(light).inflate(layoutId, null);
        dialog.setContentView(v);
        Window window = dialog.getWindow();
        window.setGravity(Gravity.BOTTOM);
        window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        v.findViewById(R.id.btn_ok).setOnClickListener(ok);
        v.findViewById(R.id.btn_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
            }
        });
        return v;
    }

    /**
     * 选择地区监听
     */
    public interface OnAddressCListener {
        void onClick(String province, String city);
    }

    /**
     * A NumberPicker whose setValue also tells the value listener (the plain one only does when
     * the user scrolls), so code and tests can drive the linked wheels with setValue.
     */
    public static class Wheel extends NumberPicker {

        /**
         * Kept here because NumberPicker offers no getter for its listener.
         */
        private OnValueChangeListener mOnChange;

        public Wheel(Context context, AttributeSet attrs) {
            super(context, attrs);
        }

        @Override
        public void setOnValueChangedListener(OnValueChangeListener listener) {
            mOnChange = listener;
            super.setOnValueChangedListener(listener);
        }

        @Override
        public void setValue(int value) {
            int old = getValue();
            super.setValue(value);
            // Compared after super, which clamps or wraps the value. A value that ends unchanged
            // fires nothing.
            if (mOnChange != null && getValue() != old) {
                mOnChange.onValueChange(this, old, getValue());
            }
        }

        /**
         * Shows the given texts and selects the first one.
         */
        void setValues(String[] values) {
            // The old texts go first, as a shorter array than the new range would be read out of
            // bounds.
            setDisplayedValues(null);
            setMinValue(0);
            setMaxValue(values.length - 1);
            setDisplayedValues(values);
            // super.setValue skips this class's notification, so refilling a wheel never fires its
            // own change listener.
            super.setValue(0);
        }
    }
}
