/*
 * Boots the app under Robolectric the way a launcher would and reports what appears. It resolves
 * the launcher activity through the package manager and builds it through the full lifecycle up to
 * visible. It then drains the main looper so posted work runs, walks the decor view printing every
 * non-empty text, and draws that same view into a PNG. The qualifiers fix a 360x640dp screen at
 * xhdpi density, so layout does not depend on the host.
 */
package com.evrarel.shareplus;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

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
 * Starts the app as its host would (README: mvn test -Dtest=AppStart): the launcher activity named in the
 * manifest, through the Application class; prints the texts on its screen and writes target/screen.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class AppStart {

    @Test
    public void start() throws Exception {
        // Granted before the activity is built, so a permission check during start-up passes.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(android.Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // Restricting the intent to the app's package keeps other launchers out of the query;
        // get(0) throws if the manifest declares none.
        Intent main = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setPackage(RuntimeEnvironment.getApplication().getPackageName());
        ResolveInfo info = RuntimeEnvironment.getApplication().getPackageManager().queryIntentActivities(main, 0).get(0);
        Class<? extends Activity> launcher = Class.forName(info.activityInfo.name).asSubclass(Activity.class);
        // setup() drives create, start, post-create, resume and visible, so the decor view is
        // attached and laid out before it is drawn.
        Activity activity = Robolectric.buildActivity(launcher, main).setup().get();
        // Runs tasks posted during start-up so their effects show in the printout and the image.
        shadowOf(android.os.Looper.getMainLooper()).idle();
        System.out.println("Application: " + activity.getApplication().getClass().getName());
        System.out.println("Launcher: " + launcher.getName());
        printTexts(activity.getWindow().getDecorView());
        View root = activity.getWindow().getDecorView();
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        File out = new File("target/screen.png");
        // The path is relative to the working directory; mkdirs creates target when it is missing.
        out.getParentFile().mkdirs();
        try (FileOutputStream stream = new FileOutputStream(out)) {
            // PNG is lossless, so the quality argument has no effect.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, stream);
        }
        System.out.println("Screenshot: " + out.getAbsolutePath());
    }

    /**
     * Depth-first walk; isShown is false when the view or any ancestor is not visible, so such
     * texts are printed but tagged hidden.
     */
    private static void printTexts(View view) {
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println((view.isShown() ? "  text: " : "  text (hidden): ") + ((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) printTexts(((ViewGroup) view).getChildAt(i));
        }
    }
}
