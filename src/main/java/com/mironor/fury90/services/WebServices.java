package com.mironor.fury90.services;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.mironor.fury90.utilities.Constants;

import java.io.IOException;
import java.util.Arrays;

import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.util.EntityUtils;

/**
 * Calls to the game's server; each runs in the background and hands the reply to the handler.
 */
public class WebServices {

    /**
     * Sends the handler "response" (the reply's body, or "no connection" when the server can't be
     * reached) and "teamName".
     */
    public static void userTeamName(final String userId, final String teamName, final Handler handler) {

        // Each call starts its own thread. The reply reaches whatever thread owns the handler's
        // looper, so callers pass a handler bound to the thread that should see it.
        new Thread(new Runnable() {
            @Override
            public void run() {

                String response;
                try {
                    HttpPost request = new HttpPost(Constants.URL_WEB_SERVICES + "userTeamName");
                    request.setEntity(new UrlEncodedFormEntity(Arrays.asList(
                            new BasicNameValuePair("user_id", userId),
                            new BasicNameValuePair("team_name", teamName)), "UTF-8"));
                    // The body is passed on as it is, whatever the HTTP status.
                    response = EntityUtils.toString(new DefaultHttpClient().execute(request).getEntity());
                } catch (IOException e) {
                    // Only an IOException becomes "no connection". The handler gets exactly one
                    // message either way, with the teamName that was sent.
                    response = "no connection";
                }

                Message msg = handler.obtainMessage();
                Bundle bundle = new Bundle();
                bundle.putString("response", response);
                bundle.putString("teamName", teamName);
                msg.setData(bundle);
                handler.sendMessage(msg);
            }
        }).start();
    }
}
