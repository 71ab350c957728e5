package solrovo.Listeners;

import solrovo.Packets.ChatPacket;

import java.net.Socket;

/**
 * Event that is given when a new packet is available to other modules
 */
public class ChatPacketEvent {
	
	/*
	{{{ public member Socket sock
	*/
	public Socket sock;
	/*}}}*/

	/*
	{{{ public member ChatPacket packet
	*/
	public ChatPacket packet;
	/*}}}*/

	/*
	{{{ public ChatPacketEvent (Socket s, ChatPacket p)
	*/
	public ChatPacketEvent (Socket s, ChatPacket p) {
		// The socket is the one the packet was read from, so listeners know which connection it
		// came on.
		sock = s;
		packet = p;
	}
	/*}}}*/
}
