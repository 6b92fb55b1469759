package jp.dranonex.alarmIllya;

import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.io.PrintWriter;
import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import io.realm.Realm;
import io.realm.RealmConfiguration;
import jp.dranonex.alarmIllya.dataModel.IllustData;
import jp.dranonex.alarmIllya.etc.VariableClass;
import jp.dranonex.alarmIllya.etc.VoicePlayer;
import jp.dranonex.alarmIllya.startView.AllInitilizedActivity;
import jp.dranonex.alarmIllya.startView.MainActivity;
import jp.dranonex.alarmIllya.startView.SplashActivity;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowMediaPlayer;

/** Runs the program the way the launcher does, for the tests. */
public final class AppRun {

    /**
     * Every test's Application, kept so that none is finalized: MainApplication.finalize closes the shared
     * database (a process's Application lives as long as the process, but Robolectric makes one per test).
     */
    private static final List<Application> APPLICATIONS = new ArrayList<>();

    private AppRun() {
    }

    public static Context context() {
        return RuntimeEnvironment.getApplication();
    }

    /**
     * An empty database, as on a new install (the store lives as long as the test JVM). Frames run only
     * when a test lets time pass ({@link #runFor}), so the endless card flip of the stamp page ends.
     * Call it first in each test's setUp.
     */
    public static void newInstall() {
        APPLICATIONS.add(RuntimeEnvironment.getApplication());
        ShadowChoreographer.setPaused(true);
        // Every voice file is a one-second MP3 (Robolectric's MediaPlayer plays what it is told of).
        ShadowMediaPlayer.setMediaInfoProvider(dataSource -> new ShadowMediaPlayer.MediaInfo(1000, 0));
        Context c = context();
        VariableClass.getRealm(c).close();
        Realm.deleteRealm(new RealmConfiguration.Builder().name(c.getString(R.string.realmName)).build());
        // MainApplication re-armed the alarms of the previous test's data before the data was emptied
        cancelAlarms();
    }

    /** Cancels every alarm scheduled with AlarmManager. */
    public static void cancelAlarms() {
        AlarmManager manager = (AlarmManager) context().getSystemService(Context.ALARM_SERVICE);
        for (ShadowAlarmManager.ScheduledAlarm old : shadowOf(manager).getScheduledAlarms()) {
            manager.cancel(old.operation);
        }
    }

    /** The script of the voice VoicePlayer is playing now (from its log), or null when it is silent. */
    public static String playing() throws Exception {
        Field field = VoicePlayer.class.getDeclaredField("mediaPlayer");
        field.setAccessible(true);
        MediaPlayer player = (MediaPlayer) field.get(VoicePlayer.newInstance(context()));
        if (!player.isPlaying()) {
            return null;
        }
        List<ShadowLog.LogItem> played = ShadowLog.getLogsForTag("soundCheck（再生):");
        return played.get(played.size() - 1).msg;
    }

    /** Whether VoicePlayer logged playing that script since the log was last cleared. */
    public static boolean played(String script) {
        for (ShadowLog.LogItem item : ShadowLog.getLogs()) {
            if (item.tag.startsWith("soundCheck") && script.equals(item.msg)) {
                return true;
            }
        }
        return false;
    }

    public static Realm realm() {
        return VariableClass.getRealm(context());
    }

    public static IllustData illust(int illustNo) {
        return realm().where(IllustData.class).equalTo("illustNo", illustNo).findFirst();
    }

    /** The view of a page of the home pager (0 stamp card, 1 home, 2 timer). */
    public static View page(MainActivity home, int index) {
        return home.mSectionsPagerAdapter.innerFragment.get(index).getView();
    }

    public static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    /** Turns the home pager to a page as a swipe does, drawing the frames the scroll needs. */
    public static void swipeTo(MainActivity home, int page) {
        home.mViewPager.setCurrentItem(page);
        frames(home, 1000);
    }

    /** Lets time pass frame by frame, drawing the window as the screen does. */
    public static void frames(Activity activity, int millis) {
        View root = activity.getWindow().getDecorView();
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        for (int t = 0; t < millis; t += 16) {
            runFor(16);
            root.draw(new Canvas(bitmap));
        }
    }

    /** Lets the given time pass on the main looper (frames, animations, posted work). */
    public static void runFor(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    /** Runs the main looper until the activities have started another one, or fails after 20 s. */
    public static Intent nextStarted() {
        Application app = (Application) context();
        for (int i = 0; i < 400; i++) {
            runFor(50);
            Intent intent = shadowOf(app).getNextStartedActivity();
            if (intent != null) {
                return intent;
            }
            try {
                Thread.sleep(50);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        throw new AssertionError("no activity was started");
    }

    /** Splash -> AllInitilized (data load when needed) -> MainActivity, as the launcher starts it. */
    public static ActivityController<MainActivity> startToHome() {
        ActivityController<SplashActivity> splash = Robolectric.buildActivity(SplashActivity.class).setup();
        dump(splash.get(), "1-splash");
        ActivityController<AllInitilizedActivity> init =
                Robolectric.buildActivity(AllInitilizedActivity.class, nextStarted()).setup();
        dump(init.get(), "2-initialize");
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class, nextStarted()).setup();
        runFor(100);
        dump(main.get(), "3-home");
        return main;
    }

    /** Starts the activity of the intent that the program started last. */
    public static <T extends Activity> ActivityController<T> follow(Class<T> cls) {
        Intent intent = nextStarted();
        assertNotNull(intent.getComponent());
        if (!intent.getComponent().getClassName().equals(cls.getName())) {
            throw new AssertionError("started " + intent.getComponent().getClassName() + ", not " + cls.getName());
        }
        return Robolectric.buildActivity(cls, intent).setup();
    }

    /** The system destroys the screen and builds it again from its saved state. */
    public static <T extends Activity> ActivityController<T> recreate(ActivityController<T> old, Class<T> cls) {
        Bundle state = new Bundle();
        old.saveInstanceState(state).pause().stop().destroy();
        return Robolectric.buildActivity(cls, old.getIntent()).setup(state);
    }

    /**
     * Leaves what a screen shows under the screens folder (the surefire property screensDir): its visible
     * texts, and a PNG where the native graphics mode draws.
     */
    public static void dump(Activity activity, String name) {
        String dir = System.getProperty("screensDir");
        if (dir == null) {
            return;
        }
        File folder = new File(dir);
        folder.mkdirs();
        runFor(16); // one frame lays the screen out
        View root = activity.getWindow().getDecorView();
        try (PrintWriter out = new PrintWriter(new File(folder, name + ".txt"), "UTF-8")) {
            out.println(activity.getClass().getName());
            texts(root, out);
        } catch (Exception e) {
            throw new AssertionError(e);
        }
        if (root.getWidth() > 0 && root.getHeight() > 0) {
            Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
            root.draw(new Canvas(bitmap));
            try (FileOutputStream png = new FileOutputStream(new File(folder, name + ".png"))) {
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, png);
            } catch (Exception e) {
                throw new AssertionError(e);
            }
        }
    }

    private static void texts(View view, PrintWriter out) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            out.println(((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                texts(group.getChildAt(i), out);
            }
        }
    }
}
