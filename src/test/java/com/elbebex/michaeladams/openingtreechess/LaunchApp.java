package com.elbebex.michaeladams.openingtreechess;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;

import static org.robolectric.Shadows.shadowOf;

/**
 * The start, not a test: opens MainActivity under Robolectric as a user opens the app
 * and saves a picture of the screen to target/screen.png. Run it with
 * mvn test -Dtest=LaunchApp [-Dorientation=land]
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w411dp-h891dp-xhdpi")
public class LaunchApp {

    @Test
    public void start() throws Exception {
        RuntimeEnvironment.setQualifiers("+" + System.getProperty("orientation", "port"));
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        shadowOf(android.os.Looper.getMainLooper()).idle();
        View screen = activity.getWindow().getDecorView();
        Bitmap picture = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
        // The board view sizes its labels and arrows while it draws, as a phone draws more than
        // one frame: the second frame is the one saved.
        screen.draw(new Canvas(picture));
        shadowOf(android.os.Looper.getMainLooper()).idle();
        screen.measure(View.MeasureSpec.makeMeasureSpec(screen.getWidth(), View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(screen.getHeight(), View.MeasureSpec.EXACTLY));
        screen.layout(0, 0, screen.getWidth(), screen.getHeight());
        Canvas canvas = new Canvas(picture);
        screen.draw(canvas);
        // A phone gives the board view a canvas of its own size, as the board measures itself by
        // its canvas; a software canvas is the whole window, so the board is drawn on its own.
        View board = MainActivity.mysquares;
        Bitmap boardPicture = Bitmap.createBitmap(board.getWidth(), board.getHeight(), Bitmap.Config.ARGB_8888);
        board.draw(new Canvas(boardPicture));
        int[] where = new int[2];
        board.getLocationInWindow(where);
        canvas.drawBitmap(boardPicture, where[0], where[1], null);
        File file = new File("target/screen.png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            picture.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Saved " + file.getAbsolutePath());
    }
}
