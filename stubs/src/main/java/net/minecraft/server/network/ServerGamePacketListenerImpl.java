// Stand-in for the host class net.minecraft.server.network.ServerGamePacketListenerImpl: title
// packets print as "[NAME title]", "[NAME subtitle]" and "[NAME times]".
package net.minecraft.server.network;

import net.minecraft.network.protocol.Packet;
import net.minecraft.network.protocol.game.ClientboundSetSubtitleTextPacket;
import net.minecraft.network.protocol.game.ClientboundSetTitleTextPacket;
import net.minecraft.network.protocol.game.ClientboundSetTitlesAnimationPacket;
import net.minecraft.server.level.ServerPlayer;

/**
 * Packets other than the three title kinds are dropped, where the game sends every packet to the
 * client.
 */
public class ServerGamePacketListenerImpl {
    public final ServerPlayer player;

    public ServerGamePacketListenerImpl(ServerPlayer player) {
        this.player = player;
    }

    public void send(Packet packet) {
        String name = player.getName().getString();
        if (packet instanceof ClientboundSetTitleTextPacket title) {
            System.out.println("[" + name + " title] " + title.text().getString());
        } else if (packet instanceof ClientboundSetSubtitleTextPacket subtitle) {
            System.out.println("[" + name + " subtitle] " + subtitle.text().getString());
        } else if (packet instanceof ClientboundSetTitlesAnimationPacket times) {
            System.out.println("[" + name + " times] " + times.fadeIn() + " " + times.stay() + " " + times.fadeOut());
        }
    }
}
