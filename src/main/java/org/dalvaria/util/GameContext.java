/*
 * Holds the game activity and one shared GamePublisher in static fields, so any code can reach
 * them without a reference.
 */
package org.dalvaria.util;

import org.dalvaria.IF.IF;

public final class GameContext {

	/**
	 * Null until IF.onCreate sets it; each new IF replaces the last.
	 */
	private static IF gameInstance;
	private static final GamePublisher gamePublisher = new GamePublisher();

	public static IF getGameInstance() {
		return gameInstance;
	}

	public static void setGameInstance(IF instance) {
		gameInstance = instance;
	}

	public static GamePublisher getGamePublisher() {
		return gamePublisher;
	}
}
