package solrovo.Listeners;

/**
 * MessageListeners listen for incoming messages (duh)
 *
 * To use a MessageListener, a class must implement this interface.
 */
public interface MessageListener {

/*
{{{ public void newMessage (MessageEvent e)
Called when a new message is received
*/
public void newMessage (MessageEvent e);
/*}}}*/

}
