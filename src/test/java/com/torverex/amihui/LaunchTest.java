/*
 * Checks where the app goes after IntroActivity. Logged out, it reaches MainActivity with its
 * bottom tabs and home page titles. With a stored login, the server's record of that user leads to
 * either MainActivity or RegistInfoActivity.
 */
package com.torverex.amihui;

import static org.junit.Assert.assertTrue;

import com.torverex.amihui.activity.IntroActivity;
import com.torverex.amihui.activity.MainActivity;
import com.torverex.amihui.activity.RegistInfoActivity;

import org.junit.Test;

import java.util.List;

public class LaunchTest extends AppHarness {

    @Test
    public void loggedOutStartReachesMainWithItsTabs() {
        IntroActivity intro = launch(IntroActivity.class);
        MainActivity main = follow(intro, MainActivity.class);
        List<String> texts = texts(main);
        // The texts found go into the failure message, so a failure shows what the screen did
        // hold.
        assertTrue(texts.toString(), texts.containsAll(List.of("首页", "活动", "组织", "我", "动态", "新闻", "自拍", "百科")));
    }

    /** The server's user decides: a nick name means a complete profile, none means completing it. */
    @Test
    public void storedLoginRoutesByTheUsersNickName() {
        loginAs("13800000001");
        IntroActivity intro = launch(IntroActivity.class);
        // The started activity is read only after intro is finishing, when its routing has ended.
        waitFor("routing", intro::isFinishing);
        started(intro, MainActivity.class);

        loginAs("13912345678");
        IntroActivity again = launch(IntroActivity.class);
        waitFor("routing", again::isFinishing);
        started(again, RegistInfoActivity.class);
    }
}
