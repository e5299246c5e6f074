package com.torverex.amihui.widget.wheel;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.torverex.amihui.R;

/**
 * 选择年份的对话框. Only the year wheel shows. The month and day given to setDate come back
 * unchanged in OnBirthListener.onClick.
 */
public class ChangeYearDialog extends ChangeBirthDialog {

    public ChangeYearDialog(Context context) {
        super(context);
        ((TextView) findViewById(R.id.tv_title)).setText("选择年份");
        // The hidden wheels still hold values and are still passed to the listener. setDate still
        // fits the day to the year and month it is given.
        mNpMonth.setVisibility(View.GONE);
        mNpDay.setVisibility(View.GONE);
        // Without this a new year could shorten the hidden day range and change the day.
        mNpYear.setOnValueChangedListener(null);
    }
}
