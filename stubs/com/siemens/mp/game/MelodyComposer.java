// Stand-in for the phone's com.siemens.mp API: collects the notes and tempo of a jingle.
package com.siemens.mp.game;

import java.util.Vector;

public class MelodyComposer
{
    private final Vector notes = new Vector();
    private int bpm;

    public void setBPM(int bpm)
    {
        this.bpm = bpm;
    }

    public void appendNote(int note, int length)
    {
        notes.addElement(new int[] {note, length});
    }

    public Melody getMelody()
    {
        int[][] copy = new int[notes.size()][];
        notes.copyInto(copy);
        return new Melody(copy, bpm);
    }
}
