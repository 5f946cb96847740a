/* The notebook editor page: each cell of the notebook (markdown, code, raw) is a text area, markdown cells show
   their rendering (marked + DOMPurify) below; an edit rewrites the notebook JSON and posts it whole with the next
   revision (CodeEditorMessages, version 1). A source that is not a notebook is edited as plain text.
   The app calls IpynbEditor.load, setOptions, snapshot, markSaved and toggleWrap. */
(function () {
  var root = document.getElementById('ipynb-editor-root'), body = document.body;
  var nb = null, source = '', revision = 0, indent = 1, newline = true, wrap = true, readonly = false;
  function post(m) { m.version = 1; CodeEditorMessages.postMessage(JSON.stringify(m)); }
  function state(m, ta) {
    m.revision = revision;
    if (ta) { m.selectionStart = ta.selectionStart; m.selectionEnd = ta.selectionEnd; }
    m.scrollTop = Math.round(root.scrollTop);
    return m;
  }
  function text(v) { return Array.isArray(v) ? v.join('') : (v || ''); }
  function lines(s) { return s.split(/(?<=\n)/).filter(function (l) { return l.length; }); }
  function markdown(s) {
    return window.DOMPurify && window.marked ? DOMPurify.sanitize(marked.parse(s)) : s.replace(/[&<]/g, function (c) { return c === '&' ? '&amp;' : '&lt;'; });
  }
  function changed(ta) {
    source = nb ? JSON.stringify(nb, null, indent) + (newline ? '\n' : '') : ta.value;
    revision++;
    post(state({type: 'change', source: source}, ta));
  }
  function area(value, onInput) {
    var ta = document.createElement('textarea');
    ta.value = value;
    ta.readOnly = readonly;
    ta.spellcheck = false;
    ta.style.cssText = 'box-sizing:border-box;width:100%;border:1px solid rgba(128,128,128,.4);padding:8px;font:14px/1.5 monospace;background:transparent;color:inherit;resize:vertical';
    ta.style.whiteSpace = wrap ? 'pre-wrap' : 'pre';
    ta.rows = Math.min(20, Math.max(2, value.split('\n').length));
    ta.addEventListener('input', function () { onInput(ta); changed(ta); });
    ta.addEventListener('focus', function () { post(state({type: 'selection'}, ta)); });
    return ta;
  }
  function render() {
    root.textContent = '';
    if (!nb) { root.appendChild(area(source, function () {})); return; }
    (nb.cells || []).forEach(function (cell) {
      var box = document.createElement('div'), view = document.createElement('div');
      box.style.margin = '0 0 12px';
      box.appendChild(area(text(cell.source), function (ta) {
        cell.source = lines(ta.value);
        if (cell.cell_type === 'markdown') view.innerHTML = markdown(ta.value);
      }));
      if (cell.cell_type === 'markdown') view.innerHTML = markdown(text(cell.source));
      (cell.outputs || []).forEach(function (o) {
        var out = document.createElement('pre');
        out.textContent = o.text ? text(o.text) : o.data && o.data['text/plain'] ? text(o.data['text/plain'])
          : o.ename ? o.ename + ': ' + o.evalue : '';
        view.appendChild(out);
      });
      box.appendChild(view);
      root.appendChild(box);
    });
  }
  function options(o) {
    if ('readonly' in o) {
      readonly = !!o.readonly;
      root.querySelectorAll('textarea').forEach(function (t) { t.readOnly = readonly; });
    }
    var t = o.documentTheme || o.theme;
    if (t && t.background) body.style.background = t.background;
    if (t && (t.text || t.foreground)) body.style.color = t.text || t.foreground;
    if (o.fontSize) root.style.fontSize = o.fontSize + 'px';
  }
  root.style.cssText = 'height:100%;overflow:auto;box-sizing:border-box;padding:12px;font-family:sans-serif';
  window.addEventListener('error', function () { post({type: 'error'}); });
  window.IpynbEditor = {
    load: function (o) {
      source = o.source || '';
      revision = 0;
      try {
        nb = JSON.parse(source);
        if (!nb || !Array.isArray(nb.cells)) nb = null;
      } catch (e) {
        nb = null;
      }
      var m = /\n( +)"/.exec(source);
      indent = m ? m[1].length : 1;
      newline = /\n$/.test(source);
      readonly = !!o.readonly;
      options(o);
      render();
      root.scrollTop = o.scrollTop || 0;
      post(state({type: 'loaded'}));
    },
    setOptions: options,
    snapshot: function (id) { post(state({type: 'snapshot', flushId: id, source: source})); },
    markSaved: function () {},
    toggleWrap: function () {
      wrap = !wrap;
      root.querySelectorAll('textarea').forEach(function (t) { t.style.whiteSpace = wrap ? 'pre-wrap' : 'pre'; });
    }
  };
  post({type: 'ready'});
})();
