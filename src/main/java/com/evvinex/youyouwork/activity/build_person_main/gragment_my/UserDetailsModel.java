/*
 * Turns one user record, given as a JSONObject, into a flat object of public fields, all filled in
 * the constructor. Several keys are first checked for JSON null, so those fields get a fixed
 * fallback instead of a null or the text of the null. The raw idcard_pic text is parsed once into
 * idcardJson during construction. After that, each getter and setter only reads or writes one
 * field, and callers may also read the public fields directly, as CheckAuthStatus does with
 * auth_state.
 */
package com.evvinex.youyouwork.activity.build_person_main.gragment_my;

import org.json.JSONArray;
import org.json.JSONObject;

public class UserDetailsModel {
    /**
     * These ints are filled with optInt, which also converts numeric strings, so a "credit" of
     * "80" becomes 80. An absent key gives the constructor's fallback, such as 100 for credit or 1
     * for reg_from.
     */
    public int id, rating_count, credit, gender, reg_from, auth_state, work_exper
    ;
    /**
     * These are boxed Doubles, but the constructor assigns every one of them from optDouble, so
     * none is null after construction unless a setter passes null.
     */
    public Double rating, money, user_lat, user_lng;
    public String user_id, real_name, nickname, idcard_no, intro, will, recommend_code, idcard_pic
    , avatar, phone, province, city, area, street, address;
    public boolean showposition, active;
    /**
     * This is parsed from idcard_pic only inside the constructor, and setIdcard_pic does not touch
     * it, so the two can disagree after either setter is called.
     */
    public JSONArray idcardJson;
    public JSONArray getIdcardJson () {
        return idcardJson;
    }

    public void setIdcardJson (JSONArray idcardJson) {
        this.idcardJson = idcardJson;
    }

    /**
     * Precondition: j must not be null, and every key read through j.opt(...).equals(null) must be
     * present, because opt returns Java null for an absent key. For a present key that holds JSON
     * null, JSONObject.NULL.equals(null) is true, so the field takes the fallback before the
     * colon.
     */
    public UserDetailsModel(JSONObject j) {
        id = j.optInt("id",0);
        user_id = j.optString("user_id", "");
        real_name = j.opt("real_name").equals(null) ? "" : j.optString("real_name", "");
        // A JSON null nickname becomes "", not the "未设置昵称" text given as the optString default.
        nickname = j.opt("nickname").equals(null) ? "" : j.optString("nickname", "未设置昵称");
        idcard_no = j.opt("idcard_no").equals(null) ? "" : j.optString("idcard_no","");
        province = j.opt("province").equals(null) ? "" : j.optString("province", "");
        city = j.opt("city").equals(null) ? "" : j.optString("city", "0");
        area = j.opt("area").equals(null) ? "" : j.optString("area", "0");
        street = j.opt("street").equals(null) ? "" : j.optString("street", "0");
        address = j.opt("address").equals(null) ? "" : j.optString("address", "0");
        rating = j.optDouble("rating",0);
        rating_count = j.optInt("rating_count",0);
        credit = j.optInt("credit",100);
        money = j.optDouble("money",0);
        user_lat = j.optDouble("user_lat",0);
        user_lng = j.optDouble("user_lng",0);
        reg_from = j.optInt("reg_from", 1);
        gender = j.optInt("gender", 0);
        avatar = j.optString("avatar", "");
        phone = j.optString("phone", "");
        intro = j.optString("intro", "");
        will = j.optString("will", "");
        showposition = j.optBoolean("showposition",false);
        active = j.optBoolean("active",false);
        // idcard_pic is kept as text holding a JSON array. A JSON null becomes "[]", so the parse
        // below gives an empty array.
        idcard_pic = j.opt("idcard_pic").equals(null) ? "[]" : j.optString("idcard_pic","[]");
        auth_state = j.optInt("auth_state", 0);
        recommend_code = j.optString("recommend_code", "");
        // A JSON null work_exper maps to 1, the same value that optInt falls back to.
        work_exper = j.opt("work_exper").equals(null)?1:j.optInt("work_exper",1);
        // Text that is not a JSON array, such as "abc" or "{}", throws here and leaves an empty
        // array, while ["a.jpg","b.jpg"] gives two entries.
        try {
            idcardJson = new JSONArray(idcard_pic);
        } catch (Exception ex) {
            idcardJson = new JSONArray();
        }

    }

    public int getId () {
        return id;
    }

    public void setId (int id) {
        this.id = id;
    }

    public String getUser_id () {
        return user_id;
    }

    public void setUser_id (String user_id) {
        this.user_id = user_id;
    }

    public String getReal_name () {
        return real_name;
    }

    public void setReal_name (String real_name) {
        this.real_name = real_name;
    }

    public String getNickname () {
        return nickname;
    }

    public void setNickname (String nickname) {
        this.nickname = nickname;
    }

    public String getIdcard_no () {
        return idcard_no;
    }

    public void setIdcard_no (String idcard_no) {
        this.idcard_no = idcard_no;
    }

    public String getProvince () {
        return province;
    }

    public void setProvince (String province) {
        this.province = province;
    }

    public String getCity () {
        return city;
    }

    public void setCity (String city) {
        this.city = city;
    }

    public String getArea () {
        return area;
    }

    public void setArea (String area) {
        this.area = area;
    }

    public String getStreet () {
        return street;
    }

    public void setStreet (String street) {
        this.street = street;
    }

    public String getAddress () {
        return address;
    }

    public void setAddress (String address) {
        this.address = address;
    }

    public Double getRating () {
        return rating;
    }

    public void setRating (Double rating) {
        this.rating = rating;
    }

    public int getRating_count () {
        return rating_count;
    }

    public void setRating_count (int rating_count) {
        this.rating_count = rating_count;
    }

    public int getCredit () {
        return credit;
    }

    public void setCredit (int credit) {
        this.credit = credit;
    }

    public Double getMoney () {
        return money;
    }

    public void setMoney (Double money) {
        this.money = money;
    }

    public Double getUser_lat () {
        return user_lat;
    }

    public void setUser_lat (Double user_lat) {
        this.user_lat = user_lat;
    }

    public Double getUser_lng () {
        return user_lng;
    }

    public void setUser_lng (Double user_lng) {
        this.user_lng = user_lng;
    }

    public int getReg_from () {
        return reg_from;
    }

    public void setReg_from (int reg_from) {
        this.reg_from = reg_from;
    }

    public int getGender () {
        return gender;
    }

    public void setGender (int gender) {
        this.gender = gender;
    }

    public String getAvatar () {
        return avatar;
    }

    public void setAvatar (String avatar) {
        this.avatar = avatar;
    }

    public String getPhone () {
        return phone;
    }

    public void setPhone (String phone) {
        this.phone = phone;
    }

    public String getIntro () {
        return intro;
    }

    public void setIntro (String intro) {
        this.intro = intro;
    }

    public String getWill () {
        return will;
    }

    public void setWill (String will) {
        this.will = will;
    }

    public boolean isShowposition () {
        return showposition;
    }

    public void setShowposition (boolean showposition) {
        this.showposition = showposition;
    }

    public boolean isActive () {
        return active;
    }

    public void setActive (boolean active) {
        this.active = active;
    }

    public String getIdcard_pic () {
        return idcard_pic;
    }

    /**
     * Sets only the raw text; call setIdcardJson as well if the parsed array must match it.
     */
    public void setIdcard_pic (String idcard_pic) {
        this.idcard_pic = idcard_pic;
    }

    /**
     * CheckAuthStatus reads 0 as not verified, 1 as under review, 2 as verified, and any other
     * value as an abnormal account.
     */
    public int getAuth_state () {
        return auth_state;
    }

    public void setAuth_state (int auth_state) {
        this.auth_state = auth_state;
    }

    public String getRecommend_code () {
        return recommend_code;
    }

    public void setRecommend_code (String recommend_code) {
        this.recommend_code = recommend_code;
    }
}
