package pd;

import org.androidannotations.api.UiThreadExecutor;

/** AndroidAnnotations' UiThreadExecutor under the name the generated fragments use. */
public final class b_2 {

    private b_2() {
    }

    public static void d(String id, Runnable runnable, long delay) {
        UiThreadExecutor.runTask(id, runnable, delay);
    }
}
