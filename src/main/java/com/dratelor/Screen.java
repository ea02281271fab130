/*
 * Static read-only accessors for the main menu's list flag and state and for the game's state.
 */
package com.dratelor;

import unnamed.Game;
import unnamed.MainMenu;

public class Screen {
	public static boolean isListOpen() {
        return MainMenu.listOpen;
    }
	
	public static int gameState() {
        return Game.gameState;
    }
	
	public static int menuState() {
        return MainMenu.state;
    }


}
