/*
 * Wraps the WeChat open SDK for login, payment and webpage sharing, plus the signing helpers that
 * payment needs. regToWx must run first: it creates and registers the IWXAPI kept in api, which
 * the login, pay, share and install-check methods all call and would fail on while it is null.
 * payForWechat builds a pay request from a JSON order, fills its nonce with getRandomString and
 * signs it with createSign. createSign joins the sorted parameters and hashes them through
 * md5Password. parseXml turns a flat XML reply into a JSONObject whose keys include the appid,
 * mch_id and prepay_id that payForWechat reads.
 */
package com.evvinex.yoyolib.sharedispose;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.util.Xml;
import android.widget.Toast;

import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage;
import com.tencent.mm.opensdk.modelmsg.WXWebpageObject;
import com.tencent.mm.opensdk.modelpay.PayReq;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.Set;
import java.util.SortedMap;
import java.util.TreeMap;

import org.json.JSONObject;
import org.xmlpull.v1.XmlPullParser;

/**
 * 分享/ 平台授权
 */
public class ShareDispose {

    /**
     * Set only by regToWx; every method below that sends or checks through it assumes regToWx has
     * already run.
     */
    private IWXAPI api;
    private String appId="";
    public ShareDispose() { }
    /**
     * 打开微信授权
     */
    public boolean regToWx(Context context,String appId) {
        // The handle is created with signature checking on (third argument true) and registered
        // before the install check, so api is set even when this method returns false.
        api = WXAPIFactory.createWXAPI(context, appId, true);
        api.registerApp(appId);
        // When the check fails the user sees a short toast and the caller gets false, while api
        // stays registered.
        if (!isWeChatAppInstalled(context)) {
            Toast.makeText(context, "\u60a8\u624b\u673a\u4e0a\u6ca1\u6709\u5b89\u88c5\u5fae\u4fe1\u7a0b\u5e8f\u3002", Toast.LENGTH_SHORT).show();
            return false;
        }
        return true;
    }


    /**
     * 微信登录
     */
    public void loginForWechat() {
        SendAuth.Req req = new SendAuth.Req();
        // sendReq only dispatches the request and this method returns nothing, so the login result
        // must come back through the SDK's response path.
        req.scope = "snsapi_userinfo";
        req.state = "wechat_sdk_demo_test";
        api.sendReq(req);
    }

    /**
     * 微信支付
     *
     * @param prepay_id
     */
    public void payForWechat(JSONObject prepay_id) {
        // Only appid, mch_id and prepay_id come from the JSON; optString gives an empty string for
        // a missing key, and createSign then leaves that key out of the signature.
        final PayReq request = new PayReq();
        request.appId = prepay_id.optString("appid");
        request.partnerId = prepay_id.optString("mch_id");
        request.prepayId = prepay_id.optString("prepay_id");
        request.packageValue = "Sign=WXPay";
        // A fresh 32-character nonce is drawn on every call.
        request.nonceStr = getRandomString(32);
        // Timestamp in whole seconds, e.g. 1700000000123 ms becomes the string 1700000000.
        request.timeStamp = System.currentTimeMillis()/1000 + "";//时间戳
        // A TreeMap keeps keys in ascending order, so createSign joins them as appid, noncestr,
        // package, partnerid, prepayid, timestamp; these are lowercase names without underscores,
        // unlike the JSON keys read above.
        SortedMap<Object, Object> parameters = new TreeMap<Object, Object>();
        parameters.put("appid", request.appId);
        parameters.put("noncestr", request.nonceStr);
        parameters.put("package", request.packageValue);
        parameters.put("partnerid", request.partnerId);
        parameters.put("prepayid", request.prepayId);
        parameters.put("timestamp", request.timeStamp);
        // The signature covers exactly the values already set on request, so a field changed after
        // this line would no longer match sign.
        request.sign = createSign(parameters);
        api.sendReq(request);
    }

    /**
     * Shares a link with a fixed title and description and a thumbnail made from bitmap;
     * flagWeixin 0 targets a chat session, and any other value, e.g. 1 or -1, targets the
     * timeline.
     */
    public void shareToWxUrl(String webUrl, Bitmap bitmap, int flagWeixin) {
        WXWebpageObject webpage = new WXWebpageObject();
        webpage.webpageUrl = webUrl;
        WXMediaMessage msg = new WXMediaMessage(webpage);
        msg.title = "\u52b3\u901a\u7528";
        msg.description = "\u7528\u52b3\u901a\uff0c\u7528\u5de5\u6253\u5de5\u66f4\u8f7b\u677e\uff01";
        // imgToArray recycles the passed bitmap, so the caller must not draw or reuse it after
        // this call.
        msg.thumbData =imgToArray(bitmap);

        SendMessageToWX.Req req = new SendMessageToWX.Req();
        // The transaction id is webpage followed by the current milliseconds, e.g.
        // webpage1700000000123.
        req.transaction = buildTransaction("webpage");
        req.message = msg;
        /**
         * 发送到朋友圈                     SendMessageToWX.Req.WXSceneTimeline
         *发送到聊天界面                   SendMessageToWX.Req.WXSceneSession
         *发送到收藏                      SendMessageToWX.Req.WXSceneFavorite
         */
        if (flagWeixin == 0) {
            req.scene = SendMessageToWX.Req.WXSceneSession;
        } else {
            req.scene = SendMessageToWX.Req.WXSceneTimeline;
        }

        api.sendReq(req);
    }
    /**
     * Encodes the bitmap as PNG, where the quality of 100 has no effect because the format is
     * lossless, and returns the bytes; the bitmap is recycled here, so ownership passes to this
     * method.
     */
    public byte[] imgToArray(Bitmap bitmapIn){

        ByteArrayOutputStream output = new ByteArrayOutputStream();

        Bitmap bitmap = bitmapIn;

        bitmap.compress(Bitmap.CompressFormat.PNG, 100, output);

        // Recycling must follow compress; in the other order compress would run on a recycled
        // bitmap.
        bitmap.recycle();

        byte[] finalByte = output.toByteArray();

        return finalByte;
    }

    private String buildTransaction(final String type) {
        // A null type yields only the millisecond clock; otherwise type is prefixed, so two calls
        // in the same millisecond give equal ids.
        return (type == null) ? String.valueOf(System.currentTimeMillis()) : type + System.currentTimeMillis();
    }

    public boolean isWeChatAppInstalled(Context context) {
        // The SDK is asked first; only when it returns false is every installed package scanned
        // for the WeChat package name, compared ignoring case.
        if (api.isWXAppInstalled()) {
            return true;
        } else {
            //SDK未检测到微信，继续通过包名搜索
            final PackageManager packageManager = context.getPackageManager();// 获取packagemanager
            final List<PackageInfo> pinfo = packageManager.getInstalledPackages(0);// 获取所有已安装程序的包信息
            // The null guard lets a missing list fall through to false.
            if (pinfo != null) {
                for (int i = 0; i < pinfo.size(); i++) {
                    if (pinfo.get(i).packageName.equalsIgnoreCase("com.tencent.mm")) {
                        return true;
                    }
                }
            }
        }
        return false;
    }


    /*-------------------------------+
    | XML文件解析                    |
    +------------------------------*/
    public JSONObject parseXml(String xml) {
        // Creates the JSONObject when the root xml tag opens and copies the text of ten known
        // child tags into it under the same names; other tags are skipped, and any parse or JSON
        // error is printed and ends parsing early.
        XmlPullParser pullParser = Xml.newPullParser();
        // getBytes uses the platform default charset while the parser is told UTF-8; on Android
        // the default is UTF-8, so the two agree.
        ByteArrayInputStream tInputStringStream = new ByteArrayInputStream(xml.getBytes());
        JSONObject jsonObject = null;
        try {
            pullParser.setInput(tInputStringStream, "UTF-8");
            //激活解析器
            int event = pullParser.getEventType();
            while (event != XmlPullParser.END_DOCUMENT) {
                switch (event) {
                    //文档开始
                    case XmlPullParser.START_DOCUMENT:
                        break;
                    case XmlPullParser.START_TAG:
                        if (pullParser.getName().equals("xml")) {
                            jsonObject = new JSONObject();
                        } else if (pullParser.getName().equals("return_code")) {
                            // next() moves onto the element's text; for an empty element such as
                            // <sign></sign> it lands on END_TAG, getText() returns null there, and
                            // put with null leaves the key out.
                            pullParser.next();
                            jsonObject.put("return_code", pullParser.getText());
                        } else if (pullParser.getName().equals("return_msg")) {
                            pullParser.next();
                            jsonObject.put("return_msg", pullParser.getText());
                        } else if (pullParser.getName().equals("appid")) {
                            pullParser.next();
                            jsonObject.put("appid", pullParser.getText());
                        } else if (pullParser.getName().equals("mch_id")) {
                            pullParser.next();
                            jsonObject.put("mch_id", pullParser.getText());
                        } else if (pullParser.getName().equals("device_info")) {
                            pullParser.next();
                            jsonObject.put("device_info", pullParser.getText());
                        } else if (pullParser.getName().equals("nonce_str")) {
                            pullParser.next();
                            jsonObject.put("nonce_str", pullParser.getText());
                        } else if (pullParser.getName().equals("sign")) {
                            pullParser.next();
                            jsonObject.put("sign", pullParser.getText());
                        } else if (pullParser.getName().equals("result_code")) {
                            pullParser.next();
                            jsonObject.put("result_code", pullParser.getText());
                        } else if (pullParser.getName().equals("prepay_id")) {
                            pullParser.next();
                            jsonObject.put("prepay_id", pullParser.getText());
                        } else if (pullParser.getName().equals("trade_type")) {
                            pullParser.next();
                            jsonObject.put("trade_type", pullParser.getText());
                        }
                        break;
                    //标签结束
                    case XmlPullParser.END_TAG:
                        //xml文档结束
                        if (pullParser.getName().equals("xml")) {
                            pullParser.next();
                        }
                        break;
                }
                // Every branch falls through to this single advance, so a field branch that
                // already called next() ends on the field's text and this call moves past it.
                event = pullParser.next();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Null when no xml root tag was seen, or a partly filled object if an error stopped
        // parsing.
        return jsonObject;
    }

    /**
     * 获取随机字符串 用于签名
     */
    public static String getRandomString(int length) {
        String str = "zxcvbnmlkjhgfdsaqwertyuiopQWERTYUIOPASDFGHJKLZXCVBNM1234567890";
        Random random = new Random();
        StringBuffer sb = new StringBuffer();
        for (int i = 0; i < length; i++) {
            // Indexes 0 to 61 cover exactly the 62 characters of the alphabet; a length of 0 or
            // less gives an empty string.
            int number = random.nextInt(62);
            sb.append(str.charAt(number));
        }
        return sb.toString();
    }


    /**
     * 微信支付签名算法
     *
     * @param parameters
     * @return
     */
    public static String createSign(SortedMap<Object, Object> parameters) {
        // Joins every entry whose value is neither null nor empty, except sign and key, as k=v& in
        // the map's sorted order, then appends the key parameter last; e.g. {appid=a, noncestr=n}
        // becomes appid=a&noncestr=n&key= plus the configured value before hashing.
        StringBuffer sb = new StringBuffer();
        Set es = parameters.entrySet();
        Iterator it = es.iterator();
        while (it.hasNext()) {
            Map.Entry entry = (Map.Entry) it.next();
            // Keys are cast to String, so a non-String key throws ClassCastException.
            String k = (String) entry.getKey();
            Object v = entry.getValue();
            // Skipping sign lets a map that already holds a signature be signed again with the
            // same result, and skipping key keeps it from appearing twice.
            if (null != v && !"".equals(v)
                    && !"sign".equals(k) && !"key".equals(k)) {
                sb.append(k + "=" + v + "&");
            }
        }
        sb.append("key=" + "YOUR_WECHAT_PAY_API_KEY");
        // md5Password yields lowercase hex, which is uppercased here; if it fails it returns an
        // empty string, so the signature is empty too.
        String sign = ShareDispose.md5Password(sb.toString()).toUpperCase();
        return sign;
    }


    /**
     * MD5加密(32位小写)
     */
    public static String md5Password(String password) {
        try {
            // Hashes the default-charset bytes of the input and writes each of the 16 digest bytes
            // as two lowercase hex digits, giving 32 characters.
            MessageDigest digest = java.security.MessageDigest.getInstance("md5");
            byte[] result = digest.digest(password.getBytes());
            StringBuffer buffer = new StringBuffer();
            for (byte b : result) {
                // Masking with 0xff maps a negative byte into 0 to 255, e.g. -1 becomes 255 and
                // prints as ff rather than the sign-extended ffffffff.
                int number = b & 0xff;
                String str = Integer.toHexString(number);
                // A single-digit value gets a leading zero so each byte stays two characters, e.g.
                // 10 becomes 0a.
                if (str.length() == 1) {
                    buffer.append("0");
                }
                buffer.append(str);
            }
            return buffer.toString();
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
            // Both catch paths print the error and end with an empty string, so callers cannot
            // tell a failure apart from a hash.
            return "";
        } catch (Exception f) {
            f.printStackTrace();
        }
        return "";
    }
}
