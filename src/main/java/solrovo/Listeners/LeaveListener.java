package solrovo.Listeners;

/*
{{{ public interface LeaveListener
Listen for clients leaving
*/
public interface LeaveListener {

/*
{{{ public void leavingUser (LeaveEvent le)
Called when a client leaves
*/
public void leavingUser (LeaveEvent le);

/*}}}*/
}
/*}}}*/
