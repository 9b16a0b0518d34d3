/*
 * Fills a game detail screen from one GameDetail. bindGame walks the fields in a fixed order and,
 * for each section, either writes values into views found through getView() or sets that section's
 * container to GONE. newInstance packs the game into the arguments under "juego" and returns a
 * GameDetailInfoFragment. That fragment reads the game back into the game field, binds
 * descriptionView and editionView, and then calls bindGame. bindGame therefore needs the view
 * created and those two fields set first, and it does nothing when game is null.
 */
package app.ui;

import model.GameDetail;

import android.os.Bundle;
import android.text.Html;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.mirobex.app.R;

import util.AppUtils;
import util.HtmlImageGetter;

public class GameDetailFragment2 extends Fragment {

    // bound UI
    TextView descriptionView;
    /**
     * descriptionView and editionView are assigned by a subclass, not looked up here. bindGame
     * writes HTML into them directly, so they must be bound before it runs.
     */
    TextView editionView;

    // bound data
    GameDetail game;

    /**
     * Returns a GameDetailInfoFragment, not an instance of this class. The game is stored as a
     * Serializable under "juego", the key that GameDetailInfoFragment.readGameArgument reads back.
     * The instance is retained across configuration changes.
     */
    public static GameDetailFragment2 newInstance(GameDetail game) {
        GameDetailInfoFragment fragment = new GameDetailInfoFragment();
        Bundle args = new Bundle();
        args.putSerializable("juego", game);
        fragment.setArguments(args);
        fragment.setRetainInstance(true);
        return fragment;
    }

    /**
     * This method never sets a hidden container back to VISIBLE, so binding a second game into the
     * same view keeps every section an earlier game hid. Each text check treats null, empty and,
     * where trim() is used, whitespace-only values as missing.
     */
    void bindGame() {
        if (game == null) return;
        TextView nombre_viejo = (TextView) getView().findViewById(R.id.detalle_masinfo_nombre);
        // A coverUrl with any non-whitespace text is shown; otherwise title is used, e.g. a
        // coverUrl of "  " falls back to title.
        nombre_viejo.setText((game.coverUrl != null && game.coverUrl.trim().length() > 0) ? game.coverUrl : game.title);
        String edicion_viejo = game.originalTitle;
        if ((edicion_viejo != null) && (edicion_viejo.trim().length() > 0)) {
            TextView textView = (TextView) getView().findViewById(R.id.detalle_masinfo_edicion);
            textView.setText(game.originalTitle);
        } else {
            getView().findViewById(R.id.detalle_masinfo_edicion_container).setVisibility(View.GONE);
        }

        // When currentPrice is present, both score blocks are filled. Each amount is rounded with
        // Math.round (87.5 gives 88), and discountPercent is formatted into the matching "based
        // on" string resource.
        if (game.currentPrice != null) {
            ((TextView) getView().findViewById(R.id.detalle_masinfo_mc_critica)).setText(String.valueOf(Math.round(game.currentPrice.amount)));
            ((TextView) getView().findViewById(R.id.detalle_masinfo_mc_critica_num)).setText(getString(R.string.detalle_masinfo_mc_based_on_criticas, game.currentPrice.discountPercent));
            // The currency string picks one of three rounded backgrounds by exact, case-sensitive
            // match; any other value leaves the layout's own background in place.
            if ("#66CC33".equals(game.currentPrice.currency)) {
                getView().findViewById(R.id.detalle_masinfo_mc_critica).setBackgroundResource(R.drawable.bg_rounded_green);
            } else if ("#FFCC33".equals(game.currentPrice.currency)) {
                getView().findViewById(R.id.detalle_masinfo_mc_critica).setBackgroundResource(R.drawable.bg_rounded_yellow);
            } else if ("red".equals(game.currentPrice.currency)) {
                getView().findViewById(R.id.detalle_masinfo_mc_critica).setBackgroundResource(R.drawable.bg_rounded_red);
            }

            ((TextView) getView().findViewById(R.id.detalle_masinfo_mc_usuarios)).setText(String.valueOf(Math.round(game.originalPrice.amount)));
            ((TextView) getView().findViewById(R.id.detalle_masinfo_mc_usuarios_num)).setText(getString(R.string.detalle_masinfo_mc_based_on_opiniones, game.originalPrice.discountPercent));
            // Same three-way choice for originalPrice, using the circle drawables instead of the
            // rounded ones.
            if ("#66CC33".equals(game.originalPrice.currency)) {
                getView().findViewById(R.id.detalle_masinfo_mc_usuarios).setBackgroundResource(R.drawable.circle_green);
            } else if ("#FFCC33".equals(game.originalPrice.currency)) {
                getView().findViewById(R.id.detalle_masinfo_mc_usuarios).setBackgroundResource(R.drawable.circle_yellow);
            } else if ("red".equals(game.originalPrice.currency)) {
                getView().findViewById(R.id.detalle_masinfo_mc_usuarios).setBackgroundResource(R.drawable.circle_red);
            }

        } else {
            // With no currentPrice, the whole score container is hidden, including the
            // originalPrice block.
            getView().findViewById(R.id.detalle_masinfo_mc_container).setVisibility(View.GONE);
        }

        if ((game.languages != null) && (game.languages.trim().length() > 0)) {
            TextView textView = (TextView) getView().findViewById(R.id.detalle_masinfo_fechalanzamiento);
            textView.setText(game.languages);
        } else {
            getView().findViewById(R.id.detalle_masinfo_fechalanzmaiento_container).setVisibility(View.GONE);
        }

        if ((game.videoUrl != null) && (game.videoUrl.trim().length() > 0)) {
            TextView textView = (TextView) getView().findViewById(R.id.detalle_masinfo_desarrolladora);
            textView.setText(game.videoUrl);
        } else {
            getView().findViewById(R.id.detalle_masinfo_desarrolladora_container).setVisibility(View.GONE);
        }

        // Four fixed slots show the first four screenshots as url/caption pairs. Slot i is filled
        // when the list has at least i entries, so a list of 2 fills slots 1 and 2 and hides 3 and
        // 4. Entries past the fourth are not shown.
        if ((game.screenshots != null) && (game.screenshots.isEmpty() == false)) {
            for (int i = 1; i <= 4; i++) {
                switch (i) {
                    case 1:
                        if (game.screenshots.size() >= i) {
                            ((TextView) getView().findViewById(R.id.hl_1_label)).setText(game.screenshots.get(0).url);
                            ((TextView) getView().findViewById(R.id.hl_1_text)).setText(game.screenshots.get(0).caption);
                        } else {
                            getView().findViewById(R.id.hl_1_container).setVisibility(View.GONE);
                        }
                        break;
                    case 2:
                        if (game.screenshots.size() >= i) {
                            ((TextView) getView().findViewById(R.id.hl_2_label)).setText(game.screenshots.get(1).url);
                            ((TextView) getView().findViewById(R.id.hl_2_text)).setText(game.screenshots.get(1).caption);
                        } else {
                            getView().findViewById(R.id.hl_2_container).setVisibility(View.GONE);
                        }
                        break;
                    case 3:
                        if (game.screenshots.size() >= i) {
                            ((TextView) getView().findViewById(R.id.hl_3_label)).setText(game.screenshots.get(2).url);
                            ((TextView) getView().findViewById(R.id.hl_3_text)).setText(game.screenshots.get(2).caption);
                        } else {
                            getView().findViewById(R.id.hl_3_container).setVisibility(View.GONE);
                        }
                        break;
                    case 4:
                        if (game.screenshots.size() >= i) {
                            ((TextView) getView().findViewById(R.id.hl_4_label)).setText(game.screenshots.get(3).url);
                            ((TextView) getView().findViewById(R.id.hl_4_text)).setText(game.screenshots.get(3).caption);
                        } else {
                            getView().findViewById(R.id.hl_4_container).setVisibility(View.GONE);
                        }
                        break;
                }
            }
        } else {
            // A null or empty list hides the whole section rather than the four slots one by one.
            getView().findViewById(R.id.detalle_masinfo_hl_container).setVisibility(View.GONE);
        }

        if ((game.shortDescription != null) && (game.shortDescription.trim().length() > 0)) {
            TextView textView = (TextView) getView().findViewById(R.id.detalle_masinfo_distribuidora);
            textView.setText(game.shortDescription);
        } else {
            getView().findViewById(R.id.detalle_masinfo_distribuidora_container).setVisibility(View.GONE);
        }

        // The bonus section shows only for a preorder that has a bonus. Its four fields test
        // length() > 0 without trim(), so a whitespace-only value is still displayed.
        if ((game.preorder) && (game.bonus != null)) {
            if ((game.bonus.name != null) && (game.bonus.name.length() > 0)) {
                TextView textView = (TextView) getView().findViewById(R.id.detalle_masinfo_consolas_modelo);
                textView.setText(game.bonus.name);
            } else {
                getView().findViewById(R.id.detalle_masinfo_consolas_modelo_container).setVisibility(View.GONE);
            }
            if ((game.bonus.logo != null) && (game.bonus.logo.length() > 0)) {
                TextView textView = (TextView) getView().findViewById(R.id.detalle_masinfo_consolas_discoduro);
                textView.setText(game.bonus.logo);
            } else {
                getView().findViewById(R.id.detalle_masinfo_consolas_discoduro_container).setVisibility(View.GONE);
            }
            if ((game.bonus.url != null) && (game.bonus.url.length() > 0)) {
                TextView textView = (TextView) getView().findViewById(R.id.detalle_masinfo_consolas_mandos);
                textView.setText(game.bonus.url);
            } else {
                getView().findViewById(R.id.detalle_masinfo_consolas_mandos_container).setVisibility(View.GONE);
            }
            if ((game.bonus.note != null) && (game.bonus.note.length() > 0)) {
                TextView textView = (TextView) getView().findViewById(R.id.detalle_masinfo_consolas_extras);
                textView.setText(game.bonus.note);
            } else {
                getView().findViewById(R.id.detalle_masinfo_consolas_extras_container).setVisibility(View.GONE);
            }
        } else {
            // If the game is not a preorder or has no bonus, the entire section is hidden whatever
            // the bonus fields hold.
            getView().findViewById(R.id.detalle_masinfo_consolas_container).setVisibility(View.GONE);
        }

        // A non-blank platform selects the icon through AppUtils.getRatingIcon, while the text
        // beside it comes from extraInfo, which is not checked here.
        if ((game.platform != null) && (game.platform.trim().length() > 0)) {
            ((ImageView) getView().findViewById(R.id.detalle_masinfo_rating_img)).setImageResource(AppUtils.getRatingIcon(getActivity(), game.platform));
            ((TextView) getView().findViewById(R.id.detalle_masinfo_rating)).setText(game.extraInfo);
        } else {
            getView().findViewById(R.id.detalle_masinfo_rating_container).setVisibility(View.GONE);
        }

        // Tags are joined with ", ", e.g. {"RPG", "Action"} gives "RPG, Action". The separator is
        // added only once the text is non-empty, so a leading empty tag adds nothing: {"", "RPG"}
        // gives "RPG".
        if ((game.tags != null) && (game.tags.length > 0)) {
            String generos = "";
            for (String tag : game.tags) {
                generos += (generos.length() > 0) ? ", " : "";
                generos += tag;
            }
            TextView textView = (TextView) getView().findViewById(R.id.detalle_masinfo_generos);
            textView.setText(generos);
        } else {
            getView().findViewById(R.id.detalle_masinfo_generos_container).setVisibility(View.GONE);
        }

        if ((game != null) && (game.ageRating != null) && (!game.ageRating.trim().isEmpty())) {
            // ageRating is parsed as HTML; HtmlImageGetter supplies drawables for img tags, and no
            // custom tag handler is passed.
            descriptionView.setText(Html.fromHtml(game.ageRating, new HtmlImageGetter(descriptionView), null));
        } else {
            getView().findViewById(R.id.detalle_masinfo_descripcion_container).setVisibility(View.GONE);
        }

        // pageUrl is tested with length() only, so a whitespace-only value is still rendered as
        // HTML into editionView.
        if ((game == null) || (game.pageUrl == null) || (game.pageUrl.length() <= 0)) {
            getView().findViewById(R.id.detalle_masinfo_contenidoedicion_container).setVisibility(View.GONE);
        } else {
            editionView.setText(Html.fromHtml(game.pageUrl, new HtmlImageGetter(editionView), null));
        }
    }
}
