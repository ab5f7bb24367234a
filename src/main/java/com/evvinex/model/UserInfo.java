/*
 * Holds one person's record, built from a map with two nested maps: "pgInfo" for identity fields
 * and "faceInfo" for a face image and its feature. The map constructor fills the identity fields,
 * derives sex when it is absent, and turns the Base64 feature string into a FaceFeature. Getters
 * and setters then expose every field. similarDegree is not filled from the map and stays 0 until
 * setSimilarDegree is called.
 */
package com.evvinex.model;

import android.util.Base64;

import com.evvinex.help.Utils;
import com.arcsoft.face.FaceFeature;

import java.io.Serializable;
import java.util.HashMap;

public class UserInfo implements Serializable {
    private String user_id;
    private String real_name;
    private String sex;
    private String id_card;
    private String group_name;
    private byte[] face_file_bytes;
    private String face_file_feature;
    private FaceFeature faceFeature;
    private float similarDegree;

    public UserInfo(){
        super();
    }
    /**
     * A null map leaves every field at its default value. A missing "pgInfo" leaves user_id null,
     * but if only the "user_id" key is absent, user_id becomes the empty string. The other entries
     * are cast directly, so a value of another type throws ClassCastException.
     */
    public UserInfo(HashMap<String, Object> map){
        if(map==null)return;
        HashMap pgMap=(HashMap) map.get("pgInfo");
        if(pgMap!=null){
            user_id=(null!=pgMap.get("user_id"))?(""+pgMap.get("user_id")):"";
            real_name=(String) pgMap.get("real_name");
            id_card=(String)pgMap.get("id_card");
            group_name=(String) pgMap.get("group_name");
            if(pgMap.get("sex")!=null){
                sex=""+pgMap.get("sex");
            }else{
                if(Utils.isNotEmpty(id_card)){
                    // derive sex from the parity of the ID card's second-to-last digit
                    String subStr=id_card.substring(id_card.length()-2,id_card.length()-1);
                    int itmp=Integer.parseInt(subStr);
                    sex=(itmp%2==0)?"1":"0";
                }else{
                    sex="0";
                }
            }
        }
        HashMap faceMap=(HashMap) map.get("faceInfo");
        if(faceMap!=null){
            face_file_bytes=(null!=faceMap.get("face_file_bytes"))?(byte[]) faceMap.get("face_file_bytes"):null;
            face_file_feature=(null!=faceMap.get("face_file_feature"))?(String) faceMap.get("face_file_feature"):null;
            if(face_file_feature!=null){
                // faceFeature stays null when no feature string is present, even if
                // face_file_bytes is set.
                byte[] temp=Base64.decode(face_file_feature, Base64.NO_WRAP);
                faceFeature=new FaceFeature(temp);
            }
        }
    }
    public String getUser_id() {
        return user_id;
    }

    public void setUser_id(String user_id) {
        this.user_id = user_id;
    }

    public String getReal_name() {
        return real_name;
    }

    public void setReal_name(String real_name) {
        this.real_name = real_name;
    }

    public String getSex() {
        return sex;
    }

    public void setSex(String sex) {
        this.sex = sex;
    }

    public String getId_card() {
        return id_card;
    }

    public void setId_card(String id_card) {
        this.id_card = id_card;
    }

    public String getGroup_name() {
        return group_name;
    }

    public void setGroup_name(String group_name) {
        this.group_name = group_name;
    }

    public byte[] getFace_file_bytes() {
        return face_file_bytes;
    }

    public void setFace_file_bytes(byte[] face_file_bytes) {
        this.face_file_bytes = face_file_bytes;
    }

    public String getFace_file_feature() {
        return face_file_feature;
    }

    public void setFace_file_feature(String face_file_feature) {
        this.face_file_feature = face_file_feature;
    }

    public FaceFeature getFaceFeature() {
        return faceFeature;
    }

    public void setFaceFeature(FaceFeature faceFeature) {
        this.faceFeature = faceFeature;
    }

    public float getSimilarDegree() {
        return similarDegree;
    }

    public void setSimilarDegree(float similarDegree) {
        this.similarDegree = similarDegree;
    }
}
