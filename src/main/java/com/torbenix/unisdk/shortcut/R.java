package com.torbenix.unisdk.shortcut;

public final class R {
    private R() {
    }

    public static final class drawable {
        public static final int sc_brand_logo = 2131165472;
        public static final int sc_yidian_logo = 2131165473;
    }

    public static final class id {
        public static final int ejoysdk_sc_brand_logo = 2131230788;
        public static final int ejoysdk_sc_yidian_logo = 2131230789;
        public static final int ejoysdk_shortcut_container = 2131230790;
    }

    public static final class layout {
        public static final int ejoysdk_shortcut_main = 2131361800;
    }
}
