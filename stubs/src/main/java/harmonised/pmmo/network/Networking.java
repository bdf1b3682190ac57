// Stand-in for PMMO's Networking.
package harmonised.pmmo.network;

import net.minecraft.server.level.ServerPlayer;

public class Networking {
    public static void sendToClient(Object packet, ServerPlayer player) {
        // Prints the packet; PMMO sends it over the network to that player's client.
        System.out.println("[" + player.getGameProfile().getName() + "] (client PMMO) " + packet);
    }
}
