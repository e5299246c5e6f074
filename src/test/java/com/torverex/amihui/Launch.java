/*
 * Runs the app from IntroActivity under Robolectric and follows each activity start, building the
 * next activity from the recorded intent, until a screen starts nothing more. It then prints the
 * server URL, the final screen's class and its visible texts, and draws the decor view into a PNG.
 * Native graphics and the fixed 360x640dp xhdpi qualifiers give the drawing real pixels and a
 * fixed size.
 */
package com.torverex.amihui;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import com.torverex.amihui.activity.IntroActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;

/**
 * The start command (see README): starts the server stand-in, launches IntroActivity, follows the
 * activities it starts, then prints the screen it lands on and writes it to target/screen.png.
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class Launch extends AppHarness {

    @Test
    public void start() throws Exception {
        System.out.println("server stand-in: " + server.url());
        Activity screen = launch(IntroActivity.class);
        Intent next;
        // Only the current screen's next started intent is read, so the chain follows one start
        // per screen, and Class.forName turns the component name into the activity class to build.
        while ((next = shadowOf(screen).getNextStartedActivity()) != null) {
            screen = Robolectric.buildActivity(Class.forName(next.getComponent().getClassName())
                    .asSubclass(Activity.class), next).setup().get();
            settle();
        }
        settle();
        View root = screen.getWindow().getDecorView();
        System.out.println("screen: " + screen.getClass().getSimpleName());
        for (String text : texts(root)) {
            System.out.println("  " + text);
        }
        // The bitmap takes the decor view's laid-out size, 720 by 1280 pixels for 360 by 640 dp at
        // xhdpi's factor of 2.
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        File png = new File("target/screen.png");
        FileOutputStream out = new FileOutputStream(png);
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        out.close();
        System.out.println("picture: " + png.getAbsolutePath());
    }
}
