/*
 * Both static getters return constants; nothing in this class sets or changes them.
 */
package cn.melbenex.sdk.core.info;

/**
 * 应用信息。appId由sdk初始化设置；未初始化时为空
 */
public class AppInfo {

    private static final String SOURCE = "android";

    public static String getAppId() {
        return "";
    }

    public static String getSource() {
        return SOURCE;
    }
}
