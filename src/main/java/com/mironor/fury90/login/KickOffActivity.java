/*
 * Fills the layout's two text views once, in onCreate, from values MemoryServices keeps; the count
 * goes through the fans_count format string, so 120 shows as "Fans: 120" in TeamNameActivityTest.
 */
package com.mironor.fury90.login;

import android.app.Activity;
import android.os.Bundle;
import android.widget.TextView;

import com.mironor.fury90.R;
import com.mironor.fury90.services.MemoryServices;

/**
 * Kick-off screen: shows the team name and fans count saved by TeamNameActivity.
 */
public class KickOffActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_kick_off);

        ((TextView) findViewById(R.id.txt_team_name)).setText(MemoryServices.getTeamName(this));
        ((TextView) findViewById(R.id.txt_fans_count)).setText(getString(R.string.fans_count, MemoryServices.getFansCount(this)));
    }
}
