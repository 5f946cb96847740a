// The ODS viewer page: draws the sheets that OdsBridge hands out block by block.
(function () {
  var B = window.OdsBridge, grid = document.getElementById('grid'), space = document.getElementById('space'),
    tabs = document.getElementById('tabs'), BR = 64, BC = 24, RH = 28, CW = 96, HW = 44;
  var doc = null, sheet = 0, zoom = 1, blocks = {}, sel = null, hits = [], cur = -1, timer = 0;

  function colName(c) { var s = ''; for (c++; c > 0; c = Math.floor((c - 1) / 26)) s = String.fromCharCode(65 + (c - 1) % 26) + s; return s; }
  function box(cls, x, y, w, h, text) {
    var e = document.createElement('div');
    e.className = cls; e.style.left = x + 'px'; e.style.top = y + 'px'; e.style.width = w + 'px';
    e.style.height = h + 'px'; e.style.lineHeight = h + 'px'; e.textContent = text; space.appendChild(e); return e;
  }
  function cell(r, c) { return document.getElementById('c' + r + '_' + c); }
  function mark() {
    var all = space.querySelectorAll('.c.sel,.c.hit,.c.cur');
    for (var i = 0; i < all.length; i++) all[i].classList.remove('sel', 'hit', 'cur');
    hits.forEach(function (m, i) { var e = cell(m.row, m.column); if (e) e.classList.add(i === cur ? 'cur' : 'hit'); });
    if (sel) { var e = cell(sel.row, sel.column); if (e) e.classList.add('sel'); }
  }
  function load(br, bc) {
    var key = br + ',' + bc, s = doc.sheets[sheet];
    if (blocks[key]) return;
    blocks[key] = 1;
    var rows = JSON.parse(B.cells(sheet, br * BR, bc * BC, BR, BC)), h = RH * zoom, w = CW * zoom, hw = HW * zoom;
    rows.forEach(function (row, r) {
      row.forEach(function (v, c) {
        var R = br * BR + r, C = bc * BC + c;
        box('c', hw + C * w, h + R * h, w, h, v).id = 'c' + R + '_' + C;
      });
    });
    if (bc === 0) for (var r = br * BR; r < Math.min(s.rows, br * BR + BR); r++) box('h', 0, h + r * h, hw, h, r + 1);
    if (br === 0) for (var c = bc * BC; c < Math.min(s.columns, bc * BC + BC); c++) box('h', hw + c * w, 0, w, h, colName(c));
  }
  function fill() {
    if (!doc) return;
    var h = RH * zoom, w = CW * zoom, s = doc.sheets[sheet];
    var r0 = Math.floor(grid.scrollTop / h), c0 = Math.floor(grid.scrollLeft / w);
    var r1 = r0 + Math.ceil(grid.clientHeight / h) + 1, c1 = c0 + Math.ceil(grid.clientWidth / w) + 1;
    for (var br = Math.floor(r0 / BR); br <= Math.floor(Math.min(r1, s.rows - 1) / BR); br++)
      for (var bc = Math.floor(c0 / BC); bc <= Math.floor(Math.min(c1, s.columns - 1) / BC); bc++) load(br, bc);
    mark();
    clearTimeout(timer);
    timer = setTimeout(function () {
      B.viewport(sheet, Math.min(r0, s.rows - 1), Math.min(c0, s.columns - 1), zoom, grid.scrollLeft, grid.scrollTop);
    }, 200);
  }
  function show(i, left, top) {
    sheet = i; blocks = {}; hits = []; cur = -1; space.textContent = '';
    var s = doc.sheets[i];
    space.style.width = (HW + s.columns * CW) * zoom + 'px';
    space.style.height = (RH + s.rows * RH) * zoom + 'px';
    for (var k = 0; k < tabs.children.length; k++) tabs.children[k].className = k === i ? 'on' : '';
    grid.scrollLeft = left || 0; grid.scrollTop = top || 0;
    fill();
  }
  function goTo(m) {
    var h = RH * zoom, w = CW * zoom, x = HW * zoom + m.column * w, y = h + m.row * h;
    if (x < grid.scrollLeft || x + w > grid.scrollLeft + grid.clientWidth) grid.scrollLeft = x - HW * zoom;
    if (y < grid.scrollTop || y + h > grid.scrollTop + grid.clientHeight) grid.scrollTop = y - h;
    fill();
  }
  function result() { return JSON.stringify({ count: hits.length, current: cur }); }

  grid.addEventListener('scroll', fill);
  space.addEventListener('click', function (e) {
    var m = /^c(\d+)_(\d+)$/.exec(e.target.id || '');
    if (!m) return;
    var r = +m[1], c = +m[2];
    sel = sel && sel.row === r && sel.column === c ? null : { row: r, column: c };
    mark();
    B.selected(sheet, sel ? r : -1, sel ? c : -1);
  });

  window.odsOpen = function (overview, state) {
    doc = overview;
    tabs.setAttribute('aria-label', overview.labels.sheetTabs);
    grid.setAttribute('aria-label', overview.labels.spreadsheet);
    document.documentElement.lang = overview.language;
    doc.sheets.forEach(function (s, i) {
      var b = document.createElement('button');
      b.textContent = s.name || overview.labels.sheet + ' ' + (i + 1);
      b.onclick = function () { if (i !== sheet) { sel = null; B.selected(i, -1, -1); show(i); } };
      tabs.appendChild(b);
    });
    if (state) zoom = state.zoom;
    var i = state ? state.sheet : 0;
    sel = overview.selection && overview.selection.sheet === i ? overview.selection : null;
    show(i, state ? state.scrollLeft : 0, state ? state.scrollTop : 0);
    return true;
  };
  window.odsSetDark = function (on) { document.body.classList.toggle('dark', on); };
  window.odsSetSheetTabsDark = function (on) { tabs.classList.toggle('dark', on); };
  window.odsFind = function (query) {
    hits = query ? JSON.parse(B.find(sheet, query)) : [];
    cur = hits.length ? 0 : -1;
    if (cur >= 0) goTo(hits[0]); else mark();
    return result();
  };
  window.odsFindNext = function (forward) {
    if (hits.length) { cur = (cur + (forward ? 1 : hits.length - 1)) % hits.length; goTo(hits[cur]); }
    return result();
  };
})();
