package com.zaltatro.common.config;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;

/**
 * Configured values by key, read from a properties file. The file is named by the system property
 * {@value #FILE_SETTING} or, when that is unset, by the environment variable KTV_CONFIG; with
 * neither, nothing is configured and callers use their defaults.
 */
public class ConfigManager {

    public static final String FILE_SETTING = "ktv.config";

    private static ConfigManager instance;

    private final Properties values = new Properties();

    public static synchronized ConfigManager getInstance() {
        if (instance == null) {
            instance = new ConfigManager();
            instance.load(settingValue());
        }
        return instance;
    }

    /** Reads the file that the setting names now, replacing the values read before. */
    public static synchronized void reload() {
        instance = null;
        getInstance();
    }

    private static String settingValue() {
        String file = System.getProperty(FILE_SETTING);
        return file != null ? file : System.getenv("KTV_CONFIG");
    }

    private void load(String file) {
        if (file == null || file.length() == 0) {
            return;
        }
        InputStream in = null;
        try {
            in = new FileInputStream(file);
            values.load(in);
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            if (in != null) {
                try {
                    in.close();
                } catch (IOException ignored) {
                }
            }
        }
    }

    /** The configured URL for the key, or "" when none is set. */
    public String getUrl(ConfigKey key) {
        return values.getProperty(key.key, "").trim();
    }

    /** The configured number for the key, or 0 when none is set or it is not a number. */
    public int getInt(ConfigKey key) {
        try {
            return Integer.parseInt(values.getProperty(key.key, "0").trim());
        } catch (NumberFormatException e) {
            return 0;
        }
    }
}
