/*
 * Mod entry point, constructed by NeoForge at load time. It reads the bot token from
 * mods/BotToken.dat under the game directory into the static BOT_TOKEN field, which Bot checks at
 * server start. On first run it creates an empty file and leaves the token null. Every failure
 * path also leaves the token null.
 */
package com.evdelin.discord_mod;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;

import net.neoforged.fml.common.Mod;
import net.neoforged.fml.loading.FMLPaths;

@Mod(ModMain.MODID)
public class ModMain {
    public ModMain() {
        Path tokenPath = FMLPaths.GAMEDIR.get()
            .resolve("mods")
            .resolve("BotToken.dat");
        try {
            // Makes sure the mods directory exists before the existence check and file creation.
            Files.createDirectories(tokenPath.getParent());
            if (!Files.exists(tokenPath)) {
                Files.createFile(tokenPath);

                System.out.println("[DiscordMod] BotToken.datを作成しました。");
                System.out.println("[DiscordMod] BotToken.datにDiscord Botのトークンを入力してください。");
                BOT_TOKEN = null;
                return;
            }

            // trim() removes surrounding whitespace, such as the trailing newline an editor adds.
            BOT_TOKEN = Files.readString(tokenPath).trim();

            // A file holding only whitespace is also empty after trimming, so it counts as having
            // no token.
            if (BOT_TOKEN.isEmpty()) {
                BOT_TOKEN = null;
                System.out.println("[DiscordMod] BotToken.datが空です。");
                System.out.println("[DiscordMod] Discord Botは起動しません。");
                return;
            }
            System.out.println("[DiscordMod] Discord Botのトークンを読み込みました。");

        } catch (IOException e) {
            BOT_TOKEN = null;
            System.err.println("[DiscordMod] BotToken.datの読み込みに失敗しました。");
            e.printStackTrace();
        }
    }
    public static final String MODID = "discord_mod";
    /**
     * Written only by the constructor, which must run before the server-start handler reads it.
     */
    public static String BOT_TOKEN;
}
