package com.zaltatro.common.config;

/**
 * Config keys shared by every module.
 */
public interface ConfigKeys {

    ConfigKey APP_ID = new ConfigKey("app.id");
}
