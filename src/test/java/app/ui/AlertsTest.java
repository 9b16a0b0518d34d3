/*
 * Tests price alerts created from a game's detail screen and listed per game and per account, with
 * an account logged in before every test. openDialogFor opens a game through its detail link and
 * shows the add-alert dialog; pick chooses a dropdown entry. Alerts that must exist beforehand are
 * created through GameDao.createAlert with the stored credentials, and each test checks the
 * requests made, their parameters and the messages shown.
 */
package app.ui;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.widget.AutoCompleteTextView;

import com.mirobex.app.AppHost;
import com.mirobex.app.AppTest;
import com.mirobex.app.DashboardActivity;
import com.mirobex.app.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import api.GameDao;
import util.AppSettings;

@RunWith(RobolectricTestRunner.class)
public class AlertsTest extends AppTest {


    @Before
    public void logIn() {
        // Stores the account before any screen is launched, so every dialog and tab sees a
        // logged-in user.
        AppHost.logIn();
    }

    /**
     * Launches the dashboard on the detail link for gameId, taps the add-alert button and settles
     * so the dialog is on screen; later intents in the test reach the same activity.
     */
    private DashboardActivity openDialogFor(int gameId) {
        DashboardActivity activity = host.launch(AppHost.view("https://www.gamedeals.example/detalle/" + gameId));
        AppHost.byId(R.id.detalle_add_alert).performClick();
        AppHost.settle();
        return activity;
    }

    private static void pick(int spinnerId, int index) {
        AutoCompleteTextView spinner = AppHost.byId(spinnerId);
        // Passes the index as both position and id, with null parent and view, so the listener
        // must not need the parent or the view.
        spinner.getOnItemClickListener().onItemClick(null, null, index, index);
    }

    @Test
    public void eachKindOfAlertReachesTheServerWithItsCondition() {
        openDialogFor(101);
        AppHost.clickText("Crear");
        // The default alert kind sends tipo=1 with precio=39 for game 101.
        assertTrue(host.asked("create_alerta", "idJuego=101", "tipo=1", "precio=39"));
        assertTrue(AppHost.showsText("Alerta creada"));
        // The dialog is gone after each alert, so it is opened again.
        AppHost.byId(R.id.detalle_add_alert).performClick();
        AppHost.settle();
        AppHost.clickText("Idioma");
        pick(R.id.spinnerVersiones, 1);
        AppHost.clickText("Crear");
        // A language alert sends tipo=2, precio=0 and the second version entry as its condition
        // value.
        assertTrue(host.asked("create_alerta", "idJuego=101", "tipo=2", "precio=0", "valorCondicion2=ES"));
        // A new view intent moves the running activity to game 202.
        host.controller.newIntent(AppHost.view("https://www.gamedeals.example/detalle/202"));
        AppHost.settle();
        AppHost.byId(R.id.detalle_add_alert).performClick();
        AppHost.settle();
        AppHost.clickText("Disponibilidad");
        AppHost.clickText("Crear");
        // Availability needs a store: without one no request goes out and a message says so.
        assertFalse("no store picked, no alert", host.asked("create_alerta", "idJuego=202"));
        assertTrue(AppHost.showsText("Debe seleccionar una tienda para crear la alerta"));
        pick(R.id.spinnerDisponibilidad, 0);
        AppHost.clickText("Crear");
        // The first store entry supplies the condition value for tipo=3.
        assertTrue(host.asked("create_alerta", "idJuego=202", "tipo=3", "valorCondicion2=pixelshop"));
    }

    @Test
    public void fullAccountGetsTheLimitDialogAndARefusedOneTheLogin() {
        for (int i = 0; i < 5; i++) {
            // Five alerts already exist on the account; the sixth, made through the dialog, is
            // refused with the limit message.
            GameDao.createAlert("1", 10 + i, "", false, AppSettings.getUsername(), AppSettings.getPassword(), "ESP", "EUR", 201);
        }
        openDialogFor(101);
        AppHost.clickText("Crear");
        assertTrue(AppHost.showsText("No se ha podido crear la alerta"));
        // A changed stored password makes the server refuse the account, and the app then offers
        // the login.
        AppSettings.getPreferences().edit().putString("password", "caducada").apply();
        AppHost.clickText("Cerrar");
        AppHost.byId(R.id.detalle_add_alert).performClick();
        AppHost.settle();
        AppHost.clickText("Crear");
        assertTrue(AppHost.showsText("Identificarme"));
    }

    @Test
    public void gameAlertsTabListsAndDeletes() {
        GameDao.createAlert("1", 25, "", false, AppSettings.getUsername(), AppSettings.getPassword(), "ESP", "EUR", 101);
        host.launch(AppHost.view("https://www.gamedeals.example/detalle/101"));
        AppHost.clickText("Alertas");
        assertTrue(host.asked("get_alertas_juego", "idJuego=101"));
        assertTrue(AppHost.showsText("Precio por debajo de 25 EUR"));
        AppHost.clickText("Eliminar");
        // The first click asks for confirmation and the second deletes; the test expects id 1 for
        // the only seeded alert.
        AppHost.clickText("Eliminar");
        assertTrue(host.asked("remove_alerta", "idAlerta=1"));
        assertFalse(AppHost.showsText("Precio por debajo de 25 EUR"));
        // a refused account: the tab stops loading and asks for the login
        AppSettings.getPreferences().edit().putString("password", "caducada").apply();
        host.controller.newIntent(AppHost.view("https://www.gamedeals.example/detalle/101"));
        AppHost.settle();
        AppHost.clickText("Alertas");
        assertTrue(AppHost.showsText("Identificarme"));
        assertFalse(AppHost.showsText("Precio por debajo de 25 EUR"));
        // A refused load leaves no loading placeholder behind.
        assertTrue(AppHost.find(v -> v.getId() == R.id.shimmer_alertas_container).isEmpty());
    }

    @Test
    public void myAlertsListDeletesAndOpensTheGame() {
        GameDao.createAlert("1", 30, "", false, AppSettings.getUsername(), AppSettings.getPassword(), "ESP", "EUR", 201);
        GameDao.createAlert("1", 20, "", false, AppSettings.getUsername(), AppSettings.getPassword(), "ESP", "EUR", 101);
        host.launch(null);
        host.nav(R.id.nav_misalertas);
        // Both alerts show, each with its price and its game's name.
        assertTrue(AppHost.showsText("Precio por debajo de 30 EUR"));
        assertTrue(AppHost.showsText("Cuentos del Bosque"));
        AppHost.clickText("Eliminar");
        AppHost.clickText("Eliminar");
        assertTrue(host.asked("remove_alerta", "idAlerta=1"));
        assertFalse(AppHost.showsText("Precio por debajo de 30 EUR"));
        // Tapping a game's name opens that game's detail.
        AppHost.clickText("Carreras Estelares");
        assertTrue(host.asked("infogame", "id=101"));
    }
}
