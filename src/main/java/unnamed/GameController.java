/*
 * The action behind the main menu's confirm dialog. Only menu entry 2 opens that dialog, and
 * entry 2 is empty and never selectable, so nothing shows what the action was.
 */
package unnamed;

public final class GameController {

    /**
     * MainMenu catches the exception and leaves the dialog open.
     */
    public static void execute() {
        throw new UnsupportedOperationException("menu entry 2 is empty: its confirm action is unknown");
    }
}
