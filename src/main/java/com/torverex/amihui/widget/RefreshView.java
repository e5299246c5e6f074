/*
 * A full-size overlay that inflates its layout into itself and switches between visible and gone;
 * a tap on its background hides it. The isShown flag turns repeated show or dismiss calls into
 * no-ops.
 */
package com.torverex.amihui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.RelativeLayout;

import com.torverex.amihui.R;

public class RefreshView extends RelativeLayout {

    private boolean isShown = false;
    private static final String DEFAULT_MSG = "请稍候...";
    private RelativeLayout refreshBackgroundRl;
    private Animation fadein;
    private Animation fadeout;

    public RefreshView(Context context) {
        super(context);
        loadView(context);
    }

    public RefreshView(Context context, AttributeSet attrs) {
        super(context, attrs);
        loadView(context);
    }

    private void loadView(Context context) {
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Passing true for attachToRoot makes this view the parent of the inflated layout, so the
        // findViewById below searches it.
        inflater.inflate(R.layout.view_refresh, this, true);
        refreshBackgroundRl = (RelativeLayout) findViewById(R.id.rl_refresh_bg);
        // A tap on the background view calls dismiss, the same path the owner uses.
        refreshBackgroundRl.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });

        initializeAnimation();
    }

    private void initializeAnimation() {
        fadein = AnimationUtils.loadAnimation(getContext(), android.R.anim.fade_in);
        fadeout = AnimationUtils.loadAnimation(getContext(), android.R.anim.fade_out);
    }

    public void dismiss() {
        if (isShown) {
            isShown = false;
            // Clears any running animation first, so the fade-out starts from its beginning.
            clearAnimation();
            // started before the view goes, so that the parent draws the fade-out to its end
            startAnimation(fadeout);
            setVisibility(View.GONE);
        }
    }

    public void show() {
        show(DEFAULT_MSG);
    }

    public void show(String text) {
        if (!isShown) {
            isShown = true;
            setVisibility(View.VISIBLE);
        }
    }
}
