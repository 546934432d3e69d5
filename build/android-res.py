#!/usr/bin/env python3
"""Android resource step of the Maven build (generate-sources).

Unzips the AARs that maven-dependency-plugin copied to target/aars, puts their classes on the
classpath (target/classes), rewrites copies of their res/ so that Debian's aapt 1 (API 29) reads
them, runs `aapt package` for the app and every library package, trims the library R classes to
their R.txt symbols and writes Robolectric's test_config.properties.

usage: android-res.py <project dir>
"""
import glob, os, re, shutil, subprocess, sys, zipfile
import xml.etree.ElementTree as ET

base = os.path.abspath(sys.argv[1] if len(sys.argv) > 1 else ".")
target = os.path.join(base, "target")
classes = os.path.join(target, "classes")
work = os.path.join(target, "aar")
gen = os.path.join(target, "generated-sources", "r")
apk = os.path.join(target, "app.ap_")
app_manifest = os.path.join(base, "src", "main", "AndroidManifest.xml")
manifest = os.path.join(target, "AndroidManifest.xml")
app_res = os.path.join(base, "src", "main", "res")
assets = os.path.join(base, "src", "main", "assets")
framework = "/usr/share/android-framework-res/framework-res.apk"
package = "hu.welvirel.onlineradioapplication"
stamp = os.path.join(target, "android-res.stamp")

inputs = glob.glob(os.path.join(target, "aars", "*.aar"))
sources = inputs + [app_manifest] + [f for d in (app_res, assets) for f in glob.glob(d + "/**", recursive=True) if os.path.isfile(f)]
if os.path.exists(stamp) and os.path.exists(os.path.join(gen, *package.split("."), "R.java")) \
        and all(os.path.getmtime(f) <= os.path.getmtime(stamp) for f in sources + [__file__]):
    sys.exit(0)

OLD_SUPPORT = re.compile(r"^(com\.android\.support|android\.arch)\.")


def unzip_classes(jar, keep):
    with zipfile.ZipFile(jar) as z:
        for n in z.namelist():
            if n.endswith("/") or n.startswith("META-INF/") or n.endswith("module-info.class") or n in keep:
                continue
            out = os.path.join(classes, n)
            os.makedirs(os.path.dirname(out), exist_ok=True)
            with open(out, "wb") as f:
                f.write(z.read(n))


ANDROID = "http://schemas.android.com/apk/res/android"
TOOLS = "http://schemas.android.com/tools"
ET.register_namespace("android", ANDROID)
ET.register_namespace("tools", TOOLS)
NAME = "{%s}name" % ANDROID


def merge_manifest(lib_manifests):
    """The manifest merger's plain part: the libraries' permissions and components join the app's."""
    tree = ET.parse(app_manifest)
    root, app = tree.getroot(), tree.getroot().find("application")
    for path in lib_manifests:
        text = open(path, encoding="utf-8").read().replace("${applicationId}", package)
        lib = ET.fromstring(text)
        for perm in lib.findall("uses-permission"):
            if not any(p.get(NAME) == perm.get(NAME) for p in root.findall("uses-permission")):
                root.insert(1, perm)
        lib_app = lib.find("application")
        for child in (lib_app if lib_app is not None else []):
            if child.get("{%s}node" % TOOLS) == "remove":
                continue
            same = [c for c in app if c.tag == child.tag and c.get(NAME) == child.get(NAME)]
            if not same:
                app.append(child)
            else:
                for sub in child:
                    if not any(s.tag == sub.tag and s.get(NAME) == sub.get(NAME) for s in same[0]):
                        same[0].append(sub)
    tree.write(manifest, encoding="utf-8", xml_declaration=True)


def rewrite(text, ids_used, ids_declared, macros):
    text = re.sub(r"<id\s+name=", '<item type="id" name=', text)
    text = re.sub(r'(<attr\s+name="android:[^"]+")\s+format="[^"]*"', r"\1", text)
    text = re.sub(r'<attr\s+format="[^"]*"\s+(name="android:[^"]+")', r"<attr \1", text)
    text = re.sub(r'<attr\s+name="android:lStar"\s*/>', '<attr name="android_lStar" format="float"/>', text)
    text = re.sub(r'\s+android:lStar="[^"]*"', "", text)
    text = re.sub(r"<dimen\s+name=\"([^\"]+)\">([^<]*%)</dimen>",
                  r'<item type="dimen" format="fraction" name="\1">\2</item>', text)
    for name, value in macros.items():
        text = text.replace("@macro/" + name + "<", value + "<").replace('"@macro/' + name + '"', '"' + value + '"')
    ids_used.update(re.findall(r"@id/([A-Za-z0-9_.]+)", text))
    ids_declared.update(re.findall(r'<item[^>]*type="id"[^>]*name="([^"]+)"', text))
    ids_declared.update(re.findall(r'<item[^>]*name="([^"]+)"[^>]*type="id"', text))
    return text


def prepare_res(src, dst):
    macros = {}
    for f in glob.glob(os.path.join(src, "values*", "*.xml")):
        for name, value in re.findall(r'<macro\s+name="([^"]+)">([^<]*)</macro>', open(f, encoding="utf-8").read()):
            macros[name] = value.strip()
    ids_used, ids_declared = set(), set()
    for d in sorted(os.listdir(src)):
        m = re.search(r"-v(\d+)$", d)
        if m and int(m.group(1)) >= 30:
            continue
        os.makedirs(os.path.join(dst, d), exist_ok=True)
        for f in os.listdir(os.path.join(src, d)):
            path = os.path.join(src, d, f)
            if f.endswith(".xml"):
                text = open(path, encoding="utf-8").read()
                text = re.sub(r'\s*<macro\s+name="[^"]+">[^<]*</macro>', "", text)
                text = rewrite(text, ids_used, ids_declared, macros)
                open(os.path.join(dst, d, f), "w", encoding="utf-8").write(text)
            else:
                shutil.copy(path, os.path.join(dst, d, f))
    missing = sorted(ids_used - ids_declared)  # aapt 1 also wants an @id declared before a layout's @+id
    if missing:
        os.makedirs(os.path.join(dst, "values"), exist_ok=True)
        with open(os.path.join(dst, "values", "zz_declared_ids.xml"), "w") as f:
            f.write("<resources>\n" + "".join('  <item type="id" name="%s"/>\n' % i for i in missing) + "</resources>\n")


shutil.rmtree(work, ignore_errors=True)
shutil.rmtree(gen, ignore_errors=True)
os.makedirs(gen)
res_dirs, libraries, androidx_classes = [], [], set()
# The old support library's copies of classes that androidx still ships in the same package
# (android.support.v4.media) give way to androidx's: those AARs are unzipped last, not over them.
for aar in sorted(inputs, key=lambda a: bool(re.match(r"(support-|appcompat-v7|recyclerview-v7)", os.path.basename(a)))):
    name = os.path.basename(aar)[:-4]
    out = os.path.join(work, name)
    with zipfile.ZipFile(aar) as z:
        z.extractall(out)
    lib_manifest = open(os.path.join(out, "AndroidManifest.xml"), encoding="utf-8").read()
    lib_package = re.search(r'package="([^"]+)"', lib_manifest).group(1)
    old = OLD_SUPPORT.match(name) or OLD_SUPPORT.match(lib_package) or name.startswith(("support-", "appcompat-v7", "recyclerview-v7"))
    for jar in [os.path.join(out, "classes.jar")] + glob.glob(os.path.join(out, "libs", "*.jar")):
        if os.path.exists(jar):
            unzip_classes(jar, androidx_classes if old else set())
            if not old:
                androidx_classes.update(zipfile.ZipFile(jar).namelist())
    if old:
        continue
    rtxt = os.path.join(out, "R.txt")
    if os.path.exists(rtxt) and os.path.getsize(rtxt) > 0 and lib_package != package:
        libraries.append((lib_package, rtxt))
    if os.path.isdir(os.path.join(out, "res")) and os.listdir(os.path.join(out, "res")):
        prepare_res(os.path.join(out, "res"), os.path.join(work, "_res", name))
        res_dirs.append(os.path.join(work, "_res", name))

merge_manifest(sorted(glob.glob(os.path.join(work, "*", "AndroidManifest.xml"))))
extra = sorted({p for p, _ in libraries})
cmd = ["aapt", "package", "-f", "-m", "--auto-add-overlay", "-M", manifest, "-S", app_res]
for d in res_dirs:
    cmd += ["-S", d]
if os.path.isdir(assets):
    cmd += ["-A", assets]
cmd += ["-I", framework, "--extra-packages", ":".join(extra), "-J", gen, "-F", apk]
subprocess.run(cmd, check=True)

# aapt writes the whole table into every extra package's R.java: keep each library's own symbols.
app_r = open(os.path.join(gen, *package.split("."), "R.java"), encoding="utf-8").read()
values = {}
for cls, body in re.findall(r"public static final class (\w+) \{(.*?)\n    \}", app_r, re.S):
    for decl in re.findall(r"public static final int(?:\[\])? \w+\s*=\s*[^;]*;", body, re.S):
        values[(cls, re.match(r"public static final int(?:\[\])? (\w+)", decl).group(1))] = decl
symbols = {}
for lib_package, rtxt in libraries:
    for line in open(rtxt, encoding="utf-8"):
        parts = line.split()
        if len(parts) >= 3:
            symbols.setdefault(lib_package, set()).add((parts[1], parts[2]))
for lib_package, wanted in symbols.items():
    out = ["package %s;\n\npublic final class R {" % lib_package]
    for cls in sorted({c for c, _ in wanted}):
        out.append("    public static final class %s {" % cls)
        out += ["        " + values[(cls, n)] for c, n in sorted(wanted) if c == cls and (cls, n) in values]
        out.append("    }")
    out.append("}\n")
    open(os.path.join(gen, *lib_package.split("."), "R.java"), "w", encoding="utf-8").write("\n".join(out))

config = os.path.join(classes, "com", "android", "tools")
os.makedirs(config, exist_ok=True)
with open(os.path.join(config, "test_config.properties"), "w") as f:
    f.write("android_merged_manifest=%s\nandroid_merged_assets=%s\nandroid_resource_apk=%s\nandroid_custom_package=%s\n"
            % (manifest, assets, apk, package))
open(stamp, "w").close()
