#!/usr/bin/env bash
# Build glue: puts the AARs' classes on the class paths (main AARs into target/classes, test-only ones into
# target/test-classes) and links the app's resources with theirs in one aapt run, giving R for the app and
# every library package, and target/resources.ap_ for Robolectric.
set -euo pipefail
t=$1 fw=$2
rm -rf "$t/aar" "$t/generated-sources/r" && mkdir -p "$t/aar" "$t/classes" "$t/test-classes" "$t/generated-sources/r"
main=":$(cat "$t/aars-main.txt"):"
res=() pkgs=()
IFS=: read -ra all < "$t/aars-test.txt" || true
for a in "${all[@]}"; do
  d="$t/aar/$(basename "$a" .aar)" && unzip -qo "$a" -d "$d"
  out="$t/test-classes" && [[ $main == *":$a:"* ]] && out="$t/classes"
  for j in "$d"/classes.jar "$d"/libs/*.jar; do [ -f "$j" ] && unzip -qo "$j" -d "$out" -x 'META-INF/*' 2>/dev/null; done
  [ -n "$(ls -A "$d/res" 2>/dev/null)" ] || continue
  rm -rf "$d"/res/*-v3[0-9]*   # qualified for API 30+: beyond the framework aapt links against
  # aapt2-only forms that aapt v1 rejects
  find "$d/res" -name '*.xml' -exec sed -i -E 's#<id name=#<item type="id" name=#g; s#(<attr) format="[^"]*" (name="android:)#\1 \2#g' {} +
  mkdir -p "$d/res/values" && { echo '<resources>'; { grep -rhoE '@\+id/\w+' "$d/res" || true; } | sort -u | sed -E 's#@\+id/(.*)#<item type="id" name="\1"/>#'; echo '</resources>'; } > "$d/res/values/aapt1-ids.xml"
  res+=(-S "$d/res") && pkgs+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1)")
done
aapt package -f -m --auto-add-overlay --no-version-vectors -M src/main/AndroidManifest.xml -I "$fw" \
  -S src/main/res "${res[@]}" -J "$t/generated-sources/r" -F "$t/resources.ap_" --extra-packages "$(IFS=:; echo "${pkgs[*]}")"
