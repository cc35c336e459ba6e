/*
 * Holds one saved NRIC string with a remark and a save date; the one-argument constructor leaves
 * the remark empty and the date null.
 */
package com.draneria.nrictools.model;

import java.util.Date;

public class SavedNric {
    Date date = null;
    String nric;
    String remark = "";

    public SavedNric(String nric) {
        this.nric = nric;
    }

    public SavedNric(String nric, String remark, Date date) {
        this.nric = nric;
        this.remark = remark;
        this.date = date;
    }

    public Date getDate() {
        return date;
    }

    public String getNric() {
        return nric;
    }

    public String getRemark() {
        return remark;
    }
}
