/*
 * Shows the user agreement page in a WebView. onCreate sets up the window and layout, then FindId
 * wires the close button, configures the WebView and starts loading the fixed URL, and links
 * clicked inside the page open in the same view. A Handler bound to the main thread shows toasts
 * sent to it as SHOW_TOAST messages. Both the back key and the close button finish the activity.
 */
package com.evvinex.youyouwork.activity;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.evvinex.lxb.R;
import com.evvinex.youyouwork.help.DialogDoubleBtn;
import com.evvinex.youyouwork.help.StatusBarUtils;

import org.json.JSONObject;

public class ActivityAgreementUser extends Activity {
    /**
     * Handler message codes; only SHOW_TOAST is matched in handleMessage, and any other code falls
     * through to default and does nothing.
     */
    private final int UPDATE_PAGE = 1;
    private final int CHECK_UPDATA = 2;
    private final int CHANGE_PROGRESS = 3;
    private final int UPDATA_APP = 4;
    private final int CLOSE_DIALOG = 5;
    private final int NONE_UPDATE = 6;
    private final int SHOW_TOAST = 159;
    private JSONObject updataInfo = null;
    private WebView web_view;
    private LinearLayout close_this_page;
    DialogDoubleBtn doubledialog;

    private Context context;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        StatusBarUtils.setWindowStatusBarColor(this, R.color.main_color_blue, false);
        super.onCreate(savedInstanceState);
        // Kept so the toasts shown from the WebViewClient and the Handler can reach the activity,
        // since inside those anonymous classes this refers to the anonymous object.
        context = this;
        setContentView(R.layout.activity_agreement_user);
        FindId();
    }

    private void FindId() {
        web_view = (WebView) findViewById(R.id.web_view);
        close_this_page = (LinearLayout) findViewById(R.id.close_this_page);
        onListener();
        web_view.getSettings().setDefaultTextEncodingName("utf-8");//文字编码
        // Renders the page text at 70 percent of its default size.
        web_view.getSettings().setTextZoom(70);
        // Fully transparent, so the layout behind the WebView shows through.
        web_view.setBackgroundColor(Color.argb(0, 0, 0, 0));//背景色

        web_view.getSettings().setSupportZoom(false);              //不支持缩放
        web_view.getSettings().setAppCacheEnabled(true);             //开启缓存机制
        // Uses a cached copy whenever one exists, even an expired one, and goes to the network
        // only when nothing is cached.
        web_view.getSettings().setCacheMode(WebSettings.LOAD_CACHE_ELSE_NETWORK);    //配合缓存机制
        web_view.getSettings().setJavaScriptEnabled(true);                                                              //支持js
        web_view.getSettings().setBuiltInZoomControls(true);        //支持缩放
        web_view.getSettings().setDisplayZoomControls(false);      //隐藏webview缩放按钮
        web_view.getSettings().setLoadWithOverviewMode(true);         //适应屏幕  配合下方
        web_view.getSettings().setBlockNetworkImage(false);             //设置WebView是否不从网络加载图像
        // A software layer turns off hardware acceleration for this view only.
        web_view.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
        web_view.getSettings().setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NORMAL);

        web_view.loadUrl("http://agreement.example/userAgreement");
        web_view.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                view.loadUrl(url);
                return true;
            }

            // This is the older four-argument error callback, which is why it has no @Override;
            // any error that reaches it shows a long toast and leaves the page as it is.
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                Toast.makeText(context, "网络错误", Toast.LENGTH_LONG).show();
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
            }

            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);

            }
        });
    }

    /**
     * Created with the default constructor while the activity is built on the main thread, so
     * handleMessage runs on the main looper.
     */
    Handler handler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case SHOW_TOAST:
                    try {
                        // Expects the toast text under the key "data" in the message bundle; any
                        // failure is only logged.
                        Toast.makeText(context, msg.getData().getString("data"), Toast.LENGTH_SHORT).show();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    break;
                default:
                    break;
            }
        }
    };

    private void onListener() {
        close_this_page.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                finish();
            }
        });
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            finish();
        }
        return super.onKeyDown(keyCode, event);
    }

}
