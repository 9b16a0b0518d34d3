/*
 * Binds the profile screen's three notification switches and its delete and privacy buttons to the
 * fields and actions of AccountSettingsFragment. onCreate runs initBindings between two qd.c_2.c
 * calls, before the parent's onCreate. onCreateView keeps the root view and falls back to the
 * profile layout. onViewCreated passes this to bindHelper, and r fills the switches and wires the
 * buttons. Loading, saving and deleting reach the parent through pd.a_2.f or pd.b_2.d wrappers
 * rather than direct calls.
 */
package app.ui;

import model.Settings2;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.mirobex.app.R;

public final class SettingsFragment extends AccountSettingsFragment implements qd.a_2, qd.b_2 {

    private View rootView;

    /**
     * Reads no arguments or saved state; it only calls qd.c_2.b with this fragment.
     */
    private void initBindings(Bundle savedInstanceState) {
        qd.c_2.b(this);
    }


    @Override
    void loadProfile() {
        pd.a_2.f(
                new pd.a_2.b_2("", 0L, "") {
                    @Override
                    public void g() {
                        try {
                            SettingsFragment.super.loadProfile();
                        } catch (Throwable e) {
                            Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                        }
                    }
                });
    }

    @Override
    void onPreferenceSaved(final String a) {
        pd.b_2.d("", new Runnable() {
            @Override
            public void run() {
                SettingsFragment.super.onPreferenceSaved(a);
            }
        }, 0L);
    }

    @Override
    public void onCreate(Bundle a) {
        // previous holds what qd.c_2.c returned for bindHelper and is passed back once
        // super.onCreate returns.
        qd.c_2 previous;
        previous = qd.c_2.c(this.bindHelper);
        initBindings(a);
        super.onCreate(a);
        qd.c_2.c(previous);
    }

    @Override
    void onDeleteResult(final boolean a) {
        pd.b_2.d("", new Runnable() {
            @Override
            public void run() {
                SettingsFragment.super.onDeleteResult(a);
            }
        }, 0L);
    }

    @Override
    void deleteAccount() {
        pd.b_2.d("", new Runnable() {
            @Override
            public void run() {
                SettingsFragment.super.deleteAccount();
            }
        }, 0L);
    }

    @Override
    void applyPreferences(final Settings2 a) {
        pd.b_2.d("", new Runnable() {
            @Override
            public void run() {
                SettingsFragment.super.applyPreferences(a);
            }
        }, 0L);
    }

    @Override
    void performDelete() {
        pd.a_2.f(
                new pd.a_2.b_2("", 0L, "") {
                    @Override
                    public void g() {
                        try {
                            SettingsFragment.super.performDelete();
                        } catch (Throwable e) {
                            Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                        }
                    }
                });
    }

    @Override
    public View onCreateView(LayoutInflater a, ViewGroup b, Bundle c) {
        rootView = super.onCreateView(a, b, c);

        // Falls back to inflating fragment_mi_perfil, unattached, when the parent returns no view.
        if (rootView == null) {
            rootView = a.inflate(R.layout.fragment_mi_perfil, b, false);
        }

        return rootView;
    }

    @Override
    void savePreference(final String key, final boolean value) {
        pd.a_2.f(
                new pd.a_2.b_2("", 0L, "") {
                    @Override
                    public void g() {
                        try {
                            SettingsFragment.super.savePreference(key, value);
                        } catch (Throwable e) {
                            Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                        }
                    }
                });
    }

    @Override
    public void onDestroyView() {
        // After the parent's teardown the root and switch fields are cleared, so h returns null
        // and the destroyed views are not kept reachable.
        super.onDestroyView();
        rootView = null;
        appSwitch = null;
        webSwitch = null;
        emailSwitch = null;
    }

    @Override
    public void onViewCreated(View a, Bundle b) {
        super.onViewCreated(a, b);
        bindHelper.a(this);
    }

    @Override
    public <T extends View> T h(int a) {
        return rootView == null ? null : rootView.findViewById(a);
    }

    @Override
    public void r(qd.a_2 a) {
        this.appSwitch = a.h(R.id.switchApp);
        this.webSwitch = a.h(R.id.switchWeb);
        this.emailSwitch = a.h(R.id.switchEmail);

        View deleteButton = a.h(R.id.btnEliminar);
        View privacyButton = a.h(R.id.btnPrivacidad);

        if (deleteButton != null) {
            deleteButton.setOnClickListener(
                    new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            showDeleteConfirmation();
                        }
                    });
        }

        if (privacyButton != null) {
            privacyButton.setOnClickListener(
                    new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            openPrivacyPolicy();
                        }
                    });
        }

        this.setupView();
    }

    /**
     * One per fragment; it is given to qd.c_2.c in onCreate and to its a method in onViewCreated.
     */
    private final qd.c_2 bindHelper = new qd.c_2();

}
