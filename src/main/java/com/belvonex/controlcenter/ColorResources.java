/*
 * Holds one public int constant per named color, with no logic. Code reads the values only by
 * name, and nothing in this file derives one value from another.
 */
package com.belvonex.controlcenter;

/**
 * Every field is a static final int set to a literal, which makes each one a compile-time
 * constant. Java copies such values into the code that uses them, so if a value here changes, that
 * calling code must be recompiled or it keeps the old number.
 */
public final class ColorResources {
  /**
   * The fields are declared in ascending name order, and their values rise strictly in the same
   * order. No two constants share a value, so any of them can serve as a switch case label beside
   * the others.
   */
  public static final int abc_background_cache_hint_selector_material_dark = 2131099648;

  public static final int abc_background_cache_hint_selector_material_light = 2131099649;

  public static final int abc_btn_colored_borderless_text_material = 2131099650;

  public static final int abc_btn_colored_text_material = 2131099651;

  public static final int abc_color_highlight_material = 2131099652;

  public static final int abc_hint_foreground_material_dark = 2131099653;

  public static final int abc_hint_foreground_material_light = 2131099654;

  public static final int abc_input_method_navigation_guard = 2131099655;

  public static final int abc_primary_text_disable_only_material_dark = 2131099656;

  public static final int abc_primary_text_disable_only_material_light = 2131099657;

  public static final int abc_primary_text_material_dark = 2131099658;

  public static final int abc_primary_text_material_light = 2131099659;

  public static final int abc_search_url_text = 2131099660;

  public static final int abc_search_url_text_normal = 2131099661;

  public static final int abc_search_url_text_pressed = 2131099662;

  public static final int abc_search_url_text_selected = 2131099663;

  public static final int abc_secondary_text_material_dark = 2131099664;

  public static final int abc_secondary_text_material_light = 2131099665;

  public static final int abc_tint_btn_checkable = 2131099666;

  public static final int abc_tint_default = 2131099667;

  public static final int abc_tint_edittext = 2131099668;

  public static final int abc_tint_seek_thumb = 2131099669;

  public static final int abc_tint_spinner = 2131099670;

  public static final int abc_tint_switch_track = 2131099671;

  public static final int accent = 2131099672;

  public static final int accent_material_dark = 2131099673;

  public static final int accent_material_light = 2131099674;

  public static final int background_floating_material_dark = 2131099675;

  public static final int background_floating_material_light = 2131099676;

  public static final int background_material_dark = 2131099677;

  public static final int background_material_light = 2131099678;

  /**
   * The values are not contiguous. black is 2131099679 and blue is 2131099681, so 2131099680 is
   * skipped. Adding an offset to one constant to reach the next is therefore wrong.
   */
  public static final int black = 2131099679;

  public static final int blue = 2131099681;

  public static final int blue_i = 2131099682;

  public static final int bright_foreground_disabled_material_dark = 2131099683;

  public static final int bright_foreground_disabled_material_light = 2131099684;

  public static final int bright_foreground_inverse_material_dark = 2131099685;

  public static final int bright_foreground_inverse_material_light = 2131099686;

  public static final int bright_foreground_material_dark = 2131099687;

  public static final int bright_foreground_material_light = 2131099688;

  /**
   * After bright_foreground_material_light at 2131099688 the next value is 2131099693, a gap of
   * four. Neighbors in name order can be several apart.
   */
  public static final int button_material_dark = 2131099693;

  public static final int button_material_light = 2131099694;

  public static final int cardview_dark_background = 2131099695;

  public static final int cardview_light_background = 2131099696;

  public static final int cardview_shadow_end_color = 2131099697;

  public static final int cardview_shadow_start_color = 2131099698;

  /**
   * colorAccent, colorPrimary and colorPrimaryDark are two apart each time, at 2131099699,
   * 2131099701 and 2131099703.
   */
  public static final int colorAccent = 2131099699;

  public static final int colorPrimary = 2131099701;

  public static final int colorPrimaryDark = 2131099703;

  /**
   * A gap of 22 separates colorPrimaryDark at 2131099703 from this constant at 2131099725. After
   * that, the common_google_signin_btn group runs through 2131099735 with no gaps.
   */
  public static final int common_google_signin_btn_text_dark = 2131099725;

  public static final int common_google_signin_btn_text_dark_default = 2131099726;

  public static final int common_google_signin_btn_text_dark_disabled = 2131099727;

  public static final int common_google_signin_btn_text_dark_focused = 2131099728;

  public static final int common_google_signin_btn_text_dark_pressed = 2131099729;

  public static final int common_google_signin_btn_text_light = 2131099730;

  public static final int common_google_signin_btn_text_light_default = 2131099731;

  public static final int common_google_signin_btn_text_light_disabled = 2131099732;

  public static final int common_google_signin_btn_text_light_focused = 2131099733;

  public static final int common_google_signin_btn_text_light_pressed = 2131099734;

  public static final int common_google_signin_btn_tint = 2131099735;

  public static final int contact_dark = 2131099736;

  public static final int contact_light = 2131099737;

  public static final int design_bottom_navigation_shadow_color = 2131099739;

  public static final int design_error = 2131099740;

  public static final int design_fab_shadow_end_color = 2131099741;

  public static final int design_fab_shadow_mid_color = 2131099742;

  public static final int design_fab_shadow_start_color = 2131099743;

  public static final int design_fab_stroke_end_inner_color = 2131099744;

  public static final int design_fab_stroke_end_outer_color = 2131099745;

  public static final int design_fab_stroke_top_inner_color = 2131099746;

  public static final int design_fab_stroke_top_outer_color = 2131099747;

  public static final int design_snackbar_background_color = 2131099748;

  public static final int design_tint_password_toggle = 2131099749;

  public static final int dim_foreground_disabled_material_dark = 2131099751;

  public static final int dim_foreground_disabled_material_light = 2131099752;

  public static final int dim_foreground_material_dark = 2131099753;

  public static final int dim_foreground_material_light = 2131099754;

  public static final int error_color_material = 2131099755;

  public static final int foreground_material_dark = 2131099756;

  public static final int foreground_material_light = 2131099757;

  public static final int grayTransparent = 2131099758;

  public static final int green_i = 2131099760;

  public static final int grey = 2131099761;

  public static final int highlighted_text_material_dark = 2131099762;

  public static final int highlighted_text_material_light = 2131099763;

  /**
   * The material_* constants sort by name as text, not by number. That is why material_grey_50 at
   * 2131099773 comes after material_grey_300 at 2131099772.
   */
  public static final int material_blue_grey_800 = 2131099766;

  public static final int material_blue_grey_900 = 2131099767;

  public static final int material_blue_grey_950 = 2131099768;

  public static final int material_deep_teal_200 = 2131099769;

  public static final int material_deep_teal_500 = 2131099770;

  public static final int material_grey_100 = 2131099771;

  public static final int material_grey_300 = 2131099772;

  public static final int material_grey_50 = 2131099773;

  public static final int material_grey_600 = 2131099774;

  public static final int material_grey_800 = 2131099775;

  public static final int material_grey_850 = 2131099776;

  public static final int material_grey_900 = 2131099777;

  public static final int notification_action_color_filter = 2131099785;

  public static final int notification_icon_bg_color = 2131099786;

  public static final int notification_light = 2131099787;

  public static final int notification_material_background_media_default_color = 2131099788;

  /**
   * primaryLight sorts before primary_dark because an upper-case L orders before an underscore.
   * That keeps the rising-value pattern intact across the camel-case and underscore names.
   */
  public static final int primaryLight = 2131099789;

  public static final int primary_dark = 2131099790;

  public static final int primary_dark_material_dark = 2131099791;

  public static final int primary_dark_material_light = 2131099792;

  public static final int primary_light = 2131099793;

  public static final int primary_material_dark = 2131099794;

  public static final int primary_material_light = 2131099795;

  public static final int primary_text_default_material_dark = 2131099796;

  public static final int primary_text_default_material_light = 2131099797;

  public static final int primary_text_disabled_material_dark = 2131099798;

  public static final int primary_text_disabled_material_light = 2131099799;

  public static final int red_i = 2131099800;

  public static final int ripple_material_dark = 2131099801;

  public static final int ripple_material_light = 2131099802;

  public static final int secondary_text_default_material_dark = 2131099807;

  public static final int secondary_text_default_material_light = 2131099808;

  public static final int secondary_text_disabled_material_dark = 2131099809;

  public static final int secondary_text_disabled_material_light = 2131099810;

  public static final int settings_bg = 2131099811;

  public static final int slideOutTransparent = 2131099813;

  public static final int splashBlue = 2131099816;

  public static final int switch_thumb_disabled_material_dark = 2131099818;

  public static final int switch_thumb_disabled_material_light = 2131099819;

  public static final int switch_thumb_material_dark = 2131099820;

  public static final int switch_thumb_material_light = 2131099821;

  public static final int switch_thumb_normal_material_dark = 2131099822;

  public static final int switch_thumb_normal_material_light = 2131099823;

  public static final int tooltip_background_dark = 2131099825;

  public static final int tooltip_background_light = 2131099826;

  /**
   * white at 2131099843 follows tooltip_background_light at 2131099826, the widest gap in the
   * list, at 17.
   */
  public static final int white = 2131099843;

  public static final int whiteTransparent = 2131099844;

  public static final int widget_black = 2131099847;

  public static final int yellow_i = 2131099848;
}
