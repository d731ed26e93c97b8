/*
 * actionStart chooses which activity to open from the type string. This screen opens only for
 * types outside "1" to "3", and it just shows a static layout under a back-arrow title bar.
 */
package com.renrenia.dayshow.user;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.renrenia.dayshow.R;
import com.renrenia.dayshow.base.BaseActivity;
import com.renrenia.dayshow.personal.AboutActivity;
import com.renrenia.dayshow.personal.HelpActivity;
import com.renrenia.dayshow.test.TestHelpActivity;

/**
 * Shows the registration agreement ("0"); the other types open the about ("1"), help ("2") and
 * test help ("3") screens.
 */
public class AgreementActivity extends BaseActivity {

    public static void actionStart(Context context, String type) {
        Class<?> cls;
        // A switch on a null String throws NullPointerException. Any value other than "1", "2" or
        // "3", including "0", falls to default.
        switch (type) {
            case "1":
                cls = AboutActivity.class;
                break;
            case "2":
                cls = HelpActivity.class;
                break;
            case "3":
                cls = TestHelpActivity.class;
                break;
            default:
                cls = AgreementActivity.class;
                break;
        }
        // No extras or flags are added. Starting an activity from a non-Activity context requires
        // FLAG_ACTIVITY_NEW_TASK, which is not set here.
        context.startActivity(new Intent(context, cls));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ac_agreement);
        initTitleBarWithBack("用户协议");
    }
}
