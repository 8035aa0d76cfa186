package com.fenvovel.doudouyou.android.autonavi;

// Holds the string and raw resource identifier constants.
public final class R {

    public static final class raw {
        public static final int cheer = 0x7f050000;

        public static final int close_light = 0x7f050001;

        public static final int final_fail = 0x7f050002;

        public static final int final_success = 0x7f050003;

        public static final int finished_select_heartgril = 0x7f050004;

        public static final int heartbeat = 0x7f050005;

        public static final int male_enter = 0x7f050006;

        public static final int msg = 0x7f050007;

        public static final int pro_info_front = 0x7f050008;

        public static final int receivedchat = 0x7f050009;

        public static final int sentchat = 0x7f05000a;

        public static final int sudden_die = 0x7f05000b;
    }

    public static final class string {
        public static final int upload_delete_picture_message = 0x7f0805f6;

        public static final int upload_delete_picture_title = 0x7f0805f7;

        public static final int upload_emotion_cancel_message = 0x7f0805f8;

        public static final int upload_emotion_cancel_title = 0x7f0805f9;

        public static final int upload_emotion_show_hint = 0x7f0805fa;

        public static final int upload_image_cancel_message = 0x7f0805fb;

        public static final int upload_image_cancel_title = 0x7f0805fc;

        public static final int upload_image_max_length = 0x7f0805fd;

        public static final int upload_image_show_hint = 0x7f0805fe;

        public static final int upload_info_finish_toast = 0x7f0805ff;

        public static final int upload_info_sended_impression = 0x7f080600;

        public static final int upload_info_unsend_impression = 0x7f080601;

        public static final int upload_message_hint = 0x7f080602;

        public static final int upload_photo_null_prompt = 0x7f080603;

        public static final int upload_photos = 0x7f080604;

        public static final int upload_reverse_geocode_failed = 0x7f080605;

        public static final int upload_select_image_title = 0x7f080606;

        public static final int upload_show_failed = 0x7f080607;

        public static final int upload_show_success = 0x7f080608;

        public static final int upload_take_picture = 0x7f080609;

        public static final int upload_text_null_prompt = 0x7f08060a;

        public static final int upload_unbind_sina_message = 0x7f08060b;

        public static final int upload_unbind_sina_title = 0x7f08060c;

        public static final int upload_unbind_tencent_message = 0x7f08060d;

        public static final int upload_unbind_tencent_title = 0x7f08060e;

        public static final int upload_warning_message = 0x7f08060f;

        public static final int url_cloud_image_chat = 0x7f080610;

        public static final int url_cloud_image_info = 0x7f080611;

        public static final int url_cloud_image_share = 0x7f080612;

        public static final int url_cloud_image_stage = 0x7f080613;

        public static final int url_cloud_video_chat = 0x7f080614;

        public static final int url_cloud_video_introduce = 0x7f080615;

        public static final int url_cloud_video_stage = 0x7f080616;

        public static final int url_cloud_voice_chat = 0x7f080617;

        public static final int url_cloud_voice_introduce = 0x7f080618;

        public static final int url_cloud_voice_stage = 0x7f080619;

        public static final int use_current_location_text = 0x7f08061a;

        public static final int used_integral = 0x7f08061b;

        public static final int used_invite_code = 0x7f08061c;

        public static final int userPro_level = 0x7f08061d;

        public static final int userPro_user_login = 0x7f08061e;

        public static final int user_activity_label = 0x7f08061f;

        public static final int user_addfri = 0x7f080620;

        public static final int user_chat_label = 0x7f080621;

        public static final int user_comment_count_hint = 0x7f080622;

        public static final int user_comment_count_not_enough_hint = 0x7f080623;

        public static final int user_comment_label = 0x7f080624;

        public static final int user_comment_null_hint = 0x7f080625;

        public static final int user_comment_null_hint2 = 0x7f080626;

        public static final int user_company_default = 0x7f080627;

        public static final int user_deleteFollow_alert_message = 0x7f080628;

        public static final int user_deleteFollow_alert_title = 0x7f080629;

        public static final int user_deletefri_alert_message = 0x7f08062a;

        public static final int user_deletefri_alert_title = 0x7f08062b;

        public static final int user_distance_km = 0x7f08062c;

        public static final int user_emotion_null_message = 0x7f08062d;

        public static final int user_enounce = 0x7f08062e;

        public static final int user_favorer = 0x7f08062f;

        public static final int user_group_label = 0x7f080630;

        public static final int user_group_title = 0x7f080631;

        public static final int user_heartbeat = 0x7f080632;

        public static final int user_invite_successful = 0x7f080633;

        public static final int user_is_fail = 0x7f080634;

        public static final int user_is_success = 0x7f080635;

        public static final int user_label_visiter = 0x7f080636;

        public static final int user_location = 0x7f080637;

        public static final int user_luck_null_hint = 0x7f080638;

        public static final int user_luck_null_label = 0x7f080639;

        public static final int user_luck_percent_hint = 0x7f08063a;

        public static final int user_luck_template = 0x7f08063b;

        public static final int user_luck_verify_fail_hint = 0x7f08063c;

        public static final int user_luck_verify_fail_label = 0x7f08063d;

        public static final int user_luck_verifying_hint = 0x7f08063e;

        public static final int user_luck_verifying_label = 0x7f08063f;

        public static final int user_more = 0x7f080640;

        public static final int user_no_activity = 0x7f080641;

        public static final int user_no_luck_event = 0x7f080642;

        public static final int user_number = 0x7f080643;

        public static final int user_number_title = 0x7f080644;

        public static final int user_photo = 0x7f080645;

        public static final int user_pop_add = 0x7f080646;

        public static final int user_pop_delete = 0x7f080647;

        public static final int user_pop_signin = 0x7f080648;

        public static final int user_pop_title = 0x7f080649;

        public static final int user_present_label = 0x7f08064a;

        public static final int user_profile_basic_info = 0x7f08064b;

        public static final int user_profile_basic_info_uncomplete_hint = 0x7f08064c;

        public static final int user_profile_create_room = 0x7f08064d;

        public static final int user_profile_fold_present = 0x7f08064e;

        public static final int user_profile_follower1 = 0x7f08064f;

        public static final int user_profile_follower2 = 0x7f080650;

        public static final int user_profile_host_label = 0x7f080651;

        public static final int user_profile_incoming = 0x7f080652;

        public static final int user_profile_input_content = 0x7f080653;

        public static final int user_profile_input_luck_info = 0x7f080654;

        public static final int user_profile_question_item_null_hint = 0x7f080655;

        public static final int user_profile_question_null_hint = 0x7f080656;

        public static final int user_profile_record_audio = 0x7f080657;

        public static final int user_profile_record_voice_hint = 0x7f080658;

        public static final int user_profile_record_voice_text = 0x7f080659;

        public static final int user_profile_richer_label = 0x7f08065a;

        public static final int user_profile_show_all_present = 0x7f08065b;

        public static final int user_profile_vip_label = 0x7f08065c;

        public static final int user_ranking = 0x7f08065d;

        public static final int user_ranking_empty = 0x7f08065e;

        public static final int user_remove_from_fans = 0x7f08065f;

        public static final int user_report_friend_item1 = 0x7f080660;

        public static final int user_reset_background_text = 0x7f080661;

        public static final int user_reset_headIcon_text = 0x7f080662;

        public static final int user_reset_remark = 0x7f080663;

        public static final int user_send_gift = 0x7f080664;

        public static final int user_send_present = 0x7f080665;

        public static final int user_send_props = 0x7f080666;

        public static final int user_signature = 0x7f080667;

        public static final int user_tag = 0x7f080668;

        public static final int user_unblock = 0x7f080669;

        public static final int user_user_login = 0x7f08066a;

        public static final int user_visitor = 0x7f08066b;

        public static final int user_visitor_count = 0x7f08066c;

        public static final int v462_current_round_had_over = 0x7f08066d;

        public static final int v462_guide_login = 0x7f08066e;

        public static final int v462_guide_register = 0x7f08066f;

        public static final int v462_invite_user_hint = 0x7f080670;

        public static final int v462_leave_message_user_hint = 0x7f080671;

        public static final int v462_on_stage_female_guest_num = 0x7f080672;

        public static final int v462_quick_start = 0x7f080673;

        public static final int v462_quick_start_error = 0x7f080674;

        public static final int v463_create_join_hands_bar = 0x7f080675;

        public static final int v463_date_phase_toast = 0x7f080676;

        public static final int v463_date_room_audience = 0x7f080677;

        public static final int v463_date_room_format_topic = 0x7f080678;

        public static final int v463_date_room_open_time = 0x7f080679;

        public static final int v463_date_room_refresh = 0x7f08067a;

        public static final int v463_date_room_web_view_authorization = 0x7f08067b;

        public static final int v463_date_room_web_view_qa = 0x7f08067c;

        public static final int v463_date_status_can_apply = 0x7f08067d;

        public static final int v463_date_status_had_applyed = 0x7f08067e;

        public static final int v463_date_status_ongoing = 0x7f08067f;

        public static final int v463_date_success_persons = 0x7f080680;

        public static final int v463_date_success_title = 0x7f080681;

        public static final int v463_get_authorization = 0x7f080682;

        public static final int v463_join_hands_bar = 0x7f080683;

        public static final int v463_join_hands_bar_all_room = 0x7f080684;

        public static final int v463_join_hands_bar_create_room = 0x7f080685;

        public static final int v463_join_hands_bar_my_room = 0x7f080686;

        public static final int v463_my_join_hands_bar = 0x7f080687;

        public static final int v463_no_authorization = 0x7f080688;

        public static final int v463_no_photo = 0x7f080689;

        public static final int v463_no_photo_and_no_authorization = 0x7f08068a;

        public static final int v463_publish_image_feeling = 0x7f08068b;

        public static final int v463_recent_visit = 0x7f08068c;

        public static final int v463_recommend_join_hands_bar = 0x7f08068d;

        public static final int v463_room_not_ready_content = 0x7f08068e;

        public static final int v463_room_not_ready_title = 0x7f08068f;

        public static final int v463_room_topic = 0x7f080690;

        public static final int v463_room_topic_max_length = 0x7f080691;

        public static final int v463_room_topic_null = 0x7f080692;

        public static final int v463_sign_up = 0x7f080693;

        public static final int v463_sign_up_2_max = 0x7f080694;

        public static final int v463_sign_up_success_content = 0x7f080695;

        public static final int v463_sign_up_success_title = 0x7f080696;

        public static final int v463_signup_pop_title = 0x7f080697;

        public static final int v463_signup_success = 0x7f080698;

        public static final int v463_start_date = 0x7f080699;

        public static final int v463_user_created = 0x7f08069a;

        public static final int v463_user_hosted = 0x7f08069b;

        public static final int v463_view_income = 0x7f08069c;

        public static final int v463_waitting_assign = 0x7f08069d;

        public static final int v463_week_experience = 0x7f08069e;

        public static final int v463_week_hot = 0x7f08069f;

        public static final int v463_week_money = 0x7f0806a0;

        public static final int v463_week_popularity = 0x7f0806a1;

        public static final int v464_calendar_event_note = 0x7f0806a2;

        public static final int v464_click_2_finish_shoot_video = 0x7f0806a3;

        public static final int v464_click_2_start_shoot_video = 0x7f0806a4;

        public static final int v464_delete_video = 0x7f0806a5;

        public static final int v464_delete_video_content = 0x7f0806a6;

        public static final int v464_delete_video_title = 0x7f0806a7;

        public static final int v464_modify_video = 0x7f0806a8;

        public static final int v464_shoot_short_video = 0x7f0806a9;

        public static final int v464_upload_head_toast = 0x7f0806aa;

        public static final int v464_upload_video = 0x7f0806ab;

        public static final int v464_user_head_icon_title = 0x7f0806ac;

        public static final int v464_user_life_img_title = 0x7f0806ad;

        public static final int v464_user_not_upload = 0x7f0806ae;

        public static final int v464_user_video_title = 0x7f0806af;

        public static final int v464_user_videos = 0x7f0806b0;

        public static final int v464_video_too_short_toast = 0x7f0806b1;

        public static final int v465_toast_need_upload_head_icon = 0x7f0806b2;

        public static final int version_code_too_low = 0x7f0806b3;

        public static final int view_message_detail = 0x7f0806b4;

        public static final int view_room_disable = 0x7f0806b5;

        public static final int vip_center_ddy_money_rest = 0x7f0806b6;

        public static final int vip_center_exchage_prompt = 0x7f0806b7;

        public static final int vip_center_exchage_success = 0x7f0806b8;

        public static final int vip_center_expired = 0x7f0806b9;

        public static final int vip_center_hide_trace = 0x7f0806ba;

        public static final int vip_center_intro = 0x7f0806bb;

        public static final int vip_center_open = 0x7f0806bc;

        public static final int vip_center_open_by_exchange = 0x7f0806bd;

        public static final int vip_center_open_exchage = 0x7f0806be;

        public static final int vip_center_open_value_unit = 0x7f0806bf;

        public static final int vip_center_renewal = 0x7f0806c0;

        public static final int vip_center_setting = 0x7f0806c1;

        public static final int vip_center_terms = 0x7f0806c2;

        public static final int vip_center_terms_end = 0x7f0806c3;

        public static final int vip_center_title = 0x7f0806c4;

        public static final int vip_intro_1 = 0x7f0806c5;

        public static final int vip_intro_2 = 0x7f0806c6;

        public static final int vip_intro_3 = 0x7f0806c7;

        public static final int vip_intro_4 = 0x7f0806c8;

        public static final int vip_intro_5 = 0x7f0806c9;

        public static final int vip_intro_6 = 0x7f0806ca;

        public static final int vip_intro_7 = 0x7f0806cb;

        public static final int vip_intro_8 = 0x7f0806cc;

        public static final int vip_intro_group = 0x7f0806cd;

        public static final int virgo_text = 0x7f0806ce;

        public static final int visitor_describ = 0x7f0806cf;

        public static final int vistor_null = 0x7f0806d0;

        public static final int vistor_time = 0x7f0806d1;

        public static final int vows_null = 0x7f0806d2;

        public static final int vows_too_long = 0x7f0806d3;

        public static final int want_apply = 0x7f0806d4;

        public static final int warning_message = 0x7f0806d5;

        public static final int wealth_level1 = 0x7f0806d6;

        public static final int wealth_level2 = 0x7f0806d7;

        public static final int wealth_level3 = 0x7f0806d8;

        public static final int web_channel0 = 0x7f0806d9;

        public static final int web_channel1 = 0x7f0806da;

        public static final int web_channel10 = 0x7f0806db;

        public static final int web_channel11 = 0x7f0806dc;

        public static final int web_channel12 = 0x7f0806dd;

        public static final int web_channel13 = 0x7f0806de;

        public static final int web_channel14 = 0x7f0806df;

        public static final int web_channel15 = 0x7f0806e0;

        public static final int web_channel18 = 0x7f0806e1;

        public static final int web_channel19 = 0x7f0806e2;

        public static final int web_channel2 = 0x7f0806e3;

        public static final int web_channel20 = 0x7f0806e4;

        public static final int web_channel21 = 0x7f0806e5;

        public static final int web_channel23 = 0x7f0806e6;

        public static final int web_channel25 = 0x7f0806e7;

        public static final int web_channel3 = 0x7f0806e8;

        public static final int web_channel4 = 0x7f0806e9;

        public static final int web_channel40 = 0x7f0806ea;

        public static final int web_channel53 = 0x7f0806eb;

        public static final int web_channel54 = 0x7f0806ec;

        public static final int web_channel55 = 0x7f0806ed;

        public static final int web_channel56 = 0x7f0806ee;

        public static final int web_channel57 = 0x7f0806ef;

        public static final int web_channel58 = 0x7f0806f0;

        public static final int web_channel59 = 0x7f0806f1;

        public static final int web_channel60 = 0x7f0806f2;

        public static final int web_channel61 = 0x7f0806f3;

        public static final int web_channel62 = 0x7f0806f4;

        public static final int web_channel63 = 0x7f0806f5;

        public static final int web_channel7 = 0x7f0806f6;

        public static final int web_channel9 = 0x7f0806f7;

        public static final int week_addition = 0x7f0806f8;

        public static final int week_friday = 0x7f0806f9;

        public static final int week_monday = 0x7f0806fa;

        public static final int week_ranking = 0x7f0806fb;

        public static final int week_saturday = 0x7f0806fc;

        public static final int week_sunday = 0x7f0806fd;

        public static final int week_thursday = 0x7f0806fe;

        public static final int week_tuesday = 0x7f0806ff;

        public static final int week_wendesday = 0x7f080700;

        public static final int wei_hai = 0x7f080701;

        public static final int wei_nan = 0x7f080702;

        public static final int weight_unit = 0x7f080703;

        public static final int welcome_content = 0x7f080704;

        public static final int welcome_content2 = 0x7f080705;

        public static final int welcome_content3 = 0x7f080706;

        public static final int welcome_label = 0x7f080707;

        public static final int welcome_label2 = 0x7f080708;

        public static final int welcome_label3 = 0x7f080709;

        public static final int wen_zhou = 0x7f08070a;

        public static final int work = 0x7f08070b;

        public static final int work_label = 0x7f08070c;

        public static final int work_null_prompt = 0x7f08070d;

        public static final int work_type_1 = 0x7f08070e;

        public static final int work_type_10 = 0x7f08070f;

        public static final int work_type_11 = 0x7f080710;

        public static final int work_type_12 = 0x7f080711;

        public static final int work_type_13 = 0x7f080712;

        public static final int work_type_14 = 0x7f080713;

        public static final int work_type_15 = 0x7f080714;

        public static final int work_type_16 = 0x7f080715;

        public static final int work_type_17 = 0x7f080716;

        public static final int work_type_18 = 0x7f080717;

        public static final int work_type_19 = 0x7f080718;

        public static final int work_type_2 = 0x7f080719;

        public static final int work_type_20 = 0x7f08071a;

        public static final int work_type_3 = 0x7f08071b;

        public static final int work_type_4 = 0x7f08071c;

        public static final int work_type_5 = 0x7f08071d;

        public static final int work_type_6 = 0x7f08071e;

        public static final int work_type_7 = 0x7f08071f;

        public static final int work_type_8 = 0x7f080720;

        public static final int work_type_9 = 0x7f080721;

        public static final int wu_hai = 0x7f080722;

        public static final int wu_han = 0x7f080723;

        public static final int wu_hu = 0x7f080724;

        public static final int wu_lan_hao_te = 0x7f080725;

        public static final int wu_lu_mu_qi = 0x7f080726;

        public static final int wu_wei = 0x7f080727;

        public static final int wu_xi = 0x7f080728;

        public static final int wu_zhong = 0x7f080729;

        public static final int wu_zhou = 0x7f08072a;

        public static final int wx_no_installed = 0x7f08072b;

        public static final int wx_share_image = 0x7f08072c;

        public static final int xi_an = 0x7f08072d;

        public static final int xi_ning = 0x7f08072e;

        public static final int xi_zang_province = 0x7f08072f;

        public static final int xia_men = 0x7f080730;

        public static final int xian_ning = 0x7f080731;

        public static final int xian_tao = 0x7f080732;

        public static final int xian_yang = 0x7f080733;

        public static final int xiang_fan = 0x7f080734;

        public static final int xiang_tan = 0x7f080735;

        public static final int xiao_gan = 0x7f080736;

        public static final int xin_jiang_province = 0x7f080737;

        public static final int xin_xiang = 0x7f080738;

        public static final int xin_yang = 0x7f080739;

        public static final int xin_yu = 0x7f08073a;

        public static final int xin_zhou = 0x7f08073b;

        public static final int xing_yi = 0x7f08073c;

        public static final int xu_chang = 0x7f08073d;

        public static final int xu_zhou = 0x7f08073e;

        public static final int xuan_zhou = 0x7f08073f;

        public static final int ya_an = 0x7f080740;

        public static final int yan_an = 0x7f080741;

        public static final int yan_tai = 0x7f080742;

        public static final int yang_jiang = 0x7f080743;

        public static final int yang_quan = 0x7f080744;

        public static final int yang_zhou = 0x7f080745;

        public static final int yi_bin = 0x7f080746;

        public static final int yi_chang = 0x7f080747;

        public static final int yi_cheng = 0x7f080748;

        public static final int yi_chun = 0x7f080749;

        public static final int yi_ning = 0x7f08074a;

        public static final int yi_wu = 0x7f08074b;

        public static final int yin_chuan = 0x7f08074c;

        public static final int ying_kou = 0x7f08074d;

        public static final int ying_tan = 0x7f08074e;

        public static final int yong_zhou = 0x7f08074f;

        public static final int yu2_lin = 0x7f080750;

        public static final int yu4_lin = 0x7f080751;

        public static final int yu_xi = 0x7f080752;

        public static final int yue_yang = 0x7f080753;

        public static final int yun_cheng = 0x7f080754;

        public static final int yun_fu = 0x7f080755;

        public static final int yun_nan_province = 0x7f080756;

        public static final int zao_yang = 0x7f080757;

        public static final int zao_zhuang = 0x7f080758;

        public static final int zhan_jiang = 0x7f080759;

        public static final int zhang_jia_gang = 0x7f08075a;

        public static final int zhang_jia_jie = 0x7f08075b;

        public static final int zhang_jia_kou = 0x7f08075c;

        public static final int zhang_ye = 0x7f08075d;

        public static final int zhang_zhou = 0x7f08075e;

        public static final int zhao_qing = 0x7f08075f;

        public static final int zhao_tong = 0x7f080760;

        public static final int zhao_yang = 0x7f080761;

        public static final int zhe_jiang_province = 0x7f080762;

        public static final int zhen_jiang = 0x7f080763;

        public static final int zheng_zhou = 0x7f080764;

        public static final int zhong_shan = 0x7f080765;

        public static final int zhou_kou = 0x7f080766;

        public static final int zhu_hai = 0x7f080767;

        public static final int zhu_ma_dian = 0x7f080768;

        public static final int zhu_zhou = 0x7f080769;

        public static final int zi_bo = 0x7f08076a;

        public static final int zi_gong = 0x7f08076b;

        public static final int zi_yang = 0x7f08076c;

        public static final int zun_yi = 0x7f08076d;
    }
}
