/*
 * Holds the one IXDataSdk instance, created when the class loads; the private constructor stops
 * any other.
 */
package cn.melbenex.sdk.core;

import cn.melbenex.sdk.export.IXDataSdk;

/**
 * sdk实例，进程内唯一
 */
public class SdkCore implements IXDataSdk {

    private static final SdkCore sInstance = new SdkCore();

    private SdkCore() {
    }

    public static SdkCore getInstance() {
        return sInstance;
    }
}
