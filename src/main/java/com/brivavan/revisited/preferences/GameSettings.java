/*
 * Groups the enums that name the choices for game options; only PileLimit carries logic, turning a
 * limit and a count into how many remain.
 */
package com.brivavan.revisited.preferences;

public class GameSettings {
	
	public enum AutoMoveMode {
		NORMAL, ALWAYS, SOMETIMES
	}
	
	public enum DrawCount {
		ONE, THREE
	}
	
	public enum RowCount {
		FOUR, FIVE
	}
	
	public enum PileLimit {
		
		NONE, ONE, TWO, THREE, FOUR, FIVE, UNLIMITED;
		
		/**
		 * Limit minus count, floored at 0. For example, TWO with count 1 gives 1, and with count 3
		 * gives -1, then 0. NONE gives 0 through the default branch, and UNLIMITED gives
		 * UNLIMITED_COUNT whatever the count.
		 */
		public int remainingFor(int count) {
			int result = 0;
			
			switch (this) {
			case ONE:
				result = 1 - count;
				break;
			case TWO:
				result = 2 - count;
				break;
			case THREE:
				result = 3 - count;
				break;
			case FOUR:
				result = 4 - count;
				break;
			case FIVE:
				result = 5 - count;
				break;
			case UNLIMITED:
				result = UNLIMITED_COUNT;
				break;

			default:
				break;
			}
			
			if (result < 0) return 0;
			
			return result;
		}
		
		public static final int UNLIMITED_COUNT = 999;
	}
	
	public enum ClearTarget {
		PYRAMID, ALL_CARDS		
	}
	
	public enum CardRequirement {
		NOTHING, QUEEN, QUEEN_OR_ACE
	}
	
	public enum AcesDealt {
		ONE, ALL
	}
	
	public enum ColorMatch {
		ANY, SAME
	}
	
	public enum KingMoveRule {
		KING, ANY
	}
	
	public enum CountScope {
		ONE, ALL
	}
	
	public enum Answer {
		YES, NO
	}
	
	public enum RedealCount {
		ONE, THREE
	}
	
}
