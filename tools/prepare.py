#!/usr/bin/env python3
"""Unpacks the fetched AARs/jars into target/classes and compiles res with Debian's aapt (v1)."""
import glob, io, os, re, shutil, subprocess, zipfile
import xml.etree.ElementTree as ET

os.chdir(os.path.join(os.path.dirname(os.path.abspath(__file__)), '..'))
B = os.getcwd(); T = B + '/target'; FW = '/usr/share/android-framework-res/framework-res.apk'
if not (shutil.which('aapt') and os.path.exists(FW)):
    subprocess.run('apt-get update -qq && apt-get install -y -qq aapt android-framework-res', shell=True, check=True)
LIBS = sorted(glob.glob(T + '/aar-files/*')); TESTS = sorted(glob.glob(T + '/test-aar/*'))
for p in ('xliff', 'urn:oasis:names:tc:xliff:document:1.2'), ('tools', 'http://schemas.android.com/tools'):
    ET.register_namespace(*p)

def rd(p):
    return open(p).read() if os.path.exists(p) else None

def wr(p, s):
    os.makedirs(os.path.dirname(p), exist_ok=True); open(p, 'wb' if isinstance(s, bytes) else 'w').write(s)

def unjar(z, dest):  # first wins: collection-ktx 1.2.0 must not shadow collection-jvm 1.4.4
    for n in z.namelist():
        if not (n.endswith('/') or os.path.exists(f'{dest}/{n}') or 'module-info' in n or re.search(r'\.(SF|RSA|DSA)$', n)):
            z.extract(n, dest)

stamp = '\n'.join(LIBS + TESTS)
if rd(T + '/classes/.stamp') != stamp:  # both are compiled again later in the build
    shutil.rmtree(T + '/classes', ignore_errors=True); shutil.rmtree(T + '/test-classes', ignore_errors=True)
    for f in LIBS + TESTS:
        dest = T + ('/classes' if f in LIBS else '/test-classes'); z = zipfile.ZipFile(f)
        for n in z.namelist() if f.endswith('.aar') else []:
            if n == 'classes.jar' or re.match(r'libs/.*\.jar$', n):
                unjar(zipfile.ZipFile(io.BytesIO(z.read(n))), dest)
        if f.endswith('.jar'):
            unjar(z, dest)
    wr(T + '/classes/.stamp', stamp)

fw = None
def rewrite(files, out):
    """Rewrites {res-relative path: bytes} for aapt v1 into out; returns (attrs used bare in styleables, attrs defined)."""
    global fw
    fw = fw or set(re.findall(r'android:attr/(\w+):', subprocess.run(['aapt', 'dump', 'resources', FW], capture_output=True, text=True).stdout))
    files = {p: d for p, d in files.items() if int((re.match(r'[^/]+?(?:-v(\d+))?/', p) or [0, 0])[1] or 0) <= 29}
    macros = dict(m for p, d in files.items() if p.startswith('values') for m in re.findall(rb'<macro name="(\w+)">([^<]*)</macro>', d))
    mac = lambda s: re.sub(r'@macro/(\w+)', lambda m: macros[m.group(1).encode()].decode(), s)
    fwok = lambda a: not a.startswith('android:') or a[8:] in fw
    used, defined = set(), set()
    for p, d in files.items():
        if not p.endswith('.xml'):
            pass
        elif not p.startswith('values'):
            s = re.sub(r'\s+android:(\w+)="[^"]*"', lambda m: m.group(0) if m.group(1) in fw else '', d.decode())
            d = mac(s.replace('"@id/', '"@+id/')).encode()
        else:
            root = ET.fromstring(d)
            for el in list(root):
                if el.text and '@macro/' in el.text:
                    el.text = mac(el.text)
                if el.tag == 'macro':
                    root.remove(el)
                elif el.tag == 'id':
                    el.tag = 'item'; el.set('type', 'id')
                elif el.tag == 'dimen' and (el.text or '').strip().endswith('%'):
                    el.tag = 'item'; el.set('type', 'dimen'); el.set('format', 'fraction')
                elif el.tag == 'attr':
                    defined.add(el.get('name'))
                elif el.tag == 'style':
                    for it in list(el):
                        if not fwok(it.get('name', '')):
                            el.remove(it)
                        elif it.text and '@macro/' in it.text:
                            it.text = mac(it.text)
                elif el.tag == 'declare-styleable':
                    seen = set()
                    for a in list(el):
                        nm = a.get('name')
                        if a.tag != 'attr':
                            continue
                        if nm in seen or not fwok(nm):
                            el.remove(a); continue
                        seen.add(nm)
                        if nm.startswith('android:'):
                            a.attrib.pop('format', None)
                        elif a.get('format') or len(a):
                            defined.add(nm)
                        else:
                            used.add(nm)
            d = ET.tostring(root, encoding='utf-8')
        wr(f'{out}/{p}', d)
    return used, defined

# AAR res, rewritten once (cached in target/aar-res)
R = T + '/aar-res'; aars = []
for f in LIBS:
    if f.endswith('.aar'):
        z = zipfile.ZipFile(f)
        aars.append((os.path.basename(f)[:-4], z, re.search(r'package="([^"]+)"', z.read('AndroidManifest.xml').decode()).group(1)))
if rd(R + '/.stamp') != stamp:
    shutil.rmtree(R, ignore_errors=True); used, defined = set(), set()
    for n, z, _ in aars:
        u, d = rewrite({e[4:]: z.read(e) for e in z.namelist() if re.match(r'res/[^/]+/[^/]+$', e)}, f'{R}/{n}/res')
        used |= u; defined |= d
    wr(R + '/_extra/res/values/attrs.xml', '<resources>%s</resources>' % ''.join(f'<attr name="{a}" format="reference"/>' for a in sorted(used - defined)))
    wr(R + '/.stamp', stamp)

# the app's res gets the same rewrite; aapt runs when it, the manifest or the AARs changed
AP = T + '/resources.ap_'; J = T + '/generated-sources/r'; A = T + '/app-res'
src = ['src/main/AndroidManifest.xml', R + '/.stamp'] + [os.path.join(d, x) for d, _, fs in os.walk('src/main/res') for x in fs + ['.']]
if not os.path.exists(AP) or any(os.path.getmtime(p) > os.path.getmtime(AP) for p in src):
    shutil.rmtree(J, ignore_errors=True); shutil.rmtree(A, ignore_errors=True)
    if os.path.exists(AP):
        os.remove(AP)
    rewrite({os.path.relpath(p, 'src/main/res'): open(p, 'rb').read() for p in glob.glob('src/main/res/*/*')}, A)
    res = [x for d in [A] + [f'{R}/{n}/res' for n, _, _ in aars] + [R + '/_extra/res'] if os.path.isdir(d) for x in ('-S', d)]
    os.makedirs(J); subprocess.run(['aapt', 'package', '-f', '-m', '--auto-add-overlay', '-M', 'src/main/AndroidManifest.xml', *res, '-I', FW, '-J', J, '-F', AP], check=True)
    # app R gets non-final inner classes; each AAR package gets an R whose inner classes extend them
    p = glob.glob(J + '/**/R.java', recursive=True)[0]; app = os.path.dirname(p)[len(J) + 1:].replace('/', '.')
    s = re.sub(r'/\*\*.*?\*/', '', rd(p), flags=re.S).replace('public static final class', 'public static class')
    wr(p, re.sub(r'(\s*public static final int )ColorStateListItem_lStar\s*=\s*(\d+);', r'\g<0>\1ColorStateListItem_android_lStar=\2;', s))
    for k in {p for _, _, p in aars} - {app}:
        wr(f"{J}/{k.replace('.', '/')}/R.java", f'package {k};public final class R{{' + ''.join(f'public static class {c} extends {app}.R.{c}{{}}' for c in re.findall(r'public static class (\w+)', s)) + '}')

wr(T + '/test-classes/com/android/tools/test_config.properties',
   f'android_merged_manifest={B}/src/main/AndroidManifest.xml\nandroid_resource_apk={AP}\nandroid_custom_package=com.obdaro.android.mln\n')
