#!/usr/bin/env python3
"""Flatten the dependency graph of Android libraries (AARs) the way Gradle would
(highest requested version wins), reading the POMs that Maven downloads.

Why: Gradle-published POMs often declare an AAR dependency without <type>aar</type>,
so Maven looks for a .jar that does not exist; and androidx pins group members with
hard ranges like [1.8.0] that Maven cannot reconcile. So the pom lists every
androidx/Google-Android artifact flat, with its own transitive dependencies excluded.

Usage: resolve-aars.py [--pom] ROOTS...   (ROOTS are g:a:v, the direct libraries)
Prints one line per artifact:  g:a:v:packaging, or with --pom the pom's <dependency> elements
"""
import os, re, subprocess, sys, tempfile
import xml.etree.ElementTree as ET

M2 = os.path.expanduser('~/.m2/repository')
NS = {'m': 'http://maven.apache.org/POM/4.0.0'}
# Artifacts whose graphs Maven resolves fine by itself (plain jars published with Maven).
LEAF_GROUPS = ('org.jetbrains.kotlin', 'org.jetbrains.kotlinx', 'org.jetbrains', 'com.google.guava',
               'com.google.errorprone', 'com.google.code', 'javax.inject', 'org.jspecify',
               'com.google.dagger', 'com.google.code.findbugs', 'com.squareup',
               'com.esotericsoftware', 'de.javakaffee', 'org.ow2.asm')


# Android libraries whose POM does not say aar although they are published as one
AAR_PACKAGED = {'com.daimajia.androidanimations:library',
                'com.daimajia.easing:library'}
# brought at a newer version by okhttp/retrofit (okio 3 keeps the okio 1 API that lottie calls)
SKIP = {'com.squareup.okio:okio'}


def pom_path(g, a, v):
    return os.path.join(M2, *g.split('.'), a, v, f'{a}-{v}.pom')


def fetch_poms(coords):
    """Download the POMs of coords (g,a,v) with one Maven run."""
    coords = [c for c in coords if not os.path.exists(pom_path(*c))]
    if not coords:
        return
    deps = ''.join(
        f'<dependency><groupId>{g}</groupId><artifactId>{a}</artifactId><version>{v}</version>'
        f'<type>pom</type><exclusions><exclusion><groupId>*</groupId><artifactId>*</artifactId>'
        f'</exclusion></exclusions></dependency>' for g, a, v in coords)
    pom = ('<project xmlns="http://maven.apache.org/POM/4.0.0"><modelVersion>4.0.0</modelVersion>'
           '<groupId>t</groupId><artifactId>t</artifactId><version>1</version><packaging>pom</packaging>'
           f'<dependencies>{deps}</dependencies></project>')
    with tempfile.TemporaryDirectory() as d:
        with open(os.path.join(d, 'pom.xml'), 'w') as f:
            f.write(pom)
        r = subprocess.run(['mvn', '-B', '-q', 'dependency:resolve'], cwd=d,
                           stdout=subprocess.PIPE, stderr=subprocess.STDOUT, text=True)
        if r.returncode != 0 and len(coords) > 1:
            for c in coords:   # one unserved POM fails the whole batch: fetch the others one by one
                fetch_poms([c])
        elif r.returncode != 0:
            sys.stderr.write("POM FETCH FAILED for %s (left out)\n" % (coords,))


def text(el, path):
    x = el.find(path, NS)
    return x.text.strip() if x is not None and x.text else None


_cache = {}


def read_pom(g, a, v):
    key = (g, a, v)
    if key in _cache:
        return _cache[key]
    root = ET.parse(pom_path(g, a, v)).getroot()
    props = {}
    parent = root.find('m:parent', NS)
    managed = {}
    if parent is not None:
        pg, pa, pv = text(parent, 'm:groupId'), text(parent, 'm:artifactId'), text(parent, 'm:version')
        if not os.path.exists(pom_path(pg, pa, pv)):
            fetch_poms([(pg, pa, pv)])
        pinfo = read_pom(pg, pa, pv)
        props.update(pinfo['props'])
        managed.update(pinfo['managed'])
    pk = root.find('m:properties', NS)
    if pk is not None:
        for c in pk:
            props[c.tag.split('}')[1]] = (c.text or '').strip()
    props['project.version'] = v
    props['version'] = v
    props['project.groupId'] = g

    def sub(s):
        for _ in range(5):
            if s is None or '${' not in s:
                break
            s = re.sub(r'\$\{([^}]+)\}', lambda m: props.get(m.group(1), m.group(0)), s)
        return s

    constraints = []
    for d in root.findall('m:dependencyManagement/m:dependencies/m:dependency', NS):
        cg, ca, cv = sub(text(d, 'm:groupId')), sub(text(d, 'm:artifactId')), sub(text(d, 'm:version'))
        managed[(cg, ca)] = cv
        if text(d, 'm:scope') != 'import' and cv and '$' not in cv:
            constraints.append((cg, ca, cv))   # Gradle constraints, e.g. androidx group alignment
    deps = []
    for d in root.findall('m:dependencies/m:dependency', NS):
        scope = text(d, 'm:scope') or 'compile'
        if scope not in ('compile', 'runtime') or text(d, 'm:optional') == 'true':
            continue
        dg, da = sub(text(d, 'm:groupId')), sub(text(d, 'm:artifactId'))
        dv = sub(text(d, 'm:version')) or managed.get((dg, da))
        m = re.match(r'^\[([^,\]]+)(,\s*\1)?\]$', dv or '')
        if m:
            dv = m.group(1)
        m = re.match(r'^[\[(]([^,\])]+),', dv or '')
        if m:
            dv = m.group(1)   # a range: its lower bound (the highest requested version still wins)
        deps.append((dg, da, dv))
    info = {'packaging': text(root, 'm:packaging') or 'jar', 'deps': deps, 'props': props,
            'managed': managed, 'constraints': constraints}
    _cache[key] = info
    return info


def vkey(v):
    parts = re.split(r'[.\-]', v)
    out = []
    for p in parts:
        if p.isdigit():
            out.append((1, int(p), ''))
        else:
            # qualifiers (alpha, beta, rc) sort below a release
            out.append((0, 0, p))
    return out + [(0.5, 0, '')]


def main(roots):
    roots = [tuple(r.split(':')[:3]) for r in roots]
    selected = {(g, a): v for g, a, v in roots}
    while True:
        requested = {}
        constraints = {}
        seen = set()
        queue = [(g, a) for g, a, _ in roots]
        nodes = {}
        while queue:
            # fetch the POMs of this level in one go
            fetch_poms([(g, a, selected[(g, a)]) for g, a in queue])
            nxt = []
            for ga in queue:
                if ga in seen:
                    continue
                seen.add(ga)
                g, a = ga
                v = selected[ga]
                if not os.path.exists(pom_path(g, a, v)):
                    continue
                info = read_pom(g, a, v)
                nodes[ga] = (v, 'aar' if f'{g}:{a}' in AAR_PACKAGED else info['packaging'])
                if g.startswith(LEAF_GROUPS) and info['packaging'] != 'aar':
                    continue   # Maven resolves what such a jar needs
                for cg, ca, cv in info['constraints']:
                    constraints.setdefault((cg, ca), set()).add(cv)
                for dg, da, dv in info['deps']:
                    requested.setdefault((dg, da), set()).add(dv)
                    if (dg, da) not in selected or vkey(dv) > vkey(selected[(dg, da)]):
                        selected[(dg, da)] = dv
                    nxt.append((dg, da))
            queue = [x for x in nxt if x not in seen]
        # stable when every visited node sits at its highest requested version
        changed = False
        for ga, (v, _) in nodes.items():
            best = max(requested.get(ga, {v}) | constraints.get(ga, set()) | {v}, key=vkey)
            if best != v:
                selected[ga] = best
                changed = True
        if not changed:
            break
    pom = '--pom' in sys.argv
    for (g, a), (v, p) in sorted(nodes.items()):
        if f'{g}:{a}' in SKIP:
            continue
        if not pom:
            print(f'{g}:{a}:{v}:{p}')
        elif p == 'aar':
            print(f'    <dependency><groupId>{g}</groupId><artifactId>{a}</artifactId><version>{v}</version>'
                  f'<type>aar</type><exclusions><exclusion><groupId>*</groupId><artifactId>*</artifactId>'
                  f'</exclusion></exclusions></dependency>')
        elif not g.startswith(LEAF_GROUPS):
            print(f'    <dependency><groupId>{g}</groupId><artifactId>{a}</artifactId><version>{v}</version>'
                  f'<exclusions><exclusion><groupId>*</groupId><artifactId>*</artifactId>'
                  f'</exclusion></exclusions></dependency>')
        elif g == 'org.jetbrains.kotlin' or a.startswith('kotlinx-coroutines-'):
            print(f'    <!-- declared by hand in the pom: {g}:{a}:{v} -->')
        elif p == 'pom':
            # a Kotlin multiplatform root (atomicfu, kotlinx-serialization-core): its POM names the -jvm jar
            print(f'    <dependency><groupId>{g}</groupId><artifactId>{a}</artifactId><version>{v}</version><type>pom</type></dependency>')
        else:
            # a plain jar published with Maven: let Maven bring what it needs
            print(f'    <dependency><groupId>{g}</groupId><artifactId>{a}</artifactId><version>{v}</version></dependency>')


if __name__ == '__main__':
    main([a for a in sys.argv[1:] if not a.startswith('--')])
