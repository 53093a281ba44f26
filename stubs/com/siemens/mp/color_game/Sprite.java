// Stand-in for the phone's com.siemens.mp API: hands on to MIDP 2's Sprite.
package com.siemens.mp.color_game;

import javax.microedition.lcdui.Image;

public class Sprite extends javax.microedition.lcdui.game.Sprite
{
    public Sprite(Image image)
    {
        super(image);
    }

    public Sprite(Image image, int frameWidth, int frameHeight)
    {
        super(image, frameWidth, frameHeight);
    }

    public void setCollisionRectangle(int x, int y, int width, int height)
    {
        defineCollisionRectangle(x, y, width, height);
    }
}
