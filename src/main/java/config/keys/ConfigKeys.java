/*
 * Holds the string keys for the interval and show time settings.
 */
package config.keys;

public class ConfigKeys {

    public static final String INTERVAL_TIME = "interval_time";
    public static final String SHOW_TIME = "show_time";

}
