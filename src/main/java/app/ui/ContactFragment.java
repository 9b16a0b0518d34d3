/*
 * Shows a contact form with name, email, subject and message. submitForm validates the form and,
 * if every check passes, sends it as an HTML mail through GameDao.sendMail. While sending, a
 * progress dialog stays in progressDialog, and onSendResult closes it. On success onSendResult
 * shows a confirmation and navigates to the home item; on failure it shows a dialog offering a
 * retry or a return home. populateSubjects fills the subject choices and prefills the sender from
 * the stored login. The view fields must be set before submitForm or populateSubjects runs.
 */
package app.ui;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.google.android.material.textfield.MaterialAutoCompleteTextView;
import com.google.android.material.textfield.TextInputLayout;
import com.mirobex.app.DashboardActivity;
import com.mirobex.app.R;

import api.GameDao;
import com.google.android.material.dialog.MaterialAlertDialogBuilder;
import util.AppSettings;
import util.AppUtils;

import java.text.MessageFormat;

public class ContactFragment extends Fragment {

    TextView nameView, emailView, messageView;
    MaterialAutoCompleteTextView subjectSpinner;
    Button sendButton;

    ProgressDialog progressDialog = null;

    private void hideKeyboard() {
        AppUtils.closeKeyboard( getActivity() );
    }

    public static ContactFragment newInstance() {
        EmailFragment fragment = new EmailFragment();
        // Setup arguments
        Bundle args = new Bundle();
        fragment.setArguments(args);
        // Enable option menu int this fragment
        fragment.setRetainInstance(true);
        return fragment;
    }

    private static void dismissDialog(DialogInterface dialogInterface, int i) {
        dialogInterface.dismiss();
    }

    private void onHomeClicked(DialogInterface dialogInterface, int i) {
        // Navigate to home
        ((DashboardActivity)getActivity()).navigateToItem(0, R.id.nav_inicio);
    }

    @Override
    public void onPause() {
        super.onPause();
        hideKeyboard();
    }

    public void submitForm() {

        hideKeyboard();

        String name = nameView.getText().toString();
        String email = emailView.getText().toString();
        String subject = subjectSpinner.getText().toString();
        String message = messageView.getText().toString();

        // cancel is set by any failed check and never reset, so the mail is sent only when every
        // checked field passes. A field whose TextInputLayout is null is not validated at all.
        boolean cancel = false;

        // Check for a valid subject.
        TextInputLayout subjectLayout = AppUtils.getTextInputLayout( subjectSpinner );
        if (subjectLayout != null) {
            if (TextUtils.isEmpty(subject)) {
                subjectLayout.setError(getString(R.string.error_field_required));
                subjectSpinner.requestFocus();
                cancel = true;
            } else {
                subjectLayout.setErrorEnabled( false );
            }
        }

        // Check for a valid name.
        TextInputLayout nameLayout = AppUtils.getTextInputLayout( nameView );
        if (nameLayout != null) {
            if (TextUtils.isEmpty(name)) {
                nameLayout.setError(getString(R.string.error_field_required));
                // Like the email and message checks, takes focus only when no field before it failed.
                if (!cancel)
                nameView.requestFocus();
                cancel = true;
            } else {
                nameLayout.setErrorEnabled( false );
            }
        }


        // Check for a valid email address; only the first invalid field takes the focus.
        TextInputLayout emailLayout = AppUtils.getTextInputLayout( emailView );
        if (emailLayout != null) {
            if (TextUtils.isEmpty(email)) {
                emailLayout.setError(getString(R.string.error_field_required));
                if (!cancel) {
                    emailView.requestFocus();
                }
                cancel = true;
            } else if (!email.contains("@")) {
                emailLayout.setError(getString(R.string.error_invalid_email));
                if (!cancel) {
                    emailView.requestFocus();
                }
                cancel = true;
            } else {
                emailLayout.setErrorEnabled( false );
            }
        }


        // Validate message
        TextInputLayout messageLayout = AppUtils.getTextInputLayout( messageView );
        if (messageLayout != null) {
            if (TextUtils.isEmpty(message)) {
                messageLayout.setError(getString(R.string.error_field_required));
                if (!cancel) {
                    messageView.requestFocus();
                }
                cancel = true;
            } else if (message.length() < 4) {
                messageLayout.setError(getString(R.string.contactar_empty));
                if (!cancel) {
                    messageView.requestFocus();
                }
                cancel = true;
            } else {
                messageLayout.setErrorEnabled( false );
            }
        }


        if (!cancel) {
            Log.d("TGD", "Enviando email de contacto, nombre " + name + ", email: " + email + ", asunto: " + subject);
            // Perform the send of the mail
            sendEmail(name, email, subject, message);
        }
    }

    void onSendResult(boolean success) {

        // When the fragment is not added, the getActivity() calls below could return null, so the
        // result is dropped.
        if (!isAdded()) {
            // Fragment's container Activity is being destroyed or detached from UI
            return;
        }

        if (progressDialog != null && progressDialog.isShowing()) {
            // Dismiss
            progressDialog.dismiss();
        }

        // On failure no navigation happens. The retry button only dismisses the dialog, leaving
        // the filled form to be submitted again, while the close button goes to the home item.
        if (success) {
            // Show email sent message
            View parentLayout = getActivity().findViewById( R.id.mirobex_drawerLayout );
            AppUtils.showMessage( parentLayout, "Correo de contacto enviado" );
            // launch the home fragment
            DashboardActivity activity = (DashboardActivity)getActivity();
            // Navigate to home
            activity.navigateToItem(0, R.id.nav_inicio);
        } else {
            // Show error dialog en send
            new MaterialAlertDialogBuilder( getActivity() )
                    .setPositiveButton(R.string.contactar_volverintentar, ContactFragment::dismissDialog)
                    .setNegativeButton(R.string.cerrar, this::onHomeClicked)
                    .show();
        }
    }

    void sendEmail(String name, String email, String subject, String message) {

        if (!isAdded()) {
            // Fragment's container Activity is being destroyed or detached from UI
            return;
        }

        // The indeterminate progress dialog is kept in progressDialog so onSendResult can dismiss
        // it. sendRequest is then called directly on the same thread.
        progressDialog = ProgressDialog.show(getActivity(), "", getString(R.string.contactar_enviando), true);
        sendRequest(name, email, subject, message);
    }

    void sendRequest(String name, String email, String subject, String message) {
        // The arguments fill {0} to {3} in order (name, email, subject, message) to build an HTML
        // list used as the mail body. Subject, name and email are also passed to GameDao.sendMail
        // separately.
        String mailMessage = MessageFormat.format("Información de contacto desde la app de Android:<ul>" +
                "<li>Enviada por: <i>{0} &lt;{1}&gt;</i></li>" +
                "<li>Asunto: <i>{2}</i></li>" +
                "<li><b>{3}</b></li></ul>", name, email, subject, message);
        boolean success = GameDao.sendMail(subject, name, email, mailMessage);
        onSendResult( success );
    }

    void populateSubjects() {
        subjectSpinner.setSimpleItems( R.array.contactar_asunto );
        // When logged in, the stored username goes into the email field. The stored name replaces
        // the name field only if it is non-empty; otherwise the field keeps its text.
        if (AppUtils.isLoggedIn()) {
            String currUser = AppSettings.getUsername();
            emailView.setText( currUser );
            if (AppSettings.getName() != null && !AppSettings.getName().isEmpty()) {
                nameView.setText( AppSettings.getName() );
            }
        }
    }
}
