/* jsoup selection: the first element of a document that an evaluator matches (SwitchingFunction kind 13); no constructor reaches it, kept out of the build. */
package unnamed;

import java.util.stream.Stream;

import org.jsoup.nodes.Element;
import org.jsoup.select.Evaluator;

final class JsoupFirstMatch {
    // SwitchingFunction kind 13.
    static Object kind13(Object target, Object request) {
        HtmlDocument htmlDocument = (HtmlDocument) target;
        Evaluator documentEvaluator = (Evaluator) request;
        Stream<Element> elements = htmlDocument.document.stream();
        // Kind 13 returns the first match, or null when nothing matches.
        Element element = elements.filter(documentEvaluator.asPredicate(htmlDocument.document)).findFirst().orElse(null);
        // Reset after each search, whether or not it matched.
        documentEvaluator.reset();
        return element;
    }
}
