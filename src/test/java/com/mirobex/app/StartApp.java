package com.mirobex.app;

import android.content.Intent;
import android.net.Uri;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/**
 * The README's start command: the launcher under Robolectric against the stub server, with the
 * intent given by the system properties start.action, start.data and start.extras
 * (key=value or key:int=value, separated by commas); prints the texts on screen and writes
 * target/start.png (or start.screenshot).
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w411dp-h891dp")
public class StartApp {

    @Test
    public void start() throws Exception {
        AppHost host = new AppHost();
        Intent intent = new Intent(System.getProperty("start.action", Intent.ACTION_MAIN));
        String data = System.getProperty("start.data", "");
        if (!data.isEmpty()) {
            intent.setData(Uri.parse(data));
        }
        for (String extra : System.getProperty("start.extras", "").split(",")) {
            if (extra.contains("=")) {
                String key = extra.substring(0, extra.indexOf('='));
                String value = extra.substring(extra.indexOf('=') + 1);
                if (key.endsWith(":int")) {
                    intent.putExtra(key.substring(0, key.length() - 4), Integer.parseInt(value));
                } else {
                    intent.putExtra(key, value);
                }
            }
        }
        host.launch(intent);
        System.out.println("=== Texts on screen ===");
        for (String text : AppHost.texts()) {
            System.out.println(text);
        }
        String png = System.getProperty("start.screenshot", "target/start.png");
        AppHost.screenshot(png);
        System.out.println("=== Screenshot: " + png + " ===");
        host.close();
    }
}
