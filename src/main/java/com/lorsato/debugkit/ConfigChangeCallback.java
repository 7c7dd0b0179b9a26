package com.lorsato.debugkit;

/**
 * Implemented by code that must react when the debug kit switches environment.
 */
public interface ConfigChangeCallback {
    /**
     * Receives the config that was switched to.
     */
    void onConfigChange(IConfig config);
}
