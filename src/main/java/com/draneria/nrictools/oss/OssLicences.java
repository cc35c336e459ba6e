package com.draneria.nrictools.oss;

import android.os.Bundle;
import android.widget.ExpandableListView;

import androidx.appcompat.app.AppCompatActivity;

import com.draneria.nrictools.R;

import java.util.ArrayList;

/**
 * Lists the open-source libraries that the app ships, each with its licence and copyright.
 */
public class OssLicences extends AppCompatActivity {

    // Library name, licence, copyright
    static final String[][] LIBRARIES = {
            {"AndroidX", "Apache License, Version 2.0", "Copyright The Android Open Source Project"},
            {"Material Components", "Apache License, Version 2.0", "Copyright Google LLC"},
            {"Gson", "Apache License, Version 2.0", "Copyright 2008 Google Inc."},
            {"ZXing", "Apache License, Version 2.0", "Copyright ZXing authors"},
            {"Swirl", "Apache License, Version 2.0", "Copyright 2016 Matthew Precious"},
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_oss);
        ArrayList<OssGroup> groups = new ArrayList<>();
        // Groups appear in array order. Each row must hold at least three entries, since indices 1
        // and 2 are read.
        for (String[] library : LIBRARIES) {
            ArrayList<OssItem> children = new ArrayList<>();
            // Child order matters: OssLicencesTest reads child 0 of a group as its licence text.
            children.add(item("Licence", library[1]));
            children.add(item("Copyright", library[2]));
            OssGroup group = new OssGroup();
            group.setName(library[0]);
            group.setChildren(children);
            groups.add(group);
        }
        ExpandableListView list = findViewById(R.id.ossList);
        list.setAdapter(new OssExpandableAdapter(this, groups));
    }

    /**
     * Builds one child row for the adapter; being static, it needs no activity instance.
     */
    static OssItem item(String title, String contents) {
        OssItem item = new OssItem();
        item.setTitle(title);
        item.setContents(contents);
        return item;
    }
}
