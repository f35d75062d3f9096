/*
 * Holds the inputs for a liveness check as plain fields with getters and setters. No setter checks
 * its value, so null or empty input is stored unchanged. The string fields start as null, except
 * title, which defaults to the text for "liveness detection". showNavigation starts true and
 * methodType starts at 0, so callers only need to set what differs.
 */
package com.velvotec.dto;

public class ParamsDTO {
    /**
     * 认证url
     */
    private String URL;
    /**
     * 用户身份标识
     */
    private String yhid;
    /**
     * 证件号码
     */
    private String sfzh;
    /**
     * 用户地区
     */
    private String flag;
    /**
     * 已验证方式
     */
    private String yzfs;
    /**
     * 原始数据
     */
    private String oriData;
    /**
     * 加密数据
     */
    private String enData;

    /**
     * 是否显示导航栏，默认true显示
     */
    private boolean showNavigation = true;

    /**
     * 采集模式
     */
    private int methodType = 0;
    /**
     * 标题
     */
    private String title = "活体检测";


    /**
     * Named after the field exactly as written, with URL in capitals.
     */
    public String getURL() {
        return URL;
    }

    public void setURL(String URL) {
        this.URL = URL;
    }

    public String getYhid() {
        return yhid;
    }

    public void setYhid(String yhid) {
        this.yhid = yhid;
    }

    public String getSfzh() {
        return sfzh;
    }

    public void setSfzh(String sfzh) {
        this.sfzh = sfzh;
    }

    public String getFlag() {
        return flag;
    }

    public void setFlag(String flag) {
        this.flag = flag;
    }

    public String getYzfs() {
        return yzfs;
    }

    public void setYzfs(String yzfs) {
        this.yzfs = yzfs;
    }

    public String getOriData() {
        return oriData;
    }

    public void setOriData(String oriData) {
        this.oriData = oriData;
    }

    public String getEnData() {
        return enData;
    }

    public void setEnData(String enData) {
        this.enData = enData;
    }

    /**
     * Returns true unless setShowNavigation(false) has been called.
     */
    public boolean isShowNavigation() {
        return showNavigation;
    }

    public void setShowNavigation(boolean showNavigation) {
        this.showNavigation = showNavigation;
    }

    public int getMethodType() {
        return methodType;
    }

    /**
     * Any int is stored; no mode values other than the default 0 are defined here.
     */
    public void setMethodType(int methodType) {
        this.methodType = methodType;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

}
