package solrovo.Listeners;

import solrovo.ChatManager.User;

/**
 * Connection event
 */
public class ConnectionEvent {

	/*
	{{{ public static final int ERROR = 0
	an error occurred in connecting
	*/
	public static final int ERROR =0;
	/*}}}*/

	/*
	{{{ public static final int CONNECT = 1
	*/
	public static final int CONNECT = 1;
	/*}}}*/

	/*
	{{{ public static final int DISCONNECT = 2
	*/
	public static final int DISCONNECT = 2;
	/*}}}*/

	/*
	{{{ public static final int UNABLE_TO_CONNECT = 3
	*/
	public static final int UNABLE_TO_CONNECT = 3;
	/*}}}*/

	/*
	{{{ public static final int ORPHAN = 4
	the connection to the other host has been lost
	*/
	public static final int ORPHAN = 4;
	/*}}}*/

	/*
	{{{ int type
	*/
	int type;
	/*}}}*/

	/*
	{{{ User user
	*/
	User user;
	/*}}}*/

	/*
	{{{ String message
	*/
	String message;
	/*}}}*/

	/*
	{{{ public ConnectionEvent (int type, User user, String message)
	This event for connect, disconnect and unable to connect
	*/
	public ConnectionEvent (int type, User user, String message) {
		// type should be one of ERROR, CONNECT, DISCONNECT, UNABLE_TO_CONNECT or ORPHAN; no check
		// is made here.
		this.type = type;
		this.user = user;
		this.message = message;
	}
	/*}}}*/

	/*
	{{{ public User getUser ()
	*/
	public User getUser () {
		// For a ConnectionThread built from an open socket this is null, because that thread never
		// sets its servent.
		return user;
	}
	/*}}}*/

	/*
	{{{ public int getType ()
	*/
	public int getType () {
		return type;
	}
	/*}}}*/

	/*
	{{{ public String getMessage ()
	methods for retreiving data
	*/
	public String getMessage () {
		return message;
	}
	/*}}}*/
}
/*}}}*/
