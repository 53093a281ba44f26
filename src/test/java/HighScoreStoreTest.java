import static org.junit.jupiter.api.Assertions.assertEquals;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.TextBox;

import org.junit.jupiter.api.Test;

class HighScoreStoreTest
{
    @Test
    void theNameAndScoreAreReadAgainAtTheNextStart() throws Exception
    {
        System.setProperty("user.home", java.nio.file.Files.createTempDirectory("home").toString());
        Phone.start("file");
        Phone.choose(Phone.menu(), 0);
        Phone.waitFor(Canvas.class, null);
        GameTest.awaitRace();
        Phone.pause(6000);
        Phone.choose(GameTest.gameMenu(), 3);
        Alert alert = Phone.waitFor(Alert.class, "High score");
        String points = alert.getString().trim();
        Phone.display.commandAction(Alert.DISMISS_COMMAND, alert);
        Phone.waitFor(TextBox.class, "Name").setString("Eve");
        Phone.press("OK");
        Phone.waitFor(Form.class, "High score");
        Phone.press("Exit");
        Phone.choose(Phone.menu(), 6);
        Phone.waitForEnd();
        Phone.start("file");
        Phone.choose(Phone.menu(), 1);
        assertEquals("   Eve\n    " + points + "|", MenuTest.text(Phone.waitFor(Form.class, "High score")));
    }
}
