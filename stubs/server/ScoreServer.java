// Stand-in for the game's online high-score server: answers the game's user.asp and hs.asp in
// memory. Start: java -cp target/classes server.ScoreServer PORT
package server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ScoreServer
{
    /** nick to the IMEI that registered it, and nick to its best score */
    private final Map<String, String> owners = new HashMap<>();
    private final Map<String, Integer> best = new HashMap<>();
    private final HttpServer http;

    public ScoreServer(int port) throws IOException
    {
        http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        http.createContext("/hs/user.asp", e -> answer(e, register(query(e))));
        http.createContext("/hs/hs.asp", e -> answer(e, score(query(e))));
        http.start();
    }

    public void stop()
    {
        http.stop(0);
    }

    private synchronized String register(Map<String, String> q)
    {
        String nick = decode(q.get("nick")), imei = q.get("imei");
        String owner = owners.get(nick);
        if (owner == null || owner.equals(imei))
        {
            owners.put(nick, imei);
            return "registration successful";
        }
        String free = nick;
        for (int i = 1; owners.containsKey(free); i++)
            free = nick + i;
        return "alternative nick:" + encode(free);
    }

    private synchronized String score(Map<String, String> q)
    {
        String nick = decode(q.get("nick"));
        best.merge(nick, Integer.parseInt(q.get("hs"), 16), Math::max);
        List<Map.Entry<String, Integer>> table = new ArrayList<>(best.entrySet());
        table.sort((a, b) -> b.getValue() - a.getValue());
        StringBuilder reply = new StringBuilder("00").append(hex8(best.get(nick)));
        for (int i = 0; i < 4; i++)
        {
            String name = i < table.size() ? encode(table.get(i).getKey()) : "";
            reply.append((name + "000000000000000000000000000000000000000000000000").substring(0, 48));
            reply.append(hex8(i < table.size() ? table.get(i).getValue() : 0));
        }
        return reply.toString();
    }

    private static String hex8(int value)
    {
        return String.format("%08x", value);
    }

    /** The game's nick code: four hex digits a character. */
    private static String encode(String text)
    {
        StringBuilder hex = new StringBuilder();
        for (char c : text.toCharArray())
            hex.append(String.format("%04x", (int) c));
        return hex.toString();
    }

    private static String decode(String hex)
    {
        StringBuilder text = new StringBuilder();
        for (int i = 0; i + 4 <= hex.length(); i += 4)
            text.append((char) Integer.parseInt(hex.substring(i, i + 4), 16));
        return text.toString();
    }

    private static Map<String, String> query(HttpExchange e)
    {
        Map<String, String> q = new HashMap<>();
        for (String pair : e.getRequestURI().getRawQuery().split("&"))
            q.put(pair.substring(0, pair.indexOf('=')), pair.substring(pair.indexOf('=') + 1));
        return q;
    }

    private static void answer(HttpExchange e, String text) throws IOException
    {
        byte[] body = text.getBytes("ISO-8859-1");
        e.sendResponseHeaders(200, body.length);
        try (OutputStream out = e.getResponseBody())
        {
            out.write(body);
        }
    }

    public static void main(String[] args) throws IOException
    {
        new ScoreServer(Integer.parseInt(args[0]));
        System.out.println("score server on 127.0.0.1:" + args[0]);
    }
}
