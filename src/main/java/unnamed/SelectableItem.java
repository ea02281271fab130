/*
 * Entity that takes over the game-wide selection: while not already selected, processState checks
 * whether it was confirmed or the player's point from attributes 8 and 9 lies inside its bounds.
 * It has no AI, never reports finished, and its frame data pairs Sprite2.typeFlags with an empty
 * array.
 */
package unnamed;

public final class SelectableItem extends Sprite2 {

    private boolean confirmed;

    @Override
    public final void updateAi() {
    }

    @Override
    public final boolean processState() {
        // 未被选中时：已确认或玩家位置落在范围内，则取代当前选中项
        if (Game.selectedEntity != this) {
            BattleHero player = Game.player;
            short[] bounds = this.getBounds();
            if (this.confirmed || RandomUtil.containsPoint(player.attributes[8], player.attributes[9], bounds)) {
                // Resets the previously selected entity before replacing it: animIndex -1, flag
                // 8192 set, flags 8 and 16 cleared.
                if (Game.selectedEntity != null && Game.selectedEntity != this) {
                    Game.selectedEntity.animIndex = -1;
                    Game.selectedEntity.setFlags(8192);
                    Game.selectedEntity.clearFlags(8);
                    Game.selectedEntity.clearFlags(16);
                }
                Game.selectionInfo = Game.getInfo(this.attributes[1]);
                Game.selectedEntity = this;
                // Returns true only on the call that takes over the selection; once selected,
                // later calls return false.
                return true;
            }
        }
        return false;
    }

    @Override
    public final boolean isFinished() {
        return false;
    }

    @Override
    public final void onStateChanged() {
    }

    @Override
    public final byte[][] getFrameData() {
        byte[] defaultArr = new byte[0];
        return new byte[][] {Sprite2.typeFlags, defaultArr};
    }

    /**
     * After this, the next processState call takes the selection regardless of where the player
     * is.
     */
    public final void confirm() {
        this.confirmed = true;
    }
}
