/*
 * Maps an achievement level to a belt rank and returns that rank's resources: its name string, its
 * plain belt image, two other drawable variants, the next rank's name, the level where the next
 * rank starts, and a UID string whose text names a PNG asset under "belts/". Every public int
 * getter passes a BeltAttribute to lookupBeltValue. The level picks the row through a chain of
 * ranges, and the attribute picks the column. The text helpers resolve those IDs through a
 * Context. isBeltThreshold keeps its own list of the levels where a new rank begins, and that list
 * must match the range starts in lookupBeltValue.
 */
package com.pelrotia.app.grade5.math.util;

import android.content.Context;

import com.pelrotia.app.grade5.math.R;

import java.io.IOException;
import java.io.InputStream;

public class BeltResources {

	// Belt string values
	public static int noBeltString = R.string.no_belt;
	/**
	 * Each name field holds an Android string resource ID, not text. Callers such as getBeltName
	 * turn it into text with Context.getString.
	 */
	public static int whiteBeltString = R.string.white_belt;
	public static int yellowWhiteBeltString = R.string.yellow_white_belt;
	public static int yellowBeltString = R.string.yellow_belt;
	public static int orangeYellowBeltString = R.string.orange_yellow_belt;
	public static int orangeBeltString = R.string.orange_belt;
	public static int greenOrangeBeltString = R.string.green_orange_belt;
	public static int greenBeltString = R.string.green_belt;
	public static int blueBeltString = R.string.blue_belt;
	public static int purpleBeltString = R.string.purple_belt;
	public static int brownBeltString = R.string.brown_belt;
	public static int redBeltString = R.string.red_belt;
	public static int blackBeltString = R.string.black_belt;
	public static int blackDan2BeltString = R.string.black_dan_2_belt;
	public static int blackDan3BeltString = R.string.black_dan_3_belt;
	public static int blackDan4BeltString = R.string.black_dan_4_belt;
	public static int blackDan5BeltString = R.string.black_dan_5_belt;
	public static int blackDan6BeltString = R.string.black_dan_6_belt;
	public static int blackMasterString = R.string.black_master;

	// Laurel drawable resource
	public static int laurelImage = R.drawable.itooch_laurel;

	// Regular belt image drawables
	public static int beltNoBeltImage = R.drawable.belt_no_belt;
	/**
	 * Plain belt drawables are returned for BELT_IMAGE_ID. The itooch sets below are returned for
	 * ITOOCH_BELT_IMAGE_ID and ITOOCH_BELT_SCORE_IMAGE_ID, with one entry per rank in the same
	 * order in every set.
	 */
	public static int beltWhiteImage = R.drawable.belt_white;
	public static int beltWhiteYellowImage = R.drawable.belt_white_yellow;
	public static int beltYellowImage = R.drawable.belt_yellow;
	public static int beltYellowOrangeImage = R.drawable.belt_yellow_orange;
	public static int beltOrangeImage = R.drawable.belt_orange;
	public static int beltOrangeGreenImage = R.drawable.belt_orange_green;
	public static int beltGreenImage = R.drawable.belt_green;
	public static int beltBlueImage = R.drawable.belt_blue;
	public static int beltPurpleImage = R.drawable.belt_purple;
	public static int beltBrownImage = R.drawable.belt_brown;
	public static int beltRedImage = R.drawable.belt_red;
	public static int beltBlackImage = R.drawable.belt_black;
	public static int beltBlackDan2Image = R.drawable.belt_black_dan_2;
	public static int beltBlackDan3Image = R.drawable.belt_black_dan_3;
	public static int beltBlackDan4Image = R.drawable.belt_black_dan_4;
	public static int beltBlackDan5Image = R.drawable.belt_black_dan_5;
	public static int beltBlackDan6Image = R.drawable.belt_black_dan_6;
	public static int beltBlackMasterImage = R.drawable.belt_black_master;

	// Itooch belt image drawables
	public static int itoochNoBeltImage = R.drawable.itooch_no_belt;
	public static int itoochWhiteImage = R.drawable.itooch_white;
	public static int itoochWhiteYellowImage = R.drawable.itooch_white_yellow;
	public static int itoochYellowImage = R.drawable.itooch_yellow;
	public static int itoochYellowOrangeImage = R.drawable.itooch_yellow_orange;
	public static int itoochOrangeImage = R.drawable.itooch_orange;
	public static int itoochOrangeGreenImage = R.drawable.itooch_orange_green;
	public static int itoochGreenImage = R.drawable.itooch_green;
	public static int itoochBlueImage = R.drawable.itooch_blue;
	public static int itoochPurpleImage = R.drawable.itooch_purple;
	public static int itoochBrownImage = R.drawable.itooch_brown;
	public static int itoochRedImage = R.drawable.itooch_red;
	public static int itoochBlackImage = R.drawable.itooch_black;
	public static int itoochBlackDan2Image = R.drawable.itooch_black_dan_2;
	public static int itoochBlackDan3Image = R.drawable.itooch_black_dan_3;
	public static int itoochBlackDan4Image = R.drawable.itooch_black_dan_4;
	public static int itoochBlackDan5Image = R.drawable.itooch_black_dan_5;
	public static int itoochBlackDan6Image = R.drawable.itooch_black_dan_6;
	public static int itoochBlackMasterImage = R.drawable.itooch_black_master;

	// Score results belt image drawables
	public static int itoochNoBeltScoreImage = R.drawable.itooch_no_belt_score;
	public static int itoochWhiteScoreImage = R.drawable.itooch_white_score;
	public static int itoochWhiteYellowScoreImage = R.drawable.itooch_white_yellow_score;
	public static int itoochYellowScoreImage = R.drawable.itooch_yellow_score;
	public static int itoochYellowOrangeScoreImage = R.drawable.itooch_yellow_orange_score;
	public static int itoochOrangeScoreImage = R.drawable.itooch_orange_score;
	public static int itoochOrangeGreenScoreImage = R.drawable.itooch_orange_green_score;
	public static int itoochGreenScoreImage = R.drawable.itooch_green_score;
	public static int itoochBlueScoreImage = R.drawable.itooch_blue_score;
	public static int itoochPurpleScoreImage = R.drawable.itooch_purple_score;
	public static int itoochBrownScoreImage = R.drawable.itooch_brown_score;
	public static int itoochRedScoreImage = R.drawable.itooch_red_score;
	public static int itoochBlackScoreImage = R.drawable.itooch_black_score;
	public static int itoochBlackDan2ScoreImage = R.drawable.itooch_black_dan_2_score;
	public static int itoochBlackDan3ScoreImage = R.drawable.itooch_black_dan_3_score;
	public static int itoochBlackDan4ScoreImage = R.drawable.itooch_black_dan_4_score;
	public static int itoochBlackDan5ScoreImage = R.drawable.itooch_black_dan_5_score;
	public static int itoochBlackDan6ScoreImage = R.drawable.itooch_black_dan_6_score;
	public static int itoochBlackMasterScoreImage = R.drawable.itooch_black_master_score;


	// TODO: consider not hardcoding this number
	public static int maxBeltLevel = 90;

	/**
	 * Chooses which value lookupBeltValue returns for a level. BELT_STRING_UID differs from
	 * BELT_STRING_ID: it gives the resource ID of a fixed identifier string, and
	 * openBeltImageStream uses that string's text as an asset file name rather than showing it to
	 * the user.
	 */
	enum BeltAttribute {
		BELT_STRING_ID,
		BELT_IMAGE_ID,
		NEXT_BELT_STRING_ID,
		ITOOCH_BELT_SCORE_IMAGE_ID,
		ITOOCH_BELT_IMAGE_ID,
		NEXT_BELT_LEVEL,
		BELT_STRING_UID
	}

	/**
	 * Gives the resource ID of the rank name for this level, for example white for level 2 or blue
	 * for any level from 20 to 24.
	 */
	public static int getBeltStringId(int level) {
		return lookupBeltValue(BeltAttribute.BELT_STRING_ID, level);
	}

	// Hardcoded belt levels, getters.
	private static int lookupBeltValue(BeltAttribute value, int level) {
		// The branches are tested top to bottom, and each one covers a closed range of levels.
		// Levels 1, 2 and 3 each have their own rank, and the ranges then widen to three, five and
		// finally ten levels. Level 7, for example, fails the first five tests, matches 5 < 7 <=
		// 8, and gets the orange-yellow rank with 9 as NEXT_BELT_LEVEL.
		if (level == 1) {
			switch(value) {
			case BELT_STRING_ID:
				return noBeltString;
			case BELT_IMAGE_ID:
				return beltNoBeltImage;
			case NEXT_BELT_STRING_ID:
				return whiteBeltString;
			case ITOOCH_BELT_SCORE_IMAGE_ID:
				return itoochNoBeltScoreImage;
			case ITOOCH_BELT_IMAGE_ID:
				return itoochNoBeltImage;
			case NEXT_BELT_LEVEL:
				return 2;
			case BELT_STRING_UID:
				return R.string.no_belt_uid;
			}
		} else if (level == 2) {
			switch(value) {
			case BELT_STRING_ID:
				return whiteBeltString;
			case BELT_IMAGE_ID:
				return beltWhiteImage;
			case NEXT_BELT_STRING_ID:
				return yellowWhiteBeltString;
			case ITOOCH_BELT_SCORE_IMAGE_ID:
				return itoochWhiteScoreImage;
			case ITOOCH_BELT_IMAGE_ID:
				return itoochWhiteImage;
			case NEXT_BELT_LEVEL:
				return 3;
			case BELT_STRING_UID:
				return R.string.white_belt_uid;
			}
		} else if (level == 3) {
			switch(value) {
			case BELT_STRING_ID:
				return yellowWhiteBeltString;
			case BELT_IMAGE_ID:
				return beltWhiteYellowImage;
			case NEXT_BELT_STRING_ID:
				return yellowBeltString;
			case ITOOCH_BELT_SCORE_IMAGE_ID:
				return itoochWhiteYellowScoreImage;
			case ITOOCH_BELT_IMAGE_ID:
				return itoochWhiteYellowImage;
			case NEXT_BELT_LEVEL:
				return 4;
			case BELT_STRING_UID:
				return R.string.yellow_white_belt_uid;
			}
		} else if (3 < level && level <= 5) {
			switch(value) {
			case BELT_STRING_ID:
				return yellowBeltString;
			case BELT_IMAGE_ID:
				return beltYellowImage;
			case NEXT_BELT_STRING_ID:
				return orangeYellowBeltString;
			case ITOOCH_BELT_SCORE_IMAGE_ID:
				return itoochYellowScoreImage;
			case ITOOCH_BELT_IMAGE_ID:
				return itoochYellowImage;
			case NEXT_BELT_LEVEL:
				return 6;
			case BELT_STRING_UID:
				return R.string.yellow_belt_uid;
			}
		} else if (5 < level && level <= 8) {

			switch(value) {
			case BELT_STRING_ID:
				return orangeYellowBeltString;
			case BELT_IMAGE_ID:
				return beltYellowOrangeImage;
			case NEXT_BELT_STRING_ID:
				return orangeBeltString;
			case ITOOCH_BELT_SCORE_IMAGE_ID:
				return itoochYellowOrangeScoreImage;
			case ITOOCH_BELT_IMAGE_ID:
				return itoochYellowOrangeImage;
			case NEXT_BELT_LEVEL:
				return 9;
			case BELT_STRING_UID:
				return R.string.orange_yellow_belt_uid;
			}
		} else if (8 < level && level <= 11) {

			// Each NEXT_BELT_LEVEL value is one more than the top of its range. Here levels 9 to
			// 11 give 12, which is where the next branch starts.
			switch(value) {
			case BELT_STRING_ID:
				return orangeBeltString;
			case BELT_IMAGE_ID:
				return beltOrangeImage;
			case NEXT_BELT_STRING_ID:
				return greenOrangeBeltString;
			case ITOOCH_BELT_SCORE_IMAGE_ID:
				return itoochOrangeScoreImage;
			case ITOOCH_BELT_IMAGE_ID:
				return itoochOrangeImage;
			case NEXT_BELT_LEVEL:
				return 12;
			case BELT_STRING_UID:
				return R.string.orange_belt_uid;
			}
		} else if (11 < level && level <= 14) {

			switch(value) {
			case BELT_STRING_ID:
				return greenOrangeBeltString;
			case BELT_IMAGE_ID:
				return beltOrangeGreenImage;
			case NEXT_BELT_STRING_ID:
				return greenBeltString;
			case ITOOCH_BELT_SCORE_IMAGE_ID:
				return itoochOrangeGreenScoreImage;
			case ITOOCH_BELT_IMAGE_ID:
				return itoochOrangeGreenImage;
			case NEXT_BELT_LEVEL:
				return 15;
			case BELT_STRING_UID:
				return R.string.green_orange_belt_uid;
			}
		} else if (14 < level && level <= 19) {

			switch(value) {
			case BELT_STRING_ID:
				return greenBeltString;
			case BELT_IMAGE_ID:
				return beltGreenImage;
			case NEXT_BELT_STRING_ID:
				return blueBeltString;
			case ITOOCH_BELT_SCORE_IMAGE_ID:
				return itoochGreenScoreImage;
			case ITOOCH_BELT_IMAGE_ID:
				return itoochGreenImage;
			case NEXT_BELT_LEVEL:
				return 20;
			case BELT_STRING_UID:
				return R.string.green_belt_uid;
			}
		} else if (19 < level && level <= 24) {

			switch(value) {
			case BELT_STRING_ID:
				return blueBeltString;
			case BELT_IMAGE_ID:
				return beltBlueImage;
			case NEXT_BELT_STRING_ID:
				return purpleBeltString;
			case ITOOCH_BELT_SCORE_IMAGE_ID:
				return itoochBlueScoreImage;
			case ITOOCH_BELT_IMAGE_ID:
				return itoochBlueImage;
			case NEXT_BELT_LEVEL:
				return 25;
			case BELT_STRING_UID:
				return R.string.blue_belt_uid;
			}
		} else if (24 < level && level <= 29) {

			switch(value) {
			case BELT_STRING_ID:
				return purpleBeltString;
			case BELT_IMAGE_ID:
				return beltPurpleImage;
			case NEXT_BELT_STRING_ID:
				return brownBeltString;
			case ITOOCH_BELT_SCORE_IMAGE_ID:
				return itoochPurpleScoreImage;
			case ITOOCH_BELT_IMAGE_ID:
				return itoochPurpleImage;
			case NEXT_BELT_LEVEL:
				return 30;
			case BELT_STRING_UID:
				return R.string.purple_belt_uid;
			}
		} else if (29 < level && level <= 34) {

			switch(value) {
			case BELT_STRING_ID:
				return brownBeltString;
			case BELT_IMAGE_ID:
				return beltBrownImage;
			case NEXT_BELT_STRING_ID:
				return redBeltString;
			case ITOOCH_BELT_SCORE_IMAGE_ID:
				return itoochBrownScoreImage;
			case ITOOCH_BELT_IMAGE_ID:
				return itoochBrownImage;
			case NEXT_BELT_LEVEL:
				return 35;
			case BELT_STRING_UID:
				return R.string.brown_belt_uid;
			}
		} else if (34 < level && level <= 39) {

			switch(value) {
			case BELT_STRING_ID:
				return redBeltString;
			case BELT_IMAGE_ID:
				return beltRedImage;
			case NEXT_BELT_STRING_ID:
				return blackBeltString;
			case ITOOCH_BELT_SCORE_IMAGE_ID:
				return itoochRedScoreImage;
			case ITOOCH_BELT_IMAGE_ID:
				return itoochRedImage;
			case NEXT_BELT_LEVEL:
				return 40;
			case BELT_STRING_UID:
				return R.string.red_belt_uid;
			}
		} else if (39 < level && level <= 44) {

			switch(value) {
			case BELT_STRING_ID:
				return blackBeltString;
			case BELT_IMAGE_ID:
				return beltBlackImage;
			case NEXT_BELT_STRING_ID:
				return blackDan2BeltString;
			case ITOOCH_BELT_SCORE_IMAGE_ID:
				return itoochBlackScoreImage;
			case ITOOCH_BELT_IMAGE_ID:
				return itoochBlackImage;
			case NEXT_BELT_LEVEL:
				return 45;
			case BELT_STRING_UID:
				return R.string.black_belt_uid;
			}
		} else if (44 < level && level <= 49) {

			switch(value) {
			case BELT_STRING_ID:
				return blackDan2BeltString;
			case BELT_IMAGE_ID:
				return beltBlackDan2Image;
			case NEXT_BELT_STRING_ID:
				return blackDan3BeltString;
			case ITOOCH_BELT_SCORE_IMAGE_ID:
				return itoochBlackDan2ScoreImage;
			case ITOOCH_BELT_IMAGE_ID:
				return itoochBlackDan2Image;
			case NEXT_BELT_LEVEL:
				return 50;
			case BELT_STRING_UID:
				return R.string.black_dan_2_belt_uid;
			}
		} else if (49 < level && level <= 59) {

			// From dan 3 onward each rank spans ten levels. Levels 50 through 59 all map here, and
			// the next rank starts at 60.
			switch(value) {
			case BELT_STRING_ID:
				return blackDan3BeltString;
			case BELT_IMAGE_ID:
				return beltBlackDan3Image;
			case NEXT_BELT_STRING_ID:
				return blackDan4BeltString;
			case ITOOCH_BELT_SCORE_IMAGE_ID:
				return itoochBlackDan3ScoreImage;
			case ITOOCH_BELT_IMAGE_ID:
				return itoochBlackDan3Image;
			case NEXT_BELT_LEVEL:
				return 60;
			case BELT_STRING_UID:
				return R.string.black_dan_3_belt_uid;
			}
		} else if (59 < level && level <= 69) {

			switch(value) {
			case BELT_STRING_ID:
				return blackDan4BeltString;
			case BELT_IMAGE_ID:
				return beltBlackDan4Image;
			case NEXT_BELT_STRING_ID:
				return blackDan5BeltString;
			case ITOOCH_BELT_SCORE_IMAGE_ID:
				return itoochBlackDan4ScoreImage;
			case ITOOCH_BELT_IMAGE_ID:
				return itoochBlackDan4Image;
			case NEXT_BELT_LEVEL:
				return 70;
			case BELT_STRING_UID:
				return R.string.black_dan_4_belt_uid;
			}
		} else if (69 < level && level <= 79) {

			switch(value) {
			case BELT_STRING_ID:
				return blackDan5BeltString;
			case BELT_IMAGE_ID:
				return beltBlackDan5Image;
			case NEXT_BELT_STRING_ID:
				return blackDan6BeltString;
			case ITOOCH_BELT_SCORE_IMAGE_ID:
				return itoochBlackDan5ScoreImage;
			case ITOOCH_BELT_IMAGE_ID:
				return itoochBlackDan5Image;
			case NEXT_BELT_LEVEL:
				return 80;
			case BELT_STRING_UID:
				return R.string.black_dan_5_belt_uid;
			}
		} else if (79 < level && level <= 89) {

			switch(value) {
			case BELT_STRING_ID:
				return blackDan6BeltString;
			case BELT_IMAGE_ID:
				return beltBlackDan6Image;
			case NEXT_BELT_STRING_ID:
				return blackMasterString;
			case ITOOCH_BELT_SCORE_IMAGE_ID:
				return itoochBlackDan6ScoreImage;
			case ITOOCH_BELT_IMAGE_ID:
				return itoochBlackDan6Image;
			case NEXT_BELT_LEVEL:
				return 90;
			case BELT_STRING_UID:
				return R.string.black_dan_6_belt_uid;
			}
		} else {
			// The final branch covers every level not matched above. That means 90 and up, and
			// also 0 and any negative level. NEXT_BELT_STRING_ID and NEXT_BELT_LEVEL return -1
			// here as the "no further rank" marker, and getLevelsToNextBelt checks for that
			// marker.
			switch(value) {
			case BELT_STRING_ID:
				return blackMasterString;
			case BELT_IMAGE_ID:
				return beltBlackMasterImage;
			case NEXT_BELT_STRING_ID:
				return -1;
			case ITOOCH_BELT_SCORE_IMAGE_ID:
				return itoochBlackMasterScoreImage;
			case ITOOCH_BELT_IMAGE_ID:
				return itoochBlackMasterImage;
			case NEXT_BELT_LEVEL:
				return -1;
			case BELT_STRING_UID:
				return R.string.black_master_uid;
			}
		}

		// unhandled attribute
		return -1;
	}

	/**
	 * Reads the text of the level's UID string and opens "belts/<uid>.png" from the app assets. If
	 * no asset has that name, AssetManager.open throws IOException, and the caller then owns the
	 * returned stream and must close it.
	 */
	public static InputStream openBeltImageStream(Context context, int level) throws IOException {
		String beltUid = context.getString(getBeltUid(level));
		return context.getAssets().open("belts/" + beltUid + ".png");
	}

	public static String getUnlockedBeltTextUpper(int level, Context context) {
		// Applies the app's chosen locale before getString runs, so the format string and the belt
		// name both resolve in that language.
		LocaleUtil.applyLocale(context);
		// Fills the unlocked_belt_2 format with the belt name, then uppercases the whole message.
		// It uses the same locale from LocaleUtil, so case rules match the language of the text.
		return context.getString(R.string.unlocked_belt_2, getBeltName(level, context))
				.toUpperCase(LocaleUtil.getLocale());
	}
	
	/**
	 * Gets the UID string resource ID (NOT the resource itself) of a belt
	 * corresponding to a given achievement level.
	 * 
	 * @param level   the achievement level
	 * @return        the UID string's resource ID
	 */
	public static int getBeltUid(int level) {
		return lookupBeltValue(BeltAttribute.BELT_STRING_UID, level);
	}

	/**
	 * Fills the unlocked_belt format with the belt name. Unlike the uppercase variant, it does not
	 * call LocaleUtil.applyLocale first, so it uses whatever configuration the context already
	 * has.
	 */
	public static String getUnlockedBeltText(int level, Context context) {
		return context.getString(R.string.unlocked_belt, getBeltName(level, context));
	}

	/**
	 * Gives the plain belt drawable for the level, for example the purple image for any level from
	 * 25 to 29.
	 */
	public static int getBeltImageId(int level) {
		return lookupBeltValue(BeltAttribute.BELT_IMAGE_ID, level);
	}

	/**
	 * Resolves the name ID through the given context. A level above 89, or at or below 0, yields
	 * the black master name.
	 */
	public static String getBeltName(int level, Context context) {
		return context.getString(getBeltStringId(level));
	}

	/**
	 * Gives the first level of the next rank: level 20 gives 25, and level 1 gives 2. From level
	 * 90 upward it gives -1.
	 */
	public static int getNextBeltLevel(int level) {
		return lookupBeltValue(BeltAttribute.NEXT_BELT_LEVEL, level);
	}

	/**
	 * Returns the number of levels until the next belt is reached. If
	 * there is no next belt, i.e. the maximum belt is reached, returns -1.
	 * 
	 * @param level The current level.
	 * @return the number of levels to the next belt, or -1
	 */
	public static int getLevelsToNextBelt(int level) {
		// Subtracts the current level from the next rank's start. Level 22 gives 25 - 22 = 3, and
		// level 1 gives 1. The -1 marker is passed through unchanged instead of being subtracted,
		// which would otherwise produce a large negative number such as -96 for level 95.
		int nextBeltLevel = getNextBeltLevel(level);
		if (nextBeltLevel != -1) {
			return nextBeltLevel - level;
		}
		else {
			return -1;
		}
	}
	
	/**
	 * Gives the itooch drawable variant for the level's rank, chosen by the same ranges as the
	 * other getters.
	 */
	public static int getItoochBeltImageId(int level){
		return lookupBeltValue(BeltAttribute.ITOOCH_BELT_IMAGE_ID, level);
	}

	/**
	 * Gives the score-results drawable variant for the level's rank, for example the green score
	 * image for levels 15 to 19.
	 */
	public static int getItoochBeltScoreImageId(int level){
		return lookupBeltValue(BeltAttribute.ITOOCH_BELT_SCORE_IMAGE_ID, level);
	}

	/**
	 * Determines if the achievement level is a belt threshold, as defined by
	 * the number of levels required for each of the current belts
	 * @param level  the achievement level
	 * @return true if the given level is a belt threshold
	 */
	public static boolean isBeltThreshold(int level) {
		// The listed cases are the first level of every rank after the first, and they must stay
		// in step with the range starts in lookupBeltValue. Level 25 returns true because it opens
		// purple, and level 26 returns false. Level 1 returns false even though it has a rank of
		// its own. Levels above 90 return false because they stay on the last rank.
		boolean isThreshold;
		switch (level) {
		case 2:
		case 3:
		case 4:
		case 6:
		case 9:
		case 12:
		case 15:
		case 20:
		case 25:
		case 30:
		case 35:
		case 40:
		case 45:
		case 50:
		case 60:
		case 70:
		case 80:
		case 90:
			isThreshold = true;
			break;
		default:
			isThreshold = false;
			break;
		}
		return isThreshold;
	}

}
