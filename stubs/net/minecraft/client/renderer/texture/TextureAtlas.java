// Stand-in for the game (Minecraft 1.21.1): sprites stitched side by side into one texture.
package net.minecraft.client.renderer.texture;

import java.awt.image.BufferedImage;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.imageio.ImageIO;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.packs.resources.ResourceProvider;

public class TextureAtlas extends AbstractTexture {
    public static final ResourceLocation LOCATION_PARTICLES = ResourceLocation.withDefaultNamespace("textures/atlas/particles.png");
    private final Map<ResourceLocation, TextureAtlasSprite> sprites = new LinkedHashMap<>();

    /** Sprite "ns:name" comes from "ns:textures/particle/name.png"; a missing or unreadable image fails. */
    public void stitch(Collection<ResourceLocation> names, ResourceProvider resources) throws IOException {
        List<SpriteContents> contents = new ArrayList<>();
        int width = 0, height = 0;
        for (ResourceLocation name : names) {
            ResourceLocation file = ResourceLocation.fromNamespaceAndPath(name.getNamespace(), "textures/particle/" + name.getPath() + ".png");
            try (InputStream in = resources.open(file)) {
                BufferedImage image = ImageIO.read(in);
                if (image == null) throw new IOException("Not an image: " + file);
                contents.add(new SpriteContents(name, image.getWidth(), image.getHeight()));
                width += image.getWidth();
                height = Math.max(height, image.getHeight());
            }
        }
        sprites.clear();
        int x = 0;
        // Sprites sit in one row and no pixels are uploaded, unlike the game's packed, uploaded
        // atlas.
        for (SpriteContents sprite : contents) {
            sprites.put(sprite.name(), new TextureAtlasSprite(sprite, (float) x / width, (float) (x + sprite.width()) / width,
                    0, (float) sprite.height() / height));
            x += sprite.width();
        }
    }

    public TextureAtlasSprite getSprite(ResourceLocation name) {
        TextureAtlasSprite sprite = sprites.get(name);
        // An unknown name throws here; the game's stitched atlas returns its missing-texture
        // sprite instead.
        if (sprite == null) throw new IllegalStateException("No sprite " + name + " in " + LOCATION_PARTICLES);
        return sprite;
    }
}
