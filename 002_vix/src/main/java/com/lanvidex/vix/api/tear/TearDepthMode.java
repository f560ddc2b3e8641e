package com.lanvidex.vix.api.tear;

/** Controls how a tear participates in the depth test. */
public enum TearDepthMode
{
    /**
     * Declaration order fixes each constant's ordinal, so reordering changes ordinal values.
     */
    VIEW_STABLE,

    SURFACE_ONLY
}
