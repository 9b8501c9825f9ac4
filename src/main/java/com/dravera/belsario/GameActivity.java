package com.dravera.belsario;

import android.graphics.PointF;
import android.os.Bundle;
import android.widget.GridView;

import androidx.appcompat.app.AppCompatActivity;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Set;

import app.drawing.brush.BrushGroup;
import app.drawing.brush.ContourBrush;
import app.files.FileUtils;
import app.game.AppPreferences;
import app.game.TrainingHint;
import app.region.GameRegion;
import app.util.BooleanUtils;
import app.util.Point2;
import belsario.color.ColorEntry;
import belsario.color.FillColorListAdapter;
import belsario.color.NumColorList;
import svg.SvgConturHelper;
import svg.SvgDocument;
import svg.SvgLoader;

/**
 * The game screen: the picture of one level and the list of its colours. On leaving, the level's
 * percent and completed state go to property_<id>.xml for the main screen to read back.
 */
public class GameActivity extends AppCompatActivity implements GameView.GameListener {

    private GameRegion region;
    private GameView gameView;
    private NumColorList colorList;
    private FillColorListAdapter adapter;
    private final Set<ContourBrush> passedCells = new HashSet<>();
    private TrainingHint training;
    private int trainingFrames;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_game);
        AppPreferences settings = TheApplication.getInstance().getSettings();

        region = (GameRegion) getIntent().getSerializableExtra("currentGameRegion");
        SvgDocument doc = region == null ? null
                : new SvgLoader().load(this, String.format("contur_%d.svg", region.getId()));
        if (doc == null) {
            setResult(RESULT_CANCELED);
            finish();
            return;
        }
        region.setSvgDocument(doc);
        BrushGroup group = new BrushGroup(new ArrayList<ContourBrush>());
        SvgConturHelper.convertConturList(doc, group, settings.getContourColor());
        region.setBrushGroup(group);
        if (settings.isRegimGame3()) {
            region.setPointSegments(SvgLoader.createObjects(doc, "fill", new Point2(0f, 0f), 5f));
        }

        gameView = findViewById(R.id.gameView);
        gameView.setCurrentGameRegion(region);
        gameView.setRegimTestClick(BooleanUtils.booleanOrFalse(settings.getRegimTestClick()));
        gameView.setBackgroundColor(settings.getBackgroundColor());
        gameView.setOnGameViewListener(this);
        if (BooleanUtils.booleanOrFalse(settings.getTraining())) {
            training = new TrainingHint();
            gameView.setTraining(training);
        }

        colorList = new NumColorList();
        for (ContourBrush cell : group.getBrushes()) {
            colorList.addColorCount(cell.getNumColor(), cell.isFilled());
        }
        adapter = new FillColorListAdapter(this, colorList.getEntries()) {
            @Override
            public void onColorClick(ColorEntry colorEntry) {
                select(colorEntry);
            }
        };
        ((GridView) findViewById(R.id.gvColors)).setAdapter(adapter);
        adapter.getFilter().filter("");
        select(colorList.getFirstPending(false));
    }

    private void select(ColorEntry entry) {
        if (entry == null) return;
        if (colorList.getSelected() != null) colorList.getSelected().setSelected(false);
        entry.setSelected(true);
        colorList.setSelected(entry);
        gameView.setFillColor(entry.getColor());
        gameView.setSelectNum(entry.getNum());
        adapter.notifyDataSetChanged();
        gameView.invalidate();
    }

    @Override
    public void onCellPassed(ContourBrush cBrush, boolean longPush) {
        int index = colorList.indexOfNum(cBrush.getNumber());
        // A cell filled again (paint mode refills) counts once.
        if (index < 0 || !passedCells.add(cBrush)) return;
        colorList.get(index).addProgress();
        onColorProgress(index);
    }

    @Override
    public void onHint(ContourBrush cBrush) {
        int index = colorList.indexOfNum(cBrush.getNumber());
        if (index < 0) return;
        for (ContourBrush cell : region.getBrushGroup().getBrushes()) {
            if (cBrush.getNumber().equals(cell.getNumber())) passedCells.add(cell);
        }
        colorList.get(index).fillAll();
        onColorProgress(index);
    }

    private void onColorProgress(int index) {
        if (training != null) {
            training.reset();
            gameView.setTraining(null);
            training = null;
        }
        region.setPercent(colorList.getAverageProgress());
        if (colorList.isAllComplete()) {
            finishLevel(true);
            return;
        }
        adapter.getFilter().filter("");
        if (colorList.get(index).isComplete()) select(colorList.nextPending(index));
    }

    @Override
    public void onAllFilled() {
        finishLevel(true);
    }

    @Override
    public void onLevelPassed() {
        finishLevel(true);
    }

    /**
     * Moves the training hand from the bottom of the picture to the first cell of the chosen
     * colour, then shows the press there.
     */
    @Override
    public void onFrameDrawn() {
        if (training == null) return;
        if (training.getSteps() == null) {
            ContourBrush cell = gameView.findFirstActiveCell();
            if (cell == null || cell.getPathLayer().getStartPoint() == null) return;
            Point2 to = gameView.getMg().mapPoint(cell.getPathLayer().getStartPoint());
            training.startAnimation(this, new PointF(gameView.getWidth() / 2f, gameView.getHeight()),
                    new PointF(to.getX(), to.getY()));
            trainingFrames = 0;
        } else if (++trainingFrames >= training.getSteps()) {
            training.setAnimationStep(null);
            return;
        }
        gameView.postInvalidateDelayed(100);
    }

    @Override
    public void onAdTick() {
    }

    @Override
    public void onBackPressed() {
        finishLevel(false);
    }

    private void finishLevel(boolean completed) {
        if (isFinishing()) return;
        if (completed) {
            region.setCompleted(true);
            region.setPercent(100);
        }
        try {
            FileUtils.saveToXml(this, String.format("property_%d.xml", region.getId()), region,
                    "com.dravera.belsario.RegionList");
        } catch (Exception e) {
            e.printStackTrace();
        }
        setResult(RESULT_OK);
        finish();
    }
}
