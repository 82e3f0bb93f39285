#!/usr/bin/env python3
"""Writes src/main/res/values/public.xml: every resource that src/main/res defines and
com/zenvevan/parkour/R.java names is pinned to R.java's id, so that R's constants and
getIdentifier reach the same resource. Ids that only layouts create are declared first.
Run from the project's root after adding or removing a resource."""
import os, re
from xml.etree import ElementTree as ET

RES = "src/main/res"
R_JAVA = "src/main/java/com/zenvevan/parkour/R.java"
OUT = os.path.join(RES, "values", "public.xml")
VALUE_TYPES = {"string": "string", "color": "color", "dimen": "dimen", "style": "style",
               "string-array": "array", "integer-array": "array", "array": "array",
               "bool": "bool", "integer": "integer", "drawable": "drawable"}


def r_ids():
    ids, kind = {}, None
    for line in open(R_JAVA, encoding="utf-8"):
        m = re.search(r"static final class (\w+)", line)
        if m:
            kind = m.group(1)
        m = re.search(r"int (\w+)=(0x[0-9a-f]+);", line)
        if m and kind:
            ids[(kind, m.group(1))] = m.group(2)
    return ids


def defined():
    found, layout_ids = set(), set()
    for folder in sorted(os.listdir(RES)):
        kind = folder.split("-")[0]
        for name in sorted(os.listdir(os.path.join(RES, folder))):
            path = os.path.join(RES, folder, name)
            if kind == "values":
                if path == OUT:
                    continue
                for el in ET.parse(path).getroot():
                    t = el.get("type") if el.tag == "item" else VALUE_TYPES.get(el.tag)
                    if t:
                        found.add((t, el.get("name")))
                continue
            found.add((kind, name.split(".")[0]))
            if name.endswith(".xml"):
                layout_ids.update(re.findall(r'"@\+id/(\w+)"', open(path, encoding="utf-8").read()))
    return found, layout_ids


def main():
    ids = r_ids()
    found, layout_ids = defined()
    lines = ['<?xml version="1.0" encoding="utf-8"?>',
             "<!-- Written by tools/pin-resources.py from R.java; do not edit by hand. -->", "<resources>"]
    for name in sorted(layout_ids):
        if ("id", name) in ids and ("id", name) not in found:
            lines.append('    <item type="id" name="%s"/>' % name)
            found.add(("id", name))
    for kind, name in sorted(found):
        key = (kind, name.replace(".", "_"))
        if key in ids:
            lines.append('    <public type="%s" name="%s" id="%s"/>' % (kind, name, ids[key]))
    lines.append("</resources>")
    with open(OUT, "w", encoding="utf-8") as f:
        f.write("\n".join(lines) + "\n")


main()
