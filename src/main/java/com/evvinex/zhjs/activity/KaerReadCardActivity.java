/*
 * Finds Bluetooth ID-card readers, connects to one, and reads an ID card through the reader SDK's
 * BtReadClient. It checks the card number through KaerReadCardModel, then collects area,
 * education, political status, phone and email to register the person into a group. A
 * BroadcastReceiver fills the device list during discovery, and clicks on list items connect or
 * disconnect the reader on worker threads. ReadAsync hands each read to doVerify, and when the
 * province matches, updateInfo shows the card and reveals the entry form. onCreate must run
 * initView, initData, loadData and doListener in that order, because each step uses objects that
 * the step before it created.
 */
package com.evvinex.zhjs.activity;

import android.Manifest;
import android.animation.ObjectAnimator;
import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.view.animation.LinearInterpolator;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.evvinex.help.Dialog_Help;
import com.evvinex.help.Utils;
import com.evvinex.lxb.R;
import com.evvinex.model.AreaObj;
import com.evvinex.model.BlueDevice;
import com.evvinex.zhjs.adapter.AdapterBlue;
import com.evvinex.zhjs.adapter.AdapterSelectText;
import com.kaer.sdk.IDCardItem;
import com.kaer.sdk.OnClientCallback;
import com.kaer.sdk.bt.BtReadClient;
import com.kaer.sdk.utils.CardCode;
import com.kaer.sdk.utils.SharedConfig;
import com.yanzhenjie.permission.AndPermission;

import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.List;

public class KaerReadCardActivity extends Activity {
    /**
     * Alias of this activity, used inside lambdas and anonymous classes as the Context and for
     * runOnUiThread.
     */
    Activity activity;
    private BtReadClient btReadClient;
    private KaerReadCardModel model;
    private Button btnScanDevices, btnReadCard, btnRegister;
    private TextView btnCancel;
    private View radarView;
    /**
     * hintOfServer shows the result of initConnectServer, readProHint shows the read percentage,
     * and hintNotDevice appears only when a finished scan matched no reader.
     */
    private TextView hintOfServer, idCardInfo, readProHint, hintNotDevice, tvGroupName;
    private ImageView idCardIcon;
    private LinearLayout layoutEntering;
    private TextView tvProvince, tvCity, tvArea, tvEducation, tvPoliticsStatus;
    private EditText editTextPhone, editTextEmail;
    private RecyclerView recyclerView;
    private RecyclerView dialogRecycler;
    private AdapterBlue adapterBlue;
    /**
     * The card that passed verification; set by updateInfo and cleared by resetData. The register
     * button sends its name, number, address, issuing authority, nation and photo.
     */
    private IDCardItem idCardItem = null;
    /**
     * Discovered readers behind adapterBlue; the receiver adds or replaces entries by MAC, and the
     * scan button clears the list before each discovery.
     */
    private List<BlueDevice> list = new ArrayList<BlueDevice>();
    private BluetoothAdapter bluetoothAdapter;
    private BroadcastReceiver broadcastReceiver;
    /**
     * True when Bluetooth was already on as the screen opened; onDestroy turns the adapter off
     * only while this is still false.
     */
    private boolean isOpenBlue = false;
    private ObjectAnimator radarAnim;
    /**
     * False while a discovery started by the scan button is running, so taps during a scan do
     * nothing; ACTION_DISCOVERY_FINISHED sets it back to true.
     */
    private boolean isScanOver = true;
    private String group_id, group_name, key;
    /**
     * type is passed on to verification, registration and the next screen; protocolType is passed
     * to readCert.
     */
    private int type, protocolType;
    /**
     * Overlay picker shared by all five selectable fields; its title and list change with
     * selectType.
     */
    LinearLayout dialogLayout;
    TextView dialogTitle, tvLoadHint;

    //省市区弹框
    List<AreaObj> listSelectData = new ArrayList<>();
    /**
     * Cached provinces, filled by loadData or by the first province tap; doVerify searches it to
     * preselect a province. listSelectData, which the picker shows, is refilled from this list or
     * from a fetch.
     */
    List<AreaObj> listProvince = new ArrayList<>();
    AdapterSelectText adapterSelectText;
    /**
     * Current picks. City and area are cleared whenever a higher level changes, and the register
     * button requires all five to be non-null.
     */
    private AreaObj areaObjProvince = null, areaObjCity = null, areaObjArea = null, areaObjEducation = null, areaObjPoliticsStatus = null;
    int selectType = 0;   //1：省    2：市     3：区    4：学历     5：政治面貌

    @Override
    protected void onDestroy() {
        if (null != broadcastReceiver) {
            unregisterReceiver(broadcastReceiver);
        }
        if (null != bluetoothAdapter && !isOpenBlue) {
            bluetoothAdapter.cancelDiscovery();
            bluetoothAdapter.disable();
        }
        if (btReadClient != null) {
            btReadClient.disconnectBt();
            btReadClient.disconnectServer();
        }

        super.onDestroy();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        activity = this;
        Utils.setStatusBarTheme(this);
        initView();
        initData();
        loadData();
        doListener();
    }

    private void initView() {
        // Views are looked up after setContentView. The read button and the entry form start
        // invisible; they appear once a reader connects and a card passes verification.
        setContentView(R.layout.activity_kaer_read_card);

        tvGroupName = (TextView) findViewById(R.id.kaer_group_name);
        recyclerView = (RecyclerView) findViewById(R.id.kaer_recycler_view);
        btnScanDevices = (Button) findViewById(R.id.kaer_scan_devices);
        btnReadCard = (Button) findViewById(R.id.kaer_read_card);
        btnReadCard.setVisibility(View.INVISIBLE);
        radarView = findViewById(R.id.kaer_radar_view);
        hintOfServer = (TextView) findViewById(R.id.kaer_server_hint);
        idCardInfo = (TextView) findViewById(R.id.kaer_IDCard_info);
        idCardIcon = (ImageView) findViewById(R.id.kaer_icon);
        readProHint = (TextView) findViewById(R.id.kaer_read_card_pro);
        hintNotDevice = (TextView) findViewById(R.id.kaer_not_devices_hint);
        btnCancel = (TextView) findViewById(R.id.kaer_cancel);
        layoutEntering = (LinearLayout)findViewById(R.id.kaer_entering_layout);
        layoutEntering.setVisibility(View.INVISIBLE);
        tvProvince = (TextView)findViewById(R.id.kaer_province_tv);
        tvCity = (TextView)findViewById(R.id.kaer_city_tv);
        tvArea = (TextView)findViewById(R.id.kaer_area_tv);
        tvEducation = (TextView)findViewById(R.id.kaer_education_tv);
        tvPoliticsStatus = (TextView)findViewById(R.id.kaer_politics_status_tv);
        editTextPhone = (EditText)findViewById(R.id.kaer_phone_number_edt);
        editTextEmail = (EditText)findViewById(R.id.kaer_email_edt);
        tvLoadHint = (TextView)findViewById(R.id.kaer_load_hint_tv);
        dialogLayout = (LinearLayout) findViewById(R.id.kaer_dialog_layout);
        dialogTitle = (TextView) findViewById(R.id.kaer_dialog_title_tv);
        dialogRecycler = (RecyclerView)findViewById(R.id.kaer_dialog_recycler);
        btnRegister = (Button)findViewById(R.id.kaer_register_btn);
    }

    private void initData() {
        //获取班组ID、班组名称和key
        group_id = getIntent().getStringExtra("group_id");
        group_name = getIntent().getStringExtra("group_name");
        key = getIntent().getStringExtra("key");
        type = getIntent().getIntExtra("type", 0);
        // A missing group_id or key becomes an empty string, so later calls never get null. The
        // user is only warned with a toast and the screen stays open.
        if (Utils.isEmpty(group_id)) {
            group_id = "";
            Toast.makeText(activity, "班组ID获取失败，请返回后再试！", Toast.LENGTH_LONG).show();
        }
        if (Utils.isEmpty(key)) {
            key = "";
            Toast.makeText(activity, "key获取失败，请返回后再试！", Toast.LENGTH_LONG).show();
        }
        if (Utils.isNotEmpty(group_name)) {
            // group_name arrives URL-encoded; if decoding throws, the raw value is kept and still
            // shown.
            try {
                group_name = URLDecoder.decode(group_name, "UTF-8");
            } catch (Exception e) {
                e.printStackTrace();
            }
            tvGroupName.setText("班组：" + group_name);
        }
        model = new KaerReadCardModel(activity);

        // Saved protocol choice, 0 when none is stored; it is later passed to readCert.
        protocolType = SharedConfig.getInstance(this).readInt("protocolType", 0);
        // The radar turns once every 2000 ms. A repeat count of -1 is ObjectAnimator.INFINITE and
        // the linear interpolator keeps the speed even, so it spins until the discovery-finished
        // broadcast ends it.
        radarAnim = ObjectAnimator.ofFloat(radarView, "rotation", 0f, 360.f);
        radarAnim.setDuration(2000);
        radarAnim.setRepeatCount(-1);
        radarAnim.setInterpolator(new LinearInterpolator());
        adapterBlue = new AdapterBlue(activity, list);
        recyclerView.setLayoutManager(new LinearLayoutManager(activity));
        recyclerView.setAdapter(adapterBlue);

        bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
        // If Bluetooth is off, the system enable request is started without waiting for a result,
        // and isOpenBlue stays false.
        if (bluetoothAdapter.isEnabled()) {
            isOpenBlue = true;
        } else {
            Intent enableBtIntent = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
            startActivity(enableBtIntent);
        }

        // getInstance returns the SDK's shared client; logging is turned off, and its callback is
        // set later in doListener.
        btReadClient = BtReadClient.getInstance();
        btReadClient.enableLog(false);

        // The picker adapter displays listSelectData, so refilling that list and notifying is how
        // each picker type is shown.
        adapterSelectText = new AdapterSelectText(activity, listSelectData);
        dialogRecycler.setLayoutManager(new LinearLayoutManager(activity));
        dialogRecycler.setAdapter(adapterSelectText);
    }

    private void loadData() {
        // Handles three broadcasts: a device found, discovery finished, and a bond state change. A
        // receiver registered this way runs on the main thread, so it updates the list and views
        // directly.
        broadcastReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                String action = intent.getAction();
                if (BluetoothDevice.ACTION_FOUND.equals(action)) {
                    BluetoothDevice device = intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
                    // Keeps only named devices whose upper-cased name contains KT, so a lowercase
                    // kt in the name also matches.
                    if (device != null && !Utils.isEmpty(device.getName())) {
                        // 只保留名称中带 KT 的读卡设备
                        if (device.getName().toUpperCase().contains("KT")) {
                            // RSSI stays 0 when the intent carries no extras.
                            short rssi = 0;
                            Bundle extras = intent.getExtras();
                            if (extras != null) {
                                rssi = extras.getShort(BluetoothDevice.EXTRA_RSSI);
                            }
                            BlueDevice mDevice = new BlueDevice();
                            mDevice.setDeviceName(device.getName());
                            mDevice.setDeviceMac(device.getAddress());
                            mDevice.setEXTRA_RSSI(rssi);
                            mDevice.setBondState(device.getBondState());
                            mDevice.setType(device.getType());
                            // A device seen again is removed by MAC and re-added at the end, so
                            // the list holds one entry per address with the latest RSSI and bond
                            // state. Scanning backwards keeps the index valid after the removal.
                            for (int i = list.size() - 1; i >= 0; i--) {
                                BlueDevice bleDevi = list.get(i);
                                if (mDevice.getDeviceMac().equals(bleDevi.getDeviceMac())) {
                                    list.remove(i);
                                    break;
                                }
                            }
                            list.add(mDevice);
                            adapterBlue.notifyDataSetChanged();
                        }
                    }
                } else if (BluetoothAdapter.ACTION_DISCOVERY_FINISHED.equals(action)) {
                    // Scan ended: scanning is enabled again, the radar stops and hides, and the
                    // no-device hint shows only if this scan matched nothing.
                    isScanOver = true;
                    btnScanDevices.setEnabled(true);
                    btnScanDevices.setText("搜索蓝牙读卡设备");
                    radarAnim.end();
                    radarView.setVisibility(View.INVISIBLE);
                    if (list.size() != 0) {
                        hintNotDevice.setVisibility(View.GONE);
                    } else {
                        hintNotDevice.setVisibility(View.VISIBLE);
                    }
                } else if (BluetoothDevice.ACTION_BOND_STATE_CHANGED.equals(action)) {
                    BluetoothDevice device = intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
                    if (device == null) {
                        return;
                    }
                    // All three bond states are handled the same way: the entry with the same MAC
                    // gets the new state and the list is redrawn. Devices not in the list are
                    // ignored.
                    switch (device.getBondState()) {
                        case BluetoothDevice.BOND_NONE:
                        case BluetoothDevice.BOND_BONDING:
                        case BluetoothDevice.BOND_BONDED:
                            for (int i = 0; i < list.size(); i++) {
                                BlueDevice mDevice = list.get(i);
                                if (device.getAddress().equals(mDevice.getDeviceMac())) {
                                    mDevice.setBondState(device.getBondState());
                                    adapterBlue.notifyDataSetChanged();
                                    break;
                                }
                            }
                            break;
                    }
                }
            }
        };
        IntentFilter filter = new IntentFilter();
        filter.addAction(BluetoothDevice.ACTION_FOUND);
        filter.addAction(BluetoothDevice.ACTION_BOND_STATE_CHANGED);
        filter.addAction(BluetoothAdapter.ACTION_DISCOVERY_FINISHED);
        // Registered once per onCreate; onDestroy unregisters it.
        activity.registerReceiver(broadcastReceiver, filter);

        //1.获取省接口
        model.getAreaTable("", new KaerReadCardModel.OnAreaListener() {
            @Override
            public void onSuccess(List<AreaObj> list) {
                listProvince.addAll(list);
            }

            @Override
            public void onFailed(String msg) {

            }
        });
    }

    /**
     * Wires every click handler, the reader and model callbacks, and finally the runtime
     * permission request, whose grant starts initConnectServer.
     */
    private void doListener() {
        btnCancel.setOnClickListener(v -> {
            finish();
        });
        // Tapping the picker overlay closes it without changing any pick.
        dialogLayout.setOnClickListener(v -> {
            dialogLayout.setVisibility(View.GONE);
        });
        btnRegister.setOnClickListener(v -> {
            // Checks run in a fixed order and stop at the first failure, so only one toast shows:
            // area levels, then education, political status and phone.
            if(areaObjProvince == null || areaObjCity == null || areaObjArea == null){
                Toast.makeText(activity, "省市区必选项未完成选择！", Toast.LENGTH_SHORT).show();
                return;
            }
            if(areaObjEducation == null){
                Toast.makeText(activity, "学历必选项未选择！", Toast.LENGTH_SHORT).show();
                return;
            }
            if(areaObjPoliticsStatus == null){
                Toast.makeText(activity, "政治面貌必选项未选择！", Toast.LENGTH_SHORT).show();
                return;
            }
            String phone = editTextPhone.getText().toString();
            // The phone number must be 11 characters, start with 1, and not start with 10, 11 or
            // 12. For example, 13812345678 passes; 12345678901 fails on its prefix and 1381234567
            // fails on its length.
            if(Utils.isEmpty(phone) || !phone.startsWith("1") || phone.startsWith("10") || phone.startsWith("11") || phone.startsWith("12") || 11 != phone.length()){
                Toast.makeText(activity, "未填写手机号码或输入有误！", Toast.LENGTH_SHORT).show();
                return;
            }
            String email = editTextEmail.getText().toString();
            // Email is optional and is sent as an empty string when left blank.
            if(Utils.isEmpty(email)){
                email = "";
            }
            tvLoadHint.setText("提交中,请稍后···");
            tvLoadHint.setVisibility(View.VISIBLE);
            // Sends area ids for province, city and area but names for education and political
            // status, plus the photo as Base64 at quality 90. The result arrives through the
            // register listener set below.
            model.doRegister(type, key, idCardItem.partyName, idCardItem.certNumber, idCardItem.certAddress,
                    idCardItem.certOrg, group_id, phone, email, areaObjProvince.getArea_id(), areaObjCity.getArea_id(), areaObjArea.getArea_id(),
                    idCardItem.nation, areaObjEducation.getArea_name(), areaObjPoliticsStatus.getArea_name(), Utils.getBase64FromBitmap(idCardItem.picBitmap, 90));
        });
        // selectType tells which field the shown list belongs to. Picking a province clears city
        // and area, and picking a city clears area, so a lower level never belongs to a changed
        // parent.
        adapterSelectText.setOnItemClickListener((parent, view, position, id) -> {
            switch (selectType) {
                case 1:
                    areaObjProvince = listSelectData.get(position);
                    tvProvince.setText(areaObjProvince.getArea_name());
                    tvCity.setText("");
                    tvArea.setText("");
                    areaObjCity = null;
                    areaObjArea = null;
                    break;
                case 2:
                    areaObjCity = listSelectData.get(position);
                    tvCity.setText(areaObjCity.getArea_name());
                    tvArea.setText("");
                    areaObjArea = null;
                    break;
                case 3:
                    areaObjArea = listSelectData.get(position);
                    tvArea.setText(areaObjArea.getArea_name());
                    break;
                case 4:
                    areaObjEducation = listSelectData.get(position);
                    tvEducation.setText(areaObjEducation.getArea_name());
                    break;
                case 5:
                    areaObjPoliticsStatus = listSelectData.get(position);
                    tvPoliticsStatus.setText(areaObjPoliticsStatus.getArea_name());
                    break;
            }
            dialogLayout.setVisibility(View.GONE);
        });
        tvProvince.setOnClickListener(v -> {
            // When provinces are cached, the dialog opens on them and listSelectData is refilled
            // only if another type was shown. Otherwise the provinces are fetched first and the
            // dialog opens once they arrive.
            if (listProvince.size() != 0) {
                if (1 != selectType) {
                    dialogTitle.setText("选择省");
                    selectType = 1;
                    listSelectData.clear();
                    listSelectData.addAll(listProvince);
                    adapterSelectText.notifyDataSetChanged();
                }else{
                    dialogTitle.setText("选择省");
                }
                dialogLayout.setVisibility(View.VISIBLE);
            } else {
                tvLoadHint.setText("加载中···");
                tvLoadHint.setVisibility(View.VISIBLE);
                // Model callbacks are posted to the UI thread before they touch views or the
                // adapter data.
                model.getAreaTable("", new KaerReadCardModel.OnAreaListener() {
                    @Override
                    public void onSuccess(List<AreaObj> list) {
                        activity.runOnUiThread(() -> {
                            tvLoadHint.setVisibility(View.GONE);
                            selectType = 1;
                            dialogTitle.setText("选择省");
                            listProvince.addAll(list);
                            listSelectData.clear();
                            listSelectData.addAll(list);
                            adapterSelectText.notifyDataSetChanged();
                            dialogLayout.setVisibility(View.VISIBLE);
                        });
                    }

                    @Override
                    public void onFailed(String msg) {
                        activity.runOnUiThread(() -> {
                            tvLoadHint.setVisibility(View.GONE);
                            Toast.makeText(activity, "获取省级数据失败：" + msg, Toast.LENGTH_SHORT).show();
                        });
                    }
                });
            }
        });
        tvCity.setOnClickListener(v -> {
            // If the city list is already loaded, it is shown again as it is. Otherwise a province
            // is required; the dialog opens at once with a loading hint and fills when the cities
            // for that province's id arrive.
            if (2 == selectType) {
                dialogLayout.setVisibility(View.VISIBLE);
                return;
            }
            if (null != areaObjProvince) {
                dialogTitle.setText("选择市");
                dialogLayout.setVisibility(View.VISIBLE);
                tvLoadHint.setText("加载中···");
                tvLoadHint.setVisibility(View.VISIBLE);
                model.getAreaTable(areaObjProvince.getArea_id(), new KaerReadCardModel.OnAreaListener() {
                    @Override
                    public void onSuccess(List<AreaObj> list) {
                        activity.runOnUiThread(() -> {
                            tvLoadHint.setVisibility(View.GONE);
                            // selectType becomes 2 only on success, so after a failure the next
                            // tap fetches again.
                            selectType = 2;
                            listSelectData.clear();
                            listSelectData.addAll(list);
                            adapterSelectText.notifyDataSetChanged();
                        });
                    }

                    @Override
                    public void onFailed(String msg) {
                        activity.runOnUiThread(() -> {
                            tvLoadHint.setVisibility(View.GONE);
                            Toast.makeText(activity, "获取市级数据失败：" + msg, Toast.LENGTH_SHORT).show();
                        });
                    }
                });
            } else {
                Toast.makeText(activity, "请先选择省级项后再试！", Toast.LENGTH_SHORT).show();
            }
        });
        tvArea.setOnClickListener(v -> {
            // Same flow as the city field, one level down, keyed by the chosen city's id.
            if (3 == selectType) {
                dialogLayout.setVisibility(View.VISIBLE);
                return;
            }
            if (null != areaObjCity) {
                dialogTitle.setText("选择区");
                dialogLayout.setVisibility(View.VISIBLE);
                tvLoadHint.setText("加载中···");
                tvLoadHint.setVisibility(View.VISIBLE);
                model.getAreaTable(areaObjCity.getArea_id(), new KaerReadCardModel.OnAreaListener() {
                    @Override
                    public void onSuccess(List<AreaObj> list) {
                        activity.runOnUiThread(() -> {
                            tvLoadHint.setVisibility(View.GONE);
                            selectType = 3;
                            listSelectData.clear();
                            listSelectData.addAll(list);
                            adapterSelectText.notifyDataSetChanged();
                        });
                    }

                    @Override
                    public void onFailed(String msg) {
                        activity.runOnUiThread(() -> {
                            tvLoadHint.setVisibility(View.GONE);
                            Toast.makeText(activity, "获取省级数据失败：" + msg, Toast.LENGTH_SHORT).show();
                        });
                    }
                });
            } else {
                Toast.makeText(activity, "请先选择省级项后再试！", Toast.LENGTH_SHORT).show();
            }
        });
        // Education comes from a list the model holds, so it opens without a fetch; the list is
        // refilled only when another type was shown.
        tvEducation.setOnClickListener(v -> {
            dialogTitle.setText("学历选择");
            dialogLayout.setVisibility(View.VISIBLE);
            if(4 == selectType){
                return;
            }
            selectType = 4;
            listSelectData.clear();
            listSelectData.addAll(model.getListEducation());
            adapterSelectText.notifyDataSetChanged();
        });
        // Political status works like education, using the model's own list and selectType 5.
        tvPoliticsStatus.setOnClickListener(v -> {
            dialogTitle.setText("政治面貌选择");
            dialogLayout.setVisibility(View.VISIBLE);
            if(5 == selectType){
                return;
            }
            selectType = 5;
            listSelectData.clear();
            listSelectData.addAll(model.getListPoliticsStatus());
            adapterSelectText.notifyDataSetChanged();
        });
        btnScanDevices.setOnClickListener(v -> {
            // With Bluetooth off, the tap only asks the adapter to enable and returns; another tap
            // is needed to scan.
            if (!bluetoothAdapter.isEnabled()) {
                bluetoothAdapter.enable();
                return;
            }
            // Before a discovery starts, any reader link is dropped, old results and the read
            // button are cleared, and the radar runs until ACTION_DISCOVERY_FINISHED.
            if (isScanOver) {
                isScanOver = false;
                btnScanDevices.setEnabled(false);
                btReadClient.disconnectBt();
                btnScanDevices.setText("搜索读卡设备中···");
                bluetoothAdapter.startDiscovery();
                radarView.setVisibility(View.VISIBLE);
                radarAnim.start();
                list.clear();
                adapterBlue.notifyDataSetChanged();
                btnReadCard.setVisibility(View.INVISIBLE);
                hintNotDevice.setVisibility(View.GONE);
            }
        });
        // Discovery is cancelled before connecting. The button stays disabled while a worker
        // thread runs the blocking connect or disconnect, and the result sets its text and whether
        // reading is offered. Reader state 0 leads to a connect and state 2 to a disconnect; other
        // states start neither.
        adapterBlue.setOnItemClickListener((button, deviceItem) -> {
            button.setEnabled(false);
            bluetoothAdapter.cancelDiscovery();
            if (btReadClient.getBtState() == 0) {
                button.setText("连接中···");
                new Thread(() -> {
                    boolean isConnect = btReadClient.connectBt(deviceItem.getDeviceMac());
                    activity.runOnUiThread(() -> {
                        if (isConnect) {
                            button.setText("关闭连接");
                            btnReadCard.setVisibility(View.VISIBLE);
                        } else {
                            button.setText("连    接");
                            btnReadCard.setVisibility(View.INVISIBLE);
                        }
                        button.setEnabled(true);
                    });
                }).start();
            } else if (2 == btReadClient.getBtState()) {
                new Thread(() -> {
                    // Here a true result means disconnectBt succeeded, so the button offers to
                    // connect again and reading is hidden.
                    boolean isConnect = btReadClient.disconnectBt();
                    activity.runOnUiThread(() -> {
                        if (isConnect) {
                            button.setText("连    接");
                            btnReadCard.setVisibility(View.INVISIBLE);
                        } else {
                            button.setText("关闭连接");
                            btnReadCard.setVisibility(View.VISIBLE);
                        }
                        button.setEnabled(true);
                    });
                }).start();
            }
        });
        // Only progress is used: the SDK reports a percentage while a card is read, and it is
        // shown on the UI thread.
        btReadClient.setClientCallback(new OnClientCallback() {
            @Override
            public void preExcute(long totalReadTime) {
            }

            @Override
            public void updateProgress(int progress) {
                activity.runOnUiThread(() -> {
                    readProHint.setText(progress + "%");
                });
            }

            @Override
            public void onConnectChange(int newState) {
            }
        });
        // Clears the previous card and form before reading, so a failed read leaves no old data
        // behind; ReadAsync enables the button again when it finishes.
        btnReadCard.setOnClickListener(v -> {
            btnReadCard.setEnabled(false);
            btnReadCard.setText("读取中");
            readProHint.setText("0%");
            resetData();
            new ReadAsync().execute();
        });
        //注册回调监听
        model.setOnRegisterListener(new KaerReadCardModel.OnRegisterListener() {
            @Override
            public void onSuccess(String key, String group_id, String userId) {
                activity.runOnUiThread(() -> {
                    tvLoadHint.setVisibility(View.GONE);
                    Intent intent = new Intent(activity, GroupInfoSetActivity.class);
                    intent.putExtra("key", key);
                    intent.putExtra("group_id", group_id);
                    intent.putExtra("user_id", userId);
                    intent.putExtra("type", type);
                    intent.putExtra("name", idCardItem.partyName);
                    if(Utils.isNotEmpty(group_name)){
                        intent.putExtra("group_name", group_name);
                    }
                    startActivity(intent);
                    resetData();
                });
            }

            @Override
            public void onFailed(String msg) {
                activity.runOnUiThread(() -> {
                    tvLoadHint.setVisibility(View.GONE);
                    Toast.makeText(activity, msg, Toast.LENGTH_LONG).show();
                });
            }
        });

        //权限请求
        AndPermission.with(this).runtime().permission(Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION)
                .onGranted(permissions -> {
                    //连接卡尔云
                    initConnectServer();
                }).onDenied(permissions -> {
            // On denial only a toast appears, and the server connection is never attempted.
            activity.runOnUiThread(() -> Toast.makeText(activity, "权限请求失败，界面功能无法正常运行，请允许请求的权限！", Toast.LENGTH_LONG).show());
        }).start();
    }

    /**
     * Connects the reader client to the remote service on a worker thread, since the call blocks,
     * using an account name and an MD5 digest of the password. Status 0 counts as connected; any
     * other code is logged with its description and shown as not connected.
     */
    void initConnectServer() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                int status = btReadClient.connectServer(activity, "wss://www.kaercloud.top", "YOUR_KAER_ACCOUNT", Utils.getMD5("YOUR_KAER_PASSWORD".getBytes()));
                Utils.logDebug(getClass(), "卡尔服务连接：" + CardCode.errorCodeDescription(status));
                activity.runOnUiThread(() -> {
                    if (status == 0) {
                        hintOfServer.setText("服务已连接");
                        hintOfServer.setTextColor(getResources().getColor(R.color.color_normal));
                    } else {
                        hintOfServer.setText("未连接到服务");
                        hintOfServer.setTextColor(getResources().getColor(R.color.color_abnormal));
                    }
                });
            }
        }).start();
    }

    /**
     * Reads one card off the main thread with readCert(protocolType). onPostExecute treats a
     * retCode of 1 as success and passes the card to doVerify; in every case it restores the read
     * button and clears the progress text.
     */
    class ReadAsync extends AsyncTask<Intent, Integer, IDCardItem> {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected void onPostExecute(IDCardItem result) {
            super.onPostExecute(result);
            activity.runOnUiThread(() -> {
                if (1 == result.retCode) {
                    doVerify(result);
                } else {
                    Toast.makeText(activity, "证件信息读取失败", Toast.LENGTH_LONG).show();
                }
                btnReadCard.setText("读  卡");
                btnReadCard.setEnabled(true);
                readProHint.setText("");
            });
        }

        @Override
        protected IDCardItem doInBackground(Intent... params) {
            IDCardItem idCardItem = btReadClient.readCert(protocolType);
            return idCardItem;
        }
    }

    private void updateInfo(IDCardItem mIDCardItem) {
        idCardItem = mIDCardItem;
        layoutEntering.setVisibility(View.VISIBLE);
        StringBuilder sb = new StringBuilder();
        sb.append("姓名：").append(mIDCardItem.partyName).append("\n");
        if ("I".equals(mIDCardItem.idCardType)) {
            sb.append("英文名：").append(mIDCardItem.englishName);
        }
        sb.append("性别：").append(mIDCardItem.gender);
        if ("J".equals(mIDCardItem.idCardType)) {
        } else {
            sb.append("\t\t\t\t\t\t\t\t民族：").append(mIDCardItem.nation).append("\n");
        }
        sb.append("出生：").append(mIDCardItem.bornDay).append("\n");
        if ("I".equals(mIDCardItem.idCardType)) {
        } else {
            sb.append("住址：").append(mIDCardItem.certAddress).append("\n");
        }
        sb.append("证件号码：").append(mIDCardItem.certNumber).append("\n");

        sb.append("签发机关：").append(mIDCardItem.certOrg).append("\n");
        sb.append("有效期限：").append(mIDCardItem.effDate).append(" - ").append(mIDCardItem.expDate).append("\n");
        idCardInfo.setText(sb.toString());

        if (mIDCardItem.picBitmap != null) {
            idCardIcon.setImageBitmap(mIDCardItem.picBitmap);
        }
    }

    //验证
    private void doVerify(IDCardItem mIdCardItem){
        // Sends the card number for verification. On success, the returned province id is matched
        // against listProvince; only a match preselects the province, sets selectType to 1 and
        // reveals the card and form through updateInfo. Because resetData ran before the read, no
        // match leaves the form hidden.
        tvLoadHint.setText("验证中···");
        tvLoadHint.setVisibility(View.VISIBLE);
        model.doVerifyToIdcard(type, key, group_id, mIdCardItem.certNumber, new KaerReadCardModel.OnVerifyListener() {
            @Override
            public void onSuccess(String province) {
                if(Utils.isNotEmpty(province)){
                    for(AreaObj areaObj: listProvince){
                        // Matching is by area id, not name, and stops at the first hit.
                        if(province.equals(areaObj.getArea_id())){
                            areaObjProvince = areaObj;
                            break;
                        }
                    }
                }
                activity.runOnUiThread(() -> {
                    tvLoadHint.setVisibility(View.GONE);
                    if(null != areaObjProvince){
                        selectType = 1;
                        tvProvince.setText(areaObjProvince.getArea_name());
                        updateInfo(mIdCardItem);
                    }
                });
            }

            @Override
            public void onFailed(String msg) {
                activity.runOnUiThread(() -> {
                    tvLoadHint.setVisibility(View.GONE);
                    // Verification failures appear in a dialog with a single OK button that also
                    // closes on an outside touch.
                    Dialog_Help dialog_help = new Dialog_Help(activity, "验证提示", msg, null);
                    dialog_help.show();
                    dialog_help.setBtnType(false);
                    dialog_help.setCanceledOnTouchOutside(true);
                    dialog_help.setOnlyButtonText("确定");
                });
            }
        });
    }

    //重置信息
    private void resetData(){
        // Clears the shown card, every pick, both text fields and selectType, then hides the form;
        // listProvince and listSelectData are kept. It runs before each read and after a
        // successful registration.
        idCardIcon.setImageBitmap(null);
        idCardInfo.setText("");
        tvProvince.setText("");
        tvCity.setText("");
        tvArea.setText("");
        tvEducation.setText("");
        tvPoliticsStatus.setText("");
        editTextPhone.setText("");
        editTextEmail.setText("");
        idCardItem = null;
        selectType = 0;
        areaObjProvince = null;
        areaObjCity = null;
        areaObjArea = null;
        areaObjEducation = null;
        areaObjPoliticsStatus = null;
        layoutEntering.setVisibility(View.INVISIBLE);
    }
}
