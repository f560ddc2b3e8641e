package com.lanvidex.vix.api.tear;

/** Controls how a tear's slit opens during the reveal phase. */
public enum TearRevealMode
{
    /** Opens the slit to full width immediately. */
    INSTANT,

    /** Opens the slit in the forward direction. */
    FORWARD,

    /** Opens from the center toward both ends. */
    FROM_CENTER
}
