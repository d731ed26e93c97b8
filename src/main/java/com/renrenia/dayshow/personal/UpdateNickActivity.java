/*
 * Lets the user change their nickname: onCreate binds the input field and makes the save text view
 * a click target, and onClick routes that tap to updateNick, which posts the stored user id and
 * the typed nickname to the modify-info endpoint with tag 0. OnSuccessData then confirms with a
 * toast, saves the returned nickname locally and closes the screen.
 */
package com.renrenia.dayshow.personal;

import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.renrenia.dayshow.R;
import com.renrenia.dayshow.base.BaseActivity;
import com.renrenia.dayshow.constant.Constant;
import com.renrenia.dayshow.constant.Urls;
import com.renrenia.dayshow.http.APIResponse;
import com.renrenia.dayshow.main.DSApplication;
import com.renrenia.dayshow.util.DialogUtil;
import com.renrenia.dayshow.util.SharedPreferencesUtils;
import com.renrenia.dayshow.util.ToastUtil;

import java.util.HashMap;
import java.util.Map;

public class UpdateNickActivity extends BaseActivity {
    private EditText et_nick;
    private TextView tv_edit_nickname;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ac_update_nick);
        DSApplication.getInstance().addActivity(this);
        initTitleBar(getString(R.string.title_update_nick), true, false);
        et_nick = (EditText) findViewById(R.id.et_nick);
        tv_edit_nickname = (TextView) findViewById(R.id.tv_edit_nickname);
        tv_edit_nickname.setOnClickListener(this);
    }
    /**
     * The nickname is sent exactly as typed, with no trimming or length check, and the loading
     * dialog is shown before the request starts.
     */
    private void updateNick() {
        DialogUtil.showDlg(this);
        Map<String, String> param = new HashMap<>();
        param.put("userId", SharedPreferencesUtils.getInstance().getString(Constant.USER_ID));
        param.put("nickname", et_nick.getText().toString());
        doPost(null, param, Urls.MODIFY_INFO, 0);
    }

    @Override
    public void OnSuccessData(APIResponse apiResponse, Integer tag) {
        super.OnSuccessData(apiResponse, tag);
        ToastUtil.showToast(this, "修改昵称成功", Toast.LENGTH_SHORT);
        // The value saved is the nickname from the server's reply, not the field's text, so local
        // state follows the server's copy.
        SharedPreferencesUtils.getInstance().putString(Constant.USER_NICK_NAME, apiResponse.data.user.nickname);
        finish();
    }

    @Override
    public void onClick(View view) {
        super.onClick(view);
        switch (view.getId()){
            case R.id.tv_edit_nickname:
                updateNick();
                break;
            default:
                break;
        }
    }
}
