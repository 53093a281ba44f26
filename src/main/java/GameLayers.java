/*
 * Holds a level's scrolling map objects, each in one of several LayerManagers that scroll sideways
 * at their own speed and share one vertical camera offset. add fills parallel arrays, indexed by
 * element number, and appends the sprite to its layer. remove hides an element and reset shows it
 * again; neither takes the sprite out of its manager. move shifts every layer by the scroll step
 * times that layer's speed factor, and paint draws the managers in array order. X positions and
 * layer offsets are 16.16 fixed point and are shifted right by 16 before they reach sprites or
 * managers.
 */
import com.siemens.mp.color_game.LayerManager;
import com.siemens.mp.color_game.Sprite;

import javax.microedition.lcdui.Graphics;

public class GameLayers
{
    private int layerSpeedFactors[];
    public LayerManager layermanager[];
    public int numelements;
    public byte gameelement_type[];
    public byte gameelement_width[];
    public Sprite gameelement_sprite[];
    public int gameelement_x[];
    public byte curelement;
    /**
     * The layer index of each element, which also sets its y to layer*24; remove adds 10 to it as
     * a hidden mark, and reset takes the 10 off again.
     */
    public byte gameelement_layer[];
    private int cameraY;
    public int layerspeedLUT[];
    /**
     * The horizontal offset of each layer in 16.16 fixed point; move lowers it and reset sets it
     * to zero.
     */
    public int layerposition[];

    /**
     * One manager is made per speed factor; numelements sizes the element arrays and so caps how
     * many add calls fit.
     */
    GameLayers(int layerSpeedFactor[], int numelements)
    {
        layermanager = new LayerManager[layerSpeedFactor.length];
	this.numelements = numelements;
        for (int i=0; i<layerSpeedFactor.length; i++)
        {
            layermanager[i] = new LayerManager();
            layermanager[i].setViewWindow(0,0,GameAssets.WindowSizeWidth,GameAssets.WindowSizeHeight);
        }
        layerSpeedFactors = layerSpeedFactor;

        layerspeedLUT  = new int[layerSpeedFactor.length];
        layerposition  = new int[layerSpeedFactor.length];

	gameelement_type = new byte[numelements];
	gameelement_x = new int[numelements];
	gameelement_width = new byte[numelements];
	gameelement_layer = new byte[numelements];
	gameelement_sprite = new Sprite[numelements];
        curelement = 0;
    }
    
    public void dealloc()
    {
	for (int i = 0;i < numelements; i++)
	{
	    // Remove the sprite from its layer
	    Sprite sprite = gameelement_sprite[i];
	    // Entries whose stored layer no longer indexes a manager, as after remove adds 10, stay in
	    // their manager.
	    if ((gameelement_layer[i]<layermanager.length)&&(gameelement_layer[i]>-1))
	        layermanager[gameelement_layer[i]].remove(sprite);
	}
	layermanager=null;
	gameelement_type = null;
	gameelement_width = null;
	gameelement_sprite = null;
	gameelement_x = null;
	gameelement_layer = null;
	layerSpeedFactors = null;
        layerspeedLUT = null;
        layerposition = null;
    }


    public void reset()
    {
	for (int i = 0;i < numelements; i++)
	{
	    if (gameelement_layer[i] >= 10)
	        gameelement_layer[i] -= 10;
	    gameelement_sprite[i].setVisible(true);
	    gameelement_sprite[i].setPosition( gameelement_x[i]>>16, gameelement_layer[i]*24);
	}
        for (int i=0; i<layerposition.length; i++)
            layerposition[i] = 0;
    }

    public void remove (int index)
    {
        gameelement_layer[index] += 10;
	gameelement_sprite[index].setVisible(false);
    }
    
    public void add (byte type, int xfixed, byte layer_y, Sprite mapobj, byte width)
    {
        gameelement_width[curelement] = width;
      
	gameelement_type[curelement] = type;
	gameelement_x[curelement] = xfixed;
	gameelement_sprite[curelement] = mapobj;
	gameelement_layer[curelement] = layer_y;
	mapobj.setPosition(xfixed >> 16, layer_y*24);
	curelement++;                        
	layermanager[layer_y].append(mapobj);
    }

    public void center(int playerY)
    {
        // 144-160+56 is 40, so cameraY is 0 below 40, 64 above 104, and playerY-40 in between; for
        // example, playerY 70 gives 30.
        if (playerY < (144 - 160 + 56))
            cameraY = 0;
        else
        if (playerY > (160 - 56))
            cameraY = 64;
        else
        cameraY = playerY-(144 - 160 + 56);
    }

    public void move(int deltaX)
    {
        for (int i=0; i<layerSpeedFactors.length; i++)
        {
            // The speed factor times deltaX is a 16.16 step; for example, a factor of 32768 with
            // deltaX 2 moves the layer one pixel left.
            layerspeedLUT[i]  = deltaX*layerSpeedFactors[i];
            layerposition[i] -= layerspeedLUT[i];
        }
    }

    public void paint(Graphics graphics)
    {
        // Later managers paint over earlier ones; the negative camera offset shifts the content up
        // by cameraY.
        for (int i=0; i<layermanager.length; i++)
            layermanager[i].paint(graphics, layerposition[i]>>16, -cameraY);
    }
}
