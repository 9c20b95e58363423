/*
 * Runs LoginActivity in Robolectric against GraphServer, which setUp rebuilds for each test. It
 * holds Ann (id 100, token-ann) and Bob (200) as each other's friends, plus two app requests from
 * Bob, r1 (gold, 7) and r2, and tearDown stops it so the next test can bind its ports. Most tests
 * cache Ann's token so the SDK opens a session with no login screen, then use Sandbox.waitFor to
 * idle the main looper until the SDK's background replies land.
 */
package com.mironor.fury90.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.widget.ImageView;

import com.facebook.AccessTokenSource;
import com.facebook.Session;
import com.facebook.SharedPreferencesTokenCachingStrategy;
import com.facebook.TokenCachingStrategy;
import com.mironor.fury90.Sandbox;
import com.mironor.fury90.R;
import com.mironor.fury90.services.MemoryServices;
import com.mironor.fury90.utilities.FacebookAPI;

import java.net.URL;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;

import okhttp3.OkHttpClient;
import okhttp3.OkUrlFactory;

import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import server.GraphServer;

/** The Facebook jobs through LoginActivity, the real Facebook SDK and the Graph stand-in. */
@RunWith(RobolectricTestRunner.class)
public class LoginActivityTest {

    private GraphServer graph;

    @BeforeClass
    public static void useAndroidHttp() {
        // A second call in the same JVM throws Error; catching it keeps the handler already
        // installed.
        try {
            // Android's HttpURLConnection is OkHttp's; the JDK's refuses the SDK's chunked GETs.
            URL.setURLStreamHandlerFactory(new OkUrlFactory(new OkHttpClient()));
        } catch (Error alreadySet) {
            // once per JVM
        }
    }

    @Before
    public void setUp() throws Exception {
        Sandbox.clearFacebookSession();
        graph = new GraphServer(
                List.of(new GraphServer.User("token-ann", "100", "Ann", List.of("200")),
                        new GraphServer.User("token-bob", "200", "Bob", List.of("100"))),
                List.of(new GraphServer.AppRequest("r1", "200", "gold", "7"),
                        new GraphServer.AppRequest("r2", "200", "silver", "3")));
    }

    @After
    public void tearDown() {
        graph.stop();
    }

    /** Stands for an earlier Facebook login of Ann's. */
    private static void cacheToken() {
        // token-ann matches Ann in GraphServer, so every Graph call authenticates as user 100; the
        // expiry of 3600000 ms, one hour ahead, keeps the token valid through the test.
        Bundle token = new Bundle();
        TokenCachingStrategy.putToken(token, "token-ann");
        TokenCachingStrategy.putExpirationDate(token, new Date(System.currentTimeMillis() + 3600000));
        TokenCachingStrategy.putLastRefreshDate(token, new Date());
        TokenCachingStrategy.putSource(token, AccessTokenSource.FACEBOOK_APPLICATION_WEB);
        TokenCachingStrategy.putPermissions(token, Arrays.asList("public_profile", "email"));
        new SharedPreferencesTokenCachingStrategy(RuntimeEnvironment.getApplication()).save(token);
    }

    private static LoginActivity start(String uri) {
        Intent launch = new Intent(RuntimeEnvironment.getApplication(), LoginActivity.class);
        // A null uri launches plainly, while a request_ids uri makes the activity load incoming
        // app requests; setup() runs create, start and resume, so each FacebookAPI lifecycle call
        // up to onResume has run before the activity is returned.
        launch.setData(uri == null ? null : Uri.parse(uri));
        return Robolectric.buildActivity(LoginActivity.class, launch).setup().get();
    }

    @Test
    public void loginWithCachedTokenStoresUserShowsPictureAndGoesOn() throws Exception {
        cacheToken();
        LoginActivity activity = start(null);
        activity.findViewById(R.id.btn_facebook_login).performClick();

        // The next screen starts only once the picture has arrived, so this wait covers both login
        // and download.
        Sandbox.waitFor(() -> shadowOf(activity).peekNextStartedActivity() != null);
        assertEquals(TeamNameActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        assertEquals("100", MemoryServices.getUserID(activity));
        // the stand-in's picture is 8 pixels wide
        assertEquals(8, ((BitmapDrawable) ((ImageView) activity.findViewById(R.id.image_facebook_picture)).getDrawable()).getBitmap().getWidth());
    }

    @Test
    public void cancelledLoginToasts() {
        LoginActivity activity = start(null);
        activity.findViewById(R.id.btn_facebook_login).performClick();

        // Without a cached token the click starts the SDK's login for a result; a RESULT_CANCELED
        // answer plus an idle looper produces the failure toast.
        Intent login = shadowOf(activity).getNextStartedActivityForResult().intent;
        shadowOf(activity).receiveResult(login, Activity.RESULT_CANCELED, null);
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(activity.getString(R.string.facebook_login_failed), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void friendsReachTheHandler() throws Exception {
        cacheToken();
        start(null);
        AtomicReference<String> response = new AtomicReference<>();
        // The handler is on the main looper, so the message is handled only while waitFor idles
        // it; Ann's only friend is Bob.
        FacebookAPI.getFacebookFriends(new Handler(Looper.getMainLooper(), msg -> {
            response.set(msg.getData().getString("response"));
            return true;
        }));

        Sandbox.waitFor(() -> response.get() != null);
        assertTrue(response.get(), response.get().contains("\"name\":\"Bob\""));
    }

    @Test
    public void incomingRequestIsShownAndDeleted() throws Exception {
        cacheToken();
        start("fury90://gift?request_ids=r1,r2");

        // The assertions expect only the first id, r1, to be shown (Bob as sender, gold and 7 as
        // data) and deleted, while r2 stays.
        Sandbox.waitFor(() -> graph.deleted.contains("r1"));
        assertEquals("Bob sent you a gift\n\nBadge: gold Karma: 7", ShadowToast.getTextOfLatestToast());
        assertFalse(graph.deleted.contains("r2"));
    }

    @Test
    public void requestThatFailsToLoadIsKept() throws Exception {
        cacheToken();
        start("fury90://gift?request_ids=unknown");

        // The unknown id draws GraphServer's 400 error, so nothing is shown or deleted; the wait
        // ends at the third toast, which must be the error text.
        Sandbox.waitFor(() -> ShadowToast.shownToastCount() == 3);
        assertEquals("Error getting request info", ShadowToast.getTextOfLatestToast());
        assertTrue(graph.deleted.isEmpty());
    }

    @Test
    public void logoutClosesSessionAndClearsToken() {
        cacheToken();
        start(null);
        // This is the precondition: the cached token alone has opened the session, so logout has
        // something to close.
        assertTrue(Session.getActiveSession().isOpened());

        FacebookAPI.onClickLogout();

        assertTrue(Session.getActiveSession().isClosed());
        assertFalse(TokenCachingStrategy.hasTokenInformation(
                new SharedPreferencesTokenCachingStrategy(RuntimeEnvironment.getApplication()).load()));
    }
}
