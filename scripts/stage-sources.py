#!/usr/bin/env python3
"""Build step, run by Maven (exec-maven-plugin, phase generate-sources) from the project folder:

  python3 scripts/stage-sources.py TARGET_DIR

Copies the sources that the build compiles to TARGET/staged-src: everything under src/main/java and
the stand-ins under stubs/android, except the files and folders named in staging.txt (the files kept
out of the build, one per line with its reason). Kotlin and javac compile that folder.
"""
import os, shutil, sys

SOURCES = ["src/main/java", "stubs/android"]
target = sys.argv[1] if len(sys.argv) > 1 else "target"
out = os.path.join(target, "staged-src")

staged = []
for n, line in enumerate(open("staging.txt", encoding="utf-8"), 1):
    line = line.strip()
    if not line or line.startswith("#"):
        continue
    parts = line.split(None, 1)
    if len(parts) < 2:
        sys.exit("staging.txt:%d: a path needs its reason: %s" % (n, line))
    if not os.path.exists(parts[0]):
        sys.exit("staging.txt:%d: no such file or folder: %s" % (n, parts[0]))
    staged.append(parts[0].rstrip("/"))


def kept_out(path):
    return any(path == s or path.startswith(s + "/") for s in staged)


shutil.rmtree(out, ignore_errors=True)
count = 0
for root in SOURCES:
    for dirpath, _, files in os.walk(root):
        for f in files:
            path = os.path.join(dirpath, f)
            if not f.endswith((".kt", ".java")) or kept_out(path):
                continue
            dest = os.path.join(out, os.path.relpath(path, root))
            if os.path.exists(dest):
                sys.exit("stage-sources: %s stands in two source roots" % dest)
            os.makedirs(os.path.dirname(dest), exist_ok=True)
            shutil.copy2(path, dest)
            count += 1
print("stage-sources: %d files to compile, %d entries in staging.txt" % (count, len(staged)))
