/*
 * Drives races in the emulated game with key codes and checks what happens by sampling pixels of
 * the 101x80 screen that Phone paints. The emulator is started once for the class, and the tests
 * run in @Order sequence on it. Each test starts a game from the main menu through newGame and
 * then waits for colours with awaitPixel. Most tests leave through the in-game menu's Exit entry
 * and wait for the main menu again, so that the next test can start from there.
 */
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.List;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.MethodOrderer;
import org.junit.jupiter.api.Order;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.TestMethodOrder;

/** A race on level 1, driven by key codes; each test starts a game from the menu and ends it. */
@TestMethodOrder(MethodOrderer.OrderAnnotation.class)
class GameTest
{
    /**
     * These are 24-bit RGB values, matching Phone.pixel, which masks off the alpha byte; at
     * (32,26) the countdown light goes red, orange, yellow, green, and then shows water once the
     * race runs.
     */
    static final int WATER = 0x4FC5E9, RED = 0xFF0000, ORANGE = 0xFF9100, YELLOW = 0xFFFF00, GREEN = 0x00FF00;
    /**
     * These are the codes handed to keyPressed and keyReleased; PAUSE is the 0 key.
     */
    static final int UP = -1, DOWN = -2, LEFT = -3, RIGHT = -14, SOFT = -4, PAUSE = Canvas.KEY_NUM0;

    @BeforeAll
    static void start()
    {
        // The emulator is shared by every test of the class, so each test must leave the main menu
        // showing for the next one.
        Phone.start();
    }

    static void newGame()
    {
        // Entry 0 of the main menu is "Start game"; menu() returns only once MainMenu.run polls,
        // so the choice is not lost.
        Phone.choose(Phone.menu(), 0);
        Phone.waitFor(Canvas.class, null);
    }

    static void awaitPixel(int x, int y, int colour, int seconds)
    {
        // The polling runs every 100 ms; the failure message names the colour in hex, so 0xFF0000
        // at (32,26) reads "ff0000 at 32,26".
        Phone.await(Integer.toHexString(colour) + " at " + x + "," + y, seconds, () -> Phone.pixel(x, y) == colour);
    }

    static void awaitRace()
    {
        // This waits longer than one countdown colour, so it can be called right after newGame,
        // before the countdown has finished.
        awaitPixel(32, 26, WATER, 8);
    }

    /** The "Pause", "Game over" and "You win" boxes: a white band across the middle. */
    static boolean boxShown()
    {
        // The screen is one int per pixel, row by row, so row 33 starts at index 33 * 101.
        int[] screen = Phone.screen();
        int white = 0;
        for (int x = 0; x < 101; x++)
            if ((screen[33 * 101 + x] & 0xFFFFFF) == 0xFFFFFF)
                white++;
        // At least 30 of the row's 101 pixels must be white.
        return white >= 30;
    }

    static List gameMenu()
    {
        Phone.key(SOFT);
        // The in-game menu has the same title as the main menu, so its size of 4 is what tells the
        // two apart.
        List menu = Phone.waitFor(List.class, "Summer Ski");
        assertEquals(4, menu.size());
        return menu;
    }

    @Test
    @Order(1)
    void startShowsTheCountdownThenTheRace()
    {
        newGame();
        awaitPixel(32, 26, RED, 2);
        awaitPixel(32, 26, ORANGE, 2);
        awaitPixel(32, 26, YELLOW, 2);
        awaitPixel(32, 26, GREEN, 2);
        awaitRace();
        assertEquals(RED, Phone.pixel(20, 40)); // the craft
        assertEquals(YELLOW, Phone.pixel(2, 2)); // the coin icon beside the score
        assertEquals(GREEN, Phone.pixel(60, 75)); // the full health bar
        // Entry 3 of the in-game menu is "Exit", which leaves the game for the main menu.
        Phone.choose(gameMenu(), 3);
        Phone.menu();
    }

    @Test
    @Order(2)
    void arrowsMoveTheCraft()
    {
        newGame();
        awaitRace();
        // keyPressed without keyReleased holds the key down until the craft reaches the pixel,
        // where Phone.key would release it after 100 ms.
        Phone.display.keyPressed(UP);
        awaitPixel(10, 22, RED, 3);
        Phone.display.keyReleased(UP);
        Phone.display.keyPressed(RIGHT);
        awaitPixel(50, 30, RED, 3);
        Phone.display.keyReleased(RIGHT);
        Phone.display.keyPressed(LEFT);
        // Holding LEFT moves the craft off (50,30), so that pixel shows water again.
        awaitPixel(50, 30, WATER, 3);
        Phone.display.keyReleased(LEFT);
        Phone.choose(gameMenu(), 3);
        Phone.menu();
    }

    @Test
    @Order(3)
    void pauseFreezesTheCountdown()
    {
        newGame();
        awaitPixel(32, 26, RED, 2);
        Phone.key(PAUSE);
        // Unpaused, the light would have turned orange within 2 s, as the first test shows, so a
        // light still red after 2000 ms means the countdown is frozen.
        Phone.pause(2000);
        assertTrue(boxShown());
        assertEquals(RED, Phone.pixel(32, 26));
        Phone.key(PAUSE);
        awaitPixel(32, 26, ORANGE, 2);
        awaitRace();
        Phone.choose(gameMenu(), 3);
        Phone.menu();
    }

    @Test
    @Order(4)
    void inGameMenuShowsHelpAndOptionsAndResumes() throws Exception
    {
        newGame();
        awaitRace();
        List menu = gameMenu();
        assertEquals("Back Help Options Exit",
            menu.getString(0) + " " + menu.getString(1) + " " + menu.getString(2) + " " + menu.getString(3));
        Phone.choose(menu, 1);
        Phone.waitFor(Form.class, "Help");
        // "Back" on Help and on Options returns to the in-game menu, not to the race.
        Phone.press("Back");
        Phone.choose(Phone.waitFor(List.class, "Summer Ski"), 2);
        Phone.waitFor(List.class, "Options");
        Phone.press("Back");
        // Entry 0, "Back", resumes the game canvas.
        Phone.choose(Phone.waitFor(List.class, "Summer Ski"), 0);
        Phone.waitFor(Canvas.class, null);
        Phone.choose(gameMenu(), 3);
        Phone.menu();
    }

    @Test
    @Order(5)
    void rocksAndBarrelsCostHealthUntilTheGameIsOver()
    {
        newGame();
        awaitRace();
        Phone.display.keyPressed(DOWN); // into row 4: a rock, then two barrels
        Phone.pause(700);
        Phone.display.keyReleased(DOWN);
        Phone.await("the bar shorter than half", 15, () -> Phone.pixel(40, 75) != GREEN && Phone.pixel(20, 75) == GREEN);
        Phone.await("the game over box", 20, GameTest::boxShown);
        // No Exit is chosen here: after the game over box, the main menu appears without any
        // further input.
        Phone.menu();
    }

    @Test
    @Order(6)
    void coinsAndTricksScore()
    {
        newGame();
        awaitRace();
        // A white pixel at (90,8) shows the arrow of a jump; the four keys that follow are each
        // pressed and released 100 ms apart.
        Phone.await("the arrow of a jump", 20, () -> Phone.pixel(90, 8) == 0xFFFFFF);
        for (int key : new int[] {UP, RIGHT, DOWN, LEFT})
            Phone.key(key);
        Phone.await("a powerup", 10, () -> Phone.pixel(98, 77) == 0x00FFFF || Phone.pixel(98, 77) == 0x0000FF
            || Phone.pixel(98, 77) == 0xFF00FF);
        Phone.choose(gameMenu(), 3);
        String points = Phone.waitFor(Alert.class, "High score").getString().trim();
        // The alert text begins with the score and a space, so "57 points" gives 57; the accepted
        // range runs from 62 to 161.
        int score = Integer.parseInt(points.substring(0, points.indexOf(' ')));
        // three coins and a trick; a press that matches the next arrow starts the trick again
        assertTrue(score >= 3 * 10 + 32 && score <= 3 * 11 + 4 * 32, points);
    }
}
