// Stand-in for the game's renderer (Minecraft 1.21.1): one buffer per render type, drawn together.
package net.minecraft.client.renderer;

import com.mojang.blaze3d.vertex.BufferBuilder;
import com.mojang.blaze3d.vertex.BufferUploader;
import com.mojang.blaze3d.vertex.MeshData;
import com.mojang.blaze3d.vertex.Tesselator;
import com.mojang.blaze3d.vertex.VertexConsumer;

import java.util.LinkedHashMap;
import java.util.Map;

public interface MultiBufferSource {
    VertexConsumer getBuffer(RenderType type);

    class BufferSource implements MultiBufferSource {
        private final Map<RenderType, BufferBuilder> buffers = new LinkedHashMap<>();

        /**
         * Keeps one builder per type until endBatch; the game's source flushes the previous
         * shared-buffer type when another type is requested.
         */
        @Override public VertexConsumer getBuffer(RenderType type) {
            return buffers.computeIfAbsent(type, t -> Tesselator.getInstance().begin(t.mode(), t.format()));
        }

        /** Draws each type's vertices in that type's render state. */
        public void endBatch() {
            buffers.forEach((type, buffer) -> {
                MeshData mesh = buffer.build();
                if (mesh != null) {
                    type.setupRenderState();
                    BufferUploader.drawWithShader(mesh);
                    type.clearRenderState();
                }
            });
            buffers.clear();
        }
    }
}
