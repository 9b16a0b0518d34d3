/*
 * Launches the dashboard before each test and checks the home screen against the stub server's
 * seed. The tests cover three things: each section shows its seeded text, the carousel's menu
 * swaps the section it shows and stores the choice in the settings, and a tap on a section header
 * opens that section's screen.
 */
package app.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.mirobex.app.AppHost;
import com.mirobex.app.AppTest;
import com.mirobex.app.DashboardActivity;
import com.mirobex.app.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import util.AppSettings;

@RunWith(RobolectricTestRunner.class)
public class HomeTest extends AppTest {

    DashboardActivity activity;

    @Before
    public void launch() {
        // Given null, the host starts the launcher with a plain main intent and settles the work,
        // so each test begins on a loaded home screen.
        activity = host.launch(null);
    }

    @Test
    public void eachSectionShowsTheSeed() {
        assertTrue(AppHost.showsText("Carreras Estelares a 39,95 €"));
        assertTrue(AppHost.showsText("Bienvenida GameZone"));
        assertTrue(AppHost.showsText("Llega Carreras Estelares"));
        assertTrue(AppHost.showsText("Juegos más populares"));
        assertTrue(AppHost.showsText("Cuentos del Bosque"));
        assertTrue(AppHost.showsText("Puzzle Garden"));
    }

    @Test
    public void carouselMenuSwitchesItsSection() {
        // The console is absent at first, so the later check proves that the menu made the switch.
        assertFalse(AppHost.showsText("Consola Nova X"));
        activity.findViewById(R.id.expand_menu1).performClick();
        // Settling puts the popup among the window roots, so clickText finds it when it searches
        // the topmost window first.
        AppHost.settle();
        AppHost.clickText("Consolas");
        assertEquals("CONSOLAS", AppSettings.getHomeTab());
        assertTrue(AppHost.showsText("Consola Nova X"));
    }

    @Test
    public void sectionHeaderOpensThatScreen() {
        activity.findViewById(R.id.container_promociones).performClick();
        AppHost.settle();
        assertTrue(activity.getCurrentFragment() instanceof com.mirobex.fragments.PromocionesGridFragment);
    }
}
