import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.Locale;

import javax.microedition.lcdui.List;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.Timeout;

class LanguageTest
{
    /** German has an entry but no file here; Japanese has no entry at all. */
    @Test
    @Timeout(120)
    void aLocaleWithoutItsFileOrEntryFallsBackToEnglish()
    {
        for (Locale locale : new Locale[] {Locale.GERMAN, Locale.JAPANESE})
        {
            Locale.setDefault(locale);
            Phone.start();
            List menu = Phone.menu();
            assertEquals("Start game", menu.getString(0));
            Phone.choose(menu, 6);
            Phone.waitForEnd();
        }
    }
}
