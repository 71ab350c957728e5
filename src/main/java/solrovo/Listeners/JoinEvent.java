package solrovo.Listeners;

/**
 * Event that is given when a user joins the chat
 */

public class JoinEvent {

/*{{{ public String user */

public String user;

/*}}}*/

/*{{{ public int code */

public int code;

/*}}}*/

/*{{{ public int scope */

public int scope;

/*}}}*/

/*{{{ public JoinEvent (String user, int code, int scope) */

public JoinEvent (String user, int code, int scope) {
	// code and scope are stored exactly as given, with no range check.
	this.user = user;
	this.code = code;
	this.scope = scope;
	}

/*}}}*/
}
