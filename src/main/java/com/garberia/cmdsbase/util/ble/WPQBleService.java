/*
 * Runs an Android service that scans for Bluetooth LE devices whose names pass
 * SampleGattAttributes.isEqualName, connects to the first match, enables notifications on the fbb1
 * characteristic and hands each received byte frame to a calculation handler. onStart builds the
 * GATT callback, registers the broadcast receiver and calls initBLE, which starts a scan; a name
 * match leads through setBLEService to connect. GATT callbacks only rebroadcast events through
 * broadcastUpdate as app-private intents, and mGattUpdateReceiver handles them on the main thread.
 * The receiver updates the public static status fields (BTState, foundService, isconnectBle,
 * isDisconnect) and posts numeric message codes to the service handler that MyHandler supplies.
 * setBluetoothGattCallback must run before connect, because connectGatt passes mGattCallback.
 */
package com.garberia.cmdsbase.util.ble;

import android.annotation.SuppressLint;
import android.app.Service;
import android.bluetooth.BluetoothA2dp;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothManager;
import android.bluetooth.BluetoothProfile;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.os.Binder;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.PowerManager;
import android.util.Log;

import com.garberia.cmdsbase.util.CreateFiles;
import com.garberia.cmdsbase.util.MyHandler;
import com.garberia.cmdsbase.util.MyHandlerUtil;
import com.garberia.cmdsbase.util.UserUtil;
import com.garberia.cmdsbase.util.data.SharedPreferencesUtil;
import com.garberia.cmdsbase.util.photo.SettingUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;
import java.util.UUID;

@SuppressLint("NewApi")
public class WPQBleService extends Service {
    /**
     * The broadcast actions are only delivered inside this app, because broadcastUpdate sets the
     * intent package to this package name.
     */
    public final static String ACTION_GATT_CONNECTED = "com.garberia.cmdsbase.util.ble.ACTION_GATT_CONNECTED";
    public final static String ACTION_GATT_DISCONNECTED = "com.garberia.cmdsbase.util.ble.ACTION_GATT_DISCONNECTED";
    public final static String ACTION_GATT_SERVICES_DISCOVERED = "com.garberia.cmdsbase.util.ble.ACTION_GATT_SERVICES_DISCOVERED";
    public final static String ACTION_DATA_AVAILABLE = "com.garberia.cmdsbase.util.ble.ACTION_DATA_AVAILABLE";
    public static final String EXTRA_DATA_W = "com.garberia.cmdsbase.util.ble.EXTRA_DATA_WEIGHT";
    public static final String EXTRA_DATA_R = "com.garberia.cmdsbase.util.ble.EXTRA_DATA_RESISTOR";
    /**
     * EXTRA_DATA_B holds the raw value of the fbb1 characteristic, while EXTRA_DATA_W holds a
     * text-and-hex dump of any other characteristic; the receiver only parses EXTRA_DATA_B.
     */
    public static final String EXTRA_DATA_B = "com.garberia.cmdsbase.util.ble.EXTRA_DATA_BYTE";
    private String tag = "WPQBleService";
    private BluetoothManager mBluetoothManager;
    private BluetoothAdapter mBluetoothAdapter;
    /**
     * Takes the return value of connect() in setBLEService and blocks a second connection attempt
     * while it is true; only clearBT sets it back to false.
     */
    protected boolean isOnServiceConnected = false;
    private BluetoothGatt mBluetoothGatt;
    private BluetoothGattCallback mGattCallback;
    private boolean mScanning = false;
    /**
     * Created when the service is constructed, so the scan-stop runnable and the posted scan
     * results run on that thread's looper, which is the main thread for a service.
     */
    private Handler handler = new Handler();
    /**
     * Only set to false in onDestroy; it is otherwise only logged.
     */
    private boolean isExist = true;
    private PowerManager.WakeLock wakeLock = null;
    /**
     * Counts adapter state-change broadcasts; the receiver resets it to 0 on the fourth broadcast,
     * so the count runs 1 to 4 and then starts over.
     */
    private int isSetBlue = 0;
    /**
     * Static so that other classes can poll it. This class writes 4 when BLE or an adapter is
     * unavailable, 3 while scanning or just connected, 2 on discovery or data, 10004 after the
     * discovery handling finishes, and 1 after a clear or a disconnect.
     */
    public static int BTState = 1;//初始化蓝牙状态
    public static boolean foundService = false;
    public static boolean isconnectBle = false;
    /**
     * Stays true for about 500 ms after each disconnect broadcast; a Timer thread then clears it.
     */
    public static boolean isDisconnect = false;
    /**
     * Static, so it survives across service instances. It holds the last address passed to
     * connectGatt, and connect compares against it to decide whether to reuse mBluetoothGatt.
     */
    public static String mBluetoothDeviceAddress;
    public static int TEMPSTATE = 0;
    public static int DROPMEASURE = -1;
    public static int WBPMODE = 1;
    public static int BTBattery = 0;
    public Object obStr = "0";

    protected BluetoothAdapter.LeScanCallback mLeScanCallback;

    /**
     * Scan window in milliseconds. scanLeDevice(true) schedules runnable this long after starting
     * the scan.
     */
    public long SCAN_PERIOD = 5000;

    /**
     * Ends a scan when SCAN_PERIOD elapses without a match. scanLeDevice(false) removes it, so an
     * early stop leaves no pending stop behind.
     */
    Runnable runnable = new Runnable() {


        @Override
        public void run() {

            mScanning = false;
            mBluetoothAdapter.stopLeScan(mLeScanCallback);


        }
    };


    /**
     * Builds the scan callback that initBLE hands to startLeScan; it must exist before
     * scanLeDevice(true), which passes mLeScanCallback.
     */
    private void setLeScanCallback() {
        Log.e(tag, " =setLeScanCallback。。。。。。。::");
        mLeScanCallback = new BluetoothAdapter.LeScanCallback() {

            @Override
            public void onLeScan(final BluetoothDevice device, int rssi,
                                 byte[] scanRecord) {

                // onLeScan may arrive on a binder thread, so the name check and the connect are
                // posted to handler and run one at a time on its thread.
                handler.post(new Runnable() {

                    @Override
                    public void run() {

                        String deviceName = device.getName();

                        // Matching is by advertised name only, so a device that reports no name is
                        // skipped.
                        if (deviceName == null) {
                            return;
                        }
                        String s = deviceName.trim();
                        Log.e(tag, "设备名称>>>>>" + s);

                        // The first match stops the scan and starts a connection. Later matches
                        // fall through in setBLEService while isOnServiceConnected is true.
                        if (SampleGattAttributes.isEqualName(s)) {


                            setBLEService(device.getAddress());
                        }

                    }
                });
            }
        };
    }

    /**
     * Reset to true by cleanTempValue and clearBT.
     */
    protected boolean isOpenSetTimer = true;
    protected final int SETSEVICECONNECT = 1111;

    /**
     * Converts one received frame. The first 10 bytes become unsigned ints from 0 to 255 and are
     * sent on as a list; bytes from index 10 onward keep their signed value and only go into the
     * logged text. For example, byte 0xC8 at index 3 becomes 200 in the list, but at index 12 it
     * is written as -56. The method is synchronized, and any exception is printed and swallowed,
     * so a bad frame is dropped.
     */
    private synchronized void resolveBPData2(byte[] bs) {
        int a;
        List<Integer> data = new ArrayList<Integer>();
        try {
            String str1 = "", str2 = "";

            for (int i = 0; i < bs.length; i++) {
                if (i < 10) {

                    // A Java byte is signed, so adding 256 maps -128..-1 onto 128..255.
                    if (bs[i] < 0) {
                        a = bs[i] + 256;
                    } else {
                        a = bs[i];
                    }
                    data.add(a);
                } else {
                    a = bs[i];
                    str2 += a + ",";
                }

            }
            int length = data.size();
            for (int i = 0; i < length; i++) {
                str1 += data.get(i) + ",";
            }
            // The stored line is the unsigned values followed by the signed tail, each followed by
            // a comma; bytes {1, -1} give "1,255,". It is written through CreateFiles.print2 under
            // the current sleep ID.
            CreateFiles.print2(str1 + str2, SharedPreferencesUtil.getSleepID(getBaseContext()));
            Log.e(tag, "str " + str1 + str2);
            // When no calculation handler is registered, the parsed list is only logged and
            // written to file, not delivered.
            if (MyHandler.newInstance(WPQBleService.this).getCalHandler() != null) {
                MyHandlerUtil.sendMsg129(0,
                        MyHandler.newInstance(WPQBleService.this).getCalHandler(), data);

            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * 获取当前资源文件String对象.
     *
     * @param index
     *            ：在String文件中的顺序.如：<string name="ble_data_result1">，即第一个字符串则参数传1；
     *            第二个传2，以此类推。
     * @return 对应的字符串
     */
    private String getStr(int index) {
        // Looks up the resource by name, so index 2 reads ble_data_result2. getIdentifier returns
        // 0 for an unknown name, and getString(0) then throws Resources.NotFoundException.
        return getString(getResources().getIdentifier("ble_data_result"
                + index, "string", getPackageName()));
    }

    /**
     * Called after a disconnect and when the adapter is found off, so that the next connection
     * starts with both flags true again.
     */
    private void cleanTempValue() {
        isOpenSetTimer = true;
        isFirstHaveData = true;
    }

    /**
     * clearBT runs first so that a scan or connection flag left from an earlier run does not block
     * the new scan. The manager and adapter are fetched only once and then kept. The scan starts
     * without checking whether the adapter is enabled.
     */
    public void initBLE() {

        clearBT();
        if (!getPackageManager().hasSystemFeature(
                PackageManager.FEATURE_BLUETOOTH_LE)) {
            // BTState 4 is the value this class uses when BLE is not available.
            BTState = 4;
            return;
        }

        // Initializes Bluetooth adapter.
        if (mBluetoothManager == null) {
            mBluetoothManager = (BluetoothManager) getSystemService(Context.BLUETOOTH_SERVICE);
        }
        if (mBluetoothAdapter == null) {
            mBluetoothAdapter = mBluetoothManager.getAdapter();
        }

        // Ensures Bluetooth is available on the device.
        if (mBluetoothAdapter == null) {
            Log.d(tag, "mBluetoothAdapter == null");
            BTState = 4;
            return;
        }

        // The scan callback has to be built before scanLeDevice(true), which passes it to
        // startLeScan.
        setLeScanCallback();

        scanLeDevice(true);

    }


    public void clearBT() {
        // LE scanning arrived in API level 18; on older versions the method only sets BTState to
        // 4.
        if (getAndroidSDKVersion() >= 18) {
            Log.e(tag, "clearBT =清除蓝牙。停止搜索= isOnServiceConnected::" + isOnServiceConnected);
            if (mScanning) {
                scanLeDevice(false);
            }
            // Only clears state when a connection was started. It does not touch mBluetoothGatt;
            // disconnect and close handle that.
            if (isOnServiceConnected) {
                isOnServiceConnected = false;
                foundService = false;
                BTState = 1;
                scanLeDevice(false);
                isOpenSetTimer = true;


            }
        } else {
            BTState = 4;
        }

    }


    /**
     * Does nothing until initBLE or initialize has set mBluetoothAdapter. Enabling sets BTState to
     * 3, posts message 80001 if a service handler exists, starts the scan and schedules runnable.
     * Disabling stops the scan and cancels that scheduled stop.
     */
    protected void scanLeDevice(final boolean enable) {

        if (mBluetoothAdapter != null) {
            if (enable) {
                BTState = 3;
                if (MyHandler.newInstance(WPQBleService.this).getServiceHandler() != null) {
                    MyHandlerUtil.sendMsg(80001,
                            MyHandler.newInstance(WPQBleService.this).getServiceHandler(), null);
                }

                Log.e(tag, " =scanLeDevice。搜索。。。。。。。::");
                mBluetoothAdapter.startLeScan(mLeScanCallback);
                // Each enable posts a new stop, and disable removes every pending copy of
                // runnable, so a restart never inherits an older timeout.
                handler.postDelayed(runnable, SCAN_PERIOD);
                mScanning = true;

            } else {
                Log.e(tag, " =scanLeDevice。关闭搜索。。。。。。。::");
                if (mLeScanCallback != null) {
                    mBluetoothAdapter.stopLeScan(mLeScanCallback);
                }


                mScanning = false;
                handler.removeCallbacks(runnable);

            }
        }


    }


    /**
     * Parses the Build.VERSION.SDK string. A parse failure leaves 0, which makes clearBT take its
     * pre-18 branch.
     */
    public static int getAndroidSDKVersion()
    {
        int version = 0;
        try {
            version = Integer.valueOf(Build.VERSION.SDK);
        } catch (NumberFormatException e) {

        }
        return version;
    }


    /**
     * Synchronized, so two scan results cannot both start a connection. A false return from
     * connect leaves isOnServiceConnected false, so a later call can try again. The scan is
     * stopped first either way.
     */
    private synchronized void setBLEService(String address) {
        System.out.println("mScanning.1..:" + mScanning);
        if (mScanning) {

            scanLeDevice(false);
        }
        System.out.println("isOnServiceConnected 1..." + isOnServiceConnected);
        if (!isOnServiceConnected) {
            isOnServiceConnected = connect(address);
            System.out.println("isOnServiceConnected 2..." + isOnServiceConnected);
        }

    }

    /**
     * Reset to true by cleanTempValue.
     */
    protected boolean isFirstHaveData = true;


    private void displayGattServices(List<BluetoothGattService> gattServices) {

        // Returns at once when the GATT is already closed, because getSupportedGattServices then
        // yields null.
        if (gattServices == null)
            return;
        String uuid = null;

        System.err.println("ACTION_GATT_SERVICES_DISCOVERED");
        Log.e(tag, "tets/..displayGattServices..................");
        // Stops at the first characteristic matching fbb1 across all services. Notifications are
        // enabled; once the descriptor write completes, onDescriptorWrite requests an initial read,
        // whose result arrives in onCharacteristicRead as ACTION_DATA_AVAILABLE.
        for (BluetoothGattService gattService : gattServices) {
            uuid = gattService.getUuid().toString();

            List<BluetoothGattCharacteristic> gattCharacteristics = gattService
                    .getCharacteristics();
            for (BluetoothGattCharacteristic gattCharacteristic : gattCharacteristics) {
                // UUID.toString gives the lower-case hyphenated form, so the SampleGattAttributes
                // constant must be written the same way to match.
                uuid = gattCharacteristic.getUuid().toString();
                System.err.println("uuid：：" + uuid);


                if (uuid.equals(SampleGattAttributes.GetCharacteristicIDfbb1)) {


                    System.err.println("-----------------1------------------");
                    setCharacteristicNotification(gattCharacteristic, true);


                    return;

                }

                if (uuid.equals(SampleGattAttributes.GetCharacteristicIDfbb1)) {
                    Log.e("tets", "tets/....displayGattServices2.........2222.......");
                    setCharacteristicNotification(gattCharacteristic, true);
                    return;
                }


            }
        }


    }


    /**
     * Adds the four GATT actions of this class, plus adapter on/off changes and A2DP connection
     * changes, which only get logged or counted.
     */
    private IntentFilter getFilter() {
        final IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(ACTION_GATT_CONNECTED);
        intentFilter.addAction(ACTION_GATT_DISCONNECTED);
        intentFilter.addAction(ACTION_GATT_SERVICES_DISCOVERED);
        intentFilter.addAction(ACTION_DATA_AVAILABLE);
        intentFilter.addAction(BluetoothAdapter.ACTION_STATE_CHANGED);

        intentFilter.addAction(BluetoothA2dp.ACTION_CONNECTION_STATE_CHANGED);
        return intentFilter;
    }


    /**
     * Incremented on every disconnect broadcast and never reset in this class.
     */
    int disCount = 0;
    /**
     * Runs on the main thread, so every status change from GATT callbacks is applied there in the
     * order broadcastUpdate sent it.
     */
    private BroadcastReceiver mGattUpdateReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            final String action = intent.getAction();
            if (ACTION_GATT_CONNECTED.equals(action)) {//连接
                Log.e(tag, "ACTION_GATT_CONNECTED.../搜索蓝牙//////////");
                SettingUtil.isOpenBle = true;

                // A fresh connection reports the same BTState 3 and message 80001 as a scan start.
                BTState = 3;
                if (MyHandler.newInstance(WPQBleService.this).getServiceHandler() != null) {
                    MyHandlerUtil.sendMsg(80001,
                            MyHandler.newInstance(WPQBleService.this).getServiceHandler(), null);
                }
            } else if (ACTION_GATT_DISCONNECTED.equals(action)) {
                Log.e(tag, "ACTION_GATT_DISCONNECTED...关闭蓝牙///////////");
                BTState = 1;

                Log.e(tag, "关闭蓝牙==============" + isExist);
                // close() sets mBluetoothGatt to null, so the next connect() builds a new GATT
                // through connectGatt instead of reusing the old one. isOnServiceConnected stays
                // true here; only clearBT (for example through initBLE) clears it, so a new
                // connection needs a new initBLE.
                disconnect();
                close();
                cleanTempValue();


                // UserUtil.isDisConnected is only raised when the adapter is still on, meaning the
                // link dropped rather than Bluetooth being turned off.
                if (mBluetoothAdapter.isEnabled()) {
                    UserUtil.isDisConnected = true;
                }
                SettingUtil.isOpenBle = false;
                isDisconnect = true;
                // A new Timer thread is created for each disconnect and clears isDisconnect 500 ms
                // later.
                new Timer().schedule(new TimerTask() {
                    @Override
                    public void run() {
                        isDisconnect = false;
                    }
                }, 500);
                disCount++;

                if (MyHandler.newInstance(WPQBleService.this).getServiceHandler() != null) {
                    MyHandlerUtil.sendMsg(80004,
                            MyHandler.newInstance(WPQBleService.this).getServiceHandler(), null);
                }

            } else if (ACTION_GATT_SERVICES_DISCOVERED.equals(action)) {//已发现服务,

                Log.e(tag, "ACTION_GATT_SERVICES_DISCOVERED...发现蓝牙///////////");
                // isconnectBle marks that the next data broadcast is the first one after
                // discovery. BTState goes to 2 while the fbb1 notification is set up, and then to
                // 10004.
                BTState = 2;
                isconnectBle = true;

                // Starts the descriptor write for fbb1. Its completion leads to a read whose value
                // comes back as ACTION_DATA_AVAILABLE.
                displayGattServices(getSupportedGattServices());
                foundService = true;


                if (MyHandler.newInstance(WPQBleService.this).getServiceHandler() != null) {
                    MyHandlerUtil.sendMsg(80002,
                            MyHandler.newInstance(WPQBleService.this).getServiceHandler(), null);
                }
                BTState = 10004;


            } else if (ACTION_DATA_AVAILABLE.equals(action)) {//接收数据

                BTState = 2;
                // Message 80003 is sent only for the first data broadcast after each service
                // discovery, because the flag is cleared right after.
                if (isconnectBle) {

                    if (MyHandler.newInstance(WPQBleService.this).getServiceHandler() != null) {
                        MyHandlerUtil.sendMsg(80003,
                                MyHandler.newInstance(WPQBleService.this).getServiceHandler(), null);
                    }

                    isconnectBle = false;
                }

                Bundle mBundle = intent.getExtras();
                // Only fbb1 values carry EXTRA_DATA_B. Write completions on fbb3 also arrive as
                // ACTION_DATA_AVAILABLE but carry EXTRA_DATA_W, so they stop at the null check.
                byte[] resolverByte = mBundle == null ? null : mBundle.getByteArray(EXTRA_DATA_B);


                if (resolverByte == null) return;
                Log.e(tag, "ACTION_DATA_AVAILABLE...传输数据////2///////"
                        + resolverByte.length);

                resolveBPData2(resolverByte);


            } else if (BluetoothA2dp.ACTION_CONNECTION_STATE_CHANGED.equals(action)) {
                Log.e(tag, "-- CONNECTION_STATE_CHANGED=====蓝牙状态发生改变1 ");


            } else if (BluetoothAdapter.ACTION_STATE_CHANGED.equals(action)) {
                // For example, after four broadcasts the counter goes 1, 2, 3, 4; the fourth sets
                // UserUtil.isDisConnected and resets it, so the next broadcast counts as 1 again.
                ++isSetBlue;

                Log.e(tag, "-- ---STATE_CHANGED=====蓝牙状态发生改变2=========--很奇怪耶------  " + isSetBlue);

                // Only the first broadcast of each cycle checks whether the adapter is off.
                if (isSetBlue == 1) {
                    //蓝牙已关闭时清除临时值
                    if (!mBluetoothAdapter.isEnabled()) {//closed
                        cleanTempValue();
                    }
                }

                if (isSetBlue == 4) {

                    isSetBlue = 0;
                    UserUtil.isDisConnected = true;
                }


            }


        }
    };


    /**
     * All setup happens in onStart, so merely binding to the service starts no scan.
     */
    @Override
    public void onCreate() {
        super.onCreate();
    }


    /**
     * Holds a partial wake lock so the CPU keeps running while the screen is off. The null check
     * keeps at most one lock held by this service.
     */
    private void acquireWakeLock() {
        if (null == wakeLock) {
            PowerManager pm = (PowerManager) this.getSystemService(Context.POWER_SERVICE);
            wakeLock = pm.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, this.getClass()
                    .getCanonicalName());
            wakeLock.acquire();
        }
    }

    /**
     * Nulls the field after releasing, so a later acquireWakeLock creates and acquires a new lock.
     */
    private void releaseWakeLock() {
        if (null != wakeLock && wakeLock.isHeld()) {
            wakeLock.release();
            wakeLock = null;
        }
    }

    /**
     * Reached through the default onStartCommand. The callback is built before initBLE so that
     * connect has it. Without BLE it stays null, but initBLE then returns before any scan.
     */
    @Override
    public void onStart(Intent intent, int startId) {
        Log.e(tag, "蓝牙线程开始 onStart~~~");
        super.onStart(intent, startId);

        if (getPackageManager().hasSystemFeature(
                PackageManager.FEATURE_BLUETOOTH_LE)) {

            setBluetoothGattCallback();
        }


        // The receiver is registered before scanning starts so the first connection broadcasts are
        // not missed. It is not exported, so only this app's own broadcasts reach it.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            registerReceiver(mGattUpdateReceiver, getFilter(), Context.RECEIVER_NOT_EXPORTED);
        } else {
            registerReceiver(mGattUpdateReceiver, getFilter());
        }


        initBLE();

        // The wake lock is taken even when initBLE returned early because BLE is missing.
        acquireWakeLock();
    }

    /**
     * Releases the wake lock, stops scanning, requests a disconnect and closes the GATT before
     * unregistering the receiver.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        isExist = false;
        stopSelf();


        releaseWakeLock();

        clearBT();
        disconnect();
        close();
        if (mGattUpdateReceiver != null)
            unregisterReceiver(mGattUpdateReceiver);


    }

    /**
     * Setting the package keeps the intent inside this app; together with RECEIVER_NOT_EXPORTED,
     * outside apps can neither see nor forge these events.
     */
    private void broadcastUpdate(final String action) {
        final Intent intent = new Intent(action);
        intent.setPackage(getPackageName());

        sendBroadcast(intent);
    }


    /**
     * fbb1 values go out raw under EXTRA_DATA_B. Any other non-empty value goes out as its text in
     * the platform charset, a newline and a hex dump with trailing spaces: bytes {0x41, 0x0A} give
     * "A\n\n41 0A ". An empty or null value still sends the intent, with no extra.
     */
    private void broadcastUpdate(final String action,
                                 final BluetoothGattCharacteristic characteristic) {
        final Intent intent = new Intent(action);
        intent.setPackage(getPackageName());


        String uuid = characteristic.getUuid().toString();

        if (SampleGattAttributes.GetCharacteristicIDfbb1.equals(uuid)) {


            int flag = characteristic.getProperties() & 0x01;

            intent.putExtra(EXTRA_DATA_B, characteristic.getValue());


        } else {

            final byte[] data = characteristic.getValue();
            if (data != null && data.length > 0) {
                final StringBuilder stringBuilder = new StringBuilder(data.length);
                for (byte byteChar : data)
                    stringBuilder.append(String.format("%02X ", byteChar));

                intent.putExtra(EXTRA_DATA_W, new String(data) + "\n"
                        + stringBuilder.toString());

            }

        }

        sendBroadcast(intent);
    }

    /**
     * Lets clients in the same process get the service instance directly from the binder handed
     * out in onBind.
     */
    public class LocalBinder extends Binder {
        public WPQBleService getService() {
            return WPQBleService.this;
        }
    }

    @Override
    public IBinder onBind(Intent intent) {
        return mBinder;
    }

    /**
     * Closes the GATT when the last client unbinds. super.onUnbind returns false, so onRebind is
     * not called for later binds.
     */
    @Override
    public boolean onUnbind(Intent intent) {
        Log.d(tag, "onUnbind");
        close();
        return super.onUnbind(intent);
    }

    private final IBinder mBinder = new LocalBinder();

    /**
     * Initializes a reference to the local Bluetooth adapter.
     *
     * @return Return true if the initialization is successful.
     */
    public boolean initialize() {
        // For API level 18 and above, get a reference to BluetoothAdapter
        // through
        // BluetoothManager.
        if (mBluetoothManager == null) {
            mBluetoothManager = (BluetoothManager) getSystemService(Context.BLUETOOTH_SERVICE);
            if (mBluetoothManager == null) {
                Log.e(tag, "Unable to initialize BluetoothManager.");


                return false;
            }
        }

        // Unlike initBLE, this re-reads the adapter on every call and does not build the scan
        // callback, start a scan or set BTState.
        mBluetoothAdapter = mBluetoothManager.getAdapter();
        if (mBluetoothAdapter == null) {
            Log.e(tag, "Unable to obtain a BluetoothAdapter.");
            return false;
        }


        return true;
    }

    /**
     * Connects to the GATT server hosted on the Bluetooth LE device.
     *
     * @param address The device address of the destination device.
     * @return Return true if the connection is initiated successfully. The
     * connection result is reported asynchronously through the
     * {@code BluetoothGattCallback#onConnectionStateChange(android.bluetooth.BluetoothGatt, int, int)}
     * callback.
     */
    public boolean connect(final String address) {
        // The adapter must first be set up by initBLE or initialize; without it, or with a null
        // address, nothing happens and the result is false.
        if (mBluetoothAdapter == null || address == null) {
            Log.e(tag,
                    "BluetoothAdapter not initialized or unspecified address.");
            return false;
        }

        // Previously connected device. Try to reconnect.
        if (mBluetoothDeviceAddress != null
                && address.equals(mBluetoothDeviceAddress)
                && mBluetoothGatt != null) {

            Log.e(tag, "Trying to use an existing mBluetoothGatt for connection.");
            // The reuse path passes through the result of BluetoothGatt.connect(); the outcome
            // still arrives in onConnectionStateChange.
            if (mBluetoothGatt.connect()) {

                return true;
            } else {
                return false;
            }
        }

        // getRemoteDevice throws IllegalArgumentException for a malformed address, so the address
        // must be a valid Bluetooth address string such as one from a scan result.
        final BluetoothDevice device = mBluetoothAdapter
                .getRemoteDevice(address);
        if (device == null) {
            Log.e(tag, "Device not found.  Unable to connect.");
            return false;
        }
        // We want to directly connect to the device, so we are setting the
        // autoConnect
        // parameter to false.
        mBluetoothGatt = device.connectGatt(this, false, mGattCallback);
        Log.w(tag, "Trying to create a new connection.");
        // The address is recorded only on this path, and the next connect() to the same address
        // reuses mBluetoothGatt until close() sets it to null.
        mBluetoothDeviceAddress = address;

        return true;
    }

    /**
     * Disconnects an existing connection or cancel a pending connection. The
     * disconnection result is reported asynchronously through the
     * {@code BluetoothGattCallback#onConnectionStateChange(android.bluetooth.BluetoothGatt, int, int)}
     * callback.
     */
    public void disconnect() {
        // Only asks for a disconnect and keeps mBluetoothGatt. The receiver calls close() when the
        // disconnect broadcast arrives.
        if (mBluetoothAdapter == null || mBluetoothGatt == null) {
            Log.w(tag, "BluetoothAdapter not initialized");
            return;
        }
        mBluetoothGatt.disconnect();
    }

    /**
     * After using a given BLE device, the app must call this method to ensure
     * resources are released properly.
     */

    public void close() {
        // Setting the field to null makes disconnect, readCharacteristic and writeCharacteristic
        // return early, and forces connect() to create a new GATT.
        if (mBluetoothGatt == null) {
            return;
        }
        Log.d(tag, "mBluetoothGatt.close()");
        mBluetoothGatt.close();
        mBluetoothGatt = null;
    }

    /**
     * Request a read on a given {@code BluetoothGattCharacteristic}. The read
     * result is reported asynchronously through the
     * {@code BluetoothGattCallback#onCharacteristicRead(android.bluetooth.BluetoothGatt, android.bluetooth.BluetoothGattCharacteristic, int)}
     * callback.
     *
     * @param characteristic The characteristic to read from.
     */

    public void readCharacteristic(BluetoothGattCharacteristic characteristic) {

        // Called from onDescriptorWrite after notifications are enabled. The value comes back
        // through onCharacteristicRead as an ACTION_DATA_AVAILABLE broadcast.
        if (mBluetoothAdapter == null || mBluetoothGatt == null) {
            Log.w(tag, "BluetoothAdapter not initialized");
            return;
        }
        mBluetoothGatt.readCharacteristic(characteristic);

    }

    /**
     * Request a write on the write characteristic. The write
     * result is reported asynchronously through the
     * {@code BluetoothGattCallback#onCharacteristicWrite(android.bluetooth.BluetoothGatt, android.bluetooth.BluetoothGattCharacteristic, int)}
     * callback.
     *
     * @param bs The byte to write
     */

    public void writeCharacteristic(byte[] bs) {

        Log.e(tag, "写入    writeCharacteristic>>----------------------");
        // Must be called after services are discovered, on a device offering service fbb0 with
        // characteristic fbb3: getService and getCharacteristic return null before that, and the
        // result is used directly.
        if (mBluetoothAdapter == null || mBluetoothGatt == null || bs == null) {
            Log.w(tag, "BluetoothAdapter not initialized");
            return;
        }

        BluetoothGattService service = mBluetoothGatt.getService(UUID
                .fromString(SampleGattAttributes.SeviceIDfbb0));

        BluetoothGattCharacteristic characteristic = service
                .getCharacteristic(UUID
                        .fromString(SampleGattAttributes.GetCharacteristicIDfbb3));

        characteristic.setValue(bs);


        // The boolean from writeCharacteristic is only logged. Completion is reported through
        // onCharacteristicWrite, which rebroadcasts it.
        Log.e(tag, "写入完成>>------------------"
                + mBluetoothGatt.writeCharacteristic(characteristic));
    }


    /**
     * Sums the bytes from index 1 to length-2 in byte arithmetic, so the total wraps modulo 256,
     * and stores it in the last byte of the same array. For {0xAA, 0x01, 0x02, 0x00} the sum is 3,
     * giving {0xAA, 0x01, 0x02, 0x03}. For {x, 0x7F, 0x02, 0} it is 0x81, stored as -127. Byte 0
     * is never summed. A null or shorter-than-3 array returns null.
     */
    private byte[] crcCheck(byte[] cmd) {
        if (cmd != null && cmd.length >= 3) {
            Log.d(tag, "发送-----------start-");
            byte crc = 0;
            for (int i = 1; i < cmd.length - 1; i++) {
                Log.d(tag, "发送：：" + cmd[i]);
                crc += cmd[i];
            }
            Log.d(tag, "发送-----------end-");
            Log.d(tag, "发送crc：：" + crc);
            cmd[cmd.length - 1] = crc;
        } else
            return null;
        return cmd;
    }

    private void setBluetoothGattCallback() {
        Log.e(tag, "setBluetoothGattCallback(     --");
        // The callbacks run on a binder thread and only turn events into broadcasts, so all state
        // changes happen later in mGattUpdateReceiver on the main thread.
        mGattCallback = new BluetoothGattCallback() {
            @Override
            public void onConnectionStateChange(BluetoothGatt gatt, int status,
                                                int newState) {
                String intentAction;
                Log.e(tag, "onConnectionStateChange:-改变--");

                if (newState == BluetoothProfile.STATE_CONNECTED) {//连接上了

                    // Service discovery starts right after the connected broadcast, on the
                    // mBluetoothGatt field rather than the gatt parameter. The status argument is
                    // not checked.
                    intentAction = ACTION_GATT_CONNECTED;
                    broadcastUpdate(intentAction);
                    Log.i(
                            tag,
                            "Attempting to start service discovery:"
                                    + mBluetoothGatt.discoverServices()

                    );

                } else if (newState == BluetoothProfile.STATE_DISCONNECTED) {

                    // The receiver reacts to this broadcast by calling disconnect, close and
                    // cleanTempValue.
                    intentAction = ACTION_GATT_DISCONNECTED;

                    System.err.println("Disconnected from GATT server.");
                    broadcastUpdate(intentAction);
                }

            }

            @Override
            // New services discovered
            public void onServicesDiscovered(BluetoothGatt gatt, int status) {
                System.out.println("onServicesDiscovered..............=============");
                Log.e(tag, "onServicesDiscovered:---");
                // Only a successful discovery is broadcast. On failure nothing else happens, so
                // BTState keeps its last value and notifications are never enabled.
                if (status == BluetoothGatt.GATT_SUCCESS) {//发现蓝牙状态

                    broadcastUpdate(ACTION_GATT_SERVICES_DISCOVERED);
                } else {
                    Log.e(tag, "onServicesDiscovered 有异常出现: " + status);
                }

            }


            @Override
            // Characteristic notification  用来接收数据
            public void onCharacteristicChanged(BluetoothGatt gatt,
                                                BluetoothGattCharacteristic characteristic) {


                // Notification values take the same broadcast path as reads, so fbb1 frames reach
                // resolveBPData2 either way.
                broadcastUpdate(ACTION_DATA_AVAILABLE, characteristic);
            }


            @Override
            public void onCharacteristicRead(BluetoothGatt gatt,
                                             BluetoothGattCharacteristic characteristic, int status) {

                System.out.println("onCharacteristicRead..............==========");
                Log.e(tag, "onCharacteristicRead---");
                if (status == BluetoothGatt.GATT_SUCCESS) {
                    Log.e(tag, "BluetoothGatt.GATT_SUCCESS");
                    broadcastUpdate(ACTION_DATA_AVAILABLE, characteristic);
                }

            }

            @Override
            public void onCharacteristicWrite(BluetoothGatt gatt,
                                              BluetoothGattCharacteristic characteristic, int status) {
                super.onCharacteristicWrite(gatt, characteristic, status);
                System.out
                        .println("onCharacteristicWrite......接收........==========");
                Log.e(tag, "onCharacteristicWrite---status   " + status);
                if (status == BluetoothGatt.GATT_SUCCESS) {
                    Log.d(tag, "BluetoothGatt.GATT_SUCCESS");
                    // Write completions are also broadcast as ACTION_DATA_AVAILABLE. For fbb3 they
                    // carry EXTRA_DATA_W, which the receiver ignores.
                    broadcastUpdate(ACTION_DATA_AVAILABLE, characteristic);
                }
            }


            @Override
            public void onDescriptorWrite(BluetoothGatt gatt, BluetoothGattDescriptor descriptor, int status) {
                Log.e(tag, "onDescriptorWrite--");
                if (status == BluetoothGatt.GATT_SUCCESS) {
                    Log.e(tag, "Callback: Wrote GATT Descriptor successfully.");
                } else {
                    Log.e(tag, "Callback: Error writing GATT Descriptor: " + status);
                }
                // A read of the descriptor's own characteristic (fbb1) is requested whether or not
                // the write succeeded, so the current value is delivered once before any
                // notification arrives.
                readCharacteristic(descriptor.getCharacteristic());


            }


        };

    }


    /**
     * Enables or disables notification on a give characteristic.
     *
     * @param characteristic Characteristic to act on.
     * @param enabled        If true, enable notification. False otherwise.
     */
    public void setCharacteristicNotification(
            BluetoothGattCharacteristic characteristic, boolean enabled) {
        // Returns silently when no GATT is open.
        if (mBluetoothAdapter == null || mBluetoothGatt == null) {
            return;
        }
        boolean b = mBluetoothGatt.setCharacteristicNotification(characteristic, enabled);
        Log.e(tag, "发送通知的情况::::::" + b);
        String uuid = characteristic.getUuid().toString();

        // Enabling locally only changes what Android delivers; for fbb1 the client configuration
        // descriptor is also written with ENABLE_NOTIFICATION_VALUE so the peripheral sends
        // updates. Its completion arrives in onDescriptorWrite.
        if (SampleGattAttributes.GetCharacteristicIDfbb1.equals(uuid)) {

            BluetoothGattDescriptor descriptor = characteristic
                    .getDescriptor(UUID
                            .fromString(SampleGattAttributes.CLIENT_CHARACTERISTIC_CONFIG));
            descriptor
                    .setValue(BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE);

            boolean writeResult = mBluetoothGatt.writeDescriptor(descriptor);
            if (writeResult) {
                Log.e(tag, "写入       mBluetoothGatt.writeDescriptor==true");
            } else {
                Log.e(tag, "写入       mBluetoothGatt.writeDescriptor==false");
            }

        }
    }

    /**
     * Retrieves a list of supported GATT services on the connected device. This
     * should be invoked only after {@code BluetoothGatt#discoverServices()}
     * completes successfully.
     *
     * @return A {@code List} of supported services.
     */
    public List<BluetoothGattService> getSupportedGattServices() {
        // Returns null once close() has run; otherwise returns the services cached by the last
        // discovery.
        if (mBluetoothGatt == null)
            return null;

        return mBluetoothGatt.getServices();
    }

}
