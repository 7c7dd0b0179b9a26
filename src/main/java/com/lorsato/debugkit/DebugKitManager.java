/*
 * Provides a single DebugKitManager through the nested holder class, which the JVM initialises on
 * the first getInstance call. Its config methods forward straight to the ConfigManger singleton,
 * so both classes read and write the same current config and list.
 */
package com.lorsato.debugkit;

import android.app.Application;

import java.util.List;

public class DebugKitManager {
    public static DebugKitManager getInstance(){
        return Holder.debugkitManager;
    }

    private static class Holder{
        private static DebugKitManager debugkitManager=new DebugKitManager();
    }
    public void init(Application application){
    }
    /**
     * Nothing checks that the config was added first; any IConfig, null included, becomes current.
     */
    public void setCurrentConfig(IConfig config) {
        ConfigManger.getInstance().setCurrentConfig(config);
    }
    public IConfig getCurrentConfig() {
        return ConfigManger.getInstance().getCurrentConfig();
    }
    public void addConfig(IConfig config){
        ConfigManger.getInstance().addConfig(config);
    }
    public void setConfigChangeCallback(ConfigChangeCallback callback){
    }
    public void setWebDoorCallback(WebDoorCallback callback){
    }
    public void setWebResCallback(WebResCallback callback){
    }
    public void setCheckUrl(boolean checkUrl){
    }
    public void setFilterClassActivity(String classActivity){
    }
    public void setFilterClassActivityList(List<String> activityList){
    }
}
