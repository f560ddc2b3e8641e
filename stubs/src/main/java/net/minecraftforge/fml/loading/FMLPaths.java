// Stand-in for Forge 47's net.minecraftforge.fml.loading.FMLPaths: the game folder (set by the host) and its config folder.
package net.minecraftforge.fml.loading;

import java.nio.file.Path;

public class FMLPaths {
    public static Path gameDir = Path.of("");

    public static Path configDir() {
        return gameDir.resolve("config");
    }
}
