// Stand-in for Unity's com.unity3d.player.UnityPlayer (the engine's Java side): records what it was sent.
package com.unity3d.player;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Unity hands UnitySendMessage(gameObject, method, message) to a script of the game; here each call is kept as
 * {gameObject, method, message}, in order.
 */
public class UnityPlayer {
    public static final List<String[]> sent = new CopyOnWriteArrayList<>();

    public static void UnitySendMessage(String gameObject, String method, String message) {
        sent.add(new String[] {gameObject, method, message});
    }
}
