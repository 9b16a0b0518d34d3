/*
 * Settings screen built from R.xml.prefs. It reacts to preference changes only while resumed. On
 * start it syncs the all-platforms switch and fills the theme, country and currency summaries from
 * AppSettings. Changes to the theme, locale, notifications or platforms apply right away, by
 * setting night mode, recreating the activity or re-sending registration. The notification sound
 * is picked through the system ringtone picker, and the result is stored in onActivityResult.
 */
package app.ui;

import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Bundle;
import android.provider.Settings;
import android.util.Log;
import android.view.View;

import androidx.appcompat.app.AppCompatDelegate;
import androidx.appcompat.widget.Toolbar;
import androidx.preference.Preference;
import androidx.preference.PreferenceFragmentCompat;
import androidx.preference.PreferenceManager;
import androidx.preference.SwitchPreferenceCompat;

import com.mirobex.app.FcmListenerService;
import com.mirobex.app.R;

import util.AppSettings;

import java.util.Locale;

public class SettingsFragment2 extends PreferenceFragmentCompat implements
        SharedPreferences.OnSharedPreferenceChangeListener {

    /**
     * Request code that lets onActivityResult recognise the ringtone picker's result.
     */
    private static final Integer ringtoneRequestCode = 5656;
    private SharedPreferences sharedPrefs;


    /**
     * Actualiza el contenido del subtitulo de la preferencia indicada
     */
    private void updateSummary(String key, String txt) {
        // The key must exist in the preference XML, or this lookup is null and setSummary throws.
        Preference p = findPreference(key);
        p.setSummary(txt);
    }

    public String currencysummary() {
        String txt = "Moneda a mostrar: " + AppSettings.getCurrency();
        return txt;
    }

    public String countrySummary() {
        String txt = "País de envío: " + AppSettings.getCountryCode();
        return txt;
    }

    /**
     * Maps DARK, LIGHT and SYSTEM to readable labels; any other value gives an empty summary.
     */
    public String themeSummary() {
        String theme = "";
        if ("DARK".equals(AppSettings.getTheme())) {
            theme = "Tema oscuro";
        } else if ("LIGHT".equals(AppSettings.getTheme())) {
            theme = "Tema claro";
        } else if ("SYSTEM".equals(AppSettings.getTheme())) {
            theme = "Predeterminado del sistema";
        }
        return theme;
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
    }

    @Override
    public void onPause() {
        super.onPause();
        // The change listener is active only between onResume and onPause, so changes made
        // elsewhere while paused are not handled here.
        getPreferenceManager()
                .getSharedPreferences()
                .unregisterOnSharedPreferenceChangeListener(this);
    }

    @Override
    public void onResume() {
        super.onResume();
        getPreferenceManager()
                .getSharedPreferences()
                .registerOnSharedPreferenceChangeListener(this);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        Toolbar toolbar = view.findViewById(R.id.mirobex_toolbar);

    }

    @Override
    public boolean onPreferenceTreeClick(Preference preference) {
        // The key is compared directly, so every preference reaching this method must have a
        // non-null key.
        if (preference.getKey().equals("notif_sound")) {
            Intent intent = new Intent(RingtoneManager.ACTION_RINGTONE_PICKER);

            intent.putExtra(RingtoneManager.EXTRA_RINGTONE_TYPE, RingtoneManager.TYPE_NOTIFICATION);
            intent.putExtra(RingtoneManager.EXTRA_RINGTONE_SHOW_DEFAULT, true);
            intent.putExtra(RingtoneManager.EXTRA_RINGTONE_SHOW_SILENT, true);
            intent.putExtra(RingtoneManager.EXTRA_RINGTONE_DEFAULT_URI, Settings.System.DEFAULT_NOTIFICATION_URI);

            // An absent value reads as "DEFAULT_SOUND"; an empty string is the value
            // onActivityResult stores for silent.
            String existingValue = AppSettings.getPreferences().getString("notif_sound", "DEFAULT_SOUND");
            if (existingValue.length() == 0) {
                // Select "Silent"
                intent.putExtra(RingtoneManager.EXTRA_RINGTONE_EXISTING_URI, (Uri) null);
            } else {
                intent.putExtra(RingtoneManager.EXTRA_RINGTONE_EXISTING_URI, Uri.parse(existingValue));
            }

            // The picked sound arrives in onActivityResult under ringtoneRequestCode.
            startActivityForResult(intent, ringtoneRequestCode);
            return true;
        }
        return super.onPreferenceTreeClick(preference);
    }

    @Override
    public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
        // Keys are matched ignoring case; a key that matches no branch is ignored.
        if ("todas_plataformas".equalsIgnoreCase(key)) {
            SwitchPreferenceCompat allPlatformsPref = findPreference(key);
            final Preference platforms = findPreference("plataformas");

            // The platform list can be edited only when the all-platforms switch is off.
            platforms.setEnabled(!allPlatformsPref.isChecked());
            Log.d("JMP_SETTINGS", "Plataformas settings:" + AppSettings.getPlatforms().toString());
        } else if ("notificaciones_alertas".equalsIgnoreCase(key) || "notificaciones_generales".equalsIgnoreCase(key)) {
            Log.d("JMP_SETTINGS", "Cambiada generales:" + AppSettings.areGeneralNotificationsEnabled() + " , alertas: " + AppSettings.areAlertNotificationsEnabled());
            findPreference(key);
            // Re-sends the registration through FcmListenerService after either notification
            // switch changes.
            FcmListenerService.sendRegistration(getActivity());
        } else if ("pais".equalsIgnoreCase(key)) {
            Log.d("JMP_SETTINGS", "Cambiado el pais: " + AppSettings.getCountryCode());
            String txt = countrySummary();
            updateSummary("pais", txt);
        } else if ("moneda".equalsIgnoreCase(key)) {
            Log.d("JMP_SETTINGS", "Cambiado la moneda: " + AppSettings.getCurrency());

            String txt = currencysummary();
            updateSummary("moneda", txt);
        } else if ("tema".equalsIgnoreCase(key)) {
            Log.d("JMP_SETTINGS", "Cambiado el tema: " + AppSettings.getTheme());
            updateSummary("tema", themeSummary());
            // DARK, LIGHT and SYSTEM map to night mode yes, no and follow-system; any other value
            // leaves the current mode unchanged.
            if ("DARK".equals(AppSettings.getTheme())) {
                AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_YES);
            } else if ("LIGHT".equals(AppSettings.getTheme())) {
                AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_NO);
            } else if ("SYSTEM".equals(AppSettings.getTheme())) {
                AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_FOLLOW_SYSTEM);
            }
        } else if ("tira_home".equalsIgnoreCase(key)) {
            //NO-OP
        } else if ("locale".equalsIgnoreCase(key)) {
            Log.d("JMP_SETTINGS", "Cambiado LOCALE: " + AppSettings.getLocale());
            Preference localePref = findPreference(key);
            Locale l = AppSettings.getLocale();
            // Applies the new locale as the default and to the base context's resources, then
            // recreates the activity so its strings reload in that language.
            Locale.setDefault(l);
            Configuration config = new Configuration();
            config.locale = l;
            getActivity().getBaseContext().getResources().updateConfiguration(config,
                    getActivity().getBaseContext().getResources().getDisplayMetrics());
            getActivity().recreate();
        } else if ("plataformas".equalsIgnoreCase(key)) {
            Log.d("JMP_SETTINGS", "Plataformas settings (2):" + AppSettings.getPlatforms().toString());
        }
    }

    @Override
    public void onCreatePreferences(Bundle savedInstanceState, String rootKey) {

        setPreferencesFromResource(R.xml.prefs, rootKey);
        SwitchPreferenceCompat allPlatformsPref = findPreference("todas_plataformas");
        // Syncs the switch and the platform list with AppSettings, using the same rule as the
        // change listener.
        allPlatformsPref.setChecked(AppSettings.isAllPlatforms());
        final Preference platforms = findPreference("plataformas");
        platforms.setEnabled(!AppSettings.isAllPlatforms());
        Log.d("JMP_SETTINGS", "Plataformas settings [0]:" + AppSettings.getPlatforms().toString());
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {

        super.onActivityCreated(savedInstanceState);

        sharedPrefs = PreferenceManager.getDefaultSharedPreferences(getActivity());
        // Fills in the summaries once here; later changes update them from
        // onSharedPreferenceChanged.
        updateSummary("tema", themeSummary());
        updateSummary("pais", countrySummary());
        updateSummary("moneda", currencysummary());
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Handles only a picker result that carries data; a matching code with null data goes to
        // super like any other request.
        if (requestCode == ringtoneRequestCode && data != null) {
            Uri ringtone = data.getParcelableExtra(RingtoneManager.EXTRA_RINGTONE_PICKED_URI);
            SharedPreferences.Editor editor = AppSettings.getPreferences().edit();
            // A null picked URI means silent and is stored as "", which onPreferenceTreeClick
            // reads back as silent.
            if (ringtone != null) {
                editor.putString("notif_sound", ringtone.toString()).apply();
            } else {
                // "Silent" was selected
                editor.putString("notif_sound", "").apply();
            }

        } else {
            super.onActivityResult(requestCode, resultCode, data);
        }
    }
}
