package app.bridge;

public final class PlaceholderThistle {}
