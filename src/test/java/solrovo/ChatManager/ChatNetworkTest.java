/*
 * Runs several chat peers in one JVM against an in-process ChatDirectory that the JVM's HTTP proxy
 * properties point at, so the peers register and look each other up through it. Each Peer owns a
 * ChatManager and registers itself as all four kinds of listener, writing every event into heard
 * as one text line. Tests then poll with waitFor until a line or a user list appears, and fail
 * after ten seconds. network adds peers strictly one at a time, and each test gets a new directory
 * in start. stopAll disconnects peers newest first and then stops the directory, while listed,
 * refused and handshake check the directory and sockets directly.
 */
package solrovo.ChatManager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.fail;

import java.io.DataInputStream;
import java.io.IOException;
import java.net.ConnectException;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import directory.ChatDirectory;
import solrovo.Listeners.ConnectionEvent;
import solrovo.Listeners.ConnectionListener;
import solrovo.Listeners.JoinEvent;
import solrovo.Listeners.JoinListener;
import solrovo.Listeners.LeaveEvent;
import solrovo.Listeners.LeaveListener;
import solrovo.Listeners.MessageEvent;
import solrovo.Listeners.MessageListener;
import solrovo.Network.ConnectionThread;
import solrovo.Network.WebConnection;
import solrovo.Packets.ConnectionPacket;

/**
 * Several peers in one JVM, each driven as ClientWindow drives its ChatManager,
 * with the directory stand-in reached through the JVM's proxy setting.
 */
public class ChatNetworkTest
{
    /**
     * Created anew in start for each test and stopped in stopAll.
     */
    protected ChatDirectory directory;
    /**
     * Kept in connect order; connect moves a reconnecting peer to the end, so stopAll's reversal
     * disconnects the latest connection first.
     */
    protected List<Peer> peers = new ArrayList<> ();

    // one peer, with all that its listeners heard
    protected class Peer implements ConnectionListener, JoinListener, LeaveListener, MessageListener
    {
        /**
         * Each Peer has its own ChatManager, so several servents share this JVM.
         */
        ChatManager chat = new ChatManager ();
        /**
         * Synchronized because listener calls add to it while hears and holds read it from the
         * test thread.
         */
        List<String> heard = Collections.synchronizedList (new ArrayList<> ());

        /**
         * The nick and the listeners are set before connect, so the first status line, "1:
         * Connected" or "3: no servents available", is recorded rather than missed.
         */
        Peer (String nick)
        {
            chat.setMyNick (nick);
            chat.addJoinListener (this);
            chat.addLeaveListener (this);
            chat.addMessageListener (this);
            chat.addConnectionListener (this);
            connect ();
        }

        /**
         * Calling this again on a peer reuses its ChatManager, so later tests can reconnect under
         * the same or a new nick.
         */
        void connect ()
        {
            // Removing before adding keeps each peer in peers once, at the end.
            peers.remove (this);
            peers.add (this);
            // Port 0 lets peers in one JVM avoid fixed ports; tests read the port back with
            // getMyPort.
            chat.setMyPort (0);
            chat.startServer ();
            chat.connect ();
        }

        public void listen (ConnectionEvent e)
        {
            // Recorded as type, colon, message, for example "1: Connected", the form that hears
            // matches exactly.
            heard.add (e.getType () + ": " + e.getMessage ());
        }

        public void newUser (JoinEvent j)
        {
            // Recorded as "join " plus the user, for example "join carl".
            heard.add ("join " + j.user);
        }

        public void leavingUser (LeaveEvent l)
        {
            // Recorded as "leave " plus the user, for example "leave carl".
            heard.add ("leave " + l.user);
        }

        public void newMessage (MessageEvent m)
        {
            // Recorded as sender, colon, text, for example "bob: hi from bob".
            heard.add (m.from + ": " + m.message);
        }

        void hears (String line)
        {
            // The match is exact, and on timeout the message shows everything heard so far.
            waitFor (() -> heard.contains (line), chat.getMyNick () + " hears " + line + ", heard " + heard);
        }

        void holds (String... nicks)
        {
            // The comparison is made as sets, so order and repeats in getUserList are ignored: a
            // list of bob then ann satisfies holds ("ann", "bob").
            Set<String> want = Set.of (nicks);
            waitFor (() -> want.equals (new HashSet<> (chat.getUserList ())),
                     chat.getMyNick () + " holds " + want + ", holds " + chat.getUserList ());
        }
    }

    /**
     * Shared with ClientWindowTest. The condition is checked before the deadline, so a condition
     * that already holds returns at once; otherwise it is retried every 20 ms.
     */
    public static void waitFor (BooleanSupplier condition, String what)
    {
        long end = System.currentTimeMillis () + 10000;
        while (!condition.getAsBoolean ())
        {
            if (System.currentTimeMillis () > end)
            {
                // fail throws an AssertionError, which ends the loop and the test.
                fail ("timed out: " + what);
            }
            try
            {
                Thread.sleep (20);
            }
            catch (InterruptedException e)
            {
                fail ("interrupted: " + what);
            }
        }
    }

    // what the directory lists: nick -> port
    static Map<String, Integer> listed ()
    {
        // Each entry WebConnection.query returns is cast to User; a nick seen twice keeps its last
        // port.
        Map<String, Integer> listed = new HashMap<> ();
        for (Object o : WebConnection.query ())
        {
            listed.put (((User)o).getNick (), ((User)o).getPort ());
        }
        return listed;
    }

    // peers that join one after another, each fully in before the next
    protected Peer[] network (String... nicks)
    {
        // Peers are built in order, so network[0] is the first to connect and finds nobody.
        Peer[] network = new Peer[nicks.length];
        for (int i = 0; i < nicks.length; i++)
        {
            network[i] = new Peer (nicks[i]);
            // After peer i joins, every peer up to i must hold the first i+1 nicks: with ann, bob,
            // carl and i = 2, all three must hold ann, bob and carl.
            for (int j = 0; j <= i; j++)
            {
                network[j].holds (Arrays.copyOf (nicks, i + 1));
            }
            // The first peer expects type 3, "no servents available"; each later one expects type
            // 1, "Connected".
            network[i].hears (i == 0 ? "3: no servents available" : "1: Connected");
        }
        return network;
    }

    // a port that nobody listens on refuses at once; a full backlog only times out
    static boolean refused (int port)
    {
        // The probe socket is closed by try-with-resources whatever the outcome.
        try (Socket s = new Socket ())
        {
            s.connect (new InetSocketAddress ("127.0.0.1", port), 1000);
            return false;
        }
        catch (ConnectException e)
        {
            // ConnectException here means the connection was refused, so nothing is listening.
            return true;
        }
        catch (IOException e)
        {
            // Any other IOException, such as the one-second timeout, counts as not refused.
            return false;
        }
    }

    // the port handshake done by hand; the servent's one-off port is closed once used
    static Socket handshake (int port) throws IOException
    {
        // The servent's listening port answers a first connection with a 4-byte int, read here as
        // the port for the real connection.
        int oneOff;
        try (Socket s = new Socket ("127.0.0.1", port))
        {
            oneOff = new DataInputStream (s.getInputStream ()).readInt ();
        }
        Socket sock = new Socket ("127.0.0.1", oneOff);
        // Returning only once the one-off port refuses means the servent accepted this socket and
        // stopped listening there.
        waitFor (() -> refused (oneOff), "one-off port " + oneOff + " closed");
        return sock;
    }

    // a new directory stand-in, reached through the JVM's proxy setting
    public static ChatDirectory startDirectory () throws IOException
    {
        // Port 0 binds any free port on 127.0.0.1.
        ChatDirectory directory = new ChatDirectory (0);
        System.setProperty ("http.proxyHost", "127.0.0.1");
        // Set after construction so the port actually bound is used; the properties are JVM-wide,
        // so each new directory replaces the last for all later lookups.
        System.setProperty ("http.proxyPort", String.valueOf (directory.getPort ()));
        return directory;
    }

    @Before
    public void start () throws IOException
    {
        // Each test starts with an empty directory, so no registration carries over.
        directory = startDirectory ();
    }

    @After
    public void stopAll ()
    {
        // the last to join first, so that nobody is left an orphan
        Collections.reverse (peers);
        // Reversing in place is harmless, since JUnit makes a new test instance, and so a new
        // peers list, for each test.
        for (Peer p : peers)
        {
            p.chat.disconnect ();
        }
        // Stopped only after every disconnect, so requests sent while leaving still get an answer.
        directory.stop ();
    }

    @Test
    public void firstPeerIsTheHostAndIsListed ()
    {
        Peer ann = network ("ann")[0];
        // The first peer's user list holds only itself.
        assertEquals (List.of ("ann"), ann.chat.getUserList ());
        // The directory lists the host at the port its server holds.
        assertEquals (Map.of ("ann", ann.chat.getMyPort ()), listed ());
    }

    @Test
    public void peersJoinThroughTheDirectoryAndMessagesReachEveryone () throws Exception
    {
        Peer[] all = network ("ann", "bob", "carl");
        // The join of the third peer must also reach both earlier peers, not only the one it
        // connected to.
        all[1].hears ("join carl");
        all[0].hears ("join carl");

        for (Peer from : all)
        {
            // Every other peer must hear the line as "nick: hi from nick"; the sender's own copy
            // is not checked.
            from.chat.broadcastMessage ("hi from " + from.chat.getMyNick ());
            for (Peer to : all)
            {
                if (to != from)
                {
                    to.hears (from.chat.getMyNick () + ": hi from " + from.chat.getMyNick ());
                }
            }
        }
    }

    @Test
    public void leavingPeerIsTakenOffEveryListAndTheDirectory ()
    {
        Peer[] all = network ("ann", "bob", "carl");
        // a Connect while connected, under another nick, changes nothing
        all[2].chat.setMyNick ("cleo");
        // The second connect comes before disconnect; the peer is then still known everywhere as
        // carl.
        all[2].connect ();
        all[2].chat.disconnect ();

        // Type 2 reports this peer's own disconnect.
        all[2].hears ("2: you have been disconnected");
        for (int i = 0; i < 2; i++)
        {
            // The leave is reported under the first nick, carl, not cleo.
            all[i].hears ("leave carl");
            all[i].holds ("ann", "bob");
        }
        // Disconnecting also removes the entry from the directory.
        assertEquals (Set.of ("ann", "bob"), listed ().keySet ());
    }

    @Test
    public void droppedPeerStopsNoBroadcastAndIsClosedOnABadPacket () throws Exception
    {
        Peer[] all = network ("ann", "bob");
        Peer ann = all[0];

        // dan (before bob in ann's table of children) joins ann by hand and drops without a leave
        Socket dan = handshake (ann.chat.getMyPort ());
        // A ConnectionPacket sent on the handshake socket makes ann admit dan as a child.
        ConnectionThread.sendPacket (dan, ConnectionPacket.Factory ("dan"));
        // bob hearing the join shows that ann passed it on.
        all[1].hears ("join dan");
        // Closed without a leave packet, so ann learns of the drop only when a send fails.
        dan.close ();
        // Broadcasts are retried because a write to a closed TCP peer can succeed until the reset
        // arrives.
        waitFor (() -> {
            try
            {
                ann.chat.broadcastMessage ("ping");
                return false;
            }
            catch (IOException e)
            {
                return true;
            }
        }, "a send to dan fails");

        // the failure is reported, and bob still gets the message
        assertThrows (IOException.class, () -> ann.chat.broadcastMessage ("still here"));
        // bob gets the message even though the broadcast reported a failure.
        all[1].hears ("ann: still here");

        // carl, joining ann, still gets the user list
        WebConnection.disconnect ("bob");
        // With bob off the directory, carl can only connect to ann.
        Peer carl = new Peer ("carl");
        ann.hears ("join carl");
        // carl hearing a join for bob shows ann sent carl her user list.
        carl.hears ("join bob");

        // ann closes a connection whose packet cannot be read
        try (Socket bad = handshake (ann.chat.getMyPort ()))
        {
            // These six bytes are a header that packetChecksRefuseWhatDoesNotFit expects
            // ChatPacket to refuse.
            bad.getOutputStream ().write (new byte[] {16, 1, 0, 0, 1, 5});
            // The timeout makes a servent that never closes fail the read within five seconds
            // instead of hanging.
            bad.setSoTimeout (5000);
            // A read of -1 means ann closed the connection.
            assertEquals (-1, bad.getInputStream ().read ());
        }
    }

    @Test
    public void duplicateNickIsRefused ()
    {
        Peer[] all = network ("ann", "bob");
        Peer other = new Peer ("bob");

        // The second bob gets type 0 with DUPLICATE_NICK_MSG.
        other.hears ("0: " + ChatManager.DUPLICATE_NICK_MSG);
        // ann still holds a single bob.
        all[0].holds ("ann", "bob");

        // another nick is let in, and listed with the port of the server that still runs
        other.chat.setMyNick ("bea");
        // connect calls startServer again with port 0.
        other.connect ();
        other.hears ("1: Connected");
        waitFor (() -> listed ().containsKey ("bea"), "bea listed");
        // The listed port must accept a connection, so it belongs to a server that is running.
        assertFalse (refused (listed ().get ("bea")));
    }

    @Test
    public void deadServentIsReportedRemovedAndPassedBy () throws Exception
    {
        int deadPort;
        // The ServerSocket is closed at once, so deadPort is free and most likely has no listener.
        try (ServerSocket s = new ServerSocket (0))
        {
            deadPort = s.getLocalPort ();
        }
        // The directory ignores the address sent and records the caller's, here 127.0.0.1.
        WebConnection.login ("ghost", "ignored", deadPort);

        Peer ann = new Peer ("ann");
        ann.hears ("0: " + ChatManager.UNABLE_TO_CONNECT_TO + "127.0.0.1:" + deadPort);
        // Having found nobody reachable, ann becomes the host.
        ann.hears ("3: no servents available");
        // ghost must be gone from the directory and ann listed in its place.
        waitFor (() -> listed ().keySet ().equals (Set.of ("ann")), "ghost gone, ann listed");
    }

    @Test
    public void orphanBecomesTheHostAndIsListedAgain ()
    {
        Peer[] all = network ("ann", "bob");
        int annPort = all[0].chat.getMyPort ();
        all[0].chat.disconnect ();
        // ann's server must stop listening before bob's reaction is checked.
        waitFor (() -> refused (annPort), "ann's server closed");

        // bob reports type 0 with ORPHAN, then becomes the host.
        all[1].hears ("0: " + ChatManager.ORPHAN);
        all[1].hears ("3: no servents available");
        // The directory must list bob alone, at the port his server holds.
        waitFor (() -> listed ().equals (Map.of ("bob", all[1].chat.getMyPort ())), "bob listed alone");
    }

    @Test
    public void peerConnectsAgainAfterDisconnectAsTheFirstTime ()
    {
        Peer[] all = network ("ann", "bob");
        all[0].chat.disconnect ();
        // bob, orphaned, becomes the host and reports type 3.
        all[1].hears ("3: no servents available");
        waitFor (() -> listed ().containsKey ("bob"), "orphaned bob listed as the host");

        // The same Peer reconnects, finds bob through the directory and expects type 1.
        all[0].connect ();
        all[0].hears ("1: Connected");
        all[0].holds ("ann", "bob");

        // carl connects to ann, the only servent listed
        WebConnection.disconnect ("bob");
        Peer carl = new Peer ("carl");
        // carl joining ann must still get bob in its list.
        carl.holds ("ann", "bob", "carl");
        all[0].hears ("join carl");
    }
}
