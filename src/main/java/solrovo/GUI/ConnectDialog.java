/*
 * Modal dialog that collects a nickname and reports whether the user confirmed or canceled. The
 * caller shows it with setVisible(true), which blocks until Connect or Cancel hides it, and then
 * reads getUserCanceled, getNick and the other getters. Connect copies the text fields into the
 * fields the getters return, but it only closes the dialog once the port text parses as an
 * integer. The address, port and my-port text fields are never added to the content pane, so they
 * keep their initial text.
 */
package solrovo.GUI;

import java.awt.FlowLayout;
import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JTextField;

// this should return an address, and port for the new connection

class ConnectDialog extends JDialog implements ActionListener
{
    protected JTextField addressField;
    protected JTextField portField;
    protected JTextField nickField;
    protected JTextField myPortField;
    protected String nick = "<Put your nickname here>";
    protected String address = "ignored";
    protected int port = 6789;
    protected int myPort;
    protected boolean userCanceled;

    public boolean getUserCanceled()
    {
        return userCanceled;
    }

    public String getAddress()
    {
        return address;
    }

    public int getPort()
    {
        return port;
    }

    public String getNick()
    {
        return nick;
    }

    public ConnectDialog(Frame f, String s)
    {
        // Passing true makes the dialog modal, so the caller's setVisible(true) returns only after
        // a button press hides it.
        super(f, s, true);
        // The flag starts true, so only a successful Connect press clears it.
        userCanceled = true;

        getContentPane().setLayout(new FlowLayout());

        JLabel nickLabel = new JLabel("Nick: ");
        nickField = new JTextField(nick, 20);

        JLabel addressLabel = new JLabel("Address: ");
        addressField = new JTextField(address, 21);

        JLabel portLabel = new JLabel("Port: ");
        portField = new JTextField(Integer.toString(port), 8);

        JLabel myPortLabel = new JLabel("My Port: ");
        myPortField = new JTextField(8);

        JButton connectButton = new JButton("Connect");
        JButton cancelButton = new JButton("Cancel");

        // Only the nick label, the nick field and the two buttons are placed, so the address stays
        // "ignored" and the port text stays "6789".
        getContentPane().add(nickLabel);
        getContentPane().add(nickField);
        getContentPane().add(connectButton);
        getContentPane().add(cancelButton);

        connectButton.setActionCommand("connect");
        cancelButton.setActionCommand("cancel");
        connectButton.addActionListener(this);
        cancelButton.addActionListener(this);

        this.setSize(310, 140);
    }

    public void actionPerformed(ActionEvent e)
    {
        if (e.getActionCommand().equals("connect"))
        {
            nick = nickField.getText();
            address = addressField.getText();

            // -1 is what remains if parsing fails: "abc" throws, port stays -1, userCanceled is
            // left unchanged and the dialog stays open.
            port = -1;
            try
            {
                port = Integer.parseInt(portField.getText());

                // This is reached only after the port parses, for example "6789" giving 6789, so a
                // confirmed dialog always carries a numeric port.
                userCanceled = false;
                this.setVisible(false);
            } catch (NumberFormatException nfe)
            {
                System.out.println("Port: NOT VALID");
            }
        }
        else
        {
            // Any action command other than "connect" is treated as Cancel.
            userCanceled = true;
            this.setVisible(false);
        }
    }
}
