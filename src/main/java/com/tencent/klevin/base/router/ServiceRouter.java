package com.tencent.klevin.base.router;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Hands out the SDK's services by type; init registers them.
 */
public class ServiceRouter {

    private static final ServiceRouter INSTANCE = new ServiceRouter();

    private final Map<Class<?>, Object> services = new ConcurrentHashMap<>();

    public static ServiceRouter getInstance() {
        return INSTANCE;
    }

    public <T> void registerService(Class<T> type, T service) {
        services.put(type, service);
    }

    /** The service registered under the type, or null. */
    public <T> T getService(Class<T> type) {
        return type.cast(services.get(type));
    }
}
