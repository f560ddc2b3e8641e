// Stand-in for GeckoLib 4's GeoModel: names an animatable's geo model, texture and animation resources, and bakes geo
// model JSON (format 1.12.0: bones of box-uv cubes, pixel units; GeckoLib mirrors x) from the client resources.
package software.bernie.geckolib.model;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.client.Minecraft;
import net.minecraft.resources.ResourceLocation;

import org.joml.Vector3f;

import software.bernie.geckolib.animatable.GeoEntity;
import software.bernie.geckolib.cache.object.BakedGeoModel;

/**
 * The baking does far less than GeckoLib. Only the first geometry is read, bones are flattened,
 * and each cube keeps only origin, size and box uv. Pivots, rotations, inflate, mirror and the
 * bone hierarchy are ignored, and a per-face uv object fails when the uv array is read.
 */
public abstract class GeoModel<T extends GeoEntity> {
    private static final Map<ResourceLocation, BakedGeoModel> BAKED = new ConcurrentHashMap<>();
    // Per face: normal, then the box corners (bit 0 = max x, bit 1 = max y, bit 2 = max z) top-right, top-left,
    // bottom-left, bottom-right seen from outside. Faces: north, south, east, west, up, down.
    private static final int[][] FACES = {
            {0, 0, -1, 2, 3, 1, 0}, {0, 0, 1, 7, 6, 4, 5}, {1, 0, 0, 3, 7, 5, 1},
            {-1, 0, 0, 6, 2, 0, 4}, {0, 1, 0, 3, 2, 6, 7}, {0, -1, 0, 0, 1, 5, 4}};

    public abstract ResourceLocation getModelResource(T animatable);

    public abstract ResourceLocation getTextureResource(T animatable);

    public abstract ResourceLocation getAnimationResource(T animatable);

    public BakedGeoModel getBakedModel(ResourceLocation location) {
        // A model is baked from the resource manager on its first request and cached for good,
        // with no clearing on reload. GeckoLib looks the model up in its cache, which it fills at
        // resource reload, and throws when the model is missing.
        return BAKED.computeIfAbsent(location, GeoModel::bake);
    }

    private static BakedGeoModel bake(ResourceLocation location) {
        JsonObject geometry;
        try (Reader reader = new InputStreamReader(Minecraft.m_91087_().m_91098_().m_215593_(location).m_215507_(), StandardCharsets.UTF_8)) {
            geometry = JsonParser.parseReader(reader).getAsJsonObject().getAsJsonArray("minecraft:geometry").get(0).getAsJsonObject();
        } catch (IOException e) {
            throw new UncheckedIOException("Cannot load geo model " + location, e);
        }
        JsonObject description = geometry.getAsJsonObject("description");
        float textureWidth = description.get("texture_width").getAsFloat();
        float textureHeight = description.get("texture_height").getAsFloat();
        List<BakedGeoModel.Quad> quads = new ArrayList<>();
        for (JsonElement bone : geometry.getAsJsonArray("bones")) {
            if (!bone.getAsJsonObject().has("cubes")) {
                continue;
            }
            for (JsonElement cubeElement : bone.getAsJsonObject().getAsJsonArray("cubes")) {
                JsonObject cube = cubeElement.getAsJsonObject();
                float[] origin = floats(cube, "origin");
                float[] size = floats(cube, "size");
                float[] uv = floats(cube, "uv");
                float x0 = -(origin[0] + size[0]) / 16.0F;
                float[][] bounds = {{x0, origin[1] / 16.0F, origin[2] / 16.0F},
                        {x0 + size[0] / 16.0F, (origin[1] + size[1]) / 16.0F, (origin[2] + size[2]) / 16.0F}};
                float u = uv[0];
                float v = uv[1];
                float w = size[0];
                float h = size[1];
                float d = size[2];
                float[][] rects = {{u + d, v + d, w, h}, {u + 2 * d + w, v + d, w, h}, {u + d + w, v + d, d, h},
                        {u, v + d, d, h}, {u + d, v, w, d}, {u + d + w, v, w, d}};
                for (int f = 0; f < FACES.length; f++) {
                    Vector3f[] corners = new Vector3f[4];
                    for (int i = 0; i < 4; i++) {
                        int corner = FACES[f][3 + i];
                        corners[i] = new Vector3f(bounds[corner & 1][0], bounds[(corner >> 1) & 1][1], bounds[(corner >> 2) & 1][2]);
                    }
                    float u0 = rects[f][0] / textureWidth;
                    float v0 = rects[f][1] / textureHeight;
                    float u1 = (rects[f][0] + rects[f][2]) / textureWidth;
                    float v1 = (rects[f][1] + rects[f][3]) / textureHeight;
                    quads.add(new BakedGeoModel.Quad(corners, new float[] {u1, v0, u0, v0, u0, v1, u1, v1},
                            new Vector3f(FACES[f][0], FACES[f][1], FACES[f][2])));
                }
            }
        }
        return new BakedGeoModel(List.copyOf(quads));
    }

    private static float[] floats(JsonObject object, String key) {
        var array = object.getAsJsonArray(key);
        float[] result = new float[array.size()];
        for (int i = 0; i < result.length; i++) {
            result[i] = array.get(i).getAsFloat();
        }
        return result;
    }
}
