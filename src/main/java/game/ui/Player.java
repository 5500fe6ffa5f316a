/*
 * Models a game character: the local player, held as a lazily created singleton, and other players
 * as separate instances. Server packets fill it through load or loadFull, update advances it once
 * per tick, onEnter draws the body sprite and onLeave draws the name, bars and icons above it.
 * Each update rebuilds the per-tick flags and drawing layers from the buff list. It then moves the
 * mount, companion and summon helpers and runs a numeric state machine: 0 standing, 2 walking, 3
 * acting, 4 dead, 5 falling, 7 teleport drop. Walking goes through moveStep toward pathTarget,
 * which is refilled from moveQueue, and moveQueue is fed in batches from pendingPath by
 * queueTarget and flushTrail. The static updateTargeting runs the local player's automatic play:
 * pickups, skills, target choice and walking back to an anchor point.
 */
package game.ui;

import com.tgame.model.Caption;

import java.io.IOException;
import java.util.Arrays;
import java.util.Collections;
import java.util.Vector;

/**
 * Player is also an Element, so the screen code lists, draws and targets it; getKind reports 3 for
 * it.
 */
public final class Player extends Element {
	public String accountName;
	public byte race;
	public byte spriteId;
	/**
	 * Sprite frame paired with spriteId; updateAnimation sets both, while animateFrame advances
	 * only this one, and drawSprite uses it for layers whose usesAltFrame is true.
	 */
	public byte frameIndex;
	/**
	 * Frame drawn while isSwinging; applyBuff copies spriteId into it the first time a type-38
	 * buff is applied, and update puts it back to -1 on any tick without such a buff.
	 */
	public byte overrideAnim;
	public byte faceStyle;
	public byte teamFlag;
	public byte mode;
	public byte shoutTimer;
	/**
	 * Loaded as the packet's short divided by 100, so 250 becomes 2; it is the pixel step of
	 * moveLeft, moveRight and the step methods and the speed given to new Units.
	 */
	public short tier;
	public boolean isAfk;
	public boolean blinking;
	public boolean isStunned;
	public boolean isCasting;
	public boolean isSwinging;
	public boolean isBuffed;
	public boolean isHidden;
	public boolean isGhost;
	public boolean isRanged;
	/**
	 * Compared with Util.nowSeconds() in update; once that time has passed, mode drops back to 0
	 * and drawStatusIcon stops showing an emote banner.
	 */
	public int idleTicks;
	public int pauseTicks;
	public int bonusXp;
	public int guildId;
	public int flags;
	public int id;
	public byte direction;
	public int boundGold;
	public int coins;
	public int skillPoints;
	public int slot;
	public int alertCount;
	public int selectionCount;
	/**
	 * Position within the current row of Game2 animations; it wraps to 0 when it reaches the row
	 * length, so a row change never indexes past its end.
	 */
	private int frameCounter;
	/**
	 * Counts moveStep calls; every 20th call resets it and, while isCasting, adds a FadeEffect
	 * child.
	 */
	private int trailCounter;
	/**
	 * Default -1, so every other value marks an explicit selection.
	 */
	public int highlightIndex = -1;
	public int lifeCount;
	public int armorBonus;
	public int speedBonus;
	public boolean inTown;
	public Unit pathTarget;
	public Unit queuedTarget;
	public int hp;
	public int mp;
	public int maxHp;
	public int maxMp;
	public int gold;
	public int guardStat;
	public int luckStat;
	public int speedStat;
	public int xpAccum;
	public byte vocation;
	public byte sex;
	public byte element;
	/**
	 * -1 means no charge; loadFull sets 50 when slot 10 is filled, moveStep raises it by one per
	 * step up to 51, and casting a skill or starting a trade puts it back to -1.
	 */
	public byte chargeTimer = -1;
	/**
	 * 0 makes drawTitle show the title of the item in slot 12; any other value indexes texts,
	 * whose slot 0 is a placeholder, which is why the loaders add 1 to the packet byte.
	 */
	public byte titleIndex = -1;
	public byte pvpRank;
	public long exp;
	public String name;
	public byte animState;
	public byte facing;
	private int prevX;
	private int prevY;
	private int markX = -1;
	private int markY = -1;
	/**
	 * Vertical step for the current tick in handleFalling and handleTeleport; it grows by one each
	 * tick of a drop, so the fall speeds up.
	 */
	private int streetY;
	/**
	 * Horizontal step used only in the first phase of handleFalling.
	 */
	private int streetX;
	/**
	 * 0 while handleFalling glides toward a point above landY, 1 while it drops; speak sets it
	 * back to 0.
	 */
	private int fallPhase;
	/**
	 * 0 with no drop, 1 when tryStepDown has asked for one, 2 while handleTeleport moves y down to
	 * teleportY.
	 */
	public int teleportStage;
	/**
	 * Coordinates the renderer uses; states 0, 4 and 6 copy x and y into them, while state 5 lets
	 * drawY trail the body.
	 */
	public short drawX;
	public short drawY;
	public int labelOffset;
	/**
	 * Spot saved by handleDeath; while dead, handleIdle pins x and y to it, and handleFalling aims
	 * at it.
	 */
	public short landX;
	public short landY;
	/**
	 * Destination of a teleport drop, set by startTeleport and beginTeleportTo.
	 */
	public short teleportX;
	public short teleportY;
	/**
	 * Bag slots, sized by loadFull from the packet and indexed by the item's sortKey;
	 * findItemPosition turns an index into a 9-column grid.
	 */
	public Item[] inventory;
	public Item[] items;
	/**
	 * Seventeen equipment slots indexed by the item type's tier (see loadItems); slots 1, 2, 10,
	 * 12, 14, 15 and 16 are read by the layer, mount and title code.
	 */
	public Item[] equipped = new Item[17];
	public Item[] altEquipped = new Item[17];
	public Item[] avatarItems = new Item[3];
	public Item[] spareSlots = new Item[6];
	public SkillCastRunner action;
	public TradeSession trade;
	public Timer pendingSkill;
	public Monster profile;
	/**
	 * Removed from effects at the start of each updateEffects pass, so it never sits in that list
	 * when the expiry sweep runs.
	 */
	public Projectile idleEffect = new Projectile(83, x, y, -1);
	public Projectile mountEffect;
	/**
	 * Active buffs; a buff of a stacking group that is added while a related buff is present goes
	 * into that buff's stacked list instead (see addBuff).
	 */
	public Vector buffs = new Vector<>();
	/**
	 * Up to three position snapshots, one taken every fourth tick by recordTrail; onEnter draws
	 * them as faded copies while isBuffed.
	 */
	public Vector trail = new Vector<>();
	/**
	 * Units waiting to become pathTarget; moveStep pops the first one each time the current target
	 * is reached or missing.
	 */
	public Vector moveQueue = new Vector<>();
	/**
	 * Drawing layers, cleared and rebuilt on every update from buffs, equipment and state buffs.
	 */
	public Vector parts = new Vector<>();
	public Vector effects = new Vector<>();
	/**
	 * Title entries from loadTexts; index 0 is the placeholder entry and is never drawn by
	 * drawTitle.
	 */
	public ColorTag[] texts = new ColorTag[0];
	public Vector perks = new Vector<>();
	public Guild guild;
	/**
	 * The local player; isLocal compares against it, and every static helper in this class acts on
	 * it.
	 */
	private static Player instance;
	/**
	 * Ticks reconsiderPosition has already waited over ground that is 40 px or more below.
	 */
	private int waitTime = 0;
	public Tooltip2 chatBubble;
	/**
	 * Ticks spent in state 5; the glide phase of handleFalling ends after 10 of them, and update
	 * zeroes it whenever the state is not 5, so each fall starts with a fresh count.
	 */
	private int attackTicks;
	/**
	 * Timestamps in milliseconds that throttle step sounds to one per 400 ms and attack sounds to
	 * one per 850 ms.
	 */
	private long lastStepSoundMs = 0L;
	private long lastAttackSoundMs = 0L;
	public Mob mount;
	public Mob companion;
	public int nameWidth;
	public int hitFlash;
	public int afterImageTicks;
	/**
	 * Filled by applyBuff from buff types 59 or 100 on each update; any non-null value makes
	 * hasChatState true.
	 */
	private Buff stateBuff;
	/**
	 * A type-92 buff found during the update scan; while set, collectEffects draws only layer 114
	 * and castSkill sends no command.
	 */
	private Buff disguiseBuff;
	/**
	 * A type-99 buff found during the update scan; while set, the summon helper exists and follows
	 * the player.
	 */
	private Buff summonBuff;
	/**
	 * Index into Game2 mountDefs; -1 means none, and collectEffects then falls back to slot 15.
	 */
	public int mountIndex = -1;
	public boolean hasRing;
	public boolean isBlocked;
	public boolean hasRide;
	public boolean isSummon;
	/**
	 * Sum of the values of all type-82 buffs this tick; updateTargeting widens the attack box by
	 * it.
	 */
	public int buffTotal;
	/**
	 * Server flags turned into hasRing (1 or 3) and hasRide (2 or 3) at the start of each update.
	 */
	public int outfitFlags;
	public int extraY;
	public int extraZ;
	public int extraX;
	public int rangeA = 3;
	public int rangeB = 2;
	public int rangeC = 1;
	public int rangeD = 3;
	public int rangeE = 2;
	public int rangeF = 1;
	public int rangeG = 10;
	private int extraA = 0;
	private int baseY;
	private static int[] tierOffsets = {-10, -10, -10, -10, -10, -8, -5, -5, -3, -2, -2, -1, -1, -1, -1, -1};
	/**
	 * Ticks the local player has stood on one spot while holding an autoTarget; at 40 the target
	 * is suspended, and a few ticks later it is restored.
	 */
	public int idleCount;
	/**
	 * Position seen when idleCount last reset; any move away from it starts the count again.
	 */
	private int stillX;
	private int stillY;
	/**
	 * autoTarget stored while it is suspended by the idle watchdog in update.
	 */
	private GameEvent savedTarget;
	/**
	 * Helper Player that exists while a type-99 buff is active; it is marked isSummon, so its
	 * label is not drawn.
	 */
	public Player summon;
	public static int counter = 0;
	/**
	 * Downward step grown across successive vertical targets in moveStep; any other kind of target
	 * resets it to 0.
	 */
	private byte turnCount;
	/**
	 * Targets buffered by queueTarget; they move into moveQueue once more than five wait, when a
	 * flush is asked for, or when update finds them older than 1000 ms.
	 */
	private Vector pendingPath = new Vector<>();
	private long pathTime;

	/**
	 * facing 3 makes isPassive true, so a new default Player starts facing the side used for
	 * flipped drawing.
	 */
	public Player() {
		setSize(30, 48);
		facing = 3;
	}

	/**
	 * Unlike the default constructor, this leaves facing at 0, so isPassive is false until
	 * faceTarget turns it.
	 */
	public Player(int id) {
		setSize(30, 48);
		this.id = id;
	}

	/**
	 * Turns the item in slot 12 into a title style code for drawTitle: ids 535, 124 and 345 give
	 * 11, 12 and 13, any other id gives itemId - 123 (so 128 gives 5), and an empty slot gives 0.
	 */
	public final int weaponType() {
		if (equipped[12] != null) {
			if (equipped[12].itemId == 535) {
				return 11;
			}
			else if (equipped[12].itemId == 124) {
				return 12;
			}
			else if (equipped[12].itemId == 345) {
				return 13;
			}
			else {
				return equipped[12].itemId - 123;
			}
		}
		else {
			return 0;
		}
	}

	/**
	 * Created on first call; later calls return the same object, which isLocal and every static
	 * helper treat as the local player.
	 */
	public static Player getInstance() {
		if (instance == null) {
			instance = new Player();
		}
		return instance;
	}

	/**
	 * Clears the queues of this instance, but the state reset always goes to the local singleton.
	 */
	public final void resetAll() {
		clearPendingMoves();
		getInstance().onReset();
	}

	/**
	 * Reads the short character record; the read order must match the server's field order
	 * exactly, since any shift corrupts every later field. Buffs and equipment arrays are emptied
	 * first, and the bag is dropped to null, so stale data from an earlier load never shows.
	 */
	public final void load(Packet packet) {
		buffs.clear();
		inventory = null;
		items = null;
		equipped = new Item[17];
		altEquipped = new Item[17];
		avatarItems = new Item[3];
		state = packet.readByte();
		name = packet.reader.readString();
		race = packet.readByte();
		vocation = packet.readByte();
		sex = packet.readByte();
		teamFlag = packet.readByte();
		faceStyle = packet.readByte();
		// The server sends the speed scaled by 100; integer division drops the remainder, so 199
		// becomes 1.
		tier = (short) (packet.readShort() / 100);
		hp = packet.readInt();
		maxHp = packet.readInt();
		mp = packet.readInt();
		maxMp = packet.readInt();
		exp = packet.readLong();
		x = drawX = packet.readShort();
		y = drawY = packet.readShort();
		// Keeps the spawn height for later use by other code.
		baseY = y;
		shoutTimer = packet.readByte();

		loadItems(packet, equipped);

		// handleDeath copies x and y into the landing point, so it has to run after the position
		// has been read.
		if (state == 4) {
			handleDeath();
		}
		byte buffCount = packet.readByte();
		for (int i = 0; i < buffCount; i++) {
			addBuff(new Buff(packet.readShort(), packet.readInt(), packet.readLong(), packet.readInt(), this));
		}

		loadTexts(packet);
		// The server index starts at 0 for the first real title; adding 1 skips the placeholder
		// entry, and -1 becomes 0, meaning the slot-12 title.
		titleIndex = (byte) (packet.readByte() + 1);

		pvpRank = packet.readByte();
		outfitFlags = packet.readByte();

		refreshNameWidth();
	}

	/**
	 * Reads the full record of the local player: identity, stats, GameScreen profile fields,
	 * avatar, equipment, bag, buffs, mail, friends, enemies, skills, titles and perks, in the
	 * exact order the server writes them. Transient lists are cleared at the end so no motion or
	 * effect from before the load survives.
	 */
	public final void loadFull(Packet packet) throws IOException {
		buffs.clear();
		accountName = packet.reader.readString();
		id = packet.readInt();
		name = packet.reader.readString();
		vocation = packet.readByte();
		race = packet.readByte();
		element = packet.readByte();
		sex = packet.readByte();
		teamFlag = packet.readByte();
		faceStyle = packet.readByte();
		xpAccum = packet.readInt();

		tier = (short) (packet.readShort() / 100);
		flags = packet.readByte();
		hp = packet.readInt();
		maxHp = packet.readInt();
		mp = packet.readInt();
		maxMp = packet.readInt();
		exp = packet.readLong();
		gold = packet.readInt();
		guardStat = packet.readInt();
		speedStat = packet.readInt();
		luckStat = packet.readInt();
		// These values go into the GameScreen singleton instead of this object; onProfileLoaded
		// runs once all four are set.
		GameScreen.getInstance().profileValue = packet.readShort();
		GameScreen.getInstance().profileLevel = packet.readByte();
		GameScreen.getInstance().profileData = packet.readUnsignedShort();
		bonusXp = packet.readInt();
		GameScreen.getInstance().profileCounter = packet.readInt();
		GameScreen.getInstance().onProfileLoaded();

		// The bag size comes from the packet; loadBag then fills the slots by sortKey.
		inventory = new Item[packet.readShort()];

		Item[] avatar = avatarItems;
		for (int i = 0; i < avatar.length; i++) {
			avatar[i] = null;
		}
		byte avatarCount = packet.readByte();
		for (int i = 0; i < avatarCount; i++) {
			Item item = new Item();
			item.itemId = packet.readShort();
			item.isBundle = packet.readBoolean();
			item.sortKey = packet.readByte();
			// Avatar items land at their sortKey, so a key of 3 or more leaves this loop by
			// exception, as there are only three slots.
			avatar[item.sortKey] = item;
		}

		loadItems(packet, equipped);
		loadItems(packet, altEquipped);
		loadBag(packet, inventory);

		// A filled slot 10 starts the charge at 50, the value moveStep counts up from.
		if (equipped[10] != null) {
			chargeTimer = 50;
		}

		byte buffCount = packet.readByte();
		for (int i = 0; i < buffCount; i++) {
			addBuff(new Buff(packet.readShort(), packet.readInt(), packet.readLong(), packet.readInt(), this));
		}

		// Mail, friends and enemies are replaced as a whole, never merged.
		GameScreen.getInstance().mails.clear();
		short mailCount = packet.readShort();
		for (int i = 0; i < mailCount; i++) {
			Mail mail = new Mail();
			mail.load(packet);

			GameScreen.getInstance().mails.add(mail);
		}

		GameScreen.getInstance().friends.clear();
		short friendCount = packet.readShort();
		for (int i = 0; i < friendCount; i++) {
			SortableEntry friend = new SortableEntry();
			friend.label = packet.reader.readString();
			friend.priority = packet.readByte();
			friend.pinned = packet.readBoolean();

			GameScreen.getInstance().friends.add(friend);
		}
		// Friends are sorted once, after the whole list has arrived.
		GameScreen.getInstance().sortFriends();

		GameScreen.getInstance().enemies.clear();
		short enemyCount = packet.readShort();
		for (int i = 0; i < enemyCount; i++) {
			EnemyEntry enemy = new EnemyEntry();
			enemy.label = packet.reader.readString();
			enemy.online = packet.readBoolean();

			GameScreen.getInstance().enemies.add(enemy);
		}

		loadProfiles(packet);
		loadTexts(packet);

		titleIndex = (byte) (packet.readByte() + 1);
		pvpRank = packet.readByte();
		outfitFlags = packet.readByte();

		// The trailing block sits in a try, so a record that ends early leaves these GameScreen
		// fields and the perks as they were and still lets the cleanup below run.
		try {
			GameScreen.getInstance().extraCounter = packet.readInt();
			GameScreen.getInstance().extraFlag = packet.readByte();
			GameScreen.getInstance().extraEnabled = packet.readBoolean();
			loadPerks(packet);
		} catch (Exception e) {
		}

		effects.clear();
		trail.clear();
		clearPendingMoves();
		parts.clear();
		refreshNameWidth();
		// Dropping the summon lets the next update rebuild it if the loaded buffs still call for
		// it.
		summon = null;
	}

	/**
	 * Reads the selected skill id, then the list of owned skills as ids into skillDefs, each one
	 * copied. profile defaults to a copy of skillDefs[1] and is replaced by the owned skill whose
	 * templateId matches the selected id; the list is then sorted by template and copied into
	 * activeSpells.
	 */
	public final void loadProfiles(Packet packet) {
		profile = Game2.getInstance().skillDefs[1].copy();

		short selectedId = packet.readShort();

		GameScreen.getInstance().skills = new Monster[packet.readShort()];
		for (int i = 0; i < GameScreen.getInstance().skills.length; i++) {
			short skillId = packet.readShort();
			Monster skill = Game2.getInstance().skillDefs[skillId].copy();
			GameScreen.getInstance().skills[i] = skill;
			if (selectedId == skill.templateId) {
				profile = skill;
			}
		}

		Arrays.sort(GameScreen.getInstance().skills, Monster.ascendingByTemplate);
		GameScreen.getInstance().activeSpells.clear();
		GameScreen.getInstance().activeSpells.addAll(Arrays.asList(GameScreen.getInstance().skills));
	}

	/** Dead (4) or falling down after a fatal blow (5). */
	public final boolean isDead() {
		return state == 4 || state == 5;
	}

	/** True when (x, y) is on the map and outside every obstacle of the collision map. */
	public final boolean canStandAt(int x, int y) {
		GameScreen screen = GameScreen.getInstance();
		// Only the left, top and right bounds are checked; a mapWidth of 0 or less skips the right
		// bound, and with no collision map every in-range point counts as standable.
		if (x < 0 || y < 0 || screen.mapWidth > 0 && x >= screen.mapWidth) {
			return false;
		}
		return screen.collisionMap == null || !screen.collisionMap.isBlocked(x, y);
	}

	public final boolean isLocal() {
		// A Player that is not the singleton, such as the summon or trail copies, is treated as
		// remote.
		if (getInstance().equals(this)) {
			return true;
		}
		return false;
	}

	@Override
	public final int getMinX() {
		return x - width / 2;
	}

	@Override
	public final int getMaxX() {
		return x + width / 2;
	}

	/**
	 * A dead body gets 5 extra pixels of height in its bounds.
	 */
	@Override
	public final int getMinY() {
		if (isDead()) {
			return y - height - 5;
		}
		else {
			return y - height;
		}
	}

	@Override
	public final int getMaxY() {
		return y;
	}

	/**
	 * Scales hp to a bar of full pixels and clamps it to 0..full, e.g. hp 30, maxHp 120, full 28
	 * gives 7. A maxHp of 0 throws inside the try, which is logged, and the width stays 0.
	 */
	public final int hpBarWidth(int full) {
		int barWidth = 0;
		try {
			barWidth = hp * full / maxHp;
			if (barWidth > full) {
				barWidth = full;
			}
		} catch (Exception e) {
			Util.logError(e);
		}

		if (barWidth < 0) {
			barWidth = 0;
		}
		return barWidth;
	}

	/**
	 * Same scaling as hpBarWidth, applied to mp and maxMp.
	 */
	public final int mpBarWidth(int full) {
		int barWidth = 0;
		try {
			barWidth = mp * full / maxMp;
			if (barWidth > full) {
				barWidth = full;
			}
		} catch (Exception e) {
			Util.logError(e);
		}

		if (barWidth < 0) {
			barWidth = 0;
		}
		return barWidth;
	}

	/**
	 * True only during a jump phase of the path target; moveLeft and moveRight then nudge the
	 * target instead of starting a new move.
	 */
	public final boolean isMoving() {
		if (pathTarget != null && pathTarget.jumpPhase > 0) {
			return true;
		}
		else {
			return false;
		}
	}

	/**
	 * Each table entry is the exp needed for that level, subtracted in turn: with {100, 200} and
	 * exp 250, 250 ≥ 100 leaves 150, 150 < 200 stops, so the level is 1. The level never exceeds
	 * the table length.
	 */
	public final int getLevel() {
		long remaining = exp;
		int level = 0;
		for (; level < Game2.getInstance().expTable.length && remaining >= Game2.getInstance().expTable[level]; remaining -= Game2.getInstance().expTable[level], level++) {
		}
		return level;
	}

	/**
	 * facing 3 is set by faceTarget when the target lies to the left; this value picks the flipped
	 * sprite and the side on which helpers are placed.
	 */
	@Override
	public final boolean isPassive() {
		if (facing == 3) {
			return true;
		}
		else {
			return false;
		}
	}

	/**
	 * Walks backward so removing an expired effect never skips the next one; each effect is
	 * reattached to this player's position first.
	 */
	private void updateEffects() {
		effects.removeElement(idleEffect);
		for (int i = effects.size() - 1; i >= 0; i--) {
			Projectile effect = (Projectile) effects.elementAt(i);
			effect.attachTo(this);
			if (effect.isExpired()) {
				effects.removeElement(effect);
			}
		}
	}

	/**
	 * One simulation tick. It drops stale targets, runs the idle watchdog, rebuilds flags and
	 * layers from buffs, drives the mount, companion and summon helpers, then runs the state
	 * machine and several watchdogs. Any exception ends the tick quietly, and the finally block
	 * resyncs the local camera in every case.
	 */
	public final void update() {
		// A path target whose cost field differs from the current mapId is dropped.
		if (pathTarget != null && pathTarget.cost != GameScreen.getInstance().mapId) {
			pathTarget = null;
		}

		// Idle watchdog: when the local player holds an autoTarget but stays on one spot for 40
		// ticks, the target is saved, cleared and the player reset. idleCount then keeps rising
		// from 40 and at 43 wraps to 0 and restores the saved target.
		if (isLocal() && !isDead()) {
			if (hasTarget()) {
				if (x == stillX && y == stillY) {
					idleCount++;
					if (idleCount >= 40) {
						idleCount = 40;
						savedTarget = GameScreen.getInstance().autoTarget;
						GameScreen.getInstance().autoTarget = null;

						onReset();
					}
				}
				else {
					stillX = x;
					stillY = y;
					idleCount = 0;
				}
			}
			else if (idleCount >= 40) {
				idleCount++;
				if (idleCount > 42) {
					idleCount = 0;
					if (savedTarget != null) {
						GameScreen.getInstance().autoTarget = savedTarget;
					}
				}
			}
		}

		try {
			// Buffered targets left unflushed for more than a second are pushed into moveQueue, so
			// a short trail does not wait for a sixth point.
			if (pendingPath.size() > 0 && System.currentTimeMillis() - pathTime > 1000L) {
				flushTrail();
			}
			recordTrail();

			// Recomputed from outfitFlags every tick; applyBuff may set them true again later in
			// this tick.
			hasRing = outfitFlags == 1 || outfitFlags == 3;
			hasRide = outfitFlags == 2 || outfitFlags == 3;

			// Slot 10 decides the mount: a positive partId makes a following Mob, a negative one
			// makes an attached Projectile with id -partId, and an empty slot removes both.
			if (equipped[10] != null) {
				if (equipped[10].getType().partId > 0) {
					if (mount == null) {
						mount = new Mob();
						mount.typeId = (short) equipped[10].getType().partId;
						mount.typeB = 1;
						mount.setPosition2(x, y);
						mount.frame = mount.getTemplate().tiles[0][0];
						mount.typeA = facing;

						// The mount starts 35 px to one side, the side picked by isPassive, so it
						// stands beside the rider.
						mount.x = (short) (x + (isPassive() ? 35 : -35));
						mount.y = y;
					}

					mount.update();
					mount.originX = (short) getCenterX();
					mount.originY = (short) getCenterY();

					// Mounts whose template difficulty is 4 are pinned beside the player on every
					// tick instead of moving freely.
					if (mount.getTemplate().difficulty == 4) {
						mount.x = (short) (x + (isPassive() ? 35 : -35));
						mount.typeA = facing;
					}
					// The mount is drawn through a Joint added to GameScreen's pending events for
					// this tick.
					Joint joint = new Joint(0);
					joint.setPosition(mount.x, mount.y);
					joint.animation = mount;
					GameScreen.getInstance().addPendingEvent(joint);
				}
				else if (equipped[10].getType().partId < 0) {
					if (mountEffect == null) {
						mountEffect = new Projectile(-equipped[10].getType().partId, x, y, -1);
					}
					mountEffect.attachTo(this);
				}
			}
			else {
				mount = null;
				mountEffect = null;
			}
			// Name label height above the feet, read by the floating text helpers.
			labelOffset = height + 4;

			// The bubble follows the head and is dropped once placeAndCheckExpired reports it has
			// run out.
			if (chatBubble != null && chatBubble.placeAndCheckExpired(getCenterX(), y - height - 6)) {
				chatBubble = null;
			}

			int now = Util.nowSeconds();
			if (idleTicks < now) {
				mode = 0;
			}

			// Zero hp starts the death sequence once; a running action forces the acting state; a
			// path target turns standing into walking.
			if (hp <= 0 && state != 4 && state != 5) {
				handleDeath();
			}
			else if (action != null) {
				state = 3;
				markDirty();
			}
			else if (pathTarget != null && (state == 0 || state == 2)) {
				state = 2;
			}

			// For the local player, getSoundVolume() serves as an HP percentage: at 30 with maxHp
			// 500, tryUseSkill runs while hp is below 150 and no buff of effect category 6 is
			// active. getMusicVolume() does the same for mp with category 7.
			if (isLocal()) {
				if (OptionsScreen.getInstance().getSoundVolume() > 0
						&& hp < (int) (maxHp * (OptionsScreen.getInstance().getSoundVolume() / 100.0F))
						&& !hasEffect(6)) {
					GameScreen.getInstance().tryUseSkill(false);
				}
				if (OptionsScreen.getInstance().getMusicVolume() > 0
						&& mp < (int) (maxMp * (OptionsScreen.getInstance().getMusicVolume() / 100.0F))
						&& !hasEffect(7)) {
					GameScreen.getInstance().tryUseAltSkill(false);
				}
				if (OptionsScreen.getInstance().hasSoundEffects() && !hasEffect(0)) {
					GameScreen.getInstance().tryUseRangedSkill(false);
				}
			}

			// Every buff-driven flag is reset before the scan below, so a buff that has ended
			// stops affecting the player on the next tick.
			isGhost = false;
			isRanged = false;
			isBlocked = false;
			isHidden = false;
			isBuffed = false;
			isSwinging = false;
			isCasting = false;
			isStunned = false;
			blinking = false;
			summonBuff = null;
			disguiseBuff = null;
			stateBuff = null;
			parts.clear();

			buffTotal = 0;
			int companionId = 0;
			Buff ghostBuff = null;
			Buff ghostPartner = null;
			// Stacked buffs are applied before their holder, so the holder's own case in applyBuff
			// runs last.
			for (int i = 0; i < buffs.size(); i++) {
				Buff buff = (Buff) buffs.elementAt(i);
				for (int j = 0; j < buff.stacked.size(); j++) {
					applyBuff((Buff) buff.stacked.get(j));
				}
				applyBuff(buff);
				// When several companion buffs are present, the last one in the list decides the
				// companion id.
				if (buff.type == 79) {
					if (buff.value == 1) {
						companionId = 282;
					}
					else {
						companionId = 295;
					}
				}
				if (buff.type == 80) {
					companionId = 221;
				}
				if (buff.type == 92) {
					disguiseBuff = buff;
				}
				if (buff.type == 99) {
					summonBuff = buff;
				}
				if (buff.type == 68) {
					ghostBuff = buff;
				}
				if (buff.type == 101) {
					ghostPartner = buff;
				}
			}
			// A type-68 buff is activated only while a type-101 buff is also present; alone, its
			// icon is hidden.
			if (ghostBuff != null && ghostPartner != null) {
				ghostBuff.activate();
			}
			else if (ghostBuff != null) {
				ghostBuff.icon = null;
			}
			// The companion walks toward a spot 35 px to the side. More than 300 px away it jumps
			// to the player, more than 20 px away its frame advances, and closer it rests on its
			// first tile frame.
			if (companionId > 0) {
				if (companion == null) {
					companion = new Mob();
					companion.typeId = (short) companionId;
					companion.typeB = 1;
					companion.setPosition2(x, y);
					companion.frame = companion.getTemplate().tiles[0][0];

					companion.x = x;
					companion.y = y;
				}
				companion.targetX = (short) (x + (isPassive() ? 35 : -35));
				companion.targetY = y;
				companion.state = 2;

				if (Util.distance(companion.x, companion.y, companion.targetX, companion.targetY) > 300) {
					companion.frame++;
					companion.x = x;
					companion.y = y;
				}
				else if (Util.distance(companion.x, companion.y, companion.targetX, companion.targetY) > 20) {
					companion.frame++;
				}
				else {
					companion.frame = companion.getTemplate().tiles[0][0];
				}

				short oldX = companion.x;
				short oldY = companion.y;
				companion.update();
				companion.syncX = companion.x;
				companion.syncY = companion.y;
				// The companion copies the player's facing only on ticks where its own update did
				// not move it.
				if (companion.x == oldX && companion.y == oldY) {
					companion.typeA = facing;
				}

				Joint joint = new Joint(0);
				joint.setPosition(companion.x, companion.y);
				joint.animation = companion;
				GameScreen.getInstance().addPendingEvent(joint);
			}
			else {
				companion = null;
			}

			// The summon is created on the side opposite the mount and companion, and its hp and
			// mp are pinned to 1000000 every tick.
			if (summonBuff != null) {
				boolean created = summon == null;
				if (summon == null) {
					summon = new Player();
					summon.setPosition(x, y);
					summon.tier = tier;
					summon.x = (short) (x + (isPassive() ? -35 : 35));
					summon.y = y;
					summon.sex = sex;
					summon.isSummon = true;
				}
				summon.buffs.clear();
				summon.maxHp = 1000000;
				summon.hp = 1000000;
				summon.maxMp = 1000000;
				summon.mp = 1000000;
				if (!summon.isDead()) {
					if (summon.action == null) {
						// More than 40 px away it walks to a spot 40 px beside the owner. Its tier
						// rises by one per tick while it is over 20 px from that spot and returns
						// to the owner's tier when close; over 300 px it jumps straight to the
						// owner.
						if (Util.distance(summon.x, summon.y, x, y) > 40) {
							if (summon.pathTarget == null) {
								summon.pathTarget = new Unit(x, y, tier);
							}
							summon.pathTarget.x = (short) (x + (isPassive() ? 40 : -40));
							summon.pathTarget.y = y;

							summon.state = 2;

							if (Util.distance(summon.x, summon.y, summon.pathTarget.x, summon.pathTarget.y) > 300) {
								summon.tier++;
								summon.x = x;
								summon.y = y;
							}
							else if (Util.distance(summon.x, summon.y, summon.pathTarget.x, summon.pathTarget.y) > 20) {
								summon.tier++;
							}
							else {
								summon.tier = tier;
							}
						}
						else if (tileHere() == null && summon.tileHere() != null) {
							short sideX = (short) (x + (isPassive() ? 40 : -40));
							if (tileAt(sideX, y) == null) {
								summon.queueTarget(sideX, y, true);
							}
							else {
								short otherSideX = (short) (x + (isPassive() ? -40 : 40));
								if (tileAt(otherSideX, y) == null) {
									summon.queueTarget(otherSideX, y, true);
								}
								else {
									summon.queueTarget(x, y, true);
								}
							}
						}
						else {
							summon.pathTarget = null;
							summon.moveQueue.clear();
							summon.state = 0;
						}
					}
				}
				else if (!created && summon.hp > 0) {
					summon.returnToStart();
				}
				summon.update();
				summon.parts.clear();
				// The summon is drawn with the owner's equipment layers.
				summon.parts.addAll(collectEffects(equipped, false));
				if (!Util.isSuspended()) {
					GameScreen.getInstance().addPendingEvent(summon);
				}
			}
			else {
				summon = null;
			}

			// Without a swing buff this tick, the frame override is dropped.
			if (!isSwinging) {
				overrideAnim = -1;
			}

			// A blocking buff cancels the current walk and every queued move.
			if (isBlocked) {
				pathTarget = null;
				clearPendingMoves();
			}

			updateAnimState(isBlocked);

			if (pauseTicks > 0) {
				pauseTicks--;
			}

			// Equipment layers are added after the buff layers from applyBuff; drawSprite sorts
			// them all before drawing.
			parts.addAll(getMoveEffects());
			applyBuffEffects();

			// In the lobby the player is held in the reset state; elsewhere, remote players work
			// through their queued moves when they are neither walking nor dropping.
			if (Game2.getInstance().host instanceof LobbyScreen) {
				onReset();
			}
			else if (!isLocal() && moveQueue.size() > 0 && state != 2 && state != 7) {
				moveStep();
			}

			// State 3 goes through resetFrame, state 4 through handleIdle, state 5 through
			// handleFalling and state 7 through handleTeleport.
			switch (state) {
			case 0:
				syncCamera();
				animState = 0;
				drawX = x;
				drawY = y;
				break;
			case 2:
				//walking
				if (!isBlocked) {
					moveStep();
				}
				else {
					onReset();
				}
				break;
			case 3:
				resetFrame();
				break;
			case 4:
				//fallen/death
				handleIdle();
				drawX = x;
				drawY = y;
				break;
			case 5:
				handleFalling();
				// While falling, drawX follows only once x has reached the landing column, and
				// drawY trails 50 px below the body but never passes landY.
				if (landX == x) {
					drawX = x;
				}
				drawY = (short) (y + 50);
				if (drawY > landY) {
					drawY = landY;
				}
				break;
			case 6:
				drawX = x;
				drawY = y;
				break;
			case 7:
				//teleport
				if (isMoving()) {
					Game2.getInstance();
				}
				handleTeleport();
				break;
			default:
				break;
			}

			// Keeps the 10-tick glide cap of handleFalling counting from zero for every fall.
			if (state != 5) {
				attackTicks = 0;
			}
			Bootstrap.advanceWaypoint();
			updateEffects();

			if (trade != null) {
				chargeTimer = -1;
				// an open trade ends this update here; the catch below swallows it
				throw null;
			}

			// Pending move watchdog: when a move recorded more than 5 s ago points exactly at the
			// local player's position, a path target to it is made and the record is cleared; zero
			// coordinates count as no record.
			if (isLocal() && Util.now() - GameScreen.getInstance().pendingMoveTime > 5000L
					&& GameScreen.getInstance().pendingMoveX != 0 && GameScreen.getInstance().pendingMoveY != 0
					&& GameScreen.getInstance().pendingMoveX == x && GameScreen.getInstance().pendingMoveY == y) {
				pathTarget = new Unit(GameScreen.getInstance().pendingMoveX, GameScreen.getInstance().pendingMoveY, tier);
				GameScreen.getInstance().pendingMoveY = 0;
				GameScreen.getInstance().pendingMoveX = 0;
			}

			// Once the timer is due, the skill is cast, and the local player also starts
			// auto-attacking the skill's target for 100 ticks.
			if (pendingSkill != null && pendingSkill.tick()) {
				castSkill(pendingSkill.item, pendingSkill.target);
				if (isLocal()) {
					GameScreen.getInstance().autoAttack = true;
					GameScreen.getInstance().target = pendingSkill.target;
					GameScreen.getInstance().lastTarget = pendingSkill.target;
					GameScreen.getInstance().targetTicks = 100;
				}
				pendingSkill = null;
			}

			// If the player ends up inside an obstacle, findFreeTile moves it to the nearest
			// standable point, searching outward 1 px at a time.
			if (!canStandAt(x, y) && !GameScreen.getInstance().ignoreCollision) {
				Unit free = new Unit(x, y, tier);
				findFreeTile(free, 1, false);

				x = free.x;
				y = free.y;
			}
		}
		catch (Exception e) {
			return;
		}
		finally {
			getInstance().syncCamera();
		}
	}

	/**
	 * Handler for the acting state: it may promote a queued target or advance the action, then
	 * pins the draw position.
	 */
	private void resetFrame() {
		syncCamera();
		handleWalkTarget();
		drawX = x;
		drawY = y;
	}

	/**
	 * Lets the buff apply itself, then sets the matching flag or adds the matching part layer.
	 * Several cases set isBlocked, which makes update cancel movement this tick.
	 */
	private void applyBuff(Buff buff) {
		buff.applyTo(this);
		switch (buff.type) {
		case 8:
			blinking = true;
			break;
		case 9:
			isStunned = true;
			break;
		case 10:
			isCasting = true;
			break;
		case 12:
		case 35:
		case 36:
		case 71:
		case 106:
			isBlocked = true;
			break;
		case 31:
			Game2.getInstance().partDefs[450].addTo(parts);
			hasRing = true;
			break;
		case 38:
			isBlocked = true;
			isSwinging = true;
			if (overrideAnim == -1) {
				overrideAnim = spriteId;
			}
			break;
		case 51:
			isBuffed = true;
			break;
		case 53:
			isHidden = true;
			break;
		case 59:
		case 100:
			stateBuff = buff;
			break;
		case 64:
			Game2.getInstance().partDefs[383].addTo(parts);
			hasRing = true;
			break;
		case 68:
			Game2.getInstance().partDefs[451].addTo(parts);
			hasRide = true;
			hasRing = true;
			isGhost = true;
			break;
		case 69:
			Game2.getInstance().partDefs[448].addTo(parts);
			hasRing = true;
			break;
		case 72:
			Game2.getInstance().partDefs[449].addTo(parts);
			hasRing = true;
			break;
		case 74:
			Game2.getInstance().partDefs[447].addTo(parts);
			hasRing = true;
			isRanged = true;
			break;
		case 82:
			buffTotal += buff.value;
			break;
		case 101:
			isGhost = true;
			break;
		default:
			break;
		}
	}

	/**
	 * Returns the pixel offset of the first bag slot holding itemId in a 9-column grid of 32 px
	 * cells, e.g. index 20 gives (64, 64); null when none holds it.
	 */
	public final int[] findItemPosition(int itemId) {
		for (int i = 0; i < getInstance().inventory.length; i++) {
			if (inventory[i] != null && inventory[i].itemId == itemId) {
				return new int[] {
					i % 9 * 32,
					i / 9 * 32
				};
			}
		}
		return null;
	}

	/**
	 * Collects tier-1 bag items whose level fits the player and whose gender matches sex, sorts
	 * them with Item.comparator and returns the grid offset of the first one, or null when none
	 * qualifies.
	 */
	public final int[] findBestSlot() {
		Vector candidates = new Vector<>();
		for (int i = getInstance().inventory.length - 1; i >= 0; i--) {
			if (inventory[i] == null) {
				continue;
			}

			if (inventory[i].getType().tier == 1 && inventory[i].getType().level <= getLevel() && inventory[i].getType().gender == sex) {
				candidates.add(inventory[i]);
			}
		}

		if (candidates.size() == 0) {
			return null;
		}
		Collections.sort(candidates, Item.comparator);

		Item best = (Item) candidates.get(0);

		for (int i = getInstance().inventory.length - 1; i >= 0; i--) {
			if (inventory[i] != null && inventory[i] == best) {
				return new int[] {
					i % 9 * 32,
					i / 9 * 32
				};
			}
		}
		return null;
	}

	/**
	 * Scans from the last slot and returns the first tier-1 item whose typeIndex equals the local
	 * player's element.
	 */
	public final Item findActiveSlot() {
		for (int i = getInstance().inventory.length - 1; i >= 0; i--) {
			if (inventory[i] == null) {
				continue;
			}

			if (inventory[i].getType().tier == 1 && getInstance().element == inventory[i].typeIndex) {
				return inventory[i];
			}
		}

		return null;
	}

	/**
	 * Returns false as soon as any slot is empty, or holds an item that matches the drop in id and
	 * expiry and whose type is unlocked; true only when no slot meets either test.
	 */
	public final boolean hasRoomFor(Creep drop) {
		for (int i = 0; i < inventory.length; i++) {
			Item item = inventory[i];
			if (item == null || drop != null && drop.owner.itemId == item.itemId && item.getType().unlocked && item.expiryTime == drop.owner.expiryTime) {
				return false;
			}
		}
		return true;
	}

	public final Item findItem(int itemId) {
		for (int i = 0; i < inventory.length; i++) {
			Item item = inventory[i];
			if (item != null && item.itemId == itemId) {
				return item;
			}
		}

		return null;
	}

	public final Item findSpecialItem(int itemId) {
		for (int i = 0; i < equipped.length; i++) {
			Item item = equipped[i];
			if (item != null && item.itemId == 127) {
				return item;
			}
		}

		return null;
	}

	/**
	 * Draws the body. It may skip drawing, then chooses the frame, tint and alpha from state and
	 * buffs, draws after-images and dash echoes, and overlays the pending skill effect; errors are
	 * logged rather than thrown.
	 */
	@Override
	public final void onEnter(Graphics g) {
		try {
			// Nothing is drawn while a pending skill is in its last 10 ticks or the game is
			// suspended.
			if (pendingSkill != null && pendingSkill.ticks <= 10 || Util.isSuspended()) {
				return;
			}

			if (state != 3) {
				Game2.getInstance();
			}
			// With setting 10 enabled, other players are hidden unless they are the current
			// target, or the panel is of kind 10 and they carry a team flag.
			if (!isLocal() && Game2.getInstance().host instanceof GameScreen && Settings.getInstance().isEnabled(10)
					&& (GameScreen.getInstance().target == null || !GameScreen.getInstance().target.equals(this))
					&& (GameScreen.getInstance().currentPanel().kind != 10 || teamFlag == 0)) {
				return;
			}

			byte frame = spriteId;
			if (isSwinging) {
				frame = overrideAnim;
			}
			else if (hitFlash > 0) {
				hitFlash--;
				frame = 15;
			}

			int clones = 0;

			// While isBuffed, each trail copy away from the current spot is drawn faded; when at
			// least one was drawn, afterImageTicks is cleared so the dash echoes below do not draw
			// as well.
			if (isBuffed) {
				for (int i = 0; i < trail.size(); i++) {
					Player clone = (Player) trail.get(i);
					if (clone.x != x || clone.y != y) {
						clones++;
						g.setAlpha(80);
						clone.drawSprite(g, clone.x, clone.y, parts, spriteId, clone.frameIndex, isPassive());
						g.alpha = 1.0F;
					}
				}
				if (clones > 0) {
					afterImageTicks = 0;
				}
			}

			// Only one tint applies, in this priority: blinking, then stunned, then casting or
			// swinging.
			if (blinking) {
				g.setTint(-1090781674);
			}
			else if (isStunned) {
				g.setTint(-419606318);
			}
			else if (isCasting || isSwinging) {
				g.setTint(-263996674);
			}

			// A pending skill with no effect shows only an icon in its last 15 ticks and otherwise
			// forces frame 2; one whose effect has expired stops the drawing here.
			if (pendingSkill != null) {
				if (pendingSkill.effect == null) {
					if (pendingSkill.ticks <= 15) {
						if (pendingSkill.effect != null) {
							pendingSkill.effect.drawAt(g, x, y);
							pendingSkill.effect.animate();
						}

						IconPainter.drawIcon(g, 4336, isPassive() ? -360 : 0, x, y, 33);
						return;
					}
					frame = 2;
				}
				else if (pendingSkill.effect.isExpired()) {
					return;
				}
			}

			// Hidden players are invisible to others and drawn faded for the local player.
			if (isHidden) {
				if (!isLocal()) {
					return;
				}
				g.setAlpha(40);
			}

			drawSprite(g, x, y, parts, frame, frameIndex, isPassive());
			// Dash echoes appear 40 px to either side once afterImageTicks drops below 95 and then
			// below 90; which side comes first depends on facing 2.
			if (clones == 0 && afterImageTicks > 0) {
				if (facing == 2) {
					if (afterImageTicks < 95) {
						drawSprite(g, x + 40, y, parts, frame, frameIndex, isPassive());
					}
					if (afterImageTicks < 90) {
						drawSprite(g, x - 40, y, parts, frame, frameIndex, isPassive());
					}
				}
				else {
					if (afterImageTicks < 95) {
						drawSprite(g, x - 40, y, parts, frame, frameIndex, isPassive());
					}
					if (afterImageTicks < 90) {
						drawSprite(g, x + 40, y, parts, frame, frameIndex, isPassive());
					}
				}
			}
			// Alpha and tint are reset so the next draw call starts clean.
			g.alpha = 1.0F;
			g.reset();

			if (pendingSkill != null && pendingSkill.effect != null) {
				pendingSkill.effect.drawAt(g, x, y);
				pendingSkill.effect.animate();
			}
		}
		catch (Exception e) {
			Util.logError(e);
		}
	}

	public final boolean hasTarget() {
		if (isLocal() && GameScreen.getInstance().autoTarget != null) {
			return true;
		}
		return false;
	}

	/**
	 * Draws the layers in sorted order at (x, y), mirrored when flipped. Hair or hat masks clip
	 * clipped layers above a line set by the mask; parts 713 and 787 turn that clipping off.
	 */
	public final void drawSprite(Graphics g, int x, int y, Vector layers, int frame, int altFrame, boolean flipped) {
		sortByOrder(layers, frame);

		int clipOffset = Integer.MIN_VALUE;
		boolean noClip = false;

		for (int i = 0; i < layers.size(); i++) {
			EffectInfo part = (EffectInfo) layers.elementAt(i);

			// The last mask in the list sets the clip offset: 35 for hair and 22 for a hat, or 34
			// for either when sex is 3 and vocation is 1.
			if (part.isHairMask()) {
				if (sex == 3 && vocation == 1) {
					clipOffset = 34;
				}
				else {
					clipOffset = 35;
				}
			}
			if (part.isHatMask()) {
				if (sex == 3 && vocation == 1) {
					clipOffset = 34;
				}
				else {
					clipOffset = 22;
				}
			}

			if (part.id == 713 || part.id == 787) {
				noClip = true;
			}
		}

		if (noClip) {
			clipOffset = Integer.MIN_VALUE;
		}

		for (int i = 0; i < layers.size(); i++) {
			EffectInfo part = (EffectInfo) layers.elementAt(i);
			int useFrame = frame;
			if (part.usesAltFrame()) {
				useFrame = altFrame;
			}

			int oldTranslateX = g.translateX;
			int oldTranslateY = g.translateY;
			// The clip is a 100 by 200 box whose top lies clipOffset pixels above the layer's
			// offsetY, so clipped layers are cut off above that line.
			if (part.isClipped() && clipOffset != Integer.MIN_VALUE) {
				g.setClip(x - 50, y + part.frames[useFrame].offsetY - clipOffset, 100, 200);
			}

			if (part.rotation != 0) {
				g.rotate((float) part.rotation);
			}

			// Mirrored drawing negates the x offset and uses the mirrored rotation variant.
			if (flipped) {
				IconPainter.drawIcon(g, part.frames[useFrame].frameId, Util.mirroredVariant(part.frames[useFrame].rotation), x - part.frames[useFrame].offsetX, y + part.frames[useFrame].offsetY, 33);
			}
			else {
				IconPainter.drawIcon(g, part.frames[useFrame].frameId, Util.variant(part.frames[useFrame].rotation), x + part.frames[useFrame].offsetX, y + part.frames[useFrame].offsetY, 33);
			}

			if (part.rotation != 0) {
				g.restore();
			}

			// The full-screen clip is set at origin 0 and the previous translation restored
			// afterward, so later layers draw at the right place.
			if (part.isClipped() && clipOffset != Integer.MIN_VALUE) {
				g.translate(-g.translateX, -g.translateY);
				g.translate(0, 0);
				g.setClip(0, 0, Game2.getInstance().screenWidth, Game2.getInstance().screenHeight);
				g.translate(oldTranslateX, oldTranslateY);
			}
		}
	}

	/**
	 * Marks stage 1 at the current spot; handleTeleport turns it into a stage 2 drop on the next
	 * tick.
	 */
	private void startTeleport() {
		state = 7;
		teleportX = x;
		teleportY = y;
		teleportStage = 1;
	}

	/**
	 * Every fourth game tick a snapshot joins the trail; the oldest is dropped first so no more
	 * than three remain. The copy shares the current layer objects.
	 */
	private void recordTrail() {
		if (Game2.getInstance().tick % 4 == 0) {
			if (trail.size() >= 3) {
				trail.remove(0);
			}

			Player copy = new Player();
			copy.setPosition(x, y);
			copy.state = state;
			copy.direction = direction;
			copy.facing = facing;
			copy.spriteId = spriteId;

			copy.parts.addAll(parts);

			trail.add(copy);
		}

		if (afterImageTicks > 0) {
			afterImageTicks--;
		}
	}

	/**
	 * Moves one step toward pathTarget, either by jump physics or by a straight or diagonal walk,
	 * sets the walk animation and sounds, then pops the next queued target on arrival. It returns
	 * true only for a local, non-diagonal step that leaves both coordinates different from
	 * CameraSync's last ones; any exception returns false.
	 */
	private boolean moveStep() {
		try {
			prevX = x;
			prevY = y;
			int stepX = 0;
			int stepY = 0;
			boolean diagonal = false;
			if (equipped[10] != null && chargeTimer <= 50) {
				chargeTimer++;
			}

			if (pathTarget != null) {
				faceTarget(pathTarget);

				int speedX;
				int speedY;
				// With a nonzero step, the speed grows with the queue backlog so a remote player
				// catches up: step 4 with 3 queued gives 7 px. Otherwise the target's attack and
				// range fields give the x and y speeds.
				if (pathTarget.step != 0) {
					speedX = pathTarget.step + moveQueue.size();
					speedY = pathTarget.step + moveQueue.size();
				}
				else {
					speedX = pathTarget.attack;
					speedY = pathTarget.range;
				}

				// An open trade forces 11 px per axis and counts the move as diagonal.
				if (trade != null) {
					speedX = 11;
					speedY = 11;
					diagonal = true;
				}

				if (pathTarget.jumpPhase > 0) {
					Unit jump = pathTarget;
					int jumpY = 0;

					if (jump.jumpPhase > 0) {
						jump.baseY = jump.y;

						if (OptionsScreen.getInstance().active && !jump.forced) {
							jump.jumpPhase = 0;
						}
						else {
							int jumpX = jump.x - x;
							// Rising uses fixed-point with 4 fractional bits: velocity = (baseY -
							// y) * 4 builds up in the accumulator, whose value shifted right by 4
							// is the pixel step and whose low 4 bits carry over. E.g. a gap of -20
							// gives velocity -80, a step of -5 and a remainder of 0.
							if (jump.isRising()) {
								jump.velocity = jump.baseY - y << 2;
								jump.accumulator += jump.velocity;

								jumpY = jump.accumulator >> 4;
								jump.accumulator &= 0xf;

								// The upward step is limited to 10 px, or to jump.step once y is
								// more than peakRange away from peakY.
								byte max = 10;
								if (Util.abs(jump.peakY - y) > jump.peakRange) {
									max = jump.step;
								}

								if (jumpY < -max) {
									jumpY = -max;
								}

								// The step is never 0 or downward, so a rise always moves at least
								// 1 px up.
								if (jumpY >= 0) {
									jumpY = -1;
								}

								// On reaching the base height, a single jump ends; otherwise it
								// enters the landing phase with 8 ticks and a cleared accumulator.
								if (y + jumpY <= jump.baseY) {
									if (jump.singleJump) {
										jump.jumpPhase = 0;
									}
									else {
										jumpY = 0;
										jump.landTicks = 8;
										jump.baseY = jump.y;
										jump.accumulator = 0;
										jump.velocity = 0;
										jump.velocity = 0;
										jump.jumpPhase++;
									}
								}
							}
							else if (jump.isFalling()) {
								// Falling adds one to velocity each tick; jump.y follows any
								// ground found below, and on reaching it the jump ends with a dust
								// effect.
								GridCell ground = tileAt(x, y + 0);
								if (ground != null) {
									jump.y = (short) (ground.y - 1);
								}

								jump.velocity++;
								jumpY = jump.velocity;

								if (y + jumpY >= jump.y) {
									jumpY = jump.y - y;
									jump.jumpPhase = 0;
									GameScreen.getInstance().groundEffects.add(new Projectile(131, x, y));
									if (isLocal()) {
										AudioManager.getInstance().stopSfx25();
									}
								}
							}
							else if (jump.isLanding()) {
								// During landing, landTicks counts down from 8 and the step 4 -
								// landTicks runs -3, -2, -1, 0, 1, 2, 3, 4: a short rise, then a
								// drop. Afterward it either restarts the jump when ground is found
								// below or ends it.
								if (jump.landTicks > 0) {
									jump.landTicks--;
									jumpY = 4 - jump.landTicks;
								}
								else {
									jumpY = jump.baseY - y;

									GridCell ground = tileAt(x, y + jumpY);
									if (ground != null) {
										jump.y = (short) (ground.y - 1);
										jump.restartJump(jump.peakY, jump.peakRange);
									}
									else {
										jump.jumpPhase = 0;
									}
								}
							}

							// Horizontal drift is cancelled if the destination is blocked, and x
							// is kept at least 16 px inside both map edges.
							if (GameScreen.getInstance().collisionMap.isBlocked(x + jumpX, y + jumpY)) {
								jumpX = 0;
							}
							x += jumpX;

							if (x <= 16) {
								x = 16;
							}
							else if (x >= GameScreen.getInstance().mapWidth - 16) {
								x = (short) (GameScreen.getInstance().mapWidth - 16);
							}

							y += jumpY;
						}
					}
					updateAnimation();
				}
				else if (x != pathTarget.x && y != pathTarget.y) {
					diagonal = true;
					int distX = Util.diff(x, pathTarget.x);
					int distY = Util.diff(y, pathTarget.y);

					if (distX < speedX) {
						speedX = distX;
					}
					if (distY < speedY) {
						speedY = distY;
					}

					if (distX > distY) {
						stepX = speedX;
						stepY = distY / (distX / stepX);
					}
					else if (distY > distX) {
						stepY = speedY;
						stepX = distX / (distY / stepY);
					}
					else {
						stepX = speedX;
						stepY = speedY;
					}

					if (pathTarget.x < x) {
						stepX = -stepX;
					}
					if (pathTarget.y < y) {
						stepY = -stepY;
					}
				}
				else {
					// Straight moves fix y first and x only once y matches, whether or not the
					// target is within 20 px; afterward each step is cut to the remaining distance
					// so the target is never passed.
					if (Util.distance(x, y, pathTarget.x, pathTarget.y) < 20) {
						if (y < pathTarget.y) {
							stepY = speedY;
						}
						else if (y > pathTarget.y) {
							stepY = -speedY;
						}
						else if (x < pathTarget.x) {
							stepX = speedX;
						}
						else if (x > pathTarget.x) {
							stepX = -speedX;
						}
					}
					else if (y < pathTarget.y) {
						stepY = speedY;
					}
					else if (y > pathTarget.y) {
						stepY = -speedY;
					}
					else if (x < pathTarget.x) {
						stepX = speedX;
					}
					else if (x > pathTarget.x) {
						stepX = -speedX;
					}

					int distX = Util.diff(x, pathTarget.x);
					int distY = Util.diff(y, pathTarget.y);

					if (distX < Util.abs(stepX)) {
						stepX = stepX > 0 ? distX : -distX;
					}

					if (distY < Util.abs(stepY)) {
						stepY = stepY > 0 ? distY : -distY;
					}
				}
			}

			x += stepX;
			y += stepY;
			drawX = x;
			drawY = y;

			// Up-only steps use animation 2, down-only steps use 4 and leave dust when no ground
			// lies below, and any other move uses 3 over ground or 1 otherwise.
			if (stepY < 0 && stepX == 0) {
				animState = 2;
				playAttackSound();
				if (!isLocal()) {
					direction = 1;
				}
			}
			else if (stepY > 0 && stepX == 0) {
				Game2.getInstance();
				animState = 4;
				if (!isLocal()) {
					direction = 0;
				}

				if (tileHere() == null) {
					GameScreen.getInstance().groundEffects.add(new Projectile(131, x, y));
					playStepSound();
				}
			}
			else {
				GridCell ground = tileHere();
				Game2.getInstance();
				if (ground != null) {
					animState = 3;
					playAttackSound();
				}
				else {
					animState = 1;
					playStepSound();
				}
			}

			// Reaching the target, or having neither a target nor a queue, resets the player to
			// standing.
			if (pathTarget != null && x == pathTarget.x && y == pathTarget.y || pathTarget == null && moveQueue.size() == 0) {
				pathTarget = null;
				onReset();
			}
			// The next queued target becomes pathTarget. For straight downward targets, turnCount
			// raises the step to at least its last value and adds one two times in three, so
			// repeated drops speed up.
			if (pathTarget == null && moveQueue.size() > 0) {
				pathTarget = (Unit) moveQueue.firstElement();
				if (x == pathTarget.x && pathTarget.y > y) {
					if (turnCount < pathTarget.step) {
						turnCount = pathTarget.step;
					}
					if (Util.randomInt(3) < 2) {
						turnCount++;
					}
					pathTarget.step = turnCount;
				}
				else {
					turnCount = 0;
				}
				moveQueue.removeElement(pathTarget);

				faceTarget(pathTarget);
			}
			trailCounter++;
			if (trailCounter >= 20) {
				trailCounter = 0;
				if (isCasting) {
					children.addElement(new FadeEffect(this));
				}
			}

			if (diagonal || !isLocal() || x == CameraSync.lastX || y == CameraSync.lastY) {
				return false;
			}
			return true;
		}
		catch (Exception e) {
			return false;
		}
	}

	/**
	 * Only the local player flags its position to be sent.
	 */
	private void markDirty() {
		if (isLocal()) {
			GameScreen.getInstance().positionDirty = true;
		}
	}

	/**
	 * Timestamps update for every player, but only the local one plays a sound; a chat-state buff
	 * silences it.
	 */
	private void playStepSound() {
		if (Util.now() - lastStepSoundMs > 400L && !hasChatState()) {
			lastStepSoundMs = Util.now();
			if (isLocal()) {
				AudioManager.getInstance().playSfx3(0.7F);
			}
		}
	}

	private void playAttackSound() {
		if (Util.now() - lastAttackSoundMs > 850L && !hasChatState()) {
			lastAttackSoundMs = Util.now();
			if (isLocal()) {
				AudioManager.getInstance().playSfx25(0.7F);
			}
		}
	}

	/**
	 * Equal x leaves facing unchanged. Buffs are told only when facing actually flips, so a redraw
	 * costs nothing otherwise.
	 */
	public final void faceTarget(Unit target) {
		byte oldFacing = facing;
		if (x < target.x) {
			direction = 2;
			facing = 2;
		}
		else if (x > target.x) {
			direction = 3;
			facing = 3;
		}

		if (oldFacing != facing) {
			for (int i = 0; i < buffs.size(); i++) {
				Buff buff = (Buff) buffs.elementAt(i);
				buff.onFacingChanged();
			}
		}
	}

	/**
	 * Chooses animState from state, direction and ground below, then advances the frame. It ends
	 * with reconsiderPosition, so the local player is checked for falling on every update.
	 */
	private void updateAnimState(boolean blocked) {
		if (state != 0 && !blocked) {
			if (state == 2) {
				GridCell ground = tileHere();
				Game2.getInstance();
				if (ground != null) {
					if (direction == 1) {
						animState = 2;
					}
					else if (direction == 0) {
						animState = 4;
					}
					else {
						animState = 3;
					}
				}
				else {
					animState = 1;
				}
				updateAnimation();
			}
			else if (state == 1) {
				animState = 5;
				updateAnimation();
			}
			else if (state == 4) {
				animState = 6;
				updateAnimation();
			}
		}
		else {
			if (tileHere() != null) {
				animState = 2;
			}
			else {
				animState = 0;
			}
			updateAnimation();
		}

		reconsiderPosition();
	}

	/**
	 * Dead handler: the body is held at the landing point and slides down to any ground found
	 * below it. Once it rests, the local player may open the quit panel or start the return
	 * sequence, depending on options and stats.
	 */
	private void handleIdle() {
		x = landX;
		y = landY;

		if (isLocal()) {
			GameScreen.getInstance().autoTarget = null;
		}

		GridCell ground = tileHere();
		if (ground != null) {
			x = landX = ground.x;
			y = landY = ground.y;
			return;
		}

		if (isLocal()) {
			if (OptionsScreen.getInstance().hasMusic() && GameScreen.getInstance().currentPanel().kind != 10
					&& (getInstance().luckStat > 0 || getInstance().speedStat > 0)) {
				MainMenuPanel.openQuit();
				return;
			}
			if (GameScreen.getInstance().returning || OptionsScreen.getInstance().isNoAds() && OptionsScreen.getInstance().active && !GameScreen.getInstance().isInTown()) {
				GameScreen.getInstance().returning = true;
				GameScreen.getInstance().returnTicks = 120;
				MainMenuPanel.openRankings();
				return;
			}
		}
	}

	/**
	 * Pushes the main menu panel only when GameScreen is the active dialog and its panel is not of
	 * kind 10.
	 */
	public static void updateLabel() {
		if (GameScreen.getInstance().activeDialog instanceof GameScreen && GameScreen.getInstance().currentPanel().kind != 10) {
			GameScreen.getInstance().push(new MainMenuPanel(GameScreen.getInstance()));
		}
	}

	/**
	 * Two-phase fall. First the body glides a quarter of the remaining distance per tick, at least
	 * 1 px, toward a point 60 px above landY: 40 px away gives 10, then 7. After reaching it or
	 * after 10 ticks, it drops straight down with growing speed until it hits landY and dies.
	 */
	private void handleFalling() {
		attackTicks++;
		if (fallPhase == 0) {
			int targetY = landY - 60;

			int distX = Util.abs(landX - x);
			int distY = Util.abs(targetY - y);

			streetX = distX / 4;
			streetY = distY / 4;

			if (streetX <= 0) {
				streetX = 1;
			}
			if (streetY <= 0) {
				streetY = 1;
			}

			if (x > landX) {
				x -= streetX;
			}
			else if (x < landX) {
				x += streetX;
			}

			if (y > targetY) {
				y -= streetY;
			}
			else if (y < targetY) {
				y += streetY;
			}

			if (x == landX && y == targetY || attackTicks > 10) {
				fallPhase = 1;
				streetY = 0;
			}
			return;
		}

		y += streetY;
		streetY++;
		x = landX;

		if (y > landY) {
			y = landY;
		}

		if (y == landY) {
			// The 10 pause ticks keep the dead label offset at -12 until update counts them down.
			pauseTicks = 10;
			handleDeath();

			GameScreen.getInstance().floatingIcons.addElement(new Effect(206, getCenterX(), y));
		}
	}

	/**
	 * Stage 1 turns into a drop from the current spot and resumes walking if a path remains; stage
	 * 2 drops with growing speed and, on landing, leaves dust, resets and flags the position.
	 */
	private void handleTeleport() {
		playAttackSound();

		if (teleportStage == 1) {
			beginTeleportTo(teleportX, teleportY);
			if (pathTarget != null || moveQueue.size() > 0) {
				state = 2;
			}

			animState = 2;
		}
		else if (teleportStage == 2) {
			y += streetY;

			streetY++;

			if (y > teleportY) {
				y = teleportY;
			}

			animState = 4;

			if (x == teleportX && y == teleportY) {
				GameScreen.getInstance().groundEffects.add(new Projectile(131, x, y));
				playStepSound();
				teleportStage = 0;
				onReset();
				markDirty();
			}
		}

		updateAnimation();
	}

	/**
	 * Jump phases override animState, and a chat-state buff forces row 0; both spriteId and
	 * frameIndex take the new frame.
	 */
	public final void updateAnimation() {
		if (!isDead() && pathTarget != null) {
			if (pathTarget.isRising()) {
				animState = 2;
			}
			else if (pathTarget.isFalling()) {
				animState = 4;
			}
			else if (pathTarget.isLanding()) {
				animState = 6;
			}
		}
		frameCounter++;

		if (hasChatState()) {
			animState = 0;
		}

		if (frameCounter >= Game2.getInstance().animations[animState].length) {
			frameCounter = 0;
		}

		spriteId = frameIndex = (byte) Game2.getInstance().animations[animState][frameCounter];
	}

	/**
	 * Like updateAnimation but without the jump override, and it leaves spriteId alone.
	 */
	private void animateFrame() {
		frameCounter++;

		if (hasChatState()) {
			animState = 0;
		}

		if (frameCounter >= Game2.getInstance().animations[animState].length) {
			frameCounter = 0;
		}
		frameIndex = (byte) Game2.getInstance().animations[animState][frameCounter];
	}

	/**
	 * A queued target takes priority and moves at once; otherwise a running action advances, or
	 * the player resets when there is none.
	 */
	private void handleWalkTarget() {
		if (queuedTarget != null) {
			pathTarget = queuedTarget;
			queuedTarget = null;
			moveStep();
			return;
		}

		if (action != null) {
			action.advanceFrame();
		}
		else {
			onReset();
		}

		animateFrame();
	}

	/**
	 * Panel kind 10 ignores clicks inside the fixed polygon; otherwise, when not blocked and no
	 * skill is pending, the destination is handed to Bootstrap's pathing.
	 */
	public final void walkTo(int targetX, int targetY) {
		if (GameScreen.getInstance().currentPanel().kind == 10) {
			Path path = new Path();
			path.points = new GridCell[5];
			path.points[0] = new GridCell();
			path.points[0].setPosition(481, 674);
			path.points[1] = new GridCell();
			path.points[1].setPosition(1029, 395);
			path.points[2] = new GridCell();
			path.points[2].setPosition(1029, 446);
			path.points[3] = new GridCell();
			path.points[3].setPosition(489, 705);
			path.points[4] = new GridCell();
			path.points[4].setPosition(481, 674);
			if (path.containsPoint(targetX, targetY)) {
				return;
			}
		}

		if (!isInteractionBlocked(false) && pendingSkill == null) {
			onReset();

			Bootstrap.setDestination(GameScreen.getInstance().mapId, targetX, targetY);
		}
	}

	public final boolean isInState() {
		// True while an action runs and the selected skill's template is 11.
		if (action != null && profile.templateId == 11) {
			return true;
		}

		return false;
	}

	/**
	 * During a jump, the landing point shifts 5 px instead; otherwise a one-tier step to the left
	 * is tried.
	 */
	public final boolean moveLeft() {
		Bootstrap.stopPath();

		if (isMoving()) {
			pathTarget.x -= 5;
			return false;
		}

		return tryMove(x - tier, y, (byte) 3);
	}

	public final boolean moveRight() {
		Bootstrap.stopPath();

		if (isMoving()) {
			pathTarget.x += 5;
			return false;
		}

		return tryMove(x + tier, y, (byte) 2);
	}

	/**
	 * Starts a one-step move toward (targetX, targetY) in direction dir. Near a map edge next to a
	 * portal it triggers edge scrolling, and a horizontal press that changes facing only turns the
	 * player. The finally block notifies buffs of any facing change, even after an early return or
	 * exception.
	 */
	public final boolean tryMove(int targetX, int targetY, byte dir) {
		byte oldFacing = facing;

		try {
			// A target within 15 px of either map edge scrolls the map if a portal lies within 300
			// px horizontally and the player stands between 50 px above and 5 px below it.
			if (!GameScreen.getInstance().edgeScrollDisabled
					&& (targetX <= 15 || targetX >= GameScreen.getInstance().mapWidth - 15)) {
				for (int i = 0; i < GameScreen.getInstance().portals.size(); i++) {
					SpawnPoint portal = (SpawnPoint) GameScreen.getInstance().portals.elementAt(i);
					if (portal != null && portal.y - 50 <= y && y <= portal.y + 5 && Util.diff(portal.x, targetX) < 300) {
						GameScreen.getInstance().handleEdgeScroll(x, y);
						return false;
					}
				}
			}

			GameScreen.getInstance().autoTarget = null;
			GameScreen.getInstance().chatMode = false;
			if (getInstance().isDead()) {
				getInstance();
				updateLabel();
				return false;
			}
			if (action != null || isInteractionBlocked(false) || teleportStage == 1 || pendingSkill != null) {
				return false;
			}

			getInstance().onReset();

			// The first horizontal press in a new direction only turns the player; the next press
			// moves it.
			if ((dir == 3 || dir == 2) && facing != dir) {
				facing = dir;
				return true;
			}
			direction = dir;
			state = 2;

			GameScreen.getInstance().input.moved = true;

			if (teleportStage == 0) {
				Game2.getInstance();
			}
			// findFreeTarget slides the target along one axis when the full target hits an
			// obstacle.
			pathTarget = findFreeTarget(new Unit((short) targetX, (short) targetY, tier, tier));
			return true;
		}
		catch (Exception e) {
			return true;
		}
		finally {
			if (oldFacing != facing) {
				for (int i = 0; i < buffs.size(); i++) {
					Buff buff = (Buff) buffs.elementAt(i);
					buff.onFacingChanged();
				}
			}
		}
	}

	/**
	 * From stage 0 this starts a teleport drop; during stage 2 it walks to tier pixels lower in y.
	 */
	public final boolean tryStepDown() {
		GameScreen.getInstance().autoTarget = null;
		GameScreen.getInstance().chatMode = false;
		direction = 1;

		if (getInstance().isDead()) {
			getInstance();
			updateLabel();
			return false;
		}
		if (action == null && !isInteractionBlocked(false) && pendingSkill == null) {
			Game2.getInstance();
			if (teleportStage == 0) {
				startTeleport();
				return true;
			}
			if (teleportStage == 2) {
				state = 2;
				GameScreen.getInstance().input.moved = true;

				pathTarget = findFreeTarget(new Unit(x, (short) (y - tier), tier, tier));
				return true;
			}
			return false;
		}
		return false;
	}

	/**
	 * Walks tier pixels higher in y: without checks while a chat-state buff is active, and
	 * otherwise only when ground lies below, falling back to the ground cell when that point is
	 * not standable.
	 */
	public final boolean tryStepUp() {
		GameScreen.getInstance().autoTarget = null;
		GameScreen.getInstance().chatMode = false;
		direction = 0;

		if (getInstance().isDead()) {
			getInstance();
			updateLabel();
			return false;
		}
		if (action == null && !isInteractionBlocked(false) && teleportStage != 1 && pendingSkill == null) {
			getInstance().onReset();

			if (direction != 0) {
				direction = 0;
				return true;
			}
			if (hasChatState()) {
				state = 2;
				GameScreen.getInstance().input.moved = true;

				pathTarget = new Unit(x, (short) (y + tier), tier, tier);
				return true;
			}
			GridCell ground = tileHere();
			if (ground != null) {
				state = 2;
				GameScreen.getInstance().input.moved = true;

				Unit target = new Unit(x, (short) (y + tier), tier, tier);
				if (!canStandAt(target.x, target.y)) {
					target = new Unit(ground.x, ground.y, tier);
				}
				pathTarget = target;
				return true;
			}
			return false;
		}
		return false;
	}

	private void flushTrail() {
		moveQueue.addAll(pendingPath);
		state = 2;
		pendingPath.clear();
	}

	/**
	 * Buffers a target from the current position; more than five buffered, or flush, moves them
	 * all into moveQueue and starts walking. Any exception is swallowed.
	 */
	public final void queueTarget(short targetX, short targetY, boolean flush) {
		try {
			if (!isLocal()) {
				Game2.getInstance();
			}
			pendingPath.addElement(new Unit(targetX, targetY, tier));
			pathTime = System.currentTimeMillis();

			if (pendingPath.size() > 5 || flush) {
				flushTrail();
			}
		}
		catch (Exception e) {
		}
	}

	public final void clearPendingMoves() {
		pendingPath.clear();
		moveQueue.clear();
	}

	/**
	 * Acts only on the local player: drops the target and both queues, resets, and stops Bootstrap
	 * pathing.
	 */
	public final void stop() {
		if (isLocal()) {
			pathTarget = null;
			clearPendingMoves();
			onReset();

			Bootstrap.stopPath();
		}
	}

	public final void cancelAction() {
		GameScreen.getInstance().target = null;
		GameScreen.getInstance().chatMode = false;

		stop();
	}

	/**
	 * With an action running, the player stays in state 3 and keeps its target; otherwise it
	 * stands and forgets the target.
	 */
	@Override
	public final void onReset() {
		if (action != null) {
			state = 3;
			markDirty();
			return;
		}
		state = 0;
		pathTarget = null;
	}

	/**
	 * Orders layers by the current frame: ascending layer, then descending offsetY, then
	 * descending offsetX. A layer lacking that frame throws, and the list is then left partly
	 * sorted.
	 */
	private static void sortByOrder(Vector layers, int frame) {
		try {
			for (int i = 0; i < layers.size() - 1; i++) {
				EffectInfo first = (EffectInfo) layers.elementAt(i);
				for (int j = i + 1; j < layers.size(); j++) {
					EffectInfo second = (EffectInfo) layers.elementAt(j);

					if (first.frames[frame].layer > second.frames[frame].layer) {
						EffectInfo previous = first;
						first = second;
						layers.setElementAt(first, i);
						layers.setElementAt(previous, j);
					}
					else if (first.frames[frame].layer == second.frames[frame].layer) {
						if (first.frames[frame].offsetY < second.frames[frame].offsetY) {
							EffectInfo previous = first;
							first = second;
							layers.setElementAt(first, i);
							layers.setElementAt(previous, j);
						}
						else if (first.frames[frame].offsetY == second.frames[frame].offsetY && first.frames[frame].offsetX < second.frames[frame].offsetX) {
							EffectInfo previous = first;
							first = second;
							layers.setElementAt(first, i);
							layers.setElementAt(previous, j);
						}
					}
				}
			}
		}
		catch (Exception e) {
		}
	}

	/**
	 * For an idle local player with ground more than 1 px below, a drop to 1 px above the ground
	 * starts. If that ground is 40 px or more away, up to ten ticks pass first: at 60 px the drop
	 * starts on the eleventh call. With no ground below, any teleport stage is cleared.
	 */
	public final void reconsiderPosition() {
		try {
			if (!hasCaptureMode() && !hasAttackEffect() && state != 7 && state != 4 && state != 5 && action == null
					&& pendingSkill == null && !hasChatState() && isLocal() && !GameScreen.getInstance().ignoreCollision
					&& !OptionsScreen.getInstance().active && !GameScreen.getInstance().tradePanel.visible) {
				GridCell ground = tileHere();
				if (ground != null) {
					waitTime++;
					// wait up to ten ticks before dropping onto a ground that is still far below
					if (waitTime <= 10 && Util.abs(y - ground.y) >= 40) {
						return;
					}
					waitTime = 0;
					beginTeleportTo(x, ground.y - 1);
					return;
				}
				teleportStage = 0;
			}
			waitTime = 0;
		}
		catch (Exception e) {
		}
	}

	/**
	 * Returns the nearest ground cell at (x, y), or null when there is none, when it lies within 1
	 * px (standing on it), or when the lookup throws, e.g. with no collision map.
	 */
	public static GridCell tileAt(int x, int y) {
		try {
			GridCell ground = GameScreen.getInstance().collisionMap.findNearestTarget(x, y);
			if (ground == null || Util.abs(y - ground.y) <= 1) {
				return null;
			}
			return ground;
		}
		catch (Exception e) {
			return null;
		}
	}

	public final GridCell tileHere() {
		return tileAt(x, y);
	}

	/**
	 * Moves state to 7 at stage 2 with the drop speed at 0.
	 */
	private void beginTeleportTo(int targetX, int targetY) {
		teleportX = (short) targetX;
		teleportY = (short) targetY;

		teleportStage = 2;
		streetY = 0;

		state = 7;
	}

	/**
	 * When the target hits an obstacle, the horizontal-only target is tried, then the
	 * vertical-only one, and lastly the obstacle is moved to a free tile next to it and used as
	 * the target.
	 */
	private Unit findFreeTarget(Unit target) {
		GridCell obstacle = GameScreen.getInstance().findObstacle(target, this);
		if (obstacle != null) {
			Unit horizontal = new Unit(target.x, y, target.step);
			if (GameScreen.getInstance().findObstacle(horizontal, this) == null) {
				return horizontal;
			}

			Unit vertical = new Unit(x, target.y, target.step);
			if (GameScreen.getInstance().findObstacle(vertical, this) == null) {
				return vertical;
			}

			findFreeTile(obstacle, 1, false);

			target.setPosition(obstacle.x, obstacle.y);
		}
		return target;
	}

	/**
	 * Searches square rings of growing radius for a standable point: right, left, down, up, then
	 * the four diagonals, up to 499 steps out. It moves start in place and returns it, or null
	 * with start unchanged. The finally block snaps start to 1 px above ground when asked, even
	 * after a failed search.
	 */
	public final GridCell findFreeTile(GridCell start, int step, boolean snapToGround) {
		try {
			for (int i = 1; i < 500; i++) {
				int nx = start.x + i * step;
				int ny = start.y;
				if (canStandAt(nx, ny)) {
					start.setPosition(nx, ny);
					return start;
				}

				nx = start.x - i * step;
				ny = start.y;
				if (canStandAt(nx, ny)) {
					start.setPosition(nx, ny);
					return start;
				}

				nx = start.x;
				ny = start.y + i * step;
				if (canStandAt(nx, ny)) {
					start.setPosition(nx, ny);
					return start;
				}

				nx = start.x;
				ny = start.y - i * step;
				if (canStandAt(nx, ny)) {
					start.setPosition(nx, ny);
					return start;
				}

				nx = start.x + i * step;
				ny = start.y - i * step;
				if (canStandAt(nx, ny)) {
					start.setPosition(nx, ny);
					return start;
				}

				nx = start.x + i * step;
				ny = start.y + i * step;
				if (canStandAt(nx, ny)) {
					start.setPosition(nx, ny);
					return start;
				}

				nx = start.x - i * step;
				ny = start.y - i * step;
				if (canStandAt(nx, ny)) {
					start.setPosition(nx, ny);
					return start;
				}

				nx = start.x - i * step;
				ny = start.y + i * step;
				if (canStandAt(nx, ny)) {
					start.setPosition(nx, ny);
					return start;
				}
			}
			return null;
		}
		catch (Exception e) {
			return null;
		}
		finally {
			if (snapToGround) {
				GridCell ground = tileAt(start.x, start.y);
				if (ground != null) {
					start.setPosition(ground.x, ground.y - 1);
				}
			}
		}
	}

	@Override
	public final String getName() {
		// E.g. a name with level 12 gives "Name (Lv 12)"; the level is recomputed from exp on each
		// call.
		return name + " (Lv " + getLevel() + ")";
	}

	@Override
	public final String getLabel() {
		return hp + "/" + maxHp;
	}

	@Override
	public final String getTag() {
		return mp + "/" + maxMp;
	}

	/**
	 * Empties the array, then places each item at the index given by its type's tier; a tier
	 * outside the array ends loading by exception.
	 */
	public static void loadItems(Packet packet, Item[] items) {
		for (int i = 0; i < items.length; i++) {
			items[i] = null;
		}

		byte count = packet.readByte();
		for (int i = 0; i < count; i++) {
			Item item = new Item();
			item.itemId = packet.readShort();
			item.isBundle = packet.readBoolean();
			item.expiryTime = packet.readLong();
			item.typeIndex = packet.readByte();
			item.level = packet.readByte();
			item.sortKey = item.getType().tier;
			item.attributeString = packet.reader.readString();
			items[item.sortKey] = item;
		}
	}

	/**
	 * Each item goes to its own sortKey; an out-of-range key is logged and that item skipped while
	 * the rest still load.
	 */
	public static void loadBag(Packet packet, Item[] items) {
		for (int i = 0; i < items.length; i++) {
			items[i] = null;
		}

		short count = packet.readShort();
		for (int i = 0; i < count; i++) {
			Item item = new Item();
			item.load(packet);

			try {
				items[item.sortKey] = item;
			}
			catch (Exception e) {
				Util.logError(e);
			}
		}
	}

	/**
	 * Sums stack counts across every bag slot holding the id.
	 */
	public final int getItemCount(int itemId) {
		int count = 0;
		for (int i = 0; i < inventory.length; i++) {
			if (inventory[i] != null && inventory[i].itemId == itemId) {
				count += inventory[i].getCount();
			}
		}
		return count;
	}

	public final int countAttr160(int itemId, boolean flag) {
		int count = 0;
		for (int i = 0; i < inventory.length; i++) {
			if (inventory[i] != null && inventory[i].itemId == 160 && !inventory[i].isBundle) {
				count += inventory[i].getCount();
			}
		}
		return count;
	}

	/**
	 * True unless the active dialog is the map, a text window, the ring board or a trade screen;
	 * gain and loss messages go to chat only then.
	 */
	public static boolean isInGameScreen() {
		if (!(GameScreen.getInstance().activeDialog instanceof MapScreen)
				&& !(GameScreen.getInstance().activeDialog instanceof TextInfoWindow)
				&& !(GameScreen.getInstance().activeDialog instanceof RingBoardScreen)
				&& !(GameScreen.getInstance().activeDialog instanceof TradeScreen)) {
			return true;
		}
		return false;
	}

	/**
	 * Reports the change from the local player's gold, e.g. 100 to 150 shows "+50", in chat, as a
	 * message and as floating text, each only where enabled; the value is then written to the
	 * local instance.
	 */
	public final void setPower(int value, boolean showMessage, boolean showFloating) {
		if (value - getInstance().gold > 0) {
			String message = Caption.GAINED + " " + Util.formatNumber(value - getInstance().gold) + " " + Caption.STAT_NAMES[2];
			if (isInGameScreen()) {
				ChatLog.add(7, Caption.SYSTEM_CHANNEL, message);
			}
			if (showMessage) {
				Game2.getInstance().host.showMessage(message, -1);
			}
			if (showFloating) {
				FloatingText.show("+" + (value - getInstance().gold), getInstance(), getInstance().labelOffset, 7);
			}
		}
		else if (value - getInstance().gold < 0) {
			String message = Caption.LOST + " " + Util.formatNumber(-(value - getInstance().gold)) + " " + Caption.STAT_NAMES[2];
			if (isInGameScreen()) {
				ChatLog.add(7, Caption.SYSTEM_CHANNEL, message);
			}
			if (showMessage) {
				Game2.getInstance().host.showMessage(message, -1);
			}
			if (showFloating) {
				FloatingText.show(String.valueOf(value - getInstance().gold), getInstance(), getInstance().labelOffset, 7);
			}
		}
		getInstance().gold = value;
	}

	/**
	 * Same reporting as setPower for guardStat, with stat name 3 and floating style 8.
	 */
	public final void setGuard(int value, boolean showMessage, boolean showFloating) {
		if (value - getInstance().guardStat > 0) {
			String message = Caption.GAINED + " " + Util.formatNumber(value - getInstance().guardStat) + " " + Caption.STAT_NAMES[3];
			if (isInGameScreen()) {
				ChatLog.add(7, Caption.SYSTEM_CHANNEL, message);
			}
			if (showMessage) {
				Game2.getInstance().host.showMessage(message, -1);
			}
			if (showFloating) {
				FloatingText.show("+" + (value - getInstance().guardStat), getInstance(), getInstance().labelOffset, 8);
			}
		}
		else if (value - getInstance().guardStat < 0) {
			String message = Caption.LOST + " " + Util.formatNumber(-(value - getInstance().guardStat)) + " " + Caption.STAT_NAMES[3];
			if (isInGameScreen()) {
				ChatLog.add(7, Caption.SYSTEM_CHANNEL, message);
			}
			if (showMessage) {
				Game2.getInstance().host.showMessage(message, -1);
			}
			if (showFloating) {
				FloatingText.show(String.valueOf(value - getInstance().guardStat), getInstance(), getInstance().labelOffset, 8);
			}
		}
		getInstance().guardStat = value;
	}

	/**
	 * Same reporting as setPower for speedStat, with stat name 0 and floating style 9.
	 */
	public final void setSpeed(int value, boolean showMessage, boolean showFloating) {
		if (value - getInstance().speedStat > 0) {
			String message = Caption.GAINED + " " + Util.formatNumber(value - getInstance().speedStat) + " " + Caption.STAT_NAMES[0];
			if (isInGameScreen()) {
				ChatLog.add(7, Caption.SYSTEM_CHANNEL, message);
			}
			if (showMessage) {
				Game2.getInstance().host.showMessage(message, -1);
			}
			if (showFloating) {
				FloatingText.show("+" + (value - getInstance().speedStat), getInstance(), getInstance().labelOffset, 9);
			}
		}
		else if (value - getInstance().speedStat < 0) {
			String message = Caption.LOST + " " + Util.formatNumber(-(value - getInstance().speedStat)) + " " + Caption.STAT_NAMES[0];
			if (isInGameScreen()) {
				ChatLog.add(7, Caption.SYSTEM_CHANNEL, message);
			}
			if (showMessage) {
				Game2.getInstance().host.showMessage(message, -1);
			}
			if (showFloating) {
				FloatingText.show(String.valueOf(value - getInstance().speedStat), getInstance(), getInstance().labelOffset, 9);
			}
		}
		getInstance().speedStat = value;
	}

	public final void syncCamera() {
		if (isLocal()) {
			CameraSync.syncPosition(true);
		}
	}

	/**
	 * Starts a skill. Remote players drop their walk target, and casting fails when interaction is
	 * blocked (silence included) or an action is running and the skill was not queued. Special
	 * skills become a pending timer that needs a target; the rest create a SkillCastRunner, enter
	 * state 3, start the cooldown and play the sound.
	 */
	public final void castSkill(Monster skill, Element target) {
		try {
			if (!isLocal() && pathTarget != null) {
				moveQueue.indexOf(pathTarget, 0);
				pathTarget = null;
			}

			if (isInteractionBlocked(true) || state == 3 && (skill == null || !skill.queued)) {
				return;
			}

			if (skill == null) {
				if (isLocal()) {
					Game2.getInstance().host.showMessage(Caption.NO_SKILL_SELECTED, -2560);
				}
				return;
			}

			// queued is cleared before checkCast, so a failed check does not leave the skill
			// queued.
			skill.queued = false;
			if (!skill.checkCast(this)) {
				return;
			}

			onReset();

			attackOrder(target);

			if (skill.isSpecial() && pendingSkill == null) {
				if (target == null) {
					return;
				}

				pendingSkill = new Timer(skill, target);

				// Template 36 plays its sound when it becomes pending; the check further down then
				// skips it at cast time.
				if (skill.templateId == 36) {
					playSkillSound(skill);
				}
				return;
			}

			action = new SkillCastRunner(skill, direction, this, target);

			// For the local player without a disguise, templates 28, 5, 10, 23 and 29 also send
			// the skill's name as a command.
			if (isLocal() && disguiseBuff == null
					&& (skill.templateId == 28 || skill.templateId == 5 || skill.templateId == 10 || skill.templateId == 23 || skill.templateId == 29)) {
				GameScreen.getInstance();
				GameScreen.sendCommand(skill.getTemplate().name);
			}

			if (skill.templateId == 28) {
				// Template 28 starts a 100-tick dash echo that onEnter draws at ±40 px.
				afterImageTicks = 100;
			}

			state = 3;
			markDirty();
			skill.startCooldown();

			chargeTimer = -1;
			if (skill.templateId != 36) {
				playSkillSound(skill);
			}

			if (isLocal()) {
				return;
			}

			int minX = getMinX();
			int minY = getMinY();
			int maxX = getMaxX();
			if (!Util.intersects(minX, minY, maxX, y, Game2.getInstance().viewLeft, Game2.getInstance().viewTop, Game2.getInstance().viewRight, Game2.getInstance().viewBottom)) {
				return;
			}
		}
		catch (Exception e) {
			Util.logError(e);
		}
	}

	/**
	 * Remote players are heard only when their bounds intersect the view rectangle.
	 */
	private void playSkillSound(Monster skill) {
		if (isLocal()) {
			AudioManager.getInstance().playSkill(sex, skill.templateId, isLocal());
			return;
		}
		int minX = getMinX();
		int minY = getMinY();
		int maxX = getMaxX();
		if (Util.intersects(minX, minY, maxX, y, Game2.getInstance().viewLeft, Game2.getInstance().viewTop, Game2.getInstance().viewRight, Game2.getInstance().viewBottom)) {
			AudioManager.getInstance().playSkill(sex, skill.templateId, isLocal());
		}
	}

	/**
	 * Cycles element 1 to 2, 2 to 3, up to 5 to 1; any other value gives 0. getPrevDirection is
	 * the reverse cycle.
	 */
	public final int getNextDirection() {
		switch (element) {
		case 1:
			return 2;
		case 2:
			return 3;
		case 3:
			return 4;
		case 4:
			return 5;
		case 5:
			return 1;
		default:
			return 0;
		}
	}

	public final int getPrevDirection() {
		switch (element) {
		case 1:
			return 5;
		case 2:
			return 1;
		case 3:
			return 2;
		case 4:
			return 3;
		case 5:
			return 4;
		default:
			return 0;
		}
	}

	/**
	 * Starts the two-phase fall in state 5 from its glide phase and clears movement and charge;
	 * the local player also stores the message in GameScreen.lastMessage.
	 */
	public final void speak(String message) {
		GameScreen.getInstance().chatMode = false;
		if (isLocal()) {
			GameScreen.lastMessage = message;
		}
		state = 5;
		spriteId = 0;
		fallPhase = 0;
		pathTarget = null;
		clearPendingMoves();
		chargeTimer = -1;
	}

	@Override
	public final void resetState() {
		// One call in five starts a six-tick hit flash, drawn with frame 15.
		if (Util.randomInt(5) == 0) {
			hitFlash = 6;
		}
	}

	/**
	 * Enters state 4 at the current spot. The local player opens the main menu unless the hasMusic
	 * option is on and either luckStat or speedStat is positive.
	 */
	private void handleDeath() {
		state = 4;
		landX = x;
		landY = y;
		drawX = landX;
		drawY = landY;

		if (isLocal() && (!OptionsScreen.getInstance().hasMusic() || getInstance().luckStat <= 0 && getInstance().speedStat <= 0)) {
			updateLabel();
		}
	}

	public final void returnToStart() {
		state = 0;
		markDirty();
		effects.addElement(new Projectile(142, getCenterX(), getCenterY(), 4));
	}

	@Override
	public final void attackOrder(Element target) {
		if (!isInteractionBlocked(false)) {
			super.attackOrder(target);
			facing = direction;
		}
	}

	/**
	 * Any buff of types 12, 35, 36, 38 or 106 makes reconsiderPosition leave the player where it
	 * is.
	 */
	private boolean hasAttackEffect() {
		for (int i = 0; i < buffs.size(); i++) {
			Buff buff = (Buff) buffs.elementAt(i);
			switch (buff.type) {
			case 12:
			case 35:
			case 36:
			case 38:
			case 106:
				return true;
			default:
				break;
			}
		}

		return false;
	}

	/**
	 * Dead players, and the local player while controls are locked, are blocked; so are players
	 * with buff types 12, 36, 38 or 75, and with type 78 only when includeSilence is set.
	 */
	private boolean isInteractionBlocked(boolean includeSilence) {
		if (isDead() || GameScreen.getInstance().controlsLocked && isLocal()) {
			return true;
		}

		for (int i = 0; i < buffs.size(); i++) {
			Buff buff = (Buff) buffs.elementAt(i);
			switch (buff.type) {
			case 12:
			case 36:
			case 38:
			case 75:
				return true;
			case 78:
				if (includeSilence) {
					return true;
				}
				break;
			default:
				break;
			}
		}

		return false;
	}

	/**
	 * Auto-play driver for the local player. It picks up nearby drops, runs the return sequence,
	 * then, once autoTicks reaches 1000, fires auto skills and picks and attacks a target within a
	 * scan box around the anchor. With no target it looks for a drop or mob and otherwise walks
	 * back to the anchor; it ends by refreshing the auto state.
	 */
	public static void updateTargeting() {
		GameScreen screen = GameScreen.getInstance();
		if (OptionsScreen.getInstance().isAutoPickupOn() && !getInstance().isDead() && !(screen.pages.lastElement() instanceof MainMenuPanel)) {
			for (int i = 0; i < screen.groundItems.size(); i++) {
				Creep drop = (Creep) screen.groundItems.elementAt(i);
				// Drops within 50 px are picked up at once, except those whose item id is 223.
				if (drop != null && drop.owner.itemId != 223 && Util.distanceBetween(getInstance(), drop) < 50) {
					screen.pickUp(drop);
				}
			}
		}

		GameScreen current = GameScreen.getInstance();
		// While returning, the saved slot is the auto target. When returnTicks reaches 0, auto
		// mode resumes only if the player stands at the saved map and position; otherwise it stays
		// off.
		if (GameScreen.getInstance().returning && OptionsScreen.savedSlot >= 0 && !getInstance().isDead() && getInstance().idleCount < 40) {
			GameScreen.getInstance().autoTarget = new GameEvent(OptionsScreen.savedSlot, OptionsScreen.savedLevel, OptionsScreen.savedStage);
			if (current.returnTicks > 0) {
				current.returnTicks--;
			}

			if (current.returnTicks == 0) {
				if (OptionsScreen.savedSlot == current.mapId && OptionsScreen.savedLevel == getInstance().x && OptionsScreen.savedStage == getInstance().y) {
					GameScreen.getInstance().returning = false;
					OptionsScreen.getInstance().setActive(true);
				}
				else {
					OptionsScreen.getInstance().setActive(false);
				}
			}
			else {
				OptionsScreen.getInstance().setActive(false);
			}
		}
		else if (getInstance().pendingSkill == null) {
			// The scan box spans getScanRange() on each side of the anchor, e.g. anchor (500, 300)
			// with range 200 gives 300..700 by 100..500.
			int left = current.anchorX - OptionsScreen.getInstance().getScanRange();
			int right = current.anchorX + OptionsScreen.getInstance().getScanRange();
			int top = current.anchorY - OptionsScreen.getInstance().getScanRange();
			int bottom = current.anchorY + OptionsScreen.getInstance().getScanRange();

			if (OptionsScreen.getInstance().active && !getInstance().isDead() && !(current.pages.lastElement() instanceof MainMenuPanel)
					&& !getInstance().hasCaptureMode() && current.autoTicks >= 1000) {
				// A message panel shown on exactly tick 1000 is confirmed only when the last
				// picked item has id 223; otherwise auto mode turns off here.
				if (current.pages.lastElement() instanceof MessagePanel && current.autoTicks == 1000 && OptionsScreen.getInstance().isConfirmPrompt()) {
					if (current.pickedItems.lastElement() == null || ((Creep) current.pickedItems.lastElement()).owner.itemId != 223) {
						OptionsScreen.getInstance().setActive(false);
						GameScreen.getInstance().refreshAutoState();
						return;
					}
					MessagePanel panel = (MessagePanel) current.pages.lastElement();
					panel.confirm();
				}
				if (!current.input.moved && (OptionsScreen.getInstance().activeSlot < 0 || OptionsScreen.getInstance().activeSlot == current.mapId)) {
					try {
						if (OptionsScreen.getInstance().settings[3] != -1) {
							for (int i = 0; i < current.autoSkills.size(); i++) {
								Monster skill = (Monster) current.autoSkills.elementAt(i);
								// Auto skills fire when instant or in the listed templates, the
								// player's level is high enough, checkCast passes and the skill
								// level is below 60.
								if (skill != null && (skill.isInstant() || skill.templateId == 4 || skill.templateId == 7
										|| skill.templateId == 31 || skill.templateId == 1 || skill.templateId == 32 || skill.templateId == 13 || skill.templateId == 34
										|| skill.templateId == 19 || skill.templateId == 33 || skill.templateId == 25) && getInstance().getLevel() >= skill.level
										&& skill.checkCast(getInstance()) && skill.level < 60) {
									current.useSkill(skill, false);
								}
							}
						}
					}
					catch (Exception e) {
						Util.logError(e);
					}

					if (!Bootstrap.isPathing()) {
						current.autoAttack = true;

						Vector mobs = new Vector<>();

						int minX = 0;
						int maxX = 0;
						int minY = 0;
						int maxY = 0;

						// The attack box spans profile.range plus buffTotal around x and the body
						// center.
						if (getInstance().profile != null) {
							minX = getInstance().x - (short) (getInstance().profile.range + getInstance().buffTotal) + 0;
							maxX = getInstance().x + (short) (getInstance().profile.range + getInstance().buffTotal) - 0;
							minY = getInstance().getCenterY() - (short) (getInstance().profile.range + getInstance().buffTotal) + 0;
							maxY = getInstance().getCenterY() + (short) (getInstance().profile.range + getInstance().buffTotal) - 0;
						}

						// An enemy player in the scan box replaces any target that is not an enemy
						// player.
						if (current.target == null || !(current.target instanceof Player)
								|| current.target instanceof Player && !current.isEnemy((Player) current.target)) {
							for (int i = 0; i < current.players.size(); i++) {
								Player other = (Player) current.players.elementAt(i);
								if (other != null && current.isEnemy(other)) {
									int otherMinX = other.getMinX();
									int otherMinY = other.getMinY();
									int otherMaxX = other.getMaxX();
									if (Util.intersects(otherMinX, otherMinY, otherMaxX, other.y, left, top, right, bottom)) {
										current.target = other;
										break;
									}
								}
							}
						}

						if (current.target != null && current.target instanceof Player) {
							Player other = (Player) current.target;
							for (int i = 0; i < other.buffs.size(); i++) {
								Buff buff = (Buff) other.buffs.elementAt(i);
								// A type-46 buff on the target player clears the target.
								if (buff.type == 46) {
									current.target = null;
									current.resetTarget(true);
									break;
								}
							}
						}

						if (current.target != null) {
							if (current.target instanceof Creep) {
								Creep drop = (Creep) current.target;
								// For a drop target, a true hasRoomFor for any item but 223 clears
								// it; otherwise it is walked to when more than 50 px away and
								// picked up when closer.
								if (getInstance().hasRoomFor(drop) && drop.owner.itemId != 223) {
									current.target = null;
								}
								else if (Util.distance(current.target.x, current.target.y, getInstance().x, getInstance().y) > 50) {
									getInstance().attackOrder(current.target);
									getInstance().pathTarget = new Unit(current.target.x, current.target.y, getInstance().tier);
								}
								else {
									current.pickUp(drop);
									current.target = null;
								}
							}
							else if (!(current.target instanceof Player) || current.isEnemy((Player) current.target)) {
								if (getInstance().profile != null) {
									if (Util.intersects(getInstance().getMinX(), getInstance().getMinY(), getInstance().getMaxX(), getInstance().y, minX, minY, maxX, maxY)) {
										Monster skill = getInstance().profile;
										Player player = getInstance();
										boolean ready;
										// The selected skill fires only below level 60, after its
										// cooldown and with enough mp. A max mp below the cost
										// shows a warning, and paused2 allows one more warning,
										// cleared after it shows.
										if (skill.level < 60) {
											if (skill.cooldownEnd < Util.now() && player.mp >= skill.manaCost) {
												ready = true;
											}
											else {
												if (player.maxMp < skill.manaCost && player.isLocal()) {
													Game2.getInstance().host.showMessage(Caption.NOT_ENOUGH_MP + " " + skill.getTemplate().name, -65536);
												}
												else if (OptionsScreen.paused2 && player.mp < skill.manaCost && player.isLocal()) {
													OptionsScreen.paused2 = false;
													Game2.getInstance().host.showMessage(Caption.NOT_ENOUGH_MP + " " + skill.getTemplate().name, -65536);
												}
												ready = false;
											}
										}
										else {
											ready = false;
										}
										if (ready) {
											current.useSkill(getInstance().profile, true);
										}
									}
									else if (Util.intersects(getInstance().getMinX(), getInstance().getMinY(), getInstance().getMaxX(), getInstance().y, left, top, right, bottom)) {
										getInstance().pathTarget = new Unit(current.target.x, current.target.y, getInstance().tier);
									}
									else {
										current.target = null;
									}
								}
							}
							else {
								current.target = null;
							}
						}
						else {
							current.target = null;
							Vector drops = new Vector<>();
							if (OptionsScreen.getInstance().isAutoPickupOn() && !getInstance().isDead()) {
								// Drops inside the scan box qualify by owner and by the wanted
								// list or the option toggles; the nearest one becomes the target,
								// while item 224 opens the treasure for the player or its party.
								for (int i = 0; i < current.groundItems.size(); i++) {
									Creep drop = (Creep) current.groundItems.elementAt(i);
									int dropMinX = drop.getMinX();
									int dropMinY = drop.getMinY();
									int dropMaxX = drop.getMaxX();
									if (Util.intersects(dropMinX, dropMinY, dropMaxX, drop.y, left, top, right, bottom)) {
										if (drop.owner.itemId == 224) {
											if (drop.ownerId == getInstance().id || drop.ownerId == -1 || current.isPartyMember(drop.ownerId)) {
												current.openTreasure(false);
											}
										}
										else if (!current.isUnreachable(drop) && !current.pickedItems.contains(drop) && !getInstance().hasRoomFor(drop)
												&& (drop.ownerId == getInstance().id || drop.ownerId == -1)
												&& (current.isWanted(drop.owner.itemId)
												|| drop.owner.getType().unlocked && drop.owner.expiryTime == -1L && !drop.owner.isTypeTwentyOne()
												|| drop.owner.getQuestCount() > 0
												|| OptionsScreen.getInstance().isShowFps() && drop.owner.isWearable()
												&& (OptionsScreen.getInstance().getFrameRate() == 0 || drop.owner.itemId >= OptionsScreen.getInstance().getFrameRate())
												|| OptionsScreen.getInstance().isShowHints() && drop.owner.isPotion()
												|| OptionsScreen.getInstance().isFullscreen() && drop.owner.isTypeTwentyOne()
												|| OptionsScreen.getInstance().isVsync() && !drop.owner.isWearable() && !drop.owner.isPotion() && !drop.owner.isTypeTwentyOne())) {
											drops.add(drop);
										}
									}
								}
							}
							if (drops.size() > 0) {
								Collections.sort(drops, Element.DISTANCE_ORDER);
								current.target = (Element) drops.firstElement();
							}
							else {
								// mobs is still empty at this point, so mobs in the box that are
								// attackable, reachable and of typeB other than 4, 5 or 6 are
								// collected and the nearest chosen.
								if (mobs.size() == 0) {
									for (int i = 0; i < current.mobs.size(); i++) {
										Mob mob = (Mob) current.mobs.elementAt(i);
										if (mob.typeB != 4 && mob.typeB != 6 && mob.typeB != 5 && !mob.isDying()) {
											Util.distanceBetween(mob, getInstance());
											if (Util.intersects(mob.getMinX(), mob.getMinY(), mob.getMaxX(), mob.getMaxY(), left, top, right, bottom) && mob.isAttackable()
													&& !current.isUnreachable(mob)) {
												mobs.add(mob);
											}
										}
									}
								}
								if (current.target == null && mobs.size() > 0) {
									Collections.sort(mobs, Element.DISTANCE_ORDER);
									current.target = (Element) mobs.firstElement();
								}
							}
							// With no live target and both coordinates away from the anchor, the
							// player walks back to the anchor.
							if ((current.target == null || current.target != null && (current.target.state == 4 || current.target.state == 6 || current.target.state == 5))
									&& getInstance().x != current.anchorX && getInstance().y != current.anchorY) {
								getInstance().walkTo(current.anchorX, current.anchorY);
							}
						}
					}
				}
				else {
					OptionsScreen.getInstance().setActive(false);
				}
			}
			else if (OptionsScreen.getInstance().active && getInstance().hasCaptureMode() && current.target != null && current.target instanceof Player
					&& !Util.intersects(current.target.getMinX(), current.target.getMinY(), current.target.getMaxX(), current.target.getMaxY(), left, top, right, bottom)) {
				current.target = null;
			}
		}
		GameScreen.getInstance().refreshAutoState();
	}

	/**
	 * True when any buff's effect has the given category; update uses categories 6, 7 and 0 to
	 * skip auto skills that are already active.
	 */
	public final boolean hasEffect(int category) {
		for (int i = 0; i < buffs.size(); i++) {
			Buff buff = (Buff) buffs.elementAt(i);
			if (buff.getEffect().category == category) {
				return true;
			}
		}

		return false;
	}

	/**
	 * True while any move is pending: queued targets, a path target or Bootstrap pathing.
	 */
	public final boolean hasCaptureMode() {
		if (moveQueue.size() == 0 && pathTarget == null && !Bootstrap.isPathing()) {
			return false;
		}

		return true;
	}

	public final Vector getMoveEffects() {
		return collectEffects(equipped, isRanged);
	}

	/**
	 * Builds equipment layers from the slots: body from slot 16 unless riding, else slot 14; an
	 * overlay from 16, 14, mainhand slot 2 or the default 0; slot 10; then the mount, slot 15 or
	 * the slot-1 weapon; and slot 12 last. A disguise replaces all of it with layer 114.
	 */
	public final Vector collectEffects(Item[] inv, boolean ignoreMainhand) {
		Vector layers = new Vector<>();

		if (disguiseBuff != null) {
			addEffectSimple(layers, 114, 0);
			return layers;
		}
		// The slot-16 body takes variant 10 or 9 from an upgraded slot-14 overlay when no ring is
		// shown.
		if (inv[16] != null && inv[16].getType().partId > 0 && !hasRide) {
			if (!hasRing && inv[14] != null && inv[14].getType().overlayId > 0) {
				addEffect(layers, inv[16].getType().partId, 0, inv[14] != null && inv[14].isUpgraded() ? 10 : 9);
			}
			else {
				addEffectSimple(layers, inv[16].getType().partId, 0);
			}
		}
		else if (inv[14] != null && inv[14].getType().partId > 0) {
			addEffectSimple(layers, inv[14].getType().partId, 0);
		}

		if (inv[16] != null && inv[16].getType().overlayId > 0 && !hasRide) {
			addEffectSimple(layers, inv[16].getType().overlayId, 0);
		}
		else if (!hasRing && inv[14] != null && inv[14].getType().overlayId > 0) {
			addEffectSimple(layers, inv[14].getType().overlayId, 0);
		}
		else if (inv[2] != null) {
			if (!ignoreMainhand) {
				addEffectSimple(layers, inv[2].getType().overlayId, 0);
			}
		}
		else if (!ignoreMainhand) {
			addEffectSimple(layers, 0, 0);
		}

		if (inv[10] != null && inv[10].getType().overlayId > 0) {
			addEffectSimple(layers, inv[10].getType().overlayId, 0);
		}

		// mountIndex wins over slot 15; items 908 to 911 in slot 15, or in the alternate slot 15,
		// come next.
		if (mountIndex >= 0 && Game2.getInstance().mountDefs[mountIndex].partId > 0) {
			addEffectSimple(layers, Game2.getInstance().mountDefs[mountIndex].partId, 0);
		}
		else if (inv[15] != null && inv[15].itemId >= 908 && inv[15].itemId <= 911) {
			addEffectSimple(layers, inv[15].getType().partId, 0);
		}
		else if (altEquipped[15] != null && altEquipped[15].itemId >= 908 && altEquipped[15].itemId <= 911) {
			addEffectSimple(layers, altEquipped[15].getType().partId, 0);
		}
		else if (inv[15] != null && inv[15].getType().partId > 0) {
			if (inv[16] != null && inv[16].getType().overlayId > 0) {
				addEffectSimple(layers, inv[15].getType().partId, 9);
			}
			else if (!hasRing && inv[14] != null && inv[14].getType().overlayId > 0) {
				addEffectSimple(layers, inv[15].getType().partId, 9);
			}
			else {
				addEffectSimple(layers, inv[15].getType().partId, 0);
			}
		}
		else if (inv[15] != null && inv[15].itemId >= 908 && inv[15].itemId <= 911) {
			addEffectSimple(layers, inv[15].getType().partId, 0);
		}
		else if (inv[1] != null) {
			// The weapon uses variant 9 when a slot-16 overlay, or a slot-14 overlay without ring,
			// is shown, and 0 otherwise.
			if (inv[16] != null && inv[16].getType().overlayId > 0) {
				addWeaponEffect(layers, inv[1].getType().overlayId, inv[1].level, 9, inv[1].getType().level);
			}
			else if (!hasRing && inv[14] != null && inv[14].getType().overlayId > 0) {
				addWeaponEffect(layers, inv[1].getType().overlayId, inv[1].level, 9, inv[1].getType().level);
			}
			else {
				addWeaponEffect(layers, inv[1].getType().overlayId, inv[1].level, 0, inv[1].getType().level);
			}
		}

		// Item 127 in the alternate slot 12 takes priority; otherwise slot 12 is drawn unless item
		// 861 is worn in slot 16 while not riding.
		if (altEquipped[12] != null && altEquipped[12].itemId == 127) {
			addEffectSimple(layers, altEquipped[12].getType().overlayId, 0);
		}
		else if (inv[12] != null && (hasRide || inv[16] == null || inv[16].itemId != 861)) {
			addEffectSimple(layers, inv[12].getType().overlayId, 0);
		}

		return layers;
	}

	/**
	 * Adds a layer from the state buff: 46 for type 59, and for type 100 one picked by skillId.
	 * Skill 1117 shows 156 when exactly two buffs are stacked on it and 152 otherwise.
	 */
	private void applyBuffEffects() {
		if (hasChatState()) {
			if (stateBuff.type == 59) {
				addEffectSimple(parts, 46, 0);
				return;
			}
			if (stateBuff.type == 100) {
				if (stateBuff.skillId == 1056) {
					addEffectSimple(parts, 132, 0);
					return;
				}
				if (stateBuff.skillId == 1031) {
					addEffectSimple(parts, 129, 0);
					return;
				}
				if (stateBuff.skillId == 1094) {
					addEffectSimple(parts, 146, 0);
					return;
				}
				if (stateBuff.skillId == 1117) {
					if (stateBuff.stacked.size() == 2) {
						addEffectSimple(parts, 156, 0);
						return;
					}
					addEffectSimple(parts, 152, 0);
				}
			}
		}
	}

	public final boolean hasChatState() {
		if (stateBuff != null) {
			return true;
		}
		return false;
	}

	/**
	 * Resolves the layer for the character's vocation, sex and race. Upgrades 19, 18 and 17 on
	 * items whose level tens digit is 6, 5 or 4 add it with an extra argument: level 65 with
	 * upgrade 19 passes 10. Lookup failures are ignored.
	 */
	private void addWeaponEffect(Vector layers, int partId, int upgrade, int variant, int itemLevel) {
		try {
			int levelTier = itemLevel / 10;
			short frameId = FrameLookup.resolve(partId, vocation, sex, race, upgrade, variant);
			if (upgrade == 19 && levelTier == 6) {
				Game2.getInstance().partDefs[frameId].addTo(layers, 10);
				return;
			}
			if (upgrade == 18 && levelTier == 5) {
				Game2.getInstance().partDefs[frameId].addTo(layers, 70);
				return;
			}
			if (upgrade == 17 && levelTier == 4) {
				Game2.getInstance().partDefs[frameId].addTo(layers, -130);
				return;
			}
			Game2.getInstance().partDefs[frameId].addTo(layers);
		}
		catch (Exception e) {
		}
	}

	private void addEffectSimple(Vector layers, int partId, int upgrade) {
		addEffect(layers, partId, upgrade, 0);
	}

	/**
	 * A frame id missing from partDefs adds nothing instead of failing the whole layer list.
	 */
	private void addEffect(Vector layers, int partId, int upgrade, int variant) {
		try {
			short frameId = FrameLookup.resolve(partId, vocation, sex, race, upgrade, variant);
			Game2.getInstance().partDefs[frameId].addTo(layers);
		}
		catch (Exception e) {
		}
	}

	public void refreshNameWidth() {
		nameWidth = TextStyle.measureUnits(TextStyle.style0, name);
	}

	/**
	 * Draws the overhead stack from the feet up: remote hp bar, name, team icon, guild tag, pvp
	 * rank, title, status banner, visible buff icons and the target health bar. Ghosts, summons,
	 * hidden remote players and hidden labels draw nothing.
	 */
	@Override
	public final void onLeave(Graphics g) {
		try {
			if (isGhost || !isLocal() && isHidden || GameScreen.getInstance().labelsHidden || isSummon) {
				return;
			}

			short labelX = x;
			int offset = -12;

			// A dead player whose pause has ended sits its label 8 px lower, since the offset is
			// subtracted.
			if (state == 4 && pauseTicks == 0) {
				offset = -20;
			}

			int labelY;
			if (isLocal()) {
				labelY = y - offset - 65;
			}
			else {
				// Remote players get a black 30 by 4 frame with a 28 px bar inside whose color
				// comes from enemy, team and alliance checks.
				g.setColor(-16777216);
				g.fillRect(labelX - 15, y - offset - 68, 30, 4);

				if (GameScreen.getInstance().isEnemy(this)) {
					g.setColor(-3407617);
				}
				else if (teamFlag == 2) {
					if (GameScreen.getInstance().allianceInfo != null && GameScreen.getInstance().allianceInfo.containsMember(name)) {
						g.setColor(-16711681);
					}
					else {
						g.setColor(-9942667);
					}
				}
				else if (teamFlag != 3 && getInstance().teamFlag != 3) {
					g.setColor(-65536);
				}
				else if (GameScreen.getInstance().allianceInfo != null && GameScreen.getInstance().allianceInfo.containsMember(name)) {
					g.setColor(-16711681);
				}
				else {
					g.setColor(-9942667);
				}

				g.fillRect(labelX - 14, y - offset - 67, hpBarWidth(28), 2);

				labelY = y - offset - 70;
			}

			int nameY = drawName(g, labelX, labelY, 2);

			if (teamFlag == 2) {
				// Team icons cycle through six frames, moving one frame every three ticks.
				IconPainter.drawIcon(g, 722 + Game2.getInstance().tick / 3 % 6, 0, labelX + nameWidth / 2 + 2, nameY, 6);
			}
			else if (teamFlag == 3) {
				IconPainter.drawIcon(g, 728 + Game2.getInstance().tick / 3 % 6, 0, labelX + nameWidth / 2 + 2, nameY, 6);
			}

			int tagY = nameY - drawGuildTag(g, labelX, nameY);

			// Ranks 1 to 10 pick one icon each and raise the stack by 9 px.
			if (pvpRank > 0 && pvpRank <= 10) {
				int icon = (new int[] {
					661, 662, 663, 664, 665,
					666, 667, 668, 669, 670
				})[pvpRank - 1];
				tagY -= 9;
				IconPainter.drawIcon(g, icon, 0, labelX, tagY, 3);
			}

			int topY = drawStatusIcon(g, labelX, drawTitle(g, labelX, tagY));

			Vector visibleBuffs = new Vector<>();
			for (int i = 0; i < buffs.size(); i++) {
				Buff buff = (Buff) buffs.elementAt(i);
				if (buff.isVisible()) {
					visibleBuffs.add(buff);
				}
			}
			if (visibleBuffs.size() > 0) {
				// Buff icons are centered 17 px apart: three icons start at -17, giving -17, 0 and
				// 17.
				int start = -(visibleBuffs.size() - 1) * 17 / 2;
				for (int i = 0; i < visibleBuffs.size(); i++) {
					Buff buff = (Buff) visibleBuffs.elementAt(i);
					buff.drawIcon(g, x + start - 7 + i * 17, topY - 7, this);
				}
				topY -= 16;
			}

			if (GameScreen.getInstance().target != null && GameScreen.getInstance().target.equals(this)) {
				GameScreen.getInstance().healthBar.setPosition(x, topY + 4);
				GameScreen.getInstance().healthBar.drawAt(g, 0, 0);
			}

			if (chatBubble != null) {
				chatBubble.draw(g);
			}
		}
		catch (Exception e) {
			Util.logError(e);
		}
	}

	public final void drawNameAt(Graphics g, int x, int y) {
		try {
			int nameY = drawName(g, x, y, 2);
			drawStatusIcon(g, x, drawTitle(g, x, nameY - drawGuildTag(g, x, nameY)));
		}
		catch (Exception e) {
			Util.logError(e);
		}
	}

	/**
	 * Draws the name centered and returns the y just above it.
	 */
	public final int drawName(Graphics g, int x, int y, int style) {
		TextStyle.drawText(TextStyle.style0, g, name, x, y - 3, 2, -1, -16777216);
		return y - 3;
	}

	/**
	 * Ranks 5, 4 and 3 get a prefix before the tag; the return value is the height used, 10 or 0.
	 */
	private int drawGuildTag(Graphics g, int x, int y) {
		if (guild != null) {
			String prefix = "";

			if (guild.rank == 5) {
				prefix = "TT-";
			}
			else if (guild.rank == 4) {
				prefix = "TP-";
			}
			else if (guild.rank == 3) {
				prefix = "TL-";
			}

			TextStyle.drawText(TextStyle.style0, g, prefix + guild.tag, x, y - 10, 2, -2560, -16777216);
			return 10;
		}
		return 0;
	}

	/**
	 * Draws the selected title and returns the y above it. Index 0 uses the slot-12 item name
	 * stripped of the caption prefix and suffix, styled by weaponType, but returns y - 10 only
	 * when weaponType is positive. A texts entry with positive color draws wavy with the negated
	 * color. Otherwise y + 2 is returned.
	 */
	private int drawTitle(Graphics g, int x, int y) {
		if (titleIndex == 0) {
			if (equipped[12] != null) {
				String stripped = equipped[12].getType().name.replaceAll(Caption.TITLE_PREFIX, "").trim();
				String title = stripped.replaceAll(Caption.TITLE_SUFFIX, "").trim();

				switch (weaponType()) {
				case 1:
				case 2:
				case 3:
					TextStyle.drawSpaced(TextStyle.TITLE_FONT, g, title, x, y - 10, 2, -16609665, 5, 0);
					break;
				case 4:
					TextStyle.drawSpaced(TextStyle.TITLE_FONT, g, title, x, y - 10, 2, -16609665, 5, 0);
					break;
				case 5:
					TextStyle.drawSpaced(TextStyle.TITLE_FONT, g, title, x, y - 10, 2, -37888, 4, 0);
					break;
				case 6:
					TextStyle.drawSpaced(TextStyle.TITLE_FONT, g, title, x, y - 10, 2, -1506443, 4, 0);
					break;
				case 7:
					TextStyle.drawSpaced(TextStyle.TITLE_FONT, g, title, x, y - 10, 2, -65536, 4, 0);
					break;
				case 8:
					TextStyle.drawSpaced(TextStyle.TITLE_FONT, g, title, x, y - 10, 2, -16733953, 3, 0);
					break;
				case 9:
					TextStyle.drawSpaced(TextStyle.TITLE_FONT, g, title, x, y - 10, 2, -16711774, 3, 0);
					break;
				case 10:
					TextStyle.drawSpaced(TextStyle.TITLE_FONT, g, "<<" + title + ">>", x, y - 10, 2, -590080, 3, 0);
					break;
				case 11:
					TextStyle.drawSpaced(TextStyle.TITLE_FONT, g, ">>" + title + "<<", x, y - 10, 2, -2161936, 2, 0);
					break;
				case 12:
					TextStyle.drawSpaced(TextStyle.TITLE_FONT, g, "*" + title + "*", x, y - 10, 2, -4390367, 3, 0);
					break;
				case 13:
					TextStyle.drawSpaced(TextStyle.style3, g, "+" + title + "+", x + 1, y - 10 + 1, 2, -16569312, 2, 0);
					TextStyle.drawSpaced(TextStyle.style3, g, "+" + title + "+", x, y - 10, 2, -16004447, 3, 0);
					break;
				default:
					TextStyle.drawSpaced(TextStyle.TITLE_FONT, g, title, x, y - 10, 2, -6487297, 2, 0);
					break;
				}
				if (weaponType() > 0) {
					return y - 10;
				}
			}
		}
		else if (titleIndex < texts.length) {
			if (texts[titleIndex].color > 0) {
				TextStyle.drawWavyText(TextStyle.style3, g, texts[titleIndex].text.trim(), x, y - 10, 2, -texts[titleIndex].color, 3, 1, 1, 3);
				return y - 12;
			}
			TextStyle.drawSpaced(TextStyle.TITLE_FONT, g, texts[titleIndex].text.trim(), x, y - 10, 2, texts[titleIndex].color, 3, 0);
			return y - 10;
		}
		return y + 2;
	}

	private int drawStatusIcon(Graphics g, int x, int y) {
		Projectile levelUp = null;
		Projectile promotion = null;
		// The first level-up (84) or promotion (85) effect found ends the scan; the promotion
		// banner is checked first, though only one of the two can be found.
		for (int i = 0; i < effects.size(); i++) {
			Projectile effect = (Projectile) effects.elementAt(i);
			if (effect.typeId == 84) {
				levelUp = effect;
				break;
			}
			if (effect.typeId == 85) {
				promotion = effect;
				break;
			}
		}
		if (promotion != null) {
			// The banner rises in three steps as frameTick passes 14, 19 and 24, and is hidden at
			// 14 or less.
			if (promotion.frameTick > 24) {
				TextStyle.drawBanner(TextStyle.TITLE_FONT, g, Caption.PROMOTION, x, y - 15, 2, -1, -6817632, 0, 8);
			}
			else if (promotion.frameTick > 19) {
				TextStyle.drawBanner(TextStyle.TITLE_FONT, g, Caption.PROMOTION, x, y - 10, 2, -1, -6817632, 0, 8);
			}
			else if (promotion.frameTick > 14) {
				TextStyle.drawBanner(TextStyle.TITLE_FONT, g, Caption.PROMOTION, x, y - 5, 2, -1, -6817632, 0, 8);
			}
		}
		else if (levelUp != null) {
			if (levelUp.frameTick > 24) {
				TextStyle.drawBanner(TextStyle.TITLE_FONT, g, Caption.LEVEL_UP + " " + getLevel(), x, y - 15, 2, -1, -16711681, 0, 8);
			}
			else if (levelUp.frameTick > 19) {
				TextStyle.drawBanner(TextStyle.TITLE_FONT, g, Caption.LEVEL_UP + " " + getLevel(), x, y - 10, 2, -1, -16711681, 0, 8);
			}
			else if (levelUp.frameTick > 14) {
				TextStyle.drawBanner(TextStyle.TITLE_FONT, g, Caption.LEVEL_UP + " " + getLevel(), x, y - 5, 2, -1, -16711681, 0, 8);
			}
		}
		else if (mode != 0) {
			if (mode == 1) {
				TextStyle.drawBanner(TextStyle.TITLE_FONT, g, Caption.EMOTE_ONE, x, y - 14, 2, -1, -2560, 0, 20);
			}
			else if (mode == 2) {
				TextStyle.drawBanner(TextStyle.TITLE_FONT, g, Caption.EMOTE_TWO, x, y - 14, 2, -1, -2560, 0, 20);
			}
			else if (mode == 3) {
				TextStyle.drawBanner(TextStyle.TITLE_FONT, g, Caption.EMOTE_THREE, x, y - 5, 2, -1, -2560, 0, 20);
			}
		}
		else if (isAfk) {
			TextStyle.drawSpaced(TextStyle.style6, g, Caption.AFK, x, y - 13, 2, -52295, 4, 1);
		}
		else if (teamFlag == 1) {
			TextStyle.drawSpaced(TextStyle.style6, g, Caption.TEAM_MARK, x, y - 13, 2, -52225, 4, 1);
		}
		else if (shoutTimer > 0) {
			TextStyle.drawSpaced(TextStyle.style6, g, Caption.SHOUT_MARK, x, y - 13, 2, -1, 4, 1);
		}
		return y - 13;
	}

	@Override
	public final int getKind() {
		return 3;
	}

	/**
	 * If the new buff's effect id is in a group and any present buff's id is in the same group,
	 * the new buff goes into the first such buff's stacked list; e.g. adding 52 while 51 is
	 * present stacks it under 51. Ids 70 and 73 sit in two groups each, so they match the first
	 * group that finds a partner. Otherwise it joins buffs directly.
	 */
	public final void addBuff(Buff buff) {
		// buff types that stack onto an already present buff of the same group
		int[][] buffGroups = {
			{51, 52},
			{53, 54},
			{55, 56, 76},
			{57, 58},
			{59, 60},
			{34, 61},
			{62, 63},
			{64, 65},
			{69, 70},
			{68, 70},
			{72, 73},
			{31, 73},
			{74, 77},
			{100, 104, 105}
		};

		for (int group = 0; group < 14; group++) {
			for (int k = 0; k < buffGroups[group].length; k++) {
				if (buffGroups[group][k] == buff.getEffect().id) {
					for (int i = 0; i < buffs.size(); i++) {
						Buff existing = (Buff) buffs.get(i);

						for (int n = 0; n < buffGroups[group].length; n++) {
							if (buffGroups[group][n] == existing.getEffect().id) {
								existing.stacked.add(buff);
								return;
							}
						}
					}
				}
			}
		}

		buffs.add(buff);
	}

	/**
	 * Kinds 0 to 4 select bag, items, equipment, alternate equipment and avatar; any other kind
	 * gives null.
	 */
	public final Item[] getItems(int kind) {
		switch (kind) {
		case 0:
			return inventory;
		case 1:
			return items;
		case 2:
			return equipped;
		case 3:
			return altEquipped;
		case 4:
			return avatarItems;
		default:
			return null;
		}
	}

	/**
	 * Each perk is copied from the template with the same id and scaled to its level; unknown ids
	 * are skipped. The panel, if it exists, is refreshed, and rebuilt when on page 0 or 1; any
	 * exception is swallowed.
	 */
	public final void loadPerks(Packet packet) {
		try {
			perks.clear();
			byte count = packet.readByte();
			for (int i = 0; i < count; i++) {
				byte perkId = packet.readByte();
				byte level = packet.readByte();
				for (int j = 0; j < Game2.getInstance().perkTemplates.size(); j++) {
					SkillLevel template = (SkillLevel) Game2.getInstance().perkTemplates.get(j);
					if (template.id == perkId) {
						SkillLevel perk = template.copy();
						perk.scaleByLevel(level);
						perks.add(perk);
						break;
					}
				}
			}
			if (PerkPanel.getInstance() == null) {
				return;
			}
			PerkPanel.getInstance().refresh();
			if (PerkPanel.getInstance().page != 0) {
				if (PerkPanel.getInstance().page == 1) {
					PerkPanel.getInstance().rebuild();
				}
				return;
			}
			PerkPanel.getInstance().rebuild();
		}
		catch (Exception e) {
		}
	}

	/**
	 * Entry 0 is the no-title placeholder and the packet entries follow from 1. Text starting with
	 * a space carries an extra int color that replaces the one resolveColor produced.
	 */
	public final void loadTexts(Packet packet) {
		ColorTag[] entries = new ColorTag[packet.readByte() + 1];
		entries[0] = new ColorTag();
		entries[0].text = Caption.NO_TITLE;
		for (int i = 1; i < entries.length; i++) {
			entries[i] = new ColorTag();
			String text = packet.reader.readString();
			entries[i].text = text;
			entries[i].index = packet.readInt();
			entries[i].resolveColor();
			if (text.startsWith(" ")) {
				entries[i].color = packet.readInt();
			}
		}
		texts = entries;
	}
}
