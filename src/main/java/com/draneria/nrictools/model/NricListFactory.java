package com.draneria.nrictools.model;

import java.util.ArrayList;

public class NricListFactory {
    /**
     * Returns a new, empty list on every call, so callers never share one.
     */
    public static ArrayList<SavedNric> createList() {
        ArrayList<SavedNric> newsavednrics = new ArrayList<SavedNric>();
        return newsavednrics;
    }
}
