// Stand-in for Epic Fight's entity state (yesman.epicfight.api.animation.types.EntityState): what the entity may do now.
package yesman.epicfight.world.capabilities.entitypatch;

/**
 * Only hurt is carried; Epic Fight's state holds many more flags.
 */
public record EntityState(boolean hurt) {
}
