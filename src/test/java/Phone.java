import java.lang.reflect.Method;
import java.util.Vector;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.List;

import org.microemu.DisplayAccess;
import org.microemu.MIDletBridge;

/** The game in the emulator of this test JVM (one emulator a JVM), driven as a player would. */
final class Phone
{
    static DisplayAccess display;

    static void start()
    {
        start("memory");
    }

    /** Starts the game, again after it ended; "file" keeps the record stores under user.home. */
    static void start(String rms)
    {
        display = null;
        Thread phone = new Thread(() -> org.microemu.app.Headless.main(new String[] {"--rms", rms,
            "--device", "org/microemu/device/default/phone.xml", "--appclassloader", "relaxed",
            "--propertiesjad", "SummerSki.jad", "--appclasspath", "target/classes", "SummerSki"}));
        phone.setDaemon(true);
        phone.start();
        while (display == null)
        {
            pause(100);
            if (MIDletBridge.getMIDletAccess() != null)
                display = MIDletBridge.getMIDletAccess().getDisplayAccess();
        }
    }

    /**
     * Waits up to 20 s for a screen of that type and title (null: any title), then a moment more, as a
     * player would: the game sets the state its commands read just after it shows a screen.
     */
    static <T extends Displayable> T waitFor(Class<T> type, String title)
    {
        for (int i = 0; i < 400; i++)
        {
            Displayable d = display.getCurrent();
            if (type.isInstance(d) && (title == null || title.equals(d.getTitle())))
            {
                pause(300);
                return type.cast(d);
            }
            pause(50);
        }
        throw new AssertionError("no " + type.getSimpleName() + " " + title + ", but " + display.getCurrent().getTitle());
    }

    /** Waits up to 10 s for the MIDlet to end. */
    static void waitForEnd()
    {
        for (int i = 0; i < 100 && MIDletBridge.getMIDletAccess() != null; i++)
            pause(100);
        if (MIDletBridge.getMIDletAccess() != null)
            throw new AssertionError("the MIDlet still runs");
    }

    /**
     * The main menu (the in-game menu has the same title, but four entries), once MainMenu.run polls
     * for a choice: run() clears the choice on entry, so one made before would be lost.
     */
    static List menu()
    {
        await("the main menu", 20, () -> display.getCurrent() instanceof List
            && ((List) display.getCurrent()).size() == 7 && menuPolls());
        return waitFor(List.class, "Summer Ski");
    }

    static boolean menuPolls()
    {
        for (StackTraceElement[] stack : Thread.getAllStackTraces().values())
            for (int i = 1; i < stack.length; i++)
                if (stack[i].getClassName().equals("MainMenu") && stack[i].getMethodName().equals("run"))
                    return stack[i - 1].getMethodName().startsWith("sleep");
        return false;
    }

    static void choose(List list, int index)
    {
        list.setSelectedIndex(index, true);
        display.commandAction(List.SELECT_COMMAND, list);
    }

    /** The commands of the screen shown now. */
    static Vector<?> commands() throws Exception
    {
        Method commands = Displayable.class.getDeclaredMethod("getCommands");
        commands.setAccessible(true);
        return (Vector<?>) commands.invoke(display.getCurrent());
    }

    static String labels() throws Exception
    {
        String labels = "";
        for (Object c : commands())
            labels += ((Command) c).getLabel() + " ";
        return labels.trim();
    }

    /** Gives the command with that label on the screen shown now. */
    static void press(String label) throws Exception
    {
        Displayable d = display.getCurrent();
        for (Object c : commands())
            if (((Command) c).getLabel().equals(label))
            {
                display.commandAction((Command) c, d);
                return;
            }
        throw new AssertionError("no command " + label + " on " + d.getTitle());
    }

    /** The game's 101x80 screen as it paints now, one RGB value a pixel. */
    static int[] screen()
    {
        Image image = Image.createImage(101, 80);
        display.paint(image.getGraphics());
        int[] rgb = new int[101 * 80];
        image.getRGB(rgb, 0, 101, 0, 0, 101, 80);
        return rgb;
    }

    static int pixel(int x, int y)
    {
        return screen()[y * 101 + x] & 0xFFFFFF;
    }

    /** Waits up to that many seconds for the condition. */
    static void await(String what, int seconds, java.util.function.BooleanSupplier condition)
    {
        for (int i = 0; i < seconds * 10; i++)
        {
            if (condition.getAsBoolean())
                return;
            pause(100);
        }
        throw new AssertionError("waited in vain for " + what);
    }

    static void key(int code)
    {
        display.keyPressed(code);
        pause(100);
        display.keyReleased(code);
    }

    static void pause(long ms)
    {
        try
        {
            Thread.sleep(ms);
        }
        catch (InterruptedException e)
        {
            throw new AssertionError(e);
        }
    }
}
