#version 150

uniform sampler2D DiffuseSampler;
uniform sampler2D Background;
uniform sampler2D BeforeSampler;
uniform float BloomIntensive;
uniform float BloomBase;
uniform float BloomThresholdUp;
uniform float BloomThresholdDown;

in vec2 texCoord;

out vec4 fragColor;

// Adds the blurred bloom and a share of the effect's own light to the scene, weighted by the brightness range.
void main() {
    vec4 scene = texture(Background, texCoord);
    vec3 light = max(scene.rgb - texture(BeforeSampler, texCoord).rgb, 0.0);
    vec3 result = scene.rgb + texture(DiffuseSampler, texCoord).rgb * BloomIntensive + light * BloomBase;
    float level = smoothstep(BloomThresholdDown, BloomThresholdUp, dot(result, vec3(0.2126, 0.7152, 0.0722)));
    fragColor = vec4(mix(scene.rgb, result, level), scene.a);
}
