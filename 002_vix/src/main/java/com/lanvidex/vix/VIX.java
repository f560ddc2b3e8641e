/*
 * Mod entry point, built once by the Forge loader under the "vix" ID. It registers the hit-stop
 * network handler, subscribes this instance to the global Forge event bus, and runs client
 * initialization only on the physical client.
 */
package com.lanvidex.vix;

import com.lanvidex.vix.client.VIXClient;
import com.lanvidex.vix.hitstop.network.HitStopNetwork;

import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.fml.DistExecutor;
import net.minecraftforge.fml.common.Mod;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

@Mod(VIX.MODID)
public class VIX {

    public static final String MODID = "vix";
    /**
     * Shared logger named after the mod ID, for use anywhere in the mod.
     */
    public static final Logger LOGGER = LogManager.getLogger(MODID);

    public VIX() {
        // register the network handler
        HitStopNetwork.register();

        // enables global-bus event listening
        MinecraftForge.EVENT_BUS.register(this);

        // client-only initialization
        DistExecutor.safeRunWhenOn(Dist.CLIENT, () -> VIXClient::initialize);
    }
}
