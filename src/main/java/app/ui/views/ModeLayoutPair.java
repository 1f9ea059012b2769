/*
 * Pairs a LinearLayout and an ImageView with an int mode; every path stores both views unchanged,
 * so the mode value does not affect which views are kept.
 */
package app.ui.views;

import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;

public final class ModeLayoutPair {
    public final LinearLayout layout;
    public final int mode;
    public final ImageView icon;
    public ModeLayoutPair(LinearLayout layout, ImageView icon, int mode) {
        this.mode=mode;

        // Each branch, default included, assigns both final fields, as Java's definite-assignment
        // rule requires.
        switch (mode){
            case 1->{
                this.layout = layout;
                this.icon = icon;
            }
            case 2->{
                this.layout = layout;
                this.icon = icon;
            }
            default->{
                this.layout = layout;
                this.icon = icon;
            }
        }

    }
    @NonNull
    public LinearLayout getLayout(){

        // Every case returns the same field, so mode 0, mode 1 or any other value gives layout.
        return switch (mode){
            case 0->layout;
            case 1->layout;
            default->layout;
        };
    }
}
