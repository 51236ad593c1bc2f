package cn.dallevan.base;

import cn.dallevan.base.adapter.IActivityLifeCycle;

/**
 * Stand-in for the channel base SDK (the host that loads a channel plug-in; not part of this
 * program). The base hands itself to each channel adapter as its parent.
 */
public interface ISdk {

    IActivityLifeCycle lifeCycle();
}
