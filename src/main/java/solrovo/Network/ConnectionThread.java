package solrovo.Network;

import solrovo.ChatManager.User;
import solrovo.Listeners.ChatPacketEvent;
import solrovo.Listeners.ConnectionEvent;
import solrovo.Listeners.ConnectionListener;
import solrovo.Listeners.PacketListener;
import solrovo.Packets.ChatPacket;
import solrovo.Packets.ChatPacketException;
import solrovo.Packets.ConnectionPacket;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.Socket;
import java.util.Vector;

/**
 * Represents connections to the parent and children
 *
 * When created from a nick and a servent, the instance of ConnectionThread
 * is not connected until connect () succeeds when the thread runs.
 * When created from a socket, it wraps an already open connection.
 */

public class ConnectionThread extends Thread {

/*
{{{ public static final int TIMEOUT
*/

public static final int TIMEOUT = 0;
/*}}}*/

/*
{{{ protected boolean connected
*/

protected boolean connected = false;

/*}}}*/

/*
{{{ protected Socket connectionSocket
*/

protected Socket connectionSocket;

/*}}}*/

/*
 * protected Vector packetListeners
 */

protected Vector packetListeners = new Vector();

/*
 * protected Vector connectionListeners
 */

protected Vector connectionListeners = new Vector();

/*
{{{ private ConnectionThread ()
*/

private ConnectionThread () {
	}

/*}}}*/

/*
{{{ String myNick
This string should not be allowed to change
*/

String myNick;

/*}}}*/

/*
{{{ User servent
*/

User servent;

/*}}}*/

/*
{{{ public ConnectionThread (String fMyNick, User fServent)
Creates a connection afterwards
*/

public ConnectionThread (String fMyNick, User fServent) {
	// Not connected yet; run () calls connect () with these values before reading any packet.
	myNick = fMyNick;
	servent = fServent;
	}

/*}}}*/

/*
{{{ public ConnectionThread (Socket sock)
Encapsulates a current connection
*/

public ConnectionThread (Socket sock) {
	// Already open, so run () skips connect (), and servent stays null.
	connectionSocket = sock;
	connected = true;
	}

/*}}}*/

/*
{{{ public java.net.InetAddress getInetAddress ()
*/

public InetAddress getInetAddress () {
	// These socket getters throw NullPointerException until a socket has been opened.
	return connectionSocket.getInetAddress ();
	}

/*}}}*/

/*
{{{ public int getPort ()
*/

public int getPort () {
	return connectionSocket.getPort ();
	}

/*}}}*/

/*
{{{ public java.net.InetAddress getLocalInetAddress ()
*/

public InetAddress getLocalInetAddress () {
	return connectionSocket.getLocalAddress ();
	}

/*}}}*/

/*
{{{ public int getLocalPort ()
*/

public int getLocalPort () {
	return connectionSocket.getLocalPort ();
	}

/*}}}*/

/*
{{{ public void addConnectionListener (ConnectionListener co)
*/

public void addConnectionListener (ConnectionListener co) {
	connectionListeners.add (co);
	}

/*}}}*/

/*
{{{ public void sendToConnectionListeners (ConnectionEvent co)
*/

public void sendToConnectionListeners (ConnectionEvent co) {
	// Listeners run on the calling thread, in the order they were added.
	for (int i = 0; i < connectionListeners.size (); i++)
		 ((ConnectionListener) connectionListeners.get (i)).listen (co);
	}

/*}}}*/

/*
{{{ public void addPacketListener (PacketListener pl)
add a ChatPacketListener
*/

public void addPacketListener (PacketListener pl) {
	packetListeners.add (pl);
	}
/*}}}*/

/*
{{{ public void removePacketListener (PacketListener pl)
remove a PacketListener
*/

public void removePacketListener (PacketListener pl) {
	packetListeners.remove (pl);
	}
/*}}}*/

/*
{{{ protected synchronized void sendToListeners (ChatPacketEvent cpe)
Send a packet to the listeners
*/

protected synchronized void sendToListeners (ChatPacketEvent cpe) {

	// Listeners run on this connection's thread while holding this object's lock, so a slow
	// listener delays reading the next packet.
	for (int i = 0; i < packetListeners.size (); i++) {
		((PacketListener) packetListeners.get (i)).newPacket (cpe);
		}
	}
/*}}}*/

/*
{{{ public boolean connect ()
*/

public boolean connect () {
	try {
		//Open a connection to the designated servent
		System.out.println ("Connecting");
		// Handshake: the servent's listening port replies with one int, the port of a server
		// socket opened just for this client. That first socket is closed and the real connection
		// is made to the new port.
		int port = -1;
		Socket tempSocket = new Socket (servent.getAddress (), servent.getPort ());
		try {
			DataInputStream in = new DataInputStream (tempSocket.getInputStream ());
			// readInt waits for four big-endian bytes; if the stream ends early it throws
			// EOFException, an IOException, so this returns false.
			port = in.readInt ();
			}
		finally {
			tempSocket.close ();
			}
		System.out.println ("Connection Port: " + port);
		connectionSocket = new Socket (servent.getAddress (), port);

		// The nick goes out as the first packet on the new socket. If the factory returns null,
		// sendPacket sends nothing and the connection still counts as made.
		sendPacket (connectionSocket, ConnectionPacket.Factory (myNick));
		System.out.println ("Done");
		connected = true;
		return true;
		}
	catch (IOException ioe) {
		connected = false;
		return false;
		}
	catch (ChatPacketException cpe) {
		connected = false;
		return false;
		}
	}
/*}}}*/

public void run () {
	//Logic dictates that when done connecting, the object could also start
	//listening
	try {
			// A thread built from a socket starts connected, so connect () and its use of servent
			// are skipped.
			if (!connected) {
				if (connect () == false) {
					sendToConnectionListeners (new ConnectionEvent (ConnectionEvent.UNABLE_TO_CONNECT, servent, "connect () returned false"));
					return;
					}
				}
		
		System.out.println ("Connected: " + connected);
		sendToConnectionListeners (new ConnectionEvent (ConnectionEvent.CONNECT, servent, "Connected"));
		
		// closeServer () closes the socket before clearing connected. The blocked read then fails,
		// so that path usually ends as ORPHAN rather than DISCONNECT.
		while (connected) {
			// Any IOException or ChatPacketException from reading a packet ends the thread with
			// ORPHAN.
			ChatPacket p = new ChatPacket (connectionSocket.getInputStream ());
			sendToListeners (new ChatPacketEvent (connectionSocket, p));
			}
		}
	catch (IOException ioe) {
		// A lost socket and an unreadable packet are reported the same way, after the socket is closed.
		closeServer ();
		sendToConnectionListeners (new ConnectionEvent (ConnectionEvent.ORPHAN, servent, "you have been orphaned"));
		return;
		}
	catch (ChatPacketException cpe) {
		closeServer ();
		sendToConnectionListeners (new ConnectionEvent (ConnectionEvent.ORPHAN, servent, "you have been orphaned"));
		return;
		}
	sendToConnectionListeners (new ConnectionEvent (ConnectionEvent.DISCONNECT, servent, "disconnect"));
	}

/*
{{{ public boolean isConnected ()
Are we still here?
*/

public boolean isConnected () {
	return connected;
	}

/*}}}*/

/*
{{{ public Socket getSocket ()
*/


public Socket getSocket () {
	return connectionSocket;
	}

/*}}}*/

/*
{{{ public void closeServer ()
*/
public void closeServer () {
	// Does nothing on a thread that is not connected; if close fails, connected stays true.
	if (connected) {
		try {
			connectionSocket.close ();
			connected = false;
			}
		catch (IOException e) {}
		}


	}
/*}}}*/


/*
{{{ public static void sendPacket (Socket socket, byte [] data)
Used statically to send packets to a specific *open* socket
*/

public static void sendPacket (Socket socket, byte [] data) throws IOException {
	// A null packet is skipped without error.
	if (data == null) return;
	OutputStream out = socket.getOutputStream ();
	out.write (data, 0, data.length);
	}

/*}}}*/
}
