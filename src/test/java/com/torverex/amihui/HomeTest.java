/*
 * Checks the home tab of MainActivity against the rows the server holds: the feed page, paging and
 * refresh, the header with its recommended activity, next match and news banner, the news and
 * encyclopedia pages, the selfie page and its flags on MyApplication, and lists whose server has
 * stopped. Where the data allows, serverFeedTexts computes the expected feed order from
 * server.table instead of hard-coded text. scrollToEnd drives load-more by dragging, and MeTest
 * and OrgTest call it too. Tests that switch the pager call settle before reading a page.
 */
package com.torverex.amihui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Bundle;
import android.os.SystemClock;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;

import com.alibaba.fastjson.JSONObject;
import com.torverex.amihui.activity.ActivityDetail;
import com.torverex.amihui.activity.IntroActivity;
import com.torverex.amihui.activity.MainActivity;
import com.torverex.amihui.activity.NewsDetailActivity;
import com.torverex.amihui.common.MyApplication;
import com.torverex.amihui.model.ActivityEntity;
import com.torverex.amihui.model.FeedEntity;
import com.torverex.amihui.model.NewsEntity;
import com.torverex.amihui.utils.TimeUtil;
import com.torverex.amihui.widget.AutoListView;

import org.junit.Test;
import org.robolectric.android.controller.ActivityController;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Comparator;
import java.util.Date;
import java.util.List;

public class HomeTest extends AppHarness {

    /**
     * Keeps the feeds rows whose type equals the argument ("0" for the home feed, "1" for
     * selfies), sorts them newest first by create_time and returns their txt_content. Times are
     * parsed as longs so they compare as numbers; for example 1700000300 sorts before 1700000100,
     * and a time with fewer digits cannot be misplaced the way it could be in a string comparison.
     */
    private List<String> serverFeedTexts(String type) {
        List<JSONObject> feeds = new ArrayList<JSONObject>();
        for (Object row : server.table("feeds")) {
            if (((JSONObject) row).getString("type").equals(type)) {
                feeds.add((JSONObject) row);
            }
        }
        feeds.sort(Comparator.comparing((JSONObject f) -> Long.parseLong(f.getString("create_time"))).reversed());
        List<String> texts = new ArrayList<String>();
        for (JSONObject feed : feeds) {
            texts.add(feed.getString("txt_content"));
        }
        return texts;
    }

    /** Scrolls like a user until the list's last row (its footer) shows. */
    static void scrollToEnd(AutoListView list) {
        // Stops when the last row is visible or after 30 drags, whichever comes first, so a list
        // that never reaches its end cannot loop forever; each drag runs from 10 px above the
        // bottom to 10 px from the top.
        for (int i = 0; i < 30 && list.getLastVisiblePosition() < list.getCount() - 1; i++) {
            drag(list, list.getHeight() - 10, 10);
        }
    }

    @Test
    public void homeTabShowsTheFeedTheServerComputed() {
        // Entering through IntroActivity as a user does, the first page must hold exactly the 10
        // newest home feeds.
        MainActivity main = follow(launch(IntroActivity.class), MainActivity.class);
        AutoListView list = (AutoListView) page(main, 0).findViewById(R.id.shouye_item_listview);
        assertEquals(serverFeedTexts("0").subList(0, 10), feedTexts(list));
    }

    @Test
    public void feedPagesByLoadMoreAndRefreshes() {
        MainActivity main = launch(MainActivity.class);
        AutoListView list = (AutoListView) page(main, 0).findViewById(R.id.shouye_item_listview);
        // The first scroll pages in the rest of the home feeds; the second scroll reaches the end,
        // where the footer shows its no-more text.
        scrollToEnd(list);
        assertEquals(serverFeedTexts("0"), feedTexts(list));
        scrollToEnd(list);
        assertTrue(texts(list).contains("没有更多了"));

        // A refresh goes back to the first page, so the list shrinks to 10 rows again instead of
        // keeping the rows loaded before.
        refresh(list);
        assertEquals(serverFeedTexts("0").subList(0, 10), feedTexts(list));
    }

    /** A tap on the banner: the news it opens. */
    private static NewsEntity tapBanner(MainActivity main, ViewPager banner) {
        // A down and an up at the same point, 80 ms apart, make the ViewPager see a tap rather
        // than a drag. Both events share the same down time, as MotionEvent expects. The news
        // screen that opens must carry category 0 in its newsEntity bundle.
        long time = SystemClock.uptimeMillis();
        banner.dispatchTouchEvent(MotionEvent.obtain(time, time, MotionEvent.ACTION_DOWN, 50, 50, 0));
        banner.dispatchTouchEvent(MotionEvent.obtain(time, time + 80, MotionEvent.ACTION_UP, 50, 50, 0));
        Bundle news = started(main, NewsDetailActivity.class).getBundleExtra("newsEntity");
        assertEquals("0", news.getString("category"));
        return (NewsEntity) news.getSerializable("newsEntity");
    }

    @Test
    public void headerShowsRecommendedActivityNextMatchAndNewsBanner() {
        // Keeps the ActivityController so the same screen can be paused and resumed later in the
        // test.
        ActivityController<MainActivity> screen = launchController(MainActivity.class, new Intent());
        MainActivity main = screen.get();
        View header = page(main, 0);
        // The header's activity box shows the recommended activity's city, name, per-person price
        // and round, and next to it the next match's club.
        assertEquals("上海", text(header, R.id.txt_activitycity));
        assertEquals("虹口集体观赛", text(header, R.id.txt_name));
        assertEquals("每人60元", text(header, R.id.txt_activity_take));
        assertEquals("联赛第1轮", text(header, R.id.txt_activity_type));
        assertEquals("广州红星", text(header, R.id.txt_clubname2));
        // Tapping the activity box opens ActivityDetail with activity 4 in its bundle.
        header.findViewById(R.id.rl_activity).performClick();
        Intent detail = started(main, ActivityDetail.class);
        assertEquals("4", ((ActivityEntity) detail.getBundleExtra("ActivityEntity")
                .getSerializable("ActivityEntity")).getActivity_id());

        // four dots for the four newest news; the title and a tap follow the page shown
        for (int dot : new int[] {R.id.v_dot0, R.id.v_dot1, R.id.v_dot2, R.id.v_dot3}) {
            assertEquals(View.VISIBLE, header.findViewById(dot).getVisibility());
        }
        // The banner opens on news 6, the newest; moving to page 1 shows news 5's title, and a tap
        // then opens news 5.
        assertEquals("队长续约至2027年", text(header, R.id.txt_des));
        ViewPager banner = (ViewPager) header.findViewById(R.id.vp_banner);
        banner.setCurrentItem(1);
        settle();
        assertEquals("球迷开放日报名开启", text(header, R.id.txt_des));
        assertEquals("5", tapBanner(main, banner).getId());
        // back on the screen, the header loads again and the banner starts over at its first page
        banner.setCurrentItem(1);
        // The banner is moved to page 1 before the pause so that the reset can be seen: after
        // resume, the title is news 6's again, dot 0 has the selected drawable and dot 1 the
        // normal one, and a tap opens news 6.
        screen.pause().resume();
        settle();
        assertEquals("队长续约至2027年", text(header, R.id.txt_des));
        assertEquals(List.of(R.drawable.dot_pindaotitile, R.drawable.dot_normal), List.of(
                shadowOf(header.findViewById(R.id.v_dot0).getBackground()).getCreatedFromResId(),
                shadowOf(header.findViewById(R.id.v_dot1).getBackground()).getCreatedFromResId()));
        assertEquals("6", tapBanner(main, banner).getId());

        // in the user's city, an activity charged in total
        record("activities", "activity_id", "1").put("charge_type", "0");
        // The server's activity 1 record is edited in place and the app's local city is changed,
        // then a fresh MainActivity is launched; the header now picks that city's activity, and
        // charge_type 0 shows its price as a total.
        MyApplication.instance().setLocalCity("北京");
        header = page(launch(MainActivity.class), 0);
        assertEquals("工体观赛聚会", text(header, R.id.txt_name));
        assertEquals("总计50元", text(header, R.id.txt_activity_take));
    }

    @Test
    public void newsAndEncyclopediaPagesListTheirCategoryAndOpenIt() {
        ActivityController<MainActivity> screen = launchController(MainActivity.class, new Intent());
        MainActivity main = screen.get();
        // Expected ids per category, newest first: pager page 1 lists news 6 down to 1 and page 3
        // lists 9 down to 7, with pages mapping each category to its position.
        String[][] expected = {{"6", "5", "4", "3", "2", "1"}, {"9", "8", "7"}};
        int[] pages = {1, 3};
        for (int category = 0; category < 2; category++) {
            ((ViewPager) main.findViewById(R.id.pager)).setCurrentItem(pages[category]);
            settle();
            AutoListView list = (AutoListView) page(main, pages[category]).findViewById(R.id.shouye_item_listview);
            List<String> ids = new ArrayList<String>();
            for (int i = 0; i < rows(list); i++) {
                ids.add(((NewsEntity) item(list, i)).getId());
            }
            assertEquals(List.of(expected[category]), ids);
            row(list, 0).findViewById(R.id.li_pos).performClick();
            NewsDetailActivity detail = follow(main, NewsDetailActivity.class);
            // The detail screen's title follows the category of the row that opened it.
            assertEquals(category == 0 ? "新闻详情" : "百科详情", text(detail.getWindow().getDecorView(), R.id.txt_title));
        }

        // rebuilt by the system (after a rotation, say), the pages keep their categories
        main = screen.recreate().get();
        settle();
        for (int category = 0; category < 2; category++) {
            AutoListView list = (AutoListView) page(main, pages[category]).findViewById(R.id.shouye_item_listview);
            assertEquals(expected[category][0], ((NewsEntity) item(list, 0)).getId());
        }
    }

    @Test
    public void homePagesEndTheirRefreshAndLoadWhenTheServerIsDown() {
        MainActivity main = launch(MainActivity.class);
        // The server stops after the first load; pages 3 down to 0 must each end their refresh,
        // and then load-more on the feed fails with the network toast while keeping its first 10
        // rows.
        server.stop();
        for (int position = 3; position >= 0; position--) {
            ((ViewPager) main.findViewById(R.id.pager)).setCurrentItem(position);
            settle();
            AutoListView list = (AutoListView) page(main, position).findViewById(R.id.shouye_item_listview);
            refresh(list);
            assertNotLoading(list);
        }
        AutoListView feed = (AutoListView) page(main, 0).findViewById(R.id.shouye_item_listview);
        scrollToEnd(feed);
        assertEquals("网络异常", toast());
        assertNotLoading(feed);
        assertEquals(10, rows(feed));
    }

    /** Times count calendar days: an old post or message shows its date, never minutes ago. */
    @Test
    public void oldSelfiesAndMessagesShowTheirDate() {
        // Moves feed 4's create_time back one calendar year, in seconds as the table stores it.
        Calendar yearAgo = Calendar.getInstance();
        yearAgo.setTimeInMillis(System.currentTimeMillis());
        yearAgo.add(Calendar.YEAR, -1);
        long seconds = yearAgo.getTimeInMillis() / 1000;
        record("feeds", "feed_id", "4").put("create_time", String.valueOf(seconds));
        MainActivity main = launch(MainActivity.class);
        ((ViewPager) main.findViewById(R.id.pager)).setCurrentItem(2);
        settle();
        AutoListView list = (AutoListView) page(main, 2).findViewById(R.id.shouye_item_listview);
        // Feed 4 still comes first on the selfie page, and its time text must be the MM-dd date of
        // that day rather than a relative time.
        assertEquals("4", ((FeedEntity) item(list, 0)).getFeed_id());
        assertEquals(new SimpleDateFormat("MM-dd").format(new Date(seconds * 1000)), text(row(list, 0), R.id.txt_time));

        // getChatTime must format a year-old time and a three-day-old time (3 * 24 * 3600 = 259200
        // seconds back) exactly as getTime does.
        assertEquals(TimeUtil.getTime(seconds), TimeUtil.getChatTime(seconds));
        long threeDaysAgo = System.currentTimeMillis() / 1000 - 3 * 24 * 3600;
        assertEquals(TimeUtil.getTime(threeDaysAgo), TimeUtil.getChatTime(threeDaysAgo));
    }

    @Test
    public void selfiePageListsSelfiesAndRaisesTheSelfieFlagWhileShown() {
        MainActivity main = launch(MainActivity.class);
        ViewPager pager = (ViewPager) main.findViewById(R.id.pager);
        // Showing page 2 sets both the selfie flag and the home-tab flag; the activity tab clears
        // the home-tab flag, and paging back to 0 clears the selfie flag.
        pager.setCurrentItem(2);
        settle();
        assertTrue(MyApplication.instance().isSelfie() && MyApplication.instance().isTabShouye());
        AutoListView list = (AutoListView) page(main, 2).findViewById(R.id.shouye_item_listview);
        // The selfie page lists every type "1" feed, newest first.
        assertEquals(serverFeedTexts("1"), feedTexts(list));
        main.findViewById(R.id.tab_activity).performClick();
        assertTrue(!MyApplication.instance().isTabShouye());
        pager.setCurrentItem(0);
        assertTrue(!MyApplication.instance().isSelfie());
    }
}
