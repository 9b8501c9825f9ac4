/*
 * Keeps app-wide state in static fields: the settings object, a region group list, the current
 * group and the current load task, reached through getInstance and static accessors. onCreate
 * records the instance, makes a new empty data store and clears the current group. The constructor
 * also calls onCreate, so each construction, including the one in getInstance, resets those
 * fields. The settings object is created once with the class and is not replaced by these resets.
 */
package com.dravera.belsario;

import android.app.Application;

import app.game.AppPreferences;
import app.region.RegionGroup;
import app.region.RegionGroupList;

public class TheApplication extends Application {
    private static TheApplication instance;

    private static AppPreferences settings = new AppPreferences();

    private static RegionGroupList dataStore;
    private static RegionGroup currentGroup;

    /**
     * Текущая задача загрузки.
     */
    private static LoadTask currentLoadTask;

    /**
     * Constructor
     */
    public TheApplication() {
        onCreate();
    }

    //region GETTERS AND SETTERS
    public static RegionGroup getCurrentGroup() {
        return currentGroup;
    }

    public static LoadTask getCurrentLoadTask() {
        return currentLoadTask;
    }

    /**
     * Returns the last instance whose onCreate ran; when none has run yet, constructing one
     * assigns instance through onCreate.
     */
    public static TheApplication getInstance() {
        if(instance == null){
            instance = new TheApplication();
        }
        return instance;
    }

    public static RegionGroupList getDataStore() {
        return dataStore;
    }

    public static void setCurrentGroup(RegionGroup currentGroup) {
        TheApplication.currentGroup = currentGroup;
    }

    public static void setCurrentLoadTask(LoadTask currentLoadTask) {
        TheApplication.currentLoadTask = currentLoadTask;
    }

    public AppPreferences getSettings() {
        return settings;
    }
    //endregion

    //region OVERRIDED  METHODS //////////////////////////////////////////////////////////////////
    @Override
    public void onCreate() {
        super.onCreate();

        instance = this;
        dataStore = new RegionGroupList();
        currentGroup = null;
    }
    //endregion
}
