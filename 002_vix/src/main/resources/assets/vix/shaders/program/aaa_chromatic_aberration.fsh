#version 150

uniform sampler2D DiffuseSampler;
uniform sampler2D BeforeSampler;
uniform vec2 OutSize;
uniform float Offset;
uniform float Intensity;
uniform vec2 Direction;
uniform float RadialStrength;
uniform float EdgeThreshold;
uniform float EdgeSoftness;
uniform float AlphaCompensation;

in vec2 texCoord;

out vec4 fragColor;

float changed(vec2 uv) {
    vec3 difference = abs(texture(DiffuseSampler, uv).rgb - texture(BeforeSampler, uv).rgb);
    return clamp(max(max(difference.r, difference.g), difference.b) * 4.0, 0.0, 1.0);
}

// Splits red and blue apart along a mix of Direction and the radial direction, where the effect drew.
void main() {
    vec2 fromCenter = texCoord - 0.5;
    float distance = length(fromCenter);
    vec2 radial = distance > 0.0 ? fromCenter / distance : Direction;
    float edge = smoothstep(EdgeThreshold, EdgeThreshold + EdgeSoftness, distance);
    vec2 shift = mix(Direction, radial * edge, RadialStrength) * Offset * Intensity / OutSize;
    vec4 color = texture(DiffuseSampler, texCoord);
    vec4 red = texture(DiffuseSampler, texCoord + shift);
    vec4 blue = texture(DiffuseSampler, texCoord - shift);
    vec3 split = vec3(red.r, color.g, blue.b);
    float mask = max(changed(texCoord), max(changed(texCoord + shift), changed(texCoord - shift)));
    // AlphaCompensation of the alpha the split red and blue bring along
    fragColor = vec4(mix(color.rgb, split, mask), mix(color.a, max(color.a, max(red.a, blue.a)), AlphaCompensation * mask));
}
