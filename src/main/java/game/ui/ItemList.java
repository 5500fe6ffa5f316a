/*
 * A drop-down selector over a StringTable. Collapsed, it is one 20-unit row showing the entry at
 * model.size, and a hit opens a Slider listing every string below it (alignment 0) or above it
 * (alignment 1). Picking a row starts a four-tick delay, after which tick copies the slider's
 * pressed index into model.size, collapses the list and may notify the parent. setModel measures
 * and truncates labels and rebuilds any existing slider while keeping its pressed row.
 */
package game.ui;

import java.util.Vector;

public class ItemList extends Component2 {	
	
	public String[] itemLabels;
	public boolean expanded;
	public Slider dropList;
	public int selectedIndex = -1;
	public int rowHeight = 20;
	
	public StringTable model;
	public int alignment;
	public int contentWidth;
	public int contentHeight;
	public int closeTimer;
	public int pageSize;
	
	private boolean notifyOnChange;
	private int maxWidth2;
	private short arrowIcon = 12;

	public ItemList(int x, int y, int maxWidth, int showCount, StringTable model, WidgetContainer owner, int alignment, boolean notifyOnChange) {
		setPosition(x, y);
        parent = owner;
        maxWidth2 = maxWidth;
        this.notifyOnChange = notifyOnChange;
        this.alignment = alignment;
        setModel(model, showCount);
	}
		
	public final void setModel(StringTable model, int showCount) {
		pageSize = showCount;
		// The expanded height holds showCount rows plus the header row and a one-unit gap; with
		// showCount 5 and rows of 20 it is 121.
		contentHeight = showCount * rowHeight + rowHeight + 1;
		this.model = model;
		itemLabels = new String[model.strings.length];
		
		for (int i = 0; i < model.strings.length; i++) {
			int textWidth;
			// contentWidth becomes the widest entry plus 30; it is never lowered here, so it only
			// grows across calls.
			if ((textWidth = TextStyle.measureUnits(TextStyle.style0, model.strings[i])) + 30 > contentWidth) {
				contentWidth = textWidth + 30;
			}
			
			// Entries wider than maxWidth2 - 30 show only their first wrapped line plus an
			// ellipsis in the header, while the open list still draws the full string.
			if (textWidth > maxWidth2 - 30) {
				itemLabels[i] = TextStyle.wrap(TextStyle.style0, model.strings[i], maxWidth2 - 30).firstElement().toString() + "...";
			} else {
				itemLabels[i] = model.strings[i];
			}
		}	
		
		if (contentWidth < maxWidth2) {
			contentWidth = maxWidth2;
		}	
		
		collapse();
		
		// An existing slider is rebuilt for the new entry count, and its old pressed index is
		// carried into model.size so the selection survives.
		if (dropList != null) {
			int oldIndex = dropList.pressedIndex;
			setSize(contentWidth, contentHeight);
			
			if (alignment == 0) {
				dropList = new Slider((byte) 1, 0, 21, width, height - rowHeight - 1, rowHeight, model.strings.length);
			} else if (alignment == 1) {
				dropList = new Slider((byte) 1, 0, 21 - height, width, height - rowHeight - 1, rowHeight, model.strings.length);
			}
			
			model.size = oldIndex;
			dropList.setIndex(model.size);
			dropList.pressedIndex = model.size;
		}
	}
	
	public final void setSelectedIndex(int index) {
		model.size = index;
	}

	@Override
	public void paint(Graphics graphics) {
		if (hidden) {
			return;
		}
		
		short arrowIcon2 = arrowIcon;
		
		IconPainter.drawFrame(graphics, 14, 67, 0, 0, getDisplayWidth() - 18, 20);
		
		if (hasHitArea(0)) {
            graphics.setAlpha(30);
        }
		
		if (alignment == 0) {
			IconPainter.drawIcon(graphics, arrowIcon2, 0, getDisplayWidth(), 2, 24);
		} else if (alignment == 1) {
			IconPainter.drawIcon(graphics, arrowIcon2, 180, getDisplayWidth(), 2, 24);
		}
		
		graphics.reset();
		
		// model.size serves as the selected index; a value outside the string range draws no
		// header text.
		if (model.size >= 0 && model.size < model.strings.length) {
			if (disabled) {
				TextStyle.drawTextAligned(TextStyle.style0, graphics, itemLabels[model.size], 5, 9, 0, -3089954, 0);
			} else {
				TextStyle.drawTextAligned(TextStyle.style0, graphics, itemLabels[model.size], 5, 9, 0, -1, -16777216);
			}
		}
		
		if (expanded) {
			TextureUtil.drawScaledTileAt(graphics, -16, 0, dropList.x, dropList.y, dropList.width, dropList.height);

			paintWith(graphics, dropList);
			
			for (int i = 0; i < model.strings.length; i++) {
				if (dropList.isIndexVisible(i)) {
					// The pressed row gets a highlight tile, and the hovered hitIndex row is drawn
					// one unit further right and down.
					if (i == dropList.pressedIndex) {
						TextureUtil.drawScaledTileAt(graphics, -7, 0, 0, i * dropList.step, dropList.width, dropList.step);
					}

					if (i == dropList.hitIndex) {
						TextStyle.drawTextAligned(TextStyle.style0, graphics, model.strings[i], 6, 1 + i * dropList.step + dropList.step / 2, 0, -1, -11184811);
					} else {
						TextStyle.drawTextAligned(TextStyle.style0, graphics, model.strings[i], 5, i * dropList.step + dropList.step / 2, 0, -1, -11184811);
					}
				}
			}
			
			if (alignment == 0) {
				dropList.paintWithOffset(graphics, -15, dropList.pos - 30);
			}
			
			prepareGraphics(graphics);
		}
	}

	@Override
	public final void tick() {
		if (disabled) {
			return;
		}
		
		if (expanded) {
			dropList.startThreads();
		}
		
		// the picked row is applied once the short close delay runs out
		if (closeTimer > 0) {
			closeTimer--;
			
			// closeTimer counts down from 4; when it reaches 0 the row is committed, and the event
			// carries model.id and the model itself.
			if (closeTimer == 0 && dropList.pressedIndex >= 0) {
				model.size = dropList.pressedIndex;
				collapse();
				
				if (notifyOnChange) {
					parent.dispatchEventFrom(model.id, model, this);
				}
			}
		}
		
	} 
	
	public final void collapse() {
		expanded = false;
		setSize(getDisplayWidth(), 20);
	}	
	
	public final int getDisplayWidth() {
		if (contentWidth > maxWidth2) {
			return maxWidth2;
		} else {
			return contentWidth;
		}
	}

	@Override
	public void handleHit(MapObject area, int x, int y) {
		if (disabled || hidden) {
            return;
        }
		
		// Hits are ignored while a pick is pending, so a second click cannot change the row before
		// it is committed.
		if (closeTimer > 0) {
			return;
		}
		
		try {
			switch (area.kind) {
			case -1002:
				if (area.anchor.pressedIndex >= 0) {
					closeTimer = 4;
				}
				
				AudioManager.getInstance().playClick();
				break;
			case -1001:
				collapse();
				break;
			case -1000:
				expanded = true;
				setSize(contentWidth, contentHeight);
				
				if (dropList == null) {
					if (alignment == 0) {
						dropList = new Slider((byte) 1, 0, 21, width, height - rowHeight - 1, rowHeight, model.strings.length);
					} else if (alignment == 1) {
						dropList = new Slider((byte) 1, 0, 21 - height, width, height - rowHeight - 1, rowHeight, model.strings.length);
					}
				}

				// The slider is recentred on the current selection when its index lies outside the
				// list or more than pageSize / 2 + 1 rows from model.size; with pageSize 6, that
				// means a distance above 4.
				if (dropList.index < 0 || dropList.index >= model.strings.length || dropList.index > model.size + (pageSize / 2 + 1) || dropList.index < model.size - (pageSize / 2 + 1)) {
					dropList.setIndex(model.size);
				}

				dropList.pressedIndex = model.size;
				AudioManager.getInstance().playClick();
				break;
			default:
			}
		} catch (Exception e) {
		}
	}

	@Override
	public final Vector createHitAreas() {
		if (disabled || hidden) {
            return null;
        } else {
			Vector<MapObject> list = new Vector<>();
			
			if (!expanded) {
				list.addElement(new MapObject(-1000, 0, 0, getDisplayWidth(), 20, null, this));
			} else {
				list.addElement(new MapObject(-1001, 0, 0, getDisplayWidth(), 20, null, this));
				// The pick area carries dropList as its anchor, which handleHit reads for the
				// pressed index.
				list.addElement(new MapObject(-1002, dropList.x, dropList.y, dropList.x + dropList.width, dropList.y + dropList.height, dropList, this));
			}

			return list;
		}
	}
	
}
