// Stand-in for Forge 47's net.minecraftforge.fml.ModLoadingContext: the mod being loaded and its config registration.
package net.minecraftforge.fml;

import net.minecraftforge.common.ForgeConfigSpec;
import net.minecraftforge.fml.config.ModConfig;
import net.minecraftforge.fml.loading.FMLPaths;

public class ModLoadingContext {
    private static final ModLoadingContext INSTANCE = new ModLoadingContext();

    private String activeNamespace = "minecraft";

    public static ModLoadingContext get() {
        return INSTANCE;
    }

    public String getActiveNamespace() {
        return activeNamespace;
    }

    // the loader sets the mod whose class it is constructing
    public void setActiveNamespace(String modId) {
        activeNamespace = modId;
    }

    public void registerConfig(ModConfig.Type type, ForgeConfigSpec spec) {
        registerConfig(type, spec, activeNamespace + "-" + type.extension() + ".toml");
    }

    // loads config/<fileName> at once: missing or invalid values are reset to defaults and the file is saved
    public void registerConfig(ModConfig.Type type, ForgeConfigSpec spec, String fileName) {
        // Forge leaves this load to its config tracker instead.
        spec.load(FMLPaths.configDir().resolve(fileName));
    }
}
