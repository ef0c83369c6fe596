// Stand-in for Unity's player activity, which is not served: a plain Activity that hosts nothing.
package com.unity3d.player;

/**
 * Empty, unlike Unity's, which creates and shows a UnityPlayer.
 */
public class UnityPlayerNativeActivity extends android.app.Activity {
}
