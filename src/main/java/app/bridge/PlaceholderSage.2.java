package app.bridge;

public final class PlaceholderSage {}
