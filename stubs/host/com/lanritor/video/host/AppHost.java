/*
 * The app's host on the JVM: what a device and its launcher do for the app, under Robolectric.
 * Starts the backend stand-in, launches activities as the system would (each started intent is
 * built and resumed), runs the main looper, and writes a PNG of each window to target/screens/.
 */
package com.lanritor.video.host;

import android.app.Activity;
import android.app.Dialog;
import android.content.ContentValues;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.View;

import com.lanritor.video.server.StubServer;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowContentResolver;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

import static org.robolectric.Shadows.shadowOf;

public final class AppHost {

    private static final List<ActivityController<? extends Activity>> sControllers = new ArrayList<>();
    private static int sShot;

    private AppHost() {
    }

    /** Starts the backend stand-in once per JVM, on the port the proxy settings name. */
    public static void startServer() {
        StubServer.start(Integer.getInteger("server.port", 18088),
                new File(System.getProperty("server.data", "stubs/server/data")));
        mediaStore();
        freshProcess();
    }

    /** Clears the statics a new app process would not have (Robolectric keeps them between tests). */
    private static void freshProcess() {
        com.lanritor.video.app.MainApplication.userInfo = null;
        try {
            java.lang.reflect.Field bus = org.greenrobot.eventbus.EventBus.class.getDeclaredField("defaultInstance");
            bus.setAccessible(true);
            bus.set(null, null);
            java.lang.reflect.Field paths = androidx.core.content.FileProvider.class.getDeclaredField("sCache");
            paths.setAccessible(true);
            ((java.util.Map<?, ?>) paths.get(null)).clear();
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    /** The host's media store (MediaStoreProvider), registered for the running app if not yet. */
    private static void mediaStore() {
        if (!(ShadowContentResolver.getProvider(MediaStore.Files.getContentUri("external")) instanceof MediaStoreProvider)) {
            Robolectric.setupContentProvider(MediaStoreProvider.class, "media");
        }
    }

    /** Puts a file of the emulated storage in the media store, as the scanner would (mime video/*, audio/* or image/*). */
    public static Uri addMedia(File file, String mime, long durationMs) {
        mediaStore();
        ContentValues values = new ContentValues();
        values.put(MediaStore.MediaColumns.DATA, file.getAbsolutePath());
        values.put(MediaStore.MediaColumns.DISPLAY_NAME, file.getName());
        values.put(MediaStore.MediaColumns.MIME_TYPE, mime);
        values.put(MediaStore.MediaColumns.DURATION, durationMs);
        Uri uri = mime.startsWith("video") ? MediaStore.Video.Media.EXTERNAL_CONTENT_URI
                : mime.startsWith("audio") ? MediaStore.Audio.Media.EXTERNAL_CONTENT_URI
                : MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
        return RuntimeEnvironment.getApplication().getContentResolver().insert(uri, values);
    }

    /** Starts the app as a user who agreed before: the splash, then the main screen it opens. */
    public static Activity startMain() {
        apache.rio.kluas_base.utils.SPUtils.put(RuntimeEnvironment.getApplication(), "is_agree", true);
        Activity splash = launch(com.lanritor.video.SplashActivity.class);
        idle(1500);
        return follow(splash);
    }

    public static <T extends Activity> T launch(Class<T> cls) {
        return launch(cls, new Intent(RuntimeEnvironment.getApplication(), cls));
    }

    public static <T extends Activity> T launch(Class<T> cls, Intent intent) {
        ActivityController<T> controller = Robolectric.buildActivity(cls, intent).setup();
        sControllers.add(controller);
        idle();
        return controller.get();
    }

    /** Lets this much time pass on the main looper, giving background work real time to answer. */
    public static void idle(long millis) {
        ShadowLooper looper = shadowOf(Looper.getMainLooper());
        for (long t = 0; t < millis; t += 50) {
            looper.idleFor(java.time.Duration.ofMillis(50));
            try {
                Thread.sleep(25);
            } catch (InterruptedException e) {
                return;
            }
        }
        looper.idle();
    }

    public static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Starts the activity that the given one asked the system for, if any, as the launcher would. */
    @SuppressWarnings("unchecked")
    public static Activity follow(Activity from) {
        Intent next = shadowOf(from).getNextStartedActivity();
        if (next == null) {
            next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        }
        if (next == null || next.getComponent() == null) {
            return null;
        }
        try {
            Class<? extends Activity> cls = (Class<? extends Activity>) Class.forName(next.getComponent().getClassName());
            return launch(cls, next);
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }

    /** Taps the view showing this text (or its nearest clickable parent), as a finger would. */
    public static boolean clickText(View root, String text) {
        View view = findText(root, text);
        while (view != null && !view.isClickable() && view.getParent() instanceof View) {
            view = (View) view.getParent();
        }
        if (view == null) {
            return false;
        }
        view.performClick();
        idle();
        return true;
    }

    public static View findText(View root, String text) {
        if (root instanceof android.widget.TextView && text.contentEquals(((android.widget.TextView) root).getText())
                && root.isShown()) {
            return root;
        }
        if (root instanceof android.view.ViewGroup) {
            android.view.ViewGroup group = (android.view.ViewGroup) root;
            for (int i = 0; i < group.getChildCount(); i++) {
                View found = findText(group.getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    public static Dialog latestDialog() {
        return ShadowDialog.getLatestDialog();
    }

    /** Writes a PNG of the activity's window, with its showing dialog drawn over it. */
    public static File screenshot(Activity activity, String name) {
        View root = activity.getWindow().getDecorView();
        int w = Math.max(root.getWidth(), 1), h = Math.max(root.getHeight(), 1);
        Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        root.draw(canvas);
        Dialog dialog = latestDialog();
        if (dialog != null && dialog.isShowing() && unwrap(dialog.getContext()) == activity) {
            View d = dialog.getWindow().getDecorView();
            canvas.drawARGB(0x80, 0, 0, 0);
            canvas.save();
            canvas.translate((w - d.getWidth()) / 2f, (h - d.getHeight()) / 2f);
            d.draw(canvas);
            canvas.restore();
        }
        File dir = new File(System.getProperty("screens.dir", "target/screens"));
        dir.mkdirs();
        File out = new File(dir, String.format("%02d-%s.png", ++sShot, name));
        try (FileOutputStream os = new FileOutputStream(out)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, os);
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
        return out;
    }

    private static Object unwrap(android.content.Context context) {
        while (context instanceof android.content.ContextWrapper && !(context instanceof Activity)) {
            context = ((android.content.ContextWrapper) context).getBaseContext();
        }
        return context;
    }
}
