#!/usr/bin/env bash
# Android part of the Maven build (run by exec-maven-plugin in generate-sources):
# unpacks the AARs and apklibs that maven-dependency-plugin copied to target/aars,
# puts their classes into target/classes, runs aapt over the app's and the libraries'
# resources (R classes + the resources apk) and writes Robolectric's test_config.properties.
set -euo pipefail
cd "$(dirname "$0")"
base=$PWD
t=$base/target
mkdir -p "$t/classes" "$t/unpacked" "$t/apklib-src" "$t/generated-sources/r" "$t/test-classes/com/android/tools" src/main/assets
res=(-S src/main/res)
pkgs=()
for a in "$t"/aars/*.aar "$t"/aars/*.apklib; do
	[ -e "$a" ] || continue
	d=$t/unpacked/$(basename "$a")
	if [ ! -d "$d" ] || [ "$a" -nt "$d" ]; then
		rm -rf "$d" && mkdir -p "$d"
		(cd "$d" && jar xf "$a")
		# An apklib's libs/ holds its own old support-v4, which must not replace the served one
		# (RecyclerView 28 then fails with NoSuchMethodError).
		for j in "$d"/classes.jar $([ "${a%.apklib}" = "$a" ] && echo "$d"/libs/*.jar); do
			[ -e "$j" ] && (cd "$t/classes" && jar xf "$j" && rm -rf META-INF)
		done
		[ -d "$d/src" ] && cp -r "$d/src/." "$t/apklib-src/" && sed -i "s/private boolean hasDividerBeforeChildAt/protected boolean hasDividerBeforeChildAt/" "$t"/apklib-src/com/viewpagerindicator/IcsLinearLayout.java
		touch "$d"
	fi
	if [ -d "$d/res" ] && [ -n "$(ls -A "$d/res")" ]; then
		res+=(-S "$d/res")
		pkgs+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1)")
	fi
done
extra=$(IFS=:; echo "${pkgs[*]}")
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml "${res[@]}" -A src/main/assets \
	${extra:+--extra-packages "$extra"} -I /usr/share/android-framework-res/framework-res.apk \
	-J "$t/generated-sources/r" -F "$t/resources.apk"
cat > "$t/test-classes/com/android/tools/test_config.properties" <<EOF
android_resource_apk=$t/resources.apk
android_merged_manifest=$base/src/main/AndroidManifest.xml
android_merged_assets=$base/src/main/assets
EOF
