/*
 * Bound service that owns one GATT connection. A client binds, gets this object through
 * LocalBinder, calls initialize() and then connect(address). Each connection change, successful
 * service discovery and successful characteristic read is sent as a broadcast whose action is a
 * plain string. A successful read carries the raw bytes in EXTRA_DATA. Unbinding closes the
 * connection, and any read issued after that is ignored.
 */
package com.renrenia.dayshow.main;

import android.app.Service;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothManager;
import android.bluetooth.BluetoothProfile;
import android.content.Context;
import android.content.Intent;
import android.os.Binder;
import android.os.IBinder;

import java.util.UUID;

/**
 * Bluetooth LE connection to the meter: connects, discovers services, reads the RX characteristic
 * and reports each step as a broadcast.
 */
public class RBLService extends Service {

    /**
     * getSupportedGattService looks up this service UUID on the connected device.
     */
    public static final UUID UUID_BLE_SHIELD_SERVICE = UUID.fromString("713d0000-503e-4c75-ba94-3148f18d941e");
    /**
     * Exposed only as a constant and not used inside this class.
     */
    public static final UUID UUID_BLE_SHIELD_RX = UUID.fromString("713d0002-503e-4c75-ba94-3148f18d941e");

    /**
     * The binder hands back this service object directly, so it only works for clients in the same
     * process.
     */
    private final IBinder mBinder = new LocalBinder();
    private BluetoothAdapter mBluetoothAdapter;
    private BluetoothGatt mBluetoothGatt;

    public class LocalBinder extends Binder {
        public RBLService getService() {
            return RBLService.this;
        }
    }

    private final BluetoothGattCallback mGattCallback = new BluetoothGattCallback() {
        @Override
        public void onConnectionStateChange(BluetoothGatt gatt, int status, int newState) {
            if (newState == BluetoothProfile.STATE_CONNECTED) {
                broadcastUpdate("ACTION_GATT_CONNECTED");
                // Discovery starts as soon as the link is up. ACTION_GATT_SERVICES_DISCOVERED
                // follows only if discovery succeeds.
                gatt.discoverServices();
            } else if (newState == BluetoothProfile.STATE_DISCONNECTED) {
                broadcastUpdate("ACTION_GATT_DISCONNECTED");
            }
        }

        @Override
        public void onServicesDiscovered(BluetoothGatt gatt, int status) {
            // A failed discovery sends no broadcast at all.
            if (status == BluetoothGatt.GATT_SUCCESS) {
                broadcastUpdate("ACTION_GATT_SERVICES_DISCOVERED");
            }
        }

        @Override
        public void onCharacteristicRead(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status) {
            // A failed read sends nothing. A successful one sends the characteristic's value as
            // raw bytes.
            if (status == BluetoothGatt.GATT_SUCCESS) {
                Intent intent = new Intent("ACTION_DATA_AVAILABLE");
                intent.putExtra("EXTRA_DATA", characteristic.getValue());
                sendBroadcast(intent);
            }
        }
    };

    private void broadcastUpdate(String action) {
        // These intents carry only the action, with no extras.
        sendBroadcast(new Intent(action));
    }

    @Override
    public IBinder onBind(Intent intent) {
        return mBinder;
    }

    @Override
    public boolean onUnbind(Intent intent) {
        if (mBluetoothGatt != null) {
            // The reference is cleared after close so that readCharacteristic and
            // getSupportedGattService see no connection.
            mBluetoothGatt.close();
            mBluetoothGatt = null;
        }
        return super.onUnbind(intent);
    }

    /**
     * Must run before connect(), which uses mBluetoothAdapter without a null check. It returns
     * false when the device has no Bluetooth adapter.
     */
    public boolean initialize() {
        BluetoothManager bluetoothManager = (BluetoothManager) getSystemService(Context.BLUETOOTH_SERVICE);
        mBluetoothAdapter = bluetoothManager.getAdapter();
        return mBluetoothAdapter != null;
    }

    public boolean connect(String address) {
        // autoConnect is false, so this makes a direct connection attempt. getRemoteDevice throws
        // IllegalArgumentException for a malformed address.
        mBluetoothGatt = mBluetoothAdapter.getRemoteDevice(address).connectGatt(this, false, mGattCallback);
        return mBluetoothGatt != null;
    }

    public BluetoothGattService getSupportedGattService() {
        // Null before connect, after unbinding, or when the device lacks that service.
        return mBluetoothGatt == null ? null : mBluetoothGatt.getService(UUID_BLE_SHIELD_SERVICE);
    }

    public void readCharacteristic(BluetoothGattCharacteristic characteristic) {
        // The reading thread may still call this after unbinding has closed the connection.
        BluetoothGatt gatt = mBluetoothGatt;
        if (gatt != null) {
            // Uses the local copy so a concurrent unbind cannot null the field between the check
            // and the call.
            gatt.readCharacteristic(characteristic);
        }
    }
}
