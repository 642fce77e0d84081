/*
 * Checks AnimatingToolbar under Robolectric by pausing the choreographer and advancing the
 * main-looper clock by hand, so the title's text swap and alpha fade can be read at fixed times. A
 * second test puts the toolbar in an AppCompat activity. It checks that ToolbarHelper installs the
 * toolbar as the support action bar with up navigation and the title shown.
 */
package com.lanvavo.android.widget;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.widget.TextView;
import com.lanvavo.android.common.R;
import com.lanvavo.android.helper.ToolbarHelper;
import java.time.Duration;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowChoreographer;

@RunWith(RobolectricTestRunner.class)
public class AnimatingToolbarTest {

  /**
   * Advances the main-looper clock in 10 ms steps, and each step is a chance for animation frames
   * to run because the choreographer is paused. A value that is not a multiple of 10 is rounded
   * up: frames(15) runs t = 0 and t = 10, which is 20 ms.
   */
  private static void frames(int millis) {
    for (int t = 0; t < millis; t += 10) {
      shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
    }
  }

  @Test
  public void setTitleFadesTheOldTitleOutAndTheNewOneIn() {
    ShadowChoreographer.setPaused(true); // frames only as the clock advances
    AnimatingToolbar toolbar = new AnimatingToolbar(RuntimeEnvironment.getApplication());
    toolbar.setTitle("Old");
    // The first setTitle creates the title view as child 0, and later changes reuse that same
    // TextView. Holding this reference is therefore enough to watch the fade.
    TextView title = (TextView) toolbar.getChildAt(0);
    toolbar.setTitle("New");
    // At 100 ms the old text is still shown and partly faded. By 250 ms the new text has been
    // swapped in and is still fading in. By 550 ms it is fully opaque.
    frames(100);
    assertEquals("Old", title.getText().toString());
    assertTrue(title.getAlpha() > 0f && title.getAlpha() < 1f);
    frames(150);
    assertEquals("New", title.getText().toString());
    assertTrue(title.getAlpha() < 1f);
    frames(300);
    assertEquals(1f, title.getAlpha(), 0f);

    // An empty title ends up as a single space on the view, and a null title on a fresh toolbar
    // reads back as a single space too.
    toolbar.setTitle("");
    frames(300);
    assertEquals(" ", title.getText().toString());
    AnimatingToolbar fresh = new AnimatingToolbar(RuntimeEnvironment.getApplication());
    fresh.setTitle(null);
    assertEquals(" ", fresh.getTitle());
  }

  @Test
  public void toolbarHelperMakesTheToolbarTheActionBarWithUpAndTitle() {
    ActivityController<AppCompatActivity> controller = Robolectric.buildActivity(AppCompatActivity.class);
    // The no-action-bar theme must be set before create, because AppCompat rejects a toolbar as
    // action bar when the window already supplies one.
    controller.get().setTheme(R.style.Theme_AppCompat_Light_NoActionBar);
    AppCompatActivity activity = controller.create().get();
    AnimatingToolbar toolbar = new AnimatingToolbar(activity);
    toolbar.setId(R.id.toolbar);
    activity.setContentView(toolbar);
    assertSame(toolbar, ToolbarHelper.setupToolbar(activity));
    int flags = ActionBar.DISPLAY_HOME_AS_UP | ActionBar.DISPLAY_SHOW_TITLE;
    assertEquals(flags, activity.getSupportActionBar().getDisplayOptions() & flags);
  }
}
