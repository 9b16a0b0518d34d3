/*
 * Drives the account screens of the dashboard activity under Robolectric: login with its form
 * checks and logout, registration, an account handed back to the login dialog through
 * onActivityResult, the profile screen, settings, and push messages handled by the messaging
 * service. Each test starts from the activity that launch() opens, acts through AppHost helpers,
 * then checks what the screen shows and which named requests host.asked reports with which
 * parameters. Server state in host.server (accounts, their passwords and profile flags) and the
 * login kept by AppSettings carry over from one step to the next inside a test, so the order of
 * steps matters.
 */
package app.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.widget.EditText;

import androidx.appcompat.app.AppCompatDelegate;
import androidx.preference.ListPreference;
import androidx.preference.SwitchPreferenceCompat;

import com.google.android.material.materialswitch.MaterialSwitch;
import com.google.firebase.messaging.RemoteMessage;
import com.mirobex.app.AppHost;
import com.mirobex.app.AppTest;
import com.mirobex.app.DashboardActivity;
import com.mirobex.app.DashboardActivity_;
import com.mirobex.app.FcmListenerService;
import com.mirobex.app.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

import java.util.HashMap;
import java.util.Map;

import util.AppSettings;
import util.AppUtils;

/**
 * Robolectric supplies the Android framework on the JVM, so activities, fragments, dialogs and
 * notifications run here without a device.
 */
@RunWith(RobolectricTestRunner.class)
public class AccountTest extends AppTest {

    /**
     * Assigned before every test by launch(); tests read its navigation menu and current fragment.
     */
    DashboardActivity activity;

    @Before
    public void launch() {
        // A null intent is passed, so no link, search or action extra is routed on start.
        activity = host.launch(null);
    }

    @Test
    public void logInChecksTheFormThenWelcomesTheUser() {
        host.nav(R.id.nav_identificarme);
        AppHost.clickText("Identificarme");
        // The first submit has both fields empty: the required-field message must appear and no
        // login request may go out, so the form is checked before anything is sent.
        assertTrue(AppHost.showsText("Este campo es obligatorio"));
        assertFalse(host.asked("login"));
        AppHost.type(R.id.email, "ana@example.org");
        // A wrong password still reaches the server; the refusal comes back as an error set on the
        // password field, checked two lines down.
        AppHost.type(R.id.password, "otra-clave");
        AppHost.clickText("Identificarme");
        assertTrue(host.asked("login", "usr=ana@example.org"));
        assertEquals("Contraseña incorrecta", AppHost.<EditText>byId(R.id.password).getError().toString());
        AppHost.type(R.id.password, "secreta");
        AppHost.clickText("Identificarme");
        // The password travels as AppUtils.encryptPassword output, so the assertion builds the
        // same value instead of using the plain text.
        assertTrue(host.asked("login", "usr=ana@example.org", "pwd=" + AppUtils.encryptPassword("secreta")));
        // The registration request comes after the login without blocking the UI, so the test
        // polls with waitFor rather than checking once.
        AppHost.waitFor(() -> host.asked("registrar_gcm", "usr=ana@example.org"));
        assertTrue(AppHost.showsText("Bienvenido ana@example.org"));
        // After login the menu shows an item titled with the user's address.
        assertEquals("ana@example.org", activity.navigationView.getMenu().findItem(R.id.nav_logged).getTitle().toString());
        // logging out leaves the account and brings back the logged-out menu
        host.nav(R.id.nav_logout);
        // An empty stored username is what marks the logout; the screen shown afterwards must be
        // HomeFragment2.
        assertNull(AppSettings.getUsername());
        assertTrue(activity.getCurrentFragment() instanceof HomeFragment2);
        assertNotNull(activity.navigationView.getMenu().findItem(R.id.nav_identificarme));
    }

    @Test
    public void registerNeedsTheTermsAndAFreeAddress() {
        // the full form, as the app shows it when it can't open the login dialog
        activity.replaceFragment(LoginFragment.newInstance());
        // settle runs pending fragment transactions and UI work, so the register button is in the
        // tree before clickText looks for it.
        AppHost.settle();
        AppHost.clickText("Crear cuenta");
        AppHost.type(R.id.emailR, "ana@example.org");
        AppHost.type(R.id.emailR2, "ana@example.org");
        AppHost.type(R.id.passwordR, "nueva1");
        AppHost.type(R.id.passwordR2, "nueva1");
        AppHost.clickText("Registrarme");
        // With the terms switch off, submitting sends no register request at all.
        assertFalse(host.asked("register"));
        AppHost.<MaterialSwitch>byId(R.id.switch_condiciones).setChecked(true);
        AppHost.clickText("Registrarme");
        // The first address is expected to be taken on the server, so the request is refused with
        // a message, and the dialog is closed with its accept button before retrying.
        assertTrue(AppHost.showsText("Ya existe una cuenta con ese correo"));
        AppHost.clickText("Aceptar");
        AppHost.type(R.id.emailR, "luis@example.org");
        AppHost.type(R.id.emailR2, "luis@example.org");
        AppHost.clickText("Registrarme");
        assertTrue(AppHost.showsText("Cuenta creada. Ya puedes identificarte."));
        // The server keeps the password exactly as the app sent it, which is the encryptPassword
        // output and not the plain text.
        assertEquals(AppUtils.encryptPassword("nueva1"), host.server.accounts.get("luis@example.org").pwd);
    }

    @Test
    public void googleAccountLogsInWithThePasswordTheServerGives() {
        host.nav(R.id.nav_identificarme);
        // The login form opens as a dialog fragment, found under the tag "dialog" so its
        // onActivityResult can be called directly.
        LoginFragment login = (LoginFragment) activity.getSupportFragmentManager().findFragmentByTag("dialog");
        // A cancelled result must show the failure message; the same request code is used for the
        // successful pick below.
        login.onActivityResult(2408, Activity.RESULT_CANCELED, new Intent());
        AppHost.settle();
        assertTrue(AppHost.showsText("Autenticación fallida"));
        Intent chosen = new Intent().putExtra("email", "eva@example.org").putExtra("displayName", "Eva");
        // The returned intent carries an address and a display name; the login request goes out as
        // login_facebook with that address.
        login.onActivityResult(2408, Activity.RESULT_OK, chosen);
        AppHost.settle();
        assertTrue(host.asked("login_facebook", "usr=eva@example.org"));
        // The test expects the app to keep the password the server holds for that account, not one
        // made locally.
        assertEquals(host.server.accounts.get("eva@example.org").pwd, AppSettings.getPassword());
        // Here the greeting and the menu item use the display name, while a form login uses the
        // address.
        assertTrue(AppHost.showsText("Bienvenido Eva"));
        assertEquals("Eva", activity.navigationView.getMenu().findItem(R.id.nav_logged).getTitle().toString());
    }

    @Test
    public void profileShowsAndSavesItsFlagsAndDeletesTheAccount() {
        AppHost.logIn();
        // After AppHost.logIn the menu is refreshed for the stored user before the profile item is
        // chosen.
        activity.updateNavMenuForUser();
        host.nav(R.id.nav_miperfil);
        assertTrue(host.asked("mi_perfil", "usr=ana@example.org"));
        MaterialSwitch app = AppHost.byId(R.id.switchApp);
        // The switch's starting state mirrors the server's "app" profile flag.
        assertEquals(host.server.accounts.get("ana@example.org").profile.get("app"), app.isChecked());
        // The expected flag is taken before the click, since the click flips the very switch it is
        // read from.
        boolean wanted = !app.isChecked();
        app.performClick();
        AppHost.settle();
        // One tap sends an update naming the flag (tipo=app), and the server's flag ends at the
        // new switch state.
        assertTrue(host.asked("actualiza_perfil", "tipo=app"));
        assertEquals(wanted, host.server.accounts.get("ana@example.org").profile.get("app"));
        AppHost.clickText("Eliminar mi cuenta");
        // The first click opens a confirmation and the second confirms; the account is then gone
        // from the server and from local storage.
        AppHost.clickText("Eliminar");
        assertTrue(host.asked("eliminar_cuenta", "usr=ana@example.org"));
        assertFalse(host.server.accounts.containsKey("ana@example.org"));
        assertNull(AppSettings.getUsername());
    }

    @Test
    public void settingsChangeWhatRequestsSendAndTheTheme() {
        host.nav(R.id.nav_configurar);
        SettingsFragment2 settings = (SettingsFragment2) activity.getCurrentFragment();
        // Preference values are set in code; the summary then reads back the chosen country code.
        ListPreference country = settings.findPreference("pais");
        country.setValue("PRT");
        ListPreference currency = settings.findPreference("moneda");
        // The currency is the last of the list's entry values, whatever that list holds, and is
        // read again below for the request check.
        currency.setValue(currency.getEntryValues()[currency.getEntryValues().length - 1].toString());
        AppHost.settle();
        assertEquals("País de envío: PRT", country.getSummary().toString());
        ((SwitchPreferenceCompat) settings.findPreference("notificaciones_alertas")).setChecked(false);
        AppHost.waitFor(() -> host.asked("registrar_gcm"));
        host.nav(R.id.nav_juegos);
        // The next game list request carries both the saved country and the saved currency.
        assertTrue(host.asked("gamelist", "pais=PRT", "moneda=" + currency.getValue()));
        host.nav(R.id.nav_configurar);
        // The settings fragment is looked up again after navigating back instead of reusing the
        // earlier reference.
        settings = (SettingsFragment2) activity.getCurrentFragment();
        // the theme applies at once, for the whole process
        ((ListPreference) settings.findPreference("tema")).setValue("DARK");
        assertEquals(AppCompatDelegate.MODE_NIGHT_YES, AppCompatDelegate.getDefaultNightMode());
        // The default night mode is static for the whole process and would leak into later tests,
        // so it is put back to follow-system through its field.
        ReflectionHelpers.setStaticField(AppCompatDelegate.class, "sDefaultNightMode", AppCompatDelegate.MODE_NIGHT_FOLLOW_SYSTEM);
    }

    @Test
    public void pushMessagesPostNotificationsThatOpenTheirItem() {
        // The service is built and created directly, and messages are handed to it by calling
        // onMessageReceived.
        FcmListenerService service = Robolectric.buildService(FcmListenerService.class).create().get();
        // Six kinds, each with its param: a game id, a news id, a search text, nothing, a shop
        // address and nothing.
        String[][] messages = {{"juego", "201"}, {"noticia", "2"}, {"busqueda", "bosque"}, {"promociones", ""},
                {"url", "https://shop.example/rebajas"}, {"market", ""}};
        for (String[] message : messages) {
            Map<String, String> data = new HashMap<>();
            data.put("tipo", message[0]);
            data.put("param", message[1]);
            data.put("titulo", "Aviso " + message[0]);
            // The message text holds an HTML entity.
            data.put("mensaje", "Hoy a 10 &euro;");
            service.onMessageReceived(new RemoteMessage("servidor", data));
        }
        NotificationManager manager = (NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE);
        Map<String, Intent> opened = new HashMap<>();
        // Each notification must use the app's channel; its content intent is kept under its
        // title, which differs per kind.
        for (Notification notification : shadowOf(manager).getAllNotifications()) {
            assertEquals("MIROBEX_NOTIF_CHANNEL", notification.getChannelId());
            opened.put(notification.extras.getString(Notification.EXTRA_TITLE), shadowOf(notification.contentIntent).getSavedIntent());
        }
        // Six entries means one notification per message, each with its own title.
        assertEquals(6, opened.size());
        assertEquals(201, opened.get("Aviso juego").getIntExtra("idJuego", 0));
        assertEquals(2, opened.get("Aviso noticia").getIntExtra("id", 0));
        assertEquals("bosque", opened.get("Aviso busqueda").getStringExtra("query"));
        // Promotions open the app with an accion extra; market opens the store page for the app's
        // package.
        assertEquals("ver_promos", opened.get("Aviso promociones").getStringExtra("accion"));
        assertEquals("https://shop.example/rebajas", opened.get("Aviso url").getDataString());
        assertEquals("market://details?id=com.mirobex.app", opened.get("Aviso market").getDataString());
        // Delivering the saved intents to the running activity opens the game detail and then the
        // search list.
        host.controller.newIntent(opened.get("Aviso juego"));
        AppHost.settle();
        assertTrue(host.asked("infogame", "id=201"));
        host.controller.newIntent(opened.get("Aviso busqueda"));
        AppHost.settle();
        assertTrue(host.asked("gamelist", "tipo=busqueda", "q=bosque"));
        // a tipo of no kind above opens the app
        Map<String, String> other = new HashMap<>();
        other.put("tipo", "aviso");
        other.put("titulo", "Aviso general");
        other.put("mensaje", "Novedades");
        service.onMessageReceived(new RemoteMessage("servidor", other));
        // Found by title, since the notification list still holds the six from before.
        Notification last = shadowOf(manager).getAllNotifications().stream()
                .filter(n -> "Aviso general".equals(n.extras.getString(Notification.EXTRA_TITLE))).findFirst().get();
        // A tipo of no known kind points its content intent at DashboardActivity_.
        assertEquals(DashboardActivity_.class.getName(), shadowOf(last.contentIntent).getSavedIntent().getComponent().getClassName());
        AppHost.logIn();
        // With a user logged in, a new token is registered with both the token and the user.
        service.onNewToken("token-nuevo");
        assertTrue(host.asked("registrar_gcm", "regid=token-nuevo", "usr=ana@example.org"));
    }
}
