#!/usr/bin/env bash
# Android resource step of the Maven build (called by pom.xml in generate-sources).
# Unpacks the AAR dependencies that dependency:copy-dependencies put in target/aars, puts their classes on
# the class path (target/classes, or target/test-classes for the test-only ones), and runs Debian's aapt
# over the app's res/ and the AARs' res/ to make R (com.midatra.main.R and the libraries' R) and the
# resource apk that Robolectric reads through com/android/tools/test_config.properties.
set -euo pipefail
cd "$(dirname "$0")"
T=target
FRAMEWORK=${FRAMEWORK_RES:-/usr/share/android-framework-res/framework-res.apk}
mkdir -p $T/classes $T/test-classes/com/android/tools $T/generated-sources/r
resargs=() pkgs=()
for scope in main test; do
	for aar in $T/aars/$scope/*.aar; do
		[ -e "$aar" ] || continue
		dir=${aar%.aar}
		[ -d "$dir" ] || unzip -qq -o "$aar" -d "$dir"
		out=$T/classes; [ $scope = test ] && out=$T/test-classes
		for jar in "$dir"/classes.jar "$dir"/libs/*.jar; do
			[ -e "$jar" ] && unzip -qq -o "$jar" -x 'META-INF/*' -d $out 2>/dev/null
		done
		if [ $scope = main ] && [ -d "$dir/res" ]; then
			resargs+=(-S "$dir/res")
			pkgs+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -1)")
		fi
	done
done
assets=(); [ -d src/main/assets ] && assets=(-A src/main/assets)
extra=$(IFS=:; echo "${pkgs[*]}")
aapt package -f -m --auto-add-overlay --extra-packages "$extra" \
	-M src/main/AndroidManifest.xml -S src/main/res "${resargs[@]}" "${assets[@]}" \
	-I "$FRAMEWORK" -J $T/generated-sources/r -F $T/resources.ap_
cat > $T/test-classes/com/android/tools/test_config.properties <<PROPS
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_resource_apk=$PWD/$T/resources.ap_
android_custom_package=com.midatra.main
PROPS
