/*
 * Wraps Facebook SDK session handling for one activity through static state. onCreate binds the
 * activity as the OnFacebookListener, builds the status callback and UiLifecycleHelper, and stores
 * any incoming request id from the launch URI. The activity must forward its lifecycle calls here
 * so they reach the helper and keep the callback registered. Session changes go through
 * onSessionStateChange, which fetches the profile after a login started by onClickLogin and
 * reports the result to the listener. The class also downloads profile pictures, posts the friend
 * list to a Handler, and reads and deletes incoming app requests.
 */
package com.mironor.fury90.utilities;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.widget.Toast;

import com.facebook.FacebookRequestError;
import com.facebook.HttpMethod;
import com.facebook.Request;
import com.facebook.Response;
import com.facebook.Session;
import com.facebook.SessionState;
import com.facebook.UiLifecycleHelper;
import com.facebook.model.GraphObject;
import com.facebook.model.GraphUser;

import java.io.IOException;
import java.net.MalformedURLException;
import java.net.URI;
import java.util.Arrays;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.entity.BufferedHttpEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.json.JSONException;
import org.json.JSONObject;

public class FacebookAPI {

    private static final String TAG = "FACEBOOK_PROCESS";

    private static final String FACEBOOK_PATH = "http://graph.facebook.com/";
    private static final String FACEBOOK_PICTURE = "/picture?type=large";

    /**
     * uiHelper, statusCallback and mFacebookListener are set in onCreate and used by the other
     * static methods, so onCreate must run first; a second onCreate replaces them for every
     * caller.
     */
    private static UiLifecycleHelper uiHelper;
    private static Session.StatusCallback statusCallback;

    private static OnFacebookListener mFacebookListener;

    /**
     * Set by onClickLogin and cleared once the profile request is sent. Only a login the user
     * started therefore triggers the me request, and openings replayed from onResume do not.
     */
    private static boolean mLoginFacebookClicked = false;
    private static boolean mInvitesLogin = false;

    /**
     * First request id from the launch URI, kept until a session is open; it is then handled once
     * and cleared.
     */
    private static String requestId = null;

    public static final int REQUEST_FRIENDS_PERMISSION = 1000;

    public static interface OnFacebookListener {
        void onFacebookLoginCompleted(GraphUser user);
        void onFacebookLoginFailed();
        void onFacebookImageDownloaded(Bitmap bmp, String facebookID);
    }

    public static void onCreate(Context context, Bundle savedInstanceState) {

        try {
            // The context must implement OnFacebookListener, and the exception is rethrown with a
            // message naming it. It must also be an Activity for the casts that follow.
            mFacebookListener = (OnFacebookListener) context;
        } catch (ClassCastException e) {
            throw new ClassCastException(context.toString() + " must implement OnFacebookListener");
        }

        statusCallback = new SessionStatusCallback(context);
        uiHelper = new UiLifecycleHelper((Activity) context, statusCallback);
        uiHelper.onCreate(savedInstanceState);

        // See if we have a Request Id and fetch the social request data if we do.
        Uri intentUri = ((Activity) context).getIntent().getData();
        if (intentUri != null) {
            String requestIdParam = intentUri.getQueryParameter("request_ids");
            if (requestIdParam != null) {

                // Only the first request id on the URL is handled.
                String[] requestIds = requestIdParam.split(",");
                // With request_ids=111,222 the stored requestId becomes 111.
                requestId = requestIds[0];

                Log.i(TAG, "Request id: " + requestId);
            }
        }
    }

    public static void onClickLogin(Context context) {

        mLoginFacebookClicked = true;
        Session session = Session.getActiveSession();

        // A session that is neither opened nor closed is opened here with public_profile and email
        // read permissions. Otherwise openActiveSession opens the active session and is allowed to
        // show the login UI.
        if (!session.isOpened() && !session.isClosed()) {
            session.openForRead(new Session.OpenRequest((Activity) context)
                    .setPermissions(Arrays.asList("public_profile", "email"))
                    .setCallback(statusCallback));
        } else {
            Session.openActiveSession((Activity) context, true, statusCallback);
        }
    }

    public static void onClickLogout() {

        Session session = Session.getActiveSession();
        // Closing also clears the cached token information; a session that is already closed is
        // left alone.
        if (!session.isClosed()) {
            session.closeAndClearTokenInformation();
        }
    }

    private static class SessionStatusCallback implements Session.StatusCallback {

        private Context mContext;

        public SessionStatusCallback(Context context) {

            mContext = context;
        }

        @Override
        public void call(Session session, SessionState state, Exception exception) {

            onSessionStateChange(mContext, session, state, exception);
        }
    }

    /**
     * Handles every session state change, whether it comes from the SDK callback or is replayed by
     * onResume.
     */
    private static void onSessionStateChange(Context context, final Session session, SessionState state, Exception exception) {

        // Check to see if we have an incoming request Id
        if (state.isOpened() && (requestId != null)) {

            Toast.makeText(context.getApplicationContext(), "Incoming request", Toast.LENGTH_SHORT).show();
            Toast.makeText(context.getApplicationContext(), requestId, Toast.LENGTH_SHORT).show();

            // Request the data for the request.
            getRequestData(context, requestId);

            // Clear it out so we don't try to handle it again.
            requestId = null;
        }

        if (state.isOpened()) {
            Log.i(TAG, "Logged in...");

            Request request = Request.newMeRequest(session, new Request.GraphUserCallback() {
                @Override
                public void onCompleted(GraphUser user, Response response) {
                    // The profile is passed on only if this session is still the active one and a
                    // user came back. Otherwise the result is dropped, and onFacebookLoginFailed
                    // is not called.
                    if (session == Session.getActiveSession() && user != null) {
                        mFacebookListener.onFacebookLoginCompleted(user);
                    }
                }
            });

            // Execute Facebook Batch Request
            if (mLoginFacebookClicked) {
                mLoginFacebookClicked = false;
                Request.executeBatchAsync(request);

            }
        } else if (state.isClosed()) {
            Log.i(TAG, "Logged out...");
            // Of the closed states, only CLOSED_LOGIN_FAILED reaches the listener; a plain logout
            // is only logged.
            if (state == SessionState.CLOSED_LOGIN_FAILED) {
                mFacebookListener.onFacebookLoginFailed();
            }
        }
    }

    /**
     * Requests /me/friends on the active session and posts the raw response text to the handler
     * under the key response; parsing is left to the receiver.
     */
    public static void getFacebookFriends(final Handler handler) {

        Request request = new Request(Session.getActiveSession(), "/me/friends", null, HttpMethod.GET, new Request.Callback() {

            @Override
            public void onCompleted(Response response) {

                Message msg = handler.obtainMessage();
                Bundle bundle = new Bundle();

                bundle.putString("response", response.getRawResponse());

                msg.setData(bundle);
                handler.sendMessage(msg);
            }
        });

        request.executeAsync();
    }

    public static void onResume(Context context) {

        // For scenarios where the main activity is launched and user
        // session is not null, the session state change notification
        // may not be triggered. Trigger it if it's open/closed.
        Session session = Session.getActiveSession();
        if (session != null &&
                (session.isOpened() || session.isClosed())) {
            onSessionStateChange(context, session, session.getState(), null);
        }

        uiHelper.onResume();
    }

    public static void onStart() {

        // Paired with onStop, so that statusCallback stays registered on the active session only
        // between the activity's start and stop.
        Session.getActiveSession().addCallback(statusCallback);
    }

    public static void onPause() {

        uiHelper.onPause();
    }

    public static void onStop() {

        Session.getActiveSession().removeCallback(statusCallback);
    }

    public static void onDestroy() {

        uiHelper.onDestroy();
    }

    public static void onSaveInstanceState(Bundle outState) {

        uiHelper.onSaveInstanceState(outState);
    }

    public static void onActivityResult(Context context, int requestCode, int resultCode, Intent data) {

        uiHelper.onActivityResult(requestCode, resultCode, data);
    }

    public static synchronized void downloadFacebookImage(final Context context, final String facebookID) {

        AsyncTask<Void, Void, Bitmap> task = new AsyncTask<Void, Void, Bitmap>() {

            @Override
            public Bitmap doInBackground(Void... params) {

                Bitmap fbAvatarBitmap = null;
                HttpClient client = new DefaultHttpClient();
                try {
                    HttpGet request = new HttpGet(URI.create(FACEBOOK_PATH + facebookID + FACEBOOK_PICTURE));
                    HttpResponse response = client.execute(request);
                    HttpEntity entity = response.getEntity();

                    // The whole body is buffered in memory before decoding. After an IOException,
                    // or with data that cannot be decoded, the listener receives a null bitmap.
                    BufferedHttpEntity bufHttpEntity = new BufferedHttpEntity(entity);
                    fbAvatarBitmap = BitmapFactory.decodeStream(bufHttpEntity.getContent());

                    request.abort();
                } catch (MalformedURLException e) {

                    e.printStackTrace();
                } catch (IOException e) {

                    e.printStackTrace();
                } finally {
                    // Shutting the client down releases its connection, also when the request failed.
                    client.getConnectionManager().shutdown();
                }

                return fbAvatarBitmap;
            }

            @Override
            protected void onPostExecute(Bitmap result) {

                mFacebookListener.onFacebookImageDownloaded(result, facebookID);
            }
        };
        task.execute();
    }

    // Delete a request after we've handled it
    public static void deleteRequest(Context context, final String inRequestId) {

        // The request id is used as the Graph path to delete, and the empty callback ignores the
        // outcome.
        Request requestDelete = new Request(Session.getActiveSession(), inRequestId, null, HttpMethod.DELETE,
                new Request.Callback() {
                    public void onCompleted(Response response) {
                    }
                });

        Request.executeBatchAsync(requestDelete);
    }

    // Get information about a request the user received.
    public static void getRequestData(final Context context, final String inRequestId) {

        // Loads the request object by id and shows a toast describing it; afterwards the request
        // is deleted unless processError was set.
        Request request = new Request(Session.getActiveSession(), inRequestId, null, HttpMethod.GET,
                new Request.Callback() {
                    public void onCompleted(Response response) {

                        GraphObject graphObject = response.getGraphObject();
                        FacebookRequestError error = response.getError();

                        boolean processError = false;
                        // A request that fails to load shows the error text and is kept.
                        String message = "Incoming request";

                        if (graphObject != null) {
                            if (graphObject.getProperty("data") != null) { // Successful request

                                // Set before parsing so that a JSONException leaves this error
                                // text in place; a successful parse overwrites it with the gift
                                // message.
                                message = "Error getting request info";
                                try {
                                    // The data property is read as a JSON string that holds
                                    // badge_of_awesomeness and social_karma, and from is read as
                                    // an object holding the sender's name.
                                    JSONObject dataObject = new JSONObject((String) graphObject.getProperty("data"));

                                    String badge = dataObject.getString("badge_of_awesomeness");
                                    String karma = dataObject.getString("social_karma");

                                    JSONObject fromObject = (JSONObject) graphObject.getProperty("from");
                                    String sender = fromObject.getString("name");

                                    String title = sender + " sent you a gift";
                                    // For sender Sam, badge 3 and karma 5, the toast reads Sam
                                    // sent you a gift, then a blank line, then Badge: 3 Karma: 5.
                                    message = title + "\n\nBadge: " + badge + " Karma: " + karma;

                                } catch (JSONException e) {
                                    processError = true;
                                }
                            }
                        } else if (error != null) { // Error getting request info
                            message = "Error getting request info";
                            processError = true;
                        }

                        Toast.makeText(context.getApplicationContext(), message, Toast.LENGTH_LONG).show();

                        // processError also stays false when the object has no data, or when
                        // neither an object nor an error came back, so the request is deleted in
                        // those cases too.
                        if (!processError) {
                            deleteRequest(context, inRequestId);
                        }
                    }
                });

        Request.executeBatchAsync(request);
    }
}
