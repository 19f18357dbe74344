/*
 * Keeps its own back stack of ActivityControllers, a request-code list at the same indexes, one
 * controller per service class, and one API stub per JVM in a static field. settle() idles the
 * main looper, takes the starts Robolectric recorded, tears down finishing activities, passes
 * results below and answers new permission requests, until a round changes nothing. The
 * user-action methods act and then settle; step() maps one text command onto them and then waits
 * 300 ms of real time. server() should run before the app builds its API URL, since that URL is
 * kept.
 */
package dorbevio.turizmo.rinkodara.com.turizmogidas.host;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.app.IntentService;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ServiceInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.location.Location;
import android.location.LocationManager;
import android.media.AudioTrack;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.os.SystemClock;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import org.robolectric.Robolectric;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAudioTrack;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import apistub.ApiServer;

/**
 * Plays the system's part for the app under Robolectric: starts the activities and services that the
 * app starts, binds its services, delivers activity and permission results, locations and scanned QR
 * texts, and acts on a user's steps. After each step it can report the screen (texts, toast, PNG).
 * Used by the start command ({@link AppStart}) and by the tests.
 */
public class AppHost {
    /**
     * Created on first use by server(); serverOn stops it and, when on, puts a new one on the same
     * port in its place.
     */
    private static ApiServer server;

    public final Application app;
    private final List<ActivityController<? extends Activity>> stack = new ArrayList<>();
    /**
     * Parallel to stack, with the same index per screen; -1 marks a start without a request code,
     * so no result is delivered when that screen finishes.
     */
    private final List<Integer> requestCodes = new ArrayList<>();
    /**
     * One controller per service class, reused by later starts so a running service keeps its
     * instance.
     */
    private final Map<Class<?>, ServiceController<? extends Service>> services = new HashMap<>();
    /** Intents the app started for other apps (navigation, share, browser...), in order. */
    public final List<Intent> opened = new ArrayList<>();
    /**
     * The toast seen at the last report, so each toast is printed only once.
     */
    private Toast lastToast;
    /**
     * The permission request already answered; the shadow keeps returning its last request, so
     * without this every settle round would answer it again and no round would count as quiet.
     */
    private Object lastPermissionRequest;
    private int stepNr;
    /**
     * When null, report() takes no screenshots.
     */
    public File screenDir;

    /** The API replacement for this JVM (the app keeps its API URL once built). */
    public static synchronized ApiServer server() {
        if (server == null) {
            // Port 0 lets the system pick a free port, which is then published as the api.port
            // system property.
            server = ApiServer.start(0);
            System.setProperty("api.port", String.valueOf(server.getPort()));
        }
        return server;
    }

    /** Stops the API replacement, or starts it again on the port the app uses. */
    public static synchronized void serverOn(boolean on) {
        // server() is called first so a stub exists; after serverOn(false) the stopped stub stays
        // in the field, so a later serverOn(true) reads its port and starts the new stub there.
        int port = server().getPort();
        server.stop();
        if (on) server = ApiServer.start(port);
    }

    public AppHost() {
        app = org.robolectric.RuntimeEnvironment.getApplication();
        // A new app process: the database helper of an earlier test's app data is dropped.
        try {
            java.lang.reflect.Field db = dorbevio.turizmo.rinkodara.com.turizmogidas.db.DbHelper.class.getDeclaredField("instance");
            db.setAccessible(true);
            db.set(null, null);
        } catch (ReflectiveOperationException e) {
            throw new RuntimeException(e);
        }
        try {
            PackageInfo info = app.getPackageManager().getPackageInfo(app.getPackageName(),
                    PackageManager.GET_PERMISSIONS | PackageManager.GET_SERVICES);
            // Every permission the manifest requests is granted up front; permission() can deny
            // one later.
            if (info.requestedPermissions != null) shadowOf(app).grantPermissions(info.requestedPermissions);
            // Bound services: the host hands each bindService its service's binder.
            if (info.services != null) for (ServiceInfo s : info.services) {
                Class<?> cls = Class.forName(s.name);
                // IntentServices are not bound here; they are built when started, from settle().
                if (IntentService.class.isAssignableFrom(cls)) continue;
                Intent intent = new Intent(app, cls);
                ServiceController<? extends Service> c = service(cls, intent);
                // The service is created now and its onBind result registered, so a bindService
                // with this intent connects to this instance.
                shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(intent,
                        new ComponentName(app, cls), c.get().onBind(intent));
            }
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
        LocationManager lm = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
        shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        // Every media source reports a 400 ms duration and no preparation delay.
        ShadowMediaPlayer.setMediaInfoProvider(ds -> new ShadowMediaPlayer.MediaInfo(400, 0));
    }

    @SuppressWarnings("unchecked")
    private ServiceController<? extends Service> service(Class<?> cls, Intent intent) {
        ServiceController<? extends Service> c = services.get(cls);
        // An IntentService that stopped itself is destroyed and dropped, so its next start creates
        // a fresh instance, as the system would.
        if (c != null && IntentService.class.isAssignableFrom(cls) && shadowOf(c.get()).isStoppedBySelf()) {
            c.destroy();
            c = null;
        }
        if (c == null) {
            c = Robolectric.buildService((Class<? extends Service>) cls, intent).create();
            services.put(cls, c);
        }
        return c;
    }

    /** Starts the launcher activity, as a user does from the home screen. */
    public Activity launch() {
        Intent i = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        startActivity(i, -1);
        settle();
        return top();
    }

    public Activity top() {
        return stack.isEmpty() ? null : stack.get(stack.size() - 1).get();
    }

    @SuppressWarnings("unchecked")
    private void startActivity(Intent intent, int requestCode) {
        Class<? extends Activity> cls;
        try {
            // A component class that cannot be loaded here, or no component at all, means another
            // app's screen: it is only printed and recorded in opened.
            cls = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
        } catch (Exception e) {
            System.out.println("  system: opens " + intent + (intent.getExtras() != null ? " " + intent.getExtras() : ""));
            opened.add(intent);
            return;
        }
        // The covered screen is paused and stopped unless it is already finishing, in which case
        // finishFinished tears it down instead.
        if (!stack.isEmpty() && !top().isFinishing()) stack.get(stack.size() - 1).pause().stop();
        // FLAG_ACTIVITY_CLEAR_TASK destroys and drops the whole stack, with its request codes,
        // before the new screen is added.
        if ((intent.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TASK) != 0) {
            for (ActivityController<? extends Activity> c : stack) c.destroy();
            stack.clear();
            requestCodes.clear();
        }
        // setup() takes the new activity through create, start, resume and visible.
        stack.add(Robolectric.buildActivity(cls, intent).setup());
        requestCodes.add(requestCode);
    }

    /** Runs what is due on the main looper and plays the system's part until nothing more happens. */
    public void settle() {
        // At most 100 rounds, so an app that keeps starting things cannot hang the host; after the
        // last round it returns even without a quiet round.
        for (int round = 0; round < 100; round++) {
            shadowOf(Looper.getMainLooper()).idle();
            boolean changed = false;
            // Every start is recorded in both queues: take it from both, with its request code.
            ShadowActivity.IntentForResult next = stack.isEmpty() ? null : shadowOf(top()).getNextStartedActivityForResult();
            Intent plain = shadowOf(app).getNextStartedActivity();
            if (next != null || plain != null) {
                // One activity start per round; any further starts are taken in the following
                // rounds.
                startActivity(next != null ? next.intent : plain, next != null ? next.requestCode : -1);
                changed = true;
            }
            Intent svc = shadowOf(app).getNextStartedService();
            if (svc != null) {
                try {
                    // The start id is round + 1, for example 1 for a service started in the first
                    // round.
                    service(Class.forName(svc.getComponent().getClassName()), svc).withIntent(svc).startCommand(0, round + 1);
                } catch (ClassNotFoundException e) {
                    throw new RuntimeException(e);
                }
                changed = true;
            }
            changed |= finishFinished();
            changed |= answerPermissions();
            // A round with no start, finish or permission answer ends the loop.
            if (!changed) return;
        }
    }

    private boolean finishFinished() {
        boolean changed = false;
        // Walks from the top down, so removing an entry does not shift the ones still to visit.
        for (int i = stack.size() - 1; i >= 0; i--) {
            ActivityController<? extends Activity> c = stack.get(i);
            if (!c.get().isFinishing()) continue;
            // Taken before removal; only the top screen's finish passes a result and resumes the
            // screen below.
            boolean wasTop = i == stack.size() - 1;
            c.pause().stop().destroy();
            stack.remove(i);
            int code = requestCodes.remove(i);
            if (wasTop && !stack.isEmpty()) {
                Activity below = top();
                // For example, if A started B with code 7 and B finished with RESULT_OK, A gets
                // onActivityResult(7, RESULT_OK, data) and is then restarted and resumed. With
                // code -1 only the resume happens.
                if (code >= 0) shadowOf(below).callOnActivityResult(
                        code, shadowOf(c.get()).getResultCode(), shadowOf(c.get()).getResultIntent());
                stack.get(stack.size() - 1).restart().start().resume().visible();
            }
            changed = true;
        }
        return changed;
    }

    private boolean answerPermissions() {
        Activity a = top();
        if (a == null) return false;
        ShadowActivity.PermissionsRequest req = shadowOf(a).getLastRequestedPermission();
        if (req == null || req == lastPermissionRequest) return false;
        lastPermissionRequest = req;
        int[] results = new int[req.requestedPermissions.length];
        // Each answer is the app's current grant state, so grant: and deny: steps decide what the
        // activity receives.
        for (int i = 0; i < results.length; i++) results[i] = a.checkSelfPermission(req.requestedPermissions[i]);
        // as the system does, so the activity may ask again later
        Intent data = new Intent().putExtra("android.content.pm.extra.REQUEST_PERMISSIONS_NAMES", req.requestedPermissions)
                .putExtra("android.content.pm.extra.REQUEST_PERMISSIONS_RESULTS", results);
        try {
            // Activity's hidden dispatcher is called through reflection to hand the results to the
            // activity's permission callback.
            java.lang.reflect.Method m = Activity.class.getDeclaredMethod("dispatchRequestPermissionsResult", int.class, Intent.class);
            m.setAccessible(true);
            m.invoke(a, req.requestCode, data);
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
        return true;
    }

    /** Lets real time pass (background threads, network) while the main looper's clock keeps step. */
    public void waitFor(long millis) {
        // Sleeps 20 ms of real time, then moves the looper clock 20 ms and settles, so both clocks
        // advance together; the body runs at least once, and an interrupt ends the wait early.
        long end = System.currentTimeMillis() + millis;
        do {
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                return;
            }
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            settle();
        } while (System.currentTimeMillis() < end);
    }

    /** Moves the main looper's clock on at once (delays such as the splash screen's). */
    public void advance(long millis) {
        // Unlike waitFor, no real time passes, so background threads get no extra time.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
        settle();
    }

    /** Waits (at most timeoutMs) until the top activity is of the given class. */
    public <T extends Activity> T waitForActivity(Class<T> cls, long timeoutMs) {
        long end = System.currentTimeMillis() + timeoutMs;
        while (!cls.isInstance(top()) && System.currentTimeMillis() < end) waitFor(50);
        // Polls with 50 ms waits; returns null after the timeout when another screen is on top.
        return cls.isInstance(top()) ? cls.cast(top()) : null;
    }

    private View root() {
        Dialog d = dialog();
        // A shown dialog of the top screen is searched instead of the activity; with neither a
        // dialog nor an activity this throws.
        return d != null ? d.getWindow().getDecorView() : top().getWindow().getDecorView();
    }

    public Dialog dialog() {
        List<Dialog> shown = ShadowDialog.getShownDialogs();
        // Newest first; a dialog counts only while it is showing and when it belongs to the top
        // activity or to no activity.
        for (int i = shown.size() - 1; i >= 0; i--) {
            Activity owner = shown.get(i).getOwnerActivity();
            if (shown.get(i).isShowing() && (owner == null || owner == top())) return shown.get(i);
        }
        return null;
    }

    /** Finds a shown view by "#idName" or by its text (exact, then containing, ignoring case). */
    public View find(String what) {
        View root = root();
        if (what.startsWith("#")) {
            // The id name is resolved through the resources, and 0 means there is no such id; even
            // a found view is returned only while shown.
            int id = app.getResources().getIdentifier(what.substring(1), "id", app.getPackageName());
            View v = id == 0 ? null : root.findViewById(id);
            return v != null && v.isShown() ? v : null;
        }
        List<TextView> texts = new ArrayList<>();
        collect(root, texts);
        // Matching order: clickable exact text, then any exact text (both trimmed, case ignored),
        // then any text containing it. So Save picks a Save button before a Save changes label.
        for (TextView t : texts) if (t.isClickable() && t.getText().toString().trim().equalsIgnoreCase(what)) return t;
        for (TextView t : texts) if (t.getText().toString().trim().equalsIgnoreCase(what)) return t;
        for (TextView t : texts) if (t.getText().toString().toLowerCase().contains(what.toLowerCase())) return t;
        return null;
    }

    private static void collect(View v, List<TextView> out) {
        // Hidden views and their whole subtrees are skipped; only TextViews with non-empty text
        // are kept, in depth-first order.
        if (!v.isShown()) return;
        if (v instanceof TextView && ((TextView) v).getText().length() > 0) out.add((TextView) v);
        if (v instanceof ViewGroup) {
            ViewGroup g = (ViewGroup) v;
            for (int i = 0; i < g.getChildCount(); i++) collect(g.getChildAt(i), out);
        }
    }

    public void tap(String what) {
        View v = find(what);
        if (v == null) throw new IllegalStateException("nothing shown matches '" + what + "'");
        View target = v;
        // Climbs to the nearest clickable ancestor, so tapping a label inside a clickable row
        // clicks the row; when none is found the matched view itself is clicked.
        while (!target.isClickable() && !target.hasOnClickListeners() && target.getParent() instanceof View) {
            target = (View) target.getParent();
        }
        (target.isClickable() || target.hasOnClickListeners() ? target : v).performClick();
        settle();
    }

    /** Taps the shown map's first marker whose snippet or title is the given text. */
    public void marker(String what) {
        com.mapbox.mapboxsdk.maps.MapView mapView = find(root(), com.mapbox.mapboxsdk.maps.MapView.class);
        if (mapView == null) throw new IllegalStateException("no map shown");
        boolean[] tapped = {false};
        // The markers are searched in the map-ready callback; tapped stays false when no marker
        // matches or the callback has not run by the end of settle, and then this throws.
        mapView.getMapAsync(map -> {
            for (com.mapbox.mapboxsdk.annotations.Marker m : map.getMarkers()) {
                if (what.equals(m.getSnippet()) || what.equals(m.getTitle())) {
                    tapped[0] = true;
                    map.performMarkerClick(m);
                    return;
                }
            }
        });
        settle();
        if (!tapped[0]) throw new IllegalStateException("no marker '" + what + "'");
    }

    /** The first shown view of that class under v. */
    public static <T extends View> T find(View v, Class<T> cls) {
        // Depth-first, returning the first match in child order; hidden subtrees are skipped.
        if (!v.isShown()) return null;
        if (cls.isInstance(v)) return cls.cast(v);
        if (v instanceof ViewGroup) {
            ViewGroup g = (ViewGroup) v;
            for (int i = 0; i < g.getChildCount(); i++) {
                T found = find(g.getChildAt(i), cls);
                if (found != null) return found;
            }
        }
        return null;
    }

    public void type(String what, String text) {
        // A match that is not an EditText throws ClassCastException, and no match throws
        // NullPointerException at setText.
        EditText e = (EditText) find(what);
        e.setText(text);
        settle();
    }

    /** Picks an options-menu item by "#idName" or title. */
    public void menu(String what) {
        Activity a = top();
        Menu m = shadowOf(a).getOptionsMenu();
        for (int i = 0; m != null && i < m.size(); i++) {
            MenuItem item = m.getItem(i);
            // Items without an id get an empty name, so only their title can match.
            String idName = item.getItemId() > 0 ? app.getResources().getResourceEntryName(item.getItemId()) : "";
            if (what.equals("#" + idName) || (item.getTitle() != null && item.getTitle().toString().equalsIgnoreCase(what))) {
                // Delivered as a selection on the options panel, the way the system reports an
                // options-menu pick.
                a.onMenuItemSelected(android.view.Window.FEATURE_OPTIONS_PANEL, item);
                settle();
                return;
            }
        }
        throw new IllegalStateException("no menu item '" + what + "'");
    }

    public void back() {
        // An open dialog gets the back press before the activity.
        Dialog d = dialog();
        if (d != null) d.onBackPressed();
        else top().onBackPressed();
        settle();
    }

    public void location(double lat, double lng) {
        Location l = new Location(LocationManager.GPS_PROVIDER);
        l.setLatitude(lat);
        l.setLongitude(lng);
        // A fix with 5 m accuracy, stamped with both the wall clock and the elapsed-realtime
        // clock.
        l.setAccuracy(5);
        l.setTime(System.currentTimeMillis());
        l.setElapsedRealtimeNanos(SystemClock.elapsedRealtimeNanos());
        shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(l);
        settle();
    }

    /** The camera's part: hands a scanned text to the scanner screen's result handler. */
    public void scan(String text) {
        ((me.dm7.barcodescanner.zxing.ZXingScannerView.ResultHandler) top())
                .handleResult(new com.google.zxing.Result(text, null, null, null));
        settle();
    }

    /** The user picks an action (by title) of a shown notification: its PendingIntent is sent as the system does. */
    public void notification(String title) {
        NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        for (Notification n : shadowOf(nm).getAllNotifications()) {
            // Notifications without actions are skipped; the first action, across all
            // notifications, whose title matches with case ignored is sent.
            for (Notification.Action a : n.actions != null ? n.actions : new Notification.Action[0]) {
                if (!a.title.toString().equalsIgnoreCase(title)) continue;
                try {
                    a.actionIntent.send();
                } catch (PendingIntent.CanceledException e) {
                    throw new RuntimeException(e);
                }
                settle();
                return;
            }
        }
        throw new IllegalStateException("no notification action '" + title + "'");
    }

    public void network(boolean on) {
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        // On means a connected Wi-Fi network; off means no active network at all.
        if (on) shadowOf(cm).setActiveNetworkInfo(org.robolectric.shadows.ShadowNetworkInfo.newInstance(
                android.net.NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true,
                android.net.NetworkInfo.State.CONNECTED));
        else shadowOf(cm).setActiveNetworkInfo(null);
    }

    public void permission(String name, boolean granted) {
        // Short names get the android.permission. prefix, so CAMERA becomes
        // android.permission.CAMERA; names with a dot are used as given.
        String p = name.contains(".") ? name : "android.permission." + name;
        if (granted) shadowOf(app).grantPermissions(p);
        else shadowOf(app).denyPermissions(p);
    }

    /** The user leaves the app (Home key): the shown screen is paused and stopped. */
    public void leave() {
        // Only the top screen is paused and stopped; nothing settles until comeBack.
        stack.get(stack.size() - 1).pause().stop();
    }

    /** The user returns to the app: the screen left is shown again. */
    public void comeBack() {
        stack.get(stack.size() - 1).restart().start().resume().visible();
        settle();
    }

    /** Closes every screen and starts the launcher again on the same app data. */
    public void restart() {
        for (int i = stack.size() - 1; i >= 0; i--) {
            ActivityController<? extends Activity> c = stack.get(i);
            // Only the top screen is still resumed; the ones below were already paused and stopped
            // when they were covered.
            if (i == stack.size() - 1) c.pause();
            c.stop().destroy();
        }
        stack.clear();
        requestCodes.clear();
        // The database and preferences are left as they are, so the launcher sees the same app
        // data.
        launch();
    }

    public String latestToast() {
        return ShadowToast.getTextOfLatestToast();
    }

    /** All shown texts of the current screen (the dialog's when one is shown). */
    public List<String> texts() {
        List<TextView> views = new ArrayList<>();
        collect(root(), views);
        List<String> out = new ArrayList<>();
        // Newlines become spaces so each text fits on one line of the report.
        for (TextView t : views) out.add(t.getText().toString().replace('\n', ' ').trim());
        return out;
    }

    /** One user step: tap:X, type:#id=T, menu:X, marker:X, back, wait:S, location:LAT,LNG, scan:T, network:on|off,
     *  notification:ACTION, deny:PERM, grant:PERM, server:off|on|newer (its data changed now), restart,
     *  leave (Home key), return. */
    public void step(String s) {
        // Splits at the first colon only, so arguments may hold colons: type:#search=museum types
        // museum into #search, wait:1.5 waits 1500 ms, and location:10.5,20.25 takes latitude then
        // longitude.
        String[] p = s.split(":", 2);
        String arg = p.length > 1 ? p[1] : "";
        switch (p[0]) {
            case "tap": tap(arg); break;
            case "type": type(arg.substring(0, arg.indexOf('=')), arg.substring(arg.indexOf('=') + 1)); break;
            case "menu": menu(arg); break;
            case "marker": marker(arg); break;
            case "back": back(); break;
            case "wait": waitFor((long) (Double.parseDouble(arg) * 1000)); break;
            case "location": location(Double.parseDouble(arg.split(",")[0]), Double.parseDouble(arg.split(",")[1])); break;
            case "scan": scan(arg); break;
            case "notification": notification(arg); break;
            case "network": network(arg.equals("on")); break;
            case "deny": permission(arg, false); break;
            case "grant": permission(arg, true); break;
            case "server":
                // newer sets the stub's data timestamp to the current time in Unix seconds.
                if (arg.equals("newer")) server().setDataTimestamp(System.currentTimeMillis() / 1000);
                else serverOn(arg.equals("on"));
                break;
            case "restart": restart(); break;
            case "leave": leave(); break;
            case "return": comeBack(); break;
            default: throw new IllegalArgumentException("unknown step " + s);
        }
        // A step that completes ends with 300 ms of real time, so network answers and background
        // work can land before a report.
        waitFor(300);
    }

    /** Prints the current activity, dialog, texts and toast, and saves a PNG of the screen. */
    public void report(String step) {
        stepNr++;
        System.out.println("[" + stepNr + "] " + step);
        Activity a = top();
        System.out.println("  activity: " + (a == null ? "-" : a.getClass().getSimpleName()));
        // Without an activity only the step header and the activity line are printed.
        if (a == null) return;
        Dialog d = dialog();
        if (d != null) System.out.println("  dialog: " + d.getClass().getSimpleName());
        System.out.println("  texts: " + String.join(" | ", texts()));
        Toast t = ShadowToast.getLatestToast();
        if (t != null && t != lastToast) System.out.println("  toast: " + ShadowToast.getTextOfLatestToast());
        lastToast = t;
        NotificationManager nm = (NotificationManager) a.getSystemService(Context.NOTIFICATION_SERVICE);
        for (Notification n : shadowOf(nm).getAllNotifications()) {
            System.out.println("  notification: " + n.extras.getCharSequence(Notification.EXTRA_TITLE)
                    + " | " + n.extras.getCharSequence(Notification.EXTRA_TEXT));
        }
        if (screenDir != null) {
            // Files are named by a two-digit step number, so step 3 gives 03.png.
            File f = new File(screenDir, String.format("%02d.png", stepNr));
            screenshot(a, d, f);
            System.out.println("  screenshot: " + f.getPath());
        }
    }

    private static void screenshot(Activity a, Dialog d, File f) {
        // A fixed 720 × 1280 frame; a dialog is measured at most 660 × 1200 and drawn centred over
        // the activity, which is dimmed with black at alpha 120.
        Bitmap bmp = Bitmap.createBitmap(720, 1280, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bmp);
        draw(a.getWindow().getDecorView(), canvas, 720, 1280);
        if (d != null) {
            View dv = d.getWindow().getDecorView();
            dv.measure(View.MeasureSpec.makeMeasureSpec(660, View.MeasureSpec.AT_MOST),
                    View.MeasureSpec.makeMeasureSpec(1200, View.MeasureSpec.AT_MOST));
            canvas.drawARGB(120, 0, 0, 0);
            canvas.save();
            canvas.translate((720 - dv.getMeasuredWidth()) / 2f, (1280 - dv.getMeasuredHeight()) / 2f);
            draw(dv, canvas, dv.getMeasuredWidth(), dv.getMeasuredHeight());
            canvas.restore();
        }
        f.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(f)) {
            bmp.compress(Bitmap.CompressFormat.PNG, 100, out);
        } catch (Exception e) {
            // A failed write is printed, not thrown, so the run goes on.
            System.out.println("  screenshot failed: " + e);
        }
    }

    private static void draw(View v, Canvas c, int w, int h) {
        // Measures the view to exactly w × h and lays it out at the origin before drawing it.
        v.measure(View.MeasureSpec.makeMeasureSpec(w, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(h, View.MeasureSpec.EXACTLY));
        v.layout(0, 0, w, h);
        v.draw(c);
    }

    /** The audio hardware's part (registered in robolectric.properties): a track plays the frames written to it
     *  at its sample rate as the clock moves, not all at once. */
    @Implements(AudioTrack.class)
    public static class RealTimeAudioTrack extends ShadowAudioTrack {
        @RealObject private AudioTrack track;
        /**
         * Frames played in earlier spans, up to the last pause.
         */
        private long playedFrames;
        /**
         * Uptime in milliseconds when the current play span began; -1 while not playing.
         */
        private long playStart = -1;

        private long frames() {
            // For example, 1,000 frames from earlier spans and 500 ms into a 44,100 Hz span give
            // 1,000 + 500 × 44,100 / 1,000 = 23,050.
            return playedFrames + (playStart < 0 ? 0 : (SystemClock.uptimeMillis() - playStart) * track.getSampleRate() / 1000);
        }

        @Implementation
        protected void play() {
            super.play();
            // A play call while already playing keeps the start of the current span.
            if (playStart < 0) playStart = SystemClock.uptimeMillis();
        }

        @Implementation
        protected void native_pause() {
            // The running span is folded into playedFrames and playing stops.
            playedFrames = frames();
            playStart = -1;
        }

        @Implementation
        protected void flush() {
            super.flush();
            // Flush sets the count back to zero and, while playing, starts a new span from now.
            playedFrames = 0;
            if (playStart >= 0) playStart = SystemClock.uptimeMillis();
        }

        @Implementation
        protected int getPlaybackHeadPosition() {
            // Capped at the base shadow's position, so the time-based head never runs past it.
            return (int) Math.min(super.getPlaybackHeadPosition(), frames());
        }
    }
}
