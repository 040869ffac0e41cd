package desi.hiphop.radio;

public final class R {
    public static final class attr {
    }
    public static final class drawable {
        public static final int btninfo=0x7f020000;
        public static final int buttonpause=0x7f020001;
        public static final int buttonplay=0x7f020002;
        public static final int hiphopper=0x7f020003;
        public static final int hiphopper2=0x7f020004;
        public static final int hiphopper3=0x7f020005;
        public static final int hiphopper4=0x7f020006;
        public static final int hiphopper5=0x7f020007;
        public static final int hiphopper7=0x7f020008;
        public static final int icon=0x7f020009;
        public static final int iconimage=0x7f02000a;
        public static final int musicwhite=0x7f02000b;
        public static final int t_logo=0x7f02000c;
        public static final int wallpaper=0x7f02000d;
    }
    public static final class id {
        public static final int ImgBtnPlayPause=0x7f050006;
        public static final int LayoutButton=0x7f050004;
        public static final int SeekBarVol=0x7f050005;
        public static final int WebView=0x7f05000a;
        public static final int frmBase=0x7f050003;
        public static final int imgViewNext=0x7f050009;
        public static final int imgViewShowTitle=0x7f050008;
        public static final int imgWallpaper=0x7f05000c;
        public static final int imginfo=0x7f05000b;
        public static final int infolayoutad=0x7f050002;
        public static final int layoutAd=0x7f050007;
        public static final int layoutbase=0x7f050000;
        public static final int webviewInfo=0x7f050001;
    }
    public static final class layout {
        public static final int information=0x7f030000;
        public static final int mainscreen=0x7f030001;
    }
    public static final class string {
        public static final int app_name=0x7f040001;
        public static final int hello=0x7f040000;
    }
}
