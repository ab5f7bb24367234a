/*
 * Serializable so it can travel as an Intent extra. All fields are filled through setters: first
 * the id, name and face URL, then face_base64 and similarDegree once the camera check has run.
 */
package com.evvinex.model;

import java.io.Serializable;

/**
 * The person to clock in, passed between screens as the Intent extra "clock_person": id, name,
 * the stored face photo URL, and after the camera check the captured face (Base64) and its
 * similarity to the stored face.
 */
public class User implements Serializable {
    private String user_id;
    private String user_name;
    private String face_url;
    private String face_base64;
    /**
     * Stays 0 until the camera check sets it, so a value of 0 cannot be told apart from no check
     * at all.
     */
    private float similarDegree;

    public void setUser_id(String user_id) {
        this.user_id = user_id;
    }

    public String getUser_name() {
        return user_name;
    }

    public void setUser_name(String user_name) {
        this.user_name = user_name;
    }

    public String getFace_url() {
        return face_url;
    }

    public void setFace_url(String face_url) {
        this.face_url = face_url;
    }

    public String getFace_base64() {
        return face_base64;
    }

    public void setFace_base64(String face_base64) {
        this.face_base64 = face_base64;
    }

    public float getSimilarDegree() {
        return similarDegree;
    }

    public void setSimilarDegree(float similarDegree) {
        this.similarDegree = similarDegree;
    }
}
