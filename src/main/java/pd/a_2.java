package pd;

import org.androidannotations.api.BackgroundExecutor;

/**
 * AndroidAnnotations' BackgroundExecutor under the name the generated fragments use: f runs a
 * task off the main thread, d checks that the caller is on the main thread.
 */
public final class a_2 {

    private a_2() {
    }

    /** BackgroundExecutor.Task whose work is g(). */
    public abstract static class b_2 extends BackgroundExecutor.Task {

        public b_2(String id, long delay, String serial) {
            super(id, delay, serial);
        }

        public abstract void g();

        @Override
        public void execute() {
            g();
        }
    }

    public static void f(b_2 task) {
        BackgroundExecutor.execute(task);
    }

    public static void d() {
        BackgroundExecutor.checkUiThread();
    }
}
