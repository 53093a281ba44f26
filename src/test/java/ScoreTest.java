/*
 * Plays a short game that sets a high score, then works through the score form's SMS, online
 * submit and reset, in @Order sequence on one emulator. The tests share the parsed score in points
 * and the score server on port 18080. Later tests rely on the name "Ann" saved by the first one,
 * and reset runs last because it clears that score. The fifth test swaps in an HTTP server giving
 * an odd answer and then puts a new score server back; the seventh stops the server for good.
 */
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.net.InetSocketAddress;
import java.net.URL;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.TextBox;

import com.sun.net.httpserver.HttpServer;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.MethodOrderer;
import org.junit.jupiter.api.Order;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.TestMethodOrder;

/** The high score after a short game, then the score form's SMS, online table and reset. */
@TestMethodOrder(MethodOrderer.OrderAnnotation.class)
class ScoreTest
{
    /**
     * The fifth test replaces this server, so stop() acts on whichever server the field holds at
     * that point.
     */
    static server.ScoreServer server;
    static int points;

    @BeforeAll
    static void start() throws Exception
    {
        server = new server.ScoreServer(18080); // the JAD's Score-Server
        Phone.start();
    }

    @AfterAll
    static void stop()
    {
        server.stop();
    }

    static Form scoreForm()
    {
        // Entry 1 of the main menu is "High scores".
        Phone.choose(Phone.menu(), 1);
        return Phone.waitFor(Form.class, "High score");
    }

    /** A game left after its first coins, up to the alert of the new high score. */
    static Alert shortGame()
    {
        GameTest.newGame();
        GameTest.awaitRace();
        Phone.pause(6000); // coins, but not yet the jump
        Phone.choose(GameTest.gameMenu(), 3);
        return Phone.waitFor(Alert.class, "High score");
    }

    @Test
    @Order(1)
    void aNewHighScoreAsksForTheNameAndShowsTheScoreForm() throws Exception
    {
        Alert alert = shortGame();
        // The first word of the alert text is the score, so "57 points" gives 57.
        points = Integer.parseInt(alert.getString().trim().split(" ")[0]);
        assertTrue(points > 0, alert.getString());
        Phone.display.commandAction(Alert.DISMISS_COMMAND, alert);
        TextBox name = Phone.waitFor(TextBox.class, "Name");
        // The name box takes at most 12 characters.
        assertEquals(12, name.getMaxSize());
        name.setString("Ann");
        Phone.press("OK");
        Form form = Phone.waitFor(Form.class, "High score");
        // The form shows three spaces, the name, a newline, four spaces, and then the score with "
        // points".
        assertEquals("   Ann\n    " + points + " points|", MenuTest.text(form));
        Phone.press("Exit");
    }

    @Test
    @Order(2)
    void theScoreFormOffersSmsSubmitAndReset() throws Exception
    {
        assertTrue(MenuTest.text(scoreForm()).contains("Ann\n    " + points + " points"));
        // The labels are the screen's commands joined by spaces, in order.
        assertEquals("Exit SMS Submit Reset", Phone.labels());
        Phone.press("Exit");
    }

    @Test
    @Order(3)
    void anSmsCarriesTheScoreAndArrivesOnTheGamesPort() throws Exception
    {
        scoreForm();
        Phone.press("SMS");
        // The number holds digits, so Connection.send accepts it and hands the bytes to the
        // listener on the game's port, which shows the SMS form.
        Phone.waitFor(TextBox.class, "Phone number").setString("0171 555");
        Phone.press("OK");
        Phone.waitFor(TextBox.class, "Message").setString("beat that");
        Phone.press("OK");
        Phone.waitFor(Form.class, "High score");
        Phone.press("Exit");
        Form sms = Phone.waitFor(Form.class, "SMS form");
        // The received SMS holds the game's title, the name, the score and the message, one per
        // line.
        assertEquals("Summer Ski\nName Ann\n" + points + " points\nbeat that|", MenuTest.text(sms));
        Phone.press("Ok");
        Phone.menu();
    }

    @Test
    @Order(4)
    void anSmsToANumberWithoutDigitsFails() throws Exception
    {
        scoreForm();
        Phone.press("SMS");
        // "+" has no digit, so Connection.send throws an IOException and the game shows "SMS
        // failed".
        Phone.waitFor(TextBox.class, "Phone number").setString("+");
        Phone.press("OK");
        Phone.waitFor(TextBox.class, "Message");
        Phone.press("OK");
        Phone.display.commandAction(Alert.DISMISS_COMMAND, Phone.waitFor(Alert.class, "SMS failed"));
        Phone.waitFor(Form.class, "High score");
        Phone.press("Exit");
    }

    @Test
    @Order(5)
    void anUnexpectedAnswerToTheNameShowsTheErrorForm() throws Exception
    {
        server.stop();
        // This server answers every path with the four bytes "busy", and that length matches the 4
        // given to sendResponseHeaders.
        HttpServer odd = HttpServer.create(new InetSocketAddress("127.0.0.1", 18080), 0);
        odd.createContext("/", e -> {
            e.sendResponseHeaders(200, 4);
            e.getResponseBody().write("busy".getBytes());
            e.close();
        });
        odd.start();
        submitFailsTwice();
        odd.stop(0);
        // A new score server on the same port serves the sixth test.
        server = new server.ScoreServer(18080);
    }

    @Test
    @Order(6)
    void aNameTakenByAnotherPhoneOffersAnotherAndTheTableFollows() throws Exception
    {
        // A nick is registered for imei 1 straight on the server, so the phone's submit that
        // follows gets the "Name taken" form.
        new URL("http://127.0.0.1:18080/hs/user.asp?imei=1&nick=0041006e006e&appid=1&mnc=1&mcc=1")
            .openStream().close();
        scoreForm();
        Phone.press("Submit");
        Phone.waitFor(Form.class, "Submit score");
        Phone.press("OK");
        assertTrue(MenuTest.text(Phone.waitFor(Form.class, "Name taken")).contains("Ann1"));
        Phone.press("Use");
        Phone.waitFor(Form.class, "Submit score");
        Phone.press("OK");
        String results = MenuTest.text(Phone.waitFor(Form.class, "Results"));
        // The top-four table lists the offered name with the score first; the second slot is still
        // empty, with 0.
        assertTrue(results.startsWith("Your best: " + points + "\n\n|Top four:|1: Ann1 " + points + "\n|2:  0"), results);
        Phone.press("OK");
        Phone.waitFor(Form.class, "High score");
        Phone.press("Exit");
    }

    @Test
    @Order(7)
    void withTheServerDownTheErrorFormOffersARetry() throws Exception
    {
        // No server is started again after this; the last test needs none.
        server.stop();
        submitFailsTwice();
    }

    /** Submit fails, then its retry (a second path through the game's code) fails as well. */
    static void submitFailsTwice() throws Exception
    {
        scoreForm();
        Phone.press("Submit");
        Phone.waitFor(Form.class, "Submit score");
        Phone.press("OK");
        // "OK" on the Error form retries the submit, which fails again; "Cancel" then returns to
        // the score form.
        Phone.waitFor(Form.class, "Error");
        Phone.press("OK");
        Phone.waitFor(Form.class, "Submit score");
        Phone.press("OK");
        Phone.waitFor(Form.class, "Error");
        Phone.press("Cancel");
        Phone.waitFor(Form.class, "High score");
        Phone.press("Exit");
    }

    @Test
    @Order(8)
    void resetClearsTheScore() throws Exception
    {
        scoreForm();
        Phone.press("Reset");
        // The current screen is polled for a score of 0; the cast assumes a Form is showing.
        Phone.await("the score 0", 5, () -> MenuTest.text((Form) Phone.display.getCurrent()).contains(" 0 points"));
        // With the score reset, only "Exit" is left on the form.
        assertEquals("Exit", Phone.labels());
        Phone.press("Exit");
        Phone.menu();
    }
}
