/*
 * Starts a Discord client with JDA when the Minecraft server starts and shuts it down when the
 * server stops, using static NeoForge event handlers. It uses the token that ModMain's constructor
 * loaded at mod load, and skips startup when that token is null or blank. The client is kept in a
 * static field so the stop handler can reach it. The client registers a CommandListener, which
 * queues slash-command messages for the server.
 */
package com.evdelin.discord_bot;

import com.evdelin.discord_mod.ModMain;

import net.dv8tion.jda.api.JDA;
import net.dv8tion.jda.api.JDABuilder;
import net.dv8tion.jda.api.requests.GatewayIntent;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.event.server.ServerStartingEvent;
import net.neoforged.neoforge.event.server.ServerStoppingEvent;

@EventBusSubscriber(modid = ModMain.MODID)
public class Bot {
    /**
     * Stays null until a build succeeds, and is reset to null on stop, so a second stop event does
     * nothing.
     */
    private static JDA jda;
    @SubscribeEvent
    public static void onServerStarting(ServerStartingEvent event) {
        System.out.println("[DiscordMod] BOT_STARTING");
        // Whitespace-only tokens are also rejected here, so the bot never tries to log in without
        // a usable token.
        if(ModMain.BOT_TOKEN == null || ModMain.BOT_TOKEN.isBlank()) {
            System.out.println("[DiscordMod] Discord Botのトークンが設定されていません。");
            System.out.println("[DiscordMod] BotToken.datにBot Tokenを入力してください。");
            return;
        }
        try {
            // Adds the MESSAGE_CONTENT intent on top of the default intents. If anything here
            // throws, jda stays null and the stop handler skips shutdown.
            jda = JDABuilder.createDefault(ModMain.BOT_TOKEN)
                .enableIntents(GatewayIntent.MESSAGE_CONTENT)
                .addEventListeners(new CommandListener())
                .build();
            System.out.println("[DiscordMod] JDA_BUILD_OK");
        } catch (Exception e) {
            System.err.println("[DiscordMod] Discord Botの起動に失敗しました。");
            e.printStackTrace();
        }
    }

    @SubscribeEvent
    public static void onServerStopping(ServerStoppingEvent event) {
        if (jda != null) {
            System.out.println("[DiscordMod] Discord Botを終了しています...");
            jda.shutdown();
            jda = null;
            System.out.println("[DiscordMod] Discord Botを終了しました。");
        }
    }
}
