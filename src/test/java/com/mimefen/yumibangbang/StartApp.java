package com.mimefen.yumibangbang;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

/**
 * The app's start, not a test (surefire's default pattern skips this name): {@code mvn -B test -Dtest=StartApp}.
 * It starts the backend replacement, feeds a GPS fix through Robolectric's location manager (the device's
 * stand-in), launches the manifest's MAIN/LAUNCHER activity as Android would, follows the screens that the
 * launcher opens by itself, prints the visible texts of the screen reached and saves it as
 * target/start-screen.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

    /** Where the GPS fix puts the device (the seeded demands and workers are around it). */
    static final double LATITUDE = 39.9087;
    static final double LONGITUDE = 116.3975;

    @Test
    public void start() throws Exception {
        int port = TestSupport.startBackend();
        System.out.println("backend: " + System.getProperty("server") + " (port " + port + ")");
        TestSupport.feedGpsFix(LATITUDE, LONGITUDE, () -> MyApplication.getInstance().getLatitude() != 0);
        System.out.println("GPS fix: located at " + MyApplication.getInstance().getLatitude() + ", "
                + MyApplication.getInstance().getLongitude());

        Activity screen = launch();
        // A launcher that goes on by itself (a stored user) is followed to the screen it opens.
        Intent next;
        while (screen.isFinishing() && (next = shadowOf(screen).getNextStartedActivity()) != null) {
            screen = Robolectric.buildActivity(activityClass(next.getComponent().getClassName()), next).setup().get();
        }
        TestSupport.idle(2000); // the screen's own requests

        System.out.println("screen: " + screen.getClass().getSimpleName());
        for (String text : visibleTexts(screen.getWindow().getDecorView())) {
            System.out.println("  " + text);
        }
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (dialog != null && dialog.isShowing()) {
            System.out.println("dialog:");
            for (String text : visibleTexts(dialog.getWindow().getDecorView())) {
                System.out.println("  " + text);
            }
        }
        File png = screenshot(screen, new File("target/start-screen.png"));
        System.out.println("screenshot: " + png.getAbsolutePath());
    }

    /** Starts the manifest's MAIN/LAUNCHER activity with the intent the home screen sends. */
    static Activity launch() throws ClassNotFoundException {
        Context app = RuntimeEnvironment.getApplication();
        Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setPackage(app.getPackageName());
        ResolveInfo info = app.getPackageManager().resolveActivity(launcher, 0);
        launcher.setClassName(info.activityInfo.packageName, info.activityInfo.name)
                .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        return Robolectric.buildActivity(activityClass(info.activityInfo.name), launcher).setup().get();
    }

    @SuppressWarnings("unchecked")
    static Class<? extends Activity> activityClass(String name) throws ClassNotFoundException {
        return (Class<? extends Activity>) Class.forName(name);
    }

    /** Texts a user sees: shown TextViews (buttons included) inside the screen, an empty field's hint. */
    static List<String> visibleTexts(View root) {
        List<String> texts = new ArrayList<String>();
        collect(root, texts);
        return texts;
    }

    private static void collect(View view, List<String> texts) {
        if (!view.isShown() || !view.getGlobalVisibleRect(new Rect())) {
            return;
        }
        if (view instanceof TextView) {
            TextView tv = (TextView) view;
            if (tv.getText().length() > 0) {
                texts.add(tv.getText().toString());
            } else if (view instanceof EditText && tv.getHint() != null) {
                texts.add("[" + tv.getHint() + "]");
            }
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                collect(group.getChildAt(i), texts);
            }
        }
    }

    /** Draws the activity's window (and a dialog over it, if one shows) into a PNG. */
    static File screenshot(Activity activity, File file) throws Exception {
        View decor = activity.getWindow().getDecorView();
        Bitmap bitmap = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        decor.draw(canvas);
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (dialog != null && dialog.isShowing()) {
            View window = dialog.getWindow().getDecorView();
            canvas.drawARGB(0x80, 0, 0, 0);
            canvas.save();
            canvas.translate((decor.getWidth() - window.getWidth()) / 2f, (decor.getHeight() - window.getHeight()) / 2f);
            window.draw(canvas);
            canvas.restore();
        }
        file.getParentFile().mkdirs();
        FileOutputStream out = new FileOutputStream(file);
        try {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        } finally {
            out.close();
        }
        return file;
    }
}
