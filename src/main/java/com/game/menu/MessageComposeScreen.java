/*
 * Builds a three-tab panel whose last tab is a message form: recipient and subject inputs, a
 * signature toggle, a numeric field, an attachment slot, and Send and Back buttons. Clicks come in
 * through drawItem. Send checks the player's stats and the fields in a fixed order and, if all
 * pass, writes one packet holding the form contents and the attachment's sortIndex. onBack returns
 * any attached item to the player's inventory, while clearForm resets the fields and discards the
 * attachment. MailboxScreen extends this class and uses tab 0 for its list.
 */
package com.game.menu;

import com.game.bubble.GameUtil;
import com.game.bubble.Hitbox2;
import com.game.bubble.Item;
import com.game.bubble.MessageData;
import com.game.bubble.Player;
import com.game.bubble.ScrollView;
import com.game.bubble.Strings;
import com.e.network.FontStyle;
import com.e.network.GameData;
import com.e.network.Packet;
import com.ui.screen.ScreenManager;
import com.ui.EventQueue;
import com.game.screens.StatusEntry;
import app.graphics.GameCanvas;

import java.util.Vector;

public class MessageComposeScreen extends ItemShopPanel {

    public EventQueue recipientField;
    public EventQueue subjectField;
    /**
     * Sent by its sortIndex. onBack writes it back into Player.inventory at that index, while
     * clearForm drops it without returning it.
     */
    public Item attachment;
    private EventQueue signatureField;
    private StatusEntry bodyArea;
    private ScrollView attachmentIcon;

    /**
     * Widgets go into tab index getTabCount() - 1, the form tab. closeButton2 goes into index
     * getTabCount(), which drawItem checks when handling type 0.
     */
    public MessageComposeScreen(ScreenManager screenManager, String[] titles) {
        super(screenManager, titles);
        this.showFooter = false;
        setSize(299, 212);
        MessageData messageData = new MessageData(-1000);
        messageData.labels = new String[3];
        int i = 0;
        // The loop runs only once, for i = 0, so it copies just titles[0]; titles needs at least
        // one element.
        while (i <= 0) {
            messageData.labels[i] = titles[i];
            i++;
        }
        messageData.labels[1] = Strings.secondTabLabel;
        messageData.labels[2] = Strings.inventoryTitle;
        setTabs(messageData, 210, 70);
        this.recipientField = addTextInput(65, getRowHeight() + 5, 151, "", this, 0);
        this.recipientField.maxLength = 26;
        this.recipientField.defaultText = Strings.defaultRecipientText;
        this.recipientField.setSize(151, 21);
        addToTab(this.recipientField, getTabCount() - 1);
        this.subjectField = addTextInput(65, getRowHeight() + 30, 151, "", this, 0);
        this.subjectField.maxLength = 26;
        this.subjectField.setText("");
        this.subjectField.setSize(151, 21);
        addToTab(this.subjectField, getTabCount() - 1);
        this.signatureField = addToggle(65, getRowHeight() + 55, 150, Strings.signatureLabel, this, 3);
        addToTab(this.signatureField, getTabCount() - 1);
        addToTab(this.closeButton2, getTabCount());
        this.bodyArea = new StatusEntry(65, this.height - 77, 100, "", this, 0, 2, 0);
        this.bodyArea.setText("");
        addToTab(this.bodyArea, getTabCount() - 1);
        addToTab(addButton(this.width - 70, this.height - 33, Strings.backLabel, this, 0, -8), getTabCount() - 1);
        addToTab(addButton(this.width - 136, this.height - 33, Strings.sendLabel, this, 1, -8), getTabCount() - 1);
        // This is the 28 by 28 attachment slot next to the numeric field. Its hitbox id, 2000, is
        // handled in drawItem.
        this.attachmentIcon = new ScrollView((byte) 1, 220, this.height - 77, 28, 28, 28, 1);
    }

    @Override
    public void handleKey(int keyCode) {
    }

    @Override
    public void paint(GameCanvas gameCanvas) {
        if (getTabCount() <= 0) {
            drawPanel(gameCanvas, this.posX, this.posY, this.width, this.height, Strings.composeTitle, (byte) 2, this.showFooter);
        } else {
            super.paint(gameCanvas);
        }
        if (!isPending() && getSelectedTab() == getTabCount() - 1) {
            FontStyle.drawAligned(FontStyle.defaultStyle, gameCanvas, Strings.recipientLabel, 60, getRowHeight() + 15, 1, -10831436, -16777216);
            FontStyle.drawAligned(FontStyle.defaultStyle, gameCanvas, Strings.subjectLabel, 60, getRowHeight() + 40, 1, -10831436, -16777216);
            FontStyle.drawAligned(FontStyle.defaultStyle, gameCanvas, Strings.amountLabel, 60, this.height - 68, 1, -10831436, -16777216);
            FontStyle.drawAligned(FontStyle.defaultStyle, gameCanvas, Strings.attachmentLabel, 214, this.height - 68, 1, -10831436, -16777216);
            FontStyle.drawAligned(FontStyle.defaultStyle, gameCanvas, Strings.costLabel, 60, this.height - 18, 1, -10831436, -16777216);
            FontStyle.drawAligned(FontStyle.defaultStyle, gameCanvas, "1.000", 65, this.height - 18, 0, -3089954, -16777216);
            drawItemLabel(gameCanvas, 65, this.height - 18, "1.000", (byte) 1);
            drawItemSlot(gameCanvas, this.attachmentIcon.posX, this.attachmentIcon.posY, this.attachment, false);
        }
    }

    @Override
    public void drawItem(Hitbox2 hitbox, int x, int y) {
        int value;
        // A type 0 click while the selected tab index equals getTabCount() calls onBack before the
        // superclass runs.
        if (getSelectedTab() == getTabCount() && hitbox.type == 0) {
            onBack();
        }
        super.drawItem(hitbox, x, y);
        if (getSelectedTab() == getTabCount() - 1) {
            GameUtil.noOp2();
            switch (hitbox.type) {
                case 0:
                    goBack();
                    return;
                case 1:
                    try {
                        // The checks run in order and the first failure shows its status and
                        // stops: vitality of at least 1000, strength of at least the value, a
                        // non-empty trimmed recipient, then a non-empty trimmed subject. For
                        // example, with a value of 500 and strength 300, the strength message is
                        // shown even if the recipient is empty.
                        value = this.bodyArea.getValue();
                        if (Player.getInstance().vitality < 1000) {
                            GameData.getInstance().getScreen().showStatus(Strings.insufficientVitalityMessage, -65536);
                            return;
                        } else if (Player.getInstance().strength < value) {
                            GameData.getInstance().getScreen().showStatus(Strings.insufficientStrengthMessage, -65536);
                            return;
                        } else {
                            String recipient = this.recipientField.getText().trim();
                            String subject = this.subjectField.getText().trim();
                            String signature = this.signatureField.getText().trim();
                            if (recipient.length() <= 0) {
                                GameData.getInstance().getScreen().showStatus(Strings.emptyRecipientMessage, -65536);
                                return;
                            } else if (subject.length() <= 0) {
                                GameData.getInstance().getScreen().showStatus(Strings.emptySubjectMessage, -65536);
                                return;
                            } else {
                                // The packet holds the subject, recipient and signature as
                                // strings, then the value as an int, then the attachment's
                                // sortIndex as a short.
                                Packet packet = new Packet((byte) 87);
                                packet.writeString(subject);
                                packet.writeString(recipient);
                                packet.writeString(signature);
                                packet.writeInt(value);
                                // -1 marks a message without an attached item
                                if (this.attachment == null) {
                                    packet.writeShort(-1);
                                } else {
                                    packet.writeShort(this.attachment.sortIndex);
                                }
                                packet.send();
                                return;
                            }
                        }
                    } catch (Exception e) {
                        GameUtil.noOp4();
                        return;
                    }
                // Clicking the attachment slot opens a text window when the slot is empty.
                // Otherwise it opens an item window 32 pixels to the right of the slot.
                case 2000:
                    if (this.attachment == null) {
                        this.focusedItem = createTextWindow(Strings.noAttachmentText, this, this.attachmentIcon.posX + 30, this.attachmentIcon.posY, 30);
                        return;
                    } else {
                        this.focusedItem = createItemWindow(this, hitbox.owner.posX + 32, hitbox.owner.posY, 28, this.attachment);
                        return;
                    }
                default:
                    return;
            }
        }
    }

    @Override
    public void update() {
        super.update();
        if (getSelectedTab() == getTabCount() - 1) {
            this.attachmentIcon.animate();
        }
    }

    @Override
    public Vector getHitBoxes() {
        Vector hitBoxes = super.getHitBoxes();
        // With no tabs, the first hitbox from the superclass is dropped.
        if (getTabCount() <= 0) {
            hitBoxes.removeElementAt(0);
        }
        if (getSelectedTab() == getTabCount() - 1) {
            hitBoxes.addElement(this.attachmentIcon.createHitbox(2000, this));
        }
        return hitBoxes;
    }

    /**
     * Resets all four fields. The attachment reference is cleared without being put back into the
     * inventory, unlike in onBack.
     */
    public final void clearForm() {
        this.subjectField.setText("");
        this.recipientField.setText("");
        this.signatureField.setText("");
        this.bodyArea.setText("");
        this.attachment = null;
    }

    @Override
    public void onBack() {
        super.onBack();
        // return the attached item to its inventory slot
        if (this.attachment != null) {
            // Writes the item back into the slot given by its sortIndex, replacing whatever that
            // slot holds. The reference is then cleared, so a second call does nothing.
            Player.getInstance().inventory[this.attachment.sortIndex] = this.attachment;
            this.attachment = null;
        }
    }
}
