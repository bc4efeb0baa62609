/*
 * Builds and drives the M3G 3D scene and the 2D overlay for a ball game played on a grid of cells.
 * init loads images, sets up the camera, the light, textures, appearances and a World holding a
 * star and planet backdrop, then init2 aims the camera; loadLevel later rebuilds the level, ball
 * and invisible-cell meshes and applies per-level offsets. Each frame the camera setters rewrite
 * iCamTransform, updateDrugs may skew it, paint renders the World and then immediate-mode meshes,
 * and draw2D overlays text for the current game state. Ball helpers test neighbouring cells
 * through Level.getCell, using direction codes ±1, ±2 and ±3 for the X, Y and Z axes with the sign
 * giving the direction. All state is static and shared with Logic, Level, qEngine and Visual.
 */
import java.util.Random;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.m3g.Appearance;
import javax.microedition.m3g.Background;
import javax.microedition.m3g.Camera;
import javax.microedition.m3g.CompositingMode;
import javax.microedition.m3g.Graphics3D;
import javax.microedition.m3g.Group;
import javax.microedition.m3g.Image2D;
import javax.microedition.m3g.Light;
import javax.microedition.m3g.Material;
import javax.microedition.m3g.Mesh;
import javax.microedition.m3g.PolygonMode;
import javax.microedition.m3g.Sprite3D;
import javax.microedition.m3g.Texture2D;
import javax.microedition.m3g.Transform;
import javax.microedition.m3g.TriangleStripArray;
import javax.microedition.m3g.VertexArray;
import javax.microedition.m3g.VertexBuffer;
import javax.microedition.m3g.World;

public class Scene {

	public static float displaceS = 0.0f;
	
	/**
	 * Filled by init from the "/g" stream; drawLifesBallImage, drawKey and the scores table draw
	 * them.
	 */
	public static Image
			_imgBall,
			_imgKeyOn,
			_imgKeyOff,
			_imgSeparator,
			_imgMenu,
			_imgPause;

	/**
	 * Graphics3D singleton obtained in init; every camera setter pushes iCamTransform into it, and
	 * paint binds it to the LCDUI Graphics each frame.
	 */
	public static Graphics3D iG3D;
	/**
	 * Retained-mode root holding iCamera as its active camera, the star and planet groups, the
	 * black background and the ambient light; paint renders it before the immediate-mode meshes.
	 */
	public static World world;
	
	// Stars: 
	public static Camera 		starsCam = new Camera();
	/**
	 * Both group transforms are scaled by 128 in init, so a sprite offset of 1 becomes 128 world
	 * units.
	 */
	public static Transform 	starsTrans = new Transform();
	public static Transform 	planetsTrans = new Transform();
	public static Group 		starsGroup = new Group();
	public static Group 		planetsGroup = new Group();
	public static Transform 	newCamTrans;
	public static Camera 		cam = new Camera();
	/**
	 * Ball texture with alpha blending; paint draws the ball buffers with this appearance.
	 */
	public static Appearance 	starsAppearance = new Appearance();
	public static PolygonMode 	starsPolyMode = new PolygonMode();
	public static CompositingMode starsCm = new CompositingMode();

	// ==============================================================
	public static Camera 	iCamera;
	private static Light 	iLight;
	private static float 	iAngle 					= 0;
	
	/**
	 * Tilt in degrees subtracted from the X rotation in both third-person camera setters and in
	 * setCameraAnglesThirdPerson.
	 */
	public static float 	iCamAngle				= 30;
	public static float 	iCamAngleMultiplier		= 2;
	/**
	 * Level mesh transform; init hands this same object to qEngine._Transform, so updateTransform
	 * changes what paint uses for qmesh.
	 */
	public static Transform iTransform 				= new Transform();
	public static Transform iCamTransform;
	/**
	 * Distance from the target along the camera's local Z axis, used by updateTargetedCamera and
	 * by setCameraThirdPerson().
	 */
	public static float 	iCamRadius              = 1000.0f;
	/**
	 * Scratch row-major 4x4 matrix shared by the camera setters; indices 2, 6 and 10 hold the
	 * camera's Z axis and 3, 7 and 11 its translation.
	 */
	public static float[] 	iCamTrans 				= new float[16];
	public static float 	iCamIncrement 			= 0.5f;
	/**
	 * Orbit target for updateTargetedCamera, added as given with no cell-to-world scaling.
	 */
	public static float 	iCamTargetX	    		= 0.0f;
	public static float 	iCamTargetY	    		= 0.0f;
	public static float 	iCamTargetZ	    		= 0.0f;
	/**
	 * Euler angles in degrees, written by updateCameraAngles or setCameraAnglesThirdPerson;
	 * rotateTargetedIdentityCamera applies them in Y, Z, X order, and the default Y of 180 matches
	 * the starting rotation set in init.
	 */
	public static float 	iCamAngleX  			= 0.0f;
	public static float 	iCamAngleY  			= 180.0f;
	public static float  	iCamAngleZ	    		= 0.0f;
	public static int 		iTimeElapsed			= 0;
	public static int 		iTimeStart				= 0;
	public static int 		iRealTimeStart			= 0;
	public static int 		iTimeDiscrete			= 0;
	
	// State start flag
	public static boolean 	bIsJustPaused			= false;
	
	// Camera movement during transitions vars
	public static float 	BALL_START_RADIUS 		= 1000.0f;
	public static float 	BALL_CAM_RADIUS 		= 1000.0f;
	public static float 	WORLD_CAM_RADIUS		= 2000.0f;
    public static float 	MAX_CAM_RADIUS 			= 6000.0f;
    public static float 	MIN_CAM_RADIUS 			= 200.0f;
    public static float		fCamRadiusDisplace		= 0.0f;
	public static boolean 	bIsCamMoving			= false;
	public static float  	iTimeCamMoving			= 0.0f;
	public static int 		iCamMovement			= 1;
	
	public static Background	iBackground				= new Background();
	
	// Invisible cells runtime
	public static boolean 	bIsInvCellsRenderable 	= false;
	public static boolean 	bIsInvCellsDelay 		= false;
	public static int 		iTimeInvCellsDissapear 	= 1000;
	public static int 		iTimeInvCellsStart 		= 0;
	
	// Drugged effect runtime
	public static boolean 	bIsDrugged 				= false;
	public static int 		DRUGGED_TIME 			= 15 * 1000;
	/**
	 * Starting one full period in the past means updateDrugs sees iTimeDruggedStart + DRUGGED_TIME
	 * = 0, which is not greater than a gameplay time of 0, so the effect stays off until a new
	 * start time is stored.
	 */
	public static int 		iTimeDruggedStart 		= -DRUGGED_TIME;
	public static int 		iTimeDruggedRemain		= 0;
	
	// Destroying runtime
	public static int 		DESTROY_TIME 			= 1000;
	public static int 		iTimeDestoryStart 		= -DESTROY_TIME;
	public static boolean 	bIsDestroying 			= false;
	
	// Start overview time
	public static int 		iTimeLevelOverviewStart = 0;
	public static int 		TIME_LEVEL_OVERVIEW_DELAY = 1000;

	/**
	 * Forty point sprites created by initStars; starsEffect highlights one at a time.
	 */
	public static Sprite3D[] stars = new Sprite3D[40];
	/**
	 * Two larger sprites cropped from the level texture by initPlanets.
	 */
	public static Sprite3D[] planets = new Sprite3D[2];
	public static Transform[] starsTransform = new Transform[stars.length];
	public static Transform[] planetsTransform = new Transform[planets.length];
	/**
	 * Step added to or subtracted from the wobble offsets on each drugged updateDrugs call; the
	 * offsets accumulate and are not reset there.
	 */
	public static float druggingStrength = 0.01f;
	public static float fCamDisturbeX = 0.0f;
	public static float fCamDisturbeY = 0.0f;

    /**
     * Scratch values for rotBallToPos: angles in radians and the scaled sine and cosine deltas of
     * the last step.
     */
    public static double curAngleRad, prevAngleRad, SIN, COS;
	/**
	 * Index of the star highlighted last; the next starsEffect call returns it to the plain crop.
	 */
	public static int prevStar = 0;
	// Cached values
	public static int 		_iCachedTimeLeft 		= -1;
	public static byte[] 	_CacheLevelTimeLeftText;
	public static int 		_iCacheLevelScores = -1;
	public static byte[] 	_CacheLevelScoresText;
	public static int 		_iCacheLifes    		= -1;
	public static byte[] 	_CachedLifesText;
	public static int 		_iCacheLevelTextLength  = 0;
	/**
	 * Holds the level name copied in by loadLevel; _iCacheLevelTextLength gives the number of
	 * bytes in use.
	 */
	public static byte[] 	_CacheLevelText 		= new byte[30];

	// Scores counters
	public static int _iBonusCounter = 0;
	public static int _iMEGABonusCounter = 0;
	public static byte[] _BonusCounterText;
	public static byte[] _MEGABonusCounterText;
	public static byte[] _TotalScoresText;

	static int FX_bonus_counter = 0;
	static int FX_Y = 160;
	static int FX_dy = 8;
	public static int iPointsNum = 0;
	
	public static byte[] axis = new byte[2];
	public static int[] k = new int[2];
	
	// Global bonuses displacement
	public static float	 	iBonusesDispX;
	public static float	 	iBonusesDispY;
	public static float		iBonusesDispZ;

	public static float	 	jBonusesDispX = 0;
	public static float	 	jBonusesDispY = 0;
	public static float		jBonusesDispZ = 0;

	
	/**
	 * Reassigned in init: first built with the level texture and handed to qEngine, then rebuilt
	 * with the ball texture; the second one stays here and getMesh uses it.
	 */
	private static Appearance iAppearance;
	private static Material iMaterial		= new Material();
	private static Image iImage;
	private static Image levelImage;


	public static int _iCellW   = 5;
	public static int _iCellH   = 3;
	public static byte[]  _xz_xBorders 		= {2, 2, 1, 3, 0, 4};
	public static byte[]  _xz_zBorders 		= {2, 2, 1, 2, 0, 2, 1, 2, 2, 2};
	public static final float[] _xyz = {0.0f, 0.0f, 0.0f};
	public static float _fScale 			= 1.0f;
	public static int _iParts 				= 1;

	/**
	 * Seeded from the clock, so star placement and the highlight order differ from run to run.
	 */
	static Random _rnd = new Random(System.currentTimeMillis());

	public static bMesh 		   bmesh        =  new bMesh();
	/**
	 * Ten geometry slots, allocated in init and filled by Level.loadBinaryGeometry.
	 */
	public static bGeometry[] 		bgeometry   = new bGeometry[10];
	public static qMesh        	   qmesh        =  new qMesh();
	public static qMesh        	   invmesh        =  new qMesh();
	public static final int TEST_COUNT = 4;

	
	/**
	 * Runs once at start-up in a fixed sequence, calling Load.nextLoadPhase between stages:
	 * images, camera and light, textures and appearances, level geometry, the World graph,
	 * backdrop sprites, then init2. Failures in setGeometrySize and in World building are printed
	 * and swallowed; any other exception propagates to the caller.
	 */
	public static void init() throws Exception {
		// === Load images
		Utils.setFileStream("/g");
		_imgSeparator = Utils.loadImage();
		_imgBall = Utils.loadImage();
		_imgKeyOn = Utils.loadImage();
		_imgKeyOff = Utils.loadImage();
		
		// =========================== CAMERA AND LIGHTS
		iG3D = Graphics3D.getInstance();		
		Load.nextLoadPhase();

		// Setup camera properties
		iCamera = new Camera();		
		// 60-degree field of view, aspect 240/320 = 0.75, near plane 400 and far plane 10000 world
		// units; a cell is 256 units wide (see updateTransform), so geometry closer than about
		// 1.56 cells is clipped.
		iCamera.setPerspective(60.0f, 240.0f/320.f, 400, 10000);		
		// Set up some initial values for the view matrix.
		iCamTransform = new Transform();
		iCamTransform.postRotate(180.0f, 0.0f, 1.0f, 0.0f);

		// A throwaway camera with an identity transform fills Graphics3D until the first camera
		// setter replaces it.
		iG3D.setCamera(new Camera(), new Transform());			
		
		// Setup lights
		iLight = new Light();
		iLight.setColor(0xFFFFFF);
		iLight.setIntensity(3.75f);
		// In AMBIENT mode the light's direction and spot angle have no effect; it brightens every
		// lit surface evenly at intensity 3.75.
		iLight.setMode(Light.AMBIENT);
		iLight.setSpotAngle(45.0f);
		iG3D.resetLights();
		// Immediate-mode renders in paint use this light; the same Light node is also added to the
		// World below.
		iG3D.addLight(iLight, iCamTransform);
		
		// Background
		iBackground.setColor(0x000000);

		// Initialize geometry model
		for (int j = 0; j < bgeometry.length; j++) {
			bgeometry[j] = new bGeometry();
		}


		iImage = Dev.images[3];
		levelImage = Dev.images[6];
	    
		// Both images are RGBA; img2D feeds the ball appearance and the star sprites, levelImg2D
		// the level appearances and the planet sprites.
		Image2D img2D = new Image2D(Image2D.RGBA, iImage);
		Image2D levelImg2D = new Image2D(Image2D.RGBA, levelImage);
	    
	    Texture2D texture = new Texture2D(img2D);
	    texture.setBlending(Texture2D.FUNC_REPLACE);

		Texture2D levelTexture = new Texture2D(levelImg2D);
	    // Nearest filtering keeps cell texels sharp, and clamping stops texture coordinates at the
	    // image edge from wrapping to the opposite side.
	    levelTexture.setFiltering(Texture2D.FILTER_NEAREST, Texture2D.FILTER_NEAREST);
	    levelTexture.setWrapping(Texture2D.WRAP_CLAMP, Texture2D.WRAP_CLAMP);

	    
	    // Set compositing mode on
        CompositingMode _compositeM = new CompositingMode();
        _compositeM.setDepthTestEnable(true);
        _compositeM.setDepthWriteEnable(true);
        // With threshold 1.0 only fragments whose alpha is fully 1 pass the alpha test, so partly
        // transparent texels are discarded instead of blended, and depth writes come only from
        // opaque texels.
        _compositeM.setAlphaThreshold(1.0f);
	    
        CompositingMode invCompositeM = new CompositingMode();
        // Alpha blending for the invisible-cell mesh only.
        invCompositeM.setBlending(CompositingMode.ALPHA);
        
	    // ================================= Create material group
	    iMaterial.setColor(Material.DIFFUSE, 0xFFFFFFFF);
	    iMaterial.setColor(Material.SPECULAR, 0xFFFFFFFF);
        iMaterial.setShininess(100.0f);
        
        iAppearance = new Appearance();
    	iAppearance.setTexture(0, levelTexture);
        iAppearance.setMaterial(iMaterial);
        iAppearance.setCompositingMode(_compositeM);
        
        // qEngine shares this appearance and iTransform for the level mesh; the invisible cells
        // get their own appearance with the same texture and material but blended compositing.
        qEngine._Appearance = iAppearance;
        qEngine.invCellseAppearance = new Appearance();
        qEngine.invCellseAppearance.setTexture(0, levelTexture);
        qEngine.invCellseAppearance.setMaterial(iMaterial);
        qEngine.invCellseAppearance.setCompositingMode(invCompositeM);
        
        qEngine._Transform = iTransform;
		qEngine.invCellsTransform = new Transform();

		// ================================= Create appearence
        iAppearance = new Appearance();
    	iAppearance.setTexture(0, texture);
        iAppearance.setMaterial(iMaterial);
        iAppearance.setCompositingMode(_compositeM);

		// ================================= Create mesh
		bmesh._Appearance = iAppearance;

		// Same ball texture as iAppearance but alpha-blended; paint uses it for bmesh.
		starsAppearance.setTexture(0, texture);
		starsCm.setBlending(CompositingMode.ALPHA);
		starsAppearance.setCompositingMode(starsCm);

		Load.nextLoadPhase();

		// Load level geometry.
		Level.loadBinaryGeometry(bgeometry);
		try {
			// Uses index 9 and Level.ballScale on all three axes.
			bmesh.setGeometrySize(9, Level.ballScale,Level.ballScale,Level.ballScale);
			Load.nextLoadPhase();
		} catch (Exception e) {
			e.printStackTrace();
		}

		try {
			world = new World();
			// The camera node carries iCamTransform, so World rendering starts from the same view
			// as the immediate-mode calls.
			iCamera.setTransform(iCamTransform);
			world.addChild(iCamera);
			world.setActiveCamera(iCamera);
			world.addChild(starsGroup);
			world.addChild(planetsGroup);
			world.setBackground(iBackground);
			world.addChild(iLight);

			starsTrans.setIdentity();
			// Scaling both groups by 128 spreads the backdrop sprites far beyond the level.
			starsTrans.postScale(128.0f, 128.0f, 128.0f);
			planetsTrans.setIdentity();
			planetsTrans.postScale(128.0f, 128.0f, 128.0f);
			starsGroup.setTransform(starsTrans);
			planetsGroup.setTransform(planetsTrans);

		} catch (Exception e) {
			System.out.println("Exception CREATING WORLD");
			e.printStackTrace();
		}

		// Stars use the ball texture sheet and planets the level sheet; both need
		// qEngine._Appearance, which is set above.
		initStars(img2D);
		initPlanets(levelImg2D);

		Load.nextLoadPhase();
		
		init2();
	}

	/**
	 * Resets qEngine, aims the camera at the middle of the ball's cell (offset 0.5 on X and Y) and
	 * recomputes the level transform. It needs init to have created iCamTransform and iG3D.
	 */
	public static void init2() {
		qEngine.reset();
		setCameraCenter(Level.ballPosX + 0.5f, Level.ballPosY + 0.5f, Level.ballPosZ);
		updateTransform();
		if (_xyz[0] != _xyz[1] || _xyz[1] != _xyz[2] || _xyz[0] != 0.0f) {
			updateTransform();
		}	
	}
	
	/**
	 * Chooses the camera rotation from the ball's two direction codes in Logic._posBall[5] and
	 * [3], then places the camera iCamRadius along its own Z axis from the ball's cell. A pair
	 * with no case, such as two codes on the same axis, leaves the rotation at identity.
	 */
	public static void setCameraThirdPerson() {
		iCamTransform.setIdentity();
		iCamAngleMultiplier = 0.0f;
		switch (Logic._posBall[5]) {
		case -3:
			switch (Logic._posBall[3]) {
			case -2:
				iCamTransform.postRotate(-90.0f, 0.0f, 1.0f, 0.0f);
				iCamTransform.postRotate(180.0f - iCamAngle + 90.0f, 1.0f, 0.0f, 0.0f);
				break;
			case -1:
				iCamTransform.postRotate(-90.0f, 0.0f, 1.0f, 0.0f);
				iCamTransform.postRotate(180.0f - iCamAngle, 1.0f, 0.0f, 0.0f);
				break;
			case 1:
				iCamTransform.postRotate(-90.0f, 0.0f, 1.0f, 0.0f);
				iCamTransform.postRotate(180.0f - iCamAngle + 180.0f, 1.0f, 0.0f, 0.0f);
				break;
			case 2:
				iCamTransform.postRotate(-90.0f, 0.0f, 1.0f, 0.0f);
				iCamTransform.postRotate(90.0f - iCamAngle, 1.0f, 0.0f, 0.0f);
				break;
			}
			break;
		case -2:
			switch (Logic._posBall[3]) {
			case -3:
				iCamTransform.postRotate(90.0f, 0.0f, 0.0f, 1.0f);
				iCamTransform.postRotate(-iCamAngle, 1.0f, 0.0f, 0.0f);
				break;
			case -1:
				iCamTransform.postRotate(90.0f, 0.0f, 0.0f, 1.0f);
				iCamTransform.postRotate(-270.0f - iCamAngle, 1.0f, 0.0f, 0.0f);
				break;
			case 1:
				iCamTransform.postRotate(90.0f, 0.0f, 0.0f, 1.0f);
				iCamTransform.postRotate(-90.0f - iCamAngle, 1.0f, 0.0f, 0.0f);
				break;
			case 3:
				iCamTransform.postRotate(90.0f, 0.0f, 0.0f, 1.0f);
				iCamTransform.postRotate(180.0f - iCamAngle, 1.0f, 0.0f, 0.0f);
				break;
			}
			break;
		case -1:
			switch (Logic._posBall[3]) {
			case -3:
				iCamTransform.postRotate(-iCamAngle, 1.0f, 0.0f, 0.0f);
				break;
			case -2:
				iCamTransform.postRotate(-iCamAngle - 90.0f, 1.0f, 0.0f, 0.0f);
				break;
			case 2:
				iCamTransform.postRotate(-iCamAngle - 90.0f - 180.0f, 1.0f, 0.0f, 0.0f);
				break;
			case 3:
				iCamTransform.postRotate(-iCamAngle - 90.0f - 90.0f, 1.0f, 0.0f, 0.0f);
				break;
			}
			break;
		case 1:
			switch (Logic._posBall[3]) {
			case -3:
				iCamTransform.postRotate(180.0f, 0.0f, 0.0f, 1.0f);
				iCamTransform.postRotate(-iCamAngle, 1.0f, 0.0f, 0.0f);
				break;
			case -2:
				iCamTransform.postRotate(180.0f, 0.0f, 0.0f, 1.0f);
				iCamTransform.postRotate(-iCamAngle + 180.0f - 90.0f, 1.0f, 0.0f, 0.0f);
				break;
			case 2:
				iCamTransform.postRotate(180.0f, 0.0f, 0.0f, 1.0f);
				iCamTransform.postRotate(-iCamAngle + 180.0f + 90.0f, 1.0f, 0.0f, 0.0f);
				break;
			case 3:
				iCamTransform.postRotate(180.0f, 0.0f, 0.0f, 1.0f);
				iCamTransform.postRotate(-iCamAngle + 180.0f, 1.0f, 0.0f, 0.0f);
				break;
			}
			break;
		case 2:
			switch (Logic._posBall[3]) {
			case -3:
				iCamTransform.postRotate(-90.0f, 0.0f, 0.0f, 1.0f);
				iCamTransform.postRotate(-iCamAngle, 1.0f, 0.0f, 0.0f);
				break;
			case -1:
				iCamTransform.postRotate(-90.0f, 0.0f, 0.0f, 1.0f);
				iCamTransform.postRotate(-iCamAngle + 180.0f + 90.0f, 1.0f, 0.0f, 0.0f);
				break;
			case 1:
				iCamTransform.postRotate(-90.0f, 0.0f, 0.0f, 1.0f);
				iCamTransform.postRotate(-iCamAngle + 180.0f - 90.0f, 1.0f, 0.0f, 0.0f);
				break;
			case 3:
				iCamTransform.postRotate(-90.0f, 0.0f, 0.0f, 1.0f);
				iCamTransform.postRotate(180.0f - iCamAngle, 1.0f, 0.0f, 0.0f);
				break;
			}
			break;
		case 3:
			switch (Logic._posBall[3]) {
			case -2:
				iCamTransform.postRotate(90.0f, 0.0f, 1.0f, 0.0f);
				iCamTransform.postRotate(-90.0f - iCamAngle, 1.0f, 0.0f, 0.0f);
				break;
			case -1:
				iCamTransform.postRotate(90.0f, 0.0f, 1.0f, 0.0f);
				iCamTransform.postRotate(-360.0f - iCamAngle, 1.0f, 0.0f, 0.0f);
				break;
			case 1:
				iCamTransform.postRotate(90.0f, 0.0f, 1.0f, 0.0f);
				iCamTransform.postRotate(-180.0f - iCamAngle, 1.0f, 0.0f, 0.0f);
				break;
			case 2:
				iCamTransform.postRotate(90.0f, 0.0f, 1.0f, 0.0f);
				iCamTransform.postRotate(90.0f - iCamAngle, 1.0f, 0.0f, 0.0f);
				break;
			}
			break;
		}
        // Example: identity rotation, radius 1000, ball in cell (2, 3, 4) and no bonus offset give
        // a camera at (512, 768, 2024), because column 2 of an identity matrix is (0, 0, 1).
        iCamTransform.get(iCamTrans);
        // Translating centre of the camera
        iCamTrans[3] = iCamRadius * (iCamTrans[2]) + (Logic._posBall[0]) * 0x100 + iBonusesDispX;
        iCamTrans[7] = iCamRadius * (iCamTrans[6]) + (Logic._posBall[1]) * 0x100 + iBonusesDispY;
        iCamTrans[11] = iCamRadius * (iCamTrans[10]) + (Logic._posBall[2]) * 0x100 + iBonusesDispZ;
        iCamTransform.set(iCamTrans);
        // Only Graphics3D gets the new view here; paint copies iCamTransform into the World camera
        // before rendering.
        iG3D.setCamera(iCamera, iCamTransform);        
	}

	/**
	 * Stores the same orientation as setCameraThirdPerson as Euler angles instead of a matrix;
	 * each X value equals the one used there modulo 360 degrees, for example -360 - a there and -a
	 * here. Zeroing first means an unmatched pair leaves all three angles at 0.
	 */
	public static void setCameraAnglesThirdPerson() {
		iCamAngleX = 0;
		iCamAngleY = 0;
		iCamAngleZ = 0;
		
		switch (Logic._posBall[5]) 
		{
		case -3:
			switch (Logic._posBall[3]) {
			case -2:
				iCamAngleY = -90.0f;
				iCamAngleX = 270.0f - iCamAngle;
				break;
			case -1:
				iCamAngleY = -90.0f;
				iCamAngleX = 180.0f - iCamAngle;
				break;
			case 1:
				iCamAngleY = -90.0f;
				iCamAngleX = -iCamAngle;
				break;
			case 2:
				iCamAngleY = -90.0f;
				iCamAngleX = 90.0f - iCamAngle;
				break;
			}
			break;
		case -2:
			switch (Logic._posBall[3]) {
			case -3:
				iCamAngleZ = 90.0f;
				iCamAngleX = -iCamAngle;
				break;
			case -1:
				iCamAngleZ = 90.0f;
				iCamAngleX = -iCamAngle - 270.0f;
				break;
			case 1:
				iCamAngleZ = 90.0f;
				iCamAngleX = -iCamAngle - 90.0f;
				break;
			case 3:
				iCamAngleZ = 90.0f;
				iCamAngleX = -iCamAngle + 180.0f;
				break;
			}
			break;
		case -1:
			switch (Logic._posBall[3]) {
			case -3:
				iCamAngleX = -iCamAngle;
				break;
			case -2:
				iCamAngleX = -iCamAngle - 90.0f;
				break;
			case 2:
				iCamAngleX = -iCamAngle - 270.0f;
				break;
			case 3:
				iCamAngleX = -iCamAngle - 180.0f;
				break;
			}
			break;
		case 1:
			switch (Logic._posBall[3]) {
			case -3:
				iCamAngleZ = 180.0f;
				iCamAngleX = -iCamAngle;
				break;
			case -2:
				iCamAngleZ = 180.0f;
				iCamAngleX = 90.0f - iCamAngle;
				break;
			case 2:
				iCamAngleZ = 180.0f;
				iCamAngleX = 270 - iCamAngle;
				break;
			case 3:
				iCamAngleZ = 180.0f;
				iCamAngleX = 180.0f - iCamAngle;
				break;
			}
			break;
		case 2:
			switch (Logic._posBall[3]) {
			case -3:
				iCamAngleZ = -90.0f;
				iCamAngleX = -iCamAngle;
				break;
			case -1:
				iCamAngleZ = -90.0f;
				iCamAngleX = -iCamAngle + 270.0f;
				break;
			case 1:
				iCamAngleZ = -90.0f;
				iCamAngleX = -iCamAngle + 90.0f;
				break;
			case 3:
				iCamAngleZ = -90.0f;
				iCamAngleX = -iCamAngle + 180.0f;
				break;
			}
			break;
		case 3:
			switch (Logic._posBall[3]) {
			case -2:
				iCamAngleY = 90.0f;
				iCamAngleX = -iCamAngle - 90.0f;
				break;
			case -1:
				iCamAngleY = 90.0f;
				iCamAngleX = -iCamAngle;
				break;
			case 1:
				iCamAngleY = 90.0f;
				iCamAngleX = -iCamAngle - 180.0f;
				break;
			case 2:
				iCamAngleY = 90.0f;
				iCamAngleX = -iCamAngle + 90.0f;
				break;
			}
			break;
		}
	}
	
	/**
	 * Uses the same rotation table as setCameraThirdPerson(), but places the camera m units along
	 * its Z axis from the given cell coordinates Xn, Yn, Zn (scaled by 256) instead of from the
	 * ball at iCamRadius.
	 */
	public static void setCameraThirdPerson(float Xn, float Yn, float Zn, float m, float senseRad) {
		iCamTransform.setIdentity();
		iCamAngleMultiplier = 0.0f;
		switch (Logic._posBall[5]) {
		case -3:
			switch (Logic._posBall[3]) {
			case -2:
				iCamTransform.postRotate(-90.0f, 0.0f, 1.0f, 0.0f);
				iCamTransform.postRotate(180.0f - iCamAngle + 90.0f, 1.0f, 0.0f, 0.0f);
				break;
			case -1:
				iCamTransform.postRotate(-90.0f, 0.0f, 1.0f, 0.0f);
				iCamTransform.postRotate(180.0f - iCamAngle, 1.0f, 0.0f, 0.0f);
				break;
			case 1:
				iCamTransform.postRotate(-90.0f, 0.0f, 1.0f, 0.0f);
				iCamTransform.postRotate(180.0f - iCamAngle + 180.0f, 1.0f, 0.0f, 0.0f);
				break;
			case 2:
				iCamTransform.postRotate(-90.0f, 0.0f, 1.0f, 0.0f);
				iCamTransform.postRotate(90.0f - iCamAngle, 1.0f, 0.0f, 0.0f);
				break;
			}
			break;
		case -2:
			switch (Logic._posBall[3]) {
			case -3:
				iCamTransform.postRotate(90.0f, 0.0f, 0.0f, 1.0f);
				iCamTransform.postRotate(-iCamAngle, 1.0f, 0.0f, 0.0f);
				break;
			case -1:
				iCamTransform.postRotate(90.0f, 0.0f, 0.0f, 1.0f);
				iCamTransform.postRotate(-270.0f - iCamAngle, 1.0f, 0.0f, 0.0f);
				break;
			case 1:
				iCamTransform.postRotate(90.0f, 0.0f, 0.0f, 1.0f);
				iCamTransform.postRotate(-90.0f - iCamAngle, 1.0f, 0.0f, 0.0f);
				break;
			case 3:
				iCamTransform.postRotate(90.0f, 0.0f, 0.0f, 1.0f);
				iCamTransform.postRotate(180.0f - iCamAngle, 1.0f, 0.0f, 0.0f);
				break;
			}
			break;
		case -1:
			switch (Logic._posBall[3]) {
			case -3:
				iCamTransform.postRotate(-iCamAngle, 1.0f, 0.0f, 0.0f);
				break;
			case -2:
				iCamTransform.postRotate(-iCamAngle - 90.0f, 1.0f, 0.0f, 0.0f);
				break;
			case 2:
				iCamTransform.postRotate(-iCamAngle - 90.0f - 180.0f, 1.0f, 0.0f, 0.0f);
				break;
			case 3:
				iCamTransform.postRotate(-iCamAngle - 90.0f - 90.0f, 1.0f, 0.0f, 0.0f);
				break;
			}
			break;
		case 1:
			switch (Logic._posBall[3]) {
			case -3:
				iCamTransform.postRotate(180.0f, 0.0f, 0.0f, 1.0f);
				iCamTransform.postRotate(-iCamAngle, 1.0f, 0.0f, 0.0f);
				break;
			case -2:
				iCamTransform.postRotate(180.0f, 0.0f, 0.0f, 1.0f);
				iCamTransform.postRotate(-iCamAngle + 180.0f - 90.0f, 1.0f, 0.0f, 0.0f);
				break;
			case 2:
				iCamTransform.postRotate(180.0f, 0.0f, 0.0f, 1.0f);
				iCamTransform.postRotate(-iCamAngle + 180.0f + 90.0f, 1.0f, 0.0f, 0.0f);
				break;
			case 3:
				iCamTransform.postRotate(180.0f, 0.0f, 0.0f, 1.0f);
				iCamTransform.postRotate(-iCamAngle + 180.0f, 1.0f, 0.0f, 0.0f);
				break;
			}
			break;
		case 2:
			switch (Logic._posBall[3]) {
			case -3:
				iCamTransform.postRotate(-90.0f, 0.0f, 0.0f, 1.0f);
				iCamTransform.postRotate(-iCamAngle, 1.0f, 0.0f, 0.0f);
				break;
			case -1:
				iCamTransform.postRotate(-90.0f, 0.0f, 0.0f, 1.0f);
				iCamTransform.postRotate(-iCamAngle + 180.0f + 90.0f, 1.0f, 0.0f, 0.0f);
				break;
			case 1:
				iCamTransform.postRotate(-90.0f, 0.0f, 0.0f, 1.0f);
				iCamTransform.postRotate(-iCamAngle + 180.0f - 90.0f, 1.0f, 0.0f, 0.0f);
				break;
			case 3:
				iCamTransform.postRotate(-90.0f, 0.0f, 0.0f, 1.0f);
				iCamTransform.postRotate(180.0f - iCamAngle, 1.0f, 0.0f, 0.0f);
				break;
			}
			break;
		case 3:
			switch (Logic._posBall[3]) {
			case -2:
				iCamTransform.postRotate(90.0f, 0.0f, 1.0f, 0.0f);
				iCamTransform.postRotate(-90.0f - iCamAngle, 1.0f, 0.0f, 0.0f);
				break;
			case -1:
				iCamTransform.postRotate(90.0f, 0.0f, 1.0f, 0.0f);
				iCamTransform.postRotate(-360.0f - iCamAngle, 1.0f, 0.0f, 0.0f);
				break;
			case 1:
				iCamTransform.postRotate(90.0f, 0.0f, 1.0f, 0.0f);
				iCamTransform.postRotate(-180.0f - iCamAngle, 1.0f, 0.0f, 0.0f);
				break;
			case 2:
				iCamTransform.postRotate(90.0f, 0.0f, 1.0f, 0.0f);
				iCamTransform.postRotate(90.0f - iCamAngle, 1.0f, 0.0f, 0.0f);
				break;
			}
			break;
		}
		iCamTransform.get(iCamTrans);
		// Example: with m = 600 and Xn = 1.5 the X translation is 600 times the Z axis's X
		// component, plus 384, plus the bonus offset.
		iCamTrans[3] = m * (iCamTrans[2]) + (Xn) * 0x100 + iBonusesDispX;
		iCamTrans[7] = m * (iCamTrans[6]) + (Yn) * 0x100 + iBonusesDispY;
		iCamTrans[11] = m * (iCamTrans[10]) + (Zn) * 0x100 + iBonusesDispZ;
		iCamTransform.set(iCamTrans);
		iG3D.setCamera(iCamera, iCamTransform);
	}

	/**
	 * Keeps the current rotation and rewrites only the translation, so the camera looks at the
	 * target from iCamRadius along its local Z axis; every targeted setter ends here.
	 */
	public static void updateTargetedCamera() {
        iCamTransform.get(iCamTrans);
        // Translating centre of the camera
        iCamTrans[3] = iCamRadius * (iCamTrans[2]) + iCamTargetX + iBonusesDispX;
        iCamTrans[7] = iCamRadius * (iCamTrans[6]) + iCamTargetY + iBonusesDispY;
        iCamTrans[11] = iCamRadius * (iCamTrans[10]) + iCamTargetZ + iBonusesDispZ;
        iCamTransform.set(iCamTrans);
        iG3D.setCamera(iCamera, iCamTransform);
	}

	/**
	 * Pushes iCamTransform unchanged, for changes that have already moved the camera themselves.
	 */
	public static void updateFreeCamera() {
		iG3D.setCamera(iCamera, iCamTransform);
	}
	
	/**
	 * Changing the radius, or the centre below, re-runs updateTargetedCamera at once, so the
	 * camera never lags the stored values.
	 */
	public static void setCameraRadius(float m) {
		iCamRadius = m;
		updateTargetedCamera();
	}

	public static void setCameraCenter(float centerX, float centerY, float centerZ) {
		iCamTargetX = centerX;
		iCamTargetY = centerY;
		iCamTargetZ = centerZ;
		updateTargetedCamera();
	}
	
	/**
	 * Maps the ball's top direction Logic._posBall[4] to an axis and rotates the targeted camera
	 * about it by angle, with abs signed by the direction; because updateCameraAngles multiplies
	 * each axis component by the angle, abs scales it. Example: direction -2, angle 30 and abs 1
	 * give iCamAngleY = -30 before normalisation. Codes outside ±1..±3 leave the camera untouched.
	 */
	public static void rotateCameraAround(float angle, float abs) {
		float unChangeXYZ = 0.0f;
		// Also overwrites Level.ballDirTop as a side effect.
		Level.ballDirTop = (byte)Logic._posBall[4];
		switch (Level.ballDirTop) {
			case -3:
				rotateTargetedIdentityCamera(angle, unChangeXYZ, unChangeXYZ, -abs);
				break;
			case -2:
				rotateTargetedIdentityCamera(angle, unChangeXYZ, -abs, unChangeXYZ);
				break;
			case -1:
				rotateTargetedIdentityCamera(angle, -abs, unChangeXYZ, unChangeXYZ);
				break;
		    case 2:
				rotateTargetedIdentityCamera(angle, unChangeXYZ, abs, unChangeXYZ);
				break;
			case 1:
				rotateTargetedIdentityCamera(angle, abs, unChangeXYZ, unChangeXYZ);
				break;
			case 3:
				rotateTargetedIdentityCamera(angle, unChangeXYZ, unChangeXYZ, abs);
				break;
			default:
				break;
		}
	}

	public static void rotateCameraY(float angle) {
		// postRotate normalises the axis, so (0.5, 0.5, 0) turns about the diagonal between X and
		// Y rather than about Y alone.
		iCamTransform.postRotate(angle, 0.5f, 0.5f, 0.0f);
		updateTargetedCamera();
	}

	/**
	 * Rotates the camera in place about any axis without re-aiming it at the target.
	 */
	public static void rotateFreeCamera(float angle,float u, float v, float w) {
		iCamTransform.postRotate(angle, u, v, w);
		updateFreeCamera();
	}

	/**
	 * Draws the lives icon at the top-left corner; the full-screen clip undoes any clip a previous
	 * draw left behind.
	 */
	public static void drawLifesBallImage(Graphics iGraphics) {
		try {
			iGraphics.setClip(0, 0, Dev.W, Dev.H);	
			iGraphics.drawImage(_imgBall, 0, 1, 0);
		} catch (Exception e) {
			System.out.println("ERRORERRORERRORERROR");
		}
	}
	/**
	 * Draws one key icon, or two when Logic._iLevel is 19, stacked down from y = 45 with the off
	 * image's height plus 2 pixels between them. The first k minus Logic._CellCounterCur[5] icons
	 * use the on image. Example: two keys and a counter of 1 give one on icon then one off icon; a
	 * counter above k makes the difference negative, so every icon is off.
	 */
	public static void drawKey(Graphics iGraphics) {
		try {
			int y = 45, k = 2, i = _imgKeyOff.getHeight() + 2;
			if (Logic._iLevel != 19)
				k--;
				
			int KEYS_WASNT_FOUND = k - Logic._CellCounterCur[5];
			iGraphics.setClip(0, 0, Dev.W, Dev.H);
			
			for (int j = 0; j < k; j++) {
				iGraphics.drawImage(j < KEYS_WASNT_FOUND ? _imgKeyOn : _imgKeyOff, 5, y, 0);
				y += i;
			}
		} catch (Exception e) {
			System.out.println("ERRORERRORERRORERROR");
		}
	}

	/**
	 * Sets the Euler angles from axis and angle, then post-multiplies the rotation onto the
	 * current matrix, so repeated calls add up.
	 */
	public static void rotateTargetedCamera(float angle, float u, float v, float w) {
		updateCameraAngles(angle,u,v,w);
		iCamTransform.postRotate(angle, u, v, w);
		updateTargetedCamera();
	}
	
	/**
	 * Resets the ball's stored angles; when Level.currentLevel is 1 the ball starts rolled 90
	 * degrees about Z.
	 */
	public static void orientBallAtStart() {
		// Align ball with level layer
		Level.ballAngleX = 0.0f;
		Level.ballAngleY = 0.0f;
		Level.ballAngleZ = 0.0f;
		if (Level.currentLevel == 1)
			Level.ballAngleZ += 90.0f;
	}
	
	/**
	 * Writes angle into each selected axis; unselected axes keep their value.
	 */
	public static void setBallOrientation(float angle, boolean angleX, boolean angleY, boolean angleZ) {
		// Align ball with level layer
		if (angleX)
			Level.ballAngleX = angle;
		if (angleY)
			Level.ballAngleY = angle;
		if (angleZ)
			Level.ballAngleZ = angle;
	}
	
	/**
	 * Unlike rotateTargetedCamera, this rebuilds the rotation from scratch as Y, then Z, then X
	 * rotations, so the result depends only on this call's angle and axis.
	 */
	public static void rotateTargetedIdentityCamera(float angle, float u, float v, float w) {
		updateCameraAngles(angle, u, v, w);
		iCamTransform.setIdentity();
		iCamTransform.postRotate(iCamAngleY, 0.0f, 1.0f, 0.0f);
		iCamTransform.postRotate(iCamAngleZ, 0.0f, 0.0f, 1.0f);
		iCamTransform.postRotate(iCamAngleX, 1.0f, 0.0f, 0.0f);
		updateTargetedCamera();	
	}
	
	/**
	 * Draws the 2D overlay for the current Logic state on top of the 3D frame. Message states
	 * print fixed text ids, the scores table lays out bonus, time and score rows, and every other
	 * state draws the gameplay HUD, which refreshes the cached time-left and score texts that the
	 * scores table reuses.
	 */
	public static void draw2D(Graphics iGraphics) {
		int width = Dev.W;
		int height = Dev.H;
		iGraphics.setClip(0, 0, width, height);
		switch (Logic._iStateID) {
			case Logic.STATE_TIMEOUT:
				Dev.drawText(Fonts.FONT_GAME, 31, width/2, height/2 - 8, Dev.AA_CENTER);
				break;
			case Logic.STATE_OUT_OF_SPACE:
				Dev.drawText(Fonts.FONT_GAME, 32, width/2, height/2 - 8, Dev.AA_CENTER);
				break;
			case Logic.STATE_EAGLES:
			case Logic.STATE_DEATH:
				// Level name
				Dev.drawText(Fonts.FONT_GAME, _CacheLevelText, 0, _iCacheLevelTextLength, width/2, height/2 - 8, Dev.AA_BOTTOM);
				// Prompt continue
				Dev.drawText(Fonts.FONT_GAME, 35, width/2, height/2 + 8, Dev.AA_TOP);
				{
					Dev.drawText(Fonts.FONT_GAME, 38, width/2 - 10, 15, Dev.AA_CENTER);
					Dev.drawText(Fonts.FONT_GAME, Dev.NumToText(Logic._iLevel + 1), width/2 + 40, 15, Dev.AA_CENTER);
				}
				break;
			case Logic.STATE_LEVEL_COMPLETED:
				Dev.drawText(Fonts.FONT_GAME, 38, width/2, height/2 - 12, Dev.AA_CENTER);
				Dev.drawText(Fonts.FONT_GAME, 29, width/2, height/2 + 12, Dev.AA_CENTER);
				Dev.drawContinue_str(iGraphics);
				Dev.drawMenu_str(iGraphics);
				break;
			case Logic.STATE_WIN:
				if (Logic._bPractice) {
					Dev.drawText(Fonts.FONT_GAME, 74, width/2, height/2 - 12, Dev.AA_CENTER);
					Dev.drawText(Fonts.FONT_GAME, 29, width/2, height/2 + 12, Dev.AA_CENTER);
				} else {
					Dev.drawText(Fonts.FONT_GAME, 33, width/2, height/2 - 8, Dev.AA_CENTER);
				}
				break;
			case Logic.STATE_GAME_OVER:
				Dev.drawText(Fonts.FONT_GAME, 34, width / 2, height/2 - 8, Dev.AA_CENTER);
				break;
			case Logic.STATE_SCORES_TABLE:
				// Rows are height/12 apart and start half a row lower; on a 320-pixel screen distY
				// is 26 and the first row sits at y = 39. Labels start one 11-pixel cell from the
				// left edge, and numbers end one cell from the right edge.
				final int cellWidth = 11, border = cellWidth, distY = height / 12, right_border = width - border;
				int y = distY + (distY / 2);

				Logic._iBonusesNumber = Logic._CellCounter[10];
				Logic._iMEGABonusesNumber = Logic._CellCounter[7];
				// Collected counts: cells of type 10 and 7 in the level total, minus those still
				// present.
				_iBonusCounter = Logic._iBonusesNumber - Logic._CellCounterCur[10];
				_iMEGABonusCounter = Logic._iMEGABonusesNumber - Logic._CellCounterCur[7];
				
				iGraphics.setColor(0xFFFFFF);
				
				// ======================================= Level Time left	
				Dev.drawText(2, 37, border, y, Dev.AA_LEFT);
				Dev.drawText(2, 43, border + cellWidth * 4, y, Dev.AA_LEFT);
				
				Dev.drawText(2, _CacheLevelTimeLeftText, width - border, y, Dev.AA_RIGHT);
				
				// ======================================= Bonuses Collected	
				y += distY;
				Dev.drawText(2, 40, border, y, Dev.AA_LEFT);
				// The ternaries shift a count and its separator left by one border when the count
				// is between 10 and 109. Example: 25 bonuses give 25/10 = 2, so the number ends at
				// right_border - 11. A negative quotient occurs only for a negative count.
				Dev.drawText(2, Dev.NumToText(Logic._iBonusesNumber), (Logic._iBonusesNumber / 10) < 0 ? right_border : (Logic._iBonusesNumber / 10) > 0 && (Logic._iBonusesNumber / 10) <= 10 ? right_border - border : right_border, y, Dev.AA_RIGHT);
				Dev.drawText(2, 46, (Logic._iBonusesNumber / 10) < 0 ? right_border - border : (Logic._iBonusesNumber / 10) > 0 && (Logic._iBonusesNumber / 10) <= 10 ? right_border - 2*border : right_border - border, y, Dev.AA_RIGHT);
				Dev.drawText(2, Dev.NumToText(_iBonusCounter), (_iBonusCounter / 10) < 0 ? right_border - 2*border : (_iBonusCounter / 10) > 0 && (_iBonusCounter / 10) <= 10 ? right_border - 3*border : right_border - 2*border, y, Dev.AA_RIGHT);

				// ======================================= MEGA Bonus Collected
				y += distY;
				Dev.drawText(2, 41, border, y, Dev.AA_LEFT);
				Dev.drawText(2, 40, border + cellWidth * 5, y, Dev.AA_LEFT);

				Dev.drawText(2, Dev.NumToText(Logic._iMEGABonusesNumber), (Logic._iMEGABonusesNumber / 10) < 0 ? right_border : (Logic._iMEGABonusesNumber / 10) > 0 && (Logic._iMEGABonusesNumber / 10) <= 10 ? right_border - border : right_border, y, Dev.AA_RIGHT);
				Dev.drawText(2, 46, (Logic._iMEGABonusesNumber / 10) < 0 ? right_border - border : (Logic._iMEGABonusesNumber / 10) > 0 && (Logic._iMEGABonusesNumber / 10) <= 10 ? right_border - 2 * border : right_border - border, y, Dev.AA_RIGHT);
				Dev.drawText(2, Dev.NumToText(_iMEGABonusCounter), (_iMEGABonusCounter / 10) < 0 ? right_border - 2 * border : (_iMEGABonusCounter / 10) > 0 && (_iMEGABonusCounter / 10) <= 10 ? right_border - 3*border : right_border - 2*border, y, Dev.AA_RIGHT);
				y += distY;
				iGraphics.drawImage(_imgSeparator, (width - _imgSeparator.getWidth()) / 2, y, 0);
				y += distY;
				// ----------------------------------------
				Dev.drawText(2, 37, border, y, Dev.AA_LEFT);
				Dev.drawText(2, 39, border + cellWidth * 4 + border / 2, y, Dev.AA_LEFT);
				// Points rows: one point per ten units of cached time left, 10 per bonus and 100
				// per mega bonus.
				Dev.drawText(2, Dev.NumToText(_iCachedTimeLeft / 10), width - border, y, Dev.AA_RIGHT);
				y += distY;
				Dev.drawText(2, 40, border, y, Dev.AA_LEFT);
				Dev.drawText(2, 39, border + cellWidth * 5 + border / 2, y, Dev.AA_LEFT);
				Dev.drawText(2, Dev.NumToText(_iBonusCounter*10), width - border, y, Dev.AA_RIGHT);
				y += distY;
				Dev.drawText(2, 41, border, y, Dev.AA_LEFT);
				Dev.drawText(2, 40, border + cellWidth * 5, y, Dev.AA_LEFT);
				Dev.drawText(2, 39, border + cellWidth * 5 + cellWidth * 6, y, Dev.AA_LEFT);
				
				Dev.drawText(2, Dev.NumToText(_iMEGABonusCounter * 100), width - border, y, Dev.AA_RIGHT);
				
				y += distY;
				iGraphics.drawImage(_imgSeparator, (width - _imgSeparator.getWidth()) / 2, y, 0);
				// ======================================= Scores for this level
				y += distY;
				_TotalScoresText = Dev.NumToText(Logic._iScores);
				Dev.drawText(2, 38, border, y, Dev.AA_LEFT);
				Dev.drawText(2, 39, border + cellWidth * 5 + border / 2, y, Dev.AA_LEFT);
				Dev.drawText(2, _CacheLevelScoresText, width - border, y, Dev.AA_RIGHT);
				y += distY;
				Dev.drawText(2, 44, border, y, Dev.AA_LEFT);
				Dev.drawText(2, 39, border + cellWidth * 5 + border / 2, y, Dev.AA_LEFT);
				Dev.drawText(2, _TotalScoresText, width - border, y, Dev.AA_RIGHT);

    			Dev.drawContinue_str(iGraphics);
    			Dev.drawMenu_str(iGraphics);
				break;
			case Logic.STATE_OVERVIEW_LEVEL:
				Dev.drawText(Fonts.FONT_GAME, 38, width/2 - 10, 15, Dev.AA_CENTER);
				Dev.drawText(Fonts.FONT_GAME, Dev.NumToText(Logic._iLevel + 1), width/2 + 50, 15, Dev.AA_CENTER);				
				Dev.drawStart_str(iGraphics);
				Dev.drawMenu_str(iGraphics);
				break;
			default:
				// Gameplay HUD: the text for lives, time and score is rebuilt only when its number
				// changes, which saves an allocation per frame.
				final int iLifes = Logic._iLifes;
				if (iLifes != _iCacheLifes)
				{
					_CachedLifesText = Dev.NumToText(iLifes);
					_iCacheLifes = iLifes;
				}
				if (!Logic._bPractice) {
					// Draw lifes left
					Dev.drawColorNumber(iLifes, 16, 1);
					drawLifesBallImage(iGraphics);
				}
				// Levels timer
				final int curLevelTimeLeft = Logic.levelTimeLeft() / 1000;
				if (curLevelTimeLeft != _iCachedTimeLeft)
				{
					_CacheLevelTimeLeftText = Dev.TimeToText(curLevelTimeLeft);
					_iCachedTimeLeft = curLevelTimeLeft;
				}
				Dev.drawText(2, 38, 117, 7, Dev.AA_CENTER);
				Dev.drawText(2, Dev.NumToText(Logic._iLevel + 1), 155, 7, Dev.AA_CENTER);
				Dev.drawText(2, _CacheLevelTimeLeftText, 120, 17, Dev.AA_TOP);

				// Adds one point per ten seconds left to the local score.
				final int iTotalScores = Logic.getLocalScores() + _iCachedTimeLeft / 10;
				if (iTotalScores != _iCacheLevelScores)
				{
					_CacheLevelScoresText = Dev.NumToText(iTotalScores);
					_iCacheLevelScores = iTotalScores;
				}
				_BonusCounterText = Dev.NumToText(_iBonusCounter);
				_MEGABonusCounterText = Dev.NumToText(_iMEGABonusCounter);

				// Shift the score left by one digit width per extra digit
				int mul = 11;
				// The drawn value is Logic.getLocalScores() plus Logic._iScores, because the time
				// bonus cancels out. 7 keeps mul at 11, 45 gives 22, 250 gives 33 and 1200 gives
				// 44, with each later test overriding the earlier one.
				if ((iTotalScores - _iCachedTimeLeft/10 + Logic._iScores) / 10 > 0 && (iTotalScores - _iCachedTimeLeft/10 + Logic._iScores) / 10 < 10)
					mul = 22;

				if ((iTotalScores - _iCachedTimeLeft/10 + Logic._iScores) / 100 != 0)
					mul = 33;

				if ((iTotalScores - _iCachedTimeLeft/10 + Logic._iScores) / 1000 != 0)
					mul = 44;

				Dev.drawColorNumber(iTotalScores - _iCachedTimeLeft/10 + Logic._iScores, Dev.W-mul, 1);

				Dev.drawPause_str(iGraphics, 0);
				Dev.drawMenu_str(iGraphics);
				// While paused, the pause label is drawn again in a second form, with a continue
				// prompt.
				if (Logic._bPaused)
				{
					Dev.drawPause_str(iGraphics, 3);
					Dev.drawContinue_str(iGraphics);
				}

				drawKey(iGraphics);
				break;
		}
	}
	
	// Meta functions
	public static void updateCameraAngles(float angle, float u, float v, float w) {
		
		// Each axis component scales the angle, so a unit axis puts the whole angle on one Euler
		// angle and a zero component gives 0; all three results pass through Utils.setValidAngle.
		iCamAngleX = u * angle;
		iCamAngleY = v * angle;
		iCamAngleZ = w * angle;
		iCamAngleX = Utils.setValidAngle(iCamAngleX);
		iCamAngleY = Utils.setValidAngle(iCamAngleY);
		iCamAngleZ = Utils.setValidAngle(iCamAngleZ);
	}
	
	/**
	 * Moves along the camera's own axes, because the translation is post-multiplied.
	 */
	public static void translateCamera(float u, float v, float w) {
		iCamTransform.postTranslate(u, v, w);
		updateFreeCamera();
	}
	
	/* Particular functions */
	protected static void updateTransform() {
		float _iDimX = Level._iDimX;
		float _iDimY = Level._iDimY;
		float _iDimZ = Level._iDimZ;
		float centerX = _iDimX / 2.0f - 0.5f;
		float centerY = _iDimY / 2.0f - 0.5f;
		float centerZ = _iDimZ / 2.0f;
		iTransform.setIdentity();
		iTransform.postScale(256.0f, 256.0f, 256.0f);
		iTransform.postTranslate(centerX, centerY, centerZ);
		iTransform.postScale(_fScale, _fScale, _fScale);
	}

	/**
	 * No wobble is applied during the level overview or while paused.
	 */
	public static void updateDrugs() {
		if (Logic._iStateID == Logic.STATE_OVERVIEW_LEVEL)
			return;

		if (Logic._bPaused)
			return;

		/* DRUGGED MODE */
		if (iTimeDruggedStart + DRUGGED_TIME > Logic._iGameplayTime)
			bIsDrugged = true;
		else
			bIsDrugged = false;
		if (bIsDrugged == true)
		{
			// Phase test: when Logic._iTick * 1000 exceeds the gameplay time by more than 500, the
			// X offset grows and the Y offset shrinks, otherwise the reverse, so the wobble swings
			// as that gap changes.
			if ((Logic._iTick * 1000 - Logic._iGameplayTime) > 500)
			{
				fCamDisturbeX = fCamDisturbeX + druggingStrength;
				fCamDisturbeY = fCamDisturbeY - druggingStrength;
			} else {
				fCamDisturbeX = fCamDisturbeX - druggingStrength;
				fCamDisturbeY = fCamDisturbeY + druggingStrength;
			}
			// The skew is written back into iCamTransform, so it persists and compounds from frame
			// to frame until a setter calls setIdentity on the matrix.
			float[] distParams = new float[16];
			iCamTransform.get(distParams);
			// R0 - 2
			distParams[0] += fCamDisturbeX;
			distParams[1] += fCamDisturbeX;
			distParams[2] += fCamDisturbeX;

			// R0 - 1
			distParams[4] += fCamDisturbeY;
			distParams[5] += fCamDisturbeY;
			distParams[6] += fCamDisturbeY;
			iCamTransform.set(distParams);
			iG3D.setCamera(iCamera, iCamTransform);
		}
	}

	/**
	 * Renders one 3D frame into the LCDUI Graphics. The World is drawn first, after its active
	 * camera gets iCamTransform; then come immediate-mode draws of the level mesh, the ball
	 * buffers and, when enabled, the invisible cells, which use the camera and lights set on
	 * Graphics3D rather than the World's.
	 */
	public static void paint(Graphics iGraphics) {
		try {
			iG3D.bindTarget(iGraphics, true, Graphics3D.TRUE_COLOR | Graphics3D.DITHER);
			iG3D.clear(iBackground);
			try {
		        iCamera.setTransform(iCamTransform);
		        iG3D.render(world);
			} catch (Exception e) {
				System.out.println("World render failed");
				e.printStackTrace();
			}

        	if (qmesh._bVisible)
        		iG3D.render(qmesh._vb, qmesh._ib, qEngine._Appearance, qEngine._Transform);
        	// bmesh is drawn with starsAppearance (ball texture with alpha blending), not with its
        	// own _Appearance.
        	if (bmesh.complete)
        		iG3D.render(bmesh._vb, bmesh._ib, starsAppearance, bmesh.transform);
        		
        	// Drawn last, so its blending lies over the level and ball already in the colour and
        	// depth buffers.
        	if (((Level.iInvisibleCellsCount != 0)) && (bIsInvCellsRenderable == true))
				iG3D.render(invmesh._vb, invmesh._ib, qEngine.invCellseAppearance, qEngine.invCellsTransform);
		} catch (Exception e) {
			System.out.println("ERROR Scene.paint()");
			e.printStackTrace();
		}
		// Placed outside the try so the target is released after a failed render too; a target
		// left bound would make the next bindTarget fail.
		iG3D.releaseTarget();
	}

	/**
	 * Returns true only when isMovementPossible is false and both cells diagonal to the ball on
	 * its down side are empty: pos - left - top and pos + left - top. Example: left 1 and top 2 at
	 * (5, 5, 5) check (4, 4, 5) and (6, 4, 5).
	 */
	public static boolean isPlaneChangePossible() {
		if (isMovementPossible())
			return false;

		byte tempX;
		byte tempY;
		byte tempZ;

		tempX = (byte)Level.ballPosX;
		tempY = (byte)Level.ballPosY;
		tempZ = (byte)Level.ballPosZ;

		switch (-Level.ballDirLeft) {
			case -3:
				tempZ -= 1;
				break;
			case -2:
				tempY -= 1;
				break;
			case -1:
				tempX -= 1;
				break;
			case 1:
				tempX += 1;
				break;
			case 2:
				tempY += 1;
				break;
			case 3:
				tempZ += 1;
				break;
			default:
			break;
		}
		switch (-Level.ballDirTop) {
			case -3:
				tempZ -= 1;
				break;
			case -2:
				tempY -= 1;
				break;
			case -1:
				tempX -= 1;
				break;
			case 1:
				tempX += 1;
				break;
			case 2:
				tempY += 1;
				break;
			case 3:
				tempZ += 1;
				break;
			default:
			break;
		}

		if (Level.getCell(tempX, tempY, tempZ) != 0)
			return false;

		tempX = (byte)Level.ballPosX;
		tempY = (byte)Level.ballPosY;
		tempZ = (byte)Level.ballPosZ;

		switch (Level.ballDirLeft) {
			case -3:
				tempZ -= 1;
				break;
			case -2:
				tempY -= 1;
				break;
			case -1:
				tempX -= 1;
				break;
			case 1:
				tempX += 1;
				break;
			case 2:
				tempY += 1;
				break;
			case 3:
				tempZ += 1;
				break;
			default:
			break;
		}
		switch (-Level.ballDirTop) {
			case -3:
				tempZ -= 1;
				break;
			case -2:
				tempY -= 1;
				break;
			case -1:
				tempX -= 1;
				break;
			case 1:
				tempX += 1;
				break;
			case 2:
				tempY += 1;
				break;
			case 3:
				tempZ += 1;
				break;
			default:
			break;
		}
		if (Level.getCell(tempX, tempY, tempZ) != 0)
			return false;
		
		return true;
	}

	/**
	 * Returns true when the cell one step along ballDirFront is solid according to
	 * Level.isCellSolid, and false otherwise. X and Y follow the sign of the code, but Z is
	 * reversed: code 3 steps to z - 1.
	 */
	public static boolean isFrontCellEmpty() {
		byte tempX;
		byte tempY;
		byte tempZ;
		
		tempX = (byte)Level.ballPosX;
		tempY = (byte)Level.ballPosY;
		tempZ = (byte)Level.ballPosZ;

		switch (Level.ballDirFront) {
			case -3:
				tempZ += 1;
				break;
			case -2:
				tempY -= 1;
				break;
			case -1:
				tempX -= 1;
				break;
			case 1:
				tempX += 1;
				break;
			case 2:
				tempY += 1;
				break;
			case 3:
				tempZ -= 1;
				break;
			default:
			break;
		}
		if (Level.isCellSolid(tempX, tempY, tempZ) == false)
			return false;

		return true;
	}
	
	/**
	 * Scans the 3 x 3 x 3 block around and including the ball's cell for cell value 11;
	 * coordinates outside the level are passed to Level.getCell as they are.
	 */
	public static boolean isInvCellsNear() {
		for (short k = (short) (Logic._posBall[0]-1); k < Logic._posBall[0]+2; k++)
			for (short l = (short) (Logic._posBall[1]-1); l < Logic._posBall[1]+2; l++) 
				for (short m = (short) (Logic._posBall[2]-1); m < Logic._posBall[2]+2; m++)
					if (Level.getCell(k, l, m) == 11)
						return true;
		return false;
	}

	/**
	 * Reads the cell one step against the ball's top direction Logic._posBall[4], the cell beneath
	 * it. For example, top 2 at (4, 7, 1) reads (4, 6, 1). Unknown codes return 0.
	 */
	public static byte getUnderlyingCell() {
		switch (Logic._posBall[4]) {
			case -3:
				return Level.getCell(Logic._posBall[0], Logic._posBall[1], Logic._posBall[2] + 1);
			case -2:
				return Level.getCell(Logic._posBall[0], Logic._posBall[1] + 1, Logic._posBall[2]);
			case -1:
				return Level.getCell(Logic._posBall[0] + 1, Logic._posBall[1], Logic._posBall[2]);
			case 1:
				return Level.getCell(Logic._posBall[0] - 1, Logic._posBall[1], Logic._posBall[2]);
			case 2:
				return Level.getCell(Logic._posBall[0], Logic._posBall[1] - 1, Logic._posBall[2]);
			case 3:
				return Level.getCell(Logic._posBall[0], Logic._posBall[1], Logic._posBall[2] - 1);
		}
		return 0;
	}
	
	/**
	 * Returns true when the cell one step forward plus one step along the top direction is
	 * non-empty. Front follows the code's sign on every axis, while top follows it on X and Y but
	 * is reversed on Z. Example: front 1 and top 2 at (5, 5, 5) test (6, 6, 5).
	 */
	public static boolean isMovementPossible() {
		byte tempX;
		byte tempY;
		byte tempZ;

		tempX = (byte)Level.ballPosX;
		tempY = (byte)Level.ballPosY;
		tempZ = (byte)Level.ballPosZ;
		
		switch (Level.ballDirFront) {
			case -3:
				tempZ -= 1;
				break;
			case -2:
				tempY -= 1;
				break;
			case -1:
				tempX -= 1;
				break;
			case 1:
				tempX += 1;
				break;
			case 2:
				tempY += 1;
				break;
			case 3:
				tempZ += 1;
				break;
			default:
			break;
		}
		switch (Level.ballDirTop) {
			case -3:
				tempZ += 1;
				break;
			case -2:
				tempY -= 1;
				break;
			case -1:
				tempX -= 1;
				break;
			case 1:
				tempX += 1;
				break;
			case 2:
				tempY += 1;
				break;
			case 3:
				tempZ -= 1;
				break;
			default:
			break;
		}

		if (Level.getCell(tempX, tempY, tempZ) != 0)
			return true;

		return false;
	}

	/**
	 * Shifts the ball vertices by the cell difference and records the new cell; it does nothing
	 * when the position is unchanged, so calling it every frame costs little.
	 */
	public static void setBallToPos(short x, short y, short z) {

		short iOffsetX = (short) (x-Level.ballPosX);
		short iOffsetY = (short) (y-Level.ballPosY);
		short iOffsetZ = (short) (z-Level.ballPosZ);
		if (iOffsetX != 0 || iOffsetY !=0 || iOffsetZ != 0) {
			bmesh.displace(Level.ballBufferStart, Level.ballBufferLength, iOffsetX, iOffsetY, iOffsetZ);
			Level.ballPosX = x;
			Level.ballPosY = y;
			Level.ballPosZ = z;
		}
	}
	/**
	 * Moves the render-side ball cell to Logic's current cell.
	 */
	public static void moveBallForward() {
		// ======================== FOLLOW THE RESETED BALL
		setBallToPos((short)Logic._posBall[0], (short)Logic._posBall[1], (short)Logic._posBall[2]);
	}

	/**
	 * Turns a pair (a, b) of direction codes 90 degrees within their plane, in place: a becomes -b
	 * and b becomes a. Example: (-3, -2) becomes (2, -3). A pair on the same axis, or a code
	 * outside ±1..±3, leaves the array unchanged.
	 */
	public static void flipAxis(final byte[] axis) {
		switch (axis[0]) {
			case -3:
				switch (axis[1]) {
					case -2:
						axis[0] = 2;
						axis[1] = -3;
						return;
					case -1:
						axis[0] = 1;
						axis[1] = -3;
						return;
					case 1:
						axis[0] = -1;
						axis[1] = -3;
						return;
					case 2:
						axis[0] = -2;
						axis[1] = -3;
						return;
				}
				break;
			case -1:
				switch (axis[1]) {
					case -3:
						axis[0] = 3;
						axis[1] = -1;
						return;
					case -2:
						axis[0] = 2;
						axis[1] = -1;
						return;
					case 2:
						axis[0] = -2;
						axis[1] = -1;
						return;
					case 3:
						axis[0] = -3;
						axis[1] = -1;
						return;
				}
				break;
			case 3:
				switch (axis[1]) {
					case -2:
						axis[0] = 2;
						axis[1] = 3;
						return;
					case -1:
						axis[0] = 1;
						axis[1] = 3;
						return;
					case 1:
						axis[0] = -1;
						axis[1] = 3;
						return;
					case 2:
						axis[0] = -2;
						axis[1] = 3;
						return;
				}
				break;
			case 2:
				switch (axis[1]) {
					case -3:
						axis[0] = 3;
						axis[1] = 2;
						return;
					case -1:
						axis[0] = 1;
						axis[1] = 2;
						return;
					case 1:
						axis[0] = -1;
						axis[1] = 2;
						return;
					case 3:
						axis[0] = -3;
						axis[1] = 2;
						return;
				}
				break;
			case -2:
				switch (axis[1]) {
					case -3:
						axis[0] = 3;
						axis[1] = -2;
						return;
					case -1:
						axis[0] = 1;
						axis[1] = -2;
						return;
					case 1:
						axis[0] = -1;
						axis[1] = -2;
						return;
					case 3:
						axis[0] = -3;
						axis[1] = -2;
						return;
				}
				break;
			case 1:
				switch (axis[1]) {
					case -3:
						axis[0] = 3;
						axis[1] = 1;
						return;
					case -2:
						axis[0] = 2;
						axis[1] = 1;
						return;
					case 2:
						axis[0] = -2;
						axis[1] = 1;
						return;
					case 3:
						axis[0] = -3;
						axis[1] = 1;
						return;
				}
				break;
		}
	}
	/**
	 * (front, left) becomes (-left, front).
	 */
	public static void rotateBallRight() {
		byte[] dirs = {Level.ballDirFront, Level.ballDirLeft};
		flipAxis(dirs);
		Level.ballDirFront = dirs[0];
		Level.ballDirLeft = dirs[1];
	}
	/**
	 * Negating left before and after turns the other way: front becomes the old left, and left
	 * becomes minus the old front.
	 */
	public static void rotateBallLeft() {
		byte[] dirs = {Level.ballDirFront, (byte)-Level.ballDirLeft};
		flipAxis(dirs);
		Level.ballDirFront = dirs[0];
		Level.ballDirLeft = (byte)-dirs[1];
	}
	/**
	 * Rolls forward: front becomes -top and top becomes the old front; for example, front 1 and
	 * top 2 give front -2 and top 1.
	 */
	public static void rotateBallForward() {
		byte[] dirs = {Level.ballDirFront, Level.ballDirTop};
		flipAxis(dirs);
		Level.ballDirFront = dirs[0];
		Level.ballDirTop = dirs[1];
	}
	
	/**
	 * Rebuilds everything for one level. It drops old data, loads cells, removes previously hidden
	 * cells (outside practice), builds the level, ball and invisible-cell meshes, then applies
	 * per-level offsets and places the ball. Level ids outside 0..19 stop after the first offset
	 * table.
	 */
	protected static final void loadLevel(int levelID) {
		unloadLevel();
		// the level's name (texts 52-71), drawn on the saw and death screens
		_iCacheLevelTextLength = Dev.copyTextTo(_CacheLevelText, 0, 52 + levelID);
		// The invisible cells stay hidden until something sets this flag again after loading.
		bIsInvCellsRenderable = false;
		Level.curScale = 1;
		Level.loadLevel(levelID);
		if (Level._cells == null)
			return ;

		int i = 0;

		if (!Logic._bPractice)
			do {
				if (Logic._HidedCells[i] != -1){
					int x_dim = Logic._HidedCells[i+0];
					int y_dim = Logic._HidedCells[i+1];
					int z_dim = Logic._HidedCells[i+2];
					Logic._HidedCells[i+0] =
					Logic._HidedCells[i+1] =
					Logic._HidedCells[i+2] = -1;

					Visual.hideCellItem(x_dim, y_dim, z_dim);
					Level.setCell(x_dim, y_dim, z_dim, 0);
				}
				i += 3;
			} while (i < (Logic.hidedCellSlots() - 1));

		qmesh = Level.genLevelMesh();
		
		// This cell is set after genLevelMesh has run, so researchLevel and later cell lookups see
		// it.
		if (Level.currentLevel == 5)
			Level.setCell(0, 8, 13, 1);

		Level.researchLevel();
        Level.buildBinaryMesh(bgeometry, bmesh);
		invmesh = Level.genInvisibleCells();

 		// Recomputed here so qEngine._Transform matches the new level's size before it is copied
 		// for the invisible cells.
 		updateTransform();

		// Level translation
		switch (levelID) {
			case 0:
				iBonusesDispX = 0.0f;
				iBonusesDispY = 0.0f;
				iBonusesDispZ = 0.0f;
				break;
			case 1:
				iBonusesDispX = 0.0f;
				iBonusesDispY = 0.0f;
				iBonusesDispZ = 128.0f;
				break;
			case 2:
				iBonusesDispX = 0.0f;
				iBonusesDispY = 0.0f;
				iBonusesDispZ = 128.0f;
				break;
			case 3:
				iBonusesDispX = 0.0f;
				iBonusesDispY = 0.0f;
				iBonusesDispZ = 128.0f;
				break;
			case 4:
				iBonusesDispX = 0.0f;
				iBonusesDispY = 128.0f;
				iBonusesDispZ = 128.0f;
				break;
			case 5:
				iBonusesDispX = 0.0f;
				iBonusesDispY = 0.0f;
				iBonusesDispZ = 128.0f;
				break;
			case 6:
				iBonusesDispX = 0.0f;
				iBonusesDispY = 0.0f;
				iBonusesDispZ = 0.0f;
				break;
			case 7:
				iBonusesDispX = 0.0f;
				iBonusesDispY = 0.0f;
				iBonusesDispZ = 0.0f;
				break;
			case 8:
				iBonusesDispX = 0.0f;
				iBonusesDispY = 0.0f;
				iBonusesDispZ = 128.0f;
				break;
			case 9:
				iBonusesDispX = 0.0f;
				iBonusesDispY = 0.0f;
				iBonusesDispZ = 0.0f;
				break;
			case 10:
				iBonusesDispX = 0.0f;
				iBonusesDispY = 0.0f;
				iBonusesDispZ = 128.0f;
				break;
			case 11:
				iBonusesDispX = 0.0f;
				iBonusesDispY = 0.0f;
				iBonusesDispZ = 128.0f;
				break;
			case 12:
				iBonusesDispX = 0.0f;
				iBonusesDispY = 0.0f;
				iBonusesDispZ = 128.0f;
				break;
			case 13:
				iBonusesDispX = 0.0f;
				iBonusesDispY = 0.0f;
				iBonusesDispZ = 256.0f;
				break;
			case 14:
				iBonusesDispX = 0.0f;
				iBonusesDispY = 128.0f;
				iBonusesDispZ = 0.0f;
				break;
			case 15:
				iBonusesDispX = 0.0f;
				iBonusesDispY = 0.0f;
				iBonusesDispZ = 0.0f;
				break;
			case 16:
				iBonusesDispX = 0.0f;
				iBonusesDispY = 0.0f;
				iBonusesDispZ = 256.0f;
				break;
			case 17:
				iBonusesDispX = 256.0f;
				iBonusesDispY = 0.0f;
				iBonusesDispZ = 128.0f;
				break;
			case 18:
				iBonusesDispX = 0.0f;
				iBonusesDispY = 0.0f;
				iBonusesDispZ = 128.0f;
				break;
			case 19:
				iBonusesDispX = 0.0f;
				iBonusesDispY = 0.0f;
				iBonusesDispZ = 128.0f;
				break;
			default:
				return;
		}
		bmesh.transform.postTranslate(iBonusesDispX, iBonusesDispY, iBonusesDispZ);
		
		// The invisible cells start from the level transform and get a per-level nudge in cell
		// units, which that transform scales by 256 * _fScale. Other levels return here, so the
		// ball placement below runs only for levels 8, 9, 12, 13, 17, 18 and 19.
		qEngine.invCellsTransform.set(qEngine._Transform);
		switch (levelID) {
			case 8:
				qEngine.invCellsTransform.postTranslate(0.0f, 1.0f, 0.0f);
				break;
			case 9:
				qEngine.invCellsTransform.postTranslate(0.0f, -1.5f, 2.0f);
				break;
			case 12:
				qEngine.invCellsTransform.postTranslate(1.0f, -2.5f, 0.0f);
				break;
			case 13:
				qEngine.invCellsTransform.postTranslate(-1.0f, 0.0f, 1.5f);
				break;
			case 17:
				qEngine.invCellsTransform.postTranslate(3.5f, 0.0f, 0.5f);
				break;
			case 18:
				qEngine.invCellsTransform.postTranslate(-1.0f, -0.5f, 2.5f);
				break;
			case 19:
				qEngine.invCellsTransform.postTranslate(0.0f, .5f, 0.0f);
				break;
			default:
				return;
		}
		
		
		// t is the full move duration and T the time spent moving so far; their ratio drives the
		// roll angle (0 to 90 degrees) and the distance (0 to 256 units).
		float t = Logic._iTimeBallMove;
		float T = Logic._iTimeBallMoving;
		
		// Angle track
		Visual.prevAddAngle = Visual.curAddAngle;
		Visual.curAddAngle = (90.0f * (T / t));

		// Distance track
		Visual.prevAddDistance = Visual.curAddDistance;
		Visual.curAddDistance = (256.0f * (T / t));
		
		// Triangle profile that peaks at 44 mid-move and is 0 at both ends. Example: t = 400 and T
		// = 100 give (400 - 200) * 44 / 400 = 22, with curAddAngle 22.5 and curAddDistance 64.
		float angleRange = (t - 2.0f * Utils.abs(t / 2.0f - T)) * 44.0f / t;
		Visual.rotCameraShift += angleRange;

		if (T == 0)
			Visual.rotCameraShift = 0.0f;

        bmesh.setBallToPosFromStart();
        bmesh.settleDown(Level.ballBufferStart, Level.ballBufferLength, Logic._posBall[0], Logic._posBall[1], Logic._posBall[2], Level.curScale);
        
        // Ball position in world units: cell times 256 plus the settling increments.
        Level.ballCurrentPosM3GX = (Logic._posBall[0] * 0x100 + Level.ballSettlingIncrementX);
    	Level.ballCurrentPosM3GY = (Logic._posBall[1] * 0x100 + Level.ballSettlingIncrementY);
    	Level.ballCurrentPosM3GZ = (Logic._posBall[2] * 0x100 + Level.ballSettlingIncrementZ);
        bmesh.updateBallTransformations(Level.ballCurrentPosM3GX,
        								Level.ballCurrentPosM3GY,
        								Level.ballCurrentPosM3GZ, Level.curScale);
	}
	/**
	 * Drops references to the level cells and both meshes, so they can be collected before the
	 * next level loads.
	 */
	protected static final void unloadLevel() {
		// Flush level data
		if (Level._cells != null)
		{
			Level._cells = null;
		}
		if (bmesh != null) {
			bmesh = null;
		}
		if (qmesh != null) {
			qmesh = null;
		}
	}

	/**
	 * Move ball vertices towards the new position and move the camera along
	 * @param len
	 * @param freeze
	 * @param delay_ticks
	 */
	public static void moveBallToPos(final int len, final int freeze, final int delay_ticks) {
		if (len == 0)
			return;
		// A negative len is measured from the end of delay_ticks; for example, len -2 with
		// delay_ticks 8 moves 6 ticks per unit of offset.
		int ticks = len < 0 ? delay_ticks + len : len;

		final int ballBufferLength = Level.ballBufferLength;
		final int ballBufferStart = Level.ballBufferStart;

		// Offsets are the cell differences between Logic's old and new ball positions.
		final int iOffsetX = Logic._posBall[0] - Logic._posBallOld[0];
		final int iOffsetY = Logic._posBall[1] - Logic._posBallOld[1];
		final int iOffsetZ = Logic._posBall[2] - Logic._posBallOld[2];
		float CamIncrementX = iOffsetX * freeze,
			  CamIncrementY = iOffsetY * freeze,
			  CamIncrementZ = iOffsetZ * freeze;

		// The ball's vertices are stored as x, y, z triples, so buffer indices are vertex indices
		// times 3.
		final int BALL_BUFFER_START = ballBufferStart * 3;
		final int BALL_BUFFER_END = ballBufferStart * 3 + ballBufferLength * 3;

		// Each pass advances i three times (twice inside and once in the header) and touches one
		// vertex. Example: offset (1, 0, 0) with 6 ticks adds 6 to every x.
		for (int i = BALL_BUFFER_START; i < BALL_BUFFER_END; i++) {
			bMesh.__vertFaces[i++] += (iOffsetX * ticks);
			bMesh.__vertFaces[i++] += (iOffsetY * ticks);
			bMesh.__vertFaces[i] += (iOffsetZ * ticks);
		}
		// The camera follows by offset * freeze, independent of ticks.
		Logic.moveCamera(CamIncrementX, CamIncrementY, CamIncrementZ);
	}
	
	/**
	 * Build a mesh from the requested geometry
	 * @param index geometry index
	 * @return new mesh
	 */
	public static Mesh getMesh(final int index) {
		VertexBuffer vb = null;
		float[] bias = new float[]{ 0.0f, 0.0f, 0.0f };
		// Creating vertex array
		VertexArray verts   = new VertexArray(bgeometry[index].vertexCount, 3,2);
		verts .set( 0, bgeometry[index].vertexCount,  bgeometry[index].__vertFaces);
		// Creating normal array
		VertexArray normals = new VertexArray(bgeometry[index].vertexCount, 3,1);
		normals.set( 0, bgeometry[index].vertexCount, bgeometry[index].__normFaces);
		// Creating texture array
		VertexArray texcoords = new VertexArray(bgeometry[index].vertexCount, 2,2);
		texcoords.set( 0, bgeometry[index].vertexCount, bgeometry[index].__texFaces);

	 	// Creating Vertexbuffer
	 	vb = new VertexBuffer();
	 	vb.setPositions(verts, 1.0f, bias);
	 	vb.setNormals(normals);
	 	vb.setTexCoords(0, texcoords, 1/256.0f, null);
		
		// Creating index buffer
	    TriangleStripArray iArray = new TriangleStripArray(bgeometry[index].stripIndexes, bgeometry[index].stripLength);
		return new Mesh(vb, iArray, iAppearance);
	}
	
	/**
	 * Build a mesh from the requested geometry, translated by the given offset
	 * @param index geometry index
	 * @param dimX
	 * @param dimY
	 * @param dimZ
	 * @return new mesh
	 */
	public static Mesh getMesh(final int index, final float dimX, final float dimY, final float dimZ) {
		VertexBuffer vb = null;
		float[] bias = new float[]{ 0.0f, 0.0f, 0.0f };

		// Creating vertex array
		VertexArray verts = new VertexArray(bgeometry[index].vertexCount, 3, 2);
		verts .set( 0, bgeometry[index].vertexCount,  bgeometry[index].__vertFaces);

		// Creating normal array
		VertexArray normals = new VertexArray(bgeometry[index].vertexCount, 3,1);
		normals.set( 0, bgeometry[index].vertexCount, bgeometry[index].__normFaces);
		// Creating texture array
		VertexArray texcoords = new VertexArray(bgeometry[index].vertexCount, 2,2);
		texcoords.set( 0, bgeometry[index].vertexCount, bgeometry[index].__texFaces);

		// Creating Vertexbuffer
		vb = new VertexBuffer();
		vb.setPositions(verts, 1.0f, bias);
		vb.setNormals(normals);
		vb.setTexCoords(0, texcoords, 1/256.0f, null);
		
		// Creating index buffer		
	    TriangleStripArray iArray = new TriangleStripArray(bgeometry[index].stripIndexes, bgeometry[index].stripLength);
		Mesh qcube = new Mesh(vb, iArray, iAppearance);		
		
	    qcube.translate(dimX, dimY, dimZ);
		return qcube;
	}
	
	/**
	 * Jump ball to desired position
	 * @param len
	 * @param freeze
	 * @param delay_ticks
	 */
	public static void jumpBallToPos(final int len, final int freeze, final int delay_ticks) {
		if (len == 0)
			return;
		// A negative len counts back from delay_ticks, as in moveBallToPos.
		int ticks = len < 0 ? delay_ticks + len : len;

		final int BALL_BUFFER_START = Level.ballBufferStart*3;
		final int BALL_BUFFER_END = BALL_BUFFER_START + Level.ballBufferLength*3;

		final int iOffsetX = Logic._posBall[0] - Logic._posBallOld[0];
		final int iOffsetY = Logic._posBall[1] - Logic._posBallOld[1];
		final int iOffsetZ = Logic._posBall[2] - Logic._posBallOld[2];
		float CamIncrementX = iOffsetX * freeze,
			  CamIncrementY = iOffsetY * freeze,
			  CamIncrementZ = iOffsetZ * freeze;

		for (int i = BALL_BUFFER_START; i < BALL_BUFFER_END; i++) {
			bMesh.__vertFaces[i++] += (iOffsetX * ticks);
			bMesh.__vertFaces[i++] += (iOffsetY * ticks);
			bMesh.__vertFaces[i] += (iOffsetZ * ticks);
		}

		Level.ballCurrentPosM3GX = (Logic._posBallOld[0] * 0x100 + Level.ballSettlingIncrementX + CamIncrementX);
		Level.ballCurrentPosM3GY = (Logic._posBallOld[1] * 0x100 + Level.ballSettlingIncrementY + CamIncrementY);
		Level.ballCurrentPosM3GZ = (Logic._posBallOld[2] * 0x100 + Level.ballSettlingIncrementZ + CamIncrementZ);

		Logic.moveCamera(CamIncrementX, CamIncrementY, CamIncrementZ);
	}
	
	/**
	 * Rotate ball to specified position
	 * @param freeze
	 */
	public static void rotBallToPos(final int freeze) {
		// Move-Rotate ball transformations
		if (freeze == 0)
			return;
		
		int BALL_BUFFER_START = Level.ballBufferStart*3;
		int BALL_BUFFER_END = BALL_BUFFER_START + Level.ballBufferLength*3;

		final double offsetX = Logic._posBall[0] - Logic._posBallOld[0];
		final double offsetY = Logic._posBall[1] - Logic._posBallOld[1];
		final double offsetZ = Logic._posBall[2] - Logic._posBallOld[2];
		
		// =============================================================== ROTATION ==============================================
        curAngleRad = Math.toRadians(Visual.curAddAngle);
        prevAngleRad = Math.toRadians(Visual.prevAddAngle);
		SIN = (Math.sin(curAngleRad) - Math.sin(prevAngleRad)) * 224.0;
		COS = -(Math.cos(curAngleRad) - Math.cos(prevAngleRad)) * 224.0;
		double a = 0.0f,
			   b = 0.0f,
			   c = 0.0f;
		
		float CamIncrementX = (float)(freeze * offsetX);
		float CamIncrementY = (float)(freeze * offsetY);
		float CamIncrementZ = (float)(freeze * offsetZ);
		// Each component is that axis's offset times COS or SIN, chosen by the ball's top axis
		// |Logic._posBall[4]|, and the branch depends on which offset is zero. When no offset is
		// zero, a, b and c stay 0 and only the camera moves.
		if (offsetX == 0) {
			a = Math.abs(Logic._posBall[4]) == 1 ? offsetX * COS : offsetX * SIN;
			b = Math.abs(Logic._posBall[4]) == 3 ? offsetY * COS : offsetY * SIN;
			c = Math.abs(Logic._posBall[4]) == 2 ? offsetZ * COS : offsetZ * SIN;
		} else
		if (offsetY == 0) {
			a = Math.abs(Logic._posBall[4]) == 3 ? offsetX * COS : offsetX * SIN;
			b = Math.abs(Logic._posBall[4]) == 2 ? offsetY * COS : offsetY * SIN;
			c = Math.abs(Logic._posBall[4]) == 1 ? offsetZ * COS : offsetZ * SIN;
		} else
		if (offsetZ == 0){
			a = Math.abs(Logic._posBall[4]) == 2 ? offsetX * COS : offsetX * SIN;
			b = Math.abs(Logic._posBall[4]) == 1 ? offsetY * COS : offsetY * SIN;
			c = Math.abs(Logic._posBall[4]) == 3 ? offsetZ * COS : offsetZ * SIN;
		}

		for (int i = BALL_BUFFER_START; i < BALL_BUFFER_END; i++) {
			// The sum is cut to an int and then to a short at each step, so the fractional part of
			// each delta is dropped.
			bMesh.__vertFaces[i] = (short)(int)(bMesh.__vertFaces[i] + a);
			i++;
			bMesh.__vertFaces[i] = (short)(int)(bMesh.__vertFaces[i] + b);
			i++;
			bMesh.__vertFaces[i] = (short)(int)(bMesh.__vertFaces[i] + c);
		}

		Logic.moveCamera(CamIncrementX, CamIncrementY, CamIncrementZ);
	}
	
	/**
	 * Picks a random star, gives it the larger highlight crop and returns the previous star to the
	 * plain crop. Masking to a non-negative value before taking modulo 40 keeps the index within
	 * 0..39. If the same star is picked twice in a row, the reset runs last, so that star ends up
	 * plain.
	 */
	public static void starsEffect() {
		int starRandomize = (_rnd.nextInt() & Integer.MAX_VALUE) % stars.length;
		if (starRandomize > stars.length) {
			System.out.println("Stars effect error!");
			return;
		}
		// Highlight the chosen star
		stars[starRandomize].setCrop(94, 157, 6, 7);

		// Deleting current star
		stars[prevStar].setCrop(82, 135, 8, 7);			

		prevStar = starRandomize;
	}
	
	/**
	 * Places two 32 x 32 unscaled sprites cropped from the level texture; unscaled sprites keep
	 * their pixel size at any distance. Offsets are multiplied by the group's scale of 128, so
	 * (40, 20, 0) lands at (5120, 2560, 0).
	 */
	public static void initPlanets(Image2D img2D) {
		float X1 = 40;
		float Y1 = 20;
		float Z1 = 0;
		planets[0] = new Sprite3D(false, img2D, qEngine._Appearance);
		planets[0].setCrop(64, 64, 32, 32);
		planetsTransform[0] = new Transform();
		planetsTransform[0].setIdentity();
		planetsTransform[0].postTranslate(X1, Y1, Z1);
		planets[0].setTransform(planetsTransform[0]);
		planetsGroup.addChild(planets[0]);
		
		float X2 = -30;
		float Y2 = -50;
		float Z2 = 10;
		planets[1] = new Sprite3D(false, img2D, qEngine._Appearance);
		planets[1].setCrop(96, 64, 32, 32);
		planetsTransform[1] = new Transform();
		planetsTransform[1].setIdentity();
		planetsTransform[1].postTranslate(X2, Y2, Z2);
		planets[1].setTransform(planetsTransform[1]);
		planetsGroup.addChild(planets[1]);		
	}
	
	/**
	 * Creates forty unscaled 2 x 2-pixel star sprites at random offsets inside starsGroup, whose
	 * scale of 128 multiplies each position. Each user id equals the array index, and one load
	 * phase is reported per star.
	 */
	public static void initStars(Image2D img2D) {
		int maxBoundary = 4000;

		for (int i = 0; i < stars.length; i++) {
	 		// Stars share qEngine._Appearance, so init must set it before calling this.
	 		stars[i] = new Sprite3D(false, img2D, qEngine._Appearance);
	 		stars[i].setCrop(52, 3, 2, 2);
			// Rand X
			final int zeroBytesStar = _rnd.nextInt() & Integer.MAX_VALUE % (maxBoundary*10);
			// Rand Y
			final int oneBytesStar = _rnd.nextInt() & Integer.MAX_VALUE % (maxBoundary*10);
			// Rand Z
			final int twoBytesStar = _rnd.nextInt() & Integer.MAX_VALUE % (maxBoundary*10);
			
			float X = zeroBytesStar / 100.f;
			float Y = oneBytesStar  / 100.f;
			float Z = twoBytesStar  / 100.f;
			
			starsTransform[i] = new Transform();
			starsTransform[i].setIdentity();
			starsTransform[i].postTranslate(X, Y, Z);
			stars[i].setTransform(starsTransform[i]);
			stars[i].setUserID(i);
	 		starsGroup.addChild(stars[i]);

			Load.nextLoadPhase();
		}								
	}
}
