/*
 * Shows incident reports under a header row whose text depends on userMode. When the list is
 * empty, one "not found" row follows the header, and userMode chooses between two layouts for it.
 * Otherwise each incident sits at its list index plus one. Only incident rows are bound with data;
 * header and placeholder content is set once in their constructors. A tap on an incident row is
 * passed to IncidentListener.
 */
package ro.dornevik.main.incidents;

import android.content.Context;
import android.graphics.Color;
import android.net.Uri;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import androidx.recyclerview.widget.RecyclerView;

import com.dornevik.android.tablesoccer.R;
import com.facebook.drawee.drawable.ScalingUtils;
import com.facebook.drawee.generic.GenericDraweeHierarchy;
import com.facebook.drawee.generic.GenericDraweeHierarchyBuilder;

import java.util.ArrayList;

import ro.dornevik.main.helpers.DrawableFactory;
import ro.dornevik.main.helpers.ViewUtils;
import ro.dornevik.main.helpers.dates.DateHelper;
import ro.dornevik.main.models.incidents.IncidentReport;
import ro.dornevik.main.toolbox.ICSimpleDraweeView;
import ro.dornevik.main.toolbox.ICTextView;

public class IncidentsListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private Context context;
    private ArrayList<IncidentReport> incidents;
    private IncidentListener listener;
    private boolean userMode;

    public IncidentsListAdapter(Context context, ArrayList<IncidentReport> incidents, IncidentListener listener, boolean userMode) {
        this.context = context;
        this.incidents = incidents;
        this.listener = listener;
        this.userMode = userMode;
    }

    @Override
    public int getItemCount() {
        // An empty list still yields two rows, the header and the placeholder. Otherwise the count
        // is one header plus one row per incident, so 4 incidents give 5 rows.
        if (incidents.size() == 0) {
            return 2;
        }
        return incidents.size() + 1;
    }

    @Override
    public int getItemViewType(int position) {
        // Position 0 is always the header (type 0).
        if (position == 0) {
            return 0;
        }

        // With no incidents, position 1 is the placeholder: type 3 in user mode and type 2
        // otherwise. Every other case is an incident row (type 1).
        if (incidents.size() == 0) {
            return userMode ? 3 : 2;
        }

        return 1;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
        if (holder instanceof IncidentViewHolder) {
            // The header takes position 0, so position 1 reads incident index 0.
            final IncidentReport incident = incidents.get(position - 1);
            ((IncidentViewHolder) holder).bind(incident, listener);
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Type 1, and any value not matched here, builds an incident row.
        if (viewType == 3) {
            return new NotFoundUserViewHolder(LayoutInflater.from(context), parent);
        }
        else if (viewType == 2) {
            return new NotFoundAllViewHolder(LayoutInflater.from(context), parent);
        }
        else if (viewType == 0) {
            return new HeaderViewHolder(LayoutInflater.from(context), parent, userMode);
        }
        return new IncidentViewHolder(LayoutInflater.from(context), parent);
    }

    public interface IncidentListener {
        void onIncidentSelected(IncidentReport incident);
    }

    private static class IncidentViewHolder extends RecyclerView.ViewHolder {

        private ICTextView summaryText;
        private ImageView statusIcon;
        private ICTextView statusText;
        private ICSimpleDraweeView userImage;
        private ICTextView userNameText;
        private ICTextView reportDateText;
        private ICTextView categoryText;
        private LinearLayout galleryLayout;

        /**
         * Both sizes are converted from dp to pixels once per holder. imagePadding is used as the
         * width and height of each gallery thumbnail, and galleryPadding as the gap after it.
         */
        private int imagePadding;
        private int galleryPadding;

        private IncidentViewHolder(LayoutInflater layoutInflater, ViewGroup parent) {
            super(layoutInflater.inflate(R.layout.fragment_incidents_list_item_item, parent, false));

            summaryText = itemView.findViewById(R.id.summary);
            statusIcon = itemView.findViewById(R.id.status_icon);
            statusText = itemView.findViewById(R.id.status_text);
            userImage = itemView.findViewById(R.id.user_image);
            userNameText = itemView.findViewById(R.id.user_name);
            reportDateText = itemView.findViewById(R.id.report_date);
            categoryText = itemView.findViewById(R.id.category);
            galleryLayout = itemView.findViewById(R.id.gallery);

            View shadowView = itemView.findViewById(R.id.background);
            // The shadow background does not depend on the incident, so it is set once here rather
            // than on every bind.
            ViewUtils.setBackgroundCompat(shadowView, DrawableFactory.getTopBottomShadowDrawable(Color.parseColor("#FFFFFF")));

            // The (int) cast truncates, so at a density factor of 2 the 20 dp and 5 dp values
            // become 40 and 10 pixels.
            imagePadding = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 20, itemView.getResources().getDisplayMetrics());
            galleryPadding = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 5, itemView.getResources().getDisplayMetrics());
        }

        private void bind(final IncidentReport incident, final IncidentListener listener) {
            summaryText.setText(incident.getSummary());
            statusIcon.setImageResource(incident.getStatus().getBadgeRes());
            statusText.setText(incident.getStatus().getName());

            userImage.setImageURI(Uri.parse(incident.getUser().getAvatarUrl()));
            // The name is shown as first name, a space, then last name.
            userNameText.setText(incident.getUser().getFirstName() + " " + incident.getUser().getLastName());

            DateHelper dateHelper = new DateHelper(incident.getCreatedAt());
            reportDateText.setText(dateHelper.getFriendlyDate());
            // Shown as "parent >> category".
            categoryText.setText(incident.getParentCategory() + " >> " + incident.getCategory());

            // Holders are recycled, so the previous incident's thumbnails are removed first;
            // otherwise a reused row would keep them and add more.
            galleryLayout.removeAllViews();
            // A null gallery or an empty list of large images hides the strip. Otherwise one
            // thumbnail is added per URL, in order, and the strip is made visible again in case a
            // recycled holder had hidden it.
            if (incident.getGallery() == null || incident.getGallery().getLargeImages().isEmpty()) {
                galleryLayout.setVisibility(View.GONE);
            }
            else {
                for (String url: incident.getGallery().getLargeImages()) {
                    galleryLayout.addView(createGalleryItem(url), new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
                }
                galleryLayout.setVisibility(View.VISIBLE);
            }

            // Each bind installs a new listener that captures this incident, replacing the one
            // from the row's previous binding.
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    listener.onIncidentSelected(incident);
                }
            });
        }

        /**
         * Each thumbnail is a square drawee of imagePadding pixels with center-crop scaling and a
         * placeholder, wrapped in a frame. The frame's right padding spaces the thumbnails apart.
         */
        private FrameLayout createGalleryItem(String url) {
            FrameLayout imageLayout = new FrameLayout(itemView.getContext());

            ICSimpleDraweeView simpleDraweeView = new ICSimpleDraweeView(itemView.getContext());
            GenericDraweeHierarchy hierarchy = GenericDraweeHierarchyBuilder.newInstance(itemView.getContext().getResources())
                    .setActualImageScaleType(ScalingUtils.ScaleType.CENTER_CROP)
                    .setPlaceholderImage(R.drawable.placeholder_logo)
                    .setPlaceholderImageScaleType(ScalingUtils.ScaleType.CENTER_CROP)
                    .build();
            simpleDraweeView.setHierarchy(hierarchy);
            simpleDraweeView.setImageURI(Uri.parse(url));
            imageLayout.addView(simpleDraweeView, new FrameLayout.LayoutParams(imagePadding, imagePadding));

            imageLayout.setPadding(0, 0, galleryPadding, 0);

            return imageLayout;
        }
    }

    private static class NotFoundUserViewHolder extends RecyclerView.ViewHolder {

        /**
         * The placeholder shown in user mode only sets a shadow background, so there is nothing to
         * bind.
         */
        private NotFoundUserViewHolder(LayoutInflater layoutInflater, ViewGroup parent) {
            super(layoutInflater.inflate(R.layout.fragment_incidents_list_item_not_found_user, parent, false));

            RelativeLayout layout = itemView.findViewById(R.id.wrapper);
            ViewUtils.setBackgroundCompat(layout, DrawableFactory.getTopShadowDrawable(Color.parseColor("#FFFFFF")));
        }
    }

    private static class NotFoundAllViewHolder extends RecyclerView.ViewHolder {

        /**
         * The placeholder shown outside user mode gets the same shadow background as the user-mode
         * one.
         */
        private NotFoundAllViewHolder(LayoutInflater layoutInflater, ViewGroup parent) {
            super(layoutInflater.inflate(R.layout.fragment_incidents_list_item_not_found_all, parent, false));

            RelativeLayout layout = itemView.findViewById(R.id.wrapper);
            ViewUtils.setBackgroundCompat(layout, DrawableFactory.getTopShadowDrawable(Color.parseColor("#FFFFFF")));
        }
    }

    private static class HeaderViewHolder extends RecyclerView.ViewHolder {

        /**
         * showNewLayout receives the adapter's userMode and picks the user header string when
         * true, else the header string for all incidents.
         */
        private HeaderViewHolder(LayoutInflater layoutInflater, ViewGroup parent, boolean showNewLayout) {
            super(layoutInflater.inflate(R.layout.fragment_incidents_list_item_header, parent, false));

            ICTextView text = itemView.findViewById(com.facebook.R.id.text);
            text.setText(showNewLayout ? R.string.incidents_header_user : R.string.incidents_header_all);
        }
    }
}
