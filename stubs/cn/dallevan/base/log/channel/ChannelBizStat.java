package cn.dallevan.base.log.channel;

/**
 * Stand-in for the channel base SDK (host): the channel steps whose outcome the base counts.
 */
public enum ChannelBizStat {
    LOCAL_LOGIN,
    REMOTE_LOGIN,
    LOCAL_PAY,
    REMOTE_PAY
}
