/*
 * Models one inventory item: its type looked up in the game's unitTypes table, an upgrade level,
 * currency prices, and an attribute string holding a semicolon-separated list of ScriptArg
 * components. Most queries reparse that string through getComponents on every call. The mutators
 * setLevel and applyUpgrade change the parsed components and write them back with serialize, so
 * the string is the only lasting store of component state. load fills the fields from a Packet in
 * a fixed read order, render draws the item and recomputes its glow level and effect each frame,
 * and the many predicates sort items by type tier, id and components.
 */
package game.ui;

import com.tgame.model.Caption;

import java.util.Comparator;
import java.util.Vector;

public final class Item
  implements Cloneable {
  public static final Comparator comparator = new ItemComparator();
  public int tierLevel;
  public int itemId;
  public int ownerId = -1;
  public int sortKey;
  /**
   * Frame offset from 0 to 5 that is added to effectId when drawing. render advances it every
   * third game tick and wraps it to 0 after 5.
   */
  public int animFrame;
  /**
   * Values of zero or less mean no effect; render draws an effect only when this is positive.
   */
  public int effectId = -1;
  /**
   * Index into the game's groups for getName. countSetBonus compares it to decide whether two
   * items belong to the same set, and applyEffectFromType maps it to an effect.
   */
  public byte typeIndex;
  /**
   * -1 marks an item that never expires. isUnlockable, isUpgraded, isStarterSlot and the tier-10
   * branch of computeBonusValue all require -1.
   */
  public long expiryTime = -1L;
  /**
   * Components joined by ";". An empty string makes getComponents return null.
   */
  public String attributeString = "";
  /**
   * The five amounts are read in the order gold, silver, bronze, copper, point by the getPrimary*
   * methods; the first positive one counts as the price.
   */
  public int bronzeAmount;
  public int copperAmount;
  public int goldAmount;
  public int silverAmount;
  public int pointAmount;
  public int weight;
  public int durability;
  /**
   * Upgrade level. render overwrites it every frame for tier 12 and 13 types and for a few type
   * ids, so a stored value for those items does not last.
   */
  public byte level;
  public boolean isBundle;
  /**
   * Read through getCount, which turns zero or a negative value into 1.
   */
  private int quantity;
  /**
   * Created lazily by updateEffect and set back to null when the level is 0 or below.
   */
  private Effect sprite;
  /**
   * Holds the last getSlotIndices result, which is written by countSetBonus before it scans the
   * slots.
   */
  private int[] candidateSlots;
  public int rank;
  /** List price before a discount (item mall): the mall shows it beside the current price. */
  public int baseValue;

  /**
   * Object.clone makes a shallow copy, so the copy shares the sprite and candidateSlots objects
   * with the original. On any exception it logs the error and returns null.
   */
  public final Item copy() {
    try {
      return (Item) super.clone();
    } catch (Exception e) {
      Util.logError(e);
      return null;
    }
  }

  public Item() {
    this.animFrame = Util.randomInt(6);
  }

  public Item(int id) {
    this.itemId = id;
    this.animFrame = Util.randomInt(6);
  }

  public Item(int id, boolean bundle) {
    // The short cast keeps only the low 16 bits: 40000 becomes -25536, which getType then treats
    // as no type.
    this.itemId = ((short) id);
    this.isBundle = bundle;
    this.animFrame = Util.randomInt(6);
  }

  public Item(int id, boolean bundle, int quantity) {
    this.itemId = ((short) id);
    this.isBundle = true;
    // Stored as given; getCount reports 1 when this is zero or negative.
    this.quantity = quantity;
    this.animFrame = Util.randomInt(6);
  }

  public final String getName() {
    // The name comes from the group at typeIndex, not from the item's type, so items of different
    // types that share a typeIndex show the same name.
    return Game2.getInstance().groups[this.typeIndex].name;
  }

  public final void render(Graphics g) {
    // Icon id to draw. It stays 0 when the type is missing, and otherwise becomes the type's cost
    // field unless item 811 swaps it below.
    short itemTypeId = 0;

    if (getType() != null) {
      itemTypeId = getType().cost;

      // Tier 12 items take a fixed level from their id on every frame; ids not listed keep their
      // current level.
      if (getType().tier == 12) {
        switch (this.itemId) {
          case 124:
            this.level = 18;
            break;
          case 125:
            this.level = 2;
            break;
          case 126:
            this.level = 3;
            break;
          case 127:
            this.level = 10;
            break;
          case 128:
            this.level = 5;
            break;
          case 129:
            this.level = 8;
            break;
          case 130:
            this.level = 10;
            break;
          case 131:
            this.level = 12;
            break;
          case 132:
            this.level = 14;
            break;
          case 133:
            this.level = 16;
            break;
          case 345:
            this.level = 19;
            break;
          case 535:
            this.level = 17;
            break;
        }

      }
      else if (getType().tier == 13) {
        // For tier 13, level is the sum of args[1] of the first two components divided by 200. For
        // example, 1000 + 800 = 1800 gives level 9. With no components, the sum stays 0 and level
        // becomes 0.
        ScriptArg[] components = getComponents();
        int percent = 0;

        if (components != null) {
          // Item 811 switches to icon 1095 once its first component's extra value reaches 1600.
          if ((this.itemId == 811) && (components[0].getExtra() >= 1600)) {
            itemTypeId = 1095;
          }

          // Reads components[0] and components[1], so a tier 13 item is expected to carry at least
          // two components.
          for (int i = 0; i < 2; i++) {
            percent += components[i].args[1];
          }
        }

        this.level = ((byte) (percent / 200));
      }
      else if (getType().id == 570) {
        this.level = 4;
      }
      else if (getType().id == 237) {
        this.level = 8;
      }
      else if (getType().id == 703) {
        this.level = 12;
      }
      else if ((getType().id == 284) || (getType().id == 871)) {
        this.level = 16;
      }

    }

    // The frame advances once every three ticks and runs 0, 1, ... 5, 0, so a full cycle takes 18
    // ticks.
    if (Game2.getInstance().tick % 3 == 0) {
      this.animFrame += 1;

      if (this.animFrame > 5) {
        this.animFrame = 0;
      }

    }

    TextureUtil.drawScaledTileAt(g, -5, 0, -12, -13, 25, 25);

    // Level 19 draws with stroke width 10. Each setStrokeWidth here is paired with a g.reset, so
    // the width does not carry into later drawing.
    if (this.level == 19) {
      g.setStrokeWidth(10.0F);
    }

    // Effects for levels 17 and up are drawn beneath the icon, and lower levels are drawn over it
    // at the later check. This check runs before updateEffect, so it uses the effectId left by the
    // previous frame or by applyEffectFromType.
    if ((this.effectId > 0) && (hasRelatedEffect()) && (this.level >= 17)) {
      IconPainter.drawIcon(g, this.effectId + this.animFrame, 0, -14, -15, 0);
    }

    if (this.level == 19) g.reset();

    if (getType() != null)
    {
      // Item 435 at level 18 or 17 and item 48 at level 8 or above replace the normal icon with
      // fixed ones.
      if ((this.itemId == 435) && (this.level == 18))
        IconPainter.drawIcon(g, 1021, 0, 0, 0, 3);
      else if ((this.itemId == 435) && (this.level == 17))
        IconPainter.drawIcon(g, 964, 0, 0, 0, 3);
      else if ((this.itemId == 48) && (this.level >= 8))
        IconPainter.drawIcon(g, 100, 0, 0, 0, 3);
      else {
        IconPainter.drawIcon(g, itemTypeId, 0, 0, 0, 3);
      }
    }

    if (this.level == 19) {
      g.setStrokeWidth(10.0F);
    }

    // Runs after the under-icon effect and before the over-icon effect and the sprite, so those
    // two see this frame's effectId and sprite.
    updateEffect();

    if ((this.effectId > 0) && (hasRelatedEffect()) && (this.level < 17)) {
      IconPainter.drawIcon(g, this.effectId + this.animFrame, 0, -14, -15, 0);
    }

    if (this.sprite != null) {
      this.sprite.animate();

      // Levels 8 and 9 tint the sprite with a fixed colour, and reset restores it right after
      // drawing.
      if ((this.level < 10) && (this.level >= 8)) {
        g.setColor(-93738);
      }

      this.sprite.drawAt(g, 0, 0);

      if ((this.level < 10) && (this.level >= 8)) {
        g.reset();
      }

    }

    if (this.level == 19) g.reset();
  }

  /**
   * Maps level bands to an effect id and a sprite type. For example, level 13 gives sprite type
   * 222 and effect 3566. Levels 1 to 3 set only the effect and leave the sprite type as
   * constructed. Level 0 or below clears both.
   */
  private void updateEffect()
  {
    // The sprite is recreated here, so one cleared at level 0 comes back once the level rises
    // again.
    if (this.sprite == null) {
      this.sprite = new Effect(0, 0, 0, -1);
    }

    if ((this.level > 0) && (this.level <= 3)) {
      this.effectId = 3375;
    }
    else if ((this.level >= 4) && (this.level <= 7)) {
      this.sprite.typeIndex = 224;
      this.effectId = 3554;
    } else if ((this.level >= 8) && (this.level <= 11)) {
      this.sprite.typeIndex = 223;
      this.effectId = 3560;
    } else if ((this.level >= 12) && (this.level <= 13)) {
      this.sprite.typeIndex = 222;
      this.effectId = 3566;
    } else if ((this.level >= 14) && (this.level <= 15)) {
      this.sprite.typeIndex = 221;
      this.effectId = 3578;
    } else if (this.level == 16) {
      this.sprite.typeIndex = 220;
      this.effectId = 3572;
    } else if (this.level == 17) {
      this.sprite.typeIndex = 252;
      this.effectId = 7021;
    } else if (this.level >= 18) {
      this.sprite.typeIndex = 249;
      this.effectId = 6588;
    }
    else {
      this.sprite = null;
      this.effectId = -1;
    }
  }

  /**
   * Maps typeIndex 1 to 5 onto the same effect ids that updateEffect uses for level bands. render
   * calls updateEffect every frame and overwrites effectId from the level, so this value lasts
   * only until the next render.
   */
  public final void applyEffectFromType()
  {
    switch (this.typeIndex) {
      case 1:
        this.effectId = 3572;
        break;
      case 2:
        this.effectId = 3578;
        break;
      case 3:
        this.effectId = 3566;
        break;
      case 4:
        this.effectId = 3560;
        break;
      case 5:
        this.effectId = 3554;
        break;
      default:
        this.effectId = -1;
    }
  }

  /**
   * Gives the two other equipment tiers whose items count toward this tier's set. Tiers outside
   * the listed ones, tier 1 among them, get null, and countSetBonus then counts nothing.
   */
  private int[] getSlotIndices()
  {
    switch (getType().tier) {
      case 8:
        return new int[] { 2, 7 };
      case 3:
        return new int[] { 0, 4 };
      case 5:
        return new int[] { 6, 9 };
      case 0:
        return new int[] { 3, 4 };
      case 6:
        return new int[] { 5, 9 };
      case 7:
        return new int[] { 2, 8 };
      case 4:
        return new int[] { 0, 3 };
      case 2:
        return new int[] { 7, 8 };
      case 9:
        return new int[] { 6, 5 };
    }

    return null;
  }

  /**
   * side 0 searches the equipped array and any other value searches altEquipped. It returns the
   * first non-null item whose type has the given tier, or null. Each item in the searched array
   * must have a type.
   */
  private static Item findMatchingItem(int tier, int side, Player player) {
    if (side == 0) {
      for (int i = 0; i < player.equipped.length; i++) {
        if ((player.equipped[i] != null) && (player.equipped[i].getType().tier == tier)) {
          return player.equipped[i];
        }
      }
    }
    else
    {
      for (int i = 0; i < player.altEquipped.length; i++) {
        if ((player.altEquipped[i] != null) && (player.altEquipped[i].getType().tier == tier)) {
          return player.altEquipped[i];
        }
      }
    }

    return null;
  }

  /**
   * getPrimaryAmount, getPrimaryCurrencyCode and getPrimaryCostText use the same priority order.
   * For example, with only bronze at 250 they give 250, -5 and "250 " plus Caption.qJ[2]. Changing
   * the order in one method needs the same change in the others.
   */
  public final int getPrimaryAmount()
  {
    if (this.goldAmount > 0) return this.goldAmount;
    if (this.silverAmount > 0) return this.silverAmount;
    if (this.bronzeAmount > 0) return this.bronzeAmount;
    if (this.copperAmount > 0) return this.copperAmount;
    if (this.pointAmount > 0) return this.pointAmount;
    return 0;
  }

  public final int getPrimaryCurrencyCode()
  {
    if (this.goldAmount > 0) return -3;
    if (this.silverAmount > 0) return -4;
    if (this.bronzeAmount > 0) return -5;
    if (this.copperAmount > 0) return -6;
    if (this.pointAmount > 0) return -9;
    return 0;
  }

  public final String getPrimaryCostText()
  {
    if (this.goldAmount > 0) return Util.formatNumber(this.goldAmount) + " " + Caption.qJ[0];
    if (this.silverAmount > 0) return Util.formatNumber(this.silverAmount) + " " + Caption.qJ[1];
    if (this.bronzeAmount > 0) return Util.formatNumber(this.bronzeAmount) + " " + Caption.qJ[2];
    if (this.copperAmount > 0) return Util.formatNumber(this.copperAmount) + " " + Caption.qJ[3];
    if (this.pointAmount > 0) return Util.formatNumber(this.pointAmount) + " " + Caption.qJ[4];
    return "";
  }

  /**
   * The number shown is the component count when the type's tier matches a group, not getCount.
   * Tier 34 always shows 50000. The suffix is Caption.bu for bundles and Caption.ds otherwise.
   */
  public final String getQuantityText()
  {
    int quantity = 0;
    ScriptArg[] components = getComponents();

    if ((hasRelatedEffect()) && (components != null)) {
      quantity += components.length;
    }

    if (getType().tier == 34) quantity = 50000;

    if (this.isBundle) return Util.formatNumber(quantity) + Caption.bu;
    return Util.formatNumber(quantity) + Caption.ds;
  }

  /**
   * A negative id gives null. An id beyond the table throws, and that exception is logged and
   * turned into null. Many callers dereference the result without checking.
   */
  public final UnitType getType() {
    try {
      if (this.itemId < 0) {
        return null;
      }
      return Game2.getInstance().unitTypes[this.itemId];
    } catch (Exception e) {
      Util.logError(e);
    }return null;
  }

  /**
   * Linear scan of the groups for an id equal to this type's tier. load uses the answer to pick
   * between the component layout and the plain count layout, so it must resolve the same way on
   * both ends.
   */
  public final boolean hasRelatedEffect()
  { for (int i = 0; i < Game2.getInstance().groups.length; i++) {
      if (Game2.getInstance().groups[i].id == getType().tier) {
        return true;
      }
    }
    return false;
  }

  /**
   * Compares the type description, lowercased, with Caption.nC; a blank description never matches.
   */
  public final boolean isNamedItem() { if ((!Util.isBlank(getType().description)) && (getType().description.toLowerCase().equals(Caption.nC))) {
      return true;
    }
    return false;
  }

  public final boolean isWeaponType() { if (getType().tier == 1) {
      return true;
    }
    return false;
  }

  /**
   * Primary covers tiers 0, 2, 4, 6 and 8; secondary covers 3, 5, 7 and 9; together with weapon
   * tier 1 they make up the wearable range 0 to 9.
   */
  public final boolean isPrimaryType() { if ((getType().tier == 0) || (getType().tier == 2) || (getType().tier == 4) || (getType().tier == 6) || (getType().tier == 8))
    {
      return true;
    }

    return false;
  }

  public final boolean isSecondaryType() { if ((getType().tier == 3) || (getType().tier == 5) || (getType().tier == 7) || (getType().tier == 9))
    {
      return true;
    }

    return false;
  }

  public final boolean isRuneType() { if (getType().tier == 12) {
      return true;
    }
    return false;
  }

  /**
   * Full means the first component's args[1] equals its getExtra value. Any exception, such as
   * missing components or a null type, is swallowed and gives false.
   */
  public final boolean isTypeElevenFull() { try {
      ScriptArg[] components = getComponents();

      if ((getType().tier != 11) || (components[0].args[1] != components[0].getExtra())) {
        return false;
      }
      return true;
    }
    catch (Exception e) {
    }
    return false;
  }

  /**
   * Same test as the tier 11 check, applied to the first two components.
   */
  public final boolean isTypeThirteenFull()
  {
    try {
      ScriptArg[] components = getComponents();

      if ((getType().tier != 13) || (components[0].args[1] != components[0].getExtra()) || (components[1].args[1] != components[1].getExtra()))
      {
        return false;
      }
      return true;
    }
    catch (Exception e) {
    }
    return false;
  }

  public final boolean isTypeTwentyOne() { if (getType().tier == 21) {
      return true;
    }
    return false;
  }

  /**
   * Requires tier 14, no expiry, level 0, and a type level no higher than the player's level.
   * isUpgraded is the same item state once level is above 0.
   */
  public final boolean isUnlockable() { if ((getType().tier == 14) && (this.expiryTime == -1L) && (this.level == 0) && (getType().level <= Player.getInstance().getLevel()))
    {
      return true;
    }

    return false;
  }

  public final boolean isUpgraded() { if ((getType().tier == 14) && (this.expiryTime == -1L) && (this.level > 0)) {
      return true;
    }
    return false;
  }

  public final boolean isTradable() { if ((isTypeTwentyOne()) || (isUpgradeCandidate()) || (this.itemId == 162))
    {
      return true;
    }

    return false;
  }

  /**
   * The clauses are joined with OR, so the highest cap the type level reaches wins. For example, a
   * plain item of type level 55 stays a candidate while level is below 16, and any plain item
   * qualifies below level 4. Items with a weapon component or a named component get caps raised by
   * up to three levels.
   */
  public final boolean isUpgradeCandidate() { if ((getType().tier >= 0) && (getType().tier <= 9))
    {
      if (hasWeaponComponent()) {
        if (((getType().level >= 60) && (this.level < 19)) || ((getType().level >= 50) && (this.level < 18)) || ((getType().level >= 40) && (this.level < 17)))
        {
          return true;
        }
      }
      else if (hasNamedComponent()) {
        if (((getType().level >= 60) && (this.level < 18)) || ((getType().level >= 50) && (this.level < 17)) || ((getType().level >= 40) && (this.level < 16)))
        {
          return true;
        }

      }
      else if (((getType().level >= 50) && (this.level < 16)) || ((getType().level >= 40) && (this.level < 14)) || ((getType().level >= 30) && (this.level < 12)) || ((getType().level >= 20) && (this.level < 8)) || (this.level < 4))
      {
        return true;
      }

    }

    return false;
  }

  public final boolean isWearable() { if ((!isPrimaryType()) && (!isSecondaryType()) && (!isWeaponType()))
    {
      return false;
    }

    return true;
  }

  public final boolean isSpecialOrWearable() { if ((getType().tier == 32) || (isWearable())) {
      return true;
    }
    return false;
  }

  // Counts matching pieces of the same set; item 881 matches any set.
  public final int countSetBonus(int slot, Player player) {
    // Weapons (tier 1) and tier 15 score 3 or 0. Other tiers score 0 to 2, one for each partner
    // tier from getSlotIndices whose equipped item shares typeIndex or is item 881.
    int count = 0;

    if (getType().tier == 1) {
      // A weapon scores when the player's weaponType equals its typeIndex, or, for slot 0 only,
      // when equipped[15] shares the typeIndex or is item 881.
      if ((player.weaponType() != this.typeIndex) && ((player.equipped[15] == null) || (slot != 0) || ((player.equipped[15].typeIndex != this.typeIndex) && (player.equipped[15].itemId != 881))))
      {
        return 0; }
      count = 3;

    }
    else if (getType().tier == 15) {
      if ((player.equipped[1] == null) || (player.equipped[1].typeIndex != this.typeIndex))
      {
        return 0; }
      count = 3;

    }
    else
    {
      Item compareItem = null;
      this.candidateSlots = getSlotIndices();

      if (this.candidateSlots != null) {
        for (int i = 0; i < this.candidateSlots.length; i++) {
          if (((compareItem = findMatchingItem(this.candidateSlots[i], slot, player)) != null) && ((compareItem.typeIndex == this.typeIndex) || (compareItem.itemId == 881)))
          {
            count++;
          }
        }
      }
    }
    return count;
  }

  /**
   * True for equipment tiers 0 to 9 with a level above 0.
   */
  public final boolean isActiveSkill() { if (((getType().tier < 0) || (getType().tier > 9)) || (this.level <= 0)) {
      return false;
    }
    return true;
  }

  /**
   * A component whose item def id is 8 counts as a socket. setLevel skips such components, while
   * findItemByCode and applyUpgrade deal only with them.
   */
  public final boolean hasGemSocket() {
    ScriptArg[] components = null;

    if ((components = getComponents()) != null) {
      for (int i = 0; i < components.length; i++) {
        if (components[i].getItemDef().itemId == 8) {
          return true;
        }
      }
    }
    return false;
  }

  public final boolean isSpecialId127() { if (this.itemId == 127) {
      return true;
    }
    return false;
  }

  public final boolean isBasicOrTwentyFive()
  {
    if (((getType().tier < 0) || (getType().tier > 9)) && (getType().tier != 25))
    {
      return false;
    }

    return true;
  }

  /**
   * Calls computeBonusValue, which reparses the components; type id 658 passes regardless of its
   * bonus.
   */
  public final boolean isBasicWithCount()
  {
    if ((((getType().tier >= 0) && (getType().tier <= 9) && (computeBonusValue() > 0)) || (getType().id == 658)))
    {
      return true;
    }

    return false;
  }

  public final boolean isTypeThirteenOrSpecial()
  {
    if ((getType().tier != 13) && (this.itemId != 160))
    {
      return false;
    }

    return true;
  }

  public final boolean isTypeTwoGroup()
  {
    if ((getType().tier != 2) && (getType().tier != 8) && (getType().tier != 7))
    {
      return false;
    }

    return true;
  }

  public final boolean isTypeFiveGroup()
  {
    if ((getType().tier != 6) && (getType().tier != 5) && (getType().tier != 9))
    {
      return false;
    }

    return true;
  }

  public final boolean isTypeZeroGroup()
  {
    if ((getType().tier != 0) && (getType().tier != 4) && (getType().tier != 3))
    {
      return false;
    }

    return true;
  }

  /**
   * The four ids listed are the same ones that isBoostedOne to isBoostedFour accept on their own.
   */
  public final boolean isSpecialOrWashing()
  {
    if ((!hasNamedComponent()) && (this.itemId != 353) && (this.itemId != 565) && (this.itemId != 563) && (this.itemId != 567))
    {
      return false;
    }

    return true;
  }

  public final boolean isBoostedOne()
  {
    // Each isBoosted variant requires its tier group, type level 40 or more and an attribute 148
    // component, or else its own dedicated item id.
    if ((((getType().tier == 1) && (getType().level >= 40) && (hasAttr148())) || (this.itemId == 353)))
    {
      return true;
    }

    return false;
  }

  public final boolean isBoostedTwo()
  {
    if ((((isTypeTwoGroup()) && (getType().level >= 40) && (hasAttr148())) || (this.itemId == 565)))
    {
      return true;
    }

    return false;
  }

  public final boolean isBoostedThree()
  {
    if ((((isTypeFiveGroup()) && (getType().level >= 40) && (hasAttr148())) || (this.itemId == 563)))
    {
      return true;
    }

    return false;
  }

  public final boolean isBoostedFour()
  {
    if ((((isTypeZeroGroup()) && (getType().level >= 40) && (hasAttr148())) || (this.itemId == 567)))
    {
      return true;
    }

    return false;
  }

  /**
   * Raising from level L to N adds costs[k-1] for k = L+1 to N to each non-socket component, and
   * lowering subtracts the same entries, so raising and then lowering restores the values. For
   * example, going from 2 to 4 adds costs[2] and costs[3]. Steps beyond a component's cost table
   * are skipped.
   */
  public final void setLevel(int newLevel)
  {
    ScriptArg[] components = getComponents();
    if (components != null) {
      if (newLevel >= this.level) {
        for (int start = this.level + 1; start <= newLevel; start++)
          for (int i = 0; i < components.length; i++)
            if (components[i].getItemDef().itemId != 8) {
              int[] costs = components[i].getItemDef().getUpgradeCosts();
              if (start <= costs.length) {
                components[i].addValue(costs[(start - 1)]);
              }
            }
      }
      else {
        for (int start = this.level; start > newLevel; start--) {
          for (int i = 0; i < components.length; i++) {
            if (components[i].getItemDef().itemId != 8) {
              int[] costs = components[i].getItemDef().getUpgradeCosts();
              if (start <= costs.length) {
                components[i].addValue(-costs[(start - 1)]);
              }
            }
          }
        }
      }
    }
    // The new level is stored as a byte, and the attributes are rewritten. With no components,
    // serialize(null) yields "", so the attribute string stays empty.
    this.level = ((byte)newLevel);
    this.attributeString = serialize(components);
  }

  /**
   * Builds new ScriptArg objects on each call; edits to them are lost unless they are passed back
   * through serialize into attributeString.
   */
  public final ScriptArg[] getComponents() {
    if ((this.attributeString == null) || (this.attributeString.length() <= 0)) {
      return null;
    }
    String[] items = Util.split(this.attributeString, ";");
    ScriptArg[] components = new ScriptArg[items.length];
    for (int i = 0; i < items.length; i++) {
      components[i] = new ScriptArg(items[i]);
    }
    return components;
  }

  /**
   * Each element of the vector must be a ScriptArg, or the cast throws.
   */
  public static String serializeList(Vector vector) {
    ScriptArg[] components = new ScriptArg[vector.size()];
    for (int i = 0; i < components.length; i++) {
      components[i] = ((ScriptArg)vector.get(i));
    }
    return serialize(components);
  }

  /**
   * The inverse of getComponents: components are joined with ";" and no trailing separator. A null
   * or empty array gives "".
   */
  public static String serialize(ScriptArg[] components) {
    String result = "";

    if (components != null) {
      for (int i = 0; i < components.length; i++) {
        result = result + components[i].joinArgs();
        if (i < components.length - 1)
          result = result + ";";
      }
    }
    return result;
  }

  public final int getCount() {
    if (this.quantity <= 0) return 1;
    return this.quantity;
  }

  public final void setCount(int count) {
    if (count <= 0) this.quantity = 1;
    this.quantity = count;
  }

  /**
   * Treats expiryTime as a remaining time in milliseconds and reports it in the largest unit that
   * fits, from 30-day steps down to seconds. For example, 90,000,000 gives 1 with Caption.qN[2].
   * -1 gives 0 with qN[5].
   */
  public final String getTimeLeftText() {
    if (this.expiryTime >= 2592000000L) {
      return this.expiryTime / 2592000000L + " " + Caption.qN[0];
    }
    if (this.expiryTime >= 604800000L) {
      return this.expiryTime / 604800000L + " " + Caption.qN[1];
    }
    if (this.expiryTime >= 86400000L) {
      return this.expiryTime / 86400000L + " " + Caption.qN[2];
    }
    if (this.expiryTime >= 3600000L) {
      return this.expiryTime / 3600000L + " " + Caption.qN[3];
    }
    if (this.expiryTime >= 60000L) {
      return this.expiryTime / 60000L + " " + Caption.qN[4];
    }
    return this.expiryTime / 1000L + " " + Caption.qN[5];
  }

  public final String getExpiryText() { return Util.formatDuration(this.expiryTime); }

  /**
   * The read order must match the sender exactly: short id, then for non-negative ids boolean
   * bundle, long expiry, then either typeIndex, level and attributes or an int count, an extra
   * string for tier 99, and a short sort key. A negative id stops reading early.
   */
  public final void load(Packet packet) {
    this.itemId = packet.readShort();

    if (this.itemId < 0) {
      return;
    }
    this.isBundle = packet.readBoolean();
    this.expiryTime = packet.readLong();

    // itemId must already be set here, because hasRelatedEffect resolves the type from it.
    if (hasRelatedEffect()) {
      this.typeIndex = packet.readByte();
      this.level = packet.readByte();
      this.attributeString = packet.reader.readString();
    }
    else {
      setCount(packet.readInt());
    }

    if (getType().tier == 99) this.attributeString = packet.reader.readString();
    this.sortKey = packet.readShort();
  }

  /**
   * The hasAttr methods each report whether any component's args[0] equals their fixed code;
   * without components they return false.
   */
  public final boolean hasAttr159() { 
	  ScriptArg[] components = getComponents();
    if (components != null) {
      for (int i = 0; i < components.length; i++) {
        if (components[i].args[0] == 159) {
          return true;
        }
      }
    }
    return false;
  }

  public final boolean hasAttr165()
  {
    ScriptArg[] components = getComponents();
    if (components != null) {
      for (int i = 0; i < components.length; i++) {
        if (components[i].args[0] == 165) {
          return true;
        }
      }
    }
    return false;
  }

  public final boolean hasAttr163()
  {
    ScriptArg[] components = getComponents();
    if (components != null) {
      for (int i = 0; i < components.length; i++) {
        if (components[i].args[0] == 163) {
          return true;
        }
      }
    }
    return false;
  }

  public final boolean hasAttr164()
  {
    ScriptArg[] components = getComponents();
    if (components != null) {
      for (int i = 0; i < components.length; i++) {
        if (components[i].args[0] == 164) {
          return true;
        }
      }
    }
    return false;
  }

  private boolean hasAttr148() {
    ScriptArg[] components = getComponents();
    if (components != null) {
      for (int i = 0; i < components.length; i++) {
        if (components[i].args[0] == 148) {
          return true;
        }
      }
    }
    return false;
  }

  public final int computeBonusValue() {
    // Timed boost ids get a bonus that falls as expiry nears. For example, item 129 (maximum 600)
    // with 10 days left gives decay 20 and remaining 400, and returns 200. With 30 or more days
    // left, remaining is not positive, so the item falls through to the later rules.
    if (((this.itemId >= 125) && (this.itemId <= 133)) || (this.itemId == 535))
    {
      int maxBonus = 0;

      switch (this.itemId) {
        case 535:
          maxBonus = 1600;
          break;
        case 125:
          maxBonus = 120;
          break;
        case 126:
          maxBonus = 240;
          break;
        case 127:
          maxBonus = 360;
          break;
        case 128:
          maxBonus = 480;
          break;
        case 129:
          maxBonus = 600;
          break;
        case 130:
          maxBonus = 720;
          break;
        case 131:
          maxBonus = 800;
          break;
        case 132:
          maxBonus = 1000;
          break;
        case 133:
          maxBonus = 1200;
      }

      // Timed items: the bonus scales with the days left out of 30.
      long daysUsed = (this.expiryTime - Util.now()) / 86400000L;

      if (daysUsed > 0L) {
        int decay = (int)(30L - daysUsed);
        int remaining = decay * maxBonus / 30;

        if ((remaining > 0) && (remaining < maxBonus)) {
          return maxBonus - remaining;
        }
      }
    }

    // A non-expiring tier 10 item returns its type description parsed as an integer, or 0 if it is
    // not numeric.
    if ((getType().tier == 10) && (this.expiryTime == -1L)) {
      try {
        return Integer.parseInt(getType().description);
      }
      catch (Exception e) {
      }
      return 0;
    }

    int tier0Count = 0;
    int tier2Count = 0;
    int tier3to7Count = 0;
    ScriptArg[] components = getComponents();

    if (components != null) {
      float multiplier = 1.0F;

      for (int i = 0; i < components.length; i++) {
        if (components[i].getItemDef().itemId <= 0) {
          tier0Count++;
        }
        else if (components[i].getItemDef().itemId == 2) {
          tier2Count++;
        }
        else if ((components[i].getItemDef().itemId > 2) && (components[i].getItemDef().itemId <= 7)) {
          tier3to7Count++;
        }

        // The last component matching either rule sets the multiplier. A code 148 def gives 1.2
        // and an id 9 def gives 1.4.
        if (components[i].getItemDef().itemCode == 148) {
          multiplier = 1.2F;
        }
        else if (components[i].getItemDef().itemId == 9) {
          multiplier = 1.4F;
        }
      }
      // At least two components of def id 0 or below and two of id 2 are needed. The number of id
      // 3 to 7 components required grows with type level; levels below 10 keep the default of 2.
      if ((tier0Count >= 2) && (tier2Count >= 2)) {
        int requiredTier3to7 = 2;

        if (getType().level >= 50)
          requiredTier3to7 = 5;
        else if (getType().level >= 40)
          requiredTier3to7 = 4;
        else if (getType().level >= 30)
          requiredTier3to7 = 3;
        else if (getType().level >= 20)
          requiredTier3to7 = 2;
        else if (getType().level >= 10) {
          requiredTier3to7 = 1;
        }

        // Results are truncated: 3 × 1.2 gives 3. For example, a level 45 type with 2+2+4
        // components and multiplier 1.2 gives 8 × 1.2 = 9.6, returned as 9.
        if (tier3to7Count >= requiredTier3to7) {
          if (getType().level < 20)
            return (int)(1.0F * multiplier);
          if (getType().level < 30)
            return (int)(3.0F * multiplier);
          return (int)((tier0Count + tier2Count + tier3to7Count) * multiplier);
        }
      }
    }
    return 0;
  }

  /**
   * False for tiers 21, 32, 98 and 25 and for ids 162 and 176.
   */
  public final boolean isNotExcluded()
  {
    if ((getType().tier != 21) && (getType().tier != 32) && (getType().tier != 98) && (getType().tier != 25) && (this.itemId != 162) && (this.itemId != 176))
    {
      return true;
    }

    return false;
  }

  /**
   * Appends every socket component to the caller's vector without clearing it, and returns the
   * last socket whose args[0] equals the converted code, or null.
   */
  public final ScriptArg findItemByCode(Vector vector, int code) {
    int id = ScriptArg.toSmallId(code);
    ScriptArg[] components = getComponents();
    ScriptArg result = null;

    if (components != null) {
      for (int i = 0; i < components.length; i++) {
        if (components[i].getItemDef().itemId == 8) {
          vector.add(components[i]);

          if (components[i].args[0] == id) {
            result = components[i];
          }

        }

      }

    }

    return result;
  }

  /**
   * Returns {code, start level, reached level, total spent}, or null when nothing matches. For
   * example, a socket at level 2 with cost 100 and slotCosts 40 and 50 for steps 3 and 4 reaches
   * level 4 and spends 90. Each step taken adds costs[j-1] and records j in args[3].
   */
  public final int[] applyUpgrade(int cost, int code)
  {
    ScriptArg[] components = getComponents();
    int id = ScriptArg.toSmallId(code);
    int[] result = null;

    if (components == null) return null;

    int maxSlots = getBonusSlotCount();

    for (int i = 0; i < components.length; i++) {
      if ((components[i].getItemDef().itemId != 8) || (components[i].args[0] != id))
      {
        continue;
      }
      int level = components[i].getLevel();
      result = new int[4];
      result[0] = code;
      result[1] = level;
      result[2] = level;
      int[] costs = components[i].getItemDef().getUpgradeCosts();
      for (int j = level + 1; j <= costs.length; j++) {
        // Step j is taken only when the remaining budget covers slotCosts[j] and j does not exceed
        // the cap from getBonusSlotCount.
        if ((cost >= Game2.getInstance().slotCosts[j]) && (j <= maxSlots)) {
          result[1] = level;
          result[2] = j;
          result[3] += Game2.getInstance().slotCosts[j];
          cost -= Game2.getInstance().slotCosts[j];
          components[i].addValue(costs[(j - 1)]);
          components[i].args[3] = j;
        }
      }
    }
    // Rewritten even when no socket matched, which only reformats the same components.
    this.attributeString = serialize(components);
    return result;
  }

  public final boolean hasAttr148OrNamed()
  {
    ScriptArg[] components = getComponents();
    if (components != null) {
      for (int i = 0; i < components.length; i++) {
        if ((components[i].args[0] == 148) || (components[i].isSpecialMark()))
        {
          return true;
        }
      }
    }
    return false;
  }

  public final boolean hasNamedComponent() {
    ScriptArg[] components = getComponents();
    if (components != null) {
      for (int i = 0; i < components.length; i++) {
        if (components[i].isSpecialMark()) {
          return true;
        }
      }
    }
    return false;
  }

  public final boolean hasWeaponComponent()
  {
    ScriptArg[] components = getComponents();
    if (components != null) {
      for (int i = 0; i < components.length; i++) {
        if (components[i].isMarkItem()) {
          return true;
        }
      }
    }
    return false;
  }

  /**
   * Stops at the first component that is a mark item (cap 18) or a special mark (cap 17), in list
   * order; with neither, the cap is 16.
   */
  public final int getBonusSlotCount()
  {
    ScriptArg[] components = getComponents();
    if (components != null) {
      for (int i = 0; i < components.length; i++) {
        if (components[i].isMarkItem()) {
          return 18;
        }
        if (components[i].isSpecialMark()) {
          return 17;
        }
      }
    }
    return 16;
  }

  public final int getTierMultiplier()
  {
    // Type level bands of 30, 40 and 50 give 2, 3 and 4; anything lower gives 1.
    if (getType().level >= 50) return 4;
    if (getType().level >= 40) return 3;
    if (getType().level >= 30) return 2;
    return 1;
  }

  public final boolean isStarterSlot() {
    if ((this.expiryTime == -1L) && (this.itemId >= 476) && (this.itemId <= 484))
    {
      return true;
    }

    return false;
  }

  /**
   * Only tiers 6 to 9 append a fixed component to the caller's vector; every other tier adds
   * nothing.
   */
  public final void addStarterItem(Vector vector)
  {
    switch (getType().tier) {
      case 0:
      case 1:
      case 2:
      case 3:
      case 4:
      case 5:
      default:
        break;
      case 6:
        vector.add(new ScriptArg("323,200,-1"));
        break;
      case 7:
        vector.add(new ScriptArg("324,250,-1"));
        break;
      case 8:
        vector.add(new ScriptArg("304,300,-1"));
        break;
      case 9:
        vector.add(new ScriptArg("310,250,-1"));
    }
  }

  /**
   * Whether the item is a potion: tier 10, the consumables whose type description holds the
   * amount they restore (see computeBonusValue), right after the equipment tiers 0-9.
   */
  public final boolean isPotion() {
    return getType().tier == 10;
  }

  /**
   * How many more of this item the quest the player follows still asks for (0 when none):
   * the unmet steps of the current quest whose id is this item's id, as the quest hand-in
   * window (InventoryWindow) matches them.
   */
  public final int getQuestCount() {
    Zone zone = GameScreen.getInstance().getCurrentZone();
    int needed = 0;
    if (zone != null) {
      for (int i = 0; i < zone.requirements.size(); i++) {
        Requirement step = (Requirement) zone.requirements.elementAt(i);
        if (step.getId() == this.itemId && !step.isMet()) {
          // Sums the shortfall over every unmet step with this id. For example, steps needing 5
          // with 2 done and 3 with none done give 6.
          needed += step.amount - step.count;
        }
      }
    }
    return needed;
  }

  public final boolean isLinkedItem()
  {
    if ((this.itemId == 813) || (this.itemId == 863))
    {
      return true;
    }

    return false;
  }

  @Override
  public final Object clone() {
    return copy();
  }
}
