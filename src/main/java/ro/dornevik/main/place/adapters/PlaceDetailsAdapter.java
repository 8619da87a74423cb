/*
 * Builds the rows of a scrolling place-details screen as a flat list of typed rows, then turns
 * each row into a view for an Android list. The constructor calls buildItems once. It reads the
 * Place2 model and appends one AdapterItem per visual row: a small integer view type plus any data
 * that row needs. getView switches on that type, reuses or creates the matching holder, and binds
 * it to the place, to the row's data and to the shared listener. Most click handlers built here
 * forward to a PlaceDetailsListener method, so the screen that owns the adapter does the
 * navigation. Because the row list is built only in the constructor, a changed place needs a new
 * adapter.
 */
package ro.dornevik.main.place.adapters;

import android.content.Context;
import android.graphics.Color;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.dornevik.android.tablesoccer.R;

import java.util.ArrayList;

import ro.dornevik.main.EVAppController;
import ro.dornevik.main.model.Attribute;
import ro.dornevik.main.model.ContactDetail;
import ro.dornevik.main.model.ContactGroup;
import ro.dornevik.main.model.ContentField;
import ro.dornevik.main.model.HourRange;
import ro.dornevik.main.model.ModelGroup;
import ro.dornevik.main.model.Place2;
import ro.dornevik.main.model.Profile;
import ro.dornevik.main.model.ProfileGroup;
import ro.dornevik.main.model.Review;
import ro.dornevik.main.model.UserProfile;
import ro.dornevik.main.helpers.dates.DateHelper;
import ro.dornevik.main.toolbox.recycler_view.ICLinearLayoutManager;
import ro.dornevik.main.views.place.place_details.ActionsViewHolder;
import ro.dornevik.main.views.place.place_details.AttributeDescriptionHolder;
import ro.dornevik.main.views.place.place_details.BoardsViewHolder;
import ro.dornevik.main.views.place.place_details.BorderViewHolder;
import ro.dornevik.main.views.place.place_details.CityCardViewHolder;
import ro.dornevik.main.views.place.place_details.ContactItemViewHolder;
import ro.dornevik.main.views.place.place_details.DefaultActionsHolder;
import ro.dornevik.main.views.place.place_details.DescriptionHolder;
import ro.dornevik.main.views.place.place_details.EventsHolder;
import ro.dornevik.main.views.place.place_details.FollowHolder;
import ro.dornevik.main.views.place.place_details.GalleryHolder;
import ro.dornevik.main.views.place.place_details.LinkedProfilesHolder;
import ro.dornevik.main.views.place.place_details.ManagersViewHolder;
import ro.dornevik.main.views.place.place_details.MapViewHolder;
import ro.dornevik.main.views.place.place_details.OffersViewHolder;
import ro.dornevik.main.views.place.place_details.PanoramaHolder;
import ro.dornevik.main.views.place.place_details.PlaceCoverHolder;
import ro.dornevik.main.views.place.place_details.ProducerViewHolder;
import ro.dornevik.main.views.place.place_details.RedeemNoManagerViewHolder;
import ro.dornevik.main.views.place.place_details.RedeemUserManagesViewHolder;
import ro.dornevik.main.views.place.place_details.SectionTitleViewHolder;
import ro.dornevik.main.views.place.place_details.SeparatorHolder;
import ro.dornevik.main.views.place.place_details.SuggestEditViewHolder;
import ro.dornevik.main.views.place.place_details.TitleViewHolder;
import ro.dornevik.main.views.place.place_details.UpdatedAtViewHolder;
import ro.dornevik.main.views.place.place_details.VerticalSpacingViewHolder;
import ro.dornevik.main.views.place.place_details.YoutubeViewHolder;
import ro.dornevik.main.views.rating.LeaveRatingHolder;
import ro.dornevik.main.views.rating.RatingItemHolder;
import ro.dornevik.main.views.rating.RatingsHeaderHolder;

public class PlaceDetailsAdapter extends BaseAdapter {

    /**
     * Callbacks for every tappable part of the details screen. Some are raised by click listeners
     * built in this adapter, such as onCoverClick, onEventsClick and onScheduleClick. Others reach
     * a holder because the whole listener is passed into bind, as for the action, events, offers,
     * gallery, boards, managers, YouTube and city card rows. Which of those methods a holder calls
     * is decided inside that holder, not here.
     */
    public interface PlaceDetailsListener {
        void onCoverClick();
        void onReserveClick();
        void onBookClick();
        void onInfoClick(ContentField contentField);
        void onMoreClick();
        void onImagesOpen(ArrayList<String> images, int index);
        void onContactClick(ContactDetail contactDetail);
        void onItemSelected(ContactGroup group);
        void onEventsClick();
        void onOffersClick();
        void onMenuClick();
        void onPriceListClick();
        void onLinkedProfilesOpen(ArrayList<Profile> linkedProfiles, int index);
        void onPhotosOpen(ArrayList<Object> albums, int index);
        void onVideoOpen(ArrayList<Object> videos, int index);
        void onObjectListOpen(ArrayList<Object> objects, int index);
        void onReviewsClick();
        void onRatingsMoreClick();
        void onRatingSelected(UserProfile userProfile);
        void onReviewClick(Review review);
        void onReviewEdit(Review review);
        void onScheduleClick();
        void onDailyMenusClick();
        void onPanelsClick();
        void onSpecialsClick();
        void onProductsClick();
        void onAddressClick();
        void onRouteClick();
        void onPanoramaClick();
    }

    /**
     * Used for resource lookups in buildItems and passed to every holder constructor when a row
     * view is first created.
     */
    private Context context;
    /**
     * Ordered rows shown by the list; each position maps to one AdapterItem. After the constructor
     * runs it is never null, only empty when place is null.
     */
    private ArrayList<AdapterItem> items;
    /**
     * Receives every click forwarded from row views. Anonymous listeners capture it both in
     * buildItems and on each getView call.
     */
    private PlaceDetailsListener listener;
    /**
     * Source for all rows; getView reads it again on each bind, so the rows reflect its current
     * getters, but the set of rows is fixed when buildItems runs.
     */
    private Place2 place;

    /**
     * Stores the three collaborators and builds the row list immediately. A null place is accepted
     * and yields an adapter with zero rows.
     */
    public PlaceDetailsAdapter(Context context, PlaceDetailsListener listener, Place2 place) {
        this.context = context;
        this.listener = listener;
        this.place = place;

        // Must come after the assignments above, because buildItems reads place, context and
        // listener; calling it earlier would throw on context or leave the list empty.
        buildItems();
    }

    /**
     * Row count is the size of the list buildItems produced, so it is zero when place was null.
     */
    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int position) {
        return null;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    /**
     * The types used run from 0 to 29, and getItemViewType must stay below this value, so adding a
     * type 30 row means raising this number as well.
     */
    @Override
    public int getViewTypeCount() {
        return 30;
    }

    /**
     * Returns the stored type of the row. ListView uses it to hand back only recycled views made
     * for the same type, and the tag casts in getView rely on that. The Integer field is unboxed
     * here, so a row built with a null type would throw.
     */
    @Override
    public int getItemViewType(int position) {
        return items.get(position).type;
    }

    /**
     * Each case follows the same pattern. When no view is recycled it creates the holder, takes
     * its itemView and stores the holder as the view's tag. When a view is recycled it fetches the
     * holder back from the tag. It then rebinds the holder, because a recycled view may still show
     * another position's data. Rows of type 1 and the default type are never rebound and carry no
     * tag.
     */
    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        switch (getItemViewType(i)) {
            // Type 1 rows are created once and reused unchanged; control falls to the final return
            // after the switch.
            case 1:
                if (view == null) {
                    SeparatorHolder holder = new SeparatorHolder(context, viewGroup);
                    view = holder.itemView;
                }

                break;

            case 2:
                PlaceCoverHolder placeCoverHolder;
                if (view == null) {
                    placeCoverHolder = new PlaceCoverHolder(context, viewGroup);
                    view = placeCoverHolder.itemView;
                    view.setTag(placeCoverHolder);

                } else {
                    placeCoverHolder = (PlaceCoverHolder) view.getTag();
                }

                // A new click listener is built on each bind, so a recycled cover view always
                // forwards to this adapter's listener.
                placeCoverHolder.bind(place, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        listener.onCoverClick();
                    }
                });

                return view;

            case 3:
                FollowHolder followHolder;
                if (view == null) {
                    followHolder = new FollowHolder(context, viewGroup);
                    view = followHolder.itemView;
                    view.setTag(followHolder);

                } else {
                    followHolder = (FollowHolder) view.getTag();
                }

                // The first handler forwards to onBookClick and the second to onReserveClick; the
                // order of the two arguments decides which part of the row triggers which
                // callback.
                followHolder.bind(place, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        listener.onBookClick();
                    }

                }, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        listener.onReserveClick();
                    }
                });

                return view;

            case 4:
                DefaultActionsHolder defaultActionsHolder;
                if (view == null) {
                    defaultActionsHolder = new DefaultActionsHolder(context, viewGroup);
                    view = defaultActionsHolder.itemView;
                    view.setTag(defaultActionsHolder);

                } else {
                    defaultActionsHolder = (DefaultActionsHolder) view.getTag();
                }

                // Type 4 is only added when getDefaultActions is non-null, which is why no null
                // check is needed before getItems here.
                defaultActionsHolder.bind(place.getDefaultActions().getItems(), listener);

                return view;

            case 5:
                ActionsViewHolder actionsViewHolder;
                if (view == null) {
                    actionsViewHolder = new ActionsViewHolder(context, viewGroup);
                    view = actionsViewHolder.itemView;
                    view.setTag(actionsViewHolder);

                } else {
                    actionsViewHolder = (ActionsViewHolder) view.getTag();
                }

                // Type 5 rows exist only when getActions is non-null, so this dereference follows
                // the guard in buildItems.
                actionsViewHolder.bind(context, place.getActions().getItems(), listener);

                return view;

            case 6:
                SectionTitleViewHolder sectionTitleViewHolder;
                if (view == null) {
                    sectionTitleViewHolder = new SectionTitleViewHolder(context, viewGroup);
                    view = sectionTitleViewHolder.itemView;
                    view.setTag(sectionTitleViewHolder);

                } else {
                    sectionTitleViewHolder = (SectionTitleViewHolder) view.getTag();
                }

                // The payload cast must match what buildItems stored for type 6, a
                // SectionTitleItem; a mismatched pairing fails here with a ClassCastException.
                sectionTitleViewHolder.bindSectionTitle((SectionTitleViewHolder.SectionTitleItem) items.get(i).payload);

                return view;

            case 7:
                EventsHolder eventsHolder;
                if (view == null) {
                    eventsHolder = new EventsHolder(context, viewGroup);
                    view = eventsHolder.itemView;
                    view.setTag(eventsHolder);

                } else {
                    eventsHolder = (EventsHolder) view.getTag();
                }

                // The SavedState payload was created once in buildItems and stays in the row, so
                // each bind of the events row gets the same instance. Anything the holder keeps in
                // it survives view recycling until the rows are rebuilt.
                eventsHolder.bind(context, place, listener, (ICLinearLayoutManager.SavedState) items.get(i).payload);

                return view;

            case 8:
                OffersViewHolder offersViewHolder;
                if (view == null) {
                    offersViewHolder = new OffersViewHolder(context, viewGroup);
                    view = offersViewHolder.itemView;
                    view.setTag(offersViewHolder);

                } else {
                    offersViewHolder = (OffersViewHolder) view.getTag();
                }

                // Same SavedState scheme as the events row: one instance per offers row, handed
                // back on every bind.
                offersViewHolder.bindOffers(context, place, listener, (ICLinearLayoutManager.SavedState) items.get(i).payload);

                return view;

            case 9:
                ContactItemViewHolder contactItemViewHolder;
                if (view == null) {
                    contactItemViewHolder = new ContactItemViewHolder(context, viewGroup);
                    view = contactItemViewHolder.itemView;
                    view.setTag(contactItemViewHolder);

                } else {
                    contactItemViewHolder = (ContactItemViewHolder) view.getTag();
                }

                // All contact-style rows share type 9. The icon, text and click handler come
                // entirely from the ContactItem payload, so schedule, contact details and address
                // differ only in their data.
                contactItemViewHolder.bind((ContactItemViewHolder.ContactItem) items.get(i).payload);

                return view;

            case 10:
                MapViewHolder mapViewHolder;
                if (view == null) {
                    mapViewHolder = new MapViewHolder(context, viewGroup);
                    view = mapViewHolder.itemView;
                    view.setTag(mapViewHolder);

                } else {
                    mapViewHolder = (MapViewHolder) view.getTag();
                }

                // Type 10 is only added after the place's location was found non-null, and its
                // taps go to the same onAddressClick as the address contact row above it.
                mapViewHolder.bind(place.getLocation(), new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        listener.onAddressClick();
                    }
                });

                return view;

            case 11:
                DescriptionHolder descriptionHolder;
                if (view == null) {
                    descriptionHolder = new DescriptionHolder(context, viewGroup);
                    view = descriptionHolder.itemView;
                    view.setTag(descriptionHolder);

                } else {
                    descriptionHolder = (DescriptionHolder) view.getTag();
                }

                // Type 11 rows are added only when getDescription is non-null.
                descriptionHolder.bind(place.getDescription());

                return view;

            case 12:
                GalleryHolder galleryViewHolder;
                if (view == null) {
                    galleryViewHolder = new GalleryHolder(context, viewGroup);
                    view = galleryViewHolder.itemView;
                    view.setTag(galleryViewHolder);

                } else {
                    galleryViewHolder = (GalleryHolder) view.getTag();
                }

                // Gallery rows get their own SavedState payload and the full listener, which the
                // holder may use to open images.
                galleryViewHolder.bind(context, place.getGallery(), listener, (ICLinearLayoutManager.SavedState) items.get(i).payload);

                return view;

            case 13:
                PanoramaHolder panoramaHolder;
                if (view == null) {
                    panoramaHolder = new PanoramaHolder(context, viewGroup);
                    view = panoramaHolder.itemView;
                    view.setTag(panoramaHolder);

                } else {
                    panoramaHolder = (PanoramaHolder) view.getTag();
                }

                // Type 13 is only added when getPanorama is non-null, so getBgUrl is read from a
                // present panorama.
                panoramaHolder.bind(place.getPanorama().getBgUrl(), new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        listener.onPanoramaClick();
                    }
                });

                return view;

            case 14:
                AttributeDescriptionHolder attributeDescriptionHolder;
                if (view == null) {
                    attributeDescriptionHolder = new AttributeDescriptionHolder(context, viewGroup);
                    view = attributeDescriptionHolder.itemView;
                    view.setTag(attributeDescriptionHolder);

                } else {
                    attributeDescriptionHolder = (AttributeDescriptionHolder) view.getTag();
                }

                // The payload is the attribute description string stored by buildItems for type
                // 14.
                attributeDescriptionHolder.bind((String) items.get(i).payload);

                return view;

            case 15:
                BoardsViewHolder boardsViewHolder;
                if (view == null) {
                    boardsViewHolder = new BoardsViewHolder(context, viewGroup);
                    view = boardsViewHolder.itemView;
                    view.setTag(boardsViewHolder);

                } else {
                    boardsViewHolder = (BoardsViewHolder) view.getTag();
                }

                // Boards rows pass the place and a per-row SavedState; the row exists only when
                // getBoardsCount is above zero.
                boardsViewHolder.bind(context, place, listener, (ICLinearLayoutManager.SavedState) items.get(i).payload);

                return view;

            case 16:
                LinkedProfilesHolder linkedProfilesViewHolder;
                if (view == null) {
                    linkedProfilesViewHolder = new LinkedProfilesHolder(context, viewGroup);
                    view = linkedProfilesViewHolder.itemView;
                    view.setTag(linkedProfilesViewHolder);

                } else {
                    linkedProfilesViewHolder = (LinkedProfilesHolder) view.getTag();
                }

                // The LinkedProfilesData payload already bundles the group's profiles, the
                // listener and that group's own SavedState, so only context is passed next to it.
                linkedProfilesViewHolder.bind(context, (LinkedProfilesHolder.LinkedProfilesData) items.get(i).payload);

                return view;

            case 17:
                RatingsHeaderHolder ratingsHeaderHolder;
                if (view == null) {
                    ratingsHeaderHolder = new RatingsHeaderHolder(context, viewGroup);
                    view = ratingsHeaderHolder.itemView;
                    view.setTag(ratingsHeaderHolder);

                } else {
                    ratingsHeaderHolder = (RatingsHeaderHolder) view.getTag();
                }

                // Type 17 appears only when ratings exist and their count is above zero, so
                // getRatings is non-null at this point.
                ratingsHeaderHolder.bindHeader(place.getRatings(), new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        listener.onReviewsClick();
                    }
                });

                return view;

            case 18:
                RatingItemHolder ratingItemHolder;
                if (view == null) {
                    ratingItemHolder = new RatingItemHolder(context, viewGroup);
                    view = ratingItemHolder.itemView;
                    view.setTag(ratingItemHolder);

                } else {
                    ratingItemHolder = (RatingItemHolder) view.getTag();
                }

                // Each type 18 row carries one review from getMostRecent; the reply permission
                // comes from the place-wide ratings and is the same for every review row.
                Review review = (Review) items.get(i).payload;
                ratingItemHolder.bindComment(place.getRatings().getCanReply(), review, RatingItemHolder.ReviewSourceType.PLACE, new RatingItemHolder.CommentActionListener() {
                    @Override
                    public void onUserClick(UserProfile userProfile) {
                        // A tap on a review's user is dropped when the holder reports no profile,
                        // so onRatingSelected never receives null from here.
                        if (userProfile != null) {
                            listener.onRatingSelected(userProfile);
                        }
                    }

                    @Override
                    public void onReplyClick(Review review) {
                        // Reply taps are routed to onReviewEdit with the tapped review, while taps
                        // on the comment itself go to onReviewClick.
                        listener.onReviewEdit(review);
                    }

                    @Override
                    public void onCommentClick(Review review) {
                        listener.onReviewClick(review);
                    }
                });

                return view;

            case 19:
                LeaveRatingHolder leaveRatingViewHolder;
                if (view == null) {
                    leaveRatingViewHolder = new LeaveRatingHolder(context, viewGroup);
                    view = leaveRatingViewHolder.itemView;
                    view.setTag(leaveRatingViewHolder);

                } else {
                    leaveRatingViewHolder = (LeaveRatingHolder) view.getTag();
                }

                // Shows the leave-rating row using whether the current user has already voted,
                // with the session manager taken from the application controller singleton on each
                // bind; taps forward to onRatingsMoreClick.
                leaveRatingViewHolder.bindLeaveReview(place.getRatings().getCurrentUserHasVoted(), new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        listener.onRatingsMoreClick();
                    }
                }, EVAppController.getInstance().getSessionManager());

                return view;

            case 20:
                VerticalSpacingViewHolder spacingViewHolder;
                if (view == null) {
                    spacingViewHolder = new VerticalSpacingViewHolder(context, viewGroup);
                    view = spacingViewHolder.itemView;
                    view.setTag(spacingViewHolder);

                } else {
                    spacingViewHolder = (VerticalSpacingViewHolder) view.getTag();
                }

                // The payload is a pixel height read from a dimension resource in buildItems; it
                // is unboxed here, so a null payload on a type 20 row would throw.
                spacingViewHolder.setHeight((Integer) items.get(i).payload);

                return view;

            case 21:
                TitleViewHolder titleViewHolder;
                if (view == null) {
                    titleViewHolder = new TitleViewHolder(context, viewGroup);
                    view = titleViewHolder.itemView;
                    view.setTag(titleViewHolder);

                } else {
                    titleViewHolder = (TitleViewHolder) view.getTag();
                }

                // Attribute titles use type 21 with a TitleItem holding the attribute's title and
                // icon.
                titleViewHolder.bind((TitleViewHolder.TitleItem) items.get(i).payload);

                return view;

            case 22:
                RedeemNoManagerViewHolder redeemNoManagerViewHolder;
                if (view == null) {
                    redeemNoManagerViewHolder = new RedeemNoManagerViewHolder(context, viewGroup);
                    view = redeemNoManagerViewHolder.itemView;
                    view.setTag(redeemNoManagerViewHolder);

                } else {
                    redeemNoManagerViewHolder = (RedeemNoManagerViewHolder) view.getTag();
                }

                // Shown when the place has no owner users but a non-empty redeem account URL; taps
                // forward to onSpecialsClick.
                redeemNoManagerViewHolder.bindNoManager(place, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        listener.onSpecialsClick();
                    }
                });

                return view;

            case 23:
                ManagersViewHolder managersViewHolder;

                if (view == null) {
                    managersViewHolder = new ManagersViewHolder(context, viewGroup);
                    view = managersViewHolder.itemView;
                    view.setTag(managersViewHolder);

                } else {
                    managersViewHolder = (ManagersViewHolder) view.getTag();
                }

                // Managers rows are added only when the owners have users and the access profile
                // is not the current user's; the SavedState payload is kept per row like the other
                // horizontal sections.
                managersViewHolder.bindManagers(place, listener, (ICLinearLayoutManager.SavedState) items.get(i).payload);

                return view;

            case 24:
                RedeemUserManagesViewHolder redeemOfManagerViewHolder;
                if (view == null) {
                    redeemOfManagerViewHolder = new RedeemUserManagesViewHolder(context, viewGroup);
                    view = redeemOfManagerViewHolder.itemView;
                    view.setTag(redeemOfManagerViewHolder);

                } else {
                    redeemOfManagerViewHolder = (RedeemUserManagesViewHolder) view.getTag();
                }

                // Shown instead of the managers row when the owners' access profile reports
                // isMine; taps forward to onProductsClick.
                redeemOfManagerViewHolder.bindUserManages(place, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        listener.onProductsClick();
                    }
                });

                return view;

            case 25:
                SuggestEditViewHolder suggestEditViewHolder;
                if (view == null) {
                    suggestEditViewHolder = new SuggestEditViewHolder(context, viewGroup);
                    view = suggestEditViewHolder.itemView;
                    view.setTag(suggestEditViewHolder);

                } else {
                    suggestEditViewHolder = (SuggestEditViewHolder) view.getTag();
                }

                // A fresh click listener is set on the holder's wrapper on every bind; the
                // listener stored as this row's payload is not read here.
                suggestEditViewHolder.getWrapper().setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        listener.onRouteClick();
                    }
                });

                return view;

            case 26:
                UpdatedAtViewHolder updatedAtViewHolder;
                if (view == null) {
                    updatedAtViewHolder = new UpdatedAtViewHolder(context, viewGroup);
                    view = updatedAtViewHolder.itemView;
                    view.setTag(updatedAtViewHolder);

                } else {
                    updatedAtViewHolder = (UpdatedAtViewHolder) view.getTag();
                }

                // The payload is the raw updated-at string from the place, wrapped in a new
                // DateHelper on each bind before being handed to the holder.
                updatedAtViewHolder.bindUpdatedAt(new DateHelper((String) items.get(i).payload));

                return view;

            case 27:
                YoutubeViewHolder youtubeViewHolder;
                if (view == null) {
                    youtubeViewHolder = new YoutubeViewHolder(context, viewGroup);
                    view = youtubeViewHolder.itemView;
                    view.setTag(youtubeViewHolder);

                } else {
                    youtubeViewHolder = (YoutubeViewHolder) view.getTag();
                }

                // The video row is added only when getVideoUrl is non-null, and the holder gets
                // the whole place and listener.
                youtubeViewHolder.bind(place, listener);

                return view;

            case 28:
                ProducerViewHolder producerViewHolder;
                if (view == null) {
                    producerViewHolder = new ProducerViewHolder(context, viewGroup);
                    view = producerViewHolder.itemView;
                    view.setTag(producerViewHolder);

                } else {
                    producerViewHolder = (ProducerViewHolder) view.getTag();
                }

                // Each table producer gets its own type 28 row, with the ModelGroup as payload.
                producerViewHolder.bindProducer((ModelGroup) items.get(i).payload);

                return view;

            case 29:
                CityCardViewHolder cityCardViewHolder;
                if (view == null) {
                    cityCardViewHolder = new CityCardViewHolder(context, viewGroup);
                    view = cityCardViewHolder.itemView;
                    view.setTag(cityCardViewHolder);

                } else {
                    cityCardViewHolder = (CityCardViewHolder) view.getTag();
                }

                // Added only when getCityCard is non-null.
                cityCardViewHolder.bind(place, listener);

                return view;

            // Handles type 0, the row used most often between sections, as well as any type
            // without a case; these views are created once, kept untagged and never rebound.
            default:
                if (view == null) {
                    BorderViewHolder holder = new BorderViewHolder(context, viewGroup);
                    view = holder.itemView;
                }

                break;
        }

        return view;
    }

    /**
     * Rebuilds the row list from place in display order. Sections are only added when their data
     * is present, and most are framed by a type 1 row before and after the content plus a trailing
     * type 0 row. The payload stored for each type must match the cast in getView's case for that
     * type. Rows that depend on a non-null getter, such as map, panorama or ratings, are only
     * added after the same getter was checked here, so getView can dereference it without checks.
     */
    private void buildItems() {
        // Clears instead of replacing when a list already exists, so a repeated call starts from
        // an empty list of the same instance.
        if (items == null)
            items = new ArrayList<>();
        else
            items.clear();

        // With no place the list stays empty and getCount returns zero.
        if (place == null)
            return;

        // Opening frame: a type 0 row, then the cover (type 2) wrapped in type 1 rows, then
        // another type 0. The cover is the only section added unconditionally.
        items.add(new AdapterItem(0, null));

        items.add(new AdapterItem(1, null));
        items.add(new AdapterItem(2, null));
        items.add(new AdapterItem(1, null));
        items.add(new AdapterItem(0, null));

        // City card section, shown only when the place has one.
        if (place.getCityCard() != null) {
            items.add(new AdapterItem(1, null));
            items.add(new AdapterItem(29, null));
            items.add(new AdapterItem(1, null));
            items.add(new AdapterItem(0, null));
        }

        // Follow section (type 3), shown only when getCanHaveFollowers is true.
        if (place.getCanHaveFollowers()) {
            items.add(new AdapterItem(1, null));
            items.add(new AdapterItem(3, null));
            items.add(new AdapterItem(1, null));
            items.add(new AdapterItem(0, null));
        }

        // Producer rows. A single type 0 row leads the group, then each producer is followed by
        // two type 0 rows, so two producers yield 1 + 2 × 3 = 7 rows.
        if (!place.getTableProducers().isEmpty()) {
            items.add(new AdapterItem(0, null));

            for(ModelGroup producer: place.getTableProducers()) {
                items.add(new AdapterItem(28, producer));
                items.add(new AdapterItem(0, null));
                items.add(new AdapterItem(0, null));
            }
        }

        // Video section, present only when getVideoUrl is non-null.
        if (place.getVideoUrl() != null) {
            items.add(new AdapterItem(1, null));
            items.add(new AdapterItem(27, null));
            items.add(new AdapterItem(1, null));
            items.add(new AdapterItem(0, null));
        }

        // Default-actions section; the type 4 row sits between two type 1 rows.
        if (place.getDefaultActions() != null) {
            items.add(new AdapterItem(1, null));
            if (place.getDefaultActions() != null)
                items.add(new AdapterItem(4, null));

            items.add(new AdapterItem(1, null));
            items.add(new AdapterItem(0, null));
        }

        // The combined actions and catalogue section opens when at least one of its parts is
        // present: actions, events, offers, menu, price list, or daily menus above zero. Each part
        // below adds only its own rows, and the section always ends with spacing and the usual
        // frame.
        if (place.getActions() != null || place.getHasEvents() || place.getHasOffers() ||
                place.getHasMenu() || place.getHasPriceList() || place.getDailyMenuCount() > 0) {
            items.add(new AdapterItem(1, null));

            if (place.getActions() != null)
                items.add(new AdapterItem(5, null));

            if (place.getHasEvents()) {
                // The events title shows the upcoming events count and forwards taps to
                // onEventsClick. It is followed by the events row with a fresh SavedState and a
                // spacing row sized by the extra spacing dimension.
                SectionTitleViewHolder.SectionTitleItem titleItem = new SectionTitleViewHolder.SectionTitleItem(context.getResources().getString(R.string.place_horeca_events), place.getUpcomingEventsCount(), R.drawable.place_events,
                        new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                listener.onEventsClick();
                            }
                        });
                items.add(new AdapterItem(6, titleItem));
                items.add(new AdapterItem(7, new ICLinearLayoutManager.SavedState()));
                int spacingValue = context.getResources().getDimensionPixelSize(R.dimen.ec_place_horeca_extra_spacing);
                items.add(new AdapterItem(20, spacingValue));
            }

            // Same three-row pattern as events: a title with the active offers count, then the
            // offers row with its own SavedState, then spacing.
            if (place.getHasOffers()) {
                SectionTitleViewHolder.SectionTitleItem titleItem = new SectionTitleViewHolder.SectionTitleItem(context.getResources().getString(R.string.place_horeca_offers), place.getActiveOffersCount(), R.drawable.place_offers,
                        new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                listener.onOffersClick();
                            }
                        });
                items.add(new AdapterItem(6, titleItem));
                items.add(new AdapterItem(8, new ICLinearLayoutManager.SavedState()));
                int spacingValue = context.getResources().getDimensionPixelSize(R.dimen.ec_place_horeca_extra_spacing);
                items.add(new AdapterItem(20, spacingValue));
            }

            // Menu and price list are exclusive. A place with both shows only the menu title, and
            // the price list title appears only when there is no menu.
            if (place.getHasMenu()) {
                SectionTitleViewHolder.SectionTitleItem titleItem = new SectionTitleViewHolder.SectionTitleItem(context.getResources().getString(R.string.place_horeca_menu), place.getMenuProductCount(), R.drawable.place_menu,
                        new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                listener.onMenuClick();
                            }
                        });
                items.add(new AdapterItem(6, titleItem));

            } else if (place.getHasPriceList()) {
                SectionTitleViewHolder.SectionTitleItem titleItem = new SectionTitleViewHolder.SectionTitleItem(context.getResources().getString(R.string.place_horeca_price_list), place.getPriceListCount(), R.drawable.place_price_list,
                        new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                listener.onPriceListClick();
                            }
                        });
                items.add(new AdapterItem(6, titleItem));
            }

            // The daily menus title uses getDailyMenuCount both as its condition and as its
            // displayed count, so it is never shown with zero.
            if (place.getDailyMenuCount() > 0) {
                SectionTitleViewHolder.SectionTitleItem titleItem = new SectionTitleViewHolder.SectionTitleItem(context.getResources().getString(R.string.place_horeca_daily_menus), place.getDailyMenuCount(), R.drawable.place_daily_menus,
                        new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                listener.onDailyMenusClick();
                            }
                        });
                items.add(new AdapterItem(6, titleItem));
            }

            // Closing spacing for the section, added whichever parts above were present.
            int spacingValue = context.getResources().getDimensionPixelSize(R.dimen.ec_place_horeca_extra_spacing);
            items.add(new AdapterItem(20, spacingValue));

            items.add(new AdapterItem(1, null));
            items.add(new AdapterItem(0, null));
        }

        // Contact section, opened by any of a schedule, a location or at least one contact detail.
        // Rows come in this order: the opening-hours row, one row per contact detail, then the
        // address row followed by the map.
        if (place.getIsOpen() != Place2.OpenStatus.NO_SCHEDULE  || place.getLocation() != null || !place.getContactDetails().isEmpty()) {
            items.add(new AdapterItem(1, null));

            if (place.getIsOpen() != Place2.OpenStatus.NO_SCHEDULE) {
                // Fallback shown inside the parentheses when there are no business hours for today
                // or the list of ranges is empty.
                String hoursText = " - ";
                if (place.getTodayBusinessHours() != null && place.getTodayBusinessHours().getValues().size() != 0) {
                    StringBuilder hours = new StringBuilder("");

                    // Joins today's ranges with ", ", adding the separator only before the second
                    // and later ranges. For ranges (9, 12) and (14, 18) the result is "9 - 12, 14
                    // - 18", using whatever getStartHour and getEndHour produce.
                    for (HourRange hourRange: place.getTodayBusinessHours().getValues()) {
                        if (hours.length() != 0)
                            hours.append(", ");

                        hours.append(hourRange.getStartHour()).append(" - ").append(hourRange.getEndHour());
                    }

                    hoursText = hours.toString();
                }

                SpannableString text;
                // Builds "status (hours)". The first span colours only the status word or phrase,
                // from 0 to its length. The second span covers the rest, from that length to the
                // end, in a fixed colour. With a 6-character status and hours "9 - 12" the text is
                // 15 characters: 0–6 gets the status colour and 6–15 the fixed one.
                if (place.getIsOpen() == Place2.OpenStatus.CLOSED) {
                    String closedText = context.getResources().getString(R.string.place_now_closed_text);
                    text = new SpannableString(closedText + " (" + hoursText + ")");
                    text.setSpan(new ForegroundColorSpan(context.getResources().getColor(R.color.ev_place_now_closed)), 0, closedText.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                    text.setSpan(new ForegroundColorSpan(Color.parseColor("#9B9B9B")), closedText.length(), text.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

                } else {
                    // Any status other than CLOSED reaches this branch, since NO_SCHEDULE was
                    // excluded above, and is shown with the open text and open colour.
                    String openText = context.getResources().getString(R.string.place_now_open_text);
                    text = new SpannableString(openText + " (" + hoursText + ")");
                    text.setSpan(new ForegroundColorSpan(context.getResources().getColor(R.color.ev_place_now_open)), 0, openText.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                    text.setSpan(new ForegroundColorSpan(Color.parseColor("#9B9B9B")), openText.length(), text.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                }

                // The schedule row reuses the contact row type with the schedule icon and sends
                // taps to onScheduleClick.
                ContactItemViewHolder.ContactItem contactItem = new ContactItemViewHolder.ContactItem(R.drawable.place_contact_schedule, text, new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        listener.onScheduleClick();
                    }
                });

                items.add(new AdapterItem(9, contactItem));
            }

            // The detail is declared final so each click listener captures its own ContactDetail
            // and reports that one to onContactClick.
            for (final ContactDetail detail: place.getContactDetails()) {
                int icon = 0;

                // Picks an icon for the four handled detail types. Any other type keeps icon at 0,
                // and that 0 is passed on unchanged to the ContactItem.
                switch (detail.getType()) {
                    case WEBSITE_URL:
                        icon = R.drawable.place_contact_webpage;
                        break;
                    case PHONE:
                        icon = R.drawable.place_contact_phone;
                        break;
                    case CONTACT_EMAIL:
                        icon = R.drawable.place_contact_mail;
                        break;
                    case FACEBOOK_URL:
                        icon = R.drawable.place_contact_facebook;
                        break;
                }

                ContactItemViewHolder.ContactItem contactItem = new ContactItemViewHolder.ContactItem(icon, detail.getValue(), new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        listener.onContactClick(detail);
                    }
                });

                items.add(new AdapterItem(9, contactItem));
            }

            // The address row shows getAddress from the location and, like the map row added right
            // after it, forwards taps to onAddressClick.
            if (place.getLocation() != null) {
                ContactItemViewHolder.ContactItem contactItem = new ContactItemViewHolder.ContactItem(R.drawable.place_contact_address, place.getLocation().getAddress(), new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        listener.onAddressClick();
                    }
                });

                items.add(new AdapterItem(9, contactItem));
                items.add(new AdapterItem(10, null));
            }

            items.add(new AdapterItem(1, null));
            items.add(new AdapterItem(0, null));
        }

        // About section, opened by a description, gallery, panorama or attribute list. Its parts
        // appear in that order, then the optional updated-at row and closing spacing.
        if (place.getDescription() != null || place.getGallery() != null || place.getPanorama() != null ||
                place.getAttributes() != null) {
            items.add(new AdapterItem(1, null));

            if (place.getDescription() != null) {
                // The title is the hint string followed directly by the place name, with no
                // separator added here.
                String title = context.getResources().getString(R.string.place_description_title_hint) + place.getName();

                // Passes -1 where other section titles pass a count such as
                // getUpcomingEventsCount, and null as the click handler, so this title has no tap
                // action from the adapter.
                SectionTitleViewHolder.SectionTitleItem titleItem = new SectionTitleViewHolder.SectionTitleItem(title, -1, R.drawable.place_about_description, null);
                items.add(new AdapterItem(6, titleItem));
                items.add(new AdapterItem(11, null));
                int spacingValue = context.getResources().getDimensionPixelSize(R.dimen.ec_place_details_extra_spacing);
                items.add(new AdapterItem(20, spacingValue));
            }

            if (place.getGallery() != null) {
                String title = context.getResources().getString(R.string.place_image_gallery_title);

                // The count shown is the number of large gallery images, and a tap opens that same
                // list starting at index 0.
                SectionTitleViewHolder.SectionTitleItem titleItem = new SectionTitleViewHolder.SectionTitleItem(title, place.getGallery().getLargeImages().size(), R.drawable.place_about_gallery,
                        new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                listener.onImagesOpen(place.getGallery().getLargeImages(), 0);
                            }
                        });

                items.add(new AdapterItem(6, titleItem));
                items.add(new AdapterItem(12, new ICLinearLayoutManager.SavedState()));
                int spacingValue = context.getResources().getDimensionPixelSize(R.dimen.ec_place_details_extra_spacing);
                items.add(new AdapterItem(20, spacingValue));
            }

            if (place.getPanorama() != null) {
                String title = context.getResources().getString(R.string.place_panorama_title);

                // Like the description title, the panorama title gets -1 and no click handler. The
                // panorama row that follows handles its own tap through onPanoramaClick.
                SectionTitleViewHolder.SectionTitleItem titleItem = new SectionTitleViewHolder.SectionTitleItem(title, -1, R.drawable.place_about_panorama,
                        null);

                items.add(new AdapterItem(6, titleItem));
                items.add(new AdapterItem(13, null));
            }

            if (place.getAttributes() != null) {
                // Each attribute produces three rows in order: a type 21 title with the
                // attribute's title and icon, a type 14 row with its description string, and a
                // spacing row.
                for (Attribute attribute: place.getAttributes()) {
                    TitleViewHolder.TitleItem titleItem = new TitleViewHolder.TitleItem(attribute.getTitle(), attribute.getIcon());
                    items.add(new AdapterItem(21, titleItem));
                    items.add(new AdapterItem(14, attribute.getDescription()));
                    int spacingValue = context.getResources().getDimensionPixelSize(R.dimen.ec_place_details_extra_spacing);
                    items.add(new AdapterItem(20, spacingValue));
                }
            }

            // The updated-at string is stored raw and only parsed by DateHelper when the row is
            // bound.
            if (place.getUpdatedAt() != null)
                items.add(new AdapterItem(26, place.getUpdatedAt()));

            int spacingValue = context.getResources().getDimensionPixelSize(R.dimen.ec_place_details_extra_spacing);
            items.add(new AdapterItem(20, spacingValue));

            items.add(new AdapterItem(1, null));
            items.add(new AdapterItem(0, null));
        }

        // Suggest-edit section, present only when the place has an edit form URL.
        if (place.getEditFormUrl() != null) {
            items.add(new AdapterItem(1, null));
            items.add(new AdapterItem(25, listener));
            items.add(new AdapterItem(1, null));
            items.add(new AdapterItem(0, null));
        }

        if (place.getBoardsCount() > 0) {
            items.add(new AdapterItem(1, null));

            // The boards title is the prefix plus the place name, coloured in two spans. The
            // prefix gets the section title colour from 0 to its length, and the name gets a fixed
            // colour from there to the end. A 10-character prefix with a 5-character name spans
            // 0–10 and 10–15.
            String prefix = context.getResources().getString(R.string.place_panels_title_hint);
            String title$ = prefix + place.getName();
            SpannableString title = new SpannableString(title$);
            title.setSpan(new ForegroundColorSpan(context.getResources().getColor(R.color.ev_place_section_title)), 0, prefix.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            title.setSpan(new ForegroundColorSpan(Color.parseColor("#000000")), prefix.length(), title.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

            SectionTitleViewHolder.SectionTitleItem titleItem = new SectionTitleViewHolder.SectionTitleItem(title, place.getBoardsCount(), R.drawable.place_panels,
                    new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            listener.onPanelsClick();
                        }
                    });

            items.add(new AdapterItem(6, titleItem));
            items.add(new AdapterItem(15, new ICLinearLayoutManager.SavedState()));
            // Boards use their own padding dimension for the spacing row instead of the
            // horizontal-section spacing used above.
            int spacingValue = context.getResources().getDimensionPixelSize(R.dimen.ec_place_boards_padding_left_right_bottom);
            items.add(new AdapterItem(20, spacingValue));

            items.add(new AdapterItem(1, null));
            items.add(new AdapterItem(0, null));
        }

        if (place.getLinkedProfiles() != null && place.getLinkedProfiles().size() > 0) {
            // Each linked profile group becomes a separate framed section. Every group gets its
            // own title, its own LinkedProfilesData and its own new SavedState, so groups do not
            // share state.
            for (ProfileGroup linkedProfileGroup: place.getLinkedProfiles()) {
                items.add(new AdapterItem(1, null));

                SectionTitleViewHolder.SectionTitleItem titleItem = new SectionTitleViewHolder.SectionTitleItem(linkedProfileGroup.getLabel(), -1,
                        R.drawable.place_linked_profile, null);

                items.add(new AdapterItem(6, titleItem));
                LinkedProfilesHolder.LinkedProfilesData linkedProfilesData = new LinkedProfilesHolder.LinkedProfilesData(linkedProfileGroup.getProfiles(), listener, new ICLinearLayoutManager.SavedState());
                items.add(new AdapterItem(16, linkedProfilesData));
                int spacingValue = context.getResources().getDimensionPixelSize(R.dimen.ec_place_linked_profile_padding_left_right_bottom);
                items.add(new AdapterItem(20, spacingValue));

                items.add(new AdapterItem(1, null));
                items.add(new AdapterItem(0, null));
            }
        }

        // Ratings section, present whenever getRatings is non-null. The header is added only when
        // the count is above zero, one row is added per most-recent review, and the leave-rating
        // row is always added.
        if (place.getRatings() != null) {
            items.add(new AdapterItem(1, null));

            if (place.getRatings().getCount() > 0)
                items.add(new AdapterItem(17, null));

            if (place.getRatings().getMostRecent() != null) {
                for (Review review: place.getRatings().getMostRecent()) {
                    items.add(new AdapterItem(18, review));
                }
            }

            items.add(new AdapterItem(19, null));

            items.add(new AdapterItem(1, null));
            items.add(new AdapterItem(0, null));
        }

        // Ownership rows, the last section. With no owner users, the redeem row is added alone,
        // without type 1 or type 0 framing, and only if the redeem account URL is non-empty. With
        // owner users, the access profile decides between the current user's own row and the
        // managers list.
        if (place.getOwners() != null) {
            if (place.getOwners().getUsers().isEmpty()) {
                if (!place.getOwners().getRedeemAccountUrl().isEmpty())
                    items.add(new AdapterItem(22, null));

            } else {
                // Ends the build early when owners have users but no access profile; since this is
                // the last section, no other rows are skipped.
                if (place.getOwners().getAccessProfile() == null)
                    return;

                if (place.getOwners().getAccessProfile().isMine()) {
                    items.add(new AdapterItem(1, null));
                    items.add(new AdapterItem(24, null));
                    items.add(new AdapterItem(1, null));
                    items.add(new AdapterItem(0, null));

                } else {
                    items.add(new AdapterItem(1, null));
                    items.add(new AdapterItem(23, new ICLinearLayoutManager.SavedState()));
                    items.add(new AdapterItem(1, null));
                    items.add(new AdapterItem(0, null));
                }

            }
        }
    }

    // A list row: its view type and the optional data bound to it
    private static class AdapterItem {
        /**
         * Read by getItemViewType and unboxed there. Each row in this file is built with a literal
         * in 0–29, within getViewTypeCount.
         */
        private Integer type;
        /**
         * Null for rows whose holder reads everything from place. Otherwise it must be the type
         * that getView casts to for this row's type.
         */
        private Object payload;

        private AdapterItem(Integer type, Object payload) {
            this.type = type;
            this.payload = payload;
        }
    }
}
