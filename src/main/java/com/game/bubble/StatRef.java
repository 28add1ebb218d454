/*
 * Stat entry parsed from a comma-separated integer string into params. params[0] indexes GameData
 * skills, params[1] is the value, and params[2] is an optional maximum (-1 when absent). The text
 * methods fill the skill's format through GameUtil.replaceHash, and some also replace "@" with the
 * maximum or a quest title. encode writes params back in the input form.
 */
package com.game.bubble;

import com.e.network.GameData;

public final class StatRef {
	public int[] params;
	
	public StatRef(String str) {
		String[] values = GameUtil.splitString(str, ",");
		params = new int[values.length];
		for(int i=0; i<params.length; ++i)
			params[i] = Integer.parseInt(values[i]);
	}
	
	public final ObjectTemplate getTemplate() {
		return  GameData.getInstance().skills[params[0] ];
	}
	
	public final String getText(int extra) {
		String text = "";
		
		// Type 54 formats the value with formatSecondsDecimal and type 52 adds a quest title.
		// Template id 98 divides by 100, so 250 shows as 2.5.
		if(getTemplate().type == 54) {
			text = GameUtil.replaceHash(GameData.getInstance().skills[ params[0] ].format, GameUtil.formatSecondsDecimal(params[1]) );
		}
		else if(getTemplate().type == 52) {//quest
			text = GameUtil.replaceHash(GameData.getInstance().skills[ params[0] ].format, ""+ params[1] );
			String questTitle = "";
			for(int i=0; i<GameData.getInstance().quests.length; ++i) {
				// The first quest whose count (stage) equals extra and whose subtype matches the category
				// of the template supplies the title. If none matches, "@" becomes empty.
				if(GameData.getInstance().quests[i].count == extra && GameData.getInstance().quests[i].subtype == getTemplate().category ) {
					questTitle = GameData.getInstance().quests[i].title;
					break;
				}
			}
			
			text = text.replaceAll("@", questTitle);
		}
		else if(getTemplate().id == 98) {
			text = GameUtil.replaceHash(GameData.getInstance().skills[ params[0] ].format, ""+ (float)params[1]/100);
		}
		else {
			text = GameUtil.replaceHash(GameData.getInstance().skills[ params[0] ].format, ""+ params[1] );
		}

		return text; 
	}
	
	public final String getLevelText() {
		// A value with a different maximum gives a range, so value 1 with maximum 5 renders
		// "(1-5)". Otherwise whichever of the two is non-negative is used, else an empty string.
		if(params[1] >= 0 && getMaxValue() >= 0 && params[1] != getMaxValue() ) {
			//level range
			return GameUtil.replaceHash(GameData.getInstance().skills[params[0]].format, "("+ params[1] +"-"+getMaxValue()+")");
		}
		else if(params[1] >= 0) {
			return GameUtil.replaceHash(GameData.getInstance().skills[params[0]].format, ""+ params[1] );
		}
		else if(getMaxValue() >= 0) {
			return GameUtil.replaceHash(GameData.getInstance().skills[params[0]].format, ""+ getMaxValue() );
		}
		else
			return "";
	}
	
	public final String getBonusText(int bonus) {
		// Needs four params: the bonus adds to params[3] in tenths, so value 4, params[3] 7 and
		// bonus 15 give 4 + 22/10 = 6, capped at the maximum.
		int maxval = params[1] + ((params[3] + bonus) / 10);
		if(maxval > getMaxValue() )
			maxval = getMaxValue();
		
		return GameUtil.replaceHash(GameData.getInstance().skills[params[0]].format, 
				""+ maxval ).replaceAll("@", ""+ getMaxValue() );
	}

	public final int addAmount(int offset) {
		return params[1] += offset;
	}

	public final String getValueText() {
		return GameUtil.replaceHash(GameData.getInstance().skills[params[0]].format, ""+ params[1] ).replaceAll("@", ""+ getMaxValue() );
	}

	public final int getMaxValue() {
		return (params.length < 3) ? -1 : params[2];
	}
	
	public final int setMaxValue(int val) {
		return params[2] = val;
	}
	
	public final String encode() {
		String text = "";
		for(int i=0; i<params.length; ++i) {
			text += params[i];
			if(i < params.length-1)
				text += ",";
		}
		return text;
	}
}
