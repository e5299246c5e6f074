/*
 * Covers the clubs tab and a club's screens: the club list, OrgDetailActivity with its members and
 * feed, MoreOrgMembersActivity, and the three-step JoinOrgActivity form. It also checks how the
 * join button follows the user's status and what the server's applications table receives.
 * openClub reaches the first club through the tab as a user would, more opens the full member
 * list, and pick fills a dialog's number wheels and confirms it. The join tests fill the form by
 * typing, dialogs and step buttons, then compare the stored application field by field.
 */
package com.torverex.amihui;

import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.NumberPicker;

import com.alibaba.fastjson.JSONObject;
import com.torverex.amihui.activity.IntroActivity;
import com.torverex.amihui.activity.JoinOrgActivity;
import com.torverex.amihui.activity.LoginActivity;
import com.torverex.amihui.activity.MainActivity;
import com.torverex.amihui.activity.MoreOrgMembersActivity;
import com.torverex.amihui.activity.OrgDetailActivity;
import com.torverex.amihui.model.UserEntity;
import com.torverex.amihui.widget.AutoListView;

import org.junit.Test;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;

public class OrgTest extends AppHarness {

    /** Opens 北京球迷会 from the 组织 tab as a user does. */
    private OrgDetailActivity openClub(Activity start) {
        // A MainActivity that is passed in is reused; any other argument, null included, launches
        // a fresh one, so the club screen is built again from the server's current state.
        MainActivity main = start instanceof MainActivity ? (MainActivity) start : launch(MainActivity.class);
        click(main.findViewById(R.id.tab_org));
        ListView clubs = (ListView) main.findViewById(R.id.org_listview);
        clickRow(clubs, 0);
        return follow(main, OrgDetailActivity.class);
    }

    /**
     * Opens the member list through the button labelled 更多成员 > and follows to the screen it
     * starts.
     */
    private static MoreOrgMembersActivity more(OrgDetailActivity club) {
        click(withText(club, "更多成员 >"));
        return follow(club, MoreOrgMembersActivity.class);
    }

    /** Sets the wheels of the dialog the last click opened and confirms. */
    private static void pick(int... idsAndValues) {
        // Arguments come in pairs of a wheel's view id and its value, so np_year, 1990, np_month,
        // 3 sets two wheels. The test relies on the dialog reading the wheels when btn_ok is
        // tapped.
        Dialog dialog = ShadowDialog.getLatestDialog();
        for (int i = 0; i < idsAndValues.length; i += 2) {
            ((NumberPicker) dialog.findViewById(idsAndValues[i])).setValue(idsAndValues[i + 1]);
        }
        click(dialog.findViewById(R.id.btn_ok));
    }

    @Test
    public void clubTabOpensTheClubWithItsMembersAndFeed() {
        loginAs("13800000003");
        MainActivity main = follow(launch(IntroActivity.class), MainActivity.class);
        click(main.findViewById(R.id.tab_org));
        ListView clubs = (ListView) main.findViewById(R.id.org_listview);
        // Two clubs are listed; the first row shows the Beijing club's name, city and counts in
        // the row's own format, with two spaces before each number.
        assertEquals(2, rows(clubs));
        View beijing = row(clubs, 0);
        assertEquals(asList("北京球迷会", "北京", "成员  11", "内容  19"), asList(text(beijing, R.id.txt_club_name),
                text(beijing, R.id.txt_city), text(beijing, R.id.txt_members), text(beijing, R.id.txt_content_num)));

        OrgDetailActivity club = openClub(main);
        assertEquals("北京球迷会", text(club, R.id.txt_title));
        assertEquals("北京球迷会", text(club, R.id.txt_org_name));
        // The detail header repeats the counts of 11 members and 19 contents, names the admin,
        // shows five member heads and a join button for this non-member.
        assertEquals("人数 11  内容 19", text(club, R.id.txt_org_des));
        assertEquals("京城老炮", text(club, R.id.txt_orgadmin_name));
        for (int id : new int[]{R.id.img_head1, R.id.img_head2, R.id.img_head3, R.id.img_head4, R.id.img_head5}) {
            assertTrue(shown(club, id));
        }
        assertEquals("+加入", text(club, R.id.btn_join_org));
        MoreOrgMembersActivity more = more(club);
        AutoListView feed = (AutoListView) club.findViewById(R.id.org_detail_listview);
        // The club feed starts at 10 rows and reaches 19 after load-more, matching its content
        // count.
        assertEquals(10, rows(feed));
        HomeTest.scrollToEnd(feed);
        assertEquals(19, rows(feed));

        assertEquals("北京球迷会", text(more, R.id.txt_org_name));
        // The members screen shows the same name and counts in its own format.
        assertEquals("会员11 ,内容19", text(more, R.id.txt_org_des));
        AutoListView members = (AutoListView) more.findViewById(R.id.org_members_listview);
        assertEquals(10, rows(members));
        // After loading to the end, the nicknames must equal those of the users rows with club_id
        // 1, in table order.
        HomeTest.scrollToEnd(members);
        List<String> names = new ArrayList<String>();
        for (int i = 0; i < rows(members); i++) {
            names.add(((UserEntity) item(members, i)).getNick_name());
        }
        List<String> expected = new ArrayList<String>();
        for (Object user : server.table("users")) {
            if ("1".equals(((JSONObject) user).getString("club_id"))) {
                expected.add(((JSONObject) user).getString("nick_name"));
            }
        }
        assertEquals(expected, names);
    }

    @Test
    public void joiningTakesThreeStepsAndLeavesTheClubPending() {
        loginAs("13800000003");
        OrgDetailActivity club = openClub(follow(launch(IntroActivity.class), MainActivity.class));
        click(club.findViewById(R.id.btn_join_org));
        // started returns the intent the club screen sent; the form is launched with it, and the
        // same intent later hands the result back.
        Intent apply = started(club, JoinOrgActivity.class);
        JoinOrgActivity join = launch(JoinOrgActivity.class, apply);

        // Step one takes a name and a birth date from the wheels (1990, 3, 7 shows as 1990-03-07);
        // going on without an address is refused with a toast, and step one stays.
        type(join, R.id.ed_name, "张三");
        click(join.findViewById(R.id.ed_birth));
        pick(R.id.np_year, 1990, R.id.np_month, 3, R.id.np_day, 7);
        assertEquals("1990-03-07", text(join, R.id.ed_birth));
        click(join.findViewById(R.id.btn_go));
        assertEquals("请填入必填信息", toast());
        assertTrue(shown(join, R.id.btn_go));
        click(join.findViewById(R.id.ed_addre));
        // Province wheel 2 and city wheel 5 give the address shown, and the profession dialog's
        // position 2 is chosen.
        pick(R.id.np_province, 2, R.id.np_city, 5);
        assertEquals("上海虹口区", text(join, R.id.ed_addre));
        click(join.findViewById(R.id.ed_pro));
        ListView professions = (ListView) ShadowDialog.getLatestDialog().findViewById(R.id.content_list);
        // The row view is built by the adapter and clicked directly rather than through the list's
        // item click.
        click(professions.getAdapter().getView(2, null, professions));
        assertEquals("生产/工艺/制造", text(join, R.id.ed_pro));
        click(join.findViewById(R.id.btn_go));

        // Step two replaces btn_go with btn_nextstep; going back keeps step one's name and
        // returning keeps the picked year, so both steps keep their inputs.
        assertTrue(shown(join, R.id.btn_nextstep));
        assertFalse(shown(join, R.id.btn_go));
        type(join, R.id.ed_pos, "后卫");
        click(join.findViewById(R.id.ed_likeyear));
        pick(R.id.np_year, 2008);
        type(join, R.id.ed_story, "从小看球");
        click(join.findViewById(R.id.btn_upstep));
        assertEquals("张三", text(join, R.id.ed_name));
        click(join.findViewById(R.id.btn_go));
        assertEquals("2008", text(join, R.id.ed_likeyear));
        click(join.findViewById(R.id.btn_nextstep));

        ((CheckBox) join.findViewById(R.id.cb1)).setChecked(true);
        ((CheckBox) join.findViewById(R.id.cb3)).setChecked(true);
        // Step three: the checked boxes cb1 and cb3 reach the application as two activity names
        // joined by a comma.
        type(join, R.id.ed_gongxian, "摄影");
        type(join, R.id.ed_advise, "多办活动");
        click(join.findViewById(R.id.btn_applyjoin));
        assertEquals("申请已发出", toast());
        // Success closes the form; the first applications row holds user 3, club 1, status 0 and
        // every field in the order entered.
        assertTrue(join.isFinishing());
        JSONObject sent = server.table("applications").getJSONObject(0);
        assertEquals(asList("3", "1", "0", "张三", "1990-03-07", "上海虹口区", "生产/工艺/制造", "后卫", "2008",
                        "从小看球", "观赛聚会,客场远征", "摄影", "多办活动"),
                asList(sent.getString("uid"), sent.getString("club_id"), sent.getString("status"),
                        sent.getString("real_name"), sent.getString("birthday"), sent.getString("hometown"),
                        sent.getString("profession"), sent.getString("position"), sent.getString("fall_in_love_year"),
                        sent.getString("fans_story"), sent.getString("will_to_attend_activities"),
                        sent.getString("good_at"), sent.getString("advice")));

        // Robolectric does not pass a result back by itself, so the form's result code and intent
        // are handed to the club screen with the original intent; the button then reads pending,
        // and tapping it starts nothing.
        shadowOf(club).receiveResult(apply, shadowOf(join).getResultCode(), shadowOf(join).getResultIntent());
        assertEquals("待审核", text(club, R.id.btn_join_org));
        click(club.findViewById(R.id.btn_join_org));
        assertNull(shadowOf(club).getNextStartedActivity());

        club = openClub(null);   // the server now tells the club is pending for this user
        // A new club screen and its members screen both show pending, and the members screen's
        // button starts nothing.
        MoreOrgMembersActivity more = more(club);
        assertEquals("待审核", text(club, R.id.btn_join_org));
        assertEquals("待审核", text(more, R.id.btn_join_org));
        click(more.findViewById(R.id.btn_join_org));
        assertNull(shadowOf(more).getNextStartedActivity());
    }

    @Test
    public void joinFormSurvivesARebuildBetweenSteps() {
        loginAs("13800000003");
        // The form is started directly with clubId 1, the extra the club screen sends.
        ActivityController<JoinOrgActivity> screen = launchController(JoinOrgActivity.class,
                new Intent().putExtra("clubId", "1"));
        JoinOrgActivity join = screen.get();
        type(join, R.id.ed_name, "张三");
        // Birth date and address are typed rather than picked, which is enough for step one to
        // pass.
        type(join, R.id.ed_birth, "1990-03-07");
        type(join, R.id.ed_addre, "北京东城区");
        click(join.findViewById(R.id.btn_go));
        type(join, R.id.ed_pos, "后卫");

        join = screen.recreate().get();   // rotated, say, on the second step
        settle();
        // The rebuilt screen must come back on step two with the typed position, and the sent
        // application still carries step one's name and birth date.
        assertTrue(shown(join, R.id.btn_nextstep));
        assertFalse(shown(join, R.id.btn_go));
        assertEquals("后卫", text(join, R.id.ed_pos));
        click(join.findViewById(R.id.btn_nextstep));
        click(join.findViewById(R.id.btn_applyjoin));
        assertEquals("申请已发出", toast());
        JSONObject sent = server.table("applications").getJSONObject(0);
        assertEquals(asList("1", "张三", "1990-03-07", "后卫"), asList(sent.getString("club_id"),
                sent.getString("real_name"), sent.getString("birthday"), sent.getString("position")));
    }

    @Test
    public void clubTabAndClubEndTheirRefreshWhenTheServerIsDown() {
        // The club screen and then the tab's list load while the server runs; once it stops, both
        // lists must end their refresh.
        OrgDetailActivity club = openClub(null);
        AutoListView feed = (AutoListView) club.findViewById(R.id.org_detail_listview);
        MainActivity main = launch(MainActivity.class);
        click(main.findViewById(R.id.tab_org));
        AutoListView clubs = (AutoListView) main.findViewById(R.id.org_listview);
        server.stop();
        refresh(feed);
        assertNotLoading(feed);
        refresh(clubs);
        assertNotLoading(clubs);
    }

    @Test
    public void aRefusedApplicationKeepsTheFormOpen() {
        loginAs("13800000001");   // already a member: the server refuses the application
        JoinOrgActivity join = launch(JoinOrgActivity.class, new Intent().putExtra("clubId", "1"));
        type(join, R.id.ed_name, "张三");
        type(join, R.id.ed_birth, "1990-03-07");
        type(join, R.id.ed_addre, "北京东城区");
        click(join.findViewById(R.id.btn_go));
        click(join.findViewById(R.id.btn_nextstep));
        click(join.findViewById(R.id.btn_applyjoin));
        // The refusal shows the failure toast, leaves the form open and stores no application.
        assertEquals("申请发出失败", toast());
        assertFalse(join.isFinishing());
        assertTrue(server.table("applications").isEmpty());
    }

    @Test
    public void joinButtonsFollowTheJoinStatus() {
        OrgDetailActivity club = openClub(null);
        MoreOrgMembersActivity more = more(club);
        // Logged out, both screens offer join, and each tap opens LoginActivity.
        assertEquals("+加入", text(club, R.id.btn_join_org));
        assertEquals("+加入", text(more, R.id.btn_join_org));
        click(club.findViewById(R.id.btn_join_org));
        started(club, LoginActivity.class);
        click(more.findViewById(R.id.btn_join_org));
        started(more, LoginActivity.class);

        // For a member, the join button is hidden on both screens.
        loginAs("13800000001");   // a member
        club = openClub(null);
        more = more(club);
        assertFalse(shown(club, R.id.btn_join_org));
        assertFalse(shown(more, R.id.btn_join_org));

        // For a non-member, the members screen's button starts JoinOrgActivity with clubId 1.
        loginAs("13800000003");
        more = more(openClub(null));
        click(more.findViewById(R.id.btn_join_org));
        assertEquals("1", started(more, JoinOrgActivity.class).getStringExtra("clubId"));
    }
}
