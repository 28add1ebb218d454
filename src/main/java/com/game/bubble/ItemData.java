/*
 * Holds an item entry as loose display fields plus an @-separated rawData string, and parse turns
 * that string into an Item. Six fixed tokens are always read. Only when a seventh bonus token
 * exists does parse go further: it may swap the template for one matching the local player's
 * gender, or, for subtype 13, set type and bonus text from the player's subclass. Any parse
 * failure is reported through GameUtil.onError and yields null.
 */
package com.game.bubble;

import com.e.network.GameData;
import java.util.Vector;

public final class ItemData
{
    public String iconName;
    public int    slot, kind, count, price, rarity;
    public String title, tooltip, description;
    public int    level, weight, quality, stack;
    public String rawData;
    public Vector extras = new Vector();

    // rawData: templateId@equipped@obtainedTime@enchantLevel@type@upgradeLevel[@bonusText]
    public final Item parse()
    {
        try
        {
            // Null or empty rawData returns null without reporting anything. Fewer than six
            // tokens, or a token that is not a number, throws inside the try and ends in onError
            // and null.
            if (this.rawData == null || this.rawData.length() <= 0)
                return null;

            final String[] tokens = this.rawData.split("@");
            final Item equipment = new Item();
            equipment.templateId = Short.parseShort(tokens[0]);
            equipment.equipped = Boolean.parseBoolean(tokens[1]);
            equipment.obtainedTime = Long.parseLong(tokens[2]);
            equipment.setEnchantLevel(Integer.parseInt(tokens[3]));
            equipment.type = Byte.parseByte(tokens[4]);
            equipment.upgradeLevel = Byte.parseByte(tokens[5]);
            // With exactly six tokens the item is returned as parsed, skipping both the gender
            // swap and the subclass bonus.
            if (tokens.length > 6) {
                equipment.bonusText = tokens[6];
            } else {
                return equipment;
            }
            // Category 2 passes for either gender. Otherwise the first template with the player's
            // gender, the same subtype and the same level requirement wins. If none matches, the
            // item reaches the final return unchanged.
            if (equipment.getTemplate().category != 2 && equipment.getTemplate().category != Player.getInstance().gender) {
                // switch to the matching template for the local player's gender
                for (int index = 0; index < GameData.getInstance().items.length; ++index)
                {
                    final ItemTemplate template = GameData.getInstance().items[index];
                    if (template.category == Player.getInstance().gender && template.subtype == equipment.getTemplate().subtype && template.levelRequirement == equipment.getTemplate().levelRequirement)
                    {
                        equipment.templateId = template.id;
                        return equipment;
                    }
                }
            }
            else
            {
                if (equipment.getTemplate().subtype == 13)
                {
                    // For subtype 13, type always becomes the player's subclass. Only subclasses 1
                    // to 5 replace bonusText; any other value keeps the seventh token.
                    equipment.type = Player.getInstance().subClass;
                    switch (equipment.type)
                    {
                        case 1:
                        {
                            equipment.bonusText = "54,0,500;61,0,500";
                            break;
                        }
                        case 2:
                        {
                            equipment.bonusText = "57,0,500;58,0,500";
                            break;
                        }
                        case 3:
                        {
                            equipment.bonusText = "56,0,500;62,0,500";
                            break;
                        }
                        case 4:
                        {
                            equipment.bonusText = "53,0,500;60,0,500";
                            break;
                        }
                        case 5:
                        {
                            equipment.bonusText = "55,0,500;59,0,500";
                            break;
                        }
                    }
                }
                return equipment;
            }
            return equipment;
        }
        catch (Exception e)
        {
            GameUtil.onError();
            return null;
        }
    }
}
