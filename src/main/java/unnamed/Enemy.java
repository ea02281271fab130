/*
 * Enemy entity that animates from its sheet and can walk toward a target one axis at a time.
 * onStateChanged picks a frame from animTable by the state in attributes[3], and state 100 uses
 * row 1. processState reacts when a frame finishes and calls updateMove while the state is 100.
 * Facing for drawing comes from attributes[16] when present, otherwise from flag 1.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public final class Enemy extends Sprite2
{
	private byte facing;
	/**
	 * One frame value per state 0 to 14; values don't always equal the state, for example state 9
	 * gives 10.
	 */
	private static short[][] animTable = {
		{0},
		{1},
		{0},
		{3},
		{4},
		{5},
		{6},
		{7},
		{8},
		{10},
		{11},
		{12},
		{13},
		{14},
		{15}
	};
	
	public Enemy()
	{
		this.facing = 0;
	}
	
	@Override
	public final void onStateChanged()
	{
		if(this.attributes[3] == 100)
		{
			super.setFrame(animTable[1][0]);
			return;
		}
		super.setFrame(animTable[this.attributes[3]][0]);
	}
	
	@Override
	public final boolean canPass(Sprite2 other, int damage)
	{
		return false;
	}
	
	@Override
	public final void updateAi()
	{
		// A fresh 14-slot motion array each call, so earlier motion values are discarded.
		this.motion = new short[14];
		this.motion[1] = (short)getFrameFlags();
		if(this.attributes.length > 16)
		{
			if(!hasFlag(1))
			{
				this.attributes[16] = 1;
				return;
			}
			this.attributes[16] = 0;
		}
	}
	
	@Override
	public final void draw(Graphics g, int drawX, int drawY)
	{
		SpriteSheet sheet = getAnimation();
		if(sheet != null)
		{
			boolean flipHorizontal;
			if(this.attributes.length > 16)
			{
				if(this.attributes[16] == 0)
				{
					flipHorizontal = true;
				}
				else
				{
					flipHorizontal = false;
				}
			}
			else
			{
				flipHorizontal = hasFlag(1);
			}
			sheet.drawParts(g, this.attributes[7], frameOffset[0], drawX, drawY, flipHorizontal, false);
			if(!hasFlag(8192))
			{
				// Drawn 50 pixels above the entity unless flag 8192 is set.
				drawPending(g, drawX, drawY - 50);
			}
		}
	}
	
	@Override
	public final boolean processState()
	{
		if(isFrameDone())
		{
			if(getFrameStep() != 0)
			{
				this.motion[1] = (short)getFrameStep();
			}
			int subIndex = Game.spriteSheets[this.attributes[6]].getGroup(this.attributes[7], frameOffset[0]);
			if(subIndex == 7)
			{
				// Group 7 spawns group 32 plus the palette field: palette 3 gives group 33.
				int groupId = (32 + Game.spriteSheets[this.attributes[6]].getPaletteIndex(this.attributes[7], frameOffset[0]));
				CombatUnit.spawnGroup((short)groupId, this);
			}
		}
		if(!checkCollision())
		{
			switch (this.attributes[3])
			{
				// States 0 to 14 do nothing here; every path returns false.
				case 0:
				case 1:
				case 2:
				case 3:
				case 4:
				case 5:
				case 6:
				case 7:
				case 8:
				case 9:
				case 10:
				case 11:
				case 12:
				case 13:
				case 14:
					break;
				case 100:
					updateMove();
					return false;
				default:
					return false;
			}
		}
		return false;
	}
	
	@Override
	public final void updateMove()
	{
		// X is checked before y; if the entity is already on target on both axes, facing stays 1.
		this.facing = 1;
		if(this.attributes[8] < this.targetX)
		{
			this.facing = 1;
		}
		else if(this.attributes[8] > this.targetX)
		{
			this.facing = 0;
		}
		else if(this.attributes[9] < this.targetY)
		{
			this.facing = 3;
		}
		else if(this.attributes[9] > this.targetY)
		{
			this.facing = 2;
		}
		if(this.facing != this.attributes[15])
		{
			setDirection(this.facing);
		}
		this.heading = isMovingState(this.facing);
		syncHeading();
		this.motion[1] = 8;
		// A move that fails counts a step; four of them end the walk even without reaching the
		// target.
		if(!moveBy(this.attributes[15], 0, 0))
		{
			this.stepCount++;
		}
		switch (this.attributes[15])
		{
			// For each direction, the x or y attribute is set to the target under that direction's
			// position test.
			case 0:
				if(this.posX < this.targetX)
				{
					this.attributes[8] = this.targetX;
				}
				break;
			case 1:
				if(this.posX > this.targetX)
				{
					this.attributes[8] = this.targetX;
				}
				break;
			case 2:
				if(this.posY < this.targetY)
				{
					this.attributes[9] = this.targetY;
				}
				break;
			case 3:
				if(this.posY > this.targetY)
				{
					this.attributes[9] = this.targetY;
				}
				break;
			default:
				break;
		}
		if(this.stepCount >= 4 || this.attributes[8] == this.targetX && this.attributes[9] == this.targetY)
		{
			// Ends the walk: state 0, rest direction, and clears flag 2048 once while decrementing
			// actionCount.
			setState((short)0);
			setDirection(this.restState);
			this.heading = isMovingState(this.restState);
			syncHeading();
			if(hasFlag(2048))
			{
				clearFlags(2048);
				this.actionCount = (byte)(this.actionCount - 1);
			}
		}
	}
	
	@Override
	public final byte[][] getFrameData()
	{
		return null;
	}
	
	@Override
	public final boolean isFinished()
	{
		return false;
	}
}
