/*
 * Stand-in for Unity's UnityPlayerActivity (not served), the activity a Unity game's own activity
 * extends. Unity's draws the game in a player view; here there is no game to draw.
 */
package com.unity3d.player;

import android.app.Activity;

public class UnityPlayerActivity extends Activity {
}
