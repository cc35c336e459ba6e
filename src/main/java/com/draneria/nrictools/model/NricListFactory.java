/*
 * Supplies a new, empty ArrayList to back the adapter's list.
 */
package com.draneria.nrictools.model;

import java.util.ArrayList;

public class NricListFactory {
    public static ArrayList<SavedNric> createList() {
        return new ArrayList<SavedNric>();
    }
}
