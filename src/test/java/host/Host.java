package host;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.Service;
import android.content.ComponentName;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.Uri;
import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Looper;
import android.os.Parcel;
import android.os.RemoteException;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.TextView;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWindowManagerImpl;

/**
 * Plays Android's part for the app under Robolectric, the way a phone would: starts the launcher
 * activity that the manifest names, brings each started activity to the front and destroys each
 * that finishes, lets another app cover the screen for an intent handed on, runs started and
 * bound services, fires alarms as the clock moves, keeps an SMS inbox, and tells what the screen
 * shows. Used by the README's start command (Start) and by the tests.
 */
public class Host {

    public final Application app;
    private final List<ActivityController<? extends Activity>> stack = new ArrayList<>();
    private final Map<String, ServiceController<? extends Service>> services = new HashMap<>();
    private final List<Intent> handedOn = new ArrayList<>();
    /** Handed on to another app, which covers the app's screen until `back`; else null. */
    private Intent away;
    /** Results that wait for an activity until it comes back to the front. */
    private final Map<Activity, Runnable> results = new HashMap<>();
    private int toastsSeen;
    private int handedOnSeen;
    private final Map<Integer, String> notificationsSeen = new HashMap<>();
    private final World world;
    private int nextUid;

    public Host() {
        app = RuntimeEnvironment.getApplication();
        // The phone's clock shows the wall time (unless a test has set it), so alarms the app sets
        // from it fire as `wait` moves on. (HostRunner puts tests in a time zone where it is 10:00.)
        if (android.os.SystemClock.uptimeMillis() < 86400000L) {
            // on the minute, so that its minute ticks fall where a run's waits put them
            android.os.SystemClock.setCurrentTimeMillis(System.currentTimeMillis() / 60000L * 60000L);
        }
        // Its shared storage is mounted.
        org.robolectric.shadows.ShadowEnvironment.setExternalStorageState(android.os.Environment.MEDIA_MOUNTED);
        ShadowAlarmManager.setAutoSchedule(true);
        Hotspot.install(app);
        world = new World(this);
        nextUid = app.getApplicationInfo().uid + 1;
        // the launcher shows each app's icon, this one's from its manifest
        shadowOf(app.getPackageManager()).setApplicationIcon(app.getPackageName(), app.getDrawable(app.getApplicationInfo().icon));
        Robolectric.setupContentProvider(SmsInbox.class, "sms");
        bindable();
        settle();
    }

    /** Starts the app from the launcher, as a tap on its icon does. */
    public static Host launch() {
        Host host = new Host();
        Intent launcher = host.app.getPackageManager().getLaunchIntentForPackage(host.app.getPackageName());
        host.startActivity(launcher);
        host.settle();
        return host;
    }

    // ---- steps ----

    public void click(String idName) {
        View v = find(idName);
        if (v == null) {
            throw new IllegalStateException("no view " + idName + " on screen");
        }
        // a row of a list or grid: the tap goes to the list, as its item click
        for (View c = v; !v.hasOnClickListeners() && c.getParent() instanceof View; c = (View) c.getParent()) {
            if (c.getParent() instanceof android.widget.AdapterView) {
                android.widget.AdapterView<?> list = (android.widget.AdapterView<?>) c.getParent();
                int pos = list.getPositionForView(c);
                list.performItemClick(c, pos, list.getItemIdAtPosition(pos));
                settle();
                return;
            }
        }
        if (v.isEnabled()) {
            // a disabled view takes no tap, as on a phone
            v.performClick();
        }
        settle();
    }

    public void type(String idName, String text) {
        View v = find(idName);
        if (!(v instanceof TextView)) {
            throw new IllegalStateException("no text field " + idName + " on screen");
        }
        ((TextView) v).setText(text);
        settle();
    }

    /** Presses the back key: the dialog or front activity gets it down and up; from another app it returns to the app. */
    public void back() {
        Dialog d = dialog();
        Window.Callback target = d != null ? d : away == null ? front() : null;
        if (target != null) {
            long now = android.os.SystemClock.uptimeMillis();
            target.dispatchKeyEvent(new KeyEvent(now, now, KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK, 0));
            target.dispatchKeyEvent(new KeyEvent(now, now, KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK, 0));
        } else if (away != null) {
            away = null;
            if (front() != null) {
                resumeFront();
            }
        }
        settle();
    }

    /** Moves the clock on; posted work and alarms that fall due run. */
    public void waitSeconds(double seconds) {
        long ms = (long) (seconds * 1000);
        long step = 100;
        for (long t = 0; t < ms; t += step) {
            ShadowLooper.idleMainLooper(Math.min(step, ms - t), java.util.concurrent.TimeUnit.MILLISECONDS);
            follow();
            world.clockMoved();
        }
        settle();
    }

    /** Opens an activity by intent action or class name, as another app or a link would. */
    public void open(String actionOrClass, Map<String, String> extras) {
        Intent intent = new Intent();
        if (actionOrClass.contains(".") && classExists(actionOrClass)) {
            intent.setClassName(app, actionOrClass);
        } else {
            intent.setAction(actionOrClass);
        }
        putExtras(intent, extras);
        if (extras.containsKey("data")) {
            intent.setData(Uri.parse(extras.get("data")));
        }
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(intent);
        settle();
    }

    public void broadcast(String action, Map<String, String> extras) {
        Intent intent = new Intent(action);
        putExtras(intent, extras);
        if (extras.containsKey("data")) {
            intent.setData(Uri.parse(extras.get("data")));
            deliverToManifestReceivers(intent);
        }
        app.sendBroadcast(intent);
        settle();
    }

    /** An SMS arrives: it lands in the inbox, whose watchers are told. */
    public void sms(String from, String text) {
        ContentValues v = new ContentValues();
        v.put("address", from);
        v.put("body", text);
        v.put("date", org.robolectric.shadows.ShadowSystem.currentTimeMillis());
        v.put("type", 1);
        v.put("read", 0);
        app.getContentResolver().insert(Uri.parse("content://sms/inbox"), v);
        settle();
    }

    /**
     * Another app is installed: its package, with its own uid and the INTERNET permission, and an
     * activity (extra "activity", default package.ShareActivity) that takes ACTION_SEND of text and
     * images; other extras become the package's int meta-data (e.g.
     * com.tencent.mm.BuildInfo.OPEN_SDK_VERSION=570425345). PACKAGE_ADDED is broadcast.
     */
    public void install(String pkg, Map<String, String> extras) {
        String activity = extras.containsKey("activity") ? extras.get("activity") : pkg + ".ShareActivity";
        android.content.pm.PackageInfo pi = new android.content.pm.PackageInfo();
        pi.packageName = pkg;
        pi.requestedPermissions = new String[] {android.Manifest.permission.INTERNET};
        pi.applicationInfo = new android.content.pm.ApplicationInfo();
        pi.applicationInfo.packageName = pkg;
        pi.applicationInfo.uid = nextUid++;
        pi.applicationInfo.metaData = new android.os.Bundle();
        for (Map.Entry<String, String> e : extras.entrySet()) {
            if (!e.getKey().equals("activity")) {
                pi.applicationInfo.metaData.putInt(e.getKey(), Integer.parseInt(e.getValue()));
            }
        }
        shadowOf(app.getPackageManager()).installPackage(pi);
        shadowOf(app.getPackageManager()).setApplicationIcon(pkg, app.getDrawable(android.R.drawable.sym_def_app_icon));
        ComponentName cn = new ComponentName(pkg, activity);
        shadowOf(app.getPackageManager()).addActivityIfNotPresent(cn);
        for (String type : new String[] {"text/plain", "image/*"}) {
            android.content.IntentFilter f = new android.content.IntentFilter(Intent.ACTION_SEND);
            try {
                f.addDataType(type);
            } catch (android.content.IntentFilter.MalformedMimeTypeException e) {
                throw new IllegalArgumentException(type);
            }
            f.addCategory(Intent.CATEGORY_DEFAULT);
            shadowOf(app.getPackageManager()).addIntentFilterForActivity(cn, f);
        }
        broadcast(Intent.ACTION_PACKAGE_ADDED, pairs("data=package:" + pkg + " " + Intent.EXTRA_UID + "=" + pi.applicationInfo.uid));
    }

    /** MB used over mobile data: the phone's counters go up, and the package's too where one is named. */
    public void data(double mb, String pkg) {
        try {
            world.data(mb, pkg);
        } catch (Exception e) {
            throw new IllegalArgumentException("no package " + pkg, e);
        }
    }

    /** A message arrives from the Umeng push server (the JSON text it sends). */
    public void push(String message) {
        com.umeng.message.PushAgent.getInstance(app).deliver(message);
        settle();
    }

    public void run(String step) {
        String[] p = step.trim().split("\\s+", 3);
        switch (p[0]) {
            case "click": click(p[1]); break;
            case "type": type(p[1], p.length > 2 ? p[2] : ""); break;
            case "back": back(); break;
            case "wait": waitSeconds(Double.parseDouble(p[1])); break;
            case "open": open(p[1], pairs(p.length > 2 ? p[2] : "")); break;
            case "broadcast": broadcast(p[1], pairs(p.length > 2 ? p[2] : "")); break;
            case "sms": sms(p[1], p.length > 2 ? p[2] : ""); break;
            case "install": install(p[1], p.length > 2 ? pairs(p[2]) : new HashMap<String, String>()); break;
            case "hotspot": Hotspot.use(this, Double.parseDouble(p[1])); break;
            case "data": data(Double.parseDouble(p[1]), p.length > 2 ? p[2] : null); break;
            case "wifi": if (p[1].equals("off")) world.wifiOff(); else world.wifi(p[1], p[2]); break;
            case "mobile": world.mobile(); break;
            case "place": world.place(Double.parseDouble(p[1]), Double.parseDouble(p[2])); break;
            case "push": push(step.trim().split("\\s+", 2)[1]); break;
            default: throw new IllegalArgumentException("unknown step: " + step);
        }
    }

    // ---- what a person sees ----

    public Activity front() {
        return stack.isEmpty() ? null : stack.get(stack.size() - 1).get();
    }

    /** The dialog that shows over the front activity (or over all, when it has no activity). */
    public Dialog dialog() {
        List<Dialog> shown = ShadowDialog.getShownDialogs();
        for (int i = shown.size() - 1; i >= 0; i--) {
            Context c = shown.get(i).getContext();
            while (!(c instanceof Activity) && c instanceof ContextWrapper) {
                c = ((ContextWrapper) c).getBaseContext();
            }
            if (shown.get(i).isShowing() && (!(c instanceof Activity) || c == front() && away == null)) {
                return shown.get(i);
            }
        }
        return null;
    }

    /**
     * The view with this id name (or without an id, a clickable view or list row showing exactly
     * this text) that a person can see: shown, with every parent shown, in the dialog when one
     * shows, else in the front activity.
     */
    public View find(String idName) {
        int id = app.getResources().getIdentifier(idName, "id", app.getPackageName());
        if (id == 0) {
            id = app.getResources().getIdentifier(idName, "id", "android");
        }
        Dialog d = dialog();
        View screen = d != null ? d.getWindow().getDecorView()
                : front() == null || away != null ? null : front().getWindow().getDecorView();
        return screen == null ? null : find(screen, id, idName);
    }

    /** A text in a row of a list or grid: tapping it taps the row. */
    private static boolean inList(View v) {
        for (android.view.ViewParent p = v.getParent(); p instanceof View; p = p.getParent()) {
            if (p instanceof android.widget.AdapterView) {
                return true;
            }
        }
        return false;
    }

    private static View find(View v, int id, String text) {
        if (v.getVisibility() != View.VISIBLE) {
            return null;
        }
        if (id != 0 ? v.getId() == id : v instanceof TextView && (v.isClickable() || inList(v))
                && text.equals(((TextView) v).getText().toString())) {
            return v;
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                View found = find(((ViewGroup) v).getChildAt(i), id, text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    public String text(String idName) {
        View v = find(idName);
        return v instanceof TextView ? ((TextView) v).getText().toString() : null;
    }

    public List<Intent> handedOn() {
        return handedOn;
    }

    public List<Notification> notifications() {
        NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        return shadowOf(nm).getAllNotifications();
    }

    public ServiceController<? extends Service> service(Class<?> cls) {
        return services.get(cls.getName());
    }

    /** What is on the screen now, and what is new since the last call. */
    public String describe() {
        StringBuilder sb = new StringBuilder();
        Activity a = front();
        sb.append("activity: ").append(a == null ? "-" : a.getClass().getName())
                .append(a != null && away != null ? " (behind another app)" : "").append('\n');
        if (a != null && away == null) {
            texts(a.getWindow().getDecorView(), sb, "  ");
        }
        Dialog d = dialog();
        if (d != null) {
            sb.append("dialog: ").append(d.getClass().getName()).append('\n');
            texts(d.getWindow().getDecorView(), sb, "  ");
        }
        // windows the app added through WindowManager over the screen (flow bubble, status-bar strip, prompts)
        for (View w : ((ShadowWindowManagerImpl) Shadow.extract(app.getSystemService(Context.WINDOW_SERVICE))).getViews()) {
            if (w.getLayoutParams() instanceof WindowManager.LayoutParams
                    && ((WindowManager.LayoutParams) w.getLayoutParams()).type >= WindowManager.LayoutParams.FIRST_SYSTEM_WINDOW) {
                sb.append("window: ").append(w.getClass().getName()).append('\n');
                texts(w, sb, "  ");
            }
        }
        if (ShadowToast.shownToastCount() > toastsSeen) {
            toastsSeen = ShadowToast.shownToastCount();
            sb.append("toast: ").append(ShadowToast.getTextOfLatestToast()).append('\n');
        }
        NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        for (android.service.notification.StatusBarNotification sbn : shadowOf(nm).getActiveNotifications()) {
            String line = notificationText(sbn.getNotification());
            if (!line.equals(notificationsSeen.get(sbn.getId()))) {
                notificationsSeen.put(sbn.getId(), line);
                sb.append("notification ").append(sbn.getId()).append(": ").append(line).append('\n');
            }
        }
        for (; handedOnSeen < handedOn.size(); handedOnSeen++) {
            sb.append("handed on: ").append(handedOn.get(handedOnSeen).toUri(0)).append('\n');
        }
        return sb.toString();
    }

    private String notificationText(Notification n) {
        StringBuilder sb = new StringBuilder();
        CharSequence title = n.extras.getCharSequence(Notification.EXTRA_TITLE);
        CharSequence body = n.extras.getCharSequence(Notification.EXTRA_TEXT);
        if (title != null) sb.append(title).append(' ');
        if (body != null) sb.append(body).append(' ');
        if (n.contentView != null) {
            try {
                View v = n.contentView.apply(app, new FrameLayout(app));
                texts(v, sb, "");
            } catch (RuntimeException e) {
                sb.append("(custom view)");
            }
        }
        return sb.toString().replace('\n', ' ').trim();
    }

    private void texts(View v, StringBuilder sb, String indent) {
        if (!v.isShown() && v.getParent() != null && !(v.getParent() instanceof FrameLayout && indent.isEmpty())) {
            if (v.getVisibility() != View.VISIBLE) {
                return;
            }
        }
        if (v instanceof TextView) {
            TextView t = (TextView) v;
            CharSequence s = t.getText();
            if (s.length() == 0 && v instanceof EditText && t.getHint() != null) {
                s = "(" + t.getHint() + ")";
            }
            if (s.length() > 0 || v.getId() != View.NO_ID) {
                sb.append(indent).append(idName(v)).append(": ").append(s.toString().replace('\n', ' ')).append('\n');
            }
        }
        if (v instanceof ViewGroup) {
            ViewGroup g = (ViewGroup) v;
            for (int i = 0; i < g.getChildCount(); i++) {
                texts(g.getChildAt(i), sb, indent);
            }
        }
    }

    private String idName(View v) {
        if (v.getId() == View.NO_ID) {
            return "(" + v.getClass().getSimpleName() + ")";
        }
        try {
            return v.getResources().getResourceEntryName(v.getId());
        } catch (RuntimeException e) {
            return "#" + Integer.toHexString(v.getId());
        }
    }

    /** Draws the front window (and a dialog over it) into a PNG file. */
    public File screenshot(File file) throws Exception {
        int w = 480;
        int h = 800;
        Bitmap bmp = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        Canvas c = new Canvas(bmp);
        c.drawColor(0xFFFFFFFF);
        if (front() != null) {
            draw(front().getWindow().getDecorView(), c, w, h);
        }
        Dialog d = dialog();
        if (d != null) {
            c.drawColor(0x80000000);
            draw(d.getWindow().getDecorView(), c, w, h);
        }
        file.getAbsoluteFile().getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            bmp.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return file;
    }

    private static void draw(View v, Canvas c, int w, int h) {
        v.measure(View.MeasureSpec.makeMeasureSpec(w, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(h, View.MeasureSpec.AT_MOST));
        v.layout(0, 0, v.getMeasuredWidth(), v.getMeasuredHeight());
        v.draw(c);
    }

    // ---- the host's work ----

    /** Runs what is due now and follows what the app started, until all is quiet. */
    public void settle() {
        for (int quiet = 0, round = 0; quiet < 3 && round < 200; round++) {
            ShadowLooper.idleMainLooper();
            boolean moved = follow();
            if (moved || !shadowOf(Looper.getMainLooper()).isIdle()) {
                quiet = 0;
            } else {
                // quiet once the app's worker threads have finished what they were handed, too
                quiet = World.workersBusy() ? 0 : quiet + 1;
                try {
                    Thread.sleep(15);
                } catch (InterruptedException e) {
                    Thread.currentThread().interrupt();
                }
            }
        }
    }

    private boolean follow() {
        boolean moved = false;
        Intent i;
        while ((i = shadowOf(app).getNextStartedService()) != null) {
            startService(i);
            moved = true;
        }
        while ((i = shadowOf(app).getNextStoppedService()) != null) {
            ServiceController<? extends Service> s = services.remove(serviceClass(i));
            if (s != null) {
                s.destroy();
            }
            moved = true;
        }
        while ((i = shadowOf(app).getNextStartedActivity()) != null) {
            startActivity(i);
            moved = true;
        }
        // Every activity that finishes is destroyed, in front or under it; the one that comes to
        // the front resumes, unless another app covers the app.
        Activity was = front();
        for (int k = stack.size() - 1; k >= 0; k--) {
            if (stack.get(k).get().isFinishing()) {
                destroy(k);
                moved = true;
            }
        }
        if (front() != was && front() != null && away == null) {
            resumeFront();
        }
        return moved;
    }

    /** Ends the activity at k; the one under it gets its result when it comes back to the front. */
    private void destroy(int k) {
        ActivityController<? extends Activity> ctl = stack.remove(k);
        Activity done = ctl.get();
        if (done.isResumed()) {
            ctl.pause();
        }
        ctl.stop().destroy();
        results.remove(done);
        if (k > 0) {
            Activity under = stack.get(k - 1).get();
            results.put(under, () -> shadowOf(under).receiveResult(done.getIntent(), shadowOf(done).getResultCode(),
                    shadowOf(done).getResultIntent()));
        }
    }

    /** The front activity comes back: it restarts, gets a result that waits for it, and resumes. */
    private void resumeFront() {
        ActivityController<? extends Activity> top = stack.get(stack.size() - 1);
        Runnable result = results.remove(top.get());
        top.restart();
        try {
            if (result != null) {
                result.run();
            }
        } catch (NullPointerException notForResult) {
            // what ended was not started for a result by this activity
        }
        top.resume();
    }

    /** Another app takes the intent and covers the app's screen: the front activity pauses and stops. */
    private void handOn(Intent intent) {
        handedOn.add(intent);
        Activity a = front();
        if (a != null) {
            if (a.isResumed()) {
                stack.get(stack.size() - 1).pause().stop();
            }
            away = intent;
            results.put(a, () -> shadowOf(a).receiveResult(intent, Activity.RESULT_CANCELED, null));
        }
    }

    @SuppressWarnings("unchecked")
    private void startActivity(Intent intent) {
        String cls = activityClass(intent);
        if (cls == null) {
            handOn(intent);
            return;
        }
        try {
            Class<? extends Activity> c = (Class<? extends Activity>) Class.forName(cls);
            // the app's own screen comes to the front again
            away = null;
            if (!stack.isEmpty() && front().getClass() == c && !front().isFinishing() && singleTop(intent, cls)) {
                // A singleTop activity already in front gets the intent instead of a second copy.
                stack.get(stack.size() - 1).newIntent(intent);
                if (!front().isResumed()) {
                    resumeFront();
                }
                return;
            }
            int clear = Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK;
            if ((intent.getFlags() & clear) == clear) {
                // the task is cleared: every screen under the started one ends
                while (!stack.isEmpty()) {
                    destroy(stack.size() - 1);
                }
            }
            if ((intent.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0) {
                for (int k = stack.size() - 1; k >= 0; k--) {
                    if (stack.get(k).get().getClass() == c) {
                        while (stack.size() > k) {
                            destroy(stack.size() - 1);
                        }
                        break;
                    }
                }
            }
            if (!stack.isEmpty() && front().isResumed()) {
                // the screen that started it pauses, even when it finishes
                stack.get(stack.size() - 1).pause();
            }
            ActivityController<? extends Activity> ctl = Robolectric.buildActivity(c, intent).setup();
            // Robolectric's getCurrentFocus() only returns what was set on its shadow: keep it
            // following the focused view, as a phone's window does.
            final Activity started = ctl.get();
            started.getWindow().getDecorView().getViewTreeObserver().addOnGlobalFocusChangeListener(
                    (oldFocus, newFocus) -> shadowOf(started).setCurrentFocus(newFocus));
            shadowOf(started).setCurrentFocus(started.getWindow().getDecorView().findFocus());
            stack.add(ctl);
        } catch (ClassNotFoundException e) {
            handOn(intent);
        }
    }

    private boolean singleTop(Intent intent, String cls) {
        if ((intent.getFlags() & Intent.FLAG_ACTIVITY_SINGLE_TOP) != 0) {
            return true;
        }
        try {
            return app.getPackageManager().getActivityInfo(new ComponentName(app, cls), 0).launchMode
                    == android.content.pm.ActivityInfo.LAUNCH_SINGLE_TOP;
        } catch (android.content.pm.PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    private String activityClass(Intent intent) {
        ComponentName cn = intent.getComponent();
        if (cn != null) {
            return cn.getPackageName().equals(app.getPackageName()) || classExists(cn.getClassName())
                    ? cn.getClassName() : null;
        }
        Intent probe = new Intent(intent).setPackage(app.getPackageName());
        ResolveInfo ri = app.getPackageManager().resolveActivity(probe, 0);
        return ri == null || ri.activityInfo == null ? null : ri.activityInfo.name;
    }

    private String serviceClass(Intent intent) {
        if (intent.getComponent() != null) {
            return intent.getComponent().getClassName();
        }
        Intent probe = new Intent(intent).setPackage(app.getPackageName());
        ResolveInfo ri = app.getPackageManager().resolveService(probe, 0);
        return ri == null || ri.serviceInfo == null ? null : ri.serviceInfo.name;
    }

    @SuppressWarnings("unchecked")
    private ServiceController<? extends Service> startService(Intent intent) {
        String cls = serviceClass(intent);
        if (cls == null) {
            return null;
        }
        ServiceController<? extends Service> s = services.get(cls);
        try {
            if (s == null) {
                s = Robolectric.buildService((Class<? extends Service>) Class.forName(cls), intent).create();
                services.put(cls, s);
            }
            s.withIntent(intent).startCommand(0, 1);
        } catch (ClassNotFoundException e) {
            return null;
        }
        return s;
    }

    /**
     * Robolectric registers the manifest's receivers with their actions only, so a broadcast with
     * data (package:...) misses them; the phone matches their data filters too, so hand it to them.
     */
    private void deliverToManifestReceivers(Intent intent) {
        Intent probe = new Intent(intent).setPackage(app.getPackageName());
        for (ResolveInfo ri : app.getPackageManager().queryBroadcastReceivers(probe, 0)) {
            try {
                ((android.content.BroadcastReceiver) Class.forName(ri.activityInfo.name).getDeclaredConstructor()
                        .newInstance()).onReceive(app, new Intent(intent));
            } catch (ReflectiveOperationException e) {
                throw new IllegalStateException(e);
            }
        }
    }

    /** Lets bindService reach each declared service: it is created when first bound. */
    private void bindable() {
        try {
            android.content.pm.PackageInfo pi = app.getPackageManager().getPackageInfo(app.getPackageName(),
                    android.content.pm.PackageManager.GET_SERVICES);
            if (pi.services != null) {
                for (android.content.pm.ServiceInfo si : pi.services) {
                    ComponentName cn = new ComponentName(app.getPackageName(), si.name);
                    shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(
                            new Intent().setComponent(cn), cn, new LazyBinder(si.name));
                }
            }
        } catch (android.content.pm.PackageManager.NameNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }

    private final class LazyBinder extends Binder {
        private final String cls;
        private IBinder real;

        LazyBinder(String cls) {
            this.cls = cls;
        }

        @SuppressWarnings("unchecked")
        private IBinder real() {
            if (real == null) {
                ServiceController<? extends Service> s = services.get(cls);
                try {
                    if (s == null) {
                        // onCreate is called directly: the controller's create() would run the
                        // pending bind callbacks while this binder is still being made.
                        s = Robolectric.buildService((Class<? extends Service>) Class.forName(cls));
                        services.put(cls, s);
                        s.get().onCreate();
                    }
                } catch (ClassNotFoundException e) {
                    throw new IllegalStateException(e);
                }
                real = s.get().onBind(new Intent().setClassName(app, cls));
            }
            return real;
        }

        @Override
        public IInterface queryLocalInterface(String descriptor) {
            return real() == null ? null : real().queryLocalInterface(descriptor);
        }

        @Override
        protected boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            return real().transact(code, data, reply, flags);
        }
    }

    // ---- helpers ----

    private static boolean classExists(String name) {
        try {
            Class.forName(name);
            return true;
        } catch (ClassNotFoundException e) {
            return false;
        }
    }

    private static void putExtras(Intent intent, Map<String, String> extras) {
        for (Map.Entry<String, String> e : extras.entrySet()) {
            String v = e.getValue();
            if (e.getKey().equals("data")) {
                continue;
            }
            if (v.length() > 1 && v.startsWith("'") && v.endsWith("'")) {
                intent.putExtra(e.getKey(), v.substring(1, v.length() - 1));
            } else if (v.startsWith("[") && v.endsWith("]")) {
                intent.putExtra(e.getKey(), v.substring(1, v.length() - 1).split(","));
            } else if (v.matches("-?\\d{1,9}")) {
                intent.putExtra(e.getKey(), Integer.parseInt(v));
            } else if (v.equals("true") || v.equals("false")) {
                intent.putExtra(e.getKey(), Boolean.parseBoolean(v));
            } else {
                intent.putExtra(e.getKey(), v);
            }
        }
    }

    public static Map<String, String> pairs(String s) {
        Map<String, String> m = new LinkedHashMap<>();
        for (String kv : s.trim().split("\\s+")) {
            int eq = kv.indexOf('=');
            if (eq > 0) {
                m.put(kv.substring(0, eq), kv.substring(eq + 1));
            }
        }
        return m;
    }

    /** The phone's SMS store (content://sms): rows land in it and its watchers are told. */
    public static class SmsInbox extends ContentProvider {
        private SQLiteDatabase db;

        @Override
        public boolean onCreate() {
            db = SQLiteDatabase.create(null);
            db.execSQL("CREATE TABLE sms (_id INTEGER PRIMARY KEY AUTOINCREMENT, thread_id INTEGER DEFAULT 0,"
                    + " address TEXT, person TEXT, body TEXT, date INTEGER, type INTEGER, read INTEGER DEFAULT 0)");
            return true;
        }

        private static String box(Uri uri, String selection) {
            String seg = uri.getPathSegments().isEmpty() ? "" : uri.getPathSegments().get(0);
            String type = seg.equals("inbox") ? "type=1" : seg.equals("sent") ? "type=2"
                    : seg.equals("outbox") ? "type=4" : null;
            if (type == null) {
                return selection;
            }
            return selection == null || selection.isEmpty() ? type : "(" + selection + ") AND " + type;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sort) {
            Cursor c = db.query("sms", projection, box(uri, selection), args, null, null,
                    sort == null ? "date DESC" : sort);
            c.setNotificationUri(getContext().getContentResolver(), uri);
            return c;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            ContentValues v = new ContentValues(values);
            if (!v.containsKey("type")) {
                String seg = uri.getPathSegments().isEmpty() ? "" : uri.getPathSegments().get(0);
                v.put("type", seg.equals("sent") ? 2 : seg.equals("outbox") ? 4 : 1);
            }
            long id = db.insert("sms", null, v);
            Uri row = Uri.withAppendedPath(uri, String.valueOf(id));
            getContext().getContentResolver().notifyChange(row, null);
            return row;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return db.delete("sms", box(uri, selection), args);
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return db.update("sms", values, box(uri, selection), args);
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }
    }
}
