/*
 * A Sprite2 subclass with no AI, state hooks or frame data; each state step only runs the
 * collision check and returns false.
 */
package unnamed;

public final class IdleActor extends Sprite2 {

    @Override
    public final void updateAi() {
    }

    @Override
    public final boolean processState() {
        checkCollision();
        return false;
    }

    @Override
    public final void onStateChanged() {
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
