/*
 * Turns one Place2 into the flat row list of its destination page ListView and draws each row.
 * populate, run once from the constructor, fills items with Item entries that pair a view type
 * with its payload: the cover, one row per supported profile section in order, then an optional
 * contact block. getView switches on that type, inflating a layout and its view holder once per
 * view and keeping the holder in the tag, then rebinds it. Each holder reports taps through the
 * Listener supplied by the host.
 */
package ro.dornevik.main.destination;

import android.content.Context;
import android.graphics.Color;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;

import com.dornevik.android.tablesoccer.R;

import java.util.ArrayList;

import ro.dornevik.main.model.ContactDetail;
import ro.dornevik.main.model.ContentField;
import ro.dornevik.main.model.Gallery;
import ro.dornevik.main.model.HourRange;
import ro.dornevik.main.model.Place2;
import ro.dornevik.main.model.ProfileSection;

public class PageDestinationAdapter extends BaseAdapter {

  private Context context;
  private Listener listener;
  private Place2 page;

  /**
   * Built only by populate; each Item's viewType is one of the ITEM_ constants and decides both
   * the layout and how getView casts the payload.
   */
  private ArrayList<Item> items;

  /**
   * Callbacks fired by the row holders for taps on the cover, videos, links, contact details,
   * gallery photos, the address row and the schedule row.
   */
  public interface Listener {

    void onCoverClick();

    void onVideoClick(final String videoId);

    void onLinkClick(final ContentField action);

    void onContactClick(final ContactDetail contact);

    void onPhotoClick(final Gallery gallery, final int position);

    void onAddressClick();

    void onScheduleClick();
  }

  /**
   * View types must stay within 0 to getViewTypeCount() - 1, so the eight constants run from 0 to
   * 7, and adding one means raising the count returned below.
   */
  private static final int ITEM_COVER = 0;
  private static final int ITEM_CONTENT = 1;
  private static final int ITEM_LINK = 2;
  private static final int ITEM_GALLERY = 3;
  private static final int ITEM_VIDEO = 4;
  private static final int ITEM_CONTACT_ITEM = 5;
  private static final int ITEM_CONTACT_SEPARATOR = 6;
  private static final int ITEM_CONTACT_SPACE = 7;

  public PageDestinationAdapter(Context context, Listener listener, Place2 page) {
    this.context = context;
    this.listener = listener;
    this.page = page;
    populate();
  }

  @Override
  public int getCount() {
    return items.size();
  }

  @Override
  public Object getItem(int i) {
    // Rows are looked up through items directly, so getItem gives null and getItemId 0 for every
    // position; neither can be used to reach a row's payload.
    return null;
  }

  @Override
  public long getItemId(int i) {
    return 0;
  }

  @Override
  public int getViewTypeCount() {
    return 8;
  }

  @Override
  public int getItemViewType(int position) {
    return items.get(position).viewType;
  }

  @Override
  public View getView(int i, View view, ViewGroup viewGroup) {

    int viewType = getItemViewType(i);

    switch (viewType) {

      case ITEM_CONTENT:
        ContentViewHolder contentViewHolder;
        if (view == null) {
          view = LayoutInflater.from(context)
              .inflate(R.layout.fragment_page_destination_content_item, viewGroup, false);
          contentViewHolder = new ContentViewHolder(view);
          view.setTag(contentViewHolder);
        } else {
          contentViewHolder = (ContentViewHolder) view.getTag();
        }
        contentViewHolder.bind((ProfileSection) items.get(i).payload);
        break;

      case ITEM_LINK:
        LinkViewHolder linkViewHolder;
        if (view == null) {
          view = LayoutInflater.from(context)
              .inflate(R.layout.fragment_page_destination_link_item, viewGroup, false);
          linkViewHolder = new LinkViewHolder(view);
          view.setTag(linkViewHolder);
        } else {
          linkViewHolder = (LinkViewHolder) view.getTag();
        }
        linkViewHolder.bind((ProfileSection) items.get(i).payload, listener);
        break;

      case ITEM_GALLERY:
        GalleryViewHolder galleryViewHolder;
        if (view == null) {
          view = LayoutInflater.from(context)
              .inflate(R.layout.fragment_page_destination_gallery_item, viewGroup, false);
          galleryViewHolder = new GalleryViewHolder(view);
          view.setTag(galleryViewHolder);
        } else {
          galleryViewHolder = (GalleryViewHolder) view.getTag();
        }
        galleryViewHolder.bind(context, (ProfileSection) items.get(i).payload, listener);
        break;

      // The cover row has no payload and binds from the page field instead.
      case ITEM_COVER:
        CoverViewHolder coverViewHolder;
        if (view == null) {
          view = LayoutInflater.from(context)
              .inflate(R.layout.fragment_page_destination_cover_item, viewGroup, false);
          coverViewHolder = new CoverViewHolder(view);
          view.setTag(coverViewHolder);
        } else {
          coverViewHolder = (CoverViewHolder) view.getTag();
        }
        coverViewHolder.bind(page, listener);
        break;

      case ITEM_VIDEO:
        VideoViewHolder videoViewHolder;
        if (view == null) {
          view = LayoutInflater.from(context)
              .inflate(R.layout.fragment_page_destination_youtube_item, viewGroup, false);
          videoViewHolder = new VideoViewHolder(view);
          view.setTag(videoViewHolder);
        } else {
          videoViewHolder = (VideoViewHolder) view.getTag();
        }
        videoViewHolder.bind((ProfileSection) items.get(i).payload, listener);
        break;

      case ITEM_CONTACT_ITEM:
        ContactViewHolder contactViewHolder;
        if (view == null) {
          view = LayoutInflater.from(context)
              .inflate(R.layout.fragment_place_item_contact_item, viewGroup, false);
          contactViewHolder = new ContactViewHolder(view);
          view.setTag(contactViewHolder);
        } else {
          contactViewHolder = (ContactViewHolder) view.getTag();
        }
        contactViewHolder.bind((ContactViewHolder.ContactItem) items.get(i).payload);
        break;

      case ITEM_CONTACT_SEPARATOR:
        // Separator and spacer rows carry no data, so a recycled view is returned unchanged.
        if (view == null) {
          // A 1dp line inset 47dp from the start and 20dp from the end, wrapped in a FrameLayout
          // whose row height is 1dp. The casts truncate: at density 2.625, 1dp becomes 2 px, 47dp
          // becomes 123 px and 20dp becomes 52 px.
          int height =
              (int) (TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 1,
                  context.getResources().getDisplayMetrics()));
          AbsListView.LayoutParams lp =
              new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, height);

          FrameLayout.LayoutParams selectorParams =
              new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                  ViewGroup.LayoutParams.MATCH_PARENT);

          int marginStart = (int) (TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 47,
              context.getResources().getDisplayMetrics()));
          int marginEnd = (int) (TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 20,
              context.getResources().getDisplayMetrics()));
          selectorParams.setMargins(marginStart, 0, marginEnd, 0);
          View separator = new View(context);

          FrameLayout frameLayout = new FrameLayout(context);
          frameLayout.addView(separator, selectorParams);
          frameLayout.setLayoutParams(lp);
          separator.setBackgroundColor(Color.parseColor("#DDDDDD"));
          view = frameLayout;
        }
        break;

      case ITEM_CONTACT_SPACE:
        if (view == null) {
          // Each spacer is 10dp tall, so the three at the top of the contact block make 30dp and
          // the two at the bottom make 20dp.
          int height =
              (int) (TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 10,
                  context.getResources().getDisplayMetrics()));
          view = new View(context);
          view.setLayoutParams(
              new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, height));
        }
        break;
    }

    return view;
  }

  private void populate() {
    // The first call creates the list; a later call clears it and rebuilds it from the current
    // page.
    if (items == null) {
      items = new ArrayList<>();
    } else {
      items.clear();
    }

    // A null page leaves the list empty, so getCount is 0 and not even the cover is shown.
    if (this.page == null) {
      return;
    }

    // The cover is always the first row when a page exists.
    items.add(new Item(ITEM_COVER, null));


    for (ProfileSection profileSection : page.getProfileSections()) {

      // Section types without a case here produce no row.
      switch (profileSection.getType()) {
        case CONTENT:
          items.add(new Item(ITEM_CONTENT, profileSection));
          break;
        case YOUTUBE_VIDEO:
          items.add(new Item(ITEM_VIDEO, profileSection));
          break;
        case LINK:
          items.add(new Item(ITEM_LINK, profileSection));
          break;
        case PHOTO_GALLERY:
          items.add(new Item(ITEM_GALLERY, profileSection));
          break;
      }
    }

    // The contact block appears when there is a schedule, a location or at least one contact
    // detail; otherwise the page ends after its sections.
    boolean hasContact =
        page.getIsOpen() != Place2.OpenStatus.NO_SCHEDULE || page.getLocation() != null || !page
            .getContactDetails()
            .isEmpty();

    // Contact block: schedule, contact details and address, framed by spacers
    if (hasContact) {

      items.add(new Item(ITEM_CONTACT_SPACE, null));
      items.add(new Item(ITEM_CONTACT_SPACE, null));
      items.add(new Item(ITEM_CONTACT_SPACE, null));

      // Separators only go between rows. After the schedule row, one is added only when a contact
      // row follows; the address row adds its own leading separator.
      if (page.getIsOpen() != Place2.OpenStatus.NO_SCHEDULE) {

        // Shown in place of hours when getTodayBusinessHours is null or has no values.
        String dayHours = " - ";

        if (page.getTodayBusinessHours() != null) {
          if (page.getTodayBusinessHours().getValues().size() != 0) {
            StringBuilder business = new StringBuilder("");
            for (HourRange hourRange : page.getTodayBusinessHours().getValues()) {

              // Ranges are joined with ", ", each written as "start - end", so two ranges A–B and
              // C–D give "A - B, C - D".
              if (business.length() != 0) {
                business.append(", ");
              }

              business.append(hourRange.getStartHour()).append(" - ").append(hourRange.getEndHour());
            }

            dayHours = business.toString();
          }
        }

        SpannableString now;

        // Any status other than CLOSED that reaches here is shown as open, since NO_SCHEDULE was
        // excluded above.
        if (page.getIsOpen() == Place2.OpenStatus.CLOSED) {

          String nowClosed = context.getResources().getString(R.string.place_now_closed_text);
          now = new SpannableString(nowClosed + " (" + dayHours + ")");
          // The label gets the closed color from index 0 to its length, and the rest, from the
          // space before "(" to the end, gets the fixed color; for a 6-character label the spans
          // are [0,6) and [6,length).
          now.setSpan(
              new ForegroundColorSpan(context.getResources().getColor(R.color.ev_place_now_closed)),
              0, nowClosed.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
          now.setSpan(new ForegroundColorSpan(Color.parseColor("#5E5E5E")), nowClosed.length(),
              now.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        } else {
          String nowOpen = context.getResources().getString(R.string.place_now_open_text);
          now = new SpannableString(nowOpen + " (" + dayHours + ")");
          now.setSpan(
              new ForegroundColorSpan(context.getResources().getColor(R.color.ev_place_now_open)), 0,
              nowOpen.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
          now.setSpan(new ForegroundColorSpan(Color.parseColor("#5E5E5E")), nowOpen.length(),
              now.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        }

        ContactViewHolder.ContactItem contactItem =
            new ContactViewHolder.ContactItem(R.drawable.place_contact_schedule, now,
                new View.OnClickListener() {
                  @Override
                  public void onClick(View v) {
                    listener.onScheduleClick();
                  }
                });

        items.add(new Item(ITEM_CONTACT_ITEM, contactItem));
        if (!page.getContactDetails().isEmpty()) {
          items.add(new Item(ITEM_CONTACT_SEPARATOR, null));
        }
      }

      if (page.getContactDetails() != null && !page.getContactDetails().isEmpty()) {


        // A separator follows every contact row except the last, so n details give n rows and n -
        // 1 separators.
        for (int i = 0; i < page.getContactDetails().size(); i++) {

          final ContactDetail contact = page.getContactDetails().get(i);

          // Types not listed keep icon id 0.
          int icon = 0;
          switch (contact.getType()) {
            case CONTACT_EMAIL:
              icon = R.drawable.place_contact_mail;
              break;
            case PHONE:
              icon = R.drawable.place_contact_phone;
              break;
            case FACEBOOK_URL:
              icon = R.drawable.place_contact_facebook;
              break;
            case WEBSITE_URL:
              icon = R.drawable.place_contact_webpage;
              break;
          }

          ContactViewHolder.ContactItem contactItem = new ContactViewHolder.ContactItem(icon,
              contact.getDisplayLabel(), new View.OnClickListener() {
            @Override public void onClick(View v) {
              listener.onContactClick(contact);
            }
          });

          items.add(new Item(ITEM_CONTACT_ITEM, contactItem));

          if (i + 1 < page.getContactDetails().size()) {
            items.add(new Item(ITEM_CONTACT_SEPARATOR, null));
          }
        }
      }

      if (page.getLocation() != null) {

        ContactViewHolder.ContactItem contactItem =
            new ContactViewHolder.ContactItem(R.drawable.place_contact_address,
                page.getLocation().getAddress(), new View.OnClickListener() {
              @Override public void onClick(View v) {
                listener.onAddressClick();
              }
            });

        // Example: with a schedule, two contacts and a location, the block reads 3 spacers,
        // schedule, separator, contact, separator, contact, separator, address, 2 spacers; with
        // only a location no separator is added and the address sits between the spacers.
        if (page.getIsOpen() != Place2.OpenStatus.NO_SCHEDULE || !page.getContactDetails()
            .isEmpty()) {
          items.add(new Item(ITEM_CONTACT_SEPARATOR, null));
        }
        items.add(new Item(ITEM_CONTACT_ITEM, contactItem));
      }

      items.add(new Item(ITEM_CONTACT_SPACE, null));
      items.add(new Item(ITEM_CONTACT_SPACE, null));
    }
  }

  /**
   * Pairs a view type with the object its holder binds: a ProfileSection for section rows, a
   * ContactItem for contact rows, and null for the cover, separators and spacers.
   */
  private static class Item {

    private Item(Integer viewType, Object payload) {
      this.viewType = viewType;
      this.payload = payload;
    }

    private Integer viewType;
    private Object payload;
  }
}
