// Stand-in for the phone's com.siemens.mp API: hands on to MIDP 2's TiledLayer.
package com.siemens.mp.color_game;

import javax.microedition.lcdui.Image;

public class TiledLayer extends javax.microedition.lcdui.game.TiledLayer
{
    public TiledLayer(int columns, int rows, Image image, int tileWidth, int tileHeight)
    {
        super(columns, rows, image, tileWidth, tileHeight);
    }
}
