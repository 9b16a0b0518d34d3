/*
 * Tests the game detail screen: opening it from a detail link, a shared shop link, a search or an
 * action extra; its stores, promotion and purchase link; the price history chart and table;
 * favourites; the tabs for languages, sheet, videos and related games; sharing and the web link;
 * and the mail form about a game. Most tests launch the dashboard with a view intent, act on
 * GameDetailFragment4, and send later intents to the same activity through host.controller. Tests
 * marked with native graphics and a fixed screen size check what lies inside the window, not just
 * in the view tree.
 */
package app.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.widget.ImageView;

import androidx.media3.ui.PlayerView;

import com.google.android.material.textfield.MaterialAutoCompleteTextView;
import com.github.mikephil.charting.charts.LineChart;
import com.mirobex.app.AppHost;
import com.mirobex.app.AppTest;
import com.mirobex.app.DashboardActivity;
import com.mirobex.app.R;
import com.mirobex.app.VideoFullscreenActivity_;

import org.junit.Test;

import java.util.Map;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

@RunWith(RobolectricTestRunner.class)
public class DetailTest extends AppTest {


    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    @Config(qualifiers = "w411dp-h891dp") // as the start command runs, so that what shows is what a person sees
    public void deepLinkOpensTheGameWithItsStores() {
        // The detail link's last segment is taken as the game id.
        DashboardActivity activity = host.launch(AppHost.view("https://www.gamedeals.example/detalle/101"));
        assertTrue(activity.getCurrentFragment() instanceof GameDetailFragment4);
        assertTrue(host.asked("infogame", "id=101"));
        assertTrue(AppHost.showsText("Carreras Estelares"));
        // the header and every store's row show in the window
        assertTrue(AppHost.showsTextInSight("Carreras Estelares"));
        assertTrue(AppHost.showsTextInSight("En stock"));
        assertTrue(AppHost.showsTextInSight("39,95"));
        assertTrue(AppHost.showsTextInSight("39,49"));
        // each store's row shows its store's logo
        AppHost.waitFor(() -> AppHost.find(v -> v.getId() == R.id.detalle_tienda_icono).stream()
                .filter(v -> ((ImageView) v).getDrawable() instanceof BitmapDrawable).count() == 2);
        // the first store applies a promotion: buying shows it first, its code can be copied
        AppHost.clickText("Comprar");
        // Buying shows the promotion before leaving for the store.
        assertTrue(AppHost.showsText("Descuento de bienvenida"));
        AppHost.clickText("Copiar");
        assertEquals("HOLA5", AppHost.clipboardText());
        AppHost.clickText("Ir a la tienda");
        // Going to the store starts a view intent for the first store's product address.
        assertEquals("https://shop.example/gamezone/star-racer", shadowOf(activity).getNextStartedActivity().getDataString());
    }

    @Test
    public void sharedShopLinkOpensItsGameOrSaysItIsNotThere() {
        // The shared text has words before the link, so the link must be picked out of it.
        Intent send = new Intent(Intent.ACTION_SEND).setType("text/plain")
                .putExtra(Intent.EXTRA_TEXT, "Mira https://shop.example/pixelshop/forest-tales");
        DashboardActivity activity = host.launch(send);
        AppHost.waitFor(() -> host.asked("infogame", "id=201"));
        // The link is first checked with the server, which names game 201, and then that game is
        // loaded.
        assertTrue(host.asked("checkurl", "url=https://shop.example/pixelshop/forest-tales"));
        assertTrue(activity.getCurrentFragment() instanceof GameDetailFragment4);
        host.controller.newIntent(new Intent(Intent.ACTION_SEND).setType("text/plain")
                .putExtra(Intent.EXTRA_TEXT, "https://shop.example/otra/cosa"));
        // A link the server doesn't match ends in a not-found message, which arrives later, hence
        // waitFor.
        AppHost.waitFor(() -> AppHost.showsText("No se ha encontrado el juego"));
    }

    @Test
    public void chartShowsTheHistorySeries() {
        DashboardActivity activity = host.launch(AppHost.view("https://www.gamedeals.example/detalle/101"));
        ((GameDetailFragment4) activity.getCurrentFragment()).showChart();
        AppHost.settle();
        assertTrue(host.asked("historico_precios", "idJuego=101"));
        LineChart chart = AppHost.byId(R.id.chart);
        // Two series come from the seeded history.
        assertEquals(2, chart.getData().getDataSets().size());
        assertTrue(AppHost.showsText("Versión España"));
        android.widget.TableLayout table = AppHost.byId(R.id.tablaPrecios);
        // The table's row count is kept, and a pause and resume must not add rows.
        int rows = table.getChildCount();
        host.controller.pause().resume();
        AppHost.settle();
        assertEquals(rows, table.getChildCount());
        // six stores' series: the colours start over after the fifth
        org.json.simple.JSONArray series = (org.json.simple.JSONArray) host.server.games.get(0).get("historico");
        for (int i = 0; i < 4; i++) {
            org.json.simple.JSONObject copy = new org.json.simple.JSONObject((org.json.simple.JSONObject) series.get(0));
            copy.put("label", "Tienda " + i);
            series.add(copy);
        }
        host.controller.pause().resume();
        AppHost.settle();
        // Two seeded plus four added gives six data sets after the resume reloads.
        assertEquals(6, AppHost.<LineChart>byId(R.id.chart).getData().getDataSets().size());
    }

    @Test
    public void favouriteNeedsAnAccountThenToggles() {
        DashboardActivity activity = host.launch(AppHost.view("https://www.gamedeals.example/detalle/101"));
        // Without an account the favourite button leads to the login.
        activity.findViewById(R.id.detalle_fav).performClick();
        AppHost.settle();
        assertTrue(AppHost.showsText("Identificarme"));
        AppHost.logIn();
        AppHost.byId(R.id.detalle_fav).performClick();
        AppHost.settle();
        // With an account the toggle request names the game and the user, and the message reports
        // a removal.
        assertTrue(host.asked("change_favoritos", "idJuego=101", "usr=ana@example.org"));
        assertTrue(AppHost.showsText("Quitado de favoritos"));
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    @Config(qualifiers = "w411dp-h891dp") // as the start command runs, so that what shows is what a person sees
    public void tabsShowLanguagesSheetVideosAndRelatedGames() {
        DashboardActivity activity = host.launch(AppHost.view("https://www.gamedeals.example/detalle/101"));
        AppHost.clickText("Idiomas");
        assertTrue(AppHost.showsText("Totalmente en castellano"));
        AppHost.clickText("Ficha");
        assertTrue(AppHost.showsText("Orbit Studio"));
        AppHost.clickText("Vídeos");
        // Videos load later, so the test waits until the title is inside the window.
        AppHost.waitFor(() -> AppHost.showsTextInSight("Tráiler de lanzamiento"));
        AppHost.clickText("Tráiler de lanzamiento");
        Intent video = shadowOf(activity).getNextStartedActivity();
        // A video opens the fullscreen player activity with its title as an extra.
        assertEquals(VideoFullscreenActivity_.class.getName(), video.getComponent().getClassName());
        assertEquals("Tráiler de lanzamiento", video.getStringExtra("titulo"));
        // The player is built from that same intent and set up, so its PlayerView holds the
        // video's address.
        VideoFullscreenActivity_ player = Robolectric.buildActivity(VideoFullscreenActivity_.class, video).setup().get();
        assertEquals(Uri.parse("https://www.gamedeals.example/videos/star-racer.mp4"),
                ((PlayerView) player.findViewById(R.id.videoView)).getPlayer().getCurrentMediaItem().localConfiguration.uri);
        android.content.res.Configuration turned = new android.content.res.Configuration(player.getResources().getConfiguration());
        turned.orientation = android.content.res.Configuration.ORIENTATION_LANDSCAPE;
        // Landscape sets the fullscreen flag on the decor view; portrait clears it again.
        player.onConfigurationChanged(turned);
        assertTrue((player.getWindow().getDecorView().getSystemUiVisibility() & android.view.View.SYSTEM_UI_FLAG_FULLSCREEN) != 0);
        turned.orientation = android.content.res.Configuration.ORIENTATION_PORTRAIT;
        player.onConfigurationChanged(turned);
        assertEquals(0, player.getWindow().getDecorView().getSystemUiVisibility() & android.view.View.SYSTEM_UI_FLAG_FULLSCREEN);
        AppHost.clickText("Relacionados");
        AppHost.clickText("Star Racer Deluxe");
        // A related game opens its own detail.
        assertTrue(host.asked("infogame", "id=102"));
    }

    @Test
    public void shareAndWebItemsSendTheGamesLink() {
        DashboardActivity activity = host.launch(AppHost.view("https://www.gamedeals.example/detalle/101"));
        shadowOf(activity).clickMenuItem(R.id.menu_item_share);
        // Share starts a chooser whose EXTRA_INTENT is the send intent with the game's link.
        Intent shared = shadowOf(activity).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, shared.getAction());
        assertEquals("https://www.gamedeals.example/detalle/101", shared.getStringExtra(Intent.EXTRA_TEXT));
        shadowOf(activity).clickMenuItem(R.id.menu_item_web);
        Intent web = shadowOf(activity).getNextStartedActivity();
        // The web item opens the game's page with a marker query appended.
        assertEquals("https://www.gamedeals.example/detalle/101?ignoreMirobexApp", web.getDataString());
        // the app's own link with that mark is left to the browser
        host.controller.newIntent(AppHost.view(web.getDataString()));
        AppHost.settle();
        // The screen stays on the game detail after that marked link comes back.
        assertTrue(activity.getCurrentFragment() instanceof GameDetailFragment4);
    }

    @Test
    public void linksAndActionsOpenTheirScreens() {
        // A search link opens the search list with its last segment as the query.
        DashboardActivity activity = host.launch(AppHost.view("https://www.gamedeals.example/x/busqueda/bosque"));
        assertTrue(host.asked("gamelist", "tipo=busqueda", "q=bosque"));
        // An ACTION_SEARCH intent runs its query extra.
        host.controller.newIntent(new Intent(Intent.ACTION_SEARCH).putExtra("query", "garden"));
        AppHost.settle();
        assertTrue(host.asked("gamelist", "tipo=busqueda", "q=garden"));
        host.controller.newIntent(AppHost.view("https://www.gamedeals.example/x/juego/202"));
        AppHost.settle();
        assertTrue(host.asked("infogame", "id=202"));
        // accion extras pick the screen: ver_juego with idJuego, ver_promos, ver_url with url, and
        // login.
        host.controller.newIntent(new Intent().putExtra("accion", "ver_juego").putExtra("idJuego", 201));
        AppHost.settle();
        assertTrue(host.asked("infogame", "id=201"));
        host.controller.newIntent(AppHost.view("https://www.gamedeals.example/x/noticia/2"));
        AppHost.settle();
        assertTrue(activity.getCurrentFragment() instanceof NoticiaDetailFragment);
        host.controller.newIntent(new Intent().putExtra("accion", "ver_promos"));
        AppHost.settle();
        assertTrue(activity.getCurrentFragment() instanceof PromotionsFragment);
        host.controller.newIntent(new Intent().putExtra("accion", "ver_url").putExtra("url", "https://shop.example/promo"));
        AppHost.settle();
        // ver_url opens the address outside the app.
        assertEquals("https://shop.example/promo", shadowOf(activity).getNextStartedActivity().getDataString());
        host.controller.newIntent(new Intent().putExtra("accion", "login"));
        AppHost.settle();
        assertTrue(AppHost.showsText("Identificarme"));
        // a link short of its segment or id leaves the screen as it is
        androidx.fragment.app.Fragment shown = activity.getCurrentFragment();
        host.controller.newIntent(AppHost.view("https://www.gamedeals.example/ofertas"));
        host.controller.newIntent(AppHost.view("https://www.gamedeals.example/detalle/estelares"));
        AppHost.settle();
        // Neither a link with no id nor one whose id is not a number changes the current screen.
        assertEquals(shown, activity.getCurrentFragment());
    }

    @Test
    public void aScoreWithoutColourStillShows() {
        ((java.util.Map) host.server.games.get(0).get("mc")).put("color_bkg_usuarios", "");
        DashboardActivity activity = host.launch(AppHost.view("https://www.gamedeals.example/detalle/101"));
        assertTrue(activity.getCurrentFragment() instanceof GameDetailFragment4);
        assertTrue(AppHost.showsText("Carreras Estelares"));
    }

    @Test
    public void aGameTheServerDoesNotHaveClosesTheScreen() {
        DashboardActivity activity = host.launch(AppHost.view("https://www.gamedeals.example/detalle/999"));
        assertTrue(host.asked("infogame", "id=999"));
        // An id the server doesn't have finishes the activity.
        assertTrue(activity.isFinishing());
    }

    @Test
    public void infoAboutAGameIsMailedOnceTheFormIsComplete() {
        AppHost.logIn();
        DashboardActivity activity = host.launch(AppHost.view("https://www.gamedeals.example/detalle/101"));
        // The account is stored first; the info item then opens the form for the current game.
        shadowOf(activity).clickMenuItem(R.id.menu_item_info);
        AppHost.settle();
        AppHost.clickText("Enviar");
        // An empty text is refused with a minimum-length message.
        assertTrue(AppHost.showsText("Debe introducir al menos 3 letras"));
        AppHost.type(R.id.sendInfoText, "Trae textos en castellano");
        // Passing false as the filter flag sets the version without opening the dropdown.
        AppHost.<MaterialAutoCompleteTextView>byId(R.id.spinner).setText("PAL/ES", false);
        AppHost.clickText("Enviar");
        // The mail arrives later, so the test waits until AppHost.MAIL has collected one.
        AppHost.waitFor(() -> !AppHost.MAIL.messages.isEmpty());
        Map<String, String> mail = AppHost.MAIL.messages.get(0);
        assertEquals("Información sobre juego", mail.get("subject"));
        assertTrue(mail.get("body").contains("Trae textos en castellano"));
        assertTrue(mail.get("body").contains("PAL/ES"));
        assertTrue(mail.get("body").contains("Información enviada"));
        // The body also names the game's platform in bold markup.
        assertTrue(mail.get("body").contains("PLATAFORMA: <b>PlayStation 5</b>"));
        assertTrue(AppHost.showsText("Correo enviado correctamente"));
    }
}
