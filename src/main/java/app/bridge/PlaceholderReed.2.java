package app.bridge;

public final class PlaceholderReed {}
