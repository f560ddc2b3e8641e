// Stand-in for Minecraft 1.20.1's net.minecraft.client.renderer.GameRenderer: holds the main camera and the
// first-person hand renderer.
package net.minecraft.client.renderer;

import net.minecraft.client.Camera;

public class GameRenderer {
    private final Camera f_109054_ = new Camera(); // mainCamera
    public final ItemInHandRenderer f_109055_ = new ItemInHandRenderer(); // itemInHandRenderer

    // getMainCamera
    public Camera m_109153_() {
        return f_109054_;
    }
}
