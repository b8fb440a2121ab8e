/*
 * Drains the message queue that CommandListener fills, once every 20 server ticks, and broadcasts
 * each entry to all players as a system chat message.
 */
package com.evdelin.discord_mod;

import com.evdelin.discord_bot.CommandListener;

import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.event.tick.ServerTickEvent;

@EventBusSubscriber(modid = ModMain.MODID)
public class ModTickHandler {

    private static final int TICKS_PER_PROCESS = 20;

    /**
     * Counts from 1 to 20. At 20 it resets to 0 and the queue is processed, so one drain happens
     * per 20 ticks.
     */
    private static int tickCounter = 0;

    @SubscribeEvent
    public static void onServerTick(ServerTickEvent.Post event) {

        tickCounter++;
        if (tickCounter < TICKS_PER_PROCESS) return;
        tickCounter = 0;
        if (CommandListener.messageQueue.isEmpty()) return;
        String message;
        // Polling until null also picks up entries added while this loop is running.
        while ((message = CommandListener.messageQueue.poll()) != null) {
            sendMessage(event.getServer(), message);
        }
    }

    private static void sendMessage(MinecraftServer server, String message) {
        if (server == null) return;
        // Passing false sends the text to chat rather than the action-bar overlay.
        server.getPlayerList().broadcastSystemMessage(
            Component.literal(message),
            false
        );
    }
}
