/*
 * A stand-in for the chat directory's CGI script (the registration server that
 * solrovo.Network.WebConnection calls), which cannot be had here. It keeps the
 * registered servents in memory and answers the three queries the client makes:
 *   ?query=gall                                  one <LI>nick:address:time:port: line a servent
 *   ?query=login&nick=N&address=A&port=P         registers N at the caller's own address
 *   ?query=disconnect&nick=N                     removes N
 * Start it with: java stubs/directory/ChatDirectory.java PORT
 * and point the client at it with -Dhttp.proxyHost=127.0.0.1 -Dhttp.proxyPort=PORT.
 */
package directory;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

public class ChatDirectory implements HttpHandler
{
    // nick -> "nick:address:time:port:"
    protected final Map<String, String> servents = new LinkedHashMap<> ();

    protected final HttpServer server;

    public ChatDirectory (int port) throws IOException
    {
        server = HttpServer.create (new InetSocketAddress ("127.0.0.1", port), 0);
        server.createContext ("/", this);
        server.start ();
    }

    public int getPort ()
    {
        return server.getAddress ().getPort ();
    }

    public void stop ()
    {
        server.stop (0);
    }

    public void handle (HttpExchange exchange) throws IOException
    {
        Map<String, String> args = new HashMap<> ();
        String query = exchange.getRequestURI ().getRawQuery ();
        for (String pair : (query == null ? "" : query).split ("&"))
        {
            int eq = pair.indexOf ('=');
            if (eq != -1)
            {
                args.put (pair.substring (0, eq),
                          URLDecoder.decode (pair.substring (eq + 1), StandardCharsets.UTF_8));
            }
        }

        StringBuilder page = new StringBuilder ("<HTML><BODY><UL>\n");
        String nick = args.get ("nick");
        synchronized (servents)
        {
            switch (args.getOrDefault ("query", ""))
            {
                case "login":
                    // the address sent is ignored: the servent is where the request came from;
                    // a nick already registered keeps its entry
                    servents.putIfAbsent (nick, nick + ":" +
                                          exchange.getRemoteAddress ().getAddress ().getHostAddress () + ":" +
                                          System.currentTimeMillis () / 1000 + ":" +
                                          args.get ("port") + ":");
                    break;

                case "disconnect":
                    servents.remove (nick);
                    break;

                case "gall":
                    for (String line : servents.values ())
                    {
                        page.append ("<LI>").append (line).append ("\n");
                    }
                    break;
            }
        }
        page.append ("</UL></BODY></HTML>\n");

        byte[] body = page.toString ().getBytes (StandardCharsets.UTF_8);
        exchange.getResponseHeaders ().set ("Content-Type", "text/html");
        exchange.sendResponseHeaders (200, body.length);
        try (OutputStream out = exchange.getResponseBody ())
        {
            out.write (body);
        }
    }

    public static void main (String[] args) throws IOException
    {
        ChatDirectory directory = new ChatDirectory (Integer.parseInt (args[0]));
        System.out.println ("chat directory stand-in on 127.0.0.1:" + directory.getPort ());
    }
}
