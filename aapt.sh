#!/bin/bash
# Called by maven-antrun-plugin in generate-sources, after maven-dependency-plugin copied every AAR to target/aar/.
# 1) AAR classes.jar -> target/classes   2) aapt: R.java (app + library packages) + target/resources.ap_
set -euo pipefail
T=$PWD/target
AP=$T/resources.ap_
# up to date? (mvn clean removes target/ and with it the stamp)
if [ -f "$AP" ] && [ -z "$(find src/main/res src/main/AndroidManifest.xml pom.xml aapt.sh -newer "$AP")" ]; then exit 0; fi
mkdir -p $T/classes $T/generated-sources/r
libres=() pkgs=()
for aar in $T/aar/*.aar; do
  d=${aar%.aar}; rm -rf "$d"; unzip -qo "$aar" -d "$d"
  [ -f "$d/classes.jar" ] && unzip -qo "$d/classes.jar" -d $T/classes
  # R.txt lists the library's resources plus those of its deps: non-empty => its bytecode reads <package>.R
  [ -s "$d/R.txt" ] && pkgs+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml")")
  [ -d "$d/res" ] || continue
  libres+=(-S "$d/res")
  # aapt2-only syntax <id name="x"/> (lifecycle, savedstate) -> aapt1's <item type="id" name="x"/>
  find "$d/res" -path '*/values*' -name '*.xml' -exec sed -i 's#<id name="\([^"]*\)"[^>]*/>#<item type="id" name="\1"/>#g' {} +
done
rm -rf $T/generated-sources/r/*
aapt package -f -m --auto-add-overlay --no-version-vectors \
  -M src/main/AndroidManifest.xml -S src/main/res "${libres[@]}" \
  -I /usr/share/android-framework-res/framework-res.apk \
  --extra-packages "$(IFS=:; echo "${pkgs[*]}")" \
  -J $T/generated-sources/r -F "$AP"
