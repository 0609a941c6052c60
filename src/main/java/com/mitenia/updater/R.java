package com.mitenia.updater;

public final class R {
    private R() {}

    public static final class color {
        public static final int black           = 0x7f050034;
        public static final int blue            = 0x7f050038;
        public static final int gray            = 0x7f0500f6;
        public static final int gray_dark       = 0x7f050102;
        public static final int gray_little     = 0x7f050106;
        public static final int green           = 0x7f050109;
        public static final int red             = 0x7f05039a;
        public static final int white           = 0x7f05040f;
        private color() {}
    }
    public static final class drawable {
        public static final int drawable_dialog_bg = 0x7f0700fa;
        public static final int drawable_progress = 0x7f0700fb;
        private drawable() {}
    }
    public static final class id {
        public static final int btn_cancel        = 0x7f08007b;
        public static final int btn_ok            = 0x7f080091;
        public static final int notify_icon       = 0x7f080376;
        public static final int notify_progress   = 0x7f080377;
        public static final int notify_progress_percent = 0x7f080378;
        public static final int notify_progress_size    = 0x7f080379;
        public static final int notify_title      = 0x7f08037a;
        public static final int progress_download = 0x7f0803a7;
        public static final int tv_msg            = 0x7f080597;
        public static final int tv_progress_msg   = 0x7f0805b1;
        public static final int tv_progress_percent = 0x7f0805b2;
        public static final int tv_title          = 0x7f0805fc;
        private id() {}
    }
    public static final class layout {
        public static final int activity_dialog_checkedmsg = 0x7f0b0023;
        public static final int activity_dialog_progress   = 0x7f0b0024;
        public static final int layout_notification_download = 0x7f0b0078;
        private layout() {}
    }
    public static final class style {
        public static final int ActivityDialog = 0x7f120002;
        public static final int UpdaterDialog  = 0x7f1202ec;
        public static final int activityAnim   = 0x7f120461;
        private style() {}
    }
    public static final class xml {
        public static final int provider_paths = 0x7f140006;
        private xml() {}
    }
}
