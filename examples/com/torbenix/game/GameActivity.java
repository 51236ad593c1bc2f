/*
 * Starts the engine when it is created: after the platform's onCreate, it hands itself to the
 * EjoySDK singleton's onCreate.
 */
package com.torbenix.game;

import android.app.Activity;
import android.os.Bundle;

import com.torbenix.ejoysdk.EjoySDK;

/**
 * The game's start activity, which the game (not part of this program) holds: it starts the
 * engine as a game does. sdkconfig.json and the manifest name it as game_start_activity.
 */
public class GameActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        EjoySDK.getInstance().onCreate(this);
    }
}
