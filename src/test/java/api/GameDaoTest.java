/*
 * Robolectric tests of GameDao against a StubServer that is started from a seed file before each
 * test and stopped after it. AppSettings.serverUrl is pointed at that server so that GameDao's
 * requests reach it. The tests cover list filtering, ordering and paging, search by either title,
 * and game lookup by id and by EAN with its stores. They also cover login refusal, favourite
 * toggling, alerts, and retrying promotions after a failed request.
 */
package api;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;
import java.util.HashSet;
import java.util.List;

import adapters.PriceFilter;
import adapters.SortOrder;
import model.GameDetail;
import model.GameEntry;
import model.GameSummary;
import stubserver.StubServer;
import util.AppSettings;
import util.AppUtils;

@RunWith(RobolectricTestRunner.class)
public class GameDaoTest {

    static final String USER = "ana@example.org";
    /**
     * Hashed the same way the app hashes a password before sending it.
     */
    static final String PASSWORD = AppUtils.encryptPassword("secreta");

    StubServer server;

    @Before
    public void startServer() throws Exception {
        server = new StubServer(0, "stubs/server/seed.json").start();
        AppSettings.serverUrl = server.baseUrl();
    }

    @After
    public void stopServer() {
        server.stop();
    }

    @SuppressWarnings("unchecked")
    private List<GameSummary> list(String tipo, String q, int ipp, int page, PriceFilter filter, SortOrder order, String... platforms) {
        // An empty platform list is sent as null rather than an empty set; country and currency
        // are fixed to ESP and EUR.
        return (List<GameSummary>) GameDao.getGameList(tipo, q, ipp, page,
                platforms.length == 0 ? null : new HashSet<>(Arrays.asList(platforms)), filter, order, "ESP", "EUR", null, null);
    }

    @Test
    public void promotionsAreAskedForAgainAfterAFailedRequest() throws Exception {
        // Clears GameDao's static cache first, because another test may have filled it.
        org.robolectric.util.ReflectionHelpers.setStaticField(GameDao.class, "cachedPromotions", null);
        server.stop();
        // With the server stopped, the request fails and yields an empty list.
        assertTrue(GameDao.getPromotions(null).isEmpty());
        // A new server may get a different port, so serverUrl is set again.
        server = new StubServer(0, "stubs/server/seed.json").start();
        AppSettings.serverUrl = server.baseUrl();
        // Two promotions now arrive, which shows the empty result from the failed request was not
        // kept.
        assertEquals(2, GameDao.getPromotions(null).size());
    }

    @Test
    public void listIsFilteredOrderedAndPaged() {
        List<GameSummary> firstPage = list("maspopulares", null, 2, 1, PriceFilter.TODOS, SortOrder.POR_PRECIO_ASC);
        // Price ascending puts 201 before 101 on a two-item page one; page two holds only 102, so
        // the list has three games in all.
        assertEquals(Arrays.asList(201, 101), Arrays.asList(firstPage.get(0).gameId, firstPage.get(1).gameId));
        // Cover addresses are made absolute against the server's base URL.
        assertTrue(firstPage.get(0).imageUrl.startsWith(server.baseUrl() + "/img/juegos/portadas/"));
        List<GameSummary> secondPage = list("maspopulares", null, 2, 2, PriceFilter.TODOS, SortOrder.POR_PRECIO_ASC);
        assertEquals(1, secondPage.size());
        assertEquals(102, secondPage.get(0).gameId);
        // Only one game passes the MENOR_30 filter, and two are on PS5.
        assertEquals(1, list("maspopulares", null, 20, 1, PriceFilter.MENOR_30, SortOrder.POPULARIDAD).size());
        assertEquals(2, list("maspopulares", null, 20, 1, null, null, "PS5").size());
    }

    @Test
    public void searchFindsByEitherTitle() {
        List<GameSummary> found = list("busqueda", "bosque", 20, 1, null, null);
        assertEquals(1, found.size());
        assertEquals("Cuentos del Bosque", found.get(0).title);
        // searchGames also matches the other title: "forest" finds one game.
        assertEquals(1, ((List<?>) GameDao.searchGames("forest", 10, 1, null, "ESP", "EUR", null, null)).size());
    }

    @Test
    public void gameInfoByIdAndByEanCarriesItsStores() {
        GameDetail byId = GameDao.getGameInfo(101, "ESP", "EUR", USER, PASSWORD);
        assertEquals("Star Racer", byId.title);
        assertEquals(2, byId.stores.size());
        assertEquals("HOLA5", byId.stores.get(0).promotion.code);
        assertTrue(byId.available);
        GameDetail byEan = GameDao.getGameInfoByEan("0045496123457", "ESP", "EUR", null, null);
        assertEquals(201, byEan.gameId);
        assertEquals("PixelShop", byEan.stores.get(0).store);
        // An unknown id or EAN gives null rather than an exception.
        assertNull(GameDao.getGameInfo(999, "ESP", "EUR", null, null));
        assertNull(GameDao.getGameInfoByEan("0000000000000", "ESP", "EUR", null, null));
    }

    @Test
    public void wrongPasswordIsRefused() {
        assertEquals(Boolean.TRUE, GameDao.login(USER, PASSWORD));
        // A refusal comes back as an IllegalAccessException value, not as a thrown exception.
        assertTrue(GameDao.login(USER, AppUtils.encryptPassword("otra")) instanceof IllegalAccessException);
    }

    @Test
    public void favouriteToggles() {
        // Each call flips the favourite state, TRUE then FALSE; a wrong password is refused the
        // same way as in login.
        assertEquals(Boolean.TRUE, GameDao.changeFavorite(USER, PASSWORD, 201));
        assertEquals(Boolean.FALSE, GameDao.changeFavorite(USER, PASSWORD, 201));
        assertTrue(GameDao.changeFavorite(USER, "mal", 201) instanceof IllegalAccessException);
    }

    @Test
    @SuppressWarnings("unchecked")
    public void alertIsCreatedListedAndRemoved() {
        assertEquals(Boolean.TRUE, GameDao.createAlert("1", 30, "", false, USER, PASSWORD, "ESP", "EUR", 101));
        List<GameEntry> alerts = (List<GameEntry>) GameDao.getAlerts(USER, PASSWORD, "ESP", "EUR");
        assertEquals(1, alerts.size());
        assertEquals(101, alerts.get(0).year);
        assertEquals(1, ((List<?>) GameDao.getGameAlerts(USER, PASSWORD, 101)).size());
        // Removing the listed entry leaves no alerts.
        assertEquals(Boolean.TRUE, GameDao.removeAlert(USER, PASSWORD, alerts.get(0).gameId));
        assertTrue(((List<?>) GameDao.getAlerts(USER, PASSWORD, "ESP", "EUR")).isEmpty());
    }
}
