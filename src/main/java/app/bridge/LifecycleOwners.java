/*
 * Reads the Lifecycle from a LifecycleRegistryOwner by calling its getLifecycle.
 */
package app.bridge;

public final class LifecycleOwners {

  public static androidx.lifecycle.Lifecycle getLifecycle(
      androidx.lifecycle.LifecycleRegistryOwner owner) {
    return owner.getLifecycle();
  }
}
