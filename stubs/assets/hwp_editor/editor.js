// Stand-in for the HWP editing engine (editor.js with its model.js and editor.css), which can't be had: it
// edits nothing and reports through the editor's bridge (HwpEditorMessages) that the document can't be loaded.
if (window.HwpEditorMessages) HwpEditorMessages.postMessage(JSON.stringify({type: 'error'}));
