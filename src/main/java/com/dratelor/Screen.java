package com.dratelor;

import unnamed.Game;
import unnamed.MainMenu;

public class Screen {
	public static boolean isListOpen() {
        return MainMenu.listOpen;
    }
	
	public static int cscreen() {
        return Game.gameState;
    }
	
	public static int cscreen2() {
        return MainMenu.state;
    }


}
