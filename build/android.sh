#!/usr/bin/env bash
# Run by exec-maven-plugin in generate-sources, after maven-dependency-plugin copied every AAR
# (all scopes) into target/aar-files. It
#  1. unpacks each AAR into target/aar/<name>/ and copies the classes of its classes.jar (and
#     libs/*.jar) into target/classes (AARs of test scope only: into target/test-classes), so that
#     kotlinc, javac and surefire see them;
#  2. runs Debian's aapt over the app's res and every AAR's res: R.java for the app package, for the
#     extra app package and for each library package with resources, plus target/resources.apk;
#  3. writes com/android/tools/test_config.properties into target/test-classes for Robolectric;
#  4. makes the back-end stand-in's key pair, trust store and hosts file.
set -euo pipefail

base=$(cd "${1:-.}" && pwd)
t="$base/target"
app_res="$base/src/main/res"
manifest="$base/src/main/AndroidManifest.xml"
app_assets="$base/src/main/assets"
framework=/usr/share/android-framework-res/framework-res.apk
# Extra R packages for the app's own resources, and library packages whose R must not be generated
# (androidx.cardview has a hand-written R in src/main/java).
extra_app_packages="io.ralbetia.android_driver.Ralbetia:com.telvetec.ralbetia.sdk"
skip_r_packages=" androidx.cardview "

command -v aapt >/dev/null || { echo "aapt missing: apt-get install aapt android-framework-res" >&2; exit 1; }
[ -f "$framework" ] || { echo "$framework missing: apt-get install android-framework-res" >&2; exit 1; }

# Classes extracted by the previous run are removed first (listed in target/aar-classes.lst), so a
# changed or dropped AAR leaves nothing stale behind in target/classes even without 'mvn clean'.
if [ -f "$t/aar-classes.lst" ]; then (cd "$t" && xargs -d '\n' rm -f < aar-classes.lst); fi
rm -rf "$t/aar" "$t/aar-classes" "$t/merged-assets" "$t/generated-sources/r" "$t/aar-classes.lst"
mkdir -p "$t/aar" "$t/aar-classes/classes" "$t/aar-classes/test-classes" "$t/classes" \
  "$t/test-classes/com/android/tools" "$t/merged-assets" "$t/generated-sources/r"

# unzip is much faster than 'jar xf' (a JVM start per archive); jar is the fallback
unpack() { if command -v unzip >/dev/null; then unzip -qo "$1" -d "$2"; else (cd "$2" && jar xf "$1"); fi
           rm -f "$2/META-INF/MANIFEST.MF"; }

res_args=()
packages="$extra_app_packages"
for f in "$t"/aar-files/main/*.aar "$t"/aar-files/test/*.aar; do
  [ -e "$f" ] || continue
  name=$(basename "$f" .aar)
  case "$f" in */aar-files/main/*) dest="$t/aar-classes/classes" ;; *) dest="$t/aar-classes/test-classes"
    [ -e "$t/aar-files/main/$name.aar" ] && continue ;; esac
  d="$t/aar/$name"
  mkdir -p "$d"
  unpack "$f" "$d"
  for j in "$d/classes.jar" "$d"/libs/*.jar; do
    if [ -f "$j" ]; then unpack "$j" "$dest"; fi
  done
  if [ -d "$d/assets" ]; then cp -r "$d/assets/." "$t/merged-assets/"; fi
  if [ -d "$d/res" ] && [ -n "$(ls -A "$d/res")" ]; then
    # aapt2 syntax that the API-29 aapt (v1) refuses: <id name=".."/> (write <item type="id" .../>), a
    # format on a declare-styleable's android: attribute ("already defined"), ...
    find "$d/res" -path '*/values*/*.xml' -exec sed -i -E \
      -e 's#<id name="([^"]+)"[[:space:]]*/>#<item type="id" name="\1"/>#g' \
      -e 's#<attr format="[^"]*" name="(android:[^"]+)"#<attr name="\1"#g' \
      -e 's#<attr name="(android:[^"]+)" format="[^"]*"#<attr name="\1"#g' {} +
    # ... and an @id/x used above the @+id/x that defines it (aapt2 allows forward references)
    find "$d/res" -name '*.xml' ! -path '*/values*/*' -exec sed -i 's#"@id/#"@+id/#g' {} +
    res_args+=(-S "$d/res")
    pkg=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1)
    case "$skip_r_packages" in
      *" $pkg "*)
        # Its R is hand-written: pin the ids it holds in the apk through a public.xml in the library's
        # res, so that e.g. R.color.x resolves. Not attrs: aapt v1 insists that attr is type 0x01,
        # while the hand-written ones are 0x7f03....; custom CardView attributes are then not seen.
        hand="$base/src/main/java/${pkg//.//}/R.java"
        if [ -f "$hand" ]; then
          awk 'BEGIN { print "<resources>" }
               /static final class/ { type = $5 }
               /static final int [A-Za-z0-9_]+ = [0-9]+;/ && type != "attr" && type != "styleable" {
                 name = $5; id = $7; sub(/;/, "", id); if (type == "style") gsub(/_/, ".", name)
                 printf "  <public type=\"%s\" name=\"%s\" id=\"0x%08x\"/>\n", type, name, id }
               END { print "</resources>" }' "$hand" > "$d/res/values/public.xml"
        fi ;;
      *) packages="$packages:$pkg" ;;
    esac
  fi
done
if [ -d "$app_assets" ]; then cp -r "$app_assets/." "$t/merged-assets/"; fi
# androidx.test:monitor 1.8 (test scope) carries a Kotlin 1.9 .kotlin_module that kotlinc 1.7 cannot
# parse, even with -Xskip-metadata-version-check (it breaks Kotlin test-compile): drop it.
rm -f "$t"/aar-classes/test-classes/META-INF/*.kotlin_module
for dir in classes test-classes; do
  (cd "$t/aar-classes" && find "$dir" -type f) >> "$t/aar-classes.lst"
  cp -r "$t/aar-classes/$dir/." "$t/$dir/"
done
rm -rf "$t/aar-files"   # copy-dependencies never deletes: start from a fresh copy next time

aapt package -f -m --auto-add-overlay \
  -I "$framework" -M "$manifest" -S "$app_res" "${res_args[@]}" -A "$t/merged-assets" \
  --extra-packages "$packages" -J "$t/generated-sources/r" -F "$t/resources.apk"

app_package=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$manifest" | head -1)
# Robolectric 4.18.1 (DefaultManifestFactory) reads these three keys only; assets are served from the
# apk (aapt -A above), so android_merged_assets is not needed.
cat > "$t/test-classes/com/android/tools/test_config.properties" <<EOF
android_merged_manifest=$manifest
android_resource_apk=$t/resources.apk
android_custom_package=$app_package
EOF

# 4. The back-end stand-in's TLS key pair, a trust store holding its certificate, and the hosts
#    file that points its names at this machine (given to the test JVM by surefire's argLine).
standin="$t/standin"
standin_hosts="start.demo.driverapp.example test.demo.driverapp.example"
# made again when the list of names changes (the certificate names them all)
if [ ! -f "$standin/server.p12" ] || [ "$(cat "$standin/names" 2>/dev/null)" != "$standin_hosts" ]; then
  rm -rf "$standin" && mkdir -p "$standin" && echo "$standin_hosts" > "$standin/names"
  san=$(for h in $standin_hosts; do printf 'dns:%s,' "$h"; done)
  keytool -genkeypair -alias standin -keyalg RSA -keysize 2048 -validity 3650 -dname "CN=stand-in" \
    -ext "san=${san%,}" -keystore "$standin/server.p12" -storetype PKCS12 -storepass standin -keypass standin
  keytool -exportcert -alias standin -keystore "$standin/server.p12" -storetype PKCS12 -storepass standin \
    -file "$standin/server.cer"
  keytool -importcert -noprompt -alias standin -file "$standin/server.cer" -keystore "$standin/truststore.p12" \
    -storetype PKCS12 -storepass standin
fi
echo "127.0.0.1 localhost $standin_hosts" > "$standin/hosts"
