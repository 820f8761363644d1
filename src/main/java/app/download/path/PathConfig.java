package app.download.path;

/**
 * Settings-side listener handed to the path migrators, which keep it as their config.
 */
public interface PathConfig {
}
