// The CSV/TSV editor page: shows the delimited text as a grid of editable cells and posts the text back
// (CodeEditorMessages, version 1); takes load, setOptions, snapshot, command and markSaved from the app.
(function () {
  var root = document.getElementById('xsv-editor-root');
  var rows = [], delimiter = ',', eol = '\n', trailing = false, revision = 0, readonly = false, selected = [0, 0];

  function post(m) {
    m.version = 1;
    m.selectedRow = selected[0];
    m.selectedColumn = selected[1];
    if (window.CodeEditorMessages) CodeEditorMessages.postMessage(JSON.stringify(m));
  }

  // Splits the text into rows of fields, keeping each row's own text so untouched rows are written back as they were.
  function parse(text) {
    var out = [], fields = [], field = '', quoted = false, start = 0, i = 0;
    function endRow(end) {
      fields.push(field);
      out.push({ raw: text.substring(start, end), cells: fields });
      fields = [];
      field = '';
    }
    for (; i < text.length; i++) {
      var ch = text[i];
      if (quoted) {
        if (ch === '"' && text[i + 1] === '"') { field += '"'; i++; }
        else if (ch === '"') quoted = false;
        else field += ch;
      } else if (ch === '"' && field === '') quoted = true;
      else if (ch === delimiter) { fields.push(field); field = ''; }
      else if (ch === '\r' || ch === '\n') {
        endRow(i);
        if (ch === '\r' && text[i + 1] === '\n') i++;
        start = i + 1;
      } else field += ch;
    }
    if (start < text.length || fields.length) endRow(text.length);
    return out;
  }

  function encode(cells) {
    return cells.map(function (c) {
      return /["\r\n]/.test(c) || c.indexOf(delimiter) >= 0 || c !== c.trim() ? '"' + c.replace(/"/g, '""') + '"' : c;
    }).join(delimiter);
  }

  function source() {
    var lines = [];
    rows.forEach(function (r) {
      if (r.raw !== null) lines.push(r.dirty ? encode(r.cells) : r.raw);
      else if (r.cells.some(function (c) { return c !== ''; })) lines.push(encode(r.cells));
    });
    return lines.join(eol) + (trailing && lines.length ? eol : '');
  }

  function render() {
    root.textContent = '';
    var width = 1;
    rows.forEach(function (r) { width = Math.max(width, r.cells.length + 1); });
    rows.push({ raw: null, cells: [] });
    var table = document.createElement('table');
    table.style.borderCollapse = 'collapse';
    rows.forEach(function (r, y) {
      var tr = table.insertRow();
      for (var x = 0; x < width; x++) {
        var td = tr.insertCell();
        td.style.border = '1px solid ' + (document.body.dataset.foreground || '#888');
        td.style.minWidth = '4em';
        td.contentEditable = String(!readonly);
        td.textContent = r.cells[x] || '';
        td.dataset.row = y;
        td.dataset.column = x;
        td.onfocus = function () {
          selected = [+this.dataset.row, +this.dataset.column];
          post({ type: 'selection' });
        };
        td.oninput = function () {
          var row = rows[+this.dataset.row], x = +this.dataset.column;
          while (row.cells.length <= x) row.cells.push('');
          row.cells[x] = this.textContent;
          row.dirty = true;
          revision++;
          post({ type: 'change', revision: revision, source: source() });
        };
      }
    });
    root.appendChild(table);
  }

  window.XsvEditor = {
    load: function (o) {
      delimiter = o.delimiter || ',';
      var text = o.source || '';
      eol = text.indexOf('\r\n') >= 0 ? '\r\n' : '\n';
      trailing = /\r?\n$/.test(text);
      rows = parse(trailing ? text.replace(/\r?\n$/, '') : text);
      selected = [o.selectedRow || 0, o.selectedColumn || 0];
      revision = 0;
      render();
      post({ type: 'loaded' });
    },
    setOptions: function (o) {
      if ('readonly' in o) {
        readonly = !!o.readonly;
        Array.prototype.forEach.call(root.querySelectorAll('td'), function (td) { td.contentEditable = String(!readonly); });
      }
    },
    snapshot: function (id) { post({ type: 'snapshot', flushId: id, revision: revision, source: source() }); },
    command: function (name, row, column) {
      var td = name === 'select' && root.querySelector('td[data-row="' + row + '"][data-column="' + column + '"]');
      if (td) td.focus();
    },
    markSaved: function () {}
  };
  post({ type: 'ready' });
})();
