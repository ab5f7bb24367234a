/*
 * About screen that shows the installed version name, hides the update row, and offers a dial
 * action and a close button. onCreate sets up the window, then FindId binds the views, fills in
 * the version text and calls onListener to wire the clicks.
 */
package com.evvinex.youyouwork.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.net.Uri;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.evvinex.lxb.R;
import com.evvinex.youyouwork.help.StatusBarUtils;

public class ActivityAboutAs extends Activity {

    private LinearLayout check_updata,contact_as,close_this_page;
    private Context context;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Window features must be requested before setContentView, so this runs first.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        StatusBarUtils.setWindowStatusBarColor(this, R.color.main_color_blue,false);
        super.onCreate(savedInstanceState);
        // Set before FindId because getVersion reads the package information through this context.
        context=this;
        setContentView(R.layout.activity_aboutas);
        FindId();
    }

    private void FindId(){
        check_updata=(LinearLayout)findViewById(R.id.check_updata);
        contact_as=(LinearLayout)findViewById(R.id.contact_as);
        close_this_page=(LinearLayout)findViewById(R.id.close_this_page);
        TextView version_code=(TextView)findViewById(R.id.version_code);
        version_code.setText("当前版本"+getVersion(context));
        onListener();
    }
  
    /**
     * Returns this package's versionName from the package manager; any exception is logged and the
     * fallback "1.0.0" is shown instead.
     */
    private String getVersion(Context context) {
        String version = "1.0.0";
        try {
           PackageInfo info =context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            version=info.versionName;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return version;
    }
  
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            finish();
        }
        return super.onKeyDown(keyCode, event);
    }
  
    private void onListener() {
        check_updata.setVisibility(View.GONE);
        contact_as.setOnClickListener(view -> {
            // ACTION_DIAL only opens the dialer with the number filled in; the user still has to
            // place the call.
            Intent intent = new Intent(Intent.ACTION_DIAL);
            intent.setData(Uri.parse("tel:000-00000000"));
            startActivity(intent);
        });
        close_this_page.setOnClickListener(view -> finish());
    }




}
