package com.mirobex.app;

import static org.robolectric.Shadows.shadowOf;

import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManagerGlobal;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import org.androidannotations.api.BackgroundExecutor;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.util.ReflectionHelpers;

import java.io.FileOutputStream;
import java.io.IOException;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.function.Predicate;

import stubserver.MailServer;
import stubserver.StubServer;
import util.AppSettings;

/**
 * The host's part of a run under Robolectric: the stub server, a device without a Custom Tabs
 * browser, the launcher activity started with an intent, and waiting for the work to settle.
 */
public class AppHost {

    public final StubServer server;
    /** One mail server for the whole run: the mail session keeps the first host and port it is given. */
    public static final MailServer MAIL = startMail();
    public ActivityController<DashboardActivity_> controller;

    public AppHost() throws Exception {
        // each run is a new process for the app: its static state starts over
        DashboardActivity.initialNavDone = false;
        DashboardActivity.offlineBannerShown = false;
        DashboardActivity.updateChecked = false;
        ReflectionHelpers.setStaticField(api.GameDao.class, "cachedStatus", null);
        ReflectionHelpers.setStaticField(api.GameDao.class, "cachedPromotions", null);
        server = new StubServer(0, "stubs/server/seed.json").start();
        MAIL.messages.clear();
        AppSettings.serverUrl = server.baseUrl();
        shadowOf(RuntimeEnvironment.getApplication()).declareActionUnbindable("android.support.customtabs.action.CustomTabsService");
    }

    private static MailServer startMail() {
        try {
            MailServer mail = new MailServer("stubs/server/mail.p12", "stubmail", "avisos@mirobex.example", "clave-smtp");
            AppSettings.mailHost = "localhost";
            AppSettings.mailPort = String.valueOf(mail.port());
            AppSettings.mailUser = "avisos@mirobex.example";
            AppSettings.mailPassword = "clave-smtp";
            return mail;
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    public DashboardActivity_ launch(Intent intent) {
        Intent start = intent != null ? intent : new Intent(Intent.ACTION_MAIN);
        start.setClassName(RuntimeEnvironment.getApplication(), DashboardActivity_.class.getName());
        controller = Robolectric.buildActivity(DashboardActivity_.class, start).setup();
        settle();
        return controller.get();
    }

    /** Picks a drawer entry, as a tap on it does. */
    public void nav(int itemId) {
        controller.get().navigationView.getMenu().performIdentifierAction(itemId, 0);
        settle();
    }

    /** An account the stub knows, as a login leaves it in the settings. */
    public static void logIn() {
        AppSettings.getPreferences().edit().putString("usuario", "ana@example.org")
                .putString("password", util.AppUtils.encryptPassword("secreta")).apply();
    }

    /** Whether the app asked the server for the endpoint with every given parameter (k=v). */
    public boolean asked(String endpoint, String... params) {
        synchronized (server.requests) {
            for (String request : server.requests) {
                boolean match = request.startsWith(endpoint + "?");
                for (String param : params) {
                    match &= ("&" + request.substring(request.indexOf('?') + 1) + "&").contains("&" + param + "&");
                }
                if (match) {
                    return true;
                }
            }
        }
        return false;
    }

    public static Intent view(String url) {
        return new Intent(Intent.ACTION_VIEW, Uri.parse(url));
    }

    private static final Canvas FRAME = new Canvas(Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888));

    /** Runs the main looper and waits for the background work until both stay idle. */
    public static void settle() {
        int quiet = 0;
        for (int i = 0; i < 300 && (quiet < 5 || i < 8); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            // a device draws its windows every frame
            for (View root : roots()) {
                root.draw(FRAME);
            }
            List<?> serialTasks = ReflectionHelpers.getStaticField(BackgroundExecutor.class, "TASKS");
            boolean busy = busy(BackgroundExecutor.DEFAULT_EXECUTOR) || busy(android.os.AsyncTask.THREAD_POOL_EXECUTOR)
                    || !serialTasks.isEmpty();
            quiet = busy ? 0 : quiet + 1;
            try {
                // the app reads the wall clock too, so the looper's time runs no faster than it
                Thread.sleep(100);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
                return;
            }
        }
    }

    /** Lets the work go on until the condition holds; fails after ten seconds. */
    public static void waitFor(java.util.function.BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 10_000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("Still waiting; on screen: " + texts());
            }
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            try {
                Thread.sleep(100);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
                return;
            }
        }
        settle();
    }

    private static boolean busy(java.util.concurrent.Executor executor) {
        if (executor instanceof ThreadPoolExecutor) {
            ThreadPoolExecutor pool = (ThreadPoolExecutor) executor;
            return pool.getActiveCount() > 0 || !pool.getQueue().isEmpty();
        }
        return false;
    }

    /** The window roots on screen, the activity's first and the newest dialog last. */
    public static List<View> roots() {
        List<View> views = ReflectionHelpers.getField(WindowManagerGlobal.getInstance(), "mViews");
        return new ArrayList<>(views);
    }

    public static List<View> find(Predicate<View> test) {
        List<View> found = new ArrayList<>();
        for (View root : roots()) {
            collect(root, test, found);
        }
        return found;
    }

    private static void collect(View view, Predicate<View> test, List<View> found) {
        if (!view.isShown()) {
            return;
        }
        if (test.test(view)) {
            found.add(view);
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), test, found);
            }
        }
    }

    /** The first view on screen with the id. */
    @SuppressWarnings("unchecked")
    public static <T extends View> T byId(int id) {
        return (T) find(v -> v.getId() == id).get(0);
    }

    /** Types the text into the field on screen with the id. */
    public static void type(int id, String text) {
        AppHost.<TextView>byId(id).setText(text);
    }

    /** Brings the item at the position into view, then reports a downward scroll to the list's listeners. */
    public static void scrollDownTo(RecyclerView list, int position) {
        list.scrollToPosition(position);
        settle();
        ReflectionHelpers.callInstanceMethod(list, "dispatchOnScrolled",
                ReflectionHelpers.ClassParameter.from(int.class, 0), ReflectionHelpers.ClassParameter.from(int.class, 1));
        settle();
    }

    public static String clipboardText() {
        ClipboardManager clipboard = (ClipboardManager) RuntimeEnvironment.getApplication().getSystemService(Context.CLIPBOARD_SERVICE);
        return clipboard.getPrimaryClip().getItemAt(0).getText().toString();
    }

    /** The texts on screen, in the order they are laid out. */
    public static List<String> texts() {
        List<String> texts = new ArrayList<>();
        for (View v : find(v -> v instanceof TextView && ((TextView) v).getText().length() > 0)) {
            texts.add(((TextView) v).getText().toString());
        }
        return texts;
    }

    public static boolean showsText(String text) {
        return !find(v -> v instanceof TextView && ((TextView) v).getText().toString().contains(text)).isEmpty();
    }

    /** Whether some of the view shows: it is not clipped away by its parents or the window's bounds. */
    public static boolean inSight(View view) {
        return view.isShown() && view.getGlobalVisibleRect(new Rect());
    }

    public static boolean showsTextInSight(String text) {
        return !find(v -> v instanceof TextView && ((TextView) v).getText().toString().contains(text) && inSight(v)).isEmpty();
    }

    /** Clicks the view that shows the text in the topmost window that has one, then lets the work settle. */
    public static void clickText(String text) {
        List<View> views = new ArrayList<>();
        List<View> roots = roots();
        for (int i = roots.size() - 1; i >= 0 && views.isEmpty(); i--) {
            collect(roots.get(i), v -> v instanceof TextView && ((TextView) v).getText().toString().equals(text), views);
        }
        if (views.isEmpty()) {
            throw new AssertionError("No \"" + text + "\" on screen: " + texts());
        }
        View target = views.get(0);
        while (!target.isClickable() && target.getParent() instanceof View) {
            if (target.getParent() instanceof android.widget.AdapterView) {
                android.widget.AdapterView<?> list = (android.widget.AdapterView<?>) target.getParent();
                int position = list.getPositionForView(target);
                list.performItemClick(target, position, list.getItemIdAtPosition(position));
                settle();
                return;
            }
            target = (View) target.getParent();
        }
        target.performClick();
        settle();
    }

    /** Draws every window on one picture and writes it as a PNG. */
    public static void screenshot(String path) throws IOException {
        List<View> roots = roots();
        View main = roots.get(0);
        Bitmap bitmap = Bitmap.createBitmap(Math.max(1, main.getWidth()), Math.max(1, main.getHeight()), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        canvas.drawColor(Color.WHITE);
        for (View root : roots) {
            int save = canvas.save();
            canvas.translate((main.getWidth() - root.getWidth()) / 2f, (main.getHeight() - root.getHeight()) / 2f);
            root.draw(canvas);
            canvas.restoreToCount(save);
        }
        try (FileOutputStream out = new FileOutputStream(path)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }

    public void close() {
        server.stop();
    }
}
