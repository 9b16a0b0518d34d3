package app.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import com.github.mikephil.charting.charts.LineChart;
import com.mirobex.app.AppHost;
import com.mirobex.app.AppTest;
import com.mirobex.app.DashboardActivity;
import com.mirobex.app.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class DetailTest extends AppTest {


    @Test
    public void deepLinkOpensTheGameWithItsStores() {
        DashboardActivity activity = host.launch(AppHost.view("https://www.gamedeals.example/detalle/101"));
        assertTrue(activity.getCurrentFragment() instanceof GameDetailFragment4);
        assertTrue(host.asked("infogame", "id=101"));
        assertTrue(AppHost.showsText("Carreras Estelares"));
        assertTrue(AppHost.showsText("En stock"));
        assertTrue(AppHost.showsText("39,95"));
    }

    @Test
    public void sharedShopLinkOpensItsGameOrSaysItIsNotThere() {
        Intent send = new Intent(Intent.ACTION_SEND).setType("text/plain")
                .putExtra(Intent.EXTRA_TEXT, "Mira https://shop.example/pixelshop/forest-tales");
        DashboardActivity activity = host.launch(send);
        AppHost.waitFor(() -> host.asked("infogame", "id=201"));
        assertTrue(host.asked("checkurl", "url=https://shop.example/pixelshop/forest-tales"));
        assertTrue(activity.getCurrentFragment() instanceof GameDetailFragment4);
        host.controller.newIntent(new Intent(Intent.ACTION_SEND).setType("text/plain")
                .putExtra(Intent.EXTRA_TEXT, "https://shop.example/otra/cosa"));
        AppHost.waitFor(() -> AppHost.showsText("No se ha encontrado el juego"));
    }

    @Test
    public void chartShowsTheHistorySeries() {
        DashboardActivity activity = host.launch(AppHost.view("https://www.gamedeals.example/detalle/101"));
        ((GameDetailFragment4) activity.getCurrentFragment()).showChart();
        AppHost.settle();
        assertTrue(host.asked("historico_precios", "idJuego=101"));
        LineChart chart = (LineChart) AppHost.find(v -> v.getId() == R.id.chart).get(0);
        assertEquals(2, chart.getData().getDataSets().size());
        assertTrue(AppHost.showsText("Versión España"));
    }

    @Test
    public void favouriteNeedsAnAccountThenToggles() {
        DashboardActivity activity = host.launch(AppHost.view("https://www.gamedeals.example/detalle/101"));
        activity.findViewById(R.id.detalle_fav).performClick();
        AppHost.settle();
        assertTrue(AppHost.showsText("Identificarme"));
        AppHost.logIn();
        AppHost.find(v -> v.getId() == R.id.detalle_fav).get(0).performClick();
        AppHost.settle();
        assertTrue(host.asked("change_favoritos", "idJuego=101", "usr=ana@example.org"));
        assertTrue(AppHost.showsText("Quitado de favoritos"));
    }
}
