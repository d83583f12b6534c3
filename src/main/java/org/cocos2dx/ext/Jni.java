/*
 * Returns the game activity that GameContext holds, or null before one is set.
 */
package org.cocos2dx.ext;

import android.app.Activity;

import org.dalvaria.util.GameContext;

public class Jni {

    public static Activity getGameActivity() {
        return GameContext.getGameInstance();
    }
}
