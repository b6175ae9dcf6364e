uniform mat4 uMVPMatrix;
attribute vec4 vPosition;
varying vec2 vTexCoord;
void main() {
	vTexCoord = vec2(vPosition.x, 1.0 - vPosition.y);
	gl_Position = uMVPMatrix * vPosition;
}
