/*
 * Lists the editions of a game with their voice and text language flags, or shows an empty view
 * when the game has no editions. newInstance puts the game into the arguments under "juego" and
 * keeps the parent GameDetailFragment4 as a weak callback. showLanguages picks between the empty
 * view and the list, and LanguageAdapter builds one row per edition. A row is either a centered
 * notice built in code for digital editions or an inflated row filled from the edition's fields.
 * notifyParent asks the parent to show its rating dialog.
 */
package app.ui;

import android.content.Context;
import android.os.Bundle;
import android.text.Html;
import android.text.method.LinkMovementMethod;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.mirobex.app.R;

import model.Edition;
import model.GameDetail;
import util.AppUtils;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

public class GameLanguagesFragment extends Fragment {

    GameDetail game;
    ListView languageList;
    View emptyView;

    /**
     * The parent is held weakly so this fragment does not keep it alive; notifyParent does nothing
     * once it has been collected.
     */
    WeakReference<GameDetailFragment4> callbackRef;

    /**
     * Use this factory method to create a new instance of this fragment using the provided
     * parameters.
     *
     * @return A new instance of fragment GameLanguagesFragment.
     */
    public static GameLanguagesFragment newInstance(GameDetail game, GameDetailFragment4 callback) {
        // Use injected fragment instead
        GameLanguagesFragment fragment = new GameLanguagesInjectedFragment();
        // Setup arguments
        Bundle args = new Bundle();
        // The game is stored in the arguments, but the callback only on the field of the returned
        // instance.
        args.putSerializable("juego", game);
        // Load arguments to fragment
        fragment.setArguments(args);
        // Enable option menu for this fragment
        fragment.setRetainInstance(true);
        fragment.callbackRef = new WeakReference<>(callback);
        return fragment;
    }

    void notifyParent() {
        GameDetailFragment4 callback = callbackRef.get();
        if (callback != null) {
            callback.showRatingDialog();
        }
    }

    void showLanguages() {
        // game, emptyView and languageList must be set before this runs. An empty editions list
        // shows only emptyView; otherwise the list is shown with one row per edition.
        if (game.editions.isEmpty()) {
            emptyView.setVisibility(View.VISIBLE);
            languageList.setVisibility(View.GONE);
        } else {
            emptyView.setVisibility(View.GONE);
            languageList.setVisibility(View.VISIBLE);
            if (languageList != null) {
                // Create array adapter
                List<Edition> editions = new ArrayList<>();
                if (game.editions.isEmpty()) {
                    // Add an item of digital distribution
                    Edition digitalEd = new Edition();
                    digitalEd.isDigital = true;
                    editions.add(digitalEd);
                } else {
                    editions = game.editions;
                }
                // Because getView is overridden, the row resource given to ArrayAdapter is not
                // what the rows are built from.
                LanguageAdapter languageAdapter = new LanguageAdapter(getActivity(), R.layout.tweets_list_item, editions);
                // Assign adapter to view
                languageList.setAdapter(languageAdapter);
            }
        }
    }

    class LanguageAdapter extends ArrayAdapter<Edition> {

        public LayoutInflater inflater;

        private final Context context;
        private final List<Edition> items;

        public LanguageAdapter(Context context, int resource, List<Edition> objects) {
            super(context, resource, objects);
            this.inflater = LayoutInflater.from(context);
            this.items = objects;
            this.context = context;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            Edition item = items.get(position);
            // For a digital edition the row is built in code each time with a centered notice, and
            // convertView is not reused.
            if (item.isDigital) {
                // Digital edition shows a centered notice
                RelativeLayout noLanguage = new RelativeLayout( getActivity() );
                noLanguage.setLayoutParams( new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, AbsListView.LayoutParams.MATCH_PARENT) );
                TextView title = new TextView( getActivity() );
                title.setTextSize( 22 );
                title.setText( R.string.detalle_no_idiomas_info );
                title.setGravity( Gravity.CENTER );
                title.setGravity(Gravity.CENTER);
                title.setTextColor( getResources().getColor( R.color.azulMirobex ) );
                RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(
                    RelativeLayout.LayoutParams.MATCH_PARENT,
                    RelativeLayout.LayoutParams.WRAP_CONTENT
                );
                lp.addRule( RelativeLayout.CENTER_IN_PARENT );
                title.setLayoutParams( lp );
                noLanguage.addView(title);
                // Return custom digital
                return noLanguage;
            } else {
                // Check if the view is recycled or not
                if (convertView == null) {
                    // Init the item view
                    convertView = inflater.inflate(R.layout.juego_detalle_idiomas_fragment_item, null);
                }
                ImageView versionIcon = (ImageView) convertView.findViewById(R.id.detalle_idiomas_version_icon);
                // In this branch isDigital is false, so getVersionIcon always receives false here.
                versionIcon.setImageResource(AppUtils.getVersionIcon(item.isDigital));
                TextView versionText = (TextView) convertView.findViewById(R.id.detalle_idiomas_version_text);
                versionText.setText(item.title);
                ImageView voiceFlag = (ImageView) convertView.findViewById(R.id.detalle_idiomas_voice_flag);
                // imageUrl and description are each converted to a flag drawable by
                // AppUtils.getFlagResource, for the voice flag and the text flag respectively.
                voiceFlag.setImageResource(AppUtils.getFlagResource(item.imageUrl));
                ImageView textFlag = (ImageView) convertView.findViewById(R.id.detalle_idiomas_text_flag);
                textFlag.setImageResource(AppUtils.getFlagResource(item.description));
                // year picks the icon: 1 gives idioma_castellano, 0 gives idioma_sin_castellano,
                // and any other value, such as 2 or -1, gives idioma_parcial.
                if (item.year == 1) {
                    ImageView similarIcon = (ImageView) convertView.findViewById(R.id.detalle_idiomas_idemsp_icon);
                    similarIcon.setImageResource(R.drawable.idioma_castellano);
                } else if (item.year == 0) {
                    ImageView notSimilarIcon = (ImageView) convertView.findViewById(R.id.detalle_idiomas_idemsp_icon);
                    notSimilarIcon.setImageResource(R.drawable.idioma_sin_castellano);
                } else {
                    ImageView maybeIcon = (ImageView) convertView.findViewById(R.id.detalle_idiomas_idemsp_icon);
                    maybeIcon.setImageResource(R.drawable.idioma_parcial);
                }
                TextView text = (TextView) convertView.findViewById(R.id.detalle_idiomas_text);
                // region is parsed as HTML, and LinkMovementMethod makes any links in it respond
                // to taps.
                text.setText(Html.fromHtml(item.region));
                text.setMovementMethod(LinkMovementMethod.getInstance());
                return convertView;
            }
        }
    }
}
