// Stand-in for the server start: NeoForge's part for this mod, and a /send from Discord per argument (see README).
package net.minecraft.server;

import com.evdelin.discord_bot.Bot;
import com.evdelin.discord_bot.CommandListener;
import com.evdelin.discord_mod.ModMain;
import com.evdelin.discord_mod.ModTickHandler;

import discord.Discord;
import net.neoforged.bus.api.BusBuilder;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.neoforge.event.server.ServerStartingEvent;
import net.neoforged.neoforge.event.server.ServerStoppingEvent;
import net.neoforged.neoforge.event.tick.ServerTickEvent;

/**
 * Unlike Minecraft's Main, no real server starts: the mod gets its own bus, one /send per argument
 * written user/nick:message, exactly 20 ticks, then a stop.
 */
public class Main {
    public static void main(String[] args) {
        new ModMain();
        IEventBus bus = BusBuilder.builder().build();
        bus.register(Bot.class);
        bus.register(ModTickHandler.class);
        bus.post(new ServerStartingEvent());

        CommandListener listener = new CommandListener();
        listener.onEvent(Discord.ready());
        for (String arg : args) {
            String[] parts = arg.split(":", 2), sender = parts[0].split("/", 2);
            listener.onEvent(Discord.slash("send", sender[0], sender.length > 1 ? sender[1] : null,
                parts.length > 1 ? parts[1] : null));
        }

        MinecraftServer server = new MinecraftServer();
        for (int tick = 0; tick < 20; tick++) {
            bus.post(new ServerTickEvent.Post(server));
        }
        bus.post(new ServerStoppingEvent());
    }
}
