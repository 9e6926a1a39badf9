/*
 * Groups integer resource ids by kind into nested classes: text, drawables, view ids, layouts,
 * dimensions, colors, styles, attribute arrays with their indexes, integers and animations. A
 * caller picks one by qualified name, such as R2.string.app_name. Nothing is computed. Every
 * scalar field is a static final int set from a literal, so the Java compiler copies its value
 * into each class that reads it, and those readers keep the old number until they are recompiled.
 * The three int arrays in Styleable are the only fields built at run time, when that nested class
 * is initialized. Each id is a bare int, so the compiler never checks that it is handed to a call
 * expecting that kind of resource.
 */
package com.qq.reader.liveshow;

/**
 * Resource ids used by the live show module.
 */
public final class R2 {
    /**
     * Text resource ids. Entries are listed in name order, and in this class the values rise with
     * that order, from action_settings at 2131427486 to welcome_vip at 2131429239. The run has
     * gaps: report_already is 2131428835 while report_success is 2131428837. So no id can be
     * worked out from another by adding an offset, and each must be referenced by its own field.
     */
    public static final class string {
        public static final int action_settings = 2131427486;
        public static final int app_name = 2131427529;
        public static final int assist_text = 2131427535;
        public static final int be_kicked = 2131427663;
        public static final int bookcoin_unit = 2131427710;
        public static final int btn_agree = 2131427776;
        /**
         * Id.btn_cancel is 2131755258, a different number from this 2131427777, and the two are
         * not interchangeable. A text lookup takes string.btn_cancel and a view lookup takes
         * Id.btn_cancel. The same split holds for btn_sure, which is 2131427785 here and
         * 2131757081 in Id.
         */
        public static final int btn_cancel = 2131427777;
        public static final int btn_close = 2131427778;
        public static final int btn_login_out = 2131427779;
        public static final int btn_pic_photo = 2131427780;
        public static final int btn_refuse = 2131427781;
        public static final int btn_return = 2131427782;
        public static final int btn_return_home = 2131427783;
        public static final int btn_save = 2131427784;
        public static final int btn_sure = 2131427785;
        public static final int btn_take_photo = 2131427786;
        public static final int clip_tip = 2131427855;
        public static final int clip_title = 2131427856;
        public static final int dialog_members_tips = 2131428025;
        public static final int edit_error = 2131428071;
        public static final int enter_room = 2131428094;
        public static final int error_code_prefix = 2131428096;
        public static final int error_happen_try_later = 2131428097;
        public static final int follow_host = 2131428179;
        public static final int free_user_talk = 2131428186;
        public static final int host_admire = 2131428230;
        public static final int host_follow = 2131428231;
        public static final int host_funs = 2131428232;
        public static final int host_live_close_by_manager = 2131428233;
        public static final int host_phone = 2131428234;
        public static final int host_sign = 2131428235;
        public static final int init_av_context_dead_error = 2131428244;
        public static final int init_av_context_error = 2131428245;
        public static final int input_pre_danmaku_text = 2131428246;
        public static final int input_pre_normal_text = 2131428247;
        public static final int invite_dialog_tips = 2131428250;
        /**
         * kick_out_of_room and kick_out_of_room_already are 2131428264 and 2131428265. The view
         * ids host_detail_dialog_kick_out and member_info_kick_out in Id carry separate numbers,
         * so sharing the words in a name implies no shared value.
         */
        public static final int kick_out_of_room = 2131428264;
        public static final int kick_out_of_room_already = 2131428265;
        public static final int leave_for_while = 2131428268;
        public static final int leave_room = 2131428269;
        public static final int list_msg_notice = 2131428278;
        public static final int live_admires_tips = 2131428283;
        public static final int live_btn_par = 2131428284;
        public static final int live_create_error = 2131428285;
        public static final int live_end_ask_tips = 2131428286;
        public static final int live_end_tips_host = 2131428287;
        public static final int live_end_tips_host_1 = 2131428288;
        public static final int live_enter_error = 2131428289;
        public static final int live_host_leave = 2131428290;
        public static final int live_members_git = 2131428291;
        public static final int live_members_tips = 2131428292;
        public static final int live_net_error = 2131428293;
        public static final int live_normal_error = 2131428294;
        public static final int live_share_default_title = 2131428295;
        public static final int live_show_charge_danmaku_msg_count = 2131428304;
        public static final int live_show_charge_danmaku_msg_default = 2131428305;
        public static final int live_show_gift_cost_count = 2131428312;
        public static final int live_time_tips = 2131428324;
        public static final int live_titile = 2131428325;
        public static final int live_unknown = 2131428326;
        public static final int msg_can_not_be_null = 2131428433;
        public static final int msg_exiting = 2131428434;
        public static final int msg_loading = 2131428435;
        public static final int multi_click_text = 2131428436;
        public static final int network_unavailable = 2131428479;
        /**
         * The ten entries from ping_CD to ping_TJ sit before ping_cancel because ordering is by
         * character code, where upper-case letters come before lower-case ones. Their values are
         * contiguous from 2131428611 through 2131428620, and the run continues without a gap
         * through ping_time at 2131428628.
         */
        public static final int ping_CD = 2131428611;
        public static final int ping_CMCC = 2131428612;
        public static final int ping_CNC = 2131428613;
        public static final int ping_GZ = 2131428614;
        public static final int ping_HZ = 2131428615;
        public static final int ping_NJ = 2131428616;
        public static final int ping_SH = 2131428617;
        public static final int ping_SZ = 2131428618;
        public static final int ping_TEL = 2131428619;
        public static final int ping_TJ = 2131428620;
        public static final int ping_cancel = 2131428621;
        public static final int ping_ing = 2131428622;
        public static final int ping_miss = 2131428623;
        public static final int ping_no_server = 2131428624;
        public static final int ping_progress = 2131428625;
        public static final int ping_speed_test = 2131428626;
        public static final int ping_start = 2131428627;
        public static final int ping_time = 2131428628;
        public static final int profile_about = 2131428659;
        public static final int profile_icon = 2131428662;
        public static final int profile_nickname = 2131428663;
        public static final int profile_set = 2131428665;
        public static final int profile_sign = 2131428666;
        public static final int profile_title = 2131428667;
        /**
         * The publish_ texts form one contiguous run of eleven entries, 2131428672 to 2131428682,
         * in the same order as their names.
         */
        public static final int publish_already_launch_avRoom = 2131428672;
        public static final int publish_create_room_failed = 2131428673;
        public static final int publish_need_photo_tips = 2131428674;
        public static final int publish_photo_album = 2131428675;
        public static final int publish_photo_make_sure_tips = 2131428676;
        public static final int publish_photo_make_sure_title = 2131428677;
        public static final int publish_photo_success = 2131428678;
        public static final int publish_photo_take = 2131428679;
        public static final int publish_upload_cover_failed = 2131428680;
        public static final int publish_upload_success = 2131428681;
        public static final int publish_wait_uploading = 2131428682;
        public static final int rank_title = 2131428742;
        public static final int report = 2131428834;
        public static final int report_already = 2131428835;
        public static final int report_success = 2131428837;
        /**
         * send, send_gift_text and send_text are 2131428912, 2131428914 and 2131428917. They are
         * unrelated to the Id entries send_gift (2131758749) and send_good (2131758748); a prefix
         * shared across classes says nothing about the values.
         */
        public static final int send = 2131428912;
        public static final int send_gift_text = 2131428914;
        public static final int send_text = 2131428917;
        public static final int set_live_animator = 2131428924;
        public static final int set_log_level = 2131428925;
        public static final int set_sdk_version = 2131428926;
        public static final int share_summary = 2131428939;
        public static final int shut_up = 2131428948;
        public static final int shut_up_already = 2131428949;
        public static final int tencent_login = 2131429045;
        public static final int tencent_tls_ui_independentLoginTitle = 2131429046;
        public static final int tencent_tls_ui_independentRegisterTitle = 2131429047;
        public static final int text_continue = 2131429049;
        /**
         * text_live through text_live_title_input are thirteen consecutive values, 2131429052 to
         * 2131429064. text_photo_preview then jumps to 2131429072, so the text_ group as a whole
         * is not contiguous.
         */
        public static final int text_live = 2131429052;
        public static final int text_live_add_title_tips = 2131429053;
        public static final int text_live_admire_limit = 2131429054;
        public static final int text_live_all_see = 2131429055;
        public static final int text_live_close_lbs = 2131429056;
        public static final int text_live_default_title = 2131429057;
        public static final int text_live_lbs_fail = 2131429058;
        public static final int text_live_lbs_unknown = 2131429059;
        public static final int text_live_location = 2131429060;
        public static final int text_live_open_lbs = 2131429061;
        public static final int text_live_preview = 2131429062;
        public static final int text_live_share = 2131429063;
        public static final int text_live_title_input = 2131429064;
        public static final int text_photo_preview = 2131429072;
        public static final int text_photo_title_input = 2131429073;
        public static final int text_publish = 2131429075;
        public static final int text_record_info = 2131429076;
        public static final int text_start_push = 2131429077;
        /**
         * The eight tip_ entries run without a gap from 2131429090 to 2131429097.
         */
        public static final int tip_black_name_can_not_watch_live = 2131429090;
        public static final int tip_force_offline = 2131429091;
        public static final int tip_live_has_end_can_not_restart = 2131429092;
        public static final int tip_live_home_not_exits = 2131429093;
        public static final int tip_no_permission = 2131429094;
        public static final int tip_not_the_live_host = 2131429095;
        public static final int tip_open_live_error = 2131429096;
        public static final int tip_word_count_too_much = 2131429097;
        public static final int title_activity_login = 2131429103;
        public static final int title_activity_register = 2131429104;
        /**
         * toast_banned is 2131429109 but toast_dirtyword is 2131429113. The toast_ entries sit
         * next to each other in the list without being contiguous in value.
         */
        public static final int toast_banned = 2131429109;
        public static final int toast_dirtyword = 2131429113;
        public static final int toast_operation_toofrequent = 2131429114;
        public static final int toast_sendgiftsuccess = 2131429115;
        public static final int toast_shutup = 2131429116;
        public static final int vip_text = 2131429187;
        public static final int visitorvs_text = 2131429188;
        public static final int welcome_vip = 2131429239;
    }

    /**
     * Drawable resource ids. Names are in alphabetical order but values are not.
     * bg_activity_reward, bg_blue and bg_divider are 2130840948, 2130840949 and 2130840952, then
     * bg_mask_down drops to 2130837855. Position in the list therefore says nothing about the size
     * of a value, and any search over these numbers cannot assume they are sorted.
     */
    public static final class Drawable2 {
        public static final int background_title_ideacard = 2130837762;
        public static final int beauty_line = 2130837774;
        public static final int beauty_line2 = 2130837775;
        public static final int bg_activity_reward = 2130840948;
        public static final int bg_blue = 2130840949;
        public static final int bg_divider = 2130840952;
        public static final int bg_mask_down = 2130837855;
        public static final int bg_mask_top = 2130837856;
        public static final int bg_share_save_press_taifu = 2130840953;
        public static final int bg_share_save_press_top5 = 2130840954;
        public static final int bg_share_save_taifu = 2130840955;
        public static final int bg_share_save_top5 = 2130840956;
        public static final int big_gift_sender_bg = 2130837904;
        public static final int bookclub_input_bg_gray = 2130837973;
        public static final int bookclub_input_bg_green = 2130837974;
        public static final int bookclub_reply_send_bg = 2130837976;
        public static final int bookclub_reply_send_bg_disable = 2130837977;
        public static final int bookclub_reply_send_bg_enable_normal = 2130837979;
        public static final int bookclub_reply_send_bg_enable_pressed = 2130837980;
        public static final int bottom_button = 2130838081;
        public static final int btn_invite = 2130838111;
        public static final int btn_like2_h = 2130838112;
        /**
         * color.btn_live is 2131689568 and Style.live_btn is 2131559022. All three are plain ints
         * the compiler accepts anywhere, so each reference must name the class that matches the
         * kind of resource the receiving call expects.
         */
        public static final int btn_live = 2130838114;
        public static final int btn_shape_normal = 2130838130;
        public static final int btn_shape_pressed = 2130838131;
        public static final int btn_switch_off = 2130838135;
        public static final int btn_switch_on = 2130838136;
        public static final int btn_switch_press = 2130838137;
        public static final int btn_video_connection = 2130838141;
        public static final int btn_video_disconnect = 2130838142;
        public static final int button2_default = 2130838162;
        public static final int button_pressed = 2130838167;
        public static final int camera_switch = 2130838180;
        public static final int camera_switch_default = 2130838181;
        public static final int camera_switch_pressed = 2130838182;
        public static final int card_auther = 2130838187;
        public static final int card_god = 2130838200;
        public static final int card_platinum = 2130838202;
        public static final int card_star = 2130838207;
        public static final int chapter_pay_bt_bg_nor = 2130840962;
        public static final int chapter_pay_bt_bg_pressed = 2130840963;
        public static final int chapter_pay_bt_bg_unenable = 2130840964;
        public static final int default_avatar = 2130838533;
        public static final int default_gift = 2130838535;
        public static final int dialog_btn_normal = 2130838589;
        public static final int dialog_btn_pressed = 2130838590;
        public static final int dialog_btn_style = 2130838591;
        public static final int dialog_style = 2130838604;
        public static final int edit = 2130838633;
        public static final int gift_send_bg = 2130838878;
        public static final int head_layout_background = 2130838921;
        /**
         * heart (2130838924) is followed by heart0 through heart9 at 2130838925 through
         * 2130838934, each one apart. For these listed values heartN equals 2130838925 + N; for
         * example heart7 = 2130838925 + 7 = 2130838932. heart_border comes next at 2130838935. Any
         * such arithmetic rests only on the numbers as listed, since nothing here enforces the
         * spacing.
         */
        public static final int heart = 2130838924;
        public static final int heart0 = 2130838925;
        public static final int heart1 = 2130838926;
        public static final int heart2 = 2130838927;
        public static final int heart3 = 2130838928;
        public static final int heart4 = 2130838929;
        public static final int heart5 = 2130838930;
        public static final int heart6 = 2130838931;
        public static final int heart7 = 2130838932;
        public static final int heart8 = 2130838933;
        public static final int heart9 = 2130838934;
        public static final int heart_border = 2130838935;
        public static final int host_default_avatar = 2130838940;
        public static final int host_leave = 2130838941;
        public static final int ic_right = 2130838990;
        public static final int icon_beauty_confirm_btn = 2130839000;
        public static final int icon_beauty_drawable = 2130839001;
        public static final int icon_beauty_normal = 2130839002;
        public static final int icon_breauty_pressed = 2130839006;
        public static final int icon_camera_off = 2130839007;
        public static final int icon_camera_on = 2130839008;
        public static final int icon_close = 2130839009;
        public static final int icon_cup = 2130839011;
        public static final int icon_cup_normal = 2130839012;
        public static final int icon_cup_pressed = 2130839013;
        public static final int icon_exit_live = 2130839018;
        public static final int icon_flash = 2130839019;
        public static final int icon_flash_png = 2130839020;
        public static final int icon_flash_pressed = 2130839021;
        public static final int icon_fullscreen = 2130839022;
        public static final int icon_gift = 2130839023;
        public static final int icon_hearts = 2130839024;
        public static final int icon_lbs_off = 2130839026;
        public static final int icon_lbs_on = 2130839027;
        /**
         * icon_like, icon_like_normal and icon_like_pressed are consecutive: 2130839028,
         * 2130839029 and 2130839030.
         */
        public static final int icon_like = 2130839028;
        public static final int icon_like_normal = 2130839029;
        public static final int icon_like_pressed = 2130839030;
        public static final int icon_livewhite = 2130839031;
        public static final int icon_members = 2130839035;
        public static final int icon_message = 2130839036;
        public static final int icon_mic_close = 2130839038;
        public static final int icon_mic_open = 2130839039;
        public static final int icon_nomal = 2130839047;
        public static final int icon_param = 2130839061;
        public static final int icon_publish = 2130839063;
        public static final int icon_red_hearts = 2130839064;
        /**
         * icon_share is 2130839068 and icon_share_disable is 2130839069, but icon_share_normal is
         * 2130839071, not 2130839070, and icon_share_pressed is 2130839072. So a state variant
         * cannot be found by adding a fixed step to its base.
         */
        public static final int icon_share = 2130839068;
        public static final int icon_share_disable = 2130839069;
        public static final int icon_share_normal = 2130839071;
        public static final int icon_share_pressed = 2130839072;
        public static final int icon_switch_cam = 2130839074;
        public static final int icon_switch_cam_normal = 2130839075;
        public static final int icon_switch_cam_pressed = 2130839076;
        public static final int icon_tab_profile_default = 2130839077;
        public static final int icon_video_interact = 2130839087;
        public static final int icon_visitors = 2130839096;
        public static final int icon_white_drawable = 2130839098;
        public static final int icon_white_normal = 2130839099;
        public static final int icon_white_pressed = 2130839100;
        public static final int image = 2130839106;
        public static final int img_chat_black = 2130839108;
        public static final int img_chat_white = 2130839109;
        public static final int iphone_gray = 2130839127;
        public static final int live_anchor_icon_gold = 2130839291;
        public static final int live_audience_dm_bg = 2130839292;
        /**
         * live_audience_gift_0 to live_audience_gift_9 run from 2130839293 to 2130839302, so digit
         * d maps to 2130839293 + d; for example, 5 gives 2130839298. live_audience_gift_x is not
         * the next value: live_audience_gift_bg (2130839303) and live_audience_gift_icon
         * (2130839304) sit in between, which leaves gift_x at 2130839305.
         */
        public static final int live_audience_gift_0 = 2130839293;
        public static final int live_audience_gift_1 = 2130839294;
        public static final int live_audience_gift_2 = 2130839295;
        public static final int live_audience_gift_3 = 2130839296;
        public static final int live_audience_gift_4 = 2130839297;
        public static final int live_audience_gift_5 = 2130839298;
        public static final int live_audience_gift_6 = 2130839299;
        public static final int live_audience_gift_7 = 2130839300;
        public static final int live_audience_gift_8 = 2130839301;
        public static final int live_audience_gift_9 = 2130839302;
        public static final int live_audience_gift_bg = 2130839303;
        public static final int live_audience_gift_icon = 2130839304;
        public static final int live_audience_gift_x = 2130839305;
        public static final int live_audience_icon_gift = 2130839306;
        public static final int live_audience_icon_gift_pressed = 2130839307;
        public static final int live_audience_input_bg = 2130839308;
        public static final int live_audience_input_button_close = 2130839309;
        public static final int live_audience_input_button_open = 2130839310;
        public static final int live_audience_like_bg = 2130839311;
        public static final int live_audience_news_bg = 2130839312;
        public static final int live_audience_news_down = 2130839313;
        /**
         * live_audience_rank_1 to live_audience_rank_3 are 2130839314 to 2130839316. No rank_0 is
         * listed, so the first rank holds the lowest of the three values.
         */
        public static final int live_audience_rank_1 = 2130839314;
        public static final int live_audience_rank_2 = 2130839315;
        public static final int live_audience_rank_3 = 2130839316;
        public static final int live_audience_vip = 2130839317;
        public static final int live_icon_close_normal = 2130839319;
        public static final int live_icon_close_pressed = 2130839320;
        public static final int live_message_tab_background = 2130839321;
        public static final int live_show_end_close = 2130839323;
        public static final int liveshow_item_dot = 2130839325;
        public static final int loading_bg = 2130839326;
        public static final int mask = 2130839478;
        public static final int mic_switch = 2130839558;
        public static final int mic_switch_default = 2130839559;
        public static final int mic_switch_pressed = 2130839560;
        public static final int new_search_btn = 2130839642;
        public static final int position_gray = 2130839792;
        public static final int position_red = 2130839793;
        public static final int progress_40_blue_anim = 2130839846;
        public static final int progress_bar_thumb = 2130839848;
        public static final int pulldown_loading_40x40_blue = 2130839860;
        public static final int qav_beauty_seekbar = 2130839866;
        public static final int seekbar_spot = 2130840320;
        public static final int selector_like = 2130840351;
        /**
         * start_live, start_live_btn and start_live_pressed are 2130840551 to 2130840553. The
         * color entry start_live_btn_tx_selector (2131690311) is a separate id in another class.
         */
        public static final int start_live = 2130840551;
        public static final int start_live_btn = 2130840552;
        public static final int start_live_pressed = 2130840553;
        public static final int switch_close = 2130840572;
        public static final int switch_open = 2130840573;
        public static final int tabhost_bg = 2130840591;
        public static final int tencent_tls_ui_arrow_left_blue = 2130840602;
        public static final int tencent_tls_ui_btn_blue_bg = 2130840603;
        public static final int tencent_tls_ui_rounded_rectangle_deepblue = 2130840604;
        public static final int tencent_tls_ui_rounded_rectangle_normal = 2130840605;
        public static final int tencent_tls_ui_rounded_rectangle_shadowblue = 2130840606;
        public static final int text_shape_assistant = 2130840614;
        public static final int text_shape_vip = 2130840615;
        public static final int titlebar_icon_back = 2130840630;
        public static final int titlebar_icon_back_press = 2130840631;
        public static final int titlebar_icon_back_selector = 2130840636;
        public static final int titler_bg = 2130840663;
        public static final int userlogo = 2130840731;
    }

    /**
     * Several names repeat across nested classes with different values. Id.action_settings is
     * 2131760947 while string.action_settings is 2131427486. Id.common_titler (2131755188) differs
     * from Layout2.common_titler (2130968977). Only the nested class name tells them apart.
     */
    public static final class Id {
        /**
         * FILL and STROKE come first because upper-case names sort before lower-case ones. Their
         * values, 2131755095 and 2131755096, are adjacent.
         */
        public static final int FILL = 2131755095;
        public static final int STROKE = 2131755096;
        public static final int action_layout = 2131755276;
        public static final int action_settings = 2131760947;
        public static final int assist_top_notice = 2131758259;
        public static final int assist_top_notice_container = 2131758257;
        public static final int assist_top_topic = 2131758258;
        public static final int av_video_glview = 2131759332;
        public static final int av_video_layer_ui = 2131755270;
        public static final int avatar_icon = 2131757023;
        public static final int beauty_btn = 2131757775;
        public static final int big_gift_avatar_icon = 2131755299;
        public static final int big_gift_content_text = 2131755301;
        public static final int big_gift_sender_info = 2131755298;
        public static final int big_gift_user_name = 2131755300;
        /**
         * bottomLine, btnSwitch, rightArrow and contentText form one consecutive block, from
         * contentText at 2131760575 through rightArrow and btnSwitch to bottomLine at 2131760578.
         * Their value order is unrelated to where their names fall in the list.
         */
        public static final int bottomLine = 2131760578;
        public static final int broadcasting_time = 2131757737;
        public static final int btnSwitch = 2131760577;
        /**
         * Id.btn_back is 2131755303 and has no counterpart in class string. btn_cancel and
         * btn_sure, by contrast, exist in both classes with different values.
         */
        public static final int btn_back = 2131755303;
        public static final int btn_cancel = 2131755258;
        public static final int btn_sure = 2131757081;
        public static final int camera_controll = 2131760556;
        public static final int click_layout = 2131757222;
        public static final int close_dialog = 2131756519;
        public static final int close_member_video = 2131760555;
        public static final int common_titler = 2131755188;
        public static final int confrim_btn = 2131757851;
        public static final int content = 2131755260;
        public static final int contentText = 2131760575;
        public static final int content_layout = 2131755307;
        public static final int content_stub = 2131758830;
        public static final int content_text = 2131757024;
        public static final int control_ui = 2131755274;
        public static final int count_down_layout = 2131760228;
        public static final int count_down_second = 2131760230;
        public static final int count_down_text_layout = 2131760229;
        public static final int cup_icon = 2131755294;
        public static final int danmaku_btn = 2131757850;
        public static final int danmaku_layout = 2131755283;
        public static final int dialog_title = 2131756516;
        public static final int dividing_line = 2131759330;
        public static final int flash_btn = 2131757773;
        /**
         * gift_counts, heart_counts and member_counts are 2131757742, 2131757743 and 2131757741.
         * member_counts is the lowest of the three even though it is listed last.
         */
        public static final int gift_counts = 2131757742;
        public static final int gift_icon = 2131757685;
        public static final int gift_img = 2131757403;
        public static final int gift_multi_click = 2131757715;
        public static final int gift_price = 2131757719;
        public static final int gift_price_layout = 2131757718;
        public static final int gift_select_bg = 2131757713;
        public static final int head_icon = 2131757734;
        public static final int head_up_layout = 2131755295;
        public static final int header_layout = 2131755285;
        public static final int heart_counts = 2131757743;
        /**
         * Id.heart_layout (2131755296) is a view id. It is distinct from the Styleable HeartLayout
         * attribute array and from dimen.member_heart_layout_bottom_margin (2131362813), and none
         * of these numbers is derived from another.
         */
        public static final int heart_layout = 2131755296;
        /**
         * host_bottom_layout opens a block of nine consecutive view ids. It runs from 2131757770
         * through host_start_live_show, host_start_live_show_btn, flash_btn, switch_cam,
         * beauty_btn, white_btn and mic_btn to host_share_btn at 2131757778.
         */
        public static final int host_bottom_layout = 2131757770;
        public static final int host_detail_dialog_content_container = 2131757780;
        public static final int host_detail_dialog_follow_tv = 2131757786;
        public static final int host_detail_dialog_kick_out = 2131757785;
        public static final int host_detail_dialog_report_tv = 2131757783;
        public static final int host_detail_dialog_shut_up = 2131757784;
        public static final int host_id = 2131757858;
        public static final int host_info = 2131757738;
        public static final int host_info_avatar = 2131757781;
        public static final int host_info_main_container = 2131757779;
        public static final int host_info_name = 2131757782;
        public static final int host_level = 2131757740;
        public static final int host_name = 2131757739;
        public static final int host_share_btn = 2131757778;
        public static final int host_start_live_show = 2131757771;
        public static final int host_start_live_show_btn = 2131757772;
        public static final int im_msg_listview = 2131755280;
        public static final int img = 2131755751;
        public static final int input_click_layout = 2131757854;
        public static final int input_message = 2131757852;
        public static final int invite_agree = 2131757860;
        public static final int invite_refuse = 2131757859;
        /**
         * invite_view1 to invite_view3 are consecutive, 2131757861 to 2131757863. invite_views is
         * 2131755273, far below them, so it cannot be reached from them by an offset.
         */
        public static final int invite_view1 = 2131757861;
        public static final int invite_view2 = 2131757862;
        public static final int invite_view3 = 2131757863;
        public static final int invite_views = 2131755273;
        public static final int item_avatar = 2131758756;
        public static final int item_name = 2131758446;
        public static final int left_text = 2131759327;
        public static final int live_end_page_host_head_icon = 2131758163;
        public static final int live_end_page_host_name = 2131758165;
        public static final int live_list = 2131758263;
        public static final int live_not_start_btn_cancel = 2131758202;
        /**
         * livetitle (2131758261) is a view id. The text entry with a similar name is
         * string.live_titile (2131428325), so a search for one name will not turn up the other.
         */
        public static final int livetitle = 2131758261;
        public static final int ll_host_leave = 2131755271;
        public static final int ll_input_area = 2131757853;
        public static final int ll_profile_header_title = 2131756783;
        public static final int login_loading_layout = 2131758060;
        public static final int login_loading_msg = 2131758204;
        public static final int login_loading_progressBar = 2131758203;
        public static final int member_bottom_layout = 2131758746;
        public static final int member_counts = 2131757741;
        public static final int member_info_avatar = 2131758754;
        public static final int member_info_kick_out = 2131758753;
        public static final int member_info_name = 2131758755;
        public static final int member_info_report = 2131758751;
        public static final int member_info_shut_up = 2131758752;
        public static final int member_list = 2131758759;
        public static final int member_share_btn = 2131758747;
        public static final int member_tips = 2131758758;
        public static final int message_container = 2131755277;
        public static final int message_input = 2131758750;
        public static final int mic_btn = 2131757777;
        public static final int mic_controll = 2131760557;
        public static final int multiGift_layout = 2131755284;
        public static final int multi_gift1 = 2131758684;
        public static final int multi_gift2 = 2131758685;
        public static final int name = 2131756310;
        public static final int new_message_btn = 2131755281;
        public static final int normal_gift_layout = 2131757717;
        public static final int num_layout = 2131758832;
        public static final int num_widget = 2131757716;
        /**
         * number_0, number_1 and number_2 are 2131758827 to 2131758829, so number_N = 2131758827 +
         * N for N from 0 to 2. number_x, listed last, has the lower value 2131758826, and no
         * number_3 or higher appears in this class.
         */
        public static final int number_0 = 2131758827;
        public static final int number_1 = 2131758828;
        public static final int number_2 = 2131758829;
        public static final int number_x = 2131758826;
        public static final int profile_header_left_back = 2131756782;
        public static final int profile_header_progress = 2131756784;
        public static final int profile_header_title = 2131756785;
        public static final int profile_header_title_sort = 2131756786;
        public static final int qav_beauty_progress = 2131759329;
        public static final int qav_beauty_setting = 2131755302;
        public static final int qav_beauty_setting_finish = 2131759331;
        public static final int record_ball = 2131757736;
        public static final int record_tip = 2131757735;
        public static final int rightArrow = 2131760576;
        public static final int right_text = 2131759328;
        public static final int rl_inputdlg_view = 2131757849;
        public static final int room_dialog_content = 2131758205;
        public static final int room_id = 2131755286;
        public static final int room_tips = 2131755272;
        /**
         * Id.send_gift is 2131758749. Id.send_gift_layout starts a separate block at 2131760222
         * that runs to send_gift_price at 2131760227. color.send_gift_price is 2131689970, so a
         * color lookup must not be given the Id value of the same name.
         */
        public static final int send_gift = 2131758749;
        public static final int send_gift_bg = 2131760223;
        public static final int send_gift_btn = 2131760226;
        public static final int send_gift_icon = 2131760224;
        public static final int send_gift_layout = 2131760222;
        public static final int send_gift_name = 2131760225;
        public static final int send_gift_price = 2131760227;
        public static final int send_good = 2131758748;
        public static final int send_layout = 2131757714;
        public static final int setting_layout = 2131759326;
        public static final int superVip_layout = 2131755282;
        public static final int swipe_refresh_layout_list = 2131758262;
        public static final int switch_cam = 2131757774;
        public static final int tab_all = 2131755278;
        public static final int tab_container = 2131755191;
        public static final int tab_push = 2131755279;
        /**
         * tag_first is 2131755039 and tag_second is 2131755043, four apart rather than adjacent.
         */
        public static final int tag_first = 2131755039;
        public static final int tag_second = 2131755043;
        public static final int text_content = 2131757868;
        public static final int text_layout = 2131757867;
        public static final int text_stub = 2131758831;
        /**
         * For N from 1 to 3, topN_view is 2131755286 + 2N and topN_icon is one more. So top2_view
         * = 2131755290 and top2_icon = 2131755291. top3_layout (2131755287) sits just below
         * top1_view, and room_id holds 2131755286 itself.
         */
        public static final int top1_icon = 2131755289;
        public static final int top1_view = 2131755288;
        public static final int top2_icon = 2131755291;
        public static final int top2_view = 2131755290;
        public static final int top3_icon = 2131755293;
        public static final int top3_layout = 2131755287;
        public static final int top3_view = 2131755292;
        /**
         * track1 is 2131758683 and track2 is 2131758682, so the digit in the name runs opposite to
         * the value. multi_gift1 and multi_gift2 (2131758684 and 2131758685) follow in the usual
         * direction.
         */
        public static final int track1 = 2131758683;
        public static final int track2 = 2131758682;
        /**
         * url1 and url2 (2131756517 and 2131756518) lie between dialog_title (2131756516) and
         * close_dialog (2131756519), forming one contiguous block of four.
         */
        public static final int url1 = 2131756517;
        public static final int url2 = 2131756518;
        public static final int user_name = 2131755339;
        public static final int video_chat_ctl = 2131758757;
        public static final int video_interact = 2131755275;
        public static final int video_member_bottom_layout = 2131760554;
        public static final int vip_enter = 2131758686;
        public static final int vip_level = 2131758797;
        public static final int webprogress = 2131755256;
        public static final int webview = 2131755297;
        public static final int white_btn = 2131757776;
    }

    /**
     * Several layouts share their name with a view id in class Id, with different values. Examples
     * are head_up_layout, host_bottom_layout, member_bottom_layout, send_gift_layout,
     * invite_views, qav_beauty_setting and video_member_bottom_layout. For instance,
     * Layout2.head_up_layout is 2130969236 and Id.head_up_layout is 2131755295.
     */
    public static final class Layout2 {
        /**
         * Layout values rise with the name order, from activity_live at 2130968617 to
         * view_line_controller at 2130970081. liveframent_layout follows live_top_notice_layout
         * because the underscore sorts before the letter f.
         */
        public static final int activity_live = 2130968617;
        public static final int activity_web = 2130968627;
        public static final int clip_dialog = 2130968883;
        public static final int common_titler = 2130968977;
        public static final int danmaku_item_layout = 2130969041;
        public static final int dialog_end_live = 2130969057;
        public static final int gift_select_dialog = 2130969230;
        /**
         * gift_select_item and gift_select_item2 are adjacent at 2130969231 and 2130969232,
         * directly after gift_select_dialog at 2130969230.
         */
        public static final int gift_select_item = 2130969231;
        public static final int gift_select_item2 = 2130969232;
        public static final int head_up_layout = 2130969236;
        public static final int host_bottom_layout = 2130969244;
        public static final int host_info_layout = 2130969245;
        public static final int input_text_dialog = 2130969261;
        public static final int invite_dialog = 2130969264;
        public static final int invite_views = 2130969265;
        public static final int item_chatmsg = 2130969267;
        public static final int live_end_page_host_dialog = 2130969351;
        public static final int live_not_start_frame = 2130969353;
        public static final int live_room_dialog_content = 2130969354;
        public static final int live_top_notice_layout = 2130969361;
        public static final int liveframent_layout = 2130969363;
        public static final int login_loading_dialog = 2130969498;
        /**
         * The four ly_ layouts are consecutive, 2130969503 to 2130969506. Id.danmaku_layout
         * (2131755283) and Layout2.danmaku_item_layout (2130969041) are separate numbers, not
         * other names for ly_danmaku.
         */
        public static final int ly_danmaku = 2130969503;
        public static final int ly_multiclickgift = 2130969504;
        public static final int ly_periscope = 2130969505;
        public static final int ly_vipenter = 2130969506;
        public static final int member_bottom_layout = 2130969517;
        /**
         * member_info_dialog, members_item_layout and members_layout continue the run after
         * member_bottom_layout at 2130969518 to 2130969520.
         */
        public static final int member_info_dialog = 2130969518;
        public static final int members_item_layout = 2130969519;
        public static final int members_layout = 2130969520;
        public static final int multiclick_num_layout = 2130969544;
        public static final int multigift_item_layout = 2130969545;
        public static final int qav_beauty_setting = 2130969682;
        /**
         * Layout2.qav_video_layer_ui (2130969683) and Id.av_video_layer_ui (2131755270) differ in
         * both name and value, so a lookup by one name will not find the other.
         */
        public static final int qav_video_layer_ui = 2130969683;
        public static final int send_gift_layout = 2130969951;
        public static final int super_enter_layout = 2130969988;
        public static final int video_member_bottom_layout = 2130970077;
        public static final int view_line_controller = 2130970081;
    }

    /**
     * Dimension resource ids in name order. Values mostly rise with the names but not always:
     * chat_list_height is 2131362163, while its neighbours chat_list_gift_height and
     * chat_list_item_height are 2131362375 and 2131362376.
     */
    public static final class dimen {
        public static final int activity_horizontal_margin = 2131362110;
        public static final int activity_vertical_margin = 2131362231;
        public static final int audio_actionsheet_height = 2131362233;
        public static final int audio_friend_border_margin_top = 2131362239;
        public static final int audio_friend_imgH = 2131362240;
        public static final int audio_friend_imgW = 2131362241;
        public static final int audio_friend_img_border = 2131362242;
        public static final int audio_friend_infoH = 2131362243;
        public static final int audio_icon_top = 2131362244;
        public static final int audio_tip_margin = 2131362249;
        public static final int chat_list_assist_margin = 2131362374;
        public static final int chat_list_gift_height = 2131362375;
        public static final int chat_list_height = 2131362163;
        public static final int chat_list_item_height = 2131362376;
        public static final int chat_list_tag_height = 2131362377;
        public static final int chat_list_vip_margin = 2131362378;
        public static final int chat_list_width = 2131362379;
        /**
         * Names are ordered as text, so common_dp_196 comes before common_dp_48 and common_dp_8.
         * Their values follow that listing order (2131362468, 2131362506 and 2131362528), not the
         * size of the number in the name.
         */
        public static final int common_dp_196 = 2131362468;
        public static final int common_dp_48 = 2131362506;
        public static final int common_dp_8 = 2131362528;
        public static final int dialog_comment_reply_ui_height = 2131362571;
        public static final int gaudio_bigname_maxwidth = 2131362641;
        public static final int gaudio_dialog_btn_margin_top = 2131362642;
        public static final int gaudio_dialog_height = 2131362643;
        public static final int gaudio_dialog_height_gprs = 2131362644;
        public static final int gaudio_dialog_textsize = 2131362645;
        public static final int gaudio_dialog_width = 2131362646;
        public static final int gaudio_grid_margin = 2131362647;
        public static final int gaudio_list_name_maxwidth = 2131362648;
        public static final int gaudio_lock_maxwidth = 2131362649;
        public static final int gaudio_lock_textsize = 2131362650;
        public static final int gaudio_name_maxwidth = 2131362651;
        public static final int gaudio_name_maxwidth_dialog = 2131362652;
        public static final int gaudio_name_maxwidth_inviter = 2131362653;
        public static final int gaudio_name_maxwidth_title = 2131362654;
        public static final int gaudio_padding = 2131362655;
        public static final int gaudio_request_video_text_size = 2131362656;
        public static final int gaudio_spacing = 2131362657;
        public static final int gaudio_spacing_320 = 2131362658;
        public static final int gaudio_speaking_margin = 2131362659;
        public static final int gaudio_speaking_width = 2131362660;
        public static final int gaudio_tips_name_maxwidth = 2131362661;
        /**
         * h1 through h12 are ordered as text, so h10, h11 and h12 come between h1 and h2, and the
         * values follow that text order: h1 is 2131362664, h10 2131362665, h11 2131362666, h12
         * 2131362667 and h2 2131362668. A formula such as h1 + (N - 1) therefore fails from N = 2
         * on, since h2 is h1 + 4.
         */
        public static final int h1 = 2131362664;
        public static final int h10 = 2131362665;
        public static final int h11 = 2131362666;
        public static final int h12 = 2131362667;
        public static final int h2 = 2131362668;
        public static final int h3 = 2131362669;
        public static final int h4 = 2131362670;
        public static final int h5 = 2131362671;
        public static final int h6 = 2131362672;
        public static final int h7 = 2131362673;
        public static final int h8 = 2131362674;
        public static final int h9 = 2131362675;
        /**
         * The heart_anim_ and heart_size_ entries (2131362676 to 2131362684) are dimension ids.
         * They differ from the HeartLayout index constants in Styleable, which are small positions
         * such as 0 and 1, and from integer.heart_anim_bezier_factor.
         */
        public static final int heart_anim_bezier_x_rand = 2131362676;
        public static final int heart_anim_init_x = 2131362677;
        public static final int heart_anim_init_y = 2131362678;
        public static final int heart_anim_length = 2131362679;
        public static final int heart_anim_length_rand = 2131362680;
        public static final int heart_anim_x_point_factor = 2131362681;
        public static final int heart_init_x_offset = 2131362682;
        public static final int heart_size_height = 2131362683;
        public static final int heart_size_width = 2131362684;
        /**
         * The three loading_icon sizes are consecutive, 2131362786 to 2131362788, in the order
         * they are listed.
         */
        public static final int loading_icon_40x40 = 2131362786;
        public static final int loading_icon_54x54 = 2131362787;
        public static final int loading_icon_80x80 = 2131362788;
        public static final int member_heart_layout_bottom_margin = 2131362813;
        public static final int multi_audio_item_faceH = 2131362828;
        public static final int multi_audio_item_faceW = 2131362829;
        public static final int multi_video_item_faceH = 2131362830;
        public static final int multi_video_item_faceW = 2131362831;
        public static final int multi_video_name_max_width = 2131362832;
        /**
         * The qav_ entries, from qav_accept_video_margin_top to
         * qav_waiting_tip_margin_top_two_line, are 73 consecutive values, 2131362884 to
         * 2131362956, in name order.
         */
        public static final int qav_accept_video_margin_top = 2131362884;
        public static final int qav_bottombar_bg_height = 2131362885;
        public static final int qav_bottombar_btn_height = 2131362886;
        public static final int qav_bottombar_btn_width = 2131362887;
        public static final int qav_bottombar_height = 2131362888;
        public static final int qav_bottombar_icon_spacing = 2131362889;
        public static final int qav_bottombar_left_trans = 2131362890;
        public static final int qav_bottombar_margin = 2131362891;
        public static final int qav_bottombar_margin_for_ivr = 2131362892;
        public static final int qav_bottombar_mid_trans = 2131362893;
        public static final int qav_bottombar_normal_margin = 2131362894;
        public static final int qav_bottombar_right_trans = 2131362895;
        public static final int qav_bottombar_spacing = 2131362896;
        public static final int qav_bottomlayer_margin = 2131362897;
        public static final int qav_bubbble_icon_ratio = 2131362898;
        public static final int qav_bubbble_icon_ratio_ex = 2131362899;
        public static final int qav_double_friend_imgW = 2131362900;
        public static final int qav_double_video_friend_imgW = 2131362901;
        public static final int qav_gaudio_grid_height = 2131362902;
        public static final int qav_gaudio_grid_icon_width = 2131362903;
        public static final int qav_gaudio_grid_item_width = 2131362904;
        public static final int qav_gaudio_grid_margin_members_top = 2131362905;
        public static final int qav_gaudio_grid_margin_top_nor = 2131362906;
        public static final int qav_gaudio_grid_margin_top_sig = 2131362907;
        public static final int qav_gaudio_grid_margin_top_waiting = 2131362908;
        public static final int qav_gaudio_grid_net_tip_margin_top_one_line = 2131362909;
        public static final int qav_gaudio_grid_net_tip_margin_top_two_line = 2131362910;
        public static final int qav_gaudio_indicate_margin_top_one_line = 2131362911;
        public static final int qav_gaudio_indicate_margin_top_two_line = 2131362912;
        public static final int qav_gaudio_indicator_top = 2131362913;
        public static final int qav_gaudio_member_name_margin_top = 2131362914;
        public static final int qav_gaudio_member_name_width = 2131362915;
        public static final int qav_gaudio_members_container_one_line = 2131362916;
        public static final int qav_gaudio_members_container_two_line = 2131362917;
        public static final int qav_gaudio_members_holder_height_one_line = 2131362918;
        public static final int qav_gaudio_members_holder_height_two_line = 2131362919;
        public static final int qav_gaudio_members_holder_margin_top_large = 2131362920;
        public static final int qav_gaudio_members_holder_margin_top_small = 2131362921;
        public static final int qav_gaudio_msg_text_width = 2131362922;
        public static final int qav_gaudio_speaking_icon_margin_left = 2131362923;
        public static final int qav_gaudio_speaking_icon_margin_top = 2131362924;
        public static final int qav_gaudio_speaking_icon_width = 2131362925;
        public static final int qav_grid_view_item_width_audio = 2131362926;
        public static final int qav_grid_view_item_width_video = 2131362927;
        public static final int qav_info_margintop = 2131362928;
        public static final int qav_info_margintop_ldpi = 2131362929;
        public static final int qav_info_margintop_video = 2131362930;
        public static final int qav_info_name_margintop = 2131362931;
        public static final int qav_invite_btn_right_margin = 2131362932;
        public static final int qav_invite_btn_trans = 2131362933;
        public static final int qav_lock_bg_w = 2131362934;
        public static final int qav_lock_left_margin = 2131362935;
        public static final int qav_lock_margin = 2131362936;
        public static final int qav_lock_right_edge = 2131362937;
        public static final int qav_msg_name_max_width = 2131362938;
        public static final int qav_msg_text_max_width = 2131362939;
        public static final int qav_multi_video_friend_item_width = 2131362940;
        public static final int qav_net_tip_margin_top = 2131362941;
        public static final int qav_net_tip_margin_top_small = 2131362942;
        public static final int qav_notification_icon = 2131362943;
        public static final int qav_ring_margintop = 2131362944;
        public static final int qav_setting_table_row_height = 2131362945;
        public static final int qav_smartbar_height = 2131362946;
        public static final int qav_tips_margintop = 2131362947;
        public static final int qav_tips_margintop_ldpi = 2131362948;
        public static final int qav_title_bar_height = 2131362949;
        public static final int qav_title_margin_top = 2131362950;
        public static final int qav_titlebar_height = 2131362951;
        public static final int qav_waiting_text_max_width = 2131362952;
        public static final int qav_waiting_tip_margin_top = 2131362953;
        public static final int qav_waiting_tip_margin_top_one_line = 2131362954;
        public static final int qav_waiting_tip_margin_top_small = 2131362955;
        public static final int qav_waiting_tip_margin_top_two_line = 2131362956;
        public static final int send_gift_big_gift_height = 2131363038;
        public static final int send_gift_big_gift_width = 2131363039;
        public static final int send_gift_height = 2131363040;
        public static final int send_gift_horizontal_margin = 2131363041;
        public static final int send_gift_layout_height = 2131363042;
        public static final int send_gift_line1_top_margin = 2131363043;
        public static final int send_gift_line2_top_margin = 2131363044;
        public static final int send_gift_small_gift_height = 2131363045;
        public static final int send_gift_small_gift_padding = 2131363046;
        public static final int send_gift_small_gift_width = 2131363047;
        public static final int send_gift_width = 2131363048;
        public static final int small_area_height = 2131363063;
        public static final int small_area_margin_bottom = 2131363064;
        public static final int small_area_margin_top = 2131363065;
        public static final int small_area_marginbetween = 2131363066;
        public static final int small_area_marginright = 2131363067;
        public static final int small_area_width = 2131363068;
        public static final int tencent_tls_ui_activity_horizontal_margin = 2131363075;
        public static final int tencent_tls_ui_activity_vertical_margin = 2131363076;
        public static final int tencent_tls_ui_buttonFontSize = 2131363077;
        public static final int tencent_tls_ui_edittext_height = 2131363078;
        public static final int tencent_tls_ui_edittext_leftpadding = 2131363079;
        public static final int tencent_tls_ui_edittext_margin = 2131363080;
        public static final int tencent_tls_ui_edittext_rightpadding = 2131363081;
        public static final int tencent_tls_ui_titleBarHeight = 2131363082;
        public static final int tencent_tls_ui_titleFontSize = 2131363083;
        /**
         * text_size (2131363087) sits next to text_size_class_6 at 2131363088, not next to the
         * text_size_class_1 block.
         */
        public static final int text_size = 2131363087;
        /**
         * text_size_class_1 to text_size_class_3 are 2131362167 to 2131362169. text_size_class_4
         * then drops to 2131362045, and text_size_class_5 takes 2131362170, the slot after
         * class_3. class_6 and class_7 jump to 2131363088 and 2131363089. So text_size_class_N
         * cannot be computed from text_size_class_1; for example, class_5 is class_1 + 3, not + 4.
         */
        public static final int text_size_class_1 = 2131362167;
        public static final int text_size_class_2 = 2131362168;
        public static final int text_size_class_3 = 2131362169;
        public static final int text_size_class_4 = 2131362045;
        public static final int text_size_class_5 = 2131362170;
        public static final int text_size_class_6 = 2131363088;
        public static final int text_size_class_7 = 2131363089;
        /**
         * The video_ block, from video_bottom_toolbar_margin (2131363132) to
         * video_top_toolbar_margin (2131363146), is fifteen consecutive values in name order.
         */
        public static final int video_bottom_toolbar_margin = 2131363132;
        public static final int video_lock_margin = 2131363133;
        public static final int video_msgbox_offset = 2131363134;
        public static final int video_msgbox_offsetX = 2131363135;
        public static final int video_msgbox_offsetY = 2131363136;
        public static final int video_small_mute_margin = 2131363137;
        public static final int video_small_video_margin = 2131363138;
        public static final int video_small_view_height = 2131363139;
        public static final int video_small_view_offsetX = 2131363140;
        public static final int video_small_view_offsetY = 2131363141;
        public static final int video_small_view_width = 2131363142;
        public static final int video_smallview_move_thresholdX = 2131363143;
        public static final int video_smallview_move_thresholdY = 2131363144;
        public static final int video_title_default_width = 2131363145;
        public static final int video_top_toolbar_margin = 2131363146;
    }

    /**
     * Color resource ids in name order. Most values rise with the names up to white at 2131690095,
     * but several entries lie above that. Examples are live_message_tab_text_color (2131690199),
     * start_live_btn_tx_selector (2131690311) and most text_color_c entries from 2131690316 up, so
     * the largest value here is not on the last name.
     */
    public static final class color {
        public static final int background = 2131689486;
        /**
         * background_gray1 to background_gray4 are 2131689489 to 2131689492, one apart. background
         * itself is 2131689486, three below gray1.
         */
        public static final int background_gray1 = 2131689489;
        public static final int background_gray2 = 2131689490;
        public static final int background_gray3 = 2131689491;
        public static final int background_gray4 = 2131689492;
        public static final int bg_color_c107 = 2131689497;
        public static final int bg_month_bonus = 2131689498;
        public static final int bg_month_vip = 2131689499;
        public static final int bg_month_year = 2131689500;
        public static final int bg_night_mode = 2131689501;
        public static final int black = 2131689503;
        /**
         * btn_blue, btn_blue_hover, btn_live, btn_live_press, btn_red, btn_red_hover, btn_text and
         * btn_text_hover run without gaps from 2131689566 to 2131689573. Each state entry sits one
         * above its base.
         */
        public static final int btn_blue = 2131689566;
        public static final int btn_blue_hover = 2131689567;
        public static final int btn_live = 2131689568;
        public static final int btn_live_press = 2131689569;
        public static final int btn_red = 2131689570;
        public static final int btn_red_hover = 2131689571;
        public static final int btn_text = 2131689572;
        public static final int btn_text_hover = 2131689573;
        public static final int chat_list_assistant_bg = 2131689584;
        public static final int chat_list_vip_bg = 2131689585;
        public static final int colorAccent = 2131689591;
        public static final int colorBackground = 2131689592;
        public static final int colorGolden = 2131689593;
        /**
         * colorGray1 to colorGray6 are 2131689594 to 2131689599, so colorGrayN = 2131689593 + N;
         * colorGray3, for example, is 2131689596.
         */
        public static final int colorGray1 = 2131689594;
        public static final int colorGray2 = 2131689595;
        public static final int colorGray3 = 2131689596;
        public static final int colorGray4 = 2131689597;
        public static final int colorGray5 = 2131689598;
        public static final int colorGray6 = 2131689599;
        public static final int colorLabelRed = 2131689601;
        public static final int colorLabelRedActive = 2131689602;
        public static final int colorLabelYellow = 2131689603;
        public static final int colorLabelYellowActive = 2131689604;
        public static final int colorLabelYellowMask = 2131689605;
        public static final int colorLightGray = 2131689606;
        public static final int colorMask = 2131689607;
        public static final int colorPrimary = 2131689608;
        public static final int colorPrimaryDark = 2131689609;
        public static final int colorRed = 2131689610;
        /**
         * colorSendName is 2131689611, and colorSendName1 to colorSendName7 follow at 2131689612
         * to 2131689618. So colorSendNameN = 2131689611 + N for N from 1 to 7; for example, N = 4
         * gives 2131689615. The unnumbered entry holds the value N = 0 would have.
         */
        public static final int colorSendName = 2131689611;
        public static final int colorSendName1 = 2131689612;
        public static final int colorSendName2 = 2131689613;
        public static final int colorSendName3 = 2131689614;
        public static final int colorSendName4 = 2131689615;
        public static final int colorSendName5 = 2131689616;
        public static final int colorSendName6 = 2131689617;
        public static final int colorSendName7 = 2131689618;
        public static final int colorTextBlack = 2131689619;
        public static final int colorTextG1 = 2131689620;
        public static final int colorTextG2 = 2131689621;
        public static final int colorTextG3 = 2131689622;
        public static final int colorTextG4 = 2131689623;
        public static final int colorTextWhite = 2131689624;
        public static final int colorTheme = 2131689625;
        public static final int colorThemeActive = 2131689626;
        public static final int common_title_bar_bg = 2131689660;
        public static final int count_down_bg = 2131689675;
        public static final int count_down_progress_bg = 2131689676;
        public static final int dialog_btn_pressed_color = 2131689683;
        public static final int dict_btn_nor = 2131689686;
        public static final int dict_btn_press = 2131689687;
        public static final int divider = 2131689694;
        public static final int gift_dialog_bg = 2131689755;
        public static final int gift_dialog_click_bg = 2131689756;
        public static final int hint_textcolor = 2131689766;
        public static final int kapai_extract_disable_btn_text_color = 2131689770;
        public static final int line = 2131689772;
        public static final int line_btn = 2131689773;
        public static final int live_message_tab_text_color = 2131690199;
        public static final int medal_indicator_textcolor = 2131689821;
        public static final int nativebookstore_boy = 2131689843;
        public static final int nativebookstore_girl = 2131689844;
        public static final int nativebookstore_official = 2131689845;
        public static final int ok_btn_txt = 2131689859;
        public static final int panel_black = 2131689869;
        public static final int paragraphcomment_bottom_divide_night = 2131689873;
        public static final int progress_bar_background = 2131689901;
        public static final int red_bookcomment_event = 2131689930;
        public static final int send_gift_price = 2131689970;
        public static final int shadow_color = 2131689971;
        public static final int start_live_btn_tx_selector = 2131690311;
        public static final int tencent_tls_ui_background = 2131690029;
        public static final int tencent_tls_ui_black = 2131690030;
        public static final int tencent_tls_ui_countryCodeColor = 2131690031;
        public static final int tencent_tls_ui_deepgray = 2131690032;
        public static final int tencent_tls_ui_defaultButtonColor = 2131690033;
        public static final int tencent_tls_ui_gray = 2131690034;
        public static final int tencent_tls_ui_pressedButtonColor = 2131690035;
        public static final int tencent_tls_ui_shadowgray = 2131690036;
        public static final int tencent_tls_ui_titleBackground = 2131690037;
        public static final int tencent_tls_ui_titleFontColor = 2131690038;
        public static final int tencent_tls_ui_transparent = 2131690039;
        public static final int tencent_tls_ui_white = 2131690040;
        public static final int text_blue1 = 2131690041;
        public static final int text_blue2 = 2131690042;
        /**
         * Variants do not always sit next to their base. text_color_c104 is 2131690322 while
         * text_color_c104_p60 is 2131690043, and text_color_c401 is 2131690340 while
         * text_color_c401_pressed is 2131690046. Of the four variants listed, only
         * text_color_c103_night (2131690320) and text_color_c204_night (2131690333) are one above
         * their bases.
         */
        public static final int text_color_c101 = 2131690316;
        public static final int text_color_c102 = 2131690317;
        public static final int text_color_c103 = 2131690319;
        public static final int text_color_c103_night = 2131690320;
        public static final int text_color_c104 = 2131690322;
        public static final int text_color_c104_p60 = 2131690043;
        public static final int text_color_c105 = 2131690324;
        public static final int text_color_c106 = 2131690325;
        public static final int text_color_c107 = 2131690326;
        public static final int text_color_c108 = 2131690327;
        public static final int text_color_c110 = 2131690328;
        public static final int text_color_c111 = 2131690044;
        public static final int text_color_c201 = 2131690329;
        public static final int text_color_c202 = 2131690330;
        public static final int text_color_c203 = 2131690331;
        public static final int text_color_c204 = 2131690332;
        public static final int text_color_c204_night = 2131690333;
        public static final int text_color_c205 = 2131690334;
        public static final int text_color_c206 = 2131690335;
        public static final int text_color_c301 = 2131690336;
        public static final int text_color_c401 = 2131690340;
        public static final int text_color_c401_pressed = 2131690046;
        public static final int text_color_c402 = 2131690047;
        public static final int text_color_c501 = 2131690341;
        public static final int text_color_c601 = 2131690342;
        public static final int text_color_c605 = 2131690344;
        public static final int text_color_c701 = 2131690345;
        public static final int text_color_c703 = 2131690048;
        public static final int text_color_c801 = 2131690346;
        public static final int text_color_c901 = 2131690348;
        public static final int text_color_title = 2131690049;
        public static final int text_gray1 = 2131690050;
        public static final int text_gray2 = 2131690051;
        public static final int transparent = 2131690075;
        public static final int white = 2131690095;
    }

    /**
     * Style ids in name order with rising values. AppTheme (2131558591) comes first because it
     * starts with an upper-case letter, and waitingDialog (2131559090) comes last.
     */
    public static final class Style {
        public static final int AppTheme = 2131558591;
        /**
         * Style.dialog (2131559004) is a style id. Drawable2.dialog_style (2130838604) has a
         * related name but a separate value, and the two are not interchangeable.
         */
        public static final int dialog = 2131559004;
        public static final int enterDialog = 2131559005;
        public static final int floag_dialog = 2131559011;
        public static final int gift_send_dialog = 2131559015;
        public static final int host_info_dlg = 2131559016;
        public static final int inputdialog = 2131559018;
        public static final int live_btn = 2131559022;
        public static final int report_dlg = 2131559053;
        public static final int tencent_tls_ui_theme = 2131559067;
        public static final int tencent_tls_ui_titleFontStyle = 2131559068;
        public static final int tencent_tls_ui_transparent = 2131559069;
        public static final int waitingDialog = 2131559090;
    }

    /**
     * Pairs attribute id arrays with the position of each attribute inside them. Each int constant
     * whose name begins with an array name is an index into that array, not a resource id; for
     * example, CountDownAttr_progressMax = 5 selects CountDownAttr[5], which is 2130772297. If one
     * of these arrays is passed to Android's obtainStyledAttributes, the returned TypedArray
     * follows the same order, so the same index addresses that attribute's value there.
     */
    public static final class Styleable {
        /**
         * The CountDownAttr indexes cover 0 to 7, each used once, matching the eight elements of
         * CountDownAttr. An index of 8 or more would throw ArrayIndexOutOfBoundsException when
         * used on that array.
         */
        public static final int CountDownAttr_backgroudColor = 0;
        public static final int CountDownAttr_countTextColor = 3;
        public static final int CountDownAttr_countTextSize = 4;
        public static final int CountDownAttr_progressColor = 1;
        public static final int CountDownAttr_progressMax = 5;
        /**
         * 7 is the highest index and selects the last element: CountDownAttr[7] is 2130772299.
         */
        public static final int CountDownAttr_progressStyle = 7;
        public static final int CountDownAttr_progressWidth = 2;
        public static final int CountDownAttr_showProgressText = 6;
        /**
         * The HeartLayout indexes cover 0 to 9, one for each element of the ten-entry HeartLayout
         * array. Because the constants are listed by name, initX (0) and initY (1) come after
         * heart_width (6) and heart_height (7).
         */
        public static final int HeartLayout_animLength = 5;
        public static final int HeartLayout_animLengthRand = 3;
        /**
         * This 9 is a position, HeartLayout[9] = 2130772368. It is unrelated to
         * integer.anim_duration, which is a resource id (2131492869).
         */
        public static final int HeartLayout_anim_duration = 9;
        /**
         * Position 8, which is 2130772367. integer.heart_anim_bezier_factor (2131492874) is a
         * separate integer resource id, not this attribute.
         */
        public static final int HeartLayout_bezierFactor = 8;
        public static final int HeartLayout_heart_height = 7;
        public static final int HeartLayout_heart_width = 6;
        public static final int HeartLayout_initX = 0;
        public static final int HeartLayout_initY = 1;
        public static final int HeartLayout_xPointFactor = 4;
        public static final int HeartLayout_xRand = 2;
        /**
         * Indexes 0 to 4 match the five entries of LineControllerView. name is 0, and isSwitch,
         * the last position, is 4, which gives 2130772382.
         */
        public static final int LineControllerView_canNav = 3;
        public static final int LineControllerView_isBottom = 2;
        public static final int LineControllerView_isSwitch = 4;
        public static final int LineControllerView_lcontent = 1;
        /**
         * Index 0 is a position in LineControllerView and must not be confused with Id.name, the
         * view id 2131756310. The value 0 is not among the ids listed in any nested class.
         */
        public static final int LineControllerView_name = 0;
        /**
         * Unlike the int fields, these arrays are not compile-time constants. Each is built when
         * Styleable is initialized, and every reader of the field gets that same array object. Its
         * elements are eight consecutive values, so CountDownAttr[i] = 2130772292 + i for i from 0
         * to 7.
         */
        public static final int[] CountDownAttr = new int[]{2130772292, 2130772293, 2130772294, 2130772295,
                2130772296, 2130772297, 2130772298, 2130772299};
        /**
         * Ten consecutive values, so HeartLayout[i] = 2130772359 + i. For example,
         * HeartLayout_xRand = 2 gives 2130772361.
         */
        public static final int[] HeartLayout = new int[]{2130772359, 2130772360, 2130772361, 2130772362,
                2130772363, 2130772364, 2130772365, 2130772366, 2130772367, 2130772368};
        /**
         * Five consecutive values from 2130772378. LineControllerView_isBottom = 2 picks
         * 2130772380.
         */
        public static final int[] LineControllerView = new int[]{2130772378, 2130772379, 2130772380, 2130772381,
                2130772382};
    }

    /**
     * Holds ids only. The integer each id names lives in the resources, not in this class, so
     * 2131492869 is not itself a duration.
     */
    public static final class integer {
        public static final int anim_duration = 2131492869;
        public static final int heart_anim_bezier_factor = 2131492874;
    }

    /**
     * Animation and interpolator ids in rising name order, from accelerate_interpolator
     * (2131034122) to topbar_out (2131034185). Each enter and leave pair is adjacent with the
     * entering id first. dropdown_enter and dropdown_out are 2131034133 and 2131034134, and the
     * same holds for lampcord, orientation_lock, scale_point and topbar.
     */
    public static final class anim {
        /**
         * accelerate_interpolator, bloom_anticipate_overshoot_interpolator and
         * decelerate_interpolator share this class with the animations. They are referenced as
         * R2.anim fields like any other entry here.
         */
        public static final int accelerate_interpolator = 2131034122;
        public static final int bloom_anticipate_overshoot_interpolator = 2131034127;
        public static final int decelerate_interpolator = 2131034132;
        public static final int dropdown_enter = 2131034133;
        public static final int dropdown_out = 2131034134;
        public static final int incresing_number_scale_80_to_100_anim = 2131034137;
        public static final int lampcord_enter = 2131034142;
        public static final int lampcord_out = 2131034143;
        /**
         * The leaving entry of this pair is options_panel_exit (2131034150), one above
         * options_panel_enter, and it ends in _exit rather than _out.
         */
        public static final int options_panel_enter = 2131034149;
        public static final int options_panel_exit = 2131034150;
        public static final int orientation_lock_enter = 2131034151;
        public static final int orientation_lock_out = 2131034152;
        public static final int overshoot_interpolator_scale_0_to_100_anim = 2131034153;
        public static final int scale_point_enter = 2131034166;
        public static final int scale_point_out = 2131034167;
        public static final int topbar_enter = 2131034184;
        public static final int topbar_out = 2131034185;
    }
}
