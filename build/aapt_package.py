#!/usr/bin/env python3
"""Packages src/main/res with Debian's aapt into target/resources.ap_ for Robolectric.

R.java stays the source of the ids: each resource that exists gets a <public> entry with the id R.java
gives it, and each R.id is declared as an id item, so the table matches the constants the code uses.
"""
import os, re, shutil, subprocess, sys
import xml.etree.ElementTree as ET

ROOT = os.path.dirname(os.path.dirname(os.path.abspath(__file__)))
RES = os.path.join(ROOT, "src/main/res")
OUT = os.path.join(ROOT, "target/res")
FRAMEWORK = "/usr/share/android-framework-res/framework-res.apk"
VALUE_TYPES = {"color", "string", "style", "dimen", "array", "bool", "integer", "attr", "id"}

r_java = open(os.path.join(ROOT, "src/main/java/com/selnenia/game/R.java"), encoding="utf-8").read()
ids = {}
for block in re.finditer(r"class (\w+) \{(.*?)\}", r_java, re.S):
    for name, value in re.findall(r"int (\w+)=(0x[0-9a-fA-F]+);", block.group(2)):
        ids.setdefault(block.group(1), {})[name] = value

shutil.rmtree(OUT, ignore_errors=True)
shutil.copytree(RES, OUT)

existing = {}  # type -> {R name: resource name}
for folder in os.listdir(OUT):
    kind = folder.split("-")[0]
    for file in os.listdir(os.path.join(OUT, folder)):
        if kind != "values":
            name = file.split(".")[0]
            existing.setdefault(kind, {})[name] = name
            continue
        for element in ET.parse(os.path.join(OUT, folder, file)).getroot():
            kind = element.get("type") if element.tag == "item" else element.tag.replace("string-array", "array")
            name = element.get("name")
            if name:
                existing.setdefault(kind, {})[name.replace(".", "_")] = name
        kind = "values"

with open(os.path.join(OUT, "values", "ids_from_r.xml"), "w", encoding="utf-8") as f:
    f.write("<resources>\n")
    for name in ids.get("id", {}):
        if name not in existing.get("id", {}):
            f.write(f'    <item type="id" name="{name}"/>\n')
            existing.setdefault("id", {})[name] = name
    f.write("</resources>\n")

with open(os.path.join(OUT, "values", "public_from_r.xml"), "w", encoding="utf-8") as f:
    f.write("<resources>\n")
    for kind, names in ids.items():
        for name, value in names.items():
            if name in existing.get(kind, {}):
                f.write(f'    <public type="{kind}" name="{existing[kind][name]}" id="{value}"/>\n')
    f.write("</resources>\n")

sys.exit(subprocess.call(["aapt", "package", "-f", "-M", os.path.join(ROOT, "src/main/AndroidManifest.xml"),
                          "-S", OUT, "-I", FRAMEWORK, "-F", os.path.join(ROOT, "target/resources.ap_")]))
