/*
 * Tracks each gesture from down to up. isTap starts true on down and is cleared once the finger
 * moves beyond the slop from the down point on either axis. The listener fires on up only if isTap
 * is still set. Every event still reaches ViewPager.
 */
package com.torverex.amihui.widget;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewConfiguration;

/**
 * A ViewPager that also reports a tap: a touch down and up without a drag beyond the touch slop.
 */
public class MyViewPager extends ViewPager {

    /** 单击回调 */
    public interface OnSingleTouchListener {
        void onSingleTouch();
    }

    private OnSingleTouchListener onSingleTouchListener;
    /**
     * The scaled touch slop in pixels, read once from ViewConfiguration in each constructor.
     */
    private final int touchSlop;
    private float downX;
    private float downY;
    private boolean isTap = false;

    public MyViewPager(Context context) {
        super(context);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    public MyViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    public void setOnSingleTouchListener(OnSingleTouchListener onSingleTouchListener) {
        this.onSingleTouchListener = onSingleTouchListener;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downX = ev.getX();
                downY = ev.getY();
                isTap = true;
                break;
            case MotionEvent.ACTION_MOVE:
                if (isTap && isDrag(ev)) {
                    isTap = false;
                }
                break;
            case MotionEvent.ACTION_UP:
                // The up point is checked again, because the finger may jump past the slop without
                // a move event reporting it.
                if (isTap && !isDrag(ev) && onSingleTouchListener != null) {
                    onSingleTouchListener.onSingleTouch();
                }
                isTap = false;
                break;
            case MotionEvent.ACTION_CANCEL:
                // A cancelled gesture, for example one taken over by a parent, never counts as a
                // tap.
                isTap = false;
                break;
            default:
                break;
        }
        // Paging by swipe is left to ViewPager.
        return super.onTouchEvent(ev);
    }

    private boolean isDrag(MotionEvent ev) {
        return Math.abs(ev.getX() - downX) > touchSlop || Math.abs(ev.getY() - downY) > touchSlop;
    }
}
