/*
 * An empty subclass of the AndroidX FileProvider that installApk uses to build content URIs.
 */
package net.solroza.reactnative.imageuploader;

public class FileProvider extends androidx.core.content.FileProvider {

}
