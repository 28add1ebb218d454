/*
 * Plays a GameData trigger template as AnimatedSprite2 children. Each tick (followTarget, update
 * or releaseChildren) advances frame, spawns the parts whose frame equals it, and widens
 * frameCount from their sprite lengths. Past frameCount, frame resets to -1 and one repeat is
 * used. followTarget also moves the effect and its children with a target and publishes the
 * children to the current effects list. releaseChildren hands new children over at once.
 */
package com.game.bubble;

import app.graphics.GameCanvas;
import com.app.login.PacketHandler;
import com.e.network.GameData;
import com.ui.screen.MapObject;
import java.util.Vector;

/**
 * Spawns a AnimatedSprite2 child when the frame reaches each part's start frame in the trigger
 * template. It expires when repeatCount reaches 0.
 */
public class SkillEffect extends MapObject {
	public boolean facingLeft;
	/** number of iterations we will play the animations */
	private byte repeatCount = -1;
	/** for animated effects, frame### */
	public byte frame = -1;
	private Vector children = new Vector();
	/** Total frame count */
	private int frameCount = 0;
	public short effectId;//trigger Id

	public SkillEffect(int id, int offsetX, int offsetY) {
		repeatCount = 1;
		effectId = (short)id;
		set(offsetX, offsetY);
	}

	public SkillEffect(int id, int x, int y, int repeat) {
		repeatCount = (byte) repeat;
		effectId = (short)id;
		set(x, y);
	}

	@Override
	public final int copy() {
		// Returns the left edge, taking posX as the horizontal centre.
		return posX - (width / 2);
	}

	/** draw children objects */
	@Override
	public void draw2(GameCanvas g) {
		if(isExpired())
			return;

		for(int i=0; i<children.size(); ++i)
			( (AnimatedSprite2)children.elementAt(i)).draw2(g);
	}

	@Override
	public final int getRight() {
		return posX + (width / 2);
	}

	/** draw children objects */
	public final void drawAt(GameCanvas g, int offsetX, int offsetY) {
		if(isExpired())
			return;

		for(int i=0; i<children.size(); ++i)
			( (AnimatedSprite2)children.elementAt(i)).drawAt(g, offsetX, offsetY);
	}
	
	public final void followTarget(MapObject target) {
		short newX = target.posX;
		short newY = target.posY;
		
		{
			// A mounted Player target lifts the effect 18 px, except for effect 111.
			if(effectId != 111 && target instanceof Player) {
				if( ((Player)target).isRiding() )
					newY -= 18;
			}
		}

		// Effects 112 and 113 rise by the target's height plus 14 px, and effect 109 by its
		// height.
		if( effectId == 112 || effectId == 113)
			newY -= target.height + 14;
		
		if( effectId == 109)
			newY -= target.height;
		
		if( effectId == 98) {
			// When state4 is 2, effect 98 shifts 12 px along the target's direction, or 4 px for
			// direction 0.
			if(target.state4 == 2) {
				switch(target.direction) {
				case 0:
					newY += 4;
					break;
				case 1:
					newY -= 12;
					break;
				case 2:
					newX += 12;
					break;
				case 3:
					newX -= 12;
					break;
				}
			}
		}
		
		// The move is measured before posX and posY change, so existing children can be shifted by
		// the same amount.
		int diffX = newX - posX;
		int diffY = newY - posY;

		switch(effectId) {
		case 72:
		case 112:
		case 113:
			break;
		default:
			// Except for effects 72, 112 and 113, the facing follows the target's dirty flag.
			facingLeft = target.dirty;
			break;
		}
		
		posX = newX; 
		posY = newY;
		

		// frame starts at -1, so the first tick plays frame 0.
		++frame;
		//overflow correction
		if(frameCount > 0 && repeatCount == -1 && frame >= frameCount)
			frame = 0;
		
		//reposition the child objects
		for(int i=children.size()-1; i>=0; --i) {
			AnimatedSprite2 m = (AnimatedSprite2) children.elementAt(i);

			m.posX += diffX;
			m.posY += diffY;
			m.nextFrame();
			
			if( m.isFinished()) 
				children.removeElement(m);
		}
		
		//create the children objects
		for(int i=0; i<getTemplate().parts.length; ++i) {
			final short triggerId = getTemplate().parts[i].id;
			AnimatedSprite2 child = null;
			if(facingLeft) {
				child = new AnimatedSprite2(triggerId, posX - getTemplate().parts[i].offsetX, posY + getTemplate().parts[i].offsetY);
			}
			else {
				child = new AnimatedSprite2(triggerId, posX + getTemplate().parts[i].offsetX, posY + getTemplate().parts[i].offsetY);
			}
			
			child.mirrored = facingLeft;
			
			if(frame == getTemplate().parts[i].frame)
				children.addElement(child);
			
			int total = child.getSprite().parts.length + i;
			if(total > frameCount) frameCount = total;
		}

		//add the children objects to the overall effects list
		for(int i=children.size()-1; i>=0; --i) {
			// All held children are pushed to the current effects list on each tick unless the
			// target is busy.
			if( !target.isBusy() )
				PacketHandler.updateCurrent().effects3.addElement( (MapObject) children.elementAt(i) );
		}

		// After the last frame, frame returns to -1 so the next tick restarts at 0, and a positive
		// repeatCount drops by one; reaching 0 expires the effect.
		if(frame >= frameCount) {
			frame = -1;
			if(repeatCount > 0) repeatCount--;
		}
	}

	@Override
	public final int getTop() {
		return posY - (height / 2);
	}

	@Override
	public final int getBottom() {
		return posY + (height / 2);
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
	
	public void releaseChildren() {
			++frame;
			//overflow correction
			if(frameCount > 0 && repeatCount == -1 && frame >= frameCount) 
				frame = 0;
			
			//create the children objects
			for(int i=0; i<getTemplate().parts.length; ++i) {
				final short triggerId = getTemplate().parts[i].id;

				AnimatedSprite2 child = null;
				if(facingLeft) {
					child = new AnimatedSprite2(triggerId, posX - getTemplate().parts[i].offsetX, posY + getTemplate().parts[i].offsetY);
				}
				else {
					child = new AnimatedSprite2(triggerId, posX + getTemplate().parts[i].offsetX, posY + getTemplate().parts[i].offsetY);
				}
				
				child.mirrored = facingLeft;
				
				if(frame == getTemplate().parts[i].frame)
					children.addElement(child);
				
				int total = child.getSprite().parts.length + i;
				if(total > frameCount)
					frameCount = total;
			}

			//add the children objects to the overall effects list
			PacketHandler.updateCurrent().effects3.addAll(children);
			children.clear();
			
	        if(frame >= frameCount) {
	      		  frame = -1;
	      		  if(repeatCount > 0) repeatCount--;
	          }
	}
	
	public final SpriteDef2 getTemplate() {
		return GameData.getInstance().triggers[effectId];
	}
	
	public final void update() {
		++frame;
		
		//overflow correction
		if(frameCount > 0 && repeatCount == -1 && frame >= frameCount) 
			frame = 0;
		
		//create the children objects
		for(int i=0; i<getTemplate().parts.length; ++i) {
			final short triggerId = getTemplate().parts[i].id;

			AnimatedSprite2 child = null;
			if(facingLeft) {
				child = new AnimatedSprite2(triggerId, posX - getTemplate().parts[i].offsetX, posY + getTemplate().parts[i].offsetY);
			}
			else {
				child = new AnimatedSprite2(triggerId, posX + getTemplate().parts[i].offsetX, posY + getTemplate().parts[i].offsetY);
			}
			
			child.mirrored = facingLeft;
			
			if(frame == getTemplate().parts[i].frame)
				children.addElement(child);
			
			int total = child.getSprite().parts.length + i;
			if(total > frameCount)
				frameCount = total;
		}

		//update the children
		for(int i=children.size()-1; i>=0; --i) {
			AnimatedSprite2 m = (AnimatedSprite2) children.elementAt(i);
			m.nextFrame();
			if( m.isFinished() ) children.removeElement(m);
		}
		
        if(frame >= frameCount) {
      		  frame = -1;
      		  if(repeatCount > 0) repeatCount--;
          }
	}
	
	public final boolean isExpired() {
		return repeatCount == 0;
	}
}
