package com.almero.app.minisketch;

public final class R {
    public static final class anim {
        public static final int button_close_ani=0x7f040000;
        public static final int button_open_ani=0x7f040001;
    }
    public static final class attr {
    }
    public static final class color {
        public static final int line=0x7f060000;
        public static final int color_black=0x7f060001;
        public static final int color_gray=0x7f060002;
        public static final int color_green=0x7f060003;
        public static final int color_pink=0x7f060004;
        public static final int color_red=0x7f060005;
        public static final int color_white=0x7f060006;
        public static final int color_blue=0x7f060007;
        public static final int color_orange=0x7f060008;
        public static final int switch_text=0x7f060009;
        public static final int popup_btn_text_color=0x7f06000a;
        public static final int popup_btn_text_color_focus=0x7f06000b;
    }
    public static final class dimen {
        public static final int config_popup_widht=0x7f07001d;
        public static final int config_popup_height=0x7f07001e;
        public static final int config_popup_title_height=0x7f07001f;
        public static final int config_popup_title_text_margin_left=0x7f070020;
        public static final int config_popup_title_close_btn_margin_top=0x7f070021;
        public static final int config_popup_title_close_btn_margin_right=0x7f070022;
        public static final int config_popup_color_table_main_layout_widht=0x7f070023;
        public static final int config_popup_color_table_main_layout_height=0x7f070024;
        public static final int config_popup_color_table_main_layout_margin_left=0x7f070025;
        public static final int config_popup_color_table_1st_line_layout_height=0x7f070026;
        public static final int config_popup_color_table_2nd_line_layout_height=0x7f070027;
        public static final int config_popup_color_table_1st_line_layout_margin_top=0x7f070028;
        public static final int config_popup_color_table_1st_line_layout_margin_side=0x7f070029;
        public static final int config_popup_line_height=0x7f07002a;
        public static final int config_popup_line_margin_top=0x7f07002b;
        public static final int config_popup_line_margin_side=0x7f07002c;
        public static final int config_popup_clearall_btn_width=0x7f07002d;
        public static final int config_popup_clearall_btn_height=0x7f07002e;
        public static final int config_popup_clearall_btn_margin_top=0x7f07002f;
        public static final int config_popup_clearall_btn_margin_side=0x7f070030;
        public static final int config_popup_trans_switch_btn_margin_top=0x7f070031;
        public static final int config_popup_trans_switch_btn_margin_side=0x7f070032;
        public static final int color_button_widht=0x7f070033;
        public static final int color_button_height=0x7f070034;
        public static final int color_button_layout_margin_left=0x7f070035;
        public static final int color_button_margin=0x7f070036;
        public static final int btns_layout_margin_right=0x7f070037;
        public static final int btns_layout_margin_top=0x7f070038;
        public static final int btns_layout_margin_right_full_land=0x7f070039;
        public static final int default_title_height=0x7f070000;
        public static final int default_main_width=0x7f070001;
        public static final int default_main_height=0x7f070002;
        public static final int full_port_main_widht=0x7f070003;
        public static final int full_port_main_height=0x7f070004;
        public static final int full_land_main_width=0x7f070005;
        public static final int full_land_main_height=0x7f070006;
        public static final int mini_mode_width=0x7f070007;
        public static final int mini_mode_title_height=0x7f070008;
        public static final int title_button_right_margin=0x7f070009;
        public static final int title_last_button_right_margin=0x7f07000a;
        public static final int original_sketview_width=0x7f07000b;
        public static final int original_sketview_height=0x7f07000c;
        public static final int default_sketview_widht=0x7f07000d;
        public static final int default_sketview_height=0x7f07000e;
        public static final int full_port_sketview_width=0x7f07000f;
        public static final int full_port_sketview_height=0x7f070010;
        public static final int full_land_sketview_width=0x7f070011;
        public static final int full_land_sketview_height=0x7f070012;
        public static final int full_land_sketview_left_margin=0x7f070013;
        public static final int full_land_sketview_top_margin=0x7f070014;
        public static final int full_land_sketview_btm_margin=0x7f070015;
        public static final int scrollview_margin=0x7f070016;
        public static final int scrollview_right_margin_full_land=0x7f070017;
        public static final int scrollbar_width=0x7f070018;
        public static final int scrollbar_width_full=0x7f070019;
        public static final int scrollbar_margin_side=0x7f07001a;
        public static final int scrollbar_margin_topbtm=0x7f07001b;
        public static final int scrollbar_thumb_offset=0x7f07001c;
    }
    public static final class drawable {
        public static final int aot_bg=0x7f020000;
        public static final int aot_icon_actoin=0x7f020001;
        public static final int aot_icon_del=0x7f020002;
        public static final int aot_icon_delete=0x7f020003;
        public static final int aot_icon_delete_pressed=0x7f020004;
        public static final int aot_icon_max=0x7f020005;
        public static final int aot_icon_maximum=0x7f020006;
        public static final int aot_icon_maximum_pressed=0x7f020007;
        public static final int aot_icon_min=0x7f020008;
        public static final int aot_icon_minimum=0x7f020009;
        public static final int aot_icon_minimum_pressed=0x7f02000a;
        public static final int aot_icon_new=0x7f02000b;
        public static final int aot_icon_new_nor=0x7f02000c;
        public static final int aot_icon_new_pressed=0x7f02000d;
        public static final int aot_icon_save=0x7f02000e;
        public static final int aot_openapp_normal=0x7f02000f;
        public static final int aot_openapp_press=0x7f020010;
        public static final int aot_pen_body_bg=0x7f020011;
        public static final int aot_pen_body_bg_full_land=0x7f020012;
        public static final int aot_pen_body_bg_full_port=0x7f020013;
        public static final int aot_pen_body_bg_full_w=0x7f020014;
        public static final int aot_pen_body_bg_w=0x7f020015;
        public static final int aot_pen_btn_contract_nor=0x7f020016;
        public static final int aot_pen_btn_contract_touch=0x7f020017;
        public static final int aot_pen_btn_contractview_nor=0x7f020018;
        public static final int aot_pen_btn_contractview_touch=0x7f020019;
        public static final int aot_pen_btn_extend_nor=0x7f02001a;
        public static final int aot_pen_btn_extend_touch=0x7f02001b;
        public static final int aot_pen_btn_extendview_nor=0x7f02001c;
        public static final int aot_pen_btn_extendview_touch=0x7f02001d;
        public static final int aot_pen_btn_setting_nor=0x7f02001e;
        public static final int aot_pen_btn_setting_touch=0x7f02001f;
        public static final int aot_pen_btn_undo_nor=0x7f020020;
        public static final int aot_pen_btn_undo_touch=0x7f020021;
        public static final int aot_pen_popup_bg=0x7f020022;
        public static final int aot_pen_popup_bg_02=0x7f020023;
        public static final int aot_pen_popup_btn=0x7f020024;
        public static final int aot_pen_popup_btn_pressed=0x7f020025;
        public static final int aot_pen_popup_close=0x7f020026;
        public static final int aot_pen_popup_close_pressed=0x7f020027;
        public static final int aot_pen_title_bg=0x7f020028;
        public static final int aot_pen_title_bg_minimum=0x7f020029;
        public static final int aot_save_normal=0x7f02002a;
        public static final int aot_save_press=0x7f02002b;
        public static final int btn_color_frame_nor=0x7f02002c;
        public static final int btn_color_frame_pressed=0x7f02002d;
        public static final int config_btn=0x7f02002e;
        public static final int ic_launcher=0x7f02002f;
        public static final int popup_btn=0x7f020030;
        public static final int popup_close_btn=0x7f020031;
        public static final int progress_vertical=0x7f020032;
        public static final int pt_scrollbar_handle_holo_light=0x7f020033;
        public static final int pt_switch_bg_holo_light=0x7f020034;
        public static final int pt_switch_thumb_activated_holo_light=0x7f020035;
        public static final int pt_switch_thumb_holo_light=0x7f020036;
        public static final int pt_switch_thumb_pressed_holo_light=0x7f020037;
        public static final int scrollbar_bg=0x7f020038;
        public static final int size_btn_to_big_on_edit=0x7f020039;
        public static final int size_btn_to_big_on_view=0x7f02003a;
        public static final int size_btn_to_small_on_edit=0x7f02003b;
        public static final int size_btn_to_small_on_view=0x7f02003c;
        public static final int switch_btn_thumb=0x7f02003d;
        public static final int undo_btn=0x7f02003e;
    }
    public static final class id {
        public static final int bgImg=0x7f0a0000;
        public static final int mainScrollView=0x7f0a0001;
        public static final int sketchBG=0x7f0a0002;
        public static final int mainView=0x7f0a0003;
        public static final int configBtn=0x7f0a0004;
        public static final int sizeBtn=0x7f0a0005;
        public static final int undoBtn=0x7f0a0006;
        public static final int configPop_lay=0x7f0a0007;
        public static final int configCloseBtn=0x7f0a0008;
        public static final int colorTbl_pink=0x7f0a0009;
        public static final int colorTbl_pinkLay=0x7f0a0011;
        public static final int colorTbl_black=0x7f0a000c;
        public static final int colorTbl_blackLay=0x7f0a000b;
        public static final int colorTbl_gray=0x7f0a000e;
        public static final int colorTbl_grayLay=0x7f0a000d;
        public static final int colorTbl_green=0x7f0a0010;
        public static final int colorTbl_greenLay=0x7f0a000f;
        public static final int colorTbl_lay_1=0x7f0a000a;
        public static final int colorTbl_red=0x7f0a0012;
        public static final int colorTbl_redLay=0x7f0a0014;
        public static final int colorTbl_lay_2=0x7f0a0013;
        public static final int colorTbl_whiteLay=0x7f0a0015;
        public static final int colorTbl_white=0x7f0a0016;
        public static final int colorTbl_blueLay=0x7f0a0017;
        public static final int colorTbl_blue=0x7f0a0018;
        public static final int colorTbl_oragne=0x7f0a001a;
        public static final int colorTbl_orangeLay=0x7f0a0019;
        public static final int clearAllBtn=0x7f0a001b;
        public static final int transSwitch=0x7f0a001c;
        public static final int tutorialView=0x7f0a001d;
        public static final int scrollBar=0x7f0a001e;
    }
    public static final class layout {
        public static final int main=0x7f030000;
        public static final int max_size=0x7f030001;
    }
    public static final class string {
        public static final int hello=0x7f080000;
        public static final int app_name=0x7f080001;
        public static final int title=0x7f080002;
        public static final int thin=0x7f080003;
        public static final int normal=0x7f080004;
        public static final int thick=0x7f080005;
        public static final int all_clear=0x7f080006;
        public static final int tutorial=0x7f080007;
        public static final int config_title=0x7f080008;
        public static final int enable_pen=0x7f080009;
        public static final int trans_text=0x7f08000a;
        public static final int error_excute_skypen=0x7f08000b;
        public static final int no_drawing=0x7f08000c;
    }
    public static final class style {
        public static final int white_almero=0x7f090000;
        public static final int switch_text=0x7f090001;
    }
    public static final class xml {
        public static final int method=0x7f050000;
    }
    public static final class styleable {
        public static final int[] Theme = {
            0x01010033
        };
        public static final int Theme_android_disabledAlpha = 0;
        public static final int[] ProgressBar = {
            0x0101011f, 0x01010120, 0x01010136, 0x01010137,
            0x01010138, 0x0101013c, 0x0101013f, 0x01010140
        };
        public static final int ProgressBar_android_maxWidth = 0;
        public static final int ProgressBar_android_maxHeight = 1;
        public static final int ProgressBar_android_max = 2;
        public static final int ProgressBar_android_progress = 3;
        public static final int ProgressBar_android_secondaryProgress = 4;
        public static final int ProgressBar_android_progressDrawable = 5;
        public static final int ProgressBar_android_minWidth = 6;
        public static final int ProgressBar_android_minHeight = 7;
        public static final int[] SeekBar = {
            0x010100d7, 0x010100d9, 0x01010142, 0x01010143
        };
        public static final int SeekBar_android_paddingTop = 0;
        public static final int SeekBar_android_paddingBottom = 1;
        public static final int SeekBar_android_thumb = 2;
        public static final int SeekBar_android_thumbOffset = 3;
    };
}
