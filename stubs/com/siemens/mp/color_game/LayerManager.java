// Stand-in for the phone's com.siemens.mp API: hands on to MIDP 2's LayerManager.
package com.siemens.mp.color_game;

public class LayerManager extends javax.microedition.lcdui.game.LayerManager
{
}
