package com.my.city.app;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;

import androidx.work.OneTimeWorkRequest;
import androidx.work.WorkInfo;
import androidx.work.WorkManager;

import com.my.city.app.apicontroller.WebServiceController;
import com.my.city.app.utils.AppPreference;
import com.my.city.app.utils.UILApplication;
import com.my.city.app.utils.Utils;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPackageManager;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.io.UncheckedIOException;
import java.time.Duration;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

/**
 * Plays the phone and the person for the app under Robolectric: runs the main looper with a clock that moves with real
 * time, keeps the app's activities as Android does, answers what the app asks of other apps (dialer, mail, browser,
 * maps, share sheet, camera, gallery) and taps, types and goes back as a person would.
 */
final class Host {

    /** One of the app's activities, with the intent that started it and whether its result goes back to the one below. */
    private static final class Screen {
        final ActivityController<? extends Activity> controller;
        final Intent intent;
        final boolean forResult;
        /**
         * True while the screen is paused and stopped under another one; start and follow flip it
         * so that no screen is stopped or resumed twice.
         */
        boolean covered;

        Screen(ActivityController<? extends Activity> controller, Intent intent, boolean forResult) {
            this.controller = controller;
            this.intent = intent;
            this.forResult = forResult;
        }
    }

    /** The app's activities, the one on top last. */
    private static final List<Screen> screens = new ArrayList<>();
    /** Every intent the app sent to another app, in order. */
    static final List<Intent> sentToOtherApps = new ArrayList<>();
    /** The picture the camera takes and the gallery gives (-Dpicture=FILE); without one, the person cancels. */
    static File picture = System.getProperty("picture") == null ? null : new File(System.getProperty("picture"));
    /**
     * The Application whose package manager already holds the phone's apps. Each test has a new
     * Application, so they are installed once per test.
     */
    private static Application phone;
    /**
     * 0 means no tick has run yet; the first tick then moves the clock by nothing.
     */
    private static long lastTick;
    /**
     * Makes each gallery pick a distinct content URI: picked1, picked2 and so on.
     */
    private static int pictures;

    private Host() {
    }

    /**
     * The phone trusts the city server's certificate, as the city's phones trust the city's: what the app fetches over
     * https (the boundary KML of the report and waste address maps) reaches the server's https listener.
     */
    static void trustCityServer() throws Exception {
        javax.net.ssl.SSLContext tls = com.my.city.stubserver.CityServer.tls();
        javax.net.ssl.SSLContext.setDefault(tls);
        // HttpsURLConnection keeps its own default factory, so it is set as well as the default
        // context.
        javax.net.ssl.HttpsURLConnection.setDefaultSSLSocketFactory(tls.getSocketFactory());
        // The JDK's TLS reads its named groups once; it does so now, before a test puts Robolectric's Conscrypt first
        // (whose EC parameters refuse the JDK's binary-field curves).
        tls.createSSLEngine();
    }

    /**
     * Robolectric keeps static fields from one test to the next, where Android would start a new process:
     * clears the app's singletons after a test, so that the next one starts like a fresh process.
     */
    static void newProcess() throws Exception {
        // What the app still has on its way (a request, the content job) ends with the process, so that its answer
        // does not reach the next test's app (an old base URL, say).
        WorkManager.getInstance(RuntimeEnvironment.getApplication()).cancelAllWork();
        // The old controller's OkHttp dispatcher cancels its queued and running calls before the
        // instance is dropped, so their callbacks cannot land in the next test.
        java.lang.reflect.Field shared = WebServiceController.class.getDeclaredField("instance");
        shared.setAccessible(true);
        // Only when an instance exists; there is no Retrofit to read from a null instance.
        if (shared.get(null) != null) {
            java.lang.reflect.Field retrofit = WebServiceController.class.getDeclaredField("retrofit");
            retrofit.setAccessible(true);
            ((okhttp3.OkHttpClient) ((retrofit2.Retrofit) retrofit.get(shared.get(null))).callFactory()).dispatcher().cancelAll();
        }
        // Each pair is a class name and one of its static fields, set to null so the next
        // getInstance builds anew. A renamed field makes getDeclaredField throw, and every test
        // then fails here.
        String[][] singletons = {
                {"com.my.city.app.utils.AppPreference", "pref"},
                {"com.my.city.app.database.DBHelper", "dbHelper"},
                {"com.my.city.app.MainActivity", "instance"},
                {"com.my.city.app.MainActivity", "mFragmentActivity"},
                {"com.my.city.app.MainActivity", "cityInfo"},
                {"com.my.city.app.apicontroller.WebServiceController", "instance"},
                {"com.my.city.app.Preview_Class_Act", "cities"},
                {"androidx.work.impl.WorkManagerImpl", "sDefaultInstance"},
                {"androidx.work.impl.WorkManagerImpl", "sDelegatedInstance"},
                {"androidx.localbroadcastmanager.content.LocalBroadcastManager", "mInstance"},
        };
        for (String[] singleton : singletons) {
            java.lang.reflect.Field field = Class.forName(singleton[0]).getDeclaredField(singleton[1]);
            field.setAccessible(true);
            field.set(null, null);
        }
        // and the API controllers each keeps of its own kind
        java.io.File controllers = new java.io.File(Host.class.getClassLoader().getResource("com/my/city/app/apicontroller").toURI());
        for (String file : controllers.list()) {
            if (file.endsWith("APIController.class")) {
                // Strips ".class", six characters: "FooAPIController.class" becomes
                // "FooAPIController".
                Class<?> type = Class.forName("com.my.city.app.apicontroller." + file.substring(0, file.length() - 6));
                for (java.lang.reflect.Field field : type.getDeclaredFields()) {
                    // Only static fields of the class's own type, that is, its shared instance.
                    if (java.lang.reflect.Modifier.isStatic(field.getModifiers()) && field.getType() == type) {
                        field.setAccessible(true);
                        field.set(null, null);
                    }
                }
            }
        }
        screens.clear();
        sentToOtherApps.clear();
        // The next tick then starts fresh instead of jumping by the time that passed between
        // tests.
        lastTick = 0;
    }

    /** Runs the main looper for about the given time, letting the app's background threads work. */
    static void pump(long millis) throws InterruptedException {
        long end = System.currentTimeMillis() + millis;
        // The do-while ticks at least once even for 0 ms; the sleeps give background threads real
        // time, and the last tick catches up to the end.
        do {
            tick();
            Thread.sleep(20);
        } while (System.currentTimeMillis() < end);
        tick();
    }

    /** Runs what is due on the main looper, moving Android's clock on by the real time since the last run, as on a phone. */
    private static void tick() {
        long now = System.currentTimeMillis();
        // For ticks at 1000 ms and 1040 ms, the looper's clock moves 40 ms and the messages due in
        // that time run.
        long passed = lastTick == 0 ? 0 : now - lastTick;
        lastTick = now;
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(passed));
    }

    /** Runs the main looper until the condition holds; fails after the timeout. */
    static void waitFor(BooleanSupplier condition, long timeoutMillis) throws InterruptedException {
        long end = System.currentTimeMillis() + timeoutMillis;
        // A condition that already holds returns at once. The timeout is only checked between 50
        // ms pumps, so a failure comes slightly after it.
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("the app did not get there in " + timeoutMillis + " ms");
            }
            pump(50);
        }
    }

    /** Waits until the app starts an activity and returns its intent, or null after the timeout. */
    static Intent nextStarted(long timeoutMillis) throws InterruptedException {
        long end = System.currentTimeMillis() + timeoutMillis;
        while (System.currentTimeMillis() < end) {
            tick();
            // getNextStartedActivity consumes the intent, so follow will not see it afterwards.
            Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
            if (next != null) {
                return next;
            }
            Thread.sleep(20);
        }
        return null;
    }

    /** Makes the city the chosen one, as the city picker does. */
    static void chooseCity(String cityId) {
        Utils.city_UDID = cityId;
        AppPreference.getInstance(RuntimeEnvironment.getApplication()).saveCityId(cityId);
        UILApplication.application.getDbHelper().setDB_name(RuntimeEnvironment.getApplication());
    }

    /** Runs the content download job the way the app enqueues it; returns its "status" output. */
    static String runGetMain() throws Exception {
        // A plain one-time request for GetMainWorker; the worker's "status" output is what is
        // returned.
        OneTimeWorkRequest request = new OneTimeWorkRequest.Builder(GetMainWorker.class).build();
        WorkManager workManager = WorkManager.getInstance(RuntimeEnvironment.getApplication());
        workManager.enqueue(request);
        long end = System.currentTimeMillis() + 60000;
        while (System.currentTimeMillis() < end) {
            pump(100);
            // Blocks up to 5 s for the info. Returns null when 60 s pass without the job
            // finishing; a finished job without a "status" output also gives null.
            WorkInfo info = workManager.getWorkInfoById(request.getId()).get(5, TimeUnit.SECONDS);
            if (info != null && info.getState().isFinished()) {
                return info.getOutputData().getString("status");
            }
        }
        return null;
    }

    /** Creates, starts and resumes the activity an intent names on top of the others, as Android would. */
    static Activity start(Intent intent) throws ClassNotFoundException {
        return start(intent, false);
    }

    private static Activity start(Intent intent, boolean forResult) throws ClassNotFoundException {
        // The phone's apps are installed before the activity is built, so intents it sends while
        // being created already resolve.
        installPhoneApps();
        // FLAG_ACTIVITY_CLEAR_TASK finishes every screen below, and follow destroys them later.
        // Otherwise each screen not yet covered is paused and stopped once.
        boolean clearTask = (intent.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TASK) != 0;
        for (Screen screen : screens) {
            if (clearTask) {
                screen.controller.get().finish();
            } else if (!screen.covered && !screen.controller.get().isFinishing()) {
                screen.controller.pause().stop();
                screen.covered = true;
            }
        }
        @SuppressWarnings("unchecked")
        Class<? extends Activity> type = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
        // setup runs create, start, postCreate, resume and visible, as a launch would.
        ActivityController<? extends Activity> controller = Robolectric.buildActivity(type, intent).setup();
        screens.add(new Screen(controller, intent, forResult));
        return controller.get();
    }

    /** The activity on top, or null. */
    static Activity top() {
        return screens.isEmpty() ? null : screens.get(screens.size() - 1).controller.get();
    }

    /**
     * Hands on what the app has started: its own activities go on top, an intent for another app is answered as that
     * app would; finished activities go, their result back to the one below. Returns whether anything changed.
     */
    static boolean follow() throws ClassNotFoundException {
        boolean changed = false;
        Set<Intent.FilterComparison> forResult = new HashSet<>();
        ShadowActivity.IntentForResult request;
        Intent next;
        // Drains every intent the app has started since the last call.
        while ((next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null) {
            // (asked again each time: answering one request may start the next, as a permission dialog does)
            while (top() != null && (request = shadowOf(top()).getNextStartedActivityForResult()) != null) {
                // FilterComparison compares the intents as filterEquals does, ignoring extras, so
                // a plain start of an equal intent also counts as one for a result.
                forResult.add(new Intent.FilterComparison(request.intent));
            }
            changed = true;
            boolean result = forResult.contains(new Intent.FilterComparison(next));
            // An intent naming the app's own package opens one of its screens; any other goes to
            // answer.
            if (next.getComponent() != null
                    && next.getComponent().getPackageName().equals(RuntimeEnvironment.getApplication().getPackageName())) {
                start(next, result);
            } else {
                answer(next, result);
            }
        }
        // Runs from the top down, so removing an index does not shift the entries still to visit,
        // and a result reaches the screen just below.
        for (int i = screens.size() - 1; i >= 0; i--) {
            Screen screen = screens.get(i);
            Activity activity = screen.controller.get();
            if (!activity.isFinishing()) {
                continue;
            }
            changed = true;
            // A covered screen is already stopped, and stopping it again would break the
            // controller's lifecycle order.
            if (!screen.covered) {
                screen.controller.pause().stop();
            }
            screen.controller.destroy();
            screens.remove(i);
            // The result goes only to the screen just below; the bottom screen's result goes
            // nowhere.
            if (screen.forResult && i > 0) {
                shadowOf(screens.get(i - 1).controller.get()).receiveResult(screen.intent,
                        shadowOf(activity).getResultCode(), shadowOf(activity).getResultIntent());
            }
        }
        // The screen left on top comes back through restart and resume, as after a back press.
        if (!screens.isEmpty() && screens.get(screens.size() - 1).covered) {
            Screen screen = screens.get(screens.size() - 1);
            screen.controller.restart().resume();
            screen.covered = false;
            changed = true;
        }
        return changed;
    }

    /** Waits until the app has been quiet (nothing started or finished) for the given time. */
    static void settle(long quietMillis) throws Exception {
        // Each round pumps quietMillis, and the loop repeats while screens change or an inline
        // page is newly shown. With 1500 ms, a step that starts one activity waits at least 3 s.
        do {
            pump(quietMillis);
            DrawerLayout drawer = top() == null ? null : findDrawer(top().getWindow().getDecorView());
            if (drawer != null) {
                drawer.computeScroll(); // what drawing the window does: the side menu's slide moves on with the clock
                tick();
            }
        } while (follow() || (top() != null && showPages(top().getWindow().getDecorView())));
    }

    /**
     * Plays the other apps of a phone: the dialer, mail app, browser, maps app and share sheet accept the intent (it is
     * recorded and printed); the camera and gallery give back the picture the run names, or are cancelled without one.
     */
    private static void answer(Intent intent, boolean forResult) {
        // A chooser is unwrapped so that tests see the intent it shares; the result is still
        // delivered for the intent the app sent, the chooser itself.
        Intent target = Intent.ACTION_CHOOSER.equals(intent.getAction()) ? intent.getParcelableExtra(Intent.EXTRA_INTENT) : intent;
        sentToOtherApps.add(target);
        System.out.println("  (to another app: " + target.toUri(0) + ")");
        // Permission requests are answered whether or not a result was asked for, since the grant
        // reaches the app only through the result.
        if ("android.content.pm.action.REQUEST_PERMISSIONS".equals(target.getAction())) {
            allowPermissions(target);
            return;
        }
        // Intents not sent for a result need no answer.
        if (!forResult) {
            return;
        }
        String action = target.getAction();
        Intent data = null;
        boolean given = false;
        // The camera gives a picture only when the app passed EXTRA_OUTPUT, the URI it is stored
        // at; otherwise the result is a cancel.
        if (MediaStore.ACTION_IMAGE_CAPTURE.equals(action) && picture != null
                && target.getParcelableExtra(MediaStore.EXTRA_OUTPUT) != null) {
            takePicture(target.getParcelableExtra(MediaStore.EXTRA_OUTPUT));
            given = true;
        } else if ((Intent.ACTION_GET_CONTENT.equals(action) || Intent.ACTION_PICK.equals(action)) && picture != null) {
            data = new Intent().setData(Uri.parse("content://media/external/images/media/picked" + (++pictures)));
            takePicture(data.getData());
            given = true;
        }
        // The other app's screen covers the app until it answers.
        Screen screen = screens.get(screens.size() - 1);
        // Stopped and restarted before the result, so that onActivityResult comes between restart
        // and resume.
        screen.controller.pause().stop();
        screen.controller.restart();
        shadowOf(top()).receiveResult(intent, given ? Activity.RESULT_OK : Activity.RESULT_CANCELED, data);
        screen.controller.resume();
    }

    /** Stores the run's picture where the app will read it. */
    private static void takePicture(Uri uri) {
        // The supplier opens the file anew on each read, so the app can read the URI more than
        // once. A missing file shows up as UncheckedIOException at that read.
        shadowOf(RuntimeEnvironment.getApplication().getContentResolver()).registerInputStreamSupplier(uri, () -> {
            try {
                return new FileInputStream(picture);
            } catch (FileNotFoundException e) {
                throw new UncheckedIOException(e);
            }
        });
    }

    /** The apps a phone comes with, so that the app's intents for them resolve. */
    private static void installPhoneApps() {
        Application app = RuntimeEnvironment.getApplication();
        // Runs once per Application instance.
        if (phone == app) {
            return;
        }
        phone = app;
        ShadowPackageManager pm = shadowOf(app.getPackageManager());
        phoneApp(pm, "com.android.dialer", Intent.ACTION_DIAL, "tel", null);
        phoneApp(pm, "com.android.browser", Intent.ACTION_VIEW, "http", null);
        phoneApp(pm, "com.android.browser", Intent.ACTION_VIEW, "https", null);
        phoneApp(pm, "com.google.android.apps.maps", Intent.ACTION_VIEW, "geo", null);
        phoneApp(pm, "com.android.email", Intent.ACTION_VIEW, "mailto", null);
        phoneApp(pm, "com.android.email", Intent.ACTION_SENDTO, "mailto", null);
        phoneApp(pm, "com.android.share", Intent.ACTION_SEND, null, "*/*");
        phoneApp(pm, "com.android.camera", MediaStore.ACTION_IMAGE_CAPTURE, null, null);
        phoneApp(pm, "com.android.gallery", Intent.ACTION_GET_CONTENT, null, "image/*");
        phoneApp(pm, "com.android.gallery", Intent.ACTION_PICK, null, "image/*");
    }

    private static void phoneApp(ShadowPackageManager pm, String pkg, String action, String scheme, String type) {
        ComponentName component = new ComponentName(pkg, pkg + ".App");
        pm.addActivityIfNotPresent(component);
        IntentFilter filter = new IntentFilter(action);
        // Both categories are added, so that plain implicit intents and browsable ones both match.
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        filter.addCategory(Intent.CATEGORY_BROWSABLE);
        if (scheme != null) {
            filter.addDataScheme(scheme);
        }
        try {
            // addDataType throws a checked MalformedMimeTypeException, which is wrapped here.
            if (type != null) {
                filter.addDataType(type);
            }
            pm.addIntentFilterForActivity(component, filter);
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    /** The dialog in front (the last shown of those still showing over a screen still open), or null. */
    static Dialog dialog() {
        List<Dialog> shown = ShadowDialog.getShownDialogs();
        for (int i = shown.size() - 1; i >= 0; i--) {
            android.content.Context owner = shown.get(i).getContext();
            // Unwraps context wrappers down to the activity. A dialog of a finishing activity is
            // not in front; one whose context is not an activity counts while it shows.
            while (owner instanceof android.content.ContextWrapper && !(owner instanceof Activity)) {
                owner = ((android.content.ContextWrapper) owner).getBaseContext();
            }
            if (shown.get(i).isShowing() && !(owner instanceof Activity && ((Activity) owner).isFinishing())) {
                return shown.get(i);
            }
        }
        return null;
    }

    /** What the person sees in front: the dialog if one shows, else the top activity. */
    static View front() {
        Dialog dialog = dialog();
        // Throws NullPointerException when there is no screen and no dialog.
        return dialog != null ? dialog.getWindow().getDecorView() : top().getWindow().getDecorView();
    }

    /**
     * One thing a person does, then waits as a person would for the app to answer: "tap:TEXT" (a visible text or
     * content description), "type:HINT=TEXT" (into the field with that hint), "enter" (the keyboard's action key),
     * "back", "menu" (opens the side menu), "swipe:TEXT" (the list row showing the text, to the left),
     * "wait:MILLIS", "pick:yyyy-MM-dd" / "pick:HH:mm" (turns the date or time picker in front), "push:KEY=VALUE&..."
     * (a push arrives), "notification" (taps the newest notification in the notification shade),
     * "web:BUTTON|NAME=VALUE|..." (on the web page in front, see {@link #web}) or "drag:DX,DY" (a finger moves the map in
     * front by that many pixels).
     */
    static void act(String step) throws Exception {
        // Splits at the first colon only, so "tap:pin:1" gives the kind "tap" and the argument
        // "pin:1"; "enter" gives an empty argument.
        String kind = step.contains(":") ? step.substring(0, step.indexOf(':')).trim() : step.trim();
        String arg = step.contains(":") ? step.substring(step.indexOf(':') + 1).trim() : "";
        switch (kind) {
            case "tap":
                tap(front(), arg);
                break;
            case "type":
                // Splits at the first '=': "type:Please enter notes.=Great pie" gives the hint
                // "Please enter notes." and the text "Great pie". The text may contain '=', the
                // hint may not.
                EditText field = findField(front(), arg.substring(0, arg.indexOf('=')).trim());
                if (field == null) {
                    throw new AssertionError("no field with the hint " + arg);
                }
                field.requestFocus();
                field.setText(arg.substring(arg.indexOf('=') + 1).trim());
                // Remembered for a later "enter".
                typedIn = field;
                break;
            case "back":
                if (dialog() != null) {
                    // A dialog in front takes the back press before the activity does.
                    dialog().onBackPressed();
                } else {
                    top().onBackPressed();
                }
                break;
            case "menu":
                DrawerLayout drawer = findDrawer(top().getWindow().getDecorView());
                if (drawer == null) {
                    throw new AssertionError("no side menu on " + top().getClass().getSimpleName());
                }
                // At once: in tests nothing draws the window, which is what moves the slide on.
                drawer.openDrawer(GravityCompat.START, false);
                break;
            case "enter":
                pressEnter();
                break;
            case "wait":
                // "wait" with no number waits 1 s.
                pump(arg.isEmpty() ? 1000 : Long.parseLong(arg));
                break;
            case "pick":
                pick(arg);
                break;
            case "push":
                push(arg);
                break;
            case "notification":
                openNotification();
                break;
            case "swipe":
                swipeLeft(arg);
                break;
            case "web":
                web(arg);
                break;
            case "drag":
                drag(front(), arg);
                break;
            default:
                throw new IllegalArgumentException("unknown step " + step);
        }
        // Every step ends with settle; -Dscreen.wait sets the quiet time, 1500 ms by default.
        settle(Long.getLong("screen.wait", 1500));
    }

    /** Picks the named city in the city picker, once its list has loaded. */
    static void pickCity(Activity picker, String city) throws InterruptedException {
        ListView list = picker.findViewById(R.id.cityID_listView);
        waitFor(() -> list.getCount() > 0, 20000);
        for (int i = 0; i < list.getCount(); i++) {
            // Compares case-insensitively and clicks the first match only.
            if (city.equalsIgnoreCase(String.valueOf(list.getItemAtPosition(i)))) {
                list.performItemClick(null, i, i);
                return;
            }
        }
        throw new AssertionError("no city " + city + " in the picker");
    }

    /** Draws the activity's window into a PNG file. */
    static void screenshot(Activity activity, File file) throws Exception {
        View root = activity.getWindow().getDecorView();
        // 360×640 px, which at mdpi is 360×640 dp.
        int width = 360;
        int height = 640;
        root.measure(View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(height, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, width, height);
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        root.draw(canvas);
        Dialog dialog = dialog();
        if (dialog != null) {
            View window = dialog.getWindow().getDecorView();
            // The dialog may take at most 32 px less in each direction. It is centred over a scrim
            // of black at alpha 0x80.
            window.measure(View.MeasureSpec.makeMeasureSpec(width - 32, View.MeasureSpec.AT_MOST),
                    View.MeasureSpec.makeMeasureSpec(height - 32, View.MeasureSpec.AT_MOST));
            window.layout(0, 0, window.getMeasuredWidth(), window.getMeasuredHeight());
            canvas.drawColor(0x80000000);
            canvas.translate((width - window.getMeasuredWidth()) / 2f, (height - window.getMeasuredHeight()) / 2f);
            window.draw(canvas);
        }
        file.getParentFile().mkdirs();
        try (OutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }

    /** The texts a person sees on the activity's screen. */
    static List<String> visibleTexts(Activity activity) {
        return visibleTexts(activity.getWindow().getDecorView());
    }

    /** The texts a person sees in a view. */
    static List<String> visibleTexts(View view) {
        List<String> texts = new ArrayList<>();
        collect(view, texts);
        return texts;
    }

    /**
     * The first visible view showing this text (or with it as content description), in any case, on a shown page of
     * tabs if there is one there, a field's own text last; an open side menu covers what is behind it. Null when there
     * is none.
     */
    static View findText(View view, String text) {
        List<View> found = findTexts(view, text);
        return found.isEmpty() ? null : found.get(0);
    }

    /** The visible views showing the text, those on shown pages of tabs when there are any there, fields' own texts last. */
    private static List<View> findTexts(View view, String text) {
        List<View> found = new ArrayList<>();
        // The first pass skips pages of tabs not shown; the second pass runs only when the first
        // finds nothing.
        findTexts(view, text, found, true);
        if (found.isEmpty()) {
            findTexts(view, text, found, false);
        }
        // A stable sort on false before true keeps tree order and moves fields, whose own text
        // matched, to the end.
        found.sort(java.util.Comparator.comparing(shown -> shown instanceof EditText));
        return found;
    }

    private static void findTexts(View view, String text, List<View> found, boolean shownPagesOnly) {
        // An invisible view hides its whole subtree.
        if (view.getVisibility() != View.VISIBLE || shownPagesOnly && offPage(view)) {
            return;
        }
        if (view instanceof TextView && text.equalsIgnoreCase(String.valueOf(((TextView) view).getText()))
                || text.equalsIgnoreCase(String.valueOf(view.getContentDescription()))) {
            found.add(view);
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            // With the side menu open, only children with a gravity, the menu panes, are searched;
            // the content behind has gravity 0.
            boolean drawerOpen = view instanceof DrawerLayout && ((DrawerLayout) view).isDrawerOpen(GravityCompat.START);
            for (int i = 0; i < group.getChildCount(); i++) {
                View child = group.getChildAt(i);
                if (!drawerOpen || ((DrawerLayout.LayoutParams) child.getLayoutParams()).gravity != 0) {
                    findTexts(child, text, found, shownPagesOnly);
                }
            }
        }
    }

    /**
     * Taps the text as a person would: the touch goes to the nearest view around it that takes clicks, or to the
     * list that holds it as an item. Where the text shows more than once, a view (not a field) that listens for clicks
     * itself goes first, then the first place that takes the tap.
     */
    static void tap(View root, String text) {
        // First only an open info window, since it lies over every other view.
        if (tapMarker(root, text, true)) { // an open info window lies over what is under it
            return;
        }
        List<View> found = findTexts(root, text);
        // When nothing is found, a list is scrolled to the text and the search runs again.
        if (found.isEmpty() && scrollTo(root, text) != null) {
            found = findTexts(root, text);
        }
        if (found.isEmpty() && tapMarker(root, text, false)) {
            return;
        }
        if (found.isEmpty()) {
            throw new AssertionError("nothing to tap for " + text);
        }
        for (View view : found) {
            // A view with its own click listener goes first, unless it is a field.
            if (view.hasOnClickListeners() && !(view instanceof EditText)) {
                view.performClick();
                return;
            }
        }
        for (View view : found) {
            // Climbs to the nearest clickable ancestor. A row inside an AdapterView gets the
            // list's item click instead; a Spinner is passed over and climbed past.
            while (!view.isClickable() && !view.hasOnClickListeners()) {
                if (view.getParent() instanceof AdapterView && !(view.getParent() instanceof Spinner)) {
                    AdapterView<?> list = (AdapterView<?>) view.getParent();
                    int position = list.getPositionForView(view);
                    list.performItemClick(view, position, list.getItemIdAtPosition(position));
                    return;
                }
                view = view.getParent() instanceof View ? (View) view.getParent() : null;
                if (view == null) {
                    break;
                }
            }
            if (view != null) {
                view.performClick();
                return;
            }
        }
        // Last resort: the marker with that title or pin number.
        if (tapMarker(root, text, false)) {
            return;
        }
        throw new AssertionError("nothing takes a tap on " + text);
    }

    private static EditText findField(View view, String hint) {
        if (view.getVisibility() != View.VISIBLE) {
            return null;
        }
        if (view instanceof EditText && (hint.equalsIgnoreCase(String.valueOf(((EditText) view).getHint()))
                || hint.equalsIgnoreCase(String.valueOf(view.getContentDescription())))) {
            return (EditText) view;
        }
        // A TextInputLayout holds the hint itself, so its inner field is the one returned.
        if (view instanceof com.google.android.material.textfield.TextInputLayout
                && hint.equalsIgnoreCase(String.valueOf(((com.google.android.material.textfield.TextInputLayout) view).getHint()))) {
            return ((com.google.android.material.textfield.TextInputLayout) view).getEditText();
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                EditText found = findField(((ViewGroup) view).getChildAt(i), hint);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    private static DrawerLayout findDrawer(View view) {
        if (view instanceof DrawerLayout) {
            return (DrawerLayout) view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                DrawerLayout found = findDrawer(((ViewGroup) view).getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    private static void collect(View view, List<String> texts) {
        if (view.getVisibility() != View.VISIBLE || offPage(view)) {
            return;
        }
        if (view instanceof TextView) {
            CharSequence text = ((TextView) view).getText();
            CharSequence hint = ((TextView) view).getHint();
            if (text != null && text.toString().trim().length() > 0) {
                texts.add(text.toString().trim());
            } else if (view instanceof EditText && hint != null && hint.toString().trim().length() > 0) {
                // An empty field is listed by its hint in brackets, for example "[Email]".
                texts.add("[" + hint.toString().trim() + "]");
            }
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                collect(group.getChildAt(i), texts);
            }
        }
    }

    /** The field typed in last, where the keyboard is. */
    private static TextView typedIn;

    /** Presses the keyboard's action key (Done, Search, Send...) in the field typed in last. */
    static void pressEnter() {
        if (typedIn == null || !typedIn.isShown()) {
            throw new AssertionError("no keyboard is open");
        }
        // IME_MASK_ACTION keeps only the action bits; an unspecified action is pressed as Done.
        int action = typedIn.getImeOptions() & EditorInfo.IME_MASK_ACTION;
        typedIn.onEditorAction(action == EditorInfo.IME_ACTION_UNSPECIFIED ? EditorInfo.IME_ACTION_DONE : action);
    }

    /** Turns the wheels of the date (yyyy-MM-dd) or time (HH:mm) picker dialog in front to the value; OK then sets it. */
    static void pick(String value) {
        Dialog dialog = dialog();
        // "14:30" gives the hour 14 and the minute 30. A date's month is given 1-based and passed
        // 0-based, so 05 becomes 4.
        String[] p = value.split("[-:]");
        if (dialog instanceof android.app.DatePickerDialog && p.length == 3) {
            ((android.app.DatePickerDialog) dialog).updateDate(Integer.parseInt(p[0]), Integer.parseInt(p[1]) - 1, Integer.parseInt(p[2]));
        } else if (dialog instanceof android.app.TimePickerDialog && p.length == 2) {
            ((android.app.TimePickerDialog) dialog).updateTime(Integer.parseInt(p[0]), Integer.parseInt(p[1]));
        } else {
            throw new AssertionError("no picker in front for " + value);
        }
    }

    /**
     * A push arrives as the push service delivers it: the RECEIVE broadcast to the app, with the payload's
     * "key=value&key=value" pairs as extras. A notification the app posts for it is printed.
     */
    static void push(String payload) throws InterruptedException {
        Application app = RuntimeEnvironment.getApplication();
        // The app's package as both category and target, so that only the app's receiver gets it.
        Intent push = new Intent("com.google.android.c2dm.intent.RECEIVE").addCategory(app.getPackageName()).setPackage(app.getPackageName());
        for (String pair : payload.split("&")) {
            // Pairs without '=', or starting with it, are dropped.
            if (pair.indexOf('=') > 0) {
                push.putExtra(pair.substring(0, pair.indexOf('=')).trim(), pair.substring(pair.indexOf('=') + 1).trim());
            }
        }
        // Counted before the broadcast, so that only notifications posted for this push are
        // printed; Math.min covers notifications cancelled meanwhile.
        int shown = notifications().size();
        app.sendBroadcast(push);
        pump(200);
        for (android.app.Notification posted : notifications().subList(Math.min(shown, notifications().size()), notifications().size())) {
            System.out.println("  (notification: " + posted.extras.getCharSequence(android.app.Notification.EXTRA_TEXT) + ")");
        }
    }

    /** The notifications in the notification shade, oldest first. */
    static List<android.app.Notification> notifications() {
        List<android.app.Notification> all = new ArrayList<>(shadowOf((android.app.NotificationManager)
                RuntimeEnvironment.getApplication().getSystemService(android.content.Context.NOTIFICATION_SERVICE)).getAllNotifications());
        all.sort((a, b) -> Long.compare(a.when, b.when));
        return all;
    }

    /** Taps the newest notification in the notification shade. */
    static void openNotification() throws Exception {
        List<android.app.Notification> all = notifications();
        if (all.isEmpty()) {
            throw new AssertionError("no notification to tap");
        }
        all.get(all.size() - 1).contentIntent.send();
    }

    /**
     * Scrolls the list (or recycler view) that holds the text as an item off screen, as a person would, and returns the
     * text's view once shown; null when no list holds it.
     */
    static View scrollTo(View root, String text) {
        if (root.getVisibility() != View.VISIBLE) {
            return null;
        }
        boolean scrolled = false;
        if (root instanceof AdapterView && ((AdapterView<?>) root).getAdapter() != null) {
            AdapterView<?> list = (AdapterView<?>) root;
            // Each item's view is built with getView only to search it for the text; setSelection
            // then brings that row on screen.
            for (int i = 0; i < list.getCount() && !scrolled; i++) {
                if (findText(list.getAdapter().getView(i, null, list), text) != null) {
                    list.setSelection(i);
                    scrolled = true;
                }
            }
        } else if (root instanceof androidx.recyclerview.widget.RecyclerView && ((androidx.recyclerview.widget.RecyclerView) root).getAdapter() != null) {
            androidx.recyclerview.widget.RecyclerView list = (androidx.recyclerview.widget.RecyclerView) root;
            @SuppressWarnings("unchecked")
            androidx.recyclerview.widget.RecyclerView.Adapter<androidx.recyclerview.widget.RecyclerView.ViewHolder> rows =
                    (androidx.recyclerview.widget.RecyclerView.Adapter<androidx.recyclerview.widget.RecyclerView.ViewHolder>) list.getAdapter();
            for (int i = 0; i < rows.getItemCount() && !scrolled; i++) {
                // Rows are created and bound away from the screen only to be searched;
                // scrollToPosition then shows the matching one.
                androidx.recyclerview.widget.RecyclerView.ViewHolder row = rows.createViewHolder(list, rows.getItemViewType(i));
                rows.bindViewHolder(row, i);
                if (findText(row.itemView, text) != null) {
                    list.scrollToPosition(i);
                    scrolled = true;
                }
            }
        } else if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                View found = scrollTo(((ViewGroup) root).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        if (!scrolled) {
            return null;
        }
        View window = root.getRootView();
        // A window not yet laid out has size 0, so 360×640 is used instead. Measuring and laying
        // it out gives the scrolled-to row its view.
        int width = window.getWidth() > 0 ? window.getWidth() : 360;
        int height = window.getHeight() > 0 ? window.getHeight() : 640;
        window.measure(View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(height, View.MeasureSpec.EXACTLY));
        window.layout(0, 0, width, height);
        return findText(root, text);
    }

    /** The page each web view shows as the host loaded it (the app may load javascript: addresses over it since). */
    private static final java.util.Map<android.webkit.WebView, String> webPages = new java.util.WeakHashMap<>();

    /**
     * Plays the phone's web engine for the app's web view in front: "BUTTON|NAME=VALUE|..." loads the page the view shows
     * (with the extra headers the app gave, and the cookies), fills the named fields of the page's form with that button
     * (its other fields as the page set them; a check box only when named) and sends it, or follows the link with that
     * text. The cookies an answer sets are kept, and its redirect goes to the view's client as the engine would hand it;
     * an address the client does not take is loaded. Each page reached is printed as "(web page URL: texts)".
     */
    static void web(String arg) throws Exception {
        android.webkit.WebView view = findWebView(top().getWindow().getDecorView());
        if (view == null) {
            throw new AssertionError("no web page on " + top().getClass().getSimpleName());
        }
        String[] parts = arg.split("\\|");
        String last = shadowOf(view).getLastLoadedUrl();
        // A URL the app loaded since the host's last load (not javascript:, not the recorded page)
        // is fetched with the app's headers; otherwise the recorded page is fetched again without
        // them.
        boolean loadedByApp = last != null && !last.startsWith("javascript:") && !last.equals(webPages.get(view));
        String url = loadedByApp ? last : webPages.get(view);
        String page = load(view, url, loadedByApp ? shadowOf(view).getLastAdditionalHttpHeaders() : null);
        java.util.regex.Matcher form = java.util.regex.Pattern.compile("(?is)<form([^>]*)>(.*?)</form>").matcher(page);
        while (form.find()) {
            // The form used is the first whose button text equals BUTTON, ignoring the whitespace
            // around it.
            if (!form.group(2).matches("(?is).*>\\s*" + java.util.regex.Pattern.quote(parts[0]) + "\\s*</button>.*")) {
                continue;
            }
            java.util.Map<String, String> fields = new java.util.LinkedHashMap<>();
            java.util.regex.Matcher input = java.util.regex.Pattern.compile("(?is)<input([^>]*)>").matcher(form.group(2));
            while (input.find()) {
                // Check boxes and radio buttons are left out unless the step names them.
                if (!attribute(input.group(1), "name").isEmpty() && !attribute(input.group(1), "type").matches("(?i)checkbox|radio")) {
                    fields.put(attribute(input.group(1), "name"), attribute(input.group(1), "value"));
                }
            }
            for (int i = 1; i < parts.length; i++) {
                // Step values override the page's own, and LinkedHashMap keeps the page's field
                // order: "Log in|user=ann" sends user=ann in its place among the other fields.
                fields.put(parts[i].substring(0, parts[i].indexOf('=')).trim(), parts[i].substring(parts[i].indexOf('=') + 1).trim());
            }
            StringBuilder body = new StringBuilder();
            for (java.util.Map.Entry<String, String> field : fields.entrySet()) {
                body.append(body.length() == 0 ? "" : "&").append(java.net.URLEncoder.encode(field.getKey(), "UTF-8"))
                        .append('=').append(java.net.URLEncoder.encode(field.getValue(), "UTF-8"));
            }
            // The action is resolved against the page's URL; an empty action gives the page's own
            // URL.
            String action = new java.net.URL(new java.net.URL(url), attribute(form.group(1), "action")).toString();
            String location = webRequest(action, body.toString(), null).getHeaderField("Location");
            if (location != null) {
                // "app:" locations are passed as they are, since java.net.URL has no handler for
                // that scheme; others are resolved against the action.
                openInWebView(view, location.startsWith("app:") ? location : new java.net.URL(new java.net.URL(action), location).toString());
            }
            // Only the first matching form is sent.
            return;
        }
        java.util.regex.Matcher link = java.util.regex.Pattern.compile("(?is)<a[^>]*href=\"([^\"]*)\"[^>]*>\\s*"
                + java.util.regex.Pattern.quote(parts[0]) + "\\s*</a>").matcher(page);
        if (!link.find()) {
            throw new AssertionError("no button or link " + parts[0] + " on the web page " + url);
        }
        openInWebView(view, new java.net.URL(new java.net.URL(url), link.group(1)).toString());
    }

    /** Goes to an address as the engine would: the view's client may take it, else the view loads the page. */
    private static void openInWebView(android.webkit.WebView view, String url) throws Exception {
        // Calls the String overload through reflection; false means the client leaves the address
        // to the view.
        java.lang.reflect.Method take = android.webkit.WebViewClient.class.getMethod("shouldOverrideUrlLoading",
                android.webkit.WebView.class, String.class);
        if (!(Boolean) take.invoke(shadowOf(view).getWebViewClient(), view, url)) {
            view.loadUrl(url);
            load(view, url, null);
        }
    }

    /**
     * Loads a page into the view as the engine would: fetched (the headers, the cookies), printed, the view's client told
     * it has finished, and a message the page's script posts to its window ({"event": ...}) handed to the bridge object
     * that the app's own listener script (loaded into the view) sends window messages to.
     */
    private static String load(android.webkit.WebView view, String url, java.util.Map<String, String> headers) throws Exception {
        // Recorded before the fetch, so that the next web step treats this URL as the host's own
        // load.
        webPages.put(view, url);
        java.net.HttpURLConnection connection = webRequest(url, null, headers);
        // A page with a status of 400 or more is read from the error stream, so its text still
        // prints.
        String page = new String((connection.getResponseCode() >= 400 ? connection.getErrorStream()
                : connection.getInputStream()).readAllBytes(), java.nio.charset.StandardCharsets.UTF_8);
        List<String> texts = new ArrayList<>();
        // Script blocks are matched and dropped. A non-hidden input shows its value, or its
        // placeholder in brackets when empty or a check box; other text is what lies between tags.
        java.util.regex.Matcher piece = java.util.regex.Pattern.compile("(?is)<script.*?</script>|<input([^>]*)>|>([^<]+)<").matcher(page);
        while (piece.find()) {
            if (piece.group(1) != null && !attribute(piece.group(1), "type").equals("hidden")) {
                String value = attribute(piece.group(1), "value");
                texts.add(value.isEmpty() || attribute(piece.group(1), "type").equals("checkbox")
                        ? "[" + attribute(piece.group(1), "placeholder") + "]" : value);
            } else if (piece.group(2) != null && !piece.group(2).trim().isEmpty()) {
                texts.add(piece.group(2).trim());
            }
        }
        System.out.println("  (web page " + url + ": " + String.join(" | ", texts) + ")");
        shadowOf(view).getWebViewClient().onPageStarted(view, url, null);
        shadowOf(view).getWebViewClient().onPageFinished(view, url);
        // Read after the client has been told, so a listener script the client loads in
        // onPageFinished is seen.
        String listener = String.valueOf(shadowOf(view).getLastLoadedUrl());
        java.util.regex.Matcher message = java.util.regex.Pattern.compile("postMessage\\(JSON\\.stringify\\((\\{.*?\\})\\)").matcher(page);
        java.util.regex.Matcher bridge = java.util.regex.Pattern.compile("addEventListener\\('message'.*?(\\w+)\\.postMessage\\(").matcher(listener);
        // Only the page's first posted message is delivered, as the string in its "event" field.
        if (message.find() && bridge.find() && shadowOf(view).getJavascriptInterface(bridge.group(1)) != null) {
            Object target = shadowOf(view).getJavascriptInterface(bridge.group(1));
            java.lang.reflect.Method post = target.getClass().getMethod("postMessage", String.class);
            post.setAccessible(true);
            post.invoke(target, com.google.gson.JsonParser.parseString(message.group(1)).getAsJsonObject().get("event").getAsString());
        }
        return page;
    }

    /** A GET (form null) or form POST with these headers and the cookies; keeps the cookies the answer sets. */
    private static java.net.HttpURLConnection webRequest(String url, String form, java.util.Map<String, String> headers) throws Exception {
        java.net.HttpURLConnection connection = (java.net.HttpURLConnection) new java.net.URL(url).openConnection();
        // Redirects are not followed, so web() handles the Location header itself.
        connection.setInstanceFollowRedirects(false);
        if (headers != null) {
            headers.forEach(connection::setRequestProperty);
        }
        String cookies = android.webkit.CookieManager.getInstance().getCookie(url);
        if (cookies != null) {
            connection.setRequestProperty("Cookie", cookies);
        }
        if (form != null) {
            connection.setDoOutput(true);
            connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
            connection.getOutputStream().write(form.getBytes(java.nio.charset.StandardCharsets.UTF_8));
        }
        // Sends the request before the headers are read.
        connection.getResponseCode();
        for (java.util.Map.Entry<String, List<String>> header : connection.getHeaderFields().entrySet()) {
            for (String cookie : "Set-Cookie".equalsIgnoreCase(header.getKey()) ? header.getValue() : new ArrayList<String>()) {
                android.webkit.CookieManager.getInstance().setCookie(url, cookie);
            }
        }
        return connection;
    }

    private static String attribute(String tag, String name) {
        // Matches only double-quoted attributes, and \b keeps "name" from matching inside
        // "username"; a missing attribute gives "".
        java.util.regex.Matcher m = java.util.regex.Pattern.compile("(?i)\\b" + name + "=\"([^\"]*)\"").matcher(tag);
        // Decodes only these three entities. &amp; goes last, so "&amp;lt;" becomes "&lt;" and not
        // "<".
        return m.find() ? m.group(1).replace("&quot;", "\"").replace("&lt;", "<").replace("&amp;", "&") : "";
    }

    private static android.webkit.WebView findWebView(View view) {
        if (view instanceof android.webkit.WebView && view.getVisibility() == View.VISIBLE) {
            return (android.webkit.WebView) view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                android.webkit.WebView found = findWebView(((ViewGroup) view).getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** Puts the phone at a place: location permission granted, GPS on and its fix there (-Dlocation=LAT,LNG in runs). */
    static void location(double latitude, double longitude) {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(android.Manifest.permission.ACCESS_FINE_LOCATION,
                android.Manifest.permission.ACCESS_COARSE_LOCATION);
        android.location.LocationManager manager = app.getSystemService(android.location.LocationManager.class);
        shadowOf(manager).setProviderEnabled(android.location.LocationManager.GPS_PROVIDER, true);
        android.location.Location fix = new android.location.Location(android.location.LocationManager.GPS_PROVIDER);
        fix.setLatitude(latitude);
        fix.setLongitude(longitude);
        fix.setAccuracy(5);
        // The fix is stamped now, so it reads as fresh.
        fix.setTime(System.currentTimeMillis());
        shadowOf(manager).simulateLocation(fix);
    }

    /** The city's content downloaded, then the main screen started as SplashMainActivity starts it. */
    static MainActivity openMain(String cityId) throws Exception {
        chooseCity(cityId);
        String status = runGetMain();
        if (!"Success".equals(status)) {
            // A second try only; a second failure ends the test below.
            status = runGetMain(); // the person tries again, as the main screen's retry offers
        }
        if (!"Success".equals(status)) {
            throw new AssertionError("the content download failed: " + status);
        }
        MainActivity main = (MainActivity) start(new Intent(RuntimeEnvironment.getApplication(), MainActivity.class));
        // Gives the main screen time to lay out and show its first content.
        pump(500);
        return main;
    }

    /** The screen shown in the main screen's content frame. */
    static androidx.fragment.app.Fragment shown(MainActivity main) {
        return main.getSupportFragmentManager().findFragmentById(R.id.content_frame);
    }

    /** A page of a ViewPager (tabs) other than the one chosen. */
    private static boolean offPage(View view) {
        if (!(view.getParent() instanceof androidx.viewpager.widget.ViewPager)) {
            return false;
        }
        androidx.viewpager.widget.ViewPager pager = (androidx.viewpager.widget.ViewPager) view.getParent();
        // The shown page's left edge is the current item times (width + margin): with a width of
        // 360, no margin and item 1, the shown page has left 360.
        return view.getLeft() != pager.getCurrentItem() * (pager.getWidth() + pager.getPageMargin());
    }

    /** The person allows what the app asks in the system's permission dialog, which covers the app meanwhile. */
    private static void allowPermissions(Intent request) {
        String[] names = request.getStringArrayExtra("android.content.pm.extra.REQUEST_PERMISSIONS_NAMES");
        // Missing names become empty arrays. Every result is 0, which is
        // PackageManager.PERMISSION_GRANTED.
        names = names != null ? names : new String[0];
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(names);
        Screen screen = screens.get(screens.size() - 1);
        // Paused only, not stopped, as a dialog leaves the screen behind it partly visible.
        screen.controller.pause();
        shadowOf(top()).receiveResult(request, Activity.RESULT_OK, new Intent()
                .putExtra("android.content.pm.extra.REQUEST_PERMISSIONS_NAMES", names)
                .putExtra("android.content.pm.extra.REQUEST_PERMISSIONS_RESULTS", new int[names.length]));
        screen.controller.resume();
    }

    /** The person leaves the app (Home) and comes back to it. */
    static void leaveAndReturn() throws Exception {
        Screen screen = screens.get(screens.size() - 1);
        // Stopped, then given 500 ms away before it comes back.
        screen.controller.pause().stop();
        pump(500);
        screen.controller.restart().resume();
        settle(Long.getLong("screen.wait", 1500));
    }

    /** The person swipes the list row that shows the text to the left, across the list. */
    private static void swipeLeft(String text) {
        View row = findText(front(), text);
        while (row != null && !(row.getParent() instanceof androidx.recyclerview.widget.RecyclerView)) {
            row = row.getParent() instanceof View ? (View) row.getParent() : null;
        }
        if (row == null) {
            throw new AssertionError("no list row shows " + text);
        }
        ViewGroup list = (ViewGroup) row.getParent();
        float y = row.getTop() + row.getHeight() / 2f;
        // Starts 10 px inside the right edge and moves to the left edge in ten moves 16 ms apart.
        // With left 0 and right 360, it starts at 350 and each move is 35 px.
        float from = row.getRight() - 10;
        long start = android.os.SystemClock.uptimeMillis();
        list.dispatchTouchEvent(android.view.MotionEvent.obtain(start, start, android.view.MotionEvent.ACTION_DOWN, from, y, 0));
        for (int i = 1; i <= 10; i++) {
            list.dispatchTouchEvent(android.view.MotionEvent.obtain(start, start + i * 16,
                    android.view.MotionEvent.ACTION_MOVE, from - i * (from - row.getLeft()) / 10, y, 0));
        }
        list.dispatchTouchEvent(android.view.MotionEvent.obtain(start, start + 176, android.view.MotionEvent.ACTION_UP, row.getLeft(), y, 0));
    }

    /** A finger drags the map in front from its middle by dx,dy pixels ("DX,DY"), as a person moves it under a pin. */
    static void drag(View root, String by) {
        List<View> maps = new ArrayList<>();
        findMaps(root, maps);
        if (maps.isEmpty()) {
            throw new AssertionError("no map to drag");
        }
        View map = maps.get(0);
        float x = map.getWidth() / 2f;
        float y = map.getHeight() / 2f;
        String[] d = by.split(",");
        long now = android.os.SystemClock.uptimeMillis();
        map.dispatchTouchEvent(android.view.MotionEvent.obtain(now, now, android.view.MotionEvent.ACTION_DOWN, x, y, 0));
        // Only a down and an up, 300 ms apart, with no moves in between.
        map.dispatchTouchEvent(android.view.MotionEvent.obtain(now, now + 300, android.view.MotionEvent.ACTION_UP,
                x + Float.parseFloat(d[0].trim()), y + Float.parseFloat(d[1].trim()), 0));
    }

    private static void findMaps(View view, List<View> found) {
        if (view instanceof com.google.android.gms.maps.MapView && view.isShown()) {
            found.add(view);
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                findMaps(((ViewGroup) view).getChildAt(i), found);
            }
        }
    }

    /**
     * A finger on the map in front: on a text of its open info window (or on the window, given its marker's title);
     * unless windowOnly, else on the marker with that title, else,
     * for "pin:N", on the Nth visible marker from the top (markers of clustered items carry no title).
     */
    static boolean tapMarker(View root, String text, boolean windowOnly) {
        List<View> maps = new ArrayList<>();
        findMaps(root, maps);
        for (View map : maps) {
            if (map.getWidth() == 0 || map.getHeight() == 0) {
                continue;
            }
            try {
                // What the screen shows: the map drawn, with its open info window where it lies.
                map.draw(new Canvas(android.graphics.Bitmap.createBitmap(map.getWidth(), map.getHeight(), android.graphics.Bitmap.Config.ARGB_8888)));
                View window = (View) field(com.google.android.gms.maps.MapView.class, map, "infoWindow");
                android.graphics.Rect bounds = (android.graphics.Rect) field(com.google.android.gms.maps.MapView.class, map, "infoBounds");
                List<View> found = new ArrayList<>();
                if (window != null && !bounds.isEmpty()) {
                    findTexts(window, text, found, false);
                }
                com.google.android.gms.maps.model.Marker shown = (com.google.android.gms.maps.model.Marker)
                        field(com.google.android.gms.maps.MapView.class, map, "infoMarker");
                // A window on the map with no matching text inside, but whose marker has this
                // title, is tapped at its centre.
                if (found.isEmpty() && window != null && !bounds.isEmpty() && text.equals(shown.getTitle())) {
                    touch(map, bounds.centerX(), bounds.centerY());
                    return true;
                } else if (!found.isEmpty()) {
                    int x = found.get(0).getWidth() / 2, y = found.get(0).getHeight() / 2;
                    // Adds each view's offset up to the window, turning the text's centre into
                    // window coordinates, which are then offset by the window's bounds on the map.
                    for (View v = found.get(0); v != window; v = (View) v.getParent()) {
                        x += v.getLeft();
                        y += v.getTop();
                    }
                    touch(map, bounds.left + x, bounds.top + y);
                    return true;
                } else if (windowOnly) {
                    continue;
                }
                com.google.android.gms.maps.GoogleMap google = (com.google.android.gms.maps.GoogleMap)
                        field(com.google.android.gms.maps.MapView.class, map, "map");
                List<android.graphics.Rect> pins = new ArrayList<>();
                for (Object each : (List<?>) field(com.google.android.gms.maps.GoogleMap.class, google, "markers")) {
                    com.google.android.gms.maps.model.Marker marker = (com.google.android.gms.maps.model.Marker) each;
                    android.graphics.Rect icon = marker.icon(map.getContext(),
                            google.getProjection().toScreenLocation(marker.getPosition())).getBounds();
                    if (marker.isVisible() && text.equals(marker.getTitle())) {
                        touch(map, icon.centerX(), icon.centerY());
                        return true;
                    } else if (marker.isVisible() && icon.intersects(0, 0, map.getWidth(), map.getHeight())) {
                        pins.add(icon);
                    }
                }
                // drawn keeps the draw order, later icons over earlier ones, to tell which pins
                // cover the chosen one; pins is sorted top to bottom, then left to right, for
                // numbering.
                List<android.graphics.Rect> drawn = new ArrayList<>(pins);
                pins.sort((a, b) -> a.top != b.top ? a.top - b.top : a.left - b.left);
                // "pin:N" counts from 1; an N beyond the visible pins falls through to false.
                if (text.matches("pin:\\d+") && Integer.parseInt(text.substring(4)) <= pins.size()) {
                    android.graphics.Rect icon = pins.get(Integer.parseInt(text.substring(4)) - 1);
                    List<android.graphics.Rect> above = drawn.subList(drawn.indexOf(icon) + 1, drawn.size());
                    // The centre first, then the four corners 2 to 3 px inside the icon.
                    int[][] spots = {{icon.centerX(), icon.centerY()}, {icon.left + 2, icon.top + 2}, {icon.right - 3, icon.top + 2},
                            {icon.left + 2, icon.bottom - 3}, {icon.right - 3, icon.bottom - 3}};
                    for (int[] spot : spots) { // where the pin shows from under those drawn over it
                        if (above.stream().noneMatch(r -> r.contains(spot[0], spot[1]))) {
                            touch(map, spot[0], spot[1]);
                            return true;
                        }
                    }
                    touch(map, icon.centerX(), icon.centerY());
                    return true;
                }
            } catch (ReflectiveOperationException e) {
                throw new AssertionError(e);
            }
        }
        return false;
    }

    private static Object field(Class<?> type, Object of, String name) throws ReflectiveOperationException {
        java.lang.reflect.Field field = type.getDeclaredField(name);
        field.setAccessible(true);
        return field.get(of);
    }

    /** A finger down and up at that point of the view, through the window as a screen's touches go. */
    private static void touch(View view, int x, int y) {
        view.requestRectangleOnScreen(new android.graphics.Rect(x - 1, y - 1, x + 1, y + 1), true); // scrolled to it first
        int[] at = new int[2];
        // Touches are sent to the root, so the view's place in the window is added to x and y.
        view.getLocationInWindow(at);
        long now = android.os.SystemClock.uptimeMillis();
        view.getRootView().dispatchTouchEvent(android.view.MotionEvent.obtain(now, now, android.view.MotionEvent.ACTION_DOWN, at[0] + x, at[1] + y, 0));
        view.getRootView().dispatchTouchEvent(android.view.MotionEvent.obtain(now, now + 100, android.view.MotionEvent.ACTION_UP, at[0] + x, at[1] + y, 0));
    }

    private static final java.util.Map<View, Object> SHOWN_PAGES = new java.util.WeakHashMap<>();

    /** What a phone's web view does with inline HTML: it shows it at once and tells its client the page is visible. */
    static boolean showPages(View view) {
        boolean shown = false;
        if (view instanceof android.webkit.WebView) {
            org.robolectric.shadows.ShadowWebView web = org.robolectric.Shadows.shadowOf((android.webkit.WebView) view);
            Object load = web.getLastLoadDataWithBaseURL();
            // Compared by identity: a new loadDataWithBaseURL record reports the page once, and
            // the same record seen again does not.
            if (load != null && SHOWN_PAGES.put(view, load) != load && web.getWebViewClient() != null) {
                web.getWebViewClient().onPageCommitVisible((android.webkit.WebView) view, null);
                shown = true;
            }
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                shown |= showPages(((ViewGroup) view).getChildAt(i));
            }
        }
        return shown;
    }
}
