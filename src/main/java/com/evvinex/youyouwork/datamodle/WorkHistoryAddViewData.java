/*
 * Plain holder of one row's four views, with no logic. The constructor sets every field and each
 * field has a setter to replace it, but only the text view and the row view can be read back.
 */
package com.evvinex.youyouwork.datamodle;

import android.view.View;
import android.widget.Button;
import android.widget.TextView;

/**
 * The views of one work-history row on the resume screens: the row itself, its title, its text
 * and its delete/details button. The row is created empty and its views are set once inflated.
 */
public class WorkHistoryAddViewData {
	private Button delect;
	private TextView editText;
	private TextView title;
	private View view;

	public WorkHistoryAddViewData(Button delect, TextView editText, TextView title, View view) {
		this.delect = delect;
		this.editText = editText;
		this.title = title;
		this.view = view;
	}

	public void setDelect(Button delect) {
		this.delect = delect;
	}

	public TextView getEditText() {
		return editText;
	}

	public void setEditText(TextView editText) {
		this.editText = editText;
	}

	public void setTitle(TextView title) {
		this.title = title;
	}

	public View getView() {
		return view;
	}

	public void setView(View view) {
		this.view = view;
	}
}
