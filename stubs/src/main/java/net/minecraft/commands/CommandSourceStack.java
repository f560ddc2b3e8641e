// Stand-in for Minecraft 1.20.1's net.minecraft.commands.CommandSourceStack: who runs a command; keeps its feedback.
package net.minecraft.commands;

import net.minecraft.network.chat.Component;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Supplier;

public class CommandSourceStack {
    public final List<Component> successes = new ArrayList<>();
    public final List<Component> failures = new ArrayList<>();

    // sendSuccess
    public void m_288197_(Supplier<Component> message, boolean broadcastToOps) {
        // broadcastToOps is ignored, unlike Minecraft, which relays the message to operators.
        successes.add(message.get());
    }

    // sendFailure
    public void m_81352_(Component message) {
        failures.add(message);
    }
}
