package com.torverex.amihui;

import static org.junit.Assert.assertTrue;

import com.torverex.amihui.activity.IntroActivity;
import com.torverex.amihui.activity.MainActivity;

import org.junit.Test;

import java.util.List;

public class LaunchTest extends AppHarness {

    @Test
    public void loggedOutStartReachesMainWithItsTabs() {
        IntroActivity intro = launch(IntroActivity.class);
        MainActivity main = follow(intro, MainActivity.class);
        List<String> texts = texts(main);
        assertTrue(texts.toString(), texts.containsAll(List.of("首页", "活动", "组织", "我", "动态", "新闻", "自拍", "百科")));
    }
}
