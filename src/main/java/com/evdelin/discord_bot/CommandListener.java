/*
 * Registers a /send slash command when the Discord session becomes ready, and turns each /send
 * call into one chat line queued for the Minecraft server. The static queue is the only link
 * between the two sides. JDA event threads add to it here, and ModTickHandler drains it on server
 * ticks. The sender's name comes from the guild nickname when there is one, and otherwise from the
 * user's effective name.
 */
package com.evdelin.discord_bot;

import java.util.Queue;
import java.util.concurrent.ConcurrentLinkedQueue;

import net.dv8tion.jda.api.events.interaction.command.SlashCommandInteractionEvent;
import net.dv8tion.jda.api.events.session.ReadyEvent;
import net.dv8tion.jda.api.hooks.ListenerAdapter;
import net.dv8tion.jda.api.interactions.IntegrationType;
import net.dv8tion.jda.api.interactions.InteractionContextType;
import net.dv8tion.jda.api.interactions.commands.OptionMapping;
import net.dv8tion.jda.api.interactions.commands.OptionType;
import net.dv8tion.jda.api.interactions.commands.build.Commands;

import org.jspecify.annotations.NonNull;

public class CommandListener extends ListenerAdapter {
    /**
     * A concurrent queue is needed because JDA threads add entries while the server tick thread
     * polls them. It has no size limit, so entries build up whenever ticks are not draining it.
     */
    public static final Queue<String> messageQueue = new ConcurrentLinkedQueue<>();

    @Override
    public void onReady(ReadyEvent event) {
        System.out.println("[DiscordMod] DISCORD_READY");
        // On each ready event, this replaces the bot's whole global command list with only /send,
        // and its message option is required. queue() is asynchronous, so the log line below
        // prints before Discord confirms the registration.
        event.getJDA().updateCommands().addCommands(
            Commands.slash("send","メッセージをマイクラ内に送信します。")
                .addOption(OptionType.STRING,"message","送るメッセージの内容",true)
                .setIntegrationTypes(IntegrationType.GUILD_INSTALL, IntegrationType.USER_INSTALL)
                .setContexts(InteractionContextType.GUILD, InteractionContextType.BOT_DM, InteractionContextType.PRIVATE_CHANNEL)
        ).queue();

        System.out.println("[DiscordMod] Discordコマンドを登録しました。");
    }

    @Override
    public void onSlashCommandInteraction(@NonNull SlashCommandInteractionEvent event) {
        // Commands with other names are ignored and get no reply.
        if (!event.getName().equals("send")) return;

        // --- 送信者名を決定 ---
        String senderName;
        // getMember() is null outside a guild, for example in a bot DM or a private channel, so
        // those calls fall through to the user's name.
        if (event.getMember() != null) {
            // サーバーチャンネルの場合：ニックネーム優先
            String nick = event.getMember().getNickname();
            // A member with the nickname "Taro" is shown as Taro. An empty or blank nickname falls
            // back to the effective name.
            senderName = (nick != null && !nick.isBlank())
                ? nick
                : event.getUser().getEffectiveName();
        } else {
            // DM / ユーザーコンテキストの場合：表示名を使用
            senderName = event.getUser().getEffectiveName();
        }

        // --- メッセージ取得 ---
        OptionMapping option = event.getOption("message");
        // The option is registered as required, so this branch is only a guard, and its reply is
        // shown only to the caller.
        if (option == null) {
            event.reply("メッセージが指定されていません。")
                .setEphemeral(true)
                .queue();
            return;
        }

        // --- メッセージ整形 ---
        // サーバーティック側で配信するためキューに追加
        String rawContent = option.getAsString();
        // For sender Alice and text hi, this gives "Aliceさんからメッセージが届きました: hi".
        String formatted = senderName + "さんからメッセージが届きました: " + rawContent;
        // The reply below only confirms that the message was queued. Players see it at the next
        // 20-tick drain.
        messageQueue.add(formatted);

        // コマンドへの応答を送信
        event.reply("メッセージが送信されました！").queue();
    }
}
