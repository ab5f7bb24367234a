/*
 * Shows a full-width dialog anchored to the bottom with four share slots, each an image, a label
 * and a clickable container. The code fills and wires only slots 1 and 2. show() must run first so
 * that onCreate has looked up the views; setDialogImg and setDialogOnClickListener come after it.
 * A tap reports the tapped slot's trimmed label, so callers identify the target by the text they
 * supplied.
 */
package com.evvinex.yoyolib.dialogdispose;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.view.Display;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.evvinex.lxb.R;

import java.util.ArrayList;

public class ShareDialog extends Dialog {
	private ImageView share_img_1, share_img_2, share_img_3, share_img_4;// 列表中的图片
	private TextView share_tv_1, share_tv_2, share_tv_3, share_tv_4;// 列表中图片下面的文本
	private LinearLayout share_view_1, share_view_2, share_view_3, share_view_4;// 每个控件的背景
	private Context context;

	public ShareDialog(Context context) {
		super(context, R.style.dialog_custom);
		this.context = context;
	}

	protected void onCreate(android.os.Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// 获取窗口对象及参数对象
		Window dialogWindow = getWindow();
		dialogWindow.setGravity(Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL);
		dialogWindow.setWindowAnimations(R.style.bottom_menu_animation);
		setContentView(R.layout.dialog_share);
		// 全屏,获取屏幕的宽和高
		Display d = ((Activity) context).getWindowManager().getDefaultDisplay();
		WindowManager.LayoutParams p = getWindow().getAttributes();
		// Multiplying by 5 and dividing by 5 keeps the full display width.
		p.width = (int) d.getWidth() * 5 / 5;
		getWindow().setAttributes(p);
		setCanceledOnTouchOutside(true);
		
		share_img_1 = (ImageView) findViewById(R.id.share_img_1);
		share_img_2 = (ImageView) findViewById(R.id.share_img_2);
		share_img_3 = (ImageView) findViewById(R.id.share_img_3);
		share_img_4 = (ImageView) findViewById(R.id.share_img_4);
		
		share_tv_1 = (TextView) findViewById(R.id.share_tv_1);
		share_tv_2 = (TextView) findViewById(R.id.share_tv_2);
		share_tv_3  = (TextView) findViewById(R.id.share_tv_3);
		share_tv_4 = (TextView) findViewById(R.id.share_tv_4);
		
		share_view_1 = (LinearLayout) findViewById(R.id.share_view_1);
		share_view_2 = (LinearLayout) findViewById(R.id.share_view_2);
		share_view_3 = (LinearLayout) findViewById(R.id.share_view_3);
		share_view_4 = (LinearLayout) findViewById(R.id.share_view_4);
	}
	
	/**
	 * Both lists need at least two entries or get() throws IndexOutOfBoundsException. Images are
	 * set as view backgrounds, so list_img must hold drawable resource ids.
	 */
	public void setDialogImg(ArrayList<Integer> list_img,ArrayList<String> list_tv){
		share_img_1.setBackgroundResource(list_img.get(0));
		share_img_2.setBackgroundResource(list_img.get(1));
		
		share_tv_1.setText(list_tv.get(0));
		share_tv_2.setText(list_tv.get(1));
	}
	
	/**
	 * Taps do not dismiss the dialog; the listener must call dismiss() itself if the dialog should
	 * close.
	 */
	public void setDialogOnClickListener(ShareDialog.OnCenterItemClickListener listener){
		share_view_1.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {				
				// The label is read at tap time, so the reported value is whatever text the slot
				// shows then, not when the listener was attached.
				listener.OnCenterItemClick(share_tv_1.getText().toString().trim());
			}
		});
		
		share_view_2.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {					
				listener.OnCenterItemClick(share_tv_2.getText().toString().trim());
			}
		});
		
	}
	
	/**
	 * A callback for a tapped share slot that receives that slot's label text.
	 */
	public interface OnCenterItemClickListener {
		public void OnCenterItemClick(String text);
	}
	
	/**
	 * A non-static inner class pairing a resource id with its text; creating one needs an
	 * enclosing ShareDialog instance.
	 */
	public class ShareImg{
		public int img = 0;
		public String text = "";
	}
}
