#version 150

// Writes Distant Horizons LOD depth into Minecraft's depth buffer: DH depth is linearised with
// DH's clip planes, pulled 1.5% closer, then stored as the depth Minecraft's projection would
// give that eye distance, moved 16 ULPs toward the camera in NDC. Colour writes are off.

uniform sampler2D DhDepthSampler;

uniform vec2 ScreenSize;
uniform float DhNear;
uniform float DhFar;
uniform float McNear;
uniform float McFar;
uniform int DhDebug;

out vec4 fragColor;

void main() {
    float dhDepth = texture(DhDepthSampler, gl_FragCoord.xy / ScreenSize).r;
    // 1.0 is DH's cleared depth: no LOD terrain here.
    if (dhDepth >= 1.0) {
        discard;
    }
    float eyeZ = (DhNear * DhFar) / (dhDepth * (DhNear - DhFar) + DhFar);
    eyeZ *= 0.985;
    if (eyeZ <= McNear) {
        discard;
    }
    float depth = McFar / (McFar - McNear) * (1.0 - McNear / eyeZ);
    float ndc = depth * 2.0 - 1.0;
    float ulp = exp2(floor(log2(max(abs(ndc), 1.0e-30))) - 23.0);
    ndc -= 16.0 * ulp;
    gl_FragDepth = clamp(ndc * 0.5 + 0.5, 0.0, 1.0);
    fragColor = DhDebug != 0 ? vec4(1.0, 0.0, 1.0, 0.5) : vec4(0.0);
}
