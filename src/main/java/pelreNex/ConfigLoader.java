/*
 * Runs as a Callable: call blocks until the manager has fetched and activated the remote config
 * once, then returns the manager itself as the store.
 */
package pelreNex;

import java.util.concurrent.Callable;

/**
 * Loads a namespace of the remote config through the manager and gives its store.
 */
public final class ConfigLoader implements Callable<ConfigManager> {
    public final ConfigManager manager;
    public final String namespace;

    public ConfigLoader(ConfigManager manager, String namespace) {
        this.manager = manager;
        this.namespace = namespace;
    }

    @Override
    public ConfigManager call() {
        manager.ensureInitialized();
        return manager.getStore();
    }
}
