package com.fenvovel.doudouyou.android.autonavi;

public final class R {

	public static final class string {
		public static final int API_KEY = 0x7f080000;
		public static final int a_ke_su = 0x7f080001;
		public static final int a_le_tai = 0x7f080002;
		public static final int a_tu_shi = 0x7f080003;
		public static final int about_app_version = 0x7f080004;
		public static final int about_contact_email = 0x7f080005;
		public static final int about_contact_website = 0x7f080006;
		public static final int about_contact_wx = 0x7f080007;
		public static final int about_copyright = 0x7f080008;
		public static final int about_title = 0x7f080009;
		public static final int account_email_exist = 0x7f08000a;
		public static final int account_locked = 0x7f08000b;
		public static final int account_nickname_exist = 0x7f08000c;
		public static final int account_oldpassword_invalid = 0x7f08000d;
		public static final int account_phone_exist = 0x7f08000e;
		public static final int account_phone_not_exist = 0x7f08000f;
		public static final int act_peaple_enough = 0x7f080010;
		public static final int act_save_phototosdcard = 0x7f080011;
		public static final int activity_comment_format = 0x7f080012;
		public static final int activity_invite_empty = 0x7f080013;
		public static final int activity_right_button_Label = 0x7f080014;
		public static final int age = 0x7f080015;
		public static final int age_type_1 = 0x7f080016;
		public static final int age_type_2 = 0x7f080017;
		public static final int age_type_3 = 0x7f080018;
		public static final int age_type_4 = 0x7f080019;
		public static final int age_type_5 = 0x7f08001a;
		public static final int age_unit = 0x7f08001b;
		public static final int alert_dialog_cancel = 0x7f08001c;
		public static final int alert_dialog_ignore = 0x7f08001d;
		public static final int alert_dialog_ok = 0x7f08001e;
		public static final int alert_dialog_upgrade = 0x7f08001f;
		public static final int alert_dialog_upgrade2 = 0x7f080020;
		public static final int alread_is_member = 0x7f080021;
		public static final int an_hui_province = 0x7f080022;
		public static final int an_ji = 0x7f080023;
		public static final int an_kang = 0x7f080024;
		public static final int an_qing = 0x7f080025;
		public static final int an_qiu = 0x7f080026;
		public static final int an_shan = 0x7f080027;
		public static final int an_shun = 0x7f080028;
		public static final int an_yang = 0x7f080029;
		public static final int answer_option_hint = 0x7f08002a;
		public static final int answer_too_short = 0x7f08002b;
		public static final int ao_men = 0x7f08002c;
		public static final int app_name = 0x7f08002d;
		public static final int apply_group_no_reply_24hour = 0x7f08002e;
		public static final int apply_guest_too_much_forbid = 0x7f08002f;
		public static final int apply_guest_too_much_hint = 0x7f080030;
		public static final int apply_have_not_love_info = 0x7f080031;
		public static final int apply_join_group = 0x7f080032;
		public static final int apply_not_anymore = 0x7f080033;
		public static final int aquarius_text = 0x7f080034;
		public static final int ar_event_not_match = 0x7f080035;
		public static final int aries_text = 0x7f080036;
		public static final int at_group_member_title = 0x7f080037;
		public static final int at_weibo_frd = 0x7f080038;
		public static final int at_weibo_frd2 = 0x7f080039;
		public static final int audio_introduce_length_short = 0x7f08003a;
		public static final int auth_code_error = 0x7f08003b;
		public static final int auth_code_invalid = 0x7f08003c;
		public static final int auth_moderator_hint = 0x7f08003d;
		public static final int auth_moderator_now = 0x7f08003e;
		public static final int auth_moderator_room_null = 0x7f08003f;
		public static final int auth_moderator_title = 0x7f080040;
		public static final int authentication_email_has_used = 0x7f080041;
		public static final int authentication_phone_has_used = 0x7f080042;
		public static final int auto_luck_hall_get_faveror_title = 0x7f080043;
		public static final int auto_luck_room_deleted = 0x7f080044;
		public static final int auto_luck_status = 0x7f080045;
		public static final int ba_zhong = 0x7f080046;
		public static final int bai_cheng = 0x7f080047;
		public static final int bai_shan = 0x7f080048;
		public static final int bai_yin = 0x7f080049;
		public static final int bai_yu = 0x7f08004a;
		public static final int bao_ding = 0x7f08004b;
		public static final int bao_ji = 0x7f08004c;
		public static final int bao_shan = 0x7f08004d;
		public static final int bao_tou = 0x7f08004e;
		public static final int be_blocked = 0x7f08004f;
		public static final int be_blocked_cannot_do = 0x7f080050;
		public static final int bei_hai = 0x7f080051;
		public static final int bei_jing = 0x7f080052;
		public static final int ben_xi = 0x7f080053;
		public static final int beng_bu = 0x7f080054;
		public static final int billing_not_supported_message = 0x7f080055;
		public static final int billing_not_supported_type_message = 0x7f080056;
		public static final int bin_zhou = 0x7f080057;
		public static final int bind_position_switch = 0x7f080058;
		public static final int bind_title = 0x7f080059;
		public static final int birthday_cannot_changed = 0x7f08005a;
		public static final int birthday_cannot_changed_hint = 0x7f08005b;
		public static final int block_list_empty = 0x7f08005c;
		public static final int blog_auto_synchronous = 0x7f08005d;
		public static final int blog_expire = 0x7f08005e;
		public static final int blog_lable_text = 0x7f08005f;
		public static final int blog_qq_text = 0x7f080060;
		public static final int blog_sina_text = 0x7f080061;
		public static final int blog_tencent_text = 0x7f080062;
		public static final int blog_wx_frd_text = 0x7f080063;
		public static final int bo_le = 0x7f080064;
		public static final int buy_gift_success = 0x7f080065;
		public static final int cancel_author = 0x7f080066;
		public static final int cancel_dialog_title = 0x7f080067;
		public static final int cancer_text = 0x7f080068;
		public static final int cang_zhou = 0x7f080069;
		public static final int cannot_add_note_no_relationship = 0x7f08006a;
		public static final int cannot_apply_age_limited = 0x7f08006b;
		public static final int cannot_bind_another_qq_acount = 0x7f08006c;
		public static final int cannot_bind_another_sina_account = 0x7f08006d;
		public static final int cannot_block_admin_account = 0x7f08006e;
		public static final int cannot_favotite = 0x7f08006f;
		public static final int cannot_find_email = 0x7f080070;
		public static final int cannot_find_matched_encounter = 0x7f080071;
		public static final int cannot_make_friend_myself = 0x7f080072;
		public static final int cannot_review_admin_account = 0x7f080073;
		public static final int cannot_share = 0x7f080074;
		public static final int capricorn_text = 0x7f080075;
		public static final int certified_name_cancel_message = 0x7f080076;
		public static final int certified_name_cancel_title = 0x7f080077;
		public static final int certifiy_check_code = 0x7f080078;
		public static final int certify_active_email = 0x7f080079;
		public static final int certify_bind_mobile_btn = 0x7f08007a;
		public static final int certify_bind_mobile_success = 0x7f08007b;
		public static final int certify_bind_mobile_title = 0x7f08007c;
		public static final int certify_code = 0x7f08007d;
		public static final int certify_error_phone_prompt = 0x7f08007e;
		public static final int certify_hint_bind_mobile = 0x7f08007f;
		public static final int certify_hint_new_password = 0x7f080080;
		public static final int certify_hint_your_phone = 0x7f080081;
		public static final int certify_label_phone = 0x7f080082;
		public static final int certify_label_phone1 = 0x7f080083;
		public static final int certify_null_phone_prompt = 0x7f080084;
		public static final int chang_chun = 0x7f080085;
		public static final int chang_de = 0x7f080086;
		public static final int chang_ji = 0x7f080087;
		public static final int chang_sha = 0x7f080088;
		public static final int chang_shu = 0x7f080089;
		public static final int chang_tian = 0x7f08008a;
		public static final int chang_yi = 0x7f08008b;
		public static final int chang_zhou = 0x7f08008c;
		public static final int chao_hu = 0x7f08008d;
		public static final int chao_zhou = 0x7f08008e;
		public static final int charge_value_fail = 0x7f08008f;
		public static final int charge_value_fail_common = 0x7f080090;
		public static final int charge_value_init_failure = 0x7f080091;
		public static final int charge_value_successful = 0x7f080092;
		public static final int charge_value_title = 0x7f080093;
		public static final int charge_value_unit = 0x7f080094;
		public static final int charge_value_verifing = 0x7f080095;
		public static final int charge_value_verify_failure = 0x7f080096;
		public static final int charge_value_vip_extra = 0x7f080097;
		public static final int chat_add_group_label = 0x7f080098;
		public static final int chat_add_user_label = 0x7f080099;
		public static final int chat_alert_resend_message = 0x7f08009a;
		public static final int chat_alert_resend_title = 0x7f08009b;
		public static final int chat_alert_unsupportmedia = 0x7f08009c;
		public static final int chat_at_me = 0x7f08009d;
		public static final int chat_audio = 0x7f08009e;
		public static final int chat_audio_body = 0x7f08009f;
		public static final int chat_cue_otheronly_eachother_follow = 0x7f0800a0;
		public static final int chat_cue_otheronly_follow = 0x7f0800a1;
		public static final int chat_cue_switch_handsfree = 0x7f0800a2;
		public static final int chat_cue_you_blocked = 0x7f0800a3;
		public static final int chat_delete_alert_message = 0x7f0800a4;
		public static final int chat_delete_alert_title = 0x7f0800a5;
		public static final int chat_delete_all_alert_message = 0x7f0800a6;
		public static final int chat_delete_record = 0x7f0800a7;
		public static final int chat_delivered = 0x7f0800a8;
		public static final int chat_history = 0x7f0800a9;
		public static final int chat_history_unread = 0x7f0800aa;
		public static final int chat_inputting = 0x7f0800ab;
		public static final int chat_leave_go_of = 0x7f0800ac;
		public static final int chat_may_cancel = 0x7f0800ad;
		public static final int chat_member_join = 0x7f0800ae;
		public static final int chat_no_history_prompt = 0x7f0800af;
		public static final int chat_photo = 0x7f0800b0;
		public static final int chat_photo_body = 0x7f0800b1;
		public static final int chat_recording = 0x7f0800b2;
		public static final int chat_second = 0x7f0800b3;
		public static final int chat_select_title = 0x7f0800b4;
		public static final int chat_send_message_prompt = 0x7f0800b5;
		public static final int chat_video = 0x7f0800b6;
		public static final int chat_video_body = 0x7f0800b7;
		public static final int checkin_award_content = 0x7f0800b8;
		public static final int checkin_award_credit1 = 0x7f0800b9;
		public static final int checkin_award_credit2 = 0x7f0800ba;
		public static final int checkin_award_credit3 = 0x7f0800bb;
		public static final int checkin_award_credit4 = 0x7f0800bc;
		public static final int checkin_award_credit5 = 0x7f0800bd;
		public static final int checkin_award_credit6 = 0x7f0800be;
		public static final int checkin_award_credit7 = 0x7f0800bf;
		public static final int checkin_award_title = 0x7f0800c0;
		public static final int checkin_title = 0x7f0800c1;
		public static final int cheng_de = 0x7f0800c2;
		public static final int cheng_du = 0x7f0800c3;
		public static final int cheng_zhou = 0x7f0800c4;
		public static final int chi_feng = 0x7f0800c5;
		public static final int china = 0x7f0800c6;
		public static final int chong_qing = 0x7f0800c7;
		public static final int chong_zhou = 0x7f0800c8;
		public static final int chu_zhou = 0x7f0800c9;
		public static final int comment_cancel_message = 0x7f0800ca;
		public static final int comment_cancel_prompt = 0x7f0800cb;
		public static final int comment_cancel_title = 0x7f0800cc;
		public static final int comment_hint = 0x7f0800cd;
		public static final int comment_max_length = 0x7f0800ce;
		public static final int comment_null_message = 0x7f0800cf;
		public static final int comment_reply_cancel_title = 0x7f0800d0;
		public static final int comment_reply_max_length = 0x7f0800d1;
		public static final int confirm_install = 0x7f0800d2;
		public static final int confirm_install_hint = 0x7f0800d3;
		public static final int confirm_password_error = 0x7f0800d4;
		public static final int confirm_password_hint = 0x7f0800d5;
		public static final int confirm_password_text = 0x7f0800d6;
		public static final int constellation_type_1 = 0x7f0800d7;
		public static final int constellation_type_10 = 0x7f0800d8;
		public static final int constellation_type_11 = 0x7f0800d9;
		public static final int constellation_type_12 = 0x7f0800da;
		public static final int constellation_type_13 = 0x7f0800db;
		public static final int constellation_type_2 = 0x7f0800dc;
		public static final int constellation_type_3 = 0x7f0800dd;
		public static final int constellation_type_4 = 0x7f0800de;
		public static final int constellation_type_5 = 0x7f0800df;
		public static final int constellation_type_6 = 0x7f0800e0;
		public static final int constellation_type_7 = 0x7f0800e1;
		public static final int constellation_type_8 = 0x7f0800e2;
		public static final int constellation_type_9 = 0x7f0800e3;
		public static final int contact_null_prompt = 0x7f0800e4;
		public static final int content_not_found = 0x7f0800e5;
		public static final int content_null_label = 0x7f0800e6;
		public static final int copy_chat_message = 0x7f0800e7;
		public static final int copy_comment_message = 0x7f0800e8;
		public static final int copy_detail_message = 0x7f0800e9;
		public static final int copy_successful = 0x7f0800ea;
		public static final int copy_title = 0x7f0800eb;
		public static final int create_group_commit = 0x7f0800ec;
		public static final int create_group_create_label = 0x7f0800ed;
		public static final int create_group_hint = 0x7f0800ee;
		public static final int create_group_icon_hint = 0x7f0800ef;
		public static final int create_group_icon_null = 0x7f0800f0;
		public static final int create_group_location_null = 0x7f0800f1;
		public static final int create_group_location_search_type1 = 0x7f0800f2;
		public static final int create_group_location_search_type2 = 0x7f0800f3;
		public static final int create_group_location_search_type3 = 0x7f0800f4;
		public static final int create_group_location_type = 0x7f0800f5;
		public static final int create_group_location_type1 = 0x7f0800f6;
		public static final int create_group_location_type2 = 0x7f0800f7;
		public static final int create_group_location_type3 = 0x7f0800f8;
		public static final int create_group_name_hint = 0x7f0800f9;
		public static final int create_group_name_warning = 0x7f0800fa;
		public static final int create_group_notice_hint = 0x7f0800fb;
		public static final int create_group_notice_warning = 0x7f0800fc;
		public static final int create_group_ok_message = 0x7f0800fd;
		public static final int create_group_ok_title = 0x7f0800fe;
		public static final int create_group_reset_name_hint = 0x7f0800ff;
		public static final int create_group_select_location = 0x7f080100;
		public static final int create_group_title = 0x7f080101;
		public static final int create_room_fail_warning = 0x7f080102;
		public static final int create_room_review_warning = 0x7f080103;
	}

	public static final class styleable {
		public static final int[] MarqueeView = { 0x7f010000, 0x7f010001,
				0x7f010002, 0x7f010003 };
		public static final int MarqueeView_autoStart = 2;
		public static final int MarqueeView_onlyMoveOutAnimation = 3;
		public static final int MarqueeView_pause = 1;
		public static final int MarqueeView_speed = 0;

		/**
		 * Attributes that can be used with a PullToRefreshView.
		 * 
		 * @see #PullToRefreshView_has_foot_loading
		 * @see #PullToRefreshView_has_head_loading
		 */
		public static final int[] PullToRefreshView = { 0x7f010004, 0x7f010005 };
		/**
		 * <p>
		 * This symbol is the offset where the
		 * {@link com.fenvovel.doudouyou.android.autonavi.R.attr#has_foot_loading}
		 * attribute's value can be found in the
		 * {@link #PullToRefreshView} array.
		 * 
		 * @attr name com.fenvovel.doudouyou.android.autonavi:has_foot_loading
		 */
		public static final int PullToRefreshView_has_foot_loading = 1;
		/**
		 * <p>
		 * This symbol is the offset where the
		 * {@link com.fenvovel.doudouyou.android.autonavi.R.attr#has_head_loading}
		 * attribute's value can be found in the
		 * {@link #PullToRefreshView} array.
		 * 
		 * @attr name com.fenvovel.doudouyou.android.autonavi:has_head_loading
		 */
		public static final int PullToRefreshView_has_head_loading = 0;

		public static final int[] SelectableRoundedImageView = { 0x0101011d,
				0x7f010006, 0x7f010007, 0x7f010008, 0x7f010009, 0x7f01000a,
				0x7f01000b, 0x7f01000c, 0x7f01000d };
		public static final int SelectableRoundedImageView_android_scaleType = 0;
		public static final int SelectableRoundedImageView_sriv_border_color = 6;
		public static final int SelectableRoundedImageView_sriv_border_width = 5;
		public static final int SelectableRoundedImageView_sriv_left_bottom_corner_radius = 3;
		public static final int SelectableRoundedImageView_sriv_left_top_corner_radius = 1;
		public static final int SelectableRoundedImageView_sriv_mutate_background = 7;
		public static final int SelectableRoundedImageView_sriv_oval = 8;
		public static final int SelectableRoundedImageView_sriv_right_bottom_corner_radius = 4;
		public static final int SelectableRoundedImageView_sriv_right_top_corner_radius = 2;

		/**
		 * Attributes that can be used with a SwipeFlingAdapterView.
		 * 
		 * @see #SwipeFlingAdapterView_SwipeFlingStyle
		 * @see #SwipeFlingAdapterView_max_visible
		 * @see #SwipeFlingAdapterView_min_adapter_stack
		 * @see #SwipeFlingAdapterView_rotation_degrees
		 */
		public static final int[] SwipeFlingAdapterView = { 0x7f01000e,
				0x7f01000f, 0x7f010010, 0x7f010011 };
		/**
		 * <p>
		 * This symbol is the offset where the
		 * {@link com.fenvovel.doudouyou.android.autonavi.R.attr#SwipeFlingStyle}
		 * attribute's value can be found in the
		 * {@link #SwipeFlingAdapterView} array.
		 * 
		 * @attr name com.fenvovel.doudouyou.android.autonavi:SwipeFlingStyle
		 */
		public static final int SwipeFlingAdapterView_SwipeFlingStyle = 0;
		/**
		 * <p>
		 * This symbol is the offset where the
		 * {@link com.fenvovel.doudouyou.android.autonavi.R.attr#max_visible}
		 * attribute's value can be found in the
		 * {@link #SwipeFlingAdapterView} array.
		 * 
		 * @attr name com.fenvovel.doudouyou.android.autonavi:max_visible
		 */
		public static final int SwipeFlingAdapterView_max_visible = 3;
		/**
		 * <p>
		 * This symbol is the offset where the
		 * {@link com.fenvovel.doudouyou.android.autonavi.R.attr#min_adapter_stack}
		 * attribute's value can be found in the
		 * {@link #SwipeFlingAdapterView} array.
		 * 
		 * @attr name com.fenvovel.doudouyou.android.autonavi:min_adapter_stack
		 */
		public static final int SwipeFlingAdapterView_min_adapter_stack = 2;
		/**
		 * <p>
		 * This symbol is the offset where the
		 * {@link com.fenvovel.doudouyou.android.autonavi.R.attr#rotation_degrees}
		 * attribute's value can be found in the
		 * {@link #SwipeFlingAdapterView} array.
		 * 
		 * @attr name com.fenvovel.doudouyou.android.autonavi:rotation_degrees
		 */
		public static final int SwipeFlingAdapterView_rotation_degrees = 1;
	};

	public static final class style {
		public static final int CategoryTextView = 0x7f090000;
		public static final int CustomWindowTitleBackground = 0x7f090001;
		public static final int DataSheetAnimation = 0x7f090002;
		public static final int DateHistoryHeadIconStyle = 0x7f090003;
		public static final int DateHistoryStyle = 0x7f090004;
		public static final int DateRoomBottomButtonsStatus = 0x7f090005;
		public static final int DateSuccessNumber = 0x7f090006;
		public static final int DateSuccessViewGap = 0x7f090007;
		public static final int DateUserPhotos = 0x7f090008;
		public static final int DateWaittingQueueResetOrder = 0x7f090009;
		public static final int Dialog = 0x7f09000a;
		public static final int Dialog_loading = 0x7f09000b;
		public static final int Dialog_loading_noDim = 0x7f09000c;
		public static final int FindPageSperatorGap = 0x7f09000d;
		public static final int FindPageSperatorLine = 0x7f09000e;
		public static final int FindPageTextView = 0x7f09000f;
		public static final int GuidePageImage = 0x7f090010;
		public static final int IntroductionTextView = 0x7f090011;
		public static final int JoinHandsBarBackTextStyle = 0x7f090012;
		public static final int JoinHandsBarRankStyle = 0x7f090013;
		public static final int JoinHandsBarSperatorLine = 0x7f090014;
		public static final int JoinHandsBarTextStyle = 0x7f090015;
		public static final int MyCheckBox = 0x7f090016;
		public static final int MyTransparent = 0x7f090017;
		public static final int PlaceHolderView = 0x7f090018;
		public static final int ProgressDialogTheme = 0x7f090019;
		public static final int RoomTagStyle = 0x7f09001a;
		public static final int SignUpButton = 0x7f09001b;
		public static final int SpeechApiButton = 0x7f09001c;
		public static final int SpeechApiLauncherTheme = 0x7f09001d;
		public static final int SpeechApiPreferenceCategory = 0x7f09001e;
		public static final int SpeechApiPreferenceTheme = 0x7f09001f;
		public static final int SpeechApiTheme = 0x7f090020;
		public static final int SpeechApiWindowTitle = 0x7f090021;
		public static final int SpeechApiWindowTitleBackground = 0x7f090022;
		public static final int SwipeFling = 0x7f090023;
		public static final int Transparent = 0x7f090024;
		public static final int UserInfoGap = 0x7f090025;
		public static final int activityGpsTitlebar = 0x7f090026;
		public static final int activityTitlebar = 0x7f090027;
		public static final int button_style = 0x7f090028;
		public static final int comment_style = 0x7f090029;
		public static final int dialog_backgroud_theme = 0x7f09002a;
		public static final int h_weight_w_full = 0x7f09002b;
		public static final int h_weight_w_wrap = 0x7f09002c;
		public static final int hint_text_style = 0x7f09002d;
		public static final int item_white11__style = 0x7f09002e;
		public static final int main_tabunfocus_style = 0x7f09002f;
		public static final int popwin_anim_style = 0x7f090030;
		public static final int select_guest_backgroud_theme = 0x7f090031;
		public static final int share_dialog_backgroud_theme = 0x7f090032;
		public static final int signin_button_style = 0x7f090033;
		public static final int style_000000_10 = 0x7f090034;
		public static final int style_000000_11 = 0x7f090035;
		public static final int style_000000_12 = 0x7f090036;
		public static final int style_000000_13 = 0x7f090037;
		public static final int style_000000_14 = 0x7f090038;
		public static final int style_000000_15 = 0x7f090039;
		public static final int style_000000_16 = 0x7f09003a;
		public static final int style_000000_18 = 0x7f09003b;
		public static final int style_000000_19 = 0x7f09003c;
		public static final int style_000000_20 = 0x7f09003d;
		public static final int style_000000_28 = 0x7f09003e;
		public static final int style_0072bc_11 = 0x7f09003f;
		public static final int style_223366_12 = 0x7f090040;
		public static final int style_555555_13 = 0x7f090041;
		public static final int style_565656_11 = 0x7f090042;
		public static final int style_707070_11 = 0x7f090043;
		public static final int style_707070_13 = 0x7f090044;
		public static final int style_707070_16 = 0x7f090045;
		public static final int style_707070_18 = 0x7f090046;
		public static final int style_7cc576_15 = 0x7f090047;
		public static final int style_959595_10 = 0x7f090048;
		public static final int style_959595_11 = 0x7f090049;
		public static final int style_959595_12 = 0x7f09004a;
		public static final int style_959595_13 = 0x7f09004b;
		public static final int style_959595_15 = 0x7f09004c;
		public static final int style_959595_16 = 0x7f09004d;
		public static final int style_959595_18 = 0x7f09004e;
		public static final int style_959595_20 = 0x7f09004f;
		public static final int style_959595_9 = 0x7f090050;
		public static final int style_bfbfbf_10 = 0x7f090051;
		public static final int style_bfbfbf_12 = 0x7f090052;
		public static final int style_bfbfbf_14 = 0x7f090053;
		public static final int style_c3c3c3_10 = 0x7f090054;
		public static final int style_check_text = 0x7f090055;
		public static final int style_create_group_label = 0x7f090056;
		public static final int style_d3d3d3_11 = 0x7f090057;
		public static final int style_d3d3d3_12 = 0x7f090058;
		public static final int style_d45305_13 = 0x7f090059;
		public static final int style_e3e3e3_11 = 0x7f09005a;
		public static final int style_f29f05_11 = 0x7f09005b;
		public static final int style_ff0000_11 = 0x7f09005c;
		public static final int style_ff5da2_11 = 0x7f09005d;
		public static final int style_ffffff_10 = 0x7f09005e;
		public static final int style_ffffff_11 = 0x7f09005f;
		public static final int style_ffffff_12 = 0x7f090060;
		public static final int style_ffffff_13 = 0x7f090061;
		public static final int style_ffffff_14 = 0x7f090062;
		public static final int style_ffffff_15 = 0x7f090063;
		public static final int style_ffffff_18 = 0x7f090064;
		public static final int style_ffffff_20 = 0x7f090065;
		public static final int style_ffffff_8 = 0x7f090066;
		public static final int style_group_card_14 = 0x7f090067;
		public static final int style_group_card_15 = 0x7f090068;
		public static final int style_label = 0x7f090069;
		public static final int style_list_comment = 0x7f09006a;
		public static final int style_list_comment_photo = 0x7f09006b;
		public static final int style_list_descirption = 0x7f09006c;
		public static final int style_list_descirption_user = 0x7f09006d;
		public static final int style_list_location = 0x7f09006e;
		public static final int style_list_name = 0x7f09006f;
		public static final int style_list_time = 0x7f090070;
		public static final int style_sep_13 = 0x7f090071;
		public static final int style_signature_edit_text = 0x7f090072;
		public static final int style_signin_edit_text = 0x7f090073;
		public static final int style_title = 0x7f090074;
		public static final int titile_unfocus_style_640 = 0x7f090075;
		public static final int titile_unfocus_style_m = 0x7f090076;
		public static final int transparent_backgroud_theme = 0x7f090077;
		public static final int w_full_Button = 0x7f090078;
		public static final int w_full_h_wrap = 0x7f090079;
		public static final int w_h_full = 0x7f09007a;
		public static final int w_weight_h_full = 0x7f09007b;
		public static final int w_weight_h_wrap = 0x7f09007c;
		public static final int w_wrap_h_full = 0x7f09007d;
		public static final int w_wrap_h_wrap = 0x7f09007e;
	};
}
