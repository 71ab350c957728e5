/*
 * Builds each packet type with its Factory, reads the bytes back through ChatPacket as the network
 * does, and decodes the payload with the matching class. It also checks the length limits on nicks
 * and messages and that bad headers are refused.
 */
package solrovo.Packets;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;

import java.io.ByteArrayInputStream;
import java.io.FilterInputStream;
import java.io.IOException;

import org.junit.Test;

public class PacketsTest
{
    // reads the bytes back as the network does, and checks the raw packet is what was read
    private static ChatPacket read (byte[] bytes, byte id, byte scope) throws ChatPacketException
    {
        // read checks id, scope and that the raw bytes come back unchanged before returning the
        // packet.
        ChatPacket cp = new ChatPacket (new ByteArrayInputStream (bytes));
        assertEquals (id, cp.getID ());
        assertEquals (scope, cp.getScope ());
        assertArrayEquals (bytes, cp.getRawPacket ());
        return cp;
    }

    @Test
    public void eachPacketIsReadBackAsSent () throws ChatPacketException
    {
        // Connection and status packets are private, join and leave parent-child, and messages
        // broadcast.
        ChatPacket cp = read (ConnectionPacket.Factory ("ann"), ChatPacket.CONNECT_ID, ChatPacket.PRIVATE_SCOPE);
        assertEquals ("ann", new ConnectionPacket (cp.getPayload ()).getNick ());

        cp = read (JoinPacket.Factory ("bob", "127.0.0.1", 4567), ChatPacket.JOIN_ID, ChatPacket.PARENT_CHILD_SCOPE);
        JoinPacket j = new JoinPacket (cp.getPayload ());
        assertEquals ("bob", j.getNick ());
        assertEquals ("127.0.0.1", j.getIP ());
        assertEquals (4567, j.getPort ());

        cp = read (LeavePacket.Factory ("carl"), ChatPacket.LEAVE_ID, ChatPacket.PARENT_CHILD_SCOPE);
        assertEquals ("carl", new LeavePacket (cp.getPayload ()).getNick ());

        cp = read (MessagePacket.Factory ("dora", "hello there"), ChatPacket.MESSAGE_ID, ChatPacket.BROADCAST_SCOPE);
        MessagePacket m = new MessagePacket (cp.getPayload ());
        assertEquals ("dora", m.getNick ());
        assertEquals ("hello there", m.getMessage ());

        cp = read (StatusPacket.Factory (StatusPacket.DUP_NICK, "taken"), ChatPacket.STATUS_ID, ChatPacket.PRIVATE_SCOPE);
        StatusPacket s = new StatusPacket (cp.getPayload ());
        assertEquals (StatusPacket.DUP_NICK, s.getStatus ());
        assertEquals ("taken", s.getMessage ());

        // a socket may hand over a packet a few bytes at a time
        byte[] sent = MessagePacket.Factory ("eve", "in pieces");
        // The subclass caps every read at 4 bytes, so ChatPacket must keep reading until the whole
        // packet has arrived.
        cp = new ChatPacket (new FilterInputStream (new ByteArrayInputStream (sent))
        {
            public int read (byte[] b, int off, int len) throws IOException
            {
                return super.read (b, off, Math.min (len, 4));
            }
        });
        assertArrayEquals (sent, cp.getRawPacket ());
    }

    @Test
    public void packetChecksRefuseWhatDoesNotFit () throws ChatPacketException
    {
        // 126 characters are accepted as both nick and message; 127 make the Factory throw.
        String longest = "x".repeat (126);
        String tooLong = longest + "x";
        ChatPacket cp = read (MessagePacket.Factory (longest, longest), ChatPacket.MESSAGE_ID, ChatPacket.BROADCAST_SCOPE);
        assertEquals (longest, new MessagePacket (cp.getPayload ()).getMessage ());
        assertThrows (ChatPacketException.class, () -> ConnectionPacket.Factory (tooLong));
        assertThrows (ChatPacketException.class, () -> MessagePacket.Factory ("ann", tooLong));

        // a header shorter than 6 bytes, and a payload length over the maximum
        assertThrows (ChatPacketException.class,
                      () -> new ChatPacket (new ByteArrayInputStream (new byte[] {4, 8, 0})));
        // Header faults are caught when the packet is read, not when it is built.
        assertThrows (ChatPacketException.class,
                      () -> new ChatPacket (new ByteArrayInputStream (new byte[] {16, 1, 0, 0, 1, 5})));
    }
}
