/*
 * Scans QR codes with the camera to collect Bluetooth sensor addresses, registers each one with
 * the shared BleManager, and lists them with their connection state. initView resets BleManager by
 * disconnecting, setting the listener and starting a scan one second later, and it builds the
 * handler, list adapter and buttons. Scan results and BleManager status callbacks both change
 * devScanLists under its own lock, then post to mHandle, which refreshes the list, shows toasts or
 * finishes. Each exit the activity makes itself sets result code MSG_REFRESH_LIST. The extras tell
 * the caller whether every listed sensor was connected. onDestroy stops the scan and detaches the
 * listener.
 */
package com.garleria.fhnoteapp.activity;

import android.content.Context;
import android.content.Intent;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import androidx.annotation.NonNull;

import com.google.zxing.Result;
import com.king.zxing.CaptureActivity;
import com.king.zxing.DecodeConfig;
import com.king.zxing.DecodeFormatManager;
import com.king.zxing.analyze.MultiFormatAnalyzer;
import com.king.zxing.config.ResolutionCameraConfig;
import com.garleria.fhnoteapp.R;
import com.garleria.fhnoteapp.activity.joggle.BleDeviceStatusListener;
import com.garleria.fhnoteapp.manager.BleManager;
import com.garleria.fhnoteapp.utily.DevScanList;
import com.garleria.fhnoteapp.utily.DevScanListAdapter;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 扫描二维码连接蓝牙传感器activity
 */

public class BleScanActivity extends CaptureActivity {

    /**
     * What mHandle handles; MSG_REFRESH_LIST also serves as the activity result code on every exit
     * this class makes.
     */
    private static final int MSG_DEVICE_CONNECTED = 1001;
    private static final int MSG_TOAST = 1002;
    private static final int MSG_REFRESH_LIST = 1003;
    private static final int MSG_BLE = 1003;
    private static final int MSG_COMPLEX_SENSOR = 1004;
    ImageView backView;
    RelativeLayout scanBg;
    Button button;

    BleManager bleManager;

    Handler mHandle;

    /**
     * Counts failed location checks, so the reminder toast in isLocServiceEnable is shown only a
     * few times.
     */
    int count = 0;

    ListView devNameView;
    /**
     * Backs the ListView; additions and status updates lock on this list, because scan results and
     * BleManager callbacks both change it.
     */
    ArrayList<DevScanList> devScanLists = new ArrayList<>();
    DevScanListAdapter scanListAdapter;

    /**
     * Sent back as the "single" extra when the start button finds every listed sensor connected.
     */
    private boolean isComplexSensor = false;

    @Override
    public void initCameraScan() {
        super.initCameraScan();

        //设置扫码配置
        DecodeConfig config = new DecodeConfig();
        // Decodes QR codes only, inside a centred box covering 80% of the preview, since both
        // offsets are 0.
        config.setHints(DecodeFormatManager.QR_CODE_HINTS)
                .setFullAreaScan(false)//设置是否全区域识别
                .setAreaRectRatio(0.8f)//设置识别区域比例
                .setAreaRectVerticalOffset(0)//设置识别区域垂直方向偏移量
                .setAreaRectHorizontalOffset(0);//设置识别区域水平方向偏移量

        //设置相机配置
        getCameraScan().setCameraConfig(new ResolutionCameraConfig(this))//相机分辨率配置
                .setVibrate(true)//设置是否震动
                .setNeedAutoZoom(true)//二维码太小时可自动缩放
                .setAnalyzer(new MultiFormatAnalyzer(config));//设置分析器
    }

    @Override
    public boolean onScanResultCallback(Result result) {
        // Pauses decoding so the same code is not reported again while this one is handled; the
        // delayed runnable below resumes it after one second.
        getCameraScan().setAnalyzeImage(false);
        ALog.i("result=" + result.getText());

        // With location off, the result is dropped and only the one-second resume still runs.
        if(isLocServiceEnable(this)) {
            String macInfo = null;
            // Texts longer than 39 characters give characters 22 to 38 (17 of them), a text of
            // exactly 17 characters is used whole, and any other length leaves macInfo null, which
            // is still passed on.
            if(result.getText().length() > 39)
                macInfo = result.getText().substring(22, 39);
            else if(result.getText().length() == 17)
                macInfo = result.getText();
            // addMac decides whether the address is accepted; only accepted addresses get a list
            // entry, which starts as not connected.
            if(bleManager.addMac(macInfo)) {
                DevScanList list = new DevScanList();
                list.name = macInfo;
                list.connectFlag = false;
                synchronized (devScanLists) {
                    devScanLists.add(list);
                }
            } else {
                // The limit toast appears only when four or more entries are already listed.
                if(devScanLists.size() > 3) {
                    Toast.makeText(this, "设备不支持超过4个蓝牙设备连接", Toast.LENGTH_SHORT).show();
                }
            }
            // The refresh is posted whether or not the address was accepted; the handler ignores
            // msg.obj.
            mHandle.obtainMessage(MSG_REFRESH_LIST, macInfo).sendToTarget();
        }
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                getCameraScan().setAnalyzeImage(true);
            }
        }, 1000);


        // Returns true to mark the result as handled here.
        return true;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        initView();

    }

    private void initView() {
        scanBg = findViewById(R.id.scan_bg);

        backView = findViewById(R.id.back);
        backView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The back arrow finishes with the result code but no extras.
                setResult(MSG_REFRESH_LIST);
                finish();
            }
        });

        button = findViewById(R.id.ble_start);
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Finishes through MSG_DEVICE_CONNECTED only if BleManager holds at least one
                // address and no list entry is unconnected; an empty list with addresses present
                // also counts as all connected.
                if(bleManager.getMacDevList().size() > 0) {
                    boolean isAllConnected = true;
                    for (DevScanList devScan : devScanLists) {
                        if (!devScan.connectFlag) {
                            isAllConnected = false;
                            break;
                        }
                    }
                    if(isAllConnected) {
                        mHandle.obtainMessage(MSG_DEVICE_CONNECTED).sendToTarget();
                    } else {
                        mHandle.obtainMessage(MSG_COMPLEX_SENSOR).sendToTarget();
                    }
                } else {
                    mHandle.obtainMessage(MSG_COMPLEX_SENSOR).sendToTarget();
                }
            }
        });

        // Drops any earlier connection before installing this screen's listener; the scan itself
        // starts one second later.
        bleManager = BleManager.getInstance();
        bleManager.disconnectBle();
        bleManager.setBleDeviceListener(listener);
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                bleManager.startBleScan();
            }
        }, 1000);


        // Built here on the main thread, so list refreshes and toasts posted from callbacks run on
        // the UI thread.
        mHandle = new Handler() {
            @Override
            public void handleMessage(@NonNull Message msg) {
                super.handleMessage(msg);
                switch (msg.what) {
                    case MSG_DEVICE_CONNECTED:
                        ALog.i("ble connect");
                        Intent retIntent = new Intent();
                        // Carries isComplexSensor as "single".
                        retIntent.putExtra("single", isComplexSensor);
                        BleScanActivity.this.setResult(MSG_REFRESH_LIST, retIntent);
                        BleScanActivity.this.finish();
                        break;
                    case MSG_TOAST: {
                        String toastMsg = (String) msg.obj;
                        Toast.makeText(BleScanActivity.this, toastMsg,
                                Toast.LENGTH_SHORT).show();
                        break;

                    }
                    case MSG_COMPLEX_SENSOR: {
                        ALog.i("ble connect");
                        Intent intent = new Intent();
                        // Always "single" false plus "flag" true, whether sensors are missing or
                        // not yet connected.
                        intent.putExtra("single", false);
                        intent.putExtra("flag", true);
                        BleScanActivity.this.setResult(MSG_REFRESH_LIST, intent);
                        BleScanActivity.this.finish();
                        break;
                    }
                    case MSG_REFRESH_LIST:
                        // Redraws rows after devScanLists changed under its lock.
                        scanListAdapter.notifyDataSetChanged();
                        break;
                    default:
                        break;
                }
            }
        };

        devNameView = findViewById(R.id.mac_list);
        scanListAdapter = new DevScanListAdapter(devScanLists, this);
        devNameView.setAdapter(scanListAdapter);

    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_ble_scan;
    }

    /**
     * Receives a JSON status text and updates matching entries.
     */
    private BleDeviceStatusListener listener = new BleDeviceStatusListener() {
        @Override
        public void onDeviceStatusListener(String status) {
            try {
                JSONObject info = new JSONObject(status);
                // A missing "status", "mac" or "id" key throws, so that callback changes nothing
                // and posts no refresh.
                String devStatus = info.getString("status");
                String macAddr = info.getString("mac");
                String devId = info.getString("id");

                synchronized (devScanLists) {
                    for (DevScanList devList : devScanLists) {
                        // Entries are matched by address text; duplicate entries are all updated.
                        if (!devList.name.equals(macAddr)) {
                            continue;
                        }

                        // Any status other than "connected" marks the entry unconnected; only a
                        // connection stores the id and posts a toast.
                        if ("connected".equals(devStatus)) {
                            devList.connectFlag = true;
                            devList.id = devId;
                            mHandle.obtainMessage(MSG_TOAST, "传感器" + macAddr + "连接成功").sendToTarget();
                        } else {
                            devList.connectFlag = false;
                        }
                    }
                }
               // Posted after each parsed status, even if no entry matched.
               mHandle.obtainMessage(MSG_REFRESH_LIST).sendToTarget();


            } catch (JSONException e) {
                e.printStackTrace();
            }


        }
    };

    /**
     * Returns true when GPS or network location is enabled; otherwise it may show a reminder toast
     * and returns false.
     */
    boolean isLocServiceEnable(Context context){
        LocationManager locationManager
                = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        boolean gps = locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
        boolean network = locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
        if (gps || network) {
            return true;
        }

        // count is compared before it is increased, so the toast shows on the first four failures
        // (count 0, 1, 2 and 3) and never afterwards.
        if(count++ <= 3)
            Toast.makeText(context, "请打开控制中心的位置信息或定位服务,等待2s后再次扫码连接传感器", Toast.LENGTH_SHORT).show();
        return false;
    }

    @Override
    protected void onResume() {
        super.onResume();

        // 隐藏虚拟按键
        hideStatusNavigtor();
    }
    /**
     * Sticky immersive mode hides the status and navigation bars; onResume reapplies it every time
     * the screen comes back.
     */
    private void hideStatusNavigtor() {
        //获取decorView
        View decorView = getWindow().getDecorView();
        //设置flag
        int option = View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                | View.SYSTEM_UI_FLAG_FULLSCREEN
                | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY;
        //设置显示
        decorView.setSystemUiVisibility(option);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // bleManager is set in initView, so the null check covers a destroy that happens before
        // it.
        if(bleManager != null) {
            bleManager.stopBleScan();
            bleManager.removeBleDeviceListener(listener);
        }
    }
}
