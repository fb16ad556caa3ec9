/*
 * Runs one level of the game as an Android view. Every onDraw refreshes the static GameModel,
 * draws the Scene, then the HUD and tutorial dialogs, and, while the model is paused, a pause or
 * continue overlay with a quit or restart confirmation on top. onTouchEvent maps up to two
 * pointers to touch slots, then sends each press, move and release to the shown dialog, to the
 * overlay buttons through the shared focus field, or to gameplay actions such as jump, swipe,
 * omnitrix and gadgets. HUD elements are built on the first frame, and the model starts once the
 * scene first reports itself ready; touch is ignored before both. Closing the overlay takes two
 * steps: closeScreen starts the out animation, and onDraw tears the overlay down and acts on the
 * choice 500 ms later.
 */
package com.brirorio.shivaay.views;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Rect;
import android.graphics.RectF;
import android.support.v4.view.MotionEventCompat;
import android.view.MotionEvent;
import android.widget.Toast;

import com.reliancegames.plugins.rga.RGAEvent;
import com.reliancegames.plugins.rga.RGAManager;
import com.brirorio.shivaay.R;
import com.brirorio.shivaay.activities.MainActivity;
import com.brirorio.shivaay.animated.AnimatedElement;
import com.brirorio.shivaay.graphics.Scene;
import com.brirorio.shivaay.models.GameModel;
import com.brirorio.shivaay.parameters.Params;

import java.util.LinkedList;
import java.util.List;

public class GameplayView extends XView {

	/**
	 * Static, so every reader of GameplayView.model sees the same model. onDraw replaces it with
	 * the model that scene.transitionOut returns at each background change.
	 */
	public static GameModel model;
	
	/**
	 * Model time of the current frame and of the previous one. Their difference drives the charge
	 * easing in renderOmnitrix and the redraw delay at the end of onDraw.
	 */
	private long time = 0, last_time = 0;
	/**
	 * initialized turns true once loadResources has built the HUD on the first landscape frame.
	 * loaded turns true when scene.render first succeeds, and is reset at each background
	 * transition. onTouchEvent ignores input until both are set.
	 */
	private boolean loaded = false, initialized = false;
	/**
	 * Per touch slot. It is set when a press lands on the pause button and cleared when the finger
	 * slides off; a release with the flag still set toggles pause.
	 */
	private boolean[] pause_tapped = new boolean[MAX_TOUCHES];
	private boolean[] omnitrix_tapped = new boolean[MAX_TOUCHES];
	/**
	 * omnitrix_closing is set on the first frame the omnitrix is not ready. It lets onDraw unload
	 * the wheel 100 ms later, and it blocks slow motion.
	 */
	private boolean omnitrix_open = false, omnitrix_closing = false;
	/**
	 * Model time when the wheel opened or began closing. With the start value -10000, the
	 * slow-motion formula in onDraw yields full speed 1.0 until a tap sets a real time.
	 */
	private long omnitrix_open_time = -10000;
	/**
	 * display_charge eases toward the model's charge by at most 0.001 per ms of model time.
	 * old_charge is the value the ring path was last built for, so the path is rebuilt only when
	 * the eased value moves.
	 */
	private float display_charge = 0, old_charge = 0;
	/**
	 * renderOmnitrix builds and draws only charge_path[0].
	 */
	private Path[] charge_path;
	/**
	 * -1 means no alien is chosen. A tap that opens the omnitrix sets 0 and then calls
	 * loadHead(1), and the release passes the value to model.activateOmnitrix.
	 */
	private int on_alien = -1;
	/**
	 * Raw pixel position of each slot's press, used as the start point when ACTION_MOVE measures a
	 * swipe.
	 */
	private float[] mousex = new float[MAX_TOUCHES], mousey = new float[MAX_TOUCHES];
	/**
	 * Per slot. ACTION_MOVE calls model.swipe only while this is true and clears it; every press
	 * and every release also clears it.
	 */
	private boolean[] swipe_active = new boolean[MAX_TOUCHES];
	/**
	 * Model time of the frame before the latest gameplay press.
	 */
	private long swipe_time = -10000;
	/**
	 * Pointer id held by each touch slot, or -1 once a release has freed the slot.
	 */
	private int[] touch_ptr = new int[MAX_TOUCHES];
	/**
	 * Slot whose release ends the current jump through model.endJump.
	 */
	private int jump_index = 0;
	/**
	 * pause_loaded is true while the overlay's buttons and bitmaps are built. close_page is true
	 * from closeScreen until the teardown 500 ms later, and it blocks new focus on overlay
	 * buttons.
	 */
	public boolean pause_loaded = false, close_page = false;
	/**
	 * Gadget index stored when a zero-count gadget starts a rewarded video, so that OnVideoSuccess
	 * can activate it afterwards.
	 */
	private int activatedGadget;
	/**
	 * pause_time is the wall-clock ms when the overlay opened, and ptime in onDraw counts from it.
	 * close_time is the ptime at which closeScreen ran.
	 */
	private long pause_time, close_time = 0;
	/**
	 * Buttons of the pause or continue overlay. onDraw renders them, and
	 * AnimatedElement.findCollision picks the pressed one from this list.
	 */
	public List<AnimatedElement> aelist;
	private AnimatedElement pause;
	public AnimatedElement to_play, to_restart, to_menu, sound, music;
	private AnimatedElement omnitrix, wheel, health, distance, coins;
	private AnimatedElement quityes, quitno, quitcanv;
	private AnimatedElement adpopupyes, adpopupno, adpopupcanv;
	/**
	 * Element under the current press. It is drawn darkened, cleared when the finger slides off,
	 * and acted on at release, after which it is reset to null.
	 */
	private AnimatedElement focus = null;
	private List<AnimatedElement> quitlist,adpopuplist;
	/**
	 * Set by confirming the end-level dialog. When the overlay finishes closing, onDraw unloads
	 * the dialog, stops the level and opens the menu.
	 */
	private boolean start_menu = false;
	/**
	 * Set by restart on the continue screen, by confirming the restart dialog, or by back on a
	 * continue screen with tutorial index 0. The close step then ends the game or restarts the
	 * level.
	 */
	public boolean restart_game = false;
	/**
	 * indraw marks a draw in progress, so destroy can wait for it. isdestroy makes onDraw and
	 * onTouchEvent return at once. destroyed makes destroy run its body only once.
	 */
	private boolean destroyed = false, indraw = false, isdestroy = false;
	/**
	 * is_continue picks the game-over continue screen over the pause screen. adpopup_handled is
	 * false until the adpopup is dismissed or the pause overlay first opens; while it is false,
	 * paused back and touch go to the adpopup buttons.
	 */
	public  boolean is_continue = false,adpopup_handled;
	/**
	 * Canvas scale onto a design space 1152 / inSampleSize units high, recomputed each frame.
	 * Touch coordinates are divided by it before hit tests.
	 */
	private float scale;
	/**
	 * Drawable for each gadget index, or -1 for none. loadResources reads only indexes 1 to 4, so
	 * with this table only index 2 gets a button.
	 */
	private int[] gadget_img = { 
		R.drawable.gameplay_gadgetselect_prototruk, 
		-1, 
		R.drawable.gameplay_gadgetselect_prototruk, 
		-1, 
		-1, 
		-1 
	};
	private Scene scene;
	private int last_hero = 1;
	/**
	 * Six gadget buttons, indexed like the gadgets_N preferences. The array is null after
	 * unloadGadgets, and the drawing and touch code check for that.
	 */
	private AnimatedElement[] gadgets;
	/**
	 * tutorial_shown holds what activity.drawDialog returned on this frame. first_run is read once
	 * in the constructor, so the first-run prompts in onDraw stay on for the whole level.
	 */
	private boolean tutorial_shown = false, first_run, adpopup_shown = false;
	/**
	 * Toggled by back while a tutorial dialog shows. While it is true, the pause overlay draws in
	 * spite of the dialog, a needed continue opens as a plain pause screen, and the close step
	 * clears the flag instead of toggling pause.
	 */
	public boolean back_override = false;
	/**
	 * True while resources_continue is loaded, so each teardown knows which resource list to
	 * unload.
	 */
	public boolean on_continue = false;
	/**
	 * Which confirmation dialog is open; both false means none, and loadQuit sets exactly one of
	 * them.
	 */
	public boolean is_quit = false, is_restart = false;
	
	/**
	 * Number of touch slots; pointers with an action index of 2 or more are ignored.
	 */
	private static final int MAX_TOUCHES = 2;
	
	/**
	 * Loaded when the continue screen opens, and unloaded when it closes, when back tears it down
	 * in tutorial 16, or when the view is destroyed.
	 */
	public static int[] resources_continue = {
		R.drawable.opening_toppattern,
		R.drawable.continue_canvas,
		R.drawable.continue_screen_revive,
		R.drawable.continue_timebar_empty,
		R.drawable.continue_timebar_full
	};

	/**
	 * Loaded for the pause screen; it shares opening_toppattern and continue_canvas with the
	 * continue list.
	 */
	public static int[] pause_resources = {
		R.drawable.opening_toppattern,
		R.drawable.continue_canvas,
		R.drawable.icon_music,
		R.drawable.icon_sound,
		R.drawable.soundmusic_slider
	};

	public MainActivity activity; 
	
	/**
	 * Preloads the digit, comma and life-unit bitmaps that the HUD counters use, and creates the
	 * Scene. HUD elements wait for the first frame, because their placement needs the canvas size.
	 */
	public GameplayView(MainActivity context, GameModel gamemodel) {
		super(context);
		
		activity = context;
		model = gamemodel;
		
		charge_path = new Path[3];
		for (int i = 0; i < charge_path.length; i++)
			charge_path[i] = new Path();

		for (int i = 0; i < Params.NUMBERS.length; i++)
			activity.getAssetLoader().load(Params.NUMBERS[i], 1);
		activity.getAssetLoader().load(R.drawable.comma, 1);
		activity.getAssetLoader().load(R.drawable.gameplay_lifeunit_full, 1);

		aelist = new LinkedList<AnimatedElement>();
		quitlist = new LinkedList<AnimatedElement>();
		adpopuplist = new LinkedList<AnimatedElement>();
		
		// Scene.create takes the model; onDraw later swaps the model for the one that
		// scene.transitionOut returns.
		scene = Scene.create(model);
		
		// Slots stay null until loadResources fills them, which it does only when the tutorial_5
		// preference is set.
		gadgets = new AnimatedElement[6];
				
		first_run = !activity.getSharedPref().getBoolean("tutorial_5", false); 
	}

	/**
	 * Unloads everything the view loaded, ends the model's game as incomplete and drops the scene.
	 * Calls after the first one return at once.
	 */
	@Override
	public void destroy() { 
		
		if (destroyed) 
			return;
		
		isdestroy = true;
		destroyed = true;
		
		// If a frame is being drawn, waits 200 ms before unloading bitmaps that the frame may
		// still use.
		if (indraw)
			try {
				Thread.sleep(200);
			} catch (Exception e) {
			}
		
		// Runs before the try block, so the game is ended even if an unload step below throws.
		model.endGameIncomplete();

		try {
			if (on_continue) {
				for (int r : resources_continue)
					activity.getAssetLoader().unload(r);
				on_continue = false;
			}
		
			
			// The HUD elements exist only after the first frame.
			if (omnitrix != null) {
				omnitrix.unload();
				pause.unload();
				health.unload();
				distance.unload();
				coins.unload();
			}
			// unloadOmnitrix and unloadGadgets check for null, so these calls work whether or not
			// the wheel or gadgets were ever built.
			unloadOmnitrix();
			revertToBen();
			for (int i = 0; i < Params.NUMBERS.length; i++)
				activity.getAssetLoader().unload(Params.NUMBERS[i]);
			activity.getAssetLoader().unload(R.drawable.comma);
			activity.getAssetLoader().unload(R.drawable.gameplay_lifeunit_full);
			unloadGadgets();
			
			// Any exception in this block is swallowed, and the remaining unload steps are then
			// skipped without notice.
			scene.unloadBackground();
			scene = null;
			
			System.gc();			
		} catch (Exception exc) {
		}
	}
	
	/**
	 * Builds the end-level or restart confirmation: a canvas and two buttons placed in fractions
	 * of the view. Their x offsets are divided by aspect, so the spacing stays the same in units
	 * of height. With aspect 16/9, 0.1985677 / 1.778 ≈ 0.112 puts the buttons at about 0.388 and
	 * 0.612, both at y ≈ 0.746. Start times use the overlay clock: the canvas animates now and the
	 * buttons 200 ms later. The method reads scale from the last frame.
	 */
	public void loadQuit(boolean restart) {
		
		float aspect = (float) getWidth() / (float) getHeight();

		quitcanv = new AnimatedElement(activity.getAssetLoader(), R.drawable.continue_canvas, 
				0.5f, 0.5442708f,
				getWidth() / scale, getHeight() / scale, AnimatedElement.Animation.SCALE_UP,
				System.currentTimeMillis() - pause_time);
		
		quityes = new AnimatedElement(activity.getAssetLoader(), R.drawable.button_414_ok,
				0.5f - 0.1985677f / aspect, 0.99479166f * 0.75f,
				getWidth() / scale, getHeight() / scale, AnimatedElement.Animation.SCALE_UP,
				System.currentTimeMillis() - pause_time + 200);
		
		quitno = new AnimatedElement(activity.getAssetLoader(), R.drawable.button_414_continue_no,
				0.5f + 0.1985677f / aspect, 0.99479166f * 0.75f,
				getWidth() / scale, getHeight() / scale, AnimatedElement.Animation.SCALE_UP,
				System.currentTimeMillis() - pause_time + 200);
		
		for (AnimatedElement ae : new AnimatedElement[] { quitcanv, quityes, quitno })
			quitlist.add(ae);
		
		// restart true asks about restarting and false about ending the level; the flag set here
		// picks the heading text in onDraw.
		is_quit = !restart;
		is_restart = restart;
		System.out.println(" In loadQuit() ############################### == "+quitcanv);
		System.out.println(" In loadQuit() ############################### == "+quityes);
		System.out.println(" In loadQuit() ############################### == "+quitno);		
	}
	
	/**
	 * Unloads and removes the three elements that loadQuit built, so it needs loadQuit to have run
	 * first. Clearing both flags is what closes the dialog.
	 */
	public void unloadQuit() {
		for (AnimatedElement ae : new AnimatedElement[] { quitcanv, quityes, quitno } ) {
			ae.unload();
			quitlist.remove(ae);
		}
		is_quit = false;
		is_restart = false;
	}
	
	/**
	 * Builds the adpopup canvas and two buttons with the same layout and timing as loadQuit.
	 * onDraw calls it when the scene first loads; while adpopup_handled is false, paused presses
	 * are hit-tested against these buttons.
	 */
	public void loadAdpopup(boolean restart) {
		
		float aspect = (float) getWidth() / (float) getHeight();

		adpopupcanv = new AnimatedElement(activity.getAssetLoader(),R.drawable.continue_canvas,
				0.5f, 0.5442708f,
				getWidth() / scale, getHeight() / scale, AnimatedElement.Animation.SCALE_UP,
				System.currentTimeMillis() - pause_time);
		
		adpopupyes = new AnimatedElement(activity.getAssetLoader(), R.drawable.button_414_ok,
				0.5f - 0.1985677f / aspect, 0.99479166f * 0.75f,
				getWidth() / scale, getHeight() / scale, AnimatedElement.Animation.SCALE_UP,
				System.currentTimeMillis() - pause_time + 200);
		
		adpopupno = new AnimatedElement(activity.getAssetLoader(), R.drawable.button_414_continue_no,
				0.5f + 0.1985677f / aspect, 0.99479166f * 0.75f,
				getWidth() / scale, getHeight() / scale, AnimatedElement.Animation.SCALE_UP,
				System.currentTimeMillis() - pause_time + 200);
		
		for (AnimatedElement ae : new AnimatedElement[] { adpopupcanv, adpopupyes, adpopupno })
			adpopuplist.add(ae);
		
		System.out.println(" In loadAdpopup() ############################### == "+adpopupcanv);		
	}
	
	/**
	 * Unloads the adpopup elements and drops them from their list. The fields keep their
	 * references, so onDraw does not build the popup again.
	 */
	public void unloadAdpopup() {
		for (AnimatedElement ae : new AnimatedElement[] { adpopupcanv, adpopupyes, adpopupno } ) {
			ae.unload();
			adpopuplist.remove(ae);
		}
	}
	
	/**
	 * Back while the level runs, or before it has started, pauses it. When paused, back closes an
	 * open confirmation. Otherwise it unloads a pending adpopup, cancels dialog 43, toggles
	 * back_override during other tutorials, closes the pause screen, or on a continue screen with
	 * tutorial index 0 marks a restart and closes. Input before the scene loads is ignored, and
	 * the method always returns false.
	 */
	@Override
	public boolean onBack() {
		
		if (!loaded)
			return false;
		
		// hasStarted is false until model.start runs, so back in the first moments also pauses
		// instead of reaching the overlay branches.
		if (!model.isPaused() || !model.hasStarted()) {
			model.pause();
		}else {
		if (!is_quit && !is_restart) {
			
			if (!adpopup_handled) {
				unloadAdpopup();
				adpopup_handled = true;
			} else if (activity.getTutorialIndex() == 43) {
				activity.pressDialogCancel();
				activity.releaseDialogCancel();
			} else if (activity.getTutorialIndex() > 0) {
				back_override = !back_override;
				// Dialog 16 sits over the continue screen, so back tears the overlay down here
				// with the same steps as the close at the end of onDraw, but without acting on any
				// choice.
				if (activity.getTutorialIndex() == 16) {
					aelist.clear();
					if (on_continue) {
						for (int r : resources_continue)
							activity.getAssetLoader().unload(r);
						on_continue = false;
					} else {
						for (int r : pause_resources)
							activity.getAssetLoader().unload(r);
					}
					close_page = false;
					pause_loaded = false;
					to_play.unload(); to_restart.unload();
					if (!is_continue) { 
						to_menu.unload(); 
						sound.unload(); 
						music.unload(); 
					}
					// Nulling the buttons lets the next paused frame rebuild the overlay, because
					// pause_loaded is now false.
					to_play = to_restart = to_menu = sound = music = null; 
				}
			} else if (!is_continue) {
				closeScreen();
			} else if (activity.getTutorialIndex() == 0) {
				// Reached only on a continue screen with tutorial index 0; with a negative index,
				// back on a continue screen does nothing.
				restart_game = true;
				closeScreen();
			}
		} else 
			unloadQuit();
		}
		
		return false;
	}
	/**
	 * Same handling as onBack without the loaded check, so it can pause the model while the scene
	 * is still loading.
	 */
	public void onPressingBack() {
		
		if (!model.isPaused() || !model.hasStarted()) {
			model.pause();
		} else {
			if (!is_quit && !is_restart) {
				if (!adpopup_handled) {
					unloadAdpopup();
					adpopup_handled = true;
				} else if (activity.getTutorialIndex() == 43) {
					activity.pressDialogCancel();
					activity.releaseDialogCancel();
				} else if (activity.getTutorialIndex() > 0) {
					back_override = !back_override;
					if (activity.getTutorialIndex() == 16) {
						aelist.clear();
						if (on_continue) {
							for (int r : resources_continue)
								activity.getAssetLoader().unload(r);
							on_continue = false;
						} else {
							for (int r : pause_resources)
								activity.getAssetLoader().unload(r);
						}
						close_page = false;
						pause_loaded = false;
						to_play.unload(); to_restart.unload();
						if (!is_continue) { 
							to_menu.unload(); 
							sound.unload(); 
							music.unload(); 
						}
						to_play = to_restart = to_menu = sound = music = null; 
					}
				} else if (!is_continue) {
					closeScreen();
				} else if (activity.getTutorialIndex() == 0) {
					restart_game = true;
					closeScreen();
				}
			} else
				unloadQuit();
		}

	}
	
	public Scene getScene() {
		return scene;
	}
	
	/**
	 * Creates the HUD elements from the first frame's canvas size. Each x position is multiplied
	 * by 16/9 / aspect, so its distance from the edge stays fixed in units of height. At aspect
	 * 2.0 the omnitrix sits at 0.09 × 0.889 = 0.08 of the width.
	 */
	public void loadResources(Canvas canvas, float scale) {
		float aspect =  (float) canvas.getWidth() / (float) canvas.getHeight();
		pause = new AnimatedElement(activity.getAssetLoader(), R.drawable.gameplay_button_pause, 0.5f, 0.07f, canvas.getWidth() / scale, canvas.getHeight() / scale, AnimatedElement.Animation.NONE, 0);
		omnitrix = new AnimatedElement(activity.getAssetLoader(), R.drawable.omnitrix_empty, 0.09f * (16.0f / 9.0f / aspect), 0.85f, canvas.getWidth() / scale, canvas.getHeight() / scale, AnimatedElement.Animation.NONE, 0);
		health = new AnimatedElement(activity.getAssetLoader(), R.drawable.gameplay_lifebar, 0.165f * (16.0f / 9.0f / aspect), 0.11f, canvas.getWidth() / scale, canvas.getHeight() / scale, AnimatedElement.Animation.NONE, 0);
		distance = new AnimatedElement(activity.getAssetLoader(), R.drawable.gameplay_distancetag, 1.0f - 0.11f * (16.0f / 9.0f / aspect), 0.08f, canvas.getWidth() / scale, canvas.getHeight() / scale, AnimatedElement.Animation.NONE, 0);
		coins = new AnimatedElement(activity.getAssetLoader(), R.drawable.gameplay_coinstag, 1.0f - 0.087f * (16.0f / 9.0f / aspect), 0.2f, canvas.getWidth() / scale, canvas.getHeight() / scale, AnimatedElement.Animation.NONE, 0);

		// Gadget buttons are centred on 0.5. Start half a button right of centre, move left half a
		// button for each gadget present, then place the buttons one width apart. With aspect 16/9
		// a button is 0.164 wide: one gadget lands at 0.582 − 0.082 = 0.5, and two land at 0.418
		// and 0.582.
		float gadget_loc = 0.5f + (0.29166666666f / aspect) / 2.0f; 

		System.out.println("gadgets.length 111111111111111111111 == "+gadgets.length);
		for (int i = 1; i < gadgets.length - 1; i++)
			if (gadget_img[i] != -1)
				gadget_loc -= (0.29166666666f / aspect) / 2.0f; 
		
		// Gadget buttons are built only if the tutorial_5 preference is already set when the first
		// frame is drawn.
		if (activity.getSharedPref().getBoolean("tutorial_5", false))
			for (int i = 1; i < gadgets.length - 1; i++) {
				if (gadget_img[i] != -1) {
					gadgets[i] = new AnimatedElement(activity.getAssetLoader(), gadget_img[i], gadget_loc, 0.4f, canvas.getWidth() / scale, canvas.getHeight() / scale, AnimatedElement.Animation.SCALE_UP,0);
					gadget_loc += (0.29166666666f / aspect); 
				} else
					gadgets[i] = null; 
			}
	}
	
	/**
	 * Replaces the wheel with an element built without a drawable at the origin of the scaled
	 * canvas. onDraw creates it when the omnitrix is ready and idle.
	 */
	public void loadOmnitrix(Canvas canvas, float scale) {
		if (wheel != null)
			wheel.unload();
		wheel = new AnimatedElement(0.0f, 0.0f, canvas.getWidth() / scale, canvas.getHeight() / scale, AnimatedElement.Animation.NONE, 0);
	}
	
	public void unloadOmnitrix() {
		if (wheel != null) {
			wheel.unload();
			wheel = null;
		}
	}
	
	/**
	 * Nulling the array after unloading is the signal the draw and touch code use for having no
	 * gadget buttons.
	 */
	public void unloadGadgets() {
		if (gadgets != null) {
			for (int i = 0; i < gadgets.length; i++) {
				if (gadgets[i] != null)
					gadgets[i].unload();
			}
			gadgets = null;
		}
	}
	

	/**
	 * Stores the alien only when it changes; last_hero then gets the same value.
	 */
	public void loadHead(int alien) {
		if (alien != on_alien) {
			on_alien = alien;
			last_hero = on_alien;
		}
	}
	
	public void revertToBen() {
		on_alien = -1;
	}
	
	/**
	 * Starts the overlay's exit. close_time is taken on the overlay clock, and onDraw finishes the
	 * teardown once ptime passes close_time + 500. Buttons animate out only when the overlay
	 * buttons exist.
	 */
	public void closeScreen() {
		close_time = System.currentTimeMillis() - pause_time;
		close_page = true;

		if (to_play != null)
			for (AnimatedElement ae : aelist)
				ae.animateOut(close_time);
	}
	
	/**
	 * Draws the omnitrix button and its charge ring. A tap darkens it, a ready omnitrix with no
	 * alien chosen pulses toward orange, and a low charge while active blinks the ring.
	 */
	private void renderOmnitrix(Canvas canvas, Paint paint, boolean omnitap) {
		if (omnitap)
			paint.setColorFilter(Params.filter_dark);
		else if (model.omnitrixReady() && on_alien == -1) {
			// Triangle wave over 500 ms of model time: t % 500 of 0 gives 1, 250 gives 0, and 375
			// gives 0.5.
			float tparam =  (float) Math.abs(250 - (time % 500)) * 2 / 500.0f;

			// Uses the wall clock, because the tutorial dialog pauses the model, and model time
			// would freeze the pulse.
			if (activity.getTutorialIndex() == 9)
				tparam =  (float) Math.abs(250 - (System.currentTimeMillis() % 500)) * 2 / 500.0f;

			// Row by row, red becomes tparam·R + (1 − tparam)·A, green becomes tparam·G + (1 −
			// tparam)/2·A, and blue becomes tparam·B. At tparam 0 an opaque pixel turns roughly
			// full red, half green and no blue.
			paint.setColorFilter(new ColorMatrixColorFilter(new float [] {
				tparam, 0, 0, 1.0f - tparam, 0,
				0, tparam, 0, (1.0f - tparam) / 2.0f, 0,
				0, 0, tparam, 0, 0,
				0, 0, 0, 1, 0
			}));
		}
		omnitrix.render(canvas, paint, time);

		// Moves the shown charge toward the model's charge, up or down, by at most 0.001 per ms of
		// model time. Over a 20 ms frame the step is 0.02, so a display at 0.40 with a target of
		// 0.50 shows 0.42.
		display_charge = Math.max(Math.min(model.getOmnitrixCharge(), display_charge + (time - last_time) * 0.001f),
				display_charge - (time - last_time) * 0.001f);

		// The ring path is rebuilt only when the shown charge has moved and the bitmap is loaded;
		// otherwise the previous path is drawn again.
		if (omnitrix.isLoaded() && display_charge != old_charge) {
			float insize = 0.325f;
			float outsize = 0.4f;
			float[] secsize = { 0, 359.99f };
			// The inner and outer bounds are 0.325 and 0.4 of the button size around its centre,
			// and the ring is the band between them.
			RectF inrect = new RectF(omnitrix.getX(time) - omnitrix.getWidth() * insize,
					omnitrix.getY(time) - omnitrix.getHeight() * insize,
					omnitrix.getX(time) + omnitrix.getWidth() * insize,
					omnitrix.getY(time) + omnitrix.getHeight() * insize);
			RectF outrect = new RectF(omnitrix.getX(time) - omnitrix.getWidth() * outsize,
					omnitrix.getY(time) - omnitrix.getHeight() * outsize,
					omnitrix.getX(time) + omnitrix.getWidth() * outsize,
					omnitrix.getY(time) + omnitrix.getHeight() * outsize);

			for (int i = 0; i < 1; i++) {
				charge_path[i].reset();
				// The inner arc starts at 90°, the bottom, and sweeps clockwise by charge × 360°,
				// capped at 359.99. The outer arc runs back by the same angle, and close joins the
				// ends. A charge of 0.25 gives a quarter band from the bottom to the left.
				charge_path[i].arcTo(inrect, 90.0f + secsize[i], Math.max(0.0f, Math.min(secsize[i + 1], (display_charge * 360.0f - secsize[i]))));
				charge_path[i].arcTo(outrect, 90.0f + secsize[i] + Math.max(0.0f, Math.min(secsize[i + 1], (display_charge * 360.0f - secsize[i]))), -Math.max(0.0f, Math.min(secsize[i + 1], (display_charge * 360.0f - secsize[i]))));
				charge_path[i].close();
			}
			old_charge = display_charge;
		}

		// Below a quarter charge while active, the blink period stretches to 500 × (1 + charge)
		// ms, for example 600 ms at a charge of 0.2.
		if (model.omnitrixActive() && model.getOmnitrixCharge() < 0.25f) {
			float tparam =  Math.abs(250 * (1.0f + display_charge) - (time % (500.0f * (1.0f + display_charge)))) * 2.0f / (1.0f + display_charge) / 500.0f;
			// Doubling and then clamping keeps the ring fully shown for half of each period and
			// fades it over the other half.
			tparam = Math.min(2.0f * tparam, 1.0f);

			// Scales all four channels by tparam, alpha included.
			paint.setColorFilter(new ColorMatrixColorFilter(new float[] { 
				tparam, 0, 0, 0, 0,
				0, tparam, 0, 0, 0,
				0, 0, tparam, 0, 0,
				0, 0, 0, tparam, 0
			}));
		}

		// The ring is drawn in orange through whatever filter was set above.
		paint.setColor(0xFFFF8000);
		canvas.drawPath(charge_path[0], paint);

		// Reset so the next element is not drawn through this alpha or filter.
		paint.setAlpha(0xFF);
		paint.setColorFilter(null);
	}


	/**
	 * Draws one frame and schedules the next. It refreshes the model, checks for a background
	 * change, and draws the scene under a translated and scaled canvas. Until loaded it draws the
	 * loading screen; after that it draws flash effects, the HUD, tutorial prompts, and the pause
	 * or continue overlay with its close step.
	 */
	@Override
	public void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		
		indraw = true;
		
		// Only landscape frames are drawn; portrait frames and frames after destroy return without
		// scheduling another.
		if (getWidth() < getHeight() || isdestroy) {
			return;
		}

		// A false refresh skips the frame, also without scheduling the next one.
		if (!model.refresh(time))
			return;
		
		// Background type 0 changes scenery by distance. Before the last transition distance,
		// passing the current background's own threshold triggers a change. After it, backgrounds
		// cycle every BACKGROUND_REPEAT_DISTANCE, and the expected index ((d − last) / repeat) %
		// count is compared with currentBackground − 1. With thresholds {100, 200, 300} and repeat
		// 150, d = 480 gives 180 / 150 = 1, so background 2 is expected.
		if (model.getBackgroundType() == 0 && (
			(model.getDistance() > Params.BACKGROUND_TRANSITION_DISTANCES[Params.BACKGROUND_TRANSITION_DISTANCES.length - 1] &&
			((model.getDistance() - Params.BACKGROUND_TRANSITION_DISTANCES[Params.BACKGROUND_TRANSITION_DISTANCES.length - 1]) / Params.BACKGROUND_REPEAT_DISTANCE) % Params.BACKGROUND_TRANSITION_DISTANCES.length !=
			(model.getCurrentBackground() - 1)) || 
			(model.getDistance() < Params.BACKGROUND_TRANSITION_DISTANCES[Params.BACKGROUND_TRANSITION_DISTANCES.length - 1] &&
			(model.getDistance() > Params.BACKGROUND_TRANSITION_DISTANCES[model.getCurrentBackground() - 1])))
		) {
			
			activity.getSounds().playEffect(R.raw.start_teleport);
			
			// The scene returns the model for the next stretch. Clearing loaded makes the loading
			// path run until the new scene renders.
			model = scene.transitionOut(time);
			loaded = false;
		}
		
		Paint paint = activity.getPaint();

		// time is set after refresh and after the transition check, so both of those used the
		// previous frame's time.
		time = model.getTime();
	
		// Once the run has moved, each gadget button starts its out animation once; past distance
		// 10 the buttons are unloaded and the array is nulled.
		if (gadgets != null && model.getDistance() > 0) {
			for (int i = 0; i < gadgets.length; i++)
				if (gadgets[i] != null && !gadgets[i].isAnimatingOut())
					gadgets[i].animateOut(time);
			if (model.getDistance() > 10)
				unloadGadgets();
		}
		
		canvas.save();
		// The scene is drawn with its origin at 20% of the width and at the bottom edge. The
		// matching restore follows the scene, or comes first on the loading screen.
		canvas.translate(canvas.getWidth() * 0.2f, canvas.getHeight());

		// In scaled units the canvas height becomes 1152 / inSampleSize. A height of 1080 with
		// inSampleSize 2 gives 1080 × 2 / 1152 = 1.875.
		scale = canvas.getHeight() * MainActivity.bfo.inSampleSize / 1152.0f;
		canvas.scale(scale, scale);

		// loadResources needs the canvas, so it runs on the first landscape frame.
		if (!initialized) {
			loadResources(canvas, scale);
			initialized = true;
		}
		
		// On the first frame where the scene reports it is ready, the model starts, the adpopup
		// elements are built and the loading-screen bitmaps are freed. The MissionStart event goes
		// out only while tutorial_28 is unset.
		if (scene.render(canvas, paint) && !loaded) {
			loaded = true;
			if(!activity.getSharedPref().getBoolean("tutorial_28", false))
			RGAManager.sendEvent(new RGAEvent("FTUE", "MissionStart"));
			model.start();
			System.out.println("@@@@@@@@ first launch");
			if (adpopupcanv == null)
				loadAdpopup(false);
			activity.getAssetLoader().unload(R.drawable.loadingimage_empty);
			activity.getAssetLoader().unload(R.drawable.loadingimage_full);
			activity.getAssetLoader().unload(R.drawable.missionscreen_missiontab);
			activity.getAssetLoader().unload(R.drawable.missionscreen_tab_crystals);
		}

		if (!loaded) {
			 
			// At the start of a level the loading screen covers everything. On a mid-level
			// transition the canvas is filled white instead, and drawing goes on.
			if (model.getDistance() <= 0) {
				
				canvas.restore();
				paint.setColor(0xFF000000);
				canvas.drawPaint(paint);
				Bitmap ebmp = activity.getAssetLoader().get(R.drawable.loadingimage_empty);
				Bitmap fbmp = activity.getAssetLoader().get(R.drawable.loadingimage_full);
				Bitmap missiontab = activity.getAssetLoader().get(R.drawable.missionscreen_missiontab);
				Bitmap missioncrystal = activity.getAssetLoader().get(R.drawable.missionscreen_tab_crystals);
				
				// Nothing but black is drawn until all four loading bitmaps are available.
				if (ebmp != null && fbmp != null && missiontab != null && missioncrystal != null) {
					canvas.save();
					canvas.scale(scale, scale);
					// Fraction still to fill. Progress 0.3 gives remain 0.7, so for a 200-pixel
					// bitmap, rows 140 to 200 of the full image are drawn over the same rows of
					// the empty one.
					float remain = 1.0f - scene.getLaunchProgress();
					// In scaled units the canvas is 1152 · w / h / inSampleSize wide and 1152 /
					// inSampleSize high, so this centres the bar horizontally, one fifth of the
					// way down.
					canvas.translate(1152.0f * canvas.getWidth() / canvas.getHeight() / MainActivity.bfo.inSampleSize / 2.0f, 1152.0f / MainActivity.bfo.inSampleSize / 5.0f );
					canvas.drawBitmap(ebmp, - ebmp.getWidth() / 2, - ebmp.getHeight() / 2, paint);
					canvas.drawBitmap(fbmp,
									new Rect(0, (int)(remain * fbmp.getHeight()), fbmp.getWidth(), fbmp.getHeight()),
									new RectF(- fbmp.getWidth() / 2, - fbmp.getHeight() / 2 + remain * fbmp.getHeight(),
											fbmp.getWidth() / 2, fbmp.getHeight() / 2),
									paint);
	
					paint.setColor(0xFFFFFFFF);

					String loading_text = activity.getResources().getString(R.string.loading);

					paint.setTypeface(activity.getPiekos());
					paint.setTextAlign(Paint.Align.CENTER);
					paint.setTextSize(115.2f / MainActivity.bfo.inSampleSize);
					canvas.drawText(loading_text, 0, paint.getTextSize() * 2.48f, paint);
					canvas.restore(); 
					canvas.save(); 
					canvas.scale(scale, scale);
					// Mission tabs stack downward from half the height.
					canvas.translate(1152.0f * canvas.getWidth() / canvas.getHeight() / MainActivity.bfo.inSampleSize / 2.0f, 1152.0f / MainActivity.bfo.inSampleSize / 2.0f);
					int missions_shown = 0;
					
					paint.setTypeface(activity.getEarthman());
					paint.setTextSize(missiontab.getHeight() / 2); 
					
					// First pass shrinks the text size so every shown mission fits its tab
					for (int i = 0; i < Params.TOTAL_MISSIONS && missions_shown < 3; i++) {
						// Uses the same filter and the same text building as the second pass, so
						// both passes see the same missions, at most three.
						if (!activity.getSharedPref().getBoolean("mission_" + i, false)) {
							String txt = activity.getResources().getString(Params.MISSION_TEXT[i]).replace("X_X", activity.formatWithCommas(Params.MISSION_PARAMS[i])).replace("Y_Y", activity.formatWithCommas(Params.MISSION_PARAMS[i] + 100)) + 
									MissionView.getMissionAppendage(activity, i + 1);
							// The text size only shrinks. A text measuring 360 against a limit of
							// 300 (a 400-wide tab × 0.75) is cut to 300/360 of the current size,
							// and the smallest size wins for all tabs.
							paint.setTextSize(paint.getTextSize() * Math.min(paint.measureText(txt), missiontab.getWidth() * 0.75f) / paint.measureText(txt));
							missions_shown++;
						}
					}
					
					float mission_size = paint.getTextSize();

					missions_shown = 0;

					for (int i = 0; i < Params.TOTAL_MISSIONS && missions_shown < 3; i++) {
						if (!activity.getSharedPref().getBoolean("mission_" + i, false)) {
							// Each tab is drawn at the current origin, and the canvas then moves
							// down by one tab height.
							canvas.drawBitmap(missiontab, 0 - missiontab.getWidth() / 2, 0, paint);
							canvas.drawBitmap(missioncrystal, missiontab.getWidth() / 2 - missioncrystal.getWidth(), 0, paint);
							 
							String txt = activity.getResources().getString(Params.MISSION_TEXT[i]).replace(
										"X_X", activity.formatWithCommas(Params.MISSION_PARAMS[i])).replace("Y_Y", activity.formatWithCommas(Params.MISSION_PARAMS[i] + 100)) + 
										MissionView.getMissionAppendage(activity, i + 1);

							paint.setTypeface(activity.getPiekos());
							paint.setTextAlign(Paint.Align.CENTER);
							paint.setTextSize(missiontab.getHeight() * 0.6f); 
							
							paint.setTypeface(activity.getEarthman());
							paint.setTextSize(mission_size); 
							canvas.drawText(txt, - missiontab.getWidth() * 0.05f, missiontab.getHeight() / 2 + paint.getTextSize() * 0.24f, paint); 
							canvas.translate(0, missiontab.getHeight());
							
							missions_shown++;
							
						}
					}
					
					
					
					
					canvas.restore();
				}
				
				// The loading screen redraws every 50 ms and skips the rest of the frame, its save
				// already restored.
				postInvalidateDelayed(50);
				return;
			} else {
				paint.setColor(0xFFFFFFFF);
				canvas.drawPaint(paint);
			}
		}
	
		// Ends the scene's translate and scale.
		canvas.restore();

		// Teleport flash near background thresholds. A white band grows from x = 0.2 over the last
		// 5 units before a threshold and shrinks over the 5 after it, with the hero redrawn on
		// top. In this branch, 2 units before the threshold gives prog = (1 − 2/5)² = 0.36, a band
		// from 0.096 to 0.506 of the width.
		if (model.getBackgroundType() == 0) {
			float cone_size = 0.05f;

			if (model.getDistance() < Params.BACKGROUND_TRANSITION_DISTANCES[Params.BACKGROUND_TRANSITION_DISTANCES.length - 1] &&
				model.getDistance() > (Params.BACKGROUND_TRANSITION_DISTANCES[model.getCurrentBackground() - 1] - 5)) {
				paint.setColor(0xFFFFFFFF);
				float prog = (float) Math.pow(1.0f - (Params.BACKGROUND_TRANSITION_DISTANCES[model.getCurrentBackground() - 1] - (float) model.getDistanceFractional()) / 5.0f, 2);
				canvas.drawRect(new RectF((1.0f - prog) * (0.2f - cone_size) * canvas.getWidth(), 0, (0.2f + prog * (0.8f + cone_size)) * canvas.getWidth(), canvas.getHeight()), paint);

				scene.drawHero(canvas, paint, time, true);
			} else if (model.getDistance() < Params.BACKGROUND_TRANSITION_DISTANCES[Params.BACKGROUND_TRANSITION_DISTANCES.length - 1] &&
				model.getDistanceFractional() > 5 && model.getCurrentBackground() != 1 &&
				model.getDistanceFractional() < Params.BACKGROUND_TRANSITION_DISTANCES[model.getCurrentBackground() - 2] + 5) {
				
				// Just after the previous background's threshold, the same band shrinks back as
				// the fractional distance moves away from it; background 1 has no earlier
				// threshold and is skipped.
				paint.setColor(0xFFFFFFFF);
				float prog = (float) Math.pow(1.0f - (- Params.BACKGROUND_TRANSITION_DISTANCES[model.getCurrentBackground() - 2] + (float) model.getDistanceFractional()) / 5.0f, 2);
				canvas.drawRect(new RectF((1.0f - prog) * (0.2f - cone_size) * canvas.getWidth(), 0, (0.2f + prog * (0.8f + cone_size)) * canvas.getWidth(), canvas.getHeight()), paint);
				
				scene.drawHero(canvas, paint, time, true);
			} else if (model.getDistance() >= Params.BACKGROUND_TRANSITION_DISTANCES[Params.BACKGROUND_TRANSITION_DISTANCES.length - 1] &&
				((model.getDistance() - Params.BACKGROUND_TRANSITION_DISTANCES[Params.BACKGROUND_TRANSITION_DISTANCES.length - 1] + 5) / Params.BACKGROUND_REPEAT_DISTANCE) % Params.BACKGROUND_TRANSITION_DISTANCES.length !=
					(model.getCurrentBackground() - 1)) {
				paint.setColor(0xFFFFFFFF);
				// In the repeating section, the band grows when 5 more units would reach a
				// different background. reps counts the completed repeats plus one, so the target
				// is the next repeat boundary.
				int reps = (model.getDistance() - Params.BACKGROUND_TRANSITION_DISTANCES[Params.BACKGROUND_TRANSITION_DISTANCES.length - 1]) / Params.BACKGROUND_REPEAT_DISTANCE + 1; 
				float prog = (float) Math.pow(1.0f - (Params.BACKGROUND_TRANSITION_DISTANCES[Params.BACKGROUND_TRANSITION_DISTANCES.length - 1] + (Params.BACKGROUND_REPEAT_DISTANCE * reps) - (float) model.getDistanceFractional()) / 5.0f, 2);
				canvas.drawRect(new RectF((1.0f - prog) * (0.2f - cone_size) * canvas.getWidth(), 0, (0.2f + prog * (0.8f + cone_size)) * canvas.getWidth(), canvas.getHeight()), paint);
				
				scene.drawHero(canvas, paint, time, true);
			} else if (model.getDistance() >= Params.BACKGROUND_TRANSITION_DISTANCES[Params.BACKGROUND_TRANSITION_DISTANCES.length - 1] &&
				((model.getDistance() - Params.BACKGROUND_TRANSITION_DISTANCES[Params.BACKGROUND_TRANSITION_DISTANCES.length - 1] - 5 + Params.BACKGROUND_TRANSITION_DISTANCES.length * Params.BACKGROUND_REPEAT_DISTANCE) / Params.BACKGROUND_REPEAT_DISTANCE) % Params.BACKGROUND_TRANSITION_DISTANCES.length !=
					(model.getCurrentBackground() - 1)) {
				paint.setColor(0xFFFFFFFF);
				int reps = (model.getDistance() - Params.BACKGROUND_TRANSITION_DISTANCES[Params.BACKGROUND_TRANSITION_DISTANCES.length - 1]) / Params.BACKGROUND_REPEAT_DISTANCE;
				float prog = (float) Math.pow(1.0f - (- Params.BACKGROUND_TRANSITION_DISTANCES[Params.BACKGROUND_TRANSITION_DISTANCES.length - 1] + (float) model.getDistanceFractional() - (Params.BACKGROUND_REPEAT_DISTANCE * reps)) / 5.0f, 2);
				canvas.drawRect(new RectF((1.0f - prog) * (0.2f - cone_size) * canvas.getWidth(), 0, (0.2f + prog * (0.8f + cone_size)) * canvas.getWidth(), canvas.getHeight()), paint);

				scene.drawHero(canvas, paint, time, true);
			}
		}

		// HUD save. Its restore is the last one in onDraw; the menu and restart returns restore it
		// early.
		canvas.save();
		canvas.scale(scale, scale);

		// A press on the omnitrix from either slot darkens it.
		boolean omnitap = false;
		for (boolean b : omnitrix_tapped)
			if (b) {
				omnitap = true;
				break;
			}

		boolean pausetap = false;
		for (boolean b : pause_tapped)
			if (b) {
				pausetap = true;
				break;
			}

		if (pausetap)
			paint.setColorFilter(Params.filter_dark);
		pause.render(canvas, paint, time);
		if (pausetap)
			paint.setColorFilter(null);

		// Six life slots are drawn left to right from an offset on the bar. Slots at or above the
		// life count are darkened, and each step is the bitmap width × 83/81.
		if (health.render(canvas, paint, time)) {
			Bitmap hbmp = activity.getAssetLoader().get(R.drawable.gameplay_lifeunit_full);
			canvas.save();
			canvas.translate(health.getX(time) - health.getWidth() * 0.057f, health.getY(time) - health.getHeight() * 0.207f);

			for (int i = 0; i < 6; i++) {
				if (i >= model.getLives())
					paint.setColorFilter(Params.filter_dark);
				if (hbmp != null) {
					canvas.drawBitmap(hbmp, - hbmp.getWidth() / 2, - hbmp.getHeight() / 2, paint);
					canvas.translate(hbmp.getWidth() * 83 / 81, 0);
				}
				paint.setColorFilter(null);
			}
			canvas.restore();
		}
		
		if (distance.render(canvas, paint, time)) {
			canvas.save();
			canvas.translate(distance.getX(time) + distance.getWidth() * 0.380f,
							 distance.getY(time) - distance.getHeight() * 0.100f);

			// Longer numbers are drawn smaller so they still fit the tag.
			if (model.getDistance() < 1000)
				canvas.scale (0.8f, 0.8f);
			else if (model.getDistance() < 10000)
				canvas.scale (0.67f, 0.67f);
			else if (model.getDistance() < 100000)
				canvas.scale (0.55f, 0.55f);
			else if (model.getDistance() < 1000000)
				canvas.scale (0.47f, 0.47f);
			else
				canvas.scale (0.43f, 0.43f);

			// Digits are drawn right to left, with a comma every three digits
			for (int i = 1; (i <= model.getDistance() || i == 1); i *= 10) {
				// Digit for place i: with 12345, i = 100 gives (12345 / 100) % 10 = 3. The comma
				// is drawn just before the thousands digit, so the result reads 12,345. The i == 1
				// clause makes a distance of 0 draw a single 0.
				Bitmap num = activity.getAssetLoader().get(Params.NUMBERS[(model.getDistance() / i) % 10]);

				if (i == 1000 || i == 1000000 || i == 1000000000) {
					Bitmap comma = activity.getAssetLoader().get(R.drawable.comma);

					if (comma != null) {
						canvas.translate(-comma.getWidth(), 0);
						canvas.drawBitmap(comma, 0, -comma.getHeight() / 2, paint);
					}
				}

				if (num != null) {
					canvas.translate(-num.getWidth(), 0);
					canvas.drawBitmap(num, 0, -num.getHeight() / 2, paint);
				}
			}
			canvas.restore();
		}

		// For 500 ms after coins change, as getCoinsTime reports, the counter flashes. tparam runs
		// from 0 to 1 and each colour channel gets (1 − tparam)·A added, so the counter starts
		// white; at 250 ms tparam is 0.5.
		if (model.getCoinsTime(time) < 500.0f) {
			float tparam =  (float) model.getCoinsTime(time) / 0.5f / 1000.0f;

			paint.setColorFilter(new ColorMatrixColorFilter(new float [] {
				tparam, 0, 0, 1.0f - tparam, 0,
				0, tparam, 0, 1.0f - tparam, 0,
				0, 0, tparam, 1.0f - tparam, 0,
				0, 0, 0, 1, 0
			}));
		}
		
		if (coins.render(canvas, paint, time)) {
			canvas.save();
			canvas.translate(coins.getX(time) + coins.getWidth() * 0.380f,
							 coins.getY(time) - coins.getHeight() * 0.100f);
			if (model.getCoinTotal() < 1000)
				canvas.scale (0.8f, 0.8f);
			else if (model.getCoinTotal() < 10000)
				canvas.scale (0.55f, 0.55f);
			else
				canvas.scale (0.42f, 0.42f);

			// The counter also starts at double size and shrinks to normal over the same 500 ms;
			// 250 ms gives 2 − 0.5 = 1.5.
			if (model.getCoinsTime(time) < 500.0f)
				canvas.scale(2.0f - 1.0f * model.getCoinsTime(time) / 0.5f / 1000.0f, 
						2.0f - 1.0f * model.getCoinsTime(time) / 0.5f / 1000.0f);

			// Same right-to-left digit and comma drawing as the distance counter.
			for (int i = 1; (i <= model.getCoinTotal() || i == 1); i *= 10) {
				Bitmap num = activity.getAssetLoader().get(Params.NUMBERS[(model.getCoinTotal() / i) % 10]);

				if (i == 1000 || i == 1000000 || i == 1000000000) {
					Bitmap comma = activity.getAssetLoader().get(R.drawable.comma);

					if (comma != null) {
						canvas.translate(-comma.getWidth(), 0);
						canvas.drawBitmap(comma, 0, -comma.getHeight() / 2, paint);
					}
				}
				if (num != null) {
					canvas.translate(-num.getWidth(), 0);
					canvas.drawBitmap(num, 0, -num.getHeight() / 2, paint);
				}
			}
			canvas.restore();
		}
		// Clears the coin flash so it does not carry into the omnitrix.
		paint.setColorFilter(null);

			renderOmnitrix(canvas, paint, omnitap);

			// factor stays 0, so the first clause is false, and the closing branch runs only while
			// the omnitrix is not ready.
			float factor = 0;

			if ((factor > 1 && !omnitrix_open) || !model.omnitrixReady()) {
				// The first not-ready frame records the time, and the wheel is unloaded once more
				// than 100 ms of model time have passed.
				if (!omnitrix_closing) {
					omnitrix_closing = true;
					omnitrix_open_time = time;
				} else if (time - omnitrix_open_time > 100) {
					unloadOmnitrix();
				}

				// With no alien active and no charge ready, the chosen alien is cleared.
				if (!model.omnitrixActive() && !model.omnitrixReady())
					revertToBen();
			} else if (wheel == null && !model.omnitrixActive() && !model.isActivating(time)) {
				// A ready, idle omnitrix gets its wheel back and stops closing.
				loadOmnitrix(canvas, scale);
				omnitrix_closing = false;
			}

			if (!model.isActivating(time)) {
				// Slow motion after the wheel has been open 100 ms: speed = 0.05 + clamp((20·dt −
				// 5000) / 2000, 0, 0.95), with dt in ms. It holds at 0.05 up to dt = 250, gives
				// 0.55 at dt = 300 and reaches 1.0 at 345. In every other case outside activation
				// the speed is 1.
				if ((time - omnitrix_open_time) / 0.1f / 1000.0f >= 1 && wheel != null && !omnitrix_closing)
					model.setSimSpeed(0.05f + Math.max(0.0f, Math.min(1.0f - 0.05f, ((time - omnitrix_open_time) / 0.05f - 5000) / 2000)));
				else
					model.setSimSpeed(1.0f);		
			}

			if (omnitap)
				paint.setColorFilter(Params.filter_dark);

			if (gadgets != null) {
				paint.setColor(0xFFFFFFFF);
				for (int i = 0; i < gadgets.length; i++) {
					
					// A gadget button is drawn when its gadgets_N count is positive, or when it is
					// zero and a video is available; its label shows the count.
					if (activity.getSharedPref().getInt("gadgets_"+i, 0) > 0 || 
						(activity.getSharedPref().getInt("gadgets_"+i, 0) == 0 && activity.isVideoAvailable)) {
							paint.setTypeface(activity.getEarthman());
							paint.setTextAlign(Paint.Align.CENTER);
						if (gadgets[i] != null) {
							if (focus == gadgets[i])
								paint.setColorFilter(Params.filter_dark);		
							gadgets[i].render(canvas, paint, time);
							canvas.save();
							float height = 1152.0f / MainActivity.bfo.inSampleSize;
							String txt =  "x" + activity.getSharedPref().getInt("gadgets_"+i, 0);
							paint.setTextSize(height * 100 / 1536.0f);
							// The label shrinks until the text is at most 150/1536 of the design
							// height wide.
							paint.setTextSize(paint.getTextSize() * Math.min(paint.measureText(txt), height * 150 / 1536.0f) / paint.measureText(txt));
							canvas.translate(gadgets[i].getX(time) , gadgets[i].getY(time));
							// The label squashes vertically with the button's scale-up animation,
							// from 0 to full height over SCALE_TIME.
							canvas.scale(1, Math.min(1, Math.max(0, gadgets[i].getElapsed(time) / (float) AnimatedElement.SCALE_TIME)));
							System.out.println("I am here in GadgetText &&&&&&& = " +activity.getSharedPref().getInt("gadgets_"+i, 0));
							canvas.drawText(txt, 0, gadgets[i].getHeight() - 40, paint);
							canvas.restore();
							if (focus == gadgets[i])
								paint.setColorFilter(null);
							
						}
					}
				}
			}
			
			// First-run prompts chosen by distance and by state; each one is requested on every
			// frame while its condition holds and its tutorial_N preference is unset.
			if (first_run) {
				if (model.getDistance() >= 5 && model.isOnGround() && ! activity.getSharedPref().getBoolean("tutorial_1", false)) {
					activity.loadDialog(1, 1152.0f / MainActivity.bfo.inSampleSize * canvas.getWidth() / canvas.getHeight(), 1152.0f / MainActivity.bfo.inSampleSize, paint);
				}
				
				if (model.getDistance() >= 20 && ! activity.getSharedPref().getBoolean("tutorial_7", false)) {
					activity.loadDialog(7, 1152.0f / MainActivity.bfo.inSampleSize * canvas.getWidth() / canvas.getHeight(), 1152.0f / MainActivity.bfo.inSampleSize, paint);
				}
				
				if (model.getDistance() >= 80 && ! activity.getSharedPref().getBoolean("tutorial_5", false)) {
					activity.loadDialog(5, 1152.0f / MainActivity.bfo.inSampleSize * canvas.getWidth() / canvas.getHeight(), 1152.0f / MainActivity.bfo.inSampleSize, paint);
				}
				
				if (model.getDistance() >= 60 && ! activity.getSharedPref().getBoolean("tutorial_13", false)) {
					activity.loadDialog(13, 1152.0f / MainActivity.bfo.inSampleSize * canvas.getWidth() / canvas.getHeight(), 1152.0f / MainActivity.bfo.inSampleSize, paint);
				}
				if (model.getDistance() >= 40 && ! activity.getSharedPref().getBoolean("tutorial_14", false)) {
					activity.loadDialog(14, 1152.0f / MainActivity.bfo.inSampleSize * canvas.getWidth() / canvas.getHeight(), 1152.0f / MainActivity.bfo.inSampleSize, paint);
				}
			  
				
				if (display_charge >= 0.9999f && ! activity.getSharedPref().getBoolean("tutorial_8", false)) {
					activity.loadDialog(8, 1152.0f / MainActivity.bfo.inSampleSize * canvas.getWidth() / canvas.getHeight(), 1152.0f / MainActivity.bfo.inSampleSize, paint);
				}
				
				if (model.omnitrixActive() && model.getOmnitrixCharge() < 0.9999f && ! activity.getSharedPref().getBoolean("tutorial_11", false)) {
					activity.loadDialog(11, 1152.0f / MainActivity.bfo.inSampleSize * canvas.getWidth() / canvas.getHeight(), 1152.0f / MainActivity.bfo.inSampleSize, paint);
				}

			} else if (model.getPosition() <= 1500f && model.getPosition() >= 500f && !model.isPrototruk() && ! activity.getSharedPref().getBoolean("tutorial_32", false) && activity.getSharedPref().getInt("gadgets_2", 0) > 0) {
				
				// On later runs, gadget tutorial 32 shows while the position is between 500 and
				// 1500, the hero is not on the prototruk, and at least one gadget 2 is owned.
				activity.loadDialog(32, 1152.0f / MainActivity.bfo.inSampleSize * canvas.getWidth() / canvas.getHeight(), 1152.0f / MainActivity.bfo.inSampleSize, paint);
			} 

			// Tutorial 16 shows the first time a continue is needed, on any run.
			if (model.needsContinue() && ! activity.getSharedPref().getBoolean("tutorial_16", false)) {
				activity.loadDialog(16, 1152.0f / MainActivity.bfo.inSampleSize * canvas.getWidth() / canvas.getHeight(), 1152.0f / MainActivity.bfo.inSampleSize, paint);
			}


			// These dialogs dim the screen and redraw the element they point to above the dim
			// layer: gadget 2 for dialog 32, and a blinking omnitrix for the others.
			if (activity.getTutorialIndex() == 8 || activity.getTutorialIndex() == 9 || activity.getTutorialIndex() == 10
					|| activity.getTutorialIndex() == 12 || activity.getTutorialIndex() == 32 ) {
				paint.setColor(0x80000000);
				canvas.drawPaint(paint);
				paint.setColor(0xFFFFFFFF);

				if (activity.getTutorialIndex() == 32) {
					paint.setTypeface(activity.getEarthman());
					paint.setTextAlign(Paint.Align.CENTER);
					if (gadgets[2] != null) {
						if (focus == gadgets[2])
							paint.setColorFilter(Params.filter_dark);		
						gadgets[2].render(canvas, paint, time);
						canvas.save();
						float height = 1152.0f / MainActivity.bfo.inSampleSize;
						String txt =  "x" + activity.getSharedPref().getInt("gadgets_2", 0);
						paint.setTextSize(height * 100 / 1536.0f);
						paint.setTextSize(paint.getTextSize() * Math.min(paint.measureText(txt), height * 150 / 1536.0f) / paint.measureText(txt));
						canvas.translate(gadgets[2].getX(time) , gadgets[2].getY(time));
						canvas.scale(1, Math.min(1, Math.max(0, gadgets[2].getElapsed(time) / (float) AnimatedElement.SCALE_TIME)));
						System.out.println("I am here in GadgetText ######## =="+activity.getSharedPref().getInt("gadgets_2", 0));
						canvas.drawText(txt, 0, gadgets[2].getHeight() - 40, paint);
						canvas.restore();
						if (focus == gadgets[2])
							paint.setColorFilter(null);
					}
				} else {
					// Alpha follows a triangle wave over 1 s of wall-clock time; 250 ms into a
					// second it is 0xFF × 250 / 500 = 127.
					paint.setAlpha((int) (0xFF * Math.abs(500 - (System.currentTimeMillis() % 1000)) / 500));
					renderOmnitrix(canvas, paint, omnitap);
					paint.setAlpha(0xFF);
				}
			}

			// drawDialog reports whether a tutorial dialog is on screen, and touch routing reads
			// the stored result.
			tutorial_shown = activity.drawDialog(canvas, paint);
			
			// While a tutorial dialog shows, the model stays paused. Dialog 16 is the exception:
			// it is drawn over the continue screen, at the end of the paused branch.
			if (tutorial_shown && activity.getTutorialIndex() != 16 && !back_override)
				model.pause();
			else { 
				// Pause or continue overlay. The first paused frame builds the buttons, and later
				// frames draw them on the overlay clock ptime.
				if (model.isPaused() && model.hasStarted()) {
					float aspect = (float) canvas.getWidth() / (float) canvas.getHeight();
					float width = 1152.0f * aspect / MainActivity.bfo.inSampleSize;
					float height = 1152.0f / MainActivity.bfo.inSampleSize;
					paint.setColor(0x80000000);
					canvas.drawPaint(paint);
					paint.setColor(0xFFFFFFFF);

					if (!pause_loaded) {
						// Opening the pause screen marks the ad popup as handled and unloads it,
						// so back and touch no longer route to it.
						if (!adpopup_handled)
							unloadAdpopup();
						adpopup_handled = true;
						pause_time = System.currentTimeMillis();

						// Equals 0 at 16:9 and 1 at 4:3, since 16/9 − 4/3 = 0.444, so the buttons
						// shrink to 1 − 0.12 = 0.88 of their size on 4:3 screens.
						float scdown = (16.0f / 9.0f - aspect) / 0.44444442f;
						
						// back_override turns a needed continue into a plain pause screen.
						is_continue = model.needsContinue() && !back_override;
						
						if (is_continue) {
							for (int r : resources_continue)
								activity.getAssetLoader().load(r, 1);
							on_continue = true;

							// A start time of 200 makes the buttons appear 200 ms after the
							// overlay opens.
							to_play = new AnimatedElement(activity.getAssetLoader(), R.drawable.button_414_continue_yes,
									0.5f - 0.19791667f / aspect, 0.7519531f,
									canvas.getWidth() / scale, canvas.getHeight() / scale,
									AnimatedElement.Animation.SCALE_UP, 200);
							to_restart = new AnimatedElement(activity.getAssetLoader(), R.drawable.button_414_continue_no,
									0.5f + 0.19791667f / aspect,	0.7519531f,
									canvas.getWidth() / scale, canvas.getHeight() / scale,
									AnimatedElement.Animation.SCALE_UP,	200);
							for (AnimatedElement ae : new AnimatedElement[] { to_play, to_restart }) {
								ae.setScale(1.0f - 0.12f * scdown);
								aelist.add(ae);
							}
						} else {
							for (int r : pause_resources)
								activity.getAssetLoader().load(r, 1);
							
							to_play = new AnimatedElement(activity.getAssetLoader(), R.drawable.buttons_414_play,
									0.5f, 0.7519531f,
									canvas.getWidth() / scale, canvas.getHeight() / scale,
									AnimatedElement.Animation.SCALE_UP, 200);
							to_restart = new AnimatedElement(activity.getAssetLoader(), R.drawable.button_414_retry,
									0.5f + 0.30143228f / aspect, 0.7519531f,
									canvas.getWidth() / scale, canvas.getHeight() / scale,
									AnimatedElement.Animation.SCALE_UP, 200);
							to_menu = new AnimatedElement(activity.getAssetLoader(), R.drawable.button_414_mainmenu,
									0.5f - 0.30143228f / aspect, 0.7519531f,
									canvas.getWidth() / scale, canvas.getHeight() / scale,
									AnimatedElement.Animation.SCALE_UP, 200);
							sound = new AnimatedElement(activity.getAssetLoader(), R.drawable.soundmusic_sliderbase,
									0.5f + 0.068359375f / aspect, 0.41861978f,
									canvas.getWidth() / scale, canvas.getHeight() / scale,
									AnimatedElement.Animation.NONE, 200);
							music = new AnimatedElement(activity.getAssetLoader(), R.drawable.soundmusic_sliderbase,
									0.5f + 0.068359375f / aspect, 0.55403644f,
									canvas.getWidth() / scale, canvas.getHeight() / scale,
									AnimatedElement.Animation.NONE, 200);
							for (AnimatedElement ae : new AnimatedElement[] { to_play, to_restart, to_menu, sound, music }) {
								ae.setScale(1.0f - 0.12f * scdown);
								aelist.add(ae);
							}
						}
						pause_loaded = true;
					}

					// While assets load, pause_time keeps moving so that the intro animation
					// starts from zero once they are ready, and frames repeat every 50 ms. An open
					// confirmation skips this wait.
					if (!activity.getAssetLoader().isCurrent() && !is_quit && !is_restart) {
						pause_time = System.currentTimeMillis();
						postInvalidateDelayed(50);
						return;
					}

					long ptime = System.currentTimeMillis() - pause_time;

					Bitmap topbmp = activity.getAssetLoader().get(R.drawable.opening_toppattern);
					canvas.save();
					// The top pattern slides in from above over the first 200 ms and back out from
					// 200 to 400 ms after close. At ptime 100 it is offset by height / 8.
					if (close_page && ptime > close_time + 200) {
						canvas.translate(0,	- height / 4.0f	* (ptime - close_time - 200) / 200);
					} else if (ptime < 200) {
						canvas.translate(0, - height / 4.0f	* (200 - ptime) / 200);
					}
					canvas.drawBitmap(topbmp, width - topbmp.getWidth(), 0, paint);
					canvas.restore();
					
					Bitmap menu = activity.getAssetLoader().get(R.drawable.continue_canvas);

					canvas.save();
					canvas.translate(width / 2, 0.544f * height); 
					if (close_page && ptime > close_time + 200) {
						// The canvas grows vertically over the first 200 ms and shrinks back
						// between close_time + 200 and close_time + 400, clamped at 0.
						canvas.scale(1, Math.max((close_time + 400) - ptime, 0) / 200.0f);
					} else if (ptime < 200) {
						canvas.scale(1, ptime / 200.0f);
					}
					canvas.drawBitmap(menu, - menu.getWidth() / 2, - menu.getHeight() / 2, paint);
					
					if (is_continue) {

						Bitmap timebar_empty = activity.getAssetLoader().get(R.drawable.continue_timebar_empty);
						Bitmap timebar_full = activity.getAssetLoader().get(R.drawable.continue_timebar_full);
						Bitmap revive_icon = activity.getAssetLoader().get(R.drawable.continue_screen_revive); 
						// Fill fraction of the time bar; the full bitmap is cropped to this width.
						float c_prog = model.getContinueProgress();

						canvas.drawBitmap(timebar_empty, - timebar_empty.getWidth() / 2, 21.0f * height /1536.0f, paint);
						canvas.drawBitmap(timebar_full, new Rect(0, 0, (int) (timebar_full.getWidth() * c_prog), timebar_full.getHeight()),
												new RectF(- timebar_full.getWidth() / 2, 21.0f * height / 1536.0f,
														-timebar_full.getWidth() / 2 + timebar_full.getWidth() * c_prog,
														21.0f * height / 1536.0f + timebar_full.getHeight()),
												paint);

						String c_text = activity.getResources().getString(R.string.continue_text);
						paint.setTypeface(activity.getPiekos());
						paint.setTextAlign(Paint.Align.CENTER);
						paint.setTextSize(128.0f * height / 1536.0f);
						paint.setTextSize(paint.getTextSize() * Math.min(paint.measureText(c_text), 800 * height / 1536.0f) / paint.measureText(c_text));
						canvas.drawText(c_text, 0, - timebar_empty.getHeight() * 0.3f, paint);

						canvas.save();
						paint.setTypeface(activity.getPiekos());
						paint.setTextAlign(Paint.Align.LEFT);
						// Revive icon near the canvas's top left, followed by the number of
						// continues.
						canvas.translate(- menu.getWidth() / 2 + 188.0f * width / 1536.0f,
										 - menu.getHeight() / 2 + 52.0f * height / 1536.0f);
						canvas.drawBitmap(revive_icon, - revive_icon.getWidth(), 0, paint);
						paint.setTextSize(160.0f * height / 1536.0f);
						paint.setTextSize(paint.getTextSize() * Math.min(paint.measureText(c_text), 400 * height / 1536.0f) / paint.measureText(c_text));
						canvas.drawText("x " + model.countContinues(), 5.0f * height / 1536.0f, revive_icon.getHeight() / 2 + paint.getTextSize() * 0.28f, paint);
						canvas.restore();
					} else {
						Bitmap icon_s = activity.getAssetLoader().get(R.drawable.icon_sound);
						Bitmap icon_m = activity.getAssetLoader().get(R.drawable.icon_music);
						
						canvas.drawBitmap(icon_s, - 0.23632812f * height - icon_s.getWidth() / 2,
									- 0.12538025f * height - icon_s.getHeight() / 2, paint);
						canvas.drawBitmap(icon_m, - 0.23632812f * height - icon_m.getWidth() / 2,
									- 0.00038021803f * height - icon_m.getHeight() / 2, paint);
					}
					canvas.restore();

					paint.setColor(0xFFFFFFFF);
					// The focused button is darkened while pressed, and during tutorial 16 the
					// restart button is shown dark. ptime drives each button's animation.
					for (AnimatedElement ae : aelist) {
						if (ae == focus || (activity.getTutorialIndex() == 16 && ae == to_restart))
							ae.setFilter(Params.filter_dark);

						ae.render(canvas, paint, ptime);
						if (ae == focus)
							ae.setFilter(null);
					}
					
					// The sliders appear once the sound button's animation has started. An off
					// setting draws the off slider shifted right by one slider width.
					if (!is_continue && sound.getElapsed(ptime) > 0) {
						Bitmap slider = activity.getAssetLoader().get(R.drawable.soundmusic_slider);
						Bitmap slider_off = activity.getAssetLoader().get(R.drawable.soundmusic_slider_off);
						
						canvas.save();
						if (! activity.getSharedPref().getBoolean("sound_on", true) ) {
							canvas.translate(slider.getWidth(), 0);
							canvas.drawBitmap(slider_off, sound.getX(ptime) - sound.getWidth() / 2, sound.getY(ptime) - slider.getHeight() / 2, paint);
						} else
							canvas.drawBitmap(slider, sound.getX(ptime) - sound.getWidth() / 2, sound.getY(ptime) - slider.getHeight() / 2, paint);
						canvas.restore();
						canvas.save();	
						if (! activity.getSharedPref().getBoolean("music_on", true) ) {
							canvas.translate(slider.getWidth(), 0);
							canvas.drawBitmap(slider_off, music.getX(ptime) - music.getWidth() / 2, music.getY(ptime) - slider.getHeight() / 2, paint);
						} else 
							canvas.drawBitmap(slider, music.getX(ptime) - music.getWidth() / 2, music.getY(ptime) - slider.getHeight() / 2, paint);
						canvas.restore();
					} else if (is_continue && to_play.getElapsed(ptime) > 200) {
						String c_text = "" + Math.round(model.getContinueCost());
						paint.setTypeface(activity.getPiekos());
						paint.setTextAlign(Paint.Align.CENTER);
						paint.setTextSize(128.0f * height / 1536.0f);
						paint.setTextSize(paint.getTextSize() * Math.min(paint.measureText(c_text), 90 * height / 1536.0f) / paint.measureText(c_text));
						canvas.drawText(c_text, to_play.getX(ptime) + to_play.getWidth() / 5, to_play.getY(ptime) + paint.getTextSize() * 0.28f, paint);
					}

					String title_text = activity.getResources().getString(R.string.paused);

					if (is_continue)
						title_text = activity.getResources().getString(R.string.game_over);

					paint.setTypeface(activity.getPiekos());
					paint.setTextAlign(Paint.Align.CENTER);
					// Title size fits 1200/1536 of the height, and the title slides with the top
					// pattern.
					paint.setTextSize(256.0f * height / 1536.0f * 0.7f);
					paint.setTextSize(paint.getTextSize() * Math.min(paint.measureText(title_text), 1200 * height / 1536.0f) / paint.measureText(title_text));

					canvas.save();
					if (close_page && ptime > close_time + 200) {
						canvas.translate(0, - height / 4.0f * (ptime - close_time - 200) / 200);
					} else if (ptime < 200) {
						canvas.translate(0, - height / 4.0f * (200 - ptime) / 200);
					}

					// The canvas width in these units is aspect × height, so the title's centre
					// sits 0.423 × height from the right edge.
					canvas.drawText(title_text, (aspect - 0.4231771f) * height,
							1152.0f / MainActivity.bfo.inSampleSize * 65 / 1536 + paint.getTextSize() * 0.5f, paint);
					canvas.restore();

					// The On and Off labels appear after 500 ms and hide once the close animation
					// is 200 ms in. The size is cut first for one text and then for the other, so
					// both fit within 140/1536 of the height.
					if (!is_continue && ptime > 500 && (!close_page || ptime < close_time + 200)) {
						String on_text = activity.getResources().getString(R.string.On);
						String off_text = activity.getResources().getString(R.string.Off);

						paint.setTypeface(activity.getEarthman());
						paint.setTextSize(180.0f * height / 1536.0f);
						paint.setTextSize(paint.getTextSize() * Math.min(paint.measureText(on_text), 140 * height / 1536.0f) / paint.measureText(on_text));
						paint.setTextSize(paint.getTextSize() * Math.min(paint.measureText(off_text), 140 * height / 1536.0f) / paint.measureText(off_text));

						canvas.save();

						paint.setTextAlign(Paint.Align.RIGHT);
						canvas.drawText(on_text, sound.getX(ptime) - sound.getWidth() / 2, sound.getY(ptime) + paint.getTextSize() * 0.28f, paint);
						canvas.drawText(on_text, music.getX(ptime) - music.getWidth() / 2, music.getY(ptime) + paint.getTextSize() * 0.28f, paint);
						paint.setTextAlign(Paint.Align.LEFT);
						canvas.drawText(off_text, sound.getX(ptime) + sound.getWidth() / 2, sound.getY(ptime) + paint.getTextSize() * 0.28f, paint);
						canvas.drawText(off_text, music.getX(ptime) + music.getWidth() / 2, music.getY(ptime) + paint.getTextSize() * 0.28f, paint);
						canvas.restore();
					}

					// Teardown 500 ms after closeScreen: the overlay is cleared and unloaded, then
					// the choice is carried out. A continue screen ends the game on restart, or
					// else spends a continue. A pause screen opens the menu, restarts the level,
					// or resumes; when back_override is set it is cleared instead of resuming.
					if (close_page && close_time + 500 < ptime) {
						aelist.clear();
						if (on_continue) {
							for (int r : resources_continue)
								activity.getAssetLoader().unload(r);
							on_continue = false;
						} else {
							for (int r : pause_resources)
								activity.getAssetLoader().unload(r);
						}
						close_page = false;
						pause_loaded = false;
						to_play.unload(); to_restart.unload();
						if (!is_continue) { 
							to_menu.unload(); 
							sound.unload(); 
							music.unload(); 
						}
						to_play = to_restart = to_menu = sound = music = null; 
						if (is_continue) {
							if (restart_game)
								model.endGame();
							else {
								model.useContinue();
							}
						} else {
							// These two leave the level, so they restore the HUD save and return
							// before the rest of the frame.
							if (start_menu) {
								activity.unloadDialog();
								activity.stopLevel();
								activity.openMenu();
								// Balances the canvas.save before the HUD, since this return skips
								// the restore at the end of onDraw.
								canvas.restore();
								return;
							}
							if (restart_game) {
								activity.unloadDialog();
								activity.restartLevel();
								canvas.restore();
								return;
							} else {
								if (back_override) {
									back_override = false;
								}else
								model.togglePause();
								
							}
						}
						
						pause_loaded = false;
					}
					// The confirmation dialog is drawn over the overlay once its bitmaps are
					// current, with a heading and an are-you-sure line each sized to fit 0.7 of
					// the canvas width.
					if ((is_quit || is_restart) && activity.getAssetLoader().isCurrent()) {						
						System.out.println("in the loop to print is_quit || is_restart");
						paint.setColor(0x80000000);
						canvas.drawPaint(paint);
						paint.setColor(0xFFFFFFFF);
						
						for (AnimatedElement ae : quitlist) {
							if (ae == focus)
								ae.setFilter(Params.filter_dark);
							ae.render(canvas, paint, ptime);
							if (ae == focus)
								ae.setFilter(null);
						}
						
						paint.setColor(0xFFFFFFFF);
						
						String quit;
						if (is_quit)
							quit = activity.getResources().getString(R.string.end_level);
						else
							quit = activity.getResources().getString(R.string.restart_level);
						
						paint.setTypeface(activity.getPiekos());
						paint.setTextAlign(Paint.Align.CENTER);
						// The heading starts at 0.45 of 462/743 of the canvas height and then
						// shrinks to fit.
						paint.setTextSize(quitcanv.getHeight() * 462 / 743.0f * 0.45f);
						paint.setTextSize(paint.getTextSize() * Math.min(paint.measureText(quit), quitcanv.getWidth() * 0.7f) / paint.measureText(quit));
						canvas.save();
						canvas.translate(quitcanv.getX(ptime), quitcanv.getY(ptime));
						canvas.scale(1, Math.min(1, quitcanv.getElapsed(ptime) / (float) AnimatedElement.SCALE_TIME));
						canvas.drawText(quit, 0, paint.getTextSize() * 0.28f - quitcanv.getHeight() * 0.200f, paint);
						
						String sub = activity.getResources().getString(R.string.are_you_sure);
						paint.setTypeface(activity.getPiekos());
						paint.setTextAlign(Paint.Align.CENTER);
						if (is_quit)
							paint.setTextSize(quitcanv.getHeight() * 462 / 743.0f * 0.30f);
						else
							paint.setTextSize(quitcanv.getHeight() * 462 / 743.0f * 0.23f);
						paint.setTextSize(paint.getTextSize() * Math.min(paint.measureText(sub), quitcanv.getWidth() * 0.7f) / paint.measureText(sub));
						canvas.drawText(sub, 0, paint.getTextSize() * 0.28f + quitcanv.getHeight() * 0.100f, paint);
						canvas.restore();
					}
						
				}
				
				// Dialog 16 is drawn again here so it sits above the continue screen.
				if (activity.getTutorialIndex() == 16)
					activity.drawDialog(canvas, paint);
				
			}
		
		canvas.restore();

		// last_time keeps this frame's model time, and time picks up whatever passed while
		// drawing.
		last_time = time;
		time = model.getTime();

		// Aims for 20 units of model time per frame, with a floor of 3 ms; if the model advanced 8
		// during drawing, the next frame comes 12 ms later.
		postInvalidateDelayed(Math.max(3, 20 - time + last_time));
		
		indraw = false;

		// destroy returns at once when it has already run.
		if (isdestroy)
			destroy();
	}
	
	/**
	 * Routes one pointer event. The pointer is mapped to a slot, and presses, moves and releases
	 * then go to the tutorial dialog, to the paused overlay through focus, or to gameplay. A
	 * release handles gadget focus first, then frees the slot and clears focus.
	 */
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		
		if (isdestroy)
			return false;

		if (!loaded || !initialized)
			return false;

		int index = MotionEventCompat.getActionIndex(event);
		int ptr = event.getPointerId(index);

		// Only the first two pointers of a gesture are handled.
		if (index >= MAX_TOUCHES)
			return false;

		float x = MotionEventCompat.getX(event, index);
		float y = MotionEventCompat.getY(event, index);

		// Map the pointer id to one of the touch slots
		boolean found = false;
		
		// touch_ptr starts as zeros, not -1, so pointer id 0 matches slot 0 until a release frees
		// the slot. If no slot matches and none is free, index keeps the action index,
		// which the check above limits to below MAX_TOUCHES.
		for (int i = 0; i < touch_ptr.length; i++)
			if (touch_ptr[i] == ptr) {
				index = i;
				found = true;
				break;
			}

		// An unknown pointer claims the first free slot.
		if (!found)
			for (int i = 0; i < touch_ptr.length; i++)
				if (touch_ptr[i] == -1) {
					index = i;
					touch_ptr[i] = ptr;
					break;
				}
			
		switch (MotionEventCompat.getActionMasked(event)) {
		case MotionEvent.ACTION_DOWN:
		case MotionEvent.ACTION_POINTER_DOWN:
			// A new press never continues an earlier swipe.
			swipe_active[index] = false;
			
			if (tutorial_shown && !back_override) {
				// Dialogs 1, 3 and 4 are dismissed by the jump they teach; the press still jumps,
				// and its slot ends the jump on release.
				if (activity.getTutorialIndex() == 1 || activity.getTutorialIndex() == 3 || activity.getTutorialIndex() == 4) {				
					
					if (activity.getTutorialIndex() == 1) {
						RGAManager.sendEvent(new RGAEvent("FTUE", "Tap_Hold"));
					}
					
				else if (activity.getTutorialIndex() == 4) {
						RGAManager.sendEvent(new RGAEvent("FTUE", "DoubleJump"));
					}
					
					activity.unloadDialog();
					model.jump();
					jump_index = index;
				} else if (activity.getTutorialIndex() == 9) {
					// Dialog 9 accepts only a tap on the ready omnitrix. The tap presses and
					// releases the dialog button and then opens the omnitrix like a normal tap.
					if (model.omnitrixReady() && omnitrix.isLoaded() && omnitrix.inRange(x / scale, y / scale)) {
						omnitrix_tapped[index] = true;
						
						activity.pressDialogButton();
						activity.releaseDialogButton();

						if (!omnitrix_open && on_alien == -1) {	
							omnitrix_open = false;
							omnitrix_open_time = model.getTime();
							on_alien = 0;
							mousex[index] = x;
							mousey[index] = y;
							
							activity.getSounds().playEffect(R.raw.choosealienstart);
							loadHead(1);
						}
					}
				} else if (activity.getTutorialIndex() == 12) {
					// Dialog 12 is dismissed by an omnitrix tap, which also performs a smash.
					if (omnitrix.inRange(x / scale, y / scale)) {
						activity.unloadDialog();
						model.swipe();
						
						RGAManager.sendEvent(new RGAEvent("FTUE", "Smash"));
						
					}
				} else if (activity.getTutorialIndex() == 16) {
					// Dialog 16 only lets a press focus to_play; the release then closes the
					// continue screen.
					if (to_play != null && to_play.inRange(x / scale, y / scale))
						focus = to_play;
				}else if (activity.getTutorialIndex() == 32) {
					if (gadgets[2] != null && gadgets[2].inRange(x / scale, y / scale))
						focus = gadgets[2];
				} else {
					// For other dialogs, a press highlights the OK or cancel button under it.
					if (activity.dialogInRange(x / scale, y / scale))
						activity.pressDialogButton();
					else if (activity.cancelInRange(x / scale, y / scale))
						activity.pressDialogCancel();
				}
			} else {
				if (model.isPaused()) {
					
					   if (!is_quit && !is_restart) {
						   // A pending adpopup takes presses for its two buttons. Otherwise the
						   // overlay buttons are hit-tested, each with its own sound; continue
						   // without enough funds plays the no-money sound.
						   if (!adpopup_handled) {
								if (focus == null) {
									if (adpopupyes.inRange(event.getX()/scale, event.getY()/scale)) {
									  focus = adpopupyes;
									} else if (adpopupno.inRange(event.getX()/scale, event.getY()/scale)) {
									  focus = adpopupno;
									}
								}
							} else {
								// No new focus is taken while the page is closing.
								if (focus == null && !close_page) {
									focus = AnimatedElement.findCollision(aelist, event.getX() / scale, event.getY() / scale);
									if (focus == to_play && is_continue && !model.hasContinue())
										activity.getSounds().playEffect(R.raw.nomoney);
									else if (focus == to_play || focus == to_restart)
										activity.getSounds().playEffect(R.raw.startbutton);
									else if (focus == sound || focus == music)
										activity.getSounds().forcePlayEffect(R.raw.standard_click);
									else if (focus != null)
										activity.getSounds().playEffect(R.raw.standard_click);

								}
							}
					}else {
							// With a confirmation open, only its yes and no buttons respond.
							if(focus == null){
								if (quityes.inRange(event.getX()/ scale, event.getY()/ scale)) {
							      focus = quityes;
							    } else if (quitno.inRange(event.getX()/scale, event.getY()/scale)) {
							      focus = quitno;
							    }
							}
						}
					
					
					
				} else {
					// Running game: the pause button is checked first, then the omnitrix. For
					// heroes 1 and 4, an omnitrix tap is a smash, allowed once tutorial 12 is
					// done.
					if (pause.isLoaded() && pause.inRange(x / scale, y / scale)) {
						pause_tapped[index] = true;
					} else if ((model.getHero() == 1 || model.getHero() == 4) && omnitrix.inRange(x / scale, y / scale)) {
						if (activity.getSharedPref().getBoolean("tutorial_12", false))
							model.swipe();
							
					} else if (omnitrix.isLoaded() && omnitrix.inRange(x / scale, y / scale)) {
						// A ready omnitrix opens the alien choice: on_alien becomes 0, then
						// loadHead(1) makes it 1, so the release activates alien 1.
						if (model.omnitrixReady()) {
							omnitrix_tapped[index] = true;

							if (!omnitrix_open && on_alien == -1) {	
								omnitrix_open = false;
								omnitrix_open_time = model.getTime();
								on_alien = 0;
								mousex[index] = x;
								mousey[index] = y;
								
								activity.getSounds().playEffect(R.raw.choosealienstart);
								loadHead(1);
									
							}
						}
					} else {
						// Anywhere else, gadget buttons take focus once tutorial 32 is done or
						// showing, with a sound that depends on the count. The same press also
						// counts as a jump.
						if ((gadgets != null) && (activity.getSharedPref().getBoolean("tutorial_32", false) || activity.getTutorialIndex() == 32)) {
							for (int i = 0; i < gadgets.length; i++) {
								if (gadgets[i] != null && gadgets[i].inRange(x / scale, y / scale)) {
									focus = gadgets[i];
									if(activity.getSharedPref().getInt("gadgets_"+i, 0) > 0){
									activity.getSounds().playEffect(R.raw.activate);
									}else{
									activity.getSounds().playEffect(R.raw.nomoney);
									}
								}
									
							}
						}
						swipe_time = last_time;
						mousex[index] = x;
						mousey[index] = y;

						// jump_index is set only when the model accepted the jump.
						if (model.jump())
							jump_index = index;
					}
				}
			}
			return true;
		case MotionEvent.ACTION_MOVE:
			if (tutorial_shown && !back_override) {
				// Sliding off a dialog button clears its highlight; dialog 10 is excluded.
				if (activity.getTutorialIndex() != 10) {
					if (!activity.dialogInRange(x / scale, y / scale))
						activity.offDialogButton();
					if (!activity.cancelInRange(x / scale, y / scale))
						activity.offDialogCancel();
				}
			} else {
				
				if (model.isPaused()) {
					if (!is_quit && !is_restart) {
						// Paused: focus is dropped when the finger leaves the pressed button.
						if(!adpopup_handled)
					{
						if(focus == adpopupyes && !adpopupyes.inRange(event.getX()/scale, event.getY()/scale))
							focus = null;
						else if(focus == adpopupno && !adpopupno.inRange(event.getX()/scale, event.getY()/scale))
							focus = null;
					}else{
					    if (focus != null && focus != AnimatedElement.findCollision(aelist, event.getX() / scale, event.getY() / scale))
						focus = null;
					}
					}else{
						if (focus == quityes && !quityes.inRange(event.getX()/scale, event.getY()/scale))
					      focus = null;
					    else if (focus == quitno && !quitno.inRange(event.getX()/scale, event.getY()/scale))
				         focus = null;
					}
					
				} else {
					// Running: sliding off pause, or holding an omnitrix that is no longer ready,
					// cancels that tap. An open wheel keeps the omnitrix press.
					if (pause_tapped[index] && !pause.inRange(x / scale, y / scale)) {
						pause_tapped[index] = false;
					} else if (omnitrix_tapped[index] && !model.omnitrixReady() && (!omnitrix.inRange(x / scale, y / scale) || !model.omnitrixReady())) {
						omnitrix_tapped[index] = false;
					} else if (omnitrix_tapped[index] && wheel != null && !model.omnitrixActive() && !model.isActivating(time)) {
					} else if (gadgets != null && focus != null) {
								// A focused gadget loses focus when the finger leaves it.
								if (!focus.inRange(x / scale, y / scale))
									focus = null;
							} else {
							// Swipe: a move to the right of more than omnitrix width × 30 / 300, a
							// tenth of the width, from the press point calls model.swipe once.
							if (swipe_active[index] && omnitrix.isLoaded() && (x - mousex[index]) > omnitrix.getWidth() * 30.0f / (130.0f + 170.0f)) {
								swipe_active[index] = false;
								model.swipe();
							}
					}
				}
			}
			return true;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_POINTER_UP:
			swipe_active[index] = false;
			
			// Only gadget index 2 acts on release; in dialog 32 the release also closes the
			// dialog.
			if (gadgets != null && focus != null) {
				System.out.println("##### if (focus != null)");
					for (int i = 0; i < gadgets.length; i++) 
						if (gadgets[i] == focus) {
						if (activity.getTutorialIndex() == 32) {
							activity.unloadDialog();
						}
						
						    if (i == 2) {
						    activatedGadget = i;
						    // With a zero count, an online device starts a rewarded video and
						    // OnVideoSuccess later uses activatedGadget; offline, a toast is
						    // shown.
						    if(activity.getSharedPref().getInt("gadgets_2", 0) == 0){
						    	
								if(CheckNetwork.isInternetAvailable(activity)){
                                      activity.viewIndexForAd = 0;
								    activity.my_activity.ShowRewardedVideo("YOUR_REWARDED_VIDEO_ID");
								    System.out.println("#### ShowRewardedVideo(); Gadgets");
								}else{
								 Toast.makeText(activity, "No Internet Connection", 1000).show();
								}
							
						    }else{
							// With a positive count, a successful activation sends the other
							// gadget buttons out.
							if (model.activateGadget(i)) {
								System.out.println("##### if (model.activateGadget(i))"+i);
							for (int j = 0; j < gadgets.length; j++) 
							if (i != j && gadgets[j] != null) {
							gadgets[j].animateOut(time);
							  }
							break;
							 }
					    	}
						} 
						
					}
				}
			
			// While a dialog shows, the release finishes the tutorial step.
			if (tutorial_shown && !back_override) {
				if (activity.getTutorialIndex() == 10 && on_alien >= 0) {
					
					// Dialog 10 with an alien chosen transforms. With on_alien 0 it only presses
					// the dialog button and closes the wheel.
					if (on_alien > 0) {
						activity.unloadDialog();		
						model.activateOmnitrix(on_alien);	
						
					
						omnitrix_open = false; 				
						unloadOmnitrix();

						RGAManager.sendEvent(new RGAEvent("FTUE", "AlienTransform"));

					} else {
						activity.pressDialogButton();
						activity.releaseDialogButton();

						on_alien = -1;					
						omnitrix_open = false;
						unloadOmnitrix();
					}
					omnitrix_tapped[index] = false;
				} else if (activity.getTutorialIndex() == 16 ) {
					// Dialog 16 closes the continue screen when to_play was pressed, and the close
					// step then spends a continue.
					if (focus == to_play){
						System.out.println("is coming focus == to_play 0000000000000000000000");
						System.out.println("model.lives_left 444444444444444444444444 === "+model.lives_left);
						activity.unloadDialog();
						closeScreen();
					}
					
				} else if (activity.getTutorialIndex() == 32) {
					
				} else {
					// Other dialogs confirm their button; dialogs 5, 7 and 8 also send an FTUE
					// event.
					if (activity.getTutorialIndex() == 43)
						activity.releaseDialogButton();
					else {
						if (activity.getTutorialIndex() == 7) {
							RGAManager.sendEvent(new RGAEvent("FTUE", "Magnet"));								
						} else if (activity.getTutorialIndex() == 5) {
							RGAManager.sendEvent(new RGAEvent("FTUE", "RageToken"));

						} else if (activity.getTutorialIndex() == 8) {
							RGAManager.sendEvent(new RGAEvent("FTUE", "RageFullCharge"));

						}
						activity.releaseDialogButton();
					}
				}
			} else {
				if (model.isPaused()) {
					System.out.println("is coming isPaused() 1111111111111111111");
					if (focus == null) {
						System.out.println("is coming isPaused() focus null");
					} else if (focus == quityes){    
					  // Yes restarts or goes to the menu, depending on which confirmation is open,
					  // and both close the overlay.
					  if(is_restart){
					 	 System.out.println("is coming if 1111111111111111111");
					 	  restart_game = true;
					 	 
					  }else{
						  System.out.println("is coming else 1111111111111111111");
						  start_menu = true;
					  } 
					  unloadQuit();
					  closeScreen();
				  }else if (focus == quitno) {
					  unloadQuit();
				  }else if(focus == adpopupyes){
					  System.out.println("focus == adpopupyes 1");
					  // Both adpopup buttons unload it, close the overlay and toggle pause in the
					  // same way.
					  unloadAdpopup();
					  closeScreen();
					  adpopup_handled = true;
					  model.togglePause();
				  }else if(focus == adpopupno){
					  System.out.println("focus == adpopupyes 2"); 
					  unloadAdpopup();
					  closeScreen();
					  adpopup_handled = true;
					  model.togglePause();
				  }else if (focus == to_menu) {
					  // The menu button asks for confirmation instead of leaving.
					  loadQuit(false);
				  }
				  else if (focus == to_play) {
					  // Play resumes the pause screen, or uses a continue when one is available.
					  // Otherwise, with a gadgets_1 count of 0 (default 1) and a cost of 4 or
					  // less, an online device starts a rewarded video and dialog 43 is loaded;
					  // offline, a toast is shown, and dialog 43 still loads under the same
					  // condition.
					  if (!is_continue || model.hasContinue()) {
						  System.out.println("is coming !is_continue to_play");
						closeScreen();
					} else { 
						int remaining_continues = activity.getSharedPref().getInt("gadgets_1", 1);

						if(CheckNetwork.isInternetAvailable(activity)){
							if (remaining_continues == 0 && model.getContinueCost() <= 4) { 
							activity.viewIndexForAd = 2;
							activity.my_activity.ShowRewardedVideo("YOUR_REWARDED_VIDEO_ID");
							System.out.println("#### ShowRewardedVideo Life Left  "+model.lives_left+"  Reward index :- "+activity.viewIndexForAd);
							}
						}else{
							Toast.makeText(activity, "No Internet Connection", 1000).show();
						}


					if (remaining_continues == 0 && model.getContinueCost() <= 4)
						activity.loadDialog(43, 1152.0f / MainActivity.bfo.inSampleSize * getWidth() / getHeight(), 1152.0f / MainActivity.bfo.inSampleSize, activity.getPaint());
				}
			} else if (focus == to_restart) {
				// Restart on a continue screen restarts directly; on the pause screen it asks
				// first.
				if (is_continue) {
					System.out.println("is coming if");
					restart_game = true;
					closeScreen();
				} else 
					loadQuit(true);
			} else if (focus == sound) {
				// Sound and music flip their preference, and music also starts or stops playback
				// to match.
				activity.getPrefEditor().putBoolean("sound_on", !activity.getSharedPref().getBoolean("sound_on", true));
				activity.getPrefEditor().commit();
			} else if (focus == music) {
				activity.getPrefEditor().putBoolean("music_on", !activity.getSharedPref().getBoolean("music_on", true));
				activity.getPrefEditor().commit();
				if (activity.getSharedPref().getBoolean("music_on", true))
					activity.getSounds().startMusic();
				else
					activity.getSounds().stopMusic();
			}
		} else {
					
				// Running: releasing on pause toggles pause, releasing after an omnitrix press
				// activates on_alien and closes the wheel, and releasing the jump slot ends the
				// jump. Each of these needs the hero alive.
				if (pause_tapped[index] && model.isHeroAlive()) {
					model.togglePause(); 
					pause_tapped[index] = false;
				} else if (omnitrix_tapped[index] && model.isHeroAlive()) { 
					model.activateOmnitrix(on_alien);	

					omnitrix_open = false; 				
					unloadOmnitrix();
					omnitrix_tapped[index] = false;
				} else if (jump_index == index && model.isHeroAlive())
					model.endJump();
			}
			}

			// Frees the slot and ends any focus; a release returns false.
			touch_ptr[index] = -1;
			focus = null;		
			return false;
		default:
			return true;
		}
	} 
	
	 /**
	  * Called after a rewarded video. It starts the model; when gadget buttons exist, it credits
	  * one gadget 2 and activates the gadget stored in activatedGadget, sending the other buttons
	  * out if activation succeeds.
	  */
	 public void OnVideoSuccess() { 
		
				
			 System.out.println("model.lives_left 111111111111111111111 === "+model.lives_left);
			 System.out.println("OnVideoSuccess 11111111111111111111111111");
		     model.start();
		     System.out.println("OnVideoSuccess 222222222222222222222222222");
			if (gadgets != null) {
				activity.getPrefEditor().putInt("gadgets_2", activity.getSharedPref().getInt("gadgets_2", 0) + 1);
				activity.getPrefEditor().commit();
				System.out.println("OnVideoSuccess 33333333333333333333333333333");
				int x = activatedGadget;
				if (model.activateGadget(x)) {
					System.out.println("OnVideoSuccess 44444444444444444444444444444444");
				    System.out.println("##### if (model.activateGadget(i)) "+x);
				    for (int j = 0; j < gadgets.length; j++) 
					if (x != j && gadgets[j] != null) {
					   gadgets[j].animateOut(time);
					}
				}
			}
	    }
	
}
