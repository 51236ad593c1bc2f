/*
 * Records when native init has succeeded and notifies one listener, whichever happens first: a
 * listener registered after success is called at once, and success after registration calls the
 * stored listener.
 */
package com.torbenix.unisdk.shortcut;

import com.torbenix.ejoysdk.utils.LogUtil;

public class EjoyNativeInitChecker {

    private static final String TAG = "EjoyNativeInitChecker";

    private static boolean mEjoyNativeInitSucc = false;

    private static OnNativeInitSuccListener mListener = null;

    public static void onEjoyNativeInitSucc() {
        mEjoyNativeInitSucc = true;
        LogUtil.w(TAG, "onEjoyNativeInitSucc: " + mEjoyNativeInitSucc);
        if (mListener != null) {
            mListener.onNativeInitSucc();
        }
    }

    public static void registerEjoyNativeInitSuccessListener(OnNativeInitSuccListener listener) {
        // Replaces any earlier listener, so only one is held at a time.
        mListener = listener;
        LogUtil.d(TAG, "registerEjoyNativeInitSuccessListener, mEjoyNativeInitSucc:" + mEjoyNativeInitSucc);
        if (mEjoyNativeInitSucc) {
            mListener.onNativeInitSucc();
        }
    }

    public static interface OnNativeInitSuccListener {
        public void onNativeInitSucc();
    }
}
