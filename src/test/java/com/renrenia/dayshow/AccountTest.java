package com.renrenia.dayshow;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.renrenia.dayshow.main.MainActivity;
import com.renrenia.dayshow.personal.PersonalActivity;
import com.renrenia.dayshow.user.LoginActivity;
import com.renrenia.dayshow.util.SharedPreferencesUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import stubserver.StubServer;

@RunWith(RobolectricTestRunner.class)
public class AccountTest {

    private final AppDriver app = new AppDriver();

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
        app.tap("tv_commit");
        assertTrue(app.current() instanceof MainActivity);

        app.type("tabhost", "personal");
        app.tap("tv_cancle");
        assertTrue(app.current() instanceof LoginActivity);
        app.type("et_account", "13811110001");
        app.type("et_pass", "secret1");
        app.tap("rv_login");
        assertTrue(app.current() instanceof MainActivity);
        assertEquals("13811110001", SharedPreferencesUtils.getInstance().getString("user_phone"));
    }
}
