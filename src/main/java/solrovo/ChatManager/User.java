package solrovo.ChatManager;

/**
 * <p>Title: User</p>
 * <p>Description:  One user (servent) of the chat network:
 * its nick and the address and port its server listens on.
 */

public class User
{
    public String nick;
    public String address;
    public int port;

    public User (String nick, String address, int port)
    {
        this.nick = nick;
        this.address = address;
        this.port = port;
    }

    public User (String nick, String address, String port)
    {
        this (nick, address, Integer.parseInt (port));
    }

    public String getNick ()
    {
        return nick;
    }

    public String getAddress ()
    {
        return address;
    }

    public int getPort ()
    {
        return port;
    }
}
