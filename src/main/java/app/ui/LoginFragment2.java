/*
 * Login screen subclass that binds the sign-in and registration form views by id and clears them
 * when the view is destroyed. onFirebaseSignedIn runs the superclass handler inside a pd.a_2.f
 * task, and any failure is passed to the default uncaught exception handler. onLoginResult is
 * passed to pd.b_2.d as a Runnable. r collects the form fields, buttons and terms switch, wires
 * the optional terms button, and calls setupViews last.
 */
package app.ui;

import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.mirobex.app.R;

import qd.a_2;
import qd.b_2;
import qd.c_2;

/**
 * Pantalla de login con correo/contraseña y Google Sign-In.
 */
public final class LoginFragment2 extends LoginFragment implements a_2, b_2 {

	private final c_2 bindingScope = new c_2();
	private View rootView;

	private void bindScope(Bundle savedInstanceState) {
		c_2.b(this);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// The value returned by the first c_2.c call is passed back after super.onCreate, so
		// bindingScope is installed only around bindScope and the superclass onCreate.
		c_2 previous = c_2.c(bindingScope);
		bindScope(savedInstanceState);
		super.onCreate(savedInstanceState);
		c_2.c(previous);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		rootView = super.onCreateView(inflater, container, savedInstanceState);
		return rootView;
	}

	@Override
	public void onDestroyView() {
		// Clears every field r assigns, so none keeps a reference into the destroyed view.
		super.onDestroyView();
		rootView = null;
		emailField = null;
		passwordField = null;
		registerEmailField = null;
		registerEmailConfirmField = null;
		registerPasswordField = null;
		registerPasswordConfirmField = null;
		loginForm = null;
		googleSignInButton = null;
		signInForm = null;
		registerForm = null;
		signInButton = null;
		registerButton = null;
		showRegisterButton = null;
		showLoginButton = null;
		termsSwitch = null;
	}

	@Override
	void onFirebaseSignedIn(final String mail, final String name2, final String showname, final Uri photo) {
		// The sign-in details are final parameters, so the task passes the same values to the
		// superclass.
		pd.a_2.f(new pd.a_2.b_2("", 0L, "") {
			@Override
			public void g() {
				try {
					LoginFragment2.super.onFirebaseSignedIn(mail, name2, showname, photo);
				}
				catch (Throwable ex) {
                    Thread thread = Thread.currentThread();
					Thread.UncaughtExceptionHandler handler = Thread.getDefaultUncaughtExceptionHandler();
					handler.uncaughtException(thread, ex);
				}
			}
		});
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		bindingScope.a(this);
	}

	@Override
	public <T extends View> T h(int id) {
		// Uses the view from onCreateView; returns null once onDestroyView has cleared it.
		View rootView = this.rootView;
		if (rootView == null) return null;

		return rootView.findViewById(id);
	}

	@Override
	void onLoginResult(final String u, final String p, final Object[] result, final Uri ignore) {
		// All four arguments, including the result array, are handed unchanged to the superclass
		// inside the Runnable.
		pd.b_2.d(
				"",
				new Runnable() {
					@Override
					public void run() {
						LoginFragment2.super.onLoginResult(u, p, result, ignore);
					}
				},
				0L);
	}

	@Override
	public void r(a_2 viewFinder) {
		this.emailField = viewFinder.<android.widget.EditText>h(R.id.email);
		this.passwordField = viewFinder.<android.widget.EditText>h(R.id.password);
		this.registerEmailField = viewFinder.<android.widget.EditText>h(R.id.emailR);
		this.registerEmailConfirmField = viewFinder.<android.widget.EditText>h(R.id.emailR2);
		this.registerPasswordField = viewFinder.<android.widget.EditText>h(R.id.passwordR);
		this.registerPasswordConfirmField = viewFinder.<android.widget.EditText>h(R.id.passwordR2);
		this.loginForm = viewFinder.h(R.id.login_form);
		this.googleSignInButton = viewFinder.<android.widget.Button>h(R.id.google_sign_in_button);
		this.signInForm = viewFinder.<android.widget.LinearLayout>h(R.id.LoginForm1);
		this.registerForm = viewFinder.<android.widget.LinearLayout>h(R.id.LoginForm2);
		this.signInButton = viewFinder.<android.widget.Button>h(R.id.sign_in_button);
		this.registerButton = viewFinder.<android.widget.Button>h(R.id.register_button);
		this.showRegisterButton = viewFinder.<android.widget.Button>h(R.id.show_register_button);
		this.showLoginButton = viewFinder.<android.widget.Button>h(R.id.show_login_button);
		this.termsSwitch = viewFinder.<com.google.android.material.materialswitch.MaterialSwitch>h(R.id.switch_condiciones);
		// The terms button is optional: if the layout lacks it, no listener is set and binding
		// continues.
		View conditionsButton = viewFinder.h(R.id.condiciones_button);
		if (conditionsButton != null) {
			conditionsButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					showTerms();
				}
			});
		}
		// Runs after every field is assigned, so setupViews can use them all.
		setupViews();
	}
}
