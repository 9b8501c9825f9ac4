package com.dravera.belsario;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.MenuItem;
import android.view.View;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;

/**
 * Activity with preference settings.
 */
public class SettingsActivity extends AppCompatActivity implements SettingsFragment.MessageListener {
    private View settingsView;

    private final Handler handler = new Handler();

    /**
     * Возвращает к полному отображению окна приложения
     */
    private final Runnable hideSystemUiRunnable = new Runnable() {
        @Override
        public void run() {
            // Only the fullscreen flag is set, so the status bar is hidden but the navigation bar
            // stays.
            settingsView.setSystemUiVisibility(View.SYSTEM_UI_FLAG_FULLSCREEN);
        }
    };

    /**
     * A zero delay still queues the change behind messages already pending, so it runs after the
     * current layout pass.
     */
    private void scheduleHideSystemUi() {
        // Hide the status bar
        ActionBar actionBar = getSupportActionBar();
        // Schedule a runnable to hide the status bar
        handler.postDelayed(hideSystemUiRunnable, 0);
    }

    //region INTERFACE METHODS //////////////////////////////////////////////////////////////////

    /**
     * Получает сообщение из вспомогательного фрагмента(SettingsActivity implements SettingsFragment.MessageListener)
     * и направляет это сообщение в Главную активность.
     * @param message текст сообщения
     */
    @Override
    public void postMessage(String message){
        // The caller reads the message from the result under the REQUEST_MESSAGE key; the activity
        // closes right after.
        Intent returnIntent = new Intent();

        returnIntent.putExtra("REQUEST_MESSAGE", message);
        setResult(RESULT_OK,returnIntent);
        finish();
    }

    /**
     * при нажатии кнопки назад
     */
    @Override
    public void onBackPressed() {
        // Back returns RESULT_OK without extras, which tells the caller apart from a message sent
        // by postMessage.
        finishWithResult();
    }
    //endregion

    //region ANDROID OVERRIDE METHODS ///////////////////////////////////////////////////////////

    /**
     * Создание экземпляра активити
     */
    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.settings_activity);

        settingsView = findViewById(R.id.settings);

        // Runs on every creation, including recreation, so a restored fragment is replaced by a
        // new one in the same container.
        getSupportFragmentManager().beginTransaction().replace(R.id.settings, new SettingsFragment()).commit();

        // Show the Up button in the action bar.
         ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
        }
    }

    /**
     * Обработка нажатий кнопки в ActionBar
     * @param item объект кнопки
     * @return true
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        switch (item.getItemId())
        {
            // respond to menu item selection
            case android.R.id.home: // кнопка назад
                // The Up arrow finishes the same way as back, so the caller gets one result for
                // both.
                finishWithResult();
                return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);

        // Scheduled only after the views exist, since the runnable uses settingsView.
        scheduleHideSystemUi();
    }
    //endregion ===================================================================================

    /**
     * Завершить, установив результат
     */
    public void finishWithResult() {
        setResult(RESULT_OK);
        finish();
    }
}
