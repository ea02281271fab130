/*
 * Entity with no reaction to state changes and no frame data; updateAi copies attributes 15 to 20
 * into slots 14 to 19 of a fresh 20-slot motion array, so attributes needs at least 21 entries.
 */
package unnamed;

public final class Npc extends Sprite2
{
	@Override
	public final void onStateChanged()
	{
	}
	
	@Override
	public final void updateAi()
	{
		this.motion = new short[20];
		this.motion[14] = this.attributes[15];
		this.motion[15] = this.attributes[16];
		this.motion[16] = this.attributes[17];
		this.motion[17] = this.attributes[18];
		this.motion[18] = this.attributes[19];
		this.motion[19] = this.attributes[20];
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
