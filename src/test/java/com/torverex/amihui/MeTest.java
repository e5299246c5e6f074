/*
 * Checks the me tab of MainActivity. It covers a logged-in user's profile, club and own feed, and
 * the placeholders shown when logged out or without a club. It also checks that the tab's list
 * ends its refresh when the server refuses the token or is down. meTab opens the tab by a click
 * and returns its list, and feedTexts reads what each row shows.
 */
package com.torverex.amihui;

import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;


import com.alibaba.fastjson.JSONObject;
import com.torverex.amihui.activity.IntroActivity;
import com.torverex.amihui.activity.LoginActivity;
import com.torverex.amihui.activity.MainActivity;
import com.torverex.amihui.activity.SettingActivity;
import com.torverex.amihui.common.MyApplication;
import com.torverex.amihui.widget.AutoListView;

import org.junit.Test;

import java.util.ArrayList;
import java.util.List;

public class MeTest extends AppHarness {

    /**
     * Clicks the tab before looking the list up in the activity, so the list is the one the shown
     * tab uses.
     */
    private static AutoListView meTab(MainActivity main) {
        click(main.findViewById(R.id.tab_me));
        return (AutoListView) main.findViewById(R.id.my_listview);
    }

    /**
     * Reads the description text bound into each row view, so the check covers what is rendered,
     * not only the items.
     */
    private static List<String> feedTexts(AutoListView list) {
        List<String> texts = new ArrayList<String>();
        for (int i = 0; i < rows(list); i++) {
            texts.add(text(row(list, i), R.id.txt_item_des));
        }
        return texts;
    }

    @Test
    public void meTabShowsTheUserTheirClubAndTheirFeed() {
        loginAs("13800000001");
        MainActivity main = follow(launch(IntroActivity.class), MainActivity.class);
        AutoListView list = meTab(main);
        // User 1's profile shows nickname, city, club name and member count 11, with four member
        // heads and no login button.
        assertEquals("京城老炮", text(main, R.id.txt_nickname));
        assertEquals("北京", text(main, R.id.txt_city));
        assertEquals("北京球迷会", text(main, R.id.txt_club_name));
        assertEquals("成员 11", text(main, R.id.txt_members));
        for (int id : new int[]{R.id.img_head1, R.id.img_head2, R.id.img_head3, R.id.img_head4}) {
            assertTrue(shown(main, id));
        }
        assertFalse(shown(main, R.id.btn_login_and_register));

        // The expected feed is every feeds row with uid 1, of any type, sorted newest first by the
        // numeric create_time.
        List<JSONObject> mine = new ArrayList<JSONObject>();
        for (Object feed : server.table("feeds")) {
            if (((JSONObject) feed).getString("uid").equals("1")) {
                mine.add((JSONObject) feed);
            }
        }
        mine.sort((a, b) -> Long.compare(b.getLong("create_time"), a.getLong("create_time")));
        List<String> expected = new ArrayList<String>();
        for (JSONObject feed : mine) {
            expected.add(feed.getString("txt_content"));
        }
        // The first page holds 10 rows, and scrolling to the end loads the rest in the same order.
        assertEquals(expected.subList(0, 10), feedTexts(list));
        HomeTest.scrollToEnd(list);
        assertEquals(expected, feedTexts(list));

        click(main.findViewById(R.id.txt_setting));
        started(main, SettingActivity.class);
    }

    @Test
    public void meTabWithoutALoginOrAClub() {
        // Logged out, the tab shows the login button, hides the nickname and club group, shows
        // both tips and has an empty list.
        MainActivity main = launch(MainActivity.class);
        AutoListView list = meTab(main);
        assertTrue(shown(main, R.id.btn_login_and_register));
        assertFalse(shown(main, R.id.txt_nickname));
        assertFalse(shown(main, R.id.li_group_club));
        assertEquals("登录后查看球迷会", text(main, R.id.txt_unlogin_clubtip));
        assertTrue(shown(main, R.id.txt_unlogin_dynamictip));
        assertEquals(0, rows(list));
        click(main.findViewById(R.id.btn_login_and_register));
        started(main, LoginActivity.class);

        // User 3 has a profile but no club, so the club group stays hidden, the tip changes to the
        // no-club text, and the feed holds user 3's single post.
        loginAs("13800000003");
        main = launch(MainActivity.class);
        list = meTab(main);
        assertEquals("独行球迷", text(main, R.id.txt_nickname));
        assertFalse(shown(main, R.id.li_group_club));
        assertEquals("无球迷会信息", text(main, R.id.txt_unlogin_clubtip));
        assertTrue(shown(main, R.id.txt_unlogin_clubtip));
        assertEquals(asList("一个人也要坚持看球。"), feedTexts(list));
    }

    @Test
    public void meTabEndsItsRefreshWhenTheServerRefusesOrIsDown() {
        loginAs("13800000001");
        AutoListView list = meTab(launch(MainActivity.class));
        // A token the server never issued makes the feed request fail with the fetch-error toast,
        // and a stopped server gives the network toast; both refreshes must still end.
        MyApplication.instance().setToken("a-token-the-server-never-gave");
        refresh(list);
        assertEquals("获取动态异常", toast());
        assertNotLoading(list);
        server.stop();
        refresh(list);
        assertEquals("网络异常", toast());
        assertNotLoading(list);
    }
}
