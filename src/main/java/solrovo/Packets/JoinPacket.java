package solrovo.Packets;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;

/*
   This is effectively a "Child" class. It HAS NO 'is a' relationship with
   the generic packet.
*/
public class JoinPacket extends Packet {
  protected String nick;
  protected String IP;
  protected int port;

  public JoinPacket(byte[] bytes) throws ChatPacketException {
    super(bytes);
    // read in the data
    nick = readNextString();
    IP = readNextString();
    port = readNextInt();
  }

  public String getNick() {
    return nick;
  }

  public String getIP() {
    return IP;
  }

  public int getPort() {
    return port;
  }

  public static byte[] Factory(String nick, String IP, int port) throws ChatPacketException {
    try {
      ByteArrayOutputStream bytes = new ByteArrayOutputStream();
      DataOutputStream out = new DataOutputStream(bytes);
      // check to make sure nick is correct length
      if (nick.length() >= Byte.MAX_VALUE) {
        throw new ChatPacketException ("Nickname is too long");
      }
      // check constraints on IP
      if (IP.length() >= Byte.MAX_VALUE) {
        throw new ChatPacketException ("IP Address is too long");
      }
      // write it out to bytes
      // nick and IP lengths are a single byte each
      out.writeByte(ChatPacket.JOIN_ID); // ID
      out.writeByte(ChatPacket.PARENT_CHILD_SCOPE); // scope
      out.writeInt(   1 + nick.length() +
                      1 + IP.length() +
                      4); // payload length (2 strings + 1 int)
      out.writeByte(nick.length());
      out.writeBytes(nick);
      out.writeByte(IP.length());
      out.writeBytes(IP);
      out.writeInt(port);
      return bytes.toByteArray();
    } catch (IOException e) {
      throw new ChatPacketException(e.getMessage());
    }
  }
}
