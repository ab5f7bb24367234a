/*
 * Groups an ImageView, a TextView and a boolean flag, all set by the constructor and then read or
 * replaced through getters and setters, with no further logic.
 */
package com.evvinex.youyouwork.datamodle;

import android.widget.ImageView;
import android.widget.TextView;

public class ActicityTitleClick {

	public ActicityTitleClick(ImageView imgv,TextView tv,boolean b){
		setClick_this(b);
		setImgv(imgv);
		setTextv(tv);
	}
	
	
	ImageView imgv;
	TextView textv;
	boolean click_this = false; 
	public ImageView getImgv() {
		return imgv;
	}
	public void setImgv(ImageView imgv) {
		this.imgv = imgv;
	}
	public TextView getTextv() {
		return textv;
	}
	public void setTextv(TextView textv) {
		this.textv = textv;
	}
	public boolean isClick_this() {
		return click_this;
	}
	public void setClick_this(boolean click_this) {
		this.click_this = click_this;
	} 
}
