package cc.eldano.rtv.u3d;

public final class R {

    public static final class style {
        public static final int UnityThemeSelector = 0x7f0e0110;
        public static final int UnityThemeSelector_Translucent = 0x7f0e0111;
    }
    public static final class string {
        public static final int app_name=0x7f0d0028;
    }
    public static final class drawable {
        public static final int app_banner = 0x7f070055;
        public static final int app_icon = 0x7f070056;
        public static final int unity_static_splash = 0x7f0701e5;
    }

}
