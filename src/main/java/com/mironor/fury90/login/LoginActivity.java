/*
 * Passes every lifecycle step, the saved state and each activity result on to FacebookAPI's static
 * methods, so the SDK session follows this activity, and receives the outcomes back through
 * OnFacebookListener. A finished login stores the user's id and asks for that id's picture. Only
 * when the picture arrives is it shown and TeamNameActivity started, while a failed login shows a
 * toast and stays here.
 */
package com.mironor.fury90.login;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.Toast;

import com.facebook.model.GraphUser;
import com.mironor.fury90.R;
import com.mironor.fury90.services.MemoryServices;
import com.mironor.fury90.utilities.FacebookAPI;

/**
 * Start screen: Facebook login, then the user's picture, then TeamNameActivity.
 */
public class LoginActivity extends Activity implements FacebookAPI.OnFacebookListener {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);

        FacebookAPI.onCreate(this, savedInstanceState);

        findViewById(R.id.btn_facebook_login).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // With a token cached from an earlier login, LoginActivityTest reaches
                // onFacebookLoginCompleted without any screen; without one, the SDK starts its own
                // login activity for a result.
                FacebookAPI.onClickLogin(LoginActivity.this);
            }
        });
    }

    @Override
    protected void onStart() {
        super.onStart();
        FacebookAPI.onStart();
    }

    @Override
    protected void onResume() {
        super.onResume();
        FacebookAPI.onResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        FacebookAPI.onPause();
    }

    @Override
    protected void onStop() {
        super.onStop();
        FacebookAPI.onStop();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        FacebookAPI.onDestroy();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        FacebookAPI.onSaveInstanceState(outState);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The SDK's login screen answers here, and the cancelled-login test reaches
        // onFacebookLoginFailed through this forwarding.
        FacebookAPI.onActivityResult(this, requestCode, resultCode, data);
    }

    @Override
    public void onFacebookLoginCompleted(GraphUser user) {
        // Saved before the picture is requested, so the id is already stored when TeamNameActivity
        // opens.
        MemoryServices.setUserID(this, user.getId());
        FacebookAPI.downloadFacebookImage(this, user.getId());
    }

    @Override
    public void onFacebookLoginFailed() {
        Toast.makeText(this, getString(R.string.facebook_login_failed), Toast.LENGTH_SHORT).show();
    }

    @Override
    public void onFacebookImageDownloaded(Bitmap bmp, String facebookID) {
        ((ImageView) findViewById(R.id.image_facebook_picture)).setImageBitmap(bmp);
        // This activity is not finished, so back returns to it.
        startActivity(new Intent(this, TeamNameActivity.class));
    }
}
