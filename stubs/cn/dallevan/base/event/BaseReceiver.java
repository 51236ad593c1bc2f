package cn.dallevan.base.event;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

/**
 * Stand-in for the channel base SDK (host): an event receiver whose {@link Subscribe} methods,
 * private ones included, get the events sent to it.
 */
public abstract class BaseReceiver {

    /**
     * Calls each method subscribed to the event whose parameter types take the arguments.
     */
    public void receive(int event, Object... args) {
        for (Method method : getClass().getDeclaredMethods()) {
            Subscribe subscribe = method.getAnnotation(Subscribe.class);
            if (subscribe == null || subscribe.event() != event || !accepts(method.getParameterTypes(), args)) {
                continue;
            }
            try {
                method.setAccessible(true);
                method.invoke(this, args);
            } catch (IllegalAccessException | InvocationTargetException e) {
                throw new IllegalStateException("event " + event + " failed in " + method.getName(), e);
            }
        }
    }

    private static boolean accepts(Class<?>[] types, Object[] args) {
        if (types.length != args.length) {
            return false;
        }
        for (int i = 0; i < types.length; i++) {
            if (args[i] != null && !types[i].isInstance(args[i])) {
                return false;
            }
        }
        return true;
    }
}
