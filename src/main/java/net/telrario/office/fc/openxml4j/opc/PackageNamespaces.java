package net.telrario.office.fc.openxml4j.opc;

/**
 * These URIs are compared as exact strings, so any change in spelling or case stops matching.
 */
public interface PackageNamespaces {

	/**
	 * Content types namespace URI.
	 */
	public static final String CONTENT_TYPES = "http://schemas.openxmlformats.org/package/2006/content-types";

	/**
	 * Digital signature namespace URI.
	 * 
	 */
	public static final String DIGITAL_SIGNATURE = "http://schemas.openxmlformats.org/package/2006/digital-signature";

	/**
	 * Core properties namespace URI.
	 */
	public static final String CORE_PROPERTIES = "http://schemas.openxmlformats.org/package/2006/metadata/core-properties";

	/**
	 * Relationships namespace URI.
	 */
	public static final String RELATIONSHIPS = "http://schemas.openxmlformats.org/package/2006/relationships";

	/**
	 * Markup Compatibility namespace URI.
	 */
	public static final String MARKUP_COMPATIBILITY = "http://schemas.openxmlformats.org/markup-compatibility/2006";
}
