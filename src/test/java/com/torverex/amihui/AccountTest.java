/*
 * Drives the login and registration screens end to end through AppHarness helpers, against the
 * server started for each test. sendCode and checkPhoneAndCode hold the steps that login and
 * register share: type a phone, tap send, wait until the server holds a code for that phone, then
 * type the code. The tests check the toasts, the send button's 60-second countdown on the main
 * looper's clock, the activity started next, and the user id in MyApplication.appConfig against
 * the server's users table.
 */
package com.torverex.amihui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.widget.Button;

import com.torverex.amihui.activity.IntroActivity;
import com.torverex.amihui.activity.LoginActivity;
import com.torverex.amihui.activity.MainActivity;
import com.torverex.amihui.activity.RegistInfoActivity;
import com.torverex.amihui.activity.RegisterActivity;
import com.torverex.amihui.common.MyApplication;
import com.torverex.amihui.widget.AutoListView;

import org.junit.Test;

import java.time.Duration;

public class AccountTest extends AppHarness {
    /**
     * Eleven digits; checkPhoneAndCode drops one digit to get the format error, and two tests look
     * this phone up in the users table after logging in or registering.
     */
    static final String NEW_PHONE = "13912345678";

    private LoginActivity openLoginFromTheMeTab() {
        // The app is opened at IntroActivity and followed to MainActivity; follow fails if the
        // intro started any other screen.
        MainActivity main = follow(launch(IntroActivity.class), MainActivity.class);
        click(main.findViewById(R.id.tab_me));
        click(main.findViewById(R.id.btn_login_and_register));
        return follow(main, LoginActivity.class);
    }

    private void sendCode(Activity screen, String phone) {
        type(screen, R.id.edt_phone, phone);
        click(screen.findViewById(R.id.btn_sendauth));
        // The code is made on a server thread, so waitFor polls verifyCode; settle then lets the
        // send reply finish before the code is typed.
        waitFor("a code", () -> server.verifyCode(phone) != null);
        settle();
        type(screen, R.id.edt_auth, server.verifyCode(phone));
    }

    /** The checks login and register share: the phone, the countdown, a code before its reply, a wrong code. */
    private void checkPhoneAndCode(Activity screen, String submit, String refused) {
        Button send = (Button) screen.findViewById(R.id.btn_sendauth);
        click(send);
        assertEquals("请输入手机号", toast());
        // Ten digits, one short of a full number, which gives the format toast instead of the
        // empty-phone toast.
        type(screen, R.id.edt_phone, "1391234567");
        click(send);
        assertEquals("手机格式有误", toast());

        type(screen, R.id.edt_phone, NEW_PHONE);
        // No code has been sent for NEW_PHONE yet at this point, so any typed code must be
        // refused.
        type(screen, R.id.edt_auth, "1");
        click(withText(screen, submit));
        assertEquals("验证码错误", toast());

        click(send);
        assertEquals("60秒", send.getText().toString());
        assertFalse(send.isClickable());
        // The main looper runs on Robolectric's clock: one second takes the label from 60 to 59,
        // and sixty more pass the end, so the button is clickable again.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals("59秒", send.getText().toString());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(60));
        assertEquals("重新验证", send.getText().toString());
        assertTrue(send.isClickable());

        // Takes the code sent by the countdown click and types a different six-digit value, so the
        // code is wrong even when the real one is "000000".
        String code = server.verifyCode(NEW_PHONE);
        type(screen, R.id.edt_auth, code.equals("000000") ? "111111" : "000000");
        click(withText(screen, submit));
        // The refusal comes from a server reply handled on another thread, so the toast is polled
        // rather than asserted straight away.
        waitFor(refused, () -> refused.equals(toast()));
    }

    @Test
    public void seededUserLogsInFromTheMeTab() {
        LoginActivity login = openLoginFromTheMeTab();
        sendCode(login, "13800000001");
        click(withText(login, "登录"));
        waitFor("the login screen to close", login::isFinishing);

        // A fresh MainActivity has to load the logged-in user on its me tab; the seeded phone maps
        // to user id "1".
        MainActivity main = launch(MainActivity.class);
        click(main.findViewById(R.id.tab_me));
        waitFor("the me tab to show the user", () -> texts(main).contains("京城老炮"));
        assertEquals("1", MyApplication.appConfig.getUserId());
    }

    @Test
    public void loginRefusesBadInputAndSendsANewUserToTheProfile() {
        LoginActivity login = launch(LoginActivity.class);
        checkPhoneAndCode(login, "登录", "登录失败");
        assertFalse(MyApplication.isLogin());

        // After the refusals, the real code for NEW_PHONE logs in; the test expects a start of
        // RegistInfoActivity while the login screen stays open.
        type(login, R.id.edt_auth, server.verifyCode(NEW_PHONE));
        click(withText(login, "登录"));
        waitFor("login", MyApplication::isLogin);
        started(login, RegistInfoActivity.class);
        assertFalse(login.isFinishing());
        assertEquals(record("users", "phone", NEW_PHONE).getString("user_id"), MyApplication.appConfig.getUserId());

        // started pops intents in order, so the RegistInfoActivity start above has already been
        // consumed and this call checks the next one.
        click(withText(login, "注册"));
        started(login, RegisterActivity.class);
    }

    @Test
    public void newUserRegistersAndGoesOnToTheProfile() {
        LoginActivity login = openLoginFromTheMeTab();
        click(withText(login, "注册"));
        RegisterActivity register = follow(login, RegisterActivity.class);
        sendCode(register, NEW_PHONE);
        click(withText(register, "注册"));
        waitFor("register", register::isFinishing);
        started(register, RegistInfoActivity.class);
        assertTrue(MyApplication.isLogin());
        assertEquals(record("users", "phone", NEW_PHONE).getString("user_id"), MyApplication.appConfig.getUserId());
    }

    @Test
    public void aCodeAskedForWhileTheServerIsDownSaysSo() {
        LoginActivity login = launch(LoginActivity.class);
        // The server is stopped before the tap, and click settles, so the network toast can be
        // asserted right away.
        server.stop();
        type(login, R.id.edt_phone, NEW_PHONE);
        click(login.findViewById(R.id.btn_sendauth));
        assertEquals("网络异常", toast());
    }

    @Test
    public void registerRefusesBadInputAndItsLoginButtonGoesBack() {
        RegisterActivity register = launch(RegisterActivity.class);
        checkPhoneAndCode(register, "注册", "注册失败，请重新注册");
        assertFalse(MyApplication.isLogin());

        click(withText(register, "已有账号，去登录"));
        assertTrue(register.isFinishing());
    }

    @Test
    public void aTokenTheServerNoLongerKnowsSendsALikeToLogin() {
        loginAs("13800000001");
        // Replaces the valid session token with one the server never issued; liking the first row
        // of the home feed then has to start LoginActivity.
        MyApplication.instance().setToken("a-token-the-server-never-gave");
        MainActivity main = follow(launch(IntroActivity.class), MainActivity.class);
        AutoListView list = (AutoListView) page(main, 0).findViewById(R.id.shouye_item_listview);
        click(row(list, 0).findViewById(R.id.rl_zan));
        // peekNextStartedActivity leaves the intent in place, so started can still read it below.
        waitFor("a start", () -> shadowOf(main).peekNextStartedActivity() != null);
        started(main, LoginActivity.class);
    }
}
