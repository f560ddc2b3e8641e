package com.lanvidex.vix.api.tear;

/** Controls how a tear may be culled. */
public enum TearCullingMode
{
    /** Applies frustum and distance culling. */
    FRUSTUM_AND_DISTANCE,

    /** Uses distance culling only. */
    DISTANCE_ONLY
}
