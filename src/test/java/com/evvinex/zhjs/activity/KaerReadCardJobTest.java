/*
 * Tests registering a worker from an ID card read by a Bluetooth reader. setUp enables the
 * Bluetooth adapter, sends "groupAddWorker" for team 61 to the host and opens
 * KaerReadCardActivity. cardOnReader writes a card file and points the kaer.card.file system
 * property at it. readCard then finds and connects the reader and taps read. After the card is
 * read, the form's pickers are filled and the register button is pressed. The tests check the
 * server's user record and the GroupInfoSetActivity that registration starts, or the refusals.
 */
package com.evvinex.zhjs.activity;

import static com.evvinex.HostSteps.TO_APP;
import static com.evvinex.HostSteps.face;
import static com.evvinex.HostSteps.grant;
import static com.evvinex.HostSteps.jpeg;
import static com.evvinex.HostSteps.layOut;
import static com.evvinex.HostSteps.open;
import static com.evvinex.HostSteps.openMain;
import static com.evvinex.HostSteps.send;
import static com.evvinex.HostSteps.texts;
import static com.evvinex.testing.Harness.idleUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.evvinex.MainActivity;
import com.evvinex.lxb.R;

import org.json.JSONObject;
import org.junit.After;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowBluetoothDevice;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import stubserver.attend.AttendServer;

/** A manager registers a worker into a team by reading his ID card with a Bluetooth reader. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class KaerReadCardJobTest {
    private static AttendServer server;
    private ActivityController<MainActivity> main;
    private ActivityController<KaerReadCardActivity> screen;

    @BeforeClass
    public static void startServer() throws Exception {
        server = AttendServer.start(0);
    }

    @AfterClass
    public static void stopServer() {
        if (server != null) server.stop();
    }

    @Before
    public void setUp() throws Exception {
        main = openMain();
        grant(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION);
        // Bluetooth is reported as enabled before the screen opens at the end of setUp.
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
        // group_name gives the team label on the screen and group_id 61 ends up as the registered
        // worker's pending_group.
        send(main.get(), TO_APP, "groupAddWorker", "{\"key\":\"key-contract-1001\",\"group_name\":\"木工班\",\"group_id\":61,\"type\":1}");
        screen = open(KaerReadCardActivity.class);
    }

    @After
    public void tearDown() {
        // Cleared so a later test never reads this test's card file.
        System.clearProperty("kaer.card.file");
        screen.pause().stop().destroy();
        main.pause().stop().destroy();
    }

    /** The card on the reader: the card file the reader stand-in reads, with its photo. */
    private static void cardOnReader(String name, String number) throws Exception {
        // Each call writes to a new temporary directory, so a second card in the same test does
        // not overwrite the first.
        File dir = Files.createTempDirectory("card").toFile();
        // The photo entry below names this JPEG, written beside card.json.
        Files.write(new File(dir, "photo.jpg").toPath(), jpeg(face(102, 126, 1)));
        JSONObject card = new JSONObject().put("partyName", name).put("gender", "男").put("nation", "汉")
                .put("bornDay", "19951212").put("certAddress", "浙江省杭州市西湖区文三路1号").put("certNumber", number)
                .put("certOrg", "杭州市公安局西湖分局").put("effDate", "20150101").put("expDate", "20350101").put("photo", "photo.jpg");
        File file = new File(dir, "card.json");
        Files.write(file.toPath(), card.toString().getBytes(StandardCharsets.UTF_8));
        // The property is set only after both files are written.
        System.setProperty("kaer.card.file", file.getPath());
    }

    /** Scans, the reader "KT8003" is found, connects to it and reads the card. */
    private void readCard() {
        // Scanning is started only once the screen shows its service-connected hint.
        idleUntil(() -> "服务已连接".equals(text(R.id.kaer_server_hint)), 5000);
        screen.get().findViewById(R.id.kaer_scan_devices).performClick();
        BluetoothDevice reader = ShadowBluetoothDevice.newInstance("00:11:22:33:44:55");
        shadowOf(reader).setName("KT8003");
        // The found broadcast carries the device and an RSSI, which must be a short extra.
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent(BluetoothDevice.ACTION_FOUND)
                .putExtra(BluetoothDevice.EXTRA_DEVICE, reader).putExtra(BluetoothDevice.EXTRA_RSSI, (short) -45));
        // Finishing discovery is sent after the found event, and the list must then hold exactly
        // the one reader.
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent(BluetoothAdapter.ACTION_DISCOVERY_FINISHED));
        idleUntil(() -> ((RecyclerView) screen.get().findViewById(R.id.kaer_recycler_view)).getAdapter().getItemCount() == 1, 5000);
        View row = layOut((RecyclerView) screen.get().findViewById(R.id.kaer_recycler_view)).getChildAt(0);
        // Each row shows the name and address on two lines.
        assertEquals("名称：KT8003\n地址：00:11:22:33:44:55", ((TextView) row.findViewById(R.id.adapter_blue_info)).getText().toString());
        row.findViewById(R.id.adapter_blue_connect).performClick();
        // The read button becomes visible only after the connection.
        idleUntil(() -> screen.get().findViewById(R.id.kaer_read_card).getVisibility() == View.VISIBLE, 5000);
        screen.get().findViewById(R.id.kaer_read_card).performClick();
    }

    /** Opens a picker (province/city/district/education/political status) and chooses the named entry. */
    private void choose(int field, String entry) {
        screen.get().findViewById(field).performClick();
        RecyclerView options = screen.get().findViewById(R.id.kaer_dialog_recycler);
        // The wait also needs the loading hint gone, because the options are fetched when the
        // picker opens.
        idleUntil(() -> screen.get().findViewById(R.id.kaer_load_hint_tv).getVisibility() != View.VISIBLE
                && texts(layOut(options)).contains(entry), 5000);
        for (int i = 0; i < options.getChildCount(); i++) {
            if (texts(options.getChildAt(i)).contains(entry)) options.getChildAt(i).performClick();
        }
        assertEquals(entry, text(field));
    }

    private String text(int id) {
        return ((TextView) screen.get().findViewById(id)).getText().toString();
    }

    @Test
    public void workerIsRegisteredFromHisIdCard() throws Exception {
        // The team label comes from the group_name sent in setUp.
        assertEquals("班组：木工班", text(R.id.kaer_group_name));
        cardOnReader("周明", "330106199512120032");
        readCard();

        idleUntil(() -> screen.get().findViewById(R.id.kaer_entering_layout).getVisibility() == View.VISIBLE, 5000);
        assertTrue(text(R.id.kaer_IDCard_info).contains("姓名：周明"));
        assertTrue(text(R.id.kaer_IDCard_info).contains("证件号码：330106199512120032"));
        // The province is filled from the card's address without a picker; the city and district
        // still have to be chosen.
        assertEquals("浙江省", text(R.id.kaer_province_tv));
        choose(R.id.kaer_city_tv, "杭州市");
        choose(R.id.kaer_area_tv, "西湖区");
        choose(R.id.kaer_education_tv, "高中");
        choose(R.id.kaer_politics_status_tv, "群众");
        ((EditText) screen.get().findViewById(R.id.kaer_phone_number_edt)).setText("13912345678");
        screen.get().findViewById(R.id.kaer_register_btn).performClick();

        // Registration succeeds when the screen starts its next activity, which is then opened to
        // read its extras.
        idleUntil(() -> shadowOf(screen.get()).peekNextStartedActivity() != null, 5000);
        ActivityController<GroupInfoSetActivity> details = open(GroupInfoSetActivity.class);
        assertEquals("人员姓名：周明\t\t班组：木工班", ((TextView) details.get().findViewById(R.id.rg_group_set_user_name_tv)).getText().toString());
        JSONObject worker = server.store().user(details.get().getIntent().getStringExtra("user_id"));
        assertEquals("330106199512120032", worker.getString("id_card"));
        // The server stores region codes for the chosen names, not the names themselves.
        assertEquals("330000", worker.getString("province"));
        assertEquals("330100", worker.getString("city"));
        assertEquals("330106", worker.getString("county"));
        assertEquals("高中", worker.getString("education"));
        assertEquals("群众", worker.getString("political"));
        assertEquals("13912345678", worker.getString("tel"));
        // Team 61 from groupAddWorker is kept on the user as pending_group.
        assertEquals("61", worker.getString("pending_group"));
        // The card photo is stored under an idcard/ path.
        assertTrue(worker.getString("id_photo").startsWith("idcard/"));
        details.pause().stop().destroy();
    }

    /** A person already on the project is refused at the check; a bad phone number or a missing choice is refused before sending. */
    @Test
    public void knownWorkerAndIncompleteFormAreRefused() throws Exception {
        // This card number belongs to a worker the server already has on the project.
        cardOnReader("张伟", "330106199003074517");
        readCard();
        idleUntil(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing(), 5000);
        assertTrue(texts(ShadowDialog.getLatestDialog().getWindow().getDecorView()).contains("注册人员已存在该项目中，无需添加！"));
        // The entry form stays invisible after the refusal.
        assertEquals(View.INVISIBLE, screen.get().findViewById(R.id.kaer_entering_layout).getVisibility());
        // The refusal dialog is dismissed before the second read.
        ShadowDialog.getLatestDialog().dismiss();

        cardOnReader("周明", "330106199512120032");
        // The second card is read over the existing connection, without scanning again.
        screen.get().findViewById(R.id.kaer_read_card).performClick();
        idleUntil(() -> screen.get().findViewById(R.id.kaer_entering_layout).getVisibility() == View.VISIBLE, 5000);
        choose(R.id.kaer_city_tv, "杭州市");
        choose(R.id.kaer_area_tv, "滨江区");
        screen.get().findViewById(R.id.kaer_register_btn).performClick();
        // Education is checked before the phone number, so this refusal comes first.
        assertEquals("学历必选项未选择！", ShadowToast.getTextOfLatestToast());
        choose(R.id.kaer_education_tv, "本科");
        choose(R.id.kaer_politics_status_tv, "共青团员");
        ((EditText) screen.get().findViewById(R.id.kaer_phone_number_edt)).setText("11912345678");
        screen.get().findViewById(R.id.kaer_register_btn).performClick();
        // A number starting with 11 is refused, even though it has eleven digits.
        assertEquals("未填写手机号码或输入有误！", ShadowToast.getTextOfLatestToast());
        // Nothing was started, so no registration was sent.
        assertEquals(null, shadowOf(screen.get()).peekNextStartedActivity());
    }
}
