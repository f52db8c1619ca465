/*
 * Base for GLSurfaceView renderers. It holds the context, wallpaper and resources given to it, the
 * home-screen offsets that subclasses read to place the camera, and loaders that turn assets into
 * GL textures and vertex buffers. setResources must be called before any load, since readAsset
 * goes through it. loadTexture also needs the GL thread, while loadModel only reads and copies the
 * data.
 */
package org.nortavo.livewallpapertulips.common;

import android.content.Context;
import android.content.res.Resources;
import android.opengl.ETC1;
import android.opengl.GLES20;
import android.opengl.GLSurfaceView;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;

/**
 * A scene drawn for a wallpaper or a daydream: keeps the home-screen offsets and loads the scene's
 * textures and models from the assets.
 */
public abstract class BaseRenderer implements GLSurfaceView.Renderer {
	/** A model vertex is x y z, u v, and a second u v pair. */
	public static final int FLOATS_PER_VERTEX = 7;

	/**
	 * Holds the magic and format fields, then padded and real width and height as big-endian
	 * shorts at bytes 8 to 15.
	 */
	private static final int PKM_HEADER_SIZE = 16;

	protected Context context;
	protected IWallpaper wallpaper;
	protected Resources resources;

	/**
	 * Both start at the centre, 0.5.
	 */
	protected float xOffset = 0.5f;
	protected float yOffset = 0.5f;

	/**
	 * Triangles read from a model asset, as FLOATS_PER_VERTEX floats a vertex.
	 */
	public static class Model {
		public final FloatBuffer vertices;
		public final int vertexCount;

		Model(FloatBuffer vertices) {
			this.vertices = vertices;
			// Capacity in floats divided by 7, e.g. two triangles of 42 floats give 6 vertices.
			this.vertexCount = vertices.capacity() / FLOATS_PER_VERTEX;
		}
	}

	public BaseRenderer(Context context, IWallpaper wallpaper) {
		this.context = context;
		this.wallpaper = wallpaper;
	}

	public void setResources(Resources resources) {
		this.resources = resources;
	}

	public void setXOffset(float xOffset) {
		this.xOffset = xOffset;
	}

	public void setYOffset(float yOffset) {
		this.yOffset = yOffset;
	}

	/**
	 * Uploads an ETC1 texture from a PKM asset; needs the GL thread.
	 *
	 * @return the texture's name
	 */
	protected int loadTexture(String assetName) {
		byte[] data = readAsset(assetName);
		ByteBuffer header = ByteBuffer.wrap(data).order(ByteOrder.BIG_ENDIAN);
		if (data.length < PKM_HEADER_SIZE || !new String(data, 0, 4).equals("PKM ")) {
			throw new RuntimeException(assetName + " is not a PKM file");
		}
		// Masking with 0xffff reads the shorts as unsigned, so sizes up to 65535 survive.
		int paddedWidth = header.getShort(8) & 0xffff;
		int paddedHeight = header.getShort(10) & 0xffff;
		int width = header.getShort(12) & 0xffff;
		int height = header.getShort(14) & 0xffff;
		// ETC1 stores each 4x4 block in 8 bytes, e.g. a padded 256x128 image takes 64 * 32 * 8 =
		// 16384 bytes.
		int size = (paddedWidth / 4) * (paddedHeight / 4) * 8;
		if (data.length < PKM_HEADER_SIZE + size) {
			throw new RuntimeException(assetName + " is shorter than its PKM header says");
		}
		// GL takes its data from a direct buffer.
		ByteBuffer pixels = ByteBuffer.allocateDirect(size).order(ByteOrder.nativeOrder());
		pixels.put(data, PKM_HEADER_SIZE, size).position(0);

		int[] textures = new int[1];
		GLES20.glGenTextures(1, textures, 0);
		GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, textures[0]);
		GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MIN_FILTER, GLES20.GL_LINEAR);
		GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MAG_FILTER, GLES20.GL_LINEAR);
		// REPEAT lets uv coordinates beyond 0 to 1 tile the texture.
		GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_WRAP_S, GLES20.GL_REPEAT);
		GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_WRAP_T, GLES20.GL_REPEAT);
		GLES20.glCompressedTexImage2D(GLES20.GL_TEXTURE_2D, 0, ETC1.ETC1_RGB8_OES, width, height, 0, size, pixels);
		return textures[0];
	}

	/**
	 * Reads a model asset of little-endian floats, FLOATS_PER_VERTEX a vertex, three vertices a
	 * triangle.
	 */
	protected Model loadModel(String assetName) {
		byte[] data = readAsset(assetName);
		// One triangle is 3 * 7 * 4 = 84 bytes, so the length must be a positive multiple of 84.
		if (data.length == 0 || data.length % (FLOATS_PER_VERTEX * 4 * 3) != 0) {
			throw new RuntimeException(assetName + " does not hold whole triangles");
		}
		FloatBuffer vertices = ByteBuffer.allocateDirect(data.length).order(ByteOrder.nativeOrder()).asFloatBuffer();
		// The asset's bytes are little-endian; copying them into the native-order buffer converts
		// them for GL.
		vertices.put(ByteBuffer.wrap(data).order(ByteOrder.LITTLE_ENDIAN).asFloatBuffer()).position(0);
		return new Model(vertices);
	}

	private byte[] readAsset(String assetName) {
		// try-with-resources closes the stream, and IO failures become unchecked exceptions.
		try (InputStream in = resources.getAssets().open(assetName)) {
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buffer = new byte[4096];
			int read;
			while ((read = in.read(buffer)) != -1) {
				out.write(buffer, 0, read);
			}
			return out.toByteArray();
		} catch (IOException e) {
			throw new RuntimeException("Could not read asset " + assetName, e);
		}
	}
}
