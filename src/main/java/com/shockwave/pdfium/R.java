package com.shockwave.pdfium;

/** Android resource identifiers. */
public final class R {
  private R() {}

  public static final class attr {
    private attr() {}

    public static int alpha;
    public static int font;
    public static int fontProviderAuthority;
    public static int fontProviderCerts;
    public static int fontProviderFallbackQuery;
    public static int fontProviderFetchStrategy;
    public static int fontProviderFetchTimeout;
    public static int fontProviderPackage;
    public static int fontProviderQuery;
    public static int fontProviderSystemFontFamily;
    public static int fontStyle;
    public static int fontVariationSettings;
    public static int fontWeight;
    public static int lStar;
    public static int nestedScrollViewStyle;
    public static int queryPatterns;
    public static int shortcutMatchRequired;
    public static int ttcIndex;

    static {
      alpha = 2130968629;
      font = 2130969188;
      fontProviderAuthority = 2130969190;
      fontProviderCerts = 2130969191;
      fontProviderFallbackQuery = 2130969192;
      fontProviderFetchStrategy = 2130969193;
      fontProviderFetchTimeout = 2130969194;
      fontProviderPackage = 2130969195;
      fontProviderQuery = 2130969196;
      fontProviderSystemFontFamily = 2130969197;
      fontStyle = 2130969198;
      fontVariationSettings = 2130969199;
      fontWeight = 2130969200;
      lStar = 2130969327;
      nestedScrollViewStyle = 2130969607;
      queryPatterns = 2130969691;
      shortcutMatchRequired = 2130969770;
      ttcIndex = 2130970097;
    }
  }

  public static final class color {
    private color() {}

    public static int androidx_core_ripple_material_light;
    public static int androidx_core_secondary_text_default_material_light;
    public static int call_notification_answer_color;
    public static int call_notification_decline_color;
    public static int notification_action_color_filter;
    public static int notification_icon_bg_color;

    static {
      androidx_core_ripple_material_light = 2131099685;
      androidx_core_secondary_text_default_material_light = 2131099686;
      call_notification_answer_color = 2131099720;
      call_notification_decline_color = 2131099721;
      notification_action_color_filter = 2131101033;
      notification_icon_bg_color = 2131101034;
    }
  }

  public static final class dimen {
    private dimen() {}

    public static int compat_button_inset_horizontal_material;
    public static int compat_button_inset_vertical_material;
    public static int compat_button_padding_horizontal_material;
    public static int compat_button_padding_vertical_material;
    public static int compat_control_corner_material;
    public static int compat_notification_large_icon_max_height;
    public static int compat_notification_large_icon_max_width;
    public static int notification_action_icon_size;
    public static int notification_action_text_size;
    public static int notification_big_circle_margin;
    public static int notification_content_margin_start;
    public static int notification_large_icon_height;
    public static int notification_large_icon_width;
    public static int notification_main_column_padding_top;
    public static int notification_media_narrow_margin;
    public static int notification_right_icon_size;
    public static int notification_right_side_padding_top;
    public static int notification_small_icon_background_padding;
    public static int notification_small_icon_size_as_large;
    public static int notification_subtext_size;
    public static int notification_top_pad;
    public static int notification_top_pad_large_text;

    static {
      compat_button_inset_horizontal_material = 2131165307;
      compat_button_inset_vertical_material = 2131165308;
      compat_button_padding_horizontal_material = 2131165309;
      compat_button_padding_vertical_material = 2131165310;
      compat_control_corner_material = 2131165311;
      compat_notification_large_icon_max_height = 2131165312;
      compat_notification_large_icon_max_width = 2131165313;
      notification_action_icon_size = 2131166354;
      notification_action_text_size = 2131166355;
      notification_big_circle_margin = 2131166356;
      notification_content_margin_start = 2131166357;
      notification_large_icon_height = 2131166358;
      notification_large_icon_width = 2131166359;
      notification_main_column_padding_top = 2131166360;
      notification_media_narrow_margin = 2131166361;
      notification_right_icon_size = 2131166362;
      notification_right_side_padding_top = 2131166363;
      notification_small_icon_background_padding = 2131166364;
      notification_small_icon_size_as_large = 2131166365;
      notification_subtext_size = 2131166366;
      notification_top_pad = 2131166367;
      notification_top_pad_large_text = 2131166368;
    }
  }

  public static final class drawable {
    private drawable() {}

    public static int ic_call_answer;
    public static int ic_call_answer_low;
    public static int ic_call_answer_video;
    public static int ic_call_answer_video_low;
    public static int ic_call_decline;
    public static int ic_call_decline_low;
    public static int notification_action_background;
    public static int notification_bg;
    public static int notification_bg_low;
    public static int notification_bg_low_normal;
    public static int notification_bg_low_pressed;
    public static int notification_bg_normal;
    public static int notification_bg_normal_pressed;
    public static int notification_icon_background;
    public static int notification_oversize_large_icon_bg;
    public static int notification_template_icon_bg;
    public static int notification_template_icon_low_bg;
    public static int notification_tile_bg;
    public static int notify_panel_notification_icon_bg;

    static {
      ic_call_answer = 2131230973;
      ic_call_answer_low = 2131230974;
      ic_call_answer_video = 2131230975;
      ic_call_answer_video_low = 2131230976;
      ic_call_decline = 2131230977;
      ic_call_decline_low = 2131230978;
      notification_action_background = 2131231359;
      notification_bg = 2131231360;
      notification_bg_low = 2131231361;
      notification_bg_low_normal = 2131231362;
      notification_bg_low_pressed = 2131231363;
      notification_bg_normal = 2131231364;
      notification_bg_normal_pressed = 2131231365;
      notification_icon_background = 2131231366;
      notification_oversize_large_icon_bg = 2131231367;
      notification_template_icon_bg = 2131231368;
      notification_template_icon_low_bg = 2131231369;
      notification_tile_bg = 2131231370;
      notify_panel_notification_icon_bg = 2131231371;
    }
  }

  public static final class id {
    private id() {}

    public static int accessibility_action_clickable_span;
    public static int accessibility_custom_action_0;
    public static int accessibility_custom_action_1;
    public static int accessibility_custom_action_10;
    public static int accessibility_custom_action_11;
    public static int accessibility_custom_action_12;
    public static int accessibility_custom_action_13;
    public static int accessibility_custom_action_14;
    public static int accessibility_custom_action_15;
    public static int accessibility_custom_action_16;
    public static int accessibility_custom_action_17;
    public static int accessibility_custom_action_18;
    public static int accessibility_custom_action_19;
    public static int accessibility_custom_action_2;
    public static int accessibility_custom_action_20;
    public static int accessibility_custom_action_21;
    public static int accessibility_custom_action_22;
    public static int accessibility_custom_action_23;
    public static int accessibility_custom_action_24;
    public static int accessibility_custom_action_25;
    public static int accessibility_custom_action_26;
    public static int accessibility_custom_action_27;
    public static int accessibility_custom_action_28;
    public static int accessibility_custom_action_29;
    public static int accessibility_custom_action_3;
    public static int accessibility_custom_action_30;
    public static int accessibility_custom_action_31;
    public static int accessibility_custom_action_4;
    public static int accessibility_custom_action_5;
    public static int accessibility_custom_action_6;
    public static int accessibility_custom_action_7;
    public static int accessibility_custom_action_8;
    public static int accessibility_custom_action_9;
    public static int action_container;
    public static int action_divider;
    public static int action_image;
    public static int action_text;
    public static int actions;
    public static int async;
    public static int blocking;
    public static int chronometer;
    public static int dialog_button;
    public static int edit_text_id;
    public static int forever;
    public static int hide_ime_id;
    public static int icon;
    public static int icon_group;
    public static int info;
    public static int italic;
    public static int line1;
    public static int line3;
    public static int normal;
    public static int notification_background;
    public static int notification_main_column;
    public static int notification_main_column_container;
    public static int right_icon;
    public static int right_side;
    public static int tag_accessibility_actions;
    public static int tag_accessibility_clickable_spans;
    public static int tag_accessibility_heading;
    public static int tag_accessibility_pane_title;
    public static int tag_compat_insets_dispatch;
    public static int tag_on_apply_window_listener;
    public static int tag_on_receive_content_listener;
    public static int tag_on_receive_content_mime_types;
    public static int tag_screen_reader_focusable;
    public static int tag_state_description;
    public static int tag_system_bar_state_monitor;
    public static int tag_transition_group;
    public static int tag_unhandled_key_event_manager;
    public static int tag_unhandled_key_listeners;
    public static int tag_window_insets_animation_callback;
    public static int text;
    public static int text2;
    public static int time;
    public static int title;
    public static int view_tree_disjoint_parent;
    public static int view_tree_lifecycle_owner;

    static {
      accessibility_action_clickable_span = 2131296308;
      accessibility_custom_action_0 = 2131296309;
      accessibility_custom_action_1 = 2131296310;
      accessibility_custom_action_10 = 2131296311;
      accessibility_custom_action_11 = 2131296312;
      accessibility_custom_action_12 = 2131296313;
      accessibility_custom_action_13 = 2131296314;
      accessibility_custom_action_14 = 2131296315;
      accessibility_custom_action_15 = 2131296316;
      accessibility_custom_action_16 = 2131296317;
      accessibility_custom_action_17 = 2131296318;
      accessibility_custom_action_18 = 2131296319;
      accessibility_custom_action_19 = 2131296320;
      accessibility_custom_action_2 = 2131296321;
      accessibility_custom_action_20 = 2131296322;
      accessibility_custom_action_21 = 2131296323;
      accessibility_custom_action_22 = 2131296324;
      accessibility_custom_action_23 = 2131296325;
      accessibility_custom_action_24 = 2131296326;
      accessibility_custom_action_25 = 2131296327;
      accessibility_custom_action_26 = 2131296328;
      accessibility_custom_action_27 = 2131296329;
      accessibility_custom_action_28 = 2131296330;
      accessibility_custom_action_29 = 2131296331;
      accessibility_custom_action_3 = 2131296332;
      accessibility_custom_action_30 = 2131296333;
      accessibility_custom_action_31 = 2131296334;
      accessibility_custom_action_4 = 2131296335;
      accessibility_custom_action_5 = 2131296336;
      accessibility_custom_action_6 = 2131296337;
      accessibility_custom_action_7 = 2131296338;
      accessibility_custom_action_8 = 2131296339;
      accessibility_custom_action_9 = 2131296340;
      action_container = 2131296351;
      action_divider = 2131296369;
      action_image = 2131296371;
      action_text = 2131296377;
      actions = 2131296380;
      async = 2131296410;
      blocking = 2131296429;
      chronometer = 2131296535;
      dialog_button = 2131296780;
      edit_text_id = 2131296808;
      forever = 2131296966;
      hide_ime_id = 2131296986;
      icon = 2131297031;
      icon_group = 2131297033;
      info = 2131297043;
      italic = 2131297047;
      line1 = 2131297083;
      line3 = 2131297084;
      normal = 2131297347;
      notification_background = 2131297349;
      notification_main_column = 2131297350;
      notification_main_column_container = 2131297351;
      right_icon = 2131297531;
      right_side = 2131297532;
      tag_accessibility_actions = 2131297740;
      tag_accessibility_clickable_spans = 2131297741;
      tag_accessibility_heading = 2131297742;
      tag_accessibility_pane_title = 2131297743;
      tag_compat_insets_dispatch = 2131297744;
      tag_on_apply_window_listener = 2131297745;
      tag_on_receive_content_listener = 2131297746;
      tag_on_receive_content_mime_types = 2131297747;
      tag_screen_reader_focusable = 2131297748;
      tag_state_description = 2131297749;
      tag_system_bar_state_monitor = 2131297750;
      tag_transition_group = 2131297751;
      tag_unhandled_key_event_manager = 2131297752;
      tag_unhandled_key_listeners = 2131297753;
      tag_window_insets_animation_callback = 2131297754;
      text = 2131297755;
      text2 = 2131297756;
      time = 2131297797;
      title = 2131297798;
      view_tree_disjoint_parent = 2131297864;
      view_tree_lifecycle_owner = 2131297865;
    }
  }

  public static final class integer {
    private integer() {}

    public static int status_bar_notification_info_maxnum;

    static {
      status_bar_notification_info_maxnum = 2131361871;
    }
  }

  public static final class layout {
    private layout() {}

    public static int custom_dialog;
    public static int ime_base_split_test_activity;
    public static int ime_secondary_split_test_activity;
    public static int notification_action;
    public static int notification_action_tombstone;
    public static int notification_template_custom_big;
    public static int notification_template_icon_group;
    public static int notification_template_part_chronometer;
    public static int notification_template_part_time;

    static {
      custom_dialog = 2131492973;
      ime_base_split_test_activity = 2131493053;
      ime_secondary_split_test_activity = 2131493054;
      notification_action = 2131493118;
      notification_action_tombstone = 2131493119;
      notification_template_custom_big = 2131493120;
      notification_template_icon_group = 2131493121;
      notification_template_part_chronometer = 2131493122;
      notification_template_part_time = 2131493123;
    }
  }

  public static final class string {
    private string() {}

    public static int call_notification_answer_action;
    public static int call_notification_answer_video_action;
    public static int call_notification_decline_action;
    public static int call_notification_hang_up_action;
    public static int call_notification_incoming_text;
    public static int call_notification_ongoing_text;
    public static int call_notification_screening_text;
    public static int status_bar_notification_info_overflow;

    static {
      call_notification_answer_action = 2131886131;
      call_notification_answer_video_action = 2131886132;
      call_notification_decline_action = 2131886133;
      call_notification_hang_up_action = 2131886134;
      call_notification_incoming_text = 2131886135;
      call_notification_ongoing_text = 2131886136;
      call_notification_screening_text = 2131886137;
      status_bar_notification_info_overflow = 2131887250;
    }
  }

  public static final class style {
    private style() {}

    public static int TextAppearance_Compat_Notification;
    public static int TextAppearance_Compat_Notification_Info;
    public static int TextAppearance_Compat_Notification_Line2;
    public static int TextAppearance_Compat_Notification_Time;
    public static int TextAppearance_Compat_Notification_Title;
    public static int Widget_Compat_NotificationActionContainer;
    public static int Widget_Compat_NotificationActionText;

    static {
      TextAppearance_Compat_Notification = 2131952380;
      TextAppearance_Compat_Notification_Info = 2131952381;
      TextAppearance_Compat_Notification_Line2 = 2131952382;
      TextAppearance_Compat_Notification_Time = 2131952383;
      TextAppearance_Compat_Notification_Title = 2131952384;
      Widget_Compat_NotificationActionContainer = 2131952935;
      Widget_Compat_NotificationActionText = 2131952936;
    }
  }

  public static final class styleable {
    private styleable() {}

    public static int Capability_queryPatterns;
    public static int Capability_shortcutMatchRequired;
    public static int ColorStateListItem_alpha;
    public static int ColorStateListItem_android_alpha;
    public static int ColorStateListItem_android_color;
    public static int ColorStateListItem_android_lStar;
    public static int ColorStateListItem_lStar;
    public static int FontFamilyFont_android_font;
    public static int FontFamilyFont_android_fontStyle;
    public static int FontFamilyFont_android_fontVariationSettings;
    public static int FontFamilyFont_android_fontWeight;
    public static int FontFamilyFont_android_ttcIndex;
    public static int FontFamilyFont_font;
    public static int FontFamilyFont_fontStyle;
    public static int FontFamilyFont_fontVariationSettings;
    public static int FontFamilyFont_fontWeight;
    public static int FontFamilyFont_ttcIndex;
    public static int FontFamilyProviderFallback_fontProviderQuery;
    public static int FontFamilyProviderFallback_fontProviderSystemFontFamily;
    public static int FontFamilyProviderFallback_fontVariationSettings;
    public static int FontFamily_fontProviderAuthority;
    public static int FontFamily_fontProviderCerts;
    public static int FontFamily_fontProviderFallbackQuery;
    public static int FontFamily_fontProviderFetchStrategy;
    public static int FontFamily_fontProviderFetchTimeout;
    public static int FontFamily_fontProviderPackage;
    public static int FontFamily_fontProviderQuery;
    public static int FontFamily_fontProviderSystemFontFamily;
    public static int GradientColorItem_android_color;
    public static int GradientColorItem_android_offset;
    public static int GradientColor_android_centerColor;
    public static int GradientColor_android_centerX;
    public static int GradientColor_android_centerY;
    public static int GradientColor_android_endColor;
    public static int GradientColor_android_endX;
    public static int GradientColor_android_endY;
    public static int GradientColor_android_gradientRadius;
    public static int GradientColor_android_startColor;
    public static int GradientColor_android_startX;
    public static int GradientColor_android_startY;
    public static int GradientColor_android_tileMode;
    public static int GradientColor_android_type;
    public static int[] Capability;
    public static int[] ColorStateListItem;
    public static int[] FontFamily;
    public static int[] FontFamilyFont;
    public static int[] FontFamilyProviderFallback;
    public static int[] GradientColor;
    public static int[] GradientColorItem;

    static {
      Capability_queryPatterns = 0;
      Capability_shortcutMatchRequired = 1;
      ColorStateListItem_android_color = 0;
      ColorStateListItem_android_alpha = 1;
      ColorStateListItem_android_lStar = 2;
      ColorStateListItem_alpha = 3;
      ColorStateListItem_lStar = 4;
      FontFamilyFont_android_font = 0;
      FontFamilyFont_android_fontWeight = 1;
      FontFamilyFont_android_fontStyle = 2;
      FontFamilyFont_android_ttcIndex = 3;
      FontFamilyFont_android_fontVariationSettings = 4;
      FontFamilyFont_font = 5;
      FontFamilyFont_fontStyle = 6;
      FontFamilyFont_fontVariationSettings = 7;
      FontFamilyFont_fontWeight = 8;
      FontFamilyFont_ttcIndex = 9;
      FontFamilyProviderFallback_fontProviderQuery = 0;
      FontFamilyProviderFallback_fontProviderSystemFontFamily = 1;
      FontFamilyProviderFallback_fontVariationSettings = 2;
      FontFamily_fontProviderAuthority = 0;
      FontFamily_fontProviderCerts = 1;
      FontFamily_fontProviderFallbackQuery = 2;
      FontFamily_fontProviderFetchStrategy = 3;
      FontFamily_fontProviderFetchTimeout = 4;
      FontFamily_fontProviderPackage = 5;
      FontFamily_fontProviderQuery = 6;
      FontFamily_fontProviderSystemFontFamily = 7;
      GradientColorItem_android_color = 0;
      GradientColorItem_android_offset = 1;
      GradientColor_android_startColor = 0;
      GradientColor_android_endColor = 1;
      GradientColor_android_type = 2;
      GradientColor_android_centerX = 3;
      GradientColor_android_centerY = 4;
      GradientColor_android_gradientRadius = 5;
      GradientColor_android_tileMode = 6;
      GradientColor_android_centerColor = 7;
      GradientColor_android_startX = 8;
      GradientColor_android_startY = 9;
      GradientColor_android_endX = 10;
      GradientColor_android_endY = 11;
      Capability = new int[] {2130969691, 2130969770};
      ColorStateListItem = new int[] {16843173, 16843551, 16844359, 2130968629, 2130969327};
      FontFamily = new int[] {2130969190, 2130969191, 2130969192, 2130969193, 2130969194, 2130969195,
          2130969196, 2130969197};
      FontFamilyFont = new int[] {16844082, 16844083, 16844095, 16844143, 16844144, 2130969188,
          2130969198, 2130969199, 2130969200, 2130970097};
      FontFamilyProviderFallback = new int[] {2130969196, 2130969197, 2130969199};
      GradientColor = new int[] {16843165, 16843166, 16843169, 16843170, 16843171, 16843172, 16843265,
          16843275, 16844048, 16844049, 16844050, 16844051};
      GradientColorItem = new int[] {16843173, 16844052};
    }
  }
}
