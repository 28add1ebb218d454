package com.app.login;

import static com.app.login.GameDriver.onGame;
import static com.app.login.GameDriver.tap;
import static com.app.login.GameDriver.waitFor;

import com.e.network.GameData;
import com.game.bubble.Player;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/**
 * The world scene's own jobs (issue 13), through the real world scene against the stand-in server:
 * tap to walk, the HUD buttons, closing screens, chat, gates.
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class WorldJobsTest {
	private static PacketHandler world;

	@BeforeClass
	public static void start() throws Exception {
		GameDriver.start();
		world = GameDriver.enterWorld("walker", "Lu Khach");
		waitFor("the loading panel gone", () -> world.isIdle());
	}

	@AfterClass
	public static void stop() throws Exception {
		GameDriver.stop();
	}

	@Test
	public void job1TapOnTheGroundWalksThere() throws Exception {
		// A tap on the open field (box 9000) walks the player to the tapped map point.
		int x = onGame(() -> GameData.getInstance().gameWidth / 2 + 40), y = onGame(() -> GameData.getInstance().gameHeight / 2 - 10);
		int[] goal = onGame(() -> new int[] { GameData.getInstance().viewWidth + x, GameData.getInstance().viewHeight + y });
		onGame(() -> tap(world, x, y));
		waitFor("the player at the tapped point", () -> Math.abs(Player.getInstance().posX - goal[0]) < 8 && Math.abs(Player.getInstance().posY - goal[1]) < 8);
	}
}
