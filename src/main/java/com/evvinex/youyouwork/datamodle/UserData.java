/*
 * Holds a user's profile strings and a login flag. Every string field starts empty. The full
 * constructor routes each argument through its setter, so only the face path is turned into a full
 * URL, and the other values are stored exactly as passed.
 */
package com.evvinex.youyouwork.datamodle;

import android.text.TextUtils;

public class UserData {

	private String user_ID = "";
	private String user_face = "";
	private String user_real_name = "";
	private String user_nick_name = "";
	private String user_sex = "";
	private String user_id_card = "";
	private String user_account = "";
	private String user_birthday = "";
	private String device_id = "";
	private String user_phone = "";

	/**
	 * False for any instance built with the no-argument constructor.
	 */
	private boolean login_state = false;

	/**
	 * Sets the same fields their initializers already set. user_phone and login_state keep their
	 * initializer defaults of empty and false.
	 */
	public UserData() {
		this.user_ID = "";
		this.user_face = "";
		this.user_real_name = "";
		this.user_nick_name = "";
		this.user_sex = "";
		this.user_id_card = "";
		this.user_account = "";
		this.user_birthday = "";
		this.device_id = "";

	}

	/**
	 * Uses setters instead of direct assignment so the face value passes through setUser_face. A
	 * null argument is stored as null, except user_face, which becomes empty.
	 */
	public UserData(String user_ID, String user_face, String user_real_name,
			String user_nick_name, String user_sex, String user_id_card,
			String user_account, String user_birthday, String device_id,String user_phone,
			boolean login_state) {
		super();
		this.setDevice_id(device_id);
		this.setLogin_state(login_state);
		this.setUser_account(user_account);
		this.setUser_face(user_face);
		this.setUser_ID(user_ID);
		this.setUser_id_card(user_id_card);
		this.setUser_nick_name(user_nick_name);
		this.setUser_real_name(user_real_name);
		this.setUser_sex(user_sex);
		this.setUser_birthday(user_birthday);
		this.setUser_phone(user_phone);
	}
	public String getUser_phone() {
		return user_phone;
	}

	public void setUser_phone(String user_phone) {
		this.user_phone = user_phone;
	}

	public String getUser_birthday() {
		return user_birthday;
	}

	public void setUser_birthday(String user_birthday) {
		this.user_birthday = user_birthday;
	}

	public String getUser_ID() {
		return user_ID;
	}

	public void setUser_ID(String user_ID) {
		this.user_ID = user_ID;
	}

	public String getUser_face() {
		return user_face;
	}

	/**
	 * Empty, null or the text "null" gives "". A value starting with "http" is kept, and a
	 * relative path such as "/face/7.jpg" gets the file host prefix.
	 */
	public void setUser_face(String user_face) {
		if (TextUtils.isEmpty(user_face) || user_face.equals("null")) {
			this.user_face = "";
		} else {
			if (user_face.startsWith("http")) {
				this.user_face = user_face;
			}else{
				this.user_face = "http://files.example" + user_face;
			}
			
		}
	}

	public String getUser_real_name() {
		return user_real_name;
	}

	public void setUser_real_name(String user_real_name) {
		this.user_real_name = user_real_name;
	}

	public String getUser_nick_name() {
		return user_nick_name;
	}

	public void setUser_nick_name(String user_nick_name) {
		this.user_nick_name = user_nick_name;
	}

	public String getUser_sex() {
		return user_sex;
	}

	public void setUser_sex(String user_sex) {
		this.user_sex = user_sex;
	}

	public String getUser_id_card() {
		return user_id_card;
	}

	public void setUser_id_card(String user_id_card) {
		this.user_id_card = user_id_card;
	}

	public String getUser_account() {
		return user_account;
	}

	public void setUser_account(String user_account) {
		this.user_account = user_account;
	}

	public String getDevice_id() {
		return device_id;
	}

	public void setDevice_id(String device_id) {
		this.device_id = device_id;
	}

	public boolean isLogin_state() {
		return login_state;
	}

	public void setLogin_state(boolean login_state) {
		this.login_state = login_state;
	}

}
