package com.vivo.unionsdk.open;

/**
 * Stand-in for vivo's union SDK (sign-in and billing service, not served by a registry): the
 * outcome of one payment.
 */
public class OrderResultInfo {

    private final String mTransNo;

    public OrderResultInfo(String transNo) {
        mTransNo = transNo;
    }

    public String getTransNo() {
        return mTransNo;
    }
}
