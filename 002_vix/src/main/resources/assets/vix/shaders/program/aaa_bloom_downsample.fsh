#version 150

uniform sampler2D DiffuseSampler;
uniform sampler2D BeforeSampler;
uniform vec2 InSize;
uniform float Threshold;
uniform float SoftKnee;

in vec2 texCoord;

out vec4 fragColor;

vec3 added(vec2 uv) {
    return max(texture(DiffuseSampler, uv).rgb - texture(BeforeSampler, uv).rgb, 0.0);
}

// Averages four texels of the effect's light and keeps what lies above the threshold, with a soft knee.
void main() {
    vec2 texel = 0.5 / InSize;
    vec3 color = (added(texCoord + vec2(-texel.x, -texel.y)) + added(texCoord + vec2(texel.x, -texel.y))
            + added(texCoord + vec2(-texel.x, texel.y)) + added(texCoord + texel)) * 0.25;
    float brightness = max(max(color.r, color.g), color.b);
    float knee = Threshold * SoftKnee + 0.00001;
    float soft = clamp(brightness - Threshold + knee, 0.0, 2.0 * knee);
    soft = soft * soft / (4.0 * knee);
    fragColor = vec4(color * max(soft, brightness - Threshold) / max(brightness, 0.00001), 1.0);
}
