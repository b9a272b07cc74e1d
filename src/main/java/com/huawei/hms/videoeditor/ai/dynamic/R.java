package com.huawei.hms.videoeditor.ai.dynamic;

public final class R {
    private R() {
    }

    public static final class color {
        public static int emui_color_gray_1 = 2131099840;
        public static int emui_color_gray_10 = 2131099841;
        public static int emui_color_gray_7 = 2131099842;
        private color() {
        }
    }

    public static final class drawable {
        public static int upsdk_cancel_bg = 2131231970;
        public static int upsdk_cancel_normal = 2131231971;
        public static int upsdk_cancel_pressed_bg = 2131231973;
        public static int upsdk_third_download_bg = 2131231974;
        private drawable() {
        }
    }

    public static final class id {
        public static int action = 2131361840;
        public static int allsize_textview = 2131361894;
        public static int appsize_textview = 2131361904;
        public static int cancel_bg = 2131362018;
        public static int cancel_imageview = 2131362020;
        public static int content_layout = 2131362125;
        public static int content_textview = 2131362128;
        public static int divider = 2131362229;
        public static int download_info_progress = 2131362232;
        public static int enable_service_text = 2131362262;
        public static int hms_message_text = 2131362501;
        public static int hms_progress_bar = 2131362502;
        public static int hms_progress_text = 2131362503;
        public static int name_layout = 2131362898;
        public static int name_textview = 2131362900;
        public static int scroll_layout = 2131363177;
        public static int size_layout = 2131363245;
        public static int third_app_dl_progress_text = 2131363393;
        public static int third_app_dl_progressbar = 2131363394;
        public static int third_app_warn_text = 2131363395;
        public static int version_layout = 2131363582;
        public static int version_textview = 2131363583;
        private id() {
        }
    }

    public static final class layout {
        public static int activity_endisable_service = 2131558437;
        public static int hms_download_progress = 2131558681;
        public static int upsdk_app_dl_progress_dialog = 2131558890;
        public static int upsdk_ota_update_view = 2131558891;
        private layout() {
        }
    }

    public static final class string {
        public static int hms_abort = 2131952658;
        public static int hms_abort_message = 2131952659;
        public static int hms_bindfaildlg_message = 2131952661;
        public static int hms_bindfaildlg_title = 2131952662;
        public static int hms_cancel = 2131952663;
        public static int hms_check_failure = 2131952664;
        public static int hms_checking = 2131952666;
        public static int hms_confirm = 2131952667;
        public static int hms_download_failure = 2131952668;
        public static int hms_download_no_space = 2131952669;
        public static int hms_download_retry = 2131952670;
        public static int hms_downloading_loading = 2131952672;
        public static int hms_install = 2131952675;
        public static int hms_install_message = 2131952676;
        public static int hms_is_spoof = 2131952677;
        public static int hms_retry = 2131952679;
        public static int hms_spoof_hints = 2131952680;
        public static int hms_update = 2131952681;
        public static int hms_update_message = 2131952682;
        public static int hms_update_message_new = 2131952683;
        public static int hms_update_title = 2131952684;
        public static int upsdk_app_download_info_new = 2131953197;
        public static int upsdk_app_size = 2131953198;
        public static int upsdk_app_version = 2131953199;
        public static int upsdk_cancel = 2131953200;
        public static int upsdk_checking_update_prompt = 2131953201;
        public static int upsdk_choice_update = 2131953202;
        public static int upsdk_detail = 2131953204;
        public static int upsdk_getting_message_fail_prompt_toast = 2131953205;
        public static int upsdk_no_available_network_prompt_toast = 2131953207;
        public static int upsdk_ota_app_name = 2131953208;
        public static int upsdk_ota_cancel = 2131953209;
        public static int upsdk_ota_force_cancel_new = 2131953210;
        public static int upsdk_ota_notify_updatebtn = 2131953211;
        public static int upsdk_ota_title = 2131953212;
        public static int upsdk_storage_utils = 2131953213;
        public static int upsdk_third_app_dl_cancel_download_prompt_ex = 2131953214;
        public static int upsdk_third_app_dl_install_failed = 2131953215;
        public static int upsdk_third_app_dl_sure_cancel_download = 2131953216;
        public static int upsdk_update_check_no_new_version = 2131953217;
        private string() {
        }
    }

    public static final class style {
        public static int Base_Translucent = 2132017428;
        private style() {
        }
    }
}
