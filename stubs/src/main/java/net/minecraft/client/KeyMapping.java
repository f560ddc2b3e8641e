// Stand-in for Minecraft 1.20.1's net.minecraft.client.KeyMapping: a named key binding with held state and queued clicks.
package net.minecraft.client;

import java.util.ArrayList;
import java.util.List;

public class KeyMapping {
    private static final List<KeyMapping> ALL = new ArrayList<>();
    private final int key;
    private boolean isDown;
    private int clickCount;

    public KeyMapping(String name, int key, String category) {
        this.key = key;
        ALL.add(this);
    }

    // click: a press of the key queues one click on every mapping bound to it
    public static void m_90835_(int key) {
        // Clicks every mapping on the key; Minecraft clicks only one mapping per key.
        for (KeyMapping mapping : ALL) {
            if (mapping.key == key) {
                mapping.clickCount++;
            }
        }
    }

    // set: the key's held state
    public static void m_90837_(int key, boolean down) {
        for (KeyMapping mapping : ALL) {
            if (mapping.key == key) {
                mapping.m_7249_(down);
            }
        }
    }

    // isDown
    public boolean m_90857_() {
        return isDown;
    }

    // consumeClick
    public boolean m_90859_() {
        if (clickCount == 0) {
            return false;
        }
        clickCount--;
        return true;
    }

    // setDown
    public void m_7249_(boolean down) {
        isDown = down;
    }
}
