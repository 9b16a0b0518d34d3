/*
 * Lists offers (`Review` items) in a RecyclerView in one of two modes fixed by `gridMode`. Full
 * mode shows category tabs, a paged list with a load-more button and three social buttons. Compact
 * mode shows a horizontal strip of default offers. `reload` checks that a view exists,
 * `requestOffers` fetches from GameDao on the calling thread, and `appendOffers` writes the result
 * into the adapter's shared `offers` list. Full mode appends one 20-item page per request. Compact
 * mode replaces the whole list.
 */
package app.ui;

import android.content.Context;
import android.graphics.Paint;
import android.os.Bundle;
import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.button.MaterialButton;
import com.google.android.material.card.MaterialCardView;
import com.google.android.material.tabs.TabLayout;
import com.squareup.picasso.Picasso;
import com.mirobex.app.DashboardActivity;
import com.mirobex.app.R;

import api.GameDao;

import util.AppUtils;

import model.Review;

import com.google.android.material.transition.MaterialContainerTransform;
import com.google.android.material.transition.MaterialElevationScale;
import com.google.android.material.transition.MaterialFadeThrough;

import java.util.ArrayList;
import java.util.List;

public class OfferListFragment extends Fragment {

	TabLayout tabLayout;
	RecyclerView recyclerView;
	View emptyState;
	MaterialButton loadMoreButton;
	View secondaryPanel;
	View tertiaryPanel;
	Button firstButton;
	Button secondButton;
	Button thirdButton;
	OfferAdapter adapter = null;
	/**
	 * Sent to GameDao as its enum name, e.g. "XBOX".
	 */
	StoreCategory selectedCategory = StoreCategory.GENERAL;
	boolean gridMode = false;
	/**
	 * One-based page number; it only affects requests in full mode.
	 */
	int page=1;

    boolean loading=false;
    /**
     * True only when the last full-mode page came back with exactly 20 items.
     */
    boolean hasMore=false;

	enum StoreCategory   {
		GENERAL,
		PLAYSTATION,
		XBOX,
		NINTENDO,
		TECH
	}

	public static OfferListFragment newInstance(boolean gridMode) {
		// Returns an OffersFragment instance. `gridMode` is set directly on the field and is not
		// stored in the empty arguments bundle.
		OfferListFragment fragment = new OffersFragment();
		fragment.setArguments(new Bundle());
		// A retained instance keeps `adapter`, `page` and `selectedCategory` across configuration
		// changes.
		fragment.setRetainInstance(true);
		fragment.gridMode = gridMode;
		return fragment;
	}

	private void onFirstButtonClick(View view) {
		((DashboardActivity)getActivity()).openTwitter();
	}
	private void onSecondButtonClick(View view) {
		((DashboardActivity)getActivity()).openTelegram();
	}
	private void onThirdButtonClick(View view) {
		((DashboardActivity)getActivity()).openWhatsapp();
	}
	/**
	 * Moves to the next page before reloading; for example, page 1 becomes 2, which requests items
	 * 20 to 39.
	 */
	private void onLoadMoreClick(View view) {
		page++;
		reload();
	}

	@Override
	public void onCreate(@Nullable Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		MaterialContainerTransform t = new MaterialContainerTransform();
		t.setScrimColor(0);
		t.setDrawingViewId(R.id.content);
		t.setDuration(500);
		setSharedElementReturnTransition(t);

		setEnterTransition(new MaterialFadeThrough());
		setExitTransition(new MaterialFadeThrough());

		setReenterTransition(new MaterialElevationScale(true));

		MaterialContainerTransform t2 = new MaterialContainerTransform(getActivity(), false);
		t2.setDrawingViewId(R.id.content);
		t2.setScrimColor(0);
		t2.setDuration(500);
		setSharedElementEnterTransition(t2);

	}

	void requestOffers() {
		// This does nothing when getActivity() returns null.
		if(getActivity()==null)
			return;
		List<Review> offers = null;
		if(!gridMode) {
			// Compact mode always asks for the default set and ignores `page`.
			offers = GameDao.getDefaultOffers(getActivity(), selectedCategory.toString());
		} else {
			// Offset is `(page-1)*20` with a limit of 20; for example, page 3 skips 40 items and
			// takes the next 20.
			offers = GameDao.getOffers(getActivity(), selectedCategory.toString(), (page-1)*20, 20);
		}
		appendOffers(offers);
	}



	public void setCategory(StoreCategory category) {
		selectedCategory = category;
		reload();
	}
	public void reload() {
		// Without an attached view, the widget fields below may be null, so nothing is requested.
		if(!isAdded() || getView() == null)
			return;
		if(gridMode)AppUtils.showLoading(getActivity());

		loading = true;

		// Hidden during a load; in full mode the scroll listener shows it again only when
		// `hasMore` is true.
		loadMoreButton.setVisibility(View.GONE);

		requestOffers();

	}

	void appendOffers(List<Review> offers) {
		// Reset before the `isAdded` check, so the flag is cleared even when the result arrives
		// after detaching.
		loading = false;
		if(!isAdded())
			return;
		// Count taken before any clearing, so the removal notice below covers the old rows.
		int offersCount = adapter.offers.size();
		if (gridMode) {
			AppUtils.hideLoading(getActivity());
			// A full page of 20 means more may exist. With 19 items, `hasMore` becomes false. A
			// category with exactly 20 offers still reports more, and the next page comes back
			// empty.
			if (offers != null && offers.size() == 20) {
				hasMore = true;
			}
			else {
				hasMore = false;
			}
		} else {
			// Compact mode replaces its contents each time instead of appending.
			adapter.offers.clear();
			adapter.notifyItemRangeRemoved(0, offersCount);
		}
		// A null result leaves the list as it is, or empty in compact mode.
		if (offers != null)
		for (Review review : offers) {
			adapter.offers.add(review);
			// Notifies once per added item so each new row is inserted individually.
			adapter.notifyItemInserted(adapter.offers.size() - 1);
		}
	}

	void setupList() {

		RecyclerView.LayoutManager layoutManager;
		if(gridMode) {
			// Portrait full mode uses a single reversed vertical list; landscape uses a 3-column
			// grid.
			if(!AppUtils.isLandscape(getActivity())) {
				layoutManager = new LinearLayoutManager(getActivity());
				((LinearLayoutManager)layoutManager).setItemPrefetchEnabled(true);
				((LinearLayoutManager)layoutManager).setOrientation(LinearLayoutManager.VERTICAL);
				((LinearLayoutManager)layoutManager).setReverseLayout(true);
			}
			else {
				layoutManager = new GridLayoutManager(getActivity(), 3);
                ((GridLayoutManager)layoutManager).setItemPrefetchEnabled(true);
			}
			tabLayout.setVisibility(View.VISIBLE);
			loadMoreButton.setVisibility(View.VISIBLE);
			secondaryPanel.setVisibility(View.VISIBLE);
			tertiaryPanel.setVisibility(View.VISIBLE);
			firstButton.setOnClickListener(this::onFirstButtonClick);
			secondButton.setOnClickListener(this::onSecondButtonClick);
			thirdButton.setOnClickListener(this::onThirdButtonClick);
			loadMoreButton.setOnClickListener(this::onLoadMoreClick);

			recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
				@Override
				public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
					// `canScrollVertically(1)` is false at the end of the list, and `dy>0` limits
					// this to downward scrolls.
					if (!recyclerView.canScrollVertically(1)&&dy>0) {
						// End of RecyclerView reached, show button if needed
						if(hasMore) {
							loadMoreButton.setVisibility(View.VISIBLE);
						}
					}
				}
			});

			tabLayout.setTabMode(TabLayout.MODE_SCROLLABLE);
			tabLayout.setSelectedTabIndicatorColor(getResources().getColor(R.color.colorAccent));
			tabLayout.setTabTextColors(getResources().getColor(R.color.md_theme_onSurface), getResources().getColor(R.color.colorAccent));
			tabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
				@Override
				public void onTabUnselected(TabLayout.Tab tab) {

				}

				@Override
				public void onTabSelected(TabLayout.Tab tab) {
					// Tab text is matched case-insensitively. Text matching no category leaves the
					// previous one selected.
					if (tab.getText().toString().equalsIgnoreCase("GENERAL"))
						selectedCategory = StoreCategory.GENERAL;
					if (tab.getText().toString().equalsIgnoreCase("PLAYSTATION"))
						selectedCategory = StoreCategory.PLAYSTATION;
					if (tab.getText().toString().equalsIgnoreCase("XBOX"))
						selectedCategory = StoreCategory.XBOX;
					if (tab.getText().toString().equalsIgnoreCase("NINTENDO"))
						selectedCategory = StoreCategory.NINTENDO;
					if (tab.getText().toString().equalsIgnoreCase("TECH"))
						selectedCategory = StoreCategory.TECH;
					// Starts the new category from page 1 with an empty list, so offers from
					// different categories are never mixed.
					page = 1;
					adapter.offers.clear();
					adapter.notifyDataSetChanged();
					reload();
				}

				@Override
				public void onTabReselected(TabLayout.Tab tab) {

				}
			});
		}
		else {
			// Compact mode uses a reversed horizontal strip and hides every full-mode control.
			layoutManager = new LinearLayoutManager(getActivity());
			((LinearLayoutManager)layoutManager).setItemPrefetchEnabled(true);
			((LinearLayoutManager)layoutManager).setOrientation(LinearLayoutManager.HORIZONTAL);
			((LinearLayoutManager)layoutManager).setReverseLayout(true);
			tabLayout.setVisibility(View.GONE);
			loadMoreButton.setVisibility(View.GONE);
			secondaryPanel.setVisibility(View.GONE);
			tertiaryPanel.setVisibility(View.GONE);
		}
		recyclerView.setLayoutManager(layoutManager);
		recyclerView.setHasFixedSize(true);



		recyclerView.setLayoutManager(layoutManager);

		// The adapter survives view recreation through the retained instance, so existing offers
		// reappear without another request.
		if(adapter==null) {
			adapter = new OfferAdapter(getActivity(), gridMode);
		}

		recyclerView.setAdapter(adapter);

		// Fetches only when nothing is loaded yet.
		if(adapter.offers==null||adapter.offers.isEmpty()) {
			reload();
		}

	}

 	/**
 	 * Binds each offer to a card. The title shows `platform`, the price shows `score`, the
 	 * struck-out price shows `averageScore`, the badge shows `source`, the image loads from
 	 * `body`, and the link opens `title`.
 	 */
 	static class OfferAdapter extends RecyclerView.Adapter<OfferViewHolder> {
		public List<Review> offers = new ArrayList<>();
		Context context;

		private boolean gridMode;

		public OfferAdapter(Context context, boolean gridMode) {
			this.context = context;
			this.gridMode = gridMode;
		}

		@Override
		public void onBindViewHolder(OfferViewHolder h, int position) {
			Review offer = offers.get(position);
			if(gridMode) {
				// In full mode the card container is forced to full width.
				ViewGroup.LayoutParams l = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
				h.container.setLayoutParams(l);
			}
			h.title.setText(offer.platform);
			h.price.setText(
					AppUtils.formatPrice(offer.score, context)
			);
			// The struck-out old price is shown only when `averageScore` is above zero. INVISIBLE
			// rather than GONE keeps the card layout the same height either way.
			if(offer.averageScore>0) {
				h.oldPrice.setVisibility(View.VISIBLE);
				h.oldPrice.setText(
						AppUtils.formatPrice(offer.averageScore, context)
				);
				// The strike flag is ORed into the existing paint flags so other flags are kept.
				h.oldPrice.setPaintFlags( h.oldPrice.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
			}
			else {
				h.oldPrice.setVisibility(View.INVISIBLE);
			}
			AppUtils.loadImage(context, h.storeIcon, offer.date);
			h.badge.setText(offer.source);
			Picasso.get()
					.load(offer.body)
					.fit()
					.centerCrop()
					.into(h.image);
			// `author` picks the card stroke colour case-insensitively; any other value gets the
			// general colour.
			if( offer.author.equalsIgnoreCase("PLAYSTATION") )
				h.card.setStrokeColor(ContextCompat.getColor(context, R.color.color_template_playstation));
			else if(offer.author.equalsIgnoreCase("XBOX")) {
				h.card.setStrokeColor(ContextCompat.getColor(context, R.color.color_template_xbox));
			}
			else if(offer.author.equalsIgnoreCase("NINTENDO")) {
				h.card.setStrokeColor(ContextCompat.getColor(context, R.color.color_template_nintendo));
			}
			else if(offer.author.equalsIgnoreCase("TECH")) {
				h.card.setStrokeColor(ContextCompat.getColor(context, R.color.color_template_tech));
			}
			else {
				h.card.setStrokeColor(ContextCompat.getColor(context, R.color.color_template_general));
			}
			// The discount-code row appears only for a non-empty `url`, shown inside a code tag
			// through `Html.fromHtml`.
			if(!TextUtils.isEmpty(offer.url)) {
				h.codeContainer.setVisibility(View.VISIBLE);
				h.codeText.setText(Html.fromHtml("Código descuento: <code>"+offer.url+"</code>", 0));
			}
			else {
				h.codeContainer.setVisibility(View.GONE);
			}

			if(!TextUtils.isEmpty(offer.language)) {
				h.infoContainer.setVisibility(View.VISIBLE);
				h.infoText.setText(offer.language);
			}
			else {
				h.infoContainer.setVisibility(View.GONE);
			}

			// Set on every bind, so a recycled holder always opens the offer it currently shows.
			h.button.setOnClickListener((v) -> {
				openOffer(offer, v);
			});

		}

		private void openOffer(Review offer, View v) {
			AppUtils.openUrl(context, offer.title);
		}

		@Override
		public OfferViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
			// Inflated against the parent for layout params but not attached, since RecyclerView
			// adds the view itself.
			View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.oferta_detalle, parent, false);
			return new OfferViewHolder(v);
		}

		@Override
		public int getItemCount() {
			return offers.size();
		}

	}

	static class OfferViewHolder extends RecyclerView.ViewHolder {

		protected ImageView image;
		protected ImageView storeIcon;
		protected TextView title;
		protected TextView price;
		protected TextView oldPrice;
		protected TextView badge;
		protected TextView codeText;
		protected Button button;
		protected MaterialCardView card;
		protected View container;
		protected View codeContainer;
		protected View infoContainer;
		protected TextView infoText;

		/**
		 * All view lookups happen once per holder, not on every bind.
		 */
		public OfferViewHolder(View v) {
			super(v);
			image = (ImageView) v.findViewById(R.id.oferta_imagen);
			storeIcon = (ImageView) v.findViewById(R.id.oferta_tienda_icono);
			title = (TextView) v.findViewById(R.id.oferta_texto);
			price = (TextView) v.findViewById(R.id.oferta_precio);
			oldPrice = (TextView) v.findViewById(R.id.oferta_precio_ant);
			badge = (TextView) v.findViewById(R.id.oferta_tsm);
			codeText = (TextView) v.findViewById(R.id.oferta_codigo_text);
			codeContainer = v.findViewById(R.id.oferta_codigo_container);
			infoText = (TextView) v.findViewById(R.id.oferta_infodescuento_text);
			infoContainer = v.findViewById(R.id.oferta_infodescuento_container);
			button = (Button) v.findViewById(R.id.oferta_boton);
			card = (MaterialCardView) v.findViewById(R.id.oferta_cardview);
			container = v.findViewById(R.id.oferta_container);
		}
	}
}
