/*
 * Starts the game, waits for the splash Canvas, and then checks the main menu's seven entries in
 * order.
 */
import static org.junit.jupiter.api.Assertions.assertEquals;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.List;

import org.junit.jupiter.api.Test;

class StartTest
{
    @Test
    void splashThenMainMenu()
    {
        Phone.start();
        Phone.waitFor(Canvas.class, null);
        List menu = Phone.menu();
        String[] entries = {"Start game", "High scores", "Help", "About", "Options", "Completed", "Exit"};
        assertEquals(entries.length, menu.size());
        for (int i = 0; i < entries.length; i++)
            assertEquals(entries[i], menu.getString(i));
    }
}
