package game.ui;

import java.util.Vector;

public final class SelectionGroup {
    /** Event id sent by the group's radio buttons. */
    public int id;
    /** Index of the selected option. */
    public int count;
    public Vector options;

    public SelectionGroup(int id) {
        this.options = new Vector();
        this.id = id;
    }

    public SelectionGroup(int id, int selected) {
        this.options = new Vector();
        this.id = id;
        this.count = selected;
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
