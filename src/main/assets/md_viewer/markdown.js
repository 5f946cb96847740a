/* Markdown to HTML for the reader and the editor pages: headings, paragraphs, emphasis, links, images, lists,
   quotes, tables, code. Relative images resolve against window.markdownResources. */
(function () {
  function esc(s) { return s.replace(/&/g, '&amp;').replace(/</g, '&lt;').replace(/>/g, '&gt;').replace(/"/g, '&quot;'); }
  function url(u) { return /^(https?:|data:|#)/.test(u) ? u : (window.markdownResources || '') + u.replace(/^\.?\//, ''); }
  function inline(s) {
    return esc(s).replace(/`([^`]+)`/g, '<code>$1</code>')
      .replace(/!\[([^\]]*)\]\(([^)\s]+)\)/g, function (m, a, u) { return '<img alt="' + a + '" src="' + url(u) + '">'; })
      .replace(/\[([^\]]+)\]\(([^)\s]+)\)/g, '<a href="$2">$1</a>')
      .replace(/(\*\*|__)(.+?)\1/g, '<strong>$2</strong>').replace(/\*(.+?)\*/g, '<em>$1</em>').replace(/(^|[^\w\/])_(.+?)_(?!\w)/g, '$1<em>$2</em>')
      .replace(/~~(.+?)~~/g, '<del>$1</del>');
  }
  var LIST = /^\s*([-*+]|\d+[.)])\s+/, START = /^(#{1,6}\s|```|>|\s*([-*+]|\d+[.)])\s)/;
  function cells(r) { return r.trim().replace(/^\||\|$/g, '').split('|'); }
  function row(r, tag) { return '<tr>' + cells(r).map(function (c) { return '<' + tag + '>' + inline(c.trim()) + '</' + tag + '>'; }).join('') + '</tr>'; }
  function render(md) {
    var L = md.replace(/\r\n?/g, '\n').split('\n'), h = [], i = 0, m;
    while (i < L.length) {
      var l = L[i];
      if (/^```/.test(l)) {
        var c = [];
        for (i++; i < L.length && !/^```/.test(L[i]); i++) c.push(L[i]);
        i++;
        h.push('<pre><code>' + esc(c.join('\n')) + '</code></pre>');
      } else if ((m = /^(#{1,6})\s+(.*?)\s*#*$/.exec(l))) {
        h.push('<h' + m[1].length + '>' + inline(m[2]) + '</h' + m[1].length + '>'); i++;
      } else if (/^\s*([-*_]\s*){3,}$/.test(l)) {
        h.push('<hr>'); i++;
      } else if (LIST.test(l)) {
        var ordered = /^\s*\d/.test(l), items = [];
        for (; i < L.length && LIST.test(L[i]); i++) items.push('<li>' + inline(L[i].replace(LIST, '')) + '</li>');
        h.push((ordered ? '<ol>' : '<ul>') + items.join('') + (ordered ? '</ol>' : '</ul>'));
      } else if (/^\s*\|/.test(l) && /^\s*\|?\s*:?-+:?\s*(\|\s*:?-+:?\s*)*\|?\s*$/.test(L[i + 1] || '')) {
        var t = '<table><thead>' + row(l, 'th') + '</thead><tbody>';
        for (i += 2; i < L.length && /^\s*\|/.test(L[i]); i++) t += row(L[i], 'td');
        h.push(t + '</tbody></table>');
      } else if (/^>/.test(l)) {
        var b = [];
        for (; i < L.length && /^>/.test(L[i]); i++) b.push(L[i].replace(/^>\s?/, ''));
        h.push('<blockquote>' + render(b.join('\n')) + '</blockquote>');
      } else if (!l.trim()) {
        i++;
      } else {
        var p = [l];
        for (i++; i < L.length && L[i].trim() && !START.test(L[i]); i++) p.push(L[i]);
        h.push('<p>' + inline(p.join('\n')).replace(/ {2,}\n/g, '<br>') + '</p>');
      }
    }
    return h.join('\n');
  }
  window.markdownRender = render;
})();
