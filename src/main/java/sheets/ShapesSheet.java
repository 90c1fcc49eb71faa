/*
 * A bottom sheet for drawing shapes: once its view is created it reports the brush shape to the
 * ShapesListener, then reports the color, opacity and size chosen in it. The two seek bars forward
 * their progress through onProgressChanged while the sheet stays open, and picking from the
 * horizontal ColorPickerAdapter list closes the sheet and reports the color. setListener must be
 * called before the view is created.
 */
package sheets;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.SeekBar;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import colorpicker.ColorPickerAdapter;

import com.google.android.material.bottomsheet.BottomSheetDialogFragment;

import learn.english.speaking.today.R;

import ja.burhanrashid52.photoeditor.shape.ShapeType;

public final class ShapesSheet extends BottomSheetDialogFragment
        implements SeekBar.OnSeekBarChangeListener {
    public interface ShapesListener {
        void onShapeChanged(ShapeType shapeType);

        void onColorSelected(int colorCode);

        void onOpacityChanged(int opacity);

        void onSizeChanged(int size);
    }

    /**
     * Read without a null check in onViewCreated, so it must be set before the sheet's view is
     * created; the other callbacks check it for null.
     */
    private ShapesListener listener;

    @Override
    public View onCreateView(
            @NonNull LayoutInflater inflater,
            @Nullable ViewGroup container,
            @Nullable Bundle savedInstanceState) {

        return inflater.inflate(R.layout.fragment_bottom_shapes_dialog, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        RecyclerView colorList = view.findViewById(R.id.shapeColors);
        SeekBar opacityBar = view.findViewById(R.id.shapeOpacity);
        SeekBar sizeBar = view.findViewById(R.id.shapeSize);

        // Brush is reported as the starting shape every time the sheet's view is created.
        listener.onShapeChanged(ShapeType.Brush.INSTANCE);

        opacityBar.setOnSeekBarChangeListener(this);
        sizeBar.setOnSeekBarChangeListener(this);

        // requireActivity throws if the sheet is not attached to an activity, instead of leaving
        // the list without an adapter.
        FragmentActivity activity = requireActivity();
        colorList.setLayoutManager(new LinearLayoutManager(activity, RecyclerView.HORIZONTAL, false));
        // Tells RecyclerView that adapter changes never resize the list view itself.
        colorList.setHasFixedSize(true);
        ColorPickerAdapter adapter = new ColorPickerAdapter(activity);
        adapter.setOnColorPickerClickListener(new ColorPickerAdapter.OnColorPickerClickListener() {
            @Override
            public void onColorPicked(int color) {
                // dismiss() runs before the color is reported.
                if (listener != null) {
                    dismiss();
                    listener.onColorSelected(color);
                }
            }
        });
        colorList.setAdapter(adapter);
    }

    public final void setListener(ShapesSheet.ShapesListener shapesListener) {
        listener = shapesListener;
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {

        // Opacity and size go out as raw progress, from user drags and code changes alike.
        switch (seekBar.getId()) {
            case R.id.shapeOpacity:
                if (listener != null) {
                    listener.onOpacityChanged(progress);
                }
                break;
            case R.id.shapeSize:
                if (listener != null) {
                    listener.onSizeChanged(progress);
                }
                break;
        }
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {

    }

    /**
     * Only progress changes matter here; touch start and stop are ignored.
     */
    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {

    }
}
