"""Makes an AAR's res/ readable by Debian's aapt v1: inlines <macro> values where @macro/NAME is
used, and drops attributes that the API 29 framework does not define."""
import os, re, shutil, sys

res = sys.argv[1]
if not os.path.isdir(res):
    sys.exit(0)
NEWER = ('lStar',)
# Folders for API 30 and newer only hold what the API 29 framework lacks.
for d in os.listdir(res):
    v = re.search(r'-v(\d+)$', d)
    if v and int(v.group(1)) >= 30:
        shutil.rmtree(os.path.join(res, d))
macros = {}
files = []
for base, _, names in os.walk(res):
    for n in names:
        if n.endswith('.xml'):
            files.append(os.path.join(base, n))
for f in files:
    text = open(f, encoding='utf-8').read()
    for m in re.finditer(r'<macro name="([^"]+)">([^<]*)</macro>', text):
        macros[m.group(1)] = m.group(2).strip()
def dedupe(m):
    seen, out = set(), []
    for line in m.group(0).split('\n'):
        a = re.match(r'\s*<attr name="([^"]+)"\s*/>\s*$', line)
        if a and a.group(1) in seen:
            continue
        if a:
            seen.add(a.group(1))
        out.append(line)
    return '\n'.join(out)

for f in files:
    text = open(f, encoding='utf-8').read()
    new = re.sub(r'\s*<macro name="[^"]+">[^<]*</macro>', '', text)
    for _ in range(3):
        new = re.sub(r'@macro/([A-Za-z0-9_.]+)', lambda m: macros.get(m.group(1), m.group(0)), new)
    new = re.sub(r'\s*<attr name="android:(%s)"\s*/>' % '|'.join(NEWER), '', new)
    new = re.sub(r'\s*<item name="android:(%s)">[^<]*</item>' % '|'.join(NEWER), '', new)
    new = re.sub(r'\s+android:(%s)="[^"]*"' % '|'.join(NEWER), '', new)
    new = re.sub(r'<attr format="[^"]*" name="(android:[^"]+)"', r'<attr name="\1"', new)
    new = re.sub(r'<id name="([^"]+)"\s*/>', r'<item type="id" name="\1"/>', new)
    new = re.sub(r'<declare-styleable.*?</declare-styleable>', dedupe, new, flags=re.S)
    new = re.sub(r'<dimen name="([^"]+)">([0-9.]+%)</dimen>', r'<item name="\1" type="dimen">\2</item>', new)
    if '/layout' in f:  # aapt v1 wants @+id for an id that the layout defines further down
        new = new.replace('"@id/', '"@+id/')
    if new != text:
        open(f, 'w', encoding='utf-8').write(new)
