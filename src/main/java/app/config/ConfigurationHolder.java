/*
 * Captures the Configuration of the given Context's resources once, at construction, and exposes
 * it as a public field.
 */
package app.config;

import android.content.Context;
import android.content.res.Configuration;

public class ConfigurationHolder {

    public static final String TAG = "ConfigurationHolder";

    public Configuration configuration;

    public ConfigurationHolder(Context context) {
        configuration = context.getResources().getConfiguration();
    }

}
