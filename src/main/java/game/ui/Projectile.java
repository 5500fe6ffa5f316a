/*
 * Plays a multi-part attack effect: each tick it builds one Effect per HitFrame of the
 * AttackPattern indexed by typeId and keeps those whose spawnTick equals frameTick. updateSpawn,
 * updateAndPrune and attachTo are alternative drivers that share frameTick, cycleLength and lives,
 * and a cycle ends when frameTick reaches cycleLength. lives counts the remaining cycles and drops
 * only while positive, so -1 never expires and 0 draws nothing.
 */
package game.ui;

import java.util.Vector;

public final class Projectile extends Element{
	/**
	 * Effects whose spawn tick has been reached; updateSpawn empties it on each call, while the
	 * other drivers keep and animate each effect until it expires.
	 */
	private Vector spawned;
	private Vector expired;
	public byte lives;
	public short typeId;
	/**
	 * Largest hitbox index plus effect frame count seen so far; for example, hitbox 2 with a
	 * 6-frame effect gives 8.
	 */
	private int cycleLength;
	public boolean facingLeft;
	public byte frameTick;
	/**
	 * Ticks left in a random pause; while it is positive, updateSpawn skips its work and onEnter
	 * draws nothing.
	 */
	private int spawnDelay;

	private AttackPattern currentType(){
		return Game2.getInstance().attackPatterns[typeId];
	}

	public Projectile(int typeId, int posX, int posY){
		this.lives = -1;
		this.frameTick = -1;
		this.spawned = new Vector();
		this.expired = new Vector();
		this.cycleLength = 0;
		this.init(typeId, posX, posY, 1);
	}

	public Projectile(int type, int x, int y, int duration){
		this.lives = -1;
		this.frameTick = -1;
		this.spawned = new Vector();
		this.expired = new Vector();
		this.cycleLength = 0;
		this.init(type, x, y, duration);
	}

	/**
	 * Overwrites the -1 preset in lives with the requested cycle count; a duration of -1 never
	 * expires, and 0 starts out expired.
	 */
	private void init(int type, int x, int y, int duration){
		this.lives = (byte)duration;
		this.typeId = (short)type;
		setPosition(x, y);
	}

	@Override
	public final int getMinX(){
		return this.x - this.width / 2;
	}

	@Override
	public final int getMaxX(){
		return this.x + this.width / 2;
	}

	@Override
	public final int getMinY(){
		return this.y - this.height / 2;
	}

	@Override
	public final int getMaxY(){
		return this.y + this.height / 2;
	}

	public final void updateSpawn(){
		// Types 273-275 may pause for a random time every 20 ticks
		if(this.typeId >= 273 && this.typeId <= 275 && Game2.getInstance().tick % 20 == 0 && this.spawnDelay == 0 && Util.randomBoolean()){
			this.spawnDelay = Util.randomRange(10, 100);
		}

		if(this.spawnDelay > 0){
			--this.spawnDelay;
			return;
		}

		++this.frameTick;
		// The cycleLength > 0 guard stops the first call, made before any effect has been
		// measured, from wrapping tick 0 at once and spending a life.
		if(this.cycleLength > 0 && this.frameTick >= this.cycleLength){
			this.frameTick = 0;
			if(this.lives > 0){
				--this.lives;
			}
		}

		for(int x = 0; x < this.currentType().hitboxes.length; x++){
			// Facing left mirrors the horizontal offset, so offsetX 10 places the effect at x - 10
			// instead of x + 10; the vertical offset is the same either way.
			Effect effect = this.facingLeft ? new Effect(this.currentType().hitboxes[x].spriteId, this.x - this.currentType().hitboxes[x].offsetX, this.y + this.currentType().hitboxes[x].offsetY) : new Effect(this.currentType().hitboxes[x].spriteId, this.x + this.currentType().hitboxes[x].offsetX, this.y + this.currentType().hitboxes[x].offsetY);

			effect.mirrored = this.facingLeft;
			if(this.frameTick == this.currentType().hitboxes[x].spawnTick){
				this.spawned.addElement(effect);
			}

			if(x + effect.getInfo().frames.length > this.cycleLength){
				this.cycleLength = x + effect.getInfo().frames.length;
			}

			// A duration above 2 picks a color variant, so duration 5 gives colorIndex 3; this
			// runs after the add but changes the same object already held in spawned.
			if(this.currentType().duration > 2){
				effect.colorIndex = (byte)(this.currentType().duration - 2);
			}
		}

		// Effects go to the game's bullet list only while cycles remain; clearing spawned
		// afterwards means this driver keeps no effect across ticks.
		if(this.lives != 0){
			GameScreen.getInstance().bullets.addAll(this.spawned);
		}

		this.spawned.clear();
	}

	private boolean isPersistentType(){
		if(this.typeId != 72 && this.typeId != 112 && this.typeId != 113 && this.typeId != 182 && this.typeId != 133 && this.typeId != 134){
			return false;
		}

		return true;
	}

	public final void updateAndPrune(){
		Effect current = null;
		int index = 0;

		++this.frameTick;
		if(this.cycleLength > 0 && this.lives == -1 && this.frameTick >= this.cycleLength){
			this.frameTick = 0;
		}

		while(index < currentType().hitboxes.length){
			// Spawn effects for this hitbox
			if (facingLeft){
				current = new Effect(
						currentType().hitboxes[index].spriteId,
						this.x - currentType().hitboxes[index].offsetX,
						this.y + currentType().hitboxes[index].offsetY
				);
			}

			else {
				current = new Effect(
						currentType().hitboxes[index].spriteId,
						this.x + currentType().hitboxes[index].offsetX,
						this.y + currentType().hitboxes[index].offsetY
				);
			}

			current.mirrored = facingLeft;
			if (frameTick == currentType().hitboxes[index].spawnTick) spawned.addElement(current);

			// Update cycle length
			if (index + current.getInfo().frames.length > cycleLength)
				cycleLength = index + current.getInfo().frames.length;

			index++;
		}

		// Walking backwards lets removeElement drop expired effects without skipping the next one.
		for(index = this.spawned.size() - 1; index >= 0; index--){
			current = (Effect)this.spawned.elementAt(index);
			current.animate();
			if(current.isExpired()){
				this.spawned.removeElement(current);
			}
		}

		// Setting -1 rather than 0 makes the next increment land on tick 0, so tick-0 frames spawn
		// again in the new cycle.
		if(this.frameTick >= this.cycleLength){
			this.frameTick = -1;
			if(this.lives > 0){
				--this.lives;
			}
		}

	}

	public final void reset(){
		this.frameTick = -1;
		this.spawned.clear();
		this.expired.clear();
	}

	/**
	 * The anchor point starts at the target's position and is shifted per type; for example, type
	 * 112 on a target of height 30 moves up 44, and 10 more for a Mob2 whose template name is not
	 * empty.
	 */
	public final void attachTo(Element target){
		short x = target.x;
		short y = target.y;
		if(this.typeId == 112 || this.typeId == 113){
			y -= target.height + 14;
			if(target instanceof Mob2 && ((Mob2)target).template().name.length() > 0){
				y -= 10;
			}
		}

		if(this.typeId == 109){
			y -= target.height;
		}

		if(this.typeId == 170){
			if(target instanceof Player){
				y -= 17;
			} else {
				y -= target.height / 2;
			}
		}

		if(this.typeId == 98 && target.typeB == 2){
			switch(target.typeA){
			case 0:
				y += 4;
				break;
			case 1:
				y -= 12;
				break;
			case 2:
				x += 12;
				break;
			case 3:
				x -= 12;
				break;
			default:
				break;
			}
		}

		// The delta must be taken before this.x and this.y are overwritten, because it carries the
		// existing effects along with the target.
		int dx = x - this.x;
		int dy = y - this.y;
		if(!this.isPersistentType()){
			this.facingLeft = target.isPassive();
		}

		this.x = x;
		this.y = y;
		++this.frameTick;
		if(this.cycleLength > 0 && this.lives == -1 && this.frameTick >= this.cycleLength){
			this.frameTick = 0;
		}

		// Move the already spawned effects along with the target
		for(int i = this.spawned.size() - 1; i >= 0; i--){
			Effect effect = (Effect)this.spawned.elementAt(i);
			effect.x += dx;
			effect.y += dy;
			effect.animate();
			if(effect.isExpired()){
				this.spawned.removeElement(effect);
			}
		}

		for(int i = 0; i < this.currentType().hitboxes.length; i++){
			Effect effect;
			if(this.facingLeft){
				effect = new Effect(this.currentType().hitboxes[i].spriteId, this.x - this.currentType().hitboxes[i].offsetX, this.y + this.currentType().hitboxes[i].offsetY);
			} else {
				effect = new Effect(this.currentType().hitboxes[i].spriteId, this.x + this.currentType().hitboxes[i].offsetX, this.y + this.currentType().hitboxes[i].offsetY);
			}

			effect.mirrored = this.facingLeft;
			if(this.currentType().duration > 2){
				effect.colorIndex = (byte)(this.currentType().duration - 2);
			}

			if(this.frameTick == this.currentType().hitboxes[i].spawnTick){
				this.spawned.addElement(effect);
			}

			if(i + effect.getInfo().frames.length > this.cycleLength){
				this.cycleLength = i + effect.getInfo().frames.length;
			}
		}

		for(int i = this.expired.size() - 1; i >= 0; i--){
			Effect effect = (Effect)this.expired.elementAt(i);
			if(this.currentType().duration > 2){
				effect.colorIndex = (byte)(this.currentType().duration - 2);
			}

			effect.mirrored = this.facingLeft;
			if(effect.isExpired()){
				this.expired.remove(effect);
			}
		}

		for(int i = this.spawned.size() - 1; i >= 0; i--){
			Effect effect = (Effect)this.spawned.elementAt(i);
			if(this.currentType().duration > 2){
				effect.colorIndex = (byte)(this.currentType().duration - 2);
			}

			// Spawned effects reach the GameScreen as pending events only when the target is not
			// blocking; they still animate either way.
			if(!target.isBlocking()){
				GameScreen.getInstance().addPendingEvent((Element)this.spawned.elementAt(i));
			}
		}

		if(this.frameTick >= this.cycleLength){
			this.frameTick = -1;
			if(this.lives > 0){
				--this.lives;
			}
		}
	}

	public final boolean isExpired(){
		if(this.lives == 0){
			return true;
		}

		return false;
	}

	@Override
	public final void onEnter(Graphics g){
		if(!this.isExpired() && this.spawnDelay <= 0){
			for(int i = 0; i < this.spawned.size(); i++){
				Effect effect = (Effect)this.spawned.elementAt(i);
				effect.drawAt(g, 0, 0);
			}
		}

	}

	public final void drawAt(Graphics g, int offsetX, int offsetY){
		if(this.isExpired()){
			return;
		}

		for(int i = 0; i < this.spawned.size(); i++){
			Effect effect = (Effect)this.spawned.elementAt(i);
			effect.drawAt(g, offsetX, offsetY);
		}

	}

	@Override
	public final String getName(){
		return null;
	}

	@Override
	public final String getLabel(){
		return null;
	}

	@Override
	public final String getTag(){
		return null;
	}

	@Override
	public final void onLeave(Graphics g){
	}

	@Override
	public final int getKind(){
		return 2;
	}
}
