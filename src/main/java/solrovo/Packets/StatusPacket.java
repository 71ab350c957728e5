/*
 * Builds and parses status replies: Factory writes the 6-byte header (STATUS_ID, PRIVATE_SCOPE,
 * payload length), then a status byte and a length-prefixed message. The constructor reads the
 * payload back in that same order, so it expects the payload bytes without the header.
 */
package solrovo.Packets;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;

/*
   This is effectively a "Child" class. It HAS NO 'is a' relationship with
   the generic packet.
*/
public class StatusPacket extends Packet {
  public static final byte OK = 1;
  public static final byte ERROR = 2;
  public static final byte DUP_NICK = 3;

  protected byte status;
  protected String message;

  public StatusPacket(byte[] bytes) throws ChatPacketException {
    super(bytes);
    // read in the data
    status = readNextByte();
    message = readNextString();
  }

  public byte getStatus() {
    return status;
  }

  public String getMessage() {
    return message;
  }

  /**
   * True only for OK; ERROR, DUP_NICK or any other byte gives false.
   */
  public boolean ok() {
    return status == OK;
  }

  public static byte[] Factory(byte status, String message) throws ChatPacketException {
    try {
      ByteArrayOutputStream bytes = new ByteArrayOutputStream();
      DataOutputStream out = new DataOutputStream(bytes);

      // Capping at 126 keeps the length within one byte.
      if (message.length() >= Byte.MAX_VALUE) {
        throw new ChatPacketException ("Message is too long");
      }


      out.writeByte(ChatPacket.STATUS_ID); // ID
      out.writeByte(ChatPacket.PRIVATE_SCOPE);

      // Status byte plus length byte plus message; "hi" gives 4.
      out.writeInt(1 + 1 + message.length()); // payload length
      out.writeByte(status);
      out.writeByte(message.length());
      out.writeBytes(message);
      return bytes.toByteArray();
    } catch (IOException e) {
      throw new ChatPacketException(e.getMessage());
    }
  }
}
