/*
 * Wraps one config lookup as a Callable: the constructor captures a service and three lookup
 * strings, and call() later runs the fetch against that service's backend store.
 */
package pelreNex;

import java.util.concurrent.Callable;

public final class ConfigFetchRetryTask implements Callable {
    public final ConfigService service;
    public final String namespace;
    public final String key;
    public final String appId;

    public ConfigFetchRetryTask(ConfigService service, String namespace, String key, String appId) {
        this.service = service;
        this.namespace = namespace;
        this.key = key;
        this.appId = appId;
    }

    @Override
    public final Object call() {
        // The backend is initialized before its store is read, on every call.
        ConfigService.getBackend(service).ensureInitialized();
        return ConfigService.getBackend(service).getStore().fetch(namespace, key, appId);
    }
}
