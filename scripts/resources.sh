#!/usr/bin/env bash
# Run by Maven before compiling. Unpacks the AARs that Maven copied to target/aars (classes into
# target/classes, res for aapt), links the app's and the AARs' resources with Debian's aapt v1 into
# target/resources.ap_, writes the libraries' R classes from aapt's symbols, and tells Robolectric
# where the manifest and the resource APK are.
set -eu
cd "$(dirname "$0")/.."
T=$PWD/target A=$PWD/target/aar GEN=$PWD/target/generated-sources/r
rm -rf "$A" "$GEN" "$T/rgen"
mkdir -p "$A" "$GEN" "$T/classes" "$T/rgen" "$T/test-classes/com/android/tools"
res=()
for aar in "$T"/aars/*.aar; do
  d=$A/$(basename "$aar" .aar)
  unzip -qo "$aar" -d "$d"
  if [ -f "$d/classes.jar" ]; then unzip -qo "$d/classes.jar" -d "$T/classes"; fi
  [ -d "$d/res" ] || continue
  # aapt v1 reads neither <id name=…>, nor format= on android: attrs in styleables, nor a
  # forward "@id/" reference in a layout.
  grep -rl '<id name=' "$d/res" | xargs -r sed -i 's|<id name="\([^"]*\)"\s*/>|<item type="id" name="\1"/>|g'
  grep -rl 'name="android:' "$d/res" | xargs -r sed -i '/<attr [^>]*name="android:/s| format="[^"]*"||'
  find "$d/res" -path '*/layout*' -name '*.xml' -print0 | xargs -0 -r sed -i 's|"@id/|"@+id/|g'
  res+=(-S "$d/res")
done
aapt package -f --auto-add-overlay -M src/main/AndroidManifest.xml \
  -I /usr/share/android-framework-res/framework-res.apk -S src/main/res "${res[@]}" \
  -F "$T/resources.ap_" -m -J "$T/rgen" --output-text-symbols "$T/rgen"
# One R class a library package, holding that library's symbols with the numbers aapt gave them.
# The app's own R and androidx.recyclerview's are committed and compiled as given.
for m in "$A"/*/AndroidManifest.xml; do
  pkg=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$m" | head -1)
  [ -f "$(dirname "$m")/R.txt" ] && echo "$pkg $(dirname "$m")/R.txt"
done | sort | awk '{f[$1]=f[$1]" "$2} END {for (p in f) print p f[p]}' | while read -r pkg files; do
  case $pkg in org.renrotro.nav|androidx.recyclerview) continue ;; esac
  out=$GEN/${pkg//.//}/R.java
  mkdir -p "$(dirname "$out")"
  # shellcheck disable=SC2086
  cat $files | awk '{print $2, $3}' | sort -u | awk -v pkg="$pkg" '
    NR == FNR { v = $0; sub(/^[^ ]+ [^ ]+ [^ ]+ /, "", v); val[$2 " " $3] = v; arr[$2 " " $3] = ($1 == "int[]"); next }
    !(($1 " " $2) in val) { next }
    $1 != cls { if (cls != "") print "  }"; cls = $1; print "  public static final class " cls " {" }
    { k = $1 " " $2; print "    public static " (arr[k] ? "final int[] " : "final int ") $2 " = " val[k] ";" }
    BEGIN { print "package " pkg ";\npublic final class R {" }
    END { if (cls != "") print "  }"; print "}" }' "$T/rgen/R.txt" - > "$out"
done
cat > "$T/test-classes/com/android/tools/test_config.properties" <<PROPS
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_resource_apk=$T/resources.ap_
android_custom_package=org.renrotro.nav
PROPS
