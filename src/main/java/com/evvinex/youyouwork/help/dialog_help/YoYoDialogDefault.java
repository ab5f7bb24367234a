/*
 * Wraps a view supplied by the caller in a full-width dialog. When Bottom is true, it is a
 * bottom-anchored sheet with a bottom animation; otherwise it fills the screen and the view is
 * centered. Tapping the background outside the view dismisses the dialog.
 */
package com.evvinex.youyouwork.help.dialog_help;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.Display;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.RelativeLayout;

import com.evvinex.lxb.R;

public class YoYoDialogDefault extends Dialog {
	private View view;
	private RelativeLayout main_view;
	private Context context;

	/**
	 * Chosen at construction; it controls gravity, animation, window height and whether the view
	 * is centered.
	 */
	private boolean Bottom = false;
	public YoYoDialogDefault(Context context, View view, boolean Bottom) {
        super(context, R.style.dialog_custom);
		this.view = view;
		this.Bottom = Bottom;
		this.context = context;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Window dialogWindow = getWindow();

		if(Bottom){
			dialogWindow.setGravity(Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL);
		}else{
			dialogWindow.setGravity(Gravity.CENTER);
		}

		if(Bottom){
			dialogWindow.setWindowAnimations(R.style.bottom_menu_animation);
		}else{
			dialogWindow.setWindowAnimations(R.style.slow_show_anim);
		}

		setContentView(R.layout.dialog_yoyo_defualt);
		// The context must be an Activity for this cast to work.
		Display d = ((Activity)context).getWindowManager().getDefaultDisplay();
		WindowManager.LayoutParams p = getWindow().getAttributes();
		p.width = (int) (d.getWidth());

		if(Bottom){
			dialogWindow.setGravity(Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL);
		}else{
			dialogWindow.setGravity(Gravity.CENTER);
			// Only the centered mode takes the full display height; the bottom mode keeps the
			// window's own height.
			p.height = (int) d.getHeight();
		}

		 getWindow().setAttributes(p);
		 this.setCanceledOnTouchOutside(true);

			main_view = (RelativeLayout)findViewById(R.id.main_view);
			// Clears main_view so that only the caller's view remains inside it.
			main_view.removeAllViews();

			main_view.addView(view);

			main_view.setOnClickListener( new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					YoYoDialogDefault.this.dismiss();
				}
			});

			// swallow clicks on the content so they don't reach main_view and dismiss
			view.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
				}
			});

			if(!Bottom){
				// This works when the view's layout params are RelativeLayout params after it is
				// added to main_view.
				RelativeLayout.LayoutParams layout = (RelativeLayout.LayoutParams)view.getLayoutParams();
				layout.addRule(RelativeLayout.CENTER_IN_PARENT);
				view.setLayoutParams(layout);
			}

	}

}
