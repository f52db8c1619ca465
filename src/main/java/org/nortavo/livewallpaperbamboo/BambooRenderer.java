/*
 * Draws the grove each frame on the GL thread. onSurfaceCreated builds the shaders, loads the
 * shared models and textures, and then replays the option setters so the option-dependent assets
 * load. onDrawFrame picks the time-of-day colours and moves the camera, then draws opaque geometry
 * with depth writes on. After that it switches to additive blending with depth writes off for
 * rays, fireflies and dust. Each draw places the shared model matrix, uploads uniforms through a
 * use helper, then points attributes into the interleaved vertex buffer; setters that swap assets
 * only touch GL once surfaceCreated is set.
 */
package org.nortavo.livewallpaperbamboo;

import android.content.Context;
import android.opengl.GLES20;
import android.opengl.Matrix;
import android.os.SystemClock;

import java.util.Calendar;
import java.util.Random;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

import org.nortavo.livewallpaperbamboo.shaders.FireflyShader;
import org.nortavo.livewallpaperbamboo.shaders.FogEATShader;
import org.nortavo.livewallpaperbamboo.shaders.FogShader;
import org.nortavo.livewallpaperbamboo.shaders.GroundDecoEATShader;
import org.nortavo.livewallpaperbamboo.shaders.GroundDecoShader;
import org.nortavo.livewallpaperbamboo.shaders.GroundShader;
import org.nortavo.livewallpaperbamboo.shaders.GroundShaderEAT;
import org.nortavo.livewallpapertulips.common.BaseRenderer;
import org.nortavo.livewallpapertulips.common.IWallpaper;
import org.nortavo.livewallpapertulips.common.Point3D;
import org.nortavo.livewallpapertulips.common.Spline3D;

/**
 * The bamboo grove: ground, path, railings, vegetation, stems, leaves, lanterns, light rays,
 * insects, fireflies and dust in fog, seen from a camera that circles the grove. The ground is the
 * xy plane and z points up.
 */
public class BambooRenderer extends BaseRenderer {

	/**
	 * Picked by pathType. All three entries share one model and differ in textures; an entry whose
	 * flag is true also has a shadow mask that onDrawFrame lays over the ground before drawing the
	 * path.
	 */
	private static final PathConfig[] PATHS = {
			new PathConfig("path.bin", "path0.pkm", null, false),
			new PathConfig("path.bin", "path1.pkm", "path1-shadow.pkm", true),
			new PathConfig("path.bin", "path2.pkm", "path2-shadow.pkm", true) };

	/**
	 * Picked by railingsType; each entry pairs a model asset with its texture.
	 */
	private static final RailingsConfig[] RAILINGS = {
			new RailingsConfig("railings0.bin", "railings0.pkm"),
			new RailingsConfig("railings1.bin", "railings1.pkm") };

	/** Fog colours, then ambient colours, for Night, Dawn, Day and Dusk. */
	private static final float[][] FOG_COLORS = {
			{ 0.05f, 0.07f, 0.15f, 1f }, { 0.85f, 0.62f, 0.52f, 1f }, { 0.62f, 0.75f, 0.9f, 1f }, { 0.75f, 0.45f, 0.35f, 1f } };
	/**
	 * Indexed like FOG_COLORS; updateColors derives shadowColor from the chosen row at 0.6 of its
	 * brightness.
	 */
	private static final float[][] AMBIENT_COLORS = {
			{ 0.35f, 0.4f, 0.6f, 1f }, { 0.9f, 0.78f, 0.72f, 1f }, { 1f, 1f, 1f, 1f }, { 0.85f, 0.62f, 0.52f, 1f } };
	/**
	 * One value per time of day, in the same order, sent to the ground shaders as their light
	 * coefficient.
	 */
	private static final float[] LIGHT_COEFS = { 0.5f, 1f, 1.5f, 1f };

	/**
	 * Indexed by firefliesColor, so that option must be 0 or 1.
	 */
	private static final float[][] FIREFLY_COLORS = { { 1f, 0.9f, 0.3f, 1f }, { 0.4f, 0.7f, 1f, 1f } };

	/**
	 * Lantern x and y on the ground; x of plus or minus 2.6 sets them just beside the path on x =
	 * 0, alternating sides.
	 */
	private static final float[][] LANTERN_POSITIONS = { { -2.6f, -12f }, { 2.6f, -4f }, { -2.6f, 4f }, { 2.6f, 12f } };
	private static final float[][] RAY_POSITIONS = { { -6f, 3f }, { 5f, -6f }, { 3f, 9f } };

	private static final float FOG_START = 12f;
	private static final float FOG_DISTANCE = 40f;
	/**
	 * Horizontal distance of the eye from the grove's centre; the eye circles at this radius and
	 * always looks at (0, 0, 2).
	 */
	private static final float CAMERA_DISTANCE = 14f;
	/**
	 * Railings stand at x = -2 and x = 2, one on each side of the path.
	 */
	private static final float RAILINGS_OFFSET = 2f;
	/**
	 * Leaves are drawn this high above each stem's foot, reusing the stem positions.
	 */
	private static final float LEAVES_HEIGHT = 12f;
	/**
	 * Count at full battery; fireflyPositions holds exactly this many, so the per-frame count can
	 * never index past it.
	 */
	private static final int MAX_FIREFLIES = 20;
	private static final int DUST_MOTES = 30;
	/** Degrees a second that one step of the speed option turns the camera. */
	private static final float DEGREES_PER_SPEED = 2f;

	// Options
	private boolean autoRotate;
	/**
	 * Multiplied by DEGREES_PER_SPEED for the auto-rotation rate, e.g. 5 turns the camera 10
	 * degrees a second.
	 */
	private int speed;
	private String ground;
	private String stem;
	private Prefs.TimeOfDay timeOfDay = Prefs.TimeOfDay.Auto;
	private int firefliesColor;
	private boolean lanterns;
	private boolean vegetation;
	private boolean leaves;
	private boolean insects;
	private boolean rays;
	private boolean dust;
	private String lanternType;
	private boolean path;
	private boolean railings;
	/**
	 * Index into RAILINGS, so it must stay within that array.
	 */
	private int railingsType;
	/**
	 * Index into PATHS, so it must stay within that array.
	 */
	private int pathType;
	private Prefs.RailingsPosition railingsPosition = Prefs.RailingsPosition.Both;
	private Prefs.CameraMode cameraMode = Prefs.CameraMode.Rotating;
	private boolean rotationImpulse;
	/**
	 * Treated as 0 to 1; onDrawFrame clamps it to that range before working out the firefly count.
	 */
	private float batteryLevel = 1f;

	// GL state, valid once the surface is created
	private boolean surfaceCreated;
	/**
	 * Every shader compiles in its constructor against the current context, so these stay null
	 * until onSurfaceCreated runs.
	 */
	private FogShader fogShader;
	private FogEATShader fogEATShader;
	private GroundShader groundShader;
	private GroundShaderEAT groundShaderEAT;
	private GroundDecoShader groundDecoShader;
	private GroundDecoEATShader groundDecoEATShader;
	private FireflyShader fireflyShader;

	/**
	 * The lantern, path and railings models are replaced by their setters; the rest are loaded
	 * once per surface.
	 */
	private Model groundModel, pathModel, railingsModel, vegetationModel, stemModel, leavesModel, lanternModel,
			raysModel, dragonflyModel, butterflyModel, spriteModel;
	/**
	 * GL texture names; a value of 0 means not yet loaded, which reload takes as nothing to
	 * delete.
	 */
	private int groundTexture, normalTexture, pathTexture, pathShadowTexture, railingsTexture, vegetationTexture,
			vegetationAlpha, stemTexture, leavesTexture, leavesAlpha, lanternTexture, raysTexture, fireflyTexture,
			dustTexture;

	// Scene
	private final float[][] stemPositions = scatter(24, 4f, 22f, 1);
	/**
	 * Fixed seeds give the same layout on every run. Stems keep at least 4 units off the path
	 * within radius 22, and vegetation keeps 1.8 within radius 8; fireflies and dust ignore the
	 * path.
	 */
	private final float[][] vegetationPositions = scatter(16, 1.8f, 8f, 2);
	private final float[][] fireflyPositions = scatter(MAX_FIREFLIES, 0f, 10f, 3);
	private final float[][] dustPositions = scatter(DUST_MOTES, 0f, 8f, 4);

	/**
	 * Built with the renderer, before any GL context exists; onSurfaceCreated hands them their
	 * textures later.
	 */
	private final Dragonfly[] dragonflies = {
			new Dragonfly(loop(0f, 0f, 5f, 3f, 0.5f), 20000, 1f),
			new Dragonfly(loop(-4f, 6f, 4f, 2.5f, 0.6f), 16000, 0.8f) };
	private final Butterfly[] butterflies = {
			new Butterfly(loop(3f, -5f, 3f, 2f, 0.4f), 24000, 0.7f),
			new Butterfly(loop(-3f, -8f, 4f, 3f, 2f), 22000, 0.6f) };

	// Camera and time
	private final float[] projection = new float[16];
	/**
	 * Kept apart from viewProjection because drawSprite needs the view alone.
	 */
	private final float[] view = new float[16];
	private final float[] viewProjection = new float[16];
	/**
	 * Shared scratch matrix that translate overwrites, so it only holds the placement of the
	 * current draw.
	 */
	private final float[] model = new float[16];
	/**
	 * Scratch space for the model-view-projection, or for a sprite's model-view, of the current
	 * draw.
	 */
	private final float[] matrix = new float[16];
	/**
	 * -1 means no frame has been drawn yet; the first frame sets both clocks, so its time and
	 * delta are both 0.
	 */
	private long startTime = -1;
	private long lastFrameTime;
	/**
	 * Degrees around z; -90 starts the eye on the negative y axis, at (0, -14).
	 */
	private float angle = -90f;
	/**
	 * Sign of the last swipe; it scales both auto-rotation and impulse, and a swipe with dx 0 sets
	 * it to 0.
	 */
	private float direction = 1f;
	/**
	 * Extra degrees a second added by swipes, decaying every frame in updateCamera.
	 */
	private float impulse;
	private float[] fogColor;
	private float[] ambientColor;
	/**
	 * Reused array; updateColors rewrites its rgb each frame and its alpha stays 1.
	 */
	private final float[] shadowColor = new float[] { 0f, 0f, 0f, 1f };
	private float lightCoef;

	public BambooRenderer(Context context, IWallpaper wallpaper) {
		super(context, wallpaper);
	}

	/**
	 * The shaders come first because each one compiles against the context current here; the
	 * models and textures follow.
	 */
	@Override
	public void onSurfaceCreated(GL10 unused, EGLConfig config) {
		fogShader = new FogShader();
		fogEATShader = new FogEATShader();
		groundShader = new GroundShader();
		groundShaderEAT = new GroundShaderEAT();
		groundDecoShader = new GroundDecoShader();
		groundDecoEATShader = new GroundDecoEATShader();
		fireflyShader = new FireflyShader();

		groundModel = loadModel("ground.bin");
		vegetationModel = loadModel("vegetation.bin");
		stemModel = loadModel("stem.bin");
		leavesModel = loadModel("leaves.bin");
		raysModel = loadModel("rays.bin");
		dragonflyModel = loadModel("dragonfly.bin");
		butterflyModel = loadModel("butterfly.bin");
		spriteModel = loadModel("sprite.bin");

		normalTexture = loadTexture("normal.pkm");
		vegetationTexture = loadTexture("vegetation.pkm");
		vegetationAlpha = loadTexture("vegetation-alpha.pkm");
		leavesTexture = loadTexture("leaves.pkm");
		leavesAlpha = loadTexture("leaves-alpha.pkm");
		raysTexture = loadTexture("rays.pkm");
		fireflyTexture = loadTexture("firefly.pkm");
		dustTexture = loadTexture("dust.pkm");
		// Each kind of insect shares one texture, which is only stored on the insects, so these
		// names stay local.
		int dragonflyTexture = loadTexture("dragonfly.pkm");
		int butterflyTexture = loadTexture("butterfly.pkm");
		int butterflyAlpha = loadTexture("butterfly-alpha.pkm");
		for (Dragonfly dragonfly : dragonflies)
			dragonfly.setDiffuseTexture(dragonflyTexture);
		for (Butterfly butterfly : butterflies) {
			butterfly.setDiffuseTexture(butterflyTexture);
			butterfly.setAlphaTexture(butterflyAlpha);
		}

		// Set before the setters below so they load their assets. Each setter rereads its stored
		// option, which also brings in choices made before the surface existed.
		surfaceCreated = true;
		// The options' own textures and models.
		setGroundTexture(ground);
		setStemTexture(stem);
		setLanternType(lanternType);
		setPathType(pathType);
		setRailingsType(railingsType);

		// LEQUAL lets the shadow pass, drawn with the same ground model at the same depth, pass
		// the depth test.
		GLES20.glEnable(GLES20.GL_DEPTH_TEST);
		GLES20.glDepthFunc(GLES20.GL_LEQUAL);
	}

	@Override
	public void onSurfaceChanged(GL10 unused, int width, int height) {
		GLES20.glViewport(0, 0, width, height);
		// 50-degree vertical field of view at the surface's aspect ratio; 0.5 and 100 bound the
		// depth range.
		Matrix.perspectiveM(projection, 0, 50f, (float) width / height, 0.5f, 100f);
	}

	@Override
	public void onDrawFrame(GL10 unused) {
		long now = SystemClock.uptimeMillis();
		if (startTime < 0) {
			startTime = now;
			lastFrameTime = now;
		}
		// time drives the shader animation and the sprite motion, while delta drives the camera.
		float time = (now - startTime) / 1000f;
		float delta = (now - lastFrameTime) / 1000f;
		lastFrameTime = now;

		// Colours come first because the clear below uses fogColor.
		updateColors();
		updateCamera(delta);

		// Clearing to the fog colour lets the background match fully fogged geometry.
		GLES20.glClearColor(fogColor[0], fogColor[1], fogColor[2], 1f);
		GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT | GLES20.GL_DEPTH_BUFFER_BIT);
		// Restores the depth writes and opaque drawing that the light pass of the previous frame
		// turned off.
		GLES20.glDepthMask(true);
		GLES20.glDisable(GLES20.GL_BLEND);

		// The ground is drawn at the origin, untransformed.
		Matrix.setIdentityM(model, 0);
		useGround(groundShader, groundTexture, ambientColor, time);
		draw(groundModel, groundShader.getRm_Vertex(), groundShader.getRm_TexCoord0());

		if (path) {
			if (PATHS[pathType].getShadow()) {
				// The path's shadow darkens the ground under the shadow mask.
				useGround(groundShaderEAT, groundTexture, shadowColor, time);
				// Unit 2 carries alpha masks; unit 0 holds the diffuse texture and unit 1 the
				// normal map set by useGround.
				bindTexture(2, pathShadowTexture, groundShaderEAT.getsAlpha());
				draw(groundModel, groundShaderEAT.getRm_Vertex(), groundShaderEAT.getRm_TexCoord0());
			}
			// Drawn after the shadow so the path lies over it.
			useGround(groundDecoShader, pathTexture, ambientColor, time);
			drawDeco(pathModel, groundDecoShader);
		}

		if (vegetation) {
			// The shader is set up again for each clump because useFog uploads the model matrix
			// that was just placed.
			for (float[] position : vegetationPositions) {
				translate(position[0], position[1], 0f);
				useGround(groundDecoEATShader, vegetationTexture, ambientColor, time);
				bindTexture(2, vegetationAlpha, groundDecoEATShader.getsAlpha());
				drawDeco(vegetationModel, groundDecoEATShader);
			}
		}

		if (railings) {
			// Both draws both railings, Left only the one at x = -2, and Right only the one at x =
			// 2.
			if (railingsPosition != Prefs.RailingsPosition.Right)
				drawFogged(railingsModel, railingsTexture, -RAILINGS_OFFSET, 0f, 0f);
			if (railingsPosition != Prefs.RailingsPosition.Left)
				drawFogged(railingsModel, railingsTexture, RAILINGS_OFFSET, 0f, 0f);
		}

		// Stems have no option and are always drawn.
		for (float[] position : stemPositions)
			drawFogged(stemModel, stemTexture, position[0], position[1], 0f);

		if (lanterns) {
			for (float[] position : LANTERN_POSITIONS)
				drawFogged(lanternModel, lanternTexture, position[0], position[1], 0f);
		}

		if (leaves) {
			for (float[] position : stemPositions) {
				translate(position[0], position[1], LEAVES_HEIGHT);
				drawAlphaTested(leavesModel, leavesTexture, leavesAlpha);
			}
		}

		if (insects) {
			for (Dragonfly dragonfly : dragonflies) {
				// Insects advance on the same uptime clock as the frame.
				dragonfly.tick(now);
				placeInsect(dragonfly);
				useFog(fogShader, dragonfly.getDiffuseTexture());
				draw(dragonflyModel, fogShader.getRm_Vertex(), fogShader.getRm_TexCoord0());
			}
			for (Butterfly butterfly : butterflies) {
				butterfly.tick(now);
				placeInsect(butterfly);
				drawAlphaTested(butterflyModel, butterfly.getDiffuseTexture(), butterfly.getAlphaTexture());
			}
		}

		// Light, additively blended over the scene and not hiding what lies behind.
		GLES20.glEnable(GLES20.GL_BLEND);
		// Adding colour means light only brightens, and the order of the light draws does not
		// matter.
		GLES20.glBlendFunc(GLES20.GL_ONE, GLES20.GL_ONE);
		// Depth is still tested, so stems hide light behind them, but the light draws don't hide
		// one another.
		GLES20.glDepthMask(false);

		if (rays) {
			for (float[] position : RAY_POSITIONS)
				drawFogged(raysModel, raysTexture, position[0], position[1], 0f);
		}

		// E.g. battery 0.47 gives round(9.4) = 9 fireflies; the first positions are always used,
		// so fireflies drop out in a fixed order.
		int fireflies = Math.round(Math.max(0f, Math.min(1f, batteryLevel)) * MAX_FIREFLIES);
		for (int i = 0; i < fireflies; i++) {
			float[] p = fireflyPositions[i];
			// Gives each firefly its own phase so they don't move in step.
			float phase = i * 1.7f;
			// Each firefly wanders up to 1.5 from its spot and bobs between heights 1 and 2.
			drawSprite(fireflyTexture, FIREFLY_COLORS[firefliesColor], 0.15f,
					p[0] + 1.5f * (float) Math.sin(time * 0.7f + phase),
					p[1] + 1.5f * (float) Math.cos(time * 0.5f + phase),
					1.5f + 0.5f * (float) Math.sin(time * 0.9f + phase));
		}

		if (dust) {
			for (int i = 0; i < DUST_MOTES; i++) {
				float[] p = dustPositions[i];
				// Motes rise 0.1 a second and wrap from 5 back to 0, staggered by i; e.g. mote 3
				// at time 10 sits at (1 + 1.11) % 5 = 2.11.
				drawSprite(dustTexture, ambientColor, 0.05f, p[0], p[1], (time * 0.1f + i * 0.37f) % 5f);
			}
		}
	}

	/**
	 * Fog and ambient colours of the chosen time of day; Auto takes it from the device clock.
	 */
	private void updateColors() {
		Prefs.TimeOfDay time = timeOfDay;
		if (time == Prefs.TimeOfDay.Auto) {
			int hour = Calendar.getInstance().get(Calendar.HOUR_OF_DAY);
			// Dawn covers hours 5 to 7, Day 8 to 17, Dusk 18 to 20 and Night the rest; e.g. 19:30
			// counts as Dusk.
			if (hour >= 5 && hour < 8)
				time = Prefs.TimeOfDay.Dawn;
			else if (hour >= 8 && hour < 18)
				time = Prefs.TimeOfDay.Day;
			else if (hour >= 18 && hour < 21)
				time = Prefs.TimeOfDay.Dusk;
			else
				time = Prefs.TimeOfDay.Night;
		}
		// Takes Auto as ordinal 0, with the other values following in the tables' Night, Dawn,
		// Day, Dusk order.
		int index = time.ordinal() - 1;
		fogColor = FOG_COLORS[index];
		ambientColor = AMBIENT_COLORS[index];
		for (int i = 0; i < 3; i++)
			shadowColor[i] = ambientColor[i] * 0.6f;
		lightCoef = LIGHT_COEFS[index];
	}

	/**
	 * Any mode other than Rotating keeps the eye at -90 degrees and 2.5 high, and neither changes
	 * angle nor reads the offsets.
	 */
	private void updateCamera(float delta) {
		float eyeAngle = -90f;
		float eyeHeight = 2.5f;
		if (cameraMode == Prefs.CameraMode.Rotating) {
			if (autoRotate)
				angle += direction * speed * DEGREES_PER_SPEED * delta;
			angle += direction * impulse * delta;
			// A swipe's boost fades to a tenth in about a second and a half.
			impulse *= (float) Math.exp(-1.5f * delta);
			// xOffset from 0 to 1 swings the eye by plus or minus 45 degrees, e.g. 0.75 adds 22.5;
			// yOffset from 0 to 1 lifts it from 1.5 to 4.5.
			eyeAngle = angle + (xOffset - 0.5f) * 90f;
			eyeHeight = 1.5f + 3f * yOffset;
		}
		double radians = Math.toRadians(eyeAngle);
		// z is up, so the up vector is (0, 0, 1).
		Matrix.setLookAtM(view, 0, CAMERA_DISTANCE * (float) Math.cos(radians), CAMERA_DISTANCE * (float) Math.sin(radians),
				eyeHeight, 0f, 0f, 2f, 0f, 0f, 1f);
		Matrix.multiplyMM(viewProjection, 0, projection, 0, view, 0);
	}

	/**
	 * Resets the model matrix first, so any earlier rotation or scale is dropped.
	 */
	private void translate(float x, float y, float z) {
		Matrix.setIdentityM(model, 0);
		Matrix.translateM(model, 0, x, y, z);
	}

	/**
	 * Turns the insect only about z, to its heading, then scales it evenly on all axes.
	 */
	private void placeInsect(Dragonfly insect) {
		Point3D point = insect.getCurrentPoint();
		translate(point.x, point.y, point.z);
		Matrix.rotateM(model, 0, insect.getCurrentRotation().z, 0f, 0f, 1f);
		Matrix.scaleM(model, 0, insect.getScale(), insect.getScale(), insect.getScale());
	}

	/**
	 * Multiplies in the current model matrix, so the model has to be placed before this is called.
	 */
	private void useFog(FogShader shader, int texture) {
		GLES20.glUseProgram(shader.getProgramID());
		Matrix.multiplyMM(matrix, 0, viewProjection, 0, model, 0);
		GLES20.glUniformMatrix4fv(shader.getView_proj_matrix(), 1, false, matrix, 0);
		GLES20.glUniform4fv(shader.getFogColor(), 1, fogColor, 0);
		GLES20.glUniform1f(shader.getFogDistance(), FOG_DISTANCE);
		GLES20.glUniform1f(shader.getFogStartDistance(), FOG_START);
		bindTexture(0, texture, shader.getsTexture());
	}

	/**
	 * All three time uniforms get the same value in seconds.
	 */
	private void useGround(GroundShader shader, int texture, float[] ambient, float time) {
		useFog(shader, texture);
		bindTexture(1, normalTexture, shader.getNormal());
		GLES20.glUniform1f(shader.getTimeX(), time);
		GLES20.glUniform1f(shader.getTimeY(), time);
		GLES20.glUniform1f(shader.getWavePhase(), time);
		GLES20.glUniform4fv(shader.getAmbientColor(), 1, ambient, 0);
		GLES20.glUniform1f(shader.getLightCoef(), lightCoef);
	}

	private void drawFogged(Model drawn, int texture, float x, float y, float z) {
		translate(x, y, z);
		useFog(fogShader, texture);
		draw(drawn, fogShader.getRm_Vertex(), fogShader.getRm_TexCoord0());
	}

	/**
	 * The alpha mask goes on unit 2, beside the diffuse texture on unit 0.
	 */
	private void drawAlphaTested(Model drawn, int texture, int alpha) {
		useFog(fogEATShader, texture);
		bindTexture(2, alpha, fogEATShader.getsAlpha());
		draw(drawn, fogEATShader.getRm_Vertex(), fogEATShader.getRm_TexCoord0());
	}

	private void drawDeco(Model drawn, GroundDecoShader shader) {
		// The first uv pair scrolls the bump layers, the second places the diffuse texture.
		drawn.vertices.position(5);
		GLES20.glVertexAttribPointer(shader.getRm_TexCoord_diffuse(), 2, GLES20.GL_FLOAT, false, FLOATS_PER_VERTEX * 4, drawn.vertices);
		GLES20.glEnableVertexAttribArray(shader.getRm_TexCoord_diffuse());
		// draw moves the buffer's position for its own pointers, so this pointer has to be set
		// first; it keeps the offset of 5 it was given.
		draw(drawn, shader.getRm_Vertex(), shader.getRm_TexCoord0());
	}

	/**
	 * Sends view times model and the projection as separate uniforms. The tint goes in as the
	 * ambient colour, so dust takes the scene's ambient and fireflies their chosen colour.
	 */
	private void drawSprite(int texture, float[] tint, float scale, float x, float y, float z) {
		translate(x, y, z);
		Matrix.multiplyMM(matrix, 0, view, 0, model, 0);
		GLES20.glUseProgram(fireflyShader.getProgramID());
		GLES20.glUniformMatrix4fv(fireflyShader.getProjection(), 1, false, projection, 0);
		GLES20.glUniformMatrix4fv(fireflyShader.getWorldView(), 1, false, matrix, 0);
		GLES20.glUniform1f(fireflyShader.getScale(), scale);
		GLES20.glUniform1f(fireflyShader.getFogDistance(), FOG_DISTANCE);
		GLES20.glUniform1f(fireflyShader.getFogStartDistance(), FOG_START);
		GLES20.glUniform4fv(fireflyShader.getFogColor(), 1, fogColor, 0);
		GLES20.glUniform4fv(fireflyShader.getAmbientColor(), 1, tint, 0);
		bindTexture(0, texture, fireflyShader.getsTexture());
		draw(spriteModel, fireflyShader.getRm_Vertex(), fireflyShader.getRm_TexCoord0());
	}

	/**
	 * The position reads from float 0 and the first uv from float 3 of each 7-float vertex, with a
	 * 28-byte stride.
	 */
	private void draw(Model drawn, int vertexAttrib, int texCoordAttrib) {
		drawn.vertices.position(0);
		GLES20.glVertexAttribPointer(vertexAttrib, 3, GLES20.GL_FLOAT, false, FLOATS_PER_VERTEX * 4, drawn.vertices);
		GLES20.glEnableVertexAttribArray(vertexAttrib);
		drawn.vertices.position(3);
		GLES20.glVertexAttribPointer(texCoordAttrib, 2, GLES20.GL_FLOAT, false, FLOATS_PER_VERTEX * 4, drawn.vertices);
		GLES20.glEnableVertexAttribArray(texCoordAttrib);
		GLES20.glDrawArrays(GLES20.GL_TRIANGLES, 0, drawn.vertexCount);
	}

	/**
	 * The sampler uniform applies to the program in use, so a program must already be in use when
	 * this is called.
	 */
	private static void bindTexture(int unit, int texture, int sampler) {
		GLES20.glActiveTexture(GLES20.GL_TEXTURE0 + unit);
		GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, texture);
		GLES20.glUniform1i(sampler, unit);
	}

	/**
	 * Loads a texture on the GL thread in place of the old one; before the surface exists,
	 * onSurfaceCreated loads it.
	 */
	private int reload(int oldTexture, String assetName) {
		// 0 means nothing has been loaded yet, as on the first load.
		if (oldTexture != 0)
			GLES20.glDeleteTextures(1, new int[] { oldTexture }, 0);
		return loadTexture(assetName);
	}

	/**
	 * Positions spread over a disc of the given radius, at least minX away from the path (x = 0).
	 */
	private static float[][] scatter(int count, float minX, float radius, long seed) {
		Random random = new Random(seed);
		float[][] positions = new float[count][];
		for (int i = 0; i < count; i++) {
			double a = random.nextDouble() * 2 * Math.PI;
			// The square root spreads points evenly over the disc's area instead of bunching them
			// at its centre.
			float r = (float) Math.sqrt(random.nextDouble()) * radius;
			float x = r * (float) Math.cos(a);
			// Points too close to the path are pushed out by minX on their own side, e.g. x = 1.5
			// with minX 4 becomes 5.5, so x can exceed the radius.
			if (Math.abs(x) < minX)
				x = Math.copySign(minX + Math.abs(x), x);
			positions[i] = new float[] { x, r * (float) Math.sin(a) };
		}
		return positions;
	}

	/**
	 * A closed flight around (x, y) of the given radius at the given height, dipping to lowest at
	 * one point; below Dragonfly's height threshold the insect lands there.
	 */
	private static Spline3D loop(float x, float y, float radius, float height, float lowest) {
		// Control points lie east, north, west and south of the centre; the north point is 1
		// higher, the south 0.5 higher, and the west one drops to lowest.
		return new Spline3D(new Point3D(x + radius, y, height), new Point3D(x, y + radius, height + 1f),
				new Point3D(x - radius, y, lowest), new Point3D(x, y - radius, height + 0.5f));
	}

	public void setAutoRotate(boolean autoRotate) {
		this.autoRotate = autoRotate;
	}

	public void setSpeed(int speed) {
		this.speed = speed;
	}

	/**
	 * ground is a variant suffix, e.g. "2" loads ground2.pkm.
	 */
	public void setGroundTexture(String ground) {
		this.ground = ground;
		if (surfaceCreated)
			groundTexture = reload(groundTexture, "ground" + ground + ".pkm");
	}

	/**
	 * Unlike ground, stem is the whole asset name.
	 */
	public void setStemTexture(String stem) {
		this.stem = stem;
		if (surfaceCreated)
			stemTexture = reload(stemTexture, stem);
	}

	public void setTimeOfDay(Prefs.TimeOfDay timeOfDay) {
		this.timeOfDay = timeOfDay;
	}

	public void setFirefliesColor(int firefliesColor) {
		this.firefliesColor = firefliesColor;
	}

	public void setLanterns(boolean lanterns) {
		this.lanterns = lanterns;
	}

	public void setVegetation(boolean vegetation) {
		this.vegetation = vegetation;
	}

	public void setLeaves(boolean leaves) {
		this.leaves = leaves;
	}

	public void setInsects(boolean insects) {
		this.insects = insects;
	}

	public void setRays(boolean rays) {
		this.rays = rays;
	}

	public void setDust(boolean dust) {
		this.dust = dust;
	}

	/**
	 * lanternType is a base name that serves both the .bin model and the .pkm texture.
	 */
	public void setLanternType(String lanternType) {
		this.lanternType = lanternType;
		if (surfaceCreated) {
			lanternModel = loadModel(lanternType + ".bin");
			lanternTexture = reload(lanternTexture, lanternType + ".pkm");
		}
	}

	public void setPath(boolean path) {
		this.path = path;
	}

	public void setRailings(boolean railings) {
		this.railings = railings;
	}

	public void setRailingsType(int railingsType) {
		this.railingsType = railingsType;
		if (surfaceCreated) {
			railingsModel = loadModel(RAILINGS[railingsType].getModelName());
			railingsTexture = reload(railingsTexture, RAILINGS[railingsType].getTextureName());
		}
	}

	/**
	 * A path without a shadow keeps any earlier shadow texture, which onDrawFrame leaves undrawn
	 * because it checks getShadow.
	 */
	public void setPathType(int pathType) {
		this.pathType = pathType;
		if (surfaceCreated) {
			PathConfig config = PATHS[pathType];
			pathModel = loadModel(config.getModelName());
			pathTexture = reload(pathTexture, config.getTextureName());
			if (config.getShadow())
				pathShadowTexture = reload(pathShadowTexture, config.getShadowTextureName());
		}
	}

	public void setRailingsPosition(Prefs.RailingsPosition railingsPosition) {
		this.railingsPosition = railingsPosition;
	}

	public void setCameraMode(Prefs.CameraMode cameraMode) {
		this.cameraMode = cameraMode;
	}

	public void setRotationImpulse(boolean rotationImpulse) {
		this.rotationImpulse = rotationImpulse;
	}

	/**
	 * A swipe: the camera turns the way it went and, with the rotation impulse on, speeds up for a
	 * while.
	 */
	public void changeSpeed(float dx) {
		// direction follows the swipe even when the impulse is off; e.g. dx -10 with the impulse
		// on sets -1 and adds 2 degrees a second.
		direction = Math.signum(dx);
		if (rotationImpulse)
			impulse += Math.abs(dx) / 5f;
	}

	public void setBatteryLevel(float batteryLevel) {
		this.batteryLevel = batteryLevel;
	}
}
