package game.ui;

public final class SkillCastRunner {

	/** Index of current animation frame being processed (-1 = not started) */
	public int frameIndex = -1;

	/** Reference to the SkillAnimation template being played */
	public SkillAnimation animation;

	/** The Monster (skill instance) whose animation is being run */
	public Monster skill;

	/** The Player casting the skill */
	public Player caster;

	/** The target entity of the skill */
	public Element target;

	/**
	 * Row of the animation's frames to play: 1 when the caster has a target,
	 * 0 otherwise.
	 */
	public int stage;

	/** True once a homing hit effect has been spawned */
	public boolean finished;

	/**
	 * Looks up the animation for the skill and picks the frame row from
	 * whether the caster currently has a target. When the caster is the
	 * local player, a cast packet is queued.
	 */
	public SkillCastRunner(final Monster monster, final int index, final Player player, final Element element) {
		this.skill = monster;
		this.animation = (SkillAnimation) Game2.getInstance().skillAnimations.get(monster.templateId);
		this.caster = player;
		this.target = element;
		if (player.trade != null) this.stage = 1;
		else this.stage = 0;
		try {
			if (player.equals(Player.getInstance())) {
				final Monster castSkill = monster;
				final Element castTarget = element;
				final Player castPlayer = player;
				try
				{
					if (castPlayer.isLocal())
					{
						castPlayer.syncCamera();

						Packet packet;
						if (castTarget != null && (castTarget instanceof Player)) {
							packet = new Packet((byte) 20);
							packet.writeShort(castSkill.templateId);
							packet.writeInt(((Player) castTarget).id);
							packet.enqueue();
						} else {
							packet = new Packet((byte) 61);
							packet.writeShort(castSkill.templateId);
							if (castTarget != null) {
								packet.writeShort(castTarget.state);
							}
							packet.enqueue();
						}
					}
				} catch (Exception e) {
					Util.logError(e);
				}
			}
		} catch (Exception e) {
		}
	}

	/**
	 * Advances frameIndex by 1 and processes the newly active frame.
	 *
	 * Processing steps:
	 * 1. Set caster sprite to frame.spriteIndex
	 * 2. If projectileId > 0 → spawn a Projectile and position it (facingLeft if
	 * direction==3)
	 * 3. If hitEffectId > 0 → spawn a HomingMissile targeting the entity
	 * 4. If no more frames → reset caster state, spawn hit effect, face target
	 */
	public void advanceFrame() {
		try
		{
			int x;
			int y;
			HomingMissile probe;
			int halfTile;

			frameIndex++;

			// --- Still have frames remaining: process next frame ---
			if (frameIndex < animation.frames[stage].length) {
				// 1. Set sprite
				caster.spriteId = animation.frames[stage][frameIndex].spriteIndex;

				// 2. Spawn projectile
				if (animation.frames[stage][frameIndex].projectileId > 0) {
					Projectile projectile;
					if (caster.direction == 3) {
						projectile = new Projectile(animation.frames[stage][frameIndex].projectileId, caster.x - animation.frames[stage][frameIndex].offsetX, caster.y + animation.frames[stage][frameIndex].offsetY);
						projectile.facingLeft = true;
					} else {
						projectile = new Projectile(animation.frames[stage][frameIndex].projectileId, caster.x + animation.frames[stage][frameIndex].offsetX, caster.y + animation.frames[stage][frameIndex].offsetY);
					}
					GameScreen.getInstance().cursors.add(projectile);
				}

				// 3. Spawn homing missile
				if (animation.frames[stage][frameIndex].hitEffectId > 0 && target != null) {
					finished = true;
					if (caster.direction == 3) {
						x = caster.x - animation.frames[stage][frameIndex].hitOffsetX;
						y = caster.y + animation.frames[stage][frameIndex].hitOffsetY;
					} else {
						x = caster.x + animation.frames[stage][frameIndex].hitOffsetX;
						y = caster.y + animation.frames[stage][frameIndex].hitOffsetY;
					}
					halfTile = Game2.getInstance().tileSize / 2;
					final HomingMissile dm = new HomingMissile(animation.frames[stage][frameIndex].hitEffectId, x, y, target, animation.effectId, animation.effectType);
					GameScreen.getInstance().explosions.add(dm);
					probe = new HomingMissile(animation.frames[stage][frameIndex].hitEffectId, x, y, target, animation.effectId, animation.effectType);
					// type 5 also spawns missiles on the eight tiles around the target
					if (probe.getType().kind == 5) {
						GameScreen.getInstance().explosions.add(new HomingMissile(animation.frames[stage][frameIndex].hitEffectId, target.x + halfTile, target.y, new BoxSprite(target.x, target.y), animation.effectId, animation.effectType));
						GameScreen.getInstance().explosions.add(new HomingMissile(animation.frames[stage][frameIndex].hitEffectId, target.x + halfTile, target.y + halfTile, new BoxSprite(target.x, target.y), animation.effectId, animation.effectType));
						GameScreen.getInstance().explosions.add(new HomingMissile(animation.frames[stage][frameIndex].hitEffectId, target.x + halfTile, target.y - halfTile, new BoxSprite(target.x, target.y), animation.effectId, animation.effectType));
						GameScreen.getInstance().explosions.add(new HomingMissile(animation.frames[stage][frameIndex].hitEffectId, target.x - halfTile, target.y, new BoxSprite(target.x, target.y), animation.effectId, animation.effectType));
						GameScreen.getInstance().explosions.add(new HomingMissile(animation.frames[stage][frameIndex].hitEffectId, target.x - halfTile, target.y + halfTile, new BoxSprite(target.x, target.y), animation.effectId, animation.effectType));
						GameScreen.getInstance().explosions.add(new HomingMissile(animation.frames[stage][frameIndex].hitEffectId, target.x - halfTile, target.y - halfTile, new BoxSprite(target.x, target.y), animation.effectId, animation.effectType));
						GameScreen.getInstance().explosions.add(new HomingMissile(animation.frames[stage][frameIndex].hitEffectId, target.x, target.y + halfTile, new BoxSprite(target.x, target.y), animation.effectId, animation.effectType));
						GameScreen.getInstance().explosions.add(new HomingMissile(animation.frames[stage][frameIndex].hitEffectId, target.x, target.y - halfTile, new BoxSprite(target.x, target.y), animation.effectId, animation.effectType));
					}
				}
			} else {
				if (skill.templateId == 39) {
					GameScreen.getInstance().spawnEffects();
				}
				// --- All frames consumed ---
				// 4. Reset caster state
				caster.action = null;
				if (caster.isLocal()) caster.onReset();
				else caster.state = 0;

				if (!finished && target != null && animation.effectId > 0) {
					Projectile p = new Projectile(animation.effectId, target.x, target.y);
					if (animation.effectType == 1) p = new Projectile(animation.effectId, target.getCenterX(), target.getCenterY());
					GameScreen.getInstance().cursors.add(p);
				}

				if (target != null && target instanceof Mob) {
					final Mob monsterState = (Mob) target;
					target.attackOrder(caster);
					if (target.x < caster.x) {
						monsterState.stepX = -2;
					} else {
						monsterState.stepX = 2;
					}
					if (target.y < caster.y) {
						monsterState.stepY = -1;
					} else {
						monsterState.stepY = 1;
					}
					if (target.typeB != 3) target.resetState();
				}
			}
		} catch (Exception e) {
			caster.action = null;
			caster.onReset();
		}
	}
}
