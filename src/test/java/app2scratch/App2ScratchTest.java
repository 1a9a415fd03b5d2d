package app2scratch;

import android.app.Activity;
import android.content.Intent;
import android.view.Menu;
import android.view.MenuItem;
import com.android.base.entity.User;
import com.common.cache.AppCache;
import com.common.cache.UserCache;
import com.norvenix.literary.activity.*;
import com.norvenix.literary.activity.reader.epub.EpubManipulator;
import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.shadows.ShadowLooper;
import java.io.*;
import java.util.zip.*;

@RunWith(RobolectricTestRunner.class)
public class App2ScratchTest {
  @Test public void main() throws Exception {
    System.out.println("APP=" + RuntimeEnvironment.getApplication().getClass() + " ctx=" + AppInit.getContext());
    UserCache.userEntity = new User();
    MainActivity m = Robolectric.buildActivity(MainActivity.class).setup().get();
    Assert.assertSame(m, AppCache.mainActivity);
    Assert.assertNotNull(m.menu);
    m.menu.setGroupVisible(R.id.plan, true);
    MainActivity.setTitle("计划-我的计划");
    MainActivity.nextTab();
    ShadowLooper.idleMainLooper();
    System.out.println("title=" + m.getTitle() + " tab=" + m.getTabHost().getCurrentTab());
    MainActivity.setTabIndex(3);
    ShadowLooper.idleMainLooper();
    System.out.println("tab=" + m.getTabHost().getCurrentTab());
    MenuItem add = m.menu.findItem(R.id.add_plan);
    System.out.println("add visible=" + add.isVisible());
    m.onOptionsItemSelected(add);
    Intent next = Shadows.shadowOf(m).getNextStartedActivity();
    System.out.println("started=" + next);
  }

  @Test public void epub() throws Exception {
    File f = File.createTempFile("book", ".epub");
    ZipOutputStream z = new ZipOutputStream(new FileOutputStream(f));
    put(z, "mimetype", "application/epub+zip");
    put(z, "META-INF/container.xml", "<?xml version=\"1.0\"?><container version=\"1.0\" xmlns=\"urn:oasis:names:tc:opendocument:xmlns:container\"><rootfiles><rootfile full-path=\"OEBPS/content.opf\" media-type=\"application/oebps-package+xml\"/></rootfiles></container>");
    put(z, "OEBPS/content.opf", "<?xml version=\"1.0\"?><package xmlns=\"http://www.idpf.org/2007/opf\" version=\"2.0\"><manifest><item id=\"c2\" href=\"text/c2.html\" media-type=\"application/xhtml+xml\"/><item id=\"c1\" href=\"text/c1.html\" media-type=\"application/xhtml+xml\"/></manifest><spine><itemref idref=\"c1\"/><itemref idref=\"c2\"/></spine></package>");
    put(z, "OEBPS/text/c1.html", "<html>1</html>");
    put(z, "OEBPS/text/c2.html", "<html>2</html>");
    z.close();
    EpubManipulator e = new EpubManipulator(f.getPath(), "b", RuntimeEnvironment.getApplication());
    System.out.println(e.getSpineElementPath(0));
    System.out.println(e.goToNextChapter());
    try { e.goToNextChapter(); Assert.fail(); } catch (IndexOutOfBoundsException ok) {}
    System.out.println(e.goToPreviousChapter());
  }
  static void put(ZipOutputStream z, String n, String c) throws IOException { z.putNextEntry(new ZipEntry(n)); z.write(c.getBytes("UTF-8")); z.closeEntry(); }
}
