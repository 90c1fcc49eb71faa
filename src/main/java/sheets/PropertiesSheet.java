/*
 * A bottom sheet for picking a color, opacity and size, reporting each choice to a
 * PropertiesListener set through setListener. onViewCreated wires both seek bars to this sheet's
 * onProgressChanged and fills a horizontal color list from ColorPickerAdapter. Opacity and size go
 * out as seek bar progress while the sheet stays open, while picking a color closes the sheet.
 * Without a listener, every change is ignored.
 */
package sheets;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.SeekBar;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import colorpicker.ColorPickerAdapter;

import com.google.android.material.bottomsheet.BottomSheetDialogFragment;

import learn.english.speaking.today.R;

public final class PropertiesSheet extends BottomSheetDialogFragment
        implements SeekBar.OnSeekBarChangeListener {

    public interface PropertiesListener {
        void onColorSelected(int color);

        void onOpacityChanged(int opacity);

        void onSizeChanged(int size);
    }

    /**
     * Null until setListener is called; each callback checks it before use.
     */
    private PropertiesListener listener;

    @Override
    public View onCreateView(
            @NonNull LayoutInflater inflater,
            @Nullable ViewGroup container,
            @Nullable Bundle savedInstanceState) {

        return inflater.inflate(R.layout.fragment_bottom_properties_dialog, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        RecyclerView colorList = view.findViewById(R.id.rvColors);
        SeekBar opacityBar = view.findViewById(R.id.sbOpacity);
        SeekBar sizeBar = view.findViewById(R.id.sbSize);

        // Both bars share one listener, and onProgressChanged tells them apart by view id.
        opacityBar.setOnSeekBarChangeListener(this);
        sizeBar.setOnSeekBarChangeListener(this);

        colorList.setLayoutManager(new LinearLayoutManager(getActivity(),
                RecyclerView.HORIZONTAL, false));
        colorList.setHasFixedSize(true);
        // With no attached activity the adapter stays null, so the list gets no adapter and shows
        // no colors.
        ColorPickerAdapter adapter = null;
        if (getActivity() != null) {
            adapter = new ColorPickerAdapter(getActivity());
        }
        if (adapter != null) {
            adapter.setOnColorPickerClickListener(new ColorPickerAdapter.OnColorPickerClickListener() {
                @Override
                public void onColorPicked(int color) {
                    // dismiss() always runs before the picked color is passed on.
                    if (listener != null) {
                        dismiss();
                        if (listener != null) {
                            listener.onColorSelected(color);
                        }
                    }
                }
            });
        }

        colorList.setAdapter(adapter);
    }

    /**
     * May be called before or after the view exists, since callbacks read the field at the time of
     * each event.
     */
    public final void setListener(PropertiesListener propertiesListener) {
        listener = propertiesListener;
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {

        // Progress is passed on unscaled, and because fromUser is not checked, changes set from
        // code are reported as well as user drags.
        switch (seekBar.getId()) {
            case R.id.sbOpacity:
                if (listener != null) {
                    if (listener == null) {
                        return;
                    }
                    listener.onOpacityChanged(progress);
                }
                break;
            case R.id.sbSize:
                if (listener != null) {
                    if (listener == null) {
                        return;
                    }
                    listener.onSizeChanged(progress);
                }
                break;
        }
    }

    /**
     * Only progress changes are reported; touch start and stop do nothing.
     */
    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {

    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {

    }
}
