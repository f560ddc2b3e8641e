// Stand-in for GeckoLib 4's BakedGeoModel: a geo model baked into quads (model units, uvs in 0..1).
package software.bernie.geckolib.cache.object;

import java.util.List;

import org.joml.Vector3f;

/**
 * Flat quads here, not GeckoLib's tree of bones.
 */
public record BakedGeoModel(List<Quad> quads) {
    // Four corners counter-clockwise seen from outside, with their uvs (u, v per corner).
    public record Quad(Vector3f[] positions, float[] uvs, Vector3f normal) {
    }
}
