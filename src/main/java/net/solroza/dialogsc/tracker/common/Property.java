/*
 * Holds one key and value string pair in public, mutable fields.
 */
package net.solroza.dialogsc.tracker.common;

public class Property
{
    public String key;
    public String value;


    public Property(String key, String value)
    {
        this.key = key;
        this.value = value;
    }
}
