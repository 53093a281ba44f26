import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.Locale;

import org.junit.jupiter.api.Test;

class LanguageTest
{
    @Test
    void aLocaleWithoutItsFileFallsBackToEnglish()
    {
        Locale.setDefault(Locale.GERMAN);
        Phone.start();
        assertEquals("Start game", Phone.menu().getString(0));
    }
}
