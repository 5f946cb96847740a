"""Finds the files of src/main/java and stubs/ that compile together and writes the rest to out-of-build.txt.

Compiles src/main/java, stubs/ and the generated R classes with javac against the class path in
the file given as the first argument (from `mvn dependency:build-classpath` plus the AARs' classes),
drops each file that has an error, and repeats until what is left compiles. The Kotlin files are
compiled first with kotlinc (from the local Maven repository), against the Java files that are in,
and their classes are put on javac's class path."""
import os, re, subprocess, sys, tempfile

root = os.path.dirname(os.path.dirname(os.path.abspath(__file__)))
src = os.path.join(root, 'src/main/java')
cp = open(sys.argv[1]).read().strip()
# The tests' class path (test scope) may be given second; the main code compiles against the first.
test_cp = open(sys.argv[2]).read().strip() if len(sys.argv) > 2 else cp
m2 = os.path.expanduser('~/.m2/repository/org/jetbrains')
kv = '1.9.22'
stdlib = '%s/kotlin/kotlin-stdlib/%s/kotlin-stdlib-%s.jar' % (m2, kv, kv)
kotlinc = [os.path.join(m2, p) for p in ('kotlin/kotlin-compiler/%s/kotlin-compiler-%s.jar' % (kv, kv),
           'kotlin/kotlin-script-runtime/%s/kotlin-script-runtime-%s.jar' % (kv, kv),
           'intellij/deps/trove4j/1.0.20200330/trove4j-1.0.20200330.jar', 'annotations/13.0/annotations-13.0.jar')]
kotlinc.append(stdlib)

files = []
for base, _, names in os.walk(src):
    for n in names:
        if n.endswith('.java') or n.endswith('.kt'):
            files.append(os.path.relpath(os.path.join(base, n), src))
stubs = os.path.join(root, 'stubs')
for base, _, names in os.walk(stubs):
    files += ['stubs:' + os.path.relpath(os.path.join(base, n), stubs) for n in names if n.endswith('.java')]
extra = []
for base, _, names in os.walk(os.path.join(root, 'target/generated-sources/r')):
    extra += [os.path.join(base, n) for n in names if n.endswith('.java')]
def path(f):
    return os.path.join(stubs, f[6:]) if f.startswith('stubs:') else os.path.join(src, f)
out = set()
ktout = tempfile.mkdtemp()
loop = 0
while True:
    loop += 1
    inside = [path(f) for f in files if f not in out and f.endswith('.java')]
    kts = [path(f) for f in files if f not in out and f.endswith('.kt')]
    subprocess.run(['rm', '-rf', ktout])
    if kts:
        r = subprocess.run(['java', '-Xmx6g', '-cp', ':'.join(kotlinc), 'org.jetbrains.kotlin.cli.jvm.K2JVMCompiler',
                            '-no-stdlib', '-no-reflect', '-jvm-target', '17', '-nowarn', '-Xskip-metadata-version-check', '-cp', cp + ':' + stdlib,
                            '-d', ktout] + kts + inside + extra, capture_output=True, text=True)
        bad = {os.path.relpath(os.path.abspath(m.group(1)), src) for m in
               re.finditer(r'^(\S+\.kt):\d+:\d+: error:', r.stderr, re.M)}
        print('round %d: %d Kotlin files, %d with errors' % (loop, len(kts), len(bad)), file=sys.stderr)
        if bad or r.returncode != 0:
            if not bad:
                print(r.stderr[-3000:], file=sys.stderr)
                bad = {os.path.relpath(k, src) for k in kts}
            out |= bad
            continue
    with tempfile.TemporaryDirectory() as tmp:
        lst = os.path.join(tmp, 'src.txt')
        open(lst, 'w').write('\n'.join(inside + extra))
        r = subprocess.run(['javac', '-J-Xmx8g', '-d', os.path.join(tmp, 'o'), '-cp', cp + ':' + ktout + ':' + stdlib, 
                            '-nowarn', '-Xmaxerrs', '1000000', '-encoding', 'UTF-8',
                            '-XDshould-stop.ifError=FLOW', '-implicit:none', '@' + lst],
                           capture_output=True, text=True)
    bad = set()
    for m in re.finditer(r'^(/\S+\.java):\d+: error:', r.stderr, re.M):
        p = m.group(1)
        if p.startswith(src + '/'):
            bad.add(os.path.relpath(p, src))
        elif p.startswith(stubs + '/'):
            bad.add('stubs:' + os.path.relpath(p, stubs))
        else:
            print('error outside src/main/java:', p, file=sys.stderr)
    print('round %d: %d in, %d with errors' % (loop, len(inside), len(bad)), file=sys.stderr)
    if not bad:
        if r.returncode != 0:
            print(r.stderr[-3000:], file=sys.stderr)
        break
    out |= bad
# Tests whose classes are not in the build yet stay out with them (paths under src/test/java).
tests = os.path.join(root, 'src/test/java')
test_files = []
for base, _, names in os.walk(tests):
    test_files += [os.path.relpath(os.path.join(base, n), tests) for n in names if n.endswith('.java')]
# Robolectric starts the manifest's Application: its tests wait for OfficeApp to be in the build.
if 'net/telrario/officereader/OfficeApp.java' in out:
    waiting = {f for f in test_files if 'RobolectricTestRunner' in open(os.path.join(tests, f)).read()}
    out |= {'test:' + f for f in waiting}
    test_files = [f for f in test_files if f not in waiting]
while test_files:
    with tempfile.TemporaryDirectory() as tmp:
        lst = os.path.join(tmp, 'src.txt')
        inside = [path(f) for f in files if f not in out and f.endswith('.java')]
        open(lst, 'w').write('\n'.join(inside + extra + [os.path.join(tests, f) for f in test_files]))
        r = subprocess.run(['javac', '-J-Xmx8g', '-d', os.path.join(tmp, 'o'), '-cp', test_cp + ':' + ktout + ':' + stdlib, '-nowarn',
                            '-Xmaxerrs', '1000000', '-encoding', 'UTF-8', '-implicit:none', '@' + lst],
                           capture_output=True, text=True)
    bad = {os.path.relpath(m.group(1), tests) for m in
           re.finditer(r'^(/\S+\.java):\d+: error:', r.stderr, re.M) if m.group(1).startswith(tests + '/')}
    print('tests: %d, %d with errors' % (len(test_files), len(bad)), file=sys.stderr)
    if not bad:
        break
    out |= {'test:' + f for f in bad}
    test_files = [f for f in test_files if f not in bad]
with open(os.path.join(root, 'out-of-build.txt'), 'w') as f:
    for p in sorted(out):
        f.write(p.replace('stubs:', '').replace('test:', '') + '\n')
print('%d of %d files in the build' % (len(files) - len(out), len(files)))
