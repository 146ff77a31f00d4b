// Stand-in for the SDK framework's service registry: one instance per interface.
package com.bytedance.ttgame.framework.module.spi;

import java.util.HashMap;
import java.util.Map;
import java.util.ServiceLoader;

public class ServiceManager {
    private static final ServiceManager INSTANCE = new ServiceManager();
    private final Map<Class<?>, Object> services = new HashMap<>();

    public static ServiceManager get() {
        return INSTANCE;
    }

    public synchronized <T> T getService(Class<T> type) {
        if (!services.containsKey(type)) {
            services.put(type, ServiceLoader.load(type, type.getClassLoader()).iterator().next());
        }
        return type.cast(services.get(type));
    }
}
