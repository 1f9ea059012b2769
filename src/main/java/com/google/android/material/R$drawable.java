/*
 * Maps each drawable resource name used by this package to a fixed int identifier, so code can
 * pass the int to Android resource lookups instead of a name string. Every member is a public
 * static final int set by a constant expression, so the Java compiler copies the value into each
 * class that reads it. Editing a value here therefore has no effect on callers that were already
 * compiled until they are recompiled too. The class holds no mutable state and needs no call
 * order: fields are read directly, and the private constructor blocks instances. Names are listed
 * alphabetically and their values rise in the same order, though not by steady steps.
 */
package com.google.android.material;

/**
 * Declared final and holding only static constants, so it acts purely as a namespace. Nothing can
 * subclass it to add or shadow identifiers, and readers reach each field through the class name.
 */
public final class R$drawable {
  /**
   * Smallest identifier in the list. The next field is one higher, 2131230727 plus 1 giving
   * 2131230728, which is the usual step between neighbours in this class.
   */
  public static final int abc_ab_share_pack_mtrl_alpha = 2131230727;
  
  public static final int abc_action_bar_item_background_material = 2131230728;
  
  public static final int abc_btn_borderless_material = 2131230729;
  
  public static final int abc_btn_check_material = 2131230730;
  
  public static final int abc_btn_check_material_anim = 2131230731;
  
  public static final int abc_btn_check_to_on_mtrl_000 = 2131230732;
  
  public static final int abc_btn_check_to_on_mtrl_015 = 2131230733;
  
  public static final int abc_btn_colored_material = 2131230734;
  
  public static final int abc_btn_default_mtrl_shape = 2131230735;
  
  public static final int abc_btn_radio_material = 2131230736;
  
  public static final int abc_btn_radio_material_anim = 2131230737;
  
  public static final int abc_btn_radio_to_on_mtrl_000 = 2131230738;
  
  public static final int abc_btn_radio_to_on_mtrl_015 = 2131230739;
  
  public static final int abc_btn_switch_to_on_mtrl_00001 = 2131230740;
  
  public static final int abc_btn_switch_to_on_mtrl_00012 = 2131230741;
  
  public static final int abc_cab_background_internal_bg = 2131230742;
  
  public static final int abc_cab_background_top_material = 2131230743;
  
  public static final int abc_cab_background_top_mtrl_alpha = 2131230744;
  
  public static final int abc_control_background_material = 2131230745;
  
  public static final int abc_dialog_material_background = 2131230746;
  
  public static final int abc_edit_text_material = 2131230747;
  
  public static final int abc_ic_ab_back_material = 2131230748;
  
  public static final int abc_ic_arrow_drop_right_black_24dp = 2131230749;
  
  public static final int abc_ic_clear_material = 2131230750;
  
  public static final int abc_ic_commit_search_api_mtrl_alpha = 2131230751;
  
  public static final int abc_ic_go_search_api_material = 2131230752;
  
  public static final int abc_ic_menu_copy_mtrl_am_alpha = 2131230753;
  
  public static final int abc_ic_menu_cut_mtrl_alpha = 2131230754;
  
  public static final int abc_ic_menu_overflow_material = 2131230755;
  
  public static final int abc_ic_menu_paste_mtrl_am_alpha = 2131230756;
  
  public static final int abc_ic_menu_selectall_mtrl_alpha = 2131230757;
  
  public static final int abc_ic_menu_share_mtrl_alpha = 2131230758;
  
  public static final int abc_ic_search_api_material = 2131230759;
  
  public static final int abc_ic_voice_search_api_material = 2131230760;
  
  public static final int abc_item_background_holo_dark = 2131230761;
  
  public static final int abc_item_background_holo_light = 2131230762;
  
  public static final int abc_list_divider_material = 2131230763;
  
  public static final int abc_list_divider_mtrl_alpha = 2131230764;
  
  public static final int abc_list_focused_holo = 2131230765;
  
  public static final int abc_list_longpressed_holo = 2131230766;
  
  public static final int abc_list_pressed_holo_dark = 2131230767;
  
  public static final int abc_list_pressed_holo_light = 2131230768;
  
  public static final int abc_list_selector_background_transition_holo_dark = 2131230769;
  
  public static final int abc_list_selector_background_transition_holo_light = 2131230770;
  
  public static final int abc_list_selector_disabled_holo_dark = 2131230771;
  
  public static final int abc_list_selector_disabled_holo_light = 2131230772;
  
  public static final int abc_list_selector_holo_dark = 2131230773;
  
  public static final int abc_list_selector_holo_light = 2131230774;
  
  public static final int abc_menu_hardkey_panel_mtrl_mult = 2131230775;
  
  public static final int abc_popup_background_mtrl_mult = 2131230776;
  
  public static final int abc_ratingbar_indicator_material = 2131230777;
  
  public static final int abc_ratingbar_material = 2131230778;
  
  public static final int abc_ratingbar_small_material = 2131230779;
  
  public static final int abc_scrubber_control_off_mtrl_alpha = 2131230780;
  
  public static final int abc_scrubber_control_to_pressed_mtrl_000 = 2131230781;
  
  public static final int abc_scrubber_control_to_pressed_mtrl_005 = 2131230782;
  
  public static final int abc_scrubber_primary_mtrl_alpha = 2131230783;
  
  public static final int abc_scrubber_track_mtrl_alpha = 2131230784;
  
  public static final int abc_seekbar_thumb_material = 2131230785;
  
  public static final int abc_seekbar_tick_mark_material = 2131230786;
  
  public static final int abc_seekbar_track_material = 2131230787;
  
  public static final int abc_spinner_mtrl_am_alpha = 2131230788;
  
  public static final int abc_spinner_textfield_background_material = 2131230789;
  
  /**
   * The step from the previous field is three, 2131230789 to 2131230792, not one. Code must never
   * derive one identifier by adding an offset to another; it should always read the named field.
   */
  public static final int abc_switch_thumb_material = 2131230792;
  
  public static final int abc_switch_track_mtrl_alpha = 2131230793;
  
  public static final int abc_tab_indicator_material = 2131230794;
  
  public static final int abc_tab_indicator_mtrl_alpha = 2131230795;
  
  public static final int abc_text_cursor_material = 2131230796;
  
  /**
   * Another uneven step, 2131230796 to 2131230800. Arithmetic over neighbouring names, such as
   * adding one to the previous value, would land on 2131230797, which no field here holds.
   */
  public static final int abc_textfield_activated_mtrl_alpha = 2131230800;
  
  public static final int abc_textfield_default_mtrl_alpha = 2131230801;
  
  public static final int abc_textfield_search_activated_mtrl_alpha = 2131230802;
  
  public static final int abc_textfield_search_default_mtrl_alpha = 2131230803;
  
  public static final int abc_textfield_search_material = 2131230804;
  
  public static final int abc_vector_test = 2131230805;
  
  public static final int avd_hide_password = 2131230806;
  
  public static final int avd_show_password = 2131230807;
  
  /**
   * The gap here is 24, from 2131230807 to 2131230831. This shows that the alphabetical position
   * of a name says nothing about how far its value lies from its neighbour's.
   */
  public static final int btn_checkbox_checked_mtrl = 2131230831;
  
  public static final int btn_checkbox_checked_to_unchecked_mtrl_animation = 2131230832;
  
  public static final int btn_checkbox_unchecked_mtrl = 2131230833;
  
  public static final int btn_checkbox_unchecked_to_checked_mtrl_animation = 2131230834;
  
  public static final int btn_radio_off_mtrl = 2131230835;
  
  public static final int btn_radio_off_to_on_mtrl_animation = 2131230836;
  
  public static final int btn_radio_on_mtrl = 2131230837;
  
  public static final int btn_radio_on_to_off_mtrl_animation = 2131230838;
  
  /**
   * Values jump by 61 here, from 2131230838 to 2131230899, yet the ascending order still holds.
   * Searching the values in name order would stay valid, but offsets computed from position would
   * not.
   */
  public static final int design_fab_background = 2131230899;
  
  public static final int design_ic_visibility = 2131230900;
  
  public static final int design_ic_visibility_off = 2131230901;
  
  public static final int design_password_eye = 2131230902;
  
  public static final int design_snackbar_background = 2131230903;
  
  public static final int ic_clock_black_24dp = 2131230919;
  
  public static final int ic_keyboard_black_24dp = 2131230956;
  
  public static final int ic_m3_chip_check = 2131230963;
  
  public static final int ic_m3_chip_checked_circle = 2131230964;
  
  public static final int ic_m3_chip_close = 2131230965;
  
  public static final int ic_mtrl_checked_circle = 2131230970;
  
  public static final int ic_mtrl_chip_checked_black = 2131230971;
  
  public static final int ic_mtrl_chip_checked_circle = 2131230972;
  
  public static final int ic_mtrl_chip_close_circle = 2131230973;
  
  /**
   * Jump from 2131230973 to 2131231040. Because every value is strictly greater than the one
   * before, no two names in this class share an identifier.
   */
  public static final int m3_appbar_background = 2131231040;
  
  public static final int m3_popupmenu_background_overlay = 2131231041;
  
  public static final int m3_radiobutton_ripple = 2131231042;
  
  public static final int m3_selection_control_ripple = 2131231043;
  
  public static final int m3_tabs_background = 2131231044;
  
  public static final int m3_tabs_line_indicator = 2131231045;
  
  public static final int m3_tabs_rounded_line_indicator = 2131231046;
  
  public static final int m3_tabs_transparent_background = 2131231047;
  
  public static final int material_cursor_drawable = 2131231049;
  
  public static final int material_ic_calendar_black_24dp = 2131231050;
  
  public static final int material_ic_clear_black_24dp = 2131231051;
  
  public static final int material_ic_edit_black_24dp = 2131231052;
  
  public static final int material_ic_keyboard_arrow_left_black_24dp = 2131231053;
  
  public static final int material_ic_keyboard_arrow_next_black_24dp = 2131231054;
  
  public static final int material_ic_keyboard_arrow_previous_black_24dp = 2131231055;
  
  public static final int material_ic_keyboard_arrow_right_black_24dp = 2131231056;
  
  public static final int material_ic_menu_arrow_down_black_24dp = 2131231057;
  
  public static final int material_ic_menu_arrow_up_black_24dp = 2131231058;
  
  public static final int mtrl_dialog_background = 2131231070;
  
  public static final int mtrl_dropdown_arrow = 2131231071;
  
  public static final int mtrl_ic_arrow_drop_down = 2131231072;
  
  public static final int mtrl_ic_arrow_drop_up = 2131231073;
  
  public static final int mtrl_ic_cancel = 2131231074;
  
  public static final int mtrl_ic_error = 2131231075;
  
  public static final int mtrl_navigation_bar_item_background = 2131231076;
  
  public static final int mtrl_popupmenu_background = 2131231077;
  
  public static final int mtrl_popupmenu_background_overlay = 2131231078;
  
  public static final int mtrl_tabs_default_indicator = 2131231079;
  
  public static final int navigation_empty_icon = 2131231080;
  
  public static final int notification_action_background = 2131231081;
  
  public static final int notification_bg = 2131231082;
  
  public static final int notification_bg_low = 2131231083;
  
  public static final int notification_bg_low_normal = 2131231084;
  
  public static final int notification_bg_low_pressed = 2131231085;
  
  public static final int notification_bg_normal = 2131231086;
  
  public static final int notification_bg_normal_pressed = 2131231087;
  
  public static final int notification_icon_background = 2131231088;
  
  public static final int notification_template_icon_bg = 2131231089;
  
  public static final int notification_template_icon_low_bg = 2131231090;
  
  public static final int notification_tile_bg = 2131231091;
  
  public static final int notify_panel_notification_icon_bg = 2131231092;
  
  /**
   * Step of four from the previous field, 2131231092 to 2131231096. Like the other gaps, it leaves
   * values between neighbours that no field here holds.
   */
  public static final int test_custom_background = 2131231096;
  
  /**
   * Step of two, 2131231096 to 2131231098. The ascending order continues to the last field.
   */
  public static final int tooltip_frame_dark = 2131231098;
  
  /**
   * Largest identifier in the list. Every value here lies between 2131230727 and 2131231099
   * inclusive, a span of 373 values for the 142 fields declared. A value outside that range is not
   * one of these drawables.
   */
  public static final int tooltip_frame_light = 2131231099;
  
  /**
   * Private and empty, so the class cannot be instantiated from outside. All access goes through
   * the static fields, and no object ever needs to be created.
   */
  private R$drawable() {}
}
