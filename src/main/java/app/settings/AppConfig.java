/*
 * Exposes two mutable static strings locating the remote configuration and version documents.
 */
package app.settings;

public class AppConfig {
    public static String configUrl = "https://appconfig.example/troll_malayalam/config/config4.json";
    public static String versionUrl = "https://appconfig.example/troll_malayalam/config/version/version_5.1.json";

}
