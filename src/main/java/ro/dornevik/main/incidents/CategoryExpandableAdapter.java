/*
 * Backs an expandable list of incident categories, where each category group opens into its
 * subcategories and an extra header group sits at position 0. Group positions are shifted by one:
 * group 0 is the header, whose getGroup is null, and group n maps to categories.get(n - 1). Row
 * holders are stored in the row view's tag, so a reused convertView is rebound instead of inflated
 * again. Expanding or collapsing a group calls notifyDataSetChanged so the category arrow is drawn
 * at its new rotation. Taps on subcategory rows go to SubcategoryClickListener.
 */
package ro.dornevik.main.incidents;

import android.content.Context;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import com.facebook.R;

import java.util.ArrayList;

import ro.dornevik.main.EVAppController;
import ro.dornevik.main.models.incidents.EVIncidentCategoryItem;
import ro.dornevik.main.models.incidents.EVIncidentSubcategoryItem;
import ro.dornevik.main.toolbox.ICSimpleDraweeView;
import ro.dornevik.main.toolbox.ICTextView;

public class CategoryExpandableAdapter extends BaseExpandableListAdapter {

    /**
     * Kept by reference; the adapter does not copy it.
     */
    private ArrayList<EVIncidentCategoryItem> categories;

    private Context context;
    private SubcategoryClickListener listener;
    /**
     * Group type values must lie between 0 and getGroupTypeCount() - 1, which is why they are 0
     * and 1 with a type count of 2.
     */
    private static final int HEADER = 1;
    private static final int CATEGORY = 0;

    public CategoryExpandableAdapter(ArrayList<EVIncidentCategoryItem> categories, Context context, SubcategoryClickListener listener) {
        this.categories = categories;
        this.context = context;
        this.listener = listener;
    }

    @Override
    public EVIncidentSubcategoryItem getChild(int groupPosition, int childPosition) {
        // Never reached for the header group, because getChildrenCount reports 0 children there.
        return (EVIncidentSubcategoryItem) this.getGroup(groupPosition).getSubcategories().get(childPosition);
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        // The id comes from the subcategory key's hash, so distinct keys with equal hashes give
        // equal ids.
        return getChild(groupPosition, childPosition).getKey().hashCode();
    }

    @Override
    public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
        SubcategoryViewHolder holder;
        // The first use inflates a holder and stores it in the tag; later reuses read it back from
        // the tag, so a reused view must have been created here.
        if (convertView == null) {
            holder = new SubcategoryViewHolder(LayoutInflater.from(context), parent);
            convertView = holder.itemView;
            convertView.setTag(holder);
        }else{
            holder = (SubcategoryViewHolder) convertView.getTag();
        }

        holder.bind(getChild(groupPosition, childPosition), listener);

        return convertView;
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        EVIncidentCategoryItem group = getGroup(groupPosition);

        // Covers the header group (a null group) and categories without a subcategory list, so
        // neither can expand.
        if (group == null || group.getSubcategories() == null){
            return 0;
        }

        return group.getSubcategories().size();
    }

    @Override
    public int getGroupCount() {
        // One extra group for the header. For example, 3 categories give 4 groups, and positions 1
        // to 3 read categories 0 to 2.
        return categories.size() + 1;
    }

    @Override
    public long getGroupId(int i) {
        return i;
    }

    @Override
    public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
        // With two group types declared, the list passes back only a convertView of the same type,
        // so the tag cast below finds a CategoryViewHolder.
        int type = getGroupType(groupPosition);
        if (type == HEADER){
            // The header is built once and has no tag. It is never rebound on reuse, so its text
            // stays as it was when the view was created.
            if (convertView == null) {
                convertView =  new HeaderViewHolder(LayoutInflater.from(context), parent).itemView;
            }
        }else{
            CategoryViewHolder holder;
            if (convertView == null){
                holder = new CategoryViewHolder(LayoutInflater.from(context), parent);
                convertView = holder.itemView;
                convertView.setTag(holder);
            }else{
                holder = (CategoryViewHolder) convertView.getTag();
            }
            holder.bind(getGroup(groupPosition), isExpanded);
        }

        return convertView;
    }

    @Override
    public boolean hasStableIds() {
        return false;
    }

    @Override
    public boolean isChildSelectable(int i, int i1) {
        // Subcategory rows report taps through the click listener set in
        // SubcategoryViewHolder.bind rather than through list selection.
        return false;
    }

    @Override
    public int getGroupTypeCount() {
        return 2;
    }

    @Override
    public int getGroupType(int groupPosition) {
        if (groupPosition == 0){
            return HEADER;
        }

        return CATEGORY;
    }

    @Override
    public void onGroupCollapsed(int groupPosition) {
        super.onGroupCollapsed(groupPosition);
        // Rebinding redraws every group, which is how the arrow rotation follows the new expanded
        // state.
        this.notifyDataSetChanged();
    }

    @Override
    public void onGroupExpanded(int groupPosition) {
        super.onGroupExpanded(groupPosition);
        this.notifyDataSetChanged();
    }

    @Override
    public EVIncidentCategoryItem getGroup(int groupPosition) {
        // The header group has no category, so callers must handle null here.
        if (groupPosition == 0){
            return null;
        }

        return categories.get(groupPosition - 1);
    }

    /**
     * A RecyclerView.ViewHolder is used only to hold the inflated itemView; no RecyclerView is
     * involved.
     */
    private static class SubcategoryViewHolder extends RecyclerView.ViewHolder {

        private ICTextView label;

        private SubcategoryViewHolder(LayoutInflater inflater, ViewGroup container) {
            super(inflater.inflate(com.dornevik.android.tablesoccer.R.layout.fragment_incident_new_categories_list_item_subcategory, container, false));
            label = itemView.findViewById(R.id.text);
        }

        private void bind(final EVIncidentSubcategoryItem subcategory, final SubcategoryClickListener listener) {
            label.setText(subcategory.getName());
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    listener.onSubcategoryClick(subcategory);
                }
            });
        }
    }

    private static class HeaderViewHolder extends RecyclerView.ViewHolder{

        private HeaderViewHolder(LayoutInflater inflater, ViewGroup container){
            super(inflater.inflate(com.dornevik.android.tablesoccer.R.layout.fragment_incident_new_categories_list_item_header, container, false));
            // Puts the current city's name into the header subtitle string when the header view is
            // first created.
            String headerText = String.format(itemView.getResources().getString(com.dornevik.android.tablesoccer.R.string.incidents_categories_header_subtitle), EVAppController.getInstance().getAppSettings().getCurrentCity().getName());
            ((ICTextView )itemView.findViewById(com.dornevik.android.tablesoccer.R.id.subtitle)).setText(headerText);
        }
    }

    private static class CategoryViewHolder extends RecyclerView.ViewHolder {

        private ICSimpleDraweeView image;
        private ICTextView name;
        private ImageView arrow;

        private CategoryViewHolder(LayoutInflater inflater, ViewGroup container) {
            super(inflater.inflate(com.dornevik.android.tablesoccer.R.layout.fragment_incident_new_categories_list_item_category, container, false));
            image = itemView.findViewById(R.id.image);
            name = itemView.findViewById(com.dornevik.android.tablesoccer.R.id.name);
            arrow = itemView.findViewById(com.dornevik.android.tablesoccer.R.id.arrow);
        }

        private void bind(EVIncidentCategoryItem category, boolean isExpanded){
            image.setImageURI(Uri.parse(category.getImageUrl()));
            name.setText(category.getName());
            // The arrow is turned 180 degrees while the group is open and back to 0 when it
            // closes.
            arrow.setRotation(isExpanded ? 180 : 0);
        }

    }

    public interface SubcategoryClickListener{
        void onSubcategoryClick(EVIncidentSubcategoryItem item);
    }
}
