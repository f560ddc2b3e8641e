// Stand-in for Mojang authlib's com.mojang.authlib.GameProfile: a player's name.
package com.mojang.authlib;

public class GameProfile {
    /**
     * authlib's GameProfile also holds a UUID id and properties; this stub keeps only the name.
     */
    private final String name;

    public GameProfile(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }
}
