package solrovo.Packets;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;

/*
   This is effectively a "Child" class. It HAS NO 'is a' relationship with
   the generic packet.
*/
public class MessagePacket extends Packet{

  protected String nick;
  protected String message;

  public MessagePacket(byte[] bytes) throws ChatPacketException {
    super(bytes);
    // read in the data
    nick = readNextString();
    message = readNextString();
  }

  public String getNick() {
    return nick;
  }

  public String getMessage() {
    return message;
  }

  public static byte[] Factory(String nick, String message) throws ChatPacketException {
    try {
      ByteArrayOutputStream bytes = new ByteArrayOutputStream();
      DataOutputStream out = new DataOutputStream(bytes);
      // check to make sure nick and message are correct length
      if (nick.length() >= Byte.MAX_VALUE) {
        throw new ChatPacketException ("Nickname is too long");
      }
      if (message.length() >= Byte.MAX_VALUE) {
        throw new ChatPacketException ("Message is too long");
      }
      // write it out to bytes
      // nick and message lengths are a single byte each
      out.writeByte(ChatPacket.MESSAGE_ID); // ID
      out.writeByte(ChatPacket.BROADCAST_SCOPE); // scope
      out.writeInt(1 + nick.length() + 1 + message.length()); // payload length
      out.writeByte(nick.length());
      out.writeBytes(nick);
      out.writeByte(message.length());
      out.writeBytes(message);
      return bytes.toByteArray();
    } catch (IOException e) {
      throw new ChatPacketException(e.getMessage());
    }
  }
}
