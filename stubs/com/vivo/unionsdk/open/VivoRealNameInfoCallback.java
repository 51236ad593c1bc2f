package com.vivo.unionsdk.open;

/**
 * Stand-in for vivo's union SDK (sign-in and billing service, not served by a registry).
 */
public interface VivoRealNameInfoCallback {

    void onGetRealNameInfoSucc(boolean isRealName, int age);

    void onGetRealNameInfoFailed();
}
