// Stand-in for Minecraft 1.20.1's client entry point (net.minecraft.client.main.Main) with the game loop of Minecraft,
// GameRenderer.renderLevel and the integrated server, all in one JVM and on one thread: a hidden GLFW window (GL 3.2 core,
// Mesa under Xvfb), a flat stone world on both sides, a local player and its server twin, packets carried between the
// sides, 20 ticks a second with one frame a tick, and a console (/command, tick N, look YAW PITCH, frame, quit).
package net.minecraft.client.main;

import static org.lwjgl.glfw.GLFW.*;
import static org.lwjgl.opengl.GL30.*;

import com.mojang.authlib.GameProfile;
import com.mojang.blaze3d.pipeline.RenderTarget;
import com.mojang.blaze3d.pipeline.TextureTarget;
import com.mojang.blaze3d.systems.RenderSystem;
import com.mojang.blaze3d.vertex.DrawRecorder;
import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.brigadier.CommandDispatcher;
import com.mojang.brigadier.exceptions.CommandSyntaxException;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.nio.file.Path;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Queue;
import java.util.concurrent.locks.LockSupport;

import mod.chloeprime.aaaparticles.client.internal.RenderStateCapture;
import mod.chloeprime.aaaparticles.client.render.EffekRenderer;

import net.minecraft.client.Camera;
import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.particle.ParticleEngine;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.client.renderer.GameRenderer;
import net.minecraft.client.renderer.LevelRenderer;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderBuffers;
import net.minecraft.client.renderer.culling.Frustum;
import net.minecraft.client.renderer.entity.EntityRenderer;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.client.renderer.texture.TextureManager;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.client.event.ClientPlayerNetworkEvent;
import net.minecraftforge.client.event.EntityRenderersEvent;
import net.minecraftforge.client.event.RegisterClientCommandsEvent;
import net.minecraftforge.client.event.RegisterClientReloadListenersEvent;
import net.minecraftforge.client.event.RenderLevelStageEvent;
import net.minecraftforge.client.event.ViewportEvent;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.event.entity.player.PlayerEvent;
import net.minecraftforge.fml.ModList;
import net.minecraftforge.fml.loading.FMLPaths;
import net.minecraftforge.fml.loading.ModLoader;
import net.minecraftforge.network.NetworkRegistry;

import org.joml.Matrix4f;
import org.lwjgl.opengl.GL;

import yesman.epicfight.client.events.engine.ControlEngine;
import yesman.epicfight.client.world.capabilites.entitypatch.player.LocalPlayerPatch;
import yesman.epicfight.network.EpicFightNetworkManager;
import yesman.epicfight.world.capabilities.EpicFightCapabilities;
import yesman.epicfight.world.capabilities.entitypatch.LivingEntityPatch;

public final class Main {
    private static final int WIDTH = 854;
    private static final int HEIGHT = 480;
    private static final long TICK_NANOS = 50_000_000L;
    // packets on their way to each side, delivered at the start of that side's next tick
    private static final Queue<Runnable> TO_SERVER = new ArrayDeque<>();
    private static final Queue<Runnable> TO_CLIENT = new ArrayDeque<>();
    private static final Map<EntityType<?>, EntityRendererProvider<?>> RENDERER_PROVIDERS = new HashMap<>();
    private static final Map<EntityType<?>, EntityRenderer<?>> RENDERERS = new HashMap<>();
    private static final CommandDispatcher<CommandSourceStack> CLIENT_COMMANDS = new CommandDispatcher<>();
    private static final ControlEngine CONTROL_ENGINE = new ControlEngine();
    private static long window;
    private static long lastTick;
    private static ServerLevel serverLevel;
    private static ServerPlayer serverPlayer;

    private Main() {
    }

    // Starts the window, the client, the mods and the integrated game; later calls do nothing.
    public static synchronized void boot() {
        if (window != 0) {
            return;
        }
        if (!glfwInit()) {
            throw new IllegalStateException("GLFW failed to start: no X display? Run under xvfb-run -a");
        }
        glfwDefaultWindowHints();
        glfwWindowHint(GLFW_VISIBLE, GLFW_FALSE);
        glfwWindowHint(GLFW_CONTEXT_VERSION_MAJOR, 3);
        glfwWindowHint(GLFW_CONTEXT_VERSION_MINOR, 2);
        glfwWindowHint(GLFW_OPENGL_PROFILE, GLFW_OPENGL_CORE_PROFILE);
        glfwWindowHint(GLFW_OPENGL_FORWARD_COMPAT, GLFW_TRUE);
        long created = glfwCreateWindow(WIDTH, HEIGHT, "Minecraft* 1.20.1", 0L, 0L);
        if (created == 0L) {
            throw new IllegalStateException("GLFW could not create a GL 3.2 core window");
        }
        glfwMakeContextCurrent(created);
        GL.createCapabilities();
        RenderSystem.initRenderThread();
        FMLPaths.gameDir = Path.of("").toAbsolutePath();

        Minecraft minecraft = Minecraft.m_91087_();
        minecraft.gameThread = Thread.currentThread();
        minecraft.mainRenderTarget = new TextureTarget(WIDTH, HEIGHT, true, Minecraft.f_91002_);
        minecraft.textureManager = new TextureManager();
        minecraft.f_91063_ = new GameRenderer();
        minecraft.f_91060_ = new LevelRenderer();
        minecraft.f_91061_ = new ParticleEngine(minecraft.textureManager);
        minecraft.renderBuffers = new RenderBuffers();

        // every packet target reaches the one client, whose player tracks every entity
        NetworkRegistry.sink = (channel, target, data) -> TO_CLIENT.add(() -> NetworkRegistry.receive(channel, data));
        EpicFightNetworkManager.transport = new EpicFightNetworkManager.Transport() {
            @Override
            public void toServer(Object packet) {
                TO_SERVER.add(() -> handle(packet, serverLevel, serverPlayer));
            }

            // the integrated game's only player is the local one
            @Override
            public void toPlayer(Object packet, ServerPlayer player) {
                TO_CLIENT.add(() -> handle(packet, Minecraft.m_91087_().f_91073_, Minecraft.m_91087_().f_91074_));
            }

            @Override
            public void toTracking(Object packet, Entity entity) {
                // Packets about the player itself go nowhere, and packets about any other entity
                // reach the one local player.
                if (entity != serverPlayer) {
                    toPlayer(packet, serverPlayer);
                }
            }
        };

        try {
            ModLoader.loadMods();
        } catch (Exception e) {
            throw new IllegalStateException("Loading the mods failed", e);
        }
        ModLoader.postModBusEvent(new EntityRenderersEvent.RegisterRenderers(RENDERER_PROVIDERS));
        ModLoader.postModBusEvent(new RegisterClientReloadListenersEvent(minecraft.resourceManager.listeners));
        minecraft.resourceManager.reload();
        RENDERER_PROVIDERS.forEach((type, provider) -> RENDERERS.put(type, provider.m_174009_(new EntityRendererProvider.Context())));

        // the integrated server's world and player, then the client's, the player's twin sharing its id
        BlockPos spawn = new BlockPos(0, Level.GROUND_HEIGHT, 0);
        GameProfile profile = new GameProfile("Player");
        serverLevel = new ServerLevel();
        serverPlayer = new ServerPlayer(serverLevel, spawn, 0.0F, profile);
        serverLevel.m_7967_(serverPlayer);
        minecraft.f_91073_ = new ClientLevel();
        minecraft.f_91074_ = new LocalPlayer(minecraft.f_91073_, spawn, 0.0F, profile);
        minecraft.f_91074_.m_20234_(serverPlayer.m_19879_());
        minecraft.f_91073_.m_7967_(minecraft.f_91074_);
        MinecraftForge.EVENT_BUS.post(new PlayerEvent.PlayerLoggedInEvent(serverPlayer));
        MinecraftForge.EVENT_BUS.post(new RegisterClientCommandsEvent(CLIENT_COMMANDS));
        pick();
        window = created;
        lastTick = System.nanoTime();
    }

    public static ServerLevel serverLevel() {
        return serverLevel;
    }

    public static ServerPlayer serverPlayer() {
        return serverPlayer;
    }

    // PlayerList.respawn: the old player is removed, which invalidates its capabilities; a new server player at the spawn
    // takes its id and place in the level, Forge's Clone is posted, then the respawn event.
    public static void respawn() {
        boot();
        ServerPlayer old = serverPlayer;
        old.m_146870_();
        old.invalidateCaps();
        serverPlayer = new ServerPlayer(serverLevel, new BlockPos(0, Level.GROUND_HEIGHT, 0), 0.0F, old.m_36316_());
        serverPlayer.m_20234_(old.m_19879_());
        MinecraftForge.EVENT_BUS.post(new PlayerEvent.Clone(serverPlayer, old));
        serverLevel.m_7967_(serverPlayer);
        MinecraftForge.EVENT_BUS.post(new PlayerEvent.PlayerRespawnEvent(serverPlayer));
    }

    // n game ticks at 20 a second, each followed by one frame
    public static void tick(int n) {
        boot();
        for (int i = 0; i < n; i++) {
            // A late tick gives a negative wait, which returns at once; Minecraft's timer runs
            // extra ticks to catch up and draws frames between them at partial ticks, but each
            // pass here is one tick and one frame.
            LockSupport.parkNanos(lastTick + TICK_NANOS - System.nanoTime());
            lastTick = System.nanoTime();
            // Because the server runs first, packets it sends this tick reach the client in the
            // same tick, while what the client sends waits for the next one.
            tickServer();
            tickClient();
            frame(1.0F);
        }
    }

    private static void tickServer() {
        deliver(TO_SERVER);
        MinecraftForge.EVENT_BUS.post(new TickEvent.ServerTickEvent(TickEvent.Phase.START));
        serverLevel.tick();
        tickPatches(serverLevel.m_8583_());
        MinecraftForge.EVENT_BUS.post(new TickEvent.ServerTickEvent(TickEvent.Phase.END));
    }

    private static void tickClient() {
        Minecraft minecraft = Minecraft.m_91087_();
        LocalPlayer player = minecraft.f_91074_;
        deliver(TO_CLIENT);
        MinecraftForge.EVENT_BUS.post(new TickEvent.ClientTickEvent(TickEvent.Phase.START));
        CONTROL_ENGINE.tick(EpicFightCapabilities.getEntityPatch(player, LocalPlayerPatch.class));
        minecraft.f_91073_.tick();
        tickPatches(minecraft.f_91073_.m_104735_());
        mirrorServerEntities(minecraft.f_91073_, player);
        minecraft.f_91061_.tick();
        MinecraftForge.EVENT_BUS.post(new TickEvent.ClientTickEvent(TickEvent.Phase.END));
        minecraft.m_18699_();
        // the movement packet: the client moves its player, the server takes the position and rotation
        double x = player.m_20185_();
        double y = player.m_20186_();
        double z = player.m_20189_();
        float yRot = player.m_146908_();
        float xRot = player.m_146909_();
        // This is queued every tick, moved or not, whereas LocalPlayer sends its movement packet
        // only on change or as a periodic reminder.
        TO_SERVER.add(() -> {
            serverPlayer.m_6034_(x, y, z);
            serverPlayer.m_146922_(yRot);
            serverPlayer.m_146926_(xRot);
        });
    }

    private static void deliver(Queue<Runnable> packets) {
        // Only the packets queued before this call run; any their handlers queue wait for the next
        // delivery.
        for (int i = packets.size(); i > 0; i--) {
            packets.poll().run();
        }
    }

    // Epic Fight patches tick with their living entities.
    private static void tickPatches(Iterable<Entity> entities) {
        List<Entity> living = new ArrayList<>();
        entities.forEach(entity -> {
            if (entity instanceof LivingEntity && !entity.m_213877_()) {
                living.add(entity);
            }
        });
        living.forEach(entity -> EpicFightCapabilities.getEntityPatch(entity, LivingEntityPatch.class).tick());
    }

    // Server entities get a client twin with the same id (made by their type), which follows their position and
    // rotation; twins of entities gone from the server are removed.
    private static void mirrorServerEntities(ClientLevel level, LocalPlayer player) {
        for (Entity entity : serverLevel.m_8583_()) {
            Entity twin = level.m_6815_(entity.m_19879_());
            if (twin == null) {
                // Vanilla builds a client entity from an add-entity packet; here the twin is made
                // by the server entity's type, and a type that makes none has no twin.
                twin = entity.m_6095_().m_20615_(level);
                if (twin == null) {
                    continue;
                }
                twin.m_20234_(entity.m_19879_());
                // Old position and rotation start equal to the current ones, so the twin's first
                // frame doesn't interpolate from elsewhere.
                twin.f_19854_ = entity.m_20185_();
                twin.f_19855_ = entity.m_20186_();
                twin.f_19856_ = entity.m_20189_();
                twin.f_19859_ = entity.m_146908_();
                twin.f_19860_ = entity.m_146909_();
                level.m_7967_(twin);
            }
            if (twin != player) {
                // The local player's twin is the player itself and keeps its client-side movement;
                // every other twin jumps straight to the server's values, where vanilla lerps over
                // several steps.
                twin.m_6034_(entity.m_20185_(), entity.m_20186_(), entity.m_20189_());
                twin.m_146922_(entity.m_146908_());
                twin.m_146926_(entity.m_146909_());
            }
        }
        for (Entity twin : level.m_104735_()) {
            if (twin != player && serverLevel.m_6815_(twin.m_19879_()) == null) {
                twin.m_146870_();
            }
        }
    }

    // An Epic Fight packet's handle(patch) runs with the patch of the entity its entityId() names, else of the
    // receiving side's own player.
    private static void handle(Object packet, Level level, Player self) {
        try {
            Method handle = null;
            Entity target = self;
            for (Method method : packet.getClass().getMethods()) {
                if (method.getName().equals("handle") && method.getParameterCount() == 1) {
                    handle = method;
                } else if (method.getName().equals("entityId") && method.getParameterCount() == 0) {
                    // If the named entity isn't in the level, target is null and the packet is
                    // dropped.
                    target = level.m_6815_((Integer) method.invoke(packet));
                }
            }
            Object patch = target == null ? null : EpicFightCapabilities.getEntityPatch(target, handle.getParameterTypes()[0]);
            if (patch != null) {
                handle.invoke(packet, patch);
            }
        } catch (InvocationTargetException e) {
            // A runtime exception from the handler is rethrown as it is, so callers see the
            // handler's own error rather than the reflection wrapper.
            throw e.getCause() instanceof RuntimeException r ? r : new IllegalStateException(e.getCause());
        } catch (IllegalAccessException e) {
            throw new IllegalStateException(e);
        }
    }

    // One frame as GameRenderer.renderLevel draws it: camera and viewport events, projection, frustum, entities,
    // particles, the render stages, AAA's effeks, queued render calls; then the frame is shown.
    public static void frame(float partialTick) {
        boot();
        Minecraft minecraft = Minecraft.m_91087_();
        LocalPlayer player = minecraft.f_91074_;
        DrawRecorder.beginFrame();
        glfwPollEvents();
        pick();
        Camera camera = minecraft.f_91063_.m_109153_();
        camera.m_90575_(player);
        ViewportEvent.ComputeFov fov = new ViewportEvent.ComputeFov(camera, partialTick, 70.0D);
        MinecraftForge.EVENT_BUS.post(fov);
        RenderTarget main = minecraft.m_91385_();
        Matrix4f projection = new Matrix4f().perspective((float) Math.toRadians(fov.getFOV()),
                (float) main.f_83915_ / main.f_83916_, 0.05F, 512.0F);
        RenderSystem.setProjectionMatrix(projection);
        ViewportEvent.ComputeCameraAngles angles = new ViewportEvent.ComputeCameraAngles(camera, partialTick,
                camera.m_90590_(), camera.m_90589_(), 0.0F);
        MinecraftForge.EVENT_BUS.post(angles);
        camera.m_90572_(angles.getYaw(), angles.getPitch());
        PoseStack poseStack = new PoseStack();
        float roll = (float) Math.toRadians(angles.getRoll());
        float pitch = (float) Math.toRadians(camera.m_90589_());
        float yaw = (float) Math.toRadians(camera.m_90590_() + 180.0F);
        poseStack.m_85850_().m_252922_().rotateZ(roll).rotateX(pitch).rotateY(yaw);
        poseStack.m_85850_().m_252943_().rotateZ(roll).rotateX(pitch).rotateY(yaw);
        Vec3 eye = camera.m_90583_();
        Frustum frustum = new Frustum(poseStack.m_85850_().m_252922_(), projection);
        frustum.m_113002_(eye.f_82479_, eye.f_82480_, eye.f_82481_);

        main.m_83954_(Minecraft.f_91002_);
        main.m_83947_(true);
        RenderSystem.enableDepthTest();
        MultiBufferSource.BufferSource buffers = minecraft.m_91269_().m_110104_();
        for (Entity entity : minecraft.f_91073_.m_104735_()) {
            @SuppressWarnings("unchecked")
            EntityRenderer<Entity> renderer = (EntityRenderer<Entity>) RENDERERS.get(entity.m_6095_());
            // The local player is skipped as vanilla skips the camera entity in first person; a
            // type with no registered renderer is skipped silently.
            if (renderer == null || entity == player || !frustum.m_113029_(entity.m_20191_())) {
                continue;
            }
            poseStack.m_85836_();
            poseStack.m_85837_(Mth.m_14139_(partialTick, entity.f_19854_, entity.m_20185_()) - eye.f_82479_,
                    Mth.m_14139_(partialTick, entity.f_19855_, entity.m_20186_()) - eye.f_82480_,
                    Mth.m_14139_(partialTick, entity.f_19856_, entity.m_20189_()) - eye.f_82481_);
            renderer.m_7392_(entity, Mth.m_14179_(partialTick, entity.f_19859_, entity.m_146908_()), partialTick, poseStack,
                    buffers, LevelRenderer.m_109541_(minecraft.f_91073_, entity.m_20183_()));
            poseStack.m_85849_();
        }
        buffers.m_109911_();
        minecraft.f_91061_.render(camera, partialTick);
        MinecraftForge.EVENT_BUS.post(new RenderLevelStageEvent(RenderLevelStageEvent.Stage.AFTER_PARTICLES, poseStack, partialTick, camera, frustum));
        MinecraftForge.EVENT_BUS.post(new RenderLevelStageEvent(RenderLevelStageEvent.Stage.AFTER_LEVEL, poseStack, partialTick, camera, frustum));
        // AAA keeps the world's depth before the hand pass (the stand-in draws no hand), then draws its effeks
        RenderStateCapture.captureWorldDepth();
        EffekRenderer.renderWorldEffeks(partialTick, true, minecraft.f_91063_.f_109055_);
        RenderSystem.replayQueue();

        // Vanilla copies the main target to the screen with a shader; here a plain nearest-filter
        // blit does it, then the default framebuffer is bound again.
        glBindFramebuffer(GL_READ_FRAMEBUFFER, main.f_83920_);
        glBindFramebuffer(GL_DRAW_FRAMEBUFFER, 0);
        glBlitFramebuffer(0, 0, main.f_83915_, main.f_83916_, 0, 0, WIDTH, HEIGHT, GL_COLOR_BUFFER_BIT, GL_NEAREST);
        glBindFramebuffer(GL_FRAMEBUFFER, 0);
        glfwSwapBuffers(window);
    }

    // Runs a typed "/..." line as chat does: the client commands first, else the server answers it is unknown
    // (no server command is registered). Returns the feedback, successes then failures.
    public static List<String> command(String line) {
        boot();
        CommandSourceStack source = new CommandSourceStack();
        try {
            CLIENT_COMMANDS.execute(line.startsWith("/") ? line.substring(1) : line, source);
        } catch (CommandSyntaxException e) {
            source.m_81352_(Component.m_237113_(e.getMessage()));
        } catch (RuntimeException e) {
            source.m_81352_(Component.m_237113_("An unexpected error occurred trying to execute that command: " + e));
        }
        List<String> feedback = new ArrayList<>();
        source.successes.forEach(message -> feedback.add(message.getString()));
        source.failures.forEach(message -> feedback.add(message.getString()));
        return feedback;
    }

    // Turns the local player and its server twin to the angles (pitch clamped to +-90) and picks the looked-at block.
    public static void look(float yaw, float pitch) {
        boot();
        float clamped = Mth.m_14036_(pitch, -90.0F, 90.0F);
        // Both sides and their old rotations are set directly, so the next frame shows the new
        // view without turning through the angles between; vanilla turns the client by mouse
        // movement and the server follows from the movement packet.
        for (Player player : List.of(Minecraft.m_91087_().f_91074_, serverPlayer)) {
            player.m_146922_(yaw);
            player.m_146926_(clamped);
            player.f_19859_ = yaw;
            player.f_19860_ = clamped;
        }
        pick();
    }

    // GameRenderer.pick: the block hit within 5 blocks of the eyes along the view
    private static void pick() {
        Minecraft minecraft = Minecraft.m_91087_();
        Vec3 eye = minecraft.f_91074_.m_146892_();
        // Only blocks are tested; vanilla's pick also looks for entities within reach.
        minecraft.f_91077_ = minecraft.f_91073_.clip(eye, eye.m_82549_(minecraft.f_91074_.m_20252_(1.0F).m_82490_(5.0D)));
    }

    // What the last frame drew: each render type, program or post pass with its vertex count and bounds.
    public static String describeFrame() {
        StringBuilder text = new StringBuilder();
        for (DrawRecorder.Draw draw : DrawRecorder.frame()) {
            text.append(String.format(Locale.ROOT, "%s: %d vertices, bounds (%.2f, %.2f, %.2f) to (%.2f, %.2f, %.2f)%n",
                    draw.name(), draw.vertexCount(), draw.min().x, draw.min().y, draw.min().z, draw.max().x, draw.max().y, draw.max().z));
        }
        return text.length() == 0 ? "nothing drawn" + System.lineSeparator() : text.toString();
    }

    // The console.
    public static void main(String[] args) throws Exception {
        boot();
        System.out.println("Ready: mods " + String.join(", ", ModList.get().modIds)
                + ". Type /command, tick N, look YAW PITCH, frame or quit.");
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in));
        for (String line = in.readLine(); line != null && !line.strip().equals("quit"); line = in.readLine()) {
            String[] words = line.strip().split("\\s+");
            try {
                if (words[0].startsWith("/")) {
                    command(line.strip()).forEach(System.out::println);
                } else if (words[0].equals("tick") && words.length == 2) {
                    tick(Integer.parseInt(words[1]));
                    System.out.println("Game time " + Minecraft.m_91087_().f_91073_.m_46467_());
                } else if (words[0].equals("look") && words.length == 3) {
                    look(Float.parseFloat(words[1]), Float.parseFloat(words[2]));
                    System.out.println(Minecraft.m_91087_().f_91077_ instanceof BlockHitResult hit && hit.m_6662_() == HitResult.Type.BLOCK
                            ? "Looking at block " + hit.m_82425_() + ", face " + hit.m_82434_().name().toLowerCase(Locale.ROOT)
                            : "Looking at no block within reach");
                } else if (words[0].equals("frame") && words.length == 1) {
                    System.out.print(describeFrame());
                } else if (!words[0].isEmpty()) {
                    System.out.println("Unknown input; type /command, tick N, look YAW PITCH, frame or quit.");
                }
            } catch (NumberFormatException e) {
                System.out.println("Not a number: " + e.getMessage());
            }
        }
        MinecraftForge.EVENT_BUS.post(new ClientPlayerNetworkEvent.LoggingOut());
        glfwTerminate();
    }
}
