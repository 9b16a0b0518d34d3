/*
 * Presents email/password sign-in, account registration and Google sign-in, and when shown as a
 * dialog it is non-cancelable and its positive button switches between the sign-in and register
 * forms. Form input is validated locally, then LoginTask or RegisterTask calls GameDao off the
 * main thread; the loginTask and registerTask fields double as in-flight guards and are cleared
 * when a task finishes or is cancelled. Google sign-in goes through an activity result with
 * request code 2408, turns the account's ID token into a Firebase credential on the hosting
 * DashboardActivity, and then logs in to GameDao with the email and token. Successful logins store
 * credentials in shared preferences, register for FCM, refresh the activity's menus and replace
 * the screen with a HomeFragment2. onStop cancels any running task.
 */
package app.ui;

import com.google.android.material.transition.MaterialSharedAxis;
import com.google.android.material.dialog.MaterialAlertDialogBuilder;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.google.android.gms.common.GoogleApiAvailability;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;
import androidx.transition.TransitionManager;

import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInClient;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.tasks.Task;
import com.google.android.material.materialswitch.MaterialSwitch;
import com.google.android.material.snackbar.Snackbar;
import com.google.android.material.textfield.TextInputLayout;
import com.google.firebase.auth.AuthCredential;
import com.google.firebase.auth.FirebaseUser;
import com.google.firebase.auth.GoogleAuthProvider;
import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.mirobex.app.DashboardActivity;
import com.mirobex.app.FcmListenerService;
import com.mirobex.app.R;

import api.GameDao;
import util.AppSettings;
import util.AppUtils;

public class LoginFragment extends DialogFragment implements View.OnClickListener {

    /**
     * Keep track of the login task to ensure we can cancel it if requested.
     */
    private LoginTask loginTask = null;
    /**
     * Set to true in onCreateDialog; it makes onCreateView return no view, selects the dialog
     * wiring in setupViews, and makes a successful login dismiss the dialog.
     */
    private boolean dialogMode = false;
    /**
     * The shown login dialog; toggleMode reads its positive button, so it must exist before any
     * toggle.
     */
    AlertDialog dialog;
    GoogleApiClient apiClient;
    GoogleSignInClient signInClient;
    /**
     * Like loginTask, non-null while a registration is in flight and used as a guard against
     * starting another.
     */
    private RegisterTask registerTask = null;
    // UI references.
    EditText emailField;
    EditText passwordField;
    EditText registerEmailField, registerEmailConfirmField, registerPasswordField, registerPasswordConfirmField;
    View loginForm;
    Button googleSignInButton;
    LinearLayout signInForm;
    LinearLayout registerForm;
    Button signInButton;
    Button registerButton;
    Button showRegisterButton;
    Button showLoginButton;
    MaterialSwitch termsSwitch;
    /**
     * True while the positive button offers registration; toggleMode flips it on every press.
     */
    private boolean registerMode;
    private String loginEmail;
    private String loginPassword;
    private String registerEmail;
    private String registerPassword;

    /**
     * Builds the Firebase credential from acct.getIdToken(), and the same value is later passed on as the
     * user token. The listener is bound to the activity, so it is removed when that activity
     * stops.
     */
    private void firebaseAuthWithGoogle(GoogleSignInAccount acct) {
        FirebaseCrashlytics.getInstance().log("firebaseAuthWithGoogle:" + acct.getEmail() );

        AuthCredential credential = GoogleAuthProvider.getCredential(acct.getIdToken(), null);
        final GoogleSignInAccount signInAccount = acct;
        ((DashboardActivity) getActivity()).firebaseAuth.signInWithCredential(credential)
                .addOnCompleteListener(getActivity(),
                        task -> onSignInComplete(signInAccount, task));
    }

    /**
     * Runs on the main thread as the activity-scoped Firebase completion listener. On success the
     * Firebase user's email becomes the GameDao user id, and its display name and photo URL go on
     * to onLoginResult.
     */
    private void onSignInComplete(final GoogleSignInAccount acct, Task task) {
        if (task.isSuccessful()) {
            // Sign in success, update UI with the signed-in user's information
            FirebaseCrashlytics.getInstance().log("signInWithCredential:success");
            FirebaseUser user = ((DashboardActivity) getActivity()).firebaseAuth.getCurrentUser();
            // acct.getIdToken() is the value the credential was built from, forwarded here as userToken.
            onFirebaseSignedIn(user.getEmail(), acct.getIdToken(), user.getDisplayName(), user.getPhotoUrl());
        } else {
            // If sign in fails, display a message to the user.
            FirebaseCrashlytics.getInstance().log("signInWithCredential:failure");
            FirebaseCrashlytics.getInstance().recordException(task.getException());
            // Failures are reported on a snackbar anchored to the sign-in form, and GameDao is not
            // contacted.
            AppUtils.showMessage(signInForm, "Falló la identificación con Google.", Snackbar.LENGTH_SHORT);
        }
    }

    /**
     * Click listeners for Dialog mode
     */
    private static void ignoreClick(DialogInterface dialog, int which) {
    }

    /**
     * Negative button handler; because the dialog is built non-cancelable, back presses and
     * outside touches do not close it.
     */
    private static void dismissClick(DialogInterface dialog, int which) {
        dialog.dismiss();
    }

    /**
     * Alterna entre el formulario de identificación y el de registro
     *
     * @param button
     */
    private void toggleMode(final View button) {
        // Click en registrarme / identificarme
        if (registerMode) {
            // Starting from registerMode true, a press hides the sign-in form, shows the register
            // form and relabels the button to switch back; the next press undoes this. getButton
            // returns a button only once the dialog is shown, which happens in onCreateDialog
            // before any press.
            registerMode = false;
            signInForm.setVisibility(View.GONE);
            registerForm.setVisibility(View.VISIBLE);
            dialog.getButton(DialogInterface.BUTTON_POSITIVE).setText("IDENTIFICARME");
        } else {
            registerMode = true;
            signInForm.setVisibility(View.VISIBLE);
            registerForm.setVisibility(View.GONE);
            dialog.getButton(DialogInterface.BUTTON_POSITIVE).setText("REGISTRARME");
        }
    }

    /**
     * Only editor action id 0 on the password field starts a login; returning false for other ids
     * leaves them to the default handling.
     */
    private boolean onEditorAction(TextView textView, int id, KeyEvent keyEvent) {
        if (id == 0) {
            attemptLogin();
            return true;
        }
        return false;
    }

    /**
     * Click handler for the Google button when setupViews finds Play Services unavailable.
     */
    private void showUnavailable(View v) {
        AppUtils.showMessage(signInForm, "No disponible", 0);
    }

    private void onSignInClick(View v) {
        attemptLogin();

    }

    private void onShowRegisterClick(View view) {
        // The forward flag is true here and false in onShowLoginClick, so the slide runs in
        // opposite directions; the transition must begin before the visibility changes so that
        // both are recorded.
        MaterialSharedAxis transition = new MaterialSharedAxis(0, true);

        // Start recording changes to the view hierarchy
        TransitionManager.beginDelayedTransition((ViewGroup) getView().findViewById(R.id.login_container_forms), transition);

        // Change the visibility of the views
        registerForm.setVisibility(View.VISIBLE);
        signInForm.setVisibility(View.GONE);

    }

    private void onShowLoginClick(View view) {
        MaterialSharedAxis transition = new MaterialSharedAxis(0, false);

        // Start recording changes to the view hierarchy
        TransitionManager.beginDelayedTransition((ViewGroup) getView().findViewById(R.id.login_container_forms), transition);

        // Change the visibility of the views
        registerForm.setVisibility(View.GONE);
        signInForm.setVisibility(View.VISIBLE);

    }

    private void onRegisterClick(View view) {
        attemptRegister();
    }

    /**
     * Creates a LoginFragment2 instance and sets no arguments.
     */
    public static LoginFragment newInstance() {
        LoginFragment fragment = new LoginFragment2();
        return fragment;
    }

    private void startGoogleSignIn() {
        // Must equal the constant checked in onActivityResult, or the sign-in result is ignored.
        final int GOOGLE_SIGN_IN_REQUEST_CODE = 2408;
        FirebaseCrashlytics.getInstance().log("Idententando identificación con Google");
        // signInClient is set in onCreate only when Play Services are available, and setupViews
        // routes button clicks here under the same availability result 0.
        Intent signInIntent = signInClient.getSignInIntent();
        startActivityForResult(signInIntent, GOOGLE_SIGN_IN_REQUEST_CODE);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);


        // The client is built only when the availability result is 0; otherwise signInClient stays
        // null.
        if (GoogleApiAvailability.getInstance().isGooglePlayServicesAvailable(getActivity()) == 0) {
            // Requesting an ID token lets firebaseAuthWithGoogle build a credential from the
            // returned account, and requestEmail makes the account email available for the GameDao
            // login.
            GoogleSignInOptions googleSignInOptions = new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
                    .requestIdToken("YOUR_WEB_CLIENT_ID.apps.googleusercontent.com")
                    .requestEmail().build();
            signInClient = GoogleSignIn.getClient(getActivity(), googleSignInOptions);

        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater,
                             final ViewGroup container,
                             Bundle savedInstanceState) {

        // For a DialogFragment shown as a dialog, onCreateDialog runs before this method, so
        // dialogMode is already true and returning null keeps the dialog's own content view.
        if (dialogMode) {
            return null;
        }

        // View fields are bound and setupViews is called in onCreateDialog, not here.
        View view = inflater.inflate(R.layout.activity_login, container, false);

        return view;
    }

    /**
     * Requires every view field to be bound already. It prefills the email from an activity intent
     * extra and chooses the Google button handler by Play Services availability. In dialog mode it
     * hides the register and switch buttons, because the dialog's positive button toggles the
     * forms.
     */
    void setupViews() {
        // Set up the login form.
        loginEmail = getActivity().getIntent().getStringExtra("com.example.android.authenticatordemo.extra.EMAIL");

        // A missing extra gives null, which leaves the field empty.
        emailField.setText(loginEmail);
        passwordField.setOnEditorActionListener(this::onEditorAction);

        //google sign in
        if (GooglePlayServicesUtil.isGooglePlayServicesAvailable(getActivity()) == 0) {

            // The fragment itself is the listener; onClick starts Google sign-in after matching
            // the view id.
            googleSignInButton.setOnClickListener(this);
        } else {
            googleSignInButton.setOnClickListener(this::showUnavailable);
        }

        if (dialogMode) {
            signInButton.setBackgroundDrawable(new ColorDrawable(getResources().getColor(R.color.mirobex_primary_dark)));// main theme
            signInButton.setOnClickListener(new View.OnClickListener() {
                                                @Override
                                                public void onClick(View v) {
                                                    attemptLogin();
                                                }
                                            }
            );

            // Hidden because in dialog mode the positive button switches forms instead.
            registerButton.setVisibility(View.GONE);
            showRegisterButton.setVisibility(View.GONE);
            showLoginButton.setVisibility(View.GONE);

        } else {
            // Outside dialog mode each button gets its own handler, and the show buttons animate
            // the form swap.
            signInButton.setOnClickListener(this::onSignInClick);
            showRegisterButton.setOnClickListener(this::onShowRegisterClick);
            showLoginButton.setOnClickListener(this::onShowLoginClick);
            registerButton.setOnClickListener(this::onRegisterClick);
        }

    }

    /**
     * Attempts to sign in the account specified by the login form.
     * If there are form errors (invalid email, missing fields, etc.), the
     * errors are presented and no actual login attempt is made.
     */
    public void attemptLogin() {
        // A non-null loginTask means a login is still running; it is reset to null only in
        // LoginTask's onPostExecute or onCancelled, so repeated taps are ignored until then.
        if (loginTask != null) {
            return;
        }

        // Reset errors.
        AppUtils.closeKeyboard(getActivity());
        // Clears errors set directly on the EditText, such as the incorrect-password error from
        // LoginTask; errors on the TextInputLayout are cleared below when a field passes.
        emailField.setError(null);
        passwordField.setError(null);

        // Store values at the time of the login attempt.
        loginEmail = emailField.getText().toString();
        loginPassword = passwordField.getText().toString();

        boolean cancel = false;
        View focusView = null;

        // Check for a valid password.
        TextInputLayout passwordInput = AppUtils.getTextInputLayout(passwordField);
        // If the field has no enclosing TextInputLayout, the password is not validated at all and
        // cancel stays false for it.
        if (passwordInput != null) {

            // For example an empty password gives the required-field error, "abc" (3 characters)
            // the invalid-password error, and "abcd" passes.
            if (TextUtils.isEmpty(loginPassword)) {
                passwordInput.setError(getString(R.string.error_field_required));
                focusView = passwordField;
                cancel = true;
            } else if (loginPassword.length() < 4) {
                passwordInput.setError(getString(R.string.error_invalid_password));
                focusView = passwordField;
                cancel = true;
            } else {
                passwordInput.setErrorEnabled(false);
            }
        }

        // Check for a valid email address.
        TextInputLayout emailInput = AppUtils.getTextInputLayout(emailField);
        if (emailInput != null) {
            // Email is checked after the password, so when both fail focusView ends on the email
            // field: an empty email with password "ab" focuses the email.
            if (TextUtils.isEmpty(loginEmail)) {
                emailInput.setError(getString(R.string.error_field_required));
                focusView = emailField;
                cancel = true;
            } else if (!loginEmail.contains("@")) {
                // The only format rule is containing '@', so "a@" passes.
                emailInput.setError(getString(R.string.error_invalid_email));
                focusView = emailField;
                cancel = true;
            } else {
                emailInput.setErrorEnabled(false);
            }
        }

        if (cancel) {
            // There was an error; don't attempt login and focus the first
            // form field with an error.
            if (focusView != null) {
                focusView.requestFocus();
            }
        } else {
            if (loginTask != null && loginTask.getStatus() == AsyncTask.Status.RUNNING) {
                loginTask.cancel(true);
            }
            // A new task is created per attempt because an AsyncTask instance can be executed only
            // once.
            loginTask = new LoginTask();
            loginTask.execute((Void) null);

        }
    }

    public void attemptRegister() {

        // Reset errors.

        AppUtils.closeKeyboard(getActivity());
        // The keyboard is closed even when this guard returns early because a registration is
        // already running.
        if (registerTask != null) {
            return;
        }

        registerEmailField.setError(null);
        registerPasswordField.setError(null);
        termsSwitch.setError(null);

        // Store values at the time of the register attempt.
        registerEmail = registerEmailField.getText().toString();
        registerPassword = registerPasswordField.getText().toString();
        String passwordConfirm = registerPasswordConfirmField.getText().toString();
        String emailConfirm = registerEmailConfirmField.getText().toString();


        boolean cancel = false;
        View focusView = null;
        TextInputLayout passwordInput;

        // Check for a valid password.
        passwordInput = AppUtils.getTextInputLayout(registerPasswordField);
        TextInputLayout passwordConfirmInput = AppUtils.getTextInputLayout(registerPasswordConfirmField);

        // Password rules apply only when both layouts are found. Example: "abcd" with confirmation
        // "abcD" fails the case-sensitive match and puts the error on the confirmation layout.
        if (passwordInput != null && passwordConfirmInput != null) {

            if (TextUtils.isEmpty(registerPassword)) {
                passwordInput.setError(getString(R.string.error_field_required));
                focusView = registerPasswordField;
                cancel = true;
            } else if (registerPassword.length() < 4) {

                passwordInput.setError(getString(R.string.error_invalid_password));
                focusView = registerPasswordField;
                cancel = true;
            } else if (!registerPassword.equals(passwordConfirm)) {
                passwordConfirmInput.setError("Repita la contraseña correctamente");
                focusView = registerPasswordConfirmField;
                cancel = true;
            } else {
                passwordInput.setErrorEnabled(false);
                passwordConfirmInput.setErrorEnabled(false);
            }
        }

        // Check for a valid email address.
        TextInputLayout emailInput = AppUtils.getTextInputLayout(registerEmailField);
        TextInputLayout emailInputConfirm = AppUtils.getTextInputLayout(registerEmailConfirmField);
        if (emailInput != null && emailInputConfirm != null) {
            if (TextUtils.isEmpty(registerEmail)) {
                emailInput.setError(getString(R.string.error_field_required));
                focusView = registerEmailField;
                cancel = true;
            } else if (!registerEmail.contains("@")) {
                emailInput.setError(getString(R.string.error_invalid_email));
                focusView = registerEmailField;
                cancel = true;
            } else if (!registerEmail.equalsIgnoreCase(emailConfirm)) {
                emailInputConfirm.setError("Repita su correo correctamente");
                focusView = registerEmailConfirmField;
                cancel = true;
            } else {
                emailInput.setErrorEnabled(false);
                emailInputConfirm.setErrorEnabled(false);
            }
        }

        // The terms switch sets cancel without a focusView, so when it is the only error nothing
        // gets focus and only the switch shows the message.
        if (!termsSwitch.isChecked()) {
            termsSwitch.setError("Debe aceptar las condiciones de uso de Nimbora");
            cancel = true;
        }

        if (cancel) {
            // There was an error; don't attempt register and focus the first
            // form field with an error.
            if (focusView != null) {
                focusView.requestFocus();
            }
        } else {
            // Reached only when every checked field is valid and the switch is on.
            registerTask = new RegisterTask();
            registerTask.execute((Void) null);
        }
    }

    void showTerms() {
        String url = "https://www.nimbora.example/es/aviso-legal.html";
        AppUtils.openUrl(getActivity(), url);
    }

    /**
     * Called from onSignInComplete with the Google account email as user id and its ID token as
     * userToken.
     */
    void onFirebaseSignedIn(final String userId, final String userToken, String username,
                            Uri photourl) {
        // Login exitoso con Google, se intenta el login contra el servidor
        AppUtils.closeKeyboard(getActivity());

        // GameDao.loginFacebook is called directly on the calling thread rather than through an
        // AsyncTask, and onLoginResult interprets its array result.
        Object[] loginArray = GameDao.loginFacebook(userId, userToken);
        onLoginResult(userId, username, loginArray, photourl);

    }

    @Override
    public void onStart() {
        super.onStart();

        // apiClient connection follows onStart/onStop and is skipped while it is null.
        if (GooglePlayServicesUtil.isGooglePlayServicesAvailable(getActivity()) == 0) {
            if (apiClient != null) {
                apiClient.connect();
            }
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        if (GooglePlayServicesUtil.isGooglePlayServicesAvailable(getActivity()) == 0) {
            if (apiClient != null && apiClient.isConnected()) {
                apiClient.disconnect();
            }
        }

        // Cancelling a running task routes it to onCancelled, which clears the guard field and
        // dismisses its progress dialog, so a later attempt is not blocked.
        if (loginTask != null && loginTask.getStatus() == AsyncTask.Status.RUNNING) {
            loginTask.cancel(true);
        }

        if (registerTask != null && registerTask.getStatus() == AsyncTask.Status.RUNNING) {
            registerTask.cancel(true);
        }

    }

    /**
     * usuario is the login id stored in preferences, and nombre is the display name used for the
     * greeting.
     */
    void onLoginResult(String usuario, String nombre, Object[] loginArray, Uri photo) {

        // Nothing is saved or shown unless isAdded() is true.
        if (!isAdded()) {
            return;
        }

        // El login fue ok?
        boolean refresco = loginArray != null && loginArray.length >= 1 && (loginArray[0] instanceof Boolean)
                && (Boolean) loginArray[0];

        // Success needs loginArray[0] to be Boolean.TRUE; null, an empty array or a first element
        // of another type count as failure. With {true, "x"} the value "x" is stored as the
        // password.
        if (refresco) {
            // Guardará las preferencias de usuario, pero la password estará en forma encriptada
            SharedPreferences prefs = AppSettings.getPreferences();
            String loginPassword = String.valueOf(loginArray[1]);
            Log.d("APP_SETTINGS", "Obtenida password enc");
            // apply writes asynchronously; imageURL is stored as null when there is no photo.
            prefs
                    .edit()
                    .putString("password", loginPassword)
                    .putString("usuario", usuario)
                    .putString("nombre", nombre)
                    .putString("imageURL", photo != null ? photo.toString() : null)
                    .apply();

            // Inicia el servicio FCM
            FcmListenerService.sendRegistration(getActivity());

            getActivity().invalidateOptionsMenu();

            // Una vez identificado el usuario, se dirige a la pantalla de inicio
            String mensaje = (nombre != null && !nombre.isEmpty() ? "Bienvenido " + nombre : getString(R.string.login_ok, usuario));
            // Example: nombre "X" gives "Bienvenido X", while a null or empty nombre falls back to
            // the login_ok string formatted with usuario.
            HomeFragment2 homeFragment = HomeFragment2.newInstanceWithQuery(mensaje);
            ((DashboardActivity) getActivity()).updateNavMenuForUser();
            ((DashboardActivity) getActivity()).replaceFragment(homeFragment);
            // In dialog mode the dialog closes after navigating; otherwise nothing more is done
            // here.
            if (dialogMode) {
                dismiss();
            }
        } else {
            // Any non-success result, including a null array, shows the generic login error on the
            // fragment's view.
            AppUtils.showMessage(getView(), getString(R.string.login_errormessage));
            AppUtils.closeKeyboard(getActivity());

        }
    }

    /**
     * Represents an asynchronous registration task for a new user.
     */
    public class RegisterTask extends AsyncTask<Void, Void, Object> {

        /**
         * Created in onPreExecute and dismissed in onCancelled or onPostExecute.
         */
        private ProgressDialog progressDialog;

        @Override
        protected Object doInBackground(Void... params) {
            // Runs off the main thread; the password is encrypted with AppUtils before it reaches
            // GameDao.register.
            return GameDao.register(registerEmail, AppUtils.encryptPassword(registerPassword));
        }

        @Override
        protected void onCancelled() {
            // Clearing the field lets attemptRegister start a new registration after a cancel.
            registerTask = null;
            progressDialog.dismiss();

        }

        @Override
        protected void onPostExecute(final Object obj) {

            // A cancelled task leaves cleanup to onCancelled.
            if (isCancelled()) {
                return;
            }

            registerTask = null;
            progressDialog.dismiss();

            // Boolean.TRUE means success; any other result is treated as an Exception, and its
            // message is shown.
            if ((obj instanceof Boolean) && (Boolean) obj) {
                DialogInterface.OnClickListener positiveButtonListener = (d, i) -> onRegisterConfirmed(d, i);
                new MaterialAlertDialogBuilder(getActivity())
                        .setTitle("Registro correcto")
                        .setMessage(R.string.login_registrook)
                        .setPositiveButton(R.string.ok, positiveButtonListener)
                        .create().show();
            } else {
                Exception error = (Exception) obj;
                DialogInterface.OnClickListener positiveButtonListener = (d, i) -> onErrorDismissed(d, i);

                new MaterialAlertDialogBuilder(getActivity())
                        .setTitle("Error registrando usuario")
                        .setMessage(error.getMessage())
                        .setPositiveButton(R.string.ok, positiveButtonListener)
                        .create().show();
                AppUtils.closeKeyboard(getActivity());

                // The message is also set on the email field, which takes focus.
                registerEmailField.setError(error.getMessage());
                registerEmailField.requestFocus();

            }
        }

        /**
         * Pressing OK after a successful registration opens a fresh HomeFragment2; the new account
         * is not signed in or stored here.
         */
        private void onRegisterConfirmed(DialogInterface dialogInterface, int i) {
            getActivity().invalidateOptionsMenu();
            HomeFragment2 homeFragment = HomeFragment2.newInstance();
            ((DashboardActivity) getActivity()).replaceFragment(homeFragment);
        }

        private static void onErrorDismissed(DialogInterface dialogInterface, int i) {
            dialogInterface.dismiss();
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            AppUtils.closeKeyboard(getActivity());
            // An indeterminate progress dialog shows until the task finishes or is cancelled.
            progressDialog =
                    ProgressDialog.show(getActivity(), "", getString(R.string.login_registrando), true);
        }

    }

    /**
     * Represents an asynchronous login task used to authenticate
     * the user.
     */
    public class LoginTask extends AsyncTask<Void, Void, Object> {

        private ProgressDialog progressDialog;

        @Override
        protected Object doInBackground(Void... params) {
            // Runs off the main thread with the password encrypted by AppUtils; the result is an
            // Object so onPostExecute can check for Boolean.TRUE.
            return GameDao.login(loginEmail, AppUtils.encryptPassword(loginPassword));
        }

        @Override
        protected void onCancelled() {
            // Clearing the guard allows another attemptLogin after a cancel.
            loginTask = null;
            progressDialog.dismiss();
        }

        @Override
        protected void onPostExecute(final Object obj) {

            if (isCancelled()) {
                return;
            }

            loginTask = null;
            progressDialog.dismiss();

            // Only Boolean.TRUE counts as success; null or any other object fails.
            boolean refresco = obj != null && (obj instanceof Boolean) && (Boolean) obj;

            if (refresco) {
                //
                // Guarda la contraseña encriptada y el usuario en las preferencias
                //
                SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getActivity());
                // The stored password is encrypted again from loginPassword, matching what
                // doInBackground sent.
                String passwordEnc = AppUtils.encryptPassword(loginPassword);
                Log.d("APP_SETTINGS", "Cambiado password enc");

                // commit writes synchronously before FCM registration and navigation continue.
                prefs
                        .edit()
                        .putString("password", passwordEnc)
                        .putString("usuario", loginEmail)
                        .commit();

                // Inicia el servicio FCM
                FcmListenerService.sendRegistration(getActivity());

                getActivity().invalidateOptionsMenu();
                ((DashboardActivity) getActivity()).updateNavMenuForUser();

                // Una vez identificado el usuario, se dirige a la pantalla de inicio
                String mensaje = "Bienvenido " + loginEmail;
                // The greeting uses the login email, not a display name.
                HomeFragment2 homeFragment = HomeFragment2.newInstanceWithQuery(mensaje);
                ((DashboardActivity) getActivity()).updateNavMenuForUser();
                ((DashboardActivity) getActivity()).replaceFragment(homeFragment);
                if (dialogMode) {
                    dismiss();
                }

            } else {
                // The incorrect-password error goes on the EditText itself, which attemptLogin
                // clears on the next try.
                passwordField.setError(getString(R.string.error_incorrect_password));
                passwordField.requestFocus();
                AppUtils.closeKeyboard(getActivity());
            }

        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            AppUtils.closeKeyboard(getActivity());
            progressDialog =
                    ProgressDialog.show(getActivity(), "", getString(R.string.login_identificando), true);
        }

    }

    @Override
    public void onClick(View v) {
        // Only the Google sign-in button is routed through this listener.
        if (v.getId() == R.id.google_sign_in_button) {
            startGoogleSignIn();
        }
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {

        LayoutInflater inflater = getActivity().getLayoutInflater();
        // Set before setupViews, which reads it to choose the dialog wiring, and before
        // onCreateView checks it.
        dialogMode = true;
        // Inflated with a null parent because the dialog, not a container, hosts the view.
        View v = inflater.inflate(R.layout.activity_login, null);

        emailField = (EditText) v.findViewById(R.id.email);
        passwordField = (EditText) v.findViewById(R.id.password);
        registerEmailField = (EditText) v.findViewById(R.id.emailR);
        registerEmailConfirmField = (EditText) v.findViewById(R.id.emailR2);
        registerPasswordField = (EditText) v.findViewById(R.id.passwordR);
        registerPasswordConfirmField = (EditText) v.findViewById(R.id.passwordR2);
        loginForm = v.findViewById(R.id.login_form);
        googleSignInButton = v.findViewById(R.id.google_sign_in_button);
        signInForm = v.findViewById(R.id.LoginForm1);
        registerForm = v.findViewById(R.id.LoginForm2);
        signInButton = v.findViewById(R.id.sign_in_button);
        registerButton = v.findViewById(R.id.register_button);
        showRegisterButton = v.findViewById(R.id.show_register_button);
        showLoginButton = v.findViewById(R.id.show_login_button);
        setupViews();
        // Matches the initial "Registrarme" label on the positive button.
        registerMode = true;

        // Non-cancelable, with a no-op positive listener whose role is to make the dialog create
        // the button.
        dialog = new MaterialAlertDialogBuilder(getActivity())
                .setView(v)
                .setCancelable(false)
                .setPositiveButton("Registrarme", (d,i)->ignoreClick(d,i))
                .setNegativeButton("Cerrar", (d,i)->dismissClick(d,i))
                .show();

        // Replacing the button's click listener after show() keeps the dialog open on press, since
        // the builder's listener would dismiss it; getButton returns null before show().
        dialog.getButton(DialogInterface.BUTTON_POSITIVE)
                .setOnClickListener((button) -> toggleMode(button));

        return dialog;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Same value as in startGoogleSignIn; for other request codes only the super call runs.
        final int GOOGLE_SIGN_IN_REQUEST_CODE = 2408;
        if (requestCode == GOOGLE_SIGN_IN_REQUEST_CODE) {
            Task<GoogleSignInAccount> task = GoogleSignIn.getSignedInAccountFromIntent(data);
            try {
                // Google Sign In was successful, authenticate with Firebase
                GoogleSignInAccount account = task.getResult(ApiException.class);
                firebaseAuthWithGoogle(account);
            } catch (ApiException e) {
                FirebaseCrashlytics.getInstance().log("Identificación con Google fallida");
                FirebaseCrashlytics.getInstance().recordException(e);
                AppUtils.showMessage(signInForm, "Autenticación fallida", Snackbar.LENGTH_LONG);
            }
        }
    }
}
