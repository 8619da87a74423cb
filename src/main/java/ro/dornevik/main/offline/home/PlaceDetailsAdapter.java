/*
 * Builds the detail page of one saved place as a flat list of typed rows for a ListView. The
 * constructor stores the context, listener and place, then calls buildItems, which turns the place
 * into Row entries: a cover block, an optional schedule/phone/address block and an optional
 * description/attributes block, each framed by border and separator rows. getView switches on each
 * row's type code to create or reuse a matching view. It binds the row's payload, or the place
 * itself for the cover and description rows. Taps on contact rows are forwarded to
 * PlaceDetailsListener.
 */
package ro.dornevik.main.offline.home;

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

import ro.dornevik.main.model.Attribute;
import ro.dornevik.main.model.ContactDetail;
import ro.dornevik.main.model.Place2;
import ro.dornevik.main.views.offline.EVOfflinePlaceItemCover;
import ro.dornevik.main.views.place.place_details.AttributeDescriptionHolder;
import ro.dornevik.main.views.place.place_details.BorderViewHolder;
import ro.dornevik.main.views.place.place_details.ContactItemViewHolder;
import ro.dornevik.main.views.place.place_details.DescriptionHolder;
import ro.dornevik.main.views.place.place_details.SectionTitleViewHolder;
import ro.dornevik.main.views.place.place_details.SeparatorHolder;
import ro.dornevik.main.views.place.place_details.TitleViewHolder;
import ro.dornevik.main.views.place.place_details.VerticalSpacingViewHolder;

public class PlaceDetailsAdapter extends BaseAdapter {

    /**
     * One list entry. type is the view-type code (0 separator, 1 border, 2 cover, 3 section title,
     * 4 contact, 5 description, 6 attribute text, 7 padding, 8 attribute title), and payload is
     * whatever that type's holder binds, or null when it needs nothing.
     */
    private static class Row {
        private Integer type;
        private Object payload;

        private Row(Integer type, Object payload) {
            this.type = type;
            this.payload = payload;
        }
    }

    /**
     * Receives taps from the contact rows built in buildItems: schedule, each phone entry, and
     * address.
     */
    public interface PlaceDetailsListener {

        void onContactClicked(ContactDetail contactDetail);
        void onAddressClicked();
        void onScheduleClicked();
    }

    private ArrayList<Row> items;
    private Context context;
    private PlaceDetailsListener listener;
    private Place2 place;

    public PlaceDetailsAdapter(Context context, PlaceDetailsListener listener, Place2 place) {
        this.context = context;
        this.listener = listener;
        this.place = place;

        // This call must come after the fields are set, because building reads place and uses
        // context for strings and dimensions.
        buildItems();
    }

    @Override
    public int getCount() {
        return this.items.size();
    }

    @Override
    public Object getItem(int position) {
        return null;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public int getViewTypeCount() {
        // ListView requires every getItemViewType result to lie between 0 and this count minus
        // one; the type codes used run from 0 to 8, so 9 is the minimum, and any new type code
        // needs this raised.
        return 9;
    }

    @Override
    public int getItemViewType(int position) {
        return items.get(position).type;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // ListView only passes back a convertView that was created earlier for the same view type,
        // which is what makes the casts in each case below hold.
        int type = getItemViewType(position);

        switch (type) {

            case 2: // Cover
                EVOfflinePlaceItemCover itemCover;

                // The cover view is itself the row view, so no tag is needed; it is rebound with
                // the whole place every time.
                if (convertView==null) {
                    itemCover = new EVOfflinePlaceItemCover(context);
                    convertView = itemCover;
                } else {
                    itemCover = (EVOfflinePlaceItemCover)convertView;
                }

                itemCover.bind(place);
                return itemCover;

            case 7: // Padding

                if (convertView==null) {
                    VerticalSpacingViewHolder verticalSpacingViewHolder = new VerticalSpacingViewHolder(context, parent);
                    convertView = verticalSpacingViewHolder.itemView;
                    convertView.setTag(verticalSpacingViewHolder);

                    // The payload is the pixel height chosen in buildItems; it is applied again on
                    // reuse, since a recycled padding view may come from a different row.
                    verticalSpacingViewHolder.setHeight((Integer)items.get(position).payload);

                    return convertView;
                } else {
                    ((VerticalSpacingViewHolder)convertView.getTag()).setHeight((Integer)items.get(position).payload);
                    return convertView;
                }

            case 1: // Border

                // Border rows carry no data, so a reused view is returned unchanged and no holder
                // is stored in the tag.
                if (convertView==null) {
                    BorderViewHolder borderViewHolder = new BorderViewHolder(context, parent);
                    convertView = borderViewHolder.itemView;

                    return convertView;

                } else {
                    return convertView;
                }

            case 4: // Contact
                ContactItemViewHolder contactHolder;

                if (convertView==null) {
                    contactHolder = new ContactItemViewHolder(context, parent);
                    convertView = contactHolder.itemView;
                    convertView.setTag(contactHolder);
                } else {
                    contactHolder = (ContactItemViewHolder)convertView.getTag();
                }

                // The payload is the ContactItem built in buildItems, carrying the icon, label and
                // click handler.
                contactHolder.bind((ContactItemViewHolder.ContactItem)items.get(position).payload);

                return convertView;

            case 6: // Attribute text
                AttributeDescriptionHolder attributeHolder;

                if (convertView==null) {
                    attributeHolder = new AttributeDescriptionHolder(context, parent);
                    convertView = attributeHolder.itemView;
                    convertView.setTag(attributeHolder);
                } else {
                    attributeHolder = (AttributeDescriptionHolder)convertView.getTag();
                }

                attributeHolder.bind((String)items.get(position).payload);

                return convertView;

            case 8: // Attribute title
                TitleViewHolder titleHolder;

                if (convertView==null) {
                    titleHolder = new TitleViewHolder(context, parent);
                    convertView = titleHolder.itemView;
                    convertView.setTag(titleHolder);
                } else {
                    titleHolder = (TitleViewHolder)convertView.getTag();
                }

                titleHolder.bind((TitleViewHolder.TitleItem)items.get(position).payload);

                return convertView;

            case 3: // Section title
                SectionTitleViewHolder sectionTitleHolder;

                if (convertView==null) {
                    sectionTitleHolder = new SectionTitleViewHolder(context, parent);
                    convertView = sectionTitleHolder.itemView;
                    convertView.setTag(sectionTitleHolder);
                } else {
                    sectionTitleHolder = (SectionTitleViewHolder)convertView.getTag();
                }

                sectionTitleHolder.bindSectionTitle((SectionTitleViewHolder.SectionTitleItem)items.get(position).payload);

                return convertView;

            case 5: // Description
                DescriptionHolder descriptionHolder;

                if (convertView==null) {
                    descriptionHolder = new DescriptionHolder(context, parent);
                    convertView = descriptionHolder.itemView;
                    convertView.setTag(descriptionHolder);
                } else {
                    descriptionHolder = (DescriptionHolder)convertView.getTag();
                }

                // Description rows have a null payload; the text is read from the place directly.
                descriptionHolder.bind(place.getDescription());

                return convertView;

            // Type 0, the separator, lands here; like a border, it has nothing to bind.
            default:
                if (convertView==null) {
                    SeparatorHolder separatorHolder = new SeparatorHolder(context, parent);
                    convertView = separatorHolder.itemView;
                    return convertView;
                } else {
                    return convertView;
                }
        }
    }

    /**
     * Rebuilds the row list from place, reusing the existing list if there is one. A null place
     * leaves the list empty, so getCount returns 0. The order of the adds is the display order,
     * starting with five fixed rows around the cover.
     */
    private void buildItems() {

        if (items==null) {
            items = new ArrayList<>();
        } else {
            items.clear();
        }

        if (place==null) {
            return;
        }

        // Separator
        items.add(new Row(0, null));

        // Border
        items.add(new Row(1, null));

        // Cover
        items.add(new Row(2, null));

        // Border
        items.add(new Row(1, null));

        // Separator
        items.add(new Row(0, null));

        // Construct contact & address and schedule sections

        // Check if phone number exists
        boolean phoneExists = false;

        // A phone contact on its own is enough to open the contact section, even without a
        // schedule or a location.
        if (place.getContactDetails()!=null && !place.getContactDetails().isEmpty()) {

            for(ContactDetail contactDetail: place.getContactDetails()) {
                if (contactDetail.getType()== ContactDetail.ContactType.PHONE) {
                    phoneExists = true;
                }
            }
        }

        // The contact section appears if there is a schedule, a location or a phone. For example,
        // a schedule, one phone and a location give border, schedule, phone, address, border and
        // separator: six rows after the five header rows.
        if (place.getIsOpen()!= Place2.OpenStatus.NO_SCHEDULE
                || place.getLocation()!=null
                || phoneExists) {

            // Border
            items.add(new Row(1, null));

            // Schedule
            if (place.getIsOpen()!= Place2.OpenStatus.NO_SCHEDULE) {

                String scheduleLabel = context.getResources().getString(R.string.ev_offline_place_schedule);
                SpannableString scheduleSpannable = new SpannableString(scheduleLabel);
                // Colours the whole schedule label grey; SPAN_EXCLUSIVE_EXCLUSIVE keeps the colour
                // from spreading to text later inserted at either end.
                scheduleSpannable.setSpan(new ForegroundColorSpan(Color.parseColor("#9B9B9B")), 0, scheduleLabel.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE );

                final ContactItemViewHolder.ContactItem item = new ContactItemViewHolder.ContactItem(R.drawable.place_contact_schedule,
                        scheduleSpannable,
                        new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                listener.onScheduleClicked();
                            }
                        });

                items.add(new Row(4, item));
            }

            // Phone
            if (place.getContactDetails()!=null) {
                for (final ContactDetail contactDetail: place.getContactDetails()) {

                    // Only PHONE details get an icon; a detail of any other type keeps 0 and adds
                    // no row.
                    int icon = 0;

                    if (contactDetail.getType()== ContactDetail.ContactType.PHONE) {
                        icon = R.drawable.place_contact_phone;
                    }

                    if (icon!=0) {

                        final ContactItemViewHolder.ContactItem item = new ContactItemViewHolder.ContactItem(icon,
                                contactDetail.getDisplayLabel(),
                                new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        listener.onContactClicked(contactDetail);
                                    }
                                });

                        items.add(new Row(4, item));
                    }
                }
            }

            // Address
            if (place.getLocation()!=null) {

                final ContactItemViewHolder.ContactItem item = new ContactItemViewHolder.ContactItem(R.drawable.place_contact_address,
                        place.getLocation().getAddress(),
                        new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                listener.onAddressClicked();
                            }
                        });

                items.add(new Row(4, item));
            }

            // Border
            items.add(new Row(1, null));

            // Separator
            items.add(new Row(0, null));

        }



        // Any of these four being non-null opens the about section, but only description and
        // attributes add content rows. With just a gallery or a panorama, the section holds a
        // border, the closing padding, a border and a separator.
        if (place.getDescription()!=null
                || place.getGallery()!=null
                || place.getPanorama()!=null
                || place.getAttributes()!=null) {


            // Border
            items.add(new Row(1, null));

            // Description
            if (place.getDescription()!=null) {

                // The title is the hint string followed directly by the place name, with nothing
                // added between them here.
                String sectionTitleText = context.getResources().getString(R.string.place_description_title_hint) + place.getName();

                SectionTitleViewHolder.SectionTitleItem sectionTitleItem = new SectionTitleViewHolder.SectionTitleItem(sectionTitleText, -1,
                        R.drawable.place_about_description, null);

                // Section title
                items.add(new Row(3, sectionTitleItem));

                // Description
                items.add(new Row(5, null));

                // Padding between items
                int padding = context.getResources().getDimensionPixelSize(R.dimen.ec_place_details_extra_spacing);
                items.add(new Row(7, padding));
            }

            // Attributes
            if (place.getAttributes()!=null) {

                // Each attribute adds three rows: title with icon, text, and padding. For example,
                // a description plus two attributes give border, section title, description,
                // padding, six attribute rows, closing padding, border and separator, which makes
                // thirteen rows.
                for (Attribute attribute: place.getAttributes()) {

                    TitleViewHolder.TitleItem titleItem = new TitleViewHolder.TitleItem(attribute.getTitle(), attribute.getIcon());

                    // Attribute title
                    items.add(new Row(8, titleItem));

                    // Attribute text
                    items.add(new Row(6, attribute.getText()));

                    // Padding between items
                    int padding = context.getResources().getDimensionPixelSize(R.dimen.ec_place_details_extra_spacing);
                    items.add(new Row(7, padding));
                }
            }

            // Padding between items
            int padding = context.getResources().getDimensionPixelSize(R.dimen.ec_place_details_extra_spacing);
            // This closing padding is added even when the last description or attribute already
            // ended with one, so the final block gets two padding rows in a row.
            items.add(new Row(7, padding));

            // Border
            items.add(new Row(1, null));

            // Separator
            items.add(new Row(0, null));

        }

    }
}
