/*
 * Hosts a three-tab screen and runs a Bluetooth LE measurement. startConnect chooses the target
 * fragment by tag and asks the user to enable Bluetooth if it is off. scanLeDevice then looks for
 * a device named MyService; when it is found, the scan stops and RBLService is bound.
 * onServiceConnected connects to the saved address, and the broadcast receiver handles
 * disconnection, service discovery and incoming data. After discovery a background thread keeps
 * requesting reads of the RX characteristic while flag is true, and each decoded value updates the
 * animation of list.get(tag), so list must hold that fragment before any Bluetooth step runs.
 */
package com.renrenia.dayshow.main;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothManager;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.IBinder;
import android.support.v4.app.FragmentTabHost;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.mlz.decode.DecryptUtil;
import com.renrenia.dayshow.R;
import com.renrenia.dayshow.base.BaseActivity;
import com.renrenia.dayshow.constant.Constant;
import com.renrenia.dayshow.user.LoginActivity;
import com.renrenia.dayshow.util.SharedPreferencesUtils;
import com.renrenia.dayshow.util.ToastUtil;

import java.util.List;

/**
 * Implements SignOutListener so PersonalFragment can start a sign-out, and the listener whose
 * startConnect override lets TestContentFragment begin a measurement.
 */
public class MainActivity extends BaseActivity implements PersonalFragment.SignOutListener, TestContentFragment.BLEListener {
    private FragmentTabHost mTabHost = null;

    private View indicator = null;

    /**
     * Index into list of the TestContentFragment that receives scan, connection and reading
     * updates. startConnect changes it.
     */
    public int tag = 0;

    /**
     * 请求开启蓝牙的请求码
     */
    public final int REQUEST_ENABLE_BT = 1;
    /**
     * 扫描蓝牙
     */
    private BluetoothAdapter mBluetoothAdapter;
    private final long SCAN_PERIOD = 3000;//扫描时间

    /// 选择的蓝牙设备；设备名称；
    private String mDeviceAddress;

    private String mDeviceName;

    /**
     * Gates the read loop and the delivery of readings. scanLeDevice sets it true. A lost
     * connection, the first in-range reading or onDestroy clears it, so only one reading is shown
     * per session. Volatile, because the read loop thread checks it.
     */
    private volatile boolean flag = true;
    /**
     * When onCreate finds no LE support this stays false, and startConnect then only resets the
     * old fragment and stops scanning.
     */
    private boolean bleEnable = true;//是否可以蓝牙

    /**
     * Makes startAnimation run once per run of code-2 readings. scanLeDevice and codes 3 and 4
     * reset it.
     */
    private boolean isStartAnimation = false;//动画是否开始
    /**
     * Records whether a binding is held, so onDestroy calls unbindService only when one is still
     * owed.
     */
    private boolean isBound = false;//是否绑定了RBLService
    private RBLService mBluetoothLeService;

    /**
     * Every Bluetooth callback indexes this by tag, so it must hold a fragment at that index
     * before startConnect or any broadcast arrives.
     */
    public List<TestContentFragment> list;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ac_main);

        // Registered before the tabs are built, so GATT broadcasts are received for the whole life
        // of the activity. onDestroy unregisters it.
        registerReceiver(mGattUpdateReceiver, makeGattUpdateIntentFilter());

        final BluetoothManager mBluetoothManager =
                (BluetoothManager) getSystemService(Context.BLUETOOTH_SERVICE);
        mBluetoothAdapter = mBluetoothManager.getAdapter();

        // Checks if Bluetooth is supported on the device.
        if (!getPackageManager().hasSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE)) {
            Toast.makeText(this, "您的设备不支持蓝牙，无法进行测试", Toast.LENGTH_SHORT).show();
            bleEnable = false;
        }
        if (!getPackageManager().hasSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE)) {
            Toast.makeText(this, "您的设备不支持蓝牙，无法进行测试", Toast.LENGTH_SHORT).show();
            bleEnable = false;
        }

        initView();
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
    }

    /**
     * 加载控件
     */
    private void initView() {

        mTabHost = (FragmentTabHost) findViewById(android.R.id.tabhost);
        mTabHost.setup(this, getSupportFragmentManager(), R.id.realtabcontent);

        initTab();

        // Each tab child gets its own click listener, which passes its index to showCurrentTag to
        // select the tab by tag.
        for (int i = 0; i < mTabHost.getTabWidget().getChildCount(); i++) {
            tabOnclick(i);
        }

        mTabHost.getTabWidget().setDividerDrawable(null);
    }


    /**
     * 添加tab
     */
    private void initTab() {
        // Tabs are added in the order record, test, personal, and showCurrentTag depends on
        // indices 0, 1 and 2 matching that order.
        indicator = getIndicatorView(getResources().getString(R.string.menu_record), R.layout.indicator_record);
        mTabHost.addTab(mTabHost.newTabSpec("record").setIndicator(indicator), RecordFragment.class, null);
        indicator = getIndicatorView(getResources().getString(R.string.menu_test), R.layout.indicator_test);
        mTabHost.addTab(mTabHost.newTabSpec("test").setIndicator(indicator), TestFragment.class, null);
        indicator = getIndicatorView(getResources().getString(R.string.menu_personal), R.layout.indicator_personal);
        mTabHost.addTab(mTabHost.newTabSpec("personal").setIndicator(indicator), PersonalFragment.class, null);
    }


    private View getIndicatorView(String name, int layoutId) {
        View v = getLayoutInflater().inflate(layoutId, null);
        TextView tv = (TextView) v.findViewById(R.id.tabText);
        tv.setText(name);
        return v;
    }

    private void tabOnclick(final int tabIndex) {
        mTabHost.getTabWidget().getChildAt(tabIndex).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showCurrentTag(tabIndex);
            }
        });
    }

    /**
     * 设置选中的item
     */
    private void showCurrentTag(int tag) {

        switch (tag) {
            case 0:
                mTabHost.setCurrentTabByTag("record");
                break;
            case 1:
                mTabHost.setCurrentTabByTag("test");
                break;
            case 2:
                mTabHost.setCurrentTabByTag("personal");
                break;
            default:
                break;
        }
    }

    public void signOut() {
        // overridePendingTransition must come right after the start and finish calls to apply the
        // fade to this switch. Clearing IS_LOGIN makes the stored login state logged-out.
        startActivity(new Intent(this, LoginActivity.class));
        SharedPreferencesUtils.getInstance().putBoolean(Constant.IS_LOGIN, false);
        overridePendingTransition(R.anim.alpha_in, R.anim.alpha_out);
        finish();
    }

    @Override
    public void onSignOut() {
        //退出账号
        if (SharedPreferencesUtils.getInstance().getBoolean(Constant.IS_THIRD_LOGIN)) {
            SharedPreferencesUtils.getInstance().putBoolean(Constant.IS_THIRD_LOGIN, false);
            signOut();
        } else {
            signOut();
        }

    }


    // Scanning
    public void scanLeDevice() {
        // Tells the current fragment that a search is starting, then resets the animation gate and
        // re-enables reading before the scan begins. Scan results arrive in mLeScanCallback.
        list.get(tag).searchEquipment();

        isStartAnimation = false;

        flag = true;

        mBluetoothAdapter.startLeScan(mLeScanCallback);
    }

    public void stopDevice() {
        // The adapter identifies the scan to stop by the callback object, so this must be the same
        // instance that was passed to startLeScan.
        mBluetoothAdapter.stopLeScan(mLeScanCallback);
    }


    // Code to manage Service lifecycle.
    private final ServiceConnection mServiceConnection = new ServiceConnection() {

        @Override
        public void onServiceConnected(ComponentName componentName, IBinder service) {
            mBluetoothLeService = ((RBLService.LocalBinder) service).getService();
            // If initialize fails, the toast is shown but the binding is kept, and onDestroy
            // releases it because isBound is still true.
            if (!mBluetoothLeService.initialize()) {
                ToastUtil.showToast(MainActivity.this, "蓝牙初始化失败，请重试", Toast.LENGTH_SHORT);
                return;
            } else {
                /// 自动连接
                if (!TextUtils.isEmpty(mDeviceAddress)){
                    mBluetoothLeService.connect(mDeviceAddress);
                }
            }
        }

        @Override
        public void onServiceDisconnected(ComponentName componentName) {
            // Clearing flag ends the read loop thread when the service connection is lost.
            flag = false;
        }
    };


    // Handles various events fired by the Service.
    // ACTION_GATT_CONNECTED: connected to a GATT server.
    // ACTION_GATT_DISCONNECTED: disconnected from a GATT server.
    // ACTION_GATT_SERVICES_DISCOVERED: discovered GATT services.
    // ACTION_DATA_AVAILABLE: received data from the device.
    // This can be a result of read or notification operations.
    private final BroadcastReceiver mGattUpdateReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            final String action = intent.getAction();
            Log.e("onReceive", "action =" + action);
            if ("ACTION_GATT_DISCONNECTED".equals(action)) {
                Toast.makeText(MainActivity.this, "连接失败", Toast.LENGTH_SHORT).show();

                // unbindService does not call onServiceDisconnected, so the read loop is ended here.
                flag = false;
                isBound = false;
                unbindService(mServiceConnection);
                // Returns the current fragment to its starting animation so that another
                // startConnect can begin again.
                list.get(tag).initAnimation();

            } else if ("ACTION_GATT_SERVICES_DISCOVERED".equals(action)) {
                //服务发现成功，开始读取数据
                list.get(tag).connectedEquipment();
                // getGattService starts the read loop, and starts nothing if the service reports
                // no supported GATT service.
                getGattService(mBluetoothLeService.getSupportedGattService());

            } else if ("ACTION_DATA_AVAILABLE".equals(action)) {
                byte[] by = intent.getByteArrayExtra("EXTRA_DATA");

                // The decoded value is either one of the codes 2, 3 or 4, or a reading between
                // 20000 and 60000. Any other value is only logged.
                int data = new DecryptUtil().decrypt(by);
                if (data == 2) {
                    // Only the first code 2 starts the animation. Later 2s are ignored until a
                    // scan or a code 3 or 4 clears isStartAnimation.
                    if (!isStartAnimation) {
                        isStartAnimation = true;
                        list.get(tag).startAnimation();
                    }
                } else {
                    if (data == 3) {
                        list.get(tag).clearAnimation();
                        isStartAnimation = false;
                        Log.e("data", "检测时间过短");
                    } else if (data == 4) {
                        list.get(tag).clearAnimation();
                        isStartAnimation = false;
                        Log.e("data", "测试不稳定");
                    } else if (data >= 20000 && data <= 60000) {
                        // Reads already in flight can still deliver values after the first one.
                        // The flag check drops them, clearing flag stops the loop, and unbinding
                        // releases the service.
                        if (flag) {
                            flag = false;
                            list.get(tag).setAnimation(data/1000);
                            isBound = false;
                            unbindService(mServiceConnection);
                        }
                        Log.e("data", "正常值");
                    } else {
                        Log.e("data", "错误值");
                    }
                }
                Log.e("返回数据", "" + data);
            }
        }
    };


    private BluetoothAdapter.LeScanCallback mLeScanCallback = new BluetoothAdapter.LeScanCallback() {
        @Override
        public void onLeScan(final BluetoothDevice device, int rssi, byte[] scanRecord) {
            // Called for every advertisement seen. Devices with no name are dropped so the name
            // comparison below cannot throw.
            if (device == null || device.getName() == null) return;

            if (device.getName().equals("MyService")) {
                Log.e("device", "find device : " + device.getAddress());

                mDeviceAddress = device.getAddress();

                // Scanning stops before binding, so the bind is made for the device just found.
                stopDevice();
                //连接蓝牙
                Intent gattServiceIntent = new Intent(MainActivity.this, RBLService.class);
                // The result of bindService is kept so onDestroy knows whether an unbind is owed.
                // BIND_AUTO_CREATE creates the service if it is not running.
                isBound = bindService(gattServiceIntent, mServiceConnection, BIND_AUTO_CREATE);
            }
        }
    };

    /**
     * 连接成功之后执行的操作
     */
    private void getGattService(final BluetoothGattService gattService) {
        if (gattService == null)
            return;

        new Thread() {
            @Override
            public void run() {
                // Reads are issued one after another, with no delay, until a disconnect, a valid
                // reading, a lost service or onDestroy clears flag.
                while (flag) {
                    // 读
                    BluetoothGattCharacteristic characteristicRx = gattService.getCharacteristic(RBLService.UUID_BLE_SHIELD_RX);
                    mBluetoothLeService.readCharacteristic(characteristicRx);
                }
            }
        }.start();
    }

    private static IntentFilter makeGattUpdateIntentFilter() {
        final IntentFilter intentFilter = new IntentFilter();
        // The receiver compares these plain action strings with equals, so they must match exactly
        // the strings the service broadcasts.
        intentFilter.addAction("ACTION_GATT_CONNECTED");
        intentFilter.addAction("ACTION_GATT_DISCONNECTED");
        intentFilter.addAction("ACTION_GATT_SERVICES_DISCOVERED");
        intentFilter.addAction("ACTION_DATA_AVAILABLE");
        intentFilter.addAction("EXTRA_DATA");
        return intentFilter;
    }


    /**
     * 蓝牙开启回调
     * 注意：resultCode RESULT_CANCELED==0  RESULT_OK==-1
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // User chose not to enable Bluetooth.蓝牙没有开启
        if (requestCode == REQUEST_ENABLE_BT && resultCode == RESULT_CANCELED) {
            Toast.makeText(this, "蓝牙开启失败,请重试", Toast.LENGTH_SHORT).show();
            list.get(tag).openBLEFailed();
        } else {
            scanLeDevice();
        }

        super.onActivityResult(requestCode, resultCode, data);
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
        unregisterReceiver(mGattUpdateReceiver);
        // Stops a running scan and the read loop, and releases the service connection.
        stopDevice();
        flag = false;
        if (isBound) {
            isBound = false;
            unbindService(mServiceConnection);
        }
    }

    @Override
    public void startConnect(int tag) {
        // Resets the previously selected fragment and stops any running scan before tag changes,
        // so later updates go only to the new fragment.
        list.get(this.tag).initDevice();
        mBluetoothAdapter.stopLeScan(mLeScanCallback);
        this.tag = tag;
        if (bleEnable) {
            // If Bluetooth is off, scanning waits for onActivityResult. Otherwise it starts at
            // once.
            if (!mBluetoothAdapter.isEnabled()) {
                Intent enableBtIntent = new Intent(
                        BluetoothAdapter.ACTION_REQUEST_ENABLE);
                startActivityForResult(enableBtIntent, REQUEST_ENABLE_BT);
            } else {
                scanLeDevice();
            }
        }

    }

}
