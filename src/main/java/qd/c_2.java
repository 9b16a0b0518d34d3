package qd;

import org.androidannotations.api.view.OnViewChangedNotifier;

/**
 * AndroidAnnotations' OnViewChangedNotifier under the name the generated fragments use:
 * b registers a listener with the current notifier, c makes a notifier current and returns the
 * one it replaced, a tells the registered listeners that the views are there.
 */
public class c_2 extends OnViewChangedNotifier {

    public static void b(b_2 listener) {
        registerOnViewChangedListener(listener);
    }

    public static c_2 c(c_2 notifier) {
        OnViewChangedNotifier previous = replaceNotifier(notifier);
        return previous instanceof c_2 ? (c_2) previous : null;
    }

    public void a(a_2 hasViews) {
        notifyViewChanged(hasViews);
    }
}
