// Stand-in for the game (Minecraft 1.21.1): the vertex layouts the mod's shaders use.
package com.mojang.blaze3d.vertex;

public final class DefaultVertexFormat {
    /** Position, uv, colour, light. */
    public static final VertexFormat PARTICLE = new VertexFormat("PARTICLE");
    /** Position, colour, uv, overlay, light, normal. */
    public static final VertexFormat NEW_ENTITY = new VertexFormat("NEW_ENTITY");

    private DefaultVertexFormat() {}
}
