/*
 * Keeps the on-screen layout of a card table: fixed pools of card view states and pile sprites,
 * with each pile's cards chained into a doubly linked list through card indices. It also schedules
 * per-card animations whose timing the render passes read. Callers record a card's old and new
 * coordinates with moveCardTo, relink chains with transferCard, and then turn the coordinate
 * difference into a timed move with animateCard or applyOffsets. A drag lock set by lockDrag makes
 * every other scheduled card an open-ended hide until unlockDrag ends them all at the last move's
 * end time. render and renderIdle draw the piles in fixed layered passes, and each pass picks its
 * cards through an AnimationFilter.
 */
package com.brivavan.revisited.render;

import android.content.res.Resources;
import android.graphics.Canvas;

import com.brivavan.revisited.PatienceRevisited;
import com.brivavan.revisited.TableView;
import com.brivavan.revisited.rules.engine.Cards;
import com.brivavan.revisited.util.FastMath;
import filter.AnimatingFilter;
import filter.AnimationFilter;
import filter.MoveChecker;
import filter.MoveFilter;
import filter.TurnChecker;
import game.state.GameState;

/**
 * Card rendering engine.
 * Manages card positions and animations.
 */
public class CardTable {
	public static final int MAX_STACK_SIZE = 20;
	
	public static final int NO_TABLE = -1;
	
	/**
	 * Terminates every card chain. A card's targetX of 255 means it has no next card and a targetY
	 * of 255 means it has no previous card. A pile's headIndex or anchorIndex of 255 means that
	 * end of the pile is empty.
	 */
	private static final int NO_INDEX = 255;
	
	public enum CardAnimation {
		NONE,
		MOVE_CARD,
		TURN_CARD,
		MOVE_AND_TURN,
		HIDE_CARD,
		CARD_HINT,
		DRAG,
	}
	
	/**
	 * Each constant carries the int color handed on with a pile highlight; HINT and SELECTED hold
	 * the same value.
	 */
	public enum HintColor {
		VALID_MOVE(0xFF00FF00),
		INVALID_MOVE(0xFFFF0000),
		HINT(0xFFFFFF00),
		SELECTED(0xFFFFFF00),
		BACKGROUND(0xFFFFFFFF);
		
		public int color;
		HintColor(int color) { this.color = color; }
	}
	public enum RenderPhase {
		/** Render the actors that are not currently animating. */
		RENDER_ACTORS_NOT_ANIMATED,
		/** Render the actors that haven't started animating yet. */
		RENDER_ACTORS_NOT_STARTED_ANIMATING,
		/** Render the actors that are currently animating. */
		RENDER_ACTORS_CURRENTLY_ANIMATING,
		/** Render the actors that have finished animating. */
		RENDER_ACTORS_FINISHED_ANIMATING,
	}
	
	public int tableId = -1;
	
	/**
	 * Fixed pools filled in the constructor and reused by later calls. Only the first cardCount
	 * and pileCount entries are live; entries beyond them are neither copied nor drawn.
	 */
	public CardViewState cards[] = new CardViewState[105];
	public int cardCount = 0;
	
	public CardSprite piles[] = new CardSprite[56];
	public int pileCount = 0;
	
	public Cards.Snapshot pendingMove = null;
	public boolean hasPendingMove = false;
	
	private boolean dragLocked = false;
	/**
	 * Holds NO_INDEX when no card holds the lock.
	 */
	private int dragLockCard = 0xFF;
	/**
	 * End time of the most recently scheduled move. unlockDrag hands it to every hidden card, so
	 * they all reappear when the last move finishes.
	 */
	private long hideEndTime = System.currentTimeMillis();
	
	private MoveChecker idleAnimations = new MoveChecker();
	private MoveFilter moveAnimations = new MoveFilter();
	private AnimatingFilter animatingAnimations = new AnimatingFilter();
	private TurnChecker finishedAnimations = new TurnChecker();
	
	/**
	 * Scratch buffers for renderMoveAnimations, sized to the card pool so every card can be
	 * collected in one frame without allocating.
	 */
	private int candidateCards[] = new int[105];
	private int candidatePiles[] = new int[105];
	
	public CardTable(int tableId) {
		this.tableId = tableId;
		
		for (int i = 0; i < 105; ++i) this.cards[i] = new CardViewState();
		for (int i = 0; i < 56; ++i) this.piles[i] = new CardSprite();
		
		this.pendingMove = new Cards.Snapshot();
	}
	
	/**
	 * Starts a move from the card's previous drawn position (displayStartX/Y) to its current one
	 * (fromPile/fromIndex), storing old minus new in initDx/initDy. A card with no displacement
	 * gets its animation kind cleared and no timing. The method also updates hideEndTime, so the
	 * move scheduled last decides when held-back hides end.
	 */
	private void scheduleMove(int cardIndex, CardViewState cardState, CardAnimation animation, int delay) {
		com.brivavan.revisited.render.CardAnimation control = cardState.getAnimation();
		
		// Every card but the locked one gets an open-ended hide rather than a move. It keeps this
		// until unlockDrag assigns an end time.
		if (dragLocked && dragLockCard != cardIndex) {
			// While a drag lock is held, other cards are hidden instead of moved.
			applyHideAnimation(cardState, control);
			return;
		}
		
		control.card = animation;
		
		control.initDx = cardState.displayStartX - cardState.fromPile;
		control.initDy = cardState.displayStartY - cardState.fromIndex;
		
		if (control.initDx == 0 && control.initDy == 0) {
			control.card = null;
			return;
		}
		
		control.dragX = cardState.fromPile;
		control.dragY = cardState.fromIndex;
		control.dragged = cardState.faceUp;
		
		int rawDx = control.initDx;
		int rawDy = control.initDy;
		
		// Duration grows with the travelled distance, but never drops below the minimum move time.
		long duration = (int)(1.0F / FastMath.inverseSqrt((long)(rawDx * rawDx + rawDy * rawDy))) * 1000 / TableView.drawPrep.getAnimationSpeed();
		long minDuration = AnimationTiming.getMoveDurationMs();
		if (duration < minDuration) {
			duration = minDuration;
		}

		// The delay shifts both start and end, so staggered moves keep their full durations.
		control.startTime = System.currentTimeMillis() + delay;
		hideEndTime = control.endTime = control.startTime + duration;
	}
	
	// ----- ----- Linked-list maintenance of the cards in a pile
	
	private void insertCard(int listStart, int cardIndex, int listEnd, int nextTarget) {
		// Splices the chain from cardIndex to listEnd, already linked through targetX, into pile
		// listStart right after card nextTarget, or at the head when nextTarget is NO_INDEX. The
		// insertion point's old successor becomes listEnd's successor; if there is none, listEnd
		// becomes the pile's anchorIndex. The chain must already be detached, as removeCard leaves
		// it.
		CardSprite stack = piles[listStart];
		CardViewState item = cards[cardIndex];
		CardViewState target = cards[listEnd];
		
		item.targetY = nextTarget;
		
		if (nextTarget != NO_INDEX) {
			CardViewState next = cards[nextTarget];
			target.targetX = next.targetX;
			next.targetX = cardIndex;
		} else {
			target.targetX = stack.headIndex;
			stack.headIndex = cardIndex;
		}
		
		int newTarget = target.targetX;
		if (newTarget != NO_INDEX) {
			cards[newTarget].targetY = listEnd;
		} else {
			stack.anchorIndex = listEnd;
		}
	}
	
	/**
	 * Walks from cardIndex along targetX to the end of its pile. Each card gets an open-ended
	 * animation (endTime Long.MAX_VALUE) that starts at its current coordinates with zero drag
	 * offsets. For a drag this covers the picked card and every card linked after it.
	 */
	private void beginAnimation(int cardIndex, CardAnimation animation) {
		while (cardIndex != NO_INDEX) {
			CardViewState cardState = cards[cardIndex];
			com.brivavan.revisited.render.CardAnimation anim = cardState.animation;
			
			anim.card = animation;
			anim.dragX = cardState.fromPile;
			anim.dragY = cardState.fromIndex;
			anim.dragged = cardState.faceUp;
			anim.startTime = System.currentTimeMillis();
			anim.endTime = Long.MAX_VALUE;
			anim.frameCount = 0;
			anim.lastFrame = 0;
			
			cardIndex = cardState.targetX;
		}
	}
	
	private void applyHideAnimation(CardViewState cardState, com.brivavan.revisited.render.CardAnimation control) {
		// Timing starts now; any delay the caller gave scheduleMove is ignored for hides.
		long now = System.currentTimeMillis();
		
		control.card = CardAnimation.HIDE_CARD;
		control.dragX = cardState.fromPile;
		control.dragY = cardState.fromIndex;
		control.dragged = cardState.faceUp;
		control.startTime = now;
		control.endTime = Long.MAX_VALUE;
	}
	
	private void moveCard(int cardIndex, int delay) {
		CardViewState cardState = cards[cardIndex];
		scheduleMove(cardIndex, cardState, CardAnimation.MOVE_CARD, delay);
	}
	
	/**
	 * Animates a card from its previous position (moves) or in place (TURN_CARD), starting after
	 * delay milliseconds.
	 */
	public void animateCard(int cardIndex, CardAnimation animation, int delay) {
		// Both flags are cleared on the card's animation field before scheduling; the object
		// returned by getAnimation is the one that receives the timing.
		CardViewState cardState = cards[cardIndex];
		com.brivavan.revisited.render.CardAnimation anim = cardState.animation;
		anim.faceUp = false;
		anim.active = false;
		if (animation != CardAnimation.TURN_CARD) {
			scheduleMove(cardIndex, cardState, animation, delay);
			return;
		}
		// scheduleMove drops a card that does not move, so a turn in place is set here.
		anim = cardState.getAnimation();
		anim.card = animation;
		anim.initDx = 0;
		anim.initDy = 0;
		anim.dragX = cardState.fromPile;
		anim.dragY = cardState.fromIndex;
		anim.dragged = cardState.faceUp;
		anim.startTime = System.currentTimeMillis() + delay;
		// The turn's length comes from AnimationTiming.getShortGapPx rather than from a distance,
		// since the card does not travel.
		anim.endTime = anim.startTime + AnimationTiming.getShortGapPx();
	}
	
	public static void copyTo(CardTable source, CardTable target) {
		// Copies entry by entry into the target's existing objects; target slots past the source
		// counts keep whatever they held. The drag lock and hideEndTime are copied too, so
		// unlockDrag on the target ends hides that were pending on the source.
		for (int i = 0; i < source.cardCount; ++i) {
			CardViewState src = source.cards[i];
			target.cards[i].copyFrom(src);
		}
		target.cardCount = source.cardCount;
		
		for (int i = 0; i < source.pileCount; ++i) {
			CardSprite src = source.piles[i];
			target.piles[i].copyFrom(src);
		}
		target.pileCount = source.pileCount;
		
		target.hasPendingMove = source.hasPendingMove;
		target.pendingMove.copyFrom(source.pendingMove);
		
		target.dragLocked = source.dragLocked;
		target.dragLockCard = source.dragLockCard;
		target.hideEndTime = source.hideEndTime;
	}
	
	public static void copyAnimationsTo(CardTable source, CardTable target) {
		// Iterates by the source's counts only, so the target needs at least that many live cards
		// and piles.
		CardViewState[] sourceCards = source.cards;
		CardViewState[] targetCards = target.cards;
		
		for (int i = 0; i < source.cardCount; ++i) {
			com.brivavan.revisited.render.CardAnimation.mergeAnimations(sourceCards[i], targetCards[i]);
		}
		
		for (int i = 0; i < source.pileCount; ++i) {
			CardSprite.transferAnimation(source.piles[i], target.piles[i]);
		}
	}
	
	private int countPileCards(int stackIndex) {
		// Counts by walking the chain from headIndex; an empty pile, whose headIndex is NO_INDEX,
		// gives 0.
		int count = 0;
		int index = piles[stackIndex].headIndex;
		
		while (index != NO_INDEX) {
			CardViewState cardState = cards[index];
			index = cardState.targetX;
			++count;
		}
		
		return count;
	}
	
	private void removeCard(int stackIndex, int cardIndex, int previousIndex) {
		// Unlinks the chain from cardIndex to previousIndex, its last card, from pile stackIndex.
		// The card before cardIndex is joined to the card after previousIndex, and headIndex or
		// anchorIndex is updated when either end was at a pile edge. Both outer links of the
		// removed chain become NO_INDEX while its inner links stay, ready for insertCard.
		CardSprite stack = piles[stackIndex];
		CardViewState item = cards[cardIndex];
		CardViewState previous = cards[previousIndex];
		
		int prevTarget = item.targetY;
		if (prevTarget != NO_INDEX) {
			cards[prevTarget].targetX = previous.targetX;
		} else {
			stack.headIndex = previous.targetX;
		}
		
		int nextTarget = previous.targetX;
		if (nextTarget != NO_INDEX) {
			cards[nextTarget].targetY = prevTarget;
		} else {
			stack.anchorIndex = prevTarget;
		}
		
		item.targetY = NO_INDEX;
		previous.targetX = NO_INDEX;
	}
	
	public void resetPiles(int count) {
		// Only the counts and the pending flag change; pool objects keep their old data until
		// setupCards and addPileCard overwrite them.
		cardCount = 0;
		pileCount = count;
		hasPendingMove = false;
	}
	
	public void clearFlagged(int cardIndex) {
		// Follows targetX, so the flag is cleared on cardIndex and on every card after it in the
		// same pile.
		while (cardIndex != NO_INDEX) {
			CardViewState cardState = cards[cardIndex];
			cardIndex = cardState.targetX;
			cardState.animating = false;
		}
	}
	
	public void setPendingMove(int encodedList) {
		// 999 means no pending move, and the encoded value is cleared as well.
		if (encodedList == 999) {
			hasPendingMove = false;
			pendingMove.spare = 0;
		} else {
			hasPendingMove = true;
			pendingMove.spare = encodedList;
		}
	}
	
	public void setPendingPosition(int startA, int startB) {
		pendingMove.startA = startA;
		pendingMove.startB = startB;
	}
	
	public void moveCardTo(int cardIndex, int targetList, int targetSlot) {
		// The current coordinates move into displayStartX/Y before the new ones are stored, so a
		// later scheduleMove sees the old-minus-new displacement. Calling this twice before
		// animating loses the first origin.
		CardViewState card = cards[cardIndex];
		card.displayStartX = card.fromPile;
		card.displayStartY = card.fromIndex;
		card.fromPile = targetList;
		card.fromIndex = targetSlot;
	}
	
	public void setPileFaceUp(int stackIndex, boolean faceUp, int tint) {
		piles[stackIndex].setBadgeIfVisible(faceUp, tint);
	}
	
	public void setPileMode(int stackIndex, GameState.SpreadMode mode) {
		piles[stackIndex].visibility = mode;
	}
	
	public void setupCards(GameState.Card[] cards, int count) {
		for (int i = 0; i < count; ++i) {
			GameState.Card card = cards[i];
			this.cards[i].reset(card);
		}
		cardCount = count;
	}
	
	public void addPileCard(int stackIndex, GameState.PileType pileType, int x, int y, int w, int h, GameState.SpreadMode mode, boolean allowed, boolean stacked, boolean hasLabel, int tint) {
		piles[stackIndex].init(pileType, x, y, w, h, mode, allowed, stacked, hasLabel, tint);
	}
	
	public void setHasPendingMove(boolean has) {
		hasPendingMove = has;
	}
	
	public void setFlagged(int cardIndex) {
		while (cardIndex != NO_INDEX) {
			CardViewState cardState = cards[cardIndex];
			cardIndex = cardState.targetX;
			cardState.animating = true;
		}
	}
	
	public void toggleFaceUp(int stackIndex) {
		cards[stackIndex].faceUp = !cards[stackIndex].faceUp;
	}
	
	public void assignCardPositions() {
		// toIndex counts from the head: the head card gets 0, the next 1, and so on.
		for (int stackIndex = 0; stackIndex < pileCount; ++stackIndex) {
			int index = 0;
			int cardIndex = piles[stackIndex].headIndex;
			
			while (cardIndex != NO_INDEX) {
				CardViewState cardState = cards[cardIndex];
				cardState.toPile = stackIndex;
				cardState.toIndex = index;
				cardIndex = cardState.targetX;
				++index;
			}
		}
	}
	
	public void updatePileLabel(int stackIndex) {
		CardSprite stack = piles[stackIndex];
		// Only piles created with a label get a count; the others keep null.
		if (stack.label != null) {
			stack.label = Integer.toString(countPileCards(stackIndex));
		}
	}
	
	public void offsetCards(int cardIndex, int xOffset, int yOffset) {
		// Shifts the stored coordinates of the whole chain at once, with no animation.
		while (cardIndex != NO_INDEX) {
			CardViewState cardState = cards[cardIndex];
			cardIndex = cardState.targetX;
			cardState.fromPile += xOffset;
			cardState.fromIndex += yOffset;
		}
	}
	
	public void applyOffsets(int cardIndex) {
		// Folds each card's drag offset (frameCount, lastFrame) into its start position, then
		// animates back to the stored coordinates. For example, a card at 100,200 dragged by
		// 15,-10 starts its move at 115,190. The offset must be read into displayStartX/Y before
		// it is zeroed.
		while (cardIndex != NO_INDEX) {
			CardViewState cardState = cards[cardIndex];
			cardState.displayStartX = cardState.fromPile + cardState.animation.frameCount;
			cardState.displayStartY = cardState.fromIndex + cardState.animation.lastFrame;
			moveCard(cardIndex, 0);
			cardState.animation.frameCount = 0;
			cardState.animation.lastFrame = 0;
			cardIndex = cardState.targetX;
		}
	}
	
	public void startHint(int stackIndex, int cardIndex, int delay) {
		// A real card gets the hint on its own animation, starting from its coordinates. NO_INDEX
		// puts the hint on the pile sprite itself.
		CardSnapshot sprite;
		int xOffset = 0;
		int yOffset = 0;
		boolean faceUp = false;
		
		if (cardIndex != NO_INDEX) {
			CardViewState cardState = cards[cardIndex];
			sprite = cardState.animation;
			xOffset = cardState.fromPile;
			yOffset = cardState.fromIndex;
			faceUp = cardState.faceUp;
		} else {
			sprite = piles[stackIndex];
		}
		
		sprite.card = CardAnimation.CARD_HINT;
		if (sprite instanceof com.brivavan.revisited.render.CardAnimation) {
			com.brivavan.revisited.render.CardAnimation anim = (com.brivavan.revisited.render.CardAnimation)sprite;
			anim.dragX = xOffset;
			anim.dragY = yOffset;
			anim.dragged = faceUp;
		}
		
		long now = System.currentTimeMillis() + delay;
		sprite.startTime = now;
		// Hints last a fixed 1400 ms, counted from the delayed start.
		sprite.endTime = now + 1400L;
	}
	
	public void startDrag(int cardIndex) {
		beginAnimation(cardIndex, CardAnimation.DRAG);
	}
	
	public void setCardOffsets(int cardIndex, int frameCount, int lastFrame) {
		// The same offset goes to every card from cardIndex to the end of its pile, so a dragged
		// run moves as one.
		while (cardIndex != NO_INDEX) {
			CardViewState cardState = cards[cardIndex];
			com.brivavan.revisited.render.CardAnimation anim = cardState.animation;
			anim.frameCount = frameCount;
			anim.lastFrame = lastFrame;
			cardIndex = cardState.targetX;
		}
	}
	
	public void lockDrag(int cardIndex) {
		// From here until unlockDrag, scheduleMove hides every card except cardIndex.
		dragLocked = true;
		dragLockCard = cardIndex;
	}
	
	public void unlockDrag() {
		dragLocked = false;
		dragLockCard = 0xFF;
		
		// Only HIDE_CARD animations change: their endTime moves from Long.MAX_VALUE to the end of
		// the last scheduled move.
		for (int i = 0; i < cardCount; ++i) {
			CardSnapshot card = cards[i].animation;
			if (card.card == CardAnimation.HIDE_CARD) {
				card.endTime = hideEndTime;
			}
		}
	}
	
	public void setHighlight(int stackIndex, HintColor color) {
		// Only stackIndex keeps the color. An index outside the piles, such as NO_TABLE, clears
		// every highlight.
		for (int i = 0; i < pileCount; ++i) {
			piles[i].hint = (i == stackIndex) ? color : null;
		}
	}
	
	public boolean hasAnimations() {
		// An entry counts as running when it has an animation kind and its faceUp flag is false.
		// The first match returns at once, so piles are not scanned when a card matches.
		for (int i = 0; i < cardCount; ++i) {
			CardSnapshot sprite = cards[i].animation;
			if (sprite.card != null && !sprite.faceUp) {
				return true;
			}
		}
		
		for (int i = 0; i < pileCount; ++i) {
			CardSnapshot sprite = piles[i];
			if (sprite.card != null && !sprite.faceUp) {
				return true;
			}
		}
		
		return false;
	}
	
	public void transferCard(int stackIndex, int cardIndex, int roll, int pile, int index2) {
		// Moves the chain from cardIndex to roll out of stackIndex and into pile, after card
		// index2, or at the head when index2 is NO_INDEX. Removal comes first so that the chain's
		// outer links are free.
		removeCard(stackIndex, cardIndex, roll);
		insertCard(pile, cardIndex, roll, index2);
	}
	
	protected boolean renderPhase(CardRenderer renderer, AnimationFilter predicate, long time, Canvas canvas, RenderPhase mode, Resources resources) {
		// Uses |= so that every pile is still drawn after one reports a change.
		boolean changed = false;
		
		for (int stackIndex = 0; stackIndex < pileCount; ++stackIndex) {
			changed |= renderer.drawAnimatedStack(piles[stackIndex], stackIndex, cards, predicate, time, canvas, mode, resources);
		}
		
		return changed;
	}
	
	public boolean render(CardRenderer renderer, long time, Canvas canvas, Resources resources) {
		// Passes run bottom to top, each painting over the last: sorted moving cards, finished
		// actors, top cards, currently animating actors, then pile overlays. The result is true if
		// any pass reported a change, and the overlays receive that flag.
		boolean changed = renderMoveAnimations(renderer, moveAnimations, time, canvas, resources);
		
		changed |= renderPhase(renderer, finishedAnimations, time, canvas, RenderPhase.RENDER_ACTORS_FINISHED_ANIMATING, resources);
		changed |= renderCards(renderer, time, canvas, resources);
		changed |= renderPhase(renderer, animatingAnimations, time, canvas, RenderPhase.RENDER_ACTORS_CURRENTLY_ANIMATING, resources);
		
		renderPileOverlays(renderer, changed, canvas, resources);
		
		if (PatienceRevisited.debugBuild) {
			TableView.drawPrep.drawDebugOverlay(canvas);
		}
		
		return changed;
	}
	
	protected void drawPendingMove(CardRenderer renderer, Canvas canvas, Resources resources) {
		// startA and startB come from setPendingPosition, and spare from setPendingMove.
		if (hasPendingMove) {
			renderer.drawStackBase(pendingMove.startA, pendingMove.startB, pendingMove.spare, canvas, resources);
		}
	}
	
	public void renderIdle(CardRenderer renderer, long time, Canvas canvas, Resources resources) {
		renderPileBases(renderer, time, canvas, resources);
		drawPendingMove(renderer, canvas, resources);
		renderPhase(renderer, idleAnimations, time, canvas, RenderPhase.RENDER_ACTORS_NOT_ANIMATED, resources);
	}
	
	protected boolean renderMoveAnimations(CardRenderer renderer, AnimationFilter predicate, long time, Canvas canvas, Resources resources) {
		// Piles with SpreadMode.NONE are skipped. With no matches the minimum stays above the
		// maximum, so nothing is drawn.
		int minSortKey = Integer.MAX_VALUE;
		int maxSortKey = Integer.MIN_VALUE;
		int candidateCount = 0;
		
		for (int stackIndex = 0; stackIndex < pileCount; ++stackIndex) {
			CardSprite stack = piles[stackIndex];
			if (stack.visibility == GameState.SpreadMode.NONE) {
				continue;
			}
			
			int cardIndex = stack.headIndex;
			while (cardIndex != NO_INDEX) {
				CardViewState cardState = cards[cardIndex];
				com.brivavan.revisited.render.CardAnimation anim = cardState.animation;
				
				if (predicate.matches(anim, time)) {
					candidateCards[candidateCount] = cardIndex;
					candidatePiles[candidateCount] = stackIndex;
					candidateCount++;
					
					int key = anim.targetY;
					if (key < minSortKey) minSortKey = key;
					if (key > maxSortKey) maxSortKey = key;
				}
				
				cardIndex = cardState.targetX;
			}
		}
		
		boolean changed = false;
		int sortKey = minSortKey;
		
		// Draw the collected cards in ascending order of their sort key.
		while (sortKey <= maxSortKey) {
			// Each key rescans all candidates, so the work grows with the key range times the
			// candidate count. Cards sharing a key are drawn in collection order, pile by pile and
			// head to tail. For example, keys 2, 0, 2 draw the key-0 card first, then the two
			// key-2 cards in the order they were found.
			for (int entry = 0; entry < candidateCount; ++entry) {
				int cardIndex = candidateCards[entry];
				CardViewState cardState = cards[cardIndex];
				
				if (cardState.animation.targetY == sortKey) {
					int stackIndex = candidatePiles[entry];
					CardSprite stack = piles[stackIndex];
					changed |= renderer.drawMovingCard(stack, stackIndex, cardState, cardIndex, cards, time, 0, 0, false, canvas, null, resources);
				}
			}
			++sortKey;
		}
		
		return changed;
	}
	
	protected void renderPileBases(CardRenderer renderer, long time, Canvas canvas, Resources resources) {
		for (int stackIndex = 0; stackIndex < pileCount; ++stackIndex) {
			// Every pile is drawn, whatever its visibility, and the results are not collected.
			renderer.drawStackCards(piles[stackIndex], cards, time, canvas, resources);
		}
	}
	
	protected void renderPileOverlays(CardRenderer renderer, boolean changed, Canvas canvas, Resources resources) {
		for (int stackIndex = 0; stackIndex < pileCount; ++stackIndex) {
			// The overlays receive the combined change flag from the earlier passes of render.
			renderer.drawCardFace(piles[stackIndex], changed, canvas, resources);
		}
	}
	
	protected boolean renderCards(CardRenderer renderer, long time, Canvas canvas, Resources resources) {
		boolean changed = false;
		
		for (int stackIndex = 0; stackIndex < pileCount; ++stackIndex) {
			// Like renderPhase, this accumulates without short-circuit so every pile's top card is
			// drawn.
			changed |= renderer.drawTopCard(piles[stackIndex], cards, time, canvas, resources);
		}
		
		return changed;
	}
	
	public boolean clearAnimations() {
		// Clears pile and card animations outright, including open-ended drags and hides, without
		// waiting for them to end; the result is always false.
		for (int i = 0; i < pileCount; ++i) {
			CardSprite stack = piles[i];
			stack.faceUp = false;
			stack.card = null;
		}
		
		for (int i = 0; i < cardCount; ++i) {
			cards[i].animation.reset();
		}
		
		return false;
	}
	
}
