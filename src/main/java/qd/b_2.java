package qd;

import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;

/**
 * AndroidAnnotations' OnViewChangedListener under the name the generated fragments use: their
 * r(a_2) binds the views when the library reports them.
 */
public interface b_2 extends OnViewChangedListener {

    void r(a_2 hasViews);

    @Override
    default void onViewChanged(HasViews hasViews) {
        r((a_2) hasViews);
    }
}
