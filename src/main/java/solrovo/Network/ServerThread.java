package solrovo.Network;

import solrovo.Listeners.PacketListener;

import java.io.DataOutputStream;
import java.io.IOException;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.Vector;

/*
{{{ class ServerThread extends Thread
Streamlined connection thread.
*/

public class ServerThread extends Thread {

/*
{{{ protected boolean stopServer
Should we end this worthless existance?
*/

protected volatile boolean stopServer = false;

/*}}}*/

/*
{{{ protected ServerSocket socket
*/

protected ServerSocket socket;

/*}}}*/

/*
{{{ protected Socket connectionSocket
*/

protected Socket connectionSocket;

/*}}}*/

/*
{{{ protected Vector connectionThreads
Used for stopping the server
*/

protected Vector connectionThreads = new Vector ();

/*}}}*/

/*
{{{ protected PacketListener pl
*/

protected PacketListener pl;

/*}}}*/

/*
{{{ public ServerThread (int port, PacketListener pl) throws IOException
*/

public ServerThread (int port, PacketListener pl) throws IOException {
	socket = new ServerSocket (port);
	// The 100 ms accept timeout lets the loop wake to check stopServer. The SocketTimeoutException
	// it raises is an IOException and is ignored.
	socket.setSoTimeout (100);
	this.pl = pl;
	}

/*}}}*/

/*
{{{ public int getLocalPort ()
*/

public int getLocalPort () {
	return socket.getLocalPort ();
	}

/*}}}*/

/*
{{{ public void run ()
Do not call this directly
*/

public void run () {
	while (!stopServer) {
		ServerSocket ss = null;
		try {
			//Check and see if there is a connection waiting to be served
			connectionSocket = socket.accept ();

			//Ok, now get the name of the dude, port, etc
			System.out.println ("ServerThread: accepting connection from (" + connectionSocket.getInetAddress ().getHostAddress () + "," + connectionSocket.getPort () + ")");

			//Now that we have his information
			//We need to send him information

			System.out.println ("Opening new server");
			// Port 0 takes any free port. The number is sent to the client, whose
			// ConnectionThread.connect () reads it and reconnects there.
			ss = new ServerSocket (0);
			DataOutputStream out = new DataOutputStream (connectionSocket.getOutputStream ());

			System.out.println ("Port number: " + ss.getLocalPort ());
			out.writeInt (ss.getLocalPort ());

			connectionSocket.close ();
			// The client has 3 seconds to reach the new port. Otherwise the timeout is swallowed
			// and that client is dropped.
			ss.setSoTimeout (3000);
			connectionSocket = ss.accept ();

			System.out.println ("ConnectionThread: host (" + connectionSocket.getLocalAddress ().getHostAddress () + "," + connectionSocket.getLocalPort () + ")");
			System.out.println ("ConnectionThread: connection (" + connectionSocket.getInetAddress ().getHostAddress () + "," + connectionSocket.getPort () + ")");
			ConnectionThread ct = new ConnectionThread (connectionSocket);
			ct.addPacketListener (pl);
			ct.start ();
			// Kept only so run () can close every accepted connection on shutdown.
			connectionThreads.add (ct);
			}
		catch (IOException ioe) {
			}
		finally {
			// The one-off port is closed once its client is in, or has timed out.
			try {
				if (ss != null) ss.close ();
				}
			catch (IOException ioe) {
				}
			}
		}
	// Reached only after stopServer is set.
	for (int i = 0; i < connectionThreads.size (); i++)
		((ConnectionThread) connectionThreads.get (i)).closeServer ();
	try {
		socket.close ();
		}
	catch (IOException ioe) {
		}
	}

/*}}}*/

/*
{{{ public void closeServer ()
*/

public void closeServer () {
	// The loop sees this only between accepts, so stopping can wait for a 100 ms accept timeout or
	// a handshake of up to 3 seconds.
	stopServer = true;
	}

/*}}}*/
}
/*}}}*/
