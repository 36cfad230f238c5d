package com.solvonex.mpx;

public final class R {
    public static final class attr {
    }
    public static final class bool {
        public static final int ga_autoActivityTracking=0x7f0a0000;
        public static final int ga_reportUncaughtExceptions=0x7f0a0001;
    }
    public static final class dimen {
        public static final int activity_horizontal_margin=0x7f070000;
        public static final int activity_vertical_margin=0x7f070001;
    }
    public static final class drawable {
        public static final int app_banner=0x7f020000;
        public static final int app_icon=0x7f020001;
        public static final int ic_launcher=0x7f020002;
        public static final int ic_onesignal_large_icon_default=0x7f020003;
        public static final int ic_stat_onesignal_default=0x7f020004;
        public static final int pbn_videoview_skip_button=0x7f020005;
        public static final int pushicon_large=0x7f020006;
        public static final int pushicon_small=0x7f020007;
        public static final int qk_game_load01=0x7f020008;
        public static final int qk_game_load02=0x7f020009;
        public static final int qk_game_load03=0x7f02000a;
        public static final int qk_game_load04=0x7f02000b;
        public static final int qk_game_load05=0x7f02000c;
        public static final int qk_game_load06=0x7f02000d;
        public static final int qk_game_load07=0x7f02000e;
        public static final int qk_game_load08=0x7f02000f;
        public static final int qk_game_loadbg=0x7f020010;
        public static final int qk_game_loading=0x7f020011;
        public static final int unity_static_splash=0x7f020012;
    }
    public static final class id {
        public static final int action_settings=0x7f0c0001;
        public static final int qk_img_loading=0x7f0c0000;
    }
    public static final class layout {
        /**  /res/layout/activity_main.xml 
         */
        public static final int activity_main=0x7f040000;
        /**  /res/layout/qk_game_view_loading.xml 
         */
        public static final int qk_game_view_loading=0x7f040001;
    }
    public static final class menu {
        public static final int main=0x7f0b0000;
    }
    public static final class mipmap {
        public static final int app_icon=0x7f030000;
    }
    public static final class raw {
        public static final int notification=0x7f060000;
    }
    public static final class string {
        public static final int action_settings=0x7f090000;
        public static final int app_id=0x7f090004;
        public static final int app_name=0x7f090001;
        public static final int ga_trackingId=0x7f090003;
        public static final int hello_world=0x7f090002;
    }
    public static final class style {
        /**  Base application theme. 
         */
        public static final int AppBaseTheme=0x7f080000;
        /**  Application theme. 
         */
        public static final int AppTheme=0x7f080001;
        public static final int UnityThemeSelector=0x7f080003;
        public static final int qk_game_style_loading=0x7f080002;
    }
    public static final class xml {
        public static final int file_paths=0x7f050000;
    }
}
