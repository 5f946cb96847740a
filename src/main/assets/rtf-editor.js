/* The RTF editor page: each block of the document model (paragraphs, table cells) is an editable element holding
   the block's HTML; an edit posts the block's new HTML with the next revision (CodeEditorMessages, version 1).
   The app calls RtfEditor.load, ack, setOptions, markSaved and snapshot; undo and redo go back as commands. */
(function () {
  var root = document.getElementById('rtf-editor-root'), body = document.body, revision = 0, active = null, readonly = false;
  var bar = document.createElement('div'), pages = document.createElement('div'), undo, redo;
  function post(m) { m.version = 1; CodeEditorMessages.postMessage(JSON.stringify(m)); }
  function state(m) {
    m.revision = revision;
    if (active) m.blockId = active.dataset.id;
    m.scrollTop = Math.round(pages.scrollTop);
    return m;
  }
  function command(name) {
    var b = document.createElement('button');
    b.textContent = name === 'undo' ? '\u21b6' : '\u21b7';
    b.onclick = function () { post(state({type: 'command', name: name})); };
    bar.appendChild(b);
    return b;
  }
  root.style.cssText = 'height:100%;display:flex;flex-direction:column';
  bar.style.cssText = 'display:flex;gap:8px;padding:4px 8px';
  pages.style.cssText = 'flex:1;overflow:auto;padding:12px 16px;font-family:serif;line-height:1.4';
  undo = command('undo');
  redo = command('redo');
  root.appendChild(bar);
  root.appendChild(pages);
  function block(b, tag) {
    var e = document.createElement(tag);
    e.dataset.id = b.id;
    e.innerHTML = b.html;
    e.style.textAlign = b.align || '';
    if (b.fontSize) e.style.fontSize = b.fontSize + 'pt';
    if (b.color) e.style.color = b.color;
    if (b.lineSpacing) e.style.lineHeight = 1.4 * b.lineSpacing;
    e.style.margin = tag === 'div' ? '0 0 6px' : '';
    e.style.minHeight = '1em';
    if (b.editable) {
      e.dataset.editable = '1';
      e.contentEditable = !readonly;
      e.addEventListener('focus', function () { active = e; post(state({type: 'selection'})); });
      e.addEventListener('input', function () { active = e; revision++; post(state({type: 'edit', html: e.innerHTML})); });
    }
    return e;
  }
  function render(model) {
    pages.textContent = '';
    (model.blocks || []).forEach(function (b) {
      if (!b.table) { pages.appendChild(block(b, 'div')); return; }
      var t = document.createElement('table');
      t.style.borderCollapse = 'collapse';
      b.table.rows.forEach(function (r) {
        var tr = t.insertRow();
        r.cells.forEach(function (c) {
          var td = c.id ? block(c, 'td') : document.createElement('td');
          if (!c.id) td.innerHTML = c.html;
          td.colSpan = c.colSpan || 1;
          td.style.border = '1px solid #888';
          td.style.padding = '4px';
          tr.appendChild(td);
        });
      });
      pages.appendChild(t);
    });
  }
  function options(o) {
    if ('readonly' in o) {
      readonly = !!o.readonly;
      pages.querySelectorAll('[data-editable]').forEach(function (e) { e.contentEditable = !readonly; });
    }
    if ('canUndo' in o) undo.disabled = !o.canUndo;
    if ('canRedo' in o) redo.disabled = !o.canRedo;
    var t = o.documentTheme || o.theme;
    if (t && t.background) body.style.background = t.background;
    if (t && (t.text || t.foreground)) body.style.color = t.text || t.foreground;
    if (o.fontSize) pages.style.fontSize = o.fontSize + 'px';
  }
  window.addEventListener('error', function () { post({type: 'error'}); });
  window.RtfEditor = {
    load: function (p) {
      revision = p.revision || 0;
      readonly = !!p.readonly;
      render(p.model || {});
      options(p);
      active = p.activeId ? pages.querySelector('[data-id="' + p.activeId + '"]') : null;
      pages.scrollTop = p.scrollTop || 0;
      post({type: 'loaded'});
    },
    ack: function () {},
    markSaved: function () {},
    setOptions: options,
    snapshot: function (id) {
      var m = state({type: 'snapshot', flushId: id});
      if (active) m.html = active.innerHTML;
      post(m);
    }
  };
  post({type: 'ready'});
})();
