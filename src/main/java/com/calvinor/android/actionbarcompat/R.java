package com.calvinor.android.actionbarcompat;

public final class R {
    public static final class anim {
        /** Smart stock anim*/
        public static final int fade_in=0x7f040000;
        public static final int fade_out=0x7f040001;
        public static final int grow_from_middle=0x7f040002;
        public static final int slide_in_down=0x7f040013;
        public static final int slide_in_right=0x7f040014;
        public static final int slide_in_up=0x7f040015;
        public static final int slide_out_right=0x7f040016;
        public static final int kitpopup_disappear=0x7f040003;
        public static final int kitpopup_grow_from_bottom=0x7f040004;
        public static final int kitpopup_grow_from_bottomleft_to_topright=0x7f040005;
        public static final int kitpopup_grow_from_bottomright_to_topleft=0x7f040006;
        public static final int kitpopup_grow_from_top=0x7f040007;
        public static final int kitpopup_grow_from_topleft_to_bottomright=0x7f040008;
        public static final int kitpopup_grow_from_topright_to_bottomleft=0x7f040009;
        public static final int kitpopup_pump_bottom=0x7f04000a;
        public static final int kitpopup_pump_top=0x7f04000b;
        public static final int kitpopup_rack=0x7f04000c;
        public static final int kitpopup_shrink_from_bottom=0x7f04000d;
        public static final int kitpopup_shrink_from_bottomleft_to_topright=0x7f04000e;
        public static final int kitpopup_shrink_from_bottomright_to_topleft=0x7f04000f;
        public static final int kitpopup_shrink_from_top=0x7f040010;
        public static final int kitpopup_shrink_from_topleft_to_bottomright=0x7f040011;
        public static final int kitpopup_shrink_from_topright_to_bottomleft=0x7f040012;
    }
    public static final class array {
        /** Smart stock string array*/
        public static final int entries_position_style=0x7f0b0000;
        public static final int positionStyleImages=0x7f0b0002;
        public static final int entries_lang=0x7f0b0003;
        public static final int entryvalues_lang_value=0x7f0b0004;
        public static final int entries_market=0x7f0b0005;
        public static final int entryvalues_market_value=0x7f0b0006;
        public static final int entries_font=0x7f0b0007;
        public static final int entryvalues_font_value=0x7f0b0008;
        public static final int entries_background=0x7f0b0009;
        public static final int entryvalues_background_value=0x7f0b000a;
        public static final int entryvalues_position_style_value=0x7f0b0001;
        public static final int sort=0x7f0b000b;
    }
    public static final class attr {
        /** Theme attributes for ActionBarCompat. */
        public static final int actionbarCompatHomeBackStyle=0x7f010000;

        public static final int actionbarCompatTitleStyle=0x7f010001;

        public static final int actionbarCompatItemStyle=0x7f010002;

        public static final int actionbarCompatItemHomeStyle=0x7f010003;

        public static final int actionbarCompatProgressIndicatorStyle=0x7f010004;

        public static final int maskDrawable=0x7f010005;

        public static final int borderDrawable=0x7f010006;

        public static final int pageWidth=0x7f010007;

        public static final int enablePastBoundaries=0x7f010008;

        public static final int barColor=0x7f010009;

        public static final int highlightColor=0x7f01000a;

        public static final int fadeDelay=0x7f01000b;

        public static final int fadeDuration=0x7f01000c;

        public static final int roundRectRadius=0x7f01000d;

        public static final int btnText1=0x7f01000e;

        public static final int btnText2=0x7f01000f;

        public static final int gradientColorOnStart=0x7f010010;

        public static final int gradientColorOnEnd=0x7f010011;

        public static final int gradientColorOffStart=0x7f010012;

        public static final int gradientColorOffEnd=0x7f010013;

        public static final int gradientColorSelectedStart=0x7f010014;

        public static final int gradientColorSelectedEnd=0x7f010015;

        public static final int strokeColor=0x7f010016;

        public static final int strokeWidth=0x7f010017;

        public static final int cornerRadius=0x7f010018;

        public static final int textStyle=0x7f010019;

        public static final int btnPaddingTop=0x7f01001a;

        public static final int btnPaddingBottom=0x7f01001b;

        public static final int btnPaddingLeft=0x7f01001c;

        public static final int btnPaddingRight=0x7f01001d;

        public static final int entryImages=0x7f01001e;

        public static final int listHeaderTextSize=0x7f01001f;

        public static final int listHeaderSubTextSize=0x7f010020;

        public static final int positionItemMainTextSize=0x7f010021;

        public static final int positionItemSecondaryTextSize=0x7f010022;

        public static final int launcherItemTextSize=0x7f010023;

        public static final int launcherSymbolTextSize=0x7f010024;

        public static final int newsItemIndexTextSize=0x7f010025;

        public static final int newsItemTitleTextSize=0x7f010026;

        public static final int newsItemDescTextSize=0x7f010027;

        public static final int newsItemTimeTextSize=0x7f010028;

        public static final int globalItemTextSize=0x7f010029;

        public static final int detailsColumnTextSize=0x7f01002a;

        public static final int detailsTitleTextSize=0x7f01002b;

        public static final int detailsTimeTextSize=0x7f01002c;

        public static final int detailsWaitTextSize=0x7f01002d;

        public static final int listViewCacheColor=0x7f01002e;

        public static final int listViewHeaderSubTextColor=0x7f01002f;

        public static final int listViewHeaderTextColor=0x7f010030;

        public static final int listViewHeaderBackgroundColor=0x7f010031;

        public static final int listViewHeaderBorderColor=0x7f010032;

        public static final int dndbackground=0x7f010033;

        public static final int divider=0x7f010034;

        public static final int up_red=0x7f010035;

        public static final int down_green=0x7f010036;

        public static final int plain_black=0x7f010037;

        public static final int highlight_blue=0x7f010038;

        public static final int iconbg=0x7f010039;

        public static final int popupBgColor=0x7f01003a;

        public static final int popupTextColor=0x7f01003b;

        public static final int popupTextSize=0x7f01003c;

        public static final int dialogTextColor=0x7f01003d;

        public static final int normal_height=0x7f01003e;

        public static final int expanded_height=0x7f01003f;

        public static final int grabber=0x7f010040;

        public static final int dragndrop_background=0x7f010041;

        public static final int remove_mode=0x7f010042;
    }
    public static final class color {
        public static final int actionbar_title_color=0x7f060000;
        public static final int transparent=0x7f060001;
        public static final int white=0x7f060002;
        public static final int black=0x7f060003;
        public static final int yellow=0x7f060004;
        public static final int darkGreen=0x7f060005;
        public static final int green=0x7f060006;
        public static final int gray=0x7f060007;
        public static final int grey=0x7f060008;
        public static final int orange=0x7f060009;
        public static final int blue=0x7f06000a;
        public static final int red=0x7f06000b;
        public static final int cornflowerblue=0x7f06000c;
        public static final int lightsteelblue=0x7f06000d;
        public static final int pink=0x7f06000e;
        public static final int violet=0x7f06000f;
        public static final int cyan=0x7f060010;
        public static final int chocolate=0x7f060011;
        public static final int coral=0x7f060012;
        public static final int tomato=0x7f060013;
        public static final int gold=0x7f060014;
        public static final int lavender=0x7f060015;
        public static final int plain=0x7f060016;
        public static final int plain_dark=0x7f060017;
        public static final int bg=0x7f060018;
        public static final int divider=0x7f060019;
        public static final int text=0x7f06001a;
        public static final int myGray=0x7f06001b;
        public static final int myGreen=0x7f06001c;
        public static final int sep=0x7f06001d;
        public static final int divider2=0x7f06001e;
        public static final int myBg=0x7f06001f;
        public static final int headerBorder_light=0x7f060020;
        public static final int headerBg_light=0x7f060021;
        public static final int headerText_light=0x7f060022;
        public static final int headerSubText_light=0x7f060023;
        public static final int headerBorder_dark=0x7f060024;
        public static final int headerBg_dark=0x7f060025;
        public static final int headerText_dark=0x7f060026;
        public static final int headerSubText_dark=0x7f060027;
        public static final int divider_dark=0x7f060028;
        public static final int divider_light=0x7f060029;
        public static final int down_green=0x7f06002a;
        public static final int up_red=0x7f06002b;
        public static final int up_red_dark=0x7f06002c;
        public static final int help_button_view=0x7f06002d;
        public static final int help_view=0x7f06002e;
        public static final int icon_color1=0x7f06002f;
        public static final int icon_color2=0x7f060030;
        public static final int popup=0x7f060031;
        public static final int highlight=0x7f060032;
        public static final int dndbg_light=0x7f060033;
        public static final int dndbg_dark=0x7f060034;
        public static final int iconbg_light=0x7f060035;
        public static final int iconbg_dark=0x7f060036;
        public static final int grid=0x7f060037;
        public static final int volume=0x7f060038;
        public static final int ma5=0x7f060039;
        public static final int ma10=0x7f06003a;
        public static final int ma20=0x7f06003b;
    }
    public static final class dimen {
        /** Smartstock Dimension Values */
        public static final int widget_p_padding_top=0x7f070004;

        public static final int widget_p_padding_left=0x7f070005;

        public static final int widget_p_padding_right=0x7f070006;

        public static final int widget_p_min_width=0x7f070007;

        public static final int widget_p_min_height=0x7f070008;

        public static final int widget_p4_min_width=0x7f070009;

        public static final int widget_p4_min_height=0x7f07000a;

        public static final int widget_s_padding_top=0x7f07000b;

        public static final int widget_s_padding_left=0x7f07000c;

        public static final int widget_s_padding_right=0x7f07000d;

        public static final int widget_s_min_width=0x7f07000e;

        public static final int widget_s_min_height=0x7f07000f;

        public static final int actionbar_compat_home_icon_size=0x7f070000;

        public static final int actionbar_compat_height=0x7f070001;

        public static final int actionbar_compat_button_width=0x7f070002;

        public static final int actionbar_compat_button_home_width=0x7f070003;
    }
    public static final class drawable {
        public static final int left_button=0x7f020066;
        public static final int right_button=0x7f02006e;
        public static final int up_r=0x7f02008d;
        public static final int remove=0x7f02006d;
        public static final int icon=0x7f02004b;
        public static final int hk_ico=0x7f02002e;
        public static final int canvas_border=0x7f020008;
        public static final int bell=0x7f020006;
        public static final int default_market_chart=0x7f02000c;
        public static final int dot_red=0x7f020011;
        public static final int bg_portfolio_picker=0x7f020007;
        public static final int default_detail_chart=0x7f02000b;
        public static final int left_arrow=0x7f020063;
        public static final int dot_green=0x7f020010;
        public static final int canvas_text_border=0x7f020009;
        public static final int left_arrow_disabled=0x7f020064;
        public static final int left_arrow_normal=0x7f020065;
        public static final int down_arrow_disabled=0x7f020013;
        public static final int down_arrow_normal=0x7f020014;
        public static final int up_arrow_disabled=0x7f02008b;
        public static final int up_arrow_normal=0x7f02008c;
        public static final int timepicker_up_btn=0x7f02007e;
        public static final int down_arrow=0x7f020012;
        public static final int up_arrow=0x7f02008a;
        public static final int timepicker_down_btn=0x7f020073;
        public static final int timepicker_input=0x7f020079;
        public static final int atransparent=0x7f020005;
        public static final int timepicker_down_disabled_focused=0x7f020075;
        public static final int timepicker_down_normal=0x7f020076;
        public static final int timepicker_down_pressed=0x7f020077;
        public static final int timepicker_down_selected=0x7f020078;
        public static final int timepicker_input_pressed=0x7f02007c;
        public static final int timepicker_up_disabled_focused=0x7f020080;
        public static final int timepicker_up_normal=0x7f020081;
        public static final int timepicker_up_pressed=0x7f020082;
        public static final int timepicker_up_selected=0x7f020083;
        public static final int timepicker_up_disabled=0x7f02007f;
        public static final int timepicker_input_disabled=0x7f02007a;
        public static final int timepicker_input_normal=0x7f02007b;
        public static final int timepicker_input_selected=0x7f02007d;
        public static final int textlines=0x7f020072;
        public static final int style_0=0x7f020070;
        public static final int style_1=0x7f020071;
        public static final int menu_list=0x7f020067;
        public static final int header_bg_gradient=0x7f02002d;
        public static final int note_bg=0x7f02006a;
        public static final int detaildisclosure=0x7f02000d;
        public static final int currency_section=0x7f02000a;
        public static final int wheel_val=0x7f0200a2;
        public static final int share_mail=0x7f02006f;
        public static final int dot_black=0x7f02000e;
        public static final int dot_gray=0x7f02000f;
        public static final int newsitemicon=0x7f020068;
        public static final int newsitemicon2=0x7f020069;
        public static final int red_down=0x7f02006b;
        public static final int red_up=0x7f02006c;
        public static final int green_down=0x7f02002b;
        public static final int green_up=0x7f02002c;
        public static final int flag_hk=0x7f02001b;
        public static final int flag_tw=0x7f020027;
        public static final int flag_aus=0x7f020016;
        public static final int flag_uk=0x7f020028;
        public static final int flag_us=0x7f020029;
        public static final int flag_swiss=0x7f020025;
        public static final int flag_china=0x7f020019;
        public static final int flag_canada=0x7f020018;
        public static final int flag_eu=0x7f02001a;
        public static final int flag_india=0x7f02001c;
        public static final int flag_brazil=0x7f020017;
        public static final int flag_japan=0x7f02001e;
        public static final int flag_korea=0x7f02001f;
        public static final int flag_nz=0x7f020020;
        public static final int flag_russia=0x7f020021;
        public static final int flag_sandi=0x7f020022;
        public static final int flag_indonesia=0x7f02001d;
        public static final int flag_sg=0x7f020023;
        public static final int flag_southafrica=0x7f020024;
        public static final int flag_thailand=0x7f020026;
        public static final int iconbgselected=0x7f02004d;
        public static final int wheel_bg=0x7f0200a1;
        public static final int down_g=0x7f020015;
        public static final int grabber=0x7f02002a;
        public static final int ic_list_currency=0x7f02003e;
        public static final int ic_list_fund=0x7f02003f;
        public static final int ic_list_news=0x7f020040;
        public static final int ic_list_portfolio=0x7f020041;
        public static final int ic_list_preferences=0x7f020042;
        public static final int ic_list_top10=0x7f020043;
        public static final int ic_list_world=0x7f020044;
        public static final int actionbar_compat_home_item=0x7f020000;
        public static final int actionbar_compat_item=0x7f020001;
        public static final int actionbar_compat_item_focused=0x7f020002;
        public static final int actionbar_compat_item_pressed=0x7f020003;
        public static final int actionbar_shadow=0x7f020004;
        public static final int ic_ab_back_holo_dark=0x7f02002f;
        public static final int ic_ab_back_holo_light=0x7f020030;
        public static final int ic_bg_portfolio_picker=0x7f02003a;
        public static final int ic_bg_portfolio_picker_focused=0x7f02003b;
        public static final int ic_bg_portfolio_picker_pressed=0x7f02003c;
        public static final int ic_btn_search=0x7f02003d;
        public static final int ic_menu_account_list=0x7f020045;
        public static final int ic_menu_notifications=0x7f020047;
        public static final int toolbar_button_background=0x7f020085;
        public static final int toolbar_button_background_focused=0x7f020086;
        public static final int toolbar_button_background_normal=0x7f020087;
        public static final int toolbar_button_background_pressed=0x7f020088;
        public static final int translucent_roundcorner=0x7f020089;
        public static final int title_bar_tall=0x7f020084;
        public static final int icon_lenovo=0x7f02004c;
        public static final int ic_action_search=0x7f020035;
        public static final int ic_action_alert=0x7f020031;
        public static final int ic_action_info=0x7f020033;
        public static final int ic_action_refresh=0x7f020034;
        public static final int ic_action_share=0x7f020037;
        public static final int ic_action_edit=0x7f020032;
        public static final int ic_action_star=0x7f020039;
        public static final int ic_action_send=0x7f020036;
        public static final int ic_action_sort=0x7f020038;
        public static final int widget_help=0x7f0200a3;
        public static final int kitpopup_action_item_btn=0x7f020061;
        public static final int kitpopup_action_item_selected=0x7f020062;
        public static final int kit_ic_arrow_down=0x7f020050;
        public static final int kit_ic_arrow_left=0x7f020051;
        public static final int kit_ic_arrow_right=0x7f020052;
        public static final int kit_ic_arrow_up=0x7f020053;
        public static final int kit_ic_check=0x7f020055;
        public static final int kit_ic_map_pin=0x7f020058;
        public static final int kit_ic_tag=0x7f02005e;
        public static final int kit_x=0x7f020060;
        public static final int kit_graphics_icon_info=0x7f02004f;
        public static final int timepicker_down_disabled=0x7f020074;
        public static final int ic_menu_edit=0x7f020046;
        public static final int ic_menu_refresh=0x7f020048;
        public static final int ic_menu_search=0x7f020049;
        public static final int ic_menu_star=0x7f02004a;
        public static final int iconbgselected_dark=0x7f02004e;
        public static final int kit_ic_chat=0x7f020054;
        public static final int kit_ic_link=0x7f020056;
        public static final int kit_ic_mail=0x7f020057;
        public static final int kit_ic_new_window=0x7f020059;
        public static final int kit_ic_pin=0x7f02005a;
        public static final int kit_ic_plus=0x7f02005b;
        public static final int kit_ic_rss=0x7f02005c;
        public static final int kit_ic_star=0x7f02005d;
        public static final int kit_ic_user=0x7f02005f;
        public static final int uyun_baidu=0x7f02008e;
        public static final int uyun_banner_bg=0x7f02008f;
        public static final int uyun_cancel=0x7f020090;
        public static final int uyun_detail_bg=0x7f020091;
        public static final int uyun_icon_default=0x7f020092;
        public static final int uyun_jump=0x7f020093;
        public static final int uyun_jump_apk=0x7f020094;
        public static final int uyun_jump_list=0x7f020095;
        public static final int uyun_jump_url=0x7f020096;
        public static final int uyun_loading=0x7f020097;
        public static final int uyun_loading_seek=0x7f020098;
        public static final int uyun_next=0x7f020099;
        public static final int uyun_next_no=0x7f02009a;
        public static final int uyun_pre=0x7f02009b;
        public static final int uyun_pre_no=0x7f02009c;
        public static final int uyun_progressbar=0x7f02009d;
        public static final int uyun_seek=0x7f02009e;
        public static final int uyun_seek_bg=0x7f02009f;
        public static final int v_ad_text_bg=0x7f0200a0;

    }
    public static final class id {
        public static final int actionbar_compat=0x7f080000;

        public static final int actionbar_compat_title=0x7f080001;

        public static final int actionbar_compat_item_refresh_progress=0x7f080002;

        public static final int actionbar_compat_item_refresh=0x7f080003;

        public static final int actionbar_compat_item_home=0x7f080004;

        public static final int menu_refresh=0x7f080005;

        public static final int actionbar_compat_item_back=0x7f080014;

        public static final int headerLayout=0x7f080018;

        public static final int topLayout=0x7f080016;

        public static final int headlistwrapper=0x7f080017;

        public static final int root=0x7f080015;

        public static final int headerTitle=0x7f080019;

        public static final int headerSubTitle=0x7f08001a;

        public static final int fling=0x7f080007;

        public static final int slide=0x7f080008;

        public static final int slideLeft=0x7f08000a;

        public static final int slideRight=0x7f080009;

        public static final int menu_search=0x7f08000e;

        public static final int menu_share=0x7f08000f;

        public static final int menu_sort=0x7f08000c;

        public static final int menu_alert=0x7f08000b;

        public static final int menu_info=0x7f08000d;

        public static final int menu_edit=0x7f080010;

        public static final int menu_edit_portfolios=0x7f080011;

        public static final int menu_star=0x7f080012;

        public static final int stock_price_up_container=0x7f08001b;

        public static final int stock_price_up_button=0x7f08001d;

        public static final int big=0x7f08001c;

        public static final int removeBig=0x7f08001e;

        public static final int stock_price_down_container=0x7f08001f;

        public static final int stock_price_down_button=0x7f080021;

        public static final int small=0x7f080020;

        public static final int removeSmall=0x7f080022;

        public static final int bigPct=0x7f080024;

        public static final int stock_margin_pct_up_container=0x7f080023;

        public static final int stock_margin_pct_up_button=0x7f080025;

        public static final int removeBigPct=0x7f080026;

        public static final int stock_margin_pct_down_container=0x7f080027;

        public static final int stock_margin_pct_down_button=0x7f080029;

        public static final int smallPct=0x7f080028;

        public static final int removeSmallPct=0x7f08002a;

        public static final int buttons=0x7f08002b;

        public static final int okButton=0x7f08002c;

        public static final int cancelButton=0x7f08002d;

        public static final int segmented=0x7f08002f;

        public static final int container=0x7f080030;

        public static final int main=0x7f080031;

        public static final int color_preview=0x7f080032;

        public static final int rgb=0x7f080033;

        public static final int reb_label=0x7f080034;

        public static final int red_label=0x7f080035;

        public static final int red_bar=0x7f080036;

        public static final int green_label=0x7f080037;

        public static final int green_bar=0x7f080038;

        public static final int blue_label=0x7f080039;

        public static final int blue_bar=0x7f08003a;

        public static final int alpha_label=0x7f08003b;

        public static final int alpha_bar=0x7f08003c;

        public static final int imageView1=0x7f08003e;

        public static final int listView=0x7f08003d;

        public static final int textView1=0x7f08003f;

        public static final int textView2=0x7f080040;

        public static final int title1=0x7f080043;

        public static final int flag1=0x7f080042;

        public static final int value1=0x7f080044;

        public static final int section1=0x7f080041;

        public static final int title2=0x7f080047;

        public static final int flag2=0x7f080046;

        public static final int value2=0x7f080048;

        public static final int section2=0x7f080045;

        public static final int title3=0x7f08004b;

        public static final int flag3=0x7f08004a;

        public static final int value3=0x7f08004c;

        public static final int section3=0x7f080049;

        public static final int c1=0x7f08004d;

        public static final int c3=0x7f08004f;

        public static final int c2=0x7f08004e;

        public static final int chartViewFlipper=0x7f080051;

        public static final int list=0x7f080050;

        public static final int chartIcon1=0x7f080052;

        public static final int chartIcon2=0x7f080053;

        public static final int chartIcon3=0x7f080054;

        public static final int chartIcon4=0x7f080055;

        public static final int image=0x7f080056;

        public static final int textViewContainer=0x7f080058;

        public static final int textView=0x7f080059;

        public static final int headerBody=0x7f08005a;

        public static final int mainViewTitle=0x7f08005b;

        public static final int theTitle=0x7f08005c;

        public static final int menu=0x7f08005d;

        public static final int mainViewContent=0x7f08005e;

        public static final int priceArea=0x7f080061;

        public static final int waitingText=0x7f08005f;

        public static final int basicSummaryView=0x7f080060;

        public static final int open_value=0x7f08006a;

        public static final int yesterday_close_value=0x7f080069;

        public static final int high_value=0x7f08006b;

        public static final int low_value=0x7f08006c;

        public static final int low52Row=0x7f08006d;

        public static final int low_52_value=0x7f08006e;

        public static final int high52Row=0x7f080078;

        public static final int high_52_value=0x7f080079;

        public static final int stockNumberRow=0x7f08006f;

        public static final int stockAmountRow=0x7f080071;

        public static final int deal_amount=0x7f080072;

        public static final int deal_number=0x7f080070;

        public static final int changeRateRow=0x7f080073;

        public static final int changeRateLabel=0x7f080074;

        public static final int changerate_value=0x7f080075;

        public static final int peRow=0x7f080076;

        public static final int pe_value=0x7f080077;

        public static final int beta_value=0x7f08007c;

        public static final int vol_value=0x7f08007b;

        public static final int avgvol_value=0x7f08007f;

        public static final int progressIndicator=0x7f08007a;

        public static final int mktcap_value=0x7f080080;

        public static final int div_value=0x7f080082;

        public static final int eps_value=0x7f080081;

        public static final int high52_value=0x7f08007d;

        public static final int low52_value=0x7f08007e;

        public static final int buy5Price=0x7f080096;

        public static final int buy5Number=0x7f080097;

        public static final int buy4Price=0x7f080094;

        public static final int buy4Number=0x7f080095;

        public static final int buy3Price=0x7f080092;

        public static final int buy3Number=0x7f080093;

        public static final int buy2Price=0x7f080090;

        public static final int buy2Number=0x7f080091;

        public static final int buy1Price=0x7f08008e;

        public static final int buy1Number=0x7f08008f;

        public static final int price=0x7f08008d;

        public static final int sell1Price=0x7f08008b;

        public static final int sell1Number=0x7f08008c;

        public static final int sell2Price=0x7f080089;

        public static final int sell2Number=0x7f08008a;

        public static final int sell3Price=0x7f080087;

        public static final int sell3Number=0x7f080088;

        public static final int sell4Price=0x7f080085;

        public static final int sell4Number=0x7f080086;

        public static final int sell5Price=0x7f080083;

        public static final int sell5Number=0x7f080084;

        public static final int sharesEdit=0x7f0800a2;

        public static final int investLabel=0x7f0800a1;

        public static final int avgPriceEdit=0x7f0800a4;

        public static final int avgPriceLabel=0x7f0800a3;

        public static final int webview=0x7f0800a9;

        public static final int close=0x7f0800a8;

        public static final int closeWrapper=0x7f0800a7;

        public static final int titleText=0x7f0800a6;

        public static final int icon=0x7f0800a5;

        public static final int decrement=0x7f0800cc;

        public static final int number_picker=0x7f0800cd;

        public static final int increment=0x7f0800ca;

        public static final int timepicker_input=0x7f0800cb;

        public static final int note=0x7f0800c9;

        public static final int pager=0x7f0800ce;

        public static final int searchEditText=0x7f0800cf;

        public static final int spinner=0x7f0800d0;

        public static final int searchButton=0x7f0800d1;

        public static final int footerButton2=0x7f0800d2;

        public static final int footerButton1=0x7f0800d3;

        public static final int removeZone=0x7f0800d5;

        public static final int remove=0x7f0800d6;

        public static final int cny=0x7f0800d7;

        public static final int hkd=0x7f0800d8;

        public static final int topBarBgLeft=0x7f0800d9;

        public static final int topBarBgCenter=0x7f0800da;

        public static final int topBarBgRight=0x7f0800db;

        public static final int topBarBgMain=0x7f0800dc;

        public static final int topBar=0x7f0800dd;

        public static final int leftTopBar=0x7f0800de;

        public static final int rightTopBar=0x7f0800e0;

        public static final int topLabel=0x7f0800e1;

        public static final int topValue=0x7f0800e2;

        public static final int symbolIndicator1=0x7f0800e7;

        public static final int symbolName1=0x7f0800e8;

        public static final int symbolPrice1=0x7f0800e9;

        public static final int symbolMargin1=0x7f0800ea;

        public static final int symbolMarginPct1=0x7f0800eb;

        public static final int symbolIndicator2=0x7f0800ec;

        public static final int symbolName2=0x7f0800ed;

        public static final int symbolPrice2=0x7f0800ee;

        public static final int symbolMargin2=0x7f0800ef;

        public static final int symbolMarginPct2=0x7f0800f0;

        public static final int symbolIndicator3=0x7f0800f1;

        public static final int symbolName3=0x7f0800f2;

        public static final int symbolPrice3=0x7f0800f3;

        public static final int symbolMargin3=0x7f0800f4;

        public static final int symbolMarginPct3=0x7f0800f5;

        public static final int symbolIndicator4=0x7f0800f6;

        public static final int symbolName4=0x7f0800f7;

        public static final int symbolPrice4=0x7f0800f8;

        public static final int symbolMargin4=0x7f0800f9;

        public static final int symbolMarginPct4=0x7f0800fa;

        public static final int symbolIndicator5=0x7f0800fb;

        public static final int symbolName5=0x7f0800fc;

        public static final int symbolPrice5=0x7f0800fd;

        public static final int symbolMargin5=0x7f0800fe;

        public static final int symbolMarginPct5=0x7f0800ff;

        public static final int pageText=0x7f080101;

        public static final int portfolioText=0x7f080100;

        public static final int leftPanel=0x7f080103;

        public static final int centerPanel=0x7f080104;

        public static final int rightPanel=0x7f080105;

        public static final int symbolIndicator6=0x7f080106;

        public static final int symbolName6=0x7f080107;

        public static final int symbolPrice6=0x7f080108;

        public static final int symbolMargin6=0x7f080109;

        public static final int symbolMarginPct6=0x7f08010a;

        public static final int symbolIndicator7=0x7f08010b;

        public static final int symbolName7=0x7f08010c;

        public static final int symbolPrice7=0x7f08010d;

        public static final int symbolMargin7=0x7f08010e;

        public static final int symbolMarginPct7=0x7f08010f;

        public static final int symbolIndicator8=0x7f080110;

        public static final int symbolName8=0x7f080111;

        public static final int symbolPrice8=0x7f080112;

        public static final int symbolMargin8=0x7f080113;

        public static final int symbolMarginPct8=0x7f080114;

        public static final int symbolIndicator9=0x7f080115;

        public static final int symbolName9=0x7f080116;

        public static final int symbolPrice9=0x7f080117;

        public static final int symbolMargin9=0x7f080118;

        public static final int symbolMarginPct9=0x7f080119;

        public static final int symbolIndicator10=0x7f08011a;

        public static final int symbolName10=0x7f08011b;

        public static final int symbolPrice10=0x7f08011c;

        public static final int symbolMargin10=0x7f08011d;

        public static final int symbolMarginPct10=0x7f08011e;

        public static final int symbolIndicator11=0x7f08011f;

        public static final int symbolName11=0x7f080120;

        public static final int symbolPrice11=0x7f080121;

        public static final int symbolMargin11=0x7f080122;

        public static final int symbolMarginPct11=0x7f080123;

        public static final int symbolIndicator12=0x7f080124;

        public static final int symbolName12=0x7f080125;

        public static final int symbolPrice12=0x7f080126;

        public static final int symbolMargin12=0x7f080127;

        public static final int symbolMarginPct12=0x7f080128;

        public static final int symbolIndicator13=0x7f080129;

        public static final int symbolName13=0x7f08012a;

        public static final int symbolPrice13=0x7f08012b;

        public static final int symbolMargin13=0x7f08012c;

        public static final int symbolMarginPct13=0x7f08012d;

        public static final int topBarBg=0x7f08012e;

        public static final int mainBg=0x7f08012f;

        public static final int mainCorner=0x7f080130;

        public static final int arrow=0x7f080140;

        public static final int earn=0x7f080132;

        public static final int check=0x7f080133;

        public static final int spinner1=0x7f080134;

        public static final int textView3=0x7f080136;

        public static final int spinner2=0x7f080135;

        public static final int textView4=0x7f080138;

        public static final int spinner4=0x7f080139;

        public static final int linearLayout1=0x7f08013c;

        public static final int symbol=0x7f08013f;

        public static final int spinner3=0x7f080137;

        public static final int icon1=0x7f0800b3;

        public static final int icon2=0x7f0800b4;

        public static final int totalRoot=0x7f08013e;

        public static final int progressBar=0x7f08013d;

        public static final int symbolId=0x7f080131;

        public static final int arrow_down=0x7f0800af;

        public static final int arrow_up=0x7f0800ae;

        public static final int icon3=0x7f080148;

        public static final int chartLayout=0x7f0800b0;

        public static final int progressLayout=0x7f0800b1;

        public static final int scroller=0x7f0800ac;

        public static final int tracks=0x7f0800ad;

        public static final int chartText=0x7f0800b2;

        public static final int sep=0x7f0800b5;

        public static final int symbolLayout=0x7f0800b9;

        public static final int itemLayout=0x7f0800b6;

        public static final int symbolIndicator=0x7f0800ba;

        public static final int symbolName=0x7f0800bb;

        public static final int symbolPrice=0x7f0800bd;

        public static final int symbolMargin=0x7f0800be;

        public static final int symbolMarginPct=0x7f0800bf;

        public static final int index=0x7f0800c0;

        public static final int date=0x7f0800c1;

        public static final int desc=0x7f0800c2;

        public static final int label=0x7f0800d4;

        public static final int itemIcon=0x7f0800b7;

        public static final int itemImage=0x7f0800b8;

        public static final int detailsButton=0x7f0800df;

        public static final int last_tick=0x7f080063;

        public static final int last_tick_change=0x7f080064;

        public static final int ticker=0x7f080062;

        public static final int loading=0x7f0800aa;

        public static final int title=0x7f0800ab;

        public static final int icons=0x7f080057;

        public static final int loadText=0x7f080099;

        public static final int name=0x7f08009a;

        public static final int value=0x7f08009b;

        public static final int margin=0x7f08009c;

        public static final int marginPct=0x7f08009d;

        public static final int weicha=0x7f080098;

        public static final int moreapp_button=0x7f08009f;

        public static final int help_contents=0x7f08009e;

        public static final int done_button=0x7f0800a0;

        public static final int uyun_loading=0x7f08015f;

        public static final int uyun_progress_bar=0x7f080154;

        public static final int uyun_appIcon=0x7f08014e;

        public static final int uyun_progress_text=0x7f08014f;

        public static final int uyun_notification=0x7f080150;

        public static final int uyun_title=0x7f080151;

        public static final int uyun_title2=0x7f080153;

        public static final int uyun_description=0x7f080152;

        public static final int uyun_demo_main=0x7f080155;

        public static final int tuan_button=0x7f080156;

        public static final int uyun_ad_view1=0x7f080157;

        public static final int uyun_ad_view2=0x7f080158;

        public static final int uyun_ad_view3=0x7f080159;

        public static final int uyun_ad_view4=0x7f08015a;

        public static final int download_progress=0x7f08015b;

        public static final int uyun_web_main=0x7f08015c;

        public static final int uyun_loading_view=0x7f08015e;

        public static final int webView=0x7f08015d;

        public static final int uyun_loading_progress=0x7f080160;

        public static final int uyun_pre=0x7f080161;

        public static final int uyun_cancel=0x7f080164;

        public static final int uyun_next=0x7f080162;

        public static final int uyun_reflesh=0x7f080163;

        public static final int langPreference=0x7f080166;

        public static final int MarketPreference=0x7f080167;

        public static final int fontPreference=0x7f080168;

        public static final int backgroundPreference=0x7f080169;

        public static final int positionPreference=0x7f08016a;

        public static final int menu_send=0x7f08016b;

        public static final int LinearLayout01=0x7f0800c3;

        public static final int actionbar_home=0x7f080013;

        public static final int alarm=0x7f0800bc;

        public static final int alarmTag=0x7f080065;

        public static final int basic_info=0x7f080068;

        public static final int bottomBarBgMain=0x7f0800e3;

        public static final int bottomBarBgLeft=0x7f0800e4;

        public static final int bottomBarBgCenter=0x7f0800e5;

        public static final int bottomBarBgRight=0x7f0800e6;

        public static final int button1=0x7f08013a;

        public static final int button2=0x7f08013b;

        public static final int button_back=0x7f0800c5;

        public static final int button_copy=0x7f0800c6;

        public static final int button_previous=0x7f0800c7;

        public static final int button_next=0x7f0800c8;

        public static final int button_four=0x7f08002e;

        public static final int flag=0x7f080141;

        public static final int listPreference=0x7f080165;

        public static final int list_header_title=0x7f080142;

        public static final int loadingText=0x7f080102;

        public static final int loading_center=0x7f0800c4;

        public static final int none=0x7f080006;

        public static final int systemRoot=0x7f080143;

        public static final int systemImage=0x7f080144;

        public static final int systemText=0x7f080145;

        public static final int systemCloseImageWrapper=0x7f080146;

        public static final int systemCloseImage=0x7f080147;

        public static final int time_message=0x7f080066;

        public static final int top10_ha=0x7f080149;

        public static final int top10_sa=0x7f08014a;

        public static final int top10_hb=0x7f08014b;

        public static final int top10_sb=0x7f08014c;

        public static final int top10_hk=0x7f08014d;

        public static final int weibi=0x7f080067;

    }
    /**
 *
 Layouts.
 */
    public static final class layout {
        public static final int actionbar_compat=0x7f030000;

        public static final int actionbar_home=0x7f030001;

        public static final int actionbar_indeterminate_progress=0x7f030002;
        /** Smartstock layout */
        public static final int pre_config=0x7f03003f;
        public static final int pre_launcher=0x7f030040;
        public static final int launcher=0x7f03001f;
        public static final int position_editor_item=0x7f03003b;
        public static final int symbol_list_header=0x7f030047;
        public static final int top_10_item=0x7f03004a;
        public static final int symbol_item=0x7f030045;
        public static final int portfolio_editor=0x7f03002e;
        public static final int portfolio_list=0x7f030034;
        public static final int portfolio=0x7f03002c;
        public static final int portfolio_title_header=0x7f030037;
        public static final int uyun_download_notification=0x7f03004b;
        public static final int uyun_webview=0x7f03004e;
        public static final int header=0x7f030019;
        public static final int help=0x7f03001a;
        public static final int hold_edit=0x7f03001b;
        public static final int news=0x7f030026;
        public static final int news_item=0x7f030028;
        public static final int portfolio_group_editor_item=0x7f030031;
        public static final int portfolio_group_menu_item=0x7f030032;
        public static final int portfolio_header=0x7f030033;
        public static final int portfolio_footer=0x7f03002f;
        public static final int portfolio_spinner=0x7f030036;
        public static final int portfolio_dropdown=0x7f03002d;
        public static final int portfolio_menu_footer=0x7f030035;
        public static final int search=0x7f030042;
        public static final int details=0x7f03000d;
        public static final int details_chart=0x7f03000e;
        public static final int details_chart_header=0x7f03000f;
        public static final int details_chart_item=0x7f030010;
        public static final int details_weibi=0x7f030016;
        public static final int details_news_header=0x7f030011;
        public static final int details_news_header_icon=0x7f030012;
        public static final int details_summary=0x7f030014;
        public static final int details_summary_global=0x7f030015;
        public static final int details_note=0x7f030013;
        public static final int market_news_item=0x7f030025;
        public static final int position_item=0x7f03003c;
        public static final int symbol_item2=0x7f030046;
        public static final int position_item2=0x7f03003d;
        public static final int note_editor=0x7f030029;
        public static final int global_market=0x7f030017;
        public static final int global_market_index_item=0x7f030018;
        public static final int currency_rates=0x7f03000b;
        public static final int currency_wheel=0x7f03000c;
        public static final int currency_list=0x7f030009;
        public static final int currency_list_item=0x7f03000a;
        public static final int number_picker=0x7f03002a;
        public static final int number_picker_dialog=0x7f03002b;
        public static final int progress_dialog=0x7f030041;
        public static final int canvas=0x7f030007;
        public static final int color=0x7f030008;
        public static final int launcher_header=0x7f030022;
        public static final int launcher_item=0x7f030023;
        public static final int launcher_chart=0x7f030020;
        public static final int launcher_chart_image=0x7f030021;
        public static final int top10=0x7f030049;
        public static final int system_info_panel=0x7f030048;
        public static final int portfolio_group_editor=0x7f030030;
        public static final int alarm_form=0x7f030005;
        public static final int alarm_dialog_content=0x7f030004;
        public static final int stock_widget=0x7f030044;
        public static final int portfolio_widget=0x7f030038;
        public static final int portfolio_widget_4_4=0x7f030039;
        public static final int portfolio_widget_preview=0x7f03003a;
        public static final int appwidget_preference=0x7f030006;
        public static final int alarm=0x7f030003;
        public static final int position_style=0x7f03003e;
        public static final int kit_popup_webview=0x7f03001c;
        public static final int kitpopup_action_item=0x7f03001d;
        public static final int kitpopup_popup=0x7f03001e;
        public static final int share_bar=0x7f030043;
        public static final int list_header=0x7f030024;
        public static final int news_browser=0x7f030027;
        public static final int uyun_main=0x7f03004c;
        public static final int uyun_web_progress=0x7f03004d;

    }
    public static final class menu {
        public static final int news=0x7f0c0004;
        public static final int portfolio=0x7f0c0006;
        public static final int launcher=0x7f0c0003;
        public static final int currency_list=0x7f0c0000;
        public static final int currency_rate=0x7f0c0001;
        public static final int position_details=0x7f0c0007;
        public static final int global_market=0x7f0c0002;
        public static final int news_browser=0x7f0c0005;
        public static final int top10=0x7f0c0008;
    }
    public static final class string {
        public static final int app_name=0x7f090000;
        public static final int about=0x7f090050;
        public static final int accept=0x7f09001f;
        public static final int add_to_portfolio=0x7f090027;
        public static final int add_to_portfolio_choose=0x7f090026;
        public static final int add_to_portfolio_ok=0x7f090028;
        public static final int afund_not_installed=0x7f0900f1;
        public static final int alarm_clear_done=0x7f0900db;
        public static final int alarm_desc=0x7f0900dc;
        public static final int alarm_notification=0x7f0900dd;
        public static final int alert_dialog_title=0x7f09012e;
        public static final int alternate_title=0x7f090001;
        public static final int avgPrice=0x7f090072;
        public static final int background_black=0x7f090103;
        public static final int background_white=0x7f090102;
        public static final int can_not_remove_last_portfolio=0x7f0900ce;
        public static final int cancel=0x7f090054;
        public static final int changelog=0x7f09009a;
        public static final int chart=0x7f090065;
        public static final int chart_data_fail=0x7f09012a;
        public static final int chart_dbl_click=0x7f090129;
        public static final int chart_fiveyear=0x7f090085;
        public static final int chart_help=0x7f090066;
        public static final int chart_kline_daily=0x7f09012b;
        public static final int chart_kline_monthly=0x7f09012d;
        public static final int chart_kline_weekly=0x7f09012c;
        public static final int chart_loading=0x7f090067;
        public static final int chart_onemonth=0x7f090083;
        public static final int chart_oneyear=0x7f090084;
        public static final int chart_realtime=0x7f090082;
        public static final int click_to_show=0x7f09009e;
        public static final int close=0x7f090058;
        public static final int color_picker=0x7f090021;
        public static final int contact_author=0x7f09004e;
        public static final int copy_text=0x7f090137;
        public static final int copy_text_now=0x7f090139;
        public static final int copy_text_short=0x7f090138;
        public static final int currency_list=0x7f0900f3;
        public static final int currency_list_view=0x7f0900f2;
        public static final int currency_rates=0x7f0900f4;
        public static final int currency_set_base=0x7f0900f5;
        public static final int currency_update_failed=0x7f0900f6;
        public static final int dataTime=0x7f090062;
        public static final int default_group_name=0x7f090074;
        public static final int details=0x7f09006d;
        public static final int do_you_know=0x7f090022;
        public static final int do_you_know_widget=0x7f090023;
        public static final int down=0x7f0900e3;
        public static final int earn=0x7f090063;
        public static final int edit=0x7f090052;
        public static final int edit_hk=0x7f0900a4;
        public static final int edit_hs=0x7f0900a3;
        public static final int edit_note=0x7f0900ed;
        public static final int edit_portfolio=0x7f090079;
        public static final int edit_portfolio_add=0x7f090077;
        public static final int edit_portfolio_group=0x7f090078;
        public static final int edit_portfolio_group_title=0x7f09007b;
        public static final int edit_portfolio_hint=0x7f090075;
        public static final int edit_portfolio_prompt=0x7f09007a;
        public static final int edit_portfolio_short=0x7f090076;
        public static final int error_input=0x7f09005e;
        public static final int explain=0x7f09001e;
        public static final int export_error_encode=0x7f090109;
        public static final int export_error_file_not_available=0x7f090108;
        public static final int export_error_io_exception=0x7f09010b;
        public static final int export_error_no_portfolios=0x7f09010a;
        public static final int export_ok_to=0x7f09010c;
        public static final int font_big=0x7f090100;
        public static final int font_large=0x7f09013c;
        public static final int font_normal=0x7f0900ff;
        public static final int global_cac40=0x7f0900ad;
        public static final int global_cad=0x7f0900b7;
        public static final int global_cl=0x7f0900b3;
        public static final int global_ct=0x7f0900b5;
        public static final int global_dax=0x7f0900ae;
        public static final int global_diniw=0x7f0900b9;
        public static final int global_dji=0x7f0900a9;
        public static final int global_future=0x7f0900ba;
        public static final int global_gc=0x7f0900b2;
        public static final int global_hsi=0x7f0900af;
        public static final int global_inx=0x7f0900ab;
        public static final int global_nasdaq=0x7f0900aa;
        public static final int global_nky=0x7f0900b1;
        public static final int global_others=0x7f0900a8;
        public static final int global_sb=0x7f0900b6;
        public static final int global_si=0x7f0900b4;
        public static final int global_stocks=0x7f0900a7;
        public static final int global_twse=0x7f0900b0;
        public static final int global_ukx=0x7f0900ac;
        public static final int global_zsd=0x7f0900b8;
        public static final int gt=0x7f0900e4;
        public static final int guide=0x7f090130;
        public static final int help=0x7f09004d;
        public static final int help_close=0x7f090097;
        public static final int help_more_app=0x7f090096;
        public static final int hold_data=0x7f09006f;
        public static final int import_error_decode=0x7f090110;
        public static final int import_error_file_no_exported=0x7f09010d;
        public static final int import_error_file_not_available=0x7f09010e;
        public static final int import_error_io_exception=0x7f09010f;
        public static final int import_ok=0x7f090111;
        public static final int info=0x7f090056;
        public static final int kit_changelog_close=0x7f09000d;
        public static final int kit_changelog_seemore=0x7f09000b;
        public static final int kit_changelog_title=0x7f09000c;
        public static final int kit_click_to_view=0x7f09000e;
        public static final int kit_error_prefix=0x7f090012;
        public static final int kit_error_prefix_exception=0x7f090018;
        public static final int kit_error_prefix_http_data=0x7f090017;
        public static final int kit_error_prefix_http_status=0x7f090016;
        public static final int kit_error_prefix_http_url=0x7f090015;
        public static final int kit_error_prefix_invalid_data=0x7f090014;
        public static final int kit_error_prefix_network=0x7f090013;
        public static final int kit_loading=0x7f090010;
        public static final int kit_push_message_title=0x7f090011;
        public static final int kit_rate_later=0x7f09000a;
        public static final int kit_rate_msg=0x7f090006;
        public static final int kit_rate_no=0x7f090009;
        public static final int kit_rate_sure=0x7f090008;
        public static final int kit_rate_title=0x7f090007;
        public static final int kit_update_avalaible=0x7f09000f;
        public static final int lang_hans=0x7f0900f9;
        public static final int lang_hant=0x7f0900fa;
        public static final int loading=0x7f09004b;
        public static final int loss=0x7f090064;
        public static final int lt=0x7f0900e5;
        public static final int market_cn=0x7f0900fc;
        public static final int market_hk=0x7f0900fd;
        public static final int menu_refresh=0x7f090003;
        public static final int menu_search=0x7f090004;
        public static final int menu_share=0x7f090005;
        public static final int minutes=0x7f09004a;
        public static final int nav_currency=0x7f09002d;
        public static final int nav_fund=0x7f0900ef;
        public static final int nav_global=0x7f09002a;
        public static final int nav_market=0x7f090031;
        public static final int nav_nav=0x7f090030;
        public static final int nav_news=0x7f09002e;
        public static final int nav_newsborwser=0x7f090032;
        public static final int nav_portfolio=0x7f09002b;
        public static final int nav_set=0x7f09002f;
        public static final int nav_top10=0x7f09002c;
        public static final int need_network=0x7f090029;
        public static final int network_pls_retry=0x7f09005d;
        public static final int news=0x7f090068;
        public static final int news_anno=0x7f09006a;
        public static final int news_info=0x7f090069;
        public static final int news_loading=0x7f09006b;
        public static final int no_position=0x7f09005f;
        public static final int note=0x7f0900ee;
        public static final int ok=0x7f090055;
        public static final int opt=0x7f09007f;
        public static final int page=0x7f0900a5;
        public static final int pls_keep_network=0x7f09009d;
        public static final int portfolio_group_add=0x7f0900ca;
        public static final int portfolio_group_menu_delete=0x7f0900c9;
        public static final int portfolio_name_duplicate=0x7f0900cd;
        public static final int portfolio_name_hint=0x7f0900cb;
        public static final int portfolio_name_needed=0x7f0900cc;
        public static final int portfolio_widget_help_1=0x7f090126;
        public static final int portfolio_widget_help_2=0x7f090127;
        public static final int portfolios_prompt=0x7f090025;
        public static final int position_basic_info=0x7f090136;
        public static final int position_choose_stock=0x7f09007d;
        public static final int position_exist=0x7f09007c;
        public static final int position_style_new=0x7f090034;
        public static final int position_style_old=0x7f090035;
        public static final int position_style_toast=0x7f090033;
        public static final int pre_config=0x7f09012f;
        public static final int price=0x7f0900e0;
        public static final int prompt_title=0x7f0900f0;
        public static final int refresh=0x7f090059;
        public static final int reject=0x7f090020;
        public static final int remove_all_export=0x7f090105;
        public static final int remove_exports_error_file_not_available=0x7f090112;
        public static final int remove_exports_ok=0x7f090113;
        public static final int remove_hold_data=0x7f090070;
        public static final int remove_stock=0x7f09006e;
        public static final int rename=0x7f090080;
        public static final int rename_message=0x7f090081;
        public static final int search_mode_help=0x7f090128;
        public static final int search_no_result=0x7f09005c;
        public static final int search_stock=0x7f09013b;
        public static final int searching=0x7f09005b;
        public static final int seconds=0x7f090049;
        public static final int set=0x7f090053;
        public static final int set_alarm=0x7f0900cf;
        public static final int set_alarm_check_summary=0x7f0900d7;
        public static final int set_alarm_check_title=0x7f0900d6;
        public static final int set_alarm_prompt=0x7f0900d0;
        public static final int set_alarm_remove_all=0x7f0900da;
        public static final int set_alarm_ring=0x7f0900d2;
        public static final int set_alarm_ring_2=0x7f0900d4;
        public static final int set_alarm_ring_2_desc=0x7f0900d5;
        public static final int set_alarm_ring_desc=0x7f0900d3;
        public static final int set_alarm_shake=0x7f0900d8;
        public static final int set_alarm_shake_2=0x7f0900d9;
        public static final int set_background_title=0x7f090101;
        public static final int set_basic=0x7f0900f7;
        public static final int set_cat_alarm=0x7f0900d1;
        public static final int set_cat_help=0x7f09003a;
        public static final int set_cat_render=0x7f090038;
        public static final int set_cat_update=0x7f090039;
        public static final int set_color_cn_market_title=0x7f09003e;
        public static final int set_color_global_title=0x7f09003c;
        public static final int set_color_hk_market_title=0x7f09003d;
        public static final int set_export=0x7f090107;
        public static final int set_font_title=0x7f0900fe;
        public static final int set_full_screen_title=0x7f09003b;
        public static final int set_help_checkupdate=0x7f090046;
        public static final int set_help_contact=0x7f090047;
        public static final int set_help_help=0x7f090045;
        public static final int set_help_more_app=0x7f090048;
        public static final int set_import=0x7f090106;
        public static final int set_import_export=0x7f090104;
        public static final int set_interval_dialog_title=0x7f090037;
        public static final int set_lang_title=0x7f0900f8;
        public static final int set_market_title=0x7f0900fb;
        public static final int set_off=0x7f090040;
        public static final int set_on=0x7f09003f;
        public static final int set_position_style=0x7f090036;
        public static final int set_share_app=0x7f090131;
        public static final int set_update_summary=0x7f090044;
        public static final int set_update_title=0x7f090042;
        public static final int set_widget_trans_title=0x7f090043;
        public static final int set_widget_update_title=0x7f090041;
        public static final int share=0x7f090132;
        public static final int share_app=0x7f090133;
        public static final int share_app_subject=0x7f090134;
        public static final int share_app_text=0x7f090135;
        public static final int share_news_text=0x7f09013a;
        public static final int shares=0x7f090071;
        public static final int software_update=0x7f09007e;
        public static final int sort=0x7f090051;
        public static final int sort_by_id_high=0x7f090121;
        public static final int sort_by_id_low=0x7f090120;
        public static final int sort_by_price_high=0x7f090122;
        public static final int sort_by_price_low=0x7f090123;
        public static final int sort_by_rise_high=0x7f090124;
        public static final int sort_by_rise_low=0x7f090125;
        public static final int sort_position_prompt=0x7f09009b;
        public static final int sort_select_type=0x7f09011f;
        public static final int status_tp=0x7f09001c;
        public static final int stock=0x7f0900ec;
        public static final int stock_52_high=0x7f090115;
        public static final int stock_52_low=0x7f090114;
        public static final int stock_amount=0x7f090091;
        public static final int stock_avgvol=0x7f090088;
        public static final int stock_beta=0x7f090087;
        public static final int stock_changerate=0x7f090092;
        public static final int stock_current=0x7f090095;
        public static final int stock_dealprice=0x7f090094;
        public static final int stock_div=0x7f09008a;
        public static final int stock_eps=0x7f090089;
        public static final int stock_high=0x7f09008e;
        public static final int stock_low=0x7f09008f;
        public static final int stock_margin_pct=0x7f0900e1;
        public static final int stock_margin_pct_down=0x7f0900e7;
        public static final int stock_margin_pct_up=0x7f0900e6;
        public static final int stock_mktcap=0x7f09008b;
        public static final int stock_number=0x7f090090;
        public static final int stock_open=0x7f09008c;
        public static final int stock_pe=0x7f090093;
        public static final int stock_price_down=0x7f0900df;
        public static final int stock_price_up=0x7f0900de;
        public static final int stock_vol=0x7f090086;
        public static final int stock_yclose=0x7f09008d;
        public static final int stop_load=0x7f09006c;
        public static final int switch_widget_update=0x7f0900a2;
        public static final int system_info=0x7f090098;
        public static final int terms=0x7f090024;
        public static final int termsofuse=0x7f09001d;
        public static final int tip=0x7f090099;
        public static final int toggle_title=0x7f090002;
        public static final int top10_deal=0x7f09011d;
        public static final int top10_fall=0x7f09011c;
        public static final int top10_ha=0x7f090116;
        public static final int top10_hb=0x7f090117;
        public static final int top10_hk=0x7f09011a;
        public static final int top10_rise=0x7f09011b;
        public static final int top10_sa=0x7f090118;
        public static final int top10_sb=0x7f090119;
        public static final int total_earn=0x7f09011e;
        public static final int unit_gu=0x7f0900be;
        public static final int unit_shou=0x7f0900bd;
        public static final int unit_wan=0x7f0900bb;
        public static final int unit_yi=0x7f0900bc;
        public static final int unknown_group=0x7f090073;
        public static final int up=0x7f0900e2;
        public static final int updateTime=0x7f090061;
        public static final int updatedAt=0x7f090060;
        public static final int v_ad_prompt_text=0x7f090019;
        public static final int v_ad_prompt_text2=0x7f09001a;
        public static final int v_ad_prompt_text3=0x7f09001b;
        public static final int version=0x7f09004c;
        public static final int view_help=0x7f09004f;
        public static final int wait_loading=0x7f09005a;
        public static final int weibi=0x7f09009c;
        public static final int widget_details=0x7f09009f;
        public static final int widget_help_button=0x7f0900a6;
        public static final int widget_next=0x7f0900a1;
        public static final int widget_portfolio=0x7f0900e9;
        public static final int widget_portfolio_4_4=0x7f0900ea;
        public static final int widget_portfolio_config=0x7f0900e8;
        public static final int widget_prev=0x7f0900a0;
        public static final int widget_set_bg_color=0x7f0900bf;
        public static final int widget_set_color=0x7f0900c1;
        public static final int widget_set_index_zone=0x7f0900c0;
        public static final int widget_set_index_zone_show_hK_first=0x7f0900c4;
        public static final int widget_set_index_zone_show_hk=0x7f0900c3;
        public static final int widget_set_index_zone_show_hs=0x7f0900c2;
        public static final int widget_set_main_area_color=0x7f0900c6;
        public static final int widget_set_select_portfolio=0x7f0900c7;
        public static final int widget_set_title_bar_color=0x7f0900c5;
        public static final int widget_show_symbol_instead_of_name=0x7f0900c8;
        public static final int widget_stock=0x7f0900eb;
        public static final int yousure_delete=0x7f090057;
    }
    public static final class style {
        public static final int ActionBarThemeLight=0x7f0a0000;
        public static final int ActionBarThemeLight_DarkActionBar=0x7f0a0001;
        public static final int ActionBarThemeDark=0x7f0a0002;
        public static final int ActionBarCompatHomeBack=0x7f0a0003;
        public static final int ActionBarCompatHomeBackLight=0x7f0a0004;
        public static final int ActionBarCompatItemBase=0x7f0a0006;
        public static final int ActionBarCompatProgressIndicator=0x7f0a0007;
        public static final int ActionBarCompatTitleBase=0x7f0a0008;
        public static final int ActionBarCompatTitle=0x7f0a0009;
        public static final int ActionBarCompatItem=0x7f0a000a;
        public static final int ActionBarCompatHomeItem=0x7f0a000b;
        public static final int ActionBarThemeLight_DarkActionBar_Overflow=0x7f0a000c;
        public static final int ActionBarCompat=0x7f0a0005;
        public static final int Animations=0x7f0a0010;
        public static final int Animations_PopUpMenu=0x7f0a0016;
        public static final int Animations_PopUpMenu_Center=0x7f0a0017;
        public static final int Animations_PopUpMenu_Left=0x7f0a0018;
        public static final int Animations_PopUpMenu_Right=0x7f0a0019;
        public static final int Animations_PopUpMenu_Reflect=0x7f0a001a;
        public static final int ActionBarLight=0x7f0a000d;
        public static final int ActionBarDark=0x7f0a000e;
        public static final int ActionBarTitle=0x7f0a000f;
        public static final int Animations_PopDownMenu=0x7f0a0011;
        public static final int Animations_PopDownMenu_Center=0x7f0a0012;
        public static final int Animations_PopDownMenu_Left=0x7f0a0013;
        public static final int Animations_PopDownMenu_Right=0x7f0a0014;
        public static final int Animations_PopDownMenu_Reflect=0x7f0a0015;
        public static final int ProgressDialog=0x7f0a001b;
        public static final int Theme_Stock_Light=0x7f0a001c;
        public static final int Theme_Stock_Dark=0x7f0a001d;
        public static final int Theme_Light_NormalFontSize=0x7f0a001e;
        public static final int Theme_Light_BigFontSize=0x7f0a001f;
        public static final int Theme_Light_LargeFontSize=0x7f0a0020;
        public static final int Theme_Dark_NormalFontSize=0x7f0a0021;
        public static final int Theme_Dark_BigFontSize=0x7f0a0022;
        public static final int Theme_Dark_LargeFontSize=0x7f0a0023;
        public static final int SearchActivityTheme=0x7f0a0024;
        public static final int PreferenceActivityTheme=0x7f0a0025;
        public static final int AppWidgetStockText=0x7f0a0026;
        public static final int ButtonBar=0x7f0a0027;
        public static final int WindowAnimation=0x7f0a0028;
        public static final int PopupWindowStyle=0x7f0a0029;
        public static final int ToolbarButton=0x7f0a002a;
        public static final int TextViewStyleHeaderButtonBlue=0x7f0a002b;
        public static final int Chart=0x7f0a002c;
        public static final int Chart_details=0x7f0a002d;

    }
    public static final class styleable {
        public static final int[] AppTheme = {0x7f010000, 0x7f010001, 0x7f010002, 0x7f010003, 0x7f010004};
        public static final int AppTheme_actionbarCompatHomeBackStyle = 0;
        public static final int AppTheme_actionbarCompatTitleStyle = 1;
        public static final int AppTheme_actionbarCompatItemStyle = 2;
        public static final int AppTheme_actionbarCompatItemHomeStyle = 3;
        public static final int AppTheme_actionbarCompatProgressIndicatorStyle = 4;

        public static final int[] BezelImageView = {0x7f010005, 0x7f010006};
        public static final int BezelImageView_maskDrawable = 0;
        public static final int BezelImageView_borderDrawable = 1;

        public static final int[] Pager = {0x7f010007, 0x7f010008};
        public static final int Pager_pageWidth = 0;
        public static final int Pager_enablePastBoundaries = 1;

        public static final int[] PagerIndicator = {0x7f010009, 0x7f01000a, 0x7f01000b, 0x7f01000c, 0x7f01000d};
        public static final int PagerIndicator_barColor = 0;
        public static final int PagerIndicator_highlightColor = 1;
        public static final int PagerIndicator_fadeDelay = 2;
        public static final int PagerIndicator_fadeDuration = 3;
        public static final int PagerIndicator_roundRectRadius = 4;

        public static final int[] SegmentedButton = {0x7f01000e, 0x7f01000f, 0x7f010010, 0x7f010011, 0x7f010012,
                0x7f010013, 0x7f010014, 0x7f010015, 0x7f010016, 0x7f010017, 0x7f010018, 0x7f010019, 0x7f01001a,
                0x7f01001b, 0x7f01001c, 0x7f01001d};
        public static final int SegmentedButton_btnText1 = 0;
        public static final int SegmentedButton_btnText2 = 1;
        public static final int SegmentedButton_gradientColorOnStart = 2;
        public static final int SegmentedButton_gradientColorOnEnd = 3;
        public static final int SegmentedButton_gradientColorOffStart = 4;
        public static final int SegmentedButton_gradientColorOffEnd = 5;
        public static final int SegmentedButton_gradientColorSelectedStart = 6;
        public static final int SegmentedButton_gradientColorSelectedEnd = 7;
        public static final int SegmentedButton_strokeColor = 8;
        public static final int SegmentedButton_strokeWidth = 9;
        public static final int SegmentedButton_cornerRadius = 10;
        public static final int SegmentedButton_textStyle = 11;
        public static final int SegmentedButton_btnPaddingTop = 12;
        public static final int SegmentedButton_btnPaddingBottom = 13;
        public static final int SegmentedButton_btnPaddingLeft = 14;
        public static final int SegmentedButton_btnPaddingRight = 15;

        public static final int[] TouchListView = {0x7f01003e, 0x7f01003f, 0x7f010040, 0x7f010041, 0x7f010042};
        public static final int TouchListView_normal_height = 0;
        public static final int TouchListView_expanded_height = 1;
        public static final int TouchListView_grabber = 2;
        public static final int TouchListView_dragndrop_background = 3;
        public static final int TouchListView_remove_mode = 4;

        public static final int[] smartstock = {0x7f01001e, 0x7f01001f, 0x7f010020, 0x7f010021, 0x7f010022,
                0x7f010023, 0x7f010024, 0x7f010025, 0x7f010026, 0x7f010027, 0x7f010028, 0x7f010029, 0x7f01002a,
                0x7f01002b, 0x7f01002c, 0x7f01002d, 0x7f01002e, 0x7f01002f, 0x7f010030, 0x7f010031, 0x7f010032,
                0x7f010033, 0x7f010034, 0x7f010035, 0x7f010036, 0x7f010037, 0x7f010038, 0x7f010039, 0x7f01003a,
                0x7f01003b, 0x7f01003c, 0x7f01003d};
        public static final int smartstock_entryImages = 0;
        public static final int smartstock_listHeaderTextSize = 1;
        public static final int smartstock_listHeaderSubTextSize = 2;
        public static final int smartstock_positionItemMainTextSize = 3;
        public static final int smartstock_positionItemSecondaryTextSize = 4;
        public static final int smartstock_launcherItemTextSize = 5;
        public static final int smartstock_launcherSymbolTextSize = 6;
        public static final int smartstock_newsItemIndexTextSize = 7;
        public static final int smartstock_newsItemTitleTextSize = 8;
        public static final int smartstock_newsItemDescTextSize = 9;
        public static final int smartstock_newsItemTimeTextSize = 10;
        public static final int smartstock_globalItemTextSize = 11;
        public static final int smartstock_detailsColumnTextSize = 12;
        public static final int smartstock_detailsTitleTextSize = 13;
        public static final int smartstock_detailsTimeTextSize = 14;
        public static final int smartstock_detailsWaitTextSize = 15;
        public static final int smartstock_listViewCacheColor = 16;
        public static final int smartstock_listViewHeaderSubTextColor = 17;
        public static final int smartstock_listViewHeaderTextColor = 18;
        public static final int smartstock_listViewHeaderBackgroundColor = 19;
        public static final int smartstock_listViewHeaderBorderColor = 20;
        public static final int smartstock_dndbackground = 21;
        public static final int smartstock_divider = 22;
        public static final int smartstock_up_red = 23;
        public static final int smartstock_down_green = 24;
        public static final int smartstock_plain_black = 25;
        public static final int smartstock_highlight_blue = 26;
        public static final int smartstock_iconbg = 27;
        public static final int smartstock_popupBgColor = 28;
        public static final int smartstock_popupTextColor = 29;
        public static final int smartstock_popupTextSize = 30;
        public static final int smartstock_dialogTextColor = 31;
    }
    public static final class xml {
        public static final int portfolio_widget=0x7f050000;
        public static final int portfolio_widget_4_4=0x7f050001;
        public static final int portfolio_widget_preferences=0x7f050002;
        public static final int preferences=0x7f050003;
        public static final int stock_widget=0x7f050004;
        public static final int stock_widget_preferences=0x7f050005;
    }


}
