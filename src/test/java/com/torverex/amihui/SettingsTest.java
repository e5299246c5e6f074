/*
 * Exercises the settings screen: logging out from the Me tab, the three switch rows, the privacy,
 * feedback and rating entries, and clearing the image caches. Feedback and rating start outside
 * intents. Once checkActivities is on, Robolectric refuses intents that no activity handles, which
 * drives the screen's fallback toasts. The cache test fills Universal Image Loader's memory and
 * disk caches directly, then checks that both are emptied.
 */
package com.torverex.amihui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.widget.CheckBox;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.torverex.amihui.activity.IntroActivity;
import com.torverex.amihui.activity.LoginActivity;
import com.torverex.amihui.activity.MainActivity;
import com.torverex.amihui.activity.PrivacyActivity;
import com.torverex.amihui.activity.SettingActivity;
import com.torverex.amihui.common.MyApplication;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

public class SettingsTest extends AppHarness {

    @Test
    public void userLogsOutFromTheSettingsOfTheMeTab() {
        loginAs("13800000001");
        // Logged in, the intro screen routes straight to the main screen.
        MainActivity main = follow(launch(IntroActivity.class), MainActivity.class);
        click(main.findViewById(R.id.tab_me));
        click(main.findViewById(R.id.txt_setting));
        SettingActivity settings = follow(main, SettingActivity.class);
        click(withText(settings, "退出登录"));
        started(settings, LoginActivity.class);
        assertTrue(settings.isFinishing());
        // Logout ends the session and resets the stored user id to "0".
        assertFalse(MyApplication.isLogin());
        assertEquals("0", MyApplication.appConfig.getUserId());
    }

    @Test
    public void rowTapsToggleTheirSwitches() {
        SettingActivity settings = launch(SettingActivity.class);
        // Each pair is a row and the checkbox it toggles. Each row is tapped twice so the check
        // holds whatever state the switch starts in.
        int[][] rows = {{R.id.rl_ispush, R.id.cb_switch_push}, {R.id.rl_issavepic, R.id.cb_switch_pic},
                {R.id.rl_ispalymedia, R.id.cb_switch_media}};
        for (int[] row : rows) {
            CheckBox box = (CheckBox) settings.findViewById(row[1]);
            boolean was = box.isChecked();
            click(settings.findViewById(row[0]));
            assertEquals(!was, box.isChecked());
            click(settings.findViewById(row[0]));
            assertEquals(was, box.isChecked());
        }
    }

    @Test
    public void privacyFeedbackAndRatingOpenTheirScreens() {
        SettingActivity settings = launch(SettingActivity.class);
        click(withText(settings, "隐私声明"));
        PrivacyActivity privacy = follow(settings, PrivacyActivity.class);
        // The screen's shown texts must include the privacy statement resource.
        assertTrue(texts(privacy).contains(privacy.getString(R.string.privacy_statement)));

        click(withText(settings, "意见反馈"));
        Intent mail = shadowOf(settings).getNextStartedActivity();
        assertEquals(Intent.ACTION_SENDTO, mail.getAction());
        // Feedback must open a mail app through a mailto URI.
        assertEquals("mailto", mail.getData().getScheme());

        click(withText(settings, "评分鼓励"));
        Intent market = shadowOf(settings).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, market.getAction());
        assertEquals("market://details?id=com.torverex.amihui", market.getDataString());

        // From here on, starting an intent that no activity handles throws, so each tap below
        // takes its error path and toasts instead.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        click(withText(settings, "评分鼓励"));
        assertEquals("Couldn't launch the market !", toast());
        click(withText(settings, "意见反馈"));
        assertEquals("没有可用的邮件应用", toast());
    }

    @Test
    public void clearCacheEmptiesTheImageLoadersCaches() throws Exception {
        SettingActivity settings = launch(SettingActivity.class);
        ImageLoader loader = ImageLoader.getInstance();
        Bitmap picture = Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888);
        loader.getMemoryCache().put("http://media.example/a.jpg", picture);
        loader.getDiskCache().save("http://media.example/a.jpg", picture);
        // The disk entry is confirmed to exist first, so the false check after clearing means
        // something.
        assertTrue(loader.getDiskCache().get("http://media.example/a.jpg").exists());

        click(withText(settings, "清除缓存"));
        assertEquals("已清除", toast());
        assertTrue(loader.getMemoryCache().keys().isEmpty());
        assertFalse(loader.getDiskCache().get("http://media.example/a.jpg").exists());
    }
}
