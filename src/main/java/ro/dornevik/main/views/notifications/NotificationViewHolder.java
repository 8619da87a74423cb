/*
 * Builds and fills one row of a notifications list for a RecyclerView. The constructor inflates
 * the row once, sets up a circular Fresco image with a placeholder icon and a tinted backdrop, and
 * colors the time text. bind is then called for each notification shown in that row: it sets the
 * image, the background by read state, the HTML message, the relative time and a click callback
 * through NotificationClickListener.
 */
package ro.dornevik.main.views.notifications;

import android.graphics.Color;
import android.net.Uri;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.recyclerview.widget.RecyclerView;

import com.dornevik.android.tablesoccer.R;
import com.facebook.drawee.drawable.ScalingUtils;
import com.facebook.drawee.generic.GenericDraweeHierarchyBuilder;
import com.facebook.drawee.generic.RoundingParams;
import com.facebook.drawee.view.SimpleDraweeView;

import ro.dornevik.main.model.Notification;
import ro.dornevik.main.helpers.DrawableTinter;
import ro.dornevik.main.helpers.ViewUtils;
import ro.dornevik.main.helpers.dates.DateHelper;
import ro.dornevik.main.toolbox.ICTextView;

public class NotificationViewHolder extends RecyclerView.ViewHolder {

    private ICTextView title;
    private ICTextView timeAgo;
    private LinearLayout itemBackground;

    private SimpleDraweeView image;

    public NotificationViewHolder(LayoutInflater inflater, ViewGroup parent) {
        super(inflater.inflate(R.layout.dialog_notifications_list_item, parent, false));

        itemBackground = (LinearLayout) itemView.findViewById(R.id.item_background);
        // The image and title ids come from the Fresco library's R class rather than the app's, so
        // the row layout must declare those ids.
        image = (SimpleDraweeView) itemView.findViewById(com.facebook.R.id.image);
        // The hierarchy shows the app icon, scaled to fit inside, until an image arrives or when
        // the URI is null, and clips every image to a circle.
        image.setHierarchy(new GenericDraweeHierarchyBuilder(itemView.getContext().getResources())
                .setPlaceholderImage(itemView.getContext().getResources().getDrawable(R.drawable.not_app_icon), ScalingUtils.ScaleType.CENTER_INSIDE)
                .setRoundingParams(new RoundingParams().setRoundAsCircle(true))
                .build());
        ViewUtils.setBackgroundCompat(image, DrawableTinter.tint(R.drawable.notifications_empty_glow, Color.parseColor("#3F5A6A")));
        title = (ICTextView) itemView.findViewById(com.facebook.R.id.title);
        timeAgo = (ICTextView) itemView.findViewById(R.id.time_ago);
        timeAgo.setTextColor(Color.parseColor("#869CA9"));
    }

    /**
     * Chooses between two fixed background colors; bind passes the read flag, so read
     * notifications get the first color and unread ones the second.
     */
    private void setHighlighted(boolean highlighted) {
        if (highlighted)
            itemBackground.setBackgroundColor(Color.parseColor("#FFFFFF"));
        else
            itemBackground.setBackgroundColor(Color.parseColor("#E8EEF1"));
    }

    public void bind(final Notification notification, final NotificationClickListener listener) {
        // A null URL clears any image left from the row's previous notification, so the
        // placeholder shows instead.
        if (notification.getImageUrl() == null)
            image.setImageURI((Uri) null);
        else {
            Uri uri = Uri.parse(notification.getImageUrl());
            image.setImageURI(uri);
        }
        setHighlighted(notification.isHasBeenRead());

        // The message is parsed as HTML, so tags in it become styling rather than visible text.
        title.setText(
                Html.fromHtml(notification.getMessage()));
        DateHelper date2 = new DateHelper(notification.getCreatedAt());
        timeAgo.setText(
                date2.getTimeAgo());

        // The listener is replaced on every bind so a recycled row reports its current
        // notification, not one it showed earlier.
        itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onItemClick(itemView, notification);
            }
        });
    }

    /**
     * Receives the tapped row view and the notification bound to that row.
     */
    public interface NotificationClickListener {
        void onItemClick(View view, Notification notification);
    }
}
