/*
 * Drives the app under Robolectric as the system and a player would. Started activities become
 * ActivityControllers in a stack whose last entry is the foreground screen. Every action (start,
 * tap, back, js) ends in settle. settle drains the main looper, builds the activities requested
 * meanwhile, tears down finished ones, resumes the one beneath, and prints newly shown dialogs and
 * toasts. Windows are searched newest dialog first, then the top activity, so taps and back reach
 * what is on top. The seen set and the toast counter make each dialog and toast print once.
 */
package com.mellador.vivo;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.webkit.WebView;
import android.widget.TextView;

import com.vivo.unionsdk.stub.UnionServer;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Method;
import java.time.Duration;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * Plays the host system and the player inside Robolectric: starts the activities the code asks
 * for, finishes and resumes them, taps visible texts, presses back, advances the main looper, and
 * prints every dialog and toast the player sees.
 */
public class Player {
    static {
        // Runs when the class loads, so UnionServer is started before any Player drives the app.
        UnionServer.ensureStarted();
    }

    /**
     * Controllers from oldest to newest. A controller is paused when a newer one is launched over
     * it, and resumed when it becomes the top again after a removal.
     */
    public final List<ActivityController<? extends Activity>> stack = new ArrayList<>();
    /**
     * Dialogs already printed. A dialog stays here after it closes, so showing the same instance
     * again does not print it a second time.
     */
    private final Set<Dialog> seen = new HashSet<>();
    /** Intents no activity of this app answers (such as a browser page), in order. */
    public final List<Intent> outside = new ArrayList<>();
    /**
     * Toast count Robolectric had recorded at the last report. A higher count means at least one
     * new toast, but only the latest toast's text is printed.
     */
    private int toasts;
    /**
     * When false, say prints nothing; stack and outside are still updated.
     */
    public boolean print = true;

    /** Opens the game's launcher activity, as the system does on start. */
    public Player start() throws Exception {
        // The manifest must declare a launcher activity, because launch reads this intent's
        // component.
        Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
        launch(launch);
        return settle();
    }

    /**
     * Null once every activity has finished and been removed by settle.
     */
    public Activity top() {
        return stack.isEmpty() ? null : stack.get(stack.size() - 1).get();
    }

    /**
     * Starts an activity for the intent as the system would. An explicit component is used as is,
     * and an implicit intent is resolved against the package manager. An intent nothing answers is
     * printed and kept in outside instead of failing.
     */
    @SuppressWarnings("unchecked")
    public void launch(Intent intent) throws Exception {
        ComponentName component = intent.getComponent();
        if (component == null) {
            ResolveInfo info = RuntimeEnvironment.getApplication().getPackageManager().resolveActivity(intent, 0);
            // Nothing installed handles it, such as a web link. The current screen stays on top,
            // and the test can inspect the intent later.
            if (info == null) {
                say("[intent] " + intent.getAction() + " " + intent.getData());
                outside.add(intent);
                return;
            }
            component = new ComponentName(info.activityInfo.packageName, info.activityInfo.name);
        }
        Class<? extends Activity> type = (Class<? extends Activity>) Class.forName(component.getClassName());
        if (!stack.isEmpty()) {
            // The old top is paused before the new one resumes, but not stopped, so settle only
            // needs resume() when it becomes the top again.
            stack.get(stack.size() - 1).pause();
        }
        say("[activity] " + type.getSimpleName() + " " + (intent.getData() != null ? intent.getData() : ""));
        // setup() takes the new activity through create, start and resume, and it becomes top().
        stack.add(Robolectric.buildActivity(type, intent).setup());
    }

    /** Runs the main looper and background replies until nothing more happens. */
    public Player settle() throws Exception {
        // Eight rounds with a short sleep between them give work on other threads time to post
        // back to the main looper. An activity started or finished in one round is handled by the
        // same round's checks below.
        for (int round = 0; round < 8; round++) {
            shadowOf(Looper.getMainLooper()).idle();
            Intent next;
            // Drains every startActivity Robolectric recorded since the last check, in order, so
            // chained starts are built as requested.
            while ((next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null) {
                launch(next);
            }
            // Walks from the top down, so removing an entry does not shift the indices still to
            // visit.
            for (int i = stack.size() - 1; i >= 0; i--) {
                if (stack.get(i).get().isFinishing()) {
                    say("[activity] finished " + stack.get(i).get().getClass().getSimpleName());
                    // pause, stop and destroy run in that order, so the finished activity gets its
                    // full teardown callbacks.
                    stack.remove(i).pause().stop().destroy();
                    // Resumes the one below only if the removed entry was the top, that is when
                    // its index now equals the new size. Example: in a stack of 3, index 2
                    // finishes, the size becomes 2, which equals i, so index 1 resumes.
                    if (i == stack.size() && i > 0) {
                        stack.get(i - 1).resume();
                    }
                }
            }
            report();
            // Real time for other threads, which idle() does not wait for.
            Thread.sleep(20);
        }
        return this;
    }

    /** Advances the main looper's clock by millis, letting background work answer on the way. */
    public Player advance(long millis) throws Exception {
        // Steps of at most 500 ms, with a settle after each, so timers and the work they trigger
        // interleave. For example, 1200 runs as 500, 500 and 200. Zero or a negative value does
        // nothing, not even a settle.
        for (long done = 0; done < millis; done += 500) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(Math.min(500, millis - done)));
            settle();
        }
        return this;
    }

    /** Clicks the visible view showing exactly this text, in the top dialog or else the top activity. */
    public Player tap(String text) throws Exception {
        View view = null;
        // windows() lists the newest dialog first, so text in a dialog wins over the same text on
        // the activity behind it.
        for (Window window : windows()) {
            view = find(window.getDecorView(), text);
            if (view != null) {
                break;
            }
        }
        if (view == null) {
            throw new IllegalStateException("nothing shows \"" + text + "\"");
        }
        // The match is often a plain label inside a clickable container, so this climbs to the
        // first clickable ancestor. If none is clickable, the outermost view reached is clicked.
        while (!view.isClickable() && view.getParent() instanceof View) {
            view = (View) view.getParent();
        }
        view.performClick();
        return settle();
    }

    /** Presses the back key on the top window, through its window callback as the system does. */
    public Player back() throws Exception {
        // Index 0 is the newest showing dialog, or else the activity. With neither, get(0) throws.
        Window window = windows().get(0);
        // Down then up through the window callback, which is the dialog or the activity itself, so
        // it receives a complete key press in the order the system sends it.
        window.getCallback().dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        window.getCallback().dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        return settle();
    }

    /** The showing dialogs' windows, newest first, then the top activity's. */
    public List<Window> windows() {
        List<Window> windows = new ArrayList<>();
        for (Dialog dialog : showingDialogs()) {
            // Inserting each at the front reverses the order ShadowDialog reports, putting the
            // newest dialog first.
            windows.add(0, dialog.getWindow());
        }
        if (top() != null) {
            windows.add(top().getWindow());
        }
        return windows;
    }

    public List<Dialog> showingDialogs() {
        List<Dialog> showing = new ArrayList<>();
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            // Dismissed dialogs stay in ShadowDialog's list, so only those still showing count.
            if (dialog.isShowing()) {
                showing.add(dialog);
            }
        }
        return showing;
    }

    /** The web page the top activity shows; null when it shows none. */
    public WebView webView() {
        // Searches only the top activity's view tree, depth first; WebViews in dialogs are not
        // found.
        return top() == null ? null : findWebView(top().getWindow().getDecorView());
    }

    /** The page calls its bridge: AppWebClient.name(args). */
    public Object js(String name, Object... args) throws Exception {
        // Looks up the object registered as AppWebClient and invokes the first public method with
        // the given name, so overloads are not told apart. A wrong argument count or type fails
        // inside invoke.
        Object bridge = shadowOf(webView()).getJavascriptInterface("AppWebClient");
        for (Method method : bridge.getClass().getMethods()) {
            if (method.getName().equals(name)) {
                method.setAccessible(true);
                Object result = method.invoke(bridge, args);
                // Settles so activities, dialogs or finishes caused by the call are handled before
                // the result returns.
                settle();
                return result;
            }
        }
        throw new NoSuchMethodException(name);
    }

    private static WebView findWebView(View view) {
        if (view instanceof WebView) {
            return (WebView) view;
        }
        // The loop condition checks the type first, so a view that is not a group ends the loop
        // without a cast.
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            WebView found = findWebView(((ViewGroup) view).getChildAt(i));
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    /** Every text shown under the view, joined with " | ". */
    public static String texts(View view) {
        StringBuilder out = new StringBuilder();
        collect(view, out);
        return out.toString();
    }

    private static void collect(View view, StringBuilder out) {
        // Hidden or gone views and everything beneath them are skipped, as the player cannot see
        // them.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            // Texts come out in tree order. For example, a title, a message and two buttons give
            // "Title | Message | No | Yes".
            out.append(out.length() > 0 ? " | " : "").append(((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), out);
            }
        }
    }

    private static View find(View view, String text) {
        if (view.getVisibility() != View.VISIBLE) {
            return null;
        }
        // The whole text must match, not a substring; contentEquals compares characters, so styled
        // text also matches.
        if (view instanceof TextView && text.contentEquals(((TextView) view).getText())) {
            return view;
        }
        if (view instanceof ViewGroup) {
            // Children are searched last to first, so when two visible views show the same text,
            // the one later in the tree wins.
            for (int i = ((ViewGroup) view).getChildCount() - 1; i >= 0; i--) {
                View found = find(((ViewGroup) view).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    private void report() {
        for (Dialog dialog : showingDialogs()) {
            // add is false for a dialog already printed, so each instance prints once, on the
            // first round that sees it showing.
            if (seen.add(dialog)) {
                say("[dialog] " + texts(dialog.getWindow().getDecorView()));
            }
        }
        // Compares counts rather than texts, so a repeat of the same message still prints.
        if (ShadowToast.shownToastCount() > toasts) {
            toasts = ShadowToast.shownToastCount();
            say("[toast] " + ShadowToast.getTextOfLatestToast());
        }
    }

    private void say(String line) {
        if (print) {
            System.out.println(line);
        }
    }
}
