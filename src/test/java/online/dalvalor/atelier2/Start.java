/*
 * Opens one activity under Robolectric at a fixed phone-sized configuration, prints its visible
 * view tree to standard output and saves a PNG of the drawn window. The intent comes from the
 * launcher entry or from the screen property, and extras come from extra.* system properties.
 * print walks the tree recursively, naming ids through idName.
 */
package online.dalvalor.atelier2;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/**
 * The start: not a test (a plain `mvn test` skips it). `mvn -q test -Dtest=Start` opens the manifest's
 * launcher activity, or -Dscreen=ClassName with -Dextra.key=value extras, prints its views and saves
 * target/screen.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w411dp-h891dp-xxhdpi")
public class Start {

    @Test
    public void start() throws Exception {
        String screen = System.getProperty("screen");
        // A screen name without a dot is taken relative to the app package, so
        // -Dscreen=PageDirections opens online.dalvalor.atelier2.PageDirections. If no launcher
        // entry exists, getLaunchIntentForPackage returns null and the extras loop fails.
        Intent intent = screen == null
                ? RuntimeEnvironment.getApplication().getPackageManager().getLaunchIntentForPackage(BuildConfigPackage.NAME)
                : new Intent().setClassName(BuildConfigPackage.NAME, screen.contains(".") ? screen : BuildConfigPackage.NAME + "." + screen);
        for (String key : System.getProperties().stringPropertyNames()) {
            if (key.startsWith("extra.")) {
                String value = System.getProperty(key);
                String name = key.substring(6);
                // Types are inferred from the text: 42 becomes an int, 42L a long, true or false a
                // boolean, and anything else a string. So -Dextra.id_user=3L passes long 3, the
                // type the tests use for id_user. A number too large for an int makes parseInt
                // throw.
                if (value.matches("-?\\d+")) intent.putExtra(name, Integer.parseInt(value));
                else if (value.matches("-?\\d+L")) intent.putExtra(name, Long.parseLong(value.substring(0, value.length() - 1)));
                else if (value.equals("true") || value.equals("false")) intent.putExtra(name, Boolean.parseBoolean(value));
                else intent.putExtra(name, value);
            }
        }
        @SuppressWarnings("unchecked")
        Class<? extends Activity> cls = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
        Activity activity = Robolectric.buildActivity(cls, intent).setup().get();
        // Idling lets work the screen posted run before the tree is printed and drawn.
        org.robolectric.shadows.ShadowLooper.idleMainLooper();
        System.out.println("Screen " + cls.getSimpleName() + " \"" + activity.getTitle() + "\"");
        View root = activity.getWindow().getDecorView();
        print(root, "  ");
        // The root's size comes from the layout pass at the configured qualifiers. A zero width or
        // height makes createBitmap throw.
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        File png = new File("target/screen.png");
        try (FileOutputStream out = new FileOutputStream(png)) {
            // PNG is lossless, so the quality argument has no effect.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Screenshot: " + png.getAbsolutePath());
    }

    private static void print(View v, String indent) {
        String id = v.getId() > 0 ? idName(v) : "";
        String text = v instanceof TextView ? " \"" + ((TextView) v).getText() + "\"" : "";
        // Views that are not VISIBLE are skipped together with all their children, so hidden
        // branches never appear in the dump.
        if (v.getVisibility() == View.VISIBLE) System.out.println(indent + v.getClass().getSimpleName() + id + text);
        if (v instanceof ViewGroup && v.getVisibility() == View.VISIBLE) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) print(((ViewGroup) v).getChildAt(i), indent + "  ");
        }
    }

    private static String idName(View v) {
        try {
            // Ids with no resource entry, such as ones made at run time, make getResourceEntryName
            // throw, and the view is then printed without a name.
            return " #" + v.getResources().getResourceEntryName(v.getId());
        } catch (RuntimeException e) {
            return "";
        }
    }

    /**
     * Holds the app package name used both for the launcher lookup and for qualifying short screen
     * names.
     */
    private static final class BuildConfigPackage {
        static final String NAME = "online.dalvalor.atelier2";
    }
}
