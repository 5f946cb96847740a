/* The HTML editor page: the document's body (blocks marked data-block-id) is editable; an edit posts the changed
   block's HTML with the next revision (HtmlEditorMessages, version 1), the app answers ack(revision). It also runs
   the toolbar's commands, turns editing off while the app saves (setEnabled), reports the formats at the caret and answers flush(token) once its edits are sent. */
(function () {
  var doc = document.createElement('div'), revision = 0, labels = {};
  function post(m) { m.version = 1; HtmlEditorMessages.postMessage(JSON.stringify(m)); }
  doc.contentEditable = 'true';
  doc.style.cssText = 'min-height:100vh;box-sizing:border-box;padding:16px;outline:none;word-wrap:break-word';
  document.body.style.margin = '0';
  document.body.appendChild(doc);
  function block(node) {
    while (node && node !== doc) {
      if (node.nodeType === 1 && node.hasAttribute('data-block-id')) return node;
      node = node.parentNode;
    }
    return null;
  }
  function caret() {
    var s = window.getSelection();
    return s && s.rangeCount ? s.getRangeAt(0).startContainer : null;
  }
  doc.addEventListener('input', function () {
    var b = block(caret());
    if (!b) { post({type: 'error'}); return; }
    post({type: 'edit', id: b.getAttribute('data-block-id'), html: b.outerHTML, revision: revision + 1});
  });
  document.addEventListener('selectionchange', function () {
    var n = caret(), e = n && (n.nodeType === 1 ? n : n.parentElement);
    if (!e || !doc.contains(e)) return;
    var st = getComputedStyle(e);
    post({type: 'selection', bold: document.queryCommandState('bold'), italic: document.queryCommandState('italic'),
      underline: document.queryCommandState('underline'), align: st.textAlign, fontSize: Math.round(parseFloat(st.fontSize))});
  });
  var scrollTimer;
  window.addEventListener('scroll', function () {
    clearTimeout(scrollTimer);
    scrollTimer = setTimeout(function () { post({type: 'position', scrollY: Math.round(window.scrollY)}); }, 200);
  });
  function appearance(o) {
    var t = o.documentTheme;
    if (t && t.background) document.body.style.background = t.background;
    if (t && t.text) document.body.style.color = t.text;
  }
  var ALIGN = {left: 'justifyLeft', center: 'justifyCenter', right: 'justifyRight'};
  window.HtmlRichEditor = {
    load: function (o) {
      revision = o.revision || 0;
      labels = o.labels || {};
      doc.innerHTML = o.html || '';
      doc.setAttribute('aria-label', labels.document || '');
      appearance(o);
      window.scrollTo(0, o.scrollY || 0);
      post({type: 'loaded'});
    },
    ack: function (r) { revision = r; },
    setEnabled: function (on) { doc.contentEditable = on ? 'true' : 'false'; },
    setAppearance: appearance,
    command: function (name, value) {
      doc.focus();
      if (name === 'align') document.execCommand(ALIGN[value] || 'justifyLeft');
      else if (name === 'color') document.execCommand('foreColor', false, value === 'inherit' ? getComputedStyle(doc).color : value);
      else if (name === 'link') document.execCommand('createLink', false, value);
      else if (name === 'fontSize') {
        var s = window.getSelection();
        if (s.rangeCount && !s.isCollapsed) {
          var span = document.createElement('span');
          span.style.fontSize = value + 'px';
          span.appendChild(s.getRangeAt(0).extractContents());
          s.getRangeAt(0).insertNode(span);
          doc.dispatchEvent(new Event('input'));
        }
      } else if (name === 'block') document.execCommand('formatBlock', false, value || 'p');
      else document.execCommand(name, false, value);
    },
    flush: function (token) { post({type: 'flushed', token: token}); }
  };
  post({type: 'ready'});
})();
