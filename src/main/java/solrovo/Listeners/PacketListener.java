package solrovo.Listeners;

/**
 * PacketListeners listen for new packets.
 */

public interface PacketListener {

/*
{{{ public void newPacket (ChatPacketEvent e)
Called when a new packet is available
*/
public void newPacket (ChatPacketEvent e);
/*}}}*/
}
