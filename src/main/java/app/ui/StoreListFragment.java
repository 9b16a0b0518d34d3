/*
 * Shows the store list as a grid and loads it only while the adapter is empty. newInstance returns
 * the StoreListScreen subclass with the instance retained, so the adapter and its stores survive
 * configuration changes. setupRecycler builds the grid and, when there are no shops, shows the app
 * loading indicator and calls loadStores. loadStores queries GameDao and passes the result to
 * addStores, which hides the indicator and inserts the rows.
 */
package app.ui;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import api.GameDao;
import adapters.ShopListAdapter;
import model.ShippingInfo;
import util.AppSettings;
import util.AppUtils;

import java.util.ArrayList;
import java.util.List;

import com.google.android.material.transition.MaterialContainerTransform;
import com.google.android.material.transition.MaterialElevationScale;
import com.google.android.material.transition.MaterialFadeThrough;

import com.mirobex.app.R;

/**
 * Pantalla con el listado de tiendas.
 */
public class StoreListFragment extends Fragment {

	RecyclerView recyclerView;
	ShopListAdapter adapter = null;

    private RecyclerView.LayoutManager layoutManager;


	public static StoreListFragment newInstance() {
		StoreListFragment blankFragment = new StoreListScreen();
		// A retained instance keeps fields such as adapter across configuration changes, so
		// setupRecycler reattaches it and skips the load when it already holds stores.
		blankFragment.setRetainInstance(true);
		return blankFragment;
	}

	private void onDrawReady() {
		startPostponedEnterTransition();
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setEnterTransition(new MaterialFadeThrough());
		setExitTransition(new MaterialFadeThrough());
		setReenterTransition(new MaterialElevationScale(true));

		// Shared-element transform drawn over R.id.content with no scrim, lasting 500 ms.
		MaterialContainerTransform animacion = new MaterialContainerTransform(getActivity(), false);
		animacion.setDrawingViewId(R.id.content);
		animacion.setScrimColor(0);
		animacion.setDuration(500L);
		setSharedElementEnterTransition(animacion);
	}

	@Override 
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);

		// Inflated without a parent, so the container's layout params are not applied to the root.
		return inflater.inflate(R.layout.tiendas_listado, null);
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);

		postponeEnterTransition();

		// The listener removes itself, so onDrawReady runs once, before the first draw.
		androidx.core.view.OneShotPreDrawListener.add(view, () -> onDrawReady());
	}
	
	void addStores(List<ShippingInfo> shops) {
		// Stops when the fragment is no longer attached to an activity.
		if (isAdded() == false) return;
		AppUtils.hideLoading(getActivity());
		adapter.shops.addAll(shops);
		// Reported from position 0 with the new count. setupRecycler loads only into an empty
		// adapter, so 12 stores land at positions 0 to 11.
		adapter.notifyItemRangeInserted(0, shops.size());
	}
	
	void loadStores() {		
		// The query uses the country, currency and locale from settings.
		List<ShippingInfo> shops = GameDao.getStores(AppSettings.getCountryCode(), AppSettings.getCurrency(),
				AppSettings.getLocale());
		addStores(shops);
	}
	
	void setupRecycler() {
		// Three columns on tablets or in landscape, two otherwise.
		boolean tablet = AppUtils.isTablet(getActivity()) || AppUtils.isLandscape(getActivity());
		int columnas = tablet ? 3 : 2;
		layoutManager = new GridLayoutManager(getActivity(), columnas);
		recyclerView.setHasFixedSize(true);
		recyclerView.setLayoutManager(layoutManager);
		if (adapter == null) adapter = new ShopListAdapter(getActivity(), new ArrayList<>());
		recyclerView.setAdapter(adapter);
		// Loads only when there are no stores yet; a reattached adapter with data skips both the
		// indicator and the query.
		if (adapter.shops.isEmpty()) {
			AppUtils.showLoading(getActivity());
			loadStores();
		}
	}
}
