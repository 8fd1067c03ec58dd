package com.mm.zebra;

public final class R {
    public static final class attr {
    }
    public static final class color {
        public static final int contents_text=0x7f050000;
        public static final int encode_view=0x7f050001;
        public static final int possible_result_points=0x7f050002;
        public static final int result_minor_text=0x7f050003;
        public static final int result_points=0x7f050004;
        public static final int result_text=0x7f050005;
        public static final int result_view=0x7f050006;
        public static final int status_text=0x7f050007;
        public static final int transparent=0x7f050008;
        public static final int viewfinder_frame1=0x7f05000a;
        public static final int viewfinder_frame=0x7f05000b;
        public static final int viewfinder_laser=0x7f050009;
        public static final int viewfinder_mask=0x7f05000c;
    }
    public static final class drawable {
        public static final int icon=0x7f020000;
    }
    public static final class id {
        public static final int btn_start=0x7f080000;
        public static final int btn_stop=0x7f080001;
        public static final int preview_view=0x7f080002;
        public static final int viewfinder_view=0x7f080003;
        public static final int tv_content=0x7f080004;
    }
    public static final class layout {
        public static final int main=0x7f030000;
        public static final int qrmain=0x7f030001;
        public static final int update_dialog=0x7f030002;
        public static final int update_progress=0x7f030003;
    }
    public static final class raw {
        public static final int beep=0x7f040000;
    }
    public static final class string {
        public static final int app_name=0x7f060000;
        public static final int msg_camera_framework_bug=0x7f060001;
        public static final int button_ok=0x7f060002;
        public static final int cancel=0x7f060003;
    }
    public static final class style {
        public static final int TranslucentDialog=0x7f070000;
    }
}
