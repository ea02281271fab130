/*
 * Calls GameState.loadNext until loadProgress reaches 100, printing and continuing past
 * exceptions.
 */
package unnamed;

final class UpdateThread extends Thread {
   @Override
   public final void run() {
      while(GameState.loadProgress() < 100) {
         try {
            GameState.loadNext();
         } catch (Exception e) {
            e.printStackTrace();
         }
      }

   }
}
