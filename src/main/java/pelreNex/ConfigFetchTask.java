/*
 * Defers one config lookup to whoever runs this Callable, which initializes the service's backend
 * and returns its store's result for the captured namespace, key and app id.
 */
package pelreNex;

import java.util.concurrent.Callable;

public final class ConfigFetchTask implements Callable {
    public final ConfigService service;
    public final String namespace;
    public final String key;
    public final String appId;

    public ConfigFetchTask(ConfigService service, String namespace, String key, String appId) {
        this.service = service;
        this.namespace = namespace;
        this.key = key;
        this.appId = appId;
    }

    @Override
    public final Object call() {
        ConfigService.getBackend(service).ensureInitialized();
        // fetch's result is returned unchanged as the call result, typed only as Object.
        return ConfigService.getBackend(service).getStore().fetch(namespace, key, appId);
    }
}
