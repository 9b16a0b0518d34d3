/*
 * Launches the dashboard activity through the shared host and checks what start-up shows in three
 * cases: a normal stub server, a server seeded with a newer version, and a stopped server. It
 * asserts the home fragment, the two server checks, the visible login menu item, and which dialog
 * text appears.
 */
package com.mirobex.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.MenuItem;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import app.ui.HomeFragment;

@RunWith(RobolectricTestRunner.class)
public class DashboardTest extends AppTest {


    @Test
    public void opensOnHomeAfterCheckingTheServer() {
        DashboardActivity activity = host.launch(null);
        assertTrue(activity.getCurrentFragment() instanceof HomeFragment);
        assertTrue(host.asked("valida_server"));
        assertTrue(host.asked("valida_version"));
        MenuItem login = activity.navigationView.getMenu().findItem(R.id.nav_identificarme);
        assertTrue(login != null && login.isVisible());
        assertFalse(AppHost.showsText("Sin conexión al servidor"));
        assertFalse(AppHost.showsText("Hay una versión nueva"));
    }

    @Test
    @SuppressWarnings("unchecked")
    public void aNewerVersionOnTheServerAsksToUpdate() {
        // The version request is expected to carry version_code=1, so a seeded 2 counts as the
        // newer version.
        host.server.seed.put("version_code", 2);
        host.launch(null);
        assertTrue(host.asked("valida_version", "version_code=1"));
        assertTrue(AppHost.showsText("Hay una versión nueva"));
    }

    @Test
    public void unreachableServerShowsTheNoServerDialog() {
        host.server.stop();
        host.launch(null);
        assertTrue(AppHost.showsText("Sin conexión al servidor"));
        assertEquals(0, host.server.requests.size());
    }
}
