/*
 * Test helper that starts AppActivity under Robolectric and reads back what the app logged.
 * Simulated time moves only when idle runs the paused main looper forward. await mixes real sleeps
 * with idling, for work done on other threads. log and lua read ShadowLog, which tests clear to
 * isolate their own calls.
 */
package org.cocos2dx.lua;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import org.cocos2dx.lib.Cocos2dxLuaJavaBridge;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

/** Starts the game as Android does, and reads what its parts logged. */
final class Game {

    /**
     * Launches AppActivity (Robolectric runs BaseApplication first) and lets the delayed ad set-up
     * run. SDKCenter keeps its statics for the whole JVM, so its once-only init is re-armed first.
     */
    static ActivityController<AppActivity> start() {
        // Without this reset, SDKCenter would treat a later test's start as already initialised.
        setStatic(SDKCenter.class, "s_isInit", false);
        ActivityController<AppActivity> controller = Robolectric.buildActivity(AppActivity.class).setup();
        // A full second lets the delayed ad set-up complete before the test continues.
        idle(1000);
        return controller;
    }

    static void setStatic(Class<?> type, String name, Object value) {
        try {
            Field field = type.getDeclaredField(name);
            field.setAccessible(true);
            // A null target sets the static field, and any reflection failure becomes an
            // AssertionError that fails the test.
            field.set(null, value);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    static void idle(long ms) {
        // Runs every task due within ms of simulated time, while 0 runs only what is already due.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    /** Runs the main looper until the condition holds, for work that other threads hand back. */
    static void await(BooleanSupplier condition) throws InterruptedException {
        // Up to 500 rounds of 10 ms, about 5 s of real time, are tried before giving up.
        for (int i = 0; i < 500 && !condition.getAsBoolean(); i++) {
            Thread.sleep(10);
            idle(0);
        }
        if (!condition.getAsBoolean()) throw new AssertionError("timed out");
    }

    static List<String> log(String tag) {
        List<String> messages = new ArrayList<>();
        // Only the message text is kept, in logging order.
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(tag)) messages.add(item.msg);
        return messages;
    }

    /** What Lua was called with, as name(value). */
    static List<String> lua() {
        return log(Cocos2dxLuaJavaBridge.TAG);
    }
}
