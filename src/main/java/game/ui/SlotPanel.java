/*
 * Shows equipment slots on tab 1 of an item grid menu. A side list chooses between two loadouts,
 * Player equipped and altEquipped, picked by listPanel.content.size being 0 or 1, and five slider
 * grids lay out sixteen slots next to the player's sprite. paint, createHitAreas, handleHit and
 * getItemsFor all read that same value to choose both the grid set and the item array. The slot
 * mapping is left column for even slots 0-8, right column for odd slots 1-9, bottom strip for
 * 10-13 and two single cells for 14 and 15, and it must stay identical in paintSlots and
 * handleHit. selectButton keeps a single pressed cell across all grids.
 */
package game.ui;

import com.tgame.model.Caption;

import java.util.Vector;

public class SlotPanel extends ItemGridMenu {
        /**
         * Side length of one slot cell in pixels; every grid offset in the constructor is a
         * multiple of it.
         */
        private int cellSize = 32;

        /**
         * Its content.size selects the loadout: 0 picks equipped and 1 picks altEquipped. Any
         * other value paints no slots and adds no slot regions.
         */
        private ListPanel2 listPanel;

        /**
         * Indexed [loadout][grid]. The outer array has Caption.qr.length entries but only rows 0
         * and 1 are filled, and selectButton skips null rows.
         */
        private GridSlider[][] grids;


        public SlotPanel( GameContext layer, String[] tabsTitle ) {
                super( layer, tabsTitle );

                StringTable table = new StringTable( 500 );
                table.strings = Caption.rW;
                // Captions come from Caption.rW, and the slot grids are placed from this list's
                // right edge.
                listPanel = new ListPanel2( table, width,
                                1, getHeaderHeight() - 3, 87, getViewHeight() + 6, 33, this );
                // Origin of the slot layout: 8 px right of the list and 11 px below the header,
                // shifted by half of Game2's extraWidth and extraHeight.
                int x = listPanel.getRight() + 8 + Game2.getInstance().extraWidth / 2;
                int y =  getHeaderHeight()+ 8 + 3 +  Game2.getInstance().extraHeight / 2;

                grids = new GridSlider[ Caption.qr.length ][];

                // Grid 0 is the left column of five cells down from the origin, and grid 1 is the
                // right column 160 px across. Grid 2 is a four-cell row at y + 128 starting one
                // cell in. Grids 3 and 4 are single cells at y + 96 above the row's first and last
                // cells (x + 32 and x + 128). Grid index i becomes region kind 1010 + i in
                // createHitAreas.
                grids[ 0 ] = new GridSlider[ 5 ];
                grids[ 0 ][ 0 ] = new GridSlider( ( byte ) 1, x, y, cellSize, cellSize * 5, cellSize, 5, 1 );
                grids[ 0 ][ 1 ] = new GridSlider( ( byte ) 1, x + 160, y, cellSize, cellSize * 5, cellSize, 5, 1 );
                grids[ 0 ][ 2 ] = new GridSlider( ( byte ) 1, x + cellSize, y + cellSize * 4, cellSize * 4, cellSize, cellSize, 1, 4 );
                grids[ 0 ][ 3 ] = new GridSlider( ( byte ) 1, x + cellSize, y + cellSize * 3, cellSize, cellSize, cellSize, 1, 1 );
                grids[ 0 ][ 4 ] = new GridSlider( ( byte ) 1, x +  cellSize * 4, y  + cellSize * 3, cellSize, cellSize, cellSize, 1, 1 );

                // Loadout 1 uses the same geometry but separate slider objects, each with its own
                // pressedIndex.
                grids[ 1 ] = new GridSlider[ 5 ];
                grids[ 1 ][ 0 ] = new GridSlider( ( byte ) 1, x, y, cellSize, cellSize * 5, cellSize, 5, 1 );
                grids[ 1 ][ 1 ] = new GridSlider( ( byte ) 1, x + 160, y, cellSize, cellSize * 5, cellSize, 5, 1 );
                grids[ 1 ][ 2 ] = new GridSlider( ( byte ) 1, x + cellSize, y + cellSize * 4, cellSize * 4, cellSize, cellSize, 1, 4 );
                grids[ 1 ][ 3 ] = new GridSlider( ( byte ) 1, x + cellSize, y + cellSize * 3, cellSize, cellSize, cellSize, 1, 1 );
                grids[ 1 ][ 4 ] = new GridSlider( ( byte ) 1, x +  cellSize * 4, y  + cellSize * 3, cellSize, cellSize, cellSize, 1, 1 );
        }

        @Override
        public void paint( Graphics g ) {
                try {
                        super.paint( g );

                        // Only tab 1 draws anything beyond the super call.
                        switch ( getSelectedIndex() ) {
                                case 1:
                                        listPanel.draw( g, 61 );
                                        listPanel.placeAt( g, x, y );

                                        // The selector decides which array's items are drawn into
                                        // the shared layout.
                                        switch ( listPanel.content.size ) {
                                                case 0:
                                                        paintSlots( g, Player.getInstance().equipped );
                                                break;
                                                case 1:
                                                        paintSlots( g, Player.getInstance().altEquipped );
                                                break;
                                        }
                                break;
                        }

                } catch ( Exception err ) {
                        // An exception while painting is logged instead of propagating out of
                        // paint.
                        Util.logError( err );
                }
        }

        @Override
        public Vector createHitAreas() {
                // Slot regions are appended to the parent's list; on tab 1 the list's selected
                // region is added first.
                Vector hitAreas = super.createHitAreas();

                switch ( getSelectedIndex() ) {
                        case 1:
                                hitAreas.addElement( listPanel.getSelected() );


                                switch ( listPanel.content.size ) {
                                        case 0:
                                        case 1:
                                                // Grid i of the active loadout becomes kind 1010 +
                                                // i, giving 1010-1014, the kinds handleHit switches
                                                // on.
                                                for ( int i = 0; i < grids[ listPanel.content.size ].length; ++i ) {
                                                        hitAreas.addElement( grids[ listPanel.content.size ][ i ].newRegion( 1010 + i, this ) );
                                                }
                                        break;

                                }
                        break;
                }
                return hitAreas;
        }

        @Override
        public void handleHit( MapObject region, int row, int column ) {
                try {
                        // The parent handles its own regions first; this method then acts only on
                        // tab 1.
                        super.handleHit( region, row, column );
                        Slider anchor;

                        Item[] primary;
                        switch ( getSelectedIndex() ) {
                                case 1:
                                        primary = Player.getInstance().equipped;
                                        // Must use the same selector createHitAreas and paint
                                        // used, or a press would open a slot from the other
                                        // loadout.
                                        if ( listPanel.content.size == 1 ) {
                                                primary = Player.getInstance().altEquipped;
                                        }

                                        switch ( region.kind ) {
                                                // Kind 500 is a press on the side list; a negative
                                                // pressedIndex means no row was hit.
                                                case 500:
                                                        if ( region.anchor.pressedIndex >= 0 ) {
                                                                listPanel.select( region.anchor.pressedIndex );
                                                        }
                                                break;

                                                case 1010:
                                                        anchor = region.anchor;

                                                        // The highlight moves to this cell before the popup
                                                        // opens, so paintSlots draws it as selected.
                                                        selectButton( anchor, anchor.pressedIndex );

                                                        // Left column row r holds slot 2r; for example a
                                                        // press on row 3 opens primary[6]. The popup becomes
                                                        // focusWidget.
                                                        switch ( anchor.pressedIndex ) {
                                                                case 0:
                                                                        focusWidget = addCellItem( region, this, primary[ 0 ] );
                                                                break;
                                                                case 1:
                                                                        focusWidget = addCellItem( region, this, primary[ 2 ] );
                                                                break;
                                                                case 2:
                                                                        focusWidget = addCellItem( region, this, primary[ 4 ] );
                                                                break;
                                                                case 3:
                                                                        focusWidget = addCellItem( region, this, primary[ 6 ] );
                                                                break;
                                                                case 4:
                                                                        focusWidget = addCellItem( region, this, primary[ 8 ] );
                                                                break;
                                                        }
                                                break;
                                                case 1011:
                                                        anchor = region.anchor;

                                                        selectButton( anchor, anchor.pressedIndex );

                                                        // Right column row r holds slot 2r + 1; for example
                                                        // row 2 opens primary[5].
                                                        switch ( anchor.pressedIndex ) {
                                                                case 0:
                                                                        focusWidget = addCellItem( region, this, primary[ 1 ] );
                                                                break;
                                                                case 1:
                                                                        focusWidget = addCellItem( region, this, primary[ 3 ] );
                                                                break;
                                                                case 2:
                                                                        focusWidget = addCellItem( region, this, primary[ 5 ] );
                                                                break;
                                                                case 3:
                                                                        focusWidget = addCellItem( region, this, primary[ 7 ] );
                                                                break;
                                                                case 4:
                                                                        focusWidget = addCellItem( region, this, primary[ 9 ] );
                                                                break;
                                                        }
                                                break;
                                                case 1012:
                                                        anchor = region.anchor;

                                                        selectButton( anchor, anchor.pressedIndex );
                                                        // Bottom strip cell c holds slot 10 + c.
                                                        switch ( anchor.pressedIndex ) {
                                                                case 0:
                                                                        focusWidget = addCellItem( region, this, primary[ 10 ] );
                                                                break;
                                                                case 1:
                                                                        focusWidget = addCellItem( region, this, primary[ 11 ] );
                                                                break;
                                                                case 2:
                                                                        focusWidget = addCellItem( region, this, primary[ 12 ] );
                                                                break;
                                                                case 3:
                                                                        focusWidget = addCellItem( region, this, primary[ 13 ] );
                                                                break;
                                                        }
                                                break;
                                                case 1013:
                                                        anchor = region.anchor;

                                                        selectButton( anchor, anchor.pressedIndex );
                                                        // The two single cells hold slots 14 and 15.
                                                        focusWidget = addCellItem( region, this, primary[ 14 ] );
                                                break;
                                                case 1014:
                                                        anchor = region.anchor;

                                                        selectButton( anchor, anchor.pressedIndex );
                                                        focusWidget = addCellItem( region, this, primary[ 15 ] );
                                                break;
                                        }
                                break;
                        }

                } catch ( Exception err ) {
                        Util.logError( err );
                }
        }

        /**
         * Draws all sixteen slots with the same index mapping handleHit uses, highlighting a cell
         * when its row equals the grid's pressedIndex. It then draws the player's sprite and name
         * built from the same items. Slots may hold null items.
         */
        private void paintSlots( Graphics g, Item[] items ) {
                try {
                        Item item = null;

                        // left column holds the even slots, right column the odd ones
                        for ( int i = 0; i < grids[ listPanel.content.size ][ 0 ].count; ++i ) {
                                switch ( i ) {
                                        case 0:
                                                item = items[ 0 ];
                                        break;
                                        case 1:
                                                item = items[ 2 ];
                                        break;
                                        case 2:
                                                item = items[ 4 ];
                                        break;
                                        case 3:
                                                item = items[ 6 ];
                                        break;
                                        case 4:
                                                item = items[ 8 ];
                                        break;
                                }
                                // Cells step down by the grid's step, and each label comes from
                                // Caption.qj by row.
                                drawItemSlotLabel( g, grids[ listPanel.content.size ][ 0 ].x, grids[ listPanel.content.size ][ 0 ].y + i * grids[ listPanel.content.size ][ 0 ].step, item, i == grids[ listPanel.content.size ][ 0 ].pressedIndex, Caption.qj[ i ] );
                        }
                        
                        for ( int i = 0; i < grids[ listPanel.content.size ][ 1 ].count; ++i ) {
                                switch ( i ) {
                                        case 0:
                                                item = items[ 1 ];
                                        break;
                                        case 1:
                                                item = items[ 3 ];
                                        break;
                                        case 2:
                                                item = items[ 5 ];
                                        break;
                                        case 3:
                                                item = items[ 7 ];
                                        break;
                                        case 4:
                                                item = items[ 9 ];
                                        break;
                                }
                                // Same as the left column, one slot higher, with labels from
                                // Caption.qk.
                                drawItemSlotLabel( g, grids[ listPanel.content.size ][ 1 ].x, grids[ listPanel.content.size ][ 1 ].y + i * grids[ listPanel.content.size ][ 1 ].step, item, i == grids[ listPanel.content.size ][ 1 ].pressedIndex, Caption.qk[ i ] );
                        }

                        // The bottom strip is horizontal, so this loop steps x by cellSize instead
                        // of y.
                        for ( int i = 0; i < grids[ listPanel.content.size ][ 2 ].rows; ++i ) {
                                switch ( i ) {
                                        case 0:
                                                item = items[ 10 ];
                                        break;
                                        case 1:
                                                item = items[ 11 ];
                                        break;
                                        case 2:
                                                item = items[ 12 ];
                                        break;
                                        case 3:
                                                item = items[ 13 ];
                                        break;
                                }
                                drawItemSlotLabel( g, grids[ listPanel.content.size ][ 2 ].x + i * cellSize, grids[ listPanel.content.size ][ 2 ].y, item, i == grids[ listPanel.content.size ][ 2 ].pressedIndex, Caption.ql[ i ] );
                        }

                        // A single-cell grid counts as pressed when its pressedIndex is 0.
                        drawItemSlotLabel( g, grids[ listPanel.content.size ][ 3 ].x, grids[ listPanel.content.size ][ 3 ].y, items[ 14 ], grids[ listPanel.content.size ][ 3 ].pressedIndex == 0, Caption.rj[ 0 ] );

                        drawItemSlotLabel( g, grids[ listPanel.content.size ][ 4 ].x, grids[ listPanel.content.size ][ 4 ].y, items[ 15 ], grids[ listPanel.content.size ][ 4 ].pressedIndex == 0, Caption.rj[ 1 ] );

                        // Appearance comes from collectEffects over the drawn array, so each
                        // loadout previews its own look. (tick / 8) % 2 flips between 0 and 1
                        // every eight ticks: ticks 0-7 give 0 and ticks 8-15 give 1.
                        Player.getInstance().drawSprite( g, 190, 120, Player.getInstance().collectEffects( items, false ), ( Game2.getInstance().tick / 8 ) % 2, ( Game2.getInstance().tick / 8 ) % 2, false );
                        Player.getInstance().drawName( g, 190, 68, 2 );

                } catch ( Exception err ) {
                        Util.logError( err );
                }
        }

        /**
         * Clears pressedIndex on every grid of both loadouts before setting the anchor's, so only
         * the anchor can show pressed afterwards. Null rows and cells are skipped.
         */
        private void selectButton( Slider anchor, int index ) {
                for ( int i = 0; i < grids.length; ++i ) {
                        if ( grids[ i ] != null ) {
                                for ( int j = 0; j < grids[ i ].length; ++j ) {
                                        if ( grids[ i ][ j ] != null ) {
                                                grids[ i ][ j ].pressedIndex = -1;
                                        }
                                }
                        }
                }
                anchor.pressedIndex = index;
        }

        /**
         * Same selector that paint and handleHit read directly.
         */
        private int currentMode() {
                return listPanel.content.size;
        }

        /**
         * Returns the array an item should go into and tags the item. On tab 1 it returns the
         * active loadout and sets rank 2 for equipped or 3 for altEquipped. Otherwise it returns
         * the inventory, setting rank 0 only on the last tab and leaving rank unchanged on other
         * tabs. The passed item is modified.
         */
        public final Item[] getItemsFor( Item item ) {
                Item[] items = Player.getInstance().inventory;

                if ( getSelectedIndex() == 1 ) {
                        if ( currentMode() == 0 ) {
                                items = Player.getInstance().equipped;
                                item.rank = 2;
                        } else {
                                items = Player.getInstance().altEquipped;
                                item.rank = 3;
                        }

                        // Every occupied slot of the loadout gets the incoming item's type tier as
                        // its sortKey; empty slots are skipped.
                        for ( int i = 0; i < items.length; ++i ) {
                                if ( items[ i ] != null ) {
                                        items[ i ].sortKey = item.getType().tier;
                                }
                        }
                } else {
                        if ( getSelectedIndex() == getLastIndex() ) {
                                item.rank = 0;
                        }
                }
                return items;
        }

        /**
         * Tab 1 reports mode 0 whatever the parent would return.
         */
        @Override
        public final int getMode() {
                if ( getSelectedIndex() == 1 ) {
                        return 0;
                }
                return super.getMode();
        }


}
