/*
 * Builds a small dialog of fourteen checkboxes. The first eight switch entries of the shared
 * Settings2.channels byte array on or off. The last six mirror Settings flags, and two of those
 * also drive AudioManager music and sound. The checkbox array is static, so the static
 * loadSettings, resetDefaults and refreshChecks can run with or without a panel and update the
 * most recently built one. Each toggle goes through postEventFrom, which writes the setting,
 * re-syncs every box through refreshChecks and saves the channel array under the "chanels" key
 * that loadSettings reads back.
 */
package game.ui;

import com.tgame.model.Caption;

import java.util.Vector;

public final class ChannelOptionsPanel extends PagedScreen {
        /**
         * Per-index value restored when a channel box is ticked again; resetDefaults fills it with
         * 0..8, so index i comes back as value i.
         */
        public static byte[] defaultChannels;
        /**
         * Shared by all instances; each constructor replaces it, and refreshChecks tolerates it
         * being null or holding null slots.
         */
        private static CheckBox[] checkboxes;

        /**
         * Lays out two columns at x 20 and 135, 18 px apart. Channel rows start at y 25 under the
         * heading drawn at y 15, flag rows at y 100 and 118 under the heading drawn at y 105.
         * loadSettings runs last so the new boxes show the stored state.
         */
        public ChannelOptionsPanel( int mode, GameContext layer ) {
                this.zOrder = 2;

                hasFooter = false;

                setDialogSize( 250, 200 );
                this.layer = layer;

                // Id 2001 is the region kind handleHit treats as reset-to-defaults; the button is
                // moved up 5 px after it is placed.
                Button item = addCenterButton( Caption.fo, 2001 );
                item.setPosition( item.x, item.y - 5 );

                // Each slot index equals the id given to addCheckBox, which is the id
                // postEventFrom receives, so slot, id and switch case must stay aligned.
                checkboxes = new CheckBox[ 14 ];

                // Runs i = 0..6 and places two boxes per pass. Passes 0-2 fill slot i (left) and
                // slot 4+i (right). Pass 3 puts slot 7 on the left and slot 3 on the right. Passes
                // 4-6 fill slot 2i (left) and slot 2i+1 (right); for example i = 5 gives slot 10
                // at (20, 136) and slot 11 at (135, 118).
                for ( int i = 0; i < checkboxes.length / 2; ++i ) {
                        switch ( i ) {
                                case 3:
                                        checkboxes[ 4 + i ] = addCheckBox( 20, 25 + i * 18, Caption.rg[ i ], 4 + i );
                                        checkboxes[ i ] = addCheckBox( 135, 25 + i * 18, Caption.rg[ 4 + i ], i );
                                break;

                                case 4:
                                case 5:
                                        // In the flag group the left box sits one row lower than
                                        // the right one: for i = 4 the left box lands at y 118 and
                                        // the right at y 100.
                                        checkboxes[ i * 2 ] = addCheckBox( 20, 28 + (i + 1) * 18, Caption.rg[ i * 2 ], i * 2 );
                                        checkboxes[ i * 2 + 1] = addCheckBox( 135, 28 + i * 18, Caption.rg[ i * 2 + 1], i * 2 + 1);
                                break;

                                case 6:
                                        checkboxes[ i * 2 ] = addCheckBox( 20, 28 + (i + 1) * 18, Caption.rg[ i * 2 ], i * 2 );
                                        // Slot 12 is still created and stored so refreshChecks and
                                        // postEventFrom can index it, but it is not shown.
                                        checkboxes[ i * 2 ].hidden = true;
                                        checkboxes[ i * 2 +1] = addCheckBox( 135, 28 + i * 18, Caption.rg[ i * 2 + 1], i * 2 + 1 );
                                break;

                                default:
                                        checkboxes[ i ] = addCheckBox( 20, 25 + i * 18, Caption.rg[ i ], i );
                                        checkboxes[ 4 + i ] = addCheckBox( 135, 25 + i * 18, Caption.rg[ 4 + i ], 4 + i );
                                break;
                        }
                }

                // Slot 9 (flag 16) is likewise kept in the array but hidden.
                checkboxes[ 9 ].hidden = true;
                // Syncs the new boxes; loadSettings first resets Settings2.channels to defaults
                // and then reads the file over them.
                loadSettings();
        }

        @Override
        public final void postEvent( int id, Object param ) {
        }

        @Override
        public final void paint( Graphics g ) {
                // Draws two headings: FD above the channel rows and kM at y 105 above the flag
                // rows.
                drawFrameDefault( g, 0, 0, width, height, 80, 55, 56 );
                TextStyle.drawTextSimple( TextStyle.style0, g, Caption.FD, 15, 15, 0, -1 );
                TextStyle.drawTextSimple( TextStyle.style0, g, Caption.kM, 15, 105, 0, -1 );
        }

        @Override
        public final void handleHit( MapObject region, int row, int column ) {
                // Only the centre button's kind 2001 is handled. Flags 16, 20, 21 and 22 get fixed
                // values, then resetDefaults rebuilds the channel array and re-syncs every box,
                // and the result is saved at once.
                switch ( region.kind ) {
                        case 2001:
                                Settings.getInstance().setFlag( 16, false );
                                Settings.getInstance().setFlag( 20, true );
                                Settings.getInstance().setFlag( 21, false );
                                Settings.getInstance().setFlag( 22, false );
                                resetDefaults();
                                saveChannels();
                        break;
                }
        }

        @Override
        public final void postEventFrom( int id, Object param, Widget anchor ) {
                // The id is the checkbox slot. Ids 8-13 map to Settings flags 20, 16, 21, 1, 22
                // and 0 in that order, the same mapping refreshChecks reads back, so both switches
                // must change together.
                switch ( id ) {
                        case 8:
                                CheckBox cb = checkboxes[ id ];
                                Settings.getInstance().setFlag( 20, cb.checked );
		                break;


                        case 9:
                                cb = checkboxes[ id ];
                                Settings.getInstance().setFlag( 16, cb.checked );
		                break;

                        case 10:
                                cb = checkboxes[ id ];
                                Settings.getInstance().setFlag( 21, cb.checked );
                        break;


                        case 11:
                                cb = checkboxes[ id ];
                                // Flag 1 and AudioManager music are set from the same box;
                                // refreshToggles is called so OptionsScreen reflects the new flag.
                                Settings.getInstance().setFlag( 1, cb.checked );
                                OptionsScreen.getInstance().refreshToggles();

                                cb = checkboxes[ id ];
                                AudioManager.getInstance().setMusicEnabled( cb.checked );
                        break;

                        case 12:
                                cb = checkboxes[ id ];
                                Settings.getInstance().setFlag( 22, cb.checked );
                        break;


                        case 13:
                                cb = checkboxes[ id ];
                                Settings.getInstance().setFlag( 0, cb.checked );
                                OptionsScreen.getInstance().refreshToggles();

                                cb = checkboxes[ id ];
                                AudioManager.getInstance().setSoundEnabled( cb.checked );
                        break;

                        default:
                                cb = checkboxes[ id ];
                                // Ids 0-7 land here. A ticked box restores the default value
                                // (equal to the id after resetDefaults) and an unticked one stores
                                // -1, which refreshChecks reads as off. For example, unticking box
                                // 2 sets channels[2] to -1.
                                Settings2.channels[ id ] = cb.checked ? defaultChannels[ id ] : -1;
                        break;
                }

                // Re-syncs every box from the stored state, then saves the channel array even when
                // only a flag changed.
                refreshChecks();
                saveChannels();
        }

        /**
         * Defaults are applied first, so a missing or wrongly sized record leaves the built-in
         * channel set. Any exception is logged and the boxes are still refreshed.
         */
        public static void loadSettings() {
                try {
                        resetDefaults();

                        byte[] data = FileStore.load( "chanels" );
                        // A record is copied byte by byte only when its length matches the current
                        // array, which is nine after resetDefaults.
                        if ( data != null && data.length == Settings2.channels.length ) {
                                for ( int i = 0; i < data.length; ++i ) {
                                        Settings2.channels[ i ] = data[ i ];
                                }
                        }
                } catch ( Exception err ) {
                        Util.logError( err );
                }
                refreshChecks();
        }

        /**
         * Assigns fresh arrays rather than editing in place. By default channels 3-6 are off (-1),
         * and 0-2, 7 and 8 are on, each holding its own index.
         */
        private static void resetDefaults() {
                defaultChannels = new byte[] {
                        0,
                        1,
                        2,
                        3,
                        4,
                        5,
                        6,
                        7,
                        8,
                };
                
                Settings2.channels = new byte[] {
                        0,
                        1,
                        2,
                        -1,
                        -1,
                        -1,
                        -1,
                        7,
                        8,
                };
                refreshChecks();
        }
        
        /**
         * Slots 8-13 read the matching Settings flag, and every other slot reads
         * Settings2.channels[i] >= 0. A null array or null slot is skipped, so this can run when
         * no panel exists, and errors are logged rather than thrown.
         */
        private static void refreshChecks() {
        	try {
	                if ( checkboxes != null ) {
	                        for ( int i = 0; i < checkboxes.length; ++i ) {
	                                if ( checkboxes[ i ] != null ) {
	                                        boolean checked;
	
	                                        switch ( i ) {
	                                                case 8:
	                                                        checked = Settings.getInstance().getFlag( 20 );
							                                checkboxes[ i ].checked = checked;
							                break;
							
	                                                case 9:
	                                                        checked = Settings.getInstance().getFlag( 16 );
							                                checkboxes[ i ].checked = checked;
							                break;
							
	                                                case 10:
	                                                        checked = Settings.getInstance().getFlag( 21 );
							                                checkboxes[ i ].checked = checked;
							                break;
	
	                                                case 11:
	                                                        checked = Settings.getInstance().getFlag( 1 );
							                                checkboxes[ i ].checked = checked;
							                break;

	                                                case 12:
	                                                        checked = Settings.getInstance().getFlag( 22 );
							                                checkboxes[ i ].checked = checked;
							                break;
							
	                                                case 13:
	                                                        checked = Settings.getInstance().getFlag( 0 );
	                                                        checkboxes[ i ].checked = checked;
	                                                break;
	
	                                                default:
	                                                        checked = Settings2.channels[ i ] >= 0;
									                        checkboxes[ i ].checked = checked;
	                                        }
	                                }
	                        }
	                }
	                
        	} catch( Exception err ) {
        		Util.logError( err );
        	}

        }

        /**
         * Writes the whole array under the same "chanels" key loadSettings reads; the two
         * spellings must match for settings to persist.
         */
        private static void saveChannels() {
                FileStore.save( "chanels", Settings2.channels );
        }


        @Override
        public final void startThreads() {
        }

        /**
         * The parent's areas are computed but not used; the result is a single kind-0 region
         * spanning the whole dialog, attached to toolbar.
         */
        @Override
        public final Vector createHitAreas() {
                super.createHitAreas();

                Vector hitAreas = new Vector();
                hitAreas.addElement( new MapObject( 0, 0, 0, width, height, toolbar, this ) );

                return hitAreas;
        }

        private void setDialogSize( int w, int h ) {
                layoutCentered( w, h );
        }
}
