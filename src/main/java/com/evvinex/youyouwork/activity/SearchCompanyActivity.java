/*
 * Searches for companies by a typed keyword and lists each hit as a tappable row. Pressing Enter
 * in the search box clears old rows and checks whether the text is a valid organization code,
 * which decides the query field. It then sends an encrypted request. The network callback fills
 * companyData and posts to handler, which rebuilds the rows on the thread that created it. Tapping
 * a row opens CompanyInfoActivity with that company's id. Cancel and Back return to
 * CompanyManagerActivity, and the new button goes to NewCompanyActivity.
 */
package com.evvinex.youyouwork.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.evvinex.LTYApplication;
import com.evvinex.lxb.R;
import com.evvinex.youyouwork.datamodle.CompanyInfoData;
import com.evvinex.youyouwork.help.StatusBarUtils;
import com.evvinex.youyouwork.help.ToastHelp;
import com.evvinex.youyouwork.network.HttpDispose;
import com.evvinex.yoyolib.lib.help.DESHelp;
import com.evvinex.yoyolib.lib.help.DataDispose;
import com.evvinex.yoyolib.lib.help.ImageLoader;
import com.evvinex.yoyolib.lib.help.SmartMemoryCache;
import com.evvinex.yoyolib.lib.http.HttpLib;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.regex.Pattern;

import org.json.JSONObject;

public class SearchCompanyActivity extends Activity {
    /**
     * Message codes read by handler: SHOW_TOAST carries text under the bundle key "data", and
     * SHOW_SEARCH_RESULT means companyData already holds the new results.
     */
    private final int SHOW_TOAST = 0x9f;
    private final int SHOW_SEARCH_RESULT = 0x01;
    private EditText search_group_edit;
    private LinearLayout group_search_result;
    private Button search_cancel_btn, new_group_btn;
    private Context context;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        StatusBarUtils.setStatusBarColor(this);
        super.onCreate(savedInstanceState);
        context = this;
        setContentView(R.layout.activity_search_group);
        // FindId also wires the listeners, so it has to run after setContentView, once the views
        // exist.
        FindId();
    }


    /**
     * 寻找控件id
     */
    private void FindId() {
        group_search_result = (LinearLayout) findViewById(R.id.group_search_result);
        search_group_edit = (EditText) findViewById(R.id.search_group_edit);
        search_cancel_btn = (Button) findViewById(R.id.search_cancel_btn);
        new_group_btn = (Button) findViewById(R.id.new_group_btn);
        onListener();
    }

    /**
     * 监听事件
     */
    private void onListener() {
        search_group_edit.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                // Only Enter on key release starts a search, so one press sends one request
                // instead of one on down and one on up.
                if (keyCode == KeyEvent.KEYCODE_ENTER && event.getAction() == KeyEvent.ACTION_UP) {
                    //隐藏软键盘
                    InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(((Activity) context).getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
                    // Empty or whitespace-only input sends nothing, and the rows already shown
                    // stay.
                    if (search_group_edit.getText().toString().trim().length() > 0) {
                        try {
                            group_search_result.removeAllViews();
                        } catch (Exception e1) {
                            e1.printStackTrace();
                        }
                        Log.e("", "搜索:" + search_group_edit.getText().toString().trim());
                        //判断是否为组织机构代码
                        if (cheakOrgCode(search_group_edit.getText().toString().trim())) {
                            Log.e("", "是组织机构代码");
                            searchGroupInfo("licence_id", search_group_edit.getText().toString().trim());
                        } else {
                            Log.e("", "不是组织机构代码");
                            searchGroupInfo("company_name", search_group_edit.getText().toString().trim());
                        }
                    }
                }
                // Returning false lets the EditText still handle the key in its default way.
                return false;
            }
        });
        search_cancel_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Cancel mirrors the Back key in onKeyDown: it opens the company list and finishes
                // this page, so the search page is not left on the stack.
                Intent intent = new Intent();
                intent.setClass(context, CompanyManagerActivity.class);
                startActivity(intent);
                overridePendingTransition(R.anim.activity_in, R.anim.activity_out);
                SearchCompanyActivity.this.finish();
            }
        });
        new_group_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    Intent intent = new Intent();
                    intent.setClass(context, NewCompanyActivity.class);
                    startActivity(intent);
                    SearchCompanyActivity.this.finish();
                } catch (Exception e) {

                }
            }
        });
    }

    /**
     * Replaced wholesale by each response that has data; handler reads it when SHOW_SEARCH_RESULT
     * arrives.
     */
    private ArrayList<CompanyInfoData> companyData = new ArrayList<>();
    private String searchStr = "";

    /**
     * 动态加载一条查询结果
     *
     * @param group_name 单位名称
     * @param group_code 组织机构代码
     * @param imgUrl     单位图片地址
     * @param company_id 单位ID
     */
    private void addOneSearchResult(String group_name, String group_code, String imgUrl, String company_id) {
        View tempView = LayoutInflater.from(context).inflate(R.layout.search_group_info_item, null);
        TextView group_name_tv = (TextView) tempView.findViewById(R.id.group_name);
        final TextView group_code_tv = (TextView) tempView.findViewById(R.id.group_code);
        ImageView group_img = (ImageView) tempView.findViewById(R.id.group_img);
        // The image is loaded only for URLs longer than 5 characters. It is cached under
        // savePathImg plus the MD5 of the URL, so the same URL always maps to the same file.
        if (imgUrl.length() > 5) {
            ImageLoader.setImageView(imgUrl, group_img, LTYApplication.savePathImg + DataDispose.getStringMD5(imgUrl), new SmartMemoryCache());
        }
        if (group_name.length() > 0) {
            group_name_tv.setText(group_name);
        }
        if (group_code.length() > 0) {
            group_code_tv.setText("组织机构代码:" + group_code);
        }
        // The tap hands company_id to CompanyInfoActivity together with the flag "type" = true.
        // This page stays open underneath.
        tempView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                intent.setClass(context, CompanyInfoActivity.class);
                Bundle bundle = new Bundle();
                bundle.putString("company_id", company_id);
                bundle.putBoolean("type", true);
                intent.putExtras(bundle);
                startActivity(intent);
                Log.e("", "group_code=" + group_code_tv.getText().toString().trim());
            }
        });
        group_search_result.addView(tempView);
    }

    /**
     * 监听返回键回到显示公司列表的主页面
     *
     * @param keyCode
     * @param event
     * @return
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back opens the company list and finishes this page; every other key goes straight to the
        // default handling.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            Intent intent = new Intent();
            intent.setClass(context, CompanyManagerActivity.class);
            startActivity(intent);
            overridePendingTransition(R.anim.activity_in, R.anim.activity_out);
            SearchCompanyActivity.this.finish();
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * 搜索组织信息
     *
     * @param inputType   查询字段名，单位名称或组织机构代码
     * @param queryString 查询关键词
     */
    private void searchGroupInfo(String inputType, String queryString) {
        String resultMessage = "";
        try {
            // The request JSON carries the token, the device id and exactly one query field named
            // by inputType. It is encrypted with bDes_Key, and the same key is passed to
            // yyHttpPost.
            JSONObject params = new JSONObject();
            params.put("token", LTYApplication.userToken);
            params.put("deviceid", LTYApplication.userData.getDevice_id());//必填参数
            params.put(inputType, queryString);//关键字字段（必填）
            resultMessage = params.toString();
            resultMessage = DESHelp.enCodeECB(LTYApplication.bDes_Key, resultMessage);
        } catch (Exception e) {
            e.printStackTrace();
        }
        HttpDispose httpDispose1 = new HttpDispose();
        httpDispose1.yyHttpPost(context, true, LTYApplication.bDes_Key, LTYApplication.ipAdd_Main,
                "GetComnanyInfo", resultMessage, false, new HttpLib.httpInterface() {
                    @Override
                    public void httpReturn(JSONObject msgReturn) {
                        Log.e("", "GetComnanyInfo:" + msgReturn.toString());
                        /**http请求成功的回调*/
                        if (msgReturn.optString("state").equals("true")) {//http请求成功，state:"true":返回成功;"false":返回失败
                            // Data counts as present only when it parses as an array whose text is
                            // longer than 10 characters. For example, an empty array "[]" (2
                            // characters) shows the "no matching company" toast instead.
                            if ((msgReturn.optJSONArray("data") != null) && (msgReturn.optString("data").length() > 10)) {
                                /**服务器返回的数据不为空，并且长度大于10则服务器有返回数据*/
                                companyData = new ArrayList<>();
                                for (int i = 0; i < msgReturn.optJSONArray("data").length(); i++) {
                                    companyData.add(new CompanyInfoData(msgReturn.optJSONArray("data").optJSONObject(i)));
                                }
                                // The message is posted only after the loop has finished filling
                                // companyData, so handler never sees a half-built list.
                                handler.sendEmptyMessage(SHOW_SEARCH_RESULT);

                            } else {
                                /**服务器返回的数据为空，提示没有查询到相关单位请尝试输入完整的单位名称或组织机构代码*/
                                handler.sendMessage(ToastHelp
                                        .GetHandlerMsg("没有查询到相关单位，请尝试输入完整的单位名称或者组织机构代码", SHOW_TOAST));
                            }
                        } else {
                            /**http请求不成功，TOAST提示错误信息*/
                            handler.sendMessage(ToastHelp.GetHandlerMsg(msgReturn.optString("message"), SHOW_TOAST));
                        }
                    }

                    @Override
                    public void httpProgress(int writeOrRead) {
                    }
                });
    }

    /**
     * The Handler binds to the thread that builds the activity. Because of that, all view changes
     * from network results happen there.
     */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case SHOW_TOAST:
                    try {
                        Toast.makeText(
                                context,
                                msg.getData().getString("data"),
                                Toast.LENGTH_SHORT).show();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    break;
                case SHOW_SEARCH_RESULT:
                    try {
                        // The rows are cleared again here because a response can arrive after the
                        // user has already started another search; without this, rows from two
                        // responses would pile up.
                        group_search_result.removeAllViews();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    try {
                        for (int i = 0; i < companyData.size(); i++) {
                            addOneSearchResult(companyData.get(i).getCompanyName(), companyData.get(i).getCompanyCode(),
                                    companyData.get(i).getCompanyFace(), companyData.get(i).getCompanyId());
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    break;

            }
        }

    }; // end handler


    /**
     * Returns true only for text shaped like eight characters, a hyphen and a check character,
     * where the check character matches a weighted sum modulo 11 of the first eight.
     */
    private static boolean cheakOrgCode(String orgCode) {
        String[] factorCharString = new String[]{
                "0", "1", "2", "3", "4", "5", "6", "7", "8", "9", "A", "B", "C",
                "D", "E", "F", "G", "H", "I", "J", "K", "L", "M", "N", "O",
                "P", "Q", "R", "S", "T", "U", "V", "W", "X", "Y", "Z"};
        // Index i of both arrays pairs up: '0'..'9' map to 0..9 and 'A'..'Z' map to 10..35.
        String[] factorNumberString = new String[]{
                "0", "1", "2", "3", "4", "5", "6", "7", "8", "9", "10", "11", "12",
                "13", "14", "15", "16", "17", "18", "19", "20", "21", "22", "23",
                "24", "25", "26", "27", "28", "29", "30", "31", "32", "33", "34", "35"};
        Map mappingFactor = new HashMap();
        int factorNumber = factorCharString.length;
        for (int i = 0; i < factorNumber; i++) {
            mappingFactor.put(factorCharString[i], factorNumberString[i]);
        }
        int[] weightFactor = new int[]{3, 7, 9, 10, 5, 8, 4, 2};
        String pattern = "^[0-9A-Z]{8}-[0-9X]$";
        Boolean isValidFormat = Pattern.compile(pattern).matcher(orgCode).matches();
        if (!isValidFormat) {
            return false;
        }
        String[] codeParts = orgCode.split("-");
        char[] codeOrigin = codeParts[0].toCharArray();
        int sum = 0;
        int i = 0;
        for (char codeChar : codeOrigin) {
            String charS = Character.toString(codeChar);
            // Each character's value is multiplied by the weight at its position. For "12345678",
            // this gives 1·3+2·7+3·9+4·10+5·5+6·8+7·4+8·2 = 201.
            sum += weightFactor[i] * Integer.parseInt(mappingFactor.get(charS).toString());
            i++;
        }
        // Continuing the example: 201 % 11 = 3 and (11 − 3) % 11 = 8, so "12345678-8" passes. A
        // remainder of 0 gives "0", and a remainder of 1 gives 10, which is written "X".
        int lastNumber = (11 - sum % 11) % 11;
        String result = lastNumber == 10 ? "X" : Integer.toString(lastNumber);
        return result.equals(codeParts[1]);
    }
}
//end class
