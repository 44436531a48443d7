package com.google.android.gms;

public final class R {
    public static final class attr {
        public static final int cameraBearing = 0x7f010001;
        public static final int cameraTargetLat = 0x7f010002;
        public static final int cameraTargetLng = 0x7f010003;
        public static final int cameraTilt = 0x7f010004;
        public static final int cameraZoom = 0x7f010005;
        /**  Map attributes  */
        public static final int mapType = 0x7f010000;
        public static final int uiCompass = 0x7f010006;
        public static final int uiRotateGestures = 0x7f010007;
        public static final int uiScrollGestures = 0x7f010008;
        public static final int uiTiltGestures = 0x7f010009;
        public static final int uiZoomControls = 0x7f01000a;
        public static final int uiZoomGestures = 0x7f01000b;
        public static final int useViewLifecycle = 0x7f01000c;
        public static final int zOrderOnTop = 0x7f01000d;
    }
    public static final class color {
        public static final int common_action_bar_splitter = 0x7f050009;
        public static final int common_signin_btn_dark_text_default = 0x7f050000;
        public static final int common_signin_btn_dark_text_disabled = 0x7f050002;
        public static final int common_signin_btn_dark_text_focused = 0x7f050003;
        public static final int common_signin_btn_dark_text_pressed = 0x7f050001;
        public static final int common_signin_btn_default_background = 0x7f050008;
        public static final int common_signin_btn_light_text_default = 0x7f050004;
        public static final int common_signin_btn_light_text_disabled = 0x7f050006;
        public static final int common_signin_btn_light_text_focused = 0x7f050007;
        public static final int common_signin_btn_light_text_pressed = 0x7f050005;
        public static final int common_signin_btn_text_dark = 0x7f050035;
        public static final int common_signin_btn_text_light = 0x7f050036;
    }
    public static final class drawable {
        public static final int common_signin_btn_icon_dark = 0x7f020076;
        public static final int common_signin_btn_icon_disabled_dark = 0x7f020077;
        public static final int common_signin_btn_icon_disabled_focus_dark = 0x7f020078;
        public static final int common_signin_btn_icon_disabled_focus_light = 0x7f020079;
        public static final int common_signin_btn_icon_disabled_light = 0x7f02007a;
        public static final int common_signin_btn_icon_focus_dark = 0x7f02007b;
        public static final int common_signin_btn_icon_focus_light = 0x7f02007c;
        public static final int common_signin_btn_icon_light = 0x7f02007d;
        public static final int common_signin_btn_icon_normal_dark = 0x7f02007e;
        public static final int common_signin_btn_icon_normal_light = 0x7f02007f;
        public static final int common_signin_btn_icon_pressed_dark = 0x7f020080;
        public static final int common_signin_btn_icon_pressed_light = 0x7f020081;
        public static final int common_signin_btn_text_dark = 0x7f020082;
        public static final int common_signin_btn_text_disabled_dark = 0x7f020083;
        public static final int common_signin_btn_text_disabled_focus_dark = 0x7f020084;
        public static final int common_signin_btn_text_disabled_focus_light = 0x7f020085;
        public static final int common_signin_btn_text_disabled_light = 0x7f020086;
        public static final int common_signin_btn_text_focus_dark = 0x7f020087;
        public static final int common_signin_btn_text_focus_light = 0x7f020088;
        public static final int common_signin_btn_text_light = 0x7f020089;
        public static final int common_signin_btn_text_normal_dark = 0x7f02008a;
        public static final int common_signin_btn_text_normal_light = 0x7f02008b;
        public static final int common_signin_btn_text_pressed_dark = 0x7f02008c;
        public static final int common_signin_btn_text_pressed_light = 0x7f02008d;
    }
    public static final class id {
        public static final int hybrid = 0x7f080005;
        public static final int none = 0x7f080006;
        public static final int normal = 0x7f080007;
        public static final int satellite = 0x7f080008;
        public static final int terrain = 0x7f080009;
    }
    public static final class string {
        public static final int auth_client_needs_enabling_title = 0x7f060010;
        public static final int auth_client_needs_installation_title = 0x7f060011;
        public static final int auth_client_needs_update_title = 0x7f060012;
        public static final int auth_client_play_services_err_notification_msg = 0x7f060013;
        public static final int auth_client_requested_by_msg = 0x7f060014;
        public static final int auth_client_using_bad_version_title = 0x7f06000f;
        public static final int common_google_play_services_enable_button = 0x7f060006;
        public static final int common_google_play_services_enable_text = 0x7f060005;
        public static final int common_google_play_services_enable_title = 0x7f060004;
        public static final int common_google_play_services_install_button = 0x7f060003;
        public static final int common_google_play_services_install_text_phone = 0x7f060001;
        public static final int common_google_play_services_install_text_tablet = 0x7f060002;
        public static final int common_google_play_services_install_title = 0x7f060000;
        public static final int common_google_play_services_unknown_issue = 0x7f060009;
        public static final int common_google_play_services_unsupported_text = 0x7f06000b;
        public static final int common_google_play_services_unsupported_title = 0x7f06000a;
        public static final int common_google_play_services_update_button = 0x7f06000c;
        public static final int common_google_play_services_update_text = 0x7f060008;
        public static final int common_google_play_services_update_title = 0x7f060007;
        public static final int common_signin_button_text = 0x7f06000d;
        public static final int common_signin_button_text_long = 0x7f06000e;
    }
    public static final class styleable {
        public static final int[] MapAttrs = { 0x7f010000, 0x7f010001, 0x7f010002, 0x7f010003, 0x7f010004, 0x7f010005, 0x7f010006, 0x7f010007, 0x7f010008, 0x7f010009, 0x7f01000a, 0x7f01000b, 0x7f01000c, 0x7f01000d };
        public static final int MapAttrs_cameraBearing = 1;
        public static final int MapAttrs_cameraTargetLat = 2;
        public static final int MapAttrs_cameraTargetLng = 3;
        public static final int MapAttrs_cameraTilt = 4;
        public static final int MapAttrs_cameraZoom = 5;
        public static final int MapAttrs_mapType = 0;
        public static final int MapAttrs_uiCompass = 6;
        public static final int MapAttrs_uiRotateGestures = 7;
        public static final int MapAttrs_uiScrollGestures = 8;
        public static final int MapAttrs_uiTiltGestures = 9;
        public static final int MapAttrs_uiZoomControls = 10;
        public static final int MapAttrs_uiZoomGestures = 11;
        public static final int MapAttrs_useViewLifecycle = 12;
        public static final int MapAttrs_zOrderOnTop = 13;
    }
}
