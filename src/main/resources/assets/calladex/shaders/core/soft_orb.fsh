#version 150

uniform sampler2D Sampler0;
uniform sampler2D OpaqueDepth;
uniform sampler2D SceneColor0;
uniform sampler2D SceneColor1;
uniform sampler2D SceneColor2;
uniform sampler2D SceneColor3;
uniform sampler2D SceneColor4;
uniform sampler2D SceneDepth0;
uniform sampler2D SceneDepth1;
uniform sampler2D SceneDepth2;
uniform sampler2D SceneDepth3;
uniform sampler2D SceneDepth4;
uniform mat4 ProjMat;
uniform vec4 OrbSpriteBounds;
uniform int SceneLayerCount;
uniform ivec2 ScreenSize;

in vec2 texCoord0;
in vec4 vertexColor;
in vec3 position;
flat in float sharpness;
flat in float pixelization;

out vec4 fragColor;

// Snaps the orb's 0..1 coordinates to effect pixels that many blocks wide; 0 keeps them smooth.
vec2 pixelize(vec2 orb, float blocks) {
    mat2x3 moves = mat2x3(dFdx(position), dFdy(position));
    vec2 du = vec2(dFdx(orb.x), dFdy(orb.x));
    vec2 dv = vec2(dFdx(orb.y), dFdy(orb.y));
    // Blocks per unit of U and of V, along the screen direction in which each grows.
    vec2 extent = vec2(length(moves * du) / max(dot(du, du), 1e-12), length(moves * dv) / max(dot(dv, dv), 1e-12));
    vec2 pixels = max(floor(extent / blocks), 1.0);
    return blocks > 0.0 ? (floor(orb * pixels) + 0.5) / pixels : orb;
}

// Blocks from the camera to a depth-buffer value, through the projection.
float distanceAt(float depth) {
    return ProjMat[3][2] / (depth * 2.0 - 1.0 + ProjMat[2][2]);
}

// What a scene layer lets through of the orb: its alpha covers the orb where it lies in front.
float through(sampler2D color, sampler2D depth, vec2 screen) {
    return texture(depth, screen).r < gl_FragCoord.z ? 1.0 - texture(color, screen).a : 1.0;
}

void main() {
    vec2 orb = pixelize(texCoord0, pixelization);
    vec4 color = texture(Sampler0, mix(OrbSpriteBounds.xy, OrbSpriteBounds.zw, orb)) * vertexColor;
    // A higher sharpness gives the alpha a harder edge; 1 keeps it.
    color.a = pow(color.a, 1.0 / sharpness);
    // The depth copy and the scene layers exist together (Fabulous graphics); otherwise these samplers hold the atlas.
    if (SceneLayerCount > 0) {
        vec2 screen = gl_FragCoord.xy / vec2(ScreenSize);
        // Fades out over the last quarter block before the opaque surface, and is gone behind it.
        color.a *= clamp((distanceAt(texture(OpaqueDepth, screen).r) - distanceAt(gl_FragCoord.z)) * 4.0, 0.0, 1.0);
        color.a *= through(SceneColor0, SceneDepth0, screen);
        if (SceneLayerCount > 1) color.a *= through(SceneColor1, SceneDepth1, screen);
        if (SceneLayerCount > 2) color.a *= through(SceneColor2, SceneDepth2, screen);
        if (SceneLayerCount > 3) color.a *= through(SceneColor3, SceneDepth3, screen);
        if (SceneLayerCount > 4) color.a *= through(SceneColor4, SceneDepth4, screen);
    }
    fragColor = color;
}
