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
		// Returns the StoreListScreen subclass. recyclerView is assigned only in that subclass's
		// r, so a bare StoreListFragment never gets a list.
		StoreListFragment blankFragment = new StoreListScreen();
		blankFragment.Z1(true);
		return blankFragment;
	}

	private void onDrawReady() {
		i2();
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		N1(new MaterialFadeThrough());
		O1(new MaterialFadeThrough());
		Y1(new MaterialElevationScale(true));

		MaterialContainerTransform animacion = new MaterialContainerTransform(w(), false);
		animacion.v0(R.id.content);
		animacion.y0(0);
		animacion.b0(500L);
		c2(animacion);
	}

	@Override 
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);

		return inflater.inflate(R.layout.tiendas_listado, null);
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);

		C1();

		// The listener stays registered, so onDrawReady runs on every draw pass, not only the
		// first.
		view.getViewTreeObserver().addOnDrawListener(() -> onDrawReady());
	}
	
	void addStores(List<ShippingInfo> shops) {
		if (l0() == false) return;
		AppUtils.hideProgress(w());
		adapter.shops.addAll(shops);
		adapter.r(0, shops.size());
	}
	
	void loadStores() {		
		// The query is keyed by country, currency and language from settings.
		List<ShippingInfo> shops = GameDao.getStores(AppSettings.getCountryCode(), AppSettings.getCurrency(),
				AppSettings.getLocale());
		addStores(shops);
	}
	
	void setupRecycler() {
		// Three columns on tablets or in landscape, otherwise two.
		boolean tablet = AppUtils.isTablet(w()) || AppUtils.isLandscape(w());
		int columnas = tablet ? 3 : 2;
		layoutManager = new GridLayoutManager(w(), columnas);
		recyclerView.setHasFixedSize(true);
		recyclerView.setLayoutManager(layoutManager);
		// The adapter outlives the view, so shops loaded earlier reappear without a reload. Only
		// an empty list shows progress and calls loadStores.
		if (adapter == null) adapter = new ShopListAdapter(w(), new ArrayList<>());
		recyclerView.setAdapter(adapter);
		if (adapter.shops.isEmpty()) {
			AppUtils.showProgress(w());
			loadStores();
		}
	}
}
