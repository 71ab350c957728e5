/*
 * Checked exception the packet code throws, often wrapping an IOException message.
 */
package solrovo.Packets;

public class ChatPacketException extends Exception {
  public ChatPacketException(String s) {
    super(s);
  }
}
