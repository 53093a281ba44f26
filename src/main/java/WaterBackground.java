/*
 * Scrolls a backdrop of tree and beach strips sideways with the wind and up or down with the
 * player. Each strip is four sprites placed in a/b/a/b order, so their positions repeat after two
 * spacings and the offset can wrap. runFrame advances one scroll counter per speed and places the
 * sprites, and center sets the vertical offset. setTheme swaps new images into the existing
 * sprites, which addForeground appends to a LayerManager.
 */
import com.siemens.mp.color_game.Layer;
import com.siemens.mp.color_game.LayerManager;
import com.siemens.mp.color_game.Sprite;

import javax.microedition.lcdui.Image;

public class WaterBackground
{
    /**
     * Scroll rates in 1/256 units, where 256 is 1.0; runFrame places the trees by the last entry
     * and the beach by the one before it.
     */
    public int waterspeed[] = {256, 307, 358, 409, 460, 512, 563};
    
    private Sprite treeimage[];
    private Sprite beachimage[];
    /**
     * One counter per speed, scaled so that shifting right by 8 gives pixels.
     */
    private int scroll[] = new int[waterspeed.length];
    public int yoffset;
    public int theme;
        
    WaterBackground()
    {
        treeimage = new Sprite[4];
        Image i0 = GameAssets.loadImage("water_tree_0a.kspr");
        Image i1 = GameAssets.loadImage("water_tree_0b.kspr");
        treeimage[0] = new Sprite(i0);
        treeimage[0].setVisible(true);
        treeimage[1] = new Sprite(i1);
        treeimage[1].setVisible(true);
        treeimage[2] = new Sprite(i0);
        treeimage[2].setVisible(true);
        treeimage[3] = new Sprite(i1);
        treeimage[3].setVisible(true);
        
        beachimage = new Sprite[4];        
        i0 = GameAssets.loadImage("water_beach_0a.kspr");
        i1 = GameAssets.loadImage("water_beach_0b.kspr");
        beachimage[0] = new Sprite(i0);
        beachimage[0].setVisible(true);
        beachimage[1] = new Sprite(i1);
        beachimage[1].setVisible(true);
        beachimage[2] = new Sprite(i0);
        beachimage[2].setVisible(true);
        beachimage[3] = new Sprite(i1);
        beachimage[3].setVisible(true);
    }
    
    /**
     * Loads the theme's images into the existing sprites, so sprites already added by
     * addForeground keep their place and show the new art.
     */
    public void setTheme(int theme)
    {
        this.theme = theme;
        Image i0 = GameAssets.loadImage("water_tree_" + theme + "a.kspr");
        treeimage[0].setImage(i0, i0.getWidth(), i0.getHeight());
        treeimage[2].setImage(i0, i0.getWidth(), i0.getHeight());
        i0 = GameAssets.loadImage("water_tree_" + theme + "b.kspr");
        treeimage[1].setImage(i0, i0.getWidth(), i0.getHeight());
        treeimage[3].setImage(i0, i0.getWidth(), i0.getHeight());
        
        i0 = GameAssets.loadImage("water_beach_" + theme + "a.kspr");
        beachimage[0].setImage(i0, i0.getWidth(), i0.getHeight());
        beachimage[2].setImage(i0, i0.getWidth(), i0.getHeight());
        i0 = GameAssets.loadImage("water_beach_" + theme + "b.kspr");
        beachimage[1].setImage(i0, i0.getWidth(), i0.getHeight());
        beachimage[3].setImage(i0, i0.getWidth(), i0.getHeight());
    }
    
    public void addForeground(LayerManager layermanager)
    {
        for (int i=0; i<treeimage.length; i++)
            layermanager.append(treeimage[i]);
        for (int i=0; i<beachimage.length; i++)
            layermanager.append(beachimage[i]);    
    }
    
    public void reset()
    {
        // Only the scroll counters are zeroed; yoffset keeps its value until center runs.
        for (int i=0; i<scroll.length; i++)
            scroll[i] = 0;
    }
    
    public void center(int playerY)
    {
        // Uses the same limits as GameLayers.center: 0 below 40, 64 above 104, and playerY-40 in
        // between.
        if (playerY < (144 - 160 + 56))
            yoffset = 0;
        else
        if (playerY > (160 - 56))
            yoffset = 64;
        else
        yoffset = playerY-(144 - 160 + 56);
    }    
    
    public void runFrame(int wind)
    {
        for (int i=0; i<scroll.length; i++)
            scroll[i] += (wind*waterspeed[i])>>8;
        
        int y = 144 - yoffset - 32;
        // The tree sprites are 88 apart, so the a/b pair repeats every 176 and the offset wraps
        // modulo 176; a counter of 45056 (176 pixels) gives x 0 again.
        int x = -((scroll[scroll.length-1]>>8) % 176);
        treeimage[0].setPosition(x, y);
        treeimage[1].setPosition(x+88, y);
        treeimage[2].setPosition(x+88*2, y);
        treeimage[3].setPosition(x+88*3, y);
        
        // The beach strip sits 8 pixels lower than the trees and moves with the same vertical
        // offset.
        y = 144 - yoffset - 24;
        // The beach sprites are 61 apart, which gives a 122-pixel period.
        x = -((scroll[scroll.length-2]>>8) % 122);
        beachimage[0].setPosition(x, y);
        beachimage[1].setPosition(x+61, y);
        beachimage[2].setPosition(x+122, y);
        beachimage[3].setPosition(x+61*3, y);
    }
   
}
