package cn.dallevan.channel.vivo;

public final class R {
    public static final class attr {
    }

    public static final class string {
        public static final int vivo_app_name = 0x7f0d0059;
    }
}
