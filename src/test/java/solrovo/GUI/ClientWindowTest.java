/*
 * Drives real ClientWindow frames as a user would, through menu clicks, the modal nick dialog and
 * the input field, with a new ChatDirectory from ChatNetworkTest.startDirectory for each test.
 * Swing components are touched only on the event dispatch thread, through invokeAndWait or
 * invokeLater, while the test thread polls with waitOnEdt. After each test, windows are
 * disconnected and disposed newest first, then the directory stops.
 */
package solrovo.GUI;

import static solrovo.ChatManager.ChatNetworkTest.startDirectory;
import static solrovo.ChatManager.ChatNetworkTest.waitFor;

import java.awt.Component;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.function.BooleanSupplier;

import javax.swing.AbstractButton;
import javax.swing.ListModel;
import javax.swing.SwingUtilities;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import directory.ChatDirectory;

/**
 * The window's jobs through the real ClientWindow (run under a display, e.g. xvfb-run),
 * with the directory stand-in reached through the JVM's proxy setting.
 */
public class ClientWindowTest
{
    protected ChatDirectory directory;
    protected List<ClientWindow> windows = new ArrayList<> ();

    // waits until the condition, asked on Swing's event thread, holds
    static void waitOnEdt (BooleanSupplier condition, String what)
    {
        // Each poll runs the condition on the event thread and waits for it, so the test thread
        // never reads Swing state directly.
        waitFor (() ->
        {
            AtomicBoolean holds = new AtomicBoolean ();
            try
            {
                SwingUtilities.invokeAndWait (() -> holds.set (condition.getAsBoolean ()));
            }
            catch (Exception e)
            {
                // A failure of invokeAndWait becomes an AssertionError, which ends the test.
                throw new AssertionError (e);
            }
            return holds.get ();
        }, what);
    }

    static void shows (ClientWindow w, String text)
    {
        waitOnEdt (() -> w.chatText.getText ().contains (text), w.getTitle () + " shows " + text);
    }

    static void lists (ClientWindow w, String... nicks)
    {
        waitOnEdt (() ->
        {
            Set<Object> listed = new HashSet<> ();
            ListModel model = w.list.getModel ();
            for (int i = 0; i < model.getSize (); i++)
            {
                listed.add (model.getElementAt (i));
            }
            return listed.equals (Set.of (nicks));
        }, w.getTitle () + " lists " + Set.of (nicks));
    }

    // clicks Login > item, as a user does
    static void menu (ClientWindow w, int item)
    {
        // invokeLater rather than invokeAndWait, since the Connect item opens a modal dialog and
        // waiting for it to close would block the test.
        SwingUtilities.invokeLater (() -> w.getJMenuBar ().getMenu (0).getItem (item).doClick ());
    }

    static void say (ClientWindow w, String line) throws Exception
    {
        SwingUtilities.invokeAndWait (() ->
        {
            w.inputText.setText (line);
            // postActionEvent fires the field's action listeners, as pressing Enter does.
            w.inputText.postActionEvent ();
        });
    }

    protected ClientWindow connect (String nick) throws Exception
    {
        // A one-element array lets the lambda hand the window back, since a lambda can only
        // capture effectively final locals.
        ClientWindow[] w = new ClientWindow[1];
        SwingUtilities.invokeAndWait (() -> w[0] = new ClientWindow (nick));
        windows.add (w[0]);
        menu (w[0], 0);

        // the nick dialog is modal: answer it as the user would
        waitOnEdt (() -> w[0].cd.isShowing (), "the nick dialog shows");
        SwingUtilities.invokeAndWait (() ->
        {
            w[0].cd.nickField.setText (nick);
            for (Component c : w[0].cd.getContentPane ().getComponents ())
            {
                // The button is found by its "Connect" label; if none matches, nothing is clicked
                // and the following waits time out.
                if (c instanceof AbstractButton && "Connect".equals (((AbstractButton)c).getText ()))
                {
                    ((AbstractButton)c).doClick ();
                }
            }
        });
        return w[0];
    }

    @Before
    public void start () throws Exception
    {
        directory = startDirectory ();
    }

    @After
    public void closeAll () throws Exception
    {
        // Newest window first, mirroring ChatNetworkTest's teardown.
        for (int i = windows.size () - 1; i >= 0; i--)
        {
            ClientWindow w = windows.get (i);
            SwingUtilities.invokeAndWait (() ->
            {
                w.disconnect ();
                w.dispose ();
            });
        }
        directory.stop ();
    }

    @Test
    public void twoWindowsChatAndOneLeaves () throws Exception
    {
        ClientWindow ann = connect ("ann");
        // The first window finds nobody and becomes the host.
        shows (ann, "You are now the chat host!");
        lists (ann, "ann");
        say (ann, "hello all");
        // A sender's own line shows in its own chat text.
        shows (ann, "ann: hello all");

        ClientWindow bob = connect ("bob");
        // Both windows must list both nicks.
        lists (ann, "ann", "bob");
        lists (bob, "ann", "bob");
        say (bob, "hi ann");
        shows (ann, "bob: hi ann");

        // Item 1 of the Login menu disconnects.
        menu (bob, 1);
        shows (bob, "** disconnected");
        // The host reports the leave and drops bob from its list.
        shows (ann, "bob just left the room!");
        lists (ann, "ann");
    }
}
