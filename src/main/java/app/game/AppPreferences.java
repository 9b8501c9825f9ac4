/*
 * Holds the game's user settings in memory and persists them to SharedPreferences.
 * loadFromPreferences replaces every field except extraText from its stored key, falling back to
 * the defaults declared beside each key. saveToPreferences writes the same set back with matching
 * types in one commit. Boxed fields stay null until loaded, which the null-guarded getters and
 * mode checks tolerate but saving does not. readFromXml only overrides the two server paths, and
 * the integer fields regimGame and tool encode the game mode (1 paint, 2 text, 3 points, 4 puzzle)
 * and the fill tool (1 click, 2 touch, 3 for isTool3).
 */
package app.game;

import android.content.SharedPreferences;
import android.graphics.Color;

import java.util.Date;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

import app.view.ViewUtils;

import app.util.BooleanUtils;
import app.util.DateUtils;
import app.util.StringUtils;
import app.util.XmlUtils;

public class AppPreferences implements XmlSerializable {

    /**
     * Kept only in memory; neither load nor save touches it.
     */
    private String extraText = "";
	
	/**
	 * Stored under the key in prefShowPremiumButtonSku.
	 */
	private Boolean skuShowPremiumButton = false;
    public static String prefShowPremiumButtonSku = "SKU_SHOW_PREMIUM_BUTTON";
	
    /**
     * Colors are packed ARGB ints; these static defaults are also the fallbacks in
     * loadFromPreferences.
     */
    public static int defaultSelectContourColor = Color.WHITE;
	/**
	 * Public and mutable, so callers may write it directly as well as through loadFromPreferences.
	 */
	public int selectContourColor = defaultSelectContourColor;
    /**
     * Each pref* string is the stored SharedPreferences key; changing one leaves saved values
     * under the old key, so the next load falls back to the default.
     */
    public static String prefColorSelectContour = "COLOR_SELECT_CONTUR";
	
	public static int defaultNoSelectContourColor = Color.WHITE;
	public int noSelectContourColor = defaultNoSelectContourColor;	
    public static String prefColorNoSelectContour = "COLOR_NO_SELECT_CONTUR";
		
	/**
	 * Color.rgb sets alpha to 255, so this packs to 0xFF7FA07F.
	 */
	public static int defaultBackgroundColor = Color.rgb(127, 160, 127);
	public int backgroundColor = defaultBackgroundColor;
    public static String prefColorBackgroundGame = "COLOR_BACKGROUND_GAME";
	
	public static int defaultContourColor = Color.BLACK;
	public int contourColor = defaultContourColor;
    public static String prefColorContour = "COLOR_CONTUR";
	
    /**
     * Fallback for showSubstrate when no value is stored.
     */
    public static boolean defaultShowSubstarte = true;
    public static String prefShowSubstarte = "SHOW_SUBSTARTE";
	
	/**
	 * 1 is the value isClickFillEnabled checks for.
	 */
	public static int defaultTool = 1;

	public static int defaultBackgroundByPointsColor = Color.WHITE;
	private int backgroundByPointsColor = defaultBackgroundByPointsColor;
    public static String prefColorBackgroundGameByPoints = "COLOR_BACKGROUND_GAME_BY_POINTS";
	
	/**
	 * Packs to 0xFF083DD6.
	 */
	public static int defaultContourByPointsColor = Color.rgb(8, 61, 214);
	private int contourByPointsColor = defaultContourByPointsColor;
    public static String prefColorContourGameByPoints = "COLOR_CONTUR_GAME_BY_POINTS";
	
	public static int defaultPointsByPointsColor = Color.BLACK;
	private int pointsByPointsColor = defaultPointsByPointsColor;
    public static String prefColorPointsGameByPoints = "COLOR_POINTS_GAME_BY_POINTS";
	
	public static float defaultBrushRadiusDp = 16.0f;
	private Float brushRadiusDp = defaultBrushRadiusDp;
	
	public static float defaultShapeScale = 2;
	public static float defaultMaxBrushSize = 40.0f;
	
	public static String prefListFileName = "LIST_FILE_NAME";
	public static String prefListFileUserName = "LIST_FILE_USER_NAME";
	public static String prefServerHttpPath = "SERVER_HTTP_PATH";
	public static String prefServerHttpMirrorPath = "SERVER_HTTP_MIRROR_PATH";
	public static String prefDateUpdateFromServer = "DATE_UPDATE_FROM_SERVER";
	public static String prefGroupFilter = "GROUP_FILTER";
	public static String prefGlobalGroupFilter = "GLOBAL_GROUP_FILTER";
	public static String prefShowMultPassed = "SHOW_MULT_PASSED";
	public static String prefMusic = "MUSIC";
	public static String prefSound = "SOUND";
    public static String prefDebug = "DEBUG";
    public static String prefDebugPrefsEnabled = "DEBUG_PREFS_ENABLED";
    public static String prefSecretUnlocked = "SECRET_UNLOCKED";
	public static String prefAdmob = "ADMOB";
	public static String prefSync = "SYNC";
	public static String prefCatchSizeMb = "CATCH_SIZE_MB";
	/**
	 * Kept as a string because the cache size is stored with putString, not putInt.
	 */
	public static String defaultCatchSizeMb = "50";
	public static String prefSizeIconDp = "SIZE_ICON_DP";
	public static String prefRegimTestClick = "REGIM_TEST_CLICK";		
	public static String prefBrushRadiusDp = "BRUSH_R_DP";
	public static String prefTool = "TOOL";
	public static String prefTraining = "TRAINING";
	public static String prefRegimGame = "PREF_REGIM_GAME";
	public static String prefMoney = "MONEY";
    public static String prefRequestReviewFlow = "REQUEST_REVIEW_FLOW";
	public static String prefAllCountWords = "ALL_COUNT_WORDS";	
	public static String prefLaunchCount = "LAUNCH_COUNT";
	
	public static String prefSkuWithoutAdToken = "SKU_WITHOUT_AD_INAPP_TOKEN";
	public static String prefHidePointsBackground = "HIDE_POINTS_BACKGROUND";
	public static boolean defaultHidePointsBackground = false;

    public static boolean defaultTraining = true;
	/**
	 * 2 selects text mode, the value isTextMode checks.
	 */
	public static int defaultRegimGame = 2;
	
	// member vars
	private String listFileName;
	/**
	 * The boxed fields below are null until loadFromPreferences runs, except those given an
	 * initial value here.
	 */
	private String listFileUserName;
	private String serverHttpPath;
	private String serverHttpMirrorPath;
	private String dateUpdateFromServer;
	private String groupFilter;
	private String globalGroupFilter;
	private Boolean showMultPassed;
	private Boolean music;
	private Boolean sound;
    private Boolean debug;	
	private Boolean admobEnabled;
	private Boolean sync;
	private String cacheSizeMb; 
	private String sizeIconDp;
	private Boolean regimTestClick;
	private Boolean showSubstrate;
	private Integer tool;
	private Integer regimGame;
	private Integer money;
    private Boolean requestReviewFlow;
	private Boolean training;
	/**
	 * Start at 0, and their getters still map a null passed through the Integer setters to 0.
	 */
	private Integer allCountWords = 0;	
	private Integer launchCount = 0;
	private String skuWithoutAdToken;
	private Boolean hidePointsBackground = defaultHidePointsBackground;
	
	public String getSizeIconDp() {
		return sizeIconDp;
	}

    public String getExtraText() {
        return this.extraText;
    }
	
	public String getSkuWithoutAdToken() {
		return skuWithoutAdToken;
	}
	
	public Boolean getSound() {
		return sound;
	}

	public Boolean getSync() {
		return sync;
	}

	public Boolean getTraining() {
		return training;
	}
	
	/**
	 * Every mode and isTool check returns false while the field is null.
	 */
	public boolean isPointsMode(){
		return this.regimGame != null && this.regimGame == 3;
	}	
	
	public boolean isTextMode(){
		return this.regimGame != null && this.regimGame == 2;
	}
	
	public boolean isPaintMode(){
		return this.regimGame != null && this.regimGame == 1;
	}

    public boolean isPuzzleMode(){
        return this.regimGame != null && this.regimGame == 4;
    }
		
	public boolean isDebug() {
		return BooleanUtils.booleanOrFalse(debug);
	}
	
	public boolean isHidePointsBackground() {
		return BooleanUtils.booleanOrFalse(hidePointsBackground);
	}

	public boolean isShowSubstrate() {
		return BooleanUtils.booleanOrFalse(showSubstrate);
	}	
	
	public boolean isSkuShowPremiumButton() {
		return BooleanUtils.booleanOrFalse(skuShowPremiumButton);
	}
	
	/**
	 * The boxed tool is compared with an int literal, which unboxes it, so a stored 2 matches
	 * whichever Integer instance holds it.
	 */
	public boolean isTouchFillEnabled(){
		return this.tool != null && this.tool == 2;
	}
	
	public boolean isClickFillEnabled(){
		return this.tool != null && this.tool == 1;
	}
	
	public boolean isTool3() {
		return this.tool != null && this.tool == 3;
	}

	/**
	 * Each read must use the same type that the matching put in saveToPreferences used, since
	 * SharedPreferences throws ClassCastException when a key holds another type.
	 */
	public void loadFromPreferences(SharedPreferences sharedPref) {
		listFileName = sharedPref.getString(prefListFileName, "");
		listFileUserName = sharedPref.getString(prefListFileUserName, "");
		serverHttpPath = sharedPref.getString(prefServerHttpPath,
				"https://content.example/res/belsario");
		serverHttpMirrorPath = sharedPref.getString(
				prefServerHttpMirrorPath, "https://mirror.example/res/belsario");
		dateUpdateFromServer = sharedPref.getString(prefDateUpdateFromServer,
				"");
		groupFilter = sharedPref.getString(prefGroupFilter, "all");
		// groupFilter falls back to "all" but globalGroupFilter to an empty string.
		globalGroupFilter = sharedPref.getString(prefGlobalGroupFilter, "");
		// Most flags default to true; debug, regimTestClick, requestReviewFlow,
		// skuShowPremiumButton and hidePointsBackground default to false.
		showMultPassed = sharedPref.getBoolean(prefShowMultPassed, true);
		music = sharedPref.getBoolean(prefMusic, true);
		sound = sharedPref.getBoolean(prefSound, true);
        debug = sharedPref.getBoolean(prefDebug, false);		
		regimTestClick = sharedPref.getBoolean(prefRegimTestClick,false);
		sync = sharedPref.getBoolean(prefSync, true);
		admobEnabled = sharedPref.getBoolean(prefAdmob, true);
		cacheSizeMb = sharedPref.getString(prefCatchSizeMb, defaultCatchSizeMb);
		// Icon size is kept as a string of dp, default 90, matching the putString in
		// saveToPreferences.
		sizeIconDp = sharedPref.getString(prefSizeIconDp, "90");
		selectContourColor = sharedPref.getInt(prefColorSelectContour, defaultSelectContourColor);
		noSelectContourColor = sharedPref.getInt(prefColorNoSelectContour, defaultNoSelectContourColor);
		backgroundColor = sharedPref.getInt(prefColorBackgroundGame, defaultBackgroundColor);
		contourColor = sharedPref.getInt(prefColorContour, defaultContourColor);
		backgroundByPointsColor = sharedPref.getInt(prefColorBackgroundGameByPoints, defaultBackgroundByPointsColor);
		contourByPointsColor = sharedPref.getInt(prefColorContourGameByPoints, defaultContourByPointsColor);
		pointsByPointsColor = sharedPref.getInt(prefColorPointsGameByPoints, defaultPointsByPointsColor);
		showSubstrate = sharedPref.getBoolean(prefShowSubstarte, defaultShowSubstarte);
		// tool and regimGame fall back to 1 and 2, that is, click fill and text mode.
		tool = sharedPref.getInt(prefTool, defaultTool);
		regimGame = sharedPref.getInt(prefRegimGame, defaultRegimGame);
		brushRadiusDp = sharedPref.getFloat(prefBrushRadiusDp, defaultBrushRadiusDp);		
		training = sharedPref.getBoolean(prefTraining, defaultTraining);
		// With no stored value the balance starts at 2.
		money = sharedPref.getInt(prefMoney, 2);
        requestReviewFlow = sharedPref.getBoolean(prefRequestReviewFlow, false);
		allCountWords = sharedPref.getInt(prefAllCountWords, 0 );			
		launchCount = sharedPref.getInt(prefLaunchCount, 0);
		skuWithoutAdToken = sharedPref.getString(prefSkuWithoutAdToken, "");
        skuShowPremiumButton = sharedPref.getBoolean(prefShowPremiumButtonSku, false);
		hidePointsBackground = sharedPref.getBoolean(prefHidePointsBackground, defaultHidePointsBackground);
	}
	
	/**
	 * Clamps at zero: a balance of 5 minus 8 gives -3, which is stored as 0; a null balance counts
	 * as 0.
	 */
	public void subtractMoney(int value) {		
		int fVal = getMoneyValue() - value;
		if (fVal<0) {
			fVal = 0;
		}
		this.setMoney(fVal);
	}

	/**
	 * Unlike subtractMoney there is no clamp, so a negative addVal can leave a negative balance,
	 * and an int sum past Integer.MAX_VALUE wraps.
	 */
	public void addMoney(int addVal) {
		int val = getMoneyValue();
		val = val + addVal;
		this.setMoney(val);
	}

	/**
	 * Must follow loadFromPreferences: the Boolean, Integer and Float fields are unboxed by
	 * putBoolean, putInt and putFloat, so any that is still null throws NullPointerException.
	 */
	public void saveToPreferences(SharedPreferences sharedPref) {
		SharedPreferences.Editor editor = sharedPref.edit();
		editor.putString(prefListFileName, listFileName);
		editor.putString(prefListFileUserName, listFileUserName);
		editor.putString(prefServerHttpPath, serverHttpPath);
		editor.putString(prefServerHttpMirrorPath, serverHttpMirrorPath);
		editor.putString(prefDateUpdateFromServer, dateUpdateFromServer);
		editor.putString(prefGroupFilter, groupFilter);
		editor.putString(prefGlobalGroupFilter, globalGroupFilter);
		editor.putBoolean(prefShowMultPassed, showMultPassed);
		editor.putBoolean(prefMusic, music);
		editor.putBoolean(prefSound, sound);
        editor.putBoolean(prefDebug, debug);		
		editor.putBoolean(prefRegimTestClick, regimTestClick);
		editor.putBoolean(prefSync, sync);
		editor.putBoolean(prefAdmob, admobEnabled);
		editor.putString(prefCatchSizeMb, cacheSizeMb);
		editor.putString(prefSizeIconDp, sizeIconDp);
		editor.putInt(prefColorSelectContour, selectContourColor);
		editor.putInt(prefColorNoSelectContour, noSelectContourColor);
		editor.putInt(prefColorBackgroundGame, backgroundColor);
		editor.putInt(prefColorContour, contourColor);
		editor.putInt(prefColorBackgroundGameByPoints, backgroundByPointsColor);
		editor.putInt(prefColorContourGameByPoints, contourByPointsColor);
		editor.putInt(prefColorPointsGameByPoints, pointsByPointsColor);
		editor.putBoolean(prefShowSubstarte, showSubstrate);
		editor.putFloat(prefBrushRadiusDp, brushRadiusDp);
		// The unboxed tool and regimGame are saved as they are, so a value outside the checked
		// ranges survives a round trip and makes every matching check false.
		editor.putInt(prefTool, tool);
		editor.putInt(prefRegimGame, regimGame);
		editor.putBoolean(prefTraining, training);
		editor.putInt(prefMoney, money);
        editor.putBoolean(prefRequestReviewFlow, requestReviewFlow);
		editor.putInt(prefAllCountWords, allCountWords);
		editor.putInt(prefLaunchCount, launchCount);
		editor.putString(prefSkuWithoutAdToken, skuWithoutAdToken);
        editor.putBoolean(prefShowPremiumButtonSku, skuShowPremiumButton);
		editor.putBoolean(prefHidePointsBackground, hidePointsBackground);
		// commit writes synchronously on the calling thread before returning, unlike apply.
		editor.commit();
	}
	
	public void setAllCountWords(Integer allCountWords) {
		this.allCountWords = allCountWords;
	}

	public void setLaunchCount(Integer launchCount) {
		this.launchCount = launchCount;
	}
	
	public void setBrushRadiusDp(Float brushRadiusDp){
		this.brushRadiusDp = brushRadiusDp;
	}
	
	/**
	 * The mode setters share regimGame, so setting one mode clears the others.
	 */
	public void setPointsMode(){
		this.regimGame = 3;
	}
	
	public void setTextMode(){
		this.regimGame = 2;
	}
	
	public void setPaintMode(){
		this.regimGame = 1;
	}

    public void setPuzzleMode(){
        this.regimGame = 4;
    }

	
	@Override
	public void writeToXml(Element parent, Document doc) {
	}
	
	public void setCacheSizeMb(String cacheSizeMb) {
		this.cacheSizeMb = cacheSizeMb;
	}
	
	@Override
	public void readFromXml(Element parent) {
		// Values are looked up via XmlUtils among the children of parent, using the tag
		// "Preference" and the same key strings as SharedPreferences.
		NodeList nodes = parent.getChildNodes();
		
		String v = XmlUtils.findValueByNameAttribute(nodes, "Preference", prefServerHttpPath);
		// Blank values keep the current path; a later loadFromPreferences overwrites whatever this
		// sets.
		if (StringUtils.isNotBlank(v)) {
			this.serverHttpPath = v;
		}
		v = XmlUtils.findValueByNameAttribute(nodes, "Preference", prefServerHttpMirrorPath);
		if (StringUtils.isNotBlank(v)) {
			this.serverHttpMirrorPath = v;
		}
	}
	
	public void setBackgroundByPointsColor(int backgroundByPointsColor) {
		this.backgroundByPointsColor = backgroundByPointsColor;		
	}
	
	/**
	 * Null-safe view of money for arithmetic; getMoney returns the raw boxed value.
	 */
	public int getMoneyValue() {
		if (this.getMoney() == null) {
			return 0;
		}
		return money;
	}
	
	public void setContourByPointsColor(int contourByPointsColor) {
		this.contourByPointsColor = contourByPointsColor;		
	}

	public int getDebugVisibility() {
		return ViewUtils.toVisibility(debug);
	}

	public void setPointsByPointsColor(int pointsByPointsColor) {
		this.pointsByPointsColor = pointsByPointsColor;
	}
	
	/**
	 * Both counters read as 0 when null, so callers can increment them without a null check.
	 */
	public int getAllCountWords() {
		if (allCountWords == null) {
			return 0;
		}
		return allCountWords;
	}

	public int getLaunchCount() {
		if (launchCount == null) {
			return 0;
		}
		return launchCount;
	}
	
	/**
	 * Stored as the string from DateUtils.formatDate so it can be persisted with putString;
	 * getDateUpdateFromServer parses it back with DateUtils.parseDate.
	 */
	public void setDateUpdateFromServer(Date date){
		this.dateUpdateFromServer = DateUtils.formatDate(date);						
	}

	public Float getBrushRadiusDp(){
		return this.brushRadiusDp;		
	}

	public void setGlobalGroupFilter(String filter){
		this.globalGroupFilter = filter;
	}

	public String getCacheSizeMb() {
		return cacheSizeMb;
	}
	
	public void setGroupFilter(String filter){
		this.groupFilter = filter;
	}
	
	public int getBackgroundColor() {
		return backgroundColor;
	}
	
	public void setMoney(Integer money) {
		this.money = money;
	}
	
	public int getBackgroundByPointsColor() {
		return backgroundByPointsColor;
	}
	
	/**
	 * Accepts any Integer, including null or values that no mode check matches.
	 */
	public void setRegimGame(Integer regimGame) {
		this.regimGame = regimGame;
	}
	
	public int getContourColor() {
		return contourColor;
	}
	
	public void setRequestReviewFlow(Boolean requestReviewFlow) {
		this.requestReviewFlow = requestReviewFlow;
	}
	
	public int getContourByPointsColor() {
		return contourByPointsColor;
	}
	
	public void setShowSubstrate(Boolean showSubstrate) {
		this.showSubstrate = showSubstrate;
	}
	
	public int getNoSelectContourColor() {
		return noSelectContourColor;
	}

    public void setExtraText(String value) {
        this.extraText = value;
    }
	
	public int getPointsByPointsColor() {
		return pointsByPointsColor;
	}
	
	public void setSkuShowPremiumButton(boolean value) {
		this.skuShowPremiumButton = value;
	}
	
	public int getSelectContourColor() {
		return selectContourColor;
	}
	
	public void setSkuWithoutAdToken(String skuWithoutAdToken) {
		this.skuWithoutAdToken = skuWithoutAdToken;
	}
	
	public Date getDateUpdateFromServer(){
		return DateUtils.parseDate(dateUpdateFromServer);						
	}

	public void setSound(Boolean sound) {
		this.sound = sound;
	}
	
	public Boolean getDebug() {
		return debug;
	}
	
	/**
	 * The tool setters overwrite each other, so only one of the three tool checks can be true at a
	 * time.
	 */
	public void setTouchFill(){
		this.tool = 2;
	}
	
	public String getGlobalGroupFilter(){
		return this.globalGroupFilter;
	}

	public void setClickFill(){
		this.tool = 1;
	}

	public String getGroupFilter(){
		return this.groupFilter;
	}

	public void setTool3() {
		this.tool = 3;
	}

	public Integer getMoney() {
		return money;
	}
	
	public void setTraining(Boolean training) {
		this.training = training;
	}
	
	public Integer getRegimGame() {
		return regimGame;
	}
	
	public Boolean getRegimTestClick() {
		return regimTestClick;
	}
	
	public Boolean getRequestReviewFlow() {
		return requestReviewFlow;
	}
	
	public String getServerHttpMirrorPath() {
		return serverHttpMirrorPath;
	}
	
	public String getServerHttpPath() {
		return serverHttpPath;
	}

	public Boolean getShowMultPassed() {
		return showMultPassed;
	}
	
	public Boolean getShowSubstrate() {
		return showSubstrate;
	}
}
