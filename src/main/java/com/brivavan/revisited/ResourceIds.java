/*
 * Maps names to int constants, grouped into nested holder classes named after Android resource
 * kinds: attributes, booleans, dimensions, drawables, view ids, integers, colours, layouts,
 * animations, strings, styles, styleables and XML. Each scalar member is a public static final int
 * set from a literal, so it is a compile-time constant that the Java compiler copies into every
 * class that reads it. A changed value therefore reaches other classes only once they are
 * recompiled. Each nested class keeps its values in its own band, from 2130903040 in AttrIds up to
 * 2131886081 in XmlIds. The bands do not overlap, so no two constants in the file share a value.
 */
package com.brivavan.revisited;

/**
 * Outer holder that only groups the nested classes. It is final and has no instance members, so it
 * serves purely as a namespace, as in ResourceIds.LayoutIds.layoutA.
 */
public final class ResourceIds {

	/**
	 * Private and empty, so no code outside this class can create an instance. Every nested class
	 * below repeats the same pattern.
	 */
	private ResourceIds() {}

	/**
	 * Attribute constants: 79 fields that together fill every int from 2130903040 to 2130903118
	 * exactly once, with no gaps. In numeric order they run attrLowerA to attrLowerZ (2130903040
	 * to 2130903065), then attrA to attrZ (2130903066 to 2130903091), then attrLowerA0 to
	 * attrLowerZ0 (2130903092 to 2130903117), then attrA0 (2130903118). Declaration order differs
	 * from this, so reading top to bottom does not give ascending values.
	 */
	public static final class AttrIds {
		private AttrIds() {}

		/**
		 * First of the uppercase run, one above attrLowerZ (2130903065). Each later letter adds
		 * one, so attrC is 2130903066 + 2 = 2130903068.
		 */
		public static final int attrA = 2130903066;

		/**
		 * Highest attribute value and the only uppercase name with a 0 suffix. It sits one above
		 * attrLowerZ0 (2130903117) and closes the contiguous band.
		 */
		public static final int attrA0 = 2130903118;

		public static final int attrB = 2130903067;

		public static final int attrC = 2130903068;

		public static final int attrD = 2130903069;

		public static final int attrE = 2130903070;

		public static final int attrF = 2130903071;

		public static final int attrG = 2130903072;

		public static final int attrH = 2130903073;

		public static final int attrI = 2130903074;

		public static final int attrJ = 2130903075;

		public static final int attrK = 2130903076;

		public static final int attrL = 2130903077;

		public static final int attrM = 2130903078;

		public static final int attrN = 2130903079;

		public static final int attrO = 2130903080;

		public static final int attrP = 2130903081;

		public static final int attrQ = 2130903082;

		public static final int attrR = 2130903083;

		public static final int attrS = 2130903084;

		public static final int attrT = 2130903085;

		public static final int attrU = 2130903086;

		public static final int attrV = 2130903087;

		public static final int attrW = 2130903088;

		public static final int attrX = 2130903089;

		public static final int attrY = 2130903090;

		public static final int attrZ = 2130903091;

		/**
		 * Lowest value in AttrIds and the start of the band. The lowercase run climbs by one per
		 * letter up to attrLowerZ at 2130903065.
		 */
		public static final int attrLowerA = 2130903040;

		/**
		 * Start of the 0-suffixed lowercase run, one above attrZ (2130903091). Like the unsuffixed
		 * run it steps by one per letter, so attrLowerB0 is 2130903093.
		 */
		public static final int attrLowerA0 = 2130903092;

		public static final int attrLowerB = 2130903041;

		public static final int attrLowerB0 = 2130903093;

		public static final int attrLowerC = 2130903042;

		public static final int attrLowerC0 = 2130903094;

		public static final int attrLowerD = 2130903043;

		public static final int attrLowerD0 = 2130903095;

		public static final int attrLowerE = 2130903044;

		public static final int attrLowerE0 = 2130903096;

		public static final int attrLowerF = 2130903045;

		public static final int attrLowerF0 = 2130903097;

		public static final int attrLowerG = 2130903046;

		public static final int attrLowerG0 = 2130903098;

		public static final int attrLowerH = 2130903047;

		public static final int attrLowerH0 = 2130903099;

		public static final int attrLowerI = 2130903048;

		public static final int attrLowerI0 = 2130903100;

		public static final int attrLowerJ = 2130903049;

		public static final int attrLowerJ0 = 2130903101;

		public static final int attrLowerK = 2130903050;

		public static final int attrLowerK0 = 2130903102;

		public static final int attrLowerL = 2130903051;

		public static final int attrLowerL0 = 2130903103;

		public static final int attrLowerM = 2130903052;

		public static final int attrLowerM0 = 2130903104;

		public static final int attrLowerN = 2130903053;

		public static final int attrLowerN0 = 2130903105;

		public static final int attrLowerO = 2130903054;

		public static final int attrLowerO0 = 2130903106;

		public static final int attrLowerP = 2130903055;

		public static final int attrLowerP0 = 2130903107;

		public static final int attrLowerQ = 2130903056;

		public static final int attrLowerQ0 = 2130903108;

		public static final int attrLowerR = 2130903057;

		public static final int attrLowerR0 = 2130903109;

		public static final int attrLowerS = 2130903058;

		public static final int attrLowerS0 = 2130903110;

		public static final int attrLowerT = 2130903059;

		public static final int attrLowerT0 = 2130903111;

		public static final int attrLowerU = 2130903060;

		public static final int attrLowerU0 = 2130903112;

		public static final int attrLowerV = 2130903061;

		public static final int attrLowerV0 = 2130903113;

		public static final int attrLowerW = 2130903062;

		public static final int attrLowerW0 = 2130903114;

		public static final int attrLowerX = 2130903063;

		public static final int attrLowerX0 = 2130903115;

		public static final int attrLowerY = 2130903064;

		public static final int attrLowerY0 = 2130903116;

		public static final int attrLowerZ = 2130903065;

		/**
		 * End of the 0-suffixed lowercase run: attrLowerA0 at 2130903092 plus 25 letters gives
		 * 2130903117. Only attrA0 lies above it.
		 */
		public static final int attrLowerZ0 = 2130903117;

	}

	/**
	 * Two boolean constants, eleven apart (2131099691 and 2131099702). The band is not contiguous,
	 * so neither value can be inferred from the other.
	 */
	public static final class BoolIds {
		private BoolIds() {}

		public static final int boolA = 2131099691;

		public static final int boolB = 2131099702;

	}

	/**
	 * Seven dimension constants in three runs. dimenA to dimenC are 2131165265 to 2131165267,
	 * dimenD to dimenF are 2131165299 to 2131165301, and dimenG stands alone at 2131165306.
	 */
	public static final class DimenIds {
		private DimenIds() {}

		public static final int dimenA = 2131165265;

		public static final int dimenB = 2131165266;

		public static final int dimenC = 2131165267;

		/**
		 * Start of the second run, 32 above dimenC (2131165267 + 32 = 2131165299). The values
		 * skipped between the runs belong to no constant in this class.
		 */
		public static final int dimenD = 2131165299;

		public static final int dimenE = 2131165300;

		public static final int dimenF = 2131165301;

		/**
		 * Five above dimenF (2131165301 + 5 = 2131165306), so it is not part of the dimenD to
		 * dimenF run.
		 */
		public static final int dimenG = 2131165306;

	}

	/**
	 * Drawable constants, all distinct, spread over several runs between 2131230799 and
	 * 2131230900. The lowercase unsuffixed names hold the lowest values, the uppercase names come
	 * next, and the 0-suffixed names take the highest values, ending with drawableLowerT0. Only
	 * lowercase letters A to T have a 0-suffixed partner; drawableLowerU to drawableLowerZ have
	 * none.
	 */
	public static final class DrawableIds {
		private DrawableIds() {}

		/**
		 * drawableA to drawableR rise by one per letter, so drawableR is 2131230833 + 17 =
		 * 2131230850. drawableA is also one above drawableLowerZ (2131230832).
		 */
		public static final int drawableA = 2131230833;

		public static final int drawableB = 2131230834;

		public static final int drawableC = 2131230835;

		public static final int drawableD = 2131230836;

		public static final int drawableE = 2131230837;

		public static final int drawableF = 2131230838;

		public static final int drawableG = 2131230839;

		public static final int drawableH = 2131230840;

		public static final int drawableI = 2131230841;

		public static final int drawableJ = 2131230842;

		public static final int drawableK = 2131230843;

		public static final int drawableL = 2131230844;

		public static final int drawableM = 2131230845;

		public static final int drawableN = 2131230846;

		public static final int drawableO = 2131230847;

		public static final int drawableP = 2131230848;

		public static final int drawableQ = 2131230849;

		public static final int drawableR = 2131230850;

		/**
		 * Gap of six after drawableR: 2131230850 is followed by 2131230857. The run then climbs by
		 * one per letter to drawableZ at 2131230864.
		 */
		public static final int drawableS = 2131230857;

		public static final int drawableT = 2131230858;

		public static final int drawableU = 2131230859;

		public static final int drawableV = 2131230860;

		public static final int drawableW = 2131230861;

		public static final int drawableX = 2131230862;

		public static final int drawableY = 2131230863;

		public static final int drawableZ = 2131230864;

		/**
		 * Lowest drawable value. drawableLowerA to drawableLowerI run from 2131230799 to
		 * 2131230807, after which the lowercase run jumps.
		 */
		public static final int drawableLowerA = 2131230799;

		/**
		 * Directly above drawableZ (2131230864 + 1). The next 0-suffixed name, drawableLowerB0,
		 * jumps to 2131230879, so from here the 0-suffixed values are not one per letter.
		 */
		public static final int drawableLowerA0 = 2131230865;

		public static final int drawableLowerB = 2131230800;

		public static final int drawableLowerB0 = 2131230879;

		public static final int drawableLowerC = 2131230801;

		public static final int drawableLowerC0 = 2131230880;

		public static final int drawableLowerD = 2131230802;

		public static final int drawableLowerD0 = 2131230881;

		public static final int drawableLowerE = 2131230803;

		public static final int drawableLowerE0 = 2131230882;

		public static final int drawableLowerF = 2131230804;

		public static final int drawableLowerF0 = 2131230883;

		public static final int drawableLowerG = 2131230805;

		public static final int drawableLowerG0 = 2131230884;

		public static final int drawableLowerH = 2131230806;

		public static final int drawableLowerH0 = 2131230885;

		public static final int drawableLowerI = 2131230807;

		public static final int drawableLowerI0 = 2131230886;

		/**
		 * The lowercase run resumes here after skipping 2131230808 to 2131230815. drawableLowerJ
		 * to drawableLowerZ then climb by one to 2131230832.
		 */
		public static final int drawableLowerJ = 2131230816;

		/**
		 * Skips 2131230887 after drawableLowerI0 (2131230886). From here the run is contiguous
		 * again up to drawableLowerS0 at 2131230897.
		 */
		public static final int drawableLowerJ0 = 2131230888;

		public static final int drawableLowerK = 2131230817;

		public static final int drawableLowerK0 = 2131230889;

		public static final int drawableLowerL = 2131230818;

		public static final int drawableLowerL0 = 2131230890;

		public static final int drawableLowerM = 2131230819;

		public static final int drawableLowerM0 = 2131230891;

		public static final int drawableLowerN = 2131230820;

		public static final int drawableLowerN0 = 2131230892;

		public static final int drawableLowerO = 2131230821;

		public static final int drawableLowerO0 = 2131230893;

		public static final int drawableLowerP = 2131230822;

		public static final int drawableLowerP0 = 2131230894;

		public static final int drawableLowerQ = 2131230823;

		public static final int drawableLowerQ0 = 2131230895;

		public static final int drawableLowerR = 2131230824;

		public static final int drawableLowerR0 = 2131230896;

		public static final int drawableLowerS = 2131230825;

		public static final int drawableLowerS0 = 2131230897;

		public static final int drawableLowerT = 2131230826;

		/**
		 * Last and highest drawable value, three above drawableLowerS0 (2131230897 + 3 =
		 * 2131230900).
		 */
		public static final int drawableLowerT0 = 2131230900;

		/**
		 * From here to drawableLowerZ no 0-suffixed name exists in this class, unlike letters A to
		 * T.
		 */
		public static final int drawableLowerU = 2131230827;

		public static final int drawableLowerV = 2131230828;

		public static final int drawableLowerW = 2131230829;

		public static final int drawableLowerX = 2131230830;

		public static final int drawableLowerY = 2131230831;

		public static final int drawableLowerZ = 2131230832;

	}

	/**
	 * View-id constants from idLowerA at 2131296257 to idN0 at 2131296538. The values are distinct
	 * but broken into many short runs, such as idLowerF to idLowerJ (2131296264 to 2131296268) and
	 * idLowerK to idLowerT (2131296272 to 2131296281). Every 0-suffixed name sits above every
	 * unsuffixed one: the lowercase 0 names start at 2131296436 and the uppercase 0 names at
	 * 2131296510.
	 */
	public static final class IdIds {
		private IdIds() {}

		/**
		 * idA to idK form one run, 2131296356 to 2131296366, directly above idLowerZ at
		 * 2131296355.
		 */
		public static final int idA = 2131296356;

		/**
		 * First uppercase 0-suffixed value, one above idLowerZ0 (2131296509). idA0 to idD0 run to
		 * 2131296513, and idE0 then skips one to 2131296515.
		 */
		public static final int idA0 = 2131296510;

		public static final int idB = 2131296357;

		public static final int idB0 = 2131296511;

		public static final int idC = 2131296358;

		public static final int idC0 = 2131296512;

		public static final int idD = 2131296359;

		public static final int idD0 = 2131296513;

		public static final int idE = 2131296360;

		public static final int idE0 = 2131296515;

		public static final int idF = 2131296361;

		public static final int idF0 = 2131296516;

		public static final int idG = 2131296362;

		public static final int idG0 = 2131296517;

		public static final int idH = 2131296363;

		public static final int idH0 = 2131296518;

		public static final int idI = 2131296364;

		public static final int idI0 = 2131296519;

		public static final int idJ = 2131296365;

		public static final int idJ0 = 2131296523;

		public static final int idK = 2131296366;

		public static final int idK0 = 2131296524;

		/**
		 * idL opens a new run 24 above idK (2131296366 + 24 = 2131296390) that reaches idO at
		 * 2131296393. idP then skips one to 2131296395.
		 */
		public static final int idL = 2131296390;

		public static final int idL0 = 2131296527;

		public static final int idM = 2131296391;

		public static final int idM0 = 2131296528;

		public static final int idN = 2131296392;

		/**
		 * Highest value in IdIds, ten above idM0 (2131296528 + 10 = 2131296538).
		 */
		public static final int idN0 = 2131296538;

		/**
		 * From idO to idZ the uppercase names have no 0-suffixed partner, unlike idA to idN.
		 */
		public static final int idO = 2131296393;

		public static final int idP = 2131296395;

		public static final int idQ = 2131296403;

		public static final int idR = 2131296404;

		public static final int idS = 2131296405;

		/**
		 * idT stands alone between its neighbours: idS is 2131296405, idT is 2131296411 and idU is
		 * 2131296426.
		 */
		public static final int idT = 2131296411;

		public static final int idU = 2131296426;

		public static final int idV = 2131296428;

		public static final int idW = 2131296429;

		public static final int idX = 2131296433;

		public static final int idY = 2131296434;

		public static final int idZ = 2131296435;

		/**
		 * Lowest value in IdIds. idLowerA to idLowerC run 2131296257 to 2131296259, after which
		 * idLowerD and idLowerE each skip one value (2131296261, 2131296263).
		 */
		public static final int idLowerA = 2131296257;

		/**
		 * First 0-suffixed id, one above idZ (2131296435). idLowerB0 then jumps to 2131296444.
		 */
		public static final int idLowerA0 = 2131296436;

		public static final int idLowerB = 2131296258;

		public static final int idLowerB0 = 2131296444;

		public static final int idLowerC = 2131296259;

		/**
		 * Jumps from idLowerB0 (2131296444) to 2131296467. idLowerC0 to idLowerH0 then run to
		 * 2131296472.
		 */
		public static final int idLowerC0 = 2131296467;

		public static final int idLowerD = 2131296261;

		public static final int idLowerD0 = 2131296468;

		public static final int idLowerE = 2131296263;

		public static final int idLowerE0 = 2131296469;

		public static final int idLowerF = 2131296264;

		public static final int idLowerF0 = 2131296470;

		public static final int idLowerG = 2131296265;

		public static final int idLowerG0 = 2131296471;

		public static final int idLowerH = 2131296266;

		public static final int idLowerH0 = 2131296472;

		public static final int idLowerI = 2131296267;

		/**
		 * Skips three values after idLowerH0: 2131296472 is followed by 2131296476. The run
		 * continues to idLowerO0 at 2131296482.
		 */
		public static final int idLowerI0 = 2131296476;

		public static final int idLowerJ = 2131296268;

		public static final int idLowerJ0 = 2131296477;

		public static final int idLowerK = 2131296272;

		public static final int idLowerK0 = 2131296478;

		public static final int idLowerL = 2131296273;

		public static final int idLowerL0 = 2131296479;

		public static final int idLowerM = 2131296274;

		public static final int idLowerM0 = 2131296480;

		public static final int idLowerN = 2131296275;

		public static final int idLowerN0 = 2131296481;

		public static final int idLowerO = 2131296276;

		public static final int idLowerO0 = 2131296482;

		public static final int idLowerP = 2131296277;

		/**
		 * Jump of 15 from idLowerO0 (2131296482 + 15 = 2131296497). idLowerP0 to idLowerX0 run to
		 * 2131296505, and idLowerY0 then skips two to 2131296508.
		 */
		public static final int idLowerP0 = 2131296497;

		public static final int idLowerQ = 2131296278;

		public static final int idLowerQ0 = 2131296498;

		public static final int idLowerR = 2131296279;

		public static final int idLowerR0 = 2131296499;

		public static final int idLowerS = 2131296280;

		public static final int idLowerS0 = 2131296500;

		public static final int idLowerT = 2131296281;

		public static final int idLowerT0 = 2131296501;

		/**
		 * Large jump from idLowerT (2131296281) to 2131296343. idLowerU and idLowerV are
		 * consecutive, and idLowerW then skips one to 2131296346.
		 */
		public static final int idLowerU = 2131296343;

		public static final int idLowerU0 = 2131296502;

		public static final int idLowerV = 2131296344;

		public static final int idLowerV0 = 2131296503;

		public static final int idLowerW = 2131296346;

		public static final int idLowerW0 = 2131296504;

		public static final int idLowerX = 2131296347;

		public static final int idLowerX0 = 2131296505;

		public static final int idLowerY = 2131296354;

		public static final int idLowerY0 = 2131296508;

		public static final int idLowerZ = 2131296355;

		public static final int idLowerZ0 = 2131296509;

	}

	/**
	 * A single integer constant, 2131361796. With one member, the band has no runs or gaps to
	 * track.
	 */
	public static final class IntegerIds {
		private IntegerIds() {}

		/**
		 * Like every int field in this file, this is a constant expression, so Java also allows it
		 * as a switch case label.
		 */
		public static final int integerA = 2131361796;

	}

	/**
	 * Twenty colour constants between 2131492892 and 2131492933, in runs. colorA and colorB are
	 * consecutive, colorC to colorE follow after one skipped value, colorF stands alone, colorG to
	 * colorM run 2131492919 to 2131492925, and colorN to colorT run 2131492927 to 2131492933.
	 */
	public static final class ColorIds {
		private ColorIds() {}

		public static final int colorA = 2131492892;

		public static final int colorB = 2131492893;

		/**
		 * Skips 2131492894 after colorB, so colorC to colorE are 2131492895 to 2131492897.
		 */
		public static final int colorC = 2131492895;

		public static final int colorD = 2131492896;

		public static final int colorE = 2131492897;

		/**
		 * Isolated value, 18 above colorE (2131492897 + 18 = 2131492915) and four below colorG.
		 */
		public static final int colorF = 2131492915;

		public static final int colorG = 2131492919;

		public static final int colorH = 2131492920;

		public static final int colorI = 2131492921;

		public static final int colorJ = 2131492922;

		public static final int colorK = 2131492923;

		public static final int colorL = 2131492924;

		public static final int colorM = 2131492925;

		/**
		 * Skips 2131492926 after colorM. colorN to colorT then climb by one, so colorT is
		 * 2131492927 + 6 = 2131492933.
		 */
		public static final int colorN = 2131492927;

		public static final int colorO = 2131492928;

		public static final int colorP = 2131492929;

		public static final int colorQ = 2131492930;

		public static final int colorR = 2131492931;

		public static final int colorS = 2131492932;

		public static final int colorT = 2131492933;

	}

	/**
	 * Twenty-six layout constants with no gaps. Here declaration order and numeric order agree.
	 */
	public static final class LayoutIds {
		private LayoutIds() {}

		/**
		 * Base of the layout run: each later letter adds one, so layoutZ is 2131558400 + 25 =
		 * 2131558425.
		 */
		public static final int layoutA = 2131558400;

		public static final int layoutB = 2131558401;

		public static final int layoutC = 2131558402;

		public static final int layoutD = 2131558403;

		public static final int layoutE = 2131558404;

		public static final int layoutF = 2131558405;

		public static final int layoutG = 2131558406;

		public static final int layoutH = 2131558407;

		public static final int layoutI = 2131558408;

		public static final int layoutJ = 2131558409;

		public static final int layoutK = 2131558410;

		public static final int layoutL = 2131558411;

		public static final int layoutM = 2131558412;

		public static final int layoutN = 2131558413;

		public static final int layoutO = 2131558414;

		public static final int layoutP = 2131558415;

		public static final int layoutQ = 2131558416;

		public static final int layoutR = 2131558417;

		public static final int layoutS = 2131558418;

		public static final int layoutT = 2131558419;

		public static final int layoutU = 2131558420;

		public static final int layoutV = 2131558421;

		public static final int layoutW = 2131558422;

		public static final int layoutX = 2131558423;

		public static final int layoutY = 2131558424;

		public static final int layoutZ = 2131558425;

	}

	/**
	 * Six animation constants, contiguous from animA at 2131623936 to animF at 2131623941,
	 * declared in ascending order.
	 */
	public static final class AnimIds {
		private AnimIds() {}

		public static final int animA = 2131623936;

		public static final int animB = 2131623937;

		public static final int animC = 2131623938;

		public static final int animD = 2131623939;

		public static final int animE = 2131623940;

		public static final int animF = 2131623941;

	}

	/**
	 * String constants, the largest group, spanning 2131689499 (stringLowerA) to 2131690014
	 * (stringL8). Values come in bands of about 26, one per letter, alternating lowercase and
	 * uppercase: stringLowerA to stringLowerZ from 2131689499, stringA to stringZ from 2131689533,
	 * stringLowerA0 to stringLowerZ0 from 2131689559, stringA0 to stringZ0 from 2131689585, and so
	 * on for each digit suffix. Every lowercase letter reaches suffix 8, but uppercase names stop
	 * at 8 for A to L and at 7 for M to Z.
	 */
	public static final class StringIds {
		private StringIds() {}

		/**
		 * stringA to stringZ run without gaps, 2131689533 to 2131689558. Within a letter, the
		 * uppercase digit suffixes step by 52, one lowercase band plus one uppercase band. So
		 * stringA0 is 2131689533 + 52 = 2131689585 and stringA1 is 2131689637.
		 */
		public static final int stringA = 2131689533;

		public static final int stringA0 = 2131689585;

		public static final int stringA1 = 2131689637;

		public static final int stringA2 = 2131689689;

		public static final int stringA3 = 2131689741;

		public static final int stringA4 = 2131689793;

		public static final int stringA5 = 2131689845;

		public static final int stringA6 = 2131689897;

		/**
		 * The step of 52 holds up to suffix 7 for letters A to T: stringA6 at 2131689897 + 52 =
		 * 2131689949.
		 */
		public static final int stringA7 = 2131689949;

		/**
		 * Suffix 8 breaks the step. stringA8 is 54 above stringA7 (2131689949 + 54 = 2131690003),
		 * because the uppercase 7 band and the lowercase 8 band each span 27 values with one
		 * unused. Values cannot be derived reliably from a neighbouring suffix.
		 */
		public static final int stringA8 = 2131690003;

		public static final int stringB = 2131689534;

		public static final int stringB0 = 2131689586;

		public static final int stringB1 = 2131689638;

		public static final int stringB2 = 2131689690;

		public static final int stringB3 = 2131689742;

		public static final int stringB4 = 2131689794;

		public static final int stringB5 = 2131689846;

		public static final int stringB6 = 2131689898;

		public static final int stringB7 = 2131689950;

		public static final int stringB8 = 2131690004;

		public static final int stringC = 2131689535;

		public static final int stringC0 = 2131689587;

		public static final int stringC1 = 2131689639;

		public static final int stringC2 = 2131689691;

		public static final int stringC3 = 2131689743;

		public static final int stringC4 = 2131689795;

		public static final int stringC5 = 2131689847;

		public static final int stringC6 = 2131689899;

		public static final int stringC7 = 2131689951;

		public static final int stringC8 = 2131690005;

		public static final int stringD = 2131689536;

		public static final int stringD0 = 2131689588;

		public static final int stringD1 = 2131689640;

		public static final int stringD2 = 2131689692;

		public static final int stringD3 = 2131689744;

		public static final int stringD4 = 2131689796;

		public static final int stringD5 = 2131689848;

		public static final int stringD6 = 2131689900;

		public static final int stringD7 = 2131689952;

		public static final int stringD8 = 2131690006;

		public static final int stringE = 2131689537;

		public static final int stringE0 = 2131689589;

		public static final int stringE1 = 2131689641;

		public static final int stringE2 = 2131689693;

		public static final int stringE3 = 2131689745;

		public static final int stringE4 = 2131689797;

		public static final int stringE5 = 2131689849;

		public static final int stringE6 = 2131689901;

		public static final int stringE7 = 2131689953;

		public static final int stringE8 = 2131690007;

		public static final int stringF = 2131689538;

		public static final int stringF0 = 2131689590;

		public static final int stringF1 = 2131689642;

		public static final int stringF2 = 2131689694;

		public static final int stringF3 = 2131689746;

		public static final int stringF4 = 2131689798;

		public static final int stringF5 = 2131689850;

		public static final int stringF6 = 2131689902;

		public static final int stringF7 = 2131689954;

		public static final int stringF8 = 2131690008;

		public static final int stringG = 2131689539;

		public static final int stringG0 = 2131689591;

		public static final int stringG1 = 2131689643;

		public static final int stringG2 = 2131689695;

		public static final int stringG3 = 2131689747;

		public static final int stringG4 = 2131689799;

		public static final int stringG5 = 2131689851;

		public static final int stringG6 = 2131689903;

		public static final int stringG7 = 2131689955;

		public static final int stringG8 = 2131690009;

		public static final int stringH = 2131689540;

		public static final int stringH0 = 2131689592;

		public static final int stringH1 = 2131689644;

		public static final int stringH2 = 2131689696;

		public static final int stringH3 = 2131689748;

		public static final int stringH4 = 2131689800;

		public static final int stringH5 = 2131689852;

		public static final int stringH6 = 2131689904;

		public static final int stringH7 = 2131689956;

		public static final int stringH8 = 2131690010;

		public static final int stringI = 2131689541;

		public static final int stringI0 = 2131689593;

		public static final int stringI1 = 2131689645;

		public static final int stringI2 = 2131689697;

		public static final int stringI3 = 2131689749;

		public static final int stringI4 = 2131689801;

		public static final int stringI5 = 2131689853;

		public static final int stringI6 = 2131689905;

		public static final int stringI7 = 2131689957;

		public static final int stringI8 = 2131690011;

		public static final int stringJ = 2131689542;

		public static final int stringJ0 = 2131689594;

		public static final int stringJ1 = 2131689646;

		public static final int stringJ2 = 2131689698;

		public static final int stringJ3 = 2131689750;

		public static final int stringJ4 = 2131689802;

		public static final int stringJ5 = 2131689854;

		public static final int stringJ6 = 2131689906;

		public static final int stringJ7 = 2131689958;

		public static final int stringJ8 = 2131690012;

		public static final int stringK = 2131689543;

		public static final int stringK0 = 2131689595;

		public static final int stringK1 = 2131689647;

		public static final int stringK2 = 2131689699;

		public static final int stringK3 = 2131689751;

		public static final int stringK4 = 2131689803;

		public static final int stringK5 = 2131689855;

		public static final int stringK6 = 2131689907;

		public static final int stringK7 = 2131689959;

		public static final int stringK8 = 2131690013;

		public static final int stringL = 2131689544;

		public static final int stringL0 = 2131689596;

		public static final int stringL1 = 2131689648;

		public static final int stringL2 = 2131689700;

		public static final int stringL3 = 2131689752;

		public static final int stringL4 = 2131689804;

		public static final int stringL5 = 2131689856;

		public static final int stringL6 = 2131689908;

		public static final int stringL7 = 2131689960;

		public static final int stringL8 = 2131690014;

		/**
		 * From stringM onward the uppercase letters stop at suffix 7. The only 8-suffixed
		 * uppercase names are stringA8 to stringL8, 2131690003 to 2131690014.
		 */
		public static final int stringM = 2131689545;

		public static final int stringM0 = 2131689597;

		public static final int stringM1 = 2131689649;

		public static final int stringM2 = 2131689701;

		public static final int stringM3 = 2131689753;

		public static final int stringM4 = 2131689805;

		public static final int stringM5 = 2131689857;

		public static final int stringM6 = 2131689909;

		public static final int stringM7 = 2131689961;

		public static final int stringN = 2131689546;

		public static final int stringN0 = 2131689598;

		public static final int stringN1 = 2131689650;

		public static final int stringN2 = 2131689702;

		public static final int stringN3 = 2131689754;

		public static final int stringN4 = 2131689806;

		public static final int stringN5 = 2131689858;

		public static final int stringN6 = 2131689910;

		public static final int stringN7 = 2131689962;

		public static final int stringO = 2131689547;

		public static final int stringO0 = 2131689599;

		public static final int stringO1 = 2131689651;

		public static final int stringO2 = 2131689703;

		public static final int stringO3 = 2131689755;

		public static final int stringO4 = 2131689807;

		public static final int stringO5 = 2131689859;

		public static final int stringO6 = 2131689911;

		public static final int stringO7 = 2131689963;

		public static final int stringP = 2131689548;

		public static final int stringP0 = 2131689600;

		public static final int stringP1 = 2131689652;

		public static final int stringP2 = 2131689704;

		public static final int stringP3 = 2131689756;

		public static final int stringP4 = 2131689808;

		public static final int stringP5 = 2131689860;

		public static final int stringP6 = 2131689912;

		public static final int stringP7 = 2131689964;

		public static final int stringQ = 2131689549;

		public static final int stringQ0 = 2131689601;

		public static final int stringQ1 = 2131689653;

		public static final int stringQ2 = 2131689705;

		public static final int stringQ3 = 2131689757;

		public static final int stringQ4 = 2131689809;

		public static final int stringQ5 = 2131689861;

		public static final int stringQ6 = 2131689913;

		public static final int stringQ7 = 2131689965;

		public static final int stringR = 2131689550;

		public static final int stringR0 = 2131689602;

		public static final int stringR1 = 2131689654;

		public static final int stringR2 = 2131689706;

		public static final int stringR3 = 2131689758;

		public static final int stringR4 = 2131689810;

		public static final int stringR5 = 2131689862;

		public static final int stringR6 = 2131689914;

		public static final int stringR7 = 2131689966;

		public static final int stringS = 2131689551;

		public static final int stringS0 = 2131689603;

		public static final int stringS1 = 2131689655;

		public static final int stringS2 = 2131689707;

		public static final int stringS3 = 2131689759;

		public static final int stringS4 = 2131689811;

		public static final int stringS5 = 2131689863;

		public static final int stringS6 = 2131689915;

		public static final int stringS7 = 2131689967;

		public static final int stringT = 2131689552;

		public static final int stringT0 = 2131689604;

		public static final int stringT1 = 2131689656;

		public static final int stringT2 = 2131689708;

		public static final int stringT3 = 2131689760;

		public static final int stringT4 = 2131689812;

		public static final int stringT5 = 2131689864;

		public static final int stringT6 = 2131689916;

		public static final int stringT7 = 2131689968;

		public static final int stringU = 2131689553;

		public static final int stringU0 = 2131689605;

		public static final int stringU1 = 2131689657;

		public static final int stringU2 = 2131689709;

		public static final int stringU3 = 2131689761;

		public static final int stringU4 = 2131689813;

		public static final int stringU5 = 2131689865;

		public static final int stringU6 = 2131689917;

		/**
		 * First break in the uppercase 7 band: stringT7 is 2131689968 and stringU7 is 2131689970.
		 * For U to Z the step from suffix 6 is therefore 53 rather than 52 (2131689917 + 53 =
		 * 2131689970).
		 */
		public static final int stringU7 = 2131689970;

		public static final int stringV = 2131689554;

		public static final int stringV0 = 2131689606;

		public static final int stringV1 = 2131689658;

		public static final int stringV2 = 2131689710;

		public static final int stringV3 = 2131689762;

		public static final int stringV4 = 2131689814;

		public static final int stringV5 = 2131689866;

		public static final int stringV6 = 2131689918;

		public static final int stringV7 = 2131689971;

		public static final int stringW = 2131689555;

		public static final int stringW0 = 2131689607;

		public static final int stringW1 = 2131689659;

		public static final int stringW2 = 2131689711;

		public static final int stringW3 = 2131689763;

		public static final int stringW4 = 2131689815;

		public static final int stringW5 = 2131689867;

		public static final int stringW6 = 2131689919;

		public static final int stringW7 = 2131689972;

		public static final int stringX = 2131689556;

		public static final int stringX0 = 2131689608;

		public static final int stringX1 = 2131689660;

		public static final int stringX2 = 2131689712;

		public static final int stringX3 = 2131689764;

		public static final int stringX4 = 2131689816;

		public static final int stringX5 = 2131689868;

		public static final int stringX6 = 2131689920;

		public static final int stringX7 = 2131689973;

		public static final int stringY = 2131689557;

		public static final int stringY0 = 2131689609;

		public static final int stringY1 = 2131689661;

		public static final int stringY2 = 2131689713;

		public static final int stringY3 = 2131689765;

		public static final int stringY4 = 2131689817;

		public static final int stringY5 = 2131689869;

		public static final int stringY6 = 2131689921;

		public static final int stringY7 = 2131689974;

		public static final int stringZ = 2131689558;

		public static final int stringZ0 = 2131689610;

		public static final int stringZ1 = 2131689662;

		public static final int stringZ2 = 2131689714;

		public static final int stringZ3 = 2131689766;

		public static final int stringZ4 = 2131689818;

		public static final int stringZ5 = 2131689870;

		public static final int stringZ6 = 2131689922;

		public static final int stringZ7 = 2131689975;

		/**
		 * Lowest string value. The unsuffixed lowercase run is not contiguous: stringLowerA to
		 * stringLowerD are 2131689499 to 2131689502, stringLowerE skips to 2131689504, and
		 * stringLowerG jumps to 2131689513.
		 */
		public static final int stringLowerA = 2131689499;

		/**
		 * stringLowerA0 to stringLowerZ0 fill 2131689559 to 2131689584 with no gaps, starting one
		 * above stringZ. Each later lowercase digit band up to 7 also spans exactly 26 values.
		 */
		public static final int stringLowerA0 = 2131689559;

		public static final int stringLowerA1 = 2131689611;

		public static final int stringLowerA2 = 2131689663;

		public static final int stringLowerA3 = 2131689715;

		public static final int stringLowerA4 = 2131689767;

		public static final int stringLowerA5 = 2131689819;

		public static final int stringLowerA6 = 2131689871;

		public static final int stringLowerA7 = 2131689923;

		/**
		 * Start of the lowercase 8 band, one above stringZ7 (2131689975).
		 */
		public static final int stringLowerA8 = 2131689976;

		public static final int stringLowerB = 2131689500;

		public static final int stringLowerB0 = 2131689560;

		public static final int stringLowerB1 = 2131689612;

		public static final int stringLowerB2 = 2131689664;

		public static final int stringLowerB3 = 2131689716;

		public static final int stringLowerB4 = 2131689768;

		public static final int stringLowerB5 = 2131689820;

		public static final int stringLowerB6 = 2131689872;

		public static final int stringLowerB7 = 2131689924;

		public static final int stringLowerB8 = 2131689977;

		public static final int stringLowerC = 2131689501;

		public static final int stringLowerC0 = 2131689561;

		public static final int stringLowerC1 = 2131689613;

		public static final int stringLowerC2 = 2131689665;

		public static final int stringLowerC3 = 2131689717;

		public static final int stringLowerC4 = 2131689769;

		public static final int stringLowerC5 = 2131689821;

		public static final int stringLowerC6 = 2131689873;

		public static final int stringLowerC7 = 2131689925;

		public static final int stringLowerC8 = 2131689978;

		public static final int stringLowerD = 2131689502;

		public static final int stringLowerD0 = 2131689562;

		public static final int stringLowerD1 = 2131689614;

		public static final int stringLowerD2 = 2131689666;

		public static final int stringLowerD3 = 2131689718;

		public static final int stringLowerD4 = 2131689770;

		public static final int stringLowerD5 = 2131689822;

		public static final int stringLowerD6 = 2131689874;

		public static final int stringLowerD7 = 2131689926;

		public static final int stringLowerD8 = 2131689979;

		/**
		 * Skips 2131689503 after stringLowerD (2131689502).
		 */
		public static final int stringLowerE = 2131689504;

		public static final int stringLowerE0 = 2131689563;

		public static final int stringLowerE1 = 2131689615;

		public static final int stringLowerE2 = 2131689667;

		public static final int stringLowerE3 = 2131689719;

		public static final int stringLowerE4 = 2131689771;

		public static final int stringLowerE5 = 2131689823;

		public static final int stringLowerE6 = 2131689875;

		public static final int stringLowerE7 = 2131689927;

		public static final int stringLowerE8 = 2131689980;

		public static final int stringLowerF = 2131689505;

		public static final int stringLowerF0 = 2131689564;

		public static final int stringLowerF1 = 2131689616;

		public static final int stringLowerF2 = 2131689668;

		public static final int stringLowerF3 = 2131689720;

		public static final int stringLowerF4 = 2131689772;

		public static final int stringLowerF5 = 2131689824;

		public static final int stringLowerF6 = 2131689876;

		public static final int stringLowerF7 = 2131689928;

		public static final int stringLowerF8 = 2131689981;

		/**
		 * Eight above stringLowerF (2131689505 + 8 = 2131689513). From here to stringLowerZ at
		 * 2131689532 the run is contiguous.
		 */
		public static final int stringLowerG = 2131689513;

		public static final int stringLowerG0 = 2131689565;

		public static final int stringLowerG1 = 2131689617;

		public static final int stringLowerG2 = 2131689669;

		public static final int stringLowerG3 = 2131689721;

		public static final int stringLowerG4 = 2131689773;

		public static final int stringLowerG5 = 2131689825;

		public static final int stringLowerG6 = 2131689877;

		public static final int stringLowerG7 = 2131689929;

		public static final int stringLowerG8 = 2131689982;

		public static final int stringLowerH = 2131689514;

		public static final int stringLowerH0 = 2131689566;

		public static final int stringLowerH1 = 2131689618;

		public static final int stringLowerH2 = 2131689670;

		public static final int stringLowerH3 = 2131689722;

		public static final int stringLowerH4 = 2131689774;

		public static final int stringLowerH5 = 2131689826;

		public static final int stringLowerH6 = 2131689878;

		public static final int stringLowerH7 = 2131689930;

		/**
		 * Skips 2131689983 after stringLowerG8 (2131689982). From stringLowerH8 the band is
		 * contiguous up to stringLowerZ8.
		 */
		public static final int stringLowerH8 = 2131689984;

		public static final int stringLowerI = 2131689515;

		public static final int stringLowerI0 = 2131689567;

		public static final int stringLowerI1 = 2131689619;

		public static final int stringLowerI2 = 2131689671;

		public static final int stringLowerI3 = 2131689723;

		public static final int stringLowerI4 = 2131689775;

		public static final int stringLowerI5 = 2131689827;

		public static final int stringLowerI6 = 2131689879;

		public static final int stringLowerI7 = 2131689931;

		public static final int stringLowerI8 = 2131689985;

		public static final int stringLowerJ = 2131689516;

		public static final int stringLowerJ0 = 2131689568;

		public static final int stringLowerJ1 = 2131689620;

		public static final int stringLowerJ2 = 2131689672;

		public static final int stringLowerJ3 = 2131689724;

		public static final int stringLowerJ4 = 2131689776;

		public static final int stringLowerJ5 = 2131689828;

		public static final int stringLowerJ6 = 2131689880;

		public static final int stringLowerJ7 = 2131689932;

		public static final int stringLowerJ8 = 2131689986;

		public static final int stringLowerK = 2131689517;

		public static final int stringLowerK0 = 2131689569;

		public static final int stringLowerK1 = 2131689621;

		public static final int stringLowerK2 = 2131689673;

		public static final int stringLowerK3 = 2131689725;

		public static final int stringLowerK4 = 2131689777;

		public static final int stringLowerK5 = 2131689829;

		public static final int stringLowerK6 = 2131689881;

		public static final int stringLowerK7 = 2131689933;

		public static final int stringLowerK8 = 2131689987;

		public static final int stringLowerL = 2131689518;

		public static final int stringLowerL0 = 2131689570;

		public static final int stringLowerL1 = 2131689622;

		public static final int stringLowerL2 = 2131689674;

		public static final int stringLowerL3 = 2131689726;

		public static final int stringLowerL4 = 2131689778;

		public static final int stringLowerL5 = 2131689830;

		public static final int stringLowerL6 = 2131689882;

		public static final int stringLowerL7 = 2131689934;

		public static final int stringLowerL8 = 2131689988;

		public static final int stringLowerM = 2131689519;

		public static final int stringLowerM0 = 2131689571;

		public static final int stringLowerM1 = 2131689623;

		public static final int stringLowerM2 = 2131689675;

		public static final int stringLowerM3 = 2131689727;

		public static final int stringLowerM4 = 2131689779;

		public static final int stringLowerM5 = 2131689831;

		public static final int stringLowerM6 = 2131689883;

		public static final int stringLowerM7 = 2131689935;

		public static final int stringLowerM8 = 2131689989;

		public static final int stringLowerN = 2131689520;

		public static final int stringLowerN0 = 2131689572;

		public static final int stringLowerN1 = 2131689624;

		public static final int stringLowerN2 = 2131689676;

		public static final int stringLowerN3 = 2131689728;

		public static final int stringLowerN4 = 2131689780;

		public static final int stringLowerN5 = 2131689832;

		public static final int stringLowerN6 = 2131689884;

		public static final int stringLowerN7 = 2131689936;

		public static final int stringLowerN8 = 2131689990;

		public static final int stringLowerO = 2131689521;

		public static final int stringLowerO0 = 2131689573;

		public static final int stringLowerO1 = 2131689625;

		public static final int stringLowerO2 = 2131689677;

		public static final int stringLowerO3 = 2131689729;

		public static final int stringLowerO4 = 2131689781;

		public static final int stringLowerO5 = 2131689833;

		public static final int stringLowerO6 = 2131689885;

		public static final int stringLowerO7 = 2131689937;

		public static final int stringLowerO8 = 2131689991;

		public static final int stringLowerP = 2131689522;

		public static final int stringLowerP0 = 2131689574;

		public static final int stringLowerP1 = 2131689626;

		public static final int stringLowerP2 = 2131689678;

		public static final int stringLowerP3 = 2131689730;

		public static final int stringLowerP4 = 2131689782;

		public static final int stringLowerP5 = 2131689834;

		public static final int stringLowerP6 = 2131689886;

		public static final int stringLowerP7 = 2131689938;

		public static final int stringLowerP8 = 2131689992;

		public static final int stringLowerQ = 2131689523;

		public static final int stringLowerQ0 = 2131689575;

		public static final int stringLowerQ1 = 2131689627;

		public static final int stringLowerQ2 = 2131689679;

		public static final int stringLowerQ3 = 2131689731;

		public static final int stringLowerQ4 = 2131689783;

		public static final int stringLowerQ5 = 2131689835;

		public static final int stringLowerQ6 = 2131689887;

		public static final int stringLowerQ7 = 2131689939;

		public static final int stringLowerQ8 = 2131689993;

		public static final int stringLowerR = 2131689524;

		public static final int stringLowerR0 = 2131689576;

		public static final int stringLowerR1 = 2131689628;

		public static final int stringLowerR2 = 2131689680;

		public static final int stringLowerR3 = 2131689732;

		public static final int stringLowerR4 = 2131689784;

		public static final int stringLowerR5 = 2131689836;

		public static final int stringLowerR6 = 2131689888;

		public static final int stringLowerR7 = 2131689940;

		public static final int stringLowerR8 = 2131689994;

		public static final int stringLowerS = 2131689525;

		public static final int stringLowerS0 = 2131689577;

		public static final int stringLowerS1 = 2131689629;

		public static final int stringLowerS2 = 2131689681;

		public static final int stringLowerS3 = 2131689733;

		public static final int stringLowerS4 = 2131689785;

		public static final int stringLowerS5 = 2131689837;

		public static final int stringLowerS6 = 2131689889;

		public static final int stringLowerS7 = 2131689941;

		public static final int stringLowerS8 = 2131689995;

		public static final int stringLowerT = 2131689526;

		public static final int stringLowerT0 = 2131689578;

		public static final int stringLowerT1 = 2131689630;

		public static final int stringLowerT2 = 2131689682;

		public static final int stringLowerT3 = 2131689734;

		public static final int stringLowerT4 = 2131689786;

		public static final int stringLowerT5 = 2131689838;

		public static final int stringLowerT6 = 2131689890;

		public static final int stringLowerT7 = 2131689942;

		public static final int stringLowerT8 = 2131689996;

		public static final int stringLowerU = 2131689527;

		public static final int stringLowerU0 = 2131689579;

		public static final int stringLowerU1 = 2131689631;

		public static final int stringLowerU2 = 2131689683;

		public static final int stringLowerU3 = 2131689735;

		public static final int stringLowerU4 = 2131689787;

		public static final int stringLowerU5 = 2131689839;

		public static final int stringLowerU6 = 2131689891;

		public static final int stringLowerU7 = 2131689943;

		public static final int stringLowerU8 = 2131689997;

		public static final int stringLowerV = 2131689528;

		public static final int stringLowerV0 = 2131689580;

		public static final int stringLowerV1 = 2131689632;

		public static final int stringLowerV2 = 2131689684;

		public static final int stringLowerV3 = 2131689736;

		public static final int stringLowerV4 = 2131689788;

		public static final int stringLowerV5 = 2131689840;

		public static final int stringLowerV6 = 2131689892;

		public static final int stringLowerV7 = 2131689944;

		public static final int stringLowerV8 = 2131689998;

		public static final int stringLowerW = 2131689529;

		public static final int stringLowerW0 = 2131689581;

		public static final int stringLowerW1 = 2131689633;

		public static final int stringLowerW2 = 2131689685;

		public static final int stringLowerW3 = 2131689737;

		public static final int stringLowerW4 = 2131689789;

		public static final int stringLowerW5 = 2131689841;

		public static final int stringLowerW6 = 2131689893;

		public static final int stringLowerW7 = 2131689945;

		public static final int stringLowerW8 = 2131689999;

		public static final int stringLowerX = 2131689530;

		public static final int stringLowerX0 = 2131689582;

		public static final int stringLowerX1 = 2131689634;

		public static final int stringLowerX2 = 2131689686;

		public static final int stringLowerX3 = 2131689738;

		public static final int stringLowerX4 = 2131689790;

		public static final int stringLowerX5 = 2131689842;

		public static final int stringLowerX6 = 2131689894;

		public static final int stringLowerX7 = 2131689946;

		public static final int stringLowerX8 = 2131690000;

		public static final int stringLowerY = 2131689531;

		public static final int stringLowerY0 = 2131689583;

		public static final int stringLowerY1 = 2131689635;

		public static final int stringLowerY2 = 2131689687;

		public static final int stringLowerY3 = 2131689739;

		public static final int stringLowerY4 = 2131689791;

		public static final int stringLowerY5 = 2131689843;

		public static final int stringLowerY6 = 2131689895;

		public static final int stringLowerY7 = 2131689947;

		public static final int stringLowerY8 = 2131690001;

		public static final int stringLowerZ = 2131689532;

		public static final int stringLowerZ0 = 2131689584;

		public static final int stringLowerZ1 = 2131689636;

		public static final int stringLowerZ2 = 2131689688;

		public static final int stringLowerZ3 = 2131689740;

		public static final int stringLowerZ4 = 2131689792;

		public static final int stringLowerZ5 = 2131689844;

		public static final int stringLowerZ6 = 2131689896;

		public static final int stringLowerZ7 = 2131689948;

		/**
		 * Last lowercase value, directly below stringA8 (2131690003). The remaining higher values
		 * in the group are the uppercase 8-suffixed names.
		 */
		public static final int stringLowerZ8 = 2131690002;

	}

	/**
	 * Nine style constants in two runs: styleA to styleF and styleG to styleI.
	 */
	public static final class StyleIds {
		private StyleIds() {}

		/**
		 * styleA to styleF are consecutive, so styleF is 2131755169 + 5 = 2131755174.
		 */
		public static final int styleA = 2131755169;

		public static final int styleB = 2131755170;

		public static final int styleC = 2131755171;

		public static final int styleD = 2131755172;

		public static final int styleE = 2131755173;

		public static final int styleF = 2131755174;

		/**
		 * Jump of 120 from styleF (2131755174 + 120 = 2131755294). styleG to styleI then run to
		 * 2131755296.
		 */
		public static final int styleG = 2131755294;

		public static final int styleH = 2131755295;

		public static final int styleI = 2131755296;

	}

	/**
	 * Unlike the other groups, holds an attribute array and an index into it rather than
	 * standalone values. The array refers to the platform attribute
	 * android.R.attr.galleryItemBackground instead of a literal.
	 */
	public static final class StyleableIds {
		private StyleableIds () {}

		/**
		 * One-element array of attribute ids, in the form that Context.obtainStyledAttributes
		 * accepts. The TypedArray returned by that call is indexed by position in this array, not
		 * by attribute id.
		 */
		public static final int[] galleryAttrs = {
			android.R.attr.galleryItemBackground
		};

		/**
		 * Position of galleryItemBackground in galleryAttrs, and it must stay in step with the
		 * array. With one element the only valid index is 0. If an entry were inserted before
		 * galleryItemBackground, this constant would have to become 1 to keep reading the same
		 * slot.
		 */
		public static final int galleryAttrsGalleryItemBackground = 0;

	}

	/**
	 * Two XML constants, consecutive at 2131886080 and 2131886081. They are the highest values in
	 * the file.
	 */
	public static final class XmlIds {
		private XmlIds() {}

		public static final int xmlA = 2131886080;

		public static final int xmlB = 2131886081;

	}

}
