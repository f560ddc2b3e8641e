// Stand-in for Minecraft 1.20.1's net.minecraft.client.renderer.MultiBufferSource: vertex consumers per render type.
package net.minecraft.client.renderer;

import com.mojang.blaze3d.vertex.BufferBuilder;
import com.mojang.blaze3d.vertex.DrawRecorder;
import com.mojang.blaze3d.vertex.VertexConsumer;

public interface MultiBufferSource {
    // immediate
    static BufferSource m_109898_(BufferBuilder builder) {
        return new BufferSource(builder);
    }

    // getBuffer
    VertexConsumer m_6299_(RenderType renderType);

    // One shared builder: asking for another render type ends the batch in progress; an ended batch is set up with
    // its render type's state and appended to the frame record.
    class BufferSource implements MultiBufferSource {
        protected final BufferBuilder f_109904_; // builder
        private RenderType building;

        protected BufferSource(BufferBuilder builder) {
            this.f_109904_ = builder;
        }

        @Override
        public VertexConsumer m_6299_(RenderType renderType) {
            if (building != renderType) {
                if (building != null) {
                    m_109912_(building);
                }
                f_109904_.m_166779_(renderType.mode, renderType.format);
                building = renderType;
            }
            return f_109904_;
        }

        // endBatch: every batch in progress
        public void m_109911_() {
            if (building != null) {
                m_109912_(building);
            }
        }

        // endBatch(renderType)
        public void m_109912_(RenderType renderType) {
            if (building != renderType) {
                return;
            }
            building = null;
            // Unlike Minecraft, sortOnUpload types are not depth-sorted before the draw.
            BufferBuilder.RenderedBuffer buffer = f_109904_.m_231175_();
            renderType.m_110185_();
            DrawRecorder.record(renderType.toString(), buffer);
            renderType.m_110188_();
        }
    }
}
