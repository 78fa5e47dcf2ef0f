precision mediump float;
varying vec2 vTextureCoord;
uniform sampler2D yTexture;
uniform sampler2D uTexture;
uniform sampler2D vTexture;

// Limited-range BT.709 YUV to RGB
void main() {
    float y = 1.164 * (texture2D(yTexture, vTextureCoord).r - 0.0625);
    float u = texture2D(uTexture, vTextureCoord).r - 0.5;
    float v = texture2D(vTexture, vTextureCoord).r - 0.5;
    gl_FragColor = vec4(y + 1.793 * v, y - 0.213 * u - 0.533 * v, y + 2.112 * u, 1.0);
}
