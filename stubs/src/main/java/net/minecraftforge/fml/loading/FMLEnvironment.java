// Stand-in for Forge 47's net.minecraftforge.fml.loading.FMLEnvironment: the physical side this game runs as.
package net.minecraftforge.fml.loading;

import net.minecraftforge.api.distmarker.Dist;

public class FMLEnvironment {
    // the host runs a client with an integrated server
    public static Dist dist = Dist.CLIENT;
}
