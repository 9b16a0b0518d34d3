/*
 * Shows a dialog for a listing fragment, held through a weak reference, where the user picks a
 * sort order, a price range and platforms, and stores the choices in AppSettings. onCreateDialog
 * builds and shows the alert dialog and looks up its views. onResume then calls setupViews, which
 * loads the saved settings into the sortOrder and priceRange fields and the widgets, and installs
 * listeners that update those fields as selections change. Filtrar runs applyFilter, which saves
 * the fields, dismisses the dialog and navigates the dashboard; Por defecto runs resetFilter. When
 * the listing fragment has been collected, onCreateDialog returns null, and setupViews,
 * applyFilter and resetFilter do nothing.
 */
package app.ui;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.AppCompatSpinner;
import androidx.appcompat.widget.SwitchCompat;
import androidx.fragment.app.DialogFragment;

import com.mirobex.app.DashboardActivity;
import com.mirobex.app.R;
import com.mirobex.utils.MultiSelectSpinner;

import com.google.android.material.dialog.MaterialAlertDialogBuilder;

import util.AppSettings;

import adapters.PriceFilter;
import adapters.SortOrder;

import java.lang.ref.WeakReference;
import java.util.HashSet;
import java.util.List;

/**
 * Class to generate a dialog that will display available options from where user can select and
 * filter accordingly.
 *
 */
public class FilterDialogFragment extends DialogFragment {

    /**
     * Held weakly, so every reader calls get() and checks for null before using the listing
     * fragment.
     */
    WeakReference<ListingTabsFragment> gameListRef;

    AppCompatSpinner sortSpinner;

    AppCompatSpinner priceSpinner;

    MultiSelectSpinner platformSpinner;

    SwitchCompat allPlatformsSwitch;

    TextView platformLabel;

    private View dialogView;

    /**
     * Holds a SortOrder value, not a spinner position. setupViews loads it, the sort spinner
     * listener updates it and applyFilter saves it.
     */
    int sortOrder;

    /**
     * Holds a PriceFilter value, kept the same way as sortOrder by setupViews, the price spinner
     * listener and applyFilter.
     */
    int priceRange;

    /**
     * Maps sortOrder back to an index in orders by comparing getValue(). If it equals the value of
     * the third entry, the result is 2; a value that matches no entry yields 0, the first entry.
     */
    private int findSortOrderPosition(SortOrder[] orders) {
        int pos = 0;
        for (SortOrder order : orders) {
            if (order.getValue() == sortOrder) {
                return pos;
            }
            pos++;
        }
        return 0;
    }

    /**
     * Same lookup for priceRange; a value that matches none of the filters selects position 0.
     */
    private int findPriceFilterPosition(PriceFilter[] priceFilters) {
        int pos = 0;
        for (PriceFilter priceFilter : priceFilters) {
            if (priceFilter.getValue() == priceRange) {
                return pos;
            }
            pos++;
        }
        return 0;
    }


    /**
     * Action on clicking filter button.
     */
    private void onFilterClicked(final DialogInterface dialogInterface, int i) {
        // The dialog arguments are unused; applyFilter dismisses the dialog itself.
        applyFilter();
    }

    /**
     * Bound to Cerrar, it closes without saving order or price. Platform choices already written
     * to AppSettings by the switch or the platform listener stay written.
     */
    private static void cancel(DialogInterface dialogInterface, int i) {
        dialogInterface.dismiss();
    }

    /**
     * Action on clicking the default button.
     */
    private void onDefaultClicked(final DialogInterface dialogInterface, int i) {
        resetFilter();
    }

    /**
     * Runs on each switch click and saves the switch state at once, not on Filtrar. Turning it on
     * stores AppSettings.allPlatforms as the platform set; turning it off leaves the saved set as
     * it is. The label and spinner stay hidden while the switch is on.
     */
    private void onAllPlatformsClicked(View view) {
        AppSettings.setAllPlatforms(allPlatformsSwitch.isChecked());
        if (allPlatformsSwitch.isChecked()) {
            AppSettings.setPlatforms(AppSettings.allPlatforms);
        }
        platformLabel.setVisibility(allPlatformsSwitch.isChecked() ? View.GONE : View.VISIBLE);
        platformSpinner.setVisibility(allPlatformsSwitch.isChecked() ? View.GONE : View.VISIBLE);
    }

    /**
     * Creates an instance of the dialog holding a weak reference to the given listing fragment.
     * @param gameListFragment fragment whose listing is filtered
     * @return the new dialog fragment
     */
    public static FilterDialogFragment newInstance(ListingTabsFragment gameListFragment) {
        // The object returned is the FilterViewFragment subclass, which assigns the views in its r
        // method. setRetainInstance keeps this instance, with gameListRef and the fields, across
        // configuration changes.
        final FilterDialogFragment fragment = new FilterViewFragment();
        fragment.gameListRef = new WeakReference<>(gameListFragment);
        fragment.setRetainInstance(true);
        return fragment;
    }

    /**
     * Action on clicking filter button, apply the filter on game listing.
     */
    void applyFilter() {
        ListingTabsFragment gameListFragment = gameListRef.get();
        // Both the listing fragment and a live dialog are needed; otherwise nothing is saved and
        // the dialog stays open.
        if (gameListFragment != null && getDialog() != null) {
            // The chosen int values are turned back into enum constants before saving.
            AppSettings.setPriceFilter(PriceFilter.fromValue(priceRange));
            AppSettings.setOrderFilter(SortOrder.fromValue(sortOrder));
            // Reads the platform set that the switch and the platform listener already saved,
            // writes it back, and copies it into both platform fields of the listing fragment.
            gameListFragment.mFiltroPlataforma = AppSettings.getPlatforms();
            AppSettings.setPlatforms(gameListFragment.mFiltroPlataforma);
            gameListFragment.mPlataformas = gameListFragment.mFiltroPlataforma;
            // The dialog is dismissed first, then the host, cast to DashboardActivity, is asked to
            // navigate to item 0 with R.id.nav_juegos.
            dismiss();
            ((DashboardActivity) getActivity()).navigateToItem(0, R.id.nav_juegos);
        }
    }

    /**
     * Action on clicking the default button, reset the filter.
     */
    void resetFilter() {
        ListingTabsFragment gameListFragment = gameListRef.get();
        if (gameListFragment != null && getDialog() != null) {
            AppSettings.setPriceFilter(PriceFilter.TODOS);
            AppSettings.setOrderFilter(SortOrder.POPULARIDAD);
            // Copies the listing fragment's current platform filter into its platform field
            // without reading AppSettings.
            gameListFragment.mPlataformas = gameListFragment.mFiltroPlataforma;
            dismiss();
            ((DashboardActivity) getActivity()).navigateToItem(0, R.id.nav_juegos);
        }
    }

    /**
     * Initialises the dialog's views from the saved filter settings.
     */
    void setupViews() {

        // Called from each onResume, so listeners are installed again on the same views every time
        // the dialog resumes.
        ListingTabsFragment gameListFragment = gameListRef.get();
        if (gameListFragment == null) {
            return;
        }

        // The fields start from the saved settings, so order or price picks that were not applied
        // with Filtrar are dropped on each resume.
        gameListFragment.mFiltroPlataforma = AppSettings.getPlatforms();
        sortOrder = AppSettings.getOrderFilter().getValue();
        priceRange = AppSettings.getPriceFilter().getValue();

        // Visibility follows the switch the same way onAllPlatformsClicked sets it.
        allPlatformsSwitch.setChecked(AppSettings.isAllPlatforms());
        platformLabel.setVisibility(allPlatformsSwitch.isChecked() ? View.GONE : View.VISIBLE);
        platformSpinner.setVisibility(allPlatformsSwitch.isChecked() ? View.GONE : View.VISIBLE);
        allPlatformsSwitch.setOnClickListener((View v) -> onAllPlatformsClicked(v));

        /* Setting up plaformSelector */
        String[] plataformasOptions = getResources().getStringArray(R.array.plataformasOptions);
        String[] plataformasValues = getResources().getStringArray(R.array.plataformasValues);
        // Turns saved platform values into option indices. plataformasValues runs parallel to
        // plataformasOptions, so if the saved set holds the values at positions 1 and 3, the array
        // becomes [1, 3]. The loop runs over plataformasOptions.length positions, so
        // plataformasValues must be at least that long.
        int[] selectedPlataformas = new int[AppSettings.getPlatforms().size()];
        int cnt = 0;
        for (int i = 0; i < plataformasOptions.length; i++) {
            if(AppSettings.getPlatforms().contains(plataformasValues[i])) {
             selectedPlataformas[cnt] = i;
             cnt++;
            }
        }
        platformSpinner.setTitle(R.string.selectorplataforma);
        platformSpinner.setPositiveText(R.string.ok);
        platformSpinner.setNegativeText(R.string.cerrar);
        platformSpinner.setItems(plataformasOptions);
        platformSpinner.setMultiSelect(false);
        platformSpinner.setSelection(selectedPlataformas);
        platformSpinner.setListener(new MultiSelectSpinner.SelectionListener() {
            @Override
            public void onIndicesSelected(List<Integer> selectedIndices) {
                // Rebuilds the platform set from the chosen indices, writes it to AppSettings at
                // once, and sets it on the listing fragment captured from setupViews.
                HashSet<String> sel = new HashSet<>();
                for(Integer ind : selectedIndices) {
                    sel.add(plataformasValues[ind]);
                }
                AppSettings.setPlatforms(sel);
                gameListFragment.mFiltroPlataforma = sel;
            }

            // Only index-based selection is used; string callbacks are ignored.
            @Override
            public void onStringsSelected(List<String> selectedStrings) {
                // do nothing
            }
        });

        /* Setting up sortSpinner */
        SortOrder[] ordersValues = {SortOrder.POPULARIDAD, SortOrder.POR_PRECIO_ASC, SortOrder.POR_PRECIO_DESC,
                SortOrder.ALFABETICO_ASC, SortOrder.ALFABETICO_DESC, SortOrder.F_LANZ_ASC,
                SortOrder.F_LANZ_DESC};
        // The order of ordersValues defines the spinner positions. The listener and
        // findSortOrderPosition both index this one array, so they stay in step if entries are
        // reordered.
        ArrayAdapter<SortOrder> orderAdapter = new ArrayAdapter<>(getActivity(), android.R.layout.simple_spinner_item, ordersValues);
        orderAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        sortSpinner.setAdapter(orderAdapter);
        // Selects the saved order, or the first entry, POPULARIDAD, when no value matches.
        sortSpinner.setSelection(findSortOrderPosition(ordersValues));
        sortSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // Only the field changes; nothing reaches AppSettings until Filtrar.
                sortOrder = ordersValues[position].getValue();
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });

        /* Setting up priceSpinner */
        PriceFilter[] pricesValues = {PriceFilter.TODOS, PriceFilter.MENOR_10, PriceFilter.MENOR_20, PriceFilter.MENOR_30};
        ArrayAdapter<PriceFilter> priceAdapter = new ArrayAdapter<>(getActivity(), android.R.layout.simple_spinner_item, pricesValues);
        priceAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        priceSpinner.setAdapter(priceAdapter);
        priceSpinner.setSelection(findPriceFilterPosition(pricesValues));
        priceSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // Only the field changes here; applyFilter saves it.
                priceRange = pricesValues[position].getValue();
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });
    }

    /**
     * Method to refresh and reapply the previously applied filters when user returns to the dialog.
     */
    @Override
    public void onResume() {
        super.onResume();
        // The views are found in onCreateDialog, which runs before onResume, so setupViews finds
        // them assigned.
        setupViews();
    }

    /**
     * Method to generate dialog.
     */
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        ListingTabsFragment fragment = gameListRef.get();
        // With no listing fragment no dialog is built, and no views are looked up.
        if (fragment == null) {
            return null;
        }
        final LayoutInflater inflater = getActivity().getLayoutInflater();

        // Inflated without a parent because the dialog hosts the view.
        dialogView = inflater.inflate(R.layout.filtro_listado_juegos, null);

        // The builder uses the listing fragment's activity as its context.
        MaterialAlertDialogBuilder alertDialogBuilder = new MaterialAlertDialogBuilder(fragment.getActivity());
        alertDialogBuilder.setTitle("Filtro del listado");
        alertDialogBuilder.setView(dialogView);

        alertDialogBuilder.setPositiveButton("Filtrar", (d, w) -> onFilterClicked(d, w));

        alertDialogBuilder.setNeutralButton("Cerrar", (d, i) -> cancel(d, i));

        alertDialogBuilder.setNegativeButton("Por defecto", (d, i) -> onDefaultClicked(d, i));

        AlertDialog alertDialog = alertDialogBuilder.show();
        // The views are children of dialogView, so they are found there directly after show().
        sortSpinner = dialogView.findViewById(R.id.filtroOrden);
        priceSpinner = dialogView.findViewById(R.id.filtroPrecio);
        platformSpinner = dialogView.findViewById(R.id.filtroPlataforma);
        allPlatformsSwitch = dialogView.findViewById(R.id.filtroTodasPlataformas);
        platformLabel =  dialogView.findViewById(R.id.filtroPlataformaTxt);

        return alertDialog;
    }

}
