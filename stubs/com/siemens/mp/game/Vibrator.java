// Stand-in for the phone's com.siemens.mp API: the vibration motor, shown on the console.
package com.siemens.mp.game;

public class Vibrator
{
    public static void startVibrator()
    {
        System.out.println("vibrator: on");
    }

    public static void stopVibrator()
    {
    }
}
