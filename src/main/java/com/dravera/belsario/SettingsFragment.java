/*
 * Builds the settings screen from a preference XML and wires its entries to handlers. Seven color
 * entries each read a stored int color with its default, open a ColorPickerDialog on it and write
 * the picked color back. Three link entries open a web page named by a string resource. Two
 * entries forward fixed string messages to the host activity, which onAttach requires to implement
 * MessageListener. While the fragment is resumed it listens for preference changes: toggling the
 * music, sound and debug switches builds up secretCodeState, and reaching 20022 flips the
 * secret-unlock flag and refreshes which entries are visible.
 */
package com.dravera.belsario;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;

import androidx.preference.Preference;
import androidx.preference.PreferenceFragmentCompat;
import androidx.preference.PreferenceManager;

import dialogs.ColorPickerDialog;
import app.game.AppPreferences;
import app.view.ViewUtils;

/**
 * Implements the change listener itself, so the same instance is registered in onResume and
 * removed in onPause, and the preference callbacks run on this fragment's state.
 */
public class SettingsFragment extends PreferenceFragmentCompat implements SharedPreferences.OnSharedPreferenceChangeListener {

    /**
     * Callback the host activity must provide; onAttach casts the attaching context to it, and the
     * loadAllLevel and update entries call it with plain string messages that the host interprets.
     */
    interface MessageListener {
        public void postMessage(String message);
    }

    /**
     * Set once in onAttach and used without a null check by the loadAllLevel and update click
     * handlers, so those clicks rely on onAttach having run first.
     */
    private MessageListener listener;

    /**
     * Running value of the hidden code, changed only by onSharedPreferenceChanged; it is reset to
     * 0 when the preferences are built and after each successful match.
     */
    private int secretCodeState = 0;

    // enable or disable loadAllLevel, update and the debug option depending on the debug switch
    private void setDebugPrefsEnabled() {
        // Defaults to true, so when the switch has never been stored the three entries stay
        // enabled; the value is read fresh on each call so it reflects a toggle that has just been
        // saved.
        boolean enabled =
                PreferenceManager.getDefaultSharedPreferences(TheApplication.getInstance()).getBoolean(AppPreferences.prefDebugPrefsEnabled, true);

        getPreferenceScreen().findPreference("loadAllLevel").setEnabled(enabled);
        getPreferenceScreen().findPreference("update").setEnabled(enabled);
        getPreferenceScreen().findPreference(AppPreferences.prefDebug).setEnabled(enabled);
    }

    // is the secret preferences unlocked?
    private boolean isSecretUnlocked() {
        // Defaults to false, so the secret entries stay hidden until the flag has been stored as
        // true.
        return PreferenceManager.getDefaultSharedPreferences(TheApplication.getInstance()).getBoolean(AppPreferences.prefSecretUnlocked, false);
    }

    // set visible or invisible the secret preferences depending on the unlock flag
    private void refreshSecretPrefs() {

        boolean visible = isSecretUnlocked();

        // loadAllLevel is also enabled or disabled by setDebugPrefsEnabled; visibility and
        // enablement are set independently, so it is usable only when unlocked and when the debug
        // switch is on.
        getPreferenceScreen().findPreference("loadAllLevel").setVisible(visible);
        // The unlock flag's own entry is hidden in every state, so the flag can only change
        // through the code sequence in onSharedPreferenceChanged.
        getPreferenceScreen().findPreference(AppPreferences.prefSecretUnlocked).setVisible(false);
        getPreferenceScreen().findPreference(AppPreferences.prefRegimTestClick).setVisible(visible);
    }

    @Override
    public void onPause() {
        super.onPause();
        // This must pair with the registration in onResume, so that no change callbacks reach the
        // fragment after this point.
        getPreferenceScreen().getSharedPreferences().unregisterOnSharedPreferenceChangeListener(this);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Registered here and removed in onPause, so the hidden code only counts changes made while
        // this step is active.
        getPreferenceScreen().getSharedPreferences().registerOnSharedPreferenceChangeListener(this);
    }

    @Override
    public void onCreatePreferences(Bundle savedInstance, String rootKey) {
        // Every findPreference call below expects its key to exist in this XML; a missing key
        // would return null and fail on the chained call.
        setPreferencesFromResource(R.xml.root_preferences, rootKey);

        // Restarts the hidden code whenever the preference screen is rebuilt, so partial progress
        // from an earlier instance does not carry over.
        secretCodeState = 0;

        // First of seven color entries built on the same pattern: each pairs a screen key with an
        // AppPreferences storage key and its default color.
        findPreference("colorSelectContur")
                .setOnPreferenceClickListener(
                        new Preference.OnPreferenceClickListener() {
                            @Override
                            public boolean onPreferenceClick(Preference preference) {
                                // Read at click time, so the dialog opens on the last saved color,
                                // or on the default when none has been stored yet.
                                Integer savedColor =
                                        PreferenceManager.getDefaultSharedPreferences(TheApplication.getInstance())
                                                .getInt(AppPreferences.prefColorSelectContour, AppPreferences.defaultSelectContourColor);
                                ColorPickerDialog.ColorPickerListener colorListener =
                                        new ColorPickerDialog.ColorPickerListener() {
                                            @Override
                                            public void onColorSelected(int id, int color) {
                                                SharedPreferences.Editor editor =
                                                        PreferenceManager.getDefaultSharedPreferences(TheApplication.getInstance())
                                                                .edit();
                                                editor.putInt(AppPreferences.prefColorSelectContour, color);
                                                // apply saves in the background but updates the
                                                // in-memory value at once; if the fragment is
                                                // resumed it also raises onSharedPreferenceChanged,
                                                // where color keys leave the hidden code unchanged.
                                                editor.apply();
                                            }

                                            @Override
                                            public void cancel() {}
                                        };
                                // The last argument is whether the secret settings are unlocked,
                                // evaluated at the moment of the click.
                                new ColorPickerDialog(
                                                requireActivity(),
                                                colorListener,
                                                savedColor,
                                                isSecretUnlocked())
                                        .show();
                                // Returning true marks the click as handled by this listener.
                                return true;
                            }
                        });

        // Same flow as above; the key colorNoSelectContur is stored under prefColorNoSelectContour
        // with defaultNoSelectContourColor.
        findPreference("colorNoSelectContur")
                .setOnPreferenceClickListener(
                        new Preference.OnPreferenceClickListener() {
                            @Override
                            public boolean onPreferenceClick(Preference preference) {
                                Integer savedColor =
                                        PreferenceManager.getDefaultSharedPreferences(TheApplication.getInstance())
                                                .getInt(
                                                        AppPreferences.prefColorNoSelectContour,
                                                        AppPreferences.defaultNoSelectContourColor);
                                ColorPickerDialog.ColorPickerListener colorListener =
                                        new ColorPickerDialog.ColorPickerListener() {
                                            @Override
                                            public void onColorSelected(int id, int color) {
                                                SharedPreferences.Editor editor =
                                                        PreferenceManager.getDefaultSharedPreferences(TheApplication.getInstance())
                                                                .edit();
                                                editor.putInt(AppPreferences.prefColorNoSelectContour, color);
                                                editor.apply();
                                            }

                                            @Override
                                            public void cancel() {}
                                        };
                                new ColorPickerDialog(
                                                requireActivity(),
                                                colorListener,
                                                savedColor,
                                                isSecretUnlocked())
                                        .show();
                                return true;
                            }
                        });

        // Same flow; colorBackgroundGame is stored under prefColorBackgroundGame with
        // defaultBackgroundColor.
        findPreference("colorBackgroundGame")
                .setOnPreferenceClickListener(
                        new Preference.OnPreferenceClickListener() {
                            @Override
                            public boolean onPreferenceClick(Preference preference) {
                                Integer savedColor =
                                        PreferenceManager.getDefaultSharedPreferences(TheApplication.getInstance())
                                                .getInt(AppPreferences.prefColorBackgroundGame, AppPreferences.defaultBackgroundColor);
                                ColorPickerDialog.ColorPickerListener colorListener =
                                        new ColorPickerDialog.ColorPickerListener() {
                                            @Override
                                            public void onColorSelected(int id, int color) {
                                                SharedPreferences.Editor editor =
                                                        PreferenceManager.getDefaultSharedPreferences(TheApplication.getInstance())
                                                                .edit();
                                                editor.putInt(AppPreferences.prefColorBackgroundGame, color);
                                                editor.apply();
                                            }

                                            @Override
                                            public void cancel() {}
                                        };
                                new ColorPickerDialog(
                                                requireActivity(),
                                                colorListener,
                                                savedColor,
                                                isSecretUnlocked())
                                        .show();
                                return true;
                            }
                        });

        // Same flow; colorContur is stored under prefColorContour with defaultContourColor.
        findPreference("colorContur")
                .setOnPreferenceClickListener(
                        new Preference.OnPreferenceClickListener() {
                            @Override
                            public boolean onPreferenceClick(Preference preference) {
                                Integer savedColor =
                                        PreferenceManager.getDefaultSharedPreferences(TheApplication.getInstance())
                                                .getInt(
                                                        AppPreferences.prefColorContour,
                                                        AppPreferences.defaultContourColor);
                                ColorPickerDialog.ColorPickerListener colorListener =
                                        new ColorPickerDialog.ColorPickerListener() {
                                            @Override
                                            public void onColorSelected(int id, int color) {
                                                SharedPreferences.Editor editor =
                                                        PreferenceManager.getDefaultSharedPreferences(TheApplication.getInstance())
                                                                .edit();
                                                editor.putInt(AppPreferences.prefColorContour, color);
                                                editor.apply();
                                            }

                                            @Override
                                            public void cancel() {}
                                        };
                                new ColorPickerDialog(
                                                requireActivity(),
                                                colorListener,
                                                savedColor,
                                                isSecretUnlocked())
                                        .show();
                                return true;
                            }
                        });

        // Same flow; colorBackgroundGameByPoints is stored under prefColorBackgroundGameByPoints
        // with defaultBackgroundByPointsColor.
        findPreference("colorBackgroundGameByPoints")
                .setOnPreferenceClickListener(
                        new Preference.OnPreferenceClickListener() {
                            @Override
                            public boolean onPreferenceClick(Preference preference) {
                                Integer savedColor =
                                        PreferenceManager.getDefaultSharedPreferences(TheApplication.getInstance())
                                                .getInt(
                                                        AppPreferences.prefColorBackgroundGameByPoints,
                                                        AppPreferences.defaultBackgroundByPointsColor);
                                ColorPickerDialog.ColorPickerListener colorListener =
                                        new ColorPickerDialog.ColorPickerListener() {
                                            @Override
                                            public void onColorSelected(int id, int color) {
                                                SharedPreferences.Editor editor =
                                                        PreferenceManager.getDefaultSharedPreferences(TheApplication.getInstance())
                                                                .edit();
                                                editor.putInt(AppPreferences.prefColorBackgroundGameByPoints, color);
                                                editor.apply();
                                            }

                                            @Override
                                            public void cancel() {}
                                        };
                                new ColorPickerDialog(
                                                requireActivity(),
                                                colorListener,
                                                savedColor,
                                                isSecretUnlocked())
                                        .show();
                                return true;
                            }
                        });

        // Same flow; the screen key colorPointsByPoints maps to the storage key
        // prefColorPointsGameByPoints with defaultPointsByPointsColor.
        findPreference("colorPointsByPoints")
                .setOnPreferenceClickListener(
                        new Preference.OnPreferenceClickListener() {
                            @Override
                            public boolean onPreferenceClick(Preference preference) {
                                Integer savedColor =
                                        PreferenceManager.getDefaultSharedPreferences(TheApplication.getInstance())
                                                .getInt(
                                                        AppPreferences.prefColorPointsGameByPoints,
                                                        AppPreferences.defaultPointsByPointsColor);
                                ColorPickerDialog.ColorPickerListener colorListener =
                                        new ColorPickerDialog.ColorPickerListener() {
                                            @Override
                                            public void onColorSelected(int id, int color) {
                                                SharedPreferences.Editor editor =
                                                        PreferenceManager.getDefaultSharedPreferences(TheApplication.getInstance())
                                                                .edit();
                                                editor.putInt(AppPreferences.prefColorPointsGameByPoints, color);
                                                editor.apply();
                                            }

                                            @Override
                                            public void cancel() {}
                                        };
                                new ColorPickerDialog(
                                                requireActivity(),
                                                colorListener,
                                                savedColor,
                                                isSecretUnlocked())
                                        .show();
                                return true;
                            }
                        });

        // Same flow; the screen key colorConturByPoints maps to the storage key
        // prefColorContourGameByPoints with defaultContourByPointsColor.
        findPreference("colorConturByPoints")
                .setOnPreferenceClickListener(
                        new Preference.OnPreferenceClickListener() {
                            @Override
                            public boolean onPreferenceClick(Preference preference) {
                                Integer savedColor =
                                        PreferenceManager.getDefaultSharedPreferences(TheApplication.getInstance())
                                                .getInt(
                                                        AppPreferences.prefColorContourGameByPoints,
                                                        AppPreferences.defaultContourByPointsColor);
                                ColorPickerDialog.ColorPickerListener colorListener =
                                        new ColorPickerDialog.ColorPickerListener() {
                                            @Override
                                            public void onColorSelected(int id, int color) {
                                                SharedPreferences.Editor editor =
                                                        PreferenceManager.getDefaultSharedPreferences(TheApplication.getInstance())
                                                                .edit();
                                                editor.putInt(AppPreferences.prefColorContourGameByPoints, color);
                                                editor.apply();
                                            }

                                            @Override
                                            public void cancel() {}
                                        };
                                new ColorPickerDialog(
                                                requireActivity(),
                                                colorListener,
                                                savedColor,
                                                isSecretUnlocked())
                                        .show();
                                return true;
                            }
                        });

        // First of three link entries; each builds an ACTION_VIEW intent from a URL kept in string
        // resources, so the address can change without touching this code.
        findPreference("prefsPainter")
                .setOnPreferenceClickListener(
                        new Preference.OnPreferenceClickListener() {
                            @Override
                            public boolean onPreferenceClick(Preference preference) {

                                Intent intent =
                                        new Intent(
                                                Intent.ACTION_VIEW,
                                                Uri.parse(
                                                        getResources()
                                                                .getString(
                                                                        R.string
                                                                                .pref_painter_web_page)));

                                // startActivity would throw ActivityNotFoundException when no app
                                // handles the intent; with this check the click then does nothing.
                                if (intent.resolveActivity(requireContext().getPackageManager()) != null) {
                                    startActivity(intent);
                                }
                                return true;
                            }
                        });

        // Same link flow, using the pref_programmer_web_page string.
        findPreference("prefsProgrammer")
                .setOnPreferenceClickListener(
                        new Preference.OnPreferenceClickListener() {
                            @Override
                            public boolean onPreferenceClick(Preference preference) {

                                Intent intent =
                                        new Intent(
                                                Intent.ACTION_VIEW,
                                                Uri.parse(
                                                        getResources()
                                                                .getString(
                                                                        R.string
                                                                                .pref_programmer_web_page)));

                                if (intent.resolveActivity(requireContext().getPackageManager()) != null) {
                                    startActivity(intent);
                                }
                                return true;
                            }
                        });

        // Same link flow, using the pref_give_feedback_web_page string.
        findPreference("prefsGiveFeedback")
                .setOnPreferenceClickListener(
                        new Preference.OnPreferenceClickListener() {
                            @Override
                            public boolean onPreferenceClick(Preference preference) {

                                Intent intent =
                                        new Intent(
                                                Intent.ACTION_VIEW,
                                                Uri.parse(
                                                        getResources()
                                                                .getString(
                                                                        R.string
                                                                                .pref_give_feedback_web_page)));

                                if (intent.resolveActivity(requireContext().getPackageManager()) != null) {
                                    startActivity(intent);
                                }
                                return true;
                            }
                        });

        // Only reachable when the secret settings are visible and the debug switch is on, per
        // refreshSecretPrefs and setDebugPrefsEnabled.
        findPreference("loadAllLevel")
                .setOnPreferenceClickListener(
                        new Preference.OnPreferenceClickListener() {
                            @Override
                            public boolean onPreferenceClick(Preference preference) {
                                // The fragment does no loading itself; the host activity decides
                                // what this message triggers.
                                listener.postMessage("MESSAGE_LOAD_ALL_FILES");

                                return true;
                            }
                        });

        // Enabled only while the debug switch is on; unlike loadAllLevel, its visibility does not
        // depend on the unlock flag.
        findPreference("update")
                .setOnPreferenceClickListener(
                        new Preference.OnPreferenceClickListener() {
                            @Override
                            public boolean onPreferenceClick(Preference preference) {
                                // Forwards the request to the host activity in the same way as the
                                // loadAllLevel message.
                                listener.postMessage("MESSAGE_UPDATE");

                                return true;
                            }
                        });

        // Shows the version string as the entry's summary; the entry has no click handler here.
        findPreference("prefsVersion").setSummary(ViewUtils.getVersionName());

        // The change listener only fires for later changes, so the stored flags are applied once
        // here to set the initial visibility and enabled state.
        refreshSecretPrefs();
        setDebugPrefsEnabled();
    }

    /**
     * Runs only between onResume and onPause, and only for keys whose stored value changes, so
     * each toggle of a switch counts once.
     */
    @Override
    public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {

        // changes of some preferences build up a hidden code
        if (key.equals(AppPreferences.prefMusic)) {
            // Shifts the code two decimal places; from 0 it stays 0, so a music toggle at the
            // start has no effect.
            secretCodeState *= 100;
        } else if (key.equals(AppPreferences.prefSound)) {
            secretCodeState += 2;
        } else if (key.equals(AppPreferences.prefDebugPrefsEnabled)) {
            secretCodeState += 10;
            // The debug switch also re-applies the enabled state at once, so its three entries
            // follow the toggle without rebuilding the screen.
            setDebugPrefsEnabled();
        }

        // switch the secret settings
        if (secretCodeState == 20022 && !AppPreferences.prefSecretUnlocked.equals(key)) {
            // Resetting before the write means the next unlock or relock needs the full sequence
            // entered again.
            secretCodeState = 0;

            SharedPreferences sp =
                    PreferenceManager.getDefaultSharedPreferences(TheApplication.getInstance());
            // Reads the stored flag, with true as the default when it is absent, and the block
            // below stores its negation, so each match toggles the secret settings.
            Boolean enabled = sp.getBoolean(AppPreferences.prefSecretUnlocked, true);

            if (enabled != null) {
                SharedPreferences.Editor edit = sp.edit();
                edit.putBoolean(AppPreferences.prefSecretUnlocked, !enabled);
                edit.apply();
            }

            // Applies the new flag to the screen right away; apply has already updated the
            // in-memory value that isSecretUnlocked reads.
            refreshSecretPrefs();
        }
    }

    @Override
    public void onAttach(Context context) {
        // Called before onCreatePreferences, so the listener is in place before any click handler
        // can use it.
        super.onAttach(context);
        try {
            listener = (MessageListener) context;
        } catch (ClassCastException e) {
            // Fails as soon as the fragment is attached to a host that lacks the interface, rather
            // than on the first loadAllLevel or update click, and puts the host's description in
            // the message.
            throw new ClassCastException(
                    context.toString() + " должен реализовывать интерфейс OnFragmentInteractionListener");
        }
    }
}
