/*
 * Groups radio buttons and finds the selected one by scanning options in order.
 */
package game.ui;

import java.util.Vector;

public final class SelectionGroup {
    /** Event id sent by the group's radio buttons. */
    public int index;
    /** Index of the selected option. */
    public int count;
    /**
     * Must hold only RadioButton objects, since findSelected casts each one; findSelected returns
     * the first selected position, or -1 when none is selected or the list is empty.
     */
    public Vector options;

    public SelectionGroup(int index) {
        this.options = new Vector();
        this.index = index;
    }

    public SelectionGroup(int index, int count) {
        this.options = new Vector();
        this.index = index;
        this.count = count;
    }

    public final int findSelected(){
        int index = 0;

        while(true){
            if(index >= this.options.size()){
                return -1;
            }

            RadioButton button = (RadioButton)this.options.elementAt(index);
            if(button.selected){
                return index;
            }

            ++index;
        }
    }
}
