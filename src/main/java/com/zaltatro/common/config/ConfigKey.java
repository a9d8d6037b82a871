package com.zaltatro.common.config;

/**
 * The name of one configured value; ConfigManager and ServerUrls look values up by {@link #key}.
 */
public class ConfigKey {

    public final String key;

    public ConfigKey(String key) {
        this.key = key;
    }

    @Override
    public String toString() {
        return key;
    }
}
