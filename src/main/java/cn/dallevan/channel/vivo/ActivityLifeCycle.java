/*
 * Forwards onResume and onPause unchanged to the base lifecycle it was given and adds no work of
 * its own; the base must not be null, since every call goes through it.
 */
package cn.dallevan.channel.vivo;

import android.app.Activity;

import cn.dallevan.base.adapter.IActivityLifeCycle;

/**
 * The channel's activity lifecycle. The vivo union SDK needs no lifecycle calls, so each one is
 * handed on to the base's lifecycle.
 */
public class ActivityLifeCycle implements IActivityLifeCycle {

    private final IActivityLifeCycle mBase;

    public ActivityLifeCycle(IActivityLifeCycle base) {
        mBase = base;
    }

    @Override
    public void onResume(Activity activity) {
        mBase.onResume(activity);
    }

    @Override
    public void onPause(Activity activity) {
        mBase.onPause(activity);
    }
}
