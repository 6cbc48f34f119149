package app.bridge;

public final class PlaceholderQuill {}
