package com.app.screen;

import com.badlogic.gdx.pay.PurchaseManagerConfig;
import com.badlogic.gdx.utils.GdxRuntimeException;
import com.badlogic.gdx.pay.PurchaseObserver;
import com.badlogic.gdx.pay.PurchaseSystem;
import com.game.GameApp;

/**
 * Per-platform bridge to gdx-pay. A store manager passed to initializeIAP is used directly;
 * otherwise PurchaseSystem resolves the platform's backend. With no backend installed there is no
 * manager: install does nothing and no purchase ever completes.
 */
public abstract class PlatformResolver {
	protected GameApp game;
	protected com.badlogic.gdx.pay.PurchaseManager manager;
	protected PurchaseObserver observer;
	protected PurchaseManagerConfig config;

	public PlatformResolver(GameApp game) {
		this.game = game;
	}

	public void initializeIAP(com.badlogic.gdx.pay.PurchaseManager manager, PurchaseObserver observer, PurchaseManagerConfig config) {
		this.manager = manager;
		this.observer = observer;
		this.config = config;
	}

	public void install() {
		if (manager != null) {
			PurchaseSystem.setManager(manager);
		}
		if (PurchaseSystem.hasManager()) {
			PurchaseSystem.install(observer, config, true);
		}
	}

	public void purchase(String productId) {
		if (PurchaseSystem.hasManager()) {
			PurchaseSystem.purchase(productId);
		} else if (observer != null) {
			// no store is installed: the purchase fails, and nothing is granted
			observer.handlePurchaseError(new GdxRuntimeException("no store installed"));
		}
	}

	public void dispose() {
		PurchaseSystem.dispose();
		manager = null;
	}
}
