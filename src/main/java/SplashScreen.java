/*
 * Shows three full-screen images in turn, each for about three seconds, then hands the display to
 * the wait screen. The constructor must load the images first; run then swaps currentImage and
 * repaints every 20 ms, while paint draws whatever currentImage holds.
 */
import com.siemens.mp.color_game.GameCanvas;
import com.siemens.mp.media.Player;

import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class SplashScreen extends GameCanvas
{
 /// Fields and variables
 private Image scopeImage;
 private Image currentImage;
 private Image logoImage;
 private Image spareImage;
 private Image titleImage;
 private long  timerStart, timerEnd;
 private int   spareCount;
 private Player jingle;

 /** Constructor */
 public SplashScreen ()
 {
  super   (true);
  // A failed load is only printed, so that image stays null and paint skips it, leaving that phase
  // blank.
  try
   {
    scopeImage = GameAssets.loadImage ("mobilescope.kspr");
    logoImage = GameAssets.loadImage ("siemenslogo.kspr");
    titleImage = GameAssets.loadImage ("titlescreen.kspr");
   }
  catch (Exception e)
  {
   System.out.println(e);
  }
 }
 public void doSplash()
 {
 }

 public void run ()
 {
  try
   {
    currentImage = scopeImage;
    long s, now;
    s = now = System.currentTimeMillis ();
    // Each phase polls the clock rather than sleeping once, so repaint keeps firing; three phases
    // give about 9 seconds in all.
    while (now - s < 3000)
     {
      try    { Thread.sleep (20); }
      catch (Exception e) { ; }
      repaint();         // force repaint
      now = System.currentTimeMillis ();
     }
    currentImage = logoImage;
    s = now = System.currentTimeMillis ();
    while (now - s < 3000)
    {
     try    { Thread.sleep (20); }
     catch (Exception e) { ; }
     repaint();
     now = System.currentTimeMillis ();
    }
    // The jingle starts as the title image appears.
    GameAssets.introJingle.play();
    currentImage = titleImage;
    s = now = System.currentTimeMillis ();
    while (now - s < 3000)
     {
      try    { Thread.sleep (20); }
      catch (Exception e) { ; }
      repaint(  );
      now = System.currentTimeMillis ();
     }
   }
  catch (Exception e) { System.out.println(e); }
  Display.getDisplay (SummerSki.instance).setCurrent( GameAssets.pleasewait );
  // Dropping the image references before System.gc lets their memory be reclaimed once the splash
  // is gone.
  titleImage = null;
  currentImage = null;
  scopeImage = null;
  logoImage = null;
  System.gc();
 }

 public void paint (Graphics g)
 {
  if (currentImage != null) g.  drawImage (currentImage, 0, 0, 0);
 }
}
