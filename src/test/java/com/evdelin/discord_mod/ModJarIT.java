/*
 * Checks the packaged mod jar: it must contain the mod descriptor, the bot class and the bundled
 * JDA and OkHttp classes, and no classes under the listed server or logging package prefixes.
 */
package com.evdelin.discord_mod;

import static org.junit.jupiter.api.Assertions.*;

import java.io.IOException;
import java.util.zip.ZipFile;

import org.junit.jupiter.api.Test;

class ModJarIT {
    @Test
    void theJarHoldsTheModAndJdaButNothingTheServerHas() throws IOException {
        // The path is relative to the working directory, so the jar must already be built, or
        // ZipFile throws.
        try (ZipFile jar = new ZipFile("target/discord_mod-1.0.0.jar")) {
            for (String held : new String[] {"META-INF/neoforge.mods.toml", "com/evdelin/discord_bot/Bot.class",
                    "net/dv8tion/jda/api/JDA.class", "okhttp3/OkHttpClient.class"}) {
                assertNotNull(jar.getEntry(held), held);
            }
            // matches() must cover the whole name from the start, so
            // "com/evdelin/discord_bot/Bot.class" passes, while "discord/x" fails.
            assertTrue(jar.stream().noneMatch(entry -> entry.getName().matches("(org/slf4j|net/neoforged|net/minecraft|discord|org/jspecify)/.*")));
        }
    }
}
