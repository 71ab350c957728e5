package solrovo.Listeners;

/**
 * Besides connect and disconnect, implementors also receive UNABLE_TO_CONNECT and ORPHAN events.
 */
public interface ConnectionListener {

/*
{{{ public void listen (ConnectionEvent ce)
Called when a user connects/disconnects
*/
public void listen (ConnectionEvent ce);
/*}}}*/
}
