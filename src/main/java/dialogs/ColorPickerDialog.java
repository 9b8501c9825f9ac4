package dialogs;

import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.widget.GridView;

import androidx.appcompat.app.AlertDialog;

import java.util.ArrayList;
import java.util.List;

import app.game.AppPreferences;
import belsario.color.ColorEntry;
import belsario.color.ColorSelectAdapter;

/**
 * Palette dialog for the colour settings. The starting colour is shown selected (added to the
 * palette if it is not in it). A pick reports once and closes; Cancel or Back reports cancel()
 * once.
 */
public class ColorPickerDialog extends AlertDialog {

    /**
     * Receives the result of the dialog.
     */
    public interface ColorPickerListener {
        void onColorSelected(int id, int color);

        void cancel();
    }

    private static final int[] PALETTE = {
            AppPreferences.defaultSelectContourColor, AppPreferences.defaultContourColor,
            AppPreferences.defaultBackgroundColor, AppPreferences.defaultContourByPointsColor,
            Color.GRAY, Color.LTGRAY, Color.DKGRAY, Color.RED, Color.rgb(255, 152, 0), Color.YELLOW,
            Color.GREEN, Color.rgb(0, 128, 0), Color.CYAN, Color.BLUE, Color.MAGENTA, Color.rgb(121, 85, 72)};

    /**
     * @param context        the activity that shows the dialog
     * @param listener       gets the pick or the cancel
     * @param startColor     colour shown selected
     * @param secretUnlocked state of the hidden settings; the palette is the same either way
     */
    public ColorPickerDialog(Context context, final ColorPickerListener listener, int startColor, boolean secretUnlocked) {
        super(context);

        List<ColorEntry> entries = new ArrayList<>();
        ColorEntry start = null;
        for (int color : PALETTE) {
            // The entry number is its position in the list, and that number is reported as the id.
            ColorEntry entry = new ColorEntry(entries.size(), color);
            // Only the first match is taken, so a start colour listed twice selects a single
            // entry.
            if (color == startColor && start == null) start = entry;
            entries.add(entry);
        }
        // A start colour missing from the palette is appended at the end, so the current setting
        // still appears selected.
        if (start == null) {
            start = new ColorEntry(entries.size(), startColor);
            entries.add(start);
        }
        start.setSelected(true);

        ColorSelectAdapter adapter = new ColorSelectAdapter(context, entries) {
            @Override
            public void onColorClick(ColorEntry colorEntry) {
                // Dismissing does not count as cancelling, so a pick never also triggers
                // listener.cancel().
                dismiss();
                listener.onColorSelected(colorEntry.getNum(), colorEntry.getColor());
            }

            @Override
            public void onColorLongClick(ColorEntry colorItem) {}
        };

        GridView grid = new GridView(context);
        // The palette has 16 colours, which fill four rows of four; an appended start colour
        // starts a fifth row.
        grid.setNumColumns(4);
        grid.setAdapter(adapter);
        adapter.getFilter().filter("");
        setView(grid);

        setButton(BUTTON_NEGATIVE, context.getString(android.R.string.cancel), new OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // The button goes through cancel(), so it reaches the same OnCancelListener as
                // Back, and listener.cancel() runs once.
                dialog.cancel();
            }
        });
        setOnCancelListener(new OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                // Runs for Back and for the Cancel button, but not after a pick, which only
                // dismisses.
                listener.cancel();
            }
        });
    }
}
