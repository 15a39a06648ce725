/*
 * Scans QR and Data Matrix codes with the HMS scan view and registers each accepted result with
 * the shared BleManager. It also shows the accepted values in a list whose connection flags are
 * updated by BLE status callbacks. The scan callback and the BLE listener both change
 * devScanLists, so they lock on that list, and UI work goes through mHandle messages. The start
 * button and the back arrow both end the activity with result code 1003. The start button's extras
 * tell the caller whether every listed device reported connected. The camera view gets each
 * activity lifecycle call forwarded to it.
 */
package com.garleria.fhnoteapp.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Rect;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;

import com.huawei.hms.hmsscankit.OnResultCallback;
import com.huawei.hms.hmsscankit.RemoteView;
import com.huawei.hms.ml.scan.HmsScan;
import com.garleria.fhnoteapp.R;
import com.garleria.fhnoteapp.activity.joggle.BleDeviceStatusListener;
import com.garleria.fhnoteapp.manager.BleManager;
import com.garleria.fhnoteapp.utily.DevScanList;
import com.garleria.fhnoteapp.utily.DevScanListAdapter;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class HmsScanBleActivity extends AppCompatActivity {

    private static final int MSG_DEVICE_CONNECTED = 1001;
    private static final int MSG_TOAST = 1002;
    private static final int MSG_REFRESH_LIST = 1003;
    private static final int MSG_COMPLEX_SENSOR = 1004;
    /**
     * MSG_BLE has the same value as MSG_REFRESH_LIST, so the handler runs the list-refresh case
     * for it.
     */
    private static final int MSG_BLE = 1003;
    RemoteView remoteView;
    FrameLayout frameLayout;
    int mScreenWidth;
    int mScreenHeight;

    ImageView backView;
    Button button;
    ListView devNameView;
    BleManager bleManager;
    Handler mHandle;
    DevScanListAdapter scanListAdapter;
    /**
     * Counts failed location checks across scans; the toast in isLocServiceEnable shows only while
     * the value before the increment is 3 or less, so at most four times per activity instance.
     */
    int count = 0;
    /**
     * Backing list of the adapter. The scan callback adds to it and the BLE listener updates it,
     * and both lock on it while doing so.
     */
    ArrayList<DevScanList> devScanLists = new ArrayList<>();

    private boolean isComplexSensor = false;
    /**
     * Parses status text as JSON with "status", "mac" and "id" keys. A missing key throws
     * JSONException, which is caught, so no refresh is posted. Each entry whose name equals the
     * mac is updated: "connected" sets the flag, stores the id and posts a toast, and any other
     * status clears the flag.
     */
    private BleDeviceStatusListener listener = new BleDeviceStatusListener() {
        @Override
        public void onDeviceStatusListener(String info) {
            ALog.i("info="+info);
            try {
                JSONObject jsonObject = new JSONObject(info);
                String mark = jsonObject.getString("status");
                String mac = jsonObject.getString("mac");
                String mDevID = jsonObject.getString("id");
                synchronized (devScanLists) {
                    for(DevScanList devScanList:devScanLists){
                        if(devScanList.name.equals(mac)){
                            if("connected".equals(mark)){
                                devScanList.connectFlag = true;
                                devScanList.id = mDevID;
                                mHandle.obtainMessage(MSG_TOAST,"传感器"+mac+"连接成功").sendToTarget();
                            } else{
                                devScanList.connectFlag = false;
                            }
                        }
                    }
                }
                // Posted even when no entry matched, so the list redraws after every status that
                // parsed.
                mHandle.obtainMessage(MSG_BLE).sendToTarget();
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // requestWindowFeature has to run before setContentView, otherwise the framework throws.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_hms_scan_ble);
        getSupportActionBar().hide();
        // 第一步：变量初始化
        initView(savedInstanceState);
    }

    // 第一步：变量初始化
    private void initView(Bundle savedInstanceState) {
        backView = findViewById(R.id.back);
        backView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Result code 1003 with no data Intent, so the caller gets no extras from the back
                // arrow.
                setResult(MSG_REFRESH_LIST);
                finish();
            }
        });

        // 按钮初始化
        button = findViewById(R.id.ble_start);
        // 按钮监听
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Finishes as fully connected only when BleManager holds at least one address and
                // no listed entry has connectFlag false. Otherwise it finishes with the "flag"
                // extra set. For example, two entries with one still unconnected lead to
                // MSG_COMPLEX_SENSOR.
                if(bleManager.getMacDevList().size()>0){
                    boolean status = true;
                    for(DevScanList list:devScanLists){
                        if(!list.connectFlag){
                            status = false;
                            break;
                        }
                    }
                    if(status){
                        mHandle.obtainMessage(MSG_DEVICE_CONNECTED).sendToTarget();
                    }else{
                        mHandle.obtainMessage(MSG_COMPLEX_SENSOR).sendToTarget();
                    }

                }else{
                    mHandle.obtainMessage(MSG_COMPLEX_SENSOR).sendToTarget();
                }
            }
        });

        bleManager = BleManager.getInstance();
        // Existing connections are dropped and this screen's listener is registered before the
        // scan starts, one second later.
        bleManager.disconnectBle();
        bleManager.setBleDeviceListener(listener);
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                bleManager.startBleScan();
            }
        },1000);


        // Created on the UI thread, so messages from the BLE listener or the scan callback are
        // handled there, where Toast and notifyDataSetChanged must run.
        mHandle = new Handler(){
            @Override
            public void handleMessage(@NonNull Message msg) {
                super.handleMessage(msg);
                switch (msg.what){
                    case MSG_REFRESH_LIST:
                        scanListAdapter.notifyDataSetChanged();
                        break;
                    case MSG_TOAST:
                        String con = (String) msg.obj;
                        Toast.makeText(HmsScanBleActivity.this,con,Toast.LENGTH_SHORT).show();
                        break;
                    case MSG_DEVICE_CONNECTED:
                        ALog.i("ble connect");
                        Intent in = new Intent();
                        // Both result paths use code 1003. This one sends "single" from
                        // isComplexSensor and no "flag" extra.
                        in.putExtra("single",isComplexSensor);
                        setResult(MSG_REFRESH_LIST,in);
                        finish();
                        break;
                    case MSG_COMPLEX_SENSOR:
                        ALog.i("ble connect");
                        Intent intent = new Intent();
                        intent.putExtra("single",false);
                        intent.putExtra("flag",true);
                        setResult(MSG_REFRESH_LIST,intent);
                        finish();
                        break;
                }
            }
        };

        devNameView = findViewById(R.id.mac_list);
        scanListAdapter = new DevScanListAdapter(devScanLists,this);
        devNameView.setAdapter(scanListAdapter);

        frameLayout = findViewById(R.id.ble_rim);
        // 扫码框宽高，dp
        int scanFrameSize = 250;
        // 界面像素密度
        float density = getResources().getDisplayMetrics().density;
        // 界面像素宽度，Pixel
        mScreenWidth = getResources().getDisplayMetrics().widthPixels;
        // 界面像素高度，Pixel
        mScreenHeight = getResources().getDisplayMetrics().heightPixels;

        // 构造帧俘获框，尺寸为扫码框像素大小，居中显示在屏幕上
        Rect rect = new Rect();
        // Centres a square of 250 dp converted to pixels. With density 3 the side is 750 px, so on
        // a 1080 px wide screen left is 540 - 375 = 165 and right is 915.
        rect.left = (mScreenWidth / 2) - ((int) (scanFrameSize * density)) / 2;
        rect.right = (mScreenWidth / 2) + ((int) (scanFrameSize * density)) / 2;
        rect.top = (mScreenHeight / 2) - ((int) (scanFrameSize * density)) / 2;
        rect.bottom = (mScreenHeight / 2) + ((int) (scanFrameSize * density)) / 2;

        // 创建RemoteView实例
        remoteView = new RemoteView.Builder().setContext(this)
                // 设置帧捕获框
                .setBoundingBox(rect)
                // 设置扫码识别码类型
                .setFormat(HmsScan.QRCODE_SCAN_TYPE, HmsScan.DATAMATRIX_SCAN_TYPE)
                .setContinuouslyScan(true).build();
        // 加载识别控件的能力，开始进入扫码识别程序
        remoteView.onCreate(savedInstanceState);


        // 扫码界面显示
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT);

        frameLayout.addView(remoteView, params);

        // 传值处理

        remoteView.setOnResultCallback(new OnResultCallback() {
            @Override
            public void onResult(HmsScan[] result) {
                // Only the first decoded code is read. Scanning stays paused until the delayed
                // resume one second later, which runs whether or not location is on.
                ALog.i("scan result="+result[0].getOriginalValue());
                String macAddr = result[0].getOriginalValue();
                remoteView.pauseContinuouslyScan();
                // Results are used only when location services are on; otherwise the scan is
                // dropped and has to be repeated.
                if (isLocServiceEnable(HmsScanBleActivity.this)) {
                    String final_mac = null;
                    // Values longer than 39 characters keep the 17 characters from index 22 to 38,
                    // the same length that is accepted unchanged below. Any other length leaves
                    // final_mac null, and that null is still passed to addMac and to the refresh
                    // message.
                    if (macAddr.length() > 39) {
                        final_mac = macAddr.substring(22, 39);

                    } else if (macAddr.length() == 17) {
                        final_mac = macAddr;
                    }
                    if (bleManager.addMac(final_mac)) {
                        DevScanList scanList = new DevScanList();
                        scanList.name = final_mac;
                        scanList.connectFlag = false;
                        synchronized (devScanLists) {
                            devScanLists.add(scanList);
                        }
                    } else {
                        // When addMac rejects a value, the limit toast shows only if the list
                        // already holds more than three entries; other rejections are silent.
                        if(devScanLists.size()>3){
                            Toast.makeText(HmsScanBleActivity.this, "设备不支持超过4个蓝牙设备连接", Toast.LENGTH_SHORT).show();
                        }
                    }
                    // The value rides in msg.obj, but the refresh case ignores it and redraws the
                    // whole list.
                    mHandle.obtainMessage(MSG_REFRESH_LIST,final_mac).sendToTarget();
                }
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        remoteView.resumeContinuouslyScan();
                    }
                }, 1000);
            }
        });

    }

    // GPS检查函数
    boolean isLocServiceEnable(Context context) {
        // Returns true if either the GPS or the network provider is enabled. Only when both are
        // off does it count the failure and possibly show the toast.
        LocationManager locationManager
                = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        boolean gps = locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
        boolean network = locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
        if (gps || network) {
            return true;
        }
        if(count++<=3){
            Toast.makeText(context, "请打开控制中心的位置信息或定位服务,等待2s后再次扫码连接传感器",
                    Toast.LENGTH_SHORT).show();
        }
        return false;
    }

    // 扫码界面生命周期管理
    @Override
    protected void onStart() {
        super.onStart();
        // The scan view depends on the activity lifecycle: each override here forwards the
        // matching call to it after the superclass call.
        remoteView.onStart();
    }

    @Override
    protected void onResume() {
        super.onResume();
        remoteView.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
        remoteView.onPause();
    }

    @Override
    protected void onStop() {
        super.onStop();
        remoteView.onStop();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Stops scanning and unregisters the listener before the scan view is destroyed.
        if(bleManager!=null){
            bleManager.stopBleScan();
            bleManager.removeBleDeviceListener(listener);
        }
        remoteView.onDestroy();
    }
}
