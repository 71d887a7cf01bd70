#version 150

uniform sampler2D Sampler0;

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

void main() {
    vec4 color = texture(Sampler0, pixelize(texCoord0, pixelization)) * vertexColor;
    // A higher sharpness gives the alpha a harder edge; 1 keeps it.
    color.a = pow(color.a, 1.0 / sharpness);
    fragColor = color;
}
