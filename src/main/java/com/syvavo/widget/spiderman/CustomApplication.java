/*
 * Application subclass that stores itself in a static field when it is created, so other classes
 * can reach the application context. It then prepares storage through FileUtils, printing and
 * ignoring any IOException.
 */
package com.syvavo.widget.spiderman;

import android.app.Application;
import android.content.Context;

import com.syvavo.widget.util.FileUtils;

import java.io.IOException;

public class CustomApplication extends Application {
    private static final String logTag = WidgetPrefs.prefixTag(CustomApplication.class.getSimpleName());

    /**
     * Set only in onCreate, so it is null until the framework has created the application.
     */
    private static CustomApplication instance;

    public CustomApplication() {
        super();
    }


    public static CustomApplication getInstance() {
        return instance;
    }

    public static Context getAppContext() {
        return instance;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
        try {
            FileUtils.setupStorage();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

}
