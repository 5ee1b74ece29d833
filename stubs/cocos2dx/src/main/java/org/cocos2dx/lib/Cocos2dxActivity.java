// Stand-in for the Cocos2d-x host program (a game engine no registry serves): the game's activity,
// which hands itself out as the context of the running game.
package org.cocos2dx.lib;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;

public class Cocos2dxActivity extends Activity {

    private static Context context;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        context = this;
    }

    /** The running game's activity, or null before one is created. */
    public static Context getContext() {
        return context;
    }
}
