/*
 * Holds one ConfigManager and hands it out through a static accessor, with no other logic.
 */
package pelreNex;

/**
 * The app's remote-config service: the tasks reach its backend through getBackend.
 */
public final class ConfigService {
    private final ConfigManager backend;

    public ConfigService(ConfigManager backend) {
        this.backend = backend;
    }

    public static ConfigManager getBackend(ConfigService service) {
        return service.backend;
    }
}
