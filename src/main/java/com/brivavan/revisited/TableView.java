/*
 * Hosts the card table as an Android view tied to static game objects shared across instances.
 * attachActivity builds the render controller and table renderer, creates the remaining game
 * objects only if they are absent, and starts a 200 ms polling loop; releaseResources drops the
 * view, renderer and handlers. Size changes lay the table out again and either deal a hand or
 * relayout the current one. Touches go to the table renderer, onDraw paints the background, idle
 * state and animations, and each polling pass carries out deferred dialogs and title or menu
 * updates once no animation is pending.
 */
package com.brivavan.revisited;

import game.state.PersistenceManager;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.res.Resources;
import android.graphics.Canvas;
import android.media.AudioManager;
import android.media.SoundPool;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.brivavan.revisited.preferences.GameOptionsRegistry;
import com.brivavan.revisited.preferences.GamePreferences;
import com.brivavan.revisited.render.CardFrameListener;
import com.brivavan.revisited.render.CardRenderer2;
import com.brivavan.revisited.render.CardTable;
import com.brivavan.revisited.render.TableRenderController;
import com.brivavan.revisited.render.TableRenderer;
import com.brivavan.revisited.render.substack.SubstackItem;
import com.brivavan.revisited.render.substack.SubstackPickerView;
import com.brivavan.revisited.rules.engine.Cards;
import com.brivavan.revisited.util.DebugPrinter;
import com.brivavan.revisited.util.StringResolver;
import com.brivavan.revisited.exceptions.CrashReporter;
import com.brivavan.revisited.gamewon.WinDialog;
import com.brivavan.revisited.menus.MenuHelper;

/**
 * The view that draws the card table and passes user input on to the game.
 */
public class TableView extends View
        implements View.OnTouchListener, CardFrameListener {
    /** The link to the Android activity */
    public static PatienceRevisited activity;
    /** The render controller of the game */
    public static TableRenderController game;
    /** The rules management logic engine */
    public static Cards rulesEngine;
    /** The preparation layer for drawing the game */
    public static TableRenderer drawPrep;
    /** The high-level game flow controller */
    public static GameController gameManager;
    /** Stores the game settings */
    public static GamePreferences settings;
    /**
     * Like the other static game objects, it is created once by attachActivity when absent and
     * then shared by every later view instance.
     */
    public static GameOptionsRegistry optionsRegistry;

    /**
     * Set to the attached view in attachActivity and cleared in releaseResources; dispatchMessage
     * treats a null value as a sign to ignore late messages.
     */
    public static TableView currentView;
    public static long AUTO_MOVE_DELAY_MS = 850L;
    /** Reference to the active substack picker view */
    private SubstackPickerView substackPicker;
    /** Screen pixel density scale factor */
    public float density = 1.0f;

    /**
     * Period of the FrameHandler polling loop; it is also the delay before the loop's first pass
     * in attachActivity.
     */
    private static final long HANDLER_DELAY_MS = 200;

    /**
     * Deferred requests: processPendingDialogs acts on each flag and clears it once game reports
     * no pending animation.
     */
    public boolean pendingAutoPlayDialog = false;
    public boolean pendingRestartDialog = false;
    public boolean pendingStatsDialog = false;
    private String titleText, subtitleText;
    public boolean pendingTitleUpdate = false;
    public boolean pendingOptionsMenu = false;
    /**
     * Unlike the other flags, this one waits until drawPrep has no pending move; it is cleared
     * after a test case is logged.
     */
    public boolean pendingWinCheck = false;

    /**
     * Codes for dispatchMessage. MSG_CHECK_STATE is also the what value of the FrameHandler
     * polling message, but that message lives on a separate handler, so removing one never removes
     * the other.
     */
    public static final int MSG_CHECK_STATE = 0;
    public static final int MSG_SHOW_PICKER = 1;
    /**
     * releaseResources sets this to null, so scheduleMessage and cancelMessage check it before
     * use.
     */
    private MessageHandler messageHandler = new MessageHandler();

    /**
     * Filled by initSounds: the three ids are SoundPool sample ids and maxVolume is the music
     * stream maximum.
     */
    private SoundPool soundPool = null;
    private int moveSoundId, moveTurnSoundId, turnSoundId, maxVolume;
    private boolean soundEnabled = true;
    private AudioManager audioManager = null;

    /** Time of the last animation frame, so that its sound plays only once */
    private long lastAnimationTime = -1;
    /**
     * Static counters behind startFrameTimer and stopFrameTimer; onDraw raises frameCount only
     * while timingActive is set.
     */
    private static long timingStartMs = -1;
    private static boolean timingActive = false;
    private static int frameCount = 0;

    /**
     * Each constant carries the string resource that showUserMessage shows as a short toast.
     */
    public enum UserMessage {
        TELL_USER_NO_HINTS_AVAILABLE(R.string.NoHintsAvailable),
        TELL_USER_NO_AUTO_MOVES_AVAILABLE(R.string.NoAutoMovesAvailable),
        TELL_USER_NO_UNDO_LEFT(R.string.TellUserNoUndoLeft),
        TELL_USER_AUTOPLAY_HAS_STARTED(R.string.TellUserAutoPlayHasStarted),
        TELL_USER_CANT_DO_THAT_AS_NO_GAME_IN_PROGRESS(R.string.TellUserCantDoThatAsNoGameInProgress),
        TELL_USER_NO_REDEALS_LEFT(R.string.TellUserNoRedealsLeft);

        private int messageResId;

        UserMessage(int messageResId) {
            this.messageResId = messageResId;
        }

        public int getMessageResId() {
            return this.messageResId;
        }
    }

    private FrameHandler frameHandler = new FrameHandler();
    /** The renderer for drawing game components */
    private CardRenderer2 renderer = null;
    /** The active card animation */
    private CardTable animation = null;
    /** The display width in pixels */
    private int viewWidth;
    /** The display height in pixels */
    private int viewHeight;

    public TableView(Context context, AttributeSet attrs) {
        super(context, attrs);

        if (isInEditMode()) {
            // Fixed values for the layout editor preview
            density = 1.5f;
            viewWidth = 480;
            viewHeight = 800;
        } else {
            // Outside edit mode the context must be an Activity or the cast fails. Width and
            // height come from the whole display until handleSurfaceChange passes the real view
            // size to the table.
            DisplayMetrics displayMetrics = new DisplayMetrics();
            Display display = ((Activity) getContext()).getWindowManager().getDefaultDisplay();
            display.getMetrics(displayMetrics);

            density = displayMetrics.density;
            viewWidth = displayMetrics.widthPixels;
            viewHeight = displayMetrics.heightPixels;
        }
        Log.d("PatienceRevisited", "density: " + density);
    }

    /**
     * Helper to retrieve the host Activity from a generic Context.
     */
    private Activity getActivity() {
        // Unwraps ContextWrapper layers until an Activity is found; it returns null if the chain
        // ends without one, as it does for an application context.
        Context context = getContext();
        while (context instanceof ContextWrapper) {
            if (context instanceof Activity) {
                return (Activity) context;
            }
            context = ((ContextWrapper) context).getBaseContext();
        }
        return null;
    }

    /**
     * Built with the no-argument Handler constructor, so it uses the looper of the thread that
     * constructs the view; each message is routed by its what value to dispatchMessage.
     */
    private class MessageHandler extends Handler {
        private MessageHandler() {
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            TableView.this.dispatchMessage(msg.what);
        }
    }

    /**
     * Logs the Frames Per Second for the animation sequence.
     */
    private void logFrameRate(long startTime, long endTime, int frameCount) {
        // Logs only in debug builds and only when frames were counted. For example, 30 frames in
        // 600 ms give 600 / 30 = 20 ms per frame and 1000 / 20 = 50 FPS.
        if (frameCount > 0) {
            long duration = endTime - startTime;
            if (PatienceRevisited.debugBuild) {
                Log.d("PatienceRevisited", frameCount + " frames in " + duration + "ms. ("
                  + ((1000.0f / (duration / frameCount))) + "FPS)");
            }

        }
    }

    /**
     * Both methods delegate to the render controller, which exists only after attachActivity and
     * before releaseResources.
     */
    public void pauseGame() {
        game.setBackground();
    }

    public void resumeGame() {
         game.updateCardBack();
    }

    /**
     * Drops the static references, the render controller and the handlers
     * when the activity goes away.
     */
    public void releaseResources() {
        // Clearing these makes processPendingDialogs and the MSG_CHECK_STATE branch of
        // dispatchMessage return early. The controller is stopped and its listener removed before
        // its renderer is released.
        activity = null;
        currentView = null;
        drawPrep = null;
        this.setOnTouchListener(null);
        game.onStop();
        game.setListener(null);
        game.releaseRenderer();
        game = null;
        // Nulling the handlers ends the loop: a frame message that is still queued runs
        // processPendingDialogs, which returns because game is null, and FrameHandler then skips
        // rescheduling.
        frameHandler = null;
        messageHandler = null;
    }

    /**
     * Captures the table state when a renderer exists and saves it to internal storage through
     * PersistenceManager.
     */
    public void dismissOverlays() {
        if (drawPrep != null) drawPrep.captureState();
        PersistenceManager.saveStateToInternal(getContext());
    }

    /**
     * Captures the state the same way, but writes it to a temporary file and returns
     * PersistenceManager's boolean result.
     */
    public boolean isInputBlocked() {
        if (drawPrep != null) drawPrep.captureState();
        return PersistenceManager.saveStateToTempFile(getContext());
    }

    /**
     * Only records the texts; they appear in the TopTitle and Subtitle views on the next polling
     * pass that finds no pending animation.
     */
    public void setTitle(String title, String subtitle) {
        titleText = title;
        subtitleText = subtitle;
        pendingTitleUpdate = true;
    }

    public void setDifficulty(int difficultyLevel) {
        if (drawPrep != null) {
            drawPrep.highlightPile(difficultyLevel);
        }
    }

    /**
     * Requires a picker set through setSubstackPickerView and a PatienceRevisited context; the
     * activity fills the picker with the item before it is made visible.
     */
    public void showSubstackItem(SubstackItem item) {
          ((PatienceRevisited) getContext()).updateSubstackPicker(substackPicker, item);
        substackPicker.setVisibility(View.VISIBLE);
    }

    public void drawCardAt(int pileID, int stackID, int x, int y, int width, int height) {
        drawPrep.beginDrag(this, pileID, stackID, x, y, width, height);
    }

    /**
     * Resets the shared counters and starts counting the frames onDraw draws; stopFrameTimer ends
     * the run and logs the rate.
     */
    public void startFrameTimer() {
        frameCount = 0;
        timingStartMs = System.currentTimeMillis();
        timingActive = true;
    }

    /**
     * Must run before drawing or input, since the other methods read the statics it sets. game and
     * drawPrep are rebuilt on every call, while the other game objects carry over from earlier
     * views.
     */
    public void attachActivity(PatienceRevisited act) {
        activity = act;
        currentView = this;

        game = new TableRenderController(this);
        drawPrep = new TableRenderer(new StringResolver(getContext()), density, viewWidth, viewHeight);

        if (gameManager == null)
            gameManager = new GameController();
        if (rulesEngine == null)
            rulesEngine = new Cards();
        // settings must exist before setSoundEnabled reads the sound preference further down.
        if (settings == null)
            settings = new GamePreferences(getContext());
        if (optionsRegistry == null)
            optionsRegistry = new GameOptionsRegistry(getContext());

        MenuHelper.populateDefaults();

        setLongClickable(false);
        setFocusable(true);
        setFocusableInTouchMode(true);
        requestFocus();
        initSounds();
        setSoundEnabled(settings.isSoundEnabled());

        // Listeners are attached before the game controller starts, and the polling loop starts
        // last, after every static it reads has been set.
        game.setListener(this);
        setOnTouchListener(this);
        gameManager.onStartApplication();
        frameHandler.scheduleFrame(HANDLER_DELAY_MS);
    }

    public void stopFrameTimer() {
        long endTime = System.currentTimeMillis();
        timingActive = false;
        logFrameRate(timingStartMs, endTime, frameCount);
    }

    private class FrameHandler extends Handler {

        /**
         * Removing any queued frame message first keeps at most one polling message pending, even
         * if scheduleFrame is called again before the last one has run.
         */
        public void scheduleFrame(long delayMs) {
            // Clean up old frame events
            removeMessages(MSG_CHECK_STATE);
            // Set to process the following frame message
            sendMessageDelayed(obtainMessage(MSG_CHECK_STATE), delayMs);
        }

        @Override
        public void handleMessage(Message msg) {
            // Each pass schedules the next one, so HANDLER_DELAY_MS is the gap between the end of
            // one pass and the start of the next, not a fixed rate.
            processPendingDialogs();
            if (frameHandler != null) {
                frameHandler.scheduleFrame(HANDLER_DELAY_MS);
            }
        }
    }

    /**
     * Runs every HANDLER_DELAY_MS and carries out the requested dialogs and
     * title changes once no animation is pending.
     */
    private void processPendingDialogs() {
        // Returns early before attachActivity has run and after releaseResources.
        if (game == null || settings == null) return;

        // Each request waits while an animation is pending and is cleared once served, so each
        // request opens its dialog at most once. The restart request also saves the version, and
        // the auto-play request turns off the first-run flag.
        if (pendingRestartDialog && !game.hasPendingAnimation()) {
            ((PatienceRevisited) getContext()).showDialog(10);
            pendingRestartDialog = false;
            settings.saveVersion(getContext());
        }

        if (pendingAutoPlayDialog && !game.hasPendingAnimation()) {
            ((PatienceRevisited) getContext()).showDialog(8);
            pendingAutoPlayDialog = false;
            settings.disableFirstRun();
        }

        if (pendingStatsDialog && !game.hasPendingAnimation()) {
            ((PatienceRevisited) getContext()).showDialog(11);
            pendingStatsDialog = false;
        }

        if (pendingTitleUpdate && !game.hasPendingAnimation()) {
            PatienceRevisited appActivity = (PatienceRevisited) getContext();
            TextView topTitle = (TextView) appActivity.findViewById(R.id.TopTitle);
            topTitle.setText(titleText);
            TextView subtitle = (TextView) appActivity.findViewById(R.id.Subtitle);
            subtitle.setText(subtitleText);
            pendingTitleUpdate = false;
        }

        if (pendingOptionsMenu && !game.hasPendingAnimation()) {
            ((PatienceRevisited) getContext()).invalidateOptionsMenu();
            pendingOptionsMenu = false;
        }

        // drawPrep.resumePending runs on every pass, animation or not; a requested win check is
        // served only once drawPrep has no pending move.
        if (drawPrep != null) {
            drawPrep.resumePending();
            if (currentView.pendingWinCheck && !drawPrep.hasPendingMove()) {
                DebugPrinter.logTestCase();
                currentView.pendingWinCheck = false;
            }
        }
    }

    public void cancelMessage(int msgType) {
        if (messageHandler != null) {
            messageHandler.removeMessages(msgType);
        }
    }

    /**
     * Called when the size of the view changes. Resizes and lays out the table
     * and initialises the renderer for the new size.
     *
     * @param width  The new width of the surface in pixels.
     * @param height The new height of the surface in pixels.
     */
    public void handleSurfaceChange(int width, int height) {
        Log.d("PatienceRevisited", "Surface changed. Width=" + width + " height: " + height);

        // Without a table renderer, that is before attachActivity or after releaseResources, the
        // size change is only logged through CrashReporter.
        if (drawPrep == null) {
            CrashReporter.appendLog(getContext(), "TableView.drawPrep==null in surfaceChanged");
            return;
        }
        // Resize the table
        drawPrep.setTableSize(width, height);

        // If no game has been started yet, create the stacks now.
        if (gameManager.isAwaitingStart()) {
            // Stacks are built only for a table where no game has begun, and this happens before
            // the layout is computed and applied for the new size.
            rulesEngine.initStacks();
        }

        drawPrep.computeLayout();
        drawPrep.applyLayout();

        // The renderer is initialised again for every new size, and the listener is set again with
        // it.
        game.initRenderer(this.getContext(), this.density);
        game.setListener(this);

        if (gameManager.isAwaitingStart()) {
            // Deal a new hand of the current game.
            gameManager.setNextGame(gameManager.getGameState().currentGame);
            gameManager.startNewHand();
        } else {
            // A game is in progress; lay out its cards again.
            drawPrep.relayout();
        }
        System.gc();
    }

    public void surfaceCreated() {
        Log.d("PatienceRevisited", "Surface created");
    }

    public void surfaceDestroyed() {
        game.onStop();
        Log.d("PatienceRevisited", "Surface destroyed");
    }

    /**
     * Passes the drop position to the table renderer; like the touch and drag methods, it needs
     * drawPrep to exist.
     */
    public void onCardDropped(Object dropStack, int x, int y) {
        drawPrep.tryDropAt(dropStack, x, y);
    }

    public void showUserMessage(UserMessage userMessage) {
        String messageText = getMessageText(userMessage.getMessageResId());
        Toast.makeText(getContext(), messageText, Toast.LENGTH_SHORT).show();
    }

    /**
     * Replacing the animation triggers a redraw; onDraw skips its drawing steps while the
     * animation is null.
     */
    public void setAnimation(CardTable animation) {
        this.animation = animation;
        invalidate();
    }

    @Override
    public void onFrame(CardTable.CardAnimation type, long frameTimeMs) {
        // At most one sound plays per distinct frame time. For example, MOVE_CARD at 1000 ms plays
        // and records 1000, so a TURN_CARD also at 1000 stays silent.
        if (frameTimeMs != lastAnimationTime) {
            switch (type) {
                case MOVE_CARD:
                    playSound(moveSoundId);
                    break;
                case MOVE_AND_TURN:
                    playSound(moveTurnSoundId);
                    break;
                case TURN_CARD:
                    playSound(turnSoundId);
                    break;
                default:
                    break;
            }
        }
        // HIDE_CARD plays nothing and leaves the recorded time alone, so a MOVE_CARD arriving
        // later with the same frame time still plays its sound.
        if (type != CardTable.CardAnimation.HIDE_CARD) {
            lastAnimationTime = frameTimeMs;
        }
    }

    /**
     * Loads the saved state from internal storage and returns PersistenceManager's boolean result.
     */
    public boolean hasTouchInput() {
        return PersistenceManager.loadStateFromInternal(getContext());
    }

    public void showNoMovesDialog() {
        ((PatienceRevisited) getContext()).showDialog(12);
    }

    public void showQuitDialog() {
        ((PatienceRevisited) getContext()).showDialog(6);
    }

    public void showRestartDialog() {
        ((PatienceRevisited) getContext()).showDialog(13);
    }

    public void showStatsDialog() {
        ((PatienceRevisited) getContext()).showDialog(5);
    }

    public void openContextMenu(){
        showContextMenu();
    }

    /**
     * getActivity may return null, and that value is still passed on; with no game controller the
     * action is reported as not handled.
     */
    public boolean dispatchMenuAction(int itemId) {
        Activity appActivity = getActivity();
        if (gameManager != null) {
            return gameManager.handleMenuAction(appActivity, itemId);
        }
        return false;
    }

    /**
     * Both touch callbacks forward coordinates to the table renderer: a touch down calls dragTo,
     * and a move calls dropDraggedCards.
     */
    public void onTouchDown(int x, int y) {
         drawPrep.dragTo(x, y);
    }

    public void onTouchMove(int x, int y) {
         drawPrep.dropDraggedCards(this, x, y);
    }

    public void setPickerVisible(boolean active) {
          substackPicker.setActive(active);

    }

    @Override
    public void onWindowFocusChanged(boolean hasWindowFocus) {
    }

    public void showGameWon() {
        boolean mShowStats = settings.isStatsEnabled();
        WinDialog.show(this.getContext(), mShowStats);
    }

    /**
     * Does nothing while sound is off; otherwise the sample plays once (loop 0) at rate 1.0 and
     * priority 0, at the same volume on both channels.
     */
    protected void playSound(int sound) {
        if (soundEnabled) {
            int volume = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
            float scaledVolume = ((float) maxVolume) / ((float) volume);
            soundPool.play(sound, scaledVolume, scaledVolume, 0, 0, 1.0f);
        }
    }

    public String getMessageText(int messageId) {
        return this.getContext().getString(messageId);
    }

    public void applyDrawSetting(int value) {
        if (drawPrep != null) {
            drawPrep.setFocusPile(value);
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Draws nothing beyond the base view until both a renderer and an animation have been
        // supplied.
        if (this.renderer == null)
            return;

        final long startRenderTime = System.currentTimeMillis();
        if (this.animation == null) {
            return;
        }

        // Frames are counted only after both checks above pass, so stopFrameTimer reports frames
        // that were actually drawn.
        if (timingActive) {
            frameCount++;
        }

        // Whether animations were pending before this frame was drawn
        final boolean wasAnimating = this.animation.hasAnimations();

        // Fetch resources once per frame
        Resources resources = this.getContext().getResources();

        // Draw the background first
        this.renderer.drawBackground(canvas);
        // The centred icon is drawn only with animations enabled, and it is highlighted when
        // drawPrep reports the raise-menu highlight.
        if (settings.isAnimationEnabled()) {
            this.renderer.drawIconCentered(canvas,
              game.getPileBounds(),
              drawPrep.isRaiseMenuHighlighted()
            );
        }
        // Render the idle state next.
        animation.renderIdle(renderer, startRenderTime, canvas, resources);

        // render all animations
        boolean isEndOfAnimation = !animation.render(renderer, startRenderTime, canvas, resources);

        // On the frame where render returns false, the animations are cleared, and because
        // wasAnimating was true for that frame, one more invalidate follows.
        if (isEndOfAnimation) {
            this.animation.clearAnimations();
        }

        // Keep redrawing while animations run, and once more after they were pending.
        if (!isEndOfAnimation || wasAnimating) {
            this.invalidate();
        }

    }

    @Override
    public boolean isOpaque() {
        return true;
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
       // Shortcuts work only in debug builds and on key release; every other case returns false,
       // leaving the key to default handling.
       if (PatienceRevisited.debugBuild) {
            if (event.getAction() == KeyEvent.ACTION_UP) {
                if (keyCode == KeyEvent.KEYCODE_H) {
                    TableView.currentView.dispatchMenuAction(PatienceRevisited.MenuCommand.GIVE_HINT.ordinal());
                } else if (keyCode == KeyEvent.KEYCODE_N) {
                    // Game indices cycle over 0 to 56. Next from 56 gives 57, which wraps to 0;
                    // previous from 0 gives -1, which wraps to 56.
                    int gameIndex = gameManager.getGameState().currentGame + 1;
                    if (gameIndex >= 57) {
                        gameIndex = 0;
                    }
                    gameManager.setNextGame(gameIndex);
                    gameManager.startNewHand();
                    drawPrep.captureState();
                    Toast.makeText(getContext(), "Next game started", Toast.LENGTH_SHORT).show();
                } else if (keyCode == KeyEvent.KEYCODE_P) {
                    int gameIndex = gameManager.getGameState().currentGame - 1;
                    if (gameIndex < 0) {
                        gameIndex = 56;
                    }
                    gameManager.setNextGame(gameIndex);
                    gameManager.startNewHand();
                    drawPrep.captureState();
                    Toast.makeText(getContext(), "Previous game started", Toast.LENGTH_SHORT).show();
                } else if (keyCode == KeyEvent.KEYCODE_SPACE) {
                    drawPrep.captureState();
                } else if (keyCode == KeyEvent.KEYCODE_K) {
                    gameManager.setNextGame(0);
                    gameManager.startNewHand();
                    drawPrep.captureState();
                    Toast.makeText(getContext(), "New Klondike game started", Toast.LENGTH_SHORT).show();
                } else if (keyCode == KeyEvent.KEYCODE_L) {
                    boolean curState = settings.isAutoSaveEnabled();
                    settings.setAutoSaveEnabled(!curState);
                    TableView.currentView.dispatchMenuAction(PatienceRevisited.MenuCommand.SET_LEFT_HANDED.ordinal());
                    String what = !curState ?
                      "Left-handed preference "+ "ON" :
                      "Left-handed preference "+ "OFF";
                    Toast.makeText(this.getContext(), what,
                      Toast.LENGTH_SHORT).show();
                } else if (keyCode == KeyEvent.KEYCODE_R) {
                    gameManager.layoutTable();
                    Toast.makeText(getContext(), "Hand restarted", Toast.LENGTH_SHORT).show();
                } else if (keyCode == KeyEvent.KEYCODE_S) {
                    // Re-selects the current game index and deals a new hand of it; unlike N, P
                    // and K, this shortcut does not capture the state afterwards.
                    gameManager.setNextGame(gameManager.getGameState().currentGame);
                    gameManager.startNewHand();
                    Toast.makeText(getContext(), "New game started", Toast.LENGTH_SHORT).show();
                } else {
                    return false;
                }
                return true;
            } else {
                return false;
            }
        } else {
            return false;
        }
    }

    @Override
    protected void onSizeChanged(int width, int height, int oldW, int oldH) {
        super.onSizeChanged(width, height, oldW, oldH);
        handleSurfaceChange(width, height);
    }

    @Override
    public boolean onTouch(View view, MotionEvent motionEvent) {
        // Returning false leaves the touch unconsumed when no table renderer exists; otherwise
        // drawPrep decides whether to consume it.
        if (drawPrep == null) {
            CrashReporter.appendLog(getContext(), "TableView.drawPrep==null in onTouch");
            return false;
        }
        return drawPrep.handleTouch(view, motionEvent);
    }

    protected void initSounds() {
        AudioManager audioManager = (AudioManager) this.getContext().getSystemService(Context.AUDIO_SERVICE);
        this.audioManager = audioManager;
        maxVolume = audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
        // Up to 8 samples play at once on the music stream. The move and move-and-turn ids load
        // the same sound file, each into its own sample.
        soundPool = new SoundPool(8, AudioManager.STREAM_MUSIC, 0);
        moveSoundId = soundPool.load(this.getContext(), R.raw.move_card_00, 1);
        moveTurnSoundId = soundPool.load(this.getContext(), R.raw.move_card_00, 1);
        turnSoundId = soundPool.load(this.getContext(), R.raw.turn_card, 1);
    }

    public boolean isPickerVisible() {
        return substackPicker.getVisibility() == View.VISIBLE;
    }

    /**
     * Restarts the delay for that message type. For example, a delay of 850 ms set at time 0 and
     * set again at 500 delivers a single message near 1350.
     */
    public void scheduleMessage(long delayMs, int msgType) {
        if (messageHandler != null) {
            messageHandler.removeMessages(msgType);
            messageHandler.sendEmptyMessageDelayed(msgType, delayMs);
        }
    }

    public void setRenderer(CardRenderer2 newRenderer) {
        this.renderer = newRenderer;
    }

    public void setSoundEnabled(boolean isEnabled) {
        this.soundEnabled = isEnabled;
    }

    public void setSubstackPickerView(SubstackPickerView picker) {
        substackPicker = picker;
    }

    /**
     * MSG_CHECK_STATE cancels a pending drag while the view is attached. MSG_SHOW_PICKER dismisses
     * the picker only if it exists and is visible. Other codes are ignored.
     */
    public void dispatchMessage(int msgType) {
        switch (msgType) {
            case MSG_CHECK_STATE:
                if (currentView == null) {
                    return;
                }
                drawPrep.cancelPendingDrag();
                return;
            case MSG_SHOW_PICKER:
                if (substackPicker != null && this.isPickerVisible()) {
                    substackPicker.dismiss();
                    return;
                }
                return;
            default:
        }
    }

    public void showOptionsMenu() {
        ((PatienceRevisited)getContext()).openOptionsMenu();
    }

    /**
     * Defers invalidateOptionsMenu to the polling loop, which runs it once no animation is
     * pending.
     */
    public void requestOptionsMenu() {
        pendingOptionsMenu = true;
    }

    public void refreshGame() {
        game.refreshTheme();
    }
}
