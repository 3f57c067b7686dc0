/*
 * Process-wide holder that exposes itself through getInstance and loads two asset typefaces. It
 * keeps the BLE service bound for the whole process by binding it in onCreate and rebinding
 * whenever the connection drops. Screens read the static mBluetoothLeService, which is set only
 * after onServiceConnected has run. It also registers lifecycle callbacks that flip
 * Config.isRunningForeground as activities resume and pause.
 */
package com.peldarel.jiayongkongtiao.xiaoxin;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.res.Configuration;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.IBinder;
import android.util.Log;

import com.peldarel.jiayongkongtiao.xiaoxin.service.BluetoothLeService;
import com.peldarel.jiayongkongtiao.xiaoxin.util.Config;

public class BaseApplication extends Application {
    private static final String TAG = "BaseApplication";
    /**
     * Set at the start of onCreate; getInstance returns null before that.
     */
    private static BaseApplication instance;
    /**
     * Static, so every screen sees the same service; null until bound and again after the service
     * disconnects.
     */
    public static BluetoothLeService mBluetoothLeService;

    private Context context;
    public Typeface font;
    public Typeface largeFont;
    public boolean serviceConnected = false;

    public static BaseApplication getInstance() {
        return instance;
    }


    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
        // Must be assigned before the font loaders run, since both read assets through this
        // context.
        context = getApplicationContext();
        font = loadFont();
        largeFont = loadLargeFont();

        Intent gattServiceIntent = new Intent(getApplicationContext(), BluetoothLeService.class);
        // mServiceConnection is an instance field initialised before onCreate, so it is non-null
        // here. Binding is asynchronous and the service field is filled in later.
        bindService(gattServiceIntent, mServiceConnection, BIND_AUTO_CREATE);
        isRunningForeground();
    }

    /**
     * When switching from screen A to screen B, A pauses first (false) and B resumes next (true),
     * so the flag is false only while no activity is resumed.
     */
    private void isRunningForeground(){
        instance.registerActivityLifecycleCallbacks(new ActivityLifecycleCallbacks() {
            @Override
            public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
            }

            @Override
            public void onActivityStarted(Activity activity) {

            }

            @Override
            public void onActivityResumed(Activity activity) {
                Config.isRunningForeground = true;
                Log.d("AAA", "onActivityResumed  Config.isRunningForeground = "+ Config.isRunningForeground);
            }

            @Override
            public void onActivityPaused(Activity activity) {
                Config.isRunningForeground = false;
                Log.d("AAA", "onActivityPaused  Config.isRunningForeground = "+ Config.isRunningForeground);
            }

            @Override
            public void onActivityStopped(Activity activity) {

            }

            @Override
            public void onActivitySaveInstanceState(Activity activity, Bundle outState) {

            }

            @Override
            public void onActivityDestroyed(Activity activity) {

            }
        });
    }

    // Code to manage Service lifecycle.
    private ServiceConnection mServiceConnection = new ServiceConnection() {

        @Override
        public void onServiceConnected(ComponentName componentName, IBinder service) {
            mBluetoothLeService = ((BluetoothLeService.LocalBinder) service).getService();
            // A failed initialize is only logged and serviceConnected still becomes true, so the
            // flag means bound, not initialised.
            if (!mBluetoothLeService.initialize()) {
                Log.d(TAG, "onServiceConnected: mBluetoothLeService.initialize()");
            }
            serviceConnected = true;
            Log.d(TAG, "onServiceConnected");
        }

        @Override
        public void onServiceDisconnected(ComponentName componentName) {
            // Clearing the field lets callers null-check before use. The immediate rebind with
            // BIND_AUTO_CREATE recreates the service if needed, and onServiceConnected sets the
            // field again.
            mBluetoothLeService = null;
            serviceConnected = false;
            Intent gattServiceIntent = new Intent(getApplicationContext(), BluetoothLeService.class);
            bindService(gattServiceIntent, mServiceConnection, BIND_AUTO_CREATE);
            Log.d(TAG, "onServiceDisconnected: ");
        }
    };


    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }

    @Override
    public void onLowMemory() {
        super.onLowMemory();
    }

    @Override
    public void onTerminate() {
        super.onTerminate();
    }

    private Typeface loadFont() {
        return Typeface.createFromAsset(context.getAssets(), "hye3gjm.ttf");
    }

    private Typeface loadLargeFont() {
        return Typeface.createFromAsset(context.getAssets(), "arial.ttf");
    }

}
