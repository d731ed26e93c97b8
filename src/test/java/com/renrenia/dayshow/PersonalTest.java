/*
 * Covers the personal tab and its screens: rows that open pages, the profile rulers, nickname and
 * password changes, avatar upload through camera or album, account binding, feedback and sign-out.
 * logIn registers a phone with a fixed profile on the stub server and logs in through the login
 * screen, and each test uses its own number so registrations never collide. AppDriver records
 * other apps' requests in app.external and answers them, while prefs, the app's preference
 * singleton, is both read to check what screens stored and written to put the app into a state.
 */
package com.renrenia.dayshow;

import static org.junit.Assert.*;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.View;

import com.renrenia.dayshow.main.MainActivity;
import com.renrenia.dayshow.personal.AboutActivity;
import com.renrenia.dayshow.personal.BindActivity;
import com.renrenia.dayshow.personal.BindInfoActivity;
import com.renrenia.dayshow.personal.FeedBackActivity;
import com.renrenia.dayshow.personal.HelpActivity;
import com.renrenia.dayshow.personal.PersonalActivity;
import com.renrenia.dayshow.personal.PersonalNormalInfoActivity;
import com.renrenia.dayshow.user.LoginActivity;
import com.renrenia.dayshow.util.SharedPreferencesUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowEnvironment;

import java.util.concurrent.Callable;


@RunWith(AppTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp")
public class PersonalTest {

    private final AppDriver app = new AppDriver();
    private final SharedPreferencesUtils prefs = SharedPreferencesUtils.getInstance();

    @Test
    public void theTabShowsTheNicknameAndEachRowOpensItsScreen() throws Exception {
        logIn("13822220001");
        assertEquals("小明", app.text("tv_nick"));
        // rows and screens are parallel arrays, and the last three all open the normal-info page;
        // the row id is the failure message.
        String[] rows = {"rv_personal_info", "rv_personal_bind", "rv_personal_feedback", "rv_personal_about", "rv_personal_help",
                "tv_nick", "iv_head", "iv_edit"};
        Class<?>[] screens = {PersonalActivity.class, BindActivity.class, FeedBackActivity.class, AboutActivity.class,
                HelpActivity.class, PersonalNormalInfoActivity.class, PersonalNormalInfoActivity.class, PersonalNormalInfoActivity.class};
        for (int i = 0; i < rows.length; i++) {
            app.tap(rows[i]);
            assertTrue(rows[i], screens[i].isInstance(app.current()));
            app.back();
        }
        app.tap("rv_personal_update");
        assertEquals("当前版本已为最新", AppDriver.toast());
    }

    @Test
    public void theProfileStartsAtTheStoredValuesAndSavesTheMovedRulers() throws Exception {
        logIn("13822220002");
        app.tap("rv_personal_info");
        String[] labels = {"tv_scale_weight", "tv_scale_height", "tv_scale_birthday", "tv_scale_skin"};
        // The rulers start at the registered 62 kg, 175 cm, 1985 and skin score 30.
        assertEquals("62kg 175cm 1985 干  性", texts(labels));
        // +3 ticks gives 65 kg, −5 gives 170 cm and +10 gives 1995, at one year per tick.
        drag("scaleView_weight", 3);
        drag("scaleView_height", -5);
        drag("scaleView_birthday", 10);
        assertEquals("65kg 170cm 1995 干  性", texts(labels));
        // skin labels by band, from 30
        int[] moves = {-30, 4, 6, 5, 5, 5, 10, 3, 2};
        // The moves add up from 30 to 0, 4, 10, 15, 20, 25, 35, 38 and 40, each position paired
        // with its expected label; the final 40 is the skin value saved.
        String[] skins = {"敏感性", "偏敏感", "中  性", "偏中性", "油  性", "偏油性", "偏干性", "偏混合性", "混合性"};
        for (int i = 0; i < moves.length; i++) {
            drag("scaleView_skin", moves[i]);
            assertEquals(skins[i], app.text("tv_scale_skin"));
        }
        // The sex row switches gender 1 to 2, as the stored 2 after commit shows.
        app.tap("rl_sex");
        app.tap("tv_commit");
        assertEquals("修改成功", AppDriver.toast());
        assertTrue(app.current() instanceof MainActivity);
        assertEquals("65 170 1995 40 2", prefs.getString("user_weight") + " " + prefs.getString("user_height") + " "
                + prefs.getString("user_year") + " " + prefs.getString("user_skin") + " " + prefs.getString("user_gender"));
    }

    @Test
    public void theNicknameIsChangedAndTheServersNicknameStored() throws Exception {
        logIn("13822220003");
        app.tap("iv_head");
        assertEquals("小明 13822220003", texts("tv_nick", "tv_account"));
        app.tap("rl_nick");
        app.type("et_nick", "小红");
        app.tap("tv_edit_nickname");
        assertEquals("修改昵称成功", AppDriver.toast());
        assertEquals("小红", app.text("tv_nick"));
        assertEquals("小红", prefs.getString("user_nick_name"));
        // an empty nickname leaves the server's one, which is stored again
        app.tap("rl_nick");
        app.tap("tv_edit_nickname");
        assertEquals("小红", app.text("tv_nick"));
    }

    @Test
    public void theNewPasswordLogsInAfterItsChecksPass() throws Exception {
        logIn("13822220004");
        app.tap("iv_head");
        app.tap("rl_update_pass");
        // each try fills one more field: empty fields are checked first, then lengths, then the match, then the server
        String[][] tries = {{"", "", "请输入原始密码"}, {"et_old_pass", "secre", "请输入新密码"}, {"et_new_pass", "secre", "请确认新密码"},
                {"et_correct", "secre", "请输入至少六位原始密码"}, {"et_old_pass", "secret9", "请输入至少六位新密码"},
                {"et_new_pass", "secret2", "请输入至少六位确认密码"}, {"et_correct", "secret3", "新密码与确认密码不一致"},
                {"et_correct", "secret2", "原密码错误"}, {"et_old_pass", "secret1", "修改密码成功"}};
        for (String[] t : tries) {
            // Each row holds a field, the text typed and the expected toast, and an empty field
            // means save is tapped with nothing new. Fields keep earlier text, so secret9 passes
            // the local checks and is refused as a wrong old password.
            if (!t[0].isEmpty()) app.type(t[0], t[1]);
            app.tap("tv_save");
            assertEquals(t[2], AppDriver.toast());
        }
        assertTrue(app.current() instanceof PersonalNormalInfoActivity);
        app.back();
        // Cancel signs out to the login screen with is_login cleared, and then only the new
        // password is tried.
        app.tap("tv_cancle");
        assertTrue(app.current() instanceof LoginActivity);
        assertFalse(prefs.getBoolean("is_login"));
        app.type("et_account", "13822220004");
        app.type("et_pass", "secret2");
        app.tap("rv_login");
        assertTrue(app.current() instanceof MainActivity);
    }

    @Test
    public void aCameraPictureIsCroppedUploadedStoredAndShown() throws Exception {
        logIn("13822220005");
        app.tap("iv_head");
        // With no SD card, the camera is refused with a toast; once storage is mounted, the
        // capture intent goes out.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_REMOVED);
        app.tap("rl_head");
        app.tap("tv_camera");
        assertEquals("请确认已经插入SD卡", AppDriver.toast());
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        app.tap("rl_head");
        app.tap("tv_camera");
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, app.external.get(0).getAction());
        // some cameras answer with an empty intent although they wrote the file: it is cropped once
        app.answer(-1, new Intent());
        // Exactly one external request, the crop, follows the empty answer.
        assertEquals(1, app.external.size());
        assertEquals("com.android.camera.action.CROP", app.external.get(0).getAction());
        app.answer(-1, AppDriver.picture(Color.GREEN));
        // The upload finishes later, so the test polls until the stored avatar URL points at the
        // server's avatar files.
        assertTrue(app.waitUntil(() -> prefs.getString("user_avater").startsWith(AppDriver.BASE_URL + "file/avater/")));
        assertEquals("头像上传成功", AppDriver.toast());
        app.back();
        assertTrue(app.waitUntil(showsGreen("sdv_user")));
    }

    @Test
    public void thePopupClosesAndAnAlbumPictureIsCroppedAndItsRefusalShown() throws Exception {
        logIn("13822220006");
        app.tap("iv_head");
        // Both the top background and the confirm button must close the popup, which removes its
        // album row.
        for (String close : new String[]{"top_bg", "tv_confirm"}) {
            app.tap("rl_head");
            app.tap(close);
            assertNull(app.view("tv_album"));
        }
        // the server no longer knows the user
        prefs.putString("user_id", "0");
        app.tap("rl_head");
        app.tap("tv_album");
        assertEquals(Intent.ACTION_PICK, app.external.get(0).getAction());
        Uri chosen = Uri.parse("content://media/external/images/media/7");
        app.answer(-1, new Intent().setData(chosen));
        // The picked image's URI must be the data of the crop request that follows.
        assertEquals(chosen, app.external.get(0).getData());
        app.answer(-1, AppDriver.picture(Color.RED));
        assertTrue(app.waitUntil(() -> "用户不存在，请重新登录".equals(AppDriver.toast())));
    }

    @Test
    public void aThirdPartyUserHasNoPasswordRowAndSignsOutOfBoth() throws Exception {
        logIn("13822220007");
        // The third-party flag hides the password row, and signing out must clear it along with
        // is_login.
        prefs.putBoolean("is_third_login", true);
        app.tap("iv_head");
        assertNull(app.view("rl_update_pass"));
        app.back();
        app.tap("tv_cancle");
        assertTrue(app.current() instanceof LoginActivity);
        assertFalse(prefs.getBoolean("is_login"));
        assertFalse(prefs.getBoolean("is_third_login"));
    }

    @Test
    public void accountsAreBoundAndUnbound() throws Exception {
        AppDriver.free("wx0000000001", "WEIXIN");
        AppDriver.free("1000000001", "WEIBO");
        logIn("13822220008");
        app.tap("rv_personal_bind");
        String[] rows = {"tv_weixin_bind", "tv_sina_bind"};
        for (String row : rows) {
            assertEquals("绑定", app.text(row));
            app.tap(row);
            assertEquals("绑定成功", AppDriver.toast());
            assertEquals("解绑", app.text(row));
        }
        assertFalse(AppDriver.logged("wx0000000001"));
        app.back();
        // Reopening the page must show both rows bound, read back afresh.
        app.tap("rv_personal_bind");
        for (String row : rows) {
            assertEquals("解绑", app.text(row));
            app.tap(row);
            assertEquals("解绑成功", AppDriver.toast());
            assertEquals("绑定", app.text(row));
        }
        // The server's bind status is checked too, so unbinding must reach it and not only flip
        // the labels.
        assertTrue(AppDriver.post("common/bindStatus", "userId", prefs.getString("user_id")).contains("\"WEIXIN\":\"false\",\"WEIBO\":\"false\""));
    }

    @Test
    public void feedbackIsCheckedAndSentAndItsButtonComesBackOnError() throws Exception {
        logIn("13822220009");
        app.tap("rv_personal_feedback");
        app.tap("tv");
        assertEquals("请输入您要反馈的内容", AppDriver.toast());
        app.type("et_content", "读数偏低");
        app.tap("tv");
        assertEquals("请输入您的联系方式", AppDriver.toast());
        app.type("et_link", "13822220009");
        String id = prefs.getString("user_id");
        // User 0 makes the server refuse; restoring the real id and tapping again shows the button
        // still works after an error.
        prefs.putString("user_id", "0");
        app.tap("tv");
        assertEquals("用户不存在，请重新登录", AppDriver.toast());
        prefs.putString("user_id", id);
        app.tap("tv");
        assertEquals("反馈已提交,感谢您的反馈", AppDriver.toast());
    }

    @Test
    public void theBindMobilePopupOpensAndItsButtonsCloseIt() {
        // The bind-info page is started directly, without any login.
        app.start(new Intent(app.app(), BindInfoActivity.class));
        for (String button : new String[]{"tv_confirm", "tv_cancle"}) {
            app.tap("rl_bind_mobile");
            assertTrue(app.view(button) != null);
            app.tap(button);
            assertNull(app.view(button));
        }
    }

    /** Registers the phone on the server and logs in with it through the login screen, then opens the personal tab. */
    private void logIn(String mobile) throws Exception {
        AppDriver.register(mobile, "secret1", "gender", "1", "weight", "62", "height", "175", "year", "1985", "skin", "30", "nickname", "小明");
        app.launch();
        app.type("et_account", mobile);
        app.type("et_pass", "secret1");
        app.tap("rv_login");
        app.type("tabhost", "personal");
    }

    private String texts(String... idNames) {
        String s = "";
        for (String id : idNames) s += (s.isEmpty() ? "" : " ") + app.text(id);
        return s;
    }

    /** A finger drags the view by this many ruler ticks to the left, slowly, and lets go. */
    private void drag(String idName, int ticks) {
        // Ten dp per tick, negated so positive ticks drag leftward: 3 ticks is −30 dp times the
        // density.
        app.drag(idName, -ticks * 10 * app.app().getResources().getDisplayMetrics().density);
    }

    /** Whether the middle of the view, as drawn, is green. */
    private Callable<Boolean> showsGreen(String idName) {
        // Draws the view into a fresh bitmap and samples its centre, with green above 220 and red
        // plus blue under 60 counting as the handed-over green. It is a Callable so waitUntil can
        // poll it while the image loads.
        return () -> {
            View v = app.view(idName);
            Bitmap b = Bitmap.createBitmap(v.getWidth(), v.getHeight(), Bitmap.Config.ARGB_8888);
            v.draw(new Canvas(b));
            int p = b.getPixel(v.getWidth() / 2, v.getHeight() / 2);
            return Color.green(p) > 220 && Color.red(p) + Color.blue(p) < 60;
        };
    }
}
