// The office editor page: shows the document's text blocks, cells or slides as editable fields and posts the edits to the app.
(function () {
  var root = document.getElementById('editor'), tabs = document.getElementById('tabs');
  var labels = {}, doc = null, edits = {}, original = {}, readonly = true, timer = 0, fields = [];

  function post(type, extra) {
    var m = extra || {};
    m.version = 1;
    m.type = type;
    m.scrollTop = Math.round(window.scrollY);
    m.scrollLeft = Math.round(window.scrollX);
    if (doc && doc.kind === 'excel') m.group = doc.activeSheetId || '';
    if (window.OfficeEditorMessages) window.OfficeEditorMessages.postMessage(JSON.stringify(m));
  }

  function list() {
    var out = [];
    for (var id in edits) out.push(edits[id]);
    return out;
  }

  function changed(el) {
    var id = el.dataset.id, text = el.textContent;
    if (text === original[id] && !edits[id]) return;
    edits[id] = edits[id] || { id: id };
    edits[id].text = text;
    if (text === original[id] && Object.keys(edits[id]).length === 2) delete edits[id];
    clearTimeout(timer);
    timer = setTimeout(function () { post('change', { edits: list() }); }, 300);
  }

  function field(tag, item, editable) {
    var el = document.createElement(tag);
    original[item.id] = item.text || '';
    el.textContent = edits[item.id] && 'text' in edits[item.id] ? edits[item.id].text : original[item.id];
    if (editable) {
      el.dataset.id = item.id;
      el.contentEditable = String(!readonly);
      el.addEventListener('input', function () { changed(el); });
      fields.push(el);
    }
    return el;
  }

  function image(img) {
    var el = document.createElement('img');
    el.src = img.src;
    if (img.width) el.style.width = img.width + 'px';
    return el;
  }

  function group(map, key, make) {
    if (!map[key]) { map[key] = make(); root.appendChild(map[key]); }
    return map[key];
  }

  function renderBlocks() {
    var groups = {}, slides = doc.kind === 'powerpoint';
    var box = function (key) {
      return group(groups, key, function () {
        var el = document.createElement('div');
        el.className = slides ? 'slide' : 'paragraph';
        if (slides) {
          var h = document.createElement('h2');
          h.textContent = (labels.slide || 'Slide') + ' ' + (key + 1);
          el.appendChild(h);
        }
        return el;
      });
    };
    (doc.blocks || []).forEach(function (b) {
      if (b.type && b.type !== 'text') return;
      var parent = box(slides ? b.slide : b.paragraph);
      parent.appendChild(field(slides ? 'div' : 'span', b, b.editable !== false));
    });
    (doc.images || []).forEach(function (img) {
      if (img.src) box(slides ? img.slide : img.paragraph).appendChild(image(img));
    });
  }

  function renderSheet() {
    tabs.textContent = '';
    (doc.sheets || []).forEach(function (sheet) {
      var tab = document.createElement('button');
      tab.textContent = sheet.name || sheet.id;
      var active = !doc.lazySheets || sheet.id === doc.activeSheetId;
      if (active && (sheet.blocks || sheet.compactCells)) tab.className = 'active';
      tab.onclick = function () { if (!readonly && !active) post('request-sheet', { sheetId: sheet.id, edits: list() }); };
      tabs.appendChild(tab);
      // a large workbook comes as tuples: address, row, column, text, type, cached text, style, flags (1: text editable)
      var cells = sheet.blocks || (sheet.compactCells || []).map(function (t) {
        return { id: sheet.id + ':' + t[0], row: t[1], column: t[2], text: t[3], textEditable: !!(t[7] & 1) };
      });
      if (!active || !(sheet.blocks || sheet.compactCells)) return;
      var table = document.createElement('table'), rows = [];
      cells.forEach(function (c) {
        var row = rows[c.row] || (rows[c.row] = []);
        row[c.column] = c;
      });
      rows.forEach(function (row) {
        if (!row) return;
        var tr = table.insertRow();
        for (var i = 0; i < row.length; i++) {
          var td = tr.insertCell();
          if (row[i]) td.appendChild(field('div', row[i], row[i].textEditable));
        }
      });
      root.appendChild(table);
    });
  }

  function setOptions(o) {
    if ('readonly' in o) {
      readonly = !!o.readonly;
      fields.forEach(function (el) { el.contentEditable = String(!readonly); });
    }
    var theme = o.documentTheme || o.theme;
    if (theme) for (var k in theme) document.body.style.setProperty('--' + k, theme[k]);
  }

  window.OfficeEditor = {
    prepare: function (o) {
      labels = o.labels || {};
      setOptions(o);
      root.textContent = labels.loading || '';
      post('chrome-ready');
    },
    setOptions: setOptions,
    init: function (o) {
      doc = o.document || {};
      edits = {};
      (o.edits || []).forEach(function (e) { edits[e.id] = e; });
      original = {};
      fields = [];
      root.textContent = '';
      tabs.textContent = '';
      setOptions(o);
      if (doc.kind === 'excel') renderSheet(); else renderBlocks();
      if (!root.firstChild) {
        var empty = document.createElement('p');
        empty.className = 'notice';
        empty.textContent = labels.empty || '';
        root.appendChild(empty);
      }
      var start = doc.kind === 'powerpoint' && o.initialPage > 1 ? root.children[o.initialPage - 1] : null;
      if (start) start.scrollIntoView(); else window.scrollTo(o.scrollLeft || 0, o.scrollTop || 0);
      post('loaded');
    },
    snapshot: function (id) {
      clearTimeout(timer);
      post('snapshot', { flushId: id, valid: true, edits: list() });
    },
    cancelSheetRequest: function () {},
    command: function (name) {
      if (name === 'close-transient' && document.activeElement) document.activeElement.blur();
      return true;
    }
  };
  post('ready');
})();
