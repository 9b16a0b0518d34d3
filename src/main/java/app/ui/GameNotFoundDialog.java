/*
 * Shows a form for reporting a game that could not be found, with the game name, a platform choice
 * and the sender's name. onCreateDialog inflates the form, prefills the game and name, and
 * replaces the send button's listener after showing the dialog. Sending then runs validateInput,
 * showLoading, sendReport and dismiss in that order. sendReport mails an HTML summary through
 * AppUtils.sendEmail and passes the result to showResult, which closes the loading dialog and
 * shows a snackbar. showLoading, showResult and sendReport are package-private so a subclass can
 * change where each one runs.
 */
package app.ui;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;

import com.google.android.material.snackbar.Snackbar;
import com.google.android.material.textfield.MaterialAutoCompleteTextView;
import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;
import com.mirobex.app.DashboardActivity;
import com.mirobex.app.R;

import com.google.android.material.dialog.MaterialAlertDialogBuilder;
import com.afollestad.materialdialogs.MaterialDialog;
import util.AppSettings;
import util.AppUtils;

import java.util.ArrayList;
import java.util.List;

public class GameNotFoundDialog extends DialogFragment {

    Context context;
    TextInputEditText gameInput, nameInput;
    TextInputLayout gameLayout, spinnerLayout;
    MaterialAutoCompleteTextView platformSpinner;
    MaterialDialog loadingDialog;
    private String gameName;

    private void onCloseClicked(DialogInterface dialogInterface, int i) {
        dismiss();
    }

    /**
     * Only runs when the input is valid. A failed check leaves the dialog open with its error
     * shown. When valid, the report is started before dismiss() is called.
     */
    private void onSendButtonClicked(View view) {
        if (validateInput()) {
            showLoading();
            sendReport();
            dismiss();
        }
    }

    /**
     * Does nothing; clicks on the positive button are handled by onSendButtonClicked once
     * onCreateDialog replaces the listener.
     */
    private static void onSendClicked(DialogInterface dialogInterface, int i) {
    }

    public static GameNotFoundDialog newInstance(String gameName) {
        GameNotFoundDialog dialog = new BackgroundGameNotFoundDialog();
        // Kept on the field rather than in the arguments; onCreateDialog later copies it into
        // gameInput.
        dialog.gameName = gameName;
        return dialog;
    }

    void showLoading() {
        loadingDialog = new MaterialDialog.Builder(context)
                .progress(true, 0)
                .cancelable(false)
                .content("Enviando, espere por favor...")
                .show();
    }

    void showResult(boolean success) {
        if (loadingDialog != null) {
            loadingDialog.dismiss();
        }
        String message = success ? "Correo enviado correctamente" : "Error enviando correo";
        // context must be a DashboardActivity. The snackbar is attached to its drawerLayout, so it
        // does not depend on this dialog, which onSendButtonClicked has already dismissed.
        View drawerLayout = ((DashboardActivity) context).drawerLayout;
        Snackbar.make(drawerLayout, message, Snackbar.LENGTH_LONG).show();
    }

    void sendReport() {
        // The form fields are read when this runs, so the inputs must still be set. The mail
        // result is reported only through showResult.
        String name = nameInput.getText().toString();
        String username = AppSettings.getUsername();
        String game = gameInput.getText().toString();
        String platform = platformSpinner.getText().toString();
       String body = "Información enviada desde la aplicación android de Juegoteca por <b>" + username + "</b>" +
               "<ul>" +
               "<li>JUEGO: <b>" + game + "</b></li>" +
               "<li>PLATAFORMA: <b>" + platform + "</b></li>" +
               "</ul>";
        boolean mailSent = AppUtils.sendEmail("Juegos no encontrados", "info@support.example", null, name, body, null);
        showResult(mailSent);
    }

    void populatePlatforms() {
        // The list starts with an empty entry and "Multiplataforma", then adds the array entries
        // except any equal to "all" ignoring case. For example, ["all", "PS4", "Switch"] gives
        // ["", "Multiplataforma", "PS4", "Switch"]. Each call replaces the items, so repeated
        // calls do not duplicate them.
        List<String> options = new ArrayList<>();
        options.add("");
        options.add("Multiplataforma");
        // Platform list without the "all" entry
        String[] plataformasOptions = getResources().getStringArray(R.array.plataformasOptions);
        for (String op : plataformasOptions) {
            if (!("all".equalsIgnoreCase(op))) {
                options.add(op);
            }
        }
        platformSpinner.setSimpleItems(options.toArray(new String[0]));
    }

    boolean validateInput() {
        String game = gameInput.getText().toString();
        gameLayout.setErrorEnabled( false );
        // Checks stop at the first failure, so only one error shows per attempt. "Go" (2 letters)
        // fails, while "Zoo" (3) moves on to the platform check, where the empty first option
        // counts as no selection.
        if (game == null || game.length() < 3) {
            gameLayout.setErrorEnabled( true );
            gameLayout.setError("Debe introducir un nombre de al menos 3 letras");
            return false;
        }
        String selectedIndex = platformSpinner.getText().toString();
        if (selectedIndex.isEmpty()) {
            spinnerLayout.setErrorEnabled( true );
            spinnerLayout.setError("Debe seleccionar una plataforma (o multiplataforma)");
            return false;
        }
        return true;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Refresh the platform options
        populatePlatforms();
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {

        context = getActivity();

        MaterialAlertDialogBuilder builder = new MaterialAlertDialogBuilder( context );
        // get the custom layout
        LayoutInflater inflater = LayoutInflater.from(context);
        View dialogView = inflater.inflate(R.layout.no_encontrado_fragment, null);

        gameLayout = dialogView.findViewById(R.id.juego_layout);
        gameInput = dialogView.findViewById(R.id.juego);
        platformSpinner = dialogView.findViewById(R.id.spinner);
        nameInput = dialogView.findViewById(R.id.name);
        spinnerLayout = dialogView.findViewById(R.id.spinner_layout);

        // When logged in, the stored username is prefilled as the sender's name.
        if (AppUtils.isLoggedIn()) {
            String currName = AppSettings.getUsername();
            // Prefill name
            nameInput.setText(currName);
        }

        // Set the name of the game
        gameInput.setText(gameName);

        builder.setTitle("Juego no encontrado");
        builder.setView(dialogView);
        // Now configure negative button label
        builder.setNegativeButton("Cerrar", this::onCloseClicked);
        // Configute positive button label
        builder.setPositiveButton("Enviar", GameNotFoundDialog::onSendClicked);

        // show() is used rather than create() because the dialog's buttons exist only after it has
        // been shown, and getButton needs them.
        AlertDialog alert = builder.show();
        // Replace the positive button's handler so the dialog stays open when validation fails
        Button sendButton = alert.getButton(AlertDialog.BUTTON_POSITIVE);
        sendButton.setOnClickListener(this::onSendButtonClicked);

        return alert;
    }


}
