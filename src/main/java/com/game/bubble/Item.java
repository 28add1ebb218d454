/*
 * Holds one inventory item: templateId picks a shared ItemTemplate in GameData.items, and readFrom
 * fills the other fields from a server packet in a fixed order. Bonus stats live in bonusText as
 * ';'-joined StatRef encodings: parseBonuses builds fresh StatRef objects from it, and
 * setUpgradeLevel changes them and writes them back through serialize. countSetBonus weighs this
 * item against the Player singleton's equipped and storage arrays, and computeBonusPoints weighs
 * it against the template's level requirement. getRemainingTime reads obtainedTime as a duration,
 * while getObtainedDate and computeBonusPoints read it as a timestamp.
 */
package com.game.bubble;

import com.e.network.GameData;
import com.e.network.Packet;
import java.io.IOException;
import java.util.Calendar;
import java.util.Comparator;
import java.util.Date;
import java.util.TimeZone;
import java.util.Vector;

public final class Item implements Cloneable {
	public Item() {
		this.serial = GameUtil.randomBelow(4);
	}
	
	public Item(int template) {
		this.templateId = template;
		this.serial = GameUtil.randomBelow(4);
	}
	
	public Item(int id, boolean equip) {
		this.templateId = (short) id;
		this.equipped = equip;
		this.serial = GameUtil.randomBelow(4);
	}

	public Item(int id, boolean equip, int level) {
		this.templateId = 164;
		this.equipped = true;
		this.enchantLevel = level;
		this.serial = GameUtil.randomBelow(4);
	}
    
	/**
	 * Joins the encodings with ';' and no trailing separator, so three stats give "a;b;c"; null
	 * input gives "". parseBonuses splits the same format back apart.
	 */
	private static String serialize(StatRef[] refs) {
    	String string;
    	if (refs != null) {
    		string = "";
    		for (int i = 0; i < refs.length; i++) {
    			string += refs[i].encode();
    			if (i < refs.length - 1) {
    				string += ';';
    			}
    		}
    	} else {
    		string = "";
    	}
    	return string;
    }
    
    /**
     * Returns the first positive element bonus in the order fire, ice, poison, holy, dark, and
     * getElementCode returns the matching code (-3, -4, -5, -6, -9) in the same order. With
     * bonusIce 12 and bonusDark 5, the two methods return 12 and -4; with no bonus set, both
     * return 0.
     */
    public int getElementBonus() {
		return this.bonusFire > 0 ? this.bonusFire : (this.bonusIce > 0 ? this.bonusIce
				: (this.bonusPoison > 0 ? this.bonusPoison : (this.bonusHoly > 0 ? this.bonusHoly : (this.bonusDark > 0 ? this.bonusDark : 0))));
    }
    
    public int getElementCode() {
		return this.bonusFire > 0 ? -3 : (this.bonusIce > 0 ? -4 : (this.bonusPoison > 0 ? -5 : (this.bonusHoly > 0 ? -6 : (this.bonusDark > 0 ? -9 : 0))));
    }
    
    public ItemTemplate getTemplate() {
		ItemTemplate template;
		// Any failed lookup, such as a negative or too large templateId, yields null, and the
		// predicates below dereference the result without checking it.
		try {
			template = GameData.getInstance().items[this.templateId];
		} catch (Exception ignored) {
			GameUtil.noOp4();
			template = null;
		}
		return template;
    }
    
    /**
     * Equipable subtypes are the wear slots, one per entry of Player.equipped (0 to 15).
     */
    public boolean isEquipable() {
		return this.getTemplate().subtype >= 0 && this.getTemplate().subtype < Player.getInstance().equipped.length;
    }
    
    public boolean isWeapon() {
    	return this.getTemplate().subtype == 1;
    }
    
    public boolean isArmorSlot() {
		return this.getTemplate().subtype == 0 || this.getTemplate().subtype == 2 || this.getTemplate().subtype == 4
				|| this.getTemplate().subtype == 6 || this.getTemplate().subtype == 8;
    }
    
    public boolean isAccessory() {
		return this.getTemplate().subtype == 3 || this.getTemplate().subtype == 5 || this.getTemplate().subtype == 7 || this.getTemplate().subtype == 9;
    }
    
    /**
     * The wear slots outside the weapon, armour and accessory groups (subtypes 10 to 15); the
     * fourth group of ItemSetScreen's exchanges, after isWeapon, isArmorSlot and isAccessory.
     */
    public boolean fitsFourthSetSlot() {
		return this.isEquipable() && this.getTemplate().subtype > 9;
    }
    
    // Reads the template's locked flag (ItemTooltip shows it as lockedText).
    public boolean isProtected() {
    	return this.getTemplate().locked;
    }
    
    // Reads obtainedTime: a timed item (the tooltip shows its time) is set, -1 is not.
    public boolean isSealed() {
    	return this.obtainedTime >= 0L;
    }
    
    // Reads the bound flag the server sends with every item (ItemPanel marks it; an upgraded copy
    // is bound, EnhancePage).
    public boolean isLinked() {
    	return this.equipped;
    }
    
    // Reads bonusText: a weapon carrying bonus stats can be composed (the same test as parseBonuses).
    public boolean isComposable() {
    	return this.bonusText != null && this.bonusText.length() > 0;
    }
    
    // Reads bonusText: a gem carrying the bonus stats it inlays (AmuletItem shows them as its bonus).
    public boolean canInlay() {
    	return this.bonusText != null && this.bonusText.length() > 0;
    }
    
    // Counts matching pieces of the same type among the equipped items (mode 0) or the storage.
    public int countSetBonus(int mode) {
    	int bonus = 0;
		// Weapons score 3 when the player's subClass equals this type, or when slot 15 holds an
		// item of the same type; the mode == 0 test applies only to the second condition.
		if (this.getTemplate().subtype == 1) {
			if (Player.getInstance().subClass == this.type || Player.getInstance().equipped[15] != null && Player.getInstance().equipped[15].type == this.type && mode == 0) {
				bonus = 3;
			}
		} else if (this.getTemplate().subtype == 15) {
			// Items of subtype 15 score 3 when slot 1 holds an item of the same type.
			if (Player.getInstance().equipped[1] != null && Player.getInstance().equipped[1].type == this.type) {
				bonus = 3;
			}
		} else {
			int[] types;
			// Subtypes 0 and 2 to 9 each have two partner subtypes; subtypes with no partners
			// score 0.
			switch (this.getTemplate().subtype) {
			case 0:
				types = new int[] { 3, 4 };
				break;
			case 2:
				types = new int[] { 7, 8 };
				break;
			case 3:
				types = new int[] { 0, 4 };
				break;
			case 4:
				types = new int[] { 0, 3 };
				break;
			case 5:
				types = new int[] { 6, 9 };
				break;
			case 6:
				types = new int[] { 5, 9 };
				break;
			case 7:
				types = new int[] { 2, 8 };
				break;
			case 8:
				types = new int[] { 2, 7 };
				break;
			case 9:
				types = new int[] { 6, 5 };
				break;
			default:
				types = null;
			}
			this.cachedBonusIds = types;
			if (this.cachedBonusIds != null) {
				// For each partner, only the first item of that subtype found in equipped (mode 0)
				// or in storage counts, and it adds 1 if its type matches, so this branch yields 0
				// to 2. Example: subtype 0 with a same-type subtype-3 piece and a different-type
				// subtype-4 piece gives 1.
				for (int i = 0; i < this.cachedBonusIds.length; i++) {
					Item set = null;
					if (mode == 0) {
						for (int j = 0; j < Player.getInstance().equipped.length; j++) {
							if (Player.getInstance().equipped[j] != null && Player.getInstance().equipped[j].getTemplate().subtype == this.cachedBonusIds[i]) {
								set = Player.getInstance().equipped[j];
								break;
							}
						}
					} else {
						for (int t = 0; t < Player.getInstance().storage.length; t++) {
							if (Player.getInstance().storage[t] != null && Player.getInstance().storage[t].getTemplate().subtype == this.cachedBonusIds[i]) {
								set = Player.getInstance().storage[t];
								break;
							}
						}
					}
					if (set != null && set.type == this.type) {
						bonus++;
					}
				}
			}
		}
		return bonus;
    }
    
    /**
     * Object.clone copies fields shallowly, so the copy shares effect, cachedBonusIds and the
     * strings with this item; any failure returns null.
     */
    public Item copy() {
		Item cloned;
		try {
			cloned = (Item) super.clone();
		} catch (Exception ignored) {
			GameUtil.noOp4();
			cloned = null;
		}
		return cloned;
    }
    
    // Adds or removes the per-level stat increments between the current and the new level.
    public void setUpgradeLevel(int level) {
		// Each step adds or removes the same table entry, so going up and then back down restores
		// the stats: from 2 to 4 adds values[2] and values[3], and from 4 to 2 subtracts them.
		// Steps at or past a stat's table length are skipped. With empty bonusText, refs is null,
		// so the new level must then equal upgradeLevel.
		boolean forward = level >= this.upgradeLevel;
		StatRef[] refs = this.parseBonuses();
		int step;
		int index;
		if (forward) {
			step = this.upgradeLevel + 1;
			while (step <= level) {
				for (index = 0; index < refs.length; index++) {
					int[] values = refs[index].getTemplate().getIndices();
					if (step < values.length) {
						refs[index].addAmount(values[step - 1]);
					}
				}
				step++;
			}
		} else {
			step = this.upgradeLevel;
			while (step > level) {
				for (index = 0; index < refs.length; index++) {
					int[] values = refs[index].getTemplate().getIndices();
					if (step < values.length) {
						refs[index].addAmount(-values[step - 1]);
					}
				}
				step--;
			}
		}
		this.upgradeLevel = (byte) level;
		this.bonusText = serialize(refs);
    }
    
    public void updateEffect() {
		// Types 1 to 5 each own three consecutive sprites, chosen by upgrade tier (below 8, 8 to
		// 11, 12 and up), starting at 185 for type 1; for example, type 2 at level 9 gets sprite
		// 189. Other types keep their current effect.
		switch (this.type) {
		case 1:
			if (this.upgradeLevel < 8) {
				this.effect = new AnimatedSprite2(185, 0, 0, -1);
			} else if (this.upgradeLevel < 12) {
				this.effect = new AnimatedSprite2(186, 0, 0, -1);
			} else {
				this.effect = new AnimatedSprite2(187, 0, 0, -1);
			}
			break;
		case 2:
			if (this.upgradeLevel < 8) {
				this.effect = new AnimatedSprite2(188, 0, 0, -1);
			} else if (this.upgradeLevel < 12) {
				this.effect = new AnimatedSprite2(189, 0, 0, -1);
			} else {
				this.effect = new AnimatedSprite2(190, 0, 0, -1);
			}
			break;
		case 3:
			if (this.upgradeLevel < 8) {
				this.effect = new AnimatedSprite2(191, 0, 0, -1);
			} else if (this.upgradeLevel < 12) {
				this.effect = new AnimatedSprite2(192, 0, 0, -1);
			} else {
				this.effect = new AnimatedSprite2(193, 0, 0, -1);
			}
			break;
		case 4:
			if (this.upgradeLevel < 8) {
				this.effect = new AnimatedSprite2(194, 0, 0, -1);
			} else if (this.upgradeLevel < 12) {
				this.effect = new AnimatedSprite2(195, 0, 0, -1);
			} else {
				this.effect = new AnimatedSprite2(196, 0, 0, -1);
			}
			break;
		case 5:
			if (this.upgradeLevel < 8) {
				this.effect = new AnimatedSprite2(197, 0, 0, -1);
			} else if (this.upgradeLevel < 12) {
				this.effect = new AnimatedSprite2(198, 0, 0, -1);
			} else {
				this.effect = new AnimatedSprite2(199, 0, 0, -1);
			}
		}
    }
    
    public String getName() {
    	// Takes the name from GameData.buffs by this item's type, not from its template.
    	return GameData.getInstance().buffs[this.type].name;
    }
    
    public void setEnchantLevel(int level) {
    	// Zero or negative levels become 1, and getEnchantLevel applies the same floor to the
    	// default of 0 left by constructors that never set the level.
    	if (level <= 0) {
    		this.enchantLevel = 1;
    	} else {
			this.enchantLevel = level;
    	}
    }
    
    public int getEnchantLevel() {
		return this.enchantLevel <= 0 ? 1 : this.enchantLevel;
    }
    
    public boolean isMaxed() {
		try {
			// True when the first bonus's second parameter equals that stat's maximum. An empty or
			// unparsable bonusText throws inside the try and gives false.
			StatRef[] refs = this.parseBonuses();
			if (refs[0].params[1] == refs[0].getMaxValue()) {
				return true;
			}
		} catch (Exception ignored) {
		}
		return false;
    }
    
    public void readFrom(Packet packet) throws IOException {
    	// Wire order: a short template id, and for a negative id nothing more is read. Otherwise
    	// come the bound flag and a long time, then type, upgrade level and bonus text for wear
    	// subtypes or an int enchant level for others; subtype 99 adds one more bonus string, and
    	// a short sort index comes last. isEquipable relies on templateId having been read first.
    	this.templateId = packet.readShort();
		if (this.templateId >= 0) {
			this.equipped = packet.readBoolean();
			this.obtainedTime = packet.readLong();
			if (this.isEquipable()) {
				this.type = packet.readByte();
				this.upgradeLevel = packet.readByte();
				this.bonusText = packet.readString();
			} else {
				this.setEnchantLevel(packet.readInt());
			}
			if (this.getTemplate().subtype == 99) {
				this.bonusText = packet.readString();
			}
			this.sortIndex = packet.readShort();
		}
    }
    
    @Override
    public Object clone() {
		return this.copy();
    }

    public String getRemainingTime() {
		// Picks the largest unit the value reaches (30 days, 7 days, 1 day, an hour, a minute,
		// otherwise seconds) and truncates: 90000000 ms (25 hours) gives "1 " followed by
		// timeUnits[2].
		return this.obtainedTime >= 2592000000L ? this.obtainedTime / 2592000000L + " " + Strings.timeUnits[0]
				: (this.obtainedTime >= 604800000L ? this.obtainedTime / 604800000L + " " + Strings.timeUnits[1]
						: (this.obtainedTime >= 86400000L ? this.obtainedTime / 86400000L + " " + Strings.timeUnits[2]
								: (this.obtainedTime >= 3600000L ? this.obtainedTime / 3600000L + " " + Strings.timeUnits[3]
										: (this.obtainedTime >= 60000L ? this.obtainedTime / 60000L + " " + Strings.timeUnits[4]
												: this.obtainedTime / 1000L + " " + Strings.timeUnits[5]))));
    }
    
    public String getObtainedDate() {
		Calendar calendar = Calendar.getInstance();
		// The date is always shown in the GMT+7 zone. Calendar months count from 0, hence the +1,
		// and fields are not zero-padded, so 9:05 prints as "9h5'".
		calendar.setTimeZone(TimeZone.getTimeZone("GMT+7"));
		calendar.setTime(new Date(this.obtainedTime));
		int hour = calendar.get(Calendar.HOUR_OF_DAY);
		int minute = calendar.get(Calendar.MINUTE);
		return calendar.get(Calendar.DATE) + "/" + (calendar.get(Calendar.MONTH) + 1) + "/" + calendar.get(Calendar.YEAR) + " " + hour + "h" + minute + "'";
    }
    
    public boolean hasDamageBonus() {
		// This check and the four after it each look for a bonus whose first parameter equals one
		// id (159, 165, 163, 164 or 148); with no bonus text they return false.
		StatRef[] refs = this.parseBonuses();
		if (refs != null) {
			for (int i = 0; i < refs.length; i++) {
				if (refs[i].params[0] == 159) {
					return true;
				}
			}
		}
		return false;
    }
    
    public boolean hasHealBonus() {
		StatRef[] refs = this.parseBonuses();
		if (refs != null) {
			for (int i = 0; i < refs.length; i++) {
				if (refs[i].params[0] == 165) {
					return true;
				}
			}
		}
		return false;
    }
    
    public boolean hasDefenseBonus() {
		StatRef[] refs = this.parseBonuses();
		if (refs != null) {
			for (int i = 0; i < refs.length; i++) {
				if (refs[i].params[0] == 163) {
					return true;
				}
			}
		}
		return false;
    }
    
    public boolean hasSpeedBonus() {
		StatRef[] refs = this.parseBonuses();
		if (refs != null) {
			for (int i = 0; i < refs.length; i++) {
				if (refs[i].params[0] == 164) {
					return true;
				}
			}
		}
		return false;
    }
    
    public boolean hasLuckBonus() {
		StatRef[] refs = this.parseBonuses();
		if (refs != null) {
			for (int i = 0; i < refs.length; i++) {
				if (refs[i].params[0] == 148) {
					return true;
				}
			}
		}
		return false;
    }
    
    // The upgrade cap depends on the template's level requirement.
    public boolean canUpgrade() {
		// Only subtypes 0 to 9 can upgrade: the cap is 16 levels from requirement 50, 14 from 40,
		// 12 from 30, 8 from 20 and 4 below that. At requirement 35, level 11 can still upgrade
		// but level 12 cannot.
		return this.getTemplate().subtype >= 0 && this.getTemplate().subtype <= 9 && (this.getTemplate().levelRequirement >= 50 && this.upgradeLevel < 16
				|| this.getTemplate().levelRequirement >= 40 && this.upgradeLevel < 14 || this.getTemplate().levelRequirement >= 30 && this.upgradeLevel < 12
				|| this.getTemplate().levelRequirement >= 20 && this.upgradeLevel < 8 || this.upgradeLevel < 4);
    }
    
    /**
     * Each call builds new StatRef objects, so changing them affects the item only after the
     * result is serialized back into bonusText, as setUpgradeLevel does.
     */
    public StatRef[] parseBonuses() {
    	StatRef[] result;
		if (this.bonusText != null && this.bonusText.length() > 0) {
			String[] tokens = GameUtil.splitString(this.bonusText, ";");
			result = new StatRef[tokens.length];
			for (int i = 0; i < tokens.length; i++) {
				result[i] = new StatRef(tokens[i]);
			}
		} else {
			result = null;
		}
		return result;
    }
    
    public int computeBonusPoints() {
    	int points = 0;
		// Templates 124 to 133 carry a fixed maximum and, while 1 to 29 days remain, return the
		// share for the days left out of 30. For template 125 (maximum 120) with 10 days left,
		// scaled is 20 * 120 / 30 = 80 and the result is 40. Otherwise the method falls through to
		// the stat count.
		if (this.templateId >= 124 && this.templateId <= 133) {
			int maxDuration = 0;
			switch (this.templateId) {
			case 124:
				maxDuration = 60;
				break;
			case 125:
				maxDuration = 120;
				break;
			case 126:
				maxDuration = 240;
				break;
			case 127:
				maxDuration = 360;
				break;
			case 128:
				maxDuration = 480;
				break;
			case 129:
				maxDuration = 600;
				break;
			case 130:
				maxDuration = 720;
				break;
			case 131:
				maxDuration = 800;
				break;
			case 132:
				maxDuration = 1000;
				break;
			case 133:
				maxDuration = 1200;
			}
			long days = (this.obtainedTime - GameUtil.now()) / 86400000L;
			if (days > 0L) {
				int scaled = (int) (30L - days) * maxDuration / 30;
				if (scaled > 0 && scaled < maxDuration) {
					return maxDuration - scaled;
				}
			}
		}
		StatRef[] refs = this.parseBonuses();
		if (refs != null) {
			int less = 0;
			int two = 0;
			int other = 0;
			int req = 0;
			int i = 0;
			// Bonus categories 0 or below count as less, category 2 as two, and categories 3 to 7
			// as other; category 1 and categories above 7 count nowhere.
			while (i < refs.length) {
				if (refs[i].getTemplate().category <= 0) {
					less++;
				} else if (refs[i].getTemplate().category == 2) {
					two++;
				} else if (refs[i].getTemplate().category > 2 && refs[i].getTemplate().category <= 7) {
					other++;
				}
				i++;
			}
			// Points need at least two in each of the first two groups plus enough others for the
			// level requirement (5 from 50, 4 from 40, 3 from 30, 2 from 20, 1 from 10, else 2).
			// Below requirement 20 the result is 1, below 30 it is 3, and otherwise it is the
			// total count; requirement 45 with counts 2, 2 and 4 gives 8.
			if (less >= 2 && two >= 2) {
				if (this.getTemplate().levelRequirement >= 50) {
					req = 5;
				} else if (this.getTemplate().levelRequirement >= 40) {
					req = 4;
				} else if (this.getTemplate().levelRequirement >= 30) {
					req = 3;
				} else if (this.getTemplate().levelRequirement >= 20) {
					req = 2;
				} else if (this.getTemplate().levelRequirement >= 10) {
					req = 1;
				} else {
					req = 2;
				}
				if (other >= req) {
					points = this.getTemplate().levelRequirement < 20 ? 1
							: (this.getTemplate().levelRequirement < 30 ? 3 : less + two + other);
				} else if (other >= req) {
					points = less + two + other;
				}
			}
		}
		return points;
    }

    public static String serializeList(Vector list) {
		// Every element of the list has to be a StatRef, or the cast throws.
		StatRef[] fromVector = new StatRef[list.size()];
		for (int i = 0; i < fromVector.length; i++) {
			fromVector[i] = (StatRef) list.get(i);
		}
		return serialize(fromVector);
    }
    
    public static final Comparator itemOrder = new ItemComparator();

    /**
     * Ranking-list entries only: the list they belong to and the ranked value.
     */
    public byte rankType;

    public int rankValue;
    
    public byte upgradeLevel;
    
    public AnimatedSprite2 effect;
    
    public long obtainedTime = -1L;
    
    public byte type;
    
    public boolean equipped;
    
    public int templateId;
    
    /**
     * Partner subtypes from the most recent countSetBonus call; each call overwrites this field.
     */
    private int[] cachedBonusIds;
    
    public int bonusFire;
    
    public int bonusIce;
    
    public int bonusPoison;
    
    public int bonusHoly;
    
    public int bonusDark;
    
    private int enchantLevel;
    
    /**
     * Empty by default, which parseBonuses reads as having no bonuses.
     */
    public String bonusText = "";
    
    public int rank;
    
    public int amount;
    
    public int serial;
    
    public int sortIndex;
}
