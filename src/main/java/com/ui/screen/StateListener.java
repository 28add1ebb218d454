package com.ui.screen;

import com.e.network.Packet;

/**
 * The Interface StateListener.
 */
public interface StateListener {

	/**
	 * Update effects.
	 */
	public void onUpdate();


	/**
	 * Start menu.
	 */
	public void onOpen();

	/**
	 * End menu.
	 */
	public void onClose();

	/**
	 * Do action.
	 *
	 * @param packet the packet
	 */
	public void onResult(Packet packet);
}
