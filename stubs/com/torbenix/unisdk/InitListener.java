package com.torbenix.unisdk;

/**
 * Stand-in for the unisdk framework (the host that loads vendor SDKs, not part of this program):
 * hears that a vendor finished its init.
 */
public interface InitListener {

    void onSuccess(String sdkName);
}
