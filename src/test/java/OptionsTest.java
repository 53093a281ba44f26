/*
 * Unticks option 0, exits, and starts again with "file" record stores under a fresh home. After
 * the restart, option 0 must still be off and option 1 still on.
 */
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import javax.microedition.lcdui.List;

import org.junit.jupiter.api.Test;

class OptionsTest
{
    @Test
    void optionsAreSavedAtExitAndReadAtTheNextStart() throws Exception
    {
        System.setProperty("user.home", java.nio.file.Files.createTempDirectory("home").toString());
        Phone.start("file");
        Phone.choose(Phone.menu(), 4);
        List options = Phone.waitFor(List.class, "Options");
        // Both options start ticked on a new home.
        assertTrue(options.isSelected(0) && options.isSelected(1));
        options.setSelectedIndex(0, false);
        Phone.press("Back");
        Phone.choose(Phone.menu(), 6);
        Phone.waitForEnd();
        Phone.start("file");
        Phone.choose(Phone.menu(), 4);
        options = Phone.waitFor(List.class, "Options");
        assertFalse(options.isSelected(0));
        assertTrue(options.isSelected(1));
    }
}
