package net.telrario.office.fc.xls.Reader.shared;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Deque;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import net.telrario.office.fc.dom4j.DocumentHelper;
import net.telrario.office.fc.dom4j.Element;
import net.telrario.office.fc.dom4j.QName;
import net.telrario.office.system.IReader;
import net.telrario.office.util.StyleCompatibilityException;

import org.apache.xmlbeans.impl.common.XMLChar;
import org.xml.sax.Attributes;
import org.xml.sax.helpers.DefaultHandler;

import unnamed.ListTail;
import unnamed.ReaderAbort;

final class StyleXmlHandler extends DefaultHandler
{
  private static final String MC = "http://schemas.openxmlformats.org/markup-compatibility/2006";
  private static final String MAIN = "http://schemas.openxmlformats.org/spreadsheetml/2006/main";
  private static final String STRICT = "http://purl.oclc.org/ooxml/spreadsheetml/main";

  private final Deque<Frame> frames = new ArrayDeque<Frame>();
  private final List<String> path = new ArrayList<String>();
  private final Map<String, Deque<String>> namespaces =
    new HashMap<String, Deque<String>>();
  private final Set<String> danglingRootPrefixes = new HashSet<String>();
  private final IReader reader;
  private final Consumer consumer;
  private Element current;
  private String coreNamespace;
  private boolean rootSeen;
  private boolean cellXfsSeen;


  public StyleXmlHandler(final IReader reader, final Consumer consumer)
  {
    this.reader = reader;
    this.consumer = consumer;
  }


  @Override
  public void characters(final char[] data, final int start, final int length)
  {
    if (current != null && frames.peek().active)
      current.addText(new String(data, start, length));
  }


  @Override
  public void endDocument()
  {
    if (!rootSeen || !frames.isEmpty())
      throw invalidCompatibility(StyleCompatibilityException.Reason.INVALID_ROOT, StyleCompatibilityException.Stage.ROOT);
    namespaces.clear();
    danglingRootPrefixes.clear();
  }


  @Override
  public void endElement(final String namespace, final String localName, final String qName)
  {
    final Frame frame = frames.pop();
    final Alternate alternate = frame.alternate;
    if (alternate != null && (!alternate.choiceSeen || !alternate.selected))
    {
      if (alternate.unresolvedAt != null && !alternate.otherUnsupported)
        throw invalidCompatibility(StyleCompatibilityException.Reason.UNRESOLVED_ROOT_IGNORABLE, alternate.unresolvedAt);
      throw invalidCompatibility();
    }
    if (frame.materialized)
    {
      if (frame.entry)
        consumer.onEntry(current);
      current = frame.previous;
    }
    if (frame.logical)
      ListTail.remove(1, path);
  }


  @Override
  public void endPrefixMapping(final String prefix)
  {
    final Deque<String> scope = this.namespaces.get(prefix);
    if (scope == null)
      return;
    scope.pop();
    if (scope.isEmpty())
      this.namespaces.remove(prefix);
  }


  public boolean insideOptionalExtension()
  {
    return !frames.isEmpty() && frames.peek().optionalExtension;
  }


  @Override
  public void startElement(final String source, final String localName, final String qName, final Attributes atts)
  {
    if (reader.isAborted())
    {
      ReaderAbort.signal("abort Reader");
      return;
    }
    final String namespace = (source == null) ? "" : source;
    final Frame parent = frames.peek();
    if (parent == null)
    {
      final boolean allowed = namespace.isEmpty() || MAIN.equals(namespace) ||
        STRICT.equals(namespace);
      if (rootSeen || !"styleSheet".equals(localName) || !allowed)
        throw invalidCompatibility(StyleCompatibilityException.Reason.INVALID_ROOT, StyleCompatibilityException.Stage.ROOT);
      rootSeen = true;
      coreNamespace = namespace;
      final Frame frame = new Frame(true, scope(Scope.EMPTY, atts));
      frame.logical = true;
      path.add(localName);
      frames.push(frame);
      return;
    }
    if (!parent.active)
    {
      final Frame frame = new Frame(false, parent.scope);
      if (parent.extensionPathChild != null &&
        parent.extensionPathChild.equals(localName) &&
        namespace.equals(coreNamespace))
      {
        if ("extLst".equals(localName))
          frame.optionalExtension = true;
        else
          frame.extensionPathChild = "extLst";
      }
      frames.push(frame);
    }
    else if (parent.alternate != null)
    {
      if (!MC.equals(namespace))
        throw invalidCompatibility();
      final Alternate state = parent.alternate;
      boolean select = false;
      if ("Choice".equals(localName))
      {
        if (state.fallbackSeen)
          throw invalidCompatibility();
        state.choiceSeen = true;
        final Support result = supports(atts.getValue("Requires"), StyleCompatibilityException.Stage.REQUIRES);
        if (result == Support.OTHER_UNSUPPORTED)
          state.otherUnsupported = true;
        if (result == Support.ROOT_DEPENDENCY)
          state.unresolvedAt = StyleCompatibilityException.Stage.REQUIRES;
        select = !state.selected && result == Support.SUPPORTED;
      }
      else if ("Fallback".equals(localName))
      {
        if (!state.choiceSeen || state.fallbackSeen)
          throw invalidCompatibility();
        state.fallbackSeen = true;
        select = !state.selected;
      }
      else
        throw invalidCompatibility();
      Scope scope = parent.scope;
      if (select)
      {
        try
        {
          scope = scope(scope, atts);
        }
        catch (final StyleCompatibilityException ex)
        {
          if (!"Choice".equals(localName) || !StyleCompatibilityException.isIsolatedRootDependency(ex))
            throw ex;
          state.unresolvedAt = ex.getStage();
          select = false;
        }
      }
      state.selected |= select;
      final Frame frame = new Frame(select, scope);
      frame.optionalExtension = !select;
      frames.push(frame);
    }
    else
    {
      final Scope scope = scope(parent.scope, atts);

      if (MC.equals(namespace))
      {
        if (!"AlternateContent".equals(localName))
          throw invalidCompatibility();
        final Frame frame = new Frame(true, scope);
        frame.alternate = new Alternate();
        frames.push(frame);
        return;
      }
      if (!coreNamespace.equals(namespace))
      {
        if (!scope.ignores(namespace))
          throw invalidCompatibility(StyleCompatibilityException.Reason.UNIGNORABLE_EXTENSION, StyleCompatibilityException.Stage.CONTENT);
        final Frame frame = new Frame(scope.processes(key(namespace, localName)), scope);
        frame.optionalExtension = !frame.active;
        frames.push(frame);
        return;
      }

      final Frame frame = new Frame(true, scope);
      frame.logical = true;
      path.add(localName);
      if ("extLst".equals(localName))
      {
        frame.active = false;
        frame.optionalExtension = !coreNamespace.isEmpty() && (path.size() == 2 ||
          (path.size() == 4 && "cellXfs".equals(path.get(1)) && "xf".equals(path.get(2))) ||
          (path.size() == 4 && "dxfs".equals(path.get(1)) && "dxf".equals(path.get(2))));
        frames.push(frame);
        return;
      }

      if (path.size() == 2 && "fonts".equals(localName))
        consumer.onFonts(atts.getValue("", "count"));
      else if (path.size() == 2 && "cellXfs".equals(localName))
      {
        if (cellXfsSeen)
          throw invalidCompatibility(StyleCompatibilityException.Reason.DUPLICATE_CELL_XFS, StyleCompatibilityException.Stage.CONTENT);
        cellXfsSeen = true;
        consumer.onCellXfs(atts.getValue("count"));
      }

      if (this.current == null && !isEntry())
      {
        if (!isContainer())
        {
          frame.active = false;
          if (!coreNamespace.isEmpty() && path.size() == 2)
          {
            if ("cellStyleXfs".equals(localName))
              frame.extensionPathChild = "xf";
            else if ("cellStyles".equals(localName))
              frame.extensionPathChild = "cellStyle";
          }
        }
      }
      else
      {
        final Element element = DocumentHelper.createElement(QName.get(localName, prefix(qName), namespace));
        for (int i=0; i<atts.getLength(); i++)
        {
          final String uri = atts.getURI(i);
          if (uri == null || uri.isEmpty())
            element.addAttribute(QName.get(atts.getLocalName(i),
              prefix(atts.getQName(i)), uri), atts.getValue(i));
        }
        frame.previous = current;
        frame.materialized = true;
        frame.entry = current == null;
        if (current != null)
          current.add(element);
        current = element;
      }
      frames.push(frame);
    }
  }


  @Override
  public void startPrefixMapping(final String prefix, final String namespace)
  {
    namespaces.computeIfAbsent(prefix, key -> new ArrayDeque<String>()).push(namespace);
  }

  static Deque<String> createDeque(String prefix)
  {
    return new ArrayDeque<String>();
  }


  private StyleCompatibilityException invalidCompatibility()
  {
    return invalidCompatibility(StyleCompatibilityException.Reason.AMBIGUOUS_MARKUP, StyleCompatibilityException.Stage.CONTENT);
  }


  private StyleCompatibilityException invalidCompatibility(final StyleCompatibilityException.Reason reason, final StyleCompatibilityException.Stage stage)
  {
    return new StyleCompatibilityException(reason, stage, frames.size(), namespaces.size());
  }


  private boolean isContainer()
  {
    if (path.size() == 2)
      switch (path.get(1))
      {
        case "numFmts": case "colors": case "fonts": case "fills":
        case "borders": case "cellXfs": case "dxfs": return true;
        default: return false;
      }
    return path.size() == 3 && "colors".equals(path.get(1)) &&
      "indexedColors".equals(path.get(2));
  }


  private boolean isDangling(final String prefix)
  {
    return !namespaces.containsKey(prefix) && danglingRootPrefixes.contains(prefix);
  }


  private boolean isEntry()
  {
    if (path.size() == 3)
    {
      final String parent = path.get(1);
      final String entry = path.get(2);
      return ("numFmts".equals(parent) && "numFmt".equals(entry)) ||
        ("fonts".equals(parent) && "font".equals(entry)) ||
        ("fills".equals(parent) && "fill".equals(entry)) ||
        ("borders".equals(parent) && "border".equals(entry)) ||
        ("cellXfs".equals(parent) && "xf".equals(entry)) ||
        ("dxfs".equals(parent) && "dxf".equals(entry));
    }
    return path.size() == 4 && "colors".equals(path.get(1)) &&
      "indexedColors".equals(path.get(2)) && "rgbColor".equals(path.get(3));
  }


  private static boolean isRepairableName(final String value)
  {
    return value.length() <= 1024 &&
      XMLChar.isValidNCName(value);
  }


  private static String key(final String namespace, final String localName)
  {
    return namespace + '\u0000' + localName;
  }


  private static String prefix(final String qName)
  {
    final int colon = qName.indexOf(':');
    return (colon < 0) ? "" : qName.substring(0, colon);
  }


  private String resolve(final String prefix, final StyleCompatibilityException.Stage stage)
  {
    final Deque<String> scope = this.namespaces.get(prefix);
    if (scope == null || scope.isEmpty())
      throw invalidCompatibility(StyleCompatibilityException.Reason.UNBOUND_NAMESPACE, stage);
    return scope.peek();
  }


  private Scope scope(final Scope parent, final Attributes atts)
  {
    final String ignorable = atts.getValue(MC, "Ignorable");
    final String process = atts.getValue(MC, "ProcessContent");
    final String understand = atts.getValue(MC, "MustUnderstand");
    if (ignorable == null && process == null && understand == null)
      return parent;
    final Set<String> namespaces = (ignorable == null) ?
      Collections.emptySet() : new HashSet<String>();
    final Set<String> streams = (process == null) ?
      Collections.emptySet() : new HashSet<String>();

    if (ignorable != null)
      tokens(ignorable, token ->
      {
        // Unbound prefixes on the root element are remembered instead of rejected
        if (frames.isEmpty() &&
          !coreNamespace.isEmpty() &&
          !this.namespaces.containsKey(token) &&
          isRepairableName(token) &&
          !token.regionMatches(true, 0, "xml", 0, 3))
        {
          if (danglingRootPrefixes.add(token) &&
            danglingRootPrefixes.size() > 256)
            throw invalidCompatibility(StyleCompatibilityException.Reason.UNBOUND_NAMESPACE, StyleCompatibilityException.Stage.IGNORABLE);
          return;
        }
        namespaces.add(resolve(token, StyleCompatibilityException.Stage.IGNORABLE));
      });

    final Support support = (understand == null) ?
      Support.SUPPORTED : supports(understand, StyleCompatibilityException.Stage.MUST_UNDERSTAND);
    if (support == Support.OTHER_UNSUPPORTED)
      throw invalidCompatibility(StyleCompatibilityException.Reason.UNSUPPORTED_MUST_UNDERSTAND, StyleCompatibilityException.Stage.MUST_UNDERSTAND);
    final boolean[] dangling = new boolean[1];
    if (process != null)
      tokens(process, token ->
      {
        final int colon = token.indexOf(':');
        final String local = (colon < 0) ? token : token.substring(colon+1);
        if (local.isEmpty() || local.indexOf(':') >= 0 ||
          local.indexOf('*') >= 0)
          throw invalidCompatibility(StyleCompatibilityException.Reason.INVALID_PROCESS_CONTENT,
            StyleCompatibilityException.Stage.PROCESS_CONTENT);
        final String prefix = (colon < 0) ? "" : token.substring(0, colon);
        if (isDangling(prefix) && isRepairableName(local))
        {
          dangling[0] = true;
          return;
        }
        final String namespace = resolve(prefix, StyleCompatibilityException.Stage.PROCESS_CONTENT);
        if (!namespaces.contains(namespace) && !parent.ignores(namespace))
          throw invalidCompatibility(StyleCompatibilityException.Reason.INVALID_PROCESS_CONTENT,
            StyleCompatibilityException.Stage.PROCESS_CONTENT);
        streams.add(key(namespace, local));
      });
    if (support == Support.ROOT_DEPENDENCY || dangling[0])
      throw invalidCompatibility(StyleCompatibilityException.Reason.UNRESOLVED_ROOT_IGNORABLE,
        (support == Support.ROOT_DEPENDENCY) ? StyleCompatibilityException.Stage.MUST_UNDERSTAND : StyleCompatibilityException.Stage.PROCESS_CONTENT);
    if (ignorable == null && process == null)
      return parent;
    return new Scope(parent, namespaces, streams);
  }


  private Support supports(final String value, final StyleCompatibilityException.Stage stage)
  {
    if (value == null || value.trim().isEmpty())
    {
      if (value != null && stage == StyleCompatibilityException.Stage.MUST_UNDERSTAND)
        return Support.SUPPORTED;
      throw invalidCompatibility(StyleCompatibilityException.Reason.MISSING_REQUIRES, stage);
    }
    final Support[] result = {Support.SUPPORTED};
    tokens(value, token ->
    {
      if (isDangling(token))
      {
        if (result[0] == Support.SUPPORTED)
          result[0] = Support.ROOT_DEPENDENCY;
        return;
      }
      final String namespace = resolve(token, stage);
      if (coreNamespace.isEmpty() || !coreNamespace.equals(namespace))
        result[0] = Support.OTHER_UNSUPPORTED;
    });
    return result[0];
  }


  private static void tokens(final String value, final java.util.function.Consumer<String> consumer)
  {
    for (int i=0; i<value.length();)
    {
      while (i < value.length() && whitespace(value.charAt(i)))
        i++;
      if (i == value.length())
        break;
      final int start = i++;
      while (i < value.length() && !whitespace(value.charAt(i)))
        i++;
      consumer.accept(value.substring(start, i));
    }
  }


  private static boolean whitespace(final char value)
  {
    return value == ' ' || value == '\t' || value == '\n' || value == '\r';
  }


  interface Consumer
  {
    default void onFonts(final String count)
    {
    }


    void onCellXfs(String count);


    void onEntry(final Element entry);
  }


  private enum Support
  {
    SUPPORTED,
    ROOT_DEPENDENCY,
    OTHER_UNSUPPORTED
  }


  private static final class Scope
  {
    static final Scope EMPTY = new Scope(null, Collections.emptySet(),
      Collections.emptySet());
    final Scope parent;
    final Set<String> ignorable;
    final Set<String> processContent;


    Scope(final Scope parent, final Set<String> ignorable,
      final Set<String> processContent)
    {
      this.parent = parent;
      this.ignorable = ignorable;
      this.processContent = processContent;
    }


    boolean ignores(final String namespace)
    {
      for (Scope scope = this; scope != null; scope = scope.parent)
        if (scope.ignorable.contains(namespace))
          return true;
      return false;
    }


    boolean processes(final String name)
    {
      for (Scope scope = this; scope != null; scope = scope.parent)
        if (scope.processContent.contains(name))
          return true;
      return false;
    }
  }


  private static final class Alternate
  {
    boolean choiceSeen;
    boolean fallbackSeen;
    boolean selected;
    boolean otherUnsupported;
    StyleCompatibilityException.Stage unresolvedAt;
  }


  private static final class Frame
  {
    final Scope scope;
    boolean active;
    boolean entry;
    boolean optionalExtension;
    boolean logical;
    boolean materialized;
    String extensionPathChild;
    Element previous;
    Alternate alternate;


    Frame(final boolean active, final Scope scope)
    {
      this.active = active;
      this.scope = scope;
    }
  }
}
