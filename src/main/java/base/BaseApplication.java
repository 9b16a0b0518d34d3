package base;

import android.app.Application;

/**
 * The application base class that MirobexApp extends.
 */
public class BaseApplication extends Application {
}
