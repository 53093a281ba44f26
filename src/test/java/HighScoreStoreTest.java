/*
 * Checks that a high score's name and points outlive a restart of the game. It uses a fresh
 * temporary home with "file" record stores, plays a short game, enters a name, exits from the main
 * menu and then starts again to read High scores.
 */
import static org.junit.jupiter.api.Assertions.assertEquals;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.TextBox;

import org.junit.jupiter.api.Test;

class HighScoreStoreTest
{
    @Test
    void theNameAndScoreAreReadAgainAtTheNextStart() throws Exception
    {
        // A new empty directory means no record store from an earlier run can be read.
        System.setProperty("user.home", java.nio.file.Files.createTempDirectory("home").toString());
        Phone.start("file");
        Alert alert = ScoreTest.shortGame();
        String points = alert.getString().trim();
        Phone.display.commandAction(Alert.DISMISS_COMMAND, alert);
        Phone.waitFor(TextBox.class, "Name").setString("Zoë");
        Phone.press("OK");
        Phone.waitFor(Form.class, "High score");
        Phone.press("Exit");
        // Entry 6 ends the MIDlet; waitForEnd must return before start runs again.
        Phone.choose(Phone.menu(), 6);
        Phone.waitForEnd();
        Phone.start("file");
        Phone.choose(Phone.menu(), 1);
        assertEquals("   Zoë\n    " + points + "|", MenuTest.text(Phone.waitFor(Form.class, "High score")));
    }
}
