/*
 * Holds one order to pay. The Builder's setters write straight into one instance, and build()
 * hands back that same instance, so later setter calls still change it. toString joins all the
 * fields.
 */
package com.vivo.unionsdk.open;

/**
 * Stand-in for vivo's union SDK (sign-in and billing service, not served by a registry): one
 * order to pay.
 */
public class VivoPayInfo {

    private String mCpOrderNo;
    private String mProductName;
    private String mProductDesc;
    private String mAppId;
    private String mOrderAmount;
    private String mNotifyUrl;
    private String mVivoSignature;
    private String mExtUid;

    public String getCpOrderNo() {
        return mCpOrderNo;
    }

    public String getOrderAmount() {
        return mOrderAmount;
    }

    @Override
    public String toString() {
        return "order " + mCpOrderNo + " " + mProductName + " (" + mProductDesc + ") amount " + mOrderAmount
                + " app " + mAppId + " notify " + mNotifyUrl + " sign " + mVivoSignature + " uid " + mExtUid;
    }

    public static class Builder {

        private final VivoPayInfo mInfo = new VivoPayInfo();

        public Builder setCpOrderNo(String value) {
            mInfo.mCpOrderNo = value;
            return this;
        }

        public Builder setProductName(String value) {
            mInfo.mProductName = value;
            return this;
        }

        public Builder setProductDesc(String value) {
            mInfo.mProductDesc = value;
            return this;
        }

        public Builder setAppId(String value) {
            mInfo.mAppId = value;
            return this;
        }

        public Builder setOrderAmount(String value) {
            mInfo.mOrderAmount = value;
            return this;
        }

        public Builder setNotifyUrl(String value) {
            mInfo.mNotifyUrl = value;
            return this;
        }

        public Builder setVivoSignature(String value) {
            mInfo.mVivoSignature = value;
            return this;
        }

        public Builder setExtUid(String value) {
            mInfo.mExtUid = value;
            return this;
        }

        public VivoPayInfo build() {
            return mInfo;
        }
    }
}
