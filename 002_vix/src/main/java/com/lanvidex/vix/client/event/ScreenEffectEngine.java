/*
 * Collects two kinds of client screen effects and drives them from Forge render and tick events.
 * Geometry effects sit in a set whose helpers match them by ID. At the AFTER_PARTICLES stage, each
 * geometry effect that agrees to post has its pipeline queued on PostEffectPipelines. The same
 * stage captures projection and model-view matrices, which post-chain effects later receive at
 * their own render stage. At the end of each tick that m_91104_() does not skip, geometry effects
 * tick and expired ones are dropped, pipelines are closed, post-chain effects tick, and
 * TargetManager releases its targets.
 */
package com.lanvidex.vix.client.event;

import com.lanvidex.vix.client.exampleone.ExampleOneRenderer;
import com.lanvidex.vix.client.lib.AbstractPostChainScreenEffect;
import com.lanvidex.vix.client.pipeline.PostEffectPipelines;
import com.lanvidex.vix.client.screeneffect.ScreenEffectBase;
import com.lanvidex.vix.client.targets.TargetManager;
import com.mojang.blaze3d.systems.RenderSystem;
import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.brigadier.arguments.IntegerArgumentType;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import net.minecraft.client.Minecraft;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.network.chat.Component;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.api.distmarker.OnlyIn;
import net.minecraftforge.client.event.RegisterClientCommandsEvent;
import net.minecraftforge.client.event.RenderLevelStageEvent;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

import org.joml.Matrix4f;

@OnlyIn(Dist.CLIENT)
@Mod.EventBusSubscriber(modid = "vix", value = Dist.CLIENT)
public final class ScreenEffectEngine {

    /**
     * Active geometry effects. Only the remove and push helpers match by ID, so a plain add can
     * hold two effects with the same ID. A callback that adds or removes entries while the engine
     * runs forEach over this set would break that iteration.
     */
    private static final Set<ScreenEffectBase> geometryEffects = new HashSet<>();
    /**
     * Post-chain effects in registration order, which is also the order in which they render and
     * tick.
     */
    private static final List<AbstractPostChainScreenEffect> postChainEffects = new ArrayList<>();

    private ScreenEffectEngine() {
    }

    /**
     * Captured at AFTER_PARTICLES and reused by post-chain effects. While capturedPoseStack is
     * still null, before the first such stage, post-chain rendering stays off.
     */
    private static Matrix4f capturedProjMatrix;
    private static PoseStack capturedPoseStack;
    private static Matrix4f capturedModelViewMat;

    @OnlyIn(Dist.CLIENT)
    @SubscribeEvent
    public static void OnRender(RenderLevelStageEvent event) {
        if (event.getStage() == RenderLevelStageEvent.Stage.AFTER_PARTICLES) {
            // Copied, so a later change to RenderSystem's projection during the frame does not
            // reach the value that post-chain effects read.
            capturedProjMatrix = new Matrix4f(RenderSystem.getProjectionMatrix());
            capturedPoseStack = event.getPoseStack();
            // The model-view matrix is copied as well, but the pose stack itself is kept by
            // reference.
            capturedModelViewMat = new Matrix4f(capturedPoseStack.m_85850_().m_252922_());

            // Pipelines of type SE_Pipeline get this frame's partial tick before they are queued;
            // other pipeline types are queued unchanged.
            float partialTicks = event.getPartialTick();
            geometryEffects.forEach((e) -> {
                if (e.shouldPost(event.getCamera(), event.getFrustum())) {
                    PostEffectPipelines.Pipeline pipeline = e.getPipeline();
                    if (pipeline instanceof ScreenEffectBase.SE_Pipeline sePipeline) {
                        sePipeline.setPartialTicks(partialTicks);
                    }
                    PostEffectPipelines.PostEffectQueue.add(e.getPipeline());
                }
            });
        }

        // ---- POST-CHAIN EFFECTS ----
        if (!postChainEffects.isEmpty() && capturedPoseStack != null) {
            // Post-chain effects are checked on every stage event once a capture exists, and they
            // always use the latest AFTER_PARTICLES matrices. An effect bound to a stage that
            // fires before AFTER_PARTICLES therefore receives the previous frame's matrices.
            Minecraft mc = Minecraft.m_91087_();
            // Nothing post-chain runs while the client's f_91073_ is null.
            if (mc.f_91073_ != null) {
                for (AbstractPostChainScreenEffect effect : postChainEffects) {
                    // Each effect renders only at the stage it reports, so it draws once per
                    // matching stage event.
                    if (event.getStage() == effect.getRenderStage()) {
                        effect.render(mc,
                                event.getPartialTick(),
                                capturedProjMatrix,
                                capturedModelViewMat,
                                capturedPoseStack);
                    }
                }
            }
        }
    }

    @OnlyIn(Dist.CLIENT)
    @SubscribeEvent
    public static void clientTick(TickEvent.ClientTickEvent event) {
        // When m_91104_() is true the whole tick is skipped, so effects neither age nor get
        // removed.
        if (Minecraft.m_91087_().m_91104_()) return;

        // Only the END phase does work; START events pass straight through.
        if (event.phase == TickEvent.Phase.END) {
            // Geometry effects
            geometryEffects.forEach(ScreenEffectBase::tick);
            // Removal follows tick, so an effect that finishes during this tick is gone before the
            // next frame can queue it.
            geometryEffects.removeIf(ScreenEffectBase::shouldRemoved);
            // Runs after the set is pruned; the post-chain ticks and the target release follow in
            // this fixed order.
            PostEffectPipelines.close();

            // ---- POST-CHAIN EFFECTS TICK ----
            for (AbstractPostChainScreenEffect effect : postChainEffects) {
                effect.tick(Minecraft.m_91087_());
            }

            // Runs last, after both kinds of effect have ticked.
            TargetManager.ReleaseAll();
        }
    }

    // ================================================================
    // ============ /exampleone ============
    // ================================================================

    @OnlyIn(Dist.CLIENT)
    @SubscribeEvent
    public static void onRegisterClientCommands(RegisterClientCommandsEvent event) {
        // The singleton is fetched once, when the command is registered, and every command branch
        // captures it.
        ExampleOneRenderer renderer = ExampleOneRenderer.getInstance();

        event.getDispatcher().register(
                Commands.m_82127_("exampleone")

                        .executes(ctx -> {
                            // A bare /exampleone flips the state, then reports the state read back
                            // after the flip.
                            renderer.toggle();
                            sendFeedback(ctx.getSource(), "Example One → " +
                                    (renderer.isEnabled() ? "§aON" : "§cOFF"));
                            return 1;
                        })

                        .then(Commands.m_82127_("on")
                                .executes(ctx -> {
                                    renderer.enable();
                                    sendFeedback(ctx.getSource(), "Example One → §aON");
                                    return 1;
                                })
                        )

                        .then(Commands.m_82127_("off")
                                .executes(ctx -> {
                                    renderer.disable();
                                    sendFeedback(ctx.getSource(), "Example One → §cOFF");
                                    return 1;
                                })
                        )

                        .then(Commands.m_82127_("test")
                                .then(Commands.m_82129_("seconds",
                                                IntegerArgumentType.integer(1, 120))
                                        .executes(ctx -> {
                                            int sec = IntegerArgumentType.getInteger(ctx, "seconds");
                                            // Seconds are converted to client ticks at 20 per
                                            // second. The argument range 1–120 gives 20 to 2400,
                                            // so 5 seconds passes 100.
                                            renderer.enableFor(sec * 20);
                                            sendFeedback(ctx.getSource(),
                                                    "§a释放 Example One → " + sec + " 秒");
                                            return 1;
                                        })
                                )
                        )
        );
    }

    /**
     * Every reply gets the bracketed VIX prefix; the text is built inside the supplier passed to
     * m_288197_.
     */
    private static void sendFeedback(CommandSourceStack source, String msg) {
        source.m_288197_(
                () -> Component.m_237113_("§7[§bVIX§7] " + msg), false);
    }

    // ---- Geometry effect API ----

    public static void removeGeometryEffect(ScreenEffectBase e) {
        // Removes every effect whose ID equals the given one, not only the same instance.
        geometryEffects.removeIf(g -> g.ID.equals(e.ID));
    }

    /**
     * Replace semantics: all effects with the same ID are removed first, so afterwards exactly one
     * effect carries this ID.
     */
    public static void pushGeometryEffect(ScreenEffectBase e) {
        geometryEffects.removeIf(g -> g.ID.equals(e.ID));
        geometryEffects.add(e);
    }

    /**
     * No ID check is made here; only the set's own equality for ScreenEffectBase decides whether
     * the effect counts as a duplicate.
     */
    public static void addGeometryEffect(ScreenEffectBase e) {
        geometryEffects.add(e);
    }

    // ---- Post-chain API ----

    public static void registerPostChainEffect(AbstractPostChainScreenEffect effect) {
        // Uses the list's contains, so registering the same effect twice still leaves one entry.
        if (!postChainEffects.contains(effect)) {
            postChainEffects.add(effect);
        }
    }

    public static void unregisterPostChainEffect(AbstractPostChainScreenEffect effect) {
        postChainEffects.remove(effect);
    }

    /**
     * Returns an unmodifiable snapshot, so callers cannot change the engine's list and later
     * registrations do not appear in it.
     */
    public static List<AbstractPostChainScreenEffect> getPostChainEffects() {
        return List.copyOf(postChainEffects);
    }

    // ---- Aliases ----

    public static void RemoveScreenEffect(ScreenEffectBase e) {
        removeGeometryEffect(e);
    }

    public static void PushScreenEffect(ScreenEffectBase e) {
        pushGeometryEffect(e);
    }

    public static void PushScreenEffectADD(ScreenEffectBase e) {
        addGeometryEffect(e);
    }

    /**
     * Adds unless an effect with the same ID already has lifetime above 3. For example, an
     * existing effect at lifetime 10 blocks the new one, while at lifetime 2 both are kept,
     * because nothing is removed.
     */
    public static void PushScreenEffectADD2(ScreenEffectBase e) {
        for (ScreenEffectBase g : geometryEffects) {
            if (g.ID.equals(e.ID) && g.lifetime > 3) return;
        }
        geometryEffects.add(e);
    }
}
