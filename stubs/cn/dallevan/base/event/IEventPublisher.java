package cn.dallevan.base.event;

/**
 * Stand-in for the channel base SDK (host): receives the numbered events a channel adapter
 * publishes, e.g. 20001 init ok.
 */
public interface IEventPublisher {

    void publish(int event, Object arg);
}
