#!/usr/bin/env python3
"""Rewrite the res/ folders of unpacked AARs, in place, into the dialect that aapt v1 reads.

AARs are built by aapt2-era tools; aapt v1 (Debian's) rejects a few of their forms. Each rewrite
keeps the meaning:
  <id name="x"/>                         ->  <item type="id" name="x"/>
  <attr name="android:x" format="..."/>  ->  <attr name="android:x"/>   (inside declare-styleable:
                                             a framework attribute is referenced, not redefined)
  <macro name="m">v</macro> + @macro/m   ->  v substituted wherever @macro/m is used, macro dropped
  <dimen name="d">30%</dimen>           ->  <item name="d" type="dimen" format="fraction">30%</item>
  "@id/x" in a layout or other XML file  ->  "@+id/x"   (aapt v1 rejects a reference to an id that
                                             is declared further down the same file)
Usage: fix-aar-res.py RESDIR...
"""
import os, re, sys

ID_RE = re.compile(r'<id(\s+name="[^"]+")\s*/>')
ID_RE2 = re.compile(r'<id(\s+name="[^"]+")\s*>\s*</id>')
FW_ATTR_FORMAT_RE = re.compile(r'(<attr\b[^>]*?)\s+format="[^"]*"([^>]*\bname="android:[^"]+")')
FW_ATTR_FORMAT_RE2 = re.compile(r'(<attr\b[^>]*\bname="android:[^"]+"[^>]*?)\s+format="[^"]*"')
FRACTION_DIMEN_RE = re.compile(r'<dimen(\s+name="[^"]+")\s*>(\s*-?[0-9.]+%p?\s*)</dimen>')
MACRO_RE = re.compile(r'\s*<macro\s+name="([^"]+)"\s*>(.*?)</macro>', re.S)
MACRO_REF_RE = re.compile(r'@macro/([A-Za-z0-9_.]+)')


def files(resdirs):
    for r in resdirs:
        for dp, _, fs in os.walk(r):
            for f in fs:
                if f.endswith('.xml'):
                    yield os.path.join(dp, f)


def main(resdirs):
    macros = {}
    for f in files(resdirs):
        if os.path.basename(os.path.dirname(f)).startswith('values'):
            s = open(f, encoding='utf-8').read()
            for n, v in MACRO_RE.findall(s):
                macros[n] = v.strip()

    def expand(v, depth=0):
        return MACRO_REF_RE.sub(lambda m: expand(macros[m.group(1)], depth + 1)
                                if m.group(1) in macros and depth < 10 else m.group(0), v)

    changed = 0
    for f in files(resdirs):
        s = open(f, encoding='utf-8').read()
        t = s
        if os.path.basename(os.path.dirname(f)).startswith('values'):
            t = ID_RE.sub(r'<item type="id"\1/>', t)
            t = ID_RE2.sub(r'<item type="id"\1/>', t)
            t = FW_ATTR_FORMAT_RE.sub(r'\1\2', t)
            t = FW_ATTR_FORMAT_RE2.sub(r'\1', t)
            t = FRACTION_DIMEN_RE.sub(r'<item\1 type="dimen" format="fraction">\2</item>', t)
            t = MACRO_RE.sub('', t)
        else:
            t = t.replace('"@id/', '"@+id/')
        if macros and '@macro/' in t:
            t = expand(t)
        if t != s:
            open(f, 'w', encoding='utf-8').write(t)
            changed += 1
    print(f'fix-aar-res: rewrote {changed} files, expanded {len(macros)} macros')


if __name__ == '__main__':
    main(sys.argv[1:])
