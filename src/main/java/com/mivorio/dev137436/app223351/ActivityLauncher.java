/*
 * Starts screens for a caller activity, either from a ready Intent or from a class name resolved
 * against the package name. Every activity start first calls ActivityTracker.countNavigation and
 * then hands an ActivityStartAction to ActivityTracker.perform. A class that is not an activity is
 * instead created and run through its runIntent methods.
 */
package com.mivorio.dev137436.app223351;

import android.app.Activity;
import android.content.Intent;
import android.util.Log;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

public final class ActivityLauncher {
    public ActivityLauncher() {
        super();
    }

    public static void startActivityWithIntent(Activity activity, Intent intent) {
        ActivityTracker.countNavigation();
        ActivityTracker.perform(activity, new ActivityStartAction(activity, intent));
    }

    public static void launchActivityByName(Activity activity, String className, String title) {
        // For package com.example and className Settings this builds com.example.Settings, so
        // className must be relative to the package name.
        String qualifiedName = activity.getPackageName() + "." + className;
        try {
            Class clazz = Class.forName(qualifiedName);
            if(Activity.class.isAssignableFrom(clazz)) {
                Intent intent = new Intent(activity, clazz);
                // 67108864 is Intent.FLAG_ACTIVITY_CLEAR_TOP, the only difference from the start
                // done by startActivityWithIntent.
                intent.addFlags(67108864);
                ActivityTracker.countNavigation();
                ActivityTracker.perform(activity, new ActivityStartAction(activity, intent));
                return;
            }

            // Non-activity classes are instantiated and their runIntent methods invoked.
            Object instance = clazz.newInstance();
            // getDeclaredMethods returns only this class's own methods, so an inherited runIntent
            // is not called. A runIntent that is not public makes invoke throw
            // IllegalAccessException, which the outer catch turns into a silent return.
            Method[] methods = clazz.getDeclaredMethods();
            int length = methods.length;

            int index;
            for(index = 0; index < length; ++index) {
                Method method = methods[index];
                if(method.getName().equals("runIntent")) {
                    try {
                        method.invoke(instance, activity);
                    }
                    catch(InvocationTargetException ignored) {
                    }
                }
            }

            return;
        }
        catch(ClassNotFoundException ignored) {
        }
        catch(InstantiationException | IllegalAccessException ignored) {
            // Construction or access failures end the call without logging; only a missing class
            // reaches the error log below.
            return;
        }

        String msg = "Unknown class '" + qualifiedName + "' for '" + title + "' activity.";
        Log.e("ActivityLauncher", msg);
    }
}
