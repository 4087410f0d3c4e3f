#version 150

// Full-screen quad given directly in normalised device coordinates (corners at -1 and 1).

in vec3 Position;

void main() {
    gl_Position = vec4(Position.xy, 0.0, 1.0);
}
