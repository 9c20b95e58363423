/*
 * Finds the launcher through the package manager's launch intent instead of naming a class, so the
 * manifest itself is checked. It clears the Facebook session first, so no earlier test's session
 * or token cache can skip the SDK's login screen.
 */
package com.mironor.fury90.login;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.mironor.fury90.Sandbox;
import com.mironor.fury90.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The start: the manifest's launcher activity opens, and its Facebook button with no cached token
 * makes the Facebook SDK start its own login screen.
 */
@RunWith(RobolectricTestRunner.class)
public class StartTest {

    @Test
    public void launcherOpensAndFacebookButtonStartsSdkLogin() throws Exception {
        Sandbox.clearFacebookSession();
        Context context = RuntimeEnvironment.getApplication();
        // The intent is null when the manifest declares no launcher activity, which fails the test
        // on the next line.
        Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        Activity activity = Robolectric.buildActivity(
                Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class), launch).setup().get();

        activity.findViewById(R.id.btn_facebook_login).performClick();

        Intent started = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(com.facebook.LoginActivity.class.getName(), started.getComponent().getClassName());
    }
}
