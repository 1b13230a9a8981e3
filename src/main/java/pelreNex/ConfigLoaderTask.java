/*
 * A Callable that, on each call, returns a new object pairing the string internal.remoteConfig
 * with a fresh ConfigLoader for the captured manager and namespace.
 */
package pelreNex;

import com.google.android.gms.internal.measurement.pTpTTTpO_2;

import java.util.concurrent.Callable;

public final class ConfigLoaderTask implements Callable {
    public final ConfigManager manager;
    public final String namespace;

    public ConfigLoaderTask(ConfigManager manager, String namespace) {
        this.manager = manager;
        this.namespace = namespace;
    }

    @Override
    public final Object call() {
        // Each call builds a new loader, and nothing is cached between calls.
        return new pTpTTTpO_2("internal.remoteConfig", new ConfigLoader(manager, namespace));
    }
}
