package solrovo.GUI;

import solrovo.ChatManager.ChatManager;
import solrovo.Listeners.ConnectionEvent;
import solrovo.Listeners.ConnectionListener;
import solrovo.Listeners.JoinEvent;
import solrovo.Listeners.JoinListener;
import solrovo.Listeners.LeaveEvent;
import solrovo.Listeners.LeaveListener;
import solrovo.Listeners.MessageEvent;
import solrovo.Listeners.MessageListener;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.IOException;
import java.util.Timer;
import java.util.TimerTask;
import java.util.Vector;

import javax.swing.JFrame;
import javax.swing.JList;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

/**
 * The main window class for a client in the solrovo chat system are managed here
 */
public class ClientWindow extends JFrame
{

    /**
     * chatText is the string buffer of the window
     */
    protected JTextArea chatText;

    /**
     * the message input box field
     */
    protected JTextField inputText;

    /**
     * chat handles all of the ChatManager responsibilities of actually doing the chat client connections
     */
    protected ChatManager chat;

    /**
     * the list of users in the chat room
     */
    protected JList list;

    /**
     * the window that prompts the user for connection information
     */
    protected ConnectDialog cd;

    /**
     * the window that notifies the user that there is a connection in progress
     */
    protected ConnectingDialog cid;

    /**
     * cl is the ConnectionListener that handles ChatManager connection events(when ChatManager is connecting)
     */
    protected ConnectionListener cl;

    /**
     * the list of servents in the chat network
     */
    protected Vector serventList;
    /**
     * Kept apart from the frame title so the flash tasks can restore it after blanking the title
     * bar.
     */
    protected String windowTitle;
    protected Timer timer;

    /**
     * the new client window needs a title for the window
     */
    public ClientWindow(String title)
    {
        super(title);
        windowTitle = title;
        // make the menu bar
        JMenuBar mb = new JMenuBar();
        setJMenuBar(mb);

        JMenu menu = new JMenu("Login");
        menu.setMnemonic(KeyEvent.VK_L);
        mb.add(menu);

        JMenuItem menuItem = new JMenuItem("Connect");
        menu.add(menuItem);
        JMenuItem disconnect = new JMenuItem("Disconnect");
        disconnect.setMnemonic(KeyEvent.VK_D);
        menu.add(disconnect);
        disconnect.addActionListener(new ActionListener()
        {
            public void actionPerformed(ActionEvent e)
            {
                // disconnect from the network
                disconnect();
            }
        });
        JMenuItem exitApp = new JMenuItem("Exit");
        menu.add(exitApp);
        exitApp.addActionListener(new ActionListener()
        {
            public void actionPerformed(ActionEvent e)
            {
                exitApp();
            }
        });

        // make the gaping hole that is the content pane
        chatText = new JTextArea();
        chatText.setEditable(false);
        chatText.setLineWrap(true);
        // The vertical bar is always shown and the horizontal one never is, so with line wrap on,
        // long lines wrap instead of scrolling sideways.
        JScrollPane chatSp = new JScrollPane(chatText,
                JScrollPane.VERTICAL_SCROLLBAR_ALWAYS,
                JScrollPane.HORIZONTAL_SCROLLBAR_NEVER);
        // The 0 height is ignored because the CENTER slot stretches to the frame's height; only
        // the 400 width matters.
        chatSp.setMinimumSize(new Dimension(400, 0));
        chatSp.setPreferredSize(new Dimension(400, 0));
        getContentPane().add(chatSp, BorderLayout.CENTER);

        // make the text you input talking to yourself with
        inputText = new JTextField();
        getContentPane().add(inputText, BorderLayout.SOUTH);
        inputText.addActionListener(new InputTextListener());

        // make the list of users online
        list = new JList();
        JScrollPane listSp = new JScrollPane(list,
                JScrollPane.VERTICAL_SCROLLBAR_ALWAYS,
                JScrollPane.HORIZONTAL_SCROLLBAR_AS_NEEDED);
        // With the 540 wide frame, this 80 wide east list leaves roughly 460 for the chat area,
        // less borders and scroll bars.
        listSp.setPreferredSize(new Dimension(80, 0));
        getContentPane().add(listSp, BorderLayout.EAST);

        setSize(540, 380);
        setVisible(true);

        // prepare chat manager to handle chat combinations
        chat = new ChatManager();
        chat.addJoinListener(new MyJoinListener());
        chat.addLeaveListener(new MyLeaveListener());
        chat.addMessageListener(new MyMessageListener());

        // action for Login Menu
        cd = new ConnectDialog(this, "Connect!");
        cid = new ConnectingDialog(cd, "Connecting. . .");
        menuItem.addActionListener(new
                                           ActionListener()
                                           {
                                               public void actionPerformed(ActionEvent e)
                                               {
                                                   // cd is modal, so this call blocks until the dialog
                                                   // hides itself through Connect or Cancel; only then
                                                   // does getUserCanceled hold the user's choice.
                                                   cd.setVisible(true);
                                                   if (!cd.getUserCanceled())
                                                   {
                                                       chat.setMyNick(cd.getNick());
                                                       chat.setMyPort(0);
                                                       // a Connect before Disconnect takes the old listeners off
                                                       // first, so that none is registered twice
                                                       chat.removeConnectionListener(cid);
                                                       chat.removeConnectionListener(cl);
                                                       // cl is kept in a field so disconnect can remove the
                                                       // same listener instance that was registered here.
                                                       cl = new MyConnectionListener();
                                                       chat.addConnectionListener(cid);
                                                       chat.addConnectionListener(cl);
                                                       chat.startServer();
                                                       chat.connect();
                                                   }
                                               }
                                           }
        );
        addWindowListener(new WindowAdapter()
        {
            public void windowClosing(WindowEvent e)
            {
                exitApp();
            }
        }
        );

    }

    protected void exitApp()
    {
        // Disconnect comes first so ChatManager shuts its connections before the frame is disposed
        // and System.exit ends the JVM.
        disconnect();
        setVisible(false);
        dispose();
        System.exit(0);
    }

    /*
     * this Thread runs the Timer that schedules the WindowFlashTask
     */
    protected static class WindowFlashThread extends Thread
    {
        volatile boolean stopme;
        Timer timer;
        private final ClientWindow clientWindow;

        public WindowFlashThread(ClientWindow clientWindow)
        {
            this.clientWindow = clientWindow;
            stopme = false;
            timer = new Timer();
            // The first task fires once, 1000 ms after construction.
            timer.schedule(new WindowFlashTask(this), 1000);
        }

        public void run()
        {
            // one task a second on the same Timer, whose thread ends when flashing stops
            while (!stopme)
            {
                timer.schedule(new WindowFlashTask(this), 1000);
                try
                {
                    Thread.sleep(1000);
                } catch (InterruptedException e)
                {
                    stopme = true;
                }
            }
            timer.cancel();
        }


        public void stopFlashing()
        {
            stopme = true;
        }

        /*
         * this TimerTask performs the actual flashing
         */
        protected static class WindowFlashTask extends TimerTask
        {
            protected boolean on;
            private final WindowFlashThread thread;

            public WindowFlashTask(WindowFlashThread thread)
            {
                this.thread = thread;

                on = false;
            }

            /**
             * on starts false, so the first run sets the title back to windowTitle and the next
             * one blanks it. Every call also prints a trace line to standard output.
             */
            public void run()
            {
                System.out.println("flash.WFT.run() called");
                if (on)
                    thread.clientWindow.setTitle("");
                else
                    thread.clientWindow.setTitle(thread.clientWindow.windowTitle);
                on = !on;
            }
        }
    }

    public static void main(String[] args)
    {
        new ClientWindow("SolroVo!");
    }

    protected void sendToChatWindow(String text)
    {
        // this text insertion stuff keeps the text inserted right
        // whether in line wrap mode or not
        chatText.insert(text, chatText.getDocument().getLength());
        chatText.setCaretPosition(chatText.getDocument().getLength());
        // A minimised window is restored whenever text arrives, so any incoming line brings the
        // window back up.
        if (this.getState() == Frame.ICONIFIED)
            this.setState(Frame.NORMAL);
    }

    /*
     * a TimerTask that flashes the window title
     */
    protected static class WindowFlashTask extends TimerTask
    {
        protected boolean on;

        protected boolean stopme;
        private final ClientWindow clientWindow;

        public WindowFlashTask(ClientWindow clientWindow)
        {
            this.clientWindow = clientWindow;

            on = false;
            stopme = false;
        }

        /**
         * Alternates the title between windowTitle and empty, starting with windowTitle because on
         * starts false.
         */
        public void run()
        {
            if (on)
                clientWindow.setTitle("");
            else
                clientWindow.setTitle(clientWindow.windowTitle);
            on = !on;
        }
    }

    /**
     * Only event type 3 calls this. isServer decides between the host notice and the notice that
     * no server could be reached or acted as.
     */
    protected void sendConnectMessageToChatWindow()
    {
        if (chat.isServer())
        {
            sendToChatWindow("** You are now the chat host!\n");
            sendToChatWindow("** Nobody else is in the chat room!\n");
        }
        else
        {
            sendToChatWindow("** Unable to connect or act as server.\n");
            sendToChatWindow("** You are not capable of being connected to\n");
            sendToChatWindow("** this means that you will have to wait until \n");
            sendToChatWindow("** someone else that can act as a server joins\n");
        }
    }

    protected class MyConnectionListener implements ConnectionListener
    {

        public MyConnectionListener()
        {
        }

        public void listen(ConnectionEvent e)
        {
            // Type 0 adds nothing, 1 means connected, 2 means disconnected and 3 reports the host
            // status. Any other value prints the error line. The event's own message is appended
            // in every case.
            switch (e.getType())
            {
                default:
                    sendToChatWindow("** impossible error occured\n");
                    break;
                case ConnectionEvent.ERROR:
                    break;
                case ConnectionEvent.CONNECT:
                    sendToChatWindow("** connected\n");
                    break;
                case ConnectionEvent.DISCONNECT:
                    sendToChatWindow("** disconnected\n");
                    break;
                case ConnectionEvent.UNABLE_TO_CONNECT:
                    sendConnectMessageToChatWindow();
                    break;
            }
            sendToChatWindow("** " + e.getMessage() + "\n");
        }
    }

    protected class MyJoinListener implements JoinListener
    {
        public void newUser(JoinEvent j)
        {
            sendToChatWindow("** " + j.user + " joined the room!\n");
            // The whole JList is replaced from ChatManager's current user list on Swing's event
            // thread, so it mirrors that list.
            SwingUtilities.invokeLater(() -> list.setListData(chat.getUserList()));
        }
    }

    protected class MyLeaveListener implements LeaveListener
    {
        public void leavingUser(LeaveEvent l)
        {
            sendToChatWindow("** " + l.user + " just left the room!\n");
            // The list is rebuilt the same way as on join, after the leaving user is reported.
            SwingUtilities.invokeLater(() -> list.setListData(chat.getUserList()));
        }
    }

    protected class MyMessageListener implements MessageListener
    {
        public void newMessage(MessageEvent m)
        {
            sendToChatWindow(m.from + ": " + m.message + "\n");
        }
    }

    protected class InputTextListener implements ActionListener
    {
        public InputTextListener()
        {
        }

        public void actionPerformed(ActionEvent e)
        {

            String newInput = inputText.getText();

            try
            {
                // update own chat window
                sendToChatWindow(chat.getMyNick() + ": " + newInput + "\n");
                chat.broadcastMessage(newInput);
            } catch (IOException ioe)
            {
                System.out.println("Could not send message");
                System.out.println(ioe.getMessage());
                sendToChatWindow("** Could not send message: " + ioe.getMessage() + "\n");
            }
            // Selecting instead of clearing means typing replaces the text, while pressing Enter
            // again resends the same message.
            inputText.selectAll();
        }
    }

    /**
     * The ChatManager is disconnected before the connection listeners are removed, so they still
     * hear any event the disconnect raises.
     */
    protected void disconnect()
    {
        // ChatManager takes care of the details of disconnecting
        chat.disconnect();
        chat.removeConnectionListener(cid);
        chat.removeConnectionListener(cl);
    }
}
