/*
 * Lets the user pick a team name, submits it to the server, and moves on to the kick-off screen
 * once the name is accepted. The text watcher enables the submit button only while the field is
 * non-empty. A click shows the loading dialog and passes the stored user id, the typed name and
 * mSetTeamNameHandler to WebServices.userTeamName. The handler later reads the reply and dismisses
 * the dialog. It then flags the name as taken, shows a toast, or saves the fans count and team
 * name to MemoryServices and finishes.
 */
package com.mironor.fury90.login;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.mironor.fury90.R;
import com.mironor.fury90.services.MemoryServices;
import com.mironor.fury90.services.WebServices;
import com.mironor.fury90.utilities.Constants;
import com.mironor.fury90.utilities.TransparentProgressDialog;

import org.json.JSONException;
import org.json.JSONObject;

public class TeamNameActivity extends Activity {

    /**
     * mImageWrongTeam and mTxtTeamNameTaken become visible only after a NOK2 status, and are
     * hidden again before each new submission and on success.
     */
    private ImageView mImageWrongTeam;
    private ImageView mImageEditTeam;
    private TextView mTxtTeamNameTaken;

    /**
     * Shown while a name is being validated; the reply handler acts only while this dialog is
     * still showing.
     */
    private TransparentProgressDialog mLoadingDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_team_name);

        final ImageView imageBtnSetTeamName = findViewById(R.id.image_btn_set_team);
        final EditText editTeamName = findViewById(R.id.edit_team_name);
        mTxtTeamNameTaken = findViewById(R.id.txt_team_name_taken);
        mImageWrongTeam = findViewById(R.id.image_wrong_team);
        mImageEditTeam = findViewById(R.id.image_edit_team);

        mTxtTeamNameTaken.setVisibility(View.INVISIBLE);
        mImageWrongTeam.setVisibility(View.INVISIBLE);

        // Fonts
        Typeface tfBoldItalic = Typeface.createFromAsset(getAssets(), Constants.PATH_FONT_TITILIUM_BOLD_ITALIC);
        mTxtTeamNameTaken.setTypeface(tfBoldItalic);

        Typeface tfLight = Typeface.createFromAsset(getAssets(), Constants.PATH_FONT_TITILIUM_LIGHT);
        editTeamName.setTypeface(tfLight);

        //Loading Dialog
        mLoadingDialog = new TransparentProgressDialog(this, R.drawable.ic_loading);

        // Only afterTextChanged does any work: every edit re-evaluates the button, so a name of
        // one space (length 1) enables it. The watcher fires only on edits, so the button is
        // disabled explicitly at the end of onCreate for the empty starting field.
        editTeamName.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i2, int i3) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i2, int i3) {

            }

            @Override
            public void afterTextChanged(Editable editable) {

                if (editTeamName.getText().toString().length() > 0) {
                    imageBtnSetTeamName.setEnabled(true);
                } else {
                    imageBtnSetTeamName.setEnabled(false);
                }
            }
        });

        imageBtnSetTeamName.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // Clears the taken-name markers from an earlier attempt so they do not stay on
                // screen while a new name is checked.
                mTxtTeamNameTaken.setVisibility(View.INVISIBLE);
                mImageWrongTeam.setVisibility(View.INVISIBLE);
                mImageEditTeam.setImageResource(R.drawable.ic_edit_team);

                if (!editTeamName.getText().toString().equals("")) {
                    // Loading dialog
                    mLoadingDialog.show();
                    mLoadingDialog.tv.setText(getString(R.string.validating_team_name));

                    // The call does not return a result; the outcome arrives later as a Message on
                    // mSetTeamNameHandler.
                    WebServices.userTeamName(MemoryServices.getUserID(getBaseContext()), editTeamName.getText().toString(), mSetTeamNameHandler);
                } else
                    Toast.makeText(getBaseContext(), getString(R.string.specify_team_name), Toast.LENGTH_SHORT).show();
            }
        });

        // Default
        imageBtnSetTeamName.setEnabled(false);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.teamname, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        return super.onOptionsItemSelected(item);
    }

    /**
     * Receives the outcome of WebServices.userTeamName on the activity's thread. It reads the
     * server reply from the bundle key response and the submitted name from teamName; a missing
     * bundle counts as an empty reply.
     */
    private Handler mSetTeamNameHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {

            String response;
            String teamName;
            Bundle bundle = msg.getData();

            if (bundle != null)
                response = bundle.getString("response");
            else
                response = "";

            if (bundle != null)
                teamName = bundle.getString("teamName");
            else
                teamName = "";

            // A reply that arrives after the dialog is gone is dropped without any UI change.
            if (mLoadingDialog.isShowing()) {

                mLoadingDialog.dismiss();

                // An empty reply and the literal text no connection both end in the no-connection
                // toast; anything else is parsed as JSON.
                if (!response.equals("") && !response.equals("no connection")) {

                    try {
                        JSONObject jsonObject = new JSONObject(response);

                        // A reply without a status field throws JSONException and ends in the
                        // server-error toast. A status other than NOK1, NOK2 or OK leaves the
                        // screen as it is, apart from the dismissed dialog.
                        String status = jsonObject.getString("status");

                        if (status.equals("NOK1")) {
                            Toast.makeText(getBaseContext(), getString(R.string.invalid_parameters), Toast.LENGTH_SHORT).show();
                        }

                        if (status.equals("NOK2")) {
                            mTxtTeamNameTaken.setVisibility(View.VISIBLE);
                            mImageWrongTeam.setVisibility(View.VISIBLE);
                            mImageEditTeam.setImageResource(R.drawable.ic_wrong_team_name);
                        }

                        if (status.equals("OK")) {

                            // Read before anything is saved, so an OK reply that lacks fansCount
                            // stores nothing and shows the server-error toast instead.
                            int fans_count = jsonObject.getInt("fansCount");

                            mTxtTeamNameTaken.setVisibility(View.INVISIBLE);
                            mImageWrongTeam.setVisibility(View.INVISIBLE);
                            mImageEditTeam.setImageResource(R.drawable.ic_edit_team);

                            MemoryServices.setFansCount(getBaseContext(), fans_count);
                            // The stored name is the one echoed back in the bundle, not one read
                            // again from the text field.
                            MemoryServices.setTeamName(getBaseContext(), teamName);

                            // Go to KickOff activity
                            Intent i = new Intent(getBaseContext(), KickOffActivity.class);
                            // CLEAR_TOP brings forward an existing KickOffActivity lower in the
                            // task and clears the activities above it; finishing this activity
                            // keeps it off the back stack.
                            i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                            TeamNameActivity.this.startActivity(i);
                            TeamNameActivity.this.finish();
                        }

                    } catch (JSONException ex) {
                        ex.printStackTrace();
                        Toast.makeText(getBaseContext(), getString(R.string.server_error), Toast.LENGTH_SHORT).show();
                    }
                } else
                    Toast.makeText(getBaseContext(), getString(R.string.no_connection), Toast.LENGTH_SHORT).show();
            }
        }
    };
}
