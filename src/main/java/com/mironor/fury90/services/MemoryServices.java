/*
 * Static helpers that save the user id, team name and fans count in private SharedPreferences so
 * that any screen can read them back. Writes use apply, which updates the in-memory values at once
 * and saves them to disk in the background.
 */
package com.mironor.fury90.services;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;

public class MemoryServices {

    public static void setUserID(Context context, String user_id){

        SharedPreferences mySharedPreferences = context.getSharedPreferences("USER",
                Activity.MODE_PRIVATE);

        SharedPreferences.Editor editor = mySharedPreferences.edit();
        editor.putString("USER_ID",user_id);
        editor.apply();
    }

    public static String getUserID(Context context){

        SharedPreferences settings = context.getSharedPreferences("USER", Context.MODE_PRIVATE);
        // Returns an empty string while no id has been stored.
        return settings.getString("USER_ID", "");
    }

    public static void setTeamName(Context context, String team_name){

        SharedPreferences mySharedPreferences = context.getSharedPreferences("USER",
                Activity.MODE_PRIVATE);

        SharedPreferences.Editor editor = mySharedPreferences.edit();
        editor.putString("TEAM_NAME",team_name);
        editor.apply();
    }

    public static String getTeamName(Context context){

        SharedPreferences settings = context.getSharedPreferences("USER", Context.MODE_PRIVATE);
        return settings.getString("TEAM_NAME", "");
    }

    /**
     * The fans count is kept in a separate APP preferences file, while the user id and team name
     * are kept under USER; getFansCount returns 0 until the count is first set.
     */
    public static void setFansCount(Context context, int fans_count){

        SharedPreferences mySharedPreferences = context.getSharedPreferences("APP",
                Activity.MODE_PRIVATE);

        SharedPreferences.Editor editor = mySharedPreferences.edit();
        editor.putInt("FANS_COUNT",fans_count);
        editor.apply();
    }

    public static int getFansCount(Context context){

        SharedPreferences settings = context.getSharedPreferences("APP", Context.MODE_PRIVATE);
        return settings.getInt("FANS_COUNT", 0);
    }
}
