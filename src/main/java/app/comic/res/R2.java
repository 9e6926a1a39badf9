/*
 * Supplies fixed int values, grouped by kind into nested holder classes for styles, view ids,
 * layouts, strings, dimensions, colours, animations, drawables and styleable attribute sets, which
 * other code reads by qualified name such as R2.Id.back. Nothing here runs: there are no methods,
 * only static fields. Every int field has a literal initializer, so it is a compile-time constant
 * that javac copies into each class that reads it, and a changed number reaches a caller only once
 * that caller is recompiled. Only in Styleable do fields depend on each other, where each index
 * constant is a position in a sibling int array.
 */
package app.comic.res;

/**
 * Declares no fields of its own. Each group lives in a static nested class, so a value is reached
 * as R2.Group.name without any instance of R2 or of the group. The final modifier means the class
 * cannot be extended.
 */
public final class R2
{
    /**
     * Sixteen style values. Each is a constant expression, so calling code may use any of them as
     * a switch case label or as an annotation element value.
     */
    public final static class Style
    {
        /**
         * Nothing in this class reads or checks any value, so a wrong number here compiles without
         * error and only shows up where a caller uses it. Names are referenced exactly as spelled,
         * WhileBgAndBlackTypeFace included.
         */
        public final static int WhileBgAndBlackTypeFace               = 2131558804;
        
        /**
         * YellowTypeFace holds 2131558884 and YellowBg below holds 2131558883, so these two are
         * declared in the reverse of their numeric order.
         */
        public final static int YellowTypeFace               = 2131558884;
        
        public final static int YellowBg                     = 2131558883;
        
        public final static int TitleBtn                     = 2131558786;
        
        public final static int TitleText                    = 2131558787;
        
        /**
         * SmallButtonBlue at 2131558706 and SmallButtonWhite at 2131558707 are adjacent numbers
         * but independent fields; changing one leaves the other as it is.
         */
        public final static int SmallButtonBlue              = 2131558706;
        
        public final static int SmallButtonWhite             = 2131558707;
        
        public final static int DialogYellowBg               = 2131558642;
        
        public final static int ChangeSectionBtn             = 2131558640;
        
        public final static int ReaderBackBtn                = 2131558702;
        
        public final static int ReadPageStyle                = 2131558701;
        
        public final static int SeekBarStyle                 = 2131558705;
        
        /**
         * comicTransparentDialog and comicComplainEditDialog start lower-case while the other
         * style names start upper-case; Java identifiers are case-sensitive, so callers must match
         * that case.
         */
        public final static int comicTransparentDialog       = 2131558960;
                                                             
        public final static int LoadingDialogStyle           = 2131558692;

        public final static int comicComplainEditDialog      = 2131558959;
                                                             
        public final static int MediaDanmuEditDialogStyle    = 2131558694;
    }
    
    /**
     * View ids. Since all are compile-time constants, a caller may switch over several of them,
     * and javac rejects a switch whose case labels repeat a value, so two ids sharing a number
     * would be caught at such a switch.
     */
    public final static class Id
    {
        /**
         * This first run uses the modifier order public static final and later runs use public
         * final static; modifier order has no effect, so both declare the same kind of constant.
         */
        public static final int mode_select_layout          = 2131759446;
        public static final int barrage_input               = 2131759447;
        public static final int drag_progress               = 2131759449;
        public static final int bottom_bar                  = 2131755267;
        public static final int reader_settings             = 2131759452;
        public static final int brightness_bar              = 2131759462;
        public static final int light_fit_system            = 2131759459;
        public static final int light_checkbox              = 2131759458;
        public static final int day_icon                    = 2131759461;
        public static final int night_icon                  = 2131759460;
        /**
         * Declared apart from its group: its value 2131759702 lies inside the run 2131759700 to
         * 2131759709 taken by the recommend_comic fields further down, between
         * recommend_comic_middle at 2131759701 and recommend_comic_middle_title at 2131759703.
         */
        public static final int recommend_comic_middle_image = 2131759702;
        public static final int reader_mode_line            = 2131759463;
        public static final int reader_mode                 = 2131759464;
        public static final int reader_mode_port_pager      = 2131759466;
        public static final int reader_pay_mode_line        = 2131759473;
        public static final int pay_mode                    = 2131759474;
        /**
         * reader_switch_mode_line at 2131759468, switch_mode at 2131759469 and the three
         * reader_setting_dialog fields at 2131759470 to 2131759472 form one consecutive run,
         * although reader_mode_port_scroll at 2131759465 is declared in the middle of it.
         */
        public static final int reader_switch_mode_line     = 2131759468;
        public static final int reader_mode_port_scroll     = 2131759465;
        public static final int reader_setting_dialog_switch_mode_group = 2131759470;
        public static final int reader_setting_dialog_volume_switch_mode_enable = 2131759471;
        public static final int reader_setting_dialog_volume_switch_mode_disable = 2131759472;
        public static final int switch_mode                 = 2131759469;
        public static final int reader_secret               = 2131759506;
        public static final int reader_secret_state         = 2131759507;
        public static final int reader_detail               = 2131759509;
        public static final int reader_share                = 2131759511;
        public static final int reader_report               = 2131759510;
        
        /**
         * Same three-part pattern as the volume switch group above: a group field followed by
         * _enable and _disable variants, here numbered 2131759475, 2131759476 and 2131759477 in
         * declaration order.
         */
        public final static int reader_setting_dialog_auto_buy_next_chapter = 2131759475;
        public final static int reader_setting_dialog_auto_buy_next_chapter_enable = 2131759476;
        public final static int reader_setting_dialog_auto_buy_next_chapter_disable = 2131759477;
        public final static int reading_progress_bar         = 2131759497;
        public final static int pre_chapter                 = 2131759496;   
        public final static int next_chapter                = 2131759498;  
        public final static int loading_back                = 2131759499; 
        public final static int loading_reload              = 2131759502; 
        public final static int loading_msg                 = 2131759501; 
        public final static int loading_gif                 = 2131759500; 
        public final static int view_reader_pager           = 2131759503; 
        public final static int reader_cover_port            = 2131759504; 
        public final static int secret_container            = 2131759505; 
        public final static int secret_line                 = 2131759508; 
        public final static int block                       = 2131760583; 
        public final static int barrage_task_panel          = 2131760584; 
        public final static int barrage_task_panel_header   = 2131760587; 
        public final static int task_description            = 2131760585; 
        public final static int task_entry                  = 2131760586; 
        public final static int edit_layout                 = 2131760588; 
        public final static int send                        = 2131760590; 
        public final static int color_selector              = 2131760591; 
        public final static int complain_edit               = 2131760589; 
        public final static int dragView                    = 2131760579; 
        public final static int complain_edit_return        = 2131760581; 
        public final static int complain_edit_confirm       = 2131760582; 
        /**
         * complain_edit_erae is referenced under this exact spelling. Its value 2131760580 sits
         * between dragView at 2131760579 and complain_edit_return at 2131760581, but the fields
         * are independent and no code ties them together.
         */
        public final static int complain_edit_erae          = 2131760580; 
        public final static int infotext                    = 2131755368; 
        
        public final static int cover                       = 2131756037; 
        public final static int root                        = 2131756781;
        public final static int line                        = 2131755861;
        /**
         * The title-bar fields from here to ivTitleBtnRightHintImg take the numbers 2131756998 to
         * 2131757012, declared out of numeric order; the two numbers just below that run,
         * ivTitleName at 2131756997 and rlCommenTitle at 2131756996, are declared in the last
         * block of Id instead.
         */
        public final static int ivSubtitleName              = 2131756998;  
        public final static int qb_troop_title_ani          = 2131756999; 
        public final static int qb_troop_arrow_imageView    = 2131757000;
        public final static int qb_troop_flagView           = 2131757001;
        public final static int qb_troop_upload_num         = 2131757002;
        public final static int ivTitleBtnRightImageForRed  = 2131757009;
        public final static int rlTitleBtnRightLayout       = 2131757010;
        public final static int ivTitleBtnLeftButton        = 2131757004;
        public final static int rl_title_right_bar          = 2131757005;
        public final static int ivTitleLoadingProgress      = 2131757006;
        public final static int ivTitleBtnLeft              = 2131757003;
        public final static int ivTitleBtnRightText         = 2131757007;
        public final static int ivTitleBtnRightImage        = 2131757008;
        public final static int ivTitleBtnRightCenterImage  = 2131757011; 
        public final static int ivTitleBtnRightHintImg      = 2131757012; 
        public final static int progress_bar_container      = 2131759495;
        public final static int recommend_comic             = 2131759700; 
        public final static int recommend_comic_middle_title = 2131759703; 
        public final static int recommend_comic_middle       = 2131759701;
        public final static int recommend_comic_left_image   = 2131759705; 
        public final static int recommend_comic_left         = 2131759704;
        public final static int recommend_comic_left_title   = 2131759706; 
        public final static int recommend_comic_right_image  = 2131759708; 
        public final static int recommend_comic_right        = 2131759707; 
        public final static int recommend_comic_right_title  = 2131759709; 
        /**
         * finish_info, collection_info and collection_button hold 2131759696 to 2131759698;
         * recommend_info, declared near the end of Id, takes the next number 2131759699, directly
         * before recommend_comic at 2131759700.
         */
        public final static int finish_info                 = 2131759696;
        public final static int collection_info             =  2131759697; 
        public final static int collection_button           = 2131759698;
        public final static int scroll_reader_page           = 2131759479;

        /**
         * From here on declaration order gives no hint of value order: back is 2131759486, more
         * 2131759487 and download 2131759488, yet they are declared as download, status_bar, more,
         * back. Finding a field by its value therefore needs a search of the whole class.
         */
        public final static int comic_complain_container             = 2131759480;
        public final static int reader_comic_comment                 = 2131759453;
        public final static int red_dot                              = 2131759384;
        public final static int pop_img                              = 2131759490;
        public final static int msg_red_dot                          = 2131759489;
        public final static int download                             = 2131759488;
        public final static int status_bar                             = 2131759485;
        public final static int more                                 = 2131759487;
        public final static int back                                 = 2131759486;
        public final static int page_change_layout                   = 2131759492;
        public final static int iv_menu_mask                         = 2131759478;
        public final static int downwords                            = 2131756565;
        public final static int upwords                              = 2131756564;
        public final static int bubble_item_root                     = 2131756251;
        public final static int bubble_item_image                    = 2131756252;
        public final static int recommend_layout                    = 2131759456;
        public final static int night_mode                          = 2131759481;
        public final static int night_mode_btn                      = 2131759482;
        public final static int current_image                       = 2131759494;
        public final static int loading_view                        = 2131755238;
        public final static int loading_layout                      = 2131755224;
        public final static int top_bar                             = 2131759484;
        public final static int popup_box_view                      = 2131759493;
        public final static int comic_img                           = 2131756592;
        
        /**
         * This last block mixes values from runs above, for example reader_mode_land_scroll at
         * 2131759467 falls between reader_mode_port_pager at 2131759466 and
         * reader_switch_mode_line at 2131759468.
         */
        public final static int img_view                           = 2131759454;
        public final static int barrageSwitcher                    = 2131759444;
        public final static int recommend_container                = 2131759455;
        public final static int comment_count                      = 2131758565;
        public final static int brightness_mode_img                = 2131759450;
        public final static int brightness_mode_text               = 2131759451;
        public final static int reader_mode_land_scroll            = 2131759467;
        public final static int close                              = 2131760592;
        public final static int comic_coupon_toast                 = 2131759491;
        public final static int go_img                             = 2131756566;
        public final static int ivTitleName                        = 2131756997;
        public final static int ll_right                           = 2131756978;
        public final static int loading_container                  = 2131759316;
        public final static int menu_layout                        = 2131759457;
        public final static int recommend                          = 2131756591;
        public final static int recommend_info                     = 2131759699;
        public final static int rlCommenTitle                      = 2131756996;
        public final static int section_selector                   = 2131759448;
        public final static int shadowtop                          = 2131759445;
        public final static int status_bar_top                     = 2131759483;
        public final static int title_layout                       = 2131755579;
    }
    
    // Layout
    public final static class Layout2
    {
        /**
         * Layout values. Portrait and land variants, such as qr_comic_land_reader_menu and
         * qr_comic_port_reader_menu, are separate fields with separate numbers; nothing here maps
         * one orientation to the other, so a caller picks the field itself.
         */
        public final static int qr_comic_fragment              = 2130969743;
        public final static int qr_comic_reader_item           = 2130969751;
        public final static int qr_comic_land_reader_menu      = 2130969744;
        public final static int qr_comic_port_reader_menu      = 2130969747;
        /**
         * qr_comic_bottom_bar at 2130969741 and qr_comic_bottom_bar_land at 2130969742 are
         * adjacent numbers although they are declared apart.
         */
        public final static int qr_comic_bottom_bar            = 2130969741;
        
        public final static int qr_comic_reader_popmenu        = 2130969752;
        public final static int qr_comic_loading_view          = 2130969746;
        
        public final static int reader_recommend_layout_portrait = 2130969810;
        public final static int reader_recommend_layout_land   = 2130969809;
        public final static int qr_comic_bottom_bar_land       = 2130969742;
        
        /**
         * The land and portrait activity layouts hold 2130969745 and 2130969748; between them lie
         * qr_comic_loading_view at 2130969746 and qr_comic_port_reader_menu at 2130969747.
         */
        public final static int qr_comic_land_reading_activity = 2130969745;
        public final static int qr_comic_portrait_reading_activity = 2130969748;
        
        public final static int custom_commen_title            = 2130969034;
        public final static int reader_recommend_layout_portrait_page = 2130969811;
        
        public final static int qr_comic_reader_cover_land     = 2130969749;
        public final static int qr_comic_reader_cover_port     = 2130969750;
        
        public final static int comic_bottom_coupon_view       = 2130968898;
        public final static int vip_comic_complain_edit        = 2130970082;
        public final static int bubble_item_layout             = 2130968825;
        public final static int custom_commen_title_rightview       = 2130969035;
        
        /**
         * Holds 2130970083, one above vip_comic_complain_edit; the two are distinct fields with
         * distinct values.
         */
        public final static int vip_comic_complain_edit_layout = 2130970083;
    }
    
    //String
    public final static class String
    {
        /**
         * This nested class is named String, so inside R2 and all its nested classes the simple
         * name String means R2.String, not java.lang.String; code added here that needs text must
         * write java.lang.String in full. Elsewhere the clash arises only where R2.String is
         * imported by its simple name, since a single-type import overrides the implicit java.lang
         * one.
         */
        public final static int common_net_error                            = 2131427922;
        public final static int get_gift_error                              = 2131428208;
        public final static int comic_paying_txt                            = 2131427887;
        public final static int comic_paying_cancel_txt                     = 2131427885;
        public final static int comic_paying_fail_txt                       = 2131427886;
        public final static int comic_error                                 = 2131427883;
        public final static int buy_section_error_area                      = 2131427799;
        public final static int comic_finished                              = 2131427884;
        public final static int comic_reader_loading_reload                 = 2131427892;
        /**
         * The three req_ fields run 2131428840, 2131428839, 2131428838, so their numbers fall as
         * declaration goes on.
         */
        public final static int req_pre_section                             = 2131428840;
        public final static int req_next_section                            = 2131428839;
        public final static int req_cur_section                             = 2131428838;
        public final static int auto_buy_next_section                       = 2131427642;
        public final static int complain_send                               = 2131427929;
        public final static int recommend_comic_tip                         = 2131428799;
        public final static int reader_section_selector                     = 2131428770;
        public final static int reader_land_scroll                          = 2131428763;
        public final static int reader_port_pager                           = 2131428765;
        public final static int reader_port_scroll                          = 2131428766;
        public final static int reader_progress                             = 2131428767;
        public final static int volume_switch_page                          = 2131429189;
        public final static int reader_barrage                              = 2131428755;
        public final static int reader_settings                             = 2131428771;
        public final static int reader_brightness_mode_day                  = 2131428757;
                                                                            
        public final static int reader_barrage_input                        = 2131428756;
                                                                            
        public final static int pre_section_txt                             = 2131428646;
        public final static int next_section_text                           = 2131428483;
        public final static int current_pic_txt                             = 2131427945;
        public final static int reader_comment = 2131428758;
        public final static int reader_share                                = 2131428772;
        public final static int reader_secret                               = 2131428769;
        public final static int reader_detail                               = 2131428759;
        public final static int reader_report                               = 2131428768;
        public final static int collection_tip                               = 2131427867;
        public final static int recommend_page_to_comment                               = 2131428800;
        public final static int not_allow_share                    = 2131428494;
        public final static int barrage_task_entry                    = 2131427662;
        public final static int barrage_task_description                    = 2131427661;
        public final static int waite_continue        = 2131429215;
        public final static int show_barrage        = 2131428945;
        public final static int hide_barrage        = 2131428222;
        public final static int barrage_size_must_less_than       = 2131427660;
        public final static int barrage_sending       = 2131427659;
        public final static int barrage_send_latter      = 2131427658;
        public final static int barrage_not_support      = 2131427657;
        public final static int barrage_cant_submit_at_small_pic      = 2131427654;
        public final static int button_back      = 2131427790;
        public final static int pay_fail_by_permission      = 2131428555;
        public final static int mobile_net      = 2131428393;
        /**
         * the_begin_msg at 2131429079 and the_end_msg at 2131429080 are consecutive numbers but
         * unrelated fields to the compiler.
         */
        public final static int the_begin_msg      = 2131429079;
        
        public final static int the_end_msg      = 2131429080;
        
        public final static int danmu_empty_warning         = 2131427971;
        
        public final static int comic_reader_loading_msg    = 2131427891;
        
        public final static int post_barrage_nonwifi_msg    = 2131428641;
        
        public final static int key_id = 2131428263;
        
        public final static int vip_light_fit_system = 2131429185;

        public final static int net_error_toast = 2131428462;

        public final static int reader_net_work_error_toast = 2131428764;

        public final static int reader_add_to_fav_tips = 2131428754;

        public final static int reader_has_fav = 2131428761;

        public final static int reader_add_fav = 2131428753;

        public final static int read_mode_pager = 2131428747;
    }
    
    //dimen
    public final static class Dimen
    {
        /**
         * Dimension values. Orientation variants are separate fields, for example
         * portrait_bottom_pop_offset at 2131362874 and land_bottom_pop_offset at 2131362703;
         * nothing relates them, so callers choose one by field.
         */
        public final static int bottom_pop_width_height    = 2131362350;
        public final static int portrait_bottom_pop_offset = 2131362874;
        public final static int land_bottom_pop_offset     = 2131362703;
        /**
         * text_size_class_2 and text_size_class_3 hold the consecutive numbers 2131362168 and
         * 2131362169, while text_size_class_4 holds the lower 2131362045, so the suffix does not
         * follow numeric order.
         */
        public final static int text_size_class_2          = 2131362168;
        public final static int text_size_class_3          = 2131362169;
        public final static int text_size_class_4       = 2131362045;
        
        public final static int top_status_bar_height      = 2131363126;
        
        public final static int portrait_top_light_btn_height  = 2131362877;
        public final static int loading_back_top_offset    = 2131362779;
        public final static int portrait_top_bar_offset    = 2131362876;
        public final static int portrait_bottom_bar_offset_without_shadow = 2131362872;
        public final static int land_top_bar_offset        = 2131362705;
        public final static int land_top_light_btn_offset  = 2131362706;
        public final static int main_text_size             = 2131362806;
        public final static int loading_text_offset        = 2131362789;
        public final static int portrait_bottom_bar_offset_margin_layout = 2131362871;
        public final static int land_bottom_bar_offset_margin_layout = 2131362701;
        public final static int portrait_bottom_progress_view_height = 2131362875;
        public final static int land_bottom_progress_view_height = 2131362704;
        /**
         * Referenced under the spelling protrait; its land counterpart is
         * land_bottom_pop_margin_bottom at 2131362702.
         */
        public final static int protrait_bottom_pop_margin_bottom = 2131362883;
        public final static int land_bottom_pop_margin_bottom = 2131362702;
        public final static int portrait_bottom_bar_height = 2131362870;
        public final static int page_change_layout_height  = 2131362851;
        public final static int title_bar_height_with_shadow = 2131363091;
        /**
         * Holds 2131362852, one above page_change_layout_height; each is read separately and
         * neither is derived from the other.
         */
        public final static int page_change_layout_height_margin = 2131362852;
        public final static int portrait_bottom_bar_without_shadow_offset   = 2131362873;
        public final static int buy_text_size   = 2131362370;
        public final static int change_section_btn_padding = 2131362372;
        public final static int barrage_switcher_height    = 2131362269;
        public final static int comic_complain_padding_offset = 2131362422;
        public final static int comic_complain_bg_alpha        = 2131362421;

    
    }
    
    /**
     * Colour values. As in every group, each field holds one int and no lookup by name exists, so
     * a new colour needs a new field that callers then name directly.
     */
    public final static class Color2
    {
        public final static int color_light_gray                  = 2131689635;
        public final static int color_hei = 2131689633;
        public final static int color_bai = 2131689630;
        public final static int sc_transparent = 2131689945;
        public final static int text_color_c301                     = 2131690336;
        /**
         * text_color_c301_0_5alpha is its own field, 2131690045, far from text_color_c301 at
         * 2131690336; nothing here derives one from the other.
         */
        public final static int text_color_c301_0_5alpha                = 2131690045;
        public final static int text_color_c103                     = 2131690319;
        public final static int text_color_c801                     = 2131690346;
        public final static int vip_comic_text_selector               = 2131690362;
        public final static int reder_bar_btn                               = 2131690223;
        public final static int reading_loading_color_bg             = 2131689922;
        public final static int reading_loading_color_text_main   = 2131689923;
        public final static int reading_loading_color_text_sub     = 2131689924;
        public final static int comic_divider_bg_color             = 2131689643;
        public final static int vip_comic_border_text_selector      = 2131690361;
        public final static int vip_comic_reader_too_bar_bg     = 2131690090;
        public final static int skin_bar_text                  = 2131690250;
        /**
         * The four skin_color_button fields hold 2131690251 to 2131690254 in declaration order,
         * between skin_bar_text at 2131690250 and skin_notification at 2131690255.
         */
        public final static int skin_color_button_black_typeface                  = 2131690251;
        public final static int skin_color_button_blue                  = 2131690252;
        public final static int skin_color_button_white                  = 2131690253;
        public final static int skin_color_button_yellow_typeface                  = 2131690254;
        public final static int skin_notification                  = 2131690255;
    }
    
    /**
     * Two animation values, menu_slide_in at 2131034147 and menu_slide_out at 2131034148, adjacent
     * numbers declared in that order.
     */
    public static final class Anim
    {
        public final static int menu_slide_in  = 2131034147;
        public final static int menu_slide_out = 2131034148;
    }
    
    /**
     * Drawable values. Several sets share a stem and differ by suffix, such as
     * vip_comic_next_chapter_normal, _pressed and _selector at 2130840755 to 2130840757; the
     * fields are independent, so renaming or renumbering one leaves its companions untouched.
     */
    public final static class Drawable2
    {
        public static final int bottom_shadow           = 2130838084;
        public static final int top_shadow              = 2130840673;

        public static final int complain_bubble_mime              = 2130838483;
        public static final int bubble_switch_icon              = 2130838161;
        public static final int bubble_delete_icon              = 2130838160;
        public static final int bubble_ctrl_icon              = 2130838159;
        /**
         * common_loading6 at 2130838387 and common_loading6_0 at 2130838388 are distinct fields
         * with adjacent numbers.
         */
        public static final int common_loading6                     = 2130838387;
        public static final int common_loading6_0                   = 2130838388;
        public static final int vip_comic_loading_drawable = 2130840749;
        public static final int comic_readpage_loading_error = 2130838355;

        public static final int vip_comic_screenshot_select = 2130840759;
        public static final int comic_go_coupon_icon              = 2130838348;
        public static final int common_btn_small_blue                    = 2130838381;
        public static final int common_btn_small_white                    = 2130838382;
        public static final int common_cover_shadow_up          = 2130838385;
        
        public final static int vip_comic_gradient_up_menu                  = 2130840747;
        public final static int vip_comic_gradient_down_land = 2130840746;
        
        public final static int vip_comic_next_chapter_normal = 2130840755;
        public final static int vip_comic_next_chapter_pressed = 2130840756;
        public final static int vip_comic_next_chapter_selector = 2130840757;
        
         public final static int comic_bottom_pop_icon = 2130838330;
        public final static int white_bg_button_press_drawable = 2130840859;
        public final static int white_bg_button_unenable_drawable = 2130840860;
        public final static int white_bg_button_drawable = 2130840858;
        public final static int white_bg_button_common_drawable   = 2130840857;
        public final static int yellow_bg_button_common_drawable   = 2130840903;
        public final static int yellow_bg_button_drawable = 2130840904;
        public final static int yellow_bg_button_press_drawable = 2130840905;
        public final static int yellow_bg_button_unenable_drawable = 2130840906;
        public final static int vip_comic_control_back  = 2130840743;
        public final static int vip_comic_control_more  = 2130840744;
        public final static int download  = 2130838624;
        public final static int skin_header_bar_shadow  = 2130840509;
        public final static int comic_btn_night_up    = 2130838335;
        public final static int comic_btn_night_down  = 2130838334;
        public final static int comic_btn_day_up    = 2130838333;
        public final static int comic_btn_day_down  = 2130838332;
        public final static int skin_tips_dot  = 2130840525;
        public final static int comic_reader_page_more_item_bg_selector  = 2130838354;
        
        public final static int title_arrow_bg  = 2130840622;
        
        public final static int vip_comic_complain_drag  = 2130840742;
        public final static int vip_comic_task_bg  = 2130840761;
        public final static int vip_comic_task_kami  = 2130840762;
        public final static int vip_complain_edit_return_normal  = 2130840767;
        /**
         * Referenced under this exact spelling; its companions vip_complain_edit_return_normal and
         * vip_complain_edit_return_selector hold 2130840767 and 2130840768, just below its own
         * 2130840769.
         */
        public final static int vip_complain_eidt_return_pressed  = 2130840769;
        public final static int vip_complain_edit_return_selector  = 2130840768;
        public final static int vip_complain_edit_confirm_normal  = 2130840764;
        public final static int vip_complain_edit_confirm_pressed  = 2130840765;
        
        public final static int vip_complain_edit_confirm_selector  = 2130840766;
        public final static int ic_back_bg_player  = 2130838950;
        public final static int skin_tips_dot_small  = 2130840526;
        public final static int ic_back_bg_player_s  = 2130838951;
        public final static int skin_header_btn_back_normal  = 2130840510;
        public final static int skin_header_btn_back_press  = 2130840511;
        public final static int skin_header_btn_disable  = 2130840512;
        public final static int skin_header_btn_press  = 2130840513;
        public final static int skin_common_btn_small_disabled  = 2130840504;
        public final static int skin_common_btn_small_white_pressed  = 2130840505;
        public final static int skin_common_btn_small_white_unpressed  = 2130840506;
        /**
         * The six read_mode fields together cover 2130839944 to 2130839949, but in declaration
         * order the numbers run 944, 945, 948, 947, 946, 949.
         */
        public final static int read_mode_land_vertical  = 2130839944;
        public final static int read_mode_land_vertical_selected  = 2130839945;
        public final static int read_mode_port_vertical  = 2130839948;
        public final static int read_mode_port_land_disable  = 2130839947;
        public final static int read_mode_port_land  = 2130839946;
        public final static int vip_comic_title_bar_white_bg  = 2130840763;
        public final static int read_mode_port_vertical_disable  = 2130839949;
        public final static int vip_comic_msg_white_bg_normal  = 2130840753;
        public final static int vip_comic_msg_white_bg_pressed  = 2130840754;
        public final static int vip_comic_msg_white_bg  = 2130840752;
        /**
         * The two kanbanlang fields hold 2130840750 and 2130840751; each is a separate value, and
         * a caller wanting both must name both.
         */
        public final static int vip_comic_loading_gif_kanbanlang_1  = 2130840750;
        public final static int vip_comic_loading_gif_kanbanlang_2  = 2130840751;
        
        public final static int player_morebt_hover  = 2130839777;
        public final static int player_morebt_normal  = 2130839778;
        public final static int vip_comic_edittext_bg = 2130840745;
        
        public final static int title_left_arrow_normal                  = 2130840625;
        public final static int title_left_arrow_press                   = 2130840626;
        public final static int common_toast_bg_shape  = 2130838395;
        
        public final static int bg_circle_rect_barrage_switcher = 2130837812;
        
        public final static int top_back_left_selector = 2130840669;
        public final static int top_button_right_selector = 2130840670;
        public final static int skin_common_btn_small_blue_pressed  = 2130840502;
        public final static int skin_common_btn_small_blue_unpressed  = 2130840503;
        
        /**
         * The three mode selectors hold 2130840760, 2130840758 and 2130840748, so declaration
         * order again says nothing about numeric order.
         */
        public final static int vip_comic_scroll_mode_selector = 2130840760;
        public final static int vip_comic_pager_mode_selector = 2130840758;
        public final static int vip_comic_land_mode_selector = 2130840748;
        public final static int skin_tips_newmessage = 2130840527;
        public final static int vip_comic_barrage_edit_close = 2130840741;
    }
    
    /**
     * Pairs each int array with index constants named Array_attribute; an index is the position of
     * one value in its array, so Array[Array_attribute] yields that attribute's value. Each index
     * must stay below its array's length, or the access throws ArrayIndexOutOfBoundsException.
     * Every array here lists its values in ascending order, and inserting a value shifts every
     * later position, so the matching indices must be renumbered with it. The arrays are not
     * compile-time constants and are read from this class at run time, while the index ints are
     * copied into callers.
     */
    public final static class Styleable
    {
        /**
         * Trace: BlurringView[BlurringView_blurRadius] is BlurringView[0], which is 2130772238;
         * downsampleFactor at 1 reads 2130772239.
         */
        public static final int    BlurringView_blurRadius                                  = 0;

        public static final int    BlurringView_downsampleFactor                            = 1;

        /**
         * Index 2 reaches the last of the three entries, 2130772240, so 2 is the highest valid
         * index for this array.
         */
        public static final int    BlurringView_overlayColor                                = 2;

        public static final int[]  BlurringView                                             = {
               2130772238, 2130772239, 2130772240
        };

        /**
         * Here indices do not follow declaration order: android_divider is 1, so
         * HorizontalListView[1] gives 16843049, while android_fadingEdgeLength, declared after it,
         * is 0 and gives 16842976.
         */
        public static final int    HorizontalListView_android_divider                       = 1;

        public static final int    HorizontalListView_android_fadingEdgeLength              = 0;

        /**
         * Index 2 reads 16843685, the third of the four ascending entries.
         */
        public static final int    HorizontalListView_android_requiresFadingEdge            = 2;

        /**
         * Index 3 reads 2130772369, the last and largest entry, so dividerWidth marks the end of
         * the array.
         */
        public static final int    HorizontalListView_dividerWidth                          = 3;

        public static final int[]  HorizontalListView                                       = {
               16842976, 16843049, 16843685,
               2130772369
        };

        /**
         * The only index of TorraTroReaderBottomBar. It reads 2130772451.
         */
        public static final int    TorraTroReaderBottomBar_readerMode                        = 0;

        /**
         * Adding an attribute here means adding its value in ascending position and declaring an
         * index equal to that position, which would be 1 if the new value is larger than the
         * present one.
         */
        public static final int[]  TorraTroReaderBottomBar                                   = {
            2130772451
        };

        /**
         * Indices 0 to 6 follow declaration order; for example
         * ScrollLoadingView[ScrollLoadingView_subText] is ScrollLoadingView[5], which is
         * 2130772492, and textMargin at 6 reads the last entry 2130772493.
         */
        public static final int ScrollLoadingView_mainTextSize = 0;
        public static final int ScrollLoadingView_mainTextColor = 1;
        public static final int ScrollLoadingView_mainText = 2;
        public static final int ScrollLoadingView_subTextSize = 3;
        public static final int ScrollLoadingView_subTextColor = 4;
        public static final int ScrollLoadingView_subText = 5;
        public static final int ScrollLoadingView_textMargin = 6;
        /**
         * Seven consecutive ascending values, 2130772487 to 2130772493, one for each index
         * declared above.
         */
        public static final int[] ScrollLoadingView = {
            2130772487,
            2130772488,
            2130772489,
            2130772490,
            2130772491,
            2130772492,
            2130772493
        };

        /**
         * Indices 0 to 5 follow declaration order; for example XTabBarView[XTabBarView_waveColor]
         * is XTabBarView[3], which is 2130772592.
         */
        public static final int XTabBarView_textTabColor = 0;
        public static final int XTabBarView_textActiveColor = 1;
        public static final int XTabBarView_textTabSize = 2;
        public static final int XTabBarView_waveColor = 3;
        public static final int XTabBarView_underlineColor = 4;
        /**
         * Index 5 reads 2130772594, the last of six entries, so 5 is the highest valid index here.
         */
        public static final int XTabBarView_underlineHeight = 5;
        /**
         * Six consecutive ascending values, 2130772589 to 2130772594, matching the six indices
         * above one to one.
         */
        public static final int[] XTabBarView = {
            2130772589,
            2130772590,
            2130772591,
            2130772592,
            2130772593,
            2130772594
        };

    }
}
