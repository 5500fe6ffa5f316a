/*
 * Text viewer centred on screen. The text is split on CRLF into lines drawn 12 px apart inside a
 * list slider, under a centred title and a divider line, with a close button in the top-right
 * corner. Clicks on that button (kind 1000 vs 1001) remove the dialog from its parent, while list
 * and background clicks are absorbed. startThreads advances both sliders and shows the button
 * pressed while its slider reports a hit.
 */
package game.ui;

import java.util.Vector;

public final class TextListDialog extends ItemGroup {

	//~ Instance fields ------------------------------------------------------------------------------------------------
private Slider listView;
private Slider scrollBar;
private Vector lines;
private Button inputField;
private String title;

	//~ Constructors ---------------------------------------------------------------------------------------------------

public TextListDialog(int x, int y, WidgetContainer parentContainer, String text, String titleText) {
        title = titleText;
        setSize(240, 155);
        // The position is converted into parentContainer coordinates so the dialog lands at the
        // screen centre.
        setPosition(Game2.getInstance().screenWidth / 2 - width / 2 - parentContainer.x, Game2.getInstance().screenHeight / 2 - height / 2 - parentContainer.y);
        parent = parentContainer;
        // The close button sits 19 px from the right edge with id 1001; scrollBar shares its
        // bounds so it tracks presses there.
        inputField = new Button(width - 19, 5, 0, 0, "", parentContainer, 1001, 52);
        lines = new Vector();
        // Both sliders are built here so the fields are set, then setText rebuilds them with the
        // real line count.
        listView = new Slider((byte) 1, 5, 30, width - 10, 120, 12, lines.size());
        scrollBar = new Slider((byte) 1, inputField.x, inputField.y, inputField.width, inputField.height, inputField.height, 1);
        setText(text);
    }

	//~ Methods --------------------------------------------------------------------------------------------------------

private void setText(String text) {
try {
// Only CRLF separates lines, so a lone LF stays inside a line; any exception is only logged.
String[] parts = text.split("\r\n");
lines.clear();
for (int i = 0; i < parts.length; i++) {
lines.addElement(parts[i]);
}
listView = new Slider((byte) 1, 5, 30, width - 10, 120, 12, lines.size());
scrollBar = new Slider((byte) 1, inputField.x, inputField.y, inputField.width, inputField.height, inputField.height, 1);
} catch (Exception e) {
Util.logError(e);
}
}

@Override
public final Vector createHitAreas() {
Vector areas = new Vector();
areas.addElement(new MapObject(1000, listView.x, listView.y, listView.x + listView.width, listView.y + listView.height, listView, this));
areas.addElement(new MapObject(1001, scrollBar.x, scrollBar.y, scrollBar.x + scrollBar.width, scrollBar.y + scrollBar.height, scrollBar, this));
// A full-size area of kind 1000 catches clicks anywhere on the dialog, and handleHit ignores them.
areas.addElement(new MapObject(1000, 0, 0, width, height, null, this));
return areas;
}

@Override
public final void paint(Graphics g) {
// The saved translation lets the close button be drawn at its own offset and the origin be
// restored afterwards.
int ox = g.translateX;
int oy = g.translateY;
drawFrameDefault(g, 0, 0, width, height, -11, 55, 56);
g.setColor(16577687);
g.fillRect(3, 25, width - 3, 1);
TextStyle.drawTextAligned(TextStyle.style2, g, title, width / 2, 13, 2, -2560, -16777216);
paintWith(g, listView);
int i = 0;
while (i < lines.size()) {
// Only lines the list slider reports as visible are drawn, at y = 6 + 12*i, so the third line
// lands at 30.
if (listView.isIndexVisible(i)) {
        TextStyle.drawTextSimple(TextStyle.style0, g, lines.elementAt(i).toString(), 5, 6 + i * 12, 0, -1);
    }
    i++;
}
prepareGraphics(g);
placeAt(g, ox, oy);
g.translate(inputField.x, inputField.y);
inputField.paint(g);
placeAt(g, ox, oy);
}

@Override
public final void startThreads() {
listView.startThreads();
scrollBar.startThreads();
// The button shows as selected while scrollBar reports a hit index.
if (scrollBar.hitIndex != -1) {
      inputField.selected = true;
      return;
}
inputField.selected = false;
}

@Override
public final void handleHit(MapObject hit, int x, int y) {
switch (hit.kind) {
case 1000:
      return;
case 1001:
      parent.removeChild(this);
      break;
default:
      break;
}
}

}
