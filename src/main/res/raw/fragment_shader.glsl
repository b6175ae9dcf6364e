precision mediump float;
uniform sampler2D u_TextureA;
uniform sampler2D u_TextureB;
uniform float u_alpha;
varying vec2 vTexCoord;
void main() {
	gl_FragColor = mix(texture2D(u_TextureB, vTexCoord), texture2D(u_TextureA, vTexCoord), u_alpha);
}
