package bridge;

/**
 * Hook called before the notification channel is made; it has nothing to prepare.
 */
public final class NotificationChannelSetup {

  /**
   * Empty, so calling it at any time has no effect.
   */
  public static void prepare() {}
}
