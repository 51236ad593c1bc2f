package cn.dallevan.base.adapter;

/**
 * Stand-in for the channel base SDK (host): a channel adapter's init state.
 */
public enum InitState {
    NO_INIT,
    INITING,
    INITED
}
