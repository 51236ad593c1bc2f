package com.umeng.socialize.media;

import android.content.Context;

/**
 * Stand-in for Umeng's share SDK (outside code, not served by a registry): an image to share.
 */
public class UMImage {

    private final byte[] mData;

    public UMImage(Context context, byte[] data) {
        mData = data;
    }

    public byte[] getData() {
        return mData;
    }
}
