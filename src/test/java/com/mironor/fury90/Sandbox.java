package com.mironor.fury90;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.facebook.Session;

import java.lang.reflect.Field;
import java.util.function.BooleanSupplier;

/** What the tests share in Robolectric's sandbox, whose static state outlives a test. */
public class Sandbox {

    /** Runs the main looper until the background work that a test started has come back. */
    public static void waitFor(BooleanSupplier done) throws InterruptedException {
        // Fifteen seconds in all. The assert fails the test with "timed out" rather than looping
        // forever.
        long end = System.currentTimeMillis() + 15000;
        while (!done.getAsBoolean()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            // Idling runs the messages that background threads posted to main-looper handlers.
            shadowOf(Looper.getMainLooper()).idle();
            // The sleep gives the background threads time between checks.
            Thread.sleep(20);
        }
    }

    /**
     * Drops the Facebook SDK's active session and the application it keeps from an earlier test,
     * whose token cache it would read.
     */
    public static void clearFacebookSession() throws ReflectiveOperationException {
        Session.setActiveSession(null);
        // The private field is reached by reflection. This throws NoSuchFieldException if the
        // SDK's field is renamed.
        Field staticContext = Session.class.getDeclaredField("staticContext");
        staticContext.setAccessible(true);
        staticContext.set(null, null);
    }
}
