/*
 * Base screen for the app's activities, with title-bar setup, a toast helper and a POST helper
 * whose replies come back through the three response callbacks. The title-bar methods look up
 * iv_back, tv_title, iv_right_menu and tv_right, so they need a layout that holds those views to
 * be set first. Taps on the back arrow reach onClick, which maps them to onBackPressed. Each
 * response callback first calls DialogUtil.cancelDlg(). Errors then show the server's message, and
 * failures show a fixed network-error text.
 */
package com.renrenia.dayshow.base;

import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.renrenia.dayshow.R;
import com.renrenia.dayshow.http.APICallback;
import com.renrenia.dayshow.http.APIClient;
import com.renrenia.dayshow.http.APIResponse;
import com.renrenia.dayshow.util.DialogUtil;
import com.renrenia.dayshow.util.ToastUtil;

import java.util.Map;

public class BaseActivity extends FragmentActivity implements View.OnClickListener, APICallback.OnResponseListener {

    @Override
    public void onClick(View v) {
        // Only iv_back is handled here. Clicks on iv_right_menu or tv_right also land here but
        // fall to default and do nothing unless a subclass overrides onClick.
        switch (v.getId()) {
            case R.id.iv_back:
                onBackPressed();
                break;
            default:
                break;
        }
    }

    /**
     * findViewById returns null if the current layout lacks these ids, and the setVisibility or
     * setText call that follows then throws a NullPointerException.
     */
    public void initTitleBar(String title, boolean withBack, boolean withMenu) {
        if (withBack) {
            ImageView iv_back = (ImageView) findViewById(R.id.iv_back);
            iv_back.setVisibility(View.VISIBLE);
            iv_back.setOnClickListener(this);
        }
        TextView tv_title = (TextView) findViewById(R.id.tv_title);
        tv_title.setText(title);
        if (withMenu) {
            ImageView iv_right_menu = (ImageView) findViewById(R.id.iv_right_menu);
            iv_right_menu.setVisibility(View.VISIBLE);
            iv_right_menu.setOnClickListener(this);
        }
    }

    public void initTitleBarWithBack(String title) {
        initTitleBar(title, true, false);
    }

    public void initTitleBarWithRightText(String title, String right) {
        initTitleBar(title, true, false);
        // tv_right gets this activity as its click listener, but the base onClick ignores its id.
        TextView tv_right = (TextView) findViewById(R.id.tv_right);
        tv_right.setText(right);
        tv_right.setVisibility(View.VISIBLE);
        tv_right.setOnClickListener(this);
    }

    public void initTitleBarWithRightImage(String title, int resId) {
        // withMenu is true so iv_right_menu is made visible and clickable before its image is
        // replaced.
        initTitleBar(title, true, true);
        ((ImageView) findViewById(R.id.iv_right_menu)).setImageResource(resId);
    }

    public void showToast(String msg) {
        ToastUtil.showToast(this, msg, Toast.LENGTH_SHORT);
    }

    public void doPost(Class cls, Map<String, String> params, String action, int tag) {
        // tag goes into the APICallback and comes back unchanged in the callbacks, so one activity
        // can tell its requests apart. cls selects the parsed data type, as APIClient describes.
        APIClient.getInstance().getAPIService(cls).PostAPI(action, params, new APICallback(this, tag));
    }

    @Override
    public void OnSuccessData(APIResponse response, Integer tag) {
        DialogUtil.cancelDlg();
    }

    @Override
    public void OnErrorData(String message, Integer tag) {
        DialogUtil.cancelDlg();
        showToast(message);
    }

    @Override
    public void OnFailureData(String message, Integer tag) {
        DialogUtil.cancelDlg();
        // The failure's own message is dropped in favour of a fixed text asking the user to check
        // the network.
        showToast("网络错误,请确认您的网络");
    }
}
