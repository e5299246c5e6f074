/*
 * Empty Fragment subclass from the support library that adds no behavior of its own.
 */
package com.torverex.amihui.activity;

import android.support.v4.app.Fragment;

public class BaseFragment extends Fragment {
}
