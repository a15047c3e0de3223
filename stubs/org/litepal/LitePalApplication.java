/*
 * Stand-in for LitePal, written for this app: it does the real work on android.database.sqlite.
 * Only the members this app's callers use are here.
 */
package org.litepal;

import android.app.Application;
import android.content.Context;

/**
 * The application class named in the manifest. It keeps the application context in a static so
 * that the database code can open the app's database and read assets/litepal.xml.
 */
public class LitePalApplication extends Application {

    private static volatile Context sContext;

    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        sContext = this;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        sContext = this;
    }

    /** The application context; falls back to the running application if this class was not used. */
    public static Context getContext() {
        Context context = sContext;
        if (context != null) {
            return context;
        }
        try {
            Object app = Class.forName("android.app.ActivityThread")
                    .getMethod("currentApplication").invoke(null);
            if (app instanceof Context) {
                sContext = (Context) app;
                return sContext;
            }
        } catch (ReflectiveOperationException ignored) {
            // fall through
        }
        throw new IllegalStateException(
                "No application context: declare android:name=\"org.litepal.LitePalApplication\" in the manifest");
    }
}
