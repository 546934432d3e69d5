package hu.welvirel.onlineradioapplication;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;

import hu.welvirel.onlineradioapplication.activity.MainActivity_;

/**
 * The start (README): the launcher activity in Robolectric against the local server, run on into
 * MainActivity_; prints the visible texts and saves target/start-screen.png.
 * mvn test -Dtest=AppStart [-Dradio.server=http://127.0.0.1:<port> for a server already running]
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStart {
    @Test
    public void start() throws Exception {
        // The server has to be running before the app is launched, since the app talks to it while
        // starting.
        AppHost.startServer();
        AppHost.reset();
        MainActivity_ main = AppHost.launch();
        // start.millis (default 5000 ms) sets how long the app runs before the screen is read.
        AppHost.pump(Long.getLong("start.millis", 5000));
        View root = main.getWindow().getDecorView();
        System.out.println("Screen of " + main.getClass().getSimpleName() + " (server " + AppHost.server + "):");
        for (String text : AppHost.visibleTexts(root)) {
            System.out.println("  " + text);
        }
        // Sized to the laid-out decor view; NATIVE graphics mode makes the draw produce real
        // pixels.
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        File file = new File("target/start-screen.png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Screenshot: " + file.getAbsolutePath());
    }
}
