/*
 * Shows the detail screen for one game: it fills views first from preset public fields, then from
 * a GameDetail loaded through GameDao, and wires up menus, favourite toggling, sharing, dialogs
 * and a tabbed ViewPager2. onResume calls refreshContent whenever gameId is not -1. With no game
 * loaded, refreshContent shows a shimmer placeholder and calls fetchGame, which stores the result
 * in the shared game field and then runs showContent and applyThemeColors in that order; with a
 * game already loaded it goes straight to showContent, which calls bindGame. bindGame needs the
 * view fields to be assigned beforehand, and it finishes the host activity when game is null.
 */
package app.ui;

import jp.wasabeef.picasso.transformations.BlurTransformation;
import com.google.android.material.transition.MaterialFadeThrough;
import com.google.android.material.transition.MaterialElevationScale;
import com.google.android.material.transition.MaterialContainerTransform;
import com.afollestad.materialdialogs.MaterialDialog;
import androidx.palette.graphics.Palette;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;
import androidx.core.view.ViewCompat;
import androidx.fragment.app.Fragment;
import androidx.viewpager2.widget.ViewPager2;

import com.facebook.shimmer.ShimmerFrameLayout;
import com.google.android.material.appbar.AppBarLayout;
import com.google.android.material.appbar.CollapsingToolbarLayout;
import com.google.android.material.bottomappbar.BottomAppBar;
import com.google.android.material.button.MaterialButton;
import com.google.android.material.tabs.TabLayout;
import com.google.android.material.tabs.TabLayoutMediator;
import com.hookedonplay.decoviewlib.DecoView;
import com.squareup.picasso.Picasso;
import com.mirobex.app.DashboardActivity;
import com.mirobex.app.R;

import util.AnalyticsTracker;
import util.AppSettings;
import util.AppUtils;

import api.GameDao;
import model.GameDetail;
import adapters.GameDetailPagerAdapter;
import chart.ChartView;
import chart.animation.SeriesEvent;

import java.util.ArrayList;
import java.util.List;

/**
 * Most view fields are only read in the code shown, so bindGame, applyPlaceholders and the
 * lifecycle methods depend on them being assigned before they run.
 */
public class GameDetailFragment4 extends Fragment {

	/**
	 * The value -1 means there is no game, and onResume, toggleFavorite and showAlertDialog then
	 * do nothing; because this is an Integer, a null value would throw NullPointerException when
	 * those checks unbox it.
	 */
	public Integer gameId;
	public String title;
	public String subtitle;
	public String platformId;
	public String coverUrl;
	public String description;
	/**
	 * Stays null until fetchGame assigns it, so the menu handlers check it before using it.
	 */
	GameDetail game;

	View loadingView;

	DecoView gaugeOne;

	DecoView gaugeTwo;

	LinearLayout scoreOneContainer;

	TextView scoreOneValue;

	LinearLayout scoreTwoContainer;

	TextView scoreTwoValue;

	TextView titleView;

	TextView descriptionView;

	View platformView;

	Toolbar toolbar;

	BottomAppBar bottomBar;

	ImageView coverImage;

	MaterialButton favoriteButton;

	ImageView fullBlurImage;

	ImageView blurBackground;

	ViewPager2 viewPager;

	TabLayout tabLayout;
	GameDetailPagerAdapter pagerAdapter;
	boolean needsRefresh = false;

	AppBarLayout appBar;

	View headerView;

	TabLayout tabBar;

	ImageView platformIcon;

	ViewGroup detailContainer;

	ShimmerFrameLayout shimmerLayout;

	CollapsingToolbarLayout collapsingToolbar;

	/**
	 * Set in onCreateOptionsMenu; bindGame checks it alongside bottomBar.
	 */
	Menu optionsMenu;
	private MenuItem shareMenuItem;
	private MenuItem favMenuItem;
	private ImageButton favImageButton;
	/**
	 * applyThemeColors returns before touching any view while this is null.
	 */
	private final Palette colorScheme = null;
	/**
	 * Kept so that the next bindGame can detach the previous link between tabLayout and viewPager
	 * before it attaches a new one.
	 */
	private TabLayoutMediator mediator;

	public MaterialButton actionButton;

	TextView scoreOneLabel;

	TextView scoreTwoLabel;

	List<Uri> imageUris = new ArrayList<>();

	@Override
	public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = super.onCreateView(inflater, container, savedInstanceState);

		// Without this call the fragment gets no onCreateOptionsMenu, onPrepareOptionsMenu or
		// onOptionsItemSelected callbacks.
		setHasOptionsMenu(true);

		return view;
	}

	@Override
	public void onCreateOptionsMenu(@NonNull Menu menu, @NonNull MenuInflater inflater) {
		super.onCreateOptionsMenu(menu, inflater);
		optionsMenu = menu;
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		needsRefresh = false;
	}

	@Override
	public void onPrepareOptionsMenu(Menu menu) {
		super.onPrepareOptionsMenu(menu);

		// Guards against a null menu before any findItem call.
		if (menu == null)
			return;

		if (menu.findItem(R.id.menu_item_fav) != null) {
			favMenuItem = menu.findItem(R.id.menu_item_fav);
			if (game != null) {
				// A filled star marks game.available as true and an outlined star marks it false;
				// the tint that follows uses the same flag to pick between two colour resources.
				favMenuItem.setIcon(game.available ? R.drawable.ic_black_star_fill_24 : R.drawable.ic_black_star_border_24);
				AppUtils.tintMenuItem(game.available ? favMenuItem : favMenuItem, getResources().getColor(game.available ? R.color.naranjaMirobex : R.color.mirobex_text_secondary));
			}
		}

		MenuItem webMenuIem = menu.findItem(R.id.menu_item_web);

		if (menu.findItem(R.id.menu_item_share) != null) {
			shareMenuItem = menu.findItem(R.id.menu_item_share);
		}
	}

	@Override
	public boolean onOptionsItemSelected(@NonNull MenuItem item) {
		// Returns true for every item, including ids that the switch does not handle, so this
		// fragment always consumes the selection.
		super.onOptionsItemSelected(item);

		switch (item.getItemId()) {
			case R.id.menu_item_info:
				showRatingDialog();
				break;
			case R.id.menu_item_grafico:
				showChart();
				break;
			case R.id.menu_item_fav:
				toggleFavorite();
				break;
			case R.id.menu_item_web:
				// The web item opens game.thumbnail with a fixed query suffix appended, and only
				// once a game is loaded.
				if (game != null)
					AppUtils.openUrl(getActivity(), game.thumbnail + "?ignoreMirobexApp");
				break;
			case R.id.menu_item_share:
				shareGame();
				break;
		}
		return true;
	}

	@Override
	public void onCreate(@Nullable Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// The forward shared-element transition morphs the R.id.content target over 500 ms, while
		// the list fades through on enter and exit and scales back on reenter.
		MaterialContainerTransform containerTransform = new MaterialContainerTransform();
		containerTransform.addTarget(R.id.content);
		containerTransform.setDuration(500);
		setSharedElementEnterTransition(containerTransform);
		setEnterTransition(new MaterialFadeThrough());
		setExitTransition(new MaterialFadeThrough());
		setReenterTransition(new MaterialElevationScale(true));

		// The return transition is built separately with the entering flag set to false, so the
		// morph runs in reverse when going back.
		MaterialContainerTransform containerTransform2 = new MaterialContainerTransform(getActivity(), false);
		containerTransform2.addTarget(R.id.content);
		containerTransform2.setDuration(500);
		setSharedElementReturnTransition(containerTransform2);
	}

	/**
	 * Fills views from the preset fields so the screen shows something before the fetch finishes;
	 * each view changes only when its value is non-empty, and otherwise the layout defaults stay.
	 * Note that subtitle, not title, goes into titleView.
	 */
	void applyPlaceholders() {

		if (!TextUtils.isEmpty(subtitle))
			titleView.setText(subtitle);

		if (!TextUtils.isEmpty(platformId)) {
			if (platformIcon != null)
				platformIcon.setImageResource(AppUtils.getPlatformIconRes(getActivity(), platformId));
			platformView.setVisibility(View.VISIBLE);
		}

		if (!TextUtils.isEmpty(description)) {
			descriptionView.setVisibility(View.VISIBLE);
			descriptionView.setText(description);
		}

		if (!TextUtils.isEmpty(coverUrl))
			Picasso.get().load(coverUrl).noFade().into(coverImage);
	}

	void applyThemeColors() {

		// getActivity is used for every colour lookup below, so the method stops when the fragment
		// is not attached.
		if (getActivity() == null || !isAdded())
			return;

		if (colorScheme == null)
			return;

		titleView.setTextColor(colorScheme.getMutedColor(ContextCompat.getColor(getActivity(), R.color.md_theme_onSurface)));

		// Light mode only: the label background becomes the palette's dark vibrant colour, falling
		// back to the primary colour resource.
		if (scoreOneLabel != null && !AppUtils.isNightMode(getActivity())) {
			scoreOneLabel.setBackgroundDrawable(new ColorDrawable(colorScheme.getDarkVibrantColor(ContextCompat.getColor(getActivity(), R.color.mirobex_primary))));
			// An alpha of 55 out of 255 leaves roughly 22 percent opacity, so the label text stays
			// readable on the tint.
			scoreOneLabel.getBackground().setAlpha(55);
		}

		if (scoreTwoLabel != null && !AppUtils.isNightMode(getActivity())) {
			scoreTwoLabel.setBackgroundDrawable(new ColorDrawable(colorScheme.getDarkVibrantColor(ContextCompat.getColor(getActivity(), R.color.mirobex_primary))));
			scoreTwoLabel.getBackground().setAlpha(55);
		}

		if (this.tabBar != null && !AppUtils.isNightMode(getActivity())) {
			this.tabBar.setBackgroundColor(colorScheme.getDarkVibrantColor(ContextCompat.getColor(getActivity(), R.color.mirobex_primary)));

		}

		if ((AppUtils.isTablet(getActivity()) || AppUtils.isLargeScreen(getActivity())) && !AppUtils.isNightMode(getActivity())) {
			if (this.tabLayout != null) {
				this.tabLayout.setBackgroundColor(colorScheme.getDarkVibrantColor(ContextCompat.getColor(getActivity(), R.color.mirobex_primary)));
				this.tabLayout.getBackground().setAlpha(55);
			}
		}

		// Darkens the vibrant colour by scaling the HSV value by 0.8; for example, a value of 1.0
		// becomes 0.8 while hue and saturation are kept.
		float[] hsv = new float[3];
		Color.colorToHSV(colorScheme.getVibrantColor(ContextCompat.getColor(getActivity(), R.color.mirobex_primary)), hsv);
		hsv[2] *= 0.8f; // value component
		int color = Color.HSVToColor(hsv);
	}

	public void showAlertDialog(final AlertListFragment type) {
		// Alerts need a non-empty stored username and password; otherwise the login dialog is
		// shown. The alert is added without a container, under the tag DIALOG-ALERT.
		if (gameId != -1) {
			if (AppSettings.getUsername() != null && AppSettings.getUsername().length() != 0 && AppSettings.getPassword() != null && AppSettings.getPassword().length() != 0) {
				BaseGameFragment alert = BaseGameFragment.newInstance(game, type);
				getChildFragmentManager().beginTransaction().add(alert, "DIALOG-ALERT").commit();
			} else {
				AppUtils.showLoginDialog(getActivity(), false);
			}
		}
	}

	public void showContent() {
		// Leaves when detached, because bindGame and the loading helpers need the activity.
		if (!isAdded()) return;
		bindGame();
		if (TextUtils.isEmpty(platformId))
			AppUtils.hideView(platformView);
		AppUtils.hideLoading(getActivity());
		shimmerLayout.stopShimmer();
		shimmerLayout.setVisibility(View.GONE);
	}

	void refreshContent() {

		if (!isAdded()) return;

		// With no game loaded, the shimmer replaces the pager until fetchGame binds the data; the
		// platform row is hidden only when no preset platformId exists.
		if (game == null) {
			loadingView.setVisibility(View.GONE);
			if (TextUtils.isEmpty(platformId))
				platformView.setVisibility(View.GONE);
			shimmerLayout.setVisibility(View.VISIBLE);
			viewPager.setVisibility(View.GONE);
			shimmerLayout.startShimmer();
			AppUtils.showLoading(getActivity());
			fetchGame();
		} else {
			showContent();
		}
	}

	public void onAlertRequested(AlertListFragment type) {
		showAlertDialog(type);
	}

	@Override
	public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		// blurBackground is looked up in the activity layout, not the fragment view, so its
		// visibility is switched in onStop and onResume.
		blurBackground = getActivity().findViewById(R.id.blur_portada);

		// The transition name must equal the one set on the source view, built from the same
		// prefix and gameId, for the container transform to pair the two views.
		ViewCompat.setTransitionName(getView().findViewById(R.id.detalle_container), "container_juego_" + gameId);
		// The enter transition waits until the first pre-draw of the view, so it starts only after
		// the layout has been measured.
		postponeEnterTransition();
		androidx.core.view.OneShotPreDrawListener.add(view, this::refreshOnDraw);
	}

	@Override
	public void onStop() {
		// When the layout has no fullBlurImage, bindGame tinted the search bar and turned on
		// immersive mode in the activity; this undoes both.
		if (fullBlurImage == null) {
			((DashboardActivity)getActivity()).restoreSearchBarTint();
			((DashboardActivity)getActivity()).setImmersiveMode(false);
		}

		blurBackground.setVisibility(View.GONE);
		super.onStop();
	}

	@Override
	public void onStart() {
		super.onStart();
	}

	@Override
	public void onResume() {
		super.onResume();
		if (gameId != -1) {
			refreshContent();
		}

		// Pairs with onStop, which hides the activity-level blur view.
		if (fullBlurImage == null)
			blurBackground.setVisibility(View.VISIBLE);
	}

	private void refreshOnDraw() {
		startPostponedEnterTransition();
	}

	/**
	 * Returning false lets the menu's normal dispatch continue after the share intent starts.
	 */
	private boolean onShareToolbarItemClick(MenuItem item) {
		shareGame();
		return false;
	}

	private boolean onShareItemClick(MenuItem item) {
		shareGame();
		return false;
	}

	/**
	 * Dereferences game, so it may only run after bindGame has set the listener. The text is the
	 * display title, the original title when non-empty, then a dash and the publisher, and
	 * game.releaseDate is passed as the first argument.
	 */
	void onCoverClick(View view) {
		AppUtils.sendEmail(getActivity(), game.releaseDate, AppUtils.getDisplayTitle(game.title , game.coverUrl) + " " + (game.originalTitle != null && game.originalTitle.length() > 0 ? game.originalTitle : "") + " - " + game.publisher);
	}

	/**
	 * Builds a plain-text ACTION_SEND for the chooser. With a game, the title extra combines the
	 * display title, the original title in parentheses when present, the publisher unless preorder
	 * is set, and a fixed suffix, and the text is game.thumbnail; without a game only a fixed site
	 * address is sent.
	 */
	private void shareGame() {

		Intent intent;
		String text;

		if (game != null) {
			intent = new Intent(android.content.Intent.ACTION_SEND);
			intent.setType("text/plain");

			intent.putExtra(Intent.EXTRA_TITLE, AppUtils.getDisplayTitle(game.title , game.coverUrl) + (game.originalTitle != null && !game.originalTitle.isEmpty() ? " (" + game.originalTitle + ")" : "") + " " + (!game.preorder ? "para " + game.publisher : "") + " en Ludomart");
			text = game.thumbnail;
		} else {
			intent = new Intent(android.content.Intent.ACTION_SEND);
			intent.setType("text/plain");
			text = "https://www.ludomart.example";
		}

		intent.putExtra(Intent.EXTRA_TEXT, text);
		startActivity(Intent.createChooser(intent, null));
	}

	/**
	 * An IllegalAccessException result means the credentials were refused, so the login dialog is
	 * shown instead. Any other result must be a Boolean, because other types throw
	 * ClassCastException at the cast: true shows the added message, the favorite_on icon and the
	 * accent tint.
	 */
	void onFavoriteResult(Object object) {

		if (!isAdded())
			return;

		if (object instanceof IllegalAccessException) {
			AppUtils.hideLoading(getActivity());
			AppUtils.showLoginDialog(getActivity(), false);
			return;
		}

		AppUtils.hideLoading(getActivity());

		if (loadingDialog != null && loadingDialog.isShowing())
			loadingDialog.dismiss();

		AppUtils.showMessage(getView(), ((Boolean) object).booleanValue() ?
				R.string.detalle_favs_added : R.string.detalle_favs_removed, -1);

		boolean favorite = ((Boolean) object).booleanValue();

		if (favoriteButton != null) {
			favoriteButton.setIcon(getResources().getDrawable(favorite ?
					R.drawable.favorite_on : R.drawable.favorite_off));
			favoriteButton.setIconTint(ColorStateList.valueOf(favorite ? getResources().getColor(R.color.colorAccent) : getResources().getColor(R.color.md_theme_onSurface)));
		}
	}

	void updateFavorite() {
		// Calls GameDao directly and hands the result straight to onFavoriteResult; it
		// dereferences game, so the game must already be loaded.
		Object obj = GameDao
				.changeFavorite(AppSettings.getUsername(),
						AppSettings.getPassword(), game.gameId);
		onFavoriteResult(obj);
	}

	void toggleFavorite() {
		if (gameId != -1) {
			// Requires a non-empty username and password before showing the loading indicator;
			// onFavoriteResult hides that indicator again.
			if (AppSettings.getUsername() != null && AppSettings.getUsername().length() != 0 && AppSettings.getPassword() != null && AppSettings.getPassword().length() != 0) {
				AppUtils.showLoading(getActivity());
				updateFavorite();
			} else {
				AppUtils.showLoginDialog(getActivity(), false);
			}
		}
	}

	public void fetchGame() {
		// The fetch uses the stored country, currency and credentials. The order of the calls that
		// follow matters: showContent binds data before applyThemeColors, and a null result makes
		// bindGame finish the activity.
		game = GameDao.getGameInfo(gameId, AppSettings.getCountryCode(), AppSettings.getCurrency(), AppSettings.getUsername(), AppSettings.getPassword());
		showContent();
		applyThemeColors();
	}

	public static GameDetailFragment4 newInstance(int gameId, String title, String coverUrl , String platformId, String edition, String shared) {

		// Only non-null strings are stored, under the keys shown, and the game id is always stored
		// under id.
		Bundle arguments = new Bundle();
		GameDetailFragment fragment = new GameDetailFragment();
		arguments.putInt("id", gameId);
		if (coverUrl != null)
			arguments.putString("urlImage", coverUrl);

		if (title != null)
			arguments.putString("juegoName", title);

		if (platformId != null)
			arguments.putString("idPlataforma", platformId);

		if (shared != null)
			arguments.putString("idShared", shared);

		if (edition != null)
			arguments.putString("edicion", edition);

		fragment.setArguments(arguments);
		// The retained instance survives configuration changes, so its fields outlive activity
		// recreation.
		fragment.setRetainInstance(true);

		// Each new instance adds 2 to the rating score kept in AppSettings.
		AppSettings.addRatingScore(2);

		return fragment;
	}

	/**
	 * Dismissed in onFavoriteResult only when it is showing.
	 */
	private MaterialDialog loadingDialog;

	public void bindGame() {

		if (!isAdded()) return;

		final DashboardActivity activity = (DashboardActivity) getActivity();

		// A missing game finishes the whole host activity rather than showing an empty screen.
		if (game == null) {
			activity.finish();
			return;
		}

		if (isDetached()) return;

		// Without a blur view in the fragment layout, the activity's search bar is tinted for the
		// overlay and immersive mode is turned on, and onStop reverts both.
		if (fullBlurImage == null) {
			((DashboardActivity)getActivity()).tintSearchBarForOverlay();
			((DashboardActivity) getActivity()).setImmersiveMode(true);
		}

		AnalyticsTracker.forContext(getActivity()).logViewItem(game);

		viewPager.setVisibility(View.VISIBLE);
		titleView.setText(AppUtils.getDisplayTitle(game.title , game.coverUrl));
		if (AppUtils.isTablet(getActivity()))
			titleView.setVisibility(View.VISIBLE);

		// The toolbar share item gets a listener only when the toolbar is visible and has that
		// item.
		if (this.toolbar != null && this.toolbar.getVisibility() != View.GONE && this.toolbar.getMenu() != null && this.toolbar.getMenu().findItem(R.id.menu_item_share) != null)	{
			this.toolbar.getMenu().findItem(R.id.menu_item_share).setOnMenuItemClickListener(this::onShareItemClick);
		}

		if (optionsMenu == null && this.bottomBar != null) {
			this.bottomBar.getMenu();
		}

		if (this.bottomBar != null) {
			Menu menu = this.bottomBar.getMenu();
			int resource = game.available ? R.drawable.ic_black_star_fill_24 : R.drawable.ic_black_star_border_24;

			// When the bottom bar menu has no fav item, a view with the same id in the fragment
			// layout is used instead.
			if (menu.findItem(R.id.menu_item_fav) != null) {
				favMenuItem = menu.findItem(R.id.menu_item_fav);
				favMenuItem.setIcon(resource);
			} else {
				favImageButton = getView().findViewById(R.id.menu_item_fav);
				favImageButton.setImageResource(resource);
			}
			AppUtils.tintMenuItem(favMenuItem, game.available ? getResources().getColor(R.color.naranjaMirobex) : getResources().getColor(R.color.mirobex_text_secondary));

			MenuItem webMenuItem = menu.findItem(R.id.menu_item_web);
			if (menu.findItem(R.id.menu_item_share) != null) {
				shareMenuItem = menu.findItem(R.id.menu_item_share);
				shareMenuItem.setOnMenuItemClickListener(this::onShareToolbarItemClick);
			}
		}

		favoriteButton.setIcon(getResources().getDrawable(game.available ? R.drawable.favorite_on : R.drawable.favorite_off));
		favoriteButton.setIconTint(ColorStateList.valueOf(game.available ? getResources().getColor(R.color.colorAccent) : getResources().getColor(R.color.md_theme_onSurface)));

		// Two Picasso loads: the cover comes from game.releaseDate, and game.region is blurred
		// with radius 25 and sampling 1 into fullBlurImage when present, else into the activity's
		// blur view.
		Picasso.get().load(game.releaseDate).noFade().noPlaceholder().into(coverImage);
		Picasso.get().load(game.region).transform(new BlurTransformation(getActivity(), 25, 1)).fit().centerCrop().into(fullBlurImage != null ? fullBlurImage : blurBackground);

		coverImage.setOnClickListener(this::onCoverClick);

		// A preset description takes precedence; otherwise originalTitle is shown, and the view is
		// hidden when both are empty.
		if (TextUtils.isEmpty(description)) {
			if (!TextUtils.isEmpty(game.originalTitle)) {
				descriptionView.setVisibility(View.VISIBLE);
				descriptionView.setText(game.originalTitle);
			} else {
				descriptionView.setVisibility(View.GONE);
			}
		}

		if (platformIcon != null)
			platformIcon.setImageResource(AppUtils.getPlatformIconRes(getActivity(), game.description));

		// The gauges are filled only when the current price amount is above zero. The currency
		// string is passed to Color.parseColor, which throws IllegalArgumentException on text it
		// cannot parse. The amount is rounded onto a 0 to 100 range, so 72.6 is shown as 73 and
		// drawn as 73 of 100.
		if ((game.currentPrice != null && game.currentPrice.amount > 0)) {
			if (scoreOneContainer != null) {
				if (game.currentPrice != null) {
					if (!TextUtils.isEmpty(game.currentPrice.currency)) {
						scoreOneContainer.setBackgroundColor(Color.parseColor(game.currentPrice.currency));
						gaugeOne.addSeries(new ChartView.Builder(Color.parseColor(game.currentPrice.currency)).setRange(0, 100, Math.round(game.currentPrice.amount)).setInitialVisibility(false).setLineWidth(2).build());
						// The series starts hidden, then a show event after a 1000 ms delay
						// animates it in over 1000 ms.
						gaugeOne.addEvent(new SeriesEvent.Builder(SeriesEvent.Type.EVENT_SHOW, true).setDelay(1000).setDuration(1000).build());
						scoreOneValue.setTextColor(Color.parseColor(game.currentPrice.currency));
					}

					scoreOneValue.setText(String.valueOf(Math.round(game.currentPrice.amount)));
				}

				if (game.originalPrice != null) {
					// As for the first score, an empty currency leaves the default colours.
					if (!TextUtils.isEmpty(game.originalPrice.currency)) {
						scoreTwoContainer.setBackgroundColor(Color.parseColor(game.originalPrice.currency));
						gaugeTwo.addSeries(new ChartView.Builder(Color.parseColor(game.originalPrice.currency)).setRange(0, 100, Math.round(game.originalPrice.amount)).setInitialVisibility(false).setShadowColor(Color.BLACK).setLineWidth(2).build());
						gaugeTwo.addEvent(new SeriesEvent.Builder(SeriesEvent.Type.EVENT_SHOW, true).setDelay(1000).setDuration(1000).build());
						scoreTwoValue.setTextColor(Color.parseColor(game.originalPrice.currency));
					}

					scoreTwoValue.setText(String.valueOf(Math.round(game.originalPrice.amount)));
				}
			}

			// loadingView is hidden only in this positive-price branch.
			if (loadingView != null)
				AppUtils.hideView(loadingView);
		}

		// The adapter is built once; later binds reuse it. On tablets, the languages and prices
		// fragments are also added into their own containers.
		if (viewPager.getAdapter() == null) {
			if (AppUtils.isTablet(getActivity())) {
				pagerAdapter = new GameDetailPagerAdapter(getActivity(), getChildFragmentManager(), getLifecycle(), game, true);
				pagerAdapter.addTabs(this);
				pagerAdapter.notifyDataSetChanged();
				viewPager.setAdapter(pagerAdapter);
				getChildFragmentManager().beginTransaction().add(R.id.fragment_detalle_idiomas, GameLanguagesFragment.newInstance(game, this), "fragment_detalle_idiomas").add(R.id.fragment_detalle_precios, JuegosListFragment.newInstance(game), "fragment_detalle_precios").commit();
			} else {
				pagerAdapter = new GameDetailPagerAdapter(getActivity(), getChildFragmentManager(), getLifecycle(), game, false);
				pagerAdapter.addTabs(this);
				pagerAdapter.notifyDataSetChanged();
				viewPager.setAdapter(pagerAdapter);
			}
		}

		// A new bind replaces the mediator of the last one.
		if (mediator != null) mediator.detach();
		mediator = new TabLayoutMediator(tabLayout, viewPager, (tab, position) -> configureTab(tab, position));
		mediator.attach();
		// The tab mode and colours are set on every bind, after the mediator has rebuilt the tabs.
		tabLayout.setTabMode(TabLayout.MODE_SCROLLABLE);
		tabLayout.setElevation(0);
		tabLayout.setSelectedTabIndicatorColor(getResources().getColor(R.color.colorAccent));
		tabLayout.setTabTextColors(getResources().getColor(R.color.md_theme_onSurface), getResources().getColor(R.color.colorAccent));
	}

	private void configureTab(TabLayout.Tab tab, int pos) {
		// Assumes the pager adapter is a GameDetailPagerAdapter, which bindGame always installs
		// before it attaches the mediator.
		tab.setText(((GameDetailPagerAdapter) viewPager.getAdapter()).getTitle(pos));
	}

	void showChart() {
		// Passes the current game, which may still be null if the chart item is chosen before
		// loading.
		PriceChartBottomSheet.newInstance(game).showDialog(getChildFragmentManager());
	}

	void showRatingDialog() {

		// Uses AppUtils.isLoggedIn instead of the username and password checks that the alert and
		// favourite paths use.
		if (!AppUtils.isLoggedIn()) {
			AppUtils.showLoginDialog(getActivity(), false);
		} else {

			BaseFormFragment fragment = BaseFormFragment.newInstance(game);
			((DashboardActivity) getActivity()).showDialogFragment(fragment);
		}
	}

}
