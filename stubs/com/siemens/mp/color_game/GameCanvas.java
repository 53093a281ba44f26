// Stand-in for the phone's com.siemens.mp API: a plain Canvas, so every key reaches keyPressed.
package com.siemens.mp.color_game;

import javax.microedition.lcdui.Canvas;

public abstract class GameCanvas extends Canvas
{
    protected GameCanvas(boolean suppressKeyEvents)
    {
    }

    /** The game paints straight in paint(), so flushing asks for a repaint. */
    public void flushGraphics()
    {
        repaint();
    }
}
