package com.elnovex.pennable.widget;

import static com.norvenix.literary.activity.AppTestSupport.pen;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.RectF;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import com.elnovex.pennable.content.ink.InkFactory;
import com.elnovex.pennable.content.ink.Recognizer;
import com.elnovex.pennable.content.ink.Stroke;
import com.elnovex.pennable.content.ink.Strokes;
import com.elnovex.pennable.content.ink.impl.InkObject;
import com.elnovex.widget.inkBrowser.render.TileLayer;
import com.zenvador.base.IOUtils;

import java.io.File;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowEnvironment;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w400dp-h600dp-mdpi")
public class InkEditorTest {
    private Activity activity;
    private InkEditor editor;

    @Before
    public void setUp() {
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        editor = new InkEditor(activity);
        activity.setContentView(editor);
        layout(editor);
        editor.getDrawingAttributes().setWidth(4);
    }

    private static void layout(View v) {
        v.measure(View.MeasureSpec.makeMeasureSpec(400, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(600, View.MeasureSpec.EXACTLY));
        v.layout(0, 0, 400, 600);
    }

    private void draw(float... xy) {
        long t = SystemClock.uptimeMillis();
        editor.dispatchTouchEvent(pen(t, MotionEvent.ACTION_DOWN, xy[0], xy[1]));
        for (int i = 2; i < xy.length; i += 2) {
            editor.dispatchTouchEvent(pen(t, MotionEvent.ACTION_MOVE, xy[i], xy[i + 1]));
        }
        editor.dispatchTouchEvent(pen(t, MotionEvent.ACTION_UP, xy[xy.length - 2], xy[xy.length - 1]));
    }

    private void select(float left, float top, float right, float bottom) {
        long t = SystemClock.uptimeMillis();
        editor.dispatchTouchEvent(button(pen(t, MotionEvent.ACTION_DOWN, left, top)));
        editor.dispatchTouchEvent(button(pen(t, MotionEvent.ACTION_MOVE, right, bottom)));
        editor.dispatchTouchEvent(button(pen(t, MotionEvent.ACTION_UP, right, bottom)));
    }

    private static MotionEvent button(MotionEvent e) {
        e.setButtonState(MotionEvent.BUTTON_SECONDARY);
        return e;
    }

    private Bitmap render() {
        shadowOf(Looper.getMainLooper()).idle();
        Bitmap b = Bitmap.createBitmap(400, 600, Bitmap.Config.ARGB_8888);
        Canvas c = new Canvas(b);
        c.drawColor(Color.WHITE);
        editor.draw(c);
        return b;
    }

    @Test
    public void strokeDrawnWithTouchIsKeptAndRendered() {
        draw(50, 100, 100, 100, 150, 100, 200, 100);
        Strokes strokes = editor.getInk().getStrokes();
        assertEquals(1, strokes.getStrokeData().size());
        Stroke s = strokes.getStrokeData().get(0);
        assertEquals(8, s.getPoints().length);
        Bitmap b = render();
        assertEquals(Color.BLACK, b.getPixel(120, 100));
        assertEquals(Color.WHITE, b.getPixel(120, 300));
    }

    @Test
    public void undoAndRedoTakeTheStrokeOutAndBack() {
        draw(50, 100, 100, 100, 150, 100, 200, 100);
        assertTrue(editor.canUndo());
        editor.undo();
        assertEquals(0, editor.getInk().getStrokes().getStrokeData().size());
        assertEquals(Color.WHITE, render().getPixel(120, 100));
        assertTrue(editor.canRedo());
        editor.redo();
        assertEquals(1, editor.getInk().getStrokes().getStrokeData().size());
        assertEquals(Color.BLACK, render().getPixel(120, 100));
    }

    @Test
    public void selectionMovesStrokes() {
        draw(50, 100, 100, 100, 150, 100, 200, 100);
        Stroke s = editor.getInk().getStrokes().getStrokeData().get(0);
        RectF before = new RectF(s.getBoundingBox());
        select(30, 80, 220, 120);
        draw(120, 100, 120, 150, 120, 200);
        RectF after = s.getBoundingBox();
        assertEquals(before.top + 100, after.top, 1);
        assertEquals(before.left, after.left, 1);
        Bitmap b = render();
        assertEquals(Color.WHITE, b.getPixel(120, 100));
        assertEquals(Color.BLACK, b.getPixel(120, 200));
    }

    @Test
    public void noteSavedThroughIOUtilsReadsBackEqual() {
        draw(50, 100, 100, 110, 150, 100, 200, 120);
        draw(60, 300, 60, 350, 90, 400);
        Bitmap drawn = render();
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        String url = "http://127.0.0.1/page.html";
        IOUtils.saveWebdocData(activity, editor.getInk().save(), "7", url, "Page");

        InkEditor other = new InkEditor(activity);
        activity.setContentView(other);
        layout(other);
        IOUtils.loadWebdocData(activity, other, "7", url);
        List<Stroke> saved = editor.getInk().getStrokes().getStrokeData();
        List<Stroke> loaded = other.getInk().getStrokes().getStrokeData();
        assertEquals(2, loaded.size());
        for (int i = 0; i < 2; i++) {
            assertArrayEquals(saved.get(i).getPoints(), loaded.get(i).getPoints(), 0f);
            assertEquals(saved.get(i).getBoundingBox(), loaded.get(i).getBoundingBox());
        }
        editor = other;
        assertTrue(drawn.sameAs(render()));
    }

    @Test
    public void aNoteSavedWithoutExternalStorageIsKeptInTheAppFilesAndReadsBack() {
        draw(50, 100, 100, 110, 150, 100, 200, 120);
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_UNMOUNTED);
        String url = "http://127.0.0.1/unmounted.html";
        IOUtils.saveWebdocData(activity, editor.getInk().save(), "8", url, "Page");
        assertTrue(new File(activity.getFilesDir(), "webdoc/f_8_" + url.hashCode()).isFile());

        InkEditor other = new InkEditor(activity);
        activity.setContentView(other);
        layout(other);
        IOUtils.loadWebdocData(activity, other, "8", url);
        assertEquals(1, other.getInk().getStrokes().getStrokeData().size());
    }

    @Test
    public void theBoundsOfAStrokeGroupFollowItsMovesAndRemovals() {
        draw(50, 100, 100, 100, 150, 100, 200, 100);
        draw(60, 300, 60, 350, 90, 400);
        Strokes strokes = editor.getInk().getStrokes();
        RectF before = strokes.getBoundingBox();
        strokes.move(0, 50);
        assertEquals(before.top + 50, strokes.getBoundingBox().top, 1);
        strokes.getStrokeData().remove(1);
        assertEquals(strokes.getStrokeData().get(0).getBoundingBox(), strokes.getBoundingBox());
        strokes.getStrokeData().clear();
        assertTrue(strokes.getBoundingBox().isEmpty());
    }

    @Test
    public void inkLoadsAfterItsCacheLayerIsReleased() {
        draw(50, 100, 100, 100, 150, 100, 200, 100);
        byte[] saved = editor.getInk().save();
        InkObject ink = new InkObject();
        TileLayer layer = new TileLayer();
        layer.attachInkObject(ink);
        layer.release();
        ink.load(saved);
        assertEquals(1, ink.getStrokes().getStrokeData().size());
    }

    @Test
    public void aCancelledRecognitionIsReportedToItsCallback() {
        draw(50, 100, 100, 100, 150, 100, 200, 100);
        final int[] canceled = { 0 };
        Recognizer recognizer = InkFactory.createRecognizer();
        int serial = recognizer.recognizeSentence(editor.getInk().getStrokes(), new Recognizer.AbstractCallback() {
            @Override
            public void canceled(int requestSerial) {
                canceled[0] = requestSerial;
            }
        }, new Recognizer.Handler());
        recognizer.cancel(serial);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(serial, canceled[0]);
    }
}
