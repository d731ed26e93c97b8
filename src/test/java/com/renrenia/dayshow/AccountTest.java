/*
 * Tests account flows end to end through AppDriver: registering, logging in by password or by
 * texted code, resetting a password, and binding a phone to a Sina or WeChat login. Accounts that
 * a test only logs into are registered straight on the server first. Texted codes are read back
 * from StubServer.sentCode. Results are judged by the latest toast, the activity on top and the
 * values left in SharedPreferencesUtils. Each test uses its own phone number.
 */
package com.renrenia.dayshow;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.os.Looper;

import com.renrenia.dayshow.main.MainActivity;
import com.renrenia.dayshow.personal.PersonalActivity;
import com.renrenia.dayshow.user.AgreementActivity;
import com.renrenia.dayshow.user.DynamicPassActivity;
import com.renrenia.dayshow.user.ForgetPassActivity;
import com.renrenia.dayshow.user.LoginActivity;
import com.renrenia.dayshow.user.RegisterActivity;
import com.renrenia.dayshow.util.SharedPreferencesUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.shadows.ShadowDialog;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.Proxy;
import java.net.ProxySelector;
import java.net.ServerSocket;
import java.net.SocketAddress;
import java.net.URI;
import java.time.Duration;
import java.util.Collections;
import java.util.List;

import stubserver.StubServer;

@RunWith(AppTestRunner.class)
public class AccountTest {

    /**
     * JUnit makes a new instance for each test, so each test gets a fresh driver and an empty
     * activity stack.
     */
    private final AppDriver app = new AppDriver();
    /**
     * A shared singleton; tests read it after a flow to see what the app stored about the user.
     */
    private final SharedPreferencesUtils prefs = SharedPreferencesUtils.getInstance();

    @Test
    public void aPhoneRegisteredThroughTheProfilePageLogsIn() {
        app.launch();
        app.tap("tv_register");
        app.type("et_account", "13811110001");
        app.tap("tv_send_code");
        app.type("et_code", StubServer.sentCode("13811110001"));
        app.type("et_pass", "secret1");
        app.tap("tv_agreed");
        app.tap("tv_register");
        assertTrue(app.current() instanceof PersonalActivity);
        // Only the gender row is touched, so the other fields are submitted as the page starts
        // them; the assertion below expects weight 50, height 170, year 1990 and skin 20.
        app.tap("rl_sex");
        app.tap("tv_commit");
        assertTrue(app.current() instanceof MainActivity);
        assertEquals("1 50 170 1990 20", prefs.getString("user_gender") + " " + prefs.getString("user_weight") + " "
                + prefs.getString("user_height") + " " + prefs.getString("user_year") + " " + prefs.getString("user_skin"));

        // On a TabHost, AppDriver.type selects the tab whose tag is the text; the personal tab's
        // tv_cancle signs the user out.
        app.type("tabhost", "personal");
        app.tap("tv_cancle");
        assertTrue(app.current() instanceof LoginActivity);
        app.type("et_account", "13811110001");
        app.type("et_pass", "secret1");
        app.tap("rv_login");
        assertTrue(app.current() instanceof MainActivity);
        assertEquals("13811110001", SharedPreferencesUtils.getInstance().getString("user_phone"));
    }

    @Test
    public void loginIsCheckedAndAFailedLoginLeavesTheButtonUsable() throws Exception {
        register("13811110002", "secret1");
        app.launch();
        app.tap("rv_login");
        assertEquals("请输入您的登录账号", AppDriver.toast());
        app.type("et_account", "13811110002");
        app.tap("rv_login");
        assertEquals("请输入您的登录密码", AppDriver.toast());
        // Five characters is one short of the six the toast below asks for.
        app.type("et_pass", "12345");
        app.tap("rv_login");
        assertEquals("请输入至少六位数的密码", AppDriver.toast());
        app.type("et_pass", "secret2");
        app.tap("rv_login");
        assertEquals("密码错误", AppDriver.toast());
        // After the server refuses the password, the login button must be enabled again so the
        // user can retry.
        assertTrue(app.view("rv_login").isEnabled());
        // the network fails: every connection goes through a proxy nobody listens on
        ProxySelector direct = ProxySelector.getDefault();
        // Every URI is routed through an HTTP proxy on a port nobody listens on, so the login
        // request cannot connect.
        ProxySelector.setDefault(new ProxySelector() {
            @Override
            public List<Proxy> select(URI uri) {
                // Each call finds a fresh free port and releases it at once, so connecting to it
                // fails.
                return Collections.singletonList(new Proxy(Proxy.Type.HTTP, new InetSocketAddress("127.0.0.1", freePort())));
            }

            @Override
            public void connectFailed(URI uri, SocketAddress sa, IOException ioe) {
            }
        });
        // tap settles until the request has ended, so the failure happens while this selector is
        // still installed.
        try {
            app.type("et_pass", "secret1");
            app.tap("rv_login");
        } finally {
            // Restored in finally, so a failing tap cannot leave later steps or tests without a
            // network.
            ProxySelector.setDefault(direct);
        }
        assertEquals("网络错误,请确认您的网络", AppDriver.toast());
        assertTrue(app.current() instanceof LoginActivity);
        // The same credentials are tried again, now with a working network, which shows the error
        // did not leave the button disabled.
        app.tap("rv_login");
        assertTrue(app.current() instanceof MainActivity);
        assertEquals("13811110002 1 62 175 1985 30 小明", prefs.getString("user_phone") + " " + prefs.getString("user_gender") + " "
                + prefs.getString("user_weight") + " " + prefs.getString("user_height") + " " + prefs.getString("user_year") + " "
                + prefs.getString("user_skin") + " " + prefs.getString("user_nick_name"));
    }

    @Test
    public void registerSendsCodesCountsDownAndChecksInOrder() {
        app.launch();
        app.tap("tv_register");
        app.tap("tv_send_code");
        assertEquals("请输入要注册的手机号", AppDriver.toast());
        app.type("et_account", "12811110003");
        app.tap("tv_send_code");
        assertEquals("手机号格式不正确！", AppDriver.toast());
        // A number starting with 12 fails the format check, so no code is sent for it.
        assertNull(StubServer.sentCode("12811110003"));
        app.type("et_account", "13811110003");
        app.tap("tv_send_code");
        assertNotNull(StubServer.sentCode("13811110003"));
        assertTrue(app.text("tv_send_code").matches("\\d+秒"));
        assertFalse(app.view("tv_send_code").isEnabled());
        // Runs sixty seconds of the main looper at once, long enough for the countdown to end and
        // the button to reset.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(60));
        assertEquals("发送验证码", app.text("tv_send_code"));
        assertTrue(app.view("tv_send_code").isEnabled());

        app.tap("tv_agreement");
        assertTrue(app.current() instanceof AgreementActivity);
        assertEquals("用户协议", app.text("tv_title"));
        app.tap("iv_back");
        assertTrue(app.current() instanceof RegisterActivity);

        // Each row gives a view id, the text to type into it (null means tap it), and the toast
        // expected after tapping register. The steps run in order: after the code is typed, the
        // five-character password still gets the agreement toast. One tap on tv_agreed ticks it
        // and shows the password-length toast. A second tap unticks it and brings the agreement
        // toast back. So the agreement is checked before the password length.
        String[][] steps = {{"et_account", "", "请输入要注册的手机号"}, {"et_account", "1381111000", "手机号格式不正确！"},
                {"et_account", "13811110003", "请输入验证码"}, {"et_code", "123456", "请输入要设置的密码"},
                {"et_pass", "12345", "请您阅读注册协议"}, {"tv_agreed", null, "至少设置6位数的密码"}, {"tv_agreed", null, "请您阅读注册协议"}};
        for (String[] step : steps) {
            if (step[1] == null) {
                app.tap(step[0]);
            } else {
                app.type(step[0], step[1]);
            }
            app.tap("tv_register");
            assertEquals(step[2], AppDriver.toast());
            // No refused registration may leave the register page.
            assertTrue(app.current() instanceof RegisterActivity);
        }
    }

    @Test
    public void dynamicPasswordLogsInAndLinksToRegisterAndBack() throws Exception {
        register("13811110004", "secret1");
        app.launch();
        app.tap("rv_login_by_pass");
        assertTrue(app.current() instanceof DynamicPassActivity);
        // The title bar's right-hand action links to registration, and back returns to the code
        // login page.
        assertEquals("注册", app.text("tv_right"));
        app.tap("tv_right");
        assertTrue(app.current() instanceof RegisterActivity);
        app.back();
        app.tap("tv_login_normal");
        assertTrue(app.current() instanceof LoginActivity);
        app.tap("rv_login_by_pass");
        app.type("et_phone", "13811110004");
        app.tap("tv_login");
        // An empty code is refused before any code has been sent.
        assertEquals("验证码不能为空", AppDriver.toast());
        app.tap("tv_send_code");
        assertTrue(app.text("tv_send_code").endsWith("秒"));
        app.type("et_code", "x");
        app.tap("tv_login");
        assertEquals("验证码不正确", AppDriver.toast());
        assertTrue(app.view("tv_login").isEnabled());
        app.type("et_code", StubServer.sentCode("13811110004"));
        app.tap("tv_login");
        assertTrue(app.current() instanceof MainActivity);
        assertTrue(prefs.getBoolean("is_login"));
        // 175 is the height given when the account was registered, so the profile came from the
        // server.
        assertEquals("175", prefs.getString("user_height"));
    }

    @Test
    public void aForgottenPasswordIsReplaced() throws Exception {
        register("13811110005", "secret1");
        app.launch();
        app.tap("tv_forget");
        app.type("et_account", "13811110005");
        app.tap("tv_send_code");
        app.type("et_pass", "newpass1");
        // A wrong code with a new password already typed must not change the password.
        app.type("et_code", "x");
        app.tap("tv_correct");
        assertEquals("验证码不正确", AppDriver.toast());
        assertTrue(app.current() instanceof ForgetPassActivity);
        app.type("et_code", StubServer.sentCode("13811110005"));
        app.tap("tv_correct");
        assertEquals("密码已修改,请前往登录", AppDriver.toast());
        assertTrue(app.current() instanceof LoginActivity);
        app.type("et_account", "13811110005");
        // The old password is refused now, and only the new one logs in.
        app.type("et_pass", "secret1");
        app.tap("rv_login");
        assertEquals("密码错误", AppDriver.toast());
        app.type("et_pass", "newpass1");
        app.tap("rv_login");
        assertTrue(app.current() instanceof MainActivity);
    }

    @Test
    public void aFirstSinaLoginBindsAPhoneAndALaterOneGoesStraightIn() throws Exception {
        // Unbinding first makes this the platform account's first login, which opens the bind
        // dialog.
        AppDriver.free("1000000001", "WEIBO");
        app.launch();
        bindPhone("iv_sina", "13811110006");
        assertEquals("新浪用户", prefs.getString("user_nick_name"));
        signOut();
        app.tap("iv_sina");
        assertTrue(app.current() instanceof MainActivity);
        // tv_correct is the bind dialog's confirm button; its absence shows the second login
        // skipped binding.
        assertNull(app.view("tv_correct"));
    }

    @Test
    public void aWechatUserBindsAPhoneAndThenLogsInWithItsCode() throws Exception {
        AppDriver.free("wx0000000001", "WEIXIN");
        app.launch();
        bindPhone("iv_wechat", "13811110007");
        // The WeChat openId must not appear anywhere in the device log.
        assertFalse(AppDriver.logged("wx0000000001"));
        signOut();
        app.tap("rv_login_by_pass");
        app.type("et_phone", "13811110007");
        app.tap("tv_send_code");
        app.type("et_code", StubServer.sentCode("13811110007"));
        app.tap("tv_login");
        assertTrue(app.current() instanceof MainActivity);
    }

    /**
     * In the bind dialog this third-party login opens: a wrong code is refused and the dialog cancelled; opened
     * again, it sends a code to the phone and confirms with it.
     */
    private void bindPhone(String login, String mobile) {
        app.tap(login);
        assertTrue(app.current() instanceof LoginActivity);
        app.tap("tv_send_code");
        // With no phone typed, the dialog's send button shows the register-phone prompt.
        assertEquals("请输入要注册的手机号", AppDriver.toast());
        app.type("et_phone", mobile);
        app.tap("tv_send_code");
        app.type("et_code", "x");
        app.tap("tv_correct");
        assertEquals("验证码不正确", AppDriver.toast());
        // The dialog and the personal tab share the id tv_cancle; AppDriver.view searches the
        // topmost window first, so this hits the dialog.
        app.tap("tv_cancle");
        assertFalse(dialogShown());
        // The third-party button is tapped again to reopen the dialog after the cancel.
        app.tap(login);
        app.type("et_phone", mobile);
        app.tap("tv_send_code");
        app.type("et_code", StubServer.sentCode(mobile));
        app.tap("tv_correct");
        assertEquals("绑定成功", AppDriver.toast());
        assertTrue(app.current() instanceof MainActivity);
        assertEquals(mobile, prefs.getString("user_phone"));
        assertFalse(dialogShown());
    }

    /**
     * Asks each dialog in the shown list whether it is still on screen, because being in that list
     * does not alone mean it still shows.
     */
    private static boolean dialogShown() {
        for (Dialog d : ShadowDialog.getShownDialogs()) {
            if (d.isShowing()) return true;
        }
        return false;
    }

    private void signOut() {
        app.type("tabhost", "personal");
        app.tap("tv_cancle");
        assertTrue(app.current() instanceof LoginActivity);
    }

    private static void register(String mobile, String password) throws IOException {
        AppDriver.register(mobile, password, "gender", "1", "weight", "62", "height", "175", "year", "1985", "skin", "30", "nickname", "小明");
    }

    /**
     * Binding port 0 lets the system pick an unused port; closing the socket at once leaves
     * nothing listening there.
     */
    private static int freePort() {
        try (ServerSocket s = new ServerSocket(0)) {
            return s.getLocalPort();
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }
}
