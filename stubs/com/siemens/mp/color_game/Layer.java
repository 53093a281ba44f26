// Stand-in for the phone's com.siemens.mp API. The game only imports it; its layers are MIDP 2's.
package com.siemens.mp.color_game;

public abstract class Layer
{
}
