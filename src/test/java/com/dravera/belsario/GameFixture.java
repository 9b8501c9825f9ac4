/*
 * Builds the small four-cell level that the game tests share. write puts text into the app's
 * private files, and load reads an SVG back through SvgLoader. region wraps the loaded document in
 * a GameRegion whose BrushGroup is filled from it by SvgConturHelper.convertConturList. Tests then
 * fetch cells by SVG id with cell, and use await to let main-looper callbacks run until a
 * condition holds.
 */
package com.dravera.belsario;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;

import org.robolectric.RuntimeEnvironment;

import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.function.BooleanSupplier;

import app.drawing.brush.BrushGroup;
import app.drawing.brush.ContourBrush;
import app.region.GameRegion;
import svg.SvgConturHelper;
import svg.SvgDocument;
import svg.SvgLoader;

/** A 100x100 level of four 50x50 cells (a red, b green, c red, d blue) and its outline. */
public final class GameFixture {

    /**
     * Opaque ARGB forms of the three fill colours in SVG, so tests can compare them directly with
     * Bitmap.getPixel results.
     */
    public static final int RED = 0xffff0000, GREEN = 0xff00ff00, BLUE = 0xff0000ff;

    /**
     * Each cell path uses a different syntax: absolute H/V, relative m with implicit line pairs,
     * explicit L, and a straight-line C followed by relative v and h. All four still trace 50x50
     * squares that tile the 100x100 outline o.
     */
    public static final String SVG = "<svg xmlns:inkscape=\"http://www.inkscape.org/namespaces/inkscape\""
            + " width=\"100mm\" height=\"100mm\">\n"
            + "<g inkscape:label=\"fill\">\n"
            + " <path id=\"a\" style=\"fill:#ff0000\" d=\"M 0,0 H 50 V 50 H 0 Z\"/>\n"
            + " <path id=\"b\" style=\"fill:#00ff00\" d=\"m 50,0 50,0 0,50 -50,0 z\"/>\n"
            + " <path id=\"c\" style=\"fill:#ff0000\" d=\"M 0,50 L 50,50 L 50,100 L 0,100 Z\"/>\n"
            + " <path id=\"d\" style=\"fill:#0000ff\" d=\"M 50,50 C 50,50 100,50 100,50 v 50 h -50 z\"/>\n"
            + "</g>\n"
            + "<g inkscape:label=\"contur\"><path id=\"o\" style=\"fill:none\" d=\"M 0,0 H 100 V 100 H 0 Z\"/></g>\n"
            + "</svg>";

    public static void write(String name, String text) throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        try (FileOutputStream out = context.openFileOutput(name, Context.MODE_PRIVATE)) {
            out.write(text.getBytes(StandardCharsets.UTF_8));
        }
    }

    /**
     * Every call overwrites the same contur_7.svg, so only the latest document is on disk.
     */
    public static SvgDocument load(String svg) throws Exception {
        write("contur_7.svg", svg);
        return new SvgLoader().load(RuntimeEnvironment.getApplication(), "contur_7.svg");
    }

    public static GameRegion region() throws Exception {
        GameRegion region = new GameRegion(7, "seven", 1d, true, null);
        region.setSvgDocument(load(SVG));
        // The group starts with an empty, mutable list, which convertConturList fills with brushes
        // from the loaded document.
        BrushGroup group = new BrushGroup(new ArrayList<ContourBrush>());
        SvgConturHelper.convertConturList(region.getSvgDocument(), group, 0);
        region.setBrushGroup(group);
        return region;
    }

    /** Idles the main looper until done holds; fails after 10 seconds. */
    public static void await(BooleanSupplier done) {
        long end = System.currentTimeMillis() + 10000;
        do {
            // Idling first runs callbacks already posted to the main thread before the check is
            // made; the 10 ms sleep gives background threads time to post more.
            shadowOf(Looper.getMainLooper()).idle();
            if (done.getAsBoolean()) return;
            try { Thread.sleep(10); } catch (InterruptedException e) { throw new RuntimeException(e); }
        } while (System.currentTimeMillis() < end);
        fail("timed out");
    }

    /**
     * Linear search by SVG id; returns null when no brush has that id.
     */
    public static ContourBrush cell(GameRegion region, String id) {
        for (ContourBrush cell : region.getBrushGroup().getBrushes()) {
            if (cell.getId().equals(id)) return cell;
        }
        return null;
    }
}
