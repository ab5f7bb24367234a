// Stand-in for the Kaer ID-card reader SDK's com.kaer.sdk.bt.BtReadClient (not served), i.e. for a
// Bluetooth ID-card reader and its card-decoding service. Nothing is contacted: connecting to a
// reader takes a well-formed Bluetooth address, connecting to the service takes a ws:// or wss://
// address with an account and password. A read then gives the card the user supplies: the JSON
// file named by the system property "kaer.card.file", keyed by the IDCardItem field names
// (idCardType, partyName, englishName, gender, nation, bornDay, certAddress, certNumber, certOrg,
// effDate, expDate; missing ones read as "") plus an optional "photo" image file path (relative to
// the card file's folder). Without a card file the read answers CardCode.NO_CARD.
package com.kaer.sdk.bt;

import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.graphics.BitmapFactory;
import android.util.Log;

import com.kaer.sdk.IDCardItem;
import com.kaer.sdk.OnClientCallback;
import com.kaer.sdk.utils.CardCode;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

public class BtReadClient {
    public static final String CARD_FILE_PROPERTY = "kaer.card.file";

    private static final String TAG = "BtReadClient";
    private static final int STATE_DISCONNECTED = 0;
    private static final int STATE_CONNECTED = 2;

    private static BtReadClient instance;

    private volatile int btState = STATE_DISCONNECTED;
    private volatile boolean serverConnected;
    private volatile OnClientCallback clientCallback;
    private volatile boolean logEnabled;

    private BtReadClient() {
    }

    public static synchronized BtReadClient getInstance() {
        if (instance == null) {
            instance = new BtReadClient();
        }
        return instance;
    }

    public void enableLog(boolean enable) {
        logEnabled = enable;
    }

    public void setClientCallback(OnClientCallback callback) {
        clientCallback = callback;
    }

    /** 0 when no reader is connected, 2 when one is. */
    public int getBtState() {
        return btState;
    }

    public boolean connectBt(String mac) {
        if (!BluetoothAdapter.checkBluetoothAddress(mac)) {
            log("connectBt: not a Bluetooth address: " + mac);
            return false;
        }
        setBtState(STATE_CONNECTED);
        return true;
    }

    public boolean disconnectBt() {
        setBtState(STATE_DISCONNECTED);
        return true;
    }

    public int connectServer(Context context, String url, String account, String password) {
        if (context == null || url == null || !(url.startsWith("ws://") || url.startsWith("wss://"))
                || account == null || account.isEmpty() || password == null || password.isEmpty()) {
            log("connectServer: " + CardCode.errorCodeDescription(CardCode.INVALID_PARAM));
            return CardCode.INVALID_PARAM;
        }
        serverConnected = true;
        return CardCode.SERVER_CONNECTED;
    }

    public void disconnectServer() {
        serverConnected = false;
    }

    /** Reads the card on the reader; never null, see retCode. */
    public IDCardItem readCert(int protocolType) {
        if (btState != STATE_CONNECTED) {
            return failed(CardCode.BT_NOT_CONNECTED);
        }
        if (!serverConnected) {
            return failed(CardCode.SERVER_NOT_CONNECTED);
        }
        String path = System.getProperty(CARD_FILE_PROPERTY);
        if (path == null || path.isEmpty() || !new File(path).isFile()) {
            return failed(CardCode.NO_CARD);
        }
        File cardFile = new File(path);
        progress(0);
        JSONObject card;
        try {
            card = new JSONObject(readText(cardFile));
        } catch (IOException | JSONException e) {
            log("readCert: " + e);
            return failed(CardCode.CARD_DATA_ERROR);
        }
        progress(50);
        IDCardItem item = new IDCardItem(CardCode.READ_SUCCESS);
        item.idCardType = card.optString("idCardType");
        item.partyName = card.optString("partyName");
        item.englishName = card.optString("englishName");
        item.gender = card.optString("gender");
        item.nation = card.optString("nation");
        item.bornDay = card.optString("bornDay");
        item.certAddress = card.optString("certAddress");
        item.certNumber = card.optString("certNumber");
        item.certOrg = card.optString("certOrg");
        item.effDate = card.optString("effDate");
        item.expDate = card.optString("expDate");
        String photo = card.optString("photo");
        if (!photo.isEmpty()) {
            File photoFile = new File(photo);
            if (!photoFile.isAbsolute()) {
                photoFile = new File(cardFile.getAbsoluteFile().getParentFile(), photo);
            }
            item.picBitmap = BitmapFactory.decodeFile(photoFile.getPath());
        }
        progress(100);
        return item;
    }

    private IDCardItem failed(int code) {
        log("readCert: " + CardCode.errorCodeDescription(code));
        return new IDCardItem(code);
    }

    private void setBtState(int state) {
        boolean changed = btState != state;
        btState = state;
        OnClientCallback callback = clientCallback;
        if (changed && callback != null) {
            callback.onConnectChange(state);
        }
    }

    private void progress(int percent) {
        OnClientCallback callback = clientCallback;
        if (callback != null) {
            callback.updateProgress(percent);
        }
    }

    private void log(String message) {
        if (logEnabled) {
            Log.d(TAG, message);
        }
    }

    private static String readText(File file) throws IOException {
        try (InputStream in = new FileInputStream(file)) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            int n;
            while ((n = in.read(buffer)) != -1) {
                out.write(buffer, 0, n);
            }
            return out.toString("UTF-8");
        }
    }
}
