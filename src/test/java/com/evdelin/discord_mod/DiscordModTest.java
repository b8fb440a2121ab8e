package com.evdelin.discord_mod;

import static org.junit.jupiter.api.Assertions.*;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;

import com.evdelin.discord_bot.Bot;
import com.evdelin.discord_bot.CommandListener;

import discord.Discord;
import net.minecraft.server.MinecraftServer;
import net.neoforged.bus.api.BusBuilder;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.fml.loading.FMLPaths;
import net.neoforged.neoforge.event.server.ServerStartingEvent;
import net.neoforged.neoforge.event.server.ServerStoppingEvent;
import net.neoforged.neoforge.event.tick.ServerTickEvent;
import org.junit.jupiter.api.Test;

class DiscordModTest {
    private static final Path TOKEN = FMLPaths.GAMEDIR.get().resolve("mods/BotToken.dat");
    /**
     * JUnit makes a new instance per test method, so each test gets its own bus and registrations
     * from one test never fire in another.
     */
    private final IEventBus bus = BusBuilder.builder().build();
    private final CommandListener listener = new CommandListener();

    // What the action prints on the console.
    private static String console(Runnable action) {
        PrintStream out = System.out, err = System.err;
        ByteArrayOutputStream printed = new ByteArrayOutputStream();
        System.setOut(new PrintStream(printed, true, StandardCharsets.UTF_8));
        // Errors go into the same buffer as normal output, so both appear in the order they were
        // printed.
        System.setErr(System.out);
        try {
            action.run();
        } finally {
            System.setOut(out);
            System.setErr(err);
        }
        return printed.toString(StandardCharsets.UTF_8);
    }

    // The token ModMain reads from a file with this content; no file when it is null.
    private static String token(String content) throws IOException {
        Files.deleteIfExists(TOKEN);
        if (content != null) Files.writeString(TOKEN, content);
        // A non-null marker, so a null result proves the constructor wrote null rather than
        // leaving the field untouched.
        ModMain.BOT_TOKEN = "stale";
        new ModMain();
        return ModMain.BOT_TOKEN;
    }

    // What the bot sends back for a slash command, then the queue.
    private String command(String name, String user, String nick, String message) {
        CommandListener.messageQueue.clear();
        // The queue's toString is appended, e.g. "[]" when the command queued nothing.
        return console(() -> listener.onEvent(Discord.slash(name, user, nick, message))) + CommandListener.messageQueue;
    }

    @Test
    void readsTheTrimmedTokenFromTheTokenFile() throws IOException {
        // With no file, the token stays null and ModMain creates the file empty.
        assertNull(token(null));
        assertEquals("", Files.readString(TOKEN));
        // Whitespace-only content counts as no token; padding around a real token is trimmed.
        assertNull(token(" \n"));
        assertEquals("abc.def", token("  abc.def\n"));
        Files.delete(TOKEN);
        // A directory at the token path makes the read fail; console() swallows whatever the
        // failure prints.
        Files.createDirectory(TOKEN); // unreadable
        ModMain.BOT_TOKEN = "stale";
        console(ModMain::new);
        // Deleted before the assertion, so a failing check doesn't leave the directory behind for
        // other tests.
        Files.delete(TOKEN);
        assertNull(ModMain.BOT_TOKEN);
    }

    @Test
    void botStartsOnlyWithATokenAndAFailedLoginKeepsTheServerRunning() {
        bus.register(Bot.class);
        ModMain.BOT_TOKEN = null;
        assertTrue(console(() -> bus.post(new ServerStartingEvent())).contains("トークンが設定されていません"));
        // A malformed token, so the login itself fails and the start must report it without
        // throwing out of the event.
        ModMain.BOT_TOKEN = "MTIz.not.a.token";
        String start = console(() -> bus.post(new ServerStartingEvent()));
        assertTrue(start.contains("起動に失敗しました"), start);
        assertFalse(console(() -> bus.post(new ServerStoppingEvent())).contains("[DiscordMod]"));
    }

    @Test
    void registersSendWhenReady() {
        String registered = console(() -> listener.onEvent(Discord.ready()));
        // The printed JSON must show a send command with a required string option (type 3) named
        // message, usable in guilds, bot DMs and private channels, and installable to guilds and
        // users.
        assertTrue(registered.matches("(?s).*\"name\":\"send\".*\"name\":\"message\".*\"type\":3,\"required\":true.*"
            + "\"contexts\":\\[\"0\",\"1\",\"2\"].*\"integration_types\":\\[\"0\",\"1\"].*"), registered);
    }

    @Test
    void sendQueuesTheMessageUnderTheSendersName() {
        String sent = "[Discord] reply: メッセージが送信されました！\n[";
        assertEquals(sent + "タロウさんからメッセージが届きました: こんにちは]", command("send", "Taro", "タロウ", "こんにちは"));
        // A blank nickname (" ") or a DM (null nick, no member) falls back to the user name, as
        // Ken and Hanako show.
        assertEquals(sent + "Kenさんからメッセージが届きました: yo]", command("send", "Ken", " ", "yo"));
        assertEquals(sent + "Hanakoさんからメッセージが届きました: hi]", command("send", "Hanako", null, "hi"));
    }

    @Test
    void sendWithoutAMessageAndOtherCommandsQueueNothing() {
        // Without the message option the reply is ephemeral and the queue stays empty.
        assertEquals("[Discord] ephemeral reply: メッセージが指定されていません。\n[]", command("send", "Jiro", null, null));
        assertEquals("[]", command("other", "Jiro", null, "hi"));
    }

    @Test
    void broadcastsTheQueueInOrderOnEveryTwentiethTick() {
        bus.register(ModTickHandler.class);
        MinecraftServer server = new MinecraftServer();
        CommandListener.messageQueue.clear();
        CommandListener.messageQueue.add("first");
        CommandListener.messageQueue.add("second");
        // Nineteen ticks broadcast nothing; only the twentieth prints the queue, in insertion
        // order, and empties it.
        assertEquals("", console(() -> {
            for (int tick = 1; tick < 20; tick++) bus.post(new ServerTickEvent.Post(server));
        }));
        assertEquals("first\nsecond\n", console(() -> bus.post(new ServerTickEvent.Post(server))));
        assertTrue(CommandListener.messageQueue.isEmpty());
    }
}
