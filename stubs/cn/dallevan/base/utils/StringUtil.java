package cn.dallevan.base.utils;

/**
 * Stand-in for the channel base SDK (host): string checks.
 */
public class StringUtil {

    public static boolean isEmpty(String s) {
        return s == null || s.length() == 0;
    }
}
