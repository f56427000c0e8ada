package com.mellador.vivo;

import com.mellador.vivo.callback.SdkInitCallback;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.lang.reflect.Method;

/**
 * The start: the host creates the app from the manifest and opens the game activity, then the
 * steps of -Dsteps (separated by ';') play the engine and the player:
 * a VivoSdk call such as showBanner(banner-01), tap:TEXT, back, wait:MILLIS.
 * Not part of the test run; started by the README's command.
 */
@RunWith(RobolectricTestRunner.class)
public class StartRunner {

    /**
     * Reads its steps from the system property, so a run without -Dsteps only starts the app.
     */
    @Test
    public void run() throws Exception {
        VivoSdk.registerSdkInitCallback(new SdkInitCallback() {
            @Override
            public void onSdkInit(boolean success, String message) {
                System.out.println("[engine] onSdkInit " + success + " " + message);
            }
        });
        Player player = new Player().start();
        // Steps are split on every ';', so no step can contain one.
        for (String step : System.getProperty("steps", "").split(";")) {
            step = step.trim();
            if (step.isEmpty()) {
                continue;
            }
            System.out.println("> " + step);
            if (step.startsWith("tap:")) {
                player.tap(step.substring(4));
            } else if (step.equals("back")) {
                player.back();
            } else if (step.startsWith("wait:")) {
                player.advance(Long.parseLong(step.substring(5)));
            } else {
                // Any other step is taken as a VivoSdk call, followed by a settle so its effects
                // show.
                call(step);
                player.settle();
            }
        }
    }

    /** Calls the VivoSdk method named by the step with its arguments, as the engine does. */
    private static void call(String step) throws Exception {
        int open = step.indexOf('(');
        String name = open < 0 ? step : step.substring(0, open);
        // Arguments run from the first '(' to the last ')'. A step with '(' but no ')' throws
        // StringIndexOutOfBoundsException.
        String inner = open < 0 ? "" : step.substring(open + 1, step.lastIndexOf(')'));
        // Commas always split, even inside an argument. The -1 limit keeps trailing empty
        // arguments: "f(a,)" gives "a" and "".
        String[] args = inner.isEmpty() ? new String[0] : inner.split(",", -1);
        for (Method method : VivoSdk.class.getMethods()) {
            // Overloads are told apart only by argument count. With several matches, the first one
            // getMethods returns is used.
            if (method.getName().equals(name) && method.getParameterCount() == args.length) {
                Object[] values = new Object[args.length];
                for (int i = 0; i < args.length; i++) {
                    Class<?> type = method.getParameterTypes()[i];
                    String arg = args[i].trim();
                    // Only int and boolean are converted; every other parameter gets the trimmed
                    // string. Boolean.valueOf gives false for anything but "true" in any case.
                    values[i] = type == int.class ? Integer.valueOf(arg)
                            : type == boolean.class ? Boolean.valueOf(arg) : arg;
                }
                // A null receiver: only static VivoSdk methods can be called this way.
                method.invoke(null, values);
                return;
            }
        }
        throw new IllegalArgumentException("no VivoSdk." + name + " with " + args.length + " arguments");
    }
}
