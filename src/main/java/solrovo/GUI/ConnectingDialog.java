/*
 * Modal "Connecting" box with a Cancel button, owned by the connect dialog. It is also registered
 * as a connection listener and hides itself on any connection event, or when Cancel is pressed.
 */
package solrovo.GUI;

import solrovo.Listeners.ConnectionEvent;
import solrovo.Listeners.ConnectionListener;

import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;

// the purpose of this is mostly just to allow a neat progression of "Connecting" dialog box

class ConnectingDialog extends JDialog implements ConnectionListener, ActionListener
{
    JLabel connectLabel;
    JButton cancelButton;

    public ConnectingDialog(JDialog d, String s)
    {
        // It is owned by a JDialog rather than a frame, so it stacks over the connect dialog.
        // Modality makes showing it block until it is hidden.
        super(d, s, true);
        connectLabel = new JLabel("Connecting . . .");
        cancelButton = new JButton("Cancel");

        getContentPane().setLayout(new FlowLayout());

        getContentPane().add(connectLabel);
        getContentPane().add(cancelButton);

        cancelButton.setActionCommand("cancel");
        cancelButton.addActionListener(this);

        this.setSize(310, 140);
        // It is created hidden, so building it puts nothing on screen.
        this.setVisible(false);

    }

    public void actionPerformed(ActionEvent e)
    {
        if (e.getActionCommand().equals("cancel"))
        {
            this.setVisible(false);
        }
    }

    /**
     * The event type is not checked, so connect, disconnect and error events all close it in the
     * same way.
     */
    public void listen(ConnectionEvent e)
    {
        System.out.println("CD: got event");
        this.setVisible(false);
    }
}
