/*
 * Checks that setMyNick turns spaces into plus signs and drops everything from the first ampersand
 * on.
 */
package solrovo.ChatManager;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class ChatManagerTest
{
    @Test
    public void nickHasNoSpacesAndEndsBeforeTheFirstAmpersand ()
    {
        ChatManager cm = new ChatManager ();
        cm.setMyNick ("eve smith&port=1&x");
        assertEquals ("eve+smith", cm.getMyNick ());
    }
}
