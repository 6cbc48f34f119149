/*
 * Adapts a Firestore Consumer to a static SQLiteDocumentOverlayCache.h call and carries the
 * arguments h needs besides the row. The six fields are captured once at construction and passed
 * unchanged with every row that accept receives.
 */
package app.bridge;

/**
 * Forwards each row cursor, together with the captured state, to SQLiteDocumentOverlayCache.h.
 */
public final class OverlayCacheConsumer implements com.google.firebase.firestore.util.Consumer {
  public final com.google.firebase.firestore.local.SQLiteDocumentOverlayCache cache;
  /**
   * The arrays and the map are held by reference, so any changes made to them show up on later
   * rows.
   */
  public final int[] pathSegments;
  public final java.lang.String[] collectionGroup;
  public final java.lang.String[] escapedPrefix;
  public final com.google.firebase.firestore.util.BackgroundQueue processor;
  public final java.util.Map result;

  public OverlayCacheConsumer(com.google.firebase.firestore.local.SQLiteDocumentOverlayCache cache, int[] pathSegments, java.lang.String[] collectionGroup, java.lang.String[] escapedPrefix, com.google.firebase.firestore.util.BackgroundQueue processor, java.util.Map result) {
    this.cache = cache;
    this.pathSegments = pathSegments;
    this.collectionGroup = collectionGroup;
    this.escapedPrefix = escapedPrefix;
    this.processor = processor;
    this.result = result;
  }

  @Override
  public final void accept(Object row) {
    // Casts each row to Cursor, so a non-Cursor argument throws ClassCastException before h runs.
    com.google.firebase.firestore.local.SQLiteDocumentOverlayCache.h(cache, pathSegments, collectionGroup, escapedPrefix, processor, result, (android.database.Cursor) row);
  }
}
