/*
 * Runs a Runnable on the view's next animation frame using View.postOnAnimation.
 */
package com.evvinex.yoyolib.lib.view.photoview;

import android.view.View;

 public class SDK16 {
	 public static void postOnAnimation(View view, Runnable r) {
		 view.postOnAnimation(r);
	 }
 }
