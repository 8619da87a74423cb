/*
 * Maps the app's data-binding layouts to the binding classes that wrap their inflated views. A
 * layout resource id is first turned into a local index from 1 to 24 by layoutIds. getDataBinder
 * then switches on that index, checks the root view's tag against the expected layout/<name>_0
 * string and constructs the matching binding. getLayoutId works the other way, from such a tag
 * back to the resource id, through the lazily built InnerLayoutIdLookup map. Adding or removing a
 * layout means changing layoutIds, the switch and sKeys together, since each of them covers the
 * same 24 layouts.
 */
package ro.dornevik.main;

import android.util.SparseIntArray;
import android.view.View;

import androidx.databinding.DataBinderMapper;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import com.dornevik.android.tablesoccer.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import ro.dornevik.main.binding.AddEventChooseHostBindingImpl;
import ro.dornevik.main.binding.ChangeAvatarDialogBindingImpl;
import ro.dornevik.main.binding.CityCardCoverTitleBindingImpl;
import ro.dornevik.main.binding.CityCardProfilesHeaderListItemBindingImpl;
import ro.dornevik.main.binding.CityCardSectionBindingImpl;
import ro.dornevik.main.binding.DateBarItemBindingImpl;
import ro.dornevik.main.binding.EventItemBinding;
import ro.dornevik.main.binding.EventsGenericListItemBindingImpl;
import ro.dornevik.main.binding.HomeFragmentBindingImpl;
import ro.dornevik.main.binding.HomeItemBannerBindingImpl;
import ro.dornevik.main.binding.HomeSeeAllBindingImpl;
import ro.dornevik.main.binding.HomeSectionTitleBindingImpl;
import ro.dornevik.main.binding.IncidentNewBindingImpl;
import ro.dornevik.main.binding.NotificationItemBindingImpl;
import ro.dornevik.main.binding.OfflineEventItemBindingImpl;
import ro.dornevik.main.binding.OfflinePlaceItemBindingImpl;
import ro.dornevik.main.binding.OkCancelDialogBinding;
import ro.dornevik.main.binding.PlaceItemBinding;
import ro.dornevik.main.binding.PopupLocationTagsBindingImpl;
import ro.dornevik.main.binding.ReportChooseSourceDialogBindingImpl;
import ro.dornevik.main.binding.SectionTitleItemBinding;
import ro.dornevik.main.binding.SeeAllItemBindingImpl;
import ro.dornevik.main.binding.VisibilityBindingImpl;
import ro.dornevik.main.binding.WebPageBinding;

/**
 * Answers only for the layouts listed below; any other layout id gives null from getDataBinder,
 * and any other tag gives 0 from getLayoutId.
 */
public class AppDataBinderMapper extends DataBinderMapper {

  /**
   * Resource id to local switch index. The indices follow the layout names in alphabetical order
   * and mean nothing outside this class. 0 is never used, because SparseIntArray.get returns 0 for
   * a missing key and getDataBinder reads 0 as a layout that is not handled here.
   */
  private static final SparseIntArray layoutIds = new SparseIntArray(24);

  static {
    // Filled once when the class initializes and only read afterwards, so both getDataBinder forms
    // see the same fixed table.
    layoutIds.put(R.layout.dialog_add_event_choose_host, 1);
    layoutIds.put(R.layout.dialog_change_avatar, 2);
    layoutIds.put(R.layout.dialog_report_choose_source, 3);
    layoutIds.put(R.layout.ev_events_generic_list_item, 4);
    layoutIds.put(R.layout.ev_fragment_events_date_bar_list_item, 5);
    layoutIds.put(R.layout.ev_fragment_home, 6);
    layoutIds.put(R.layout.ev_fragment_home_item_banner, 7);
    layoutIds.put(R.layout.ev_fragment_home_item_section_title, 8);
    layoutIds.put(R.layout.ev_fragment_home_item_see_all, 9);
    layoutIds.put(R.layout.ev_fragment_home_toolbar, 10);
    layoutIds.put(R.layout.ev_fragment_offline_home_item_events_vertical_item, 11);
    layoutIds.put(R.layout.ev_fragment_offline_home_item_places_horizontal_list_item, 12);
    layoutIds.put(R.layout.ev_fragment_offline_home_item_section_title, 13);
    layoutIds.put(R.layout.ev_fragment_offline_home_item_see_all, 14);
    layoutIds.put(R.layout.ev_fragment_profile_item_offline_event, 15);
    layoutIds.put(R.layout.ev_fragment_profile_item_offline_place, 16);
    layoutIds.put(R.layout.ev_page_loading, 17);
    layoutIds.put(R.layout.ev_popup_location_tags, 18);
    layoutIds.put(R.layout.fragment_city_card_cover_title, 19);
    layoutIds.put(R.layout.fragment_city_card_profiles_header_list_item, 20);
    layoutIds.put(R.layout.fragment_city_card_section, 21);
    layoutIds.put(R.layout.fragment_incident_new, 22);
    layoutIds.put(R.layout.fragment_incident_new_delete_image, 23);
    layoutIds.put(R.layout.privacy_policy_alert_dialog, 24);
  }

  /**
   * Single-root form, called with a view inflated from layoutId; each successful call constructs a
   * new binding object.
   */
  @Override
  public ViewDataBinding getDataBinder(DataBindingComponent component, View view, int layoutId) {
    // For example, R.layout.ev_page_loading gives 17, so case 17 expects the tag
    // layout/ev_page_loading_0 and builds a VisibilityBindingImpl; an id not in the table gives 0
    // and falls through to the null return.
    int localizedLayoutId = layoutIds.get(layoutId);
    if(localizedLayoutId > 0) {
      Object tag = view.getTag();
      // The tag is the only check that the view came from the layout named by layoutId, so a view
      // without one cannot be matched and fails at once.
      if(tag == null) {
        throw new RuntimeException("view must have a tag");
      }
      // Every case either returns a binding or throws, and the table only produces indices 1 to
      // 24, each of which has a case.
      switch(localizedLayoutId) {
        case  1: {
          if("layout/dialog_add_event_choose_host_0".equals(tag)) {
            return new AddEventChooseHostBindingImpl(component, view);
          }
          // A tag for any other layout is rejected here rather than passed to the binding
          // constructor; the message carries the tag received so the mismatch can be traced.
          throw new IllegalArgumentException("The tag for dialog_add_event_choose_host is invalid. Received: " + tag);
        }
        case  2: {
          if("layout/dialog_change_avatar_0".equals(tag)) {
            return new ChangeAvatarDialogBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for dialog_change_avatar is invalid. Received: " + tag);
        }
        case  3: {
          if("layout/dialog_report_choose_source_0".equals(tag)) {
            return new ReportChooseSourceDialogBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for dialog_report_choose_source is invalid. Received: " + tag);
        }
        case  4: {
          if("layout/ev_events_generic_list_item_0".equals(tag)) {
            return new EventsGenericListItemBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for ev_events_generic_list_item is invalid. Received: " + tag);
        }
        case  5: {
          if("layout/ev_fragment_events_date_bar_list_item_0".equals(tag)) {
            return new DateBarItemBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for ev_fragment_events_date_bar_list_item is invalid. Received: " + tag);
        }
        case  6: {
          if("layout/ev_fragment_home_0".equals(tag)) {
            return new HomeFragmentBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for ev_fragment_home is invalid. Received: " + tag);
        }
        case  7: {
          if("layout/ev_fragment_home_item_banner_0".equals(tag)) {
            return new HomeItemBannerBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for ev_fragment_home_item_banner is invalid. Received: " + tag);
        }
        case  8: {
          if("layout/ev_fragment_home_item_section_title_0".equals(tag)) {
            return new HomeSectionTitleBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for ev_fragment_home_item_section_title is invalid. Received: " + tag);
        }
        case  9: {
          if("layout/ev_fragment_home_item_see_all_0".equals(tag)) {
            return new HomeSeeAllBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for ev_fragment_home_item_see_all is invalid. Received: " + tag);
        }
        // Binding class names do not follow layout names: the toolbar layout is wrapped by
        // NotificationItemBindingImpl, the delete-image layout in case 23 by
        // OkCancelDialogBinding, and the privacy dialog in case 24 by WebPageBinding.
        case  10: {
          if("layout/ev_fragment_home_toolbar_0".equals(tag)) {
            return new NotificationItemBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for ev_fragment_home_toolbar is invalid. Received: " + tag);
        }
        case  11: {
          if("layout/ev_fragment_offline_home_item_events_vertical_item_0".equals(tag)) {
            return new EventItemBinding(component, view);
          }
          throw new IllegalArgumentException("The tag for ev_fragment_offline_home_item_events_vertical_item is invalid. Received: " + tag);
        }
        case  12: {
          if("layout/ev_fragment_offline_home_item_places_horizontal_list_item_0".equals(tag)) {
            return new PlaceItemBinding(component, view);
          }
          throw new IllegalArgumentException("The tag for ev_fragment_offline_home_item_places_horizontal_list_item is invalid. Received: " + tag);
        }
        case  13: {
          if("layout/ev_fragment_offline_home_item_section_title_0".equals(tag)) {
            return new SectionTitleItemBinding(component, view);
          }
          throw new IllegalArgumentException("The tag for ev_fragment_offline_home_item_section_title is invalid. Received: " + tag);
        }
        case  14: {
          if("layout/ev_fragment_offline_home_item_see_all_0".equals(tag)) {
            return new SeeAllItemBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for ev_fragment_offline_home_item_see_all is invalid. Received: " + tag);
        }
        case  15: {
          if("layout/ev_fragment_profile_item_offline_event_0".equals(tag)) {
            return new OfflineEventItemBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for ev_fragment_profile_item_offline_event is invalid. Received: " + tag);
        }
        case  16: {
          if("layout/ev_fragment_profile_item_offline_place_0".equals(tag)) {
            return new OfflinePlaceItemBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for ev_fragment_profile_item_offline_place is invalid. Received: " + tag);
        }
        case  17: {
          if("layout/ev_page_loading_0".equals(tag)) {
            return new VisibilityBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for ev_page_loading is invalid. Received: " + tag);
        }
        case  18: {
          if("layout/ev_popup_location_tags_0".equals(tag)) {
            return new PopupLocationTagsBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for ev_popup_location_tags is invalid. Received: " + tag);
        }
        case  19: {
          if("layout/fragment_city_card_cover_title_0".equals(tag)) {
            return new CityCardCoverTitleBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for fragment_city_card_cover_title is invalid. Received: " + tag);
        }
        case  20: {
          if("layout/fragment_city_card_profiles_header_list_item_0".equals(tag)) {
            return new CityCardProfilesHeaderListItemBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for fragment_city_card_profiles_header_list_item is invalid. Received: " + tag);
        }
        case  21: {
          if("layout/fragment_city_card_section_0".equals(tag)) {
            return new CityCardSectionBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for fragment_city_card_section is invalid. Received: " + tag);
        }
        case  22: {
          if("layout/fragment_incident_new_0".equals(tag)) {
            return new IncidentNewBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for fragment_incident_new is invalid. Received: " + tag);
        }
        case  23: {
          if("layout/fragment_incident_new_delete_image_0".equals(tag)) {
            return new OkCancelDialogBinding(component, view);
          }
          throw new IllegalArgumentException("The tag for fragment_incident_new_delete_image is invalid. Received: " + tag);
        }
        case  24: {
          if("layout/privacy_policy_alert_dialog_0".equals(tag)) {
            return new WebPageBinding(component, view);
          }
          throw new IllegalArgumentException("The tag for privacy_policy_alert_dialog is invalid. Received: " + tag);
        }
      }
    }
    // Reached only for a layout id absent from layoutIds; null tells the caller this mapper has no
    // binding for it.
    return null;
  }

  /**
   * Multi-root form: only the first view's tag is examined, and once that check passes the method
   * returns null for every input, handled layout or not.
   */
  @Override
  public ViewDataBinding getDataBinder(DataBindingComponent component, View[] views, int layoutId) {
    // A null or empty array is answered with null before any lookup, so views[0] below is always
    // present.
    if(views == null || views.length == 0) {
      return null;
    }
    // Same lookup as the single-view form, where 0 means the layout is not handled here.
    int localizedLayoutId = layoutIds.get(layoutId);
    if(localizedLayoutId > 0) {
      Object tag = views[0].getTag();
      if(tag == null) {
        throw new RuntimeException("view must have a tag");
      }
    }
    return null;
  }

  /**
   * The layout id for a root tag of the form layout/<name>_0, or 0 for a tag of a layout this
   * mapper does not handle.
   */
  @Override
  public int getLayoutId(String tag) {
    // A null tag short-circuits to 0, the same answer as an unknown tag.
    if(tag == null) {
      return 0;
    }
    Integer tmpVal = InnerLayoutIdLookup.sKeys.get(tag);
    // A tag missing from sKeys yields a null Integer, which would throw if unboxed, so it is
    // mapped to 0 explicitly.
    return tmpVal == null ? 0 : tmpVal;
  }

  /**
   * The bindings here notify literal variable ids and no BR class names them, so only BR._all (0)
   * has a name.
   */
  @Override
  public String convertBrIdToString(int localId) {
    return localId == 0 ? "_all" : null;
  }

  /**
   * Each call builds a new one-element list holding a new instance of the androidx base-adapters
   * mapper, the only dependency this mapper declares.
   */
  @Override
  public List<DataBinderMapper> collectDependencies() {
    ArrayList<DataBinderMapper> result = new ArrayList<DataBinderMapper>(1);
    result.add(new androidx.databinding.library.baseAdapters.DataBinderMapperImpl());
    return result;
  }

  /**
   * Holder class: sKeys is built when getLayoutId first touches it, not when the outer class
   * loads, so callers of getDataBinder never trigger building the string map.
   */
  private static class InnerLayoutIdLookup {
    /**
     * Tag string to resource id, the inverse of layoutIds over the same 24 layouts.
     */
    static final HashMap<String, Integer> sKeys = new HashMap<String, Integer>(24);

    static {
      // Keys are the exact strings the switch cases compare with, so renaming a layout means
      // changing its string both here and in its case.
      sKeys.put("layout/dialog_add_event_choose_host_0", R.layout.dialog_add_event_choose_host);
      sKeys.put("layout/dialog_change_avatar_0", R.layout.dialog_change_avatar);
      sKeys.put("layout/dialog_report_choose_source_0", R.layout.dialog_report_choose_source);
      sKeys.put("layout/ev_events_generic_list_item_0", R.layout.ev_events_generic_list_item);
      sKeys.put("layout/ev_fragment_events_date_bar_list_item_0", R.layout.ev_fragment_events_date_bar_list_item);
      sKeys.put("layout/ev_fragment_home_0", R.layout.ev_fragment_home);
      sKeys.put("layout/ev_fragment_home_item_banner_0", R.layout.ev_fragment_home_item_banner);
      sKeys.put("layout/ev_fragment_home_item_section_title_0", R.layout.ev_fragment_home_item_section_title);
      sKeys.put("layout/ev_fragment_home_item_see_all_0", R.layout.ev_fragment_home_item_see_all);
      sKeys.put("layout/ev_fragment_home_toolbar_0", R.layout.ev_fragment_home_toolbar);
      sKeys.put("layout/ev_fragment_offline_home_item_events_vertical_item_0", R.layout.ev_fragment_offline_home_item_events_vertical_item);
      sKeys.put("layout/ev_fragment_offline_home_item_places_horizontal_list_item_0", R.layout.ev_fragment_offline_home_item_places_horizontal_list_item);
      sKeys.put("layout/ev_fragment_offline_home_item_section_title_0", R.layout.ev_fragment_offline_home_item_section_title);
      sKeys.put("layout/ev_fragment_offline_home_item_see_all_0", R.layout.ev_fragment_offline_home_item_see_all);
      sKeys.put("layout/ev_fragment_profile_item_offline_event_0", R.layout.ev_fragment_profile_item_offline_event);
      sKeys.put("layout/ev_fragment_profile_item_offline_place_0", R.layout.ev_fragment_profile_item_offline_place);
      sKeys.put("layout/ev_page_loading_0", R.layout.ev_page_loading);
      sKeys.put("layout/ev_popup_location_tags_0", R.layout.ev_popup_location_tags);
      sKeys.put("layout/fragment_city_card_cover_title_0", R.layout.fragment_city_card_cover_title);
      sKeys.put("layout/fragment_city_card_profiles_header_list_item_0", R.layout.fragment_city_card_profiles_header_list_item);
      sKeys.put("layout/fragment_city_card_section_0", R.layout.fragment_city_card_section);
      sKeys.put("layout/fragment_incident_new_0", R.layout.fragment_incident_new);
      sKeys.put("layout/fragment_incident_new_delete_image_0", R.layout.fragment_incident_new_delete_image);
      sKeys.put("layout/privacy_policy_alert_dialog_0", R.layout.privacy_policy_alert_dialog);
    }
  }
}
