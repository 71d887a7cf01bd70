#version 150

in vec3 Position;
in vec4 Color;
in vec2 UV0;
in ivec2 UV1;

uniform mat4 ModelViewMat;
uniform mat4 ProjMat;
uniform float Sharpness;
uniform float Pixelization;

out vec2 texCoord0;
out vec4 vertexColor;
out vec3 position;
flat out float sharpness;
flat out float pixelization;

void main() {
    gl_Position = ProjMat * ModelViewMat * vec4(Position, 1.0);
    // U spans one unit shifted by AppearanceData.pixelizationOffset, an even number: 128 per block of effect pixel.
    float shift = 2.0 * floor(UV0.x / 2.0);
    texCoord0 = vec2(UV0.x - shift, UV0.y);
    vertexColor = Color;
    position = Position;
    // The overlay value carries AppearanceData.pack: sharpness code bits 0-3 at 12-15, 4-6 at 27-29 and 7 at 31.
    int code = ((UV1.x >> 12) & 15) | (((UV1.y >> 11) & 7) << 4) | (((UV1.y >> 15) & 1) << 7);
    float own = code == 0 ? 1.0 : exp2(float(code - 1) / 63.5 - 2.0);
    // Combined as ParticleAppearance combines a value with a profile: divided by the blur, the coarser pixel.
    sharpness = clamp(own * Sharpness, 0.25, 4.0);
    pixelization = max(shift / 128.0, Pixelization);
}
