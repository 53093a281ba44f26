// Stand-in for the phone's com.siemens.mp API: the speaker, which only shows what it would play.
package com.siemens.mp.media;

public class Player
{
    private final String locator;
    private final int length;
    private int loopCount = 1;

    Player(String locator, int length)
    {
        this.locator = locator;
        this.length = length;
    }

    public void setLoopCount(int count)
    {
        loopCount = count;
    }

    public void start()
    {
        System.out.println("player: " + locator + " (" + length + " bytes) x" + loopCount);
    }

    public void stop()
    {
    }
}
