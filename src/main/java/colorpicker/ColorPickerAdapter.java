/*
 * Shows a fixed palette of colour swatches and passes the colour of a tapped swatch to an optional
 * listener. The palette list sets both the row count and each swatch's background. The listener is
 * read only when a tap happens, so it can be set or replaced at any time.
 */
package colorpicker;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import java.util.Arrays;
import java.util.List;

import learn.english.speaking.today.R;

/**
 * A row of fixed colour swatches; a tap reports the swatch's colour to the listener.
 */
public class ColorPickerAdapter extends RecyclerView.Adapter<ColorPickerAdapter.SwatchHolder> {

    public interface OnColorPickerClickListener {
        void onColorPicked(int colorCode);
    }

    private final Context context;
    /**
     * Ten entries, with black and white first. Arrays.asList gives a fixed-size list, so the
     * palette cannot grow at run time.
     */
    private final List<Integer> colorPickerColors = Arrays.asList(
            Color.BLACK, Color.WHITE, Color.parseColor("#E53935"), Color.parseColor("#FB8C00"),
            Color.parseColor("#FDD835"), Color.parseColor("#43A047"), Color.parseColor("#1E88E5"),
            Color.parseColor("#8E24AA"), Color.parseColor("#6D4C41"), Color.parseColor("#757575"));
    private OnColorPickerClickListener onColorPickerClickListener;

    public ColorPickerAdapter(Context context) {
        this.context = context;
    }

    public void setOnColorPickerClickListener(OnColorPickerClickListener onColorPickerClickListener) {
        this.onColorPickerClickListener = onColorPickerClickListener;
    }

    @NonNull
    @Override
    public SwatchHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.color_picker_item_list, parent, false);
        return new SwatchHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull SwatchHolder holder, int position) {
        int color = colorPickerColors.get(position);
        holder.swatch.setBackgroundColor(color);
        // The colour is captured per bind, so a recycled holder reports the colour of its latest
        // position. With no listener set, a tap does nothing.
        holder.itemView.setOnClickListener(v -> {
            if (onColorPickerClickListener != null) {
                onColorPickerClickListener.onColorPicked(color);
            }
        });
    }

    @Override
    public int getItemCount() {
        return colorPickerColors.size();
    }

    /**
     * Holds the color_picker_view child that takes the swatch colour.
     */
    static class SwatchHolder extends RecyclerView.ViewHolder {
        final View swatch;

        SwatchHolder(View itemView) {
            super(itemView);
            swatch = itemView.findViewById(R.id.color_picker_view);
        }
    }
}
