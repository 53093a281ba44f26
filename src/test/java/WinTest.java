/*
 * Plays all three levels without any key, waiting for each level's countdown and race, then for
 * the win box. It enters a name for the high score and exits from the main menu. After a win, Exit
 * shows the Completed form before the MIDlet ends.
 */
import static org.junit.jupiter.api.Assertions.assertEquals;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.TextBox;

import org.junit.jupiter.api.Test;

class WinTest
{
    @Test
    void threeLevelsWinTheGameAndExitShowsCompleted() throws Exception
    {
        Phone.start();
        GameTest.newGame();
        for (int level = 1; level <= 3; level++)
        {
            GameTest.awaitPixel(32, 26, GameTest.RED, 40); // the countdown of the level
            GameTest.awaitRace();
        }
        Phone.await("the win box", 60, GameTest::boxShown);
        Alert alert = Phone.waitFor(Alert.class, "High score");
        Phone.display.commandAction(Alert.DISMISS_COMMAND, alert);
        Phone.waitFor(TextBox.class, "Name");
        Phone.press("OK");
        Phone.waitFor(Form.class, "High score");
        Phone.press("Exit");
        // Entry 6 is Exit; here it shows Completed first, and the MIDlet ends only after "OK".
        Phone.choose(Phone.menu(), 6);
        Form completed = Phone.waitFor(Form.class, "Completed");
        assertEquals("Congratulations! You have completed all three courses.", MenuTest.text(completed).replace("|", ""));
        Phone.press("OK");
        Phone.waitForEnd();
    }
}
