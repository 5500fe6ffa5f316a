/*
 * A two-tab slot panel built around one input item and a 20-cell result grid. The second tab lists
 * the inventory items for which isUpgraded is true, and the player picks one into inputs[0]. On
 * the first tab, every startThreads call rebuilds slots5 from results if the server has filled
 * them. Otherwise it builds slots5 from the input's own components. A hit on the confirm button
 * opens a confirmation dialog registered as kind 2001, and the hit that follows sends packet -51.
 * pending2 marks a submission still waiting. While it is set the grid is left empty, and the next
 * tab change drops the input.
 */
package game.ui;

import com.tgame.model.Caption;

import java.util.Vector;

public final class ForgeWindow extends SlotPanel
{
	public Projectile dragItem;
	
	public ForgeWindow(GameContext context)
	{	
		super(context, new String[] { Caption.qO[8], Caption.pZ });
		
		this.inputs = new Item[1];
		this.slots5 = new Item[20];
		
		buttons3 = new GridSlider[3];
		// buttons3[0] is the input slot and buttons3[2] is the result grid. buttons3[1] is laid
		// out and ticked but gets no hit area.
		buttons3[0] = new GridSlider((byte) 1, 202, getHeaderHeight() + 20, 30, 30, 30, 1, 1);   
		buttons3[1] = new GridSlider((byte) 1, 242, getHeaderHeight() + 20, 30, 30, 30, 1, 1);   
		buttons3[2] = new GridSlider((byte) 0, 14, getHeaderHeight() + 20, 128, 160, 32, 5, 4);   
	
		confirmButton3 = addButton(width - 70, height - 33, Caption.uy, this, 0, -8);		
		addToSection(confirmButton3, 0);
		
	}
	
	public void refreshSlots()
	{
		// Matching items are packed at the front of the array, and the unused cells at the end
		// stay null.
		slots = new Item[Player.getInstance().inventory.length];
		int slotsFilled = 0;
		for (int i = 0; i < Player.getInstance().inventory.length; i++)
			if (Player.getInstance().inventory[i] != null && Player.getInstance().inventory[i].isUpgraded())
				slots[slotsFilled++] = Player.getInstance().inventory[i];		
	}	
	
	public void setSelectedIndex(int index)
	{
		super.setSelectedIndex(index);	
		// When a submission is pending, changing tabs drops the input without returning it to the
		// inventory. After that the flag is cleared.
		if (pending2)
			inputs[0] = null;
		pending2 = false;
	}
	
	public void startThreads()
	{	
		super.startThreads();
		
		if (getSelectedIndex() == 0)
		{	
			// The grid is cleared on every tick. Anything shown afterwards is rebuilt from the
			// current state.
			for (int i = 0; i < slots5.length; i++)
				slots5[i] = null;
			
			if (!pending2)
			{
				if (inputs[0] != null)
				{
					if (results != null)
					{
						for (int i = 0; i < results.length; i++)
						{
							// Results the server has supplied take priority over the local
							// preview. They are copied in order and flagged isBundle.
							slots5[i] = results[i];
							slots5[i].isBundle = true;
						}
					}
					else
					{
						// Without results, the first cell shows the input item itself. Each later
						// cell is filled from one component of the input whose definition has
						// itemId 14.
						slots5[0] =  new Item(inputs[0].itemId); 
						ScriptArg[] components = inputs[0].getComponents();
						if (components != null)
							for (int i = 0; i < components.length; i++)
								if (components[i].getItemDef().itemId == 14)
									for (int j = 0; j < slots5.length; j++)
									{
										if (slots5[j] == null)
										{
											// The definition is found by comparing names after
											// trimming and lowercasing them. If no name matches,
											// the empty cell stays null, and the break below still
											// stops the search for this component.
											for (int n = 0; n < Game2.getInstance().itemDefs.length; n++)
												if (Game2.getInstance().itemDefs[n].name.trim().toLowerCase().equals(components[i].getItemDef().name.trim().toLowerCase()))
												{
													slots5[j] = new Item(Game2.getInstance().itemDefs[n].itemCode); 
													slots5[j].isBundle = true;
													break;
												}
											break;
										}
									}
									
					}
				}
				else
					results = null;
			}
			
			for (int i = 0; i < buttons3.length; i++)
				buttons3[i].startThreads();
		}
		else
			refreshSlots();

		// The drag animation is advanced every tick and released once it expires.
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
			TextStyle.drawTextAligned(TextStyle.style0, g, Caption.na, 14, getHeaderHeight() + 9, 0, -10831436, -16777216);
			
			// tick / 3 % 3 moves the arrow back by 0, 1 or 2 pixels, giving a three-step wobble.
			IconPainter.drawIcon(g, 95, -360, buttons3[0].x - 40 - Game2.getInstance().tick / 3 % 3, getHeaderHeight() + 25, 20);
			// info
			if (pending2)
			{
				// Blinks: the text shows only while tick % 20 is between 13 and 19, which is 7 of
				// every 20 ticks.
				if (Game2.getInstance().tick % 20 > 12)
					TextStyle.drawTextAligned(TextStyle.style0, g, Caption.ne, 149, getHeaderHeight() + 108, 0, -2560, -16777216);
			}
			else
				TextStyle.drawTextAligned(TextStyle.style0, g, Caption.nf, 149, getHeaderHeight() + 68, 0, -30976, -16777216);

			// Draw main slots
			drawItemSlotLabel(g, buttons3[0].x, buttons3[0].y, inputs[0], buttons3[0].pressedIndex >= 0, Caption.rj[0]);
			
			// Grids
			paintWith(g, buttons3[2]);			
			for (int i = 0; i < buttons3[2].count; i++)
				for (int j = 0; j < buttons3[2].rows; j++)
					drawItemSlotNoBorderLabel(g, j * buttons3[2].step, i * buttons3[2].step, slots5[(i * buttons3[2].rows) + j], (i * buttons3[2].count) + j == buttons3[2].pressedIndex, "");
			
			prepareGraphics(g);

			if (dragItem != null)
				dragItem.drawAt(g, buttons3[0].x + buttons3[0].step / 2, buttons3[0].y + buttons3[0].step/2);
		}
	}
	
	public Vector createHitAreas() 
	{
		Vector hotspotList = super.createHitAreas();
		if (getSelectedIndex() == 0)
		{
			// Grids
			for (int i = 0; i < buttons3.length; i++)
				if (i != 1)
					hotspotList.addElement(buttons3[i].newRegion(1001 + i, this));
		}
		
		return hotspotList;
	}
	
	public void handleHit(MapObject object, int mx, int my)
	{
		// Confirming on the last tab first sends the held inputs back to the inventory.
		if ((getSelectedIndex() == getLastIndex()) && (object.kind == 0))
			clearDragWidget();
	
		super.handleHit(object, mx, my);
		if (getSelectedIndex() == 0)
			switch (object.kind)
			{
				case 0:
					submit(true);
					break;
			
				case 1001:
					// With no input chosen, the player is sent to tab index 2 and shown a message
					// instead of getting a selection.
					if (inputs[0] == null)
					{
						setSelectedIndex(2);	
						Game2.getInstance().host.showMessage(Caption.nc, -1);
						return; 
					}
					mode3 = 1;
					selectButton(object.anchor, object.anchor.pressedIndex);
					focusWidget = addCellItem(object, this, inputs[0]);
					break;
					
				case 1002:
					mode3 = 0;
					selectButton(object.anchor, object.anchor.pressedIndex);								
					focusWidget = addCellItem(object, this, inputs[1]);							
					break;
					
				case 1003:
					mode3 = 0;
					selectButton(object.anchor, object.anchor.pressedIndex);								
					// Here the index is split into rows of 5 but the slot is read with rows of 4.
					// For example, pressedIndex 7 gives row 1, col 2, and slot 6.
					int row = object.anchor.pressedIndex / 5;
					int col = object.anchor.pressedIndex % 5;
					focusWidget = addCellItemChecked(object, this, slots5[(row * 4) + col]);	
					break;
					
					
				case 2001:								
					submit(false);
					break;
			}
		}
	
	private void selectButton(Slider button, int index)
	{
		for (int i = 0; i < buttons3.length; i++)
			buttons3[i].pressedIndex = -1;
		button.pressedIndex = index;
	}
	
	public void clearDragWidget()
	{
		super.clearDragWidget();
		// An input goes back to its own place in the player's item array for its rank. An input
		// with a negative sortKey has no such place, so it stays in the slot.
		for (int i = 0; i < inputs.length; i++)
		{
			if (inputs[i] != null && inputs[i].sortKey >= 0)
			{
				Player.getInstance().getItems(inputs[i].rank)[inputs[i].sortKey] = inputs[i];
				inputs[i] = null;
			}
		}
	}
	
	private void submit(boolean confirmed)
	{
		try
		{
			// An input is required, and its level must be above zero. Otherwise an error message
			// is shown and nothing is sent.
			if (inputs[0] == null || inputs[0].level <= 0)
			{
				Game2.getInstance().host.showMessage(Caption.na, -65536);
				return;
			}
			
			if (confirmed)
				Game2.getInstance().host.showConfirm(Caption.nb, 2001, this);
			else
			{
					Packet msg = new Packet((byte) -51); 
					msg.writeByte(inputs[0].rank);
					msg.writeShort(inputs[0].sortKey);
					msg.enqueue();
			}
		}
		catch (Exception e)
		{
			Util.logError(e);
		}
	}
	
	/**
	 * Sends packet -52 with the same rank and sortKey layout as the submit packet. Any exception
	 * is dropped silently, including the one raised when no input is set, and in that case nothing
	 * is queued.
	 */
	public void forgeWindowRequest()
	{
		try
		{
			Packet msg = new Packet((byte) -52); 
			msg.writeByte(inputs[0].rank);
			msg.writeShort(inputs[0].sortKey); 
			msg.enqueue();
		}
		catch (Exception e)
		{
		}
	}
	
	private Button confirmButton3;
	private GridSlider[] buttons3;
	/**
	 * Items supplied from outside. When this field is non-null, startThreads shows it in the grid
	 * instead of the local preview. It is cleared whenever the input slot is empty.
	 */
	public Item[] results;
	public Item[] inputs, slots5;
	/**
	 * Set to 1 when the input slot was last picked and to 0 for any other cell.
	 */
	public int mode3;
	public boolean pending2;
}
