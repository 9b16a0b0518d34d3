/*
 * Exercises the support features on a freshly launched dashboard. These are the contact form,
 * which checks its fields and posts to the stub server, and the missing-game request after a
 * search, which mails over SMTP to the shared mail server. The tests also cover the about page's
 * share, the offline banner driven by connectivity broadcasts, and the review prompt's score and
 * date kept in the preferences. Waits go through settle or waitFor, which run the main looper in
 * 100 ms steps until the background executors are idle or the condition holds.
 */
package app.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import androidx.drawerlayout.widget.DrawerLayout;

import com.google.android.material.textfield.MaterialAutoCompleteTextView;
import com.mirobex.app.AppHost;
import com.mirobex.app.AppTest;
import com.mirobex.app.DashboardActivity;
import com.mirobex.app.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Map;
import java.util.concurrent.TimeUnit;

import util.AppSettings;

@RunWith(RobolectricTestRunner.class)
public class SupportTest extends AppTest {

    DashboardActivity activity;

    @Before
    public void launch() {
        activity = host.launch(null);
    }

    @Test
    public void contactFormChecksItsFieldsAndSendsTheMessage() {
        host.nav(R.id.nav_contactar);
        // Sending the empty form only shows the required-field message, and no send_mail request
        // reaches the server.
        AppHost.clickText("Enviar");
        assertTrue(AppHost.showsText("Este campo es obligatorio"));
        assertFalse(host.asked("send_mail"));
        // The false argument sets the subject without filtering, so no dropdown opens over the
        // form.
        AppHost.<MaterialAutoCompleteTextView>byId(R.id.email_asunto).setText("Sugerencia", false);
        AppHost.type(R.id.email_nombre, "Ana");
        AppHost.type(R.id.email_mail, "ana@example.org");
        AppHost.type(R.id.email_text, "Falta un juego de puzles");
        // the confirmation shows while Home loads behind it
        AppHost.byId(R.id.email_btn).performClick();
        // waitFor polls for up to ten seconds, then settles the remaining work.
        AppHost.waitFor(() -> AppHost.showsText("Correo de contacto enviado"));
        // The stub server records the posted form fields under asunto, email and consulta.
        Map<String, String> mail = host.server.mails.get(0);
        assertEquals("Sugerencia", mail.get("asunto"));
        assertEquals("ana@example.org", mail.get("email"));
        assertTrue(mail.get("consulta").contains("Falta un juego de puzles"));
    }

    @Test
    public void aMissingGameIsReportedByMail() {
        // The saved credentials only show in the drawer once its menu is rebuilt for the user.
        AppHost.logIn();
        activity.updateNavMenuForUser();
        // Delivers a search for "bosque" to the running activity, as the search box does.
        host.controller.newIntent(new Intent(Intent.ACTION_SEARCH).putExtra("query", "bosque"));
        AppHost.settle();
        AppHost.clickText("Solicitar juegos");
        assertTrue(AppHost.showsText("Juego no encontrado"));
        AppHost.clickText("Enviar");
        // Sending is refused until a platform, or the multiplatform choice, is picked.
        assertTrue(AppHost.showsText("Debe seleccionar una plataforma (o multiplataforma)"));
        AppHost.<MaterialAutoCompleteTextView>byId(R.id.spinner).setText("Multiplataforma", false);
        AppHost.clickText("Enviar");
        // This mail goes over SMTP to MAIL, not to the stub server's mails list, so that is the
        // one waited on.
        AppHost.waitFor(() -> !AppHost.MAIL.messages.isEmpty());
        Map<String, String> mail = AppHost.MAIL.messages.get(0);
        assertEquals("Juegos no encontrados", mail.get("subject"));
        assertTrue(mail.get("body").contains("JUEGO: <b>bosque</b>"));
        assertTrue(mail.get("body").contains("Multiplataforma"));
        AppHost.waitFor(() -> AppHost.showsText("Correo enviado correctamente"));
    }

    @Test
    public void aboutPageShowsTheAppAndSharesIt() {
        host.nav(R.id.nav_about);
        assertTrue(AppHost.showsText("Juegos al mejor precio"));
        assertTrue(AppHost.showsText("Telegram"));
        AppHost.clickText("Compartir");
        // The started intent is a chooser whose EXTRA_INTENT holds the actual send intent.
        Intent shared = shadowOf(activity).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, shared.getAction());
        assertTrue(shared.getStringExtra(Intent.EXTRA_TEXT).contains("id=com.mirobex.app"));
    }

    @Test
    public void losingTheNetworkShowsTheBannerUntilItReturns() {
        ConnectivityManager connectivity = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        // Keeps the connected network info so it can be restored at the end.
        NetworkInfo online = connectivity.getActiveNetworkInfo();
        // Takes the activity through a full stop and restart before the network changes.
        host.controller.pause().stop().restart().start().resume();
        AppHost.settle();
        shadowOf(connectivity).setActiveNetworkInfo(null);
        // Clears the active network and broadcasts EXTRA_NO_CONNECTIVITY together, as a real loss
        // of signal looks.
        activity.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION).putExtra(ConnectivityManager.EXTRA_NO_CONNECTIVITY, true));
        AppHost.waitFor(() -> AppHost.showsText("Ha perdido la conexión a internet. Esta aplicación no puede funcionar offline."));
        // While the banner shows, the drawer is locked closed.
        assertEquals(DrawerLayout.LOCK_MODE_LOCKED_CLOSED, activity.drawerLayout.getDrawerLockMode(activity.navigationView));
        // Clearing the started activities makes the next check see only what the banner's button
        // starts.
        shadowOf(activity).clearNextStartedActivities();
        AppHost.clickText("Activar conexión");
        assertEquals("android.settings.SETTINGS", shadowOf(activity).getNextStartedActivity().getAction());
        shadowOf(connectivity).setActiveNetworkInfo(online);
        // Restoring the network and broadcasting again hides the banner and unlocks the drawer.
        activity.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION).putExtra(ConnectivityManager.EXTRA_NO_CONNECTIVITY, false));
        AppHost.settle();
        assertFalse(AppHost.showsText("Ha perdido la conexión a internet. Esta aplicación no puede funcionar offline."));
        assertEquals(DrawerLayout.LOCK_MODE_UNLOCKED, activity.drawerLayout.getDrawerLockMode(activity.navigationView));
    }

    @Test
    public void enoughUseAsksForAReviewOnceEveryFourteenDays() {
        // a prompt 13 days ago: the score grows with each game opened but nothing is asked
        long day = TimeUnit.DAYS.toMillis(1);
        // Seeds a score of 12 with a prompt dated 13 days ago.
        AppSettings.getPreferences().edit().putInt("rating_score", 12).putLong("rating_date", System.currentTimeMillis() - 13 * day).apply();
        // Opening game 101 from a web link takes the score from 12 to 14, but 13 days is too
        // recent for a prompt.
        host.controller.newIntent(AppHost.view("https://www.gamedeals.example/detalle/101"));
        AppHost.settle();
        assertEquals(14, AppSettings.getRatingScore());
        // after 14 days the next screen asks Play for the review, and the date and score start over
        AppSettings.getPreferences().edit().putLong("rating_date", System.currentTimeMillis() - 15 * day).apply();
        host.nav(R.id.nav_ofertas);
        // The ask resets the score to 0 and sets the date to now, which the check allows within
        // one day.
        assertEquals(0, AppSettings.getRatingScore());
        assertTrue(System.currentTimeMillis() - AppSettings.getRatingDate().getTime() < day);
    }
}
