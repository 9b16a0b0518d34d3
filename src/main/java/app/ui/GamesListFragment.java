/*
 * Game list fragment that shows each Dlc as a fixed-width card in a FlexboxLayout. `newInstance`
 * builds the GamesGridFragment subclass with the games set directly on the instance. Saved state
 * keeps those games as an array across recreation. Each card carries the transition name
 * "container_juego_" plus the dlcId, and clicking it opens the detail screen with a matching
 * shared element. Entering is postponed until the first pre-draw so the container transform starts
 * after the cards are laid out. The four public flags decide whether and how the title line is
 * shown.
 */
package app.ui;

import android.app.Activity;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.google.android.flexbox.FlexboxLayout;
import com.mirobex.app.DashboardActivity;
import com.mirobex.app.R;

import model.Dlc;
import com.google.android.material.transition.MaterialContainerTransform;
import com.google.android.material.transition.MaterialElevationScale;
import com.google.android.material.transition.MaterialFadeThrough;
import util.AppUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class GamesListFragment extends Fragment {

    FlexboxLayout gamesContainer;
    List<Dlc> games;
    Boolean vertical;
    public boolean executeTask = false, showTitulo = false, showEdicionEnTitulo = false, ignoreMostrar = false;
    int renderedNumber;

    /**
     * The shared element name built here must equal the one set in `addGameItem`. For example,
     * dlcId 42 gives "container_juego_42" in both places.
     */
    private void onGameClicked(final View item, final Dlc juego, final View v) {
        final List<View> sharedElements = new ArrayList<>();
        sharedElements.add(item.findViewById(R.id.item_container));
        AppUtils.openGameDetail((DashboardActivity) getActivity(), juego, sharedElements, null, "container_juego_" + juego.dlcId);
    }

    private void onFirstDraw() {
        startPostponedEnterTransition();
    }

    public static GamesListFragment newInstance(final List<Dlc> juegos, final boolean vertical) {
        // The concrete GamesGridFragment is returned, since the games list lives only in a field
        // and the Bundle carries only "vertical".
        final GamesGridFragment fragment = new GamesGridFragment();
        fragment.games = juegos;

        final Bundle mArgs = new Bundle();
        mArgs.putBoolean("vertical", vertical);
        fragment.setArguments(mArgs);

        // Retaining the instance keeps the `games` field across configuration changes, because it
        // is not written into the arguments.
        fragment.setRetainInstance(true);

        return fragment;
    }

    @Override
    public void onCreate(@Nullable final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The saved array is used only when it is present and non-empty. Otherwise the games
        // already in the field are kept. `Arrays.asList` gives a fixed-size list.
        if(savedInstanceState != null && savedInstanceState.containsKey("juegos")) {
            final Dlc[] arrayJuegos = (Dlc[]) savedInstanceState.getSerializable("juegos");
            if(arrayJuegos != null && arrayJuegos.length > 0) {
                this.games = Arrays.asList(arrayJuegos);
            }
        }
        setEnterTransition(new MaterialFadeThrough());
        setExitTransition(new MaterialFadeThrough());
        setReenterTransition(new MaterialElevationScale(true));
        final MaterialContainerTransform transformation = new MaterialContainerTransform(getActivity(), false);
        transformation.setDrawingViewId(R.id.content);
        transformation.setScrimColor(0);
        transformation.setDuration(500);
        setSharedElementEnterTransition(transformation);
    }

    @Override
    public void onSaveInstanceState(final Bundle outState) {
        super.onSaveInstanceState(outState);
        // An empty or null list is not saved. The whole list is stored as one Serializable array,
        // so each Dlc must be serializable.
        if (games != null && !games.isEmpty())
            outState.putSerializable("juegos", games.toArray(new Dlc[0]));
    }

    @Override
    public void onViewCreated(@NonNull final View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Postponed here and resumed by `onFirstDraw` on the first pre-draw, so the transition
        // runs with the views already measured.
        postponeEnterTransition();

        androidx.core.view.OneShotPreDrawListener.add(view, this::onFirstDraw);
    }

    protected void addGameItem(final Dlc juego) {
        // The item is inflated with no parent, so its layout params are set explicitly further
        // down.
        final View item = LayoutInflater.from(getActivity()).inflate(R.layout.juegos_listado_item, null);

        androidx.core.view.ViewCompat.setTransitionName(item.findViewById(R.id.item_container), "container_juego_" + juego.dlcId);

        final ImageView image = item.findViewById(R.id.portada);
        final TextView priceLabel = item.findViewById(R.id.bottomText);
        final TextView titleTextView = item.findViewById(R.id.bottomTextNombre);

        priceLabel.setText(AppUtils.formatPrice(juego.price, getActivity()));

        // With `ignoreMostrar` set, the name and url title is always written and visibility keeps
        // the layout default. Otherwise `showTitulo` decides visibility, and `showEdicionEnTitulo`
        // shows `imageUrl`, or "Estándar" when that is empty.
        if(!ignoreMostrar) {
            if (showTitulo) {
                if (showEdicionEnTitulo)
                    titleTextView.setText(TextUtils.isEmpty(juego.imageUrl) ? "Estándar" : juego.imageUrl);
                else
                    AppUtils.setTitleText(titleTextView, juego.name, juego.url);
                titleTextView.setVisibility(View.VISIBLE);
            } else {
                titleTextView.setVisibility(View.GONE);
            }
        } else {
            AppUtils.setTitleText(titleTextView, juego.name, juego.url);
        }

        AppUtils.loadImage(getActivity(), juego.releaseDate, image);

        ((ViewGroup) item).getChildAt(0).setOnClickListener(v -> onGameClicked(item, juego, v));

        final float scale = getContext().getResources().getDisplayMetrics().density;
        // Width is 100 dp converted to pixels; at density 2.0 that gives 200 px. The 8 px bottom
        // margin is raw pixels.
        final LinearLayout.LayoutParams llParams = new LinearLayout.LayoutParams((int) (100 * scale), ViewGroup.LayoutParams.WRAP_CONTENT);
        llParams.setMargins(0, 0, 0, 8);
        item.setLayoutParams(llParams);

        gamesContainer.addView(item);
    }

    List<Dlc> getGames() {
        return games;
    }

    public void addAllGames() {
        final Activity activity = getActivity();

        // Returns before touching the activity when the fragment is not attached.
        if (!isAdded()) {
            return;
        }

        // `resetSearchState` runs before the items are added and `clearSearchState` after them, so
        // both wrap the whole batch.
        if(activity != null && activity instanceof DashboardActivity) {
            ((DashboardActivity) activity).resetSearchState();
        }

        if (getGames() != null)
        for (final Dlc juego : getGames()) {
            addGameItem(juego);
        }

        if(activity != null && activity instanceof DashboardActivity) {
            ((DashboardActivity) activity).clearSearchState();
        }
    }

    void renderGames() {
        gamesContainer.setNestedScrollingEnabled(true);
        // The counter is reset on each render.
        renderedNumber = 0;

        // When `executeTask` is set and there are no games, the flag is cleared so this branch
        // fires only once, and `addAllGames` runs instead. When the list is just empty, nothing is
        // added.
        if(executeTask && (games == null || games.isEmpty())) {
            executeTask = false;
            addAllGames();
            return;
        }
        else if(games == null || games.isEmpty()) {
            return;
        }
        for (final Dlc juego : games) {
            addGameItem(juego);
        }
    }
}
