/*
 * Holds app update information: a download link, an Android version code, a message, a version
 * name and a content length, each with a plain getter and setter. Only android_code is numeric;
 * the other fields are strings and stay null until set.
 */
package com.cyvorix.app.activity.home.model;

import com.cyvorix.app.base.BaseModel;

/**
 * 版本更新类
 */
public class VersionModel extends BaseModel {
    private String  facility;
    private String   android_download_link;
    /**
     * An int, so it defaults to 0 when never set and can be compared with another version code
     * without parsing.
     */
    private int android_code;
    private String android_msg;
    private String app_version;
    /**
     * A String, so numeric use needs parsing first: Long.parseLong("2048") gives 2048, while a
     * null or empty value throws.
     */
    private String  contentLength;

    public String getFacility() {
        return facility;
    }

    public void setFacility(String facility) {
        this.facility = facility;
    }

    public String getAndroid_download_link() {
        return android_download_link;
    }

    public void setAndroid_download_link(String android_download_link) {
        this.android_download_link = android_download_link;
    }

    public int getAndroid_code() {
        return android_code;
    }

    public void setAndroid_code(int android_code) {
        this.android_code = android_code;
    }

    public String getAndroid_msg() {
        return android_msg;
    }

    public void setAndroid_msg(String android_msg) {
        this.android_msg = android_msg;
    }

    public String getApp_version() {
        return app_version;
    }

    public void setApp_version(String app_version) {
        this.app_version = app_version;
    }

    public String getContentLength() {
        return contentLength;
    }

    public void setContentLength(String contentLength) {
        this.contentLength = contentLength;
    }
}
