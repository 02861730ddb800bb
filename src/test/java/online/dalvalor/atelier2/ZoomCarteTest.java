/*
 * Renders the ZoomCarte chart wheel from a colon-separated data string and checks that the bitmap
 * carries drawing and that it changes with the birth time.
 */
package online.dalvalor.atelier2;

import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.graphics.Bitmap;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ZoomCarteTest {

    Bitmap wheel(String data) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ZoomCarte.class).putExtra("data", data);
        return Robolectric.buildActivity(ZoomCarte.class, intent).setup().get().chartBitmap;
    }

    @Test
    public void drawsTheWheelOfTheDataString() {
        // The two strings differ only in the fourth field, 14 against 20.
        Bitmap paris = wheel("15:6:1990:14:30:0:48.85:2.35:-1:-1:Jean:Dupont:1:0");
        Bitmap later = wheel("15:6:1990:20:30:0:48.85:2.35:-1:-1:Jean:Dupont:1:0");
        // The corner pixel is taken as background, and every fourth pixel in each direction is
        // sampled against it.
        int background = paris.getPixel(1, 1), drawn = 0;
        for (int x = 0; x < paris.getWidth(); x += 4)
            for (int y = 0; y < paris.getHeight(); y += 4)
                if (paris.getPixel(x, y) != background) drawn++;
        assertTrue(drawn > 1000);
        // six hours later the Ascendant, and so the whole wheel, has turned
        assertTrue(!paris.sameAs(later));
    }
}
