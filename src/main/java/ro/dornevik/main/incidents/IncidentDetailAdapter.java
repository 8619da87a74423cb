/*
 * Shows one incident report as a single list: a description row, then one row per gallery image,
 * then a row with the incident uid, then one row per message. Both getItemViewType and
 * onBindViewHolder work out positions from getAttachmentCount, so the gallery and message lists
 * must not change between counting and binding unless the adapter is notified. Message rows are
 * styled either as an employee reply or as a user message by mirroring the avatar and date to
 * opposite sides. Each message row also nests an AssetAdapter for its attachments. Image, user and
 * asset taps all go to IncidentDetailListener.
 */
package ro.dornevik.main.incidents;

import android.content.Context;
import android.graphics.Color;
import android.net.Uri;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.facebook.R;

import ro.dornevik.main.model.UserProfile;
import ro.dornevik.main.helpers.dates.DateHelper;
import ro.dornevik.main.models.incidents.IncidentMessage;
import ro.dornevik.main.models.incidents.IncidentReport;
import ro.dornevik.main.toolbox.ICSimpleDraweeView;
import ro.dornevik.main.toolbox.ICTextView;

public class IncidentDetailAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private final IncidentReport incident;
    private final Context context;
    private IncidentDetailListener listener;

    public IncidentDetailAdapter(IncidentReport incident, Context context, IncidentDetailListener listener){
        this.incident = incident;
        this.context = context;
        this.listener = listener;
    }

    private int getAttachmentCount(){
        // A missing gallery counts as zero images; otherwise the count is the number of large
        // images.
        return incident.getGallery() == null ? 0 : incident.getGallery().getLargeImages().size();
    }

    @Override
    public int getItemCount() {
        // One description row plus one uid row plus the attachments and the messages. For example,
        // 2 images and 3 messages give 7 rows. getMessages must not return null.
        return 1 + 1 + getAttachmentCount() + incident.getMessages().size();
    }

    // View types: 0 = description, 1 = attachment, 2 = message, 3 = uid
    @Override
    public int getItemViewType(int position) {
        // Trace with 2 attachments: position 0 is the description, positions 1 and 2 give
        // attachment indexes 0 and 1 (type 1), position 3 gives index 2, which equals the count
        // (uid row, type 3), and positions 4 and up are messages (type 2).
        if (position == 0){
            return 0;
        }

        int attachmentPosition = position - 1;

        int attachmentCount = getAttachmentCount();
        if (attachmentPosition < attachmentCount){
            return 1;
        }else if (attachmentPosition == attachmentCount){
            return 3;
        }
        return 2;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        if(holder instanceof DescriptionViewHolder){
            ((DescriptionViewHolder) holder).bind(incident, listener);
        }else if(holder instanceof UidViewHolder){
            ((UidViewHolder) holder).bindUid(incident);
        }else if(holder instanceof ImageViewHolder) {
            // Removes the description row, giving the index into the gallery's large images; the
            // same index is later handed to onImageClick.
            int attachmentPosition = position - 1;

            String attachmentUrl = (String) incident.getGallery().getLargeImages().get(attachmentPosition);
            ((ImageViewHolder) holder).bindImage(attachmentPosition, attachmentUrl, listener);
        }else if(holder instanceof MessageViewHolder){
            // Removes the description row, the attachment rows and the uid row. For example, with
            // 2 attachments, position 4 gives 4 - 1 - 2 - 1 = 0, the first message.
            int messagePosition = position - 1 - getAttachmentCount() - 1;
            IncidentMessage message = (IncidentMessage) incident.getMessages().get(messagePosition);
            ((MessageViewHolder) holder).bind(message, listener);
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Types 1, 2 and 3 pick their holders; any other value, including 0, falls through to the
        // description holder.
        if(viewType == 1){
            return new ImageViewHolder(LayoutInflater.from(context), parent);
        }else if(viewType == 2){
            return new MessageViewHolder(LayoutInflater.from(context), parent);
        }else if(viewType == 3){
            return new UidViewHolder(LayoutInflater.from(context), parent);
        }

        return new DescriptionViewHolder(LayoutInflater.from(context), parent);
    }

    private static class DescriptionViewHolder extends RecyclerView.ViewHolder {

        private ICTextView textView;
        private ImageView statusIcon;
        private ICTextView statusText;
        private ICSimpleDraweeView userImage;
        private ICTextView userName;
        private ICTextView reportDate;
        private ICTextView category;
        private LinearLayout userWrapper;

        public DescriptionViewHolder(LayoutInflater inflater, ViewGroup container) {
            super(inflater.inflate(com.dornevik.android.tablesoccer.R.layout.fragment_incident_description, container,false));
            textView = itemView.findViewById(R.id.text);
            statusIcon = itemView.findViewById(com.dornevik.android.tablesoccer.R.id.status_icon);
            userImage = itemView.findViewById(com.dornevik.android.tablesoccer.R.id.user_image);
            userName = itemView.findViewById(com.dornevik.android.tablesoccer.R.id.user_name);
            statusText = itemView.findViewById(com.dornevik.android.tablesoccer.R.id.status_text);
            reportDate = itemView.findViewById(com.dornevik.android.tablesoccer.R.id.report_date);
            category = itemView.findViewById(com.dornevik.android.tablesoccer.R.id.category);
            userWrapper = itemView.findViewById(com.dornevik.android.tablesoccer.R.id.user_wrapper);
        }

        public void bind(IncidentReport incident, IncidentDetailListener listener) {
            textView.setText(incident.getSummary());
            // The status supplies both the badge drawable and the label shown next to it.
            statusIcon.setImageResource(incident.getStatus().getBadgeRes());
            statusText.setText(incident.getStatus().getName());
            userImage.setImageURI(Uri.parse(incident.getUser().getAvatarUrl()));
            // The first and last name are joined with a single space.
            userName.setText(incident.getUser().getFirstName() + " " + incident.getUser().getLastName());
            DateHelper reportDateHelper = new DateHelper(incident.getCreatedAt());
            reportDate.setText(reportDateHelper.getFriendlyDate());
            // Shown as the parent category and the category separated by " >> ".
            category.setText(incident.getParentCategory() + " >> " + incident.getCategory());
            userWrapper.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Only the user area of the description is clickable, and it reports the
                    // incident's author.
                    listener.onUserClick(incident.getUser());
                }
            });
        }
    }

    private static class UidViewHolder extends RecyclerView.ViewHolder {
        private ICTextView uidView;

        public UidViewHolder(LayoutInflater inflater, ViewGroup container){
            super(inflater.inflate(com.dornevik.android.tablesoccer.R.layout.fragment_incident_uid, container, false));
            uidView = itemView.findViewById(com.dornevik.android.tablesoccer.R.id.uid);
        }

        public void bindUid(IncidentReport incident) {
            // Puts the incident uid into the formatted string resource.
            String uidText = String.format(itemView.getResources().getString(com.dornevik.android.tablesoccer.R.string.incident_registered_uid), incident.getUid());
            uidView.setText(uidText);
        }
    }

    private static class ImageViewHolder extends RecyclerView.ViewHolder {

        private ICSimpleDraweeView image;

        public ImageViewHolder(LayoutInflater inflater, ViewGroup container) {
            super(inflater.inflate(com.dornevik.android.tablesoccer.R.layout.fragment_incident_image, container, false));
            image = itemView.findViewById(R.id.image);
        }

        public void bindImage(final int position, String attachmentUrl, final IncidentDetailListener listener) {
            image.setImageURI(Uri.parse(attachmentUrl));
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Reports the gallery index, not the adapter position, so it is one less than
                    // the row's place in the list.
                    listener.onImageClick(position);
                }
            });
        }
    }

    private static class MessageViewHolder extends RecyclerView.ViewHolder {

        private ICTextView dateView;
        private ICSimpleDraweeView userImage;
        private ICTextView userName;
        private ICTextView jobTitle;
        private ICTextView messageView;
        private RelativeLayout userWrapper;
        private LinearLayout userDetails;
        private CardView cardView;
        private RecyclerView assetsRecycler;

        /**
         * Both margins are converted from dp to pixels once per holder. The int cast truncates, so
         * 15dp at a density of 1.5 gives 22 pixels.
         */
        private int sideMargin;
        private int innerMargin;

        public MessageViewHolder(LayoutInflater inflater, ViewGroup container) {
            super(inflater.inflate(com.dornevik.android.tablesoccer.R.layout.fragment_incident_message, container, false));
            dateView = itemView.findViewById(com.dornevik.android.tablesoccer.R.id.date);
            userImage = itemView.findViewById(com.dornevik.android.tablesoccer.R.id.user_image);
            userName = itemView.findViewById(com.dornevik.android.tablesoccer.R.id.user_name);
            jobTitle = itemView.findViewById(com.dornevik.android.tablesoccer.R.id.job_title);
            messageView = itemView.findViewById(R.id.message);
            userWrapper = itemView.findViewById(com.dornevik.android.tablesoccer.R.id.user_wrapper);
            userDetails = itemView.findViewById(com.dornevik.android.tablesoccer.R.id.user_details);
            cardView = itemView.findViewById(com.dornevik.android.tablesoccer.R.id.card_view);
            assetsRecycler = itemView.findViewById(com.dornevik.android.tablesoccer.R.id.assets_recycler);

            sideMargin = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 15, itemView.getResources().getDisplayMetrics());
            innerMargin = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 5, itemView.getResources().getDisplayMetrics());
        }

        public void bind(final IncidentMessage message, final IncidentDetailListener listener) {
            boolean isReply = false;

            // Only employee responses are treated as replies; every other message type uses the
            // user-message layout.
            if (message.getType() == IncidentMessage.MessageResponseType.EMPLOYEE_RESPONSE){
                isReply = true;
            }

            // Replies get the lighter card colour so they can be told apart from user messages.
            cardView.setCardBackgroundColor(Color.parseColor(isReply ? "#EFEFEF" : "#DFDFDF"));

            //Configure avatar
            RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) userImage.getLayoutParams();
            // Holders are recycled between replies and user messages, so each bind clears the
            // opposite parent alignment (a rule set with 0) before adding its own. Otherwise a
            // reused view could end up aligned to both sides. A reply puts the avatar at the left
            // with a 15dp gap on its right, and a user message puts it at the right with the gap
            // on its left.
            params.setMargins(isReply ? 0 : sideMargin, 0, isReply ? sideMargin : 0, 0);
            params.addRule(isReply ? RelativeLayout.ALIGN_PARENT_RIGHT : RelativeLayout.ALIGN_PARENT_LEFT, 0);
            params.addRule(isReply ? RelativeLayout.ALIGN_PARENT_LEFT : RelativeLayout.ALIGN_PARENT_RIGHT);
            userImage.setLayoutParams(params);

            //Configure date view
            RelativeLayout.LayoutParams paramsDate = (RelativeLayout.LayoutParams) dateView.getLayoutParams();
            // The date takes the side opposite the avatar. For a reply it is at the right with a
            // 5dp left margin; for a user message it is at the left with a 15dp right margin.
            paramsDate.setMargins(isReply ? innerMargin : 0, 0, isReply ? 0 : sideMargin, 0);
            paramsDate.addRule(isReply ? RelativeLayout.ALIGN_PARENT_LEFT : RelativeLayout.ALIGN_PARENT_RIGHT, 0);
            paramsDate.addRule(isReply == false ? RelativeLayout.ALIGN_PARENT_LEFT : RelativeLayout.ALIGN_PARENT_RIGHT);
            dateView.setLayoutParams(paramsDate);

            RelativeLayout.LayoutParams paramsDetails = (RelativeLayout.LayoutParams) userDetails.getLayoutParams();
            // Places the name and job title block between the date and the avatar, on whichever
            // sides they were given above.
            paramsDetails.addRule(isReply ? RelativeLayout.LEFT_OF : RelativeLayout.RIGHT_OF, dateView.getId());
            paramsDetails.addRule(isReply ? RelativeLayout.RIGHT_OF : RelativeLayout.LEFT_OF, userImage.getId());

            userDetails.setLayoutParams(paramsDetails);

            //Configure text align
            userName.setGravity(isReply ? Gravity.LEFT : Gravity.RIGHT);
            // Text is aligned toward the avatar's side: left for replies and right for user
            // messages.
            dateView.setGravity(isReply ? Gravity.LEFT : Gravity.RIGHT);
            jobTitle.setGravity(isReply == false ? Gravity.RIGHT : Gravity.LEFT);

            DateHelper reportDateHelper = new DateHelper(message.getCreatedAt());
            dateView.setText(reportDateHelper.getFriendlyDate());

            userName.setText(message.getUser().getFirstName() + " " + message.getUser().getLastName());
            String userJobTitle = message.getUser().getJobTitle();
            jobTitle.setText(userJobTitle);
            // The job title takes no space when it is null or empty.
            jobTitle.setVisibility(userJobTitle != null && !userJobTitle.isEmpty() ? View.VISIBLE : View.GONE);
            messageView.setText(message.getMessage());
            userImage.setImageURI(Uri.parse(message.getUser().getAvatarUrl()));
            userWrapper.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    listener.onUserClick(message.getUser());
                }
            });

            // getAssets must not be null. A new horizontal AssetAdapter is built on every bind
            // with assets, and the recycler is hidden when there are none, so a recycled row never
            // shows the previous message's assets.
            if (message.getAssets().isEmpty()){
                assetsRecycler.setVisibility(View.GONE);
            }else{
                assetsRecycler.setAdapter(new AssetAdapter(message.getAssets(), itemView.getContext(), listener));
                assetsRecycler.setLayoutManager(new LinearLayoutManager(itemView.getContext(), LinearLayoutManager.HORIZONTAL, false));
                assetsRecycler.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * onImageClick receives the gallery index, onUserClick the author of the description or of a
     * message, and onAssetClick the tapped message asset.
     */
    public interface IncidentDetailListener{
        void onImageClick(int position);
        void onUserClick(UserProfile user);
        void onAssetClick(IncidentMessage.MessageAsset asset);
    }
}
