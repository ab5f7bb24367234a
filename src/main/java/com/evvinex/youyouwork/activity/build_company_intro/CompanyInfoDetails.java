/*
 * Holds one company's profile as read from a JSON object, with a getter and setter pair for most
 * fields. The constructor copies each key into a field and puts a fixed default in place of any
 * JSON null. It then parses the two picture-list strings into JSONArray fields. Those arrays are
 * filled only at construction, so later setter calls on the string fields leave them unchanged and
 * the text and array forms can drift apart.
 */
package com.evvinex.youyouwork.activity.build_company_intro;

import org.json.JSONArray;
import org.json.JSONObject;

public class CompanyInfoDetails {
	public long id;
	public String company_id;
	public String company_name;
	public int reg_from;
	public String licence_id;
	public String account;
	public String avatar;
	public int avatar_no;
	public String introduction;
	/**
	 * Boxed Double, so a setter can store null here even though the constructor only ever stores a
	 * number (0.0, a parsed value or NaN); unboxing such a null throws NullPointerException.
	 */
	public Double rating;
	public int rating_count;
	public Double credit;
	public int status;
	public int company_type;
	public String company_address;
	public Double company_lat;
	public Double company_lng;
	public String province;
	public String city;
	public String area;
	public String street;
	/**
	 * JSON array text of licence pictures; the constructor parses it once into licence_pic_json.
	 */
	public String licence_pic;
	public String corporation_name;
	public String corporation_idcard;
	public String corporation_idcard_pic;
	public String corporation_phone;
	public int auth_state;
	public String contact_phone;
	public String vip_last_dt;
	public int vip_level;
	public String contact_name;

	/**
	 * Returns the field itself, not a copy, so a caller that adds to or removes from the array
	 * changes this object's state.
	 */
	public JSONArray getCorporation_idcard_pic_json() {
		return corporation_idcard_pic_json;
	}

	public void setCorporation_idcard_pic_json(
			JSONArray corporation_idcard_pic_json) {
		this.corporation_idcard_pic_json = corporation_idcard_pic_json;
	}

	public JSONArray getLicence_pic_json() {
		return licence_pic_json;
	}

	public void setLicence_pic_json(JSONArray licence_pic_json) {
		this.licence_pic_json = licence_pic_json;
	}

	/**
	 * These initializers run before the constructor body, so each array already holds an empty
	 * JSONArray before the parse below replaces it.
	 */
	public JSONArray corporation_idcard_pic_json = new JSONArray();
	public JSONArray licence_pic_json = new JSONArray();
	/**
	 * Each key read below must exist in json. A missing key makes opt return Java null, and
	 * calling equals on that throws NullPointerException. A key holding JSON null yields
	 * JSONObject.NULL, whose equals(null) is true, so the default is used.
	 */
	public CompanyInfoDetails(JSONObject json) {
		this.id = json.opt("id").equals(null) ? 0 : json.optInt("id");
		this.company_id = json.opt("company_id").equals(null)?"":json.optString("company_id");
		this.company_name = json.opt("company_name").equals(null)?"":json.optString("company_name");

		this.reg_from = json.opt("reg_from").equals(null)?0:json.optInt("reg_from");
		this.licence_id=json.opt("licence_id").equals(null)?"":json.optString("licence_id");
		this.account=json.opt("account").equals(null)?"":json.optString("account");
		this.avatar=json.opt("avatar").equals(null)?"":json.optString("avatar");
		this.avatar_no=json.opt("avatar_no").equals(null)?0:json.optInt("avatar_no");
		this.introduction=json.opt("introduction").equals(null)?"":json.optString("introduction");
		// The ternary mixes int 0 with a double, so its type is double and the default boxes to
		// 0.0; for example "rating": null gives 0.0, "rating": 4.5 gives 4.5, and non-numeric text
		// gives NaN from optDouble.
		this.rating=json.opt("rating").equals(null)?0:json.optDouble("rating");
		this.rating_count=json.opt("rating_count").equals(null)?0:json.optInt("rating_count");
		this.credit=json.opt("credit").equals(null)?0:json.optDouble("credit");
		this.status=json.opt("status").equals(null)?0:json.optInt("status");
		this.company_type=json.opt("company_type").equals(null)?0:json.optInt("company_type");
		this.company_address=json.opt("company_address").equals(null)?"":json.optString("company_address");
		this.company_lat=json.opt("company_lat").equals(null)?0:json.optDouble("company_lat");
		this.company_lng=json.opt("company_lng").equals(null)?0:json.optDouble("company_lng");
		// Region fields fall back to the text "0", not an empty string, so code testing them for
		// "unset" must expect that value.
		this.province=json.opt("province").equals(null)?"0":json.optString("province");
		this.city=json.opt("city").equals(null)?"0":json.optString("city");
		this.area=json.opt("area").equals(null)?"0":json.optString("area");
		this.street=json.opt("street").equals(null)?"0":json.optString("street");
		// The default "[]" is valid array text, so the later parse gives an empty list instead of
		// failing.
		this.licence_pic=json.opt("licence_pic").equals(null)?"[]":json.optString("licence_pic");
		this.corporation_name=json.opt("corporation_name").equals(null)?"":json.optString("corporation_name");
		this.corporation_idcard=json.opt("corporation_idcard").equals(null)?"":json.optString("corporation_idcard");
		// This one defaults to an empty string, which the JSONArray constructor rejects, so a null
		// value here sends construction into the catch block below.
		this.corporation_idcard_pic=json.opt("corporation_idcard_pic").equals(null)?"":json.optString("corporation_idcard_pic");
		this.corporation_phone=json.opt("corporation_phone").equals(null)?"":json.optString("corporation_phone");
		this.auth_state=json.opt("auth_state").equals(null)?0:json.optInt("auth_state");
		this.contact_phone=json.opt("contact_phone").equals(null)?"":json.optString("contact_phone");
		this.vip_last_dt=json.opt("vip_last_dt").equals(null)?"":json.optString("vip_last_dt");
		this.vip_level=json.opt("vip_level").equals(null)?0:json.optInt("vip_level");
		this.contact_name=json.opt("contact_name").equals(null)?"":json.optString("contact_name");
		// If the reply holds an array rather than text, optString has already turned it into its
		// JSON text, so either form parses the same way.
		try {
			// The ID-card pictures are parsed first, so if this parse throws, the licence parse
			// never runs; for example corporation_idcard_pic null with licence_pic "[\"a.png\"]"
			// still leaves licence_pic_json empty.
			corporation_idcard_pic_json = new JSONArray(corporation_idcard_pic);
			licence_pic_json = new JSONArray(licence_pic);
		} catch (Exception e) {
			// Any parse failure resets both arrays to empty, so after construction neither is null
			// or half-filled.
			corporation_idcard_pic_json = new JSONArray();
			licence_pic_json = new JSONArray();
			e.printStackTrace();
		}
	}

	public long getId() {
		return id;
	}

	public void setId(long id) {
		this.id = id;
	}

	public String getCompany_id() {
		return company_id;
	}

	public void setCompany_id(String company_id) {
		this.company_id = company_id;
	}

	public int getReg_from() {
		return reg_from;
	}

	public void setReg_from(int reg_from) {
		this.reg_from = reg_from;
	}

	public String getLicence_id() {
		return licence_id;
	}

	public void setLicence_id(String licence_id) {
		this.licence_id = licence_id;
	}

	public String getAccount() {
		return account;
	}

	public void setAccount(String account) {
		this.account = account;
	}

	public String getAvatar() {
		return avatar;
	}

	public void setAvatar(String avatar) {
		this.avatar = avatar;
	}

	public int getAvatar_no() {
		return avatar_no;
	}

	public void setAvatar_no(int avatar_no) {
		this.avatar_no = avatar_no;
	}

	public String getIntroduction() {
		return introduction;
	}

	public void setIntroduction(String introduction) {
		this.introduction = introduction;
	}

	public Double getRating() {
		return rating;
	}

	public void setRating(Double rating) {
		this.rating = rating;
	}

	public int getRating_count() {
		return rating_count;
	}

	public void setRating_count(int rating_count) {
		this.rating_count = rating_count;
	}

	public Double getCredit() {
		return credit;
	}

	public void setCredit(Double credit) {
		this.credit = credit;
	}

	public int getStatus() {
		return status;
	}

	public void setStatus(int status) {
		this.status = status;
	}

	public int getCompany_type() {
		return company_type;
	}

	public void setCompany_type(int company_type) {
		this.company_type = company_type;
	}

	public String getCompany_address() {
		return company_address;
	}

	public void setCompany_address(String company_address) {
		this.company_address = company_address;
	}

	public Double getCompany_lat() {
		return company_lat;
	}

	public void setCompany_lat(Double company_lat) {
		this.company_lat = company_lat;
	}

	public Double getCompany_lng() {
		return company_lng;
	}

	public void setCompany_lng(Double company_lng) {
		this.company_lng = company_lng;
	}

	public String getProvince() {
		return province;
	}

	public void setProvince(String province) {
		this.province = province;
	}

	public String getCity() {
		return city;
	}

	public void setCity(String city) {
		this.city = city;
	}

	public String getArea() {
		return area;
	}

	public void setArea(String area) {
		this.area = area;
	}

	public String getStreet() {
		return street;
	}

	public void setStreet(String street) {
		this.street = street;
	}

	public String getLicence_pic() {
		return licence_pic;
	}

	/**
	 * Changing this text does not re-parse licence_pic_json; call setLicence_pic_json as well to
	 * keep the two in step.
	 */
	public void setLicence_pic(String licence_pic) {
		this.licence_pic = licence_pic;
	}

	public String getCorporation_name() {
		return corporation_name;
	}

	public void setCorporation_name(String corporation_name) {
		this.corporation_name = corporation_name;
	}

	public String getCorporation_idcard() {
		return corporation_idcard;
	}

	public void setCorporation_idcard(String corporation_idcard) {
		this.corporation_idcard = corporation_idcard;
	}

	public String getCorporation_idcard_pic() {
		return corporation_idcard_pic;
	}

	/**
	 * Like setLicence_pic, this leaves corporation_idcard_pic_json as it was.
	 */
	public void setCorporation_idcard_pic(String corporation_idcard_pic) {
		this.corporation_idcard_pic = corporation_idcard_pic;
	}

	public String getCorporation_phone() {
		return corporation_phone;
	}

	public void setCorporation_phone(String corporation_phone) {
		this.corporation_phone = corporation_phone;
	}

	public int getAuth_state() {
		return auth_state;
	}

	public void setAuth_state(int auth_state) {
		this.auth_state = auth_state;
	}

	public String getContact_phone() {
		return contact_phone;
	}

	public void setContact_phone(String contact_phone) {
		this.contact_phone = contact_phone;
	}

	public String getVip_last_dt() {
		return vip_last_dt;
	}

	public void setVip_last_dt(String vip_last_dt) {
		this.vip_last_dt = vip_last_dt;
	}

	public int getVip_level() {
		return vip_level;
	}

	public void setVip_level(int vip_level) {
		this.vip_level = vip_level;
	}

	public String getContact_name() {
		return contact_name;
	}

	public void setContact_name(String contact_name) {
		this.contact_name = contact_name;
	}
	public String getCompany_name() {
		return company_name;
	}
	public void setCompany_name(String company_name) {
		this.company_name = company_name;
	}
}
