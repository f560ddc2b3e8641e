/*
 * Boots the game, checks that both vix and efn are loaded, and collects every mixin listed in both
 * configs. For each mixin it loads the first declared target, then requires exactly one applied
 * record whose targets are that class, except the vix instance-draw mixin, which must have none.
 * It ends by aiming the view, running a test command and expecting a single decal message.
 */
package com.hm.efn;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.lanvidex.vix.client.lib.decal.Decals;

import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;

import net.minecraft.client.main.Main;
import net.minecraftforge.fml.ModList;

import org.junit.jupiter.api.Test;
import org.objectweb.asm.ClassReader;
import org.objectweb.asm.Type;
import org.objectweb.asm.tree.AnnotationNode;
import org.objectweb.asm.tree.ClassNode;
import org.spongepowered.asm.mixin.Mixins;
import org.spongepowered.asm.mixin.extensibility.IMixinInfo;

/** Issue 3: both mods start through the agent and loader, with every mixin of both configs applied. */
class StartTest {
    /**
     * The only mixin expected to be skipped, matched against the full names built from the
     * configs.
     */
    private static final String INSTANCE_DRAW = "com.lanvidex.vix.mixin.compat.aaa.MixinEffectDefinition";

    @Test
    void bothModsStartWithEveryMixinApplied() throws Exception {
        Main.boot();
        assertTrue(ModList.get().isLoaded("vix") && ModList.get().isLoaded("efn"));

        List<String> mixins = new ArrayList<>();
        for (String config : List.of("vix.mixins.json", "efn.mixins.json")) {
            JsonObject json = JsonParser.parseReader(new InputStreamReader(getClass().getResourceAsStream("/" + config))).getAsJsonObject();
            for (JsonElement mixin : json.getAsJsonArray("mixins")) {
                mixins.add(json.get("package").getAsString() + "." + mixin.getAsString());
            }
        }
        // Fourteen across both files together, so adding or removing a mixin in either config
        // breaks this count.
        assertEquals(14, mixins.size());
        for (String mixin : mixins) {
            // load the target named by @Mixin(value or targets); Mixin records an applied mixin on the mixin's own class info
            ClassNode node = new ClassNode();
            new ClassReader(getClass().getResourceAsStream("/" + mixin.replace('.', '/') + ".class").readAllBytes()).accept(node, ClassReader.SKIP_CODE);
            AnnotationNode annotation = node.invisibleAnnotations.stream().filter(a -> a.desc.endsWith("/Mixin;")).findFirst().orElseThrow();
            // ASM stores annotation name/value pairs flat, so index 1 is the first attribute's
            // value; only its first target is checked.
            Object named = ((List<?>) annotation.values.get(1)).get(0);
            // Class literals come back as ASM Types, while string targets come back as plain
            // strings.
            String target = named instanceof Type type ? type.getClassName() : (String) named;
            // Loading the target is what makes Mixin apply its mixins, so this must happen before
            // the lookup below.
            Class.forName(target);
            Set<IMixinInfo> applied = Mixins.getMixinsForClass(mixin);
            if (mixin.equals(INSTANCE_DRAW)) {
                assertTrue(applied.isEmpty(), "the plugin must leave out the instance-draw mixin");
            } else {
                assertEquals(1, applied.size(), mixin + " was not applied");
                assertEquals(List.of(target.replace('.', '/')), applied.iterator().next().getTargetClasses());
            }
        }

        Main.look(0.0F, 90.0F);
        assertEquals(List.of("[VIX] Spawned independent decal #1."), Main.command("/vixtestdecal"));
        Decals.clear();
        Main.look(0.0F, 0.0F);
    }
}
