/*
 * Builds a full-screen dialog that creates an alert for one game, of one of three kinds chosen
 * with a toggle group: price ("1"), languages ("2") or store availability ("3"). onCreateView
 * derives the spinner options from the game's store listings and caps the price slider at the
 * lowest qualifying price from findLowestPrice, which is recomputed whenever the version or store
 * choice or either switch changes. loadStores fetches the shipping stores and keeps those where
 * the game has no priced, available listing. Saving from the toolbar menu validates and sends the
 * alert through GameDao.createAlert, and onAlertCreated turns the result into a login error, an
 * error dialog or a success message, refreshing the originating alert list through a weak
 * reference when it is still attached.
 */
package app.ui;

import com.google.android.material.transition.MaterialSharedAxis;
import com.google.android.material.transition.MaterialContainerTransform;
import com.google.android.material.dialog.MaterialAlertDialogBuilder;
import com.afollestad.materialdialogs.MaterialDialog;
import model.GameDetail;
import model.StoreListing;
import model.Edition;
import model.ShippingInfo;

import api.GameDao;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.CompoundButton;
import android.widget.NumberPicker;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.SwitchCompat;
import androidx.fragment.app.DialogFragment;
import androidx.transition.TransitionManager;
import androidx.transition.Fade;
import androidx.transition.Transition;

import com.google.android.material.appbar.MaterialToolbar;
import com.google.android.material.button.MaterialButtonToggleGroup;
import com.google.android.material.materialswitch.MaterialSwitch;
import com.google.android.material.slider.Slider;
import com.google.android.material.textfield.MaterialAutoCompleteTextView;
import com.google.android.material.textfield.TextInputLayout;
import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.mirobex.app.DashboardActivity;
import com.mirobex.app.R;

import util.AnalyticsTracker;
import util.AppSettings;
import util.AppUtils;


import java.lang.ref.WeakReference;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;


public class BaseGameFragment extends DialogFragment {
    GameDetail game;
    /**
     * Store code for an availability alert; null until one is picked, and reset to null whenever
     * the options are rebuilt.
     */
    String selectedAvailability;
    List<ShippingInfo> availableStores;
    /**
     * Weak, so this dialog does not keep the alert list fragment from being collected; null when
     * opened without a list.
     */
    WeakReference<AlertListFragment> callback;
    Context context;
    MaterialToolbar toolbar;
    Slider priceSlider;
    TextView priceText;
    MaterialAutoCompleteTextView availabilitySpinner;
    /**
     * Scope of a price alert as read by findLowestPrice: null, "0" or "-999" mean all listings,
     * "-" plus a country code means that country, and any other value is a store key compared with
     * a listing's imageUrl.
     */
    String selectedPrice;
    String selectedLanguage;
    /**
     * Price sent with a price alert; setPrice keeps it in step with the slider.
     */
    int selectedValue;
    MaterialDialog loadingDialog;
    /**
     * Picks both the visible layer and which values createAlert sends.
     */
    String alertType = "1";
    /**
     * Slider maximum; 9999 is also what findLowestPrice returns when no listing qualifies.
     */
    int priceLimit = 9999;
    ArrayList<SpinnerOption> storeOptions = new ArrayList<>();
    ArrayList<SpinnerOption> languageOptions = new ArrayList<>();
    ArrayList<SpinnerOption> versionOptions = new ArrayList<>();
    ArrayList<SpinnerOption> availabilityOptions = new ArrayList<>();
    /**
     * Sent with the alert; mirrors the digital switch through onDigitalToggled.
     */
    private boolean digitalOnly = true;

    /**
     * Permite crear una nueva alerta
     *
     * @param game      juego
     * @param alertList fragment de listado de alertas (nulo si no está presente)
     * @return instancia
     */
    public static BaseGameFragment newInstance(GameDetail game, AlertListFragment alertList) {
        // A GameDetailFragment3 instance, returned under the base type.
        BaseGameFragment gameFragment = new GameDetailFragment3();

        Bundle bundle = new Bundle();
        gameFragment.game = game;
        gameFragment.setArguments(bundle);

        // The game and callback live only in fields, so retaining the instance keeps them across
        // configuration changes.
        gameFragment.setRetainInstance(true);

        if (alertList != null) {
            gameFragment.callback = new WeakReference<>(alertList);
        }

        return gameFragment;
    }

    private int findLowestPrice(String selectedPrice, SwitchCompat useFilled, SwitchCompat digitalOnly) {
        // Starts from 9999 and lowers it listing by listing; the branch is chosen by the
        // selectedPrice encoding, so "-ES" takes the country branch and a store key takes the
        // single-store branch.
        int lowestPrice = 9999;

        // recalcula precio mínimo
        if (selectedPrice != null && !selectedPrice.equals("0") && !selectedPrice.equals("-999")) {
            if (selectedPrice.startsWith("-")) {
                // replace strips every '-', so "-ES" becomes "ES".
                String country = selectedPrice.replace("-", "");
                // Featured listings count only when the switch passed as useFilled is on, as in
                // the all-listings branch.
                for (StoreListing e : game.stores) {
                    // As in the all-listings branch, featured listings count only with useFilled checked.
                    if ((!e.featured || useFilled.isChecked()) && e.countryCode.equalsIgnoreCase(country)) {
                        // The unrounded price is compared but its floor is kept: available
                        // listings at 24.99 and then 19.50 give 24 and then 19.
                        if (e.totalPrice < lowestPrice && e.availabilityStatus == 1) {
                            lowestPrice = (int) Math.floor(e.totalPrice);
                        }
                    }
                }
            } else {
                for (StoreListing pair : game.stores) {
                    // Not a minimum: the last listing whose imageUrl equals the key sets the
                    // price, whatever its availability, and the result stays 9999 when none match.
                    if (pair.imageUrl.equals(selectedPrice)) {
                        lowestPrice = (int) Math.floor(pair.totalPrice);
                    }
                }
            }
        } else {
            for (StoreListing e : game.stores) {
                // With the switch passed as digitalOnly on, a listing outside "ES" counts only if
                // some edition has year 1 and a subtitle equal to its country code; "ES" listings
                // always pass this step.
                if (digitalOnly.isChecked() && !e.countryCode.equals("ES")) {
                    boolean validEdition = false;
                    for (Edition edition : game.editions) {
                        if (edition.year == 1 && edition.subtitle.equals(e.countryCode)) {
                            validEdition = true;
                            break;
                        }
                    }

                    if (!validEdition) {
                        continue;
                    }
                }

                // Only listings with availabilityStatus 1 can lower the price, and featured ones
                // need the useFilled switch.
                if (!e.featured || useFilled.isChecked()) {
                    if (e.totalPrice < lowestPrice && e.availabilityStatus == 1) {
                        lowestPrice = (int) Math.floor(e.totalPrice);
                    }
                }
            }
        }

        return lowestPrice;
    }

    private void onCloseClicked(View view) {
        dismiss();
    }

    private boolean onSaveClicked(final MenuItem menuItem) {
        validateAndCreate();

        return true;
    }

    private void onLanguageSelected(final AdapterView<?> adapterView, final View view, final int i, final long l) {
        // The position indexes languageOptions, the list behind the language adapter.
        selectedLanguage = languageOptions.get(i).key;
    }

    private void onPriceChanged(final Slider slider, final float value, final boolean fromUser) {
        // setPrice calls priceSlider.setValue, which fires this listener again with fromUser
        // false; the guard keeps those programmatic updates from re-entering.
        if (fromUser) {
            int intValue = (int) value;
            setPrice(intValue);
            selectedValue = intValue;
        }
    }

    private void onTypeToggled(View priceLayout, View languageLayout, View availabilityLayout, final MaterialButtonToggleGroup materialButtonToggleGroup, final int n, final boolean b) {
        // Axis 0 is MaterialSharedAxis.X; the transition animates the visibility changes made
        // below.
        final MaterialSharedAxis slideTransition = new MaterialSharedAxis(0, true);
        TransitionManager.beginDelayedTransition(getView().findViewById(R.id.container), slideTransition);

        // muestra la capa del tipo seleccionado
        if (b) {
            // Toggle groups also report buttons being unchecked; only the newly checked button
            // swaps the layer and the alert type.
            switch (n) {
                case R.id.button1:
                    priceLayout.setVisibility(View.VISIBLE);
                    languageLayout.setVisibility(View.GONE);
                    availabilityLayout.setVisibility(View.GONE);

                    alertType = "1";
                    break;
                case R.id.button2:
                    priceLayout.setVisibility(View.GONE);
                    languageLayout.setVisibility(View.VISIBLE);
                    availabilityLayout.setVisibility(View.GONE);

                    alertType = "2";
                    break;
                case R.id.button3:
                    priceLayout.setVisibility(View.GONE);
                    languageLayout.setVisibility(View.GONE);
                    availabilityLayout.setVisibility(View.VISIBLE);

                    alertType = "3";
                    break;
            }
        }
    }

    private void onSpanishToggled(TextInputLayout layoutStore, MaterialSwitch useFilled, MaterialSwitch digitalOnly, CompoundButton button, boolean checked) {
        // Checking hides the store field and sets the scope to "-999", the all-listings case;
        // unchecking keeps the current selectedPrice.
        layoutStore.setVisibility(checked ? View.GONE : View.VISIBLE);
        if (checked) {
            selectedPrice = "-999";
        }
        // Slider value and maximum both become the new lowest price, so the alert price resets to
        // the cap.
        priceLimit = findLowestPrice(selectedPrice, useFilled, digitalOnly);
        priceSlider.setValue(priceLimit);
        priceSlider.setValueTo(priceLimit);
        setPrice(priceLimit);
        selectedValue = priceLimit;
    }

    private void onDigitalToggled(MaterialSwitch useFilled, MaterialSwitch digitalOnly, CompoundButton button, boolean checked) {
        // Copies the switch state into the field sent with the alert before the cap is recomputed.
        this.digitalOnly = checked;
        priceLimit = findLowestPrice(selectedPrice, useFilled, digitalOnly);
        priceSlider.setValue(priceLimit);
        priceSlider.setValueTo(priceLimit);
        setPrice(priceLimit);
        selectedValue = priceLimit;
    }

    /**
     * String.compareTo is case-sensitive, so uppercase labels sort before lowercase ones.
     */
    private static int compareByLabel(SpinnerOption lhs, SpinnerOption rhs) {
        return lhs.label.compareTo(rhs.label);
    }

    private void onPriceEntered(View dialogView, DialogInterface dialogInterface, int n) {
        // obtiene el valor
        NumberPicker numberPicker = dialogView.findViewById(R.id.numberPicker1);
        // A value of zero or less, or above the slider's maximum, only shows a message; a valid
        // one goes through setPrice, which also moves the slider.
        int value = numberPicker.getValue();

        // actualiza el slider sólo si el valor es correcto
        if (value <= 0 || value > priceSlider.getValueTo()) {
            AppUtils.showMessage(dialogView, "Introduzca un valor válido");
        } else {
            selectedValue = value;
            setPrice(value);
            dialogInterface.dismiss();
        }
    }

    private static void dismissDialog(DialogInterface dialogInterface, int n) {
        dialogInterface.dismiss();
    }

    private void showPriceDialog(View view) {
        // infla la vista
        LayoutInflater layoutInflater = LayoutInflater.from(getActivity());
        View dialogView = layoutInflater.inflate(R.layout.new_alert_number, null);

        // construye el cuadro de diálogo
        final MaterialAlertDialogBuilder dialogBuilder = new MaterialAlertDialogBuilder(getActivity());
        dialogBuilder.setView(dialogView);
        dialogBuilder.setTitle("Precio de la alerta");
        dialogBuilder.setPositiveButton(getActivity().getString(R.string.alerta_crear), (dialog, which) -> onPriceEntered(dialogView, dialog, which));
        dialogBuilder.setNegativeButton(getActivity().getString(R.string.cerrar), BaseGameFragment::dismissDialog);

        // obtiene el input
        AlertDialog alertDialog = dialogBuilder.show();
        NumberPicker numberPicker = alertDialog.findViewById(R.id.numberPicker1);
        // The picker runs from 5 to the current slider cap and opens at the slider's value.
        numberPicker.setMaxValue((int) priceSlider.getValueTo());
        numberPicker.setMinValue(5);
        numberPicker.setValue((int) priceSlider.getValue());
    }

    private void onVersionSelected(MaterialSwitch useFilled, MaterialSwitch digitalOnly, final AdapterView<?> adapterView, final View view, final int i, final long l) {
        // Keys are "0" for any version, "-" plus a country for a version, or a store imageUrl; see
        // findLowestPrice.
        selectedPrice = String.valueOf(versionOptions.get(i).key);
        priceLimit = findLowestPrice(selectedPrice, useFilled, digitalOnly);
        priceSlider.setValue(priceLimit);
        priceSlider.setValueTo(priceLimit);
        setPrice(priceLimit);
        selectedValue = priceLimit;
    }

    private void openMyAlerts(DialogInterface dialogInterface, int n) {
        final DashboardActivity dashboardActivity = (DashboardActivity) context;
        // Switches the dashboard to its nav_misalertas navigation item.
        dashboardActivity.navigateToItem(0, R.id.nav_misalertas);
    }

    private static void ignoreDialog(DialogInterface dialogInterface, int n) {
    }

    private void onAvailabilitySelected(final AdapterView<?> adapterView, final View view, final int index, final long l) {
        TextInputLayout availabilityLayout = getView().findViewById(R.id.spinnerDisponibilidadLayout);
        // Clears the error validateAndCreate shows when no store was picked.
        availabilityLayout.setErrorEnabled(false);

        SpinnerOption selected = availabilityOptions.get(index);
        selectedAvailability = String.valueOf(selected.key);
    }

    //region overrides
    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        // Style 0 is STYLE_NORMAL; the theme gives the full-screen look.
        setStyle(0, R.style.AppTheme_FullScreenDialog);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle b) {
        super.onCreateView(inflater, container, b);

        // Later cast to Activity and DashboardActivity.
        context = getActivity();

        View view = inflater.inflate(R.layout.crear_alerta, null);

        // manejador para la vista
        toolbar = view.findViewById(R.id.toolbar);
        toolbar.setNavigationOnClickListener(this::onCloseClicked);

        toolbar.setTitle("Nueva alerta");
        toolbar.inflateMenu(R.menu.dialog_alerta);
        // Any menu item triggers validateAndCreate, and returning true consumes the click.
        toolbar.setOnMenuItemClickListener(this::onSaveClicked);

        View layoutPrice = view.findViewById(R.id.capaAlertaPrecio);
        View layoutLanguage = view.findViewById(R.id.capaAlertaIdiomas);
        View layoutAvailability = view.findViewById(R.id.capaAlertaDisponibilidad);
        MaterialButtonToggleGroup toggleGroup = view.findViewById(R.id.toggleButton);

        MaterialAutoCompleteTextView spinnerMenuVersions = view.findViewById(R.id.spinnerTiendas);
        TextInputLayout versionLayout = view.findViewById(R.id.spinnerTiendasLayout);
        MaterialSwitch useFilled = view.findViewById(R.id.switchSpanish);
        MaterialSwitch digitalOnly = view.findViewById(R.id.switchDigital);
        MaterialAutoCompleteTextView spinnerMenuLanguage = view.findViewById(R.id.spinnerVersiones);

        availabilitySpinner = view.findViewById(R.id.spinnerDisponibilidad);
        priceSlider = view.findViewById(R.id.seekBarPrecio);
        priceText = view.findViewById(R.id.editPrecio);

        // The three layer views are captured here so onTypeToggled can switch between them.
        toggleGroup.addOnButtonCheckedListener((g, checkId, isChecked) -> onTypeToggled(layoutPrice, layoutLanguage, layoutAvailability, g, checkId, isChecked));

        useFilled.setSelected(false);
        useFilled.setOnCheckedChangeListener((buttonView, isChecked) -> onSpanishToggled(versionLayout, digitalOnly, useFilled, buttonView, isChecked));

        // The switch is checked before its listener is attached, so onDigitalToggled does not run;
        // the field is set by hand to match.
        digitalOnly.setChecked(true);
        this.digitalOnly = true;
        digitalOnly.setOnCheckedChangeListener((buttonView, isChecked) -> onDigitalToggled(digitalOnly, useFilled, buttonView, isChecked));

        // añade los idiomas
        languageOptions.add(new SpinnerOption("0", getString(R.string.alerta_cualquier_version)));
        // Both lists start with a "0" entry meaning any version.
        versionOptions.add(new SpinnerOption("0", getString(R.string.alerta_cualquier_version)));
        selectedAvailability = null;

        // If game.stores is empty the loop is skipped and priceLimit keeps 9999; store entries are
        // added for every listing without removing duplicates.
        for (StoreListing store : game.stores) {
            priceLimit = findLowestPrice(selectedPrice, digitalOnly, useFilled);

            // añade la tienda
            storeOptions.add(new SpinnerOption(store.imageUrl, getString(R.string.alerta_en_tienda, store.store)));

            // añade el idioma
            SpinnerOption tag = new SpinnerOption(store.countryCode, store.version);

            // SpinnerOption.equals compares keys only, so the first listing of each country
            // supplies the label and later listings from that country are skipped.
            if (!languageOptions.contains(tag)) {
                languageOptions.add(tag);
            }

            // añade la versión
            SpinnerOption tagVersion = new SpinnerOption('-' + store.countryCode, getString(R.string.alerta_en_version, store.version));

            // Deduplicated the same way, by the "-" plus country key.
            if (!versionOptions.contains(tagVersion)) {
                versionOptions.add(tagVersion);
            }
        }

        // Stores are sorted by label and appended after the "0" and country entries, so the list
        // reads: any version, countries in listing order, then stores alphabetically.
        Collections.sort(storeOptions, BaseGameFragment::compareByLabel);
        versionOptions.addAll(storeOptions);

        priceText.setOnClickListener(this::showPriceDialog);

        ArrayAdapter<SpinnerOption> adapter = new ArrayAdapter<>(getActivity(), android.R.layout.simple_spinner_item, versionOptions);
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spinnerMenuVersions.setAdapter(adapter);
        spinnerMenuVersions.setOnItemClickListener((adapterView, view1, i, l) -> onVersionSelected(digitalOnly, useFilled, adapterView, view1, i, l));

        // The slider opens at its cap, so a new price alert defaults to the lowest qualifying
        // price.
        priceSlider.setValue(priceLimit);
        priceSlider.setValueTo(priceLimit);
        setPrice(priceLimit);
        selectedValue = priceLimit;

        ArrayAdapter<SpinnerOption> countryAdapter = new ArrayAdapter<>(getActivity(), android.R.layout.simple_spinner_item, languageOptions);
        countryAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spinnerMenuLanguage.setAdapter(countryAdapter);
        spinnerMenuLanguage.setOnItemClickListener((adapterView, view1, i, l) -> onLanguageSelected(adapterView, view1, i, l));

        // adjunta el manejador del slider
        priceSlider.addOnChangeListener((slider, value, fromUser) -> onPriceChanged(slider, value, fromUser));

        // carga las tiendas disponibles
        loadStores();

        // loadStores has already filled the availability spinner by the time the view is returned.
        return view;
    }

    void createAlert() {
        // Type codes other than "1" and "2" are reported as DISPONIBILIDAD.
        AnalyticsTracker.forContext(getActivity()).logCreateAlert(getActivity(), game, alertType.equals("1") ? "PRECIO" : alertType.equals("2") ? "IDIOMAS" : "DISPONIBILIDAD");
        // Records the same values that are sent just below.
        FirebaseCrashlytics.getInstance().log(MessageFormat.format("Creando alerta, [juego:{0},tipo:{1},valor1:{2},valor2:{3},digitales:{4}", game.gameId,
                alertType.equals("1") ? "PRECIO" : alertType.equals("2") ? "IDIOMAS" : "DISPONIBILIDAD", alertType.equals("1") ? selectedValue : 0, alertType.equals("1") ? selectedPrice : alertType.equals("2") ? selectedLanguage : selectedAvailability, digitalOnly ? "SI" : "NO"));

        // The numeric value is selectedValue only for price alerts and 0 otherwise; the text value
        // depends on the type. Example: a price alert with the slider at 19 and "-ES" chosen sends
        // 19 and "-ES"; a language alert sends 0 and selectedLanguage, which stays null until a
        // language is picked.
        onAlertCreated(GameDao.createAlert(alertType, alertType.equals("1") ? selectedValue : 0, alertType.equals("1") ? selectedPrice : alertType.equals("2") ? selectedLanguage : selectedAvailability, digitalOnly, AppSettings.getUsername(), AppSettings.getPassword(), AppSettings.getCountryCode(), AppSettings.getCurrency(), game.gameId));
    }

    void loadStores() {
        String countryCode = AppSettings.getCountryCode();
        String currency = AppSettings.getCurrency();

        // The call returns the list directly, and it is used on the next line.
        availableStores = GameDao.getStores(countryCode, currency, AppSettings.getLocale());

        // crea el adaptador
        buildAvailabilityOptions();
    }

    // informa al fragment de que debe utilizar pantalla completa
    @Override
    public void onStart() {
        super.onStart();
        Dialog dialog = getDialog();

        if (dialog != null) {
            // -1 is MATCH_PARENT for width and height, so the window fills the screen.
            dialog.getWindow().setLayout(-1, -1);
        }
    }

    // aplica la transformación entre el botón add y el cuadro de diálogo
    @Override
    public void onViewCreated(View view, Bundle bundle) {
        super.onViewCreated(view, bundle);

        final MaterialContainerTransform containerTransform = new MaterialContainerTransform();
        // Animates from the activity's add-alert button into this dialog's container over 500 ms.
        containerTransform.setStartView(getActivity().findViewById(R.id.detalle_add_alert));
        containerTransform.setEndView(view.findViewById(R.id.container));
        containerTransform.setScrimColor(android.R.color.transparent);
        containerTransform.setContainerColor(R.attr.colorSurface);
        containerTransform.setStartContainerColor(R.attr.colorSecondary);
        containerTransform.setEndContainerColor(R.attr.colorSurface);
        containerTransform.setDuration(500L);

        setEnterTransition(containerTransform);

        // Leaving uses a plain fade of the container.
        final Transition enterTransition = new Fade();
        enterTransition.addTarget(view.findViewById(R.id.container));
        setExitTransition(enterTransition);
    }
    //endregion

    void onAlertCreated(Object response) {
        AppUtils.hideLoading((Activity) context);

        if (loadingDialog != null && loadingDialog.isShowing()) {
            loadingDialog.dismiss();
        }

        // The response type picks the outcome: IllegalAccessException starts the login error
        // handling, IllegalStateException shows an error dialog that offers to open my alerts, and
        // anything else counts as success.
        if (response instanceof IllegalAccessException) {
            AppUtils.handleLoginError(getActivity(), false);
        } else if (response instanceof IllegalStateException) {
            MaterialAlertDialogBuilder dialogBuilder = new MaterialAlertDialogBuilder(context);
            dialogBuilder.setTitle(R.string.alerta_error_title);
            dialogBuilder.setMessage(R.string.alerta_error_msg);
            dialogBuilder.setPositiveButton(R.string.alerta_misalertas_ir, this::openMyAlerts);
            dialogBuilder.setNegativeButton(R.string.cerrar, BaseGameFragment::ignoreDialog);
            dialogBuilder.show();
        } else {
            boolean toast = true;

            // get() is called twice, and the referent can be cleared between calls, so the local
            // copy is checked again.
            if (callback != null && callback.get() != null) {
                final AlertListFragment fragment = callback.get();

                if (fragment != null && fragment.isAdded()) {
                    // The message shows on the list only once it has loaded; otherwise the
                    // activity shows it after dismiss. updateState(true) runs in both cases.
                    if (fragment.loaded) {
                        AppUtils.showMessage(fragment.getView(), R.string.alerta_ok, 0);
                        toast = false;
                    }

                    fragment.updateState(true);
                }
            }

            dismiss();

            if (toast) {
                AppUtils.showMessage((DashboardActivity) context, R.string.alerta_ok, 0);
            }
        }
    }

    void buildAvailabilityOptions() {
        // Returns early when the fragment is no longer attached, because the adapter needs
        // getActivity.
        if (!isAdded()) {
            // se ignora el resultado de la operación si el fragment se ha destruido
            return;
        }

        for (ShippingInfo tienda : availableStores) {
            boolean found = false;

            for (StoreListing ofertaStoreListing : game.stores) {
                // A store counts as carrying the game when a listing matches its code ignoring
                // case and has a price above 0 and a status above 0.
                if (ofertaStoreListing.imageUrl.equalsIgnoreCase(tienda.code) && ofertaStoreListing.totalPrice > 0 && ofertaStoreListing.availabilityStatus > 0) {
                    found = true;

                    break;
                }
            }

            if (!found) {
                // Only stores without such a listing are offered, labelled "En " plus the store
                // name.
                availabilityOptions.add(new SpinnerOption(tienda.code, "En " + tienda.name));
            }
        }

        // construye el adaptador
        ArrayAdapter<SpinnerOption> adapter = new ArrayAdapter<>(getActivity(), android.R.layout.simple_spinner_item, availabilityOptions);
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        availabilitySpinner.setAdapter(adapter);

        selectedAvailability = null;
        availabilitySpinner.setOnItemClickListener((adapterView, view, i, l) -> onAvailabilitySelected(adapterView, view, i, l));
    }

    void validateAndCreate() {
        if (!isAdded()) {
            return;
        }

        // ignora si la tienda no se ha seleccionado
        if (alertType.equals("3")) {
            // Only availability alerts need extra input here; price and language alerts go ahead
            // with their current values.
            if (selectedAvailability == null || selectedAvailability.equals("")) {
                TextInputLayout availabilityLayout = getView().findViewById(R.id.spinnerDisponibilidadLayout);
                availabilityLayout.setErrorEnabled(true);
                availabilityLayout.setError("Debe seleccionar una tienda para crear la alerta");

                return;
            }
        }

        // oculta el teclado
        AppUtils.closeKeyboard((Activity) context);

        // crea la alerta
        createAlert();
    }

    private void setPrice(int precio) {
        // Updates the label, the slider and selectedValue together, so every caller leaves them
        // consistent.
        priceText.setText(AppUtils.formatPrice(precio, getActivity()));
        priceSlider.setValue(precio);
        selectedValue = precio;
    }

    static class SpinnerOption {
        public String key;
        public String label;

        public SpinnerOption(String key, String label) {
            this.key = key;
            this.label = label;
        }

        public boolean equals(Object obj) {
            // Equality uses the key only and ignores labels; onCreateView's contains checks rely
            // on this.
            return obj instanceof SpinnerOption && key.equals(((SpinnerOption) obj).key);
        }

        /**
         * ArrayAdapter shows toString, so the spinners display the label.
         */
        public String toString() {
            return this.label;
        }
    }
}
