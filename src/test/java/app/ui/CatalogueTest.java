/*
 * Tests the game catalogue inside the dashboard: the popular list and its paging, the filter
 * dialog and its saved choices, the platform chooser, typed and spoken search, and favourites.
 * Each test opens the dashboard first, then steers it through navigation items, views and search
 * widgets. The checks cover the gamelist requests by their tipo, page, filter and query
 * parameters, together with the names shown.
 */
package app.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.content.pm.ServiceInfo;
import android.os.Bundle;
import android.speech.RecognitionService;
import android.speech.SpeechRecognizer;
import android.view.inputmethod.EditorInfo;
import android.widget.ListView;
import android.widget.Spinner;

import androidx.recyclerview.widget.RecyclerView;

import com.mirobex.app.AppHost;
import com.mirobex.app.AppTest;
import com.mirobex.app.DashboardActivity;
import com.mirobex.app.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowSpeechRecognizer;

import java.util.ArrayList;
import java.util.Arrays;

import adapters.PriceFilter;
import adapters.SortOrder;
import util.AppSettings;

@RunWith(RobolectricTestRunner.class)
public class CatalogueTest extends AppTest {

    DashboardActivity activity;

    @Before
    public void launch() {
        // Opened before each test with no intent.
        activity = host.launch(null);
    }

    @Test
    public void catalogueTabListsItsGamesAndOpensOne() {
        host.nav(R.id.nav_juegos);
        // The catalogue opens on the most-popular list, first page.
        assertTrue(host.asked("gamelist", "tipo=maspopulares", "page=1"));
        assertTrue(AppHost.showsText("Más populares"));
        assertTrue(AppHost.showsText("Accesorios"));
        assertTrue(AppHost.showsText("Carreras Estelares"));
        assertTrue(AppHost.showsText("Estándar"));
        // Prices are shown with a comma as the decimal mark.
        assertTrue(AppHost.showsText("39,49"));
        AppHost.clickText("Carreras Estelares");
        // A tap on a game replaces the screen with its detail and loads it by id.
        assertTrue(activity.getCurrentFragment() instanceof GameDetailFragment4);
        assertTrue(host.asked("infogame", "id=101"));
    }

    @Test
    public void scrollingToTheEndLoadsTheNextPageUntilTheLastOne() {
        for (int i = 1; i <= 12; i++) {
            // Each copy starts from the first seeded game's fields; JSONObject is a HashMap, so
            // putting a new id and nombre on the copy leaves the original untouched.
            org.json.simple.JSONObject copy = new org.json.simple.JSONObject(host.server.games.get(0));
            copy.put("id", 1000 + i);
            copy.put("nombre", "Copia " + i);
            host.server.games.add(copy);
        }
        host.nav(R.id.nav_juegos);
        RecyclerView list = AppHost.byId(R.id.list_recycler_view);
        // A first page shows 10 games.
        assertEquals(10, list.getAdapter().getItemCount());
        AppHost.scrollDownTo(list, list.getAdapter().getItemCount() - 1);
        assertTrue(host.asked("gamelist", "tipo=maspopulares", "page=2"));
        // Scrolling to the last item requests page 2, and the list grows from 10 to 15.
        assertEquals(15, list.getAdapter().getItemCount());
        AppHost.scrollDownTo(list, list.getAdapter().getItemCount() - 1);
        assertFalse(host.asked("gamelist", "tipo=maspopulares", "page=3"));
        // After the 15th item is reached, no third page is asked for and the end message shows.
        assertTrue(AppHost.showsText("No hay más juegos"));
    }

    @Test
    public void filterIsSavedAndSent() {
        host.nav(R.id.nav_juegos);
        AppHost.clickText("Filtrar");
        Spinner price = AppHost.byId(R.id.filtroPrecio);
        Spinner order = AppHost.byId(R.id.filtroOrden);
        price.setSelection(3);
        // The listener is also called by hand, so each choice is handled at once.
        price.getOnItemSelectedListener().onItemSelected(price, null, 3, 3);
        order.setSelection(1);
        order.getOnItemSelectedListener().onItemSelected(order, null, 1, 1);
        AppHost.settle();
        // The second tap on Filtrar applies the choices.
        AppHost.clickText("Filtrar");
        assertEquals(PriceFilter.MENOR_30, AppSettings.getPriceFilter());
        assertEquals(SortOrder.POR_PRECIO_ASC, AppSettings.getOrderFilter());
        // Price position 3 is saved as MENOR_30 and sent as filtro=C; order position 1 is saved as
        // POR_PRECIO_ASC and sent as orden=1; the filtered list keeps one game and drops the
        // other.
        assertTrue(host.asked("gamelist", "tipo=maspopulares", "filtro=C", "orden=1"));
        assertTrue(AppHost.showsText("Cuentos del Bosque"));
        assertFalse(AppHost.showsText("Carreras Estelares"));
    }

    @Test
    public void aPlatformChoiceLeftWithBackIsDropped() {
        AppSettings.setAllPlatforms(false);
        host.nav(R.id.nav_juegos);
        AppHost.clickText("Filtrar");
        Spinner platforms = AppHost.byId(R.id.filtroPlataforma);
        Object shown = platforms.getSelectedItem();
        platforms.performClick();
        AppHost.settle();
        // With all platforms off, the spinner's tap opens a dialog, taken here as the latest one.
        androidx.appcompat.app.AlertDialog choice = (androidx.appcompat.app.AlertDialog) org.robolectric.shadows.ShadowDialog.getLatestDialog();
        // Picking the third row changes the spinner's selection while the dialog is still open.
        choice.getListView().performItemClick(null, 2, 2);
        assertFalse(shown.equals(platforms.getSelectedItem()));
        choice.cancel();
        AppHost.settle();
        // Cancelling puts back the item shown before the dialog opened.
        assertEquals(shown, platforms.getSelectedItem());
    }

    @Test
    public void typedSearchSuggestsThenListsTheMatches() {
        activity.searchView.show();
        // A query of spaces only is submitted, and no search request may follow.
        activity.searchView.getEditText().setText("  ");
        activity.searchView.getEditText().onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        AppHost.settle();
        assertFalse(host.asked("gamelist", "tipo=busqueda"));
        activity.searchView.getEditText().setText("bosque");
        ListView suggestions = activity.findViewById(R.id.suggestion_list);
        // Suggestions arrive later, so the test waits for a list adapter with exactly one entry.
        AppHost.waitFor(() -> suggestions.getAdapter() != null && suggestions.getAdapter().getCount() == 1);
        assertTrue(host.asked("gamelist_autocompletar", "q=bosque"));
        activity.searchView.getEditText().onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        AppHost.settle();
        assertTrue(host.asked("gamelist", "tipo=busqueda", "q=bosque"));
        assertTrue(AppHost.showsText("Cuentos del Bosque"));
    }

    @Test
    public void voiceSearchRunsTheRecognisedText() {
        ResolveInfo recognizer = new ResolveInfo();
        recognizer.serviceInfo = new ServiceInfo();
        recognizer.serviceInfo.packageName = "com.example.voice";
        recognizer.serviceInfo.name = "com.example.voice.Recognizer";
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager())
                .addResolveInfoForIntent(new Intent(RecognitionService.SERVICE_INTERFACE), recognizer);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.RECORD_AUDIO);
        activity.searchView.show();
        AppHost.settle();
        activity.searchView.getToolbar().getMenu().performIdentifierAction(R.id.search_voice, 0);
        AppHost.settle();
        Bundle results = new Bundle();
        results.putStringArrayList(SpeechRecognizer.RESULTS_RECOGNITION, new ArrayList<>(Arrays.asList("estelares")));
        // ShadowSpeechRecognizer delivers the recognised text to the listener the app registered.
        shadowOf(ShadowSpeechRecognizer.getLatestSpeechRecognizer()).triggerOnResults(results);
        AppHost.settle();
        assertTrue(host.asked("gamelist", "tipo=busqueda", "q=estelares"));
        assertTrue(AppHost.showsText("Carreras Estelares"));
    }

    @Test
    public void favouritesNeedAnAccount() {
        host.nav(R.id.nav_misfavoritos);
        // Without an account the favourites item sends no request.
        assertFalse(host.asked("gamelist", "tipo=mis_favoritos"));
        AppHost.logIn();
        // After the stored login, the menu is refreshed so the favourites item leads to the list
        // request with the user.
        activity.updateNavMenuForUser();
        host.nav(R.id.nav_misfavoritos);
        assertTrue(host.asked("gamelist", "tipo=mis_favoritos", "usr=ana@example.org"));
        assertTrue(AppHost.showsText("Carreras Estelares"));
    }
}
