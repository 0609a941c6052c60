/*
 * A plain holder for one run record, with every field kept as a string behind its own getter and
 * setter.
 */
package com.example.hongqingting.bean;

/**
 * 一条跑步记录（rundata 表的一行），用于记录列表
 */
public class RunDataItem {

    /**
     * Times, distance and duration are held as text exactly as they are set; nothing here parses
     * or checks them, so any format passes through.
     */
    private String begintime;
    private String endtime;
    private String distance;
    private String time;
    private String eventno;
    /**
     * status is copied as it is; this class gives no meaning to its values.
     */
    private String status;

    public String getBegintime() {
        return begintime;
    }

    public void setBegintime(String begintime) {
        this.begintime = begintime;
    }

    public String getEndtime() {
        return endtime;
    }

    public void setEndtime(String endtime) {
        this.endtime = endtime;
    }

    public String getDistance() {
        return distance;
    }

    public void setDistance(String distance) {
        this.distance = distance;
    }

    public String getTime() {
        return time;
    }

    public void setTime(String time) {
        this.time = time;
    }

    public String getEventno() {
        return eventno;
    }

    public void setEventno(String eventno) {
        this.eventno = eventno;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }
}
