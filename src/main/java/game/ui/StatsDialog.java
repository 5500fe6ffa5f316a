/*
 * Popup that shows one Mail: subject, sender and its summary wrapped into a scrolling list. When
 * the mail hasDetails it also shows a column of its positive stats and an item cell for
 * info.extra. The constructor sizes the frame from those stats before placing buttons relative to
 * the final width and height. startThreads, createHitAreas and handleHit then share the buttons
 * and buttonAreas arrays, where buttons[3] exists only for detailed mail. Each button press first
 * removes the dialog from its parent and then acts.
 */
package game.ui;

import com.tgame.model.Caption;

import java.util.Vector;

public final class StatsDialog extends ItemGroup {
        private int mode;

        private Button[] buttons;

        private Slider[] buttonAreas;

        private Slider listBox;

        private Slider portraitArea;

        private String[] lines;
        /**
         * The mail being shown; every method reads it.
         */
        private Mail info;

        public StatsDialog( int column, int row, int mode, WidgetContainer owner, Mail info ) {
                this.mode = mode;
                this.parent = owner;
                this.info = info;

                setPosition( column, row );

                // Each positive stat adds a 15 px row, with one row as the minimum. For example,
                // power and luck alone give ex 30 and a height of 190; mail without details gets
                // 165.
                if ( info.hasDetails() ) {
                        int ex = 0;
                        if ( info.power > 0 ) {
                                ex += 15;
                        }
                        if ( info.defense > 0 ) {
                                ex += 15;
                        }
                        if ( info.agility > 0 ) {
                                ex += 15;
                        }
                        if ( info.luck > 0 ) {
                                ex += 15;
                        }
                        if ( info.experience > 0 ) {
                                ex += 15;
                        }


                        if ( ex < 15 ) {
                                ex = 15;
                        }
                        setSize( 230, 160 + ex );
                } else {
                        setSize( 230, 165 );
                }


                // Buttons are placed after setSize because their coordinates come from width and
                // height. Ids 1000-1003 are the region kinds handleHit switches on.
                buttons = new Button[ 4 ];
                buttons[ 0 ] = new Button( width - 53, height - 26, 0, 0, Caption.JQ, owner, 1000, 7 );
                buttons[ 0 ].setSize( 49, 22 );

                buttons[ 1 ] = new Button( width - 17, 3, 0, 0, "", owner, 1001, 52 );

                buttons[ 2 ] = new Button( width - 104, height - 26, 0, 0, Caption.hM, owner, 1002, 7 );
                buttons[ 2 ].setSize( 49, 22 );

                // The fourth button exists only for detailed mail; otherwise its slot stays null
                // and createHitAreas skips it.
                if ( info.hasDetails() ) {
                        buttons[ 3 ] = new Button( 8, 148, 0, 0, Caption.aN, owner, 1003, 7 );
                        buttons[ 3 ].setSize( 41, 18 );
                }

                buttonAreas = createItems( buttons );


                // The summary is wrapped to the width minus 18 px. The list shows 84 px at 14 px
                // per line, with one entry per wrapped line.
                lines = TextStyle.splitLines( TextStyle.style0, info.summary, width - 18 );
                listBox = new Slider( ( byte ) 1, 2, 40, width - 4, 84, 14, lines.length );


                portraitArea = new Slider( ( byte ) 1, 54, 137, 28, 28, 28, 1 );
        }

        @Override
        public final void paint( Graphics g ) {
                // The current translation is kept and handed to placeAt and paintItems at the end,
                // so the buttons are drawn relative to it.
                int offsetX = g.translateX;
                int offsetY = g.translateY;
                drawFrameDefault( g, 0, 0, width, height, -11, 55, 56 );

                TextStyle.drawText( TextStyle.style0, g, Caption.fq, 50, 12, 1, -6488, -10275328 );
                TextStyle.drawText( TextStyle.style0, g, info.subject, 55, 12, 0, -1, -10275328 );

                TextStyle.drawText( TextStyle.style0, g, Caption.fr, 50, 26, 1, -6488, -10275328 );
                TextStyle.drawText( TextStyle.style0, g, info.sender, 55, 26, 0, -22360, -10275328 );

                if ( info.hasDetails() ) {
                        TextStyle.drawText( TextStyle.style0, g, Caption.fs, 8, 140, 0, -10831436, 0 );
                        // fr starts at 125 and each shown stat adds 15 before drawing, so stats
                        // stack without gaps from y 140; defense and luck alone land at 140 and
                        // 155. The byte passed to drawLabel picks the stat kind.
                        int fr = 125;

                        if ( info.power > 0 ) {
                                TextStyle.drawText( TextStyle.style0, g, Util.formatNumber( info.power ), 90, fr += 15, 0, -1, 0 );
                                drawLabel( g, 90, fr - 2, Util.formatNumber( info.power ), ( byte ) 0 );
                        }
                        if ( info.defense > 0 ) {
                                TextStyle.drawText( TextStyle.style0, g, Util.formatNumber( info.defense ), 90, fr += 15, 0, -1, 0 );
                                drawLabel( g, 90, fr - 2, Util.formatNumber( info.defense ), ( byte ) 1 );
                        }
                        if ( info.agility > 0 ) {
                                TextStyle.drawText( TextStyle.style0, g, Util.formatNumber( info.agility ), 90, fr += 15, 0, -1, 0 );
                                drawLabel( g, 90, fr - 2, Util.formatNumber( info.agility ), ( byte ) 2 );
                        }
                        if ( info.luck > 0 ) {
                                TextStyle.drawText( TextStyle.style0, g, Util.formatNumber( info.luck ), 90, fr += 15, 0, -1, 0 );
                                drawLabel( g, 90, fr - 2, Util.formatNumber( info.luck ), ( byte ) 3 );
                        }
                        if ( info.experience > 0 ) {
                                TextStyle.drawText( TextStyle.style0, g, Util.formatNumber( info.experience ), 90, fr += 15, 0, -1, 0 );
                                drawLabel( g, 90, fr - 2, Util.formatNumber( info.experience ), ( byte ) 6 );
                                
                        }

                        drawItemSlotSimple( g, portraitArea.x, portraitArea.y, info.extra, false );
                }
                // The list frame extends 5 px beyond the listBox area at top and bottom.
                drawFrameDefault( g, 2, listBox.y - 5, width - 4, listBox.height + 10, 3, 55, 56 );
                paintWith( g, listBox );

                for ( int i = 0; i < lines.length; ++i ) {
                        if ( listBox.isIndexVisible( i ) ) {
                                // Only lines the slider reports as visible are drawn.
                                TextStyle.drawText( TextStyle.style0, g, lines[ i ], 10, 7 + i * listBox.step, 0, -1, 0 );
                        }
                }


                prepareGraphics( g );
                placeAt( g, offsetX, offsetY );
                paintItems( g, buttons, offsetX, offsetY );
        }

        /**
         * Starts both sliders, drops the fourth button for mail without details, then syncItems
         * pairs each button with its area.
         */
        @Override
        public final void startThreads() {
                listBox.startThreads();
                portraitArea.startThreads();

                if ( !info.hasDetails() ) {
                        buttons[ 3 ] = null;
                }
                syncItems( buttons, buttonAreas );
        }

        @Override
        public final Vector createHitAreas() {
                Vector hitAreas = new Vector();

                // Skips any pair where either side is null, such as the absent fourth button.
                for ( int i = 0; i < buttonAreas.length; ++i ) {
                        if ( buttonAreas[ i ] == null || buttons[ i ] == null ) {
                                continue;
                        }
                        hitAreas.addElement( buttonAreas[ i ].newRegion( buttons[ i ].id, this ) );
                }

                hitAreas.addElement( listBox.newRegion( 1010, this ) );
                hitAreas.addElement( portraitArea.newRegion( 1011, this ) );
                // A kind-1500 region covering the whole dialog is added last; handleHit ignores it
                // through its default case.
                hitAreas.addElement( new MapObject( 1500, 0, 0, width, height, null, this ) );

                return hitAreas;
        }

        @Override
        public final void handleHit( MapObject region, int row, int column ) {
                switch ( region.kind ) {
                        case 1000:
                                closeDialog();
                                ((MailDialog)parent).replyTo( info );
                        break;
                        
                        case 1001:
                                closeDialog();
                        break;
                        
                        case 1002:
                                closeDialog();
                                openDetail( true );
                        break;
                        
                        case 1003:
                                closeDialog();
                                Mail ref = info;
                                try {
                                        if ( ref.hasDetails() ) {
                                                // Sends packet type 95 carrying the mail id as a
                                                // short; any exception while building or queuing it
                                                // is ignored.
                                                Packet packet = new Packet( ( byte ) 95 );
                                                packet.writeShort( ref.id );
                                                packet.enqueue();
                                        }

                                } catch ( Exception err ) {
                                }
                        break;

                        case 1011:
                                Slider anchor = region.anchor;
                                // Opens an item icon 68 px above the portrait cell and hands it to
                                // the parent as its focused widget.
                                parent.focusWidget = addItemIcon( parent, anchor.x, anchor.y - 68, 28, info.extra );
                        break;


                        // 2002 is the id given to showConfirm in openDetail(true), so a
                        // confirmation leads here and runs openDetail(false).
                        case 2002:
                                openDetail( false );
                        break;

                        default:
                        break;
                }
        }

        /**
         * Detailed mail only gets a message through the host. Otherwise, submit true asks for
         * confirmation, and submit false puts the mail into a one-element list passed to
         * MailDialog.sortByPosition. Exceptions are dropped.
         */
        private void openDetail( boolean submit ) {
                try {
                        if ( info.hasDetails() ) {
                                Game2 gameLayer = Game2.getInstance();
                                gameLayer.host.showMessage( Caption.ft, 0xFFFF0000 );
                        } else {
                                if ( submit ) {
                                        Game2 gameLayer = Game2.getInstance();
                                        gameLayer.host.showConfirm( Caption.fu, 2002, this );
                                } else {
                                        Vector list = new Vector();
                                        list.add( info );
                                        MailDialog.sortByPosition( list );
                                }
                        }

                } catch ( Exception err ) {
                }
        }

        /**
         * Removes this dialog from its parent container.
         */
        public final void closeDialog() {
                parent.removeChild( this );
        }



}
