/*
 * RUN_ID is a random UUID drawn once when the class loads, so it stays the same for the whole
 * process.
 */
package cn.melbenex.sdk.core.info;

import java.util.UUID;

/**
 * 会话信息，进程每次运行一个runId
 */
public class SessionInfo {

    private static final String RUN_ID = UUID.randomUUID().toString();

    public static String getRunId() {
        return RUN_ID;
    }
}
