/*
 * Shows one store with a header image loaded from its logo URL, a visit button that opens
 * store.url, and a three-page tab pager. newInstance sets store directly on the field. bindStore
 * expects headerImage, visitButton, tabLayout, viewPager and rootView to be bound before it runs.
 * The enter transition is postponed in onViewCreated and started once the view is about to draw.
 * onCreate sets a container transform as the shared element return transition.
 */
package app.ui;

import androidx.palette.graphics.Palette;
import model.ShippingInfo;

import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.Target;
import com.mirobex.app.R;

import util.AppUtils;

import com.google.android.material.transition.MaterialContainerTransform;

public class StoreDetailFragment extends Fragment {

    // bound ui
    ImageView headerImage;
    Button visitButton;
    TabLayout tabLayout;
    transient ViewPager viewPager;
    transient View rootView;

    // bound data
    ShippingInfo store;
    StorePagerAdapter pagerAdapter;
    // Picasso holds its targets weakly; this keeps the logo's target alive until it loads.
    Target logoTarget;

    public StoreDetailFragment() {
        // store is held only in a field, not in an argument bundle.
        setRetainInstance(true);
    }

    private void onViewDrawn() {
        startPostponedEnterTransition();
    }

    private void onVisitClicked(View view) {
        AppUtils.openUrl(getActivity(), store.url);
    }

    public static StoreDetailFragment newInstance(ShippingInfo store) {
        // StoreDetailFragment2 is returned as this type; store is assigned to the field rather
        // than passed through setArguments.
        StoreDetailFragment2 fragment = new StoreDetailFragment2();
        fragment.store = store;
        fragment.setRetainInstance(true);

        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        MaterialContainerTransform transform = new MaterialContainerTransform();
        transform.setScrimColor(android.graphics.Color.TRANSPARENT);
        transform.setDrawingViewId(R.id.content);
        transform.setDuration(500L);
        // Only the return transition is set here; the enter transition is the one postponed in
        // onViewCreated.
        setSharedElementReturnTransition(transform);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Held until onViewDrawn calls startPostponedEnterTransition.
        postponeEnterTransition();

        StoreDetailFragment _this = this;
        // The listener removes itself, so onViewDrawn runs once, before the first draw.
        androidx.core.view.OneShotPreDrawListener.add(view, () -> _this.onViewDrawn());

    }

    void bindStore() {

        // The name is built from the store code, e.g. a code of 7 gives "tienda_detalle_7".
        androidx.core.view.ViewCompat.setTransitionName(rootView, "tienda_detalle_" + store.code);
        visitButton.setText(R.string.tienda_visitar);
        visitButton.setOnClickListener(this::onVisitClicked);

        // Pages are held by the child fragment manager, so they belong to this fragment rather
        // than to the activity.
        pagerAdapter = new StorePagerAdapter(getChildFragmentManager(), this.store);
        viewPager.setAdapter(pagerAdapter);
        tabLayout.setupWithViewPager(viewPager);
        tabLayout.setTabMode(TabLayout.MODE_SCROLLABLE);
        tabLayout.setElevation(0.0F);
        // Tab text is md_theme_onSurface normally and colorAccent when selected, the same colour
        // as the indicator.
        tabLayout.setSelectedTabIndicatorColor(getResources().getColor(R.color.colorAccent));
        tabLayout.setTabTextColors(getResources().getColor(R.color.md_theme_onSurface), getResources().getColor(R.color.colorAccent));

        // The logo is set as soon as it arrives. The colour step is posted to the UI thread and
        // re-checks isAdded() before reading resources. A failed load leaves the header and button
        // unchanged.
        Picasso.get().load(AppUtils.getStoreLogoUrl(this.store.code)).into(logoTarget = new Target() {
            @Override
            public void onBitmapLoaded(final Bitmap bitmap, Picasso.LoadedFrom from) {
                // The target can fire after the header view is gone or after the fragment is
                // detached; both cases skip the update.
                if (headerImage == null || !isAdded()) return;
                headerImage.setImageBitmap(bitmap);
                getActivity().runOnUiThread(new Runnable() { // run on UI thread
                    @Override
                    public void run() {
                        if (!isAdded()) return;
                        // Palette.generate analyses the bitmap synchronously on the thread that
                        // runs this Runnable.
                        Palette palette = Palette.generate(bitmap);
                        // mirobex_primary is the fallback passed to getDarkVibrantColor along with the logo
                        // palette.
                        visitButton.setBackgroundColor(palette.getDarkVibrantColor(getResources().getColor(R.color.mirobex_primary)));
                    }
                });
            }

            @Override
            public void onBitmapFailed(Exception e, Drawable errorDrawable) {
            }

            @Override
            public void onPrepareLoad(Drawable placeHolderDrawable) {
            }
        });
        androidx.core.view.ViewCompat.setTransitionName(rootView, "tienda_detalle_" + store.code);
    }

    /**
     * Builds all three page fragments in its constructor and returns them by position.
     */
    class StorePagerAdapter extends androidx.fragment.app.FragmentStatePagerAdapter {

        /**
         * Initialised at construction from the outer fragment's resources, so the fragment must be
         * attached when the adapter is created.
         */
        final String[] tabTitles = getResources().getStringArray(R.array.tiendas_pestanias);
        androidx.collection.SparseArrayCompat<Fragment> info = new androidx.collection.SparseArrayCompat<>();

        ShippingInfo store;

        public StorePagerAdapter(FragmentManager fm, ShippingInfo store) {
            super(fm);
            this.store = store;
            info.put(0, StoreInfoBaseFragment.newInstance(store));
            // Page 1 gets HTML built from the outer fragment's store, and page 2 gets its
            // deliveryTime text; both are shown by BaseWebFragment.
            info.put(1, BaseWebFragment.newInstance(StoreDetailFragment.this.store.buildShippingHtml(getActivity())));
            info.put(2, BaseWebFragment.newInstance(StoreDetailFragment.this.store.deliveryTime));
        }

        @Override
        public int getCount() {
            // The page count comes from the title array, while getItem serves positions 0 to 2
            // from info.
            return tabTitles.length;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return tabTitles[position];
        }

        @Override
        public Fragment getItem(int i) {
            return info.get(i);
        }

    }
}
