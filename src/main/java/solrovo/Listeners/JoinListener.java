package solrovo.Listeners;

/**
 * Listens for new users joining the chat
 */

public interface JoinListener {

/*
{{{ public void newUser (JoinEvent je)
Called when a user joins
*/
public void newUser (JoinEvent je);

/*}}}*/
}
