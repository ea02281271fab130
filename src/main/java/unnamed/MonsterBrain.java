/*
 * Runs one enemy's battle behaviour each tick. updateAi loads its stats, skills and start position
 * from the game's config strings, and processState then restores or heals stats, picks a movement
 * behaviour and calls chooseDirection and attackPlayer. Last it dispatches on the state held in
 * attributes[3]. The seven byte cooldowns are shared across ticks and pick which behaviour runs.
 * Each tick angleSector turns the player's position into a sector 0 to 7, which setModeForSector or
 * the retreat switch turns into an actionMode that chooseDirection turns back into a direction.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public final class MonsterBrain extends BattleHero
{
	/**
	 * At most one of these cooldowns is non-negative at a time. A behaviour branch sets its own
	 * cooldown and resets the others to -1, and the branch tests in processState require all other
	 * cooldowns to be -1. A running cooldown therefore keeps its behaviour until it counts down
	 * past 0.
	 */
	private byte pursuitCooldown = -1;
	private byte flankCooldown = -1;
	private byte retreatCooldown = -1;
	private byte ambushCooldown = -1;
	private byte wanderCooldown = -1;
	private byte patrolCooldown = -1;
	private byte lurkCooldown = -1;
	
	/**
	 * Number of draw calls left that still show the health bar; processState sets it to 30 in
	 * states 25 to 29 and 31, and draw counts it down.
	 */
	private byte damageFlash = 0;
	
	/*====================================================================*/
	/* Helper Methods																															*/
	/*====================================================================*/
	
	/** Fills the skill id table with random ids from 11 to 21. */
	private void randomizeSkills()
	{
		for (int i = 0; i < this.skillIds.length; i++)
		{
			this.skillIds[i] = (short)(11 + RandomUtil.nextInt(11));
		}
	}
	
	/** Returns one of eight sectors for the angle from this monster to the given point. */
	private short angleSector(int dx, int dy)
	{
		// Sectors are taken from the angle of the point relative to attributes[8] and [9]; for example
		// an angle of 100 falls in (80, 112] and gives sector 6, while any angle at or below 16 or
		// above 240 gives sector 1.
		int angle = RandomUtil.angleOf(dx - attributes[8], dy - attributes[9]);
		if (16 < angle && angle <= 48) return 7;
		else if (48 < angle && angle <= 80) return 3;
		else if (80 < angle && angle <= 112) return 6;
		else if (112 < angle && angle <= 144) return 0;
		else if (144 < angle && angle <= 176) return 4;
		else if (176 < angle && angle <= 208) return 2;
		else if (208 < angle && angle <= 240) return 5;
		else return 1;
	
	}

	/**
	 * Maps a sector to an actionMode that chooseDirection turns back into the same direction:
	 * sector 2 gives mode 1 and then direction 2, and sector 6 gives mode 7 and then direction 6.
	 * Values outside 0 to 7 leave actionMode unchanged.
	 */
	private void setModeForSector(int sector)
	{
		switch (sector)
		{
			case 0:	this.actionMode = 3;	break;
			case 1: this.actionMode = 4; break;
			case 2: this.actionMode = 1; break;
			case 3: this.actionMode = 2; break;
			case 4: this.actionMode = 5; break;
			case 5: this.actionMode = 6; break;
			case 6: this.actionMode = 7; break;
			case 7: this.actionMode = 8; break;
		}
	}
	
	@Override
	public final void onCustomTick()
	{
		// Runs only on the first frame of the state, so the score and the event are applied once
		// per entry and not on every tick.
		if (isAtFrameStart())
		{
			Game.inBattle = true;
			// The bonus depends on the gap between config[1] and the player's motion[0]. For
			// example 12 - 9 = 3 adds 30, 12 - 5 = 7 adds 60, and 20 - 5 = 15 adds 100; a negative
			// gap adds nothing.
			if ((Integer.parseInt(Game.config[1]) - Game.player.motion[0]) >= 0 && (Integer.parseInt(Game.config[1]) -Game.player.motion[0]) < 5)
			{
				Game.points += 30;
			}
			else if ((Integer.parseInt(Game.config[1]) -Game.player.motion[0]) < 10 && (Integer.parseInt(Game.config[1]) -Game.player.motion[0]) >= 5)
			{
				Game.points += 60;
			}
			else if ((Integer.parseInt(Game.config[1]) -Game.player.motion[0]) >= 10)
			{
				Game.points += 100;
			}
			
			Game.changeState((byte) 78);
		}
	}
	
	/*====================================================================*/
	/* State Machine Overrides																								*/
	/*====================================================================*/
	@Override
	public final void updateAi()
	{
		// Replaces the whole motion array, so every index not written below starts at 0.
		this.motion = new short[45];
		if (Game.config != null)
		{
			// The config strings are read by fixed position, and Short.parseShort throws
			// NumberFormatException if an entry is not a number. config[0] is also copied into
			// attributes[6] and picks the npcDrops row used below.
			this.motion[20] = attributes[6] = Short.parseShort(Game.config[0]);
			this.motion[0] = Short.parseShort(Game.config[1]);
			this.motion[6] = Short.parseShort(Game.config[2]);
			this.motion[7] = Short.parseShort(Game.config[3]);
			this.motion[3] = Short.parseShort(Game.config[4]);
			this.motion[34] = Short.parseShort(Game.config[5]);
			this.motion[35] = Short.parseShort(Game.config[6]);
			this.motion[36] = Short.parseShort(Game.config[7]);
			this.motion[37] = Short.parseShort(Game.config[8]);
			this.motion[39] = Short.parseShort(Game.config[9]);
			for (int i = 0; i < 4; i++)
			{
				this.equipSlots[i] = new int[] {Integer.parseInt(Game.config[i + 10])};
			}
			this.equipSlots[4] = new int[] {Integer.parseInt(Game.config[14]), Integer.parseInt(Game.config[15])};
			// config[16] holds a count and the next sz entries follow from config[17]; with sz =
			// 3, entries 17, 18 and 19 are read into animOffsets.
			int sz = Integer.parseInt(Game.config[16]);
			short[] cfg = new short[sz];
			for (int i = 0; i < sz; i++)
			{
				cfg[i] = Short.parseShort(Game.config[17+i]);
			}
			
			animOffsets = cfg;
			this.setFlags(16);
			this.setFlags(8);
		}
		this.motion[22] = 0;
		this.motion[23] = 1;
		this.motion[24] = 2;
		this.motion[25] = 3;
		this.motion[26] = 4;
		this.motion[21] = 10;
		
		this.motion[38] = 0;
		this.motion[40] = 0;
		this.motion[41] = 0;
		
		this.motion[42] = 0;
		this.motion[43] = 0;
		this.motion[44] = 0;
		
		this.skills = new Skill[12];
		this.skillCosts = new short[12];
		// Each skill takes every second entry of the row: skill i reads base[i << 1], so skill 3
		// reads base[6]. That value is used both to build the skill and as its cost.
		short[] base = GameData.npcDrops[this.motion[20]];
		for (int i = 0; i < 12; i++)
		{
			this.skills[i] = new Skill(base[i << 1], i);
			this.skillCosts[i] = base[i << 1];
			this.skills[i].activate();
		}
		this.recalcStats((byte)0, false);
		
		this.attributes[3] = 0;
		
		this.direction = this.attributes[15];
		this.heading = this.attributes[16];
		
		this.invulnerableTicks = -1;
		
		this.motion[5] = this.motion[4] = 9999;
		
		// Places the monster by map size: with 20 columns, attributes[8] = 25 * 20 + 10 = 510.
		this.attributes[8] = (short)(25 * Game.tileMap.getTileWidth() + (Game.tileMap.getTileWidth() >> 1));
		this.attributes[9] = (short)(15 * Game.tileMap.getTileHeight() + (Game.tileMap.getTileHeight() >> 1));
	}

	@Override
	public final void draw(Graphics g, int scrollX, int scrollY)
	{
		super.draw(g, scrollX, scrollY);
		
		// The flash counter is decremented only while drawing, so the bar stays visible for that
		// many frames after the state that set it.
		if (this.damageFlash > 0)
		{
			this.damageFlash--;
			this.drawHealthBar(g, this.motion[2], this.motion[3]);
		}
		
	}
	
	public final void attackPlayer(boolean chase)
	{
		// A hit needs the attacker ready and able to act, the player finished and targetable, and
		// either overlapping boxes or chase set. hitThisTurn is cleared first, so it stays false
		// whenever any of these checks fails.
		if (this.isFrameDone() && this.applyEvent())
		{
			this.hitThisTurn = false;
			if (Game.player != null)
			{
				if (Game.player.isFinished() && this.isNear(Game.player))
				{
					if (RandomUtil.rectsOverlap(this.getHitBox(), Game.player.getCollisionBox()) || chase)
					{
						// When chance succeeds with the percentage in motion[39], no damage is
						// dealt and only a popup appears at the player's position.
						if (!RandomUtil.chance(this.motion[39]))
						{
							Game.player.direction = this.isGreater(Game.player.attributes[8], this.attributes[8]);
							// The player's heading is set to the opposite of this monster's
							// attributes[16]: 0 becomes 1 and any other value becomes 0.
							Game.player.heading = (short)((this.attributes[16] == 0) ? 1 : 0);
													
							EffectSprite slot = EffectSprite.slots[8];
							// The player's state changes only when effect slot 8 is empty or has a
							// zero offset. canPass still runs in either case.
							if (slot == null || slot.isOffsetZero())
							{
								Game.player.setState((short)(25 + this.getFrameTicks()));
							}
							Game.player.canPass(this, motion[6]);
							if (Game.spriteSheets[this.attributes[6]].getGroup(this.attributes[7], this.frameOffset[0]) > 1) Game.vibrate(1, 400);
							this.hitThisTurn = true;
						}
						else
						{
							Game.popups.addElement(new DamagePopup(14, -1, Game.player.attributes[8], Game.player.attributes[9]));
						}
					}
				}
			}
		}
	}
	
	@Override
	public final boolean processState()
	{
		// A pending reset refills motion[2] from motion[3] and motion[4] from motion[5] before the
		// half-value checks below.
		if (this.keepMetersFull)
		{
			this.motion[2] = this.motion[3];
			this.motion[4] = this.motion[5];
		}
		
		// Below half of the maximum, for example under 50 when motion[3] is 100, an item of kind 0
		// is used. Kind 3 is tried only when no kind 0 item was consumed.
		if (this.motion[2] < this.motion[3] >> 1)
		{
			if (!this.usePotion((byte)0)) this.usePotion((byte)3);
		}
		if (this.motion[4] < this.motion[5] >> 1)
		{
			if (!this.usePotion((byte)1)) this.usePotion((byte)3);
		}
		
		if (this.slidingActive)
		{
			// The slide moves attributes[9] by slideSpeed only on even animTick values, and slideSpeed
			// grows by slideAccel after each move.
			if (this.animTick % 2 == 0)
			{
				this.attributes[9] += this.slideSpeed;
				this.slideSpeed += this.slideAccel;
			}
			
			// Landing snaps attributes[9] back to baseY. A slide in state 26 ends by entering state 29.
			if (this.attributes[9] >= this.baseY || this.slideAccel == 0)
			{
				this.attributes[9] = this.baseY;
				if (this.attributes[3] == 26) this.setState((short)29);
				this.attributes[4] = 0;
				this.slidingActive = false;
			}
			this.animTick++;
		}
		else
		{
			// While not sliding, baseY follows attributes[9], so the next slide lands at the height it
			// started from.
			this.baseY = this.attributes[9];
		}
		
		// Outside of states 3-9 and 31, stat 4 regains 10 points every 30 ticks
		this.regenTimer++;
		switch (this.attributes[3])
		{
			default:
				if (this.regenTimer % 30 == 0)
				{
					this.motion[4] += 10;
					this.clampLimits();
					// regenTimer is cleared after each regain, so the modulo counts 30 ticks from
					// the last regain.
					this.regenTimer = 0;
				}
				break;
			case 3: case 4: case 5: case 6: case 7: case 8: case 9: case 31:
				this.regenTimer = 0;
				break;
		}
		
		for (int i = 0; i < this.skills.length; i++)
		{
			if (this.skills[i].isActive())
			{
				// Every active skill loses one cooldown tick; a type 0 skill becomes type 1 only
				// when its cooldown lands exactly on 0.
				this.skills[i].setCooldown(this.skills[i].getCooldown() - 1);
				if (this.skills[i].skillType == 0 && this.skills[i].getCooldown() == 0)
				{
					this.skills[i].skillType = 1;
				}
			}
		}
		if (this.isFrameDone()) this.moveByStep();
		if (this.invulnerableTicks >= 0) this.invulnerableTicks--;
		   
		this.actionMode = 0;
		
		// d is the integer distance to the player; offsets of 3 and 4 give isqrt(9 + 16) = 5.
		int d = RandomUtil.isqrt(Math.abs((this.attributes[8] - Game.player.attributes[8]) * (this.attributes[8] - Game.player.attributes[8]) + (this.attributes[9] - Game.player.attributes[9]) * (this.attributes[9] - Game.player.attributes[9])));
		Math.abs(this.attributes[8] - Game.player.attributes[8]);
		int dy = Math.abs(this.attributes[9] - Game.player.attributes[9]);
		/*==================================================================*/
		/** Each cooldown keeps its behaviour going for a few ticks while the others stay at -1 */
		/*==================================================================*/
		if (!RandomUtil.containsPoint(this.attributes[8], this.attributes[9], new short[] {(short)(Game.viewBounds[0] - 10), Game.viewBounds[1], (short)(Game.viewBounds[2] + 10), Game.viewBounds[3]}))
		{
			// The bounds test widens Game.viewBounds by 10 on the left and right only. Outside them
			// the flank behaviour always wins, whatever other cooldown was running.
			this.pursuitCooldown = ambushCooldown = wanderCooldown = retreatCooldown = patrolCooldown = lurkCooldown = -1;
			// A cooldown started at 15 counts 14 down to 0 and then to -1 on later ticks, so the
			// branch holds for 17 ticks before the others can take over.
			if (this.flankCooldown < 0) this.flankCooldown = (byte)15;
			else if (this.flankCooldown >= 0) this.flankCooldown--;
			
			short s = this.angleSector(Game.player.attributes[8], Game.player.attributes[9]);
			if (RandomUtil.chance(80, 100))
			{
				if (Game.tileMap.isBlocked(this.attributes[8] + 16, this.attributes[9]) || Game.tileMap.isBlocked(this.attributes[8] - 16, this.attributes[9])) this.actionMode = 2;
				else this.setModeForSector(s);
			}
			else if (RandomUtil.chance(80, 100)) this.setModeForSector(s);
			else if (RandomUtil.chance(50))
			{
				// About half of the remaining rolls pick one of modes 19 to 21 with freshly random
				// skill ids; otherwise mode 18 is chosen with a comboIndex from 0 to 4.
				this.actionMode = 19 + RandomUtil.nextInt(3);
				this.randomizeSkills();
			}
			else
			{
				this.actionMode = 18;
				this.comboIndex = RandomUtil.nextInt(5);
			}
		}
		else if ((this.flankCooldown >= 0 && (this.pursuitCooldown < 0 && this.retreatCooldown < 0 && this.ambushCooldown < 0 && this.wanderCooldown < 0 && this.patrolCooldown < 0 && this.lurkCooldown < 0)) || (RandomUtil.rectsOverlap(new short[] {(short)(Game.player.attributes[8] - 5), (short)(Game.player.attributes[9] - 20), (short)(Game.player.attributes[8] + 5), Game.player.attributes[9]},  new short[] {(short)(this.attributes[8] - (200)), (short)(this.attributes[9] - (200)), (short)(this.attributes[8] + (200)), (short)(this.attributes[9] + (200))}) && RandomUtil.chance(50) && this.pursuitCooldown < 0 && this.retreatCooldown < 0 && this.ambushCooldown < 0 && this.wanderCooldown < 0 && this.patrolCooldown < 0 && this.lurkCooldown < 0))
		{
			// When the player is within 16 distance and 10 vertically, the branch switches to a
			// short wander of 1 instead of moving toward the player.
			if (d <= 16 && dy <= 10 && (this.motion[20] != 1 || d <= 50))
			{
				this.flankCooldown = this.pursuitCooldown = this.retreatCooldown = this.ambushCooldown = this.lurkCooldown = this.patrolCooldown = -1;
				if (this.wanderCooldown < 0) this.wanderCooldown = 1;
				else if (this.wanderCooldown >= 0) this.wanderCooldown--;
				
				if (RandomUtil.chance(10))
				{
					this.actionMode = 19 + RandomUtil.nextInt(3);
					this.randomizeSkills();
				}
				else
				{
					this.actionMode = 18;
					this.comboIndex = RandomUtil.nextInt(5);
				}
			}
			else
			{
				this.pursuitCooldown = this.retreatCooldown = this.ambushCooldown = this.wanderCooldown = this.patrolCooldown = this.lurkCooldown = -1;
				if (this.flankCooldown < 0) this.flankCooldown = (byte)15;
				else if (this.flankCooldown >= 0) this.flankCooldown--;
				
				short s = this.angleSector(Game.player.attributes[8], Game.player.attributes[9]);
				this.setModeForSector(s);
			}
		}
		else if ((this.pursuitCooldown >= 0 && this.flankCooldown < 0 && this.retreatCooldown < 0 && this.ambushCooldown < 0 && this.wanderCooldown < 0 && this.patrolCooldown < 0 && this.lurkCooldown < 0) || (RandomUtil.rectsOverlap(new short[] {(short)(Game.player.attributes[8] - 5), (short)(Game.player.attributes[9] - 20), (short)(Game.player.attributes[8] + 5), Game.player.attributes[9]},  new short[] {(short)(this.attributes[8] - (30)), (short)(this.attributes[9] - (30)), (short)(this.attributes[8] + (30)), (short)(this.attributes[9] + (30))}) && RandomUtil.chance(50) && this.flankCooldown < 0 && this.retreatCooldown < 0 && this.ambushCooldown < 0 && this.wanderCooldown < 0 && this.patrolCooldown < 0 && this.lurkCooldown < 0))
		{
			this.flankCooldown = this.retreatCooldown = this.ambushCooldown = this.wanderCooldown = this.lurkCooldown = this.patrolCooldown = -1;
			if (this.pursuitCooldown < 0) this.pursuitCooldown = (byte)15;
			else if (this.pursuitCooldown >= 0) this.pursuitCooldown--;
			
			// Pursuit passes the sector through reverseDirection before converting it, unlike the flank
			// branch, which uses the sector directly.
			int s = this.reverseDirection(this.angleSector(Game.player.attributes[8], Game.player.attributes[9]));
			this.setModeForSector(s);
		}
		else if ((this.wanderCooldown >= 0 && this.pursuitCooldown < 0 && this.retreatCooldown < 0 && this.ambushCooldown < 0 && this.flankCooldown < 0 && this.patrolCooldown < 0 && this.lurkCooldown < 0) || (RandomUtil.rectsOverlap(new short[] {(short)(Game.player.attributes[8] - 5), (short)(Game.player.attributes[9] - 20), (short)(Game.player.attributes[8] + 5), Game.player.attributes[9]},  new short[] {(short)(this.attributes[8] - (100)), (short)(this.attributes[9] - (100)), (short)(this.attributes[8] + (100)), (short)(this.attributes[9] + (100))}) && RandomUtil.chance(50) && this.pursuitCooldown < 0 && this.retreatCooldown < 0 && this.ambushCooldown < 0 && this.flankCooldown < 0 && this.patrolCooldown < 0 && this.lurkCooldown < 0))
		{
			if (d <= 16 && dy <= 4 && (this.motion[20] != 1 || d <= 50))
			{
				this.flankCooldown = this.retreatCooldown = this.ambushCooldown = this.wanderCooldown = this.lurkCooldown = this.patrolCooldown = -1;
				if (this.pursuitCooldown < 0) this.pursuitCooldown = (byte)15;
				else if (this.pursuitCooldown >= 0) this.pursuitCooldown--;
			}
			else
			{
				this.flankCooldown = this.pursuitCooldown = this.retreatCooldown = this.ambushCooldown = this.lurkCooldown = this.patrolCooldown = -1;
				// The wander started here lasts longer, starting at 5, than the one started when
				// already close, which starts at 1.
				if (this.wanderCooldown < 0) this.wanderCooldown = 5;
				else if (this.wanderCooldown >= 0) this.wanderCooldown--;
				if (RandomUtil.chance(10))
				{
					this.actionMode = 19 + RandomUtil.nextInt(3);
					this.randomizeSkills();
				}
				else
				{
					this.actionMode = 18;
					this.comboIndex = RandomUtil.nextInt(5);
				}
			}
		}
		else if ((this.retreatCooldown >= 0 && this.pursuitCooldown < 0 && this.ambushCooldown < 0 && this.wanderCooldown < 0 && this.flankCooldown < 0 && this.patrolCooldown < 0 && this.lurkCooldown < 0) || (RandomUtil.rectsOverlap(new short[] {(short)(Game.player.attributes[8] - 5), (short)(Game.player.attributes[9] - 20), (short)(Game.player.attributes[8] + 5), Game.player.attributes[9]},  new short[] {(short)(this.attributes[8] - (125)), (short)(this.attributes[9] - (125)), (short)(this.attributes[8] + (125)), (short)(this.attributes[9] + (125))}) && RandomUtil.chance(50) && this.pursuitCooldown < 0 && this.ambushCooldown < 0 && this.wanderCooldown < 0 && this.flankCooldown < 0 && this.patrolCooldown < 0 && this.lurkCooldown < 0))
		{
			if (d <= 16 && dy <= 4 && (this.motion[20] != 1 || d <= 50))
			{
				this.flankCooldown = this.pursuitCooldown = this.retreatCooldown = this.ambushCooldown = this.lurkCooldown = this.patrolCooldown = -1;
				if (this.wanderCooldown < 0) this.wanderCooldown = 1;
				else if (this.wanderCooldown >= 0) this.wanderCooldown--;
				
				if (RandomUtil.chance(10))
				{
					this.actionMode = 19 + RandomUtil.nextInt(3);
					this.randomizeSkills();
				}
				else
				{
					this.actionMode = 18;
					this.comboIndex = RandomUtil.nextInt(5);
				}
			}
			else
			{
				this.flankCooldown = this.pursuitCooldown = this.wanderCooldown = this.ambushCooldown = this.lurkCooldown = this.patrolCooldown = -1;
				if (this.retreatCooldown < 0) this.retreatCooldown = (byte)15;
				else if (this.retreatCooldown >= 0) this.retreatCooldown--;
				
				// Retreat maps sectors to modes 9 to 16, and chooseDirection maps these back so
				// that the direction again equals the sector; sector 2 gives mode 11... no: sector
				// 0 gives mode 11 and then direction 0.
				$: switch (this.angleSector(Game.player.attributes[8], Game.player.attributes[9]))
				{
					case 0: this.actionMode = 11; break $;
					case 1: this.actionMode = 12; break $;
					case 2: this.actionMode = 9; break $;
					case 3: this.actionMode = 10; break $;
					case 4: this.actionMode = 13; break $;
					case 5: this.actionMode = 14; break $;
					case 6: this.actionMode = 15; break $;
					case 7: this.actionMode = 16; break $;
				}
			}
		}
		else
		{
			if (d <= 16 && dy <= 4 && (this.motion[20] != 1 || d <= 50))
			{
				this.flankCooldown = this.retreatCooldown = this.ambushCooldown = this.wanderCooldown = this.lurkCooldown = this.patrolCooldown = -1;
				if (this.pursuitCooldown < 0) this.pursuitCooldown = (byte)15;
				else if (this.pursuitCooldown >= 0) this.pursuitCooldown--;
			}
			else
			{
				this.flankCooldown = this.pursuitCooldown = this.retreatCooldown = this.wanderCooldown = this.patrolCooldown = this.ambushCooldown = -1;
				// The lurk holds for a few ticks with actionMode 0, which leaves direction
				// unchanged in chooseDirection.
				if (this.lurkCooldown < 0) this.lurkCooldown = (byte)2;
				else if (this.lurkCooldown >= 0) this.lurkCooldown--;
				this.actionMode = 0;
			}
		}
		// Direction is chosen after the behaviour set actionMode, and attackPlayer runs after it,
		// so the player is turned using this tick's position.
		this.chooseDirection();
		this.attackPlayer(false);
		
		// States not listed here, such as 10, run no handler for the tick.
		$: switch (this.attributes[3])
		{
			case 0:	this.handleMenuState(); break $;
			case 1: this.onStart(); break $;
			case 2: this.handleRetreatState(); break $;
			
			case 3: case 4: case 5: case 6:
				this.handleSkillMenu(); break;
				
			case 7: case 8: case 9:
				this.handleDefendState(); break;
				
			case 11: case 12: case 13: case 14:
			case 15: case 16: case 17: case 18:
			case 19: case 20: case 21: case 22:
				this.updateSkillAction(); break $;
				
			case 23: this.handleWinState(); break $;
			case 24: this.onEnter(); break $;
			// These states refresh damageFlash to 30 on every tick they run, so the health bar
			// stays on during them and for 30 draws after.
			case 25: case 26: this.damageFlash = 30; this.handleEscapeState(); break $;
			case 27: this.damageFlash = 30; this.handleGameOver(); break $;
			case 28: this.damageFlash = 30; this.handleRecover(); break $;
			case 29: this.damageFlash = 30; this.onWaitState(); break $;
			case 30: this.handleRunState(); break $;
			case 31: this.damageFlash = 30; this.onCustomTick(); break $;
			case 100: this.updateMove(); break $;
		}
		
		// Drift is added only when no hit landed this tick, because attackPlayer set hitThisTurn.
		if (this.isFrameDone() && !this.hitThisTurn) this.frameOffset[1] += this.getFrameStep();
		return false;
	}
	
	@Override
	public final void chooseDirection()
	{
		// turning is cleared first and set below only when the new direction is the opposite of
		// the previous one in attributes[15]: 2 and 3, 0 and 1, 4 and 7, 5 and 6.
		this.actionDone = false;
		short s = this.angleSector(Game.player.attributes[8], Game.player.attributes[9]);
		this.heading = this.isMovingState(s);
		// Modes 1 to 8 and 9 to 16 pair up to the same eight directions; any other mode, such as 0
		// or 18, keeps the previous direction.
		$: switch (this.actionMode)
		{			
			case 1: case 9:
				this.direction = 2;	break $;
			case 2: case 10:
				this.direction = 3; break $;
			case 3: case 11:
				this.direction = 0; break $;
			case 4: case 12:
				this.direction = 1; break $;
			case 5: case 13:
				this.direction = 4; break $;
			case 6: case 14:
				this.direction = 5; break $;
			case 7: case 15:
				this.direction = 6; break $;
			case 8: case 16:
				this.direction = 7; break $;
		}
		
		if (this.direction == 2 && this.attributes[15] == 3) this.actionDone = true;
		else if (this.direction == 3 && this.attributes[15] == 2) this.actionDone = true;
		else if (this.direction == 0 && this.attributes[15] == 1) this.actionDone = true;
		else if (this.direction == 1 && this.attributes[15] == 0) this.actionDone = true;
		
		else if (this.direction == 4 && this.attributes[15] == 7) this.actionDone = true;
		else if (this.direction == 7 && this.attributes[15] == 4) this.actionDone = true;
		else if (this.direction == 5 && this.attributes[15] == 6) this.actionDone = true;
		else if (this.direction == 6 && this.attributes[15] == 5) this.actionDone = true;
	}
	
	@Override
	public final void updateSkillAction()
	{
		// Each tick in a skill state advances pauseTimer and tries a nearby attack, and the
		// monster returns to state 0 at the start of the next frame cycle.
		this.pauseTimer++;
		this.attackNearby();
		if (this.isAtFrameStart()) this.setState((short)0);
	}
}
