package com.torverex.amihui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.app.FragmentActivity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.android.volley.RequestQueue;
import com.qiniu.android.storage.UploadManager;
import com.torverex.amihui.common.MyApplication;
import com.torverex.amihui.model.FeedEntity;
import com.torverex.amihui.stubs.FanClubServer;
import com.torverex.amihui.utils.MyPostRequestWithString;
import com.torverex.amihui.widget.AutoListView;
import com.torverex.amihui.widget.MyListDialog;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Set;
import java.util.function.BooleanSupplier;

/**
 * Runs the app under Robolectric against a fresh server stand-in, and drives its screens.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppHarness {
    /**
     * A new server for each test, so data written by one test never reaches the next.
     */
    protected FanClubServer server;
    private final List<String> sentUrls = Collections.synchronizedList(new ArrayList<String>());

    @Before
    public void startServer() {
        server = FanClubServer.start();
        // Set before any screen is launched so the app's requests go to this server. It is cleared
        // after the test.
        System.setProperty(MyApplication.SERVER_PROPERTY, server.url());
        watchRequests();
    }

    @After
    public void stopServer() {
        System.clearProperty(MyApplication.SERVER_PROPERTY);
        server.stop();
        // the user's id and token, phone and code go over https only
        for (String url : new ArrayList<String>(sentUrls)) {
            // The list is copied first because Volley threads may still add to it. The copy is
            // taken under the list's lock.
            assertTrue(url, url.startsWith("https://"));
        }
    }

    /** Records the URL of each request the app sends, as its code names it (before the server setting). */
    private void watchRequests() {
        // A canceled request makes MyApplication create its queue, so the listener below is
        // attached before any real request.
        MyPostRequestWithString none = new MyPostRequestWithString(server.url(), null, null, null);
        none.cancel();   // makes the app's queue and sends nothing
        MyApplication.instance().addToRequestQueue(none);
        queue().addRequestFinishedListener(request -> {
            // Canceled requests, including the one above, are not recorded.
            if (!request.isCanceled()) {
                sentUrls.add(request.getUrl());
            }
        });
    }

    /** Runs the main looper until the condition holds (replies come from other threads). */
    public static void waitFor(String what, BooleanSupplier condition) {
        // The limit is 10 seconds of wall time, since replies come from real threads and not from
        // the looper clock.
        long end = System.currentTimeMillis() + 10000;
        while (true) {
            // Runs what Volley's threads posted to the main looper so far.
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            if (System.currentTimeMillis() > end) {
                fail("timed out waiting for " + what);
            }
            try {
                // Gives the network threads time between checks.
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
    }

    /** Lets the replies in flight arrive: runs the main looper until no request is left in Volley's queue. */
    public static void settle() {
        long start = System.currentTimeMillis();
        // The 100 ms floor lets a request made just after the action be queued before the count is
        // read.
        waitFor("the replies in flight", () -> System.currentTimeMillis() - start > 100 && requestsInFlight() == 0);
    }

    private static RequestQueue queue() {
        try {
            // Read by field name, so renaming mRequestQueue fails every test with this
            // AssertionError.
            Field queueField = MyApplication.class.getDeclaredField("mRequestQueue");
            queueField.setAccessible(true);
            return (RequestQueue) queueField.get(MyApplication.instance());
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    private static int requestsInFlight() {
        try {
            RequestQueue queue = queue();
            // No queue yet means nothing was ever sent.
            if (queue == null) {
                return 0;
            }
            // A request stays in Volley's mCurrentRequests until it finishes. Volley guards the
            // set with its own lock, hence the synchronized block.
            Field current = RequestQueue.class.getDeclaredField("mCurrentRequests");
            current.setAccessible(true);
            Set<?> requests = (Set<?>) current.get(queue);
            synchronized (requests) {
                return requests.size();
            }
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    protected void loginAs(String phone) {
        // session[0] is the user id and session[1] the token. They are set directly, without the
        // login screen.
        String[] session = server.login(phone);
        MyApplication.appConfig.setUserId(session[0]);
        MyApplication.instance().setToken(session[1]);
    }

    public static <T extends Activity> T launch(Class<T> type, Intent intent) {
        return launchController(type, intent).get();
    }

    /** Launches the screen and keeps its controller, to rebuild it as the system does. */
    public static <T extends Activity> ActivityController<T> launchController(Class<T> type, Intent intent) {
        // setup() takes the screen through create, start and resume and makes it visible.
        ActivityController<T> controller = Robolectric.buildActivity(type, intent).setup();
        settle();
        return controller;
    }

    public static <T extends Activity> T launch(Class<T> type) {
        return launch(type, new Intent());
    }

    /** The intent the activity started last, which must open the given screen. */
    public static Intent started(Activity from, Class<?> screen) {
        // getNextStartedActivity removes the intent it returns, so each start can be checked only
        // once.
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertNotNull("nothing started from " + from.getClass().getSimpleName(), intent);
        if (!screen.getName().equals(intent.getComponent().getClassName())) {
            fail("expected " + screen.getSimpleName() + " but got " + intent.getComponent().getClassName());
        }
        return intent;
    }

    /** Follows the last start from an activity: opens the screen it started. */
    @SuppressWarnings("unchecked")
    public static <T extends Activity> T follow(Activity from, Class<T> screen) {
        // Launches with the very intent that was started, extras included.
        return launch(screen, started(from, screen));
    }

    public static void click(View view) {
        view.performClick();
        settle();
    }

    public static void type(Activity activity, int id, String text) {
        ((TextView) activity.findViewById(id)).setText(text);
    }

    public static String toast() {
        // This is the latest toast of the whole test, possibly from an earlier step.
        return ShadowToast.getTextOfLatestToast();
    }

    /** The shown texts of a view tree, in layout order. */
    public static List<String> texts(View root) {
        List<String> out = new ArrayList<String>();
        collect(root, out);
        return out;
    }

    private static void collect(View view, List<String> out) {
        // A hidden view is skipped together with everything inside it.
        if (!view.isShown()) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            out.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                collect(group.getChildAt(i), out);
            }
        }
    }

    /** The view of the home tab's pager page at the position (动态, 新闻, 自拍, 百科). */
    public static View page(FragmentActivity main, int position) {
        return main.getSupportFragmentManager()
                .findFragmentByTag("android:switcher:" + R.id.pager + ":" + position).getView();
    }

    /** Pulls the list down from its top, as a user refreshes it. */
    public static void refresh(AutoListView list) {
        // Scrolls to the top first, because a pull refreshes only from there.
        list.setSelection(0);
        settle();
        drag(list, 10, list.getHeight() - 10);
    }

    /** The list shows neither a refresh nor a load going on. */
    public static void assertNotLoading(AutoListView list) {
        List<String> shown = texts(list);
        assertFalse(shown.toString(), shown.contains("正在刷新...") || shown.contains("加载中..."));
    }

    /** The list rows between the header views and the footer. */
    public static int rows(ListView list) {
        // Headers and footers count in the adapter: 1 header, 10 rows and 1 footer give 12, so 10
        // rows.
        return list.getAdapter().getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount();
    }

    public static Object item(ListView list, int row) {
        return list.getAdapter().getItem(row + list.getHeaderViewsCount());
    }

    /** A row as the list binds it, with its click listeners. */
    public static View row(ListView list, int row) {
        // Builds a new view with no view to reuse, not the one on screen, with the listeners the
        // adapter binds.
        return list.getAdapter().getView(row + list.getHeaderViewsCount(), null, list);
    }

    /** A slow finger drag over the view, as a user scrolls or pulls it. */
    public static void drag(View view, float fromY, float toY) {
        long time = SystemClock.uptimeMillis();
        float x = view.getWidth() / 2f;
        view.dispatchTouchEvent(MotionEvent.obtain(time, time, MotionEvent.ACTION_DOWN, x, fromY, 0));
        // Ten moves 100 ms apart, then a 500 ms hold before lifting, so the gesture is slow and
        // not a fling.
        for (int i = 1; i <= 10; i++) {
            time += 100;
            view.dispatchTouchEvent(MotionEvent.obtain(time, time, MotionEvent.ACTION_MOVE, x,
                    fromY + (toY - fromY) * i / 10, 0));
        }
        time += 500;
        view.dispatchTouchEvent(MotionEvent.obtain(time, time, MotionEvent.ACTION_UP, x, toY, 0));
        settle();
    }

    public static List<String> texts(Activity activity) {
        return texts(activity.getWindow().getDecorView());
    }

    /** Taps a list row as a user does: the list's item click with that row's position and id. */
    public static void clickRow(ListView list, int row) {
        int position = row + list.getHeaderViewsCount();
        list.performItemClick(row(list, row), position, list.getAdapter().getItemId(position));
        settle();
    }

    public static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    public static String text(Activity activity, int id) {
        return text(activity.getWindow().getDecorView(), id);
    }

    public static boolean shown(Activity activity, int id) {
        return activity.findViewById(id).isShown();
    }

    /** The shown clickable view with exactly this text (buttons wired by android:onClick have no id). */
    public static View withText(Activity activity, String text) {
        ArrayList<View> found = new ArrayList<View>();
        // FIND_VIEWS_WITH_TEXT matches parts of a text and ignores case, so the exact match is
        // checked below.
        activity.getWindow().getDecorView().findViewsWithText(found, text, View.FIND_VIEWS_WITH_TEXT);
        for (View view : found) {
            if (view.isShown() && view.hasOnClickListeners() && ((TextView) view).getText().toString().equals(text)) {
                return view;
            }
        }
        fail("no " + text + " on " + activity.getClass().getSimpleName());
        // Never reached, since fail throws.
        return null;
    }

    /** The server's row of a table whose field has this value. */
    protected JSONObject record(String table, String field, String value) {
        for (Object row : server.table(table)) {
            if (value.equals(((JSONObject) row).getString(field))) {
                return (JSONObject) row;
            }
        }
        fail("no " + table + " with " + field + " " + value);
        return null;
    }

    /** The intent handed to the system share sheet. */
    public static Intent shared(Activity from) {
        Intent chooser = shadowOf(from).getNextStartedActivity();
        // Sharing goes through the system chooser, and the share intent itself is its
        // EXTRA_INTENT.
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        return chooser.getParcelableExtra(Intent.EXTRA_INTENT);
    }

    public static List<String> feedTexts(ListView list) {
        List<String> texts = new ArrayList<String>();
        for (int i = 0; i < rows(list); i++) {
            texts.add(((FeedEntity) item(list, i)).getTxt_content());
        }
        return texts;
    }

    /** Writes the picture as a PNG file, as a camera or the gallery leaves one. */
    public static File writePng(Bitmap bitmap, File file) throws IOException {
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            // PNG is lossless, so the quality of 100 has no effect.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return file;
    }

    /** Taps the row of the photo menu (拍照上传, 本地选取, 取消) with this text. */
    public static void chooseRow(MyListDialog menu, String label) {
        ListView list = menu.getMyListView();
        int at = 0;
        // Loops until the label is found, so the label must be one of the menu's rows.
        while (!label.equals(item(list, at))) {
            at++;
        }
        click(row(list, at));
    }

    /** The file the Qiniu stand-in stored under the key that ends the picture's URL. */
    public static File upload(String url) {
        // The key is what follows the last '/', so a URL ending in "/k1" gives the file k1 in
        // UploadManager.STORE.
        return new File(UploadManager.STORE, url.substring(url.lastIndexOf('/') + 1));
    }
}
