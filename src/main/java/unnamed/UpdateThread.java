/*
 * Calls GameState.loadNext until loadProgress reaches 100, printing and continuing past
 * exceptions.
 */
package unnamed;

final class UpdateThread extends Thread {
   @Override
   public final void run() {
      while(Game.loadProgress() < 100) {
         try {
            Game.loadNext();
         } catch (Exception e) {
            e.printStackTrace();
         }
      }

   }
}
