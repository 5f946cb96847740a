package unnamed

import java.util.IdentityHashMap
import kotlin.coroutines.CoroutineContext
import kotlin.coroutines.intrinsics.startCoroutineUninterceptedOrReturn
import kotlin.coroutines.intrinsics.suspendCoroutineUninterceptedOrReturn
import org.json.JSONArray
import org.json.JSONObject
import org.w3c.dom.Element
import org.w3c.dom.Node

object DocxXmlUtils {

    /** Returns the value of an attribute with the given local name, preferring namespace-aware lookups. */
    fun getAttributeValue(name: String, element: Element): String =
        if (element.hasAttributeNS(element.namespaceURI, name)) {
            // Falls back to getAttribute, which returns an empty string when the attribute is
            // absent.
            element.getAttributeNS(element.namespaceURI, name)
        } else {
            element.getAttribute(name)
        }

    /** Returns the first child element with the requested wordprocessingml local name, or null. */
    fun findChildElement(node: Node?, localName: String): Element? {
        var child = node?.firstChild
        while (child != null) {
            // Only direct children are examined, in document order, and a null node yields null.
            if (isWordprocessingElement(child, localName)) return child as Element
            child = child.nextSibling
        }
        return null
    }

    /**
     * Builds a JSON array describing each marked element: its kind, order and owning paragraph,
     * plus the text style of blank elements.
     */
    fun buildParagraphInfoArray(
        paragraphs: Map<Element, String>,
        paragraphIndexMap: IdentityHashMap<Element, Any?>,
        paragraphOwnerMap: IdentityHashMap<Element, Any?>,
        docxConverter: CrashReportController
    ): JSONArray {
        val paragraphInfo = JSONArray()
        for ((paragraphElement, kind) in paragraphs) {
            // Blank entries are their own owner. Other entries take their grandparent, which must
            // be an Element or the cast throws.
            val ownerElement: Element = if ("blank" == kind) {
                paragraphElement
            } else {
                paragraphElement.parentNode!!.parentNode as Element
            }
            val info = JSONObject()
                .put("kind", kind)
                .put("order", paragraphIndexMap[paragraphElement])
                .put("paragraph", paragraphOwnerMap[ownerElement])
            if ("blank" == kind) {
                // Both size and paragraphStyle must be present in the style, or getDouble and
                // getJSONObject throw JSONException.
                val rootStyle = docxConverter.buildTextStyle(null, ownerElement)
                info.put("size", rootStyle.getDouble("size"))
                    .put("paragraphStyle", rootStyle.getJSONObject("paragraphStyle"))
                if (rootStyle.has("fontFamily")) {
                    info.put("fontFamily", rootStyle.getString("fontFamily"))
                }
            }
            paragraphInfo.put(info)
        }
        return paragraphInfo
    }

    /** Whether a wordprocessingml boolean-toggle element is effectively turned on. */
    fun isToggleOn(element: Element?): Boolean {
        if (element == null) return false
        val value = getAttributeValue("val", element)
        // A present element with no val attribute counts as on. Matching is case-sensitive, so
        // "True" counts as off, and a null element is off.
        return value.isEmpty() || "1" == value || "true" == value || "on" == value
    }

    /** Whether a node is a comment or a text node made only of whitespace. */
    fun isIgnorableNode(node: Node): Boolean =
        if (node.nodeType == Node.COMMENT_NODE) {
            true
        } else if (node.nodeType == Node.TEXT_NODE) {
            val value = node.nodeValue
            var index = 0
            val length = value.length
            var onlyWhitespace = true
            while (index < length) {
                // Stepping by code point tests supplementary characters whole. Empty text has no
                // characters, so it counts as ignorable.
                val codePoint = value.codePointAt(index)
                if (!Character.isWhitespace(codePoint)) {
                    onlyWhitespace = false
                    break
                }
                index += Character.charCount(codePoint)
            }
            onlyWhitespace
        } else {
            false
        }

    /** Whether a node is a wordprocessingml element with the given local name. */
    fun isWordprocessingElement(node: Node, localName: String): Boolean =
        node is Element &&
            localName == node.localName &&
            ("http://schemas.openxmlformats.org/wordprocessingml/2006/main" == node.namespaceURI ||
                "http://purl.oclc.org/ooxml/wordprocessingml/main" == node.namespaceURI)

    /**
     * Starts [block] with [value] directly in the current frame under [context],
     * restoring the previous context state once it completes or fails.
     */
    suspend fun runInContext(
        context: CoroutineContext,
        value: Any?,
        countOrElement: Any?,
        block: Block
    ): Any? {
        val previousState = ContextState.update(context, countOrElement)
        try {
            return suspendCoroutineUninterceptedOrReturn<Any?> { continuation ->
                block.startCoroutineUninterceptedOrReturn(value, ContextContinuation(continuation, context))
            }
        } finally {
            // If block suspends, this finally runs as soon as the suspension is returned, before
            // block resumes.
            ContextState.restore(context, previousState)
        }
    }
}
