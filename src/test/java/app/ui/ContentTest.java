/*
 * Tests the content screens reached from the dashboard menu: offers by category and their paging,
 * promotions and their codes, news with their detail and sharing, and stores with their info. The
 * checks cover the requests made and their parameters, the texts shown, the clipboard and the
 * intents started. Two tests recreate the activity to check that lists are neither lost nor
 * doubled.
 */
package app.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.webkit.WebView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.appbar.CollapsingToolbarLayout;

import com.mirobex.app.AppHost;
import com.mirobex.app.AppTest;
import com.mirobex.app.DashboardActivity;
import com.mirobex.app.R;

import org.json.simple.JSONArray;
import org.json.simple.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ContentTest extends AppTest {

    DashboardActivity activity;

    @Before
    public void launch() {
        activity = host.launch(null);
    }

    @Test
    public void offersListByCategoryAndOpenTheirShop() {
        host.nav(R.id.nav_ofertas);
        // The first offers request has an empty template and asks for 20 from position 0.
        assertTrue(host.asked("get_ofertas", "template=", "starts=0", "limit=20"));
        assertTrue(AppHost.showsText("Carreras Estelares a 39,95 €"));
        AppHost.clickText("Nintendo");
        // A category reloads from 0 with that category as template, and its offers replace the
        // earlier ones.
        assertTrue(host.asked("get_ofertas", "template=NINTENDO", "starts=0"));
        assertTrue(AppHost.showsText("Cuentos del Bosque rebajado"));
        assertTrue(AppHost.showsText("BOSQUE10"));
        assertFalse(AppHost.showsText("Carreras Estelares a 39,95 €"));
        AppHost.clickText("Ver oferta");
        // The offer button starts a view intent for the offer's shop address.
        assertEquals("https://shop.example/pixelshop/forest-tales", shadowOf(activity).getNextStartedActivity().getDataString());
    }

    @Test
    public void aFullPageOfOffersOffersTheNextOne() {
        JSONArray offers = (JSONArray) host.server.seed.get("ofertas");
        // Seventeen copies of the first offer are added to the seed before the screen opens, so
        // the first request fills its page of 20.
        for (int i = 0; i < 17; i++) {
            JSONObject copy = new JSONObject((JSONObject) offers.get(0));
            copy.put("idOferta", 100 + i);
            copy.put("texto", "Oferta " + i);
            offers.add(copy);
        }
        host.nav(R.id.nav_ofertas);
        View more = activity.findViewById(R.id.ofertas_boton_mas);
        RecyclerView list = activity.findViewById(R.id.ofertas_listado);
        // the list is laid out in reverse: its end is the first item
        AppHost.scrollDownTo(list, 0);
        assertEquals(View.VISIBLE, more.getVisibility());
        more.performClick();
        AppHost.settle();
        // The next request starts at 20 with the same limit, and the list reaches 21 items.
        assertTrue(host.asked("get_ofertas", "starts=20", "limit=20"));
        assertEquals(21, list.getAdapter().getItemCount());
        AppHost.scrollDownTo(list, 0);
        // After a second page of one item, the more button is gone.
        assertEquals(View.GONE, more.getVisibility());
    }

    @Test
    public void promotionsShowTheirDetailAndCode() {
        host.nav(R.id.nav_promociones);
        assertTrue(host.asked("promociones"));
        assertTrue(AppHost.showsText("Envío gratis PixelShop"));
        AppHost.clickText("Bienvenida GameZone");
        // Tapping a promotion opens its detail with its date.
        assertTrue(AppHost.showsText("31/03/2026"));
        AppHost.clickText("Copiar código");
        // Copying puts the promotion's code on the clipboard.
        assertEquals("HOLA5", AppHost.clipboardText());
        // An accion of ver_promos opens the promotions screen.
        host.controller.newIntent(new Intent().putExtra("accion", "ver_promos"));
        AppHost.settle();
        assertTrue(activity.getCurrentFragment() instanceof PromotionsFragment);
        assertTrue(AppHost.showsText("Bienvenida GameZone"));
        // the activity made anew (a turn of the phone): the list opens its promotion there
        host.controller.recreate();
        AppHost.settle();
        AppHost.clickText("Bienvenida GameZone");
        assertTrue(AppHost.showsText("31/03/2026"));
    }

    @Test
    public void newsOpenTheirItemWithItsTextAndShareIt() {
        host.nav(R.id.nav_noticias);
        assertTrue(AppHost.showsText("Rebajas de primavera"));
        // The item count is kept to compare once the activity is made anew.
        int news = AppHost.<RecyclerView>byId(R.id.noticias_grid).getAdapter().getItemCount();
        // the activity made anew (a turn of the phone): each news item shows once
        host.controller.recreate();
        AppHost.settle();
        assertEquals(news, AppHost.<RecyclerView>byId(R.id.noticias_grid).getAdapter().getItemCount());
        // recreate gives the controller a new activity, so the reference is updated before reading
        // started intents from it.
        activity = host.controller.get();
        AppHost.clickText("Rebajas de primavera");
        // Tapping a news item starts a view intent for its web address rather than opening it in
        // place.
        Intent open = shadowOf(activity).getNextStartedActivity();
        assertEquals("https://www.gamedeals.example/noticia/2", open.getDataString());
        // Sending that intent back to the activity loads the news item by id.
        host.controller.newIntent(open);
        AppHost.settle();
        assertTrue(host.asked("noticia", "id=2"));
        CollapsingToolbarLayout headline = AppHost.byId(R.id.collapsing_toolbar);
        assertEquals("Rebajas de primavera", headline.getTitle());
        // The title must be inside the window, not only in the view tree; the same holds for the
        // date below.
        assertTrue(AppHost.inSight(headline));
        assertTrue(AppHost.showsTextInSight("20/03/2026"));
        WebView text = activity.findViewById(R.id.noticia_texto);
        // The news text is loaded into a WebView through loadDataWithBaseURL.
        assertTrue(shadowOf(text).getLastLoadDataWithBaseURL().data.contains("Las tiendas bajan sus precios."));
        shadowOf(activity).clickMenuItem(R.id.menu_item_share);
        // Sharing starts a chooser, with the send intent carrying the link inside its
        // EXTRA_INTENT.
        Intent shared = shadowOf(activity).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("https://www.gamedeals.example/noticia/2", shared.getStringExtra(Intent.EXTRA_TEXT));

    }

    @Test
    public void storesShowTheirInfoAndShipping() {
        host.nav(R.id.nav_tiendas);
        assertTrue(host.asked("tiendaslist"));
        AppHost.clickText("PixelShop");
        // A store tap opens StoreDetailFragment with its country; the description tab adds the
        // shipping cost and notes.
        assertTrue(activity.getCurrentFragment() instanceof StoreDetailFragment);
        assertTrue(AppHost.showsText("Reino Unido"));
        AppHost.clickText("Descripción");
        assertTrue(AppHost.showsText("2,50"));
        assertTrue(AppHost.showsText("Envíos gratis a partir de 30"));
        assertTrue(AppHost.showsText("Importación desde Reino Unido."));
    }
}
