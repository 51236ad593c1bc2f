package com.vivo.unionsdk.open;

/**
 * Stand-in for vivo's union SDK (sign-in and billing service, not served by a registry).
 */
public interface VivoAccountCallback {

    void onVivoAccountLogin(String userName, String uid, String authtoken);

    void onVivoAccountLoginCancel();

    void onVivoAccountLogout(int resultCode);
}
