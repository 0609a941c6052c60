/*
 * Holds one track point as strings and turns it into a single line for the recovery file. Only
 * latitude, longitude and validity can be read back from the object; the other fields are
 * write-only and reach the outside only through getRunPointStr.
 */
package com.example.hongqingting.bean;

/**
 * 跑步轨迹中的一个定位点（暂停/继续时为 888/999 标记点，isvalid 为 false）
 */
public class RunPointData {

    private String latitude;
    private String longitude;
    private String timestamp;
    private String stepfreq;
    private String pointid;
    private String speed;
    private String posture;
    // 恢复文件不存这一项：读回时 888/999 标记点记为无效，其余按有效点处理
    private boolean isvalid = true;

    public String getLatitude() {
        return latitude;
    }

    public void setLatitude(String latitude) {
        this.latitude = latitude;
    }

    public String getLongitude() {
        return longitude;
    }

    public void setLongitude(String longitude) {
        this.longitude = longitude;
    }

    public void setTimestamp(String timestamp) {
        this.timestamp = timestamp;
    }

    public void setStepfreq(String stepfreq) {
        this.stepfreq = stepfreq;
    }

    public void setPointid(String pointid) {
        this.pointid = pointid;
    }

    public void setSpeed(String speed) {
        this.speed = speed;
    }

    public void setPosture(String posture) {
        this.posture = posture;
    }

    public boolean isIsvalid() {
        return isvalid;
    }

    public void setIsvalid(boolean isvalid) {
        this.isvalid = isvalid;
    }

    /**
     * "lat,lon;timestamp;stepfreq;pointid;speed;posture"（loadRunPointList 按此解析；
     * 未设置的项写作 null，保证每行都有 6 段）
     */
    public String getRunPointStr() {
        // For example, coordinates 30.1 and 120.2 with nothing else set give
        // "30.1,120.2;null;null;null;null;null". Only the first part uses a comma, so splitting on
        // ";" and then splitting the first part on "," recovers every field.
        return latitude + "," + longitude + ";" + timestamp + ";" + stepfreq + ";" + pointid + ";" + speed + ";" + posture;
    }
}
