package com.g.gysdk;

public final class R {
    private R() {}

    public static final class attr {
        private attr() {}

        public static int gtGif = 2130969129;
        public static int gtGifViewStyle = 2130969130;
        public static int gtPaused = 2130969131;
    }

    public static final class string {
        private string() {}

        public static int app_name = 2131951890;
        public static int umcsdk_account_login = 2131953142;
        public static int umcsdk_account_name = 2131953143;
        public static int umcsdk_auto_login = 2131953144;
        public static int umcsdk_auto_login_ing = 2131953145;
        public static int umcsdk_capability = 2131953146;
        public static int umcsdk_capaids_text = 2131953147;
        public static int umcsdk_cmcc_wap = 2131953149;
        public static int umcsdk_cmcc_wifi = 2131953150;
        public static int umcsdk_get = 2131953151;
        public static int umcsdk_get_sms_code = 2131953152;
        public static int umcsdk_getphonenumber_timeout = 2131953153;
        public static int umcsdk_getsmscode_failure = 2131953154;
        public static int umcsdk_hint_passwd = 2131953155;
        public static int umcsdk_hint_username = 2131953156;
        public static int umcsdk_local_mobile = 2131953157;
        public static int umcsdk_login = 2131953158;
        public static int umcsdk_login_account_info_expire = 2131953159;
        public static int umcsdk_login_failure = 2131953160;
        public static int umcsdk_login_ing = 2131953161;
        public static int umcsdk_login_limit = 2131953162;
        public static int umcsdk_login_other_number = 2131953163;
        public static int umcsdk_login_owner_number = 2131953164;
        public static int umcsdk_login_success = 2131953165;
        public static int umcsdk_network_error = 2131953166;
        public static int umcsdk_oauth_version_name = 2131953167;
        public static int umcsdk_openapi_error = 2131953168;
        public static int umcsdk_other_wap = 2131953169;
        public static int umcsdk_other_wifi = 2131953170;
        public static int umcsdk_permission = 2131953171;
        public static int umcsdk_permission_no = 2131953172;
        public static int umcsdk_permission_ok = 2131953173;
        public static int umcsdk_permission_tips = 2131953174;
        public static int umcsdk_phonenumber_failure = 2131953175;
        public static int umcsdk_pref_about = 2131953176;
        public static int umcsdk_pref_item1 = 2131953177;
        public static int umcsdk_pref_item2 = 2131953178;
        public static int umcsdk_pref_value1 = 2131953179;
        public static int umcsdk_pref_value2 = 2131953180;
        public static int umcsdk_sms_login = 2131953181;
        public static int umcsdk_smscode_error = 2131953182;
        public static int umcsdk_smscode_wait_time = 2131953183;
        public static int umcsdk_smslogin_failure = 2131953184;
        public static int umcsdk_sure = 2131953185;
        public static int umcsdk_switch_account = 2131953186;
        public static int umcsdk_verify_identity = 2131953187;
        public static int umcsdk_version_name = 2131953188;
    }

    public static final class style {
        private style() {}

        public static int gtWidget_GifView = 2132018300;
    }

    public static final class drawable {
        private drawable() {}

        public static int dialog_loading = 2131231085;
        public static int gy_load_dot_white = 2131231322;
        public static int gy_logo = 2131231323;
        public static int gy_one_login_bg = 2131231324;
        public static int gy_one_login_btn_normal = 2131231325;
        public static int gy_one_login_checked = 2131231326;
        public static int gy_one_login_ic_chevron_left_black = 2131231327;
        public static int gy_one_login_unchecked = 2131231328;
        public static int loading = 2131231626;
        public static int umcsdk_check_image = 2131231921;
        public static int umcsdk_exception_bg = 2131231922;
        public static int umcsdk_exception_icon = 2131231923;
        public static int umcsdk_get_smscode_btn_bg = 2131231924;
        public static int umcsdk_load_complete_w = 2131231925;
        public static int umcsdk_load_dot_white = 2131231926;
        public static int umcsdk_login_btn_bg = 2131231927;
        public static int umcsdk_login_btn_normal = 2131231928;
        public static int umcsdk_login_btn_press = 2131231929;
        public static int umcsdk_login_btn_unable = 2131231930;
        public static int umcsdk_mobile_logo = 2131231931;
        public static int umcsdk_return_bg = 2131231932;
        public static int umcsdk_shape_input = 2131231933;
        public static int umcsdk_sms_normal = 2131231934;
        public static int umcsdk_sms_press = 2131231935;
        public static int umcsdk_sms_unable = 2131231936;
        public static int umcsdk_toast_bg = 2131231937;
        public static int umcsdk_uncheck_image = 2131231938;
    }

    public static final class id {
        private id() {}

        public static int gy_e_login_animate_surface_view = 2131362478;
        public static int gy_e_login_bg_layout = 2131362479;
        public static int gy_e_login_brand = 2131362480;
        public static int gy_e_login_check = 2131362481;
        public static int gy_e_login_fr_nav = 2131362482;
        public static int gy_e_login_logo = 2131362483;
        public static int gy_e_login_main_layout = 2131362484;
        public static int gy_e_login_nav_back = 2131362485;
        public static int gy_e_login_nav_layout = 2131362486;
        public static int gy_e_login_nav_title = 2131362487;
        public static int gy_e_login_number_tv = 2131362488;
        public static int gy_e_login_param_tv = 2131362489;
        public static int gy_e_login_privacy_ll = 2131362490;
        public static int gy_e_login_submit_gif = 2131362491;
        public static int gy_e_login_submit_iv = 2131362492;
        public static int gy_e_login_submit_layout = 2131362493;
        public static int gy_e_login_submit_tv = 2131362494;
        public static int gy_e_login_switch_tv = 2131362495;
        public static int gy_e_login_web = 2131362496;
        public static int gy_e_login_web_bg_layout = 2131362497;
    }

    public static final class layout {
        private layout() {}

        public static int gy_activity_e_login = 2131558676;
        public static int gy_activity_e_login_web = 2131558677;
        public static int gy_e_login_nav = 2131558678;
        public static int gy_progress_dialog = 2131558679;
    }

    public static final class anim {
        private anim() {}

        public static int gy_anim_loading = 2130772018;
        public static int umcsdk_anim_loading = 2130772060;
    }

    public static final class dimen {
        private dimen() {}

        public static int umcsdk_btn_height = 2131166018;
        public static int umcsdk_capaids_margin = 2131166019;
        public static int umcsdk_dimen_eight = 2131166020;
        public static int umcsdk_dimen_fifteen = 2131166021;
        public static int umcsdk_dimen_ten = 2131166022;
        public static int umcsdk_dimen_twenty = 2131166023;
        public static int umcsdk_font_eighteen = 2131166024;
        public static int umcsdk_font_eleven = 2131166025;
        public static int umcsdk_font_fourteen = 2131166026;
        public static int umcsdk_font_seventeen = 2131166027;
        public static int umcsdk_font_sixteen = 2131166028;
        public static int umcsdk_font_ten = 2131166029;
        public static int umcsdk_font_thirteen = 2131166030;
        public static int umcsdk_font_twenteen = 2131166031;
        public static int umcsdk_loginbtn_left = 2131166032;
        public static int umcsdk_loginbtn_margin = 2131166033;
        public static int umcsdk_min_width = 2131166034;
        public static int umcsdk_mobilelogo_margin = 2131166035;
        public static int umcsdk_padding_account = 2131166036;
        public static int umcsdk_padding_container = 2131166037;
        public static int umcsdk_server_checkbox_size = 2131166038;
        public static int umcsdk_server_clause_margin = 2131166039;
        public static int umcsdk_smscode_login_margin = 2131166040;
        public static int umcsdk_smscode_margin = 2131166041;
        public static int umcsdk_title_height = 2131166042;
        public static int umcsdk_version_margin = 2131166043;
    }

    public static final class styleable {
        private styleable() {}

        public static int gtCustomTheme_gtGifViewStyle = 0;
        public static int gtGifView_gtGif = 0;
        public static int gtGifView_gtPaused = 1;
        public static int[] gtCustomTheme = { 2130969130 };
        public static int[] gtGifView = { 2130969129, 2130969131 };
    }
}
