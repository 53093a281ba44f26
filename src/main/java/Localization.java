/*
 * Loads the UI strings for the device locale into a static table that get reads by index. init
 * compares the microedition.locale property exactly against the code/file pairs and reads the
 * matching file from /languages/. If nothing matches or the file fails to load, it reads
 * english.txt instead. init must run before get, and so before anything builds text from these
 * strings.
 */
import java.io.InputStream;

public class Localization
{
    /**
     * Holds 115 entries once loaded and is null until a load succeeds.
     */
    public static String language [];
    
    /**
     * The entries alternate: an even index holds a locale code and the next index holds its file
     * name.
     */
    public static String codes[] =
    {
        "ar", "arab.txt",
        "bg", "bulgarian.txt",
        "ca", "catalan.txt",
        "zh", "chinese.txt",
        "cs", "czech.txt",
        "da", "danish.txt",
        "nl", "dutch.txt",
        "en", "english.txt",
        "fi", "finnish.txt",
        "fr", "french.txt",
        "de", "german.txt",
        "el", "greek.txt",
        "he", "hebrew.txt",
        "hu", "hungarian.txt",
        "id", "indonesian.txt",
        "it", "italian.txt",
        "ms", "malay.txt",
        "no", "norwegian.txt",
        "pl", "polish.txt",
        "pt", "portuguese.txt",
        "ru", "russian.txt",
        "sk", "slovakian.txt",
        "es", "spanish.txt",
        "sv", "swedish.txt",
        "tr", "turkish.txt",
        "sl", "slovene.txt",
        "hr", "croatian.txt",
        "braz-pt", "braz-pt.txt",
        "zh-tw", "trad-chinese.txt",
        "th", "thai.txt",
        "vi", "vietnamese.txt",
        "lt", "lithaunian.txt",
        "lv", "latvian.txt",
        "ro", "romanian.txt",
        "sr", "serb.txt",
    };

    private static void loadLanguage(InputStream is)
        throws Exception
    {
        // Skips the file's first two bytes, then reads 115 strings one after another.
        is.skip(2);
        language = new String[115];
        for (int i=0; i<115; i++)
            language[i] = readLanguageString(is);
    }

    public static String get(int stringNo)
    {
        // An index at or past 115 gives an empty string.
        if (stringNo < language.length)
            return language[stringNo];
        else
            return "";
    }

    private static String readLanguageString(InputStream is)
        throws Exception
    {
        String str = "";
        int b0,b1;

        while (true)
        {
            // Each character takes two bytes, low byte first; for example, b0 65 and b1 0 give
            // 'A'.
            b0 = is.read();
            b1 = is.read() << 8;
            // A tab, line feed or carriage return unit ends the string and is not added to it.
            if (((b0 == 9) || (b0 == 10) || (b0 == 13)) &&
                (b1 == 0))
            {
                break;
            }
            str = str + (char)(b0 | b1);
        }

            // After a tab, four more bytes are dropped, otherwise two, so that the next read
            // starts at the following string.
            if (b0 == 9)
                is.skip(4);
            else
                is.skip(2);

            return str;
    }

    public static void init()
    {
        String locale = System.getProperty("microedition.locale");
        if (locale == null)
            locale = "en";
        
        for (int i=0; i<codes.length/2; i++)
        {
            String code = codes[i*2];
            // The match must be exact; a locale such as "en-US" matches no entry and gets English
            // below.
            if (locale.equals(code))
            {
                String languageFile = codes[i*2+1];

                try
                {
                    InputStream is = languageFile.getClass().getResourceAsStream("/languages/" + languageFile);
                    loadLanguage(is);
                    is.close();
                }
                catch (Exception ex)
                {
                    // A matched file that fails to load, even partly, gets English below.
                    language = null;
                }
            }
        }
        // English, when no entry matched or its file failed. A second failure is ignored.
        if (language == null)
        {
            try
            {
                InputStream is = locale.getClass().getResourceAsStream("/languages/english.txt");
                loadLanguage(is);
                is.close();
            }
            catch (Exception ex) {}
        }
    }
};
