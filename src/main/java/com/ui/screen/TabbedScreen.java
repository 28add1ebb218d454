/*
 * Menu screen with a row of tabs. setTabs builds the tab model, a ScrollView for the tab strip and
 * one element list per tab; addToTab fills those lists, and selectTab swaps the chosen tab's
 * elements into items. A hit box of type -9997 over the strip routes taps back through drawItem to
 * selectTab. setTabs must run before paint, update or getHitBoxes, since all of them use tabBar.
 */
package com.ui.screen;

import app.graphics.GameCanvas;
import com.e.network.FontStyle;
import com.e.network.GameData;
import com.app.screen.PixmapUtil;
import com.game.bubble.CameraBounds;
import com.game.bubble.Hitbox2;
import com.game.bubble.MessageData;
import com.game.bubble.ScrollView;

import java.util.Vector;

public abstract class TabbedScreen extends PlainScreen {
	private MessageData tabModel;
	private ScrollView tabBar;
	private Vector[] tabPanels;

	public TabbedScreen(ScreenManager navigator) {
		this.navigator = navigator;
		// Fills the game area less 10 units on each side.
		resizeAndCenter(GameData.getInstance().gameWidth - 20, GameData.getInstance().gameHeight - 20);
	}

	private void drawTab(GameCanvas canvas, int tabX, int tabWidth, int backgroundSpriteId, String tabLabel, boolean selected) {
		PixmapUtil.drawScaled(canvas, backgroundSpriteId, 0, tabX, 0, tabWidth - 2, 24);
		PixmapUtil.drawScaled(canvas, 2, 0, tabX, 10, tabWidth - 2, 23);
		// Two one-unit lines in different tints at the tab's right edge separate it from the next
		// tab.
		canvas.setTint(13423572);
		canvas.fillRect(tabX + tabWidth - 2, 0, 1, height - 1);
		canvas.setTint(9211254);
		canvas.fillRect(tabX + tabWidth - 1, 0, 1, height - 1);
		// The label of the tab at the strip's pending index is drawn one unit right and one unit
		// lower than the others.
		if (selected)
			FontStyle.drawAligned(FontStyle.defaultStyle, canvas, tabLabel, tabWidth / 2 + tabX + 1, 13, 2, -1, -16777216);
		else
			FontStyle.drawAligned(FontStyle.defaultStyle, canvas, tabLabel, tabX + tabWidth / 2, 12, 2, -1, -16777216);
	}

	@Override
	public void paint(GameCanvas canvas) {
		drawPanel(canvas, posX, posY, width, height, "", (byte) 20, showFooter);
		if (!isPending()) {
			paintScrollBar(canvas, tabBar);
			// Tab i starts at i * itemSize. The current tab (tabModel.level) uses background
			// sprite 4 and the others use sprite 3.
			for (int i = 0; i < tabModel.labels.length; i++)
				if (i == tabModel.level)
					drawTab(canvas, i * tabBar.itemSize, tabBar.itemSize, 4, tabModel.labels[i], i == tabBar.pendingIndex);
				else
					drawTab(canvas, i * tabBar.itemSize, tabBar.itemSize, 3, tabModel.labels[i], i == tabBar.pendingIndex);
			paintFrame(canvas);
		}
	}

	public final void addToTab(DrawableElement element, int tabIndex) {
		tabPanels[tabIndex].addElement(element);
	}

	@Override
	public void drawItem(Hitbox2 hitBox, int x, int y) {
		try {
			switch (hitBox.type) {
			case -9997:
				if (hitBox.owner.selectedIndex >= 0)
					selectTab(hitBox.owner.selectedIndex);
				break;
			default:
				super.drawItem(hitBox, x, y);
			}
		} catch (Exception e) {

		}
	}

	public final void setTabs(MessageData model, int colorCode, int tabSize) {
		tabModel = model;
		// colorCode goes into the slot that ItemGroup.createStates fills with a width; the strip
		// is 25 high, with tabSize per tab and one item per label.
		tabBar = new ScrollView((byte) 0, 3, 3, colorCode, 25, tabSize, model.labels.length);
		tabPanels = new Vector[model.labels.length];
		for (int i = 0; i < tabPanels.length; i++)
			tabPanels[i] = new Vector();
	}

	@Override
	public void update() {
		tabBar.animate();
	}

	public void selectTab(int tabIndex) {
		tabModel.level = tabIndex;
		// Every tab's elements are removed first, so switching tabs leaves no other tab's elements
		// in items. Elements not added through addToTab are untouched.
		for (int i = 0; i < tabPanels.length; i++)
			for (int j = 0; j < tabPanels[i].size(); j++)
				items.removeElement(tabPanels[i].elementAt(j));
		for (int i = 0; i < tabPanels[tabModel.level].size(); i++)
			items.addElement(tabPanels[tabModel.level].elementAt(i));
	}

	@Override
	public Vector getHitBoxes() {
		Vector boxes = new Vector();
		boxes.addElement(tabBar.createHitbox(-9997, this));
		if (titleBar == null) {
			titleBar = new CameraBounds((byte) 0, 0, 0, width, 28, 1, 1);
			titleBar.setFollowed(this);
		}
		boxes.addElement(new Hitbox2(-9999, 0, 0, titleBar.width, titleBar.height, titleBar, this));
		if (showFooter)
			boxes.addElement(new Hitbox2(-9999, 0, height - 32, titleBar.width, height, titleBar, this));
		return boxes;
	}

	public final Vector getTabItems(int tabIndex) {
		return tabPanels[tabIndex];
	}

	public final int getTabCount() {
		// Returns the last valid tab index, not the count: 4 labels give 3.
		return tabModel.labels.length - 1;
	}

	public final int getSelectedTab() {
		return tabModel.level;
	}
}
