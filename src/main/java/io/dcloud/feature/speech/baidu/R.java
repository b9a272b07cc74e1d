package io.dcloud.feature.speech.baidu;

/**
 * Includes the reference of the resources.
 */
public final class R {

    private R() {
    }

    /**
     * Defines IDs of resources.
     */
    public static final class id {
        public static int voiceDialogContent = 0x7f0a0739;
        public static int voiceDialogRootView = 0x7f0a073a;
        public static int voiceDialogTitle = 0x7f0a073b;
        public static int voiceToTextAnimationIV = 0x7f0a073c;
        public static int voiceToTextAnimationLayout = 0x7f0a073d;

        private id() {
        }
    }

    /**
     * Defines IDs of resources.
     */
    public static final class string {
        public static int dcloud_feature_speech_baidu_error_appkey_message_format = 0x7f130241;
        public static int dcloud_feature_speech_baidu_error_appkey_not_match = 0x7f130242;
        public static int dcloud_feature_speech_baidu_error_no_audio_voice_assistant_get = 0x7f130243;
        public static int dcloud_feature_speech_baidu_error_no_network = 0x7f130244;
        public static int dcloud_feature_speech_baidu_exception_distinguish = 0x7f130245;
        public static int dcloud_feature_speech_baidu_exception_distinguish_engine_idle = 0x7f130246;
        public static int dcloud_feature_speech_baidu_exception_long_voice_distinguish_done = 0x7f130247;
        public static int dcloud_feature_speech_baidu_exception_not_call_release = 0x7f130248;
        public static int dcloud_feature_speech_baidu_fixmessage_check_appid_appkey_again = 0x7f130249;
        public static int dcloud_feature_speech_baidu_msg_asset_check_done = 0x7f13024a;
        public static int dcloud_feature_speech_baidu_msg_asset_file_loss = 0x7f13024b;
        public static int dcloud_feature_speech_baidu_msg_asset_file_loss_fix = 0x7f13024c;
        public static int dcloud_feature_speech_baidu_msg_file_path_check_done = 0x7f13024d;
        public static int dcloud_feature_speech_baidu_msg_file_path_not_exist = 0x7f13024e;
        public static int dcloud_feature_speech_baidu_msg_file_path_not_exist_fix = 0x7f13024f;
        public static int dcloud_feature_speech_baidu_msg_listening_now = 0x7f130250;
        public static int dcloud_feature_speech_baidu_msg_param_error_format = 0x7f130252;
        public static int dcloud_feature_speech_baidu_msg_param_error_format_fix = 0x7f130253;
        public static int dcloud_feature_speech_baidu_msg_param_error_format_fix_two = 0x7f130254;
        public static int dcloud_feature_speech_baidu_msg_res_check_done = 0x7f130255;
        public static int dcloud_feature_speech_baidu_msg_res_file_loss = 0x7f130256;
        public static int dcloud_feature_speech_baidu_msg_res_file_loss_fix = 0x7f130257;
        public static int dcloud_feature_speech_baidu_sb_text_check_again = 0x7f130258;
        public static int dcloud_feature_speech_baidu_sb_text_error = 0x7f130259;
        public static int dcloud_feature_speech_baidu_sb_text_fix_method = 0x7f13025a;
        public static int dcloud_feature_speech_baidu_sb_text_no_error_report = 0x7f13025b;
        public static int dcloud_feature_speech_baidu_sb_text_success_no_error = 0x7f13025c;
        public static int dcloud_feature_speech_baidu_sdk_fix_message_step = 0x7f13025d;
        public static int dcloud_feature_speech_baidu_text_appid_empty = 0x7f13025e;
        public static int dcloud_feature_speech_baidu_text_appid_fill = 0x7f13025f;
        public static int dcloud_feature_speech_baidu_text_appkey_empty = 0x7f130260;
        public static int dcloud_feature_speech_baidu_text_appkey_fill = 0x7f130261;
        public static int dcloud_feature_speech_baidu_text_check_android_permission = 0x7f130262;
        public static int dcloud_feature_speech_baidu_text_check_android_so = 0x7f130263;
        public static int dcloud_feature_speech_baidu_text_check_appid_appkey = 0x7f130264;
        public static int dcloud_feature_speech_baidu_text_check_package_name = 0x7f130265;
        public static int dcloud_feature_speech_baidu_text_copy_permission_from_manifest = 0x7f130266;
        public static int dcloud_feature_speech_baidu_text_jni_dir = 0x7f130267;
        public static int dcloud_feature_speech_baidu_text_jni_error_msg_one = 0x7f130268;
        public static int dcloud_feature_speech_baidu_text_jni_error_msg_three = 0x7f130269;
        public static int dcloud_feature_speech_baidu_text_jni_error_msg_two = 0x7f13026a;
        public static int dcloud_feature_speech_baidu_text_jni_fix_message = 0x7f13026b;
        public static int dcloud_feature_speech_baidu_text_loss_permission = 0x7f13026c;
        public static int dcloud_feature_speech_baidu_text_recognition = 0x7f13026d;
        public static int dcloud_feature_speech_baidu_text_secretkey_empty = 0x7f13026e;
        public static int dcloud_feature_speech_baidu_text_secretkey_fill = 0x7f13026f;
        public static int dcloud_feature_speech_baidu_text_vertify_offline_bsg = 0x7f130270;
        public static int dcloud_feature_speech_baidu_text_vertify_out_audio = 0x7f130271;

        private string() {
        }
    }

    /**
     * Defines IDs of resources.
     */
    public static final class layout {
        public static int speech_dialog = 0x7f0d01c3;

        private layout() {
        }
    }

    /**
     * Defines IDs of resources.
     */
    public static final class drawable {

        public static int browser_voice_dialog_content_bg = 0x7f0800aa;
        public static int default_ptr_rotate = 0x7f08015a;
        public static int voice_dialog_voice_icon = 0x7f080514;

        private drawable() {
        }
    }
}
