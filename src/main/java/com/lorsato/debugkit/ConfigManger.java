/*
 * Keeps one shared registry of IConfig objects plus a separately chosen current config; the
 * instance is created on the first getInstance call and then reused.
 */
package com.lorsato.debugkit;

import java.util.ArrayList;
import java.util.List;

public class ConfigManger {
    private ConfigManger(){}
    private static ConfigManger instance;
    public static ConfigManger getInstance(){
        if (instance==null){
            instance =new ConfigManger();
        }
        return instance;
    }

    private List<IConfig> configList=new ArrayList<>();

    private IConfig currentConfig;

    public void setCurrentConfig(IConfig config) {
        this.currentConfig=config;
    }

    public IConfig getCurrentConfig() {
        return currentConfig;
    }

    public void addConfig(IConfig config){
        configList.add(config);
    }

    /**
     * Returns the live list, so a caller's changes alter the registry itself.
     */
    public List<IConfig> getConfigList() {
        return configList;
    }
}
