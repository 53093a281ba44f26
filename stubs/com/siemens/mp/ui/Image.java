// Stand-in for the phone's com.siemens.mp API: builds MIDP 2 images from the phone's byte pixels.
package com.siemens.mp.ui;

public class Image
{
    /**
     * One byte a pixel, row by row, read as 3-3-2 RGB: bits 7..5 red, 4..2 green, 1..0 blue.
     * The mode (5 in the game) names that one-byte format.
     */
    public static javax.microedition.lcdui.Image createRGBImage(byte[] data, int width, int height, int mode)
    {
        int[] rgb = new int[width * height];
        for (int i = 0; i < rgb.length; i++)
        {
            int b = data[i] & 0xFF;
            rgb[i] = 0xFF000000 | ((b >> 5) * 255 / 7) << 16 | ((b >> 2 & 7) * 255 / 7) << 8 | (b & 3) * 255 / 3;
        }
        return javax.microedition.lcdui.Image.createRGBImage(rgb, width, height, false);
    }
}
