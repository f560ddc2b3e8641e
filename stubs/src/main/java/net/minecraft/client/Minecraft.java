// Stand-in for Minecraft 1.20.1's net.minecraft.client.Minecraft: the client singleton; its state lives in plain fields the host sets up.
package net.minecraft.client;

import com.mojang.blaze3d.pipeline.RenderTarget;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.particle.ParticleEngine;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.client.renderer.GameRenderer;
import net.minecraft.client.renderer.LevelRenderer;
import net.minecraft.client.renderer.RenderBuffers;
import net.minecraft.client.renderer.texture.TextureManager;
import net.minecraft.server.packs.resources.ReloadableResourceManager;
import net.minecraft.server.packs.resources.ResourceManager;
import net.minecraft.world.phys.HitResult;

import java.util.Locale;
import java.util.Queue;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.Executor;

public class Minecraft implements Executor {
    // ON_OSX
    public static final boolean f_91002_ = System.getProperty("os.name").toLowerCase(Locale.ROOT).contains("mac");
    /**
     * The instance exists from class loading, so getInstance never gives null here as it can in
     * Minecraft before the client is built; its player, level and renderers stay null until
     * Main.boot fills them.
     */
    private static final Minecraft instance = new Minecraft();

    public LocalPlayer f_91074_;
    public ClientLevel f_91073_;
    public GameRenderer f_91063_;
    public LevelRenderer f_91060_;
    public ParticleEngine f_91061_;
    public HitResult f_91077_;
    public final Options f_91066_ = new Options();
    public TextureManager textureManager;
    public final ReloadableResourceManager resourceManager = new ReloadableResourceManager("assets");
    public RenderTarget mainRenderTarget;
    public RenderBuffers renderBuffers;
    public boolean paused;
    public Thread gameThread = Thread.currentThread();
    private final Queue<Runnable> pendingRunnables = new ConcurrentLinkedQueue<>();

    // getInstance
    public static Minecraft m_91087_() {
        return instance;
    }

    // getTextureManager
    public TextureManager m_91097_() {
        return textureManager;
    }

    // getResourceManager
    public ResourceManager m_91098_() {
        return resourceManager;
    }

    // isPaused
    public boolean m_91104_() {
        return paused;
    }

    // getMainRenderTarget
    public RenderTarget m_91385_() {
        return mainRenderTarget;
    }

    // renderBuffers
    public RenderBuffers m_91269_() {
        return renderBuffers;
    }

    // isSameThread
    public boolean m_18695_() {
        return Thread.currentThread() == gameThread;
    }

    // Off the game thread a task is queued until the game thread runs m_18699_().
    @Override
    public void execute(Runnable task) {
        if (m_18695_()) {
            task.run();
        } else {
            pendingRunnables.add(task);
        }
    }

    // runAllTasks
    public void m_18699_() {
        Runnable task;
        while ((task = pendingRunnables.poll()) != null) {
            task.run();
        }
    }
}
