/*
 * Bordered text popup. The constructor wraps text to 70 px, narrows the width to getMaxLines of
 * the lines plus 10 when that is smaller, and sets the height to 8 px per line plus 8, at least 40
 * by 20. placeAt centres it above a point and returns true once GameUtil.now() has advanced more
 * than 10000 since creation.
 */
package com.game.bubble;

import app.graphics.GameCanvas;
import com.e.network.FontStyle;
import com.e.network.SpriteCache;
import com.ui.screen.ItemPanel;

public final class Tooltip extends ItemPanel {

	private String[] lines;
	private long startTime;
	
	public Tooltip(String tooltip) {
		super();

		setSize(80, 20); 
		lines = FontStyle.splitToArray(FontStyle.emptyStyle, tooltip, width-10);
		startTime = GameUtil.now();
		 
        int w = FontStyle.getMaxLines( FontStyle.emptyStyle , lines ) + 10;
		if( w < width )
			width = (short) w;
		
		height = (short) ( (lines.length<<3)+8);
		
		if( (lines.length<<3)+8 > 20)
			height = (short) ( (lines.length<<3)+8);
			
		if(width < 40) width = 40;
		if(height < 20) height = 20;
		
	}
	
	
	public final void paint(GameCanvas g) {
       this.drawBorderedBox(g, posX, posY, width, height, -11, 380, -11);
       
       SpriteCache.drawClient(g, 381, 0, posX + width/2 +3 , posY + height +7, 33);
       
      for(int i=0; i<this.lines.length; ++i)
	      FontStyle.drawStyled( FontStyle.emptyStyle, g, this.lines[i] , posX + width/2,posY + (i<<3) + 8, 2, -16777216);
	}
	
	public final boolean placeAt(int x, int y) {
		posX = (short) (x - width/2);
		// The 7 px gap puts the image that paint draws at posY + height + 7 exactly on y.
		posY = (short) (y - height -7);
		return (GameUtil.now() - startTime) > 10000L;
	}
}
