// Stand-in for the phone's com.siemens.mp API: the buzzer; play() shows the jingle on the console.
package com.siemens.mp.game;

public class Melody
{
    final int[][] notes;
    final int bpm;

    Melody(int[][] notes, int bpm)
    {
        this.notes = notes;
        this.bpm = bpm;
    }

    public void play()
    {
        System.out.println("melody: " + notes.length + " notes at " + bpm + " bpm");
    }
}
