package com.lorsato.debugkit;

/**
 * Callback type accepted by DebugKitManager.setWebDoorCallback, which keeps nothing; no member of
 * it is ever called.
 */
public interface WebDoorCallback {
}
