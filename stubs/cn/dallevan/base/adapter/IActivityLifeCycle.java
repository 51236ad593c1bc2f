package cn.dallevan.base.adapter;

import android.app.Activity;

/**
 * Stand-in for the channel base SDK (host): the activity lifecycle calls that the base hands to a
 * channel.
 */
public interface IActivityLifeCycle {

    void onResume(Activity activity);

    void onPause(Activity activity);
}
