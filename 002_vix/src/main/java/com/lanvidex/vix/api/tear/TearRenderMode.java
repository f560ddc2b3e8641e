package com.lanvidex.vix.api.tear;

/** Selects the built-in projection material. */
public enum TearRenderMode
{
    /** Uses the translucent material. */
    TRANSLUCENT,

    /** Uses the emissive material. */
    STABLE_EMISSIVE
}
