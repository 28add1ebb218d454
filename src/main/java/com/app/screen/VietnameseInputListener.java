/*
 * Receives text typed into the platform text dialog and stores it in the target queue. On Android,
 * when the text differs from the queue's current text, each base vowel followed by a combining
 * tone mark is merged into the precomposed character from PixmapUtil's tables.
 */
package com.app.screen;

import com.badlogic.gdx.Application;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Input.TextInputListener;
import com.badlogic.gdx.utils.StringBuilder;
import com.ui.EventQueue;

final class VietnameseInputListener implements TextInputListener {
	private EventQueue target;
	
	VietnameseInputListener(final EventQueue target) {
		this.target = target;
	}
	
	public final void canceled() {
	}
	
	public final void input(String string) {
		if (Gdx.app.getType() == Application.ApplicationType.Android && !string.equals(this.target.getText())) {
			// merge a base vowel followed by a combining tone mark into the precomposed character
			final StringBuilder sb = new StringBuilder();
			for (int i = 0; i < string.length(); ++i) {
				try {
					int n = 0;
					while (n < PixmapUtil.baseVowels.length && string.charAt(i) != PixmapUtil.baseVowels[n]) {
						++n;
					}
					if (n >= PixmapUtil.baseVowels.length) {
						n = -1;
					}
					int n2 = -1;
					if (n >= 0) {
						for (int n3 = 0; n3 < PixmapUtil.toneCodes.length; ++n3) {
							// At the last character, charAt(i + 1) throws, and the catch below
							// appends that last character.
							if (string.charAt(i + 1) == PixmapUtil.toneCodes[n3]) {
								n2 = n3;
							}
						}
					}
					if (n != -1 && n2 != -1) {
						sb.append(PixmapUtil.toneVowels[n][n2]);
						++i;
					}
					else {
						sb.append(string.charAt(i));
					}
				}
				catch (Exception ex) {
					// This only runs when i is the last index, so the appended character is the
					// current one.
					sb.append(string.charAt(string.length() - 1));
				}
			}
			string = sb.toString();
		}
		this.target.setText(string);
	}
}
