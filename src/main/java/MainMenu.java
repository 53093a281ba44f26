/*
 * Shows the main menu list and its help, about, options and completed screens, and hands the
 * user's choice to a blocking run loop. The game thread calls run, which polls every 50 ms until
 * commandAction sets the volatile runDone. run returns 1 for the second menu entry and 0
 * otherwise; exit is signalled through SummerSki.instance.stop. The sub-screens return to this
 * list through their back commands, and the options list writes the sound and vibration flags into
 * GameAssets. Localization.init must have run and SummerSki.instance must be set before
 * construction, because the field initializers and the constructor read both.
 */
import javax.microedition.lcdui.Choice;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.List;
import javax.microedition.midlet.MIDlet;

public class MainMenu extends List implements CommandListener
{
    private boolean started = false;
    private MIDlet midlet;
    private Form helpForm;
    public Form instructions;
    private Form infoForm;
    public List options;
    private boolean exitRequested = false;
    /**
     * Sound and vibration selections, in the same order as the options list.
     */
    boolean optionFlags[] = {true, true};
    private Command commdStartMain[] = {new Command(Localization.get(2), Command.SCREEN, 1),
        new Command(Localization.get(75), Command.BACK, 2)};
    private Command commdBackMain[] = {new Command(Localization.get(0), Command.BACK, 2)};
    
    /**
     * It is set from commandAction and read by the polling loop in run, hence volatile.
     */
    private volatile boolean runDone = false;
    private int runResult;

    // completed form
    private Form completedForm;
    private Command completedCommand;
    /**
     * True only when the form was shown by completedScreen; its back command then ends run instead
     * of returning to the menu.
     */
    private boolean completed = false;

    public void commandAction(Command current, Displayable displayable)
    {
        // Indexes follow the constructor's append order; the completed entry exists only in the
        // full version, so exit is index 6 there and 5 otherwise.
        if (displayable == this)
        {
            int selection = getSelectedIndex();
            
            if (selection == 0)
            {
                // Shows the wait screen and falls through to the later tests; none of them matches
                // 0, so run returns 0.
                Display.getDisplay(SummerSki.instance).setCurrent(null);
                Display.getDisplay(midlet).setCurrent(GameAssets.pleasewait);
                runDone = true;
            }
            if (selection == 1)
            {
                runResult = 1;
                runDone = true;
                return;
            }
            if (selection == 2) // Help
            {
                Display.getDisplay(SummerSki.instance).setCurrent(null);
                // The help form is rebuilt on each visit, which loads its images again.
                instructions = null;
                instructions = buildInstructions();
                Display.getDisplay(midlet).setCurrent(instructions);
                return;
            }
            if (selection == 3) // About
            {
                Display.getDisplay(SummerSki.instance).setCurrent(null);
                Display.getDisplay(midlet).setCurrent(infoForm);
                return;
            }
            if (selection == 4) // Options
            {
                Display.getDisplay(SummerSki.instance).setCurrent(null);
                Display.getDisplay(midlet).setCurrent(options);
                return;
            }
            if (selection == 5 && GameAssets.fullversion) // Completed
            {
                // Built anew with completed false so that its back command returns to the menu.
                completed = false;
                completedForm = new Form(Localization.get(62));
                completedForm.append(Localization.get(61).replace('\\', ' '));
                completedCommand = new Command(Localization.get(75), Command.BACK, 2);
                completedForm.addCommand(completedCommand);
                completedForm.setCommandListener(this);
                Display.getDisplay(SummerSki.instance).setCurrent(null);
                Display.getDisplay(midlet).setCurrent(completedForm);                
                return;
            } 
            if (selection == 6 && GameAssets.fullversion) // Exit
            {
                SummerSki.instance.stop = true;
                runDone = true;
                return;
            }         
            if (selection == 5 && GameAssets.fullversion == false)
            {
                SummerSki.instance.stop = true;
                runDone = true;
                return;
            }
        }        
        else if (displayable == completedForm)
        {
            // A completed form shown by completedScreen ends run; one opened from the menu goes
            // back to the list.
            if (completed)
            {
                runDone = true;
                return;
            }                
            Display.getDisplay(SummerSki.instance).setCurrent(null);
            Display.getDisplay(midlet).setCurrent(this);            
            return;
        }              
        else if (displayable == helpForm)
        {
            Display.getDisplay(SummerSki.instance).setCurrent(null);
            Display.getDisplay(midlet).setCurrent(this);            
                return;
        }
        else if (displayable == instructions)
        {
            Display.getDisplay(SummerSki.instance).setCurrent(null);
            Display.getDisplay(midlet).setCurrent(this);
            return;
        }
        else if (displayable == infoForm)
        {
            Display.getDisplay(SummerSki.instance).setCurrent(null);
            Display.getDisplay(midlet).setCurrent(this);
            return;
        }
        else if (displayable == options)
        {
            // Any command on the options list, including its only back command, commits both
            // selections.
            optionFlags[0] = options.isSelected(0);
            optionFlags[1] = options.isSelected(1);
            GameAssets.sound = optionFlags[0];
            GameAssets.vibrator = optionFlags[1];
            System.out.println(GameAssets.sound);
            System.out.println(GameAssets.vibrator);
            Display.getDisplay(SummerSki.instance).setCurrent(null);
            Display.getDisplay(midlet).setCurrent(this);            
            return;
        }
    }
    
    /**
     * Resets the result, then sleeps in 50 ms steps until commandAction sets runDone.
     */
    public int run()
    {
        runDone = false;
        runResult = 0;
        
        while (!runDone)
        {
            try
            {
                Thread.sleep(50);
            }
            catch (Exception e) {}
        }
        
        return runResult;
    }
    
    public void reset()
    {
	    // Builds the help form in advance; choosing Help rebuilds it anyway.
	    instructions = buildInstructions();
    }	    
    
    public void dealloc()
    {
        // Drops the help form so its images can be collected; reset or choosing Help builds it
        // again.
        instructions=null;            
    }     
    
        public MainMenu ()
        {
                super("Summer Ski", Choice.IMPLICIT);
                // Built here with completed false; completedScreen and the menu entry both replace
                // it with a new form.
                completedForm = new Form(Localization.get(62));
                completedForm.append( Localization.get(61).replace('\\',' ') );
                completedCommand = new Command(Localization.get(75), Command.BACK, 2);
                completedForm.addCommand(completedCommand);
                completedForm.setCommandListener(this);
                this.midlet = SummerSki.instance;
                
                append(Localization.get(6), null);
                append(Localization.get(7), null);
                append(Localization.get(8), null);
                append(Localization.get(9), null);
                append(Localization.get(10), null);
                // The completed entry sits between options and exit, and only in the full version.
                if (GameAssets.fullversion == true)
                    append(Localization.get(58), null);                    
                append(Localization.get(11), null);

                infoForm = new Form(Localization.get(9));
                infoForm.append("Copyright 2002 by Example Publisher.\nDeveloped by Example Studio\nVersion: " +
                SummerSki.instance.getAppProperty("MIDlet-Version") );
                infoForm.addCommand(new Command(Localization.get(75), Command.BACK, 2));
                infoForm.setCommandListener(this);

                options = new List(Localization.get(10), Choice.MULTIPLE);
                options.append(Localization.get(13), null);
                options.append(Localization.get(14), null);
                // The options list starts from the current GameAssets flags.
                optionFlags[0] = GameAssets.sound;
                optionFlags[1] = GameAssets.vibrator;                                                
                options.setSelectedFlags(optionFlags);
				
                for (int j = 0;
                     j < commdBackMain.length;
                     j++)
                {
                    options.addCommand(commdBackMain[j]);
                }
                options.setCommandListener(this);
                                
                setCommandListener(this);
        }              
        
        public void completedScreen()
        {
            // completed is set before the form is built so that its back command ends the run loop
            // this call enters.
            completed=true;
            completedForm = new Form(Localization.get(62));
            completedForm.append( Localization.get(61).replace('\\',' ') );            
            completedCommand = new Command(Localization.get(75), Command.BACK, 2);
            completedForm.addCommand(completedCommand);
            completedForm.setCommandListener(this);
            Display.getDisplay(SummerSki.instance).setCurrent(null);
            Display.getDisplay(midlet).setCurrent(completedForm);
            // Blocks until that back command is chosen; the result is 0.
            run();
        }
                
            
        private Form buildInstructions()
        {
            Form f = new Form(Localization.get(8));
            
	        // The one spacer image is appended at several places in the form.
	        Image spacer = GameAssets.loadImage("instruction_spacer.kspr");

            f.append("Summer Ski");
            f.append(spacer);
            f.append(Localization.get(33));
            f.append(GameAssets.loadImage("instruction_controlkey.kspr"));
            f.append(Localization.get(34));
            f.append(GameAssets.loadImage("instruction_right.kspr"));
            f.append(Localization.get(29));
            f.append(GameAssets.loadImage("instruction_left.kspr"));
            f.append(Localization.get(30));
            f.append(GameAssets.loadImage("coin0.kspr"));
            f.append("\n");
            f.append(Localization.get(22));            
            f.append(spacer);

            f.append(Localization.get(17));
            f.append(GameAssets.loadImage("instruction_powerup_health.kspr"));

            f.append(Localization.get(18));
            f.append(GameAssets.loadImage("instruction_powerup_speed.kspr"));

            f.append(Localization.get(19));
            f.append(GameAssets.loadImage("instruction_powerup_inv.kspr"));
            f.append(Localization.get(20));

            f.append(spacer);
            f.append(Localization.get(45));
            f.append(spacer);
            f.append(GameAssets.loadImage("jetski_jump.kspr"));
            f.append(Localization.get(46));

            f.addCommand(new Command(Localization.get(0), Command.BACK, 2));
            f.setCommandListener(this);
            return f;
        }
};
