#!/usr/bin/env python3
"""Android build step, run by Maven (exec-maven-plugin, phase generate-sources) from the project folder:

  python3 scripts/android-res.py TARGET_DIR

Takes every AAR that maven-dependency-plugin copied to TARGET/aar/*.aar and
  1. unpacks it to TARGET/aar/<name>/ and extracts its classes.jar (and libs/*.jar) into
     TARGET/classes, the one folder on every compile and test class path that needs no declared
     dependency (Maven 3 resolves all dependencies, system-scoped ones included, before the
     build's first goal runs, so a jar made during the build cannot be a dependency);
  2. copies its res/ to TARGET/aar-res/<name>/res, rewritten where aapt v1 cannot read it
     (what was changed is listed in TARGET/aapt/dropped.txt);
  3. runs aapt (v1) once over src/main/res plus every library res/ against framework-res.apk,
     writing the app's R.java to TARGET/generated-sources/r (assets: src/main/assets and the
     libraries' assets, merged in TARGET/merged-assets), its symbols to TARGET/aapt/R.txt and
     the linked resources to TARGET/resources.ap_ (what Robolectric loads);
  4. writes an R.java for each library package, holding the symbols of that library's R.txt with
     the values aapt gave them (skipped where the compiled sources already hold that package's R.java).
An AAR built on the old support library (JETIFY below) is first rewritten for AndroidX by the served
Jetifier (scripts/Jetify.java, on the jars that Maven copied to TARGET/jetifier), classes and XML.
Does nothing when no input changed since its last run. Needs: apt-get install -y aapt android-framework-res
"""
import collections, glob, os, re, shutil, subprocess, sys, zipfile

FRAMEWORK_RES = os.environ.get("ANDROID_FRAMEWORK_RES",
                               "/usr/share/android-framework-res/framework-res.apk")
FRAMEWORK_API = 29          # API level of that framework-res.apk (Debian's android-framework-res)
MANIFEST, RES, ASSETS = "src/main/AndroidManifest.xml", "src/main/res", "src/main/assets"

target = sys.argv[1] if len(sys.argv) > 1 else "target"
JAVA = os.path.join(target, "staged-src")    # the sources that the build compiles (scripts/stage-sources.py)
aar_dir, res_out = os.path.join(target, "aar"), os.path.join(target, "aar-res")
classes, gen = os.path.join(target, "classes"), os.path.join(target, "generated-sources", "r")
symbols, stamp = os.path.join(target, "aapt"), os.path.join(target, "aapt", "stamp")
marker = os.path.join(classes, "META-INF", "aar-classes.txt")    # which AARs target/classes holds
# AARs built on android.support, which cannot run beside AndroidX: Jetifier rewrites them first
JETIFY = ("com.malinskiy.superrecyclerview-",)


def newest(*paths):
    t = 0.0
    for p in paths:
        for dirpath, _, files in os.walk(p) if os.path.isdir(p) else [(os.path.dirname(p), [], [os.path.basename(p)])]:
            for f in files:
                fp = os.path.join(dirpath, f)
                if os.path.exists(fp):
                    t = max(t, os.path.getmtime(fp))
    return t


aars = sorted(glob.glob(os.path.join(aar_dir, "*.aar")))
names = "\n".join(os.path.basename(a) for a in aars)
if (os.path.exists(stamp) and os.path.exists(marker) and open(marker).read() == names
        and os.path.getmtime(stamp) > newest(MANIFEST, RES, ASSETS, __file__, "scripts/Jetify.java", *aars)):
    print("android-res: up to date")
    sys.exit(0)
twice = [n for n, c in collections.Counter(re.sub(r"-\d.*\.aar$", "", os.path.basename(a)) for a in aars).items() if c > 1]
if twice:
    sys.exit("android-res: two versions of %s in %s: run mvn clean" % (", ".join(twice), aar_dir))
if not shutil.which("aapt") or not os.path.exists(FRAMEWORK_RES):
    sys.exit("android-res: needs aapt and %s: apt-get install -y aapt android-framework-res" % FRAMEWORK_RES)

# ---- 1. unpack AARs, their classes into target/classes --------------------------------------
# AndroidX and Material before the old support library and android.arch: their resources win
# where both define one (first -S wins), and their attribute definitions are the ones kept.
aars.sort(key=lambda a: (os.path.basename(a).startswith(("com.android.support", "android.arch")), a))
libs = []                                   # (name, package, unpacked dir)
java = os.path.join(os.environ["JAVA_HOME"], "bin", "java") if os.environ.get("JAVA_HOME") else "java"
for aar in aars:
    name = os.path.basename(aar)[:-4]
    out = os.path.join(aar_dir, name)
    shutil.rmtree(out, ignore_errors=True)
    if name.startswith(JETIFY):
        jetified = os.path.join(target, "jetifier", name + "-androidx.aar")
        subprocess.run([java, "-cp", os.path.join(target, "jetifier", "*"), "scripts/Jetify.java", aar, jetified],
                       check=True)
        aar = jetified
    with zipfile.ZipFile(aar) as z:
        z.extractall(out)
    for jar in [os.path.join(out, "classes.jar")] + sorted(glob.glob(os.path.join(out, "libs", "*.jar"))):
        if os.path.exists(jar):
            with zipfile.ZipFile(jar) as z:
                z.extractall(classes, [n for n in z.namelist() if not n.startswith("META-INF/MANIFEST")])
    m = re.search(r'package="([^"]+)"', open(os.path.join(out, "AndroidManifest.xml"), encoding="utf-8").read())
    libs.append((name, m.group(1), out))
os.makedirs(os.path.dirname(marker), exist_ok=True)
with open(marker, "w") as o:
    o.write(names)

# ---- 2. library res rewritten for aapt v1 ---------------------------------------------------
# names of the framework's attributes, to drop the ones newer than FRAMEWORK_API
dump = subprocess.run(["aapt", "dump", "resources", FRAMEWORK_RES], capture_output=True, text=True).stdout
fw_attrs = set(re.findall(r"spec resource 0x[0-9a-f]+ android:attr/(\w+)", dump))
MACRO = re.compile(r'<macro name="([^"]+)">(.*?)</macro>', re.S)
macros = {}
for lib in libs:
    for f in glob.glob(os.path.join(lib[2], "res", "values*", "*.xml")):
        macros.update((m.group(1), m.group(2).strip()) for m in MACRO.finditer(open(f, encoding="utf-8").read()))
dropped = collections.Counter()
placeholders = set()


def styleable_attr(m):      # <attr name="android:X"/> in a declare-styleable, X unknown to API 29
    if m.group(1) in fw_attrs:
        return m.group(0)
    dropped["android:%s (styleable entry -> local attr android_%s)" % (m.group(1), m.group(1))] += 1
    placeholders.add(m.group(1))
    return '<attr name="android_%s"/>' % m.group(1)


def unknown(m):             # style item or XML attribute naming an unknown framework attribute
    if m.group(1) in fw_attrs:
        return m.group(0)
    dropped["android:%s (style item / XML attribute)" % m.group(1)] += 1
    return ""


attr_owner = {}             # attribute name -> the library whose definition is kept
ATTR = re.compile(r'<attr\s[^>]*?name="(?!android:)([^"]+)"[^>]*?(/>|>.*?</attr>)', re.S)


def dedupe_attrs(text, lib):
    """Keep one definition per attribute: another library's (support 28 vs AndroidX/Material)
    with another format or enum is an error for aapt v1, not a silent overlay."""
    def top(m):
        if attr_owner.setdefault(m.group(1), lib) != lib:
            dropped["attr %s defined again (kept the first definition)" % m.group(1)] += 1
            return ""
        return m.group(0)

    def inner(m):
        defines = m.group(2) != "/>" or "format=" in m.group(0)
        if defines and attr_owner.setdefault(m.group(1), lib) != lib:
            dropped["attr %s defined again (kept the first definition)" % m.group(1)] += 1
            return '<attr name="%s"/>' % m.group(1)
        return m.group(0)
    parts = re.split(r"(<declare-styleable\b.*?</declare-styleable>)", text, flags=re.S)
    return "".join(ATTR.sub(inner if p.startswith("<declare-styleable") else top, p) for p in parts)


def rewrite(text, folder):
    text = MACRO.sub("", text)                                            # aapt2 <macro>
    text = re.sub(r"@macro/([\w.]+)", lambda m: macros[m.group(1)], text)
    text = re.sub(r'<id name="([^"]+)"\s*/>', r'<item type="id" name="\1"/>', text)   # aapt2 <id>
    text = re.sub(r'<dimen name="([^"]+)">\s*(-?[\d.]+%)\s*</dimen>',                  # dimen as %
                  r'<item name="\1" type="dimen" format="fraction">\2</item>', text)
    # format= on a framework attribute re-declares it (constraintlayout)
    text = re.sub(r'<attr format="[^"]*" name="(android:\w+)"', r'<attr name="\1"', text)
    text = re.sub(r'<attr name="(android:\w+)" format="[^"]*"', r'<attr name="\1"', text)
    text = re.sub(r'<attr name="android:(\w+)"\s*/>', styleable_attr, text)
    text = re.sub(r'<item name="android:(\w+)">[^<]*</item>', unknown, text)
    text = re.sub(r'\sandroid:(\w+)="[^"]*"', unknown, text)
    if folder.startswith("layout"):                   # aapt v1 wants @+id on a forward reference
        text = text.replace('"@id/', '"@+id/')
    return text


shutil.rmtree(res_out, ignore_errors=True)
res_dirs = []
for name, _, out in libs:
    src = os.path.join(out, "res")
    if not os.path.isdir(src) or not os.listdir(src):
        continue
    dst = os.path.join(res_out, name, "res")
    for folder in sorted(os.listdir(src)):
        v = re.search(r"-v(\d+)(-|$)", folder)
        if v and int(v.group(1)) > FRAMEWORK_API:     # values-v31, color-v31, ...: newer framework
            dropped["res/%s/ (folder for API %s)" % (folder, v.group(1))] += 1
            continue
        os.makedirs(os.path.join(dst, folder))
        for f in os.listdir(os.path.join(src, folder)):
            s, d = os.path.join(src, folder, f), os.path.join(dst, folder, f)
            if f.endswith(".xml"):
                with open(s, encoding="utf-8") as i, open(d, "w", encoding="utf-8") as o:
                    text = rewrite(i.read(), folder)
                    o.write(dedupe_attrs(text, name) if folder.startswith("values") else text)
            else:
                shutil.copyfile(s, d)
    res_dirs.append(dst)
if placeholders:                                      # declared once, referenced by the styleables
    os.makedirs(os.path.join(res_out, "_placeholders", "res", "values"))
    with open(os.path.join(res_out, "_placeholders", "res", "values", "attrs.xml"), "w") as o:
        o.write("<resources>\n%s</resources>\n" % "".join(
            '  <attr name="android_%s" format="string"/>\n' % a for a in sorted(placeholders)))
    res_dirs.append(os.path.join(res_out, "_placeholders", "res"))

# ---- 3. aapt ----------------------------------------------------------------------------------
shutil.rmtree(gen, ignore_errors=True)
os.makedirs(gen)
os.makedirs(symbols, exist_ok=True)
cmd = ["aapt", "package", "-f", "-m", "--auto-add-overlay",
       "-M", MANIFEST, "-I", FRAMEWORK_RES, "-J", gen, "--output-text-symbols", symbols,
       "-F", os.path.join(target, "resources.ap_")]
for d in ([RES] if os.path.isdir(RES) else []) + res_dirs:     # first -S wins on a duplicate
    cmd += ["-S", d]
# aapt takes one assets folder: the app's assets and every library's, merged (the app's win)
assets_out = os.path.join(target, "merged-assets")
shutil.rmtree(assets_out, ignore_errors=True)
for src in [os.path.join(out, "assets") for _, _, out in libs] + [ASSETS]:
    if os.path.isdir(src):
        shutil.copytree(src, assets_out, dirs_exist_ok=True)
if os.path.isdir(assets_out):
    cmd += ["-A", assets_out]
subprocess.run(cmd, check=True)

# ---- 4. one R.java per library package, from its R.txt ----------------------------------------
values = {}
for line in open(os.path.join(symbols, "R.txt"), encoding="utf-8"):
    kind, typ, name, value = line.rstrip("\n").split(" ", 3)
    values[(typ, name)] = (kind, value)
app_package = re.search(r'package="([^"]+)"', open(MANIFEST, encoding="utf-8").read()).group(1)
missing, written = collections.Counter(), set()
for name, package, out in libs:
    r_txt = os.path.join(out, "R.txt")
    if package == app_package or package in written or not os.path.exists(r_txt):
        continue
    if os.path.exists(os.path.join(JAVA, *package.split("."), "R.java")):
        print("android-res: %s.R is in %s, not generated" % (package, JAVA))
        continue
    types = collections.OrderedDict()
    for line in open(r_txt, encoding="utf-8"):
        if not line.strip():
            continue
        kind, typ, sym = line.split(" ", 3)[:3]
        if (typ, sym) in values:
            kind, value = values[(typ, sym)]
        else:
            missing[typ] += 1
            value = "{ }" if kind == "int[]" else "0"
        types.setdefault(typ, []).append("    public static final %s %s = %s;\n" % (kind, sym, value))
    path = os.path.join(gen, *package.split("."), "R.java")
    os.makedirs(os.path.dirname(path), exist_ok=True)
    with open(path, "w", encoding="utf-8") as o:
        o.write("package %s;\n\npublic final class R {\n" % package)
        for typ, fields in types.items():
            o.write("  public static final class %s {\n%s  }\n" % (typ, "".join(fields)))
        o.write("}\n")
    written.add(package)

with open(os.path.join(symbols, "dropped.txt"), "w") as o:
    for k, n in sorted(dropped.items()):
        o.write("%5d  %s\n" % (n, k))
    for k, n in sorted(missing.items()):
        o.write("%5d  library R symbols of type %s with no resource left (value 0)\n" % (n, k))
print("android-res: %d AARs, %d library R classes, %d dropped items (see %s)"
      % (len(libs), len(written), sum(dropped.values()), os.path.join(symbols, "dropped.txt")))
open(stamp, "w").close()
