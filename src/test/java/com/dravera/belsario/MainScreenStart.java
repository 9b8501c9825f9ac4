/*
 * Starts a local file server over a folder prepared by MainActivityTest.serverFolder and points
 * both server preferences at it. It then builds MainActivity and pumps the main looper until the
 * rlLoad view is gone. Finally it lays the window out at the configured screen size and renders it
 * into a PNG. The server is stopped in the finally block whether or not rendering succeeds.
 */
package com.dravera.belsario;

import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;

import androidx.preference.PreferenceManager;

import java.io.FileOutputStream;
import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import server.FileServer;

/**
 * The README's start: runs TheApplication and MainActivity with the file-server stand-in serving the level files,
 * lets the first load run and writes the main screen to target/main-screen.png.
 * Run it with: mvn -q -o test -Dtest=MainScreenStart (its name keeps it out of the plain test run).
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class MainScreenStart {
  @Test
  public void start() throws Exception {
    Path served = MainActivityTest.serverFolder(Files.createTempDirectory("server"));
    // The server is rooted at the prepared folder's parent, so the preference URLs add a path
    // below its base URL.
    FileServer server = FileServer.start(served.getParent());
    try {
      PreferenceManager.getDefaultSharedPreferences(TheApplication.getInstance()).edit()
          .putString("SERVER_HTTP_PATH", server.getBaseUrl() + "/res")
          .putString("SERVER_HTTP_MIRROR_PATH", server.getBaseUrl() + "/res").commit();
      MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
      View load = activity.findViewById(R.id.rlLoad);
      // Runs at most 1000 rounds of idle plus a 10 ms sleep, about ten seconds. The sleep gives
      // background work time to post back to the looper. If rlLoad never hides, the test does not
      // fail; it renders whatever is showing.
      for (int i = 0; i < 1000 && load.getVisibility() != View.GONE; i++) {
        shadowOf(Looper.getMainLooper()).idle();
        Thread.sleep(10);
      }
      View root = activity.getWindow().getDecorView();
      int width = activity.getResources().getDisplayMetrics().widthPixels;
      int height = activity.getResources().getDisplayMetrics().heightPixels;
      // EXACTLY specs force the display size: w360dp-h640dp at xhdpi (density 2) gives 720 × 1280
      // pixels.
      root.measure(View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.EXACTLY),
          View.MeasureSpec.makeMeasureSpec(height, View.MeasureSpec.EXACTLY));
      root.layout(0, 0, width, height);
      // Runs work posted during layout before the frame is drawn.
      shadowOf(Looper.getMainLooper()).idle();
      Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
      root.draw(new Canvas(bitmap));
      // The path is relative to the working directory, and FileOutputStream throws if target does
      // not exist there.
      try (FileOutputStream out = new FileOutputStream("target/main-screen.png")) {
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
      }
      System.out.println("Main screen written to target/main-screen.png");
    } finally {
      server.stop();
    }
  }
}
