// Stand-in for the SDK's channel constants: the server URL, from the setting gsdk.server.url.
package com.bytedance.ttgame.sdk.module.core.internal;

public class ChannelConstants {
    public static final String GSDK_SERVER_URL = System.getProperty("gsdk.server.url", "http://127.0.0.1:8080/");
}
