/*
 * Reads a level resource from /levels/ into a new GameLayers, building a Sprite for each object
 * record and tracking the level's right edge. The stream holds a theme int and then an element
 * count, which sizes the GameLayers. Six groups follow, each an int count and then that many
 * records. Any exception, such as a missing or short resource, is only printed; gameholder stays
 * null if this happens before the count is read, or partly filled if it happens after.
 */
import com.siemens.mp.color_game.Sprite;

import java.io.DataInputStream;
import java.io.InputStream;

import javax.microedition.lcdui.Image;

public class LevelLoader
{
    private String levelName;
    public GameLayers gameholder;
    public int theme;
    private int maxWidth;
    /**
     * The largest x, in 16.16, among objects in row 1.
     */
    public int max_x;

    public LevelLoader(String name, int layerSpeed[])
    {
        levelName = name;

        try
        {
            InputStream is = name.getClass().getResourceAsStream("/levels/" + name);
            DataInputStream dis = new DataInputStream(is);
	    System.gc();
            theme = dis.readInt();
            int length = dis.readInt();
            gameholder = new GameLayers(layerSpeed, length);
	    System.gc();

            for (int i=0; i<6; i++)
            {
	        int numobj = dis.readInt();
	        for (int j=0; j<numobj; j++)
                    readObject(gameholder, dis);
            }
            dis.close();
	    System.gc();
	}
	catch (Exception e)
	{
	    System.out.println(e + " level");
	}
    }
    
    public void dealloc()
    {
	gameholder.dealloc();
	gameholder=null;
    }
    
    public int getLength()
    {
	return maxWidth;
    }

    private void readObject(GameLayers holder, DataInputStream dis)
        throws Exception
    {
 	// Each record holds an unsigned type byte, a signed 16-bit x in pixels, an unsigned row byte
 	// and a fourth byte.
 	int type = dis.read();
 	int x    = dis.readShort();
	int y    = dis.read();
        int b3   = dis.read();

	Image img = GameAssets.getSprite(type);
	int width = img.getWidth();
        // maxWidth keeps the largest right edge in 16.16; for example, an object at x 300 that is
        // 20 pixels wide gives 320<<16.
        if ((x+width)<<16 > maxWidth)
            maxWidth = (x+width)<<16;

	Sprite mapobj = null;
	int type_orig = type;
	byte width_tmp = 0;
	// Types 16 to 30 are stored as TYPE_ROCK, but the sprite choice below still tests the original
	// type, and the shark and barrel branches restore it.
	if ((type >= 16) && (type <= 30))
    	    type = SkiCanvas.TYPE_ROCK;
	if (type_orig == SkiCanvas.TYPE_COIN)
	{
    	    // Coins, powerups, sharks and barrels are framed sprites, and their frame width is the
    	    // width passed to add; the types given a collision rectangle pass 0.
    	    mapobj = new Sprite(img,7,7);
	    width_tmp = 7;
	}
	else if (type_orig == SkiCanvas.TYPE_POWERUP)
	{
    	    mapobj = new Sprite(img,20,20);
	    width_tmp = 20;
	}
	else if (type_orig == SkiCanvas.TYPE_JUMP)
	{
    	    mapobj = new Sprite(img);
    	    mapobj.setCollisionRectangle(5,7,5,11);
	}
	else if (type_orig == SkiCanvas.TYPE_SHARK)
	{
    	    mapobj = new Sprite(img,17,13);
	    width_tmp = 17;
	    type = type_orig;
	}
	else if (type_orig == SkiCanvas.TYPE_BARREL)
	{
    	    mapobj = new Sprite(img,26,19);
	    width_tmp = 26;
	    type = type_orig;
	}
	else if (type_orig == SkiCanvas.TYPE_ISLAND1)
	{
    	    mapobj = new Sprite(img);
    	    mapobj.setCollisionRectangle(0,13,24,11);
	}
	else if (type_orig == SkiCanvas.TYPE_ISLAND2)
	{
    	    mapobj = new Sprite(img);
    	    mapobj.setCollisionRectangle(0,13,24,11);
	}
	else if (type_orig == SkiCanvas.TYPE_FLAG0)
	{
    	    mapobj = new Sprite(img);
    	    mapobj.setCollisionRectangle(0,4,14,9);
	}
	else if (type_orig == SkiCanvas.TYPE_FLAG1)
	{
    	    mapobj = new Sprite(img);
    	    mapobj.setCollisionRectangle(0,4,14,9);
	}
	else if (type_orig == SkiCanvas.TYPE_LOG2)
	{
    	    mapobj = new Sprite(img);
    	    mapobj.setCollisionRectangle(4,7,53,16);
	}
	else
	{
	    mapobj = new Sprite(img);
	    width_tmp = (byte)mapobj.getWidth();
	}
	mapobj.setPosition(x, y*24);
	// add places the sprite again from the same x and row; the row must index one of the holder's
	// layer managers.
	holder.add((byte)type, x<<16, (byte)y, mapobj, width_tmp);

        if (y == 1)
	    if ((x<<16) > max_x)
	        max_x = x<<16;
    }
}
