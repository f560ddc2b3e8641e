// Stand-in for Minecraft 1.20.1's net.minecraft.network.chat.Component: a chat text.
package net.minecraft.network.chat;

public interface Component {
    String getString();

    // literal
    static Component m_237113_(String text) {
        return new Literal(text);
    }

    record Literal(String text) implements Component {
        @Override
        public String getString() {
            return text;
        }
    }
}
