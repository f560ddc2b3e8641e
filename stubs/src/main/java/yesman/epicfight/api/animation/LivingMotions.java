// Stand-in for Epic Fight's LivingMotions: the living motions an entity's base animation follows.
package yesman.epicfight.api.animation;

public enum LivingMotions {
    /**
     * Only BLOCK here; Epic Fight's enum has many more motions.
     */
    BLOCK
}
