// Stand-in for the aggregating host's core (com.s.core, not available): the host's service registry;
// the host registers its receiver of the plug-in's callbacks here (e.g. under SIPlatformFinal).
package com.s.core.service;

import java.util.HashMap;
import java.util.Map;

public class ServiceManager {

    private static final ServiceManager INSTANCE = new ServiceManager();
    private final Map<Class<?>, Object> services = new HashMap<Class<?>, Object>();

    public static ServiceManager getInstance() {
        return INSTANCE;
    }

    public synchronized <T> void addService(Class<T> type, T service) {
        services.put(type, service);
    }

    public synchronized <T> T getService(Class<T> type) {
        return type.cast(services.get(type));
    }
}
