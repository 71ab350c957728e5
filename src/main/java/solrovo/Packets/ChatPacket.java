package solrovo.Packets;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * This class is a generic packet class. It handles turning an input stream
 * into packet. All packets have a 6 byte header. The last 4 bytes are an
 * integer containing the length of the payload. The first 2 bytes are the ID
 * and Scope (see constants).
 */
public class ChatPacket {
  // ids are how we know what kind of packet we have
  public static final byte QUERY_ID = 1;
  public static final byte CONNECT_ID = 2;
  public static final byte JOIN_ID = 4;
  public static final byte LEAVE_ID = 8;
  public static final byte MESSAGE_ID = 16;
  public static final byte STATUS_ID = 32;

  // scope is how we know who to send packets to
  // 1 = broadcast to all peers
  // 2 = send to all child peers
  // 4 = send to parent peer
  // 8 = send to parent and children peers
  // 16 = send to private peer
  public static final byte BROADCAST_SCOPE = 1;
  public static final byte CHILD_SCOPE = 2;
  public static final byte PARENT_SCOPE = 4;
  public static final byte PARENT_CHILD_SCOPE = 8;
  public static final byte PRIVATE_SCOPE = 16;

  protected static final int HEADER_SIZE = 6;
  // the largest payload the format allows: two strings, each prefixed by a
  // single length byte, followed by an int
  protected static final int MAX_PAYLOAD_SIZE = 2 * (1 + Byte.MAX_VALUE) + 4;


  protected byte ID;
  protected byte scope;
  protected int payloadLength = 0;
  protected byte[] header;
  protected byte[] payload;

  private ChatPacket(){}

  /*
   * Reads the header and payload of a packet from the stream
   */
  public ChatPacket(InputStream stream) throws ChatPacketException {
    try {
      // get the header information first
      header = new byte[HEADER_SIZE];
      int bytesRead = stream.readNBytes(header, 0, HEADER_SIZE);
      if (bytesRead < HEADER_SIZE) {
        throw new ChatPacketException("Header is too small: " + bytesRead);
      }
      // use a data stream to convert the bytes in the header to the correct
      // primitive type
      DataInputStream dataIn = new DataInputStream(new ByteArrayInputStream (header));
      ID = dataIn.readByte();
      scope = dataIn.readByte();
      payloadLength = dataIn.readInt();
      if (payloadLength > MAX_PAYLOAD_SIZE) {
        throw new ChatPacketException("Payload in packet is too large: " + payloadLength);
      }
      if (payloadLength > 0) {
        payload = new byte[payloadLength];
        // read in the payload
        bytesRead = stream.readNBytes(payload, 0, payloadLength);
        System.out.println(bytesRead);
        if (bytesRead < payloadLength) {
          throw new ChatPacketException("Payload in packet is too small");
        }
      }
    } catch (IOException e) {
      throw new ChatPacketException(e.getMessage());
    }
    System.out.println("done");
  }

  public boolean isA(byte id) {
    return ID == id;
  }

  public byte getScope() {
    return scope;
  }

  public byte getID() {
    return ID;
  }

  public byte[] getPayload() {
    return payload;
  }

  public byte[] getRawPacket() {
    byte[] raw = new byte [header.length + payload.length];
    for (int i = 0; i < header.length; i++) {
      raw[i] = header[i];
    }
    for (int i = 0; i < payload.length; i++) {
      raw[i + header.length] = payload[i];
    }
    return raw;
  }
}
