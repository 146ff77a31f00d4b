// Stand-in for the SDK's sign-in state: the host sets the user's unique id.
package com.bytedance.ttgame.sdk.module.core.internal;

public class GameSdkConfig {
    private static String uniqueId;

    public static String getUniqueId() {
        return uniqueId;
    }

    public static void setUniqueId(String id) {
        uniqueId = id;
    }
}
