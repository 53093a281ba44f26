/*
 * Captures System.out into console so it can count the "melody:" lines printed whenever a jingle
 * plays. It also compares each file under target/phone with its source in
 * src/main/resources/sound. The first test checks the copies made when the game starts; the second
 * counts jingles with sound on and then off, and leaves sound off.
 */
import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.nio.file.Files;

import javax.microedition.lcdui.List;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.MethodOrderer;
import org.junit.jupiter.api.Order;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.TestMethodOrder;

@TestMethodOrder(MethodOrderer.OrderAnnotation.class)
class SoundTest
{
    static final File PHONE = new File("target/phone");
    static final ByteArrayOutputStream console = new ByteArrayOutputStream();

    @BeforeAll
    static void start()
    {
        // Emptying target/phone before the start means the first test only sees files that this
        // start copied; listFiles is null when the directory does not exist.
        for (File f : PHONE.listFiles() == null ? new File[0] : PHONE.listFiles())
            f.delete();
        // Autoflush puts each println into console at once.
        System.setOut(new PrintStream(console, true));
        Phone.start();
        Phone.menu();
    }

    /** Plays until the race runs, then ends the game; gives the jingles played meanwhile. */
    static int jinglesOfAGame()
    {
        // With limit -1, trailing empty parts are kept, so the piece count is the number of
        // matches plus one; "melody: a\nmelody: b\n" gives 3. Only the difference between the two
        // counts is used.
        int before = console.toString().split("melody:", -1).length;
        GameTest.newGame();
        GameTest.awaitRace();
        Phone.choose(GameTest.gameMenu(), 3);
        Phone.menu();
        return console.toString().split("melody:", -1).length - before;
    }

    @Test
    @Order(1)
    void theStartCopiesTheNineSoundsToThePhone() throws Exception
    {
        File[] sounds = new File("src/main/resources/sound").listFiles();
        assertEquals(9, sounds.length);
        for (File sound : sounds)
            assertArrayEquals(Files.readAllBytes(sound.toPath()), Files.readAllBytes(new File(PHONE, sound.getName()).toPath()));
    }

    @Test
    @Order(2)
    void countdownBeepsPlayOnlyWhileSoundIsOn() throws Exception
    {
        assertEquals(4, jinglesOfAGame());
        // Unticking entry 0 in Options turns the sound off for the game that follows.
        Phone.choose(Phone.menu(), 4);
        Phone.waitFor(List.class, "Options").setSelectedIndex(0, false);
        Phone.press("Back");
        assertEquals(0, jinglesOfAGame());
    }
}
