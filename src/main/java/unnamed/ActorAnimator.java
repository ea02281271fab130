/*
 * Plays one action at a time from the frame tables of a LevelData and draws it. setAction chooses
 * the action and rewinds it; tick, called once per update, adds 3 to frameTimer and steps
 * sequenceIndex when the timer reaches the frame's stored duration. Each step calls refreshPoints,
 * which copies two 4-value boxes for the new frame into keyPoints. Flag bits set the playback: 1
 * freezes the timer, 2 plays backwards, 8 stops on the last frame instead of wrapping, and 4 is
 * set whenever the end is reached.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public abstract class ActorAnimator {
    public LevelData skeleton;
    public int actionId;
    public int frameTimer;
    public int sequenceIndex;
    private int holdTime;
    /**
     * Slots 0 to 3 hold box A and slots 4 to 7 hold box B; slots 8 and 9 hold A[2] and A[0], and
     * slots 10 and 11 hold the midpoints of A's x and y values.
     */
    private short[] keyPoints = new short[12];
    private int flags;

    /**
     * These buffers are shared by every instance and refilled on each getPointSet call, so a
     * returned array must be read before the next call of the same type.
     */
    private static short[] scratchA = new short[4];
    private static short[] scratchB = new short[4];

    public ActorAnimator(LevelData skeleton) {
        this.skeleton = skeleton;
    }

    public static int defaultTickRate() {
        return 0;
    }

    /**
     * 根据当前动作帧重新计算关键点
     */
    private void refreshPoints() {
        short[] boundsA = getPointSet((byte)1, actionId, sequenceIndex);
        short[] boundsB = getPointSet((byte)2, actionId, sequenceIndex);
        setKeyPoint(1, boundsA[1]);
        setKeyPoint(3, boundsA[3]);
        setKeyPoint(5, boundsB[1]);
        setKeyPoint(7, boundsB[3]);
        // This reads as (A[1] + A[3]) >> 1 because + binds tighter than >>. For example, A[1] =
        // -30 and A[3] = 0 give -15.
        setKeyPoint(11, boundsA[1] + boundsA[3] >> 1);
        setKeyPoint(0, boundsA[0]);
        setKeyPoint(2, boundsA[2]);
        setKeyPoint(4, boundsB[0]);
        setKeyPoint(6, boundsB[2]);
        setKeyPoint(8, boundsA[2]);
        setKeyPoint(9, boundsA[0]);
        setKeyPoint(10, boundsA[2] + boundsA[0] >> 1);
    }

    private short[] getPointSet(byte type, int animId, int sequence) {
        // Each action starts at actionStarts[animId], two shorts per frame; the low 10 bits of the
        // first short are the frame's image index.
        int img = 0x3FF & skeleton.frameWords[skeleton.actionStarts[animId] + (sequence << 1)];
        switch (type) {
            case 1:
                // codes holds two bytes per image: the first indexes a box in layers, the second a
                // box in layerEnds, and each index is multiplied by 4 to get the offset.
                int hitOffset = (0xFF & skeleton.codes[img << 1]) << 2;
                System.arraycopy(skeleton.layers, hitOffset, scratchB, 0, 4);
                return scratchB;
            case 2:
                int bodyOffset = (0xFF & skeleton.codes[1 + (img << 1)]) << 2;
                System.arraycopy(skeleton.layerEnds, bodyOffset, scratchA, 0, 4);
                return scratchA;
            default:
                return null;
        }
    }

    private void setKeyPoint(int idx, int value) {
        keyPoints[idx] = (short)value;
    }

    private void markEnd() {
        flags |= 4;
    }

    private boolean hasFlags(int f) {
        return (f & flags) == f;
    }

    public final void tick() {
        // A negative actionId means no action is set, so nothing advances.
        if (actionId < 0) return;
        if (hasFlags(2)) {
            if (hasFlags(1)) {
                markEnd();
            } else {
                // While flag 1 is set the timer never grows, and flag 4 is set instead.
                frameTimer += 3;
            }
            short off = skeleton.actionStarts[actionId];
            try {
                // The frame's duration is in bits 10 to 14 of its entry. For example, a duration
                // of 4 gives a threshold of 12, so the frame lasts four ticks.
                int threshold = 3 * (0x1F & skeleton.frameWords[off + (sequenceIndex << 1)] >> 10);
                if (frameTimer >= threshold) {
                    holdTime = 0;
                } else {
                    return;
                }
            } catch (Exception e) {
                // If the table lookup throws, the values are printed and the frame still advances
                // below.
                e.printStackTrace();
                System.out.println("***m_actionID=" + actionId + "$$$m_actorID==");
                System.out.println("m_actionSequenceID =" + sequenceIndex);
                System.out.println("offset =" + off);
                System.out.println("count=" + skeleton.frameCounts[actionId]);
            }
            frameTimer = 0;
            sequenceIndex--;
            if (sequenceIndex >= 0) {
                refreshPoints();
            } else {
                markEnd();
                if (hasFlags(8)) {
                    // With flag 8 set, the step back undoes the underflow, so playback holds on
                    // frame 0.
                    sequenceIndex++;
                } else {
                    // Without flag 8, backward playback wraps to frameCounts[actionId] - 1, the
                    // action's last frame.
                    sequenceIndex = skeleton.frameCounts[actionId] - 1;
                    refreshPoints();
                }
            }
        } else {
            if (hasFlags(1)) {
                markEnd();
            } else {
                frameTimer += 3;
            }
            short off = skeleton.actionStarts[actionId];
            try {
                int threshold = 3 * (0x1F & skeleton.frameWords[off + (sequenceIndex << 1)] >> 10);
                if (frameTimer >= threshold) {
                    holdTime = 0;
                } else {
                    return;
                }
            } catch (Exception e) {
                e.printStackTrace();
                System.out.println("***m_actionID=" + actionId);
                System.out.println("m_actionSequenceID =" + sequenceIndex);
                System.out.println("offset =" + off);
                System.out.println("count=" + skeleton.frameCounts[actionId]);
            }
            frameTimer = 0;
            sequenceIndex++;
            if (sequenceIndex < skeleton.frameCounts[actionId]) {
                refreshPoints();
            } else {
                markEnd();
                if (hasFlags(8)) {
                    // With flag 8 set, playback holds on the last frame; without it, playback
                    // wraps to frame 0.
                    sequenceIndex--;
                } else {
                    sequenceIndex = 0;
                    refreshPoints();
                }
            }
        }
    }

    public final void draw(Graphics g, int action, int frame, int drawX, int drawY, boolean facingRight) {
        short[] transforms = skeleton.defaults;
        for (int k = 0; k < skeleton.count; k++) {
            // The high byte picks the source page (0 means ids[k], otherwise links[k][n-1]) and
            // the low byte is the colour group copied into that page.
            int srcIdx = 0xFF & transforms[k] >> 8;
            int colGroup = 0xFF & transforms[k];
            skeleton.order[k] = srcIdx == 0 ? skeleton.ids[k] : skeleton.links[k][srcIdx - 1];
            LevelData.pages[skeleton.order[k]].copyFrom(LevelData.pages[skeleton.ids[k]], colGroup);
        }
        int img = 0x3FF & skeleton.frameWords[skeleton.actionStarts[action] + (frame << 1)];
        int shapeStart = skeleton.starts[img];
        int shapeCount = skeleton.flagBytes[img];
        for (int i = 0; i < shapeCount; i++) {
            int gfxIndex = i + shapeStart;
            // Each packed entry holds the page index in bits 18 to 27, x in bits 9 to 17, y in
            // bits 0 to 8 and the flip code in bits 28 to 30.
            int pageIdx = 0x3FF & skeleton.tableOffsets[gfxIndex] >> 18;
            int outX = 0x1FF & skeleton.tableOffsets[gfxIndex] >> 9;
            int outY = 0x1FF & skeleton.tableOffsets[gfxIndex];
            int flipBits = 7 & skeleton.tableOffsets[gfxIndex] >> 28;
            // Sign-extends the 9-bit values; for example 496 (0x1F0) becomes 496 - 512 = -16.
            if ((outX & 256) != 0) outX |= -512;
            if ((outY & 256) != 0) outY |= -512;
            int shapeIdx = 0xFFFF & skeleton.offsets[pageIdx] >> 16;
            int gfxId = 0xFFFF & skeleton.offsets[pageIdx];
            PaletteSprite clip = skeleton.findPage(shapeIdx);
            if (clip != null) {
                // Facing right swaps each flip code for its mirrored code and mirrors the offset
                // by negating it and subtracting clip.getWidth(gfxId), or clip.getHeight(gfxId) for codes 6
                // and 7.
                if (facingRight) {
                    switch (flipBits) {
                        case 0: flipBits = 4; break;
                        case 4: flipBits = 0; break;
                        case 2: flipBits = 5; break;
                        case 5: flipBits = 2; break;
                        case 1: flipBits = 6; break;
                        case 3: flipBits = 7; break;
                        default: break;
                    }
                    if (flipBits == 6 || flipBits == 7) {
                        outX = -outX - clip.getHeight(gfxId);
                    } else {
                        outX = -outX - clip.getWidth(gfxId);
                    }
                }
                clip.draw(g, gfxId, drawX + outX, drawY + outY, flipBits);
            }
        }
    }

    public final boolean setAction(int animId) {
        if (animId < 0) return false;
        actionId = animId;
        if (hasFlags(2)) {
            // With flag 2 set, playback starts from the last frame; with flag 1 set, the timer
            // starts at -1.
            sequenceIndex = skeleton.frameCounts[actionId] - 1;
        } else {
            sequenceIndex = 0;
        }
        if (hasFlags(1)) {
            frameTimer = -1;
        } else {
            frameTimer = 0;
        }
        // Clears the end-reached flag so that callers can see when this new action finishes.
        flags &= ~4;
        refreshPoints();
        return true;
    }
}
