/*
 * Tests the activity tab of MainActivity and the ActivityDetail screen: listing by the located
 * city, paging and refresh, likes, comments, shares, publishing and sign-ups. Each test works
 * through the UI with AppHarness helpers, then reads the server's tables (activities, signups,
 * likes) to see what the app wrote. open finds an activity id among the tab's rows and taps that
 * row, so the detail tests enter the screen as a user does. Location comes from Robolectric: a
 * last known GPS fix, and in one test a shadowed Geocoder that answers every lookup with the same
 * city.
 */
package com.torverex.amihui;

import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.os.Bundle;
import android.view.View;

import com.alibaba.fastjson.JSONObject;
import com.torverex.amihui.activity.ActivityDetail;
import com.torverex.amihui.activity.ChoosegotoActivity;
import com.torverex.amihui.activity.CommentListActivity;
import com.torverex.amihui.activity.IntroActivity;
import com.torverex.amihui.activity.LoginActivity;
import com.torverex.amihui.activity.MainActivity;
import com.torverex.amihui.common.MyApplication;
import com.torverex.amihui.model.ActivityEntity;
import com.torverex.amihui.model.FeedEntity;
import com.torverex.amihui.utils.TimeUtil;
import com.torverex.amihui.widget.AutoListView;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;
import java.util.stream.Collectors;

public class ActivityTest extends AppHarness {

    /** The geocoder of a phone in Shanghai. */
    @Implements(Geocoder.class)
    public static class ShanghaiGeocoder {
        @Implementation
        protected List<Address> getFromLocation(double latitude, double longitude, int max) {
            Address address = new Address(Locale.CHINA);
            address.setLocality("上海");
            return Collections.singletonList(address);
        }
    }

    /**
     * Reads the bound item of each row between header and footer, in list order, so the assertions
     * compare the order on screen.
     */
    private static List<String> names(AutoListView list) {
        List<String> names = new ArrayList<String>();
        for (int i = 0; i < rows(list); i++) {
            names.add(((ActivityEntity) item(list, i)).getName());
        }
        return names;
    }

    private AutoListView activityTab(MainActivity main) {
        // click settles, so the tab's first load has finished by the time the list is returned.
        click(main.findViewById(R.id.tab_activity));
        return (AutoListView) main.findViewById(R.id.activity_item_listview);
    }

    /** Opens the activity from the 活动 tab as a user does. */
    private ActivityDetail open(String activityId) {
        MainActivity main = launch(MainActivity.class);
        AutoListView list = activityTab(main);
        int row = 0;
        // Scans rows from the top until the id matches; the id has to be among the rows the tab
        // has loaded.
        while (!((ActivityEntity) item(list, row)).getActivity_id().equals(activityId)) {
            row++;
        }
        clickRow(list, row);
        return follow(main, ActivityDetail.class);
    }
    private boolean signedUp(String uid, String activityId) {
        // Compares uid and activity_id as strings on each signups row, so a row counts only when
        // both match.
        return server.table("signups").stream().map(s -> (JSONObject) s).anyMatch(s ->
                s.getString("uid").equals(uid) && s.getString("activity_id").equals(activityId));
    }

    @Test
    @Config(shadows = ShanghaiGeocoder.class)
    public void activityTabListsTheLocatedCityAndSignsUpInTheDetail() {
        // The shadow geocoder turns any fix into 上海, so this only needs a last known GPS location
        // to exist.
        Location here = new Location(LocationManager.GPS_PROVIDER);
        here.setLatitude(31.23);
        here.setLongitude(121.47);
        shadowOf((LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE))
                .setLastKnownLocation(LocationManager.GPS_PROVIDER, here);
        loginAs("13800000002");
        MainActivity main = follow(launch(IntroActivity.class), MainActivity.class);
        // The city is resolved after the intro finishes, so the test waits for it before it opens
        // the tab.
        waitFor("the located city", () -> MyApplication.instance().getLocalCity().equals("上海"));
        AutoListView list = activityTab(main);
        // Only the three activities of the located city are listed, in this order.
        assertEquals(asList("虹口集体观赛", "滨江球迷骑行", "新赛季见面会"), names(list));

        clickRow(list, 0);
        ActivityDetail detail = follow(main, ActivityDetail.class);
        assertEquals("虹口集体观赛", text(detail, R.id.txt_activity_title));
        assertEquals("9", text(detail, R.id.txt_zan_num));
        assertEquals("每人60元", text(detail, R.id.txt_take));
        assertEquals("上海市虹口区东江湾路444号", text(detail, R.id.txt_addre));
        // Both times go through the app's TimeUtil, so the expected text follows its format rather
        // than a fixed string.
        assertEquals(TimeUtil.getTime(1901701800) + "-" + TimeUtil.getTime(1901714400), text(detail, R.id.txt_time));
        // The detail shows the description after four tab characters.
        assertEquals("\t\t\t\t上海会员集体前往球场观赛。", text(detail, R.id.txt_activity_des));
        AutoListView feed = (AutoListView) detail.findViewById(R.id.activity_detail_listview);
        assertEquals(1, rows(feed));
        assertEquals("虹口见，记得穿主场球衣。", ((FeedEntity) item(feed, 0)).getTxt_content());

        View join = detail.findViewById(R.id.btn_join);
        // Join toggles: the first tap adds a signups row for user "2" and activity "4" and
        // relabels the button; the second removes the row and restores the label.
        click(join);
        assertEquals("报名成功", toast());
        assertEquals("取消报名", text(detail, R.id.btn_join));
        assertTrue(signedUp("2", "4"));
        click(join);
        assertEquals("您已取消报名", toast());
        assertEquals("我要报名", text(detail, R.id.btn_join));
        assertFalse(signedUp("2", "4"));
    }

    @Test
    public void withoutACityTheTabListsAllActivitiesAndPages() {
        // The expected order is computed from the server's data: every activity, sorted by
        // start_time, newest first.
        List<String> all = server.table("activities").stream().map(a -> (JSONObject) a)
                .sorted((a, b) -> Long.compare(b.getLong("start_time"), a.getLong("start_time")))
                .map(a -> a.getString("name")).collect(Collectors.toList());
        AutoListView list = activityTab(launch(MainActivity.class));
        // The first load shows 10 rows, scrolling to the end appends the rest, and a refresh
        // replaces the list with the first 10 rather than adding to it.
        assertEquals(all.subList(0, 10), names(list));
        HomeTest.scrollToEnd(list);
        assertEquals(all, names(list));
        refresh(list);
        assertEquals(all.subList(0, 10), names(list));
    }

    @Test
    public void activityRowsLikeCommentAndShare() {
        MainActivity main = launch(MainActivity.class);
        AutoListView list = activityTab(main);
        ActivityEntity first = (ActivityEntity) item(list, 0);
        View row = row(list, 0);
        // While logged out, both like and comment start LoginActivity; each started call consumes
        // one intent.
        click(row.findViewById(R.id.rl_zan));
        started(main, LoginActivity.class);
        click(row.findViewById(R.id.rl_pinglun));
        started(main, LoginActivity.class);

        loginAs("13800000003");
        // like_count is held as a string, so it is parsed and incremented: "8" would become "9",
        // shown as "9 次".
        String liked = String.valueOf(Integer.parseInt(first.getLike_count()) + 1);
        click(row.findViewById(R.id.rl_zan));
        assertEquals(liked + " 次", text(row, R.id.txt_zan_num));
        assertEquals(liked, record("activities", "activity_id", first.getActivity_id()).getString("like_count"));
        // Reads the first row of the likes table, so this like has to be the first one recorded.
        assertEquals("4", server.table("likes").getJSONObject(0).getString("like_type"));

        click(row.findViewById(R.id.rl_pinglun));
        // Activities are commented with type "3"; feed rows on the detail screen use type "2".
        Bundle comment = started(main, CommentListActivity.class).getBundleExtra("comment");
        assertEquals("3", comment.getString("comment_type"));
        assertEquals(first.getActivity_id(), comment.getString("comment_object_id"));

        click(row.findViewById(R.id.rl_share));
        // shared unwraps the chooser's EXTRA_INTENT; the share text must end with the activity's
        // share_url.
        assertTrue(shared(main).getStringExtra(Intent.EXTRA_TEXT).endsWith(first.getShare_url()));
    }

    @Test
    public void signingUpNeedsALoginAndTheOrganisingClub() {
        // The logged-out tap starts LoginActivity; after logging in as user "3", the test expects
        // a toast naming the organising club, an unchanged button and no signups row.
        ActivityDetail detail = open("1");
        click(detail.findViewById(R.id.btn_join));
        started(detail, LoginActivity.class);

        loginAs("13800000003");
        click(detail.findViewById(R.id.btn_join));
        assertEquals("报名该活动需加入北京球迷会组织", toast());
        assertEquals("我要报名", text(detail, R.id.btn_join));
        assertFalse(signedUp("3", "1"));
    }

    @Test
    public void tabAndDetailEndTheirRefreshWhenTheServerIsDown() {
        ActivityDetail detail = open("1");
        AutoListView feed = (AutoListView) detail.findViewById(R.id.activity_detail_listview);
        AutoListView list = activityTab(launch(MainActivity.class));
        // The server stops only after both screens have loaded, so the refreshes fail, and neither
        // list may still show a refresh or load label afterwards.
        server.stop();
        refresh(feed);
        assertNotLoading(feed);
        refresh(list);
        assertNotLoading(list);
    }

    @Test
    public void detailLikesSharesPublishesAndPagesItsFeed() {
        ActivityDetail detail = open("1");
        View publish = withText(detail, "发布");
        click(detail.findViewById(R.id.rl_zan));
        started(detail, LoginActivity.class);
        click(publish);
        started(detail, LoginActivity.class);

        loginAs("13800000001");
        click(detail.findViewById(R.id.rl_zan));
        // The like raises the count to 13 and disables the like button, and the server's
        // like_count matches.
        assertEquals("13 次", text(detail, R.id.txt_zan_num));
        assertFalse(detail.findViewById(R.id.rl_zan).isEnabled());
        assertEquals("13", record("activities", "activity_id", "1").getString("like_count"));
        click(detail.findViewById(R.id.rl_share));
        assertTrue(shared(detail).getStringExtra(Intent.EXTRA_TEXT).endsWith("http://www.example.com/activity/1"));
        click(publish);
        // The publish start carries a bundle that is itself stored under the key "FEEDTYPE".
        Bundle args = started(detail, ChoosegotoActivity.class).getBundleExtra("FEEDTYPE");
        assertEquals("2", args.getString("FEEDTYPE"));
        assertEquals("1", args.getString("activityId"));

        AutoListView feed = (AutoListView) detail.findViewById(R.id.activity_detail_listview);
        // The feed's first page holds 10 rows, and scrolling to the end loads the 11th.
        assertEquals(10, rows(feed));
        HomeTest.scrollToEnd(feed);
        assertEquals(11, rows(feed));
        click(row(feed, 0).findViewById(R.id.rl_pl));
        Bundle comment = started(detail, CommentListActivity.class).getBundleExtra("comment");
        // A feed row's comment button opens comments with type "2" and that feed's id.
        assertEquals(asList("2", ((FeedEntity) item(feed, 0)).getFeed_id()),
                asList(comment.getString("comment_type"), comment.getString("comment_object_id")));
    }
}
