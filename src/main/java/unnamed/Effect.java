/*
 * An entity that only copies seven attributes into fresh motion state and clears flag 16; its
 * other hooks do nothing or report nothing.
 */
package unnamed;

public final class Effect extends Sprite2 {

 @Override
 public final void onStateChanged() {
 }

 @Override
 public final void updateAi() {
 // Attributes 15 to 21 land one index lower, in motion 14 to 20; every other motion slot stays
 // zero.
 this.motion = new short[24];
 this.motion[14] = this.attributes[15];
 this.motion[15] = this.attributes[16];
 this.motion[16] = this.attributes[17];
 this.motion[17] = this.attributes[18];
 this.motion[18] = this.attributes[19];
 this.motion[19] = this.attributes[20];
 this.motion[20] = this.attributes[21];
    clearFlags(16);
 }

 @Override
 public final boolean processState() {
 return false;
 }

 @Override
 public final byte[][] getFrameData() {
 return null;
 }

 @Override
 public final boolean isFinished() {
 return false;
 }
}
