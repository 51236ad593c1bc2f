/*
 * One process-wide holder for the game, channel, account and device info objects, created when the
 * class loads. Each getter returns the same object every time, so changes made through one caller
 * are seen by all.
 */
package cn.melbenex.sdk.core;

import cn.melbenex.sdk.core.info.AccountInfo;
import cn.melbenex.sdk.core.info.ChannelInfo;
import cn.melbenex.sdk.core.info.DeviceInfo;
import cn.melbenex.sdk.core.info.GameInfo;

/**
 * 运行时环境信息
 */
public class SdkRuntime {

    private static final SdkRuntime sInstance = new SdkRuntime();

    /**
     * The fields are final and set once, so the getters never return null or a new object.
     */
    private final GameInfo mGameInfo = new GameInfo();
    private final ChannelInfo mChannelInfo = new ChannelInfo();
    private final AccountInfo mAccountInfo = new AccountInfo();
    private final DeviceInfo mDeviceInfo = new DeviceInfo();

    private SdkRuntime() {
    }

    public static SdkRuntime getInstance() {
        return sInstance;
    }

    public GameInfo getGameInfo() {
        return mGameInfo;
    }

    public ChannelInfo getChannelInfo() {
        return mChannelInfo;
    }

    public AccountInfo getAccountInfo() {
        return mAccountInfo;
    }

    public DeviceInfo getDeviceInfo() {
        return mDeviceInfo;
    }
}
