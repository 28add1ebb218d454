/*
 * Paints the overhead label stack for one Player. Other players get a health bar first; then come
 * the name with any mission key, an accessory title from equipment slot 12, at most one status
 * marker, and last the owner's speech bubble. draw2 computes the anchor x and y and feeds each
 * row's returned y into the next row's position. It then writes the resulting height back into
 * owner.textOffset. Bounds methods return 0 and text getters null, so this object has no area of
 * its own.
 */
package com.game.bubble;

import app.graphics.GameCanvas;
import com.app.login.PacketHandler;
import com.game.menu.ShopMenu;
import com.e.network.FontStyle;
import com.ui.screen.MapObject;

public final class PlayerNameBar extends MapObject
{
    public static boolean visible = true;
    private Player        owner;

    public PlayerNameBar(final Player owner)
    {
        // Starts at the owner's position, which is what draw2 anchors every row on.
        this.set(owner.posX, owner.posY);
        this.owner = owner;
    }

    /**
     * Returns y - 3, the y the name was drawn at, whether or not a mission prefix is shown.
     */
    private int drawName(final GameCanvas canvas, final int x, final int y) {
        if (this.owner.activeMission != null) {
            // Mission priorities 5, 4 and 3 each get their own colour for the key prefix; any
            // other priority keeps this default.
            int style = -7812062;
            if (this.owner.activeMission.priority == 5) {
                style = -2560;
            }
            else if (this.owner.activeMission.priority == 4) {
                style = -3407617;
            }
            else if (this.owner.activeMission.priority == 3) {
                style = -48128;
            }
            // The prefix is placed at x minus the name length, and the name at x plus three per
            // character of key and dash. For example, key "AB" with name "Tom" gives x - 3 and x +
            // 9.
            FontStyle.drawAligned(FontStyle.defaultStyle, canvas, this.owner.activeMission.key + "-", x - this.owner.name.length(), y - 3, 1, style, -16777216);
            FontStyle.drawAligned(FontStyle.defaultStyle, canvas, this.owner.name, x + (this.owner.activeMission.key.length() + 1) * 3, y - 3, 2, -1, -16777216);
        }
        else {
            // Without a mission only the name is drawn, at x itself.
            FontStyle.drawAligned(FontStyle.defaultStyle, canvas, this.owner.name, x, y - 3, 2, -1, -16777216);
        }
        return y - 3;
    }
    
    private int drawStatus(final GameCanvas canvas, final int x, final int y) {
        // the first effect 84 or 85 in the list decides which marker is shown
        SkillEffect effect84 = null;
        SkillEffect effect85 = null;
        for (int i = 0; i < this.owner.commands.size(); ++i) {
            final SkillEffect skillEffect = (SkillEffect)this.owner.commands.elementAt(i);
            if (skillEffect.effectId == 84) {
                effect84 = skillEffect;
                effect85 = null;
                break;
            }
            if (skillEffect.effectId == 85) {
                effect85 = skillEffect;
                effect84 = null;
                break;
            }
        }
        // Both effect markers move with frame: above 24 at y - 15, above 19 at y - 10, above 14 at
        // y - 5, and at 14 or below nothing is drawn. Frame 22, for example, lands at y - 10.
        if (effect85 != null) {
            if (effect85.frame > 24) {
                FontStyle.drawBlinking(FontStyle.styles[12], canvas, Strings.effect85Label, x, y - 15, 2, -1, -6817632, 0, 8);
            }
            else if (effect85.frame > 19) {
                FontStyle.drawBlinking(FontStyle.styles[12], canvas, Strings.effect85Label, x, y - 10, 2, -1, -6817632, 0, 8);
            }
            else if (effect85.frame > 14) {
                FontStyle.drawBlinking(FontStyle.styles[12], canvas, Strings.effect85Label, x, y - 5, 2, -1, -6817632, 0, 8);
            }
        }
        else if (effect84 != null) {
            if (effect84.frame > 24) {
                FontStyle.drawBlinking(FontStyle.styles[12], canvas, Strings.effect84Label, x, y - 15, 2, -1, -16711681, 0, 8);
            }
            else if (effect84.frame > 19) {
                FontStyle.drawBlinking(FontStyle.styles[12], canvas, Strings.effect84Label, x, y - 10, 2, -1, -16711681, 0, 8);
            }
            else if (effect84.frame > 14) {
                FontStyle.drawBlinking(FontStyle.styles[12], canvas, Strings.effect84Label, x, y - 5, 2, -1, -16711681, 0, 8);
            }
        }
        else if (this.owner.idleTicks != 0) {
            if (this.owner.idleTicks == 1) {
                FontStyle.drawBlinking(FontStyle.styles[12], canvas, Strings.idleLevelOneLabel, x, y - 14, 2, -1, -2560, 0, 20);
            }
            else if (this.owner.idleTicks == 2) {
                FontStyle.drawBlinking(FontStyle.styles[12], canvas, Strings.idleLevelTwoLabel, x, y - 14, 2, -1, -2560, 0, 20);
            }
            else if (this.owner.idleTicks == 3) {
                FontStyle.drawBlinking(FontStyle.styles[12], canvas, Strings.idleLevelThreeLabel, x, y - 5, 2, -1, -2560, 0, 20);
            }
        }
        else if (this.owner.isGuest) {
            FontStyle.drawScrolling(FontStyle.underlineStyle, canvas, Strings.guestLabel, x, y - 13, 2, -3407617, -1, -16777216, 3);
        }
        else if (this.owner.faceStyle == 1) {
            FontStyle.drawAnimated(FontStyle.styles[4], canvas, Strings.faceStyleLabel, x, y - 13, 2, 96, 0, -52225, 0, 4);
        }
        else if (this.owner.mood > 0) {
            FontStyle.drawAnimated(FontStyle.styles[4], canvas, Strings.moodLabel, x, y - 13, 2, 96, 0, -2560, 0, 4);
        }
        else if (this.owner.hasOpenShop() && this.owner.isLocalPlayer()) {
            FontStyle.drawAnimated(FontStyle.styles[4], canvas, Strings.openShopLabel, x, y - 13, 2, 96, 0, -1, 0, 4);
        }
        else if (ShopMenu.getInstance().isEnabled() && this.owner.isLocalPlayer()) {
            FontStyle.drawAnimated(FontStyle.styles[4], canvas, Strings.shopModeLabel, x, y - 13, 2, 96, 0, -48128, 0, 4);
        }
        // Always y - 13, even when no marker is drawn, so the status row keeps its height.
        return y - 13;
    }

    @Override
    public final int copy() {
        return 0;
    }

    @Override
    public final void draw2(final GameCanvas canvas) {
        // Draws only while GameUtil.isPlayableScreen() is false; any exception is printed and
        // painting goes on.
        try {
            if (!GameUtil.isPlayableScreen()) {
                int x = this.posX;
                // During animState 5 the label follows the owner: moveSpeed is subtracted for
                // direction 3 and added for direction 2.
                if (this.direction == 3 && this.owner.animState == 5) {
                    x = this.posX - this.owner.moveSpeed;
                }
                else if (this.direction == 2 && this.owner.animState == 5) {
                    x = this.posX + this.owner.moveSpeed;
                }
                int yOffset = 0;
                // A state4 of 4 with respawnTimer 0 sets the offset to -35, which adds 35 to every
                // row's y; riding subtracts 18 instead. The state check wins if both apply.
                if (this.owner.state4 == 4 && this.owner.respawnTimer == 0) {
                    yOffset = -35;
                }
                else if (this.owner.isRiding()) {
                    yOffset = 18;
                }
                int y;
                if (this.owner.isLocalPlayer()) {
                    // The local player gets no health bar, so its rows start at posY - 65 rather
                    // than the posY - 70 used below.
                    y = this.posY - yOffset - 65;
                }
                else {
                    canvas.setTint(-16777216);
                    // A 30 by 4 backing strip is filled first. The coloured bar then sits one unit
                    // inside it, 2 high, with its width from hpBarWidth(28).
                    canvas.fillRect(x - 15, this.posY - yOffset - 68, 30, 4);
                    // Bar colour is chosen in priority order: attackable first, then faceStyle 2
                    // on the owner, then faceStyle 3 on the owner or the local player, otherwise
                    // the default. In both faceStyle branches a store entry with the owner's name
                    // picks a separate colour, and a null store counts as no entry.
                    if (PacketHandler.updateCurrent().canAttack(this.owner)) {
                        canvas.setTint(-3407617);
                    }
                    else if (this.owner.faceStyle == 2) {
                        if (PacketHandler.updateCurrent().store != null && PacketHandler.updateCurrent().store.containsName(this.owner.name)) {
                            canvas.setTint(-16711681);
                        }
                        else {
                            canvas.setTint(-9942667);
                        }
                    }
                    else if (this.owner.faceStyle == 3 || Player.getInstance().faceStyle == 3) {
                        if (PacketHandler.updateCurrent().store != null && PacketHandler.updateCurrent().store.containsName(this.owner.name)) {
                            canvas.setTint(-16711681);
                        }
                        else {
                            canvas.setTint(-9942667);
                        }
                    }
                    else {
                        canvas.setTint(-65536);
                    }
                    canvas.fillRect(x - 14, this.posY - yOffset - 67, this.owner.hpBarWidth(28), 2);
                    y = this.posY - yOffset - 70;
                }
                int nameY;
                // Blessed and local owners skip the timed-bar lookup. For others only the first
                // effect with slot 10 is drawn, at x - 35, y - 8, before the name.
                if (this.owner.isBlessed || this.owner.isLocalPlayer()) {
                    nameY = this.drawName(canvas, x, y);
                }
                else {
                    for (int i = 0; i < this.owner.effects.size(); ++i) {
                        final TimedBar timedBar = (TimedBar)this.owner.effects.elementAt(i);
                        if (timedBar.slot == 10) {
                            timedBar.draw(canvas, x - 35, y - 8);
                            break;
                        }
                    }
                    nameY = this.drawName(canvas, x, y);
                }
                if (this.owner.equipped[12] != null) {
                    // The slot-12 template name has every match of nameFilterPattern removed and
                    // is trimmed, then drawn at nameY - 10.
                    final String weaponName = this.owner.equipped[12].getTemplate().name.replaceAll(Strings.nameFilterPattern, "");
                    int color = 0;
                    // Accessory level picks the colour and the last phased-draw argument: 1 uses
                    // 5, 2 to 7 use 4, and 8 and 9 use 3. Level 10 wraps the name in << >> with
                    // style 9. Level 0, negatives and anything above 10 fall to the scrolling
                    // italic default.
                    switch (this.owner.getAccessoryLevel()) {
                        case 1: {
                            color = -1;
                            FontStyle.drawPhased(FontStyle.styles[6], canvas, weaponName.trim(), x, nameY - 10, 2, color, 5);
                            break;
                        }
                        case 2: {
                            color = -11470863;
                            FontStyle.drawPhased(FontStyle.styles[6], canvas, weaponName.trim(), x, nameY - 10, 2, color, 4);
                            break;
                        }
                        case 3: {
                            color = -11470863;
                            FontStyle.drawPhased(FontStyle.styles[6], canvas, weaponName.trim(), x, nameY - 10, 2, color, 4);
                            break;
                        }
                        case 4: {
                            color = -14908930;
                            FontStyle.drawPhased(FontStyle.styles[6], canvas, weaponName.trim(), x, nameY - 10, 2, color, 4);
                            break;
                        }
                        case 5: {
                            color = -14908930;
                            FontStyle.drawPhased(FontStyle.styles[6], canvas, weaponName.trim(), x, nameY - 10, 2, color, 4);
                            break;
                        }
                        case 6: {
                            color = -7122697;
                            FontStyle.drawPhased(FontStyle.styles[6], canvas, weaponName.trim(), x, nameY - 10, 2, color, 4);
                            break;
                        }
                        case 7: {
                            color = -7122697;
                            FontStyle.drawPhased(FontStyle.styles[6], canvas, weaponName.trim(), x, nameY - 10, 2, color, 4);
                            break;
                        }
                        case 8: {
                            color = -40220;
                            FontStyle.drawPhased(FontStyle.styles[6], canvas, weaponName.trim(), x, nameY - 10, 2, color, 3);
                            break;
                        }
                        case 9: {
                            color = -45020;
                            FontStyle.drawPhased(FontStyle.styles[6], canvas, weaponName.trim(), x, nameY - 10, 2, color, 3);
                            break;
                        }
                        case 10: {
                            color = -1;
                            FontStyle.drawPhased(FontStyle.styles[9], canvas, "<<" + weaponName.trim() + ">>", x, nameY - 10, 2, color, 3);
                            break;
                        }
                        default: {
                            color = -48128;
                            FontStyle.drawScrolling(FontStyle.italicStyle, canvas, weaponName.trim(), x, nameY - 10, 2, color, -1, -9942667, 3);
                            break;
                        }
                    }
                }
                int statusY;
                // With an accessory level above 0 the status row starts at nameY - 10, the same y
                // as the title; otherwise it starts at nameY + 2. This tests the level, not slot
                // 12, so the row shifts even when slot 12 is empty.
                if (this.owner.getAccessoryLevel() > 0) {
                    statusY = this.drawStatus(canvas, x, nameY - 10);
                }
                else {
                    statusY = this.drawStatus(canvas, x, nameY + 2);
                }
                // Distance from posY to the status row plus 12. A local player at posY 200 with no
                // offset or accessory has name y 132 and status return 121, so textOffset is 91.
                this.owner.textOffset = this.posY - statusY + 12;
                if (this.owner.speechBubble != null) {
                    // The bubble is painted last, so it sits over every row drawn in this call.
                    this.owner.speechBubble.paint(canvas);
                }
            }
        }
        catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public final int getRight() {
        return 0;
    }

    @Override
    public final int getTop() {
        return 0;
    }

    @Override
    public final int getBottom() {
        return 0;
    }

    @Override
    public final String getName() {
        return null;
    }

    @Override
    public final String getSummary() {
        return null;
    }

    @Override
    public final String getKind() {
        return null;
    }
}
