/*
 * Lazily creates one waiting overlay and shows or hides it for an activity. The overlay is built
 * once, for the first activity given, added through CommonMethods.addViewInWindowTop and started
 * hidden; later calls reuse it.
 */
package com.torverex.amihui.widget;

import android.app.Activity;
import android.view.View;

import com.torverex.amihui.utils.CommonMethods;

public class ShowWaitingView {
    private RefreshView refreshView;
    private void initRefreshingView() {
        if (refreshView == null) {
            refreshView = new RefreshView(activity);
            CommonMethods.addViewInWindowTop(activity, refreshView);
            // Starts hidden so that adding it shows nothing until show sets it visible.
            refreshView.setVisibility(View.GONE);
        }
    }

    public void showRefreshingView(String s,Activity context) {
        this.activity=context;
        initRefreshingView();
        refreshView.show(s);
    }
    private Activity activity;
    public void showRefreshingView(Activity context) {
        this.activity=context;
        initRefreshingView();
        refreshView.show();
    }

    public void hideRefreshingView() {
        // Before any show there is no activity and nothing shown to hide.
        if (activity == null) {
            return;
        }
        initRefreshingView();
        refreshView.dismiss();
    }
}
