/*
 * Renders the Settings screen rather than checking anything. It launches FBMainActivity, opens
 * Settings through the menu as a user would, and idles the main looper so the fragment transaction
 * runs. It then draws the whole window into a bitmap and saves it as a PNG.
 */
package app.settings;

import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;

import com.globalaxiomlabs.malayalamtrolls.R;
import com.globalaxiomlabs.malayalamtrolls.fbdirectfeed.FBMainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;

/**
 * Starts the app: launches FBMainActivity, opens menu > Settings and writes target/settings.png.
 * Run with: mvn -B test -Dtest=StartApp
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class StartApp {

    @Test
    public void start() throws Exception {
        FBMainActivity activity = Robolectric.buildActivity(FBMainActivity.class).setup().get();
        shadowOf(activity).clickMenuItem(R.id.settings);
        shadowOf(Looper.getMainLooper()).idle();
        View screen = activity.getWindow().getDecorView();
        // The fixed qualifiers give 360 by 640 dp at xhdpi's scale of 2, so the bitmap is 720 by
        // 1280 pixels; native graphics mode makes the draw produce real pixels.
        Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
        screen.draw(new Canvas(bitmap));
        // FileOutputStream throws if the target folder does not exist; PNG ignores the quality
        // value.
        try (FileOutputStream out = new FileOutputStream("target/settings.png")) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }
}
