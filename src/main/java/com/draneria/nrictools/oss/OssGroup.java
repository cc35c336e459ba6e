/*
 * Plain holder for one expandable group, a display name and its OssItem children, each null until
 * its setter is called.
 */
package com.draneria.nrictools.oss;

import java.util.ArrayList;

public class OssGroup {
    private String name;
    private ArrayList<OssItem> children;

    public ArrayList<OssItem> getChildren() {
        return children;
    }

    public String getName() {
        return name;
    }

    public void setChildren(ArrayList<OssItem> children) {
        this.children = children;
    }

    public void setName(String name) {
        this.name = name;
    }
}
