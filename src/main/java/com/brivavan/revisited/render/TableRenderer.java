/*
 * Lays out a patience table on screen and turns touches into card moves. computeLayout derives the
 * card size, gaps and spread steps from the table size, the pile grid and the preferences. It then
 * fills the shared column-gap and row-limit tables, which updatePileLayout uses to fit each pile's
 * spread into its space. rebuildTable and endBatch push pile positions and card visibility into
 * TableView.game's back stack. handleTouch runs a drag state machine: ACTION_DOWN hit-tests piles
 * with findCardAt, movement past the threshold lifts the card with beginDrag, dragTo tracks and
 * tints the nearest drop pile, and ACTION_UP either drops through the rules engine or treats the
 * touch as a tap. Nearly all state sits in static TableView members, which must be set before
 * these methods run, and 255 throughout means no pile, no card, or the end of a card chain.
 */
package com.brivavan.revisited.render;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.view.MotionEvent;
import android.view.View;

import com.brivavan.revisited.PatienceRevisited;
import com.brivavan.revisited.TableView;
import com.brivavan.revisited.preferences.GamePreferences;
import com.brivavan.revisited.exceptions.ReportException;
import com.brivavan.revisited.render.substack.SubstackItem;
import com.brivavan.revisited.render.substack.SubstackPickerView;
import com.brivavan.revisited.rules.engine.Cards;
import com.brivavan.revisited.rules.engine.GameRules;
import com.brivavan.revisited.rules.engine.RuleText;
import com.brivavan.revisited.rules.engine.Variant;
import com.brivavan.revisited.util.DebugPrinter;
import game.state.GameState;

/**
 * Lays out the card table and handles touch input for tapping and dragging cards.
 */
public class TableRenderer {

    // -----------------------------------------------------------------------
    // Constants
    // -----------------------------------------------------------------------

    private static final int BASE_STEP       = 4;
    /**
     * Base sizes in unscaled units. computeLayout multiplies each one by the screen scale factor
     * to get scaledGap, minCardStep and scaledMargin.
     */
    private static final int BASE_GAP        = 6;
    private static final int BASE_ORIGIN     = 0;

    // -----------------------------------------------------------------------
    // Static fields
    // -----------------------------------------------------------------------

    private static int  scaledGap;
    /**
     * Floor for spread steps in updatePileLayout. Only the last fallback there, which splits the
     * available length evenly among the cards, may go below it.
     */
    private static int  minCardStep;
    /**
     * Static and shared. In debug builds hitTestRect copies every successful hit rectangle here,
     * and drawDebugOverlay outlines the most recent one.
     */
    private static Rect scratchRect           = new Rect();
    private static int  scaledMargin;
    /**
     * Set by computeLayout to the scaled threshold. A pending drag starts only when the finger
     * moves strictly further than this on either axis.
     */
    public  static int  dragThresholdX;
    public  static int  dragThresholdY;
    /**
     * One entry per pile: the right-hand pixel limit for a horizontally spread pile. It stays null
     * until computeStackOffsets runs, so getStackOffset needs computeLayout to have run first.
     */
    private static int[] stackOffsets;
    /**
     * Static, so every renderer shares it, and indexed by grid column. Each slot holds 29 rows, so
     * pile grid coordinates must stay below 29 for updateColumnGaps and getColumnOffset.
     */
    private static ColumnSlot[] columnSlots   = new ColumnSlot[29];

    /**
     * Ascending candidate step sizes. computeLayout picks the smallest entry that is at least the
     * scaled minimum card size, choosing between this table and LARGE_SIZES by card style.
     */
    private static final int[] SMALL_SIZES =
            { 12, 14, 16, 18, 20, 22, 24, 28, 32, 40 };
    private static final int[] LARGE_SIZES =
            { 12, 14, 16, 18, 20, 22, 24, 28, 32, 40, 48, 54, 60,
                    68, 76, 80, 88, 104, 112, 120, 128 };

    // -----------------------------------------------------------------------
    // Instance fields — display
    // -----------------------------------------------------------------------

    public RuleText gameType;
    /**
     * Used only to derive the scale factor in computeLayout. Layout sizes come from tableWidth and
     * tableHeight instead.
     */
    private int    screenWidth;
    private int    screenHeight;
    /**
     * While set, ACTION_UP does no menu, drop or tap handling. resetLayout clears it.
     */
    private boolean inputLocked;

    /**
     * Pixel card size and grid gaps. computeLayout writes them, and scaleX and scaleY read them to
     * turn grid coordinates into pixels.
     */
    private int cardWidth;
    private int cardHeight;
    private int horizontalGap;
    private int verticalGap;
    private int originX;
    private int originY;
    /**
     * Default step between spread face-up cards. CardSprite.deltaX starts from the horizontal or
     * vertical value depending on the pile's spread axis.
     */
    private int horizontalStep;
    private int verticalStep;
    /**
     * Both are -1 until setTableSize runs, and computeLayout needs real values here.
     */
    private int tableWidth;
    private int tableHeight;
    /**
     * Fade duration scaled by the screen factor in computeLayout. getAnimationSpeed passes it
     * through AnimationTiming.scaleDuration.
     */
    private long frameTime;

    // -----------------------------------------------------------------------
    // Instance fields — drag / selection state
    // -----------------------------------------------------------------------

    private Rect[] cardRects;

    /**
     * NONE at rest. DRAG_PENDING after touching a draggable card. DRAGGING once movement passes
     * the threshold. OFFSCREEN after cancelPendingDrag opens the substack picker. The two
     * RAISE_MENU states track whether a touch that started on the pile hit area is still over it.
     */
    private enum DragState {
        NONE,
        DRAG_PENDING,
        DRAGGING,
        OFFSCREEN,
        RAISE_MENU_HIGHLIGHTED,
        RAISE_MENU_NOT_HIGHLIGHTED
    }

    private DragState dragState;
    private int touchDownX;
    private int touchDownY;
    /**
     * Set to the ACTION_DOWN point by handleTouch. dragTo subtracts it from the current touch, so
     * the card moves by the finger's displacement.
     */
    private int dragOffsetX;
    private int dragOffsetY;
    /**
     * Pile currently under the dragged card, or 255 for none. dragTo repaints the highlight only
     * when this value changes.
     */
    private int dropTarget;

    /**
     * Bounds of the touched card from the last hit test. dragTo shifts it by the drag displacement
     * to build the rectangle matched against piles.
     */
    private Rect       hitRect;
    private CardBounds hitResult;

    private float scale;
    /**
     * Scratch rectangle that findCardAt reuses for each pile's bounds and each card's bounds.
     */
    private Rect  cardBounds;
    private Rect  dragBounds;

    private Rect  highlightRect;
    /**
     * Reconfigured as a one-pixel yellow stroke on every drawDebugOverlay call.
     */
    private Paint highlightPaint;

    /**
     * Pile and card picked by the last hit test, or 255 when nothing is picked. resetSelection
     * restores both to 255.
     */
    private int sourcePile;
    private int sourceCard;

    /**
     * Animation and selection record that is passed to every draw call. captureState fills it from
     * the back stack, and commitSelection finishes it.
     */
    public AnimationSpec selectionState;
    /**
     * Set whenever back stacks changed and need committing. flushPendingUpdate commits them once
     * and clears the flag.
     */
    private boolean pendingResume;
    /**
     * Set by deferRefresh when a touch ends a game in progress. resumePending consumes it by
     * calling onMoveMade once no move or animation is pending.
     */
    private boolean pendingRedraw;

    // -----------------------------------------------------------------------
    // Inner class: per-column slot info
    // -----------------------------------------------------------------------

    private class ColumnSlot {
        /**
         * Per column: whether any non-playable spread pile sits in it, how many do, which rows
         * they occupy, each occupied row's stride, and each row's lower pixel limit.
         */
        boolean hasCards;
        short   cardCount;
        boolean[] occupied;
        int[]     gapOffsets;
        int[]     strides;

        ColumnSlot() {
            occupied   = new boolean[29];
            gapOffsets = new int[29];
            strides    = new int[29];
        }
    }

    // -----------------------------------------------------------------------
    // Constructor
    // -----------------------------------------------------------------------

    public TableRenderer(RuleText gameName, float scaleFactor,
                         int screenW, int screenH) {

        // Fields start at neutral values before the arguments are applied. Table size stays -1
        // until setTableSize runs.
        gameType     = null;
        tableWidth   = -1;
        tableHeight  = -1;

        frameTime    = AnimationTiming.getFadeDurationMs();
        cardRects    = new Rect[56];
        dragState    = DragState.NONE;
        touchDownX   = -1;
        touchDownY   = -1;
        dragOffsetX  = -1;
        dragOffsetY  = -1;
        dropTarget   = -1;
        hitRect      = new Rect();
        hitResult    = new CardBounds();
        scale        = 1.0F;
        cardBounds   = new Rect();
        dragBounds   = new Rect();
        highlightRect = new Rect();
        highlightPaint = new Paint();
        pendingResume  = false;
        pendingRedraw  = false;

        gameType = gameName;
        scale    = scaleFactor;
        setScreenSize(screenW, screenH);

        // Fixed pool of 56 rectangles. fetchCardRects refills them on each ACTION_DOWN, and
        // findDropTarget reads them by pile index.
        for (int i = 0; i < 56; ++i) cardRects[i] = new Rect();
        // columnSlots is static, so constructing a renderer replaces the slots every instance
        // sees.
        for (int col = 0; col < columnSlots.length; ++col)
            columnSlots[col] = new ColumnSlot();

        // 255 is the no-selection sentinel that every hit and drop check compares against.
        sourcePile     = 255;
        sourceCard     = 255;
        selectionState = new AnimationSpec();
    }

    // -----------------------------------------------------------------------
    // Visibility / geometry helpers
    // -----------------------------------------------------------------------

    private int countVisibleCards(int pileIndex) {
        // Walks the chain that starts at headIndex and follows each card's targetX, counting cards
        // whose show state is not SHOW_NO_CARD.
        CardSprite      disp     = TableView.game.getBackStack().piles[pileIndex];
        CardViewState[] dispcArr = TableView.game.getBackStack().cards;
        int count = 0;
        int cIdx  = disp.headIndex;
        while (cIdx != 255) {
            CardViewState cs = dispcArr[cIdx];
            if (cs.showState != GameState.CardVisibility.SHOW_NO_CARD) ++count;
            cIdx = cs.targetX;
        }
        return count;
    }

    /**
     * Sums the spread steps of the first count visible cards along the headIndex chain. A back
     * adds deltaY, a packed card adds the pile's targetX, and a face adds deltaX. Hidden cards add
     * nothing and do not use up count. For three faces with deltaX 20 and count 2, it returns 40.
     */
    private int visibleHeight(int pileIndex, int count) {
        CardSprite      disp     = TableView.game.getBackStack().piles[pileIndex];
        CardViewState[] dispcArr = TableView.game.getBackStack().cards;
        int total = 0;
        int cIdx  = disp.headIndex;
        while (count != 0 && cIdx != 255) {
            CardViewState cs = dispcArr[cIdx];
            if (cs.showState != GameState.CardVisibility.SHOW_NO_CARD) {
                switch (cs.showState) {
                    case SHOW_CARD_BACK: total += disp.deltaY; break;
                    case SHOW_PACK:      total += disp.targetX; break;
                    case SHOW_CARD_FACE: total += disp.deltaX; break;
                    default: break;
                }
                --count;
            }
            cIdx = cs.targetX;
        }
        return total;
    }

    /**
     * Asks the game for each pile's current bounds. handleTouch calls this on ACTION_DOWN so later
     * drag matching uses fresh rectangles.
     */
    private void fetchCardRects(Rect[] rects) {
        TableView.game.computeCardBounds(rects);
    }

    /**
     * Returns the eligible pile whose bounds overlap the drag rectangle with the nearest centre,
     * or 255 if none overlaps. The comparison is strict, so on a tie the lower pile index wins.
     */
    private int findDropTarget(int left, int top, int width, int height) {
        dragBounds.set(left, top, left + width, top + height);
        int    bestDist   = Integer.MAX_VALUE;
        int    bestPile   = 255;
        for (int i = 0; i < TableView.gameManager.getGameState().pileCount; ++i) {
            CardSprite stack = TableView.game.getFrontStack().piles[i];
            // Piles with no spread are skipped. A TOP_HIDDEN pile counts only when its anchor
            // chain holds a card.
            if ((stack.visibility != GameState.SpreadMode.TOP_HIDDEN
                    && stack.visibility != GameState.SpreadMode.NONE)
                    || (stack.visibility == GameState.SpreadMode.TOP_HIDDEN
                    && stack.anchorIndex != 255)) {
                if (Rect.intersects(cardRects[i], dragBounds)) {
                    int dx   = cardRects[i].centerX() - dragBounds.centerX();
                    int dy   = cardRects[i].centerY() - dragBounds.centerY();
                    // Squared distance, which keeps the same order without a square root. For
                    // example, centres 30 px apart across and 40 px apart down give 900 + 1600 =
                    // 2500.
                    int dist = dx * dx + dy * dy;
                    if (dist < bestDist) { bestPile = i; bestDist = dist; }
                }
            }
        }
        return bestPile;
    }

    /**
     * Reads the limit filled by computeStackOffsets, so that method must have run first.
     */
    private int getStackOffset(int pileIndex) {
        return stackOffsets[pileIndex];
    }

    /**
     * Gives the lower pixel limit for a vertically spread pile, namely the gap offset of its row
     * in its column. If no non-playable spread pile is recorded in that column, the whole table
     * height is allowed.
     */
    private int getColumnOffset(GameState.PileState stack) {
        ColumnSlot col = columnSlots[stack.offset.x];
        return col.hasCards ? col.gapOffsets[stack.offset.y] : tableHeight;
    }

    // -----------------------------------------------------------------------
    // Thin wrappers around the table renderer
    // -----------------------------------------------------------------------

    private void setMoveHighlight(int pileIndex, CardTable.HintColor colour) {
        // Pile 255 with a null colour clears the highlight. resetSelection and dropDraggedCards
        // use this form.
        TableView.game.setFrontCardFace(pileIndex, colour);
    }

    /**
     * Allows 2 px of slack on every side, with right and bottom exclusive. For bounds with left 10
     * and right 50, any x from 8 to 51 counts as a hit.
     */
    private boolean hitTestRect(Rect bounds, int x, int y) {
        boolean hit = bounds.left - 2 <= x && x < bounds.right  + 2
                && bounds.top  - 2 <= y && y < bounds.bottom + 2;
        // Debug builds only: keeps the hit rectangle for drawDebugOverlay.
        if (PatienceRevisited.debugBuild && hit)
            scratchRect.set(bounds);
        return hit;
    }

    /**
     * Places the dragged card at its drop position after the drop is accepted.
     */
    private void commitDragPosition(int pileIndex, int x, int y) {
        TableView.game.setBackCardOffset(pileIndex, x, y);
    }

    /**
     * Cancels a drag without dropping.
     */
    private void cancelDrag(int pileIndex) {
        TableView.game.removeFrontCard(pileIndex);
    }

    /**
     * Lifts a card off its stack for dragging.
     */
    private void startDrag(int pileIndex) {
        TableView.game.flipFrontCard(pileIndex);
    }

    /**
     * Updates the dragged card's position.
     */
    private void setDraggedCardPosition(int pileIndex, int x, int y) {
        TableView.game.placeFrontCardTimed(pileIndex, x, y);
    }

    /**
     * Updates the visibility flags for all cards in pileIndex based on the
     * pile's display mode, and records how many faces, backs and packed
     * cards are spread out.
     */
    private void updateCardVisibility(int pileIndex) {
        // Assigns each card a show state from the pile's spread mode, then stores per-pile counts:
        // faces in width, backs in height and packed cards in shift. The first card of each walk
        // is never counted; updatePileLayout reserves its face step through the width + 1 term
        // instead.
        CardSprite      disp     = TableView.game.getBackStack().piles[pileIndex];
        CardViewState[] dispcArr = TableView.game.getBackStack().cards;
        int faceCount = 0;
        int packCount = 0;
        int backCount = 0;
        int cIdx   = disp.headIndex;
        if (cIdx != 255) {
            CardViewState cs;
            switch (disp.visibility) {
                case PACK:
                    // PACK mode needs the current game's move validator and raises a
                    // ReportException without one.
                    GameRules.MoveValidator moveFn =
                            TableView.gameManager.getCurrentGame().moveValidator;
                    if (moveFn == null)
                        throw new ReportException(
                                "Error: CardDisplayPack used but Pack function not defined");
                    int pack = 0;
                    cIdx = disp.anchorIndex;
                    while (cIdx != 255) {
                        cs = dispcArr[cIdx];
                        if (cs.faceUp) {
                            int belowIdx = cs.targetY;
                            // A face-up card is packed only if the validator accepts both the link
                            // from its targetX neighbour to it and the link from it to its targetY
                            // neighbour. Otherwise it is drawn as a plain face.
                            if (moveFn.isValid(cs.targetX, cIdx, TableView.rulesEngine)
                                    && moveFn.isValid(cIdx, belowIdx, TableView.rulesEngine)) {
                                cs.showState = GameState.CardVisibility.SHOW_PACK;
                                // pack is 0 only for the first card of the walk, which is
                                // classified but not counted.
                                if (pack != 0) { ++packCount; }
                            } else {
                                cs.showState = GameState.CardVisibility.SHOW_CARD_FACE;
                                if (pack != 0) { ++faceCount; }
                            }
                        } else {
                            cs.showState = GameState.CardVisibility.SHOW_CARD_BACK;
                            if (pack != 0) { ++backCount; }
                        }
                        ++pack;
                        cIdx = cs.targetY;
                    }
                    break;

                case SOME:
                    // SOME keeps each card's existing show state and only recounts the visible
                    // cards. It returns early after storing the counts.
                    int show = 0;
                    cIdx = disp.anchorIndex;
                    while (cIdx != 255) {
                        cs = dispcArr[cIdx];
                        if (cs.showState != GameState.CardVisibility.SHOW_NO_CARD) {
                            if (show != 0) {
                                switch (cs.showState) {
                                    case SHOW_CARD_BACK: ++backCount; break;
                                    case SHOW_PACK:      ++packCount; break;
                                    case SHOW_CARD_FACE: ++faceCount; break;
                                    default: break;
                                }
                            }
                            ++show;
                        }
                        cIdx = cs.targetY;
                    }
                    disp.width  = faceCount;
                    disp.height = backCount;
                    disp.shift  = packCount;
                    return;

                case NONE:
                    // NONE hides every card by walking the headIndex chain, and all three counts
                    // stay zero.
                    cIdx = disp.headIndex;
                    while (cIdx != 255) {
                        dispcArr[cIdx].showState = GameState.CardVisibility.SHOW_NO_CARD;
                        cIdx = dispcArr[cIdx].targetX;
                    }
                    break;

                case ALL:
                case ALL_FIXED:
                    // ALL and ALL_FIXED show every card, as a face or a back according to its
                    // faceUp flag.
                    show = 0;
                    cIdx = disp.anchorIndex;
                    while (cIdx != 255) {
                        cs = dispcArr[cIdx];
                        if (cs.faceUp) {
                            cs.showState = GameState.CardVisibility.SHOW_CARD_FACE;
                            if (show != 0) { ++faceCount; }
                        } else {
                            cs.showState = GameState.CardVisibility.SHOW_CARD_BACK;
                            if (show != 0) { ++backCount; }
                        }
                        ++show;
                        cIdx = cs.targetY;
                    }
                    break;

                case TOP_HIDDEN:
                case TOP_COUNT:
                case TOP:
                    // The TOP modes show only the first card of the anchorIndex chain and hide all
                    // the others, so no spread is counted.
                    cIdx = disp.anchorIndex;
                    cs   = dispcArr[cIdx];
                    if (cs.faceUp) cs.showState = GameState.CardVisibility.SHOW_CARD_FACE;
                    else           cs.showState = GameState.CardVisibility.SHOW_CARD_BACK;
                    int hideOff = cs.targetY;
                    while (hideOff != 255) {
                        cs = dispcArr[hideOff];
                        cs.showState = GameState.CardVisibility.SHOW_NO_CARD;
                        hideOff = cs.targetY;
                    }
                    break;

                case BOTTOM:
                    // BOTTOM mirrors the TOP modes on the headIndex chain: the first card along
                    // targetX is shown and every later card is hidden.
                    cIdx = disp.headIndex;
                    cs   = dispcArr[cIdx];
                    if (cs.faceUp) cs.showState = GameState.CardVisibility.SHOW_CARD_FACE;
                    else           cs.showState = GameState.CardVisibility.SHOW_CARD_BACK;
                    int popOff = cs.targetX;
                    while (popOff != 255) {
                        cs = dispcArr[popOff];
                        cs.showState = GameState.CardVisibility.SHOW_NO_CARD;
                        popOff = cs.targetX;
                    }
                    break;

                case TOP_OFFSET:
                    show = 0;
                    cIdx = disp.anchorIndex;
                    while (cIdx != 255) {
                        cs = dispcArr[cIdx];
                        // TOP_OFFSET shows the first two cards of the anchor chain and hides the
                        // rest. Only the second card is counted, so at most one step of spread
                        // remains.
                        if (show <= 1) {
                            if (cs.faceUp) {
                                cs.showState = GameState.CardVisibility.SHOW_CARD_FACE;
                                if (show != 0) { ++faceCount; }
                            } else {
                                cs.showState = GameState.CardVisibility.SHOW_CARD_BACK;
                                if (show != 0) { ++backCount; }
                            }
                        } else {
                            cs.showState = GameState.CardVisibility.SHOW_NO_CARD;
                        }
                        ++show;
                        cIdx = cs.targetY;
                    }
                    break;

                default:
                    break;
            }
        }
        // Modes that break out of the switch store their counts here. A pile with an empty
        // headIndex chain stores zeros.
        disp.width  = faceCount;
        disp.height = backCount;
        disp.shift  = packCount;
    }

    /**
     * Builds the pile's full hit rectangle. One card sits at its grid position, and the rectangle
     * is stretched along the spread axis by the steps of every counted card.
     */
    private void computeCardBounds(int pileIndex, Rect out) {
        GameState.PileState stack = TableView.rulesEngine.getStack(pileIndex);
        CardSprite stackcArr = TableView.game.getBackStack().piles[pileIndex];
        setRectAt(out,
                scaleX(stack.offset.x, stack.stride),
                scaleY(stack.offset.y, stack.stride),
                cardWidth,
                cardHeight);
        // For example, two counted faces at deltaX 20 plus one back at deltaY 6 give a spread of
        // 46. A vertical pile's rectangle is then cardHeight + 46 tall.
        int spread = stackcArr.width * stackcArr.deltaX
                + stackcArr.shift * stackcArr.targetX
                + stackcArr.height * stackcArr.deltaY;
        if (stackcArr.faceUp2) out.right  += spread;
        else                   out.bottom += spread;
        // The top edge moves down one pixel.
        out.top += 1;
    }

    private static void setRectAt(Rect r, int x, int y, int w, int h) {
        r.left   = x;
        r.top    = y;
        r.right  = x + w;
        r.bottom = y + h;
    }

    // -----------------------------------------------------------------------
    // updateColumnGaps
    // -----------------------------------------------------------------------

    private void updateColumnGaps() {
        // Rebuilds the columnSlots table from scratch. Every row first gets tableHeight as its
        // limit, then occupied rows are marked and their limits are recomputed.
        for (int col = 0; col < columnSlots.length; ++col) {
            columnSlots[col].hasCards  = false;
            columnSlots[col].cardCount = 0;
            for (int row = 0; row < columnSlots.length; ++row) {
                columnSlots[col].occupied[row]   = false;
                columnSlots[col].gapOffsets[row] = tableHeight;
            }
        }
        for (int i = 0; i < TableView.gameManager.getGameState().pileCount; ++i) {
            GameState.PileState stack = TableView.rulesEngine.getStack(i);
            int col = stack.offset.x;
            switch (stack.spreadMode) {
                case ALL:
                case TOP_OFFSET:
                case SOME:
                case PACK:
                    // Only non-playable piles in the spreading modes reserve a row.
                    // computeStackOffsets handles the playable ones along their row instead.
                    if (!stack.canPlay) {
                        columnSlots[col].hasCards            = true;
                        columnSlots[col].occupied[stack.offset.y] = true;
                        columnSlots[col].strides[stack.offset.y]  = stack.stride;
                        ++columnSlots[col].cardCount;
                    }
                    break;
                default:
                    break;
            }
        }
        // For example, a column with piles in rows 0 and 3 at stride 1 gets gapOffsets[0] =
        // scaleY(3, 1), and row 3 keeps tableHeight.
        for (int col = 0; col < columnSlots.length; ++col) {
            if (!columnSlots[col].hasCards) continue;
            for (int row = 0; row < columnSlots.length; ++row) {
                if (!columnSlots[col].occupied[row]) continue;
                int next = row + 1;
                while (next < columnSlots.length
                        && !columnSlots[col].occupied[next]) ++next;
                // The gap ends where the next occupied row is drawn, using that pile's stride.
                // With no later row it ends at the table height.
                if (next == columnSlots.length)
                    columnSlots[col].gapOffsets[row] = tableHeight;
                else
                    columnSlots[col].gapOffsets[row] =
                            scaleY(next, columnSlots[col].strides[next]);
            }
        }
    }

    // -----------------------------------------------------------------------
    // updateCardSizes
    // -----------------------------------------------------------------------

    private void updateCardSizes(boolean compact) {
        // Places every pile's anchor from its grid cell and, for visible piles, resets the face,
        // packed and back steps to their unsquashed defaults. computeStackOffsets later reads both
        // the anchors and deltaX.
        for (int i = 0; i < TableView.gameManager.getGameState().pileCount; ++i) {
            GameState.PileState stack = TableView.rulesEngine.getStack(i);
            CardSprite stackcArr = TableView.game.getBackStack().piles[i];
            stack.anchor.x  = scaleX(stack.offset.x, stack.stride);
            stack.anchor.y  = scaleY(stack.offset.y, stack.stride);
            boolean enabled = PatienceRevisited.debugBuild;
            if (stackcArr.visibility != GameState.SpreadMode.NONE) {
                if (stackcArr.faceUp2) stackcArr.deltaX = horizontalStep;
                else                   stackcArr.deltaX = verticalStep;
                // Compact layout draws packed cards at three quarters of the face step. For
                // example, a face step of 16 gives a packed step of 12, using integer arithmetic.
                if (compact) stackcArr.targetX = stackcArr.deltaX * 3 / 4;
                else         stackcArr.targetX = stackcArr.deltaX;
                stackcArr.imageVariant = stackcArr.targetX;
                stackcArr.deltaY       = scaledGap;
            }
        }
    }

    // -----------------------------------------------------------------------
    // computeStackOffsets
    // -----------------------------------------------------------------------

    private void computeStackOffsets() {
        // Runs after updateCardSizes, because it compares neighbours' anchor.x and reads each
        // pile's deltaX. The array is reallocated to the current pile count on every call.
        stackOffsets = new int[TableView.gameManager.getGameState().pileCount];
        for (int i = 0; i < TableView.gameManager.getGameState().pileCount; ++i) {
            GameState.PileState stack = TableView.rulesEngine.getStack(i);
            int col    = stack.offset.x;
            int row    = stack.offset.y;
            int offset = tableWidth;
            switch (stack.spreadMode) {
                case ALL:
                case TOP_OFFSET:
                case PACK:
                case SOME:
                    if (!stack.canPlay) break;
                    for (int j = 0; j < TableView.gameManager.getGameState().pileCount; ++j) {
                        GameState.PileState adj = TableView.rulesEngine.getStack(j);
                        // For a playable spreading pile, the limit is the anchor of the nearest
                        // visible pile in the same row to its right. With no such pile, it stays
                        // at the table width.
                        if (adj.spreadMode != GameState.SpreadMode.NONE
                                && adj.offset.y   == row
                                && adj.offset.x   >  col
                                && adj.anchor.x   < offset)
                            offset = adj.anchor.x;
                    }
                    break;
                default:
                    break;
            }
            CardSprite stackcArr = TableView.game.getBackStack().piles[i];
            // Takes off the part of a card that a single step does not cover, so the last card
            // still ends before the limit. For example, a limit of 480, cardWidth 40 and deltaX 12
            // give 452.
            stackOffsets[i] = offset - (cardWidth - stackcArr.deltaX);
        }
    }

    /**
     * The stride d divides grid cells, and the multiplication happens before the integer division.
     * For example, x 3 with d 2, cardWidth 40 and gap 2 gives 3 * 42 / 2 = 63, plus originX. d
     * must not be zero.
     */
    private int scaleX(int x, int d) {
        return x * (cardWidth + horizontalGap) / d + originX;
    }

    /**
     * Vertical counterpart of scaleX, with scaledMargin added below originY.
     */
    private int scaleY(int y, int d) {
        return y * (cardHeight + verticalGap) / d + originY + scaledMargin;
    }

    // -----------------------------------------------------------------------
    // rebuildTable
    // -----------------------------------------------------------------------

    private void rebuildTable(boolean restoring, boolean fadeIn) {
        GameState.PileState stack;
        boolean                    faceUp;
        int                        points;

        // Nothing is rebuilt unless the state's in-progress flag is set.
        if (TableView.gameManager.getGameState().inProgress) {
            // Clears the selection record and rebuilds the back stack with one entry per pile,
            // copying the state's cards.
            selectionState.reset();
            TableView.game.resetBackStack(TableView.gameManager.getGameState().pileCount);
            int cards = TableView.gameManager.getGameState().cardCount;
            TableView.game.setBackCards(TableView.gameManager.getGameState().cards, cards);

            // Each pile gets its anchor, origin, spread mode, playability and TOP_COUNT flag. It
            // is then laid out immediately so its cards have positions.
            for (int i = 0; i < TableView.gameManager.getGameState().pileCount; ++i) {
                stack       = TableView.rulesEngine.getStack(i);
                int px      = stack.anchor.x;
                int py      = stack.anchor.y;
                int tx      = stack.originX;
                int ty      = stack.originY;
                faceUp      = false;
                points      = 0;
                // A seed with a nonzero rank marks the pile face-up with that rank as points. Rank
                // 1 is stored as 14.
                if (Cards.rankOf(stack.seed) != 0) {
                    points = Cards.rankOf(stack.seed);
                    if (points == 1) points = 14;
                    faceUp = true;
                }
                boolean topCount = stack.spreadMode == GameState.SpreadMode.TOP_COUNT;
                TableView.game.addBackCard(
                        i,
                        stack.pileType,
                        px, py, tx, ty,
                        stack.spreadMode,
                        stack.canPlay,
                        topCount,
                        faceUp,
                        points);
                updatePileLayout(i, true);
            }

            // The back stack is enabled only if the game defines a deal style and the hint count
            // is not 999.
            Cards.Snapshot ruleRef = TableView.gameManager.getCurrentGame().dealStyle;
            if (ruleRef == null) {
                TableView.game.setBackStackEnabled(false);
            } else {
                int hintCount = TableView.rulesEngine.countHints();
                if (hintCount == 999) {
                    TableView.game.setBackStackEnabled(false);
                } else {
                    TableView.game.setBackStackEnabled(true);

                    int tableRx; int tableRy;
                    // The back stack's grid position comes from countC and countD when auto-save
                    // is enabled, and from startA and startB otherwise. Both are converted at
                    // stride 1.
                    if (TableView.settings.isAutoSaveEnabled()) {
                        tableRx = scaleX(ruleRef.countC, 1);
                        tableRy = scaleY(ruleRef.countD, 1);
                    } else {
                        tableRx = scaleX(ruleRef.startA, 1);
                        tableRy = scaleY(ruleRef.startB, 1);
                    }
                    TableView.game.setBackStackAt(tableRx, tableRy);
                    scrollToPile(hintCount);
                }
            }

            // Marks the rebuilt stacks for the next flushPendingUpdate. relayout calls that right
            // after rebuilding.
            pendingResume = true;
        }
    }

    // -----------------------------------------------------------------------
    // showSubstackPicker
    // -----------------------------------------------------------------------

    private void showSubstackPicker() {
        // Works on copies of the source indices so the selection fields stay untouched.
        if (TableView.rulesEngine == null
                || TableView.game == null
                || TableView.currentView == null) return;

        int srcCard = sourceCard;
        int srcPile = sourcePile;

        CardRenderer2 renderer =
                new CardRenderer2(TableView.game.getRenderHelper());

        boolean revealed = false;
        // A card that the rules engine reports as face-down cannot be offered.
        if (!TableView.rulesEngine.isFaceUp(srcCard))
            srcCard = 255;

        if (srcPile != 255) {
            CardSprite opt = TableView.game.getFrontStack().piles[srcPile];
            // TOP_HIDDEN and NONE piles cannot be offered. TOP and TOP_COUNT piles are offered
            // with revealed set.
            switch (opt.visibility) {
                case TOP_HIDDEN: srcPile = 255; break;
                case TOP:
                case TOP_COUNT:  revealed = true;  break;
                case NONE:       srcPile = 255; break;
                default: break;
            }
        }

        // The picker item is shown only when both a pile and a card survive these checks.
        if (srcPile != 255 && srcCard != 255) {
            SubstackItem item =
                    new SubstackItem(srcPile, srcCard, revealed,
                            TableView.game.getFrontStack(), renderer);
            TableView.currentView.showSubstackItem(item);
        }
    }

    // -----------------------------------------------------------------------
    // refreshPile
    // -----------------------------------------------------------------------

    private void refreshPile(int pileIndex) {
        TableView.game.refreshBackStackPile(pileIndex);
    }

    // -----------------------------------------------------------------------
    // GETTERS / SETTERS
    // -----------------------------------------------------------------------

    public int getCardWidth()      { return cardWidth;  }
    public int getTableHeight()    { return tableHeight; }
    public int getTableWidth()     { return tableWidth;  }
    public void lockView(int cardIndex) { selectionState.setSelectedCard(cardIndex); }
    public void unlockView()       { selectionState.clearSelection(); }

    public boolean hasPendingMove() {
        // This returns true while an auto move runs or any animation is pending.
        return selectionState.isMoveInProgress() || TableView.game.hasPendingAnimation();
    }

    public boolean hasSelection()  { return selectionState.hasSelection(); }

    /**
     * True while the engine moves cards by itself (setAutoMoving), false for the player's moves.
     */
    public boolean isIdle()        { return selectionState.isMoveInProgress(); }

    public boolean isRaiseMenuHighlighted() {
        return dragState == DragState.RAISE_MENU_HIGHLIGHTED;
    }

    /**
     * Strictly greater than the threshold on either axis. With a threshold of 40, a 40 px move
     * keeps the drag pending and a 41 px move starts it.
     */
    protected boolean isDragBeyondThreshold(int x1, int y1, int x2, int y2) {
        return Math.abs(x2 - x1) > dragThresholdX
                || Math.abs(y2 - y1) > dragThresholdY;
    }

    // -----------------------------------------------------------------------
    // Render-helper wrappers
    // -----------------------------------------------------------------------

    public void animateMove(int x, int y, int slotWidth, int slotHeight, boolean selected) {
        // Passes the selection record and the game state's cards to the game's slot drawing.
        TableView.game.drawSlot(selectionState, TableView.gameManager.getGameState().cards,
                x, y, slotWidth, slotHeight, selected);
    }

    public void animateMoveRange(int pileIndex, int x, int y,
                           int stackHeight, int cardHeight,
                           boolean selected) {
        TableView.game.drawCards(selectionState, TableView.gameManager.getGameState().cards,
                pileIndex, x, y, stackHeight, cardHeight, selected);
    }

    /**
     * Runs only while a drag is pending with a source card and pile. OFFSCREEN then stops
     * ACTION_MOVE from starting the drag. While the picker is visible, ACTION_UP skips tap and
     * drop handling.
     */
    public void cancelPendingDrag() {
        if (dragState == DragState.DRAG_PENDING) {
            TableView view = TableView.currentView;
            if (sourceCard != 255 && sourcePile != 255) {
                dragState = DragState.OFFSCREEN;
                showSubstackPicker();
            }
        }
    }

    // -----------------------------------------------------------------------
    // Touch / input dispatch
    // -----------------------------------------------------------------------

    public boolean onTap(MotionEvent event) {
        // A tap on a card tries to play it to its own pile through tryDropAt.
        int tapX = (int) event.getX();
        int tapY = (int) event.getY();
        if (findCardAt(tapX, tapY, hitResult)) {
            sourcePile = hitResult.getWidth();
            sourceCard = hitResult.getHeight();
            hitRect.set(hitResult.getBounds());
            if (sourcePile != 255) {
                if (DebugPrinter.LOGGING_ENABLED)
                    DebugPrinter.logTouchStack(sourcePile);
                // The no-redeals message appears only when the play fails, the tapped pile is pile
                // 0 and the rules engine counts zero hints.
                if (!tryDropAt(this, sourcePile, sourceCard)
                        && sourcePile == 0
                        && TableView.rulesEngine.countHints() == 0) {
                    TableView.currentView.showUserMessage(
                            TableView.UserMessage.TELL_USER_NO_REDEALS_LEFT);
                }
            }
        }
        // Runs whether or not anything was hit, so a tap never leaves a selection or highlight
        // behind.
        resetSelection();
        return true;
    }

    /**
     * Returns false only when the view or game is missing; every handled event returns true.
     */
    public boolean handleTouch(View view, MotionEvent event) {
        if (TableView.currentView == null) return false;
        if (TableView.game == null)        return false;

        // Whether a game was running before this event. deferRefresh compares it afterwards to
        // detect that the event ended the game.
        boolean wasActive = TableView.gameManager.getGameState().inProgress;
        try {
            // Everything up to the finally block runs inside one draw batch, which is closed even
            // if handling throws.
            TableView.game.onDrawDone(true);

            int touchX = Math.round(event.getX());
            int touchY = Math.round(event.getY());

            int action = event.getAction();
            if (action == MotionEvent.ACTION_CANCEL
                    || action == MotionEvent.ACTION_OUTSIDE) {

                // A cancelled gesture puts a lifted card back and ends the drag. Message 0 is
                // cancelled as well.
                if (dragState == DragState.DRAGGING) {
                    cancelDrag(sourceCard);
                    dragState = DragState.NONE;
                }
                TableView.currentView.cancelMessage(0);

            } else if (action == MotionEvent.ACTION_DOWN) {

                // Each new touch starts with no selection. It snapshots the back stack and
                // refreshes the pile rectangles before hit-testing.
                sourceCard = 255;
                sourcePile = 255;
                captureState();
                fetchCardRects(cardRects);
                dragState  = DragState.NONE;
                boolean validMove = false;

                if (TableView.gameManager.getGameState().inProgress) {
                    validMove  = findCardAt(touchX, touchY, hitResult);
                    sourcePile = hitResult.getWidth();
                    sourceCard = hitResult.getHeight();
                    hitRect.set(hitResult.getBounds());
                    // A drag becomes pending only for a real hit on a card in a pile that passes
                    // the rules engine's hasCheckRule. The touch point is stored, and delayed
                    // message 0 is scheduled.
                    if (sourcePile != 255 && validMove && sourceCard != 255
                            && TableView.rulesEngine.hasCheckRule(sourcePile)) {
                        dragState  = DragState.DRAG_PENDING;
                        touchDownX = touchX;
                        touchDownY = touchY;
                        TableView.currentView.scheduleMessage(
                                TableView.AUTO_MOVE_DELAY_MS, 0);
                    }
                }

                // A touch that hit no card but lands in the pile hit bounds highlights the raise
                // menu, but only when animation is enabled.
                if (!validMove
                        && TableView.settings.isAnimationEnabled()
                        && isInRaiseMenu(touchX, touchY)) {
                    dragState = DragState.RAISE_MENU_HIGHLIGHTED;
                }

            } else if (action == MotionEvent.ACTION_MOVE) {

                if (TableView.gameManager.getGameState().inProgress) {

                    // Starting the drag passes the touch-down point as the offset. That lets
                    // dragTo place the card the same way on this event and every later one.
                    if (dragState == DragState.DRAG_PENDING
                            && isDragBeyondThreshold(
                            touchX, touchY, touchDownX, touchDownY)) {
                        beginDrag(this, sourcePile, sourceCard,
                                touchX, touchY, touchDownX, touchDownY);
                        TableView.currentView.cancelMessage(0);
                        TableView.currentView.startFrameTimer();
                    }

                    if (dragState == DragState.DRAGGING) {
                        dragTo(touchX, touchY);
                    }

                    // The raise-menu highlight changes only when the finger crosses the hit
                    // bounds, and the view is invalidated only on those changes.
                    if (TableView.settings.isAnimationEnabled()) {
                        if (dragState == DragState.RAISE_MENU_HIGHLIGHTED) {
                            if (!isInRaiseMenu(touchX, touchY)) {
                                dragState = DragState.RAISE_MENU_NOT_HIGHLIGHTED;
                                TableView.currentView.invalidate();
                            }
                        } else if (dragState == DragState.RAISE_MENU_NOT_HIGHLIGHTED) {
                            if (isInRaiseMenu(touchX, touchY)) {
                                dragState = DragState.RAISE_MENU_HIGHLIGHTED;
                                TableView.currentView.invalidate();
                            }
                        }
                    }
                }

            } else if (action == MotionEvent.ACTION_UP) {

                TableView.currentView.cancelMessage(0);

                // While the picker is showing, or input is locked, releasing does nothing beyond
                // cancelling message 0.
                if (!TableView.currentView.isPickerVisible() && !inputLocked) {

                    // Releasing inside the bounds after a touch that began there opens the options
                    // menu.
                    if (TableView.settings.isAnimationEnabled()
                            && (dragState == DragState.RAISE_MENU_HIGHLIGHTED
                            || dragState == DragState.RAISE_MENU_NOT_HIGHLIGHTED)
                            && isInRaiseMenu(touchX, touchY)) {
                        TableView.currentView.showOptionsMenu();
                        TableView.currentView.invalidate();
                    }

                    // A release ends an active drag with a drop. Any other release in a running
                    // game is handled as a tap.
                    if (TableView.gameManager.getGameState().inProgress) {
                        if (dragState == DragState.DRAGGING) {
                            dropDraggedCards(this, touchX, touchY);
                            TableView.currentView.stopFrameTimer();
                        } else {
                            onTap(event);
                        }
                    }
                }
            }

            // Records a game ended by this touch for resumePending, then commits any stacks the
            // handlers changed.
            deferRefresh(wasActive);
            flushPendingUpdate();

        } finally {
            TableView.game.onDrawDone(false);
        }
        return true;
    }

    // -----------------------------------------------------------------------
    // endBatch / updatePileLayout
    // -----------------------------------------------------------------------

    public void endBatch() {
        // Copies each pile's spread mode from the rules engine into the back stack and lays the
        // pile out again. Then it refreshes every pile's face-up and redeal display.
        for (int i = 0; i < TableView.gameManager.getGameState().pileCount; ++i) {
            GameState.PileState ps = TableView.rulesEngine.getStack(i);
            TableView.game.setBackStackMode(i, ps.spreadMode);
            updatePileLayout(i, true);
        }
        updateRedealStates();
    }

    /**
     * Resets the pile's steps, shrinks them until the spread fits between the pile's start and its
     * limit, then moves every card to its position. compact only sets the packed step to three
     * quarters before fitting.
     */
    public void updatePileLayout(int pileIndex, boolean compact) {
        GameState.PileState stack = TableView.rulesEngine.getStack(pileIndex);
        CardSprite      disp     = TableView.game.getBackStack().piles[pileIndex];
        CardViewState[] dispcArr = TableView.game.getBackStack().cards;

        int cardCount = 0;
        int cIdx      = disp.headIndex;
        // Spread length while fitting, then the step to the next card
        int total     = 0;
        int cx;
        int cy;

        // Piles with no spread skip fitting, and their cards are moved off the table.
        if (disp.visibility != GameState.SpreadMode.NONE) {
            updateCardVisibility(pileIndex);

            int place;
            if (disp.faceUp2) {
                disp.deltaX = horizontalStep;
                place       = scaleX(stack.offset.x, stack.stride);
            } else {
                disp.deltaX = verticalStep;
                place       = scaleY(stack.offset.y, stack.stride);
            }
            if (compact) disp.targetX = disp.deltaX * 3 / 4;
            else         disp.targetX = disp.deltaX;
            disp.deltaY       = scaledGap;
            disp.imageVariant = disp.deltaX;

            // A horizontal pile is limited by its stack offset and a vertical one by its column
            // gap. Subtracting the pile's own start gives the length available to its spread.
            int available = disp.faceUp2
                    ? getStackOffset(pileIndex)
                    : getColumnOffset(stack);
            available -= place;

            // For example, nine counted faces at deltaX 20 and three backs at deltaY 6 need 10 *
            // 20 + 18 = 218 px.
            total = (disp.width + 1) * disp.deltaX
                    + disp.shift  * disp.targetX
                    + disp.height * disp.deltaY;

            if (total > available) {
                // First, only the packed step shrinks. For example, with one counted face at 20,
                // ten packed cards at 15 and 120 px available, it becomes (120 - 40) / 10 = 8,
                // which fits exactly.
                if (disp.shift != 0)
                    disp.targetX = (available - ((disp.width + 1) * disp.deltaX
                            + disp.height * disp.deltaY)) / disp.shift;
                if (disp.targetX < minCardStep)
                    disp.targetX = minCardStep;
                total = (disp.width + 1) * disp.deltaX
                        + disp.shift  * disp.targetX
                        + disp.height * disp.deltaY;
                // Next, packed cards and backs drop to minCardStep and faces share the rest. With
                // minCardStep 4 and 200 px available, the 218 px example gets faces of (200 - 12)
                // / 10 = 18 and needs 192 px. If faces would fall below the minimum, faces and
                // backs share the remainder evenly.
                if (total > available) {
                    disp.targetX = minCardStep;
                    disp.deltaY  = minCardStep;
                    // Space left once the packed cards are squeezed to the minimum
                    int remaining = available - disp.shift * minCardStep;
                    disp.deltaX = (remaining - disp.height * disp.deltaY)
                            / (disp.width + 1);
                    if (disp.deltaX < minCardStep) {
                        disp.deltaX = remaining
                                / (disp.width + 1 + disp.height);
                        if (disp.deltaX < minCardStep) disp.deltaX = minCardStep;
                        disp.deltaY = disp.deltaX;
                    }
                    total = (disp.width + 1) * disp.deltaX
                            + disp.shift  * disp.targetX
                            + disp.height * disp.deltaY;
                    // Last resort: packed cards collapse to zero. Faces share what backs at
                    // minCardStep leave, or everything is divided evenly with no floor.
                    if (total > available) {
                        disp.targetX = 0;
                        disp.deltaY  = minCardStep;
                        disp.deltaX  = (available - disp.height * disp.deltaY)
                                / (disp.width + 1);
                        if (disp.deltaX < minCardStep)
                            disp.deltaX = disp.deltaY
                                    = available / (disp.width + 1 + disp.height);
                    }
                }
            }
            cx = stack.anchor.x;
            cy = stack.anchor.y;
        } else {
            // Hidden piles are parked half a table across and two card heights above the top edge.
            cx = tableWidth / 2;
            cy = -2 * cardHeight;
        }

        // Cards are placed along the headIndex chain, starting at the anchor. Each visible card
        // moves the next position on by the step for its show state, and hidden cards share the
        // position of the card after them.
        if (disp.headIndex != 255) {
            while (cIdx != 255) {
                CardViewState cs = dispcArr[cIdx];
                ++cardCount;
                TableView.game.moveBackStackPile(cIdx, cx, cy);
                if (cs.showState != GameState.CardVisibility.SHOW_NO_CARD) {
                    switch (cs.showState) {
                        case SHOW_PACK:      total = disp.targetX;  break;
                        case SHOW_CARD_FACE: total = disp.deltaX;   break;
                        case SHOW_CARD_BACK: total = disp.deltaY;   break;
                        default: break;
                    }
                    if (disp.faceUp2) cx += total;
                    else              cy += total;
                }
                cIdx = dispcArr[cIdx].targetX;
            }
        }

        // TOP_COUNT piles that hold cards are refreshed after placement.
        if (disp.visibility == GameState.SpreadMode.TOP_COUNT
                && cardCount != 0)
            refreshPile(pileIndex);
    }

    // -----------------------------------------------------------------------
    // captureState / commitSelection / resumePending
    // -----------------------------------------------------------------------

    public void captureState() {
        // Snapshots the back stack into the selection record before the game resets all its state.
        // handleTouch relies on this order at the start of each touch.
        selectionState.capture(TableView.game.getBackStack());
        TableView.game.resetAll();
    }

    public void commitSelection() {
        TableView.game.finishIfDone(selectionState);
    }

    /**
     * onMoveMade runs only once no move or animation is pending, and clearing the flag first keeps
     * it to a single call.
     */
    public void resumePending() {
        commitSelection();
        if (pendingRedraw && !hasPendingMove()) {
            pendingRedraw = false;
            onMoveMade();
        }
    }

    // -----------------------------------------------------------------------
    // isInRaiseMenu / animateStack / drawDebugOverlay / resetSelection
    // -----------------------------------------------------------------------

    protected boolean isInRaiseMenu(int x, int y) {
        // False whenever the game or its pile hit bounds are missing.
        return TableView.game != null
                && TableView.game.getPileHitBounds() != null
                && TableView.game.getPileHitBounds().contains(x, y);
    }

    public void animateStack(int pileIndex, int x, int y) {
        TableView.game.moveFrontCard(pileIndex, x, y);
    }

    /**
     * Draws the most recent debug hit rectangle stored by hitTestRect.
     */
    public void drawDebugOverlay(Canvas canvas) {
        highlightPaint.setStrokeWidth(1.0F);
        highlightPaint.setStyle(Paint.Style.STROKE);
        highlightPaint.setColor(Color.YELLOW);
        canvas.drawRect(scratchRect, highlightPaint);
    }

    /**
     * Clears the drop target, highlight, source pile, source card and drag state together.
     */
    private void resetSelection() {
        dropTarget = 255;
        setMoveHighlight(255, null);
        sourceCard = 255;
        sourcePile = 255;
        dragState  = DragState.NONE;
    }

    // -----------------------------------------------------------------------
    // highlightPile / setAutoMoving
    // -----------------------------------------------------------------------

    public void highlightPile(int pileIndex) {
        TableView.game.resetFrontStack(pileIndex);
    }

    /**
     * Passes the flag to the selection record's lock; isIdle and hasPendingMove read its
     * move-in-progress state.
     */
    public void setAutoMoving(boolean locked) {
        selectionState.setLocked(locked);
    }

    // -----------------------------------------------------------------------
    // refreshPilesAfterMove
    // -----------------------------------------------------------------------

    public void refreshPilesAfterMove(int pile1, int pile2, int c1) {
        // Both piles are laid out before either is refreshed.
        updatePileLayout(pile2, true);
        updatePileLayout(pile1, true);
        refreshPile(pile1);
        refreshPile(pile2);
    }

    // -----------------------------------------------------------------------
    // findCardAt
    // -----------------------------------------------------------------------

    public boolean findCardAt(int x, int y, CardBounds out) {
        // Returns true with out's width set to the pile and its height set to the card, or to 255
        // where nothing was picked. When out holds a bounds rectangle, it receives the hit card's
        // bounds.
        CardSprite[]    dispArr  = TableView.game.getBackStack().piles;
        CardViewState[] dispcArr = TableView.game.getBackStack().cards;
        out.setHeight(255);
        out.setWidth(255);

        boolean result = false;
        // Piles are tried from the highest index down, and the loop stops at the first pile that
        // keeps a hit, so later piles take priority.
        for (int i = TableView.gameManager.getGameState().pileCount - 1;
                !result && i >= 0; --i) {
            CardSprite disp = dispArr[i];
            if (disp.visibility == GameState.SpreadMode.NONE) continue;
            computeCardBounds(i, cardBounds);
            if (hitTestRect(cardBounds, x, y)) {
                result = true;
                int cx = cardBounds.left;
                int cy = cardBounds.top;
                out.setWidth(i);
                out.setHeight(255);
                // The anchor chain is checked from the card drawn farthest out. For example, with
                // three faces at 20 px, the cards are tried at offsets 40, 20 and 0, so the card
                // on top of an overlap wins.
                int cardCount = countVisibleCards(i) - 1;
                int cIdx      = disp.anchorIndex;
                while (cIdx != 255) {
                    CardViewState cs = dispcArr[cIdx];
                    if (cs.showState == GameState.CardVisibility.SHOW_NO_CARD) {
                        cIdx = cs.targetY;
                        continue;
                    }
                    int cardY;
                    int cardX;
                    if (disp.faceUp2) {
                        cardX = visibleHeight(i, cardCount) + cx;
                        cardY = cy;
                    } else {
                        cardY = visibleHeight(i, cardCount) + cy;
                        cardX = cx;
                    }
                    setRectAt(cardBounds, cardX, cardY, cardWidth, cardHeight);
                    if (hitTestRect(cardBounds, x, y)) {
                        if (out.getBounds() != null)
                            out.getBounds().set(cardBounds);
                        out.setHeight(cIdx);
                        break;
                    }
                    --cardCount;
                    cIdx = cs.targetY;
                }
                // A hit on a TOP_HIDDEN pile's frame that misses every card is discarded, so the
                // search continues with lower piles.
                if (disp.visibility == GameState.SpreadMode.TOP_HIDDEN
                        && out.getHeight() == 255) {
                    result = false;
                    out.setWidth(255);
                }
            }
        }
        return result;
    }

    // -----------------------------------------------------------------------
    // deferRefresh / flushPendingUpdate / setScreenSize /
    // computeLayout / applyLayout / relayout / resetLayout
    // -----------------------------------------------------------------------

    public void deferRefresh(boolean defer) {
        // Sets pendingRedraw only when the game was running before the event and is not running
        // now.
        if (defer && !TableView.gameManager.getGameState().inProgress)
            pendingRedraw = true;
    }

    /**
     * Commits the stacks once per pending change, so repeated calls do nothing until something
     * sets pendingResume again.
     */
    public void flushPendingUpdate() {
        if (pendingResume) {
            TableView.game.commitStacks();
            pendingResume = false;
        }
    }

    /**
     * Uses the same seed rule as rebuildTable: a nonzero rank makes the pile face-up with that
     * rank, and rank 1 becomes 14.
     */
    public void updateRedealStates() {
        for (int i = 0; i < TableView.gameManager.getGameState().pileCount; ++i) {
            GameState.PileState stack = TableView.rulesEngine.getStack(i);
            boolean             faceUp   = false;
            int                 redeals  = 0;
            if (Cards.rankOf(stack.seed) != 0) {
                redeals = Cards.rankOf(stack.seed);
                faceUp  = true;
                if (redeals == 1) redeals = 14;
            }
            TableView.game.setBackStackFaceUp(i, faceUp, redeals);
        }
    }

    public void setScreenSize(int width, int height) {
        screenWidth  = width;
        screenHeight = height;
    }

    public void setTableSize(int width, int height) {
        tableWidth  = width;
        tableHeight = height;
    }

    /**
     * Needs setTableSize to have run. It fills every size, gap, step and threshold, then refreshes
     * anchors, column gaps and stack offsets in that order.
     */
    public void computeLayout() {
        GamePreferences.CardSize cardSizePref = TableView.settings.getCardSize();

        float maxCol = 0.0F;
        float maxRow = 0.0F;
        for (int i = 0; i < TableView.gameManager.getGameState().pileCount; ++i) {
            GameState.PileState stack = TableView.rulesEngine.getStack(i);
            // Integer division: only whole grid cells are counted
            float cx = stack.offset.x / stack.stride;
            float cy = stack.offset.y / stack.stride;
            if (cx > maxCol) maxCol = cx;
            if (cy > maxRow) maxRow = cy;
        }
        // The grid cells are whole numbers, so adding 1.5 and truncating gives one more than the
        // largest cell. Rows also make room for maxMoves, and for ruleCount when cards are MEDIUM.
        int maxColumns  = (int) (maxCol + 1.5F);
        int maxRows     = (int) (maxRow + 1.5F)
                + TableView.gameManager.getCurrentGame().maxMoves;
        if (cardSizePref == GamePreferences.CardSize.MEDIUM)
            maxRows += TableView.gameManager.getCurrentGame().ruleCount;

        // For example, a 480 x 800 screen gives 1.6. That yields a minimum card size of 28, a
        // maximum of 80, a gap of 3, a threshold of 40, an allowed width of 64, a scaledGap of 9
        // and a minCardStep of 6.
        float scaleFactor = (screenWidth + screenHeight) / 800.0F;
        int   minCardSize = (int) (18.0F * scaleFactor);
        int   maxCardSize = (int) (50.0F * scaleFactor);
        int   gap         = (int) (2.0F  * scaleFactor + 0.5F);
        int   threshold   = (int) (25.0F * scaleFactor);
        int   maxAllowed  = (int) (40.0F * scaleFactor);
        scaledGap         = (int) (BASE_GAP    * scaleFactor);
        minCardStep       = (int) (BASE_STEP   * scaleFactor);
        scaledMargin      = (int) (BASE_ORIGIN * scaleFactor);
        frameTime         = (long) (AnimationTiming.getFadeDurationMs() * scaleFactor);

        int[] sizeTable =
                (TableView.settings.getCardStyle() == GamePreferences.CardStyle.LARGE)
                        ? LARGE_SIZES : SMALL_SIZES;
        // Scanning down from the largest entry keeps the smallest one that is still at least
        // minCardSize; if every entry is smaller, the largest is kept. A minimum of 28 selects 28,
        // and 30 would select 32.
        int best = sizeTable.length - 1;
        for (int i = best; i >= 0; --i) {
            if (minCardSize <= sizeTable[i]) best = i;
            else break;
        }
        int minSize = sizeTable[best];

        int horizontalSpan = maxRows * 15 + 1;
        // Each column gets 15 units and the card takes 14 of them. For example, 480 px and 7
        // columns give 480 * 14 / 106 = 63.
        cardWidth = tableWidth * 14 / (maxColumns * 15 + 1);
        if (cardSizePref == GamePreferences.CardSize.SMALL && cardWidth > maxAllowed)
            cardWidth = maxAllowed;
        cardHeight = tableHeight * 14 / horizontalSpan;
        int rowHeight = tableHeight / horizontalSpan;
        // The aspect ratio is clamped. Width may not exceed height / 1.2; otherwise height is
        // capped at 1.6 times the width. For example, width 63 and height 128 become 63 and 100.
        int maxWidth = (int)(cardHeight / 1.2F);
        if (cardWidth > maxWidth) cardWidth = maxWidth;
        else {
            maxWidth = (int)(cardWidth * 1.6F);
            if (cardHeight > maxWidth) {
                cardHeight = maxWidth;
                int rowGap = (tableHeight - maxWidth * maxRows) / (maxRows + 1);
            }
        }
        // A card shorter than the scaled maximum is set to that maximum, limited to tableHeight
        // divided by the number of rows.
        if (cardHeight < maxCardSize) {
            maxWidth = tableHeight / maxRows;
            if (maxCardSize > maxWidth) cardHeight = maxWidth;
            else                        cardHeight = maxCardSize;
            int rowGap = (tableHeight - cardHeight * maxRows) / (maxRows + 1);
        }
        // Centres the columns. For example, 7 columns of 63 px with 3 px gaps span 459 px, so 480
        // px leaves an originX of 10.
        originX = (tableWidth - (maxColumns * (cardWidth + gap) - gap)) / 2;
        originY = gap;
        horizontalGap = gap;
        verticalGap   = gap;
        horizontalStep  = minSize;
        verticalStep    = minSize;
        // This order matters: the other two steps read the anchors and steps that updateCardSizes
        // writes.
        updateCardSizes(true);
        updateColumnGaps();
        computeStackOffsets();
        dragThresholdX = threshold;
        dragThresholdY = threshold;
    }

    /**
     * Sends the current card size, gaps, steps and table size to the game.
     */
    public void applyLayout() {
        TableView.game.onSizeChanged(cardWidth, cardHeight,
                horizontalGap, verticalGap,
                horizontalStep, verticalStep,
                tableWidth, tableHeight,
                TableView.activity.getResources());
    }

    /**
     * Rebuilding happens only for a game in progress, and the final flush commits the rebuilt
     * stacks.
     */
    public void relayout() {
        applyLayout();
        updateStatusText();
        if (TableView.gameManager.getGameState().inProgress)
            rebuildTable(true, true);
        flushPendingUpdate();
    }

    public void redrawAll() {
        TableView.game.redraw(true);
    }

    public void resetLayout() {
        // A full reset also unlocks input, and ends what both tables still animate: a hint left
        // on the table that is no longer drawn would otherwise never finish.
        inputLocked = false;
        TableView.game.getBackStack().clearAnimations();
        TableView.game.getFrontStack().clearAnimations();
        computeLayout();
        relayout();
    }

    public void setFocusPile(int pileIndex) {
        TableView.game.setFrontStackSpacing(pileIndex);
    }

    // -----------------------------------------------------------------------
    // beginDrag / dragTo
    // -----------------------------------------------------------------------

    public void beginDrag(Object source,
                          int pile, int card,
                          int touchX, int touchY,
                          int offsetX, int offsetY) {
        // Restores the game's previous flag instead of clearing it, so a call made inside
        // handleTouch's batch leaves that batch open.
        boolean wasSettled = TableView.game.isSettled();
        try {
            TableView.game.onDrawDone(true);
            sourcePile = pile;
            sourceCard = card;
            dragOffsetX = offsetX;
            dragOffsetY = offsetY;
            dragState   = DragState.DRAGGING;
            startDrag(card);
        } finally {
            TableView.game.onDrawDone(wasSettled);
        }
    }

    public void dragTo(int x, int y) {
        boolean wasSettled = TableView.game.isSettled();
        try {
            TableView.game.onDrawDone(true);
            // The card moves by the finger's displacement. For example, a touch-down at x 110 and
            // a current x of 150 give 40, and a card hit at left 100 is matched against piles from
            // left 140.
            int newX     = x - dragOffsetX;
            int newY     = y - dragOffsetY;
            setDraggedCardPosition(sourceCard, newX, newY);
            int oldTarget = dropTarget;
            dropTarget = findDropTarget(
                    hitRect.left + newX,
                    hitRect.top  + newY,
                    hitRect.width(), hitRect.height());
            // A target found on the source pile itself, or no target at all, clears the highlight.
            // Any other target is tinted by whether the rules engine accepts the move.
            if (dropTarget != oldTarget) {
                if (dropTarget != 255 && sourcePile != dropTarget) {
                    boolean ok = TableView.rulesEngine.canMoveTo(
                            TableView.gameManager.getGameState(), sourcePile, dropTarget, sourceCard);
                    setMoveHighlight(dropTarget,
                            ok ? CardTable.HintColor.VALID_MOVE
                                    : CardTable.HintColor.INVALID_MOVE);
                } else {
                    setMoveHighlight(255, null);
                }
            }
        } finally {
            TableView.game.onDrawDone(wasSettled);
        }
    }

    // -----------------------------------------------------------------------
    // tryDropAt / setStatusText / onMoveMade / updateStatusText / invalidateView
    // -----------------------------------------------------------------------

    public boolean tryDropAt(Object source, int pile, int card) {
        // Passes the hints setting and the pile as both source and destination to cardPlay. Saving
        // is skipped when the source is the substack picker or null.
        sourcePile        = pile;
        sourceCard        = card;
        boolean wasMoved  = TableView.settings.isHintsEnabled();
        boolean doSave    = source != null && !(source instanceof SubstackPickerView);
        boolean moved     = TableView.rulesEngine.cardPlay(
                TableView.gameManager.getCurrentGame(), TableView.gameManager.getGameState(),
                wasMoved, sourcePile, sourcePile, sourceCard, doSave);
        // Calls from elsewhere commit a successful play immediately and refresh the picker's
        // cards. Calls from this renderer leave committing to handleTouch.
        if (source != this) {
            boolean wasSettled = TableView.game.isSettled();
            try {
                TableView.game.onDrawDone(true);
                if (moved) {
                    commitSelection();
                    pendingResume = true;
                    flushPendingUpdate();
                }
                if (source instanceof SubstackPickerView)
                    ((SubstackPickerView) source)
                            .updateCards(TableView.game.getFrontStack().cards);
            } finally {
                TableView.game.onDrawDone(wasSettled);
            }
        }
        dragState = DragState.NONE;
        return moved;
    }

    public void setStatusText(String id, int price) {
        TableView.game.dumpFrontStack(id, price);
    }

    public void animateFlip(int pile, int offset, boolean upsideDown) {
        TableView.game.drawPile(selectionState, TableView.gameManager.getGameState().cards,
                pile, offset, upsideDown);
    }

    public void setLabelText(String id, int price) {
        TableView.game.dumpBackStack(id, price);
    }

    public void scrollToPile(int pileIndex) {
        TableView.game.setBackStackFlag(pileIndex);
    }

    /**
     * The card is placed at the release point and played only if the drop target differs from the
     * source pile and the rules engine accepts the move.
     */
    public boolean dropDraggedCards(Object source, int x, int y) {
        boolean success    = false;
        boolean wasSettled = TableView.game.isSettled();
        try {
            TableView.game.onDrawDone(true);
            if (sourcePile != dropTarget
                    && TableView.rulesEngine.canMoveTo(
                    TableView.gameManager.getGameState(), sourcePile, dropTarget, sourceCard)) {
                commitDragPosition(sourceCard, x - dragOffsetX, y - dragOffsetY);
                boolean hints = TableView.settings.isHintsEnabled();
                success = TableView.rulesEngine.cardPlay(
                        TableView.gameManager.getCurrentGame(), TableView.gameManager.getGameState(),
                        hints, sourcePile, dropTarget, sourceCard, true);
                pendingResume = true;
            }
            // A refused or failed drop puts the lifted card back.
            if (!success) cancelDrag(sourceCard);
            setMoveHighlight(255, null);
            // handleTouch flushes after its own drops, so only calls from elsewhere flush here.
            if (source != this) flushPendingUpdate();
            commitSelection();
            resetSelection();
        } finally {
            TableView.game.onDrawDone(wasSettled);
        }
        return success;
    }

    /**
     * Records a win on the current score, refreshes the title and shows the won screen.
     */
    public void onMoveMade() {
        TableView.gameManager.getScores().recordWon();
        updateStatusText();
        invalidateView();
    }

    /**
     * Builds the title from the game name, adding the variant label when the player count is
     * nonzero. The win details are filled in only when the timer setting is enabled.
     */
    public void updateStatusText() {
        GameRules opt    = TableView.gameManager.getCurrentGame();
        String    name   = opt.getTitle(gameType);
        Variant   tab    = opt.variantRef;
        if (tab != null) {
            int count = opt.getPlayers();
            if (count != 0)
                name = name + " (" + tab.getLabel(count, TableView.currentView.getContext()) + ")";
        }
        game.state.Score score = TableView.gameManager.getScores().current();
        String wins   = Integer.toString(score.getWon());
        String played = Integer.toString(score.getTotal());
        String pct    = score.getWinPercentage();
        Context ctx   = TableView.currentView.getContext();
        // Formats the title resource with the name, and the detail resource with wins, games
        // played and the win percentage.
        String title  = ctx.getString(2131689500, name);
        String detail = TableView.settings.isTimerEnabled()
                ? ctx.getString(2131689499, wins, played, pct)
                : "";
        TableView.currentView.setTitle(title, detail);
    }

    public void invalidateView() {
        TableView.currentView.showGameWon();
    }

    // -----------------------------------------------------------------------
    // Simple getters
    // -----------------------------------------------------------------------

    public long getAnimationSpeed()     { return AnimationTiming.scaleDuration(frameTime); }
    public AnimationSpec getSelectionState() { return selectionState;  }
    public int  getCardHeight()         { return cardHeight;  }
}
