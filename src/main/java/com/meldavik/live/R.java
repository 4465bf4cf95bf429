package com.meldavik.live;

public final class R {
    public static final class anim {
        public static final int slide_in_left = 2130771988;
        public static final int slide_in_right = 2130771989;
        public static final int slide_out_left = 2130771990;
        public static final int slide_out_right = 2130771991;
    }

    public static final class attr {
        public static final int coordinatorLayoutStyle = 2130903178;
        public static final int font = 2130903224;
        public static final int fontProviderAuthority = 2130903226;
        public static final int fontProviderCerts = 2130903227;
        public static final int fontProviderFetchStrategy = 2130903228;
        public static final int fontProviderFetchTimeout = 2130903229;
        public static final int fontProviderPackage = 2130903230;
        public static final int fontProviderQuery = 2130903231;
        public static final int fontStyle = 2130903232;
        public static final int fontWeight = 2130903233;
        public static final int keylines = 2130903275;
        public static final int layout_anchor = 2130903285;
        public static final int layout_anchorGravity = 2130903286;
        public static final int layout_behavior = 2130903287;
        public static final int layout_dodgeInsetEdges = 2130903331;
        public static final int layout_insetEdge = 2130903340;
        public static final int layout_keyline = 2130903341;
        public static final int statusBarBackground = 2130903429;
    }

    public static final class bool {
        public static final int abc_action_bar_embed_tabs = 2130968576;
    }

    public static final class color {
        public static final int notification_action_color_filter = 2131034211;
        public static final int notification_icon_bg_color = 2131034212;
        public static final int notification_material_background_media_default_color = 2131034213;
        public static final int primary_text_default_material_dark = 2131034219;
        public static final int ripple_material_light = 2131034225;
        public static final int secondary_text_default_material_dark = 2131034226;
        public static final int secondary_text_default_material_light = 2131034227;
        public static final int white_50 = 2131034246;
    }

    public static final class dimen {
        public static final int activity_horizontal_margin = 2131099723;
        public static final int activity_vertical_margin = 2131099724;
        public static final int compat_button_inset_horizontal_material = 2131099748;
        public static final int compat_button_inset_vertical_material = 2131099749;
        public static final int compat_button_padding_horizontal_material = 2131099750;
        public static final int compat_button_padding_vertical_material = 2131099751;
        public static final int compat_control_corner_material = 2131099752;
        public static final int notification_action_icon_size = 2131099806;
        public static final int notification_action_text_size = 2131099807;
        public static final int notification_big_circle_margin = 2131099808;
        public static final int notification_content_margin_start = 2131099809;
        public static final int notification_large_icon_height = 2131099810;
        public static final int notification_large_icon_width = 2131099811;
        public static final int notification_main_column_padding_top = 2131099812;
        public static final int notification_media_narrow_margin = 2131099813;
        public static final int notification_right_icon_size = 2131099814;
        public static final int notification_right_side_padding_top = 2131099815;
        public static final int notification_small_icon_background_padding = 2131099816;
        public static final int notification_small_icon_size_as_large = 2131099817;
        public static final int notification_subtext_size = 2131099818;
        public static final int notification_top_pad = 2131099819;
        public static final int notification_top_pad_large_text = 2131099820;
        public static final int tips_icon_size = 2131099821;
    }

    public static final class drawable {
        public static final int baseline_clear_white_36 = 2131165283;
        public static final int ic_blink = 2131165304;
        public static final int ic_close = 2131165308;
        public static final int ic_close1 = 2131165309;
        public static final int ic_face = 2131165310;
        public static final int ic_mouth = 2131165314;
        public static final int ic_nod1 = 2131165315;
        public static final int ic_nod2 = 2131165316;
        public static final int ic_ring = 2131165318;
        public static final int ic_scan_line = 2131165319;
        public static final int ic_volume_close = 2131165320;
        public static final int ic_volume_off_white_36dp = 2131165321;
        public static final int ic_volume_open = 2131165322;
        public static final int ic_volume_up_white_36dp = 2131165323;
        public static final int ic_yaw1 = 2131165325;
        public static final int ic_yaw2 = 2131165326;
        public static final int mask5_landscape1 = 2131165333;
        public static final int mask5_portrait = 2131165334;
        public static final int mask_portrait_error = 2131165335;
        public static final int mask_portrait_normal = 2131165336;
        public static final int motion_img_blink = 2131165337;
        public static final int motion_img_front = 2131165338;
        public static final int motion_img_mouth = 2131165339;
        public static final int motion_img_nod = 2131165340;
        public static final int motion_img_yaw = 2131165341;
        public static final int notification_action_background = 2131165343;
        public static final int notification_bg = 2131165344;
        public static final int notification_bg_low = 2131165345;
        public static final int notification_bg_low_normal = 2131165346;
        public static final int notification_bg_low_pressed = 2131165347;
        public static final int notification_bg_normal = 2131165348;
        public static final int notification_bg_normal_pressed = 2131165349;
        public static final int notification_icon_background = 2131165350;
        public static final int notification_template_icon_bg = 2131165351;
        public static final int notification_template_icon_low_bg = 2131165352;
        public static final int notification_tile_bg = 2131165353;
        public static final int notify_panel_notification_icon_bg = 2131165354;
        public static final int point = 2131165358;
    }

    public static final class id {
        public static final int action0 = 2131230726;
        public static final int action_container = 2131230735;
        public static final int action_divider = 2131230737;
        public static final int action_image = 2131230738;
        public static final int action_text = 2131230744;
        public static final int actions = 2131230745;
        public static final int async = 2131230756;
        public static final int blocking = 2131230763;
        public static final int bottom = 2131230764;
        public static final int cameraPreview = 2131230773;
        public static final int cancel_action = 2131230776;
        public static final int chronometer = 2131230783;
        public static final int closeIcon = 2131230787;
        public static final int end = 2131230814;
        public static final int end_padder = 2131230815;
        public static final int forever = 2131230828;
        public static final int frameL = 2131230830;
        public static final int hintTv = 2131230835;
        public static final int icon = 2131230838;
        public static final int icon_group = 2131230839;
        public static final int img_image = 2131230843;
        public static final int info = 2131230844;
        public static final int italic = 2131230847;
        public static final int left = 2131230867;
        public static final int line1 = 2131230869;
        public static final int line3 = 2131230870;
        public static final int maskView = 2131230874;
        public static final int media_actions = 2131230876;
        public static final int none = 2131230884;
        public static final int normal = 2131230885;
        public static final int notification_background = 2131230886;
        public static final int notification_main_column = 2131230887;
        public static final int notification_main_column_container = 2131230888;
        public static final int progressBar = 2131230906;
        public static final int reTestBtn = 2131230914;
        public static final int resultImg = 2131230918;
        public static final int right = 2131230921;
        public static final int right_icon = 2131230922;
        public static final int right_side = 2131230923;
        public static final int scanIv = 2131230931;
        public static final int start = 2131230969;
        public static final int status_bar_latest_event_content = 2131230971;
        public static final int tag_transition_group = 2131230981;
        public static final int text = 2131230983;
        public static final int text2 = 2131230984;
        public static final int time = 2131230991;
        public static final int tipsIcon = 2131230993;
        public static final int tipsLayout = 2131230994;
        public static final int title = 2131230995;
        public static final int top = 2131230999;
        public static final int txt_title = 2131231015;
        public static final int voiceIcon = 2131231025;
    }

    public static final class integer {
        public static final int cancel_button_image_alpha = 2131296260;
        public static final int common_animation_duration = 2131296261;
        public static final int status_bar_notification_info_maxnum = 2131296266;
    }

    public static final class layout {
        public static final int activity_live = 2131361820;
        public static final int activity_live2 = 2131361821;
        public static final int activity_live_land = 2131361822;
        public static final int item_point = 2131361866;
        public static final int layout_view_motion = 2131361868;
        public static final int notification_action = 2131361871;
        public static final int notification_action_tombstone = 2131361872;
        public static final int notification_media_action = 2131361873;
        public static final int notification_media_cancel_action = 2131361874;
        public static final int notification_template_big_media = 2131361875;
        public static final int notification_template_big_media_custom = 2131361876;
        public static final int notification_template_big_media_narrow = 2131361877;
        public static final int notification_template_big_media_narrow_custom = 2131361878;
        public static final int notification_template_custom_big = 2131361879;
        public static final int notification_template_icon_group = 2131361880;
        public static final int notification_template_lines_media = 2131361881;
        public static final int notification_template_media = 2131361882;
        public static final int notification_template_media_custom = 2131361883;
        public static final int notification_template_part_chronometer = 2131361884;
        public static final int notification_template_part_time = 2131361885;
    }

    public static final class raw {
        public static final int tc_blink = 2131558405;
        public static final int tc_closer = 2131558406;
        public static final int tc_front = 2131558407;
        public static final int tc_futher = 2131558408;
        public static final int tc_mouth = 2131558409;
        public static final int tc_nod = 2131558410;
        public static final int tc_success = 2131558411;
        public static final int tc_turn = 2131558412;
    }

    public static final class string {
        public static final int module_name = 2131624001;
        public static final int status_bar_notification_info_overflow = 2131624011;
        public static final int tips_blink = 2131624013;
        public static final int tips_closer = 2131624014;
        public static final int tips_dont_cover_face = 2131624015;
        public static final int tips_face_the_camera = 2131624016;
        public static final int tips_further = 2131624017;
        public static final int tips_move_face_into_box = 2131624018;
        public static final int tips_no_face = 2131624019;
        public static final int tips_nod = 2131624020;
        public static final int tips_open_mouth = 2131624021;
        public static final int tips_shake_head = 2131624022;
    }

    public static final class style {
        public static final int TextAppearance_Compat_Notification = 2131689752;
        public static final int TextAppearance_Compat_Notification_Info = 2131689753;
        public static final int TextAppearance_Compat_Notification_Info_Media = 2131689754;
        public static final int TextAppearance_Compat_Notification_Line2 = 2131689755;
        public static final int TextAppearance_Compat_Notification_Line2_Media = 2131689756;
        public static final int TextAppearance_Compat_Notification_Media = 2131689757;
        public static final int TextAppearance_Compat_Notification_Time = 2131689758;
        public static final int TextAppearance_Compat_Notification_Time_Media = 2131689759;
        public static final int TextAppearance_Compat_Notification_Title = 2131689760;
        public static final int TextAppearance_Compat_Notification_Title_Media = 2131689761;
        public static final int Widget_Compat_NotificationActionContainer = 2131689881;
        public static final int Widget_Compat_NotificationActionText = 2131689882;
        public static final int Widget_Support_CoordinatorLayout = 2131689894;
    }

    public static final class styleable {
        public static final int[] CoordinatorLayout = new int[]{2130903275, 2130903429};
        public static final int CoordinatorLayout_keylines = 0;
        public static final int CoordinatorLayout_statusBarBackground = 1;
        public static final int[] CoordinatorLayout_Layout = new int[]{16842931, 2130903285, 2130903286, 2130903287, 2130903331, 2130903340, 2130903341};
        public static final int CoordinatorLayout_Layout_android_layout_gravity = 0;
        public static final int CoordinatorLayout_Layout_layout_anchor = 1;
        public static final int CoordinatorLayout_Layout_layout_anchorGravity = 2;
        public static final int CoordinatorLayout_Layout_layout_behavior = 3;
        public static final int CoordinatorLayout_Layout_layout_dodgeInsetEdges = 4;
        public static final int CoordinatorLayout_Layout_layout_insetEdge = 5;
        public static final int CoordinatorLayout_Layout_layout_keyline = 6;
        public static final int[] FontFamily = new int[]{2130903226, 2130903227, 2130903228, 2130903229, 2130903230, 2130903231};
        public static final int FontFamily_fontProviderAuthority = 0;
        public static final int FontFamily_fontProviderCerts = 1;
        public static final int FontFamily_fontProviderFetchStrategy = 2;
        public static final int FontFamily_fontProviderFetchTimeout = 3;
        public static final int FontFamily_fontProviderPackage = 4;
        public static final int FontFamily_fontProviderQuery = 5;
        public static final int[] FontFamilyFont = new int[]{16844082, 16844083, 16844095, 2130903224, 2130903232, 2130903233};
        public static final int FontFamilyFont_android_font = 0;
        public static final int FontFamilyFont_android_fontStyle = 2;
        public static final int FontFamilyFont_android_fontWeight = 1;
        public static final int FontFamilyFont_font = 3;
        public static final int FontFamilyFont_fontStyle = 4;
        public static final int FontFamilyFont_fontWeight = 5;
    }

}
