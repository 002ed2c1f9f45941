package com.telnoren.library;

/**
 * Resource IDs of this library.
 */
public final class R {

    private R() {}

    public static final class drawable {
        public static final int login_btn_bg = 2131165363;
        public static final int unchecked = 2131165447;
        public static final int checked = 2131165317;
        public static final int login_btn_normal = 2131165364;
        public static final int logo = 2131165367;

        public static final int btn_back = 2131165307;


        public static final int btn_capture_nor = 2131165308;
        public static final int btn_album_360_bg = 2131165306;
        public static final int icon_sctp = 2131165360;
        public static final int icon_sctp_white = 2131165361;
        public static final int icon_user_back_top = 2131165362;
        public static final int login_btn_press = 2131165365;
        public static final int login_btn_unable = 2131165366;
        public static final int shape_btn_orange = 2131165442;
        public static final int shape_loading = 2131165443;
        public static final int icon_close = 2131165358;
        public static final int icon_close_black = 2131165359;
        private drawable() {}

    }

    public static final class color {
        public static final int transparent_null = 2131034761;
        public static final int white = 2131034763;
        public static final int weak_color_dark = 2131034762;
        private color() {}
    }

    public static final class id {
        public static final int iv_back = 2131230962;
        public static final int image_back = 2131230952;

        public static final int rv_album = 2131231107;


        public static final int app_bar_line = 2131230809;
        public static final int include = 2131230954;
        public static final int iv_red_dian = 2131230964;
        public static final int iv_top_right = 2131230966;
        public static final int iv_top_right_secondary = 2131230967;

        public static final int loading_progressBar = 2131230986;
        public static final int rl_app_bar = 2131231099;
        public static final int rl_app_bar_content = 2131231100;
        public static final int rl_top_left = 2131231102;
        public static final int rl_top_right = 2131231103;
        public static final int rl_top_right_secondary = 2131231104;
        public static final int tv_top_left = 2131231233;
        public static final int tv_top_right = 2131231234;

        public static final int text_progress = 2131231207;

        public static final int player_capture = 2131231084;
        public static final int doCapture = 2131230889;
        public static final int doAlbum = 2131230888;

        public static final int player_image = 2131231085;

        public static final int rl_image_detail = 2131231101;
        public static final int ll_export = 2131230981;
        public static final int iv_thumbnail = 2131230965;
        public static final int iv_export = 2131230963;

        public static final int tv_time = 2131231231;
        public static final int tv_title = 2131231232;

        private id() {}
    }

    public static final class layout {
        public static final int layout_app_bar = 2131427376;
        public static final int activity_insta360 = 2131427357;
        public static final int activity_insta360_album = 2131427358;
        public static final int item_insta360_camera_file = 2131427375;
        public static final int layout_progress = 2131427377;
        private layout() {}
    }

    public static final class attr{
        private attr() {}

        public static final int myBorderWidth = 2130903845;

        public static final int colors = 2130903312;
    }

    public static final class styleable {
        private styleable() {}

        public static final int[] CircularProgress = {R.attr.colors,R.attr.myBorderWidth};
        public static final int CircularProgress_myBorderWidth = 1;
        public static final int CircularProgress_colors = 0;
    }

    public static final class xml {
        private xml() {}
        public static final int network_security_config = 2131951618;
    }

    public static final class style {
        private style() {}

        public static final int TransparentTheme = 2131821267;
        public static final int MyAlertDialog = 2131820849;
    }

}
