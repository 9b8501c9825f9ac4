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
import prefs.AppPreferences;
import app.view.ViewUtils;

/**
 * Settings screen. The host must implement MessageListener, and preference writes made here are
 * watched to build a hidden unlock code.
 */
public class SettingsFragment extends PreferenceFragmentCompat implements SharedPreferences.OnSharedPreferenceChangeListener {

    /**
     * Lets the fragment hand string commands to its host activity without knowing the host's type.
     */
    interface MessageListener {
        public void postMessage(String message);
    }

    /**
     * Set in onAttach and used by the loadAllLevel and update click handlers. Those clicks would
     * throw if it were still null.
     */
    private MessageListener listener;

    /**
     * Running value of the hidden code. It resets to 0 when preferences are created and after each
     * successful match.
     */
    private int secretCodeState = 0;

    // enable or disable loadAllLevel, update and the debug option depending on the debug switch
    private void setDebugPrefsEnabled() {
        // The default is true, so the debug entries start enabled until the switch has been stored
        // as off.
        boolean enabled =
                PreferenceManager.getDefaultSharedPreferences(TheApplication.getInstance()).getBoolean(AppPreferences.KEY_DEBUG_PREFS_ENABLED, true);

        // The same flag is passed to loadAllLevel, update and the debug option, so all three
        // always share one state.
        O1().F0("loadAllLevel").k0(enabled);
        O1().F0("update").k0(enabled);
        O1().F0(AppPreferences.KEY_DEBUG_OPTION).k0(enabled);
    }

    // is the secret preferences unlocked?
    private boolean isSecretUnlocked() {
        // The default is false, so secret entries stay hidden until the flag has been written.
        return PreferenceManager.getDefaultSharedPreferences(TheApplication.getInstance()).getBoolean(AppPreferences.KEY_SECRET_UNLOCKED, false);
    }

    // set visible or invisible the secret preferences depending on the unlock flag
    private void refreshSecretPrefs() {

        boolean visible = isSecretUnlocked();

        // loadAllLevel follows the secret flag here and the debug flag in setDebugPrefsEnabled.
        O1().F0("loadAllLevel").x0(visible);
        // The unlock flag's own entry always gets false, whatever the current state is.
        O1().F0(AppPreferences.KEY_SECRET_UNLOCKED).x0(false);
        O1().F0(AppPreferences.KEY_SECRET_OPTION).x0(visible);
    }

    @Override
    public void I0() {
        super.I0();
        // This must pair with the registration in N0, so that no change callbacks reach the
        // fragment after this point.
        O1().y().unregisterOnSharedPreferenceChangeListener(this);
    }

    @Override
    public void N0() {
        super.N0();
        // Registered here and removed in I0, so the hidden code only counts changes made while
        // this step is active.
        O1().y().registerOnSharedPreferenceChangeListener(this);
    }

    @Override
    public void onCreatePreferences(Bundle savedInstance, String rootKey) {
        setPreferencesFromResource(R.xml.root_preferences, rootKey);

        // Each new preference screen starts the hidden code from zero.
        secretCodeState = 0;

        // All seven colour entries follow the same pattern. Each reads the stored colour, falling
        // back to its default, as the dialog's starting value, and writes only on selection.
        // Cancelling leaves the stored value unchanged.
        b("colorSelectContur")
                .setOnPreferenceClickListener(
                        new Preference.OnPreferenceClickListener() {
                            @Override
                            public boolean onPreferenceClick(Preference preference) {
                                Integer savedColor =
                                        PreferenceManager.getDefaultSharedPreferences(TheApplication.getInstance())
                                                .getInt(AppPreferences.KEY_COLOR_SELECT_CONTOUR, AppPreferences.DEFAULT_COLOR_SELECT_CONTOUR);
                                ColorPickerDialog.ColorPickerListener colorListener =
                                        new ColorPickerDialog.ColorPickerListener() {
                                            @Override
                                            public void onColorSelected(int id, int color) {
                                                SharedPreferences.Editor editor =
                                                        PreferenceManager.getDefaultSharedPreferences(TheApplication.getInstance())
                                                                .edit();
                                                editor.putInt(AppPreferences.KEY_COLOR_SELECT_CONTOUR, color);
                                                // apply() writes asynchronously. Registered
                                                // listeners still receive onSharedPreferenceChanged
                                                // for this key.
                                                editor.apply();
                                            }

                                            @Override
                                            public void cancel() {}
                                        };
                                // The fourth argument passes the current secret-unlock state to
                                // the dialog.
                                new ColorPickerDialog(
                                                p(),
                                                colorListener,
                                                savedColor,
                                                isSecretUnlocked())
                                        .show();
                                return true;
                            }
                        });

        b("colorNoSelectContur")
                .setOnPreferenceClickListener(
                        new Preference.OnPreferenceClickListener() {
                            @Override
                            public boolean onPreferenceClick(Preference preference) {
                                Integer savedColor =
                                        PreferenceManager.getDefaultSharedPreferences(TheApplication.getInstance())
                                                .getInt(
                                                        AppPreferences.KEY_COLOR_NO_SELECT_CONTOUR,
                                                        AppPreferences.DEFAULT_COLOR_NO_SELECT_CONTOUR);
                                ColorPickerDialog.ColorPickerListener colorListener =
                                        new ColorPickerDialog.ColorPickerListener() {
                                            @Override
                                            public void onColorSelected(int id, int color) {
                                                SharedPreferences.Editor editor =
                                                        PreferenceManager.getDefaultSharedPreferences(TheApplication.getInstance())
                                                                .edit();
                                                editor.putInt(AppPreferences.KEY_COLOR_NO_SELECT_CONTOUR, color);
                                                editor.apply();
                                            }

                                            @Override
                                            public void cancel() {}
                                        };
                                new ColorPickerDialog(
                                                p(),
                                                colorListener,
                                                savedColor,
                                                isSecretUnlocked())
                                        .show();
                                return true;
                            }
                        });

        b("colorBackgroundGame")
                .setOnPreferenceClickListener(
                        new Preference.OnPreferenceClickListener() {
                            @Override
                            public boolean onPreferenceClick(Preference preference) {
                                Integer savedColor =
                                        PreferenceManager.getDefaultSharedPreferences(TheApplication.getInstance())
                                                .getInt(AppPreferences.KEY_COLOR_BACKGROUND_GAME, AppPreferences.DEFAULT_COLOR_BACKGROUND_GAME);
                                ColorPickerDialog.ColorPickerListener colorListener =
                                        new ColorPickerDialog.ColorPickerListener() {
                                            @Override
                                            public void onColorSelected(int id, int color) {
                                                SharedPreferences.Editor editor =
                                                        PreferenceManager.getDefaultSharedPreferences(TheApplication.getInstance())
                                                                .edit();
                                                editor.putInt(AppPreferences.KEY_COLOR_BACKGROUND_GAME, color);
                                                editor.apply();
                                            }

                                            @Override
                                            public void cancel() {}
                                        };
                                new ColorPickerDialog(
                                                p(),
                                                colorListener,
                                                savedColor,
                                                isSecretUnlocked())
                                        .show();
                                return true;
                            }
                        });

        b("colorContur")
                .setOnPreferenceClickListener(
                        new Preference.OnPreferenceClickListener() {
                            @Override
                            public boolean onPreferenceClick(Preference preference) {
                                Integer savedColor =
                                        PreferenceManager.getDefaultSharedPreferences(TheApplication.getInstance())
                                                .getInt(
                                                        AppPreferences.KEY_COLOR_CONTOUR,
                                                        AppPreferences.DEFAULT_COLOR_CONTOUR);
                                ColorPickerDialog.ColorPickerListener colorListener =
                                        new ColorPickerDialog.ColorPickerListener() {
                                            @Override
                                            public void onColorSelected(int id, int color) {
                                                SharedPreferences.Editor editor =
                                                        PreferenceManager.getDefaultSharedPreferences(TheApplication.getInstance())
                                                                .edit();
                                                editor.putInt(AppPreferences.KEY_COLOR_CONTOUR, color);
                                                editor.apply();
                                            }

                                            @Override
                                            public void cancel() {}
                                        };
                                new ColorPickerDialog(
                                                p(),
                                                colorListener,
                                                savedColor,
                                                isSecretUnlocked())
                                        .show();
                                return true;
                            }
                        });

        b("colorBackgroundGameByPoints")
                .setOnPreferenceClickListener(
                        new Preference.OnPreferenceClickListener() {
                            @Override
                            public boolean onPreferenceClick(Preference preference) {
                                Integer savedColor =
                                        PreferenceManager.getDefaultSharedPreferences(TheApplication.getInstance())
                                                .getInt(
                                                        AppPreferences.KEY_COLOR_BACKGROUND_GAME_BY_POINTS,
                                                        AppPreferences.DEFAULT_COLOR_BACKGROUND_GAME_BY_POINTS);
                                ColorPickerDialog.ColorPickerListener colorListener =
                                        new ColorPickerDialog.ColorPickerListener() {
                                            @Override
                                            public void onColorSelected(int id, int color) {
                                                SharedPreferences.Editor editor =
                                                        PreferenceManager.getDefaultSharedPreferences(TheApplication.getInstance())
                                                                .edit();
                                                editor.putInt(AppPreferences.KEY_COLOR_BACKGROUND_GAME_BY_POINTS, color);
                                                editor.apply();
                                            }

                                            @Override
                                            public void cancel() {}
                                        };
                                new ColorPickerDialog(
                                                p(),
                                                colorListener,
                                                savedColor,
                                                isSecretUnlocked())
                                        .show();
                                return true;
                            }
                        });

        b("colorPointsByPoints")
                .setOnPreferenceClickListener(
                        new Preference.OnPreferenceClickListener() {
                            @Override
                            public boolean onPreferenceClick(Preference preference) {
                                Integer savedColor =
                                        PreferenceManager.getDefaultSharedPreferences(TheApplication.getInstance())
                                                .getInt(
                                                        AppPreferences.KEY_COLOR_POINTS_BY_POINTS,
                                                        AppPreferences.DEFAULT_COLOR_POINTS_BY_POINTS);
                                ColorPickerDialog.ColorPickerListener colorListener =
                                        new ColorPickerDialog.ColorPickerListener() {
                                            @Override
                                            public void onColorSelected(int id, int color) {
                                                SharedPreferences.Editor editor =
                                                        PreferenceManager.getDefaultSharedPreferences(TheApplication.getInstance())
                                                                .edit();
                                                editor.putInt(AppPreferences.KEY_COLOR_POINTS_BY_POINTS, color);
                                                editor.apply();
                                            }

                                            @Override
                                            public void cancel() {}
                                        };
                                new ColorPickerDialog(
                                                p(),
                                                colorListener,
                                                savedColor,
                                                isSecretUnlocked())
                                        .show();
                                return true;
                            }
                        });

        b("colorConturByPoints")
                .setOnPreferenceClickListener(
                        new Preference.OnPreferenceClickListener() {
                            @Override
                            public boolean onPreferenceClick(Preference preference) {
                                Integer savedColor =
                                        PreferenceManager.getDefaultSharedPreferences(TheApplication.getInstance())
                                                .getInt(
                                                        AppPreferences.KEY_COLOR_CONTOUR_BY_POINTS,
                                                        AppPreferences.DEFAULT_COLOR_CONTOUR_BY_POINTS);
                                ColorPickerDialog.ColorPickerListener colorListener =
                                        new ColorPickerDialog.ColorPickerListener() {
                                            @Override
                                            public void onColorSelected(int id, int color) {
                                                SharedPreferences.Editor editor =
                                                        PreferenceManager.getDefaultSharedPreferences(TheApplication.getInstance())
                                                                .edit();
                                                editor.putInt(AppPreferences.KEY_COLOR_CONTOUR_BY_POINTS, color);
                                                editor.apply();
                                            }

                                            @Override
                                            public void cancel() {}
                                        };
                                new ColorPickerDialog(
                                                p(),
                                                colorListener,
                                                savedColor,
                                                isSecretUnlocked())
                                        .show();
                                return true;
                            }
                        });

        b("prefsPainter")
                .setOnPreferenceClickListener(
                        new Preference.OnPreferenceClickListener() {
                            @Override
                            public boolean onPreferenceClick(Preference preference) {

                                Intent intent =
                                        new Intent(
                                                Intent.ACTION_VIEW,
                                                Uri.parse(
                                                        R()
                                                                .getString(
                                                                        R.string
                                                                                .pref_painter_web_page)));

                                // Without this check, startActivity would throw
                                // ActivityNotFoundException on devices with no app able to open
                                // the link.
                                if (intent.resolveActivity(x().getPackageManager()) != null) {
                                    startActivity(intent);
                                }
                                return true;
                            }
                        });

        b("prefsProgrammer")
                .setOnPreferenceClickListener(
                        new Preference.OnPreferenceClickListener() {
                            @Override
                            public boolean onPreferenceClick(Preference preference) {

                                Intent intent =
                                        new Intent(
                                                Intent.ACTION_VIEW,
                                                Uri.parse(
                                                        R()
                                                                .getString(
                                                                        R.string
                                                                                .pref_programmer_web_page)));

                                // Without this check, startActivity would throw
                                // ActivityNotFoundException when no app can handle the link.
                                if (intent.resolveActivity(x().getPackageManager()) != null) {
                                    startActivity(intent);
                                }
                                return true;
                            }
                        });

        b("prefsGiveFeedback")
                .setOnPreferenceClickListener(
                        new Preference.OnPreferenceClickListener() {
                            @Override
                            public boolean onPreferenceClick(Preference preference) {

                                Intent intent =
                                        new Intent(
                                                Intent.ACTION_VIEW,
                                                Uri.parse(
                                                        R()
                                                                .getString(
                                                                        R.string
                                                                                .pref_give_feedback_web_page)));

                                // Without this check, startActivity would throw
                                // ActivityNotFoundException when no app can handle the link.
                                if (intent.resolveActivity(x().getPackageManager()) != null) {
                                    startActivity(intent);
                                }
                                return true;
                            }
                        });

        b("loadAllLevel")
                .setOnPreferenceClickListener(
                        new Preference.OnPreferenceClickListener() {
                            @Override
                            public boolean onPreferenceClick(Preference preference) {
                                // The host decides how to act on this message string, so the
                                // string must match what the host expects.
                                listener.postMessage("MESSAGE_LOAD_ALL_FILES");

                                return true;
                            }
                        });

        b("update")
                .setOnPreferenceClickListener(
                        new Preference.OnPreferenceClickListener() {
                            @Override
                            public boolean onPreferenceClick(Preference preference) {
                                listener.postMessage("MESSAGE_UPDATE");

                                return true;
                            }
                        });

        // The summary shows the app's version name and is set once, on creation.
        b("prefsVersion").w0(ViewUtils.getVersionName());

        // The secret flag is checked before the debug flag is applied, so loadAllLevel is finally
        // set by setDebugPrefsEnabled.
        refreshSecretPrefs();
        setDebugPrefsEnabled();
    }

    @Override
    public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {

        // changes of some preferences build up a hidden code
        if (key.equals(AppPreferences.KEY_SECRET_STEP_MULTIPLY)) {
            // Order matters. For example, starting from 0, the steps ADD, MULTIPLY, MULTIPLY,
            // DEBUG, DEBUG, ADD give 2, 200, 20000, 20010, 20020, 20022.
            secretCodeState *= 100;
        } else if (key.equals(AppPreferences.KEY_SECRET_STEP_ADD)) {
            secretCodeState += 2;
        } else if (key.equals(AppPreferences.KEY_DEBUG_PREFS_ENABLED)) {
            // Toggling the debug switch both adds to the code and refreshes the enabled state of
            // the debug entries.
            secretCodeState += 10;
            setDebugPrefsEnabled();
        }

        // switch the secret settings
        if (secretCodeState == 20022 && !AppPreferences.KEY_SECRET_UNLOCKED.equals(key)) {
            secretCodeState = 0;

            SharedPreferences sp =
                    PreferenceManager.getDefaultSharedPreferences(TheApplication.getInstance());
            // If the flag was never stored, the default of true means the first match writes
            // false.
            Boolean enabled = sp.getBoolean(AppPreferences.KEY_SECRET_UNLOCKED, true);

            if (enabled != null) {
                SharedPreferences.Editor edit = sp.edit();
                // Each match flips the flag, so entering the code again hides the secret entries.
                edit.putBoolean(AppPreferences.KEY_SECRET_UNLOCKED, !enabled);
                edit.apply();
            }

            // The secret entries are shown or hidden right away, without reopening the screen.
            refreshSecretPrefs();
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        try {
            // The host activity must implement MessageListener. Any other context fails at attach
            // time, not at the first click.
            listener = (MessageListener) context;
        } catch (ClassCastException e) {
            throw new ClassCastException(
                    context.toString() + " должен реализовывать интерфейс OnFragmentInteractionListener");
        }
    }
}
