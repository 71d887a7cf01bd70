// Stand-in for the game (Minecraft 1.21.1): a quad particle showing one sprite of the particle atlas.
package net.minecraft.client.particle;

import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.renderer.texture.TextureAtlasSprite;

public abstract class TextureSheetParticle extends SingleQuadParticle {
    protected TextureAtlasSprite sprite;

    /**
     * Only the position form is offered here; the game also has a constructor taking a starting
     * velocity.
     */
    protected TextureSheetParticle(ClientLevel level, double x, double y, double z) {
        super(level, x, y, z);
    }

    public void pickSprite(SpriteSet sprites) { sprite = sprites.get(random); }

    @Override protected float getU0() { return sprite.getU0(); }
    @Override protected float getU1() { return sprite.getU1(); }
    @Override protected float getV0() { return sprite.getV0(); }
    @Override protected float getV1() { return sprite.getV1(); }
}
