package solrovo.Packets;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.IOException;

/*
   This is a base class for all packets derived from the main packet.

   This is effectively a "Child" class. It HAS NO 'is a' relationship with
   the generic packet.
*/
public class Packet {
  protected DataInputStream in;

  public Packet(byte[] bytes) {
    in = new DataInputStream( new ByteArrayInputStream(bytes));
  }

  protected byte readNextByte() throws ChatPacketException {
      try {
        return in.readByte();
      } catch (IOException e) {
        throw new ChatPacketException(e.getMessage());
      }
  }

  // reads a string prefixed by a single length byte
  protected String readNextString() throws ChatPacketException {
    try {
      byte length = in.readByte();
      byte[] bytes = new byte[length];
      if (in.read(bytes, 0, length) < length) {
        throw new ChatPacketException("Corrupt Packet!");
      }
      return new String(bytes);
    } catch (IOException e) {
      throw new ChatPacketException(e.getMessage());
    }
  }

  protected int readNextInt() throws ChatPacketException {
        int data = -1;
      try {
        data = in.readInt();
      } catch (IOException e) {
        throw new ChatPacketException(e.getMessage());
      }
      if (data == -1) {
        throw new ChatPacketException("Could not read an integer");
      }
      return data;
  }
}
