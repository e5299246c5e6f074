package com.torverex.amihui.activity;

import android.support.v4.app.FragmentActivity;

/**
 * Shared base type for activities: a support FragmentActivity, so screens can host support
 * fragments through getSupportFragmentManager().
 */
public class BaseActivity extends FragmentActivity {
}
