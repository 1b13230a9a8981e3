/*
 * Wraps a FirebaseRemoteConfig so that blocking callers fetch and activate it once and then read
 * string values from it.
 */
package pelreNex;

import com.google.android.gms.tasks.Tasks;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;

import java.util.concurrent.ExecutionException;

/**
 * The remote-config backend: fetches and activates the app's remote config once, then its store
 * answers the activated values. Call it off the main thread, as the tasks run.
 */
public final class ConfigManager {
    private final FirebaseRemoteConfig remoteConfig;
    private boolean initialized;

    public ConfigManager(FirebaseRemoteConfig remoteConfig) {
        this.remoteConfig = remoteConfig;
    }

    /**
     * Synchronized, so concurrent callers wait on one fetch instead of each starting their own.
     * initialized is set only after a successful await, so a failure or an interrupt leaves the
     * next call to try again.
     */
    public synchronized void ensureInitialized() {
        if (initialized) return;
        try {
            Tasks.await(remoteConfig.fetchAndActivate());
            initialized = true;
        } catch (ExecutionException e) {
            // The fetch failed: the activated values stay and the next call fetches again.
        } catch (InterruptedException e) {
            // Sets the interrupt flag again so the caller's thread still sees the interruption;
            // initialized stays false.
            Thread.currentThread().interrupt();
        }
    }

    public ConfigManager getStore() {
        return this;
    }

    public String fetch(String namespace, String key, String appId) {
        return remoteConfig.getString(key);
    }
}
