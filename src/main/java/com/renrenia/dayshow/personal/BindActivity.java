/*
 * Lets the signed-in user link or unlink a WeChat or Sina Weibo account to the user id kept in
 * shared preferences. On creation it asks the server for the current link state and writes 绑定
 * (bind) or 解绑 (unbind) into one label per platform. Those label texts are the only record of that
 * state, and a tap reads them to choose between starting the platform's OAuth login and sending an
 * unbind request. A finished OAuth flow fetches the platform profile and posts its id to the bind
 * endpoint. Labels change only when the asynchronous callbacks run.
 */
package com.renrenia.dayshow.personal;

import android.app.Activity;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.renrenia.dayshow.R;
import com.renrenia.dayshow.base.BaseActivity;
import com.renrenia.dayshow.bean.User;
import com.renrenia.dayshow.constant.Constant;
import com.renrenia.dayshow.constant.Urls;
import com.renrenia.dayshow.http.APICallback;
import com.renrenia.dayshow.http.APIClient;
import com.renrenia.dayshow.http.APIResponse;
import com.renrenia.dayshow.main.DSApplication;
import com.renrenia.dayshow.util.SharedPreferencesUtils;
import com.renrenia.dayshow.util.ToastUtil;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.controller.listener.SocializeListeners;
import com.umeng.socialize.exception.SocializeException;
import com.umeng.socialize.sso.SinaSsoHandler;
import com.umeng.socialize.weixin.controller.UMWXHandler;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;

/**
 * <p>
 * 功能: 绑定页面
 * </p>
 */
public class BindActivity extends BaseActivity {
	
	/**
	 * Label whose text, 绑定 or 解绑, doubles as the Weibo link state; onClick reads it and
	 * getBindStatus, bind and unbind write it.
	 */
	private TextView tv_sina_bind;
	private TextView tv_weixin_bind;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.ac_bind);

		DSApplication.getInstance().addActivity(BindActivity.this);
		initTitleBar(getString(R.string.bind_account), true, false);
		
		initView();
		// initView has to run first, because the status callback writes into both labels; the user
		// id is read from shared preferences under Constant.USER_ID.
		getBindStatus(BindActivity.this, SharedPreferencesUtils.getInstance().getString(Constant.USER_ID));
	}

	private void initView() {
		tv_sina_bind = (TextView) findViewById(R.id.tv_sina_bind);
		tv_weixin_bind = (TextView) findViewById(R.id.tv_weixin_bind);
		
		tv_sina_bind.setOnClickListener(this);
		tv_weixin_bind.setOnClickListener(this);
	}
	
	@Override
	public void onClick(View v) {
		super.onClick(v);
		switch (v.getId()) {
		case R.id.tv_weixin_bind:
			// The test is an exact text match: only 绑定 starts a login, and any other label text is
			// taken as linked and leads to an unbind.
			if(tv_weixin_bind.getText().equals("绑定")){
				loginByWechat();
			}else{
				// WEIXIN and WEIBO are the platform codes sent to the server; bind and unbind
				// compare against WEIXIN to pick which label to update.
				unbind("WEIXIN");
			}
			break;
		case R.id.tv_sina_bind:
			if(tv_sina_bind.getText().equals("绑定")){
				loginBySina();
			}else{
				unbind("WEIBO");
			}
			break;
		}
	}
	
	/* 获取绑定状态 */
	private void getBindStatus(final Activity activity, String userId) {
		Map<String, String> param = new HashMap<String, String>();
		param.put("userId", userId);
		APIClient.getInstance().getAPIService(User.class).PostAPI(Urls.BIND_STATUS, param, new APICallback(new APICallback.OnResponseListener() {
			@Override
			public void OnSuccessData(APIResponse apiResponse, Integer tag) {
				// When the reply has no platform object, neither label is touched. Each flag is a
				// string, and only the exact value "true" marks a platform as linked, so "false"
				// or "TRUE" both show 绑定.
				if(apiResponse.data.platform!=null){
					if(apiResponse.data.platform.WEIBO.equals("true")){
						tv_sina_bind.setText("解绑");
					}else{
						tv_sina_bind.setText("绑定");
					}
					if(apiResponse.data.platform.WEIXIN.equals("true")){
						tv_weixin_bind.setText("解绑");
					}else{
						tv_weixin_bind.setText("绑定");
					}
				}
			}
			@Override
			public void OnFailureData(String error, Integer tag) {
				// Network failures add the error text to the toast, while OnErrorData shows the
				// returned code alone.
				ToastUtil.showToast(activity, "网络错误,请确认您的网络" + error, Toast.LENGTH_SHORT);
			}
			@Override
			public void OnErrorData(String code, Integer tag) {
				ToastUtil.showToast(activity, code, Toast.LENGTH_SHORT);
			}
		},0));
	}
	
	/* 绑定 */
	private void bind(String openId, final String platform) {
		// Sends the stored userId, the platform account id as openId, and the platform code to the
		// bind endpoint.
		Map<String, String> param = new HashMap<String, String>();
		param.put("userId", SharedPreferencesUtils.getInstance().getString(Constant.USER_ID));
		param.put("openId", openId);
		param.put("platform", platform);
		APIClient.getInstance().getAPIService(User.class).PostAPI(Urls.BIND, param, new APICallback(new APICallback.OnResponseListener() {
			@Override
			public void OnSuccessData(APIResponse apiResponse, Integer tag) {
				ToastUtil.showToast(BindActivity.this, "绑定成功", Toast.LENGTH_LONG);
				// Any platform other than WEIXIN updates the Weibo label; for example, bind(uid,
				// "WEIBO") switches tv_sina_bind to 解绑.
				if(platform.equals("WEIXIN")){
					tv_weixin_bind.setText("解绑");
				}else{
					tv_sina_bind.setText("解绑");
				}
			}
			@Override
			public void OnFailureData(String error, Integer tag) {
				ToastUtil.showToast(BindActivity.this, "网络错误,请确认您的网络", Toast.LENGTH_SHORT);
			}
			@Override
			public void OnErrorData(String code, Integer tag) {
				ToastUtil.showToast(BindActivity.this, code, Toast.LENGTH_SHORT);
			}
		},0));
	}
	
	/* 解绑 */
	private void unbind(final String platform) {
		// Works like bind but sends no openId, only userId and platform; on success the matching
		// label goes back to 绑定.
		Map<String, String> param = new HashMap<String, String>();
		param.put("userId", SharedPreferencesUtils.getInstance().getString(Constant.USER_ID));
		param.put("platform", platform);
		APIClient.getInstance().getAPIService(User.class).PostAPI(Urls.UNBIND, param, new APICallback(new APICallback.OnResponseListener() {
			@Override
			public void OnSuccessData(APIResponse apiResponse, Integer tag) {
				ToastUtil.showToast(BindActivity.this, "解绑成功", Toast.LENGTH_LONG);
				if(platform.equals("WEIXIN")){
					tv_weixin_bind.setText("绑定");
				}else{
					tv_sina_bind.setText("绑定");
				}
			}
			@Override
			public void OnFailureData(String error, Integer tag) {
				ToastUtil.showToast(BindActivity.this, "网络错误,请确认您的网络", Toast.LENGTH_SHORT);
			}
			@Override
			public void OnErrorData(String code, Integer tag) {
				ToastUtil.showToast(BindActivity.this, code, Toast.LENGTH_SHORT);
			}
		},0));
	}
    
    /**
     * 微信授权
     */
    public void loginByWechat() {
    	
		// 参数1为当前Activity， 参数2为开发者在微信开放平台注册的appId， 参数3为开发者在微信开放平台注册的appSecret
		UMWXHandler wxHandler = new UMWXHandler(this, "YOUR_WECHAT_APP_ID", "YOUR_WECHAT_APP_SECRET");
		// A new WeChat handler is built and registered with the social SDK on each tap, before the
		// shared controller in DSApplication starts the OAuth flow.
		wxHandler.addToSocialSDK();
		
    	DSApplication.mController.doOauthVerify(this, SHARE_MEDIA.WEIXIN, new SocializeListeners.UMAuthListener() {

            @Override
            public void onStart(SHARE_MEDIA platform) {
                Toast.makeText(BindActivity.this, "授权开始", Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onError(SocializeException e, SHARE_MEDIA platform) {
                Toast.makeText(BindActivity.this, "授权错误", Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onComplete(Bundle value, SHARE_MEDIA platform) {
                // 获取相关授权信息
                DSApplication.mController.getPlatformInfo(BindActivity.this, SHARE_MEDIA.WEIXIN, new SocializeListeners.UMDataListener() {
                    @Override
                    public void onStart() {
                    }

					@Override
                    public void onComplete(int status, Map<String, Object> info) {
                        // Binding needs status 200 and a non-empty openid. Any other outcome only
                        // logs the status and shows an authorization-failed toast, and the label
                        // stays as it was.
                        if (status == 200 && info != null && info.get("openid") != null && !TextUtils.isEmpty(info.get("openid").toString())) {
							StringBuilder sb = new StringBuilder();
							Set<String> keys = info.keySet();
							// Only the field names are logged: the values hold the openid and tokens.
							for (String key : keys) {
								sb.append(key + "\r\n");
							}
							Log.e("TestData", sb.toString());
							// The WeChat openid is sent as the bind request's openId, with
							// platform code WEIXIN.
							bind(info.get("openid").toString(),"WEIXIN");
						} else {
                            Log.d("TestData", "发生错误：" + status);
                            ToastUtil.showToast(BindActivity.this, "授权失败", Toast.LENGTH_SHORT);
                        }
                    }
                });
            }

            // Cancelling the WeChat authorization shows nothing and sends no request.
            @Override
            public void onCancel(SHARE_MEDIA platform) {
            }
        });

    }
    
    /**
     * 新浪微博
     */
    public void loginBySina() {
    	// The Sina SSO handler and callback address are set on the shared controller's config on
    	// each call, so they are in place before doOauthVerify runs.
    	DSApplication.mController.getConfig().setSsoHandler(
                new SinaSsoHandler());
        DSApplication.mController.getConfig().setSinaCallbackUrl(
                "http://sns.whalecloud.com/sina2/callback");
    	DSApplication.mController.doOauthVerify(this, SHARE_MEDIA.SINA, new SocializeListeners.UMAuthListener() {


            @Override
            public void onStart(SHARE_MEDIA share_media) {
                Toast.makeText(BindActivity.this, "授权开始.", Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onComplete(Bundle value, SHARE_MEDIA share_media) {
                Toast.makeText(BindActivity.this, "授权成功.", Toast.LENGTH_SHORT).show();

                // 获取用户资料
                DSApplication.mController.getPlatformInfo(BindActivity.this, SHARE_MEDIA.SINA, new SocializeListeners.UMDataListener() {

                    @Override
                    public void onStart() {
                        Toast.makeText(BindActivity.this, "获取平台数据开始...", Toast.LENGTH_SHORT).show();
                    }

					@Override
                    public void onComplete(int status, Map<String, Object> info) {
                        // Unlike the WeChat path, only a missing uid is rejected here (an empty
                        // one passes), and a failure is logged without a toast.
                        if (status == 200 && info != null && info.get("uid") != null) {
							StringBuilder sb = new StringBuilder();
							Set<String> keys = info.keySet();
							for (String key : keys) {
								sb.append(key + "\r\n");
							}
							// The Weibo uid is sent as openId with platform code WEIBO.
							bind(info.get("uid").toString(),"WEIBO");
                        } else {
                            Log.d("TestData", "发生错误：" + status);
                        }
                    }
                });
            }

            // Errors and cancellation in the Sina flow give the user no feedback.
            @Override
            public void onError(SocializeException e, SHARE_MEDIA share_media) {
            }

            @Override
            public void onCancel(SHARE_MEDIA share_media) {
            }

        });
    }
}
