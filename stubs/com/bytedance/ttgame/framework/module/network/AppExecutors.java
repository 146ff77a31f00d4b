// Stand-in for the SDK framework's executors.
package com.bytedance.ttgame.framework.module.network;

import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

public record AppExecutors(Executor networkIO) {
    private static final AppExecutors INSTANCE = new AppExecutors(Executors.newCachedThreadPool());

    public static AppExecutors getInstance() {
        return INSTANCE;
    }
}
