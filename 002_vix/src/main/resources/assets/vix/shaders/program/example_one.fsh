#version 150

uniform sampler2D DiffuseSampler;
uniform sampler2D DiffuseDepthSampler;
uniform mat4 InverseTransformMatrix;
uniform mat4 ModelViewMat;
uniform vec3 CameraPosition;
uniform vec3 PlayerPosition;
uniform float DomainRadius;
uniform float ScanTime;
uniform float ScanSpeed;
uniform float ScanFrequency;
uniform float SweepSpeed;
uniform float TintAlpha;
uniform vec3 TintColor;

in vec2 texCoord;

out vec4 fragColor;

void main() {
    vec4 scene = texture(DiffuseSampler, texCoord);
    // the pixel's world position: depth to view space (inverse projection), then undo the view rotation
    vec4 view = InverseTransformMatrix * vec4(vec3(texCoord, texture(DiffuseDepthSampler, texCoord).r) * 2.0 - 1.0, 1.0);
    vec3 world = CameraPosition + (inverse(ModelViewMat) * vec4(view.xyz / view.w, 0.0)).xyz;
    float dist = length(world - PlayerPosition);
    if (dist > DomainRadius) {
        fragColor = scene;
        return;
    }
    // scan lines rolling outwards and a sweep ring, fading towards the domain's edge
    float scan = 0.5 + 0.5 * sin((dist * ScanFrequency - ScanTime * ScanSpeed) * 6.2831853);
    float sweep = 1.0 - smoothstep(0.0, 1.0, abs(dist - fract(ScanTime * SweepSpeed) * DomainRadius));
    float amount = clamp(TintAlpha * (0.5 * scan + sweep) * (1.0 - dist / DomainRadius), 0.0, 1.0);
    fragColor = vec4(mix(scene.rgb, TintColor, amount), scene.a);
}
