package de.fenvemex.solar;

import android.content.Context;
import android.opengl.Matrix;

import de.fenvemex.a.logging.Logger;
import de.fenvemex.a.logging.LoggerFactory;
import de.fenvemex.android.utils.ResourceReader;
import de.fenvemex.wallpaper.gl.Shader;
import de.fenvemex.wallpaper.gl.ShaderProgram;
import de.fenvemex.wallpaper.gl.Texture;
import de.fenvemex.wallpaper.gl2.ShaderResources;
import de.fenvemex.wallpaper.gl2.WallpaperGLView;
import de.fenvemex.wallpaper.texture.Mesh;
import de.fenvemex.wallpaper.texture.TextureCache;
import de.fenvemex.wallpaper.texture.TexturePair;

import static android.opengl.GLES20.*;

/**
 * Draws one quad that blends two scene textures by alpha. Nothing is drawn until initialize has
 * succeeded and setScenes has been called.
 */
public class WallpaperRenderer implements de.fenvemex.wallpaper.gl2.WallpaperRenderer {
	private static final Logger log = LoggerFactory.getLogger(WallpaperRenderer.class);
	private final float[] projectionMatrix = new float[16];
	private final float[] viewMatrix = new float[16];
	private final float[] viewProjectionMatrix = new float[16];
	private final float[] modelMatrix = new float[16];
	private final float[] mvpMatrix = new float[16];
	private ShaderProgram program;
	private int viewWidth;
	private int viewHeight;
	private float tiltX;
	private float tiltY;
	private float extraWidth;
	private float padding;
	private float zoom;
	private float offset;
	private Mesh quad;
	private TextureCache textures;
	private TexturePair sceneA, sceneB;
	private float alpha;
	private boolean hasScenes;
	private boolean ready;

	public WallpaperRenderer() {
		alpha = 0;
		zoom = 1.f;
		hasScenes = false;
		ready = false;
		tiltX = tiltY = 0f;
		offset = 0;
		extraWidth = 1f;
		padding = 0f;
	}

	@Override
	public void release() {
		log.info("destroy");
		if (textures != null)
			textures.clear();
	}

	public void setOffset(float offset) {
		this.offset = offset;
	}

	public void setTilt(float x, float y) {
		tiltX = x;
		tiltY = y;
	}

	@Override
	public void resize(int width, int height) {
		log.info("resize");
		glViewport(0, 0, width, height);
		viewWidth = width;
		viewHeight = height;
		// The projection works in pixel units, with the origin at the bottom left and depth 0..50.
		Matrix.orthoM(projectionMatrix, 0, 0f, width, 0f, height, 0f, 50f);
		// The quad is twice as wide as it is high. For height 1000 and zoom 1.2, scale is 1200, so
		// the quad is 2400x1200 and padding is 100 per side. For width 600, extraWidth is 2000 -
		// 600 = 1400 pixels of horizontal travel.
		float scale = height * zoom;
		Matrix.setIdentityM(modelMatrix, 0);
		Matrix.scaleM(modelMatrix, 0, 2 * scale, scale, scale);
		padding = (scale - height) / 2f;
		extraWidth = height * 2 - width;
		log.info("padding:" + padding + " scale:" + scale);
	}

	@Override
	public void draw(Context context) {
		glClear(GL_COLOR_BUFFER_BIT);
		if (!hasScenes || !ready)
			return;
		// camera position from scroll offset and tilt
		float centerX = offset * extraWidth + padding * tiltX;
		float centerY = padding * tiltY;
		// Eye and target share x and y, so the view looks straight down -z. Adding padding starts
		// the view inside the zoomed margin.
		Matrix.setLookAtM(viewMatrix, 0, padding + centerX, padding + centerY, 1f, padding + centerX, padding + centerY, 0f, 0f,
				1.0f, 0.0f);
		Matrix.multiplyMM(viewProjectionMatrix, 0, projectionMatrix, 0, viewMatrix, 0);
		Matrix.multiplyMM(mvpMatrix, 0, viewProjectionMatrix, 0, modelMatrix, 0);
		program.use();
		int aPosition = program.getAttribLocation("vPosition");
		int u_TextureA = program.getUniformLocation("u_TextureA");
		int u_TextureB = program.getUniformLocation("u_TextureB");
		int u_MVP = program.getUniformLocation("uMVPMatrix");
		int u_alpha = program.getUniformLocation("u_alpha");
		Texture[] sceneTextures = textures.getTextures(sceneA, sceneB);
		// Textures may still be loading. The frame is skipped and stays cleared to the background
		// colour.
		if (sceneTextures[0] == null || sceneTextures[1] == null) {
			log.warn("texture a or b null");
			return;
		}
		glUniformMatrix4fv(u_MVP, 1, false, mvpMatrix, 0);
		glActiveTexture(GL_TEXTURE0);
		// Bind the texture to this unit.
		sceneTextures[0].bind();
		// Tell the texture uniform sampler to use this texture in the shader by binding to texture unit 0.
		glUniform1i(u_TextureA, 0);
		glActiveTexture(GL_TEXTURE1);
		// Bind the texture to this unit.
		sceneTextures[1].bind();
		// Tell the texture uniform sampler to use this texture in the shader by binding to texture unit 1.
		glUniform1i(u_TextureB, 1);
		glUniform1f(u_alpha, alpha);
		// Draw the quad.
		quad.enableAttribute(aPosition);
		quad.draw();
		quad.disableAttribute(aPosition);
	}

	@Override
	public void initialize(Context context, WallpaperGLView.EglHolder holder) {
		log.info("surfaceCreated");
		// Set the background clear color to dark gray.
		glClearColor(0.1f, 0.1f, 0.1f, 1.0f);

		try {
			Shader fs = new Shader(Shader.ShaderType.GL_FRAGMENT_SHADER);
			fs.setSource(ResourceReader.readRawResource(context, ShaderResources.ShaderIdentifiers.fragment_shader));
			fs.compile();
			Shader vs = new Shader(Shader.ShaderType.GL_VERTEX_SHADER);
			vs.setSource(ResourceReader.readRawResource(context, ShaderResources.ShaderIdentifiers.vertex_shader));
			vs.compile();
			program = new ShaderProgram();
			program.attachShader(fs);
			program.attachShader(vs);
			program.link();
			quad = new Mesh();
			textures = new TextureCache(context, holder, 5);
			ready = true;
		} catch (Exception e) {
			log.error(e.getMessage(), e);
			throw new RuntimeException(e);
		}
	}

	public void setScenes(TexturePair a, TexturePair b) {
		sceneA = a;
		sceneB = b;
		hasScenes = true;
	}

	public void setHighQuality(boolean highQuality) {
		if (textures != null)
			textures.setLoaderHighQuality(highQuality);
	}

	public void setZoom(float zoom) {
		this.zoom = zoom;
		// Before the first resize the size is unknown. The zoom is then kept and applied when
		// resize first runs.
		if (viewWidth > 0 && viewHeight > 0)
			resize(viewWidth, viewHeight);
	}

	public void setBlend(float blend) {
		// The value is stored inverted. For example, blend = 0.25 gives alpha 0.75.
		alpha = 1 - blend;
	}
}
