#!/usr/bin/env python3
"""The Android part of the Maven build (there is no Android Gradle plugin here).

Called by exec-maven-plugin with the build folder and Debian's framework-res.apk. It unpacks the
AARs that maven-dependency-plugin copied, puts each one's classes.jar and libs/*.jar on the class paths (in the classes folder), makes the
app's R and each library's R with aapt from their resources, and writes the
test_config.properties that tells Robolectric where the manifest and the resource APK are.
"""
import os
import re
import shutil
import subprocess
import sys
import zipfile

BUILD, FRAMEWORK = sys.argv[1], sys.argv[2]
ROOT = os.path.dirname(os.path.dirname(os.path.abspath(__file__)))
MANIFEST = os.path.join(ROOT, "src", "main", "AndroidManifest.xml")
AAR_FILES = os.path.join(BUILD, "aar-files")
AARS = os.path.join(BUILD, "aars")
CLASSES = os.path.join(BUILD, "classes")
GEN = os.path.join(BUILD, "generated-sources", "r")
RES = os.path.join(BUILD, "aar-res")
APP_PACKAGE = re.search(r'package="([^"]+)"', open(MANIFEST).read()).group(1)


def unpack_classes(aar):
    jars = [os.path.join(aar, "classes.jar")]
    libs = os.path.join(aar, "libs")
    if os.path.isdir(libs):
        jars += [os.path.join(libs, j) for j in sorted(os.listdir(libs)) if j.endswith(".jar")]
    for jar in jars:
        if os.path.isfile(jar):
            with zipfile.ZipFile(jar) as z:
                z.extractall(CLASSES, [n for n in z.namelist() if not n.startswith("META-INF/")
                                       or n.startswith("META-INF/services/")])


def copy_res(aar, name):
    """aapt v1 refuses a format on a redefined android: attribute (constraintlayout 2.x)."""
    src, dst = os.path.join(aar, "res"), os.path.join(RES, name)
    shutil.rmtree(dst, ignore_errors=True)
    shutil.copytree(src, dst)
    for folder in os.listdir(dst):
        if folder.startswith("values"):
            for f in os.listdir(os.path.join(dst, folder)):
                path = os.path.join(dst, folder, f)
                text = open(path, encoding="utf-8").read()
                fixed = re.sub(r'<attr format="[^"]*" (name="android:[^"]+")', r"<attr \1", text)
                if fixed != text:
                    open(path, "w", encoding="utf-8").write(fixed)
    return dst


def read_symbols(path):
    symbols = {}
    for line in open(path):
        parts = line.split(None, 3)
        if len(parts) == 4:
            symbols[(parts[1], parts[2])] = (parts[0], parts[3].strip())
    return symbols


def write_library_r(package, names, symbols):
    types = {}
    for key in names:
        if key in symbols:
            types.setdefault(key[0], []).append((key[1],) + symbols[key])
    out = ["package %s;" % package, "", "public final class R {"]
    for t in sorted(types):
        out.append("  public static final class %s {" % t)
        for name, jtype, value in sorted(types[t]):
            out.append("    public static %s %s = %s;" % (jtype, name,
                       "new int[] " + value if jtype == "int[]" else value))
        out.append("  }")
    out.append("}")
    folder = os.path.join(GEN, *package.split("."))
    os.makedirs(folder, exist_ok=True)
    open(os.path.join(folder, "R.java"), "w").write("\n".join(out) + "\n")


def main():
    os.makedirs(CLASSES, exist_ok=True)
    os.makedirs(GEN, exist_ok=True)
    stamp = os.path.join(CLASSES, ".aar-classes")
    for f in sorted(os.listdir(AAR_FILES)):
        with zipfile.ZipFile(os.path.join(AAR_FILES, f)) as z:
            z.extractall(os.path.join(AARS, f[:-len(".aar")]))
    res_dirs, libraries = [], {}
    for name in sorted(os.listdir(AARS)):
        aar = os.path.join(AARS, name)
        if not os.path.exists(stamp):
            unpack_classes(aar)
        if os.path.isdir(os.path.join(aar, "res")):
            res_dirs.append(copy_res(aar, name))
        manifest, rtxt = os.path.join(aar, "AndroidManifest.xml"), os.path.join(aar, "R.txt")
        if os.path.isfile(manifest) and os.path.isfile(rtxt):
            package = re.search(r'package="([^"]+)"', open(manifest).read()).group(1)
            libraries.setdefault(package, set()).update(read_symbols(rtxt).keys())
    open(stamp, "w").close()
    apk = os.path.join(BUILD, "resources.ap_")
    command = ["aapt", "package", "-f", "-m", "--auto-add-overlay", "-M", MANIFEST,
               "-I", FRAMEWORK, "-J", GEN, "-F", apk, "--output-text-symbols", BUILD,
               "-S", os.path.join(ROOT, "src", "main", "res")]
    for d in res_dirs:
        command += ["-S", d]
    subprocess.run(command, check=True)
    symbols = read_symbols(os.path.join(BUILD, "R.txt"))
    for package, names in libraries.items():
        if package != APP_PACKAGE:
            write_library_r(package, names, symbols)
    config = os.path.join(BUILD, "test-classes", "com", "android", "tools")
    os.makedirs(config, exist_ok=True)
    with open(os.path.join(config, "test_config.properties"), "w") as f:
        f.write("android_merged_manifest=%s\nandroid_resource_apk=%s\nandroid_custom_package=%s\n"
                % (MANIFEST, apk, APP_PACKAGE))


if __name__ == "__main__":
    main()
