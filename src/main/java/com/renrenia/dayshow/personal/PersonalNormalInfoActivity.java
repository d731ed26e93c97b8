/*
 * Shows the signed-in user's avatar, nickname and phone from SharedPreferences, opens the nickname
 * and password screens, and lets the user replace the avatar. Tapping the avatar row opens a
 * full-screen popup. The camera (request 1001) or album (1002) result goes to the system crop
 * screen (3), whose bitmap PicYaSuo saves to a file that MyTask uploads off the main thread.
 * upLoadHead reports through the handler built in onCreate, whose case 1 redraws the avatar from
 * picUrl. picUrl and fromFile carry state between these steps and are set before the result
 * callbacks read them.
 */
package com.renrenia.dayshow.personal;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.ColorDrawable;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.facebook.drawee.view.SimpleDraweeView;
import com.renrenia.dayshow.R;
import com.renrenia.dayshow.base.BaseActivity;
import com.renrenia.dayshow.constant.Constant;
import com.renrenia.dayshow.constant.Urls;
import com.renrenia.dayshow.http.HttpPostUtil;
import com.renrenia.dayshow.main.DSApplication;
import com.renrenia.dayshow.util.PicYaSuo;
import com.renrenia.dayshow.util.SharedPreferencesUtils;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.json.JSONObject;

/**
 * 个人信息页面
 */
public class PersonalNormalInfoActivity extends BaseActivity {

    private TextView tv_nick;//用户昵称
    private TextView tv_account;//用户账号

    /**
     * Loaded from the stored avatar URL, and from the local file after an upload succeeds.
     */
    private SimpleDraweeView sdv_user;//用户头像
    private View line;
    private RelativeLayout rl_head;//头像部分
    private RelativeLayout rl_nick;//昵称部分
    private RelativeLayout rl_update_pass;//修改密码部分


    /**
     * Widgets of the image chooser popup, found in initPopupWindow. top_bg is the area outside the
     * buttons, and tapping it dismisses the popup.
     */
    private View top_bg;//window_choose_image
    private TextView tv_camera;
    private TextView tv_album;
    private TextView tv_confirm;
    private PopupWindow popupWindow;//window_choose_image

    /**
     * Camera output target set in getImageFromCamera; onActivityResult prefers it over the result
     * intent.
     */
    private Uri fromFile;
    private File file;
    /**
     * Path of the image to upload and show. The camera step sets it, the saved crop replaces it in
     * onActivityResult, and setImg replaces it again with its re-saved copy.
     */
    private String picUrl;
    private String picurl;
    private Bitmap bitmap;
    /**
     * Created on the main thread, so handleMessage runs there while upLoadHead posts from the
     * background thread.
     */
    private Handler handler;


    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.ac_personal_normal_info);
        DSApplication.getInstance().addActivity(this);
        initTitleBar(getString(R.string.personal_normal_info), true, false);
        initView();
        if (handler == null) {

            // Codes from upLoadHead: 1 means the server accepted the upload, 2 means a non-zero
            // status with the server's message, and 3 means no response or an exception.
            handler = new Handler() {
                @Override
                public void handleMessage(android.os.Message msg) {

                    switch (msg.what) {

                        case 1:
                            // The text is shown and setImg redraws the avatar from the local file.
                            Toast.makeText(PersonalNormalInfoActivity.this, (String) msg.obj, Toast.LENGTH_SHORT).show();
                            setImg();
                            break;
                        case 2:
                            showToast((String) msg.obj);
                            setPhoto();
                            break;
                        case 3:
                            showToast((String) msg.obj);
                            setPhoto();
                            break;
                        default:
                            break;
                    }
                }

                ;
            };
        }
    }

    private void setPhoto() {


    }

    @Override
    protected void onResume() {

        super.onResume();
        // Re-read each time the screen returns to the front, so a nickname changed in
        // UpdateNickActivity appears here.
        String nick = SharedPreferencesUtils.getInstance().getString(Constant.USER_NICK_NAME);
        tv_nick.setText(nick);
    }

    /**
     * 初始化页面
     */
    private void initView() {

        rl_head = (RelativeLayout) findViewById(R.id.rl_head);
        rl_head.setOnClickListener(this);
        rl_nick = (RelativeLayout) findViewById(R.id.rl_nick);
        rl_nick.setOnClickListener(this);
        line = findViewById(R.id.line);
        rl_update_pass = (RelativeLayout) findViewById(R.id.rl_update_pass);
        // Third-party accounts get no password row. The row is hidden but keeps its space, and no
        // listener is attached, so R.id.rl_update_pass never reaches onClick for them.
        boolean isThirdLogin = SharedPreferencesUtils.getInstance().getBoolean(Constant.IS_THIRD_LOGIN);
        if (isThirdLogin) {

            rl_update_pass.setVisibility(View.INVISIBLE);
            line.setVisibility(View.INVISIBLE);
        } else {

            rl_update_pass.setOnClickListener(this);
        }

        sdv_user = (SimpleDraweeView) findViewById(R.id.sdv_user);
        String user_head = SharedPreferencesUtils.getInstance().getString(Constant.USER_AVATER);
        sdv_user.setImageURI(Uri.parse(user_head));

        tv_nick = (TextView) findViewById(R.id.tv_nick);
        tv_account = (TextView) findViewById(R.id.tv_account);
        String nick = SharedPreferencesUtils.getInstance().getString(Constant.USER_NICK_NAME);
        String phone = SharedPreferencesUtils.getInstance().getString(Constant.USER_PHONE);
        // Empty stored values leave the layout's default text.
        if (!TextUtils.isEmpty(nick)) {

            tv_nick.setText(nick);
        }
        if (!TextUtils.isEmpty(phone)) {

            tv_account.setText(phone);
        }
        initPopupWindow();
    }

    @Override
    public void onClick(View v) {

        super.onClick(v);
        switch (v.getId()) {

            case R.id.rl_head: //修改头像
                // The popup is MATCH_PARENT in both directions, so anchoring it at 0,0 covers the
                // whole window.
                popupWindow.showAtLocation(v, Gravity.NO_GRAVITY, 0, 0);
                popupWindow.update();
                break;
            case R.id.rl_nick: //修改昵称
                startActivity(new Intent(this, UpdateNickActivity.class));
                break;
            case R.id.rl_update_pass: //跳转至修改密码页面
                startActivity(new Intent(this, UpdatePassActivity.class));
                break;
            case R.id.tv_confirm://确认按钮
                // Each popup button dismisses the popup first; the camera and album buttons then
                // start their pick flows.
                popupWindow.dismiss();
                break;
            case R.id.tv_camera://camera按钮
                popupWindow.dismiss();
                getImageFromCamera();
                break;
            case R.id.tv_album://相册按钮
                popupWindow.dismiss();
                doPickPhotoFromAlbum();
                break;
            case R.id.top_bg://背景区域
                popupWindow.dismiss();
                break;
        }
    }

    private void initPopupWindow() {

        View contentView = View.inflate(this, R.layout.window_choose_image, null);
        if (popupWindow == null) {

            // The last argument makes the popup focusable so it receives key events such as back.
            popupWindow = new PopupWindow(contentView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, true);
        }
        popupWindow.setAnimationStyle(R.style.popAnimation);
        popupWindow.setFocusable(true);
        // A transparent background together with outside touch lets touches outside the popup
        // dismiss it.
        popupWindow.setBackgroundDrawable(new ColorDrawable(0));
        popupWindow.setOutsideTouchable(true);
        popupWindow.setInputMethodMode(PopupWindow.INPUT_METHOD_NEEDED);
        popupWindow.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        top_bg = contentView.findViewById(R.id.top_bg);
        top_bg.setOnClickListener(this);
        tv_camera = (TextView) contentView.findViewById(R.id.tv_camera);
        tv_camera.setOnClickListener(this);
        tv_album = (TextView) contentView.findViewById(R.id.tv_album);
        tv_album.setOnClickListener(this);
        tv_confirm = (TextView) contentView.findViewById(R.id.tv_confirm);
        tv_confirm.setOnClickListener(this);
    }

    /**
     * 通过相机获取图片
     */
    public void getImageFromCamera() {

        // 判断内存卡是否可用，可用的话就进行存储
        String state = Environment.getExternalStorageState();
        // The camera output needs mounted external storage; otherwise a toast asks for an SD card
        // and nothing starts.
        if (state.equals(Environment.MEDIA_MOUNTED)) {

            File dir = Environment.getExternalStorageDirectory();
            SimpleDateFormat format = new SimpleDateFormat("yyyyMMddHHmmss");
            // The name is the current time to the second, 14 digits plus ".jpg", so two shots in
            // the same second share one name.
            file = new File(dir, format.format(new Date()) + ".jpg");
            picUrl = file.getAbsolutePath();
            fromFile = Uri.fromFile(file);
            // EXTRA_OUTPUT makes the camera write the image to this file, and the result intent
            // may then carry no data, which is why fromFile is kept in a field.
            Intent i = new Intent(MediaStore.ACTION_IMAGE_CAPTURE)
                    .putExtra(MediaStore.EXTRA_OUTPUT, fromFile);
            startActivityForResult(i, 1001);
        } else {

            Toast.makeText(this, "请确认已经插入SD卡", Toast.LENGTH_LONG).show();
        }
    }

    /**
     * 从相册上选取图片
     */
    public void doPickPhotoFromAlbum() {

        // Asks the media scanner to rescan external storage first so recently saved images can
        // appear in the picker.
        sdScan();
        Intent intent = new Intent(Intent.ACTION_PICK);
        intent.setType("image/*");
        startActivityForResult(intent, 1002);
    }

    /**
     * 多媒体扫描
     */
    public void sdScan() {
        try { // 动态多媒体扫描
            // Broadcasting ACTION_MEDIA_MOUNTED for the storage root requests a rescan; if sending
            // throws, MediaScannerConnection.scanFile scans the same path instead.
            sendBroadcast(new Intent(Intent.ACTION_MEDIA_MOUNTED, Uri
                    .parse("file://" + Environment.getExternalStorageDirectory())));
        } catch (Exception e) { // 挂载多媒体扫描
            MediaScannerConnection.scanFile(this,
                    new String[]{Environment.getExternalStorageDirectory().getPath()},
                    null, null);
        }
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {

        super.onActivityResult(requestCode, resultCode, data);
        // Cancelled or failed results are ignored and the avatar stays unchanged.
        if (resultCode == RESULT_OK) {

            switch (requestCode) {

                case 1001://拍照返回
                    // fromFile is set whenever this screen launched the camera, so the data URI is
                    // only a fallback.
                    if (fromFile != null) {

                        startPhotoZoom(fromFile);
                    } else if (data != null) {

                        Uri uri = data.getData();
                        startPhotoZoom(uri);
                    }
                    break;
                // The crop returns its bitmap in the "data" extra because startPhotoZoom requests
                // return-data. It is saved under a yyyyMMdd_HHmmss name, picUrl becomes the saved
                // path, and MyTask uploads it.
                case 3://返回的剪切图片
                    if (data != null) {

                        Bundle bundle = data.getExtras();
                        if (bundle != null) {

                            SimpleDateFormat format = new SimpleDateFormat("yyyyMMdd_HHmmss");
                            Bitmap phot = (Bitmap) bundle.get("data");
                            String format_time = format.format(new Date());
                            picUrl = PicYaSuo.saveAndgetMyBitmap(format_time, phot);
                            new MyTask().execute();
                        }
                    }
                    break;
                case 1002://相册返回
                    if (data != null) {

                        Uri uri = data.getData();
                        startPhotoZoom(uri);
                    }
                    break;
            }
        }
    }

    /**
     * 在子线程中执行HTTP请求上传头像
     */
    private void upLoadHead() {
        // Without a stored user id the method returns without uploading or sending any message.
        String user_id = SharedPreferencesUtils.getInstance().getString(Constant.USER_ID);
        if (!TextUtils.isEmpty(user_id)) {
            try {
                HttpPostUtil u = new HttpPostUtil(Urls.UP_LOAD_AVATER);
                u.addTextParameter("userId", user_id);
                // The uploaded file is the one at picUrl, as set from the crop result.
                u.addFileParameter("file", new File(picUrl));

                Log.e("aaaaaaaaaaaaaaaa", "pic = " + picUrl);
                picurl = picUrl;
                byte[] content = u.send();
                // A null body sends code 3. A body that is not JSON, or that lacks the expected
                // keys, throws into the catch and also sends code 3.
                if (content != null) {

                    String result = new String(content);
                    JSONObject json_result = new JSONObject(result);
                    // Status "0" means success. The avatar address sits in data.user.avater, where
                    // data and user are JSON strings parsed in turn, and it is stored under
                    // USER_AVATER for initView to load next time.
                    if (json_result.getString("status").equals("0")) {

                        // 将服务端返回的头像地址存入本地
                        sendHandlerMessage(1, "头像上传成功");
                        JSONObject data = new JSONObject(json_result.getString("data"));
                        JSONObject user = new JSONObject(data.getString("user"));
                        String avater = user.getString("avater");
                        SharedPreferencesUtils.getInstance().putString(Constant.USER_AVATER, avater);
                    } else {
                        // Any other status forwards the server's msg text with code 2.
                        sendHandlerMessage(2, json_result.getString("msg"));
                    }
                } else {
                    sendHandlerMessage(3, "获取数据出现异常1，请稍后再试");
                }
            } catch (Exception e) {
                sendHandlerMessage(3, "获取数据出现异常2，请稍后再试");
                e.printStackTrace();
            }
        }
    }

    private void sendHandlerMessage(int what, String obj) {
        if (handler != null) {
            // Message.obtain takes a pooled message carrying what and obj to handleMessage.
            handler.sendMessage(Message.obtain(handler, what, obj));
        }
    }

    /**
     * 将本地图片展示到ImageView
     */
    private void setImg() {

        // Loads the image through PicYaSuo.getimage, saves it again under a new timestamped name
        // and shows that file; picUrl then points at the new copy.
        if (picUrl != null) {

            SimpleDateFormat format = new SimpleDateFormat("yyyyMMdd_HHmmss");
            String format_time = format.format(new Date());
            bitmap = PicYaSuo.getimage(picUrl);
            picUrl = PicYaSuo.saveAndgetMyBitmap(format_time, bitmap);
            sdv_user.setImageURI(Uri.parse("file://" + picUrl));
        }
    }


    /**
     * 图片剪切
     */
    public void startPhotoZoom(Uri uri) {

        // 调用剪切功能
        Intent intent = new Intent("com.android.camera.action.CROP");
        // 设置数据和类型
        intent.setDataAndType(uri, "image/*");
        // 设置裁剪
        intent.putExtra("crop", "true");
        // aspectX:aspectY 宽高比例
        intent.putExtra("aspectX", 1);
        // A 1:1 aspect with 150 × 150 output gives a square avatar.
        intent.putExtra("aspectY", 1);
        // outputX、outputY：裁剪图片的宽高
        intent.putExtra("outputX", 150);
        // return-data, set next, puts the cropped bitmap in the result extras, which
        // onActivityResult reads under request code 3.
        intent.putExtra("outputY", 150);
        // 将剪切结果进行保存
        intent.putExtra("return-data", true);
        // 开始调用Activity
        startActivityForResult(intent, 3);
    }

    /**
     * Runs upLoadHead on a background thread. Results reach the UI through handler messages, not
     * onPostExecute, and the returned string is always null.
     */
    public class MyTask extends AsyncTask<Integer, Integer, String> {

        @Override
        protected String doInBackground(Integer... params) {

            upLoadHead();
            return null;
        }

        @Override
        protected void onPostExecute(String result) {

        }
    }
}
