package net.telrario.officereader.ui.tablet;

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.function.BooleanSupplier;

import org.xml.sax.Attributes;

/**
 * Reads a relationships part ("_rels/x.xml.rels") into id → (type, target). Targets are resolved
 * against the directory of the part the relationships belong to, so "worksheets/sheet1.xml" of
 * "xl/workbook.xml" becomes "xl/worksheets/sheet1.xml"; external targets are left out. Stops after
 * 4096 entries.
 */
public final class OoxmlRelationships extends OoxmlPartHandler {
    public static final class Entry {
        public final String type;
        public final String target;

        public Entry(String type, String target) {
            this.type = type;
            this.target = target;
        }
    }

    public final String partPath;
    public final Map<String, Entry> entries = new LinkedHashMap<>();

    public OoxmlRelationships(String partPath, BooleanSupplier cancel) {
        super(cancel);
        this.partPath = partPath == null ? "" : partPath;
    }

    public Map<String, Entry> asMap() {
        return Collections.unmodifiableMap(entries);
    }

    @Override
    protected void onStart(String namespace, String name, Attributes attributes) {
        if (!"Relationship".equals(name) || entries.size() >= 4096) {
            return;
        }
        String id = attributes.getValue("Id");
        String type = attributes.getValue("Type");
        String target = attributes.getValue("Target");
        if (id == null || type == null || target == null
                || "External".equalsIgnoreCase(attributes.getValue("TargetMode"))) {
            return;
        }
        String resolved = resolveTarget(TabletOfficePreviewReader.parentDirectory(partPath), target);
        if (resolved != null && !entries.containsKey(id)) {
            entries.put(id, new Entry(type, resolved));
        }
    }

    /**
     * "/ppt/slides/slide1.xml" is package-absolute; other targets are relative to baseDirectory.
     * "." and ".." segments are folded; a target that climbs above the package root gives null.
     */
    public static String resolveTarget(String baseDirectory, String target) {
        String path = target.startsWith("/") ? target.substring(1) : baseDirectory + target;
        java.util.ArrayDeque<String> parts = new java.util.ArrayDeque<>();
        for (String segment : path.split("/")) {
            if (segment.isEmpty() || segment.equals(".")) {
                continue;
            }
            if (segment.equals("..")) {
                if (parts.isEmpty()) {
                    return null;
                }
                parts.removeLast();
            } else {
                parts.addLast(segment);
            }
        }
        return parts.isEmpty() ? null : String.join("/", parts);
    }
}
