/*
 * Shows a web page full screen, with the header title and URL taken from the intent extras "title"
 * and "url"; the field defaults apply only when reading the extras throws. onCreate requests no
 * title bar before setContentView, then FindId binds the views, wires the close button, configures
 * the WebView, loads the URL and installs a client that keeps link navigation inside the view. The
 * back key and the close button both finish the activity. The handler shows a toast for SHOW_TOAST
 * messages.
 */
package com.evvinex.youyouwork.activity.build_main_web_view;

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
import android.widget.TextView;
import android.widget.Toast;

import com.evvinex.lxb.R;
import com.evvinex.youyouwork.help.DialogDoubleBtn;
import com.evvinex.youyouwork.help.StatusBarUtils;

import org.json.JSONObject;

public class ActivityMainWebView extends Activity {
    /*参数*/
    private final int UPDATE_PAGE = 1;
    /**
     * Message codes for the handler below; only SHOW_TOAST has a case there, and every other code
     * falls to default and is ignored.
     */
    private final int CHECK_UPDATA = 2; /*检查更新*/
    private final int CHANGE_PROGRESS = 3;/*更改进度*/
    private final int UPDATA_APP = 4; /*更新app*/
    private final int CLOSE_DIALOG = 5; /*关闭dialog*/
    private final int NONE_UPDATE = 6;
    private final int SHOW_TOAST = 159;
    /*全局*/
    private WebView web_view;
    private Context context;
    private LinearLayout close_this_page ;
    DialogDoubleBtn doubledialog;
    private TextView title;
    private String mainUrl = "www.baidu.com";
    private String pageTitle= "网页";
    private JSONObject updataInfo = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // requestWindowFeature must run before setContentView, or the framework throws.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        StatusBarUtils.setWindowStatusBarColor(this, R.color.main_color_blue, false);
        super.onCreate(savedInstanceState);
        context = ActivityMainWebView.this;
        setContentView(R.layout.activity_main_web_view);
        // With no extras, getExtras() is null and the throw keeps both defaults. A missing key in
        // existing extras instead returns null, which replaces that default.
        try{
            pageTitle = getIntent().getExtras().getString("title");
            mainUrl = getIntent().getExtras().getString("url");
        }catch (Exception e){e.printStackTrace();}
        FindId();
        title.setText(pageTitle);
    }

    private void FindId() {

        title = findViewById(R.id.title);
        web_view = (WebView) findViewById(R.id.web_view);
        close_this_page = findViewById(R.id.close_this_page);
        onListener();
        web_view.getSettings().setDefaultTextEncodingName("utf-8");
        // Renders page text at 70 percent of its normal size.
        web_view.getSettings().setTextZoom(70);
        web_view.setBackgroundColor(Color.argb(0,0,0,0));
        web_view.getSettings().setSupportZoom(true);
        //设置缓存策略，优先使用缓存
        web_view.getSettings().setAppCacheEnabled(true);
        // Uses a cached copy even if expired, and goes to the network only when nothing is cached.
        web_view.getSettings().setCacheMode(WebSettings.LOAD_CACHE_ELSE_NETWORK);

        web_view.getSettings().setJavaScriptEnabled(true);
        //设置可以支持缩放
        web_view.getSettings().setBuiltInZoomControls(true);
        //隐藏WebView缩放按钮
        web_view.getSettings().setDisplayZoomControls(false);


        web_view.getSettings().setUseWideViewPort(true); // 设定支持viewport
        web_view.getSettings().setLoadWithOverviewMode(true);// 缩放至屏幕大小
        web_view.getSettings().setBlockNetworkImage(false);
        web_view.setLayerType(View.LAYER_TYPE_SOFTWARE, null);

        web_view.getSettings().setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
        web_view.getSettings().setLoadWithOverviewMode(true);

        web_view.loadUrl(mainUrl);
        // The client is installed after loadUrl is called.
        web_view.setWebViewClient(new WebViewClient(){
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Loading the URL here and returning true keeps followed links inside this WebView
                // instead of handing them to another app.
                view.loadUrl(url);
                return true;

            }

            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                // Runs once for each load error the WebView reports through this callback, showing
                // a long network-error toast.
                Toast.makeText(context,"网络错误",Toast.LENGTH_LONG).show();
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);

            }
        });
    }

    private void onListener(){
        close_this_page.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {

        // Back closes the page outright rather than stepping back through the WebView history;
        // super is still called afterwards.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            finish();
        }
        return super.onKeyDown(keyCode, event);
    }
    /**
     * Expects the toast text as the "data" string in the message bundle; a failure while showing
     * it is caught and printed.
     */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {

                case SHOW_TOAST:
                     try
                     {
                         Toast.makeText(context, msg.getData().getString("data"), Toast.LENGTH_SHORT).show();
                     }catch (Exception e){e.printStackTrace();}
                     break;

                default:
                    break;
            }
        }
    };


}
