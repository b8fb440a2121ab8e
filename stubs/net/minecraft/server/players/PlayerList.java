// Stand-in for Minecraft's PlayerList: broadcasts go to the console.
package net.minecraft.server.players;

import net.minecraft.network.chat.Component;

public class PlayerList {
    public void broadcastSystemMessage(Component message, boolean overlay) {
        System.out.println(message.text());
    }
}
