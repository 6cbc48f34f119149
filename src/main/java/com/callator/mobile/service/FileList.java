/*
 * Builds an indexed list of downloadable files from an ad delivery element and reports how far
 * each one has been downloaded locally. The constructor loads the list once. It reads the
 * element's XML content when that content is present, and otherwise parses the raw content as
 * nested JSON maps keyed by format name, file key and quality. For each file, one quality is kept.
 * Callers then address entries by their position in load order. The resolver turns an entry's
 * resource id into a local File, and getFileInfo compares that file's length with the expected
 * size, which falls back to the storage helper when the element carried no size.
 */
package com.callator.mobile.service;

import android.content.Context;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.google.gson.internal.LinkedTreeMap;
import com.google.gson.reflect.TypeToken;
import com.callator.mobile.sdk.service.AdStorageHelper;
import com.callator.mobile.soap.element.AdDeliveryElement;
import com.callator.mobile.soap.element.addelivery.ContentType;
import com.callator.mobile.soap.element.addelivery.FileSpec;
import com.callator.mobile.soap.element.addelivery.Quality;
import com.callator.mobile.utils.StringUtils;
import com.callator.mobile.utils.log.Logger;

import java.io.File;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

public class FileList {

    /**
     * pickQuality checks these in this order, so "uncropped" wins over "medium" when a file offers
     * both.
     */
    private static final String[] PREFERRED_QUALITIES = new String[]{
            "uncropped", "medium"
    };

    /**
     * Entry names join the outer key and the file key, so content key "banner" and file key "main"
     * give "banner_main".
     */
    private static final String KEY_FORMAT = "%s_%s";

    private static final String TAG = "FileList";

    /**
     * One chosen quality of one file. A size below 1 means the size is unknown. generatedResId is
     * true when resourceId was built from the campaign id and the link rather than supplied by the
     * element.
     */
    static class FileEntry {
        final String name;
        final long size;
        final String link;
        final String format;
        final String resourceId;
        final boolean generatedResId;

        public FileEntry(String name, long size, String link, String format, String resourceId, boolean generatedResId) {
            this.name = name;
            this.size = size;
            this.link = link;
            this.format = format;
            this.resourceId = resourceId;
            this.generatedResId = generatedResId;
        }
    }

    private final AdStorageHelper storage;
    private final Context context;

    /**
     * fileAt, deleteFile and getFileInfo all locate the local file only through this mapping from
     * resource id to File.
     */
    interface FileResolver {

        File resolve(String resourceId);
    }

    private final FileResolver resolver;

    /**
     * Filled only by load during construction, and never reordered afterwards, so the index taken
     * by every getter is a position in load order.
     */
    private ArrayList<FileEntry> entries = new ArrayList<>();

    private final AdDeliveryElement element;

    public FileList(FileResolver resolver, AdDeliveryElement e, AdStorageHelper storage, Context context) {
        this.resolver = resolver;
        this.element = e;
        this.storage = storage;
        this.context = context;
        load(e);
    }

    private void loadXmlContent(AdDeliveryElement e) {
        final ArrayList<ContentType> contents = e.getXmlAdContent();
        if (!contents.isEmpty()) {
            for (ContentType ct : contents) {
                for (FileSpec f : ct.mFileSpecs) {
                    if (f.mQualities.isEmpty()) {
                        continue;
                    }
                    // Keyed by quality key, so when keys repeat, the last Quality with that key
                    // replaces the earlier ones.
                    Map<String, Quality> qualities = new HashMap<>();
                    for (Quality q : f.mQualities) {
                        qualities.put(q.mKey, q);
                    }
                    final Set<String> keys = qualities.keySet();
                    String quality = pickQuality(keys);
                    if (quality == null) {
                        // The set is non-empty because mQualities was checked above. HashMap key
                        // order is unspecified, so without a preferred quality the fallback pick
                        // is arbitrary.
                        quality = keys.iterator().next();
                    }
                    Quality chosen = qualities.get(quality);
                    try {
                        addContentEntry(ct, f.mKey, chosen);
                    } catch (JsonSyntaxException ex) {
                        Logger.logException(ex);
                    }
                }
            }
        }
    }

    /**
     * Expected shape: a top-level map of format name to file key to quality name to a node holding
     * "link", "fileSize", "resourceId" and a "formats" list. Any level whose value is not a map is
     * skipped silently.
     */
    private void loadJsonContent(AdDeliveryElement e) {
        final String jsonContent = e.getContent() == null ? null : new String(e.getContent());
        if (!StringUtils.isEmpty(jsonContent)) {
            final Gson gson = new Gson();
            // The raw Map value type makes Gson build untyped LinkedTreeMap nodes, and the
            // instanceof checks below depend on that.
            final Type mapType = new TypeToken<Map<String, Map>>() {
            }.getType();
            final Map map;
            try {
                map = gson.fromJson(jsonContent, mapType);
                if (map instanceof LinkedTreeMap<?, ?>) {
                    final Set<String> formatNames = map.keySet();
                    for (String fn : formatNames) {
                        final Object fileForFormatNode = map.get(fn);
                        if (fileForFormatNode instanceof LinkedTreeMap<?, ?>) {
                            // explode into the available formats
                            final Set<String> formatKeys = ((LinkedTreeMap) fileForFormatNode).keySet();
                            for (String fk : formatKeys) {
                                final Object formatNode = ((LinkedTreeMap<?, ?>) fileForFormatNode).get(fk);
                                if (formatNode instanceof LinkedTreeMap<?, ?>) {
                                    final Set<String> qualities = ((LinkedTreeMap) formatNode).keySet();
                                    if (!qualities.isEmpty()) {
                                        String quality = pickQuality(qualities);
                                        if (quality == null) {
                                            // LinkedTreeMap keeps document order, so this falls
                                            // back to the first quality listed in the JSON.
                                            quality = qualities.iterator().next();
                                        }
                                        final Object qualityNode = ((LinkedTreeMap<?, ?>) formatNode).get(quality);
                                        if (qualityNode instanceof LinkedTreeMap<?, ?>) {
                                            Object formatList = ((LinkedTreeMap<?, ?>) qualityNode).get("formats");
                                            try {
                                                // readString and readLong turn bad node types into
                                                // JsonSyntaxException, so only this one file is
                                                // dropped and the loop continues.
                                                addJsonEntry(fn, fk, qualityNode, formatList);
                                            } catch (JsonSyntaxException ex) {
                                                Logger.logException(ex);
                                            }
                                        }

                                    }
                                }
                            }
                        }
                    }
                }
            } catch (final JsonSyntaxException ex) {
                // The inner catch handles entry errors, so this is reached only when fromJson
                // rejects the text; the list then stays empty.
                Logger.logException(ex);
            }

        }
    }

    private File fileAt(int index) {
        String resourceId = getResourceId(index);
        return resolver.resolve(resourceId);
    }

    /**
     * The two sources are exclusive: any non-null XML content, even an empty list, means the JSON
     * content is never read.
     */
    protected void load(AdDeliveryElement e) {
        if (e.getXmlAdContent() != null) {
            loadXmlContent(e);
        } else {
            loadJsonContent(e);
        }
    }

    /**
     * Get expected size. If size is not available in fileInfo cached info, get informative data from storage helper.
     */
    long getExpectedSize(int index) {
        FileEntry entry = entries.get(index);
        long expectedSize = entry.size;
        // XML entries always carry size 0, so they always take this branch. JSON entries take it
        // only when "fileSize" was absent or zero.
        if (expectedSize < 1) {
            // missing info in element, get data from storage helper
            expectedSize = storage.getResourceHeaderSize(context, entry.resourceId);
            Logger.d(TAG, String.format("getExpectedFullSize(%d): Missing size info populated from DB = %d", index, expectedSize));
        }
        return expectedSize;
    }

    String getFormat(int index) {
        return entries.get(index).format;
    }

    String getResourceId(int index) {
        return entries.get(index).resourceId;
    }

    boolean isGenerated(int index) {
        return entries.get(index).generatedResId;
    }

    String getLink(int index) {
        return entries.get(index).link;
    }

    String getName(int index) {
        return entries.get(index).name;
    }

    public int getCount() {
        return entries.size();
    }

    public String getCorrelationId() {
        return element.getCorrelationId();
    }

    /**
     * A missing key yields null. A node that is not a map, or a value that is not a string, fails
     * the cast and is rethrown as JsonSyntaxException so the caller's catch can skip the entry.
     */
    protected String readString(Object mapNode, String key) {
        try {
            return (String) ((LinkedTreeMap<?, ?>) mapNode).get(key);
        } catch (Exception ex) {
            Logger.logException(ex);
            throw new JsonSyntaxException("Could not read string value from JSON");
        }
    }

    @SuppressWarnings("ConstantConditions")
    protected long readLong(Object mapNode, String key) {
        try {
            // Gson reads untyped JSON numbers as Double, so 2048 arrives as 2048.0. longValue
            // truncates any fraction, and a missing key yields 0, which means unknown.
            Double fileSize = (Double) ((LinkedTreeMap<?, ?>) mapNode).get(key);// handed by GSON as double
            return fileSize == null ? 0 : fileSize.longValue();
        } catch (Exception ex) {
            Logger.logException(ex);
            throw new JsonSyntaxException("Could not read long value from JSON");
        }
    }

    public void deleteFile(int index) {
        File f = fileAt(index);
        // A file that does not exist, or cannot be deleted, is not treated as an error.
        f.delete();// don't care about result...
    }

    public boolean hasEntries() {
        return getCount() > 0;
    }

    /**
     * get status and info about file body
     */
    public FileInfo getFileInfo(int index) {
        long expectedSize = getExpectedSize(index);
        String format = getFormat(index);
        String name = getName(index);
        File file = fileAt(index);
        final FileInfo fileInfo;
        if (file.exists()) {
            long size = file.length();
            final LocalFileState status;
            // With no known size, the bytes cannot be checked, so any non-empty file counts as
            // FULL and an empty one as INVALID_PARTIAL.
            if (expectedSize < 1) {
                status = size > 0 ? LocalFileState.FULL : LocalFileState.INVALID_PARTIAL;
            } else if (size == expectedSize) {
                status = LocalFileState.FULL;
            } else {
                // With an expected size of 1000, a length of 400 gives PARTIAL, while a length of
                // 0 or 1200 gives INVALID_PARTIAL.
                if (size >= 1 && size <= expectedSize) {
                    status = LocalFileState.PARTIAL;
                } else {
                    status = LocalFileState.INVALID_PARTIAL;
                }
            }
            fileInfo = new FileInfo(name, status, file, size, expectedSize, format);
        } else {
            // A missing file reports size 0 but keeps the expected size, so callers still know how
            // much there is to fetch.
            fileInfo = new FileInfo(name, LocalFileState.MISSING, file, 0, expectedSize, format);

        }
        return fileInfo;
    }

    private void addContentEntry(ContentType ct, String filename, Quality value) {
        final String name = String.format(KEY_FORMAT, ct.mKey, filename);
        boolean missingResourceId = TextUtils.isEmpty(value.mResourceId);
        if (missingResourceId) {
            // The generated id is written back into the Quality object, so the element's own
            // content changes too. Campaign id 42 and link L give "42:L".
            value.mResourceId = element.getCampaignId().toString() + ":" + value.mLink;
            Logger.d(TAG, String.format("Missing resourceId; Generating ah-hoc value: %s", value.mResourceId));
        }
        // Size is 0 because the XML path carries no size; getExpectedSize later asks the storage
        // helper for it.
        FileEntry e = new FileEntry(name, 0, value.mLink, value.mFormat, value.mResourceId, missingResourceId);
        entries.add(e);
    }

    private void addJsonEntry(String fn, String fk, Object qualityNode, Object formatList) {
        final String name = String.format(KEY_FORMAT, fn, fk);
        String link = readString(qualityNode, "link");
        long size = readLong(qualityNode, "fileSize");
        String resourceId = readString(qualityNode, "resourceId");

        String format = null;
        // The cast throws ClassCastException when "formats" is not a list. That is not a
        // JsonSyntaxException, so it escapes the catch in the caller. An absent "formats" leaves
        // the format null. Only a first element that is a string is used as the format.
        ArrayList<?> f = (ArrayList<?>) formatList;
        if (f != null && !f.isEmpty()) {
            Object mf = f.get(0);
            if (mf instanceof String) {
                format = (String) mf;
            }
        }
        boolean missingResourceId = TextUtils.isEmpty(resourceId);
        if (missingResourceId) {
            // Same generated form as the XML path, but here only the local variable changes and
            // the parsed JSON node is left as it was.
            resourceId = element.getCampaignId().toString() + ":" + link;
            Logger.d(TAG, String.format("Missing resourceId; Generating ah-hoc value: %s", resourceId));
        }
        FileEntry e = new FileEntry(name, size, link, format, resourceId, missingResourceId);
        entries.add(e);
    }

    /**
     * Returns null when no preferred quality is present, and each caller then picks its own
     * fallback.
     */
    private String pickQuality(Set<String> qualities) {
        for (String q : PREFERRED_QUALITIES) {
            if (qualities.contains(q)) {
                return q;
            }
        }
        return null;
    }

    /**
     * A snapshot taken when getFileInfo runs: size is the file's length at that moment, or 0 when
     * the file is missing.
     */
    static class FileInfo {
        final String name;
        final LocalFileState status;
        final File file;
        final long size;
        final long expectedSize;
        final String format;

        public FileInfo(String name, LocalFileState status, File file, long size, long expectedSize, String format) {
            this.name = name;
            this.status = status;
            this.file = file;
            this.size = size;
            this.expectedSize = expectedSize;
            this.format = format;
        }

        @Override
        public String toString() {
            return String.format("%s[%s, %s, %s, %d, %d]", FileInfo.class.getSimpleName(), name, status, file == null ? "null" : file.getAbsolutePath(), size, expectedSize);
        }
    }

    /**
     * MISSING means no file. PARTIAL means a non-empty file shorter than the known expected size.
     * INVALID_PARTIAL means an empty file, or one longer than the expected size. FULL means the
     * length equals the expected size, or the size is unknown and the file is non-empty.
     */
    enum LocalFileState {
        MISSING, INVALID_PARTIAL, PARTIAL, FULL
    }
}
