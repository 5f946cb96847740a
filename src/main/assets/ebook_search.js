/* The e-book viewers' in-page search (EPUB, MOBI). AccentInsensitiveWebViewSearch.searchEbook runs this
 * file in the chapter's page and then search(query, generation); result(generation) answers
 * {current, count, pending}, next(forward) moves to the next or previous match, cancel() stops and
 * dispose() removes the highlights. Matching ignores case and accents; marks use the classes that the
 * viewer's clear script removes. */
(function () {
  if (window.__officeReaderEbookSearch) return;
  var MARK = '__office_reader_accent_search_match';
  var ACTIVE = '__office_reader_accent_search_active';
  var state = { generation: -1, marks: [], index: -1 };

  // Folds one text: lower case, accents dropped; starts[i] is the original offset of folded char i.
  function fold(text) {
    var folded = '', starts = [];
    for (var i = 0; i < text.length; i++) {
      var part = text.charAt(i).normalize('NFD').replace(/[\u0300-\u036f]/g, '').toLowerCase();
      for (var j = 0; j < part.length; j++) {
        folded += part.charAt(j);
        starts.push(i);
      }
    }
    starts.push(text.length);
    return { text: folded, starts: starts };
  }

  function clear() {
    state.marks.forEach(function (mark) {
      var parent = mark.parentNode;
      if (!parent) return;
      parent.replaceChild(document.createTextNode(mark.textContent || ''), mark);
      parent.normalize();
    });
    state.marks = [];
    state.index = -1;
  }

  function show(index) {
    if (state.index >= 0 && state.marks[state.index]) state.marks[state.index].classList.remove(ACTIVE);
    state.index = index;
    var mark = state.marks[index];
    mark.classList.add(ACTIVE);
    if (mark.scrollIntoView) mark.scrollIntoView({ block: 'center', inline: 'nearest' });
  }

  function search(query, generation) {
    clear();
    state.generation = generation;
    var needle = fold(String(query || '')).text.trim();
    if (!needle || !document.body) return;
    var walker = document.createTreeWalker(document.body, NodeFilter.SHOW_TEXT, null, false);
    var nodes = [], node;
    while ((node = walker.nextNode())) {
      if (!/^(SCRIPT|STYLE|NOSCRIPT|TEXTAREA)$/i.test(node.parentNode.nodeName)) nodes.push(node);
    }
    nodes.forEach(function (textNode) {
      var mapped = fold(textNode.nodeValue), found = [];
      for (var at = mapped.text.indexOf(needle); at >= 0; at = mapped.text.indexOf(needle, at + needle.length)) {
        found.push([mapped.starts[at], mapped.starts[at + needle.length]]);
      }
      // Wrapped from the last match back, so the earlier offsets stay valid.
      var marks = [];
      for (var k = found.length - 1; k >= 0; k--) {
        var matched = textNode.splitText(found[k][0]);
        matched.splitText(found[k][1] - found[k][0]);
        var mark = document.createElement('mark');
        mark.className = MARK;
        matched.parentNode.replaceChild(mark, matched);
        mark.appendChild(matched);
        marks.unshift(mark);
      }
      state.marks = state.marks.concat(marks);
    });
    if (state.marks.length) show(0);
  }

  window.__officeReaderEbookSearch = {
    search: search,
    result: function (generation) {
      var current = generation === state.generation && state.index >= 0 ? state.index + 1 : 0;
      return { current: current, count: generation === state.generation ? state.marks.length : 0, pending: false };
    },
    next: function (forward) {
      var count = state.marks.length;
      if (!count) return { current: 0, count: 0 };
      show((state.index + (forward ? 1 : -1) + count) % count);
      return { current: state.index + 1, count: count };
    },
    cancel: function () {
      // The search runs at once, so nothing is left to stop.
    },
    dispose: clear
  };
})();
