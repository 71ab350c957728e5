/*
 * Checks that a directory line is recognised as a servent entry while page markup is not, and that
 * parseInput takes nick, address and port, skipping the third field.
 */
package solrovo.Network;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import solrovo.ChatManager.User;

public class WebConnectionTest
{
    @Test
    public void directoryLineIsReadIntoAUser ()
    {
        String line = "<UL><LI>ann:127.0.0.1:1797000000:4567:";
        assertTrue (WebConnection.isAHost (line));
        assertFalse (WebConnection.isAHost ("<HTML><BODY>"));

        User u = WebConnection.parseInput (line);
        assertEquals ("ann", u.getNick ());
        assertEquals ("127.0.0.1", u.getAddress ());
        assertEquals (4567, u.getPort ());
    }
}
