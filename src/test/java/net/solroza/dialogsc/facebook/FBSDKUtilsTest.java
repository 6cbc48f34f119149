package net.solroza.dialogsc.facebook;

import static org.junit.Assert.assertEquals;

import net.solroza.dialogsc.AppStart;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class FBSDKUtilsTest {

  @Test
  public void deferredAppLinkResolvesNullWhenThereIsNone() {
    // With nothing to return, the promise resolves with null rather than rejecting.
    assertEquals("[resolve[null]]",
        AppStart.call(AppStart.launch(), "FBSDKUtils", "fdald").answers().toString());
  }
}
