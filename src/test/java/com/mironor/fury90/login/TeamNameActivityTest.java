/*
 * Each test starts GameServer with u1 owning 120 fans and u2 holding "Taken FC", then sets up a
 * fresh TeamNameActivity. submit stores the user id, types the name, clicks the set button and
 * waits until the progress dialog closes, which marks that the server's reply has been handled.
 */
package com.mironor.fury90.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.mironor.fury90.Sandbox;
import com.mironor.fury90.R;
import com.mironor.fury90.services.MemoryServices;
import com.mironor.fury90.utilities.Constants;

import java.net.URI;
import java.util.Map;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import server.GameServer;

/** The team name job through the real WebServices and the game server's stand-in. */
@RunWith(RobolectricTestRunner.class)
public class TeamNameActivityTest {

    private GameServer server;
    private TeamNameActivity activity;

    @Before
    public void setUp() throws Exception {
        // The URL must name a port explicitly: URI.getPort gives -1 otherwise, and the server
        // cannot bind.
        server = new GameServer(URI.create(Constants.URL_WEB_SERVICES).getPort(),
                Map.of("u1", 120), Map.of("u2", "Taken FC"));
        activity = Robolectric.setupActivity(TeamNameActivity.class);
    }

    @After
    public void tearDown() {
        server.stop();
    }

    private void submit(String userId, String teamName) throws InterruptedException {
        MemoryServices.setUserID(activity, userId);
        ((EditText) activity.findViewById(R.id.edit_team_name)).setText(teamName);
        activity.findViewById(R.id.image_btn_set_team).performClick();
        // The dialog must be showing right after the click; waitFor then idles the main looper
        // until the reply's message dismisses it.
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        Sandbox.waitFor(() -> !ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void freeNameIsSavedAndKickOffShowsIt() throws Exception {
        // u1 has 120 fans and nobody holds "Fury FC", so GameServer records the name and answers
        // OK with fansCount 120.
        submit("u1", "Fury FC");

        assertEquals("Fury FC", MemoryServices.getTeamName(activity));
        assertEquals(120, MemoryServices.getFansCount(activity));
        assertTrue(activity.isFinishing());
        Intent next = shadowOf(activity).getNextStartedActivity();
        KickOffActivity kickOff = Robolectric.buildActivity(KickOffActivity.class, next).setup().get();
        assertEquals("Fury FC", ((TextView) kickOff.findViewById(R.id.txt_team_name)).getText().toString());
        assertEquals("Fans: 120", ((TextView) kickOff.findViewById(R.id.txt_fans_count)).getText().toString());
    }

    @Test
    public void nameHeldByAnotherUserIsMarkedTaken() throws Exception {
        // u2 holds "Taken FC", so u1 gets NOK2 and the activity stays open with both taken markers
        // visible.
        submit("u1", "Taken FC");

        assertEquals(View.VISIBLE, activity.findViewById(R.id.txt_team_name_taken).getVisibility());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.image_wrong_team).getVisibility());
        assertFalse(activity.isFinishing());
    }

    @Test
    public void emptyUserIdIsRefused() throws Exception {
        // GameServer answers NOK1 to an empty user id, which the activity must show as the
        // invalid_parameters toast.
        submit("", "Fury FC");

        assertEquals(activity.getString(R.string.invalid_parameters), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void serverDownShowsNoConnection() throws Exception {
        // Nothing listens any more, so the POST throws an IOException and WebServices reports "no
        // connection".
        server.stop();
        submit("u1", "Fury FC");

        assertEquals(activity.getString(R.string.no_connection), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void setButtonIsDisabledWhileNameIsEmpty() {
        View button = activity.findViewById(R.id.image_btn_set_team);
        EditText name = activity.findViewById(R.id.edit_team_name);
        assertFalse(button.isEnabled());
        name.setText("Fury FC");
        assertTrue(button.isEnabled());
        name.setText("");
        assertFalse(button.isEnabled());
    }
}
