/*
 * Runs the four jobs through MainActivity as Robolectric launches it; the page's side (the
 * chooser parameters and the back script's answer) is given here as the WebView would give it.
 */
package zw.tengesa.app;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ClipData;
import android.content.Intent;
import android.net.Uri;
import android.provider.MediaStore;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient.FileChooserParams;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Scanner;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity.IntentForResult;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
  MainActivity a;
  List<Uri[]> answers = new ArrayList<>();
  ValueCallback<Uri[]> cb = answers::add;

  @Before public void start() { a = Robolectric.setupActivity(MainActivity.class); }

  static FileChooserParams params(String type, boolean capture) {
    return new FileChooserParams() {
      public int getMode() { return MODE_OPEN_MULTIPLE; }
      public String[] getAcceptTypes() { return new String[] { type }; }
      public boolean isCaptureEnabled() { return capture; }
      public CharSequence getTitle() { return null; }
      public String getFilenameHint() { return null; }
      public Intent createIntent() { return null; }
    };
  }

  Intent choose(String type, boolean capture) {
    shadowOf(a.web).getWebChromeClient().onShowFileChooser(a.web, cb, params(type, capture));
    IntentForResult r = shadowOf(a).getNextStartedActivityForResult();
    return r == null ? null : r.intent;
  }

  void answer(Intent started, int code, Intent data) { shadowOf(a).receiveResult(started, code, data); }

  @Test public void startLoadsBundledPage() throws Exception {
    assertEquals("file:///android_asset/index.html", shadowOf(a.web).getLastLoadedUrl());
    assertTrue(a.web.getSettings().getJavaScriptEnabled());
    assertTrue(a.web.getSettings().getDomStorageEnabled());
    assertTrue(shadowOf(a.web).getWebChromeClient() instanceof Chrome);
    assertTrue(shadowOf(a.web).getWebViewClient() instanceof Client);
    try (InputStream in = a.getAssets().open("index.html")) {
      String page = new Scanner(in).useDelimiter("\\A").next();
      assertTrue(page.contains("type=\"file\""));
      assertTrue(page.contains("window.tengesaBack"));
    }
  }

  @Test public void fileInputOffersPickerAndCamera() {
    Intent chooser = choose("image/*", false);
    assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
    Intent content = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
    assertEquals(Intent.ACTION_GET_CONTENT, content.getAction());
    assertEquals("image/*", content.getType());
    assertTrue(content.hasCategory(Intent.CATEGORY_OPENABLE));
    assertTrue(content.getBooleanExtra(Intent.EXTRA_ALLOW_MULTIPLE, false));
    Intent camera = (Intent) chooser.getParcelableArrayExtra(Intent.EXTRA_INITIAL_INTENTS)[0];
    assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
    assertEquals(a.camUri, camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT));
    assertNotNull(a.camUri);
  }

  @Test public void fileInputModes() {
    // A video type gets no camera; capture mode opens the camera itself.
    assertNull(choose("video/*", false).getParcelableArrayExtra(Intent.EXTRA_INITIAL_INTENTS));
    assertNull(a.camUri);
    assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, choose("image/*", true).getAction());
    // The earlier request, still open, was answered null.
    assertEquals(1, answers.size());
    assertNull(answers.get(0));
    // A type given as an extension reaches the picker as its MIME type, which apps match on.
    Intent doc = choose(".pdf", false).getParcelableExtra(Intent.EXTRA_INTENT);
    assertEquals("application/pdf", doc.getType());
    // With no app to take the intent, the page is answered null at once and the camera entry
    // made for it is deleted.
    shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
    assertNull(choose("image/*", false));
    assertEquals(4, answers.size());
    assertNull(answers.get(3));
    assertNull(a.fileCb);
    assertNull(a.camUri);
    assertEquals(2, shadowOf(a.getContentResolver()).getDeletedUris().size());
  }

  @Test public void pickerResultHandsAllPickedUris() {
    Intent started = choose("image/*", false);
    Uri cam = a.camUri, one = Uri.parse("content://x/1"), two = Uri.parse("content://x/2");
    Intent data = new Intent();
    ClipData clip = ClipData.newRawUri(null, one);
    clip.addItem(new ClipData.Item(two));
    data.setClipData(clip);
    answer(started, Activity.RESULT_OK, data);
    assertArrayEquals(new Uri[] { one, two }, answers.get(0));
    assertEquals(List.of(cam), shadowOf(a.getContentResolver()).getDeletedUris());
    assertNull(a.fileCb);
  }

  @Test public void pickerResultBranches() {
    // An OK result with no data means the camera wrote its entry, which is kept.
    Intent started = choose("image/*", false);
    Uri cam = a.camUri;
    a.onActivityResult(7, Activity.RESULT_OK, null);
    assertTrue(answers.isEmpty());
    answer(started, Activity.RESULT_OK, null);
    assertArrayEquals(new Uri[] { cam }, answers.get(0));
    assertTrue(shadowOf(a.getContentResolver()).getDeletedUris().isEmpty());
    // A later result for the answered request is ignored.
    answer(started, Activity.RESULT_CANCELED, null);
    assertEquals(1, answers.size());
    // A cancel answers null and drops the unused camera entry.
    started = choose("image/*", false);
    Uri unused = a.camUri;
    answer(started, Activity.RESULT_CANCELED, null);
    assertNull(answers.get(1));
    assertEquals(List.of(unused), shadowOf(a.getContentResolver()).getDeletedUris());
  }

  @Test public void backKeyOfferedToPageFirst() {
    a.onBackPressed();
    assertEquals("(window.tengesaBack&&window.tengesaBack())?'y':'n'", shadowOf(a.web).getLastEvaluatedJavascript());
    shadowOf(a.web).getLastEvaluatedJavascriptCallback().onReceiveValue("\"y\"");
    assertFalse(a.isFinishing());
    shadowOf(a.web).getLastEvaluatedJavascriptCallback().onReceiveValue("\"n\"");
    assertTrue(a.isFinishing());
  }
}
