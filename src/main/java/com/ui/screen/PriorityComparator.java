/*
 * Orders MapObjects by a per-type priority, highest first, and breaks ties by row and then by
 * column in the same way as RowComparator.
 */
package com.ui.screen;

import com.game.bubble.AnimatedSprite2;
import com.game.bubble.MarkerSprite;
import com.game.bubble.ObjectSprite;
import com.game.bubble.PlayerNameBar;
import com.game.bubble.SkillEffect;
import com.game.bubble.TimedEffect;

import java.util.Comparator;

final class PriorityComparator implements Comparator {
	@Override
	public final int compare(Object a, Object b) {
		MapObject mapObjectA = (MapObject) a;
		MapObject mapObjectB = (MapObject) b;
		// ObjectSprite, SkillEffect and AnimatedSprite2 take a byte from their own data.
		// TimedEffect and MarkerSprite count as 4, PlayerNameBar as 0, and anything else as 3.
		byte aPriority;
		if ((mapObjectA instanceof ObjectSprite)) {
			aPriority = ((ObjectSprite) mapObjectA).getSpriteInfo().flags;
		} else if ((mapObjectA instanceof SkillEffect)) {
			aPriority = ((SkillEffect) mapObjectA).getTemplate().kind;
		} else if ((mapObjectA instanceof AnimatedSprite2)) {
			aPriority = ((AnimatedSprite2) mapObjectA).getSprite().id;
		} else if ((mapObjectA instanceof TimedEffect)) {
			aPriority = 4;
		} else if ((mapObjectA instanceof MarkerSprite)) {
			aPriority = 4;
		} else if ((mapObjectA instanceof PlayerNameBar)) {
			aPriority = 0;
		} else {
			aPriority = 3;
		}
		byte bPriority;
		if ((mapObjectB instanceof ObjectSprite)) {
			bPriority = ((ObjectSprite) mapObjectB).getSpriteInfo().flags;
		} else if ((mapObjectB instanceof SkillEffect)) {
			bPriority = ((SkillEffect) mapObjectB).getTemplate().kind;
		} else if ((mapObjectB instanceof AnimatedSprite2)) {
			bPriority = ((AnimatedSprite2) mapObjectB).getSprite().id;
		} else if (((mapObjectB instanceof MarkerSprite)) || ((mapObjectB instanceof TimedEffect))) {
			bPriority = 4;
		} else if ((mapObjectB instanceof PlayerNameBar)) {
			bPriority = 0;
		} else {
			bPriority = 3;
		}
		// Returns bPriority - aPriority. For example, an ObjectSprite with flags 5 compared with a
		// plain object (3) gives -2, so the sprite comes first. Equal priorities sort by ascending
		// posY, then by descending posX.
		return bPriority == aPriority ? (mapObjectA.posY == mapObjectB.posY ? mapObjectB.posX - mapObjectA.posX : 
			mapObjectA.posY - mapObjectB.posY) : bPriority - aPriority;
	}
}
