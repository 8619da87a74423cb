/*
 * Holds the app-wide settings as static members: metric units, API version V2, month periods, one
 * initial site, and an anonymous ActionBarProvider that maps fifteen numbered slots to button
 * configs. The nested ActionBarColors class gives screens named access to those slots, with
 * several names reaching the same slot through chains of delegating calls, and it also reads the
 * bar item colour from the application resources. The remaining static methods build the search
 * suggestion list from a Context and create the items and map fragments. Changing which screen or
 * map the app shows is therefore done here.
 */
package ro.dornevik.main;

import android.content.Context;

import androidx.fragment.app.Fragment;

import com.dornevik.android.tablesoccer.R;

import ro.dornevik.main.controllers.AdaptiveMapFragment;
import ro.dornevik.main.data.AppSettings;
import ro.dornevik.main.data.City;
import ro.dornevik.main.model.ContentField;
import ro.dornevik.main.actions.ActionItem;
import ro.dornevik.main.helpers.EntityTypes;
import ro.dornevik.main.home.HomeFragment;
import ro.dornevik.main.views.EVActionBarButton;

/**
 * Aici e locul pentru configurarile globale ale aplicatiei.
 */
public class AppConfig {

    /**
     * Sistemul de masura, influenteaza anumite parti ale ei.
     */
    public static final AppSettings.MeasurementSystem unitSystem = AppSettings.MeasurementSystem.METRIC;

    /**
     * Versiunea de API lucreaza cu ea.
     */
    public static final AppSettings.ApiVersion apiVersion = AppSettings.ApiVersion.V2;

    /**
     * Unitatea de timp pentru perioade.
     */
    public static final AppSettings.DurationUnit period = AppSettings.DurationUnit.MONTHS;

    /**
     * Site-uri initiale.
     */
    public static final City[] sites = new City[]{
            new City(
                    R.drawable.placeholder_picture, R.drawable.profile_header_image, R.drawable.placeholder_picture,
                    "Table Soccer",
                    "table-soccer",
                    "YOUR_PROJECT_ID",
                    "YOUR_PROJECT_KEY",
                    0.0,
                    0.0,
                    0.0,
                    0.0,
                    0.0,
                    0.0
            )
    };

    /**
     * Butoanele care pot aparea in top bar.
     */
    public static final AppSettings.ActionBarProvider actionBarButtons = new AppSettings.ActionBarProvider() {
        // The provider is created once, when AppConfig is loaded, and each getter calls the
        // ButtonConfig factory only when it is asked for its slot.
        @Override
        public EVActionBarButton.ButtonConfig getActionButton1() {
            // Slots 9 (menu) and 15 (back) are built with iconButton and every other slot with
            // iconTextButton; slots 3 and 7 carry the same share string and icon.
            return EVActionBarButton.ButtonConfig.iconTextButton(R.string.action_bar_button_save, R.drawable.action_bar_icon_save);
        }

        @Override
        public EVActionBarButton.ButtonConfig getActionButton2() {
            return EVActionBarButton.ButtonConfig.iconTextButton(R.string.action_bar_button_settings, R.drawable.action_bar_icon_settings);
        }

        @Override
        public EVActionBarButton.ButtonConfig getActionButton3() {
            return EVActionBarButton.ButtonConfig.iconTextButton(R.string.action_bar_button_share, R.drawable.action_bar_icon_share);
        }

        @Override
        public EVActionBarButton.ButtonConfig getActionButton4() {
            return EVActionBarButton.ButtonConfig.iconTextButton(R.string.label_delete, R.drawable.action_bar_icon_delete);
        }

        @Override
        public EVActionBarButton.ButtonConfig getActionButton5() {
            return EVActionBarButton.ButtonConfig.iconTextButton(R.string.action_bar_button_user_lists_suggest, R.drawable.action_bar_icon_user_lists_suggest);
        }

        @Override
        public EVActionBarButton.ButtonConfig getActionButton6() {
            return EVActionBarButton.ButtonConfig.iconTextButton(R.string.action_bar_button_calendar, R.drawable.action_bar_icon_calendar);
        }

        @Override
        public EVActionBarButton.ButtonConfig getActionButton7() {
            return EVActionBarButton.ButtonConfig.iconTextButton(R.string.action_bar_button_share, R.drawable.action_bar_icon_share);
        }

        @Override
        public EVActionBarButton.ButtonConfig getActionButton8() {
            return EVActionBarButton.ButtonConfig.iconTextButton(R.string.action_bar_button_sources, R.drawable.action_bar_icon_filter);
        }

        @Override
        public EVActionBarButton.ButtonConfig getActionButton9() {
            return EVActionBarButton.ButtonConfig.iconButton(R.string.action_bar_button_menu, R.drawable.action_bar_icon_menu);
        }

        @Override
        public EVActionBarButton.ButtonConfig getActionButton10() {
            return EVActionBarButton.ButtonConfig.iconTextButton(R.string.action_bar_button_filter, R.drawable.action_bar_icon_filter);
        }

        @Override
        public EVActionBarButton.ButtonConfig getActionButton11() {
            return EVActionBarButton.ButtonConfig.iconTextButton(R.string.action_bar_button_edit, R.drawable.action_bar_icon_edit);
        }

        @Override
        public EVActionBarButton.ButtonConfig getActionButton12() {
            return EVActionBarButton.ButtonConfig.iconTextButton(R.string.action_bar_button_add_to_collection, R.drawable.action_bar_icon_add_to_collection);
        }

        @Override
        public EVActionBarButton.ButtonConfig getActionButton13() {
            return EVActionBarButton.ButtonConfig.iconTextButton(R.string.action_bar_button_map, R.drawable.action_bar_icon_map);
        }

        @Override
        public EVActionBarButton.ButtonConfig getActionButton14() {
            return EVActionBarButton.ButtonConfig.iconTextButton(R.string.action_bar_button_done, R.drawable.action_bar_icon_done);
        }

        @Override
        public EVActionBarButton.ButtonConfig getActionButton15() {
            return EVActionBarButton.ButtonConfig.iconButton(R.string.action_bar_button_back, R.drawable.action_bar_icon_back);
        }
    };

    /**
     * Butoanele din top bar, sub numele folosite de ecrane.
     */
    public static class ActionBarColors {
        // Each getter hands on to its slot of actionBarButtons: 1 save, 2 settings, 3 share,
        // 4 delete, 8 sources, 9 menu, 13 map, 15 back.

        public static EVActionBarButton.ButtonConfig getShareColors() {
            // Seven accessors end at slot 3: getShareColors itself and the six names below that
            // call it. Each call asks the provider again, so all of them hand back whatever slot 3
            // returns at that moment.
            return actionBarButtons.getActionButton3();
        }

        public static EVActionBarButton.ButtonConfig getShareColor() {
            // Delegates instead of calling slot 3 directly, so getShareColors is the one place to
            // change for every share name.
            return getShareColors();
        }

        public static EVActionBarButton.ButtonConfig getShareStyle() {
            return getShareColors();
        }

        public static EVActionBarButton.ButtonConfig shareColors() {
            return getShareColors();
        }

        public static EVActionBarButton.ButtonConfig getShareButtonConfig() {
            return getShareColors();
        }

        public static EVActionBarButton.ButtonConfig getButtonColors() {
            return getShareColors();
        }

        public static EVActionBarButton.ButtonConfig getButtonColor() {
            return getShareColors();
        }

        public static EVActionBarButton.ButtonConfig getSaveStyle() {
            // getSaveColor delegates here, so both save names follow slot 1.
            return actionBarButtons.getActionButton1();
        }

        public static EVActionBarButton.ButtonConfig getSaveColor() {
            return getSaveStyle();
        }

        public static EVActionBarButton.ButtonConfig settings() {
            return actionBarButtons.getActionButton2();
        }

        public static EVActionBarButton.ButtonConfig getDeleteButtonColors() {
            return actionBarButtons.getActionButton4();
        }

        public static EVActionBarButton.ButtonConfig getCategoryColors() {
            return actionBarButtons.getActionButton8();
        }

        public static EVActionBarButton.ButtonConfig mapColors() {
            return actionBarButtons.getActionButton13();
        }

        // Below the root the home button goes back (primary); at the root it opens the menu
        // (secondary), as on the home screen's own toolbar.
        public static EVActionBarButton.ButtonConfig getPrimaryButton() {
            // back and backIcon delegate here and end at slot 15, which is built with iconButton
            // rather than iconTextButton.
            return actionBarButtons.getActionButton15();
        }

        public static EVActionBarButton.ButtonConfig back() {
            return getPrimaryButton();
        }

        public static EVActionBarButton.ButtonConfig backIcon() {
            return getPrimaryButton();
        }

        public static EVActionBarButton.ButtonConfig getSecondaryButton() {
            // menu, menuIcon and getIconColor delegate here and end at slot 9; getIconColor
            // returns this button config as well.
            return actionBarButtons.getActionButton9();
        }

        public static EVActionBarButton.ButtonConfig menu() {
            return getSecondaryButton();
        }

        public static EVActionBarButton.ButtonConfig menuIcon() {
            return getSecondaryButton();
        }

        public static EVActionBarButton.ButtonConfig getIconColor() {
            return getSecondaryButton();
        }

        /**
         * The colour of the bar's buttons and texts.
         */
        public static int getItemsColor() {
            // Unlike the other members of this class, this returns a colour int, not a button
            // config. It is resolved on every call through the EVAppController instance's
            // resources rather than through a Context argument.
            return EVAppController.getInstance().getResources().getColor(R.color.nav_bar_items_color);
        }
    }

    /**
     * Optiunile de sugestie ale sugestiei de cautare.
     */
    public static ActionItem[] searchSuggestions(Context context) {
        // Builds a new array of four suggestions on each call, with labels read from the given
        // context's resources so they follow its configuration. Each ActionItem shows the same
        // string its ContentField carries, and every field targets EntityType.PLACES with an
        // identifier string. The last suggestion packs three identifiers, separated by '|', into
        // one value.
        return new ActionItem[]{
                new ActionItem(
                        context.getResources().getString(R.string.search_suggestion_all_foos_shops),
                        new ContentField(
                                EntityTypes.EntityType.PLACES,
                                "tables-shops_1478083495",
                                context.getResources().getString(R.string.search_suggestion_all_foos_shops)
                        )
                ),
                new ActionItem(
                        context.getResources().getString(R.string.search_suggestion_all_table_manufacturers),
                        new ContentField(
                                EntityTypes.EntityType.PLACES,
                                "table-manufacturer_1478632312",
                                context.getResources().getString(R.string.search_suggestion_all_table_manufacturers)
                        )
                ),
                new ActionItem(
                        context.getResources().getString(R.string.search_suggestion_all_event_organisers),
                        new ContentField(
                                EntityTypes.EntityType.PLACES,
                                "event-organiser_1480493761",
                                context.getResources().getString(R.string.search_suggestion_all_event_organisers)
                        )
                ),
                new ActionItem(
                        context.getResources().getString(R.string.search_suggestion_all_federations),
                        new ContentField(
                                EntityTypes.EntityType.PLACES,
                                "international-federation_1478681683|national-federation_1478632215|regional-federation_1479421738",
                                context.getResources().getString(R.string.search_suggestion_all_federations)
                        )
                )
        };
    }

    /**
     * Aici iti creezi fragment-ul cu elemente.
     */
    public static Fragment newItemsFragment() {
        // Returns a new HomeFragment on each call, so every caller gets a separate instance with
        // its own state.
        return new HomeFragment();
    }

    /**
     * Aici intoarce clasa fragment-ului cu elemente.
     */
    public static Class getItemsFragmentClass() {
        // Kept in step with newItemsFragment: both point at HomeFragment, and changing only one
        // would let the reported class and the created instance disagree.
        return HomeFragment.class;
    }

    /**
     * Aici creezi fragment-ul hartii.
     */
    public static Fragment createMapFragment(String url, EntityTypes.EntityType type) {
        // Every map created here goes through AdaptiveMapFragment.newInstance with the string
        // "12.5", which that method parses into a starting zoom of 12.5.
        return AdaptiveMapFragment.newInstance("12.5");
    }
}
