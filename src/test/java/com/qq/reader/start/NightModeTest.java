/*
 * Checks that night mode darkens the home screen and day mode restores it, by drawing the window's
 * decor view into a bitmap and reading one pixel's brightness before, during and after the switch.
 */
package com.qq.reader.start;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.view.View;

import com.qq.reader.activity.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class NightModeTest {

    @Test
    public void showNightModeDarkensTheHomeScreenAndDayModeRestoresIt() {
        MainActivity home = Robolectric.buildActivity(MainActivity.class).setup().get();
        View screen = home.getWindow().getDecorView();
        float day = brightness(screen);
        home.showNightMode(true);
        // Night must be at most about half as bright as day: a day value of 0.9 must fall below
        // 0.5.
        assertTrue(brightness(screen) < day / 2 + 0.05f);
        home.showNightMode(false);
        assertEquals(day, brightness(screen), 0.01f);
    }

    private static float brightness(View view) {
        Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        int x = bitmap.getWidth() / 2;
        int y = bitmap.getHeight() / 3;
        int pixel = bitmap.getPixel(x, y);
        // The mean of red, green and blue scaled to 0 to 1: white gives 765 / 765 = 1, black gives
        // 0.
        return (Color.red(pixel) + Color.green(pixel) + Color.blue(pixel)) / (3 * 255f);
    }
}
