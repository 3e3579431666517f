/*
 * Sets the static context from getApplicationContext in onCreate, so getContext returns null until
 * Android has created the Application.
 */
package gartetec;

import android.app.Application;
import android.content.Context;

/**
 * The app's Application. Keeps the application context for classes that have none of their own,
 * such as LiveCar when it draws a car icon.
 */
public class App extends Application {

    private static Context context;

    @Override
    public void onCreate() {

        super.onCreate();
        App.context = this.getApplicationContext();
    }

    public static Context getContext() {

        return App.context;
    }
}
