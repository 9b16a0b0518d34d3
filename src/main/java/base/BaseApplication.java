package base;

import android.app.Application;

import com.squareup.picasso.Picasso;

/**
 * The application base class that MirobexApp extends: it gives Picasso its context, which the
 * library's own content provider would do in a build that merges library manifests.
 */
public class BaseApplication extends Application {

    @Override
    public void onCreate() {
        super.onCreate();
        try {
            Picasso.setSingletonInstance(new Picasso.Builder(this).build());
        } catch (IllegalStateException alreadySet) {
            // A process keeps one Picasso; an application created again in it uses that one.
        }
    }
}
