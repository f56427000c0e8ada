/*
 * Static bridge between the ad layer and the game engine host. It finds the engine's current
 * activity by reflection on Unity's UnityPlayer or Cocos's Cocos2dxActivity and remembers which
 * engine answered. invokeAdCallback later uses that choice to deliver ad events to a registered
 * VivoAdCallback, or else as a Unity message or a Cocos script. It also holds the application
 * context that readAssetText depends on, and resolves the process name, the launcher activity and
 * the game entry activity from package data.
 */
package com.mellador.vivo.support;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.res.AssetManager;
import android.text.TextUtils;

import com.mellador.vivo.VivoSdk;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.List;

public class EngineBridge {
    /**
     * Public and shared: it is set by setCurrentActivity or filled by the engine lookup in
     * getActivity, and cleared by clearActivity. getCurrentActivity returns it without any lookup.
     */
    public static Activity currentActivity;

    /**
     * Unity is tried before Cocos, and the lookup only runs while no activity is held, so once an
     * activity is set getActivity does not detect the engine type again.
     */
    public static Activity getActivity() {
        if (null == currentActivity) {
            currentActivity = findUnityActivity();
        }
        if (null == currentActivity) {
            currentActivity = findCocosActivity();
        }
        
        return currentActivity;
    }

    public enum EngineType{
        Unity,
        CocosCreator
    }

    /**
     * Stays null until one of the find methods succeeds; while it is null, invokeAdCallback drops
     * events that have no registered callback.
     */
    private static EngineType engineType;

    private static Activity findUnityActivity() {
        Activity activity = null;
        try {
            Class<?> unityPlayerClass = Class.forName("com.unity3d.player.UnityPlayer");
            // A static field, so the argument to get is ignored; any failure leaves activity null
            // and engineType unchanged.
            activity = (Activity) unityPlayerClass.getDeclaredField("currentActivity").get(unityPlayerClass);
            engineType = EngineType.Unity;
        }catch (ClassNotFoundException e){
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        } catch (NoSuchFieldException e) {
            e.printStackTrace();
        } catch (Throwable ignored) {
        }
        return activity;
    }

    private static Activity findCocosActivity() {
        Activity activity = null;
        try {
            Class<?> cocosActivityClass = Class.forName("org.cocos2dx.lib.Cocos2dxActivity");
            Field field = cocosActivityClass.getDeclaredField("sContext");
            field.setAccessible(true);
            // The static sContext field holds the Cocos activity; as in the Unity lookup, a
            // failure leaves activity null and engineType unchanged.
            activity = (Activity) field.get(cocosActivityClass);
            engineType = EngineType.CocosCreator;
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        } catch (NoSuchFieldException e) {
            e.printStackTrace();
        } catch (Throwable ignored) {
        }
        return activity;
    }

    private static boolean sendUnityMessage(String gameObject, String functionName, String args) {
        // Returns false when no activity is held and no Unity activity can be found; otherwise the
        // message is attempted, and any reflection failure also yields false.
        if (null == currentActivity && null == findUnityActivity()) {
            return false;
        }
        boolean success = false;
        try {
            Class<?> unityPlayerClass = Class.forName("com.unity3d.player.UnityPlayer");
            Method sendMessage = unityPlayerClass.getMethod("UnitySendMessage", String.class, String.class, String.class);
            // UnitySendMessage is static, so the receiver argument is ignored; the call targets
            // the named game object and function and passes one string argument.
            sendMessage.invoke(unityPlayerClass, gameObject, functionName, args);
            Logger.log("unity callback","gameObj:" + gameObject + "，function:" + functionName + ",args:" + args);
            success = true;
        }catch (ClassNotFoundException ignored){

        } catch (NoSuchMethodException ignored) {

        } catch (IllegalAccessException ignored) {

        } catch (InvocationTargetException ignored) {

        } catch (Throwable ignored) {

        }
        return success;
    }

    private static void evalCocosScript(final String script){
        if (null == currentActivity && null == findCocosActivity()) {
            return;
        }
        Logger.log("cocos callback", "value：" + script);
        try {
            Class<?> cocosActivityClass = Class.forName("org.cocos2dx.lib.Cocos2dxActivity");
            Field field = cocosActivityClass.getDeclaredField("sContext");
            field.setAccessible(true);
            Object context = field.get(cocosActivityClass);
            Class<?> cocosJsClass = Class.forName("org.cocos2dx.lib.Cocos2dxJavascriptJavaBridge");
            final Method evalString = cocosJsClass.getMethod("evalString", String.class);
            // evalString is not called on this thread: it is wrapped in a Runnable and posted to
            // the engine's GL thread through runOnGLThread on the activity read from sContext.
            Method runOnGLThread = cocosActivityClass.getDeclaredMethod("runOnGLThread", Runnable.class);
            Runnable jsRunnable = new Runnable() {
                @Override
                public void run() {
                    try {
                        evalString.invoke(null, script);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            };
            runOnGLThread.invoke(context, jsRunnable);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * A registered VivoAdCallback takes precedence over the engine path. The method is looked up
     * by name with no parameter types, so only no-argument methods match, and any reflection
     * failure, including a non-empty args array, is dropped silently. Example:
     * invokeAdCallback("onSplashShow") calls onSplashShow() on the registered callback; without
     * one, it sends UnitySendMessage("vivoAdCallback", "onSplashShow", "") under Unity, or
     * evaluates vivoAdCallback.onSplashShow() under Cocos.
     */
    public static void invokeAdCallback(String methodName, Object... args) {
        if (VivoSdk.getVivoAdCallback() != null) {
            try {
                Class<?> clazz = Class.forName("com.mellador.vivo.callback.VivoAdCallback");
                Method method = clazz.getMethod(methodName);
                method.invoke(VivoSdk.getVivoAdCallback(), args);
            } catch (Exception ignored) {
            }
        } else {
            if (engineType == EngineType.Unity) {
                sendUnityMessage("vivoAdCallback", methodName, "");
            } else if (engineType == EngineType.CocosCreator) {
                evalCocosScript("vivoAdCallback." + methodName + "()");
            }
        }
    }

    public static void clearActivity(){
        currentActivity = null;
    }

    private static Context appContext;
    /**
     * Must be called before readAssetText, and so before any ConfigManager or supplier config
     * read; VivoApplication does this in the main process.
     */
    public static void setAppContext(Context ctx) {
        appContext = ctx;
    }
    public static Context getAppContext() {
        return appContext;
    }

    public static Activity getCurrentActivity() {
        return currentActivity;
    }

    public static void setCurrentActivity(Activity currentActivity) {
        EngineBridge.currentActivity = currentActivity;
    }

    /**
     * Returns null when the package is not found; otherwise returns the class name of the first
     * MAIN/LAUNCHER activity the package manager reports for it.
     */
    public static String getLauncherActivityName(String packageName, Context context) {
        PackageInfo pi = null;
        try {
            pi = context.getPackageManager().getPackageInfo(packageName, 0);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        if (pi == null) {
            return null;
        }

        Intent resolveIntent = new Intent(Intent.ACTION_MAIN, null);
        resolveIntent.addCategory(Intent.CATEGORY_LAUNCHER);
        resolveIntent.setPackage(pi.packageName);

        PackageManager pManager = context.getPackageManager();
        List<ResolveInfo> apps = pManager.queryIntentActivities(resolveIntent, 0);

        ResolveInfo resolveInfo = apps.iterator().next();
        if (resolveInfo != null) {
            return resolveInfo.activityInfo.name;
        }
        return null;
    }
    
    /**
     * Matches this process's pid against the running app processes; returns an empty string if no
     * entry matches or the lookup throws.
     */
    public static String getProcessName(Context context) {
        String processName = "";
        try {
            int pid = android.os.Process.myPid();
            for (ActivityManager.RunningAppProcessInfo info : ((ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE)).getRunningAppProcesses()) {
                if (info.pid == pid) {
                    processName = info.processName;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return processName;
    }
    
    /**
     * Resolution order is the GAME_ENTRY meta-data value, then Unity, then Cocos, then the
     * launcher activity, and each step runs only while the name is still empty.
     */
    public static String getMainActivityName(Context context) {
        String activityName = "";
        try {
            ApplicationInfo appInfo = context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            if(appInfo != null && appInfo.metaData != null){
                activityName = appInfo.metaData.getString("GAME_ENTRY");
            }
        } catch (Exception e) {
            e.printStackTrace();
            activityName = "";
        }
        
        //判断引擎
        if (TextUtils.isEmpty(activityName)) {
            Class<?> clazz = null;
            try {
                //Class.forName会抛出ClassNotFoundException异常
                clazz = Class.forName("com.unity3d.player.UnityPlayer");
            } catch (ClassNotFoundException ignored) {
            }
            if (clazz != null) {
                //是unity
                activityName = context.getPackageName() + ".UnityPlayerActivity";
                try {
                    Class.forName(activityName);
                } catch (ClassNotFoundException e) {
                    e.printStackTrace();
                    activityName = "com.unity3d.player.UnityPlayerActivity";
                }
            }
        }
        
        //判断引擎
        if (TextUtils.isEmpty(activityName)) {
            Class<?> clazz = null;
            try {
                //Class.forName会抛出ClassNotFoundException异常
                clazz = Class.forName("org.cocos2dx.lib.Cocos2dxActivity");
            } catch (ClassNotFoundException e) {
                activityName = "";
            }
            if (clazz != null) {
                //是cocos
                activityName = "org.cocos2dx.javascript.AppActivity";
            }
        }
        
        //都不是，找入口Actity
        if (TextUtils.isEmpty(activityName)) {
            // This can be null if the package lookup fails.
            activityName = getLauncherActivityName(context.getPackageName(), context);
        }
        return activityName;
    }

    /**
     * Returns the whole asset as one string, or an empty string on any failure, including a
     * missing file or a null app context; the return in finally discards any exception.
     */
    public static String readAssetText(String fileName) {
        String text = "";
        try {
            AssetManager am = getAppContext().getAssets();
            // try-with-resources closes the asset stream, because readStream itself does not close
            // it.
            try (InputStream ins = am.open(fileName)) {
                text = readStream(ins);
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            return text;
        }
    }

    public static String readStream(InputStream inputStream) throws Exception{
        InputStreamReader inputStreamReader = new InputStreamReader(inputStream);
        BufferedReader reader = new BufferedReader(inputStreamReader);
        StringBuffer sb = new StringBuffer("");
        String line = null;
        // Bytes are decoded with the platform default charset. readLine strips line breaks and
        // lines are appended without them, so multi-line text comes back joined into one line,
        // which JSON parsing tolerates.
        while ((line = reader.readLine()) != null) {
            sb.append(line);
        }
        return sb.toString();
    }
}
