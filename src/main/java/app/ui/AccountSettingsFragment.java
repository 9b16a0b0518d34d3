/*
 * Shows three switches backed by profile settings and runs the account deletion flow, calling
 * GameDao directly on the calling thread. setupView shows the loading indicator, loads the profile
 * and applies it to the switches, then installs click listeners that save one key and value each.
 * Deletion runs showDeleteConfirmation, then deleteAccount, which shows a progress dialog, then
 * performDelete, then onDeleteResult. On success it logs out and navigates home; on failure it
 * offers a retry that restarts the same chain. Every server call passes the stored username and
 * password.
 */
package app.ui;

import com.google.android.material.dialog.MaterialAlertDialogBuilder;
import model.Settings2;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;

import androidx.fragment.app.Fragment;

import com.google.android.material.materialswitch.MaterialSwitch;
import com.mirobex.app.DashboardActivity;
import com.mirobex.app.R;


import api.GameDao;

import util.AppSettings;
import util.AppUtils;

public class AccountSettingsFragment extends Fragment {
    MaterialSwitch webSwitch;
    MaterialSwitch appSwitch;
    MaterialSwitch emailSwitch;
    private ProgressDialog progressDialog;

    public static AccountSettingsFragment newInstance() {
        SettingsFragment fragment = new SettingsFragment();
        new Bundle();
        return fragment;
    }

    /**
     * Sends the key "app" with the state after the click; applyPreferences fills this same switch
     * from the notifications field.
     */
    private void onAppToggle(View v) {
        savePreference("app", appSwitch.isChecked());
    }

    private void onWebToggle(View v) {
        savePreference("web", webSwitch.isChecked());
    }

    private void onEmailToggle(View v) {
        savePreference("email", emailSwitch.isChecked());
    }

    private void onConfirmDelete(DialogInterface dialog, int which) {
        deleteAccount();
    }

    /**
     * Static because it only needs the dialog; the same dismiss behaviour serves the Cancel button
     * of the confirmation dialog.
     */
    private static void onCancelClick(DialogInterface dialog, int which) {
        dialog.dismiss();
    }

    private void onRetryDelete(DialogInterface dialog, int which) {
        deleteAccount();
    }

    private static void onCloseClick(DialogInterface dialog, int which) {
        dialog.dismiss();
    }

    void loadProfile() {
        // The result goes straight to applyPreferences, which skips everything when the fragment
        // is not visible or has no activity.
        Settings2 settings = GameDao.getProfile(AppSettings.getUsername(), AppSettings.getPassword());
        applyPreferences(settings);
    }

    /**
     * The pref argument is not shown to the user; every successful save shows the same message.
     */
    void onPreferenceSaved(String pref) {
        AppUtils.showMessage(getView(), "Perfil actualizado correctamente");
    }

    void onDeleteResult(boolean success) {
        // The result can arrive after the fragment has been detached, and getActivity() would then
        // be null, so nothing runs.
        if (!isAdded()) {
            return;
        }
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
        if (success) {
            // The message is anchored to the activity's drawer layout because the host is then
            // switched to item 0; the cast requires the host to be a DashboardActivity.
            AppUtils.showMessage(getActivity().findViewById(R.id.mirobex_drawerLayout), "Usuario eliminado correctamente");
            AppUtils.logout(getActivity());
            ((DashboardActivity) getActivity()).navigateToItem(0, R.id.nav_inicio);
            return;
        }
        // Retry calls deleteAccount again, which opens a new progress dialog before repeating the
        // request.
        new MaterialAlertDialogBuilder(getActivity())
                .setMessage("Se ha producido un error eliminando el usuario")
                .setPositiveButton(R.string.contactar_volverintentar, (dialog, which) -> onRetryDelete(dialog, which))
                .setNegativeButton(R.string.cerrar, (dialog, which) -> onCloseClick(dialog, which))
                .show();
    }

    void deleteAccount() {
        if (!isAdded()) {
            return;
        }
        // Kept in a field so onDeleteResult can dismiss it; the dialog is indeterminate because no
        // progress value is known.
        progressDialog = ProgressDialog.show(getActivity(), "", "Eliminando usuario, espere por favor...", true);
        performDelete();
    }

    /**
     * Nothing is applied unless getActivity() is non-null and isVisible() holds. Profile fields map as
     * notifications to the app switch, darkMode to the web switch and showAdult to the email
     * switch.
     */
    void applyPreferences(Settings2 settings) {
        if (getActivity() != null && isVisible()) {
            AppUtils.hideLoading(getActivity());
            appSwitch.setChecked(settings.notifications);
            webSwitch.setChecked(settings.darkMode);
            emailSwitch.setChecked(settings.showAdult);
        }
    }

    void performDelete() {
        // The boolean from GameDao is passed on unchanged; onDeleteResult decides between the
        // success and failure paths.
        boolean result = GameDao.deleteAccount(AppSettings.getUsername(), AppSettings.getPassword());
        onDeleteResult(result);
    }

    void savePreference(String pref, boolean checked) {
        // The key is one of "app", "web" or "email", as sent by the toggle handlers; the
        // confirmation message follows right after the call returns.
        GameDao.updateProfile(AppSettings.getUsername(), AppSettings.getPassword(), pref, checked);
        onPreferenceSaved(pref);
    }

    public void showDeleteConfirmation() {
        // Cancel only dismisses; Eliminar starts deleteAccount, and only this path, or a retry,
        // reaches the server delete.
        new MaterialAlertDialogBuilder(getActivity())
                .setTitle("Confirmar eliminación")
                .setMessage("Por favor, confirme que desea eliminar su cuenta de Ludora. Esta acción no tiene marcha atrás, y todos sus datos serán eliminados de nuestros servidores")
                .setNegativeButton("Cancelar", (dialog, which) -> onCancelClick(dialog, which))
                .setPositiveButton("Eliminar", (dialog, which) -> onConfirmDelete(dialog, which))
                .show();
    }

    public void openPrivacyPolicy() {
        // Delegates to AppUtils with the host activity and a fixed policy address.
        AppUtils.openUrl(getActivity(), "https://www.ludora.example/es/politica-privacidad-ludora.html");
    }

    void setupView() {
        // The loading indicator is shown before the profile loads because applyPreferences is
        // where it is hidden again.
        AppUtils.showLoading(getActivity());
        loadProfile();
        // Click listeners are used instead of checked-change listeners, so the setChecked calls in
        // applyPreferences do not trigger a save.
        webSwitch.setOnClickListener(v -> onWebToggle(v));
        appSwitch.setOnClickListener(v -> onAppToggle(v));
        emailSwitch.setOnClickListener(v -> onEmailToggle(v));
    }
}
