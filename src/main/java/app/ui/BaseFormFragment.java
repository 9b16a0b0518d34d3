/*
 * Shows a dialog where the user picks a game version and types free-text information about a game,
 * then mails both as an HTML summary. onCreateDialog inflates the form and keeps the host activity
 * in context, and onResume fills the version list. Pressing Enviar runs validateForm; only when it
 * passes are the keyboard closed, the mail sent and the dialog dismissed. sendEmail combines the
 * game set by newInstance with the two inputs, and onEmailSent reports the boolean result in a
 * Snackbar on the host DashboardActivity.
 */
package app.ui;

import com.google.android.material.dialog.MaterialAlertDialogBuilder;
import com.afollestad.materialdialogs.MaterialDialog;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;

import com.google.android.material.snackbar.Snackbar;
import com.google.android.material.textfield.MaterialAutoCompleteTextView;
import com.google.android.material.textfield.TextInputLayout;
import com.mirobex.app.DashboardActivity;
import com.mirobex.app.R;

import util.AppSettings;
import util.AppUtils;


import java.text.MessageFormat;

import model.GameDetail;


/**
 * Permite enviar información del juego
 */
public class BaseFormFragment extends DialogFragment {

    /**
     * Set only by newInstance, on the field rather than in the arguments; sendEmail reads its
     * title, originalTitle, publisher and coverUrl.
     */
    GameDetail game;
    EditText nameInput;
    TextInputLayout versionLayout;
    TextInputLayout nameLayout;
    MaterialAutoCompleteTextView versionSpinner;
    /**
     * Captured in onCreateDialog and later cast to both Activity and DashboardActivity, so the
     * host must be a DashboardActivity.
     */
    Context context;
    MaterialDialog loadingDialog;

    public static BaseFormFragment newInstance(GameDetail game) {
        // The object created is a SendInfoFragment, returned under the base type.
        BaseFormFragment sendInfoFragment = new SendInfoFragment();

        sendInfoFragment.game = game;

        return sendInfoFragment;
    }

    private static void onEmailSentDismiss(DialogInterface dialogInterface, final int n) {
        dialogInterface.dismiss();
    }

    /**
     * Registered only so the Enviar button exists; onCreateDialog replaces that button's click
     * listener after the dialog is shown.
     */
    private static void ignoreDialog(DialogInterface dialogInterface, final int n) {

    }

    /**
     * When validation fails nothing runs and the dialog stays open, so the field errors remain
     * visible.
     */
    private void onSendClicked(View view) {
        if (validateForm()) {
            // oculta el teclado
            hideKeyboard();

            // ejecuta el envío
            sendEmail();

            // cierra el diálogo
            dismiss();
        }
    }

    //region auxiliares

    void sendEmail() {
        String pass = AppSettings.getUsername();
        // Editions without an originalTitle are reported as "Estándar".
        String type = game.originalTitle == null ? "Estándar" : game.originalTitle;
        String platform = game.publisher;
        String version = versionSpinner.getText().toString();
        String name = nameInput.getText().toString();
        // The game slot {0} uses coverUrl when it is non-empty and the title otherwise; the
        // finished HTML and the username go to AppUtils.sendEmail, whose boolean result is passed
        // straight to onEmailSent.
        String html = MessageFormat.format("Información enviada desde la app Android de Playvault<br><ul><li>JUEGO: <b>{0}</b></li><li>EDICIÓN: <b>{1}</b></li><li>PLATAFORMA: <b>{2}</b></li><li>VERSIÓN: <b>{3}</b></li><li>INFORMACIÓN: <b>{4}</b></li></ul>", game.coverUrl != null && !game.coverUrl.isEmpty() ? game.coverUrl : game.title, type, platform, version, name);

        // envía el correo
        onEmailSent(AppUtils.sendEmail("Información sobre juego", "info@playvault.example", null, null, pass, html, null));
    }

    void hideKeyboard() {
        AppUtils.closeKeyboard((Activity) context);
    }

    /**
     * Runs once the send call has returned; both loading indicators are closed before the result
     * is shown.
     */
    void onEmailSent(boolean sent) {
        AppUtils.hideLoading((Activity) context);

        if (loadingDialog != null && loadingDialog.isShowing()) {
            loadingDialog.dismiss();
        }

        // Duration 0 is Snackbar.LENGTH_LONG; the bar is attached to the dashboard's drawer
        // layout.
        Snackbar.make(((DashboardActivity) context).drawerLayout, sent ? "Correo enviado correctamente" : "Error enviando correo", 0).show();
    }

    void loadVersionOptions() {
        // The first entry is an empty string; picking it leaves the field empty, which
        // validateForm rejects.
        final String[] versions = {"", "PAL/UK", "NTSC/USA", "PAL/ES", "PAL/FR", "PAL/DE", "OTRA (indicar)"};

        // Called from onResume, so the list is set again each time the dialog resumes.
        versionSpinner.setSimpleItems(versions);
    }

    boolean validateForm() {
        boolean hasErrors = false;

        // valida el input para el nombre
        String name = nameInput.getText().toString();

        // Cleared first so a corrected field loses its earlier message.
        nameLayout.setErrorEnabled(false);

        // Example: "ab" has length 2 and is rejected, while "abc" passes.
        if (name.length() < 3) {
            nameLayout.setErrorEnabled(true);
            nameLayout.setError("Debe introducir al menos 3 letras");

            hasErrors = true;
        }

        // valida el input de la versión
        String version = versionSpinner.getText().toString();

        versionLayout.setErrorEnabled(false);

        // Both checks always run, so both errors can be shown together.
        if (TextUtils.isEmpty(version)) {
            versionLayout.setErrorEnabled(true);
            versionLayout.setError("Debe seleccionar una versión del juego");

            hasErrors = true;
        }

        return !hasErrors;
    }

    //endregion

    @Override
    public void onResume() {
        super.onResume();

        loadVersionOptions();
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // Stored first because hideKeyboard and onEmailSent cast it later.
        context = getActivity();

        // prepara el diálogo de carga
        AppUtils.prepareLoadingDialog();

        MaterialAlertDialogBuilder builder = new MaterialAlertDialogBuilder(getActivity());

        // view
        LayoutInflater inflater = LayoutInflater.from(getActivity());
        View view = inflater.inflate(R.layout.juego_detalle_send_info, null);
        nameLayout = view.findViewById(R.id.sendInfoText_layout);
        nameInput = view.findViewById(R.id.sendInfoText);
        versionSpinner = view.findViewById(R.id.spinner);
        versionLayout = view.findViewById(R.id.spinner_layout);

        builder.setTitle("Enviar información de juego");
        builder.setView(view);
        builder.setNegativeButton("Cerrar", BaseFormFragment::onEmailSentDismiss);
        builder.setPositiveButton("Enviar", BaseFormFragment::ignoreDialog);

        AlertDialog dialog = builder.show();
        // AlertDialog closes itself after a builder-registered button click; replacing the
        // listener after show() stops that, so onSendClicked decides when to close. getButton only
        // returns the button once the dialog has been shown, hence this order.
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).setOnClickListener(this::onSendClicked);

        // devuelve el diálogo
        return dialog;
    }
}
