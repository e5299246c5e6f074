package com.torverex.amihui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

/**
 * A ListView with a pull-down refresh header and a load-more footer. Callers report each page's
 * result count with setResultSize, which decides whether another page may be loaded.
 */
public class AutoListView extends ListView implements AbsListView.OnScrollListener {

    /** 刷新回调 */
    public interface OnRefreshListener {
        void onRefresh();
    }

    /** 加载更多回调 */
    public interface OnLoadListener {
        void onLoad();
    }

    /**
     * setResultSize treats a page of this many rows as full, which means another page may follow.
     */
    private static final int PAGE_SIZE = 10;
    private static final int TEXT_COLOR = 0xFF666666;

    // header states
    private static final int DONE = 0;
    private static final int PULL = 1;
    private static final int RELEASE = 2;
    private static final int REFRESHING = 3;

    private LinearLayout header;
    private TextView headerTip;
    private int headerHeight;
    /**
     * Flow: DONE to PULL or RELEASE while dragging, RELEASE to REFRESHING on release, and
     * REFRESHING back to DONE only through onRefreshComplete.
     */
    private int headerState = DONE;
    /**
     * True while a drag that began with the header row at the top is tracked.
     */
    private boolean isRecording = false;
    private float startY;

    private ProgressBar footerProgress;
    private TextView footerTip;
    private boolean isLoading = false;
    /**
     * Starts false, so no page loads until setResultSize reports a full page.
     */
    private boolean hasMore = false;

    private int currentSize = 0;

    private OnRefreshListener onRefreshListener;
    private OnLoadListener onLoadListener;

    public AutoListView(Context context) {
        super(context);
        init(context);
    }

    public AutoListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public AutoListView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context);
    }

    private void init(Context context) {
        // Header: a tip whose row is hidden by a negative top padding of its own height.
        header = new LinearLayout(context);
        header.setOrientation(LinearLayout.VERTICAL);
        headerTip = newTip(context);
        header.addView(headerTip, new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
        // Measured unbounded before any layout, so headerHeight is known early and the negative
        // padding hides exactly one row.
        int unspecified = MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
        header.measure(unspecified, unspecified);
        headerHeight = header.getMeasuredHeight();
        setHeaderState(DONE);
        // The header is position 0, so getFirstVisiblePosition() == 0 means it is at least partly
        // on screen.
        addHeaderView(header, null, false);

        // Footer: a progress bar shown while loading and a tip; empty until a result arrives.
        LinearLayout footer = new LinearLayout(context);
        footer.setOrientation(LinearLayout.HORIZONTAL);
        footer.setGravity(Gravity.CENTER);
        footerProgress = new ProgressBar(context, null, android.R.attr.progressBarStyleSmall);
        footer.addView(footerProgress, new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT));
        footerTip = newTip(context);
        footer.addView(footerTip, new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT));
        updateFooter();
        // The footer is always the last row, which is what the load check in onScrollStateChanged
        // relies on.
        addFooterView(footer, null, false);

        // The list is its own scroll listener. A caller that sets another scroll listener replaces
        // it, and load-more stops.
        super.setOnScrollListener(this);
    }

    private TextView newTip(Context context) {
        float density = context.getResources().getDisplayMetrics().density;
        // dp to pixels, rounded. At density 3, 10dp gives 30px.
        int pad = (int) (10 * density + 0.5f);
        TextView tip = new TextView(context);
        tip.setGravity(Gravity.CENTER);
        tip.setTextSize(14);
        tip.setTextColor(TEXT_COLOR);
        tip.setPadding(pad, 0, pad, 0);
        // A fixed minimum keeps the row a usable size even where text has no measured height.
        tip.setMinHeight((int) (50 * density + 0.5f));
        return tip;
    }

    public void setOnRefreshListener(OnRefreshListener onRefreshListener) {
        this.onRefreshListener = onRefreshListener;
    }

    public void setOnLoadListener(OnLoadListener onLoadListener) {
        this.onLoadListener = onLoadListener;
    }

    public int getPageSize() {
        return PAGE_SIZE;
    }

    public int getCurrentSize() {
        return currentSize;
    }

    /**
     * Setting 0 makes the next setResultSize count from an empty list, so an empty page then hides
     * the footer.
     */
    public void setCurrentSize(int currentSize) {
        this.currentSize = currentSize;
    }

    /**
     * Adds a page's result count to the current size. A full page means another may exist; a
     * shorter one means the list is complete. It also ends any loading state.
     */
    public void setResultSize(int resultSize) {
        currentSize += resultSize;
        // With PAGE_SIZE 10, a result of 10 allows another load. A result of 7 ends loading and
        // shows "没有更多了" once currentSize > 0.
        hasMore = resultSize >= PAGE_SIZE;
        isLoading = false;
        updateFooter();
    }

    /** 刷新结束，隐藏头部 */
    public void onRefreshComplete() {
        // Must follow every onRefresh. Until then the header stays open, drags cannot change it,
        // and load-more is blocked.
        setHeaderState(DONE);
    }

    /** 加载结束 */
    public void onLoadComplete() {
        // Ends loading without touching hasMore or currentSize, for a request that brought no
        // result.
        isLoading = false;
        updateFooter();
    }

    private void updateFooter() {
        footerProgress.setVisibility(isLoading ? View.VISIBLE : View.GONE);
        footerTip.setVisibility(View.VISIBLE);
        if (isLoading) {
            footerTip.setText("加载中...");
        } else if (hasMore) {
            footerTip.setText("上拉加载更多");
        } else if (currentSize > 0) {
            footerTip.setText("没有更多了");
        } else {
            // Nothing loaded yet, or an empty result: the footer shows nothing.
            footerTip.setText("");
            footerTip.setVisibility(View.GONE);
        }
    }

    /** DONE hides the header, REFRESHING shows it fully; PULL and RELEASE only change the text. */
    private void setHeaderState(int state) {
        headerState = state;
        switch (state) {
            case DONE:
                headerTip.setText("下拉刷新");
                header.setPadding(0, -headerHeight, 0, 0);
                break;
            case PULL:
                headerTip.setText("下拉刷新");
                break;
            case RELEASE:
                headerTip.setText("松开刷新");
                break;
            case REFRESHING:
                headerTip.setText("正在刷新...");
                header.setPadding(0, 0, 0, 0);
                break;
            default:
                break;
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                startRecording(ev.getY());
                break;
            case MotionEvent.ACTION_MOVE:
                // A drag that began on a row or further down the list starts here once at the top.
                if (!isRecording) {
                    startRecording(ev.getY());
                }
                if (isRecording && headerState != REFRESHING) {
                    // The header moves half as far as the finger. With a 150px header, a 300px
                    // drag gives offset 150, and any further drag arms RELEASE.
                    int offset = (int) ((ev.getY() - startY) / 2);
                    // Dragging back to the start point or above hides the header again.
                    if (offset <= 0) {
                        setHeaderState(DONE);
                    } else {
                        setHeaderState(offset > headerHeight ? RELEASE : PULL);
                        // Offset 0 would give padding -headerHeight (hidden), and offset
                        // headerHeight shows the row fully. Larger offsets add space above it.
                        header.setPadding(0, offset - headerHeight, 0, 0);
                    }
                }
                break;
            case MotionEvent.ACTION_UP:
                // Only a pull past the full header height starts a refresh; shorter pulls
                // collapse.
                if (headerState == RELEASE) {
                    setHeaderState(REFRESHING);
                    if (onRefreshListener != null) {
                        onRefreshListener.onRefresh();
                    }
                } else if (headerState != REFRESHING) {
                    setHeaderState(DONE);
                }
                // The next gesture has to start again with the header row in view.
                isRecording = false;
                break;
            case MotionEvent.ACTION_CANCEL:
                if (headerState != REFRESHING) {
                    setHeaderState(DONE);
                }
                isRecording = false;
                break;
            default:
                break;
        }
        // Every event still goes to ListView, so scrolling and row clicks keep working.
        return super.onTouchEvent(ev);
    }

    private void startRecording(float y) {
        // A touch counts toward a pull only while the header row is the first visible one.
        if (getFirstVisiblePosition() == 0) {
            isRecording = true;
            startY = y;
        }
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        // Loads the next page when the list comes to rest with the footer (the last row) in view.
        if (scrollState == SCROLL_STATE_IDLE && onLoadListener != null && !isLoading
                && headerState != REFRESHING && hasMore
                && getLastVisiblePosition() == getCount() - 1) {
            // Set before onLoad so further idle events cannot request the same page again.
            // setResultSize or onLoadComplete clears it.
            isLoading = true;
            updateFooter();
            onLoadListener.onLoad();
        }
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
    }
}
