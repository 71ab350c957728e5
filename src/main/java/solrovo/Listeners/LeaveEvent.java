package solrovo.Listeners;

/**
 * Same fields as JoinEvent, describing a user leaving instead of joining.
 */
public class LeaveEvent {

/*{{{ public String user */
public String user;
/*}}}*/

/*{{{ public int code */
public int code;
/*}}}*/

/*{{{ public int scope */
public int scope;
/*}}}*/

/*{{{ public LeaveEvent (String user, int code, int scope)*/
public LeaveEvent (String user, int code, int scope) {
	this.user = user;
	this.code = code;
	this.scope = scope;
	}

/*}}}*/
}
