#!/usr/bin/env python3
"""Writes src/main/res/values/public.xml (and ids.xml) so that aapt gives every resource under
src/main/res the id that the first commit's R.java files hold. Run it after adding a resource."""
import glob, os, re, sys, xml.etree.ElementTree as ET

ROOT = os.path.dirname(os.path.dirname(os.path.abspath(__file__)))
RES = os.path.join(ROOT, "src/main/res")
VALUES = os.path.join(RES, "values")
GENERATED = ("public.xml", "ids.xml")

ids = {}
for path in glob.glob(os.path.join(ROOT, "src/main/java/**/R.java"), recursive=True):
    kind = None
    for line in open(path, encoding="utf-8"):
        m = re.search(r"static final class (\w+)", line)
        if m:
            kind = m.group(1)
            continue
        m = re.search(r"static final int (\w+)\s*=\s*(0x[0-9a-fA-F]+|\d+);", line)
        if m and kind and kind != "styleable":
            ids.setdefault((kind, m.group(1)), int(m.group(2), 0))

found = set()
layout_ids = set()
VALUE_TAGS = {"string": "string", "color": "color", "dimen": "dimen", "string-array": "array",
              "integer-array": "array", "array": "array", "style": "style", "attr": "attr",
              "bool": "bool", "integer": "integer", "plurals": "plurals", "drawable": "drawable"}
for d in sorted(os.listdir(RES)):
    kind = d.split("-")[0]
    for f in sorted(os.listdir(os.path.join(RES, d))):
        path = os.path.join(RES, d, f)
        if kind == "values":
            if f in GENERATED:
                continue
            for el in ET.parse(path).getroot():
                name = el.get("name")
                if el.tag == "declare-styleable":
                    for a in el.findall("attr"):
                        if ":" not in a.get("name"):
                            found.add(("attr", a.get("name")))
                elif el.tag == "item":
                    found.add((el.get("type"), name))
                elif el.tag in VALUE_TAGS and name and ":" not in name:
                    found.add((VALUE_TAGS[el.tag], name))
        else:
            found.add((kind, f.split(".")[0]))
            if f.endswith(".xml"):
                layout_ids.update(re.findall(r"@\+id/(\w+)", open(path, encoding="utf-8").read()))

declared_ids = {n for k, n in found if k == "id"}
extra_ids = sorted(layout_ids - declared_ids)
found.update(("id", n) for n in extra_ids)

def key(r):
    return (r[0], r[1].replace(".", "_"))

missing = sorted(r for r in found if key(r) not in ids)
for k, n in missing:
    print("not in R.java (left unpinned): %s/%s" % (k, n), file=sys.stderr)

with open(os.path.join(VALUES, "ids.xml"), "w", encoding="utf-8") as out:
    out.write('<?xml version="1.0" encoding="utf-8"?>\n<!-- Written by tools/pin-resources.py -->\n<resources>\n')
    for n in extra_ids:
        out.write('    <item type="id" name="%s"/>\n' % n)
    out.write("</resources>\n")
with open(os.path.join(VALUES, "public.xml"), "w", encoding="utf-8") as out:
    out.write('<?xml version="1.0" encoding="utf-8"?>\n<!-- Written by tools/pin-resources.py: each resource keeps its R.java id -->\n<resources>\n')
    for k, n in sorted(r for r in found if key(r) in ids):
        out.write('    <public type="%s" name="%s" id="0x%08x"/>\n' % (k, n, ids[key((k, n))]))
    out.write("</resources>\n")
