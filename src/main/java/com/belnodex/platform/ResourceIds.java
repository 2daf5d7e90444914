/*
 * Groups integer resource identifiers as compile-time constants in nested classes by kind:
 * drawables, layouts, views, a boolean and strings. Code names a resource by its constant rather
 * than by a literal number. As static final int fields initialised with literals, these values are
 * inlined into any class that reads them at compile time, so a changed value here reaches a caller
 * only when that caller is recompiled.
 */
package com.belnodex.platform;

public final class ResourceIds
{
    /**
     * Drawable identifiers. Values here lie between 2130837505 and 2130837614, and declaration
     * order does not follow numeric order.
     */
    public static final class DrawableIds
    {
        public static final int com_facebook_button_blue = 2130837506;
        public static final int com_facebook_button_blue_focused = 2130837507;
        public static final int com_facebook_button_blue_normal = 2130837508;
        public static final int com_facebook_button_blue_pressed = 2130837509;
        public static final int com_facebook_button_check = 2130837510;
        public static final int com_facebook_button_check_off = 2130837511;
        public static final int com_facebook_button_check_on = 2130837512;
        public static final int com_facebook_button_grey_focused = 2130837513;
        public static final int com_facebook_button_grey_normal = 2130837514;
        public static final int com_facebook_button_grey_pressed = 2130837515;
        public static final int com_facebook_button_like = 2130837516;
        public static final int com_facebook_button_like_background = 2130837517;
        public static final int com_facebook_button_like_background_selected = 2130837518;
        public static final int com_facebook_button_like_icon = 2130837519;
        public static final int com_facebook_button_like_icon_selected = 2130837520;
        public static final int com_facebook_button_like_pressed = 2130837521;
        public static final int com_facebook_button_like_selected = 2130837522;
        public static final int com_facebook_close = 2130837523;
        public static final int com_facebook_inverse_icon = 2130837524;
        public static final int com_facebook_list_divider = 2130837525;
        public static final int com_facebook_list_section_header_background = 2130837526;
        public static final int com_facebook_loginbutton_silver = 2130837527;
        public static final int com_facebook_logo = 2130837528;
        /**
         * This value, 2130837614, sits far above its neighbours 2130837528 and 2130837529. Order
         * in this class carries no meaning, since each entry is read by name.
         */
        public static final int com_facebook_picker_default_separator_color = 2130837614;
        public static final int com_facebook_picker_item_background = 2130837529;
        public static final int com_facebook_picker_list_focused = 2130837530;
        public static final int com_facebook_picker_list_longpressed = 2130837531;
        public static final int com_facebook_picker_list_pressed = 2130837532;
        public static final int com_facebook_picker_list_selector = 2130837533;
        public static final int com_facebook_picker_list_selector_background_transition = 2130837534;
        public static final int com_facebook_picker_list_selector_disabled = 2130837535;
        public static final int com_facebook_picker_magnifier = 2130837536;
        public static final int com_facebook_picker_top_button = 2130837537;
        public static final int com_facebook_place_default_icon = 2130837538;
        public static final int com_facebook_profile_default_icon = 2130837539;
        public static final int com_facebook_profile_picture_blank_portrait = 2130837540;
        public static final int com_facebook_profile_picture_blank_square = 2130837541;
        public static final int com_facebook_tooltip_black_background = 2130837542;
        public static final int com_facebook_tooltip_black_bottomnub = 2130837543;
        public static final int com_facebook_tooltip_black_topnub = 2130837544;
        public static final int com_facebook_tooltip_black_xout = 2130837545;
        public static final int com_facebook_tooltip_blue_background = 2130837546;
        public static final int com_facebook_tooltip_blue_bottomnub = 2130837547;
        public static final int com_facebook_tooltip_blue_topnub = 2130837548;
        public static final int com_facebook_tooltip_blue_xout = 2130837549;
        public static final int com_facebook_top_background = 2130837550;
        public static final int com_facebook_top_button = 2130837551;
        public static final int com_facebook_usersettingsfragment_background_gradient = 2130837552;
        public static final int common_full_open_on_phone = 2130837553;
        public static final int common_ic_googleplayservices = 2130837554;
        public static final int common_signin_btn_icon_dark = 2130837555;
        public static final int common_signin_btn_icon_disabled_dark = 2130837556;
        public static final int common_signin_btn_icon_disabled_focus_dark = 2130837557;
        public static final int common_signin_btn_icon_disabled_focus_light = 2130837558;
        public static final int common_signin_btn_icon_disabled_light = 2130837559;
        public static final int common_signin_btn_icon_focus_dark = 2130837560;
        public static final int common_signin_btn_icon_focus_light = 2130837561;
        public static final int common_signin_btn_icon_light = 2130837562;
        public static final int common_signin_btn_icon_normal_dark = 2130837563;
        public static final int common_signin_btn_icon_normal_light = 2130837564;
        public static final int common_signin_btn_icon_pressed_dark = 2130837565;
        public static final int common_signin_btn_icon_pressed_light = 2130837566;
        public static final int common_signin_btn_text_dark = 2130837567;
        public static final int common_signin_btn_text_disabled_dark = 2130837568;
        public static final int common_signin_btn_text_disabled_focus_dark = 2130837569;
        public static final int common_signin_btn_text_disabled_focus_light = 2130837570;
        public static final int common_signin_btn_text_disabled_light = 2130837571;
        public static final int common_signin_btn_text_focus_dark = 2130837572;
        public static final int common_signin_btn_text_focus_light = 2130837573;
        public static final int common_signin_btn_text_light = 2130837574;
        public static final int common_signin_btn_text_normal_dark = 2130837575;
        public static final int common_signin_btn_text_normal_light = 2130837576;
        public static final int common_signin_btn_text_pressed_dark = 2130837577;
        public static final int common_signin_btn_text_pressed_light = 2130837578;
        /**
         * Unprefixed entries begin here. The values step by one from 2130837579 to 2130837584,
         * then jump to 2130837588; the skipped values are not declared in this class.
         */
        public static final int file03 = 2130837579;
        public static final int folder = 2130837580;
        public static final int folder0 = 2130837581;
        public static final int folder1 = 2130837582;
        public static final int folder2 = 2130837583;
        public static final int freccia_fumetto = 2130837584;
        public static final int ic_action_overflow = 2130837588;
        public static final int ic_drawer = 2130837592;
        public static final int ic_plusone_medium_off_client = 2130837599;
        public static final int ic_plusone_small_off_client = 2130837600;
        public static final int ic_plusone_standard_off_client = 2130837601;
        public static final int ic_plusone_tall_off_client = 2130837602;
        public static final int pdf_icon = 2130837604;
        public static final int powered_by_google_dark = 2130837605;
        public static final int powered_by_google_light = 2130837606;
        public static final int selector_drawer_menu_item_background = 2130837609;
        /**
         * Declared last but holds the smallest value in this class, 2130837505, one below
         * com_facebook_button_blue.
         */
        public static final int cluster = 2130837505;
    }

    /**
     * Layout identifiers, with values between 2130903041 and 2130903091.
     */
    public static final class LayoutIds
    {
        public static final int com_facebook_friendpickerfragment = 2130903042;
        public static final int com_facebook_login_activity_layout = 2130903043;
        public static final int com_facebook_picker_activity_circle_row = 2130903044;
        public static final int com_facebook_picker_checkbox = 2130903045;
        public static final int com_facebook_picker_image = 2130903046;
        public static final int com_facebook_picker_list_row = 2130903047;
        public static final int com_facebook_picker_list_section_header = 2130903048;
        public static final int com_facebook_picker_search_box = 2130903049;
        public static final int com_facebook_picker_title_bar = 2130903050;
        public static final int com_facebook_picker_title_bar_stub = 2130903051;
        public static final int com_facebook_placepickerfragment = 2130903052;
        public static final int com_facebook_placepickerfragment_list_row = 2130903053;
        public static final int com_facebook_search_bar_layout = 2130903054;
        public static final int com_facebook_tooltip_bubble = 2130903055;
        public static final int com_facebook_usersettingsfragment = 2130903056;
        public static final int dlg_note = 2130903065;
        public static final int dlg_password = 2130903066;
        public static final int dlg_text = 2130903067;
        public static final int pop_combo = 2130903087;
        public static final int pop_edit = 2130903088;
        public static final int video_cover_layout = 2130903091;
        /**
         * From here the values fall back below those above, for example 2130903072 after
         * 2130903091, so a new entry's value cannot be taken from its position in the list.
         */
        public static final int fragment_webcontainer_pager_horizontal = 2130903072;
        public static final int fragment_webcontainer_pager_vertical = 2130903073;
        public static final int fragment_webview = 2130903074;
        public static final int activity_main = 2130903041;
        public static final int item_list_drawer_menu_item = 2130903079;
        public static final int item_list_drawer_menu_group = 2130903078;
        public static final int dialog_loading = 2130903061;
        public static final int rcs_action_bar = 2130903089;
        public static final int reader = 2130903090;
        public static final int main = 2130903084;
        public static final int pdf_layout = 2130903085;
    }

    /**
     * View identifiers, with values between 2131230720 and 2131230883, declared in no numeric
     * order.
     */
    public static final class ViewIds
    {
        public static final int iv_icon = 2131230842;
        public static final int vg_parent = 2131230839;
        public static final int tv_label = 2131230840;
        public static final int v_separator = 2131230841;
        public static final int webView1 = 2131230832;
        public static final int pager = 2131230831;
        public static final int left_drawer = 2131230768;
        public static final int login_button_facebook = 2131230769;
        public static final int main_title = 2131230876;
        public static final int drawer_layout = 2131230763;
        public static final int dialog_frame = 2131230762;
        public static final int btn_close = 2131230863;
        public static final int dialog = 2131230808;
        public static final int pb_loading_bar = 2131230809;
        public static final int view = 2131230864;
        public static final int btn_line = 2131230867;
        public static final int btn_oval = 2131230865;
        public static final int btn_note = 2131230866;
        public static final int btn_stamp = 2131230868;
        public static final int btn_cancel = 2131230869;
        public static final int btn_sel = 2131230871;
        public static final int annot_combo = 2131230874;
        public static final int annot_text = 2131230875;
        public static final int thumbs = 2131230881;
        public static final int change_view = 2131230880;
        public static final int sub_title = 2131230877;
        public static final int btn_edit = 2131230862;
        public static final int btn_save = 2131230861;
        public static final int btn_remove = 2131230859;
        public static final int btn_end = 2131230858;
        public static final int btn_rect = 2131230857;
        public static final int btn_ink = 2131230856;
        public static final int btn_act = 2131230860;
        public static final int btn_prev = 2131230851;
        public static final int btn_saveas = 2131230853;
        public static final int btn_next = 2131230852;
        public static final int txt_find = 2131230850;
        public static final int bar_find = 2131230849;
        public static final int PDFView = 2131230848;
        public static final int PDFThumb = 2131230854;
        public static final int bar_cmd = 2131230855;
        public static final int rad_squiggly = 2131230823;
        public static final int rad_strikeout = 2131230822;
        public static final int rad_underline = 2131230821;
        public static final int rad_highlight = 2131230820;
        public static final int rad_copy = 2131230819;
        public static final int rad_group = 2131230818;
        public static final int txt_password = 2131230817;
        public static final int dlg_input = 2131230816;
        public static final int txt_content = 2131230815;
        public static final int dlg_show_note = 2131230813;
        public static final int txt_subj = 2131230814;
        public static final int video_cover_view = 2131230882;
        public static final int left_button_container = 2131230878;
        public static final int right_button_container = 2131230879;
        public static final int web_overlay_view = 2131230883;
        /**
         * Entries from here carry short names such as top, left, none and match_parent, yet they
         * are plain int constants like the rest, with values in the same range.
         */
        public static final int classic = 2131230740;
        public static final int top = 2131230748;
        public static final int small = 2131230752;
        public static final int selectionDetails = 2131230733;
        public static final int sandbox = 2131230730;
        public static final int standard = 2131230743;
        public static final int book_now = 2131230738;
        public static final int picker_subtitle = 2131230785;
        public static final int large = 2131230753;
        public static final int com_facebook_login_activity_progress_bar = 2131230772;
        public static final int adjust_height = 2131230722;
        public static final int monochrome = 2131230742;
        public static final int inline = 2131230747;
        public static final int holo_dark = 2131230727;
        public static final int terrain = 2131230725;
        public static final int buy_with_google = 2131230736;
        public static final int match_parent = 2131230734;
        public static final int adjust_width = 2131230721;
        public static final int grayscale = 2131230741;
        public static final int hybrid = 2131230726;
        public static final int donate_with_google = 2131230739;
        public static final int center = 2131230749;
        public static final int strict_sandbox = 2131230731;
        public static final int holo_light = 2131230728;
        public static final int box_count = 2131230745;
        public static final int satellite = 2131230724;
        public static final int left = 2131230750;
        public static final int wrap_content = 2131230735;
        public static final int com_facebook_picker_divider = 2131230782;
        /**
         * Holds the smallest value in this class, 2131230720.
         */
        public static final int none = 2131230720;
        public static final int com_facebook_picker_checkbox = 2131230774;
        public static final int com_facebook_picker_profile_pic_stub = 2131230776;
        public static final int right = 2131230751;
        public static final int com_facebook_picker_search_text = 2131230787;
        public static final int bottom = 2131230746;
        public static final int buyButton = 2131230732;
        public static final int button = 2131230744;
        public static final int com_facebook_picker_top_bar = 2131230780;
        public static final int buy_now = 2131230737;
        public static final int com_facebook_picker_row_activity_circle = 2131230773;
        public static final int com_facebook_picker_title_bar = 2131230784;
        public static final int com_facebook_body_frame = 2131230788;
        public static final int com_facebook_tooltip_bubble_view_top_pointer = 2131230789;
        public static final int com_facebook_search_bar_view = 2131230786;
        public static final int production = 2131230729;
        public static final int com_facebook_picker_title_bar_stub = 2131230783;
        public static final int com_facebook_picker_done_button = 2131230781;
        public static final int com_facebook_button_xout = 2131230790;
        public static final int com_facebook_picker_checkbox_stub = 2131230778;
        public static final int com_facebook_picker_activity_circle = 2131230771;
        public static final int com_facebook_picker_title = 2131230777;
        public static final int com_facebook_picker_list_section_header = 2131230779;
        public static final int com_facebook_picker_image = 2131230775;
        public static final int com_facebook_usersettingsfragment_logo_image = 2131230793;
        public static final int com_facebook_tooltip_bubble_view_text_body = 2131230791;
        public static final int com_facebook_picker_list_view = 2131230770;
        public static final int content_frame_parent = 2131230764;
        public static final int content_frame = 2131230756;
        public static final int topFrame = 2131230767;
        public static final int actionBarRCS = 2131230766;
        public static final int action_bar_container = 2131230765;
        public static final int bar_act = 2131230870;
        public static final int com_facebook_tooltip_bubble_view_bottom_pointer = 2131230792;
        public static final int com_facebook_usersettingsfragment_login_button = 2131230795;
        public static final int com_facebook_usersettingsfragment_profile_name = 2131230794;
        public static final int normal = 2131230723;
    }

    /**
     * The only boolean entry.
     */
    public static final class BoolResources
    {
        /**
         * The field is an int, so it carries an identifier, not a true or false value.
         */
        public static final int isTablet = 2131099648;
    }

    /**
     * String identifiers, with values between 2131427328 and 2131427426, declared in no numeric
     * order.
     */
    public static final class StringIds
    {
        public static final int wallet_buy_button_place_holder = 2131427426;
        public static final int com_facebook_image_download_unknown_error = 2131427340;
        public static final int com_facebook_picker_done_button_text = 2131427354;
        public static final int drawer_open = 2131427399;
        public static final int create_calendar_message = 2131427395;
        public static final int app_name = 2131427334;
        public static final int decline = 2131427397;
        public static final int com_facebook_usersettingsfragment_logged_in = 2131427365;
        public static final int com_facebook_placepicker_subtitle_format = 2131427356;
        public static final int s_rect = 2131427412;
        public static final int common_google_play_services_update_title = 2131427391;
        public static final int drawer_close = 2131427398;
        public static final int com_facebook_loginview_log_out_button = 2131427349;
        public static final int com_facebook_loginview_cancel_action = 2131427346;
        public static final int common_google_play_services_enable_text = 2131427371;
        public static final int views = 2131427425;
        public static final int common_google_play_services_error_notification_requested_by_msg = 2131427373;
        public static final int com_facebook_requesterror_password_changed = 2131427358;
        public static final int com_facebook_tooltip_default = 2131427363;
        public static final int common_google_play_services_enable_button = 2131427370;
        public static final int com_facebook_logo_content_description = 2131427352;
        public static final int com_facebook_usersettingsfragment_not_logged_in = 2131427366;
        public static final int common_google_play_services_unsupported_text = 2131427387;
        public static final int store_picture_title = 2131427419;
        public static final int common_signin_button_text = 2131427393;
        public static final int common_android_wear_update_title = 2131427369;
        public static final int com_facebook_internet_permission_error_title = 2131427342;
        public static final int com_facebook_dialogloginactivity_ok_button = 2131427339;
        public static final int s_end = 2131427407;
        public static final int common_google_play_services_network_error_text = 2131427381;
        public static final int com_facebook_loginview_logged_in_using_facebook = 2131427351;
        public static final int s_saveas = 2131427415;
        public static final int common_google_play_services_unknown_issue = 2131427386;
        public static final int com_facebook_requesterror_relogin = 2131427361;
        public static final int com_facebook_like_button_not_liked = 2131427344;
        public static final int common_android_wear_update_text = 2131427368;
        public static final int s_next = 2131427410;
        public static final int common_google_play_services_install_title = 2131427377;
        public static final int com_facebook_placepicker_subtitle_were_here_only_format = 2131427357;
        public static final int com_facebook_loginview_logged_in_as = 2131427350;
        public static final int com_facebook_requesterror_web_login = 2131427362;
        public static final int com_facebook_loginview_log_in_button = 2131427347;
        public static final int com_facebook_loginview_log_out_action = 2131427348;
        public static final int s_find = 2131427408;
        public static final int common_google_play_services_notification_needs_installation_title = 2131427383;
        public static final int com_facebook_requesterror_reconnect = 2131427360;
        public static final int s_edit = 2131427406;
        public static final int common_open_on_phone = 2131427392;
        public static final int common_google_play_services_install_text_tablet = 2131427376;
        public static final int s_ink = 2131427409;
        public static final int common_google_play_services_invalid_account_text = 2131427378;
        public static final int common_google_play_services_update_text = 2131427390;
        /**
         * Holds the smallest value in this class, 2131427328.
         */
        public static final int accept = 2131427328;
        public static final int common_google_play_services_notification_ticker = 2131427385;
        public static final int common_signin_button_text_long = 2131427394;
        public static final int s_prev = 2131427411;
        public static final int com_facebook_choose_friends = 2131427338;
        public static final int com_facebook_nearby = 2131427353;
        public static final int s_remove = 2131427413;
        public static final int s_act = 2131427405;
        public static final int com_facebook_requesterror_permissions = 2131427359;
        public static final int common_google_play_services_notification_needs_update_title = 2131427384;
        public static final int common_android_wear_notification_needs_update_text = 2131427367;
        public static final int com_facebook_placepicker_subtitle_catetory_only_format = 2131427355;
        public static final int store_picture_message = 2131427418;
        public static final int com_facebook_like_button_liked = 2131427343;
        public static final int common_google_play_services_install_text_phone = 2131427375;
        public static final int common_google_play_services_unsupported_title = 2131427388;
        public static final int com_facebook_loading = 2131427345;
        public static final int s_save = 2131427414;
        public static final int common_google_play_services_enable_title = 2131427372;
        public static final int com_facebook_internet_permission_error_message = 2131427341;
        public static final int create_calendar_title = 2131427396;
        public static final int common_google_play_services_invalid_account_title = 2131427379;
        public static final int com_facebook_usersettingsfragment_log_in_button = 2131427364;
        public static final int common_google_play_services_needs_enabling_title = 2131427380;
        public static final int common_google_play_services_install_button = 2131427374;
        public static final int common_google_play_services_network_error_title = 2131427382;
        public static final int common_google_play_services_update_button = 2131427389;
    }
}
