/*
 * Plain holder for one child row, a title and its text, each null until its setter is called.
 */
package com.draneria.nrictools.oss;

public class OssItem {
    private String title;
    private String contents;

    public String getTitle() {
        return title;
    }
    public String getContents() {
        return contents;
    }
    public void setTitle(String title) {
        this.title = title;
    }

    public void setContents(String contents) {
        this.contents = contents;
    }
}
