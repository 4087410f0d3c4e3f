#version 150

// The mod's particle quads in the PARTICLE vertex format (FastVertexUploader): position, uv,
// colour, light. The instanced path (FastInstancedUploader) has its own built-in program.

in vec3 Position;
in vec2 UV0;
in vec4 Color;
in ivec2 UV2;

uniform sampler2D Sampler2;

uniform mat4 ModelViewMat;
uniform mat4 ProjMat;
uniform int FogShape;

out float vertexDistance;
out vec2 texCoord0;
out vec4 vertexColor;
out float eyeZ;

float fog_distance(vec3 pos, int shape) {
    if (shape == 0) {
        return length(pos);
    }
    return max(length(pos.xz), abs(pos.y));
}

void main() {
    vec4 viewPos = ModelViewMat * vec4(Position, 1.0);
    gl_Position = ProjMat * viewPos;
    eyeZ = -viewPos.z;
    vertexDistance = fog_distance(Position, FogShape);
    texCoord0 = UV0;
    // Light coordinates are block/sky light * 16: divide to get the light-map texel.
    vertexColor = Color * texelFetch(Sampler2, UV2 / 16, 0);
}
