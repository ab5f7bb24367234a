/*
 * Sends HTTP POST requests over HttpURLConnection and returns the response body as a string.
 * submitPostData form-encodes a map through getRequestData and encode, reads a 200 reply with
 * dealResponseResult, and returns a small errMsg string instead of throwing on other codes or
 * exceptions. getUserId builds one such request and caches the id from its JSON reply in a static
 * field, so later calls skip the network. getHttpPost sends a body built by the caller and returns
 * a fixed errorcode -1 string on failure.
 */
package com.evvinex.help;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

import org.json.JSONObject;

public class HttpUtils {

    public static String submitPostData(String strUrlPath, Map params) {
        // URLEncoder output is pure ASCII, so converting it with the default charset gives the
        // same bytes on any device.
        byte[] data = getRequestData(params).toString().getBytes();
        try {
            URL url = new URL(strUrlPath);
            HttpURLConnection httpURLConn = (HttpURLConnection) url.openConnection();
            // Sets a 3 second connect timeout and no read timeout.
            httpURLConn.setConnectTimeout(3000);
            httpURLConn.setDoInput(true);
            httpURLConn.setDoOutput(true);
            httpURLConn.setRequestMethod("POST");
            httpURLConn.setUseCaches(false);
            httpURLConn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
            httpURLConn.setRequestProperty("Content-Length", String.valueOf(data.length));
            httpURLConn.connect();
            OutputStream outputStream = httpURLConn.getOutputStream();
            DataOutputStream dataOutputStream = new DataOutputStream(outputStream);
            dataOutputStream.write(data);
            // getResponseCode completes the request and blocks until the status line arrives.
            int response = httpURLConn.getResponseCode();
            if (response == HttpURLConnection.HTTP_OK) {
                InputStream inptStream = httpURLConn.getInputStream();
                return dealResponseResult(inptStream);
            }
            // A non-200 status becomes text such as {"errMsg":404}.
            return "{\"errMsg\":" + response + "}";
        } catch (Exception e) {
            // Exceptions, such as an invalid URL or a connect timeout, become an errMsg string
            // rather than propagating to the caller.
            return "{\"errMsg\": " + e.toString() + "}";
        }
    }

    private static StringBuffer getRequestData(Map params) {
        StringBuffer stringBuffer = new StringBuffer();
        try {
            // Nested maps become bracketed keys, so {a=1, b={x=2}} gives a=1&b[x]=2, with the
            // pairs in map iteration order.
            for (Map.Entry entry : (Set<Map.Entry>) params.entrySet()) {
                String name = (String) entry.getKey();
                if (entry.getValue() instanceof Map) {
                    Map temp = (Map) entry.getValue();
                    for (Map.Entry entry1 : (Set<Map.Entry>) temp.entrySet()) {
                        String name2 = (String) entry1.getKey();
                        // A value that is not a String throws ClassCastException, which the catch
                        // below swallows, leaving the pairs built so far.
                        String value2 = (String) entry1.getValue();
                        stringBuffer.append(encode(name)).append("[").append(encode(name2)).append("]=").append(encode(value2)).append("&");
                    }
                } else {
                    String value = (String) entry.getValue();
                    stringBuffer.append(encode(name)).append("=").append(encode(value)).append("&");
                }
            }
            // Removes the trailing "&". With an empty map the buffer is empty, so this throws, the
            // catch swallows it, and the body stays empty.
            stringBuffer.deleteCharAt(stringBuffer.length() - 1);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return stringBuffer;
    }

    private static String encode(String s) throws UnsupportedEncodingException {
        // String.valueOf turns a null key or value into the text "null" before encoding.
        return URLEncoder.encode(String.valueOf(s), "UTF-8");
    }

    /**
     * Reads to end of stream in 1 KB chunks and decodes with the platform default charset. A read
     * error keeps whatever bytes arrived before it.
     */
    private static String dealResponseResult(InputStream inputStream) {
        String resultData = null;
        ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
        byte[] data = new byte[1024];
        int len = 0;
        try {
            while ((len = inputStream.read(data)) != -1) {
                byteArrayOutputStream.write(data, 0, len);
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        resultData = new String(byteArrayOutputStream.toByteArray());
        return resultData;
    }


    private static String userId;

    /**
     * 根据 key 获取 userId 并缓存
     *
     * @param url
     * @param type
     * @param code
     * @return
     */
    public static String getUserId(String url, String type, String code) {
        // A cached empty string or "0" counts as no id and is fetched again, and type and code are
        // ignored once a real id is cached.
        if (userId != null && !"".equals(userId) && !"0".equals(userId)) {
            return userId;
        }
        try {
            Map<String, String> params = new HashMap<>();
            params.put("act", "attendance_login");
            params.put("op", "get_info_from_key");
            params.put("type", type);
            params.put("key", code);
            String returnStr = submitPostData(url, params);
            // Expects a reply whose data field is itself a JSON string holding id. The error
            // strings from submitPostData have no data field, so they end in the catch and the
            // method returns null.
            JSONObject jsonObject = new JSONObject(returnStr);
            String data = jsonObject.getString("data");
            JSONObject returnObj = new JSONObject(data);
            userId = returnObj.getString("id");
            return userId;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    public static String getHttpPost(String strUrl,String json) {
        InputStream inputStream = null;
        ByteArrayOutputStream outStream = null;
        try {
            URL url = new URL(strUrl);
            HttpURLConnection urlConnection = (HttpURLConnection) url.openConnection();
            urlConnection.setDoOutput(true);
            urlConnection.setDoInput(true);
            urlConnection.setUseCaches(true);
            urlConnection.setRequestProperty("User-Agent","client=AndroidApp");
            urlConnection.setRequestMethod("POST");
            urlConnection.setConnectTimeout(1000 * 10);
            // The body is encoded with the platform default charset, while the reply is decoded as
            // UTF-8 below.
            byte[] entitydata = json.getBytes();
            urlConnection.setRequestProperty("Content-Length", ""+entitydata.length);
            urlConnection.setDoOutput(true);
            OutputStream outpuStream = urlConnection.getOutputStream();
            outpuStream.write(entitydata);

            // Unlike submitPostData, this sends no Content-Type and maps both non-200 replies and
            // exceptions to the same fixed errorcode -1 string.
            int responseCode = urlConnection.getResponseCode();
            if (200 == responseCode) {
                inputStream = urlConnection.getInputStream();
                outStream = new ByteArrayOutputStream();
                byte[] cache = new byte[1024];
                int length = 0;
                while ((length = inputStream.read(cache)) != -1) {
                    outStream.write(cache, 0, length);
                }
                String str = new String(outStream.toByteArray(), StandardCharsets.UTF_8);
                try{
                    urlConnection.disconnect();
                }catch (Exception e){
                    e.printStackTrace();
                }
                return str;
            } else {
                urlConnection.disconnect();
                return "{\"errorcode\":-1,\"data\":\"连接失败!\"}";
            }
        } catch (Exception e) {
            e.printStackTrace();
            return "{\"errorcode\":-1,\"data\":\"连接失败!\"}";
        }
    }
}
