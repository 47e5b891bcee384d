package com.google.android.gms.appindexing;

public final class R {
    private R() {
    }

    public static final class attr {
        public static final int circleCrop = 2130968661;
        public static final int imageAspectRatio = 2130968759;
        public static final int imageAspectRatioAdjust = 2130968760;

        private attr() {
        }
    }

    public static final class color {
        public static final int common_action_bar_splitter = 2131099701;
        public static final int common_signin_btn_dark_text_default = 2131099702;
        public static final int common_signin_btn_dark_text_disabled = 2131099703;
        public static final int common_signin_btn_dark_text_focused = 2131099704;
        public static final int common_signin_btn_dark_text_pressed = 2131099705;
        public static final int common_signin_btn_default_background = 2131099706;
        public static final int common_signin_btn_light_text_default = 2131099707;
        public static final int common_signin_btn_light_text_disabled = 2131099708;
        public static final int common_signin_btn_light_text_focused = 2131099709;
        public static final int common_signin_btn_light_text_pressed = 2131099710;
        public static final int common_signin_btn_text_dark = 2131099711;
        public static final int common_signin_btn_text_light = 2131099712;

        private color() {
        }
    }

    public static final class drawable {
        public static final int common_full_open_on_phone = 2131230826;
        public static final int common_ic_googleplayservices = 2131230827;

        private drawable() {
        }
    }

    public static final class styleable {
        public static final int LoadingImageView_circleCrop = 0;
        public static final int LoadingImageView_imageAspectRatio = 1;
        public static final int LoadingImageView_imageAspectRatioAdjust = 2;
        public static final int[] LoadingImageView = {2130968661, 2130968759, 2130968760};

        private styleable() {
        }
    }

    public static final class id {
        public static final int adjust_height = 2131296333;
        public static final int adjust_width = 2131296334;
        public static final int none = 2131296626;
        public static final int normal = 2131296627;
        public static final int wrap_content = 2131296909;

        private id() {
        }
    }

    public static final class string {
        public static final int auth_google_play_services_client_facebook_display_name = 2131689518;
        public static final int auth_google_play_services_client_google_display_name = 2131689519;
        public static final int common_android_wear_notification_needs_update_text = 2131689561;
        public static final int common_android_wear_update_text = 2131689562;
        public static final int common_android_wear_update_title = 2131689563;
        public static final int common_google_play_services_api_unavailable_text = 2131689564;
        public static final int common_google_play_services_enable_button = 2131689565;
        public static final int common_google_play_services_enable_text = 2131689566;
        public static final int common_google_play_services_enable_title = 2131689567;
        public static final int common_google_play_services_error_notification_requested_by_msg = 2131689568;
        public static final int common_google_play_services_install_button = 2131689569;
        public static final int common_google_play_services_install_text_phone = 2131689570;
        public static final int common_google_play_services_install_text_tablet = 2131689571;
        public static final int common_google_play_services_install_title = 2131689572;
        public static final int common_google_play_services_invalid_account_text = 2131689573;
        public static final int common_google_play_services_invalid_account_title = 2131689574;
        public static final int common_google_play_services_needs_enabling_title = 2131689575;
        public static final int common_google_play_services_network_error_text = 2131689576;
        public static final int common_google_play_services_network_error_title = 2131689577;
        public static final int common_google_play_services_notification_needs_update_title = 2131689578;
        public static final int common_google_play_services_notification_ticker = 2131689579;
        public static final int common_google_play_services_sign_in_failed_text = 2131689580;
        public static final int common_google_play_services_sign_in_failed_title = 2131689581;
        public static final int common_google_play_services_unknown_issue = 2131689582;
        public static final int common_google_play_services_unsupported_text = 2131689583;
        public static final int common_google_play_services_unsupported_title = 2131689584;
        public static final int common_google_play_services_update_button = 2131689585;
        public static final int common_google_play_services_update_text = 2131689586;
        public static final int common_google_play_services_update_title = 2131689587;
        public static final int common_google_play_services_updating_text = 2131689588;
        public static final int common_google_play_services_updating_title = 2131689589;
        public static final int common_open_on_phone = 2131689590;

        private string() {
        }
    }

    public static final class integer {
        public static final int google_play_services_version = 2131361799;

        private integer() {
        }
    }
}
