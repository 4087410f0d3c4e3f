#version 150

uniform sampler2D Sampler0;
uniform sampler2D DhDepthSampler;

uniform vec4 ColorModulator;
uniform float FogStart;
uniform float FogEnd;
uniform vec4 FogColor;
uniform vec2 ScreenSize;
uniform int DhOcclusionEnabled;
uniform float DhNear;
uniform float DhFar;

in float vertexDistance;
in vec2 texCoord0;
in vec4 vertexColor;
in float eyeZ;

out vec4 fragColor;

vec4 linear_fog(vec4 inColor, float dist, float fogStart, float fogEnd, vec4 fogColor) {
    if (dist <= fogStart) {
        return inColor;
    }
    float fogValue = dist < fogEnd ? smoothstep(fogStart, fogEnd, dist) : 1.0;
    return vec4(mix(inColor.rgb, fogColor.rgb, fogValue * fogColor.a), inColor.a);
}

void main() {
    // Hidden behind Distant Horizons LOD terrain: compare eye distances, DH depth linearised with
    // DH's own clip planes, with the same 1.5% bias as dh_depth_composite.
    if (DhOcclusionEnabled != 0) {
        float dhDepth = texture(DhDepthSampler, gl_FragCoord.xy / ScreenSize).r;
        if (dhDepth < 1.0) {
            float dhEyeZ = (DhNear * DhFar) / (dhDepth * (DhNear - DhFar) + DhFar);
            if (eyeZ > dhEyeZ * 0.985) {
                discard;
            }
        }
    }

    vec4 color = texture(Sampler0, texCoord0) * vertexColor * ColorModulator;
    if (color.a < 0.1) {
        discard;
    }
    fragColor = linear_fog(color, vertexDistance, FogStart, FogEnd, FogColor);
}
