// Stand-in for the phone's com.siemens.mp API: hands on to MIDP 2's LayerManager.
package com.siemens.mp.color_game;

import javax.microedition.lcdui.Graphics;

public class LayerManager extends javax.microedition.lcdui.game.LayerManager
{
    private int viewX, viewY, viewWidth, viewHeight;

    public void setViewWindow(int x, int y, int width, int height)
    {
        viewX = x;
        viewY = y;
        viewWidth = width;
        viewHeight = height;
        super.setViewWindow(x, y, width, height);
    }

    /** The phone draws the layers moved by (x, y) inside the view window, which stays in place. */
    public void paint(Graphics g, int x, int y)
    {
        super.setViewWindow(viewX - x, viewY - y, viewWidth, viewHeight);
        super.paint(g, viewX, viewY);
    }
}
