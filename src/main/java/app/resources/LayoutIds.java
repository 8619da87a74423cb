/*
 * Holds integer identifiers for layout resources as constant int fields, in the same form as the
 * drawable and string tables beside it. All values begin with 0x7f0c and rise in declaration
 * order, so none can equal an identifier in DrawableIds, whose values all begin with 0x7f08.
 */
package app.resources;

public final class LayoutIds {
    /**
     * From 0x7f0c0000 to 0x7f0c001b the entries are contiguous and start at zero in the low bits:
     * abc_action_bar_title_item is 0x7f0c0000 and abc_tooltip is 0x7f0c001b, 28 entries.
     */
    public static final int abc_action_bar_title_item = 0x7f0c0000;
    public static final int abc_action_bar_up_container = 0x7f0c0001;
    public static final int abc_action_menu_item_layout = 0x7f0c0002;
    public static final int abc_action_menu_layout = 0x7f0c0003;
    public static final int abc_action_mode_bar = 0x7f0c0004;
    public static final int abc_action_mode_close_item_material = 0x7f0c0005;
    public static final int abc_activity_chooser_view = 0x7f0c0006;
    public static final int abc_activity_chooser_view_list_item = 0x7f0c0007;
    public static final int abc_alert_dialog_button_bar_material = 0x7f0c0008;
    public static final int abc_alert_dialog_material = 0x7f0c0009;
    public static final int abc_alert_dialog_title_material = 0x7f0c000a;
    public static final int abc_cascading_menu_item_layout = 0x7f0c000b;
    public static final int abc_dialog_title_material = 0x7f0c000c;
    public static final int abc_expanded_menu_layout = 0x7f0c000d;
    public static final int abc_list_menu_item_checkbox = 0x7f0c000e;
    public static final int abc_list_menu_item_icon = 0x7f0c000f;
    public static final int abc_list_menu_item_layout = 0x7f0c0010;
    public static final int abc_list_menu_item_radio = 0x7f0c0011;
    public static final int abc_popup_menu_header_item_layout = 0x7f0c0012;
    public static final int abc_popup_menu_item_layout = 0x7f0c0013;
    public static final int abc_screen_content_include = 0x7f0c0014;
    public static final int abc_screen_simple = 0x7f0c0015;
    public static final int abc_screen_simple_overlay_action_mode = 0x7f0c0016;
    public static final int abc_screen_toolbar = 0x7f0c0017;
    public static final int abc_search_dropdown_item_icons_2line = 0x7f0c0018;
    public static final int abc_search_view = 0x7f0c0019;
    public static final int abc_select_dialog_material = 0x7f0c001a;
    public static final int abc_tooltip = 0x7f0c001b;
    /**
     * custom_dialog jumps to 0x7f0c0038, 29 past abc_tooltip.
     */
    public static final int custom_dialog = 0x7f0c0038;
    public static final int notification_action = 0x7f0c0182;
    public static final int notification_action_tombstone = 0x7f0c0183;
    /**
     * notification_action_tombstone is 0x7f0c0183 and notification_template_custom_big 0x7f0c018a,
     * seven apart; the next pair, 0x7f0c018b and 0x7f0c018f, differs by four.
     */
    public static final int notification_template_custom_big = 0x7f0c018a;
    public static final int notification_template_icon_group = 0x7f0c018b;
    public static final int notification_template_part_chronometer = 0x7f0c018f;
    public static final int notification_template_part_time = 0x7f0c0190;
    public static final int select_dialog_item_material = 0x7f0c01d3;
    public static final int select_dialog_multichoice_material = 0x7f0c01d4;
    public static final int select_dialog_singlechoice_material = 0x7f0c01d5;
    /**
     * support_simple_spinner_dropdown_item, 0x7f0c01dc, is the largest layout value here.
     */
    public static final int support_simple_spinner_dropdown_item = 0x7f0c01dc;
}
