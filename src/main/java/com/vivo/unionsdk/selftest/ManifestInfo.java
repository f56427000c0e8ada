/*
 * Collects the results of a manifest parse in separate lists, each filled by its own add method
 * and read through a getter that returns the live list, not a copy. Adds never check for
 * duplicates or null. The lists are independent: an activity shows up in the launcher or exported
 * list only if that add method is called as well as addActivity.
 */
package com.vivo.unionsdk.selftest;

import java.util.ArrayList;

/**
 * <pre>
 *     desc   : 解析清单结果
 * </pre>
 */
public class ManifestInfo {

    //清单中定义的所有activity数组
    private ArrayList activities = new ArrayList();

    private ArrayList launcherActivities = new ArrayList();

    //导出的activity数组
    private ArrayList exportedActivities = new ArrayList();

    //清单中定义的所有service数组
    private ArrayList services = new ArrayList();

    //清单中定义的所有receivers数组
    private ArrayList receivers = new ArrayList();

    //清单中定义的所有providers数组
    private ArrayList providers = new ArrayList();

    private ArrayList permissions = new ArrayList();

    //所有注册的权限名
    private ArrayList actions = new ArrayList();

    private ArrayList categories = new ArrayList();

    //所有注册的action名
    private ArrayList actionNames = new ArrayList();

    private ArrayList metaDataList = new ArrayList();

    //所有注册的category名
    private ArrayList categoryNames = new ArrayList();


    public void addActivity(ActivityCase activityCase) {
        activities.add(activityCase);
    }

    public ArrayList getActivities() {
        return activities;
    }

    public void addLauncherActivity(ActivityCase activityCase) {
        launcherActivities.add(activityCase);
    }

    public ArrayList getLauncherActivities() {
        return launcherActivities;
    }

    /**
     * Action names go into actionNames, the list getActions returns.
     */
    public void addAction(String action) {
        actionNames.add(action);
    }

    public void addExportedActivity(ActivityCase activityCase) {
        exportedActivities.add(activityCase);
    }

    public ArrayList getExportedActivities() {
        return exportedActivities;
    }

    /**
     * Category names go into categoryNames, the list getCategories returns.
     */
    public void addCategory(String category) {
        categoryNames.add(category);
    }

    public void addService(BaseCase serviceCase) {
        services.add(serviceCase);
    }

    public ArrayList getServices() {
        return services;
    }

    public void addReceiver(BaseCase receiverCase) {
        receivers.add(receiverCase);
    }

    public ArrayList getReceivers() {
        return receivers;
    }

    public ArrayList getProviders() {
        return providers;
    }

    /**
     * Providers are kept as MetaDataCase objects, while services and receivers take any BaseCase.
     */
    public void addProvider(MetaDataCase providerCase) {
        providers.add(providerCase);
    }

    /**
     * Permission names are kept in the actions list, which is the one getPermissions returns;
     * getActions reads a different list.
     */
    public void addPermission(String permission) {
        actions.add(permission);
    }

    public ArrayList getPermissions() {
        return actions;
    }

    public ArrayList getActions() {
        return actionNames;
    }

    public ArrayList getCategories() {
        return categoryNames;
    }

}
