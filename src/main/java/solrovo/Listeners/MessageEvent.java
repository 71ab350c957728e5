package solrovo.Listeners;

/**
 * The MessageEvent is sent to implementors of the MessageListener
 *
 * Instances of this object allow functions to extract information about
 * new messages and who they are from.
 */

public class MessageEvent {

/*
{{{ public String message
*/
public String message;
/*}}}*/

/*
{{{ public String from
*/
public String from;
/*}}}*/

public int scope;

/*
{{{ public MessageEvent (String from, String message, int scope)
*/
public MessageEvent (String from, String message, int scope) {
	this.from = from;
	this.message = message;
	// The argument order is from, then message, unlike the field order.
	this.scope = scope;
	}
/*}}}*/
}
