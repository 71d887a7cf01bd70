// Stand-in for the game's renderer (Minecraft 1.21.1): a vertex layout with the render state it is drawn in.
package net.minecraft.client.renderer;

import com.mojang.blaze3d.vertex.VertexFormat;

import java.util.ArrayList;
import java.util.List;

public class RenderType extends RenderStateShard {
    private final VertexFormat format;
    private final VertexFormat.Mode mode;
    private final CompositeState state;

    private RenderType(String name, VertexFormat format, VertexFormat.Mode mode, CompositeState state) {
        super(name, () -> state.shards.forEach(RenderStateShard::setupRenderState),
                () -> state.shards.forEach(RenderStateShard::clearRenderState));
        this.format = format;
        this.mode = mode;
        this.state = state;
    }

    public static RenderType create(String name, VertexFormat format, VertexFormat.Mode mode, int bufferSize,
            boolean affectsCrumbling, boolean sortOnUpload, CompositeState state) {
        // Buffer size, crumbling and upload sorting are dropped here.
        return new RenderType(name, format, mode, state);
    }

    public VertexFormat format() { return format; }
    public VertexFormat.Mode mode() { return mode; }

    public static final class CompositeState {
        private final List<RenderStateShard> shards;

        private CompositeState(List<RenderStateShard> shards) {
            this.shards = List.copyOf(shards);
        }

        public static CompositeStateBuilder builder() { return new CompositeStateBuilder(); }

        public static final class CompositeStateBuilder {
            private final List<RenderStateShard> shards = new ArrayList<>();

            private CompositeStateBuilder add(RenderStateShard shard) {
                shards.add(shard);
                return this;
            }

            public CompositeStateBuilder setShaderState(ShaderStateShard shard) { return add(shard); }
            public CompositeStateBuilder setTextureState(TextureStateShard shard) { return add(shard); }
            public CompositeStateBuilder setTransparencyState(TransparencyStateShard shard) { return add(shard); }
            public CompositeStateBuilder setCullState(CullStateShard shard) { return add(shard); }
            public CompositeStateBuilder setDepthTestState(DepthTestStateShard shard) { return add(shard); }
            public CompositeStateBuilder setWriteMaskState(WriteMaskStateShard shard) { return add(shard); }

            /**
             * The outline flag is ignored, and only the shards set apply, in call order, while the
             * game fills unset states with defaults in a fixed order.
             */
            public CompositeState createCompositeState(boolean outline) { return new CompositeState(shards); }
        }
    }
}
