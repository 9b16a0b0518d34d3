/*
 * Lets a fragment ask its host to show or replace fragments and give a container id.
 */
package util;

import androidx.fragment.app.Fragment;

public interface FragmentHost {

    void showFragment(Fragment fragment, int backStackPos);

    void replaceFragment(Fragment fragment, int backStackPos);

    int getContainerId(Fragment fragment);
}
