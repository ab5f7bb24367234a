/*
 * Shows a full-width dialog sliding in from the bottom with a grid of selectable attributes and
 * confirm and cancel buttons. show() must run first so that onCreate builds the adapter and
 * buttons; only then may setDialogData and setChooseResult be called. Grid taps reach the adapter,
 * whose callback replaces list_data with the adapter's own list. The buttons later pass that list
 * to the caller's listener.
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
import android.widget.Button;

import com.evvinex.lxb.R;
import com.evvinex.yoyolib.dialogdispose.adapter.AttributeChooseAdapter;
import com.evvinex.yoyolib.lib.view.ITGridView;
import com.evvinex.yoyolib.minterface.mInterFace;

import java.util.ArrayList;
import java.util.HashMap;

public class AttributeChooseDialog extends Dialog {
	private Context context;
	private AttributeChooseAdapter adapter;
	private ITGridView attribute_choose_grid;
	private Button enter_btn, cancel_btn;
	private mInterFace.AdapterClick onClick;
	private ArrayList<HashMap<String, String>> list_data = new ArrayList<HashMap<String, String>>();

	public AttributeChooseDialog(Context context) {
		super(context, R.style.dialog_custom);
		this.context = context;
	}

	protected void onCreate(android.os.Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// 获取窗口对象及参数对象
		Window dialogWindow = getWindow();
		dialogWindow.setGravity(Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL);
		dialogWindow.setWindowAnimations(R.style.bottom_menu_animation);
		setContentView(R.layout.dialog_attribute);
		// 全屏,获取屏幕的宽和高
		Display d = ((Activity) context).getWindowManager().getDefaultDisplay();
		WindowManager.LayoutParams p = getWindow().getAttributes();
		// 5/5 leaves the display width unchanged, so the dialog spans the whole screen, e.g. 1080
		// px on a 1080 px wide display.
		p.width = (int) d.getWidth() * 5 / 5;
		getWindow().setAttributes(p);
		setCanceledOnTouchOutside(true);

		enter_btn = (Button) findViewById(R.id.enter_btn);
		cancel_btn = (Button) findViewById(R.id.cancel_btn);
		attribute_choose_grid = (ITGridView) findViewById(R.id.attribute_choose_grid);
		adapter = new AttributeChooseAdapter(context,
				new ArrayList<HashMap<String, String>>(),
				new mInterFace.AdapterClick() {

					@Override
					public void onclick(int id,
							ArrayList<HashMap<String, String>> data) {
						// After the first tap, list_data is the adapter's own list, so it reflects
						// every toggle the adapter has made.
						list_data = (ArrayList<HashMap<String, String>>) data;
					}
				});
		attribute_choose_grid.setAdapter(adapter);
	}

	public void setDialogData(ArrayList<HashMap<String, String>> list_info) {
		// Rows are appended, not replaced: loading 3 rows and then 2 leaves 5; the adapter then
		// takes its own shallow copy.
		list_data.addAll(list_info);
		adapter.setData(list_data);
	}

	public void setChooseResult(mInterFace.AdapterClick ac) {
		this.onClick = ac;
		enter_btn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Confirm reports id 1 and cancel reports id -1. Both pass the current selections
				// and then close the dialog.
				onClick.onclick(1, list_data);
				dismiss();
			}
		});
		cancel_btn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				onClick.onclick(-1, list_data);
				dismiss();
			}
		});
	}
}
