/*
 * Feeds a list of OssGroup entries to an expandable list: each group shows as a header row with
 * its name and an expand or collapse arrow, and each OssItem child shows as a row with its title
 * and contents. Ids are taken straight from positions. Header text is coloured from the "theme"
 * preference each time a header is bound. Row views are inflated only when no recycled view is
 * offered.
 */
package com.draneria.nrictools.oss;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.draneria.nrictools.R;

import java.util.ArrayList;

public class OssExpandableAdapter extends BaseExpandableListAdapter {
    private Context context;
    /**
     * Held as passed; its order defines group positions and each group's children list defines
     * child positions.
     */
    private ArrayList<OssGroup> groups;

    public OssExpandableAdapter(Context context, ArrayList<OssGroup> groups) {
        this.context = context;
        this.groups = groups;
    }

    @Override
    public Object getChild(int groupPosition, int childPosition) {
        ArrayList<OssItem> chList = groups.get(groupPosition).getChildren();
        return chList.get(childPosition);
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        // Only the child's position is returned, so the same id repeats across groups.
        return childPosition;
    }

    @Override
    public View getChildView(int groupPosition, int childPosition,
                             boolean isLastChild, View convertView, ViewGroup parent) {
        OssItem child = (OssItem) getChild(groupPosition, childPosition);
        // A recycled view still holds the previous row's text, which is why both fields are always
        // overwritten below.
        if (convertView == null) {
            LayoutInflater inflater = (LayoutInflater) context
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = inflater.inflate(R.layout.child_item, null);
        }
        TextView title = convertView.findViewById(R.id.OSStitle);
        TextView contents = convertView.findViewById(R.id.OSScontents);

        title.setText(child.getTitle());
        contents.setText(child.getContents());

        return convertView;
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        ArrayList<OssItem> chList = groups.get(groupPosition).getChildren();
        return chList.size();
    }

    @Override
    public Object getGroup(int groupPosition) {
        return groups.get(groupPosition);
    }

    @Override
    public int getGroupCount() {
        return groups.size();
    }

    @Override
    public long getGroupId(int groupPosition) {
        return groupPosition;
    }

    @Override
    public View getGroupView(int groupPosition, boolean isExpanded,
                             View convertView, ViewGroup parent) {
        OssGroup group = (OssGroup) getGroup(groupPosition);
        if (convertView == null) {
            LayoutInflater inf = (LayoutInflater) context
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = inf.inflate(R.layout.group_item, null);
        }
        TextView tv = convertView.findViewById(R.id.group_name);
        tv.setText(group.getName());

        //Theming
        SharedPreferences prefs = context.getSharedPreferences("theme", Context.MODE_PRIVATE);
        String themeColor = prefs.getString("color", null);
        int themeColorChosen;
        // A null preference falls back to the same value as the indigo branch.
        if (themeColor != null) {
            if (themeColor.equals("grey")) {
                themeColorChosen = Color.parseColor("#616161");
            } else if (themeColor.equals("green")) {
                themeColorChosen = Color.parseColor("#388E3C");
            } else if (themeColor.equals("indigo")) {
                themeColorChosen = Color.parseColor("#303F9F");
            } else if (themeColor.equals("amber")) {
                themeColorChosen = Color.parseColor("#FFA000");
            } else if (themeColor.equals("red")) {
                themeColorChosen = Color.parseColor("#D32F2F");
            } else if (themeColor.equals("brown")) {
                themeColorChosen = Color.parseColor("#5D4037");
            } else {
                // Unknown theme: leave the text color unchanged
                ImageView imageView = convertView.findViewById(R.id.group_indicator);
                // This early return skips the text colour but still sets the arrow, so any change
                // to the arrow must be made here and below.
                imageView.setImageResource(isExpanded ? R.drawable.ic_expand_less_black_24dp : R.drawable.ic_expand_more_black_24dp);
                return convertView;
            }
        } else {
            themeColorChosen = Color.parseColor("#303F9F");
        }
        tv.setTextColor(themeColorChosen);

        ImageView imageView = convertView.findViewById(R.id.group_indicator);

        // The "less" icon shows while the group is expanded and the "more" icon while it is
        // collapsed.
        imageView.setImageResource(isExpanded ? R.drawable.ic_expand_less_black_24dp : R.drawable.ic_expand_more_black_24dp);

        return convertView;
    }

    @Override
    public boolean hasStableIds() {
        return true;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        // Returning true lets the list deliver clicks on child rows.
        return true;
    }
}
