// Stand-in for Discord's servers: builds the events JDA would hand the bot, and prints what the bot sends back.
package discord;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import net.dv8tion.jda.api.entities.Member;
import net.dv8tion.jda.api.entities.User;
import net.dv8tion.jda.api.events.interaction.command.SlashCommandInteractionEvent;
import net.dv8tion.jda.api.events.session.ReadyEvent;
import net.dv8tion.jda.api.interactions.commands.OptionMapping;
import net.dv8tion.jda.api.interactions.commands.OptionType;
import net.dv8tion.jda.api.interactions.commands.SlashCommandInteraction;
import net.dv8tion.jda.api.interactions.commands.build.CommandData;
import net.dv8tion.jda.api.requests.restaction.CommandListUpdateAction;
import net.dv8tion.jda.api.requests.restaction.interactions.ReplyCallbackAction;
import net.dv8tion.jda.api.utils.data.DataObject;
import net.dv8tion.jda.internal.JDAImpl;
import net.dv8tion.jda.internal.utils.config.AuthorizationConfig;

public class Discord {
    /**
     * Unlike JDA, where queuing the command list sends it to Discord, here any method other than
     * addCommands prints each collected command's JSON.
     */
    private static final JDAImpl jda = new JDAImpl(new AuthorizationConfig("stand-in")) {
        @Override
        public CommandListUpdateAction updateCommands() {
            List<CommandData> commands = new ArrayList<>();
            return fake(CommandListUpdateAction.class, (action, method, args) -> {
                if (method.getName().equals("addCommands")) {
                    commands.addAll(Arrays.asList((CommandData[]) args[0]));
                } else {
                    commands.forEach(command -> System.out.println("[Discord] command: " + command.toData()));
                }
                return action;
            });
        }
    };

    public static ReadyEvent ready() {
        return new ReadyEvent(jda);
    }

    // From a DM when nick is null, else from a member with that nickname (none when empty).
    public static SlashCommandInteractionEvent slash(String name, String user, String nick, String message) {
        User sender = fake(User.class, (self, method, args) -> user);
        Member member = nick == null ? null : fake(Member.class, (self, method, args) -> nick.isEmpty() ? null : nick);
        List<OptionMapping> options = message == null ? List.of() : List.of(new OptionMapping(DataObject.empty()
            .put("type", OptionType.STRING.getKey()).put("name", "message").put("value", message), null, jda, null));
        String[] reply = {"reply", null};
        // Unlike JDA, the reply is never sent: any call other than setEphemeral or setContent
        // prints it as "[Discord] reply" or "ephemeral reply" with its content.
        ReplyCallbackAction action = fake(ReplyCallbackAction.class, (self, method, args) -> {
            switch (method.getName()) {
                case "setEphemeral" -> reply[0] = (Boolean) args[0] ? "ephemeral reply" : "reply";
                case "setContent" -> reply[1] = (String) args[0];
                default -> System.out.println("[Discord] " + reply[0] + ": " + reply[1]);
            }
            return self;
        });
        return new SlashCommandInteractionEvent(jda, 0, fake(SlashCommandInteraction.class, (self, method, args) ->
            switch (method.getName()) {
                case "getName" -> name;
                case "getMember" -> member;
                case "getUser" -> sender;
                case "getOptions" -> options;
                default -> action;
            }));
    }

    private static <T> T fake(Class<T> type, InvocationHandler handler) {
        return (T) Proxy.newProxyInstance(type.getClassLoader(), new Class<?>[] {type}, handler);
    }
}
