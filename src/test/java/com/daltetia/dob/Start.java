package com.daltetia.dob;

import com.daltetia.dob.gomo.GomoServiceProvider;
import com.unity3d.player.UnityPlayer;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.junit.runner.notification.Failure;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import standin.StandInServer;

/**
 * Starts the program: DOBActivity under Robolectric (the Android host here) with the stand-in
 * server, then plays Unity's part for a guest login and prints what reaches Unity.
 * Run with: mvn -B -q test-compile exec:java
 */
@RunWith(RobolectricTestRunner.class)
public class Start {
    public static void main(String[] args) {
        Result result = new JUnitCore().run(Start.class);
        for (Failure failure : result.getFailures()) {
            System.err.println(failure.getTrace());
        }
        System.exit(result.wasSuccessful() ? 0 : 1);
    }

    @Test
    public void guestLogin() throws Exception {
        System.out.println("stand-in server: " + StandInServer.start());
        Robolectric.buildActivity(DOBActivity.class).setup();
        System.out.println("Unity calls GomoServiceProvider.Login()");
        GomoServiceProvider.GetInstance().Login();
        String message = UnityPlayer.nextMessage(10000);
        if (message == null) {
            throw new AssertionError("nothing reached Unity");
        }
        System.out.println("reached Unity: " + message);
    }
}
