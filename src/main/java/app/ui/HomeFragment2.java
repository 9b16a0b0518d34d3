/*
 * A dashboard home screen that fills child containers with an offers list, promotions, news and
 * two configurable game carousels, all added in one child-fragment transaction. The two carousel
 * sections read their content key from AppSettings, and a popup menu lets the user pick another
 * key, which stores it and rebuilds only that section. Child fragments report back through the
 * FragmentHost methods, which count down pendingLoaders; when the count reaches zero the
 * activity's search is opened. It also sets up the Material enter, exit and shared-element
 * transitions and applies the navigation-bar inset to the content container.
 */
package app.ui;

import com.google.android.material.transition.MaterialFadeThrough;
import com.google.android.material.transition.MaterialElevationScale;
import com.google.android.material.transition.MaterialContainerTransform;
import android.graphics.Insets;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.widget.PopupMenu;
import androidx.core.view.ViewCompat;
import androidx.core.view.WindowInsetsCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.google.android.material.button.MaterialButtonToggleGroup;
import com.mirobex.app.DashboardActivity;
import com.mirobex.app.R;
import com.mirobex.fragments.NoticiasFragment;

import util.AppSettings;
import util.AppUtils;
import util.FragmentHost;

import java.util.ArrayList;


public class HomeFragment2 extends Fragment implements FragmentHost {

    View sectionContainer1;
    View sectionContainer2;

    TextView sectionTitle1;
    TextView sectionTitle2;

    TextView headerText1;
    TextView headerText2;
    TextView headerText3;
    Button firstButton;
    Button secondButton;
    Button thirdButton;

    ViewGroup contentContainer;

    MaterialButtonToggleGroup platformToggleGroup;

    ImageView menuIconFirst;
    ImageView menuIconSecond;

    /**
     * Query handed in by newInstanceWithQuery; when non-empty, initializeFragments passes it to
     * AppUtils.handleQuery before any children are added.
     */
    String initialQuery;
    /**
     * Page size passed to each carousel; initializeFragments raises it to 30 on tablets or in
     * landscape.
     */
    int pageSize = 20;
    /**
     * Section key each carousel was last built with; loadSection compares it with the stored
     * setting to notice a change.
     */
    String sectionKeyFirst = null;
    String sectionKeySecond = null;

    /**
     * Countdown of child loaders: replaceFragment decrements it and opens search at zero, and
     * getContainerId returns its current value. showFragment counts pendingLoadersShown down the
     * same way.
     */
    int pendingLoaders = 4;
    int pendingLoadersShown = 4;

    /**
     * Guards initializeFragments so the children and listeners are set up only once per instance.
     */
    boolean initialized = false;

    public HomeFragment2() {
        // Required empty public constructor
    }

    public static HomeFragment2 newInstance() {
        HomeFragment fragment = new HomeFragment();
        Bundle args = new Bundle();
        fragment.setArguments(args);
        fragment.setRetainInstance(true);
        return fragment;
    }

    public static HomeFragment2 newInstanceWithQuery(String query) {
        HomeFragment fragment = new HomeFragment();
        fragment.initialQuery = query;
        Bundle args = new Bundle();
        fragment.setArguments(args);
        fragment.setRetainInstance(true);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setEnterTransition(new MaterialFadeThrough());
        setExitTransition(new MaterialFadeThrough());
        setReenterTransition(new MaterialElevationScale(true));

        // The container transform draws over R.id.content with a transparent scrim (color 0) and
        // runs for 500 ms.
        MaterialContainerTransform transform = new MaterialContainerTransform(getActivity(), false);
        transform.setDrawingViewId(R.id.content);
        transform.setScrimColor(0);
        transform.setDuration(500L);
        setSharedElementEnterTransition(transform);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);

        AppUtils.setupOptionsMenu(menu, getActivity());

    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Holds the enter transition until the first pre-draw, so the shared-element transform
        // starts after layout.
        postponeEnterTransition();

        // A one-shot listener fires before the first draw pass only.
        androidx.core.view.OneShotPreDrawListener.add(view, this::onDrawComplete);

        ViewCompat.setOnApplyWindowInsetsListener(view, this::onApplyInsets);
    }

    private void onDrawComplete() {
        startPostponedEnterTransition();
    }

    private WindowInsetsCompat onApplyInsets(View view, WindowInsetsCompat insets) {
        Insets navInsets = insets.getInsets(WindowInsetsCompat.Type.navigationBars()).toPlatformInsets();
        // Needs contentContainer to be set and to carry MarginLayoutParams, or the cast fails.
        ViewGroup.MarginLayoutParams layoutParams = (ViewGroup.MarginLayoutParams) contentContainer.getLayoutParams();
        layoutParams.bottomMargin = navInsets.bottom;
        contentContainer.setLayoutParams(layoutParams);

        // Returning CONSUMED stops the insets from reaching child views, so only this bottom
        // margin accounts for the navigation bar.
        return WindowInsetsCompat.CONSUMED;
    }

    void initializeFragments() {

        // Returns early when detached, since getActivity and getChildFragmentManager are used
        // below, or when already set up.
        if(!isAdded() || initialized) {
            return;
        }

        initialized = true;

        // Both counters restart at 4 for each setup pass.
        pendingLoaders = 4;
        pendingLoadersShown = 4;

        if(AppUtils.isTablet(getActivity()) || AppUtils.isLandscape(getActivity())) {
            pageSize = 30;
        }

        if(!TextUtils.isEmpty(initialQuery)) {
            AppUtils.handleQuery(getView(), initialQuery, 0);
        }

        FragmentManager fragmentManager = getChildFragmentManager();
        // Every add below and both loadSection calls share this one transaction, so all children
        // appear together at the commit at the end.
        FragmentTransaction fragTransaction = fragmentManager.beginTransaction();

        firstButton.setOnClickListener(this::onFirstButtonClick);
        secondButton.setOnClickListener(this::onSecondButtonClick);
        thirdButton.setOnClickListener(this::onThirdButtonClick);

        // An offers list already in the container is reused, and its existence is counted as a
        // finished loader via replaceFragment with position 3.
        if(fragmentManager.findFragmentById(R.id.ofertas_fragment) == null) {
            OfferListFragment offerFragment = OfferListFragment.newInstance(false);
            fragTransaction.add(R.id.ofertas_fragment, offerFragment);
            Log.d("HomeFragment", "Añadiendo fragment ofertas");

            // The toggle listener is only attached when a new offers list is created here, and it
            // captures that instance.
            platformToggleGroup.addOnButtonCheckedListener((group, checkedId, isChecked) -> onPlatformToggled(offerFragment, group, checkedId, isChecked));
        }
        else {
            replaceFragment(null, 3);
        }

        // Promotions are only added when the layout has the container and it is still empty;
        // otherwise position 4 is counted as done.
        if(getActivity().findViewById(R.id.dash_listPromociones) != null && fragmentManager.findFragmentById(R.id.dash_listPromociones) == null) {
            PromotionsFragment fragment = PromotionsFragment.newInstance();
            fragment.selectedIndex = 4;

            fragment.callback = this;

            fragTransaction.add(R.id.dash_listPromociones, fragment);
            Log.d("HomeFragment", "Añadiendo fragment promociones");
        }
        else {
            replaceFragment(null, 4);
        }
        // Same rule for news at position 5. Example: if offers, promotions and news all exist
        // already, pendingLoaders drops from 4 to 1 before the carousels are loaded.
        if(getActivity().findViewById(R.id.dash_listNoticias) != null && fragmentManager.findFragmentById(R.id.dash_listNoticias) == null) {
            NoticiasFragment noticiasFragment = NoticiasFragment.newInstance(false);
            noticiasFragment.pendingPosition = 5;
            noticiasFragment.listener = this;
            fragTransaction.add(R.id.dash_listNoticias, noticiasFragment);
            Log.d("HomeFragment", "Añadiendo fragment noticias");
        }
        else {
            replaceFragment(null, 5);
        }

        if(menuIconFirst != null) {
            menuIconFirst.setOnClickListener(this::onMenuIconFirstClick);
        }

        if(menuIconSecond != null) {
            menuIconSecond.setOnClickListener(this::onMenuIconSecondClick);
        }

        loadSection(1, fragmentManager, fragTransaction, false);
        loadSection(2, fragmentManager, fragTransaction, false);

        ViewCompat.setNestedScrollingEnabled(sectionContainer1, true);

        fragTransaction.commit();

    }

    /**
     * Builds or reuses the carousel for section 1 or 2 and returns it, or null when neither the
     * container view nor a key change calls for work. It only queues changes on the caller's
     * transaction; the caller commits.
     */
    GameCarouselFragment loadSection(int id, FragmentManager fragmentManager, FragmentTransaction fragTransaction, boolean newSection) {

        // Both the saved key and the current setting are read before anything changes, so a
        // differing pair marks the section as switched.
        String currentSectionKey = (id == 1 ? sectionKeyFirst : sectionKeySecond);

        String currentSection = (id == 1 ? AppSettings.getHomeTab() : AppSettings.getSecondHomeTab());

        View sectionContainer = (id == 1 ? sectionContainer1 : sectionContainer2);
        TextView sectionTitle = (id == 1 ? sectionTitle1 : this.sectionTitle2);
        int carouselContainerId = (id == 1 ? R.id.juegos_destacados_fragment : R.id.juegos_destacados_fragment2);

        GameCarouselFragment newFrag = null;

        boolean addFrag = false;

        // A fresh fragment is built when the container is empty or newSection is true; otherwise
        // the existing carousel is kept and only the title is updated.
        if(fragmentManager.findFragmentById(carouselContainerId) == null || newSection) {
            addFrag = true;
        }
        else {
            newFrag = (GameCarouselFragment) fragmentManager.findFragmentById(carouselContainerId);
        }

        // Each recognised key chooses the carousel type passed to newInstance together with
        // pageSize, plus a title string. OFERTAS and OFERTASAYER build the same carousel type as
        // DESTACADOS but with a different title.
        if(sectionContainer != null || (currentSectionKey != null && !currentSectionKey.equalsIgnoreCase(currentSection))) {
            if(currentSection.equalsIgnoreCase("DESTACADOS")) {
                if(newFrag == null)
                    newFrag = GameCarouselFragment.newInstance(1, pageSize);
                if(sectionTitle != null)
                    sectionTitle.setText(R.string.juegosmaspopulares);
            }
            else if(currentSection.equalsIgnoreCase("MISFAVORITOS")) {
                if(newFrag == null)
                    newFrag = GameCarouselFragment.newInstance(6, pageSize);
                if(sectionTitle != null)
                    sectionTitle.setText(R.string.misfavoritos);
            }
            else if(currentSection.equalsIgnoreCase("OFERTAS")) {
                if(newFrag == null)
                    newFrag = GameCarouselFragment.newInstance(1, pageSize);
                if(sectionTitle != null)
                    sectionTitle.setText(R.string.mejoresofertas);
            }
            else if(currentSection.equalsIgnoreCase("OFERTASAYER")) {
                if(newFrag == null)
                    newFrag = GameCarouselFragment.newInstance(1, pageSize);
                if(sectionTitle != null)
                    sectionTitle.setText(R.string.ofertasayer);
            }
            else if(currentSection.equalsIgnoreCase("NOVEDADES")) {
                if(newFrag == null)
                    newFrag = GameCarouselFragment.newInstance(7, pageSize);
                if(sectionTitle != null)
                    sectionTitle.setText(R.string.novedades);
            }
            else if(currentSection.equalsIgnoreCase("CONSOLAS")) {
                if(newFrag == null)
                    newFrag = GameCarouselFragment.newInstance(2, pageSize);
                if(sectionTitle != null)
                    sectionTitle.setText(R.string.consolas);
            }
            else if(currentSection.equalsIgnoreCase("REBAJADOSHOY")) {
                if(newFrag == null)
                    newFrag = GameCarouselFragment.newInstance(8, pageSize);
                if(sectionTitle != null)
                    sectionTitle.setText(R.string.rebajadoshoy);
            }
            else if(currentSection.equalsIgnoreCase("REBAJADOSSEMANA")) {
                if(newFrag == null)
                    newFrag = GameCarouselFragment.newInstance(9, pageSize);
                if(sectionTitle != null)
                    sectionTitle.setText(R.string.rebajadossemana);
            }

            // A new carousel gets this fragment as its listener and the section id as loadingId,
            // then replaces whatever the container held.
            if(addFrag) {
                newFrag.setIgnoreDisplay(false);
                newFrag.showTitle = true;
                newFrag.listener = this;
                newFrag.loadingId = id;
                if(AppUtils.isTablet(getActivity())) {
                    newFrag.showTitle = true;
                }

                Log.d("HomeFragment", "Remplazando fragment destacado");
                fragTransaction.replace(carouselContainerId, newFrag);
            }
            else {
                // A reused carousel counts as an already finished loader for this section id.
                replaceFragment(null, id);
            }

            // Saving the key here makes the next call see no change until the setting is edited
            // again.
            if(id == 1)
                sectionKeyFirst = currentSection;
            else
                sectionKeySecond = currentSection;
        }

        return newFrag;
    }

    /**
     * Matches the clicked title against the display names case-insensitively and saves the value
     * at the same index, so homeOptions and homeValues must line up. It always returns false.
     */
    private boolean onHomeOptionSelected(String[] options, String[] optionValues, int id, MenuItem menuItem) {

        for (int i = 0; i < options.length; i++) {
            String option = options[i];
            String value = optionValues[i];

            if(option.equalsIgnoreCase(menuItem.getTitle().toString())) {
                if(id == 1)
                    AppSettings.setHomeTab(value);
                else
                    AppSettings.setSecondHomeTab(value);

                FragmentManager fragmentManager = getChildFragmentManager();

                FragmentTransaction fragTransaction = fragmentManager.beginTransaction();

                // newSection true forces a new carousel even though the container already holds
                // one.
                loadSection(id, fragmentManager, fragTransaction, true);

                fragTransaction.commit();
            }
        }

        return false;
    }

    /**
     * Fills a popup with every option except the one already in use for this section.
     */
    void showOptionsMenu(View optionsMenuIcon, int id) {

        PopupMenu popup = new PopupMenu(getActivity(), optionsMenuIcon);
        String[] options = getResources().getStringArray(R.array.homeOptions);
        String[] optionValues = getResources().getStringArray(R.array.homeValues);

        String currentSection = (id == 1 ? AppSettings.getHomeTab() : AppSettings.getSecondHomeTab());

        // OFERTAS and OFERTASAYER are treated as DESTACADOS here. Example: with the setting on
        // OFERTAS, the entry whose value is DESTACADOS is left out while OFERTAS itself still
        // shows.
        if(currentSection.equalsIgnoreCase("OFERTASAYER") || currentSection.equalsIgnoreCase("OFERTAS")) {
            currentSection = "DESTACADOS";
        }

        for (int i = 0; i < options.length; i++) {
            String option = options[i];
            String value = optionValues[i];

            if(!currentSection.equalsIgnoreCase(value)) {
                popup.getMenu().add(option);
            }
        }

        popup.setOnMenuItemClickListener(item -> onHomeOptionSelected(options, optionValues, id, item));

        popup.show();
    }

    /**
     * Unchecking any button resets the list to GENERAL; a checked id outside the four store
     * buttons leaves the category as it was.
     */
    private void onPlatformToggled(OfferListFragment offerFragment, MaterialButtonToggleGroup group, int checkedId, boolean isChecked) {

        if(!isChecked) {
            offerFragment.setCategory(OfferListFragment.StoreCategory.GENERAL);
            return;
        }

        switch (checkedId) {
            case R.id.buttonNintendo:
                offerFragment.setCategory(OfferListFragment.StoreCategory.NINTENDO);
                break;

            case R.id.buttonTech:
                offerFragment.setCategory(OfferListFragment.StoreCategory.TECH);
                break;

            case R.id.buttonPlayStation:
                offerFragment.setCategory(OfferListFragment.StoreCategory.PLAYSTATION);
                break;

            case R.id.buttonXBox:
                offerFragment.setCategory(OfferListFragment.StoreCategory.XBOX);
                break;

            default:
                break;
        }
    }

    private void onFirstButtonClick(View view) {
        ((DashboardActivity) getActivity()).openTwitter();
    }

    private void onSecondButtonClick(View view) {
        ((DashboardActivity) getActivity()).openTelegram();
    }

    private void onMenuIconFirstClick(View view) {
        showOptionsMenu(menuIconFirst, 1);
    }

    private void onMenuIconSecondClick(View view) {
        showOptionsMenu(menuIconSecond, 2);
    }

    private void onThirdButtonClick(View view) {
        ((DashboardActivity) getActivity()).openWhatsapp();
    }

    @Override
    public void onPause() {
        super.onPause();

        // Runs each time the fragment pauses.
        AppUtils.refreshActivity(getActivity());

    }

    /**
     * Only lowers pendingLoadersShown and logs; position is used only in the log line.
     */
    @Override
    public synchronized void showFragment(Fragment fragment, int position) {
        pendingLoadersShown--;
        Log.d("HomeFragment", "MOSTRADO fragmento de carga: " + pendingLoadersShown + " id[" + position + "]");
    }

    /**
     * Counts one child as done. Example: from 4, the fourth call reaches 0 and opens search;
     * further calls take the count below zero without opening it again.
     */
    @Override
    public synchronized void replaceFragment(Fragment fragment, int position) {
        pendingLoaders--;
        Log.d("HomeFragment", "ELIMINANDO fragmento de carga: " + pendingLoaders + " id[" + position + "]");
        if(pendingLoaders == 0) {
            ((DashboardActivity) getActivity()).openSearch();
        }
    }

    @Override
    public synchronized int getContainerId(Fragment fragment) {
        Log.d("HomeFragment", "Añadiendo fragmento de carga: " + pendingLoaders);
        return pendingLoaders;
    }

    public void openNoticias() {
        ((DashboardActivity) getActivity()).navigateToItem(0, R.id.nav_noticias);
    }

    /**
     * Passes the home_ofertas view as the shared element, so the destination can run the container
     * transition from it.
     */
    public void openOfertas() {
        ArrayList<View> sharedElements = new ArrayList<>();
        sharedElements.add(getActivity().findViewById(R.id.home_ofertas));
        ((DashboardActivity) getActivity()).navigateToItemWithElements(0, R.id.nav_ofertas, sharedElements);
    }

    public void openPromociones() {
        ((DashboardActivity) getActivity()).navigateToItem(0, R.id.nav_promociones);
    }
}
