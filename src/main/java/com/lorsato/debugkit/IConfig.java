package com.lorsato.debugkit;

/**
 * One environment's settings (for example online, gray or daily), looked up by key.
 */
public interface IConfig {

    /**
     * The environment's name.
     */
    String getConfigName();

    /**
     * The value stored under key.
     */
    String getConfig(String key);
}
