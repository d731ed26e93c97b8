/*
 * Lets the user change their password. onClick sends taps on the save view through checkPass, and
 * only when it returns true does updatePass post the user id with MD5 digests of the old and new
 * passwords to the update-password endpoint under tag 0. OnSuccessData shows a success toast and
 * finishes the activity; nothing from the reply is stored.
 */
package com.renrenia.dayshow.personal;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.daimajia.androidanimations.library.Techniques;
import com.daimajia.androidanimations.library.YoYo;
import com.renrenia.dayshow.R;
import com.renrenia.dayshow.base.BaseActivity;
import com.renrenia.dayshow.constant.Constant;
import com.renrenia.dayshow.constant.Urls;
import com.renrenia.dayshow.http.APIResponse;
import com.renrenia.dayshow.main.DSApplication;
import com.renrenia.dayshow.util.DialogUtil;
import com.renrenia.dayshow.util.Md5Util;
import com.renrenia.dayshow.util.SharedPreferencesUtils;
import com.renrenia.dayshow.util.ToastUtil;

import java.util.HashMap;
import java.util.Map;

public class UpdatePassActivity extends BaseActivity {
    private EditText et_old_pass;
    private EditText et_new_pass;
    private EditText et_correct;
    private TextView tv_save;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ac_update_pass);
        DSApplication.getInstance().addActivity(this);
        initTitleBar(getString(R.string.personal_update_pass), true, false);
        initView();
    }

    private void initView() {
        et_old_pass = (EditText) findViewById(R.id.et_old_pass);
        et_new_pass = (EditText) findViewById(R.id.et_new_pass);
        et_correct = (EditText) findViewById(R.id.et_correct);
        tv_save = (TextView) findViewById(R.id.tv_save);
        tv_save.setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        super.onClick(view);
        switch (view.getId()){
            case R.id.tv_save:
                if(checkPass()){
                    updatePass();
                }
                break;
            default:
                break;
        }
    }

    /**
     * Checks run in a fixed order: all three emptiness checks, then all three length checks, then
     * the match check. The first one that fails shows its toast, shakes the offending field for
     * 300 ms and leaves the result false. For example, an old password of "12345" with an empty
     * new field reports the missing new password, not the short old one.
     */
    private boolean checkPass() {
        boolean ischecked = false;
        if(TextUtils.isEmpty(et_old_pass.getText().toString())){
            ToastUtil.showToast(this,"请输入原始密码", Toast.LENGTH_SHORT);
            YoYo.with(Techniques.Shake).duration(300).playOn(et_old_pass);
        }else if(TextUtils.isEmpty(et_new_pass.getText().toString())){
            ToastUtil.showToast(this,"请输入新密码", Toast.LENGTH_SHORT);
            YoYo.with(Techniques.Shake).duration(300).playOn(et_new_pass);
        }else if(TextUtils.isEmpty(et_correct.getText().toString())){
            ToastUtil.showToast(this,"请确认新密码", Toast.LENGTH_SHORT);
            YoYo.with(Techniques.Shake).duration(300).playOn(et_correct);
        }else if(et_old_pass.getText().toString().length()<6){
            ToastUtil.showToast(this, "请输入至少六位原始密码", Toast.LENGTH_SHORT);
            YoYo.with(Techniques.Shake).duration(300).playOn(et_old_pass);
        }else if(et_new_pass.getText().toString().length()<6){
            ToastUtil.showToast(this, "请输入至少六位新密码", Toast.LENGTH_SHORT);
            YoYo.with(Techniques.Shake).duration(300).playOn(et_new_pass);
        }else if(et_correct.getText().toString().length()<6){
            ToastUtil.showToast(this, "请输入至少六位确认密码", Toast.LENGTH_SHORT);
            YoYo.with(Techniques.Shake).duration(300).playOn(et_correct);
        }else if(!TextUtils.equals(et_new_pass.getText().toString(), et_correct.getText().toString())){
            ToastUtil.showToast(this,"新密码与确认密码不一致", Toast.LENGTH_SHORT);
            YoYo.with(Techniques.Shake).duration(300).playOn(et_new_pass);
            YoYo.with(Techniques.Shake).duration(300).playOn(et_correct);
        }else{
            ischecked = true;
        }
        return ischecked;
    }

    /**
     * The confirm field is read only in checkPass and is never sent; both sent passwords go
     * through Md5Util, so the request carries digests rather than the typed text.
     */
    private void updatePass() {
        DialogUtil.showDlg(this);
        Map<String, String> param = new HashMap<>();
        param.put("userId", SharedPreferencesUtils.getInstance().getString(Constant.USER_ID));
        param.put("oldPassword", Md5Util.md5(et_old_pass.getText().toString()));
        param.put("newPassword", Md5Util.md5(et_new_pass.getText().toString()));
        doPost(null, param, Urls.UPDATE_PASS, 0);
    }

    /**
     * Unlike the nickname screen, nothing from the response is read or saved here; the toast and
     * finish are the whole result.
     */
    @Override
    public void OnSuccessData(APIResponse apiResponse, Integer tag) {
        super.OnSuccessData(apiResponse, tag);
        ToastUtil.showToast(this, "修改密码成功", Toast.LENGTH_SHORT);
        finish();
    }
}
