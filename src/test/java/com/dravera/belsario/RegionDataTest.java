/*
 * Exercises the data rules behind the main screen without starting an activity. It covers
 * RegionList and RegionGroupList XML parsing, merging and round-trips, the adapters' filters and
 * view recycling, and BitmapDownloader cache trimming and lookup. It also checks LoadTask path
 * resolution and FileUtils XML save and load. The helper root parses an XML string to its document
 * element; write creates a zero-filled file of a given size and modification time in filesDir.
 */
package com.dravera.belsario;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Looper;
import android.view.View;
import android.widget.ImageButton;

import org.robolectric.RuntimeEnvironment;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.xml.parsers.DocumentBuilderFactory;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.w3c.dom.Document;
import org.w3c.dom.Element;

import app.files.BitmapDownloader;
import app.files.FileStorageConfig.StorageLocation;
import app.files.FileUtils;
import app.files.SizedFileConfig;
import app.region.GameRegion;
import app.region.GameRegionListAdapter;
import app.region.RegionGroup;
import app.region.RegionGroupList;
import app.region.RegionGroupListAdapter;

/** The rules the main screen's jobs rest on: list merging, group order, filters, cache trimming, missing files. */
@RunWith(RobolectricTestRunner.class)
public class RegionDataTest {
  /**
   * Robolectric's application context, whose filesDir the file tests write into.
   */
  private final Context context = RuntimeEnvironment.getApplication();

  private static Element root(String xml) throws Exception {
    return DocumentBuilderFactory.newInstance().newDocumentBuilder()
        .parse(new ByteArrayInputStream(xml.getBytes("UTF-8"))).getDocumentElement();
  }

  private File write(String name, int bytes, long modified) throws Exception {
    File f = new File(context.getFilesDir(), name);
    try (FileOutputStream out = new FileOutputStream(f)) {
      out.write(new byte[bytes]);
    }
    // Set after writing, since writing stamps the current time; the trim test orders files by
    // these times.
    f.setLastModified(modified);
    return f;
  }

  @Test
  public void regionListMergesByIdKeepingWhatThePropertyFileLacks() throws Exception {
    RegionList list = new RegionList();
    // Only the two GameRegion elements with an id are kept; "no id" and the Other element are
    // dropped. Sorting by sortPos puts id 0 ("a", sortPos 1) first.
    list.readFromXml(root("<r><GameRegion id='1' name='b' sortPos='2' groups='all,my'>"
        + "<RegionBlocking lock='true' typeBlocking='type_payment' cost='3'/></GameRegion>"
        + "<GameRegion id='0' name='a' sortPos='1' groups='all,new'/><GameRegion name='no id'/><Other id='5'/></r>"));
    assertEquals(2, list.size());
    assertEquals("a", list.getItem(0).getName());
    LoadTask icon = new LoadTask("icon_1.jpg", false, false, false);
    // The icon task on item 1 ("b") lets the merge below prove that it keeps fields the second
    // file lacks.
    list.getItem(1).setIconTask(icon);

    // This second read carries only id 1 with percent and completed. It updates the existing entry
    // rather than adding one, taking percent 40 and keeping name, icon task, groups and blocking.
    list.readFromXml(root("<r><GameRegion id='1' percent='40' completed='false'/></r>"));
    GameRegion merged = list.getItem(1);
    assertEquals(2, list.size());
    assertEquals(Integer.valueOf(40), merged.getPercent());
    assertEquals("b", merged.getName());
    assertSame(icon, merged.getIconTask());
    assertEquals("all,my", merged.getGroupList().joinNames(','));
    assertTrue(merged.getBlocking().isPaymentLock());

    // what the service menu saves reads back the same
    Document doc = DocumentBuilderFactory.newInstance().newDocumentBuilder().newDocument();
    Element saved = doc.createElement("r");
    list.writeToXml(saved, doc);
    RegionList again = new RegionList();
    again.readFromXml(saved);
    assertEquals(list.toString(), again.toString());
    assertEquals(Integer.valueOf(3), again.getItem(1).getBlocking().getCost());
  }

  @Test
  public void regionGroupListParsesInSortOrderAndSkipsInvalidGroups() throws Exception {
    // The group passed to the constructor is gone after reading, since joinNames yields only the
    // parsed groups.
    RegionGroupList groups = new RegionGroupList(new RegionGroup(9, "old", 1d));
    groups.readFromXml(root("<g><RegionGroup id='2' name='space' sortPos='5'/>"
        + "<RegionGroup id='0' name='all'/><RegionGroup name='no id'/><RegionGroup id='3' name=''/>"
        + "<RegionGroup id='1' name='home' sortPos='2' visible='false'/><Group id='4' name='x'/></g>"));
    // Entries without an id, with an empty name or with another tag are skipped. "all", which has
    // no sortPos, sorts before sortPos 2 and 5.
    assertEquals("all,home,space", groups.joinNames(','));
    // Three groups, minus home with visible='false', gives 2. Below, "none" matches nothing, so
    // two groups are found.
    assertEquals(2, groups.countVisible());
    assertEquals(2, groups.findByNames("space,all,none", ',').size());
  }

  @Test
  public void levelFilterNeedsEveryNamedGroupAVisibleLevelAndALoadedIcon() {
    List<GameRegion> levels = new ArrayList<>();
    // Levels are built so that each fails one rule. Level 1 lacks "new", level 2's icon is not
    // loaded (i != 2), level 3 is not visible (i != 3) and level 4 has no icon task. Only level 0
    // passes every rule.
    String[] tags = {"all,space,new", "all,space", "all,new", "all,new,space"};
    for (int i = 0; i < tags.length; i++) {
      RegionGroupList groups = new RegionGroupList();
      for (String tag : tags[i].split(",")) groups.getGroups().add(new RegionGroup(0, tag, 1d));
      GameRegion level = new GameRegion(i, "l" + i, (double) i, i != 3, groups);
      LoadTask icon = new LoadTask("icon_" + i + ".jpg", false, false, false);
      icon.setLoadOk(i != 2);
      level.setIconTask(icon);
      levels.add(level);
    }
    levels.add(new GameRegion(4, "no icon", 4d, true, new RegionGroupList(new RegionGroup(0, "new", 1d))));
    GameRegionListAdapter adapter = new GameRegionListAdapter(context, levels) {
      @Override
      public void onItemClick(int position) {}
    };
    adapter.getFilter().filter("new,space");
    // Filter results are published through the main looper, so it is idled before counting.
    shadowOf(Looper.getMainLooper()).idle();
    assertEquals(1, adapter.getCount());
    assertEquals(Integer.valueOf(0), adapter.getItem(0).getId());
    adapter.getFilter().filter("");
    shadowOf(Looper.getMainLooper()).idle();
    // An empty filter skips the group, visibility and icon checks, so all five levels show.
    assertEquals(5, adapter.getCount());
  }

  @Test
  public void aRecycledGroupButtonDropsTheIconForAGroupWithoutOne() {
    RegionGroupListAdapter adapter = new RegionGroupListAdapter(context,
        Arrays.asList(new RegionGroup(4, "space", 5d), new RegionGroup(7, "cars", 7d))) {
      @Override
      public void onGroupClick(int position) {}
    };
    adapter.getFilter().filter("");
    shadowOf(Looper.getMainLooper()).idle();
    View view = adapter.getView(0, null, null);
    ImageButton icon = view.findViewById(R.id.imageButtonRegionGroup);
    assertNotNull(icon.getDrawable());
    // Rebinding position 0's view for "cars" must clear the ImageButton's drawable, not leave
    // "space"'s icon on it.
    adapter.getView(1, view, null);
    assertNull(icon.getDrawable());
  }

  @Test
  public void cacheTrimDeletesTheOldestMatchingFilesUntilUnderTheLimit() throws Exception {
    long now = System.currentTimeMillis();
    // contur_3.svg is the oldest but is named as the current file in the config, so it is kept.
    // contur_1.svg, the oldest of the rest, is deleted. icon_1.jpg lacks the prefix and is never
    // touched.
    File oldest = write("contur_1.svg", 400 * 1024, now - 30000);
    File older = write("contur_2.svg", 400 * 1024, now - 20000);
    File current = write("contur_3.svg", 400 * 1024, now - 40000);
    File other = write("icon_1.jpg", 900 * 1024, now - 50000);
    // The outcome fits a limit of one megabyte: 3 × 409600 = 1228800 bytes is over 1048576, and
    // deleting one file leaves 819200, which is under it.
    BitmapDownloader.writeCache(context, new SizedFileConfig("contur_", "contur_3.svg", 1L, StorageLocation.DOWNLOAD_TO_PRIVATE));
    assertFalse(oldest.exists());
    assertTrue(older.exists());
    assertTrue(current.exists());
    assertTrue(other.exists());
  }

  @Test
  public void filesAreFoundByAliasInFilesDirAndAMissingOneFails() throws Exception {
    LoadTask task = new LoadTask("game_region_list.xml", new RegionList(), true, true, true);
    // Setting a URL as the file name does not move the file: the full path is still built from the
    // alias in filesDir.
    task.setFileName("http://127.0.0.1:1/mirror/game_region_list.xml");
    assertEquals(new File(context.getFilesDir(), "game_region_list.xml").getPath(), task.getFullPath(context));
    assertFalse(BitmapDownloader.cacheExists(context, task));
    try {
      // With no file present, the load throws instead of returning an empty list.
      FileUtils.loadFromXml(context, task.getAlias(), new RegionList());
      fail("a missing file loads");
    } catch (Exception expected) {
    }
    // Even a zero-byte file counts as cached.
    write("game_region_list.xml", 0, System.currentTimeMillis());
    assertTrue(BitmapDownloader.cacheExists(context, task));
  }

  @Test
  public void externalFilesLiveInTheAppsExternalFolderAndLoadSampled() throws Exception {
    LoadTask icon = new LoadTask("icon_1.jpg", false, false, false, StorageLocation.DOWNLOAD_TO_EXTERNAL);
    // The external location resolves under getExternalFilesDir(null), whose folder may not exist
    // yet, hence mkdirs.
    assertEquals(new File(context.getExternalFilesDir(null), "icon_1.jpg").getPath(), icon.getFullPath(context));
    File file = new File(icon.getFullPath(context));
    file.getParentFile().mkdirs();
    try (FileOutputStream out = new FileOutputStream(file)) {
      Bitmap.createBitmap(40, 20, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
    }
    assertTrue(BitmapDownloader.cacheExists(context, icon));
    // The 40 × 20 image loads sampled to half width: 40 / 2 = 20.
    assertEquals(20, BitmapDownloader.loadBitmap(context, icon, true).getWidth());
  }

  @Test
  public void savingAndLoadingXmlLeaveNoFileOpen() throws Exception {
    // On Linux, /proc/self/fd lists this process's open descriptors. Forty save and load calls
    // must add fewer than ten, so a descriptor left open per call would fail the test.
    File openFiles = new File("/proc/self/fd");
    int before = openFiles.list().length;
    for (int i = 0; i < 20; i++) {
      FileUtils.saveToXml(context, "levels.xml", new RegionList(), "r");
      FileUtils.loadFromXml(context, "levels.xml", new RegionList());
    }
    assertTrue(openFiles.list().length < before + 10);
  }
}
