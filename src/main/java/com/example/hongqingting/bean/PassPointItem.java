/*
 * Serializable holder for one pass point, with every attribute kept as a String and reached only
 * through plain getters and setters. No serialVersionUID is declared, so Java serialization
 * derives one from the class shape and changing the fields makes earlier serialized copies
 * unreadable.
 */
package com.example.hongqingting.bean;

import java.io.Serializable;

public class PassPointItem implements Serializable{

    private String pointid;
    /**
     * Stored as text, in the same form as the string codes POINTTYPE_MUST ("2") and
     * POINTTYPE_OPTION ("1") in CONSTANT.
     */
    private String pointtype;
    private String coordinate;
    private String pointname;
    /**
     * Flags are strings rather than booleans, so comparisons must be made on the text.
     */
    private String isneedface;
    private String isautocheck;
    private String checkthreshold;

    public String getPointtype() {
        return pointtype;
    }

    public void setPointtype(String pointtype) {
        this.pointtype = pointtype;
    }

    public String getPointid() {
        return pointid;
    }

    public void setPointid(String pointid) {
        this.pointid = pointid;
    }

    public String getCoordinate() {
        return coordinate;
    }

    public void setCoordinate(String coordinate) {
        this.coordinate = coordinate;
    }

    public String getIsneedface() {
        return isneedface;
    }

    public void setIsneedface(String isneedface) {
        this.isneedface = isneedface;
    }

    public String getIsautocheck() {
        return isautocheck;
    }

    public void setIsautocheck(String isautocheck) {
        this.isautocheck = isautocheck;
    }

    public String getCheckthreshold() {
        return checkthreshold;
    }

    public void setCheckthreshold(String checkthreshold) {
        this.checkthreshold = checkthreshold;
    }

    public String getPointname() {
        return pointname;
    }

    public void setPointname(String pointname) {
        this.pointname = pointname;
    }
}
