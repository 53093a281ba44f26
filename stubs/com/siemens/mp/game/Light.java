// Stand-in for the phone's com.siemens.mp API: the backlight, which a PC does not have.
package com.siemens.mp.game;

public class Light
{
    public static void setLightOn()
    {
    }

    public static void setLightOff()
    {
    }
}
