/*
 * Opens the main menu's Help, About and Completed screens by entry index and checks their text
 * through text(). Each test returns to the main menu for the next one.
 */
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNotSame;

import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.ImageItem;
import javax.microedition.lcdui.StringItem;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/** The main menu's screens; each test starts and ends at the menu. */
class MenuTest
{
    @BeforeAll
    static void start()
    {
        Phone.start();
    }

    /**
     * Joins the text of each StringItem, each followed by '|', and skips images, so StringItems
     * "A" and "B" with an ImageItem between them give "A|B|".
     */
    static String text(Form form)
    {
        StringBuilder s = new StringBuilder();
        for (int i = 0; i < form.size(); i++)
            if (form.get(i) instanceof StringItem)
                s.append(((StringItem) form.get(i)).getText()).append('|');
        return s.toString();
    }

    @Test
    void helpShowsTextsAndImagesAndIsBuiltAgainEachTime() throws Exception
    {
        Phone.choose(Phone.menu(), 2);
        Form help = Phone.waitFor(Form.class, "Help");
        // The first 11 characters are the title item's ten letters plus its '|'.
        assertEquals("Summer Ski|", text(help).substring(0, 11));
        int images = 0;
        for (int i = 0; i < help.size(); i++)
            if (help.get(i) instanceof ImageItem)
            {
                assertNotNull(((ImageItem) help.get(i)).getImage());
                images++;
            }
        assertEquals(12, images); // nine images, the spacer four times
        Phone.press("Back");
        Phone.choose(Phone.menu(), 2);
        // Help opened a second time must give a new Form object, not the one shown before.
        assertNotSame(help, Phone.waitFor(Form.class, "Help"));
        Phone.press("Back");
        Phone.menu();
    }

    @Test
    void aboutShowsTheVersionOfTheJad() throws Exception
    {
        Phone.choose(Phone.menu(), 3);
        String about = text(Phone.waitFor(Form.class, "About"));
        // The version comes from the JAD that Phone.start passes to the emulator.
        assertEquals(true, about.contains("Version: 1.0.0"), about);
        Phone.press("OK");
        Phone.menu();
    }

    @Test
    void completedShowsBackslashesAsSpaces() throws Exception
    {
        Phone.choose(Phone.menu(), 5);
        String completed = text(Phone.waitFor(Form.class, "Completed"));
        assertEquals("Congratulations! You have completed all three courses.|", completed);
        Phone.press("OK");
        Phone.menu();
    }
}
