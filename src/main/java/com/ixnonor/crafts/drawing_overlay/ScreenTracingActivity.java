package com.ixnonor.crafts.drawing_overlay;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import java.io.InputStream;

import ja.burhanrashid52.photoeditor.PhotoEditor;
import ja.burhanrashid52.photoeditor.PhotoEditorView;
import ja.burhanrashid52.photoeditor.shape.ShapeBuilder;
import ja.burhanrashid52.photoeditor.shape.ShapeType;

import learn.english.speaking.today.R;

import sheets.PropertiesSheet;
import sheets.ShapesSheet;

/**
 * On-screen tracing: shows the image from "bitmap_uri" in a PhotoEditor view and lets the user
 * draw over it. The shapes and properties sheets set the brush through one ShapeBuilder.
 */
public class ScreenTracingActivity extends AppCompatActivity
        implements ShapesSheet.ShapesListener, PropertiesSheet.PropertiesListener {

    PhotoEditorView photoEditorView;
    PhotoEditor photoEditor;
    /**
     * One builder is kept for the whole screen. Each sheet change modifies it and applies it
     * again, so earlier choices of shape, colour, opacity and size carry over.
     */
    final ShapeBuilder shapeBuilder = new ShapeBuilder();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_screen_tracing);

        photoEditorView = findViewById(R.id.photoEditorView);

        // The URI is the FileProvider copy OptionChooserActivity wrote; a missing or unreadable
        // one leaves an empty canvas to draw on.
        try (InputStream in = getContentResolver().openInputStream(Uri.parse(getIntent().getStringExtra("bitmap_uri")))) {
            Bitmap bitmap = BitmapFactory.decodeStream(in);
            photoEditorView.getSource().setImageBitmap(bitmap);
        } catch (Exception e) {
            e.printStackTrace();
            Toast.makeText(this, "Failed to load image", Toast.LENGTH_SHORT).show();
        }

        // Built whether or not the image loaded, so drawing also works on an empty canvas.
        photoEditor = new PhotoEditor.Builder(this, photoEditorView).build();
        // Brush mode is on from the start, so touches draw without any further step.
        photoEditor.setBrushDrawingMode(true);
        photoEditor.setShape(shapeBuilder);

        findViewById(R.id.shapesButton).setOnClickListener(v -> {
            ShapesSheet shapesSheet = new ShapesSheet();
            shapesSheet.setListener(this);
            shapesSheet.show(getSupportFragmentManager(), "shapes");
        });
        findViewById(R.id.propertiesButton).setOnClickListener(v -> {
            PropertiesSheet propertiesSheet = new PropertiesSheet();
            propertiesSheet.setListener(this);
            propertiesSheet.show(getSupportFragmentManager(), "properties");
        });
    }

    @Override
    public void onShapeChanged(ShapeType shapeType) {
        photoEditor.setShape(shapeBuilder.withShapeType(shapeType));
    }

    @Override
    public void onColorSelected(int colorCode) {
        photoEditor.setShape(shapeBuilder.withShapeColor(colorCode));
    }

    /**
     * Opacity as the paint's alpha (0-255), as the sheets' bars give it.
     */
    @Override
    public void onOpacityChanged(int opacity) {
        photoEditor.setShape(shapeBuilder.withShapeOpacity(opacity));
    }

    @Override
    public void onSizeChanged(int size) {
        photoEditor.setShape(shapeBuilder.withShapeSize(size));
    }
}
