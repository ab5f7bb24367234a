/*
 * Shows one row per team, where each team is a list of member maps. A member with isLeader "1"
 * supplies the row's name and dial number, and the other members are inflated into a collapsible
 * group_person_lay. The choose field remembers the expanded team: tapping a team's toggle sets or
 * clears it and redraws every row, so at most one team is open. Tapping a non-leader opens
 * MyResumeActivity when in_yoyo is "0". Any other member opens a two-button dialog, which on
 * confirm opens RecruitmentManagerActivity with that member's id and phone. setData replaces the
 * teams and redraws.
 */
package com.evvinex.youyouwork.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.evvinex.lxb.R;
import com.evvinex.youyouwork.activity.MyResumeActivity;
import com.evvinex.youyouwork.activity.RecruitmentManagerActivity;
import com.evvinex.youyouwork.help.DialogDoubleBtn;
import com.evvinex.youyouwork.mInterFace;

import java.util.ArrayList;
import java.util.HashMap;

public class ProjectTeamContactAdapter extends BaseAdapter {

	/**
	 * Outer list holds teams and inner list holds members; member maps are read for isLeader,
	 * user_name, phone, sex, in_yoyo and user_id.
	 */
	private ArrayList<ArrayList<HashMap<String, String>>> team_info;// 各班组成员信息

	private LayoutInflater inflater;
	private Context context;


	/**
	 * Position of the expanded team, or -1 for none; setData does not reset it, so the same
	 * position stays open after new data.
	 */
	private int choose = -1;// 选中

	/**
	 * Holds the most recently created dialog; each non-registered member tap overwrites it, and
	 * the dialog callback dismisses whichever dialog the field holds when it runs.
	 */
	DialogDoubleBtn doubleBtnDialog;

	public ProjectTeamContactAdapter(Context context,
									 ArrayList<ArrayList<HashMap<String, String>>> team_info,
									 mInterFace.AdapterClickItem clickItem) {
		this.context = context;
		this.team_info = team_info;

		inflater = LayoutInflater.from(context);
	}
	public void setData(ArrayList<ArrayList<HashMap<String, String>>> team_info){
		this.team_info = team_info;
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return team_info.size();
	}

	@Override
	public Object getItem(int position) {
		return position;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		try {
			ViewHolder vh;
			if (convertView == null) {
				vh = new ViewHolder();
				convertView = inflater.inflate(R.layout.team_contacts_item_lay, null);
				vh.check_group_lay = (LinearLayout) convertView
						.findViewById(R.id.check_group_lay);
				vh.leader_bg_lay = (LinearLayout) convertView
						.findViewById(R.id.leader_bg_lay);
				vh.group_person_lay = (LinearLayout) convertView
						.findViewById(R.id.group_person_lay);
				vh.check_group_lay = (LinearLayout) convertView
						.findViewById(R.id.check_group_lay);

				vh.leader_name_tv = (TextView) convertView
						.findViewById(R.id.leader_name_tv);
				vh.check_group_tv = (TextView) convertView
						.findViewById(R.id.check_group_tv);
				vh.leader_face_iv = (ImageView) convertView
						.findViewById(R.id.leader_face_iv);
				vh.check_group_iv = (ImageView) convertView
						.findViewById(R.id.check_group_iv);
				vh.leader_phone_btn = (Button) convertView
						.findViewById(R.id.leader_phone_btn);

				convertView.setTag(vh);
			} else {
				vh = (ViewHolder) convertView.getTag();
			}
			try {
				String name = "";
				ArrayList<HashMap<String, String>> teamList = team_info
						.get(position);

				// Member views are rebuilt on every bind, since a recycled row may still hold
				// another team's members.
				vh.group_person_lay.removeAllViews();

				// With several isLeader "1" maps the last one's name is shown; a team with none
				// shows an empty name.
				for (int j = 0; j < teamList.size(); j++) {
					if ("1".equals(teamList.get(j).get("isLeader"))) {
						name = teamList.get(j).get("user_name");
					} else {
						addView(vh.group_person_lay, teamList.get(j));
					}
				}
				vh.group_person_lay.setVisibility(View.GONE);
				// The count is team size minus one, e.g. 5 maps give 4.
				vh.check_group_tv.setText("查看班组成员("
						+ (teamList.size() - 1) + "人)");
				// Both branches set visibility, arrow, label and colour because a recycled row may
				// carry the other state.
				if(choose==position){
					vh.group_person_lay.setVisibility(View.VISIBLE);
					vh.check_group_iv
							.setBackgroundResource(R.mipmap.choose_triangle_blue);
					vh.check_group_tv.setText("收起班组成员("
							+ (teamList.size() - 1) + "人)");
					vh.check_group_tv.setTextColor(Color.parseColor(
							"#399ff1"));

				}else{
					vh.group_person_lay.setVisibility(View.GONE);
					vh.check_group_iv
							.setBackgroundResource(R.mipmap.choose_triangle_gray);
					vh.check_group_tv.setText("查看班组成员("
							+ (teamList.size() - 1) + "人)");
					vh.check_group_tv.setTextColor(Color.parseColor(
							"#666666"));
				}
				vh.leader_face_iv.setBackgroundResource(R.mipmap.team_leader_face);
				vh.leader_name_tv.setText(name);
				// 拨打电话
				vh.leader_phone_btn.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// Starts one ACTION_DIAL per map with isLeader "1"; ACTION_DIAL opens the
						// dialer with the number filled in, and NEW_TASK lets startActivity run
						// from a non-Activity context.
						for (int j = 0; j < teamList.size(); j++) {
							if ("1".equals(teamList.get(j).get("isLeader"))) {
								Intent intent = new Intent(
										Intent.ACTION_DIAL,
										Uri.parse("tel:"
												+ teamList.get(j).get("phone")));
								intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
								context.startActivity(intent);
							}
						}
					}
				});

				// 查看班组成员
				vh.check_group_lay.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {

						// Tapping the open team closes it, and tapping another moves the
						// expansion: with choose 2, tapping row 2 gives -1, and tapping row 5
						// gives 5. The redraw then collapses the row that was open before.
						if (choose == position) {
							choose = -1;
						} else {
							choose = position;
						}
						notifyDataSetChanged();
					}
				});
			} catch (Exception es) {
				es.printStackTrace();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		return convertView;
	}

	/**
	 * Inflates one group_person_item for member s, fills it, and appends it to layout; the
	 * listener captures s, so a tap acts on this member.
	 */
	private void addView(LinearLayout layout, final HashMap<String, String> s) {
		LayoutInflater inflater = LayoutInflater.from(context);

		View v = inflater.inflate(R.layout.group_person_item, null);

		LinearLayout user_contacts_bg = (LinearLayout) v
				.findViewById(R.id.user_contacts_bg);
		ImageView useGender = (ImageView) v.findViewById(R.id.user_gender_iv);
		TextView name = (TextView) v.findViewById(R.id.user_name_tv);
		ImageView isLocationIV = (ImageView) v.findViewById(R.id.user_from_tag);
		// Hidden by default and shown only when in_yoyo is "0".
		isLocationIV.setVisibility(View.GONE);

		// 用户是否已加入悠悠打工
		if ("0".equals(s.get("in_yoyo"))) {
			isLocationIV.setVisibility(View.VISIBLE);
		}

		// 用户姓名
		name.setText("" + s.get("user_name"));
		// Any sex other than "0", including a missing key, gets the female face; the name above is
		// concatenated onto "", so a missing user_name shows "null".
		if ("0".equals(s.get("sex"))) {
			useGender.setBackgroundResource(R.mipmap.normal_face_man);
		} else {
			useGender.setBackgroundResource(R.mipmap.normal_face_women);
		}

		user_contacts_bg.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {
				// in_yoyo "0" opens the member's resume in watch mode with watchState -1; any
				// other value, including a missing key, shows the invite dialog.
				if ("0".equals(s.get("in_yoyo"))) {
					try {
						Intent intentTo = new Intent();

						intentTo.setClass(context, MyResumeActivity.class);

						Bundle bundle = new Bundle();

						bundle.putString("watchUserID", s.get("user_id"));
						bundle.putBoolean("isWatch", true);
						bundle.putInt("watchState", -1);

						intentTo.putExtras(bundle);

						context.startActivity(intentTo);
					} catch (Exception e) {
						e.printStackTrace();
					}
				} else {
					final String user_id = s.get("user_id");
					final String user_phone = s.get("phone");
					// 弹出提示
					doubleBtnDialog = new DialogDoubleBtn(context,
							txt -> {
								// txt is matched against two fixed labels; whatever it is, the
								// dialog held in the field is dismissed afterwards.
								if (txt.equals("确认")) {
									Intent intent = new Intent();

									intent.setClass(context,
											RecruitmentManagerActivity.class);
									Bundle bundle = new Bundle();
									bundle.putString("title", "邀请加入悠悠打工");
									bundle.putString("user_id", user_id);
									bundle.putString("user_name", "用户");
									bundle.putString("user_phone",
											user_phone);
									intent.putExtras(bundle);
									context.startActivity(intent);

								} else if (txt.equals("取消")) {
									Log.e("", "取消");
								}
								doubleBtnDialog.dismiss();
							});
					doubleBtnDialog.show();
					doubleBtnDialog.setCanceledOnTouchOutside(true);
					doubleBtnDialog
							.setText("对方暂时没有注册悠悠打工，您可以选择一个工作来邀请对方加入悠悠打工！"
									+ "对方下载悠悠打工后会看到您的务工邀请。");
				}
			}
		});
		layout.addView(v);
	}

	/**
	 * Row holder filled once per inflated row; check_group_lay is the tap target that toggles
	 * choose.
	 */
	class ViewHolder {
		LinearLayout leader_bg_lay;

		LinearLayout group_person_lay;// 班组成员

		LinearLayout check_group_lay;// 查看班组成员

		TextView leader_name_tv;

		TextView check_group_tv;

		ImageView leader_face_iv;

		Button leader_phone_btn;

		ImageView check_group_iv;// 箭头
	}

}
