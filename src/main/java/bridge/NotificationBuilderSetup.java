package bridge;

/**
 * Hook called before the notification builder is made; it has nothing to prepare.
 */
public final class NotificationBuilderSetup {

  /**
   * Empty, so calling it at any time has no effect.
   */
  public static void prepare() {}
}
