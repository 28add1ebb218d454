/*
 * Item panel with no extra tabs: null names leave only the inventory tab.
 */
package com.game.menu;

import com.ui.screen.ScreenManager;

public final class DefaultShopPanel extends ItemShopPanel
{
	public DefaultShopPanel(ScreenManager manager)
	{
		super(manager, null);
	}
}
