#!/bin/bash
# Regenerate the flat AAR dependency list between the BEGIN/END AARS markers of pom.xml.
set -e
cd "$(dirname "$0")/.."
roots=$(grep -v '^#' build/aar-roots.txt | tr '\n' ' ')
python3 build/resolve-aars.py --pom $roots > build/aar-deps.xml
python3 - <<'PY'
s = open('pom.xml').read()
a = s.index('    <!-- BEGIN AARS -->\n') + len('    <!-- BEGIN AARS -->\n')
b = s.index('    <!-- END AARS -->')
open('pom.xml', 'w').write(s[:a] + open('build/aar-deps.xml').read() + s[b:])
PY
