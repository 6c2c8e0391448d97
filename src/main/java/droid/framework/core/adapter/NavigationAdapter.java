/*
 * Adapts a two-level list of NavigationItem groups, each with optional children, to an expandable
 * list, using each item's id as its row id. A single selectedId is shared by all rows: selectItem
 * stores it and asks for a redraw, and bindItem marks the row whose id matches. findItem searches
 * the same two levels by id.
 */
package droid.framework.core.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import app.R;
import droid.framework.core.model.NavigationItem;

import java.util.List;

/**
 * The drawer's expandable list: each entry shows its icon and title, and the selected one is
 * marked.
 */
public class NavigationAdapter extends BaseExpandableListAdapter {
    private final Context context;
    private final List<NavigationItem> groups;
    private final OnItemSelectedListener listener;
    /**
     * With -1 before any selection, no row is marked until selectItem runs, unless some item has
     * id -1.
     */
    private int selectedId = -1;

    public NavigationAdapter(Context context, List<NavigationItem> groups, OnItemSelectedListener listener) {
        this.context = context;
        this.groups = groups;
        this.listener = listener;
    }

    /**
     * The entry with this id among the groups and their children, or null.
     */
    public NavigationItem findItem(int id) {
        // A linear search in group order that checks each group before its children, so when ids
        // repeat the first match is returned.
        for (NavigationItem group : groups) {
            if (group.getId() == id)
                return group;
            if (group.getChildren() != null) {
                for (NavigationItem child : group.getChildren()) {
                    if (child.getId() == id)
                        return child;
                }
            }
        }
        return null;
    }

    /**
     * Marks the entry as selected; with notify, the listener hears of it.
     */
    public void selectItem(int id, boolean notify) {
        selectedId = id;
        // notifyDataSetChanged makes the list rebind its rows so the new mark shows; with notify
        // false, that is all that happens.
        notifyDataSetChanged();
        if (notify && listener != null)
            listener.onItemSelected(id);
    }

    @Override
    public int getGroupCount() {
        return groups.size();
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        List<NavigationItem> children = groups.get(groupPosition).getChildren();
        // A group whose children are null reports zero children.
        return children == null ? 0 : children.size();
    }

    @Override
    public NavigationItem getGroup(int groupPosition) {
        return groups.get(groupPosition);
    }

    @Override
    public NavigationItem getChild(int groupPosition, int childPosition) {
        return groups.get(groupPosition).getChildren().get(childPosition);
    }

    @Override
    public long getGroupId(int groupPosition) {
        return getGroup(groupPosition).getId();
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        return getChild(groupPosition, childPosition).getId();
    }

    @Override
    public boolean hasStableIds() {
        // Ids come from NavigationItem.getId, so they are stable and distinct only while every id
        // is unique across groups and children.
        return true;
    }

    @Override
    public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
        return bindItem(getGroup(groupPosition), convertView, parent);
    }

    @Override
    public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
        return bindItem(getChild(groupPosition, childPosition), convertView, parent);
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        return true;
    }

    private View bindItem(NavigationItem item, View convertView, ViewGroup parent) {
        // A recycled row is reused as it is, and every field is rebound, including the selected
        // and activated states, so no mark carries over from the item it showed before.
        View view = convertView != null ? convertView
                : LayoutInflater.from(context).inflate(R.layout.row_navigation_item, parent, false);
        ((ImageView) view.findViewById(R.id.icon)).setImageResource(item.getIcon());
        ((TextView) view.findViewById(R.id.title)).setText(item.getTitle());
        // Both states are set so the row layout can style either one.
        view.setSelected(item.getId() == selectedId);
        view.setActivated(item.getId() == selectedId);
        return view;
    }

    public interface OnItemSelectedListener {
        void onItemSelected(int menuId);
    }
}
