// Stand-in for Forge 47's net.minecraftforge.fml.config.ModConfig: the kinds of mod config file.
package net.minecraftforge.fml.config;

import java.util.Locale;

public class ModConfig {
    public enum Type {
        /**
         * Forge also has COMMON and SERVER.
         */
        CLIENT;

        public String extension() {
            return name().toLowerCase(Locale.ROOT);
        }
    }
}
