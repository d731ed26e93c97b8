/*
 * Checks where launching lands: with empty preferences the launcher opens LoginActivity, and with
 * is_login set it opens MainActivity. There the tab host switches among the record, test and
 * personal tabs.
 */
package com.renrenia.dayshow;

import static org.junit.Assert.assertTrue;

import android.support.v4.app.FragmentActivity;

import com.renrenia.dayshow.main.MainActivity;
import com.renrenia.dayshow.main.PersonalFragment;
import com.renrenia.dayshow.main.RecordFragment;
import com.renrenia.dayshow.main.TestFragment;
import com.renrenia.dayshow.user.LoginActivity;
import com.renrenia.dayshow.util.SharedPreferencesUtils;

import org.junit.Test;
import org.junit.runner.RunWith;

@RunWith(AppTestRunner.class)
public class StartTest {

    private final AppDriver app = new AppDriver();

    @Test
    public void withNothingStoredTheLauncherShowsLogin() {
        assertTrue(app.launch() instanceof LoginActivity);
    }

    @Test
    public void aLoggedInUserGoesToTheThreeTabs() {
        SharedPreferencesUtils.getInstance().putBoolean("is_login", true);
        FragmentActivity main = (FragmentActivity) app.launch();
        assertTrue(main instanceof MainActivity);
        String[] tabs = {"record", "test", "personal"};
        Class<?>[] fragments = {RecordFragment.class, TestFragment.class, PersonalFragment.class};
        for (int i = 0; i < tabs.length; i++) {
            // Only is_login is stored, no user_id; selecting each tab by its tag must attach that
            // tab's fragment under the same tag.
            app.type("tabhost", tabs[i]);
            assertTrue(fragments[i].isInstance(main.getSupportFragmentManager().findFragmentByTag(tabs[i])));
        }
    }
}
