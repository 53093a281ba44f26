/*
 * Runs the score screens shown over the game: entering the player's name after a game, showing the
 * locally stored best score, and reporting it to a score server over HTTP or sending it by SMS.
 * Each public entry method builds its forms, sets a starting state and starts a worker thread on
 * run(). The entry method returns only after that thread's loop ends. commandAction runs on the UI
 * thread, moves between screens by state number and raises volatile request flags. The worker
 * polls those flags and does the blocking network work, reading and writing the name and best
 * score through HighScoreStore.
 */
import com.siemens.mp.io.Connection;

import java.io.InputStream;

import javax.microedition.io.Connector;
import javax.microedition.io.HttpConnection;
import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.AlertType;
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.StringItem;
import javax.microedition.lcdui.TextBox;
import javax.microedition.lcdui.TextField;
import javax.microedition.midlet.MIDlet;

class ScoreScreen
    extends Canvas
    implements Runnable, CommandListener
{
    int points;
    /**
     * Screen number that commandAction switches on: 0 name entry, 1 submit confirm, 2 error, 3
     * result, 4 received score, 5 submitting, 7 nick conflict, 8 local high score, 9 phone number,
     * 10 SMS text, 11 confirm before check or while sending, 12 waiting for the check.
     */
    int state;
    /**
     * Set on the UI thread to end the loop in run(), which in turn lets the waiting entry method
     * return.
     */
    private volatile boolean finished;
    private boolean busy;
    /**
     * Requests from the UI thread to the worker: verify registers the nick and fetches the
     * ranking, submit registers and submits, and sms sends the text message. run() clears each
     * flag before acting on it, so a request set again during the work is not lost.
     */
    private volatile boolean verifyRequested;
    private volatile boolean submitRequested;
    private volatile boolean smsRequested;
    /**
     * True when started from displayScores. It decides whether closing the result, error or
     * confirm screens returns to the high score form or ends the session.
     */
    private boolean fromHighScores;
    /**
     * Alternative nick offered by the server when the chosen one is taken. registerNick sets it
     * and the conflict form shows it.
     */
    private static String altNick;
    private TextBox phoneBox;
    private TextBox messageBox;
    private TextBox nameBox;
    private Alert scoreAlert;
    private MIDlet midlet;
    private Command okCommand;
    /**
     * Localized texts indexed by number. The code reads indices 0 to 30, so the array needs at
     * least 31 entries.
     */
    private static String[] strings;
    private Form nickConflictForm;
    private Form confirmForm;
    private Form errorForm;
    private Form resultForm;
    private Form receivedForm;
    private Form smsForm;
    private Form highScoreForm;
    private static int score;
    private String smsText;
    private String smsNumber;
    private static int appId;
    private static String smsPort;
    /**
     * Commands of the screen on show. commandAction turns the pressed command into its index here,
     * so each show method sets it to match its screen.
     */
    private Command[] currentCommands;
    private Command[] numberCommands;
    private Command[] scoreCommands;
    private Command[] baseCommands;
    private Command[] nickCommands;

    /**
     * Stores the texts, app id and SMS port, all but the MIDlet in static fields shared by every
     * instance. It then builds the fixed command sets and calls HighScoreStore.RMSData() before
     * any stored name or score is read.
     */
    public ScoreScreen(final MIDlet midlet, final String[] strings,
	    final int appId, final String smsPort)
    {
	ScoreScreen.strings = strings;
	ScoreScreen.appId = appId;
	this.midlet = midlet;
	ScoreScreen.smsPort = smsPort;

	baseCommands = new Command[2];
	// Positions matter: index 0 continues and index 1 stops, and commandAction's cases 1, 2 and 11
	// test these indices.
	baseCommands[0] = new Command(strings[0],
		Command.OK, 1);
	baseCommands[1] = new Command(strings[1], Command.STOP,
		2);

	// Case 7 of commandAction maps index 0 to taking the alternative nick, 1 to editing the name
	// and 2 to quitting.
	nickCommands = new Command[3];
	nickCommands[0] = new Command(strings[2],
		Command.STOP, 1);
	nickCommands[1] = new Command(strings[3], Command.BACK,
		2);
	nickCommands[2] = new Command(strings[4], Command.BACK,
		3);

	okCommand = new Command(strings[5], Command.OK, 1);

	HighScoreStore.RMSData();

    }

    /**
     * Drops references to forms, boxes and texts. strings and smsPort are static, so this clears
     * them for every instance. The entry methods read strings, so a new instance must be
     * constructed before the screen is used again.
     */
    public void Dispose()
    {
	nickCommands = null;
	baseCommands = null;
	scoreCommands = null;
	numberCommands = null;
	smsPort = null;
	smsText = null;
	smsNumber = null;
	nickConflictForm = null;
	confirmForm = null;
	errorForm = null;
	resultForm = null;
	receivedForm = null;
	smsForm = null;
	highScoreForm = null;
	strings = null;
	phoneBox = null;
	messageBox = null;
	nameBox = null;
	scoreAlert = null;
    }

    /**
     * Shows the score just reached and lets the player confirm or edit the name, returning once
     * the name is confirmed. The score also goes into HighScoreStore.m_nHighscore, which the
     * submit and SMS paths read.
     */
    public void enterScore(final int inputScore)
    {
	fromHighScores = false;
	score = inputScore;
	HighScoreStore.m_nHighscore = inputScore;
	state = 0; // default

	busy = false;
	finished = false;

	submitRequested = false;
	// Only builds the box, prefilled with the stored name. run() shows it after scoreAlert, which
	// is why the alert and forms below are created before the thread starts.
	showNameEntry(HighScoreStore.getName().trim());

	scoreAlert = new Alert(strings[6], "\n  " + score + " "
		+ strings[7], null, AlertType.INFO);
	scoreAlert.setTimeout(Alert.FOREVER);

	confirmForm = new Form(strings[8]);
	confirmForm.append(strings[9]);
	currentCommands = baseCommands;
	for (int counter = 0; counter < currentCommands.length; counter++)
	{
	    confirmForm.addCommand(currentCommands[counter]);
	}
	confirmForm.setCommandListener(this);

	smsForm = new Form(strings[10]);
	smsForm.append(new StringItem("", strings[11]));
	smsForm.setCommandListener(this);

	errorForm = new Form(strings[12]);
	errorForm.append(strings[13]);
	currentCommands = baseCommands;
	for (int counter = 0; counter < currentCommands.length; counter++)
	{
	    errorForm.addCommand(currentCommands[counter]);
	}
	errorForm.setCommandListener(this);

	resultForm = new Form(strings[14]);
	resultForm.setCommandListener(this);
	resultForm.addCommand(okCommand);

	// begin controlling event handler
	final Thread waiting = new Thread(this);
	// The worker shows the first screen and then polls the request flags. The caller stays in the
	// loop below until run() returns after finished is set.
	waiting.start();
	while (waiting.isAlive())
	{
	}

    }

// fromHighScores isn't set here
    public void receivedScore(final String score)
    {
	// State 4 makes run() show receivedForm instead of the score alert, and any command there sets
	// finished.
	state = 4;
	receivedForm = new Form(strings[15]);
	receivedForm.append(score);
	receivedForm.addCommand(okCommand);
	receivedForm.setCommandListener(this);

	busy = false;
	finished = false;

	submitRequested = false;

// begin controlling event handler
	final Thread waiting = new Thread(this);
	waiting.start();
	while (waiting.isAlive())
	{
	}

    }

    /**
     * Shows the locally stored best name and score with commands to send it by SMS, submit it to
     * the server, reset it or go back. Returns when the player leaves.
     */
    public void displayScores()
    {
	fromHighScores = true;

	state = 8;

	// display local highscore
	scoreCommands = new Command[4];
	scoreCommands[0] = new Command("SMS", Command.STOP, 1);
	scoreCommands[1] = new Command(Localization.get(3),
		Command.STOP, 1);
	scoreCommands[2] = new Command(Localization.get(2),
		Command.STOP, 1);
	scoreCommands[3] = new Command(Localization.get(11),
		Command.BACK, 0);
	// Holds only the SMS command. The phone and message boxes carry okCommand instead, and cases 9
	// and 10 act without checking the index.
	numberCommands = new Command[1];
	numberCommands[0] = scoreCommands[0];

	// Phone numbers up to 31 characters; the message box below allows 50 characters of any text.
	phoneBox = new TextBox(strings[28], "", 31, TextField.PHONENUMBER);
	phoneBox.addCommand(okCommand);
	phoneBox.setCommandListener(this);

	messageBox = new TextBox(strings[29], "", 50, TextField.ANY);
	messageBox.addCommand(okCommand);
	messageBox.setCommandListener(this);

	// Error Form
	errorForm = new Form(strings[12]);
	errorForm.append(strings[13]);
	currentCommands = baseCommands;
	for (int counter = 0; counter < currentCommands.length; counter++)
	{
	    errorForm.addCommand(currentCommands[counter]);
	}
	errorForm.setCommandListener(this);

	// confirmation Form
	confirmForm = new Form(strings[8]);
	confirmForm.append(strings[9]);
	currentCommands = baseCommands;
	for (int counter = 0; counter < currentCommands.length; counter++)
	{
	    confirmForm.addCommand(currentCommands[counter]);
	}
	confirmForm.setCommandListener(this);

	// sms form
	smsForm = new Form(strings[10]);
	smsForm.append(new StringItem("", strings[11]));
	smsForm.setCommandListener(this);

	// highscore form
	buildHighScoreForm();

	busy = false;
	finished = false;

	submitRequested = false;

// begin controlling event handler
	final Thread waiting = new Thread(this);
	waiting.start();
	while (waiting.isAlive())
	{
	}

    }

    /**
     * Rebuilds the form from the current stored name and score and displays it. It is called again
     * after a reset so the shown score becomes zero.
     */
    private void buildHighScoreForm()
    {

	highScoreForm = null;
	System.gc();

	highScoreForm = new Form(strings[6]);

	String scoreText = ("   " + HighScoreStore.getName() + "\n    " + HighScoreStore.m_nHighscore + " " + strings[7]);

	while (highScoreForm.size() != 0)
	{
	    highScoreForm.delete(0);
	}
	highScoreForm.append(scoreText);
	currentCommands = scoreCommands;

	// With a zero score only the back command is offered, and case 8 treats any command as
	// leaving.
	if (HighScoreStore.m_nHighscore != 0)
	{
	    for (int counter = 0; counter < currentCommands.length; counter++)
	    {
		highScoreForm.addCommand(currentCommands[counter]);
	    }
	}
	else
	{
	    highScoreForm.addCommand(currentCommands[3]);
	}

	highScoreForm.setCommandListener(this);

	showHighScoreForm();
    }

    /**
     * Used from the high score form before submitting. In state 11 the Stop command returns to the
     * high scores, and the other starts the check through showSmsForm.
     */
    private void showConfirmForm()
    {
	// Clears the game MIDlet's display first, then shows the form on the display of the MIDlet
	// passed to the constructor; every show method follows this order.
	Display.getDisplay(SummerSki.instance).setCurrent(null);
	Display.getDisplay(midlet).setCurrent(confirmForm);
	currentCommands = baseCommands;
	state = 11;

    }

    /**
     * Shows the waiting form and asks the worker to register the nick and fetch the ranking. run()
     * then replaces this form with the result, conflict or error screen.
     */
    private void showSmsForm()
    {
	Display.getDisplay(SummerSki.instance).setCurrent(null);
	Display.getDisplay(midlet).setCurrent(smsForm);
	currentCommands = baseCommands;
	state = 12;
	verifyRequested = true;

    }

    private void showHighScoreForm()
    {
	Display.getDisplay(SummerSki.instance).setCurrent(null);
	Display.getDisplay(midlet).setCurrent(highScoreForm);
	currentCommands = scoreCommands;
	state = 8;

    }

    private void showPhoneEntry()
    {
	Display.getDisplay(SummerSki.instance).setCurrent(null);
	Display.getDisplay(midlet).setCurrent(phoneBox);
	currentCommands = numberCommands;
	state = 9;

    }

    private void showMessageEntry()
    {
	Display.getDisplay(SummerSki.instance).setCurrent(null);
	Display.getDisplay(midlet).setCurrent(messageBox);
	currentCommands = numberCommands;
	state = 10;

    }

    /**
     * Shows the waiting form and asks the worker to send smsText to smsNumber. The worker sets
     * state 8 again when it shows the high score form or the error alert.
     */
    private void showSmsSend()
    {
	Display.getDisplay(SummerSki.instance).setCurrent(null);
	Display.getDisplay(midlet).setCurrent(smsForm);
	currentCommands = baseCommands;
	state = 11;
	smsRequested = true;

    }

    /**
     * Built anew on each call because its text includes the current altNick.
     */
    private void showNickConflict()
    {
	nickConflictForm = new Form(strings[16]);
	nickConflictForm.append(strings[17] + altNick + " " + strings[18]);
	currentCommands = nickCommands;
	for (int counter = 0; counter < currentCommands.length; counter++)
	{
	    nickConflictForm.addCommand(currentCommands[counter]);
	}
	nickConflictForm.setCommandListener(this);

	Display.getDisplay(SummerSki.instance).setCurrent(null);
	Display.getDisplay(midlet).setCurrent(nickConflictForm);

	currentCommands = nickCommands;
	state = 7;

    }

    public void run() // control event handler
    {
	// The first screen depends on the state set by the entry method: the received form, the high
	// score form, or the score alert followed by the name box.
	if (state == 4)
	{
	    Display.getDisplay(SummerSki.instance).setCurrent(null);
	    Display.getDisplay(midlet).setCurrent(receivedForm);
	}
	else if (state == 8)
	{
	    showHighScoreForm();
	}
	else
	{
	    Display.getDisplay(SummerSki.instance).setCurrent(null);
	    Display.getDisplay(midlet).setCurrent(scoreAlert, nameBox);
	}
	while (!finished)
	{
	    if (smsRequested)
	    {
		smsRequested = false;

		try
		{
		    Thread.sleep(200);
		    // The message holds a header line, the name line, the best score with its unit, then
		    // the player's own text.
		    final String outMessage = strings[30] + "\n"
			    + strings[19] + " " + HighScoreStore.getName()
			    + "\n" + HighScoreStore.m_nHighscore + " "
			    + strings[7] + "\n" +

			    smsText;
		    // Address format is SMS:number:port, using the port given to the constructor.
		    final Connection smsConnection = new Connection("SMS:"
			    + smsNumber + ":" + smsPort);
		    smsConnection.send(outMessage.getBytes());
		    showHighScoreForm();
		}
		catch (final Exception e)
		{
		    // The alert leads to the score form by itself; showing the form first as well can
		    // leave it over the alert.
		    currentCommands = scoreCommands;
		    state = 8;
		    final Alert alert = new Alert(strings[26], strings[27], null,
			    AlertType.ERROR);
		    alert.setTimeout(Alert.FOREVER);
		    Display.getDisplay(SummerSki.instance).setCurrent(null);
		    Display.getDisplay(midlet).setCurrent(alert, highScoreForm);
		}

	    }
	    if (submitRequested)
	    {
		submitRequested = false;
		// -2 offers the alternative nick and 0 goes on to submit. Any other result shows the error
		// form.
		final int result = registerNick(HighScoreStore.getName());
		if (result == -2)
		{
		    showNickConflict();
		}
		else if (result == 0) // nick okay
		{
		    submitScore(HighScoreStore.m_nHighscore, HighScoreStore.getName());
		}
		else // -3 connection error, -1 unexpected reply
		{
		    showErrorForm();
		}

	    }
	    if (verifyRequested)
	    {
		verifyRequested = false;
		final int result = registerNick(HighScoreStore.getName());
		if (result == 0) // nick okay
		{
		    // A failed query gives an empty or short string, which appendScoreDetails rejects,
		    // leading to the error form.
		    final String scores = queryHighScore(HighScoreStore.m_nHighscore,
			    HighScoreStore.getName());
		    resultForm = new Form(strings[14]);
		    if (appendScoreDetails(scores, resultForm) == 0)
		    {
			resultForm.addCommand(okCommand);
			resultForm.setCommandListener(this);
			showResultForm();
		    }
		    else
		    {
			showErrorForm();
		    }
		}
		else if (result == -2)
		{
		    showNickConflict();
		}
		else
		{
		    showErrorForm();
		}
	    }
	}
	System.gc();

    }

    /**
     * Only builds the box; callers show it. The box accepts at most 12 characters.
     */
    private void showNameEntry(final String inName)
    {
	nameBox = new TextBox(strings[19], inName, 12, TextField.ANY);
	nameBox.addCommand(okCommand);
	nameBox.setCommandListener(this);
    }

    /**
     * Reuses confirmForm but in state 1, where Continue starts a submit and Stop leaves. It is
     * reached from the error form and after accepting the alternative nick.
     */
    private void showStartForm()
    {
	Display.getDisplay(SummerSki.instance).setCurrent(null);
	Display.getDisplay(midlet).setCurrent(confirmForm);
	currentCommands = baseCommands;
	state = 1;

    }

    /**
     * In state 2 Continue returns to the start form, so the player can retry the submit, and Stop
     * leaves.
     */
    private void showErrorForm()
    {
	Display.getDisplay(SummerSki.instance).setCurrent(null);
	Display.getDisplay(midlet).setCurrent(errorForm);
	currentCommands = baseCommands;
	state = 2;

    }

    private void showResultForm()
    {
	Display.getDisplay(SummerSki.instance).setCurrent(null);
	Display.getDisplay(midlet).setCurrent(resultForm);
	currentCommands = baseCommands;
	state = 3;

    }

    /**
     * State 5 with submitRequested makes the worker register the nick and then submit the score.
     */
    private void showSubmitForm()
    {
	Display.getDisplay(SummerSki.instance).setCurrent(null);
	Display.getDisplay(midlet).setCurrent(smsForm);
	currentCommands = baseCommands;
	state = 5;
	submitRequested = true;

    }

    public void paint(final Graphics g)
    {
    }

    private int getPoints()
    {
	return points;
    }

    // convert a string of text into a string of
    // 4-digit hex char codes
    private static String encodeHex(final String text)
    {
	String outStr = "";
	String hexStr;
	int counter;
	for (counter = 0; counter < text.length(); counter++)
	{
	    hexStr = Integer.toHexString(text.charAt(counter));
	    while (hexStr.length() < 4)
	    {
		hexStr = "0" + hexStr;
	    }
	    outStr = outStr + hexStr;
	}
	return outStr;
    }

    // convert a string of 4-digit hex char codes
    // into a text str (only the low byte of each code is used)
    private static String decodeHex(String inStr)
    {
	String outStr = "";
	char leftHex;
	char rightHex;
	for (int counter = 0; counter < inStr.length(); counter += 4)
	{
	    leftHex = inStr.charAt(counter + 2);
	    rightHex = inStr.charAt(counter + 3);
	    final int charCode = 16 * Character.digit(leftHex, 16)
		    + Character.digit(rightHex, 16);
	    outStr = outStr + (char) charCode;
	}
	return outStr;
    }

    // The score server: the JAD's Score-Server attribute, else the coded address.
    private static String server()
    {
	String server = SummerSki.instance.getAppProperty("Score-Server");
	return server == null ? "http://203.0.113.10" : server;
    }

    /**
     * A name already in HighScoreStore's local list counts as registered without a request. Only a
     * successful registration is added and stored, so a name is sent again until the server
     * accepts it.
     */
    private static int registerNick(String inNick)
    {
	// returns -2 if conflict and new altNick set,
	// 0 if ok, -3 on connection error, -1 otherwise

	System.gc();
	String nick;
	int httpStatus = 0;

	if (HighScoreStore.checkNameExists(inNick))
	{
	    return 0;
	}

	HttpConnection hcQuery = null;
	InputStream siReg = null;
	int data;
	int maxLength = 256;
	StringBuffer nickCode = new StringBuffer("");
	String response = "";

	final String encNick = encodeHex(inNick);

	try
	{
	    // The device identity and network codes come from system properties. If the IMEI property
	    // is absent, trim() throws and the catch turns this into -3.
	    final String siIMEI = System.getProperty("com.siemens.IMEI")
		    .trim();
	    final String urlStr = new StringBuffer(
		    server() + "/hs/user.asp?imei=")
		    .append(siIMEI).append("&nick=").append(encNick)
		    .append("&appid=" + appId + "&mnc=")
		    .append(System.getProperty("com.siemens.MNC"))
		    .append("&mcc=")
		    .append(System.getProperty("com.siemens.MCC")).toString();

	    hcQuery = (HttpConnection) Connector.open(urlStr);
	    siReg = hcQuery.openInputStream();
	    // A reply of 256 or more characters leaves maxLength at 0 and returns -3 from inside the
	    // try, and finally still closes the stream and connection.
	    while (((data = siReg.read()) != -1) && maxLength > 0)
	    {
		nickCode.append((char) data);
		maxLength--;
	    }

	    if (maxLength == 0)
	    {
		return -3;
	    }
	}
	catch (final Exception x)
	{
	    httpStatus = -3;
	}
	finally
	{
	    try
	    {
		if (siReg != null)
		{
		    siReg.close();
		}
	    }
	    catch (final Exception ignored)
	    {
	    }

	    try
	    {
		if (hcQuery != null)
		{
		    hcQuery.close();
		}
	    }
	    catch (final Exception ignored)
	    {
	    }
	    System.gc();
	}

	if (httpStatus == -3)
	{
	    return -3;
	}

	response = nickCode.toString();

	final String preAnswerOK = "registration successful";
	final String preAnswerAlt = "alternative nick:";

	// The rest of the reply is hex like encodeHex output, so "alternative nick:00410062" sets
	// altNick to "Ab".
	if (response.startsWith(preAnswerAlt))
	{
	    nick = response.substring(preAnswerAlt.length());
	    altNick = decodeHex(nick);
	    return -2;
	}
	else
	{
	    // The reply must match exactly, with no trailing spaces or line break.
	    if (response
			.compareTo(preAnswerOK) == 0)
	    {
		HighScoreStore.addName(inNick);
		HighScoreStore.storeData();
		return 0;
	    }
	    else
	    {
		return -1;
	    }
	}
    }

    /**
     * Parses the server's hex table: "00", then 8 digits shown after strings[20], then four
     * entries of a 48-digit name (12 groups) and an 8-digit score. The offsets step by 56 from 10,
     * so a full reply is 234 characters. It returns -1 unless the reply starts with 00; missing
     * fields read as 0 or as a shorter name.
     */
    private static int appendScoreDetails(final String score, Form resultForm)
    {
	if ((score.length() < 2) || (score.charAt(0) != '0') || (score.charAt(1) != '0'))
	{
	    return -1;
	}
	final int playerScore = parseHexInt(score, 2, 8);
	String name1 = parseHexString(score, 10, 48);
	final int score1 = parseHexInt(score, 58, 8);
	String name2 = parseHexString(score, 66, 48);
	final int score2 = parseHexInt(score, 114, 8);
	String name3 = parseHexString(score, 122, 48);
	final int score3 = parseHexInt(score, 170, 8);
	String name4 = parseHexString(score, 178, 48);
	final int score4 = parseHexInt(score, 226, 8);

	resultForm.append(strings[20] + " " + playerScore + "\n" + "\n");
	resultForm.append(strings[21]);

	resultForm.append(1 + ": " + name1 + " " + score1 + "\n");
	resultForm.append(2 + ": " + name2 + " " + score2 + "\n");
	resultForm.append(3 + ": " + name3 + " " + score3 + "\n");
	resultForm.append(4 + ": " + name4 + " " + score4 + "\n");
	System.gc();
	return 0;

    }

    /**
     * The result form is built before the outcome is known. On a bad reply, a session started from
     * enterScore simply ends, while one from the high scores shows the error form.
     */
    private void submitScore(final int inputScore, final String name)
    {

	String scoretable = queryHighScore(inputScore, name);
	resultForm = new Form(strings[14]);
	resultForm.addCommand(okCommand);
	resultForm.setCommandListener(this);

	if (appendScoreDetails(scoretable, resultForm) != 0) {
	    if (!fromHighScores) {
      	        finished = true;
	    } else {
	        showErrorForm();
            }
	} else {
	    showResultForm();
	}
    }

    /**
     * Sends the trimmed name and score as hs.asp parameters and returns the raw reply. On any
     * exception the reply is whatever was read, possibly empty.
     */
    private static String queryHighScore(int inputScore, String pname){
        System.gc();
	pname = pname.trim();

	HttpConnection hcQuery = null;
	InputStream siOutput = null;
	int data;
	StringBuffer input = new StringBuffer("");
	String urlStr;
	String encPlayer;
	encPlayer = encodeHex(pname);

	// Padded to 8 digits, so 1000 becomes "000003e8".
	String hexScore = Integer.toHexString(inputScore);
	while (hexScore.length() < 8)
	{
	    hexScore = "0" + hexScore;
	}

	try {
	    final String siIMEI = System.getProperty("com.siemens.IMEI").trim();
	    urlStr = new StringBuffer(server() + "/hs/hs.asp?").append("appid=" + appId + "&").append("imei=").append(siIMEI).append("&").append("nick=").append(encPlayer).append("&").append("hs=").append(hexScore).toString();
	    hcQuery = (HttpConnection) Connector.open(urlStr);
	    siOutput = hcQuery.openInputStream();
	    // Reads to the end of the stream with no length limit, unlike registerNick.
	    while ((data = siOutput.read()) != -1) {input.append((char)data);}

	} catch (Exception x) { // already default data in string
	} finally {
	    try {if (siOutput != null) {siOutput.close();}} catch (Exception ignored){}
	    try{if (hcQuery != null){hcQuery.close();}} catch (Exception ignored){}
	}

	String score = input.toString();
	System.gc();
	return score;
    }
    
    /**
     * Copies length characters from offset and parses them in base 16, so "000003e8" gives 1000.
     * If the string ends first, charAt throws and 0 is returned.
     */
    private static int parseHexInt(final String in, int offset, final int length)
    {
	String hexValue = "";
	try
	{
	    for (int counter = 0; counter < length; counter++)
	    {
		hexValue = hexValue + in.charAt(offset++);
	    }
	}
	catch (final Exception ignored)
	{
	    return 0;
	}
	return Integer.parseInt(hexValue, 16);
    }

    /**
     * Decodes four-digit groups into characters, keeping the value of the last two digits of each
     * group and skipping groups that give zero. Zero padding in a fixed 48-digit field therefore
     * vanishes: "00410000" with length 8 gives "A". On running out of input it returns what was
     * decoded so far.
     */
    private static String parseHexString(final String in, int offset,
	    final int length)
    {
	String outString = "";
	try
	{
	    char c = 0x00;
	    char c1 = 0x00;
	    char c2 = 0x00;
	    char c3 = 0x00;
	    byte top4 = 0x00;
	    byte bot4 = 0x00;
	    byte bot16 = 0x00;
	    byte lChar = 0x00;

	    for (int counter = 0; counter < length; counter += 4)
	    {
		c = in.charAt(offset++);
		c1 = in.charAt(offset++);
		c2 = in.charAt(offset++);
		c3 = in.charAt(offset++);
		top4 = (byte) Character.digit(c, 16);
		bot4 = (byte) Character.digit(c1, 16);
		bot16 = (byte) (bot4 | (byte) (top4 << 4));

		top4 = (byte) Character.digit(c2, 16);
		bot4 = (byte) Character.digit(c3, 16);
		lChar = (byte) (bot4 | (byte) (top4 << 4));

		bot16 = (byte) (lChar | (byte) (bot16 << 8));
		if (bot16 != 0)
		{
		    outString = outString + (char) (bot16 & 0xFF);
		}
	    }
	}
	catch (final Exception ignored)
	{
	}
	return outString;
    }

    /**
     * Finds the pressed command's index in currentCommands; the index is the array length when the
     * command is absent, and 0 when the array is null. It then acts by state. Cases 0, 7 and 8
     * fall through to the next case when their own commands don't match.
     */
    public void commandAction(Command com, Displayable displayable)
    {
	int counter = 0;
	if (currentCommands != null)
	{
	    while (counter < currentCommands.length
		    && currentCommands[counter] != com)
	    {
		counter++;
	    }
	}

	switch (state)
	{
	case 0: // nameBox is being displayed: OK button
	    if (com == okCommand)
	    {
		String nameboxName = nameBox.getString();

		// Cut to 15 characters and trimmed, then stored at once, so the name is kept even if the
		// session ends next.
		if (nameboxName.length() > 15)
		{
		    nameboxName = nameboxName.substring(0, 15);
		}
		nameboxName = nameboxName.trim();
		HighScoreStore.setName(nameboxName);
		HighScoreStore.storeData();

       	        if (!fromHighScores) {
      	            finished = true;
	        } else {
	            showHighScoreForm();
                }
		break;
	    }
	    // any other command is handled like in the confirm submit form

	case 1: // confirm submit form displayed
	    // Index 0 is baseCommands' Continue command.
	    if (counter == 0)
	    {
		showSubmitForm();
	    }
	    else
	    {
           	    if (!fromHighScores) {
      	                finished = true;
	            } else {
	        	showHighScoreForm();
                    }

	    }
	    break;

	case 2: // error form displayed
	    if (counter == 0)
	    {
		showStartForm();
	    }
	    else
	    {
           	    if (!fromHighScores) {
      	                finished = true;
	            } else {
	        	showHighScoreForm();
                    }

	    }

	    break;

	case 3: // result form displayed: OK button
       	    if (!fromHighScores) {
      	        finished = true;
	    } else {
	        showHighScoreForm();
            }
	    break;

	case 4: // received score form displayed
	    finished = true;
	    break;

	case 5: // sms form displayed
       	    if (!fromHighScores) {
      	        finished = true;
	    } else {
	        showHighScoreForm();
            }
	    break;

	case 6: // received sms score received: ok button pressed
	    finished = true;
	    break;

	case 7: // nickQuery form is being displayed: 3 buttons
	    if (counter == 0)
	    { // use available nick instead

		// The server's suggested nick replaces the stored name, and the start form then lets the
		// player submit again with it.
		HighScoreStore.setName(altNick);
		showStartForm();
		break;
	    }
	    else if (counter == 1)
	    { // edit nick
		// Opens an empty name box in state 0, where OK stores the new name.
		showNameEntry("");
		Display.getDisplay(SummerSki.instance).setCurrent(null);
		Display.getDisplay(midlet).setCurrent(nameBox);
		state = 0;
		break;
	    }
	    else if (counter == 2)
	    { // cancel and quit
		finished = true;
		break;
	    }
	    // an unmatched command falls through

	case 8: // display local high scores
	    // 0 SMS; 1, submit; 2, reset; 3; back;
	    System.out.println("Case 8 : com = " + counter);
	    if ((counter == 3) || (HighScoreStore.m_nHighscore == 0))
	    {
		finished = true;
		break;
	    }
	    else if (counter == 0)
	    {
		showPhoneEntry();
		break;
	    }
	    else if (counter == 1)
	    {
		showConfirmForm();
		break;
	    }
	    else if (counter == 2)
	    {
		// Zeroes and stores the best score, then rebuilds the form, which now offers only back.
		HighScoreStore.m_nHighscore = 0;
		HighScoreStore.storeData();
		buildHighScoreForm();
		showHighScoreForm();
		break;
	    }
	    // an unmatched command falls through

	case 9: // phone number entered

	    // An empty number returns to the high scores; otherwise the message text is asked for
	    // next.
	    smsNumber = phoneBox.getString();
	    if (smsNumber.compareTo("") == 0)
	    {
		showHighScoreForm();
	    }
	    else
	    {
		showMessageEntry();
	    }
	    break;

	case 10: // message entered

	    smsText = messageBox.getString();
	    showSmsSend();
	    break;

	case 11:
	    // Index 1 is baseCommands' Stop command. Any other command, including Continue, starts the
	    // nick check and ranking query.
	    if (counter == 1)
	    {
		showHighScoreForm();
	    }
	    else
	    {
		showSmsForm();
	    }
	    break;
	}
    }

}
