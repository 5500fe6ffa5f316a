/*
 * A two-tab slot panel that previews taking gems out of a socketed item. The second tab lists
 * inventory items for which hasGemSocket is true. While resultSet is false, each startThreads on
 * the first tab copies inputs[0] into inputs[1]. It then splits the copy's components into gems,
 * which go to the grid and add to totalValue, and leftovers, which are written back into the copy.
 * buildGrids fills the selector with one entry for all gems plus one entry per component whose
 * definition has itemId 8. optionIndexes holds the gem ids in the same order as those entries, and
 * the selector choice limits which gems are removed. Submitting is a confirm step followed by
 * packet -47.
 */
package game.ui;

import com.tgame.model.Caption;

import java.util.Vector;

public final class TradeWindow extends SlotPanel
{
	public Projectile dragItem;
	
	public TradeWindow(GameContext context)
	{	
		super(context, new String[] { Caption.qO[6], Caption.pZ });
		
		this.inputs = new Item[2];
		this.slots6 = new Item[16];
		
		buttons4 = new GridSlider[3];
		// buttons4[0] holds the chosen item, buttons4[1] the stripped preview copy, and
		// buttons4[2] the 4 by 4 gem grid.
		buttons4[0] = new GridSlider((byte) 1, 162, getHeaderHeight() + 20, 30, 30, 30, 1, 1); 	 
		buttons4[1] = new GridSlider((byte) 1, 242, getHeaderHeight() + 20, 30, 30, 30, 1, 1); 
		buttons4[2] = new GridSlider((byte) 1, 14, getHeaderHeight() + 20, 128, 128, 32, 4, 4);   
	
		confirmButton4 = addButton(width - 70, height - 33, Caption.uy, this, 0, -8);				
		addToSection(confirmButton4, 0);
		
		selector = addListBox(149, getHeaderHeight() + 125, 100, 1, new StringTable(1004, new String[] { "" }), this, 1);
		// The selector starts disabled with a single blank entry. buildGrids enables it once there
		// is an input.
		selector.setDisabled(true);
		selector.setSelectedIndex(0);
		addToSection(selector, 0);
	}
	
	public void refreshSlots()
	{
		slots = new Item[Player.getInstance().inventory.length];
		int slotsFilled = 0;
		for (int i = 0; i < Player.getInstance().inventory.length; i++)
			if (Player.getInstance().inventory[i] != null && Player.getInstance().inventory[i].hasGemSocket())
				slots[slotsFilled++] = Player.getInstance().inventory[i];		
	}	
	
	public void setSelectedIndex(int index)
	{
		super.setSelectedIndex(index);	
		// After a result has been applied, any tab change clears the flag and empties gem cell 1.
		if (resultSet)
		{
			resultSet = false;
			slots6[1] = null;
		}
	}
	
	public void startThreads()
	{	
		super.startThreads();
		
		if (getSelectedIndex() == 0)
		{	
			// While resultSet is true, the preview is frozen and the grid keeps whatever was
			// placed in it.
			if (!resultSet)
			{
				for (int i = 0; i < slots6.length; i++)
					slots6[i] = null;
			
				totalValue = 0;
		
				if (inputs[0] != null)
				{
					// The preview works on a copy, so the input item itself keeps all its
					// components.
					inputs[1] = inputs[0].copy();
					ScriptArg[] components = inputs[1].getComponents();
					if (components != null)
					{
						Vector leftovers = new Vector();
						Vector gems = new Vector();
						int pickaxes = 0;
						ScriptArg radarComp = null;
				
						for (int i = 0; i < components.length; i++)
						{
							// The last component whose args[0] is 298 is kept. It later receives
							// the count of components with itemId 8 that were left on the item.
							// This component is itself also sorted as a gem or as a leftover.
							if (components[i].args[0] == 298)							
								radarComp = components[i];									
								
							// extract the gems.										
							int gemType = components[i].toLargeId();
							// A component counts as a gem when toLargeId is not negative and
							// either the selector model size is 0 or the optionIndexes entry at
							// that size equals the gem id.
							if (gemType >= 0 && (selector.model.size == 0 || ((Integer) optionIndexes.get(selector.model.size)).intValue() == gemType))
							{
								int rot = components[i].args[3];
								int v = 0;
								// The gem's value is the sum of levelCosts from 0 through args[3]
								// inclusive. For example, args[3] of 2 adds levelCosts[0], [1] and
								// [2].
								for (int j = 0; j <= rot; j++)
									v += Game2.getInstance().levelCosts[j];															
								gems.add(new Item(gemType, true, v));
							}
							else
							{
								if (components[i].getItemDef().itemId == 8) 
									pickaxes++;				
								leftovers.add(components[i]);
							}
						}			
						
						if (radarComp != null)
							radarComp.setValue(pickaxes);
							
						// Only the components that were not removed stay on the preview copy.
						inputs[1].attributeString = Item.serializeList(leftovers);
						
						for (int i = 0; i < gems.size(); i++)
						{
							totalValue += ((Item) gems.get(i)).getCount();
							// Only the first 16 gems get grid cells, and the count of each is
							// added to totalValue before the bound check.
							if (i >= slots6.length)
								break;
							
							slots6[i] = (Item) gems.elementAt(i);		
						}						
					}
					
					// A non-zero selector model size raises the total by 30%, truncated: 250
					// becomes 325. The result is then capped at 600.
					if (selector.model.size != 0)
						totalValue = (int) ((double) totalValue * 1.3);
						
					if (totalValue > 600)
						totalValue = 600;
				}
				else
					inputs[1] = null;
			}
			
			for (int i = 0; i < buttons4.length; i++)
				buttons4[i].startThreads();
		}
		

		if (dragItem != null)
		{
			dragItem.updateAndPrune();
			if (dragItem.isExpired())
				dragItem = null;
		}
	}
	
	public void paint(Graphics g)
	{
		if (getLastIndex() <= 0)				
			drawWindowFull(g, x, y, width, height, Caption.mD, (byte) 2, hasFooter);			
		else
			super.paint(g);
		
		if (getSelectedIndex() == 0)
		{		

			TextStyle.drawTextAligned(TextStyle.style0, g, Caption.cq, 14, getHeaderHeight() + 9, 0, -10831436, -16777216);
			
			drawItemSlotLabel(g, buttons4[0].x, buttons4[0].y, inputs[0], buttons4[0].pressedIndex >= 0, Caption.pZ);
			drawItemSlotLabel(g, buttons4[1].x, buttons4[1].y, inputs[1], buttons4[1].pressedIndex >= 0, Caption.TG);
			
			IconPainter.drawIcon(g, 95, 0, 210 - Game2.getInstance().tick / 3 % 3, getHeaderHeight() + 25, 20);
			
			if (inputs[0] != null)
				TextStyle.drawTextAligned(TextStyle.style0, g, Caption.bw + totalValue + Caption.by, 149, getHeaderHeight() + 108, 0, -30976, -16777216);
		
			// Grids
			paintWith(g, buttons4[2]);			
			for (int i = 0; i < buttons4[2].count; i++)
				for (int j = 0; j < buttons4[2].rows; j++)
					drawItemSlotNoBorderLabel(g, j * buttons4[2].step, i * buttons4[2].step, slots6[(i * buttons4[2].rows) + j], (i * buttons4[2].count) + j == buttons4[2].pressedIndex, "");
			
			prepareGraphics(g);
					
			if (dragItem != null)
				dragItem.drawAt(g, buttons4[1].x + buttons4[1].step / 2, buttons4[1].y + buttons4[1].step/2);
		}
		else
			refreshSlots();
	}
	
	public Vector createHitAreas() 
	{
		Vector hotSpots = super.createHitAreas();
		if (getSelectedIndex() == 0)
			for (int i = 0; i < buttons4.length; i++)
				hotSpots.addElement(buttons4[i].newRegion(1001 + i, this));		
		
		return hotSpots;
	}
	
	public void handleHit(MapObject object, int mx, int my)
	{
		if ((getSelectedIndex() == getLastIndex()) && (object.kind == 0))
			clearDragWidget();

	
		super.handleHit(object, mx, my);
		if (getSelectedIndex() == 0)
			switch(object.kind)
			{		
				case 0:
					submit(true);
					break;
								
				case 1001:
					
					// The slot is selected and handed to addCellItem before the null check. An
					// empty input then moves the player to tab index 2 and shows a message.
					mode4 = 1;
					selectButton(object.anchor, object.anchor.pressedIndex);								
					focusWidget = addCellItem(object, this, inputs[0]);	
					if (inputs[0] == null)
					{											
						setSelectedIndex(2);	
						Game2.getInstance().host.showMessage(Caption.lJ, -1);
						return; 
					}
					break;
					
				case 1002:
					mode4 = 0;
					selectButton(object.anchor, object.anchor.pressedIndex);								
					focusWidget = addCellItem(object, this, inputs[1]);		
					break;
					
				case 1003:
					mode4 = 0;
					selectButton(object.anchor, object.anchor.pressedIndex);								
					if (object.anchor.pressedIndex >= 0)
						focusWidget = addCellItem(object, this, slots6[object.anchor.pressedIndex]);	
					break;				
					
				case 2001:								
					submit(false);
					break;
			
			}
	}

	private void selectButton(Slider button, int index)
	{
		for (int i = 0; i < buttons4.length; i++)
			buttons4[i].pressedIndex = -1;
		button.pressedIndex = index;
	}
	
	public void clearDragWidget()
	{
		super.clearDragWidget();
		
		if (inputs[0] != null)
		{
			// The input goes back to its sortKey position in the player's item array for its rank.
			// Unlike the forge panel, this happens without checking sortKey.
			Player.getInstance().getItems(inputs[0].rank)[inputs[0].sortKey] = inputs[0];
			inputs[0] = null;
		}
	}
	
	public void buildGrids()
	{
		if (inputs[0] != null)
		{
			// Entry 0 is always -1, which pairs with the first caption string. Every later entry
			// holds the id of a component with itemId 8, in the same order as its name in the
			// list.
			optionIndexes.clear();
			optionIndexes.add(Integer.valueOf(-1));
			ScriptArg[] components = inputs[0].getComponents();
			Vector gems = new Vector();
			// A null component array leaves only the first entry.
			for (int i = 0; components != null && i < components.length; i++)
				if (components[i].getItemDef().itemId == 8)
				{
					optionIndexes.add(Integer.valueOf(components[i].toLargeId()));
					gems.add(Game2.getInstance().itemDefs[components[i].toLargeId()].name);

				}
			
			String[] strings = new String[gems.size() + 1];
			strings[0] = Caption.oF;
			for (int i = 0; i < gems.size(); i++)
				strings[i + 1] = (String) gems.get(i);
				
			StringTable table = new StringTable(1004, strings);
			
			int size = strings.length;
			
			// The list shows at most 5 rows: 6 entries give a visible size of 5.
			if (size > 5)
				size = 5; 
				
			selector.setModel(table, size);
			selector.setSelectedIndex(0);
			selector.setDisabled(false);
		}
		else
			selector.setDisabled(true);
	}
	
	private void submit(boolean confirmed)
	{
		try
		{
			// Once a result is set, submitting shows a message and sends nothing. An empty input
			// does the same.
			if (resultSet)
			{
				Game2.getInstance().host.showMessage(Caption.hQ, -1);
				return; 
			}
		
			if (inputs[0] == null)
			{
				Game2.getInstance().host.showMessage(Caption.hR, -65536);
				return; 
			}
			
			if (confirmed)
			{
				Game2.getInstance().host.showConfirm(Util.format(Caption.ia, "" + totalValue), 2001, this);
			}
			else
			{				
					Packet msg = new Packet((byte) -47); 
					msg.writeByte(inputs[0].rank);
					msg.writeShort(inputs[0].sortKey);
					// The third field is the optionIndexes entry looked up the same way
					// startThreads uses it to filter gems.
					msg.writeShort(((Integer) optionIndexes.get(selector.model.size)).intValue());
					msg.enqueue();
			}
		}
		catch (Exception e)
		{
			Util.logError(e);
		}
	}
	
	private GridSlider[] buttons4;
	private Button confirmButton4;

	public ItemList selector;

	public boolean resultSet;
	public Item[] slots6;
	public Item[] inputs;
	
	public int mode4;
	/**
	 * The value shown and confirmed: the summed gem counts, scaled when filtered and capped at
	 * 600. It is reset to 0 whenever the preview is rebuilt.
	 */
	private int totalValue;

	/**
	 * Runs parallel to the selector's strings, and position 0 holds -1.
	 */
	private Vector optionIndexes = new Vector();
	private String label = "";

}
