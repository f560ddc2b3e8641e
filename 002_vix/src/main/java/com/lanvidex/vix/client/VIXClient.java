/*
 * Client start-up in a fixed order: register the client config first, then initialize the example
 * renderer, the decal engine and the tear engine.
 */
package com.lanvidex.vix.client;

import com.lanvidex.vix.client.decal.ClientDecalEngine;
import com.lanvidex.vix.client.exampleone.ExampleOneRenderer;
import com.lanvidex.vix.client.tear.ClientTearEngine;
import com.lanvidex.vix.config.VIXClientConfig;

public final class VIXClient {
    private VIXClient() {
    }

    public static void initialize() {
        VIXClientConfig.register();
        ExampleOneRenderer.init();
        ClientDecalEngine.initialize();
        ClientTearEngine.initialize();
    }
}
