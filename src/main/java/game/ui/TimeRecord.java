/*
 * Holds a time span with its entries, extras, labels and lines; formatRange renders the span as
 * text.
 */
package game.ui;

import com.tgame.model.Caption;

import java.util.Vector;

public final class TimeRecord {
    public Vector entries;
    public Vector extras;
    public String[] labels;
    public String[] lines;
    public long startTime;
    public long endTime;

    public TimeRecord() {
        this.labels = new String[2];
        this.entries = new Vector();
        this.extras = new Vector();
    }

    /**
     * A negative time is left out: with both present it gives start text, " - ", end text; with
     * one present it gives that part alone; with both negative it gives an empty string.
     */
    public final String formatRange(){
        String startText = "";
        String endText = "";
        if(this.startTime >= 0L){
            startText = Caption.mB + Util.formatDuration(this.startTime);
        }

        if(this.endTime >= 0L){
            endText = Caption.mC + Util.formatDuration(this.endTime);
        }

        String resultText = startText;
        if(this.startTime >= 0L && this.endTime >= 0L){
            resultText = resultText + " - ";
        }

        resultText = resultText + endText;
        return resultText;
    }
}
