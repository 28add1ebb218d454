/*
 * Holds text wrapped with the default font style to the game width minus 120, plus an item vector
 * or a MeshData owner; the owner constructor always stores align 0.
 */
package com.game.bubble;

import com.e.network.FontStyle;
import com.e.network.GameData;
import java.util.Vector;

public final class TextPanel {
	 public MeshData owner;
	 public Vector lines;
	 public byte align;
	 public Vector items;
	
	public TextPanel(Vector items, String text, byte align) {
		this.items = items;
		lines = FontStyle.wrapText(FontStyle.defaultStyle, text, (GameData.getInstance().gameWidth - 120) );
		
		this.align = align;
	}

	public TextPanel(MeshData owner, String text, byte align) {
		this.owner = owner;
		lines = FontStyle.wrapText(FontStyle.defaultStyle, text, (GameData.getInstance().gameWidth - 120) );
		
		this.align = 0;
	}
}
