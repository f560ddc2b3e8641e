#version 150

uniform sampler2D DiffuseSampler;
uniform vec2 OutSize;
uniform vec2 BlurDir;
uniform int Radius;

in vec2 texCoord;

out vec4 fragColor;

// Gaussian blur along BlurDir over Radius texels on each side.
void main() {
    vec2 stepSize = BlurDir / OutSize;
    vec4 sum = vec4(0.0);
    float total = 0.0;
    for (int i = -Radius; i <= Radius; i++) {
        float weight = exp(-float(i * i) / float(2 * Radius * Radius));
        sum += texture(DiffuseSampler, texCoord + stepSize * float(i)) * weight;
        total += weight;
    }
    fragColor = sum / total;
}
