package com.brivavan.revisited;

import android.content.Context;

import androidx.multidex.MultiDexApplication;

import com.brivavan.revisited.menus.MenuConfig;

/**
 * Application class that keeps a static reference to itself and
 * lazily creates the shared menu configuration.
 */
public class Application extends MultiDexApplication {
    /**
     * Set when the platform constructs the application, so getAppContext returns null only before
     * that point.
     */
    private static Application instance;

    public Application() {
        instance = this;
    }

    public static Context getAppContext() {
        return instance;
    }

    private MenuConfig menuManager  = null;

    /**
     * Builds the MenuConfig on the first call and reuses it afterwards. There is no locking, so
     * calls should stay on one thread.
     */
    public static MenuConfig getMenuManager(){
        if (instance.menuManager == null) {
            instance.menuManager = new MenuConfig();
        }
        return instance.menuManager;
    }
}
