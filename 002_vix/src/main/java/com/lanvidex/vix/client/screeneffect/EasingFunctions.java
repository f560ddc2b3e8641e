package com.lanvidex.vix.client.screeneffect;

/**
 * Easing curves selectable for screen effects.
 */
public final class EasingFunctions {

    private EasingFunctions() {
    }

    /**
     * Only LINEAR is defined here.
     */
    public enum Type {
        LINEAR
    }
}
