/* The code and text editor page: a plain text area that posts its edits, selection and snapshots to the app
   (CodeEditorMessages, version 1) and takes load, setOptions, setSelection, snapshot and command from it
   (window.CodeEditor). A load with a sectionId edits one section of a large text: its messages carry the
   sectionId and a revision, edits are 'change', and a bar offers the previous and next sections. */
(function () {
  var section = null, revision = 0, maxChars = 0;
  function post(m) {
    m.version = 1;
    if (section !== null) { m.sectionId = section; m.revision = revision; }
    CodeEditorMessages.postMessage(JSON.stringify(m));
  }
  var body = document.body, root = document.getElementById('code-editor-root'), ta = document.createElement('textarea');
  var bar = document.createElement('div'), label = document.createElement('span');
  var text = '', loaded = false, scrollTimer;
  function button(name, action) {
    var b = document.createElement('button');
    b.textContent = name;
    b.onclick = function () { post({type: 'sectionNavigation', action: action}); };
    return b;
  }
  bar.style.cssText = 'display:none;gap:8px;align-items:center;padding:4px 8px;font:14px sans-serif';
  label.style.flex = '1';
  label.onclick = function () { post({type: 'sectionNavigation', action: 'jump'}); };
  bar.appendChild(button('\u2039', 'prev'));
  bar.appendChild(label);
  bar.appendChild(button('\u203a', 'next'));
  ta.spellcheck = false;
  ta.setAttribute('autocapitalize', 'off');
  ta.style.cssText = 'box-sizing:border-box;width:100%;flex:1;margin:0;border:0;outline:0;resize:none;padding:12px;'
    + 'font:14px/1.5 monospace;tab-size:4;white-space:pre;overflow:auto';
  ta.style.background = body.dataset.background || '';
  ta.style.color = body.dataset.foreground || '';
  ta.wrap = 'off';
  ta.readOnly = true;
  root.style.cssText = 'height:100%;display:flex;flex-direction:column';
  root.appendChild(bar);
  root.appendChild(ta);
  function view(m) {
    m.selectionStart = ta.selectionStart;
    m.selectionEnd = ta.selectionEnd;
    m.scrollTop = Math.round(ta.scrollTop);
    return m;
  }
  function wrap(on) {
    ta.wrap = on ? 'soft' : 'off';
    ta.style.whiteSpace = on ? 'pre-wrap' : 'pre';
  }
  function apply(o) {
    if ('readonly' in o) ta.readOnly = !!o.readonly;
    if (o.fontSize) ta.style.fontSize = o.fontSize + 'px';
    if ('plainText' in o) {
      ta.style.fontFamily = o.plainText ? 'sans-serif' : 'monospace';
      wrap(o.plainText);
    }
    var t = o.documentTheme || o.theme;
    if (t && t.background) ta.style.background = t.background;
    if (t && (t.foreground || t.text)) ta.style.color = t.foreground || t.text;
    if (o.theme && o.theme.accent) ta.style.caretColor = o.theme.accent;
  }
  ta.addEventListener('input', function () {
    var n = ta.value, s = 0, max = Math.min(text.length, n.length), oe = text.length, ne = n.length;
    if (maxChars && n.length > maxChars) {
      var at = ta.selectionStart - (n.length - text.length);
      ta.value = text;
      ta.setSelectionRange(at, at);
      post({type: 'sectionLimit'});
      return;
    }
    while (s < max && text.charCodeAt(s) === n.charCodeAt(s)) s++;
    while (oe > s && ne > s && text.charCodeAt(oe - 1) === n.charCodeAt(ne - 1)) { oe--; ne--; }
    text = n;
    if (section !== null) revision++;
    post(view({type: section !== null ? 'change' : 'edit', start: s, end: oe, text: n.substring(s, ne)}));
  });
  document.addEventListener('selectionchange', function () {
    if (loaded && document.activeElement === ta) post(view({type: 'selection'}));
  });
  ta.addEventListener('scroll', function () {
    clearTimeout(scrollTimer);
    scrollTimer = setTimeout(function () { if (loaded) post(view({type: section !== null ? 'selection' : 'viewState'})); }, 200);
  });
  window.addEventListener('error', function () { post({type: 'error'}); });
  window.CodeEditor = {
    load: function (o) {
      section = 'sectionId' in o ? o.sectionId : null;
      revision = 0;
      maxChars = o.maxSourceChars || 0;
      text = o.source || '';
      ta.value = text;
      ta.readOnly = false;
      apply(o);
      bar.style.display = o.sectionCount > 1 ? 'flex' : 'none';
      label.textContent = o.sectionLabel || '';
      var len = text.length;
      ta.setSelectionRange(Math.min(o.selectionStart || 0, len), Math.min(o.selectionEnd || 0, len));
      ta.scrollTop = o.scrollTop || 0;
      loaded = true;
      post({type: 'loaded'});
    },
    setOptions: apply,
    setSelection: function (start, end) { ta.setSelectionRange(start, end); ta.focus(); },
    snapshot: function (id) {
      post(view(section !== null ? {type: 'snapshot', flushId: id, source: ta.value} : {type: 'snapshot', id: id}));
    },
    command: function (name) { if (name === 'wrap') wrap(ta.wrap === 'off'); }
  };
  post({type: 'ready'});
})();
