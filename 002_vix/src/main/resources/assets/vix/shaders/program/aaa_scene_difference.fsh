#version 150

uniform sampler2D DiffuseSampler;
uniform sampler2D BeforeSampler;

in vec2 texCoord;

out vec4 fragColor;

// What the effect added to the scene: the difference of the after and before snapshots.
void main() {
    vec3 difference = abs(texture(DiffuseSampler, texCoord).rgb - texture(BeforeSampler, texCoord).rgb);
    fragColor = vec4(difference, max(max(difference.r, difference.g), difference.b));
}
