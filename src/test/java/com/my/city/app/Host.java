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
    private static Application phone;
    private static long lastTick;
    private static int pictures;

    private Host() {
    }

    /**
     * Robolectric keeps static fields from one test to the next, where Android would start a new process:
     * clears the app's singletons after a test, so that the next one starts like a fresh process.
     */
    static void newProcess() throws Exception {
        String[][] singletons = {
                {"com.my.city.app.utils.AppPreference", "pref"},
                {"com.my.city.app.database.DBHelper", "dbHelper"},
                {"com.my.city.app.MainActivity", "instance"},
                {"com.my.city.app.MainActivity", "mFragmentActivity"},
                {"com.my.city.app.MainActivity", "cityInfo"},
                {"com.my.city.app.apicontroller.WebServiceController", "instance"},
                {"com.my.city.app.apicontroller.GetAllCitiesAPIController", "controller"},
                {"com.my.city.app.apicontroller.GetBaseUrlAPIController", "controller"},
                {"com.my.city.app.Preview_Class_Act", "cities"},
                {"androidx.work.impl.WorkManagerImpl", "sDefaultInstance"},
                {"androidx.work.impl.WorkManagerImpl", "sDelegatedInstance"},
        };
        for (String[] singleton : singletons) {
            java.lang.reflect.Field field = Class.forName(singleton[0]).getDeclaredField(singleton[1]);
            field.setAccessible(true);
            field.set(null, null);
        }
        screens.clear();
        sentToOtherApps.clear();
        lastTick = 0;
    }

    /** Runs the main looper for about the given time, letting the app's background threads work. */
    static void pump(long millis) throws InterruptedException {
        long end = System.currentTimeMillis() + millis;
        do {
            tick();
            Thread.sleep(20);
        } while (System.currentTimeMillis() < end);
        tick();
    }

    /** Runs what is due on the main looper, moving Android's clock on by the real time since the last run, as on a phone. */
    private static void tick() {
        long now = System.currentTimeMillis();
        long passed = lastTick == 0 ? 0 : now - lastTick;
        lastTick = now;
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(passed));
    }

    /** Runs the main looper until the condition holds; fails after the timeout. */
    static void waitFor(BooleanSupplier condition, long timeoutMillis) throws InterruptedException {
        long end = System.currentTimeMillis() + timeoutMillis;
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
        OneTimeWorkRequest request = new OneTimeWorkRequest.Builder(GetMainWorker.class).build();
        WorkManager workManager = WorkManager.getInstance(RuntimeEnvironment.getApplication());
        workManager.enqueue(request);
        long end = System.currentTimeMillis() + 20000;
        while (System.currentTimeMillis() < end) {
            pump(100);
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
        installPhoneApps();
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
        while (top() != null && (request = shadowOf(top()).getNextStartedActivityForResult()) != null) {
            forResult.add(new Intent.FilterComparison(request.intent));
        }
        Intent next;
        while ((next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null) {
            changed = true;
            boolean result = forResult.contains(new Intent.FilterComparison(next));
            if (next.getComponent() != null
                    && next.getComponent().getPackageName().equals(RuntimeEnvironment.getApplication().getPackageName())) {
                start(next, result);
            } else {
                answer(next, result);
            }
        }
        for (int i = screens.size() - 1; i >= 0; i--) {
            Screen screen = screens.get(i);
            Activity activity = screen.controller.get();
            if (!activity.isFinishing()) {
                continue;
            }
            changed = true;
            if (!screen.covered) {
                screen.controller.pause().stop();
            }
            screen.controller.destroy();
            screens.remove(i);
            if (screen.forResult && i > 0) {
                shadowOf(screens.get(i - 1).controller.get()).receiveResult(screen.intent,
                        shadowOf(activity).getResultCode(), shadowOf(activity).getResultIntent());
            }
        }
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
        do {
            pump(quietMillis);
        } while (follow());
    }

    /**
     * Plays the other apps of a phone: the dialer, mail app, browser, maps app and share sheet accept the intent (it is
     * recorded and printed); the camera and gallery give back the picture the run names, or are cancelled without one.
     */
    private static void answer(Intent intent, boolean forResult) {
        Intent target = Intent.ACTION_CHOOSER.equals(intent.getAction()) ? intent.getParcelableExtra(Intent.EXTRA_INTENT) : intent;
        sentToOtherApps.add(target);
        System.out.println("  (to another app: " + target.toUri(0) + ")");
        if (!forResult) {
            return;
        }
        String action = target.getAction();
        Intent data = null;
        boolean given = false;
        if (MediaStore.ACTION_IMAGE_CAPTURE.equals(action) && picture != null
                && target.getParcelableExtra(MediaStore.EXTRA_OUTPUT) != null) {
            takePicture(target.getParcelableExtra(MediaStore.EXTRA_OUTPUT));
            given = true;
        } else if ((Intent.ACTION_GET_CONTENT.equals(action) || Intent.ACTION_PICK.equals(action)) && picture != null) {
            data = new Intent().setData(Uri.parse("content://media/external/images/media/picked" + (++pictures)));
            takePicture(data.getData());
            given = true;
        }
        shadowOf(top()).receiveResult(intent, given ? Activity.RESULT_OK : Activity.RESULT_CANCELED, data);
    }

    /** Stores the run's picture where the app will read it. */
    private static void takePicture(Uri uri) {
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
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        filter.addCategory(Intent.CATEGORY_BROWSABLE);
        if (scheme != null) {
            filter.addDataScheme(scheme);
        }
        try {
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
        return dialog != null ? dialog.getWindow().getDecorView() : top().getWindow().getDecorView();
    }

    /**
     * One thing a person does, then waits as a person would for the app to answer: "tap:TEXT" (a visible text or
     * content description), "type:HINT=TEXT" (into the field with that hint), "back", "menu" (opens the side menu),
     * "wait:MILLIS", "done" (the keyboard's action key) or "web:BUTTON|NAME=VALUE|..." (on the web page in front, see
     * {@link #web}).
     */
    static void act(String step) throws Exception {
        String kind = step.contains(":") ? step.substring(0, step.indexOf(':')).trim() : step.trim();
        String arg = step.contains(":") ? step.substring(step.indexOf(':') + 1).trim() : "";
        switch (kind) {
            case "tap":
                tap(front(), arg);
                break;
            case "type":
                EditText field = findField(front(), arg.substring(0, arg.indexOf('=')).trim());
                if (field == null) {
                    throw new AssertionError("no field with the hint " + arg);
                }
                field.requestFocus();
                field.setText(arg.substring(arg.indexOf('=') + 1).trim());
                break;
            case "back":
                if (dialog() != null) {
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
                // At once: the slide moves on only as frames are drawn, which a test does not do.
                drawer.openDrawer(GravityCompat.START, false);
                break;
            case "wait":
                pump(arg.isEmpty() ? 1000 : Long.parseLong(arg));
                break;
            case "web":
                web(arg);
                break;
            case "done":
                // The keyboard's action key on the field being typed into.
                View typing = front().findFocus();
                if (!(typing instanceof EditText)) {
                    throw new AssertionError("no field is being typed into");
                }
                ((EditText) typing).onEditorAction(android.view.inputmethod.EditorInfo.IME_ACTION_DONE);
                break;
            default:
                throw new IllegalArgumentException("unknown step " + step);
        }
        settle(Long.getLong("screen.wait", 1500));
    }

    /** Picks the named city in the city picker, once its list has loaded. */
    static void pickCity(Activity picker, String city) throws InterruptedException {
        ListView list = picker.findViewById(R.id.cityID_listView);
        waitFor(() -> list.getCount() > 0, 20000);
        for (int i = 0; i < list.getCount(); i++) {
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

    /** The visible view showing this text (or with it as content description), in any case, the one drawn last; or null. */
    static View findText(View view, String text) {
        if (view.getVisibility() != View.VISIBLE) {
            return null;
        }
        View found = view instanceof TextView && text.equalsIgnoreCase(String.valueOf(((TextView) view).getText()))
                || text.equalsIgnoreCase(String.valueOf(view.getContentDescription())) ? view : null;
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                View inner = findText(group.getChildAt(i), text);
                found = inner != null ? inner : found;
            }
        }
        return found;
    }

    /**
     * Taps the text as a person would: the touch goes to the nearest view around it that takes clicks, or to the
     * list that holds it as an item.
     */
    static void tap(View root, String text) {
        View view = findText(root, text);
        if (view == null && scrollTo(root, text)) {
            shadowOf(Looper.getMainLooper()).idle();
            view = findText(root, text);
        }
        if (view == null) {
            throw new AssertionError("nothing to tap for " + text + " among " + visibleTexts(root));
        }
        while (!view.isClickable() && !view.hasOnClickListeners()) {
            if (view.getParent() instanceof AdapterView && !(view.getParent() instanceof Spinner)) {
                AdapterView<?> list = (AdapterView<?>) view.getParent();
                int position = list.getPositionForView(view);
                list.performItemClick(view, position, list.getItemIdAtPosition(position));
                return;
            }
            if (!(view.getParent() instanceof View)) {
                throw new AssertionError("nothing takes a tap on " + text);
            }
            view = (View) view.getParent();
        }
        view.performClick();
    }

    private static EditText findField(View view, String hint) {
        if (view.getVisibility() != View.VISIBLE) {
            return null;
        }
        if (view instanceof EditText && (hint.equalsIgnoreCase(String.valueOf(((EditText) view).getHint()))
                || hint.equalsIgnoreCase(String.valueOf(view.getContentDescription())))) {
            return (EditText) view;
        }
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
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView) {
            CharSequence text = ((TextView) view).getText();
            CharSequence hint = ((TextView) view).getHint();
            if (text != null && text.toString().trim().length() > 0) {
                texts.add(text.toString().trim());
            } else if (view instanceof EditText && hint != null && hint.toString().trim().length() > 0) {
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

    /** Scrolls a list whose row with the text is not drawn yet until that row shows, as a person would; false when none has it. */
    static boolean scrollTo(View view, String text) {
        if (view.getVisibility() != View.VISIBLE) {
            return false;
        }
        if (view instanceof AdapterView && ((AdapterView<?>) view).getAdapter() != null) {
            AdapterView<?> list = (AdapterView<?>) view;
            for (int i = 0; i < list.getAdapter().getCount(); i++) {
                if (findText(list.getAdapter().getView(i, null, list), text) != null) {
                    list.setSelection(i);
                    return true;
                }
            }
        }
        if (view instanceof androidx.recyclerview.widget.RecyclerView && ((androidx.recyclerview.widget.RecyclerView) view).getAdapter() != null) {
            androidx.recyclerview.widget.RecyclerView list = (androidx.recyclerview.widget.RecyclerView) view;
            @SuppressWarnings("unchecked")
            androidx.recyclerview.widget.RecyclerView.Adapter<androidx.recyclerview.widget.RecyclerView.ViewHolder> rows =
                    (androidx.recyclerview.widget.RecyclerView.Adapter<androidx.recyclerview.widget.RecyclerView.ViewHolder>) list.getAdapter();
            for (int i = 0; i < rows.getItemCount(); i++) {
                androidx.recyclerview.widget.RecyclerView.ViewHolder row = rows.createViewHolder(list, rows.getItemViewType(i));
                rows.bindViewHolder(row, i);
                if (findText(row.itemView, text) != null) {
                    list.scrollToPosition(i);
                    return true;
                }
            }
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                if (scrollTo(((ViewGroup) view).getChildAt(i), text)) {
                    return true;
                }
            }
        }
        return false;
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
        boolean loadedByApp = last != null && !last.startsWith("javascript:") && !last.equals(webPages.get(view));
        String url = loadedByApp ? last : webPages.get(view);
        String page = load(view, url, loadedByApp ? shadowOf(view).getLastAdditionalHttpHeaders() : null);
        java.util.regex.Matcher form = java.util.regex.Pattern.compile("(?is)<form([^>]*)>(.*?)</form>").matcher(page);
        while (form.find()) {
            if (!form.group(2).matches("(?is).*>\\s*" + java.util.regex.Pattern.quote(parts[0]) + "\\s*</button>.*")) {
                continue;
            }
            java.util.Map<String, String> fields = new java.util.LinkedHashMap<>();
            java.util.regex.Matcher input = java.util.regex.Pattern.compile("(?is)<input([^>]*)>").matcher(form.group(2));
            while (input.find()) {
                if (!attribute(input.group(1), "name").isEmpty() && !attribute(input.group(1), "type").matches("(?i)checkbox|radio")) {
                    fields.put(attribute(input.group(1), "name"), attribute(input.group(1), "value"));
                }
            }
            for (int i = 1; i < parts.length; i++) {
                fields.put(parts[i].substring(0, parts[i].indexOf('=')).trim(), parts[i].substring(parts[i].indexOf('=') + 1).trim());
            }
            StringBuilder body = new StringBuilder();
            for (java.util.Map.Entry<String, String> field : fields.entrySet()) {
                body.append(body.length() == 0 ? "" : "&").append(java.net.URLEncoder.encode(field.getKey(), "UTF-8"))
                        .append('=').append(java.net.URLEncoder.encode(field.getValue(), "UTF-8"));
            }
            String action = new java.net.URL(new java.net.URL(url), attribute(form.group(1), "action")).toString();
            String location = webRequest(action, body.toString(), null).getHeaderField("Location");
            if (location != null) {
                openInWebView(view, location.startsWith("app:") ? location : new java.net.URL(new java.net.URL(action), location).toString());
            }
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
        webPages.put(view, url);
        java.net.HttpURLConnection connection = webRequest(url, null, headers);
        String page = new String((connection.getResponseCode() >= 400 ? connection.getErrorStream()
                : connection.getInputStream()).readAllBytes(), java.nio.charset.StandardCharsets.UTF_8);
        List<String> texts = new ArrayList<>();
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
        String listener = String.valueOf(shadowOf(view).getLastLoadedUrl());
        java.util.regex.Matcher message = java.util.regex.Pattern.compile("postMessage\\(JSON\\.stringify\\((\\{.*?\\})\\)").matcher(page);
        java.util.regex.Matcher bridge = java.util.regex.Pattern.compile("addEventListener\\('message'.*?(\\w+)\\.postMessage\\(").matcher(listener);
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
        connection.getResponseCode();
        for (java.util.Map.Entry<String, List<String>> header : connection.getHeaderFields().entrySet()) {
            for (String cookie : "Set-Cookie".equalsIgnoreCase(header.getKey()) ? header.getValue() : new ArrayList<String>()) {
                android.webkit.CookieManager.getInstance().setCookie(url, cookie);
            }
        }
        return connection;
    }

    private static String attribute(String tag, String name) {
        java.util.regex.Matcher m = java.util.regex.Pattern.compile("(?i)\\b" + name + "=\"([^\"]*)\"").matcher(tag);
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
}
