/*
 * Drives table drawing with two CardTable buffers. Callers edit the back table through the
 * back-stack methods, while the front table is the one TableView draws and is changed directly
 * with an immediate redraw. commitStacks assigns card positions on the back table, swaps the two
 * roles and hands the new front to the view; finishIfDone and resetAll also reach it. initRenderer
 * must run before the theme and background methods, and it registers this object as frame listener
 * so frames are passed on to its own listener. onSizeChanged caches the card and view sizes and
 * derives the pile rectangle and its hit area.
 */
package com.brivavan.revisited.render;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.util.Log;

import com.brivavan.revisited.R;
import com.brivavan.revisited.TableView;
import com.brivavan.revisited.preferences.GamePreferences;
import com.brivavan.revisited.util.DebugPrinter;
import game.state.GameState;

public class TableRenderController implements CardFrameListener {
    private static final int BORDER_PADDING = 2;
    private CardFrameListener listener;
    /**
     * Created in initRenderer and released in releaseRenderer.
     */
    private BitmapCache renderHelper = null;
    private CardRenderer2 glRenderer = null;
    private TableView tableView = null;
    /**
     * Table size plus padding, set by onSizeChanged; -1 until then, and initRenderer passes -1 on
     * if it runs first.
     */
    private int cachedWidth = -1;
    private int cachedHeight = -1;
    /**
     * Last view size from onSizeChanged, used to fit the table background.
     */
    private int viewWidth = -1;
    private int viewHeight = -1;
    /**
     * Both are null until onSizeChanged runs.
     */
    private Rect pileBounds = null;
    private Rect pileHitBounds = null;
    private CardTable stackBufferA = new CardTable(1);
    private CardTable stackBufferB = new CardTable(0);
    /**
     * These references swap on each commit: the front is drawn and the back gathers pending edits.
     */
    private CardTable frontStacks = this.stackBufferA;
    private CardTable backStacks = this.stackBufferB;
    private long maxDrawTime = 0L;
    /**
     * copyAnimationsTo runs before the references change, so it gets the old front and old back.
     * copyTo runs after the swap and gets the newly shown table first and the retired one second.
     */
    private void swapStacks() {
        CardTable.copyAnimationsTo(this.frontStacks, this.backStacks);
        CardTable previousBack = this.backStacks;
        this.backStacks = this.frontStacks;
        this.frontStacks = previousBack;
        CardTable.copyTo(previousBack, this.backStacks);
    }
    /**
     * Walks the pile as a chain that starts at headIndex and follows each card's targetX as the
     * next index. It logs one line per card, labelling targetX, targetY, fromPile and fromIndex as
     * next, prev, x and y.
     */
    private void dumpStack(CardTable stacks, String prefix, int pile) {
        int index = stacks.piles[pile].headIndex;
        CardViewState cardState = null;
        // 255 marks the end of the pile's card chain
        for(int position = 0; index != 255; ++position) {
            cardState = stacks.cards[index];
            String description = DebugPrinter.cardName(cardState.displayX);
            if(cardState.faceUp) {
                description = description + " (faceUp)";
            } else {
                description = description + " (faceDown)";
            }

            CardTable.CardAnimation animationType = cardState.animation.card;
            String amt = "";
            if(animationType != null) {
                amt = ", initDx=" + cardState.animation.initDx + ", initDy=" + cardState.animation.initDy;
            }

            Log.d("dumpStack", prefix + ": " + pile + ":: " + position + ": " + description + ", deck index=" + index + ", next=" + cardState.targetX + ", prev=" + cardState.targetY + ", x=" + cardState.fromPile + ", y=" + cardState.fromIndex + amt);
            index = cardState.targetX;
        }

        // cardState stays null only when headIndex is already 255.
        if(cardState == null) {
            Log.d("dumpStack", prefix + ": " + pile + ":: (no cards)");
        }

    }

    public TableRenderController(TableView tableView) {
        this.tableView = tableView;
    }

    /**
     * transferCard takes columnValue second and rowValue fourth, so the order differs from this
     * method's parameters.
     */
    public void updateBackCard(int pile, int rowValue, int columnValue, int pendingValue, int startIndex) {
        this.backStacks.transferCard(pile, columnValue, pendingValue, rowValue, startIndex);
    }

    /**
     * advance receives the back table and then the front table. When it returns true the back
     * edits are committed and shown. A null animation does nothing.
     */
    protected void finishIfDone(AnimationSpec animation) {
        if(animation != null && animation.advance(this.backStacks, this.frontStacks)) {
            this.commitStacks();
        }
    }

    /**
     * Clearing cachedWidth makes handleSurfaceChange rebuild the card bitmaps for the new card style.
     * The redraw happens even with no renderer.
     */
    public void refreshTheme() {
        if (this.glRenderer != null) {
            this.glRenderer.table.settings = TableView.settings.getCardStyle();
            TableRenderer renderer = TableView.drawPrep;
            // The -1 is set on the shared game object, not on this controller's cachedWidth field.
            TableView.game.cachedWidth = -1;
            int width = renderer.getTableWidth();
            int height = renderer.getTableHeight();
            // Passes the renderer's current table size, so the surface is rebuilt at the size it
            // already has.
            TableView.currentView.handleSurfaceChange(width, height);
        }

        redraw(true);
    }

    /**
     * Needs initRenderer to have run first, because glRenderer is used directly.
     */
    public void setBackground() {
        Context context = TableView.currentView.getContext();
        Drawable cardDrawable = TableView.settings.getCardBackDrawable(context);
        this.glRenderer.setBackgroundDrawable(cardDrawable);
        redraw(true);
    }

    /**
     * Fits the table background to the last view size; onSizeChanged calls it when that size
     * changes and a renderer exists.
     */
    public void updateCardBack() {
        Context context = TableView.currentView.getContext();
        int width = this.viewWidth;
        int height = this.viewHeight;
        Drawable background = TableView.settings.getTableBackground(width, height, context);
        this.glRenderer.setOverlayDrawable(background);
        redraw(true);
    }

    /**
     * Does nothing when no helper exists. glRenderer stays set, so a later initRenderer reattaches
     * that renderer instead of building a new one.
     */
    public void releaseRenderer() {
        if(this.renderHelper != null) {
            this.renderHelper.release();
            this.renderHelper = null;
            this.tableView = null;
        }

    }

    /**
     * Back-table edits like this one don't redraw; they appear only after commitStacks swaps the
     * tables.
     */
    public void resetBackStack(int pile) {
        this.backStacks.resetPiles(pile);
    }

    /**
     * Front-table edits change what is shown, so the view is invalidated at once.
     */
    public void resetFrontStack(int pile) {
        this.frontStacks.clearFlagged(pile);
        this.invalidateView();
    }

    public void setListener(CardFrameListener listener) {
        this.listener = listener;
    }

    public void setBackStackFlag(int pile) {
        this.backStacks.setPendingMove(pile);
    }

    public void moveBackStackPile(int from, int to, int startAt) {
        this.backStacks.moveCardTo(from, to, startAt);
    }

    public void invalidateView() {
        this.tableView.invalidate();
    }

    /**
     * The flag is not read; each call invalidates the view.
     */
    public void redraw(boolean invalidate) {
        this.invalidateView();
    }

    public void setBackStackFaceUp(int pile, boolean show, int repeat) {
        this.backStacks.setPileFaceUp(pile, show, repeat);
    }

    public void onDrawDone(boolean countVisible) {
    }

    public void setBackStackGap(int pile) {
        this.backStacks.toggleFaceUp(pile);
    }

    public void refreshBackStackPile(int pile) {
        this.backStacks.updatePileLabel(pile);
    }

    public void setBackCards(GameState.Card[] cards, int targetCount) {
        this.backStacks.setupCards(cards, targetCount);
    }

    public void addBackCard(int pile, GameState.PileType pileType, int columnX, int columnY, int rowY, int cardY, GameState.SpreadMode spreadMode, boolean isVisible, boolean isAltPile, boolean showCount, int layoutMode) {
        this.backStacks.addPileCard(pile, pileType, columnX, columnY, rowY, cardY, spreadMode, isVisible, isAltPile, showCount, layoutMode);
    }

    public void setBackStackMode(int pile, GameState.SpreadMode spreadMode) {
        this.backStacks.setPileMode(pile, spreadMode);
    }

    public void setBackStackAt(int pile, int index) {
        this.backStacks.setPendingPosition(pile, index);
    }

    public void setBackStackEnabled(boolean enabled) {
        this.backStacks.setHasPendingMove(enabled);
    }

    /**
     * The cache and renderer are built only on the first call, from the current settings, the
     * cached sizes and the view's size. Every call then reattaches the renderer.
     */
    public void initRenderer(Context context, float screenDensity) {
        if(this.glRenderer == null) {
            Drawable background = TableView.settings.getTableBackground(this.viewWidth, this.viewHeight, context);
            Drawable cardFrontDrawable = TableView.settings.getCardBackDrawable(context);
            GamePreferences.CardStyle cardStyle = TableView.settings.getCardStyle();
            this.renderHelper = new BitmapCache(context.getResources(), background, cardFrontDrawable, this.cachedWidth, this.cachedHeight, this.tableView.getWidth(), this.tableView.getHeight(), screenDensity, cardStyle);
            this.glRenderer = new CardRenderer2(this.renderHelper);
        }

        this.attachRenderer(this.glRenderer);
    }

    /**
     * Makes this controller the frame listener and gives the view the current front table.
     */
    protected void attachRenderer(CardRenderer2 glRenderer) {
        glRenderer.setListener(this);
        this.tableView.setRenderer(glRenderer);
        this.tableView.setAnimation(this.frontStacks);
    }

    public void onStop() {
    }

    public void setFrontStackSpacing(int spacing) {
        this.frontStacks.setFlagged(spacing);
        this.invalidateView();
    }

    public void setFrontCardFace(int pile, CardTable.HintColor pileCard) {
        this.frontStacks.setHighlight(pile, pileCard);
    }

    /**
     * Frames are dropped while no listener is set.
     */
    @Override
    public void onFrame(CardTable.CardAnimation phase, long timestamp) {
        if(this.listener != null) {
            this.listener.onFrame(phase, timestamp);
        }

    }

    /**
     * Card size is the table size plus 2 in each direction, so 100 by 140 becomes 102 by 142. The
     * cached card and view sizes update only on change, resizing the renderer's cards or refitting
     * the background when a renderer exists. The pile rectangles are rebuilt on every call.
     */
    public void onSizeChanged(int tableWidth, int tableHeight, int x2, int y, int width, int height, int viewWidth, int viewHeight, Resources resources) {
        int dirtyWidth = tableWidth + 2;
        int dirtyHeight = tableHeight + BORDER_PADDING;
        if(dirtyWidth != this.cachedWidth || dirtyHeight != this.cachedHeight) {
            this.cachedWidth = dirtyWidth;
            this.cachedHeight = dirtyHeight;
            if(this.glRenderer != null) {
                this.glRenderer.table.setCardSize(dirtyWidth, dirtyHeight);
            }
        }

        if(viewWidth != this.viewWidth || viewHeight != this.viewHeight) {
            this.viewHeight = viewHeight;
            this.viewWidth = viewWidth;
            if(this.glRenderer != null) {
                this.updateCardBack();
            }
        }

        int pileWidth = resources.getDimensionPixelSize(R.dimen.pile_width);
        int bottomOffset = resources.getDimensionPixelSize(R.dimen.pile_bottom_offset);
        int hitPadding = resources.getDimensionPixelSize(R.dimen.pile_hit_padding);
        // Example: a view of 1080 by 1920, pile_width 200, bottom offset 40 and padding 20 give a
        // pile from 440,1680 to 640,1880 and a hit area from 420,1660 to 660,1900. An odd
        // pile_width such as 201 yields a rect 200 wide, because of the integer halving.
        int centerX = this.viewWidth / 2;
        int pileLeft = centerX - pileWidth / 2;
        int pileTop = viewHeight - pileWidth - bottomOffset;
        int pileRight = centerX + pileWidth / 2;
        int pileBottom = viewHeight - bottomOffset;
        this.pileBounds = new Rect(pileLeft, pileTop, pileRight, pileBottom);
        this.pileHitBounds = new Rect(pileLeft - hitPadding, pileTop - hitPadding, pileRight + hitPadding, pileBottom + hitPadding);
    }

    public void drawPile(AnimationSpec animation, GameState.Card[] pile, int count, int notNoneValue, boolean animating) {
        animation.drawPile(pile, count, notNoneValue, animating);
    }

    public void drawCards(AnimationSpec animation, GameState.Card[] cards, int type, int flip, int pause, int easing, int columnIndex, boolean sizeChanged) {
        animation.drawCards(cards, type, flip, pause, easing, columnIndex, sizeChanged);
    }

    public void drawSlot(AnimationSpec animation, GameState.Card[] targetPile, int paramIndex, int paramheight, int card, int easing, boolean totalTime) {
        animation.drawSlot(targetPile, paramIndex, paramheight, card, easing, totalTime);
    }

    public void removeFrontCard(int pile) {
        this.frontStacks.applyOffsets(pile);
    }

    /**
     * Pending back edits are committed first, so the animations cleared belong to the newly shown
     * table.
     */
    public void resetAll() {
        this.commitStacks();
        this.frontStacks.clearAnimations();
    }

    /**
     * Positions are assigned on the back table before the swap, so the table handed to the view
     * already has them.
     */
    public void commitStacks() {
        this.backStacks.assignCardPositions();
        this.swapStacks();
        this.tableView.setAnimation(this.frontStacks);
    }

    public void dumpFrontStack(String header, int owner) {
        this.dumpStack(this.frontStacks, header, owner);
    }

    public void dumpStacks() {
        DebugPrinter.dumpState("current stacks", this.frontStacks);
    }

    public void dumpBackStack(String prefix, int pile) {
        this.dumpStack(this.backStacks, prefix, pile);
    }

    public void setBackCardOffset(int startPileId, int endPileId, int element) {
        this.backStacks.offsetCards(startPileId, endPileId, element);
    }

    public void moveFrontCard(int pile, int index, int height) {
        this.frontStacks.startHint(pile, index, height * 1650);
        this.invalidateView();
    }

    public void flipFrontCard(int pile) {
        this.frontStacks.startDrag(pile);
        this.invalidateView();
    }

    /**
     * The two clock readings are taken one after the other, and maxDrawTime keeps the largest
     * difference seen.
     */
    public void placeFrontCardTimed(int pile, int index, int height) {
        long startTime = System.currentTimeMillis();
        long endTime = System.currentTimeMillis();
        long duration = endTime - startTime;
        if(duration > this.maxDrawTime) {
            this.maxDrawTime = duration;
        }

        this.frontStacks.setCardOffsets(pile, index, height);
    }

    public CardFrameListener getListener() {
        return this.listener;
    }

    public BitmapCache getRenderHelper() {
        return this.renderHelper;
    }

    public CardTable getFrontStack() {
        return this.frontStacks;
    }

    /**
     * cardBounds needs at least pileCount entries. Hidden piles get an empty rect at -100, which
     * contains no point.
     */
    public void computeCardBounds(Rect[] cardBounds) {
        for(int i = 0; i < this.frontStacks.pileCount; ++i) {
            CardSprite pile = this.frontStacks.piles[i];
            Rect targetRect = cardBounds[i];
            if(pile.visibility == GameState.SpreadMode.NONE) {
                targetRect.top = -100;
                targetRect.bottom = -100;
                targetRect.left = -100;
                targetRect.right = -100;
            } else {
                // Visible piles are measured with the padded card size against the front table's
                // cards.
                pile.computeBounds(targetRect, this.cachedWidth, this.cachedHeight, this.frontStacks.cards);
            }
        }

    }

    public CardTable getBackStack() {
        return this.backStacks;
    }

    public Rect getPileBounds() {
        return this.pileBounds;
    }

    public Rect getPileHitBounds() {
        return this.pileHitBounds;
    }

    public CardRenderer2 getRenderer() {
        return this.glRenderer;
    }

    /**
     * True while either table reports animations, so an uncommitted back table counts too.
     */
    public boolean hasPendingAnimation() {
        return this.backStacks.hasAnimations() || this.frontStacks.hasAnimations();
    }

    public boolean isSettled() {
        return false;
    }
}
