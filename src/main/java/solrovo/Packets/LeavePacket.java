package solrovo.Packets;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;

/*
   This is effectively a "Child" class. It HAS NO 'is a' relationship with
   the generic packet.
*/
public class LeavePacket extends Packet {
  protected String nick;

  public LeavePacket(byte[] bytes) throws ChatPacketException {
    super(bytes);
    // read in the data
    nick = readNextString();
  }

  public String getNick() {
    return nick;
  }

  public static byte[] Factory(String nick) throws ChatPacketException {
    try {
      ByteArrayOutputStream bytes = new ByteArrayOutputStream();
      DataOutputStream out = new DataOutputStream(bytes);
      // check to make sure nick is correct length
      if (nick.length() >= Byte.MAX_VALUE) {
        throw new ChatPacketException ("Nickname is too long");
      }
      // write it out to bytes
      // the nick length is a single byte
      out.writeByte(ChatPacket.LEAVE_ID); // ID
      out.writeByte(ChatPacket.PARENT_CHILD_SCOPE); // scope
      out.writeInt(1 + nick.length());
      out.writeByte(nick.length());
      out.writeBytes(nick);
      return bytes.toByteArray();
    } catch (IOException e) {
      throw new ChatPacketException(e.getMessage());
    }
  }
}
