/*
 * Feeds an expandable side menu from EVLeftMenu. Groups are the menu's visible items and children
 * are each group's child list, and counts, groups and children are all looked up through a fresh
 * getVisibleItems(true) call, so nothing is cached between calls. Each group is sorted into one of
 * five view kinds. getGroupView reuses or creates the matching view, binds it and stores the group
 * and the group before it as view tags. Plain group rows and child rows also send a menu view
 * event to analytics each time they are drawn.
 */
package ro.dornevik.main.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;

import com.dornevik.android.tablesoccer.R;

import java.util.ArrayList;

import ro.dornevik.main.helpers.EntityTypes;
import ro.dornevik.main.helpers.analytics.AnalyticsCategory;
import ro.dornevik.main.helpers.analytics.AnalyticsTracker;
import ro.dornevik.main.models.left_menu.EVLeftMenu;
import ro.dornevik.main.models.left_menu.EVLeftMenuItem;
import ro.dornevik.main.views.left_menu.EVLeftMenuChildView;
import ro.dornevik.main.views.left_menu.EVLeftMenuGroupExpandCollapseView;
import ro.dornevik.main.views.left_menu.EVLeftMenuGroupItemView;
import ro.dornevik.main.views.left_menu.EVLeftMenuGroupSeparatorView;
import ro.dornevik.main.views.left_menu.EVLeftMenuGroupUserView;

public class LeftMenuExpandableAdapter extends BaseExpandableListAdapter {

    private EVLeftMenu menu;
    private Context context;
    private LayoutInflater inflater;

    /**
     * Ids are plain positions (see getGroupId and getChildId), so they move whenever the visible
     * list changes.
     */
    @Override
    public boolean hasStableIds() {
        return false;
    }

    /**
     * Must equal the number of GROUP_VIEW_* constants (0 to 4) that getGroupType returns, so a
     * recycled view is offered only to a group of the same kind.
     */
    @Override
    public int getGroupTypeCount() {
        return 5;
    }

    private static final int GROUP_VIEW_HEADER = 0;
    private static final int GROUP_VIEW_SEPARATOR = 1;
    private static final int GROUP_VIEW_ITEM = 2;
    private static final int GROUP_VIEW_MORE_OR_LESS = 3;
    private static final int GROUP_VIEW_EMPTY_SEPARATOR = 4;

    public LeftMenuExpandableAdapter(Context context, EVLeftMenu menu)
    {
        this.context = context;
        this.menu = menu;
        this.inflater = (LayoutInflater) this.context.getSystemService(Context
                .LAYOUT_INFLATER_SERVICE);

    }

    /**
     * The checks run in order: a more/less item wins over everything, then the user section, then
     * sections, which split on having a non-empty name; anything else is a plain item. For
     * example, a section whose name is "" becomes GROUP_VIEW_EMPTY_SEPARATOR.
     */
    @Override
    public int getGroupType(int groupPosition) {

        EVLeftMenuItem groupItem = getGroup(groupPosition);
        if(groupItem.getMoreLess()) return GROUP_VIEW_MORE_OR_LESS;
        else if(groupItem.getContentType() == EntityTypes.EntityType.USER_SECTION) {
            return GROUP_VIEW_HEADER;
        }
        else if(groupItem.getSection())
        {
            if(groupItem.getName()!= null && !groupItem.getName().isEmpty())
            {
                return GROUP_VIEW_SEPARATOR;
            }
            else
            {
                return GROUP_VIEW_EMPTY_SEPARATOR;
            }
        }

        return GROUP_VIEW_ITEM;

    }

    @Override
    public void onGroupExpanded(int groupPosition) {
        super.onGroupExpanded(groupPosition);
    }


    @Override
    public int getGroupCount() {
        return menu.getVisibleItems(true).size();
    }

    @Override
    public int getChildrenCount(int groupPosition) {

        ArrayList<EVLeftMenuItem> list = menu.getVisibleItems(true);

        // A group whose child list is null reports zero children instead of failing.
        if(list.get(groupPosition).getChildren() == null) return 0;

        return list.get(groupPosition).getChildren().size();

    }

    @Override
    public EVLeftMenuItem getGroup(int groupPosition) {

        ArrayList<EVLeftMenuItem> list = menu.getVisibleItems(true);


        // Out-of-range positions return null, including the -1 that getGroupView asks for when
        // drawing the first group.
        if(groupPosition < list.size() && groupPosition > -1)
            return list.get(groupPosition);

        return null;
    }

    @Override
    public EVLeftMenuItem getChild(int groupPosition, int childPosition) {
        return menu.getVisibleItems(true).get(groupPosition).getChildren().get(childPosition);
    }

    @Override
    public long getGroupId(int groupPosition) {
        return groupPosition;
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        return childPosition;
    }

    @Override
    public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {

        EVLeftMenuGroupItemView view = null;
        EVLeftMenuGroupSeparatorView separator = null;
        EVLeftMenuGroupUserView userView = null;
        EVLeftMenuGroupExpandCollapseView expandCollapseView = null;
        EVLeftMenuItem model = getGroup(groupPosition);
        // For group 0 this is null. The more/less view is bound to this preceding item rather than
        // to its own model.
        EVLeftMenuItem previousItem = getGroup(groupPosition - 1);

        // The convertView casts in each branch rely on the list handing back only a view made for
        // the same group type, which getGroupType and getGroupTypeCount provide.
        if(getGroupType(groupPosition) == GROUP_VIEW_HEADER)
        {
            if(convertView == null)
            {
                userView = new EVLeftMenuGroupUserView(context);

                convertView = userView;
            }
            else
            {
                userView = ((EVLeftMenuGroupUserView) convertView);

            }

            userView.bind();

        }
        else if(getGroupType(groupPosition) == GROUP_VIEW_SEPARATOR)
        {
            if(convertView == null)
            {
                separator = new EVLeftMenuGroupSeparatorView(context);

                convertView = separator;
            }
            else
            {
                separator = ((EVLeftMenuGroupSeparatorView) convertView);

            }

            separator.bind(model);

        }
        else if(getGroupType(groupPosition) == GROUP_VIEW_EMPTY_SEPARATOR)
        {
            if(convertView == null)
            {
                // The empty separator is an inflated layout with nothing to bind, so a reused view
                // is returned unchanged.
                convertView = inflater.inflate(R.layout.menu_left_empty_separator,null);
            }
        }
        else if(getGroupType(groupPosition) == GROUP_VIEW_MORE_OR_LESS)
        {
            if(convertView == null)
            {
                expandCollapseView = new EVLeftMenuGroupExpandCollapseView(context);

                convertView = expandCollapseView;
            }
            else
            {
                expandCollapseView = ((EVLeftMenuGroupExpandCollapseView) convertView);

            }

            expandCollapseView.bind(previousItem);


        }
        else {

            if(convertView == null)
            {
                view = new EVLeftMenuGroupItemView(context);

                convertView = view;
            }
            else
            {
                view = ((EVLeftMenuGroupItemView) convertView);

            }

            // Because tracking happens here, every redraw of a plain item, for example while
            // scrolling, sends the event again.
            view.bind(model);

            // send view to Analytics
            AnalyticsTracker.trackEvent(AnalyticsCategory.MENU, model.getFilter(),
                    EntityTypes.toApiName(model.getContentType()));
        }

        // Both tags are set for every group kind, so code holding the view can read back the group
        // and its predecessor.
        convertView.setTag(R.id.menu_group_item,model);
        convertView.setTag(R.id.previous_group_item, previousItem);

        return convertView;
    }

    @Override
    public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {

        EVLeftMenuChildView child = null;

        if(convertView == null)
        {
            child = new EVLeftMenuChildView(context);
        }
        else child = ((EVLeftMenuChildView) convertView);


        EVLeftMenuItem item = getChild(groupPosition,childPosition);

        child.bind(item);

        // Send view to analytics
        AnalyticsTracker.trackEvent(AnalyticsCategory.MENU, item.getFilter(),
                EntityTypes.toApiName(item.getContentType()));

        // The tag is refreshed on each call, so a recycled child view always names the item it now
        // shows.
        child.setTag(R.id.menu_child_item, item);


        return child;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        // Every child row can be clicked.
        return true;
    }

}
