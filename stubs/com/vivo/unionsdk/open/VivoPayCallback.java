package com.vivo.unionsdk.open;

/**
 * Stand-in for vivo's union SDK (sign-in and billing service, not served by a registry).
 */
public interface VivoPayCallback {

    void onVivoPayResult(int code, OrderResultInfo orderResultInfo);
}
