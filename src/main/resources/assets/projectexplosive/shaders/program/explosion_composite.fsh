#version 150

// The scene with up to three shock rings refracting it (centres and radii in 0..1 screen space),
// colour fringes (Chromatic), a heat shimmer and warm tint (HeatTint) and a white flash
// (FlashAmount) brightest around the first centre.

uniform sampler2D DiffuseSampler;

uniform vec2 OutSize;
uniform vec2 Center1;
uniform vec2 Center2;
uniform vec2 Center3;
uniform vec3 RingRadii;
uniform vec3 DistortStrengths;
uniform float FlashAmount;
uniform float Chromatic;
uniform float HeatTint;
uniform float Time;

in vec2 texCoord;

out vec4 fragColor;

const float RING_WIDTH = 0.05;

// How far one ring pushes this pixel outward from its centre: most on the ring itself, fading
// over RING_WIDTH either side. Distances are measured with the aspect ratio so rings are round.
vec2 ringOffset(vec2 uv, vec2 center, float radius, float strength, float aspect) {
    if (strength <= 0.0 || radius <= 0.0) {
        return vec2(0.0);
    }
    vec2 d = (uv - center) * vec2(aspect, 1.0);
    float dist = length(d);
    if (dist < 1.0e-5) {
        return vec2(0.0);
    }
    float band = (dist - radius) / RING_WIDTH;
    float wave = exp(-band * band);
    return (d / dist) / vec2(aspect, 1.0) * wave * strength * 0.08;
}

void main() {
    float aspect = OutSize.x / max(OutSize.y, 1.0);

    vec2 offset = ringOffset(texCoord, Center1, RingRadii.x, DistortStrengths.x, aspect)
                + ringOffset(texCoord, Center2, RingRadii.y, DistortStrengths.y, aspect)
                + ringOffset(texCoord, Center3, RingRadii.z, DistortStrengths.z, aspect);
    vec2 shimmer = HeatTint * 0.0015 * vec2(sin(texCoord.y * 90.0 + Time * 25.0),
                                            cos(texCoord.x * 70.0 + Time * 21.0));
    vec2 uv = clamp(texCoord - offset + shimmer, 0.0, 1.0);

    // Red and blue sampled a little apart along the line from the screen centre.
    vec2 fringe = (texCoord - 0.5) * Chromatic * 0.02;
    vec3 color;
    color.r = texture(DiffuseSampler, clamp(uv + fringe, 0.0, 1.0)).r;
    color.g = texture(DiffuseSampler, uv).g;
    color.b = texture(DiffuseSampler, clamp(uv - fringe, 0.0, 1.0)).b;

    color = mix(color, color * vec3(1.35, 0.85, 0.55), clamp(HeatTint, 0.0, 1.0) * 0.6);

    float flash = clamp(FlashAmount, 0.0, 1.0);
    float nearCentre = 1.0 - smoothstep(0.0, 0.8, length((texCoord - Center1) * vec2(aspect, 1.0)));
    color = mix(color, vec3(1.0, 0.97, 0.9), clamp(flash * (0.6 + 0.4 * nearCentre), 0.0, 1.0));

    fragColor = vec4(color, 1.0);
}
