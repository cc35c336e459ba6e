/*
 * Opens the licences screen through MainActivity's menu and checks the group names, one child's
 * licence text and the group title colour. It then changes the theme through the same menu and
 * expects a newly built group view to take the new colour.
 */
package com.draneria.nrictools;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Color;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.TextView;

import com.draneria.nrictools.oss.OssLicences;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class OssLicencesTest {

    static int titleColour(ExpandableListView list, int group) {
        // Builds a fresh group view with no view to reuse, so it reflects whatever theme is saved
        // at that moment.
        return ((TextView) list.getExpandableListAdapter().getGroupView(group, false, null, list).findViewById(R.id.group_name)).getCurrentTextColor();
    }

    @Test
    public void licencesScreenListsLibrariesInThemeColour() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        MenuHelper.select(main, "Open-source licences");
        OssLicences screen = Robolectric.buildActivity(OssLicences.class, shadowOf(main).getNextStartedActivity()).setup().get();
        ExpandableListView list = screen.findViewById(R.id.ossList);
        ExpandableListAdapter adapter = list.getExpandableListAdapter();
        assertEquals(5, adapter.getGroupCount());
        String names = "";
        for (int i = 0; i < 5; i++) names += adapter.getGroupView(i, false, null, list).<TextView>findViewById(R.id.group_name).getText() + ";";
        assertEquals("AndroidX;Material Components;Gson;ZXing;Swirl;", names);
        // Group 3 is ZXing, and its child 0 is the Licence row.
        list.expandGroup(3);
        TextView licence = adapter.getChildView(3, 0, false, null, list).findViewById(R.id.OSScontents);
        assertEquals("Apache License, Version 2.0", licence.getText().toString());
        assertEquals(Color.parseColor("#303F9F"), titleColour(list, 0));

        // The list is not rebuilt; the new colour shows in the group view built after the theme
        // change.
        MenuHelper.select(main, "red");
        assertEquals(Color.parseColor("#D32F2F"), titleColour(list, 0));
    }
}
