package solrovo.ChatManager;

import solrovo.Listeners.ChatPacketEvent;
import solrovo.Listeners.ConnectionEvent;
import solrovo.Listeners.ConnectionListener;
import solrovo.Listeners.JoinEvent;
import solrovo.Listeners.JoinListener;
import solrovo.Listeners.LeaveEvent;
import solrovo.Listeners.LeaveListener;
import solrovo.Listeners.MessageEvent;
import solrovo.Listeners.MessageListener;
import solrovo.Listeners.PacketListener;
import solrovo.Network.ConnectionThread;
import solrovo.Network.ServerThread;
import solrovo.Network.WebConnection;
import solrovo.Packets.ChatPacket;
import solrovo.Packets.ChatPacketException;
import solrovo.Packets.ConnectionPacket;
import solrovo.Packets.JoinPacket;
import solrovo.Packets.LeavePacket;
import solrovo.Packets.MessagePacket;
import solrovo.Packets.StatusPacket;

import java.io.IOException;
import java.net.Socket;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Timer;
import java.util.TimerTask;
import java.util.Vector;

/**
 * <p>Title: ChatManager</p>
 * <p>Description:  This class handles the login, broadcast,
 * message handling and listener notification.
 */

public class ChatManager implements PacketListener
{
    // our connection to the rest of the network
    protected ConnectionThread parentConnection;

    // this is my default (host)
    protected String myNick = "host";
    // this is the port that I am listening on
    protected int myPort = -1;

    // this is the list of users (nick -> address, port) that is sent to each new user
    protected Hashtable userList = new Hashtable();

    // this is the list of all of the sockets connected to my servent (not users)
    protected Hashtable children = new Hashtable();

    // this is the socket that is connected to this servent by another
    protected Socket parent;

    // message listeners
    protected Vector joinListeners = new Vector();
    protected Vector leaveListeners = new Vector();
    protected Vector messageListeners = new Vector();
    protected Vector connectionListeners = new Vector();


    // this is the list of additional servents that I can
    // connect to
    protected Vector serventList = new Vector();

    // is my server running?
    protected boolean actingAsServer = false;

    // do I have a connection to my parent?
    protected boolean connectedToParent = false;

    // is the whole network aware of me?
    protected boolean connectedToNetwork = false;

    // this is my server
    protected ServerThread st;

    protected ConnectionListener cl;

    protected Timer timer;

    /**
    * returns a Vector of all of the logged
    * in users
    */
    public Vector getUserList ()
    {
        Vector theList = new Vector();

        Enumeration en = userList.keys ();
        while (en.hasMoreElements ())
        {
            theList.add (en.nextElement ());
        }

        return theList;
    }

    /**
    * I set myNick and make sure that no 'spaces'
    * are in it to confuse the server
    */
    public void setMyNick (String nick)
    {
        // a Connect while connected keeps the nick that the others know
        if (connectedToParent)
            return;

        myNick = nick.replace (' ', '+');

        // cut the nick off at the first '&'
        int ampersandPos = myNick.indexOf ('&');
        if (ampersandPos != -1)
        {
            myNick = myNick.substring (0, ampersandPos);
        }
    }

    public String getMyNick ()
    {
        return myNick;
    }

    protected static class StartServerTask extends TimerTask
    {
        private final ChatManager manager;

        protected StartServerTask (ChatManager cm)
        {
            manager = cm;
        }

        public void run ()
        {
            System.out.println ("Timer timed out");
            manager.startServer ();
        }
    }

    public void setMyPort (int port)
    {
        myPort = port;
    }

    public int getMyPort ()
    {
        return myPort;
    }

    /**
    * This opens the server, sets the socket listening
    * and records the port that is actually in use
    */
    public void startServer ()
    {
        // a server that already runs keeps its port
        if (actingAsServer)
        {
            myPort = st.getLocalPort ();
            return;
        }

        try
        {
            st = new ServerThread (myPort, this);
            myPort = st.getLocalPort ();
            st.start ();

            actingAsServer = true;
        }
        catch (IOException e)
        {
            System.out.println ("Could not start server . . .");
        }
    }

    /**
    * This opens the server on port 7770
    * and sets the socket listening to function
    */
    public void startServerToo ()
    {
        if (actingAsServer)
            return;

        try
        {
            st = new ServerThread (7770, this);
            myPort = st.getLocalPort ();
            st.start ();

            actingAsServer = true;
        }
        catch (IOException e)
        {
            System.out.println ("Could not start server . . .");
        }
    }

    /**
    * This function tells the servent to stop listening on the socket
    * for other servents--it doesn't do anything else
    */
    public void stopServer ()
    {
        if (actingAsServer)
        {
            st.closeServer ();
            actingAsServer = false;
        }
    }

    public boolean isServer ()
    {
        return actingAsServer;
    }

    public void connect ()
    {
        if (connectedToParent)
        {
            return;
        }

        // always add myself to the users list
        addMeToUserList ();

        // this queries the registration server
        serventList = WebConnection.query ();

        // now connect to a random servent
        connectToRandomServent ();
    }

    protected void reconnect ()
    {
        // always add myself to the users list
        addMeToUserList ();

        // this queries the registration server
        serventList = WebConnection.query ();

        // now connect to a random servent
        connectToRandomServent ();
    }

    protected void timedReconnect (int seconds)
    {
        timer = new Timer (true);
        timer.schedule (new ReconnectTask (this),
                        (seconds * 1000));
    }

    protected static class ReconnectTask extends TimerTask
    {
        private final ChatManager manager;

        protected ReconnectTask (ChatManager cm)
        {
            manager = cm;
        }

        public void run ()
        {
            manager.startServer ();
            manager.reconnect ();
        }
    }

    public void disconnect ()
    {
        if (!connectedToParent)
        {
            return;
        }

        // if we are a server, remove our entry from the registration server
        if (actingAsServer)
            WebConnection.disconnect (myNick);

        // if I am connected to the network, send out a exit packet
        if (connectedToNetwork)
        {
            try
            {
                broadcastLeave ();
            }
            catch (IOException e) {}
        }

        connectedToParent = false;
        connectedToNetwork = false;

        // get rid of the connection
        if (parentConnection != null)
        {
            if (parentConnection.isConnected ())
            {
                parentConnection.closeServer ();
            }
        }

        // now stop the server
        stopServer ();

        // and forget the old network's sockets and users
        children.clear ();
        userList.clear ();

        // notify the connection listeners
        sendToConnectionListeners (new ConnectionEvent (ConnectionEvent.DISCONNECT,
                                                        new User (myNick, "0.0.0.0", -1),
                                                        DISCONNECTED));

        // now everything should be disconnected
    }

    // this function connects to a random servent
    // to get started
    protected void connectToRandomServent ()
    {
        User curServent;

        // is there anyone else around?
        if (serventList.size() > 0)
        {
            // get a random number to randomly pick a single ServentID
            int serventIndex = (int)(Math.random () * serventList.size ());

            // check to see if this servent is myNick (not usable)
            curServent = (User)serventList.get (serventIndex);
            if (myNick.equals (curServent.getNick ()))
            {
                // remove this servent from our list
                serventList.remove (curServent);

                // nobody else is left, so go on without a parent
                if (serventList.size () == 0)
                {
                    connectToRandomServent ();
                    return;
                }

                // get another servent
                serventIndex = (int)(Math.random () * serventList.size ());
                curServent = (User)serventList.get (serventIndex);
            }

            // notify connection listeners that we are starting a connection
            sendToConnectionListeners (new ConnectionEvent (ConnectionEvent.ERROR,
                                                            new User ("nobody", "0.0.0.0", -1),
                                                            CONNECTING +
                                                            curServent.nick + ":" +
                                                            curServent.address + ":" +
                                                            curServent.port));

            // initalize the connection
            parentConnection = new ConnectionThread (myNick, curServent);
            parentConnection.addPacketListener (this);

            // add the connection listeners
            parentConnection.addConnectionListener (new MyConnectionListener ());

            // start the thread
            parentConnection.start ();
        }
        else
        {
            connectedToParent = true;
            connectedToNetwork = true;

            // add myself to the users
            sendToJoinListeners (new JoinEvent (myNick, 0, 0));

            // notify the connection listeners that there were no servents available
            sendToConnectionListeners (new ConnectionEvent (ConnectionEvent.UNABLE_TO_CONNECT,
                                                            new User ("nobody", "0.0.0.0", -1),
                                                            NO_SERVENTS_AVAILABLE));

            // if we are getting set up to be a server
            // then add ourselves to the network
            if (actingAsServer)
                WebConnection.login (myNick, "ignored", myPort);
        }
    }

    public void addMeToUserList ()
    {
        userList.put (myNick, new UserListEntry ("0.0.0.0", 0));
    }

    /**
    * This method handles all packets, it's like a giant
    * case statement and does some simple routing
    */
    public void newPacket (ChatPacketEvent cpe)
    {
        try
        {
            ChatPacket cp = handlePacket (cpe.sock, cpe.packet);
            route (cpe.sock, cp);
        }
        catch (IOException e)
        {
            System.out.println ("ChatManager: run (): " + e.getMessage ());
        }
        catch (ChatPacketException e)
        {
            System.out.println ("ChatManager: run (): " + e.getMessage ());
        }
    }

    // forwards the packet according to its scope
    protected void route (Socket sock, ChatPacket cp) throws IOException
    {
        switch (cp.getScope ())
        {
            case ChatPacket.BROADCAST_SCOPE:
                broadcast (sock, cp.getRawPacket ());
                break;

            case ChatPacket.CHILD_SCOPE:
                sendToChildren (sock, cp.getRawPacket ());
                break;

            case ChatPacket.PARENT_SCOPE:
                sendToParent (sock, cp.getRawPacket ());
                break;

            case ChatPacket.PARENT_CHILD_SCOPE:
                broadcast (sock, cp.getRawPacket ());
                break;

            default:
                break;
        }
    }

    protected ChatPacket handlePacket (Socket sock, ChatPacket p)
        throws ChatPacketException, IOException
    {
        switch (p.getID ())
        {
            case ChatPacket.JOIN_ID:
                JoinPacket j = new JoinPacket (p.getPayload ());

                String nick = j.getNick ();
                String address = j.getIP ();
                int port = j.getPort ();

                System.out.println ("JOIN: " + nick + "(" + address + "," + port + ")");

                // always so some functions on first contact
                if (userList.get (nick) == null)
                {
                    userList.put (nick, new UserListEntry (address, port));
                }

                // notify all of my message listeners
                sendToJoinListeners (new JoinEvent (nick, 0, 0));

                break;

            case ChatPacket.CONNECT_ID:

                ConnectionPacket conn = new ConnectionPacket (p.getPayload ());

                String newNick = conn.getNick ();
                String newAddress = sock.getInetAddress ().getHostAddress ();
                int newPort = 6789;

                // check to see if this user is already connected to the network
                if (userList.get (newNick) != null)
                {
                    // if so, send a message back
                    ConnectionThread.sendPacket (sock, StatusPacket.Factory (StatusPacket.DUP_NICK, DUPLICATE_NICK_MSG));
                    sock.close ();
                    break;
                }

                // add myself to the user list
                userList.put (newNick, new UserListEntry (newAddress, newPort));
                // add my me so I can receive broadcasts
                children.put (newNick, sock);


                // add myself to everybody else's user list; a peer that cannot be
                // reached does not keep the user list from the new one
                try
                {
                    broadcast (sock, JoinPacket.Factory (newNick, newAddress, newPort));
                }
                catch (IOException e)
                {
                    System.out.println ("ChatManager: " + e.getMessage ());
                }

                // send myself all of the user information
                System.out.println ("Sending user list: ");
                sendUserList (sock);

                // notify all of my join message listeners
                sendToJoinListeners (new JoinEvent (newNick, 0, 0));

                break;

            case ChatPacket.LEAVE_ID:

                LeavePacket lv = new LeavePacket (p.getPayload ());
                nick = lv.getNick ();

                System.out.println ("LEAVE: " + nick);

                // remove the leaving user from the user list
                if (userList.get (nick) != null)
                {
                    userList.remove (nick);
                }

                // if we are connected to the user, remove him from our socket list
                // no other servents in our chain will send packets to this socket
                if (children.get (nick) != null)
                {
                    children.remove (nick);
                }

                // notify all of my leave message listeners
                sendToLeaveListeners (new LeaveEvent (nick, 0, 0));

                break;

            case ChatPacket.MESSAGE_ID:

                MessagePacket mp = new MessagePacket (p.getPayload ());

                nick = mp.getNick ();
                String message = mp.getMessage ();

                System.out.println (nick + ": " + message);
                // notify all of my message listeners
                sendToMessageListeners (new MessageEvent (nick, message, 0));

                break;

            case ChatPacket.STATUS_ID:

                StatusPacket sp = new StatusPacket (p.getPayload ());
                if (sp.getStatus () == StatusPacket.DUP_NICK)
                {
                    sendToConnectionListeners (new ConnectionEvent (ConnectionEvent.ERROR,
                                                                    new User ("nobody", "0.0.0.0", -1),
                                                                    sp.getMessage ()));

                    // get rid of the connection I was trying to make
                    if (parentConnection != null)
                    {
                        if (parentConnection.isConnected ())
                        {
                            parentConnection.closeServer ();
                        }
                    }
                    connectedToNetwork = false;
                }

                if (sp.ok ())
                {
                    System.out.println ("StatusPacket: OK");
                }
                else
                {
                    System.out.println ("StatusPacket: Error--" + sp.getMessage ());
                }

                break;
        }

        return p;
    }

    protected void sendToChildren (Socket sock, byte[] p) throws IOException
    {
        // set the scope
        p[1] = ChatPacket.CHILD_SCOPE;

        // a child that fails does not stop the others; the first failure is thrown after the loop
        IOException failed = null;
        Enumeration en = children.elements ();
        while (en.hasMoreElements ())
        {
            System.out.println ("element found");

            Socket willSend = (Socket)en.nextElement ();
            if (willSend != sock)
            {
                try
                {
                    ConnectionThread.sendPacket (willSend, p);
                }
                catch (IOException e)
                {
                    if (failed == null)
                        failed = e;
                }
            }
        }
        if (failed != null)
            throw failed;
    }

    protected void sendToParent (Socket sock, byte[] p) throws IOException
    {
        if (parentConnection != null)
        {
            if (parentConnection.isConnected ())
            {
                if (sock != parentConnection.getSocket ())
                {
                    ConnectionThread.sendPacket (parentConnection.getSocket (), p);
                }
            }
        }
    }

    protected void broadcast (Socket recSock, byte[] p) throws IOException
    {
        // now, send this packet to the parent and children; the children get it
        // even when the parent fails
        IOException failed = null;
        try
        {
            sendToParent (recSock, p);
        }
        catch (IOException e)
        {
            failed = new IOException ("Could not send to parent: " + e.getMessage ());
        }

        try
        {
            sendToChildren (recSock, p);
        }
        catch (IOException e)
        {
            throw new IOException ("Could not send to child: " + e.getMessage ());
        }
        if (failed != null)
            throw failed;
    }

    class UserListEntry
    {
        protected String IP;
        protected int port;

        public UserListEntry (String address, int port)
        {
            IP = address;
            this.port = port;
        }

        public String getIP ()
        {
            return this.IP;
        }

        public int getPort ()
        {
            return port;
        }
    }

    /**
    * This is used to inform all
    * that I am leaving (I think it's called a "Leave")
    */
    public void broadcastLeave () throws IOException
    {
        try
        {
            broadcast (null, LeavePacket.Factory (myNick));
        }
        catch (ChatPacketException e)
        {
            System.out.println (e.getMessage ());
        }
    }

    /**
    * This is used to send a string to all servents on the network
    * as MessagePacket (called a "Message?")
    */
    public void broadcastMessage (String message) throws IOException
    {
        try
        {
            broadcast (null, MessagePacket.Factory (myNick, message));
        }
        catch (ChatPacketException e)
        {
            System.out.println (e.getMessage ());
        }
    }

    /**
    * This function sends the user list to another
    * servent (when it's connecting)
    */
    protected void sendUserList (Socket socket) throws IOException
    {
        Enumeration keys = userList.keys ();

        String nick;
        UserListEntry entry;

        while (keys.hasMoreElements ())
        {
            nick = (String)keys.nextElement ();
            entry = (UserListEntry)userList.get (nick);

            // construct the join packet
            try
            {
                System.out.println ("sul: " + nick + ": " + entry.getIP () + ": " + entry.getPort () + "\n");

                byte[] p = JoinPacket.Factory (nick, entry.getIP (), entry.getPort ());
                p[1] = ChatPacket.PRIVATE_SCOPE;

                // now send it
                ConnectionThread.sendPacket (socket, p);
            }
            catch (ChatPacketException e)
            {
                throw new IOException (e.getMessage ());
            }
        }
    }

    public void addConnectionListener (ConnectionListener c)
    {
        connectionListeners.add (c);
    }

    public void removeConnectionListener (ConnectionListener c)
    {
        connectionListeners.remove (c);
    }

    public void sendToConnectionListeners (ConnectionEvent c)
    {
        System.out.println ("sTCL: ");

        for (int i=0; i<connectionListeners.size (); i++)
        {
            System.out.println ("sending to: " + c.getMessage ());
            ((ConnectionListener)connectionListeners.get (i)).listen (c);
        }
    }

    public void addJoinListener (JoinListener j)
    {
        joinListeners.add (j);
    }

    public void removeJoinListener (JoinListener j)
    {
        joinListeners.remove (j);
    }

    public void sendToJoinListeners (JoinEvent j)
    {
        for (int i=0; i<joinListeners.size (); i++)
        {
            ((JoinListener)joinListeners.get (i)).newUser (j);
        }
    }

    public void addLeaveListener (LeaveListener l)
    {
        leaveListeners.add (l);
    }

    public void removeLeaveListener (LeaveListener l)
    {
        leaveListeners.remove (l);
    }

    public void sendToLeaveListeners (LeaveEvent l)
    {
        for (int i=0; i<leaveListeners.size (); i++)
        {
            ((LeaveListener)leaveListeners.get (i)).leavingUser (l);
        }
    }

    public void addMessageListener (MessageListener m)
    {
        messageListeners.add (m);
    }

    public void removeMessageListener (MessageListener m)
    {
        messageListeners.remove (m);
    }

    public void sendToMessageListeners (MessageEvent m)
    {
        for (int i=0; i<messageListeners.size (); i++)
        {
            ((MessageListener)messageListeners.get (i)).newMessage (m);
        }
    }

    protected static final String DUPLICATE_NICK_MSG = "Someone with same nickname " + "is already connected.  Try " + "logging in with another nick";

    protected static final String DISCONNECTED = "you have been disconnected";
    protected static final String CONNECTING = "attempting to connect to: ";
    protected static final String NO_SERVENTS_AVAILABLE = "no servents available";
    protected static final String UNABLE_TO_CONNECT_TO = "unable to connect to: ";
    protected static final String ORPHAN = "You have become an orphan, attempting to reconnect";

    protected class MyConnectionListener implements ConnectionListener
    {
        public MyConnectionListener ()
        {
        }

        public void listen (ConnectionEvent ce)
        {
            switch (ce.getType ())
            {
                case ConnectionEvent.CONNECT:

                    connectedToParent = true;
                    connectedToNetwork = true;

                    // add myself to the registration server
                    if (actingAsServer)
                    {
                        WebConnection.login (myNick, "ignored", myPort);
                    }

                    sendToConnectionListeners (ce);

                    break;

                case ConnectionEvent.DISCONNECT:

                    // if we are connected to the network, remove myself from registration server
                    if (connectedToNetwork)
                        WebConnection.disconnect (myNick);

                    connectedToParent = false;
                    connectedToNetwork = false;

                    sendToConnectionListeners (ce);

                    break;

                case ConnectionEvent.UNABLE_TO_CONNECT:

                    // notify the connection listeners
                    sendToConnectionListeners (new ConnectionEvent (ConnectionEvent.ERROR,
                                                                    ce.getUser (),
                                                                    UNABLE_TO_CONNECT_TO +
                                                                    ce.getUser ().address + ":" +
                                                                    ce.getUser ().port));

                    // remove that servent from our listing
                    serventList.remove (ce.getUser ());

                    // disconnect from the registration server
                    WebConnection.disconnect (ce.getUser ().nick);

                    // and try again
                    connectToRandomServent ();

                    break;

                case ConnectionEvent.ORPHAN:
                    // if we are not even connected to the network
                    // ignore this request
                    if (!connectedToNetwork)
                        break;

                    // close connection and try again
                    if (parentConnection.isConnected ())
                    {
                        parentConnection.closeServer ();
                    }

                    // remove this entry from the hosts list
                    userList.remove (myNick);

                    // disconnect from the registration server
                    WebConnection.disconnect (myNick);
                    connectedToParent = false;
                    connectedToNetwork = false;

                    // notify the user that he is getting connected
                    sendToConnectionListeners (new ConnectionEvent (ConnectionEvent.ERROR, ce.getUser (), ORPHAN));

                    // now, if the user is not a server
                    // wait 5 seconds and try and connect
                    // to an existing server
                    if (actingAsServer)
                    {
                        reconnect ();
                    }
                    else
                    {
                        timedReconnect (5);
                    }

                    break;

                default:
                    sendToConnectionListeners (ce);
            }
        }
    }
}
