package com.lordarel.managerlz;

public final class R {

	public static final class anim {

		public static final int alpha_hidle = 0x7f040000;

		public static final int alpha_show = 0x7f040001;

		public static final int alpha_show_restart = 0x7f040002;

		public static final int push_left_in = 0x7f040003;

		public static final int push_left_out = 0x7f040004;

		public static final int rotate = 0x7f040005;

		public static final int slide_in_from_bottom = 0x7f040006;

		public static final int slide_in_from_left = 0x7f040007;

		public static final int slide_in_from_top = 0x7f040008;

		public static final int slide_out_to_bottom = 0x7f040009;

		public static final int slide_out_to_left = 0x7f04000a;

		public static final int slide_out_to_top = 0x7f04000b;

		public static final int translate_in_from_left = 0x7f04000c;

		public static final int translate_in_from_right = 0x7f04000d;

		public static final int translate_out_to_left = 0x7f04000e;

		public static final int translate_out_to_right = 0x7f04000f;

		public static final int umeng_fb_slide_in_from_left = 0x7f040010;

		public static final int umeng_fb_slide_in_from_right = 0x7f040011;

		public static final int umeng_fb_slide_out_from_left = 0x7f040012;

		public static final int umeng_fb_slide_out_from_right = 0x7f040013;

		public static final int umeng_socialize_fade_in = 0x7f040014;

		public static final int umeng_socialize_fade_out = 0x7f040015;

		public static final int umeng_socialize_shareboard_animation_in = 0x7f040016;

		public static final int umeng_socialize_shareboard_animation_out = 0x7f040017;

		public static final int umeng_socialize_slide_in_from_bottom = 0x7f040018;

		public static final int umeng_socialize_slide_out_from_bottom = 0x7f040019;
	}

	public static final class attr {

		public static final int ptrAdapterViewBackground = 0x7f010010;

		public static final int ptrAnimationStyle = 0x7f01000c;

		public static final int ptrDrawable = 0x7f010006;

		public static final int ptrDrawableBottom = 0x7f010012;

		public static final int ptrDrawableEnd = 0x7f010008;

		public static final int ptrDrawableStart = 0x7f010007;

		public static final int ptrDrawableTop = 0x7f010011;

		public static final int ptrHeaderBackground = 0x7f010001;

		public static final int ptrHeaderSubTextColor = 0x7f010003;

		public static final int ptrHeaderTextAppearance = 0x7f01000a;

		public static final int ptrHeaderTextColor = 0x7f010002;

		public static final int ptrListViewExtrasEnabled = 0x7f01000e;

		public static final int ptrMode = 0x7f010004;

		public static final int ptrOverScroll = 0x7f010009;

		public static final int ptrRefreshableViewBackground = 0x7f010000;

		public static final int ptrRotateDrawableWhilePulling = 0x7f01000f;

		public static final int ptrScrollingWhileRefreshingEnabled = 0x7f01000d;

		public static final int ptrShowIndicator = 0x7f010005;

		public static final int ptrSubHeaderTextAppearance = 0x7f01000b;
	}

	public static final class dimen {

		public static final int activity_horizontal_margin = 0x7f060005;

		public static final int activity_vertical_margin = 0x7f060006;

		public static final int base_margin = 0x7f060037;

		public static final int bottom_tab_font_size = 0x7f060007;

		public static final int bottom_tab_padding_drawable = 0x7f060009;

		public static final int bottom_tab_padding_up = 0x7f060008;

		public static final int corner_radius_size = 0x7f060033;

		public static final int dialog_bottom_margin = 0x7f06002e;

		public static final int dialog_btn_close_right_margin = 0x7f06002f;

		public static final int dialog_btn_close_top_margin = 0x7f060030;

		public static final int dialog_left_margin = 0x7f06002b;

		public static final int dialog_right_margin = 0x7f06002d;

		public static final int dialog_title_height = 0x7f060032;

		public static final int dialog_title_logo_left_margin = 0x7f060031;

		public static final int dialog_top_margin = 0x7f06002c;

		public static final int emotion_item_view_height = 0x7f060015;

		public static final int header_footer_left_right_padding = 0x7f060003;

		public static final int header_footer_top_bottom_padding = 0x7f060004;

		public static final int indicator_corner_radius = 0x7f060001;

		public static final int indicator_internal_padding = 0x7f060002;

		public static final int indicator_right_padding = 0x7f060000;

		public static final int large_padding_length = 0x7f06000d;

		public static final int list_padding = 0x7f060035;

		public static final int more_item_margin_bottom = 0x7f060040;

		public static final int more_item_margin_left = 0x7f06003d;

		public static final int more_item_margin_right = 0x7f06003f;

		public static final int more_item_margin_top = 0x7f06003e;

		public static final int more_page_devider_height = 0x7f060041;

		public static final int new_blog_size = 0x7f060014;

		public static final int no_result_padding_length = 0x7f06001a;

		public static final int normal_padding_length = 0x7f060019;

		public static final int shadow_height = 0x7f06002a;

		public static final int shadow_width = 0x7f060036;

		public static final int slidingmenu_offset = 0x7f060034;

		public static final int splash_test_center_margin_right = 0x7f060017;

		public static final int splash_test_top_margin_top = 0x7f060016;

		public static final int sta_height = 0x7f06000c;

		public static final int switch_logo_bottom_padding = 0x7f06000a;

		public static final int text_big_login = 0x7f06003b;

		public static final int text_input_login = 0x7f060038;

		public static final int text_mid_login = 0x7f060039;

		public static final int text_size_10 = 0x7f060029;

		public static final int text_size_11 = 0x7f060028;

		public static final int text_size_12 = 0x7f060027;

		public static final int text_size_13 = 0x7f060026;

		public static final int text_size_14 = 0x7f060025;

		public static final int text_size_15 = 0x7f060024;

		public static final int text_size_16 = 0x7f060023;

		public static final int text_size_18 = 0x7f060022;

		public static final int text_size_20 = 0x7f060021;

		public static final int text_size_22 = 0x7f060020;

		public static final int text_size_24 = 0x7f06001f;

		public static final int text_size_25 = 0x7f06001e;

		public static final int text_size_26 = 0x7f06001d;

		public static final int text_size_28 = 0x7f06001c;

		public static final int text_size_30 = 0x7f06001b;

		public static final int text_small_login = 0x7f06003a;

		public static final int text_title_login = 0x7f06003c;

		public static final int title_height = 0x7f060013;

		public static final int title_text_size = 0x7f060018;

		public static final int widget_content_margin_left = 0x7f060011;

		public static final int widget_content_margin_top = 0x7f060010;

		public static final int widget_height = 0x7f06000b;

		public static final int widget_logo_size = 0x7f060012;

		public static final int widget_write_margin_left = 0x7f06000f;

		public static final int widget_write_margin_top = 0x7f06000e;
	}

	public static final class drawable {

		public static final int bg_login = 0x7f020000;

		public static final int btn_back = 0x7f020001;

		public static final int btn_blue = 0x7f020002;

		public static final int btn_call = 0x7f020003;

		public static final int btn_checkbox = 0x7f020004;

		public static final int btn_clear = 0x7f020005;

		public static final int btn_green = 0x7f020006;

		public static final int btn_image = 0x7f020007;

		public static final int btn_main_left = 0x7f020008;

		public static final int btn_main_right = 0x7f020009;

		public static final int btn_menu = 0x7f02000a;

		public static final int btn_notice_new = 0x7f02000b;

		public static final int btn_orange = 0x7f02000c;

		public static final int btn_play = 0x7f02000d;

		public static final int btn_record = 0x7f02000e;

		public static final int btn_star = 0x7f02000f;

		public static final int btn_tab0 = 0x7f020010;

		public static final int btn_tab1 = 0x7f020011;

		public static final int btn_voice = 0x7f020012;

		public static final int btn_white = 0x7f020013;

		public static final int btn_white_rect = 0x7f020014;

		public static final int color_b = 0x7f020015;

		public static final int color_b_s = 0x7f020016;

		public static final int color_blue_select = 0x7f020017;

		public static final int color_white = 0x7f020018;

		public static final int corner = 0x7f020019;

		public static final int corner_blue = 0x7f02001a;

		public static final int corner_finish = 0x7f02001b;

		public static final int corner_gray = 0x7f02001c;

		public static final int corner_green = 0x7f02001d;

		public static final int corner_green_0 = 0x7f02001e;

		public static final int corner_orange = 0x7f02001f;

		public static final int corner_red = 0x7f020020;

		public static final int corner_red0 = 0x7f020021;

		public static final int corner_return = 0x7f020022;

		public static final int corner_tab_0 = 0x7f020023;

		public static final int corner_tab_0_s = 0x7f020024;

		public static final int corner_tab_1 = 0x7f020025;

		public static final int corner_tab_1_s = 0x7f020026;

		public static final int corner_white = 0x7f020027;

		public static final int corner_white_s = 0x7f020028;

		public static final int default_design = 0x7f020029;

		public static final int default_ptr_flip = 0x7f02002a;

		public static final int default_ptr_rotate = 0x7f02002b;

		public static final int ic_back = 0x7f02002c;

		public static final int ic_back_h = 0x7f02002d;

		public static final int ic_call = 0x7f02002e;

		public static final int ic_call_s = 0x7f02002f;

		public static final int ic_camera = 0x7f020030;

		public static final int ic_check = 0x7f020031;

		public static final int ic_check_arrow = 0x7f020032;

		public static final int ic_check_pic = 0x7f020033;

		public static final int ic_check_pic_s = 0x7f020034;

		public static final int ic_check_s = 0x7f020035;

		public static final int ic_del = 0x7f020036;

		public static final int ic_image = 0x7f020037;

		public static final int ic_image_s = 0x7f020038;

		public static final int ic_launcher = 0x7f020039;

		public static final int ic_left_0 = 0x7f02003a;

		public static final int ic_left_1 = 0x7f02003b;

		public static final int ic_left_2 = 0x7f02003c;

		public static final int ic_left_3 = 0x7f02003d;

		public static final int ic_left_4 = 0x7f02003e;

		public static final int ic_left_5 = 0x7f02003f;

		public static final int ic_main_0 = 0x7f020040;

		public static final int ic_main_1 = 0x7f020041;

		public static final int ic_main_2 = 0x7f020042;

		public static final int ic_main_3 = 0x7f020043;

		public static final int ic_main_left = 0x7f020044;

		public static final int ic_main_left_s = 0x7f020045;

		public static final int ic_main_right = 0x7f020046;

		public static final int ic_main_right_s = 0x7f020047;

		public static final int ic_notice_new = 0x7f020048;

		public static final int ic_notice_new_s = 0x7f020049;

		public static final int ic_notify_status = 0x7f02004a;

		public static final int ic_play = 0x7f02004b;

		public static final int ic_play_s = 0x7f02004c;

		public static final int ic_pwd = 0x7f02004d;

		public static final int ic_pwd_h = 0x7f02004e;

		public static final int ic_record = 0x7f02004f;

		public static final int ic_record_s = 0x7f020050;

		public static final int ic_repair = 0x7f020051;

		public static final int ic_repair_s = 0x7f020052;

		public static final int ic_result_back = 0x7f020053;

		public static final int ic_result_finish = 0x7f020054;

		public static final int ic_result_ing = 0x7f020055;

		public static final int ic_result_wait = 0x7f020056;

		public static final int ic_right_menu = 0x7f020057;

		public static final int ic_right_menu_s = 0x7f020058;

		public static final int ic_sms = 0x7f020059;

		public static final int ic_sms_s = 0x7f02005a;

		public static final int ic_star = 0x7f02005b;

		public static final int ic_star_s = 0x7f02005c;

		public static final int ic_tip_alert = 0x7f02005d;

		public static final int ic_tip_cancel = 0x7f02005e;

		public static final int ic_tip_ok = 0x7f02005f;

		public static final int ic_user_clear = 0x7f020060;

		public static final int ic_user_icon = 0x7f020061;

		public static final int ic_voice = 0x7f020062;

		public static final int ic_voice_s = 0x7f020063;

		public static final int indicator_arrow = 0x7f020064;

		public static final int indicator_bg_bottom = 0x7f020065;

		public static final int indicator_bg_top = 0x7f020066;

		public static final int logo_loding = 0x7f020067;

		public static final int myprogress = 0x7f020068;

		public static final int n_start = 0x7f020069;

		public static final int n_start_last = 0x7f02006a;

		public static final int pulltorefresh = 0x7f02006b;

		public static final int rect_black = 0x7f02006c;

		public static final int rect_white = 0x7f02006d;

		public static final int rect_white_s = 0x7f02006e;

		public static final int right_arrow = 0x7f02006f;

		public static final int right_shadow = 0x7f020070;

		public static final int shadow = 0x7f020071;

		public static final int shape_gesture_view_double_click_bg = 0x7f020072;

		public static final int text_white = 0x7f020073;

		public static final int voice_l = 0x7f020074;

		public static final int voice_m = 0x7f020075;

		public static final int voice_p = 0x7f020076;

		public static final int voice_p_a = 0x7f020077;

		public static final int voice_r = 0x7f020078;

		public static final int wait_bg = 0x7f020079;
	}

	public static final class id {

		public static final int action0 = 0x7f050044;

		public static final int action1 = 0x7f050045;

		public static final int action2 = 0x7f050046;

		public static final int action3 = 0x7f050047;

		public static final int action4 = 0x7f050048;

		public static final int action5 = 0x7f050049;

		public static final int action6 = 0x7f05004f;

		public static final int all = 0x7f050057;

		public static final int animation_layout_content = 0x7f05001f;

		public static final int animation_layout_sidebar = 0x7f05001e;

		public static final int arrow = 0x7f050093;

		public static final int attach0 = 0x7f050059;

		public static final int attach1 = 0x7f05005a;

		public static final int attach2 = 0x7f05005b;

		public static final int attach3 = 0x7f05005c;

		public static final int attach4 = 0x7f05005d;

		public static final int attach5 = 0x7f05005e;

		public static final int attach_layout = 0x7f050058;

		public static final int auto_focus = 0x7f050012;

		public static final int both = 0x7f050003;

		public static final int bottom = 0x7f05003e;

		public static final int call = 0x7f05009e;

		public static final int camera = 0x7f05008b;

		public static final int cancel = 0x7f05008d;

		public static final int center = 0x7f0500a6;

		public static final int centerimg = 0x7f0500a7;

		public static final int clear = 0x7f050034;

		public static final int code = 0x7f050084;

		public static final int code_tip = 0x7f050086;

		public static final int contact = 0x7f05009f;

		public static final int content = 0x7f050024;

		public static final int count = 0x7f050099;

		public static final int date = 0x7f050053;

		public static final int datepick = 0x7f050050;

		public static final int decode = 0x7f050013;

		public static final int decode_failed = 0x7f050014;

		public static final int decode_succeeded = 0x7f050015;

		public static final int del = 0x7f05009a;

		public static final int deptname = 0x7f050043;

		public static final int detail = 0x7f050069;

		public static final int dialog_layout = 0x7f05008a;

		public static final int disabled = 0x7f050000;

		public static final int dpPicker = 0x7f050051;

		public static final int encode_failed = 0x7f050016;

		public static final int encode_succeeded = 0x7f050017;

		public static final int etCode = 0x7f050085;

		public static final int etPwd = 0x7f050039;

		public static final int etTel = 0x7f050036;

		public static final int filter = 0x7f050056;

		public static final int fl_inner = 0x7f0500a8;

		public static final int flip = 0x7f050008;

		public static final int forget_pwd = 0x7f05003a;

		public static final int gif = 0x7f050089;

		public static final int gridview = 0x7f050009;

		public static final int head = 0x7f05004c;

		public static final int head_arrowImageView = 0x7f0500ae;

		public static final int head_contentLayout = 0x7f0500ad;

		public static final int head_lastUpdatedTextView = 0x7f0500b1;

		public static final int head_progressBar = 0x7f0500af;

		public static final int head_tipsTextView = 0x7f0500b0;

		public static final int house = 0x7f050097;

		public static final int ibBackR = 0x7f0500a3;

		public static final int icon = 0x7f050041;

		public static final int icon0 = 0x7f05006b;

		public static final int icon1 = 0x7f050073;

		public static final int icon2 = 0x7f05007a;

		public static final int image = 0x7f05005f;

		public static final int img = 0x7f050032;

		public static final int img0 = 0x7f050028;

		public static final int img1 = 0x7f050029;

		public static final int img2 = 0x7f05002a;

		public static final int img3 = 0x7f05002b;

		public static final int img_layout = 0x7f050060;

		public static final int ivToastIcon = 0x7f0500b4;

		public static final int label0 = 0x7f050035;

		public static final int label1 = 0x7f050038;

		public static final int launch_product_query = 0x7f050018;

		public static final int layout = 0x7f050094;

		public static final int layout0 = 0x7f05006a;

		public static final int layout1 = 0x7f050072;

		public static final int layout2 = 0x7f050079;

		public static final int left = 0x7f0500a2;

		public static final int left_house = 0x7f05009b;

		public static final int left_menu = 0x7f05003f;

		public static final int len = 0x7f050068;

		public static final int line = 0x7f05004e;

		public static final int line0 = 0x7f05002e;

		public static final int line1 = 0x7f05002f;

		public static final int line2 = 0x7f050030;

		public static final int line3 = 0x7f050031;

		public static final int listview = 0x7f05003d;

		public static final int llToastView = 0x7f0500b3;

		public static final int ll_center = 0x7f0500a5;

		public static final int ll_list = 0x7f05003c;

		public static final int log0 = 0x7f05006c;

		public static final int log1 = 0x7f050074;

		public static final int log2 = 0x7f05007b;

		public static final int login = 0x7f05003b;

		public static final int logout = 0x7f050083;

		public static final int lvPullToRefresh = 0x7f0500b2;

		public static final int main_radio = 0x7f05000c;

		public static final int main_title = 0x7f0500a1;

		public static final int manualOnly = 0x7f050004;

		public static final int msg = 0x7f050090;

		public static final int name = 0x7f050042;

		public static final int number = 0x7f050055;

		public static final int ok = 0x7f050091;

		public static final int photo = 0x7f05004d;

		public static final int pic = 0x7f05008c;

		public static final int processBar = 0x7f050092;

		public static final int pullDownFromTop = 0x7f050005;

		public static final int pullFromEnd = 0x7f050002;

		public static final int pullFromStart = 0x7f050001;

		public static final int pullUpFromBottom = 0x7f050006;

		public static final int pull_to_refresh_image = 0x7f0500a9;

		public static final int pull_to_refresh_progress = 0x7f0500aa;

		public static final int pull_to_refresh_sub_text = 0x7f0500ac;

		public static final int pull_to_refresh_text = 0x7f0500ab;

		public static final int pwd = 0x7f05007e;

		public static final int pwd0 = 0x7f050080;

		public static final int pwd1 = 0x7f050081;

		public static final int quit = 0x7f050019;

		public static final int radio_button0 = 0x7f05000d;

		public static final int radio_button1 = 0x7f05000e;

		public static final int radio_button2 = 0x7f05000f;

		public static final int radio_button3 = 0x7f050010;

		public static final int radio_button4 = 0x7f050011;

		public static final int record = 0x7f05008f;

		public static final int restart_preview = 0x7f05001a;

		public static final int result = 0x7f050095;

		public static final int result_detail = 0x7f05006e;

		public static final int return_scan_result = 0x7f05001b;

		public static final int right = 0x7f0500a4;

		public static final int right_house = 0x7f05009c;

		public static final int right_list = 0x7f05004b;

		public static final int right_menu = 0x7f05004a;

		public static final int rotate = 0x7f050007;

		public static final int scrollview = 0x7f05000b;

		public static final int search_book_contents_failed = 0x7f05001c;

		public static final int search_book_contents_succeeded = 0x7f05001d;

		public static final int seconds = 0x7f05008e;

		public static final int setting_list_item_contenter = 0x7f050020;

		public static final int show = 0x7f050037;

		public static final int star0 = 0x7f050025;

		public static final int star1 = 0x7f050026;

		public static final int star2 = 0x7f050027;

		public static final int statusname = 0x7f050061;

		public static final int tab0 = 0x7f050021;

		public static final int tab1 = 0x7f050022;

		public static final int tab2 = 0x7f05002c;

		public static final int tab3 = 0x7f05002d;

		public static final int tel = 0x7f0500a0;

		public static final int text = 0x7f05009d;

		public static final int time = 0x7f050096;

		public static final int time0 = 0x7f05006d;

		public static final int time1 = 0x7f050075;

		public static final int time2 = 0x7f05007c;

		public static final int tip = 0x7f050054;

		public static final int title = 0x7f050052;

		public static final int top = 0x7f05007d;

		public static final int top_layout = 0x7f050098;

		public static final int topline = 0x7f05007f;

		public static final int tvToastText = 0x7f0500b5;

		public static final int user = 0x7f050040;

		public static final int value0 = 0x7f050087;

		public static final int value1 = 0x7f050088;

		public static final int version = 0x7f050082;

		public static final int view1 = 0x7f05006f;

		public static final int view2 = 0x7f050070;

		public static final int view3 = 0x7f050076;

		public static final int view4 = 0x7f050077;

		public static final int voice = 0x7f050033;

		public static final int voice_l = 0x7f050063;

		public static final int voice_layout = 0x7f050062;

		public static final int voice_m = 0x7f050064;

		public static final int voice_p = 0x7f050066;

		public static final int voice_p_a = 0x7f050067;

		public static final int voice_r = 0x7f050065;

		public static final int vp = 0x7f050023;

		public static final int vtime1 = 0x7f050071;

		public static final int vtime2 = 0x7f050078;

		public static final int webview = 0x7f05000a;
	}

	public static final class integer {

		public static final int num_cols = 0x7f080000;
	}

	public static final class layout {

		public static final int activity_house_deal = 0x7f030000;

		public static final int activity_house_detail = 0x7f030001;

		public static final int activity_house_list = 0x7f030002;

		public static final int activity_house_new = 0x7f030003;

		public static final int activity_image_show = 0x7f030004;

		public static final int activity_image_show0 = 0x7f030005;

		public static final int activity_login = 0x7f030006;

		public static final int activity_main = 0x7f030007;

		public static final int activity_notice_create = 0x7f030008;

		public static final int activity_notice_detail = 0x7f030009;

		public static final int activity_notice_input = 0x7f03000a;

		public static final int activity_notice_list = 0x7f03000b;

		public static final int activity_notice_receiver = 0x7f03000c;

		public static final int activity_notice_tackle = 0x7f03000d;

		public static final int activity_notice_type = 0x7f03000e;

		public static final int activity_repair_contact = 0x7f03000f;

		public static final int activity_repair_create = 0x7f030010;

		public static final int activity_repair_detail = 0x7f030011;

		public static final int activity_repair_list = 0x7f030012;

		public static final int activity_select_home = 0x7f030013;

		public static final int activity_set_password = 0x7f030014;

		public static final int activity_settings = 0x7f030015;

		public static final int activity_sub_house_list = 0x7f030016;

		public static final int activity_tel_code = 0x7f030017;

		public static final int activity_tel_contants_layout = 0x7f030018;

		public static final int activity_user_info = 0x7f030019;

		public static final int activity_webview = 0x7f03001a;

		public static final int activity_welcome = 0x7f03001b;

		public static final int dialog_img_choose = 0x7f03001c;

		public static final int dialog_record = 0x7f03001d;

		public static final int dialog_tip = 0x7f03001e;

		public static final int dialog_wait = 0x7f03001f;

		public static final int item_house = 0x7f030020;

		public static final int item_main = 0x7f030021;

		public static final int item_notice = 0x7f030022;

		public static final int item_notice_receiver = 0x7f030023;

		public static final int item_notice_type = 0x7f030024;

		public static final int item_repair = 0x7f030025;

		public static final int item_repair_contact = 0x7f030026;

		public static final int item_right_menu = 0x7f030027;

		public static final int item_right_menu_group = 0x7f030028;

		public static final int item_select_home = 0x7f030029;

		public static final int item_sub_house = 0x7f03002a;

		public static final int part_title = 0x7f03002b;

		public static final int pull_to_refresh_header_horizontal = 0x7f03002c;

		public static final int pull_to_refresh_header_vertical = 0x7f03002d;

		public static final int pulllist_head = 0x7f03002e;

		public static final int pulltorefresh_test = 0x7f03002f;

		public static final int toast_custom_view = 0x7f030030;
	}

	public static final class string {

		public static final int action_settings = 0x7f070008;

		public static final int app_name = 0x7f070006;

		public static final int hello_world = 0x7f070007;

		public static final int pull_to_refresh_from_bottom_pull_label = 0x7f070003;

		public static final int pull_to_refresh_from_bottom_refreshing_label = 0x7f070005;

		public static final int pull_to_refresh_from_bottom_release_label = 0x7f070004;

		public static final int pull_to_refresh_pull_label = 0x7f070000;

		public static final int pull_to_refresh_refreshing_label = 0x7f070002;

		public static final int pull_to_refresh_release_label = 0x7f070001;

		public static final int pull_to_refresh_tap_label = 0x7f070009;

		public static final int title_activity_notice_list = 0x7f07000a;
	}

	public static final class style {

		public static final int AppTheme = 0x7f090000;

		public static final int Dialog_Fullscreen = 0x7f090005;

		public static final int MyDialogStyle = 0x7f090008;

		public static final int Theme_Transparent = 0x7f090007;

		public static final int bt_list = 0x7f090002;

		public static final int dialog = 0x7f090004;

		public static final int dialog_full = 0x7f090006;

		public static final int iv_list = 0x7f090003;

		public static final int shequ = 0x7f090009;

		public static final int weibo_tab = 0x7f090001;
	}

	public static final class styleable {

		public static final int[] PullToRefresh = { 0x7f010000, 0x7f010001,
				0x7f010002, 0x7f010003, 0x7f010004, 0x7f010005, 0x7f010006,
				0x7f010007, 0x7f010008, 0x7f010009, 0x7f01000a, 0x7f01000b,
				0x7f01000c, 0x7f01000d, 0x7f01000e, 0x7f01000f, 0x7f010010,
				0x7f010011, 0x7f010012 };

		public static final int PullToRefresh_ptrAdapterViewBackground = 16;

		public static final int PullToRefresh_ptrAnimationStyle = 12;

		public static final int PullToRefresh_ptrDrawable = 6;

		public static final int PullToRefresh_ptrDrawableBottom = 18;

		public static final int PullToRefresh_ptrDrawableEnd = 8;

		public static final int PullToRefresh_ptrDrawableStart = 7;

		public static final int PullToRefresh_ptrDrawableTop = 17;

		public static final int PullToRefresh_ptrHeaderBackground = 1;

		public static final int PullToRefresh_ptrHeaderSubTextColor = 3;

		public static final int PullToRefresh_ptrHeaderTextAppearance = 10;

		public static final int PullToRefresh_ptrHeaderTextColor = 2;

		public static final int PullToRefresh_ptrListViewExtrasEnabled = 14;

		public static final int PullToRefresh_ptrMode = 4;

		public static final int PullToRefresh_ptrOverScroll = 9;

		public static final int PullToRefresh_ptrRefreshableViewBackground = 0;

		public static final int PullToRefresh_ptrRotateDrawableWhilePulling = 15;

		public static final int PullToRefresh_ptrScrollingWhileRefreshingEnabled = 13;

		public static final int PullToRefresh_ptrShowIndicator = 5;

		public static final int PullToRefresh_ptrSubHeaderTextAppearance = 11;
	}
}
