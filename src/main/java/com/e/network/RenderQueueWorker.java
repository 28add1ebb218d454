package com.e.network;

import com.app.screen.PixmapUtil;
import com.game.bubble.GameUtil;
import com.ui.screen.ScreenManager;

/**
 * Each time GameData.lock is notified, or when screens are already queued, waits three seconds, then disposes every queued screen
 * oldest first. Exceptions are swallowed so the loop never exits.
 */
final class RenderQueueWorker implements Runnable{
	@Override
	public void run(){
		while(true){
			try{
				synchronized(GameData.lock){
					try{
						if(GameData.screenStack.size()==0)
							GameData.lock.wait(1000000000l);
					}catch(Exception ex){
					
					}
				}
				GameUtil.sleepMillis(3000L);
				{
					while(GameData.screenStack.size()>0)
					{
						ScreenManager sm=(ScreenManager)GameData.screenStack.elementAt(0);
						PixmapUtil.disposeScreen(sm);
						GameData.screenStack.remove(sm);
					}
				}
			}catch(Exception ex){
			}
		}
	}

	
}
