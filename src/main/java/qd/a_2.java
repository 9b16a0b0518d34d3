package qd;

import android.view.View;

import org.androidannotations.api.view.HasViews;

/**
 * AndroidAnnotations' HasViews under the name the generated fragments use: their h(int) is the
 * lookup that the library's internalFindViewById asks for.
 */
public interface a_2 extends HasViews {

    <T extends View> T h(int id);

    @Override
    default <T extends View> T internalFindViewById(int id) {
        return h(id);
    }
}
