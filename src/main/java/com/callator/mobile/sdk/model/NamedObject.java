package com.callator.mobile.sdk.model;

/** An id with its name, such as a state, a city or an interest; stored as "id;name". */
public class NamedObject {

    private final Long id;
    private final String name;

    public NamedObject(Long id, String name) {
        this.id = id;
        this.name = name;
    }

    public Long getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    /**
     * Splits at the first ';', so the name may itself hold ';': "5;a;b" gives id 5 and name "a;b".
     * Text without ';' throws StringIndexOutOfBoundsException, and a non-numeric id throws
     * NumberFormatException.
     */
    public static NamedObject parse(String text) {
        int at = text.indexOf(';');
        return new NamedObject(Long.valueOf(text.substring(0, at)), text.substring(at + 1));
    }

    /**
     * The inverse of parse. A null id gives "null;...", which parse cannot read.
     */
    public String toParsableString() {
        return id + ";" + name;
    }

    @Override
    public String toString() {
        // Gives only the name; use toParsableString to store the object.
        return name;
    }
}
