/*
 * Loads the level passed in the intent, turns its SVG contours into a BrushGroup of cells and
 * shows them in GameView next to a grid of colours counted from those cells. GameView reports
 * progress through the GameListener callbacks. passedCells makes each cell count once, and
 * colorList turns those counts into per-colour and average progress that the region's percent
 * follows. Every way out, whether completion or the back button, goes through finishLevel, which
 * saves the region and closes the screen. Hint buttons charge money through pay before acting.
 */
package com.dravera.belsario;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.PointF;
import android.net.Uri;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.Log;
import android.widget.FrameLayout;
import android.widget.GridView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.preference.PreferenceManager;

import com.dravera.belsario.fileutils.GenericFileProvider;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback;

import java.io.File;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.Set;

import app.drawing.brush.BrushGroup;
import app.drawing.brush.ContourBrush;
import app.files.ExternalFileUtils;
import app.files.FileUtils;
import app.game.AppPreferences;
import app.game.TrainingHint;
import app.region.GameRegion;
import app.util.BooleanUtils;
import app.util.Point2;
import app.util.StringUtils;
import belsario.color.ColorEntry;
import belsario.color.FillColorListAdapter;
import belsario.color.NumColorList;
import svg.SvgConturHelper;
import svg.SvgDocument;
import svg.SvgLoader;

/**
 * The game screen: the picture of one level and the list of its colours. On leaving, the level's
 * percent and completed state go to property_<id>.xml for the main screen to read back. Hints are
 * paid from the player's money; ads show while no no-ads purchase is stored.
 */
public class GameActivity extends AppCompatActivity implements GameView.GameListener {

    static final String logTag = "GameActivity";

    private GameRegion region;
    private GameView gameView;
    private NumColorList colorList;
    private FillColorListAdapter adapter;
    /**
     * Cells already counted toward colour progress. The set stops a cell being counted twice and
     * lets undo take back only cells that were counted.
     */
    private final Set<ContourBrush> passedCells = new HashSet<>();
    private TrainingHint training;
    /**
     * Frames drawn since the training animation started, compared against the animation's step
     * count.
     */
    private int trainingFrames;
    /**
     * Null until an interstitial has loaded, and null again once one is shown or a load fails.
     */
    private InterstitialAd interstitialAd;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_game);
        AppPreferences settings = TheApplication.getInstance().getSettings();

        // The region arrives serialized, so its transient document and brush group are null and
        // are rebuilt below.
        region = (GameRegion) getIntent().getSerializableExtra("currentGameRegion");
        SvgDocument doc = region == null ? null
                : new SvgLoader().load(this, String.format("contur_%d.svg", region.getId()));
        // With no region or no loadable SVG, the screen closes with RESULT_CANCELED before any
        // view is wired up.
        if (doc == null) {
            setResult(RESULT_CANCELED);
            finish();
            return;
        }
        region.setSvgDocument(doc);
        BrushGroup group = new BrushGroup(new ArrayList<ContourBrush>());
        // convertConturList fills the empty group, and everything below reads its cells from it.
        SvgConturHelper.convertConturList(doc, group, settings.getContourColor());
        region.setBrushGroup(group);
        // Point segments are built only in points mode and otherwise stay null.
        if (settings.isPointsMode()) {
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
        // Each cell is counted under its NumColor together with its filled flag.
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
        // Filtering with an empty string is also the refresh used after each progress change.
        adapter.getFilter().filter("");
        // Starts on the first pending colour. select ignores null, so a level with nothing pending
        // starts with no selection.
        select(colorList.getFirstPending(false));

        findViewById(R.id.btnHint).setOnClickListener(v -> {
            // The hint is given only after payment succeeds. getBlocking never returns null, so a
            // price is always available.
            if (pay(region.getBlocking().getCostOpenRow())) gameView.clearSelection();
        });
        findViewById(R.id.btnFind).setOnClickListener(v -> {
            // The find hint also waits for payment, then focuses the first active cell.
            if (pay(region.getBlocking().getCostFindNext())) gameView.setConturFocus(gameView.findFirstActiveCell());
        });
        findViewById(R.id.btnUndo).setOnClickListener(v -> undo());
        findViewById(R.id.btnZoomIn).setOnClickListener(v -> gameView.zoomIn());
        findViewById(R.id.btnZoomOut).setOnClickListener(v -> gameView.zoomOut());
        findViewById(R.id.btnFit).setOnClickListener(v -> gameView.fitToScreen());
        findViewById(R.id.btnShare).setOnClickListener(v -> share());

        // A stored no-ads purchase turns the ads off, as on the main screen.
        if (StringUtils.isBlank(settings.getSkuWithoutAdToken())) {
            AdView adView = new AdView(this);
            adView.setAdUnitId(getString(R.string.banner_main));
            ((FrameLayout) findViewById(R.id.ad_view_container)).addView(adView);
            DisplayMetrics metrics = getResources().getDisplayMetrics();
            // The width is converted from pixels to dp: 1080 px at density 2.625 gives 411 dp.
            adView.setAdSize(AdSize.getCurrentOrientationAnchoredAdaptiveBannerAdSize(this,
                    (int) (metrics.widthPixels / metrics.density)));
            adView.loadAd(new AdRequest.Builder().build());
            gameView.setAdView(adView);
            // The interstitial is loaded only when ads are on, so without ads onAdTick finds it
            // null and returns.
            loadInterstitialAd();
        }
    }

    /**
     * Spends a hint's price, as the main screen does for a priced level; with too little money
     * the payment screen opens instead and no hint is given.
     */
    private boolean pay(int price) {
        AppPreferences settings = TheApplication.getInstance().getSettings();
        // Having exactly the price is enough: with 50 money and a price of 50, the hint is paid
        // and 0 remains.
        if (price > settings.getMoneyValue()) {
            startActivityForResult(new Intent(this, PaymentActivity.class), 3);
            return false;
        }
        settings.subtractMoney(price);
        // Saved at once, so the spent money survives the screen being closed.
        settings.saveToPreferences(PreferenceManager.getDefaultSharedPreferences(this));
        return true;
    }

    /** Undoes the last paint-mode fill; a cell back to unfilled takes back its progress. */
    private void undo() {
        // Read before restoreBrush, so the cell being restored is still known afterwards.
        ContourBrush cell = gameView.getConturBrushBefore();
        gameView.restoreBrush();
        // Progress is taken back only when the cell ended up unfilled and had been counted.
        // Removing it from passedCells lets a later fill count again.
        if (cell != null && !cell.isFilled() && passedCells.remove(cell)) {
            colorList.get(colorList.indexOfNum(cell.getNumber())).removeProgress();
            region.setPercent(colorList.getAverageProgress());
            adapter.getFilter().filter("");
        }
    }

    /** Hands a PNG of the picture to a chooser, through the app's file provider. */
    private void share() {
        Bitmap shot = gameView.createScreenshot();
        // A missing screenshot or a failed save ends sharing without any message.
        File file = shot == null ? null
                : ExternalFileUtils.saveBitmapToExternal(this, shot, String.format("level_%d.png", region.getId()));
        if (file == null) return;
        // The authority is the package name plus .fileprovider and has to match the FileProvider
        // the app declares.
        Uri uri = GenericFileProvider.getUriForFile(this, getPackageName() + ".fileprovider", file);
        // The read grant lets the chosen app open the content URI.
        Intent send = new Intent(Intent.ACTION_SEND).setType("image/png").putExtra(Intent.EXTRA_STREAM, uri)
                .addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        startActivity(Intent.createChooser(send, null));
    }

    private void loadInterstitialAd() {
        InterstitialAd.load(this, getString(R.string.page_exit_level), new AdRequest.Builder().build(),
                new InterstitialAdLoadCallback() {
                    @Override
                    public void onAdLoaded(InterstitialAd ad) {
                        interstitialAd = ad;
                    }

                    @Override
                    public void onAdFailedToLoad(LoadAdError loadAdError) {
                        interstitialAd = null;
                    }
                });
    }

    private void select(ColorEntry entry) {
        if (entry == null) return;
        // Clears the previous entry's flag, so only one entry is marked selected.
        if (colorList.getSelected() != null) colorList.getSelected().setSelected(false);
        entry.setSelected(true);
        colorList.setSelected(entry);
        // The view gets both the colour to paint with and, on the next line, the number whose
        // cells it activates.
        gameView.setFillColor(entry.getColor());
        gameView.setSelectNum(entry.getNum());
        adapter.notifyDataSetChanged();
        gameView.invalidate();
    }

    @Override
    public void onCellPassed(ContourBrush cBrush, boolean longPush) {
        // Numbers missing from colorList are ignored.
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
        // Marks every cell of that number as passed, so later onCellPassed calls for them add
        // nothing on top of fillAll.
        for (ContourBrush cell : region.getBrushGroup().getBrushes()) {
            if (cBrush.getNumber().equals(cell.getNumber())) passedCells.add(cell);
        }
        colorList.get(index).fillAll();
        onColorProgress(index);
    }

    private void onColorProgress(int index) {
        // The first progress of any kind ends training for good: the hint is reset and detached
        // from the view.
        if (training != null) {
            training.reset();
            gameView.setTraining(null);
            training = null;
        }
        region.setPercent(colorList.getAverageProgress());
        // When every colour is complete, the level finishes here and the grid is not refreshed.
        if (colorList.isAllComplete()) {
            finishLevel(true);
            return;
        }
        adapter.getFilter().filter("");
        // Only a colour that has just completed moves the selection, to nextPending(index).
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
        // A null step count means the animation has not started, so it is created from the bottom
        // centre of the view to the cell's start point. Later frames count up to the step count,
        // then clear the step and stop redrawing.
        if (training.getSteps() == null) {
            ContourBrush cell = gameView.findFirstActiveCell();
            // With no active cell or start point, nothing is scheduled, and the next frame drawn
            // for another reason tries again.
            if (cell == null || cell.getPathLayer().getStartPoint() == null) return;
            // The start point is in picture coordinates and is mapped through the zoom state to
            // view pixels.
            Point2 to = gameView.getZoomState().mapPoint(cell.getPathLayer().getStartPoint());
            training.startAnimation(this, new PointF(gameView.getWidth() / 2f, gameView.getHeight()),
                    new PointF(to.getX(), to.getY()));
            trainingFrames = 0;
        } else if (++trainingFrames >= training.getSteps()) {
            training.setAnimationStep(null);
            return;
        }
        // Each drawn frame calls back here, so redrawing 100 ms later keeps the animation
        // stepping.
        gameView.postInvalidateDelayed(100);
    }

    /** Every 21st progress step shows the loaded interstitial; the next one loads after it. */
    @Override
    public void onAdTick() {
        if (interstitialAd == null) return;
        // The callback is set before show. The reference is dropped once the ad is shown, so
        // onAdTick does nothing until the reload started on dismissal completes.
        interstitialAd.setFullScreenContentCallback(new FullScreenContentCallback() {
            @Override
            public void onAdShowedFullScreenContent() {
                Log.d(logTag, "The ad was shown.");
                interstitialAd = null;
            }

            @Override
            public void onAdDismissedFullScreenContent() {
                loadInterstitialAd();
            }
        });
        interstitialAd.show(this);
    }

    @Override
    public void onBackPressed() {
        // Back does not call super. finishLevel saves the progress reached so far and finishes
        // with RESULT_OK without marking the level complete.
        finishLevel(false);
    }

    private void finishLevel(boolean completed) {
        // Stops a second save and result when several completion callbacks arrive, such as
        // onAllFilled after onColorProgress has already finished the level.
        if (isFinishing()) return;
        if (completed) {
            region.setCompleted(true);
            // Completion forces 100 percent, whatever the averaged progress was.
            region.setPercent(100);
        }
        try {
            FileUtils.saveToXml(this, String.format("property_%d.xml", region.getId()), region,
                    "com.dravera.belsario.RegionList");
        } catch (Exception e) {
            // A failed save is only printed, and the screen still closes with RESULT_OK.
            e.printStackTrace();
        }
        setResult(RESULT_OK);
        finish();
    }
}
